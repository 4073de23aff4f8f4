package com.syrotro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BottomTipDialogForCardView;
import com.syrotro.dialog.ExportSelectPhoneVDialog;
import com.syrotro.ui.dialog.InsertHyperlinkDialog;
import com.syrotro.ui.dialog.YozoCardViewDialog;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import emo.commonkit.caption.HyperLink;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SsMainControl;
import emo.utils.UiUtil;
import com.android.java.awt.Color;
import com.report.ReportTypeEdit;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import emo.commonobj.FlaggedValue;
import java.util.Vector;
import android.content.res.Configuration;
import android.os.Message;
import app.util.AwManager;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.OS3_1Parameter;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.ui.widget.AbstractToolbar;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.edit.RangeEditHelper;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;
import com.report.ReportTypeEdit.ExcelMenuChart;
import com.report.ReportTypeEdit.ExcelMenuPicture;
import com.report.ReportTypeEdit.ExcelMenuShape;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.CellBorderDialog;
import android.content.res.Resources;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import emo.chart.control.ChartControl;
import android.text.Html;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import com.syrotro.ui.device.TouchFeedback;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import com.report.ReportTypeEdit.ExcelViewOption;
import com.syrotro.ui.widget.OptionGroupIconText;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.utils.BlockUtil;
import emo.main.Utils;
import emo.resource.object.format.CellsConstantsObj;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.syrotro.ui.widget.OptionGroupCheckboxText;
import emo.commonkit.number.TextUtil;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.net.Uri;
import android.widget.Toast;
import com.report.ReportTypeEdit.ExcelCellStyle;
import com.report.ReportTypeEdit.Insert;
import com.syrotro.ui.dialog.CellSizeSettingDialog;
import com.syrotro.ui.dialog.FullScreenBaseDialog;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import app.editor.ShapeObject;
import emo.commonkit.font.FontUtil;
import com.report.ReportTypeEdit.TextStyle;

public class ViewControllerSS extends ViewControllerBase {
    private static final String TAG = "ViewControllerSS";
    private static final int MESSAGE_SHOW_ZOOM_VALUE_INFO = 20006;
    private static final int MESSAGE_HIDE_ZOOM_VALUE_INFO = 20007;

    private int editMode = 0;
    private View quitFullScreenButton;


