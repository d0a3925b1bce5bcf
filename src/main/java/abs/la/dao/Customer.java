/*
 * Maps the customer table through ORMLite (DAO class CustomerDBManager), holding only the
 * customer's id, which the caller supplies and the database does not generate.
 */
package abs.la.dao;

import abs.la.db.CustomerDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "customer", daoClass = CustomerDBManager.class)
public class Customer {

    @DatabaseField(id = true)
    private long customerId;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }
}
