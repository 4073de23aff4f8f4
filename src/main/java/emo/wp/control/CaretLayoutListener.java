/*
 * Shows the caret again once layout is ready for it. WPCaretHandler.showCaretAt registers a
 * listener when it cannot place the dot yet. On either layout callback the listener removes itself
 * and may post a runnable to the view. That runnable calls showCaretAt again with the saved
 * offset, bias and scroll flag.
 */
package emo.wp.control;

import android.os.SystemClock;

import layout.view.LayoutListener;
import app.layout.BorderUtil;

import emo.simpletext.view.LayoutEvent;

class CaretLayoutListener implements LayoutListener {
    // 记录开始监听时的时间
    private final long startTime;

    final WPCaretHandler owner;
    final long offset;
    final boolean back;
    final boolean extend;

    CaretLayoutListener(WPCaretHandler _args, long _offset, boolean _back, boolean _extends) {
        owner = _args;
        offset = _offset;
        back = _back;
        extend = _extends;
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * 布局结束后移除监听，若距开始监听不足1000ms，则重新显示光标
     **/
    @Override
    public void endLayout() {
        BorderUtil.removeLayoutListener(owner.getHost(), this);

        if (SystemClock.uptimeMillis() - startTime < 1000) {
          owner.getHost().post(new EndLayoutRunnable(this));
        }
    }

    @Override
    public void beginLayout(long start, long end) {
        // 不处理
    }

    @Override
    public void layoutChanged(LayoutEvent e) {
        BorderUtil.removeLayoutListener(owner.getHost(), this);
        // The listener is already removed at this point, so a change at or before the dot ends the
        // wait without showing the caret again.
        if (e.getContentOffset() > owner.getDotOffset()) {
         owner.getHost().post(new LayoutChangedRunnable(this));
        }
    }

}
