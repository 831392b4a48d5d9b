package com.syrira.syriraSDK.analytics.tracking;

import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsEvent;

/**
 * Records that a screen showing one named item was opened: the screen's opening, carrying the
 * item's name (the spend points screen opening a reward group with its title).
 */
public final class AnalyticsTracker$13 implements Runnable {
    final AnalyticsTracker tracker;
    final String screen;
    final String name;

    public AnalyticsTracker$13(AnalyticsTracker tracker, String screen, String name) {
        this.tracker = tracker;
        this.screen = screen;
        this.name = name;
    }

    @Override
    public final void run() {
        tracker.onScreenOpened(screen);
        AnalyticsEvent opened = tracker.eventStore.getLastEvent();
        opened.name = name;
        tracker.eventStore.saveEvent(opened);
    }
}
