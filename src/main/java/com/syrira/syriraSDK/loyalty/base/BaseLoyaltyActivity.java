/*
 * Provides the shared setup for loyalty screens. onCreate reads the layout direction and the
 * stored orientation, connects the loyalty manager to analytics, loads the theme, language and
 * text resolver, inflates the subclass layout, registers a foreground/background listener with the
 * activity monitor, and styles the window, system bars and background from the theme card for the
 * current orientation. Subclasses supply the layout, the screen name and the asset callback; the
 * screen name drives analytics, with "Home" and "RewardGroup" treated specially. onDestroy reports
 * the screen closed, flushes analytics and unregisters the listener, while onRestart and onResume
 * finish the screen when the manager or theme is missing.
 */
package com.syrira.syriraSDK.loyalty.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.syrira.syriraSDK.ActivityMonitor;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.analytics.tracking.AnalyticsTracker;
import com.syrira.syriraSDK.analytics.tracking.EventStore;
import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsEvent;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.particlesystem.WPParticleSystem;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.start.Card;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;
import com.syrira.syriraSDK.utils.SoundPlayer;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.List;

/**
 * BaseLoyaltyActivity class used like base for all loyalty activities
 * set LoyaltyManager, analytics, color ..
 */
@SuppressWarnings("ClassReferencesSubclass")
public abstract class BaseLoyaltyActivity extends AppCompatActivity implements RedeemDialogFragment.OnFragmentInteractionListener {
    /**
     * iamge star particles
     */
    protected WPParticleSystem starParticles;

    /**
     * layout screen background
     */
    protected WPImageView screenBackground;

    /**
     * Acts only on API 21 and up. The status bar color only shows once the window draws the system
     * bar backgrounds itself and is no longer translucent, so both flags change first. One color
     * is used for both bars.
     */
    private void setSystemBarsColor(@ColorInt int color) {
        // Change Status Bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
            getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * Loads every URL in the list asynchronously and hands the resulting bitmaps to the view in
     * one call. A failed load is ignored, so the view keeps whatever background it already had.
     */
    private void loadBackgroundImage(final WPImageView view, List<String> url) {
        Syrira.getInstance().getImageLoader().load(url, new ImageLoadCallback<Bitmap>() {
            @Override
            public final void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> result) {
                view.setBackgroundImage(result);
            }

            @Override
            public final void onFailed(ImageRequest<Bitmap> request) {
            }
        });
    }

    /**
     * used to resolve text
     */
    protected LoyaltyTextResolver strings;
    /**
     * Loyalty theme
     */
    protected LoyTheme theme;

    /**
     * Paints the whole window with a solid color. It is used when the card background is a WPColor
     * rather than an image.
     */
    private void setWindowBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * @return layoutId
     */
    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * @return LoyaltyActivity name
     */
    public abstract String getScreenName();

    /**
     * LoyaltyPopupActivity calls this after its background bitmaps load and checks the result for
     * null, so a subclass may return null to skip the notification.
     */
    protected abstract RefreshAction getAssetsCallback();

    /**
     * true if device direction is Right to Left
     */
    protected boolean rtl;

    /**
     * Loyalty manager
     */
    protected LoyaltyManager loyaltyManager;

    /**
     * plays the screen sounds
     */
    protected SoundPlayer soundPlayer;
    /**
     * language used for texts and assets
     */
    public String language;

    /**
     * Activity monitor
     */
    protected ActivityMonitor activityMonitor;

