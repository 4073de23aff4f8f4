package layout.view;

/** 
 * 以 点、长 、宽 表示的块边界
 */
public interface FloatBounds {
	
	/**
	 * Negative width or height is not excluded here; the FloatRectangle tests then return false.
	 */
	public float getHeight();
	
	public float getWidth();
	
	public float getX();
	
	public float getY();
	
    /**
     * 判断一点是否在此对象包容的内部空间内。
     * @param x
     * @param y
     * @return {@code true} 点在矩形内部或其左、上边界上；否则返回 {@code false}
     */
    public boolean contains(float x, float y);
}
