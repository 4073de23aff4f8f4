/*
 * Abstract contract for mapping between document offsets and screen geometry in a text view:
 * offsets at points or near positions, caret rectangles, preferred size, and access to the
 * container view and caret handler. It holds no state or logic. Subclasses bind to a
 * SimpleTextView through setWord and supply all behavior.
 */
package emo.simpletext.control;

import android.view.View;

import app.editor2.ChangeAwareEditor;

import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;

import emo.simpletext.view.ContainerView;

public abstract class WordLayout {
	public abstract void setCursorVisible(boolean who);
	public abstract long getOffsetAt(long position, boolean wordRow,
			boolean[] directions, byte levels, float info, float x,
			boolean useDistance, Point2D.Float span, boolean rtl);
	public abstract long getOffsetAtPoint(long position, boolean wordRow, boolean[] byIndex, byte levels, float info, float x,  boolean useDistance, boolean rtl);
	public abstract Dimension getPreferredSize(View rootView);
	public abstract ContainerView getView();
	public abstract ChangeAwareEditor getCaretHandler();
	public abstract void setWord(SimpleTextView node);
	/**
	 * 取得指定位置的光标位置
	 * @param position
	 * @return
	 */
    public abstract Rectangle getCaretRect(long position, boolean b);
    /**
     * Same role as getCaretRect, but takes a leading-edge flag and a Point2D bounds argument.
     */
    public abstract Rectangle getCaretRectWithBounds(long offset, boolean isLeading, Point2D.Float bounds);
    public abstract void updateView(View rootView);
    public abstract long getOffsetAtXY(float x, float y, boolean[] isNearNextRow, boolean horizontal);
    public abstract long getOffsetNear(long offset, float x, float y, boolean[] forward, boolean horizontal);

}
