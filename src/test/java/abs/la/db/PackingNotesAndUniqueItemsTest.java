/*
 * Seeds customer 1 with consumption points 10 (Surgery) and 20 (Ward), products 100 (code A) and
 * 101 (code B), packing notes 1 to 4, three note lines and four items. Separate tests then query
 * and update headers, lines and items through their DB managers. The last test checks that
 * UniqueItemDBManager returns an id code of over 200000 characters whole.
 */
package abs.la.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import abs.la.LinenAssistantApp;
import abs.la.dao.ConsumptionPoint;
import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.dao.DeliveryNote;
import abs.la.dao.DeliveryNoteLine;
import abs.la.dao.PackingNoteHeader;
import abs.la.dao.PackingNoteItem;
import abs.la.dao.PackingNoteLine;
import abs.la.dao.UniqueItem;
import abs.la.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Packing notes 1 and 2 of today, 3 of yesterday and 4 of five days ago. */
@RunWith(RobolectricTestRunner.class)
public class PackingNotesAndUniqueItemsTest {

    /**
     * One day in milliseconds, used to step back from TODAY.
     */
    private static final long DAY_MS = 86400000;
    private static final long TODAY = Utils.getTodayAtMidnightTimestamp();

    private final DatabaseHelper helper = DatabaseHelper.getInstance();
    private final Customer customer = new Customer();
    /**
     * The array has five slots so that the index equals the note number. Index 0 stays empty.
     */
    private final PackingNoteHeader[] notes = new PackingNoteHeader[5];
    private final CustomerProduct[] products = {new CustomerProduct(100), new CustomerProduct(101)};

    @Before
    public void seed() throws Exception {
        customer.setCustomerId(1);
        helper.getDao(Customer.class).create(customer);
        LinenAssistantApp.setLastCustomer(customer);
        ConsumptionPoint[] points = {new ConsumptionPoint(), new ConsumptionPoint()};
        for (int i = 0; i < 2; i++) {
            points[i].setConsumptionPointId(10 * (i + 1));
            points[i].setDepartmentName(i == 0 ? "Surgery" : "Ward");
            helper.getDao(ConsumptionPoint.class).create(points[i]);
            products[i].setProductCode(i == 0 ? "A" : "B");
            helper.getDao(CustomerProduct.class).create(products[i]);
        }
        // Slot 0 is filler so that deliveryDays[note] matches note numbers 1 to 4.
        long[] deliveryDays = {0, TODAY, TODAY, TODAY - DAY_MS, TODAY - 5 * DAY_MS};
        for (int note = 1; note <= 4; note++) {
            notes[note] = new PackingNoteHeader();
            notes[note].setNoteNumber(note);
            notes[note].setCustomer(customer);
            // Only note 2 goes to the Ward point (id 20). Notes 1, 3 and 4 go to Surgery (id 10).
            notes[note].setConsumptionPoint(points[note == 2 ? 1 : 0]);
            notes[note].setDeliveryDate(deliveryDays[note]);
            helper.getDao(PackingNoteHeader.class).create(notes[note]);
        }
        // note, product, expected, scanned, packing sequence
        for (int[] line : new int[][]{{1, 0, 5, 2, 2}, {1, 1, 3, 0, 1}, {2, 0, 4, 0, 1}}) {
            PackingNoteLine noteLine = new PackingNoteLine();
            noteLine.setNoteNumber(notes[line[0]]);
            noteLine.setCustomerProduct(products[line[1]]);
            noteLine.setExpectedQty(line[2]);
            noteLine.setScannedQtyPDA(line[3]);
            noteLine.setPackingSequence(line[4]);
            helper.getDao(PackingNoteLine.class).create(noteLine);
        }
        for (String item : new String[]{"1 X1", "1 X2 scanned", "2 Y1", "3 Z1"}) {
            PackingNoteItem noteItem = new PackingNoteItem();
            // "1 X2 scanned" gives note 1, code "X2" and scanned true. This parsing only works for
            // one-digit note numbers and two-character codes.
            noteItem.setNoteNumber(Long.parseLong(item.substring(0, 1)));
            noteItem.setIdCode(item.substring(2, 4));
            noteItem.setScannedYN(item.endsWith("scanned"));
            helper.getDao(PackingNoteItem.class).create(noteItem);
        }
    }

