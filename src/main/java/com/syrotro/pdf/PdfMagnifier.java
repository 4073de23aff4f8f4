/*
 * Shows a magnified view of a PDF document view in a display-sized popup while a touch is in
 * progress. show asks the target, which must be a PdfDocumentViewEx, for a bitmap of the
 * magnifier's size at the touch point and hands it to PdfMagnifierView. The popup is created on
 * the first show and only resized on later calls. dismiss hides it and keeps the view for reuse,
 * while recycle also drops the view.
 */
package com.syrotro.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syrotro.office.base.R;
import com.syrotro.pdf.scrollview.PdfDocumentViewEx;

import emo.wp.control.MagnifierPopup;

/**
 * 放大镜，它控制showing状态.
 *
 */
public class PdfMagnifier {
    @SuppressLint("StaticFieldLeak")
    private static MagnifierPopup gMagnifier;

    protected Paint mPaint;
    protected PdfMagnifierView mMagnifierView;
    protected View mTarget;
    protected int fontSimpleHeight;

    protected float[] tempFontToLine = new float[3];
    protected float[] fontToLine = new float[3];
    protected char[] currentChar = new char[1];

    private int caretX;
    private int caretY;
    private int caretWidth;
    private int caretHeight;
    protected int mWidth;
    protected int mHeight;
    protected int mDropHeight;
    protected int mTop;
    /**
     * Filled from the magnifier drawable's padding in the constructor.
     */
    private final Rect mPaddingRect;
    /**
     * Defaults to 3 and is kept at or above 1 by setScale.
     */
    private float scale;

    private PopupWindow mWindow;
    private boolean showing = false;
    private Context mContext;

    /**
     * Reads the sizes from resources and builds the magnifier view at once, so every show reuses
     * the same view.
     */
    public PdfMagnifier(View textview, Context context) {
        mTarget = textview;
        mPaint = new Paint();
        Drawable d = textview.getContext().getResources().getDrawable(R.drawable.a0000_magnifier);
        mDropHeight = textview.getContext().getResources().getDrawable(com.syrotro.vivo.pdf.R.drawable.yozopdf_ui_select_control_right).getIntrinsicHeight();
        mWidth = textview.getContext().getResources()
                .getDimensionPixelSize(R.dimen.yozo_office_base_magnifier_width);
        mHeight = textview.getContext().getResources()
                .getDimensionPixelSize(R.dimen.yozo_office_base_magnifier_height);
        mTop = textview.getContext().getResources()
                .getDimensionPixelSize(R.dimen.yozo_office_base_magnifier_top);
        mPaddingRect = new Rect();
        d.getPadding(mPaddingRect);
        mMagnifierView = new PdfMagnifierView(textview.getContext(),
                d, mWidth, mHeight, mTop);
        mContext = context;
        scale = 3.0f;

    }


    /**
     * Clears the popup so the next show creates a fresh one at the origin.
     */
    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
            mWindow = null;
        }
        mTarget.setDrawingCacheEnabled(false);
        mMagnifierView.recycle();
        showing = false;
    }


    public float getScale() {
        return scale;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Unlike dismiss, this nulls mMagnifierView and the shared gMagnifier.
     */
    public void recycle() {

        if (mWindow != null) {
            mWindow.dismiss();
            mWindow = null;
        }
        // release the old drawing cache for textview
        mTarget.setDrawingCacheEnabled(false);
        if (gMagnifier != null) {
            gMagnifier = null;
        }
        // release the memory space for magnified bitmap
        if (mMagnifierView != null) {
            mMagnifierView.recycle();
            mMagnifierView = null;
        }
    }

    public void setScale(float scale) {
        // Values below 1 are raised to 1; for example, 0.5 becomes 1.0.
        this.scale = Math.max(1.0f, scale);
    }

    /**
     * 展示.
     */
    public void show(MotionEvent e) {
        if (mContext == null) {
            return;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }

        // A null bitmap skips the update and leaves the showing state unchanged.
        Bitmap bmp = ((PdfDocumentViewEx) mTarget).getMagnifierShowBitmap(e, mWidth, mHeight);
        if (bmp == null) {
            return;
        }

        mMagnifierView.update(mTarget, e, bmp);
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        // The popup covers the whole display and leaves drawing position to the view, so it is
        // placed once at 0,0 of the target parent's window.
        if (mWindow == null) {
            mWindow = new PopupWindow();
            mWindow.setContentView(mMagnifierView);
            mWindow.setWidth(p.x);
            mWindow.setHeight(p.y);

            // The colour int has a zero alpha byte, so this background is fully transparent.
            mWindow.setBackgroundDrawable(new ColorDrawable(0xFF0000));
            // Disabling clipping lets the popup extend past the parent window's bounds.
            mWindow.setClippingEnabled(false);
            mWindow.showAtLocation((ViewGroup) mTarget.getParent(), 0, 0, 0);
        } else {
            mWindow.setWidth(p.x);
            mWindow.setHeight(p.y);
            // Later calls resize only, in case the display size changed, for example on rotation.
            mWindow.update(p.x, p.y);
        }
        showing = true;
    }

}
