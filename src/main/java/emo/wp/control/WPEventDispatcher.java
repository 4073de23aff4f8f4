/*
 * Forwards document changes from the model to the text view after merging them. In mode 0, insert,
 * remove and change notifications of positive length are queued in EventQueue. There each event is
 * merged into the pending entry of the same area or stored as a new entry. flush and setEditable
 * drain the queue unless the host pauses events, sending each merged range through the TextControl
 * manager or straight to the view. Structure updates and endEditing go out at once without the
 * queue. Mode 1 queues nothing.
 */
package emo.wp.control;

import app.editor.ShapeObject;
import app.editor2.ChangeAwareEditor;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ChangeEvent;

import java.util.ArrayList;

/**
 * 文档修改事件转发器，可以合并多条修改事件，并抛出,从模型到视图的转发器
 */
public class WPEventDispatcher implements ChangeAwareEditor {
    /**
     * Reported by isModified and changed only by setEditable; dispatching does not check it.
     */
    private boolean enabled = true;

    private EventQueue eventQueue;
    private SimpleTextView host;
    /**
     * Only mode 0 queues and dispatches changes; mode 1 checks whether the host is active and does
     * nothing more.
     */
    private int mode;

    public WPEventDispatcher(SimpleTextView view, int mode) {
        host = view;
        this.mode = mode;
        this.eventQueue = new EventQueue();
    }


    /**
     * Acts only for word-type views whose edit host is inactive. Unless the change starts at the
     * caret's display offset, a display offset that differs from the focus offset is passed to
     * addOffset.
     */
    private void syncCaretFromEvent(SimpleTextView host, DocumentEvent e) {
        if (!TextControl.isWordType(host.getComponentType())) {
            return;
        }
        SimpleTextView textView = TextControl.getEditHost(host);
        if (textView != null && !textView.isActive()) {
            WPCaretHandler caret = (WPCaretHandler) textView.getCaret();
            long dOffset = caret.getDisplayOffset();
            long fOffset = caret.getFocusOffset();
            if (e.getOffset() == dOffset) {
                return;
            }
            if (fOffset != dOffset) {
                caret.addOffset(dOffset);
            }
        }
    }

    private void prepareUpdate(SimpleTextView host, DocumentEvent e) {
    }

    private void prepareStructureUpdate(SimpleTextView host, DocumentEvent e) {
    }

    @Override
    public void flush() {
        dispatchQueuedEvents();
    }

    private void dispatchQueuedEvents() {
        // While paused the queue is kept whole, so a later flush or setEditable sends everything.
        if (host.isPauseEvent()) {
            return;
        }
        // The size is read once, so events queued during this dispatch wait for the next drain; a
        // null poll from a queue emptied meanwhile is skipped.
        int count = eventQueue.size();
        for (int i = 0; i < count; i++) {
            PendingEvent pendingEvent = eventQueue.pollEvent();
            if (pendingEvent == null) {
                continue;
            }
            long offset = pendingEvent.getStartOffset();
            long len = pendingEvent.getLength();
            // Entries with a negative start or an empty range are dropped once polled.
            if (offset >= 0 && len > 0) {
                Document2 doc = host.getDocument();
                DocumentEvent evt = pendingEvent.getSource();
                // A merged entry has lost its source, so a new ChangeEvent is built from the
                // merged range, its resolved type and the collected layout objects; an unmerged
                // entry passes on its original event.
                if (pendingEvent.isSourceReleased())
                    evt = new ChangeEvent(doc, offset, len, pendingEvent.getEventType(), 0,
                            pendingEvent.linkedLayouts);

                if (mode == 0) {
                    if (host.getTextObject() != null) {
                        host.getTextObject().setContentInsert(true);
                    }
                    if (host.isNeedManager()) {
                        prepareUpdate(host, evt);
                        //通知文档改变(包括界面渲染)
                        TextControl.getManager().fireViewChangedUpdate(host, doc, evt);
                    } else {
                        host.getUI().getView().changedUpdate(evt);
                    }
                }
            }
        }
    }

    private void enqueueEvent(DocumentEvent e) {
        eventQueue.addOrMerge(e);
    }

