/*
 * Maps one productseqchangetransaction row through ORMLite (DAO class
 * ProductSeqChangeTransactionDBManager): a customer, a consumption point stored in column
 * consumptionPointId, a timestamp and an export status. LAResponse sets the customer's rows to
 * exported once a product sequence upload answers OK.
 */
package abs.la.dao;

import abs.la.db.ProductSeqChangeTransactionDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A change of the product sequence of a consumption point. The product is not stored: the upload
 * sends one per product of the point.
 */
@DatabaseTable(tableName = "productseqchangetransaction", daoClass = ProductSeqChangeTransactionDBManager.class)
public class ProductSeqChangeTransaction {

    /**
     * Generated on insert, so each sequence change becomes a new row.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(foreign = true)
    private Customer customer;

    @DatabaseField(foreign = true, columnName = "consumptionPointId")
    private ConsumptionPoint consumptionPoint;

    @DatabaseField
    private long transactionTimestamp;

    @DatabaseField
    private int exportStatus;

    /**
     * No column backs this field, so it is null after any load from the table until code sets it.
     */
    private CustomerProduct customerProduct;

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

    public CustomerProduct getCustomerProduct() {
        return customerProduct;
    }

    public void setCustomerProduct(CustomerProduct customerProduct) {
        this.customerProduct = customerProduct;
    }
}