    @Test
    public void packingNoteHeaders() throws Exception {
        PackingNoteHeaderDBManager headers = helper.getDao(PackingNoteHeader.class);
        assertEquals(4, headers.getNumberOfPackingNotesForCustomer(customer));
        // The dates come back ascending and without repeats: notes 1 and 2 share TODAY, so TODAY
        // appears once.
        assertEquals(Arrays.asList(TODAY - 5 * DAY_MS, TODAY - DAY_MS, TODAY), headers.getDeliveryDates());

        List<DeliveryNote> today = headers.getDeliveryNoteList(TODAY);
        assertEquals(2, today.size());
        // The first of today's notes is note 1 at Surgery. It has 2 + 0 = 2 scanned and 5 + 3 = 8
        // expected.
        assertEquals("Surgery", today.get(0).getDepartmentName());
        assertEquals(2, today.get(0).getQtyScanned());
        assertEquals(8, today.get(0).getQtyExpected());

        headers.deleteOldPackingNotes();
        // The date from five days ago is gone and yesterday is kept, so the deletion cutoff falls
        // between those two days.
        assertEquals(Arrays.asList(TODAY - DAY_MS, TODAY), headers.getDeliveryDates());
    }

    @Test
    public void packingNoteLines() throws Exception {
        PackingNoteLineDBManager lines = helper.getDao(PackingNoteLine.class);
        List<DeliveryNoteLine> one = lines.getDeliveryNoteLineList(Arrays.asList("1"));
        // Product 101 comes before 100, matching B's packing sequence 1 ahead of A's 2.
        assertEquals(101, one.get(0).getCustomerProductId());
        assertEquals(100, one.get(1).getCustomerProductId());
        List<DeliveryNoteLine> both = lines.getDeliveryNoteLineList(Arrays.asList("1", "2"));
        assertEquals(100, both.get(0).getCustomerProductId());
        // With both notes, product 100 is summed: 5 + 4 = 9 expected and 2 + 0 = 2 scanned.
        assertEquals(9, both.get(0).getExpectedQty());
        assertEquals(2, both.get(0).getScannedQty());

        PackingNoteLine line = lines.getPackingNoteLine(notes[1], products[0]);
        assertEquals(5, line.getExpectedQty());
        line.setScannedQtyPDA(4);
        lines.updateScannedQty(line);
        // Reading the line again shows that the update reached the stored row.
        assertEquals(4, lines.getPackingNoteLine(notes[1], products[0]).getScannedQtyPDA());
    }

    @Test
    public void packingNoteItems() throws Exception {
        PackingNoteItemDBManager items = helper.getDao(PackingNoteItem.class);
        // All four items belong to notes 1 to 3, which are all customer 1's.
        assertEquals(4, items.getNumberOfPackingNoteItemsForCustomer(1));
        assertEquals(2, items.getPackingNoteItem("Y1").getNoteNumber());
        // X1 belongs to note 1, so asking for it under note 2 finds nothing.
        assertNull(items.getPackingNoteItem("X1", 2));

        List<PackingNoteItem> unscanned = items.retrievePackingNoteItems(Arrays.asList("1", "2"));
        // X2 is left out because it is already scanned, and Z1 because note 3 was not asked for.
        assertEquals(2, unscanned.size());
        assertEquals("X1", unscanned.get(0).getIdCode());
        assertEquals("Y1", unscanned.get(1).getIdCode());
        PackingNoteItem item = items.getPackingNoteItem("X1", 1);
        item.setScannedYN(true);
        items.updateScannedValue(item);
        // Once X1 is marked scanned, Y1 is the only unscanned item left.
        assertEquals("Y1", items.retrievePackingNoteItems(Arrays.asList("1", "2")).get(0).getIdCode());
    }

    @Test
    public void uniqueItemsAreReadBackWholeAcrossSlices() throws Exception {
        StringBuilder idCodes = new StringBuilder();
        // Appends "ID" plus the current length each time, giving "ID0,ID4,ID8,...", until the text
        // is over 200000 characters.
        while (idCodes.length() <= 200000) {
            idCodes.append("ID").append(idCodes.length()).append(',');
        }
        UniqueItemDBManager uniqueItems = helper.getDao(UniqueItem.class);
        for (long id = 1; id <= 2; id++) {
            UniqueItem item = new UniqueItem();
            item.setId(id);
            item.setIdCode(id == 1 ? idCodes.toString() : "other");
            item.setCustomerProductId(100);
            // The owner Customer carries only an id, which is all the foreign column stores. Item
            // 2 belongs to customer 2, not the test's customer.
            Customer owner = new Customer();
            owner.setCustomerId(id);
            item.setCustomer(owner);
            uniqueItems.create(item);
        }

        List<UniqueItem> read = uniqueItems.getUniqueItemsForCustomerBuffered(customer);

        // Only item 1 belongs to customer 1, and it must come back with its whole id code and
        // product 100.
        assertEquals(1, read.size());
        assertEquals(idCodes.toString(), read.get(0).getIdCode());
        assertEquals(100, read.get(0).getCustomerProductId());
    }
}
