/*
 * Reads and writes CountTransaction rows through ORMLite query, update and delete builders. Rows
 * are keyed by customer, consumption point, customer product id, transaction type and export
 * status. Most single-row lookups narrow rows in SQL, then scan them in Java with a Utils date
 * check and return the first row that passes, or null. Scan counts go up or down one unit at a
 * time, and a row is removed when its count would reach zero. Export status is set in bulk per
 * customer, or per list inside one database transaction.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LAResponse;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.util.Utils;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Class used to manage CountTransactions in the database
 */
public class CountTransactionDBManager extends LaBaseDaoImpl<CountTransaction, Long> {

    /**
     * Used for debugging purposes
     */
    private static final String TAG = CountTransactionDBManager.class.getName();

    /**
     * Constructor
     *
     * @param clazz Corresponding dao class
     * @throws java.sql.SQLException
     */
    public CountTransactionDBManager(Class<CountTransaction> clazz) throws SQLException {
        // Only the entity class is passed to the base class; no connection source is supplied
        // here.
        super(clazz);
    }

    /**
     * ORMLite required Constructor
     *
     * @throws java.sql.SQLException
     */
    public CountTransactionDBManager(ConnectionSource connection, Class<CountTransaction> clazz) throws SQLException {
        super(connection, clazz);
    }

    /**
     * This method allows obtaining the corresponding CountTransaction for:
     * - the given {@link abs.la.dao.Customer}
     * - the {@link abs.la.dao.ConsumptionPoint}
     * - the {@link abs.la.dao.CustomerProduct}
     * - the requested transaction type
     * <p/>
     * Only transactions of the current day are considered.
     *
     * @param customerProduct corresponding customerProduct
     * @param consumptionPoint corresponding consumptionPoint
     * @param customer corresponding customer
     * @return CountTransaction corresponding countTransaction
     * @throws java.sql.SQLException
     */
    public CountTransaction getCountTransaction(Customer customer, ConsumptionPoint consumptionPoint,
                                                CustomerProduct customerProduct, int transactionType) throws SQLException {

        // Customer and consumption point are matched as foreign objects, but the product is
        // matched by its id, so customerProduct must be non-null. The date is not in the SQL:
        // every row for this key is loaded, whatever its age.
        List<CountTransaction> countTransactions = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("consumptionpoint_id", consumptionPoint)
                .and()
                .eq("transactionType", transactionType)
                .and()
                .eq("customerproduct_id", customerProduct.getCustomerProductId())
                .query();

        // Returns the first row whose transaction timestamp Utils.isDateToday accepts. No orderBy
        // is set, so when several rows fall on today, the one returned depends on the order the
        // query produced.
        for (CountTransaction countTransaction : countTransactions) {
            if (Utils.isDateToday(countTransaction.getTransactionTimestamp()))
                return countTransaction;
        }

        // Null means no row for this key falls on today, including when the query returned only
        // rows from earlier days.
        return null;
    }

    /**
     * This method allows obtaining the corresponding CountTransaction for:
     * - the given {@link abs.la.dao.Customer}
     * - the {@link abs.la.dao.CustomerProduct}
     * - the requested transaction type
     * <p/>
     * Only transactions of the current day are considered.
     *
     * @param customerProduct corresponding customerProduct
     * @param customer corresponding customer
     * @return CountTransaction corresponding countTransaction
     * @throws java.sql.SQLException
     */
    public CountTransaction getCountTransaction(Customer customer, CustomerProduct customerProduct,
                                                int transactionType) throws SQLException {

        // Same lookup as the overload above but without the consumption point, so rows of any
        // consumption point of the customer can match.
        List<CountTransaction> countTransactions = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("transactionType", transactionType)
                .and()
                .eq("customerproduct_id", customerProduct.getCustomerProductId())
                .query();

        for (CountTransaction countTransaction : countTransactions) {
            if (Utils.isDateToday(countTransaction.getTransactionTimestamp()))
                return countTransaction;
        }

        return null;
    }

