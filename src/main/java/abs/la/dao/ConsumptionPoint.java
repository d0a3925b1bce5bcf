/*
 * Maps one row of the consumptionpoint table through ORMLite, whose DAO class is
 * ConsumptionPointDBManager, and each field is one column. The department's id, number and name
 * are plain columns on the point itself, not a foreign object. Only the customer is a foreign
 * reference.
 */
package abs.la.dao;

import abs.la.db.ConsumptionPointDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place of a customer's department where linen is used and counted.
 */
@DatabaseTable(tableName = "consumptionpoint", daoClass = ConsumptionPointDBManager.class)
public class ConsumptionPoint {

    /**
     * The caller supplies the primary key (id = true); the database does not generate it, so it
     * must be set before the row is created.
     */
    @DatabaseField(id = true)
    private long consumptionPointId;

    @DatabaseField
    private long departmentId;

    @DatabaseField
    private long departmentNumber;

    @DatabaseField
    private String departmentName;

    @DatabaseField
    private long consPointNumber;

    @DatabaseField
    private String consPointName;

    @DatabaseField
    private int occupancy;

    /**
     * The column is spelled scanIDcode, unlike the field, so raw queries or column-based lookups
     * must use that spelling.
     */
    @DatabaseField(columnName = "scanIDcode")
    private String scanIDCode;

    /**
     * Despite the YN suffix, this is a Java boolean, so ORMLite writes it with its boolean
     * persister and not as a Y or N string.
     */
    @DatabaseField(columnName = "isBulkDepartmentYN")
    private boolean bulkDepartmentYN;

    /**
     * Only the customer's id is stored in the column. Without foreignAutoRefresh, a loaded point
     * holds a Customer with just that id filled.
     */
    @DatabaseField(foreign = true)
    private Customer customer;

    public long getConsumptionPointId() {
        return consumptionPointId;
    }

    public void setConsumptionPointId(long consumptionPointId) {
        this.consumptionPointId = consumptionPointId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public long getConsPointNumber() {
        return consPointNumber;
    }

    public void setConsPointNumber(long consPointNumber) {
        this.consPointNumber = consPointNumber;
    }

    public String getConsPointName() {
        return consPointName;
    }

    public void setConsPointName(String consPointName) {
        this.consPointName = consPointName;
    }

    public int getOccupancy() {
        return occupancy;
    }

    public void setOccupancy(int occupancy) {
        this.occupancy = occupancy;
    }

    public String getScanIDCode() {
        return scanIDCode;
    }

    public void setScanIDCode(String scanIDCode) {
        this.scanIDCode = scanIDCode;
    }

    public boolean isBulkDepartmentYN() {
        return bulkDepartmentYN;
    }

    public void setBulkDepartmentYN(boolean bulkDepartmentYN) {
        this.bulkDepartmentYN = bulkDepartmentYN;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
