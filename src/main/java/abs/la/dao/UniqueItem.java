package abs.la.dao;

import abs.la.db.UniqueItemDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The id codes of a customer's uniquely coded items of one product.
 */
@DatabaseTable(tableName = "uniqueitem", daoClass = UniqueItemDBManager.class)
public class UniqueItem {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String idCode;

    @DatabaseField(foreign = true)
    private Customer customer;

    @DatabaseField
    private long customerProductId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public long getCustomerProductId() {
        return customerProductId;
    }

    public void setCustomerProductId(long customerProductId) {
        this.customerProductId = customerProductId;
    }

    /**
     * Takes the id code as the bytes that UniqueItemDBManager reads back, in the platform's default
     * charset.
     */
    public void setIdCodeAndDays(byte[] idCodeAndDays) {
        this.idCode = new String(idCodeAndDays);
    }

}
