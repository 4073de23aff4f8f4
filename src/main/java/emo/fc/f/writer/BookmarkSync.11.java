package emo.fc.f.writer;
import emo.fc.h.docx.AttrDefaults;
import app.convert.RandomAccessStream;
import emo.commonkit.CommonFiles;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Document builder that keeps LIFO pools of reusable parse objects together with bookmark, field,
 * comment, cell and shape state. dispose releases all of it.
 */
public class BookmarkSync implements app.convert.DocBuilder {
    private LayoutLimits context;
    protected boolean[] blockFlags;
    protected String[] authorAbbrs;
    protected int[] blockValues;
    protected boolean flagD;
    protected boolean allowOleLinks;
    protected boolean flagE;
    protected int baseRow;
    protected int blockCount;
    protected int baseCol;
    protected String[] fieldNames;
    private emo.frame.shape.ShapeFactory fcShapeLayout;
    private boolean columnsInit;
    protected boolean flagC;
    private emo.frame.shape.ShapeBuilder fcShapeLayoutA;
    private boolean[] bnIndexed;
    protected String[] authorNames;
    private ArrayList<RunReader> outputLines;
    public boolean changed;
    protected long[] blockStarts;
    private ArrayList<ESimpleAttributeSet> attributeSets;
    protected int countD;
    public IntList bookmarkStore;
    protected boolean[] blockStartValid;
    private ArrayList<ObjectRef> pendingParserObjects;
    public Vector<Byte> byteListA;
    protected long[] blockEnds;
    private ArrayList<ParseState> nodeQueue;
    private long anchorOffset;
    public Vector<Byte> byteListB;
    protected boolean[] blockEndValid;
    private ArrayList<FieldParser> outputMarks;
    private long anchorLimit;
    public int cellCount;
    protected Vector<Long> blockRefs;
    private ArrayList<TabStop> blockList;
    public int countB;
    protected IntList blockIndex;
    protected emo.fc.rtf.CharBuffer quadCursor;
    public int countC;
    protected IntList commentOffsets;
    public WPDocument document;
    public Vector<FieldInfo> fieldItems;
    protected Vector<Long> commentTimes;
    public emo.doors.DoorsSheet cellHost;
    public Vector<Field> fieldList;
    private Vector<FieldParser> itemVector;
    protected emo.doors.DoorsSheet auxRange;
    public Vector<Field> fieldListAlt;
    protected boolean commentsInit;
    protected emo.doors.DoorsWorkbook binder;
    public Hashtable<Field, FieldInfo> fieldMap;
    protected boolean commentsLoaded;
    private byte[] buffer;
    protected SharedAttrLib attrSource;
    public boolean flagA;
    private emo.frame.shape.ShapeFactory shapeLayout;
    private byte[] blockBuffer;
    protected emo.interfaces.ss.CellAttrSource docRef;
    public int indexA;
    protected int frameIndex;
    protected emo.wp.model.WPStyleManager styleManager;
    public boolean hasBookmarks;
    protected int frameIndex2;
    protected emo.fc.layout.LayoutEngine layoutA;
    public String[] bookmarkNames;
    protected IntList bufferE;
    protected emo.fc.layout.LayoutEngine layoutB;
    public long[] bookmarkStarts;
    protected IntList bufferF;
    private RandomAccessStream stream;
    protected emo.fc.layout.CellState layoutB2;
    public long[] bookmarkEnds;
    protected IntList bookmarkTable;
    private RandomAccessStream dataStream;
    public int[] bookmarkEndIdx;
    protected IntList bufferH;
    private RandomAccessStream auxStream;
    public int[] bookmarkEndLevels;
    protected Fib config;
    public boolean[] bookmarkActive;
    protected CellStates cellStates;
    public boolean[] bookmarkFlags;
    public Hashtable<Integer, Long> cellStartPositions;
    protected ParagraphReader linker;
    public boolean[] bookmarkDone;
    public Hashtable<Integer, Long> cellEndPositions;
    private FieldParser currentLine;
    public int[] bookmarkLevels;
    protected Hashtable<Integer, Integer> indexMap;
    private RunReader currentRun;
    public int bookmarkCount;
    protected Hashtable<Integer, Integer> cellIndexMap;
    private RunReader lastObject;
    public Vector<String> cellTexts;
    protected LinkedList<app.editor.ShapeObject> pendingLinks;
    private boolean finished;
    public Vector<Long> longs;
    protected boolean flagF;
    private Hashtable<Integer, Vector> cellSubLayouts;
    public Vector<Long> bookmarkPositions;
    protected boolean bookmarkFlag;
    protected int[] lineStarts;
    public IntList bufferC;
    private ArrayList<app.editor.ShapeObject> floatingObjects;
    public Hashtable<String, Integer> nameIndex;
    protected ArrayList<short[]> shortArrays;
    public IntList bufferD;
    public ArrayList<int[]> rangeList;
    public HyperLink hyperLink;
    public Calendar calendar;
    public Vector<HyperLink> hyperLinks;
    public int cellCounter;
    public IntList bufferB;
    protected float[] floatsA;
    public Vector<String> oleLinkNames;
    protected float[] floatsB;
    public int countE;
    protected emo.frame.shape.ShapeHelper shapeHelper;
    protected IntList autoshapeSet;
    protected HashMap<Integer, Float> floatMap;
    protected int indexB;
    protected int indexC;
    private LayoutLimits editorA;
    protected int offsetC;
    private Vector<FieldParser> completedLines = new Vector<>();
    private Vector<FieldParser> bodyRuns = new Vector<>();
    protected int commentLength = -1;
    private FrameShape[] frameSet = null;
    private int styleIndex = 0;
    public emo.fc.convert.ImportContext importContext;

