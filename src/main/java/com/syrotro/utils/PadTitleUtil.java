/*
 * Fits a tablet title bar to the current window mode. It reads the mode and orientation through
 * UiUtil and maps the mode to one of four title styles. It rewrites the ConstraintLayout
 * constraints, text size and bar height only when that style differs from the one saved in the
 * root view's tag. It then shortens the full title kept in the title view's tag to a width limit
 * for that mode, keeping the extension after an ellipsis.
 */
package com.syrotro.utils;

import com.syrotro.utils.DpPxUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.syrotro.architecture.tools.BarUtils;

import emo.utils.UiUtil;

/**
 * 平板标题栏布局适配类
 */
public class PadTitleUtil {
    private PadTitleUtil() {
    }

    /**
     * 修改App标题栏布局
     *
     * @param titleStyle
     */
    private static void changeAppTitleLayout(Activity activity, ConstraintLayout rootView, View titleView,
                                             View sideLeft, View sideRight, int titleStyle) {
        Context context = rootView.getContext();

        // buttonHeight1 is used only by the normal style and buttonHeight2 by the other three
        // styles.
        int buttonHeight1 = DpPxUtils.dip2px(context, 51);
        int buttonHeight2 = DpPxUtils.dip2px(context, 60);
        if(activity.getClass().getName().startsWith("com.syrotro.txt.multiprocess.TxtPadActivity")){
            // 文本的标题栏按钮使用更大的高度
            buttonHeight1 = DpPxUtils.dip2px(context, 64);
            buttonHeight2 = DpPxUtils.dip2px(context, 74);
        }
        int statusBarHeight = BarUtils.getStatusBarHeight();
        // Each style pairs one text layout with one bar height. For example, the multi-window
        // style keeps the text between the side views but makes the bar statusBarHeight + 60dp
        // tall, or 74dp for the text activity. An unknown style leaves the layout untouched.
        switch (titleStyle) {
            case TITLE_STYLE_NORMAL:
                setTitleTextLayoutStyle1(rootView, titleView.getId(), sideLeft.getId(), sideRight.getId());
                setTitleButtonLayout(rootView, buttonHeight1);
                break;
            case TITLE_STYLE_MULTI_WINDOW:
                setTitleTextLayoutStyle1(rootView, titleView.getId(), sideLeft.getId(), sideRight.getId());
                setTitleButtonLayout(rootView, statusBarHeight + buttonHeight2);
                break;
            case TITLE_STYLE_MULTI_WINDOW_LANDSCAPE_1_3:
                setTitleTextLayoutStyle2(activity,rootView, titleView.getId());
                setTitleButtonLayout(rootView, statusBarHeight + buttonHeight2);
                break;
            case TITLE_STYLE_SUB_WINDOW:
                setTitleTextLayoutStyle2(activity,rootView, titleView.getId());
                setTitleButtonLayout(rootView, buttonHeight2);
                break;
            default:
                break;
        }
    }

    /**
     * 适配App标题栏布局
     *
     * @param titleView
     * @param sideLeftView
     * @param sideRightView
     */
    public static void changeTitleLayoutByWindowMode(Activity activity,
            ConstraintLayout rootView,
            TextView titleView,
            View sideLeftView,
            View sideRightView) {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;
        // 1、适配App标题栏布局
        int titleStyle = getTitleStyle(windowMode);
        // The root tag holds the last applied style as an Integer, so it must be null or an
        // Integer or this cast throws. The null check must come first because != unboxes the tag.
        Integer tag = (Integer) rootView.getTag();
        if (tag == null || tag != titleStyle) {
            // 避免重复修改布局
            changeAppTitleLayout(activity, rootView, titleView, sideLeftView, sideRightView, titleStyle);
        }
        // The tag is written on every call, so a later call in the same mode skips the
        // ConstraintSet work.
        rootView.setTag(titleStyle);

        // 2、调整标题栏文本最大宽度
        titleView.bringToFront();//文字在最顶部展示
        // Text fitting runs even when the layout step was skipped, because it depends on the tag
        // text and the view's current width, not only on the style.
        changeTitleTextWidthByWindowMode(activity, titleView, windowMode, windowInfo.orientation);
    }

