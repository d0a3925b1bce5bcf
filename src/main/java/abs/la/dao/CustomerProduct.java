/*
 * Maps one customerproduct row through ORMLite (DAO class CustomerProductDBManager): the ids and
 * codes of a product, its size and finishing method, stored flat in each row together with their
 * descriptions. A second group of plain fields carries per-count working values, such as quantity,
 * the counted and added flags, the ordering method and stock quantities. Those fields have no
 * column, so a save through ORMLite drops them and a plain load leaves them at 0 or false.
 */
package abs.la.dao;

import abs.la.db.CustomerProductDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product (article, size and finishing method) that a customer has in use.
 * The fields after customer are not stored: the queries of CustomerProductDBManager fill them.
 */
@DatabaseTable(tableName = "customerproduct", daoClass = CustomerProductDBManager.class)
public class CustomerProduct {

    /**
     * The caller supplies the primary key (id = true); it is not generated, so it must be set
     * before the row is created.
     */
    @DatabaseField(id = true)
    private long customerProductId;

    @DatabaseField
    private long productId;

    @DatabaseField
    private long sizeId;

    @DatabaseField
    private long finishingMethodId;

    @DatabaseField
    private String productCode;

    @DatabaseField
    private String productDescription;

    @DatabaseField
    private String sizeCode;

    @DatabaseField
    private String sizeDescription;

    /**
     * A numeric column, so sorting on it orders sizes by number and not as text.
     */
    @DatabaseField
    private long sizeSequenceNr;

    @DatabaseField
    private String finMethodCode;

    @DatabaseField
    private String finMethodDescription;

    /**
     * This is a String in a column spelled IsUniquelyCodedYN with a capital I, unlike the boolean
     * YN fields such as extralessYN, so any test must compare its text.
     */
    @DatabaseField(columnName = "IsUniquelyCodedYN")
    private String uniquelyCodedYN;

    /**
     * Stored as a String, not as a number or a boolean.
     */
    @DatabaseField
    private String onSiteInventory;

    @DatabaseField
    private boolean occupancyRelated;

    /**
     * A foreign reference; only the customer's id is stored in the row.
     */
    @DatabaseField(foreign = true)
    private Customer customer;

    /**
     * A long, while the quantities normStockQty and standardDeliveryQty below are ints.
     */
    private long quantity;

    /**
     * Nothing here ties this flag to quantity, so a product can be marked counted with a quantity
     * of 0.
     */
    private boolean counted;

    private boolean added;

    /**
     * An int code; this class attaches no meaning to its values.
     */
    private int orderingMethod;

    private int normStockQty;

    private int standardDeliveryQty;

    private boolean extralessYN;

    /**
     * A long like the timestamps of the transaction classes. It is 0 until set, because no column
     * fills it.
     */
    private long countTimestamp;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public CustomerProduct() {
    }

    /**
     * Sets only the key. For example, new CustomerProduct(12) gives an object whose strings are
     * null, numbers 0 and flags false.
     */
    public CustomerProduct(long customerProductId) {
        this.customerProductId = customerProductId;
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

    public long getSizeId() {
        return sizeId;
    }

    public void setSizeId(long sizeId) {
        this.sizeId = sizeId;
    }

    public long getFinishingMethodId() {
        return finishingMethodId;
    }

    public void setFinishingMethodId(long finishingMethodId) {
        this.finishingMethodId = finishingMethodId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getSizeCode() {
        return sizeCode;
    }

    public void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
    }

    public String getSizeDescription() {
        return sizeDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public long getSizeSequenceNr() {
        return sizeSequenceNr;
    }

    public void setSizeSequenceNr(long sizeSequenceNr) {
        this.sizeSequenceNr = sizeSequenceNr;
    }

    public String getFinMethodCode() {
        return finMethodCode;
    }

    public void setFinMethodCode(String finMethodCode) {
        this.finMethodCode = finMethodCode;
    }

    public String getFinMethodDescription() {
        return finMethodDescription;
    }

    public void setFinMethodDescription(String finMethodDescription) {
        this.finMethodDescription = finMethodDescription;
    }

    public String getUniquelyCodedYN() {
        return uniquelyCodedYN;
    }

    public void setUniquelyCodedYN(String uniquelyCodedYN) {
        this.uniquelyCodedYN = uniquelyCodedYN;
    }

    public String getOnSiteInventory() {
        return onSiteInventory;
    }

    public void setOnSiteInventory(String onSiteInventory) {
        this.onSiteInventory = onSiteInventory;
    }

    public boolean isOccupancyRelated() {
        return occupancyRelated;
    }

    public void setOccupancyRelated(boolean occupancyRelated) {
        this.occupancyRelated = occupancyRelated;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public boolean isCounted() {
        return counted;
    }

    public void setCounted(boolean counted) {
        this.counted = counted;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public int getOrderingMethod() {
        return orderingMethod;
    }

    public void setOrderingMethod(int orderingMethod) {
        this.orderingMethod = orderingMethod;
    }

    public int getNormStockQty() {
        return normStockQty;
    }

    public void setNormStockQty(int normStockQty) {
        this.normStockQty = normStockQty;
    }

    public int getStandardDeliveryQty() {
        return standardDeliveryQty;
    }

    public void setStandardDeliveryQty(int standardDeliveryQty) {
        this.standardDeliveryQty = standardDeliveryQty;
    }

    public boolean isExtralessYN() {
        return extralessYN;
    }

    public void setExtralessYN(boolean extralessYN) {
        this.extralessYN = extralessYN;
    }

    public long getCountTimestamp() {
        return countTimestamp;
    }

    public void setCountTimestamp(long countTimestamp) {
        this.countTimestamp = countTimestamp;
    }
}
