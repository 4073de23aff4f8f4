/*
 * Extends the AppCompat edit text so one optional listener hears about selection changes, caret
 * placement when a finger lifts, long presses, and action modes started with an empty selection.
 * Each touch event first updates a touch-state tracker that persists across events. When the
 * tracker reports a repeated tap in one area or a triple click, the event is consumed before the
 * default handling runs. On API 23 and later, the text action mode keeps its callback, but its
 * menu is emptied after each create and prepare step.
 */
package com.syrotro.textannot;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    /**
     * Optional; every callback site checks it for null, so leaving it unset simply disables all
     * notifications.
     */
    private CustomActionListener mCustomActionListener;
    /**
     * Lives as long as the view so that consecutive taps can be compared with each other.
     */
    private final EditorTouchState mTouchState = new EditorTouchState();

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (null != mCustomActionListener) {
            mCustomActionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // This must run before the two checks below so that they reflect the current event rather
        // than the previous one.
        mTouchState.update(event, viewConfiguration);

        final boolean multiTapStateInSameArea = mTouchState.isMultiTapInSameArea();
        final boolean triCapStateOnWord = mTouchState.isTripleClick();

        // multi-taps and triple clicks are swallowed so the default word/line selection does not kick in
        final boolean rightButtonClicked = multiTapStateInSameArea || triCapStateOnWord;
        if (rightButtonClicked) {
            return true;
        } else {
            final boolean result = super.onTouchEvent(event);

            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && null != mCustomActionListener) {
                // Only a collapsed selection counts as a caret move; lifting after a drag that
                // leaves a range selected reports nothing.
                if (getSelectionStart() == getSelectionEnd()) {
                    mCustomActionListener.onInsertCursorChanged(getSelectionStart());
                }
            }
            return result;
        }
    }

    @Override
    public boolean performLongClick(float x, float y) {
        if (null != mCustomActionListener) {
            // The listener is told first, and then the default long-click handling runs and
            // decides the return value.
            mCustomActionListener.onLongClicked();
        }
        return super.performLongClick(x, y);
    }

    public void setCustomActionListener(CustomActionListener customActionListener) {
        this.mCustomActionListener = customActionListener;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (null != mCustomActionListener) {
            // A start with no selected range is reported; a start with a range selected is not
            // reported.
            if (getSelectionStart() == getSelectionEnd()) {
                mCustomActionListener.onStartActionMode();
            }
        }
        // Before API 23, the original callback passes through unchanged, so its menu items are
        // kept.
        ActionMode.Callback newCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                new ActionMode.Callback2() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        boolean canInit = callback.onCreateActionMode(mode, menu);
                        // The delegate still builds its items and its return value is honoured,
                        // then the items are removed, leaving an empty menu.
                        menu.clear();
                        return canInit;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        boolean canPre = callback.onPrepareActionMode(mode, menu);
                        // The menu is cleared again because the delegate may add items on every
                        // prepare.
                        menu.clear();
                        return canPre;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return callback.onActionItemClicked(mode, item);
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        callback.onDestroyActionMode(mode);
                    }
                } :
                callback;
        return super.startActionMode(newCallback, type);
    }

    /**
     * Implemented by the host to react to caret, selection, long-press and action-mode events from
     * this view.
     */
    public interface CustomActionListener {
        void onSelectionChanged(int selStart, int selEnd);

        void onInsertCursorChanged(int pos);

        void onStartActionMode();

        void onLongClicked();
    }
}
