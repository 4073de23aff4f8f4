/*
 * Shows a bottom-anchored dialog listing the document's structure tree, using the node list that
 * MainApp holds when the dialog is constructed, or an empty-state layout when that list is null or
 * empty. onCreateView picks the layout and builds the tree adapter, onViewCreated binds the title
 * and close views, and onStart sizes the window through initLayout and then styles the navigation
 * bar. Sizing reads the window mode code and rotation afresh, but also uses values captured once
 * in onCreate by getWindowMode. Tapping a node sends a MainApp action with the node's mapped id
 * and dismisses the dialog; the resulting click flag makes onDestroy also dismiss phoneMoreDialog.
 */
package com.syrotro.ui.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.draletia.adapter.SimpleTreeListViewAdapter;
import com.draletia.utils.Node;
import com.draletia.utils.adapter.TreeListViewAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.office.R;

import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;

import emo.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WpStructTreeDialog extends DialogFragment implements SimpleTreeListViewAdapter.OnExpandOrCollapseListener, ActivityMultiWindowHelper.MultiWindowModeListener {

    private View detailView = null;
    private Window window = null;
    private AppCompatActivity activity;
    private ImageView imgStruct;
    private TextView title;
    private ImageView close;
    private ListView mDocumentStructureTree;
    /**
     * Built only when listText has entries; with an empty list this adapter and
     * mDocumentStructureTree stay null, and every later use of the tree view sits behind the same
     * non-empty check.
     */
    private SimpleTreeListViewAdapter<MainApp.WPDocumentStructureParam> mDocumentStructureTreeAdapter;
    /**
     * Reference taken from MainApp in the constructor; null or empty selects the empty-state
     * layout in onCreateView and the fixed dialog_height in initLayout.
     */
    private List<MainApp.WPDocumentStructureParam> listText;
    private WindowManager.LayoutParams params;

    private DialogFragment phoneMoreDialog;
    /**
     * Set only by a tree-node tap, just before dismiss; onDestroy reads it, so closing through the
     * close button, back or an outside touch leaves phoneMoreDialog open.
     */
    private boolean isClick = false;
    private ActivityMultiWindowHelper multiWindowHelper;
    protected int windowMode;
    protected boolean isLandscape;
    protected int displayRotation;
    /**
     * Navigation bar height in px, left at 0 when WidgetUtil reports status -1; it is added to
     * fixed heights and subtracted from the decor width in formatWindowParams.
     */
    protected int virtualH = 0;
    protected int windowWidthNoNavigationBar = 0;
    private int mMaxWidth;
    /**
     * Clamped content height from initLayout, handed to formatWindowParams in modes 1 and 2 and
     * used directly in modes 3 to 6.
     */
    private int height;

    /**
     * The activity is stored here rather than taken from the fragment host, and the multi-window
     * helper is created before onCreate runs.
     */
    public WpStructTreeDialog(AppCompatActivity activity, DialogFragment phoneMoreDialog) {
        listText = MainApp.getInstance().getWpDocumentStructureNodeList();
        this.activity = activity;
        this.phoneMoreDialog = phoneMoreDialog;

        //多窗口模式变化监听相关
        multiWindowHelper = new ActivityMultiWindowHelper(activity, this);
    }

    @Override
    public void onMultiWindowModeChanged(int w, int h, int sw, int sh, int mst, int page) {
        // The reported sizes are ignored; initLayout re-reads the screen and window itself, while
        // virtualH and the other onCreate snapshots stay as they were.
        initLayout();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Does not resize directly; it only asks the helper to update.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setStyle, because the style choice depends on the isLandscape it sets.
        getWindowMode();
        int styleId = isLandscape ? com.syrotro.vivo.pdf.R.style.moreDialogStyleOriginal : com.syrotro.vivo.pdf.R.style.moreDialogStyleNew;
        setStyle(STYLE_NORMAL, styleId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (listText == null || listText.size() == 0) {
            detailView = View.inflate(activity, R.layout.wp_structure_view_none_read_only, null);
        } else {
            detailView = View.inflate(activity, R.layout.wp_structure_view_read_only, null);
            // Binds mDocumentStructureTree, which initLayout later casts and adjusts; this has to
            // happen before onStart.
            setDocumentStructureTreeData(detailView);
        }

        return detailView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Binds title, which initLayout measures in onStart, so this must run first.
        initView();
    }


    @Override
    public void onStart() {
        super.onStart();
        initLayout();
        // Runs after initLayout and uses the windowMode snapshot from onCreate, not the mode
        // initLayout has just read.
        setSelfNavigationBarPosition(true);
    }

    private void initLayout() {
        // 360dp cap on the dialog width, applied only in modes 3 to 6.
        int dialog_width = Utils.dip2px(getContext(), 360);
        mMaxWidth = ScreenUtils.getScreenWidth();

        int dialog_height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_dialog_height);
        int title_height = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_title_margin_top);
        int item_height = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_item_height);
        int line_height = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_line_height);

        // A 0 spec is MeasureSpec.UNSPECIFIED, so the title reports its natural height regardless
        // of parent size.
        title.measure(0, 0);

        if (listText == null || listText.size() == 0) {
            height = dialog_height;
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDocumentStructureTree.getLayoutParams();
            // 24+4
            layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
            mDocumentStructureTree.setLayoutParams(layoutParams);
            mDocumentStructureTree.setPadding(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 24), 0);

            // Example: title margin 40, title 60, 5 items of 50 and 4 dividers of 1 gives 40 + 60
            // + 250 + 4 = 354 px before clamping.
            height = title_height
                    + title.getMeasuredHeight() //  文档标题 高度
                    + listText.size() * item_height // 目录列表行
                    + (listText.size() - 1) * line_height; // 目录列表行间分割线;
            // The cap uses integer division, so a screen height of 2401 gives 600 * 3 = 1800. The
            // floor is checked afterwards, so dialog_height wins if it exceeds the cap.
            if (height >= (ScreenUtils.getScreenHeight() / 4) * 3) {
                height = (ScreenUtils.getScreenHeight() / 4) * 3;
            }
            if (height < dialog_height) {
                height = dialog_height;
            }
        }

        window = getDialog().getWindow();
        // Returning here leaves the computed height unapplied and skips the attribute, background
        // and animation updates below.
        if (window == null) {
            return;
        }

        params = window.getAttributes();
        if (params == null) {
            return;
        }
        // Defaults that the mode branches below may override.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        int mode = UiUtil.getWindowModeCode(activity);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isLand = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // Cases 1 and 2 call window.setLayout directly, while the other cases only edit params;
        // the default case keeps the bottom, full-width values with params' existing height.
        switch (mode) {
            case 0:
                if (DeviceInfo2.isFolded(getContext())) {
                    setFoldAndScreenAsPad(window, params);
                } else if (isLand) {
                    setLandLayout(window, params);
                } else {
                    setPortrailLayout(window, params);
                }
                break;
            case 1:
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 360) + virtualH);
                } else {
                    formatWindowParams(height);
                }
                break;
            case 2:
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 360) + virtualH);
                } else {
                    formatWindowParams(height);
                }
                break;
            case 3:
                // Width is the smaller of the activity's current decor width and 360dp.
                mMaxWidth = activity.getWindow().getDecorView().getWidth();
                if (mMaxWidth > dialog_width) {
                    mMaxWidth = dialog_width;
                }
                params.width = mMaxWidth;
                params.height = height;
                break;

            case 4:
            case 5:
            case 6:
                mMaxWidth = ScreenUtils.getScreenWidth();
                if (mMaxWidth > dialog_width) {
                    mMaxWidth = dialog_width;
                }
                params.width = mMaxWidth;
                params.height = height;
                break;

            case 7:
                setPortrailLayout(window, params);
                break;

            default:
                break;

        }

        // Clears the decor padding so the width and height set above fill the window to its edges.
        window.getDecorView().setPadding(0, 0, 0, 0);//消除边距
        params.horizontalMargin = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (DeviceInfo2.isFolded(activity)) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER; // 适配折叠屏模式. 全屏显示但不使用刘海区显示内容
            }
        }

        // Applies every params change from the switch in one step, so it must come after it.
        window.setAttributes(params);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setWindowAnimations(com.syrotro.upgrade.R.style.yozo_ui_BottomDialog_Animation);
    }

    /**
     * 适配折叠屏
     */
    private void setFoldAndScreenAsPad(Window window, WindowManager.LayoutParams params) {
        // With content, the list gets 42dp on the left and 38dp on the right, and the height is
        // 80% of the screen (e.g. 2000 px gives 1600). An empty list gets 360dp plus the
        // navigation bar height.
        if (window != null && listText != null && listText.size() != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDocumentStructureTree.getLayoutParams();
            layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
            mDocumentStructureTree.setLayoutParams(layoutParams);
            // 24 + 14
            mDocumentStructureTree.setPadding(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 38), 0);
            params.height = (int) (ScreenUtils.getScreenHeight() * 0.8);// 折叠屏横屏模式下对话框高度为 ( 屏幕高度 - 0.1 * 2 ( 上下两边距))
        } else {
            params.height = Utils.dip2px(activity, 360) + virtualH;
        }

        params.gravity = Gravity.BOTTOM;
        // Fixed 452dp width, whatever the list state.
        params.width = Utils.dip2px(OfficeBaseApplication.getInstance(), 452);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutParams.topMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 22);
        title.setLayoutParams(layoutParams);
    }

    private void setLandLayout(Window window, WindowManager.LayoutParams params) {
        // Same margins as the folded layout, but the 80% height below also applies when the list
        // is empty.
        if (window != null && listText != null && listText.size() != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDocumentStructureTree.getLayoutParams();
            layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
            mDocumentStructureTree.setLayoutParams(layoutParams);
            // 24 + 14
            mDocumentStructureTree.setPadding(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 38), 0);
        }
        params.gravity = Gravity.BOTTOM;
        params.width = Utils.dip2px(OfficeBaseApplication.getInstance(), 452);
        params.height = (int) (ScreenUtils.getScreenHeight() * 0.8);// 横屏模式下对话框高度为 ( 屏幕高度 - 0.1 * 2 ( 上下两边距))

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutParams.topMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 30);
        title.setLayoutParams(layoutParams);
    }

    /**
     * The list state decides only height and list margins here; the title margin and the bottom,
     * full-width placement are the same either way.
     */
    private void setPortrailLayout(Window window, WindowManager.LayoutParams params) {
        int dialog_height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_dialog_height);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutParams.topMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 40);
        title.setLayoutParams(layoutParams);


        if (window != null && listText != null && listText.size() != 0) {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mDocumentStructureTree.getLayoutParams();
            layoutParams1.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
            mDocumentStructureTree.setLayoutParams(layoutParams1);
            mDocumentStructureTree.setPadding(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 24), 0);
            int title_height = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_title_margin_top);
            int item_height = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_item_height);
            int line_height = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_stucture_view_line_height);
            int size = listText.size();
            title.measure(0, 0);
            //计算高度
            int height = title_height
                    + title.getMeasuredHeight() //  文档标题 高度
                    + size * item_height // 目录列表行
                    + (size - 1) * line_height; // 目录列表行间分割线
            // The floor is checked first, then the cap, which is applied as a double and
            // truncated: a screen height of 2402 gives (int) 1801.5 = 1801, where initLayout's
            // integer form gives 1800.
            if (height > dialog_height) {
                if (height > ScreenUtils.getScreenHeight() * 0.75) {
                    height = (int) (ScreenUtils.getScreenHeight() * 0.75);
                }
            } else {
                height = dialog_height;
            }
            params.height = height;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // An empty list gets the fixed height plus the navigation bar height.
            dialog_height += virtualH;
            params.height = dialog_height;
        }

    }

    private void initView() {

        imgStruct = detailView.findViewById(R.id.img_struct);
        // img_struct may be absent from the inflated layout, hence the null check. The cast
        // expects the view's drawable to be an AnimatedVectorDrawable.
        if (imgStruct != null) {
            AnimatedVectorDrawable drawable = ((AnimatedVectorDrawable) imgStruct.getDrawable());
            drawable.start();
        }

        title = detailView.findViewById(R.id.tv_title);
        close = detailView.findViewById(R.id.imv_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        setContentDescriptionSetting();
    }


    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setPageTitleForDialog(getDialog(), activity);
    }

    private void setDocumentStructureTreeData(View view) {
        mDocumentStructureTree = (ListView) view.findViewById(R.id.document_structure_listview);
        NightModeHelper.setViewNightMode(activity, mDocumentStructureTree, 0);
        // The adapter is built over this empty list, and the real rows come from setData(listText)
        // right after.
        List<MainApp.WPDocumentStructureParam> mDatas = new ArrayList<>();
        try {
            mDocumentStructureTreeAdapter = new SimpleTreeListViewAdapter(activity, mDocumentStructureTree, mDatas, 1);
            mDocumentStructureTreeAdapter.setData(listText);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mDocumentStructureTree.setAdapter(mDocumentStructureTreeAdapter);
        mDocumentStructureTreeAdapter.setOnExpandOrCollapseListener(this);
        mDocumentStructureTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(HashMap<Integer, Long> nodeIdMap, Node node, int position) {
                isClick = true;
                // The map takes the tree node's Integer id to a Long document id; the result is
                // unboxed and passed to actionEvent with code 525.
                long nodeId = nodeIdMap.get(node.getId());
                // Fires before dismiss, and isClick is already set, so onDestroy sees the tap.
                MainApp.getInstance().actionEvent(525, nodeId);
                dismiss();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isClick) {
            phoneMoreDialog.dismiss();
        }
    }

    @Override
    public void onExpandOrCollapse() {

    }

    /**
     * Snapshot taken only from onCreate. windowMode, isLandscape, displayRotation, virtualH and
     * the decor width are not refreshed on configuration or multi-window changes. initLayout reads
     * mode and rotation afresh and formatWindowParams reads mode afresh, but formatWindowParams and
     * setSelfNavigationBarPosition use the other stored values.
     */
    protected void getWindowMode() {
        // Rotation 90 or 270 counts as landscape; 0 and 180 do not.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        displayRotation = rotation;
        windowMode = UiUtil.getWindowModeCode(activity);
        if (WidgetUtil.getNavigationBarStatus(activity) != -1) {
            virtualH = WidgetUtil.getNavigationBarHeight(getContext());
        }
        // Decor width at onCreate time, later used by formatWindowParams for the narrowed width.
        windowWidthNoNavigationBar = activity.getWindow().getDecorView().getWidth();
    }

    /**
     * Called only from initLayout's modes 1 and 2; it uses the window field that initLayout has
     * just refreshed.
     */
    protected void formatWindowParams(int height) {
        int mode = UiUtil.getWindowModeCode(activity);
        // The layout changes only in modes 1 to 3, but left and bottom gravity is set for every
        // mode.
        if (mode == 1 || mode == 2 || mode == 3) {
            // The width is narrowed when a navigation bar exists and either rotation is 90 with
            // isNotAtTopEdge true, or rotation is 270 with it false.
            if ((WidgetUtil.getNavigationBarStatus(getActivity()) != -1)
                    && ((displayRotation == Surface.ROTATION_90 && UiUtil.isNotAtTopEdge(getActivity())) || (displayRotation == Surface.ROTATION_270 && !UiUtil.isNotAtTopEdge(getActivity())))) {
                // Example: decor width 1200 and virtualH 100 give a 1100 px wide window.
                int w = windowWidthNoNavigationBar - virtualH;
                window.setLayout(w, height);
            } else {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
            }
        }
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
    }

    /**
     * Same call sequence as setSelfNavigationBarPosition, but with the toolbar background color.
     */
    protected void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
        immersionBar.N(com.syrotro.appres.R.color.yozo_ui_bottom_toolbar_bg_color);
        immersionBar.D();
    }

    /**
     * Picks a color resource from the windowMode snapshot and passes the inverse of night mode to
     * P in every branch; with toChange false, only modes 1 to 3 are touched.
     */
    public void setSelfNavigationBarPosition(boolean toChange) {
        ImmersionBar immersionBar;
        if (toChange) {
            switch (windowMode) {
                case 0:
                    // Portrait, or any folded state, uses the bottom navigation bar color;
                    // unfolded landscape uses the black dialog background.
                    if (!isLandscape || DeviceInfo2.isFolded(getContext())) {
                        immersionBar = ImmersionBar.with(this);
                        immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                        immersionBar.N(com.syrotro.appres.R.color.yozo_ui_bottom_navigation_bar_color);
                        immersionBar.D();
                    } else {
                        immersionBar = ImmersionBar.with(this);
                        immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                        immersionBar.N(com.syrotro.upgrade.R.color._black_dialog_backgroud);
                        immersionBar.D();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                    immersionBar.N(com.syrotro.upgrade.R.color._grey_dialog_backgroud);
                    immersionBar.D();
                    break;
                case 4:
                case 5:
                case 6:
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                    immersionBar.N(com.syrotro.appres.R.color.yozo_ui_bottom_navigation_bar_color);
                    immersionBar.D();
                    break;
                default:
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                    immersionBar.N(com.syrotro.upgrade.R.color._black_dialog_backgroud);
                    immersionBar.D();
                    break;
            }
        } else {
            switch (windowMode) {
                case 1:
                case 2:
                case 3:
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                    immersionBar.N(com.syrotro.upgrade.R.color._grey_dialog_backgroud);
                    immersionBar.D();
                    break;
                default:
                    break;
            }
        }
    }

}