    /**
     * 适配App标题栏布局
     *
     * @param titleView
     */
    public static void changeTitleTextWidthByWindowMode(Activity activity, TextView titleView, int windowMode, int orientation) {
        // Each shortening starts again from the full name in the tag, never from text that was
        // already cut. A null or empty tag leaves the text as it is.
        String originalTitle = (String) titleView.getTag();//初始文件名称
            if (!TextUtils.isEmpty(originalTitle)) {
                int titleStyle = getTitleStyle(windowMode);
                int maxWidth = getTitleTextMaxWidthByWindowMode(activity, windowMode, orientation);
                // Styles 3 and 4 give the title WRAP_CONTENT width, so getWidth only reflects the
                // current text, and clamping to it would keep a longer title from growing back.
                if (titleStyle != TITLE_STYLE_MULTI_WINDOW_LANDSCAPE_1_3 && titleStyle != TITLE_STYLE_SUB_WINDOW) {
                    maxWidth = Math.min(maxWidth, titleView.getWidth());
                }
                String text = ellipsizeTextMatchWidth(titleView.getPaint(), originalTitle, maxWidth);

                if (!TextUtils.equals(text, titleView.getText())) {
                    titleView.setText(text);
                }
            }
    }

    // 标题栏样式分为四种
    private static final int TITLE_STYLE_NORMAL = 1;
    private static final int TITLE_STYLE_MULTI_WINDOW = 2;
    private static final int TITLE_STYLE_MULTI_WINDOW_LANDSCAPE_1_3 = 3;
    private static final int TITLE_STYLE_SUB_WINDOW = 4;// 副屏

    private static float countWidth(float[] widths, int start, int end) {
        float ret = 0;
        for (int i = start; i < end; i++) {
            ret += widths[i];
        }
        return ret;
    }

    /**
     * 截取文件名，保证文件后缀能够显示
     *
     * @param originName
     * @return
     */
    public static String ellipsizeTextMatchWidth(Paint paint, String originName, int maxWidth) {
        // Widths of the full name are measured once and reused for every prefix tried below, since
        // each prefix starts at index 0.
        int length = originName.length();
        float[] widths = new float[length];
        paint.getTextWidths(originName, widths);
        float oldTotalWidth = countWidth(widths, 0, length);
        if (oldTotalWidth <= maxWidth) {
            return originName;
        }

        String preFix = null;
        String postFix = null;
        // Only a dot after the first character marks a suffix, so a name such as ".config" counts
        // as having none and gets the ellipsis at its end.
        int index = originName.lastIndexOf('.');
        if (index > 0) {
            //有后缀
            preFix = originName.substring(0, index);
            postFix = originName.substring(index);
        } else {
            preFix = originName;
            postFix = "";
        }

        float[] widthArray = new float[1];
        paint.getTextWidths(new char[]{'\u2026'}, 0, 1, widthArray);//省略号的字符宽度
        int postFixLength = postFix.length();
        float[] postFixWidthList = new float[postFixLength];
        paint.getTextWidths(postFix, 0, postFixLength, postFixWidthList);//后缀长度

        // max is the width left for the prefix after one ellipsis and the whole suffix. With 10px
        // per character, a 10px ellipsis, maxWidth 80 and "report.pdf": total 100 > 80, the suffix
        // takes 40px, max is 30, and the loop keeps "rep", giving "rep….pdf" at 80px.
        float max = ((float) maxWidth) - widthArray[0] - countWidth(postFixWidthList, 0, postFixLength);

        boolean found = false;
        int preFixLength = preFix.length();
        // Tries prefixes from longest to shortest and stops at the first that fits. Index 0 is
        // never tried.
        for (index = preFixLength; index > 0; index--) {//找到能放下的最长前缀
            float temp = countWidth(widths, 0, index);
            if (temp <= max) {
                found = true;
                break;
            }
        }

        StringBuilder sb = new StringBuilder();
        // If not even one character fits, for example because the suffix alone is wider than
        // maxWidth, the full name comes back uncut.
        if (found) {
            sb.append(preFix, 0, index);
            sb.append('\u2026');
            sb.append(postFix);
        } else {
            sb.append(originName);
        }

        return sb.toString();
    }

