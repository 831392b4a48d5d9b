/*
 * Shows a scratch card offer in a popup, loading the offer and its reward through ScratchViewModel
 * and laying a ScratchSurface cover over the reward area. Strokes and touched cells live in the
 * view model, so a recreated screen redraws the same cover and a card already scratched stays
 * uncovered. When the SCRATCHED-th distinct cell is first touched, the surface hides, the offer's
 * status goes out as "completed" and the view model's onScratchFinished is called. The redemption
 * result it later publishes opens the result popup, and confirming or dismissing that popup closes
 * the screen.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.LoyaltyPopupActivity;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.PaintingWrapper;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * A scratch card offer: the reward lies under a cover that the finger wipes away. Once the card is
 * scratched the server is told, and a winning card's reward is redeemed.
 */
public class ScratchActivity extends LoyaltyPopupActivity {

    /**
     * The cover is split in GRID x GRID cells; the card counts as scratched once SCRATCHED of them
     * have been touched.
     */
    static final int GRID = 4;
    /**
     * With GRID 4 this is 10 of the 16 cells.
     */
    static final int SCRATCHED = 10;

    private ScratchViewModel viewModel;
    private String offerId;
    private ScratchSurface surface;
    private WPResizedText rewardText;
    private WPImageView rewardImage;
    /**
     * Shown while the view model reports loading and from the start of a redemption until its
     * result arrives.
     */
    private View progress;

    public static Intent newIntent(Context context, String offerId) {
        Intent intent = new Intent(context, ScratchActivity.class);
        // onCreate reads the offer id back under this same key.
        intent.putExtra("offerId", offerId);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scratch;
    }

    @Override
    public String getScreenName() {
        return "Scratch";
    }

