/*
 * Maps one occupationleveltransaction row through ORMLite (DAO class
 * OccupationLevelTransactionDBManager): an occupation level with the department's id, the customer
 * and a timestamp. Ids are generated, so each entry becomes a new row. exportStatus stays 0 until
 * LAResponse marks the customer's rows exported after an occupation level upload answers OK.
 */
package abs.la.dao;

import abs.la.db.OccupationLevelTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The occupation level entered for a customer's department.
 */
@DatabaseTable(tableName = "occupationleveltransaction", daoClass = OccupationLevelTransactionDBManager.class)
public class OccupationLevelTransaction {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(foreign = true)
    private Customer customer;

    /**
     * The department is a plain id, not a foreign object, like departmentId on ConsumptionPoint.
     */
    @DatabaseField
    private long departmentId;

    /**
     * An int level; no range is enforced here.
     */
    @DatabaseField
    private int occupationLevel;

    @DatabaseField
    private long transactionTimestamp;

    @DatabaseField
    private int exportStatus;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public int getOccupationLevel() {
        return occupationLevel;
    }

    public void setOccupationLevel(int occupationLevel) {
        this.occupationLevel = occupationLevel;
    }

    public long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public int getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(int exportStatus) {
        this.exportStatus = exportStatus;
    }
}
