package com.syrira.syriraSDK.analytics.tracking;

import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsEvent;
import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsSession;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The loyalty sessions whose events are not sent yet; the last one is the current session. They
 * are kept in the SDK preferences (when there are any), so events survive the app being closed
 * while in the background.
 */
public final class EventStore {
    private static final String KEY = "loyalty_analytics_sessions";
    public final List<AnalyticsSession> sessions = new ArrayList<>();
    private final PreferencesStore preferences;

    public EventStore(PreferencesStore preferences) {
        this.preferences = preferences;
        String saved = preferences == null ? null : preferences.getString(KEY);
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AnalyticsSession session = new AnalyticsSession(json.getString("id"));
                JSONArray events = json.getJSONArray("events");
                for (int j = 0; j < events.length(); j++) {
                    session.addEvent(AnalyticsEvent.fromJson(events.getJSONObject(j)));
                }
                sessions.add(session);
            }
        } catch (JSONException e) {
            Logger2.error("Loyalty analytics: " + e.getMessage());
        }
    }

    /**
     * -1 when no session was started.
     */
    public int getCurrentSessionIndex() {
        return sessions.size() - 1;
    }

    public void createSession() {
        sessions.add(new AnalyticsSession());
        save();
    }

    public void addEvent(String type, String screen) {
        sessions.get(getCurrentSessionIndex()).addEvent(new AnalyticsEvent(type, screen, System.currentTimeMillis()));
        save();
    }

    /**
     * The current session's latest LOY_VIEW_BG event; null when it has none.
     */
    public AnalyticsEvent getBackgroundEvent() {
        if (getCurrentSessionIndex() == -1) {
            return null;
        }
        List<AnalyticsEvent> events = sessions.get(getCurrentSessionIndex()).events;
        for (int i = events.size() - 1; i >= 0; i--) {
            if ("LOY_VIEW_BG".equals(events.get(i).type)) {
                return events.get(i);
            }
        }
        return null;
    }

    public AnalyticsEvent getLastEvent() {
        return getCurrentSessionIndex() == -1 ? null : sessions.get(getCurrentSessionIndex()).getLastEvent();
    }

    /**
     * Keeps the changes made to an event of the store.
     */
    public void saveEvent(AnalyticsEvent event) {
        save();
    }

    void save() {
        if (preferences == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (AnalyticsSession session : sessions) {
                JSONArray events = new JSONArray();
                for (AnalyticsEvent event : session.events) {
                    events.put(event.toJson());
                }
                array.put(new JSONObject().put("id", session.id).put("events", events));
            }
            preferences.putString(KEY, array.toString());
        } catch (JSONException e) {
            Logger2.error("Loyalty analytics: " + e.getMessage());
        }
    }
}
