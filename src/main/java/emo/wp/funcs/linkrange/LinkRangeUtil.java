/*
 * Static helpers for link range views in a word processing document. Views of type 24 draw a
 * LinkRangeModel taken from a registered spreadsheet book, and views of type 25 draw a
 * SheetTableView work table stored in column 91 of the document's auxiliary sheet. Collector
 * methods walk the body, header and footer, footnote and endnote, text box and comment view trees
 * to gather these views, and the selection, hit testing and table editing helpers work on the
 * arrays they return. The three layoutLinkRange methods size a view during page layout and can
 * split it into a chain of fragments linked by next and previous references. beginTableEdit stores
 * the view bounds in the static currentRect, and stopTableEdit later compares against them.
 */
package emo.wp.funcs.linkrange;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.control.TableEditView;
import app.layout.table.view.TableCellView;
import app.layout.table.view.TableRowView;
import app.layout.table.view.TableView;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatBounds;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.LayoutRoot;
import layout.view.ViewSequence;
import app.solid.SolidLinkUtils;
import app.layout.BorderUtil;
import app.layout.ContentElement;
import app.layout.HeaderFooterView;
import app.layout.LayoutContext;
import emo.wp.control.LinkRangeView;
import app.layout.MultiPageView;
import app.layout.PageContainerView;
import app.layout.PageLayoutView;
import app.layout.PageRenderer;
import app.layout.PageView2;
import app.layout.PageViewFactory;
import app.layout.PooledCacheItem;
import app.layout.SimpleRootView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.Graphics;

import emo.commonkit.ClassFactory;
import emo.commonkit.ShapeHelper;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.Picture;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfacekit.table.FragmentList;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.MouseInputHandler;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.ViewSpan;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.workTable.WorkTableHandler;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;

public class LinkRangeUtil
{
	/**
	 * Half the side of each square handle built by getDianDian, so every handle is 2 * SIDE = 6
	 * units wide and centred on a corner or an edge midpoint.
	 */
	public static final int SIDE = 3;
	/**
	 * Unzoomed bounds of the view when beginTableEdit last started a work table edit.
	 * stopTableEdit compares the view and table sizes against it to decide whether paragraph
	 * attributes must be reapplied. It is created lazily and set back to null by dispose.
	 */
	private static FloatRectangle currentRect;
	/**
	 * Scratch layout state handed to BorderUtil.isHiddenParagraph by isHidden and reused across
	 * calls; dispose resets and drops it, and isHidden re-creates it when it is null.
	 */
	private static LayoutState pageAttr = new LayoutState();

	/**
	 * All members are static, so no instance is ever needed.
	 */
	private LinkRangeUtil()
	{
	}
	
	/**
	 * Starts in-place editing of the work table behind a view. Any table selection in the
	 * component is cleared first. If the view's element has no work table, the method returns and
	 * the component's editing flag is left untouched. Otherwise the flag is set and the table
	 * begins editing at the view's zoomed position in the component, using the table's own width
	 * and height rather than the view's.
	 */
	public static void beginTableEdit(LinkRangeView lr, SimpleTextView c)
	{
		TableEditView state = c.getFTState();
		if(state != null)
			state.clearSelection();
		SheetTableView spreadView = LinkRangeUtil.getWorkTable(c.getDocument(), lr.getElement());
		if(spreadView == null)
			return;
		c.setWorkTableEditing(true);

		// The unzoomed bounds are copied into currentRect before the zoom conversion below, which
		// is given the same rectangle to fill.
		FloatRectangle bounds = lr.getViewBounds(PageViewFactory.obtainTempRect());
		if(currentRect == null)
			currentRect = new FloatRectangle();
		// stopTableEdit reads these values to tell whether the view moved or changed size during
		// the edit.
		currentRect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

		float zoom = c.getZoom();
		FloatRectangle rect = viewInComponent4Zoom(lr, zoom, bounds);
		// Position is truncated to whole pixels; the rotation argument is 0 and the table is shown
		// at the component zoom.
		spreadView.beginEdit(c, (int)rect.x, (int)rect.y, (int)spreadView.getWidth(true), (int)spreadView.getHeight(true), 0.0, zoom);
		rect.dispose();
	}

	/**
	 * Splits the view's model so that its first part fits the given width. When the model has no
	 * sheet, or breakModelBySpace finds no split, the original model is returned and the view
	 * keeps it. Otherwise the view is given the model that breakModelByRows builds over the rows
	 * found by the space split, and a clone of that model is returned. Layout callers then move
	 * the clone's row range forward for the next fragment without touching the model the view
	 * holds.
	 */
	private static LinkRangeModel breakLinkRange(LinkRangeView lr, int width)
	{
		LinkRangeModel lrm = lr.getModel();
		if(lrm.getSheet() == null)
			return lrm;

		int rows = lrm.getStartRow();
		// The split starts from the model's start row and is measured against the given width; the
		// last argument is passed as true.
		LinkRangeModel nextLinkRangeModel = lrm.breakModelBySpace(rows, width, true);
		if(nextLinkRangeModel == null)
			return lrm;
		if(nextLinkRangeModel != null)
			nextLinkRangeModel = lrm.breakModelByRows(nextLinkRangeModel.getStartRow(), nextLinkRangeModel.getEndRow());
		lr.setModel(nextLinkRangeModel);
		// Returning a clone keeps the view's model and the continuation model as separate objects.
		return (LinkRangeModel)((DoorsAttribute)nextLinkRangeModel).clone();
	}
	
	/**
	 * Paints a model into an image one pixel larger than the model in each direction, clamped to
	 * between 1 and 3000. Example: a model of 4000 by -1 gives w = 4001, clamped to 3000, and h =
	 * 0, raised to 1. If the model's book is not registered or has no document info, the blank
	 * image is returned; any exception while painting is swallowed, so the caller always receives
	 * an image of the computed size.
	 */
	public static BufferedImage converLR2Image(LinkRangeModel lrm)
	{
		int w = lrm.getWidth() + 1;
		int h = lrm.getHeight() + 1;
		w = w > 3000 ? 3000 : w;
		h = h > 3000 ? 3000 : h;
		w = w <= 0 ? 1 : w;
		h = h <= 0 ? 1 : h;
		Rectangle rect = new Rectangle(0, 0, w, h);
		// Image type 2 is passed straight to the BufferedImage constructor.
		BufferedImage bufferImage = new BufferedImage(w, h, 2);
		Graphics g = bufferImage.getGraphics();
		try
		{
			DoorsWorkbook dw = DoorsRegistry.getBook(lrm.getBookName());
			if(dw == null)
				return bufferImage;
			SpreadsheetBook bw = dw.getDocumentInfo();
			if(bw == null)
				return bufferImage;
			
			// Painting is clipped to the image rectangle so nothing is drawn outside it.
			g.clipRect(rect.x, rect.y, rect.width, rect.height);
			// Drawn at scale 1.0 with the shared canvas from MainTool.
			lrm.paintLinkRangeModel(bw, MainTool.getCanvas(), g, rect, true, 1.0f);
		}
		catch(Exception e)
		{
		}
		return bufferImage;
	}
	
	/**
	 * Paints a link range view into an image. Size starts from the view; for type 25 the work
	 * table's WP size is used instead. The same 1 to 3000 clamp applies. Type 24 paints the view's
	 * model from its registered book; type 25 paints the work table at the origin at scale 1. Any
	 * other type, a missing book, or an exception leaves the image blank.
	 */
	public static BufferedImage converLR2Image(SimpleTextView comp, LinkRangeView lr)
	{
		int w = (int)lr.getWidth();
		int h = (int)lr.getHeight();
		if(lr.getType() == 25)
		{
			SheetTableView stv = LinkRangeUtil.getWorkTable(comp.getDocument(), lr.getElement());
			w = (int)(stv.getWPWidth());
			h = (int)(stv.getWPHeight());
		}
		w = w > 3000 ? 3000 : w;
		h = h > 3000 ? 3000 : h;
		w = w <= 0 ? 1 : w;
		h = h <= 0 ? 1 : h;
		Rectangle rect = new Rectangle(0, 0, w, h);
		BufferedImage bufferImage = new BufferedImage(w, h, 2);
		Graphics g = bufferImage.getGraphics();
		try
		{
			if(lr.getType() == 24)
			{
				LinkRangeModel lrm = lr.getModel();
				DoorsWorkbook dw = DoorsRegistry.getBook(lrm.getBookName());
				if(dw == null)
					return bufferImage;
				SpreadsheetBook bw = dw.getDocumentInfo();
				if(bw == null)
					return bufferImage;
				
				g.clipRect(rect.x, rect.y, rect.width, rect.height);
				lrm.paintLinkRangeModel(bw, MainTool.getCanvas(), g, rect, true, 1.0f);
			}
			else if(lr.getType() == 25)
			{
				SheetTableView spreadView = LinkRangeUtil.getWorkTable(comp.getDocument(), lr.getElement());
				// The work table paints itself into the full clamped image area starting at 0,0.
				spreadView.paint(g, 0f, 0f, w, h, 0f, -1, 1f, 1f, true, 0, false);
			}
		}
		catch(Exception e)
		{
		}
		return bufferImage;
	}
	
	/**
	 * Replaces a view with a picture shape carrying its rendered image. The image is saved to a
	 * temporary file, a solid object is taken from the mediator with index 0, and its picture data
	 * gets the path, the auxiliary sheet and the image. The shape is sized to the picture's basic
	 * size, gets layout type 3 when the view wraps and 6 otherwise, and is moved to the view's
	 * page position when one can be found. disConnectLR calls this once for each fragment.
	 */
	public static ShapeObject createPicture(SimpleTextView comp, LinkRangeView lr)
	{      
		BufferedImage image = converLR2Image(comp, lr);   
		DoorsSheet sheet = comp.getDocument().getAuxSheet();     
		String imagePath = ImageToFile.saveTempImage(image);
		ShapeObject object = comp.getMediator().getSolidObject(0);
		Picture picture = (Picture)object.getDataByPointer();
		picture.setImagePath(imagePath);
		picture.setISheet(sheet);
		picture.setSrcImage(image, false);
		object.setObjectType(0);

		object.setSize(picture.getBasicWidth(), picture.getBasicHeight());
		object.setLayoutType(lr.isWrap() ? (byte)3 : (byte)6);
		// When the view has no page position, the shape keeps whatever location it had.
		FloatRectangle rect = BorderUtil.getViewInPage(lr, PageViewFactory.obtainTempRect());
		if(rect != null)
		{  
			object.setXY(rect.getX(), rect.getY());
			rect.dispose();
		}
		return object;
	}
	
	/**
	 * Builds a picture shape from a model rather than from a view: same steps as the view
	 * overload, but the layout type is always 6 and no position is set.
	 */
	public static ShapeObject createPicture(SimpleTextView comp, LinkRangeModel lrm)
	{
		BufferedImage image = converLR2Image(lrm);
		DoorsSheet sheet = comp.getDocument().getAuxSheet();
		String imagePath = ImageToFile.saveTempImage(image);
		ShapeObject object = comp.getMediator().getSolidObject(0);
		Picture picture = (Picture)object.getDataByPointer();
		picture.setImagePath(imagePath);
		picture.setISheet(sheet);
		picture.setSrcImage(image, false);
		object.setObjectType(0);
		
		object.setSize(picture.getBasicWidth(), picture.getBasicHeight());
		object.setLayoutType((byte)6);
		return object;
	}
	
	/**
	 * Clears the selected flag on link range views. When the active mediator and the application
	 * both report app type 0, only links inside the mediator's current text box are cleared and
	 * the component repaints if any were found. Otherwise, and only when the document has link
	 * cells or work tables, every header/footer link and every body link first ends any work table
	 * edit and then loses its selection; the caret is shown again if the component has focus, and
	 * a repaint happens only if at least one view had been selected.
	 */
	public static void deSelectAllLR(SimpleTextView comp)
	{
		boolean repaint = false;
		EditorController mediator = MainApp.getInstance().getActiveMediator();
		if(mediator != null && MainApp.getInstance().getAppType() == 0 && mediator.getAppType() == 0)
		{
			LinkRangeView[] lrArr = getSSTextBoxLR(mediator);
			
			if(lrArr != null && lrArr.length != 0)
			{
				// In this branch repaint is set whenever views exist, so the check below always
				// repaints.
				repaint = true;
				int l = lrArr.length;
				for(int i = 0; i < l; i++)
				{
					lrArr[i].selected = false;
				}	
				
				if(repaint)
				{
					comp.repaint();
				}
			}
			return ;
		}
		
		// Cheap document check so the view trees are not walked when there can be no link views.
		int workTables = getWorkTableCount(comp.getDocument());
		if(!PasteLinkHelper.hasLinkCells(comp.getDocument(), 9) && workTables <= 0)
			return;
		
		LinkRangeView[] lrArr = getAllHFLinkRange(comp);

		if(lrArr != null && lrArr.length != 0)
		{
			int l = lrArr.length;
			for(int i = 0; i < l; i++)
			{	
				LinkRangeView lr = lrArr[i];
				// Ending the work table edit before clearing the flag lets stopTableEdit write the
				// table back while the view is still the current one.
				stopTableEdit(lr, comp);

				// Accumulates whether any view was selected so a repaint is done only when
				// something visibly changes.
				repaint |= lr.selected;
				lr.selected = false;
			}
		}

		lrArr = getNonHFLinkRange(comp);

		if(lrArr != null && lrArr.length != 0)
		{
			int l = lrArr.length;
			for(int i = 0; i < l; i++)
			{
				LinkRangeView lr = lrArr[i];
				stopTableEdit(lr, comp);

				repaint |= lr.selected;
				lr.selected = false;
			}
		}
		if(comp.hasFocus())
		{
			comp.getCaret().setVisible(true);
		}

		if(repaint)
		{
			comp.repaint();
		}
	}
	
