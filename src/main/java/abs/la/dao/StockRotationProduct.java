/*
 * Holds one row of a stock rotation view: a product's descriptions, its quantities under and over
 * the age limit, and its ids. The class has no ORMLite annotations, so it has no table of its own.
 * Whatever query builds it fills it through the setters. No setter checks its value.
 */
package abs.la.dao;

/**
 * A product of a consumption point with its items under and over the maximum age.
 */
public class StockRotationProduct {

    private String productDescription;

    private String sizeDescription;

    private String finMethodDescription;

    /**
     * The quantities are floats rather than integers, so an unset quantity reads 0.0f.
     */
    private float underQty;

    private float overQty;

    private long countSequenceNr;

    /**
     * This is a primitive boolean, so false when set explicitly and false when never set look the
     * same.
     */
    private boolean existInConsProd;

    /**
     * Both the customer's product id and the plain product id are carried. Nothing here checks one
     * against the other.
     */
    private long customerProductId;

    private long productId;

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

    public float getUnderQty() {
        return underQty;
    }

    public void setUnderQty(float underQty) {
        this.underQty = underQty;
    }

    public float getOverQty() {
        return overQty;
    }

    public void setOverQty(float overQty) {
        this.overQty = overQty;
    }

    public long getCountSequenceNr() {
        return countSequenceNr;
    }

    public void setCountSequenceNr(long countSequenceNr) {
        this.countSequenceNr = countSequenceNr;
    }

    public boolean isExistInConsProd() {
        return existInConsProd;
    }

    public void setExistInConsProd(boolean existInConsProd) {
        this.existInConsProd = existInConsProd;
    }

    public long getCustomerProductId() {
        return customerProductId;
    }

    public void setCustomerProductId(long customerProductId) {
        this.customerProductId = customerProductId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
