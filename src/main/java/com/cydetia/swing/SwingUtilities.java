package com.cydetia.swing;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.android.java.awt.ViewPoint;
import com.android.java.awt.ViewRect;

/**
 * This class contains some useful static methods in AWT processing
 *
 */
public class SwingUtilities implements SwingConstants {

	/**
	 * The bounds variable used in computing
	 */
	private static Rect tempBounds = new Rect();

	/**
	 * Converts the point p from the coordinates of source to that of destination.
	 */
	public static ViewPoint convertPoint(View source, int xx, int yy,
			View destination) {
		return convertPoint(source, new ViewPoint(xx, yy), destination);
	}

	/**
	 * Converts the point p from the coordinates of source to that of destination.
	 */
	public static ViewPoint convertPoint(View source, ViewPoint point,
			View destination) {
		// Works on a copy, so the caller's point is not changed.
		ViewPoint p = new ViewPoint(point);
		Point offset = new Point();
		// Only the global offset is used. tempBounds is a shared scratch rectangle that every call
		// overwrites.
		source.getGlobalVisibleRect(tempBounds, offset);
		p.x += offset.x;
		p.y += offset.y;
		// Adding the source offset and subtracting the destination offset moves the point between
		// views. For example, (1,1) with source offset (10,20) and destination offset (4,5)
		// becomes (7,16).
		destination.getGlobalVisibleRect(tempBounds, offset);
		p.x -= offset.x;
		p.y -= offset.y;
		return p;
	}

