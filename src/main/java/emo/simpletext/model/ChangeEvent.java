package emo.simpletext.model;

import app.editor.ShapeObject;
import app.table.model.TableNode;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.simpletext.model.undo.UndoEdit2;
import emo.simpletext.view.ContainerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A change of a text document: what happened (type 1 insert, 2 remove, 4 attributes, 128 shape
 * leaves, 8192 and up shape changes) at which offset and length, with the structural changes
 * (ComposeStates) it made. It is a compound edit: the states are undone and redone with it. The
 * flags word says which kind of attribute change it was (65536 leaf, 131072 paragraph, 262144
 * section, 1048576 document).
 */
public class ChangeEvent extends UndoEdit2 implements DocumentEvent {

    private Document2 doc;
    private long offset;
    private long length;
    private int type;
    private int flags;
    private ShapeObject[] shapes;
    private Element2[] elements;
    private Element2[] oldElements;
    private Element2[] rootElements;
    private final ArrayList<ComposeState> states = new ArrayList<ComposeState>();
    private ComposeState composeState;
    private final HashMap<Integer, Object> properties = new HashMap<Integer, Object>();
    private final ArrayList<ContainerView> views = new ArrayList<ContainerView>();
    private TableNode tableRange;
    private long elementIndex = -1;
    private boolean finished;
    private boolean adjusting;
    private boolean recordable = true;
    private int flagBits;

    public ChangeEvent(Document2 doc, long offset, long length, int type, int flags) {
        this.doc = doc;
        this.offset = offset;
        this.length = length;
        this.type = type;
        this.flags = flags;
    }

    public ChangeEvent(Document2 doc, long offset, long length, int type, int flags, ShapeObject[] shapes) {
        this(doc, offset, length, type, flags);
        this.shapes = shapes;
    }

    // ---------------------------------------------------------------- the change

