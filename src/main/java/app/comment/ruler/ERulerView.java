/*
 * Android view that draws one horizontal or vertical ruler and turns ruler edits into layout
 * changes. Drawing and touch handling go to a RulerTouchHandler chosen by orientation: AwManager
 * for horizontal, DoorsItem for vertical. The view reads the shared ERulerInfo and passes results
 * back through its apply methods. Edit methods return early when the info kind is 1, and
 * addListener swaps in a new info and redraws only while TextControl.isRulerUpdate() is true.
 */
package app.comment.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.java.awt.Font;
import com.android.java.awt.Rectangle;

import app.comment.ruler.RulerConstants;
import app.editor2.RulerPanel;
import app.editor2.StateMarker;
import emo.commonkit.font.GraphicsContext;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

public class ERulerView extends View implements RulerPanel, SimpleTextView.WordScrollListener {

	public boolean snapToGrid;
	
	/**
	 * 0 is horizontal, 1 is vertical.
	 */
	int orientation;
	
	ERulerInfo info;
	
	private RulerTouchHandler ui;

	private boolean showing;

	private int scaleType = 4;

	private Font font;

	float startPad;

	float endPad;
		
	Rectangle visibleRect;
	
	/**
	 * When true, applyCustomLine skips type 26 and still handles type 27.
	 */
	transient boolean skipCustom = false;

	boolean animating;
	
	private int movedType;
	private boolean compact;
	
	public ERulerView(Context context, int orientation, ERulerInfo info) {
		this(context, orientation, info, false);
	}
	
	/**
	 * The orientation is checked before any state is stored, so a value other than 0 or 1 throws
	 * before the handler is created. The scale type is copied from info, which replaces the field
	 * default.
	 */
	public ERulerView(Context context, int orientation, ERulerInfo info, boolean compact) {
		super(context);
		this.showing = true;
		this.compact = compact;
		checkOrientation(orientation);
		this.orientation = orientation;
		this.info = info;
		this.scaleType = info.getScaleType();
		visibleRect = new Rectangle();
		ui = orientation == 0 ? new AwManager() : new DoorsItem();
		setUI(ui);
		setFont(MarkerDrawer.createFont());
	}
	
	private void checkOrientation(int orientation) {
		if (orientation != 0 && orientation != 1)
			throw new IllegalArgumentException("orientation must be one of: VERTICAL, HORIZONTAL");
	}
	
	/**
	 * Adds the compact offset to the left offset only for compact rulers.
	 */
	public static int getBorderOffset(ERulerView ruler) {
		int offset = RulerConstants.LEFT_OFFSET;
		if(ruler.getCompact()) {
			offset += RulerConstants.COMPACT_LEFT_OFFSET;
		}
		return offset;
	}
	
	/**
	 * A horizontal ruler measures from its height, and a vertical ruler from its width, each minus
	 * two fixed layout offsets.
	 */
	public static int getEndMargin(View ruler, int orientation) {
		return orientation == 0  ? (ruler.getHeight() - RulerConstants.RULER_NUMBER_OFFSET) - RulerConstants.RULER_SIZE : (ruler.getWidth() - RulerConstants.START_OFFSET) - RulerConstants.END_OFFSET;
	}
	
	@Override
	public void refresh() {
		ui.onDataChanged(this);
	}
	
	/**
	 * Replaces the shared info, which must be an ERulerInfo or the cast throws. It then pushes the
	 * scale and mode into the handler before the drag step and the redraw.
	 */
	@Override
	public void addListener(StateMarker visitor) {
		if (!TextControl.isRulerUpdate())
			return;
			
		info = (ERulerInfo)visitor;
		setScaleType(info.getScaleType());
		ui.setMode(info.mode);
		ui.modeDrag();
		postInvalidate();
	}
	
	/**
	 * Follows the text view's scroll only along this ruler's axis and keeps the other axis where
	 * it is; it does nothing while the view is not VISIBLE.
	 */
	@Override
	public void onWordScroll(View comp, int x, int y, int w, int h) {
		if (getVisibility() != VISIBLE)
			return;
		
		if (orientation == 0)
			scrollTo(x, getScrollY());
		else
			scrollTo(getScrollX(), y);
		postInvalidate();
	}
	
