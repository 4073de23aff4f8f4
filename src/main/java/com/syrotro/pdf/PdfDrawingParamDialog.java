/*
 * Shows a floating, non-dimming panel for picking a pen colour and stroke width, placed just above
 * the pen buttons of the toolbar passed in anchorViews. showPdfDrawingParamDialog builds one
 * static instance and reuses it on later calls, refreshing it through updateParam followed by
 * doUpdate. hidePdfDrawingParamDialog dismisses both that instance and any open custom-colour
 * dialog. Picking a preset radio button, choosing a custom colour or moving the width seekbar
 * updates the ring indicators and reports the preset view id, custom colour and width index
 * through PdfDrawingParamListener.onParamConfirmed. A preset choice and a custom colour exclude
 * each other, with -1 marking whichever is unset.
 */
package com.syrotro.pdf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.ui.ColorBarViewDialog;
import com.syrotro.ui.LineWidthRingIndicator;
import com.syrotro.ui.discreteseekbar.IndicatorSeekBar;
import com.syrotro.ui.discreteseekbar.OnSeekChangeListener;
import com.syrotro.ui.discreteseekbar.SeekParams;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.pdf.R;

import emo.utils.UiUtil;

import java.util.Arrays;

public class PdfDrawingParamDialog extends Dialog {

    private RadioGroup colorGroup;

    /**
     * Shared across calls so that a second show request refreshes the open dialog instead of
     * stacking a new one; reset to null whenever it is dismissed through the static helpers or the
     * custom-colour path.
     */
    private static PdfDrawingParamDialog colorPickerPopup;
    private static ColorBarViewDialog colorBarViewDialog;

    /**
     * Must stay in ascending order because caculateColorIndexFromColorResId finds positions with a
     * binary search; position i here pairs with COLORS[i].
     */
    public static final int[] ISF_COLOR_VIEW_IDS = {  //丛小到大排序
            R.id.yozopdf_isf_color1, R.id.yozopdf_isf_color2,
            R.id.yozopdf_isf_color3, R.id.yozopdf_isf_color4,
            R.id.yozopdf_isf_color5,};

    /**
     * Supplied by the caller on every updateParam; indexed by the position of the checked preset
     * view in ISF_COLOR_VIEW_IDS, so it needs at least as many entries as there are preset views.
     */
    private int[] COLORS;   //布局图片1---->COLORS[0],

    /**
     * -1 means no preset is selected, which is the state while a custom colour is in use.
     */
    private int mColorCheckedId = -1;    //选中的颜色ID
    private int mColorChecked = -1;      //选中的颜色,如:-16777216
    /**
     * Stays in 0..5 because both seekbar paths map their six usable ticks onto it, and it indexes
     * LINE_WIDTHS.
     */
    private int mWidthChooseIndex;        // 选中的线宽下标

    /**
     * -1 means no custom colour; set to -1 whenever a preset is checked.
     */
    private int mCustomColor;

    private PdfDrawingParamListener paramListener;
    private Context mCtx;

    private LineWidthRingIndicator mCustomColorRingIndicator;
    private LineWidthRingIndicator mLineWidthRingIndicator;
    /**
     * Stroke widths from the caller, scaled through InkPaths.scaleStrokeWidth and halved to size
     * the preview ring.
     */
    private float[] LINE_WIDTHS;

    private View[] anchorViews;    //解释:[0]=mPdfView,[1]=topview(BottonBarView(Actuibar))
    private View colorPickerLayout;

    private FrameLayout mSeekbarContainer;
    private IndicatorSeekBar mIndicatorSeekBar;
    private VGearSeekbarCompat mSeekbar;

    /**
     * Position mode from the caller; fixDialogPosition sets an explicit x only for 4 (align to the
     * pen button) or 5 (centre over the mark-pen button).
     */
    private int mPenType = 10;

    /**
     * Only stores state here; views do not exist until onCreate, which then calls doUpdate to
     * apply it.
     */
    public PdfDrawingParamDialog(@NonNull Context context, View[] anchorViews, int checkColorIndex, final int[] colors, int color, int index,
                                 float[] key, final int penType, final PdfDrawingParamListener listener) {
        super(context, R.style.yozo_ui_pdf_transparent_dialog_style);
        mCtx = context;
        this.paramListener = listener;
        this.anchorViews = anchorViews;

        updateParam(checkColorIndex, colors, color, index, key, penType);
    }

