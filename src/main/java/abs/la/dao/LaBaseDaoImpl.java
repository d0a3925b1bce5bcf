package abs.la.dao;

import abs.la.LaLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The base of the app's DBManagers: update and delete of one object need no SQLException handling
 * at their callers. A failure is logged and rethrown unchecked, so that a database transaction
 * around the call still rolls back.
 */
public abstract class LaBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

    protected LaBaseDaoImpl(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    protected LaBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public int update(T data) {
        try {
            return super.update(data);
        } catch (SQLException e) {
            LaLog.e(getClass().getName(), "update failed", e);
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int delete(T data) {
        try {
            return super.delete(data);
        } catch (SQLException e) {
            LaLog.e(getClass().getName(), "delete failed", e);
            throw new IllegalStateException(e);
        }
    }
}
