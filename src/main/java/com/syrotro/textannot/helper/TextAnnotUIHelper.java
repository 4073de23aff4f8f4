/*
 * Static builders for the floating ActionDialog menus shown over a text annotation. There are
 * four: a select, select-all and paste menu; a cut, copy, paste and delete menu; a five-color
 * picker; and a color, font-size and remove menu. Each builder adds its buttons or panel and maps
 * the clicked button to a PopoverMenuAction, or the checked radio to a color, which it reports to
 * the listener. It then shows the dialog beside targetRect, shifted down by the target view's
 * global top, and returns it. No state is kept between calls.
 */
package com.syrotro.textannot.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RadioGroup;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.vivo.pdf.R;

import emo.main.Utils;

public class TextAnnotUIHelper {

    /**
     * Passes 0 to Utils.setNightModeView for the root and each listed child; ids absent from the
     * layout are skipped rather than failing.
     */
    private static void setIgnoreNightMode(View view, int[] resIds) {
        Context context = view.getContext();
        Utils.setNightModeView(context, view, 0);

        View v;
        for (int id : resIds) {
            v = view.findViewById(id);
            if (v != null) Utils.setNightModeView(context, v, 0);
        }
    }

    /**
     * targetRect must be non-null; a null listener leaves the buttons clickable but silent. Each
     * click reports the action and the same three-button array in display order.
     */
    public static ActionDialog showActionOnePopoverMenu(View targetView, Context context, Rect targetRect, TextAnnotUIHelper.PopoverMenuActionListener listener) {
        ActionDialog actionDialog = new ActionDialog(context, DensityUtil.dp2px(40.0F));
        final View selectView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_select), -1, 2);
        final View selectAllView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_select_all), -1, 2);
        final View pasteView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_paste), -1, 2);
        final View[] buttons = new View[]{selectView, selectAllView,pasteView};
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    v.getId();
                    // NONE remains only if the clicked view is none of the three buttons.
                    PopoverMenuAction popoverMenuAction = PopoverMenuAction.NONE;
                    if (v == selectView) {
                        popoverMenuAction = PopoverMenuAction.SELECT;
                    } else if (v == selectAllView) {
                        popoverMenuAction = PopoverMenuAction.SELECT_ALL;
                    } else if (v == pasteView) {
                        popoverMenuAction = PopoverMenuAction.PASTE;
                    }
                    listener.onActionClicked(popoverMenuAction, buttons);
                }
            }
        };
        selectView.setOnClickListener(onClickListener);
        selectAllView.setOnClickListener(onClickListener);
        pasteView.setOnClickListener(onClickListener);

        // With a null targetView the rect stays all zero, so targetRect is used unshifted.
        // Otherwise only the vertical edges move: a view whose global top is 200 and a targetRect
        // spanning 50 to 90 give 250 to 290, while left and right stay as given.
        Rect globalRect = new Rect(0, 0, 0, 0);
        if (targetView != null) {
            targetView.getGlobalVisibleRect(globalRect);
        }

        //目标区域按目标视图的全局顶部偏移
        Rect actualGlobalRect = new Rect(targetRect.left, globalRect.top + targetRect.top, targetRect.right, globalRect.top + targetRect.bottom);
        actionDialog.showbyRect(targetView, globalRect, actualGlobalRect);
        return actionDialog;
    }

    /**
     * Same flow as the first menu, with cut, copy, paste and delete; the four-button array is
     * reported on each click.
     */
    public static ActionDialog showActionTwoPopoverMenu(View targetView, Context context, Rect targetRect, TextAnnotUIHelper.PopoverMenuActionListener listener) {
        ActionDialog actionDialog = new ActionDialog(context, DensityUtil.dp2px(40.0F));
        final View cutView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_cut), -1, 2);
        final View copyView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_copy), -1, 2);
        final View pasteView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_paste), -1, 2);
        final View deleteView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_delete), -1, 2);
        final View[] buttons = new View[]{cutView, copyView, pasteView, deleteView};
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    v.getId();

                    // Stays NONE if the view matches no button.
                    PopoverMenuAction popoverMenuAction = PopoverMenuAction.NONE;
                    if (v == cutView) {
                        popoverMenuAction = PopoverMenuAction.CUT;
                    } else if (v == copyView) {
                        popoverMenuAction = PopoverMenuAction.COPY;
                    } else if (v == pasteView) {
                        popoverMenuAction = PopoverMenuAction.PASTE;
                    } else if (v == deleteView) {
                        popoverMenuAction = PopoverMenuAction.DELETE;
                    }
                    listener.onActionClicked(popoverMenuAction, buttons);
                }
            }
        };
        cutView.setOnClickListener(onClickListener);
        copyView.setOnClickListener(onClickListener);
        pasteView.setOnClickListener(onClickListener);
        deleteView.setOnClickListener(onClickListener);

        // A null targetView leaves the offset at zero.
        Rect globalRect = new Rect(0, 0, 0, 0);
        if (targetView != null) {
            targetView.getGlobalVisibleRect(globalRect);
        }

        //目标区域按目标视图的全局顶部偏移
        Rect actualGlobalRect = new Rect(targetRect.left, globalRect.top + targetRect.top, targetRect.right, globalRect.top + targetRect.bottom);
        actionDialog.showbyRect(targetView, globalRect, actualGlobalRect);
        return actionDialog;
    }

    /**
     * 显示文本注释颜色选择菜单
     */
    public static ActionDialog showColorMenu(View targetView, Context context, Rect targetRect,
                                             int mainColor, TextAnnotUIHelper.PopoverColorMenuListener listener) {
        // Passes 54 dp instead of the 40 dp used by the text-button menus.
        ActionDialog actionDialog = new ActionDialog(context, DensityUtil.dp2px(54.0F));

        // resIds and colors are parallel: the radio with resIds[i] stands for colors[i], and both
        // must keep five entries to match the loop below.
        int[] resIds = new int[]{R.id.yozopdf_text_annot_color1, R.id.yozopdf_text_annot_color2,
                R.id.yozopdf_text_annot_color3, R.id.yozopdf_text_annot_color4, R.id.yozopdf_text_annot_color5};
        final int[] colors = new int[]{
                Color.parseColor("#FF5F5F"), Color.parseColor("#5089FF"),
                Color.parseColor("#FFBB4E"), Color.parseColor("#000000"), Color.parseColor("#4FD379")};

        View view = View.inflate(context, R.layout.yozopdf_text_annot_color_panel_layout, null);
        // Covers the root panel and the five color radios.
        setIgnoreNightMode(view, resIds);
        RadioGroup group = view.findViewById(R.id.yozopdf_text_annot_color_group);

        //选中与当前颜色相同的项
        for (int i = 0; i < 5; i++) {
            if (colors[i] == mainColor) {
                group.check(resIds[i]);
            }
        }

        // Attached after the pre-check, so that initial check does not report a color to the
        // listener.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    // Any unmatched id, such as -1 after the group is cleared, falls back to black
                    // (colors[3]).
                    int c = colors[3];
                    if (checkedId == resIds[0]) {
                        c = colors[0];
                    } else if (checkedId == resIds[1]) {
                        c = colors[1];
                    } else if (checkedId == resIds[2]) {
                        c = colors[2];
                    } else if (checkedId == resIds[3]) {
                        c = colors[3];
                    } else if (checkedId == resIds[4]) {
                        c = colors[4];
                    }
                    listener.onColorSelected(c);
                }
            }
        });

        // The inflated panel is given to the dialog instead of buttons made with addButton.
        actionDialog.setButtonsView(view);
        Rect globalRect = new Rect(0, 0, 0, 0);
        if (targetView != null) {
            targetView.getGlobalVisibleRect(globalRect);
        }

        //目标区域按目标视图的全局顶部偏移
        Rect actualGlobalRect = new Rect(targetRect.left, globalRect.top + targetRect.top, targetRect.right, globalRect.top + targetRect.bottom);
        actionDialog.showbyRect(targetView, globalRect, actualGlobalRect);
        return actionDialog;
    }


    /**
     * Same flow with color, font increase, font decrease and remove buttons; only this builder
     * also passes the button array to setButtons.
     */
    public static ActionDialog showPopoverMenu(View targetView, Context context, Rect targetRect, TextAnnotUIHelper.PopoverMenuActionListener listener) {
        ActionDialog actionDialog = new ActionDialog(context, DensityUtil.dp2px(40.0F));
        final View colorView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_color), -1, 2);
        final View increaseFontView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_font_increase), -1, 2);
        final View decreaseFontView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_font_decrease), -1, 2);
        final View removeView = actionDialog.addButton(context.getApplicationContext().getString(R.string.yozopdf_textannot_popovermenu_remove), -1, 2);
        final View[] buttons = new View[]{colorView, increaseFontView, decreaseFontView, removeView};
        actionDialog.setButtons(buttons);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    v.getId();
                    PopoverMenuAction popoverMenuAction = PopoverMenuAction.NONE;
                    if (v == colorView) {
                        popoverMenuAction = PopoverMenuAction.COLOR;
                    } else if (v == increaseFontView) {
                        popoverMenuAction = PopoverMenuAction.INCREASE_FONT;
                    } else if (v == decreaseFontView) {
                        popoverMenuAction = PopoverMenuAction.DECREASE_FONT;
                    } else if (v == removeView) {
                        popoverMenuAction = PopoverMenuAction.REMOVE;
                    }
                    listener.onActionClicked(popoverMenuAction, buttons);
                }
            }
        };
        colorView.setOnClickListener(onClickListener);
        increaseFontView.setOnClickListener(onClickListener);
        decreaseFontView.setOnClickListener(onClickListener);
        removeView.setOnClickListener(onClickListener);

        // Same vertical shift as the other menus.
        Rect globalRect = new Rect(0, 0, 0, 0);
        if (targetView != null) {
            targetView.getGlobalVisibleRect(globalRect);
        }

        //目标区域按目标视图的全局顶部偏移
        Rect actualGlobalRect = new Rect(targetRect.left, globalRect.top + targetRect.top, targetRect.right, globalRect.top + targetRect.bottom);
        actionDialog.showbyRect(targetView, globalRect, actualGlobalRect);
        return actionDialog;
    }

    /**
     * buttons is the builder's full array in display order, not only the clicked view.
     */
    public static interface PopoverMenuActionListener {
        void onActionClicked(PopoverMenuAction popoverMenuAction, View[] buttons);
    }

    /**
     * Receives one of the five panel colors, or black when the checked id is unknown.
     */
    public static interface PopoverColorMenuListener {
        void onColorSelected(int color);
    }

    /**
     * Shared by all three button menus; NONE is reported when a click matches no known button.
     */
    public enum PopoverMenuAction {
        COLOR,
        INCREASE_FONT,
        DECREASE_FONT,
        REMOVE,
        SELECT,
        SELECT_ALL,
        PASTE,
        COPY,
        DELETE,
        CUT,
        NONE
    }
}
