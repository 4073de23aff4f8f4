package emo.wp.control;

import layout.view.AbstractScaleProvider;

/**
 * The paint options of a page drawn into a picture (PageRenderer): the layout scale stays 1 (the
 * page is scaled by the zoom passed to paint) and whether the page background is drawn.
 */
public class RenderOptions extends AbstractScaleProvider {

    private boolean drawBackground;

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }
}
