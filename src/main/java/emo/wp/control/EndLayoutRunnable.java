/*
 * Posted from CaretLayoutListener.endLayout; it reruns showCaretAt with the listener's saved
 * offset, bias and scroll flag.
 */
package emo.wp.control;

class EndLayoutRunnable implements Runnable {
    final CaretLayoutListener listener;

    EndLayoutRunnable(CaretLayoutListener _args) {
        this.listener = _args;
    }

    @Override
    public void run() {
        listener.owner.showCaretAt(listener.offset, listener.back, listener.extend);
    }
}
