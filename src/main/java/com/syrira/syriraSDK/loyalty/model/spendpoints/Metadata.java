package com.syrira.syriraSDK.loyalty.model.spendpoints;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;
import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;
import com.syrira.syriraSDK.loyalty.model.localization.Localized;

/**
 * Metadata with quantity, sku, amount and a localized description.
 */
public class Metadata implements Parcelable {
    @JsonIgnore
    public static final Creator<Metadata> CREATOR =
        new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(Parcel source) {
                return new Metadata(source);
            }

            @Override
            public Metadata[] newArray(int size) {
                return new Metadata[size];
            }
        };

    @JsonKey("quantity")
    private int quantity;

    @JsonKey("sku")
    private String sku;

    @JsonKey("amount")
    private int amount;

    @JsonKey("description")
    private Localized<String> description;

    /**
     * Instantiates a new Metadata.
     */
    public Metadata() {
    }

    /**
     * Instantiates a new Metadata.
     *
     * @param quantity    quantity
     * @param sku         sku
     * @param amount      amount
     * @param description localized description
     */
    public Metadata(int quantity, String sku, int amount, Localized<String> description) {
        this.quantity = quantity;
        this.sku = sku;
        this.amount = amount;
        this.description = description;
    }

    protected Metadata(Parcel in) {
        this.quantity = in.readInt();
        this.sku = in.readString();
        this.amount = in.readInt();
        // The description travels as a Serializable, so Localized must be serializable. The cast
        // is unchecked, so a wrong type shows up only later, as a ClassCastException when it is
        // used.
        this.description = (Localized<String>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets amount.
     *
     * @return amount
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Gets description.
     *
     * @return description
     */
    public Localized<String> getDescription() {
        return description;
    }

    /**
     * Gets quantity.
     *
     * @return quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Gets sku.
     *
     * @return sku
     */
    public String getSku() {
        return sku;
    }

    /**
     * Widening to long before multiplying avoids int overflow. For example, 100000 × 50000 gives
     * 5000000000, which fits in a long but would wrap in an int.
     */
    public long getTotalQuantity() {
        return ((long) getQuantity()) * getAmount();
    }

    /**
     * Sets amount.
     *
     * @param amount Amount to set
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Sets description.
     *
     * @param description Description to set
     */
    public void setDescription(Localized<String> description) {
        this.description = description;
    }

    /**
     * Sets quantity.
     *
     * @param quantity Quantity to set
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Sets sku.
     *
     * @param sku Sku to set
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "Metadata{" +
            "quantity=" + quantity +
            ", sku='" + sku + '\'' +
            ", amount=" + amount +
            ", description='" + description + '\'' +
            '}';
    }

    /**
     * The order is quantity, sku, amount, description, mirroring the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.quantity);
        dest.writeString(this.sku);
        dest.writeInt(this.amount);
        dest.writeSerializable(this.description);
    }
}