    @Override
    protected RefreshAction getAssetsCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offerId = getIntent().getStringExtra("offerId");
        // ViewModelProvider keeps the view model across configuration changes, so the loaded data,
        // strokes and touched cells all survive rotation.
        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, savedInstanceState,
                Syrira.getInstance().networkManager, Syrira.getInstance().sSessionHandler);
        viewModel = new ViewModelProvider(this, factory).get(ScratchViewModel.class);

        rewardText = findViewById(R.id.reward_text);
        rewardImage = findViewById(R.id.reward_item_image);
        progress = findViewById(R.id.progress);
        // The surface is added in code and kept hidden until showScratch decides whether the card
        // still needs a cover.
        surface = new ScratchSurface(this, viewModel, this::onScratched);
        surface.setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.scratch_area)).addView(surface);

        viewModel.loading.observe(this, loading -> progress.setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.combinedData.observe(this, this::showScratch);
        viewModel.redeemStarted.observe(this, started -> progress.setVisibility(View.VISIBLE));
        // Replaces whatever reward text was shown with the no-reward string.
        viewModel.noReward.observe(this, none -> rewardText.setDisplayText(strings.resolve("scratch_no_reward")));
        // "completed_points" carries no response: the points were added at once.
        viewModel.redemptionResult.observe(this, result -> {
            progress.setVisibility(View.GONE);
            // A missing response is passed on as a 200 with an empty body, so the popup always
            // receives a response.
            showPopup(result.second != null ? result.second : new NetworkResponse(HttpURLConnection.HTTP_OK, ""));
        });
        // Loads only once; after recreation the LiveData hands the kept value to showScratch
        // again.
        if (viewModel.combinedData.getValue() == null) {
            viewModel.loadScratch(offerId);
        }
    }

    private void showScratch(HashMap<String, Object> data) {
        // The detail view is read under "dt" and the scratch under "sv"; either may be absent, and
        // a value of another type makes the cast fail.
        DetailView detailView = (DetailView) data.get("dt");
        Scratch scratch = (Scratch) data.get("sv");
        if (detailView != null) {
            setPopupTitle(detailView.getTitle());
        }
        if (scratch != null && scratch.getReward() != null) {
            InfoView infoView = scratch.getReward().getAssets().getInfoView();
            // A reward must carry an info view with a title.
            rewardText.setDisplayText(infoView.getTitle().getText().get(language)).applyStyle(infoView.getTitle().getStyle());
            if (infoView.getIcon() != null) {
                Syrira.getInstance().getImageLoader().show(infoView.getIcon().getUrl(language), rewardImage);
            }
        } else {
            rewardText.setDisplayText(strings.resolve("scratch_no_reward"));
        }
        // A card scratched before the screen was recreated stays uncovered.
        surface.setVisibility(viewModel.indexMap.size() < SCRATCHED ? View.VISIBLE : View.GONE);
    }

    private void onScratched() {
        // Hiding first keeps further strokes from being drawn while the status update and finish
        // call go out.
        surface.setVisibility(View.GONE);
        viewModel.statusUpdate(offerId, "completed");
        viewModel.onScratchFinished();
    }

    /**
     * The result dialog ends the scratch card.
     */
    @Override
    public void onDialogConfirmed(int dialogType) {
        // Confirming and dismissing both end the screen.
        finish();
    }

    @Override
    public void onDialogDismissed(int dialogType) {
        finish();
    }

    /**
     * The card's cover. Each stroke is kept in the view model (paintings) with the cells it touched
     * (indexMap: cell index to touches), so a recreated screen draws the same scratched cover.
     */
    static final class ScratchSurface extends View {
        private final ScratchViewModel viewModel;
        private final Runnable onScratched;
        private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Draws into cover; it is null until the first size is known, and wipe does nothing before
         * then.
         */
        private Canvas coverCanvas;
        private Bitmap cover;

        ScratchSurface(Context context, ScratchViewModel viewModel, Runnable onScratched) {
            super(context);
            this.viewModel = viewModel;
            this.onScratched = onScratched;
            // CLEAR makes each stroke transparent on the cover bitmap, so the reward views below
            // show through. Round caps and joins leave smooth edges.
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraser.setStyle(Paint.Style.STROKE);
            eraser.setStrokeCap(Paint.Cap.ROUND);
            eraser.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A fresh opaque bitmap is built for each new size, and every stored stroke is
            // replayed on it, so the card is only uncovered where it was scratched.
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            coverCanvas.drawColor(0xFFB0BEC5);
            for (PaintingWrapper painting : viewModel.paintings) {
                wipe(painting);
            }
        }

        /**
         * Each call redraws the stroke's whole path; clearing pixels that are already clear
         * changes nothing.
         */
        private void wipe(PaintingWrapper painting) {
            if (coverCanvas != null) {
                eraser.setStrokeWidth(painting.width);
                coverCanvas.drawPath(painting.path, eraser);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn before the first size is known.
            if (cover != null) {
                canvas.drawBitmap(cover, 0, 0, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The stroke width is the longer side divided by GRID and halved. For example, on
                // an 800x600 view this is 800 / 4 / 2 = 100 px.
                PaintingWrapper painting = new PaintingWrapper(Math.max(getWidth(), getHeight()) / (float) GRID / 2);
                painting.path.moveTo(x, y);
                viewModel.paintings.add(painting);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && !viewModel.paintings.isEmpty()) {
                viewModel.paintings.get(viewModel.paintings.size() - 1).path.lineTo(x, y);
            } else {
                return true;
            }
            wipe(viewModel.paintings.get(viewModel.paintings.size() - 1));
            invalidate();
            // The touch is mapped to a cell of the grid. For example, x 450 on an 800 px wide view
            // gives 450 * 4 / 800 = 2.25, so column 2. The clamps keep touches outside the view in
            // cells 0 to 3, and max(1, …) avoids dividing by zero.
            int column = Math.min(GRID - 1, Math.max(0, (int) (x * GRID / Math.max(1, getWidth()))));
            int row = Math.min(GRID - 1, Math.max(0, (int) (y * GRID / Math.max(1, getHeight()))));
            // put returns null only for a cell touched for the first time, so the callback fires
            // once, when the count of distinct cells reaches exactly SCRATCHED. Row 1, column 2 is
            // key 6. Once a card has passed this count, for instance after recreation, the
            // callback does not fire again.
            if (viewModel.indexMap.put(row * GRID + column, viewModel.indexMap.getOrDefault(row * GRID + column, 0) + 1) == null
                    && viewModel.indexMap.size() == SCRATCHED) {
                onScratched.run();
            }
            // Returning true for ACTION_DOWN is what makes Android deliver the following move
            // events to this view.
            return true;
        }
    }
}
