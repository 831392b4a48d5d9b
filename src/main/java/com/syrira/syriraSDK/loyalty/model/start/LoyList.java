/*
 * Ties a single LoyListRow style to a type string.
 */
package com.syrira.syriraSDK.loyalty.model.start;

public class LoyList {

    private LoyListRow row;
    private String type;

    public LoyListRow getRow() {
        return row;
    }
    public String getType() {
        return type;
    }

    public void setRow(LoyListRow row) {
        this.row = row;
    }
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The text starts with WPStyle{ rather than LoyList{, the same prefix LoyListRow uses, and
     * type is printed unquoted.
     */
    @Override
    public String toString() {
        return "WPStyle{" +
                "type=" + type +
                ", row=" + row +
                '}';
    }
}
