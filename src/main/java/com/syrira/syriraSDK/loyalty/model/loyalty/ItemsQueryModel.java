package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * Answer to a loyalty items query: the items found.
 */
public class ItemsQueryModel {
    /**
     * Null when the answer has no items key, unlike an empty list, which means no items were
     * found.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ItemsQueryModel{" +
                "items=" + items +
                '}';
    }
}
