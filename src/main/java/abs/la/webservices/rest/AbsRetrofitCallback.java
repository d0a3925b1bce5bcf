/*
 * Wraps a Retrofit callback so that a progress dialog, shown as soon as the callback is
 * constructed, is dismissed once the call finishes, and then routes the outcome. A successful
 * response body goes to the subclass's onSuccessResponse, HTTP 401, 404 and any other error code
 * each show a short toast, and transport failures show connection errors unless suppressed.
 * Subclasses implement only onSuccessResponse.
 */
package abs.la.webservices.rest;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.customviews.MaterialProgressDialog;
import abs.la.util.CustomToast;
import abs.la.webservices.ErrorCodes;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbsRetrofitCallback<T> implements Callback<T> {

    private final MaterialProgressDialog materialProgressDialog;
    /**
     * Defaults to false, so the two-argument constructor always reports failures.
     */
    private boolean ignoreGeneralErrorMessage;

    public abstract void onSuccessResponse(T response);

    protected AbsRetrofitCallback(Context context, String message) {
        this.materialProgressDialog = new MaterialProgressDialog(context, message);
        this.materialProgressDialog.show();
    }

    protected AbsRetrofitCallback(Context context, String message, boolean ignoreGeneralErrorMessage) {
        this.materialProgressDialog = new MaterialProgressDialog(context, message);
        this.ignoreGeneralErrorMessage = ignoreGeneralErrorMessage;
        this.materialProgressDialog.show();
    }

    public void onResponse(Call<T> call, Response<T> response) {
        if (this.materialProgressDialog.isShowing()) {
            this.materialProgressDialog.dismiss();
        }
        // Unsuccessful codes never reach onSuccessResponse; for example a 500 falls through to the
        // unexpected-error toast.
        if (response.isSuccessful()) {
            onSuccessResponse(response.body());
        } else if (response.code() == 401) {
            CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_LOGIN_INVALID_SYS_USER);
        } else if (response.code() == 404) {
            CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_TEST_CONNECTION_NOT_OK);
        } else {
            CustomToast.showShort(LinenAssistantApp.getContext(), R.string.CODE_UNEXPECTED);
        }
    }

    public void onFailure(Call<T> call, Throwable t) {
        if (this.materialProgressDialog.isShowing()) {
            this.materialProgressDialog.dismiss();
        }
        // Only onFailure reads this flag; the HTTP error toasts in onResponse appear regardless of
        // it.
        if (!ignoreGeneralErrorMessage) {
            ErrorCodes.showConnectionErrorsOnTaskFail(t);
        }
    }
}
