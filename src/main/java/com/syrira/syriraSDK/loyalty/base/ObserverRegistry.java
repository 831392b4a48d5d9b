package com.syrira.syriraSDK.loyalty.base;

import java.util.Map;
import java.util.Observer;
import java.util.WeakHashMap;

/**
 * Observer to manage observe and notify observer
 */
public final class ObserverRegistry {
    /**
     * Keys are held weakly, so an observer that is no longer referenced elsewhere drops out
     * without being removed explicitly.
     */
    public final WeakHashMap<Observer, Object> observers = new WeakHashMap<>();

    /**
     * notify update to all registred observers
     */
    public final void notifyObservers() {
        // Each observer gets its own stored data object; the Observable argument is always null.
        for (final Map.Entry<Observer, Object> entry : observers.entrySet()) {
            final Observer observer = entry.getKey();
            final Object data = entry.getValue();
            if (observer != null) {
                observer.update(null, data);
            }
        }
    }

    /**
     * add Observer
     *
     * @param observer observer
     * @param data     object
     */
    public final void addObserver(Observer observer, Object data) {
        // Adding the same observer again replaces its data, since the map holds one entry per key.
        observers.put(observer, data);
    }

    /**
     * @param observer observer
     * @return true if observer is registered
     */
    public final boolean hasObserver(Observer observer) {
        return observers.containsKey(observer);
    }
}
