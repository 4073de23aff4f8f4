/*
 * Resizes and moves a shape's text box after its text changes. changedUpdate receives document
 * events and picks the shapes involved: from the event, from the selection, or through recalcView,
 * which walks the slides an outline edit touches. recalcTextBox measures the laid-out text,
 * applies insets, anchor and alignment, resizes shapes that fit to their text, stores the new text
 * size and places the live editor. PgTextUtils.autoFitFlags holds the event type during these
 * calls and is reset to 0 when changedUpdate ends.
 */
package emo.commonpg;

import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import layout.view.ContentMeasure;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;

import com.android.java.awt.Dimension;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.RectangularShape;

import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.smartart.FontFitter;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeAdapter;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;

import java.util.Vector;

public final class ViewChange extends TextChangeAdapter{
	/**
	 * Supplies the edit object and editing state, and is passed on as the EditHandler; it is null
	 * after dispose.
	 */
	private GraphicsEditView view;
	
	
	public ViewChange(GraphicsEditView view){
		this.view = view;		
	}
	
	
	/**
	 * 重新布局文本
	 * @param shape
	 */
	public static void doLayout(ShapeObject shape, EditHandler handler){
		// Lays out the editor's text first, then recalculates with type 2, which skips the
		// unchanged-box shortcut so the box is always rewritten.
		if(shape == null)
			return ; 
		ShapeEditor ed = shape.getDataByPointer();
		if(ed instanceof TextObjectEditor){
			TextObjectEditor teditor = (TextObjectEditor)ed;
			teditor.dolayout();		
			recalcTextBox(shape, handler, 2);
		}
	}	
	
	
	/**
	 * 重新计算文本框的大小
	 * @param shape
	 */
	public static void recalcTextBox(ShapeObject shape, EditHandler rhandler, int type){
		// type 2 forces an update even when the box is unchanged, type 0 suppresses the
		// state-change event at the end, and type 1 keeps both checks.
		if(shape == null)
			return;
		ShapeEditor ed = shape.getDataByPointer();
		// Linked shapes and shapes without a text editor keep their box as it is.
		if(ed == null || !(ed instanceof TextObjectEditor) || shape.getLinkData() != null)
			return ;
		if (shape.isSmartArt()) {
			FontFitter.autoFit(shape);
		}

		// The starting size is kept so the end of the method can tell whether the shape was
		// resized; for app_type 1 that decides whether an event fires.
		float sw = shape.getWidth(),  sh = shape.getHeight();
		TextObjectEditor teditor = (TextObjectEditor)ed;		
		//应用程序类型
		int app_type = shape.getApplicationType();
		//属性库
		SharedAttrLib sharedLib = shape.getShareAttLib();
		int row = shape.getTextAttRow();
		int shareLib = shape.getTextAttLib();
		
		boolean isFitShape = TextAttrUtil.isFitShape(sharedLib, row, shareLib);
		int textDirection = TextAttrUtil.getTextDirection(sharedLib, row, shareLib);
		boolean isVertical = PgTextUtils.isTextUnitType(textDirection);
		boolean isAutoWrap = TextAttrUtil.isAutoWrap(sharedLib, row, shareLib);		
		// isFitText means the box takes the text's extent along the lines and keeps its own size
		// across them; it never holds for app_type 2.
		boolean isFitText = (app_type != 2) && !isFitShape && !isAutoWrap;

		if(app_type != 2){
			// For app types other than 2, this returns only for wrapping text that does not fit
			// the shape: isFitShape false and isAutoWrap true also make isFitText false.
			if(!isFitShape && !isFitText)
				return;
		}
		
		SimpleTextView editor = teditor.getEWord();
		Document2 doc = editor.getDocument();		
		com.android.java.awt.geom.Rectangle2D.Float tbox = new com.android.java.awt.geom.Rectangle2D.Float();
		// The box starts from the default text area, or from the full text size when the shape
		// uses it.
		tbox.setFrame(shape.getDefaultTextSize());	
		if(shape.isTextFullSize())
			tbox.setFrame(shape.getTextSize());
		LayoutView lv = null;								
		// When the layout is not valid for app_type 1, the stored text size is cleared and nothing
		// is measured.
		if(app_type == 1 && teditor.getRootView() != null && !((ContentMeasure)teditor.getRootView()).isLayoutValid()){
			shape.setTextSize(null);
			return;
		}
		
		if(shape.isPGFreeTable()){
			// Free tables always fit the shape and never wrap.
			isFitShape = true;
			isAutoWrap = false;
		}
		// tw、th 先为文本内容的宽高，之后加上边距成为文本框的宽高
		double tw = 0, th = 0;
		DoorsSheet sheet = shape.getCellObjectSheet();
		byte stype = teditor.getDefaultTextType();
		boolean isEdit = teditor.isEditing();
		// With app_type 2, a default text type set, no edit in progress and a range of length 1,
		// the size comes from the placeholder's default text rather than the shape's own layout.
		if(app_type == 2 && stype != -1 && !isEdit){
			ComposeElement range = teditor.getRange();
			if(range.getLength(doc) == 1){
				SlideEditorHost presentationService = PGRenderUtils.getPresentationOf(sheet);
				if(presentationService.isCreating() && presentationService.getPresentationView() != null && 
							presentationService.isUseFakeText()){	
					tw = 200;
			        th = Units.scale * 13 * 4;
				}else{
					if (presentationService.getPresentationView() != null) {			
						presentationService.checkUseFakeText();
					}
					// The default text is laid out in the document of this sheet's type 14 editor,
					// within the current box width and height.
					SimpleTextView editor1 = TextControl.getInstance().getTextEditor(sheet, 14);
					doc = editor1.getDocument();
					lv = presentationService.getDefaultText().getDefaultTextView(teditor, doc, (float)tbox.getWidth(), (float)tbox.getHeight());
					if(lv == null)
						return;
					tw = ((ContentMeasure)lv).getContentWidth();
					th = ((ContentMeasure)lv).getContentHeight();
				}
			}else{
				lv = teditor.getRootView();
				if(lv == null){
					return;
				}
				tw = ((ContentMeasure)lv).getContentWidth();
				th = ((ContentMeasure)lv).getContentHeight();
			}			
		}else{
			lv = teditor.getRootView();
			if(lv == null){
				return;
			}
			tw = ((ContentMeasure)lv).getContentWidth();
			th = ((ContentMeasure)lv).getContentHeight();
		}						
		
		
		float insetLeft = TextUnitUtil.toPixels(TextAttrUtil.getLeftInset(sharedLib, row, shareLib));
		float insetRight = TextUnitUtil.toPixels(TextAttrUtil.getRightInset(sharedLib, row, shareLib));
		float insetTop = TextUnitUtil.toPixels(TextAttrUtil.getTopInset(sharedLib, row, shareLib));
		float insetBottom = TextUnitUtil.toPixels(TextAttrUtil.getBottomInset(sharedLib, row, shareLib));
		
		double tboxX = tbox.getX() + insetLeft;		
		double tboxY = tbox.getY() + insetTop;
		
		
		// A zero content width becomes 1 before the anchor and inset math.
		if(tw == 0 )
			tw = 1;
		int pos = TextAttrUtil.getVerticalAnchor(sharedLib, row, shareLib);		
				
		
		// 演示文稿中按文本框的锚点调整文本位置
		if(app_type == 2 && !shape.isPGFreeTable()){
			// Anchors 1 and 4 center the content. For a box at y 100 with height 200, insets of 5
			// and 5 and a text height of 50, tboxY becomes 105 - (50 - 200 + 10) / 2 = 175, that
			// is 70 below the top inset in a 190-high area.
			if(pos == 1 || pos == 4){
				if(isVertical){			
					tboxX -= (tw - tbox.getWidth() + insetLeft + insetRight)/2;
				}else{
					tboxY -= (th - tbox.getHeight() + insetBottom + insetTop)/2;
				}
			}else if(pos == 2 || pos == 5){
				// Anchors 2 and 5 push horizontal text to the bottom, and text of direction 2 to
				// the right edge.
				if(!isVertical){
					tboxY = tbox.getY() + tbox.getHeight() - th - insetBottom;					
				}else if(textDirection == 2){
					tboxX = tbox.getX() + tbox.getWidth() - tw - insetRight;			
				}
			}else if(isVertical && textDirection != 2){
				// Any other anchor places vertical text, except direction 2, against the right
				// inset.
				tboxX = tbox.getX() + tbox.getWidth() - tw - insetRight;
			}
		}
		// Wrapped text fills the inner box along its lines: the inner width for horizontal text,
		// the inner height for vertical text.
		if(isAutoWrap){			
			if(isVertical){
				th = tbox.getHeight() - insetTop - insetBottom;
			}else{			
				tw = tbox.getWidth() - insetLeft - insetRight;
			}
		}else if(app_type == 2 && !shape.isPGFreeTable()){
			
			// Alignment 1 is assumed unless the anchor is below 3 and the range's first paragraph
			// supplies its own. That paragraph is read from the main sheet for editor type 10 and
			// from the aux sheet otherwise.
			int align = 1;
			if(pos < 3){			
				ComposeElement teleRange = teditor.getRange();
				if(teleRange != null){
					int start = teleRange.getStartParaRow(doc);		
					Element2 ste = ElementUtil.getElement(teditor.getEditorType() == 10 ? sheet.getMainSheet() : sheet.getAuxSheet(), start, 0);
					align = doc.getAttributeStyleManager().getParaAlignType(ste.getAttributes());
				}		
			}
			//居中处理
			if(align != 1){	
				// Alignment 2 moves the content to the right, or to the bottom for vertical text;
				// other values besides 1 leave it where the anchor put it.
				if(align == 2){
					if(isVertical){			
						tboxY = tbox.getY() + tbox.getHeight() - insetBottom - th;
					}else{			
						tboxX = tbox.getX() + tbox.getWidth() - insetRight - tw ;
					}
				}
			}else{	
				// Alignment 1 centers the text in the inner box: an inner width of 190 and a text
				// width of 50 shift tboxX right by 70.
				if(isVertical){	
					tboxY = tboxY + ((tbox.getHeight() - insetTop - insetBottom - th)/2);
				}else{	
					tboxX = tboxX + ((tbox.getWidth() - insetLeft - insetRight - tw)/2);
				}
			}
		}
		
		// For app_type 1 shapes that fit unwrapped text, a paragraph with alignment 4 makes the
		// width the longest line's width instead of the content width.
		if(isFitShape && !isAutoWrap && app_type == 1){
			long start = lv.getElemStart(doc);
			long end = lv.getElemEnd(doc);
			boolean hj = false;	
			STAttrStyleManager attrMgr = doc.getAttributeStyleManager();
			for(long i=start; i<end; ){
				Element2 paras = doc.getParagraph(i);
				int alidType = attrMgr.getParaAlignType(paras.getAttributes());
				if(alidType == 4){
					hj = true;
					break;
				}
				// The scan jumps past each paragraph's end and stops when the next start would
				// equal the current one, so it cannot loop forever.
				long end1 = paras.getEndOffset(doc);
				if(end1+1 != i){
					i = end1+1;
				}else{
					break;
				}
			}
			if(hj && lv instanceof ContentMeasure){
				tw = ((ContentMeasure)lv).getMaxLineWidth();
			}
			
		}
		if(!isAutoWrap && app_type == 1){
			// Unwrapped text in app_type 1 is capped at the editor's maximum width.
			double width = teditor.getMaxWidth();					
			if(tw > width)
				tw = width;
		}
		// The insets are taken back off the origin and added to the size, which turns the content
		// rectangle into the outer text box.
		tboxX = tboxX - insetLeft;
		tboxY = tboxY - insetTop;
		tw = tw + (insetLeft + insetRight);
		th = th + (insetTop + insetBottom);
	
		// Fit-to-text boxes keep their original size across the text flow: the height for
		// horizontal text, the width for vertical text.
		if(isFitText){
			if(isVertical){
				tw = tbox.getWidth();
			}else{
				th = tbox.getHeight();
			}
		}
		
		tbox.setFrame(tboxX, tboxY, tw, th);		
		RectangularShape textSize = shape.getTextSize();		
		// The comparison truncates to int, so changes below one unit count as no change; type 2
		// never takes this exit.
		boolean isEquil = type !=2 &&((int) tbox.getX()==(int)textSize.getX()) && ((int) tbox.getY()==(int)textSize.getY()) &&
			((int) tbox.getWidth()==(int)textSize.getWidth()) && ((int) tbox.getHeight()==(int)textSize.getHeight());
		if(isEquil)
			return;
		// Only fitting shapes resize and notify the mediator; the others just record the new text
		// size.
		if(isFitShape || isFitText){
			shape.changeShapeByText((float)tboxX, (float)tboxY, (float)tw, (float)th);	
			//修改文本框的大小
			if(rhandler !=null && rhandler.getMediator() != null)
				rhandler.getMediator().changeTextAction(shape);
			
		}
		shape.setTextSize(tbox);
	
		// For app_type 2, placeholders that do not fit the shape are auto-fitted, but only while
		// the document's undo flag is set.
		if(!isFitShape && app_type == 2 && doc.getUndoFlag()){
			PgTextUtils.autoFitPlaceholder(shape, tbox, editor, isVertical);		
		}
		if(rhandler !=null && isEdit){
			// While editing, the live editor component is moved over the text: app_type 0 sets
			// only its size, and the other types except 1 also set its bounds.
			if(app_type != 1){
				//只有在编辑模式才起作用
				RectangularShape bounds = ShapeHandleUtil.getTextBounds(shape, 1.0, 1.0, null);
				double tx = bounds.getX() + insetLeft;
				double ty = bounds.getY() + insetTop;
				//设置textview的位置
				tx *= rhandler.getViewScale();
				ty = ty * rhandler.getViewScale() / rhandler.getWHScale();						
				Point2D point = rhandler.getViewLocation();
				if(point !=null){
					tx += point.getX();
					ty += point.getY();
				}
				
				// A missing child view is replaced with the measured layout view before the
				// preferred size is asked for.
				if(editor.getUI().getView().getChild() == null){
					editor.getUI().getView().replaceChildView((byte)6, lv, false);
				}
				Dimension prefSize = editor.getUI().getPreferredSize(editor);
				// A preferred width of zero or less is raised to 1.
				if(prefSize.width <= 0){
					prefSize.width = 1;
				}				
				// Cell-type editors are not resized here.
				if(!TextControl.isCellType(editor.getComponentType())){
					if(app_type == 0){
						editor.setSize(prefSize.width, prefSize.height);
					}else{
						editor.setBounds((int)tx, (int)ty, prefSize.width, prefSize.height);						
					}				
				}
			}		
		}
		// The state-change event needs a type other than 0, a mediator and events not suppressed;
		// for app_type 1 it also needs a real change in the shape's width or height.
		if(type !=0 && rhandler != null && rhandler.getMediator() != null){
			if(!ShapeHandleUtil.eventsSuppressed && (app_type != 1 || (sw != shape.getWidth() || sh !=shape.getHeight())))
				rhandler.getMediator().getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(rhandler, new ShapeObject[]{shape},true));
		}
	}
	
	
	/**
	 * Recalculates the title, body and second text boxes of each slide the changed outline range
	 * touches, but only when the outline document is in sync with the document of the main type 10
	 * editor.
	 */
	public static void recalcView(Document2 doc, long offset, long length, EditHandler rhandler){
		 // Offsets at or above this constant are skipped; changedUpdate compares area types
		 // against the same value.
		 if(offset >= 5764607523034234880L)
			 return;
        if(TextControl.isPresentationType(doc.getContentType())){
            SlideEditorHost presentationService = PGRenderUtils.getPresentationFromSheet(doc);
            Document2 outboo = presentationService.getOutlineDoc();
            SimpleTextView mainView = TextControl.getInstance().getTextEditor(presentationService.getMainSheet(), 10);
            if(outboo == null || mainView == null || !outboo.isSynch(mainView.getDocument())){
                 return;
            }
            try{
                Slide2 slide = null;
                ShapeObject shape = null;
                // Visits every slide from the one holding offset through the one holding offset +
                // length.
                int slideIndex = PgTextUtils.getOutlineIndex(outboo, offset);
                long off = offset + length;
                int slideIndex1 = PgTextUtils.getOutlineIndex(outboo, off);
                Vector<ShapeObject> shapes = null;
                for(int i=slideIndex; i<=slideIndex1; i++){
                    slide = presentationService.getSlide(i);
                    shapes = new Vector<ShapeObject>();
                    shape = slide.getTitle();
                    if(shape !=null){
                    	shapes.add(shape);
                        TextObjectEditor editor = (TextObjectEditor)shape.getDataByPointer();
                        long start = editor.getRange().getStartOffset(outboo);
                        long end = editor.getRange().getEndOffset(outboo);
                        // A box is redone when its range holds the start, holds the end, or lies
                        // inside the change: offset 10 and length 5 give off 15, and a range from
                        // 12 to 20 qualifies by holding 15.
                        if((start<=offset && end>offset) || (start<=off && end>off) || (start>=offset && end<=off)){
                            //如果在可编辑的范围内
                             recalcTextBox(shape, rhandler, 1);
                        }
                    }
                    shape = slide.getText();
                    if(shape !=null){
                    	shapes.add(shape);
                        TextObjectEditor editor = (TextObjectEditor)shape.getDataByPointer();
                        // Body text is checked only for editor type 10; the title is checked
                        // whatever its editor type.
                        if(editor.getEditorType() == 10){
                            long start = editor.getRange().getStartOffset(outboo);
                            long end = editor.getRange().getEndOffset(outboo);
                            if((start<=offset && end>offset) || (start<=off && end>off) || (start>=offset && end<=off)){
                                 //如果在可编辑的范围内
                                 recalcTextBox(shape, rhandler, 1);
                            }
                        }
                    }
                    shape = slide.getSecondText();
                    if(shape !=null){
                    	shapes.add(shape);
                        TextObjectEditor editor = (TextObjectEditor)shape.getDataByPointer();
                        if(editor.getEditorType() == 10){
                            long start = editor.getRange().getStartOffset(outboo);
                            long end = editor.getRange().getEndOffset(outboo);
                            if((start<=offset && end>offset) || (start<=off && end>off) || (start>=offset && end<=off)){
                                 //如果在可编辑的范围内
                                 recalcTextBox(shape, rhandler, 1);
                            }
                        }
                    }
                    // shapes is rebuilt for each slide, so only this slide's text shapes are
                    // passed on.
                    if(presentationService.isRemoveText()){
                    	presentationService.delTextSyscAnimation(slide,shapes);
                    }
                }
            }catch(Exception ex){}
            // Any exception in the slide loop is dropped, and the handler is repainted either way.
            rhandler.repaint(null, false);
        }
    }
	
	/**
	 * Sends a document change to the text boxes it affects, with PgTextUtils.autoFitFlags set to
	 * the event type while they are recalculated.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {			
		if(view == null) return ; 
		PgTextUtils.autoFitFlags = e.getType();
		ShapeObject editObj  = view.getEditObject();
		Document2 doc = e.getDocument();	
		int type = doc.getContentType();	
		if(type == 8){
			// The flags are cleared before outline changes are applied.
			PgTextUtils.autoFitFlags = 0;
             recalcView(doc, e.getOffset(), e.getLength(),view);
        }else if(TextControl.isCellType(type) || type == 13 || PgTextUtils.legacyFlag){
			long off = e.getOffset();
			if(ElementFactory.getAreaType(off) == 5764607523034234880L){
				if (!view.isEditing()) {
					ShapeObject shape = PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), off);
					if (shape != null)
						recalcTextBox(shape, view, 1);
				} else {

					ShapeObject[] shapes = SolidLinkUtils.getSelectedSolids(view);
					if(shapes != null){
						for (int i = 0; i < shapes.length; i++) {
							recalcTextBox(shapes[i], view, 1);
						}
					}

				}
			}else{
				ShapeObject[] shapes = e.getEditors();	
				if(shapes != null){
					for(int i=0; i<shapes.length; i++){
						if(ShapeHelper.isLinked(shapes[i])){
							continue;
						}
						recalcTextBox(shapes[i], view, 1);
					}
				}
			}
		}else if(editObj != null){			
			// Any other content type refreshes only the view's current edit object.
			recalcTextBox(editObj, view, 1);			
		}	
		// Cleared on every path through the method, including after recalcView.
		PgTextUtils.autoFitFlags = 0;
	}	
	
	public void dispose() {
		// Once this runs, changedUpdate returns at once.
		view = null;
	}
}
