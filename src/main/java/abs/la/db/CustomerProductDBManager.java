/*
 * Reads customer products from the local database through raw SQL and turns the string rows into
 * CustomerProduct or StockRotationProduct objects. Most queries combine a consumption point's
 * configured products (conspointproduct) with its count or scan transactions and join
 * customerproduct for descriptions. Each loop copies columns into setters by position, so its
 * indices must match its SELECT list. Weekday-dependent quantity columns are chosen by splicing a
 * column name into the SQL text before binding. Delivery dates are bound as midnight timestamps
 * from Utils, except in the add-extra and returned queries, which bind the given timestamp
 * unchanged.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.StockRotationProduct;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for CustomerProduct rows keyed by a Long id. Each method runs its own query and returns new
 * objects, and the class keeps no state beyond the inherited DAO and the log tag.
 */
public class CustomerProductDBManager extends LaBaseDaoImpl<CustomerProduct, Long> {

    /**
     * Log tag passed to LaLog.e by the methods that catch and log exceptions.
     */
    private static final String TAG = CustomerProductDBManager.class.getName();

    /**
     * Builds the DAO from the entity class alone; any connection setup is left to LaBaseDaoImpl.
     */
    public CustomerProductDBManager(Class<CustomerProduct> clazz) throws SQLException {
        super(clazz);
    }

