/*
 * setState fills every field in one call and routes the array, bounds and location through their
 * setters, so the stored objects are never the caller's instances.
 */
package emo.simpletext.control;

import com.android.java.awt.Point;

/**
 * <p>Holds two offsets, five flags, a value array, bounds and a location.
 * The getters and setters copy the array, bounds and location.</p>
 */
public class MouseViewInfo{
	/**
	 * begin offset.
	 */
	public long startOffset;
	/**
	 * end offset.
	 */
	public long endOffset;
	/**
	 * location point.
	 */
	private Point location;
	/**
	 * bounds.
	 */
	private com.android.java.awt.geom.Point2D.Float bounds;

    private long[] values;

    public boolean editable;

    public boolean visible;

    public boolean selected;

    public boolean locked;

    public boolean dirty;

	{
		// Bounds and location start as fresh non-null objects and become null only if a setter is
		// given null.
		bounds = new com.android.java.awt.geom.Point2D.Float();
		location = new Point();
	}

	public void setState(long area,
						 long offset,
						 boolean editable,
						 boolean visible,
						 boolean selected,
						 boolean locked,
						 boolean dirty,
						 long[] values,
						 com.android.java.awt.geom.Point2D.Float bounds,
						 Point location)
	{
		// The area argument is stored as startOffset and the offset argument as endOffset.
		this.startOffset = area;
		this.endOffset = offset;
		this.editable = editable;
		this.visible = visible;
		this.selected = selected;
		this.locked = locked;
		this.dirty = dirty;
		setValues(values);
		setBounds(bounds);
		setLocation(location);
	}

    public Point getLocation(){
        // Returns a clone so callers cannot move the stored point; null when the location was set
        // to null.
        if(this.location!=null) return (Point)location.clone();
        return null;
    }
    public com.android.java.awt.geom.Point2D.Float getBounds(){
        if(this.bounds!=null) return (com.android.java.awt.geom.Point2D.Float)bounds.clone();
        return null;
    }
    public long[] getValues(){
        if(values!=null){
            // Copies the array so changes by the caller do not reach this object; a null array
            // stays null.
            long[] vs = new long[values.length];
            System.arraycopy(values, 0, vs, 0, vs.length);
            return vs;
        }
        return null;
    }
    public void setLocation(Point location) {
        this.location = location==null?null:(Point) location.clone();
    }
    public void setBounds(com.android.java.awt.geom.Point2D.Float bounds) {
        this.bounds = bounds==null?null:(com.android.java.awt.geom.Point2D.Float) bounds.clone();
    }
    public void setValues(long[] values) {
        if(values != null) {
            this.values = new long[values.length];
            System.arraycopy(values, 0, this.values, 0, values.length);
        }else{
            this.values = null;
        }
    }
}
