/*
 * Collects the offset ranges of insert, remove and change notifications into one cached span, then
 * sends that span to the root view as a single change event of type 8 and clears it. The span is
 * widened before any check. Changes stay cached, to go out with a later notification or flush,
 * when there is no container, while paste linking is suppressed, while the host text view pauses
 * events, or when the event lies in another area. endEditing and updateStructure bypass the cache.
 */
package emo.wp.control;

import emo.simpletext.model.ElementFactory;
import android.view.View;

import app.editor2.ChangeAwareEditor;
import doc.model.api.DocumentEvent;
import app.layout.SimpleRootView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ChangeEvent;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHelper;

/**
 * 监听文档的修改，当用户进行编辑修改时会调用，合并多个微小的、同一处的修改，作为一次修改事件抛出，刷亮视图
 */
public class DocumentChangeMerger implements ChangeAwareEditor {

    /**
     * Root view that receives the merged events; while it is null, changes are only cached.
     */
    private SimpleRootView container;
    /**
     * Start and length of the cached span; -1 in both means nothing is cached, the state refresh
     * restores.
     */
    private long start = -1;
    private long len = -1;


    public DocumentChangeMerger(SimpleRootView container, TextObject box) {
        this.container = container;
    }

    private void fireMergedUpdate(DocumentEvent e) {
        // 缓存范围。
        extend(e.getOffset(), e.getLength());

        if (container == null) {
            return;
        }


        if (PasteLinkHelper.isSuppressed()) {
            return;
        }

        if (!isSameArea(e)) {
            return;
        }

        View view = container.getContainer();
        if (view instanceof SimpleTextView) {
            if (((SimpleTextView) view).isPauseEvent()) {
                return;
            }
        }

        WPDocument doc = (WPDocument) container.getDocument();
        // The whole cached span goes out, not just this event's range, so changes held back
        // earlier are repainted with it.
        ChangeEvent event = new ChangeEvent(doc, start, len, 8, 0);

        // 刷新
        container.changedUpdate(event);

        // 数据清空
        refresh();
    }

    /**
     * 当前发生事变的文档区域，是否属于这个对象所在的文档区域。
     *
     * @return 如果是，返回true，否则false。
     */
    private boolean isSameArea(DocumentEvent e) {
        if (container == null || container.getDocument() == null) {
            return false;
        }
        // Areas are compared by ElementFactory.getAreaType of the container's start offset and of
        // the event offset, not by overlap of ranges.
        long offset1 = container.getStartOffset(container.getDocument());
        long offset2 = e.getOffset();

        return ElementFactory.getAreaType(offset1) == ElementFactory.getAreaType(offset2);
    }

    /**
     * 扩展变化数据的范围信息。
     *
     * @param offset 修改内容的偏移量
     * @param length 修改内容的长度
     */
    private void extend(long offset, long length) {
        // Worked through from the empty state: offset 10 with length 5 gives min -1, so start
        // becomes 10 and len is 15 - 10 = 5. A later offset 3 with length 2 gives start 3 and
        // max(15, 5) = 15, so len is 12.
        long min = Math.min(start, offset);
        long max = Math.max(start + len, offset + length);

        if(min == -1){
            start = offset;
        }else {
            start = min;
        }
        len = max - start;
    }


    @Override
    public void setEditable(boolean b) {

    }

    public void setContainer(SimpleRootView container) {
        this.container = container;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        fireMergedUpdate(e);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void endEditing() {
        if (container == null) {
            return;
        }
        WPDocument doc = (WPDocument) container.getDocument();

        // Sends the whole document from offset 0 without reading or clearing the cached span.
        long start1 = 0;
        long len1 = doc.getLength(start1);
        ChangeEvent event = new ChangeEvent(doc, start1, len1, 8, 0);
        container.changedUpdate(event);

    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        fireMergedUpdate(e);
    }


    /** A cached range (changes held back while paused or suppressed) goes out as one update. */
    @Override
    public void flush() {
        if (start == -1 || container == null) {
            return;
        }
        View view = container.getContainer();
        if (PasteLinkHelper.isSuppressed()
                || (view instanceof SimpleTextView && ((SimpleTextView) view).isPauseEvent())) {
            return;
        }
        container.changedUpdate(new ChangeEvent((WPDocument) container.getDocument(), start, len, 8, 0));
        refresh();
    }

    @Override
    public void refresh() {
        start = -1;
        len = -1;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        fireMergedUpdate(e);
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    public void updateStructure(DocumentEvent e) {
        if (container == null) {
            return;
        }

        // Structure changes are not cached; they pass through only when they fall in the
        // container's area and are dropped otherwise.
        if (isSameArea(e)) {
            container.updateStructure(e);
        }
    }
}
