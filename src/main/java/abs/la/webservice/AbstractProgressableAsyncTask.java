package abs.la.webservice;

import abs.la.customviews.MaterialProgressDialog;
import abs.la.dao.LAResponse;

import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;

/**
 * A web service call in the background with a progress dialog: the progress starts before the
 * call and stops after it, and the task's result is what performTaskInBackground gives.
 */
public abstract class AbstractProgressableAsyncTask<P, R> extends AsyncTask<P, Void, R> {

    protected String wsMethodName;
    protected Context requesterContext;
    protected MaterialProgressDialog materialProgressDialog;

    protected AbstractProgressableAsyncTask(String wsMethodName, Context requesterContext) {
        this.wsMethodName = wsMethodName;
        this.requesterContext = requesterContext;
        this.materialProgressDialog = new MaterialProgressDialog(requesterContext,
                requesterContext.getString(abs.la.R.string.PLEASE_WAIT));
    }

    protected abstract R performTaskInBackground(P param);

    protected abstract void onStartProgress();

    protected abstract void onStopProgress();

    @Override
    protected void onPreExecute() {
        onStartProgress();
    }

    @Override
    protected R doInBackground(P... params) {
        return performTaskInBackground(params[0]);
    }

    @Override
    protected void onPostExecute(R result) {
        onStopProgress();
    }

    /**
     * The response to a SOAP fault: its error code is the fault's code.
     */
    protected LAResponse handleSOAPFaultException(SoapFault soapFault) {
        LAResponse response = new LAResponse();
        response.setErrorCode(soapFault.faultcode);
        return response;
    }
}
