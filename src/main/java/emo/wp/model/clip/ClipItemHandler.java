/*
 * Declares three operations: copying a document range into a WPClipItemInfo for a workbook,
 * pasting such an item at an offset, and a generic handle call that takes any arguments.
 */
package emo.wp.model.clip;

import doc.model.api.Document2;
import emo.doors.DoorsWorkbook;
import emo.wp.model.WPClipItemInfo;

public interface ClipItemHandler {

	public WPClipItemInfo copy(Document2 doc, long spos, long epos, DoorsWorkbook book);

	public void paste(Document2 tdoc, long offs, WPClipItemInfo item);

	public void handle(Object... args);

}