    // Aligns the block start/end tables with the referenced block positions.
    private void syncRanges() {
        long[] ends = this.blockEnds;
        // With an empty end table there is nothing to align and the references are ignored.
        int n = ends.length;
        if (n < 1) {
            return;
        }
        int n2 = n - 1;
        // When the last end is zero or below and references exist, the tables are rebuilt from the
        // references. Each reference yields exactly one range, ending one past the reference.
        // Example: starts {2,12,0}, ends {10,20,0}, refs {20,15} give starts {12,15,0} and ends
        // {21,16,0}.
        if (ends[n2] <= 0
                && this.blockRefs != null) {
            ArrayList<Long> list = new ArrayList<Long>();
            ArrayList<Long> list2 = new ArrayList<Long>();
            int n3 = this.blockRefs.size();
            for (int i = 0; i < n3; ++i) {
                // The first end in table order that equals or exceeds the reference decides the
                // range. An exact match keeps that block's start; a larger end gives a
                // one-position range at the reference.
                for (int j = 0; j < n; ++j) {
                    // Compares the boxed reference with a primitive end, so this is a numeric
                    // comparison, not an identity check.
                    if (this.blockRefs.get(i) == this.blockEnds[j]) {
                        list.add(this.blockStarts[j]);
						list2.add(this.blockRefs.get(i) + 1L);
                        break;
                    }
					if (this.blockRefs.get(i) < this.blockEnds[j]) {
                        list.add(this.blockRefs.get(i));
						list2.add(this.blockRefs.get(i) + 1L);
                        break;
                    }
                    // No end reached the reference: it still gets a one-position range, so the
                    // result lists stay aligned with the references.
                    if (j == n2) {
                        list.add(this.blockRefs.get(i));
                        list2.add(this.blockRefs.get(i) + 1L);
                    }
                }
            }
            int n4 = list2.size();
            // Only the first entries are overwritten; later slots keep their earlier start and end
            // values.
            for (int m = 0; m < n4; ++m) {
                this.blockStarts[m] = list.get(m);
                this.blockEnds[m] = list2.get(m);
            }
            return;
        }
        // With one reference per block, an end equal to its reference is moved one past it. This
        // matches the exclusive ends built above; for example, end 20 with reference 20 becomes
        // 21, and other ends stay as they are.
        if (this.blockRefs != null
            && this.blockEnds.length == this.blockRefs.size()) {
            int length2 = this.blockEnds.length;
            for (int n5 = 0; n5 < length2; ++n5) {
                if ((long) this.blockRefs.get(n5) == this.blockEnds[n5]) {
                    final long[] blockEnds2 = this.blockEnds;
                    final int n6 = n5;
                    ++blockEnds2[n6];
                }
            }
        }
    }

