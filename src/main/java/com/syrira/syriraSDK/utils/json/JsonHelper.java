/*
 * Builds org.json objects from a timezone, device details or a string map. Each method is a
 * stateless static helper that catches JSONException itself. So callers get a JSONObject back
 * instead of that exception, empty or partly filled if something failed.
 */
package com.syrira.syriraSDK.utils.json;

import android.os.Build;

import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to convert the different objects into JSON
 */

public final class JsonHelper {

    public static JSONObject createTimezoneObject(String timezone) {
        JSONObject jsonObjectData = new JSONObject();

        try {
            jsonObjectData.put("timezone", timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjectData;
    }

    public static JSONObject createDeviceObject(String carrier, String lang, String country) {
        JSONObject jsonObjectData = new JSONObject();

        try {
            jsonObjectData.put("brand", Build.BRAND);
            // Carriage returns, line feeds and commas are removed from the model name, so "Pixel,
            // 7\n" becomes "Pixel 7"; carrier below is cleaned the same way.
            jsonObjectData.put("model", Build.MODEL.replaceAll("[\\r\\n,]", ""));
            jsonObjectData.put("osVersion", Build.VERSION.RELEASE);
            // Carrier is optional: when null the key is left out rather than stored.
            if (carrier != null) {
                jsonObjectData.put("carrier", carrier.replaceAll("[\\r\\n,]", ""));
            }
            jsonObjectData.put("lang", lang);
            jsonObjectData.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjectData;
    }

    public static JSONObject createObjectFromHashMap(HashMap<String, String> hashMap) {

        JSONObject jsonObjectData;
        // A null map is logged and treated like an empty one, returning an empty object.
        if (hashMap == null) {

            Logger2.error("Error in createObjectFromHashMap: NULL HashMap");

            return new JSONObject();
        }

        try {
            jsonObjectData = new JSONObject();
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                jsonObjectData.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // Log
            Logger2.error("Error in createObjectFromHashMap: Building JSON Object from HashMap");

            // A failure partway discards any entries already copied, so callers see all or
            // nothing.
            return new JSONObject();
        }

        return jsonObjectData;
    }
}
