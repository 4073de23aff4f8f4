package emo.fc.f.writer;

import com.android.java.awt.Rectangle;
import text.chars.CharCodes;
import app.convert.FileDataWriter;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Document writer: body text, comments, bookmarks and hyperlinks.
 */
public class DocWriter implements FileDataWriter {
    
	private Vector<Long> markPositions;
	private boolean inFieldCode;
	private char[] pendingChars;
	private ShapeObject[] comments;
	private Vector<String> authorNames;
	private boolean hasComments;
	private long[] cellOffsets;         // comment start positions
	private int[] commentIndexes;
	private boolean[] boolsS;           // start position already adjusted
	private long[] cellEnds;            // comment end positions
	private boolean[] boolsU;           // end position already adjusted
	private int columnTotal;
	private int commentCursor;
	private boolean atRunEnd;
	private int[] authorIds;
	private boolean enabled;
	private int[] auxStream;            // comment times
	private Vector<Long> boundaryStarts;
	private boolean commentsFinished;
	private Vector<Long> boundaryEnds;
	private String baseName;
	private int commentTotal;
	private int charIndex;
	private WPDocument document;
	private int formFieldCount;
	private DoorsSheet objectSource;
	private Vector<char[]> charBuffers;
	private int fieldLength;
	protected DoorsSheet auxSheet;
	private int columnIndex;
	private int columnLimit;
	protected DoorsWorkbook workbook;
	private int bufferLength;
	private long[][] longs2G;
	private WPStyleManager attrStyles;
	private Vector<ShapeObject> shapes;
	private SimpleTextView controller;
	protected int[] recordTable;
	private Vector<Long> bookmarkStarts;
	private int[] counts;
	private TextStreamWriter writer;
	private Vector<Long> bookmarkEnds;
	private TableStreamWriter recordWriter;
	private Vector<String> bookmarkNames;
	private Vector<Long> hyperlinkStarts;
	private boolean commentsEnabled;
	private FieldWriter fieldWriter;
	private Vector<Long> hyperlinkEnds;
	private boolean autoshapesDone;
	private HyperLink hyperLink;
	private boolean bookmarksPending;
	private String sourceName;
	private IntList intList;
	protected Calendar calendar;
	private int maxBufferSize = 0x100000;
	private int[] sizesH2 = new int[6];
	private int rangeCount = 1;
	private long lastOffset = -1;
    
    /**
     * Writes a text run. While comments are pending, the run is split at the comment end
     * positions; inside a field code the text is collected until the field code ends.
     */
    private void writeText(Element2 el, long start, char[] chars) {
        try {
            long end = (start + chars.length);
            
            if (hasComments && !commentsFinished && cellEnds[commentCursor] <= end && commentsEnabled) {
                boolean oldAtRunEnd = atRunEnd;
                int off = (int) start;
                int start2 = 0;
                
                while (!commentsFinished && cellEnds[commentCursor] <= end) {
                    int len = (int) cellEnds[commentCursor] - off;
                    
                    if (len > start2) {
                        char[] tmp = BookmarkSupport.copyRange(chars, start2, len);
                        
                        if ((tmp.length == 1) && (tmp[0] == '\u0007')) {
                            int bellStart = (off + start2);
                            int bellEnd = bellStart + tmp.length;
                            dispatchRange(bellStart, bellEnd, false);
                            writeObjectRef(el);
                        } else {
                            if (cellEnds[commentCursor] == end) {
                                atRunEnd = oldAtRunEnd;
                            } else {
                                atRunEnd = false;
                            }
                            writeRun(el, tmp, (off + start2));
                        }
                        start2 += tmp.length;
                    }
                    if (++commentCursor == commentTotal) {
                        commentsFinished = true;
                    }
                }
                
                int pos = (off + start2);
                if (pos < end) {
                    char[] tmp = BookmarkSupport.copyRange(chars, start2, chars.length);
                    if ((tmp.length == 1) && (tmp[0] == '\u0007')) {
                        dispatchRange(pos, pos + tmp.length, false);
                        return;
                    }
                    atRunEnd = oldAtRunEnd;
                    writeRun(el, tmp, pos);
                }
                return;
            }
            if (!inFieldCode) {
                writeRun(el, chars, start);
                return;
            }
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            return;
        }
        try {
            int bellIdx = BookmarkSupport.indexOf(chars, CharCodes.bellChar);
            if (bellIdx >= 0) {
                inFieldCode = false;
                
                // keep the part of the collected text after the marker
                char[] prev = pendingChars;
                int start3 = BookmarkSupport.findChar(prev, CharCodes.openBracket);
                prev = BookmarkSupport.copyRange(prev, start3 + 1, prev.length - 2 - Integer.toString(++columnIndex).length());
                charBuffers.addElement(prev);
                
                pendingChars = null;
                writeObjectRef(el);
            } else {
                // collect the text of the field code
                if (pendingChars == null) {
                    pendingChars = chars.clone();
                } else {
                    char[] nwc = new char[pendingChars.length + chars.length];
                    System.arraycopy(pendingChars, 0, nwc, 0, pendingChars.length);
                    System.arraycopy(chars, 0, nwc, pendingChars.length, chars.length);
                    pendingChars = nwc;
                }
            }
            
            int nlPos = BookmarkSupport.indexOf(chars, CharCodes.newlineChar);
            if (nlPos >= 0) {
                charBuffers.addElement(new char[0]);
                columnIndex++;
                pendingChars = null;
                inFieldCode = false;
                writeObjectRef(el);
                writeRun(el, chars, start);
            }
        } catch (Exception e) {
            try {
                charBuffers.addElement(new char[0]);
                columnIndex++;
                pendingChars = null;
                inFieldCode = false;
                writeObjectRef(el);
            } catch (IOException ex) {
                FcShapeLayout.logException(ex);
            }
        }
    }
    