    @Override
    public void setEditable(boolean b) {
        // Turning off a dispatcher that is already off returns at once; any other call stores the
        // flag and drains the queue.
        if (!b && !enabled) {
            return;
        }
        enabled = b;
        dispatchQueuedEvents();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {

        if (!host.isFireEventForTB()) {
            return;
        }
        Document2 doc = host.getDocument();
        // The read lock is held while queuing and released in finally, also on the early return
        // for a length of zero or less.
        doc.readLock();
        try {
            if (e.getLength() <= 0) {
                return;
            }

            if (mode == 0) {
                enqueueEvent(e);
            }

        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void dispose() {
        host = null;
        if (eventQueue != null) {
            // Sources and layout arrays are released before the list goes; afterwards both host
            // and queue are null.
            eventQueue.releaseEvents();
            eventQueue.clearEvents();
            eventQueue = null;
        }
    }

    /**
     * 以整个文档范围抛出一次修改事件
     */
    @Override
    public void endEditing() {

        // The whole document from offset 0 goes out as one type 8 event, bypassing the queue and
        // leaving queued entries in place.
        Document2 doc = host.getDocument();
        long start = 0;
        long len = doc.getLength(start);
        ChangeEvent e = new ChangeEvent(doc, start, len, 8, 0);
        if (mode == 0) {
            if (host.isNeedManager()) {
                prepareUpdate(host, e);
                //通知文档改变(包括界面渲染)
                TextControl.getManager().fireViewChangedUpdate(host, doc, e);
            } else {
                host.getUI().getView().changedUpdate(e);
            }
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {

        if (!host.isFireEventForTB()) {
            return;
        }

        Document2 doc = host.getDocument();
        doc.readLock();
        try {
            if (e.getLength() <= 0) {
                return;
            }

            if (mode == 0) {
                //修正由于外力（contentchanged）引起的光标移动
                syncCaretFromEvent(host, e);
                enqueueEvent(e);
            } else if (mode == 1) {
                if (!host.isActive()) {
                    return;
                }
            }
        } finally {
            doc.readUnlock();
        }

    }

    @Override
    public void refresh() {
        eventQueue.clearEvents();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {

        if (!host.isFireEventForTB()) {
            return;
        }
        Document2 doc = host.getDocument();
        doc.readLock();
        try {
            if (e.getLength() <= 0) {
                return;
            }

            if (mode == 0) {
                syncCaretFromEvent(host, e);
                enqueueEvent(e);
            } else if (mode == 1) {
                if (!host.isActive()) {
                    return;
                }
            }
        } finally {
            doc.readUnlock();
            // This runs in finally, so every remove that passed the isFireEventForTB check, even
            // one of zero length, triggers checkOtherWordOffset.
            TextControl.getInstance().checkOtherWordOffset(host);
        }
    }

    @Override
    public boolean isModified() {
        return enabled;
    }

    @Override
    public void updateStructure(DocumentEvent e) {
        if (!host.isFireEventForTB()) {
            return;
        }
        if (mode == 0) {

            if (!host.isNeedManager()) {
                host.getUI().getView().updateStructure(e);
                return;
            } else {
                prepareStructureUpdate(host, e);
                //文档发生结构性改变时抛出事件
                TextControl.getInstance().updateStructure(host, e);
            }
        }
    }

    /**
     * 合并事件
     */
    private static final class PendingEvent {
        /**
         * Filled only by merged events, older objects first; the first event of an entry
         * contributes none.
         */
        private ShapeObject[] linkedLayouts;// 关联的布局对象
        /**
         * 变更影响区的起始偏移.
         */
        private long startOffset;

        /**
         * 变更影响区的截至偏移.
         */
        private long endOffset;

        /**
         * 变更事件类型.
         */
        private int eventType;

        /**
         * 文档变更事件源.
         */
        private DocumentEvent source;

        /**
         * Covers the half-open range from offset to offset plus length. Types 16, 32 and 64 are
         * kept as they are; others are resolved by the ChangeEvent against the field's initial 0,
         * so such events must be ChangeEvents.
         */
        PendingEvent(DocumentEvent e) {
            startOffset = e.getOffset();
            endOffset = e.getOffset() + e.getLength();

            int type = e.getType();
            if (type == 16
                    || type == 32
                    || type == 64) {
                eventType = type;
            } else {
                eventType = ((ChangeEvent) e).resolveType(eventType);
            }
            source = e;
        }

        /**
         * 检查区域是否一致.
         */
        final boolean overlapsArea(DocumentEvent e) {
            // Two offsets count as the same area when their upper 32 bits match, so any two
            // changes there merge however far apart they lie.
            long offset = e.getOffset();
            return (startOffset & 0xffffffff00000000L) == (offset & 0xffffffff00000000L);
        }

        public void releaseSource() {
            linkedLayouts = null;
            source = null;
        }

        final DocumentEvent getSource() {
            return source;
        }

        final long getLength() {
            return endOffset - startOffset;
        }

        final int getEventType() {
            return eventType;
        }

        final long getStartOffset() {
            return startOffset;
        }

        final boolean isSourceReleased() {
            return source == null;
        }

        /**
         * 进行事件合并.
         */
        final boolean mergeEvent(DocumentEvent e) {
            // Worked through: a pending 10 to 15 and an event at 100 with length 5 give 10 to 105,
            // since the span grows to cover both.
            if (!overlapsArea(e)) {
                return false;
            }
            long offset = e.getOffset();
            long len = e.getLength();
            int type = e.getType();
            long offset2 = offset + len;

            if (offset < startOffset) {
                startOffset = offset;
            }

            if (offset2 >= endOffset) {
                endOffset = offset2;
            }
            ShapeObject[] layoutObj = e.getEditors();
            if (layoutObj != null) {
                ShapeObject[] layoutelements = this.linkedLayouts;
                if (layoutelements == null) {
                    this.linkedLayouts = layoutObj;
                } else {
                    int elementLength = layoutObj.length + layoutelements.length;
                    ShapeObject[] newLayoutElements = new ShapeObject[elementLength];
                    System.arraycopy(layoutelements, 0, newLayoutElements, 0, layoutelements.length);
                    System.arraycopy(layoutObj, 0, newLayoutElements, this.linkedLayouts.length, layoutObj.length);
                    this.linkedLayouts = newLayoutElements;
                }
            }
            if (type == 1) {
                // A type 1 event moves the end a further length: a pending 10 to 15 and such an
                // event at 12 with length 6 end first at 18 and then at 24.
                endOffset += len;
            }

            type = e.getType();
            // When merging, only 16 and 64 are kept as they are; 32 and every other type go
            // through resolveType with the current type.
            if (type == 16
                    || type == 64) {
                eventType = type;
            } else {
                eventType = ((ChangeEvent) e).resolveType(eventType);
            }
            // Dropping the source makes dispatch rebuild the event from the merged range instead
            // of sending the entry's first event.
            source = null;

            return true;
        }

        @Override
        public String toString() {
            StringBuilder buff = new StringBuilder();
            buff.append("startOffset: ");
            buff.append(startOffset);
            buff.append(" endOffset: ");
            buff.append(endOffset);
            buff.append(" eventType: ");
            buff.append(eventType);
            buff.append("area: ");
            buff.append((startOffset & 0xffffffff00000000L));
            buff.append(" layoutObjForLink: ");
            buff.append(linkedLayouts);
            return buff.toString();
        }
    }


    private static final class EventQueue {
        /**
         * addOrMerge creates an entry only when no entry's area matches, so each area appears at
         * most once in this list.
         */
        private ArrayList<PendingEvent> events;
        private final Object lock = new Object();

        EventQueue() {
            events = new ArrayList<>(5);
        }

        /**
         * 按区域插入到队列中，区域标记为 0x5000000000000000L 的事件排在其它事件之后。
         */
        private final void insertSorted(PendingEvent e) {
            // Entries outside the marked area type go before the first entry of that type, which
            // keeps that type at the end: a queue of A then a marked B, given C, becomes A, C, B.
            long t = ElementFactory.getAreaType(e.getStartOffset());
            if (t != 5764607523034234880L){
                int size = events.size();
                int index = 0;
                for (index = 0; index < size; index++) {
                    long t2 = events.get(index).getStartOffset();
                    if (ElementFactory.getAreaType(t2) == 5764607523034234880L) {
                        events.add(index, e);
                        break;
                    }
                }
                // The loop stops early only after inserting; when it ran to the end, the entry is
                // appended.
                if (index!=size) return;
            }
            events.add(e);
        }

        final void addOrMerge(DocumentEvent e) {
            synchronized (lock) {
                int len = events.size();
                int index = 0;
                // The first entry that accepts the event absorbs it; only when none does is a new
                // entry inserted in sorted place.
                for (index = 0; index < len && !events.get(index).mergeEvent(e); index++) {
                }
                if (index == len) {
                    this.insertSorted(new PendingEvent(e));
                }
                return;
            }
        }

        final void clearEvents() {
            if (events != null) {
                events.clear();
            }
        }

        public void releaseEvents() {
            // Unlike clearEvents this also drops each entry's source and layouts and sets the list
            // to null.
            if (events != null && events.size() != 0) {
                for (int i = 0; i < events.size(); i++) {
                    PendingEvent pe = events.get(i);
                    pe.releaseSource();
                }
                events.clear();
                events = null;
            }
        }

        /**
         * 取出队列中的第一个事件,取出之后,自动将其从列表中移走
         *
         * @return 第一个事件
         */
        final synchronized PendingEvent pollEvent() {
            // Holds both the queue's monitor and the lock that addOrMerge takes, so polling and
            // merging do not interleave.
            synchronized (lock) {
                return size() > 0 ? events.remove(0) : null;
            }
        }

        final int size() {
            return events.size();
        }

        @Override
        public String toString() {
            StringBuilder buff = new StringBuilder();
            buff.append("size: ").append(events.size());
            buff.append(events.toString());
            return buff.toString();
        }
    }

}
