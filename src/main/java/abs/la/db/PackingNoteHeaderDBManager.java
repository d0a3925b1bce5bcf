/*
 * Manages packing note headers. It purges old notes by delivery date and counts a customer's
 * notes. It also lists notes, distinct delivery dates and per-note delivery summaries for the
 * customer returned by LinenAssistantApp.getLastCustomer(). getDeliveryDates and
 * existsPackingNotesForCustomer build on getPackingNotesForCustomer, which gives an empty list on
 * failure. getDeliveryNoteList joins the header, line and consumption point tables in raw SQL to
 * sum scanned and expected quantities per note.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.dao.Customer;
import abs.la.dao.DeliveryNote;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.PackingNoteHeader;
import abs.la.util.Utils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to deal with the persistence of {@link abs.la.dao.PackingNoteHeader} objects.
 */
public class PackingNoteHeaderDBManager extends LaBaseDaoImpl<PackingNoteHeader, Long> {

    /**
     * the TAG used for debugging purposes
     */
    private final String TAG = PackingNoteHeaderDBManager.class.getName();

    /**
     * ORMLite required Constructor
     * */
    public PackingNoteHeaderDBManager(ConnectionSource connectionSource, Class<PackingNoteHeader> clazz) throws SQLException {
        super(connectionSource, clazz);
    }

    public void deleteOldPackingNotes() throws SQLException {
        DeleteBuilder<PackingNoteHeader, Long> deleteBuilder = deleteBuilder();
        // Deletes the notes whose delivery date lies more than 4 days before now.
        deleteBuilder.where().lt("deliveryDate", Utils.fromDateToLong(Utils.getSysDate()) - TimeUnit.DAYS.toMillis(4));
        // Four days is 345,600,000 ms. A note is removed when its deliveryDate is strictly below
        // the current system time in millis minus that amount, so a note exactly at the boundary
        // stays.
        delete(deleteBuilder.prepare());
    }

    public int getNumberOfPackingNotesForCustomer(Customer customer) {

        long count = 0;

        try {
            // countOf runs a COUNT query, so no rows are loaded; on SQLException the count stays
            // 0.
            count = queryBuilder().where().eq("customer_id", customer).countOf();
        } catch (SQLException e) {
            LaLog.e(TAG, "", e);
        }

        return (int) count;
    }

    public List<Long> getDeliveryDates() {

        // The LinkedHashSet drops repeated dates but keeps first-seen order. Because the notes
        // come sorted by deliveryDate ascending, the result is ascending and distinct. Example:
        // dates 5, 5, 9 give [5, 9].
        Set<Long> uniqueDates = new LinkedHashSet<Long>();
        List<Long> listDates = new ArrayList<Long>();

        try {

            List<PackingNoteHeader> packingNoteHeaderList = getPackingNotesForCustomer();

            if (!packingNoteHeaderList.isEmpty()) {
                for (PackingNoteHeader packingNoteHeader : packingNoteHeaderList) {
                    uniqueDates.add(packingNoteHeader.getDeliveryDate());
                }
            }

            listDates.addAll(uniqueDates);
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        return listDates;
    }

    public List<PackingNoteHeader> getPackingNotesForCustomer() {

        // The list starts empty and is replaced only when the query succeeds, so a failure returns
        // an empty list, never null.
        List<PackingNoteHeader> packingNoteHeaderList = new ArrayList<PackingNoteHeader>();

        try {
            QueryBuilder<PackingNoteHeader, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("customer_id", LinenAssistantApp.getLastCustomer());
            queryBuilder.orderBy("deliveryDate", true);
            packingNoteHeaderList = queryBuilder.query();
        } catch (Exception e) {
            LaLog.e(TAG, "", e);
        }

        return packingNoteHeaderList;
    }

    public boolean existsPackingNotesForCustomer() {

        List<PackingNoteHeader> packingNoteHeaderList = getPackingNotesForCustomer();
        return !packingNoteHeaderList.isEmpty();
    }

    public List<DeliveryNote> getDeliveryNoteList(Long deliveryDateMillis) {

        List<DeliveryNote> deliveryNoteList = new ArrayList<DeliveryNote>();
        GenericRawResults<String[]> notes = null;

        try {

            // The inner query sums line quantities per note number for the given delivery date and
            // customer, counting a missing PDA scanned quantity as 0. The outer query adds the
            // department and consumption point names and sorts by note number. Both parameters are
            // bound as strings.
            notes = queryRaw(
                    "select X.NOTENUMBER,\n" +
                            "       CP.DEPARTMENTNAME,\n" +
                            "       CP.CONSPOINTNAME,\n" +
                            "       X.SCANNED,\n" +
                            "       X.EXPECTED\n" +
                            "  from (select PN.NOTENUMBER,\n" +
                            "               sum(IFNULL(PNL.SCANNEDQTYPDA, 0)) SCANNED,\n" +
                            "               sum(PNL.EXPECTEDQTY) EXPECTED,\n" +
                            "               PN.CONSUMPTIONPOINT_ID\n" +
                            "          from PACKINGNOTEHEADER PN, PACKINGNOTELINE PNL\n" +
                            "         where PNL.NOTENUMBER = PN.NOTENUMBER\n" +
                            "           and PN.DELIVERYDATE = ?\n" +
                            "           and PN.CUSTOMER_ID = ?\n" +
                            "         group by PN.NOTENUMBER) X,\n" +
                            "       CONSUMPTIONPOINT CP\n" +
                            " where CP.CONSUMPTIONPOINTID = X.CONSUMPTIONPOINT_ID\n" +
                            " order by X.NOTENUMBER asc", String.valueOf(deliveryDateMillis), String.valueOf(LinenAssistantApp.getLastCustomer().getCustomerId()));


            // Columns are read by position in select order: note number, department name,
            // consumption point name, scanned sum, expected sum.
            for (String[] values : notes.getResults()) {

                DeliveryNote deliveryNote = new DeliveryNote();
                deliveryNote.setNoteNumber(Long.parseLong(values[0]));
                deliveryNote.setDepartmentName(values[1]);
                deliveryNote.setConsumptionPointName(values[2]);
                deliveryNote.setQtyScanned(Integer.parseInt(values[3]));
                deliveryNote.setQtyExpected(Integer.parseInt(values[4]));
                deliveryNoteList.add(deliveryNote);
            }

        } catch (SQLException e) {
            // A SQLException is logged and the list is returned as it stands, which is empty when
            // the query itself failed.
            LaLog.e(TAG, "", e);
        }

        return deliveryNoteList;
    }
}
