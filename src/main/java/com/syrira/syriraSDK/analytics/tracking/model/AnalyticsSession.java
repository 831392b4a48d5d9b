package com.syrira.syriraSDK.analytics.tracking.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The events from one opening of the loyalty home until it closes, in order.
 */
public final class AnalyticsSession {
    public final String id;
    public final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsSession() {
        this(UUID.randomUUID().toString());
    }

    public AnalyticsSession(String id) {
        this.id = id;
    }

    public void addEvent(AnalyticsEvent event) {
        events.add(event);
    }

    public AnalyticsEvent getLastEvent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public boolean isLatestForeground() {
        return getLastEvent() != null && "LOY_VIEW_FG".equals(getLastEvent().type);
    }

    public boolean isLatestBackground() {
        return getLastEvent() != null && "LOY_VIEW_BG".equals(getLastEvent().type);
    }
}
