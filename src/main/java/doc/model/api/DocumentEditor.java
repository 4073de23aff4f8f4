/*
 * Editing operations inherited by both Document2 and Interruptible: inserting and removing text,
 * breaks, notes and shape leaves, clipboard transfer, case changes, and attribute or style changes
 * at leaf, paragraph and section level, all addressed by long document offsets.
 */
package doc.model.api;

import emo.system.link.ClipItem;

/**
 * 文档编辑器  提供文档编辑相关操作接口
 */
public interface DocumentEditor {
  public abstract void changeCase(long start, long length, int flag);
  
  /**
   * Takes an array of offsets instead of one offset and length.
   */
  public abstract void copy(long[] offsets, ClipItem clipItem);
  
  public abstract void insertBreak(long offset, AttributeSet2 attrs, int type, int mode);
  
  public abstract void insertNote(long offset, AttributeSet2 attrs, int type, String noteContent, int mode);
  
  public abstract void insertShapeLeaf(long offset, AttributeSet2 attrs);
  
  /**
   * Of the three insertString overloads here, only this one returns a long.
   */
  public abstract long insertString(long offset, String text, AttributeSet2 leafAttrs);
  
  public abstract void insertString(long offset, String text, AttributeSet2 leafAttrs, AttributeSet2 paraAttrs, int mode);
  
  /**
   * Takes an array of texts, an array of attribute sets and one attribute string.
   */
  public abstract void insertString(long offset, String[] texts, String textAttr, AttributeSet2[] textsAttr);
  
  public abstract void moveShapeLeaf(long from, long to);
  
  public abstract void paste(long offset, ClipItem clipItem);
  
  public abstract void remove(long offset, long length);
  
  public abstract void removeShapeLeaf(long offset, long length);
  
  public abstract void setDocAttributes(AttributeSet2 docAttr);
  
  public abstract void setLeafAttributes(long offset, long length, AttributeSet2 attrs);
  
  public abstract void setLeafStyle(long offset, long length, int styleIndex);
  
  /**
   * Unlike the overload below, this one takes an offset plus int start and end bounds rather than
   * a long start and length.
   */
  public abstract void setParagraphAttributes(long offset, int start, int end, AttributeSet2 paraAttrs);
  
  public abstract void setParagraphAttributes(long start, long length, AttributeSet2 paraAttrs);
  
  public abstract void setParagraphStyle(long offset, long length, int styleIndex);
  
  public abstract void setSectionAttributes(long offset, long length, AttributeSet2 docAttr);
}
