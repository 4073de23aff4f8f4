/*
 * Touch handling for shapes in a word-processing view, built on ShapeTouchHandler. mousePressed,
 * mouseDragged and mouseReleased run document-specific checks and then hand the event to the
 * superclass onTouchDown, onTouchMove and onTouchUp. isInWPShape decides whether a touch belongs
 * to the shape layer (0), falls through to text (-1), or is rejected for locked shapes of types 7
 * and 18 (-2). It does this from the shared containState and the document type. containState is
 * recomputed only on down, up and cancel there, so a move reuses the state of its press, while
 * mouseDragged recomputes it itself. Drag state (isDragging, isMoveObject, insert mode) is set
 * during moves and cleared on release.
 */
package emo.wp.funcs.wpshape;

import android.view.MotionEvent;
import android.view.View;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.layout.BorderUtil;
import app.layout.PageViewFactory;
import app.layout.PageView2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.FillPaintKit;
import emo.doors.SharedAttrLib;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.SelectionOps;
import emo.wp.control.EditorUtil;
import emo.wp.control.CommentEditor;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;

public class WPShapeMouseEvent extends ShapeTouchHandler
{
	private long anchorOldOffset = -1;
	private Point2D oldAnchorLocation;
	/**
	 * Previous ink-mode press point; mousePressed compares its page with the new press's page,
	 * then replaces it with the current mouse point.
	 */
	private Point2D lastInkPoint = shapeView.getViewLocation();
	
	private long anchorOldOffset1;
	private boolean isInSamePage;
	private boolean isPressAnchor;
	/**
	 * Raised only around one updateViewLocation call in mouseDragged, to skip that method's
	 * app-type and inline-shape early exits.
	 */
	private boolean needUpdateViewLocation;
	private Point2D viewLocation1;
	private double widthViewScale1 = 1,heightViewScale1 = 1 ; 
	/**
	 * True while a shape-mode 1 drag inserts a shape; mouseReleased clears it.
	 */
	private boolean isInsert;
	
	public WPShapeMouseEvent(EditHandler view) {
		super(view);
	}

	private void autoScrollContent(Point mPoint, SimpleTextView wpc){
		Rectangle viewRect = wpc.getVisibleRect();
		if (mPoint.x < viewRect.x + 20) {
			if (viewRect.x <= 0)
				return;
		} else if (mPoint.x > viewRect.x + viewRect.width - 20) {
			if (viewRect.x + viewRect.width >= wpc.getWidth())
				return;
		}
		if (mPoint.y < viewRect.y + 20) {
			if (viewRect.y <= 0)
				return;
		} else if (mPoint.y > viewRect.y + viewRect.height  - 20) {
			if (viewRect.y + viewRect.height >= wpc.getHeight())
				return;
		}

	}

