/*
 * Base for a download of several urls. Subclasses supply the count, each url and a decoder. The
 * cancelled flag, set from within this package, stops callback delivery through isActive.
 */
package com.syrira.syriraSDK.image.loader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public abstract class ImageRequest<T> {
    boolean cancelled = false;

    public static void configureGet(HttpURLConnection connection) {
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public final boolean isActive() {
        return !cancelled;
    }

    public abstract URL getUrl(int i) throws MalformedURLException;

    public abstract T decode(InputStream stream);

    public abstract int getCount();
}
