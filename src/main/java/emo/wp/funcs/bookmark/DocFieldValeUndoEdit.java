/*
 * Undo record for a bookmark's hidden, print and read-only flags. It holds the old and new value
 * of each; undo applies the old three and redo the new three, then both repaint the document's
 * editor. The document is kept only to find that editor through TextControl.
 */
package emo.wp.funcs.bookmark;
import emo.simpletext.control.SimpleTextView;

import doc.model.api.Document2;

import emo.simpletext.control.TextControl;
import emo.doors.undo.EAbstractUndoableEdit;

public class DocFieldValeUndoEdit extends EAbstractUndoableEdit{
	private Document2 doc;
	private Bookmark bookmark;
    private boolean oldhide;
    private boolean newhide;
    private boolean oldprint;
    private boolean newprint;
    private boolean oldread;
    private boolean newread;
    
    public DocFieldValeUndoEdit(Document2 doc,Bookmark bookmark,boolean oldhide,boolean newhide,boolean oldprint
    		,boolean newprint,boolean oldread,boolean newread) {
    	this.doc = doc;
    	this.bookmark = bookmark;
    	this.oldhide = oldhide;
    	this.newhide = newhide;
    	this.oldprint = oldprint;
    	this.newprint = newprint;
    	this.oldread = oldread;
    	this.newread = newread;
    }
    
    @Override
    public void die() {
    	bookmark = null;
    	doc = null;
    }
    
	@Override
	public boolean redo() {
		bookmark.setHide(newhide);
		bookmark.setPrint(newprint);
		bookmark.setReadonly(newread);
		//书签内容改变,需要repaint()才能更新视图
		SimpleTextView textControl = TextControl.getInstance().getEWord(doc);
		if (textControl != null) {
			textControl.repaint2();
		}
		return true;
	}
	@Override
	public boolean undo() {
		bookmark.setHide(oldhide);
		bookmark.setPrint(oldprint);
		bookmark.setReadonly(oldread);
		//书签内容改变,需要repaint()才能更新视图
		SimpleTextView textControl = TextControl.getInstance().getEWord(doc);
		if (textControl != null) {
			textControl.repaint2();
		}
		return true;
	}
}
