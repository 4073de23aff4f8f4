package spring.config;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

import androidx.dynamicanimation.animation.SpringForce;

/**
 * The scroller of the spring effects (NestedScrollLayout): a fling that slows down by friction
 * (the platform's OverScroller), and a spring on one axis that carries the position to a rest
 * point - springBack from a position pulled past the edge, flingBack from the rest point with a
 * start velocity (the content runs on past the edge and comes back). The pager variants use the
 * pager's spring (setSpringConfig: tension is the stiffness, friction the damping); the others
 * the served spring's medium stiffness without bounce. Positions are pixels, velocities pixels
 * per second, as the platform scroller's.
 */
public class SpringOverScroller {

    private static final int NONE = 0;
    private static final int FLING = 1;
    private static final int SPRING = 2;

    /** Longest simulation step, in seconds (the spring is stepped in pieces no longer than it). */
    private static final float MAX_STEP = 0.004F;

    /** A spring is at rest within half a pixel of its rest point ... */
    private static final float DEFAULT_DISPLACEMENT_THRESHOLD = 0.5F;
    /** ... moving less than a pixel a 16 ms frame. */
    private static final float DEFAULT_VELOCITY_THRESHOLD = 62.5F;

    private final OverScroller flingScroller;
    private final int overflingDistance;
    private final SpringForce defaultSpring;
    private final SpringForce pagerSpring;
    private SpringForce spring;

    private int mode = NONE;
    private boolean flingEnabled = true;
    private boolean horizontal;
    private float dirX;
    private float dirY;
    private int currX;
    private int currY;
    private float velocityX;
    private float velocityY;

    private float position;
    private float velocity;
    private float rest;
    private long lastTime;
    private float displacementThreshold = DEFAULT_DISPLACEMENT_THRESHOLD;
    private float velocityThreshold = DEFAULT_VELOCITY_THRESHOLD;

    public SpringOverScroller(Context context) {
        flingScroller = new OverScroller(context);
        overflingDistance = ViewConfiguration.get(context).getScaledOverflingDistance();
        defaultSpring = new SpringForce(0F).setStiffness(SpringForce.STIFFNESS_MEDIUM)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
        pagerSpring = new SpringForce(0F).setStiffness(SpringForce.STIFFNESS_MEDIUM)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
        spring = defaultSpring;
    }

    /** With fling on, a fling may run past its bounds by the platform's overfling distance. */
    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    /** The pager's spring: tension the stiffness, friction the damping (values not above 0 are ignored). */
    public void setSpringConfig(float tension, float friction) {
        if (tension > 0F) {
            pagerSpring.setStiffness(tension);
            if (friction > 0F) {
                pagerSpring.setDampingRatio((float) (friction / (2.0 * Math.sqrt(tension))));
            }
        }
    }

    public void setDisplacementThreshold(int threshold) {
        displacementThreshold = threshold;
    }

    public void setVelocityThreshold(int threshold) {
        velocityThreshold = threshold;
    }

    public void resetDisplacementThreshold() {
        displacementThreshold = DEFAULT_DISPLACEMENT_THRESHOLD;
    }

    public void resetVelocityThreshold() {
        velocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    }

    public boolean isFinished() {
        return mode == NONE;
    }

    public void abortAnimation() {
        flingScroller.abortAnimation();
        velocityX = 0F;
        velocityY = 0F;
        mode = NONE;
    }

    public int getCurrX() {
        return currX;
    }

    public int getCurrY() {
        return currY;
    }

    public float getCurrVelocityX() {
        return velocityX;
    }

    public float getCurrVelocityY() {
        return velocityY;
    }

    public void fling(int startX, int startY, int velX, int velY, int minX, int maxX, int minY, int maxY) {
        float speed = (float) Math.hypot(velX, velY);
        dirX = speed == 0F ? 0F : velX / speed;
        dirY = speed == 0F ? 0F : velY / speed;
        int over = flingEnabled ? overflingDistance : 0;
        flingScroller.fling(startX, startY, velX, velY, minX, maxX, minY, maxY, over, over);
        currX = startX;
        currY = startY;
        velocityX = velX;
        velocityY = velY;
        mode = FLING;
    }

    /** Springs x from start back into [min, max] (nothing when start lies within). */
    public void springBackX(int start, int min, int max) {
        springBack(true, start, min, max);
    }

    public void springBackY(int start, int min, int max) {
        springBack(false, start, min, max);
    }

    /** From start with velocity: runs on and comes back to rest. */
    public void flingBackX(int start, int rest, int velocity) {
        startSpring(true, defaultSpring, start, rest, velocity);
    }

    public void flingBackY(int start, int rest, int velocity) {
        startSpring(false, defaultSpring, start, rest, velocity);
    }

    public void pagerFlingBackX(int start, int rest, int velocity) {
        startSpring(true, pagerSpring, start, rest, velocity);
    }

    public void pagerFlingBackY(int start, int rest, int velocity) {
        startSpring(false, pagerSpring, start, rest, velocity);
    }

    /** Moves the animation on to now; false once it had finished before this call. */
    public boolean computeScrollOffset() {
        if (mode == NONE) {
            return false;
        }
        if (mode == FLING) {
            boolean running = flingScroller.computeScrollOffset();
            currX = flingScroller.getCurrX();
            currY = flingScroller.getCurrY();
            float speed = flingScroller.getCurrVelocity();
            velocityX = speed * dirX;
            velocityY = speed * dirY;
            if (!running || flingScroller.isFinished()) {
                mode = NONE;
            }
            return true;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        float elapsed = (now - lastTime) / 1000F;
        lastTime = now;
        while (elapsed > 0F) {
            float dt = Math.min(elapsed, MAX_STEP);
            // Semi-implicit Euler on the displacement from the rest point (the spring's final
            // position is 0).
            velocity += spring.getAcceleration(position - rest, velocity) * dt;
            position += velocity * dt;
            elapsed -= dt;
        }
        if (Math.abs(position - rest) < displacementThreshold && Math.abs(velocity) < velocityThreshold) {
            position = rest;
            velocity = 0F;
            mode = NONE;
        }
        setAxis(Math.round(position), velocity);
        return true;
    }

    private void springBack(boolean onX, int start, int min, int max) {
        if (start >= min && start <= max) {
            return;
        }
        startSpring(onX, defaultSpring, start, start < min ? min : max, 0);
    }

    private void startSpring(boolean onX, SpringForce force, int start, int restPoint, int startVelocity) {
        flingScroller.abortAnimation();
        horizontal = onX;
        spring = force;
        position = start;
        rest = restPoint;
        velocity = startVelocity;
        lastTime = AnimationUtils.currentAnimationTimeMillis();
        velocityX = 0F;
        velocityY = 0F;
        setAxis(start, startVelocity);
        mode = SPRING;
    }

    private void setAxis(int value, float speed) {
        if (horizontal) {
            currX = value;
            velocityX = speed;
        } else {
            currY = value;
            velocityY = speed;
        }
    }
}
