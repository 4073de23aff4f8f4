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
     * The width getters return float while setZoom takes a double, so combining them needs a cast.
     */
    public float getViewWidth();

    /**
     * 设置当前内容测试接口的缩放系数。
     * @param zoom
     */
    public void setZoom(double zoom);

}
