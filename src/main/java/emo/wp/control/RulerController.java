/*
 * Manages a text editor's horizontal and vertical ruler views and the WPRulerControl and
 * ERulerInfo pair that feeds them. The constructor links the control and the layout info to each
 * other. repaint and lock create the horizontal and vertical ERulerView on first use and register
 * them for scroll changes, while stop and update only hide them. reset recomputes the layout under
 * the document read lock and passes it to each existing ruler. setOffset fires a ruler event when
 * the caret moves out of its last container. Status, unit and margin changes are pushed to the
 * callback when one is set.
 */
package emo.wp.control;

import app.editor2.RulerCallback;
import app.editor2.RulerPanel;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import app.layout.BorderUtil;
import app.layout.PageContainerView;
import app.comment.ruler.ERulerInfo;
import app.comment.ruler.ERulerView;
import emo.simpletext.control.SimpleTextView;

/**
 * 标尺控制器
 */
public class RulerController implements app.editor2.RulerController {
    private SimpleTextView editor;
    // 标尺，只负责上下标尺设置
    private WPRulerControl rulerData;
    // 标尺实际绘制状态信息数据
    private ERulerInfo rulerState;
    // 是否有待响应的标尺事件
    private boolean eventPending = false;
    // 水平标尺
    private RulerPanel horizontalRuler;
    //垂直标尺
    private RulerPanel verticalRuler;
    /**
     * Written by both setHorizontal and setLocked and read by isScrolling, so whichever of those
     * runs last decides the value.
     */
    private boolean rulerEnabled;
    /**
     * Receives rulerData after status, unit and margin changes; while it is null those changes are
     * not reported.
     */
    private RulerCallback rulerListener;

    /**
     * Container view that held the offset at the last setOffset. Offsets strictly inside it do not
     * fire a new ruler event.
     */
    private PageContainerView currentElement;

    /**
     * The control and the layout info must point at each other before any ruler view exists,
     * because repaint and lock hand getRuler().getLayoutInfo() to each new view.
     */
    public RulerController(SimpleTextView editor) {
        this.editor = editor;
        this.rulerData = new WPRulerControl(editor);
        this.rulerState = new ERulerInfo();
        rulerData.setLayoutInfo(rulerState);
        rulerState.setPainter(rulerData);
    }

    @Override
    public void start() {
        // Refresh runs only when the editor has a parent and at least one existing ruler is
        // showing. When both rulers exist, the method returns only if both are hidden.
        if (editor.getParent() == null) {
            return;
        }
        if (horizontalRuler == null && verticalRuler == null) {
            return;
        }
        if (horizontalRuler == null) {
            if (verticalRuler != null && !verticalRuler.isShowing()) {
                return;
            }
        }
        if (verticalRuler == null) {
            if (horizontalRuler != null && !horizontalRuler.isShowing()) {
                return;
            }
        }
        if (horizontalRuler != null && !horizontalRuler.isShowing() && verticalRuler != null && !verticalRuler.isShowing()) {
            return;
        }
        if (horizontalRuler != null) {
            horizontalRuler.refresh();
        }
        if (verticalRuler != null) {
            verticalRuler.refresh();
        }
    }

    @Override
    public void setStatus(String str) {
        if (rulerListener != null) {
            // The status text and event code 1 are stored on the shared control before notifying,
            // so the callback reads both from rulerData.
            rulerData.onStringEvent(str);
            rulerData.onIntEvent(1);
            rulerListener.onRulerEvent(rulerData);
        }
    }

    @Override
    public void stop() {
        if (horizontalRuler == null) {
            return;
        }
        if (!horizontalRuler.isShowing()) {
            return;
        }
        horizontalRuler.setShowFlag(false);
    }

    @Override
    public void dispose() {
        editor.removeOnWordScrollChangedListener((ERulerView) horizontalRuler);
        editor.removeOnWordScrollChangedListener((ERulerView) verticalRuler);

        editor = null;
        horizontalRuler = null;
        verticalRuler = null;

        rulerListener = null;
        rulerListener = null;

        if (rulerData != null) {
            rulerData.release();
            rulerData = null;
        }

        if (rulerState != null) {
            rulerState.reset();
            rulerState = null;
        }

    }

    @Override
    public void setUnit(int value) {
        if (rulerListener != null) {
            rulerData.onFlagEvent(value);
            rulerListener.onRulerEvent(rulerData);
        }
    }

    @Override
    public void fireRulerEvent() {
        // Only sets the pending flag and starts the editor's event timer. isActive reports the
        // flag until setEnabled changes it.
        eventPending = true;
        editor.startEventTimer();
    }

    @Override
    public RulerPanel getRulerModel() {
        return horizontalRuler;
    }

