package com.syrira.syriraSDK.engine.flush;

import com.syrira.syriraSDK.api.EventListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners waiting for a reply, by the clientId in the header of the event that asked.
 */
public final class EventRegistry extends ConcurrentHashMap<String, Set<EventListener<?>>> {

    /**
     * Drops every listener waiting on that clientId; a reply for it then goes to the listener of
     * its kind.
     */
    public void unregister(String clientId) {
        remove(clientId);
    }
}
