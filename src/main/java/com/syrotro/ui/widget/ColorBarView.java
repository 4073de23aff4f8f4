/*
 * Draws a horizontal hue bar with a round thumb above a saturation/value panel that has its own
 * marker, and turns touches on either one into an HSV color reported to an OnColorChangeListener.
 * The shared state is colorH, mSat and mVal: touch handling and setColor write them, and each
 * onDraw pass derives the thumb position, the panel shading and the marker position from them.
 * onSizeChanged must run before any drawing, because it centres the bar and the panel in the view
 * width and builds mSatValRect, which both drawing and touch code read.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;
import com.syrotro.office.home.ui.R;

import emo.main.OfficeBaseApplication;
import emo.main.Utils;

/**
 *  挂在此控件，需要指定宽高
 */
public class ColorBarView extends View {
    private static final float BORDER_WIDTH = 5;
    /**
     * Gradient stops for the hue bar; the array is static and is rebuilt by every instance's init.
     */
    private static int[] colors;
    private float width, height;
    private float barWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 260);//定义色板宽度

    private float barHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 6);//定义色板高度
    private float thumbWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 24);//定义圆形预览按钮大小
    private float thumbHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 24);
    /**
     * These initializers run while barStartX is still 0, so both thumb offsets start relative to x
     * = 0 until onSizeChanged and drawThumb recompute them.
     */
    private float barStartX, barStartY = Utils.dip2px(OfficeBaseApplication.getInstance(), 35), thumbRectWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 46), thumbRectHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 46), currentThumbOffset = barStartX, oldThumbOffset = barStartX + barWidth;
    private Paint barPaint, thumbPaint, circlePaint;
    private Bitmap thumbBitmap;
    private boolean isSeekbar = true;
    private int currentColor;
    private OnColorChangeListener onColorChangeListener;
    /**
     * Hue in degrees that drives the thumb position, the panel shading and every reported color.
     */
    float colorH = ((barStartX - thumbHeight / 2) / barWidth) * 360f;
    /**
     * Saturation and value both stay 0 until setColor or a panel touch sets them, so hue-bar
     * changes made before that report colors with value 0.
     */
    private float mSat;
    private float mVal;


    public ColorBarView(Context context) {
        this(context, null);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mDensity = getContext().getResources().getDisplayMetrics().density;
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yozo_ui_comment_color_barview_circle);
        initColors();
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);
        mSatValPaint = new Paint();
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(mDensity * 2);
    }

    /**
     * Builds 13 fully saturated stops at hues 0, 30, …, 330 and then 360 % 360 = 0, so the bar
     * runs from red back to red.
     */
    private void initColors() {
        colors = new int[13];
        float[] hsv = new float[]{0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = (i * 30) % 360;
            if (hsv[0] == 360) {
                hsv[0] = 359;
            }
            colors[i] = Color.HSVToColor(hsv);
        }
    }

    /**
     * Measures each axis separately; the EXACTLY mode keeps the parent's width, AT_MOST forces 200
     * px, and UNSPECIFIED gives 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int widthMeasureSpec) {
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
        } else if (specMode == MeasureSpec.AT_MOST) {
            specSize = 200;
        } else {
            specSize = 0;
        }
        return specSize;
    }

    private int measureHeight(int heightMeasureSpec) {
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // An exact height is raised to at least the thumb height, for example 24 dp, so the
            // thumb is never cut off vertically.
            int minSize = Math.max((int) thumbHeight, (int) barHeight);
            specSize = Math.max(minSize, specSize);
        } else if (specMode == MeasureSpec.AT_MOST) {
            specSize = Math.max((int) thumbHeight, (int) barHeight + getPaddingTop() + getPaddingBottom());
        }
        return specSize;
    }

    /**
     * Recentres the 260 dp bar and the 320 dp panel in the new width and rebuilds the panel rect,
     * whose cached shader is then regenerated on the next draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Keeps the thumb at its fixed height and scales its width by the bitmap's aspect ratio.
        thumbWidth = thumbHeight * ((float) thumbBitmap.getWidth() / thumbBitmap.getHeight());
        barWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 260);
        barStartX = (width - barWidth) / 2;
        barStartY = Utils.dip2px(OfficeBaseApplication.getInstance(), 35);
        satValstartX = (width - satValWidth) / 2;
        setUpSatValRect();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The order matters: the colored circle is drawn last, so it sits on top of the bar thumb
     * bitmap at its centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
        drawThumb(canvas);
        drawSatValPanel(canvas);
        drawCircle(canvas);
        super.onDraw(canvas);

    }

    private void drawBar(Canvas canvas) {
        // The gradient is recreated on every draw from the current barStartX, so it follows any
        // resize.
        barPaint.setShader(new LinearGradient(barStartX, barStartY + barHeight / 2, barStartX + barWidth, barStartY + barHeight / 2, colors, null, Shader.TileMode.CLAMP));
        RectF barRect = new RectF(barStartX, barStartY, barStartX + barWidth, barStartY + barHeight);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
    }

    private void drawThumb(Canvas canvas) {
        if (isSeekbar) {
            // Maps the hue back to an x position; for example, a hue of 180 puts the thumb at
            // barStartX + barWidth / 2.
            currentThumbOffset = (colorH * barWidth / 360) + barStartX;
            oldThumbOffset = currentThumbOffset;
            RectF thumbRect = getThumbRect(currentThumbOffset);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
        } else {
            currentThumbOffset = (colorH * barWidth / 360) + barStartX;
            oldThumbOffset = currentThumbOffset;
            RectF thumbRect = getThumbRect(currentThumbOffset);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);

        }
    }

    private void drawCircle(Canvas canvas) {
        currentThumbOffset = (colorH * barWidth / 360) + barStartX;
        oldThumbOffset = currentThumbOffset;
        float angle = colorH;
        // The dot shows the pure hue at full saturation and value, not the reported color.
        circlePaint.setColor(Color.HSVToColor(new float[]{angle, 1f, 1f}));
        if (isSeekbar) {
            canvas.drawCircle(currentThumbOffset, barStartY + barHeight / 2, circleRadius, circlePaint);
        } else {
            canvas.drawCircle(oldThumbOffset, barStartY + barHeight / 2, circleRadius, circlePaint);
        }
    }

    /**
     * Returns a thumb-sized rect centred horizontally on the offset and vertically on the bar's
     * centre line.
     */
    private RectF getThumbRect(float offest) {
        return new RectF(offest - thumbWidth / 2, barStartY + barHeight / 2 - thumbHeight / 2, offest + thumbWidth / 2, barStartY + barHeight / 2 + thumbHeight / 2);
    }

    /**
     * DOWN records a start point and UP clears it before moveTrackersIfNeeded runs, so panel
     * changes are picked up only on DOWN and MOVE. A point inside both hit areas runs both
     * branches below, notifies the listener twice and leaves isSeekbar false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean change = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                // The raw x becomes the candidate thumb offset and is clamped to the bar before
                // changColor turns it into a hue.
                currentThumbOffset = (int) event.getX();
                setMaxMinThumbOffset();
                mStartTouchPoint = new Point((int) event.getX(), (int) event.getY());
                change = moveTrackersIfNeeded(event);
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                currentThumbOffset = (int) event.getX();
                setMaxMinThumbOffset();
                change = moveTrackersIfNeeded(event);
                break;
            case MotionEvent.ACTION_UP:
                currentX = (int) event.getX();
                currentY = (int) event.getY();
                mStartTouchPoint = null;
                change = moveTrackersIfNeeded(event);
                break;
        }

        // The hit area for the bar is a band thumbRectHeight (46 dp) tall centred on the bar,
        // widened by half of thumbRectWidth past each end.
        if (currentY >= barStartY + barHeight / 2 - thumbRectHeight / 2 && currentY <= barStartY + barHeight / 2 + thumbRectHeight / 2
                && currentX >= barStartX - thumbRectWidth / 2 && currentX <= barStartX + barWidth + thumbRectWidth / 2) {
            //进度条
            isSeekbar = true;
            oldThumbOffset = currentThumbOffset;
            changColor();
            if (this.onColorChangeListener != null) {
                this.onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{colorH, mSat, mVal}));
            }
            invalidate();
        }
        if (change) {
            isSeekbar = false;
            if (this.onColorChangeListener != null) {
                this.onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{colorH, mSat, mVal}));
            }
            invalidate();
        }

        return true;
    }

    private void changColor() {
        // Converts the position along the bar into a hue; for example, an offset of barStartX +
        // barWidth / 4 gives 90 degrees.
        colorH = ((currentThumbOffset - barStartX) / barWidth) * 360f;
        int newColor = Color.HSVToColor(new float[]{colorH, mSat, mVal});
        currentColor = newColor;
    }

    private int getCurrentColor() {
        return this.currentColor;
    }

    public void setOnColorChangerListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {
        void onColorChange(int newColor);
    }

    /**
     * Clamps the offset to the range from barStartX + 1 to barStartX + barWidth; the +1 keeps the
     * leftmost hue just above 0, about 0.46 degrees when barWidth is 780 px.
     */
    private void setMaxMinThumbOffset() {
        if (this.currentThumbOffset <= barStartX) {
            this.currentThumbOffset = barStartX + 1;
        }
        if (this.currentThumbOffset >= barStartX + barWidth) {
            this.currentThumbOffset = barStartX + barWidth;
        }
    }

    //hsv[0] 为 -1 时使用 color 自身的色相、饱和度和明度
    public void setColor(int color, float[] hsv) {
        // hsv must be non-null; when hsv[0] is not -1, its first three entries replace the hue,
        // saturation and value directly. In both cases the listener is notified right away, before
        // the redraw.
        float[] colorHsv = new float[3];
        Color.colorToHSV(color, colorHsv);
        if (hsv[0] == -1) {
            colorH = colorHsv[0];
            mSat = colorHsv[1];
            mVal = colorHsv[2];
        } else {
            colorH = hsv[0];
            mSat = hsv[1];
            mVal = hsv[2];
        }
        if (this.onColorChangeListener != null) {
            this.onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{colorH, mSat, mVal}));
        }
        invalidate();
    }

    public void setCurrentColor(int currentColor) {
        // Only the stored color and the listener see this value; drawing depends on colorH, mSat
        // and mVal, which this leaves unchanged.
        this.currentColor = currentColor;
        if (this.onColorChangeListener != null) {
            this.onColorChangeListener.onColorChange(currentColor);
        }
        invalidate();
    }

    private float mDensity = 1;
    //色彩板
    private Paint mSatValPaint;
    private Paint mSatValTrackerPaint;
    //真正色彩板
    private RectF mSatValRect;
    //起始点
    private float satValstartX, satValstartY = Utils.dip2px(OfficeBaseApplication.getInstance(), 80);
    /**
     * Corner radius in raw pixels for the rounded saturation/value panel.
     */
    private final static float RECTF_ADJUST_PX = 11;
    //色彩板宽度
    private int satValWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 320);
    private int satValHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 116);
    //绑定图形
    private Shader mValShader;
    //圆点图标大小
    private int circleRadius = Utils.dip2px(OfficeBaseApplication.getInstance(), 5);
    //设置饱和度明度面板的区域
    private void setUpSatValRect() {
        // The panel spans satValWidth by satValHeight from its centred start point; clearing
        // mValShader forces generateSVShader to rebuild its vertical gradient for this rect.
        mSatValRect = new RectF(satValstartX, satValstartY, satValstartX + satValWidth, satValstartY + satValHeight);
        mValShader = null;

    }

    private Point mStartTouchPoint = null;
    private Paint mBorderPaint = new Paint();
    private int mBorderColor = 0xFF6E6E6E;
    int mCircleStrokeWidth = 10;
    int mSVTrackerRadius = 20;

    private void drawSatValPanel(Canvas canvas) {
        canvas.save();
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStyle(Paint.Style.FILL);
        Shader shader = generateSVShader();
        mSatValPaint.setShader(shader);
        canvas.drawRoundRect(mSatValRect, RECTF_ADJUST_PX, RECTF_ADJUST_PX, mSatValPaint);
        // The marker reuses the thumb bitmap as a thumbHeight square centred on the point for the
        // current saturation and value.
        Point pt = satValToPoint(mSat, mVal);
        //就是这个矩形
        RectF left = getSatValRect(pt.x, pt.y);
        //绘制图形
        canvas.drawBitmap(thumbBitmap, null, left, thumbPaint);
        canvas.restore();
    }

    private RectF getSatValRect(int x, int y) {
        return new RectF(x - thumbHeight / 2, y - thumbHeight / 2, x + thumbHeight / 2, y + thumbHeight / 2);
    }

    //饱和度和亮度的值的范围是【0-1】所以要转化成px
    private Point satValToPoint(float sat, float val) {
        // Saturation maps left to right and value maps bottom to top; for example, sat 0.5 and val
        // 0.25 on a 320 by 116 dp panel give left + 160 dp and top + 87 dp.
        float height = mSatValRect.height();
        float width = mSatValRect.width();
        Point p = new Point();
        p.x = (int) (sat * width + mSatValRect.left);
        p.y = (int) ((1 - val) * height + mSatValRect.top);
        return p;
    }

    //生成饱和度明度面板的着色器
    private ComposeShader generateSVShader() {
        // Created once per rect, from the rect present at the first draw after it is set.
        if (mValShader == null) {
            mValShader = new LinearGradient(mSatValRect.left, mSatValRect.top, mSatValRect.left, mSatValRect.bottom, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        }
        // The horizontal gradient runs from white to the pure hue and is rebuilt on every draw, so
        // it tracks colorH. MULTIPLY with the cached white-to-black gradient gives white at the
        // top left, the full hue at the top right, and black along the bottom.
        int rgb = Color.HSVToColor(new float[]{colorH, 1.f, 1.f});
        Shader valShader = new LinearGradient(mSatValRect.left, mSatValRect.top, mSatValRect.right, mSatValRect.top, 0xFFFFFFFF, rgb, Shader.TileMode.CLAMP);
        return new ComposeShader(mValShader, valShader, PorterDuff.Mode.MULTIPLY);
    }


    //当手指点击调色板的时候触发改变颜色
    private float[] pointToSatVal(float x, float y) {
        // Points outside the panel are clamped to its nearest edge first, so results stay within 0
        // to 1; for example, x = left + width / 4 and y = top give saturation 0.25 and value 1.
        RectF rect = mSatValRect;
        float[] result = new float[2];
        float width = rect.width();
        float height = rect.height();
        if (x < rect.left) {
            x = 0.f;
        } else if (x > rect.right) {
            x = width;
        } else {
            x = x - rect.left;
        }
        if (y < rect.top) {
            y = 0.f;
        } else if (y > rect.bottom) {
            y = height;
        } else {
            y = y - rect.top;
        }
        result[0] = (1.f / width * x);
        result[1] = 1.f - (1.f / height * y);
        return result;
    }

    //是否画圆点图标
    private boolean moveTrackersIfNeeded(MotionEvent event) {
        // A null start point means no gesture is in progress, which includes the UP event, so the
        // panel is never updated then.
        if (mStartTouchPoint == null) {
            return false;
        }
        boolean update = false;
        //如果在矩形里面 告诉系统也能更新圆环背景和饱和度以及明度
        //饱和度和明度
        int height = satValHeight;
        int width = satValWidth;
        // The hit test widens the panel by half of thumbRectHeight above, by a full
        // thumbRectHeight below, and by thumbRectWidth on each side. currentX and currentY hold
        // the same truncated coordinates as the event.
        if (event.getY() >= satValstartY - thumbRectHeight / 2 && currentY <= satValstartY + height + thumbRectHeight && event.getX() >= satValstartX - thumbRectWidth && currentX <= satValstartX + width + thumbRectWidth) {
            float[] floats = pointToSatVal(event.getX(), event.getY());
            mSat = floats[0];
            mVal = floats[1];
            update = true;
        }
        return update;
    }

    /**
     * The last touch coordinates as integers, written on DOWN, MOVE and UP and read by the hit
     * tests in onTouchEvent and moveTrackersIfNeeded.
     */
    int currentX, currentY;
    Shape mSatValRectPath = new GeneralPath();

}
