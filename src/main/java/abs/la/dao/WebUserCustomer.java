/*
 * Maps a web user id to a customer id in the ORMLite table webusercustomer. It declares no
 * daoClass, so DatabaseHelper hands it out as a plain Dao.
 */
package abs.la.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a web user to a customer that the user works for.
 */
@DatabaseTable(tableName = "webusercustomer")
public class WebUserCustomer {

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * The column is named webuser_id, the same name as in the raw webuserdepartment table.
     */
    @DatabaseField(columnName = "webuser_id")
    private long webUserId;

    @DatabaseField
    private long customerId;

    public long getWebUserId() {
        return webUserId;
    }

    public void setWebUserId(long webUserId) {
        this.webUserId = webUserId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }
}
