/*
 * Maps one scan of an item's id code to the ORMLite table scantransaction, whose DAO is
 * ScanTransactionDBManager. Besides the id code, a scan holds a customer, a consumption point, a
 * customer product id, days, a transaction type, a scan time and an export status. Equality and
 * hash use only the customer id, the consumption point id, the transaction type and the scan time.
 */
package abs.la.dao;

import abs.la.db.ScanTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * One scanned item (its id code) of a customer's product. Two scans are equal when they go out
 * alike in the scans upload beside their id codes: same customer, consumption point, transaction
 * type and scan time. The upload merges those into one.
 */
@DatabaseTable(tableName = "scantransaction", daoClass = ScanTransactionDBManager.class)
public class ScanTransaction {

    /**
     * The database assigns this id on create. It is left out of equals, so a saved scan and an
     * unsaved copy with the same key fields compare equal.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String idCode;

    /**
     * As an ORMLite foreign field, only the customer's id is stored in this row, not the
     * customer's other columns.
     */
    @DatabaseField(foreign = true)
    private Customer customer;

    @DatabaseField(foreign = true)
    private ConsumptionPoint consumptionPoint;

    @DatabaseField
    private long customerProductId;

    @DatabaseField
    private int days;

    @DatabaseField
    private int transactionType;

    @DatabaseField
    private long scanTimestamp;

    @DatabaseField
    private int exportStatus;

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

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

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public long getScanTimestamp() {
        return scanTimestamp;
    }

    public void setScanTimestamp(long scanTimestamp) {
        this.scanTimestamp = scanTimestamp;
    }

    public int getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(int exportStatus) {
        this.exportStatus = exportStatus;
    }

    /**
     * The generated id, id code, days, customer product id and export status are all ignored here.
     * Two scans of different items at the same moment are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScanTransaction)) {
            return false;
        }
        ScanTransaction other = (ScanTransaction) o;
        // Objects.equals treats two missing links as a match. Two scans that both have no customer
        // are equal on that field.
        return Objects.equals(customerId(), other.customerId())
                && Objects.equals(consumptionPointId(), other.consumptionPointId())
                && transactionType == other.transactionType
                && scanTimestamp == other.scanTimestamp;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal scans land in the same hash
        // bucket.
        return Objects.hash(customerId(), consumptionPointId(), transactionType, scanTimestamp);
    }

    /**
     * Gives null when no customer is set, so equals and hashCode never dereference a missing link.
     */
    private Long customerId() {
        return customer == null ? null : customer.getCustomerId();
    }

    private Long consumptionPointId() {
        return consumptionPoint == null ? null : consumptionPoint.getConsumptionPointId();
    }

}
