package emo.ss.ctrl;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.java.awt.image.w;
import sheet.freeze.FreezePaneView;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.SelectListener;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.SheetRenderer;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener,
		SheetEventListener, IndexedValueListener, w, AttributedObject, TextChangeListener,
		View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {
	private SheetRenderer renderer;
	private Canvas canvas;
	private GraphicsContext fontCache;
	private int rowIndex;
	private SheetShapeView shapeView;
	private boolean dirty2;

	int cursorIndex;

	private int activeColumnIndex;
	private SheetViewModel sheetViewModel;
	private FreezePaneView cellEditorHelper;

	/**
	 * Repaints the cell buffer after the focus moves and returns {x, y, bufferRight, bufferBottom,
	 * focusX, focusY}. This is the same layout as anchorX, anchorY, srcRight and srcBottom, so a
	 * result can be passed back in as the next call's anchor and offsets. The buffer is treated as
	 * a cellW by cellH tile whose contents wrap at (srcRight, srcBottom).
	 */
	private int[] computeTiledBounds(Rect visibleRect, Rect cellRect, SelectionState selection,
			int anchorX, int anchorY, int srcRight, int srcBottom,
			int offsetX, int offsetY, int minX, int minY, boolean fixed) {
		// With no selection there is nothing to centre on, so nothing is painted and the caller
		// gets null instead of an array.
		if(selection == null) {
			return null;
		}
		final int originX = sheetViewModel.getOriginX();
		final int originY = sheetViewModel.getOriginY();
		final int focusX = originX + selection.getFocusRow() + offsetX;
		final int focusY = originY + selection.getFocusColumn() + offsetY;
		final int visibleW = visibleRect.width();
		final int visibleH = visibleRect.height();
		final int cellW = cellRect.width();
		final int cellH = cellRect.height();
		Rect oldBounds = new Rect(cellRect);
		oldBounds.offsetTo(anchorX, anchorY);

		// Centres the cell tile on the focus and never lets it go below minX. Example: focusX 500,
		// cellW 300 and visibleW 100 give 500 - 100 = 400; with minX 450 the result is 450. The
		// division truncates toward zero, so an odd size difference rounds the shift down.
		int newX = Math.max(minX, focusX - (cellW - visibleW) / 2);
		int newY = Math.max(minY, focusY - (cellH - visibleH) / 2);
		int dx = newX - anchorX;
		int dy = newY - anchorY;
		// A zero move returns the inputs unchanged without painting. It does not return early when
		// fixed is set and dirty2 is clear, so that case repaints the whole tile even if nothing
		// moved.
		if(!fixed || dirty2) {
			if(dx == 0 && dy == 0) {
				return new int[]{anchorX, anchorY, srcRight, srcBottom,
						focusX, focusY};
			}
		}

		Rect newBounds = new Rect(cellRect);
		newBounds.offsetTo(newX, newY);
		// Rect.intersects needs a strictly positive overlap, so tiles that only share an edge also
		// take the full repaint. Reaching the else branch therefore means |dx| < cellW and |dy| <
		// cellH.
		if(fixed || !Rect.intersects(oldBounds, newBounds)) {
			// The clip is set before any translate, so it stays in view coordinates on cellRect.
			// The matching restore must run before returning, or the transforms leak into later
			// drawing on this canvas.
			canvas.save();
			canvas.clipRect(cellRect);
			canvas.translate(cellRect.left, cellRect.top);
			// These translations stack in order: cellRect's corner, less the minimum, plus the
			// offset of the focus inside the new tile, less the caller's offset. Reordering them
			// does not change the sum, but inserting a scale or clip between them would.
			canvas.translate(-minX, -minY);
			canvas.translate(focusX - newX, focusY - newY);
			canvas.translate(-offsetX, -offsetY);
			int srcL = newBounds.left;
			int srcT = newBounds.top;
			int srcW = newBounds.width();
			int srcH = newBounds.height();
			this.renderer.paintCells(this.fontCache, selection, srcL, srcT, srcW, srcH);
			// This stacks on the translation already in effect, so overlay coordinates srcL, srcT
			// land at visibleRect's corner relative to the cell area origin.
			canvas.translate(-srcL + visibleRect.left, -srcT + visibleRect.top);
			this.renderer.paintOverlay(this.fontCache, selection, srcL, srcT);
			canvas.restore();
		} else {
			// Old and new bounds overlap: only the strips uncovered by the move are redrawn,
			// with the buffer offsets wrapping around the cell size.
			int touchLeft = dx + srcRight;
			int touchTop = dy + srcBottom;
			// Only this incremental path makes minX and minY relative to the origin before passing
			// them to drawCellContent. The full repaint above uses them unchanged.
			minX -= originX;
			minY -= originY;
			// src and dst are reused for every strip. Each strip sets all four edges of both
			// before drawing, so no value carries over from the previous strip.
			Rect src = new Rect();
			Rect dst = new Rect();
			// The cases split on the signs of dx and dy, then on whether touchLeft and touchTop
			// left [0, cellW) and [0, cellH). Each leaf redraws only the buffer strips that the
			// move exposed. src is in buffer coordinates and dst is the matching area in sheet
			// coordinates.
			if(dx < 0 || dy < 0) {
				if(dx < 0 && dy >= 0) {
					// A leftward move that keeps touchLeft non-negative needs no horizontal wrap.
					if(touchLeft >= 0) {
						if(touchTop < cellH) {
							//dx<0,dy>=0,touchLeft>=0,touchTop<cellH;
							src.left = touchLeft;
							src.top = 0;
							src.right = srcRight;
							src.bottom = srcBottom;
							// Rect.isEmpty is also true when left >= right or top >= bottom.
							// Strips that are zero-width or inverted for this move are therefore
							// skipped rather than drawn.
							if(!src.isEmpty()) {
								dst.left = newX;
								// The destination starts (cellH - touchTop) below newY, because
								// the buffer rows above touchTop map to the bottom of the new
								// tile.
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy>=0,touchLeft>=0,touchTop>=cellH;
							touchTop = touchTop % cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					} else {
						// touchLeft went negative, so it wraps up by one tile width. Example:
						// cellW 200, srcRight 50, dx -180 gives -130, then 70. One addition is
						// enough because touchLeft is greater than -cellW.
						touchLeft += cellW;
						if(touchTop < cellH) {
							//dx<0,dy>=0,touchLeft<0,touchTop<cellH;
							src.left = 0;
							src.top = 0;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = srcRight;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = anchorX;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy>=0,touchLeft<0,touchTop>=cellH;
							touchTop = touchTop % cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY + cellH;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					}
				} else if(dx < 0 || dy >= 0) {
					// Reached only when both dx and dy are negative. The check throws with both
					// values in the message if that ever does not hold.
					if(dx >= 0 || dy >= 0) {
						throw new IllegalStateException("dx=" + dx + "|dy=" + dy);
					}
					//dx<0,dy<0;
					if(touchLeft >= 0) {
						if(touchTop >= 0) {
							//dx<0,dy<0,touchLeft>=0,touchTop>=0;
							src.left = touchLeft;
							src.top = 0;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy<0,touchLeft>=0,touchTop<0;
							touchTop = touchTop + cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = srcBottom;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = anchorY;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					} else {
						touchLeft += cellW;
						if(touchTop >= 0) {
							//dx<0,dy<0,touchLeft<0,touchTop>=0;
							src.left = 0;
							src.top = 0;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = anchorX;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = srcRight;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = anchorX;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = srcRight;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = anchorX;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						} else {
							//dx<0,dy<0,touchLeft<0,touchTop<0;
							touchTop = touchTop + cellH;
							src.left = 0;
							src.top = 0;
							src.right = touchLeft;
							src.bottom = srcBottom;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW;
								dst.bottom = anchorY;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = srcBottom;
							src.right = srcRight;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = anchorY;
								dst.right = anchorX;
								dst.bottom = anchorY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = 0;
							src.right = cellW;
							src.bottom = touchTop;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY + cellH - touchTop;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = 0;
							src.top = touchTop;
							src.right = touchLeft;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX + cellW - touchLeft;
								dst.top = newY;
								dst.right = newX + cellW;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
							src.left = touchLeft;
							src.top = touchTop;
							src.right = cellW;
							src.bottom = cellH;
							if(!src.isEmpty()) {
								dst.left = newX;
								dst.top = newY;
								dst.right = newX + cellW - touchLeft;
								dst.bottom = newY + cellH - touchTop;
								drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
							}
						}
					}
				} else if(touchLeft >= cellW) {
					// Rightward wrap. Example: cellW 200, srcRight 150, dx 80 gives touchLeft 230,
					// then 30. % is enough because touchLeft stays below 2*cellW.
					touchLeft = touchLeft % cellW;
					if(touchTop >= 0) {
						//dx>=0,dy<0,touchLeft>=cellW,touchTop>=0;
						src.left = 0;
						src.top = 0;
						src.right = touchLeft;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = 0;
						src.top = touchTop;
						src.right = touchLeft;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = touchLeft;
						src.top = touchTop;
						src.right = srcRight;
						src.bottom = srcBottom;
						if(!src.isEmpty()) {
							dst.left = newX;
							dst.top = newY;
							// With touchLeft wrapped, the old tile's right edge anchorX + cellW
							// splits the new tile's columns between the buffer tail and its
							// wrapped head.
							dst.right = anchorX + cellW;
							dst.bottom = anchorY;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = srcRight;
						src.top = 0;
						src.right = cellW;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = anchorX + cellW;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = srcRight;
						src.top = touchTop;
						src.right = cellW;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = anchorX + cellW;
							dst.top = newY;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
					} else {
						//dx>=0,dy<0,touchLeft>=cellW,touchTop<0;
						touchTop = touchTop + cellH;
						src.left = 0;
						src.top = 0;
						src.right = touchLeft;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = 0;
						src.top = touchTop;
						src.right = touchLeft;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = newX + cellW - touchLeft;
							dst.top = newY;
							dst.right = newX + cellW;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = touchLeft;
						src.top = 0;
						src.right = cellW;
						src.bottom = srcBottom;
						if(!src.isEmpty()) {
							dst.left = newX;
							dst.top = newY + cellH - touchTop;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = anchorY;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = srcRight;
						src.top = srcBottom;
						src.right = cellW;
						src.bottom = touchTop;
						if(!src.isEmpty()) {
							dst.left = anchorX + cellW;
							dst.top = anchorY;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
						src.left = touchLeft;
						src.top = touchTop;
						src.right = cellW;
						src.bottom = cellH;
						if(!src.isEmpty()) {
							dst.left = newX;
							dst.top = newY;
							dst.right = newX + cellW - touchLeft;
							dst.bottom = newY + cellH - touchTop;
							drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
						}
					}
				} else if(touchTop >= 0) {
					//dx>=0,dy<0,touchLeft<cellW,touchTop>=0;
					src.left = srcRight;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = srcBottom;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = anchorY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				} else {
					//dx>=0,dy<0,touchLeft<cellW,touchTop<0;
					touchTop = touchTop + cellH;
					src.left = 0;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = 0;
					src.right = cellW;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = anchorY;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = srcBottom;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = anchorY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				}
			} else if(touchLeft >= cellW) {
				// Same rightward wrap as above, keeping touchLeft in [0, cellW) for the returned
				// offset.
				touchLeft = touchLeft % cellW;
				if(touchTop < cellH) {
					//dx>=0,dy>=0,touchLeft>=cellW,touchTop<cellH;
					src.left = 0;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = srcBottom;
					src.right = srcRight;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = anchorY + cellH;
						dst.right = anchorX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = 0;
					src.right = cellW;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				} else {
					//dx>=0,dy>=0,touchLeft>=cellW,touchTop>=cellH;
					touchTop = touchTop % cellH;
					src.left = 0;
					src.top = 0;
					src.right = touchLeft;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = 0;
					src.right = cellW;
					src.bottom = touchTop;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = newY + cellH - touchTop;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = 0;
					src.top = touchTop;
					src.right = touchLeft;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX + cellW - touchLeft;
						dst.top = newY;
						dst.right = newX + cellW;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = srcRight;
					src.top = touchTop;
					src.right = cellW;
					src.bottom = srcBottom;
					if(!src.isEmpty()) {
						dst.left = anchorX + cellW;
						dst.top = newY;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = anchorY + cellH;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
					src.left = touchLeft;
					src.top = srcBottom;
					src.right = cellW;
					src.bottom = cellH;
					if(!src.isEmpty()) {
						dst.left = newX;
						dst.top = anchorY + cellH;
						dst.right = newX + cellW - touchLeft;
						dst.bottom = newY + cellH - touchTop;
						drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
					}
				}
			} else if(touchTop >= cellH) {
				//dx>=0,dy>=0,touchLeft<cellW,touchTop>=cellH;
				touchTop = touchTop % cellH;
				src.left = 0;
				src.top = 0;
				src.right = touchLeft;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX + cellW - touchLeft;
					dst.top = newY + cellH - touchTop;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = touchLeft;
				src.top = 0;
				src.right = cellW;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX;
					dst.top = newY + cellH - touchTop;
					dst.right = newX + cellW - touchLeft;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = srcRight;
				src.top = touchTop;
				src.right = touchLeft;
				src.bottom = srcBottom;
				if(!src.isEmpty()) {
					dst.left = anchorX + cellW;
					dst.top = newY;
					dst.right = newX + cellW;
					dst.bottom = anchorY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = 0;
				src.top = srcBottom;
				src.right = touchLeft;
				src.bottom = cellH;
				if(!src.isEmpty()) {
					dst.left = newX + cellW - touchLeft;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH - touchTop;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = touchLeft;
				src.top = srcBottom;
				src.right = cellW;
				src.bottom = cellH;
				if(!src.isEmpty()) {
					dst.left = newX;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW - touchLeft;
					dst.bottom = newY + cellH - touchTop;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
			} else {
				//dx>=0,dy>=0,touchLeft<cellW,touchTop<cellH;
				src.left = touchLeft;
				src.top = srcBottom;
				src.right = cellW;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW - touchLeft;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = srcRight;
				src.top = touchTop;
				src.right = touchLeft;
				src.bottom = cellH;
				if(!src.isEmpty()) {
					dst.left = anchorX + cellW;
					dst.top = newY;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH - touchTop;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = srcRight;
				src.top = 0;
				src.right = touchLeft;
				src.bottom = srcBottom;
				if(!src.isEmpty()) {
					dst.left = anchorX + cellW;
					// This strip keeps the old rows above srcBottom, so its destination ends at
					// the old tile's bottom edge, anchorY + cellH.
					dst.top = anchorY + cellH - srcBottom;
					dst.right = newX + cellW;
					dst.bottom = anchorY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
				src.left = 0;
				src.top = srcBottom;
				src.right = touchLeft;
				src.bottom = touchTop;
				if(!src.isEmpty()) {
					dst.left = newX + cellW - touchLeft;
					dst.top = anchorY + cellH;
					dst.right = newX + cellW;
					dst.bottom = newY + cellH;
					drawCellContent(selection, newBounds, cellRect, src, dst, minX, minY, originX, originY);
				}
			}
			// The wrapped touchLeft and touchTop become the buffer offsets for the next call.
			// Every branch above keeps them in [0, cellW) and [0, cellH).
			return new int[]{newX, newY, touchLeft, touchTop, focusX, focusY};
		}
		// A full repaint fills the buffer from its origin, so the offsets reset to zero.
		return new int[]{newX, newY, 0, 0, focusX, focusY};
	}

}