    /**
     * Builds the DAO bound to the given ORMLite connection source.
     */
    public CustomerProductDBManager(ConnectionSource connectionSource, Class<CustomerProduct> clazz) throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Get the products for a department from the DB.
     *
     * @param department the department to get the products from
     * @return a list with products.
     * @throws SQLException
     */
    public List<CustomerProduct> getProductsForDepartment(ConsumptionPoint department) throws SQLException {

        // The inner union yields two kinds of row. The first is one row per product from type 1
        // transactions at this point, with qty summed, sequence -1 and the transaction flag set.
        // The second is one row per configured product, with qty 0, its count sequence and the
        // configured flag set. Grouping by product sums qty and takes the max of the flags and
        // sequence, so a product in both keeps its configured sequence, since any non-negative
        // sequence beats -1. Products whose on-site inventory is not 'Y' are dropped unless they
        // were counted. Configured products sort first, then by sequence.
        String sql =
                "select cup.productdescription,\n" +
                        "\tcup.sizedescription,\n" +
                        "\tcup.finmethoddescription,\n" +
                        "\ty.qty,\n" +
                        "\ty.countsequencenr,\n" +
                        "\ty.existsinconsprod,\n" +
                        "\tcup.IsUniquelyCodedYN,\n" +
                        "\tcup.customerProductId, \n" +
                        "\tcup.productId, \n" +
                        "\ty.existstransaction, \n" +
                        "\ty.existsinconsprod \n" +
                        "  from\n" +
                        "\t(select x.customerproduct_id,\n" +
                        "\t\tsum(x.qty)  qty,\n" +
                        "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                        "\t\tmax(existsinconsprod)  existsinconsprod,\n" +
                        "\t\tmax(existstransaction)  existstransaction\n" +
                        "\t   from\n" +
                        "\t\t(\n" +
                        "\t\tselect ct.customerproduct_id,\n" +
                        "\t\t\tsum(ct.enteredquantity+scannedquantity)  qty,\n" +
                        "\t\t\t-1 countsequencenr,\n" +
                        "\t\t\t0 existsinconsprod,\n" +
                        "\t\t\t1 existstransaction\n" +
                        "\t\t  from \tcounttransaction ct\n" +
                        "\t \t where ct.consumptionpoint_id= ?\n" +
                        "\t\t   and transactiontype=1\n" +
                        "\t\t group by ct.customerproduct_id\n" +
                        "\n" +
                        "\t\tunion all\n" +
                        "\n" +
                        "\t\tselect cpp.customerproduct_id,\n" +
                        "\t\t\t0,\n" +
                        "\t\t\tcountSequenceNumber,\n" +
                        "\t\t\t1 existsinconsprod,\n" +
                        "\t\t\t0 existstransaction\n" +
                        "\t\t  from conspointproduct cpp\n" +
                        "\t\t where cpp.consumptionpoint_id = ?\n" +
                        "\t\t) x\n" +
                        "\tgroup by x.customerproduct_id\n" +
                        "\t) y,\n" +
                        "        customerproduct cup\n" +
                        "where cup.customerProductId = y.customerproduct_id\n" +
                        "  and (cup.onSiteInventory='Y' or existstransaction>0)   \n" +
                        "order by y.existsinconsprod desc,y.countsequencenr\n";
        // The same id is bound twice, first to the counttransaction filter and then to the
        // conspointproduct filter, matching placeholder order.
        long departmentId = department.getConsumptionPointId();
        GenericRawResults<String[]> rawResults = queryRaw(sql,
                new String[]{departmentId + "", departmentId + ""});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        // Columns are read by position in the SELECT list: row[6] is IsUniquelyCodedYN, row[9] is
        // existstransaction and row[10] is the repeated existsinconsprod.
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            boolean added = false;

            result.setProductDescription(row[0]);
            result.setSizeDescription(row[1]);
            result.setFinMethodDescription(row[2]);
            // The quantity is summed over both branches, so a configured product with no
            // transactions reads 0.
            result.setQuantity(Long.parseLong(row[3]));
            // A product that has transactions but no conspointproduct row reads -1 here.
            result.setSizeSequenceNr(Long.parseLong(row[4]));
            result.setUniquelyCodedYN(row[6]);

            result.setCustomerProductId(Long.parseLong(row[7]));
            result.setProductId(Long.parseLong(row[8]));
            // Counted means at least one transaction row existed for the product, because only the
            // transaction branch yields existstransaction 1.
            result.setCounted(Long.parseLong(row[9]) == 1);

            // Added marks a product that was counted but is not in the point's configured list.
            // For example, existstransaction 1 with existsinconsprod 0 gives true, while a product
            // that is both configured and counted gives false.
            if ((Long.parseLong(row[10]) == 0) && (result.isCounted())){
                added = true;
            }
            result.setAdded(added);

            products.add(result);
        }
        return products;
    }

    /**
     * Lists products for a stock count at a consumption point on one weekday. It merges configured
     * products whose normstockqty is not null with transactions of types 2, 9 and 10 whose
     * requested delivery date is the midnight of replenishmentTimestamp. With orderByTimestamp the
     * query also returns the maximum transaction timestamp per product and sorts by it, which
     * shifts the last column index by one.
     */
    public List<CustomerProduct> getProductsForStockCount(ConsumptionPoint department, int day, long replenishmentTimestamp, boolean orderByTimestamp) throws SQLException {

        // Both variants share the same union, with ### and $$$ as placeholders for weekday column
        // names that are replaced below. In the timestamp variant, transaction rows carry sequence
        // 999999999999 instead of -1. After max(), a counted configured product takes that value
        // whenever it exceeds its stored sequence, so it sorts after uncounted ones and then by
        // transTimestamp. Configured rows contribute -1 as their timestamp. extralessYN comes out
        // 'Y' when a grouped transaction row did not overrule the standard quantity, because
        // max('N','Y') is 'Y'.
        String sql = !orderByTimestamp ?
                "select cup.productdescription,\n" +
                        "  \tcup.productcode,\n" +
                        "\tcup.sizedescription,\n" +
                        "   cup.sizecode,\n" +
                        "   cup.finmethoddescription,\n" +
                        "   cup.finMethodCode,\n" +
                        "\ty.qty,\n" +
                        "\ty.countsequencenr,\n" +
                        "\ty.orderingmethod,\n" +
                        "\ty.normstockqty,\n" +
                        "\ty.standardDelivQty,\n" +
                        "\ty.extralessYN,\n" +
                        "\ty.existsinconsprod,\n" +
                        "\tcup.IsUniquelyCodedYN,\n" +
                        "   cup.onSiteInventory,\n" +
                        "\tcup.customerProductId, \n" +
                        "\tcup.productId, \n" +
                        "\ty.existstransaction, \n" +
                        "\ty.existsinconsprod, \n" +
                        "\tcup.occupancyRelated \n" +
                        "  from\n" +
                        "\t(select x.customerproduct_id,\n" +
                        "\t\tsum(x.qty)  qty,\n" +
                        "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                        "\t\tmax(x.orderingmethod)  orderingmethod,\n" +
                        "\t\tmax(x.normstockqty)  normstockqty,\n" +
                        "\t\tmax(x.standardDelivQty)  standardDelivQty,\n" +
                        "\t\tmax(x.extralessYN)  extralessYN,\n" +
                        "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                        "\t\tmax(existsinconsprod)  existsinconsprod,\n" +
                        "\t\tmax(existstransaction)  existstransaction\n" +
                        "\t   from\n" +
                        "\t\t(\n" +
                        "\t\tselect ct.customerproduct_id,\n" +
                        "\t\t\tsum(ct.enteredquantity+scannedquantity)  qty,\n" +
                        "\t\t\t-1 countsequencenr,\n" +
                        "\t\t\t 1 orderingmethod,\n" +
                        "\t\t\t 0 normstockqty,\n" +
                        "\t\t\t 0 standardDelivQty,\n" +
                        "\t\t\t case when ct.overruleStandardDelQty='Y'\n" +
                        "\t\t\t then 'N'\n" +
                        "\t\t\t else 'Y'\n" +
                        "\t\t\t end extralessYN,\n" +
                        "\t\t\t0 existsinconsprod,\n" +
                        "\t\t\t1 existstransaction\n" +
                        "\t\t  from \tcounttransaction ct\n" +
                        "\t \t where ct.consumptionpoint_id= ?\n" +
                        "\t\t   and (transactiontype = ?\n" +
                        "\t\t\tor transactiontype = ?\n" +
                        "\t\t\tor transactiontype = ?)\n" +
                        "\t\t   and ct.requestedDelDate = ?\n" +
                        "\t\t group by ct.customerproduct_id\n" +
                        "\n" +
                        "\t\tunion all\n" +
                        "\n" +
                        "\t\tselect cpp.customerproduct_id,\n" +
                        "\t\t\t0,\n" +
                        "\t\t\tcountSequenceNumber,\n" +
                        "\t\t\torderingmethod,\n" +
                        "\t\t\t### normstockqty,\n" +
                        "\t\t\t$$$ delStdQty,\n" +
                        "\t\t\t'N' extralessYN,\n" +
                        "\t\t\t1 existsinconsprod,\n" +
                        "\t\t\t0 existstransaction\n" +
                        "\t\t  from conspointproduct cpp\n" +
                        "\t\t where cpp.consumptionpoint_id = ?\n" +
                        "  \t\t\tand normstockqty is not null\n " +
                        "\t\t) x\n" +
                        "\tgroup by x.customerproduct_id\n" +
                        "\t) y,\n" +
                        "        customerproduct cup\n" +
                        "where cup.customerProductId = y.customerproduct_id\n " +
                        "order by y.existsinconsprod desc,y.countsequencenr\n"
                :
                "select cup.productdescription,\n" +
                        "  \tcup.productcode,\n" +
                        "\tcup.sizedescription,\n" +
                        "   cup.sizecode,\n" +
                        "   cup.finmethoddescription,\n" +
                        "   cup.finMethodCode,\n" +
                        "\ty.qty,\n" +
                        "\ty.countsequencenr,\n" +
                        "\ty.orderingmethod,\n" +
                        "\ty.normstockqty,\n" +
                        "\ty.standardDelivQty,\n" +
                        "\ty.extralessYN,\n" +
                        "\ty.existsinconsprod,\n" +
                        "\tcup.IsUniquelyCodedYN,\n" +
                        "   cup.onSiteInventory,\n" +
                        "\tcup.customerProductId, \n" +
                        "\tcup.productId, \n" +
                        "\ty.existstransaction, \n" +
                        "\ty.existsinconsprod, \n" +
                        "\ty.transTimestamp, \n" +
                        "\tcup.occupancyRelated \n" +
                        "  from\n" +
                        "\t(select x.customerproduct_id,\n" +
                        "\t\tsum(x.qty)  qty,\n" +
                        "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                        "\t\tmax(x.orderingmethod)  orderingmethod,\n" +
                        "\t\tmax(x.normstockqty)  normstockqty,\n" +
                        "\t\tmax(x.standardDelivQty)  standardDelivQty,\n" +
                        "\t\tmax(x.extralessYN)  extralessYN,\n" +
                        "\t\tmax(x.countsequencenr)  countsequencenr,\n" +
                        "\t\tmax(existsinconsprod)  existsinconsprod,\n" +
                        "\t\tmax(existstransaction)  existstransaction,\n" +
                        "\t\tmax(x.transactionTimestamp) transTimestamp\n" +
                        "\t   from\n" +
                        "\t\t(\n" +
                        "\t\tselect ct.customerproduct_id,\n" +
                        "\t\t\tsum(ct.enteredquantity+scannedquantity)  qty,\n" +
                        "\t\t\t999999999999 countsequencenr,\n" +
                        "\t\t\t 1 orderingmethod,\n" +
                        "\t\t\t 0 normstockqty,\n" +
                        "\t\t\t 0 standardDelivQty,\n" +
                        "\t\t\t case when ct.overruleStandardDelQty='Y'\n" +
                        "\t\t\t then 'N'\n" +
                        "\t\t\t else 'Y'\n" +
                        "\t\t\t end extralessYN,\n" +
                        "\t\t\t0 existsinconsprod,\n" +
                        "\t\t\t1 existstransaction,\n" +
                        "\t\t\tct.transactionTimestamp\n" +
                        "\t\t  from \tcounttransaction ct\n" +
                        "\t \t where ct.consumptionpoint_id= ?\n" +
                        "\t\t   and (transactiontype = ?\n" +
                        "\t\t\tor transactiontype = ?\n" +
                        "\t\t\tor transactiontype = ?)\n" +
                        "\t\t   and ct.requestedDelDate = ?\n" +
                        "\t\t group by ct.customerproduct_id\n" +
                        "\n" +
                        "\t\tunion all\n" +
                        "\n" +
                        "\t\tselect cpp.customerproduct_id,\n" +
                        "\t\t\t0,\n" +
                        "\t\t\tcountSequenceNumber,\n" +
                        "\t\t\torderingmethod,\n" +
                        "\t\t\t### normstockqty,\n" +
                        "\t\t\t$$$ delStdQty,\n" +
                        "\t\t\t'N' extralessYN,\n" +
                        "\t\t\t1 existsinconsprod,\n" +
                        "\t\t\t0 existstransaction,\n" +
                        "\t\t\t-1 transactionTimestamp\n" +
                        "\t\t  from conspointproduct cpp\n" +
                        "\t\t where cpp.consumptionpoint_id = ?\n" +
                        "  \t\t\tand normstockqty is not null\n " +
                        "\t\t) x\n" +
                        "\tgroup by x.customerproduct_id\n" +
                        "\t) y,\n" +
                        "        customerproduct cup\n" +
                        "where cup.customerProductId = y.customerproduct_id\n " +
                        "order by y.existsinconsprod desc,y.countsequencenr asc, y.transTimestamp asc\n";
        // Pick the per-weekday columns; fall back to day 1 outside 1..7
        String normStockQty;
        String stdDelQty;
        if (day > 0 && day < 8) {
            normStockQty = "normstockqty" + day;
            // Fetches the point's replenishment schedules for this day and for the last customer
            // from LinenAssistantApp; only the first schedule is consulted.
            List<ReplenishmentSchedule> replenishmentSchedules = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().getReplenishmentSchedulesForConsPointAndDay(department.getConsumptionPointId(), day, LinenAssistantApp.getLastCustomer());
            // A positive count delivery day redirects the standard delivery column to that day.
            // For example, day 3 with count delivery day 5 uses normstockqty3 and delStdQty5,
            // while an empty list or a count day of 0 keeps delStdQty3.
            if (!replenishmentSchedules.isEmpty() && replenishmentSchedules.get(0).getCountDeliveryDay() > 0) {
                stdDelQty = "delStdQty" + replenishmentSchedules.get(0).getCountDeliveryDay();
            } else {
                stdDelQty = "delStdQty" + day;
            }
        } else {
            // Out-of-range days such as 0 or 8 read the day-1 columns for both values.
            normStockQty = "normstockqty1";
            stdDelQty = "delStdQty1";
        }
        // Column names cannot be bound as SQL parameters, so they are spliced into the text; both
        // names are built from fixed prefixes and numbers.
        sql = sql.replace("###", normStockQty).replace("$$$", stdDelQty);
        String departmentId = department.getConsumptionPointId() + "";
        // Binding order follows the placeholders: the point id, the three transaction types 2, 9
        // and 10, the requested delivery date as a midnight timestamp, and then the point id again
        // for conspointproduct.
        GenericRawResults<String[]> rawResults = queryRaw(sql,
                new String[]{departmentId, String.valueOf(2), String.valueOf(9), String.valueOf(10), String.valueOf(Utils.getDateAtMidnightTimestamp(replenishmentTimestamp)), departmentId});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setProductDescription(row[0]);
            result.setProductCode(row[1]);
            result.setSizeDescription(row[2]);
            result.setSizeCode(row[3]);
            result.setFinMethodDescription(row[4]);
            result.setFinMethodCode(row[5]);
            result.setQuantity(Long.parseLong(row[6]));
            result.setSizeSequenceNr(Long.parseLong(row[7]));
            // A counted product gets an ordering method of at least 1, because the transaction
            // branch supplies 1 and max keeps the larger value.
            result.setOrderingMethod(Integer.parseInt(row[8]));
            String normStock = row[9];
            // A null cell becomes 0 instead of reaching Integer.parseInt, which would throw.
            result.setNormStockQty(normStock != null ? Integer.parseInt(normStock) : 0);
            String standardDelivery = row[10];
            result.setStandardDeliveryQty(standardDelivery != null ? Integer.parseInt(standardDelivery) : 0);
            // The match ignores case, so 'y' also counts as Y.
            result.setExtralessYN("Y".equalsIgnoreCase(row[11]));
            result.setUniquelyCodedYN(row[13]);
            result.setOnSiteInventory(row[14]);

            result.setCustomerProductId(Long.parseLong(row[15]));
            result.setProductId(Long.parseLong(row[16]));
            result.setCounted(Long.parseLong(row[17]) == 1);

            // Same added rule as the department list: the product was counted but is not
            // configured.
            result.setAdded(Long.parseLong(row[18]) == 0 && result.isCounted());

            // transTimestamp exists only in the timestamp variant, so occupancyRelated sits at
            // index 20 there and at 19 otherwise. Occupancy is true only for the value 1.
            if (orderByTimestamp) {
                result.setCountTimestamp(Long.parseLong(row[19]));
                result.setOccupancyRelated(Integer.parseInt(row[20]) ==  1);
            } else {
                result.setOccupancyRelated(Integer.parseInt(row[19]) ==  1);
            }

            products.add(result);
        }
        return products;
    }



    /**
     * Lists every configured product of toConsumptionPoint in count-sequence order with its par
     * level for the weekday. Through the left join it adds the matching type 3 transaction sent
     * from fromConsumptionPoint for this schedule on the midnight of replenishmentTimestamp.
     * Products without such a transaction still appear, with null transaction columns.
     */
    public List<CustomerProduct> getProductsForAllocation(ConsumptionPoint fromConsumptionPoint, ConsumptionPoint toConsumptionPoint, ReplenishmentSchedule schedule, int day, long replenishmentTimestamp) throws SQLException {

        // parlevel is a delStdQty column picked by weekday, while stockedqty and countedqty come
        // from the transaction's enteredquantity and normstockqty. All transaction conditions sit
        // in the ON clause, so a missing transaction leaves the product row in place instead of
        // filtering it out.
        String sql = "select cup.productdescription,\n" +
                "       cup.sizedescription,\n" +
                "       cpp.customerproduct_id,\n" +
                "       cup.productId,\n" +
                "\t\t### parlevel,\n" +
                "       ct.enteredquantity stockedqty,\n" +
                "       ct.normstockqty countedqty\n" +
                "  from conspointproduct cpp\n" +
                "\tleft join counttransaction ct on \n" +
                "\t(ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
                "        and ct.fromconspointid = ?\n" +
                "        and ct.replenishmentschedule_id = ?\n" +
                "        and ct.requesteddeldate = ?\n" +
                "        and ct.transactiontype = 3\n" +
                "        and ct.customerproduct_id = cpp.customerproduct_id),\n" +
                "       customerproduct cup\n" +
                "where cup.customerProductId = cpp.customerproduct_id\n" +
                "   and cpp.consumptionpoint_id = ?\n" +
                "order by cpp.countSequenceNumber";
        String parLevel;
        // No replenishment schedule day is consulted here: day 1 to 7 picks delStdQty plus the
        // day, and anything else picks delStdQty1.
        if (day > 0 && day < 8) {
            parLevel = "delStdQty" + day;
        } else {
            parLevel = "delStdQty1";
        }
        // Only ### appears in this query, so only the par-level column is spliced in.
        sql = sql.replace("###", parLevel);
        long fromDeptId = fromConsumptionPoint.getConsumptionPointId();
        long toDeptId = toConsumptionPoint.getConsumptionPointId();
        // Parameters in placeholder order: source point, schedule id, midnight of the delivery
        // date, target point.
        GenericRawResults<String[]> rawResults = queryRaw(sql,
                new String[]{String.valueOf(fromDeptId), String.valueOf(schedule.getReplenishmentScheduleId()), String.valueOf(Utils.getDateAtMidnightTimestamp(replenishmentTimestamp)), String.valueOf(toDeptId)});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setProductDescription(row[0]);
            result.setSizeDescription(row[1]);
            result.setCustomerProductId(Long.parseLong(row[2]));
            result.setProductId(Long.parseLong(row[3]));
            String standardDelivery = row[4];
            // Null cells from the left join become 0, so a product with no transaction reads
            // quantity 0 and norm stock 0.
            result.setStandardDeliveryQty(standardDelivery != null ? Integer.parseInt(standardDelivery) : 0);
            String stockedQuantity = row[5];
            result.setQuantity(stockedQuantity != null ? Long.parseLong(stockedQuantity) : 0);
            String countedQuantity = row[6];
            // The transaction's normstockqty (countedqty) is stored as normStockQty, while its
            // enteredquantity goes into quantity.
            result.setNormStockQty(countedQuantity != null ? Integer.parseInt(countedQuantity) : 0);

            products.add(result);
        }
        return products;
    }

    /**
     * Same as getProductsForAllocation but without the schedule filter, so transactions from any
     * schedule on that date match. If more than one matches, the left join yields one row per
     * match for that product.
     */
    public List<CustomerProduct> getProductsForAllocationNoSchedule(ConsumptionPoint fromConsumptionPoint, ConsumptionPoint toConsumptionPoint, int day, long replenishmentTimestamp) throws SQLException {

        String sql = "select cup.productdescription,\n" +
                "       cup.sizedescription,\n" +
                "       cpp.customerproduct_id,\n" +
                "       cup.productId,\n" +
                "\t\t### parlevel,\n" +
                "       ct.enteredquantity stockedqty,\n" +
                "       ct.normstockqty countedqty\n" +
                "  from conspointproduct cpp\n" +
                "\tleft join counttransaction ct on \n" +
                "\t(ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
                "        and ct.fromconspointid = ?\n" +
                "        and ct.requesteddeldate = ?\n" +
                "        and ct.transactiontype = 3\n" +
                "        and ct.customerproduct_id = cpp.customerproduct_id),\n" +
                "       customerproduct cup\n" +
                "where cup.customerProductId = cpp.customerproduct_id\n" +
                "   and cpp.consumptionpoint_id = ?\n" +
                "order by cpp.countSequenceNumber";
        String parLevel;
        if (day > 0 && day < 8) {
            parLevel = "delStdQty" + day;
        } else {
            parLevel = "delStdQty1";
        }
        sql = sql.replace("###", parLevel);
        long fromDeptId = fromConsumptionPoint.getConsumptionPointId();
        long toDeptId = toConsumptionPoint.getConsumptionPointId();
        // Three parameters here: source point, midnight date and target point.
        GenericRawResults<String[]> rawResults = queryRaw(sql,
                new String[]{String.valueOf(fromDeptId), String.valueOf(Utils.getDateAtMidnightTimestamp(replenishmentTimestamp)), String.valueOf(toDeptId)});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setProductDescription(row[0]);
            result.setSizeDescription(row[1]);
            result.setCustomerProductId(Long.parseLong(row[2]));
            result.setProductId(Long.parseLong(row[3]));
            String standardDelivery = row[4];
            result.setStandardDeliveryQty(standardDelivery != null ? Integer.parseInt(standardDelivery) : 0);
            String stockedQuantity = row[5];
            result.setQuantity(stockedQuantity != null ? Long.parseLong(stockedQuantity) : 0);
            String countedQuantity = row[6];
            result.setNormStockQty(countedQuantity != null ? Integer.parseInt(countedQuantity) : 0);

            products.add(result);
        }
        return products;
    }

    /**
     * Lists the configured products of toConsumptionPoint with the summed entered quantity of type
     * 6 transactions from fromConsumptionPoint on the given date. The date is bound exactly as
     * passed, without midnight normalisation, so it must equal the stored requesteddeldate.
     */
    public List<CustomerProduct> getProductsForAddExtra(ConsumptionPoint fromConsumptionPoint, ConsumptionPoint toConsumptionPoint, long stockCountTimestamp) throws SQLException {
        // The correlated subquery returns one value per product, so the row count stays one per
        // configured product; a sum over no rows is NULL.
        String sql = "select cup.productdescription,\n" +
                "       cup.sizedescription,\n" +
                "       cpp.customerproduct_id,\n" +
                "       cup.productid,\n" +
                "       (select sum(ct.enteredquantity)\n" +
                "          from counttransaction ct\n" +
                "         where ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
                "           and ct.fromconspointid = ?\n" +
                "           and ct.requesteddeldate = ?\n" +
                "           and ct.transactiontype = 6\n" +
                "           and ct.customerproduct_id = cpp.customerproduct_id) returnedqty       \n" +
                "  from conspointproduct cpp,\n" +
                "       customerproduct cup\n" +
                " where cup.customerproductid = cpp.customerproduct_id\n" +
                "   and cpp.consumptionpoint_id = ?\n" +
                "order by cpp.countsequencenumber";
        long fromDeptId = fromConsumptionPoint.getConsumptionPointId();
        long toDeptId = toConsumptionPoint.getConsumptionPointId();
        GenericRawResults<String[]> rawResults = queryRaw(sql,
                new String[]{String.valueOf(fromDeptId), String.valueOf(stockCountTimestamp), String.valueOf(toDeptId)});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setProductDescription(row[0]);
            result.setSizeDescription(row[1]);
            result.setCustomerProductId(Long.parseLong(row[2]));
            result.setProductId(Long.parseLong(row[3]));
            String qty = row[4];
            // A NULL sum, meaning no matching transaction, becomes 0.
            result.setQuantity(qty != null ? Long.parseLong(qty) : 0);

            products.add(result);
        }
        return products;
    }

    /**
     * Mirrors getProductsForAddExtra for type 7 transactions, with the same columns, binding and
     * null handling.
     */
    public List<CustomerProduct> getProductsForReturned(ConsumptionPoint fromConsumptionPoint, ConsumptionPoint toConsumptionPoint, long stockCountTimestamp) throws SQLException {
        String sql = "select cup.productdescription,\n" +
                "       cup.sizedescription,\n" +
                "       cpp.customerproduct_id,\n" +
                "       cup.productid,\n" +
                "       (select sum(ct.enteredquantity)\n" +
                "          from counttransaction ct\n" +
                "         where ct.consumptionpoint_id = cpp.consumptionpoint_id\n" +
                "           and ct.fromconspointid = ?\n" +
                "           and ct.requesteddeldate = ?\n" +
                "           and ct.transactiontype = 7\n" +
                "           and ct.customerproduct_id = cpp.customerproduct_id) returnedqty       \n" +
                "  from conspointproduct cpp,\n" +
                "       customerproduct cup\n" +
                " where cup.customerproductid = cpp.customerproduct_id\n" +
                "   and cpp.consumptionpoint_id = ?\n" +
                "order by cpp.countsequencenumber";
        long fromDeptId = fromConsumptionPoint.getConsumptionPointId();
        long toDeptId = toConsumptionPoint.getConsumptionPointId();
        GenericRawResults<String[]> rawResults = queryRaw(sql,
                new String[]{String.valueOf(fromDeptId), String.valueOf(stockCountTimestamp), String.valueOf(toDeptId)});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setProductDescription(row[0]);
            result.setSizeDescription(row[1]);
            result.setCustomerProductId(Long.parseLong(row[2]));
            result.setProductId(Long.parseLong(row[3]));
            String qty = row[4];
            result.setQuantity(qty != null ? Long.parseLong(qty) : 0);

            products.add(result);
        }
        return products;
    }

    /**
     * Fetches the customer's products through the ORMLite query builder; comparing the foreign
     * column customer_id with a Customer object makes ORMLite use that object's id. Any failure is
     * logged and an empty list is returned, so callers cannot tell an error from a customer
     * without products.
     */
    public List<CustomerProduct> getProductsForCustomer(Customer customer) {
        try {
            return queryBuilder().where().eq("customer_id", customer).query();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
        return new ArrayList<>();
    }

    /**
     * Lists one customer's type 4 transactions with product descriptions, one entry per
     * transaction rather than per product, so a product can repeat. Quantity is the transaction's
     * scannedQuantity, and Long.parseLong throws if that cell is null.
     */
    public List<CustomerProduct> getProductsReceivedFromLaundry(long customerId) throws SQLException {

        String sql =
                "select cup.customerProductId,cup.productdescription,\n" +
                        "cup.sizedescription,\n" +
                        "cup.finmethoddescription,\n" +
                        "ct.scannedQuantity\n" +
                        " from counttransaction ct, customerproduct cup\n" +
                        "where cup.customerProductId = ct.customerproduct_id\n" +
                        "  and ct.customer_ID = ?\n" +
                        "  and ct.transactiontype = 4\n" +
                        "order by cup.productdescription , cup.sizeSequenceNr;";

        GenericRawResults<String[]> rawResults =
                queryRaw(sql, new String[]{String.valueOf(customerId)});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setCustomerProductId(Long.parseLong(row[0]));
            result.setProductDescription(row[1]);
            result.setSizeDescription(row[2]);
            result.setFinMethodDescription(row[3]);
            result.setQuantity(Long.parseLong(row[4]));

            products.add(result);
        }
        return products;
    }

    /**
     * Same as getProductsReceivedFromLaundry but for type 5 transactions.
     */
    public List<CustomerProduct> getProductsSentToLaundry(long customerId) throws SQLException {

        String sql =
                "select cup.customerProductId,cup.productdescription,\n" +
                        "cup.sizedescription,\n" +
                        "cup.finmethoddescription,\n" +
                        "ct.scannedQuantity\n" +
                        " from counttransaction ct, customerproduct cup\n" +
                        "where cup.customerProductId = ct.customerproduct_id\n" +
                        "  and ct.customer_ID = ?\n" +
                        "  and ct.transactiontype = 5\n" +
                        "order by cup.productdescription , cup.sizeSequenceNr;";

        GenericRawResults<String[]> rawResults =
                queryRaw(sql, new String[]{String.valueOf(customerId)});

        List<CustomerProduct> products = new ArrayList<>();
        CustomerProduct result;
        for (String[] row : rawResults.getResults()) {
            result = new CustomerProduct();

            result.setCustomerProductId(Long.parseLong(row[0]));
            result.setProductDescription(row[1]);
            result.setSizeDescription(row[2]);
            result.setFinMethodDescription(row[3]);
            result.setQuantity(Long.parseLong(row[4]));

            products.add(result);
        }
        return products;
    }

    /**
     * Counts scanned items at a point by age. Each type 1 scantransaction row adds 1 to underqty
     * when its days value is below maxAgeStock, and to overqty otherwise. Configured products add
     * only their sequence and the configured flag. The HAVING clause drops products without any
     * counted scan, so the list holds scanned products only, configured ones first in sequence
     * order.
     */
    public List<StockRotationProduct> getStockRotationProducts(long consumptionPointId, int maxAgeStock) {
        List<StockRotationProduct> stockRotationProducts = new ArrayList<>();
        // With maxAgeStock 30, scans of 10, 29 and 45 days give underqty 2 and overqty 1. A NULL
        // days value fails both tests and adds to neither count.
        String sql = "select cup.productdescription,\n" +
                " \t\tcup.sizedescription,\n" +
                " \t\tcup.finmethoddescription,\n" +
                " \t\ty.underqty,\n" +
                " \t\ty.overqty,\n" +
                "\t\t\ty.countsequencenr,\n" +
                " \t\ty.existsinconsprod,\n" +
                " \t\tcup.customerProductId,\n" +
                " \t\tcup.productId\n" +
                " from(\n" +
                "     select x.customerproductid,\n" +
                "           sum(x.underqty) underqty,\n" +
                "           sum(x.overqty) overqty,\n" +
                "           max(x.countsequencenumber) countsequencenr,\n" +
                "           max(existsinconsprod) existsinconsprod          \n" +
                "      from(\n" +
                "           select s.customerproductid,\n" +
                "                  case when s.days < ? then 1 else 0 end underqty,\n" +
                "                  case when s.days >= ? then 1 else 0 end overqty,\n" +
                "                  -1 countsequencenumber,\n" +
                "                   0 existsinconsprod\n" +
                "            from scantransaction s\n" +
                "            where s.consumptionpoint_id= ?\n" +
                "            and s.transactiontype=1\n" +
                "\n" +
                "            union all\n" +
                "\n" +
                "            select cpp.customerproduct_id,\n" +
                "                    0,\n" +
                "                    0,\n" +
                "                    countsequencenumber,\n" +
                "                    1 existsinconsprod\n" +
                "            from conspointproduct cpp\n" +
                "            where cpp.consumptionpoint_id= ? ) x\n" +
                "      group by x.customerproductid\n" +
                " \t having sum(x.underqty) + sum(x.overqty) > 0) y,\n" +
                " customerproduct cup\n" +
                " where cup.customerproductid = y.customerproductid\n" +
                " order by y.existsinconsprod desc, y.countsequencenr asc\n ";

        String consPointId = String.valueOf(consumptionPointId);
        String maxAge = String.valueOf(maxAgeStock);

        try {
            // Bound order is maxAge twice for the two CASE tests, then the point id for
            // scantransaction and again for conspointproduct.
            GenericRawResults<String[]> rawResults =
                    queryRaw(sql, new String[]{maxAge, maxAge, consPointId, consPointId});
            StockRotationProduct result;
            for (String[] row : rawResults.getResults()) {
                result = new StockRotationProduct();

                result.setProductDescription(row[0]);
                result.setSizeDescription(row[1]);
                result.setFinMethodDescription(row[2]);
                // The sums arrive as text and are stored as floats.
                result.setUnderQty(Float.parseFloat(row[3]));
                result.setOverQty(Float.parseFloat(row[4]));
                result.setCountSequenceNr(Long.parseLong(row[5]));
                // Only the exact text "1" marks the product as configured at this point.
                result.setExistInConsProd("1".equals(row[6]));

                result.setCustomerProductId(Long.parseLong(row[7]));
                result.setProductId(Long.parseLong(row[8]));

                stockRotationProducts.add(result);
            }
        } catch (Exception e) {
            // Errors are logged, and the rows read before the failure are still returned.
            LaLog.e(TAG, "", e);
        }
        return stockRotationProducts;
    }

    /**
     * Fills on-site inventory, unique coding and the point's ordering method for one product. The
     * WHERE test on CPP.CONSUMPTIONPOINT_ID removes rows where the outer join found no
     * conspointproduct, so a product not configured at this point returns an object carrying only
     * its id.
     */
    public CustomerProduct getCustomerProductForConsumptionPoint(long customerProductId, long consumptionPointId) {
        // Created before the query, so the id is returned even when the query fails or finds
        // nothing.
        CustomerProduct result = new CustomerProduct(customerProductId);
        try {
            String sql = "select CP.ONSITEINVENTORY,\n" +
                    "       CP.ISUNIQUELYCODEDYN,\n" +
                    "       CPP.ORDERINGMETHOD\n" +
                    "  from CUSTOMERPRODUCT CP\n" +
                    "  left outer join CONSPOINTPRODUCT CPP\n" +
                    "    on CPP.CUSTOMERPRODUCT_ID = CP.CUSTOMERPRODUCTID\n" +
                    " where CP.CUSTOMERPRODUCTID = ?\n" +
                    "   and CPP.CONSUMPTIONPOINT_ID = ?;\n";

            GenericRawResults<String[]> rawResults =
                    queryRaw(sql, new String[]{String.valueOf(customerProductId), String.valueOf(consumptionPointId)});
            List<String[]> results = rawResults.getResults();
            // Only the first row is used.
            if (results != null && !results.isEmpty()) {
                result.setOnSiteInventory(results.get(0)[0]);
                result.setUniquelyCodedYN(results.get(0)[1]);
                // If the ordering method cannot be parsed, the exception is logged and the two
                // values already set are kept.
                result.setOrderingMethod(Integer.parseInt(results.get(0)[2]));
            }
        } catch (Exception ex) {
            LaLog.e(TAG, "", ex);
        }
        return result;
    }
}
