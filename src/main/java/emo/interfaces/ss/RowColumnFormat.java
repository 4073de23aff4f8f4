/*
 * Declares the format of a row or column, with hidden and manually modified flags, a height or
 * width, a group level, a color and a float point size.
 */
package emo.interfaces.ss;

public interface RowColumnFormat
{
    public boolean isHide();
            
    public boolean isManualModify();
            
    /**
     * The boolean overloads take a forReading flag, and the no-argument getters omit it.
     */
    public int getRowHeight(boolean forReading);

    /**
     * Setters return a RowColumnFormat, so calls can be chained; the code does not show whether
     * the same object comes back.
     */
    public RowColumnFormat setRowHeight(int height);
    
    public int getColumnWidth(boolean forReading);
    
    public RowColumnFormat setColumnWidth(int width);
    
    public int getRowHeight();
    
    public int getColumnWidth();
    
    public byte getHideManual();
    
    public byte getGroupLevel();
    
    public int getHeightWidth();

    /**
     * 获取颜色
     */
    public int getForeGround();

    /**
     * 设置颜色
     * 
     * @param color
     *            颜色
     */
    public RowColumnFormat setForeGround(int color);

    public float getPointHW();
    
    public void setPointHW(float pointHW);
    
    public RowColumnFormat setHide(boolean hide);

    public RowColumnFormat setManualModify(boolean manual);
}
