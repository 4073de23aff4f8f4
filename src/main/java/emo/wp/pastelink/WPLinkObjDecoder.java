/*
 * Turns a clipboard ClipItem into a link object that points back at its source.
 * convertClipItemToLinkObject finds the source workbook and sheet by name and ID, then takes one
 * of two paths. When the first root's second value is 1769472 or 2359296, a copied shape gets an
 * auxiliary link from the workbook's link info. Otherwise the WPClipItemInfo's copied offset IDs
 * are passed to the source document's paste-link handler to get a text link.
 * convertClipItemToPasteAsLink wraps the result in a PasteLink or a WPPasteLink with type 6.
 */
package emo.wp.pastelink;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.Link;
import emo.system.link.pastelink.LinkFactory;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.system.link.pastelink.SheetLink;
import emo.wp.control.TextObject;
import emo.wp.model.WPClipItemInfo;

public class WPLinkObjDecoder implements LinkFactory {
	
	@Override
	public RangeLinkable convertClipItemToLinkObject(ClipItem clipItem, int pasteLinkType) {
		DoorsWorkbook book = DoorsRegistry
				.findBook(clipItem.getSourceBinderName());
		// A missing book or a missing sheet yields null.
		if (book == null)
			return null;
		DoorsSheet doc = book.getDoorsSheet(clipItem.getSourceSheetID());
        if (doc == null){
            return null;
        }
		int[][][] roots = clipItem.getRoots();
		// Only roots[0][0] is read; its entries 3 and 4 locate the cell object in the data
		// binder's sheet.
		if (roots != null
				&& (roots[0][0][1] == 1769472 || roots[0][0][1] == 2359296)) {
                Object obj = clipItem.getDataBinder().getSheetByID(clipItem.getSourceSheetID())
                        .getCellObject(roots[0][0][3], roots[0][0][4]);
                if (obj instanceof ShapeObject){ // 复制文本框
                    ShapeObject tobj = clipItem.getCopyObj();
                    // A ShapeObject cell without a copy object falls through to null.
                    if (tobj != null){
                        return book.getLinkInfo().getOrCreateAuxLink(
                                doc.getAuxSheet(), tobj.getObjectID(),
                                PasteLinkUtils.getPasteLinkType());
                    }
                }

		} else { // 复制文档
			// Without a WPClipItemInfo assistant the result is null.
			if (clipItem.getAssistant() instanceof WPClipItemInfo) {
                WPClipItemInfo aobj = (WPClipItemInfo) clipItem.getAssistant();
                ShapeObject sobj = aobj.sobj;
                Document2 doc0 = null;
                int[] offsetIDs = aobj.getCopyOffsetIDs();
                // A text-box shape with a live view makes its document the link source and keeps
                // the shape; otherwise the shape is dropped and the sheet's document is used.
                if(sobj != null && sobj.getDataByPointer() instanceof TextObject) {
					SimpleTextView ev = ((TextObject)sobj.getDataByPointer()).getEWord();
					if(ev != null) {
                        doc0 = ev.getDocument();
						//link创建位置为文本框内，而创建对象类型是文档文本
                    }else{
                        sobj = null;
                    }
                }else{
                    sobj = null;
                }
                if(doc0 == null)
                	doc0 = PasteLinkUtils.getDocumentForSheet(clipItem.getSourceBinderName(), clipItem.getSourceSheetID());
				// offsetIDs[0] and [1] are the position IDs of the copied start and end, handed to
				// the paste-link handler in slot 1.
				if (doc0 != null && offsetIDs != null) {
					return ((PasteLinkHandler) doc0
							.getHandler(1))
							.getOrCreateLink(offsetIDs[0], offsetIDs[1], pasteLinkType, sobj);
				}
			}

		}

		return null;
	}

	@Override
	public DocumentLinkable convertClipItemToPasteAsLink(ClipItem item) {
		// Type 6 is used both for the lookup and for the link built from it.
		Link pe0 = this.convertClipItemToLinkObject(item, 6);
		DocumentLinkable link = null;
		if(pe0 instanceof SheetLink){
			link = new PasteLink(pe0.getSourceBinderName(), pe0.getSourceBinderName(), pe0
					.getSheetID(), ((SheetLink)pe0).getPointer(), 6,
					(short) item.getSourceObjectType());
			((PasteLink)link).setProjectName(pe0.getSourceBinderName());
		}else if (pe0 instanceof TextPasteLink) {
			TextPasteLink pl = (TextPasteLink) pe0;
			// The range is the text link's start and end positions in the document of its sheet;
			// createRangeEdit(false) runs after the project name is set.
			link = new WPPasteLink(
					PasteLinkUtils.getDocumentForSheet(item.getSourceBinderName(), pl
							.getSheetID()), pl.getStartPosition(), pl
							.getEndPosition(),
					6,
					pl.getShape());
			((WPPasteLink)link).setProjectName(pe0.getSourceBinderName());
			((WPPasteLink)link).createRangeEdit(false);
		}

		// Null when the lookup gave null or a link of another kind.
		return link;
	}
	



}
