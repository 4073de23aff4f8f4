/*
 * Declares two hooks, onBegin and onEnd, each given a document, a start and end offset, and a
 * WPClipItemInfo.
 */
package emo.wp.model.clip;

import doc.model.api.Document2;
import emo.wp.model.WPClipItemInfo;

public interface ClipItemCallback {
	
	public void onBegin(Document2 doc, long spos, long epos, WPClipItemInfo item);
	
	public void onEnd(Document2 doc, long spos, long epos, WPClipItemInfo item);

}
