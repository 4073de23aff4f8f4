/*
 * Draws a color picker: a horizontal hue bar on top and a saturation/value panel below it. The
 * chosen color is reported through OnColorChangeListener. The fields colorH, mSat and mVal drive
 * every drawing step. Touches on the bar set colorH from the finger position, touches in the panel
 * set mSat and mVal, and setColor sets all three from outside. onSizeChanged lays out the bar and
 * the panel from the view width and creates mSatValRect, so it must run before drawing or panel
 * touches. The context must be an Activity, because it is cast to one to read the display
 * rotation.
 */
package com.syrotro.ui;

import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrotro.ui.device.DeviceInfo2;

import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;
import com.syrotro.vivo.pdf.R;

import emo.main.OfficeBaseApplication;
import emo.main.Utils;

public class ColorBarView extends View {
    Shape mSatValRectPath;
    int currentX;
    int currentY;
    private Paint barPaint, thumbPaint, circlePaint, mSatValTrackerPaint, mSatValPaint;

    private float barWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 304);
    private float barStartX, satValstartX;
    private float barStartY = Utils.dip2px(OfficeBaseApplication.getInstance(), 35);
    private float satValstartY;
    private float barHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 4);
    private float width, height;
    /**
     * These are horizontal pixel positions of the hue thumb centre; drawing recomputes both from
     * colorH.
     */
    private float currentThumbOffset, oldThumbOffset;
    private float thumbWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 18);
    private float thumbHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 18);

    private float thumbRectWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 46);
    private float thumbRectHeight = Utils.dip2px(OfficeBaseApplication.getInstance(), 46);
    private int currentColor;
    private Bitmap thumbBitmap, satThumbBitmap;
    /**
     * This is true when the last change came from the hue bar and false when it came from the
     * panel.
     */
    private boolean isSeekbar;
    private OnColorChangeListener onColorChangeListener;
    float colorH;
    private int satValWidth;
    private int satValHeight;
    private float mDensity;
    /**
     * Saturation and value, each kept in 0..1 by pointToSatVal.
     */
    private float mSat,mVal;
    private int circleRadius;
    /**
     * Non-null only between ACTION_DOWN and ACTION_UP; moveTrackersIfNeeded ignores events while
     * it is null.
     */
    private Point mStartTouchPoint;
    private RectF mSatValRect;
    private Shader mValShader;
    private Paint mBorderPaint;
    private int mBorderColor;
    int mCircleStrokeWidth;
    int mSVTrackerRadius;
    private static final float BORDER_WIDTH = 5;

    public ColorBarView(Context context) {
        this(context, null);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentThumbOffset = barStartX;
        oldThumbOffset = barStartX + barWidth;
        isSeekbar = true;
        // barStartX is still 0 here, so this gives a small negative hue of about -(9/304)*360,
        // roughly -10.7 degrees, until a touch or setColor sets colorH.
        colorH= ((currentThumbOffset - barStartX - thumbHeight/2f) / barWidth) * 360f;
        satValWidth =Utils.dip2px(OfficeBaseApplication.getInstance(),304);
        satValHeight =Utils.dip2px(OfficeBaseApplication.getInstance(),88);
        satValstartY =Utils.dip2px(OfficeBaseApplication.getInstance(),60);
        mDensity = 1;
        mSat = 0;
        mVal = 0;
        circleRadius =Utils.dip2px(OfficeBaseApplication.getInstance(),6);
        mStartTouchPoint = null;
        mBorderPaint = new Paint();
        mBorderColor = 0xff6e6e6e;
        mCircleStrokeWidth = 10;
        mSVTrackerRadius = 20;
        currentX = 0;
        currentY = 0;
        mSatValRectPath = new GeneralPath();
        // This must precede init only in the sense that both read layout fields; onSizeChanged
        // later overwrites these sizes from the real width.
        configOrientation();
        init(context);
    }

    private void changColor() {
        // This maps the thumb position to a hue. Example: barStartX 20, barWidth 300, thumbWidth
        // 20 and offset 170 give (170-20-10)/300*360 = 168 degrees.
        colorH = ((currentThumbOffset - barStartX - thumbWidth/2f) / barWidth) * 360f;
        float[] hsv = new float[]{colorH, mSat, mVal};
        currentColor = Color.HSVToColor(hsv);
    }

    private void configOrientation(){
        Activity activity = (Activity) getContext();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isLand = ((rotation== Surface.ROTATION_90)||(rotation==Surface.ROTATION_270));
        // Landscape or folded devices get a wider panel and the bar and panel moved up.
        if(isLand||DeviceInfo2.isFolded(getContext())){
            satValWidth = Utils.dip2px(OfficeBaseApplication.getInstance(), 368);
            barStartY = Utils.dip2px(OfficeBaseApplication.getInstance(),10);
            satValstartY = Utils.dip2px(OfficeBaseApplication.getInstance(),55);
        }
    }
    /**
     * 绘制色相条
     *
     * @param canvas
     */
    private void drawBar(Canvas canvas) {
        // The shader is rebuilt on each draw because barStartX and barWidth change in
        // onSizeChanged.
        barPaint.setShader(new LinearGradient(barStartX, barStartY + barHeight / 2f, barStartX + barWidth, barStartY + barHeight / 2f, colors, null, Shader.TileMode.CLAMP));
        RectF rect = new RectF(barStartX, barStartY, barStartX + barWidth, barStartY + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, barPaint);
    }

    /**
     * 绘制滚珠
     *
     * @param canvas
     */
    private void drawThumb(Canvas canvas) {
        RectF rect = null;
        // This is the inverse of changColor: with the numbers there, 300*168/360 + 10 = 150, so
        // the offset is 170 again. The drawn thumb therefore always follows colorH rather than the
        // raw touch position.
        float h = barWidth * colorH / 360f + thumbWidth/2f;
        currentThumbOffset=barStartX+h;
        oldThumbOffset = currentThumbOffset;
        if (isSeekbar) {
            rect = getThumbRect(currentThumbOffset);
        } else {
            rect = getThumbRect(oldThumbOffset);
        }

        canvas.drawBitmap(thumbBitmap, null, rect, thumbPaint);
    }
    //绘制饱和度面板
    private void drawSatValPanel(Canvas canvas) {
        // save and restore keep any canvas state changes from leaking into drawCircle, which runs
        // next.
        canvas.save();
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStyle(Paint.Style.FILL);

        ComposeShader shader = generateSVShader();

        mSatValPaint.setShader(shader);

        canvas.drawRoundRect(mSatValRect,
                Utils.dip2px(OfficeBaseApplication.getInstance(), 8),
                Utils.dip2px(OfficeBaseApplication.getInstance(), 8),
                mSatValPaint);

        //绘制饱和度面板tracker
        Point p = satValToPoint(mSat, mVal);
        canvas.drawBitmap(satThumbBitmap, null, getSatValRect(p.x, p.y), thumbPaint);
        canvas.restore();
    }


    /**
     * 绘制滚珠
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        float h = barWidth * colorH / 360f + thumbWidth/2f;
        currentThumbOffset = barStartX + h;
        oldThumbOffset = currentThumbOffset;
        float hi = colorH;
        // The circle uses full saturation and value, so it shows the pure hue over the thumb
        // bitmap whatever the panel selection is.
        circlePaint.setColor(Color.HSVToColor(new float[]{hi, 1, 1}));
        canvas.drawCircle(isSeekbar ? currentThumbOffset : oldThumbOffset, barStartY + barHeight / 2f, circleRadius, circlePaint);
    }
//生成范围矩形
    private RectF getSatValRect(int x, int y) {
        // This is a square of side 2*thumbHeight centred on the tracker point.
        return new RectF(x- thumbHeight, y - thumbHeight, x + thumbHeight, y + thumbHeight);
    }
    private ComposeShader generateSVShader(){

        // The value gradient depends only on the rect, so it is cached until setUpSatValRect
        // clears it.
        if (mValShader == null) {

            mValShader = new LinearGradient(mSatValRect.left, mSatValRect.top, mSatValRect.left, mSatValRect.bottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);

        }
        int rgb = Color.HSVToColor(new float[]{colorH, 1f, 1});

        // This runs from white to the pure hue, left to right. Multiplied with the white-to-black
        // value gradient, it gives white at the top left, the hue at the top right and black along
        // the bottom.
        Shader satShader = new LinearGradient(mSatValRect.left, mSatValRect.top, mSatValRect.right, mSatValRect.top, 0xffffffff, rgb, Shader.TileMode.CLAMP);

        ComposeShader mShader = new ComposeShader(mValShader, satShader, PorterDuff.Mode.MULTIPLY);

        return mShader;
    }
    private RectF getThumbRect(float bx) {
        return new RectF(bx - thumbWidth / 2f, barStartY + barHeight / 2f - thumbHeight / 2f, bx + thumbWidth / 2f, barStartY + barHeight / 2f + thumbHeight / 2f);
    }

    /**
     * The thumb drawable is rendered into a bitmap because drawThumb draws a Bitmap; on newer
     * releases the drawable may not be a bitmap resource.
     */
    private void init(Context context) {
        mDensity = getContext().getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable mDrawable = context.getDrawable(R.drawable.yozo_ui_color_barview_seekbar_thumb);
            thumbBitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbBitmap);
            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas);
        } else {
            thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yozo_ui_color_barview_seekbar_thumb);
        }
        satThumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yozo_ui_color_barview_sat_thumb);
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
        circlePaint.setStrokeWidth(2 * mDensity);
    }

    /**
     * This is static, so it is shared by all instances; each init rewrites it with the same 13
     * hues.
     */
    private static int[] colors;

    private void initColors() {
        colors = new int[13];
        float[] hsv = new float[]{0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            //色相0-30-60-90-120-150-180-210-240-270-300-330
            hsv[0] = (i * 30) % 360;
            if (hsv[0] == 360) {
                hsv[0] = 359;
            }
            colors[i] = Color.HSVToColor(hsv);
        }
    }

    private int measureHeight(int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {//两种情况multi_match_parent和具体某个数值
            // In exact mode the spec size wins unless it is smaller than the thumb or bar height.
            result = Math.max(Math.max((int) thumbHeight, (int) (barHeight)), specSize);
        } else if (specMode == MeasureSpec.AT_MOST) {
            //wrap_content
            result = Math.max((int) (thumbHeight), (int) (satValstartY + satValHeight + thumbHeight) + getPaddingTop() + getPaddingBottom());
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {//两种情况multi_match_parent和具体某个数值
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            //wrap_content
            result = 200;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the circle is drawn last so it sits on top of the thumb bitmap, and
        // the panel tracker is drawn over the panel.
        drawBar(canvas);
        drawThumb(canvas);
        drawSatValPanel(canvas);
        drawCircle(canvas);
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // The thumb width is set to match the bitmap aspect ratio at the fixed thumb height.
        thumbWidth = thumbHeight * ((float) thumbBitmap.getWidth() / (float) thumbBitmap.getHeight());

        Activity activity = (Activity) getContext();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isLand = ((rotation== Surface.ROTATION_90)||(rotation==Surface.ROTATION_270));
        if (isLand||DeviceInfo2.isFolded(getContext())) {
            // Example: in portrait with width 1000, barWidth is 844 and barStartX is (1000-844)/2
            // = 78; in landscape, 814 gives a start of 93. The panel shares the bar's width and
            // left edge.
            barWidth = 0.814f * width;
            satValWidth = (int) barWidth;
            barStartY = Utils.dip2px(OfficeBaseApplication.getInstance(), 10);
            satValstartY =  Utils.dip2px(OfficeBaseApplication.getInstance(),35);

        }else {
            barWidth = 0.844f * width;
            satValWidth = (int) barWidth;
            barStartY =  Utils.dip2px(OfficeBaseApplication.getInstance(),35);
            satValstartY =  Utils.dip2px(OfficeBaseApplication.getInstance(),60);
        }

        barStartX = (width - barWidth) / 2f;
        satValstartX = (width - satValWidth) / 2f;
        setUpSatValRect();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setUpSatValRect() {
        mSatValRect = new RectF(satValstartX, satValstartY, satValstartX + satValWidth, satValstartY + satValHeight);
        // Clearing the cached value shader forces generateSVShader to rebuild it for the new rect.
        mValShader = null;
    }

    //检测是否移动了饱和度面板中的跟踪器
    private boolean moveTrackersIfNeeded(MotionEvent event){
if(mStartTouchPoint==null){
    return false;
}
    boolean moved= false;
    // This rejects touches above the panel top or below its bottom. Horizontally, a margin of
    // thumbRectWidth is allowed on each side, and pointToSatVal clamps such touches to the edge.
    if(event.getY()<satValstartY||currentY>satValstartY+satValHeight){
        return false;
    }
    if(event.getX()<satValstartX-thumbRectWidth||currentX>satValstartX+satValWidth+thumbRectWidth){
        return false;
    }

    float[] p= pointToSatVal(event.getX(),event.getY());
        mSat=p[0];
        mVal=p[1];

        moved=true;
        return moved;
    }
    /**
     * Coordinates are clamped to the rect, then saturation = x/width and value = 1 - y/height.
     * Example: a rect at left 50, width 200, top 100 and height 100 with a touch at (150,125)
     * gives sat 0.5 and val 0.75.
     */
    private float[] pointToSatVal(float x, float y) {
        RectF rect = mSatValRect;
        float[] result = new float[2];
        final float width = rect.width();
        final float height = rect.height();
        if (x < rect.left) {
            x = 0;
        } else if (x > rect.right) {
            x = width;
        } else {
            x = x - rect.left;
        }
        if (y < rect.top) {
            y = 0;
        } else if (y > rect.bottom) {
            y = height;
        } else {
            y = y - rect.top;
        }
        result[0] = 1f / width * x;
        result[1] = 1f - 1f / height * y;
        return result;
    }
    /**
     * This is the inverse of pointToSatVal: 0.5*200+50 = 150 and (1-0.75)*100+100 = 125 recover
     * the example point.
     */
    private Point satValToPoint(float sat, float val) {
        RectF rect = mSatValRect;
        final float height = rect.height();
        final float width = rect.width();
        Point p = new Point();
        p.x = (int) (sat * width + rect.left);
        p.y = (int) ((1f - val) * height + rect.top);
        return p;
    }
    private void setMaxMinThumbOffset(){
        // This keeps the offset in (barStartX, barStartX+barWidth]; the left end is pushed one
        // pixel in.
        if(currentThumbOffset<=barStartX) {
            currentThumbOffset = barStartX + 1;
        }
        if(currentThumbOffset>=barStartX+barWidth) {
            currentThumbOffset = barStartX+barWidth;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean needsInvalidate=false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX= (int) event.getX();
                currentY= (int) event.getY();
                currentThumbOffset = (int) event.getX();
                setMaxMinThumbOffset();
                mStartTouchPoint = new Point((int) event.getX(), (int) event.getY());
                needsInvalidate = moveTrackersIfNeeded(event);
                break;

            case MotionEvent.ACTION_MOVE:
                currentX= (int) event.getX();
                currentY= (int) event.getY();
                currentThumbOffset = (int) event.getX();
                setMaxMinThumbOffset();

                needsInvalidate = moveTrackersIfNeeded(event);
                break;
            case MotionEvent.ACTION_UP:
                currentX= (int) event.getX();
                currentY= (int) event.getY();
                // The touch point is cleared before the check, so lifting the finger never moves
                // the panel tracker.
                mStartTouchPoint=null;
                needsInvalidate = moveTrackersIfNeeded(event);
                break;
        }
        // The bar hit band runs from half thumbRectHeight above the bar centre to a quarter below
        // it, and extends half thumbRectWidth past each end. Both this block and the panel block
        // below can run for one event, each notifying the listener.
        if (currentY >= (barStartY + barHeight / 2 - thumbRectHeight / 2) && currentY <= (barStartY + barHeight / 2 + thumbRectHeight / 4)) {
            if (currentX >= barStartX - thumbRectWidth / 2 && currentX <= barStartX + barWidth + thumbRectWidth / 2) {
                isSeekbar = true;
                oldThumbOffset = currentThumbOffset;
                changColor();
                if (onColorChangeListener != null) {
                    onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{colorH, mSat, mVal}));
                }
                invalidate();
            }
        }
        if (needsInvalidate){
            isSeekbar = false;
            if (onColorChangeListener != null) {
                onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{colorH, mSat, mVal}));
            }
            invalidate();
        }

        // Every gesture is consumed, so the parent never receives these touches.
        return true;
    }

    public void setColor(int color, float[] hactor) {
        float[] hsv=new float[3];
        Color.colorToHSV(color, hsv);
        // A first entry of -1 means the color is converted to HSV. Otherwise hactor is read as
        // hue, saturation and value and must hold at least three entries.
        if(hactor[0]==-1) {
            colorH = hsv[0];
            mSat=hsv[1];
            mVal=hsv[2];
        }else {
            colorH = hactor[0];
            mSat=hactor[1];
            mVal=hactor[2];
        }
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChange(Color.HSVToColor(new float[]{colorH, mSat, mVal}));
        }
        invalidate();
    }

    private int getCurrentColor() {

        return currentColor;
    }

    public void setCurrentColor(int color) {
        // Only currentColor changes; colorH, mSat and mVal, which drive drawing, stay as they are.
        currentColor = color;
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChange(color);
        }
        invalidate();
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    public void setOnColorChangerListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }
}
