package com.syrotro;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import androidx.appcompat.widget.AppCompatTextView;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.WordMenuPicture;
import com.report.ReportTypeEdit.WordMenuShape;
import com.syrotro.android.file.object.dao.OpenWordFileInfo;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.comment.CommentWindow;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.vivo.office.R;
import emo.graphics.objects.SolidObject;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.EWord;
import java.util.List;

import org.litepal.LitePal;
import com.report.ReportTypeEdit;

public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    /**
     * Out-parameter for action 28, reused on every caret-anchored call.
     */
    private final RectF caretBoundsRelative;

    private CommentWindow mCommentWindow;
    private int skipY = -1;
    private View continueLayout;
    private Integer textColor;

    @Override
    protected void performAction(int actionID, Object value) {
        // Without an explicit point, anchor to the caret bounds edge nearest to the side the caret is on
        if (actionID == 25 && value == null) {
            // Action 28 fills this reused rect with caret bounds relative to the view. Clamping
            // keeps the anchor within 0..1. For example, left 0.7, right 0.8, top -0.1 and bottom
            // 0.05 give cx 0.75 and cy -0.025, so the point is (0.8, 0).
            getActionValue(28, caretBoundsRelative);
            float sx = Math.max(caretBoundsRelative.left, 0);
            float sy = Math.max(caretBoundsRelative.top, 0);
            float ex = Math.min(caretBoundsRelative.right, 1);
            float ey = Math.min(caretBoundsRelative.bottom, 1);
            float cx = caretBoundsRelative.centerX();
            float cy = caretBoundsRelative.centerY();
            value = new PointF((cx > 0.5f) ? ex : sx, (cy > 0.5f) ? ey : sy);
        }

        super.performAction(actionID, value);
    }

    @Override
    protected void performToolbarItemClicked(int id) {
        // In the fit-screen view, the edit button first leaves read mode, and then the base
        // handler processes the same click.
        if (id == R.id.yozo_ui_toolbar_button_edit && isFitScreenViewType()) {
            switchReadMode(false, false);
        }
        super.performToolbarItemClicked(id);
    }

    @Override
    protected void postFixEditingBounds(final Runnable runnable) {
        // The base fix is delayed by the smooth-scroll duration so it measures bounds after the
        // scroll animation has finished, not in the middle of it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable a bare super would mean Object, so the outer
                // class's super is named explicitly.
                ViewControllerWP.super.postFixEditingBounds(runnable);
            }
        }, SimpleTextView.getSmoothScrollDuration());
    }

    @Override
    public void preInit() {
        super.preInit();
        boolean hasScreenStayOn = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("screen_stay_on");

        boolean isProtectEye = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("wp_protect_eyes_mode");
        // Eye-protection mode defaults to off when nothing has been stored.
        performAction(704, isProtectEye);

        // The keep-screen-on flag is both set and cleared here, so the window always matches the
        // stored preference.
        if (hasScreenStayOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Only width changes trigger a re-fit. A change in height alone leaves the fit untouched.
        activity.yozoApplication.getMainApp().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if (width != oldWidth) {
                    postToFitWidth();
                }
            }
        });

        initContinueLayout();
        initFastScrollWidget();
    }

    @Override
    protected void processFixEditingBounds() {
        // titleHeight is truncated to int before it is sent with the usable height.
        int[] parms = new int[]{(int) titleHeight, getUsableHeight()};
        performAction(619, parms);
    }


    /**
     * 连接屏幕阅读
     */
    public void realConnectTalraVel() {
        if (null != talraVelHelper) {
            talraVelHelper.connect();
        }
    }

    public void realExitTalraVel() {
        if (talraVelHelper != null) {
            // The exit event is sent before disconnecting. If there is no helper, the whole block
            // is skipped and screen-read mode is not left.
            talraVelHelper.sendExitTalraVelEvent(docId);
            talraVelHelper.disConnect();
            exitTalraVelMode();
        }
    }

    @Override
    protected float scrollToShowOrHideTitle(float visibleIslandHeight, int maxIslandHeight, int hideIslandHeight, int rowHeight) {
        //计算文档是否比实职窗口短，是，这里圈出来就不动了
        if (isDocumentHeightShorterThanViewport()) {
            return visibleIslandHeight;
        }
        return super.scrollToShowOrHideTitle(visibleIslandHeight, maxIslandHeight, hideIslandHeight, rowHeight);
    }

    TalraVelHelper talraVelHelper;
    String docId;

    public void setFullScreenMode(boolean fullScreenMode) {
        isFullScreenMode = fullScreenMode;
    }

    private boolean isFullScreenMode;

    private View talraVelFab;

    public class WpQuickOptionShapeEdit extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_shape_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int res) {
            return getSubQuickOptionImpl(res);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_bold) {
                performAction(56, isChecked);
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_color) {
                // Attribute index 2 is cast to Integer (text color) and index 3 to boolean (bold).
                // With no attributes, the color is null and the palette opens.
                Object[] result = (Object[]) getActionValue(55);
                Integer color = null;
                if (result != null) {
                    color = (Integer) result[2];
                }
                // If the current color differs from the remembered textColor, the remembered color
                // is applied straight away. Otherwise the full color picker opens.
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_decrease) {
                performAction(688, false);
            } else if (id == R.id.yozo_ui_quick_option_wp_sound_input) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        void setViewState() {
            Object[] attributes = ((Object[]) getActionValue(55));
            boolean bold = false;
            if (attributes != null) {
                // When no attributes come back, bold defaults to unchecked.
                bold = (boolean) attributes[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_text_box_font_bold, bold);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            Drawable mutate = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_text_box_font_color, mutate);
        }
    }

    public class WpQuickOptionTextBox extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_text_box;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_fill_color) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_fill_color_more);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_text_box_layer) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_layer);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_font_size_decrease) {
                performAction(688, false);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_text_box_surround) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_surround);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_color) {
                Object[] result = (Object[]) getActionValue(55);
                Integer color = null;
                if (result != null) {
                    color = (Integer) result[2];
                }
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_border) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.OUTlINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_shape, R.id.yozo_ui_option_label_wp_shape_border_color);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_text_box_font_bold) {
                performAction(56, isChecked);
            }

        }

        @Override
        void setViewState() {
            Object[] attributes = ((Object[]) getActionValue(55));
            boolean bold = false;
            if (attributes != null) {
                bold = (boolean) attributes[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_text_box_font_bold, bold);

            // Action 88 is unboxed to int here, so it has to return a non-null Integer.
            int fillColor = (int) getActionValue(88);
            Drawable shapeFillColorDrawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
            shapeFillColorDrawable = makeColorIcon(activity, shapeFillColorDrawable, fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_text_box_fill_color, shapeFillColorDrawable);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            Drawable mutate = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_text_box_font_color, mutate);
        }


    }

    public class WpQuickOptionShape extends QuickOptionAbstract {
        boolean canFillColor;

        @Override
        public int getQuickOptionRes() {
            // canFillColor is set here and read in setViewState, so setViewState relies on this
            // method having run first. Until then it is false and the fill icon is skipped.
            canFillColor = (boolean) getActionValue(115);
            if (canFillColor) {
                return R.array.yozo_ui_quick_option_wp_shape;
            } else {
                return R.array.yozo_ui_quick_option_wp_shape_no_edit;
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_shape_fill_color) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.FILL_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_fill_color_more);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_layer) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_layer);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_surround) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.TEXT_WRAP.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_surround);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_shape_border) {
                ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.OUTlINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_shape, R.id.yozo_ui_option_label_wp_shape_border_color);
            }
        }

        @Override
        void setViewState() {
            if (canFillColor) {
                int fillColor = (int) getActionValue(88);
                Drawable shapeFillColorDrawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                shapeFillColorDrawable = makeColorIcon(activity, shapeFillColorDrawable, fillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_shape_fill_color, shapeFillColorDrawable);
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int res) {
            return getSubQuickOptionImpl(res);
        }
    }

    public class WpQuickOptionPicture extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            // If action 579 returns false, the array without the clip item is used.
            boolean pdfCanSplit = (boolean) getActionValue(579);
            if (pdfCanSplit) {
                return R.array.yozo_ui_quick_option_wp_picture;
            } else {
                return R.array.yozo_ui_quick_option_wp_picture_no_clip;
            }
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_picture_clip) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.CLIP.getName());
                performAction(622, null);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_layer) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_picture_layer);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_surround) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.TEXT_WRAP.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_picture_surround);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_border) {
                ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.OUTlINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_picture, R.id.yozo_ui_option_label_wp_picture_border_color);
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int res) {
            return getSubQuickOptionImpl(res);
        }
    }

    public class WpQuickOptionPictureRotate extends QuickOptionAbstract {
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_picture_rotate;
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
            // Both flags are always true. Left rotation and vertical flip are sent as their
            // negation, false.
            boolean rightRotate;
            boolean horizontalFlip;
            rightRotate = true;
            horizontalFlip = true;
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_picture_rotate_right) {
                performAction(568, rightRotate);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_rotate_left) {
                performAction(568, !rightRotate);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_flip_horizontal) {
                performAction(569, horizontalFlip);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_picture_flip_vertical) {
                performAction(569, !horizontalFlip);
            }
        }
    }

    @Override
    public void showSoftInput(Runnable action) {
        // The document scroll bar is hidden before the soft keyboard is requested.
        hideWpScrollBar();
        super.showSoftInput(action);
    }

    @Override
    protected void showReadModeOutAnim(Runnable action) {
        super.showReadModeOutAnim(action);
        // The screen-read button fades out together with the read-mode title, if it exists.
        if (talraVelFab != null) {
            AnimationUtil.titleFadeOutHide(talraVelFab, null);
        }
    }

    public void setupGotoLastPosition() {
        if (isWpFileAlreadyOpened(activity.yozoApplication.getFilePath())) {
            // Only the first row stored for this path is used. With no row, the prompt stays
            // hidden.
            java.util.List<OpenWordFileInfo> list = LitePal.where("fileName = ?", activity.yozoApplication.getFilePath()).find(OpenWordFileInfo.class);
            if (list == null || list.size() == 0) {
                return;
            }
            OpenWordFileInfo openWordFileInfo = list.get(0);
            // 1000 * 24 * 3600 is 86,400,000 ms, or 24 hours, which still fits in an int.
            // Positions saved more than a day before are ignored and no prompt is shown.
            if (System.currentTimeMillis() - openWordFileInfo.getCloseTime() > 1000 * 24 * 3600) {
                return;
            }
            // skipY keeps the saved scroll offset. It stays at its initial -1 until a recent saved
            // position is found here.
            skipY = openWordFileInfo.getScrollY();
            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            AppCompatTextView tvMsg =  continueLayout.findViewById(R.id.textView_msg);
            AppCompatTextView tvBtn =  continueLayout.findViewById(R.id.continue_button);
            // The spoken text is the message, then the tap-format phrase, then the button label,
            // so TalkBack reads the prompt and its action as one announcement.
            String combineStr = tvMsg.getText().toString() + getActivity().getResources()
                    .getString(com.syrotro.appres.R.string.yozo_ui_content_description_tap_format_str) + tvBtn.getText().toString();
            continueLayout.announceForAccessibility(combineStr);
            // With TalkBack on, message 4097 waits 5 s instead of 3 s, which leaves time for the
            // announcement to be read.
            if(ContentDescriptionUtils.isTalkBackEnabled(getActivity())){
                handler.sendEmptyMessageDelayed(4097, 5000);
            }else{
                handler.sendEmptyMessageDelayed(4097, 3000);
            }
        }
    }

    public void setViewReadMode() {
        boolean hasFitScreen = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("fit_screen_on");
        // Only when fit-screen is stored as on is the find bar hidden before message 20001 is
        // posted.
        if (hasFitScreen) {
            ((AppFrameActivity) activity).hideFindLayout();
            handler.sendEmptyMessage(20001);
        }
    }

    @Override
    public void showComment(Object arg) {
        super.showComment(arg);
        // The base class handles every call, null included. Only a non-null argument reaches the
        // comment window.
        if (arg == null) {
            return;
        }
        // The argument must be an Object[] holding an EWord at index 0, a List at 1 and a
        // SolidObject at 2. Any cast or other exception ends the call with the window untouched.
        try {
            Object[] ar = (Object[]) arg;
            EWord eWord = (EWord) ar[0];
            SolidObject mBaseObj = (SolidObject) ar[2];
            List list = (List) ar[1];
            // The window is built and shown only once. Later calls just swap in the new list and
            // target object.
            if (mCommentWindow == null) {
                mCommentWindow = new CommentWindow(activity,
                        activity.getApplicationContext(),
                        eWord,
                        list,
                        new CommentWindow.CommentCallback() {
                            @Override
                            public void close() {
                                eWord.setCommentRect(null);
                                eWord.fireLayoutEvent();
                                YozoApplication.getInstance().performActionFromApplication(881, Boolean.FALSE);
                                ViewControllerWP.this.hideComment();
                            }
                        });
                mCommentWindow.showCommentWithObject(mBaseObj);
                mCommentWindow.show(activity.getSupportFragmentManager(), null);
            } else {
                mCommentWindow.updateList(list, mBaseObj);
            }
        } catch (Exception exception) {
            Loger.d("", "");
        }
    }
}
