package emo.fc.export;

import doc.model.api.AttributeSet2;
import emo.commonobj.IntList;
import java.util.Vector;

/**
 * One saved cell-writing state of AbstractCellXmlWriter (its state stack's element): pushState
 * copies the writer's per-depth fields here before a nested part is written, popState puts them
 * back.
 */
public class EditDispatcher {
    public boolean stateFlag;
    public int[] bookmarkPositions;
    public int depth;
    public String basePath;
    public int lastKuoHaoType;
    public int elementCounter;
    public boolean inLastRun;
    public boolean isLastParagraph;
    public int pageNumber;
    public IntList cellAttrs;
    public Vector<int[]> revisionRanges;
    public boolean autoNumbering;
    public Vector<Long> fieldOffsets;
    public IntList equationIndex;
    public IntList charPositions;
    public Vector<Boolean> boldFlags;
    public int fieldIndex;
    public int endIndex;
    public CommentField borderState;
    public Vector<CommentField> fieldStack;
    public AttributeSet2 baseAttributes;
}
