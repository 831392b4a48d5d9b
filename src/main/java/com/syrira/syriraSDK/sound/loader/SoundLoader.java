/*
 * Downloads sound files into SoundDiskCache on a thread pool. A SoundLoadTask walks the urls of an
 * ImageRequest in order. A file already cached under the name taken from its url counts as done.
 * Otherwise a 200 response with a known length and non-null content is handed to the cache to be
 * written in the background. If the loop completes, the task posts notifyLoaded when every url was
 * counted and notifyFailed when any was not.
 */
package com.syrira.syriraSDK.sound.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.sound.loader.cache.SoundDiskCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SoundLoader {
    public final ThreadPoolExecutor executor;
    final SoundDiskCache diskCache;
    final Handler handler = new Handler(Looper.getMainLooper());

    public SoundLoader(Context context) {
        this.diskCache = new SoundDiskCache(context);
        // As in ImageFetcher, the unbounded queue keeps the pool at its 9 core threads.
        this.executor = new ThreadPoolExecutor(9, 128, 0, TimeUnit.MILLISECONDS
                , new LinkedBlockingQueue<>());
    }

    public interface SoundLoadCallback<T> {
    }

    public final class SoundLoadTask<T> implements Runnable {
        ImageRequest<T> request;
        SoundLoadCallback<T> callback;

        public SoundLoadTask(ImageRequest<T> request
                , SoundLoadCallback<T> callback) {
            this.request = request;
            this.callback = callback;
        }

        private static String extractFileName(String url) {
            // Keeps the text after the last slash and cuts off any query or fragment, so
            // .../audio/click.mp3?v=2#t becomes click.mp3. Two urls with the same file name share
            // one cache file.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            fileName = fileName.split("\\?")[0];
            fileName = fileName.split("#")[0];

            return fileName;
        }

        @Override
        public void run() {
            try {
                // Gets one entry per url that was cached or handed off. The stored values are
                // never read; only the list size is compared with getCount().
                List<Integer> responseCodes = new ArrayList<>(request.getCount());
                for (int i = 0; i < request.getCount(); i++) {
                    URL url = request.getUrl(i);

                    if (request != null) {
                        //try disk cache first
                        String key = extractFileName(url.toString());
                        if (key == null) {
                            throw new NullPointerException("key == null");
                        }
                        File cachedFile;
                        // With the cache disabled, every url goes to the network.
                        if (diskCache.enabled) {
                            cachedFile = new File(diskCache.getPath(key));
                            if (!cachedFile.exists()) {
                                cachedFile = null;
                            }
                        } else {
                            cachedFile = null;
                        }

                        if (cachedFile != null) {
                            responseCodes.add(i);
                            continue;
                        }
                    }

                    final HttpURLConnection connection =
                            (HttpURLConnection) url.openConnection();
                    ImageRequest.configureGet(connection);
                    int responseCode = connection.getResponseCode();
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            int contentLength = connection.getContentLength();
                            // An unknown length (-1) or null content returns from run at once. The
                            // remaining urls are left unprocessed and neither notify method is
                            // posted.
                            if (contentLength == -1) return;
                            if (connection.getContent() == null) return;

                            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                            // The url is counted as soon as the stream is handed to the cache. The
                            // write itself happens later on the cache's own thread, which also
                            // closes the stream.
                            responseCodes.add(responseCode);
                            if (request != null) {
                                // disk cache
                                diskCache.save(extractFileName(url.toString()), inputStream);
                            }
                            break;
                    }
                }
                if (responseCodes.size() == request.getCount())
                    handler.post(this::notifyLoaded);
                else
                    handler.post(this::notifyFailed);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void notifyLoaded() {
        }

        private void notifyFailed() {
        }
    }
}