    @Override
    public Document2 getDocument() {
        return doc;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean isInsertion() {
        return (type & 1) != 0;
    }

    /** The type of a merged event: this event's type bits with another's. */
    public int mergeType(int otherType) {
        return type | otherType;
    }

    /** The type to report for a listener asking with otherType: this event's type when they share a bit. */
    public int resolveType(int otherType) {
        return (type & otherType) != 0 ? type : otherType;
    }

    public void setSourceShapes(ShapeObject[] shapes) {
        this.shapes = shapes;
    }

    @Override
    public ShapeObject[] getEditors() {
        return shapes;
    }

    @Override
    public Element2[] getElements() {
        return elements;
    }

    public void setElements(Element2[] elements) {
        this.elements = elements;
    }

    public Element2[] getOldElements() {
        return oldElements;
    }

    public void setOldElements(Element2[] oldElements) {
        this.oldElements = oldElements;
    }

    public Element2[] getRootElements() {
        return rootElements;
    }

    public void setRootElements(Element2[] rootElements) {
        this.rootElements = rootElements;
    }

    public void setElementIndex(long index) {
        this.elementIndex = index;
    }

    public long getElementIndex() {
        return elementIndex;
    }

    /** The paragraph path at the change position (the last cursor's owner is the paragraph). */
    public ElementCursor[] getCursors() {
        ElementCursor c = doc.getParagraphPath(offset);
        return c == null ? new ElementCursor[0] : new ElementCursor[] { c };
    }

    @Override
    public ElementCursor[] getLayoutInfos() {
        return getCursors();
    }

    // ---------------------------------------------------------------- structure changes

    public void addChange(ComposeState state) {
        states.add(state);
    }

    public void addState(ComposeState state) {
        states.add(state);
    }

    @Override
    public boolean addEdit(UndoEdit2 edit) {
        if (finished || !(edit instanceof ComposeState)) {
            return false;
        }
        states.add((ComposeState) edit);
        return true;
    }

    public void setComposeState(ComposeState state) {
        this.composeState = state;
        if (state != null && !states.contains(state)) {
            states.add(state);
        }
    }

    public ComposeState[] getStates() {
        return states.toArray(new ComposeState[states.size()]);
    }

    @Override
    public ComposeState getCurrentElement() {
        if (composeState != null) {
            return composeState;
        }
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    @Override
    public ComposeState getBeginElement() {
        return states.isEmpty() ? null : states.get(0);
    }

    @Override
    public ComposeState getEndElement() {
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    @Override
    public ComposeState getNewElement() {
        return getEndElement();
    }

    @Override
    public ComposeState getOldElement() {
        return getBeginElement();
    }

    /** The structure change made in the footnote area (offsets of area 3), null when there is none. */
    @Override
    public ComposeState getFootNoteChange() {
        return getChangeIn(ElementFactory.FOOTNOTE);
    }

    /** The structure change made in the endnote area (offsets of area 4), null when there is none. */
    @Override
    public ComposeState getEndNoteChange() {
        return getChangeIn(ElementFactory.ENDNOTE);
    }

    /** The first state that added elements (its removed ones, if any, were replaced). */
    @Override
    public ComposeState getFloatInsertChange() {
        for (ComposeState s : states) {
            Element2[] added = s.getAddedElements();
            if (added != null && added.length > 0) {
                return s;
            }
        }
        return null;
    }

    /** The first state that removed elements and added none. */
    @Override
    public ComposeState getFloatDeleteChange() {
        for (ComposeState s : states) {
            Element2[] added = s.getAddedElements();
            Element2[] removed = s.getRemovedElements();
            if ((added == null || added.length == 0) && removed != null && removed.length > 0) {
                return s;
            }
        }
        return null;
    }

    /** The first state whose parent (or, with none, first changed element) lies in the given area. */
    private ComposeState getChangeIn(long area) {
        for (ComposeState s : states) {
            Element2 e = s.getElement();
            if (e == null) {
                Element2[] es = s.getElements();
                e = es.length > 0 ? es[0] : null;
            }
            if (e != null && ElementFactory.getAreaType(e.getStartOffset(doc)) == area) {
                return s;
            }
        }
        return null;
    }

    @Override
    public void setDocument(ComposeState state) {
        setComposeState(state);
    }

    @Override
    public int getChangeIndex() {
        ComposeState s = getCurrentElement();
        return s == null ? -1 : s.getIndex();
    }

    /** Number of structure changes, the undo level of the edit that carries this event. */
    public int getEditLevel() {
        return states.size();
    }

    /** The edit changed the structure (paragraphs or sections), so its undo cannot merge with a plain insert. */
    public boolean getControlEditLevel() {
        return !states.isEmpty();
    }

    @Override
    public TableNode[] getAreaDirectors() {
        return tableRange == null ? new TableNode[0] : new TableNode[] { tableRange };
    }

    @Override
    public void setTableRange(TableNode range) {
        this.tableRange = range;
    }

    @Override
    public void addView(ContainerView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public ContainerView[] getViews() {
        return views.toArray(new ContainerView[views.size()]);
    }

    // ---------------------------------------------------------------- properties and flags

    @Override
    public Object getAttribute(int key) {
        return properties.get(key);
    }

    public void putProperty(int key, Object value) {
        properties.put(key, value);
    }

    public void setChangeInfo(int key, boolean value) {
        properties.put(key, Boolean.valueOf(value));
    }

    public void setChangeInfo(int key, int[] value) {
        properties.put(key, value);
    }

    public Object getChangeInfo(int key) {
        return properties.get(key);
    }

    public void setFlag(int bit, boolean on) {
        if (on) {
            flagBits |= 1 << bit;
        } else {
            flagBits &= ~(1 << bit);
        }
    }

    public boolean getFlag(int bit) {
        return (flagBits & (1 << bit)) != 0;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public boolean isRecordable() {
        return recordable;
    }

    /** Closes the event: no more changes are added to it. */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    // ---------------------------------------------------------------- undo

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = states.size() - 1; i >= 0; i--) {
            states.get(i).undo();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (ComposeState s : states) {
            s.redo();
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return states.isEmpty();
    }

    @Override
    public void clear() {
        for (ComposeState s : states) {
            s.die();
        }
        states.clear();
        views.clear();
        properties.clear();
    }

    @Override
    public String toString() {
        return "ChangeEvent[type=" + type + ", offset=" + offset + ", length=" + length + "]";
    }
}
