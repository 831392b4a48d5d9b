/*
 * Reconciles the locally stored price records with the server's response. Stored records whose key
 * is missing from the response are cleared with a DPT_OFF event. Response records not yet stored
 * are saved only if currently valid, while records already stored are overwritten whatever their
 * validity. Saved records are indexed by sku, new and updated records are each reported in one
 * event, and the callback fires after success or error alike.
 */
package com.syrira.syriraSDK.pricing.request;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.pricing.PricingCenter;
import com.syrira.syriraSDK.pricing.model.DptParser;
import com.syrira.syriraSDK.pricing.model.DptRecord;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PricingResponseHandler implements ApiCallback {
    final PricingRequest.Callback callback;
    final PricingRequest request;

    public PricingResponseHandler(PricingRequest request, PricingRequest.Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object configurationResponse, NetworkResponse networkResponse) {
        final PricingCenter pricingCenter = Syrira.getInstance().sPricingCenter;
        String response = networkResponse.response;
        // Only the exact text "{}" wipes the store. Because the wipe comes first, the loop that
        // follows finds no stored entries and sends no DPT_OFF events for them.
        if (response.equals("{}"))
            pricingCenter.store.clear();
        // A malformed response also yields an empty map, but with no wipe, each stored record is
        // then cleared one at a time with its own event.
        final Map<String, String> map = DptParser.toMap(response);
        for (Map.Entry<String, ?> entry : pricingCenter.store.getAll().entrySet()) {
            String dptString = map.get(entry.getKey());
            if (dptString == null) {
                pricingCenter.clearDpt(DptParser.parse(entry.getKey(), (String) entry.getValue()));
            }
        }

        List<DptRecord> newDpt = new ArrayList<>();
        List<DptRecord> updateDpt = new ArrayList<>();

        for (Map.Entry<String, String> dptEntry : map.entrySet()) {
            String key = dptEntry.getKey();
            String dptString = dptEntry.getValue();
            DptRecord record = DptParser.parse(key, dptString);
            String existingValue = pricingCenter.store.getStringOr(key, null);

            // A key new to the store is kept only when it passes isValid; an invalid new record is
            // dropped without being stored or reported.
            if (existingValue == null) {
                if (PricingCenter.isValid(record)) {
                    pricingCenter.store.putString(key, dptString);
                    try {
                        JSONObject json = new JSONObject(dptString);
                        String sku = json.getString("sku");
                        pricingCenter.addSkuKey(sku, key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newDpt.add(record);
                }
            } else {
                // An existing key is replaced even when the new record is no longer valid, and it
                // is counted as an update.
                pricingCenter.store.putString(key, dptString);
                try {
                    JSONObject json = new JSONObject(dptString);
                    String sku = json.getString("sku");
                    pricingCenter.addSkuKey(sku, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateDpt.add(record);
            }
        }
        // One message for all new records and one for all updated ones.
        final JSONObject header = Syrira.getInstance().getMessageHeader();
        if (!newDpt.isEmpty()) {
            JSONObject messageDictionary = MessageBuilder.buildDpProductsMessage("DPT_ASSIGN", newDpt);
            if (!Syrira.getInstance().isExcludedEvent(messageDictionary))
                pricingCenter.tracker.save(MessageBuilder.appendHeader(header, messageDictionary));
        }
        if (!updateDpt.isEmpty()) {
            // update dpt
            JSONObject messageDictionary = MessageBuilder.buildDpProductsMessage("DPT_UPDATE", updateDpt);
            if (!Syrira.getInstance().isExcludedEvent(messageDictionary))
                pricingCenter.tracker.save(MessageBuilder.appendHeader(header, messageDictionary));
        }
        // dpt was saved
        if (callback != null)
            callback.onPricingRequestResponse();
    }

    @Override
    public void onError(NetworkResponse error) {
        // The callback fires on failure too, so a caller waiting on it continues whether or not
        // the store changed.
        Logger2.error("Pricing Request Error : " + error.toString());
        if (callback != null)
            callback.onPricingRequestResponse();
    }
}
