package emo.fc.rtf;

import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;

import java.util.Vector;

/**
 * The field, bookmark, link and writer state that RtfExporter puts aside while it writes a nested
 * story (a footnote, comment, header or text box) and takes back afterwards.
 */
public class CellEntry {
    public boolean flagY;
    public Vector<Long> boundaryPositions = new Vector<Long>();
    public IntList leftTabs = new IntList();
    public IntList argList = new IntList();
    public int cellIndex;
    public int depth;
    public Vector<ElementState> elementStack = new Vector<ElementState>();
    public boolean bookmarkOpen;
    public Vector<Long> bookmarkStartIds = new Vector<Long>();
    public Vector<Long> bookmarkEndIds = new Vector<Long>();
    public Vector<Long> boundaryOffsets = new Vector<Long>();
    public Vector<Long> colorRuns = new Vector<Long>();
    public Vector<String> bookmarkStartNames = new Vector<String>();
    public Vector<String> bookmarkEndNames = new Vector<String>();
    public boolean flagPending;
    public HyperLink hyperLink;
    public Element2 currentRun;
    public AttributeSet2 runAttributes;
    public boolean stateFlag;
    public int stateCount;
    public int stateMode;
    public int stateIndex;
    public Object stateObject;
    public boolean stateActive;
}
