package abs.la.webservice;

import abs.la.LinenAssistantApp;

import android.os.Build;
import android.provider.Settings;

public final class WebServiceUtil {

    private WebServiceUtil() {
    }

    /**
     * What identifies this device to the web service: its Android id, maker and model.
     */
    public static String getMobileDeviceInfo() {
        String androidId = Settings.Secure.getString(LinenAssistantApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId + ";" + Build.MANUFACTURER + ";" + Build.MODEL;
    }
}
