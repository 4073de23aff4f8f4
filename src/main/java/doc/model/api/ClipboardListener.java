/*
 * Clipboard hook that is itself a DocumentHolder, called with a document range and the
 * DocumentMetadata for that transfer.
 */
package doc.model.api;

import app.editor.control.DocumentHolder;

public interface ClipboardListener extends DocumentHolder {
  /**
   * Copy and cut each return a two-dimensional int array.
   */
  public abstract int[][] copy(Document2 doc, long offs, long len, DocumentMetadata md);
  
  public abstract int[][] cut(Document2 doc, long offs, long len, DocumentMetadata md);
  
  public abstract long filter(long offs, long len);
  
  public abstract void paste(Document2 doc, long offs, long len, DocumentMetadata md);
  
  public abstract void remove(long offs, long len);
}
