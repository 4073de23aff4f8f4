/*
 * Draws an HSV color picker: a hue ring, drawn as a stroked circle with a sweep gradient, around a
 * square whose horizontal axis is saturation and vertical axis is value, each with a circular
 * tracker at the current selection. The selection lives in mHue (a 0..1 fraction of a turn), mSat
 * and mVal. Touch, trackball and setColor change those fields, then the listener is told the
 * packed color and the view redraws. onMeasure makes the view square, onSizeChanged derives the
 * ring radius and the inner square from the measured width, and onDraw relies on both having run.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ColorPickerView extends View {

    /**
     * Source-only constants naming which control the trackball adjusts; mLastTouchedPanel holds
     * one of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PANEL {
        int SAT_VAL = 0;
        int HUE = 1;
    }

    /**
     * Sweep stops run from red back to red so the ring closes without a seam. The sweep runs
     * clockwise on screen, so counterclockwise from 3 o'clock the ring reads red, yellow, green,
     * cyan, blue, magenta, which matches the counterclockwise angle used by hueToPoint.
     */
    private static final int[] COLORS = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private static final float BORDER_WIDTH = 1f;

    private OnColorChangedListener mListener;

    private Paint mSatValPaint;
    private Paint mSatValTrackerPaint;

    private Paint mHuePaint;
    private Paint mHueCirclePaint;
    private Paint mHueTrackerPaint;

    private Paint mBorderPaint;
    private Shader mValShader;

    private RectF mSatValRect;
    private RectF mDrawingRect;

    /**
     * Both of these stay zero after density scaling, so onMeasure's arithmetic with them reduces
     * to making the view square.
     */
    private float mHuePanelWidth = 0f;
    private float mPanelSpacing = 0f;
    private float mCircleRadius;
    private float mPreferredHeight = 200f;
    /**
     * Evaluated at construction from the initial values, so it is 200 until init scales it by
     * density; density 2 gives 400 px.
     */
    private float mPreferredWidth = mPreferredHeight + mHuePanelWidth + mPanelSpacing;
    private float mDrawingOffset;

    /**
     * These sizes start in dp and are in pixels once init has multiplied them by the display
     * density.
     */
    private float mSVTrackerRadius = 5f;
    private float mHTrackerHeight = 4f;
    private float mRectOffset = 2f;
    private float mDensity = 1f;

    /**
     * Ring thickness in px after init; it also sets the hit band in inColorCircle and shrinks the
     * inner square in setUpSatValRect.
     */
    private float mCircleStrokeWidth = 35f;

    /**
     * Hue is kept as a fraction of a full turn rather than degrees, and every conversion to a
     * color multiplies it by 360; saturation and value are in 0..1.
     */
    private float mHue = 0f;
    private float mSat = 0f;
    private float mVal = 0f;

    private int mSliderTrackerColor = 0xFF1C1C1C;
    private int mBorderColor = 0xFF6E6E6E;

    /**
     * Last control changed by touch; onTrackballEvent uses it to decide whether trackball motion
     * moves hue or saturation and value.
     */
    private @PANEL int mLastTouchedPanel = PANEL.SAT_VAL;

    /**
     * Where the current gesture began: set on ACTION_DOWN and cleared on ACTION_UP, and while it
     * is null moveTrackersIfNeeded does nothing.
     */
    private Point mStartTouchPoint = null;

    Shape mSatValRectPath = new GeneralPath();

    /**
     * Callback class to be notified, whenever the selected color changes.
     */
    public interface OnColorChangedListener {
        /**
         * Notifies the color picker that the color has changed.
         *
         * @param newColor the new color value.
         */
        void onColorChanged(int newColor);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Linear interpolation from s to d at fraction p, rounded; s=255, d=0, p=0.5 gives 255 +
     * round(-127.5) = 128.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    /**
     * Takes the largest of tracker radius, rect offset and scaled border width, and pads it by
     * half; at density 2 that is max(10, 4, 2) * 1.5 = 15 px.
     */
    private float calculateRequiredOffset() {
        float offset = Math.max(mSVTrackerRadius, mRectOffset);
        offset = Math.max(offset, BORDER_WIDTH * mDensity);
        return offset * 1.5f;
    }

    /**
     * The ring is drawn around the view centre by translating the canvas, so the sweep gradient
     * built at (0,0) in initPaintTools is centred on it. restore undoes the translation before the
     * tracker is drawn, because hueToPoint returns view coordinates.
     */
    private void drawHueCirclePanel(Canvas canvas) {
        canvas.save();
        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawOval(new RectF(-mCircleRadius, -mCircleRadius, mCircleRadius, mCircleRadius), mHueCirclePaint);
        canvas.restore();

        final Point p = hueToPoint(mHue);
        // Draw tracker

        mSatValTrackerPaint.setColor(0xFF000000);
        // Two concentric stroked circles, dark inside and light outside, keep the tracker visible
        // on any hue.
        canvas.drawCircle(p.x, p.y, mSVTrackerRadius - BORDER_WIDTH * mDensity, mSatValTrackerPaint);

        mSatValTrackerPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(p.x, p.y, mSVTrackerRadius, mSatValTrackerPaint);
    }

    private void drawSatValPanel(Canvas canvas) {
        mBorderPaint.setColor(mBorderColor);

        // The border is drawn first, one pixel larger to the right and bottom, and the gradient
        // then covers all of it except that edge.
        canvas.drawRect(mSatValRect.left, mSatValRect.top, mSatValRect.right + 1f, mSatValRect.bottom + 1f, mBorderPaint);

        // Rebuilt on every draw because the end color of the saturation gradient depends on the
        // current hue.
        ComposeShader mShader = generateSVShader();

        mSatValPaint.setShader(mShader);

        canvas.drawRect(mSatValRect, mSatValPaint);

        final Point p = satValToPoint(mSat, mVal);

        // Draw tracker
        mSatValTrackerPaint.setColor(0xFF000000);
        // Same two-tone tracker as on the ring, placed at the point for the current saturation and
        // value.
        canvas.drawCircle(p.x, p.y, mSVTrackerRadius - BORDER_WIDTH * mDensity, mSatValTrackerPaint);

        mSatValTrackerPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(p.x, p.y, mSVTrackerRadius, mSatValTrackerPaint);
    }

    /**
     * Multiplies a vertical white-to-black gradient by a horizontal white-to-hue gradient. That
     * gives white at top-left, the pure hue at top-right and black along the bottom, which is the
     * HSV plane for the current hue.
     */
    private ComposeShader generateSVShader() {
        if (mValShader == null) {
            // Value runs from white at the top to black at the bottom. It depends only on the
            // rect, so it is built once per rect.
            mValShader = new LinearGradient(mSatValRect.left, mSatValRect.top, mSatValRect.left, mSatValRect.bottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }

        // Full-saturation, full-value color for the current hue, used as the right end of the
        // saturation gradient.
        int rgb = Color.HSVToColor(new float[]{mHue * 360, 1f, 1f});

        Shader satShader = new LinearGradient(mSatValRect.left, mSatValRect.top, mSatValRect.right, mSatValRect.top, 0xffffffff, rgb, Shader.TileMode.CLAMP);
        return new ComposeShader(mValShader, satShader, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Copies the iterator's current segment onto the Android Path. Type codes 0 to 4 are move,
     * line, quadratic, cubic and close, using 2, 2, 4, 6 and 0 coordinates; any other code adds
     * nothing.
     */
    private void getCurrentSegment(PathIterator pathIter, Path p) {
        float newCoords[] = new float[6];
        int type = pathIter.currentSegment(newCoords);

        switch (type) {
            case 0:
                p.moveTo(newCoords[0], newCoords[1]);
                break;
            case 1:
                p.lineTo(newCoords[0], newCoords[1]);
                break;
            case 2:
                p.quadTo(newCoords[0], newCoords[1], newCoords[2], newCoords[3]);
                break;
            case 3:
                p.cubicTo(newCoords[0], newCoords[1], newCoords[2], newCoords[3],
                        newCoords[4], newCoords[5]);
                break;
            case 4:
                p.close();
                break;
        }
    }

    /**
     * Walks every segment of the shape in order and appends each one to a single Path; a null
     * transform asks the iterator for untransformed coordinates.
     */
    private Path getPath(Shape s) {
        Path result = new Path();
        PathIterator pa = s.getPathIterator(null);
        while (!pa.isDone()) {
            getCurrentSegment(pa, result);

            pa.next();
        }

        return result;
    }

    /**
     * Interpolates between neighbouring COLORS stops, and the bounds checks keep i+1 inside the
     * array. For hue 0.25, p = 1.5, so stops 1 and 2 are mixed half and half, giving 0xFF8000FF.
     */
    private int hueToColor(float hue) {
        if (hue <= 0f) {
            return COLORS[0];
        } else if (hue >= 1f) {
            return COLORS[COLORS.length - 1];
        }

        float p = hue * (COLORS.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = COLORS[i];
        int c1 = COLORS[i + 1];

        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Hue maps to an angle counterclockwise from 3 o'clock, and y is subtracted because screen y
     * grows downward. With centre (200,200) and radius 182.5, hue 0.25 gives (200, 17).
     */
    private Point hueToPoint(float hue) {
        final Point p = new Point();

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        double cx = w / 2;
        double cy = h / 2;

        double angle = (hue) * 2 * Math.PI;
        p.x = (int) (cx + mCircleRadius * Math.cos(angle));
        p.y = (int) (cy - mCircleRadius * Math.sin(angle));

        return p;
    }

    /**
     * True only strictly inside the ring's stroke band, where the distance from the centre lies
     * between radius - stroke/2 and radius + stroke/2. For width 400 and stroke 35 that band is
     * (165, 200).
     */
    private boolean inColorCircle(float x, float y) {
        float l = x - getMeasuredWidth() / 2;
        float t = y - getMeasuredHeight() / 2;

        final float circleRadius = mCircleRadius;
        final float stripeWidth = mCircleStrokeWidth;
        double z = Math.sqrt(l * l + t * t);
        return z < circleRadius + stripeWidth / 2f && z > circleRadius - stripeWidth / 2f;
    }

    /**
     * Scales the dp sizes to pixels before anything derived from them is computed; mDrawingOffset
     * and the paint stroke widths read the scaled values, so this order matters.
     */
    private void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        mDensity = dm.density;

        mSVTrackerRadius *= mDensity;
        mHTrackerHeight *= mDensity;

        mRectOffset *= mDensity;
        mHuePanelWidth *= mDensity;
        mPanelSpacing *= mDensity;

        mPreferredHeight *= mDensity;
        mPreferredWidth *= mDensity;

        mCircleStrokeWidth *= mDensity;

        mDrawingOffset = calculateRequiredOffset();

        initPaintTools();

        // Needed for receiving trackball motion events.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initPaintTools() {
        mSatValPaint = new Paint();
        mSatValTrackerPaint = new Paint();

        mHuePaint = new Paint();
        mHueTrackerPaint = new Paint();

        mBorderPaint = new Paint();

        mSatValTrackerPaint.setStyle(Paint.Style.STROKE);
        mSatValTrackerPaint.setStrokeWidth(2f * mDensity);
        mSatValTrackerPaint.setAntiAlias(true);

        mHueTrackerPaint.setColor(mSliderTrackerColor);
        mHueTrackerPaint.setStyle(Paint.Style.STROKE);
        mHueTrackerPaint.setStrokeWidth(2f * mDensity);
        mHueTrackerPaint.setAntiAlias(true);

        // Centred at the origin, and drawHueCirclePanel translates the canvas so it lands at the
        // view centre; null positions spread the colors evenly.
        final Shader s = new SweepGradient(0, 0, COLORS, null);

        mHueCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHueCirclePaint.setShader(s);
        mHueCirclePaint.setStyle(Paint.Style.STROKE);
        mHueCirclePaint.setStrokeWidth(mCircleStrokeWidth);
    }

    /**
     * Any mode other than EXACTLY or AT_MOST counts as unspecified, and onMeasure then falls back
     * to the preferred size.
     */
    private static boolean isUnspecified(int mode) {
        return mode != MeasureSpec.EXACTLY && mode != MeasureSpec.AT_MOST;
    }

    /**
     * Routes the gesture by where it started. A start point and current point both on the ring set
     * hue; a start inside the square sets saturation and value, with the current point clamped to
     * the square. A drag that starts on the ring changes nothing while it is off the ring. Returns
     * whether anything changed.
     */
    private boolean moveTrackersIfNeeded(MotionEvent event) {
        if (mStartTouchPoint == null) {
            return false;
        }

        boolean update = false;
        int startX = mStartTouchPoint.x;
        int startY = mStartTouchPoint.y;

        if (inColorCircle(startX, startY) && inColorCircle(event.getX(), event.getY())) {
            mLastTouchedPanel = PANEL.HUE;
            mHue = pointToHue(event.getX(), event.getY());
            update = true;
        } else if (mSatValRect.contains(startX, startY)) {
            mLastTouchedPanel = PANEL.SAT_VAL;
            float[] result = pointToSatVal(event.getX(), event.getY());
            mSat = result[0];
            mVal = result[1];
            update = true;
        }
        return update;
    }

    /**
     * Reverses hueToPoint: y is flipped so the angle runs counterclockwise, atan2 gives -π..π, and
     * dividing by 2π and then adding 1 to negative results yields 0..1. A point straight below the
     * centre gives -0.25 + 1 = 0.75.
     */
    private float pointToHue(float x, float y) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        float cx = x - w / 2;
        float cy = h / 2 - y;

        double angle = Math.atan2(cy, cx);
        // [-PI .. PI], 0 is on the "right" (3 o'clock), PI is on the left.
        double d = (float) ((float) angle / (2 * Math.PI));

        return d < 0 ? (float) d + 1 : (float) d;
    }

    /**
     * Clamps the point to the square; saturation then grows left to right and value falls top to
     * bottom. In a 100 px square, a point 25 px right of and 25 px below the top-left corner gives
     * sat 0.25 and val 0.75.
     */
    private float[] pointToSatVal(float x, float y) {
        RectF r = mSatValRect;
        float[] result = new float[2];

        float width = r.width();
        float height = r.height();

        x = x < r.left ? 0.0f
                : x > r.right ? width
                : x - r.left;

        y = y < r.top ? 0.0f
                : y > r.bottom ? height
                : y - r.top;

        result[0] = 1.f / width * x;
        result[1] = 1.f - 1.f / height * y;

        return result;
    }

    /**
     * Inverse of pointToSatVal, truncated to whole pixels.
     */
    private Point satValToPoint(float sat, float val) {
        final RectF r = mSatValRect;

        final float height = r.height();
        final float width = r.width();

        final Point p = new Point();

        p.x = (int) (sat * width + r.left);
        p.y = (int) ((1f - val) * height + r.top);

        return p;
    }

    /**
     * Fits the square inside the ring's inner edge, whose radius is width/2 - stroke. Its side is
     * √2 times that radius, and left is reused for top because the view is measured square; width
     * 400 and stroke 35 give a side of about 233 and a left of about 83. The square is inset by
     * the tracker radius, and the cached value shader is dropped because it was built for the old
     * rect.
     */
    private void setUpSatValRect() {
        final float l = (float) (getMeasuredWidth() / 2 - Math.sqrt(2.0) * (getMeasuredWidth() / 2 - mCircleStrokeWidth) / 2);
        float t = l;
        float w = (float) (Math.sqrt(2.0) * (getMeasuredWidth() / 2 - mCircleStrokeWidth));
        float h = w;

        mSatValRect = new RectF(l + mSVTrackerRadius, t + mSVTrackerRadius, l + w - mSVTrackerRadius, t + h - mSVTrackerRadius);
        mValShader = null;
    }

    /**
     * Get the border color of the color wheel.
     *
     * @return The color of the border in hexadecimal.
     */
    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * Get the selected color.
     *
     * @return The selected color in hexadecimal.
     */
    public int getColor() {
        return Color.HSVToColor(new float[]{mHue * 360, mSat, mVal});
    }

    /**
     * Get the distance from the outer bound of the view to the drawing area.
     *
     * @return The offset in pixels.
     */
    public float getDrawingOffset() {
        return mDrawingOffset;
    }

    /**
     * Hue here is the 0..1 fraction, not degrees, which matches what setColor accepts in its hsv
     * argument.
     */
    public float[] getHSV() {
        return new float[]{mHue, mSat, mVal};
    }

    /**
     * Get the color of the slider tracker.
     *
     * @return The slider tracker color in hexadecimal.
     */
    public int getSliderTrackerColor() {
        return mSliderTrackerColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mDrawingRect comes from onSizeChanged, which must have run first; a view too small for
        // the offset and padding draws nothing.
        if (mDrawingRect.width() <= 0 || mDrawingRect.height() <= 0) {
            return;
        }

        drawSatValPanel(canvas);

        drawHueCirclePanel(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        widthAllowed = isUnspecified(widthMode) ? (int) mPreferredWidth
                : widthAllowed;
        heightAllowed = isUnspecified(heightMode) ? (int) mPreferredHeight
                : heightAllowed;

        int width = (int) (widthAllowed - mPanelSpacing - mHuePanelWidth);
        int height = heightAllowed;

        // Makes the result square. Normally the smaller side wins, but the "landscape" tag makes
        // the height decide; an allowed 1080 by 600 gives 600 by 600.
        if (width > height || "landscape".equals(getTag())) {
            width = (int) (height + mPanelSpacing + mHuePanelWidth);
        } else {
            height = width;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mDrawingRect = new RectF();
        mDrawingRect.left = mDrawingOffset + getPaddingLeft();
        mDrawingRect.right = w - mDrawingOffset - getPaddingRight();
        mDrawingRect.top = mDrawingOffset + getPaddingTop();
        mDrawingRect.bottom = h - mDrawingOffset - getPaddingBottom();
        // Puts the ring's outer edge on the view's left and right bounds; width 400 and stroke 35
        // give a radius of 182.5.
        mCircleRadius = getMeasuredWidth() / 2 - mHueCirclePaint.getStrokeWidth() * .5f;
        setUpSatValRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;

        final ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling parent from taking over the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartTouchPoint = new Point((int) event.getX(), (int) event.getY());
                update = moveTrackersIfNeeded(event);
                break;

            case MotionEvent.ACTION_MOVE:
                update = moveTrackersIfNeeded(event);
                break;

            case MotionEvent.ACTION_UP:
                // The start point is cleared before the call, so lifting the finger ends the
                // gesture without another update.
                mStartTouchPoint = null;
                update = moveTrackersIfNeeded(event);
                break;
        }

        if (update) {
            if (mListener != null) {
                // Hue is stored as a fraction, so it is scaled to degrees for Color.
                mListener.onColorChanged(Color.HSVToColor(new float[]{mHue * 360, mSat, mVal}));

            }
            invalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        boolean update = false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                switch (mLastTouchedPanel) {
                    case PANEL.SAT_VAL:
                        float sat, val;

                        // Trackball motion moves the selection by 1/50 per unit, and saturation
                        // and value are clamped to 0..1.
                        sat = mSat + x / 50f;
                        val = mVal - y / 50f;

                        if (sat < 0f) {
                            sat = 0f;
                        } else if (sat > 1f) {
                            sat = 1f;
                        }

                        if (val < 0f) {
                            val = 0f;
                        } else if (val > 1f) {
                            val = 1f;
                        }

                        mSat = sat;
                        mVal = val;
                        update = true;
                        break;

                    case PANEL.HUE:
                        float hue = mHue + x / 50f;

                        // Hue wraps around instead of clamping, once in either direction: 0.99 +
                        // 0.02 becomes 0.01.
                        mHue = hue < 0 ? hue + 1f : hue >= 1f ? hue - 1f : hue;
                        update = true;
                        break;
                }
                break;
        }

        if (update) {
            if (mListener != null) {
                mListener.onColorChanged(Color.HSVToColor(new float[]{mHue * 360, mSat, mVal}));

            }
            invalidate();
            return true;
        }

        return super.onTrackballEvent(event);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /**
     * If the first entry of hsv is -1, hue, saturation and value come from color, with hue
     * converted from degrees to a fraction. Otherwise hsv is used as given, with hue as a
     * fraction, and color does not affect the result. hsv must be non-null with three entries, and
     * the listener fires only when callback is true.
     */
    public void setColor(int color, boolean callback, float[] hsv) {
        float[] mHSVRef = new float[3];
        Color.colorToHSV(color, mHSVRef);
        if (hsv[0] == -1) {
            mHue = mHSVRef[0] / 360f;
            mSat = mHSVRef[1];
            mVal = mHSVRef[2];
        } else {
            mHue = hsv[0];
            mSat = hsv[1];
            mVal = hsv[2];
        }
        if (callback && mListener != null) {
            mListener.onColorChanged(Color.HSVToColor(new float[]{mHue * 360, mSat, mVal}));
        }
        invalidate();
    }

    public void setColor(int color, float[] hsv) {
        setColor(color, false, hsv);
    }

    /**
     * Notify an observer when the selected color changed.
     *
     * @param listener to notify.
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Set the color of the slider tracker.
     *
     * @param color the slider tracker color.
     */
    public void setSliderTrackerColor(int color) {
        // Updates the stored color and the hue tracker paint together.
        mSliderTrackerColor = color;

        mHueTrackerPaint.setColor(mSliderTrackerColor);

        invalidate();
    }
}