	/**
	 * Converts the link range at start into picture shapes, one per fragment in its chain. The
	 * view is found through getLRView; if none is found and start lies in the area type tested
	 * below, the text box shape at start is searched for a type 24 child, and otherwise nothing
	 * changes. Revision tracking is turned off for the edit and restored afterwards. The single
	 * link character is removed and, for each picture, a paragraph mark with the original
	 * alignment is inserted at start and the picture is anchored there, each step firing its own
	 * undo edit.
	 */
	public static void disConnectLR(SimpleTextView comp, Document2 le, long start, long end)
	{
		if(comp == null || le == null)
			return;
		LinkRangeView lr = getLRView(comp, start);
		if(lr == null)
		{
			//在图形文本框中的位置
			boolean tbx = false;
			// Only this area type is searched for a text box holding the link; any other position
			// without a view ends the method.
			long type = ElementFactory.getAreaType(start);
			if(type == 5764607523034234880L)
			{
				ShapeObject pictureObjs = SolidLinkUtils.findSolidAtWithFlag(le, start, true);
				if(pictureObjs != null)
				{
					ShapeEditor editor = pictureObjs.getDataByPointer();
					if(editor != null && editor instanceof TextObject)
					{// 文本框
						LayoutView view = ((TextObject)editor).getView().getChildView(start);
						if(view != null && view.getType() == 24)
						{
							tbx = true;
							lr = (LinkRangeView)view;
						}
					}
				}
			}
			if(!tbx)
				return;
		}
		// Tracking is suspended so the replacement is applied directly rather than recorded as a
		// revision.
		boolean istrack = le.isTrackRevisions();
		if(istrack)
		{
			le.setTrackRevisions(false);
		}
		ArrayList<ShapeObject> vlist = new ArrayList<ShapeObject>();
		ShapeObject o = createPicture(comp, lr);
		WPStyleManager sm = (WPStyleManager)le.getAttributeStyleManager();
		// The alignment is read before the element is removed so the inserted paragraphs can keep
		// it.
		int oldAlign = sm.getParaAlignType(lr.getElement().getAttributes());
		vlist.add(o);
		// After this loop lr refers to the last fragment, so the wrap and selected checks below
		// read the last fragment's state.
		while(lr.getNextFrag() != null)
		{
			lr = (LinkRangeView)lr.getNextFrag();
			o = createPicture(comp, lr);
			vlist.add(o);
		}
		boolean linkwrap = lr.isWrap();
		// Removes the one-character link element at start; the pictures are inserted in its place.
		le.remove(start, 1L);
		int l = vlist.size();
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		// Only the alignment is copied into the new paragraph attributes.
		sm.setParaAlignType(attr, oldAlign);
		for(int i = 0; i < l; i++)
		{
			le.insertString(start, "\n", attr);//插入一个回车
			le.setParagraphAttributes(start, 1L, attr);
			o = vlist.get(i);
			// A selected link produces selected pictures. For a non-wrapping link, all previously
			// selected shapes are deselected first, so each new picture replaces the earlier
			// selection.
			if(lr.selected)
			{			
				if(!linkwrap)
				{//将其前面置为不选中
					ShapeObject[] gEditors = comp.getMediator().getSelectedObjects();
					if(gEditors != null && gEditors.length > 0)
					{
						for(ShapeObject editor: gEditors)
						{
							editor.setSelected(comp.getMediator().getView(), false);	
						}
					}
				}
				o.setSelected(comp.getMediator().getView(), true);
		
			}
			else
			{
				// For an unselected link that lies before a non-empty selection in the same area,
				// the selection is shifted one position forward to stay on the same content after
				// the inserted paragraph mark.
				long l_selectionStart = comp.getSelectionStart();
				long l_selectionEnd = comp.getSelectionEnd();
				// 如果当前linkrange前面有选中，则使其向后偏移一定的位置
				if(start < l_selectionStart && l_selectionStart != l_selectionEnd && (ElementFactory.getAreaType(start) == ElementFactory.getAreaType(l_selectionStart)))
				{
					comp.getCaret().moveCaret(l_selectionStart + 1);
					comp.getCaret().extendSelection(l_selectionEnd + 1);
				}
			}
			// The model returns an undo edit, which is fired only after the caret has been
			// updated.
			UndoEdit2 edit = ((WPShapeModel) comp.getMediator().getModel()).addObjectToModel(o, start);
			if(o.isSelected())
			{	
				// A selected picture becomes the text selection of the single position at start.
				comp.getMediator().synchronizeState(o);
				
				comp.getCaret().moveCaret(start);
				comp.getCaret().extendSelection(start + 1);
			}
			le.fireUndoableEditUpdate(edit);
			
			// The next picture is inserted two positions later, past the paragraph mark and
			// picture inserted at start in this pass.
			start += 2;
		}
		
		// The caret is hidden after the replacement.
		comp.getCaret().setVisible(false);
		if(istrack)
		{
			le.setTrackRevisions(true);
		}
	}
	
	/**
	 * Inserts a single picture built from a model at start, preceded by a paragraph mark with
	 * empty attributes. There is no view lookup, no removal and no selection handling; revision
	 * tracking is suspended and restored as in the other overload.
	 */
	public static void disConnectLR(SimpleTextView comp, Document2 le, long start, LinkRangeModel lrm)
	{
		boolean istrack = le.isTrackRevisions();
		if(istrack)
		{
			le.setTrackRevisions(false);
		}
		ShapeObject o = createPicture(comp, lrm);
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		le.insertString(start, "\n", attr);//插入一个回车
		le.setParagraphAttributes(start, 1L, attr);
		UndoEdit2 edit = ((WPShapeModel) comp.getMediator().getModel()).addObjectToModel(o, start);
		le.fireUndoableEditUpdate(edit);
		
		if(istrack)
		{
			le.setTrackRevisions(true);
		}
	}

	//释放缓存的对象引用
	public static void dispose()
	{
		// Releases the static state. Afterwards isHidden re-creates pageAttr on demand, and
		// currentRect is only set again by the next beginTableEdit.
		if(pageAttr != null)
		{
			pageAttr.reset();
			pageAttr = null;
		}
		currentRect = null;
	}
	
	/**
	 * Converts a value typed in the position dialog into a view coordinate, the reverse of
	 * getDlgLocation. The raw value is first stored on the view as its horizontal or vertical
	 * offset. Horizontally, vAlign 0 measures from the page left margin: f minus the parent's x in
	 * the page plus the left margin; 1 measures from the page edge; 2 keeps f; any other value
	 * gives 0. Example: f = 100, parent x in page 90, left margin 72 gives 82. Null inputs return
	 * 0.
	 */
	public static float dlg2View4Absolute(SimpleTextView comp, LayoutView lv, float f, byte vAlign, boolean hDirection)
	{
		float temp = 0;
		if(lv == null || comp == null)
			return temp;
		if(hDirection)
		{	
			((LinkRangeView)lv).setHorizontalOffset(f, true);
			if(vAlign == 0)
			{// 相对页边距
				float left_indent = BorderUtil.getPageView(lv).getLeftMargin();
				FloatRectangle frect = BorderUtil.getViewInPage(lv.getParent(), PageViewFactory.obtainTempRect());
				// Example for margin-relative input: f = 100, parent at 90, margin 72 gives 100 -
				// 90 + 72 = 82.
				f = f - frect.getX() + left_indent;
				frect.dispose();
			}
			else if(vAlign == 1)
			{
				FloatRectangle frect = BorderUtil.getViewInPage(lv.getParent(), PageViewFactory.obtainTempRect());
				f -= frect.getX();
				frect.dispose();
			}
			else if(vAlign != 2)
				f = 0;
			temp = f;
		}
		else
		{
			((LinkRangeView)lv).setVerticalOffset(f, true);
			// Vertically, 0 and 1 mirror the horizontal cases with y and the top margin; any value
			// other than 0, 1 or 2 leaves the result at 0.
			if(vAlign == 0)
			{// 相对页边距
				float top_indent = BorderUtil.getPageView(lv).getTopMargin();
				FloatRectangle frect = BorderUtil.getViewInPage(lv.getParent(), PageViewFactory.obtainTempRect());
				temp = f - frect.getY() + top_indent;
				frect.dispose();
			}
			else if(vAlign == 1)
			{
				FloatRectangle frect = BorderUtil.getViewInPage(lv.getParent(), PageViewFactory.obtainTempRect());
				temp = f - frect.getY();
				frect.dispose();
			}	
			else if(vAlign == 2)
			{
				// 向后查找至不是linkrange的视图为止
				long e = lv.getEndOffset(comp.getDocument());
				// Steps forward one position at a time until a view that is neither type 24 nor
				// type 25 is found and returns its y plus f; if the positions run out first, 0 is
				// returned.
				while(true)
				{
					LayoutView tmp = BorderUtil.getViewAt(comp, e, false);
					if(tmp == null)
						break;
					if(tmp.getType() != 24 && tmp.getType() != 25)
						return tmp.getY() + f;
					e += 1;
				}
			}
		}
		return temp;
	}
	
	
	/**
	 * Computes the offset inside the parent that places the view at an alignment. hAlign chooses
	 * the reference: 0 the page margin box, 1 the whole page, anything else the parent itself with
	 * both offsets 0. r1 and r2 are the reference's offsets from the parent's start and end edges.
	 * vAlign 0 gives -r1, 1 centres the view, 2 places it at the far edge. Example: parent width
	 * 400, margin box 20 inside on both sides (r1 = 20, r2 = -20), view width 100: centre is (400
	 * - 20 - 20 - 100) / 2 = 130, far edge is 400 - 20 - 100 = 280.
	 */
	public static float dlg2View4Relative(LayoutView lv, byte hAlign, byte vAlign, boolean hDirection)
	{
		float temp = 0;
		if(lv == null)
			return 0;
		float lrWidth = lv.getWidth();
		float lrHeight = lv.getHeight();
		FloatRectangle tmp = new FloatRectangle();
		FloatRectangle parent = new FloatRectangle();
		// The parent's bounds in component coordinates; both directions measure against them.
		FloatRectangle pRect = BorderUtil.getViewInComponent(lv.getParent(), parent);
		
		float parentW = pRect.getWidth();
		float parentH = pRect.getHeight();
		if(hDirection)
		{
			float horizontal_r1;
			float horizontal_r2;
			if(hAlign == 0)
			{// 页边距
				tmp = getMarginRect(BorderUtil.getPageView(lv), tmp);
				horizontal_r1 = tmp.getX() - pRect.getX();
				horizontal_r2 = tmp.getX() + tmp.getWidth() - pRect.getX() - pRect.getWidth();
			}
			else if(hAlign == 1)
			{// 页面
				tmp = BorderUtil.getViewInComponent(BorderUtil.getPageView(lv), tmp);
				horizontal_r1 = pRect.getX() - tmp.getX();
				horizontal_r2 = tmp.getX() + tmp.getWidth() - pRect.getX() - pRect.getWidth();
			}
			else
			{
				horizontal_r1 = 0;
				horizontal_r2 = 0;
			}
			
			// Any vAlign outside 0 to 2 leaves the result at 0.
			if(vAlign == 0)
				temp = -horizontal_r1;
			else if(vAlign == 1)
				temp = (parentW + horizontal_r2 - horizontal_r1 - lrWidth) / 2;
			else if(vAlign == 2)
				temp = parentW + horizontal_r2 - lrWidth;	
		}
		else
		{
			float vertical1;
			float vertical2;
			if(hAlign == 0)
			{// 页边距
				tmp = getMarginRect(BorderUtil.getPageView(lv), tmp);
				vertical1 = tmp.getY() - pRect.getY();
				vertical2 = tmp.getY() + tmp.getHeight() - pRect.getY() - pRect.getHeight();
			}
			else if(hAlign == 1)
			{// 页面
				tmp = BorderUtil.getViewInComponent(BorderUtil.getPageView(lv), tmp);
				vertical1 = pRect.getY() - tmp.getY();
				vertical2 = tmp.getY() + tmp.getHeight() - pRect.getY() - pRect.getHeight();
			}
			else
			{
				vertical1 = 0;
				vertical2 = 0;
			}
			// The vertical case uses the same formulas with y and heights.
			if(vAlign == 0)
				temp = -vertical1;
			else if(vAlign == 1)
				temp = (parentH + vertical2 - vertical1 - lrHeight) / 2;
			else if(vAlign == 2)
				temp = parentH + vertical2 - lrHeight;
		}
		return temp;
	}

	/**
	 * Returns origLink followed by every fragment reached through getNextFrag, in chain order; a
	 * null origLink gives an empty array. Fragments before origLink are not included.
	 */
	public static LinkRangeView[] getAllFrag(LinkRangeView[] views, LinkRangeView origLink)
	{
		ArrayList<LinkRangeView> frags = new ArrayList<LinkRangeView>();

		LinkRangeView l = origLink;
		
		while(l != null)
		{
			frags.add(l);
			l = (LinkRangeView)l.getNextFrag();
		}
		
		views = (LinkRangeView[])frags.toArray(new LinkRangeView[frags.size()]);
		return views;
	}
	