    @Override
    public void reset() {
        if (editor.getParent() == null) {
            return;
        }
        if (horizontalRuler == null && verticalRuler == null) {
            return;
        }
        if (horizontalRuler == null) {
            if (verticalRuler != null && !verticalRuler.isShowing()) {
                return;
            }
        }
        if (verticalRuler == null) {
            if (horizontalRuler != null && !horizontalRuler.isShowing()) {
                return;
            }
        }
        if (horizontalRuler != null && !horizontalRuler.isShowing() && verticalRuler != null && !verticalRuler.isShowing()) {
            return;
        }
        if (editor == null) {
            return;
        }
        Document2 doc = editor.getDocument();
        if (doc == null) {
            return;
        }
        // The layout is recomputed under the document read lock so the document cannot change
        // mid-update. The finally block releases the lock even if updateLayout throws.
        doc.readLock();
        try {
            rulerData.updateLayout();
            if (horizontalRuler != null) {
                horizontalRuler.addListener(rulerData.getLayoutInfo());
            }
            if (verticalRuler != null) {
                verticalRuler.addListener(rulerData.getLayoutInfo());
            }
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void setVertical(boolean vertical) {

    }

    @Override
    public void setHorizontal(boolean horizontal) {
        this.rulerEnabled = horizontal;
    }

    @Override
    public RulerCallback getCallback() {
        return rulerListener;
    }

    @Override
    public void setOffset(long offset) {
        Document2 doc = editor.getDocument();
        SelectionHandler selection = editor.getCaret();

        // If the previous container still maps to a root and the offset lies strictly between its
        // start and end, the rulers already match and the method returns. For example, with a
        // container from 100 to 200, offset 150 returns, while offset 100 or 200 looks up a new
        // container.
        if (currentElement != null && currentElement.getElement() != null) {
            if (currentElement.getStartOffset(doc) >= 0
                    && editor.getDocument().getRoot(currentElement.getStartOffset(doc)) != null
                    && offset > currentElement.getStartOffset(doc) && offset < currentElement.getEndOffset(doc)) {
                return;
            }
            currentElement = BorderUtil.getContainerView(editor, offset, selection.isSelecting());
        } else {
            // With no previous container, a failed lookup ends the call without firing an event.
            currentElement = BorderUtil.getContainerView(editor, offset, selection.isSelecting());
            if (currentElement == null) {
                return;
            }
        }
        fireRulerEvent();

    }

    @Override
    public boolean isActive() {
        return eventPending;
    }

    @Override
    public void update() {
        if (verticalRuler == null) {
            return;
        }
        if (!verticalRuler.isShowing()) {
            return;
        }
        verticalRuler.setShowFlag(false);
    }

    @Override
    public RulerPanel getRulerPanel() {
        return verticalRuler;
    }

    @Override
    public void setMarginsShown(boolean shown) {
        if (!editor.isActive()) {
            return;
        }
        if (editor == null) {
            return;
        }
        Document2 doc = editor.getDocument();
        if (doc == null) {
            return;
        }
        doc.readLock();
        try {
            // The margin flag goes to refreshWordInfo, and the callback is notified while the read
            // lock is still held.
            if (shown) {
                rulerData.refreshWordInfo(true);
            } else {
                rulerData.refreshWordInfo(false);
            }
            if (rulerListener != null) {
                rulerListener.onRulerEvent(rulerData);
            }
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void repaint() {

        if (horizontalRuler == null) {
            // Built on first use with orientation code 0 and the shared layout info, then
            // registered once for scroll changes. Later calls only show it again.
            horizontalRuler = new ERulerView(editor.getContext(), 0, getRuler().getLayoutInfo());
            editor.addOnWordScrollChangeListener((ERulerView) horizontalRuler);
        }
        horizontalRuler.setShowFlag(true);
    }

    @Override
    public boolean isScrolling() {
        return rulerEnabled;
    }

    @Override
    public void lock() {
        if (verticalRuler == null) {
            // Same as the horizontal ruler in repaint, but with orientation code 1.
            verticalRuler = new ERulerView(editor.getContext(), 1, getRuler().getLayoutInfo());
            editor.addOnWordScrollChangeListener((ERulerView) verticalRuler);
        }
        verticalRuler.setShowFlag(true);
    }

    @Override
    public void setLocked(boolean locked) {
        this.rulerEnabled = locked;
    }

    @Override
    public void setEnabled(boolean isEnable) {
        // Sets or clears the pending flag that isActive reads.
        eventPending = isEnable;
    }

    /**
     * The status part of this ruler and status manager: the ruler control, which takes the status
     * this controller reports (setStatus: onStringEvent and onIntEvent, setUnit: onFlagEvent).
     */
    @Override
    public WPRulerControl getStatusBar() {
        return rulerData;
    }

    @Override
    public WPRulerControl getRuler() {
        return rulerData;
    }
}