    /**
     * Registered with the ActivityMonitor in onCreate and removed in onDestroy. It records app
     * foreground and background transitions as LOY_VIEW_FG and LOY_VIEW_BG events in the tracker's
     * event store while this screen exists.
     */
    protected ActivityMonitor.ActivityListenerAdapter activityListener = new ActivityMonitor.ActivityListenerAdapter() {
        @Override
        public final void onForeground() {
            Logger2.debug(getScreenName() + " onForeground Loy");
            if (loyaltyManager.analyticsTracker != null) {
                AnalyticsTracker tracker = loyaltyManager.analyticsTracker;
                String screenName = getScreenName();
                if (!AnalyticsTracker.isDisabled()) {
                    EventStore store = tracker.eventStore;
                    try {
                        // Without a current session the foreground event is dropped, unlike
                        // onBackground, which creates a session first.
                        if (store.getCurrentSessionIndex() == -1) {
                            return;
                        }
                        // When the current session fails isLatestForeground, a new LOY_VIEW_FG
                        // event is appended rather than an existing event being rewritten. It is
                        // built with the stored background event's timestamp.
                        if (!store.sessions.get(store.getCurrentSessionIndex()).isLatestForeground()) {
                            Logger2.debug("not latest fg");
                            AnalyticsEvent backgroundEvent = store.getBackgroundEvent();
                            if (backgroundEvent != null) {
                                long backgroundTime = backgroundEvent.timestamp;
                                try {
                                    if (store.getCurrentSessionIndex() == -1) {
                                        store.createSession();
                                    }
                                    AnalyticsEvent event = new AnalyticsEvent("LOY_VIEW_FG", screenName, backgroundTime);
                                    store.sessions.get(store.getCurrentSessionIndex()).addEvent(event);
                                    return;
                                } catch (IndexOutOfBoundsException e) {
                                    Logger2.debug("Exception : " + e.getMessage());
                                    return;
                                }
                            }
                            Logger2.error("Event Bg not Found");
                            return;
                        }
                        Logger2.debug("latest fg");
                        // reuse the last event as foreground event, measured from the background time
                        AnalyticsEvent backgroundEvent = store.getBackgroundEvent();
                        AnalyticsEvent lastEvent = store.getLastEvent();
                        if (backgroundEvent != null && lastEvent != null) {
                            long backgroundTime = backgroundEvent.timestamp;
                            lastEvent.type = "LOY_VIEW_FG";
                            lastEvent.screen = screenName;
                            lastEvent.timestamp = System.currentTimeMillis();
                            Logger2.debug("setEventWithBgTime timestamp: " + lastEvent.timestamp + " bgStartTime: " + backgroundTime);
                            // If the clock reads earlier than the background time, the duration
                            // keeps its old value, but the event is still saved. For example,
                            // background at 1000 and now at 4500 gives a duration of 3500.
                            if (lastEvent.timestamp < backgroundTime) {
                                Logger2.debug("setEventWithBgTime return");
                            } else {
                                lastEvent.duration = lastEvent.timestamp - backgroundTime;
                            }
                            store.saveEvent(lastEvent);
                            return;
                        }
                        Logger2.error("Event Bg not Found");
                    } catch (IndexOutOfBoundsException e) {
                        Logger2.debug("Exception : " + e.getMessage());
                    }
                }
            }
        }

        @Override
        public final void onBackground() {
            Logger2.debug(getScreenName() + " onBackground Loy");
            if (loyaltyManager.analyticsTracker != null) {
                AnalyticsTracker tracker = loyaltyManager.analyticsTracker;
                String screenName = getScreenName();
                if (!AnalyticsTracker.isDisabled()) {
                    EventStore store = tracker.eventStore;
                    try {
                        // A background transition always needs a session, so one is created when
                        // none is current.
                        if (store.getCurrentSessionIndex() == -1) {
                            store.createSession();
                        }
                        // If the session's latest event is already a background event, that event
                        // is overwritten with this screen's name and saved. This avoids adding a
                        // second consecutive background event; otherwise a new one is appended.
                        if (!store.sessions.isEmpty() && store.sessions.get(store.getCurrentSessionIndex()).isLatestBackground()) {
                            AnalyticsEvent backgroundEvent = store.getBackgroundEvent();
                            backgroundEvent.update("LOY_VIEW_BG", screenName);
                            store.saveEvent(backgroundEvent);
                            return;
                        }
                        store.addEvent("LOY_VIEW_BG", screenName);
                    } catch (IndexOutOfBoundsException e) {
                        Logger2.debug("Exception : " + e.getMessage());
                    }
                }
            }
        }
    };

