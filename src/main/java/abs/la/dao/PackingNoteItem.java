package abs.la.dao;

import abs.la.db.PackingNoteItemDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A uniquely coded item on a packing note. The note number is a plain number, so that one query
 * can list the items of several notes.
 */
@DatabaseTable(tableName = "packingnoteitem", daoClass = PackingNoteItemDBManager.class)
public class PackingNoteItem {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long noteNumber;

    @DatabaseField
    private String idCode;

    @DatabaseField
    private boolean scannedYN;

    public long getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(long noteNumber) {
        this.noteNumber = noteNumber;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public boolean isScannedYN() {
        return scannedYN;
    }

    public void setScannedYN(boolean scannedYN) {
        this.scannedYN = scannedYN;
    }
}
