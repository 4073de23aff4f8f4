/*
 * Turns a clipboard item copied from a presentation into a link object. Both methods first look up
 * the source workbook by the item's binder name and the sheet by its sheet ID, and return null if
 * either is missing. Only an item whose assistant is a PGClipItemInfo yields a link; any other
 * assistant gives null. convertClipItemToLinkObject picks the kind of range link from the info
 * type. convertClipItemToPasteAsLink always builds a PasteLink to the copied slide and relinks it
 * at once.
 */
package emo.pg.pastelink;

import app.content.ContentHolder;
import app.editor.ShapeObject;

import emo.commonobj.pg.PGClipItemInfo;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.doors.SheetContainer;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.LinkFactory;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.TextObject;
import emo.wp.pastelink.PasteLinkHandler;

public class PGLinkObjDecoder implements LinkFactory {

	/* (non-Javadoc)
	 * @see emo.system.link.pastelink.LinkFactory#convertClipItemToLinkObject(emo.system.link.ClipItem, int)
	 */
	@Override
	public RangeLinkable convertClipItemToLinkObject(ClipItem sourceItem, int refreshType) {
		DoorsWorkbook doc = DoorsRegistry.findBook(sourceItem.getSourceBinderName());
		if (doc == null) {
			return null;
		}

		DoorsSheet sourceSheet = doc.getDoorsSheet(sourceItem.getSourceSheetID());
		if (sourceSheet == null) {
			return null;
		}

		RangeLinkable slink = null;

		ContentHolder subHolder = sourceItem.getAssistant();
		if (subHolder instanceof PGClipItemInfo) {
			PGClipItemInfo copyAssistant = (PGClipItemInfo) subHolder;
			final int infoType = copyAssistant.getInfoType();

			// Info types 1, 2 and 3 are handled; any other value leaves slink null, so null is
			// returned.
			switch (infoType) {
			case 1:
				// Type 1 works on the text clip item of the first node. Only a node holder of type
				// 1 is handled, and a missing position array returns null. The first two entries
				// of pos are handed to the handler as the range.
				ClipItem wordItem = copyAssistant.getNode(0).getTextContentClipItem();
				ContentHolder wordNodeHolder = wordItem.getAssistant();
				if (wordNodeHolder.getType() == 1) {
					ShapeObject shape = (ShapeObject) wordNodeHolder.getContent(53);
					int[] pos = (int[]) wordNodeHolder.getContent(29);
					if(pos == null) {
						return null;
					}

					if (shape != null && shape.getDataByPointer() instanceof TextObject) {

						// slide holders link through the default position, other shapes through their own object
						boolean isMaster = shape.isSlideHolder();
						
						// The handler comes from the document resolved for the word item's own
						// binder name and sheet ID, not from doc. A slide holder uses pointer 0
						// and object -1, while any other text shape uses the fixed pointer
						// constant with its own object ID.
						PasteLinkHandler linkHandler = (PasteLinkHandler) PasteLinkUtils.getDocumentForSheetAt(
								wordItem.getSourceBinderName(),
								wordItem.getSourceSheetID(), isMaster ? 0L : 5764607523034234880L, 
								isMaster ? - 1: shape.getObjectID()).getHandler(1);
						slink = linkHandler.getOrCreateLink(pos[0], pos[1], refreshType, shape);
					} else {
						// With no shape, or a shape not backed by a TextObject, the default
						// position (0, -1) is used and no shape is passed to the link.
						PasteLinkHandler linkHandler = (PasteLinkHandler) PasteLinkUtils.getDocumentForSheetAt(
								wordItem.getSourceBinderName(),
								wordItem.getSourceSheetID(), 0L, -1).getHandler(
								1);
						slink = linkHandler.getOrCreateLink(pos[0], pos[1], refreshType, null);
					}
				}
				break;
			case 3:
				// Type 3 links to the slide itself, keyed by the slide ID, with link type 11.
				slink = doc.getLinkInfo().getOrCreateAuxLink(sourceSheet, copyAssistant.getSlideID(), 11);
				break;
			case 2:
				// Type 2 links to the copied shape by its object ID, using the current paste link
				// type; with no copy object the result stays null.
				ShapeObject copyObj = sourceItem.getCopyObj();
				if (copyObj != null) {
					slink = doc.getLinkInfo().getOrCreateAuxLink(sourceSheet,
							copyObj.getObjectID(), PasteLinkUtils.getPasteLinkType());
				}
				break;
			}
		}
		return slink;
	}

	/* (non-Javadoc)
	 * @see emo.system.link.pastelink.LinkFactory#convertClipItemToPasteAsLink(emo.system.link.ClipItem)
	 */
	@Override
	public DocumentLinkable convertClipItemToPasteAsLink(ClipItem sourceItem) {
		SheetContainer doc = DoorsRegistry.findBook(sourceItem.getSourceBinderName());
		if (doc == null) {
			return null;
		}

		DoorsSheet sourceSheet = doc.getDoorsSheet(sourceItem.getSourceSheetID());
		if (sourceSheet == null) {
			return null;
		}

		DocumentLinkable slink = null;

		ContentHolder subHolder = sourceItem.getAssistant();
		if (subHolder instanceof PGClipItemInfo) {
			PGClipItemInfo copyAssistant = (PGClipItemInfo) subHolder;
			// Link type 6 addresses the slide by its ID on the main sheet; relink is called right
			// after creation so the new link is bound to its source before it is returned.
			slink = new PasteLink(sourceSheet.getMainSheet(), copyAssistant.getSlideID(), 6);
			((PasteLink) slink).relink();
		}
		return slink;
	}

}
