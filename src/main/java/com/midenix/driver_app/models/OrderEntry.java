/*
 * Holds one delivery order's identifiers, timestamps, money amounts, current status and customer
 * and location details, built from JSON by two static factories. parseFromAbly reads a flat object
 * nested under an order key and tolerates any missing piece. parse reads an object whose data sits
 * under attributes, current-status and relationships, and falls back to a blank entry when a
 * required part is absent. Both pass their values through the long constructor; first name, last
 * name and the loading flag are outside it and are set afterwards by parseFromAbly only.
 */
package com.midenix.driver_app.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable order record; most fields have setters, but driver name, location name, mobile number,
 * VAT rate and VAT amount can only be set through the long constructor.
 */
public class OrderEntry {
    /**
     * String fields start empty, so a blank entry from the no-argument constructor reads as empty
     * text rather than null.
     */
    private String type = "";
    private String id = "";
    private String createdAt = "";
    private String updatedAt = "";
    private String reference = "";
    private String code = "";
    private String source = "";
    /**
     * Unlike the other strings this has no initializer, so it stays null in an entry built by the
     * no-argument constructor.
     */
    private String attrType;
    private String promisedTime = "";
    private double subtotal = 0.0;
    private double deliveryCharge = 0.0;
    private double discount = 0.0;
    private double total = 0.0;
    /**
     * VAT amount is kept as text, as read by optString, while the rate is an int; both parsers
     * default it to "0", not the empty string used here.
     */
    private String vatAmount = "";
    private int vatRate  = 0;
    private String couponCode = "";
    private String favorite = "";
    /**
     * sequence, statusCode, description and changedAt come from the nested current-status object,
     * not from the order's own level.
     */
    private int sequence = 0;
    private String statusCode = "";
    private String description = "";
    private String changedAt = "";
    /**
     * Read from relationships.customer.links.self in both parsers.
     */
    private String customerLink = "";
    private String customerName = "";
    /**
     * firstName and lastName are filled only by parseFromAbly, from a nested customer object;
     * customerName is a separate value read from the customer-name key.
     */
    private String firstName = "";
    private String lastName = "";
    private String driverName = "";
    private String customerMobileNumber = "";
    private String locationName = "";
    private int locationId = 0;
    /**
     * Set true only by parseFromAbly; both constructors leave it false.
     */
    private boolean isLoadingCustomerDetails = false;
    /**
     * Assigned only by the no-argument constructor; the long constructor leaves it null, so
     * entries from parseFromAbly, and from parse when it succeeds, carry no location object.
     */
    public LocationNew location;

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCustomerMobileNumber() {
        return customerMobileNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    /**
     * Blank entry with field defaults plus an empty LocationNew; parse returns one of these when
     * reading fails.
     */
    public OrderEntry() {
        location = new LocationNew();
    }


    /**
     * Copies each argument straight into its field without checks; firstName, lastName and the
     * loading flag keep their defaults and location stays null. Argument order differs from field
     * order, for example customerName follows customerLink and locationId precedes vatRate, so
     * callers must match this exact signature.
     */
    public OrderEntry(String type, String id, String createdAt, String updatedAt, String reference, String code, String source, String attrType, String promisedTime, double subtotal, double deliveryCharge, double discount, double total, String couponCode, String favorite, int sequence, String statusCode, String description, String changedAt, String customerLink, String customerName, String driverName, String locationName, String customerMobileNumber, int locationId, int vatRate, String vatAmount) {
        this.type = type;
        this.id = id;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.reference = reference;
        this.code = code;
        this.source = source;
        this.customerName = customerName;

        this.attrType = attrType;
        this.promisedTime = promisedTime;
        this.subtotal = subtotal;
        this.deliveryCharge = deliveryCharge;
        this.discount = discount;
        this.total = total;
        this.couponCode = couponCode;
        this.favorite = favorite;
        this.sequence = sequence;
        this.statusCode = statusCode;
        this.description = description;
        this.changedAt = changedAt;
        this.customerLink = customerLink;
        this.driverName = driverName;
        this.customerMobileNumber= customerMobileNumber;
        this.locationName =locationName;
        this.locationId = locationId;
        this.vatRate = vatRate;
        this.vatAmount = vatAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAttrType() {
        return attrType;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getPromisedTime() {
        return promisedTime;
    }

    public void setPromisedTime(String promisedTime) {
        this.promisedTime = promisedTime;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTotal() {
        return total;
    }

    public int getVatRate() {
        return vatRate;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChangedAt() {
        return changedAt;
    }

    public void setChangedAt(String changedAt) {
        this.changedAt = changedAt;
    }

    public String getCustomerLink() {
        return customerLink;
    }

    public void setCustomerLink(String customerLink) {
        this.customerLink = customerLink;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isLoadingCustomerDetails() {
        return isLoadingCustomerDetails;
    }

    public void setLoadingCustomerDetails(boolean loadingCustomerDetails) {
        isLoadingCustomerDetails = loadingCustomerDetails;
    }

    /**
     * Reads an order from a payload whose fields sit flat under order with hyphenated keys. Every
     * read is optional: a missing order object leaves every default, and null and absent keys both
     * fall back, because isNull is true for either. The result is marked as still loading customer
     * details.
     */
    public static OrderEntry parseFromAbly(JSONObject data) {
        JSONObject orderJSONObject = data.optJSONObject("order");
        // Defaults kept when no order object exists; with an order object present, a missing id
        // becomes "0" rather than "".
        String id = "";
        String createdAt = "";
        String updatedAt = "";
        String reference = "";
        String code = "";
        String source = "";
        String attrType = "";
        String promisedTime = "";
        double subtotal = 0.0;
        double deliveryCharge = 0.0;
        double discount = 0.0;
        double total = 0.0;
        String vatAmount = "";
        int vatRate  = 0;
        String couponCode = "";
        String favorite = "";
        int sequence = 0;
        String statusCode = "";
        String description = "";
        String changedAt = "";
        String customerLink = "";
        String customerName = "";
        String driverName = "";
        String locationName = "";
        int locationId = 0;
        String customerMobileNumber = "";
        String firstName = "";
        String lastName = "";

        // Without an order object every local keeps its default and an entry is still returned.
        if (orderJSONObject != null) {
            // The id is read as an int and turned back into text, so 42 gives "42", while an
            // absent id or a value optInt cannot convert gives "0".
            id = String.valueOf(orderJSONObject.isNull("id") ? 0 : orderJSONObject.optInt("id"));
            driverName = orderJSONObject.isNull("driver-name") ? "" : orderJSONObject.optString("driver-name");
            locationName = orderJSONObject.isNull("location-name") ? "" : orderJSONObject.optString("location-name");
            // optInt returns 0 for a present value it cannot convert.
            locationId = orderJSONObject.isNull("location-id") ? 0 : orderJSONObject.optInt("location-id");
            customerMobileNumber = orderJSONObject.isNull("mobile") ? "" : orderJSONObject.optString("mobile");
            createdAt = orderJSONObject.isNull("created-at") ? "" : orderJSONObject.optString("created-at");
            updatedAt = orderJSONObject.isNull("updated-at") ? "" : orderJSONObject.optString("updated-at");
            reference = orderJSONObject.isNull("reference") ? "" : orderJSONObject.optString("reference");
            customerName = orderJSONObject.isNull("customer-name") ? "" : orderJSONObject.optString("customer-name");
            code = orderJSONObject.isNull("code") ? "" : orderJSONObject.optString("code");
            source = orderJSONObject.isNull("source") ? "" : orderJSONObject.optString("source");
            attrType = orderJSONObject.isNull("type") ? "" : orderJSONObject.optString("type");
            promisedTime = orderJSONObject.isNull("promised-time") ? "" : orderJSONObject.optString("promised-time");
            // optDouble yields NaN for a present value it cannot read as a number, such as "abc";
            // only null or absent keys become 0 here.
            subtotal = orderJSONObject.isNull("subtotal") ? 0 : orderJSONObject.optDouble("subtotal");
            deliveryCharge = orderJSONObject.isNull("delivery-charge") ? 0 : orderJSONObject.optDouble("delivery-charge");
            // optInt truncates a fractional number, so a vat-rate of 12.5 is stored as 12.
            vatRate = orderJSONObject.isNull("vat-rate") ? 0 : orderJSONObject.optInt("vat-rate");
            // Kept as text: a number such as 3.5 comes back as "3.5", and null or absent gives
            // "0".
            vatAmount = orderJSONObject.isNull("vat-amount") ? "0" : orderJSONObject.optString("vat-amount");
            discount = orderJSONObject.isNull("discount") ? 0 : orderJSONObject.optDouble("discount");
            total = orderJSONObject.isNull("total") ? 0 : orderJSONObject.optDouble("total");
            couponCode = orderJSONObject.isNull("coupon-code") ? "" : orderJSONObject.optString("coupon-code");
            favorite = orderJSONObject.isNull("favorite") ? "" : orderJSONObject.optString("favorite");
            // Status fields come from the nested current-status object; without it they stay at
            // their defaults.
            JSONObject currentStatus = orderJSONObject.optJSONObject("current-status");
            if (currentStatus != null) {
                sequence = currentStatus.isNull("sequence") ? 0 : currentStatus.optInt("sequence");
                statusCode = currentStatus.isNull("code") ? "" : currentStatus.optString("code");
                description = currentStatus.isNull("description") ? "" : currentStatus.optString("description");
                changedAt = currentStatus.isNull("changed-at") ? "" : currentStatus.optString("changed-at");
            }
            // The customer link sits three objects deep; any missing level leaves it empty.
            JSONObject relationships = orderJSONObject.optJSONObject("relationships");
            if (relationships != null) {
                JSONObject customer = relationships.optJSONObject("customer");
                if (customer != null) {
                    JSONObject links = customer.optJSONObject("links");
                    if (links != null) {
                        customerLink = links.isNull("self") ? "" : links.optString("self");
                    }
                }
            }

            // Names come from a customer object directly inside order, a different place from
            // relationships.customer used for the link.
            JSONObject customerObj = orderJSONObject.optJSONObject("customer");
            if (customerObj != null) {
                firstName = customerObj.isNull("first-name") ? "" : customerObj.optString("first-name");
                lastName = customerObj.isNull("last-name") ? "" : customerObj.optString("last-name");
            }
        }

        // The entry's type is the literal order here, while the payload's own type key went into
        // attrType.
        OrderEntry order = new OrderEntry("order", id, createdAt, updatedAt, reference,
                code, source, attrType, promisedTime, subtotal, deliveryCharge, discount,
                total, couponCode, favorite, sequence, statusCode, description, changedAt, customerLink,
                customerName, driverName, locationName, customerMobileNumber, locationId, vatRate, vatAmount);
        // Names and the loading flag are not constructor arguments, so they are set after
        // construction.
        order.setFirstName(firstName);
        order.setLastName(lastName);
        order.setLoadingCustomerDetails(true);

        return order;
    }

    /**
     * Reads one order in a resource layout: type and id at the top, data under attributes, status
     * under attributes.current-status and the customer link under relationships. Unlike
     * parseFromAbly, a missing attributes, current-status, relationships, customer, links or self
     * throws JSONException, which is printed and replaced by a blank entry from the no-argument
     * constructor.
     */
    public static OrderEntry parse(JSONObject orderJSONObject) {
        try {
            // The get methods throw JSONException when a present value cannot be read as the asked
            // type, sending control to the fallback; isNull only guards the null and absent cases.
            String type = orderJSONObject.isNull("type") ?  "" : orderJSONObject.getString("type");
            // The id is kept as text here, whereas parseFromAbly converts it through an int.
            String id = orderJSONObject.isNull("id") ?  "" : orderJSONObject.getString("id");
            // Required: getJSONObject throws if attributes is absent or not an object.
            JSONObject attrs = orderJSONObject.getJSONObject("attributes");
            // These four reads use optString, so an odd value here never aborts the parse the way
            // a getString read can.
            String driverName = attrs.isNull("driver-name") ? "" : attrs.optString("driver-name");
            String locationName = attrs.isNull("location-name") ? "" : attrs.optString("location-name");
            int locationId = attrs.isNull("location-id") ? 0 : attrs.optInt("location-id");
            String customerMobileNumber = attrs.isNull("mobile") ? "" : attrs.optString("mobile");
            String customerName = attrs.isNull("customer-name") ?  "" : attrs.optString("customer-name");
            String createdAt = attrs.isNull("created-at")  ?  "" : attrs.getString("created-at");
            String updatedAt = attrs.isNull("updated-at") ?  "" : attrs.getString("updated-at");
            String reference = attrs.isNull("reference") ?  "" : attrs.getString("reference");
            String code = attrs.isNull("code") ?  "" : attrs.getString("code");
            String source = attrs.isNull("source") ?  "" : attrs.getString("source");
            String attrType = attrs.isNull("type") ?  "" : attrs.getString("type");
            String promisedTime = attrs.isNull("promised-time") ?  "" : attrs.getString("promised-time");
            // Same defaults as parseFromAbly: rate 0 and amount "0" when null or absent, and a
            // fractional rate is truncated.
            int vatRate  = attrs.isNull("vat-rate") ? 0 : attrs.optInt("vat-rate");
            String vatAmount = attrs.isNull("vat-amount") ? "0" : attrs.optString("vat-amount");
            // getDouble throws on a value it cannot read as a number, so unlike parseFromAbly a
            // bad amount drops the whole entry rather than becoming NaN.
            double subtotal = attrs.isNull("subtotal") ?  0.0 : attrs.getDouble("subtotal");
            double deliveryCharge = attrs.isNull("delivery-charge") ?  0.0 : attrs.getDouble("delivery-charge");
            double discount = attrs.isNull("discount") ?  0.0 : attrs.getDouble("discount");
            double total = attrs.isNull("total") ?  0.0 : attrs.getDouble("total");
            String couponCode = attrs.isNull("coupon-code") ?  "" : attrs.getString("coupon-code");
            String favorite = attrs.isNull("favorite") ?  "" : attrs.getString("favorite");
            // Required: getJSONObject throws if current-status is absent or not an object.
            JSONObject currentStatus = attrs.getJSONObject("current-status");
            int sequence = currentStatus.isNull("sequence") ?  0 : currentStatus.getInt("sequence");
            String statusCode = currentStatus.isNull("code") ?  "" : currentStatus.getString("code");
            String description = currentStatus.isNull("description") ?  "" : currentStatus.getString("description");
            String changedAt = currentStatus.isNull("changed-at") ?  "" : currentStatus.getString("changed-at");
            // The link path has no null checks; any missing level, including self, leads to the
            // blank fallback entry.
            JSONObject relationships = orderJSONObject.getJSONObject("relationships");
            JSONObject customer = relationships.getJSONObject("customer");
            JSONObject links = customer.getJSONObject("links");
            String customerLink = links.getString("self");
            // On this path location stays null and firstName, lastName and the loading flag keep
            // their defaults.
            return new OrderEntry(type, id, createdAt, updatedAt, reference,
                    code, source, attrType, promisedTime, subtotal, deliveryCharge, discount,
                    total, couponCode, favorite, sequence, statusCode, description, changedAt, customerLink,
                    customerName, driverName, locationName, customerMobileNumber, locationId, vatRate, vatAmount);

        } catch (JSONException e) {
            // The error is only printed; the caller still receives an entry.
            e.printStackTrace();
        }

        // Fallback blank entry: id "", total 0.0, attrType null and an empty LocationNew.
        return new OrderEntry();
    }


}
