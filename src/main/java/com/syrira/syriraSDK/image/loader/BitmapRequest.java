/*
 * Describes a bitmap download as a list of relative paths, each made a full address by prefixing
 * ServerUrls.cdnBaseUrl, and decodes each body into a Bitmap. ImageDisplayer sets target to the
 * view the request belongs to and reads it back in its callbacks.
 */
package com.syrira.syriraSDK.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrira.syriraSDK.utils.ServerUrls;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class BitmapRequest<T> extends ImageRequest {
    private final List<String> urls;

    T target;

    public BitmapRequest(List<String> urls) {
        this.urls = urls;
    }

    private static Bitmap decodeBitmap(InputStream stream) {
        try {
            // BitmapFactory returns null for data it cannot decode, the same result as the
            // out-of-memory case.
            return BitmapFactory.decodeStream(stream);
        } catch (OutOfMemoryError e) {
            Logger2.log("OutOfMemory : " + e.getMessage());
            return null;
        }
    }

    @Override
    public URL getUrl(int i) throws MalformedURLException {
        return new URL(ServerUrls.cdnBaseUrl + urls.get(i));
    }

    @Override
    public Object decode(InputStream stream) {
        return decodeBitmap(stream);
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