    /**
     * Creates a picture shape with the size of the given shape; for shapes turned by
     * about a quarter the size comes from the rotated corners.
     */
    private ShapeObject createCommentShape(ShapeObject obj) {
        ShapeObject comment = new SolidObject(auxSheet, new Picture(), 0x4b, null, null);
        comment.setColumnNumber(bufferLength);
        bufferLength++;
        
        float w, h;
        int x = FcShapeLayout.getBoundsType(obj);
        if (x != -1) {
            Rectangle rect = obj.getShowBounds().getBounds();
            w = (float) rect.getWidth();
            h = (float) rect.getHeight();
        } else {
            w = obj.getWidth();
            h = obj.getHeight();
            float ang = obj.getRotateAngle();
            boolean a45_135 = ang >= 45 & ang < 135;
            boolean a225_315 = ang >= 225 & ang < 315;
            if (a45_135 | a225_315) {
                float[] p = FcShapeLayout.computeCorners(obj.getX(), obj.getY(), obj.getX2(), obj.getY2());
                w = (p[2] - p[0]);
                h = (p[3] - p[1]);
            }
        }
        comment.setSize(w, h);
        comment.setObjectID(-1112);
        comment.setLockRatio(1);
        
        return comment;
    }
    
    /**
     * Writes the elements of rows 102 and 103 and records their cumulative sizes.
     */
    private void writeComments() throws IOException {
        int pos = recordWriter.size();
        
        int sROffset = writer.length();
        
        longs2G = new long[2][6];
        Object[] auxShapes_FC = objectSource.getSingleRowObjectForFC(102);
        
        Object[] objects_FC = objectSource.getSingleRowObjectForFC(103);
        
        for (int i = 0; i < rangeCount; i++) {
            int cur = i * 3;
            
            int tmp0;
            if (cur < auxShapes_FC.length) {
                ComposeElement ce = (ComposeElement) auxShapes_FC[cur];
                if (ce != null) {
                    longs2G[0][0] = ce.getStartOffset(document);
                    longs2G[1][0] = ce.getEndOffset(document);
                    selectRange(longs2G[0][0], longs2G[1][0]);
                    tmp0 = writeElement(ce, 102, cur);
                    if (tmp0 != 0) {
                        tmp0++;
                        writeFieldTail();
                    }
                } else {
                    tmp0 = 0;
                }
                if (columnLimit == 2) {
                    writeFieldTail();
                    columnLimit++;
                }
            } else {
                tmp0 = 0;
            }
            sizesH2[0] = tmp0 + sizesH2[5];
            
            int next = cur + 1;
            int tmp1;
            ComposeElement ce1;
            if (next < auxShapes_FC.length && (ce1 = (ComposeElement) auxShapes_FC[next]) != null) {
                longs2G[0][1] = ce1.getStartOffset(document);
                longs2G[1][1] = ce1.getEndOffset(document);
                selectRange(longs2G[0][1], longs2G[1][1]);
                tmp1 = writeElement(ce1, 102, next);
                if (tmp1 != 0) {
                    tmp1++;
                    writeFieldTail();
                }
                if (tmp1 == 0 && columnLimit != 0) {
                    tmp1++;
                    writeFieldTail();
                }
            } else {
                tmp1 = 0;
            }
            sizesH2[1] = tmp1 + sizesH2[0];
            
            int tmp2;
            ComposeElement ce2;
            if (cur < objects_FC.length && (ce2 = (ComposeElement) objects_FC[cur]) != null) {
                longs2G[0][2] = ce2.getStartOffset(document);
                longs2G[1][2] = ce2.getEndOffset(document);
                selectRange(longs2G[0][2], longs2G[1][2]);
                tmp2 = writeElement(ce2, 103, cur);
                if (tmp2 != 0) {
                    tmp2++;
                    writeFieldTail();
                }
            } else {
                tmp2 = 0;
            }
            sizesH2[2] = tmp2 + sizesH2[1];
            
            int tmp3;
            ComposeElement ce3;
            if (next < objects_FC.length && (ce3 = (ComposeElement) objects_FC[next]) != null) {
                longs2G[0][3] = ce3.getStartOffset(document);
                longs2G[1][3] = ce3.getEndOffset(document);
                selectRange(longs2G[0][3], longs2G[1][3]);
                tmp3 = writeElement(ce3, 103, next);
                if (tmp3 != 0) {
                    tmp3++;
                    writeFieldTail();
                }
            } else {
                tmp3 = 0;
            }
            sizesH2[3] = tmp3 + sizesH2[2];
            
            cur += 2;
            int tmp4;
            ComposeElement ce4;
            if (cur < auxShapes_FC.length && (ce4 = (ComposeElement) auxShapes_FC[cur]) != null) {
                longs2G[0][4] = ce4.getStartOffset(document);
                longs2G[1][4] = ce4.getEndOffset(document);
                selectRange(longs2G[0][4], longs2G[1][4]);
                tmp4 = writeElement(ce4, 102, cur);
                if (tmp4 != 0) {
                    tmp4++;
                    writeFieldTail();
                }
            } else {
                tmp4 = 0;
            }
            sizesH2[4] = tmp4 + sizesH2[3];
            
            int tmp5;
            ComposeElement ce5;
            if (cur < objects_FC.length && (ce5 = (ComposeElement) objects_FC[cur]) != null) {
                longs2G[0][5] = ce5.getStartOffset(document);
                longs2G[1][5] = ce5.getEndOffset(document);
                selectRange(longs2G[0][5], longs2G[1][5]);
                tmp5 = writeElement(ce5, 103, cur);
                if (tmp5 != 0) {
                    tmp5++;
                    writeFieldTail();
                }
            } else {
                tmp5 = 0;
            }
            sizesH2[5] = tmp5 + sizesH2[4];
            
            int total = fieldLength += writer.length() - sROffset;
            if (i == 0) {
                if (total == 2) {
                    writeFieldTail();
                    fieldLength += 2;
                    for (int j = 1; j < 6; j++) {
                        sizesH2[j]++;
                    }
                }
                recordWriter.writeInts(new int[7]);
            }
            if (fieldLength != 4) {
                if (columnLimit == 2 || columnLimit == 3) {
                    for (int j = 1; j < 6; j++) {
                        sizesH2[j]--;
                    }
                }
            }
            for (int j = 0; j < 6; j++) {
                recordWriter.writeInt(sizesH2[j]);
            }
            columnLimit = 0;
        }
        if (fieldLength > 0) {
            writeFieldTail();
            fieldLength += 2;
            recordWriter.writeInt(sizesH2[5] + 3);
            writer.setEntry(242, pos);
            writer.setEntry(246, recordWriter.size() - pos);
        }
    }
    
