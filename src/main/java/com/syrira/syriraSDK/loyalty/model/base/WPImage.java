/*
 * Image asset that adds a kind string and per-key URL lists to the inherited style and type. The
 * lists sit in a Localized of raw lists, and the two getUrl methods read it in different shapes:
 * one flattens it into a Localized of single strings, the other returns one key's list as strings.
 */
package com.syrira.syriraSDK.loyalty.model.base;

import com.syrira.syriraSDK.loyalty.model.localization.Localized;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WPImage extends WPAsset implements Serializable {
    private String kind;
    private Localized<List<?>> url;

    public String getKind() {
        return kind;
    }

    /**
     * Walks every key and each address in that key's list, calling put with that key once per
     * address; entries are cast to String, so these lists are expected to hold strings. A null url
     * gives an empty Localized, never null.
     */
    public Localized<String> getUrl() {
        Localized<String> out = new Localized<>();
        if (this.url != null) {
            for (Map.Entry<String, List<?>> entry : this.url.entrySet()) {
                for (String address : (List<String>) entry.getValue()) {
                    out.put(entry.getKey(), address);
                }
            }
        }
        return out;
    }

    /**
     * Returns a new list of the entries under countryCode, converted with toString, so non-String
     * entries are accepted here; empty when there is no entry for countryCode.
     */
    public List<String> getUrl(String countryCode) {
        List<String> out = new ArrayList<>();
        // A null url and a missing key both lead to the empty list.
        if (this.url != null && this.url.get(countryCode) != null) {
            for (Object o : this.url.get(countryCode)) {
                out.add(o.toString());
            }
        }
        return out;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setUrl(Localized<List<?>> url) {
        this.url = url;
    }

    /**
     * Prints kind and url only; the inherited type and style are not included.
     */
    @Override
    public String toString() {
        return "WPImage{" +
                "kind='" + kind + '\'' +
                ", url=" + url +
                '}';
    }
}
