/*
 * Declares a painter that resets, paints a background, and paints borders for views that canPaint
 * accepts.
 */
package layout.view;

import com.android.java.awt.Graphics2D;

public interface Painter{
	
	public void reset();
	
	public void paintBackground(Graphics2D g, float paperSpace);
	
	public void paintBorder(Graphics2D g2d, LayoutView view, float vX, float vY, float paperSpace);

	public boolean canPaint(LayoutView view);
	
}
