/*
 * Finds the replenishment schedule for a consumption point through the distribution rows that link
 * schedules to consumption points. A single lookup method logs SQL errors and reports both a
 * failure and a missing link as null.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RepScheduleDistDBManager extends LaBaseDaoImpl<RepScheduleDist,Long> {
    private static final String TAG = ReplenishmentScheduleDBManager.class.getName();

    public RepScheduleDistDBManager(Class<RepScheduleDist> dataClass) throws SQLException {
        super(dataClass);
    }

    public RepScheduleDistDBManager(ConnectionSource connectionSource, Class<RepScheduleDist> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * When several distribution rows match the consumption point, only the first one returned by
     * the query is used. The schedule is read from that row's foreign field.
     */
    public ReplenishmentSchedule getReplenishmentScheduleByConsumptionPointID(long consPointId) {
        ReplenishmentSchedule replenishmentSchedule = null;
        try {
            QueryBuilder<RepScheduleDist, Long> qb = queryBuilder();
            qb.where().eq("consPointID", consPointId);
            RepScheduleDist scheduleDist = qb.queryForFirst();
            if (scheduleDist != null) {
                replenishmentSchedule = scheduleDist.getReplenishmentSchedule();
            }
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }
        return replenishmentSchedule;
    }

}