    public CountTransaction getCountTransactionForStockCount(Customer customer, ConsumptionPoint consumptionPoint, long date,
                                                             CustomerProduct customerProduct, int transactionType) throws SQLException {

        // Rows whose export status equals LAResponse.EXPORTED are excluded in SQL, so only rows
        // not yet exported can be returned.
        List<CountTransaction> countTransactions = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("consumptionpoint_id", consumptionPoint)
                .and()
                .eq("transactionType", transactionType)
                .and()
                .eq("customerproduct_id", customerProduct.getCustomerProductId())
                .and()
                .ne("exportStatus", LAResponse.EXPORTED)
                .query();

        // Matches on the requested delivery date rather than the transaction timestamp, comparing
        // it with the caller's date through Utils.isDateTheSelectedDate.
        for (CountTransaction countTransaction : countTransactions) {
            if (Utils.isDateTheSelectedDate(countTransaction.getRequestedDelDate(), date))
                return countTransaction;
        }
        return null;
    }

    public CountTransaction getCountTransactionWithStatus(Customer customer, ConsumptionPoint consumptionPoint,
                                                          CustomerProduct customerProduct, int transactionType, int status) throws SQLException {

        // Like the first lookup, except that the export status must equal the given status
        // exactly.
        List<CountTransaction> countTransactions = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("consumptionpoint_id", consumptionPoint)
                .and()
                .eq("transactionType", transactionType)
                .and()
                .eq("customerproduct_id", customerProduct.getCustomerProductId())
                .and()
                .eq("exportStatus", status)
                .query();

        for (CountTransaction countTransaction : countTransactions) {
            if (Utils.isDateToday(countTransaction.getTransactionTimestamp()))
                return countTransaction;
        }
        return null;
    }

    /**
     * Returns a single row: the first one for this customer, consumption point and type whose
     * requested delivery date matches requestedDelDate. The product is not part of the key, so a
     * row of any product can match.
     */
    public CountTransaction getCountTransactionsForStockCount(Customer customer, ConsumptionPoint consumptionPoint, long requestedDelDate, int transactionType) throws SQLException {
        List<CountTransaction> countTransactions = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("consumptionpoint_id", consumptionPoint)
                .and()
                .eq("transactionType", transactionType)
                .query();

        for (CountTransaction countTransaction : countTransactions) {
            if (Utils.isDateTheSelectedDate(countTransaction.getRequestedDelDate(), requestedDelDate))
                return countTransaction;
        }
        return null;
    }

    public boolean existsCountTransactionsForCurrentDate(Customer customer, ConsumptionPoint consumptionPoint, long date) throws SQLException {

        // Type and product are ignored. The result is true as soon as any row of this customer and
        // consumption point has a requested delivery date matching date, and false when there are
        // no rows.
        List<CountTransaction> countTransactions = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("consumptionpoint_id", consumptionPoint)
                .query();

        for (CountTransaction countTransaction : countTransactions) {
            if (Utils.isDateTheSelectedDate(countTransaction.getRequestedDelDate(), date))
                return true;
        }
        return false;
    }

    /**
     * This method allows obtaining the no of CountTransactions with the given export status
     * for the given {@link abs.la.dao.Customer}
     *
     * @return the number of matching CountTransactions
     */
    public int getCountTransactionNo(Customer customer, int exportStatus) {

        // Counts by loading every matching row and taking the list size. Any exception is logged
        // and yields 0, the same value as when nothing matches.
        try {
            return queryBuilder().where()
                    .eq("customer_id", customer)
                    .and()
                    .eq("exportStatus", exportStatus)
                    .query().size();
        } catch (Exception e) {
            LaLog.e(TAG, e.getMessage(), e);
        }
        return 0;
    }

    public List<CountTransaction> getCountTransactionsForCustomer(Customer customer, int status) {

        QueryBuilder<CountTransaction, Long> qb;

        List<CountTransaction> countTransactions = null;

        try {
            qb = queryBuilder();
            qb.where()
                    .eq("customer_id", customer)
                    .and()
                    .eq("exportStatus", status);
            // Rows come oldest transaction timestamp first, capped at 1000. The list stays null if
            // building or running the query throws, so callers get null rather than an empty list
            // on failure.
            countTransactions = qb.orderBy("transactionTimestamp", true)
                    .limit(1000L)
                    .query();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }


        return countTransactions;
    }

