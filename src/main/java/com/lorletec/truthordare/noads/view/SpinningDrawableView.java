package com.lorletec.truthordare.noads.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Random;

/**
 * The bottle. A fling, spin() or startRotation() turns it with a decelerating animation and the
 * listeners hear about the start and the stop. Angles are in degrees, 0 pointing up and clockwise
 * positive; the stop angle is reported in [0, 360).
 */
public class SpinningDrawableView extends AppCompatImageView {

    public interface RotationStartListener {
        void onRotationStart(float velocity);
    }

    public interface RotationStopListener {
        void onRotationStop(float angle, float velocity);
    }

    /** Same value as AnalyticsHelper.fastSpinThreshold: slower rotations only turn a little. */
    private static final float FAST_VELOCITY = 500;
    private static final long FAST_DURATION = 3000;
    private static final long SLOW_DURATION = 1000;
    /** Degrees turned per unit of velocity when there is no target. */
    private static final float DEGREES_PER_VELOCITY = 0.5f;
    private static final float MAX_FREE_TURN = 3600;

    private final Random random = new Random();
    private final GestureDetector gestureDetector;
    private RotationStartListener startListener;
    private RotationStopListener stopListener;
    private boolean rotating = false;
    private boolean hasTarget = false;
    private float targetAngle;
    private float targetVelocity;
    private int targetTurns;

    public SpinningDrawableView(Context context) {
        this(context, null);
    }

    public SpinningDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    public void setOnStartRotatingListener(RotationStartListener listener) {
        startListener = listener;
    }

    public void setOnStopRotatingListener(RotationStopListener listener) {
        stopListener = listener;
    }

    /**
     * Makes the next rotation a fast one of speed * 20 that stops strictly inside
     * [minAngle, maxAngle), away from both edges.
     */
    public void rotateTo(int speed, float minAngle, float maxAngle) {
        hasTarget = true;
        targetAngle = normalize(minAngle + (maxAngle - minAngle) * (0.1f + 0.8f * random.nextFloat()));
        targetVelocity = speed * 20f;
        targetTurns = 3 + speed / 30;
    }

    /**
     * Starts the rotation set up by rotateTo, or a random fast one when there is none.
     */
    public void startRotation() {
        if (rotating) {
            return;
        }
        rotate(hasTarget ? targetVelocity : randomVelocity());
    }

    /**
     * Turns the bottle as a fast fling would.
     */
    public void spin() {
        if (rotating) {
            return;
        }
        rotate(randomVelocity());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float randomVelocity() {
        return (random.nextInt(61) + 30) * 20f;
    }

    /**
     * The start listener runs first, so a rotateTo made inside it decides where this rotation
     * ends.
     */
    private void rotate(final float velocity) {
        rotating = true;
        if (startListener != null) {
            startListener.onRotationStart(velocity);
        }
        final float from = normalize(getRotation());
        float direction = velocity < 0 ? -1 : 1;
        final float to;
        final float stopAngle;
        long duration;
        if (hasTarget) {
            float way = direction > 0 ? normalize(targetAngle - from) : normalize(from - targetAngle);
            to = from + direction * (targetTurns * 360 + way);
            stopAngle = targetAngle;
            duration = FAST_DURATION;
        } else {
            to = from + direction * Math.min(Math.abs(velocity) * DEGREES_PER_VELOCITY, MAX_FREE_TURN);
            stopAngle = normalize(to);
            duration = Math.abs(velocity) < FAST_VELOCITY ? SLOW_DURATION : FAST_DURATION;
        }
        setRotation(from);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setRotation(stopAngle);
                rotating = false;
                hasTarget = false;
                if (stopListener != null) {
                    stopListener.onRotationStop(stopAngle, velocity);
                }
            }
        });
        animator.start();
    }

    private static float normalize(float angle) {
        float result = angle % 360;
        if (result < 0) {
            result += 360;
        }
        // A tiny negative remainder can round up to exactly 360.
        return result >= 360 ? 0 : result;
    }

    /**
     * Turns a fling into a signed velocity in dp per second: positive when the finger moves
     * clockwise around the bottle's centre.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (rotating) {
                return true;
            }
            float dx = e2.getX() - getWidth() / 2f;
            float dy = e2.getY() - getHeight() / 2f;
            // With y pointing down, a positive cross product is a clockwise movement.
            float cross = dx * velocityY - dy * velocityX;
            float speed = (float) Math.hypot(velocityX, velocityY) / getResources().getDisplayMetrics().density;
            rotate(cross < 0 ? -speed : speed);
            return true;
        }
    }
}
