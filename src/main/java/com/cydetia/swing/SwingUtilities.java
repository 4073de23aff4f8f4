/*
 * Static helpers for widget geometry. convertPoint maps a point between two Android Views through
 * their global offsets, using the shared static scratch Rect tempBounds. computeDifference splits
 * one AWT Rectangle into the pieces not covered by another and uses isRectangleContainingRectangle
 * for its first tests. computeIntersection clips a Rectangle in place. invokeLater runs a task on
 * a newly started thread.
 */
package com.cydetia.swing;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.android.java.awt.Rectangle;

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
	public static com.android.java.awt.Point convertPoint(View source, int xx, int yy,
			View destination) {
		return convertPoint(source, new com.android.java.awt.Point(xx, yy), destination);
	}

	/**
	 * Converts the point p from the coordinates of source to that of destination.
	 */
	public static com.android.java.awt.Point convertPoint(View source, com.android.java.awt.Point point,
			View destination) {
		// The point is copied so the caller's object is untouched. It is shifted into screen space
		// by the source's global offset, then back by the destination's; e.g. source offset
		// (10,20), destination offset (4,5) and point (1,1) give (11,21) and then (7,16).
		com.android.java.awt.Point p = new com.android.java.awt.Point(point);
		Point offset = new Point();
		source.getGlobalVisibleRect(tempBounds, offset);
		p.x += offset.x;
		p.y += offset.y;
		destination.getGlobalVisibleRect(tempBounds, offset);
		p.x -= offset.x;
		p.y -= offset.y;
		return p;
	}

	/**
	 * Compute the difference between two rectangles
	 */
	public static Rectangle[] computeDifference(Rectangle r1, Rectangle r2) {
		// Returns the parts of r1 not covered by r2 as up to four non-overlapping rectangles,
		// collected in r3 to r6 and counted in count.
		int count = 0;
		Rectangle r3 = null, r4 = null, r5 = null, r6 = null;
		// When r2 is null, misses r1, or covers all of r1, no branch runs and the result is an
		// empty array.
		if (r2 != null && r1.intersects(r2) && !isRectangleContainingRectangle(r2, r1)) {
			Rectangle temp = new Rectangle();
			// With r2 inside r1 there are four strips: left of r2 at full height, above and below
			// r2 at r2's width, and right of r2 at full height. For r1 (0,0,10,10) and r2
			// (2,3,4,4) that gives (0,0,2,10), (2,0,4,3), (2,7,4,3) and (6,0,4,10), whose areas
			// sum to 100 minus 16.
			if (isRectangleContainingRectangle(r1, r2)) {
				temp.x = r1.x; temp.y = r1.y; temp.width = r2.x - r1.x;
				temp.height = r1.height;
				// Each piece is kept only when both sides are positive, so an r2 touching an edge
				// of r1 yields fewer pieces.
				if (temp.width > 0 && temp.height > 0) {
					r3 = new Rectangle(temp);
					++count;
				}
				temp.x = r2.x; temp.y = r1.y; temp.width = r2.width;
				temp.height = r2.y - r1.y;
				if (temp.width > 0 && temp.height > 0) {
					r4 = new Rectangle(temp);
					++count;
				}
				temp.x = r2.x; temp.y = r2.y + r2.height; temp.width = r2.width;
				temp.height = r1.y + r1.height - (r2.y + r2.height);
				if (temp.width > 0 && temp.height > 0) {
					r5 = new Rectangle(temp);
					++count;
				}
				temp.x = r2.x + r2.width; temp.y = r1.y;
				temp.width = r1.x + r1.width - (r2.x + r2.width);
				temp.height = r1.height;
				if (temp.width > 0 && temp.height > 0) {
					r6 = new Rectangle(temp);
					++count;
				}
			} else {
				// From here on r2 overlaps r1 only partly; this branch is r2 covering r1's
				// top-left corner.
				if (r2.x <= r1.x && r2.y <= r1.y) {
					// r2 also spans r1's full width, so only the band below r2 remains.
					if (r2.x + r2.width > r1.x + r1.width) {
						temp.x = r1.x; temp.y = r2.y + r2.height;
						temp.width = r1.width;
						temp.height = r1.y + r1.height - (r2.y + r2.height);
						if (temp.width > 0 && temp.height > 0) {
							// temp itself is kept without a copy because nothing later in this
							// branch writes to it.
							r3 = temp;
							++count;
						}
					} else if (r2.y + r2.height > r1.y + r1.height) {
						// r2 spans r1's full height from the left, so only the strip right of r2
						// remains.
						temp.setBounds(r2.x + r2.width, r1.y, r1.x + r1.width - (r2.x + r2.width), r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r3 = temp;
							++count;
						}
					} else {
						// r2 covers just the corner: the strip right of r2 down to r2's bottom,
						// then the full-width band below r2.
						temp.setBounds(r2.x + r2.width, r1.y, r1.x + r1.width - (r2.x + r2.width), r2.y + r2.height - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.height, r1.width, r1.y + r1.height - (r2.y + r2.height));
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
					}
				} else if (r2.x <= r1.x && r2.y + r2.height >= r1.y + r1.height) {
					temp.setBounds(r1.x, r1.y, r1.width, r2.y - r1.y);
					if (r2.x + r2.width > r1.x + r1.width) {
						if (temp.width > 0 && temp.height > 0) {
							r3 = temp;
							++count;
						}
					} else {
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.width, r2.y, r1.x + r1.width - (r2.x + r2.width), r1.y + r1.height - r2.y);
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
					}
				} else if (r2.x <= r1.x) {
					if (r2.x + r2.width < r1.x + r1.width) {
						temp.setBounds(r1.x, r1.y, r1.width, r2.y - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.width, r2.y, r1.x + r1.width - (r2.x + r2.width), r2.height);
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.height, r1.width, r1.y + r1.height - (r2.y + r2.height));
						if (temp.width > 0 && temp.height > 0) {
							r5 = new Rectangle(temp);
							++count;
						}
					} else {
						temp.setBounds(r1.x, r1.y, r1.width, r2.y - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.height, r1.width, r1.y + r1.height - (r2.y + r2.height));
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
					}
				} else if (r2.x > r1.x + r1.width || r2.x + r2.width <= r1.x + r1.width) {
					if (r2.x < r1.x || r2.x + r2.width > r1.x + r1.width) {
						// no overlapping area is left to split
					} else if (r2.y <= r1.y && r2.y + r2.height > r1.y + r1.height) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.width, r1.y, r1.x + r1.width - (r2.x + r2.width), r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
					} else if (r2.y <= r1.y) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x, r2.y + r2.height, r2.width, r1.y + r1.height - (r2.y + r2.height));
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.width, r1.y, r1.x + r1.width - (r2.x + r2.width), r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r5 = new Rectangle(temp);
							++count;
						}
					} else {
						// r2 must extend past r1's bottom, since otherwise r1 would contain it:
						// left strip, the piece above r2, and right strip.
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x, r1.y, r2.width, r2.y - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r2.x + r2.width, r1.y, r1.x + r1.width - (r2.x + r2.width), r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r5 = new Rectangle(temp);
							++count;
						}
					}
				} else {
					// r2 overhangs r1's right edge; at full height only the strip left of r2
					// remains.
					if (r2.y <= r1.y && r2.y + r2.height > r1.y + r1.height) {
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r1.height);
						if (temp.width > 0 && temp.height > 0) {
							r3 = temp;
							++count;
						}
					} else if (r2.y <= r1.y) {
						// Top-right corner: the piece left of r2 down to r2's bottom, then the
						// full-width band below.
						temp.setBounds(r1.x, r1.y, r2.x - r1.x, r2.y + r2.height - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.height, r1.width, r1.y + r1.height - (r2.y + r2.height));
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
					} else if (r2.y + r2.height <= r1.y + r1.height) {
						// r2 sits strictly inside vertically: band above, the piece left of r2 at
						// its height, and band below.
						temp.setBounds(r1.x, r1.y, r1.width, r2.y - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y, r2.x - r1.x, r2.height);
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y + r2.height, r1.width, r1.y + r1.height - (r2.y + r2.height));
						if (temp.width > 0 && temp.height > 0) {
							r5 = new Rectangle(temp);
							++count;
						}
					} else {
						// Bottom-right corner: the band above r2, then the piece left of r2 down
						// to r1's bottom.
						temp.setBounds(r1.x, r1.y, r1.width, r2.y - r1.y);
						if (temp.width > 0 && temp.height > 0) {
							r3 = new Rectangle(temp);
							++count;
						}
						temp.setBounds(r1.x, r2.y, r2.x - r1.x, r1.y + r1.height - r2.y);
						if (temp.width > 0 && temp.height > 0) {
							r4 = new Rectangle(temp);
							++count;
						}
					}
				}
			}
		}
		// The array is sized by count and filled in r3 to r6 order, skipping nulls, so it has no
		// gaps.
		Rectangle[] rectArr = new Rectangle[count];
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
	public static Rectangle computeIntersection(int x, int y, int width,
			int height, Rectangle dest) {
		// Clips dest in place to its overlap with (x, y, width, height) and returns the same
		// object. dest (0,0,10,10) with (5,5,10,10) gives x 5, y 5, max x 10, max y 10, so
		// (5,5,5,5).
		int boundsX = (x < dest.x) ? dest.x : x;
		int boundsMaxX = (x + width < dest.x + dest.width) ? (x + width) : (dest.x + dest.width);
		int boundsY = (y < dest.y) ? dest.y : y;
		int boundsMaxY = (y + height < dest.y + dest.height) ? (y + height) : (dest.y + dest.height);
		dest.x = boundsX;
		dest.y = boundsY;
		dest.width = boundsMaxX - boundsX;
		dest.height = boundsMaxY - boundsY;
		// Disjoint inputs give a negative side and reset dest to all zeros. Rectangles that merely
		// touch give a zero side but keep their position.
		if (dest.width < 0 || dest.height < 0) {
			dest.height = 0;
			dest.width = 0;
			dest.y = 0;
			dest.x = 0;
		}
		return dest;
	}

	/**
	 * Invoke the call back run in a new Thread
	 */
	public static void invokeLater(final Runnable doRun) {
		// Each call starts its own thread, so doRun runs off the caller's thread, with no ordering
		// between separate calls.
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
	public static final boolean isRectangleContainingRectangle(Rectangle a, Rectangle b) {
		// Edges are compared inclusively, so equal rectangles, or b sharing edges with a, count as
		// contained.
		return ((b.x >= a.x) && ((b.x + b.width) <= (a.x + a.width)) &&
				(b.y >= a.y) && ((b.y + b.height) <= (a.y + a.height)));
	}

}
