package com.syrira.syriraSDK.api;

import org.json.JSONObject;

/**
 * An item of the host app's store, as sent with store impressions and purchase intents.
 */
public interface StoreItem {
    JSONObject toJson();
}
