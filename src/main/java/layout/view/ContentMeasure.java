package layout.view;

/**
 * 内容测试接口。
 * <p>
 * 用于提供布局时的排列行为依据。
 */
public interface ContentMeasure {

    /**
     * 返回是否可缩放。
     */
    public boolean isScalable();

    /**
     * 返回布局后内容的高度。
     */
    public float getContentHeight();

    public float getContentWidth();

    /**
     * The width of the longest line, without the space that justified or distributed lines spread
     * over their width (what a box that fits its text without wrapping needs).
     */
    public float getMaxLineWidth();

    /**
     * The width getters return float while setAngle takes a double, so combining them needs a cast.
     */
    public float getViewWidth();

    /**
     * Sets the rotation of the content, in radians (callers pass Math.toRadians of a title's
     * degree, 0 where the text direction carries a quarter turn).
     * @param angle
     */
    public void setAngle(double angle);

    /** The content is laid out for its current text and sizes; false when it must be measured again. */
    public boolean isLayoutValid();

}