	/**
	 * 得到页眉页脚中的所有LinkRange View
	 * @param comp
	 * @return 包含所有LinkRange View对象的数组
	 */
	public static LinkRangeView[] getAllHFLinkRange(SimpleTextView comp)
	{
		// Text box links are included by default.
		return getAllHFLinkRange(comp, true);
	}
	/**
	 * 得到页眉页脚中的所有LinkRange View
	 * @param comp
	 * @param hasTextBox 是否包含文本框里的LinkRange
	 * @return 包含所有LinkRange View对象的数组
	 */
	public static LinkRangeView[] getAllHFLinkRange(SimpleTextView comp, boolean hasTextBox)
	{
		// Gathers link range views from every page's header and footer chains. The page chain
		// starts at the root view's grandchild, which must have type 8 or 53, or null is returned.
		// In each header and footer, views of type 24 or 25 that are not hidden are added, type 4
		// tables are searched through getLRInFT and type 66 frames through getLRInTextFrame. Text
		// box links in header/footer areas are appended when hasTextBox is set. An empty result or
		// any exception yields null.
		try 
		{
			LayoutView pageView = comp.getUI().getView().getChildView().getChildView();
			Document2 le = comp.getDocument();
			
			if(pageView.getType() != 8 && pageView.getType() != 53)
				return null;
			PageView2 pv = (PageView2)pageView;
			
			ArrayList<LayoutView> list = new ArrayList<LayoutView>();
			while(pv != null)
			{
				HeaderFooterView liv = pv.getHeaderView(); 
				HeaderFooterView liv1 = pv.getFooterView(); 
				while(liv != null)
				{
					LayoutView child = liv.getChildView();
					while(child != null)
					{
						if(child.getType() != 24 && child.getType() != 25)
						{
							if(child.getType() == 4)
							{
								getLRInFT(le, (TableView)child, list);
							}
							else if(child.getType() == 66)
							{
								getLRInTextFrame(le, (ContentElement)child, list);
							}
						}
						else if(!child.isHidden())
						{
							list.add(child);
						}
						child = child.getNextView();
					}
					liv = (HeaderFooterView)liv.getNextView();
				}
				while(liv1 != null)
				{
					LayoutView child = liv1.getChildView();
					while(child != null)
					{
						if(child.getType() != 24 && child.getType() != 25)
						{
							if(child.getType() == 4)
							{
								getLRInFT(le, (TableView)child, list);
							}
							else if(child.getType() == 66)
							{
								getLRInTextFrame(le, (ContentElement)child, list);
							}
						}
						else if(!child.isHidden())
						{
							list.add(child);
						}
						child = child.getNextView();
					}
					liv1 = (HeaderFooterView)liv1.getNextView();
				}
				pv = (PageView2)pv.getNextView();
			}
			
			// getTextBoxLR with true selects only shapes anchored in the header/footer area types.
			if(hasTextBox)
			{// 图形对象(包括文本框)
				LinkRangeView[] l_GEditorArray = getTextBoxLR(comp, true);
				if(l_GEditorArray != null && l_GEditorArray.length > 0)
				{
					int l = l_GEditorArray.length;
					for(int i = 0; i < l; i++)
					{
						LayoutView child = l_GEditorArray[i];
						if(child.isHidden())
							continue;
						list.add(child);
					}
				}
			}
			if(list.size() == 0)
				return null;
			// The list is copied into an exact-size array and then cleared.
			LinkRangeView[] lrArr = (LinkRangeView[])list.toArray(new LinkRangeView[list.size()]);
			list.clear();
			return lrArr;
		}
		catch (Exception e) 
		{
			return null;
		}
	}

	public static LinkRangeView[] getAllLinkRange(SimpleTextView comp)
	{
		return getAllLinkRange(comp, true);
	}

	/**
	 * Entry point used by selection and hit testing. It returns null when there is no component or
	 * when the document has neither link cells nor work tables. In mediator app type 0 only the
	 * links inside the edited text box are returned; otherwise the header/footer collector is used
	 * while header/footer editing is on, and the body collector in all other cases.
	 */
	public static LinkRangeView[] getAllLinkRange(SimpleTextView comp, boolean hasTextBox)
	{
		LinkRangeView[] lrArr = null;
		if(comp == null)
			return lrArr;
		int workTables = getWorkTableCount(comp.getDocument());
		if(!PasteLinkHelper.hasLinkCells(comp.getDocument(), 9) && workTables <= 0)
			return lrArr;

		EditorController mediator = MainApp.getInstance().getActiveMediator();
		if(mediator != null && MainApp.getInstance().getAppType() == 0 && mediator.getAppType() == 0)
		{
			return getSSTextBoxLR(mediator);
		}
		
		if(comp.getHFEditing())
			lrArr = getAllHFLinkRange(comp, hasTextBox);
		else
			lrArr = getNonHFLinkRange(comp, hasTextBox);

		return lrArr;
	}

	/**
	 * Flattens one level of grouping: a shape without child objects is kept as it is, and a group
	 * is replaced by its direct children. Because toArray is given the input array, the result is
	 * written into that same array when it still fits, and a new array is allocated when groups
	 * made the list longer.
	 */
	private static ShapeObject[] getAllObjects(ShapeObject[] g_Editors)
	{
		ArrayList<ShapeObject> tmp = new ArrayList<ShapeObject>();
		for(ShapeObject g_Editor: g_Editors)
		{
			if(g_Editor.getObjects() == null)
			{
				tmp.add(g_Editor);
			}
			else
			{
				ShapeObject[] g_GroupChildEditors = g_Editor.getObjects();
				for(ShapeObject g_GroupChildEditor: g_GroupChildEditors)
				{
					tmp.add(g_GroupChildEditor);
				}
			}
		}
		return tmp.toArray(g_Editors);
	}
	
	/**
	 * Collects link range views from comment shapes, only when the document reports comments. Each
	 * comment's text object is scanned at the top level: views of type 24 or 25 are added without
	 * a hidden check, and type 4 tables are searched through getLRInFT. Returns null when nothing
	 * is found.
	 */
	public static LinkRangeView[] getCommentsLR(SimpleTextView comp)
	{
		Document2 le = comp.getDocument();
		if(FUtilities.hasComments(le, 0L))
		{
			CommentHandler h = (CommentHandler)le.getHandler(3);
			ShapeObject[] gEditors = h.getWordComments();
			if(gEditors != null && gEditors.length > 0)
			{
				ArrayList<LayoutView> list = new ArrayList<LayoutView>();
				for(ShapeObject gEditor: gEditors)
				{
					ShapeEditor editor = gEditor.getDataByPointer();
					if(editor != null && editor instanceof TextObject)
					{
						ViewSequence seq = ((TextObject) editor).getView().getChildViews();
						int l = seq.getSize();
						for(int j = 0; j < l; j++)
						{
							LayoutView v = seq.getViewAt(j);
							
							if(v.getType() != 24 && v.getType() != 25)
							{
								if(v.getType() == 4)
								{
									getLRInFT(le, (TableView)v, list);
								}
							}
							else
							{
								list.add(v);
							}
						}
					}
				}
				if(list.size() == 0)
					return null;
				LinkRangeView[] result = (LinkRangeView[])list.toArray(new LinkRangeView[list.size()]);
				list.clear();
				return result;
			}
		}
		return null;
	}
	
	/**
	 * 获取当前被选中的LinkRangeView
	 * @param comp
	 * @return
	 */
	public static LinkRangeView getCurrentLR(SimpleTextView comp)
	{
		// Returns the first selected view in getAllLinkRange order, or null when none is selected
		// or nothing is collected.
		LinkRangeView[] lrArray = LinkRangeUtil.getAllLinkRange(comp);
		if(lrArray != null && lrArray.length > 0)
		{
			int l = lrArray.length;
			for(int i = 0; i < l; i++)
			{
				LinkRangeView lr = lrArray[i];
				if(lr.selected)
				{
					return lr;
				}
			}
		}
		return null;
	}
	
	/**
	 * Moves a dragged view to the pointer and returns the document offset it is dropped at. The
	 * drop point is the view's component position plus the pointer position minus the grab point,
	 * all divided by zoom; e.g. a pointer at (300, 200) with zoom 2 gives eX = 150, eY = 100. The
	 * point is clamped into the page margin box and hit tested. The view is then re-parented under
	 * the view found at that offset, and its location is made relative to the new parent by
	 * subtracting the offset between the new and old parents' origins.
	 */
	public static long getDeltaCoord(SimpleTextView comp, MotionEvent e, PageView2 pv, LinkRangeView lr, Point onPoint, float zoom_x, float zoom_y)
	{
		LayoutView parent = lr.getParent();
		float zoom = comp.getZoom();
		float eX = e.getX() / zoom;
		float eY = e.getY() / zoom;			
		FloatRectangle frect = BorderUtil.getViewInComponent(lr, PageViewFactory.obtainTempRect());
		float ex = frect.x + eX - onPoint.x / zoom;
		float ey = frect.y + eY - onPoint.y / zoom;
		frect.dispose();		
		// When no page is given, the page under the pointer is used.
		if(pv == null)
			pv = BorderUtil.getPageAt(comp, eX, eY);			
		Point2D.Float temp = reLocateInParent(ex, ey, getMarginRect(pv, new FloatRectangle()));
		long offset = pv.hitTestOffset(temp.x, temp.y, comp.getHFEditing());
		// Merged cells and cell boundaries are skipped: step back one at a merged cell, step
		// forward past every cell boundary, then step forward one more if the result is a merged
		// cell.
		if(TableUtils.isMergedCellAt(offset, comp.getDocument()))
			offset -= 1;
		while(TableCellUtil.isCellBoundary(comp, offset))
		{
			offset += 1;
		}
		if(TableUtils.isMergedCellAt(offset, comp.getDocument()))
			offset += 1;
		LayoutView newParent = getLRParentByPoint(comp, lr, pv, offset);
		FloatRectangle fr = BorderUtil.getViewInComponent(newParent, PageViewFactory.obtainTempRect());
		FloatRectangle frE = BorderUtil.getViewInComponent(parent, PageViewFactory.obtainTempRect());
		temp.setLocation(fr.x - frE.x, fr.y - frE.y);
		fr.dispose();
		frE.dispose();
		
		// The pointer minus the grab offsets minus the parent shift gives the location inside the
		// new parent.
		lr.setLocation(eX - zoom_x - temp.x, eY - zoom_y - temp.y);
		lr.setParent(newParent);
		
		return offset;
	}
	
	/**
	 * Builds the eight resize handles around a rectangle in a fixed order: 0 bottom-left, 1
	 * bottom-right, 2 top-left, 3 top-right, 4 top middle, 5 bottom middle, 6 left middle, 7 right
	 * middle. Example: (10, 20, 100, 40) gives handle 0 at (7, 57, 6, 6). Hit testers record index
	 * + 55 as the click count, so reordering changes which handle a click means.
	 */
	private static Rectangle[] getDianDian(int bx, int by, int bwidth, int bheight)
	{
		Rectangle[] rects = new Rectangle[8];
		rects[0] = new Rectangle(bx - SIDE, by + bheight - SIDE, SIDE * 2, SIDE * 2);
		rects[1] = new Rectangle(bx + bwidth - SIDE, by + bheight - SIDE, SIDE * 2, SIDE * 2);
		
		rects[2] = new Rectangle(bx - SIDE, by - SIDE, SIDE * 2, SIDE * 2);
		rects[3] = new Rectangle(bx + bwidth - SIDE, by - SIDE, SIDE * 2, SIDE * 2);
		
		rects[4] = new Rectangle(bx + bwidth / 2 - SIDE, by - SIDE, SIDE * 2, SIDE * 2);
		rects[5] = new Rectangle(bx + bwidth / 2 - SIDE, by + bheight - SIDE, SIDE * 2, SIDE * 2);
		
		rects[6] = new Rectangle(bx - SIDE, by + bheight / 2 - SIDE, SIDE * 2, SIDE * 2);
		rects[7] = new Rectangle(bx + bwidth - SIDE, by + bheight / 2 - SIDE, SIDE * 2, SIDE * 2);
		return rects;
	}
	
	/**
	 * Float bounds are truncated to int before the handles are built.
	 */
	public static Rectangle[] getDianDian(FloatBounds r)
	{
		return getDianDian((int)r.getX(), (int)r.getY(), (int)r.getWidth(), (int)r.getHeight());
	}
	
	public static Rectangle[] getDianDian(Rectangle r)
	{
		return getDianDian(r.x, r.y, r.width, r.height);
	}
	//得到对话框上面的数值
	public static float getDlgLocation(SimpleTextView comp, LayoutView lv, byte vAlign, boolean hDirection)
	{
		float temp = 0;
		FloatRectangle tmp;
		if(hDirection)
		{
			switch(vAlign)
			{
				case 0:
					float left_indent = BorderUtil.getPageView(lv).getLeftMargin();
					PageViewFactory.obtainTempRect();
					tmp = BorderUtil.getHorizontalBounds(lv);
					temp = tmp.getX() - left_indent;
					tmp.dispose();
					break;
				case 1:
					PageViewFactory.obtainTempRect();
					tmp = BorderUtil.getHorizontalBounds(lv);
					temp = tmp.getX();
					tmp.dispose();
					break;
				case 2:
					temp = lv.getX();
					break;
			}
		}
		else
		{	
			switch(vAlign)
			{
				case 0:
					float top_indent = BorderUtil.getPageView(lv).getTopMargin();
					tmp = BorderUtil.getViewInPage(lv, PageViewFactory.obtainTempRect());
					temp = tmp.getY() - top_indent;
					tmp.dispose();
					break;
				case 1:
					tmp = BorderUtil.getViewInPage(lv, PageViewFactory.obtainTempRect());
					temp = tmp.getY();
					tmp.dispose();
					break;
				case 2:
					// Position just past the view; the search below starts here.
					long position = lv.getEndOffset(comp.getDocument());
					// 由于有可能存在Linkrange连续且其宽度为零的情况，所以需要向后查找至不是linkrange为止
					LayoutView tempLV = BorderUtil.getViewAt(comp, position, false);
					if(tempLV == null)
						temp = 0;
					else
					{
						while(true)
						{
							if(tempLV.getType() == 24 || tempLV.getType() == 25)
							{
								position += 1;
								tempLV = BorderUtil.getViewAt(comp, position, false);
								if(tempLV == null)
								{
									temp = 0;
									break;
								}
							}
							else
							{
								// The value is the view's y minus the found view's y.
								temp = lv.getY() - tempLV.getY();
								break;
							}
						}
					}
					break;
			}
		}
		return temp;
	}
	
