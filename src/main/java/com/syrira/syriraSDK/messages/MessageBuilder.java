package com.syrira.syriraSDK.messages;

import android.text.TextUtils;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.IAppOptions;
import com.syrira.syriraSDK.api.StoreItem;
import com.syrira.syriraSDK.config.DeviceIdentity;
import com.syrira.syriraSDK.pricing.model.DptRecord;
import com.syrira.syriraSDK.utils.ScreenMetrics;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.log.Logger2;
import com.syrira.syriraSDK.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the message body (types and payloads).
 * Also builds the message header.
 */

public final class MessageBuilder {


    /**
     * @param revenue       the purchase revenue
     * @param currency      the currency
     * @param iApReceipt    the in-app receipt
     * @param productId     the product identifier
     * @param purchaseToken the purchase token
     * @param type          the purchase type
     * @param dpTest        the pricing test data (can be null)
     * @param originalSku   the original sku
     * @param data          extra data; entries with blank keys are skipped
     * @return <p> the message with the PURCHASE type </p>
     */
    public static JSONObject buildPurchaseMessage(double revenue, String currency, String iApReceipt, String productId, String purchaseToken, String type, DptRecord dpTest, String originalSku, HashMap<String, String> data) {
        JSONObject payload = new JSONObject();
        JSONObject purchaseData;
        // All fields share one try block. On a JSONException, the fields put before the failure
        // stay in the payload and the message is still wrapped and returned.
        try {
            payload.put("revenue", revenue);
            payload.put("purchaseType", type);
            payload.put("currency", currency);
            payload.put("iApReceipt", iApReceipt);
            purchaseData = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", purchaseToken);
            payload.put("purchaseData", purchaseData);

            if (data != null) {
                HashMap<String, String> cleanedData = new HashMap<>();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();

                    // This skips keys that are null, empty or only whitespace, and keeps their
                    // values as they are. For example, {" ":"x", "sku":"a", null:"b"} becomes
                    // {"sku":"a"}.
                    if (key != null && !key.isEmpty() && !key.trim().isEmpty()) {
                        cleanedData.put(key, entry.getValue());
                    }
                }

                // The "data" field is always present when a map is given, even if every key was
                // dropped and the object ends up empty.
                payload.put("data", JsonHelper.createObjectFromHashMap(cleanedData));
            }
            // The pricing test block is sent only with a record. originalSku is sent only inside
            // it, so it is never sent on its own.
            if (dpTest != null) {
                JSONObject dpData = new JSONObject();
                dpData.put("pricingTestId", dpTest.idPt);
                dpData.put("group", dpTest.group);
                dpData.put("productId", dpTest.sku);
                dpData.put("originalSku", originalSku);
                payload.put("dpData", dpData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "PURCHASE");
    }

    /**
     * @param identitySyrira the device identity (can be null)
     * @return <p> the OPEN message </p>
     */
    public static JSONObject buildOpenMessage(DeviceIdentity identitySyrira) {
        JSONObject payload = new JSONObject();
        if (identitySyrira != null) {
            try {
                // Without an identity the OPEN message carries an empty payload.
                payload.put("build", JsonHelper.createDeviceObject(identitySyrira.carrier, identitySyrira.language, identitySyrira.country));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wrapMessage(payload, "OPEN");
    }

    /**
     * @param identitySyrira the device identity (can be null)
     * @param lastStringTable the last string table value
     * @param kvps            the key-value pairs
     * @return <p> the message with the START SESSION type </p>
     */
    public static JSONObject buildStartSessionMessage(DeviceIdentity identitySyrira, long lastStringTable, HashMap<String, String> kvps) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("publisher", "Syrira");
            // These are the literal four-character text "null", not JSON null, so the keys are
            // always present in the payload.
            payload.put("campaign", "null");
            payload.put("referrer", "null");
            payload.put("lastStringTable", lastStringTable);
            payload.put("KVPs", JsonHelper.createObjectFromHashMap(kvps));
            if (identitySyrira != null) {
                payload.put("build", JsonHelper.createDeviceObject(identitySyrira.carrier, identitySyrira.language, identitySyrira.country));
                // Only JSONException is caught here. If the identity is present, its locale must
                // be non-null, or the NullPointerException escapes this builder.
                payload.put("locale", identitySyrira.locale.toString());
                // billingLocalePrice is sent only when it is not -1, so -1 marks the value as
                // unset. Any other number, including 0, goes into the payload.
                if (identitySyrira.billingLocalePrice != -1) {
                    payload.put("billingLocalePrice", identitySyrira.billingLocalePrice);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_START_SESSION_COMMAND");
    }

    /**
     * @param iAppOptions   the banner options (can be null)
     * @param screenMetrics the screen metrics (can be null)
     * @return <p> the message with the GET_BANNER_QUERY type </p>
     */
    public static JSONObject buildBannerQueryMessage(IAppOptions iAppOptions, ScreenMetrics screenMetrics) {
        JSONObject payload = new JSONObject();
        JSONObject screenObj;
        try {
            if (iAppOptions != null) {
                payload.put("html", iAppOptions.isHtml());
                payload.put("image", iAppOptions.isImage());
                // A null or empty adType or tag is sent as "" rather than left out, so the keys
                // are always present when options are given.
                payload.put("adType", !TextUtils.isEmpty(iAppOptions.getAdType()) ? iAppOptions.getAdType() : "");
                payload.put("tag", !TextUtils.isEmpty(iAppOptions.getTag()) ? iAppOptions.getTag() : "");
            }
            // Screen data is sent only when metrics are given. Width and height are pixels, as
            // named in the metrics.
            if (screenMetrics != null) {
                screenObj = new JSONObject();
                screenObj.put("width", screenMetrics.widthPixels);
                screenObj.put("height", screenMetrics.heightPixels);
                screenObj.put("orientation", screenMetrics.orientation);
                payload.put("screen", screenObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_GET_BANNER_QUERY");
    }


    /**
     * Builds WP_PURCHASE_INTENT_EVENT message to backend
     *
     * @param store            StoreItem object
     * @param storeSessionId session id of the store (can be null)
     * @return message JSONObject to be posted
     */
    public static JSONObject buildPurchaseIntentMessage(StoreItem store, String storeSessionId) {
        JSONObject payload = new JSONObject();
        try {
            // store.toJson() is called without a null check. A null store is caught by the broad
            // catch and logged, and the message goes out with an empty payload.
            payload.put("item", store.toJson());
            // A null or empty session id leaves the key out instead of sending an empty value.
            if (!TextUtils.isEmpty(storeSessionId)) {
                payload.put("storeSessionId", storeSessionId);
            }
        } catch (Exception e) {
            Logger2.error("buildMessageBody error: " + e);
        }
        return wrapMessage(payload, "WP_PURCHASE_INTENT_EVENT");
    }

    /**
     * @param offerId the offer identifier
     * @return <p> the message with the REWARD_LOTTERY_QUERY type </p>
     */
    public static JSONObject buildLotteryRewardQueryMessage(String offerId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("offerId", offerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_REWARD_FOR_LOTTERY_QUERY");
    }

    /**
     * @param tacticId the tactic Id
     * @param groupIdx the group index
     * @return <p> the message with the LOY_QUESTGROUPS_QUERY type </p>
     */
    public static JSONObject buildQuestGroupsQueryMessage(String tacticId, int groupIdx) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("offerId", tacticId);
            payload.put("groupIndex", groupIdx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_LOY_QUESTGROUPS_QUERY");
    }

    /**
     * Builds the BALANCE_CHANGED_EVENT message to backend
     *
     * @param type                  the balance type
     * @param currencyChanged       the changed amount
     * @param currentCurrencyAmount current currency balance of user
     * @param reason                reason of currency change
     * @return <p> the message with the BALANCE_CHANGED_EVENT type </p>
     */
    public static JSONObject buildBalanceChangedMessage(String type, long currencyChanged, long currentCurrencyAmount, String reason)

    {
        JSONObject payload = new JSONObject();
        try {
            // A null or empty type or reason is sent as "", so both keys are always present.
            payload.put("balanceType", TextUtils.isEmpty(type) ? "" : type);
            payload.put("reason", TextUtils.isEmpty(reason) ? "" : reason);
            payload.put("amount", currencyChanged);
            payload.put("currentBalance", currentCurrencyAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_BALANCE_CHANGED_EVENT");
    }

    /**
     * @param action the action to perform
     * @param dpTest the pricing test data
     * @return <p> the message with the DP_EVENT type </p>
     */

    public static JSONObject buildDpEventMessage(String action, DptRecord dpTest) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", action);
            // Without a record, only "action" is sent.
            if (dpTest != null) {
                payload.put("productId", dpTest.sku);
                payload.put("pricingTestId", dpTest.idPt);
                payload.put("group", dpTest.group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "DP_EVENT");
    }

    /**
     * @param action the action to perform
     * @param data   the data
     * @return <p> the message with the INAPP_ACTION type </p>
     */
    public static JSONObject buildInAppActionMessage(String action, Object data) {
        JSONObject payload = new JSONObject();
        // A null action leaves the key out. Otherwise it is passed through the English-locale
        // transform before it is sent.
        if (action != null) {
            try {
                payload.put("action", SyriraUtils.transformStringToEnglishLocale(action));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty String is skipped. A List becomes a JSON array and a HashMap becomes a JSON
        // object. Anything else is parsed from its toString() as JSON text, so a non-JSON string
        // throws JSONException and "data" is left out while "action" is kept.
        if (data != null && !data.equals("")) {
            try {
                payload.put("data", (data instanceof List) ? SyriraUtils.objectToJSONArray(data) : (data instanceof HashMap) ? SyriraUtils.hashMapToJSONObject(data) : SyriraUtils.objectToJSONObject(new JSONObject(data.toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wrapMessage(payload, "INAPP_ACTION");
    }

    /**
     * @param tacticId the tactic identifier
     * @param status   the new status
     * @return <p> the message with the TACTIC_STATUS_UPDATE_COMMAND type </p>
     */
    public static JSONObject buildTacticStatusUpdateMessage(String tacticId, String status) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("offerId", tacticId);
            payload.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_TACTIC_STATUS_UPDATE_COMMAND");
    }

    /**
     * @param storeName      store name
     * @param storeSessionId store session id
     * @param duration       time spent in the store; sent only when positive
     * @return message JSONObject to be posted
     */
    public static JSONObject buildStoreExitMessage(String storeName, String storeSessionId, long duration) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("storeName", storeName);
            if (!TextUtils.isEmpty(storeSessionId)) {
                payload.put("storeSessionId", storeSessionId);
            }
            // Zero or negative durations are left out rather than sent.
            if (duration > 0) {
                payload.put("duration", duration);
            }
        } catch (Exception e) {
            Logger2.error("buildMessageBody error: " + e);
        }
        return wrapMessage(payload, "WP_STORE_EXIT_EVENT");
    }

    /**
     * @param action            the banner action
     * @param contentInstanceId the content instance identifier
     * @param elementTag        the element tag (can be null)
     * @return <p> the message with the TRACK_BANNER_EVENT type </p>
     */
    public static JSONObject buildBannerTrackMessage(String action, String contentInstanceId, String elementTag) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", action);
            payload.put("contentInstanceId", contentInstanceId);
            // Only null is left out. An empty tag is still sent as "".
            if (elementTag != null) {
                payload.put("elementTag", elementTag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_TRACK_BANNER_EVENT");
    }

    /**
     * @param username     the user name
     * @param syriraId    the syrira id
     * @param apiKey       the api key
     * @param app          the app
     * @param sdkVersion   the sdk version
     * @param timezone     the timezone
     * @param appVersion   the app version
     * @param clientId     the client id
     * @param languageCode the language
     * @param deviceId     the device id
     * @param sessionId    the session id
     * @return <p> the message header </p>
     */
    public static JSONObject buildMessageHeader(String username, String syriraId, String apiKey, String app, String sdkVersion, String timezone, String appVersion, String clientId, String languageCode, String deviceId, String sessionId) {

        JSONObject header = new JSONObject();
        try {
            header.put("syriraId", syriraId);
            header.put("username", username);
            header.put("clientId", clientId);
            // The sequence is read each time a header is built, so every header carries the value
            // current at build time, as a decimal string.
            header.put("clientSequence", String.valueOf(Syrira.getInstance().getSequence()));
            header.put("apiKey", apiKey);
            header.put("app", app);
            header.put("platform", "android");
            header.put("sdkVersion", sdkVersion);
            header.put("clientSha", "a818351");
            header.put("timezone", timezone);
            // The time is in epoch milliseconds and is sent as a string, not a number.
            header.put("unixTime", String.valueOf(System.currentTimeMillis()));
            header.put("appVersion", appVersion);
            header.put("language", languageCode);
            header.put("deviceId", deviceId);
            header.put("sessionId", sessionId);
        } catch (Exception e) {
            Logger2.error("buildMessageHeader error: " + e);
        }
        return header;
    }

    /**
     * @param action the action to perform
     * @param dpTest the pricing test data
     * @return <p> the message with the DP_EVENT type </p>
     */

    public static JSONObject buildDpProductsMessage(String action, List<DptRecord> dpTest) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", action);

            JSONArray tests = new JSONArray();
            // Only JSONException is caught, so a null list propagates a NullPointerException to
            // the caller instead of producing a message.
            for (DptRecord record : dpTest) {
                JSONObject entry = new JSONObject();
                entry.put("productId", record.sku);
                entry.put("pricingTestId", record.idPt);
                entry.put("group", record.group);
                tests.put(entry);
            }

            payload.put("products", tests);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "DP_EVENT");
    }


    /**
     * Builds STORE_IMPRESSION_EVENT message
     *
     * @param storeName      String store name
     * @param storeItemsList List of StoreItems
     * @param storeSessionId session id of the store
     * @return message JSONObject to be posted
     */
    public static JSONObject buildStoreImpressionMessage(String storeName, List<StoreItem> storeItemsList, String storeSessionId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("storeName", storeName);
            payload.put("storeSessionId", storeSessionId);

            JSONArray itemsArray = new JSONArray();
            // The catch takes any Exception. A null list therefore still yields a message with
            // storeName and storeSessionId but no "availableItems".
            for (StoreItem item : storeItemsList) {
                itemsArray.put(item.toJson());
            }
            payload.put("availableItems", itemsArray);
        } catch (Exception e) {
            Logger2.error("buildMessageBody error: " + e);
        }
        return wrapMessage(payload, "WP_STORE_IMPRESSION_EVENT");
    }


    /**
     * @param ids         the list of the item identifiers
     * @param type        the item type
     * @param level       the value sent as level
     * @param assetLevel  the value sent as assetLevel
     * @return <p> The message with the LOY_ITEMS_QUERY type </p>
     */
    public static JSONObject buildLoyaltyItemsQueryMessage(ArrayList<String> ids, String type, String level, String assetLevel) {

        JSONObject payload = new JSONObject();
        JSONArray items = new JSONArray();
        try {
            JSONObject itemObject = new JSONObject();
            JSONArray list = new JSONArray();
            // A null ids list throws NullPointerException, which is not caught here. An empty list
            // sends "ids": [].
            for (String id : ids) {
                list.put(id);
            }
            itemObject.put("ids", list);
            itemObject.put("type", type);
            itemObject.put("level", level);
            itemObject.put("assetLevel", assetLevel);
            items.put(itemObject);
            payload.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_LOY_ITEMS_QUERY");
    }

    /**
     * Builds the DPT_FETCH message for the given productIds
     */
    public static JSONObject buildDptFetchMessage(List<String> productIds) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", "DPT_FETCH");

            // A null list leaves "productIds" out, while an empty list sends an empty array.
            if (productIds != null) {
                JSONArray productIdList = new JSONArray();
                for (String id : productIds) {
                    productIdList.put(id);
                }
                payload.put("productIds", productIdList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "DP_EVENT");
    }


    /**
     * @param payload     the JSONObject with the body of the payload
     * @param messageType the message type
     * @return <p>  the message body </p>
     */
    public static JSONObject wrapMessage(JSONObject payload, String messageType) {
        // Every builder funnels through here, so each message has exactly a "type" and a
        // "payload". The payload object is stored as given, not rebuilt.
        JSONObject message = new JSONObject();
        try {
            message.put("type", messageType);
            message.put("payload", payload);
        } catch (Exception e) {
            Logger2.error("buildMessageBody error: " + e);
        }
        return message;
    }

    /**
     * Appends header info in header field of message.
     *
     * @param header  is the header json object to append.
     * @param message is the message json Object with type and payload fields.
     * @return the message json object with the header included.
     */
    public static JSONObject appendHeader(JSONObject header, JSONObject message) {
        try {
            // This changes the given message and returns that same object. A header added twice
            // replaces the earlier one.
            message.put("header", header);
        } catch (Exception e) {
            Logger2.error("appendHeaderToMessage error: " + e);
        }
        return message;
    }

    public static JSONObject buildInventoryQueryMessage(int[] invTypes, int[] itemStatuses) {
        JSONObject payload = new JSONObject();
        try {
            JSONArray invTypesJsons = new JSONArray();
            // requireNonNull turns a null array into a NullPointerException, which the catch below
            // logs as a warning. If only itemStatuses is null, invTypes is already in the payload
            // and still goes out.
            for (int invType : Objects.requireNonNull(invTypes))
                invTypesJsons.put(invType);
            payload.put("invTypes", invTypesJsons);

            JSONArray itemStatusesJsons = new JSONArray();
            for (int itemStatus : Objects.requireNonNull(itemStatuses))
                itemStatusesJsons.put(itemStatus);
            payload.put("itemStatuses", itemStatusesJsons);
        } catch (JSONException | NullPointerException exception) {
            Logger2.warn(String.valueOf(exception));
        }
        return wrapMessage(payload, "WP_GET_INVENTORY_QUERY");
    }

    /**
     * @param tag the tag to add to the user.
     * @return <p> The message with the ADD_TAG_COMMAND type </p>
     */
    public static JSONObject buildAddTagMessage(String tag) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("tag", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_ADD_TAG_COMMAND");
    }

    /**
     * @param action - the action
     * @param data   - input data
     * @return <p> message body </p>
     */
    public static JSONObject buildRewardEventQueryMessage(String action, Object data) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", SyriraUtils.transformStringToEnglishLocale(action));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the INAPP_ACTION builder, this skips data whose toString() is empty. An empty
        // List still prints "[]", so it is sent as an empty array.
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            try {
                payload.put("data", (data instanceof List) ? SyriraUtils.objectToJSONArray(data) : (data instanceof HashMap) ? SyriraUtils.hashMapToJSONObject(data) : SyriraUtils.objectToJSONObject(new JSONObject(data.toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wrapMessage(payload, "WP_REWARD_FOR_EVENT_QUERY");
    }

    public static JSONObject buildDetailViewQueryMessage(String documentId, String documentType) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("documentId", documentId);
            payload.put("documentType", documentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_DETAIL_VIEW_QUERY");
    }

    /**
     * @param tags - tags message body field
     * @return <p> message body </p>
     */
    public static JSONObject buildItemsForTagQueryMessage(List<String> tags) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", "pricing");
            // Both null and empty lists leave "tags" out. Only "type" is always sent.
            if (tags != null) {
                if (!tags.isEmpty()) {
                    JSONArray tagsJson = new JSONArray();
                    for (String tag : tags) {
                        tagsJson.put(tag);
                    }
                    payload.put("tags", tagsJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_ITEMS_FOR_TAG_QUERY");
    }

    /**
     * @param tag the tag
     * @return <p> The message with the REMOVE_TAG_COMMAND type </p>
     */
    public static JSONObject buildRemoveTagMessage(String tag) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("tag", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(payload, "WP_REMOVE_TAG_COMMAND");
    }

    /**
     * @param downloadTime the download time
     * @param firstRunTime the first run time
     * @return <p> The message with the FIRST_RUN type </p>
     */
    public static JSONObject buildFirstRunMessage(String downloadTime, String firstRunTime) {
        JSONObject message = new JSONObject();

        // When either time is null or empty, the FIRST_RUN message still goes out, with an empty
        // payload.
        if (!TextUtils.isEmpty(downloadTime) && !TextUtils.isEmpty(firstRunTime)) {
            try {
                message.put("downloadTime", downloadTime);
                message.put("firstRunTime", firstRunTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wrapMessage(message, "FIRST_RUN");
    }

    public static JSONObject buildUserStatusQueryMessage(List<String> services) {

        JSONObject message = new JSONObject();
        try {
            // Both null and empty lists leave "services" out, so the payload may be empty.
            if (services != null) {
                if (!services.isEmpty()) {
                    JSONArray servicesJson = new JSONArray();
                    for (String service : services) {
                        servicesJson.put(service);
                    }
                    message.put("services", servicesJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapMessage(message, "WP_GET_USER_STATUS_QUERY");
    }


    /**
     * @param timeSpent the time spent
     * @return <p> The message with the TIME_SPENT type </p>
     */
    public static JSONObject buildTimeSpentMessage(String timeSpent) {
        JSONObject message = new JSONObject();

        // A null or empty value still produces a TIME_SPENT message, with an empty payload.
        if (!TextUtils.isEmpty(timeSpent)) {
            try {
                message.put("timeSpent", timeSpent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wrapMessage(message, "TIME_SPENT");
    }
}