    // Puts the runs back into the pool, keeping their attribute sets for reuse.
    public void returnToPool(final Vector<RunReader> vector) {
        if (vector != null && vector.size() > 0) {
            final int ensureCapacity = vector.size();
            // Grows both pools once for the whole batch instead of once per run.
            this.outputLines.ensureCapacity(this.outputLines.size() + ensureCapacity);
            this.attributeSets.ensureCapacity(this.attributeSets.size() + ensureCapacity);
            int n = ensureCapacity;
            while (--n >= 0) {
                final RunReader runReader = vector.elementAt(n);
                // The attribute set leaves the run and goes to its own pool, where
                // borrowAttributeSet hands it out again.
                this.attributeSets.add(runReader.attributes);
                runReader.attributes = null;
                this.outputLines.add(runReader);
            }
        }
    }

	/**
	 * Reuses the most recently returned reference, reset first; otherwise makes a new one. The
	 * pool must exist (see initPools).
	 */
	public ObjectRef borrowObjectRef() {
        final int size = this.pendingParserObjects.size();
        if (size > 0) {
            final ObjectRef ref = this.pendingParserObjects.remove(size - 1);
            ref.reset();
            return ref;
        }
        return new ObjectRef(0);
    }

    public TabStop borrowTabStop() {
        final int size = this.blockList.size();
        if (size > 0) {
            final TabStop tabStop = this.blockList.remove(size - 1);
            tabStop.reset();
            return tabStop;
        }
        return new TabStop();
    }

    public emo.frame.shape.ShapeFactory getShapeFactory() {
		// Created on first use and kept until dispose.
		if (this.fcShapeLayout == null) {
			this.fcShapeLayout = new emo.frame.shape.ShapeFactory();
		}
		return this.fcShapeLayout;
	}

    public ESimpleAttributeSet borrowAttributeSet() {
        final int size = this.attributeSets.size();
        if (size > 0) {
            final ESimpleAttributeSet set = this.attributeSets.remove(size - 1);
            // A reused set is cleared to the default attributes, so no attributes from its earlier
            // use carry over.
            set.setAttributes(AttrDefaults.EMPTY);
            return set;
        }
        return new ESimpleAttributeSet(AttrDefaults.EMPTY);
    }

    public RandomAccessStream getStream() {
        return this.stream;
    }

	public emo.frame.shape.ShapeBuilder getShapeBuilder() {
		// Created on first use; dispose drops it without disposing it.
		if (this.fcShapeLayoutA == null) {
			this.fcShapeLayoutA = new emo.frame.shape.ShapeBuilder();
		}
        return this.fcShapeLayoutA;
    }

    /**
     * The pooled parser is reset before reuse. A new parser is bound to this builder.
     */
    public FieldParser borrowFieldParser() {
        final int size = this.outputMarks.size();
        if (size > 0) {
            final FieldParser parser = this.outputMarks.remove(size - 1);
            parser.reset();
            return parser;
        }
        return new FieldParser(this);
    }

    /**
     * Same LIFO reuse as the other borrow methods. Runs come back through returnToPool.
     */
    public RunReader borrowRunReader() {
        final int size = this.outputLines.size();
        if (size > 0) {
            final RunReader runReader = this.outputLines.remove(size - 1);
            runReader.reset();
            return runReader;
        }
        return new RunReader(this);
    }

    public ParseState borrowParseState() {
        final int size = this.nodeQueue.size();
        if (size > 0) {
            final ParseState parseState = this.nodeQueue.remove(size - 1);
            parseState.reset();
            return parseState;
        }
        return new ParseState();
    }

    /**
     * Creates fresh pools with room for 100 entries, dropping any objects already pooled. It must
     * run before any borrow or returnToPool call.
     */
    public void initPools() {
        this.pendingParserObjects = new ArrayList<>(100);
        this.outputLines = new ArrayList<>(100);
        this.attributeSets = new ArrayList<>(100);
        this.quadCursor = new emo.fc.rtf.CharBuffer();

        this.blockList = new ArrayList<>(100);
        this.outputMarks = new ArrayList<>(100);
        this.nodeQueue = new ArrayList<>(100);
    }

	@Override
	public void prepareBuild() {
        // State is reset before read flags are cleared and before any attributes are set on the
        // document.
        reset();
        FcShapeLayout.resetReadFlags(auxRange);
        if (this.bookmarkFlag) {
            // The borrowed set goes to the document and is not returned to the pool.
            final ESimpleAttributeSet set = borrowAttributeSet();
            styleManager.setDocFC(set, true);
            this.document.setDocAttributes(set);
        }
        // Protect mode is applied only when protection is enabled, of type 4 and not suppressed.
        if (cellStates.protectionEnabled && cellStates.protectionType == 4) {
            if (!cellStates.protectionSuppressed) {
                final ESimpleAttributeSet set2 = borrowAttributeSet();
                styleManager.setDocProtectMode(set2, 3);
                this.document.setDocAttributes(set2);
            }
        }
    }

