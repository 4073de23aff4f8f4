/*
 * Undoes and redoes a plain text replacement by calling the document's replaceText in each
 * direction. Redo replaces length characters at offset with the new string. Undo replaces the new
 * string's length with the old string; for example, changing "cat" to "tiger" at 4 is undone by
 * replacing 5 characters at 4 with "cat".
 */
package emo.simpletext.model.undo;

import doc.model.api.Document2;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.wp.model.WPDocument;

public class ReplaceTextEdit extends EAbstractUndoableEdit {
	
	private Document2 doc;
    
    private long offset;
    
    private long length;
    
    private String oldStr;
    
    private String replace;
    
    /**
     * 构造函数
     * 
     * @param doc
     * @param offset
     * @param length
     * @param oldStr
     * @param replace
     */
    public ReplaceTextEdit(Document2 doc, long offset, long length, String oldStr, String replace) {
    	
    	this.doc = doc;
    	this.offset = offset;
    	this.length = length;
    	this.oldStr = oldStr;
    	this.replace = replace;
    	
    }
    
    @Override
    public void die() {
        doc = null;
        oldStr = null;
        replace = null;
    }

    @Override
    public boolean redo() {
    	super.redo();
    	((WPDocument)doc).replaceText(this.offset, this.length, this.replace);
        return true;
    }
    
    @Override
    public boolean undo() {
    	super.undo();
    	((WPDocument)doc).replaceText(this.offset, this.replace.length(), this.oldStr);
    	return true;
    }
}
