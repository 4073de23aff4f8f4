/*
 * Wraps one child layout view inside an editor host and passes geometry, hit-testing, caret
 * movement and painting on to that child, adding this view's own origin where needed. The host
 * supplies the document, resizing, zoom, enabled state and repainting. A child must be installed
 * with setChildView or replaceChildView before most queries, because the size, content and layout
 * methods use it with no null check. Document changes enter through changedUpdate, which asks the
 * document's iterator for the affected views, updates them, resizes and repaints the host, then
 * forwards the event to registered TextChangeListener objects. After dispose the host, document
 * and child references are all null.
 */
package emo.simpletext.view;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Color;
import com.cydetia.swing.event.EventListenerList;

import java.util.EventListener;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.editor2.EditorContext;
import layout.view.FloatBounds;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.control.TextChangeListener;

public class ContainerView extends BaseView {

	/**
	 * Host that provides the document, resizing, zoom, repaint and enabled state; getContainer
	 * casts it to an Android View.
	 */
	private EditorContext container;

	private LayoutView child;

	/**
	 * Origin stored with the insets subtracted; every inset here is 0, so it equals the point
	 * passed in. modelToView adds it to child coordinates and viewToModel subtracts it.
	 */
	private float originX;
	private float originY;
	private float editingX;
	private float editingY;
	private boolean hfEditEnabled = true;
	private short direction;

	private Document2 document;
	/**
	 * Created lazily by getListenerList2, so a view with no listeners allocates no list.
	 */
	private EventListenerList listenerList;
	private byte mode;

	/**
	 * Constructs the view.
	 *
	 * @param host object with which this view is created
	 */
	public ContainerView(EditorContext host) {
		// The document is read once here; attachDocument can replace it later.
		container = host;
		document = host.getDocument();
	}

	/**
	 * 得到内容的宽度
	 */
	public float getContentWidth() {
		float contentWidth = 0;
		// A child of type 49 is cast to SectionView and asked for its content width; any other
		// child reports its full width.
		if (child.getType() == 49) {
			SectionView sv = (SectionView)child;
			contentWidth = sv.getContentWidth();
		} else {
			contentWidth = child.getWidth();
		}
		return contentWidth;
	}

	/**
	 * Hook for render flags; does nothing here.
	 */
	public void setRenderFlags(boolean paintWP,boolean paintGrp,boolean paintBackMark) {
	}

	/**
	 * Sets the child view and mode, and resizes the container to the child.
	 */
	public void setChildView(byte mode, LayoutView v) {
		this.mode = mode;
		this.child = v;
		// The host is resized to the new child's width and height straight away.
		container.resetSize(v.getWidth(), v.getHeight());
	}

	/**
	 * Every listener method goes through here, so the list exists before it is read or changed.
	 */
	public EventListenerList getListenerList2() {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		return listenerList;
	}

	public long nextVisualPos(long offs, boolean rightMove, boolean[] is3D, byte optins, float caret, float line, boolean container, com.android.java.awt.geom.Point2D.Float bounds, boolean visual) {
		long nextVisPos = child.getNextVisualPosition(offs, rightMove, is3D, optins, caret,  line,  container, visual);
		// A negative result from the child is mapped back to the starting offset, so the caret
		// stays put; for example, offs 5 with a child result of -1 returns 5.
		nextVisPos = (nextVisPos < 0) ? offs : nextVisPos;
		return nextVisPos;
	}

	/**
	 * Sets the child view and mode; resizes the container to the child
	 * only when <code>symble</code> is true.
	 */
	public void replaceChildView(byte mode, LayoutView v, boolean symble) {
		this.mode = mode;
		this.child = v;
		// When symble is false, the host keeps its current size even though the child changed.
		if (symble) {
			container.resetSize(v.getWidth(), v.getHeight());
		}
	}

	public LayoutView getChild() {
		return child;
	}

	/**
	 * Lets go of the child view (a text object's root that a shared editor laid out), so the
	 * container no longer refers to it; the next setChildView installs another.
	 */
	public void releaseChildView() {
		child = null;
	}

	public void onResize(float w, float h) {

	}

	public void refresh() {

	}

