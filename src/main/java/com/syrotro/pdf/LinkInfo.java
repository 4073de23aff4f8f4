/*
 * Holds the rectangle of a link; this base acceptVisitor calls no visit method.
 */
package com.syrotro.pdf;

import android.graphics.RectF;

public class LinkInfo {
    final public RectF rect;

    public LinkInfo(float l, float t, float r, float b) {
        rect = new RectF(l, t, r, b);
    }
	
	public void acceptVisitor(LinkInfoVisitor visitor) {
	    // implement for actual link types
	}
}
