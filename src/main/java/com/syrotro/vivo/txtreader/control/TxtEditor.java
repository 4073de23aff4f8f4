/*
 * Cursor support for the text scroll view. Blink reposts itself on the view every BLINK
 * milliseconds while shouldBlink allows it, and makeBlink starts or stops that cycle. shouldBlink
 * allows blinking only for a focused, editable view with the cursor visible and either no
 * selection or a collapsed one. updateCursorPosition places the cursor drawable via
 * clampHorizontalPosition, which also fills mTempRect with the drawable padding used for its
 * bounds.
 */
package com.syrotro.vivo.txtreader.control;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;

public class TxtEditor {
    private TxtScrollView mTxtView;

    public TxtEditor(TxtScrollView mTxtView) {
        this.mTxtView = mTxtView;
    }

    private static final int BLINK = 500;

    // Cursor, Selection Handle 部分
    private boolean mCursorVisible = true;
    private long mShowCursor;
    // 光标形状
    private Drawable mDrawableForCursor;
    private Blink mBlink;
    private Rect mTempRect;

    /**
     * After cancel, run exits without reposting until uncancel clears the flag; only the first
     * cancel removes a pending post.
     */
    private class Blink implements Runnable {
        private boolean mCancelled;

        void cancel() {
            if (!mCancelled) {
                mTxtView.removeCallbacks(this);
                mCancelled = true;
            }
        }

        @Override
        public void run() {
            if (mCancelled) {
                return;
            }

            // Removing before reposting keeps at most one pending post of this runnable.
            mTxtView.removeCallbacks(this);

            if (shouldBlink()) {
                mTxtView.postDelayed(this, BLINK);
            }
        }

        void uncancel() {
            mCancelled = false;
        }
    }

    // 根据左边位置，与光标所占宽度只心，返回合适的光标位置
    private int clampHorizontalPosition(@Nullable Drawable drawable, float horizontalPosition) {
        // Moves half a pixel left, never below 0.5; for example, 100.7 becomes 100.2, which the
        // int cast below turns into 100.
        float newEnsurePosition = Math.max(0.5f, horizontalPosition - 0.5f);

        if (mTempRect == null) {
            mTempRect = new Rect();
        }

        int width = 0;
        if (drawable != null) {
            drawable.getPadding(mTempRect);
            width = drawable.getIntrinsicWidth();
        } else {
            mTempRect.setEmpty();
        }

        final int scrollX = mTxtView.getScrollX();
        final float horizontal = newEnsurePosition - scrollX;
        // Width of the text area without the view padding. Right-overflow example: width 500,
        // scrollX 0 and position 499.5 (horizontal at least 499) returns 500 minus the drawable
        // width plus its right padding, with no left-padding subtraction.
        final int textDisplayWidth = mTxtView.getWidth() - mTxtView.getPaddingLeft() - mTxtView.getPaddingRight();
        final int left;
        if (horizontal >= (textDisplayWidth - 1.0f)) {
            // cusor 右侧越界
            return scrollX + textDisplayWidth + ((-width + mTempRect.right));
        } else if (Math.abs(horizontal) <= 1.0f || newEnsurePosition <= 1.0f) {
            // cursor左侧越界
            left = scrollX;
        } else {
            left = (int) newEnsurePosition;
        }
        // The drawable's left padding is subtracted only in the left-overflow and normal cases.
        return left - mTempRect.left;
    }

    public void onDraw(Canvas canvas) {
    }

    public void onTouchUpEvent(MotionEvent event) {
    }

    private void drawCursor(Canvas canvas, int cursorOffsetVertical) {
        // Translating only when needed and undoing it afterwards leaves the canvas as it was.
        boolean translate = cursorOffsetVertical != 0;
        if (translate) {
            canvas.translate(0, cursorOffsetVertical);
        }
        if (mDrawableForCursor != null) {
            mDrawableForCursor.draw(canvas);
        }
        if (translate) {
            canvas.translate(0, -cursorOffsetVertical);
        }
    }

    private boolean isCursorVisible() {
        return mCursorVisible && mTxtView.isTextEditable();
    }

    private boolean shouldBlink() {
        if (!isCursorVisible() || !mTxtView.isFocused()) {
            return false;
        }

        // Negative offsets mean no usable selection. Blinking requires equal start and end
        // offsets, and the paragraphs are not compared.
        if (mTxtView.getSelectionInfo() != null) {
            int selectionStart = mTxtView.getSelectionInfo().getStartOffset();
            if (selectionStart < 0) {
                return false;
            }

            int selectionEnd = mTxtView.getSelectionInfo().getEndOffset();
            if (selectionEnd < 0) {
                return false;
            }

            return selectionStart == selectionEnd;
        }
        return true;
    }

    void makeBlink() {
        if (shouldBlink()) {
            // Time at which blinking last started.
            mShowCursor = SystemClock.uptimeMillis();
            if (mBlink == null) mBlink = new Blink();
            // Dropping any pending post first keeps repeated calls from stacking blink runnables.
            mTxtView.removeCallbacks(mBlink);
            mTxtView.postDelayed(mBlink, BLINK);
        } else {
            if (mBlink != null) mTxtView.removeCallbacks(mBlink);
        }
    }

    private void updateCursorPosition(int top, int bottom, float horizontal) {
        final int left = clampHorizontalPosition(mDrawableForCursor, horizontal);
        final int width = mDrawableForCursor.getIntrinsicWidth();
        // Relies on clampHorizontalPosition having just filled mTempRect, so the bounds grow by
        // the top and bottom padding; the cursor drawable must be set, since it is used without a
        // null check.
        mDrawableForCursor.setBounds(left, top - mTempRect.top, left + width, bottom + mTempRect.bottom);
    }
}
