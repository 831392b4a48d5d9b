/*
 * Opens GiftActivity from a DetailView whose title is a gift code, which the screen redeems as
 * soon as it opens, and checks the outcome against a local backend. Helpers read state from the
 * screen's views: results() gives the titles of the shown RedeemDialogFragments, rows() gives the
 * gift row titles of the selected tab, and redeem() types a code into GiftPackInput and clicks its
 * button. open() must run before any helper because the helpers read the screen field. The last
 * test drives GiftPresenter alone, with a stub data source and a recording view.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.GiftPackInput;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import org.json.JSONObject;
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
 * The gifts screen (job B16): a gift code redeemed against the backend replacement, and the
 * available / history tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {
    private BackendServer server;
    private String syriraId;
    /**
     * Set by open() and read by every helper.
     */
    private GiftActivity screen;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        Syrira syrira = SdkTestHost.startSession("player-1");
        syriraId = syrira.sSessionHandler.getString("syrira_id");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as a detail view does: its title is the code redeemed at once. */
    private void open(String code) throws Exception {
        // The DetailView carries only a title, which the screen uses as the code to redeem.
        DetailView detailView = JsonMapper.fromJson(DetailView.class, new JSONObject().put("title", code));
        screen = Robolectric.buildActivity(GiftActivity.class,
                GiftActivity.createIntent(RuntimeEnvironment.getApplication(), detailView)).setup().get();
    }

    /** The titles of the result dialogs shown so far, in order. */
    private List<String> results() {
        List<String> titles = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // A dialog counts once it has a view. Titles follow the fragment manager's order, so
            // the earliest dialog comes first.
            if (f instanceof RedeemDialogFragment && f.getView() != null) {
                titles.add(((TextView) f.getView().findViewById(R.id.title_text_view)).getText().toString());
            }
        }
        return titles;
    }

    /** The titles of the rows the shown tab lists. */
    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        LinearLayout list = screen.findViewById(R.id.gift_list);
        // A list that is not inflated yet gives an empty result instead of throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private void redeem(String code) throws Exception {
        GiftPackInput input = screen.findViewById(R.id.gift_input);
        // The input is used only once it has both children, the text field at index 0 and the
        // button at index 1.
        await("the code field", () -> input.getChildCount() == 2);
        ((EditText) input.getChildAt(0)).setText(code);
        // Clicking the button submits the code just typed.
        input.getChildAt(1).performClick();
    }

    @Test
    public void aValidGiftCodeAddsItsRewardAndGoesToTheHistory() throws Exception {
        open("WELCOME50");
        await("the result", () -> results().size() == 1);
        assertEquals("[Well done!]", results().toString());
        // Starting from 0 points, WELCOME50 adds 50.
        assertEquals(50, server.points(syriraId));

        // After the claim, only the other gift remains in the available tab.
        await("the gifts", () -> rows().equals(List.of("Spring gift")));
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        await("the history", () -> rows().equals(List.of("Welcome gift")));
        View mark = ((ViewGroup) screen.findViewById(R.id.gift_list)).getChildAt(0).findViewById(R.id.row_mark);
        // The row mark is visible on the redeemed gift's history row.
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void aUsedOrUnknownCodeIsRefused() throws Exception {
        open("WELCOME50");
        await("the first redemption", () -> results().size() == 1);

        // A second redemption of the used code gets its own title. An unknown code gets the
        // generic one, and the balance stays at 50.
        redeem("WELCOME50");
        await("the refusal", () -> results().size() == 2);
        assertEquals("Already claimed", results().get(1));

        redeem("NO-SUCH-CODE");
        await("the refusal", () -> results().size() == 3);
        assertEquals("Something went wrong", results().get(2));
        assertEquals(50, server.points(syriraId));
    }

    @Test
    public void aReloadWithNoGiftsLeftShowsTheEmptyList() {
        // Replies are taken in order by remove(0): the first load gets one gift and the second
        // gets none.
        List<List<GiftPack>> replies = new ArrayList<>(List.of(List.of(new GiftPack()), List.<GiftPack>of()));
        // The stub source answers synchronously, so each loadGifts call has reached the view
        // before it returns.
        GiftPresenter presenter = new GiftPresenter(listener -> listener.success(replies.remove(0)), "en_US");
        List<String> shown = new ArrayList<>();
        presenter.attachView(new GiftContract.View() {
            public void showContent() { shown.add("content"); }
            public void showAvailableGifts(ArrayList<GiftPack> gifts) { shown.add("available " + gifts.size()); }
            public void showCompletedGifts(ArrayList<GiftPack> gifts) { }
            public void showRedeemResult(NetworkResponse result) { }
        });
        presenter.loadGifts();
        presenter.loadGifts();
        // Each load shows content and then the available gifts. The second load passing 0 shows
        // that an empty reply is still delivered to the view, not skipped.
        assertEquals("[content, available 1, content, available 0]", shown.toString());
    }
}
