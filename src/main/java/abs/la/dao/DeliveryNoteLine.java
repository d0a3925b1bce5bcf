/*
 * A plain object with no ORMLite mapping, identified by customerProductId alone. The product, size
 * and finishing method descriptions are copied in as text, so it can be shown without a
 * CustomerProduct lookup.
 */
package abs.la.dao;

/**
 * A product's quantities over one or several packing notes.
 */
public class DeliveryNoteLine {

    private long customerProductId;

    private String productDescription;

    private String sizeDescription;

    private String finMethodDescription;

    /**
     * Expected and scanned are separate ints, and the reader works out their difference. For
     * example, expected 10 and scanned 7 leave 3 still to scan.
     */
    private int expectedQty;

    private int scannedQty;

    public long getCustomerProductId() {
        return customerProductId;
    }

    public void setCustomerProductId(long customerProductId) {
        this.customerProductId = customerProductId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getSizeDescription() {
        return sizeDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public String getFinMethodDescription() {
        return finMethodDescription;
    }

    public void setFinMethodDescription(String finMethodDescription) {
        this.finMethodDescription = finMethodDescription;
    }

    public int getExpectedQty() {
        return expectedQty;
    }

    public void setExpectedQty(int expectedQty) {
        this.expectedQty = expectedQty;
    }

    public int getScannedQty() {
        return scannedQty;
    }

    public void setScannedQty(int scannedQty) {
        this.scannedQty = scannedQty;
    }
}