	/**
	 * Collects link range views from a type 10 page layout view's footnote and endnote sequences;
	 * any other view type returns null. Each link view is added together with all of its following
	 * fragments, and type 4 tables are searched through getLRInFT. Returns null when nothing is
	 * found.
	 */
	public static LinkRangeView[] getFNLinkRange(LayoutView v)
	{
		if(v.getType() != 10)
			return null;
		LinkRangeView[] result = null;
		PageLayoutView page = (PageLayoutView)v;
		ViewSequence fnseq = page.getFootNoteChildren();
		ViewSequence enseq = page.getEndNoteChildren();
		ArrayList<LayoutView> list = new ArrayList<LayoutView>();
		Document2 le = v.getDocument();
		if(fnseq != null)
		{
			for (int i = 0; i < fnseq.getSize(); i++)
			{
				LayoutView lv = fnseq.getViewAt(i);
				if(lv.getType() != 24 && lv.getType() != 25)
				{
					if(lv.getType() == 4)
					{
						getLRInFT(le, (TableView)lv, list);
					}
				} 
				else
					while(lv != null)
					{
						list.add(lv);
						lv = lv.getNextFrag();
					}
			}
		}
		if(enseq != null)
		{
			for(int i = 0; i < enseq.getSize(); i++)
			{
				LayoutView lv = enseq.getViewAt(i);
				if(lv.getType() != 24 && lv.getType() != 25)
				{
					if(lv.getType() == 4)
					{
						getLRInFT(le, (TableView)lv, list);
					}
				}
				else
					while(lv != null)
					{
						list.add(lv);
						lv = lv.getNextFrag();
					}
			}
		}
		if(list.size() == 0)
			return null;
		result = (LinkRangeView[])list.toArray(new LinkRangeView[list.size()]);
		list.clear();
		return result;
	}
	//得到第一段LinkRangeView
	public static LinkRangeView getFirstFrag(LinkRangeView cur)
	{
		if(!cur.isFrag())
			return cur;
		LinkRangeView temp = cur.getPrevFrag();
		LinkRangeView lrv = temp;
		while(temp != null)
		{
			lrv = temp;
			temp = temp.getPrevFrag();
		}
		return lrv;
	}
	
	/**
	 * Depth-first search of a table for the type 24 or 25 view that contains offset. Rows whose
	 * type1 is 31 are skipped, only children of type 29 are read as cells, and nested type 4
	 * tables are searched recursively. Returns the first match or null.
	 */
	public static LinkRangeView getLRInFT(TableView table, long offset)
	{
		LayoutView lv = table.getChildView();
		while(lv != null)
		{
			// 跳过表头行
			if(!(lv instanceof TableRowView) || ((TableRowView)lv).getType1() != 31)
			{
				LayoutView lv1 = lv.getChildView();
				while(lv1 != null)
				{
					if(lv1.getType() == 29)
					{
						// The cell's fragment list is read rather than its child chain.
						FragmentList list_cross = ((TableCellView)lv1).getTableModelCopy();
						for(int i = 0; i < list_cross.getSize(); i++)
						{
							LayoutView lv2 = list_cross.getViewAt(i);
							if((lv2.getType() == 24 || lv2.getType() == 25) && lv2.containPosition(offset, false))
							{
								return (LinkRangeView)lv2;
							}
							if(lv2.getType() == 4)
							{
								LinkRangeView flrv = getLRInFT((TableView)lv2, offset);
								if(flrv != null)
									return flrv;
							}
						}
					}
					lv1 = lv1.getNextView();
				}
			}
			lv = lv.getNextView();
		}
		return null;
	}
	
	/**
	 * Appends every non-hidden link range view inside a table, recursing into nested type 4
	 * tables. Any exception stops the walk silently, so the list may hold only the views found
	 * before it; a null document adds nothing.
	 */
	public static void getLRInFT(Document2 le, TableView table, ArrayList<LayoutView> list)
	{
		if(le == null)
			return;
		try
		{
			int row_count = table.getChildCount();		
			for(int row = 0; row < row_count; row++)
			{
				TableRowView rv = table.getRowView(row);
				// Only childCount - 1 cells of each row are visited, so the row's last child is
				// not read.
				int col_count = rv.getChildCount() - 1;
				for(int col = 0; col < col_count; col++)
				{
					TableCellView cell = rv.getCell(col);
					// Cells that are null or are not master views are skipped.
					if(cell == null || !cell.isMasterView())
						continue;
					FragmentList list_cross = cell.getTableModelCopy();
					for(int i = 0; i < list_cross.getSize(); i++)
					{
						LayoutView lv2 = list_cross.getViewAt(i);
						if(lv2.getType() != 24 && lv2.getType() != 25)
						{
							if(lv2.getType() == 4)
							{
								getLRInFT(le, (TableView)lv2, list);
							}
						}
						else if(!isHidden(le, lv2))
						{
							list.add(lv2);
						}
					}
				}
			}
		}
		catch(Exception e)
		{			
			
		}
	}
	
	/**
	 * 获取图形文本框中的LinkRange View
	 * @param le
	 * @param obj
	 * @param list
	 */
	public static void getLRInTextFrame(Document2 le, ContentElement obj, ArrayList<LayoutView> list)
	{
		if(le == null)
			return;
		
		Object cache = obj.getCacheObj(); 
		if(cache == null)
			return;
		
		LayoutView lv = obj.getChildView();
		while(lv != null)
		{
			if(lv.getType() == 24 || lv.getType() == 25)
			{
				if(!isHidden(le, lv))
					list.add(lv);
			}
			lv = lv.getNextView();
		}		
	}

	//得到指定位置上LinkRange所在的父视图
	private static LayoutView getLRParentByPoint(SimpleTextView comp, LinkRangeView v, PageView2 pv, long offset)
	{
		LayoutView lv = pv.getChildView();
		while(lv != null)
		{
			if(lv.containPosition(offset, false))
				break;
			lv = lv.getNextView();
		}
		if(lv == null)
			lv = pv.getChildView();
		Document2 le = comp.getDocument();
		if(TableUtils.hasTableAt(le, offset))
		{
			LayoutView temp = TableSpanUtil.getTableAt(comp, offset);
			if(temp != null && temp.getType() == 4)
			{
				return TableSpanUtil.getCellView(temp, offset, false);
			}
		}

		return lv;
	}
	
	/**
	 * 获得指定位置所在的LinkRangeView
	 */
	public static LinkRangeView getLRView(SimpleTextView comp, long offset)
	{
		LayoutView tmp = BorderUtil.getViewAt(comp, offset, false);
		if(tmp == null)
			return null;
		
		if(tmp.getType() == 4)
			tmp = getLRInFT((TableView)tmp, offset);
		
		if(tmp == null)
			return null;

		if(tmp.getType() == 24 || tmp.getType() == 25)
			return (LinkRangeView)tmp;
		return null;
	}
	
	/**
	 * 页边距
	 * @param pv
	 * @param f
	 * @return
	 */
	public static FloatRectangle getMarginRect(PageView2 pv, FloatRectangle f)
	{
		float mt = pv.getTopMargin();
		float mb = pv.getBottomMargin();
		float ml = pv.getLeftMargin();
		float mr = pv.getRightMargin();
		
		FloatRectangle rect = BorderUtil.getViewInComponent(pv, f);
		rect.setBounds(rect.getX() + ml, rect.getY() + mt, rect.getWidth() - ml - mr, rect.getHeight() - mt - mb);		
		return rect;
	}
	
	public static LinkRangeView[] getNonHFLinkRange(SimpleTextView comp)
	{
		return getNonHFLinkRange(comp, true);
	}
	
	/**
	 * Gathers link range views outside header/footer areas. The root's child type chooses the body
	 * sequence: 10 uses the page layout body, 14 and 16 the context children, 47 the multi-page
	 * body, and other types return null. Hidden views are dropped, collapsed paragraphs are
	 * dropped under type 14, and wrapping links are dropped for 14, 16 and 47. Each kept view adds
	 * its whole fragment chain, followed by footnote and endnote links, body text box links and
	 * comment links, each filtered for hidden views. Returns null when empty.
	 */
	public static LinkRangeView[] getNonHFLinkRange(SimpleTextView comp, boolean hasTextBox)
	{
		LinkRangeView[] lrArr = null;
		ContainerView root = comp.getUI().getView();
		if(root == null)
			return lrArr;
		LayoutView lv = root.getChildView();
		if(lv == null)
			return lrArr;
		Document2 le = comp.getDocument();
		STAttrStyleManager sm = (WPStyleManager)le.getAttributeStyleManager();
		int v_type = lv.getType();
		// Only the 14, 16 and 47 branches keep skipWrap true.
		boolean skipWrap = true;
		ViewSequence seq;
		if(v_type == 10)
		{
			seq = ((PageLayoutView)lv).getBodyChildren();
			skipWrap = false;
		}
		else if(v_type == 14 || v_type == 16)
			seq = ((LayoutContext)lv).children;
		else if(v_type == 47)
			seq = ((MultiPageView)lv).getBodyChildren();
		else
		{
			seq = null;
			skipWrap = false;
		}
		if(seq == null)
			return lrArr;

		ArrayList<LayoutView> list = new ArrayList<LayoutView>();
		int l = seq.getSize();
		
		for (int i = 0; i < l; i++)
		{
			LayoutView child = seq.getViewAt(i);
			if(child.getType() != 24 && child.getType() != 25)
			{
				if(child.getType() == 4)
				{
					getLRInFT(le, (TableView)child, list);
				}
				else if(child.getType() == 66)
				{
					getLRInTextFrame(le, (ContentElement)child, list);
				}
			}
			else
			{	
				if(isHidden(le, child))
					continue;
				if(v_type == 14 && sm.isParaCollapse(child.getElement().getAttributes()))
					continue;					
				if(skipWrap && isWrapLR(child))
					continue;
				
				while(child != null)
				{
					list.add(child);
					child = child.getNextFrag();
				}
			}
		}
		// getFNLinkRange returns null for anything but a type 10 view, so notes are only added for
		// the page layout body.
		LinkRangeView[] fnlrArr = getFNLinkRange(lv);
		if(fnlrArr != null && fnlrArr.length > 0)
		{
			l = fnlrArr.length;
			for(int i = 0; i < l; i++)
			{
				LayoutView child = fnlrArr[i];
				if(child.isHidden())
					continue;
				list.add(child);
			}
		}
		
		if(hasTextBox)
		{// 图形对象(包括文本框)
			LinkRangeView[] l_GEditorArray = null;
			try
			{
				// Exceptions while collecting text box links are ignored and the body result is
				// kept.
				l_GEditorArray = getTextBoxLR(comp, false);
			}
			catch(Exception e)
			{
			}
			
			if(l_GEditorArray != null && l_GEditorArray.length > 0)
			{
				l = l_GEditorArray.length;
				for(int i = 0; i < l; i++)
				{
					LayoutView child = l_GEditorArray[i];
					if(child.isHidden())
						continue;
					list.add(child);
				}
			}
		}
		
		LinkRangeView[] comArry = getCommentsLR(comp);
		if(comArry != null && comArry.length > 0)
		{
			l = comArry.length;
			for(int i = 0; i < l; i++)
			{
				LayoutView child = comArry[i];
				if(child.isHidden())
					continue;
				list.add(child);
			}
		}
		if(list.size() != 0)
		{
			lrArr = (LinkRangeView[])list.toArray(new LinkRangeView[list.size()]);
		}		
		return lrArr;
	}
	
	//得到对象在组件中真实所占的空间
	public static Rectangle getObjectRect(ShapeObject object, SimpleTextView comp, Point point, float zoom)
	{
		Rectangle objectR = object.getRectBounds(false).getBounds();
		Rectangle viewArea = new Rectangle();
	
		Rectangle newBounds = BorderUtil.getPageBounds(point.x / zoom, point.y / zoom, viewArea, comp);
		AffineTransform trans = ShapeHelper.newTransform();
		trans.setToTranslation(newBounds.x, newBounds.y);			
		objectR = trans.createTransformedShape(objectR).getBounds();
		double scale = zoom;
		trans.setToScale(scale, scale);
		objectR = trans.createTransformedShape(objectR).getBounds();

		//旋转中心使用objectR的中心点
		float rotateAngle = object.getRotateAngle();		
		if((rotateAngle >= 45f && rotateAngle < 135f) || (rotateAngle >= 225f && rotateAngle < 315f))
		{
			trans.setToRotation(Math.PI / 2, objectR.x + objectR.width / 2, objectR.y + objectR.height / 2);
			objectR = trans.createTransformedShape(objectR).getBounds();
		}
		return objectR;
	}
	
	/**
	 * Returns the non-hidden link range views directly inside the mediator's current edit object,
	 * plus those inside its type 4 tables, or null when there is no edit object or nothing is
	 * found.
	 */
	public static LinkRangeView[] getSSTextBoxLR(EditorController mediator)
	{		
		ShapeObject textObject = mediator.getView().getEditObject();
		if(textObject == null)
			return null;
		ShapeEditor editor = textObject.getDataByPointer();
		if(editor == null)
			return null;

		ArrayList<LayoutView> list = new ArrayList<LayoutView>();
		if(editor instanceof TextObject)
		{
			SimpleRootView wpView = ((TextObject)editor).getView();
			ViewSequence seq = wpView.getChildViews();
			Document2 le = wpView.getDocument();
			int l = seq.getSize();
			for(int j = 0; j < l; j++)
			{
				LayoutView v = seq.getViewAt(j);
				
				if(v.getType() != 24 && v.getType() != 25)
				{
					if(v.getType() == 4)
					{
						getLRInFT(le, (TableView)v, list);
					}
					continue;
				}
				if(!v.isHidden())
					list.add((LinkRangeView) v);	
			}
		}
		if(list.size() == 0)
			return null;
		LinkRangeView[] gLrvs = (LinkRangeView[])list.toArray(new LinkRangeView[list.size()]);
		return gLrvs;
	}
	
