/*
 * Loads the Customer rows linked to a web user in two steps. It first reads that web user's link
 * rows from the WebUserCustomer manager held by DatabaseHelper and collects their customer ids. It
 * then fetches the customers whose customerId is in that id list.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.WebUser;
import abs.la.dao.WebUserCustomer;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to deal with the persistence of {@link Customer} objects.
 */
public class CustomerDBManager extends LaBaseDaoImpl<Customer, Long> {

    /**
     * Constructor
     * @param clazz
     * @throws java.sql.SQLException
     */
    public CustomerDBManager(Class<Customer> clazz) throws SQLException {
        super(clazz);
    }

    /**
     * ORMLite required Constructor
     * */
    public CustomerDBManager(ConnectionSource connectionSource, Class<Customer> clazz) throws SQLException {
        super(connectionSource, clazz);
    }

    public List<Customer> getCustomersForWebUser(WebUser webUser) {

        List<Customer> customers = null;

        try {

            QueryBuilder<WebUserCustomer, Long> queryBuilder = DatabaseHelper.getInstance().getWebUserCustomerDbManager().queryBuilder();
            queryBuilder.where().eq("webuser_id", webUser.getWebUserId());

            List<WebUserCustomer> webUserCustomers = queryBuilder.query();

            Iterator<WebUserCustomer> iterator = webUserCustomers.iterator();

            List<Long> ids = new ArrayList<Long>();

            // Ids are collected in link-row order; a repeated id still selects its customer only
            // once, since the second query filters with IN.
            while (iterator.hasNext()) {
                ids.add(iterator.next().getCustomerId());
            }

            QueryBuilder<Customer, Long> customerQueryBuilder = queryBuilder();
            customerQueryBuilder.where().in("customerId", ids);

            customers = customerQueryBuilder.query();

        } catch (Exception e) {
            // Any exception is logged and leaves customers as null, so callers get null, not an
            // empty list, on failure.
            LaLog.e(CustomerDBManager.class.getSimpleName(), e.getMessage(), e);
        }

        return customers;
    }
}
