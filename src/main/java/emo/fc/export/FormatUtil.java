package emo.fc.export;

import doc.model.api.AttributeSet2;
import emo.commonobj.IntList;
import java.util.Vector;

/**
 * One saved writing state of BaseExporter: pushState copies the exporter's per-level fields here
 * before a nested part (a footnote, a comment, a text box) is written, popState puts them back.
 */
public class FormatUtil {
    public boolean hasPreviousRun;
    public int[] indexArray;
    public int savedLevel;
    public String currentFieldValue;
    public int columnIndex;
    public int currentPos;
    public int elementCount;
    public String langCode;
    public boolean lastCharFlag;
    public int attrIndex;
    public IntList cellIndexMap;
    public Vector<int[]> rangeList;
    public boolean emitEmpty;
    public Vector<Long> bookmarkOffsets;
    public IntList fieldTypes;
    public IntList fieldIds;
    public Vector<Boolean> lineFlags;
    public int elementDepth;
    public int depth2;
    public CommentField currentItem;
    public Vector<CommentField> itemList;
    public AttributeSet2 baseAttrs;
}
