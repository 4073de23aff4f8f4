package emo.fc.f.writer;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import layout.view.FloatRectangle;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableGroup;
import emo.frame.shape.TableInfo;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {
    private RandomAccessStream auxFile1;
    private int blockCount;
    private RandomAccessStream auxFile2;
    private boolean pending;
    private int columnCount;
    private int baseOffset;
    private Vector<String> authorNames;
    private boolean ready;
    private Hashtable<Long, Field> fieldsByOffset;
    private long[] cellOffsets;
    private Vector<Long> recordOffsets;
    private int[] cellRowSpans;
    private int[] authorIds;
    private boolean enabled;
    private Vector<Long> bodyStarts;
    private Vector<Long> boundaryStarts;
    TableInfo shapeLayout;
    private IntList anchorList;
    private boolean autoshapesDone;
    private Vector<Long> boundaryEnds;
    private String baseName;
    private boolean[] boundaryStartSet;
    private int charIndex;
    private boolean[] boundaryEndSet;
    private WPDocument document;
    private boolean[] flags;
    private int rangeCount;
    private Vector<char[]> charBuffers;
    private int fieldLength;
    protected DoorsSheet auxSheet;
    private IntList currentBuffer;
    private int columnLimit;
    protected DoorsWorkbook workbook;
    private int bufferLength;
    private boolean hasLinks;
    private Vector<ShapeObject> headerShapes;
    private WPStyleManager attrStyles;
    private long[] rangeStarts;
    private Vector<ShapeObject> shapes;
    private SimpleTextView controller;
    private long[] rangeEnds;
    private ArrayList<Long> headerShapeOffsets;
    private String[] names;
    private IntList fieldBuffer;
    private boolean[] startFound;
    private ArrayList<Long> bodyGroupOffsets;
    protected int[] columnNumbers;
    private boolean[] endFound;
    private IntList bodyObjectIds;
    private int[] counts;
    private ElementStream writer;
    private IntList cursorRanges;
    private int[] headerOffsets;
    private AwManager bookmarkSink;
    private Vector<Long> hyperlinkStarts;
    private boolean commentsEnabled;
    private ExportState fieldWriter;
    private Vector<Long> hyperlinkEnds;
    private boolean autoFit;
    private ShapeList shapeWriter;
    private Vector<String> nameList;
    protected int currentRow;
    private boolean aborted;
    protected boolean cancelled;
    private boolean commentsFinished;
    private HyperLink hyperLink;
    private IntList columnWidths;
    private Vector<Integer> indexes = new Vector<>(3);
    private Vector<String> pageNames = new Vector<>();
    private int maxBufferSize = 1048576;
    private int nextId = 1;

    private void writeCharStyle(Element2 element, char[] chars, int alias2) {
        try {
            AttributeSet2 attrs = element.getAttributes();
            writeEmbedRecord(49, element, 1);
            if (alias2 == 0) {
                String circle = this.attrStyles.getCircle(attrs);
                float base = this.attrStyles.getFontSize(attrs, this.fieldWriter.currentAttributes);
                int mark1 = this.writer.currentOffset();
                this.writer.writeText("eq \\o\\ac(");
                int mark2 = mark1 + 18;
                this.fieldWriter.emitRun(element, mark1, mark2, 0);
                this.writer.writeText(circle);
                int mark3 = (circle.length() * 2) + mark2;
                if (this.attrStyles.getCircledCharStyle(attrs) == 2) {
                    ExportState exportState = this.fieldWriter;
                    exportState.circled = true;
                    exportState.overrideSize = this.attrStyles.getCircleSize(attrs) * base;
                }
                this.fieldWriter.forceFallback = true;
                this.fieldWriter.emitRun(element, mark2, mark3, 8);
                this.fieldWriter.forceFallback = false;
                ExportState exportState2 = this.fieldWriter;
                exportState2.circled = false;
                exportState2.overrideSize = 0.0f;
                this.writer.writeText(",");
                this.writer.writeChars(chars);
                this.writer.writeText(")");
                int mark4 = ((chars.length + 2) * 2) + mark3;
                if (this.attrStyles.getCircledCharStyle(attrs) == 1) {
                    this.fieldWriter.overrideSize = base / this.attrStyles.getCircleSize(attrs);
                }
                this.fieldWriter.emitRun(element, mark3, mark4, 12);
                this.fieldWriter.overrideSize = 0.0f;
            } else if (alias2 == 1) {
                char[] part = chars;
                char[] below = {12288};
                int split = (int) this.attrStyles.getUnitedCharAboveLength(attrs);
                if (split < chars.length && split > 0) {
                    part = BookmarkSupport.copyRange(chars, 0, split);
                    below = BookmarkSupport.copyFrom(chars, split);
                }
                this.fieldWriter.overrideSize = this.attrStyles.getUnitedCharFontSize(attrs);
                int size = (int) this.fieldWriter.overrideSize;
                this.fieldWriter.overrideFontName = FontUtil.isAsianChar(part[0]) ? this.attrStyles.getUnitedAsiaFontName(attrs) : this.attrStyles.getUnitedLatinFontName(attrs);
                if (FontFileParseKit.isFallbackFamily(this.fieldWriter.overrideFontName)) {
                    this.fieldWriter.forceFallback = true;
                }
                this.fieldWriter.overrideZoom = this.attrStyles.getUnitedCharZoom(attrs);
                int mark5 = this.writer.currentOffset();
                this.writer.writeText("eq \\o(\\s\\up ");
                this.writer.writeText(Integer.toString(size));
                this.writer.writeText("(");
                this.writer.writeChars(part);
                this.writer.writeText("),\\s\\do ");
                this.writer.writeText(Integer.toString(size % 3 == 0 ? size / 3 : (size / 3) + 1));
                this.writer.writeText("(");
                this.writer.writeChars(below);
                this.writer.writeText(")");
                this.writer.writeText(")");
                this.fieldWriter.emitRun(element, mark5, this.writer.currentOffset(), 9);
                this.fieldWriter.overrideSize = 0.0f;
                this.fieldWriter.overrideFontName = null;
                this.fieldWriter.forceFallback = false;
                this.fieldWriter.overrideZoom = 0.0f;
            }
            writeMarkerRecord(element, 1, false);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            this.fieldWriter.overrideSize = 0.0f;
            this.fieldWriter.forceFallback = false;
            this.fieldWriter.circled = false;
            this.fieldWriter.overrideFontName = null;
        }
    }

    private void writeParagraphs(boolean isHeader, int fieldWrittenOffset) {
        try {
            this.aborted = true;
            ArrayList<ParagraphElement> paragraphes = null;
            ArrayList<Long> paraStartOffsets = null;
            ArrayList<Integer> paraEndOffsets = null;
            int nums = 0;
            if (this.shapeLayout != null) {
                paragraphes = this.shapeLayout.getParagraphs(isHeader);
                paraStartOffsets = this.shapeLayout.getParagraphStarts(isHeader);
                paraEndOffsets = this.shapeLayout.getParagraphEnds(isHeader);
                if (paragraphes != null) {
                    nums = paragraphes.size();
                }
            }
            if (paragraphes != null && nums > 0) {
                if (isHeader) {
                    if (this.auxFile2 == null) {
                        this.auxFile2 = BitFlags.openFile(BitFlags.fileNameFor("hfcbftxbxsStream.txt"), "rw", MainControl.isWeb);
                    }
                } else if (this.auxFile1 == null) {
                    this.auxFile1 = BitFlags.openFile(BitFlags.fileNameFor("txtcbftxbxsStream.txt"), "rw", MainControl.isWeb);
                }
                this.cursorRanges = new IntList();
                for (int i = 0; i < nums; i++) {
                    ParagraphElement p = paragraphes.get(i);
                    if (p != null) {
                        this.fieldWriter.currentParagraph = p;
                        this.fieldWriter.currentAttributes = resolveAttributes(p);
                        int style = this.attrStyles.getBasedStyle(this.fieldWriter.currentAttributes);
                        if (style < 0) {
                            style = 0;
                        }
                        ExportState exportState2 = this.fieldWriter;
                        exportState2.paragraphAttrs = (AttributeSet2) exportState2.styleAttrs.get(style);
                        if (this.fieldWriter.paragraphAttrs == null) {
                            this.fieldWriter.paragraphAttrs = new ESimpleAttributeSet(this.attrStyles.getStyle(style));
                            this.fieldWriter.styleAttrs.put(style, this.fieldWriter.paragraphAttrs);
                            IntObjectMap intObjectMap = this.fieldWriter.styleIndexMap;
                            int styleIdx = style;
                            if (style > 10) {
                                styleIdx = this.fieldWriter.nextStyleIndex;
                                this.fieldWriter.nextStyleIndex++;
                            }
                            intObjectMap.put(style, styleIdx);
                            this.fieldWriter.styleUsed.push(style);
                        }
                        Integer remappedStyle = (Integer) this.fieldWriter.styleIndexMap.get(style);
                        if (remappedStyle != null) {
                            style = remappedStyle;
                        }
                        this.fieldWriter.currentStyleIndex = style;
                        long start = paraStartOffsets.get(i).longValue();
                        long end;
                        if (i == nums - 1) {
                            end = p.getEndOffset(this.document);
                        } else {
                            long next = paraStartOffsets.get(i + 1).longValue();
                            long last = p.getEndOffset(this.document);
                            end = next < last ? next : last;
                        }
                        int paraStart = this.writer.currentOffset();
                        // Start and end lie in different high-order segments: use the paragraph end instead.
                        if ((end & ~0xffffffffL) - (start & ~0xffffffffL) >= 1152921504606846976L) {
                            end = p.getEndOffset(this.document);
                        }
                        this.ready = false;
                        this.hasLinks = false;
                        collectRanges(start, end);
                        boolean needLineEnd = false;
                        long offset = start;
                        while (offset < end) {
                            Element2 leaf = this.document.getLeaf(offset);
                            if (leaf == null) {
                                break;
                            }
                            long leafStartOffset = this.document.getLeafStartOffset(offset);
                            long leafEndOffset2 = this.document.getLeafEndOffset(offset);
                            char[] l = ((Text) leaf).getChars();
                            if (offset > leafStartOffset && end < leafEndOffset2) {
                                l = BookmarkSupport.copyRange(l, (int) (offset - leafStartOffset), (int) (end - leafStartOffset));
                            } else if (leafStartOffset < offset && leafEndOffset2 > offset) {
                                l = BookmarkSupport.copyRange(l, (int) (offset - leafStartOffset), (int) (leafEndOffset2 - leafStartOffset));
                            } else if (leafEndOffset2 > end && end > leafStartOffset) {
                                l = BookmarkSupport.copyRange(l, 0, (int) (end - leafStartOffset));
                            }
                            if (l.length == 0) {
                                break;
                            }
                            if (l[l.length - 1] == '\r') {
                                needLineEnd = true;
                            }
                            processAttributes(leaf, offset, l);
                            offset += (long) l.length;
                        }
                        collectNamedRanges();
                        int paraEnd = this.writer.currentOffset();
                        if (!needLineEnd) {
                            this.writer.writeByte(13);
                            int lineEnd = paraEnd + 2;
                            this.fieldWriter.emitRun(null, paraEnd, lineEnd, 0);
                            this.fieldWriter.emitParagraph(p, style, paraStart, lineEnd, 14);
                        } else {
                            this.fieldWriter.emitParagraph(p, style, paraStart, paraEnd, 14);
                        }
                        writeFieldTail();
                        this.cursorRanges.push((this.writer.currentOffset() - fieldWrittenOffset) / 2);
                        if (isHeader) {
                            writeShapeBounds(false, 1, paraEndOffsets.get(i).intValue(), this.auxFile2);
                        } else {
                            writeShapeBounds(false, 1, paraEndOffsets.get(i).intValue(), this.auxFile1);
                        }
                    }
                }
                this.cursorRanges.clear();
                if (!isHeader) {
                    int[] iArr = this.counts;
                    if (iArr == null) {
                        this.counts = this.cursorRanges.toArray();
                    } else {
                        int[] array = (int[]) iArr.clone();
                        int length = array.length;
                        int length2 = this.cursorRanges.size();
                        this.counts = new int[(array.length + length2)];
                        System.arraycopy(array, 0, this.counts, 0, length);
                        System.arraycopy(this.cursorRanges.toArray(), 0, this.counts, length, length2);
                    }
                } else {
                    int[] iArr2 = this.headerOffsets;
                    if (iArr2 == null) {
                        this.headerOffsets = this.cursorRanges.toArray();
                    } else {
                        int[] array2 = (int[]) iArr2.clone();
                        int length3 = array2.length;
                        int length4 = this.cursorRanges.size();
                        this.headerOffsets = new int[(array2.length + length4)];
                        System.arraycopy(array2, 0, this.headerOffsets, 0, length3);
                        System.arraycopy(this.cursorRanges.toArray(), 0, this.headerOffsets, length3, length4);
                    }
                }
            }
            this.aborted = false;
        } catch (Exception e) {
            this.aborted = false;
            FcShapeLayout.logException(e);
        }
    }

    // Moves range ends (and then starts) that fall inside a linked chain onto the chain's last (first) entry.
    private void resolveChains(Vector<IntList>[] chains, int count, long[] starts, long[] ends, byte[] startIndexes, byte[] endIndexes) {
        try {
            int length3 = chains.length;
            for (int i = 0; i < length3; i++) {
                if (chains[i] != null) {
                    Vector<IntList> vector = chains[i];
                    int size2 = vector.size();
                    for (int j = 0; j < count; j++) {
                        long end = ends[j];
                        long start = starts[j];
                        if (endIndexes[j] == 0 && end != start) {
                            for (int n = 0; n < size2; n++) {
                                IntList intList = vector.elementAt(n);
                                int k = intList.size();
                                if (k > 1) {
                                    for (int m = 1; m < k; m++) {
                                        if (end == intList.getAt(m)) {
                                            endIndexes[j] = (byte) (m + 128);
                                            ends[j] = intList.getAt(k - 1);
                                            break;
                                        }
                                    }
                                    if (endIndexes[j] != 0) {
                                        break;
                                    }
                                }
                            }
                            if (endIndexes[j] != 0 && startIndexes[j] == 0) {
                                int first = -1;
                                boolean found = false;
                                for (int n = 0; n < size2; n++) {
                                    IntList intList2 = vector.elementAt(n);
                                    int k2 = intList2.size();
                                    if (k2 > 1) {
                                        if (n == 0) {
                                            first = intList2.getAt(0);
                                        }
                                        for (int k3 = 0; k3 < k2 - 1; k3++) {
                                            if (start == intList2.getAt(k3)) {
                                                startIndexes[j] = (byte) k3;
                                                starts[j] = intList2.getAt(0);
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                                if (!found && startIndexes[j] == 0 && start < first) {
                                    endIndexes[j] = 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void collectNamedRanges() {
        if (this.hasLinks && this.names != null) {
            int length = this.names.length;
            for (int i = 0; i < length; i++) {
                if (this.startFound[i] && this.endFound[i]) {
                    long start = this.rangeStarts[i];
                    long end = this.rangeEnds[i];
                    if (start > end) {
                        end = start;
                    }
                    this.nameList.addElement(this.names[i]);
                    this.hyperlinkStarts.addElement(start);
                    this.hyperlinkEnds.addElement(end);
                }
            }
        }
    }

    private boolean addTableGroup(long start, ComposeElement ele, DoorsSheet sheet, Worksheet wsheet, int row, int column) {
        try {
            int pos = wsheet.getExtAttrIndex(row, column, 16270);
            if (pos < 1 || pos > 7) {
                return false;
            }
            TableGroup group = new TableGroup();
            group.setColumnNumber(this.bufferLength);
            this.bufferLength++;
            FloatRectangle bounds = TableSpanUtil.findSpan(this.controller, start);
            if (bounds == null) {
                return false;
            }
            float x0 = bounds.x;
            float y0 = bounds.y;
            float oldx1 = bounds.width;
            float oldy1 = bounds.height;
            group.x0 = 0.0f;
            group.y0 = 0.0f;
            group.x1 = oldx1;
            group.y1 = oldy1;
            group.oldx0 = x0;
            group.oldy0 = y0;
            group.oldx1 = x0 + oldx1;
            group.oldy1 = y0 + oldy1;
            int h = 1;
            group.childType = new IntList();
            group.childPos = new ArrayList<>();
            if (pos == 1) {
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                h = 1 + 1;
            } else if (pos == 2) {
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0 + oldy1, group.oldx1, y0});
                h = 1 + 1;
            } else if (pos == 3) {
                group.childType.add(20);
                group.childType.add(20);
                float f = x0;
                group.childPos.add(new float[]{f, (oldy1 / 2.0f) + y0, group.oldx1, group.oldy1});
                group.childPos.add(new float[]{f + (oldx1 / 2.0f), y0, group.oldx1, group.oldy1});
                h = 1 + 2;
            } else if (pos == 4) {
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, x0 + (oldx1 / 2.0f), group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, y0 + (oldy1 / 2.0f)});
                h = 1 + 2;
            } else if (pos == 5) {
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, y0 + (oldy1 / 2.0f)});
                h = 1 + 2;
            } else if (pos == 6) {
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, x0 + (oldx1 / 2.0f), group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                h = 1 + 2;
            } else if (pos == 7) {
                group.childType.add(20);
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, x0 + (oldx1 / 2.0f), group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, y0 + (oldy1 / 2.0f)});
                h = 1 + 3;
            }
            group.paragraphMap = new HashMap<>();
            group.offsetMap = new HashMap<>();
            int startRow = ele.getStartRow();
            int endRow = startRow + ele.getRowCount();
            while (startRow < endRow && h > 0) {
                Object[] obj = sheet.getSingleRowObjectForFC(startRow);
                if (obj != null) {
                    h--;
                    ParagraphElement para = (ParagraphElement) obj[0];
                    long paraOffset = para.getStartOffset(this.document);
                    Vector<Long> starts = this.controller.getTableManager().getTableActionManager().getCellStartOffsets(this.controller, paraOffset);
                    if (starts == null || starts.size() == 0) {
                        return false;
                    }
                    int k = starts.size();
                    for (int n = 0; n < k; n++) {
                        group.childType.add(202);
                        int r = group.childType.size() - 1;
                        group.paragraphMap.put(Integer.valueOf(r), para);
                        group.offsetMap.put(Integer.valueOf(r), starts.get(n));
                    }
                    removeStoredRange(paraOffset, para.getEndOffset(this.document));
                    Vector<FloatRectangle> floatRectangles = this.controller.getTableManager().getTableActionManager().getCellBounds(this.controller, paraOffset);
                    if (floatRectangles == null || floatRectangles.size() == 0) {
                        return false;
                    }
                    int k2 = floatRectangles.size();
                    for (int k3 = 0; k3 < k2; k3++) {
                        FloatRectangle rect = floatRectangles.get(k3);
                        ArrayList<float[]> childPos = group.childPos;
                        float[] fArr = new float[4];
                        float rectX = rect.x;
                        fArr[0] = rectX;
                        fArr[1] = rect.y;
                        fArr[2] = rectX + rect.width + 8.0f;
                        fArr[3] = rect.y + rect.height + 2.0f;
                        childPos.add(fArr);
                    }
                }
                startRow++;
            }
            if (this.commentsEnabled) {
                if (this.headerShapes == null) {
                    this.headerShapes = new Vector<>();
                }
                if (this.headerShapeOffsets == null) {
                    this.headerShapeOffsets = new ArrayList<>();
                }
                if (this.fieldBuffer == null) {
                    this.fieldBuffer = new IntList();
                }
                this.headerShapes.add(group);
                this.headerShapeOffsets.add(Long.valueOf((this.writer.currentOffset() - 1536) / 2));
                this.fieldBuffer.add(group.getObjectID());
            } else if (!this.autoFit) {
                return true;
            } else {
                if (this.shapes == null) {
                    this.shapes = new Vector<>();
                }
                if (this.bodyGroupOffsets == null) {
                    this.bodyGroupOffsets = new ArrayList<>();
                }
                if (this.bodyObjectIds == null) {
                    this.bodyObjectIds = new IntList();
                }
                this.shapes.add(group);
                this.bodyGroupOffsets.add(Long.valueOf((this.writer.currentOffset() - 1536) / 2 - this.baseOffset));
                this.bodyObjectIds.add(group.getObjectID());
            }
            return true;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return false;
        }
    }

    private void writePictureBullets() throws IOException {
        int count = this.pageNames.size();
        if (count > 0) {
            int startMark = this.writer.markOffset();
            if (!this.pending) {
                this.writer.beginSection();
                this.pending = true;
            }
            for (int i = 0; i < count; i++) {
                int pictureIndex = this.bookmarkSink.nextIndex();
                if (this.shapeLayout.addPictureBullet(this.auxSheet, this.pageNames.get(i), pictureIndex, this.bookmarkSink.currentCount())) {
                    int charPos = this.writer.currentOffset();
                    this.writer.writeByte(1);
                    this.fieldWriter.bulletIndex = pictureIndex;
                    this.fieldWriter.emitRun(null, charPos, charPos + 2, 7);
                    this.fieldWriter.bulletIndex = 0;
                }
            }
            this.nameList.addElement("_PictureBullets");
            this.hyperlinkStarts.addElement((long) startMark);
            this.hyperlinkEnds.addElement((long) this.writer.markOffset());
        }
    }

    private void markBoundary(long offset) {
        if (this.enabled) {
            int pos = this.writer.markOffset();
            for (int i = 0; i < this.rangeCount; i++) {
                if (!this.boundaryStartSet[i] && offset == this.boundaryStarts.get(i).longValue()) {
                    this.boundaryStarts.setElementAt((long) pos, i);
                    this.boundaryStartSet[i] = true;
                }
                if (!this.boundaryEndSet[i] && offset == this.boundaryEnds.get(i).longValue()) {
                    this.boundaryEnds.setElementAt((long) pos, i);
                    this.boundaryEndSet[i] = true;
                }
            }
        }
    }
}
