/*
 * Turns consumptionpoint rows into ConsumptionPoint objects for pick lists, mostly through
 * hand-written SQL run with queryRaw. The lists cover points holding on-site inventory, points on
 * one or more replenishment schedules for a chosen day, and allocation sources or destinations
 * with a bulk-department flag. Each list comes in an unrestricted form and a "WithRestrictions"
 * form, which joins webuserdepartment so only departments linked to the given web user appear.
 * Every raw query returns columns in a fixed order, and one of two private mappers reads them by
 * position into a fresh list. Only getConsumptionPointsForCustomer uses the ORMLite query builder
 * instead, and it returns mapped entities directly.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.WebUser;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DB Manager for ConsumptionPoint
 * 
 */
public class ConsumptionPointDBManager extends LaBaseDaoImpl<ConsumptionPoint, Long> {

	/**
	 * Both constructors only pass their arguments on to LaBaseDaoImpl.
	 */
	public ConsumptionPointDBManager(Class<ConsumptionPoint> dataClass) throws SQLException {
		super(dataClass);
	}

	public ConsumptionPointDBManager(ConnectionSource connectionSource, Class<ConsumptionPoint> dataClass) throws SQLException {
		super(connectionSource, dataClass);

	}

	/**
	 * Returns the customer's points that hold at least one customer product with
	 * onSiteInventory='Y', sorted by department name and then point number. A point with no such
	 * product is left out, and a customer with none gives an empty list.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerNoRestrictions(Customer customer) throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		// The eight selected columns must keep this order, because populateConsumptionPoint reads
		// them by index 0 to 7.
		String sqlString = "select c.consumptionPointId,\n" + "  c.departmentId, \n" + "  c.departmentNumber,\n" + "  c.departmentName,\n"
				+ "  c.consPointNumber,\n" + "  c.consPointName,\n" + "\t c.occupancy,\n" + "  c.scanIDcode\n"
				+ "   from consumptionpoint c \n" + "  where c.customer_id = ?\n" + "    and exists (select cp.consumptionpoint_id\n"
				+ "                 from conspointproduct cp,\n" + "      \t\t\t\t customerproduct cup\n"
				+ "     where cp.consumptionpoint_id = c.consumptionPointId\n" + "       and cup.customerProductId = cp.customerproduct_id\n"
				+ "       and cup.onSiteInventory='Y') ORDER BY c.departmentName, c.consPointNumber";

		// The customer id is turned into text and bound to the only ? in the query.
		GenericRawResults<String[]> rawResults = queryRaw(sqlString, customer.getCustomerId() + "");
		populateConsumptionPoint(result, rawResults.getResults());
		return result;

	}

	/**
	 * Appends one new ConsumptionPoint per raw row to the caller's list, reading columns 0 to 7 by
	 * position. Any extra columns are ignored, which is why the schedule queries can use it
	 * despite their ninth noOfProducts column. On no rows the list is left unchanged.
	 */
	private static void populateConsumptionPoint(List<ConsumptionPoint> consumptionPointList, List<String[]> rawRows) {
		for (String[] rawRow : rawRows) {
			ConsumptionPoint c = new ConsumptionPoint();
			// Long.parseLong and Integer.parseInt throw NumberFormatException on a null or
			// non-numeric cell, so an id, number or occupancy column that comes back null stops
			// the whole mapping.
			c.setConsumptionPointId(Long.parseLong(rawRow[0]));
			c.setDepartmentId(Long.parseLong(rawRow[1]));
			c.setDepartmentNumber(Long.parseLong(rawRow[2]));
			c.setDepartmentName(rawRow[3]);
			c.setConsPointNumber(Long.parseLong(rawRow[4]));
			c.setConsPointName(rawRow[5]);
			c.setOccupancy(Integer.parseInt(rawRow[6]));
			c.setScanIDCode(rawRow[7]);
			consumptionPointList.add(c);
		}
	}

