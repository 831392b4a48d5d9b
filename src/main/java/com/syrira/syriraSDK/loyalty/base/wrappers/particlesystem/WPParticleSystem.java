/*
 * A view that draws 100 randomly colored dots drifting outward from its center and slowly fading,
 * each reappearing elsewhere once it has faded out. An endless ValueAnimator ticks on the main
 * thread. Each tick hands updateTask to a single worker thread, which moves, fades and respawns
 * the particles in a shared concurrent set, and then the tick redraws through invalidate.
 * onSizeChanged rebuilds the set for the current bounds. Detaching stops the animator and shuts
 * the worker down; attaching again starts a new worker and refills the set.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers.particlesystem;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class WPParticleSystem extends View {
    /**
     * Shared by every instance, and every worker thread made by newThread joins it.
     */
    protected static final ThreadGroup threadGroup = new ThreadGroup("parcicles_queque");
    private ScheduledThreadPoolExecutor executor;
    private ValueAnimator animator;
    private Set<Particle> particles;
    private Random random;
    private float minSpeed;
    private float speedRange;

    public WPParticleSystem(Context context) {
        super(context);
        init();
    }

    public WPParticleSystem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WPParticleSystem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private static Thread newThread(Runnable r) {
        return new Thread(threadGroup, r);
    }

    /**
     * False while updateTask is running and true once it finishes, so a tick skips the redraw
     * while an update is in progress.
     */
    boolean updating = true;
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updating = false;
            for (Particle p : particles) {
                // Each run moves a particle by three times its velocity.
                p.position.setX(p.position.getX() + p.velocity.getX() * 3);
                p.position.setY(p.position.getY() + p.velocity.getY() * 3);

                // The compound assignment truncates back to int, and for any alpha from 1 to 244
                // the product loses less than one. So alpha drops by exactly one per run, and a
                // particle starting at 244 fades out after 244 runs.
                p.alpha *= 0.9995;

                if (p.alpha <= 0) {
                    // respawning makes onDraw skip this particle while its position, alpha and
                    // velocity are reset with the same rules as the Particle constructor.
                    p.respawning = true;
                    p.position.setX((float) Math.random() * p.width);
                    p.position.setY((float) Math.random() * p.height);
                    p.alpha = (int) ((Math.random() * 244) + 1);

                    final float distX = p.position.getX() - p.width / 2f;
                    final float distY = p.position.getY() - p.height / 2f;
                    final float dist = (float) (p.minSpeed + Math.random() * p.speedRange);

                    final double normDist = Math.sqrt(Math.pow(distX, 2) + Math.pow(distY, 2));
                    p.velocity.setX((float) (distX / normDist) * dist);
                    p.velocity.setY((float) (distY / normDist) * dist);

                    p.respawning = false;
                }
            }
            updating = true;
        }
    };

    private void init() {
        random = new Random();
        // A single thread, so update runs never overlap one another.
        executor = new ScheduledThreadPoolExecutor(1, WPParticleSystem::newThread);
        // Changed on the main thread while the worker iterates it, so a concurrent set.
        particles = ConcurrentHashMap.newKeySet();
        minSpeed = 0.2f;
        speedRange = 0.5f;
    }

    private void onAnimationTick(ValueAnimator animation) {
        // Once a detach has shut the worker down, ticks do nothing.
        if (!executor.isShutdown()) {
            executor.execute(updateTask);
            if(updating)
            invalidate();
        }
    }

    private void clearParticles() {
        particles.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach shut the worker down and cleared the particles: a reattached view starts both
        // again.
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1, WPParticleSystem::newThread);
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        // The animator's value is unused; the endless duration only makes it call onAnimationTick
        // every frame while the view is attached.
        animator = ValueAnimator.ofInt(0).setDuration(Long.MAX_VALUE);
        animator.addUpdateListener(this::onAnimationTick);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        executor.execute(this::clearParticles);
        animator.cancel();
        animator.removeAllUpdateListeners();
        // shutdownNow interrupts the worker and drops any tasks still queued.
        if (!executor.isShutdown()) executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Iterating the concurrent set does not throw while the worker updates the particles or
        // the set is cleared.
        for (Particle p : particles) {
            if(!p.respawning) {
                p.paint.setAlpha(p.alpha);
                canvas.drawCircle(p.position.getX(), p.position.getY(), p.radius, p.paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The particles are made anew for the new bounds.
        particles.clear();

        // Each size change makes 100 particles with opaque random colors. Particle takes height
        // before width, which matches the h, w order passed below.
        int count = 100;
        int r, g, b;

        for (int i = 0; i < count; i++) {
            r = random.nextInt(256);
            g = random.nextInt(256);
            b = random.nextInt(256);
            particles.add(
                    new Particle(h,w, minSpeed, speedRange, Color.argb(255,r,g,b))
            );
        }

    }

}
