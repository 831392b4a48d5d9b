/*
 * Downloads the images of an ImageRequest on a thread pool, one url at a time. For each url it
 * tries an in-memory cache, then a file in the disk cache, then the network, and appends the
 * bitmap it gets to a list. Network results are written to both caches, and disk hits are copied
 * into memory. When the loop ends, the task posts onLoaded with the full list or onFailed to the
 * main thread.
 */
package com.syrira.syriraSDK.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.syrira.syriraSDK.core.media.loader.image.cache.ImageDiskCache;
import com.syrira.syriraSDK.core.media.loader.image.cache.ImageMemoryCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageFetcher {
    private final ThreadPoolExecutor executor;
    final ImageDiskCache diskCache;
    final ImageMemoryCache memoryCache = new ImageMemoryCache();
    /**
     * Posting through this handler puts the callbacks on the main thread, so they may update views
     * directly.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public ImageFetcher(Context context) {
        this.diskCache = new ImageDiskCache(context);
        // With an unbounded LinkedBlockingQueue the pool never grows past its 9 core threads,
        // because ThreadPoolExecutor adds threads beyond the core size only when the queue refuses
        // a task. The 128 maximum and zero keep-alive therefore have no effect.
        this.executor = new ThreadPoolExecutor(9, 128, 0, TimeUnit.MILLISECONDS
                , new LinkedBlockingQueue<>());
    }

    public void fetch(ImageRequest<Bitmap> request
            , ImageLoadCallback<Bitmap> callback) {
        ImageFetchTask<Bitmap> task = new ImageFetchTask<>(request, callback);
        executor.execute(task);
    }

    final class ImageFetchTask<T> implements Runnable {
        ImageRequest<T> request;
        ImageLoadCallback<T> callback;

        public ImageFetchTask(ImageRequest<T> request
                , ImageLoadCallback<T> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Results are added in url order. onLoaded requires one result per url, so in that
                // case responses.get(k) matches url k.
                List<T> responses = new ArrayList<>(request.getCount());
                for (int i = 0; i < request.getCount(); i++) {
                    URL url = request.getUrl(i);

                    if (request != null) {
                        //try memory cache first
                        Bitmap memoryCacheBitmap = memoryCache.get(url.toString());
                        if (memoryCacheBitmap != null) {
                            responses.add((T) memoryCacheBitmap);
                            continue;
                        }

                        String key = url.toString();
                        if (key == null) {
                            throw new NullPointerException("key == null");
                        }
                        String fileName = ImageDiskCache.keyFor(key);
                        Bitmap diskCacheBitmap = null;
                        if (diskCache.enabled) {
                            // The path is joined by plain concatenation, so directory must end
                            // with a separator. decodeFile returns null for an unreadable file,
                            // which falls through to the network.
                            String path = diskCache.directory + fileName;
                            if (new File(path).exists()) {
                                diskCacheBitmap = BitmapFactory.decodeFile(path);
                            }
                        }
                        // move from disk to mem
                        if (diskCacheBitmap != null) {
                            responses.add((T) diskCacheBitmap);
                            // Copying the disk hit into memory lets the next request for this url
                            // skip decoding the file.
                            memoryCache.put(url.toString(), diskCacheBitmap);

                            continue;
                        }
                    }

                    final HttpURLConnection connection =
                            (HttpURLConnection) url.openConnection();
                    ImageRequest.configureGet(connection);
                    // getResponseCode performs the exchange. Any IOException from connecting or
                    // reading ends the loop, skipping the remaining urls, and goes to the catch
                    // block.
                    int responseCode = connection.getResponseCode();
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            InputStream inputStream = connection.getInputStream();
                            T object = request.decode(inputStream);
                            // A body that fails to decode adds nothing, so the request fails.
                            if (object == null) break;
                            if (request != null) {
                                responses.add(object);

                                // in-memory cache
                                memoryCache.put(url.toString(), (Bitmap) object);
                                // disk cache
                                diskCache.save(ImageDiskCache.keyFor(url.toString()), (Bitmap) object);

                            }
                            break;
                    }
                }
                // Non-200 responses and bodies that fail to decode add nothing, so any one of them
                // turns the whole request into a failure.
                if (responses.size() == request.getCount())
                    handler.post(() -> notifyLoaded(responses));
                else
                    handler.post(() -> notifyFailed());
            } catch (IOException e) {
                // A malformed address (MalformedURLException) fails the request the same way.
                e.printStackTrace();
                handler.post(() -> notifyFailed());
            }
        }

        private void notifyLoaded(List<T> responses) {
            // Runs on the main thread. It delivers only while isActive() returns true, that is
            // while the cancelled flag is still false.
            if (request.isActive() && callback != null) callback.onLoaded(request, responses);
        }

        private void notifyFailed() {
            // Like notifyLoaded, this does nothing for a cancelled request or a null callback.
            if (request.isActive() && callback != null) callback.onFailed(request);
        }
    }

    /**
     * Both methods run on the main thread, and each task calls at most one of them.
     */
    public interface ImageLoadCallback<T> {
        void onLoaded(ImageRequest<T> request, List<T> object);

        void onFailed(ImageRequest<T> request);
    }
}
