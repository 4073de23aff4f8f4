/*
 * Abstract image view that draws a hover highlight. Subclasses implement the enter, press, release
 * and exit animations and the background refresh. This base keeps the shared tuning values (alpha
 * ranges, move and scale coefficients, two follow parameters), the current position, mode flags
 * and an optional decor parent. Setters only store values, except that changes to the color, dark
 * mode and light mode call refresh hooks for subclasses to implement. Animation progress is
 * reported through the AnimatorListener passed to setAnimatorListener.
 */
package com.vivo.widget.hover.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.widget.hover.R;

public abstract class AbsHoverView extends AppCompatImageView{

    protected float mScaleCoefficient = 1.0f;
    /**
     * Stored and returned through getters only; this class does not use either follow parameter
     * itself.
     */
    private float followParam1 = 3;
    private float followParam2 = 1200.0f;
    /**
     * Starts as a color resource id; setBackgroundColor replaces it with whatever int it is given.
     */
    protected int mBackgroundColor = R.color.vigour_shadow_light_background;
    protected float mNormalAlphaStart = 0.08f;
    protected float mNormalAlphaEnd = 0.15f;
    protected float mDarkAlphaStart = 0.12f;
    protected float mDarkAlphaEnd = 0.08f;
    protected boolean isDecorStyle = false;
    protected float moveCoefficientX = 0.1f;
    protected float moveCoefficientY = 0.1f;

    /**
     * Assigned only through setDecor, which also switches on isDecorStyle; nothing here switches
     * it back off.
     */
    protected ViewGroup mDecor;
    protected boolean isFirst = false;
    protected boolean useDarkMode = false;
    protected boolean useLightMode = false;

    protected int mCurrentX;
    protected int mCurrentY;
    protected boolean isExit = false;

    protected AnimatorListener mAnimatorListener;

    public AbsHoverView(Context context) {
        super(context);
    }

    public abstract boolean isInAnimation();

    public abstract void init(Rect rect, int style, Bitmap bitmap);

    public abstract void enter(int dx, int dy, int inputType, Rect before, Rect after);

    public abstract void actionDown(int style, int radius);

    public abstract void actionUp(int style, int radius);

    public abstract void exit(int inputType, int style, Rect mFrom);

    public abstract void updateBackground();

    public abstract void updateShape(int inputType, int direction);

    public abstract void endAnimator();

    public void endUpAnimator(){}

    public void setPivot(int x, int y){}

    public void removeCallback(){}

    @Override
    public void setBackgroundColor(int color) {
        // Refreshes only on a real change, so setting the same color again does not call
        // updateBackground.
        if(mBackgroundColor != color){
            mBackgroundColor = color;
            updateBackground();
        }
    }

    public boolean isDecorStyle() {
        return isDecorStyle;
    }

    public void setDecor(ViewGroup decor) {
        mDecor = decor;
        isDecorStyle = true;
    }

    // Values outside (0, 1] are ignored
    public void setAlpha(float normalStart, float normalEnd, float darkStart, float darkEnd){
        // For example, setAlpha(0.2f, 0f, 1.5f, 0.1f) changes only the normal start, to 0.2, and
        // the dark end, to 0.1; the other two keep their values.
        if(normalStart > 0.0f && normalStart <= 1.0f)
            mNormalAlphaStart = normalStart;
        if(normalEnd > 0.0f && normalEnd <= 1.0f)
            mNormalAlphaEnd = normalEnd;
        if(darkStart > 0.0f && darkStart <= 1.0f)
            mDarkAlphaStart = darkStart;
        if(darkEnd > 0.0f && darkEnd <= 1.0f)
            mDarkAlphaEnd = darkEnd;
    }

    public void setAxis(int x, int y){
        mCurrentX = x;
        mCurrentY = y;
    }

    public void setCurrentX(int currentX) {
        mCurrentX = currentX;
    }

    public void setCurrentY(int currentY) {
        mCurrentY = currentY;
    }

    public void setMoveCoefficientX(float moveCoefficientX) {
        this.moveCoefficientX = moveCoefficientX;
    }

    public void setMoveCoefficientY(float moveCoefficientY) {
        this.moveCoefficientY = moveCoefficientY;
    }

    public void updateLayout(int l, int t, int r, int b) {
        // From Android Q on, setLeftTopRightBottom sets the view's bounds directly without a
        // layout pass; older versions fall back to layout, which also calls onLayout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            setLeftTopRightBottom(l, t, r, b);
        else
            layout(l, t, r, b);
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }

    public void setScaleCoefficient(float coefficient){
        mScaleCoefficient = coefficient;
    }

    public float getMoveCoefficientX() {
        return moveCoefficientX;
    }

    public float getMoveCoefficientY() {
        return moveCoefficientY;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setUseDarkMode(boolean useDarkMode) {
        this.useDarkMode = useDarkMode;
        // Each mode setter runs its hook right away; both hooks are empty here, so the flag takes
        // effect only when a subclass overrides them.
        updateDarkColor();
    }

    public void setUseLightMode(boolean useLightMode) {
        this.useLightMode = useLightMode;
        updateLightColor();
    }

    protected void updateLightColor(){}

    protected void updateDarkColor(){}

    public void setAnimatorListener(AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    public void setFollowParam1(float followParam1) {
        this.followParam1 = followParam1;
    }

    public void setFollowParam2(float followParam2) {
        this.followParam2 = followParam2;
    }

    public float getFollowParam1() {
        return followParam1;
    }

    public float getFollowParam2() {
        return followParam2;
    }

    /**
     * Callbacks a subclass can fire around its enter and exit animations; mAnimatorListener holds
     * null until setAnimatorListener is called.
     */
    public interface AnimatorListener {
        void onEnterAnimatorStart();
        void onEnterAnimatorEnd();
        void onExitAnimatorStart();
        void onExitAnimatorEnd();
    }

}