	void updateVisibleRect() {
		fillVisibleRect(visibleRect);
	}
	
	/**
	 * Leaves r unchanged when getLocalVisibleRect reports that no part of the view is visible.
	 */
	void fillVisibleRect(Rectangle r) {
		Rect rect = new Rect();
		if(getLocalVisibleRect(rect)){
			r.x = rect.left;
			r.y = rect.top;
			r.width = rect.width();
			r.height = rect.height();
		}
	}

	void refreshRuler() {
		ui.modeRelease();
		postInvalidate();
	}
	
	public ERulerInfo getERulerInfo() {
		return info;
	}
	
	public Font getFont() {
		return font;
	}
	
	public float getGridSpacing() {
		return orientation == 0 ? info.horizontalGrid : info.verticalGrid;
	}
	
	public int getMovedType() {
		return movedType;
	}
	
	public String getName() {
		return ".W01";
	}
	
	public int getOrientation() {
		return orientation;
	}
	
	public int getScaleType() {
		return scaleType;
	}
	
	public RulerTouchHandler getUI() {
		return ui;
	}
	
	void redrawRuler() {
		ui.modeCancel();
		postInvalidate();
	}
	
	public void adjustScroll() {
		if (info.getKind() == 1)
			return;
			
		if (orientation == 0)
			((AwManager)ui).adjustScroll();
	}
	
	@Override
	public boolean isShowing() {
		return showing;
	}
	
	public boolean isHorizontal() {
		return orientation == 0;
	}
	
	public boolean getCompact() {
		return compact;
	}
	
	/**
	 * Compares the old size with a freshly measured one and stores the new one. A second call with
	 * no resize in between therefore returns false.
	 */
	public boolean hasSizeChanged() {
		int w = visibleRect.width;
		int h = visibleRect.height;
		
		fillVisibleRect(visibleRect);
		
		return w != visibleRect.width || h != visibleRect.height;
	}
	
	/**
	 * Codes 7 and 8 send one border value: with all ticks in mode 16, otherwise with one delta.
	 * That delta is then cleared. Example: mode 16, borders[1] = 50 and ticks {10, 20} send {50,
	 * 10, 20}. Code 9 sends five values and code 10 sends three, each ending with a delta that is
	 * then cleared. Any other code sends nothing.
	 */
	public void applyEdgeMove(int align) {
		if (info.getKind() == 1)
			return;
			
		float[] edges;
		
		switch(align) {
			case 7: { 
				
				if (info.mode == 16) {
					if (info.ticks == null)
						return;
					
					edges = new float[info.getTickCount() + 1];
					
					edges[0] = info.borders[1];
					System.arraycopy(info.ticks, 0, edges, 1, info.ticks.length);
				} else {
					edges = new float[] { info.borders[1], info.deltas[1] };
				}
				
				getERulerInfo().applyShadow(edges);
				info.deltas[1] = 0;
				
				break;
			}
		
			case 8: {
				
				if (info.mode == 16) {
					if (info.ticks == null)
						return;
					
					edges = new float[info.getTickCount() + 1];
					
					edges[0] = info.borders[3];
					System.arraycopy(info.ticks, 0, edges, 1, info.ticks.length);
				} else {
					edges = new float[] { info.borders[3], info.deltas[3] };
				}
				
				getERulerInfo().applyBorder(edges);
				info.deltas[3] = 0;
				
				break;
			}
			
			case 9: { 
				edges = new float[5];
				edges[0] = info.tabStop;
				edges[1] = info.leftMargin;
				edges[2] = info.borders[0];
				edges[3] = info.startX;
				edges[4] = info.deltas[0];
				
				getERulerInfo().applyGlow(edges);
				info.deltas[0] = 0;
				
				break;
			}
			
			case 10: {
				edges = new float[3];
				edges[0] = info.borders[0];
				edges[1] = info.borders[2];
				edges[2] = info.deltas[2];
				
				getERulerInfo().applyFill(edges);
				info.deltas[2] = 0;

				break;
			}
			
			case 18: {
				if (info.ticks == null || info.heights == null)
					return;
				
				// The array holds ticks.length + heights.length slots, but only ticks.length - 1
				// heights are copied. Example: ticks {a, b, c} and heights {x, y, z} give {a, b,
				// c, x, y, 0}.
				edges = new float[getERulerInfo().ticks.length + getERulerInfo().heights.length];
				
				System.arraycopy(info.ticks, 0, edges, 0, info.ticks.length);
				System.arraycopy(info.heights, 0, edges, info.ticks.length, info.ticks.length - 1);
				
				getERulerInfo().applyStroke(edges);
				break;
			}
			
		}
	}
	
