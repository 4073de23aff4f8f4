/*
 * Answers link requests about shapes in word-processing documents, dispatched by handleLinkShape
 * on an integer type with untyped arguments cast in a fixed order. The requests find the editor
 * mediator for a sheet, move the caret to a shape, and tie a hyperlink to a hidden bookmark.
 * Others turn an OLE shape into a paste link, rebind text links inside text boxes to those boxes,
 * and delete the links of a removed text box. Links are scanned in two rows of the shape's sheet,
 * 80 for TextPasteLink objects and 79 for WPPasteLink objects. The edit-producing requests return
 * an ECompoundEdit that is ended before it is returned.
 */
package emo.wp.pastelink;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import app.solid.SolidLinkUtils;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.file.formatinfo.FormatInfoHelper;
import emo.main.ApplicationPane;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.Link;
import emo.system.link.pastelink.LinkShapeHandler;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkHandler;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;

import java.util.Vector;

public class WPLinkShapeHandler implements LinkShapeHandler{

	/**
	 * 把每个图形范围内的文本链接重新绑定到该图形的ID上。
	 * */
	private UndoEdit2 adjustLinkID(ShapeObject[] ss){
		ECompoundEdit cmp = new ECompoundEdit();
		// Holds the old ID of the most recent link changed; it is not reset per shape, so each
		// LinkUndoEdit receives that latest value.
		int pre = -1;
		for(int i = 0;i < ss.length;i++){
			// Skips empty slots, slide holders and shapes whose data is not a TextObjectEditor;
			// editors without a range are skipped next.
			if(ss[i] == null || ss[i].isSlideHolder() || !(ss[i].getDataByPointer() instanceof TextObjectEditor)){
				continue;
			}
			TextObjectEditor obj = (TextObjectEditor) ss[i].getDataByPointer();
			if(obj.getRange() == null){
				continue;
			}
			long start0 = obj.getStartOffset();
			long end0 = obj.getEndOffset();
			// Holds the shape's sheet, whose rows 80 and 79 are scanned; without one the shape is
			// skipped.
			DoorsSheet book = ss[i].getCellObjectSheet();
			if (book == null)
				continue;
			Vector<Link> vec = new Vector<>();
			int col = book.getColumnCount(80);
			for (int cc = 0; cc < col; cc++) { //更新textLink中ShapeID为文本框的id，即将link绑定到图形上。
				Object cmon = book.getCellObject(80, cc);
				if (cmon instanceof TextPasteLink) {
					TextPasteLink link = (TextPasteLink) cmon;
					// The whole link span must lie inside the editor's offsets: an editor at 100
					// to 200 takes a link at 120 to 180 but not one at 90 to 150.
					if(start0 <= link.getStartPosition()
							&& end0 >= link.getEndPosition()){
						pre = link.getShapeID();
						link.setShapeID(ss[i].getObjectID());
						book.modifyCellObject(80, cc, link);
						vec.add(link);
					}
				}
			}
			col = book.getColumnCount(79);
			for(int cc = 0;cc < col;cc++){
				Object comm = book.getCellObject(79, cc);
				if(comm instanceof WPPasteLink){
					WPPasteLink link = (WPPasteLink) comm;
					Vector<Long> vl = link.getLinkPositions();
					if(vl == null)
						continue;
					// Positions come as start and end pairs, so p steps by two; the first pair
					// inside the range rebinds the link and ends the check of its remaining pairs.
					for(int p = 0; p < vl.size(); p++,p++){
						if(start0 <= vl.get(p) && end0 >= vl.get(p+1)){//包含就修改
							pre = link.getObjectID();
							link.setObjectID(ss[i].getObjectID());
							book.modifyCellObject(79, cc, link);
							vec.add(link);
							break;
						}
					}
				}
			}
			// Adds one undo edit per shape that reached this point, even when vec is empty.
			cmp.addEdit(new LinkUndoEdit(vec, pre, ss[i].getObjectID()));
		}
		cmp.end();
		return cmp;
	}

	/**
	 * Returns the editor's mediator only when its document's system sheet has the requested ID,
	 * otherwise null; the pane must be a WordProcessor.
	 */
	private EditorController getMediator(ApplicationPane pane, int sheetID) {
		WordProcessor wp = (WordProcessor) pane;
		if (wp.getEditor() != null
				&& wp.getEditor().getDocument() != null
				&& wp.getEditor().getDocument().getSysSheet().getID() == sheetID) {
			return wp.getEditor().getMediator();
		}
		return null;
	}

	/**
	 * Moves the caret to the shape's anchor offset, unless one character at that offset cannot be
	 * edited.
	 */
	private void gotoPos(EditorController mediator, ShapeObject obj) {
		SimpleTextView c = (SimpleTextView) mediator.getView().getComponent();
		long pos = WPShapeUtil.getShapeOffset(c.getDocument(), obj);
		if (!EditorUtil.canEdit(c, pos, 1)) {
			return;
		}
		SelectionOps.moveCaret(c, pos, false);
	}

	/**
	 * With a type 1 assistant holding position IDs under content key 29, the bookmark spans those
	 * positions; otherwise it spans 0 to 0. When a hidden bookmark is created, the hyperlink is
	 * pointed at "#" plus its name; when creation returns null, the hyperlink is left unchanged.
	 */
	private void handleHyperLink(Document2 doc, ClipItem clipItem, HyperLink link) {

		BookmarkHandler handler = ((BookmarkHandler) doc
				.getHandler(0));
		long begin = 0l, end = 0l;
		int[] ids;

		if (clipItem.getAssistant().getType() == 1
				&& (ids = (int[]) clipItem.getAssistant().getContent(
						29)) != null) {

			WPDocument wpDoc = (WPDocument) doc;
			begin = wpDoc.getPM2().getPosition(ids[0]);
			end = wpDoc.getPM2().getPosition(ids[1]);
		}
		Bookmark mark = handler.createHideBookmark(begin, end, 1);
		if (mark != null) {
			link.setWPBookmarkName(mark.getName());
			link.setHyperlink(0, "#" + mark.getName());
		}
	}

