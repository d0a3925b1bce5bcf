package abs.la.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short Toasts, shown on the main thread whatever thread asks for them (network callbacks may
 * come on a background thread).
 */
public final class CustomToast {

    private CustomToast() {
    }

    public static void showShort(final Context context, final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
