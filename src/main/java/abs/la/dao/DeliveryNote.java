/*
 * A plain object for display that holds one packing note: its number, the names of the department
 * and consumption point, and the scanned and expected quantities. It has no ORMLite annotations,
 * so code fills it and no table backs it.
 */
package abs.la.dao;

/**
 * A packing note as the delivery screens list it.
 */
public class DeliveryNote {

    private long noteNumber;

    private String departmentName;

    private String consumptionPointName;

    /**
     * Plain int counts; nothing here keeps qtyScanned at or below qtyExpected.
     */
    private int qtyScanned;

    private int qtyExpected;

    public long getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(long noteNumber) {
        this.noteNumber = noteNumber;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getConsumptionPointName() {
        return consumptionPointName;
    }

    public void setConsumptionPointName(String consumptionPointName) {
        this.consumptionPointName = consumptionPointName;
    }

    public int getQtyScanned() {
        return qtyScanned;
    }

    public void setQtyScanned(int qtyScanned) {
        this.qtyScanned = qtyScanned;
    }

    public int getQtyExpected() {
        return qtyExpected;
    }

    public void setQtyExpected(int qtyExpected) {
        this.qtyExpected = qtyExpected;
    }
}
