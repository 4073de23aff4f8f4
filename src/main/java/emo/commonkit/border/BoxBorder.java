package emo.commonkit.border;

import emo.commonkit.Border;

/**
 * Border drawn as a box around a run of text or a floating view. Beside the line widths and insets
 * every border has, it holds the space left between the content and the line on each side, in
 * layout units; the views add it to their text position and extent.
 */
public class BoxBorder extends Border {

    public float topSpace;
    public float leftSpace;
    public float bottomSpace;
    public float rightSpace;

    public float getTopSpace() {
        return topSpace;
    }

    public float getLeftSpace() {
        return leftSpace;
    }

    public float getBottomSpace() {
        return bottomSpace;
    }

    public float getRightSpace() {
        return rightSpace;
    }
}
