package doc.model.api;

/**
 * Bidirectional text handling; every call takes the document explicitly instead of holding one.
 */
public abstract interface BidiStrategy {
  public abstract void resolveBidi(Document2 paramDocument2, long paramLong1, long paramLong2, boolean paramBoolean);
  
  public abstract Element2 getBidiRun(Document2 paramDocument2, long paramLong);
  
  public abstract void reverseBidi(Document2 paramDocument2, long paramLong1, long paramLong2, boolean paramBoolean);
  
  public abstract void adjustBidi(Document2 paramDocument2, long paramLong1, long paramLong2, boolean paramBoolean);
}
