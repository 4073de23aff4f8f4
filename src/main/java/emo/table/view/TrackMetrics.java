package emo.table.view;

/** Metrics of the change bars drawn beside tracked rows of a table. */
public final class TrackMetrics {
    /** Distance of a change bar from the edge it is drawn beside (as a paragraph's bar, PageContainerView). */
    public static final float margin = 6.0f;

    private TrackMetrics() {
    }
}
