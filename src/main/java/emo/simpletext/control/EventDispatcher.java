/*
 * Collects document notifications for a text view and, in mode 0, forwards them to the view's root
 * view. Insert, remove and change events go through enqueue into an EventQueue, where each one is
 * merged into the first pending entry of the same offset area (the same upper 32 bits) or added as
 * a new entry. flushQueue later drains those entries, builds a fresh ChangeEvent for merged ones,
 * and calls the view's changedUpdate. Structure updates and endEditing bypass the queue. Every
 * handler returns at once when host.isFireEventForTB() is false, and flushing is skipped while
 * host.isPauseEvent() is true.
 */
package emo.simpletext.control;

import emo.simpletext.model.ElementFactory;
import app.editor.ShapeObject;
import app.editor2.ChangeAwareEditor;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.simpletext.model.ChangeEvent;

import java.util.ArrayList;

public class EventDispatcher implements ChangeAwareEditor
{
    /**
     * the text view
     */
    private SimpleTextView host;
    /**
     * event queue
     */
    private EventQueue queue = new EventQueue();

    /**
     * Written only by setEditable and returned by isModified.
     */
    private boolean enabled = true;

    /**
     * 0 queues and forwards events to the view; 1 only makes insert and remove call
     * host.isActive(); any other value makes every handler deliver nothing.
     */
    private int mode;

    public EventDispatcher(SimpleTextView view, int mode)
    {
        this.host = view;
        this.mode = mode;
    }

    @Override
    public void setEditable(boolean flag) {
        // Skipped only when both flag and enabled are false, so enabling always flushes but
        // disabling flushes once, on the change from true to false; a second setEditable(false)
        // does nothing.
        if (flag || enabled)
        {
            enabled = flag;
            flushQueue();

        }
    }