	@Override
	public boolean canStopEdit(ShapeObject editing) {
		if(!(shapeView.getEditor() instanceof EWord))
			return false;
		EWord wpc = (EWord)shapeView.getEditor();
		if (wpc == null || editing == null){
			return true;
		}
		long mPos = wpc.getDocument().getPosition(editing.getPositionID());
		long post = ElementFactory.getAreaType(mPos);
		return post != 5764607523034234880L  ;	
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public boolean isInAnchor(Point point, SimpleTextView wpc) {
		return false;
	}

	@Override
	public boolean isInDiffrentPage(CanvasObject shape, Point point) {
		SimpleTextView wpc = (SimpleTextView) shapeView.getComponent();
		long offset = wpc.getDocument().getPosition(shape.getPositionID());
		float z = wpc.getZoom();
		int row = BorderUtil.getPageNumberAt((int) (point.x / z), (int) (point.y / z), wpc);
		int row1 = BorderUtil.getPageNumberOfPos(offset, false, wpc);
		return row != row1;
	}

	@Override
	public boolean isInText() {
		ShapeObject[] shapes = shapeView.getMediator().getSelectedObjects();
		if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].getLayoutType() == 6) {
			return true;
		}
		return false;
	}

	public int isInWPShape(MotionEvent e) {
		return isInWPShape(e,true);
	}
	
	public int isInWPShape(MotionEvent e, boolean canDrag) {
		
		boolean canDragSpecialShapes=canDrag;
	
		SimpleTextView wpc = ( (WPShapeMediator)shapeView.getMediator()).getWord();
		
		Point point = wpc.getMousePoint();
		if (isDragAnchor || isInAnchor(point, wpc)) {
			return 0;
		}
		
		// Only down, up and cancel refresh containState, so move events keep using the hit result
		// of the press.
		if ( e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			containState = getContainState(wpc.getMousePoint());
		}
		if (containState != null) {
			ShapeObject container = containState.getPrimaryObject();
			CommentHandler ch = (CommentHandler)wpc.getDocument().getHandler(3);
			// A hit on a comment object wins over the shape unless the shape is type 23 or itself
			// lies inside a comment.
			if( ch.getCommentSolidObejct(wpc, e.getX(), e.getY()) != null && container != null && container.getObjectType()!=23 && !ch.isInCommentShape(wpc.getDocument().getPosition(container.getPositionID())) )
			{
				return -1;
			}
			
			int mode = TextControl.getDocType(wpc.getDocument());
			// In doc types 2, 6 and 7 every move is refused. A press is refused on a protected
			// position unless it is on handle 15; in-text shapes and shapes with a plug ID other
			// than -1 are exempt.
			if(canDragSpecialShapes && (mode == 2 || mode == 6 || mode == 7)){
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if (container != null && container.getPlugID() == -1 && container.getLayoutType() != 6) {
						if (containState.getHandleIndex() != 15 && EditorUtil.isProtectedPosition(wpc, wpc.getDocument().getPosition(container.getPositionID()) )) {
							return -1;
						}
					}
				} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
					return -1;
				}
			} else if( canDragSpecialShapes && mode==4 && container != null ){
				// A child of a canvas is promoted to the canvas itself unless its data is a
				// TextObject, so the whole canvas is the target.
				if (container.getParentObject() instanceof CanvasObject){
					if(!(container.getDataByPointer() instanceof TextObject))
						container = (ShapeObject)container.getParentObject();
				}
				if (!EditorUtil.isEditableOffset(wpc, WPShapeUtil.getShapeOffset(wpc.getDocument(), container), true)) {
					if (container.getObjectType() == 7|| container.getObjectType() == 18) {
						return -2;
					} else {
						containState.setHandleIndex(-1); // 为选中内容,处理状态置为空.
						return -1;
					}
				} else {
					int handleIndex = containState.getHandleIndex();
					// Resize handles 0 to 7 and 10 are turned into handle 13 on a canvas; on any
					// other object the touch falls to text.
					if ((handleIndex >= 0 && handleIndex <= 7) || handleIndex == 10) {
						if (container instanceof CanvasObject) {
							containState.setHandleIndex((int) 13);
						} else {
							containState.setHandleIndex(-1); // 为选中内容,处理状态置为空.
							return -1;
						}
					}
					boolean isInkShape = container.getParentObject() instanceof CanvasObject && container.getDataByPointer() instanceof TextObject ? true : false;
					// Parsed as (not in text and not ink) or (ink and handle 14); either case
					// drops the hit to text.
					if (container.getLayoutType() != 6 && !isInkShape || isInkShape && handleIndex == 14) {
						containState.setHandleIndex(-1); // 为选中内容,处理状态置为空.
						return -1;
					}
				}
			}
			
			if (container != null) {
				if (mode == 3) {
					if (containState.isInkMarked() || containState.isSpecialObject()) {
						return 0;
					}
					if (!container.isCanSelectInProtect()) {
						return -1;
					}
				}
				if(SelectionOps.isRestrictedView(wpc) && container.getLayoutType() == 4){
					return -1;
				}
				// A shape inside a field that can be jumped to and is not yet selected gives the
				// tap to the field.
				if (wpc.getDocument().existHandler(4)) {
					FieldHandler fieldHandler = (FieldHandler)wpc.getDocument().getHandler(4);
					long um = wpc.getDocument().getPosition(container.getPositionID());
					if(fieldHandler.getInsideField(um, true)!=null&&fieldHandler.canGotoAim(um)&&!container.isSelected()){
						containState.setHandleIndex(-1);
						return -1;
					}
				}
				int type = container.getObjectType();
				// A dragged index of 100 keeps the touch on the shape before any later test can
				// drop it.
				if (draggedIndex == 100)
					return 0;
				// A handle-15 tap on the object already being edited goes to its text.
				if (shapeView.isEditing() && ((GraphicsEditView)shapeView).getEditObject().equals(container) && containState.getHandleIndex() == 15) {
					return -1;
				}
				if (container.getLayoutType() == 4) {
					// Resize handles keep the shape, and anything else is split by x position.
					// Example: a layout at x 50 with offset 10 starts at 60, so x1 = 70 falls to
					// text (-1) and x1 = 55 stays on the shape (0).
					if ((containState.getHandleIndex() >= 0 && containState.getHandleIndex() < 8) || containState.getHandleIndex() == 10) {
						return 0;
					}
					try {
						float z = wpc.getZoom();
						float x1 = e.getX() / z;
						float y1 = e.getY() / z;
						LayoutView layout = BorderUtil.getLayoutViewAt(wpc, x1, y1, true,true,true,false);
						if (layout == null) {
							return 0;
						} else {
							float shapeStartX = layout.getX() + BorderUtil.getLayoutOffset(layout, -1, 0); // 图形图片放在页面后的起始位置
							if (x1 > shapeStartX) {
								containState.setHandleIndex(-1);
								return -1;
							} else {
								return 0;
							}
						}
					} catch (Exception ex) {
						return -1;
					}
				}
				// An in-text shape inside a wider text selection returns -1 for the listed object
				// types, so the selection drag moves it with the text.
				if (container.getLayoutType() == 6 && wpc.getSelectionArray() !=null 
						&& (wpc.getSelectionArray()[0] != 1 || wpc.getSelectionEnd() - wpc.getSelectionStart() != 1) && WPShapeUtil.isInSelectedArea(wpc, container)) {
					int canMovedType[] = {0, 2, 3, 5, 6, 14, 8};
					boolean isMove = false;
					for(int i : canMovedType){
						if(type==i){
							isMove = true;
						}
					}
					if (isMove) {
						return -1;
					}
				}
				if (container.getLayoutType() == 6 && WPShapeUtil.canConsiderAsPic(container)) {
					if ((containState.getHandleIndex() >= 0 && containState.getHandleIndex() <= 7)
							|| containState.getHandleIndex() == 10) {
						// 大小比例调整
						return 0;
					} else {
						float z = wpc.getZoom();
						// The touch is converted to unzoomed coordinates before the line-band
						// test.
						return isInWPShapeForInText(e.getX() / z, e.getY() / z, container, wpc);
					}
				}
				return 0;
			} else {
				return -1;
			}
		}

		return -1;
	}

	/**
	 * 当Shape在文字内部的时候，另外判断Shape是否在编辑区域。
	 */
	public int isInWPShapeForInText(float x, float y, ShapeObject shape, SimpleTextView wpc) {
		float z = wpc.getZoom();
		// posx and posy are the touch point relative to the shape view location, in unzoomed
		// units.
		float posx = (float) (x - shapeView.getViewLocation().getX() / z);
		float posy = (float) (y - shapeView.getViewLocation().getY() / z);
		Document2 doc = wpc.getDocument();
		long blockIndex = WPShapeUtil.getShapeOffset(doc, shape);
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		int dir = sm.getTextDirection(doc.getSection(blockIndex));
		int cnum = -1;
		if (doc.getParagraph(blockIndex) != null) {
			AttributeSet2 paraAtts = doc.getParagraph(blockIndex).getAttributes();
			cnum = sm.getChineseAlignType(paraAtts);
			LayoutView line = BorderUtil.getLayoutAt(wpc, blockIndex, x, y, true, z);
			int lineSpaceType = sm.getParaLineSpaceType(paraAtts);
			// Only fixed line spacing clips the hit area; other spacing types and missing lines
			// return 0.
			if (lineSpaceType == 4) {
				// 固定行距
				if (line != null) {
					Rectangle2D.Float rect1 = new Rectangle2D.Float();
					Rectangle2D.Float shapeBounds = shape.getShowBounds();
					
					int lineDir = line.getDirection();
					// For non-horizontal line directions the width of the line is the limit, so a
					// shape wider than the line is hit only inside a column of that width.
					if(!(lineDir == 0 || lineDir == 1)){
						float xwidth = line.getLayoutSpan((byte) 0);
						if ((float) shapeBounds.getWidth() > xwidth) {
							float xStart = (float) shapeBounds.getY();
							float xEnd = 0;
							// The column is placed by alignment type and text direction. Example:
							// x 10, width 80, line span 30 with type 1 puts it at 10 + 25 = 35,
							// covering 35 to 65.
							switch (cnum) {
							case 0:
								if (dir == 2) {
									xEnd = (float) shapeBounds.getX();
								} else {
									xEnd = (float) shapeBounds.getX() + (float) shapeBounds.getWidth() - xwidth;
								}
								break;
							case 1:
								xEnd = (float) shapeBounds.getX() + ((float) shapeBounds.getWidth() - xwidth) / 2;
								break;
							case 2:
							case 3:
								if (dir == 2) {
									xEnd = (float) shapeBounds.getX() + (float) shapeBounds.getWidth() - xwidth;
								} else {
									xEnd = (float) shapeBounds.getX();
								}
								break;
							default:
								if (dir == 1) {
									xEnd = (float) shapeBounds.getX() + ((float) shapeBounds.getWidth() - xwidth) / 2;
								} else if (dir == 2) {
									xEnd = (float) shapeBounds.getX() + (float) shapeBounds.getWidth() - xwidth;
								} else {
									xEnd = (float) shapeBounds.getX();
								}
								break;
							}
							rect1.setRect(xEnd, xStart, xwidth, (float) shapeBounds.getHeight());
						} else {
							// A shape no wider than the line counts as fully hit.
							return  0;
						}
					}else{
						
						float yheight = line.getLayoutSpan((byte) 1);
						// Example: a shape at y 100 of height 50 with a line height of 20 and
						// alignment type 1 gets the band 115 to 135; type 0 uses 100 to 120 and
						// any other type uses 130 to 150.
						if (shapeBounds.getHeight() > yheight) {
							// 计算shape相对于中间线的位置
							float yStart = 0;
							float xStart = (float) shapeBounds.getX();
							switch (cnum) {
							case 1:
								yStart = (float) shapeBounds.getY() + ((float) shapeBounds.getHeight() - yheight) / 2;
								break;
							case 0:
								yStart = (float) shapeBounds.getY();
								
								break;
							default:
								
								yStart = (float) shapeBounds.getY() + (float) shapeBounds.getHeight() - yheight;
								break;
							}
							rect1.setRect(xStart, yStart, (float) shapeBounds.getWidth(), yheight);
						} else {
							return 0;
						}
					}

					// A touch outside the band clears the handle and falls to text.
					if (rect1.contains(posx, posy)) {
						return 0;
					} else {
						containState.setHandleIndex(-1); // 为选中内容,处理状态置为空.
						return -1;
					}
				}
			}
		}

		return 0;
	}

	public boolean isInsertMode() {
		return isInsert;
	}

	public void mouseDragged(MotionEvent e1, MotionEvent e2) {
		if (processAnchorAction((int) e2.getX(), (int) e2.getY(), 1)) {
			return;
		}
		EWord wpc = (EWord) ((WPShapeMediator)shapeView.getMediator()).getWord();
		isDragging = true;
		
		if (MainApp.getInstance().getShapeMode()==1){
			setInsertMode(true);
		}
		boolean isDrawShape = MainApp.getInstance().getShapeMode() == 1 || shapeView.isInkMark() || shapeView.getMediator().getYutongMode() > -1;
		
		// Drags recompute the hit state from the current mouse point instead of reusing the press
		// state.
		containState = getContainState(wpc.getMousePoint());
		int handle = containState.getHandleIndex();
		ShapeObject[] currents = shapeView.getMediator().getSelectedObjects(4);
		// This branch runs only for a resize handle on exactly one selected object.
		if(handle >= 0 && handle <= 7 && currents != null && currents.length == 1 && currents[0] != null)
		{
			// Rotated type 7 shapes need the view location refreshed during resize.
			if (currents[0].getRotateAngle() != 0 && currents[0].getObjectType() == 7 ) {
				updateViewLocation(e2);
			}
			ShapeObject shape = WPShapeUtil.getSolidObjectByPoint(wpc, wpc.getMousePoint(), true);
			boolean isAtSamePos = false;
			if ( shape != null &&  shape.getObjectType() == 7){
				FloatRectangle rectG = PageViewFactory.createRectangle();
				((TextObject)shape.getDataByPointer()).getView().getViewBounds(rectG);
				float x = rectG.getX();
				float y = rectG.getY();
				Point2D loc = shapeView.getViewLocation();
				float locX = (float) loc.getX() / wpc.getZoom();
				float locY = (float) loc.getY() / wpc.getZoom();
				// The shape's text view origin is compared with the view location in whole
				// unzoomed units, which is how the object under the point is checked to sit where
				// the drag started.
				if((int) x == (int) locX && (int) y == (int) locY){
					isAtSamePos = true;
				}else{
					isAtSamePos = false;
				}
			}
			// For type 21 at the same spot, the flag forces updateViewLocation past its app-type
			// and inline-shape exits, and it is reset right after.
			if(isAtSamePos&& currents[0].getObjectType()==21){
				needUpdateViewLocation = true;
				updateViewLocation(e2);
				needUpdateViewLocation = false;
			}
			
		}
		
		// An in-text shape being moved on handle 13 goes through the magnifier. The content moves
		// only when updateMagnifier returns true.
		if (handle == 13 && !wpc.getMediator().getView().isEditing() && downHitSelectedObject
				&& currents != null && currents.length == 1 && currents[0].getLayoutType() == 6 && wpc.isEditable()) {
			if (wpc.getMouseManager().updateMagnifier(e1, currents[0])) {
				processMoveForDrag(e2);
			}
		} else {
			
			// With more than one pointer the first event is forwarded, otherwise the latest one.
			if(e1.getPointerCount() > 1){
				super.onTouchMove(wpc, e1);
			}else{
				super.onTouchMove(wpc, e2);
			}
			
			// 模拟鼠标拖动
			if (isMoveObject()) {
				wpc.getMouseManager().adjustScroll(e1);
			}
		}
		
		if (e2 != null && !isDrawShape &&( !SelectionOps.isRestrictedView(wpc) || (MainApp.getInstance().getShapeMode()!=4 && MainApp.getInstance().getShapeMode()!=1)) )
			autoScrollContent(wpc.getMousePoint(), wpc);			
	}

	public void mouseMoved(MotionEvent e) {
	
		SimpleTextView wpc = (SimpleTextView) shapeView.getComponent();
		
		if (isInAnchor(wpc.getMousePoint(), wpc)) {
			if (!shapeView.isNeedInsertLink() && MainApp.getInstance().getShapeMode()==1) {
			}
		} else {
			super.onTouchMove(wpc, e);
		}
	}

	public void mousePressed(MotionEvent e) {
		SimpleTextView wpc = (SimpleTextView) shapeView.getComponent();
		Document2 doc = wpc.getDocument();
		// A press outside any comment object ends comment editing first.
		if( FUtilities.hasComments(doc, 0)&& ((CommentHandler)doc.getHandler(3)).getCommentSolidObejct((SimpleTextView) shapeView.getComponent(), e.getX(), e.getY()) == null ) 
		{
		   FUtilities.stopEditingComment((SimpleTextView) shapeView.getComponent(), -1);
		} 
		ShapeObject[] selected = shapeView.getMediator().getSelectedObjects(4);
		// In doc types 6 and 7, when the first selected object is not type 5 or 6, the press is
		// ignored.
		if ((TextControl.getDocType(doc) == 6 || TextControl.getDocType(doc) == 7)
				&& (selected != null && selected[0].getObjectType() != 5 && selected[0].getObjectType() != 6)) {
			return;
		}else{
			float z = wpc.getZoom(); 
			if(shapeView.isInkMark()){
				// In ink mode both the new point and the last ink point are mapped to pages, in
				// unzoomed units, to record whether the stroke stays on one page.
				PageView2 page1 = BorderUtil.getPageAtPoint(wpc, e.getX() / z, e.getY() / z);
				PageView2 page2 = BorderUtil.getPageAtPoint(wpc, ((float)lastInkPoint.getX()) /z, ((float)lastInkPoint.getY()) / z);
				
				if (page1 != page2 ){
					isInSamePage = false;
				}else{
					isInSamePage = true;
				}		
				lastInkPoint = wpc.getMousePoint();
			}
			super.onTouchDown(wpc, e);
		}
	}

	public void mouseReleased(MotionEvent e) {
		if (processAnchorAction((int) e.getX(), (int) e.getY(), 2)) {
			return;
		}
		EWord wpc = (EWord) shapeView.getComponent();
				
		// While the view still reports a drag, release returns early and leaves isDragging and
		// isMoveObject set.
		if(wpc.isDraging()){
			return;
		}		
		
		// Insert mode is cleared before the superclass release so it never sees a stale
		// shape-insert state.
		setInsertMode(false);
		super.onTouchUp(wpc, e);

		isMoveObject = false;
		isDragging = false;
	}

	
	 public boolean mouseUp(View obj, MotionEvent e)
	 {
		 // The superclass handles the event first; its result is returned unchanged.
		 boolean ret = super.onTouch(obj, e);
		 SimpleTextView wpc=((SimpleTextView)shapeView.getComponent());
		 // In a read-only view, a tap on a selected inserted object that is not being edited plays
		 // its media. When playMedia reports false, the copy and paste popup is shown instead.
		 if ( !wpc.isEditable() && !isDragging )
		 {
			 if(currentInsertObject!=null&&!currentInsertObject.isEditing()&&currentInsertObject.isSelected()){
				 if( !playMedia(currentInsertObject, (int)e.getX(), (int)e.getY() ) )
				 {
					 shouldPopupWindow = true;
					 aboutCopyPasteWindow();
				 }
			 }
		 }	 
		 return ret;		
	 }
	
	public void moveObjects(ShapeObject[] currents, Point point) {
		if (currents != null) {
			super.moveObjects(currents, point.x, point.y);
		}
	}
	
	@Override
	public void paintInkMark(com.android.java.awt.Shape g) {
	}

	@Override
	public void selectObject(ShapeObject object, boolean isAddToSelectList, boolean showHandle) {
		SimpleTextView wpc = (SimpleTextView) shapeView.getComponent();
		wpc.hideSoftInput();
		Document2 doc = wpc.getDocument();
		// In doc types 6 and 4 a shape inside a canvas selects the canvas instead.
		if ( (TextControl.getDocType(doc) == 6 || TextControl.getDocType(doc) == 4) && object.getParentObject() instanceof CanvasObject){
			object = (ShapeObject) object.getParentObject();
		}
		super.selectObject(object, isAddToSelectList, showHandle);
		long localObjectOffset = WPShapeUtil.getShapeOffset(doc, object);
		long caretPosition = wpc.getCaret().getDotOffset();
		// The caret follows the object only into a different area type, and not while Ctrl is
		// held, so multi-selection keeps the caret where it is.
		if( localObjectOffset != -1 && ( ElementFactory.getAreaType(localObjectOffset) != ElementFactory.getAreaType(caretPosition) ) && !wpc.isCtrlPressed() ){
		    SelectionOps.moveCaret(wpc, localObjectOffset, false );
		    wpc.getStatusManager().updateWPStatus();
		}
		wpc.repaint();
	}

	public void setComponent(SimpleTextView component) {
		this.component = component;
	}

	
	public void setInsertMode(boolean insert) {
		this.isInsert = insert;
	}

	public void setView(EditHandler shapeView) {
		this.shapeView = shapeView;
	}

	@Override
	protected void setWPPageLocation(ShapeObject shape, Point point) {
		// A moved shape gets fresh page coordinates and loses horizontal and vertical alignment
		// (-1), so its position becomes absolute. An in-text shape is reset to (0, 0) with
		// coordinate state 1.
		if (isMoveObject) {
			WPShapeUtil.setPageCoordinate(shape, (WPShapeMediator) shapeView.getMediator(), point);
		}
		if (isMoveObject) {
			if (shape.getHorAlignType() >= 0)
				shape.setHorAlignType((byte) -1);
			if (shape.getVerAlignType() >= 0)
				shape.setVerAlignType((byte) -1);
			if (shape.getLayoutType() == 6) {
				shape.setXY(0, 0);
				shape.setCoordinateState((byte) 1);
			} else
				shape.setCoordinateState((byte) 0);
		} else if (shape.getObjectType() == 28) {
			CommentEditor.prepareComment(shape);
			
			int autoFit = shape.getDropcapAutofitType();
			if(autoFit == 1){
				
				shape.setTextAttLib(TextAttrUtil.buildTextAttLib(shape.getShareAttLib(), shape
						.getTextAttRow(), shape.getTextAttLib(), false));
				shape.setTextAttLib(TextAttrUtil.buildTextAttLibWithFlag(shape.getShareAttLib(), shape
						.getTextAttRow(), shape.getTextAttLib(), true));
			
			}
			((TextObject) shape.getDataByPointer()).dolayout();
			ShapeHandleUtil.recalcTextBoxes(shape, shapeView);
		}
	}

	public void updateViewLocation(MotionEvent e) {
		// Without the forced flag, only app types 1 and 3 update, and never for an inserted
		// in-text shape.
		if( !needUpdateViewLocation ){
			if( MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3 )
				return;
			if( currentInsertObject != null && currentInsertObject.getLayoutType() == 6 )
				return;
		}
		if (MainApp.getInstance().getShapeMode() == 1) {
			return;
		}
		WPShapeView wpView = ((WPShapeView) shapeView);
		SimpleTextView wpc = wpView.getComponent();
		
		Point pt = wpc.getMousePoint();
		// During resize the location is not moved when the pointer has crossed onto a different
		// page than the current view location.
		if( beginResize ){
			Point2D locInit = wpView.getViewLocation();
			float z = wpc.getZoom();
			PageView2 beforeMovePageV = BorderUtil.getPageViewAt(wpc, (int) (locInit.getX() / z), (int) (locInit.getY() / z));
			PageView2 movePageV = BorderUtil.getPageAtPoint(wpc, (int) (pt.x / z), (int) (pt.y / z));
			if (beforeMovePageV != null && movePageV != null && !beforeMovePageV.equals(movePageV)) {
				return;
			}
		}
		// The new page point is stored on the view and then copied into the superclass location.
		wpView.setViewLocation(WPShapeUtil.getPagePoint(wpc, pt));
		
		setViewLocation(wpView.getViewLocation());
	}
		
	protected void processReleaseDocField(ShapeObject ds) {
		// Turns fill off, applies three fixed text attributes, and disables print and preview
		// before naming.
		ds.setSelected(shapeView, true);
		SharedAttrLib att = ds.getShareAttLib();
		int olddr = ds.getFillAttRow();
		int oldkey = ds.getLineOtherLib();
		ds.setLineOtherLib(FillPaintKit.setFillOn(
				att, olddr, oldkey, false));
		att = ds.getShareAttLib();

		// 字样
		int obj = att.allocRow(3);
		att.setAttr(obj, -430, 1);
		att.setAttr(obj, -429, 2);
		att.setAttr(obj, -424, 1);
		ds.setTextAttLib(att.commit(obj, ds.getTextAttRow(),
				ds.getTextAttLib()));

		ds.setPrintMode(0);
		ds.setPreviewMode(false);
		
		ds.setIsDefaultName(false);
		WPShapeMediator mediator = (WPShapeMediator) shapeView
				.getMediator();
		// The counter gives the next default name. Example: a count of 2 names the field with
		// suffix 3 and sets the count to 3; if that name is taken, suffix 4 is tried, and so on.
		ds.setName("公文域"
				+ String.valueOf(mediator.getDocFieldCount() + 1));
		mediator.setDocFieldCount(mediator.getDocFieldCount() + 1);
		// if the name of the field is duplicated, rename the new field by the default name.
		for(int i=0;i<ShapeFunctions.getDocFields().length;i++){
			if(ShapeFunctions.isNameUsed(ds)){
				ds.setName("公文域"
						+ String.valueOf(mediator.getDocFieldCount() + 1));
				mediator.setDocFieldCount(mediator.getDocFieldCount() + 1);
			}else{
				i = ShapeFunctions.getDocFields().length;
			}
		}
		// The begin/stop edit pair runs before the content size is reset.
		shapeView.beginEdit();
		shapeView.stopEdit();
		ds.resetContentSize();
	}
	
	public boolean processAnchorAction(int x, int y, int action) {
		return false;
	}

	public void processPopupMenu() {
		// No popup while the clipboard dialog is already showing. Otherwise the same read-only
		// condition as mouseUp applies, without the media attempt.
		if (ObjectClipboardMenu.getInstance().isDialogShowing()) {
			return;
		}
		if ( !((SimpleTextView) shapeView.getComponent()).isEditable() && !isDragging  ) {
			if(currentInsertObject!=null&&!currentInsertObject.isEditing()&&currentInsertObject.isSelected()){
				shouldPopupWindow = true;
				aboutCopyPasteWindow();
			}
		}
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return super.onSingleTapUp(ev);
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}
}
