/*
 * Holds a float rectangle with public x, y, width and height, plus static tests on any
 * FloatBounds: overlap with an awt Rectangle or another bounds, point containment and whole
 * containment, each giving false for null input or a negative size. Instances can come from a
 * shared ObjectPool through getInstance and go back through recycle or dispose. freeFlag guards
 * the return, so a rectangle goes back at most once until the flag is cleared again. union builds
 * a new bounding box, while unionInPlace grows this one.
 */
package layout.view;

import com.android.java.awt.Rectangle;

import emo.commonkit.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.Poolable;

public class FloatRectangle implements FloatBounds, Poolable {

	/**
	 * Prototype passed to the pool on each acquire, created on the first getInstance call.
	 */
	private static Poolable instance;
	public static ObjectPool pool = new ObjectPool(20, 20);
	public float x, y, width, height;
	private MemBlock memBlock;
	private int indexInBlock;
	/**
	 * Starts true, so recycle does nothing until setFreeFlag(false) has been called.
	 */
	private boolean freeFlag = true;

	public FloatRectangle(){}
	
	public FloatRectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/** 判断一 FloatBounds 与一 Rectangle 是否相交，任一尺寸为负时返回 false */
    public static final boolean isRectDisjoint(FloatBounds bounds, Rectangle r) {
        if (bounds == null || r == null) {
            return false;
        }
        float bX = bounds.getWidth(), bY = bounds.getHeight(), rX = r.width, rY = r.height;
        // Negative sizes give false, but zero sizes pass this check, unlike in areDisjoint.
        if (rX < 0 || rY < 0 || bX < 0 || bY < 0) {
            return false;
        }
        float rX0 = r.x, rY0 = r.y, bX0 = bounds.getX(), bY0 = bounds.getY();
        rX += rX0;
        rY += rY0;
        bX += bX0;
        bY += bY0;
        // True only when the rectangles overlap past their edges. Bounds (0,0,10,10) with r
        // (5,5,10,10) gives 15>0, 15>0, 10>5 and 10>5, so true; r (10,0,5,5) fails at 10>10, so
        // touching edges give false.
        if (((rX < rX0 || rX > bX0) && (rY < rY0 || rY > bY0)) && ((bX < bX0 || bX > rX0) && (bY < bY0 || bY > rY0))) {
        	return true;
        }
        return false;
    }

    /** 判断两 FloatBounds 是否相交，任一尺寸不大于 0 时返回 false */
    public static final boolean areDisjoint(FloatBounds bounds1, FloatBounds bounds2) {
    	if (bounds1 == null || bounds2 == null) {
    		return false;
    	}
    	float bX1 = bounds2.getWidth(), bY1 = bounds2.getHeight(), bX2 = bounds1.getWidth(), bY2 = bounds1.getHeight();
    	// A size of zero or less gives false, so an empty rectangle never counts as overlapping.
    	if (bX1 <= 0 || bY1 <= 0 || bX2 <= 0 || bY2 <= 0) {
    		return false;
    	}
    	float x1 = bounds2.getX(), y1 = bounds2.getY(), x2 = bounds1.getX(), y2 = bounds1.getY();
    	bX1 += x1;
    	bY1 += y1;
    	bX2 = bX2 + x2;
    	bY2 = bY2 + y2;
    	// Same overlap test as isRectDisjoint: bounds2 (0,0,4,4) and bounds1 (2,2,4,4) have right
    	// edges 4 and 6; 4>2 and 6>0 on each axis, so true.
    	if (((bX1 < x1 || bX1 > x2) && (bY1 < y1 || bY1 > y2)) && ((bX2 < x2 || bX2 > x1) && (bY2 < y2 || bY2 > y1))) {
    		return true;
    	}
    	return false;
    }

    /** 判断一点是否在此对象包容的内部空间内（含左、上边界）。 */
    public static final boolean containsPoint(FloatBounds bounds, float pX, float pY) {
        if (bounds == null) {
        	return false;
        }
        float pWH = bounds.getWidth(), pXY = bounds.getHeight();
        if (pWH < 0 || pXY < 0 ) {
        	return false;
        }
        float rX0 = bounds.getX(), rY0 = bounds.getY();
        if (pX < rX0 || pY < rY0) {
            return false;
        }
        // Left and top edges are inside, right and bottom outside: for (0,0,10,10), point (0,0)
        // gives true and (10,5) gives 10>10 false. A zero width or height always gives false.
        float rX1 = rX0 + pWH;
        float rY1 = rY0 + pXY;
        // <rect>.contains(NaN, NaN) 应返回 false
        return ((rX1 < rX0 || rX1 > pX) && (rY1 < rY0 || rY1 > pY));
    }

