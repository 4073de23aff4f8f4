/*
 * Declares a layout view for an object placed apart from the text flow. It paints itself with a
 * scale provider and carries a transform point, a row and column, and the model object it stands
 * for. It also gives its object bounds, its layout info and a margin chosen by a layout-info byte,
 * and reports whether it is still alive in a document.
 */
package layout.view;

import android.graphics.Canvas;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.font.GraphicsContext;
import emo.simpletext.control.SimpleTextView;
import doc.model.api.Document2;

public interface FloatingObject extends LayoutView {
	public void paint(SimpleTextView owner, Canvas canvas, GraphicsContext gc_0, ScaleProvider scaleProvider, float espX);

	public byte getRelativeDiff();

	public void setRelativeDiff(byte relativeDiff);

	public void setTransform(Point2D transform);

	public Point2D getTransform();

	public void setRow(int row);

	public void setCol(int col);

	public int getCol();

	public int getRow();

	public void setObject(Object o);

	public Object getObject();

	public void setXY(Point2D transform, float x, float y);

	public void setXY(float x, float y, boolean isRow);

	public float getX(boolean isRow);

	public float getY(boolean isRow);

	public Rectangle2D.Float getObjBounds();

	public LayoutInfo getInfo();

	public boolean isAlive(Document2 doc);

	public float getObjViewMargin(byte layoutInfo);

}
