/*
 * Counts elapsed time in 500 ms steps on a single scheduled background thread, and getTime reports
 * the count in whole seconds.
 */
package com.mivetro.profiling.utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timer {

    private long time;
    private ScheduledExecutorService scheduler;

    public void start() {
        time = 0;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        final Runnable timerThread = new Runnable() {
            @Override
            public void run() {
                time += 500;
            }
        };

        // The first tick comes after 500 ms; with a fixed delay, a late run also delays the ones
        // after it.
        scheduler.scheduleWithFixedDelay(timerThread, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void destroy() {
        if (scheduler != null) {
            // Stops further ticks; the count keeps its last value until start resets it.
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public int getTime() {
        // Truncates to whole seconds: after three ticks time is 1500, which gives 1.
        return (int) (time / 1000);
    }

}
