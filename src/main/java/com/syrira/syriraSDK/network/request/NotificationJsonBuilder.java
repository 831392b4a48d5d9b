/*
 * Builds the JSON array body for notification requests, with one object per id that repeats the
 * same installation id, type and kind.
 */
package com.syrira.syriraSDK.network.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationJsonBuilder {
  /**
   * With no ids the array is empty; a null type, kind or id is passed to JSONObject.put, which
   * drops that key from the entry.
   */
  public static JSONArray buildNotificationArray(final String installationId, final String type, final String kind, final String... ids) {
    JSONArray array = new JSONArray();
    for (String id : ids) {
      JSONObject object = new JSONObject();
      try {
        object.put("installationId", installationId);
        object.put("type", type);
        object.put("id", id);
        object.put("kind", kind);
        array.put(object);
      } catch (JSONException e) {
        // keep one entry per id even when it could not be filled
        array.put(new JSONObject());
      }
    }
    return array;
  }
}
