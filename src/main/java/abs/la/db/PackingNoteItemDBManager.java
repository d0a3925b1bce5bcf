/*
 * Reads and updates PackingNoteItem rows by id code and note number. It counts the items on a
 * customer's packing notes with a raw join, fetches single items, lists unscanned items for a set
 * of note numbers, and writes the scanned flag. Errors are logged and reported as 0 or null
 * instead of being thrown.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.PackingNoteItem;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to deal with the persistence of {@link abs.la.dao.PackingNoteItem} objects.
 */
public class PackingNoteItemDBManager extends LaBaseDaoImpl<PackingNoteItem, Long> {

    /**
     * the TAG used for debugging purposes
     */
    private final String TAG = PackingNoteItemDBManager.class.getName();

    /**
     * ORMLite required Constructor
     */
    public PackingNoteItemDBManager(ConnectionSource connectionSource, Class<PackingNoteItem> clazz) throws SQLException {
        super(connectionSource, clazz);
    }

    public int getNumberOfPackingNoteItemsForCustomer(long customerId) {

        int result = 0;

        try {
            // count(1) over the join of items with headers gives one row with one column, read as
            // the first cell of the first result row; the customer is matched on the header's
            // customer_id.
            String query = "SELECT count(1)" +
                    "   FROM packingnoteitem pni," +
                    "        packingnoteheader pnh" +
                    "  WHERE pni.noteNumber = pnh.noteNumber" +
                    " AND        pnh.customer_id = ?";
            GenericRawResults<String[]> res = queryRaw(query, String.valueOf(customerId));

            result = Integer.parseInt(res.getResults().get(0)[0]);

        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }

        return result;
    }

    public PackingNoteItem getPackingNoteItem(String idCode) {

        PackingNoteItem packingNoteItem = null;

        try {
            QueryBuilder<PackingNoteItem, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("idCode", idCode);
            // queryForFirst yields the first item with this id code, or null when none exists or
            // the query fails. No note number is in the filter, so an item from any note can be
            // the one returned.
            packingNoteItem = queryBuilder.queryForFirst();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        return packingNoteItem;
    }

    public PackingNoteItem getPackingNoteItem(String idCode, long noteNumber) {

        PackingNoteItem packingNoteItem = null;

        try {
            QueryBuilder<PackingNoteItem, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("idCode", idCode)
                    .and()
                    .eq("noteNumber", noteNumber);

            packingNoteItem = queryBuilder.queryForFirst();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        return packingNoteItem;
    }

    public List<PackingNoteItem> retrievePackingNoteItems(List<String> noteNumberList) {

        List<PackingNoteItem> packingNoteItems = null;

        try {
            QueryBuilder<PackingNoteItem, Long> queryBuilder = queryBuilder();
            // Each note number is bound as its own parameter.
            List<SelectArg> noteNumbers = new ArrayList<>();
            for (String noteNumber : noteNumberList) {
                noteNumbers.add(new SelectArg(noteNumber));
            }
            // Only items with scannedYN false whose note number is in the list are returned; if
            // anything throws, the result stays null.
            queryBuilder.where().eq("scannedYN", false)
                    .and().in("noteNumber", noteNumbers);
            packingNoteItems = queryBuilder.query();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        return packingNoteItems;
    }

    public void updateScannedValue(PackingNoteItem item) {

        try {
            UpdateBuilder<PackingNoteItem, Long> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("scannedYN", item.isScannedYN());
            // Every row with this id code gets the item's scanned flag, whatever its note number;
            // the item's other fields are not written.
            updateBuilder.where().eq("idCode", item.getIdCode());
            updateBuilder.update();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }
    }
}
