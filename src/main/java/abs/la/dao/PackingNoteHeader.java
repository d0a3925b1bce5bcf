/*
 * Maps one packingnoteheader row through ORMLite (DAO class PackingNoteHeaderDBManager), keyed by
 * the note number itself, which the caller supplies. Customer and consumption point are foreign
 * references that store only their ids. PackingNoteLine rows point back to a header through their
 * noteNumber column.
 */
package abs.la.dao;

import abs.la.db.PackingNoteHeaderDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A packing note: what is delivered to a customer's consumption point on a delivery date.
 */
@DatabaseTable(tableName = "packingnoteheader", daoClass = PackingNoteHeaderDBManager.class)
public class PackingNoteHeader {

    @DatabaseField(id = true)
    private long noteNumber;

    @DatabaseField(foreign = true)
    private Customer customer;

    @DatabaseField(foreign = true)
    private ConsumptionPoint consumptionPoint;

    /**
     * A long and not a Date, so ORMLite stores the number as given.
     */
    @DatabaseField
    private long deliveryDate;

    public long getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(long noteNumber) {
        this.noteNumber = noteNumber;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public ConsumptionPoint getConsumptionPoint() {
        return consumptionPoint;
    }

    public void setConsumptionPoint(ConsumptionPoint consumptionPoint) {
        this.consumptionPoint = consumptionPoint;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
