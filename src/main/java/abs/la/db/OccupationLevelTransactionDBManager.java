/*
 * Queries, counts, updates and purges the OccupationLevelTransaction rows of one customer,
 * filtered by export status and, for the single lookup, by department id. Reads return a list or
 * the first match. The bulk status update and the purge of rows older than today act on all of the
 * customer's rows.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.util.Utils;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Manages Occupation Level Transactions within the database
 */
public class OccupationLevelTransactionDBManager extends LaBaseDaoImpl<OccupationLevelTransaction, Long> {

    /**
     * Constructor
     *
     * @param clazz Corresponding dao class
     * @throws java.sql.SQLException
     */

    public OccupationLevelTransactionDBManager(Class<OccupationLevelTransaction> clazz) throws SQLException {
        super(clazz);
    }

    /**
     * ORMLite required constructor
     *
     * @param connectionSource
     * @param clazz
     * @throws java.sql.SQLException
     */

    public OccupationLevelTransactionDBManager(ConnectionSource connectionSource,
                                               Class<OccupationLevelTransaction> clazz) throws SQLException {
        super(connectionSource, clazz);
    }

    public List<OccupationLevelTransaction> getOccupancyLevelTransactionsForCustomer(Customer customer, int exportStatus) throws SQLException {

        // Returns every row of the customer with this export status; no ordering is set.
        return queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("exportStatus", exportStatus)
                .query();
    }

    public OccupationLevelTransaction getOccupancyLevelTransactionForDepartment(Customer customer, long departmentId, int exportStatus) throws SQLException {

        // queryForFirst returns one row or null. If several rows share the department and status,
        // which one comes back is not fixed, since no ordering is set.
        return queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("departmentId", departmentId)
                .and()
                .eq("exportStatus", exportStatus)
                .queryForFirst();
    }

    public void updateOccupationLevelTransactions(Customer customer, int exportStatus) throws SQLException {

        UpdateBuilder<OccupationLevelTransaction, Long> updateBuilder = updateBuilder();
        // Overwrites the export status on every row of the customer, whatever its current status.
        updateBuilder.updateColumnValue("exportStatus", exportStatus);
        updateBuilder.where().eq("customer_id", customer);
        updateBuilder.update();
    }

    /**
     * This method allows obtaining the no of OccupationLevelTransactions with the given export status
     * for the given {@link abs.la.dao.Customer}
     *
     * @return the number of matching OccupationLevelTransactions
     */
    public int getOccupationLevelTransactionNo(Customer customer, int exportStatus) {

        try {
            // Counts by loading the rows and taking the size; any exception is logged and yields
            // 0, which looks the same as no match.
            return queryBuilder().where()
                    .eq("customer_id", customer)
                    .and()
                    .eq("exportStatus", exportStatus)
                    .query().size();
        } catch (Exception e) {
            LaLog.e(OccupationLevelTransactionDBManager.class.getName(), e.getMessage(), e);
        }
        return 0;
    }

    public void deleteOccupationLevelTransactions(Customer customer, int exportStatus) throws SQLException {

        List<OccupationLevelTransaction> transactionList = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("exportStatus", exportStatus)
                .query();

        if (transactionList != null) {
            for (OccupationLevelTransaction transaction : transactionList) {
                // Deletes only rows stamped before today's midnight, one row at a time; rows from
                // today with the same status remain.
                if (Utils.getTodayAtMidnightTimestamp()
                        > transaction.getTransactionTimestamp()) {
                    delete(transaction);
                }
            }
        }
    }
}
