package androidx.recyclerview.widget;

/**
 * Stand-in for the maker's pager snap helper: the library's PagerSnapHelper that keeps the
 * velocity of the last fling it snapped (along the axis the fling was made on), for the spring
 * layout's bounce at the pager's ends.
 */
public class VivoPagerSnapHelper extends PagerSnapHelper implements IVivoHelper {

    private float lastVelocity;

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        lastVelocity = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX : velocityY;
        return super.onFling(velocityX, velocityY);
    }

    @Override
    public float getVPInterpolatorVel() {
        return lastVelocity;
    }
}
