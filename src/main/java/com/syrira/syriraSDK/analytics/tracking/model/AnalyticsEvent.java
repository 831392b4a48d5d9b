package com.syrira.syriraSDK.analytics.tracking.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a loyalty session: its type (LOY_VIEW_OPEN, LOY_VIEW_CLOSE, LOY_VIEW_BG,
 * LOY_VIEW_FG), the screen, when it happened and how long it lasted (ms).
 */
public final class AnalyticsEvent {
    public String type;
    public String screen;
    public long timestamp;
    public long duration;
    /**
     * The item the screen showed, when it shows one (a reward group's title); null otherwise.
     */
    public String name;

    public AnalyticsEvent(String type, String screen, long timestamp) {
        this.type = type;
        this.screen = screen;
        this.timestamp = timestamp;
    }

    /**
     * The event now stands for the given type and screen, from this moment.
     */
    public void update(String type, String screen) {
        this.type = type;
        this.screen = screen;
        this.timestamp = System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("screen", screen)
                .put("timestamp", timestamp).put("duration", duration).put("name", name);
    }

    public static AnalyticsEvent fromJson(JSONObject json) {
        AnalyticsEvent event = new AnalyticsEvent(json.optString("type"), json.optString("screen"), json.optLong("timestamp"));
        event.duration = json.optLong("duration");
        event.name = json.optString("name", null);
        return event;
    }
}