    /** 判断 bounds_2 是否完全处于 bounds_1 的范围内 */
    public static final boolean areNotOverlapping(FloatBounds bounds_1, FloatBounds bounds_2) {
    	if (bounds_1 == null || bounds_2 == null) {
    		return false;
    	}
    	float F_x = bounds_2.getX(), F_y = bounds_2.getY(), F_w = bounds_2.getWidth(), F_h = bounds_2.getHeight();
    	float O_w = bounds_1.getWidth();
    	float O_h = bounds_1.getHeight();
    	if (F_w < 0 || F_h < 0 || O_w < 0 || O_h < 0) {
    		return false;
    	}
    	float O_x = bounds_1.getX();
    	float O_y = bounds_1.getY();
		if (F_x < O_x || F_y < O_y) {
			return false;
		}
		float O_x1 = O_x + O_w;
		float F_x1 = F_x + F_w;
		// A zero-width bounds_2 lands here and gives false whenever bounds_1's right edge is not
		// left of its origin, so an empty rectangle does not count as inside.
		if (F_x1 <= F_x) {
			if (O_x1 >= O_x || F_x1 > O_x1) {
				return false;
			}
		} else if (O_x1 >= O_x && F_x1 > O_x1) {
			return false;
		}
		float O_y1 = O_y + O_h;
		float F_y1 = F_y + F_h;
		if (F_y1 <= F_y) {
			if (O_y1 >= O_y || F_y1 > O_y1) {
				return false;
			}
		} else if (O_y1 >= O_y && F_y1 > O_y1) {
			return false;
		}
		return true;
    }

    /** 从对象池中取得一个实例 */
    public static FloatRectangle getInstance() {
		// The prototype is made once and handed to pool.acquire, whose result is cast to
		// FloatRectangle.
		if(instance == null) {
			instance = new FloatRectangle();
		}
		return (FloatRectangle) pool.acquire(instance);
	}
    
    /** 判断此矩形是否与指定的矩形相交 */
    public boolean intersectsRect(float rectX, float rectY, float rectWidth, float rectHeight) {
        if (rectWidth <= 0 || rectHeight <= 0 || width <= 0 || height <= 0) {
            return false;
        }
        float rX0 = x, rY0 = y;
        float rX1 = rX0 + width, rY1 = rY0 + height;
        // Each far edge must lie strictly past the other's near edge: this (0,0,10,10) against
        // (10,0,5,5) fails at 10<10.
        float rectX1 = rectX + rectWidth, rectY1  = rectY + rectHeight;
        return (rectX1 < rectX || rX0 < rectX1) && (rectY1 < rectY || rY0 < rectY1)
                && (rX1 < rX0 || rectX < rX1) && (rY1 < rY0 || rectY < rY1);
    }
    
    public boolean isDisjointFromRect(Rectangle r) {
    	return isRectDisjoint(this, r);
    }
    
    public boolean isDisjointFromBounds(FloatBounds bounds) {
    	return areDisjoint(this, bounds);
    }

    public void setBounds(float x, float y, float width, float height) {
    	this.x = x;
    	this.y = y;
		this.width = width;
		this.height = height;
	}
    
    public FloatRectangle union(FloatRectangle other) {
    	// With null, a new copy is returned, not this instance.
    	if (other == null) {
    		return new FloatRectangle(x, y, width, height);
    	}
    	// (0,0,5,5) with (3,4,5,5) spans x 0 to 8 and y 0 to 9, giving (0,0,8,9).
    	float minX = Math.min(x, other.x);
    	float maxX = Math.max(x + width, other.x + other.width); 
    	float minY = Math.min(y, other.y);
    	float maxY = Math.max(y + height, other.y + other.height);
    	return new FloatRectangle(minX, minY, maxX-minX, maxY-minY);
    }
    
    public void unionInPlace(FloatRectangle other) {
    	if (other == null) {
    		return;
    	}
    	float minX = Math.min(x, other.x);
    	float maxX = Math.max(x + width, other.x + other.width); 
    	float minY = Math.min(y, other.y);
    	float maxY = Math.max(y + height, other.y + other.height);
    	x = minX;
    	y = minY;
    	width = maxX-minX;
    	height = maxY-minY;
    }
    
    /** 判断另外一个对象是否完全处于此对象的范围内 */
    public boolean isNotOverlapping(FloatBounds bounds) {
		return areNotOverlapping(this, bounds);
	}
    
  	/**
  	 * Zeroes the bounds but, unlike dispose, keeps the instance out of the pool.
  	 */
  	public void clear() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
  	
  	@Override
  	public boolean contains(float px, float py) {
  		return containsPoint(this, px, py);
    }

	public void dispose() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		recycle();
	}

	@Override
	public Object getCopy() {
		return new FloatRectangle(x, y, width, height);
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public void setFreeFlag(boolean freeFlag) {
		this.freeFlag = freeFlag;
	}

	@Override
	public void setIndexInBlock(int indexInBlock) {
		this.indexInBlock = indexInBlock;
	}

	@Override
	public void setMemBlock(MemBlock mb) {
		memBlock = mb;
	}
	
	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}
	
	@Override
	public String toString() {
		return "FloatRectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
	}

	/** 归还到对象池 */
	public void recycle() {
		// Setting the flag after the return makes a second recycle or dispose do nothing.
		if (!freeFlag) {
			pool.recycle(this);
			freeFlag = true;
		}
	}
}
