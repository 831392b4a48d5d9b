/*
 * Turns the app's activity lifecycle into foreground and background events for registered
 * listeners. register hooks lifecycleCallbacks into the Application, and each callback forwards
 * its event to the listeners through a copy of the list. Resumed activities are kept by component
 * name in startedActivities. When the last one stops, a background notice is posted on a
 * main-looper handler 200 ms later, and a resume before then cancels it. Foreground is reported on
 * a resume only when the set is empty and no background notice was pending.
 */
package com.syrira.syriraSDK;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActivityMonitor {
    static ActivityMonitor instance;
    public final List<ActivityListener> listeners = new ArrayList<>();
    /**
     * Single callback object registered with the Application; it updates the started-activity
     * state and then relays each event to the listeners.
     */
    protected Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Iterating a copy means a listener added during dispatch cannot disturb this loop; it
            // only sees later events.
            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                if (listener != null) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                if (listener != null) {
                    listener.onActivityDestroyed(activity);
                }
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // A resume within the background delay cancels the background, so it is no new
            // foreground either.
            boolean backgroundPending = pendingBackgroundTime != 0;
            // Example: A stops, so the set is empty and a notice is due in 200 ms. B resumes 100
            // ms later, so backgroundPending is true, the notice is removed, and no onForeground
            // fires.
            pendingBackgroundTime = 0;
            handler.removeCallbacks(backgroundRunnable);
            // Both conditions matter: a resume after the notice has run finds an empty set and a
            // zero pending time, so foreground is reported.
            if (startedActivities.isEmpty() && !backgroundPending) {
                Logger2.debug("Foreground");
                for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                    listener.onForeground();
                }
            }

            // Added only on resume; keyed by ComponentName, so two instances of the same activity
            // class share one entry.
            startedActivities.add(activity.getComponentName());


            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                if (listener != null) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                listener.onActivityStarted(activity);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            // Removing by component name also clears the entry for any other live instance of the
            // same class.
            startedActivities.remove(activity.getComponentName());
            if (startedActivities.isEmpty()) {
                // Background is reported after a short delay; a resume in between cancels it.
                pendingBackgroundTime = System.currentTimeMillis() + 200;
                // The delay lets an activity switch, stopping one and resuming the next, pass
                // without a background notice.
                handler.postDelayed(backgroundRunnable, 200);
            }

            for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
                listener.onActivityStopped(activity);
            }

        }
    };
    /**
     * Zero means no background notice is pending; otherwise it holds the wall-clock time in ms
     * when the notice is due. Only its comparison with zero is used.
     */
    long pendingBackgroundTime;
    final Set<ComponentName> startedActivities = new HashSet<>();
    /**
     * Bound to the main looper, so the delayed background notice runs on the same thread as the
     * lifecycle callbacks.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks in onActivityResumed can cancel exactly what
     * onActivityStopped posted.
     */
    final Runnable backgroundRunnable = () -> ActivityMonitor.this.notifyBackground();

    public static ActivityMonitor getInstance() {
        try {
            return instance;
        } catch (NullPointerException e) {
            Logger2.error("SyriraActivityMonitor is Null");
            return instance;
        }
    }

    private void notifyBackground() {
        // Clearing this lets the next resume from an empty set report foreground again.
        pendingBackgroundTime = 0;
        Logger2.debug("Background");
        for (ActivityListener listener : new ArrayList<>(ActivityMonitor.this.listeners)) {
            listener.onBackground();
        }
    }

    /**
     * The context's application context must be an Application, since it is cast to one; nothing
     * is reported until this runs.
     */
    final void register(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Registration happens under the list's monitor, but the dispatch loops copy the list without
     * taking it.
     */
    public final void addListener(ActivityListener listener) {
        synchronized (this.listeners) {
            // Listeners with an equal hash code are treated as already registered.
            for (ActivityListener item : this.listeners) {
                if (item.hashCode() == listener.hashCode()) {
                    return;
                }
            }
            this.listeners.add(listener);
        }
    }


    /**
     * Empty implementations of every callback, so a subclass overrides only the events it needs.
     */
    public static class ActivityListenerAdapter implements ActivityListener {
        @Override
        public void onForeground() {

        }

        @Override
        public void onBackground() {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    /**
     * Adds app-wide foreground and background notices to the per-activity lifecycle callbacks.
     */
    public interface ActivityListener extends Application.ActivityLifecycleCallbacks {
        void onForeground();

        void onBackground();
    }
}
