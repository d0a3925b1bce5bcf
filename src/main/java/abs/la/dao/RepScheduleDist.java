/*
 * Maps one repscheduledist row through ORMLite (DAO class RepScheduleDistDBManager). It links a
 * consumption point, held as a plain id and not a foreign object, to a replenishment schedule,
 * with its count sequence.
 */
package abs.la.dao;

import abs.la.db.RepScheduleDistDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Puts a consumption point on a replenishment schedule, at its place in the count sequence.
 */
@DatabaseTable(tableName = "repscheduledist", daoClass = RepScheduleDistDBManager.class)
public class RepScheduleDist {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long consPointID;

    /**
     * foreignAutoRefresh makes ORMLite load the whole schedule when this row is read, so
     * description and type are filled without a second query. The column name matches the
     * schedule's own key column.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "replenishmentschedule_id")
    private ReplenishmentSchedule replenishmentSchedule;

    @DatabaseField
    private int countSequence;

    public long getConsPointID() {
        return consPointID;
    }

    public void setConsPointID(long consPointID) {
        this.consPointID = consPointID;
    }

    public ReplenishmentSchedule getReplenishmentSchedule() {
        return replenishmentSchedule;
    }

    public void setReplenishmentSchedule(ReplenishmentSchedule replenishmentSchedule) {
        this.replenishmentSchedule = replenishmentSchedule;
    }

    public int getCountSequence() {
        return countSequence;
    }

    public void setCountSequence(int countSequence) {
        this.countSequence = countSequence;
    }
}
