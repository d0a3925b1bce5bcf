/*
 * Maps one packingnoteline row through ORMLite (DAO class PackingNoteLineDBManager), linking a
 * packing note header to a customer product with the expected quantity and the quantity scanned on
 * the device. Ids are generated. The note and the product are foreign references stored in columns
 * named noteNumber and customerProductId.
 */
package abs.la.dao;

import abs.la.db.PackingNoteLineDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The expected and the scanned quantity of one product on a packing note.
 */
@DatabaseTable(tableName = "packingnoteline", daoClass = PackingNoteLineDBManager.class)
public class PackingNoteLine {

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Despite its name, this field holds a whole PackingNoteHeader. Only the header's note number
     * is stored, so a loaded line's header has just that number filled.
     */
    @DatabaseField(foreign = true, columnName = "noteNumber")
    private PackingNoteHeader noteNumber;

    @DatabaseField(foreign = true, columnName = "customerProductId")
    private CustomerProduct customerProduct;

    @DatabaseField
    private int expectedQty;

    @DatabaseField
    private int scannedQtyPDA;

    /**
     * An int position; this class does not keep it unique within a note.
     */
    @DatabaseField
    private int packingSequence;

    public PackingNoteHeader getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(PackingNoteHeader noteNumber) {
        this.noteNumber = noteNumber;
    }

    public CustomerProduct getCustomerProduct() {
        return customerProduct;
    }

    public void setCustomerProduct(CustomerProduct customerProduct) {
        this.customerProduct = customerProduct;
    }

    public int getExpectedQty() {
        return expectedQty;
    }

    public void setExpectedQty(int expectedQty) {
        this.expectedQty = expectedQty;
    }

    public int getScannedQtyPDA() {
        return scannedQtyPDA;
    }

    public void setScannedQtyPDA(int scannedQtyPDA) {
        this.scannedQtyPDA = scannedQtyPDA;
    }

    public int getPackingSequence() {
        return packingSequence;
    }

    public void setPackingSequence(int packingSequence) {
        this.packingSequence = packingSequence;
    }
}
