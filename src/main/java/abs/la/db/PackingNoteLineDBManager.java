/*
 * Reads and updates packing note lines through OrmLite. getDeliveryNoteLineList runs one raw SQL
 * query that sums expected and scanned quantities per customer product over one or more note
 * numbers, joins the sums to CUSTOMERPRODUCT for the descriptions, and turns each row into a
 * DeliveryNoteLine. getPackingNoteLine and updateScannedQty find or write the line identified by a
 * note number and customer product pair. All three methods log and swallow exceptions, so callers
 * get a partial or empty list, null, or an unchanged row instead of an error.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DeliveryNoteLine;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteLine;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackingNoteLineDBManager extends LaBaseDaoImpl<PackingNoteLine, Long>{

	private final String TAG = PackingNoteLineDBManager.class.getName();

	public PackingNoteLineDBManager(ConnectionSource connectionSource, Class<PackingNoteLine> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Lines come back in the SQL sort order. If any step fails, including parsing a value partway
	 * through, the exception is logged and the lines built before the failure are returned.
	 */
	public List<DeliveryNoteLine> getDeliveryNoteLineList(List<String> noteNumbers) {
		List<DeliveryNoteLine> deliveryNoteLines = new ArrayList<DeliveryNoteLine>();

		try {

			// With exactly one note number, PACKINGSEQUENCE is also selected and becomes the first
			// sort key. With several notes, lines are ordered only by product code, size sequence
			// and finishing method code.
			boolean groupBySequence = noteNumbers.size() == 1;
			// The IN list gets one "?" per note number, so three notes give "in (?,?,?)", and the
			// numbers are bound as parameters. Result columns are 0 id, 1 product, 2 size, 3
			// finishing method, 4 expected sum and 5 scanned sum. The optional sequence column at
			// index 6 is never read.
			String sql =
					"select CUP.CUSTOMERPRODUCTID,\n" +
							"                CUP.PRODUCTDESCRIPTION,\n" +
							"                CUP.SIZEDESCRIPTION,\n" +
							"                CUP.FINMETHODDESCRIPTION,\n" +
							"                X.EXPECTEDQTY,\n" +
							"                X.SCANNEDQTY\n" +
							(groupBySequence ? ",  X.PACKINGSEQUENCE\n" : "") +
							"        from (select PNL.CUSTOMERPRODUCTID,\n" +
							"                sum(PNL.EXPECTEDQTY) EXPECTEDQTY,\n" +
							"                sum(PNL.SCANNEDQTYPDA) SCANNEDQTY\n" +
							(groupBySequence ?  ",  PNL.PACKINGSEQUENCE\n" : "") +
							"                from PACKINGNOTELINE PNL\n" +
							"                where PNL.NOTENUMBER in ("+TextUtils.join(",", Collections.nCopies(noteNumbers.size(), "?"))+")\n" +
							"        group by PNL.CUSTOMERPRODUCTID) X,\n" +
							"                CUSTOMERPRODUCT CUP\n" +
							"        where CUP.CUSTOMERPRODUCTID = X.CUSTOMERPRODUCTID\n" +
							"        order by "+(groupBySequence ? "X.PACKINGSEQUENCE, " : "") +"CUP.PRODUCTCODE, CUP.SIZESEQUENCENR, CUP.FINMETHODCODE";


			// The note numbers bind to the placeholders in list order.
			GenericRawResults<String[]> rawResult = queryRaw(sql, noteNumbers.toArray(new String[noteNumbers.size()]));

			for (String[] result : rawResult.getResults()) {
				DeliveryNoteLine line = new DeliveryNoteLine();

				// A value that does not parse as a number throws here, which ends the loop through
				// the catch below.
				line.setCustomerProductId(Long.parseLong(result[0]));
				line.setProductDescription(result[1]);
				line.setSizeDescription(result[2]);
				line.setFinMethodDescription(result[3]);
				line.setExpectedQty(Integer.parseInt(result[4]));
				line.setScannedQty(Integer.parseInt(result[5]));

				deliveryNoteLines.add(line);
			}

		} catch (Exception ex) {
			LaLog.e(TAG, "", ex);
		}

		return deliveryNoteLines;
	}

	/**
	 * The header and customer product objects are passed for the foreign columns. The first
	 * matching line is returned, or null when nothing matches or the query fails.
	 */
	public PackingNoteLine getPackingNoteLine(PackingNoteHeader header, CustomerProduct customerProduct) {
		try {
			QueryBuilder<PackingNoteLine, Long> queryBuilder = queryBuilder();
			queryBuilder.where()
					.eq("noteNumber", header)
					.and()
					.eq("customerProductId", customerProduct);

			return queryBuilder.queryForFirst();
		} catch (Exception ex) {
			LaLog.e(TAG, "", ex);
		}

		return null;
	}

	/**
	 * Only scannedQtyPDA is written, and it goes to every row with this note number and customer
	 * product rather than to the row with the object's own id. Other changed fields of the object
	 * are not saved.
	 */
	public void updateScannedQty(PackingNoteLine packingNoteLine) {
		try {
			UpdateBuilder<PackingNoteLine, Long> updateBuilder = updateBuilder();
			updateBuilder.updateColumnValue("scannedQtyPDA", packingNoteLine.getScannedQtyPDA());
			updateBuilder.where()
					.eq("noteNumber", packingNoteLine.getNoteNumber())
					.and()
					.eq("customerProductId", packingNoteLine.getCustomerProduct());

			updateBuilder.update();
		} catch (Exception ex) {
			LaLog.e(TAG, "", ex);
		}
	}
}