    @Override
    public void buildDispos() {
        // The buffers are dropped before the general disposal.
        this.buffer = null;
        this.blockBuffer = null;
        dispose();
    }

	@Override
	public boolean buildFilePart(final int currentOffset) {
		// Lays out comments at the given offset. This part always reports success.
		layoutComments(currentOffset, true);
		return true;
	}

	@Override
	public void finishBuild() {
		CommonFiles.cleanup();
    }

    @Override
    public void dispose() {
        // Everything runs in one try block. If a step throws, the exception is logged and every
        // later field keeps its reference.
        try {
            if (layoutB2 != null) {
                layoutB2.dispose();
                layoutB2 = null;
            }
            if (layoutA != null) {
                layoutA.dispose();
                layoutA = null;
            }
            if (layoutB != null) {
                layoutB.dispose();
                layoutB = null;
            }
            if (cellHost != null) {
                // The sheet's save flag is set before the reference is dropped.
                cellHost.setSaveFlag(true);
                cellHost = null;
            }
            this.blockFlags = null;
            this.blockValues = null;
            this.flagD = false;
            this.flagE = false;
            this.blockCount = 0;
            if (auxRange != null) {
                auxRange.setSaveFlag(true);
                auxRange = null;
            }
            bnIndexed = null;
            attrSource = null;
            columnsInit = false;
            document = null;
            docRef = null;
            styleManager = null;
            binder = null;
            if (shapeHelper != null) {
                shapeHelper.dispose();
                shapeHelper = null;
            }
            if (autoshapeSet != null) {
                autoshapeSet.release();
                autoshapeSet = null;
            }
            if (floatMap != null) {
                floatMap.clear();
                floatMap = null;
            }
            if (importContext != null) {
                importContext.dispose();
                importContext = null;
            }
            // Streams are closed here, so the builder cannot read any further after disposal.
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (dataStream != null) {
                dataStream.close();
                dataStream = null;
            }
            if (auxStream != null) {
                auxStream.close();
                auxStream = null;
            }
            config = null;

            if (cellStates != null) {
                cellStates.dispose();
                cellStates = null;
            }
            currentLine = null;
            currentRun = null;
            lastObject = null;
            lineStarts = null;
            // These lists are created with the object but not recreated here, so after disposal
            // they stay null.
            if (completedLines != null) {
                completedLines.clear();
                completedLines = null;
            }
            if (bodyRuns != null) {
                bodyRuns.clear();
                bodyRuns = null;
            }
            this.changed = false;
            if (this.bookmarkStore != null) {
                this.bookmarkStore.clear();
                this.bookmarkStore = null;
            }
            if (this.byteListA != null) {
                this.byteListA.clear();
                this.byteListA = null;
            }
            if (this.byteListB != null) {
                this.byteListB.clear();
                this.byteListB = null;
            }

            this.cellCount = 0;
            this.countB = 0;
            this.countC = 0;
            if (this.fieldItems != null) {
                this.fieldItems.clear();
                this.fieldItems = null;
            }
            if (this.fieldList != null) {
                this.fieldList.clear();
                this.fieldList = null;
            }
            if (this.fieldListAlt != null) {
                this.fieldListAlt.clear();
                this.fieldListAlt = null;
            }
            if (this.fieldMap != null) {
                this.fieldMap.clear();
                this.fieldMap = null;
            }
            this.flagA = false;
            this.indexA = 0;

            this.hasBookmarks = false;
            this.bookmarkNames = null;
            this.bookmarkStarts = null;
            this.bookmarkEnds = null;
            this.bookmarkEndIdx = null;
            this.bookmarkEndLevels = null;
            this.bookmarkActive = null;
            this.bookmarkFlags = null;
            this.bookmarkLevels = null;
            this.bookmarkDone = null;
            this.bookmarkCount = 0;

            this.hyperLink = null;
            this.cellCounter = 0;
            if (this.hyperLinks != null) {
                this.hyperLinks.clear();
                this.hyperLinks = null;
            }
            if (this.bufferB != null) {
                this.bufferB.clear();
                this.bufferB = null;
            }
            if (this.oleLinkNames != null) {
                this.oleLinkNames.clear();
                this.oleLinkNames = null;
            }
            this.countE = 0;

            if (this.cellTexts != null) {
                this.cellTexts.clear();
                this.cellTexts = null;
            }
            if (this.longs != null) {
                this.longs.clear();
                this.longs = null;
            }
            if (this.bookmarkPositions != null) {
                this.bookmarkPositions.clear();
                this.bookmarkPositions = null;
            }
            if (this.bufferC != null) {
                this.bufferC.clear();
                this.bufferC = null;
            }
            if (this.nameIndex != null) {
                this.nameIndex.clear();
                this.nameIndex = null;
            }
            if (this.bufferD != null) {
                this.bufferD.clear();
                this.bufferD = null;
            }
            resetDvState();
            this.authorNames = null;

            this.flagC = false;

            blockStarts = null;
            blockStartValid = null;
            blockEnds = null;
            blockEndValid = null;
            if (blockRefs != null) {
                blockRefs.clear();
                blockRefs = null;
            }
            if (blockIndex != null) {
                blockIndex.clear();
                blockIndex = null;
            }
            if (commentOffsets != null) {
                commentOffsets.clear();
                commentOffsets = null;
            }
            if (commentTimes != null) {
                commentTimes.clear();
                commentTimes = null;
            }
            if (itemVector != null) {
                itemVector.clear();
                itemVector = null;
            }

            commentsInit = false;
            commentsLoaded = false;
            // Back to -1, the same value the field starts with.
            commentLength = -1;
            authorAbbrs = null;
            if (shapeLayout != null) {
                shapeLayout = null;
            }
            if (bufferE != null) {
                bufferE.clear();
                bufferE = null;
            }
            if (bufferF != null) {
                bufferF.clear();
                bufferF = null;
            }
            if (bookmarkTable != null) {
                bookmarkTable.clear();
                bookmarkTable = null;
            }
            if (bufferH != null) {
                bufferH.clear();
                bufferH = null;
            }
            if (cellStartPositions != null) {
                cellStartPositions.clear();
                cellStartPositions = null;
            }
            if (cellEndPositions != null) {
                cellEndPositions.clear();
                cellEndPositions = null;
            }
            if (indexMap != null) {
                indexMap.clear();
                indexMap = null;
            }
            if (cellIndexMap != null) {
                cellIndexMap.clear();
                cellIndexMap = null;
            }
            if (pendingLinks != null) {
                pendingLinks.clear();
                pendingLinks = null;
            }
            if (floatingObjects != null) {
                floatingObjects.clear();
                floatingObjects = null;
            }
            if (shortArrays != null) {
                shortArrays.clear();
                shortArrays = null;
            }
            if (rangeList != null) {
                rangeList.clear();
                rangeList = null;
            }
            floatsA = null;
            floatsB = null;
            calendar = null;
			this.flagF = false;

            this.frameIndex = 0;
            this.frameIndex2 = 0;
            this.bookmarkFlag = false;
			this.offsetC = 0;
			this.allowOleLinks = false;
			this.baseRow = 0;
			this.baseCol = 0;
			this.fieldNames = null;
			if (linker != null) {
				linker.dispose();
				linker = null;
			}
			// Already null if the earlier disposal step ran, so the context is disposed only once.
			if (importContext != null) {
				importContext.dispose();
				importContext = null;
            }

            // The pools are cleared and nulled last. Every borrow method and returnToPool fails
            // until initPools is called again.
            if (pendingParserObjects != null) {
                pendingParserObjects.clear();
                pendingParserObjects = null;
            }
            if (nodeQueue != null) {
                nodeQueue.clear();
                nodeQueue = null;
            }
            if (outputMarks != null) {
                outputMarks.clear();
                outputMarks = null;
            }
            if (blockList != null) {
                blockList.clear();
                blockList = null;
            }
            if (outputLines != null) {
                outputLines.clear();
                outputLines = null;
            }
            if (attributeSets != null) {
                attributeSets.clear();
                attributeSets = null;
            }
            if (this.quadCursor != null) {
                this.quadCursor.clear();
                this.quadCursor = null;
            }
            // The factory is disposed before it is dropped; the builder below is only dropped. The
            // next getter call creates a new one.
            if (this.fcShapeLayout != null) {
                this.fcShapeLayout.dispose();
                this.fcShapeLayout = null;
            }
            this.fcShapeLayoutA = null;
            this.editorA = null;
            this.context = null;
        }
        catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

}
