/*
 * Stores scan transactions identified by idCode. Callers can look them up, count and list them by
 * customer and export status, set the status after export, and delete them by customer, product,
 * consumption point or transaction type. updateScanTransaction resets the export status to 0, so
 * an edited row shows up again in status-0 queries such as getAllNotExportedTransactionsNo. Most
 * readers log SQLException and return null, 0 or false. Bulk updates and deletes throw it to the
 * caller.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LAResponse;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ScanTransaction;
import abs.la.util.Utils;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ScanTransactionDBManager extends LaBaseDaoImpl<ScanTransaction, Long> {

	public static final String TAG = ScanTransactionDBManager.class.getName();

	public ScanTransactionDBManager(Class<ScanTransaction> dataClass) throws SQLException {
		super(dataClass);
	}

	public ScanTransactionDBManager(ConnectionSource connectionSource, Class<ScanTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Returns the first row with this idCode, or null when none exists or the query fails. If
	 * several rows share the code, any one of them may be returned.
	 */
	public ScanTransaction getScanTransaction(String idCode) {
		ScanTransaction scanTransaction = null;
		try {
			QueryBuilder<ScanTransaction, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("idCode", idCode);
			scanTransaction = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}
		return scanTransaction;
	}

	/**
	 * Works like the single-argument lookup but also requires the transaction type to match.
	 */
	public ScanTransaction getScanTransaction(String idCode, int transactionType) {
		ScanTransaction scanTransaction = null;
		try {
			QueryBuilder<ScanTransaction, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("idCode", idCode).and().eq("transactionType", transactionType);
			scanTransaction = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}
		return scanTransaction;
	}


	/**
	 * A null transaction is ignored. Otherwise the fields are replaced on the caller's object and
	 * the whole row is rewritten by its id.
	 */
	public void updateScanTransaction(ScanTransaction transaction, Customer customer,
			ConsumptionPoint consumptionPoint, long scanTime) {
		if (transaction == null) {
			return;
		}
		transaction.setConsumptionPoint(consumptionPoint);
		transaction.setCustomer(customer);
		transaction.setScanTimestamp(scanTime);
		//when updating, set export status to not exported
		transaction.setExportStatus(0);
		update(transaction);
	}

	/**
	 * Counts by loading all matching rows. A failure also returns 0, the same as finding no rows.
	 */
	public int getScanTransactionNo(Customer customer, int exportStatus) {
		try {
			return queryBuilder().where()
					.eq("customer_id", customer)
					.and()
					.eq("exportStatus", exportStatus)
					.query()
					.size();
		} catch (SQLException e) {
			LaLog.e(TAG, e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Returns at most 1000 rows, oldest scanTimestamp first, and leaves later rows for another
	 * call. Returns null on error.
	 */
	public List<ScanTransaction> getScanTransactionsForCustomer(Customer customer, int exportStatus) {
		try {
			QueryBuilder<ScanTransaction, Long> queryBuilder = queryBuilder();
			queryBuilder.where()
					.eq("customer_id", customer)
					.and()
					.eq("exportStatus", exportStatus);

			return queryBuilder.orderBy("scanTimestamp", true).limit(1000L).query();
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}
		return null;
	}

	/**
	 * Matches rows whose days value is at least dayCount. Any exception gives null.
	 */
	public List<ScanTransaction> getScanTransactionsForCustomerProductAndType(long customerProductId, int dayCount,
			long consPointId, int transactionType) throws SQLException {
		try {
			return queryBuilder().where()
					.eq("customerProductId", customerProductId)
					.and()
					.ge("days", dayCount)
					.and()
					.eq("consumptionpoint_id", consPointId)
					.and()
					.eq("transactionType", transactionType)
					.query();
		} catch (Exception e) {
			LaLog.e(TAG, "", e);
		}
		return null;
	}

	/**
	 * The status is set on every row of the customer, whatever status the row had before.
	 */
	public void updateStatusScanTransactions(Customer customer, int exportStatus) throws SQLException {
		UpdateBuilder<ScanTransaction, Long> updateBuilder = updateBuilder();
		updateBuilder.updateColumnValue("exportStatus", exportStatus);
		updateBuilder.where()
				.eq("customer_id", customer);
		updateBuilder.update();
	}

	/**
	 * Only matching rows scanned strictly before today's midnight are deleted, one at a time.
	 * Today's scans are kept.
	 */
	public void deleteScanTransactions(Customer customer, int exportStatus) throws SQLException {
		List<ScanTransaction> scanTransactions = queryBuilder().where()
				.eq("customer_id", customer)
				.and()
				.eq("exportStatus", exportStatus)
				.query();
		if (scanTransactions != null) {
			long midnight = Utils.getTodayAtMidnightTimestamp();
			for (ScanTransaction scanTransaction : scanTransactions) {
				if (midnight > scanTransaction.getScanTimestamp()) {
					delete(scanTransaction);
				}
			}
		}
	}

	/**
	 * Deletes all of this product's rows at the given consumption point, with no check on type,
	 * status or date.
	 */
	public void deleteScanTransactions(ConsumptionPoint consumptionPoint, CustomerProduct product) throws SQLException {
		DeleteBuilder<ScanTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("consumptionpoint_id", consumptionPoint)
				.and().eq("customerProductId", product.getCustomerProductId());
		deleteBuilder.delete();
	}

	/**
	 * This method takes a plain customer id, unlike the others, which take a Customer.
	 */
	public void deleteScanTransactionsReceivedAndSent(long customerId) throws SQLException{
		DeleteBuilder<ScanTransaction, Long> deleteBuilder = deleteBuilder();
		// customer_id and (transactionType = 4 or transactionType = 5)
		Where<ScanTransaction, Long> where = deleteBuilder.where();
		where.and(where.eq("customer_id", customerId),
				where.or(where.eq("transactionType", 4), where.eq("transactionType", 5)));
		deleteBuilder.delete();
	}

	/**
	 * Deletes the product's rows of this type at every consumption point.
	 */
	public void deleteScanTransactions(CustomerProduct customerProduct, int transactionType) throws SQLException {
		DeleteBuilder<ScanTransaction, Long> deleteBuilder = deleteBuilder();
		deleteBuilder.where().eq("transactionType", transactionType)
				.and().eq("customerProductId", customerProduct.getCustomerProductId());
		deleteBuilder.delete();
	}

	/**
	 * Counts rows with export status 0 across all customers.
	 */
	public int getAllNotExportedTransactionsNo() {
		try {
			return queryBuilder().where().eq("exportStatus", 0).query().size();
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}
		return 0;
	}

	/**
	 * Returns false both when no row exists and when the query fails.
	 */
	public boolean existsAnyScanTransactionForCp(long consumptionPointId, int transactionType){
		try {
			return queryBuilder().where().eq("consumptionpoint_id", consumptionPointId)
					.and().eq("transactionType", transactionType).queryForFirst() != null;
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
			return false;
		}
	}

	/**
	 * The lower bound is inclusive, so a scan stamped exactly at the caller's midnight is
	 * included. Returns null on error.
	 */
	public List<ScanTransaction> getScanTransactionsForCustomerAndType(Customer customer, int transactionType, int exportStatus, long midnight) {
		List<ScanTransaction> scanTransactions;
		try {
			scanTransactions = queryBuilder().where()
					.eq("customer_id", customer)
					.and()
					.eq("transactionType", transactionType)
					.and()
					.eq("exportStatus", exportStatus)
					.and()
					.ge("scanTimestamp", midnight).query();
		} catch (Exception e) {
			LaLog.e(TAG, "", e);
			scanTransactions = null;
		}
		return scanTransactions;
	}

	/**
	 * All updates run in one database transaction, so a failure rolls back every status change in
	 * the batch. The objects in the list still keep EXPORTED in memory after a rollback. Writes go
	 * through the DatabaseHelper singleton's manager and connection source.
	 */
	public void updateScanTransactionsStatus(final List<ScanTransaction> scanTransactions) {

		try {
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					for (ScanTransaction transaction : scanTransactions) {
						transaction.setExportStatus(LAResponse.EXPORTED);
						DatabaseHelper.getInstance().getScanTransactionDbManager().update(transaction);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			LaLog.e(TAG, "", e);
		}
	}
}
