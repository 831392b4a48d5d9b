/*
 * Opens EarnPointsActivity under Robolectric with a session on a local backend. One test reaches
 * the screen the way a user does, by clicking the first how-to row on the home screen, and then
 * reads the listed rows. The other tests build the screen directly from newIntent after changing
 * the theme held by LoyaltyManager. Reflection sets the Header's leftIcon and the Popup's header,
 * and reads WPImageView's slices, where the width of the first bitmap shows which icon an image
 * view has loaded.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.model.start.Header;
import com.syrira.syriraSDK.loyalty.model.start.Popup;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The earn points screen (job B17) as the home's "Earn points" card opens it, and the popup shell
 * that it shares with the other loyalty screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnPointsActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        boolean[] started = new boolean[1];
        SdkTestHost.startSession("player-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theScreenListsTheServersWaysToEarn() throws Exception {
        // showLoyaltyView starts the home through an intent. Robolectric records that intent, and
        // the next line builds the activity from it.
        Syrira.getInstance().showLoyaltyView("test_menu");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The loading view being gone shows that the home data has arrived. The first how-to row's
        // click then starts the next screen.
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        ((RecyclerView) home.findViewById(R.id.how_to_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        EarnPointsActivity screen = Robolectric.buildActivity(EarnPointsActivity.class, intent).setup().get();

        LinearLayout list = screen.findViewById(R.id.earn_list);
        await("the list", () -> list.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.row_text)).getText());
        }
        // Rows are listed in the server's order, each as "title: text".
        assertEquals("[Finish a level: 100 points, Play every day: 20 points, Watch a video: 50 points]", rows.toString());
        assertEquals("Earn points", ((TextView) screen.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    private static EarnPointsActivity open() {
        return Robolectric.buildActivity(EarnPointsActivity.class,
                EarnPointsActivity.newIntent(RuntimeEnvironment.getApplication(), new ArrayList<>())).setup().get();
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static int iconWidth(EarnPointsActivity screen, int id) {
        try {
            // slices stays empty until an image has loaded, so 0 means the icon is not shown yet.
            // Otherwise the width of the first bitmap is returned.
            List<?> slices = (List<?>) field(WPImageView.class, "slices").get(screen.findViewById(id));
            return slices.isEmpty() ? 0 : ((Bitmap) slices.get(0)).getWidth();
        } catch (Exception e) {
            // Reflection failures are reported as assertion failures.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aScreenOpenedBeforeTheThemeIsLoadedClosesItself() {
        // With no theme loaded, the screen has to finish as soon as it is opened.
        LoyaltyManager.getInstance().config = null;
        assertTrue(open().isFinishing());
    }

    @Test
    public void eachHeaderIconShowsOnItsOwnSide() throws Exception {
        Header header = LoyaltyManager.getInstance().config.getLoyalty().getPopup().getHeader();
        // The separator (48 px wide) as the left icon; the right one stays the star (16 px).
        field(Header.class, "leftIcon").set(header, header.getSeparator());
        // The left icon must be 48 px wide, while the right one keeps the star's 16 px, so each
        // side draws its own icon.
        EarnPointsActivity screen = open();
        await("the icons", () -> iconWidth(screen, R.id.imageViewLeft) > 0 && iconWidth(screen, R.id.imageViewRight) > 0);
        assertEquals(48, iconWidth(screen, R.id.imageViewLeft));
        assertEquals(16, iconWidth(screen, R.id.imageViewRight));
    }

    @Test
    public void aPopupWithoutAHeaderOpens() throws Exception {
        // The popup's header is set to null before the screen is opened.
        field(Popup.class, "header").set(LoyaltyManager.getInstance().config.getLoyalty().getPopup(), null);
        assertFalse(open().isFinishing());
    }
}