    @Override
    public void changedUpdate(DocumentEvent ev) {
        if(!host.isFireEventForTB()) return;
        Document2 doc = host.getDocument();
        // The read lock covers the length check and the enqueue, and the finally block releases it
        // on the early return too.
        doc.readLock();
        try {
            // Zero- and negative-length events are dropped before they reach the queue.
            if (ev.getLength() <= 0)
                return;
            if (mode == 0)
            {
                enqueue(ev);
            }
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void endEditing() {
        Document2 doc = host.getDocument();
        long len = doc.getLength(0);
        // Reports the whole document as changed, from offset 0 over doc.getLength(0), with event
        // type 8, straight to the view instead of through the queue.
        ChangeEvent ev = new ChangeEvent(doc, 0, len, 8, 0);
        if (mode == 0) host.getUI().getView().changedUpdate(ev);
    }

    @Override
    public void insertUpdate(DocumentEvent ev) {
        if(!host.isFireEventForTB()) return;
        Document2 doc = host.getDocument();
        doc.readLock();
        try {
            if (ev.getLength() <= 0)
                return;
            if (mode == 0) {
                prepare(host, ev);
                enqueue(ev);
            } else if (mode == 1) {
                // The result is discarded; in mode 1 nothing is queued or forwarded.
                host.isActive();
            }
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void refresh() {
        // Pending entries are thrown away without being delivered to the view.
        queue.clear();
    }

    @Override
    public void removeUpdate(DocumentEvent ev) {
        if(!host.isFireEventForTB()) return;
        Document2 doc = host.getDocument();
        doc.readLock();
        try {
            if (ev.getLength() <= 0)
                return;
            if (mode == 0) {
                prepare(host, ev);
                enqueue(ev);
            } else if (mode == 1) {
                host.isActive();
            }
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void updateStructure(DocumentEvent ev) {
        if(!host.isFireEventForTB()) return;
        if (mode == 0) {
            // Structure changes go to the view at once, without the read lock and without merging.
            host.getUI().getView().updateStructure(ev);
        }
    }

    @Override
    public boolean isModified() {
        return enabled;
    }

    private void prepare(SimpleTextView view, DocumentEvent ev)
    {
    }

    @Override
    public void flush() {
        flushQueue();
    }

    private void flushQueue() {
        // While events are paused the queue is left intact, so a later flush or setEditable call
        // still delivers it.
        if(host.isPauseEvent()) return;
        // The size is taken once, so the loop polls at most the entries present when flushing
        // began.
        int len = queue.size();
        for (int i = 0; i < len; i++) {
            PendingEvent event = queue.poll();
            if (null == event)
                continue;
            long s = event.getStart();
            long l = event.getLength();
            // Entries with a negative start or an empty range are already removed by poll, so they
            // are dropped for good.
            if (s < 0 || l <= 0)
                continue;
            Document2 doc = host.getDocument();
            DocumentEvent ev = event.getEvent();
            // merged events no longer hold a single source event, so a new one is built
            if (event.isEventEmpty())
                ev = new ChangeEvent(doc, s, l, event.getEventType(), 0, event.layouts);
            // In any mode other than 0 the polled entry is consumed without delivery.
            if (mode == 0) {
                	host.getUI().getView().changedUpdate(ev);
            }
        }
    }

    /**
     * put the DocmentEvent to queue with merging.
     *
     * @param ev
     */
    private void enqueue(DocumentEvent ev) {
        // add may fold the event into an existing entry, so the queue can hold fewer entries than
        // events received.
        queue.add(ev);
    }

    /**
     * the queue includes <code>PendingEvent</code> items. A PendingEvent is a
     * DocumentEvent's relation shelving. The relation is merge.
     */
    private final static class EventQueue
    {
        /**
         * the queue list.
         */
        private ArrayList<PendingEvent> items;

        /**
         * Starts with room for five entries; the list grows as needed.
         */
        EventQueue() {
            items = new ArrayList<PendingEvent>(5);
        }

        /**
         * add a DocumentEvent to queue which may happen merge.
         */
        final void add(DocumentEvent ev) {
            // Scans entries in queue order and stops at the first one whose merge accepts the
            // event; reaching i == s means none matched.
            int s = items.size();
            int i = 0;

            while (i < s) {
                PendingEvent pe = items.get(i);
                if (pe.merge(ev))
                    break;
                i++;
            }
            if (i == s) {
                PendingEvent ee = new PendingEvent(ev);
                insertSorted(ee);
            }
        }

        /**
         * put the PendingEvent before the first queued item of the area
         * 0x5000000000000000 unless it belongs to that area itself; otherwise
         * append it.
         */
        private final void insertSorted(PendingEvent ev) {
            int len = items.size();

            // Entries outside the compared area go before the first queued entry inside it, so
            // they are flushed earlier; for example a queue [A outside, B inside] receiving C
            // outside becomes [A, C, B]. Entries inside the area, or when no such entry is queued,
            // go to the end.
            long pageNum = ElementFactory.getAreaType(ev.getStart());
            if(pageNum != 5764607523034234880L){
                for(int i=0; i<len; i++){
                    long pn = ElementFactory.getAreaType(items.get(i).getStart());
                    if(pn == 5764607523034234880L)
                    {
                        items.add(i, ev);
                        return;
                    }
                }
            }
            items.add(ev);
        }

        /**
         * empty queue
         */
        final void clear() {
            items.clear();
        }

        /**
         * @return the first item after removing.
         */
        final synchronized PendingEvent poll() {
            // Returns null on an empty queue, which flushQueue skips.
            if (size() <= 0)
                return null;
            return items.remove(0);
        }

        /**
         * @return the size of queue.
         */
        final int size() {
            return items.size();
        }

        @Override
        public String toString() {
            return "size: " + items.size() + items.toString();
        }
    }

    /**
     * the PendingEvent implements the management for DocumentEvent. Also there
     * is a merge method to deal with the same type of DocumentEvent between the
     * area.
     */
    private static final class PendingEvent {

        /**
         * event type
         */
        private int eventType;
        /**
         * the start and end offsets of managed event
         */
        private long start, end;
        /**
         * the corresponding DocumentEvent.
         */
        private DocumentEvent event;

        /**
         * Editors gathered from every merged event, passed to the ChangeEvent that flushQueue
         * builds for a merged entry.
         */
        private ShapeObject[] layouts;

        /**
         * create an instance.
         */
        PendingEvent(DocumentEvent ev) {
            // The pending range is half-open, [offset, offset + length).
            start = ev.getOffset();
            end = ev.getOffset() + ev.getLength();
            int type = ev.getType();
            // Types 16, 32 and 64 are kept as they are; any other event must be a ChangeEvent, and
            // its mergeType is applied to the field's default 0.
            eventType = type != 16 && type != 32 && type != 64
                    ? ((ChangeEvent) ev).mergeType(eventType) : type;
            event = ev;
        }

        /**
         * check whether the managed DocumentEvent has overlapped area.
         */
        final boolean overlaps(DocumentEvent ev) {
            long _start = ev.getOffset();
            // Compares only the upper 32 bits of the offsets, so any two events in the same area
            // merge even if their ranges are far apart; 0x1_00000010 and 0x1_00000500 both give
            // area 1.
            return (this.start & ~0xffffffffL) == (_start & ~0xffffffffL);
        }

        final DocumentEvent getEvent() {
            return event;
        }

        final long getLength() {
            return end - start;
        }

        final int getEventType() {
            return eventType;
        }

        final long getStart() {
            return start;
        }

        final boolean isEventEmpty() {
            return event == null;
        }

        /**
         * merge the input event if it has overlapped.
         */
        final boolean merge(DocumentEvent ev) {
            if (!overlaps(ev))
                return false;
            long _start = ev.getOffset();
            long _len = ev.getLength();
            int type = ev.getType();
            long _end = _start + _len;
            // Widens the range to cover both; [10, 20) merged with offset 15, length 10 gives [10,
            // 25).
            if (_start < start)
                start = _start;
            if (_end >= end)
                end = _end;
            // New editors are appended after the ones already gathered, in a newly allocated
            // array.
            ShapeObject[] sos = ev.getEditors();
            if (sos != null) {
                if (layouts == null)
                    layouts = sos;
                else {
                    ShapeObject[] objs = new ShapeObject[sos.length + layouts.length];
                    System.arraycopy(layouts, 0, objs, 0, layouts.length);
                    System.arraycopy(sos, 0, objs, layouts.length, sos.length);
                    layouts = objs;
                }
            }
            // For type 1 the end moves again by the event's length: [10, 20) plus a type-1 event
            // at 20 of length 5 first gives end 25, then 30.
            if (type == 1)
                end += _len;
            type = ev.getType();
            // Unlike the constructor, type 32 here goes through mergeType; only 16 and 64 replace
            // the stored type outright.
            if (type != 16 && type != 64) {
                eventType = ((ChangeEvent) ev).mergeType(eventType);
            } else
                eventType = type;
            // Clearing the source event makes isEventEmpty true, so flushQueue rebuilds a
            // ChangeEvent from the merged range, type and editors.
            event = null;
            return true;
        }

        @Override
        public String toString() {
            // The area printed is the start with its lower 32 bits cleared, the same value
            // overlaps compares.
            return "startOffset: " + start + " endOffset: " + end + " eventType: " + eventType + "area: "
                    + (start & ~0xffffffffL) + " layoutObjForLink: " + layouts;
        }
    }

}
