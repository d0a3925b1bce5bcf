/*
 * Reads replenishment schedules for a customer with raw joins on the schedule-day table, filtered
 * by day id and replenishment type. The replenishment methods select type 0 and also return order
 * deadline and delivery day. The allocation method selects type 1 and fills only id and
 * description. getOrderDeadlineForCountTransaction derives a day from a count transaction's
 * requested delivery date and looks up the matching type-0 deadline. The list methods throw
 * SQLException, while the other two log errors and return null or 0.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReplenishmentScheduleDBManager extends LaBaseDaoImpl<ReplenishmentSchedule, Long> {

	public ReplenishmentScheduleDBManager(Class<ReplenishmentSchedule> dataClass) throws SQLException {
		super(dataClass);
	}

	public ReplenishmentScheduleDBManager(ConnectionSource connectionSource, Class<ReplenishmentSchedule> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The customer id and day bind to the two placeholders in that order. Schedules are sorted by
	 * description, and one entry is added per matching schedule-day row.
	 */
	public List<ReplenishmentSchedule> getReplenishmentSchedulesForDay(int dayOfWeek, Customer customer) throws SQLException {

		List<ReplenishmentSchedule> replenishmentSchedules = new ArrayList<ReplenishmentSchedule>();

		String sql = "select r.replenishmentschedule_id ,r.description, rd.orderdeadline, rd.deliveryDayId " +
				" from replenishmentschedule r, repscheduleday rd " +
				" where r.customer_id = ? and r.replenishmenttype = 0 and rd.replenishmentschedule_id = r.replenishmentschedule_id and rd.dayId = ?" +
				" order by r.description";

		GenericRawResults<String[]> rawResult = queryRaw(sql, String.valueOf(customer.getCustomerId()), String.valueOf(dayOfWeek));

		populateReplenishmentSchedule(replenishmentSchedules, rawResult.getResults());

		return replenishmentSchedules;
	}

	/**
	 * Rows must hold, in order, schedule id, description, order deadline and delivery day id. The
	 * delivery day id goes into setCountDeliveryDay. Entries are appended to the caller's list,
	 * and a non-numeric value throws NumberFormatException.
	 */
	private static void populateReplenishmentSchedule(List<ReplenishmentSchedule> replenishmentSchedules,
													  List<String[]> queryResultSet) {

		for (String[] result : queryResultSet) {
			ReplenishmentSchedule replenishmentSchedule = new ReplenishmentSchedule();
			replenishmentSchedule.setReplenishmentScheduleId(Long.parseLong(result[0]));
			replenishmentSchedule.setDescription(result[1]);
			replenishmentSchedule.setOrderDeadline(Long.parseLong(result[2]));
			replenishmentSchedule.setCountDeliveryDay(Integer.parseInt(result[3]));
			replenishmentSchedules.add(replenishmentSchedule);
		}
	}

	/**
	 * The extra join on repscheduledist keeps only schedules distributed to the given consumption
	 * point. Parameters bind as customer, consumption point and day.
	 */
	public List<ReplenishmentSchedule> getReplenishmentSchedulesForConsPointAndDay(long consumptionPointId, int dayOfWeek, Customer customer) throws SQLException {

		List<ReplenishmentSchedule> replenishmentSchedules = new ArrayList<ReplenishmentSchedule>();

		String sql = "select r.replenishmentschedule_id ,r.description, rd.orderdeadline, rd.deliveryDayId " +
				" from replenishmentschedule r, repscheduleday rd,  repscheduledist rsd " +
				" where r.customer_id = ? and r.replenishmenttype = 0 and rd.replenishmentschedule_id = r.replenishmentschedule_id and rsd.consPointID = ? and rsd.replenishmentschedule_id = r.replenishmentschedule_id and rd.dayId = ?" +
				" order by r.description";

		GenericRawResults<String[]> rawResult = queryRaw(sql, String.valueOf(customer.getCustomerId()), String.valueOf(consumptionPointId), String.valueOf(dayOfWeek));

		populateReplenishmentSchedule(replenishmentSchedules, rawResult.getResults());

		return replenishmentSchedules;
	}

	/**
	 * Only id and description are filled. Deadline and delivery day keep the defaults of a new
	 * ReplenishmentSchedule.
	 */
	public List<ReplenishmentSchedule> getAllocationSchedulesForDay(int dayOfWeek, Customer customer) throws SQLException {

		List<ReplenishmentSchedule> allocationSchedules = new ArrayList<ReplenishmentSchedule>();

		String sql = "select r.replenishmentschedule_id ,r.description " +
				" from replenishmentschedule r, repscheduleday rd " +
				" where r.customer_id = ? and r.replenishmenttype = 1 and rd.replenishmentschedule_id = r.replenishmentschedule_id and rd.dayId = ?" +
				" order by r.description";

		GenericRawResults<String[]> rawResult = queryRaw(sql, String.valueOf(customer.getCustomerId()), String.valueOf(dayOfWeek));

		for (String[] result : rawResult.getResults()) {
			ReplenishmentSchedule allocationSchedule = new ReplenishmentSchedule();
			allocationSchedule.setReplenishmentScheduleId(Long.parseLong(result[0]));
			allocationSchedule.setDescription(result[1]);

			allocationSchedules.add(allocationSchedule);
		}

		return allocationSchedules;
	}

	/**
	 * Returns null on a query error but an empty list when no rows match, so callers see two
	 * different results.
	 */
	public List<ReplenishmentSchedule> getSchedulesForCustomer(Customer customer, int replenishmentType){
		try {
			return queryBuilder().where()
					.eq("customer_id", customer)
					.and()
					.eq("replenishmentType", replenishmentType)
					.query();
		} catch (SQLException e) {
			LaLog.e("ReplenishmentScheduleDBManager", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The day is computed by Utils.getDayOfWeekNumber from the requested delivery date. The method
	 * returns 0 when no row matches or anything fails.
	 */
	public long getOrderDeadlineForCountTransaction(CountTransaction countTransaction) {
		long orderDeadline = 0;
		try {
			String sql = "select RD.ORDERDEADLINE\n" +
					"  from REPSCHEDULEDAY        RD,\n" +
					"       REPLENISHMENTSCHEDULE RS,\n" +
					"       REPSCHEDULEDIST       RSD,\n" +
					"       CONSPOINTPRODUCT      CPP\n" +
					" where RD.REPLENISHMENTSCHEDULE_ID = RS.REPLENISHMENTSCHEDULE_ID\n" +
					"   and RSD.REPLENISHMENTSCHEDULE_ID = RS.REPLENISHMENTSCHEDULE_ID\n" +
					"   and RSD.CONSPOINTID = CPP.CONSUMPTIONPOINT_ID\n" +
					"   and CPP.CONSUMPTIONPOINT_ID = ?\n" +
					"   and CPP.CUSTOMERPRODUCT_ID = ?\n" +
					"   and RD.DAYID = ?\n" +
					"\tand RS.REPLENISHMENTTYPE = ?\n";

			// The arguments bind as consumption point id, customer product id, day number and
			// replenishment type 0, matching the placeholder order.
			GenericRawResults<String[]> rawResult = queryRaw(sql,
					String.valueOf(countTransaction.getConsumptionPoint().getConsumptionPointId()),
					String.valueOf(countTransaction.getCustomerProductId()),
					String.valueOf(Utils.getDayOfWeekNumber(new Date(countTransaction.getRequestedDelDate()))),
                    String.valueOf(0));

			// Each row overwrites the previous value, so the last row wins. If the rows return 100
			// and then 200, the result is 200.
			for (String[] result : rawResult.getResults()) {
				orderDeadline  = Long.parseLong(result[0]);
			}
		} catch (Exception e) {
			LaLog.e(ReplenishmentScheduleDBManager.class.getName(), "", e);
		}
		return orderDeadline;
	}
}
