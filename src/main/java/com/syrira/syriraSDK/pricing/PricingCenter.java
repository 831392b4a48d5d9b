/*
 * Keeps price records as JSON strings in a preferences store and answers lookups against them.
 * resolve maps each requested id to a replacement idPt only while its stored record passes
 * isValid, and clearDpt deletes a record and reports a DPT_OFF event. Events are wrapped with the
 * shared message header and sent to the tracker unless Syrira excludes them; in this class a null
 * tracker skips them.
 */
package com.syrira.syriraSDK.pricing;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.messages.MessageBuilder;
import com.syrira.syriraSDK.pricing.model.DptParser;
import com.syrira.syriraSDK.pricing.model.DptRecord;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.core.config.db.DatabaseLayer;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class PricingCenter {
    public final DatabaseLayer tracker;
    public final PreferencesStore store;
    public final MessageBuilder request;
    /**
     * Maps each sku to the distinct store keys seen for it, in the order addSkuKey receives them.
     */
    public final HashMap<String, ArrayList<String>> skuKeys;

    public PricingCenter(DatabaseLayer tracker, PreferencesStore store) {
        this.tracker = tracker;
        this.store = store;
        this.request = new MessageBuilder();
        this.skuKeys = new HashMap<>();
    }

    /**
     * Scans the stored entries in map order and returns the first whose idPt matches and whose
     * status is exactly "active"; the time window is not checked here. With no match it returns an
     * empty DptRecord, never null.
     */
    public DptRecord findById(String idPt) {
        Logger2.debug("DPService", "fetch DPT id: " + idPt);
        final Map<String, ?> all = store.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String dptString = entry.getValue().toString();
            DptRecord record = DptParser.parse(entry.getKey(), dptString);
            if (record.idPt.equals(idPt) && record.status.equals("active")) {
                Logger2.log("DPServicefetch DPT id found: " + record.sku);
                return record;
            }
        }
        return new DptRecord();
    }

    /**
     * Every requested id appears in the result: an id with a valid stored record maps to its idPt,
     * and any other id maps to itself, e.g. [a, b] with only a stored and valid as x gives {a=x,
     * b=b}.
     */
    public HashMap<String, String> resolve(List<String> ids) {

        HashMap<String, String> result = new HashMap<>();
        if (tracker != null) {
            final JSONObject header = Syrira.getInstance().getMessageHeader();
            JSONObject messageDictionary = MessageBuilder.buildDptFetchMessage(ids);
            if (!Syrira.getInstance().isExcludedEvent(messageDictionary))
                tracker.save(MessageBuilder.appendHeader(header, messageDictionary));
        }
        for (String id : ids) {
            String dptString = store.getStringOr(id, null);
            if (dptString != null) {
                DptRecord record = DptParser.parse(id, dptString);
                if (isValid(record)) {
                    result.put(id, record.idPt);

                } else {
                    result.put(id, id);
                    // A stored record that is expired or inactive is removed as a side effect of
                    // the lookup.
                    clearDpt(record);
                }
            } else {
                result.put(id, id);
            }
        }
        return result;
    }

    /**
     * The record is removed by its store key before the event is built, so the removal happens
     * even when the event is excluded or there is no tracker.
     */
    public void clearDpt(DptRecord record) {
        Logger2.debug("DPService", "clear DPT for SKU " + record.key);
        store.remove(record.key);
        JSONObject purchaseDictionary = MessageBuilder.buildDpEventMessage("DPT_OFF", record);
        final JSONObject header = Syrira.getInstance().getMessageHeader();
        if (tracker != null && !Syrira.getInstance().isExcludedEvent(purchaseDictionary))
            tracker.save(MessageBuilder.appendHeader(header, purchaseDictionary));
    }

    /**
     * Start, end and now are compared in seconds, inclusive at both ends, and the record is valid
     * only when status equals "active", e.g. with start 100 and end 200 the result is true at 100
     * and at 200 but false at 201.
     */
    public static boolean isValid(DptRecord record) {
        final String status = record.status;
        Logger2.debug("DPService", "status " + status);
        Date getDate = new Date();
        // getOffset returns milliseconds, so dividing by 1000 gives seconds to match the
        // seconds-scale timestamps.
        long offsetInMilliseconds = TimeZone.getDefault().getOffset(getDate.getTime()) / 1000;
        Logger2.debug("DPService", "offsetInMilliseconds " + offsetInMilliseconds);
        final long startDate = Long.parseLong(record.start) + offsetInMilliseconds;
        Logger2.debug("DPService", "startDateStr " + startDate);
        final long endDate = Long.parseLong(record.end) + offsetInMilliseconds;
        Logger2.debug("DPService", "endDateStr " + endDate);
        final long currentTimestamp = (System.currentTimeMillis() / 1000) + offsetInMilliseconds;
        Logger2.debug("DPService", "nowDateSt " + currentTimestamp);
        if ((currentTimestamp >= startDate) && (currentTimestamp <= endDate) && status.equals("active")) {
            Logger2.debug("DPService", "isValidDPT true");
            return true;
        } else {
            Logger2.debug("DPService", "isValidDPT false");
            return false;
        }
    }

    public void addSkuKey(String sku, String key) {
        ArrayList<String> skuKeysArray = skuKeys.get(sku);
        if (skuKeysArray == null) {
            skuKeysArray = new ArrayList<>();
            skuKeysArray.add(key);
            skuKeys.put(sku, skuKeysArray);
        } else if (!skuKeysArray.contains(key)) {
            skuKeysArray.add(key);
            skuKeys.put(sku, skuKeysArray);
        }
    }
}