    RadioGroup.OnCheckedChangeListener colorPickerListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mColorCheckedId = checkedId;
            // checkedId is -1 when clearCheck runs, as the custom-colour path does; the indicators
            // are left alone then, but the listener is still notified below.
            if (mColorCheckedId != -1) {
                // Maps the checked view id to its position, then to the colour at the same
                // position in COLORS.
                mColorChecked = COLORS[caculateColorIndexFromColorResId(mColorCheckedId)];
                mCustomColor = -1;  //更换

                mLineWidthRingIndicator.updateColor(mColorChecked);

                mCustomColorRingIndicator.setVisibility(View.GONE);
                mCustomColorRingIndicator.updateWhiteRing(false);
            }
            // Reports on every change, including the clear, so the caller always holds the latest
            // triple.
            paramListener.onParamConfirmed(mColorCheckedId, mCustomColor, mWidthChooseIndex);
        }
    };


    public static interface PdfDrawingParamListener {
        void onParamConfirmed(int checkColorId, int customColor, int index);
    }

    /**
     * Arrays.binarySearch returns a negative value for an id not in the table, so callers must
     * pass one of the preset ids.
     */
    public static int caculateColorIndexFromColorResId(int mColorCheckedId) {
        return Arrays.binarySearch(ISF_COLOR_VIEW_IDS, mColorCheckedId);
    }


    /**
     * Computes window gravity and x/y from the pen and mark-pen toolbar buttons, orientation, fold
     * state and window mode; called from onStart, so it runs on every show.
     */
    private void fixDialogPosition() {
        Rect parentBound = new Rect();
        Rect anchorBound = new Rect();

        View rootView = findViewById(android.R.id.content);
        rootView.getGlobalVisibleRect(parentBound);

        parentBound.setEmpty();

        // anchorViews[1] must be an AbstractToolbar, or this cast throws.
        AbstractToolbar toolbarGroup = (AbstractToolbar) anchorViews[1];
        View penView = toolbarGroup.getItemView(R.id.yozo_ui_toolbar_button_pen);
        if (penView != null) {
            penView.getGlobalVisibleRect(anchorBound);
        }
        View markPenView = toolbarGroup.getItemView(R.id.yozo_ui_toolbar_button_markpen);
        if (markPenView != null) {
            markPenView.getGlobalVisibleRect(parentBound);
        }

        // Horizontal centre of the mark-pen button, or 0 when that button is missing, since the
        // rect was emptied above.
        int anchorMidX = parentBound.centerX();

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        View contentView = colorPickerLayout;
        // Measuring with UNSPECIFIED gives the panel's natural size, so the panel can be placed by
        // its height before the window is laid out.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int orientation = getContext().getResources().getConfiguration().orientation;
        // Landscape or folded anchors the panel to the top-left so x can be set explicitly;
        // otherwise it is centred horizontally and only y is set.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation || DeviceInfo2.isFolded(getContext())) {
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Example: pen top 1800px, panel height 400px and 10dp as 30px gives y = 1430 when not
            // both landscape and folded; when both hold, the status bar height is also taken off.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation && DeviceInfo2.isFolded(getContext())) {
                layoutParams.y = anchorBound.top - contentView.getMeasuredHeight()
                        - StatusBarUtil.getStatusBarHeight(getContext());
            } else {
                layoutParams.y = anchorBound.top - contentView.getMeasuredHeight();
            }
            layoutParams.y += DensityUtil.dp2px(10);
            // For other pen types x keeps whatever the window attributes already held.
            if (mPenType == 4) {
                layoutParams.x = anchorBound.left -
                        (anchorViews[0].getPaddingLeft()) + DensityUtil.dp2px(10);
            } else if (mPenType == 5) {
                layoutParams.x = anchorMidX - (contentView.getMeasuredWidth() / 2);
            }
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.y = anchorBound.top - contentView.getMeasuredHeight()
                    + DensityUtil.dp2px(10);
        }

        // needFix is set when the window info cannot be read, or when windowMode is not 7 and
        // position is neither 4 nor (1 or 2 on an unfolded device).
        boolean needFix = false;
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        if (UiUtil.fillWindowInfo(((Activity) mCtx), info)) {
            if (info.windowMode != 7) {
                if (info.position != 4 && (!(info.position == 1 || info.position == 2) || DeviceInfo2.isFolded(getContext()))) {
                    needFix = true;
                }
            }
        } else {
            needFix = true;
        }
        // Only portrait layouts get this status bar correction.
        if (needFix && Configuration.ORIENTATION_PORTRAIT == orientation) {
            layoutParams.y -= StatusBarUtil.getStatusBarHeight(getContext());
        }

        window.setAttributes(layoutParams);
    }

    /**
     * Dismisses and forgets both static dialogs, so the next show call builds a fresh
     * PdfDrawingParamDialog.
     */
    public static void hidePdfDrawingParamDialog() {
        if (colorPickerPopup != null) {
            if (colorPickerPopup.isShowing()) {
                colorPickerPopup.dismiss();
            }
            colorPickerPopup = null;
        }

        if (colorBarViewDialog != null) {
            if (colorBarViewDialog.isShowing()) {
                colorBarViewDialog.dismiss();
            }
            colorBarViewDialog = null;
        }
    }

    /**
     * Uses VGearSeekbarCompat on API 33 and above and IndicatorSeekBar below it; exactly one of
     * mSeekbar and mIndicatorSeekBar ends up non-null, which doUpdate relies on.
     */
    private void initSeekbar() {
        mSeekbarContainer = findViewById(R.id.yozopdf_isf_size_rating);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mSeekbar = new VGearSeekbarCompat(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mSeekbarContainer.addView(mSeekbar, layoutParams);
            mSeekbar.init(true);
            // Six ticks map directly to width indices 0..5.
            mSeekbar.setTickCount(6);

            // 进度监听，回调每次滚动的当前刻度值
            mSeekbar.setOnSeekBarChangeListener(new VGearSeekbarCompat.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(VGearSeekbarCompat seekbar, int progress, boolean fromUser) {
                    // The index is read from the seekbar's tick level rather than from progress,
                    // and anything outside 0..5 is ignored.
                    int index = mSeekbar.getCurrentTickLevel();
                    if (index >= 0 && index < 6) {
                        try {
                            mWidthChooseIndex = index;
                            mLineWidthRingIndicator.updateCircleRadiu((float) InkPaths.scaleStrokeWidth(LINE_WIDTHS[mWidthChooseIndex]) / 2);
                            paramListener.onParamConfirmed(mColorCheckedId, mCustomColor, mWidthChooseIndex);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(VGearSeekbarCompat seekbar) {
                }

                @Override
                public void onStopTrackingTouch(VGearSeekbarCompat seekbar) {
                }
            });
        } else {
            // Eight tick positions, 0..7; only positions 1..6 are accepted below, giving six
            // usable widths.
            mIndicatorSeekBar = IndicatorSeekBar
                    .with(mCtx)
                    .tickCount(8)
                    .showIndicatorType(0)
                    .thumbDrawable(mCtx.getResources().getDrawable(R.drawable.vigour_seekbar_level_thumb_normal_light))
                    .progressValueFloat(true)
                    .showTickMarksType(3)
                    .tickMarksColor(mCtx.getResources().getColor(R.color.yozopdf_seekbar_divide_tickmark_color))
                    .trackProgressColor(mCtx.getResources().getColor(R.color.yozopdf_seekbar_divide_trackbackground_color))
                    .trackBackgroundSize(DensityUtil.dp2px(1))
                    .trackProgressSize(DensityUtil.dp2px(1))
                    .build();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mSeekbarContainer.addView(mIndicatorSeekBar, layoutParams);

            mIndicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    // Ignores programmatic changes such as the setProgress call in doUpdate, so
                    // restoring a width does not echo back to the listener.
                    if (!seekParams.fromUser) {
                        return;
                    }

                    //强制第一个0，最后一个 不可用
                    int index = seekParams.thumbPosition;
                    if (index <= 0 || index >= 7) {
                        return;
                    }
                    // Shifts positions 1..6 to indices 0..5; for example, thumb position 3 selects
                    // LINE_WIDTHS[2].
                    mWidthChooseIndex = seekParams.thumbPosition - 1;   //选择项    7->6
                    mLineWidthRingIndicator.updateCircleRadiu((float) InkPaths.scaleStrokeWidth(LINE_WIDTHS[mWidthChooseIndex]) / 2);
                    paramListener.onParamConfirmed(mColorCheckedId, mCustomColor, mWidthChooseIndex);
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekParams) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Opens the custom-colour dialog seeded with mCustomColor, then closes this panel; the
     * callback still updates this instance's views and listener after it is dismissed.
     */
    private void showColorBarViewDialog() {

        colorBarViewDialog = DeviceInfo2.isFolded(getContext())
                ? new ColorBarViewDialog((Activity) mCtx, mCustomColor, R.style.yozo_ui_pdf_transparent_dialog_style)
                : new ColorBarViewDialog((Activity) mCtx, mCustomColor,
                R.style.yozo_ui_pdf_transparent_dialog_style_new);
        colorBarViewDialog.setOnIsfColorChanged(new ColorBarViewDialog.IsfColorCallBack() {
            @Override
            public void onColorChanged(int color) {
                // Clearing the group while its listener is attached triggers colorPickerListener
                // with -1, which notifies the listener before the custom colour is stored here.
                colorGroup.clearCheck();     //清空单选框

                mColorCheckedId = -1;
                mColorChecked = -1;
                mCustomColor = color;
                mLineWidthRingIndicator.updateColor(mCustomColor);

                mCustomColorRingIndicator.setVisibility(View.VISIBLE);
                mCustomColorRingIndicator.updateWhiteRing(true);
                mCustomColorRingIndicator.updateColor(mCustomColor);

                paramListener.onParamConfirmed(mColorCheckedId, mCustomColor, mWidthChooseIndex);
            }
        });
        colorBarViewDialog.show();

        // Drops the static reference so the next show request builds a new panel instead of
        // reusing this one.
        if (colorPickerPopup != null && colorPickerPopup.isShowing()) {
            colorPickerPopup.dismiss();
            colorPickerPopup = null;
        }
    }

    /**
     * On reuse only the colour, width and pen-type state is refreshed; the anchors and listener
     * from the first construction stay in place.
     */
    public static void showPdfDrawingParamDialog(Activity activity, int checkColorIndex, final int[] colors,
                                                 int color, int index, float[] key, View[] anchorViews, int type, final PdfDrawingParamListener listener) {
        if (colorPickerPopup == null) {
            colorPickerPopup = new PdfDrawingParamDialog(activity, anchorViews, checkColorIndex, colors, color, index, key, type, listener);
        } else {
            // updateParam only stores values; doUpdate pushes them into the already created views.
            colorPickerPopup.updateParam(checkColorIndex, colors, color, index, key, type);
            colorPickerPopup.doUpdate();
        }
        colorPickerPopup.show();
    }

    /**
     * Pushes stored state into the views; requires onCreate to have inflated the layout and
     * initSeekbar to have run, since it dereferences colorGroup and the indicators.
     */
    public void doUpdate() {
        // With mColorCheckedId -1 this checks nothing, which leaves the group cleared for the
        // custom-colour case; a listener attached at this point is notified.
        colorGroup.check(mColorCheckedId);
        //update seekbar checked status
        if (mSeekbar != null) {
            mSeekbar.setCurrentTickLevel(mWidthChooseIndex, false);
        } else if (mIndicatorSeekBar != null) {
            // The eight-tick bar spans 0..100, so each step is about 100/7 ≈ 14.3; for example,
            // index 2 becomes progress 42.9, which is thumb position 3, matching the mapping in
            // onSeeking.
            mIndicatorSeekBar.setProgress((mWidthChooseIndex + 1) * 14.3F);
        }
        mLineWidthRingIndicator = (LineWidthRingIndicator) findViewById(R.id.linewidthRingIndicator);

        mCustomColorRingIndicator = (LineWidthRingIndicator) findViewById(R.id.customColorRingIndicator);
        // The custom-colour swatch uses a fixed radius, unlike the width preview, which follows
        // the selected stroke width.
        mCustomColorRingIndicator.updateCircleRadiu(15);

        // A preset colour takes precedence; if both are -1, the indicators keep their previous
        // state.
        if (mColorChecked != -1) {
            mCustomColorRingIndicator.setVisibility(View.GONE);
            mLineWidthRingIndicator.updateColor(mColorChecked);     //设置LineWidthRingIndicator的颜色
            mCustomColorRingIndicator.updateWhiteRing(false);
        } else if (mCustomColor != -1) {
            mLineWidthRingIndicator.updateColor(mCustomColor);

            mCustomColorRingIndicator.setVisibility(View.VISIBLE);
            mCustomColorRingIndicator.updateWhiteRing(true);
            mCustomColorRingIndicator.updateColor(mCustomColor);
        }

        // mWidthChooseIndex must be a valid index into LINE_WIDTHS, or this throws.
        mLineWidthRingIndicator.updateCircleRadiu((float) InkPaths.scaleStrokeWidth(LINE_WIDTHS[mWidthChooseIndex]) / 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int flags = layoutParams.flags;
        // Removes the dim so the document stays visible, and watches outside touches so
        // onTouchEvent can decide whether to cancel.
        flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.flags = flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.windowAnimations = R.style.yozo_pdf_color_picker_bottom_anim;
        window.setAttributes(layoutParams);

        View contentView = View.inflate(getContext(), R.layout.yozopdf_isf_color_panel_layout, null);
        colorPickerLayout = contentView;
        // Night-mode handling is applied only to the five preset colour views.
        NightModeHelper.applyNightModeToChildren(contentView, ISF_COLOR_VIEW_IDS);

        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        colorGroup = findViewById(R.id.yozopdf_isf_color_group);
        ImageView customColor = findViewById(R.id.yozopdf_isf_colormore);

        customColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorBarViewDialog();
            }
        });

        // Must run before doUpdate, which reads mSeekbar or mIndicatorSeekBar.
        initSeekbar();

        doUpdate();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Attached only while started, so the state restored by doUpdate during onCreate does not
        // report a change.
        colorGroup.setOnCheckedChangeListener(colorPickerListener);
        fixDialogPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaching here means a doUpdate on a hidden, reused dialog does not fire the callback.
        colorGroup.setOnCheckedChangeListener(null);
    }

    // 点击外部5个颜色区域和下面宽度区域，保持显示，其他区域点击取消
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        event.getX();
        float y = event.getY();

        View startView = colorGroup.findViewById(R.id.yozopdf_isf_color1);
        View endView = colorGroup.findViewById(R.id.yozopdf_isf_colormore);

        if (null != startView && null != endView) {
            // Keeps a 25dp margin above the first colour and below the width bar within which
            // touches do not dismiss the panel.
            int padding = DensityUtil.dp2px(25);
            int[] paramsStart = new int[2];
            startView.getLocationInWindow(paramsStart);
            int[] paramsEnd =  new int[2];
            mSeekbarContainer.getLocationInWindow(paramsEnd);
            // Cancels when the touch y lies outside the band from the first colour's top minus the
            // margin to the seekbar's bottom plus the margin; x is not checked.
            if (!(y >= paramsStart[1] - padding && y <= paramsEnd[1] + mSeekbarContainer.getHeight() + padding)) {
                cancel();
            }
        }
        // The base Dialog handling still runs, including cancel-on-touch-outside.
        return super.onTouchEvent(event);
    }

    /**
     * Stores values only and does not touch views, so it is safe before onCreate; colors must be
     * non-null whenever checkColorIndex is in range.
     */
    public void updateParam(int checkColorIndex, final int[] colors, int color, int index,
                            float[] key, int type) {
        COLORS = colors;
        mPenType = type;

        // An out-of-range index clears the preset selection.
        if (checkColorIndex >= 0 && checkColorIndex < ISF_COLOR_VIEW_IDS.length) {
            mColorCheckedId = ISF_COLOR_VIEW_IDS[checkColorIndex];
            mColorChecked = colors[checkColorIndex];
        } else {
            mColorCheckedId = -1;
            mColorChecked = -1;
        }
        // index and key are not checked here; doUpdate and the seekbar callbacks later index key
        // with index.
        mWidthChooseIndex = index;
        mCustomColor = color;
        LINE_WIDTHS = key;
    }

}
