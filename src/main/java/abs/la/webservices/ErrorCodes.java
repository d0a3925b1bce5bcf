package abs.la.webservices;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.util.CustomToast;

import java.io.IOException;

/**
 * Tells the user why a web service call failed.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    /**
     * An I/O failure means that the server could not be reached; anything else is unexpected.
     */
    public static void showConnectionErrorsOnTaskFail(Throwable t) {
        if (t instanceof IOException) {
            CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_SERVER_UNREACHABLE);
        } else {
            CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_UNEXPECTED);
        }
    }
}
