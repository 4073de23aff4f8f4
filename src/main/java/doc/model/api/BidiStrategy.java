/*
 * Strategy for bidirectional text, applied to offset and length ranges of a given Document2.
 */
package doc.model.api;

public abstract interface BidiStrategy {
  public abstract void resolveBidi(Document2 doc, long offset, long length, boolean keepAttr);
  
  /**
   * Looks up the bidi run element at an offset.
   */
  public abstract Element2 getBidiRun(Document2 doc, long offset);
  
  public abstract void reverseBidi(Document2 doc, long offset, long length, boolean keepAttr);
  
  public abstract void adjustBidi(Document2 doc, long offset, long length, boolean keepAttr);
}
