package androidx.recyclerview.widget;

/**
 * Stand-in for the maker's RecyclerView addition: a helper that tells the spring layout
 * (NestedScrollLayout) the velocity of the pager's last snap, which the spring takes over.
 */
public interface IVivoHelper {

    /** The velocity, in pixels a second, the pager's last snap fling started with. */
    float getVPInterpolatorVel();
}
