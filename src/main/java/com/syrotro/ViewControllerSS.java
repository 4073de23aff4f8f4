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
import emo.utils.UiUtil;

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

    private Integer fillColor;
    private Integer textColor;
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
        boolean inMultiWindowMode = UiUtil.isInMultiWindowMode(activity, windowInfo);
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
                                table.refreshSheet(table.getActiveSheet().getID());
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
        Object o = getActionValue(704);
        boolean originReadingMode = (Boolean) o;
        boolean flag = sharePrefsHelper.getBoolean("ss_eye_protection_mode", false);
        if (Boolean.compare(originReadingMode, flag) !=0) {
            performAction(704, flag);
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
            table.refreshSheet(table.getActiveSheet().getID());
        }
        quitHyperlinkView();

    }
    /**
     * 退出选择超链接区域view
     */
    private void quitHyperlinkView() {
        titleContainer.findViewById(R.id.yozo_ui_toolbar_button_close).setVisibility(View.VISIBLE);
        showToolbarItem(isReadViewMode());
        showToolbarItemBase(true);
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

}
