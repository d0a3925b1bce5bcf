/*
 * Stores product-sequence change transactions per customer, each tagged with an export status.
 * Callers can query them by customer and status, expand them through a raw join into one record
 * per product of the transaction's consumption point, set a status on all of a customer's rows,
 * count them, and delete those older than today. Unlike the scan manager, most of these methods
 * pass SQLException to the caller. Only the count method catches it.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProductSeqChangeTransactionDBManager extends LaBaseDaoImpl<ProductSeqChangeTransaction,Long> {

	public ProductSeqChangeTransactionDBManager(Class<ProductSeqChangeTransaction> dataClass) throws SQLException {
		super(dataClass);
	}

	public ProductSeqChangeTransactionDBManager(ConnectionSource connectionSource, Class<ProductSeqChangeTransaction> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Returns every transaction matching the customer and status. The list is empty when none
	 * match.
	 */
	public List<ProductSeqChangeTransaction> getProdSeqTransactionsForCustomer(Customer customer, int exportStatus) throws SQLException {
		return queryBuilder().where()
				.eq("customer_id", customer)
				.and()
				.eq("exportStatus", exportStatus)
				.query();
	}

	/**
	 * Only the first matching transaction is returned, or null when there is none.
	 */
	public ProductSeqChangeTransaction getProdSeqTransactionsForDepartment( Customer customer, ConsumptionPoint consumptionPoint, int exportStatus) throws SQLException {
		return queryBuilder().where()
				.eq("customer_id", customer)
				.and()
				.eq("consumptionPointId", consumptionPoint)
				.and()
				.eq("exportStatus", exportStatus)
				.queryForFirst();
	}

	/**
	 * The returned objects are built from row values and are not the stored rows. Each has a new
	 * ConsumptionPoint holding only its id and a new CustomerProduct holding only product, size
	 * and finishing method ids. A transaction whose consumption point has N products yields N
	 * objects, ordered by consumption point and then countSequenceNumber.
	 */
	public List<ProductSeqChangeTransaction> getProductChangeSeqTransactions(Customer customer, int exportStatus) throws SQLException {

		List<ProductSeqChangeTransaction> productSeqChangeTransactions = new ArrayList<ProductSeqChangeTransaction>();

		String sql =
				"select psct.consumptionPointId, \n" +
						"\tcp.productId,\n" +
						"\tcp.sizeId,\n" +
						"\tcp.finishingMethodId,\n" +
						"\tpsct.transactionTimestamp\n" +
						"  from ProductSeqChangeTransaction psct,\n" +
						"\tconspointproduct cpp,\n" +
						"\tcustomerproduct cp\n" +
						"  where cpp.consumptionpoint_id = psct.consumptionPointId \n" +
						"    and cp.customerProductId = cpp.customerproduct_id \n" +
						"    and psct.exportStatus = ? \n" +
						"    and psct.customer_id = ? \n" +
						" order by psct.consumptionPointId, cpp.countSequenceNumber\n";
		// The arguments bind in placeholder order, export status first and then customer id.
		GenericRawResults<String[]> rawResult = queryRaw(sql,
				String.valueOf(exportStatus),
				String.valueOf(customer.getCustomerId()));

		for (String[] result : rawResult.getResults()) {
			ProductSeqChangeTransaction productSeqChangeTransaction = new ProductSeqChangeTransaction();
			productSeqChangeTransaction.setCustomer(customer);

			ConsumptionPoint consumptionPoint = new ConsumptionPoint();
			consumptionPoint.setConsumptionPointId(Long.parseLong(result[0]));
			productSeqChangeTransaction.setConsumptionPoint(consumptionPoint);

			CustomerProduct product  = new CustomerProduct();
			product.setProductId(Long.parseLong(result[1]));
			product.setSizeId(Long.parseLong(result[2]));
			product.setFinishingMethodId(Long.parseLong(result[3]));

			productSeqChangeTransaction.setCustomerProduct(product);
			// A non-numeric value in any parsed column throws NumberFormatException to the caller.
			productSeqChangeTransaction.setTransactionTimestamp(Long.parseLong(result[4]));

			productSeqChangeTransactions.add(productSeqChangeTransaction);
		}

		return productSeqChangeTransactions;
	}

	/**
	 * The status is set on every row of the customer, whatever status the row had before.
	 */
	public void updateProductSeqChangeTransactions(Customer customer, int exportStatus)  throws SQLException {
		UpdateBuilder<ProductSeqChangeTransaction, Long> updateBuilder = updateBuilder();
		updateBuilder.updateColumnValue("exportStatus", exportStatus);
		updateBuilder.where()
				.eq("customer_id", customer);
		updateBuilder.update();
	}

	/**
	 * Counts by loading all matching rows and taking the list size. A failure also returns 0, the
	 * same as finding no rows.
	 */
	public int getProductSeqChangeTransactionNo(Customer customer, int exportStatus) {
		try {
			return queryBuilder().where()
					.eq("customer_id", customer)
					.and()
					.eq("exportStatus", exportStatus)
					.query()
					.size();
		} catch (Exception e) {
			LaLog.e(ProductSeqChangeTransaction.class.getName(), e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Only matching rows whose timestamp is strictly before today's midnight are deleted, one
	 * delete per row. A row stamped 23:00 yesterday is removed, and one stamped 00:05 today is
	 * kept.
	 */
	public void deleteProductSeqChangeTransactions(Customer customer, int exportStatus)throws SQLException{
		List<ProductSeqChangeTransaction> changeTransactions = queryBuilder().where()
				.eq("customer_id", customer)
				.and()
				.eq("exportStatus", exportStatus)
				.query();
		if (changeTransactions != null){
			long midnight = Utils.getTodayAtMidnightTimestamp();
			for (ProductSeqChangeTransaction productSeqChangeTransaction : changeTransactions) {
				if( midnight > productSeqChangeTransaction.getTransactionTimestamp() ){
					delete(productSeqChangeTransaction);
				}

			}

		}
	}
}
