package abs.la.dao;

import abs.la.LinenAssistantApp;
import abs.la.db.DatabaseHelper;
import abs.la.db.OccupationLevelTransactionDBManager;
import abs.la.db.ProductSeqChangeTransactionDBManager;
import abs.la.webservice.AbstractProgressableAsyncTask;
import abs.la.webservices.UploadCustomerDataWebService;

import android.content.Context;

import java.sql.SQLException;

import org.ksoap2.serialization.SoapObject;

/**
 * The answer of the web service: its error code, {@link #OK} on success.
 */
public class LAResponse {

    /** The error code of a successful call. */
    public static final String OK = "OK";
    /** The export status of transactions that the web service has taken. */
    public static final int EXPORTED = 1;

    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Reads the error code of an upload's answer. On success the last customer's transactions of
     * the uploaded kind are marked exported. It runs inside the caller's database transaction, so
     * a failure saves nothing.
     */
    public static LAResponse getDTOFromSoap(SoapObject response, String operation, Context context,
                                            AbstractProgressableAsyncTask task) throws SQLException {
        LAResponse laResponse = new LAResponse();
        laResponse.setErrorCode(response.getPropertyAsString("errorCode"));
        if (!OK.equals(laResponse.getErrorCode())) {
            return laResponse;
        }
        Customer customer = LinenAssistantApp.getLastCustomer();
        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (UploadCustomerDataWebService.OPERATION_UPLOAD_COUNTS.equals(operation)) {
            helper.getCountTransactionDbManager().updateStatusCountTransactions(customer, EXPORTED);
        } else if (UploadCustomerDataWebService.OPERATION_UPLOAD_SCANS.equals(operation)) {
            helper.getScanTransactionDbManager().updateStatusScanTransactions(customer, EXPORTED);
        } else if (UploadCustomerDataWebService.OPERATION_UPLOAD_OCC_LEVELS.equals(operation)) {
            OccupationLevelTransactionDBManager manager = helper.getDao(OccupationLevelTransaction.class);
            manager.updateOccupationLevelTransactions(customer, EXPORTED);
        } else if (UploadCustomerDataWebService.OPERATION_UPLOAD_PROD_SEQ_CHANGES.equals(operation)) {
            ProductSeqChangeTransactionDBManager manager = helper.getDao(ProductSeqChangeTransaction.class);
            manager.updateProductSeqChangeTransactions(customer, EXPORTED);
        }
        return laResponse;
    }
}
