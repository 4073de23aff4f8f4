/*
 * Posted from CaretLayoutListener.layoutChanged; it reruns showCaretAt with the listener's saved
 * offset, bias and scroll flag.
 */
package emo.wp.control;

class LayoutChangedRunnable implements Runnable {
    final CaretLayoutListener listener;

    LayoutChangedRunnable(CaretLayoutListener _args) {
        this.listener = _args;
    }

    @Override
    public void run() {
        listener.owner.showCaretAt(listener.offset, listener.back, listener.extend);
    }
}