	/**
	 * Saves and restores the canvas around the handler so its clips and transforms don't carry
	 * over to other views; each frame wraps the canvas in a new GraphicsContext and Paint.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (ui == null)
			return;
		int origin = canvas.save();
		try {
			GraphicsContext gc = GraphicsContext.createGraphics(getContext(),canvas, new Paint());
			ui.draw(gc, this);
		}finally{
			canvas.restoreToCount(origin);
		}
	}
	
	/**
	 * Turns the span from ERulerInfo.advanceBy into a direction, a length and a start. Example:
	 * lastStart 100 and lastEnd 120 give mode 1, start 100, off 20; the reverse gives mode 2,
	 * start 100, off 20; equal ends give mode 2, off 0. Only a horizontal ruler sends the result.
	 */
	public void applyHorizontalMove(int type) {
		if (info.getKind() == 1)
			return;
		
		if (orientation == 0) {
			int mode = 0;
			float off = 0;
			float start = 0;
			
			if (getERulerInfo().lastEnd > getERulerInfo().lastStart) {
				mode = 1;
				start = info.lastStart;
				off = info.lastEnd - info.lastStart;
			} else if (getERulerInfo().lastEnd <= getERulerInfo().lastStart) {
				mode = 2;
				start = info.lastEnd;
				off = info.lastStart - info.lastEnd;
			}
			
			float[] data = new float[] {getERulerInfo().top, mode, off, start, type};
			getERulerInfo().applyOutline(data);
		}
	}
	public void applyPathData(short[] segments, float[] coords, short[] values) {
		if (info.getKind() == 1)
			return;
					
		if (orientation == 0)
			getERulerInfo().applyPath(segments, coords, values);
	}
	/**
	 * Type 27 sends the edges followed by one extra zero slot. Type 26 sends endX minus
	 * paddings[0], decoration and lastOffset, followed by every width.
	 */
	public void applyCustomLine(int type) {
		if (info.getKind() == 1)
			return;
		
		if (type == 27) {
			float[] borders = new float[info.edges.length + 1];
			System.arraycopy(info.edges, 0, borders, 0, info.edges.length);
			
			getERulerInfo().applyDash(borders);
		}
		
		if (type == 26 && !skipCustom) {
			float[] strokes = new float[info.widths.length + 3];
			strokes[0] = info.endX - info.paddings[0];
			strokes[1] = info.decoration;
			strokes[2] = info.lastOffset;
			System.arraycopy(info.widths, 0, strokes, 3, info.widths.length);
			
			getERulerInfo().applyMask(strokes);
		}
	}
	
	public void setFont(Font font) {
		this.font = font; 
	}
	
	public void setMovedType(int movedType) {
		this.movedType = movedType;
	}
	
	/**
	 * Each change asks for a redraw.
	 */
	public void setScaleType(int scale) {
		scaleType = scale;
		postInvalidate();
	}
	
	@Override
	public void setShowFlag(boolean flag) {
		showing = flag;
	}
	
	/**
	 * Attaches the given handler to this view but does not assign the ui field; drawing and events
	 * use the handler stored by the constructor.
	 */
	public void setUI(RulerTouchHandler ui) {
		ui.attach(this);
	}
	
}
