package com.syrira.syriraSDK.loyalty.viewmodel;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData that delivers each value set through setValue() to an observer only once.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static final String TAG = "SingleLiveEvent";

    /**
     * True between a setValue call and the first observer callback that consumes it.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            // All observers share one pending flag, so only the first one to run gets each value.
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Forward only values that have not been delivered yet
        super.observe(owner, t -> {
            // Clears the flag atomically so a value reaches exactly one observer and is not
            // delivered again on re-subscription or configuration change.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public final void setValue(T t) {
        // The flag is raised before dispatch so the wrapped observers see the new value as
        // undelivered.
        pending.set(true);
        super.setValue(t);
    }

}