    /**
     * 不同的窗口模式对应不同的标题文字最大宽度限制
     *
     * @return
     */
    public static int getTitleTextMaxWidthByWindowMode(Activity activity, int windowMode, int orientation) {
        float width;
        // Limits are in dp and converted to pixels at the end. Mode 0 gives 280 with orientation 1
        // and 512 otherwise. Modes 1 and 7 give 300, mode 2 gives 160, and any other mode gives
        // 280.
        if (windowMode == 0) {
            if (orientation == 1) {
                width = 280;
            } else {
                width = 512;
            }
        } else if (windowMode == 1) {
            width = 300;
        } else if (windowMode == 2) {
            width = 160;
        } else if (windowMode == 7) {
            width = 300;
        } else {
            width = 280;
        }

        return DpPxUtils.dip2px(activity, width);
    }

    /**
     * 把 windowMode 适配为标题栏布局的样式
     *
     * @param windowMode
     * @return
     */
    private static int getTitleStyle(int windowMode) {
        // Modes 2 to 6 share one style. Any value not listed, including 0 and negatives, falls
        // back to the normal style.
        switch (windowMode) {
            case 1:
                return TITLE_STYLE_MULTI_WINDOW_LANDSCAPE_1_3;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return TITLE_STYLE_MULTI_WINDOW;
            case 7:
                // 副屏模式
                return TITLE_STYLE_SUB_WINDOW;
            default:
                return TITLE_STYLE_NORMAL;
        }
    }



    /**
     * 调整标题栏高度
     *
     * @param rootView
     * @param heightPx
     */
    private static void setTitleButtonLayout(ConstraintLayout rootView, int heightPx) {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The root view must already have layout params. The height is in pixels and takes effect
        // after requestLayout.
        layoutParams.height = heightPx;
        rootView.requestLayout();
    }

    /**
     * 调整标题栏文本布局--样式一
     *
     * @param rootView
     * @param titleTextId
     * @param sideStartId
     * @param sideEndId
     */
    private static void setTitleTextLayoutStyle1(ConstraintLayout rootView, int titleTextId, int sideStartId, int sideEndId) {
        Context context = rootView.getContext();
        int margin = DpPxUtils.dip2px(context, 12);
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the live layout keeps the other children's constraints. Only the title's
        // constraints are cleared and rebuilt.
        constraintSet.clone(rootView);
        constraintSet.clear(titleTextId);
        constraintSet.constrainHeight(titleTextId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Tying top and bottom to the start side view centres the title vertically on it.
        constraintSet.connect(titleTextId, ConstraintSet.TOP, sideStartId, ConstraintSet.TOP);
        constraintSet.connect(titleTextId, ConstraintSet.BOTTOM, sideStartId, ConstraintSet.BOTTOM);
        constraintSet.connect(titleTextId, ConstraintSet.END, sideEndId, ConstraintSet.START);
        constraintSet.connect(titleTextId, ConstraintSet.START, sideStartId, ConstraintSet.END);
        constraintSet.setMargin(titleTextId, ConstraintSet.START, margin);
        constraintSet.setMargin(titleTextId, ConstraintSet.END, margin);
        constraintSet.applyTo(rootView);

        TextView titleTextView = rootView.findViewById(titleTextId);
        // Style one uses 18sp and style two uses 14sp, so a style change also changes the widths
        // that ellipsizeTextMatchWidth measures.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /**
     * 调整标题栏文本布局--样式二
     *
     * @param rootView
     * @param titleTextId
     *
     */
    private static void setTitleTextLayoutStyle2(Activity activity, ConstraintLayout rootView, int titleTextId) {
        Context context = rootView.getContext();
        int topMargin = DpPxUtils.dip2px(context, 36);
        if(activity.getClass().getName().startsWith("com.syrotro.txt.multiprocess.TxtPadActivity")){
            // 文本的标题栏使用更大的边距
            topMargin = DpPxUtils.dip2px(context, 42);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        constraintSet.clear(titleTextId);
        constraintSet.constrainWidth(titleTextId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(titleTextId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Start and end on the parent centre the title horizontally. The bottom anchor sets it
        // topMargin pixels above the bar's bottom edge.
        constraintSet.connect(titleTextId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(titleTextId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(titleTextId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.setMargin(titleTextId, ConstraintSet.BOTTOM, topMargin);
        constraintSet.applyTo(rootView);

        TextView titleTextView = rootView.findViewById(titleTextId);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

}
