/*
 * Tests that the SDK's own views measure, lay out and draw correctly under Robolectric with native
 * graphics, so real bitmaps and paints are used. Helpers reproduce what a parent does: exact
 * builds EXACTLY specs, layout measures and then places a view at the origin, and drawnTextSize
 * draws into a canvas that only records the paint's text size. Chip tests build their chip through
 * chip(), which gives it an 8x8 icon and turns autoSize on before layout. The particle tests read
 * private fields by reflection to check the system's state after a resize and after being detached
 * and attached again.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.particlesystem.WPParticleSystem;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The loyalty screens' own views, measured, laid out and drawn as their parents do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WrapperViewsTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static int exact(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * Measures with the given specs and then lays out at (0, 0) using the measured size, the same
     * two steps a parent runs. The view is returned so a caller can build and lay it out in one
     * expression.
     */
    private static <V extends View> V layout(V view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** The text size that the view draws its text with. */
    private static float drawnTextSize(View view) {
        // A one-element array lets the anonymous canvas hand the value back. It stays 0 when the
        // view draws no text.
        float[] size = new float[1];
        // A 400x100 bitmap backs the canvas. drawText is overridden so it draws nothing and only
        // stores the paint's size, so when text is drawn more than once the last call's size is
        // returned.
        view.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                size[0] = paint.getTextSize();
            }
        });
        return size[0];
    }

    private static WPChip chip(AttributeSet attrs, int width) {
        // A null attrs uses the context-only constructor; otherwise the attribute constructor is
        // used so that attributes such as textSize are read.
        WPChip chip = attrs == null ? new WPChip(context()) : new WPChip(context(), attrs);
        chip.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        chip.autoSize = true;
        return layout(chip, exact(width), exact(100));
    }

    /**
     * getDeclaredField searches only the runtime class of owner, so the field must be declared
     * there and not inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aChipTooNarrowForItsIconStopsShrinkingItsText() throws Exception {
        WPChip chip = chip(null, 10);
        // Drawn on a thread of its own, so that a shrink loop that never ends fails the case only.
        Thread draw = new Thread(() -> drawnTextSize(chip));
        // As a daemon, a thread that never ends cannot keep the test JVM alive after the run.
        draw.setDaemon(true);
        draw.start();
        draw.join(20000);
        assertFalse(draw.isAlive());
        // At 10 px wide the 8 px icon leaves no room for text, so the shrinking must stop at a
        // text size of 1 instead of going lower.
        assertEquals(1f, chip.fillPaint.getTextSize(), 0f);
    }

    @Test
    public void aChipShrinksItsConfiguredTextSizeToFit() {
        WPChip chip = chip(Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40px").build(), 200);
        // The chip starts from a 40 px text size and has 200 px of width; drawing it runs the
        // shrinking.
        drawnTextSize(chip);
        // 200 px less the icon and the two 9 px paddings of a 100 px high chip
        assertTrue(SyriraUtils.textViewSizeCalculator(chip.text, chip.fillPaint).width() <= 200 - chip.imageSize - 18);
    }

    @Test
    public void aChipWithAnUnspecifiedHeightGetsItsDefaultHeight() {
        WPChip chip = new WPChip(context());
        // A height spec of UNSPECIFIED with size 0 gives the chip nothing to go on, so any
        // positive measured height must come from its own default.
        chip.measure(exact(200), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(chip.getMeasuredHeight() > 0);
    }

    /**
     * The button gets a default WPStyle and the label "Claim", is laid out width by 50 px, and
     * then has resizeNeeded set so that the recorded draw is the one that applies the resize.
     */
    private static float drawnLabelSize(int width) {
        WPTextResizedButton button = new WPTextResizedButton(context());
        button.applyStyle(new WPStyle()).setLabel("Claim");
        layout(button, exact(width), exact(50));
        button.resizeNeeded = true;
        return drawnTextSize(button);
    }

    @Test
    public void aResizedButtonShrinksOnlyALabelThatDoesNotFit() {
        // The unshrunk size is 18 dp in pixels. Widths of 300 and of 0 must both keep it, and only
        // the 30 px width, too narrow for "Claim", may shrink it.
        float full = SyriraUtils.convertDpToPixel(18, context());
        assertEquals(full, drawnLabelSize(300), 0f);
        assertEquals(full, drawnLabelSize(0), 0f);
        assertTrue(drawnLabelSize(30) < full);
    }

    @Test
    public void aSyriraTextViewTakesTheUsersFontScaleOnce() {
        // Font scale 1.5 makes 20sp come out at 1.5 times its dp size in a plain TextView. A
        // SyriraTextView built from the same attributes must match that size, which means the
        // scale is applied exactly once.
        RuntimeEnvironment.setFontScale(1.5f);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20sp").build();
        assertEquals(new TextView(context(), attrs).getTextSize(), new SyriraTextView(context(), attrs).getTextSize(), 0f);
    }

    @Test
    public void aCenterImageButtonGivenAnUnspecifiedWidthLaysOut() throws Exception {
        // A theme whose loyalty layout is 1 is placed on the LoyaltyManager singleton before the
        // button is built.
        LoyaltyManager.getInstance().config = JsonMapper.fromJson(LoyTheme.class, new JSONObject("{\"loyalty\": {\"layout\": 1}}"));
        WPCenterImageButton button = layout(new WPCenterImageButton(context()),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), exact(50));
        assertTrue(button.getWidth() > 0);
    }

    @Test
    public void aWrapContentTextViewShowsItsText() {
        WPTextView view = new WPTextView(context(), Robolectric.buildAttributeSet().build());
        view.setDisplayText("Claim your reward");
        // AT_MOST 300 with an unspecified height makes the view size itself to its text, which
        // must come out wider than 0 and narrower than 300.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredWidth() > 0 && view.getMeasuredWidth() < 300);
        assertTrue(view.getMeasuredHeight() > 0);
    }

    @Test
    public void theParticlesAreMadeAnewForEachSize() throws Exception {
        WPParticleSystem particles = new WPParticleSystem(context());
        // The view is laid out at two sizes in turn. Holding 100 particles afterwards shows that
        // the first size's particles were not kept alongside the second's.
        particles.layout(0, 0, 100, 100);
        particles.layout(0, 0, 200, 100);
        assertEquals(100, ((Set<?>) field(particles, "particles")).size());
    }

    @Test
    public void aReattachedParticleSystemUpdatesAgain() throws Exception {
        // A real activity gives the frame a window, so adding and removing the view runs its
        // attach and detach callbacks.
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        WPParticleSystem particles = new WPParticleSystem(activity);
        frame.addView(particles);
        // The removal detaches the view and the second add attaches it again, and after that the
        // executor must not be shut down.
        frame.removeView(particles);
        frame.addView(particles);
        assertFalse(((ExecutorService) field(particles, "executor")).isShutdown());
    }
}