	/**
	 * Same result as the unrestricted version, limited to departments the web user is linked to
	 * through webuserdepartment.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerWithWebUserRestrictions(WebUser user, Customer customer) throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		// The webuserdepartment join adds one result row for each matching link row of the user
		// and department, so the user filter works through this join.
		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + " c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode\n" + "   from consumptionpoint c, \n"
				+ "        webuserdepartment w \n" + "  where c.customer_id = ?\n" + "    and w.departmentId = c.departmentId\n"
				+ "    and w.webuser_id = ?\n" + "    and exists (select 1\n" + "                 from conspointproduct cp,\n"
				+ "\t\t\t\t\t\t customerproduct cup\n" + "\t\t \t\t   where cp.consumptionpoint_id = c.consumptionPointId\n"
				+ "\t\t   \t\t\tand cup.customerProductId = cp.customerproduct_id\n"
				+ "\t\t   \t\t\tand cup.onSiteInventory='Y')  ORDER BY c.departmentName, c.consPointNumber \n";

		// Values bind to the ? placeholders in order: first the customer id for c.customer_id,
		// then the web user id for w.webuser_id.
		GenericRawResults<String[]> rawResults = queryRaw(sqlString, customer.getCustomerId() + "", user.getWebUserId() + "");

		populateConsumptionPoint(result, rawResults.getResults());
		return result;
	}

	/**
	 * Lists points on any of the given schedules that have at least one product with a non-null
	 * stock quantity in the column for selectedDay. They are sorted by the schedule's
	 * countsequence and then point number.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(List<Long> replenishmentScheduleIdList,
			int selectedDay) throws SQLException {

		// Returns before any SQL is built, so the query never runs with nothing inside the IN
		// (...) list.
		if (replenishmentScheduleIdList.isEmpty()) {
			return new ArrayList<ConsumptionPoint>();
		} else {

			List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

			// Only selectedDay 2 to 7 picks its own column. Any other value, such as 1, 0 or 8,
			// keeps normstockqty1. For example, selectedDay 5 gives "normstockqty5".
			String dayOfWeek = "normstockqty1";
			switch (selectedDay) {
			case 2:
				dayOfWeek = "normstockqty2";
				break;
			case 3:
				dayOfWeek = "normstockqty3";
				break;
			case 4:
				dayOfWeek = "normstockqty4";
				break;
			case 5:
				dayOfWeek = "normstockqty5";
				break;
			case 6:
				dayOfWeek = "normstockqty6";
				break;
			case 7:
				dayOfWeek = "normstockqty7";
				break;
			}

			// "###" and "$$$" are text markers replaced before the query runs, not bind
			// parameters. The noOfProducts subquery counts a point's products whose day column is
			// not null, and only points with a count above 0 are kept.
			String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
					+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n"
					+ "   (select count(cpp.customerproduct_id)  from conspointproduct cpp  where cpp.consumptionpoint_id = c.consumptionPointId and ### is not null) noOfProducts   from consumptionpoint c, \n"
					+ "        repscheduledist rsd\n" + "  where rsd.consPointID = c.consumptionPointId\n"
					+ "    and rsd.replenishmentschedule_id in ($$$)\n" + "    and noOfProducts > 0 order by rsd.countsequence, c.conspointnumber \n";

			// String.replace swaps every occurrence, so "###" becomes the chosen column name. With
			// day 3, the subquery tests "normstockqty3 is not null".
			String sql = sqlString.replace("###", dayOfWeek);
			// Whatever Utils.getInStatementForList builds from the schedule ids replaces "$$$"
			// inside the IN parentheses.
			sql = sql.replace("$$$", Utils.getInStatementForList(replenishmentScheduleIdList));

			// No arguments are passed because the query has no ? placeholders; all values were
			// written into the text above.
			GenericRawResults<String[]> rawResults = queryRaw(sql);
			populateConsumptionPoint(result, rawResults.getResults());
			return result;
		}

	}

	/**
	 * Wraps the list form with a one-element list holding this schedule's id, and uses the
	 * schedule's own selected replenishment day.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(ReplenishmentSchedule replenishmentSchedule)
			throws SQLException {
		List<Long> scheduleIds = new ArrayList<Long>();
		scheduleIds.add(replenishmentSchedule.getReplenishmentScheduleId());
		return getConsumptionPointsForCustomerReplenishmentScheduleNoRestrictions(scheduleIds, replenishmentSchedule.getSelectedDayForReplenishment());
	}

	/**
	 * Same as the unrestricted schedule list, but also limited to the customer and to departments
	 * linked to the web user. An empty id list again returns an empty list without querying.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(List<Long> replenishmentScheduleIdList,
			Customer customer, WebUser webUser, int selectedDay) throws SQLException {

		if (replenishmentScheduleIdList.isEmpty()) {
			return new ArrayList<ConsumptionPoint>();
		} else {

			List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

			String dayOfWeek = "normstockqty1";
			switch (selectedDay) {
			case 2:
				dayOfWeek = "normstockqty2";
				break;
			case 3:
				dayOfWeek = "normstockqty3";
				break;
			case 4:
				dayOfWeek = "normstockqty4";
				break;
			case 5:
				dayOfWeek = "normstockqty5";
				break;
			case 6:
				dayOfWeek = "normstockqty6";
				break;
			case 7:
				dayOfWeek = "normstockqty7";
				break;
			}

			String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
					+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n"
					+ "   (select count(cpp.customerproduct_id)  from conspointproduct cpp  where cpp.consumptionpoint_id = c.consumptionPointId and ### is not null) noOfProducts   from consumptionpoint c, \n"
					+ "        webuserdepartment w,\n" + "        repscheduledist rsd\n" + "  where c.customer_id = ?\n"
					+ "    and w.departmentId = c.departmentId\n" + "    and w.webuser_id = ?\n"
					+ "    and rsd.consPointID = c.consumptionPointId\n" + "    and rsd.replenishmentschedule_id in ($$$)\n"
					+ "    and noOfProducts > 0 order by rsd.countsequence, c.conspointnumber \n";

			String sql = sqlString.replace("###", dayOfWeek);
			sql = sql.replace("$$$", Utils.getInStatementForList(replenishmentScheduleIdList));

			// Only two values are bound, for the customer and web user placeholders, because the
			// schedule ids and the day column were already spliced into the text.
			GenericRawResults<String[]> rawResults = queryRaw(sql, String.valueOf(customer.getCustomerId()), String.valueOf(webUser.getWebUserId()));
			populateConsumptionPoint(result, rawResults.getResults());
			return result;

		}

	}

	/**
	 * Single-schedule wrapper, taking the day from the schedule as the unrestricted wrapper does.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(ReplenishmentSchedule replenishmentSchedule,
			Customer customer, WebUser webUser) throws SQLException {
		List<Long> scheduleIds = new ArrayList<Long>();
		scheduleIds.add(replenishmentSchedule.getReplenishmentScheduleId());
		return getConsumptionPointsForCustomerReplenishmentScheduleWithRestrictions(scheduleIds, customer, webUser, replenishmentSchedule
				.getSelectedDayForReplenishment());
	}

	/**
	 * Lists every point on the schedule with its bulk-department flag, sorted by countsequence,
	 * department number and point number. Unlike the replenishment lists, it does not filter on
	 * products or days, and it has no customer filter; the schedule alone decides which points
	 * appear.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationScheduleNoRestrictions(ReplenishmentSchedule replenishmentSchedule)
			throws SQLException {

		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		// A ninth column, isBulkDepartmentYN, follows the usual eight, so these rows must go
		// through populateConsumptionPointWithBulkDepartment.
		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n"
				+ "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c, \n" + "        repscheduledist rsd\n"
				+ "  where rsd.consPointID = c.consumptionPointId\n" + "    and rsd.replenishmentschedule_id = ?\n"
				+ "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;
	}

	/**
	 * Restricted allocation list: the same schedule rows, also limited to the customer and to
	 * departments linked to the web user.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationScheduleWithRestrictions(ReplenishmentSchedule replenishmentSchedule,
			Customer customer, WebUser webUser) throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n" + "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c, \n"
				+ "        webuserdepartment w,\n" + "        repscheduledist rsd\n" + "  where c.customer_id = ?\n"
				+ "    and w.departmentId = c.departmentId\n" + "    and w.webuser_id = ?\n" + "    and rsd.consPointID = c.consumptionPointId\n"
				+ "    and rsd.replenishmentschedule_id = ?\n" + "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

		// The three values must follow the ? order in the SQL: customer, web user, then schedule.
		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(customer.getCustomerId()), String.valueOf(webUser.getWebUserId()),
				String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;

	}

	/**
	 * Possible allocation targets on the schedule: the same rows as the allocation list, but with
	 * the source point left out through consumptionPointId <> ?.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationScheduleNoRestrictions(ReplenishmentSchedule replenishmentSchedule,
			ConsumptionPoint source) throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n"
				+ "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c, \n" + "        repscheduledist rsd\n"
				+ "  where rsd.consPointID = c.consumptionPointId\n" + "    and rsd.replenishmentschedule_id = ?\n"
				+ "    and c.consumptionPointId <> ?\n" + "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

		// Binds the schedule id first and the source point id second, matching the two
		// placeholders.
		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()),
				String.valueOf(source.getConsumptionPointId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;
	}

	/**
	 * Restricted destination list on a schedule: limited to the customer and to departments linked
	 * to the user, without the source point.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationScheduleWithRestrictions(ReplenishmentSchedule replenishmentSchedule,
			Customer customer, WebUser webUser, ConsumptionPoint source) throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n" + "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c, \n"
				+ "        webuserdepartment w,\n" + "        repscheduledist rsd\n" + "  where c.customer_id = ?\n"
				+ "    and w.departmentId = c.departmentId\n" + "    and w.webuser_id = ?\n" + "    and rsd.consPointID = c.consumptionPointId\n"
				+ "    and rsd.replenishmentschedule_id = ?\n" + "    and c.consumptionPointId <> ?\n"
				+ "order by rsd.countsequence, c.departmentNumber ,c.conspointnumber \n";

		// Four values in SQL order: customer, web user, schedule and source point.
		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(customer.getCustomerId()), String.valueOf(webUser.getWebUserId()),
				String.valueOf(replenishmentSchedule.getReplenishmentScheduleId()), String.valueOf(source.getConsumptionPointId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;
	}

	/**
	 * Destinations without a schedule: all of the customer's points except the source, sorted by
	 * department number and point number, since there is no countsequence to sort by.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationNoScheduleNoRestrictions(Customer customer, ConsumptionPoint source)
			throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n"
				+ "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c \n" + "  where c.customer_id = ?\n"
				+ "    and c.consumptionPointId <> ?\n" + "order by c.departmentNumber ,c.conspointnumber \n";

		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(customer.getCustomerId()), String.valueOf(source.getConsumptionPointId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;
	}

	/**
	 * Same as the unrestricted no-schedule destination list, limited to departments linked to the
	 * web user.
	 */
	public List<ConsumptionPoint> getConsumptionPointsDestinationForCustomerAllocationNoScheduleWithRestrictions(Customer customer, WebUser webUser,
			ConsumptionPoint source) throws SQLException {
		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n" + "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c, \n"
				+ "        webuserdepartment w\n" + "  where c.customer_id = ?\n" + "    and w.departmentId = c.departmentId\n"
				+ "    and w.webuser_id = ?\n" + "    and c.consumptionPointId <> ?\n" + "order by c.departmentNumber ,c.conspointnumber \n";

		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(customer.getCustomerId()), String.valueOf(webUser.getWebUserId()),
				String.valueOf(source.getConsumptionPointId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;

	}

	/**
	 * Every point of the customer with its bulk flag, in department number and point number order,
	 * with no schedule or product filter.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationNoScheduleNoRestrictions(Customer customer) throws SQLException {

		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n"
				+ "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c \n" + "  where c.customer_id = ?\n"
				+ "order by c.departmentNumber ,c.conspointnumber \n";

		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(customer.getCustomerId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;
	}

	/**
	 * Restricted form of the full customer list, keeping only points whose department is linked to
	 * the web user.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomerAllocationNoScheduleWithRestrictions(Customer customer, WebUser webUser)
			throws SQLException {

		List<ConsumptionPoint> result = new ArrayList<ConsumptionPoint>();

		String sqlString = "select c.consumptionPointId,\n" + "\tc.departmentId, \n" + "   c.departmentNumber,\n" + "\tc.departmentName,\n"
				+ "\tc.consPointNumber,\n" + "\tc.consPointName,\n" + "\tc.occupancy,\n" + "\tc.scanIDcode,\n" + "   c.isBulkDepartmentYN\n" + "   from consumptionpoint c, \n" + "        webuserdepartment w\n"
				+ "  where c.customer_id = ?\n" + "    and w.departmentId = c.departmentId\n" + "    and w.webuser_id = ?\n"
				+ "order by c.departmentNumber ,c.conspointnumber \n";

		GenericRawResults<String[]> rawResults = queryRaw(sqlString, String.valueOf(customer.getCustomerId()), String.valueOf(webUser.getWebUserId()));
		populateConsumptionPointWithBulkDepartment(result, rawResults.getResults());
		return result;
	}

	/**
	 * Works like populateConsumptionPoint but also reads column 8 as the bulk-department flag, so
	 * the query must select isBulkDepartmentYN ninth.
	 */
	private static void populateConsumptionPointWithBulkDepartment(List<ConsumptionPoint> consumptionPointList, List<String[]> rawRows) {
		for (String[] rawRow : rawRows) {
			ConsumptionPoint c = new ConsumptionPoint();
			boolean isBulkDepartment = false;
			c.setConsumptionPointId(Long.parseLong(rawRow[0]));
			c.setDepartmentId(Long.parseLong(rawRow[1]));
			c.setDepartmentNumber(Long.parseLong(rawRow[2]));
			c.setDepartmentName(rawRow[3]);
			c.setConsPointNumber(Long.parseLong(rawRow[4]));
			c.setConsPointName(rawRow[5]);
			c.setOccupancy(Integer.parseInt(rawRow[6]));
			c.setScanIDCode(rawRow[7]);
			// The flag is true only when the cell parses to exactly 1; 0 or 2 give false. A null
			// or non-numeric value such as "Y" throws NumberFormatException.
			if (Integer.parseInt(rawRow[8]) == 1) {
				isBulkDepartment = true;
			}
			c.setBulkDepartmentYN(isBulkDepartment);

			consumptionPointList.add(c);
		}
	}

	/**
	 * On SQLException this logs and rethrows it, so callers can tell a failure from a customer with
	 * no points.
	 */
	public List<ConsumptionPoint> getConsumptionPointsForCustomer(Customer customer) throws SQLException {
		try {
			// Filters on the customer_id column with the Customer object as the value. Unlike the
			// raw queries, it has no ORDER BY, so the database decides the row order.
			return this.queryBuilder().where().eq("customer_id", customer).query();
		} catch (SQLException e) {
			// The log entry is tagged with the class name and keeps the exception's message and
			// stack trace before the same exception is rethrown.
			LaLog.e("ConsumptionPointDBManager", e.getMessage(), e);
			throw e;
		}
	}

}