	/**
	 * Returns the first child view of the given type, or the child view
	 * when none matches.
	 */
	public LayoutView findChildView(int type) {
		// Walks the sibling chain from the child through getNextView. If no view matches, the
		// child itself is returned, so a caller cannot tell a match from the fallback without
		// checking the type.
		for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
			if (view.getType() == type) {
				return view;
			}
		}
		return child;
	}

	public byte getMode() {
		return mode;
	}

	public long viewToModelAt(long offset, float x, float y, boolean[] biasReturn, boolean move) {
		// The offset is not used; the lookup depends only on the point.
		return viewToModel(x, y, biasReturn, move);
	}

	public float getLayoutHeight() {
		float layoutHeight = 0.0f;
		if (this.child.getType() == 49) {
			SectionView sv = (SectionView)this.child;
			// Height fit mode 0 uses the section's layout span on axis 1; any other mode uses
			// content height plus top and bottom insets, for example 100 + 5 + 5 = 110.
			if (sv.getHeightFitMode() == 0)
				layoutHeight = sv.getLayoutSpan((byte) 1);
			else
				layoutHeight = sv.getContentHeight() + sv.getTopInset() + sv.getBottomInset();
		}
		else
			layoutHeight = this.child.getHeight();
		return layoutHeight;
	}

	public float getLayoutWidth() {
		float layoutWidth = 0.0f;
		if (this.child.getType() == 49) {
			SectionView sv = (SectionView)this.child;
			// Width works the same way: fit mode 0 uses the span on axis 0, otherwise content
			// width plus the left and right insets.
			if (sv.getWidthFitMode() == 0)
				layoutWidth = sv.getLayoutSpan((byte) 0);
			else
				layoutWidth = sv.getContentWidth() + sv.getLeftInset() + sv.getRightInset();
		}
		else
			layoutWidth = this.child.getWidth();
		return layoutWidth;
	}

	public void addChangeListener(TextChangeListener listener) {
		// Existing listeners are compared with equals, so adding an equal listener twice registers
		// it only once.
		EventListener[] temp = getListenerList2().getListeners(TextChangeListener.class);
		for (int i=0; i<temp.length; i++) {
			if (temp[i].equals(listener)) {
				return;
			}
		}
		getListenerList2().add(TextChangeListener.class, listener);
	}

	@Override
	public void changedUpdate(DocumentEvent de) {
		LayoutRoot root = getRoot();
		LayoutView vv = child;
		try {

			// The iterator at the event offset returns the views the event touches, relative to
			// the current child.
			LayoutView[] layoutView = document.getIterator(de.getOffset()).getView(de, vv);

			if (layoutView == null || layoutView.length == 0) {return;}

			for (int i = 0 ; i < layoutView.length; i ++) {

				vv = layoutView[i];

				if (vv == null) {return;}
				// When no child is installed yet, the first affected view becomes the child.
				if (child == null) {
					child = vv;
				}
				if (vv instanceof LayoutRoot) {
					root = (LayoutRoot)vv;
				}
				// An event equal to the root's tag only reaches the listeners; the update, resize
				// and repaint below are skipped.
				if (de.equals(root.getTag())) {
					notifyListeners(de);
					return ;
				}
				// Each view is reparented to this container before it receives the change.
				vv.setParent(this);
				vv.changedUpdate(de);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, and the method still goes on to resize and
			// repaint using the last view reached.
			e.printStackTrace();
		}

		// A last view of type 10 skips the resize and repaint, though listeners are still
		// notified. A host of component type 7 is repainted but not resized.
		if (vv != null && vv.getType() != 10) {
			if (container.getComponentType() != 7) {
				setSize(getLayoutWidth(), getLayoutHeight());
				container.resetSize(getLayoutWidth(), getLayoutHeight());
			}
			if (root.getVisibleBounds() != null) {
				FloatRectangle rect = root.getVisibleBounds();
				float zoom = container.getZoom();
				// Visible bounds are scaled by zoom and padded one pixel on each side. For
				// example, x=10, y=20, w=50, h=30 at zoom 2 repaints (19, 39, 102, 62).
				container.repaint2(
						(int)(rect.x * zoom) - 1, (int)(rect.y * zoom) - 1,
						(int)(rect.width * zoom) + 2, (int)(rect.height * zoom) + 2);
			}
			else{
				// With no visible bounds known, the whole host is repainted.
				container.repaint2();
			}
		}
		notifyListeners(de);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		LayoutView view = child;
		// The view is disposed only when a child exists; without one, close leaves every reference
		// in place.
		if (view != null) {
			view.close();
			dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containPosition(long pos, boolean end) {
		long start = getStartOffset(document);
		long end1 = getEndOffset(document);
		// The range is half-open, [start, end1). Position end1 matches only when end is true; for
		// example, with start 0 and end1 10, pos 10 matches only if end is true.
		return (start <= pos && pos < end1)
				|| (pos == end1 && end);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(float x, float y) {
		// Tests local coordinates against the child's size with inclusive edges; the origin is not
		// applied.
		return 0 <= x && x <= getWidth() && 0 <= y && y <= getHeight();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		container = null;
		document = null;
		child = null;
	}

	public void attachTo(ShapeObject sp) {}
	public void detachFrom(ShapeObject sp) {}

	@Override
	public float getBottomInset() {
		return 0;
	}

	@Override
	public FloatBounds getBounds() {
		// This view serves as its own bounds object.
		return this;
	}

	@Override
	public LayoutView getChildView() {
		return child;
	}

	@Override
	public View getContainer() {
		// The host must be an Android View, or this cast throws ClassCastException.
		return (View) container;
	}

	/** The text view this root is drawn in is shown on the screen (the slides' outline pane in front). */
	public boolean isShowing() {
		View view = getContainer();
		// Returns false when the host reference is null, which is the case after dispose.
		return view != null && view.isShown();
	}

	public float getContentHeight() {
		float contentHeight = 0;
		if (child.getType() == 49) {
			SectionView sv = (SectionView)child;
			contentHeight = sv.getContentHeight();
		} else {
			contentHeight = child.getHeight();
		}
		return contentHeight;
	}

	@Override
	public short getDirection() {
		return this.direction;
	}

	@Override
	public Document2 getDocument() {
		return document;
	}

	@Override
	public float getHeight() {
		return child.getHeight();
	}

	@Override
	public float getLayoutLocation(byte axis) {
		return 0;
	}

	@Override
	public float getLayoutSpan(byte axis) {
		// The span is unbounded on every axis, so this container does not limit its child's size.
		return Float.MAX_VALUE;
	}

	@Override
	public float getLeftInset() {
		return 0;
	}

	@Override
	public long getNextVisualPosition(long offs, boolean rightMove, boolean[] is3D, byte optins, float caret, float line, boolean container, boolean visual) {
		long nextVisPos = child.getNextVisualPosition(offs, rightMove, is3D, optins, caret,  line,  container, visual);
		nextVisPos = (nextVisPos < 0) ? offs : nextVisPos;
		return nextVisPos;
	}

	@Override
	public float getRightInset() {
		return 0;
	}

	@Override
	public LayoutRoot getRoot() {
		LayoutView child = getChildView();
		// Only a LayoutRoot child counts as the root; any other child yields null.
		if (child instanceof LayoutRoot) {
			return (LayoutRoot)child;
		}
		return null;
	}

	@Override
	public float getTopInset() {
		return 0;
	}

	@Override
	public int getType() {
		return 11;
	}

	@Override
	public FloatRectangle getViewBounds(FloatRectangle result) {
		// Unlike modelToView, the result here is not shifted by this view's origin.
		return child.getViewBounds(result);
	}

	@Override
	public float getWidth() {
		return child.getWidth();
	}

	@Override
	public float getX() {
		return originX;
	}

	@Override
	public float getY() {
		return originY;
	}

	public void reset() {
	}

	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean layoutContains(float x, float y) {
		return 0 <= x && x <= getWidth() && 0 <= y && y <= getHeight();
	}

	public FloatRectangle modelToViewAt(long offset, boolean bias, com.android.java.awt.geom.Point2D.Float bounds, FloatRectangle dest) {
		// The child's rectangle is shifted by the origin; for example, a child x of 4 with originX
		// 10 gives 14. A null result is passed through unchanged.
		dest = child.modelToView(offset, bias, dest);
		if (dest != null) {
			dest.x += getX();
			dest.y += getY();
		}
		return dest;
	}


	@Override
	public FloatRectangle modelToView(long offset, boolean bias, FloatRectangle dest) {
		dest = child.modelToView(offset, bias, dest);
		if (dest != null) {
			dest.x += getX();
			dest.y += getY();
		}
		return dest;
	}

	public void notifyListeners(DocumentEvent event) {
		// EventListenerList stores class and listener pairs side by side, so stepping back by 2
		// from the last pair visits the most recently added listener first.
		Object[] listeners = getListenerList2().getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==TextChangeListener.class) {
				((TextChangeListener)listeners[i+1]).changedUpdate(event);
			}
		}
	}

	/**
	 * Paints the text.
	 *
	 * @param g g the graphics context
	 */
	@Override
	public void paint(Canvas canvas,GraphicsContext g, ScaleProvider scale, float width, float height, float pageY) {
		paintWithFont(canvas, g, scale, width, height, pageY);
	}

	/**
	 * Paints the child view; uses the disabled text colour when the
	 * container is disabled.
	 */
	public void paintWithFont(Canvas canvas, com.android.java.awt.Graphics back, ScaleProvider scale, float width, float height, float pageY) {
		GraphicsContext g = null;
		// A GraphicsContext passed in is reused; otherwise one is created from the host's context
		// and the canvas. Either way it is disposed at the end.
		if(back instanceof emo.commonkit.font.GraphicsContext) {
			g = (GraphicsContext)back;
		}else {
			g = GraphicsContext.createGraphics(container.getContext(),canvas);
		}
		// All three format-mark flags are turned off before painting.
		g.setShowFormatMark(false, false, false);
		child.setParent(this);
		// When the host is disabled, a separate context built from back carries the disabled text
		// colour, and it is disposed right after the child paints.
		if (!container.isEnabled()) {
			Color color = container.getDisabledTextColor();
			GraphicsContext textContext = GraphicsContext.createGraphics(back);
			textContext.setColor(color);
			// The width and height passed to the child are enlarged by this view's origin.
			child.paint(canvas, textContext, scale, width + getX(), height + getY(), pageY);
			textContext.dispose();
		} else {
			child.paint(canvas, g, scale, width + getX(), height + getY(), pageY);
		}
		g.dispose();
	}

	/**
	 * Direction is fixed; always resets it to 0.
	 *
	 * @param dir
	 *            the direction (ignored)
	 */
	@Override
	public void setDirection(short dir) {
		this.direction = 0;
	}

	/**
	 * Sets the location of this view.
	 *
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 */
	/** Header and footer editing may be entered and left in this view (EWord's header/footer switch). */
	public boolean isHFEditEnabled() {
		return hfEditEnabled;
	}

	/** The point (model units) where the last touch or key edit happened in this view. */
	public void setEditingPoint(float x, float y) {
		this.editingX = x;
		this.editingY = y;
	}

	@Override
	public void setLocation(float x, float y) {
		// With zero insets the origin is exactly the point given.
		this.originX = x - getLeftInset();
		this.originY = y - getTopInset();
	}

	/**
	 * Sets the x coordinate of this view's location.
	 *
	 * @param x
	 *            the x coordinate
	 */
	@Override
	public void setX(float x) {
		this.originX = x - getLeftInset();
	}

	/**
	 * Sets the y coordinate of this view's location.
	 *
	 * @param y
	 *            the y coordinate
	 */
	@Override
	public void setY(float y) {
		this.originY = y - getTopInset();
	}

	public void removeChangeListener(TextChangeListener listener) {
		// Removing a listener that was never added leaves the list as it was.
		getListenerList2().remove(TextChangeListener.class, listener);
	}

	public void attachDocument(Document2 document) {
		this.document = document;
		LayoutView v = child;
		// The new document is passed on only when the child is a LayoutRoot.
		if (child instanceof LayoutRoot) {
			((LayoutRoot)v).attachDocument(document);
		}

	}

	public void updateStructure(DocumentEvent de) {
		LayoutRoot root = getRoot();
		// An event equal to the root's user data is ignored.
		if (root != null && de.equals(root.getUserData())) {
			return;
		}
		LayoutView oldChild = getChildView();
		try {
			LayoutView[] layoutView = document.getIterator(de.getOffset()).getView(de, oldChild);
			if (layoutView == null || layoutView.length == 0) {return;}

			for (int i = 0; i < layoutView.length; i ++) {
				oldChild = layoutView[i];
				while (oldChild != null) {
					((LayoutRoot)oldChild).updateStructure(de);
					oldChild = oldChild.getNextView();
				}
				// The hook runs once for each returned view, after that view's whole sibling chain
				// has been updated.
				onStructureUpdated(de);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook that subclasses can override to react after structure updates.
	 */
	public void onStructureUpdated(DocumentEvent de) {}

	@Override
	public long viewToModel(float x, float y, boolean[] biasReturn, boolean move) {
		// The point is converted to child-local coordinates. When there is no child, the method
		// returns -2.
		x -= getX();
		y -= getY();
		if (child == null) {
			return -2;
		}
		return child.viewToModel(x, y, biasReturn, move);
	}

	public void onMove(float x, float y) {

	}

	public void setEditable(boolean flag) {}

}
