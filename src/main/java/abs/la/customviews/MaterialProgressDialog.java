package abs.la.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * An indeterminate progress dialog showing the given message.
 */
public class MaterialProgressDialog extends ProgressDialog {

    public MaterialProgressDialog(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setMessage(message);
    }
}
