/*
 * Lists sound files as relative paths, which getUrl prefixes with ServerUrls.cdnBaseUrl. decode
 * returns null, and SoundLoader never calls it, because it streams response bodies straight to the
 * disk cache.
 */
package com.syrira.syriraSDK.sound.loader;

import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.utils.ServerUrls;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class SoundRequest<T> extends ImageRequest<T> {
    private final List<String> urls;

    public SoundRequest(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public URL getUrl(int i) throws MalformedURLException {
        return new URL(ServerUrls.cdnBaseUrl + urls.get(i));
    }

    @Override
    public T decode(InputStream stream) {
        return null;
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
