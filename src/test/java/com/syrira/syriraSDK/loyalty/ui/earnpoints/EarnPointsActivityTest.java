package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The earn points screen (job B17) as the home's "Earn points" card opens it.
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
        Syrira.getInstance().showLoyaltyView("test_menu");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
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
        assertEquals("[Finish a level: 100 points, Play every day: 20 points, Watch a video: 50 points]", rows.toString());
        assertEquals("Earn points", ((TextView) screen.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }
}
