/*
 * Tests the app's web-service calls end to end against StandInWebService, a local HTTP server that
 * each test starts on a free loopback port. setUp points the app's server URL and path preferences
 * at that server, saves customer 1 and sets web user 5 as logged in; tearDown stops the server.
 * The connection tests enqueue RetrofitClient.testConnection and run the Robolectric main looper
 * until the callback stores the body or a Toast appears. The upload tests save transactions
 * through the app's DB managers, run UploadCustomerDataWebService and wait for its result, then
 * check the XML the server recorded and how many transactions count as exported.
 */
package abs.la.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LAResponse;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.dao.WebUser;
import abs.la.db.CountTransactionDBManager;
import abs.la.db.DatabaseHelper;
import abs.la.db.OccupationLevelTransactionDBManager;
import abs.la.db.ProductSeqChangeTransactionDBManager;
import abs.la.db.ScanTransactionDBManager;
import abs.la.webservices.rest.AbsRetrofitCallback;
import abs.la.webservices.rest.RetrofitClient;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wsstub.StandInWebService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static final String WS_PATH = "ws/la";

    private final Context context = LinenAssistantApp.getContext();
    private StandInWebService server;
    private DatabaseHelper helper;
    private Customer customer;
    /**
     * Set only by the connection callback on success; each test starts with it null, which the
     * wait loop in testConnection reads as no answer yet.
     */
    private String successBody;

    @Before
    public void setUp() throws Exception {
        // A fresh server on a new free port for each test, so its URL has to be written to the
        // preferences every time.
        server = new StandInWebService(WS_PATH);
        // commit() writes synchronously, so the URL and path are stored before the first call
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LinenAssistantApp.PREF_SERVER_URL, server.getServerURL())
                .putString(LinenAssistantApp.PREF_WS_PATH, WS_PATH).commit();
        helper = DatabaseHelper.getInstance();
        customer = new Customer();
        customer.setCustomerId(1);
        // The customer is stored before anything else, since the consumption points and
        // transactions created in the tests refer to it.
        helper.getDao(Customer.class).create(customer);
        LinenAssistantApp.setLastCustomer(customer);
        WebUser webUser = new WebUser();
        // Id 5 is what the counts upload sends as arg3, checked below as <arg3>5</arg3>.
        webUser.setWebUserId(5);
        LinenAssistantApp.setLastLoggedInWebUser(webUser);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Enqueues the connection test and waits until its callback has shown a Toast or taken the body. */
    private String testConnection() throws InterruptedException {
        // Retrofit delivers this callback on the main looper; a failed call gives no body, and the
        // tests read its outcome from the latest Toast instead.
        RetrofitClient.testConnection().enqueue(new AbsRetrofitCallback<String>(context, "Testing") {
            @Override
            public void onSuccessResponse(String response) {
                successBody = response;
            }
        });
        // Robolectric runs the main looper only when idle() is called, so this polls at most 500
        // times at 10 ms (about five seconds). It stops as soon as a body or a Toast is present.
        for (int i = 0; i < 500 && successBody == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more short wait and idle lets work posted after the callback run before the dialog
        // is checked.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Whichever way the call ended, the callback's dialog must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Null on success when no Toast was shown; otherwise the message the failing test
        // compares.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void connectionTestGivesTheServersAnswer() throws Exception {
        testConnection();
        assertEquals("OK", successBody);
    }

    @Test
    public void connectionTestToAMissingPathShowsNotOk() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LinenAssistantApp.PREF_WS_PATH, "nothing").commit();
        assertEquals(context.getString(R.string.CODE_TEST_CONNECTION_NOT_OK), testConnection());
    }

    @Test
    public void connectionTestWithoutServerShowsUnreachable() throws Exception {
        // With the server stopped the connection is refused, which shows as the unreachable
        // message.
        server.stop();
        assertEquals(context.getString(R.string.CODE_SERVER_UNREACHABLE), testConnection());
    }

    @Test
    public void connectionTestToAServerThatNeverAnswersTimesOut() throws Exception {
        // The connection is taken by the system's backlog, but no byte is ever sent back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Backlog 1 and no accept(): the connect succeeds, but nothing ever reads the request
            // or answers it.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(LinenAssistantApp.PREF_SERVER_URL, "http://localhost:" + silent.getLocalPort() + "/").commit();
            // execute() runs the call synchronously on another thread, so only the client's read
            // timeout can end it. If that timeout exceeds 30 seconds, get throws TimeoutException
            // and the test errors.
            Future<?> call = Executors.newSingleThreadExecutor().submit(() -> RetrofitClient.testConnection().execute());
            call.get(30, TimeUnit.SECONDS);
            // Reached only if the call returned a response.
            fail("the server answered");
        } catch (ExecutionException e) {
            // The cause must be the read timeout, not a refused or reset connection.
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
    }

    /**
     * Saves a point for the test's customer; its id is what the requests carry as CI.
     */
    private ConsumptionPoint consumptionPoint(long id) throws Exception {
        ConsumptionPoint point = new ConsumptionPoint();
        point.setConsumptionPointId(id);
        point.setCustomer(customer);
        helper.getDao(ConsumptionPoint.class).create(point);
        return point;
    }

    /**
     * Builds the request from the one list the operation needs, with the others null, and blocks
     * on the task's result. The final true appears in the counts request as <arg4>true</arg4>.
     */
    private LAResponse upload(String operation, List<CountTransaction> counts, List<ScanTransaction> scans,
                              List<OccupationLevelTransaction> levels, List<ProductSeqChangeTransaction> changes) throws Exception {
        UploadCustomerDataWebService task = new UploadCustomerDataWebService(context, operation);
        return task.execute(task.createRequest(counts, scans, levels, changes, true)).get();
    }

    @Test
    public void uploadCountsSendsThemAndMarksThemExported() throws Exception {
        ReplenishmentSchedule schedule = new ReplenishmentSchedule();
        schedule.setReplenishmentScheduleId(30);
        CountTransactionDBManager counts = helper.getCountTransactionDbManager();
        // Two counts: one at point 10 with schedule 30, and one with neither. The request must
        // send the second as CI="-1" and RI="-1".
        for (ConsumptionPoint point : new ConsumptionPoint[]{consumptionPoint(10), null}) {
            CountTransaction count = new CountTransaction();
            count.setCustomer(customer);
            count.setConsumptionPoint(point);
            count.setReplenishmentSchedule(point == null ? null : schedule);
            count.setOverruleStandardDelQty("N");
            counts.create(count);
        }

        LAResponse response = upload(UploadCustomerDataWebService.OPERATION_UPLOAD_COUNTS,
                counts.getCountTransactionsForCustomer(customer, 0), null, null, null);

        assertEquals(LAResponse.OK, response.getErrorCode());
        String request = server.getLastRequest();
        assertTrue(request.contains("CI=\"10\"") && request.contains("RI=\"30\""));
        assertTrue(request.contains("CI=\"-1\"") && request.contains("RI=\"-1\""));
        assertTrue(request.contains("<arg3>5</arg3>") && request.contains("<arg4>true</arg4>"));
        // Both counts, including the one without a point, end up marked exported after the OK
        // answer.
        assertEquals(2, counts.getCountTransactionNo(customer, LAResponse.EXPORTED));
    }

    @Test
    public void uploadScansMergesEqualScans() throws Exception {
        ConsumptionPoint point = consumptionPoint(10);
        ScanTransactionDBManager scans = helper.getScanTransactionDbManager();
        // A1 and A2 share timestamp 100 at the same point, so they are merged into one transaction
        // with ID="A1,A2"; B1 at 200 stays alone.
        String[][] scanned = {{"A1", "100"}, {"A2", "100"}, {"B1", "200"}};
        for (String[] idCodeAndTime : scanned) {
            ScanTransaction scan = new ScanTransaction();
            scan.setCustomer(customer);
            scan.setConsumptionPoint(point);
            scan.setIdCode(idCodeAndTime[0]);
            scan.setScanTimestamp(Long.parseLong(idCodeAndTime[1]));
            scans.create(scan);
        }

        LAResponse response = upload(UploadCustomerDataWebService.OPERATION_UPLOAD_SCANS, null,
                scans.getScanTransactionsForCustomer(customer, 0), null, null);

        assertEquals(LAResponse.OK, response.getErrorCode());
        String request = server.getLastRequest();
        // Splitting on "<arg2 " gives one piece more than there are opening tags: two transactions
        // give 3 pieces, minus 1 is 2. Closing tags have no space and are not counted.
        assertEquals(2, request.split("<arg2 ").length - 1);
        assertTrue(request.contains("ID=\"A1,A2\"") && request.contains("ID=\"B1\""));
        // All three stored scans are marked exported, although only two transactions were sent.
        assertEquals(3, scans.getScanTransactionNo(customer, LAResponse.EXPORTED));
    }

    @Test
    public void uploadOccupationLevelsMarksThemExported() throws Exception {
        OccupationLevelTransactionDBManager levels = helper.getDao(OccupationLevelTransaction.class);
        OccupationLevelTransaction level = new OccupationLevelTransaction();
        level.setCustomer(customer);
        level.setDepartmentId(3);
        // The level 80 is expected in the request as OL="80".
        level.setOccupationLevel(80);
        levels.create(level);

        LAResponse response = upload(UploadCustomerDataWebService.OPERATION_UPLOAD_OCC_LEVELS, null, null,
                levels.getOccupancyLevelTransactionsForCustomer(customer, 0), null);

        assertEquals(LAResponse.OK, response.getErrorCode());
        assertTrue(server.getLastRequest().contains("OL=\"80\""));
        assertEquals(1, levels.getOccupationLevelTransactionNo(customer, LAResponse.EXPORTED));
    }

    @Test
    public void uploadProductSequenceChangesSendsEachProductOfThePoint() throws Exception {
        ConsumptionPoint point = consumptionPoint(10);
        CustomerProduct product = new CustomerProduct(100);
        product.setProductId(7);
        product.setSizeId(8);
        product.setFinishingMethodId(9);
        helper.getDao(CustomerProduct.class).create(product);
        // Links product 100 to point 10 at sequence 1. The change names only the point, so PI, SI
        // and FI (7, 8, 9) in the request can come only through this link.
        helper.getWritableDatabase().execSQL("insert into conspointproduct (consumptionpoint_id, customerproduct_id,"
                + " countSequenceNumber) values (?, ?, ?)", new Object[]{10, 100, 1});
        ProductSeqChangeTransactionDBManager changes = helper.getDao(ProductSeqChangeTransaction.class);
        ProductSeqChangeTransaction change = new ProductSeqChangeTransaction();
        change.setCustomer(customer);
        change.setConsumptionPoint(point);
        changes.create(change);

        LAResponse response = upload(UploadCustomerDataWebService.OPERATION_UPLOAD_PROD_SEQ_CHANGES, null, null, null,
                changes.getProductChangeSeqTransactions(customer, 0));

        assertEquals(LAResponse.OK, response.getErrorCode());
        String request = server.getLastRequest();
        assertTrue(request.contains("PI=\"7\"") && request.contains("SI=\"8\"") && request.contains("FI=\"9\""));
        assertEquals(1, changes.getProductSeqChangeTransactionNo(customer, LAResponse.EXPORTED));
    }

    @Test
    public void failedUploadsGiveTheirErrorCodeAndExportNothing() throws Exception {
        // A stored count that must stay unexported when the upload fails.
        CountTransaction count = new CountTransaction();
        count.setCustomer(customer);
        helper.getCountTransactionDbManager().create(count);
        UploadCustomerDataWebService task = new UploadCustomerDataWebService(context,
                UploadCustomerDataWebService.OPERATION_UPLOAD_COUNTS);
        SoapObject withoutArguments = new SoapObject("http://absws4mobile.webservices.absgroup/",
                UploadCustomerDataWebService.OPERATION_UPLOAD_COUNTS);
        assertEquals("MISSING_arg1", task.execute(withoutArguments).get().getErrorCode());
        // An answer other than OK leaves the count unexported.
        assertEquals(0, helper.getCountTransactionDbManager().getCountTransactionNo(customer, LAResponse.EXPORTED));

        assertEquals("UNKNOWNOPERATION", upload("uploadNothing", null, null, null, null).getErrorCode());

        // With the server gone the call fails on connecting, which the task reports as
        // GENERICERROR.
        server.stop();
        assertEquals("GENERICERROR", upload(UploadCustomerDataWebService.OPERATION_UPLOAD_SCANS, null, null, null, null)
                .getErrorCode());
    }
}