	/**
	 * Collects link range views inside text box shapes, choosing shapes by anchor area. Groups are
	 * flattened first. A shape's anchor offset comes from its position id, or from its parent
	 * shape's when the id gives -1. bol is true when that offset lies in either of the two area
	 * types tested; !(bol ^ normal) keeps a shape only when bol equals normal, so true keeps those
	 * area types and false keeps all others. Each link view is added with its fragments and tables
	 * are searched; hidden views are left for the callers to filter.
	 */
	public static LinkRangeView[] getTextBoxLR(SimpleTextView comp, boolean normal)
	{
		Document2 le = comp.getDocument();
		ShapeObject[] gEditors = WPShapeUtil.getAllObjects(le);
		ArrayList<LayoutView> list = new ArrayList<LayoutView>();
		
		if(gEditors != null && gEditors.length != 0)
		{
			gEditors = getAllObjects(gEditors);
			
			for(ShapeObject gEditor: gEditors)
			{
				long offset = le.getPosition(gEditor.getPositionID());
				if(offset == -1)
				{
					Object obj = gEditor.getParentObject();
					if(obj instanceof ShapeObject)
						offset = le.getPosition(((ShapeObject)obj).getPositionID());
				}

				boolean bol = ElementFactory.getAreaType(offset) == 1152921504606846976L ||
				ElementFactory.getAreaType(offset) == 2305843009213693952L;
				if(!(bol ^ normal))
				{
					ShapeEditor editor = gEditor.getDataByPointer();
					if(editor != null && editor instanceof TextObject)
					{
						ViewSequence seq = ((TextObject)editor).getView().getChildViews();
						int l = seq.getSize();
						for(int j = 0; j < l; j++)
						{
							LayoutView v = seq.getViewAt(j);
							
							if(v.getType() != 24 && v.getType() != 25)
							{
								if(v.getType() == 4)
								{
									getLRInFT(le, (TableView)v, list);
								}
								continue;
							}
							while(v != null)
							{
								list.add(v);
								v = v.getNextFrag();
							}	
						}
					}
				}
			}
			if(list.size() == 0)
				return null;
			LinkRangeView[] gLrvs = (LinkRangeView[])list.toArray(new LinkRangeView[list.size()]);
			list.clear();
			return gLrvs;
		}
		return null;
	}
	
	/**
	 * Looks up a paragraph's work table: the paragraph attribute gives an index into column 91 of
	 * the auxiliary sheet. Returns null when either argument is null or the document has no style
	 * manager.
	 */
	public static SheetTableView getWorkTable(Document2 le, Element2 ele)
	{
		if(le != null && ele != null)
		{
			if(le.getAttributeStyleManager() == null)
				return null;
			int index = le.getAttributeStyleManager().getParaWorkTable(ele.getAttributes());
			return (SheetTableView)le.getAuxSheet().getCellObject(91, index);
		}
		return null;
	}
	
	/**
	 * Work tables live in column 91 of the auxiliary sheet, so its column count is their count.
	 */
	public static int getWorkTableCount(Document2 le)
	{
		return le.getAuxSheet().getColumnCount(91);
	}

	/**
	 * Tells whether any paragraph in a span holds a link range, meaning special type 1 or -48 as
	 * in isLRPara. endoffset acts as a length: it is clamped to the document length, then end =
	 * start + length - 1, capped at the area end minus one. Example: start 10, length 5 checks
	 * paragraphs covering 10 to 14. Returns false at once when the document has no link cells and
	 * no work tables.
	 */
	public static boolean hasLRInRange(Document2 le, long startoffset, long endoffset)
	{		
		int workTables = getWorkTableCount(le);

		if(!PasteLinkHelper.hasLinkCells(le, 9) && workTables <= 0)
			return false;
		long len = le.getLength(startoffset);
		if(len < endoffset)
			endoffset = len;
		long start = startoffset;
		// A length of 0 or 1 is added as it is, so the span covers at least the start position.
		long end = startoffset + (endoffset > 1 ? endoffset - 1 : endoffset);
		long areaEndOffset = le.getAreaEndOffset(startoffset);					
		if(end >= areaEndOffset)
		{
			end = areaEndOffset - 1;	
		}
		
		while(start <= end)
		{
			Element2 ele = le.getParagraph(start);		
			if(ele == null)
			{
				start++;
				continue;
			}
			
			int num_type = ((WPStyleManager)le.getAttributeStyleManager()).getParaSpecialType(ele.getAttributes());
			
			if(num_type == -48 || num_type == 1)
				return true;
			
			// Jumps to the next paragraph instead of stepping by one character.
			start = ele.getEndOffset(le);
		}
		
		return false;
	}
	
	/**
	 * Tells whether a paragraph in the span is a link range (special type 1) whose isNeedRaoPai
	 * attribute is set. The span is computed as in hasLRInRange but without the area cap.
	 * Paragraphs are walked with an element cursor; lastCursor keeps the last non-null cursor so
	 * that it is recycled on both return paths.
	 */
	public static boolean hasWrapLRInRange(Document2 le, long startoffset, long endoffset)
	{
		long len = le.getLength(startoffset);
		if(len < endoffset)
			endoffset = len;
		long start = startoffset;
		long end = startoffset + (endoffset > 1 ? endoffset - 1 : endoffset);
		ElementCursor cursor = le.getParagraphPath(start);
		ElementCursor lastCursor = cursor;
		while(cursor != null && cursor.getStartOffset3() < end)
		{	
			Element2 ele = cursor.getCurrent();
			if(ele == null)
			{
				cursor = cursor.next();
				if(cursor != null)
					lastCursor = cursor;
				continue;
			}

			STAttrStyleManager sm = (WPStyleManager)le.getAttributeStyleManager();
			int num_type = sm.getParaSpecialType(ele.getAttributes());
			boolean isWarp = sm.isNeedRaoPai(ele.getAttributes());
			if(num_type == 1 && isWarp)
			{
				ElementCursor.recycle(lastCursor);
				return true;
			}			
			cursor = cursor.next();
			if(cursor != null)
				lastCursor = cursor;
		}
		
		ElementCursor.recycle(lastCursor);
		return false;
	}
	
	/**
	 * Same walk as hasWrapLRInRange, but a matching paragraph counts only when the link view at
	 * startoffset has info whose coordinate state is 0.
	 */
	public static boolean hasWrapLinkRange_CoordPageValid(SimpleTextView comp, Document2 le, long startoffset,
			long endoffset)
	{
		long len = le.getLength(startoffset);
		if(len < endoffset)
			endoffset = len;
		long start = startoffset;
		long end = startoffset + (endoffset > 1 ? endoffset - 1 : endoffset);
		ElementCursor cursor = le.getParagraphPath(start);
		ElementCursor lastCursor = cursor;
		while(cursor != null && cursor.getStartOffset3() < end)
		{	
			Element2 ele = cursor.getCurrent();
			if(ele == null)
			{
				cursor = cursor.next();
				if(cursor != null)
					lastCursor = cursor;
				continue;
			}

			STAttrStyleManager sm = (WPStyleManager)le.getAttributeStyleManager();
			int num_type = sm.getParaSpecialType(ele.getAttributes());
			boolean isWarp = sm.isNeedRaoPai(ele.getAttributes());
			if(num_type == 1 && isWarp)
			{
				// The view is looked up at startoffset, not at the matching paragraph's offset.
				LinkRangeView lrv = LinkRangeUtil.getLRView(comp, startoffset);
				if(lrv != null && lrv.getInfo() != null && lrv.getInfo().getCoordinateState() == 0)
				{
					ElementCursor.recycle(lastCursor);
					return true;
				}
			}			
			cursor = cursor.next();
			if(cursor != null)
				lastCursor = cursor;
		}
		
		ElementCursor.recycle(lastCursor);
		return false;
	}
	
	/**
	 * Sets x for horizontal alignment in top-to-bottom layout; alignType 0 is flush start, 1
	 * centred and 2 flush end, each shifted by the span's top margin, and 3 or above changes
	 * nothing. With flowDirection 1 the centring span is stopX minus the page x. Example: page x
	 * 50, stopX 450, width 100, margin 0, direction 1: (400 - 100) / 2 + 50 = 200.
	 */
	private static void horAlignAdjust(LinkRangeView a, float f_pageX, float stopX, ViewSpan info)
	{
		if(info.alignType >= 3)
			return;
		float width = a.getWidth();
		switch(info.alignType)
		{
			case 0:		
				a.setX(f_pageX + info.topMargin);
				break;
			case 1:
				a.setX(((info.flowDirection == 1 ? stopX - f_pageX : stopX) - width) / 2 + info.topMargin + f_pageX);
				break;
			case 2:
				a.setX(stopX - width + info.topMargin);
				break;
		}
	}

	/**
	 * Tells whether a view should be treated as hidden: true when no leaf exists at its start
	 * offset, when the style manager marks it hidden by revisions, or when its paragraph is
	 * hidden. Document attributes are filled fresh on each call.
	 */
	private static boolean isHidden(Document2 doc, LayoutView v)
	{
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		DocAttrs docInfo = new DocAttrs();
		sm.fillDocAttrForView((AttributeSet2) doc, docInfo);
		long offset = v.getStartOffset(doc);
		Element2 ele = doc.getLeaf(offset);
		if(ele == null)
			return true;

		boolean b = sm.isReversionHidden(ele, v.getElement(), docInfo);
		
		// Re-created here because dispose may have cleared it.
		if(pageAttr == null)
			pageAttr = new LayoutState();
		boolean b_mark = BorderUtil.isHiddenParagraph(doc, sm, docInfo, pageAttr, v.getElement());
		return b || b_mark;
	}
	
	//判断鼠标是否在对象的范围内
	public static boolean isInLinkRange(SimpleTextView comp, Point point)
	{
		int workTables = getWorkTableCount(comp.getDocument());
		if(!PasteLinkHelper.hasLinkCells(comp.getDocument(), 9) && workTables <= 0)
			return false;
		LinkRangeView[] array = getAllLinkRange(comp);
		
		if(array != null && array.length != 0)
		{
			Document2 doc = comp.getDocument();
			FloatRectangle fr = PageViewFactory.obtainTempRect();
			for(int i = 0; i < array.length; i++)
			{
				float zoom = comp.getZoom();
				if(array[i].getModel() == null && array[i].getWorkTable() == null)
					continue;
				
				fr = viewInComponent4Zoom(array[i], zoom, fr);
				
				// Handles are tested first so a selected view can be resized from them; the handle
				// test is skipped when the component type is 25.
				Rectangle[] rects = getDianDian(fr);
				//如果是选中状态
				if(array[i].selected)
				{
					int type = comp.getComponentType();
					for(int j = 0; j < rects.length; j++)
					{
						if(type != 25 && rects[j].contains(point.x, point.y))
						{							
							MouseInputHandler mih = comp.getMouseManager().getTouchState().getViewInfo();
							mih.setClickCount(j + 55);
							fr.dispose();
							return true;
						}
					}
				}
				
				long offset = array[i].getStartOffset(doc);
				LayoutView parent = array[i].getParent();
				if(parent != null)
				{
					// Non-wrapping views inside a type 29 or type 5 parent need the point inside
					// both the view and the parent's zoomed bounds. A type 29 parent in a section
					// whose attribute -386 is nonzero ends the whole test with false.
					if((parent.getType() == 29 || parent.getType() == 5) && !array[i].isWrap())
					{
						Element2 e = doc.getSection(offset);
						STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
						if(parent.getType() == 29 && sm.getAttribute(e, -386) != 0)
						{
							fr.dispose();
							return false;
						}
						//在单列模式下，向上找到页面视图作为parent
						int columnCount = sm.getColumnCount(e);
						if(parent.getType() == 5 && columnCount == 1)
						{
							while(parent.getParent() != null && parent.getType() != 8)
								parent = parent.getParent();
						}
						
						// isHeader becomes true when any ancestor of the type 29 parent has type
						// 18; then the point must also lie inside the solid shape found at the
						// view's offset.
						boolean isHeader = false;
						if(parent.getType() == 29)
						{
							LayoutView temp = parent.getParent();
							while (temp != null)
							{
								if(temp.getType() == 18)
								{
									isHeader = true;
									break;
								}
								temp = temp.getParent();
							}
						}

						if(fr.contains(point.x, point.y))
						{
							FloatRectangle scaleRect = viewInComponent4Zoom(parent, zoom, PageViewFactory.obtainTempRect());
							boolean in = scaleRect.contains(point.x, point.y);
							
							if(isHeader)
							{
								ShapeObject o = SolidLinkUtils.findSolidAt(comp.getDocument(), offset);
								if(o != null)
								{
									Rectangle r = getObjectRect(o, comp, point, zoom);
									in = in && r.contains(point.x, point.y);
								}
							}
							scaleRect.dispose();
							
							if(in)
							{	
								comp.getMouseManager().getTouchState().getViewInfo().setClickCount(53);
								fr.dispose();
								return true;
							}
							// A point inside the view but outside its parent moves on to the next
							// view without the root checks below.
							continue;
						}
					}
				
					// Climbs to the layout root; a chain that ends before one is found returns
					// false.
					while(!(parent instanceof LayoutRoot))
					{
						if(parent == null)							
						{
							fr.dispose();
							return false;
						}
						parent = parent.getParent();
					}
					// For a type 18 root: in mediator app type 0 mode, no edit object means false
					// and otherwise the point must be inside the view. In other modes, the owner
					// shape (or the solid at the view's offset) is required; for the area type
					// tested below, component types 1 and 2 or a protected section of the
					// top-level shape give false; the point must lie inside both the view and the
					// shape's rectangle.
					if(parent.getType() == 18)
					{  
						EditorController editor = MainApp.getInstance().getActiveMediator();
						if(editor != null && editor.getAppType() == 0)
						{
							if(editor.getView().getEditObject() == null)
							{
								fr.dispose();
								return false;
							}
							if(!fr.contains(point.x, point.y))
							{
								continue;
							}
						}
						else
						{
							ShapeObject o = ((SimpleRootView)parent).getOwnerShape();
							if(o == null)
							{	
								o = SolidLinkUtils.findSolidAt(comp.getDocument(), offset);
							}
							if(o == null)
								continue;
							if(ElementFactory.getAreaType(offset) == 5764607523034234880L)
							{
								int type = comp.getComponentType();
								if(type == 2 || type == 1)
								{
									fr.dispose();
									return false;
								}				
								ShapeObject temp = o;
								while(temp != null && temp.getParentObject() != null)
								{
									temp = (ShapeObject)(temp.getParentObject());
								}
								long position = temp != null ? doc.getPosition(temp.getPositionID()) : -1L;
								WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
								Element2 e = doc.getSection(position);
								if(e == null)
								{
									fr.dispose();
									return false;
								}
								boolean isProtected = FUtilities.isSectionProtected(doc, e.getAttributes());
								if(isProtected)
								{
									fr.dispose();
									return false;
								}
							}
							Rectangle r = getObjectRect(o, comp, point, zoom);
							if(!fr.contains(point.x, point.y) || !r.contains(point.x, point.y))
								continue;
						}					
					}
					else if(!fr.contains(point.x, point.y))
					{
						continue;
					}
					
					// Any other root counts a point inside the view as a body hit.
					MouseInputHandler mih = comp.getMouseManager().getTouchState().getViewInfo();
					mih.setClickCount(53);
					fr.dispose();
					return true;
				}		
			}
			fr.dispose();
		}
		return false;
	}
	
