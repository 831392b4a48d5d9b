package com.syrira.syriraSDK.loyalty.ui.quest;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.List;

/**
 * Puts the first loaded claimed-icon bitmap on the holder's claim button.
 */
final class GroupViewHolder$1 implements ImageLoadCallback<Bitmap> {
   final QuestAdapter.GroupViewHolder holder;

   GroupViewHolder$1(QuestAdapter.GroupViewHolder holder) {
      this.holder = holder;
   }

   public final void onFailed(@NonNull ImageRequest<Bitmap> request) {
      Logger2.log("NoImage");
   }

   public final void onLoaded(@NonNull ImageRequest<Bitmap> request, @NonNull List<Bitmap> bitmaps) {
      // Assumes the list holds at least one bitmap.
      this.holder.claimButton.setImage(bitmaps.get(0));
   }
}
