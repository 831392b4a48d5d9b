/*
 * newIntent packs the language, the orientation and the serialized ad into extras, and onCreate
 * reads them back to build the screen in code. It stacks a full-screen background, then the
 * children it recognizes by type and tag, on a FrameLayout, each image loaded by Syrira's image
 * loader for the chosen language. Every broadcast carries the ad's id and is limited to the app's
 * own package: INT_OPENED on first creation, BTN_CLICKED with the child's action value, and
 * BTN_CLOSE from the close button or Back. Both actions finish the screen.
 */
package com.syrira.syriraSDK.interstitial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.iad.IAdChild;
import com.syrira.syriraSDK.loyalty.model.iad.IAdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial ad: its background, main image, action button and close button, from the ad
 * that Syrira.showAd fetched. Its opening, a click on the action and its closing are broadcast to
 * the SDK's AdEventReceiver, which tells the host app's IAdListener and the backend.
 */
public final class InterstitialActivity extends Activity {
    private static final String EXTRA_LANGUAGE = "language";
    private static final String EXTRA_ORIENTATION = "orientation";
    private static final String EXTRA_AD = "ad";

    /**
     * Read again from the intent on every onCreate, recreation included, so broadcast can always
     * add the ad's id.
     */
    private IAdResponse ad;

    public static Intent newIntent(Context context, String language, String orientation, IAdResponse response) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra(EXTRA_LANGUAGE, language);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        intent.putExtra(EXTRA_AD, response);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = (IAdResponse) getIntent().getSerializableExtra(EXTRA_AD);
        String language = getIntent().getStringExtra(EXTRA_LANGUAGE);
        // Any value other than "LANDSCAPE", null included, gives portrait.
        setRequestedOrientation("LANDSCAPE".equals(getIntent().getStringExtra(EXTRA_ORIENTATION))
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FrameLayout root = new FrameLayout(this);
        WPImageView background = new WPImageView(this);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(background, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // FrameLayout draws children in the order they are added, so the background goes first and
        // the other views sit on top of it.
        show(ad.getContent().getAssets().getBackground(), language, background);

        // 48 dp in pixels, e.g. density 2.0 gives 96 px; it sizes the close button and lifts the
        // action button off the bottom edge.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // Children are matched on both type and tag; anything else is ignored, and a repeated tag
        // adds another view.
        for (IAdChild child : ad.getContent().getChildren()) {
            if ("IMAGE".equals(child.getType()) && "mainImg".equals(child.getTag())) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                show(child.getAssets().getBackground(), language, image);
            } else if ("BUTTON".equals(child.getType()) && "closeBtn".equals(child.getTag())) {
                WPImageView close = new WPImageView(this);
                close.setContentDescription("close");
                close.setOnClickListener(v -> closeAd());
                root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
                show(child.getAssets().getBackground(), language, close);
            } else if ("BUTTON".equals(child.getType()) && "actionBtn".equals(child.getTag())) {
                Button action = new Button(this);
                if (child.getAssets().getText() != null) {
                    // The text is looked up by the language extra; a language missing from the map
                    // gives null, which a TextView shows as empty.
                    action.setText(child.getAssets().getText().getText().get(language));
                }
                action.setOnClickListener(v -> {
                    // The click sends BTN_CLICKED and finishes without a BTN_CLOSE.
                    sendBroadcast(broadcast("BTN_CLICKED").putExtra("clickedAction", child.getAction().getValue()));
                    finish();
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                params.bottomMargin = size;
                root.addView(action, params);
            }
        }
        setContentView(root);
        // The bundle is null only on first creation, so a rotation or other recreation does not
        // report the opening again.
        if (savedInstanceState == null) {
            sendBroadcast(broadcast("INT_OPENED"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as closing the ad; the default handling is not called, and closeAd finishes
        // the activity itself.
        closeAd();
    }

    private void closeAd() {
        sendBroadcast(broadcast("BTN_CLOSE"));
        finish();
    }

    private Intent broadcast(String action) {
        // setPackage keeps the broadcast within the app's own package.
        return new Intent(action).setPackage(getPackageName()).putExtra("id", ad.getId());
    }

    private static void show(WPAsset asset, String language, View view) {
        // A null asset or one that is not a WPImage gives an empty list of URLs.
        List<String> urls = asset instanceof WPImage ? ((WPImage) asset).getUrl(language) : new ArrayList<>();
        Syrira.getInstance().getImageLoader().show(urls, view);
    }
}