    /**
     * Moves the comment start and end positions inside [start, end) to the positions
     * in the written stream.
     */
    private void adjustPositions(long start, long end, boolean atStart) {
        int firstWriterOffset = writer.offset();
        int endAdjust = 0;
        for (int k = 0; k < commentTotal; k++) {
            long offset = cellOffsets[k];
            if (!boolsS[k] && offset >= start && offset < end) {
                if (atStart) {
                    if (cellOffsets[k] == cellEnds[k]) {
                        // start and end are the same position
                        cellOffsets[k] = firstWriterOffset - charIndex;
                    } else {
                        cellOffsets[k] = firstWriterOffset;
                    }
                } else {
                    long offset_ = cellOffsets[k];
                    long start_ = cellEnds[k];
                    long newOffset = firstWriterOffset + (offset - start);
                    if (offset_ == start_) {
                        newOffset -= charIndex;
                    }

                    cellOffsets[k] = newOffset;
                }
                boolsS[k] = true;
            }
            offset = cellEnds[k];
            if (!boolsU[k] && offset >= start && offset < end) {
                if (atStart) {
                    if (cellOffsets[k] == cellEnds[k]) {
                        // start and end are the same position
                        cellEnds[k] = firstWriterOffset - charIndex;
                    } else {
                        cellEnds[k] = firstWriterOffset - charIndex + endAdjust;
                    }
                } else {
                    long offset_ = cellOffsets[k];
                    long start_ = cellEnds[k];
                    long newOffset = (firstWriterOffset + (offset - start));
                    if (offset_ == start_) {
                        newOffset -= charIndex;
                    } else {
                        newOffset = newOffset - charIndex + endAdjust;
                    }

                    cellEnds[k] = newOffset;
                }
                endAdjust++;
                boolsU[k] = true;
            }
        }
        charIndex = 0;
    }
    
