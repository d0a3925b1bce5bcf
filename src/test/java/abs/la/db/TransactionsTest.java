/*
 * Tests the count, scan, occupation-level and product-sequence-change transaction managers against
 * one small seeded customer, run under Robolectric. Each test stores rows stamped NOW or
 * YESTERDAY, through the count and scan helpers or through a DAO directly. It then checks the
 * lookups, the status updates and the deletes by status, type, point or product. Order matters in
 * several tests: a status update runs before the delete of that status.
 * getCountTransactionForStockCount no longer finds a row once that row's status has been updated.
 */
package abs.la.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.util.Utils;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A customer with the points 10 and 20, the products 100 and 101 at point 10. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * The current time, taken once when the class loads and shared by every test.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * Twelve hours before today's midnight, which is noon of the previous day, so it always falls
     * on a different date and weekday than NOW.
     */
    private static final long YESTERDAY = Utils.getTodayAtMidnightTimestamp() - 43200000;

    private final DatabaseHelper helper = DatabaseHelper.getInstance();
    /**
     * Field initializers run in declaration order, so helper is already set when these managers
     * are fetched from it.
     */
    private final CountTransactionDBManager counts = helper.getCountTransactionDbManager();
    private final ScanTransactionDBManager scans = helper.getScanTransactionDbManager();
    private final Customer customer = new Customer();
    private final ConsumptionPoint point = new ConsumptionPoint();
    private final ConsumptionPoint otherPoint = new ConsumptionPoint();
    /**
     * Built only as an argument; the stored row for id 100 comes from seed().
     */
    private final CustomerProduct sheet = new CustomerProduct(100);

    @Before
    public void seed() throws Exception {
        customer.setCustomerId(1);
        helper.getDao(Customer.class).create(customer);
        LinenAssistantApp.setLastCustomer(customer);
        point.setConsumptionPointId(10);
        otherPoint.setConsumptionPointId(20);
        // Both points are stored without a customer, and only point 10 receives products.
        helper.getDao(ConsumptionPoint.class).create(point);
        helper.getDao(ConsumptionPoint.class).create(otherPoint);
        // Product 100 gets count sequence 2 and product 101 sequence 1; their product ids become 7
        // and 8 through the minus-93 rule.
        for (long[] product : new long[][]{{100, 2}, {101, 1}}) {
            CustomerProduct customerProduct = new CustomerProduct(product[0]);
            customerProduct.setProductId(product[0] - 93);
            helper.getDao(CustomerProduct.class).create(customerProduct);
            sql("insert into conspointproduct (consumptionpoint_id, customerproduct_id, countSequenceNumber) values (10, ?, ?)",
                    product[0], product[1]);
        }
    }

    private void sql(String sql, Object... args) {
        helper.getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Every count is for product 100 with entered 3 and scanned 1, and its requested delivery date
     * is the midnight of its own timestamp.
     */
    private CountTransaction count(int type, long timestamp) throws Exception {
        CountTransaction count = new CountTransaction();
        count.setCustomer(customer);
        count.setConsumptionPoint(point);
        count.setCustomerProductId(100);
        count.setTransactionType(type);
        count.setEnteredQuantity(3);
        count.setScannedQuantity(1);
        count.setTransactionTimestamp(timestamp);
        count.setRequestedDelDate(Utils.getDateAtMidnightTimestamp(timestamp));
        counts.create(count);
        return count;
    }

    /**
     * Every scan is for product 100 at point 10 with days 10; idCode is the key that
     * getScanTransaction looks up.
     */
    private ScanTransaction scan(String idCode, int type, long timestamp) throws Exception {
        ScanTransaction scan = new ScanTransaction();
        scan.setCustomer(customer);
        scan.setConsumptionPoint(point);
        scan.setCustomerProductId(100);
        scan.setIdCode(idCode);
        scan.setTransactionType(type);
        scan.setScanTimestamp(timestamp);
        scan.setDays(10);
        scans.create(scan);
        return scan;
    }

    @Test
    public void countsOfTodayAreFoundCountedAndListed() throws Exception {
        count(2, YESTERDAY);
        count(2, NOW);

        // With counts at YESTERDAY and NOW, the lookups that take no date return the count of NOW.
        assertEquals(NOW, counts.getCountTransaction(customer, point, sheet, 2).getTransactionTimestamp());
        assertEquals(NOW, counts.getCountTransaction(customer, sheet, 2).getTransactionTimestamp());
        assertEquals(NOW, counts.getCountTransactionWithStatus(customer, point, sheet, 2, 0).getTransactionTimestamp());
        // The stock-count lookups take a date, so passing YESTERDAY still reaches yesterday's
        // count.
        assertEquals(YESTERDAY, counts.getCountTransactionForStockCount(customer, point, YESTERDAY, sheet, 2).getTransactionTimestamp());
        assertEquals(NOW, counts.getCountTransactionsForStockCount(customer, point, NOW, 2).getTransactionTimestamp());
        assertTrue(counts.existsCountTransactionsForCurrentDate(customer, point, NOW));
        assertEquals(2, counts.getAllNotExportedTransactionsNo());
        // The customer list is expected to start with the count of YESTERDAY.
        assertEquals(YESTERDAY, counts.getCountTransactionsForCustomer(customer, 0).get(0).getTransactionTimestamp());
        assertEquals(2, counts.getCountTransactionsForCustomer(customer, 0, 2).size());

        // After this status update the dated lookup for YESTERDAY returns null, and deleting
        // status 1 leaves only the count of NOW.
        counts.updateCountTransactionsStatus(counts.getCountTransactionsForCustomer(customer, 0));
        assertNull(counts.getCountTransactionForStockCount(customer, point, YESTERDAY, sheet, 2));
        counts.deleteCountTransactions(customer, 1);
        assertEquals(NOW, counts.queryForAll().get(0).getTransactionTimestamp());
        assertEquals(1, counts.queryForAll().size());
    }

    @Test
    public void scannedCountGoesUpAndDownAndAtOneIsDeleted() throws Exception {
        CountTransaction count = count(1, YESTERDAY);
        counts.increaseScannedCountTransaction(count, NOW);
        assertEquals(2, counts.queryForAll().get(0).getScannedQuantity());
        counts.decreaseScannedCountTransaction(count, NOW);
        assertEquals(1, counts.queryForAll().get(0).getScannedQuantity());
        // Decreasing a scanned quantity of 1 deletes the row instead of storing 0.
        counts.decreaseScannedCountTransaction(count, NOW);
        assertTrue(counts.queryForAll().isEmpty());
    }

    @Test
    public void countDeletesTakeOnlyTheirRows() throws Exception {
        // Stores one count of each type from 3 to 6.
        for (int type = 3; type <= 6; type++) {
            count(type, NOW);
        }
        // Leaves two of the four rows; after the type-3 delete for Sheet the first remaining row
        // has type 6, and the point-and-product delete clears the rest.
        counts.deleteCountTransactionsReceivedAndSent(1);
        assertEquals(2, counts.queryForAll().size());
        counts.deleteCountTransactions(sheet, 3);
        assertEquals(6, counts.queryForAll().get(0).getTransactionType());
        counts.deleteCountTransactions(point, sheet);
        assertTrue(counts.queryForAll().isEmpty());
    }

    @Test
    public void countsAfterTheOrderDeadline() throws Exception {
        // Schedule 30, distributed to point 10, gives the count day rows whose deadlines can be
        // checked.
        ReplenishmentSchedule schedule = new ReplenishmentSchedule();
        schedule.setReplenishmentScheduleId(30);
        helper.getReplenishmentScheduleDbManager().create(schedule);
        RepScheduleDist dist = new RepScheduleDist();
        dist.setConsPointID(10);
        dist.setReplenishmentSchedule(schedule);
        helper.getDao(RepScheduleDist.class).create(dist);
        long midnight = Utils.getTodayAtMidnightTimestamp();
        // Delivery day is 0 on both rows; this test changes only the deadline.
        String day = "insert into repscheduleday (replenishmentschedule_id, dayId, orderdeadline, deliveryDayId) values (30, ?, ?, 0)";
        // Today's weekday gets midnight + 86399999, the last millisecond of today, and yesterday's
        // weekday gets midnight itself.
        sql(day, Utils.getDayOfWeekNumber(new Date(NOW)), midnight + 86399999);
        sql(day, Utils.getDayOfWeekNumber(new Date(YESTERDAY)), midnight);
        CountTransaction today = count(2, NOW);

        // The deadline comes from the row for the count's weekday, not from yesterday's row.
        assertEquals(midnight + 86399999, helper.getReplenishmentScheduleDbManager().getOrderDeadlineForCountTransaction(today));
        // NOW is before the last millisecond of today, so no count is past its deadline.
        assertFalse(counts.existsCountsAfterDeadline());
        // Moving today's deadline back to midnight puts the count of NOW past it.
        sql("update repscheduleday set orderdeadline = ? where dayId = ?", midnight, Utils.getDayOfWeekNumber(new Date(NOW)));
        assertTrue(counts.existsCountsAfterDeadline());
        // With a deadline of 0 on every row, no count is expected to be past its deadline.
        sql("update repscheduleday set orderdeadline = 0");
        assertFalse(counts.existsCountsAfterDeadline());

        counts.delete(today);
        count(2, YESTERDAY);
        // With every deadline at today's last millisecond, the count of YESTERDAY is expected to
        // be past it, even though its timestamp is lower than that stored value.
        sql("update repscheduleday set orderdeadline = ?", midnight + 86399999);
        assertTrue(counts.existsCountsAfterDeadline());
    }

    @Test
    public void scansAreFoundUpdatedCountedAndListed() throws Exception {
        ScanTransaction old = scan("A", 1, YESTERDAY);
        scan("B", 4, NOW);

        assertEquals(YESTERDAY, scans.getScanTransaction("A").getScanTimestamp());
        assertTrue(scans.existsAnyScanTransactionForCp(10, 4));
        // Only scan A has type 1.
        assertEquals(1, scans.getScanTransactionsForCustomerProductAndType(100, 10, 10, 1).size());
        // Only scan B has type 4.
        assertEquals(1, scans.getScanTransactionsForCustomerAndType(customer, 4, 0, Utils.getTodayAtMidnightTimestamp()).size());

        // Once every status-0 scan of the customer has been updated, no scan counts as not
        // exported.
        scans.updateScanTransactionsStatus(scans.getScanTransactionsForCustomer(customer, 0));
        assertEquals(0, scans.getAllNotExportedTransactionsNo());
        // Moving scan A to point 20 makes it count again under status 0, and its point now reads
        // 20.
        scans.updateScanTransaction(old, customer, otherPoint, NOW);
        assertEquals(1, scans.getScanTransactionNo(customer, 0));
        assertEquals(20, scans.getScanTransaction("A").getConsumptionPoint().getConsumptionPointId());
    }

    @Test
    public void scanDeletesTakeOnlyTheirRows() throws Exception {
        scan("A", 1, YESTERDAY);
        scan("B", 1, NOW);
        for (int type = 3; type <= 6; type++) {
            scan("T" + type, type, NOW);
        }
        // Removes scan A, the one stamped YESTERDAY.
        scans.deleteScanTransactions(customer, 0);
        assertNull(scans.getScanTransaction("A"));
        scans.deleteScanTransactionsReceivedAndSent(1);
        assertEquals(3, scans.queryForAll().size());
        scans.deleteScanTransactions(sheet, 3);
        // Every scan was made at point 10, so this call on point 20 has no row of its own to take;
        // two rows remain.
        scans.deleteScanTransactions(otherPoint, sheet);
        assertEquals(2, scans.queryForAll().size());
        scans.deleteScanTransactions(point, sheet);
        assertTrue(scans.queryForAll().isEmpty());
    }

    @Test
    public void occupationLevelsOfTheDepartments() throws Exception {
        OccupationLevelTransactionDBManager levels = helper.getDao(OccupationLevelTransaction.class);
        for (long timestamp : new long[]{YESTERDAY, NOW}) {
            OccupationLevelTransaction level = new OccupationLevelTransaction();
            level.setCustomer(customer);
            // YESTERDAY's level is for department 1 and NOW's for department 2.
            level.setDepartmentId(timestamp == NOW ? 2 : 1);
            level.setTransactionTimestamp(timestamp);
            levels.create(level);
        }
        assertEquals(NOW, levels.getOccupancyLevelTransactionForDepartment(customer, 2, 0).getTransactionTimestamp());
        // The update to status 1 followed by the delete of status 1 leaves only the level of NOW.
        levels.updateOccupationLevelTransactions(customer, 1);
        levels.deleteOccupationLevelTransactions(customer, 1);
        assertEquals(NOW, levels.queryForAll().get(0).getTransactionTimestamp());
        assertEquals(1, levels.queryForAll().size());
    }

    @Test
    public void productSequenceChangesGoOutPerProductOfThePoint() throws Exception {
        ProductSeqChangeTransactionDBManager changes = helper.getDao(ProductSeqChangeTransaction.class);
        for (long timestamp : new long[]{YESTERDAY, NOW}) {
            ProductSeqChangeTransaction change = new ProductSeqChangeTransaction();
            change.setCustomer(customer);
            // The change at NOW is at point 10, which has both products; YESTERDAY's change is at
            // point 20, which has none.
            change.setConsumptionPoint(timestamp == NOW ? point : otherPoint);
            change.setTransactionTimestamp(timestamp);
            changes.create(change);
        }
        List<ProductSeqChangeTransaction> perProduct = changes.getProductChangeSeqTransactions(customer, 0);
        // Two rows are expected, Towel's product id 8 before Sheet's 7, matching their count
        // sequences 1 and 2 at point 10; the second row carries the NOW timestamp.
        assertEquals(2, perProduct.size());
        assertEquals(8, perProduct.get(0).getCustomerProduct().getProductId());
        assertEquals(7, perProduct.get(1).getCustomerProduct().getProductId());
        assertEquals(NOW, perProduct.get(1).getTransactionTimestamp());
        assertEquals(YESTERDAY, changes.getProdSeqTransactionsForDepartment(customer, otherPoint, 0).getTransactionTimestamp());
        // After the update and the delete of status 1, the change of NOW is still found under
        // status 1.
        changes.updateProductSeqChangeTransactions(customer, 1);
        changes.deleteProductSeqChangeTransactions(customer, 1);
        assertEquals(NOW, changes.getProdSeqTransactionsForCustomer(customer, 1).get(0).getTransactionTimestamp());
    }
}
