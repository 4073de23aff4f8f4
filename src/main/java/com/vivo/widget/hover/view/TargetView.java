/*
 * Holds a target View with three rectangles (inner, outer, hot spot), a size, a corner radius, an
 * optional scene and parent, and adjustable coefficients for a dynamic effect. It records the
 * view's alpha and translation when constructed. Setters then write alpha, scale and translation
 * straight to the view without changing those recorded values, so callers can restore them.
 * Targets sort by hot-spot edges in the order left, right, top, bottom.
 */
package com.vivo.widget.hover.view;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.Scene;

public class TargetView implements Comparable<TargetView> {
    private final View target;

    /**
     * The rectangles are final and reused: the setters copy values into them with Rect.set, and
     * the getters return the live object, so changing a returned Rect changes this target.
     */
    private final Rect innerRect = new Rect();
    private final Rect outerRect = new Rect();
    private final Rect hotSpot = new Rect();

    /**
     * These stay 0 with the one-argument constructor until setWidth, setHeight or setRadius is
     * called.
     */
    private int width;
    private int height;
    private int radius;

    /**
     * Only the two constructors that take scene and parent set these; otherwise both stay null.
     */
    private Scene scene;
    private View parent;

    // coefficient for dynamic effect
    private float moveCoefficientX = 0.05f;
    private float moveCoefficientY = 0.05f;
    private float scaleCoefficient = 1.08f;
    private float alphaCoefficient = 0.30f;
    /**
     * This class only stores the follow parameters and exposes them through getters and setters;
     * it never uses them in a calculation.
     */
    private float followParam1 = 1.5f;
    private float followParam2 = 1100.0f;

    // origin state
    private final float originAlpha;
    /**
     * Recorded once at construction; later calls to setTranslationX and setTranslationY don't
     * change them.
     */
    private final float originTranslationX;
    private final float originTranslationY;

    /**
     * All three origin values come from the view's current state, so target must be non-null here.
     */
    public TargetView(View target) {
        this.target = target;
        this.originAlpha = target.getAlpha();
        this.originTranslationX = this.target.getTranslationX();
        this.originTranslationY = this.target.getTranslationY();
    }

    public TargetView(View target, int width, int height, int radius) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.originAlpha = target.getAlpha();
        this.originTranslationX = this.target.getTranslationX();
        this.originTranslationY = this.target.getTranslationY();
    }

    /**
     * Uses the given alpha as the origin instead of reading it from the view, e.g. passing 1.0 for
     * a view now at 0.5 makes getOriginAlpha return 1.0.
     */
    public TargetView(View target, int width, int height, int radius, float alpha) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.originAlpha = alpha;
        this.originTranslationX = this.target.getTranslationX();
        this.originTranslationY = this.target.getTranslationY();
    }

    /**
     * delegation construct method
     */
    public TargetView(View target, int width, int height, int radius, float alpha, Scene scene, View parent) {
        // The this(...) call must come first, so scene and parent are assigned after it;
        // originAlpha is the alpha that was passed in.
        this(target, width, height, radius,alpha);
        this.scene = scene;
        this.parent = parent;
    }

    /**
     * delegation construct method
     */
    public TargetView(View target, int width, int height, int radius, Scene scene, View parent) {
        // Delegates to the four-argument constructor, so originAlpha is read from the view.
        this(target, width, height, radius);
        this.scene = scene;
        this.parent = parent;
    }

    @Override
    public int compareTo(TargetView other) {
        // Compares edges by subtraction: a left of 10 against 30 gives -20, so this target sorts
        // first; equal lefts move on to the right edges. Two targets with identical hot spots
        // compare as equal even if their views differ.
        int result = this.hotSpot.left - other.getHotSpot().left;
        if (result != 0) {
            return result;
        }

        result = this.hotSpot.right - other.getHotSpot().right;
        if (result != 0) {
            return result;
        }

        result = this.hotSpot.top - other.getHotSpot().top;
        if (result != 0) {
            return result;
        }

        return this.hotSpot.bottom - other.getHotSpot().bottom;
    }

    public float getAlphaCoefficient() {
        return alphaCoefficient;
    }

    public float getFollowParam1() {
        return followParam1;
    }

    public float getFollowParam2() {
        return followParam2;
    }

    public int getHeight() {
        return height;
    }

    public Rect getHotSpot() {
        return hotSpot;
    }

    public Rect getInnerRect() {
        return innerRect;
    }

    public float getMoveCoefficientX() {
        return moveCoefficientX;
    }

    public float getMoveCoefficientY() {
        return moveCoefficientY;
    }

    public float getOriginAlpha() {
        return originAlpha;
    }

    public float getOriginTranslationX() {
        return originTranslationX;
    }

    public float getOriginTranslationY() {
        return originTranslationY;
    }

    public Rect getOuterRect() {
        return outerRect;
    }

    public View getParent() {
        return parent;
    }

    public int getRadius() {
        return radius;
    }

    public float getScaleCoefficient() {
        return scaleCoefficient;
    }

    public Scene getScene() {
        return scene;
    }

    public View getTargetView() {
        return target;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Writes to the view only; originAlpha keeps the value recorded at construction.
     */
    public void setAlpha(float alpha) {
        if (target != null) {
            target.setAlpha(alpha);
        }
    }

    public void setAlphaCoefficient(float alphaCoefficient) {
        this.alphaCoefficient = alphaCoefficient;
    }

    public void setFollowParam1(float followParam1) {
        this.followParam1 = followParam1;
    }

    public void setFollowParam2(float followParam2) {
        this.followParam2 = followParam2;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHotSpot(int left, int top, int right, int bottom) {
        this.hotSpot.set(left, top, right, bottom);
    }

    public void setInnerRect(int left, int top, int right, int bottom) {
        this.innerRect.set(left, top, right, bottom);
    }

    public void setMoveCoefficientX(float moveCoefficientX) {
        this.moveCoefficientX = moveCoefficientX;
    }

    public void setMoveCoefficientY(float moveCoefficientY) {
        this.moveCoefficientY = moveCoefficientY;
    }

    public void setOuterRect(int left, int top, int right, int bottom) {
        this.outerRect.set(left, top, right, bottom);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Scales both axes equally around the view's current pivot; e.g. passing scaleCoefficient 1.08
     * draws the view at 108%.
     */
    public void setScale(float scale) {
        if (target != null) {
            target.setScaleX(scale);
            target.setScaleY(scale);
        }
    }

    public void setScaleCoefficient(float scaleCoefficient) {
        this.scaleCoefficient = scaleCoefficient;
    }

    public void setTranslationX(float x) {
        if (target != null) {
            target.setTranslationX(x);
        }
    }

    public void setTranslationY(float y) {
        if (target != null) {
            target.setTranslationY(y);
        }
    }

    /**
     * Only stores the value; the view's layout size is not changed.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
