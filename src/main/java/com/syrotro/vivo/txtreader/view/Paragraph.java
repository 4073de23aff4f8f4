/*
 * Splits one paragraph's text into display lines that fit a width, storing each line as a {start,
 * end} character range in mLines. Text of at most 1000 characters is cut at TxtLineBoundary
 * positions and packed greedily by Liner; longer text is cut by Paint.breakText alone. breakText
 * returns false when the new line count differs from reckonLineCount, and getLineCount uses
 * reckonLineCount until a layout exists. Both layout paths rebuild mLines while holding the list's
 * own lock.
 */
package com.syrotro.vivo.txtreader.view;

import android.graphics.Paint;

import com.syrotro.vivo.txtreader.model.TxtLineBoundary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Paragraph {
  public String text;
  private int paraIndex;
  public int reckonLineCount;
  public final List<int[]> mLines = new ArrayList<>();
  public long startOffset;
  public long endOffset;
  private boolean breakTextBoundary = true;
  /**
   * Text longer than this skips boundary breaking and is cut only by width.
   */
  final int boundaryBreakThreshold = 1000;

  public Paragraph(String text, long startOffset, long endOffset) {
    this.text = text == null ? "" : text;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public Paragraph(String text, long startOffset, long endOffset, int paraIndex) {
    this(text, startOffset, endOffset);
    this.paraIndex = paraIndex;
  }

  private boolean supportBoundaryBreak() {
    if (text.length() > boundaryBreakThreshold) {
      return false;
    }
    return breakTextBoundary;
  }

  /**
   * Returns the new line count and ignores whether it matched reckonLineCount.
   */
  public int breakText4SmallFile(Paint paint, float maxWidth) {
    breakText(paint, maxWidth);
    return mLines.size();
  }

  public boolean breakText(Paint paint, float maxWidth) {
    if (supportBoundaryBreak()) {
      return breakTextBoundary(paint, maxWidth);
    }
    boolean ok = true;
    synchronized (mLines) {
      mLines.clear();
      int start = 0;
      int length = text.length();
      // Empty text still gets one range {0, 0}, so the paragraph takes up one line and counts as
      // laid out.
      if (length == 0) {
        mLines.add(new int[]{start, length});
      }
      else {
        while (start < length) {
          int count  = paint.breakText(text, start, length, true, maxWidth,
                  null);
          // If not even one character fits, one whole code point is taken, so the loop always
          // advances and a surrogate pair is never split.
          if (count == 0) {
            count = Character.charCount(text.codePointAt(start));
          }
          // The second element is the end of the line, and start moves to that end in the same
          // expression.
          mLines.add(new int[]{start, start += count});
        }
      }
    }
    if (reckonLineCount != mLines.size()) {
      ok = false;
    }
    return ok;
  }

  private boolean breakTextBoundary(Paint paint, float maxWidth) {
    boolean ok = true;
    synchronized (mLines) {
      String line = text;
      TxtLineBoundary boundary = TxtLineBoundary.getInstance();
      boundary.setText(line);
      List<Integer> offsetList = new ArrayList<>();
      // Records the boundary that follows each character index; the next loop keeps only the
      // changes, so boundaries 4, 4, 9 give the segments 0–4 and 4–9.
      for (int i = 0; i < line.length(); i++) {
        offsetList.add(boundary.following(i));
      }
      int preCkOffset = 0;
      Vector<String> sentenceV = new Vector<>();
      StringBuilder checkStr = new StringBuilder();
      for (int ckOffset : offsetList) {
        if (preCkOffset != ckOffset) {
          String sentence = line.substring(preCkOffset, ckOffset);
          checkStr.append(sentence).append("\n");
          sentenceV.add(sentence);
          preCkOffset = ckOffset;
        }
      }
      // Liner packs the segments greedily, and writeTo turns the packed line lengths back into
      // consecutive ranges starting at 0.
      Liner liner = new Liner(paint, maxWidth);
      while (!sentenceV.isEmpty()) {
        String s = sentenceV.get(0);
        sentenceV.remove(0);
        liner.append(s);
      }
      liner.end();
      liner.writeTo(mLines);
    }
    if (reckonLineCount != mLines.size()) {
      ok = false;
    }
    return ok;
  }

  public void setParaIndex(int paraIndex) {
    this.paraIndex = paraIndex;
  }

  public long getEndOffset() {
    return endOffset;
  }

  public int getLineCount() {
    // Before any layout, the line count falls back to reckonLineCount.
    return mLines.size() == 0 ? reckonLineCount : mLines.size();
  }

  public int[] getLinePos(int lineIndex) {
    // An index past the stored lines returns {0, 1} instead of throwing.
    return mLines != null && mLines.size() > lineIndex ?
            mLines.get(lineIndex) : new int[]{0, 1};
  }

  public Vector<String> getLines() {
    Vector<String> lines = new Vector<>();
    synchronized (mLines) {
      for (int i = 0; i < mLines.size(); i++) {
        int[] startEnd = mLines.get(i);
        lines.add(text.substring(startEnd[0], startEnd[1]));
      }
    }
    return lines;
  }

  public int getParaIndex() {
    return paraIndex;
  }

  public long getStartOffset() {
    return startOffset;
  }

  public void breakTextIfNotOk(Paint paint, float maxWidth) {
    // Layout runs only when no line ranges are stored yet.
    if (!breakTextOk()) {
      breakText(paint, maxWidth);
    }
  }

  public boolean breakTextOk() {
    return mLines.size() > 0;
  }
  public void resetLayout() {
    reckonLineCount = 0;
    mLines.clear();
  }

  public void setEndOffset(long endOffset) {
    this.endOffset = endOffset;
  }
  public void setStartOffset(long startOffset) {
    this.startOffset = startOffset;
  }

  private static class Liner {
    private final List<String> lines = new ArrayList<>();
    private final Paint paint;
    private final float maxWidth;
    private String currentLine = "";

    Liner(Paint paint, float maxWidth) {
      this.paint = paint;
      this.maxWidth = maxWidth;
    }

    /**
     * A segment that strictly fits is appended, and one that fits exactly also closes the line.
     * Otherwise a non-empty line is closed and the segment retried on a fresh line, while a
     * segment too wide for a whole line has its fitting prefix (at least one code point) cut off
     * and the rest retried. Example: width 100 with the line at 70 and a segment of 40 closes the
     * line and starts a new one with the segment.
     */
    public void append(String word) {
      float availableWidth = maxWidth;
      if (!currentLine.isEmpty()) {
        availableWidth -= paint.measureText(currentLine);
      }
      float wordRequiredWidth = paint.measureText(word);
      if (availableWidth > wordRequiredWidth) {
        currentLine += word;
        return;
      }
      if (availableWidth == wordRequiredWidth) {
        currentLine += word;
        pushCurrentLine();
        return;
      }
      if (currentLine.isEmpty()) {
        int endPosition = paint.breakText(word, 0,
                                          word.length(), true, maxWidth, null);
        if (endPosition == 0) {
          endPosition = Character.charCount(word.codePointAt(0));
        }
        currentLine = word.substring(0, endPosition);
        pushCurrentLine();
        word = word.substring(endPosition);
        if (word.isEmpty()) {
          return;
        }
      }
      else {
        pushCurrentLine();
      }
      append(word);
    }

    public void end() {
      pushCurrentLine();
    }

    /**
     * No packed lines give the single range {0, 0}; otherwise ranges accumulate from the lengths,
     * so "ab" and "cde" become {0, 2} and {2, 5}.
     */
    public void writeTo(List<int[]> mLines) {
      mLines.clear();
      if (lines.isEmpty()) {
        mLines.add(new int[]{0, 0});
      }
      else {
        int start = 0;
        Iterator<String> it = lines.iterator();
        while (it.hasNext()) {
          int end = start + it.next().length();
          mLines.add(new int[]{start, end});
          start = end;
        }
      }
    }

    private void pushCurrentLine() {
      // An empty line is never pushed, so a closing end after an exact fit adds nothing.
      if (currentLine.isEmpty()) {
        return;
      }
      lines.add(currentLine);
      currentLine = "";
    }
  }
}
