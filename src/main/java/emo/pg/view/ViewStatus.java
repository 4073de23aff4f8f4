package emo.pg.view;

/**
 * View state the slide editor answers EVENT_PG_GET_OUTLINE_HEIGHT (703) with: the outline pane's
 * height. No line of the project sets it and nothing sends event 703, so it stays 0.
 */
public final class ViewStatus {

    public static int state;
}