    /**
     * Writes the paragraph rows of an element and returns the written length in chars.
     */
    private int writeElement(ComposeElement ele, int type, int kind) throws IOException {
        if (kind < 3) {
            if (TextUtils2.checkArea(document, type, kind)) {
                return 0;
            }
        }
        
        int writerOffset = writer.length();
        int startRow = ele.getStartParaRow(document);
        int endRow = ele.getEndParaRow(document);
        for (int k = startRow; k < endRow; k++) {
            Object objs[] = objectSource.getSingleRowObjectForFC(k);
            if (objs != null) {
                int cn = objectSource.getColumnCount(k);
                writeRowRuns(objs, cn, false);
            }
        }
        return (writer.g() - writerOffset) / 2;
    }
    
    /**
     * Collects the bookmarks of a row: type 8 is skipped, type 7 is kept in the boundary
     * lists, all others go to the given lists.
     */
    private void collectBookmarks(int area, Vector<Long> startPosVec, 
            Vector<Long> endPosVec, Vector<String> namesVec) {
        try {
            int n = auxSheet.getColumnCount(area);
            if (n < 1)
                return;
            
            Object[] contents = auxSheet.getSingleRowObjectForFC(area);
            for (int i = 0; i < n; i++) {
                Bookmark mark = (Bookmark) contents[i];
                if (mark == null) {
                    continue;
                }

                int type = mark.getType();
                if (type == 8) {
                    continue;
                }

                long start = document.getPosition(mark.getStart());
                long end = document.getPosition(mark.getEnd());
                String name = mark.getName();
                if (type == 7) {
                    enabled = true;
                    formFieldCount++;
                    boundaryStarts.addElement(start);
                    boundaryEnds.addElement(end);
                    continue;
                }
                startPosVec.addElement(start);
                endPosVec.addElement(end);
                namesVec.addElement(name);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }
    
    /**
     * Writes a hyperlink as a HYPERLINK field code followed by the text.
     */
    private void writeHyperlink(Element2 el, long start, char[] chars, HyperLink link) {
        try {
            String base = link.getRelativeAddress(sourceName);
            if (base == null) {
                writeSequence(el, start, chars);
                return;
            }
            autoshapesDone = true;
            hyperLink = link;
            
            String fc = "";
            int type = link.getHyperlinkIndex();
            String scrn = link.getTipText();
            if (type == 0 || type == 2) {
                String addr = link.getHyperlinkAddress();
                if (addr.startsWith("#") && addr.indexOf(".") < 0) {
                    // a bookmark inside the document
                    type = 1;
                }
            }
            if (type == 0 || type == 2) {
                if (!hasPrefix(base, "http:") && !hasPrefix(base, "www.") && base.indexOf('\\') != -1) {
                    StringBuffer newName = new StringBuffer();
                    int size = base.length();
                    for (int i = 0; i < size; i++) {
                        char ch = base.charAt(i);
                        if (ch == '\\') {
                            newName.append('\\');
                        }
                        newName.append(ch);
                    }
                    base = newName.toString();
                }
                fc = "HYPERLINK " + "\"" + base + "\"";
            } else if (type == 1) {
                int type2 = link.getHyperlinkType();
                if (type2 == 1) {
                    base = link.getWPBookmartName();
                    if (base == null) {
                        if (link.getWPType() == 0) {
                            base = "_Top";
                        }
                    }
                } else if (type2 != 0 && type2 != 2) {
                    base = " ";
                }
                if ((base == null) | (base != null && base.length() == 0)) {
                    base = " ";
                }
                fc = "HYPERLINK  \\l \"" + base + "\"";
            } else if (type == 3) {
                if (base.toLowerCase().indexOf("mailto:") < 0) {
                    fc = "HYPERLINK " + "\"" + "mailto:" + base + "\"";
                } else {
                    fc = "HYPERLINK " + "\"" + base + "\"";
                }
            }
            if (scrn != null && scrn.length() > 0) {
                // add screen tip
                StringBuffer newName = new StringBuffer();
                int size = scrn.length();
                for (int i = 0; i < size; i++) {
                    char ch = scrn.charAt(i);
                    if (ch == '“' || ch == '”' || ch == '"' || ch == '\\') {
                        newName.append('\\');
                    }
                    newName.append(ch);
                }
                scrn = newName.toString();
                fc = fc + " \\o " + "\"" + scrn + "\"";
            }
            
            writeEmbedRecord(88, el, 1);
            int start2 = writer.length();
            writer.writeString(fc);
            int end = (start2 + (fc.length() * 2));
            fieldWriter.addField(el, start2, end, 0);
            writeEndOfRun(el, 1);
            writeSequence(el, start, chars);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }
    
    /**
     * Reads position, time and author of every comment.
     */
    private void initComments() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        
        for (int i = 0; i < columnTotal; i++) {
            if (comments[i] != null) {
                commentIndexes[i] = i;
                cellOffsets[i] = document.getPosition(comments[i].getWpCommentStart());
                cellEnds[i] = document.getPosition(comments[i].getWpCommentEnd());
                auxStream[i] = BookmarkSupport.encodeTime(comments[i].getWpCommentTimeByPointer(), calendar);
                
                String author = document.getTracker().getAuthorName(comments[i].getWpCommentAuthor());
                if (author == null) {
                    author = "Unknown";
                }
                if (!authorNames.contains(author)) {
                    authorNames.add(author);
                }
                authorIds[i] = authorNames.indexOf(author);
            }
        }
        commentTotal = columnTotal;
    }
    
    /**
     * Opens and closes hyperlink fields around a text run and writes the run.
     */
    private void processAttributes(Element2 el, long start, char[] chars) {
        AttributeSet2 attr = el.getAttributes();
        HyperLink link = findHyperLink(attr);
        if (link == null)
            link = attrStyles.getHyperLink(attr);
        
        // the open hyperlink ends here
        if (autoshapesDone & link == null) {
            autoshapesDone = false;
            hyperLink = null;
            writeMarkerRecord(el, 1, false);
        }
        if (bookmarksPending) {
            removePending(el, start, 1);
            removePending(el, start, 0);
        }
        
        if (link != null) {
            if (!autoshapesDone) {
                writeHyperlink(el, start, chars, link);
                return;
            } else {
                HyperLink hyp = hyperLink;
                if (hyp != null && hyp.hashCode() != link.hashCode()) {
                    // close the open hyperlink before the next one
                    writeMarkerRecord(el, 1, false);
                    autoshapesDone = false;
                    hyperLink = null;
                    writeHyperlink(el, start, chars, link);
                    return;
                }
            }
        }
        
        writeSequence(el, start, chars);
    }
    
}