	/**
	 * 判断是否有表格组件处于编辑状态
	 * @param comp
	 * @return true--有  false--没有
	 */
	public static boolean isInTableEdit(SimpleTextView comp)
	{
		LinkRangeView currentLR = getCurrentLR(comp);
		if(currentLR != null && currentLR.getType() == 25)
		{
			SheetTableView stv = getWorkTable(comp.getDocument(), currentLR.getElement());
			if(stv != null && stv.isEditing())
				return true;
		}
		return false;
	}
	
	// 判断是否选中link range整体
	public static boolean isLRInSelect(SimpleTextView editComponent)
	{
		long[] ends = editComponent.getSelectionArray2();
			
		if(ends != null && ends[0] == 1 && ends[3] - ends[2] == 1)
		{
			LayoutView lv = BorderUtil.getViewAt(editComponent, ends[2], false);
			if(lv != null && (lv.getType() == 24 || lv.getType() == 25))
				return true;
		}
		
		return false;
	}
	
	/**
	 * A missing paragraph at offset gives false.
	 */
	public static boolean isLRPara(Document2 le, long offset)
	{
		Element2 ele = le.getParagraph(offset);
		if(ele == null)
			return false;
		return isLRPara(le, ele);
	}
	
	/**
	 * Special types 1 and -48 mark link range paragraphs; hasLRInRange uses the same test.
	 */
	public static boolean isLRPara(Document2 le, Element2 ele)
	{
		int num_type = le.getAttributeStyleManager().getParaSpecialType(ele.getAttributes());
		return (num_type == 1 || num_type == -48);
	}
	
	/**
	 * Only type 24 views are tested for wrapping; type 25 always gives false.
	 */
	public static boolean isWrapLR(LayoutView lv)
	{
		return lv.getType() == 24 && ((LinkRangeView)lv).isWrap();
	}
	
	/**
	 * 对LinkRange进行布局：
	 * 根据span信息，当文档单行排列方向为从左到右，从上到下时，对LinkRange进行布局
	 * 
	 * @param le : 文档
	 * @param docInfo : 文档的元素的属性
	 * @param state : 布局状态
	 * @param span : ViewSpan
	 * @param view : LinkRange对象
	 * @param locationX : LinkRange对象在页面中的x位置
	 * @param locationY : LinkRange对象在页面中的y位置
	 * @param stopX : 可用宽度
	 * @param stopY : 可用高度
	 * @param isFrag : 是否产生片段
	 * @param flag : 布局标志
	 * @return 产生的片段对象，宽度为零时返回该对象本身
	 */
	public static LayoutView layoutLinkRange_Left2Right(Document2 le, DocAttrs docInfo, LayoutState state,
			ViewSpan span, LinkRangeView view, float locationX, float locationY, float stopX, float stopY,
			boolean isFrag, int flag)
	{
		if(view.getCacheObj() == null)
		{
			// The item is added to the shared paragraph cache and prepared and released around
			// this layout pass; every return below releases it.
			PooledCacheItem obj = PooledCacheItem.obtain(view);
			PageContainerView.paraCache.add(obj);
			view.setCacheObj(obj);
		}
		int mType = view.getType();
		boolean isLinkRange = (mType == 24);

		if(isLinkRange)
		{
			if(view.getModel() == null)
				view.setModel(SolidLinkUtils.resolveSheetLink(le, view.getElement()));
		}
		else if(view.getWorkTable() == null)
			view.setWorkTable(LinkRangeUtil.getWorkTable(le, view.getElement()));

		view.setInvalidate(true);
		view.getCacheObj().prepare();
		Element2 ele = view.getElement();
		float lrHeight = stopY - (span.topMargin + span.bottomMargin);
		if(!view.isFrag())
		{
			view.setLeftInset(span.leadingInset + 3);
			stopX -= span.leadingInset;
		}

		// When called for a fragment, top and bottom insets come from the span margins, swapped by
		// text direction, and the view is placed at the location plus its insets.
		if(isFrag)
		{
			float bottomInset;
			if(span.textDirection == 1)
			{
				view.setTopInset(span.topMargin);
				bottomInset = span.bottomMargin;
			} 
			else
			{
				view.setTopInset(span.bottomMargin);
				bottomInset = span.topMargin;
			}
			view.setBottomInset(bottomInset);
			view.setLocation(locationX + view.getLeftInset(), locationY + view.getTopInset());
		}

		// Old children are removed; the view is rebuilt from scratch on each layout.
		view.deleteChild(view.getChildView(), true);
		view.setTextDirection(span.textDirection);
		LinkRangeView nextFragView = null;
		float lrWidth;
		if(stopX > 0)
		{
			// The computed margin goes to the top inset for text direction 1 and to the bottom
			// inset otherwise.
			float i_lrTopInset = PageRenderer.computeMargin(state, view, span, true);

			if(span.textDirection == 1)
				view.setTopInset(i_lrTopInset);
			else
				view.setBottomInset(i_lrTopInset);

			if(!view.isFrag())
			{
				Element2 linkEle = view.getElement();
				if(isLinkRange)
				{
					LinkRangeModel lModel = SolidLinkUtils.resolveSheetLink(le, linkEle);
					if(lModel == null)
					{
						view.getCacheObj().release();
						return nextFragView;
					}
					// A resolved width of 0 is raised to 1 so the view still takes space.
					lrWidth = lModel.getWidth() + view.getLeftInset() + view.getRightInset();
					if(lrWidth == 0)
						lrWidth = 1;
					view.setModel(lModel);
				} 
				else
				{
					SheetTableView stv = LinkRangeUtil.getWorkTable(le, linkEle);
					if(stv == null)
					{
						view.getCacheObj().release();
						return nextFragView;
					}
					lrWidth = stv.getWPWidth() + view.getLeftInset() + view.getRightInset();
					view.setWorkTable(stv);
				}
			}
			else
			{
				lrWidth = view.getLayoutSpan((byte)0);
			}
			// Only type 24 views whose parent is not type 18 can split: a view wider than stopX
			// becomes a fragment and is clamped to stopX. Example: width 500 with stopX 300 splits
			// and takes 300.
			if(isLinkRange && view.getParent().getType() != 18)
			{
				isFrag = lrWidth > stopX;
				if(!(stopX > lrWidth))
					lrWidth = stopX;
			} 
			else
			{
				isFrag = false;
			}
		} 
		else
		{
			lrWidth = 0;
		}
		
		// A zero width sets size 0 and returns the view itself, so the caller can place it
		// elsewhere.
		if(lrWidth <= 0)
		{
			view.setSize(0, 0);
			nextFragView = view;
		}
		else
		{
			view.setInvalidate(false);
			view.setSize(lrWidth, lrHeight);
			// With the chain cleared here, a new fragment view is created below unless getNextFrag
			// still returns one.
			view.setNextFrag(null);
			// 如果产生片段
			if(isFrag)
			{
				view.setRightInset(0);
				LinkRangeView nextFrag = (LinkRangeView) view.getNextFrag();
				if(nextFrag == null)
					nextFrag = (LinkRangeView) PageViewFactory.createView(ele, isLinkRange ? (short)12 : (short)13, null);
				nextFrag.selected = view.selected;
				view.setNextFrag(nextFrag);
				nextFrag.setPrevFrag(view);
				nextFrag.setParent(view.getParent());
				nextFrag.setInvalidate(true);
				// The new fragment shares the view's start offset in the document.
				nextFrag.setFragOffset(view.getStartOffset(le), le);
				if(isLinkRange)
				{		
					LinkRangeModel lrModel = SolidLinkUtils.resolveSheetLink(le, view.getElement());						
					// The end row comes from a freshly resolved model, so the view's model spans
					// the complete range before it is broken.
					int endRow = lrModel.getEndRow();
					view.getModel().setEndRow(endRow);
					
					// During the break, rotations 0, 2 and 4 are set to 1 and rotations 1 and 3 to
					// 0; the original rotation is restored on all three models afterwards.
					int preRotate = lrModel.getRotation();
					if(preRotate == 0 || preRotate == 2 || preRotate == 4)					
						view.getModel().setRotation(1);
					if(preRotate == 1 || preRotate == 3)
						view.getModel().setRotation(0);
					
					LinkRangeModel nextModel = breakLinkRange(view, (int)stopX);
					view.getModel().setRotation(preRotate);
					nextModel.setRotation(preRotate);
					lrModel.setRotation(preRotate);
					
					// If the first part already reaches the last row, nothing continues and the
					// chain is unlinked. Otherwise the continuation covers the rows after it: e.g.
					// rows 0 to 49 broken after row 19 give a fragment for rows 20 to 49.
					if(nextModel.getEndRow() >= endRow)
					{
						nextFrag.setPrevFrag(null);
						view.setNextFrag(null);
					}
					else
					{
						view.setNextView(null);
						nextModel.setStartRow(nextModel.getEndRow() + 1);
						nextModel.setEndRow(endRow);
						nextFrag.setModel(nextModel);
						nextFrag.setFragment(true);
						nextFragView = nextFrag;
					}
				}
			}
		}

		// Grid snapping grows the left inset until width plus left inset is a whole number of grid
		// pitches. Example: pitch 15, width 100, inset 5: 105 rounds up to 120, so 15 is added to
		// both the inset and x. Two area types are excluded.
		long elementType = ElementFactory.getAreaType(view.getStartOffset(view.getDocument()));
		// 按网格行距对齐
		if(span.snapToGrid && state.gridType != 0 && elementType != 1152921504606846976L && elementType != 2305843009213693952L && state.gridEnabled)
		{
			float tempStopX = view.getWidth() + view.getLeftInset();
			float fullLineSpan = 0f;
			while(tempStopX > 0)
			{
				float wl = state.gridPitch;
				fullLineSpan += wl;
				tempStopX -= wl;
			}
			fullLineSpan = fullLineSpan - view.getWidth() - view.getLeftInset();
			view.setLeftInset(view.getLeftInset() + fullLineSpan);
			view.setX(view.getX() + fullLineSpan);
		}		
		// Vertical alignment uses the line height computed above, not the view height.
		verAlignAdjust_L2R(view, lrHeight, span);
		view.getCacheObj().release();
		return nextFragView;
	}
	
