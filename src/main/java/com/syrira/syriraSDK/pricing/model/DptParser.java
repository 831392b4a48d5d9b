/*
 * Turns stored or received JSON text into DptRecord objects, and splits a response object into
 * per-key JSON strings.
 */
package com.syrira.syriraSDK.pricing.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DptParser {
    /**
     * Text that is not valid JSON prints a stack trace, and then requireNonNull throws
     * NullPointerException, so the caller gets an exception rather than an empty record.
     */
    public static DptRecord parse(String dptKey, String dpt) {
        JSONObject dptJSON = null;
        try {
            dptJSON = new JSONObject(dpt);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return DptParser.fromJson(dptKey, Objects.requireNonNull(dptJSON));
    }

    /**
     * start and end are read as longs and kept as decimal strings; a missing or mistyped field
     * yields an empty DptRecord.
     */
    private static DptRecord fromJson(String dptKey, JSONObject json) {
        try {
            return new DptRecord(
                    dptKey,
                    json.getString("sku"),
                    json.getString("idPT"),
                    String.valueOf(json.getLong("start")),
                    String.valueOf(json.getLong("end")),
                    json.getString("status"),
                    json.getString("group")
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return new DptRecord();
        }
    }

    /**
     * Each top-level value must itself be a JSON object; bad input or any non-object value returns
     * an empty map, which drops the entries already collected.
     */
    public static Map<String, String> toMap(String arr) {

        try {
            Map<String, String> map = new HashMap<>();
            JSONObject jObject = new JSONObject(arr);
            Iterator<?> keys = jObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jObject.getJSONObject(key).toString();
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }
}