    /**
     * RedeemDialogFragment Popup with response payload
     */
    public final void showPopup(NetworkResponse payload) {
        // The second argument is passed through to the fragment unchanged.
        RedeemDialogFragment fragment = RedeemDialogFragment.newInstanceWithPayload(payload, 1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragment, null);
        // commitAllowingStateLoss lets the popup be shown even after the activity state was saved,
        // instead of throwing. In that case the transaction may be lost if the activity is
        // recreated.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The direction is applied before setContentView, so the layout inflates with it.
        rtl = Syrira.getInstance().isRtl();
        SyriraUtils.changeDirection(this, rtl);
        try {
            // Falls back to SCREEN_ORIENTATION_USER when no orientation was stored. A null session
            // handler or null preferences surfaces as a NullPointerException, which is logged, and
            // the orientation is left unchanged.
            int orientation = Syrira.getInstance().sSessionHandler.preferences.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
            setRequestedOrientation(orientation);
        } catch (NullPointerException e) {
            Logger2.error("Error :" + e.getMessage());
        }
        Logger2.debug(getScreenName() + " onCreate");
        loyaltyManager = LoyaltyManager.getInstance();
        // Analytics is attached only when the SDK has it. Otherwise analyticsTracker may stay
        // null, and every tracker use in this class checks for that.
        if (Syrira.getInstance().analytics != null) {
            loyaltyManager.setAnalytics(Syrira.getInstance().analytics);
        }
        // Only the "Home" screen starts a loyalty session; other screens report into whatever
        // session exists.
        if (getScreenName().equals("Home") && loyaltyManager.analyticsTracker != null) {
            loyaltyManager.analyticsTracker.startLoyaltySession();
        }
        // Every screen except "RewardGroup" reports itself as opened.
        if (!getScreenName().equals("RewardGroup")) {
            if(loyaltyManager.analyticsTracker!=null) {
                loyaltyManager.analyticsTracker.onScreenOpened(getScreenName());
            }
        }
        theme = loyaltyManager.config;
        language = loyaltyManager.getLanguage();
        // The resolver looks up server strings by key in the manager's text language and falls
        // back to local string resources.
        strings = new LoyaltyTextResolver(this, loyaltyManager);
        // Only logged here; the theme is read below only when present, and onResume closes the
        // screen.
        if (theme == null || theme.getLoyalty() == null) {
            Logger2.error("Loy theme is null");
        }

        soundPlayer = SoundPlayer.getInstance();
        // The layout must be set before the findViewById calls below. starParticles is hidden
        // later without a null check, so layouts that reach that branch need an image_view_star
        // view.
        setContentView(getLayoutResId());
        starParticles = findViewById(R.id.image_view_star);
        screenBackground = findViewById(R.id.screen_background);
        try {
            // A NullPointerException while getting or registering with the monitor is logged, and
            // the screen then runs without foreground/background tracking.
            activityMonitor = ActivityMonitor.getInstance();
            if (activityMonitor != null) {
                activityMonitor.addListener(activityListener);
            }
        } catch (NullPointerException e) {
            Logger2.error("Error loyActivityMonitor :" + e.getMessage());
        }
        if (theme != null && theme.getLoyalty() != null) {
            Card card = theme.getLoyalty().getCard();
            if (card != null) {
                boolean backIsColor = true;
                WPAsset background;
                @ColorInt int color;
                // Portrait uses the P assets; every other orientation value uses the L assets.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background = card.getBackgroundP();
                    // Only the first color in the list is used. Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse.
                    color = Color.parseColor(card.getNavigationBarColorP().getStyle().getColor().getColors().get(0));
                    // A WPColor background paints the window directly. A WPImage is loaded into
                    // screenBackground. Any other asset type draws nothing here but still counts
                    // as not-a-color.
                    if (background instanceof WPColor) {
                        setWindowBackgroundColor(Color.parseColor(background.getStyle().getColor().getColors().get(0)));
                    } else {
                        if (background instanceof WPImage) {
                            loadBackgroundImage(screenBackground, ((WPImage) background).getUrl(language));
                        }
                        backIsColor = false;
                    }
                } else {
                    background = card.getBackgroundL();
                    color = Color.parseColor(card.getNavigationBarColorL().getStyle().getColor().getColors().get(0));
                    if (background instanceof WPColor) {
                        setWindowBackgroundColor(Color.parseColor(background.getStyle().getColor().getColors().get(0)));
                    } else {
                        if (background instanceof WPImage) {
                            loadBackgroundImage(screenBackground, ((WPImage) background).getUrl(language));
                        }
                        backIsColor = false;
                    }
                }
                setSystemBarsColor(color);
                // Particles stay visible only when the theme enables them and the background is a
                // plain color.
                if (!theme.getLoyalty().isEnableParticles() || !backIsColor) {
                    starParticles.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(getScreenName() + " onDestroy");
        // The tracker is told the screen closed and then flushed, so pending events are sent
        // before the screen goes away.
        if (loyaltyManager.analyticsTracker != null) {
            loyaltyManager.analyticsTracker.onScreenClosed(getScreenName());
            loyaltyManager.analyticsTracker.flush();
        }
        if (activityMonitor != null) {
            // Removal holds the listener list's lock so it does not interleave with other code
            // that synchronizes on the same list.
            synchronized (activityMonitor.listeners) {
                activityMonitor.listeners.remove(activityListener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug(getScreenName() + " onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // finish() does not return from this method, so the later checks still run and finish()
        // may be called more than once.
        if (loyaltyManager == null) finish();
        if (theme == null) finish();
        if (theme != null && theme.getLoyalty() == null) finish();
        Logger2.debug(getScreenName() + " onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen created without a manager or loyalty theme is closed as soon as it resumes.
        // onCreate only logs that case.
        if (loyaltyManager == null) finish();
        if (theme == null) finish();
        if (theme != null && theme.getLoyalty() == null) finish();
        Logger2.debug(getScreenName() + " OnResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.debug(getScreenName() + " onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.debug(getScreenName() + " onStop");
    }
}