	/**
	 * 对LinkRange进行布局：
	 * 根据span信息，当文档单行排列方向为从右到左，从上到下时，对LinkRange进行布局
	 * 
	 * @param le : 文档
	 * @param docInfo : 文档的元素的属性
	 * @param state : 布局状态
	 * @param span : ViewSpan
	 * @param view : LinkRange对象
	 * @param locationX : LinkRange对象在页面中的x位置
	 * @param locationY : LinkRange对象在页面中的y位置
	 * @param stopX : 可用宽度
	 * @param stopY : 可用高度
	 * @param isFrag : 是否产生片段
	 * @param flag : 布局标志
	 * @return 产生的片段对象，宽度为零时返回该对象本身
	 */
	public static LayoutView layoutLinkRange_Right2Left(Document2 le, DocAttrs docInfo, LayoutState state,
			ViewSpan span, LinkRangeView view, float locationX, float locationY, float stopX, float stopY,
			boolean isFrag, int flag)
	{
		if(view.getCacheObj() == null)
		{
			PooledCacheItem obj = PooledCacheItem.obtain(view);
			PageContainerView.paraCache.add(obj);
			view.setCacheObj(obj);
		}
		int mType = view.getType();
		boolean isLinkRange = (mType == 24);

		if(isLinkRange)
		{
			if(view.getModel() == null)
				view.setModel(SolidLinkUtils.resolveSheetLink(le, view.getElement()));
		}
		else if(view.getWorkTable() == null)
			view.setWorkTable(LinkRangeUtil.getWorkTable(le, view.getElement()));

		view.setInvalidate(true);
		view.getCacheObj().prepare();
		Element2 ele = view.getElement();
		float lrHeight = stopY - (span.topMargin + span.bottomMargin);
		if(!view.isFrag())
		{
			view.setRightInset(span.leadingInset + 3);
			stopX -= span.leadingInset;
		}

		// For a fragment, insets are swapped relative to the left-to-right method, and x is the
		// location minus the right inset.
		if(isFrag)
		{
			float bottomInset;
			if(span.textDirection == 1)
			{
				view.setTopInset(span.bottomMargin);
				bottomInset = span.topMargin;
			} 
			else
			{
				view.setTopInset(span.topMargin);
				bottomInset = span.bottomMargin;
			}
			view.setBottomInset(bottomInset);
			view.setLocation(locationX - view.getRightInset(), locationY + view.getTopInset());
		}

		view.deleteChild(view.getChildView(), true);
		view.setTextDirection(span.textDirection);
		LinkRangeView nextFragView = null;
		float lrWidth;
		if(stopX > 0)
		{
			float inset = PageRenderer.computeMargin(state, view, span, true);

			if(span.textDirection == 1)
				view.setRightInset(inset);
			else
				view.setLeftInset(inset);

			if(!view.isFrag())
			{
				Element2 linkEle = view.getElement();
				if(isLinkRange)
				{
					LinkRangeModel lModel = SolidLinkUtils.resolveSheetLink(le, linkEle);
					if(lModel == null)
					{
						view.getCacheObj().release();
						return nextFragView;
					}
					lrWidth = lModel.getWidth() + view.getLeftInset() + view.getRightInset();
					if(lrWidth == 0)
						lrWidth = 1;
					view.setModel(lModel);
				} 
				else
				{
					SheetTableView stv = LinkRangeUtil.getWorkTable(le, linkEle);
					if(stv == null)
					{
						view.getCacheObj().release();
						return nextFragView;
					}
					if(stv.getSheet() == null)
					{
						stv.adjustAfterOpen(MainTool.getContext(), le.getAuxSheet().getParent());
					}
					lrWidth = stv.getWPWidth() + view.getLeftInset() + view.getRightInset();
					view.setWorkTable(stv);
				}
			}
			else
			{
				lrWidth = view.getLayoutSpan((byte)0);
			}
			isFrag = false;
		} 
		else
		{
			lrWidth = 0;
		}
		
		if(lrWidth <= 0)
		{
			view.setSize(0, 0);
			nextFragView = view;
		}
		else
		{
			view.setInvalidate(false);
			view.setSize(lrWidth, lrHeight);
			view.setNextFrag(null);
			// 如果产生片段
			if(isFrag)
			{
				view.setLeftInset(0);
				LinkRangeView nextFrag = (LinkRangeView) view.getNextFrag();
				if(nextFrag == null)
					nextFrag = (LinkRangeView) PageViewFactory.createView(ele, isLinkRange ? (short)12 : (short)13, null);
				nextFrag.selected = view.selected;
				view.setNextFrag(nextFrag);
				nextFrag.setPrevFrag(view);
				nextFrag.setParent(view.getParent());
				nextFrag.setInvalidate(true);
				nextFrag.setFragOffset(view.getStartOffset(le), le);
				if(isLinkRange)
				{		
					LinkRangeModel lrModel = SolidLinkUtils.resolveSheetLink(le, view.getElement());						
					int endRow = lrModel.getEndRow();
					view.getModel().setEndRow(endRow);
					
					int preRotate = lrModel.getRotation();
					if(preRotate == 0 || preRotate == 2 || preRotate == 4)					
						view.getModel().setRotation(1);
					if(preRotate == 1 || preRotate == 3)
						view.getModel().setRotation(0);
					// A model without a sheet stops layout here with the view keeping its size.
					if(view.getModel().getSheet() == null)
					{
						view.getCacheObj().release();
						return nextFragView;
					}
					
					LinkRangeModel nextModel = breakLinkRange(view, (int)stopX);
					view.getModel().setRotation(preRotate);
					nextModel.setRotation(preRotate);
					lrModel.setRotation(preRotate);
					
					if(nextModel.getEndRow() >= endRow)
					{
						nextFrag.setPrevFrag(null);
						view.setNextFrag(null);
					}
					else
					{
						view.setNextView(null);
						nextModel.setStartRow(nextModel.getEndRow() + 1);
						nextModel.setEndRow(endRow);
						nextFrag.setModel(nextModel);
						nextFrag.setFragment(true);
						nextFragView = nextFrag;
					}
				}
			}
		}

		long elementType = ElementFactory.getAreaType(view.getStartOffset(view.getDocument()));
		// 按网格行距对齐
		if(span.snapToGrid && state.gridType != 0 && elementType != 1152921504606846976L && elementType != 2305843009213693952L && state.gridEnabled)
		{
			float tempStopX = view.getWidth() + view.getRightInset();
			float fullLineSpan = 0f;
			while(tempStopX > 0)
			{
				float wl = state.gridPitch;
				fullLineSpan += wl;
				tempStopX -= wl;
			}
			// The added and subtracted right inset cancel, so the new right inset is the rounded
			// span minus the width. Example: pitch 15, width 100, inset 5: 105 rounds to 120, the
			// right inset becomes 20 and x moves by 20.
			view.setRightInset(fullLineSpan - view.getWidth() - view.getRightInset() + view.getRightInset());
			float rightInset = view.getRightInset();
			view.setX(view.getX() + rightInset);
		}		
		verAlignAdjust_R2L(view, lrHeight, span);
		view.getCacheObj().release();
		return nextFragView;
	}
	
	/**
	 * 对LinkRange进行布局：
	 * 根据span信息，当文档排列方向为从上到下时，对LinkRange进行布局
	 * 
	 * @param le : 文档
	 * @param docInfo : 文档的元素的属性
	 * @param state : 布局状态
	 * @param span : ViewSpan
	 * @param lrView : LinkRange对象
	 * @param locationX : LinkRange对象在页面中的x位置
	 * @param locationY : LinkRange对象在页面中的y位置
	 * @param stopX : 可用宽度
	 * @param stopY : 可用高度
	 * @param isFrag : 是否产生片段
	 * @param flag : 布局标志
	 * @return 产生的片段对象，无法布局时返回该对象本身
	 */
	public static LayoutView layoutLinkRange_Top2Down(Document2 le, DocAttrs docInfo, LayoutState state, ViewSpan span,
			LinkRangeView lrView, float locationX, float locationY, float stopX, float stopY, boolean isFrag, int flag)
	{
		if(lrView.getCacheObj() == null)
		{
			PooledCacheItem obj = PooledCacheItem.obtain(lrView);
			PageContainerView.paraCache.add(obj);
			lrView.setCacheObj(obj);
		}
		int mType = lrView.getType();
		boolean isLinkRange = (mType == 24);
		
		if(isLinkRange)
		{
			if(lrView.getModel() == null)
				lrView.setModel(SolidLinkUtils.resolveSheetLink(le, lrView.getElement()));
		}
		else if(lrView.getWorkTable() == null)
			lrView.setWorkTable(LinkRangeUtil.getWorkTable(le, lrView.getElement()));
		
		lrView.setInvalidate(true);
		lrView.getCacheObj().prepare();
		Element2 ele = lrView.getElement();
		float lrWidth = stopX - (span.topMargin + span.bottomMargin);
		if(!lrView.isFrag())
		{
			float topInset = span.leadingInset;
			if(le.getSysSheet().getID() != 265537)
				topInset += 3;
			lrView.setTopInset(topInset);
			stopY -= topInset;
		}
		// For a fragment, left and right insets come from the span margins, swapped by text
		// direction, and the view is placed at the location plus its insets.
		if(isFrag)
		{
			float rightInset;
			if(span.textDirection == 1)
			{
				lrView.setLeftInset(span.bottomMargin);
				rightInset = span.topMargin;
			}
			else
			{
				lrView.setLeftInset(span.topMargin);
				rightInset = span.bottomMargin;
			}
			lrView.setRightInset(rightInset);
			lrView.setLocation(locationX + lrView.getLeftInset(), locationY + lrView.getTopInset());
		}
		
		lrView.deleteChild(lrView.getChildView(), true);
		lrView.setTextDirection(span.textDirection);
		LinkRangeView nextFragView = null;
		float lrHeight;
		boolean mustNewPage;
		if(stopY > 0)
		{
			float i_lrLeftInset = PageRenderer.computeMargin(state, lrView, span, true);
			if(span.textDirection == 1)
				lrView.setRightInset(i_lrLeftInset);
			else
				lrView.setLeftInset(i_lrLeftInset);
			// A positive computed margin also shifts x and locationX, which horAlignAdjust uses at
			// the end.
			if(i_lrLeftInset > 0f)
			{
				locationX += i_lrLeftInset;
				lrView.setX(lrView.getX() + i_lrLeftInset);
			}
			if(!lrView.isFrag())
			{
				Element2 linkEle = lrView.getElement();
				if(isLinkRange)
				{
					LinkRangeModel lModel = SolidLinkUtils.resolveSheetLink(le, linkEle);
					if(lModel == null)
					{
						lrView.getCacheObj().release();
						return nextFragView;
					}
					lrHeight = lModel.getHeight() + lrView.getTopInset() + lrView.getBottomInset();
					lrView.setModel(lModel);
				}
				else
				{
					SheetTableView stv = LinkRangeUtil.getWorkTable(le, linkEle);
					if(stv == null)
					{
						lrView.getCacheObj().release();
						return nextFragView;
					}
					if(stv.getSheet() == null)
					{
						stv.adjustAfterOpen(MainTool.getContext(), le.getAuxSheet().getParent());
					}
					lrHeight = stv.getWPHeight() + lrView.getTopInset();
					lrHeight = lrView.getBottomInset() + lrHeight;
					lrView.setWorkTable(stv);
				}
			}
			else 
				lrHeight = lrView.getLayoutSpan((byte)1);
			if(isLinkRange)
			{
				// A type 24 view's preview-range flag forces sizing even at zero height, and
				// rotations 1 and 3 make the view fill the remaining height.
				mustNewPage = lrView.getModel().isPreviewRange();
				int rotate = lrView.getModel().getRotation();
				if(rotate == 1 || rotate == 3)
					lrHeight = stopY;
			}
			else
			{
				mustNewPage = false;
			}
			if(lrView.getParent().getType() != 18)
			{            
				// Type 24 views and work tables without a chart (getTableChart below 0) may split
				// when taller than stopY, clamped to stopY. Work tables with a chart are never
				// split: if they do not fit, height becomes 0 so the view is pushed elsewhere.
				if(lrView.getType() != 25 || lrView.getWorkTable() == null || lrView.getWorkTable().getTableChart() < 0)
				{
					isFrag = lrHeight > stopY;
					if(!(stopY > lrHeight))
						lrHeight = stopY;
				}
				else
				{
					if(!(stopY > lrHeight))
						lrHeight = 0;
					isFrag = false;
				} 
			}
			else
			{
				isFrag = false;
			}
		}
		else
		{
			mustNewPage = false;
			lrHeight = 0;
		}
		// Zero height without a forced page returns the view itself for placement elsewhere.
		if(lrHeight <= 0 && !mustNewPage)
		{
			lrView.setSize(0, 0);
			nextFragView = lrView;
		}
		else
		{
			lrView.setInvalidate(false);
			lrView.setSize(lrWidth, lrHeight);
			lrView.setNextFrag(null);
			// The bottom inset is the span's trailing space, and 0 when the view is split.
			lrView.setBottomInset(span.trailingSpace);
			//当需要产生片段的时候
			if(isFrag)
			{
				lrView.setBottomInset(0);
				LinkRangeView nextFrag = (LinkRangeView) lrView.getNextFrag();
				if(nextFrag == null)
					nextFrag = (LinkRangeView) PageViewFactory.createView(ele, isLinkRange ? (short)12 : (short)13, null);
				nextFrag.selected = lrView.selected;
				lrView.setNextFrag(nextFrag);
				nextFrag.setPrevFrag(lrView);
				nextFrag.setParent(lrView.getParent());
				nextFrag.setInvalidate(true);
				nextFrag.setFragOffset(lrView.getStartOffset(le), le);
				if(isLinkRange)
				{
					int endRow = SolidLinkUtils.resolveSheetLink(le, lrView.getElement()).getEndRow();							
					lrView.getModel().setEndRow(endRow);
					
					LinkRangeModel prevLRModel = lrView.getModel();
					// The row range is broken at the remaining height.
					LinkRangeModel lrModel = breakLinkRange(lrView, (int)stopY);

					boolean willColAutoSplit = TextLayout.isBitSet(flag, 4);
					LinkRangeModel currentLRModel = lrView.getModel();
					// Unless bit 4 of flag is set, a first part holding a single row that is
					// taller than stopY after vertical scaling is undone: the previous model is
					// restored and the view itself is returned, so the whole row moves on.
					if(!willColAutoSplit && currentLRModel.getStartRow() == currentLRModel.getEndRow())
					{
						int startRow = currentLRModel.getStartRow();
						if(currentLRModel.getVertScale() * currentLRModel.getSheet().getRowHeight(startRow) > stopY)
						{
							lrView.setModel(prevLRModel);
							lrView.getCacheObj().release();
							return lrView;
						}
					}
					
					// If the break already reaches the final row, no fragment follows; otherwise
					// the fragment takes the rows after the first part, up to the original end
					// row.
					if(lrModel.getEndRow() >= endRow)
					{
						nextFrag.setPrevFrag(null);
						lrView.setNextFrag(null);
					}
					else
					{
						lrView.setNextView(null);
						int nextLRStartRow = lrModel.getEndRow() + 1;
						lrModel.setStartRow(nextLRStartRow);
						lrModel.setEndRow(endRow);
						
						nextFrag.setModel(lrModel);
						nextFrag.setFragment(true);
						nextFragView = nextFrag;
					}
				}
				else
				{	// 相当于重新做表格行的分拆计算
					lrView.setNextView(null);
					// A new work table is created by class name with the same first row, row and
					// column counts and chart, then split at stopY; the second part goes to the
					// next fragment.
					SheetTableView workTable_1 = (SheetTableView)ClassFactory.newInstance("emo.ss.ctrl.EmbedTable");			
					
					workTable_1.setFirstRow(lrView.getWorkTable().getFirstRow());
					workTable_1.setRowCount(lrView.getWorkTable().getRowCount());		
					workTable_1.setColumnCount(lrView.getWorkTable().getColumnCount());		
					workTable_1.setTableChart(lrView.getWorkTable().getTableChart());
					
					workTable_1.adjustAfterNew(MainTool.getContext(), lrView.getWorkTable().getSheet());
					SheetTableView workTable_2 = workTable_1.splitTable((int)stopY);						
					workTable_2.setColumnCount(lrView.getWorkTable().getColumnCount());
					//当不能完整地容纳第一行时，下一个frag设为null.
					if(workTable_1.getFirstRow() == -1 && workTable_1.getRowCount() == 1 && workTable_1.getWPHeight() > stopY)
					{
						// Here the row count is set to the second part's count plus one before the
						// view itself is returned.
						workTable_1.setRowCount(workTable_2.getRowCount() + 1);
						nextFrag.setParent(null);
						lrView.setNextFrag(null);
						nextFrag.setPrevFrag(null);
						lrView.setWorkTable(workTable_1);
						lrView.getCacheObj().release();
						return lrView;
					}

					lrView.setWorkTable(workTable_1);							
					nextFrag.setWorkTable(workTable_2);
					nextFrag.setFragment(true);
					nextFragView = nextFrag;
				}
			}
		}
		
		// Grid snapping applies only to the last view of a chain. A fragment uses a fixed top
		// inset of 3 and gets an absolute y, while a whole view shifts its current y. Example:
		// pitch 20, height 50, inset 3: 53 rounds up to 60, so 7 is added.
		long elementType = ElementFactory.getAreaType(lrView.getStartOffset(lrView.getDocument()));
		// 按网格行距对齐
		if(span.snapToGrid && state.gridType != 0 && elementType != 1152921504606846976L && elementType != 2305843009213693952L && state.gridEnabled
				&& lrView.getNextFrag() == null)
		{
			float topInset = lrView.getTopInset();
			if(lrView.isFrag())
				topInset = 3;
			float tempStopY = lrView.getHeight() + topInset;
			float fullLineSpan = 0f;
			while(tempStopY > 0)
			{
				float wl = state.gridPitch;
				fullLineSpan += wl;
				tempStopY -= wl;
			}
			fullLineSpan = fullLineSpan - lrView.getHeight() - topInset;
			lrView.setTopInset(topInset + fullLineSpan);
			if(lrView.isFrag())
				lrView.setY(fullLineSpan + 3);
			else
				lrView.setY(lrView.getY() + fullLineSpan);
		}		
		// Horizontal alignment is skipped when the parent has type 14.
		if(lrView.getParent().getType() != 14)
			horAlignAdjust(lrView, locationX, lrWidth, span);
		
		lrView.getCacheObj().release();
		return nextFragView;		   
	}

