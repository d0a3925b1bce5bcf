package abs.la;

import abs.la.dao.Customer;
import abs.la.dao.WebUser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application: keeps itself as the app's context, reads the server settings from the default
 * SharedPreferences and holds the customer and the web user that the app is working for.
 */
public class LinenAssistantApp extends Application {

    /** Preference key of the server URL, which ends with "/". */
    public static final String PREF_SERVER_URL = "serverURL";
    /** Preference key of the web service path, relative to the server URL. */
    public static final String PREF_WS_PATH = "wsPath";

    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/";
    private static final String DEFAULT_WS_PATH = "absws4mobile/LAService";

    private static LinenAssistantApp instance;
    private static Customer lastCustomer;
    private static WebUser lastLoggedInWebUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static String getServerURL() {
        return getPreferences().getString(PREF_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public static String getWSPath() {
        return getPreferences().getString(PREF_WS_PATH, DEFAULT_WS_PATH);
    }

    /**
     * The SOAP endpoint: the server URL followed by the web service path.
     */
    public static String getWSDL_URL() {
        return getServerURL() + getWSPath();
    }

    public static Customer getLastCustomer() {
        return lastCustomer;
    }

    public static void setLastCustomer(Customer customer) {
        lastCustomer = customer;
    }

    public static WebUser getLastLoggedInWebUser() {
        return lastLoggedInWebUser;
    }

    public static void setLastLoggedInWebUser(WebUser webUser) {
        lastLoggedInWebUser = webUser;
    }
}
