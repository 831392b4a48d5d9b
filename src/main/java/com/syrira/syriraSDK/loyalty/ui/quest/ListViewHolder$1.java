package com.syrira.syriraSDK.loyalty.ui.quest;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;

import java.util.List;

/**
 * Gives all loaded bitmaps to the target view as its background; a failure leaves the view
 * unchanged.
 */
final class ListViewHolder$1 implements ImageLoadCallback<Bitmap> {
   final WPImageView imageView;
   final ListAdapter.ListViewHolder holder;

   ListViewHolder$1(ListAdapter.ListViewHolder holder, WPImageView imageView) {
      this.holder = holder;
      this.imageView = imageView;
   }

   public final void onFailed(@NonNull ImageRequest<Bitmap> request) {
   }

   public final void onLoaded(@NonNull ImageRequest<Bitmap> request, @NonNull List<Bitmap> bitmaps) {
      this.imageView.setBackgroundImage(bitmaps);
   }
}