	/**
	 * 把ole对象转成粘贴链接
	 */
	private boolean oleToLink(DoorsSheet dsheet, ShapeObject sobj, com.android.java.awt.image.BufferedImage image) {
		 // Without a document for the main sheet or a view for it, false is returned and nothing
		 // changes.
		 Document2 doc = TextControl.getInstance().getDocument(dsheet.getMainSheet());
         if (doc == null){
             return false;
         }
         SimpleTextView ev = TextControl.getInstance().getEWord(doc);
         if (ev == null){
             return false;
         }
         Document2 tdoc = ev.getDocument();
         // Temporary position IDs at the start and end of the view's document, removed right after
         // the lookup whatever it returns.
         int soff = tdoc.getPM2().addPosition(0, false);
         int eoff = tdoc.getPM2().addPosition(tdoc.getLength(0), false);
		TextPasteLink pk = ((emo.wp.pastelink.PasteLinkHandler) tdoc
				.getHandler(1))
				.getOrCreateLink(soff, eoff, 1, null);
		tdoc.getPM2().removePosition(soff);
		tdoc.getPM2().removePosition(eoff);
		if (pk == null) {
			return false;
		}

		pk.setLinkType(1);
		// The picture is the view rendered at the shape's size, unless an icon image is given and
		// the shape shows its icon; then the shape takes the icon image's size and that image is
		// drawn.
		com.android.java.awt.image.BufferedImage img = FormatInfoHelper
				.createImage(ev, 0, (int) sobj.getWidth(), (int)sobj.getHeight());
		if (image != null && sobj.getIsShowIcon() == 1) {
			sobj.setSize(image.getWidth(),  image.getHeight());
			PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), sobj, image);//重新绘制一个带icon 的picture
		}else
			PasteLinkUtils.refreshLinkPicture(MainTool.getCanvas(), sobj, img);

		// The shape gets a PasteLink of the text link's type, the workbook's link info records an
		// undo for it, and the shape is pointed at row 79 and the link's column.
		PasteLink lobj = new PasteLink(sobj
				.getCellObjectSheet(), sobj.getObjectID(),
				pk.getLinkType());
		sobj.getCellObjectSheet().getParent().getLinkInfo().createLinkUndo(pk, lobj);

		sobj.setLinkRow(79);
		sobj.setLinkCol(lobj.getColNumber());

		return true;
	}

	public int getType() {
		return 1;
	}
	
	/**
	 * Unknown types return null; type 10 returns a Boolean, 12 a mediator or null, and 14 and 19
	 * an undo edit.
	 */
	@Override
	public Object handleLinkShape(int type, Object... args) {
		switch (type) {
		case 12:
			return getMediator((ApplicationPane) args[0], (Integer) args[1]);
		case 4:
			gotoPos((EditorController)args[0], (ShapeObject)args[1]);
			return null;
		case 10:
			return oleToLink((DoorsSheet) args[0], (ShapeObject) args[1], (com.android.java.awt.image.BufferedImage) args[2]);
		case 13:
			handleHyperLink((Document2) args[0], (ClipItem) args[1], (HyperLink) args[2]);
			return null;
		case 19://删除obj对应的Link
			return removeTextBox((DoorsSheet) args[0], (ShapeObject) args[1], (PasteLinkHandler) args[2]) ;
		case 14:
			return adjustLinkID((ShapeObject[]) args[0]);
		default:
			return null;
		}
		
	}

	/**
	 * Collects deletions for text links whose shape ID matches this shape and for allowed
	 * WPPasteLinks whose object ID matches.
	 */
	private UndoEdit2 removeTextBox(DoorsSheet book, ShapeObject obj, PasteLinkHandler plHandler){
		ECompoundEdit cmp = new ECompoundEdit();
		int col = book.getColumnCount(80);
		for (int cc = 0; cc < col; cc++) {
			Object cmon = book.getCellObject(80, cc);
			if (cmon instanceof TextPasteLink) {
				TextPasteLink link = (TextPasteLink) cmon;
				if(link.getShapeID() == obj.getObjectID())//删除textobj
					cmp.addEdit(link.sourceDelete());
			}
		}
		col = book.getColumnCount(79);
		for(int cc = 0;cc < col;cc++){
			Object comm = book.getCellObject(79, cc);
			if(comm instanceof WPPasteLink && PasteLinkUtils.isLinkTypeAllowed((WPPasteLink)comm)
					&& ((WPPasteLink)comm).getObjectID() == obj.getObjectID()){//删除shape
				cmp.addEdit(((WPPasteLink)comm).targetDelete(null));
			}
		}
		// For app type 0 the shape's data is cast to TextObjectEditor, and every solid in its text
		// range has its linked object deleted too.
		if(book.getAppType() == 0){
			TextObjectEditor edtor = (TextObjectEditor) obj.getDataByPointer();
			if(edtor.getEWord() != null && edtor.getEWord().getDocument() != null){
				ShapeObject[] ss = SolidLinkUtils.findSolidsInRange(edtor.getEWord().getDocument(),
						edtor.getStartOffset(), edtor.getEndOffset());
				if(ss != null) {
                    for (int i = 0; i < ss.length; i++) {
                        cmp.addEdit(plHandler.deleteLinkedObject(book, ss[i]));
                    }
                }
			}
		}
		cmp.end();
		return cmp;
	}
	
	
}
