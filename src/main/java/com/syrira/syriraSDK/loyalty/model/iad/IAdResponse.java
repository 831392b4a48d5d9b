/*
 * Holds one interstitial ad as four read-only fields: a string id, the IAdContent layout, and the
 * image and html strings for its centre; toString lists all four, wrapping the strings in quotes.
 */
package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

/**
 * One interstitial ad: its id, its layout (content), and its centre image or html.
 */
public class IAdResponse implements Serializable {
    private String id;
    private IAdContent content;
    private String image;
    private String html;

    public String getId() {
        return id;
    }

    public IAdContent getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getHtml() {
        return html;
    }

    @Override
    public String toString() {
        return "IAdResponse{" +
                "id='" + id + '\'' +
                ", content=" + content +
                ", image='" + image + '\'' +
                ", html='" + html + '\'' +
                '}';
    }
}
