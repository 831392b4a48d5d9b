package com.syrira.syriraSDK.loyalty.ui.quest;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;

import java.util.List;

/**
 * Puts the first loaded bitmap on the holder's quest view; a failure is ignored.
 */
final class ListViewHolder$5 implements ImageLoadCallback<Bitmap> {
   final ListAdapter.ListViewHolder holder;

   ListViewHolder$5(ListAdapter.ListViewHolder holder) {
      this.holder = holder;
   }

   public final void onFailed(@NonNull ImageRequest<Bitmap> request) {
   }

   public final void onLoaded(@NonNull ImageRequest<Bitmap> request, @NonNull List<Bitmap> bitmaps) {
      // Assumes the list holds at least one bitmap.
      this.holder.questView.setImageBitmap(bitmaps.get(0));
   }
}
