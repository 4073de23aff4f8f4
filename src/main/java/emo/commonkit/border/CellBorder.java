package emo.commonkit.border;

/**
 * Border of one character cell in a line (a boxed character run). Neighbouring cells whose border
 * has the same style along the line and the same line type are merged into one box: the line view
 * widens this cell's rectangle (bounds, relative to the line) over them and hides the sides that fall
 * inside the merged box. The offsets are the border's baseline offsets across the line, for
 * horizontal and vertical text.
 */
public class CellBorder extends BoxBorder {

    private final int lineType;
    private final Object horizontalStyle;
    private final Object verticalStyle;
    private final float horizontalOffset;
    private final float verticalOffset;

    private boolean topHidden;
    private boolean leftHidden;
    private boolean bottomHidden;
    private boolean rightHidden;

    public float boundsX;
    public float boundsY;
    public float boundsWidth;
    public float boundsHeight;

    public CellBorder(int lineType, Object horizontalStyle, Object verticalStyle, float horizontalOffset,
            float verticalOffset) {
        this.lineType = lineType;
        this.horizontalStyle = horizontalStyle;
        this.verticalStyle = verticalStyle;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    public int getLineType() {
        return lineType;
    }

    public Object getHorizontalStyle() {
        return horizontalStyle;
    }

    public Object getVerticalStyle() {
        return verticalStyle;
    }

    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    public void setTopHidden(boolean topHidden) {
        this.topHidden = topHidden;
    }

    public void setLeftHidden(boolean leftHidden) {
        this.leftHidden = leftHidden;
    }

    public void setBottomHidden(boolean bottomHidden) {
        this.bottomHidden = bottomHidden;
    }

    public void setRightHidden(boolean rightHidden) {
        this.rightHidden = rightHidden;
    }

    public boolean isTopHidden() {
        return topHidden;
    }

    public boolean isLeftHidden() {
        return leftHidden;
    }

    public boolean isBottomHidden() {
        return bottomHidden;
    }

    public boolean isRightHidden() {
        return rightHidden;
    }
}
