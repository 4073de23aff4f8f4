/*
 * Holds one page's layout: the first and last paragraph and line it covers, filled in order by
 * addLine, plus offsets, size, top and drawing bounds set by callers. reset clears the line range,
 * count and offsets but keeps the page index, size and bounds, so a page can be reused; reset(int)
 * also changes the line capacity. isVisible tests the bounds against a viewport rectangle.
 */
package com.syrotro.vivo.txtreader.view;

import android.graphics.RectF;

public class PageView  {
  private int pageIndex;
  private float width;
  private float top;
  private float height;
  private RectF bounds = new RectF();

  private int startParaIndex;
  private int endParaIndex;
  private int startLineIndex;
  private int endLineIndex;
  private int lineCount = 0;

  public long startOffset;
  public long endOffset;
  private int maxLine;

  public PageView(int index, int maxLine) {
    this.pageIndex = index;
    this.maxLine = maxLine;
    // The key is a random whole number from 0 to 999 times the next value of the shared counter; a
    // random value of 0.4213 with the counter reaching 5 gives 421 × 5 = 2105.
    this.key =(int)(Math.random() * 1000) * getLongId();
  }

  public void reset() {
    startParaIndex = endParaIndex = startLineIndex = endLineIndex = lineCount = 0;
    startOffset = endOffset = 0;
  }

  public void reset(int maxLine) {
    reset();
    this.maxLine = maxLine;
  }

  /**
   * The first line added to an empty page fixes the start paragraph and line, and each call moves
   * the end. isFull is not checked here.
   */
  public void addLine(int paraIndex, int lineIndexInPara) {
    if (lineCount == 0) {
      startParaIndex = paraIndex;
      startLineIndex = lineIndexInPara;
    }
    endParaIndex = paraIndex;
    endLineIndex = lineIndexInPara;
    lineCount++;
  }

  public int getLineCount() {
    return lineCount;
  }

  public boolean isFull() {
    return lineCount >= maxLine;
  }

  public int getMaxLine() {
    return maxLine;
  }

  public int getPageIndex() {
    return pageIndex;
  }


  public synchronized long getLongId() {
    return ++longId;
  }

  private long key;
  public long getKey() {
    return key;
  }

  private boolean isLoading;
  public boolean isLoading() {
    return isLoading;
  }

  public void setLoading(boolean loading) {
    isLoading = loading;
  }

  public boolean isVisible(RectF rect) {
    return RectF.intersects(rect, bounds);
  }

  public int getEndLineIndex_endPara() {
    return endLineIndex;
  }

  public long getEndOffset() {
    return endOffset;
  }

  public int getEndParaIndex() {
    return endParaIndex;
  }

  public float getHeight() {
    return height;
  }

  public RectF getBounds() {
    return bounds;
  }

  public int getStartLineIndex_startPara() {
    return startLineIndex;
  }

  public long getStartOffset() {
    return startOffset;
  }

  public int getStartParaIndex() {
    return startParaIndex;
  }

  public float getTop() {
    return top;
  }

  public float getWidth() {
    return width;
  }

  public void setBounds(float left, float top, float right, float bottom) {
    this.bounds.left = left;
    this.bounds.top = top;
    this.bounds.right = right;
    this.bounds.bottom = bottom;
  }

  public void setEndOffset(long endOffset) {
    this.endOffset = endOffset;
  }

  public void setSize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public void setStartOffset(long startOffset) {
    this.startOffset = startOffset;
  }

  public void setTop(float top) {
    this.top = top;
  }

  /**
   * A counter shared by all pages; getLongId increments it and returns the new value.
   */
  public static int longId;
}
