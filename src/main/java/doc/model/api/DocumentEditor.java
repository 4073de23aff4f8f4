package doc.model.api;

import emo.system.link.ClipItem;

/**
 * 文档编辑器  提供文档编辑相关操作接口
 */
public interface DocumentEditor {
  public abstract void changeCase(long paramLong1, long paramLong2, int paramInt);
  
  /**
   * Takes the offsets as one array rather than a start and end pair, unlike the copy methods on
   * Document2.
   */
  public abstract void copy(long[] paramArrayOfLong, ClipItem paramClipItem);
  
  public abstract void insertBreak(long paramLong, AttributeSet2 paramAttributeSet2, int paramInt1, int paramInt2);
  
  public abstract void insertNote(long paramLong, AttributeSet2 paramAttributeSet2, int paramInt1, String paramString, int paramInt2);
  
  public abstract void insertShapeLeaf(long paramLong, AttributeSet2 paramAttributeSet2);
  
  /**
   * The only insertString here that returns a value, a long; the other overloads return nothing.
   */
  public abstract long insertString(long paramLong, String paramString, AttributeSet2 paramAttributeSet2);
  
  public abstract void insertString(long paramLong1, String paramString, AttributeSet2 paramAttributeSet21, AttributeSet2 paramAttributeSet22, int paramInt);
  
  public abstract void insertString(long paramLong, String[] paramArrayOfString, String paramString, AttributeSet2[] paramArrayOfAttributeSet2);
  
  public abstract void moveShapeLeaf(long paramLong1, long paramLong2);
  
  public abstract void paste(long paramLong, ClipItem paramClipItem);
  
  public abstract void remove(long paramLong1, long paramLong2);
  
  public abstract void removeShapeLeaf(long paramLong1, long paramLong2);
  
  /**
   * Document2 adds an overload that also takes a boolean.
   */
  public abstract void setDocAttributes(AttributeSet2 paramAttributeSet2);
  
  public abstract void setLeafAttributes(long paramLong1, long paramLong2, AttributeSet2 paramAttributeSet2);
  
  public abstract void setLeafStyle(long paramLong1, long paramLong2, int paramInt);
  
  /**
   * Takes an offset plus two ints, unlike the two-offset range form below.
   */
  public abstract void setParagraphAttributes(long paramLong, int paramInt1, int paramInt2, AttributeSet2 paramAttributeSet2);
  
  public abstract void setParagraphAttributes(long paramLong1, long paramLong2, AttributeSet2 paramAttributeSet2);
  
  public abstract void setParagraphStyle(long paramLong1, long paramLong2, int paramInt);
  
  public abstract void setSectionAttributes(long paramLong1, long paramLong2, AttributeSet2 paramAttributeSet2);
}
