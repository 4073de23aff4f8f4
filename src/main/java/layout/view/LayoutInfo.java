/*
 * Declares mutable layout settings for a positioned object, mostly as getter and setter pairs.
 * They cover byte codes for coordinate state, text wrap type, horizontal and vertical alignment
 * target and type, and layout type. There are also four level distances, a page position, a
 * position id and an old offset. Flags cover table layout, anchor lock, allowed overlap and being
 * moved by text.
 */
package layout.view;

/***
 * 布局信息接口
 */
public interface LayoutInfo {
	
	public abstract byte getCoordinateState();
	
	public abstract void setCoordinateState(byte b);
	
	public abstract byte getWrapTextType();
	public abstract void setWrapTextType(byte b);

	public abstract byte getHorAlignTo();
	
	public abstract byte getVerAlignTo();
	
	public abstract void setVerAlignTo(byte type);
	
	public abstract void setHorAlignTo(byte type);
	
	public abstract byte getHorAlignType();
	
	public abstract byte getVerAlignType();

	public abstract void setHorAlignType(byte type);

	public abstract void setVerAlignType(byte type);

    public abstract boolean isTableLayout();

    public abstract void setTableLayout(boolean tableLayout);

    /**
     * Each level getter pairs with the setter for the same side further down.
     */
    public abstract float getLevelUp();

    public abstract float getLevelDown();

    public abstract float getLevelLeft();

    public abstract float getLevelRight();

    public abstract float getPageX();

    public abstract float getPageY();

    public abstract void setLevelUp(float y);

    public abstract void setLevelDown(float y);

    public abstract void setLevelLeft(float x);

    public abstract void setLevelRight(float x);

    public abstract void setPageX(float x);

    public abstract void setPageY(float y);

    public abstract int getPositionID();

    public abstract void setPositionID(int id);

    /**
     * The old offset is a long like document offsets elsewhere in the package, while the layout
     * type beside it is a byte code.
     */
    public abstract long getOldOffset();

    public abstract byte getLayoutType();

    public abstract void setOldOffset(long old);

    public abstract void setLayoutType(byte type);
    
    public abstract boolean isAnchorLock();
    
    public abstract boolean isAllowOverlap();
    
    public abstract void setAnchorLock(boolean lock);
    
    public abstract void setAllowOverlap(boolean over);

    public abstract boolean isMovedByText();

    public abstract void setMovedByText(boolean movedByText);
}