    /**
     * This method allows obtaining all the {@link abs.la.dao.CountTransaction}
     * objects for a given {@link abs.la.dao.Customer} specifying an export status and a transaction type
     *
     * @return the matching transactions
     */
    public List<CountTransaction> getCountTransactionsForCustomer(Customer customer,
                                        int exportStatus, int transactionType) throws SQLException {

        // Unlike the two-argument overload, this one has no ordering or limit and lets
        // SQLException reach the caller.
        return queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("transactionType", transactionType)
                .and()
                .eq("exportStatus", exportStatus)
                .query();
    }

    /**
     * This method allows deleting the count transactions with the given export status for the given
     * {@link abs.la.dao.Customer} that are older than today
     *
     * @param exportStatus
     * @throws java.sql.SQLException
     */
    public void deleteCountTransactions(Customer customer, int exportStatus) throws SQLException {

        List<CountTransaction> transactionList = queryBuilder().where()
                .eq("customer_id", customer)
                .and()
                .eq("exportStatus", exportStatus)
                .query();

        if (transactionList != null) {
            for (CountTransaction transaction : transactionList) {
                // Only rows stamped before today's midnight are removed, one delete per row; rows
                // from today stay even when their status matches. Example: a row stamped yesterday
                // at noon is below the midnight value and is deleted.
                if (Utils.getTodayAtMidnightTimestamp() > transaction.getTransactionTimestamp()) {
                    delete(transaction);
                }
            }
        }
    }

    public void updateStatusCountTransactions(Customer customer, int exportStatus) throws SQLException {

        UpdateBuilder<CountTransaction, Long> updateBuilder = updateBuilder();
        // Every row of the customer receives the new status, whatever its current status; no other
        // column changes.
        updateBuilder.updateColumnValue("exportStatus", exportStatus);
        updateBuilder.where().eq("customer_id", customer);
        updateBuilder.update();
    }

    /**
     * This method allows deleting all received or sent transactions of a Customer
     *
     * @param customerID
     * @throws java.sql.SQLException
     */
    public void deleteCountTransactionsReceivedAndSent(long customerID) throws SQLException {
        DeleteBuilder<CountTransaction, Long> deleteBuilder = deleteBuilder();
        // Builds customer_id = customerID AND (transactionType = 4 OR transactionType = 5).
        // ORMLite's and(...) and or(...) combine the clauses created on this same Where object in
        // the order they are passed. Here the customer is matched by its raw id, not as an object.
        Where<CountTransaction, Long> where = deleteBuilder.where();
        where.and(where.eq("customer_id", customerID),
                where.or(where.eq("transactionType", 4), where.eq("transactionType", 5)));
        deleteBuilder.delete();
    }

    /**
     * Deletes all transactions for a ConsumptionPoint and Product.
     *
     * @param consumptionPoint
     * @param customerProduct
     * @throws SQLException
     */
    public void deleteCountTransactions(ConsumptionPoint consumptionPoint, CustomerProduct customerProduct) throws SQLException {
        DeleteBuilder<CountTransaction, Long> deleteBuilder = deleteBuilder();
        // Matches the consumption point as an object and the product by its id, across every
        // customer and transaction type.
        deleteBuilder.where().eq("consumptionpoint_id", consumptionPoint)
                .and().eq("customerproduct_id", customerProduct.getCustomerProductId());
        deleteBuilder.delete();
    }

    /**
     * Deletes all transactions of a transaction type for a Product.
     *
     * @param customerProduct
     * @param transactionType
     * @throws SQLException
     */
    public void deleteCountTransactions(CustomerProduct customerProduct, int transactionType) throws SQLException {
        DeleteBuilder<CountTransaction, Long> deleteBuilder = deleteBuilder();
        // Removes rows of this type for the product across every customer and consumption point.
        deleteBuilder.where().eq("transactionType", transactionType).and()
                .eq("customerproduct_id", customerProduct.getCustomerProductId());
        deleteBuilder.delete();
    }

