/*
 * Base for popup loyalty screens, building on the base activity setup. onCreate binds the close
 * button, title and background views, mirrors the side header icons for right-to-left layouts, and
 * loads the popup background together with an optional header image into one bitmap list for the
 * background view, then notifies the subclass asset callback. Header icons and the close icon come
 * from theme URLs, and the background view reports its slice position so the close button can be
 * moved onto it. The open sound plays once per screen instance, with that flag kept in saved state
 * across recreation. A close click plays the close sound and finishes the screen.
 */
package com.syrira.syriraSDK.loyalty.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.start.Header;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;

import java.util.List;

/**
 * LoyaltyPopupActivity (base for popup screens)
 */
@SuppressWarnings("ClassReferencesSubclass")
public abstract class LoyaltyPopupActivity extends BaseLoyaltyActivity implements View.OnClickListener {

    /**
     * pop up close button
     */
    public ImageView closeButton;
    /**
     * background
     */
    public WPImageView backgroundImage;
    /**
     * Title text
     */
    protected WPResizedText titleText;
    /**
     * true once the popup open sound was played
     */
    private boolean playedOpenSound;

    /**
     * Does nothing when the loyalty layout is 2. Otherwise it moves the close button to a quarter
     * of its own height above backTop, using integer division: backTop 120 and height 50 give 120
     * - 12 = 108.
     */
    private void moveCloseButton(float backTop, float topLength) {
        if (loyaltyManager.config.getLoyalty().getLayout() != 2) {
            closeButton.setTranslationY(backTop - (closeButton.getHeight() / 4));
        }
    }

    /**
     * Set popup title
     *
     * @param text text
     */
    public final void setPopupText(WPText text) {
        // The text map is keyed by language. A null map leaves the title untouched.
        if (text.getText() != null) {
            setPopupTitle(text.getText().get(language));
        }
    }

    /**
     * Set popup title
     *
     * @param title text
     */
    public final void setPopupTitle(String title) {
        // The title is set only when the theme provides a popup header title with a style. If any
        // link in that chain is missing, the text view keeps its layout text.
        if (theme.getLoyalty() != null) {
            if (theme.getLoyalty().getPopup() != null) {
                if (theme.getLoyalty().getPopup().getHeader() != null) {
                    if (theme.getLoyalty().getPopup().getHeader().getTitle() != null) {
                        if (theme.getLoyalty().getPopup().getHeader().getTitle().getStyle() != null) {
                            titleText.applyStyle(theme.getLoyalty().getPopup().getHeader().getTitle().getStyle()).setDisplayText(title);
                        }
                    }
                }
            }
        }
    }


    /**
     * listener on pop up click
     */
    @Override
    public void onClick(View v) {
        // Only the close button id is handled; clicks from other views that share this listener
        // are ignored.
        if (v.getId() == R.id.close_button) {
            soundPlayer.playSoundEvent(this, "popupClose");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag stops a rotation or other recreation from replaying the open sound.
        if (savedInstanceState != null) {
            playedOpenSound = savedInstanceState.getBoolean("playedScreenOpenSound");
        }
        int orientation = getResources().getConfiguration().orientation;
        closeButton = findViewById(R.id.close_button);
        titleText = findViewById(R.id.title_text_view);
        backgroundImage = findViewById(R.id.background_image_view);
        WPImageView imageViewLeft = findViewById(R.id.imageViewLeft);
        WPImageView imageViewRight = findViewById(R.id.imageViewRight);
        WPImageView imageViewBottom = findViewById(R.id.imageViewBottom);
        // In right-to-left layouts the left and right header icons are rotated half a turn so they
        // point the other way. This step assumes the layout contains both views.
        if (rtl) {
            imageViewLeft.setRotation(180);
            imageViewRight.setRotation(180);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (loyaltyManager.config != null && loyaltyManager.config.getLoyalty() != null) {
            // The portrait background URLs are used in every orientation. The header image URL,
            // when present, is appended to the end of this same list.
            List<String> urls = loyaltyManager.config.getLoyalty().getPopup().getBackgroundPortrait().getUrl(loyaltyManager.getLanguage());
            if (theme.getLoyalty().getPopup().getHeader() != null && theme.getLoyalty().getPopup().getHeader().getImage() != null) {
                backgroundImage.setHasHeader(true);
                // The "Scratch" screen and any non-landscape orientation use the portrait header
                // image; other landscape screens use the landscape one. Only the first URL for the
                // language is appended.
                urls.add(String.valueOf((getScreenName().equals("Scratch") || orientation != Configuration.ORIENTATION_LANDSCAPE
                        ? theme.getLoyalty().getPopup().getHeader().getImage()
                        : theme.getLoyalty().getPopup().getHeader().getImageLandscape()).getUrl(language).get(0)));
            } else {
                backgroundImage.setHasHeader(false);
            }
            if (!theme.getLoyalty().isEnableParticles()) {
                starParticles.setVisibility(View.GONE);
            }
            // On success the background view gets every bitmap, then the subclass callback is
            // notified. On failure neither happens, so the callback never runs.
            Syrira.getInstance().getImageLoader().load(urls, new ImageLoadCallback<Bitmap>() {
                @Override
                public final void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> result) {
                    backgroundImage.setBackgroundImage(result);
                    RefreshAction callback = getAssetsCallback();
                    if (callback != null) {
                        callback.onAssetsDownloaded();
                    }

                }

                @Override
                public final void onFailed(ImageRequest<Bitmap> request) {
                }
            });

            // Each header icon is shown only when the theme supplies it and the layout has the
            // matching view.
            Header header = theme.getLoyalty().getPopup().getHeader();
            if (header != null) {
                if (header.getRightIcon() != null && imageViewRight != null) {
                    Syrira.getInstance().getImageLoader().show(theme.getLoyalty().getPopup().getHeader().getRightIcon().getUrl(language), imageViewRight);
                }
                if (header.getLeftIcon() != null && imageViewLeft != null) {
                    Syrira.getInstance().getImageLoader().show(theme.getLoyalty().getPopup().getHeader().getLeftIcon().getUrl(language), imageViewLeft);
                }
                if (header.getSeparator() != null && imageViewBottom != null) {
                    Syrira.getInstance().getImageLoader().show(theme.getLoyalty().getPopup().getHeader().getSeparator().getUrl(language), imageViewBottom);
                }

            }
            if (theme.getLoyalty().getIcons() != null) {
                if (theme.getLoyalty().getIcons().getCloseIcon() != null) {
                    Syrira.getInstance().getImageLoader().show(theme.getLoyalty().getIcons().getCloseIcon().getUrl(language), closeButton);
                }
            }
            // The background view reports its slice position here, which is how the close button's
            // vertical offset is set after layout.
            backgroundImage.setThirdSlicePositionListener((backTop, topLength) -> moveCloseButton(backTop, topLength));
        }
        // The flag is set right after playing, so later onCreate calls with restored state stay
        // silent.
        if (!playedOpenSound) {
            soundPlayer.playSoundEvent(this, "popupOpen");
            playedOpenSound = true;
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putBoolean("playedScreenOpenSound", playedOpenSound);
    }
}
