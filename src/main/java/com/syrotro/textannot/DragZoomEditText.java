/*
 * Hosts a movable, resizable text box made of four children that the layout must supply in a fixed
 * order: an edit text, a second text view below it, a zoom frame and a mask. The shared box lives
 * in mFinalRectF, and every change funnels into updateTextRect and updateFinalRect, which rewrite
 * each child's margins and size. Dragging moves the mask through the drag helper, and releasing it
 * moves the whole box. Stretching comes from the zoom frame's callbacks, and text, size, padding
 * or leading changes recompute the height from a StaticLayout. Results go out through
 * StatusChangedListener, and initView must have run before any other method touches the children.
 */
package com.syrotro.textannot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.pdf.PDFActivityNormal;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.helper.MViewDragHelper;
import com.syrotro.util.TextFilterUtils;
import com.syrotro.vivo.pdf.R;

import emo.main.Utils;

import java.io.File;

public class DragZoomEditText extends FrameLayout {
    /**
     * Multiplier applied to line spacing. setContentTextLeading multiplies by it and
     * getContentLeading divides by it, so with the 1.0 default a leading of 1.5 is stored and
     * reported as 1.5.
     */
    public static float DEFAULT_LEADING_BASE = 1.0f;
    /**
     * Evaluated once when the class loads, so a later change to DEFAULT_LEADING_BASE does not
     * change this value.
     */
    public static float DEFAULT_LEADING = 1.0f * DEFAULT_LEADING_BASE;
    /**
     * Ten dp in pixels, computed when the instance is built; applyDimension falls back to system
     * display metrics if there is no context.
     */
    private final float MIN_TEXT_WIDTH = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F);
    private MViewDragHelper mDragHelper;
    /**
     * Last position reported while dragging; Integer.MAX_VALUE in either field means no movement
     * has been reported since the drag began.
     */
    private int mFinalLeft;
    private int mFinalTop;
    private MCustomZoomView mZoomView;
    private CustomEditText mEditText;
    private TextView mTextViewBottom;
    /**
     * Child 3, the view the drag helper captures; it becomes visible on the first movement and is
     * hidden again on release.
     */
    private View mMaskView;

    //保存最终的矩形区域
    private RectF mFinalRectF = new RectF(0, 0, 0, 0);
    /**
     * True between the zoom frame's onZoomStart and onZoomFinished; while set, both drag ranges
     * report 0.
     */
    private boolean isZooming = false;
    private boolean enableZoom = true;
    private boolean enableDrag = true;
    public StatusChangedListener mStatusChangedListener;

    public void setStatusChangedListener(StatusChangedListener listener) {
        mStatusChangedListener = listener;
    }
    private int mTextColor = TextAnnotConstants.DEFAULT_TEXT_COLOR;
    private int mBottomTextColor = Color.BLACK;

    private boolean isTextViewBottomShow = false;
    private boolean hasShown = false;
    /**
     * Set only for the length of setContent's setText call, because the text watcher runs inside
     * that call.
     */
    private boolean blockTextChangeEventRecalculateBound = false;
    private boolean blockNotifyTextChangeEvent = false;
    //为true时释放拖动后不把位置限制在父布局内
    private boolean enableDragToOutside = false;
    private float mContentTextLeading = DEFAULT_LEADING;
    /**
     * Integer.MAX_VALUE as a float serves as "no limit". While both limits hold it, updateTextRect
     * keeps the top fixed and grows the box downward.
     */
    private float bottomOffsetLimit = 2147483647f;
    private float topOffsetLimit = 2147483647f;

    //放大缩小前的top值
    public void setLastTopBeforeZoom(float lastTopBeforeZoom) {
        this.lastTopBeforeZoom = lastTopBeforeZoom;
    }

    /**
     * -1 until a caller sets it; read only in updateTextRect's shrinking branch when
     * topOffsetLimit is not positive.
     */
    private float lastTopBeforeZoom = -1;

    public float getLastTopBeforeZoom() {
        return lastTopBeforeZoom;
    }

    public boolean isEnableDrag() {
        return enableDrag;
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public DragZoomEditText(@NonNull Context context) {
        super(context);
        init();
    }

    public DragZoomEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragZoomEditText(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Any child may be captured and positions are not clamped while moving, so the box can follow
     * the finger past the parent's edges. Bounds are applied only in onViewReleased.
     */
    private void init() {
        mDragHelper = MViewDragHelper.create(this, new MViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // With no zoom in progress the range is the free space, for example 1000 minus 200
                // gives 800.
                if(isZooming){
                    return 0;
                }
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                if(isZooming){
                    return 0;
                }
                return getMeasuredHeight() - child.getMeasuredHeight();

            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // The mask is shown on the first position change, so a touch that never moves
                // leaves it hidden.
                if (mMaskView.getVisibility() != VISIBLE) {
                    mMaskView.setVisibility(VISIBLE);
                }
                mFinalLeft = left;
                mFinalTop = top;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) { //释放
                super.onViewReleased(releasedChild, xvel, yvel);
                // enableDragToOutside is never set in this class, so this clamp runs whenever a
                // position change was reported.
                // Example: parent 1000 wide, no padding, child 200 gives a range of 0 to 800. A
                // child wider than the parent pins to 0.
                if (!enableDragToOutside && mFinalLeft != Integer.MAX_VALUE && mFinalTop != Integer.MAX_VALUE) {
                    // With padding the lower bound is the left padding, and the upper bound
                    // subtracts that padding once more. Example: width 1000, padding 20, child 200
                    // gives 20 to 780, so -50 becomes 20 and 900 becomes 780.
                    int left = getPaddingLeft();
                    int right = getWidth() - left - releasedChild.getWidth();
                    mFinalLeft = Math.min(Math.max(0, Math.max(mFinalLeft, left)), Math.max(right, 0));

                    // The same bounds are applied vertically, using top padding and heights.
                    int top = getPaddingTop();
                    int bottom = getHeight() - top - releasedChild.getHeight();
                    mFinalTop = Math.min(Math.max(0, Math.max(mFinalTop, top)), Math.max(bottom, 0));
                }

                // Runs even when nothing moved, so visibility is restored; handleDrag tells that
                // case apart by the sentinel.
                handleDrag(mFinalLeft, mFinalTop, mFinalRectF);
            }

            @Override
            public int getOrderedChildIndex(int index) {
                //拖动开始时重置最终位置，并固定返回遮罩视图(index 3)
                mFinalLeft = Integer.MAX_VALUE;
                mFinalTop = Integer.MAX_VALUE;
                return 3;
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // Only the start of a drag is reported here; the end reaches the listener as
                // onDragFinished through handleDrag.
                if (mStatusChangedListener != null) {
                    //1: 正在拖动
                    if (state == 1)
                        mStatusChangedListener.onDragStart();
                }
            }
        });

        //拖动时，手指距离文本框的四个角的距离。
        mDragHelper.setChildHorizontalIgnoreTouchOffset(-DensityUtil.dp2px(20));
        mDragHelper.setChildVerticalIgnoreTouchOffset(-DensityUtil.dp2px(20));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child fields are assigned only here, so an instance that is never inflated from a
        // layout keeps them null.
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView() {
        // The casts depend on child order: edit text, bottom text view, zoom frame, mask.
        mEditText = (CustomEditText) getChildAt(0);
        mTextViewBottom = (TextView) getChildAt(1);
        mZoomView = (MCustomZoomView) getChildAt(2);
        mMaskView = getChildAt(3);

        /*输入内容不能包含表情*/
        mEditText.setFilters(new InputFilter[]{new EmojiFilter(getContext())});

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text skips the recalculation, so deleting all text leaves the box at its
                // last size.
                String text2 = s.toString();
                if (!blockTextChangeEventRecalculateBound && !TextUtils.isEmpty(text2))
                    handleTextChanged(text2);
                if (mStatusChangedListener != null && !blockNotifyTextChangeEvent) {
                    mStatusChangedListener.onTextChanged(text2);
                }
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters edit mode, which disables dragging and zooming. Losing
                // focus returns to drag mode.
                switchToStatus(hasFocus ? WidgetStatus.EDIT_ABLE : WidgetStatus.DRAG_ABLE);
            }
        });
        // Standard ligatures are turned off on the same paint that buildTextStaticLayout measures
        // with, so each character is measured and drawn on its own.
        mEditText.getPaint().setFontFeatureSettings("'liga' off");
        Utils.setNightModeView(getContext(), mEditText, 0);
        strictToUseNotoSan();

        // Runs with mFinalRectF still at zero size, so the first rect has zero width and only the
        // text's height.
        updateContentTextLeading(mContentTextLeading);

        mZoomView.setStatusChangedListener(new MCustomZoomView.StatusChangedListener() {
            @Override
            public void onZoomStart() {
                // Setting this first makes the drag ranges drop to 0 for the rest of the stretch.
                isZooming = true;
                if (mStatusChangedListener != null)
                    mStatusChangedListener.onZoomStart();
            }

            @Override
            public void onZoomFinished(RectF rect) {
                isZooming = false;
                handleZoom(rect);
            }

            @Override
            public void onRectOutClicked(MotionEvent e) {
                if (mStatusChangedListener != null) {
                    mStatusChangedListener.onBlankClicked(e);
                }
            }

            @Override
            public void onRectInnerClicked(MotionEvent e) {
                if (mStatusChangedListener != null) {
                    mStatusChangedListener.onInnerClicked(e);
                }
            }
        });

    }

    /**
     * The bottom view's height is part of the box, so changing whether it shows requires a new
     * rect.
     */
    public void updateTextViewBottomVisiable(boolean visiable, int controledViewvisiable) {
        setTextViewBottomVisiable(visiable, controledViewvisiable);
        updateTextRect(mFinalRectF);
    }


    @Override
    public void computeScroll() {
        // Keeps any settle animation moving one frame at a time; invalidate schedules the next
        // call.
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void logViewInfo(String tag, String source, View v) {
        Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /**
     * Lays the bottom text out at the box width minus the view's padding and rebuilds it line by
     * line. Each wrapped line that lacks a break gets "\n\r", so "abcdef" wrapped after "abc"
     * yields "abc\n\rdef\n\r". setContent strips these pairs again.
     */
    public String getFormatBottomTextContent() {
        String source = mTextViewBottom.getText().toString();
        int mTargetWidth = (int) mFinalRectF.width();
        mTargetWidth -= getHorizontalPadding(mTextViewBottom);

        StaticLayout layout = buildTextStaticLayout(source, mTextViewBottom.getPaint(), mTargetWidth, mContentTextLeading);
        int linesCount = layout.getLineCount();
        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < linesCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            // Skips any line whose end lies past the string.
            if (end > source.length())
                continue;
            String oneline = source.substring(start, end);
            if (oneline.isEmpty()) continue;
            if (!oneline.endsWith("\n\r") && !oneline.endsWith("\n")) {
                oneline = oneline + "\n\r";
            }
            builder.append(oneline);
        }
        return builder.toString();
    }

    /**
     * Same line rebuilding as getFormatBottomTextContent, but using the edit text, its paint and
     * its padding; the output is meant to pass back through setContent.
     */
    public String getFormatContent() {
        String source = mEditText.getText().toString();
        int mTargetWidth = (int) mFinalRectF.width();
        mTargetWidth -= getHorizontalPadding(mEditText);
        StaticLayout layout = buildTextStaticLayout(source, mEditText.getPaint(), mTargetWidth, mContentTextLeading);
        int linesCount = layout.getLineCount();
        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < linesCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            if (end > source.length())
                continue;
            String oneline = source.substring(start, end);
            if (oneline.isEmpty()) continue;
            if (!oneline.endsWith("\n\r") && !oneline.endsWith("\n")) {
                oneline = oneline + "\n\r";
            }
            builder.append(oneline);
        }
        return builder.toString();
    }

    public int[] getTextViewVisiableOfDragZoomEdit() {
        return new int[]{mEditText.getVisibility(), mTextViewBottom.getVisibility()};
    }

    /**
     * Clearing text with both flags set avoids both a rect recalculation and a listener call; the
     * box is then hidden with a zero rect.
     */
    public void reset() {
        setTextColor(TextAnnotConstants.DEFAULT_TEXT_COLOR);
        setContent("", true, true);
        mFinalLeft = 0;
        mFinalTop = 0;
        mFinalRectF = new RectF(0, 0, 0, 0);
        isZooming = false;
        enableZoom = true;
        enableDrag = true;
        hideDragZoomInput();
    }

    /**
     * The typeface is applied only if that exact system font file exists; otherwise the edit text
     * keeps its current typeface.
     */
    private void strictToUseNotoSan() {
        //是不是强制调用这个字体，只要存在就使用调用。
        File notoSan = new File("/system/fonts/NotoSansCJK-Regular.ttc");
        if (notoSan.exists()) {
            Typeface typeface = Typeface.createFromFile(notoSan);
            if (typeface != null) {
                mEditText.setTypeface(typeface);
            }
        }
    }


    private boolean isSameContentTextSize(int unit, float size) {
        // Compares pixel sizes exactly, so a size that converts to the same pixels counts as
        // unchanged.
        return applyDimension(unit, size) == mEditText.getTextSize();
    }

    /**
     * The sentinel branch means the drag reported no movement: only visibility is restored, the
     * rect stays the same and no onDragFinished is sent.
     */
    private void handleDrag(int finalLeft, int finalTop, RectF newRect) {
        if (finalLeft == Integer.MAX_VALUE || finalTop == Integer.MAX_VALUE) {
            mMaskView.setVisibility(INVISIBLE);
            showDragZoomInput(VISIBLE);
        } else {
            mMaskView.setVisibility(INVISIBLE);

            //更新finalRectf
            final RectF r = new RectF(newRect);
            r.offsetTo(finalLeft, finalTop);
            updateTextRect(r);
            showDragZoomInput(VISIBLE);

            if (mStatusChangedListener != null) {
                // The listener gets the moved rect before the height recalculation, which
                // updateTextRect stores as a separate object.
                mStatusChangedListener.onDragFinished(r);
            }
        }
    }

    private void handleZoom(RectF newRect) {
        //文字宽度小于0时，以之前的矩形为准。
        String text = mEditText.getText().toString();
        TextPaint paint = mEditText.getPaint();

        RectF r = newRect;
        // A width smaller than the horizontal padding leaves no room for text. Example: width 30
        // with padding 40 gives -10, so the old rect is kept and reported.
        int w = (int) Math.abs(newRect.right - newRect.left);
        w -= getHorizontalPadding(mEditText);

        if (w >= 0) {
            updateTextRect(newRect);
        } else {
            r = mFinalRectF;
        }

        // When the new rect is accepted, the listener receives it as given, not the recalculated
        // mFinalRectF, whose height may differ.
        if (mStatusChangedListener != null) {
            mStatusChangedListener.onZoomFinished(r);
        }

    }

    private void handleTextChanged(String content) {
        // The argument is not read; the height is recomputed from the current text and the stored
        // rect.
        updateTextRect(mFinalRectF);
    }


    /**
     * 计算文本高度
     */
    private int caculateHeightOfText(TextView textView, String source, float width, float lineSpacing) {
        // The height comes from a StaticLayout without font padding, at the given width and line
        // spacing multiplier.
        TextPaint paint = textView.getPaint();
        StaticLayout staticLayout = buildTextStaticLayout(source, paint, width, lineSpacing);
        return staticLayout.getHeight();
    }

    private float applyDimension(int unit, float value) {
        Context context = getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        return TypedValue.applyDimension(unit, value, r.getDisplayMetrics());
    }

    public EditText getTopEditText() {
        return mEditText;
    }

    /**
     * The needed height is the text layout height plus the edit text's vertical padding (0 when
     * the text is empty), plus the bottom view's height. Example: top 100, text 60, padding 20 and
     * no bottom text give a bottom of 180 when no limits are set.
     */
    public void updateTextRect(RectF newRect) {
        String text = mEditText.getText().toString();
        int hSpacing = 0;
        if (!TextUtils.isEmpty(text)) {
            int h;
            int w = (int) newRect.width();
            w -= getHorizontalPadding(mEditText);

            h = caculateHeightOfText(mEditText, text, w, mContentTextLeading);
            h += getVerticalPadding(mEditText);

            int verticalPadding = 0;
            hSpacing = Math.max((h + verticalPadding), 0);
        }

        float mTextViewBottom = getBottomTextViewHeight(newRect);
        RectF rectF = null;
        if (bottomOffsetLimit != 2147483647 || topOffsetLimit != 2147483647) {
            // Positive means the content needs more height than newRect has, and negative means it
            // needs less.
            float realContentHeight = hSpacing + mTextViewBottom - newRect.height();
            if (realContentHeight > 0) {
                if (bottomOffsetLimit > 0) {
                    // If the allowance below exceeds the growth, the box grows downward. Otherwise
                    // it rises by the excess: top 100, need 120 against height 80, limit 30 gives
                    // a top of 90 and a bottom of 210.
                    if (bottomOffsetLimit > realContentHeight) {
                        rectF = new RectF(newRect.left, newRect.top, newRect.right, newRect.top + hSpacing + mTextViewBottom);
                    } else {
                        rectF = new RectF(newRect.left,
                                newRect.top - (realContentHeight - bottomOffsetLimit),
                                newRect.right,
                                newRect.top - (realContentHeight - bottomOffsetLimit) + hSpacing + mTextViewBottom);
                    }
                } else {
                    // A limit of zero or below lifts the box by its magnitude plus the growth, for
                    // example -5 with growth 40 moves the top from 100 to 55.
                    rectF = new RectF(newRect.left,
                            newRect.top - (Math.abs(bottomOffsetLimit) + realContentHeight),
                            newRect.right,
                            newRect.top - (Math.abs(bottomOffsetLimit) + realContentHeight) + hSpacing + mTextViewBottom);
                }
            } else {
                if (topOffsetLimit > 0) {
                    // This branch keeps the top and only raises the bottom.
                    rectF = new RectF(newRect.left, newRect.top, newRect.right, newRect.bottom - Math.abs(realContentHeight));
                } else if (lastTopBeforeZoom > ((PDFActivityNormal) getContext()).getTitleScrollRange() + ((PDFActivityNormal) getContext()).getDocumentLayoutScrollY()) {
                    if (newRect.top - realContentHeight > lastTopBeforeZoom) {
                        float step = newRect.top - realContentHeight - lastTopBeforeZoom;
                        rectF = new RectF(newRect.left, lastTopBeforeZoom, newRect.right, newRect.bottom - step);
                    } else {
                        rectF = new RectF(newRect.left, newRect.top - realContentHeight, newRect.right, newRect.bottom);
                    }
                } else {
                    rectF = new RectF(newRect.left, newRect.top - realContentHeight, newRect.right, newRect.bottom);
                }
            }
        } else {
            // Without limits only the bottom moves, to top plus the needed height.
            rectF = new RectF(newRect.left, newRect.top, newRect.right, newRect.top + hSpacing + mTextViewBottom);
        }
        updateFinalRect(rectF, mTextViewBottom);
    }

    public void updateTopTextSize(int unit, float size) {
        // Skips the layout pass when the converted pixel size already matches.
        if (!isSameContentTextSize(unit, size)) {
            setTopTextSize(unit, size);
            updateTextRect(mFinalRectF);
        }
    }

    public void setTopTextSize(int unit, float size) {
        mEditText.setTextSize(unit, size);
    }

    public void updateBottomTextSize(int unit, float size) {
        setBottomTextSize(unit, size);
        updateTextRect(mFinalRectF);
    }

    public void setBottomTextSize(int unit, float size) {
        // Applies the size only when its pixel value differs.
        if (applyDimension(unit, size) != mTextViewBottom.getTextSize()) {
            mTextViewBottom.setTextSize(unit, size);
        }
    }

    public float getTextSize() {
        return mEditText.getTextSize();
    }

    public void updatePadding(int paddingVerticalSpc, int paddingTopSpc, int l, int t, boolean refresh) {
        // The four values go to setPadding as left, top, right and bottom, in parameter order.
        mEditText.setPadding(paddingVerticalSpc, paddingTopSpc, l, t);
        if (refresh)
            handleTextChanged(mEditText.getText().toString());
    }

    /**
     * 更新内边距和文本内容
     */
    public void updateContentAndPadding(String content, int paddingVerticalSpc, int paddingTopSpc, int l, int t) {
        // Padding is set without a recalculation. setContent then blocks only the notification, so
        // the text watcher recalculates once for non-empty text with the new padding.
        updatePadding(paddingVerticalSpc, paddingTopSpc, l, t, false);
        setContent(content, true, false);
    }

    private void updateFinalRect(RectF r, float mTextViewBottom) {
        // Keeps the passed object itself as the shared rect. The mask and zoom frame get the whole
        // box, the edit text gets it down to bottom minus the bottom height, and the bottom view
        // gets the rest. Example: 100 to 220 with 40 gives 100 to 180 and 180 to 220.
        mFinalRectF = r;
        updateViewRect(mMaskView, mFinalRectF);
        mZoomView.updateRect(mFinalRectF);

        float editTextHeight = mFinalRectF.bottom - mTextViewBottom;
        RectF r1 = new RectF(mFinalRectF.left, mFinalRectF.top, mFinalRectF.right,
                editTextHeight);

        updateViewRect(mEditText, r1);
        RectF r3 = new RectF(mFinalRectF.left, editTextHeight, mFinalRectF.right, mFinalRectF.bottom);
        updateViewRect(this.mTextViewBottom, r3);

    }

    /**
     * Positions a child through its margins, which requires MarginLayoutParams. Fractions are
     * truncated, so a left of 10.7 becomes a margin of 10.
     */
    private void updateViewRect(View v, RectF newRect) {
        int w = (int) newRect.width();
        int h = (int) newRect.height();
        MarginLayoutParams maskLp = (MarginLayoutParams) v.getLayoutParams();
        maskLp.width = w;
        maskLp.height = h;
        maskLp.leftMargin = (int) newRect.left;
        maskLp.topMargin = (int) newRect.top;
        v.setLayoutParams(maskLp);
    }

    public RectF getRect() {
        return mFinalRectF;
    }

    public void selectAll() {
        mEditText.selectAll();
    }

    public String getSelectionText() {
        // Returns null with no selection; a reversed selection is read from the smaller index to
        // the larger.
        if (!mEditText.hasSelection())
            return null;
        int i1 = getSelectionStart();
        int i2 = getSelectionEnd();
        Editable editable = mEditText.getText();
        return String.valueOf(i1 > i2 ? editable.subSequence(i2, i1) : editable.subSequence(i1, i2));
    }

    public int getSelectionEnd() {
        return mEditText.getSelectionEnd();
    }

    public int getSelectionStart() {
        return mEditText.getSelectionStart();
    }

    public float getContentLeading() {
        return mContentTextLeading / DEFAULT_LEADING_BASE;
    }

    public void setContentTextLeading(float lineSpacingRealTimes) {
        // Only the multiplier is set and the added spacing stays 0; the same multiplier is later
        // passed to the StaticLayout so measurement matches display.
        mContentTextLeading = DEFAULT_LEADING_BASE * lineSpacingRealTimes;
        mEditText.setLineSpacing(0.0f, mContentTextLeading);
    }

    public void updateContentTextLeading(float lineSpacingRealTimes) {
        setContentTextLeading(lineSpacingRealTimes);
        updateTextRect(mFinalRectF);
    }

    public RectF getBottomTextRect() {
        // Returns the bottom view's content area in parent coordinates: the box's lower part,
        // minus that view's padding.
        RectF rect = new RectF(mFinalRectF);

        int pLeft = mTextViewBottom.getPaddingLeft();
        int pTop = mTextViewBottom.getPaddingTop();
        int pRight = mTextViewBottom.getPaddingRight();
        int pBottom = mTextViewBottom.getPaddingBottom();
        float textBottomHeight = getBottomTextViewHeight(mFinalRectF);
        float realLeft = rect.left + pLeft;
        float realTop = rect.bottom - textBottomHeight + pTop;
        float realRight = rect.right - pRight;
        float realBottom = rect.bottom - pBottom;
        rect.set(realLeft, realTop, realRight, realBottom);
        return rect;
    }

    public RectF getTextRect() {
        // Returns the edit text's content area: the box without the edit text's padding and
        // without the bottom text height.
        RectF rect = new RectF(mFinalRectF);

        int pLeft = mEditText.getPaddingLeft();
        int pTop = mEditText.getPaddingTop();
        int pRight = mEditText.getPaddingRight();
        int pBottom = mEditText.getPaddingBottom();
        float textBottomHeight = getBottomTextViewHeight(mFinalRectF);

        float realLeft = rect.left + pLeft;
        float realTop = rect.top + pTop;
        float realRight = rect.right - pRight;
        float realBottom = rect.bottom - pBottom - textBottomHeight;

        rect.set(realLeft, realTop, realRight, realBottom);
        return rect;
    }

    public float getTextHeight(float contentTextSize) {
        final TextPaint paint = mEditText.getPaint();
        // The size is written into the edit text's own paint object. Height is ascent plus descent
        // in absolute values, so an ascent of -30 and a descent of 8 give 38.
        paint.setTextSize(contentTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While drag is enabled the drag helper decides whether to take the gesture from the
        // children.
        if (enableDrag) {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableDrag) {
            // Consumes every event while drag is enabled so the helper sees the whole gesture.
            mDragHelper.processTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void clearFocus() {
        // Only the edit text's focus is cleared; if it had focus, its focus listener switches to
        // DRAG_ABLE.
        mEditText.clearFocus();

    }

    public int getEditTextVerticalPadding() {
        if (mEditText != null) {
            return mEditText.getPaddingTop() + mEditText.getPaddingBottom();
        }
        return 0;
    }

    private int getHorizontalPadding(View v) {
        return v.getPaddingRight() + v.getPaddingLeft();
    }

    private int getVerticalPadding(View v) {
        return v.getPaddingTop() + v.getPaddingBottom();
    }

    private float getBottomTextViewHeight(RectF newRect) {
        float textBottomHeight = 0;
        // Returns 0 unless the bottom view is enabled and has text; otherwise the text's layout
        // height plus vertical padding at the rect's width.
        if (isTextViewBottomShow && !TextUtils.isEmpty(mTextViewBottom.getText().toString())) {
            float w = newRect.width();
            w -= getHorizontalPadding(mTextViewBottom);
            int h = caculateHeightOfText(mTextViewBottom, mTextViewBottom.getText().toString(), w, mContentTextLeading);
            h += getVerticalPadding(mTextViewBottom);
            textBottomHeight = h;
        }
        return textBottomHeight;
    }

    private StaticLayout buildTextStaticLayout(String source, TextPaint paint, float workingWidth, float lineSpacingRealTimes) {

        StaticLayout layout = null;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // A null source is rejected before any layout; a negative width is raised to 0 by the
        // Math.max calls below.
        if (source == null) {
            throw new IllegalArgumentException("StaticLayout params.source is null");
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the builder lays out first-strong left-to-right text with no font
            // padding, no hyphenation and no line limit.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(source, 0, source.length(),
                    paint, Math.max(0, (int) Math.floor(workingWidth)));
            builder.setAlignment(alignment).setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                    .setLineSpacing(0.0f, lineSpacingRealTimes).setIncludePad(false)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE).setMaxLines(Integer.MAX_VALUE);

            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28, line spacing also accounts for fallback fonts.
                builder.setUseLineSpacingFromFallbacks(true);
            }

            layout = builder.build();
        } else {
            // Below API 23 the older constructor gets the same alignment, multiplier and no
            // padding.
            layout = new StaticLayout(source, paint, Math.max(0, (int) Math.floor(workingWidth)),
                    alignment, 0.0f, lineSpacingRealTimes, false);
        }
        return layout;
    }

    public void showDragZoomInputAtCenter(int xc, int yc, int w, int h) {
        // Integer halving rounds down, so centre 500 with width 201 gives a left of 400 and a
        // right of 601.
        showDragZoomInputAtLocation(xc - w / 2, yc - h / 2, w, h);
    }

    public void showDragZoomInputAtLocation(int x0, int y0, int w, int h) {
        showDragZoomInputAtRect(x0, y0, x0 + w, y0 + h);
    }

    public void showDragZoomInputAtRect(int l, int t, int r, int b) {
        showDragZoomInputAtRect(new RectF(l, t, r, b));
    }

    public void showDragZoomInputAtRect(RectF r) {
        // The given rect is used as it is: its height is not recomputed from the text, and only
        // the bottom view's share is cut from it.
        hasShown = true;
        showDragZoomInput(VISIBLE);
        float textBottomHeight = 0;
        if (isTextViewBottomShow && !TextUtils.isEmpty(mTextViewBottom.getText().toString())) {
            float w = r.width();
            w -= getHorizontalPadding(mTextViewBottom);
            int h = caculateHeightOfText(mTextViewBottom, mTextViewBottom.getText().toString(), w, mContentTextLeading);
            h += getVerticalPadding(mTextViewBottom);
            textBottomHeight = h;
        }
        updateFinalRect(r, textBottomHeight);
    }


    private void showDragZoomInput(final int visiable) {
        // The zoom frame stays visible in both show and hide; the bottom view is GONE unless
        // enabled.
        mZoomView.setVisibility(VISIBLE);
        mEditText.setVisibility(visiable);
        if (isTextViewBottomShow) {
            mTextViewBottom.setVisibility(visiable);
        } else {
            mTextViewBottom.setVisibility(GONE);
        }
    }

    public void updateBottomTextViewText(String text) {
        setBottomTextViewText(text);
        updateTextRect(mFinalRectF);
    }


    public boolean isDragZoomEditActive() {
        // Any state other than GONE counts as active, INVISIBLE included.
        return mEditText.getVisibility() == GONE ? false : true;
    }

    public void hideDragZoomInput() {
        mZoomView.setVisibility(VISIBLE);
        // A zero rect leaves the zoom frame visible with nothing to draw or touch; its touch state
        // is reset afterwards.
        mZoomView.updateRect(new RectF(0, 0, 0, 0));
        mEditText.setVisibility(GONE);
        mTextViewBottom.setVisibility(GONE);
        mMaskView.setVisibility(View.INVISIBLE);

        mZoomView.resetTouchEventEnvirment();
    }


    public String getContent() {
        return mEditText.getText().toString();
    }

    /**
     * When the edit text was not focused, requestFocus fires the focus listener, which calls this
     * method again with EDIT_ABLE. The listener can therefore hear the status twice for one call.
     */
    public void switchToStatus(WidgetStatus status) {
        if (status == WidgetStatus.EDIT_ABLE) {
            mEditText.requestFocus();
            setEnableDrag(false);
            setZoomable(false);
        } else if (status == WidgetStatus.DRAG_ABLE) {
            setEnableDrag(true);
            setZoomable(true);
        }

        if (mStatusChangedListener != null) {
            mStatusChangedListener.onStatusChanged(status);
        }
    }

    /**
     * 设置可缩放，不可缩放（文字则不可改变宽高，只可拖动）
     *
     * @param enableZoom true-可通过两边拉伸缩放，false-不能缩放。
     */
    public void setZoomable(boolean enableZoom) {
        // Only horizontal stretching on the zoom frame is switched; the enableZoom field is left
        // as it is.
        mZoomView.setEnableHorizontalZoom(enableZoom);
    }

    public void setTopOffsetLimit(float topOffsetLimit) {
        // Any value other than the Integer.MAX_VALUE sentinel switches updateTextRect to its limit
        // branches.
        this.topOffsetLimit = topOffsetLimit;
    }

    public void setBottomOffsetLimit(float bottomOffsetLimit) {
        this.bottomOffsetLimit = bottomOffsetLimit;
    }

    public float getTopOffsetLimit() {
        return topOffsetLimit;
    }

    public float getBottomOffsetLimit() {
        return bottomOffsetLimit;
    }


    /**
     * Callbacks for drag, zoom, text, status and tap events; all calls are guarded by a null check
     * on the listener.
     */
    public interface StatusChangedListener {
        void onDragStart();

        void onDragFinished(RectF rectF);

        void onZoomStart();

        void onZoomFinished(RectF finalRect);

        void onTextChanged(String text);

        void onStatusChanged(WidgetStatus status);

        void onInnerClicked(MotionEvent e);

        void onBlankClicked(MotionEvent e);
    }

    public enum WidgetStatus {
        EDIT_ABLE,
        DRAG_ABLE;
    }


    /**
     * A chunk that contains an emoji is replaced by an empty string, so its other characters are
     * dropped too, and a toast is shown. Any other chunk is returned and inserted as is.
     */
    public static class EmojiFilter implements InputFilter {

        private Context mCtx;

        public EmojiFilter(Context context) {
            mCtx = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (TextFilterUtils.hasEmoji(source.toString())) {
                ToastUtil.showShort(mCtx.getString(R.string.yozo_ui_do_not_print_expression));
                source = "";
            }
            return source;
        }

    }


    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        mTextColor = textColor;
        mEditText.setTextColor(textColor);
    }

    public void setSelection(int index) {
        this.mEditText.setSelection(index);
    }

    public void setSelection(int start, int stop) {
        this.mEditText.setSelection(start, stop);
    }

    public float getBottomTextSize() {
        return this.mTextViewBottom.getTextSize();
    }

    public float getBottomTextColor() {
        // Returns the stored color int widened to a float.
        return mBottomTextColor;
    }

    public void setBottomTextColor(@ColorInt int bottomTextColorInt) {
        // Only stores the value; the bottom view's text color is not changed here.
        this.mBottomTextColor = bottomTextColorInt;
    }


    public void setContent(String content, boolean blockNotifyEvent, boolean newLineChar) {
        // The flags are raised around setText because the watcher runs inside it; newLineChar true
        // skips the recalculation. Every "\n\r" pair is removed first, so "ab\n\rcd" becomes
        // "abcd"; a null content throws.
        this.blockTextChangeEventRecalculateBound = newLineChar;
        this.blockNotifyTextChangeEvent = blockNotifyEvent;
        content = content.replaceAll("\n\r", "");
        mEditText.setText(content);
        this.blockTextChangeEventRecalculateBound = false;
        this.blockNotifyTextChangeEvent = false;
    }

    public void setBottomTextViewText(String text) {
        mTextViewBottom.setText(text);
    }

    public String getBottomTextContent() {
        return mTextViewBottom.getText().toString();
    }

    public void setTextViewBottomVisiable(boolean visiable, int controledViewvisiable) {
        // When shown, the caller's visibility value is applied to the view; when hidden it is
        // forced to GONE.
        if (visiable) {
            isTextViewBottomShow = visiable;
            mTextViewBottom.setVisibility(controledViewvisiable);
        } else {
            isTextViewBottomShow = visiable;
            mTextViewBottom.setVisibility(GONE);
        }
    }


    public boolean isHasShown() {
        // Becomes true in showDragZoomInputAtRect, and false only through its setter.
        return hasShown;
    }

    public void setHasShown(boolean hasShown) {
        this.hasShown = hasShown;
    }

    public View getMaskView() {
        return mMaskView;
    }

    public void setCustomActionListener(CustomEditText.CustomActionListener customActionListener) {
        mEditText.setCustomActionListener(customActionListener);
    }
}
