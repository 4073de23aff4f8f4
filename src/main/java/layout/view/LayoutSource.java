package layout.view;

/**
 * 布局源接口。
 * <p>
 * 用于为文字处理提供布局时必要的信息。
 */
public interface LayoutSource {

    /**
     * 释放布局源。
     */
    public void dispose();
    
    /**
     * 返回用于设置缩放比例的提供者。
     */
    public ScaleProvider getScaleProvider();

    /**
     * 执行布局操作，并返回布局视图。
     * @param start
     *            布局区域的起始位置
     * @param end
     *            布局区域的结束位置
     * @param maxSpan
     *            布局的最大长度
     * @param maxReach
     *            布局最大的深度
     * @param toView
     *            视图将添加到的父视图
     * @return 返回布局后的视图
     */
    public LayoutView layoutView(float start, float end, float maxSpan, float maxReach, long p, long layoutedOffset,
			LayoutView toView);

    /**
     * 判断布局是否为自动换行的。
     * @return {@code true} 表示自动换行，否则为 {@code false}
     */
    public boolean isAutoLayout();
    
    /**
     * 设置是否是自动换行。
     * @param b {@code true} 表示自动换行，否则为 {@code false}
     */
    public void setAutoLayout(boolean b);
    

    /**
     * Sets whether the next layouts are forced: views are laid out again even where they are
     * still valid (a table view forces its own layout before it paints).
     */
    public void setForced(boolean forced);

    /** True while a layout pass runs. */
    public default boolean isBusy() {
        return false;
    }
}