	/**
	 * Work table insertion is delegated to the document's handler 20.
	 */
	public static void pasteWorkTableInWP(SheetTableView stv, Document2 le, long offset)
	{
		WorkTableHandler handler = (WorkTableHandler)le.getHandler(20);
		handler.insertWorkTable(stv, le, offset);
	}
	
	/**
	 * Clamps a point into a rectangle. Example: (5, 70) in (10, 10, 100, 50) becomes (10, 60).
	 */
	public static Point2D.Float reLocateInParent(float x, float y, FloatRectangle r)
	{
		float x_tmp = r.getX();
		float y_tmp = r.getY();
		float width = r.getWidth();
		float height = r.getHeight();
		
		if(x < x_tmp)
			x = x_tmp;
		if(x > x_tmp + width)
			x = x_tmp + width;
		if(y < y_tmp)
			y = y_tmp;
		if(y > y_tmp + height)
			y = y_tmp + height;
		return new Point2D.Float(x, y);
	}
	
	//判断是否选中linkrange对象
	public static boolean selectCaret2LR(SimpleTextView comp)
	{
		long[] array = comp.getSelectionArray2();
		if(array != null && array[0] == 1 && array[3] - array[2] == 1)
		{
			LinkRangeView lv = getLRView(comp, array[2]);
			if(lv != null && (lv.getType() == 24 || lv.getType() == 25))
			{
				lv.selected = true;
				LinkRangeView lrvTmp = (LinkRangeView)lv.getNextFrag();
				while(lrvTmp != null)
				{
					lrvTmp.selected = true;
					lrvTmp = (LinkRangeView)lrvTmp.getNextFrag();
				}
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shifts a layout context horizontally so no child starts left of 0. The minimum starts at 0
	 * and takes ordinary children's left insets and the x of tables and link views, so only
	 * negative values count. Parent x becomes minus that minimum, zoomed when the container is a
	 * SimpleTextView, plus 25. Example: minimum -10, zoom 1.5: 15 + 25 = 40.
	 */
	public static void setNormalX4Fit(LayoutView parent)
	{
		ViewSequence seq = ((LayoutContext)parent).children;
		int l = seq.getSize();
		float offsetX = 0;
		float minX = 0;
		for(int i = 0; i < l; i++)
		{
			LayoutView lv = seq.getViewAt(i);
			if(lv.getType() != 4 && lv.getType() != 24 && lv.getType() != 25)
			{
				if(!(minX < lv.getLeftInset()))
					minX = lv.getLeftInset();
			}
			else
			{
				if(!(minX < lv.getX()))
					minX = lv.getX();
			}
		}
		if(minX < 0)
			offsetX = -minX;
		View view = parent.getContainer();
		parent.setX((view instanceof SimpleTextView ? offsetX * ((SimpleTextView)view).getZoom() : offsetX) + 25);
	}
	
	/**
	 * 窗口大小变化时，相应地调整处于编辑状态的表格对象的位置
	 * @param c
	 */
	public static void setTable4componentResize(SimpleTextView c)
	{
		if(c != null)
		{
			LinkRangeView lrv = getCurrentLR(c);
			if(lrv != null && lrv.getType() == 25)
			{
				SheetTableView stv = getWorkTable(c.getDocument(), lrv.getElement());
				if(stv != null && stv.isEditing())
				{
					FloatRectangle rect = PageViewFactory.obtainTempRect();
					rect = viewInComponent4Zoom(lrv, c.getZoom(), rect);
					stv.setLocation((int)rect.x, (int)rect.y);
					rect.dispose();
				}
			}
		}		
	}
	
	//结束编辑单元格
	public static void stopTableEdit(LinkRangeView lrv, SimpleTextView comp)
	{
		if(lrv != null && lrv.getType() == 25)
		{
			Element2 ele = lrv.getElement();
			if(ele == null)
				return;			
			
			// The offset is read before editing stops, so the selection reset uses the element's
			// start as it was.
			long offset = ele.getStartOffset(comp.getDocument());
			SheetTableView stv = getWorkTable(comp.getDocument(), ele);
			if(stv != null && stv.isEditing())
			{				
				WordProcessor gEditor = (WordProcessor) TextControl.getWordProcessor(comp);
				if(gEditor != null)
				{
					SimpleTextView primaryView = gEditor.getEditor();
					SimpleTextView altView = gEditor.getNextWord();
				
					ViewParent editor = stv.getEditor().getParent();
					//找到状态记录所在的窗口，来重设选区
					while(editor != null)
					{					
						if(editor == primaryView && primaryView != null)
						{
							primaryView.setWorkTableEditing(false);
							stv.stopEdit(primaryView);	
							
							Document2 le = primaryView.getDocument();
							// The view's width and height are each compared with both the stored
							// bounds and the table's WP size.
							if(lrv.getX() != currentRect.x || lrv.getY() != currentRect.y || lrv.getWidth() != currentRect.width || lrv.getHeight() != currentRect.height || stv.getWPWidth() != currentRect.width || stv.getWPHeight() != currentRect.height)
							{
								le.setParagraphAttributes(ele.getStartOffset(le), 1L, ele.getAttributes());
								SelectionOps.resetSelection(primaryView, offset);
							}
							break;
						}
						else if(editor == altView && altView != null)
						{					
							altView.setWorkTableEditing(false);
							stv.stopEdit(altView);	
							
							Document2 le = altView.getDocument();
							if(lrv.getX() != currentRect.x || lrv.getY() != currentRect.y || lrv.getWidth() != currentRect.width || lrv.getHeight() != currentRect.height || stv.getWPWidth() != currentRect.width || stv.getWPHeight() != currentRect.height)
							{
								le.setParagraphAttributes(ele.getStartOffset(le), 1L, ele.getAttributes());
								SelectionOps.resetSelection(altView, offset);
							}
							break;
						}
						editor = editor.getParent();
					}

					Document2 doc = comp.getDocument();
					STAttrStyleManager sm = (WPStyleManager)doc.getAttributeStyleManager();
					Element2 current = lrv.getElement();
					if(current != null)
						ele = current;
					if(ele != null)
					{
						int index = sm.getParaWorkTable(ele);
						// Writing the table back keeps column 91 in step with the edited table
						// object.
						ElementUtil.setObject(doc, doc.getAuxSheet(), 91, index, stv);
					}
					comp.requestFocus();
				}
				if(stv.isMustSave())
					comp.getDocument().getAuxSheet().mustSave(true);
			}
		} 
	}
	
	/**
	 * Hit tests a point against the link range views inside one text box shape. Top-level views of
	 * type 24 or 25 and those inside type 4 tables are collected without a hidden filter. A handle
	 * of a selected view records index + 55 in the click count. If the shape is selected and the
	 * point is within 3 of its rotate handle, false is returned so rotation takes precedence.
	 * Otherwise the point must lie inside both the view and the shape's rectangle to record 53 and
	 * return true.
	 */
	public static boolean textBoxHasLR(ShapeObject o, SimpleTextView comp, Point onPoint)
	{
		ShapeEditor editor = o.getDataByPointer();
		if(editor != null && editor instanceof TextObject)
		{
			ViewSequence seq = ((TextObject) editor).getView().getChildViews();
			ArrayList<LayoutView> list = new ArrayList<LayoutView>();
			Document2 le = comp.getDocument();
			int l = seq.getSize();
			for(int i = 0; i < l; i++)
			{
				LayoutView v = seq.getViewAt(i);
				
				if(v.getType() != 24 && v.getType() != 25)
				{
					if(v.getType() == 4)
					{
						getLRInFT(le, (TableView)v, list);
					}
				}
				else
				{
					list.add(v);
				}
			}
			if(list.size() == 0)
				return false;
			for(int i = 0; i < list.size(); i++)
			{
				LayoutView v = list.get(i);
				if(v.getType() == 24 || v.getType() == 25)
				{
					LinkRangeView lrv = (LinkRangeView) v;

					FloatRectangle fr = PageViewFactory.obtainTempRect();
					fr = viewInComponent4Zoom(v, comp.getZoom(), fr);
					
					if(lrv.selected)
					{
						Rectangle[] rects = getDianDian(fr);
						for(int j = 0; j < rects.length; j++)
						{
							if(rects[j].contains(onPoint.x, onPoint.y))
							{							
								MouseInputHandler mih = comp.getMouseManager().getTouchState().getViewInfo();
								mih.setClickCount(j + 55);
								fr.dispose();
								return true;
							}
						}
					}
				
					if(o.isSelected())
					{
						Point2D s = ShapeHandleUtil.drawRotateHandle(comp.getMediator().getView(), null, o, 1.0, 1.0, WPShapeUtil.getPagePoint(comp, onPoint), false);
						if(s != null && s.distance(onPoint.x, onPoint.y) <= 3.0)
						{
							fr.dispose();
							return false;
						}
					}

					Rectangle objectR = getObjectRect(o, comp, onPoint, comp.getZoom());
						
					if(!fr.contains(onPoint.x, onPoint.y) || !objectR.contains(onPoint.x, onPoint.y))
					{
						fr.dispose();
						continue;
					}
					comp.getMouseManager().getTouchState().getViewInfo().setClickCount(53);
					fr.dispose();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets y for vertical alignment in left-to-right layout: alignType 0 and 3 put the view at the
	 * bottom (stopY - height), 1 centres it, 2 uses the span's bottom margin, and values above 3
	 * change nothing. Example: stopY 60, height 20: 0 gives 40, 1 gives 20.
	 */
	private static void verAlignAdjust_L2R(LinkRangeView a, float stopY, ViewSpan info)
	{
		if(info.alignType > 3)
			return;
		float height = a.getHeight();
		float y;

		switch(info.alignType)
		{
			case 0:
				y = stopY - height;
				break;
			case 1:
				y = (stopY - height) / 2;
				break;
			case 2:
				y = info.bottomMargin;
				break;
			case 3:
				y = stopY - height;
				break;
			default:
				return;
		}
		a.setY(y);
	}
	
	/**
	 * Sets y for vertical alignment in right-to-left layout, offset by the span's top margin: 0
	 * puts it at the margin, 1 centres it, 2 places it at the bottom, and 3 or above changes
	 * nothing. Example: stopY 60, height 20, margin 4: 1 gives 24, 2 gives 44.
	 */
	private static void verAlignAdjust_R2L(LinkRangeView a, float stopY, ViewSpan info)
	{
		if(info.alignType >= 3)
			return;
		float height = a.getHeight();
		float y;
		
		switch(info.alignType)
		{
			case 0:
				y = info.topMargin;
				break;
			case 1:
				y = (stopY - height) / 2 + info.topMargin;
				break;
			case 2:
				y = stopY - height + info.topMargin;
				break;
			default:
				return;
		}
		a.setY(y);
	}
	
	/**
	 * Returns a view's bounds in the component multiplied by zoom. Example: (10, 20, 100, 50) at
	 * zoom 1.5 becomes (15, 30, 150, 75). When no component bounds exist, the passed rectangle
	 * comes back unscaled.
	 */
	public static FloatRectangle viewInComponent4Zoom(LayoutView viewNow, float zoom, FloatRectangle rect)
	{
		FloatRectangle scaleRect = BorderUtil.getViewInComponent(viewNow, rect);
		//如果返回null，则直接将rect的值返回
		if(scaleRect == null)
		{					
			return rect;
		}
		scaleRect.setBounds(scaleRect.x * zoom, scaleRect.y * zoom, scaleRect.width * zoom, scaleRect.height * zoom);
		return scaleRect;
	}
}