	/**
	 * Compute the difference between two rectangles
	 */
	public static ViewRect[] computeDifference(ViewRect r1, ViewRect r2) {
		int count = 0;
		ViewRect r3 = null, r4 = null, r5 = null, r6 = null;
		if (r2 != null && r1.intersects(r2) && !isRectangleContainingRectangle(r2, r1)) {
			ViewRect temp = new ViewRect();
			// r2 lies inside r1, which gives full-height left and right strips plus top and bottom
			// strips as wide as r2. For example, r1 (0,0,10,10) minus r2 (2,3,4,4) gives
			// (0,0,2,10), (2,0,4,3), (2,7,4,3) and (6,0,4,10).
			if (isRectangleContainingRectangle(r1, r2)) {
				temp.x = r1.x; temp.y = r1.y; temp.w = r2.x - r1.x;
				temp.h = r1.h;
				// Pieces with zero or negative width or height are dropped throughout, so count
				// can be less than four.
				if (temp.w > 0 && temp.h > 0) {
					r3 = new ViewRect(temp);
					++count;
				}
				temp.x = r2.x; temp.y = r1.y; temp.w = r2.w;
				temp.h = r2.y - r1.y;
				if (temp.w > 0 && temp.h > 0) {
					r4 = new ViewRect(temp);
					++count;
				}
				temp.x = r2.x; temp.y = r2.y + r2.h; temp.w = r2.w;
				temp.h = r1.y + r1.h - (r2.y + r2.h);
				if (temp.w > 0 && temp.h > 0) {
					r5 = new ViewRect(temp);
					++count;
				}
				temp.x = r2.x + r2.w; temp.y = r1.y;
				temp.w = r1.x + r1.w - (r2.x + r2.w);
				temp.h = r1.h;
				if (temp.w > 0 && temp.h > 0) {
					r6 = new ViewRect(temp);
					++count;
				}
			} else {
				// r2 covers r1's top-left corner.
				if (r2.x <= r1.x && r2.y <= r1.y) {
					if (r2.x + r2.w > r1.x + r1.w) {
						temp.x = r1.x; temp.y = r2.y + r2.h;
						temp.w = r1.w;
						temp.h = r1.y + r1.h - (r2.y + r2.h);
						if (temp.w > 0 && temp.h > 0) {
							// temp is stored without a copy only where it is not written again
							// afterwards. Otherwise a copy is taken before temp is reused.
							r3 = temp;
							++count;
						}
					} else if (r2.y + r2.h > r1.y + r1.h) {
						temp.setBounds(r2.x + r2.w, r1.y, r1.x + r1.w - (r2.x + r2.w), r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r3 = temp;
							++count;
						}
					} else {
						temp.setBounds(r2.x + r2.w, r1.y, r1.x + r1.w - (r2.x + r2.w), r2.y + r2.h - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.h, r1.w, r1.y + r1.h - (r2.y + r2.h));
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
					}
				} else if (r2.x <= r1.x && r2.y + r2.h >= r1.y + r1.h) {
					temp.setBounds(r1.x, r1.y, r1.w, r2.y - r1.y);
					if (r2.x + r2.w > r1.x + r1.w) {
						if (temp.w > 0 && temp.h > 0) {
							r3 = temp;
							++count;
						}
					} else {
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.w, r2.y, r1.x + r1.w - (r2.x + r2.w), r1.y + r1.h - r2.y);
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
					}
				} else if (r2.x <= r1.x) {
					if (r2.x + r2.w < r1.x + r1.w) {
						temp.setBounds(r1.x, r1.y, r1.w, r2.y - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.w, r2.y, r1.x + r1.w - (r2.x + r2.w), r2.h);
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.h, r1.w, r1.y + r1.h - (r2.y + r2.h));
						if (temp.w > 0 && temp.h > 0) {
							r5 = new ViewRect(temp);
							++count;
						}
					} else {
						temp.setBounds(r1.x, r1.y, r1.w, r2.y - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.h, r1.w, r1.y + r1.h - (r2.y + r2.h));
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
					}
				} else if (r2.x > r1.x + r1.w || r2.x + r2.w <= r1.x + r1.w) {
					if (r2.x < r1.x || r2.x + r2.w > r1.x + r1.w) {
						// no overlapping area is left to split
					} else if (r2.y <= r1.y && r2.y + r2.h > r1.y + r1.h) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.w, r1.y, r1.x + r1.w - (r2.x + r2.w), r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
					} else if (r2.y <= r1.y) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x, r2.y + r2.h, r2.w, r1.y + r1.h - (r2.y + r2.h));
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.w, r1.y, r1.x + r1.w - (r2.x + r2.w), r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r5 = new ViewRect(temp);
							++count;
						}
					} else {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x, r1.y, r2.w, r2.y - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.w, r1.y, r1.x + r1.w - (r2.x + r2.w), r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r5 = new ViewRect(temp);
							++count;
						}
					}
				} else {
					if (r2.y <= r1.y && r2.y + r2.h > r1.y + r1.h) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.h);
						if (temp.w > 0 && temp.h > 0) {
							r3 = temp;
							++count;
						}
					} else if (r2.y <= r1.y) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r2.y + r2.h - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.h, r1.w, r1.y + r1.h - (r2.y + r2.h));
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
					} else if (r2.y + r2.h <= r1.y + r1.h) {
						temp.setBounds(r1.x, r1.y, r1.w, r2.y - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y, r2.x - r1.x, r2.h);
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.h, r1.w, r1.y + r1.h - (r2.y + r2.h));
						if (temp.w > 0 && temp.h > 0) {
							r5 = new ViewRect(temp);
							++count;
						}
					} else {
						temp.setBounds(r1.x, r1.y, r1.w, r2.y - r1.y);
						if (temp.w > 0 && temp.h > 0) {
							r3 = new ViewRect(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y, r2.x - r1.x, r1.y + r1.h - r2.y);
						if (temp.w > 0 && temp.h > 0) {
							r4 = new ViewRect(temp);
							++count;
						}
					}
				}
			}
		}
		// The pieces are packed in r3, r4, r5, r6 order with the nulls skipped, so the length
		// equals count.
		ViewRect[] rectArr = new ViewRect[count];
		count = 0;
		if (r3 != null) {
			rectArr[count++] = r3;
		}
		if (r4 != null) {
			rectArr[count++] = r4;
		}
		if (r5 != null) {
			rectArr[count++] = r5;
		}
		if (r6 != null) {
			rectArr[count++] = r6;
		}
		return rectArr;
	}

	/**
	 * Compute the intersection between two rectangles
	 */
	public static ViewRect computeIntersection(int x, int y, int width,
			int height, ViewRect dest) {
		int boundsX = (x < dest.x) ? dest.x : x;
		int boundsMaxX = (x + width < dest.x + dest.w) ? (x + width) : (dest.x + dest.w);
		int boundsY = (y < dest.y) ? dest.y : y;
		int boundsMaxY = (y + height < dest.y + dest.h) ? (y + height) : (dest.y + dest.h);
		dest.x = boundsX;
		dest.y = boundsY;
		dest.w = boundsMaxX - boundsX;
		dest.h = boundsMaxY - boundsY;
		// Rectangles that touch only at an edge keep a zero size at their position. Only a
		// negative size resets everything to zero.
		if (dest.w < 0 || dest.h < 0) {
			dest.h = 0;
			dest.w = 0;
			dest.y = 0;
			dest.x = 0;
		}
		return dest;
	}

	/**
	 * Invoke the call back run in a new Thread
	 */
	public static void invokeLater(final Runnable doRun) {
		// Every call starts its own thread, so there is no ordering between calls and no specific
		// thread is used.
		new Thread() {
			@Override
			public void run() {
				doRun.run();
			}
		}.start();

	}

	/**
	 * Tests if a rectangle contains another rectangle
	 */
	public static final boolean isRectangleContainingRectangle(ViewRect a, ViewRect b) {
		// Shared edges count as contained, so equal rectangles contain each other.
		return ((b.x >= a.x) && ((b.x + b.w) <= (a.x + a.w)) &&
				(b.y >= a.y) && ((b.y + b.h) <= (a.y + a.h)));
	}

}
