/*
 * Maps one replenishmentschedule row through ORMLite (DAO class ReplenishmentScheduleDBManager),
 * keyed by an id the caller supplies in column replenishmentschedule_id, the same name
 * RepScheduleDist uses for its foreign column. Description, type and customer are stored. Three
 * more plain fields carry values that depend on the day and live only on the object.
 */
package abs.la.dao;

import abs.la.db.ReplenishmentScheduleDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A customer's replenishment (type 0) or allocation (type 1) schedule. Order deadline, delivery day
 * and selected day are not stored: they come from the day of the schedule that is looked up.
 */
@DatabaseTable(tableName = "replenishmentschedule", daoClass = ReplenishmentScheduleDBManager.class)
public class ReplenishmentSchedule {

    @DatabaseField(id = true, columnName = "replenishmentschedule_id")
    private long replenishmentScheduleId;

    @DatabaseField
    private String description;

    /**
     * An int code. Nothing here checks it against the two documented types, so any int can be
     * stored.
     */
    @DatabaseField
    private int replenishmentType;

    @DatabaseField(foreign = true)
    private Customer customer;

    /**
     * A long like the other time fields. It is 0 on a loaded schedule until code sets it, because
     * no column fills it.
     */
    private long orderDeadline;

    private int countDeliveryDay;

    /**
     * An int day value; it is 0 until set, because no column fills it.
     */
    private int selectedDayForReplenishment;

    public long getReplenishmentScheduleId() {
        return replenishmentScheduleId;
    }

    public void setReplenishmentScheduleId(long replenishmentScheduleId) {
        this.replenishmentScheduleId = replenishmentScheduleId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReplenishmentType() {
        return replenishmentType;
    }

    public void setReplenishmentType(int replenishmentType) {
        this.replenishmentType = replenishmentType;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public long getOrderDeadline() {
        return orderDeadline;
    }

    public void setOrderDeadline(long orderDeadline) {
        this.orderDeadline = orderDeadline;
    }

    public int getCountDeliveryDay() {
        return countDeliveryDay;
    }

    public void setCountDeliveryDay(int countDeliveryDay) {
        this.countDeliveryDay = countDeliveryDay;
    }

    public int getSelectedDayForReplenishment() {
        return selectedDayForReplenishment;
    }

    public void setSelectedDayForReplenishment(int selectedDayForReplenishment) {
        this.selectedDayForReplenishment = selectedDayForReplenishment;
    }
}
