package emo.commonkit.border;

import emo.commonkit.Border;

/**
 * Border of a table cell view: the line drawn along the cell's top edge (null where the cell has
 * none), beside the side widths and insets every border has. A cell with no top line is clipped one
 * pixel higher so that the line of the cell above stays visible.
 */
public class BorderHolder extends Border {

    private BorderStroke topLine;

    public BorderHolder(BorderStroke topLine) {
        this.topLine = topLine;
    }

    public BorderStroke getTopLine() {
        return topLine;
    }

    @Override
    public void dispose() {
        topLine = null;
        super.dispose();
    }
}
