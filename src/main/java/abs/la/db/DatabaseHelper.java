/*
 * Opens linenassistant.db through ORMLite's OrmLiteSqliteOpenHelper. On first open it creates a
 * table for every class in ENTITIES and then the raw SQL tables. An upgrade drops all of them and
 * runs onCreate again. getInstance keeps one helper per application Context. The typed getters
 * return getDao's result as each entity's DBManager.
 */
package abs.la.db;

import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.CountTransaction;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.OccupationLevelTransaction;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.dao.PackingNoteLine;
import abs.la.dao.ProductSeqChangeTransaction;
import abs.la.dao.RepScheduleDist;
import abs.la.dao.ReplenishmentSchedule;
import abs.la.dao.ScanTransaction;
import abs.la.dao.UniqueItem;
import abs.la.dao.WebUserCustomer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database. Each entity's DAO is its DBManager (the daoClass of its table), so getDao
 * hands the DBManagers out.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "linenassistant.db";
    /**
     * Raising this number makes onUpgrade run, which drops every table together with its rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Only classes listed here get a table in onCreate and are dropped in onUpgrade. AppStartTest
     * checks all 14 of these tables plus the 3 raw ones.
     */
    private static final Class<?>[] ENTITIES = {Customer.class, WebUserCustomer.class, ConsumptionPoint.class,
            CustomerProduct.class, CountTransaction.class, ScanTransaction.class, OccupationLevelTransaction.class,
            ProductSeqChangeTransaction.class, ReplenishmentSchedule.class, RepScheduleDist.class, UniqueItem.class,
            PackingNoteHeader.class, PackingNoteLine.class, PackingNoteItem.class};

    /** The tables that only raw SQL reads: name and columns. */
    private static final String[] RAW_TABLES = {
            "conspointproduct (consumptionpoint_id INTEGER, customerproduct_id INTEGER, countSequenceNumber INTEGER,"
                    + " orderingmethod INTEGER, normstockqty1 INTEGER, normstockqty2 INTEGER, normstockqty3 INTEGER,"
                    + " normstockqty4 INTEGER, normstockqty5 INTEGER, normstockqty6 INTEGER, normstockqty7 INTEGER,"
                    + " delStdQty1 INTEGER, delStdQty2 INTEGER, delStdQty3 INTEGER, delStdQty4 INTEGER,"
                    + " delStdQty5 INTEGER, delStdQty6 INTEGER, delStdQty7 INTEGER)",
            "repscheduleday (replenishmentschedule_id INTEGER, dayId INTEGER, orderdeadline INTEGER, deliveryDayId INTEGER)",
            "webuserdepartment (webuser_id INTEGER, departmentId INTEGER)"};

    /**
     * The cached helper, read and replaced only inside the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The one helper of the running application.
     */
    public static synchronized DatabaseHelper getInstance() {
        Context context = LinenAssistantApp.getContext();
        // The context is compared by identity. When the application Context changes, as it does
        // for each Robolectric test, a fresh helper is built over that context.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // ORMLite's checked SQLException is rethrown unchecked, because onCreate cannot declare
        // it.
        try {
            for (Class<?> entity : ENTITIES) {
                TableUtils.createTable(connectionSource, entity);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not create the tables", e);
        }
        for (String table : RAW_TABLES) {
            // Each RAW_TABLES entry is the text that follows CREATE TABLE, for example
            // "webuserdepartment (webuser_id INTEGER, departmentId INTEGER)".
            database.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> entity : ENTITIES) {
                // The true flag tells ORMLite to ignore errors, so a table that is already missing
                // does not stop the loop.
                TableUtils.dropTable(connectionSource, entity, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not drop the tables", e);
        }
        for (String table : RAW_TABLES) {
            // The name is everything before the first space, for example "repscheduleday
            // (replenishmentschedule_id ..." gives repscheduleday. Every entry must put a space
            // right after the name.
            database.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        // The tables are rebuilt empty, so nothing stored before the upgrade survives.
        onCreate(database, connectionSource);
    }

    public Dao<WebUserCustomer, Long> getWebUserCustomerDbManager() {
        return manager(WebUserCustomer.class);
    }

    public ScanTransactionDBManager getScanTransactionDbManager() {
        return manager(ScanTransaction.class);
    }

    public CountTransactionDBManager getCountTransactionDbManager() {
        return manager(CountTransaction.class);
    }

    public ReplenishmentScheduleDBManager getReplenishmentScheduleDbManager() {
        return manager(ReplenishmentSchedule.class);
    }

    /**
     * D is inferred from the caller's return type, so the cast from getDao is unchecked. If an
     * entity's DAO is not the declared manager class, the failure shows up as a ClassCastException
     * at the caller.
     */
    private <D extends Dao<T, ?>, T> D manager(Class<T> entity) {
        try {
            return getDao(entity);
        } catch (SQLException e) {
            throw new IllegalStateException("No DAO for " + entity.getSimpleName(), e);
        }
    }
}