    public void increaseScannedCountTransaction(CountTransaction countTransaction, long timestamp) {

        // A null transaction is ignored, so callers may pass a lookup result that found nothing.
        if (countTransaction == null)
            return;

        // Each call adds one to the scanned quantity and moves the transaction timestamp to the
        // given time before the row is written back.
        countTransaction.setScannedQuantity(countTransaction.getScannedQuantity() + 1);
        countTransaction.setTransactionTimestamp(timestamp);
        update(countTransaction);
    }

    public void decreaseScannedCountTransaction(CountTransaction countTransaction, long timestamp) {

        if (countTransaction == null)
            return;

        // A row is kept only while the lowered count stays above zero. Example: scanned 2 becomes
        // 1 and is updated with the new timestamp; scanned 1 would become 0, so the row is deleted
        // instead and its timestamp is not touched.
        if (countTransaction.getScannedQuantity() - 1 > 0) {
            countTransaction.setScannedQuantity(countTransaction.getScannedQuantity() - 1);
            countTransaction.setTransactionTimestamp(timestamp);
            update(countTransaction);
        } else {
            delete(countTransaction);
        }
    }

    public int getAllNotExportedTransactionsNo() {
        try {
            // Counts rows with export status 0 across all customers, loading them to take the
            // size; a SQLException is logged and yields 0.
            return queryBuilder().where().eq("exportStatus", 0).query().size();
        } catch (SQLException e) {
            LaLog.e("CountTransactionDBManager", e.getMessage(), e);
        }
        return 0;
    }

    public boolean existsCountsAfterDeadline() {

        List<CountTransaction> countTransactions = null;

        try {
            // Reads rows of the last customer with export status 0 and transaction type 2 through
            // the shared DatabaseHelper instance.
            countTransactions = DatabaseHelper.getInstance().getCountTransactionDbManager().getCountTransactionsForCustomer(LinenAssistantApp.getLastCustomer(),
                    0, 2);
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }

        // The current time is taken once, so every row is judged against the same instant.
        Timestamp now = Utils.getTs();

        for (CountTransaction countTransaction : countTransactions) {

            // Rows for which no positive order deadline is found are skipped.
            long timestampOrderDeadline = DatabaseHelper.getInstance().getReplenishmentScheduleDbManager().getOrderDeadlineForCountTransaction(countTransaction);

            if (timestampOrderDeadline <= 0)
                continue;

            // A row qualifies in either of two cases. In the first, its requested delivery date is
            // today and now is not earlier than the deadline time. In the second, compareSQLDates
            // of today against the delivery date returns 1.
            if ((Utils.compareSQLDates(Utils.fromTimestampToDate(now), new Date(countTransaction.getRequestedDelDate())) == 0 &&
                    !Utils.isTimeLowerThanTime(now, Utils.fromLongToTimestamp(timestampOrderDeadline))) ||
                    Utils.compareSQLDates(Utils.fromTimestampToDate(now), new Date(countTransaction.getRequestedDelDate())) == 1) {

                // Only a qualifying row with an entered quantity above zero makes the result true,
                // and the first such row ends the scan.
                if (countTransaction.getEnteredQuantity() > 0)
                    return true;
            }
        }

        return false;
    }

    public void updateCountTransactionsStatus(final List<CountTransaction> countTransactions) {

        try {
            // All updates run in one ORMLite transaction, so an exception inside call() rolls back
            // every update already made in it.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            for (CountTransaction countTransaction : countTransactions) {
                                // Each object in the list is marked LAResponse.EXPORTED and
                                // written back one at a time.
                                countTransaction.setExportStatus(LAResponse.EXPORTED);
                                DatabaseHelper.getInstance().getCountTransactionDbManager().update(countTransaction);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }
    }
}
