/*
 * Holds one content child and draws a triangular arrow on one side of it, filled with the
 * background color and outlined with stroke-colored lines. The side comes from mGravity, which
 * decides three things: how much extra room onMeasure adds, where onLayout places the child, and
 * how drawArrow shapes the path. dispatchDraw first draws the children and then the arrow, so the
 * arrow sits over the content's edge. The arrow tip comes from obtainArrowTopPoint and is then
 * moved by mArrowTopOffset along that side. The setters store a value and request layout, while
 * setContentBackground puts the shared GradientDrawable, with the current color and stroke, onto
 * the child.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

public class VTipsLayout extends ViewGroup {
    private static final String TAG = "VTipsLayout";
    /**
     * Distance of the arrow tip from the content's left or right edge for the four corner
     * gravities, such as TOP | LEFT.
     */
    private static final int DEF_ARROW_OFFSET = VResUtils.dp2Px(28);
    /**
     * Width of both the arrow's outline and the content border; the arrow base is drawn inset by
     * this amount so it meets the border.
     */
    private static final int DEF_STROKE_WIDTH = VResUtils.dp2Px(1);
    /**
     * Only LEFT, RIGHT, TOP, BOTTOM and TOP/BOTTOM combined with LEFT/RIGHT get arrow space in
     * measure, layout and drawing.
     */
    private int mGravity;
    private int mArrowWidth;
    /**
     * Depth of the arrow at right angles to its side; onMeasure reserves exactly this much extra
     * width or height.
     */
    private int mArrowHeight;
    /**
     * Shift of the tip along its side: applied to y for LEFT/RIGHT and to x for the top and bottom
     * gravities.
     */
    private float mArrowTopOffset = 0;

    private int mBackgroundColor;
    private int mStrokeColor;
    /**
     * Corner radius of the content background; drawArrow also compares it against the canvas
     * height.
     */
    private float radius;
    /**
     * Either 0 or 2 pixels, recomputed on every draw; it pulls a LEFT or RIGHT arrow base inward
     * on short canvases.
     */
    private int heightKeep;

    /**
     * mutate() gives this view its own drawable state, so later color, stroke and radius changes
     * do not reach other users of the same resource.
     */
    private GradientDrawable mContentBackground = null;

    private Paint mArrowPaint = new Paint();
    private Paint mStrokePaint = new Paint();
    private Path mArrowPath = new Path();
    /**
     * Two segments of four floats each (x0, y0, x1, y1) along the arrow's slanted edges for
     * Canvas.drawLines; the base is left unstroked so the arrow blends into the content.
     */
    private float[] mLines = new float[8];
    /**
     * Cached first child, refreshed by getContentSize and setContentBackground.
     */
    private View mTipsContent = null;

    public VTipsLayout(Context context) {
        super(context);
        init();
        heightKeep = 0;
    }

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        heightKeep = 0;
    }

    public VTipsLayout(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        heightKeep = 0;
    }

    private void init() {
        // mStrokeColor is not set here, so it stays 0 (fully transparent) until setStrokeColor is
        // called.
        mContentBackground = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.torviria_tipspopupwindow_background_rom13_5).mutate();
        mBackgroundColor = getContext().getResources().getColor(R.color.torviria_vtipspopupwindow_background_color_rom13_5);
        mGravity = Gravity.TOP;
        mArrowWidth = (int)getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_width_rom13_5);
        mArrowHeight = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_height_rom13_5);
    }

    /**
     * Convert arrow offset for tips content view.
     * @param arrowTopPoint Arrow offset
     * @return Convert arrow offset
     */
    protected PointF adjustArrowTopPointWithOffset(PointF arrowTopPoint) {
        // Mutates and returns the same PointF. Example: LEFT with tip (0, 50) and offset 10 gives
        // (0, 60); TOP with tip (100, 0) and offset -20 gives (80, 0).
        switch (mGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
                arrowTopPoint.y += mArrowTopOffset;
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                arrowTopPoint.x += mArrowTopOffset;
                break;
            default:
                break;
        }
        return arrowTopPoint;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // Runs after super.dispatchDraw so the arrow is painted over the child's border.
        drawArrow(canvas);
    }

    protected void drawArrow(Canvas canvas) {
        VLogUtils.d(TAG, "drawArrow mGravity:" + mGravity
                + " mArrowWidth: " + mArrowWidth
                + " mArrowHeight:" + mArrowHeight
                + " mArrowTopOffset:" + mArrowTopOffset);

        mArrowPaint.setColor(mBackgroundColor);
        mArrowPaint.setAntiAlias(true);

        mStrokePaint.setStrokeWidth(DEF_STROKE_WIDTH);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setAntiAlias(true);
        mArrowPath.reset();

        // All geometry below uses the child's measured size, so nothing is drawn before the first
        // measure or when there is no child.
        View tipsContent = getChildAt(0);
        if(tipsContent == null){
            return;
        }
        int contentWidth = tipsContent.getMeasuredWidth();
        int contentHeight = tipsContent.getMeasuredHeight();

        // Example: radius 12 and arrow height 10 give a threshold of 34; a canvas 30 pixels high
        // sets heightKeep to 2.
        if (canvas.getHeight()<radius*2+mArrowHeight){
            heightKeep = 2;
        }else {
            heightKeep = 0;
        }

        PointF arrowTopPoint = getArrowTopPoint();
        switch (mGravity) {
            case Gravity.RIGHT:
                // RIGHT: the base sits just inside the content's right edge and the tip sits at
                // this view's right edge. Example: contentWidth 200, heightKeep 0 and a stroke of
                // 3 put the base at x 197.
                mArrowPath.moveTo(contentWidth-heightKeep-DEF_STROKE_WIDTH, arrowTopPoint.y-mArrowWidth/2);
                mArrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                mArrowPath.lineTo(contentWidth-heightKeep-DEF_STROKE_WIDTH, arrowTopPoint.y+mArrowWidth/2);

                mLines[0] = contentWidth-heightKeep-DEF_STROKE_WIDTH;
                mLines[1] = arrowTopPoint.y-mArrowWidth/2;
                mLines[2] = mLines[4] = arrowTopPoint.x;
                mLines[3] =mLines[5] = arrowTopPoint.y;
                mLines[6] = contentWidth-heightKeep-DEF_STROKE_WIDTH;
                mLines[7] = arrowTopPoint.y+mArrowWidth/2;
                break;
            case Gravity.LEFT:
                // LEFT: the base sits at x = mArrowHeight plus the insets, which is where onLayout
                // places the child's left edge; the tip is at x 0.
                mArrowPath.moveTo(mArrowHeight +heightKeep+DEF_STROKE_WIDTH, arrowTopPoint.y-mArrowWidth/2);
                mArrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                mArrowPath.lineTo(mArrowHeight +heightKeep+DEF_STROKE_WIDTH, arrowTopPoint.y+mArrowWidth/2);

                mLines[0] = mArrowHeight +heightKeep+DEF_STROKE_WIDTH;
                mLines[1] = arrowTopPoint.y-mArrowWidth/2;
                mLines[2] = mLines[4] =arrowTopPoint.x;
                mLines[3] = mLines[5] = arrowTopPoint.y;
                mLines[6] = mArrowHeight +heightKeep+DEF_STROKE_WIDTH;
                mLines[7] = arrowTopPoint.y+mArrowWidth/2;
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                // TOP: the base sits at y = mArrowHeight + stroke, just below the child's top
                // edge, and the tip is at y 0.
                mArrowPath.moveTo(arrowTopPoint.x-mArrowWidth/2, mArrowHeight +DEF_STROKE_WIDTH);
                mArrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                mArrowPath.lineTo(arrowTopPoint.x+mArrowWidth/2, mArrowHeight +DEF_STROKE_WIDTH);

                mLines[0] = arrowTopPoint.x-mArrowWidth/2;
                mLines[1] = mLines[7] = mArrowHeight +DEF_STROKE_WIDTH;
                mLines[2] = mLines[4] = arrowTopPoint.x;
                mLines[3] = mLines[5] =arrowTopPoint.y;
                mLines[6] = arrowTopPoint.x+mArrowWidth/2;
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                // BOTTOM: the base sits at contentHeight - stroke, the fill tip is raised 3
                // pixels, and the two stroke lines end 1 pixel either side of the tip and 2 pixels
                // above it.
                mArrowPath.moveTo(arrowTopPoint.x-mArrowWidth/2,contentHeight-DEF_STROKE_WIDTH);
                mArrowPath.lineTo(arrowTopPoint.x,arrowTopPoint.y-3);
                mArrowPath.lineTo(arrowTopPoint.x+mArrowWidth/2,contentHeight-DEF_STROKE_WIDTH);

                mLines[0] = arrowTopPoint.x-mArrowWidth/2;
                mLines[1]=mLines[7]= contentHeight-DEF_STROKE_WIDTH;
                mLines[2] =arrowTopPoint.x+1;
                mLines[3] =arrowTopPoint.y-2;
                mLines[4] = arrowTopPoint.x-1;
                mLines[5] = arrowTopPoint.y-2;
                mLines[6] =arrowTopPoint.x+mArrowWidth/2;
                break;
            default:
                break;
        }
        // The fill is drawn first so the outline lines stay visible on top of it.
        canvas.drawPath(mArrowPath, mArrowPaint);
        canvas.drawLines(mLines,mStrokePaint);
        VLogUtils.i("myDraw","drawArrow is run! ");
    }

    /**
     * Get the side on which the arrow is drawn
     * @return gravity Gravity
     */
    public int getArrowGravity() {
        return mGravity;
    }

    public int getArrowHeight() {
        return mArrowHeight;
    }

    /**
     * Obtain the top-most arrow offset
     * @return Top arrow offset
     */
    public PointF getArrowTopPoint() {
        // Returns a new PointF on each call: the uncorrected tip for the current gravity plus
        // mArrowTopOffset.
        return adjustArrowTopPointWithOffset(obtainArrowTopPoint());
    }

    public int getArrowWidth() {
        return mArrowWidth;
    }

    public Size getContentSize() {
        // Re-measures the child, passing its previous measured width and height as the measure
        // specs; returns null when there is no child.
        mTipsContent = getChildAt(0);
        if (mTipsContent != null) {
            mTipsContent.measure(mTipsContent.getMeasuredWidth(), mTipsContent.getMeasuredHeight());
            return new Size(mTipsContent.getMeasuredWidth(), mTipsContent.getMeasuredHeight());
        } else {
            return null;
        }
    }

    /**
     * Uncorrected arrow offset
     * @return Arrow offset
     */
    protected PointF obtainArrowTopPoint() {
        // Coordinates are in this view's space; the result stays (0, 0) when there is no child or
        // the gravity is unhandled. Example: TOP with contentWidth 200 gives (100, 0), and TOP |
        // RIGHT gives (200 - DEF_ARROW_OFFSET, 0). RIGHT and BOTTOM use this view's own measured
        // size, so the tip lands on the far edge of the arrow band.
        PointF result = new PointF(0, 0);

        View contentView = getChildAt(0);
        if (contentView == null) {
            return result;
        }
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();

        switch (mGravity) {
            case Gravity.RIGHT:
                result.x = getMeasuredWidth();
                result.y = contentHeight / 2.0f;
                break;
            case Gravity.LEFT:
                result.x = 0;
                result.y = contentHeight / 2.0f;
                break;
            case Gravity.TOP:
                result.x = contentWidth / 2.0f;
                result.y = 0f;
                break;
            case Gravity.TOP | Gravity.LEFT:
                result.x = DEF_ARROW_OFFSET;
                result.y = 0f;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                result.x = contentWidth - DEF_ARROW_OFFSET;
                result.y = 0f;
                break;
            case Gravity.BOTTOM:
                result.x = contentWidth / 2.0f;
                result.y = getMeasuredHeight();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                result.x = DEF_ARROW_OFFSET;
                result.y = getMeasuredHeight();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                result.x = contentWidth - DEF_ARROW_OFFSET;
                result.y = getMeasuredHeight();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        VLogUtils.d(TAG, "onLayout mGravity:" + mGravity);
        // Lay out the single content child, shifted past the arrow when it sits on the top or left.
        int childLeft = getPaddingLeft();
        int childRight = childLeft + child.getMeasuredWidth();
        int childTop = getPaddingTop();
        int childBottom = childTop + child.getMeasuredHeight();
        // For BOTTOM gravities and RIGHT, the child stays at the padding origin, which leaves the
        // arrow band after it.
        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                childTop += mArrowHeight;
                childBottom = childTop + child.getMeasuredHeight();
                break;
            case Gravity.LEFT:
                childLeft += mArrowHeight;
                childRight = childLeft + child.getMeasuredWidth();
                break;
            case Gravity.RIGHT:
                // Gives the same position as the defaults; execution then falls through to
                // default.
                childLeft = getPaddingLeft() ;
                childRight = childLeft + child.getMeasuredWidth();
            default:
                break;
        }
        // Specify where and how the current content view is laid out.
        child.layout(childLeft, childTop, childRight, childBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // measureChild subtracts this view's padding from the parent specs.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childState = child.getMeasuredState();
        int maxWidth = childWidth + getPaddingLeft() + getPaddingRight();
        int maxHeight = childHeight + getPaddingTop() + getPaddingBottom();
        //Measure width and height
        switch (mGravity) {
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                maxHeight += mArrowHeight;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                maxWidth += mArrowHeight;
            default:
                break;
        }

        // resolveSizeAndState fits each size to its spec and carries the child's too-small state
        // bits.
        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState));
    }

    /**
     * Set the drawing position of the arrow
     * @param arrowGravity The location
     */
    public void setArrowGravity(int arrowGravity) {
        // Changing the gravity changes both the measured size and the child's position, hence
        // requestLayout.
        mGravity = arrowGravity;
        requestLayout();
    }

    public void setArrowHeight(int height) {
        mArrowHeight = height;
        requestLayout();
    }

    /**
     * Set Arrow offset
     * @param arrowTopOffset offset
     */
    public void setArrowOffset(float arrowTopOffset) {
        mArrowTopOffset = arrowTopOffset;
        requestLayout();
    }

    public void setArrowWidth(int width) {
        mArrowWidth = width;
        requestLayout();
    }

    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
        setContentBackground();
        requestLayout();
    }

    public void setContentBackground() {
        // Does nothing until a child exists, so it has to run again after the content view is
        // added for the colors to show.
        mTipsContent = getChildAt(0);
        VLogUtils.d(TAG, "VTipsLayout mTipsContent: " + mTipsContent);
        if (mTipsContent != null && mContentBackground != null) {
            mContentBackground.setShape(GradientDrawable.RECTANGLE);
            mContentBackground.setColor(mBackgroundColor);
            mContentBackground.setStroke(DEF_STROKE_WIDTH, mStrokeColor);
            // Night mode is set to 0 on the content through the reflection utility before the
            // background is applied.
            VReflectionUtils.setNightMode(mTipsContent, 0);
            mTipsContent.setBackground(mContentBackground);
        }
    }

    public void setRadius(float radius1) {
        radius = radius1;
        // Only updates the drawable's corners; no layout or redraw is requested here. The new
        // radius also feeds the heightKeep check on the next draw.
        mContentBackground.setCornerRadius(radius);
    }

    public void setStrokeColor(int scolor) {
        // The stroke color is used both for the content border, through setContentBackground, and
        // for the arrow outline lines.
        mStrokeColor = scolor;
        setContentBackground();
        requestLayout();
    }
}
