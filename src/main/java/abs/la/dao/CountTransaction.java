/*
 * Maps one counttransaction row through ORMLite (DAO class CountTransactionDBManager): a quantity
 * recorded for a customer's product at a consumption point, with its type, timestamp and the
 * schedule it belongs to. The product is a plain id column. Customer, consumption point and
 * replenishment schedule are foreign references that store only their ids, so a loaded transaction
 * holds objects with just the id filled.
 */
package abs.la.dao;

import abs.la.db.CountTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A quantity counted, scanned, allocated or ordered for a customer's product at a consumption
 * point; exportStatus 1 once it has been uploaded.
 */
@DatabaseTable(tableName = "counttransaction", daoClass = CountTransactionDBManager.class)
public class CountTransaction {

    /**
     * The database generates this on insert, so a new transaction leaves it at 0, and several rows
     * can exist for the same product and point.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(foreign = true)
    private Customer customer;

    @DatabaseField(foreign = true)
    private ConsumptionPoint consumptionPoint;

    /**
     * A plain long in column customerproduct_id, not a foreign CustomerProduct, so reading a
     * transaction gives only the id and never a product object.
     */
    @DatabaseField(columnName = "customerproduct_id")
    private long customerProductId;

    /**
     * The source point is a plain number, separate from the foreign consumptionPoint above.
     */
    @DatabaseField
    private long fromConsPointId;

    @DatabaseField
    private int enteredQuantity;

    @DatabaseField
    private int scannedQuantity;

    /**
     * Kept as a String, unlike the int quantities around it.
     */
    @DatabaseField
    private String overruleStandardDelQty;

    @DatabaseField
    private int normStockQty;

    @DatabaseField
    private int standardDelivQty;

    /**
     * Stored as a long and not a Date, so ORMLite writes the number as given with no date
     * conversion.
     */
    @DatabaseField
    private long requestedDelDate;

    /**
     * Only an int; this class gives its values no meaning and checks no range.
     */
    @DatabaseField
    private int transactionType;

    @DatabaseField
    private long transactionTimestamp;

    /**
     * Only the schedule's id is stored. No foreignAutoRefresh is set, so description and type stay
     * unset after a load.
     */
    @DatabaseField(foreign = true)
    private ReplenishmentSchedule replenishmentSchedule;

    /**
     * A new object starts at 0. LAResponse.EXPORTED, the value written after a successful count
     * upload, is 1.
     */
    @DatabaseField
    private int exportStatus;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public ConsumptionPoint getConsumptionPoint() {
        return consumptionPoint;
    }

    public void setConsumptionPoint(ConsumptionPoint consumptionPoint) {
        this.consumptionPoint = consumptionPoint;
    }

    public long getCustomerProductId() {
        return customerProductId;
    }

    public void setCustomerProductId(long customerProductId) {
        this.customerProductId = customerProductId;
    }

    public long getFromConsPointId() {
        return fromConsPointId;
    }

    public void setFromConsPointId(long fromConsPointId) {
        this.fromConsPointId = fromConsPointId;
    }

    public int getEnteredQuantity() {
        return enteredQuantity;
    }

    public void setEnteredQuantity(int enteredQuantity) {
        this.enteredQuantity = enteredQuantity;
    }

    public int getScannedQuantity() {
        return scannedQuantity;
    }

    public void setScannedQuantity(int scannedQuantity) {
        this.scannedQuantity = scannedQuantity;
    }

    public String getOverruleStandardDelQty() {
        return overruleStandardDelQty;
    }

    public void setOverruleStandardDelQty(String overruleStandardDelQty) {
        this.overruleStandardDelQty = overruleStandardDelQty;
    }

    public int getNormStockQty() {
        return normStockQty;
    }

    public void setNormStockQty(int normStockQty) {
        this.normStockQty = normStockQty;
    }

    public int getStandardDelivQty() {
        return standardDelivQty;
    }

    public void setStandardDelivQty(int standardDelivQty) {
        this.standardDelivQty = standardDelivQty;
    }

    public long getRequestedDelDate() {
        return requestedDelDate;
    }

    public void setRequestedDelDate(long requestedDelDate) {
        this.requestedDelDate = requestedDelDate;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public ReplenishmentSchedule getReplenishmentSchedule() {
        return replenishmentSchedule;
    }

    public void setReplenishmentSchedule(ReplenishmentSchedule replenishmentSchedule) {
        this.replenishmentSchedule = replenishmentSchedule;
    }

    public int getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(int exportStatus) {
        this.exportStatus = exportStatus;
    }
}
