/*
 * Tests the database managers' queries for consumption points, customer products, schedules and
 * customers against one shared data set, run under Robolectric. Before each test, seed() stores
 * the rows through the DAOs, and through raw SQL for the conspointproduct, webuserdepartment and
 * repscheduleday rows. Some tests then add count or scan transactions dated at DAY before they
 * call a query. The helpers point, product, schedule and distribute take their seed values by
 * position. pointIds and productIds reduce each result to a list of ids, so one assertion checks
 * both membership and order.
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
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.dao.StockRotationProduct;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserCustomer;
import abs.la.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A customer with the departments Surgery (points 10 and 11) and Ward (point 20), the products
 * Sheet (100), Towel (101) and Gown (102, not on site), the schedules Morning (30, replenishment)
 * and Allocation (31), and a web user (5) who has the Ward.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsAndPointsTest {

    /**
     * Taken once when the class loads, so every stored count, requested delivery date and
     * stock-count cut-off in a run refers to the same midnight.
     */
    private static final long DAY = Utils.getTodayAtMidnightTimestamp();

    private final DatabaseHelper helper = DatabaseHelper.getInstance();
    /**
     * Web user 5, whom seed() links to customer 1 and to department 200 only; every
     * WithRestrictions query in these tests receives it.
     */
    private final WebUser user = new WebUser();
    private Customer customer;
    private ConsumptionPointDBManager points;
    private CustomerProductDBManager products;
    private ReplenishmentSchedule replenishment;
    private ReplenishmentSchedule allocation;

    @Before
    public void seed() throws Exception {
        // Customer 1 owns every point, product and schedule stored below.
        customer = new Customer();
        customer.setCustomerId(1);
        helper.getDao(Customer.class).create(customer);
        LinenAssistantApp.setLastCustomer(customer);
        user.setWebUserId(5);
        // Links user 5 to customer 1 and user 6 to customer 2, so customersOfAWebUser can show
        // that user 5 reaches only the first customer.
        for (long[] link : new long[][]{{5, 1}, {6, 2}}) {
            WebUserCustomer webUserCustomer = new WebUserCustomer();
            webUserCustomer.setWebUserId(link[0]);
            webUserCustomer.setCustomerId(link[1]);
            helper.getWebUserCustomerDbManager().create(webUserCustomer);
        }
        // A second customer, so the web-user query has a row it must leave out.
        Customer other = new Customer();
        other.setCustomerId(2);
        helper.getDao(Customer.class).create(other);
        // Grants user 5 department 200, the Ward, which is why every restricted point query here
        // expects point 20 alone.
        sql("insert into webuserdepartment (webuser_id, departmentId) values (?, ?)", 5, 200);

        // Must be assigned before point() runs, since point() creates through it; the same holds
        // for products and product().
        points = helper.getDao(ConsumptionPoint.class);
        point(10, 100, 1, "Surgery", 1, false);
        // Point 11 is the only bulk point and shares department 100 with point 10.
        point(11, 100, 1, "Surgery", 2, true);
        point(20, 200, 2, "Ward", 1, false);
        products = helper.getDao(CustomerProduct.class);
        product(100, "Sheet", "Y");
        product(101, "Towel", "Y");
        // Gown is stored with on-site inventory N; product() gives the customer products 100, 101
        // and 102 the product ids 7, 8 and 9.
        product(102, "Gown", "N");
        // point, product, count sequence, ordering method, norm stock of days 1-3, standard delivery of days 1-4
        consPointProduct(10, 100, 1, 1, null, 10, null, null, 4, null, 6);
        // Towel at point 10 fills every column with different values (norm 1, 8, 5 and delivery 9,
        // 3, 2, 7), so the expected numbers show which day's column a query read.
        consPointProduct(10, 101, 2, 2, 1, 8, 5, 9, 3, 2, 7);
        // Point 20 has a norm stock only on day 1, so it drops out of the day-2 and day-3 schedule
        // queries.
        consPointProduct(20, 100, 1, 1, 2, null, null, 1, 1, null, null);
        // Gown's only row is at point 11, so at point 10 it can appear only through a transaction.
        consPointProduct(11, 102, 1, 1, 1, 1, 1, 1, 1, 1, 1);

        // Morning has type 0 and Allocation type 1; the schedule queries tested below return them
        // separately by this value.
        replenishment = schedule(30, "Morning", 0);
        allocation = schedule(31, "Allocation", 1);
        // Morning runs on days 2 and 3, with deadline 1000 and delivery day 4 only on day 2;
        // Allocation runs on day 2 only.
        for (int[] day : new int[][]{{30, 2, 1000, 4}, {30, 3, 0, 0}, {31, 2, 0, 0}}) {
            sql("insert into repscheduleday (replenishmentschedule_id, dayId, orderdeadline, deliveryDayId) values (?, ?, ?, ?)",
                    day[0], day[1], day[2], day[3]);
        }
        // The third argument is the count sequence; on Allocation it puts the points in the order
        // 11, 10, 20, and the allocation-schedule test expects that order rather than id order.
        distribute(10, replenishment, 1);
        distribute(20, replenishment, 2);
        distribute(11, allocation, 1);
        distribute(10, allocation, 2);
        distribute(20, allocation, 3);
    }

    /**
     * Binds the arguments to the ? placeholders in order and runs the statement on the writable
     * database.
     */
    private void sql(String sql, Object... args) {
        helper.getWritableDatabase().execSQL(sql, args);
    }

    private void point(long id, long departmentId, long departmentNumber, String departmentName, long number, boolean bulk) throws Exception {
        ConsumptionPoint point = new ConsumptionPoint();
        point.setConsumptionPointId(id);
        point.setDepartmentId(departmentId);
        point.setDepartmentNumber(departmentNumber);
        point.setDepartmentName(departmentName);
        point.setConsPointNumber(number);
        point.setBulkDepartmentYN(bulk);
        point.setCustomer(customer);
        points.create(point);
    }

    private void product(long id, String description, String onSite) throws Exception {
        CustomerProduct product = new CustomerProduct(id);
        // Derives a distinct product id by subtracting 93 from the customer-product id; for
        // example, 101 becomes 8.
        product.setProductId(id - 93);
        product.setProductDescription(description);
        product.setOnSiteInventory(onSite);
        product.setUniquelyCodedYN("N");
        product.setCustomer(customer);
        products.create(product);
    }

    /**
     * The values must follow the column list below; a null leaves that norm or delivery column
     * null.
     */
    private void consPointProduct(Object... values) {
        sql("insert into conspointproduct (consumptionpoint_id, customerproduct_id, countSequenceNumber, orderingmethod,"
                + " normstockqty1, normstockqty2, normstockqty3, delStdQty1, delStdQty2, delStdQty3, delStdQty4)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
    }

    private ReplenishmentSchedule schedule(long id, String description, int type) throws Exception {
        ReplenishmentSchedule schedule = new ReplenishmentSchedule();
        schedule.setReplenishmentScheduleId(id);
        schedule.setDescription(description);
        schedule.setReplenishmentType(type);
        schedule.setCustomer(customer);
        helper.getReplenishmentScheduleDbManager().create(schedule);
        return schedule;
    }

    private void distribute(long point, ReplenishmentSchedule schedule, int sequence) throws Exception {
        RepScheduleDist dist = new RepScheduleDist();
        dist.setConsPointID(point);
        dist.setReplenishmentSchedule(schedule);
        dist.setCountSequence(sequence);
        helper.getDao(RepScheduleDist.class).create(dist);
    }

    /**
     * Every count gets scanned quantity 1 and norm stock 2, and is stamped DAY plus its type, so a
     * type-2 count carries the timestamp DAY + 2.
     */
    private void count(long point, long product, int type, int entered, long fromPoint, ReplenishmentSchedule schedule) throws Exception {
        CountTransaction count = new CountTransaction();
        count.setCustomer(customer);
        // Loads the stored point by id, so the count refers to the row that seed() created.
        count.setConsumptionPoint(points.queryForId(point));
        count.setCustomerProductId(product);
        count.setTransactionType(type);
        count.setEnteredQuantity(entered);
        count.setScannedQuantity(1);
        count.setFromConsPointId(fromPoint);
        count.setReplenishmentSchedule(schedule);
        count.setOverruleStandardDelQty("N");
        count.setNormStockQty(2);
        count.setRequestedDelDate(DAY);
        count.setTransactionTimestamp(DAY + type);
        helper.getCountTransactionDbManager().create(count);
    }

    /**
     * Keeps the list order, so comparing with Arrays.asList also checks the order the manager
     * returned.
     */
    private static List<Long> pointIds(List<ConsumptionPoint> list) {
        List<Long> ids = new ArrayList<>();
        for (ConsumptionPoint point : list) {
            ids.add(point.getConsumptionPointId());
        }
        return ids;
    }

    private static List<Long> productIds(List<CustomerProduct> list) {
        List<Long> ids = new ArrayList<>();
        for (CustomerProduct product : list) {
            ids.add(product.getCustomerProductId());
        }
        return ids;
    }

    @Test
    public void customersOfAWebUser() throws Exception {
        CustomerDBManager manager = helper.getDao(Customer.class);
        List<Customer> customers = manager.getCustomersForWebUser(user);
        // Only customer 1 comes back, because user 5 has no link to customer 2.
        assertEquals(1, customers.size());
        assertEquals(1, customers.get(0).getCustomerId());
    }

    @Test
    public void pointsOfACustomerWithOnSiteProductsAndOfTheUsersDepartments() throws Exception {
        // Point 11 is absent here; its only product, Gown, has on-site inventory N.
        assertEquals(Arrays.asList(10L, 20L), pointIds(points.getConsumptionPointsForCustomerNoRestrictions(customer)));
        assertEquals(Arrays.asList(20L), pointIds(points.getConsumptionPointsForCustomerWithWebUserRestrictions(user, customer)));
        // This query returns all three points, point 11 included.
        assertEquals(3, points.getConsumptionPointsForCustomer(customer).size());
        // The allocation query without a schedule keeps point 11 and is expected in id order 10,
        // 11, 20.
        assertEquals(Arrays.asList(10L, 11L, 20L), pointIds(points.getConsumptionPointsForCustomerAllocationNoScheduleNoRestrictions(customer)));
        assertEquals(Arrays.asList(20L), pointIds(points.getConsumptionPointsForCustomerAllocationNoScheduleWithRestrictions(customer, user)));
    }

    @Test
    public void pointsOfAScheduleHaveANormStockOnTheDay() throws Exception {
        List<Long> morning = Collections.singletonList(30L);
        // On day 2 only point 10 has a non-null norm stock (Sheet 10, Towel 8); point 20 has one
        // only on day 1.
        assertEquals(Arrays.asList(10L), pointIds(points.getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(morning, 2)));
        assertEquals(Arrays.asList(10L, 20L), pointIds(points.getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(morning, 9)));
        assertEquals(Arrays.asList(20L), pointIds(points.getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(morning, customer, user, 9)));
        // An empty schedule list gives an empty result.
        assertTrue(points.getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(new ArrayList<Long>(), 2).isEmpty());
        // Sets day 3 on the schedule before calling the overloads that take no day; on day 3 only
        // Towel at point 10 has a norm stock (5), so point 20 is absent and the restricted call
        // expects nothing.
        replenishment.setSelectedDayForReplenishment(3);
        assertEquals(Arrays.asList(10L), pointIds(points.getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(replenishment)));
        assertTrue(points.getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(replenishment, customer, user).isEmpty());
    }

    @Test
    public void pointsOfAnAllocationScheduleAndTheirDestinations() throws Exception {
        List<ConsumptionPoint> scheduled = points.getConsumptionPointsForCustomerAllocationScheduleNoRestrictions(allocation);
        // The order follows the Allocation count sequences 1, 2, 3, not the point ids.
        assertEquals(Arrays.asList(11L, 10L, 20L), pointIds(scheduled));
        assertTrue(scheduled.get(0).isBulkDepartmentYN());
        assertFalse(scheduled.get(1).isBulkDepartmentYN());
        assertEquals("Surgery", scheduled.get(1).getDepartmentName());
        ConsumptionPoint source = scheduled.get(1);
        assertEquals(Arrays.asList(20L), pointIds(points.getConsumptionPointsForCustomerAllocationScheduleWithRestrictions(allocation, customer, user)));
        // The destinations for source point 10 leave out point 10 itself.
        assertEquals(Arrays.asList(11L, 20L), pointIds(points.getConsumptionPointsDestinationForCustomerAllocationScheduleNoRestrictions(allocation, source)));
        assertEquals(Arrays.asList(20L), pointIds(points.getConsumptionPointsDestinationForCustomerAllocationScheduleWithRestrictions(allocation, customer, user, source)));
        assertEquals(Arrays.asList(11L, 20L), pointIds(points.getConsumptionPointsDestinationForCustomerAllocationNoScheduleNoRestrictions(customer, source)));
        assertEquals(Arrays.asList(20L), pointIds(points.getConsumptionPointsDestinationForCustomerAllocationNoScheduleWithRestrictions(customer, user, source)));
    }

    @Test
    public void schedulesOfADayAPointAndACustomer() throws Exception {
        ReplenishmentScheduleDBManager schedules = helper.getReplenishmentScheduleDbManager();
        // Day 2 has rows for both schedules, yet only Morning comes back here; its day-2 row
        // supplies deadline 1000 and count delivery day 4.
        List<ReplenishmentSchedule> monday = schedules.getReplenishmentSchedulesForDay(2, customer);
        assertEquals(1, monday.size());
        assertEquals(1000, monday.get(0).getOrderDeadline());
        assertEquals(4, monday.get(0).getCountDeliveryDay());
        assertEquals("Morning", schedules.getReplenishmentSchedulesForConsPointAndDay(20, 3, customer).get(0).getDescription());
        // Point 11 is distributed only to Allocation, so this query finds no schedule for it.
        assertTrue(schedules.getReplenishmentSchedulesForConsPointAndDay(11, 2, customer).isEmpty());
        // Allocation comes back from the allocation query for the same day.
        assertEquals(31, schedules.getAllocationSchedulesForDay(2, customer).get(0).getReplenishmentScheduleId());
        // Only one schedule, Allocation, has type 1.
        assertEquals(1, schedules.getSchedulesForCustomer(customer, 1).size());
        RepScheduleDistDBManager distribution = helper.getDao(RepScheduleDist.class);
        assertEquals("Allocation", distribution.getReplenishmentScheduleByConsumptionPointID(11).getDescription());
        // A point with no distribution row gives null.
        assertNull(distribution.getReplenishmentScheduleByConsumptionPointID(99));
    }

    @Test
    public void productsOfADepartmentWithTheirCounts() throws Exception {
        // The expected quantities 3 and 5 equal the entered 2 and 4 plus the scanned 1 that
        // count() stores.
        count(10, 100, 1, 2, 0, null);
        // Gown has no row at point 10, so it is expected last and flagged as added.
        count(10, 102, 1, 4, 0, null);

        List<CustomerProduct> list = products.getProductsForDepartment(points.queryForId(10L));

        assertEquals(Arrays.asList(100L, 101L, 102L), productIds(list));
        assertEquals(3, list.get(0).getQuantity());
        assertTrue(list.get(0).isCounted() && !list.get(0).isAdded());
        // Towel has no count, so it is listed but not counted.
        assertFalse(list.get(1).isCounted());
        assertTrue(list.get(2).isCounted() && list.get(2).isAdded());
        assertEquals(5, list.get(2).getQuantity());
    }

    @Test
    public void productsForAStockCountInBothOrders() throws Exception {
        // A type-2 count for Sheet stamped DAY + 2, and a type-9 count for Gown stamped DAY + 9;
        // Gown has no row at point 10.
        count(10, 100, 2, 5, 0, null);
        count(10, 102, 9, 1, 0, null);
        ConsumptionPoint point = points.queryForId(10L);

        // The cut-off DAY + 3600000 is one hour after midnight, later than both stamps; the
        // expected order 100, 101, 102 matches the count sequences 1 and 2, with the added Gown
        // last.
        List<CustomerProduct> bySequence = products.getProductsForStockCount(point, 2, DAY + 3600000, false);
        assertEquals(Arrays.asList(100L, 101L, 102L), productIds(bySequence));
        CustomerProduct sheet = bySequence.get(0);
        // Quantity 6 is the entered 5 plus the scanned 1, and norm stock 10 is Sheet's day-2 norm
        // column.
        assertEquals(6, sheet.getQuantity());
        assertEquals(10, sheet.getNormStockQty());
        assertEquals(6, sheet.getStandardDeliveryQty());
        assertTrue(sheet.isCounted() && !sheet.isAdded() && sheet.isExtralessYN());
        assertTrue(bySequence.get(2).isAdded());

        // With the flag true, Towel, which has no count and a count timestamp of -1, comes before
        // Sheet at DAY + 2.
        List<CustomerProduct> byTime = products.getProductsForStockCount(point, 2, DAY, true);
        assertEquals(Arrays.asList(101L, 100L, 102L), productIds(byTime));
        assertEquals(-1, byTime.get(0).getCountTimestamp());
        assertEquals(DAY + 2, byTime.get(1).getCountTimestamp());

        // On day 3 Towel is expected first even with the flag false; it is the only row at point
        // 10 with a day-3 norm stock, and its standard delivery 2 is its day-3 column.
        List<CustomerProduct> dayThree = products.getProductsForStockCount(point, 3, DAY, false);
        assertEquals(Arrays.asList(101L, 100L, 102L), productIds(dayThree));
        assertEquals(2, dayThree.get(0).getStandardDeliveryQty());
        List<CustomerProduct> noDay = products.getProductsForStockCount(point, 0, DAY, false);
        // The expected delivery 9 and norm 1 equal Towel's day-1 columns.
        assertEquals(9, noDay.get(0).getStandardDeliveryQty());
        assertEquals(1, noDay.get(0).getNormStockQty());
    }

    @Test
    public void productsToAllocateAddAndReturn() throws Exception {
        // A type 3 under Allocation, then a type 6 and a type 7 with no schedule; all three count
        // at point 10 and name point 11 as the source.
        count(10, 100, 3, 6, 11, allocation);
        count(10, 101, 6, 3, 11, null);
        count(10, 100, 7, 2, 11, null);
        ConsumptionPoint from = points.queryForId(11L);
        ConsumptionPoint to = points.queryForId(10L);

        // Only Sheet has the Allocation count, so Towel is listed with quantity 0.
        List<CustomerProduct> allocated = products.getProductsForAllocation(from, to, allocation, 2, DAY + 3600000);
        assertEquals(Arrays.asList(100L, 101L), productIds(allocated));
        // The expected 6 equals the entered 6 without the scanned 1; the norm stock 2 is the value
        // count() stores, not Sheet's day-2 norm of 10, while the standard delivery 4 is Sheet's
        // day-2 column.
        assertEquals(6, allocated.get(0).getQuantity());
        assertEquals(2, allocated.get(0).getNormStockQty());
        assertEquals(4, allocated.get(0).getStandardDeliveryQty());
        assertEquals(0, allocated.get(1).getQuantity());
        // Asked for Morning, the count filed under Allocation is not matched.
        assertEquals(0, products.getProductsForAllocation(from, to, replenishment, 2, DAY).get(0).getQuantity());
        // Without a schedule the same count gives quantity 6 again, but the standard delivery
        // becomes 0.
        assertEquals(6, products.getProductsForAllocationNoSchedule(from, to, 9, DAY).get(0).getQuantity());
        assertEquals(0, products.getProductsForAllocationNoSchedule(from, to, 9, DAY).get(0).getStandardDeliveryQty());

        // Add-extra and returned each pick up one count: Towel's type-6 entered 3 and Sheet's
        // type-7 entered 2, with the other product at 0.
        List<CustomerProduct> extra = products.getProductsForAddExtra(from, to, DAY);
        assertEquals(0, extra.get(0).getQuantity());
        assertEquals(3, extra.get(1).getQuantity());
        List<CustomerProduct> returned = products.getProductsForReturned(from, to, DAY);
        assertEquals(2, returned.get(0).getQuantity());
        assertEquals(0, returned.get(1).getQuantity());
    }

    @Test
    public void productsFromAndToTheLaundryAndOfAPoint() throws Exception {
        // Counts with entered 0: a type 4 for Towel at point 10 and a type 5 for Sheet at point
        // 20.
        count(10, 101, 4, 0, 0, null);
        count(20, 100, 5, 0, 0, null);

        assertEquals(Arrays.asList(101L), productIds(products.getProductsReceivedFromLaundry(1)));
        assertEquals(Arrays.asList(100L), productIds(products.getProductsSentToLaundry(1)));
        // Quantity 1 is the entered 0 plus the scanned 1.
        assertEquals(1, products.getProductsSentToLaundry(1).get(0).getQuantity());
        assertEquals(3, products.getProductsForCustomer(customer).size());

        CustomerProduct towel = products.getCustomerProductForConsumptionPoint(101, 10);
        assertEquals("Y", towel.getOnSiteInventory());
        assertEquals(2, towel.getOrderingMethod());
        // Gown has no row at point 10, and the on-site value comes back null rather than its own
        // N.
        assertNull(products.getCustomerProductForConsumptionPoint(102, 10).getOnSiteInventory());
    }

    @Test
    public void stockRotationSplitsItemsAtTheMaximumAge() throws Exception {
        // Scans of Sheet aged 29 and 30 days and one of Gown aged 40, all at point 10.
        for (long[] scan : new long[][]{{100, 29}, {100, 30}, {102, 40}}) {
            ScanTransaction transaction = new ScanTransaction();
            transaction.setCustomer(customer);
            transaction.setConsumptionPoint(points.queryForId(10L));
            transaction.setCustomerProductId(scan[0]);
            transaction.setDays((int) scan[1]);
            transaction.setTransactionType(1);
            helper.getScanTransactionDbManager().create(transaction);
        }

        // With 30 as the limit, the 29-day Sheet counts under and the 30-day one over, so an age
        // equal to the limit counts as over.
        List<StockRotationProduct> rotation = products.getStockRotationProducts(10, 30);

        assertEquals(2, rotation.size());
        assertEquals(100, rotation.get(0).getCustomerProductId());
        assertEquals(1f, rotation.get(0).getUnderQty(), 0f);
        assertEquals(1f, rotation.get(0).getOverQty(), 0f);
        assertTrue(rotation.get(0).isExistInConsProd());
        assertEquals(102, rotation.get(1).getCustomerProductId());
        assertEquals(0f, rotation.get(1).getUnderQty(), 0f);
        // Gown is listed even though it has no row at point 10, and is flagged as absent there.
        assertFalse(rotation.get(1).isExistInConsProd());
    }
}
