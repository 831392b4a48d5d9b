package com.syrira.syriraSDK.core.config.db;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The events waiting to be sent to the backend, kept in order of arrival.
 */
public interface DatabaseLayer {
    void save(JSONObject event);

    /**
     * Up to limit of the oldest stored events, by their row id, in order; an event that
     * can no longer be read is null.
     */
    Map<Long, JSONObject> load(int limit);

    void delete(List<Long> ids);
}
