/*
 * Binds downloaded bitmaps to views. Each show call cancels and replaces any earlier request
 * registered for the view, records the new one in targets and hands it to ImageFetcher. The
 * callbacks apply a result only if the view's entry is still that same request, then clear the
 * entry. The load methods skip this bookkeeping and pass the caller's callback straight through.
 */
package com.syrira.syriraSDK.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageDisplayer {
    private final ImageFetcher fetcher;

    /**
     * Maps a view to its newest pending request. An entry is removed when its bitmap or
     * placeholder is applied, or when a newer show call for the view replaces it.
     */
    final Map<View, BitmapRequest> targets = new HashMap<>();

    public ImageDisplayer(Context context) {
        this.fetcher = new ImageFetcher(context);
    }

    public void show(String url, ImageView imageView) {
        // A null url returns without touching the view, so whatever it shows stays.
        if (url == null) {
            return;
        }

        List<String> urls = new ArrayList<>();
        urls.add(url);

        show(urls, imageView);
    }

    public void load(String url, ImageFetcher.ImageLoadCallback<Bitmap> callback) {
        if (url == null) {
            return;
        }

        List<String> urls = new ArrayList<>();
        urls.add(url);

        load(urls, callback);
    }

    public void show(List<String> urls, View imageView) {
        // Setting cancelled makes ImageFetcher drop the old request's callbacks, so a slow earlier
        // download cannot overwrite a view that was reused.
        BitmapRequest<BitmapRequest> current = targets.get(imageView);
        if (current != null) {
            current.cancelled = true;
            targets.remove(imageView);
        }

        // An empty list shows the placeholder at once, with no fetch.
        if (urls.size() > 0) {
            BitmapRequest<View> request = new BitmapRequest<>(urls);
            request.target = imageView;
            targets.put(imageView, request);
            final int placeholderRes = R.drawable.ic_temp_placeholder;
            fetcher.fetch(request, new ImageFetcher.ImageLoadCallback<Bitmap>() {
                @Override
                public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> object) {
                    Object target = ((BitmapRequest) request).target;
                    if (target instanceof WPImageView) {
                        WPImageView imageView = (WPImageView) target;
                        BitmapRequest<View> lastTarget = targets.get(imageView);
                        // The identity check skips results from requests that were replaced after
                        // they started. For example, if a view is shown A and then B, A's callback
                        // finds B in targets and changes nothing.
                        if (lastTarget == request && object != null) {
                            imageView.setBackgroundImage(object);
                            targets.remove(imageView);
                        }
                    } else {
                        ImageView imageView = (ImageView) target;
                        BitmapRequest<View> lastTarget = targets.get(imageView);
                        if (lastTarget == request && object != null) {
                            // A plain ImageView uses only the first bitmap, even when several urls
                            // were requested.
                            imageView.setImageBitmap(object.get(0));
                            targets.remove(imageView);
                        }
                    }
                }

                @Override
                public void onFailed(ImageRequest<Bitmap> request) {
                    Object target = ((BitmapRequest) request).target;
                    if (target instanceof WPImageView) {
                        WPImageView imageView = (WPImageView) target;
                        BitmapRequest<View> lastTarget = targets.get(imageView);
                        // The same check keeps a stale failure from putting the placeholder over a
                        // newer image.
                        if (lastTarget == request) {
                            imageView.setImageResource(placeholderRes);
                            targets.remove(imageView);
                        }
                    } else {
                        ImageView imageView = (ImageView) target;
                        BitmapRequest<View> lastTarget = targets.get(imageView);
                        if (lastTarget == request) {
                            imageView.setImageResource(placeholderRes);
                            targets.remove(imageView);
                        }
                    }
                }
            });
        } else {
            ((ImageView) imageView).setImageResource(R.drawable.ic_temp_placeholder);
        }
    }

    public void load(List<String> urls, ImageFetcher.ImageLoadCallback<Bitmap> callback) {
        // Unlike show, null or empty input returns silently without calling the callback. The
        // request is not tracked, so nothing here can cancel it.
        if (urls == null || urls.isEmpty()) return;

        BitmapRequest<Bitmap> request = new BitmapRequest<>(urls);
        fetcher.fetch(request, callback);
    }
}