    private String doc_state;
    private TextView tv_hyperlink_select;
    private String lastSheetName ="";
    /**
     * Builds and shows a card-view dialog only when none is showing, so repeated runs never stack
     * dialogs. The dismiss listener clears the reference so the next run creates a fresh dialog.
     */
    Runnable showCardViewTask = new Runnable() {
        YozoCardViewDialog cardViewDialog;

        @Override
        public void run() {
            if (cardViewDialog == null) {
                cardViewDialog = new YozoCardViewDialog(activity);
                cardViewDialog.setDocState(doc_state);
                cardViewDialog.show(activity.getSupportFragmentManager(), "");
            }
            cardViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cardViewDialog = null;
                }
            });
        }
    };

    private Integer fillColor = null;
    private Integer textColor = null;
    Dialog freezeDialog=null;

    public ViewControllerSS(AppFrameActivity activity) {
        super(activity);
    }

    @Override
    public void addNewComment(Object o) {

    }

    private void runAction856() {

        performAction(856, null);
    }

    private void runAltAction856() {
        performAction(856, null);
    }

    /**
     * Orders 0, 1 and 2 map to actions 363, 364 and 365. Any other order does nothing.
     */
    private void performChoiceAction(DialogInterface dialog, int order) {
        switch (order) {
            case 0:
                activity.performAction(363, Boolean.TRUE);
                break;
            case 1:
                activity.performAction(364, Boolean.TRUE);
                break;
            case 2:
                activity.performAction(365, Boolean.TRUE);
                break;
            default:
                break;
        }

    }

    private void dismissFreezeDialog(DialogInterface dialog, int which) {
        freezeDialog.dismiss();
    }

    /**
     * In bookmark mode the container is pinned to the parent bottom with a margin equal to the
     * title height. Otherwise it sits directly above the option view. Each branch removes the
     * other's rule first so the two placements never combine.
     */
    private void changeOfficeViewContainerLayout(boolean isBookMark) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) officeViewContainer.getLayoutParams();
        int titleHeight = optionView.titleHeight;
        if (isBookMark) {
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = titleHeight;
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = 0;
            params.addRule(RelativeLayout.ABOVE, optionView.getId());
        }
        officeViewContainer.setLayoutParams(params);
    }

    /**
     * 导出PDF时选择对sheet导出/当前sheet
     */
    private void exportPDFRangeSelect() {
        new ExportSelectPhoneVDialog(activity,new ExportSelectPhoneVDialog.Callback(){

            @Override
            public void sure(int type) {
                // Type 0 sets PDF type 1 and type 1 sets type 0. Any other type returns without
                // saving.
                switch (type){
                        case 0:
                            MainApp.getInstance().setSStoPdfType(1);
                            break;
                        case 1:
                            MainApp.getInstance().setSStoPdfType(0);
                            break;
                        default:
                    return;
                }
                saveasNew(true);
            }
        }).showExportSelectVDialog();

    }


    /**
     * 获取处理刘海屏的偏移量
     */
    private int getOfficeViewScrollY(int scrollY) {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean inMultiWindowMode = UiUtil.fillWindowInfo(activity, windowInfo);
        if (inMultiWindowMode && !DeviceInfo2.isFolded(activity) && windowInfo.position == 3) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity, activity.getWindow());
            if (Math.abs(scrollY) < statusBarHeight) {
                return -statusBarHeight;
            }
        }
        return scrollY;
    }

    /**
     * 插入超链接
     */
    private void insertHyperlink(HyperLink link) {
            InsertHyperlinkDialog dialog = new InsertHyperlinkDialog(castActivity(), 0,link,tv_hyperlink_select!=null?String.valueOf(tv_hyperlink_select.getText()):"",showHyperlinkText.isEmpty()?null:new Object[]{showHyperlinkText});
            dialog.setDialogListener(new InsertHyperlinkDialog.OnDialogClickListener() {
                @Override
                public void selectCell(String sheetName, String text) {
                    lastSheetName = sheetName;
                    showHyperlinkText = text;
                    titleContainer.findViewById(R.id.yozo_ui_toolbar_button_close).setVisibility(View.GONE);
                    showToolbarItem(false, false);
                    showToolbarItemBase(false);
                    // Must be assigned before setSelect(), which writes the cell reference into
                    // this view.
                    tv_hyperlink_select = titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_text);
                    titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay_back).setVisibility(View.GONE);
                    titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.VISIBLE);
                    ((AppFrameActivity) activity).hideOptionView(false);
                    ((AppFrameActivity) activity).setSsHyperlinkView(true);
                    ((AppFrameActivity) activity).hideFindLayout();
                    setSelect();
                    isSelectedHyperlinkCell=false;
                    titleContainer.findViewById(R.id.yozo_ui_ss_select_range_make_page_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the user moved to another sheet than the one picked in the
                            // dialog, action 416 is run with the picked name, and the range-select
                            // view stays open. An empty name skips this check.
                            Object action = getActionValue(605);
                            if (action != null) {
                                table = (SheetView) action;
                                table.switchToSheet(table.getActiveSheet().getID());
                            }
                            ((AppFrameActivity) activity).setSsHyperlinkView(false);
                            isSelectedHyperlinkCell=true;
                            if(table != null) {
                                if (!lastSheetName.equals(table.getActiveSheet().getName())) {
                                    if (!lastSheetName.equals("")) {
                                        performAction(416, lastSheetName);
                                        return;
                                    }
                                }
                            }
                            // insertHyperlink() reads tv_hyperlink_select and showHyperlinkText
                            // when it builds the dialog, so it must run before quitHyperlinkView()
                            // clears them.
                            insertHyperlink(null);
                            quitHyperlinkView();
                        }
                    });
                }
            });
            dialog.show();

    }

    @Override
    protected void changeBottomToolbarScrollParam() {
        super.changeBottomToolbarScrollParam();
        // The bottom frame follows the toolbar's scroll offset only in read mode. In other modes
        // it is reset to 0.
        if (ssBottomFrame != null) {
            float translationY = 0;
            if (isReadViewMode()) {
                translationY = bottomToolbarContainer.getTranslationY();
            }
            ssBottomFrame.setTranslationY(translationY);
        }
    }

    @Override
    protected void changeTitleStyle(boolean showBack, boolean showClose) {
        super.changeTitleStyle(showBack, showClose);
        ImageView imageViewBack = titleWrap.findViewById(R.id.yozo_ui_ss_position_iv_back);
        ImageView imageViewPosition = titleWrap.findViewById(R.id.yozo_ui_ss_position_iv_goto);
        if (showBack) {
            if (imageViewBack != null) {
                imageViewBack.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back);
            }
            if (imageViewPosition != null) {
                imageViewPosition.setImageResource(R.drawable.yozo_ui_ss_sub_menu_item_icon_position_light);
            }
        } else {
            if (imageViewBack != null) {
                imageViewBack.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_phone_toolbar_item_icon_back_dark);
            }
            if (imageViewPosition != null) {
                imageViewPosition.setImageResource(R.drawable.yozo_ui_ss_sub_menu_item_icon_position_dark);
            }
        }
    }

    /**
     * 打开护眼模式
     */
    private void openEyeProtectionMode(SharePrefsHelper sharePrefsHelper) {
        // Runs action 704 only when the stored preference, defaulting to false, differs from the
        // current reading mode.
        boolean originReadingMode = (Boolean) getActionValue(704);
        boolean eyeProtection = sharePrefsHelper.getBoolean("ss_eye_protection_mode", false);
        if (Boolean.compare(originReadingMode, eyeProtection) !=0) {
            performAction(704, eyeProtection);
        }
    }
    private SheetView table;
    private View ssBottomFrame;
        private void quickClickAction(int id){
        if(id==R.id.yozo_ui_quick_option_ss_sheet_tabbar){
            performAction(598, Boolean.TRUE);
        }else if(id==R.id.yozo_ui_quick_option_ss_font_attr){
            optionView.setExpanded(true);
            optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_id_font_name);
        }else if(id==R.id.yozo_ui_quick_option_ss_share) {
            optionView.setExpanded(true);
            optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_id_share_container);
        }else if( id==R.id.yozo_ui_quick_option_ss_soft_input) {

        }
        else if( id==R.id.yozo_ui_quick_option_id_sound_input) {
            // Cell editing ends before the sound-input option is shown.
            optionView.setExpanded(true);
            cellEnterEditing(false);
            showOption(R.id.yozo_ui_main_option_id_sound_input);
        }
        }

    private void setupFrameBottom() {

        // The view is detached from any current parent before it is added, because Android refuses
        // to add a view that already has a parent. ssBottomFrame is only set when action 731
        // returns a view.
        View view = (View)getActionValue(731);

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.setBackgroundResource(android.R.color.white);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ABOVE, optionView.getId());
            // If the option view is not laid out, the frame falls back to aligning with the parent
            // bottom.
            layoutParams.alignWithParent = true;
            rootContainer.addView(view, layoutParams);
            // The status bar and the formula bar take turns over the sheet tabs (the formula bar's
            // tips are placed from its parent: FormulaBar.showFuntionTip), the formula bar on top.
            View[] bars = {((SsMainControl) MainApp.getInstance().getMainControl().getSsMainControl()).statusBar,
                    MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive().getView()};
            for (View bar : bars) {
                if (bar.getParent() != null) {
                    ((ViewGroup) bar.getParent()).removeView(bar);
                }
                ((ViewGroup) view).addView(bar, 0);
            }

            View shadowView = activity.getOfficeViewContainer().findViewById(com.syrotro.upgrade.R.id.view_sheet_shadow);
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }

            // Keeps the zoom indicator above the moved bottom frame rather than above the option
            // view.
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) zoomValueView.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ABOVE, view.getId());
            zoomValueView.setLayoutParams(layoutParams1);

            ssBottomFrame = view;
        }
    }

    private boolean isSelectedHyperlinkCell=false;
    /**
     * Clears the sheet's hyperlink state and redraws before leaving selection, unlike the confirm
     * path.
     */
    public void backQuitHyperlinkView() {
        Object action = getActionValue(605);
        if (action != null) {
            table = (SheetView) action;
            table.setHyperlinkStatus(false);
            table.switchToSheet(table.getActiveSheet().getID());
        }
        quitHyperlinkView();

    }
    /**
     * 退出选择超链接区域view
     */
    private void quitHyperlinkView() {
        titleContainer.findViewById(R.id.yozo_ui_toolbar_button_close).setVisibility(View.VISIBLE);
        showToolbarItem(isReadViewMode());
        setTitleTextVisible(true);
        titleContainer.findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.GONE);
        ((AppFrameActivity) activity).hideOptionView(true);
        tv_hyperlink_select=null;
        showHyperlinkText="";
    }
    private String showHyperlinkText="";
    /**
     * 选中区域超链接输入框
     */
    private void setSelect() {
        Object action = getActionValue(605);
        if (action != null) {
            table = (SheetView) action;
            int activeColumn = table.getActiveSheet().getActiveColumn();

            //被激活的行
            int activeRow = table.getActiveSheet().getActiveRow();
            String columnLabel = table.getActiveSheet().revertColumn(activeColumn);
            tv_hyperlink_select.setText(String.format(activity.getString(R.string.yozo_ui_ss_text_hyperlink_cell),table.getActiveSheet(), columnLabel + String.valueOf(activeRow + 1)));
        }
    }

    /**
     * Shows the card-view tutorial only while its stored sign is set; otherwise the task runs at
     * once. The sign is cleared before the dialog appears, so the tutorial is offered once even if
     * the user dismisses it without confirming.
     */
    private void showCardViewTipDialog(Runnable task) {
        Context context = MainApp.getInstance().getContext();
        if (!VivoUtils.readCommonFileSign(context, VivoUtils.SignDataType.TYPE_SS_CARD_VIEW_HINT)) {
            task.run();
            return;
        }
        VivoUtils.writeCommonFileSign(context, VivoUtils.SignDataType.TYPE_SS_CARD_VIEW_HINT, false);
        LottieAnimationView view = new LottieAnimationView(context);
        String assetsName = NightModeHelper.isNightMode(context) ? "ss_card_view_tutorial_dark.json" : "ss_card_view_tutorial_bright.json";
        view.setAnimation(assetsName);
        // A repeat count of -1 loops the animation for as long as the dialog is open.
        view.setRepeatCount(-1);
        view.playAnimation();
        BottomTipDialogForCardView.showDialog(((FragmentActivity) MainApp.getInstance().getActivity()),
                view,
                null,
                context.getString(R.string.yozo_ui_text_ss_card_view_hint_content),
                context.getString(R.string.yozo_ui_text_ss_card_view_hint_ok),
                null,
                false,
                new BottomTipDialogForCardView.Callback() {
                    @Override
                    public void onBtn1Clicked() {
                        ReportHelper.reportDocStatOne();
                        task.run();
                    }

                    @Override
                    public void onBtn2Clicked() {

                    }
                });
    }




    /**
     * 全屏展示
     */
    private void showFullScreen() {
        ((AppFrameActivity) activity).hideFindLayout();
        setFullScreen(true);

        View view = View.inflate(activity, R.layout.yozo_ui_ss_quit_full_screen_button, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(false);
                if (quitFullScreenButton != null) {
                    rootContainer.removeView(quitFullScreenButton);
                    quitFullScreenButton = null;
                }
            }
        });
        view.setAlpha(0.7f);
        showFullScreenIcon(view);
        quitFullScreenButton = view;
        ToastUtil.showShort(R.string.yozo_ui_ss_option_text_view_full_screen);
    }

    @Override
    public void close(boolean animate) {
        if (((AppFrameActivity) activity).hideFindLayout()) {
            return;
        }
        if (isFullScreen()) {
            setFullScreen(false);
            if (quitFullScreenButton != null) {
                rootContainer.removeView(quitFullScreenButton);
                quitFullScreenButton = null;
            }
            return;
        }
        super.close(animate);
    }


    @Override
    protected OptionAbstract createOptionInstance(int optionId) {

        // Maps an option id to a new option panel, and some branches log a usage event first. Ids
        // that match none of the branches go to the base class.
        if (optionId == R.id.yozo_ui_main_option_id_ss_file) {
            return new SsFileOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_view) {
            WriteActionLog.onEvent(activity, "OFFICE_INSPECT_SS");
            return new SsViewOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_edit) {
            WriteActionLog.onEvent(activity, "OFFICE_EDIT_SS");
            return new SsEditOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_insert) {
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_OBJECT_SS");
            return new SsInsertOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_insert_chart) {
            // Inserting a chart and changing the chart type open the same option class.
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_formula) {
            WriteActionLog.onEvent(activity, "OFFICE_FORMULA_EDIT_SS");
            return new SsFormulaOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_sign) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_EDIT_SS");
            // Opening the sign panel logs two events: the SS sign edit event and the general
            // sign-mode event.
            WriteActionLog.onEvent(activity, "SIGN_MODE");
            return new SsSignOption();
        } else if (optionId == R.id.yozo_ui_wp_option_id_file_info) {
            return new FileInfoOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_shape) {
            return new SsShapeOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_picture) {
            return new SsPictureOption();
        } else if (optionId == R.id.yozo_ui_main_option_id_ss_chart) {
            return new SsChartOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_type) {
            return new ChartTypeOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_type_subtype) {
            return new ChartSubTypeOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_style) {
            return new ChartStyleOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_color_scheme) {
            return new ChartColorSchemeOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_elem) {
            return new SsChartElemOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis) {
            return new ChartXAxisOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis) {
            return new ChartYAxisOption();
        } else if (optionId == R.id.yozo_ui_option_id_chart_bg_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_name_chart_background_color)) {

                @Override
                Integer getColor() {
                    // The (int) cast unboxes the action value, so action 191 must return a
                    // non-null Integer or this throws.
                    return (int) getActionValue(191);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(191, color);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_formula_name_list) {
            return new SsFormulaNameListOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_formula_info) {
            return new SsFormulaInfoOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_font_name) {
            return new SsEditFontNameOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_font_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_text_font_color)) {

                @Override
                Integer getColor() {
                    Integer defaultColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
                    // The font colour source depends on editMode. Mode 0 reads a Vector from
                    // action 300 and modes 1 and 2 read an Object[] from action 55. Both keep the
                    // colour at index 2. A null result, or any other mode, gives black.
                    if (editMode == 0) {
                        Vector attr = (Vector) getActionValue(300);
                        if (attr == null) return defaultColor;
                        return (Integer) attr.get(2);//颜色
                    } else if (editMode == 1 || editMode == 2) {
                        Object[] attr = (Object[]) getActionValue(55);
                        if (attr == null) return defaultColor;
                        return (Integer) attr[2];//颜色
                    }
                    return defaultColor;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(61, color);
                    // Keeps the last text colour applied through action 61.
                    textColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_title_cell_fill_color), false, true, false) {

                @Override
                Integer getColor() {
                    // There are three outcomes here. A null answer shows the "none" colour
                    // resource, a FlaggedValue with enabled set returns null so no single colour
                    // is reported, and otherwise its value is shown.
                    FlaggedValue colorInfo = (FlaggedValue) getActionValue(240);
                    if (colorInfo == null)
                        return activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
                    if (colorInfo.enabled) return null;
                    return colorInfo.value;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(240, color);
                    fillColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_more) {
            return new SsEditCellBorderOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_color) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_cell_border_color)) {

                // -1 marks "nothing picked yet", and in that state the panel shows black.
                private int selectedColor = -1;

                @Override
                Integer getColor() {
                    return selectedColor == -1 ? Color.BLACK.getRGB() : selectedColor;
                }

                @Override
                void onColorChanged(int color) {
                    // The border colour is handed back through setResult instead of being applied
                    // by an action. It is also remembered so that reopening this instance shows
                    // the pick.
                    setResult(color);
                    selectedColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_cell_border_style) {
            return new SsEditCellBorderStyleOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_more) {
            return new SsEditNumberFormatOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_numerical_value) {
            return new SsEditNumberFormatNumericalValueOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_currency) {
            return new SsEditNumberFormatCurrencyOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_number_format_date ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_time ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_fraction ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_accounting ||
                optionId == R.id.yozo_ui_ss_option_id_number_format_currency_symbol) {
            return new SsEditNumberFormatListDetailOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_table_style_more) {
            return new SsTableStyleOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_picture_layer
                || optionId == R.id.yozo_ui_ss_option_id_shape_layer
                || optionId == R.id.yozo_ui_ss_option_id_chart_layer) {
            // One layer option covers picture, shape and chart, and every layer choice goes to
            // action 123.
            return new ObjectLayerOption(1) {
                @Override
                void onLayerChanged(int layer) {
                    performAction(123, layer);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_insert_more
                || optionId == R.id.yozo_ui_ss_option_id_insert_shape_more) {
            return new MoreShapeOption() {

                @Override
                void insertShape(int[] ids) {
                    // The pair {8, 0} goes to action 42 with no argument, and every other pair is
                    // passed whole to action 41. ids must hold at least two entries, or the index
                    // check throws.
                    if (ids[0] == 8 && ids[1] == 0) {
                        performAction(42, null);
                    } else {
                        performAction(41, ids);
                    }
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_fill_color_more) {
            // The flags passed here enable the gradient panel and the alpha-aware colour callbacks
            // used below.
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_shape_fill_color), true, true, true, true) {

                @Override
                void createGradientPanel() {
                    // The gradient choice opens its own option panel, which is created in the last
                    // branch of this method.
                    showOption(R.id.yozo_ui_option_id_color_gradient);
                }

                @Override
                Integer[] getColorAndAlpha() {
                    // The array holds the colour from action 90 and the alpha from action 87.
                    // Either entry may be null, because the casts do not unbox.
                    return new Integer[]{
                            (Integer) getActionValue(90),
                            (Integer) getActionValue(87)
                    };
                }

                @Override
                void onColorChanged(int color, int alpha) {
                    // Colour and alpha are applied together as one int array through action 89.
                    performAction(89, new int[]{color, alpha});
                    // Cell fill and shape fill both write this field, so it holds whichever fill
                    // colour was applied last.
                    fillColor = color;
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_border_color_more
                || optionId == R.id.yozo_ui_ss_option_id_picture_border_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_ss_option_text_shape_border_color), false, false, false) {

                @Override
                Integer getColor() {
                    // Action 96 is both read and written here, and it must return a non-null
                    // Integer for the unboxing cast.
                    return (int) getActionValue(96);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(96, color);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_insert_cell) {
            return new SsInsertCellOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_delete_cell) {
            return new SsDeleteCellOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_clear_cell) {
            return new SsClearCellOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_picture_border_type_more
                || optionId == R.id.yozo_ui_ss_option_id_shape_border_type_more) {
            return new MoreBorderStyleOption() {

                @Override
                Integer getBorderType() {
                    // Action 98 serves both picture and shape borders and must return a non-null
                    // Integer.
                    return (int) getActionValue(98);
                }

                @Override
                void onBorderStyleChanged(int style) {
                    performAction(98, style);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_picture_border_width_more
                || optionId == R.id.yozo_ui_ss_option_id_shape_border_width_more) {
            return new ObjectBorderWidthOption() {
                @Override
                Float getBorderWidth() {
                    return (Float) getActionValue(97);
                }

                @Override
                void onBorderWidthChanged(float width) {
                    performAction(97, width);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_effect_more
                || optionId == R.id.yozo_ui_ss_option_id_picture_effect_more) {
            return new ObjectEffectOption() {

                @Override
                void onShadowChanged(int shadow) {
                    performAction(100, shadow);
                }

                @Override
                Integer getShadow() {
                    return (Integer) getActionValue(100);
                }

                @Override
                void on3DChanged(int value3d) {
                    performAction(105, value3d);
                }

                @Override
                Integer get3D() {
                    return (Integer) getActionValue(105);
                }
            };

        } else if (optionId == R.id.yozo_ui_ss_option_id_item_bullets_numbers_more) {
            return new EditItemBulletsNumbersOption() {
                @Override
                Integer getBullet() {
                    return (Integer) getActionValue(62);
                }

                @Override
                void onBulletChanged(int bulletId) {
                    performAction(62, bulletId);
                }
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_para_line_space) {
            return new SsLineSpaceOption() {
            };
        } else if (optionId == R.id.yozo_ui_ss_option_id_ll_freeze) {
            return new SsViewSplitOption();
        } else if (optionId == R.id.yozo_ui_ss_option_id_shape_preset_style) {
            //填报流程-shape（形状）按钮[预设样式]
            ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ShapeOption.PRESET_STYLE.getName());
            return new ObjectPresetStyleOption() {
                @Override
                int getSelectType() {
                    // Action 577 reports the selection type. Shape presets use action 661 and line
                    // presets use action 662, each for both reading and applying.
                    return (int) getActionValue(577);
                }

                @Override
                void onShapePresetStyleChanged(int presetType) {
                    performAction(661, presetType);
                }

                @Override
                void onLinePresetStyleChanged(int presetType) {
                    performAction(662, presetType);
                }

                @Override
                int getSelectShapePresetStyle() {
                    return (int) getActionValue(661);
                }

                @Override
                int getSelectLinePresetStyle() {
                    return (int) getActionValue(662);
                }
            };
        } else if (optionId == R.id.yozo_ui_option_id_color_gradient) {
            return new ObjectGradientFillOption() {
            };
        }
        // Ids not handled above get the base class's shared options.
        return super.createOptionInstance(optionId);
    }

    @Override
    protected QuickOptionAbstract createQuickOptionInstance(int optionId) {
        if (optionId == R.id.yozo_ui_quick_option_ss_read_model) {
            return new SsQuickOptionReadMode();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_edit_model) {
            return new SsQuickOptionEditMode();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_cell_edit) {
            return new SsQuickOptionCellEdit();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_clear_cell) {
            return new SsQuickOptionCellClear();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_sign) {
            //填报流程-ss签名按钮
            ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.SIGN.getName());

            return new SsQuickOptionSign();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_chart) {
            return new SsQuickOptionChart();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_picture) {
            return new SsQuickOptionPicture();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_picture_rotate) {
            //填报流程-ss图片按钮【旋转】
            ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.ROTATE.getName());

            return new SsQuickOptionPictureRotate();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_picture_effect) {
            // The "more" entry opens the full picture effect panel.
            return new SubQuickOptionPictureEffect() {
                @Override
                public void onEffectMore() {
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_picture_effect_more);
                }
            };
        } else if (optionId == R.id.yozo_ui_quick_option_ss_shape) {
            return new SsQuickOptionShape();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_shape_rotate) {
            //填报流程-ss形状按钮【旋转】
            ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.ROTATE.getName());
            // Shape rotation reuses the picture rotate quick option.
            return new SsQuickOptionPictureRotate();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_shape_shadow) {
            return new SubQuickOptionPictureEffect() {
                @Override
                public void onEffectMore() {
                    // The "more" entry opens the full shape effect panel instead of the picture
                    // one.
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_effect_more);
                }
            };
        } else if (optionId == R.id.yozo_ui_quick_option_ss_text_box) {
            return new SsQuickOptionTextBox();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_shape_edit) {
            return new SsQuickOptionShapeEdit();
        } else if (optionId == R.id.yozo_ui_quick_option_ss_chart_sheet_edit) {
            return new SsQuickOptionChartSheetEdit();
        } else if (optionId == R.id.yozo_ui_ss_quick_option_id_text_box_text_styles) {
            return new SubQuickOptionTextStyle() {
                @Override
                void onMoreClicked() {
                    // Jumps to the SS edit main option, opened at its object section.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, R.id.yozo_ui_ss_edit_object);
                }
            };
        }

        // Quick options not handled above come from the base class.
        return super.createQuickOptionInstance(optionId);
    }

    @Override
    protected void fixOfficeViewScrollY(boolean isVerticalScroll) {
        if (isReadViewMode()) {
            float titleWrapY = titleWrap.getTranslationY();
            // In read mode the scroll position is derived from the negative title height minus the
            // title wrapper's translation, rounded. For example, a height of 120 and a translation
            // of -40 give -120 + 40 = -80.
            officeViewContainerSetScrollY(getOfficeViewScrollY(Math.round(-titleHeight - titleWrapY)), 103);
        }
    }

    @Override
    protected int getAppBottomOffset() {
        // If the bottom frame is not in the layout, the offset is 0. A view that has not been laid
        // out yet also reports a height of 0.
        View bottomView = activity.findViewById(com.syrotro.upgrade.R.id.yozo_ss_frame_bottom);
        if (bottomView != null) {
            return bottomView.getHeight();
        }

        return 0;
    }


    @Override
    public void dispatchOnMultiWindowModeChanged(int fromState, int fromX, int fromY, int toState, int toX, int toY) {
        // The base handler runs first, so the cell-head refresh and option refresh below act on
        // its updated state.
        super.dispatchOnMultiWindowModeChanged(fromState, fromX, fromY, toState, toX, toY);
        // the cell head view is refreshed only when none of these transitions apply
        boolean skipRefresh = false;
        // Only these cases skip the refresh: a Y change within state 0 or within state 7, a Y
        // change between the pairs 1/4, 3/6 or 2/5, or no change at all. A move that changes only
        // X while the state stays 0, for example, still triggers action 856.
        if (fromState == 0 && toState == 0 && fromY != toY) {
            /*若是全窗口调整窗口高度*/
            skipRefresh = true;
        } else if ((fromState == 1 && toState == 4
                || fromState == 4 && toState == 1)
                && fromY != toY) {
            skipRefresh = true;
        } else if ((fromState == 3 && toState == 6
                || fromState == 6 && toState == 3)
                && fromY != toY) {
            skipRefresh = true;
        } else if ((fromState == 2 && toState == 5
                || fromState == 5 && toState == 2)
                && fromY != toY) {
            skipRefresh = true;
        } else if (fromState == 7 && toState == 7 && fromY != toY) {
            skipRefresh = true;
        } else if ((fromState == toState && fromX == toX && fromY == toY)) {
            skipRefresh = true;
        }

        if (!skipRefresh) {
            performAction(856, null);
        }
        // The open option panel is refreshed after every transition, including those that skip
        // action 856. The null check covers the case where no panel has been created.
        if (optionView != null) {
            optionView.refreshCurrentOption();
        }
    }

    @Override
    protected int getSignMainOptionId() {
        return R.id.yozo_ui_main_option_id_ss_sign;
    }

    @Override
    protected int getThemeRes() {
        return R.style.yozo_ui_ss_style_phone;

    }

    /**
     * Returns silently without a SheetView. An empty or null name shows an error, and a
     * non-searchable sheet returns without searching. Only a located range closes the find layout.
     */
    public void gotoLocationCell(String cellName) {
        SheetView sheetView = (SheetView) getActionValue(605);
        if (sheetView == null) {
            return;
        }
        if (cellName == null || cellName.length() == 0) {
            AwManager.showErrorKey("w1_prompt_cell_location");
            return;
        }

        boolean searchable = sheetView.isSearchable();
        if (!searchable)
            return;
        RangeEditHelper helper = new RangeEditHelper(sheetView.getModel());
        Object range = helper.resolveInput(cellName, false);
        if (range == null) {
            Worksheet activeSheet = sheetView.getActiveSheet();
            int protectOption = activeSheet.getProtectOption();
            if (activeSheet.isProtected() && (protectOption & 1) == 0 && (protectOption & 2) == 0) {
            }
        } else {
            ((AppFrameActivity) activity).hideFindLayout();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 20006:
                // msg.obj must be a String, since the zoom text comes from action 14.
                String text = (String) msg.obj;
                zoomValueView.setVisibility(View.VISIBLE);
                zoomValueView.bringToFront();
                zoomValueView.setText(text);
                // Dropping the pending 20007 before re-posting restarts the timer, so the zoom
                // label hides 700 ms after the last zoom update rather than the first.
                handler.removeMessages(20007);
                handler.sendEmptyMessageDelayed(20007, 700);
                return true;
            // 20007 can arrive after the view is gone, hence the null check here but not in 20006.
            case 20007:
                if (zoomValueView != null)
                    zoomValueView.setVisibility(View.GONE);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected int[] getBottomToolbarVisibleItem() {
        // The first slot is change-orientation when auto-rotate is off and lock-orientation
        // otherwise. Favorite is added only for non-XSpace files on devices that support it,
        // giving 6 items instead of 5.
        boolean autoRotateOff = UiUtil.isAutoRotateOff(activity);
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isFavoriteSupport = VivoUtils.isFavoriteSupport(activity);
        int id = R.id.yozo_ui_bottom_toolbar_screen_change_orientation;
        if (!isXSpaceFile && isFavoriteSupport) {
            return new int[]{(autoRotateOff ? id : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation),
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_cardview,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_favorite,
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter,
                    R.id.yozo_ui_bottom_toolbar_search
            };
        }
        return new int[]{(autoRotateOff ? id : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation),
                com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_cardview,
                R.id.yozo_ui_bottom_toolbar_share,
                com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter,
                R.id.yozo_ui_bottom_toolbar_search
        };
    }

    @Override
    public void init() {
        super.init();
        textColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
        // Opaque white in ARGB, all four bytes 0xff.
        fillColor = 0xffffffff;
        optionView.setSoftInputDrawable(R.drawable.yozo_ui_option_view_soft_input_ss);
        optionView.setExpandButtonDrawable(R.drawable.yozo_ui_option_view_expand_ss);
        performAction(598, Boolean.TRUE);
        // Edit is the main option selected at start, paired with the edit-model quick option
        // below.
        optionView.setMainOptions(R.array.yozo_ui_main_option_ss, R.id.yozo_ui_main_option_id_ss_edit);//default option
        showQuickOption(R.id.yozo_ui_quick_option_ss_edit_model);// default quick option
        setupFrameBottom();
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_lock_orientation_ss);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_change_orientation_ss);
        setBottomToolbarItem();
        updateToolbarScreenOrientation(false);

    }

    @Override
    protected void onAppActionPerformed(int actionID, Object value) {
        switch (actionID) {
            // Only when action 583 reports TRUE are 428 and then 886 performed; otherwise this
            // action does nothing here.
            case 886:
                Boolean lock = (Boolean) getActionValue(583);
                if (Boolean.TRUE.equals(lock)) {
                    performAction(428, null);
                    performAction(886, null);
                }
                break;
            case 14:
                // The text is handed to the handler as message 20006 rather than set on the view
                // here.
                String text = (String) value;
                handler.obtainMessage(20006, text)
                        .sendToTarget();
                break;
            case 695:
                Object sheetViewtmp = getActionValue(605);
                if (null != tv_hyperlink_select && null != sheetViewtmp) {
                    SheetView sheetView = (SheetView) sheetViewtmp;
                    String celIndex = "";
                    int row = 0;
                    if (null != value) {
                        BasicRange range = (BasicRange) value;
                        int column = range.getStartColumn();
                        row = range.getStartRow();
                        celIndex = sheetView.getActiveSheet().revertColumn(column);
                    } else {
                        //在选中超链接单元格后，点击空白处没有点选单元格时，退出超链接选择
                        if(isSelectedHyperlinkCell){
                            sheetView.setHyperlinkStatus(false);
                            insertHyperlink(null);
                            quitHyperlinkView();
                            return;
                        }

                        if (null != sheetView.getActiveSheet()) {
                            int column = sheetView.getActiveSheet().getActiveColumn();
                            row = sheetView.getActiveSheet().getActiveRow();
                            celIndex = sheetView.getActiveSheet().revertColumn(column);
                        }
                    }
                    // Rows are zero-based, so the label shows row + 1; start row 0 is shown as
                    // "1". If the active sheet is null, celIndex stays "" and row stays 0, so the
                    // cell part is just "1".
                    tv_hyperlink_select.setText(String.format(activity.getString(R.string.yozo_ui_ss_text_hyperlink_cell),
                            sheetView.getActiveSheet(), celIndex + String.valueOf(row + 1)));
                }
                break;
            case 597:
                if (value instanceof Object[]) {
                    Object[] args = (Object[]) value;
                    boolean withAnimation = (Boolean) args[0];
                    boolean fullScreen = (Boolean) args[1];
                    if (withAnimation) {
                        if (fullScreen) {
                            setFullScreen(false, withAnimation);
                        } else {
                            setFullScreen(true, withAnimation);
                        }
                    } else {
                        if (fullScreen) {
                            setFullScreen(false);
                        } else {
                            setFullScreen(true);
                        }
                    }
                } else {
                    boolean fullScreen = (Boolean) value;
                    if (fullScreen) {
                        setFullScreen(false);
                    } else {
                        setFullScreen(true);
                    }
                }
                setStatusBarShowOrHide();
                break;
            case 789:
                optionView.setExpanded(false);
                break;
            case 697:
                activity.hideSoftInput();
                // Hides the keyboard before inserting; a null value is passed on as a null
                // hyperlink.
                insertHyperlink(value == null ? null : (HyperLink) value);
                break;
            default:
                super.onAppActionPerformed(actionID, value);
                break;
        }
    }


    @Override
    protected void onAppSelectionChanged(int selectedType, int selectedIndex) {
        //处于选区范围选择模式时，不去切换Option，并隐藏软键盘按钮
        if (isInSelectRange) {
            performAction(598, Boolean.TRUE);
            optionView.setSoftInputVisible(false);
            return;
        }
        // default handles every selectedType except 2, including 3, which is checked further down.
        switch (selectedType) {
            default:
                optionView.setSoftInputVisible(true);
                int func_id = ((Integer) getActionValue(577)).intValue();
                // editMode is reset to 0 only on this branch. For func_id 9 with selectedType
                // other than 1, for func_id 5 without a textbox, and for any other func_id,
                // editMode keeps whatever value the previous selection left.
                if (func_id == 12) {

                    this.editMode = 0;//文档编辑模式
                    Object sheetView = getActionValue(605);
                    if (sheetView != null) {
                        SheetView sheetView1 = (SheetView) sheetView;
                        if (sheetView1.isEditing()) {
                            this.editMode = 1;//单元格编辑
                        }
                    }
                } else if (func_id == 9) {
                    if (selectedType == 1) {
                        this.editMode = 2;//浮动对象编辑
                    }
                } else if (func_id == 1) {
                    this.editMode = 3;//图表编辑
                } else if (func_id == 5) {
                    boolean isTextbox = (boolean) getActionValue(578);
                    if (isTextbox)
                        this.editMode = 2;//浮动对象编辑
                }
                if (this.editMode == 1) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss_cell_edit);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_cell_edit);


                } else if (this.editMode == 2) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_edit);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_shape_edit);
                    performAction(583, false);
                } else if (this.editMode == 3) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss_sheet_chart_edit, R.id.yozo_ui_main_option_id_ss_file);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_chart_sheet_edit);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_edit_model);
                }

                // With selectedType 3, the user stays on View, Edit, Insert, Formula or Sign
                // instead of being switched to Edit. The optionView tag takes precedence over
                // currentMainOption(), and -1 means no option is current.
                if (selectedType == 3) {
                    int currentMainOption = optionView.getTag() == null ? optionView.currentMainOption() : (int) optionView.getTag();
                    if (currentMainOption != -1) {
                        if (currentMainOption == R.id.yozo_ui_main_option_id_ss_view
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_edit
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_insert
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_formula
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_sign) {
                            return;
                        }
                    }
                }

                Object actionValue = getActionValue(605);
                // The soft input is requested only when no cell is being edited. With no SheetView
                // (null) it is requested as well.
                boolean showSoftInput = actionValue == null || !((SheetView) actionValue).isEditing();
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_ss_edit, showSoftInput);
                break;
            case 2://选中浮动对象

                this.editMode = 2;
                performAction(583, false);
                performAction(599, null);

                func_id = ((Integer) getActionValue(577)).intValue();
                // Only func_id 5 keeps the keyboard up when a floating object is selected.
                if (func_id != 5) {
                    hideSoftInput(null);
                }
                switch (func_id) {
                    case 4:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_chart_selected, R.id.yozo_ui_main_option_id_ss_chart);
                        optionView.setSoftInputVisible(false);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_chart);
                        break;
                    case 10:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_selected, R.id.yozo_ui_main_option_id_ss_shape);
                        optionView.setSoftInputVisible(false);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_shape);
                        break;
                    case 8:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_picture_selected, R.id.yozo_ui_main_option_id_ss_picture);
                        optionView.setSoftInputVisible(false);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_picture);
                        break;
                    case 5:
                    case 9:
                        // selectedIndex 0 opens the shape-edit option set on Edit; any other index
                        // opens the shape-selected set on Shape.
                        if (selectedIndex == 0) {
                            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_edit, R.id.yozo_ui_main_option_id_ss_edit);
                        } else {
                            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_selected, R.id.yozo_ui_main_option_id_ss_shape);
                        }
                        optionView.setSoftInputVisible(true);
                        // func_id 5 always uses the shape-edit quick option; only func_id 9 checks
                        // action 578 to tell a textbox from a shape.
                        if (func_id == 5) {
                            showQuickOption(R.id.yozo_ui_quick_option_ss_shape_edit);
                            break;
                        } else {
                            boolean isTextbox = (boolean) getActionValue(578);

                            if (isTextbox) {
                                showQuickOption(R.id.yozo_ui_quick_option_ss_text_box);
                            } else {
                                showQuickOption(R.id.yozo_ui_quick_option_ss_shape);
                            }
                            break;
                        }

                    default:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_selected, R.id.yozo_ui_main_option_id_ss_shape);
                        optionView.setSoftInputVisible(true);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_shape);
                        break;
                }
                break;

        }
    }

    @Override
    protected void onKeyboardChanged(boolean keyboardVisible, int height) {
        super.onKeyboardChanged(keyboardVisible, height);
        // Only when the keyboard closes in landscape outside read mode. The handler is posted so
        // it runs after this callback returns.
        if (!keyboardVisible && !isReadViewMode()) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                handler.post(() -> scrollActiveCellIntoView());
            }
        }
    }

    @Override
    public void onExpandAnimator(boolean expanded, boolean isDown, OptionView.AnimatorValueHolder holder) {
        super.onExpandAnimator(expanded, isDown, holder);
        changeOfficeViewContainerLayout(isDown);
    }

    @Override
    protected void onBottomToolbarItemClicked(AbstractToolbar toolbar, int itemId) {
        // Card view is reported and recorded as the preview state before its tip dialog is shown.
        if (itemId == com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_cardview) {
            //卡片式阅读
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.SS.getType(), OS3_1Parameter.BottomFunction.CARDVIEW.getName());
            ReportHelper.reportDocStatEvent(ReportHelper.DocStat.Preview.getName());
            doc_state = ReportHelper.DocStat.Preview.getName();
            showCardViewTipDialog(showCardViewTask);
        } else {
            super.onBottomToolbarItemClicked(toolbar, itemId);
        }
    }

    @Override
    protected void onBottomToolbarItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean checked) {
        //筛选列表
        if (itemId == com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.SS.getType(), OS3_1Parameter.BottomFunction.SELECT.getName());
            performAction(494, null);
            ReportHelper.reportSevenSeven(ReportTypeEdit.ExcelViewOption.FILTER.getName());
            // The checked argument is ignored; the toolbar check mark is set from the filter state
            // read back after toggling, so it matches the sheet rather than the tap.
            boolean hasFilter = (boolean) getActionValue(494);
            if (null != bottomToolbar) {
                bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, hasFilter);
            }
        } else {
            super.onBottomToolbarItemCheckedChanged(toolbar, itemId, checked);
        }


    }


    @Override
    public void onReportOpen(String doc_type) {
    }

    @Override
    public void onReportOpen() {
    }

    @Override
    public void onReportUpgrade() {
    }

    @Override
    public void onReportSend(String doc_type) {
    }

    @Override
    public void onReportSend() {
    }

    @Override
    public void onReportFeedBack() {
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        super.onExpandChanged(expanded);
        if (expanded) {
            performAction(613, null);
        } else {
            if (!isReadViewMode()) {
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // After a collapse in landscape outside read mode, the follow-up waits 250 ms;
                    // expanding instead performs 613 at once.
                    handler.postDelayed(() -> scrollActiveCellIntoView(),  250);
                }
            }
        }
    }

    /**
     * The keyboard closed or the option panel finished collapsing in landscape: the sheet has its
     * height back, so the active cell is scrolled into view again.
     */
    private void scrollActiveCellIntoView() {
        Object pane = MainApp.getInstance().getActivePane();
        if (pane instanceof SheetView) {
            ((SheetView) pane).scrollToActiveCell(0.3f);
        }
    }

    @Override
    public void onMainOptionSelected(int mainOptionId, String mainOptionName) {
        // The previous option is captured before showOption changes the tag, so it can be restored
        // below. It falls back to the Edit option when no tag is set.
        int preOptionId = optionView.getTag() != null ? (int) optionView.getTag() : R.id.yozo_ui_main_option_id_ss_edit;
        ViewControllerBase.OptionAbstract currentOptionLayout = showOption(mainOptionId);
        //report
        if (mainOptionId == R.id.yozo_ui_main_option_id_ss_file) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.FILE;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_view) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.VIEW;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_edit) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.EDIT;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_insert) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.INSERT;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_formula) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.FORMULA;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_sign) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.SIGN;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
            showScrollWidthTwoFingerTipDialog(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_shape) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.SHAPE;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_picture) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.PICTURE;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_chart) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.CHART;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        }
        // signState 0 skips all sign handling. Selecting Sign while the state is not 2 tries to
        // enter sign mode; selecting any other option while the state is 2 leaves it.
        int signState = (Integer) getActionValue(517);
        if (signState != 0) {
            if (mainOptionId == R.id.yozo_ui_main_option_id_ss_sign) {
                if (signState != 2) {
                    Integer defaultSignState = getDefaultSignState(currentOptionLayout);
                    // A null or -1 default sign state aborts before the find layout is hidden or
                    // 481 is performed.
                    if (defaultSignState == null || defaultSignState == -1) {
                        return;
                    }
                    ((AppFrameActivity) activity).hideFindLayout();
                    performAction(481, null);
                    Boolean jgqErrEnd = (Boolean) getActionValue(680);
                    if (jgqErrEnd != null && jgqErrEnd) {
                        final int finalPreOptionId = preOptionId;
                        // After action 680 reports TRUE, the switch back to the previous option is
                        // posted, so it runs after this selection callback has returned instead of
                        // re-entering it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                optionView.switchMainOption(finalPreOptionId);
                            }
                        });
                        return;
                    }
                    onSignModeChanged(true);
                    optionView.refreshCurrentOption();
                } else {
                    onSignModeChanged(true);
                }
            } else if (signState == 2) {
                performAction(429, null);
                performAction(355, null);
                onSignModeChanged(false);
            }
        }
    }

    @Override
    public void onMoreDialogCall(int itemId, Object tag) {
        if (itemId == 25) {
            // XSpace and safe-box files show a reminder first, and save-as runs only from
            // confirmExport. The message is chosen by the XSpace check first, so a file that is
            // both gets the XSpace text.
            if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                //弹窗提示
                PrintRemindPhoneVDialog printVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        saveasNew(false);
                    }
                });
                printVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ? R.string.yozo_ui_save_as_remind_content : R.string.yozo_ui_save_as_safe_remind_content);
                printVDialog.showPrintRemindVDialog();
            } else {
                saveasNew(false);
            }
            // The save-as report is sent as soon as the item is chosen, whether or not the
            // reminder is later confirmed.
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
            return;
        }

        if (itemId == 20) {
            Object sheetViewObj = getActionValue(605);
            // Only a non-searchable SheetView blocks the find layout; if 605 yields no SheetView,
            // the layout is still shown.
            if (sheetViewObj instanceof SheetView) {
                SheetView sheetView = (SheetView) sheetViewObj;
                if (!sheetView.isSearchable()) {//查找被保护的会出现异常
                    return;
                }
            }
            ((AppFrameActivity) activity).showFindLayout(1);
            ReportTypeEdit.ExcelViewOption excelViewOption = ReportTypeEdit.ExcelViewOption.LOCATION;
            ReportHelper.reportSevenSeven(excelViewOption.getName());

            return;
        }

        if (itemId == 21) {
            performAction(278, null);
            ReportTypeEdit.ExcelViewOption excelViewOption = ReportTypeEdit.ExcelViewOption.HUNDRED_PERCENT;
            ReportHelper.reportSevenSeven(excelViewOption.getName());
            return;
        }

        if (itemId == 22) {
            // Any value above -1 from 363 counts as frozen, and a second tap unfreezes. The int
            // cast assumes 363 always yields a non-null number.
            boolean isFreezing = (int) getActionValue(363) > -1;
            if (isFreezing) {
                performAction(363, false);
            } else {

                final VigourDialogBuilder builder = new VigourDialogBuilder(activity, -1);
                builder.setTitle(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze));

                // The position of each entry is the 'which' index given to performChoiceAction: 0
                // current position, 1 first row, 2 first column. Reordering this array changes
                // what each choice does.
                String[] data = {
                        activity.getResources().getString(R.string.yozo_ui_ss_option_text_view_freeze_current_position_read),
                        activity.getResources().getString(R.string.yozo_ui_ss_option_text_view_freeze_first_row_read),
                        activity.getResources().getString(R.string.yozo_ui_ss_option_text_view_freeze_first_column_read)};
                builder.setItems(data, (dialog, which) -> performChoiceAction(dialog, which));
                builder.setNegativeButton(com.syrotro.appres.R.string.yozo_ui_cancel, (dialog, which) -> dismissFreezeDialog(dialog, which));
                // The dialog is kept in a field so it can be dismissed later.
                freezeDialog = builder.create();
                freezeDialog.show();
            }
            return;
        }
        if (itemId == 28) {
            // Both export items pass 1; the boolean is true for the long-picture export and false
            // for the per-page export, as the report names show.
            exportSSpicture(1, true);
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
            return;
        }
        if (itemId == 29) {
            exportSSpicture(1, false);
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
            return;
        }
        super.onMoreDialogCall(itemId, tag);
    }

    @Override
    protected void onSwitchMode(boolean beRead) {
        super.onSwitchMode(beRead);
        changeOfficeViewLayoutParam(beRead);
        if (beRead) {//阅读模式
            performAction(583, false);
            performAction(584, false);
            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_read_mode, R.id.yozo_ui_main_option_id_ss_file);
            if (optionView.isExpanded()) {
                optionView.setExpanded(false);
            }
            performAction(599, null);
            showQuickOption(R.id.yozo_ui_quick_option_ss_read_model);

            activity.hideSoftInput();

            if (bottomToolbar != null) {
                // The filter toggle mirrors action 494, which must return a non-null Boolean.
                boolean isFiltering = (Boolean) getActionValue(494);
                bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, isFiltering);
            }
            // Read mode returns here, so the edit-mode steps below never run for it.
            return;
        }

        //编辑模式
        int mainOptionLabel = R.id.yozo_ui_main_option_id_ss_file;
        int selectType = (int) getActionValue(577);
        // Selection type 8 is a picture. It gets its own option set and the soft keyboard is
        // hidden.
        if (selectType == 8) {
            //选中图片
            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_picture_selected, R.id.yozo_ui_main_option_id_ss_picture);
            optionView.setSoftInputVisible(false);
            showQuickOption(R.id.yozo_ui_quick_option_ss_picture);
        } else {
            int mainOptionRes = R.array.yozo_ui_main_option_ss;
            int quickOptionRes = R.id.yozo_ui_quick_option_ss_edit_model;
            //在变量中提取table
            Object tableObj = getActionValue(605);
            // When 605 yields nothing, table keeps its previous value and the plain edit layout is
            // used.
            if (tableObj != null) {
                table = (SheetView) tableObj;
                Worksheet worksheet = table.getActiveSheet();
                // A chart sheet keeps the file label as the default main option. Normal sheets
                // open on the edit label.
                if (worksheet != null && worksheet.isChartSheet()) {
                    mainOptionRes = R.array.yozo_ui_main_option_ss_sheet_chart_edit;
                    quickOptionRes = R.id.yozo_ui_quick_option_ss_chart_sheet_edit;
                } else {
                    mainOptionLabel = R.id.yozo_ui_main_option_id_ss_edit;
                }
            } else {
                mainOptionLabel = R.id.yozo_ui_main_option_id_ss_edit;
            }

            //quick option
            showQuickOption(quickOptionRes);
            //主option
            optionView.setMainOptions(mainOptionRes, mainOptionLabel);
        }

        if (optionView.isExpanded()) {
            optionView.setExpanded(false);
        }
        performAction(584, true);
        performAction(599, null);

    }

    @Override
    public void preInit() {
        super.preInit();
        // Eye protection reads its setting from the "Yozo_options" preferences.
        SharePrefsHelper sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");
        performAction(583, false);
        performAction(584, true);
        openEyeProtectionMode(sharePrefsHelper);
        if (bottomToolbar != null) {
            boolean isFiltering = (Boolean) getActionValue(494);
            bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, isFiltering);
        }
    }

    @Override
    public void resetNoTitleViewContainerScrollY() {
        if (officeViewContainer == null) {
            return;
        }
        int scrollY = 0;
        if (!DeviceInfo2.isFolded(activity)) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(activity, windowInfo) && windowInfo.position == 3) {
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity, activity.getWindow());
                scrollY = -statusBarHeight;
            }
        }
        officeViewContainerSetScrollY(scrollY, 104);
    }

    @Override
    protected float scrollToShowOrHideTitle(float distanceY, int top, int bottom, int eventId) {
        if (isReadViewMode()) {
            int scrollY = officeViewContainer.getScrollY();
            float titleTranslationY = titleWrap.getTranslationY();
            // The title tag must already hold a Boolean; unboxing a missing tag throws here.
            Boolean isHidingTitle = (Boolean) titleWrap.getTag();
            if (isHidingTitle) {//进入持续下拉状态
                if (distanceY < 0) {//向下滑
                    // The title slides back down but never below 0. Example: titleHeight 120,
                    // translation -120, distanceY -50 gives translation -70 and container scroll
                    // -50, and no distance is left over. With distanceY -200, translation stops at
                    // 0, scroll is -120 and -80 passes on to the content.
                    float translationY = Math.min(titleTranslationY - distanceY, 0);
                    if (translationY != titleTranslationY) {
                        titleWrap.setTranslationY(translationY);
                        changeBottomToolbarScrollParam();
                    }
                    int scroll = Math.round(-titleHeight - translationY);
                    officeViewContainerSetScrollY(scroll, 100);
                    //剩下的应该滑的距离
                    distanceY += translationY - titleTranslationY;
                } else {//向上滑
                    float translationY = Math.max(titleTranslationY - distanceY, -titleHeight);
                    // On an upward drag the title only starts hiding once the content top is at
                    // least one title height down; the computed translation only tells whether
                    // anything would change.
                    if (translationY != titleTranslationY && top >= titleHeight && needStartTitleScrollAnimation(-1f)) {
                        animationScrollTitle(-1f);
                    }
                }
            } else {//进入持续上拉状态
                if (distanceY < 0) {//向下滑
                    // At the bottom the distance is returned untouched, so the title is not shown.
                    if (top + distanceY >= bottom) {//到达底部
                        return  distanceY;
                    }
                    if (titleWrap.getVisibility() != View.VISIBLE) {
                        titleWrap.setVisibility(View.VISIBLE);
                        // The bottom toolbar stays hidden while the verify dialog is up, even
                        // though the title comes back.
                        if(!showVerifyDialog){
                            bottomToolbarContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    if (needStartTitleScrollAnimation(1f)) {
                        animationScrollTitle(1f);
                    }
                    // Once the show animation starts, the content gets exactly the gap from top to
                    // bottom, not the finger distance.
                    distanceY = bottom - top;
                } else {//向上滑
                    boolean needScroll = false;
                    int statusBarHeight = 0;
                    // 非折叠状态下的多窗口底部位置需要让出状态栏高度
                    if (!DeviceInfo2.isFolded(activity)) {
                        if (castActivity().getMultiWindowMode() != 0
                                && castActivity().getMultiWindowPosition() == 3) {
                            needScroll = true;
                            statusBarHeight = StatusBarUtil.getStatusBarHeight(activity, activity.getWindow());
                        }
                    }

                    float offsetY = scrollY + distanceY;
                    // The floor is -statusBarHeight in the bottom window of a split screen and 0
                    // otherwise. The container never scrolls past it, and the title follows the
                    // offset. Example: titleHeight 120, scrollY -120, distanceY 50 gives offset
                    // -70 and translation -50, and the drag is fully used.
                    if (offsetY < (needScroll ? -statusBarHeight : 0)) {
                        int offset = Math.round(Math.max(offsetY, -(needScroll ? statusBarHeight : titleHeight)));
                        officeViewContainerSetScrollY(offset, 101);
                        titleWrap.setTranslationY(-(titleHeight + offset));
                        changeBottomToolbarScrollParam();
                        distanceY = 0;
                    } else {
                        officeViewContainerSetScrollY(needScroll ? -statusBarHeight : 0, 102);
                        titleWrap.setTranslationY(-titleHeight);
                        changeBottomToolbarScrollParam();
                        // Past the floor the title is fully hidden and only the rest goes on.
                        // Example: scrollY -30, distanceY 50, floor 0 gives scroll 0 and 20 left
                        // for the content.
                        distanceY += scrollY - (needScroll ? -statusBarHeight : 0);
                    }
                }
            }
        }
        return distanceY;
    }

    private class SsSignOption extends SignOption {

        private SsSignOption() {
            super();
        }

        @Override
        void init() {
            // The pen type list is replaced with the spreadsheet-specific array of sign types.
            OptionGroupRecyclerView signTypeOptionView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signTypeOptionView.setData(R.array.yozo_ui_option_group_ss_sign_type_group);
        }
    }

    private class SsEditFontNameOption extends CommonEditFontNameOption {

        private SsEditFontNameOption() {
            super();
        }

        @Override
        String getDefaultFont() {
            // Modes 0, 1 and 2 read the font name from different sources. Mode 0 reads index 1 of
            // a Vector returned for action 300. Modes 1 and 2 read index 1 of an Object[] returned
            // for action 55. A missing value gives null, and any other mode gives an empty string,
            // so callers see two different "no font" results.
            if (editMode == 0) {
                Vector cellInfoVector = (Vector) getActionValue(300);
                if (cellInfoVector == null) {
                    return null;
                } else {
                    return (String) cellInfoVector.get(1);
                }
            } else if (editMode == 1 || editMode == 2) {
                Object[] cellInfo = ((Object[]) getActionValue(55));
                if (cellInfo == null) {
                    return null;
                } else {
                    return (String) cellInfo[1];
                }
            }
            return "";
        }
    }

    private class SsQuickOptionSign extends QuickOptionSign {
        /**
         * Fills in the SS resource and option ids the base sign quick option works with.
         */
        SsQuickOptionSign() {
            super();
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_ss_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_ss_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_ss_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_ss_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_ss_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_ss_edit;
        }
    }

    public class SsQuickOptionChartSheetEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_chart_sheet_edit;
        }

        @Override
        void setViewState() {
        }
    }

    public class SsQuickOptionPicture extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            // Action 579 decides whether the clip item is offered.
            boolean isClipPicture = (boolean) getActionValue(579);
            return isClipPicture ? R.array.yozo_ui_quick_option_ss_picture : R.array.yozo_ui_quick_option_ss_picture_no_clip;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int resId) {
            return getSubQuickOptionImpl(resId);
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_picture_clip) {//裁剪
                ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.CUT.getName());
                performAction(622, null);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_layer) {//图层
                ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_picture_layer);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_border) {//轮廓
                ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.OUTLINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_picture, R.id.yozo_ui_ss_option_id_picture_broad);
            }
        }
    }

    public class SsQuickOptionPictureRotate extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_picture_rotate;
        }

        @Override
        void setViewState() {
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            // Action 568 takes true for right and false for left. Action 569 takes true for
            // horizontal and false for vertical.
            Boolean isRight = true;
            Boolean isHorizontal = true;
            if (resId == R.id.yozo_ui_ss_quick_option_id_picture_rotate_right) {//向右旋转
                performAction(568, isRight);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_rotate_left) {//向左旋转
                performAction(568, !isRight);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_flip_horizontal) {//水平翻转
                performAction(569, isHorizontal);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_flip_vertical) {//垂直翻转
                performAction(569, !isHorizontal);
            }
        }
    }

    public class SsQuickOptionChart extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_chart;
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            final int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_chart_datasource) {//图表数据源
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.DATA_SOURCE.getName());
                performAction(601, true);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_style) {//图表样式
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.CHART_STYLE.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_style);

            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_color_scheme) {//配色方案
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.CHANGE_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_color_scheme);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_elem) {//添加图表元素
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.CHART_ELEMENT.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_elem);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_switch_row_column) {//切换行列
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.SWITCH_ROW_COLUMN.getName());
                performAction(586, null);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_layer) {//图层
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_layer);
            }
        }
    }

    public class SsQuickOptionShapeEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_shape_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int resId) {
            return getSubQuickOptionImpl(resId);
        }

        @Override
        void setViewState() {
            boolean isBold = false;
            Object actionValue = getActionValue(55);
            if (actionValue != null) {
                // Index 3 of this array is the bold flag and index 2 is the text color. With no
                // value, bold shows as unchecked.
                Object[] info = (Object[]) actionValue;
                isBold = (Boolean) info[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold, isBold);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color, drawable);

        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {
                Integer color = null;
                Object actionValue = getActionValue(55);
                if (actionValue != null) {
                    Object[] info = (Object[]) actionValue;
                    color = (Integer) info[2];
                }
                // A known color that differs from the last chosen textColor is applied directly in
                // one tap. An unknown or equal color opens the full color panel instead. textColor
                // must be set before this runs, since it is unboxed.
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);

                } else {
                    // The main option is switched to edit first so the color panel opens under it.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_font_color_more);
                }
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_decrease) {
                performAction(688, false);
            }else if (resId == R.id.yozo_ui_quick_option_ss_sound_input) {
                optionView.setExpanded(true);
                cellEnterEditing(false);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int resId = buttonView.getId();
            if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                performAction(56, isChecked);
            }
        }
    }

    public class SsQuickOptionTextBox extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_text_box;
        }

        @Override
        void setViewState() {
            boolean isBold = false;
            Object actionValue = getActionValue(55);
            if (actionValue != null) {
                Object[] info = (Object[]) actionValue;
                isBold = (Boolean) info[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold, isBold);

            int fillColor = (int) getActionValue(88);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
            drawable = makeColorIcon(activity, drawable, fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_quick_option_id_text_box_fill_color, drawable);

            drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color, drawable);

        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_text_box_fill_color) {//填充色
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_fill_color_more);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_text_box_border) {//边框
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_shape, R.id.yozo_ui_ss_option_label_shape_border);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_text_box_layer) {//文本框图层
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_layer);
            } else if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {//字体颜色
                Integer color = null;
                // Edit modes 1 and 2 take the color from the same array as the shape editor. Mode
                // 0 takes it from the attribute Vector at index 2. Any other mode leaves it null,
                // so the panel opens.
                if (editMode == 1 || editMode == 2) {
                    Object actionValue = getActionValue(55);
                    if (actionValue != null) {
                        Object[] info = (Object[]) actionValue;
                        color = (Integer) info[2];
                    }
                } else if (editMode == 0) {
                    Vector attributes = (Vector) getActionValue(300);
                    if (attributes != null) {
                        color = (Integer) attributes.get(2);
                    }
                }
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);

                } else {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_font_color_more);
                }
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_decrease) {
                performAction(688, false);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int resId = buttonView.getId();
            if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                performAction(56, isChecked);
            }
        }

    }

    public class SsQuickOptionShape extends QuickOptionAbstract {

        boolean canFillColor;

        @Override
        public int getQuickOptionRes() {
            // canFillColor is cached here and read by setViewState, so this method must run first
            // or the fill icon reflects the previous selection.
            canFillColor = (Boolean) getActionValue(115);
            return canFillColor ? R.array.yozo_ui_quick_option_ss_shape : R.array.yozo_ui_quick_option_ss_shape_no_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int resId) {
            return getSubQuickOptionImpl(resId);
        }

        @Override
        void setViewState() {
            // Without fill support the no-edit list has no fill item, so no icon is drawn.
            if (canFillColor) {
                int fillColor = (int) getActionValue(88);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                drawable = makeColorIcon(activity, drawable, fillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_quick_option_id_shape_fill_color, drawable);
            }

        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_shape_fill_color) {
                ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.FILL_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_fill_color_more);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_shape_border) {
                ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.OUTLINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_shape, R.id.yozo_ui_ss_option_label_shape_border);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_shape_layer) {
                ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_layer);
            }
        }

    }

    private class SsQuickOptionReadMode extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_ss_read_quick_bar;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_ss_full_screen) {
                showFullScreen();
            } else if (id == R.id.yozo_ui_quick_option_ss_frozen) {
                // The state is read before toggling, so wasFrozen is the old state. A position above -1
                // means panes are frozen, and -1 means none.
                int frozenPos = (int) getActionValue(363);
                boolean wasFrozen = frozenPos > -1;
                performAction(363, !wasFrozen);
                // The icon and tooltip show the action the next tap will do, so they flip to match
                // the state after the toggle. If wasFrozen is true (now unfrozen), they offer freezing
                // again. This mirrors setViewState.
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_quick_option_ss_frozen,
                        wasFrozen ? R.drawable.yozo_ui_ss_sub_menu_item_icon_frozen
                                : R.drawable.yozo_ui_ss_sub_menu_item_icon_unfrozen
                );
                optionView.setQuickOptionItemTooltip(R.id.yozo_ui_quick_option_ss_frozen,
                        wasFrozen ? com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze
                                : com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_unfreeze);

                // This runs after the freeze toggle and the icon update.
                performAction(2, true);
            } else if (id == R.id.yozo_ui_quick_option_ss_sort_asc) {
                performAction(368, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_sort_desc) {
                performAction(369, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_position) {
                ((AppFrameActivity) activity).showFindLayout(1);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton checkView, boolean isChecked) {
            int id = checkView.getId();
            if (id == R.id.yozo_ui_quick_option_ss_filter) {
                performAction(494, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_hide_header) {
                // A checked box hides the item, so the flag passed is inverted.
                performAction(154, !isChecked);
            } else if (id == R.id.yozo_ui_quick_option_ss_hide_grid_line) {
                performAction(140, !isChecked);
            }
        }

        @Override
        void setViewState() {
            boolean auto = (boolean) getActionValue(494);
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_quick_option_ss_filter, auto);

            int frozenPos = (int) getActionValue(363);
            boolean frozen = frozenPos > -1;
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_quick_option_ss_frozen,
                    frozen ? R.drawable.yozo_ui_ss_sub_menu_item_icon_unfrozen
                            : R.drawable.yozo_ui_ss_sub_menu_item_icon_frozen
            );
            optionView.setQuickOptionItemTooltip(R.id.yozo_ui_quick_option_ss_frozen,
                    frozen ? com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_unfreeze
                            : com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze);

        }
    }

    private class SsQuickOptionEditMode extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_ss_edit_quick_bar;
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton checkView, boolean isChecked) {
            int id = checkView.getId();
            if (id == R.id.yozo_ui_quick_option_ss_merge_cell) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.MERGE_SPLIT.getName());
                // The merge state is read before the toggle and inverted, so isChecked is not
                // used. initMergeCell then re-reads it, so the check and tooltip follow the
                // document rather than the tap.
                boolean isMerge = getCellIsMerge();
                performAction(294, !isMerge);
                initMergeCell();
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.BOLD.getName());
                performAction(56, isChecked);
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_auto_wrap) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.AUTO_LINE_BREAK.getName());
                performAction(296, isChecked);
            }
        }

        private boolean getCellIsMerge() {
            boolean ret = false;
            try {
                // A null or non-Integer value throws here and is caught, leaving ret false. Only
                // bit 0 marks a merged cell.
                int mergeFlags = (Integer) getActionValue(294);
                ret = ((mergeFlags & 1) == 1);
            } catch (Exception e) {
            }
            return ret;
        }

        private void initMergeCell() {
            boolean isMerge = getCellIsMerge();
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_quick_option_ss_merge_cell, isMerge);
            optionView.setQuickOptionItemTooltip(R.id.yozo_ui_quick_option_ss_merge_cell,
                    isMerge ? R.string.yozo_ui_ss_option_text_cancel_merge_cells
                            : R.string.yozo_ui_ss_option_text_merge_cells);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.FONT_COLOR.getName());
                Integer color = null;
                // Modes 1 and 2 read the style array from action 55, where index 2 is the font
                // colour. Mode 0 reads the cell-style vector from action 300, where index 2 is
                // also the colour. Any other mode leaves color null.
                if (editMode == 1
                        || editMode == 2) {
                    Object[] stat = (Object[]) getActionValue(55);
                    if(stat != null) {
                        color = (Integer) stat[2];
                    }
                } else if (editMode == 0) {
                    Vector curCellStyle = (Vector) getActionValue(300);
                    if (curCellStyle != null) {
                        color = (Integer) curCellStyle.get(2);
                    }
                }

                // If the current colour is known and differs from textColor, the button applies
                // textColor directly. If they are equal or the colour is unknown, the full colour
                // picker opens instead. textColor is unboxed here, so it must be set whenever
                // color is non-null.
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_quick_option_ss_sound_input) {
                optionView.setExpanded(true);
                // Cell editing is entered before the sound-input option is shown.
                cellEnterEditing(false);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_cell_fill_color) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.FILL.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_cell_fill_color_more);
            } else if (id == R.id.yozo_ui_quick_option_ss_insert_cell) {
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_insert_cell);
            } else if (id == R.id.yozo_ui_quick_option_ss_delete_cell) {
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_delete_cell);
            } else if (id == R.id.yozo_ui_quick_option_ss_insert) {
                ReportHelper.reportSevenOne(ReportTypeEdit.ExcelMenu.INSERT.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_insert);
            }else if (id == R.id.yozo_ui_ss_sub_quick_option_id_card_view){
                ReportHelper.DocStat stat = ReportHelper.DocStat.Edit;
                ReportHelper.reportDocStatEvent(stat.getName());
                // The reported stat name is kept in doc_state before the card-view dialog opens.
                doc_state = stat.getName();
                showCardViewTipDialog(showCardViewTask);
            }
        }

        @Override
        void setViewState() {
            initMergeCell();
            // This unboxes directly, so action 296 must return a non-null Boolean.
            boolean autoWrap = (boolean) getActionValue(296);
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_auto_wrap,
                    autoWrap);


            Boolean isBold = false;
            if (editMode == 1
                    || editMode == 2) {
                Object[] stat = (Object[]) getActionValue(55);
                if(stat != null) {
                    isBold = (Boolean) stat[3];
                }
            } else if (editMode == 0) {
                // In mode 0 boldness comes from action 301 rather than from the style vector.
                isBold = (boolean) getActionValue(301);
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold,
                    isBold);

            Drawable iconOfFontColor = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            iconOfFontColor = makeColorIcon(activity, iconOfFontColor, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color,
                    iconOfFontColor);

            FlaggedValue fv = (FlaggedValue) getActionValue(240);
            Integer bkColor;
            // A fill colour is taken only when the flagged value exists and is not enabled. A
            // missing value falls back to -1, and so does every other case.
            if(fv != null && !fv.enabled) {
                bkColor = fv.value != null ? fv.value : -1;
            } else {
                bkColor = -1;
            }
            if(bkColor != null) {
                Drawable iconOfFillColor = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                iconOfFillColor = makeColorIcon(activity, iconOfFillColor, bkColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_cell_fill_color,
                        iconOfFillColor);
            }
            // The sign sub-option is shown only when action 517 reports 2, and removed otherwise.
            int edit = (int)getActionValue(517);
            if (edit == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_ss_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_ss_sign);
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id) {
            return getSubQuickOptionImpl(id);
        }
    }

    private class SsQuickOptionCellEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_ss_cell_select_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id) {
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {
                // The soft keyboard is asked to hide before the colour check runs.
                activity.hideSoftInput();
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.FONT_COLOR.getName());
                Integer color = null;
                if (editMode == 1
                        || editMode == 2) {
                    Object[] curCellStyle = (Object[]) getActionValue(55);
                    if(curCellStyle != null) {
                        color = (Integer) curCellStyle[2];
                    }
                } else if (editMode == 0) {
                    Vector<?> curCellStyle = (Vector<?>) getActionValue(300);
                    color = (Integer) curCellStyle.get(2);
                }

                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    final int callbackOption = R.id.yozo_ui_ss_option_id_font_color_more;
                    // The panel switch runs 100 ms later, after the soft-input hide requested
                    // above, instead of in the same call.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                            showOptionFromQuick(callbackOption);
                        }
                    }, 100);
                }

            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_new_line) {
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.CELL_LINE_BREAK.getName());
                performAction(391, null);
            } else if (id == R.id.yozo_ui_quick_option_ss_sound_input) {
                optionView.setExpanded(true);
                cellEnterEditing(false);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton checkView, boolean isChecked) {
            int id = checkView.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.BOLD.getName());
                performAction(56, isChecked);
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_font_strikeout) {
                ReportHelper.reportSevenTwo(ReportTypeEdit.ExcelMenuText.DELETE_LINE.getName());
                performAction(59, isChecked);
            }
        }

        @Override
        void setViewState() {
            Boolean isBold = false;
            Boolean isStrike = false;

            if (editMode == 1
                    || editMode == 2) {
                Object[] stat = (Object[]) getActionValue(55);
                if(stat != null) {
                    isBold = (Boolean) stat[3];
                    isStrike = (Boolean) stat[6];
                }
            } else if (editMode == 0) {
                Vector curCellStyle = (Vector) getActionValue(300);
                isBold = (Boolean) curCellStyle.get(7);
                // Strikeout counts as on only when the flag at index 9 is true and the count at
                // index 10 is positive.
                isStrike = ((Boolean) curCellStyle.get(9)) & (((Integer) curCellStyle.get(10) > 0));
            }

            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold,
                    isBold);
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_strikeout,
                    isStrike);

            Drawable iconOfFontColor = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            iconOfFontColor = makeColorIcon(activity, iconOfFontColor, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color,
                    iconOfFontColor);
        }
    }

    private class SsQuickOptionCellClear extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_ss_clear_cell_group;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // The button ids map to clear options: 0 clears everything, 1 clears content, and 2
            // clears format. Unknown ids return without performing any action.
            int option;
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_sub_quick_option_id_clear_cell_all) {
                option = 0;
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_clear_cell_content) {
                option = 1;
            } else if (id == R.id.yozo_ui_ss_sub_quick_option_id_clear_format) {
                option = 2;
            } else {
                return;
            }
            performAction(370, option);
        }

        @Override
        void setViewState() {
        }

        @Override
        public boolean hasMore() {
            // This group opens no further panel.
            return false;
        }
    }

    //region 设置单元格边框
    private class SsEditCellBorderOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView;

        SsEditCellBorderOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_cell_border_more, null);
            OptionGroupRecyclerView cellBorderGroupAll = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_all);
            cellBorderGroupAll.setData(R.array.yozo_ui_option_group_ss_cell_border_group_all);
            cellBorderGroupAll.setCallback(this);

            // The "more" entry is outside the preset group, so it uses a plain click listener
            // rather than the group callback.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_more).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }


        /**
         * The border page shows no state from the current selection, so nothing is updated here.
         */
        @Override
        void setViewState(Object actionValue) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            // Only clicks from the preset border group produce a border action. The group is
            // checked by the id of the view that calls back.
            if (groupRecyclerView.getId() == R.id.yozo_ui_ss_option_id_cell_border_all) {
                int type = 0;
                if (id == R.id.yozo_ui_ss_option_id_cell_border_all_border) {
                    type = 0;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
                    type = 1;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
                    type = 2;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_border_none) {
                    type = 3;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
                    type = 4;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
                    type = 5;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
                    type = 6;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
                    type = 7;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
                    type = 8;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
                    type = 9;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_left_oblique_border) {
                    type = 10;
                } else if (id == R.id.yozo_ui_ss_option_id_cell_border_right_oblique_border) {
                    type = 11;
                }
                // The clicked item picks a type from 0 to 11, in order from all borders to right
                // oblique. The colour is always black, and the last two values are always 0 and
                // 0.5f. An id not in the list leaves type at 0, which sends the same request as
                // all borders.
                performAction(146, new Object[]{type, Color.BLACK.getRGB(), 0, 0.5f});
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_cell_border_more) {
                // Every click on "more" builds and shows a new dialog.
                new CellBorderDialog(castActivity()).show();
            }
        }

    }

    //endregion

    //region 清除单元格
    private class SsClearCellOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView clearCellView;

        public SsClearCellOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_clear_cell));
            View contentView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            // The inflated layout's root view must itself be an OptionGroupRecyclerView, or this
            // cast throws.
            clearCellView = (OptionGroupRecyclerView) contentView;
            clearCellView.setData(R.array.yozo_ui_option_group_ss_clear_cell);
            clearCellView.setCallback(this);
        }

        @Override
        public View getView() {
            return clearCellView;
        }

        @Override
        void setViewState(Object o) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            // The outer controller is named explicitly so performAction is sent through
            // ViewControllerSS.
            ViewControllerAbstract controllerAbstract = ViewControllerSS.this;
            int viewId = 0;
            if (id == R.id.yozo_ui_ss_option_id_clear_cell_content) {
                viewId = 1;
            } else if (id == R.id.yozo_ui_ss_option_id_clear_cell_format) {
                viewId = 2;
            } else if (id == R.id.yozo_ui_ss_option_id_clear_cell_all) {
                viewId = 0;
            } else {
                // Clear all sends 0, so 0 cannot mean "no choice". Unknown ids must return here
                // instead of falling through to action 370.
                return;
            }
            controllerAbstract.performAction(370, viewId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }
    }

    //endregion

    //region 删除单元格

    private class SsDeleteCellOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView deleteCellView;

        public SsDeleteCellOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_delete_cell));
            View contentView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            // The root of the shared icon-text-mark layout is cast directly, the same as the clear
            // page.
            deleteCellView = (OptionGroupRecyclerView) contentView;
            deleteCellView.setData(R.array.yozo_ui_option_group_ss_delete_cell);
            deleteCellView.setCallback(this);
        }

        @Override
        public View getView() {
            return deleteCellView;
        }

        @Override
        void setViewState(Object o) {
            int selectedCellsType = (Integer) getActionValue(611);

            // Selection type 1 leaves only column deletion enabled, and type 2 leaves only row
            // deletion enabled. Type 3 disables all four items, and any other value enables all
            // four. All four items are set in every branch, so no state carries over from an
            // earlier selection.
            switch (selectedCellsType) {
                //当整行或整列被选择的时候，不能够选择移动
                case 1:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, true);
                    break;
                case 2:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, false);
                    break;
                case 3:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, false);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, false);
                    break;
                default:
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_left, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_move_up, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_row, true);
                    deleteCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_delete_cell_column, true);
                    break;
            }

            // The list is refreshed only after all four enabled flags are set, so a single redraw
            // shows the whole new state.
            deleteCellView.refresh();
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            int action = -1;
            if (id == R.id.yozo_ui_ss_option_id_delete_cell_move_left) {
                action = 232;
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell_move_up) {
                action = 233;
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell_row) {
                action = 234;
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell_column) {
                action = 235;
            }
            // The value -1 marks an id that matched no delete item, and in that case no action is
            // sent. Delete items map to 232 to 235 in list order.
            if (action != -1) {
                performAction(action, null);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }
    }

    //endregion

    //region 插入单元格

    private class SsInsertCellOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView insertCellView;

        public SsInsertCellOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_text_insert_cell));
            View contentView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            // The root of the shared layout is cast directly, so this page depends on the same
            // layout root type as the clear and delete pages.
            insertCellView = (OptionGroupRecyclerView) contentView;
            insertCellView.setData(R.array.yozo_ui_option_group_ss_insert_cell);
            insertCellView.setCallback(this);
        }

        @Override
        public View getView() {
            return insertCellView;
        }

        @Override
        void setViewState(Object o) {
            int selectedCellsType = (Integer) getActionValue(611);

            // This uses the same rules as the delete page: 1 keeps only column insertion, 2 keeps
            // only row insertion, 3 disables everything, and any other value enables everything.
            // Keep the two pages in step when changing either one.
            switch (selectedCellsType) {
                //当整行或整列被选择的时候，不能够选择移动
                case 1:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, true);
                    break;
                case 2:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, false);
                    break;
                case 3:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, false);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, false);
                    break;
                default:
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_right, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_move_down, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_row, true);
                    insertCellView.setItemEnabled(R.id.yozo_ui_ss_option_id_insert_cell_column, true);
                    break;
            }

            // The refresh is deferred until every flag is written, as on the delete page.
            insertCellView.refresh();
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupRecyclerView, int id) {
            int action = -1;
            if (id == R.id.yozo_ui_ss_option_id_insert_cell_move_right) {
                action = 228;
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell_move_down) {
                action = 229;
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell_row) {
                action = 230;
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell_column) {
                action = 231;
            }
            // Insert items map to 228 to 231 in list order, and -1 means no insert item matched.
            if (action != -1) {
                performAction(action, null);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int itemId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupRecyclerView, int groupId, int checkedSubId) {
        }
    }

    /**
     * 图表元素设置
     */
    private class SsChartElemOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback,
            OptionGroupCheckbox.OnCheckedChangeListener {

        private View detailView;

        private OptionGroupCheckbox chartTitleCheck; //是否显示标题
        private TextView chartTitleText; //标题文本
        private View disableCheckTitle; // 禁用标题勾选

        private OptionGroupCheckbox chartLegendCheck; //是否显示 图例
        private OptionGroupRecyclerView chartLegendRecyclerView;//图例列表
        private View disableCheckLegend; // 禁用图例勾选

        private OptionGroupCheckbox chartDataLebelCheck;//是否显示数据标签

        private View disableXAxis; //禁用主水平坐标
        private View disableYAxis;//禁用主纵坐标

        private OptionGroupRecyclerView locationRV;//标题显示位置


        SsChartElemOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_elem));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_elem, null);
            chartTitleCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title_check);
            chartTitleText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title);
            disableCheckTitle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title_unchecked);

            chartLegendCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_legend_check);
            chartLegendRecyclerView = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_legend_list);
            disableCheckLegend = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_legend_list_unchecked);

            chartDataLebelCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_label_check);

            View xAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis);
            xAxis.setOnClickListener(this);
            View yAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis);
            yAxis.setOnClickListener(this);
            disableXAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_unchecked);
            disableYAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_unchecked);

            chartTitleText.setOnClickListener(this);
            chartLegendRecyclerView.setCallback(this);

            locationRV = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title_location_list);
            locationRV.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

        }

        @Override
        public View getView() {
            return detailView;
        }


        @Override
        void setViewState(Object data) {
            //显示图表标题
            Boolean chartTitle = (Boolean) getActionValue(164);
            chartTitleCheck.setOnCheckedChangeListener(null);
            chartTitleCheck.setChecked(chartTitle);
            chartTitleCheck.setOnCheckedChangeListener(this);

            String title = (String) getActionValue(165) + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            chartTitleText.setText(title);
            if (chartTitle) {
                disableCheckTitle.setVisibility(View.GONE);
                chartTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                chartTitleText.setClickable(false);
            }
            int location = (int) activity.getActionValue(166);
            int alignmentId = -1;
            switch (location) {
                case 0:
                    alignmentId = R.id.yozo_ui_option_id_chart_title_top;
                    break;
                case 1:
                    alignmentId = R.id.yozo_ui_option_id_chart_title_cover;
                    break;
                default:
                    break;
            }
            if (alignmentId != -1) {
                locationRV.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group, alignmentId);
            }

            //图例
            Boolean chartLengend = (Boolean) getActionValue(167);
            chartLegendCheck.setOnCheckedChangeListener(null);
            chartLegendCheck.setChecked(chartLengend);
            chartLegendCheck.setOnCheckedChangeListener(this);
            if (chartLengend) {
                disableCheckLegend.setVisibility(View.GONE);
            } else {
                disableCheckLegend.setVisibility(View.VISIBLE);
            }
            int legendLocation = (int) getActionValue(168);
            switch (legendLocation) {
                case 1:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_bottom;
                    break;
                case 2:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_righttop;
                    break;
                case 3:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_top;
                    break;
                case 4:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
                case 5:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_left;
                    break;
                default:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
            }
            if (alignmentId != -1) {
                chartLegendRecyclerView.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_legend_group, alignmentId);
            }
            //显示数据标签
            Boolean chartDataLabel = (Boolean) getActionValue(170);
            chartDataLebelCheck.setOnCheckedChangeListener(null);
            chartDataLebelCheck.setChecked(chartDataLabel);
            chartDataLebelCheck.setOnCheckedChangeListener(this);
            disableXAxis.setVisibility(View.GONE);
            disableYAxis.setVisibility(View.GONE);
            //主水平坐标显示
            int[] types = (int[]) getActionValue(163);
            switch (types[0]) {   //图表类型
                case 3:
                    disableXAxis.setVisibility(View.VISIBLE);
                    disableYAxis.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    disableXAxis.setVisibility(View.VISIBLE);
                    disableYAxis.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    disableXAxis.setVisibility(View.VISIBLE);
                    break;
            }

        }

        // View.OnClickListener
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_title) {//标题
                ChartTitleDialog chartTitleDialog = new ChartTitleDialog(castActivity(), 0);
                chartTitleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String chartTitle) {
                        if (chartTitle == null || chartTitle.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            chartTitleText.setClickable(false);
                            chartTitleCheck.setOnCheckedChangeListener(null);
                            chartTitleCheck.setChecked(false);
                            chartTitleCheck.setOnCheckedChangeListener(SsChartElemOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            chartTitleText.setClickable(true);
                        }
                        String title1 = chartTitle + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        chartTitleText.setText(title1);
                    }
                });
                chartTitleDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartTitleDialog.showKeyboard();
                    }
                }, 100);
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem_xaxis || id == R.id.yozo_ui_ss_option_id_chart_elem_yaxis) {
                showOption(v.getId());
            }
        }

        // OnCheckedChangeListener
        @Override
        public void onCheckedChanged(final OptionGroupCheckbox checkBox, boolean isChecked) {
            int id = checkBox.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_title_check) {//标题
                performAction(164, isChecked);
                if (isChecked) {
                    String title = (String) getActionValue(165) + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.GONE);
                    chartTitleText.setClickable(true);
                    int alignmentId = locationRV.getGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group);
                    if (alignmentId == R.id.yozo_ui_option_id_chart_title_top) {//标题位于图表上方
                        activity.performAction(166, 0);
                    } else if (alignmentId == R.id.yozo_ui_option_id_chart_title_cover) {
                        activity.performAction(166, 1);
                    }
                } else {
                    String title = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.VISIBLE);
                    chartTitleText.setClickable(false);
                }
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem_legend_check) {//图例
                performAction(167, isChecked);
                if (isChecked) {
                    disableCheckLegend.setVisibility(View.GONE);
                } else {
                    disableCheckLegend.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem_label_check) {//数据标签
                performAction(170, isChecked);

            }

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int id, int checkedId) {
            if (checkedId == R.id.yozo_ui_option_id_chart_legend_bottom) {//图例位于底部
                performAction(168, 1);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_righttop) {//图例位于右上
                performAction(168, 2);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_top) {//图例位于顶部
                performAction(168, 3);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_left) {//图例位于左侧
                performAction(168, 5);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_right) {//图例位于右侧
                performAction(168, 4);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_top) {//标题位于图表上方
                activity.performAction(166, 0);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_cover) {
                activity.performAction(166, 1);
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int id) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int id, boolean checked) {

        }

    }

    //图表设置
    private class SsChartOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener,
            OptionGroupRecyclerView.Callback {

        private View detailView;

        private OptionGroupButton chartType;
        private OptionGroupButton chartStyle;
        private OptionGroupButton chartColor;
        private OptionGroupButton chartElem;
        private OptionGroupButton changeRowColum;
        private View chartTypeSLine;
        private View chartStyleSLine;
        private View chartColorSLine;
        private View chartElemSLine;
        private View changeRowColumSLine;

        private TextView chartBGText;
        private OptionGroupRecyclerView chartBG;
        private View chartBGSLine;

        SsChartOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart, null);

            View chartData = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_datasource);
            chartData.setOnClickListener(this);

            View context = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_layer);
            context.setOnClickListener(this);

            chartType = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type);
            chartStyle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_style);
            chartColor = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_color_scheme);
            chartElem = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem);
            changeRowColum = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_change_row_column);
            chartType.setOnClickListener(this);
            chartStyle.setOnClickListener(this);
            chartColor.setOnClickListener(this);
            chartElem.setOnClickListener(this);
            changeRowColum.setOnClickListener(this);

            chartTypeSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_line);
            chartStyleSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_style_line);
            chartColorSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_color_scheme_line);
            chartElemSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_line);
            changeRowColumSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_change_row_column_line);

            chartBGText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_background_color_text);
            chartBG = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_background_color);
            chartBG.setCallback(this);

            chartBGSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_background_color_line);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onQuickOptionClicked(int quickOptionId) {
            quickClickAction(quickOptionId);
        }

        @Override
        public int getQuickOptionRes(boolean isLandscape) {
            return 0;
        }

        @Override
        void setViewState(Object data) {
            if (ChartControl.isChartSourceSheetNull(null)) {//空的图表，不显示
                chartType.setVisibility(View.GONE);
                chartStyle.setVisibility(View.GONE);
                chartColor.setVisibility(View.GONE);
                chartElem.setVisibility(View.GONE);
                changeRowColum.setVisibility(View.GONE);
                chartTypeSLine.setVisibility(View.GONE);
                chartStyleSLine.setVisibility(View.GONE);
                chartColorSLine.setVisibility(View.GONE);
                chartElemSLine.setVisibility(View.GONE);
                changeRowColumSLine.setVisibility(View.GONE);

                chartBGText.setVisibility(View.GONE);
                chartBG.setVisibility(View.GONE);
                chartBGSLine.setVisibility(View.GONE);
            } else {
                chartType.setVisibility(View.VISIBLE);
                chartStyle.setVisibility(View.VISIBLE);
                chartColor.setVisibility(View.VISIBLE);
                chartElem.setVisibility(View.VISIBLE);
                changeRowColum.setVisibility(View.VISIBLE);
                chartTypeSLine.setVisibility(View.VISIBLE);
                chartStyleSLine.setVisibility(View.VISIBLE);
                chartColorSLine.setVisibility(View.VISIBLE);
                chartElemSLine.setVisibility(View.VISIBLE);
                changeRowColumSLine.setVisibility(View.VISIBLE);

                chartBGText.setVisibility(View.VISIBLE);
                chartBG.setVisibility(View.VISIBLE);
                chartBGSLine.setVisibility(View.VISIBLE);

            }
            Resources res = activity.getResources();
            int bgColor = (int) getActionValue(191);
            int colorId = -1;
            if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_black;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_blue;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_green;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_yellow;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_red;
            }
            chartBG.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_bg_color_group, colorId);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.yozo_ui_ss_option_id_chart_datasource) {//图表源文本
                performAction(601, true);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.DATA_SOURCE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_type) {//图表类型
                showOption(R.id.yozo_ui_ss_option_id_chart_type, 1);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHART_TYPE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_style) {//图表样式
                showOption(R.id.yozo_ui_ss_option_id_chart_style);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHART_STYLE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_color_scheme) {//图表更换颜色
                showOption(R.id.yozo_ui_ss_option_id_chart_color_scheme);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHANGE_COLOR.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem) {//图表元素设置
                showOption(R.id.yozo_ui_ss_option_id_chart_elem);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHART_ELEMENT.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_change_row_column) {//行列转换
                performAction(586, null);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.SWITCH_ROW_COLUMN.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_layer) {//上下文图表
                showOption(R.id.yozo_ui_ss_option_id_chart_layer);
            }
        }

        // OptionGroupRecyclerView.Callback
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int id, int checkedId) {
            if (recyclerView.getId() == R.id.yozo_ui_ss_option_id_chart_background_color) {
                Resources res = activity.getResources();
                int color = res.getColor(com.syrotro.upgrade.R.color.white);
                if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_black) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_blue) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_green) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_yellow) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_red) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                }
                performAction(191, color);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int id) {
            if (recyclerView.getId() == R.id.yozo_ui_ss_option_id_chart_background_color) {
                if (id == R.id.yozo_ui_option_id_chart_bg_color_more) {
                    int color = (int) getActionValue(191);
                    showOption(R.id.yozo_ui_option_id_chart_bg_color_more, color);
                    ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int id, boolean checked) {

        }
    }

	/**
	 * Top-level formula page that lists formula groups and opens the function-name list for the
	 * group the user taps.
	 */
	private class SsFormulaOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
		private OptionGroupRecyclerView detailView;

		SsFormulaOption() {
			super(true);
			detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_formula, null);

			detailView.setCallback(this);
			detailView.setData(R.array.yozo_ui_option_group_ss_formula_group);
		}

		@Override
		void setViewState(Object obj) {
		}

		@Override
		public View getView() {
			return detailView;
		}


		@Override
		public void onGroupCheckedChanged(OptionGroupRecyclerView view, int position, int row) {

		}

		@Override
		public void onItemCheckedChanged(OptionGroupRecyclerView view, int position, boolean isChecked) {

		}

		@Override
		public void onItemClicked(OptionGroupRecyclerView view, int position) {
			ReportHelper.reportSevenNine();
			// The clicked group position is passed on as the state for the name-list page.
			showOption(R.id.yozo_ui_ss_option_id_formula_name_list, position);
		}

		@Override
		public void onQuickOptionClicked(int id) {
			quickClickAction(id);
		}

		@Override
		public int getQuickOptionRes(boolean right) {
			return 0;
		}
	}

	private class SsFormulaNameListOption extends OptionAbstract implements AdapterView.OnItemClickListener {
		public static final String TYPE_RECENT = "最近使用";
		public static final String TYPE_AUTOSUM = "自动求和";
		public static final String TYPE_FINANCE = "财务";
		public static final String TYPE_LOGIC = "逻辑";
		public static final String TYPE_TEXT = "文本";
		public static final String TYPE_TIME = "日期与时间";
		public static final String TYPE_SEARCH = "查找";
		public static final String TYPE_STATISTICS = "统计";
		public static final String TYPE_PROJECT = "工程";
		public static final String TYPE_DATABASE = "数据库";
		public static final String TYPE_INFORMATION = "信息";
		public static final String TYPE_ALL = "所有";
		public static final String TYPE_TRIGONOMETRIC = "数学与三角函数";
		private ListView detailView;

		private GetResource mFunctionResource;


		/**
		 * The text before the last "." of the raw function resource feeds GetResource. If the text
		 * has no ".", substring(0, -1) throws StringIndexOutOfBoundsException.
		 */
		SsFormulaNameListOption() {
			String function = activity.getResources().getText(com.syrotro.upgrade.R.raw.function_ch).toString();
			function = function.substring(0, function.lastIndexOf("."));
			mFunctionResource = new GetResource(function);

			detailView = (ListView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_formula_name_list, null);

			detailView.setOnItemClickListener(this);
		}

		@Override
		void setViewState(Object obj) {

			// A null state leaves the current title and list as they are.
			if (obj == null) {
				return;
			}
			int id = (Integer) obj;

			// An id that matches no branch keeps the previous mFormulaType and sets an empty
			// title.
			String title = "";
			if (id == R.id.yozo_ui_ss_option_id_formula_sum) {
				mFormulaType = TYPE_AUTOSUM;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_sum);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_recent) {
				mFormulaType = TYPE_RECENT;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_recent);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_maths_triangle) {
				mFormulaType = TYPE_TRIGONOMETRIC;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_maths_triangle);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_finance) {
				mFormulaType = TYPE_FINANCE;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_finance);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_logic) {
				mFormulaType = TYPE_LOGIC;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_logic);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_text) {
				mFormulaType = TYPE_TEXT;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_text);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_date_time) {
				mFormulaType = TYPE_TIME;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_date_time);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_lookup_quote) {
				mFormulaType = TYPE_SEARCH;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_lookup_quote);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_statistics) {
				mFormulaType = TYPE_STATISTICS;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_statistics);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_project) {
				mFormulaType = TYPE_PROJECT;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_project);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_database) {
				mFormulaType = TYPE_DATABASE;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_database);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_information) {
				mFormulaType = TYPE_INFORMATION;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_information);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_all) {
				mFormulaType = TYPE_ALL;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_all);
			}

			setTitle(title);

			if (TYPE_AUTOSUM.equals(mFormulaType)) {
				mFunctionNames = detailView.getResources().getStringArray(R.array.yozo_ui_option_group_ss_formula_auto_sum_text);
			} else if (TYPE_RECENT.equals(mFormulaType)) {
				// If reading the recent list fails, the built-in defaults are shown instead.
				try {
					mFunctionNames = getRencentFunction();
				} catch (IOException e) {
					mFunctionNames = DEFAULT_RECENT;
				}
			} else if (TYPE_ALL.equals(mFormulaType)) {
				mFunctionNames = getAllFunctions();
			} else {
				mFunctionNames = getFunctions(mFormulaType);
			}

			// A new adapter is made on every call, so the list always matches the group chosen
			// last.
			FormulaListAdapter adapter = new FormulaListAdapter(mFormulaType, mFunctionNames);
			detailView.setAdapter(adapter);
		}

		@Override
		public View getView() {
			return detailView;
		}


		private String mFormulaType;
		private String[] mFunctionNames;

		/**
		 * This has 11 entries, so the first selection already trims the saved list down to 10.
		 */
		private final String[] DEFAULT_RECENT = new String[]{"SUM", "COUNT", "IF", "AVERAGE",
				"CHAR", "MAX", "MIN", "DATE", "DB", "TIME", "RANGE"};

		/**
		 * In auto-sum mode a row position indexes this array, not the displayed texts. Its order
		 * must match the auto-sum string array resource.
		 */
		private final String[] AUTO_SUM = {"SUM", "AVERAGE", "COUNT", "MAX", "MIN"};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String name;
			if (TYPE_AUTOSUM.equals(mFormulaType)) {
				name = AUTO_SUM[position];
			} else {
				name = mFunctionNames[position];
			}
			String[] recentFormula = null;
			try {
				// Reread from the file so that selections made under any group add to the same
				// list.
				recentFormula = getRencentFunction();
			} catch (IOException e) {
				recentFormula = DEFAULT_RECENT;
			}
			// Move the chosen function to the front and keep at most 10 entries
			List<String> recent = new ArrayList<>(Arrays.asList(recentFormula));
			int index = recent.indexOf(name);
			if (index >= 0) {
				recent.remove(index);
			}
			recent.add(0, name);

			// For example, the 11 defaults plus one new name give 12 entries, and only the first
			// 10 are kept.
			if (recent.size() > 10) {
				recent = recent.subList(0, 10);
			}

			recentFormula = new String[recent.size()];
			recent.toArray(recentFormula);

			// A failed write is ignored, and the chosen function is still applied below.
			try {
				setRecentFunction(recentFormula);
			} catch (IOException e) {
			}
			performAction(293, name);
		}

		private class FormulaListAdapter extends BaseAdapter {
			private String[] mTexts;
			private String mFormulaType;

			public FormulaListAdapter(String ftype, String[] texts) {
				mTexts = texts;
				mFormulaType = ftype;
			}

			@Override
			public int getCount() {
				return mTexts != null ? mTexts.length : 0;
			}

			@Override
			public Object getItem(int position) {
				return mTexts[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(parent.getContext(), R.layout.yozo_ui_option_page_layout_ss_formula_name_item, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.yozo_ui_ss_option_id_formula_info);
					holder.text = (TextView) convertView.findViewById(R.id.yozo_ui_ss_option_id_formula_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The click listener is set again on every bind, so a recycled row opens info for
				// its current position.
				holder.text.setText(mTexts[position]);
				// Auto-sum entries have no info page, so their info icon is hidden.
				if (TYPE_AUTOSUM.equals(mFormulaType)) {
					holder.icon.setVisibility(View.GONE);
				} else {
					holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showOption(R.id.yozo_ui_ss_option_id_formula_info, mTexts[position]);
						}
					});
				}
				TouchFeedback.setListBackground(convertView.getContext(), convertView);
				return convertView;
			}

			private class ViewHolder {
				ImageView icon;
				TextView text;
			}
		}

		/**
		 * Collects the functions of every type listed under "FunctionType" and sorts them by
		 * natural String order. Types with no list are skipped. A name that appears in several
		 * types appears more than once.
		 */
		private String[] getAllFunctions() {
			String[] functionTypes = mFunctionResource.getStringOne("FunctionType");
			ArrayList<String> funs = new ArrayList<>();
			for (String ftype : functionTypes) {
				String[] functions = getFunctions(ftype);
				if (functions != null) {
					funs.addAll(Arrays.asList(functions));
				}
			}

			Collections.sort(funs);
			String[] allFunctions = new String[funs.size()];
			funs.toArray(allFunctions);

			return allFunctions;
		}

		/**
		 * The key for a type is the type name followed by "_Type".
		 */
		private String[] getFunctions(String ftype) {
			return mFunctionResource.getStringOne(ftype + "_Type");
		}

		// Recently used function names are kept one per line in the "functions" file
		private String[] getRencentFunction() throws IOException {
			File file = new File(activity.getFilesDir(), "functions");
			if (!file.exists()) {
				setRecentFunction(DEFAULT_RECENT);
			}

			BufferedReader br = null;
			String[] recentFormula;
			try {
				ArrayList<String> all = new ArrayList<>();
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					if (!TextUtils.isEmpty(line)) {
						all.add(line);
					}
				}

				recentFormula = new String[all.size()];
				all.toArray(recentFormula);
			} finally {
				if (br != null) {
					br.close();
				}
			}
			return recentFormula;
		}

		/**
		 * Overwrites the file with one name per line and no trailing newline. An empty array
		 * leaves an empty file, which later reads as an empty list.
		 */
		private void setRecentFunction(String[] recentFormula) throws IOException {
			File file = new File(activity.getFilesDir(), "functions");
			file.getParentFile().mkdirs();
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(file));
				for (int i = 0; i < recentFormula.length; i++) {
					if (i > 0) {
						bw.append('\n');
					}
					bw.write(recentFormula[i]);
				}
			} finally {
				if (bw != null) {
					bw.close();
				}
			}
		}
	}

	/**
	 * Shows the name and description of one function. The name arrives as the state object.
	 */
	private class SsFormulaInfoOption extends OptionAbstract {
		private View detailView;
		private TextView formulaNameView;
		private TextView formulaInfoView;
		private ScrollView scrollView;

		SsFormulaInfoOption() {
			detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_formula_info, null);
			formulaNameView = (TextView) detailView.findViewById(R.id.yozo_ui_ss_option_id_formula_name);
			formulaInfoView = (TextView) detailView.findViewById(R.id.yozo_ui_ss_option_id_formula_info);
			scrollView = (ScrollView) detailView.findViewById(R.id.yozo_ui_ss_option_id_formula_info_scroll);
		}

		@Override
		void setViewState(Object obj) {
			if (obj == null) {
				return;
			}
			String name = (String) obj;

			setTitle(name);
			formulaNameView.setText(name);
			// For "ZH", the description is a string resource named after the function and rendered
			// as HTML. If no such resource exists (id 0), the previous description stays on
			// screen.
			if (activity.getResources().getString(com.syrotro.upgrade.R.string.a0000_version).equals("ZH")) {
				int nameId = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
				if (0 < nameId) {
					String data = activity.getResources().getString(nameId);
					formulaInfoView.setText(Html.fromHtml(data));
				}
			} else {
				int resId;
				// "JA" and "TCH" have their own raw function resource. Every other value falls
				// back to English.
				if (activity.getResources().getString(com.syrotro.upgrade.R.string.a0000_version).equals("JA")) {
					resId = com.syrotro.upgrade.R.raw.function_ja;
				} else if (activity.getResources().getString(com.syrotro.upgrade.R.string.a0000_version).equals("TCH")) {
					resId = com.syrotro.upgrade.R.raw.function_tch;
				} else {
					resId = com.syrotro.upgrade.R.raw.function_en;
				}
				String function = activity.getResources().getText(resId).toString();
				function = function.substring(0, function.lastIndexOf("."));
				GetResource mFunctionResource = new GetResource(function);

				// Comment paragraphs are stored under the function name plus "_Comment" and joined
				// with a blank line between them.
				String[] infos = mFunctionResource.getStringOne(name + "_Comment");
				StringBuilder info = new StringBuilder();
				for (int i = 0; infos != null && i < infos.length; i++) {
					info.append(infos[i]);
					if (i < infos.length - 1) {
						info.append("\n\n");
					}
				}
				formulaInfoView.setText(info);
			}
			// Reset the scroll so a new description starts at the top.
			scrollView.scrollTo(0, 0);
		}

		@Override
		public View getView() {
			return detailView;
		}
	}

	/**
	 * Freeze panes page with three options, of which at most one is checked.
	 */
	private class SsViewSplitOption extends OptionAbstract implements View.OnClickListener {

		private View detailView;
		private ImageView freezeCurrentCheck;
		private ImageView freezeRowCheck;
		private ImageView freezeColumnCheck;

		SsViewSplitOption() {

			detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_view_freeze, null);
			detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_current).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_row).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_column).setOnClickListener(this);
			freezeCurrentCheck = (ImageView) detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_current_check);
			freezeRowCheck = (ImageView) detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_row_check);
			freezeColumnCheck = (ImageView) detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_column_check);
			CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
		}

		@Override
		public View getView() {
			return detailView;
		}

		@Override
		void setViewState(Object obj) {
			String title = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze);
			setTitle(title);
			// All checks are cleared each time the page is shown, whatever freeze state the sheet
			// has.
			freezeCurrentCheck.setSelected(false);
			freezeRowCheck.setSelected(false);
			freezeColumnCheck.setSelected(false);
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.yozo_ui_ss_option_id_freeze_current) {
				// The action gets the new state, computed before the check is flipped. Checking
				// one option clears the other two.
				performAction(363, !freezeCurrentCheck.isSelected());
				freezeCurrentCheck.setSelected(!freezeCurrentCheck.isSelected());
				freezeRowCheck.setSelected(false);
				freezeColumnCheck.setSelected(false);
			} else if (id == R.id.yozo_ui_ss_option_id_freeze_row) {
				performAction(364, !freezeRowCheck.isSelected());
				freezeCurrentCheck.setSelected(false);
				freezeRowCheck.setSelected(!freezeRowCheck.isSelected());
				freezeColumnCheck.setSelected(false);
			} else if (id == R.id.yozo_ui_ss_option_id_freeze_column) {
				performAction(365, !freezeColumnCheck.isSelected());
				freezeCurrentCheck.setSelected(false);
				freezeRowCheck.setSelected(false);
				freezeColumnCheck.setSelected(!freezeColumnCheck.isSelected());
			} else {
				// Clicks on other views neither run an action nor enable saving.
				return;
			}
			// Any freeze change marks the document as modified.
			setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, true);
		}
	}

    /**
     * View options page for the spreadsheet. One object listens for clicks on its buttons and for
     * check changes on its checkboxes and icon toggles, and tells them apart by view id.
     */
    private class SsViewOption extends OptionAbstract implements OptionGroupRecyclerView.Callback,
            View.OnClickListener, OptionGroupIconText.OnCheckedChangeListener, OptionGroupCheckbox.OnCheckedChangeListener {

        private View detailView;
        private OptionGroupButton freezeView;
        private OptionGroupButton unFreezeView;
        private OptionGroupButton splitView;
        private OptionGroupButton unSplitView;
        private OptionGroupIconText hideLineView;


        private SharePrefsHelper sharePrefsHelper;
        private OptionGroupCheckbox lockScreenView;
        private OptionGroupButton rotateScreenView;

        /**
         * Inflates the page once and wires every control. Find, position, filter, sort and zoom
         * share the same click handler; filter and eye protection use the same track drawable.
         */
        SsViewOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_view, null);
            freezeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_freeze);
            unFreezeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_unfreeze);
            splitView = detailView.findViewById(R.id.yozo_ui_ss_option_id_split);
            unSplitView = detailView.findViewById(R.id.yozo_ui_ss_option_id_unsplit);
            hideLineView = detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_line);

            unFreezeView.setOnClickListener(this);
            freezeView.setOnClickListener(this);
            splitView.setOnClickListener(this);
            unSplitView.setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_find).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_position).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_filter).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_ascend).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_descend).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_zoom_origin).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_full_screen).setOnClickListener(this);


            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_editor)).setOnCheckedChangeListener(this);
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_header)).setOnCheckedChangeListener(this);
            hideLineView.setOnCheckedChangeListener(this);

            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setTrackRes(R.drawable.yozo_ui_ss_icon_filter_track);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setOnCheckedChangeListener(this);
            lockScreenView = detailView.findViewById(R.id.yozo_ui_ss_option_id_lock_screen_orientation_checkbox);
            lockScreenView.setOnCheckedChangeListener(this);
            rotateScreenView = detailView.findViewById(R.id.yozo_ui_ss_option_id_rotate_screen_orientation);
            rotateScreenView.setOnClickListener(this);

            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_eye_protection)).setTrackRes(R.drawable.yozo_ui_ss_icon_filter_track);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_eye_protection)).setOnCheckedChangeListener(this);


            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_ascend));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_descend));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_zoom_origin));
        }

        /**
         * Only the dialog's positive button removes the split. Any other button leaves the sheet
         * unchanged.
         */
        private void onUnsplitConfirmed(int which) {
            if (AlertDialog.BUTTON_POSITIVE == which) {
                // Action 367 also runs for the split button, so the same action both adds and
                // removes the split.
                performAction(367, null);
                updateFreezeSplitViewState();
            }
        }

        /**
         * Values above -1 from actions 363 and 367 mean the sheet is frozen or split. While it is
         * frozen, every split control is hidden. Otherwise freeze is offered, and unsplit and its
         * separator show only when the sheet is split.
         */
        private void updateFreezeSplitViewState() {
            int freezeRecord = (int) getActionValue(363);
            int splitRecord = (int) getActionValue(367);
            if (freezeRecord > -1) {
                freezeView.setVisibility(View.GONE);
                unFreezeView.setVisibility(View.VISIBLE);
                splitView.setVisibility(View.GONE);
                unSplitView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_split_separate).setVisibility(View.GONE);
            } else {
                freezeView.setVisibility(View.VISIBLE);
                unFreezeView.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                if (splitRecord > -1) {
                    unSplitView.setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_split_separate).setVisibility(View.VISIBLE);
                } else {
                    unSplitView.setVisibility(View.GONE);
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_split_separate).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getQuickOptionRes(boolean enable) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int pos) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int col, int pos) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int col, boolean checked) {

        }

        @Override
        public void onQuickOptionClicked(int id) {
            quickClickAction(id);
        }

        @Override
        void setViewState(Object data) {
            // Re-reads all state from the actions each time, so the page matches changes made
            // elsewhere, such as the bottom toolbar filter button.
            final boolean isEyeModel = (boolean) getActionValue(704);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_eye_protection)).setChecked(isEyeModel);

            final boolean isFiltering = (boolean) getActionValue(494);
            ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setChecked(isFiltering);
            Object data1 = getActionValue(605);
            // Hiding grid lines is disabled while the sheet is in cell editing.
            if (data1 != null && ((SheetView) data1).isEditing()) {
                hideLineView.setEnabled(false);
            } else {
                hideLineView.setEnabled(true);
            }
            // If action 302 returns null, the state is 0 and both headers and grid lines show as
            // visible.
            int ssState = 0;
            Object data2 = getActionValue(302);
            if (data2 != null) {
                ssState = (int) data2;
            }
            // Bit 24 means grid lines are hidden and bit 25 means headers are hidden. For example,
            // 0x03000000 hides both. The toggles mean "shown", so they are set to the negated
            // bits.
            boolean hideLines = ((ssState >> 24) & 1) == 1;
            boolean hideHeaders = ((ssState >> 25) & 1) == 1;
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_header)).setChecked(!hideHeaders);
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_hide_line)).setChecked(!hideLines);


            updateFreezeSplitViewState();

            // Mode 0 shows the plain find title and the full screen entry. Any other mode shows
            // find and replace and hides full screen.
            int mode = (int) getActionValue(517);
            String title = activity.getString(mode == 0 ?
                    R.string.yozo_ui_wp_option_text_view_find : R.string.yozo_ui_wp_option_text_view_find_replace);
            ((OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_ll_find)).setText(title);
            ((OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_ss_option_id_full_screen)).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
            // In multi-window mode neither orientation control is offered.
            if (((AppFrameActivity) activity).getMultiWindowMode() != 0) {
                rotateScreenView.setVisibility(View.GONE);
            } else {
                // With system auto-rotate on, the lock checkbox replaces the rotate button.
                // Returning here keeps the lock view from being hidden below. If portrait is not
                // locked, the orientation goes back to following the user.
                if (!UiUtil.isAutoRotateOff(activity)) {
                    rotateScreenView.setVisibility(View.GONE);
                    lockScreenView.setVisibility(View.VISIBLE);
                    boolean isPortraitLocked = checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    lockScreenView.setChecked(isPortraitLocked);
                    if (!isPortraitLocked) {
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    return;
                }
                // With auto-rotate off, only the manual rotate button is offered.
                rotateScreenView.setVisibility(View.VISIBLE);
            }
            lockScreenView.setVisibility(View.GONE);
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox optionGroup, boolean checked) {
            if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_filter) {
                // Action 494 toggles the filter. The checkbox and the bottom toolbar item are then
                // set from the value read back, not from the checked argument.
                performAction(494, null);
                ReportHelper.reportSevenSeven(ReportTypeEdit.ExcelViewOption.FILTER.getName());
                boolean state = (boolean) getActionValue(494);
                ((OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_ss_option_id_filter)).setChecked(state);
                if (bottomToolbar != null)
                    bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, state);
            } else if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_lock_screen_orientation_checkbox) {
                setScreenOrientation(checked ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_eye_protection) {
                // Eye protection is stored before it is applied, so the choice survives restarts.
                sharePrefsHelper.setBoolean("ss_eye_protection_mode", checked);
                performAction(704, checked);
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupIconText optionGroup, boolean checked) {
            int id = optionGroup.getId();
            if (id == R.id.yozo_ui_ss_option_id_hide_editor) {
                // A checked toggle means "hide", so both the stored visibility and the action get
                // the negated value.
                sharePrefsHelper.setBoolean("formula_bar_visibility", !checked);
                performAction(583, !checked);
                ReportHelper.reportSevenSeven(ReportTypeEdit.ExcelViewOption.HIDE_EDIT_BAR.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_hide_header) {
                // Here a checked toggle means "shown", so the actions receive the negated flag
                // meaning "hide".
                performAction(154, !checked);
            } else if (id == R.id.yozo_ui_ss_option_id_hide_line) {
                performAction(140, !checked);
            }
        }

        @Override
        public void onClick(View v) {
            ReportTypeEdit.ExcelViewOption option;
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_ll_find) {
                // If a cell edit is in progress and cannot be ended, the find panel is not opened.
                // Find uses panel 0 and position uses panel 1.
                Object data = getActionValue(605);
                if (data instanceof SheetView && !((SheetView) data).stopEditing())
                    return;
                ((AppFrameActivity) activity).showFindLayout(0);
                option = ReportTypeEdit.ExcelViewOption.FIND_REPLACE;
            } else if (id == R.id.yozo_ui_ss_option_id_ll_unfreeze) {
                // Unfreezing changes the document, so save is enabled. This branch returns before
                // the usage report.
                performAction(363, false);
                updateFreezeSplitViewState();
                setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, true);
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_ll_freeze) {
                showOption(R.id.yozo_ui_ss_option_id_ll_freeze);
                option = ReportTypeEdit.ExcelViewOption.FREEZE_PANES;
            } else if (id == R.id.yozo_ui_ss_option_id_split) {
                performAction(367, null);
                updateFreezeSplitViewState();
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_unsplit) {
                // Removing a split needs confirmation through the "w2_split" dialog. The work
                // happens in onUnsplitConfirmed.
                AwManager.showErrorWithListener(activity, "w2_split", which -> {
                    onUnsplitConfirmed(which);
                });
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_ascend) {
                performAction(368, null);
                option = ReportTypeEdit.ExcelViewOption.ASC_ORDER;
            } else if (id == R.id.yozo_ui_ss_option_id_descend) {
                performAction(369, null);
                option = ReportTypeEdit.ExcelViewOption.DES_ORDER;
            } else if (id == R.id.yozo_ui_ss_option_id_zoom_origin) {
                performAction(278, null);
                option = ReportTypeEdit.ExcelViewOption.HUNDRED_PERCENT;
            } else if (id == R.id.yozo_ui_ss_option_id_position) {
                Object data = getActionValue(605);
                if (data instanceof SheetView && !((SheetView) data).stopEditing())
                    return;
                ((AppFrameActivity) activity).showFindLayout(1);
                option = ReportTypeEdit.ExcelViewOption.LOCATION;
            } else if (id == R.id.yozo_ui_ss_option_id_full_screen) {
                showFullScreen();
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_rotate_screen_orientation) {
                // Flips to the opposite sensor orientation. Portrait, square or undefined all go
                // to landscape.
                setScreenOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                return;
            } else {
                return;
            }
            // Reached only by branches that set option. Branches that return early send no report.
            ReportHelper.reportSevenSeven(option.getName());
        }
    }

    /**
     * File page of the spreadsheet options. One listener serves every entry and dispatches on the
     * view id; each branch returns, so a click runs at most one action.
     */
    private class SsFileOption extends OptionAbstract implements View.OnClickListener {
        private View detailView;
        private View printLayout;

        SsFileOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_file, null);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_save)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_export_pdf)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save_as)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_share)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_print)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_qq)
                    .setOnClickListener(this);
            // Kept as a field because setViewState hides the whole print row when printing is
            // unsupported. The row has no listener of its own; the print entry inside it does.
            printLayout = detailView.findViewById(R.id.yozo_ui_ss_option_id_print_layout);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_more)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_wx)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_mail)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_ding)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_info)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_translate)
                    .setOnClickListener(this);
            // setOnClickListener also makes the container clickable; setViewState turns that off
            // again, and onClick ignores the container in any case.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_container)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_export_image_by_page)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_export_long_picture)
                    .setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(
                    activity,
                    detailView,
                    detailView.findViewById(R.id.yozo_ui_ss_option_id_file_share)
            );
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public int getQuickOptionRes(boolean isTab) {
            return 0;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_save) {
                // Save and export PDF drop fast repeat taps before logging or reporting, so a
                // rejected tap is not counted.
                if (Utils.isFastClick()) { return; }
                save(false);
                WriteActionLog.onEvent(activity,"OFFICE_SS_SAVE");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SAVE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_save_as) {
                if (Utils.isFastClick()) { return; }
                // Files in XSpace or a safe box go through a confirmation dialog first. The report
                // below is sent on the tap itself, even if the dialog is later dismissed.
                if(!VivoUtils.isXSpaceFile(activity.getIntent())&&!VivoUtils.isSafeBox(activity.getIntent())){
                    saveasNew(false, false);
                } else {
                    PrintRemindPhoneVDialog saveAsRemindVDialog = new PrintRemindPhoneVDialog(activity,new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false, false);
                        }
                    });
                    // When a file is in both XSpace and a safe box, the XSpace message wins.
                    if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                        saveAsRemindVDialog.setMessageId(R.string.yozo_ui_save_as_remind_content);
                    } else {
                        saveAsRemindVDialog.setMessageId(R.string.yozo_ui_save_as_safe_remind_content);
                    }
                    saveAsRemindVDialog.showPrintRemindVDialog();
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
                return;
            }

            if (v.getId() == R.id.yozo_ui_ss_option_id_share_container) {
                return;
            }

            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_qq) {
                // Share targets use a per-option block of one second instead of the fast-click
                // check used by save.
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mobileqq");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_wx) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mm");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_mail) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.android.email");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_by_ding) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.alibaba.android.rimet");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SHARE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_share_more) {
                showMoreShareDialog();
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_file_info) {
                showOption(R.id.yozo_ui_wp_option_id_file_info);
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_print) {
                // Only XSpace files get a confirmation before printing; safe-box files print
                // directly. No message id is set, so the dialog keeps its own default text.
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrintVivo(2);
                        }
                    });
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    pdfPrintVivo(2);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.PRINT.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_file_export_pdf) {
                if (Utils.isFastClick()) { return; }
                // Logging and reporting happen before any confirmation, so a cancelled export is
                // still counted.
                WriteActionLog.onEvent(activity, "OFFICE_MY_TRANSFER_SS_TO_PDF");
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_PDF.getName());
                if (!VivoUtils.isXSpaceFile(activity.getIntent()) && !VivoUtils.isSafeBox(activity.getIntent())) {
                    exportPDFRangeSelect();
                    return;
                }
                PrintRemindPhoneVDialog exportRemindVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        exportPDFRangeSelect();
                    }
                });
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    exportRemindVDialog.setMessageId(com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_remind_content);
                } else {
                    exportRemindVDialog.setMessageId(com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_safe_remind_content);
                }
                exportRemindVDialog.showPrintRemindVDialog();
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_file_translate) {
                save(true);
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_export_image_by_page) {
                // Unlike save, the report below runs even when the tap is rejected as too fast.
                if (InputUtil.isNormalClick()) {
                    exportSSpicture(1, false);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
                return;
            }
            if (v.getId() == R.id.yozo_ui_ss_option_id_export_long_picture) {
                if (InputUtil.isNormalClick()) {
                    exportSSpicture(1, true);
                }
                ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
                return;
            }
        }

        @Override
        public void onQuickOptionClicked(int id) {
            quickClickAction(id);
        }

        @Override
        void setViewState(Object obj) {
            // Every call resets these flags, so ding, translate and the PDF divider are always
            // hidden, whatever an earlier call did.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_mail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_ding).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_qq).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_by_wx).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_translate).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_file_export_pdf_div).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_share_container).setClickable(false);
            // Save is enabled only when there are changes to save; otherwise it is dimmed to half
            // opacity and made non-clickable as well as disabled.
            boolean needSave = needAlertSave();
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save).setEnabled(needSave);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save).setAlpha(needSave ? 1.0f : 0.5f);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_save).setClickable(needSave);
            PrintHelper printHelper = new PrintHelper(detailView.getContext());
            // Print is only ever hidden here and never shown again, so once printing is found
            // unsupported it stays hidden for this view.
            if (!printHelper.isSupportPrint()) {
                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_print_div).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Detail list for one number-format category: date, time, fraction, accounting or currency.
     * setViewState picks the category from the id it is given, and a pick is applied through
     * performAction with that category's code.
     */
    private class SsEditNumberFormatListDetailOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView;
        private int formatType;

        /**
         * Categories are numbered 1 to 5. formatType keeps its default of 0 until setViewState
         * receives one of the five ids, and 0 matches no branch below.
         */
        private final int TYPE_DATE = 1;
        private final int TYPE_TIME = 2;
        private final int TYPE_FRACTION = 3;
        private final int TYPE_ACCOUNTING = 4;
        private final int TYPE_CURRENCY = 5;

        SsEditNumberFormatListDetailOption() {
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format_list_detail, null);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * childIndex goes straight to performAction as the position in the list built by
         * setViewState, so that list's order must match what the action expects. With formatType
         * still 0, a pick does nothing.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView holder, int groupId, int childIndex) {
            // applies the chosen entry with the action matching the current format type
            switch (formatType) {
                case TYPE_DATE:
                    performAction(220, childIndex);
                    break;
                case TYPE_TIME:
                    performAction(222, childIndex);
                    break;
                case TYPE_FRACTION:
                    performAction(205, childIndex);
                    break;
                case TYPE_ACCOUNTING:
                    performAction(214, childIndex);
                    break;
                case TYPE_CURRENCY:
                    performAction(209, childIndex);
                    break;
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object obj) {
            // With a null argument the category, title and list are left as they were, and only
            // the checked entry is refreshed below.
            if (obj != null) {
                int id = (int) obj;
                int titleRes = 0;
                // The id is expected to be one of the five number-format entries. It sets both the
                // list shown and the action used when an entry is picked.
                if (id == R.id.yozo_ui_ss_option_id_number_format_date) {
                    this.formatType = TYPE_DATE;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_date;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_time) {
                    this.formatType = TYPE_TIME;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_time;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_fraction) {
                    this.formatType = TYPE_FRACTION;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_fraction;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_accounting) {
                    this.formatType = TYPE_ACCOUNTING;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_accounting;
                } else if (id == R.id.yozo_ui_ss_option_id_number_format_currency_symbol) {
                    this.formatType = TYPE_CURRENCY;
                    titleRes = R.string.yozo_ui_ss_option_title_number_format_currency_symbol;
                }

                setTitle(activity.getResources().getString(titleRes));
                // Both callbacks read formatType and the locale on every call, so they must choose
                // the same array for each category. Otherwise getItem could be asked for an index
                // past its array's end.
                detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                    @Override
                    public Object getItem(int index) {
                        String stringRes = "";
                        switch (formatType) {
                            case TYPE_DATE:
                                if (UiUtil.isChineseLocale()){
                                    stringRes = CellsConstantsObj.CHN_DATE[index];
                                }else {
                                    stringRes = CellsConstantsObj.ENG_DATE[index];
                                }
                                break;
                            case TYPE_TIME:
                                if (UiUtil.isChineseLocale()){
                                    stringRes = CellsConstantsObj.CHN_TIME[index];
                                }else {
                                    stringRes = CellsConstantsObj.ENG_TIME[index];
                                }
                                break;
                            case TYPE_FRACTION:
                                stringRes = CellsConstantsObj.stringFraction[index];
                                break;
                            case TYPE_ACCOUNTING:
                                // Accounting and currency show the same list. They differ only in
                                // the action code used when an entry is picked.
                                stringRes = CellsConstantsObj.stringCurrency[index];
                                break;
                            case TYPE_CURRENCY:
                                stringRes = CellsConstantsObj.stringCurrency[index];
                                break;
                        }
                        // Every entry uses the date group id, whatever the category.
                        // setGroupCheckedItem below uses the same id, so the two must be changed
                        // together.
                        return new Object[] {index, R.id.yozo_ui_ss_option_id_number_format_group_date, stringRes, false};
                    }

                    @Override
                    public int getItemCount() {
                        switch (formatType) {
                            case TYPE_DATE:
                                if (UiUtil.isChineseLocale()){
                                    return CellsConstantsObj.CHN_DATE.length;
                                }else {
                                    return CellsConstantsObj.ENG_DATE.length;
                                }
                            case TYPE_TIME:
                                if (UiUtil.isChineseLocale()){
                                    return CellsConstantsObj.CHN_TIME.length;
                                }else {
                                    return CellsConstantsObj.ENG_TIME.length;
                                }
                            case TYPE_FRACTION:
                                return CellsConstantsObj.stringFraction.length;
                            case TYPE_ACCOUNTING:
                                return CellsConstantsObj.stringCurrency.length;
                            case TYPE_CURRENCY:
                                return CellsConstantsObj.stringCurrency.length;
                        }
                        // An unset category gives an empty list.
                        return 0;
                    }
                });
            }
            // The checked entry is looked up only when this value is non-null and true; otherwise
            // selectedIndex stays -1.
            Boolean isNullFormat = (Boolean) getActionValue(306);
            int selectedIndex = -1;
            if (isNullFormat != null && isNullFormat) {
                switch (formatType) {
                    case TYPE_DATE:
                    case TYPE_TIME:
                    case TYPE_FRACTION:
                        Object format = getActionValue(305);
                        if (format != null) {
                            String formatC = format.toString();
                            // Starts empty so that the search loop runs zero times for any
                            // category not matched below.
                            String[] strings = new String[0];
                            switch (formatType) {
                                case TYPE_DATE:
                                    if (UiUtil.isChineseLocale()){
                                        strings = CellsConstantsObj.CHN_DATE_FORMAT;
                                    }else {
                                        strings = CellsConstantsObj.ENG_DATE_FORMAT;
                                    }
                                    break;
                                case TYPE_TIME:
                                    if (UiUtil.isChineseLocale()){
                                        strings = CellsConstantsObj.CHN_TIME_FORMAT;
                                    }else {
                                        strings = CellsConstantsObj.ENG_TIME_FORMAT;
                                    }
                                    break;
                                case TYPE_FRACTION:
                                    strings = CellsConstantsObj.stringFractionFormat;
                                    break;
                            }
                            // Searches from the end and compares ignoring case, so if a format
                            // string appears twice, the later index wins. For example, a match at
                            // positions 2 and 5 selects 5. No match leaves -1.
                            for (int i = strings.length - 1; i >= 0; i--) {
                                if (formatC.equalsIgnoreCase(strings[i])) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                        break;
                    case TYPE_ACCOUNTING:
                    case TYPE_CURRENCY:
                        // The cast unboxes the action value, so this relies on it being a non-null
                        // Integer.
                        selectedIndex = (int) getActionValue(317);
                        break;
                }
            }
            detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_date, selectedIndex);
        }
    }

    private class SsEditNumberFormatCurrencyOption extends OptionAbstract implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
        private boolean listenerOn = true;
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format_currency, null);
        private RadioButton formatStyleView1 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style1);
        private RadioButton formatStyleView2 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style2);
        private RadioButton formatStyleView3 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style3);
        private RadioButton formatStyleView4 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style4);
        private RadioButton formatStyleView5 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style5);
        private RadioGroup formatStyleGroupView = (RadioGroup)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style_group);
        private OptionGroupButton currencySymbolButton;
        private String   symbol;

        SsEditNumberFormatCurrencyOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_number_format_currency));

            formatStyleGroupView.setOnCheckedChangeListener(this);

            currencySymbolButton = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_currency_symbol);
            currencySymbolButton.setOnClickListener(this);

            //设置点击效果
            TouchFeedback.setListBackground(activity,formatStyleView1);
            TouchFeedback.setListBackground(activity,formatStyleView2);
            TouchFeedback.setListBackground(activity,formatStyleView3);
            TouchFeedback.setListBackground(activity,formatStyleView4);
            TouchFeedback.setListBackground(activity,formatStyleView5);
            TouchFeedback.setListBackground(activity,currencySymbolButton);
        }


        /**
         * Builds the five preview labels for a currency format, ordered for buttons 1..5, so index
         * i shows style value 4 - i. The preview number is always 12345.21 in the device's
         * separators, and this call also updates the symbol field.
         */
        private String[] buildNumberStyleText(int currency, boolean useSeparator) {
            // Produces "12345" + decimal separator + "21". The loop appends the digits 2 and then
            // 1.
            StringBuffer buffer =  new StringBuffer("12345");
            String separater = String.valueOf(TextUtil.getDecimalSeparator());
            buffer.append(separater);
            for (int i = 2; i > 0 ; i--) {
                buffer.append(Integer.toString(i%10));
            }

            if (useSeparator) {
                separater = String.valueOf(TextUtil.getGroupingSeparator());
                // Index 2 falls after the "12", giving "12,345.21" when the grouping separator is
                // ',' and the decimal separator is '.'.
                buffer.insert(2, separater);
            }

            String symbol;
            // Currency 0 has no symbol, so every label in that case is the bare number.
            if (0 != currency) {
                // Only the first space-delimited token of the currency entry is used as the
                // symbol.
                symbol = (new StringTokenizer(CellsConstantsObj.stringCurrency[currency], " ")).nextToken();
                // "R$" gets a trailing space, so it stays apart from the digits even in the
                // layouts that join symbol and number directly.
                if (symbol.equals("R$")) {
                    symbol = "R$ ";
                }
            } else {
                symbol = "";
            }
            // setViewState reads this for the symbol button, so it must be set before the button
            // text is.
            this.symbol = symbol;

            byte currencyType;
            byte[] types = CellsConstantsObj.type;
            // Currencies beyond the type table fall back to layout 4, which puts the symbol and a
            // space before the number.
            if (currency < types.length) {
                currencyType = types[currency];
            } else {
                currencyType = 4;
            }

            String pureNum = buffer.toString();
            String[] styleText = new String[5];
            // In each layout, entries 0 and 1 hold the negative form and entry 2 the plain form.
            // Entries 3 and 4 hold the parenthesized form, except in layout 5, where they take a
            // leading minus.
            switch (currencyType) {
                case 4:
                    styleText[0] = new StringBuilder().append(symbol).append(" ").append("-").append(pureNum).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(" ").append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 0:
                case 1:
                    styleText[0] = new StringBuilder().append("-").append(symbol).append(pureNum).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 2:
                case 7:
                    styleText[0] = new StringBuilder().append("-").append(symbol).append(" ").append(pureNum).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(" ").append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 3:
                    styleText[0] = new StringBuilder().append("-").append(pureNum).append(" ").append(symbol).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(" ").append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 5:
                    styleText[0] = new StringBuilder().append("-").append(symbol).append("-").append(pureNum).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("-").append(symbol).append(pureNum).toString();

                    styleText[4] = styleText[3];
                    break;
                case 6:
                    styleText[0] = new StringBuilder().append(pureNum).append(" ").append(symbol).append("-").toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(" ").append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 10:
                    styleText[0] = new StringBuilder().append(pureNum).append("- ").append(symbol).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(" ").append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 9:
                    styleText[0] = new StringBuilder().append(symbol).append(" ").append(pureNum).append("-").toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(" ").append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 8:
                    styleText[0] = new StringBuilder().append("-").append(pureNum).append(symbol).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 11:
                    styleText[0] = new StringBuilder().append(symbol).append("-").append(pureNum).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
            }

            // The order is reversed so that button 1 gets entry 4 and button 5 gets entry 0. This
            // matches the 4..0 style values used in onCheckedChanged and setViewState.
            return new String[] {styleText[4], styleText[3], styleText[2], styleText[1], styleText[0]};
        }

        private void setNumberStyleText(int currency, boolean useSeparator) {
            String[] styleText = buildNumberStyleText(currency, useSeparator);
            formatStyleView1.setText(styleText[0]);
            formatStyleView2.setText(styleText[1]);
            formatStyleView3.setText(styleText[2]);
            formatStyleView4.setText(styleText[3]);
            formatStyleView5.setText(styleText[4]);
        }


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The guard stops the programmatic check() in setViewState from being sent back as a
            // user choice.
            if (! listenerOn) {
                return ;
            } else {
                int styleValue = 0;
                // Button 1..5 maps to style value 4..0, the inverse of the switch in setViewState.
                // Any other id, including -1 when the selection is cleared, maps to 0.
                if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style1) {
                    styleValue = 4;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style2) {
                    styleValue = 3;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style3) {
                    styleValue = 2;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style4) {
                    styleValue = 1;
                } else {
                    styleValue = 0;
                }

                ViewControllerSS.this.performAction(210, styleValue);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the currency symbol page, passing this button's id as its data.
            if (v.getId() == R.id.yozo_ui_ss_option_id_number_format_currency_symbol) {
                ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_number_format_currency_symbol, Integer.valueOf(R.id.yozo_ui_ss_option_id_number_format_currency_symbol));
            }
        }


        @Override
        void setViewState(Object data) {
            boolean isDecimal;
            int currencFormat;
            int currencyType;

            // When an action value is absent, the defaults are no grouping separator, format 1
            // (button 4) and currency 0 (no symbol).
            if (ViewControllerSS.this.getActionValue(315) != null) {
                isDecimal = (Boolean) ViewControllerSS.this.getActionValue(315);
            } else {
                isDecimal = false;
            }

            if (ViewControllerSS.this.getActionValue(316) != null) {
                currencFormat = (Integer)ViewControllerSS.this.getActionValue(316);
            } else {
                currencFormat = 1;
            }

            if (ViewControllerSS.this.getActionValue(317) != null) {
                currencyType = (Integer)ViewControllerSS.this.getActionValue(317);
            } else {
                currencyType = 0;
            }

            // Listeners are muted for the rest of the refresh, so rebuilding labels and checking a
            // button sends no action.
            listenerOn = false;

            // This must run before the button text below, because it sets symbol.
            setNumberStyleText(currencyType, isDecimal);

            currencySymbolButton.setText(activity.getResources().getString(R.string.yozo_ui_ss_option_text_number_format_currency_symbol), symbol);

            // A format outside 0..4 leaves -1, and check(-1) clears the selection instead of
            // picking a button.
            int itemId = -1;
            switch (currencFormat) {
                case 0:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style5;
                    break;
                case 1:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style4;
                    break;
                case 2:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style3;
                    break;
                case 3:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style2;
                    break;
                case 4:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style1;
                    break;
            }
            formatStyleGroupView.check(itemId);

            // Listeners are re-enabled only after check(), since the check fires onCheckedChanged
            // synchronously.
            listenerOn = true;
        }
    }

    private class SsEditNumberFormatNumericalValueOption extends OptionAbstract
            implements RadioGroup.OnCheckedChangeListener,
            OptionGroupCheckboxText.OnCheckedChangeListener {

        private boolean listenerOn = true;

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format_numerica_value, null);

        private OptionGroupCheckboxText thousandsSeparatorView = (OptionGroupCheckboxText) detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_thousands_separator);
        private RadioButton formatStyleView1 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style1);
        private RadioButton formatStyleView2 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style2);
        private RadioButton formatStyleView3 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style3);
        private RadioButton formatStyleView4 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style4);
        private RadioButton formatStyleView5 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style5);

        private RadioGroup formatStyleGroupView = (RadioGroup)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style_group);

        SsEditNumberFormatNumericalValueOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_number_format_numerical_value));

            formatStyleGroupView.setOnCheckedChangeListener(this);
            thousandsSeparatorView.setOnCheckedChangeListener(this);

            //设置点击效果
            TouchFeedback.setListBackground(activity, formatStyleView1);
            TouchFeedback.setListBackground(activity, formatStyleView2);
            TouchFeedback.setListBackground(activity, formatStyleView3);
            TouchFeedback.setListBackground(activity, formatStyleView4);
            TouchFeedback.setListBackground(activity, formatStyleView5);
        }

        /**
         * Builds the five numeric preview labels for buttons 1..5. Buttons 1-2 are parenthesized,
         * button 3 is plain and buttons 4-5 have a leading minus, matching style values 4..0.
         */
        private String[] buildNumberStyleText(boolean useSeparator) {
            String integerPart;
            if (useSeparator) {
                integerPart = "###,###";
            } else {
                integerPart = "#";
            }

            // The fraction is always two zeros, so the pattern is "###,###.00" or "#.00".
            char[] fractionPart =  new char[2];
            Arrays.fill(fractionPart, '0');
            String format = integerPart + "." + String.valueOf(fractionPart);

            // '(' and ')' are literal prefix and suffix characters, so 12345.21 formats as
            // "(12,345.21)", or "(12345.21)" without grouping.
            DecimalFormat df2 = new DecimalFormat("(" + format + ")");
            DecimalFormat df1 = new DecimalFormat(format);
            // A '-' in the prefix is written as the locale's minus sign, so a positive value still
            // shows as "-12,345.21".
            DecimalFormat df3 = new DecimalFormat("-" + format);

            // The grouping and decimal symbols come from the default locale, as in the currency
            // previews.
            String style5 = df3.format(12345.21);
            String style4 = df3.format(12345.21);
            String style3 = df1.format(12345.21);
            String style2 = df2.format(12345.21);
            String style1 = df2.format(12345.21);
            return new String[] {style1, style2, style3, style4, style5};
        }

        private void setNumberStyleText(boolean useSeparator) {
            String[] styleText = buildNumberStyleText(useSeparator);
            formatStyleView1.setText(styleText[0]);
            formatStyleView2.setText(styleText[1]);
            formatStyleView3.setText(styleText[2]);
            formatStyleView4.setText(styleText[3]);
            formatStyleView5.setText(styleText[4]);
        }


        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! listenerOn) {
                return ;
            } else {
                int styleValue = 0;
                if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style1) {
                    styleValue = 4;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style2) {
                    styleValue = 3;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style3) {
                    styleValue = 2;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style4) {
                    styleValue = 1;
                } else {
                    styleValue = 0;
                }

                // Action 199 is sent with value 2 before the style value on every user selection.
                ViewControllerSS.this.performAction(199, 2);
                ViewControllerSS.this.performAction(201, styleValue);
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckboxText checkbox, boolean checked) {
            if (! listenerOn) {
                return ;
            }
            // The labels are rebuilt first, so the previews show the new grouping state before
            // action 200 is sent with it.
            setNumberStyleText(checked);
            ViewControllerSS.this.performAction(200, checked);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object data) {
            boolean isDecimal;
            int numberFormat;

            // The value of action 315 drives the thousands separator checkbox and the previews. It
            // defaults to false, and the format defaults to 1 (button 4).
            if (ViewControllerSS.this.getActionValue(315) != null) {
                isDecimal = (Boolean) ViewControllerSS.this.getActionValue(315);
            } else {
                isDecimal = false;
            }

            if (ViewControllerSS.this.getActionValue(316) != null) {
                numberFormat = (Integer)ViewControllerSS.this.getActionValue(316);
            } else {
                numberFormat = 1;
            }

            // Muting here also covers the checkbox. If setChecked notifies its listener, no action
            // 200 is sent and no labels are rebuilt mid-refresh.
            listenerOn = false;

            thousandsSeparatorView.setChecked(isDecimal);

            int itemId = -1;
            switch (numberFormat) {
                case 0:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style5;
                    break;
                case 1:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style4;
                    break;
                case 2:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style3;
                    break;
                case 3:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style2;
                    break;
                case 4:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style1;
                    break;
            }
            // As in the currency page, a format outside 0..4 clears the selection.
            formatStyleGroupView.check(itemId);

            listenerOn = true;

            // The labels are rebuilt explicitly, because the muted checkbox listener did not do
            // it.
            setNumberStyleText(isDecimal);
        }
    }

    /**
     * Option page for a selected picture in a spreadsheet. The groups write values through
     * performAction, and setViewState reads the same action ids back, so each value written
     * through a map must be found again by that map.
     */
    private class SsPictureOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Inflated as a field initializer, so it exists before the constructor body looks up the
         * groups inside it.
         */
        private final View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_picture, null);
        private final OptionGroupRecyclerView quickFunView;  // 快速功能
        private final OptionGroupRecyclerView pictureEffectView;  // 图片特效
        private final OptionGroupRecyclerView borderColorView;  // 边框颜色
        private final OptionGroupRecyclerView borderTypeView;  // 边框类型
        private final OptionGroupRecyclerView borderWidthView;  // 边框粗细

        SsPictureOption() {
            super(true);
            quickFunView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_edit);
            quickFunView.setCallback(this);

            pictureEffectView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect);
            pictureEffectView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_width);
            borderWidthView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_layer).setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean isReportMode) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_picture_layer) {
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_ss_option_id_picture_layer);
            }

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupIndex, int checkedId) {
            int id = group.getId();
            if (id == R.id.yozo_ui_ss_option_id_picture_effect) {
                // A checked id not found in the map sends 0, which is also the first row's value.
                int selectIdx = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (checkedId == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        selectIdx = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, selectIdx);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.SHADOW.getName());

            } else if (id == R.id.yozo_ui_ss_option_id_picture_broad_color) {
                // Unlike the other groups, an unmatched color button sends -1 rather than 0.
                int selectIdx = -1;
                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                    if (checkedId == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        selectIdx = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, selectIdx);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.OUTLINE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_picture_border_type) {
                int selectIdx = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                    if (checkedId == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        selectIdx = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, selectIdx);
            } else if (id == R.id.yozo_ui_ss_option_id_picture_border_width) {
                int selectIdx = 0;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                    if (checkedId == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        selectIdx = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                // The width is sent as a float, the same type setViewState reads back from action
                // 97. An unmatched checked id sends 0.0f.
                performAction(97, (float)selectIdx);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            Boolean yes = Boolean.TRUE;
            Boolean no = Boolean.FALSE;

            int viewId = group.getId();

            if (viewId == R.id.yozo_ui_ss_option_id_picture_edit) {
                // Action 568 rotates right with true and left with false. Action 569 below flips
                // horizontally with true and vertically with false.
                if (itemId == R.id.yozo_ui_ss_option_id_picture_rotate_right) {  // 向右旋转
                    performAction(568, yes);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_rotate_left) {  // 向左旋转
                    performAction(568, no);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_flip_horizontal) {  // 水平翻转
                    performAction(569, yes);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_flip_vertical) {  // 垂直翻转
                    performAction(569, no);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_size) {  // 大小
                    // The size dialog opens only when action 544 returns a selection. With no
                    // selection, a hint toast is shown and nothing is reported.
                    Object selection = activity.getActionValue(544);
                    if (selection != null) {
                        new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text).show();
                        ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.SIZE.getName());
                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    }
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_clip) {
                    performAction(622, null);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.CUT.getName());
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_broad_color) {  // 边框颜色
                if (itemId == R.id.yozo_ui_ss_option_id_picture_border_color_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_border_color_more);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_effect) {  // 图片特效
                if (itemId == R.id.yozo_ui_ss_option_id_picture_effect_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_effect_more);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_border_type) {  // 边框线型
                if (itemId == R.id.yozo_ui_ss_option_id_picture_border_type_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_border_type_more);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_border_width) {  // 边框粗细
                if (itemId == R.id.yozo_ui_ss_option_id_picture_border_width_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_border_width_more);
                }
            }
        }

        @Override
        public void onQuickOptionClicked(int itemId) {
            // Border only expands the panel and scrolls to the border section, while effect and
            // layer open their detail pages. Any other id goes to quickClickAction.
            if (itemId == R.id.yozo_ui_quick_option_ss_picture_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_id_picture_broad);
            } else if (itemId == R.id.yozo_ui_quick_option_ss_picture_effect) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_ss_option_id_picture_effect_more);
            } else if (itemId == R.id.yozo_ui_quick_option_ss_picture_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_ss_option_id_picture_layer);
            } else {
                quickClickAction(itemId);
            }
        }

        @Override
        void setViewState(Object data) {
            // The quick function group data is set again on every call, and only then is the clip
            // item enabled from action 579.
            quickFunView.setData(R.array.yozo_ui_option_group_ss_picture_quick_function_group);
            // These casts unbox the action values, so each action read here must return a non-null
            // value of the cast type, or a NullPointerException is thrown.
            quickFunView.setItemEnabled(R.id.yozo_ui_ss_option_id_picture_clip, (boolean) getActionValue(579));

            /**
             * 边框：
             * 1、颜色
             * 2、线段类型
             * 3、粗细
             */
            boolean enLineColor = (boolean) getActionValue(117);
            boolean enLineType = (boolean) getActionValue(119);
            boolean enLineWidth = (boolean) getActionValue(118);
            // The border header and divider show when any one of the three border parts is
            // enabled. Each part is then shown or hidden on its own.
            if (enLineColor || enLineType || enLineWidth) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_div).setVisibility(View.VISIBLE);
                /**边框颜色*/
                if (enLineColor) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int colorValue = (int) getActionValue(96);
                    int btnId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        // A border color outside these six rows leaves btnId at -1, and that is
                        // passed on as the checked item.
                        if (colorValue == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            btnId = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView viewGroup = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad_color);
                    viewGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_border_color_group, btnId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                /**边框类型*/
                ViewGroup shapeBorderTypeLayout = borderTypeView;
                if (enLineType) {
                    shapeBorderTypeLayout.setVisibility(View.VISIBLE);
                    int type = (int) getActionValue(98);
                    int btnId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (type == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            btnId = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView viewGroup = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_type);
                    viewGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_border_type_group, btnId);
                } else {
                    shapeBorderTypeLayout.setVisibility(View.GONE);
                }
                /*边框粗细*/
                ViewGroup shapeBorderWidthLayout = borderWidthView;
                if (enLineWidth) {
                    shapeBorderWidthLayout.setVisibility(View.VISIBLE);
                    // The width is read as a float and compared with exact equality against the
                    // integer column. A width of 2.0f checks the second button, while 1.5f matches
                    // no row and leaves btnId at -1.
                    float radioWidth = (float) getActionValue(97);
                    int btnId = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        if (radioWidth == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            btnId = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView viewGroup = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_width);
                    viewGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_border_width_group, btnId);
                } else {
                    shapeBorderWidthLayout.setVisibility(View.GONE);
                }
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_div).setVisibility(View.GONE);
            }
            /**图片特效*/
            if ((int) getActionValue(120) != -1) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_tv).setVisibility(View.VISIBLE);
                pictureEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_div).setVisibility(View.VISIBLE);

                int effectIdx = (int) getActionValue(100);
                int effectId = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (effectIdx == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        effectId = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }

                ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect)).setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_effect_group, effectId);
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_tv).setVisibility(View.GONE);
                pictureEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_div).setVisibility(View.GONE);
            }

        }
        /**
         * Rows pair a resolved color int with a button id. The colors are read from the outer
         * activity's resources when this option is created, and setViewState matches the current
         * border color against them exactly.
         */
        private final int[][] SHAPE_BORDER_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_ss_option_id_picture_border_color_black}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color
                .yozo_ui_color_blue), R.id.yozo_ui_ss_option_id_picture_border_color_blue}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_ss_option_id_picture_border_color_green}, {activity.getResources()
                .getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_ss_option_id_picture_border_color_yellow}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_ss_option_id_picture_border_color_red}, {activity
                .getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_ss_option_id_picture_border_color_none}};
        /**
         * Each row is {value, button id}. The value goes to action 100 and the id marks the
         * button, so rows follow button order, not value order: the fourth button sends 9 and the
         * fifth sends 7.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {{0, R.id.yozo_ui_ss_option_id_picture_effect_01}, {1, R.id.yozo_ui_ss_option_id_picture_effect_02}, {3, R.id.yozo_ui_ss_option_id_picture_effect_03}, {9,
                R.id.yozo_ui_ss_option_id_picture_effect_04}, {7, R.id.yozo_ui_ss_option_id_picture_effect_05},};
        /* 边框类型索引 */
        private final int[][] SHAPE_BORDER_TYPE_MAP = {{0, R.id.yozo_ui_ss_option_id_picture_border_type_01}, {1, R.id.yozo_ui_ss_option_id_picture_border_type_02}, {2, R.id.yozo_ui_ss_option_id_picture_border_type_03},
                {4, R.id.yozo_ui_ss_option_id_picture_border_type_04}, {3, R.id.yozo_ui_ss_option_id_picture_border_type_05},};
        /* 边框粗细 */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = {{1, R.id.yozo_ui_ss_option_id_picture_border_width_01}, {2, R.id.yozo_ui_ss_option_id_picture_border_width_02}, {3, R.id.yozo_ui_ss_option_id_picture_border_width_03}, {4, R.id.yozo_ui_ss_option_id_picture_border_width_04}, {5, R.id.yozo_ui_ss_option_id_picture_border_width_05},};


    }

    // Shape option panel: builds its child lists and routes clicks and quick options.
    private class SsShapeOption
            extends ViewControllerBase.OptionAbstract
            implements OptionGroupRecyclerView.Callback, View.OnClickListener {
        /**
         * Each row holds the value sent to the document in column 0 and its button id in column 1;
         * lookups compare against column 1.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = {
                { 0, R.id.yozo_ui_ss_option_id_shape_para_hor_align_left },
                { 1, R.id.yozo_ui_ss_option_id_shape_para_hor_align_center },
                { 2, R.id.yozo_ui_ss_option_id_shape_para_hor_align_right }
        };

        /**
         * Same layout as the horizontal map, but these values are sent with action 624 instead of
         * 623.
         */
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = {
                { 0, R.id.yozo_ui_ss_option_id_shape_para_ver_align_top },
                { 1, R.id.yozo_ui_ss_option_id_shape_para_ver_align_middle },
                { 2, R.id.yozo_ui_ss_option_id_shape_para_ver_align_bottom }
        };

        SsShapeOption() {
            super(true);

            detailView = android.view.View.inflate(activity,
                    R.layout.yozo_ui_option_page_layout_ss_shape,
                    null);

            quickFunView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_quick_function);
            quickFunView.setCallback(this);

            // The insert group is only wired here and is not kept as a field.
            OptionGroupRecyclerView insertView = detailView
                    .findViewById(R.id.yozo_ui_ss_option_id_shape_insert);
            insertView.setCallback(this);

            // Preset style and layer are plain buttons, so they use click listeners rather than
            // the group callback.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_preset_style)
                    .setOnClickListener(this);

            fillColorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color);
            fillColorView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_width);
            borderWidthView.setCallback(this);

            shapeEffectView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type);
            shapeEffectView.setCallback(this);

            textAlignView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align);
            textAlignView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_layer)
                    .setOnClickListener(this);

            // This runs after every child view has been looked up and wired, and it walks the
            // inflated tree in detailView.
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }


        @Override
        public int getQuickOptionRes(boolean firstPage) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_shape_layer) {
                // Only the layer button reports a click; the preset style button opens its page
                // without reporting.
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_ss_option_id_shape_layer);
            } else if (v.getId() == R.id.yozo_ui_ss_option_id_shape_preset_style) {
                showOption(R.id.yozo_ui_ss_option_id_shape_preset_style);
            }
        }

        /**
         * Single-item check changes need no action; group selections are handled in
         * onGroupCheckedChanged.
         */
        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView,
                                         int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView,
                                          int position, int checkedButtonId) {
            int groupViewId = optionGroupRecyclerView.getId();

            if (groupViewId == R.id.yozo_ui_ss_option_id_shape_fill_color) {
                // If the checked id is in no row, -1 is passed to action 88 unchanged. The border
                // colour branch below does the same with action 96.
                int color = -1;

                // The first row whose button id matches wins, so a button id should appear only
                // once per map.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_FILL_COLOR_MAP[i][1]) {
                        color = SHAPE_FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(88, color);

                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.FILL_COLOR.getName());
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_color) {
                int color = -1;

                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        color = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, color);

                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.OUTLINE.getName());
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_type) {
                // Border type, width and shadow effect fall back to 0 when no row matches, not -1
                // as the colour branches do.
                int type = 0;

                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        type = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                // Border type and border width changes are applied without a report call.
                performAction(98, type);
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_width) {
                int width = 0;

                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                // Action 97 is given the width as a float, while the table stores ints.
                performAction(97, (float) width);
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_effect_type) {
                int type = 0;

                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        type = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, type);

                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.EFFECT.getName());
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_text_align) {
                // One group holds both horizontal and vertical alignment buttons.
                int align = -1;

                for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_PARA_HOR_ALIGN_MAP[i][1]) {
                        align = SHAPE_PARA_HOR_ALIGN_MAP[i][0];
                        break;
                    }
                }

                // The horizontal map is searched first, so a vertical button is only found once no
                // horizontal id has matched. Vertical values go out with action 624 and horizontal
                // ones with 623. An id in neither map still reaches 624, with align left at -1.
                if (align == -1) {
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; ++i) {
                        if (checkedButtonId == SHAPE_PARA_VER_ALIGN_MAP[i][1]) {
                            align = SHAPE_PARA_VER_ALIGN_MAP[i][0];
                            break;
                        }
                    }
                    performAction(624, align);
                } else {
                    performAction(623, align);
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupRecyclerView, int clickedId) {
            int groupViewId = optionGroupRecyclerView.getId();

            if (groupViewId == R.id.yozo_ui_ss_option_id_shape_quick_function) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_rotate_right) {
                    // Rotate and flip each use a single action with a boolean selecting the
                    // direction, and both directions report the same event name.
                    performAction(568, true);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_rotate_left) {
                    performAction(568, false);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_flip_horizontal) {
                    performAction(569, true);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_flip_vertical) {
                    performAction(569, false);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_size) {
                    // Size and margin both need a selected object. When action 544 returns null, a
                    // hint toast is shown and the method returns before the dialog opens or the
                    // click is reported.
                    Object shapeDrawAttribute = activity.getActionValue(544);
                    if (null == shapeDrawAttribute) {
                        showToastMessage(activity.getString(
                                R.string.yozo_ui_ss_option_text_select_object_hint));

                        return;
                    }

                    // The same dialog class serves both size and margin; the title string passed
                    // here decides which one it shows.
                    new ShapeSizeAndMarginSettingDialog(
                            castActivity(),
                            R.string.yozo_ui_shape_option_size_text)
                            .show();
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.SIZE.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_margin) {
                    Object shapeDrawAttribute = activity.getActionValue(544);
                    if (null == shapeDrawAttribute) {
                        showToastMessage(activity.getString(
                                R.string.yozo_ui_ss_option_text_select_object_hint));

                        return;
                    }

                    new ShapeSizeAndMarginSettingDialog(
                            castActivity(),
                            R.string.yozo_ui_shape_option_magin_text)
                            .show();
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.MARGIN.getName());
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_insert) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_01) {
                    // The first insert button uses action 42 with no argument; the others pass an
                    // int pair to action 41. Each insert records its index in the recent-shape
                    // list.
                    performAction(42, null);

                    processCurrentShape(6);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_02) {
                    performAction(41, new int[] { 1, 1 });

                    processCurrentShape(0);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_03) {
                    performAction(41, new int[] { 2, 1 });

                    processCurrentShape(13);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_04) {
                    performAction(41, new int[] { 2, 9 });

                    processCurrentShape(7);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_05) {
                    performAction(41, new int[] { 2, 7 });

                    processCurrentShape(8);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_fill_color) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_fill_color_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_color) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_border_color_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_type) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_border_type_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_width) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_border_width_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_effect_type) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_effect_more) {
                    showOption(clickedId);
                }
            }

        }

        @Override
        public void onQuickOptionClicked(int resId) {
            // Each quick option expands the panel and then brings its section into view. The layer
            // option instead opens the layer page, and any other id falls through to
            // quickClickAction.
            if (resId == R.id.yozo_ui_quick_option_ss_shape_fill) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_id_shape_fill_color_text);
            } else if (resId == R.id.yozo_ui_quick_option_ss_shape_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_label_shape_border);
            } else if (resId == R.id.yozo_ui_quick_option_ss_shape_align) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(
                        R.id.yozo_ui_ss_option_id_shape_text_align);
            } else if (resId == R.id.yozo_ui_quick_option_ss_shape_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_ss_option_id_shape_layer);
            } else {
                quickClickAction(resId);
            }
        }

        // Remembers recently inserted shapes, keeping at most six, and saves the list.
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }

            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }

            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_shape, null);

        private OptionGroupRecyclerView quickFunView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_quick_function);
        private OptionGroupRecyclerView fillColorView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;
        private OptionGroupRecyclerView shapeEffectView;
        private OptionGroupRecyclerView textAlignView;

        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;
    
        final private int[][] SHAPE_FILL_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_ss_option_id_shape_fill_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_ss_option_id_shape_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_ss_option_id_shape_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_ss_option_id_shape_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_ss_option_id_shape_fill_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_ss_option_id_shape_fill_color_none}};

        final private int[][] SHAPE_BORDER_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_ss_option_id_shape_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color
                        .yozo_ui_color_blue), R.id.yozo_ui_ss_option_id_shape_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_ss_option_id_shape_border_color_green}, {activity.getResources()
                .getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_ss_option_id_shape_border_color_yellow}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_ss_option_id_shape_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_ss_option_id_shape_border_color_none}};

        /* 边框类型索引 */
        final private int[][] SHAPE_BORDER_TYPE_MAP = {{0, R.id.yozo_ui_ss_option_id_shape_border_type_01}, {1, R.id.yozo_ui_ss_option_id_shape_border_type_02},
                {2, R.id.yozo_ui_ss_option_id_shape_border_type_03}, {4, R.id.yozo_ui_ss_option_id_shape_border_type_04},
                {3, R.id.yozo_ui_ss_option_id_shape_border_type_05},
        };

        /* 边框粗细 */
        final private int[][] SHAPE_BORDER_WIDTH_MAP = {{1, R.id.yozo_ui_ss_option_id_shape_border_width_01}, {2, R.id.yozo_ui_ss_option_id_shape_border_width_02},
                {3, R.id.yozo_ui_ss_option_id_shape_border_width_03}, {4, R.id.yozo_ui_ss_option_id_shape_border_width_04},
                {5, R.id.yozo_ui_ss_option_id_shape_border_width_05},};

        /**
         * Same values in the same order as the picture effect map, so both pages send the same
         * value for the same button position.
         */
        final private int[][] SHAPE_EFFECT_SHADOW_MAP = {{0, R.id.yozo_ui_ss_option_id_shape_effect_01}, {1, R.id.yozo_ui_ss_option_id_shape_effect_02}, {3,
                R.id.yozo_ui_ss_option_id_shape_effect_03}, {9, R.id.yozo_ui_ss_option_id_shape_effect_04},
                {7, R.id.yozo_ui_ss_option_id_shape_effect_05},};

        @Override
        void setViewState(Object viewState) {
            //最近使用的形状
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // The preference may hold no list yet. In that case an empty list is used, so the
            // field is never null after this method.
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }


            // The quick-function set is chosen in priority order: text editing first, then action
            // 570, then the no-rotate set. Action 570 is only read when text editing is off.
            boolean enableTextEditing = (boolean) getActionValue(411);
            //快捷按钮
            if (enableTextEditing) {
                quickFunView.setData(R.array.yozo_ui_option_group_ss_shape_quick_function_group);
            } else if ((boolean) getActionValue(570)) {
                quickFunView.setData(R.array.yozo_ui_option_group_ss_shape_quick_function_group_for_line);
            } else {
                quickFunView.setData(R.array.yozo_ui_option_group_ss_shape_quick_function_group_for_no_rotate);
            }

            //填充色
            boolean autoShapeIsFill = (boolean) getActionValue(115);
            if (autoShapeIsFill) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_text).setVisibility(View.VISIBLE);
                fillColorView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_div).setVisibility(View.VISIBLE);
                int color = (int) getActionValue(90);
                int selectedColorItemId = -1;
                // Linear lookup of the current color in the table. When nothing matches, the group
                // receives -1.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; i++) {
                    if (color == SHAPE_FILL_COLOR_MAP[i][0]) {
                        selectedColorItemId = SHAPE_FILL_COLOR_MAP[i][1];
                        break;
                    }
                }
                fillColorView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_fill_color_group, selectedColorItemId);
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_text).setVisibility(View.GONE);
                fillColorView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_div).setVisibility(View.GONE);
            }
            //边框
            boolean showBorderColor = (boolean) getActionValue(117);
            boolean showBorderType = (boolean) getActionValue(119);
            boolean showBorderWidth = (boolean) getActionValue(118);
            // The border header and divider are shown if any one of the three border settings is
            // shown. Each sub-view is then toggled on its own.
            if (showBorderColor || showBorderType || showBorderWidth) {
                detailView.findViewById(R.id.yozo_ui_ss_option_label_shape_border).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_div).setVisibility(View.VISIBLE);
                //边框颜色
                if (showBorderColor) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int color = (int) getActionValue(96);
                    int selectedColorItemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        if (color == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            selectedColorItemId = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView colorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_color);
                    colorView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_border_color_group, selectedColorItemId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                //边框类型
                if (showBorderType) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int type = (int) getActionValue(98);
                    int borderTypeItemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (type == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            borderTypeItemId = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView typeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_type);
                    typeView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_border_type_group, borderTypeItemId);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }
                //边框宽度
                if (showBorderWidth) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float width = (float) getActionValue(97);
                    int index;
                    int borderWidthItemId = -1;
                    for (index = 0; index < SHAPE_BORDER_WIDTH_MAP.length; index++) {
                        // Exact float comparison: a width that is not exactly one of the table
                        // values leaves -1.
                        if (width == SHAPE_BORDER_WIDTH_MAP[index][0]) {
                            borderWidthItemId = SHAPE_BORDER_WIDTH_MAP[index][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView widthView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_width);
                    widthView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_border_width_group, borderWidthItemId);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_label_shape_border).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_div).setVisibility(View.GONE);
            }
            //效果
            if ((int) getActionValue(120) != -1) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_tv).setVisibility(View.VISIBLE);
                shapeEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_div).setVisibility(View.VISIBLE);
                int shadow = (int) getActionValue(100);
                int index;
                int effectTypeItemId = -1;
                for (index = 0; index < SHAPE_EFFECT_SHADOW_MAP.length; index++) {
                    if (shadow == SHAPE_EFFECT_SHADOW_MAP[index][0]) {
                        effectTypeItemId = SHAPE_EFFECT_SHADOW_MAP[index][1];
                        break;
                    }
                }
                OptionGroupRecyclerView effectView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type);
                effectView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_effect_group, effectTypeItemId);
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_tv).setVisibility(View.GONE);
                shapeEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_div).setVisibility(View.GONE);
            }
            //文本对齐方式
            if (enableTextEditing) {
                textAlignView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align_div).setVisibility(View.VISIBLE);
                Object[] objs = (Object[]) getActionValue(55);
                // With no paragraph data, the section stays visible but both alignment selections
                // keep their previous state.
                if (objs != null) {
                    // Slot 7 of the paragraph data holds the horizontal alignment, and slot 12
                    // holds the vertical alignment.
                    int horAlign = (int) objs[7];
                    int horSelectedId = -1;
                    for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; i++) {
                        if (horAlign == SHAPE_PARA_HOR_ALIGN_MAP[i][0]) {
                            horSelectedId = SHAPE_PARA_HOR_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView horAlignView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align);
                    horAlignView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_para_hor_group, horSelectedId);

                    int verAlign = (int) objs[12];
                    int verSelectedId = -1;
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; i++) {
                        if (verAlign == SHAPE_PARA_VER_ALIGN_MAP[i][0]) {
                            verSelectedId = SHAPE_PARA_VER_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    // Both alignment groups live in the same view, and each is addressed by its
                    // own group id.
                    OptionGroupRecyclerView verAlignView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align);
                    verAlignView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_para_ver_group, verSelectedId);
                }
            } else {
                textAlignView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align_div).setVisibility(View.GONE);
            }
        }
}

    /**
     * Number-format page. It shows the current cell format and applies a new format when an item
     * is checked.
     */
    private class SsEditNumberFormatOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format, null);
        private int[] numberFormatItemIds;

        SsEditNumberFormatOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_number_format));
            detailView.setCallback(this);
            detailView.setData(R.array.yozo_ui_option_group_ss_number_format_group_all);
            // Order matters: the value from action 304 is used directly as an index into this
            // array. Routine must stay at 0 and text at 9.
            numberFormatItemIds = new int[]{
                    R.id.yozo_ui_ss_option_id_number_format_routine,
                    R.id.yozo_ui_ss_option_id_number_format_numerical_value,
                    R.id.yozo_ui_ss_option_id_number_format_currency,
                    R.id.yozo_ui_ss_option_id_number_format_accounting,
                    R.id.yozo_ui_ss_option_id_number_format_date,
                    R.id.yozo_ui_ss_option_id_number_format_time,
                    R.id.yozo_ui_ss_option_id_number_format_percentage,
                    R.id.yozo_ui_ss_option_id_number_format_fraction,
                    R.id.yozo_ui_ss_option_id_number_format_scientific_notation,
                    R.id.yozo_ui_ss_option_id_number_format_text
            };
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object viewState) {
            Object doc = getActionValue(306);
            boolean isDoc = true;
            if (doc != null) {
                // isDoc stays true when action 306 has no value or is false. Only a true value
                // leads to the format lookup.
                isDoc = !(boolean) doc;
            }
            if (isDoc) {
                detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_all, R.id.yozo_ui_ss_option_id_number_format_routine);
            } else {
                int format = (int) getActionValue(304);
                // A format code at or past the end of the list is shown as -1 instead of indexing
                // out of range.
                if (format < numberFormatItemIds.length) {
                    detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_all, numberFormatItemIds[format]);
                } else {
                    detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_all, -1);
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupCheckedId, int checkedId) {
            int actionId;
            // Each format item maps to its own action id. Any other checked id returns without
            // performing an action.
            if (checkedId == R.id.yozo_ui_ss_option_id_number_format_routine) {
                actionId = 224;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_numerical_value) {
                actionId = 198;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_currency) {
                actionId = 206;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_accounting) {
                actionId = 211;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_date) {
                actionId = 219;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_time) {
                actionId = 221;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_percentage) {
                actionId = 215;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_fraction) {
                actionId = 204;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_scientific_notation) {
                actionId = 202;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_text) {
                actionId = 223;
            } else {
                return;
            }
            performAction(actionId, null);
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            // The clicked item id is passed both as the option key and, boxed, as its argument.
            showOption(itemId, Integer.valueOf(itemId));
        }
    }

    /**
     * Table-style page. It only reacts to item clicks, and those apply a style through action 130.
     */
    private class SsTableStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Forty style numbers in listing order. The position of a clicked item in the group array,
         * divided by three, must land on the matching entry here. The two lists therefore have to
         * stay in the same order, and this table needs at least as many entries as the group array
         * has items.
         */
        private int[] TABLE_STYLE_INDEX = {
                10, 11, 12, 13, 14,
                17, 24, 31, 38, 45,
                18, 25, 32, 39, 46,
                19, 26, 33, 40, 47,
                20, 27, 34, 41, 48,
                21, 28, 35, 42, 49,
                22, 29, 36, 43, 50,
                23, 30, 37, 44, 51,
        };

        private SparseIntArray styleArray = new SparseIntArray();

        private OptionGroupRecyclerView detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_table_style_item, null);

        SsTableStyleOption() {
            detailView.setCallback(this);
            setTitle(activity.getResources().getString(R.string.yozo_ui_ss_option_text_table_style));
            TypedArray groupArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_ss_table_style_group_all);
            // Steps by three, so only the first entry of each three-entry run is recorded. Each
            // recorded entry is keyed by its resource id, with its array position as the value.
            for (int i = 0; i < groupArray.length(); i += 3) {
                styleArray.put(groupArray.getResourceId(i, 0), i);
            }
            // A TypedArray must be recycled after use. Every value needed has already been copied
            // into styleArray.
            groupArray.recycle();
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object viewState) {
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean checked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupCheckedId, int checkedId) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            // Every stored position is a multiple of three, so dividing by three gives the row in
            // TABLE_STYLE_INDEX. For example, the item at position 6 gives index 2, which is style
            // 12. An id not in the map reads as 0 from SparseIntArray, so it falls back to the
            // first style, 10.
            int index = styleArray.get(itemId) / 3;
            activity.performAction(130, TABLE_STYLE_INDEX[index]);
        }

    }

    /**
     * Edit page. Cell-formatting groups report through the recycler-view callbacks, toggles
     * through onCheckedChanged, and buttons through onClick.
     */
    private class SsEditOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupIconText.OnCheckedChangeListener, HorizontalNumberPicker.Callback {
        private View detailView;
        private OptionGroupRecyclerView cellFillColor, cellAlign, cellBorder,
                numberFormat, tableStyle;
        private OptionGroupIconText autoWrap, mergeSplit, resizeCellFitHeight, resizeCellFitWidth;
        private OptionGroupButton insertCell, deleteCell, clearCell, resizeCellManual, fontNameGroupButton;
        private TextView fontSizeText;

        SsEditOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit, null);
            fontSizeText = detailView.findViewById(R.id.current_font_size);
            cellFillColor = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_fill_color);
            cellAlign = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_align);
            cellBorder = detailView.findViewById(R.id.yozo_ui_ss_option_id_cell_border);
            numberFormat = detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format);
            autoWrap = detailView.findViewById(R.id.yozo_ui_ss_option_id_auto_wrap);
            mergeSplit = detailView.findViewById(R.id.yozo_ui_ss_option_id_merge_split);
            resizeCellFitHeight = detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_height);
            resizeCellFitWidth = detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_width);
            insertCell = detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_cell);
            deleteCell = detailView.findViewById(R.id.yozo_ui_ss_option_id_delete_cell);
            clearCell = detailView.findViewById(R.id.yozo_ui_ss_option_id_clear_cell);
            resizeCellManual = detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_manual);
            tableStyle = detailView.findViewById(R.id.yozo_ui_ss_option_id_table_style);
            fontNameGroupButton = detailView.findViewById(R.id.yozo_ui_ss_option_id_font_name);
            fontNameGroupButton.setOnClickListener(this);
            fontNameGroupButton.findViewById(R.id.yozo_ui_option_group_button_remind).setOnClickListener(this);
            // The font-size view gets both a click listener and a number-picker callback. Size
            // changes come through the picker callback, so the click branch in onClick does
            // nothing.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_font_size).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_para_line_space).setOnClickListener(this);

            resizeCellFitHeight.setOnClickListener(this);
            resizeCellFitWidth.setOnClickListener(this);
            insertCell.setOnClickListener(this);
            deleteCell.setOnClickListener(this);
            clearCell.setOnClickListener(this);
            resizeCellManual.setOnClickListener(this);
            // Touch feedback is attached to the toggles and fit buttons only. The other groups get
            // just the list animation.
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_auto_wrap));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_merge_split));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_height));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_resize_cell_fit_width));
            ((HorizontalNumberPicker) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_size))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_style))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_color))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_hor_align))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_indent))
                    .setCallback(this);
            cellFillColor.setCallback(this);
            cellAlign.setCallback(this);
            cellBorder.setCallback(this);
            numberFormat.setCallback(this);
            tableStyle.setCallback(this);
            autoWrap.setOnCheckedChangeListener(this);
            mergeSplit.setOnCheckedChangeListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_font_name) {
                showOption(R.id.yozo_ui_ss_option_id_font_name);
            } else if (id == R.id.yozo_ui_ss_option_id_font_size) {
                // Ignored on purpose; the HorizontalNumberPicker callback handles size changes.
                return;
            } else if (id == R.id.yozo_ui_ss_option_id_para_line_space) {
                showOption(R.id.yozo_ui_ss_option_id_para_line_space);
            } else if (id == R.id.yozo_ui_ss_option_id_resize_cell_fit_height) {
                performAction(374, null);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.ADAPT_ROW_HEIGHT.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_resize_cell_fit_width) {
                performAction(373, null);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.ADAPT_COLUMN_WIDTH.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_cell) {
                showOption(R.id.yozo_ui_ss_option_id_insert_cell);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.INSERT_CELL.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_delete_cell) {
                showOption(R.id.yozo_ui_ss_option_id_delete_cell);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.DELETE_CELL.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_clear_cell) {
                showOption(R.id.yozo_ui_ss_option_id_clear_cell);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.CLEAR.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_resize_cell_manual) {
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.SET_ROW_COLUMN_SIZE.getName());
                // Reported before the dialog opens, so it is counted even if the user cancels.
                FullScreenBaseDialog dialog = new CellSizeSettingDialog(castActivity());
                dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Posted to the view so the keyboard is hidden after the dismissal has
                        // been handled, not while it is still in progress.
                        detailView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideSoftInput();
                            }
                        });
                    }
                });
                dialog.show();
            } else if (id == R.id.yozo_ui_option_group_button_remind) {
                // Element 1 of the font vector is cast to String and used as the font name. The
                // toast appears only when action 300 returns a value.
                Vector v_font = (Vector) getActionValue(300);
                if (v_font != null) {
                    String fontName = FontUtil.getDisplayFontName((String) v_font.get(1), true);
                    Toast.makeText(activity, String.format(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font_remind), fontName)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Only bit 0 of the action-294 value is read; the other bits do not affect the result.
         */
        private boolean getCellIsMerge() {
            int mergeCell = (Integer) getActionValue(294);
            return (mergeCell & 1) == 1;
        }

        /**
         * Brings the label and checked state in line with the selection, so the toggle shows
         * "cancel merge" only while the cells are merged.
         */
        private void initMergeCell() {
            boolean isMerge = getCellIsMerge();
            mergeSplit.setText(activity.getString(isMerge ? R.string.yozo_ui_ss_option_text_cancel_merge_cells : R.string.yozo_ui_ss_option_text_merge_cells));
            mergeSplit.setChecked(isMerge);
        }

        /**
         * Covers the cell-level groups only. The font name, size, style and paragraph controls
         * keep their current state.
         */
        private void setEditCellOptionsEnable(boolean enabled) {
            setViewEnabled(cellFillColor, enabled);
            setViewEnabled(cellAlign, enabled);
            setViewEnabled(cellBorder, enabled);
            setViewEnabled(numberFormat, enabled);
            setViewEnabled(tableStyle, enabled);
            setViewEnabled(autoWrap, enabled);
            setViewEnabled(mergeSplit, enabled);
            setViewEnabled(resizeCellFitHeight, enabled);
            setViewEnabled(resizeCellFitWidth, enabled);
            setViewEnabled(insertCell, enabled);
            setViewEnabled(deleteCell, enabled);
            setViewEnabled(clearCell, enabled);
            setViewEnabled(resizeCellManual, enabled);
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int selectedId)
        {
            if (group.getId() == R.id.yozo_ui_ss_option_id_font_color)
            {
                if (selectedId == R.id.yozo_ui_ss_option_id_font_color_more)
                {
                    Integer integer = null;
                    // Modes 1 and 2 read the current color from the cell array of action 55; every
                    // other mode reads from the vector of action 300. In both, index 2 must hold
                    // an Integer or null.
                    if (editMode != 1 && editMode != 2)
                    {
                        Vector vector = (Vector) ViewControllerSS.this.getActionValue(300);
                        if (vector != null)
                        {
                            integer = (Integer) vector.get(2);
                        }
                    }
                    else
                    {
                        Object[] cells = (Object[]) ViewControllerSS.this.getActionValue(55);
                        if (cells != null)
                        {
                            integer = (Integer) cells[2];
                        }
                    }

                    int defaultColor;
                    if (integer != null)
                    {
                        defaultColor = integer;
                    }
                    else
                    {
                        // Used when neither source yields a color, including when the action
                        // returns null.
                        defaultColor = -1;
                    }
                    // The resolved color is passed on as the starting value of the more-colors
                    // option.
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_font_color_more, Integer.valueOf(defaultColor));
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers)
            {
                if (selectedId == R.id.yozo_ui_ss_option_id_item_bullets_numbers_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_item_bullets_numbers_more);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_para_indent)
            {
                if (selectedId == R.id.yozo_ui_ss_option_id_para_indent_decrease)
                {
                    // Indent decrease and increase take no argument; each is a single step per
                    // click.
                    ViewControllerSS.this.performAction(405, null);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_para_indent_increase)
                {
                    ViewControllerSS.this.performAction(406, null);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_fill_color)
            {
                // Reported on any click in the fill group. The color itself is applied in
                // onGroupCheckedChanged; a click here only opens the more panel.
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.FILL_COLOR.getName());
                if (selectedId == R.id.yozo_ui_ss_option_id_cell_fill_color_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_cell_fill_color_more);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_border)
            {
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.FRAME.getName());
                // Border ids map to type codes 0 to 4. An unknown id falls back to 0, the same as
                // all-border.
                if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_all_border)
                {
                    selectedId = 0;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_outside_border)
                {
                    selectedId = 1;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_inside_border)
                {
                    selectedId = 2;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_border_none)
                {
                    selectedId = 3;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_top_border)
                {
                    selectedId = 4;
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_cell_border_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_cell_border_more);
                    // Returns early so that no border action is sent when only the more panel is
                    // opened.
                    return;
                }
                else
                {
                    selectedId = 0;
                }

                // Each border is sent as type code, opaque black RGB, 0 and 0.5f, in that order.
                ViewControllerSS.this.performAction(146, new Object[]{selectedId, Color.BLACK.getRGB(), 0, 0.5f});

            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_number_format)
            {
                // Reported before the branch, so clicks on the more item are counted too.
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.NUM_FORMAT.getName());
                if (selectedId == R.id.yozo_ui_ss_option_id_number_format_01)
                {
                    ViewControllerSS.this.performAction(211, null);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_02)
                {
                    ViewControllerSS.this.performAction(216, 0);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_03)
                {
                    // These three actions run in this order for format 03; keep the sequence
                    // together.
                    ViewControllerSS.this.performAction(213, Boolean.TRUE);
                    ViewControllerSS.this.performAction(214, 0);
                    ViewControllerSS.this.performAction(212, 2);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_04)
                {
                    // Actions 225 with 1 and 225 with -1 form a pair; only the sign differs.
                    ViewControllerSS.this.performAction(225, 1);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_05)
                {
                    ViewControllerSS.this.performAction(225, -1);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_number_format_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_number_format_more);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_table_style)
            {
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.TABLE_STYLE.getName());
                // Style values step by 7 from one item to the next: 18, 25, 32, 39, 46. As with
                // bullets, they go to activity.performAction, not this controller's performAction.
                if (selectedId == R.id.yozo_ui_ss_option_id_table_style_01)
                {
                    ViewControllerSS.this.activity.performAction(130, 18);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_02)
                {
                    ViewControllerSS.this.activity.performAction(130, 25);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_03)
                {
                    ViewControllerSS.this.activity.performAction(130, 32);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_04)
                {
                    ViewControllerSS.this.activity.performAction(130, 39);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_05)
                {
                    ViewControllerSS.this.activity.performAction(130, 46);
                }
                else if (selectedId == R.id.yozo_ui_ss_option_id_table_style_more)
                {
                    ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_table_style_more);
                }
            }

        }

        @Override
       public void onItemCheckedChanged(OptionGroupRecyclerView optionGroup, int itemId, boolean isChecked)
       {
           if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_font_style)
           {
               // Each font style toggle sends its checked state to its own action, then reports
               // the style name.
               if (itemId == R.id.yozo_ui_ss_option_id_font_bold)
               {
                   ViewControllerSS.this.performAction(56, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.BOLD.getName());
               }
               else if (itemId == R.id.yozo_ui_ss_option_id_font_italic)
               {
                   ViewControllerSS.this.performAction(57, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.ITALIC.getName());
               }
               else if (itemId == R.id.yozo_ui_ss_option_id_font_strickout)
               {
                   ViewControllerSS.this.performAction(59, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.STRIKE_THROUGH.getName());
               }
               else if (itemId == R.id.yozo_ui_ss_option_id_font_underline)
               {
                   ViewControllerSS.this.performAction(60, isChecked);
                   ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.SS.getType(), ReportTypeEdit.TextStyle.UNDERLINE.getName());
               }

           }
           else if (optionGroup.getId() == R.id.yozo_ui_ss_option_id_cell_align)
           {
               // Checking one horizontal alignment unchecks the other two, so at most one stays
               // checked. Unchecking any of them sends action 50 with null instead.
               if (isChecked)
               {
                   if (itemId == R.id.yozo_ui_ss_option_id_cell_hor_align_left)
                   {
                       ViewControllerSS.this.performAction(48, 1);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_center, false);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right, false);
                   }
                   else if (itemId == R.id.yozo_ui_ss_option_id_cell_hor_align_center)
                   {
                       ViewControllerSS.this.performAction(47, 1);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left, false);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right, false);
                   }
                   else if (itemId == R.id.yozo_ui_ss_option_id_cell_hor_align_right)
                   {
                       ViewControllerSS.this.performAction(49, 1);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left, false);
                       cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_center, false);
                   }

               }
               else
               {
                   ViewControllerSS.this.performAction(50, null);
               }
           }

       }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int checkedGroupId, int checkedId)
        {
            Integer formatValue;

            if (group.getId() == R.id.yozo_ui_ss_option_id_font_color)
            {
                // checkedId is reused: from here on it holds a resolved color int, not a view id.
                // Any id not listed below falls through to black.
                if (checkedId == R.id.yozo_ui_ss_option_id_font_color_blue)
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                else if (checkedId == R.id.yozo_ui_ss_option_id_font_color_green)
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                else if (checkedId == R.id.yozo_ui_ss_option_id_font_color_yellow)
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                else if (checkedId == R.id.yozo_ui_ss_option_id_font_color_red) {
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                } else {
                    checkedId = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
                }
                ViewControllerSS.this.performAction(61, checkedId);
                // Cached only after action 61 has been sent with the same color.
                ViewControllerSS.this.textColor = checkedId;
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers)
            {
                // Bullet styles 1 to 5 go through the activity. Other ids, such as the more item,
                // do nothing here; onItemClicked handles them.
                if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_01)
                    ViewControllerSS.this.activity.performAction(62, 1);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_02)
                    ViewControllerSS.this.activity.performAction(62, 2);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_03)
                    ViewControllerSS.this.activity.performAction(62, 3);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_04)
                    ViewControllerSS.this.activity.performAction(62, 4);
                else if (checkedId == R.id.yozo_ui_ss_option_id_item_bullets_05) {
                    ViewControllerSS.this.activity.performAction(62, 5);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_edit_para_hor_align)
            {
                // Each paragraph alignment has its own action code. The argument is the option's
                // position, 0 to 4, in the order listed.
                if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_left) {
                    ViewControllerSS.this.performAction(48, 0);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_center) {
                    ViewControllerSS.this.performAction(47, 1);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_right) {
                    ViewControllerSS.this.performAction(49, 2);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_both) {
                    ViewControllerSS.this.performAction(51, 3);
                } else if (checkedId == R.id.yozo_ui_ss_option_id_para_hor_align_disperse) {
                    ViewControllerSS.this.performAction(610, 4);
                }
            }
            else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_fill_color)
            {
                if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_blue)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                }
                else if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_green)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                }
                else if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_yellow)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                }
                else if (checkedId == R.id.yozo_ui_ss_option_id_cell_fill_color_red)
                {
                    formatValue = ViewControllerSS.this.activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                }
                else
                {
                    // Any unmatched id sends null to action 240 and also stores null in fillColor.
                    formatValue = null;
                }

                ViewControllerSS.this.performAction(240, formatValue);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.FILL_COLOR.getName());
                // Stored after the action runs, so fillColor holds the value last sent, null
                // included.
                fillColor = formatValue;
            } else if (group.getId() == R.id.yozo_ui_ss_option_id_cell_align) {

                // Reported for every change in this group, but only the vertical-align subgroup is
                // acted on below. Horizontal alignment is handled in onItemCheckedChanged.
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.CELL_TEXT_ALIGN_TYPE.getName());
                if (checkedGroupId == R.id.yozo_ui_ss_option_id_cell_ver_align_group) {
                    if (checkedId == R.id.yozo_ui_ss_option_id_cell_ver_align_top) {
                        // Vertical top, middle and bottom each have their own action code; the
                        // argument is always 1.
                        ViewControllerSS.this.performAction(125, Integer.valueOf(1));
                    } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_ver_align_middle) {
                        ViewControllerSS.this.performAction(126, Integer.valueOf(1));
                    } else if (checkedId == R.id.yozo_ui_ss_option_id_cell_ver_align_bottom) {
                        ViewControllerSS.this.performAction(127, Integer.valueOf(1));
                    }
                }
            }
        }

        @Override
        public int getQuickOptionRes(boolean clicked) {
            return 0;
        }

        @Override
        public void onCheckedChanged(OptionGroupIconText optionGroupIconText, boolean isChecked) {
            int id = optionGroupIconText.getId();
            if (id == R.id.yozo_ui_ss_option_id_auto_wrap) {
                // 自动换行
                performAction(296, isChecked);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.AUTO_LINE_BREAK.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_merge_split) {
                // The new state comes from the document, not from isChecked. Action 294 gets the
                // inverse of the current merge flag, and initMergeCell then reads it back so the
                // toggle matches the result.
                boolean isMerge = getCellIsMerge();
                performAction(294, !isMerge);
                ReportHelper.reportFunctionEight(ReportTypeEdit.ExcelCellStyle.MERGE_CELL.getName());
                initMergeCell();
            }
        }

    
       @Override
        public void onValueChanged(HorizontalNumberPicker numberPicker, float value)
        {
            if (numberPicker.getId() == R.id.yozo_ui_ss_option_id_font_size)
            {
                // The label drops the fraction, so 10.5 shows as "10", while action 128 receives
                // the full float.
                this.fontSizeText.setText("" + (int) value);
                ViewControllerSS.this.performAction(128, value);
            }
        }

       @Override
        public void onQuickOptionClicked(int optionId)
        {
            // Quick options are passed unchanged to the controller.
            ViewControllerSS.this.quickClickAction(optionId);
        }

        @Override
        void setViewState(Object obj) {
            Vector vector;
            Integer color;
            
            // Modes 0 and 1 show the cell panel, with cell options enabled only in mode 0; mode 2
            // shows the text object panel instead.
            if (editMode == 0) {
                detailView.findViewById(R.id.yozo_ui_ss_ll_edit_cell).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_edit_object).setVisibility(View.GONE);
                setEditCellOptionsEnable(true);
            } else if (editMode == 1) {
                detailView.findViewById(R.id.yozo_ui_ss_ll_edit_cell).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_edit_object).setVisibility(View.GONE);
                setEditCellOptionsEnable(false);
            } else if (editMode == 2) {
                detailView.findViewById(R.id.yozo_ui_ss_ll_edit_cell).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_edit_object).setVisibility(View.VISIBLE);
            }

            Resources resources = activity.getResources();
            color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
            // Defaults used when the queried attributes are null: black, size 12, no style flags,
            // and itemId -1 so no colour swatch is checked.
            int fontSize = 12;
            int itemId = -1;
            boolean bold = false, italic = false, underline = false, strick_out = false;

            if (editMode == 1 || editMode == 2) {
                // Layout of the array from action 55 as read here: 0 size, 2 colour, 3 bold, 4
                // italic, 5 underline, 6 strikeout, 7 paragraph alignment, 10 line spacing.
                Object[] attrs = (Object[]) getActionValue(55);
                if (attrs != null) {
                    fontSize = (Integer) attrs[0];
                    color = (Integer) attrs[2];
                    bold = (Boolean) attrs[3];
                    italic = (Boolean) attrs[4];
                    underline = (Boolean) attrs[5];
                    strick_out = (Boolean) attrs[6];
                    
                    if (editMode == 2) {
                        TextView textView = (TextView) detailView.findViewById(R.id.line_space_size);
                        float spacing;
                        Float spacingObj = (Float) (attrs[10]);
                        
                        spacing = spacingObj;
                        // Spacing of 0 or -1 hides the label instead of printing the number.
                        if (spacing == 0.0 || spacing == -1.0) {
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setText(spacingObj + "");
                            textView.setVisibility(View.VISIBLE);
                        }
                        
                        // 段落水平对齐
                        int state = (Integer) attrs[7];
                        OptionGroupRecyclerView leftRightAlginGroupButton = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_hor_align);
                        int id;
                        // Alignment codes 0 to 4 map to left, centre, right, both and disperse;
                        // any other code passes -1, leaving no button checked.
                        switch (state) {
                            case 0:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_left;
                                break;
                            case 1:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_center;
                                break;
                            case 2:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_right;
                                break;
                            case 3:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_both;
                                break;
                            case 4:
                                id = R.id.yozo_ui_ss_option_id_para_hor_align_disperse;
                                break;
                            default:
                                id = -1;
                                break;
                        }
                        leftRightAlginGroupButton.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_para_hor_align_group, id);
                        
                        // 符号列表
                        Integer type = (Integer) getActionValue(62);
                        OptionGroupRecyclerView bulletsGroup = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers);
                        // When action 62 returns null the bullet group keeps its previous check;
                        // codes outside 1 to 5 clear it with -1.
                        if (type != null) {
                            int bulletsMode;
                            switch (type) {
                                case 1:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_01;
                                    break;
                                case 2:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_02;
                                    break;
                                case 3:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_03;
                                    break;
                                case 4:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_04;
                                    break;
                                case 5:
                                    bulletsMode = R.id.yozo_ui_ss_option_id_item_bullets_05;
                                    break;
                                default:
                                    bulletsMode = -1;
                                    break;
                            }
                            bulletsGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_item_bullets_numbers_group, bulletsMode);
                        }
                    }
                }
            } else if (editMode == 0) {
                FlaggedValue flaggedValue;

                // Layout of the vector from action 300 as read here: 0 size as any Number,
                // truncated by intValue, 2 colour, 7 bold, 8 italic, 9 and 10 strikeout, 11 and 12
                // underline, 13 and 14 horizontal and vertical cell alignment. Index 1, the font
                // name, is read further down.
                vector = (Vector) getActionValue(300);
                if (vector != null) {
                    fontSize = ((Number) vector.get(0)).intValue();
                    color = (Integer) vector.get(2);
                    bold = (Boolean) vector.get(7);
                    italic = (Boolean) vector.get(8);
                    underline = (Boolean) vector.get(11);
                    
                    // Underline is shown only when the flag at index 11 is set and the value at
                    // index 12 is above zero. Strikeout below follows the same rule with indices 9
                    // and 10.
                    underline &= ((Integer) vector.get(12)) > 0;
                    
                    strick_out = (Boolean) vector.get(9);
                    strick_out &= (((Integer) vector.get(10)) > 0);
        
                    int cellHAlign = (Integer) vector.get(13);
                    int cellVAlign = (Integer) vector.get(14);
                    // Horizontal codes start at 1 here, while vertical codes below start at 0.
                    // Codes outside 1 to 3 uncheck all three buttons one by one.
                    switch (cellHAlign) {
                        case 1:
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left, true);
                            break;
                        case 2:
                            this.cellAlign.setItemChecked(
                                R.id.yozo_ui_ss_option_id_cell_hor_align_center, true);
                            break;
                        case 3:
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right, true);
                            break;
                        default:
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_left,false);
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_center, false);
                            this.cellAlign.setItemChecked(R.id.yozo_ui_ss_option_id_cell_hor_align_right,false);
                    }
                    int verAligId = -1;
                    switch (cellVAlign) {
                        case 0:
                            verAligId = R.id.yozo_ui_ss_option_id_cell_ver_align_top;
                            break;
                        case 1:
                            verAligId = R.id.yozo_ui_ss_option_id_cell_ver_align_middle;
                            break;
                        case 2:
                            verAligId = R.id.yozo_ui_ss_option_id_cell_ver_align_bottom;
                            break;
                    }
                    if (cellAlign != null) {
                        cellAlign.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_ver_align_group, verAligId);
                    }
                }
        
                flaggedValue = (FlaggedValue) getActionValue(240);
        
                Integer fillColor;
                // Fill colour maps to a swatch only when the flagged value is not enabled and
                // carries a colour. A colour matching none of the four swatches checks -1. A null
                // result selects the "none" swatch, and every other case clears the group with -1.
                if (flaggedValue != null && (!flaggedValue.enabled)
                        && (null != (fillColor = flaggedValue.value))) {
                    int colorItemId = -1;
                    // fillColor is an Integer compared with an int, so it is unboxed and compared
                    // by value, not by reference; the same holds for the font colour checks
                    // further down.
                    if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_blue;
                    } else if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_green;
                    } else if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_yellow;
                    } else if (fillColor == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                        colorItemId = R.id.yozo_ui_ss_option_id_cell_fill_color_red;
                    }
                    cellFillColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_fill_color_group, colorItemId);
                } else if (flaggedValue == null) {
                    cellFillColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_fill_color_group, R.id.yozo_ui_ss_option_id_cell_fill_color_none);
                } else {
                    cellFillColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_fill_color_group, -1);
                }
                
                // Action 296 is expected to return a Boolean holding the wrap state of the
                // selection.
                boolean wordwrap = (Boolean) getActionValue(296);
                autoWrap.setChecked(wordwrap);
                initMergeCell();
            }

            // The font name is read from action 300 in all three edit modes, while size and colour
            // come from action 55 in modes 1 and 2.
            vector = (Vector) getActionValue(300);
            String fontName = (String) vector.get(1);
            final String availableFontName = FontUtil.getSimilarFontName(fontName, true);
            // The right icon marks a font that FontUtil reports under another available name;
            // resource id 0 removes the icon.
            if (availableFontName != null && !fontName.equals(availableFontName)) {
                fontNameGroupButton.setRightIconRes(R.drawable.yozo_ui_icon_no_system_font);
            } else {
                fontNameGroupButton.setRightIconRes(0);
            }
            fontNameGroupButton.setText(fontName);

            HorizontalNumberPicker hNumberPicker = (HorizontalNumberPicker) detailView
                    .findViewById(R.id.yozo_ui_ss_option_id_font_size);
            // A size of 0 is treated as no single size: the text is blanked and the picker loses
            // its selection instead of showing 0.
            if (fontSize == 0) {
                fontSizeText.setText("");
                hNumberPicker.clearSelectedValue();
            } else {
                fontSizeText.setText("" + fontSize);
                hNumberPicker.setSelectedValue(fontSize);
            }

            if (color != null) {
                if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000)) {
                    itemId = R.id.yozo_ui_ss_option_id_cell_fill_color_black;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_blue;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_green;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_yellow;
                } else if (color == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                    itemId = R.id.yozo_ui_ss_option_id_font_color_red;
                }
            }

            OptionGroupRecyclerView fontColor = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_color);
            fontColor.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_font_color_group, itemId);

            OptionGroupRecyclerView fontStyle = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_font_style);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_bold, bold);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_italic, italic);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_strickout, strick_out);
            fontStyle.setItemChecked(R.id.yozo_ui_ss_option_id_font_underline, underline);

            // Callbacks for the bullet, paragraph alignment and indent groups are attached here,
            // not in the constructor, so they take effect only after the first refresh.
            OptionGroupRecyclerView list = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_item_bullets_numbers);
            list.setCallback(this);
            list = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_hor_align);
            list.setCallback(this);
            list = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_para_indent);
            list.setCallback(this);
        }
}

    /**
     * Insert page. It also keeps the recently used shape list in shared preferences under
     * "CurrentShape".
     */
    private class SsInsertOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private View detailView;
        private View insertHyperlinkView;
        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;

        SsInsertOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_insert, null);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_picture).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_take_photo).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_chart).setOnClickListener(this);
            insertHyperlinkView = detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_hyperlink);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_picture));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_take_photo));
            insertHyperlinkView.setOnClickListener(this);
            ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_insert_shape)).setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupView, int itemId) {

            // The shape group is reported on every click, including "more", before the shape is
            // resolved.
            if (groupView.getId() == R.id.yozo_ui_ss_option_id_insert_shape) {
                // Stays -1 for "more", so opening the full shape page records nothing in the
                // recent list.
                int shapeIndex = -1;
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.SHAPE.getName());
                if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_01) {
                    performAction(42, null);
                    shapeIndex = 6;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_02) {
                    performAction(41, new int[]{1, 1});
                    shapeIndex = 0;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_03) {
                    performAction(41, new int[]{2, 1});
                    shapeIndex = 13;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_04) {
                    performAction(41, new int[]{2, 9});
                    shapeIndex = 7;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_05) {
                    performAction(41, new int[]{2, 7});
                    shapeIndex = 8;
                } else if (itemId == R.id.yozo_ui_ss_option_id_insert_shape_more) {
                    showOption(R.id.yozo_ui_ss_option_id_insert_shape_more);
                }
                // Only shapes that were actually inserted here are added to the recent list.
                if (shapeIndex > -1) {
                    processCurrentShape(shapeIndex);
                }
            }
        }

        // keeps the six most recently used shapes
        private void processCurrentShape(int shapeIndex) {

            // An index already in the list keeps its position and is not moved to the end. The
            // oldest entry is the first-added one, not the least recently used.
            if (!currentShapeIndexList.contains(shapeIndex)) {
                currentShapeIndexList.add(shapeIndex);
            }
            // Each call adds at most one entry, so one removal keeps the cap. For example, [0, 6,
            // 13, 7, 8, 1] plus 2 becomes [6, 13, 7, 8, 1, 2].
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            // The whole list is saved after every insert, so the next setViewState reload sees it.
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupView, int itemId, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupView, int itemId, int checkedId) {

        }

        @Override
        public int getQuickOptionRes(boolean fromMore) {
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int id) {
            quickClickAction(id);
        }

        @Override
        void setViewState(Object value) {
            // Both fields used by processCurrentShape are set here. That method depends on
            // setViewState having run first. The list is reloaded from preferences every time the
            // page state is refreshed.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            // A missing preference means there are no recent shapes yet; start empty.
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }
            // A null array, or one that holds only null entries, counts as nothing selected.
            boolean objectSelected = false;
            ShapeObject[] shapeObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
            if (shapeObjects != null) {
                for (ShapeObject shapeObject : shapeObjects) {
                    if (shapeObject != null) {
                        objectSelected = true;
                        break;
                    }
                }
            }
            // The hyperlink entry is shown only when no object is selected.
            insertHyperlinkView.setVisibility(objectSelected ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_insert_picture) {
                // Reported when the picker opens, whether or not an image is chosen. A null uri is
                // skipped, so nothing is inserted.
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(final Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.PICTURE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_take_photo) {
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(final Uri uri) {
                        if (uri != null) {
                            insertPicture(uri);
                        }
                    }
                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.TAKE_PHOTO.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_chart) {
                showOption(R.id.yozo_ui_ss_option_id_insert_chart, 0);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.CHART.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_hyperlink) {
                // Drops rapid repeat taps so one gesture does not open the hyperlink flow twice.
                if (Utils.isFastClick()) {
                    return;
                }
                insertHyperlink(null);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.Insert.HYPERLINKS.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_insert_comment) {
                MainApp.getInstance().getActiveTable().getEventProcessor().onCommentButtonClick();
            }

        }

    }

    /**
     * Line spacing page: the three preset buttons and the picker both apply the value through
     * action 79 and mirror each other's state.
     */
    private class SsLineSpaceOption extends OptionAbstract
            implements View.OnClickListener, HorizontalNumberPicker.Callback {

        private View detailView;


        SsLineSpaceOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_line_space));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_line_space, null);

            detailView.findViewById(R.id.linespace_single).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_singles).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_double).setOnClickListener(this);
            ((HorizontalNumberPicker)detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_line_space)).setCallback(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            float spaceValue;
            int id = -1;

            HorizontalNumberPicker hPicker = (HorizontalNumberPicker) detailView.findViewById(R.id.yozo_ui_ss_option_id_edit_line_space);

            int i = v.getId();
            if (i == R.id.linespace_single) {
                id = R.id.linespace_single;
                spaceValue = 1f;
            } else if (i == R.id.linespace_singles) {
                id = R.id.linespace_singles;
                spaceValue = 1.5f;
            } else if (i == R.id.linespace_double) {
                id = R.id.linespace_double;
                spaceValue = 2f;
            } else {
                // Clicks from views other than the three presets return early, so no action is
                // sent and no state changes.
                return;
            }
            // Each preset sends action 79 with its factor, then the buttons and the picker are set
            // to the same value so both controls agree.
            performAction(79, spaceValue);
            setButtonState(id);

            hPicker.setSelectedValue(spaceValue);
        }

        private void setButtonState(int id) {
            View singleView = detailView.findViewById(R.id.linespace_single);
            View singlesView = detailView.findViewById(R.id.linespace_singles);
            View doubleView = detailView.findViewById(R.id.linespace_double);
            // Exactly one preset button is selected at a time; any other id, including -1,
            // deselects all three.
            if (id == R.id.linespace_single) {
                singleView.setSelected(true);
                singlesView.setSelected(false);
                doubleView.setSelected(false);
            } else if (id == R.id.linespace_singles) {
                singleView.setSelected(false);
                singlesView.setSelected(true);
                doubleView.setSelected(false);
            } else if (id == R.id.linespace_double) {
                singleView.setSelected(false);
                singlesView.setSelected(false);
                doubleView.setSelected(true);
            } else {
                singleView.setSelected(false);
                singlesView.setSelected(false);
                doubleView.setSelected(false);
            }
        }

        @Override
        void setViewState(Object obj) {
            final HorizontalNumberPicker hPicker = (HorizontalNumberPicker) detailView
                    .findViewById(R.id.yozo_ui_ss_option_id_edit_line_space);
            Object[] attrs = (Object[]) getActionValue(55);
            if (attrs != null) {
                float value;
                Float spacingObj = (Float) (attrs[10]);

                value = spacingObj.floatValue();
                // The picker is left without a selection when spacing is 0 or -1, or is not a
                // multiple of 0.25. For example, 1.25 gives 125 % 25 = 0 and is shown, while 1.3
                // gives 130 % 25 = 5 and clears the picker.
                if (value == 0.0f || value == -1.0f || (100 * value % 25) != 0) {
                    hPicker.clearSelectedValue();
                } else {
                    hPicker.setSelectedValue(value);
                }

                int lineSpacingButtonId = -1;
                if (value == 1f) {
                    lineSpacingButtonId = R.id.linespace_single;
                } else if (value == 1.5f) {
                    lineSpacingButtonId = R.id.linespace_singles;
                } else if (value == 2f) {
                    lineSpacingButtonId = R.id.linespace_double;
                }
                setButtonState(lineSpacingButtonId);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float value) {
            int id = -1;

            // The action is sent only for the line spacing picker, but the preset buttons are
            // updated for any picker that calls back.
            if (picker.getId() == R.id.yozo_ui_ss_option_id_edit_line_space) {
                performAction(79, Float.valueOf(value));
            }

            // The exact float comparisons hold because 1, 1.5 and 2 are exactly representable; a
            // picker value between presets leaves every button unselected.
            if (value == 1f) {
                id = R.id.linespace_single;
            } else if (value == 1.5f) {
                id = R.id.linespace_singles;
            } else if (value == 2f) {
                id = R.id.linespace_double;
            }
            setButtonState(id);
        }
    }
}
