/*
 * Runs the app's path end to end against a server started on this machine. It points the server
 * preferences at that server and tests the connection through Retrofit. Then it stores customer 1,
 * ward 10, web user 5, two counts and two scans, and runs the counts upload and then the scans
 * upload. It prints each answer, the scans part of the last request and every row's export status.
 * The finally block stops the server whatever fails.
 */
package abs.la;

import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.ScanTransaction;
import abs.la.dao.WebUser;
import abs.la.db.CountTransactionDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.db.ScanTransactionDBManager;
import abs.la.webservices.UploadCustomerDataWebService;
import abs.la.webservices.rest.AbsRetrofitCallback;
import abs.la.webservices.rest.RetrofitClient;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wsstub.StandInWebService;

/**
 * The start example: Robolectric hosts LinenAssistantApp from the manifest, the app's server setting
 * points at the stand-in web service on this machine, and the app tests the connection, stores a
 * customer's counts and scans and uploads them. Run it with {@code mvn -q test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // The server listens on path ws/la, the same path written into the preferences below.
        StandInWebService server = new StandInWebService("ws/la");
        try {
            Context app = LinenAssistantApp.getContext();
            // commit writes synchronously, so both values are stored before the connection test
            // starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(LinenAssistantApp.PREF_SERVER_URL, server.getServerURL())
                    .putString(LinenAssistantApp.PREF_WS_PATH, "ws/la").commit();

            // The latch is counted down only in onSuccessResponse. If no success arrives, await
            // returns false after 10 seconds, the result is ignored, and the run carries on.
            final CountDownLatch answered = new CountDownLatch(1);
            RetrofitClient.testConnection().enqueue(new AbsRetrofitCallback<String>(app, "Testing the connection") {
                @Override
                public void onSuccessResponse(String response) {
                    System.out.println("Connection test answered: " + response);
                    answered.countDown();
                }
            });
            answered.await(10, TimeUnit.SECONDS);

            DatabaseHelper helper = DatabaseHelper.getInstance();
            Customer customer = new Customer();
            customer.setCustomerId(1);
            helper.getDao(Customer.class).create(customer);
            ConsumptionPoint ward = new ConsumptionPoint();
            ward.setConsumptionPointId(10);
            ward.setCustomer(customer);
            helper.getDao(ConsumptionPoint.class).create(ward);
            WebUser user = new WebUser();
            user.setWebUserId(5);
            // Sets the app's last customer and last logged-in web user before any upload is built.
            LinenAssistantApp.setLastCustomer(customer);
            LinenAssistantApp.setLastLoggedInWebUser(user);

            CountTransactionDBManager counts = helper.getCountTransactionDbManager();
            ScanTransactionDBManager scans = helper.getScanTransactionDbManager();
            // One timestamp is shared by all four rows.
            long now = System.currentTimeMillis();
            // i = 1 and 2 give counts for products 101 and 102 with quantities 5 and 10, and scans
            // with codes ID1 and ID2.
            for (int i = 1; i <= 2; i++) {
                CountTransaction count = new CountTransaction();
                count.setCustomer(customer);
                count.setConsumptionPoint(ward);
                count.setCustomerProductId(100 + i);
                count.setEnteredQuantity(5 * i);
                count.setOverruleStandardDelQty("N");
                count.setTransactionTimestamp(now);
                counts.create(count);
                // Both scans share customer 1, ward 10, transaction type 0 and the same
                // scanTimestamp. By ScanTransaction.equals they are therefore equal and hash
                // alike, and only their id codes differ.
                ScanTransaction scan = new ScanTransaction();
                scan.setCustomer(customer);
                scan.setConsumptionPoint(ward);
                scan.setIdCode("ID" + i);
                scan.setScanTimestamp(now);
                scans.create(scan);
            }

            UploadCustomerDataWebService countsUpload = new UploadCustomerDataWebService(app,
                    UploadCustomerDataWebService.OPERATION_UPLOAD_COUNTS);
            // execute starts the AsyncTask and get blocks until its result arrives. The counts
            // fill the first slot of createRequest and the other lists are null.
            System.out.println("Counts upload answered: " + countsUpload.execute(countsUpload.createRequest(
                    counts.getCountTransactionsForCustomer(customer, 0), null, null, null, false)).get().getErrorCode());
            UploadCustomerDataWebService scansUpload = new UploadCustomerDataWebService(app,
                    UploadCustomerDataWebService.OPERATION_UPLOAD_SCANS);
            // Here the scans fill the second slot of createRequest and the counts slot stays null.
            System.out.println("Scans upload answered: " + scansUpload.execute(scansUpload.createRequest(
                    null, scans.getScanTransactionsForCustomer(customer, 0), null, null, false)).get().getErrorCode());
            // ".*" does not cross line ends, so on each line everything up to the last "<arg1>" is
            // cut. For example "<arg0>a</arg0><arg1>b" prints as "<arg1>b".
            System.out.println("Scans sent: " + server.getLastRequest().replaceAll(".*<arg1>", "<arg1>"));

            // Reads every row back so the printout shows each export status after both uploads.
            for (CountTransaction count : counts.queryForAll()) {
                System.out.println("Count of product " + count.getCustomerProductId() + ": export status " + count.getExportStatus());
            }
            for (ScanTransaction scan : scans.queryForAll()) {
                System.out.println("Scan " + scan.getIdCode() + ": export status " + scan.getExportStatus());
            }
        } finally {
            server.stop();
        }
    }
}
