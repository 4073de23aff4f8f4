/*
 * Shows a borderless popup at a caller-chosen screen position with sort, custom-filter,
 * filter-by-color and filter-by-data options for one AutoFilterPanel. Ascending and descending
 * sorts run on a new thread behind a progress dialog, and the progress dialog is dismissed through
 * a Handler afterwards. The color and data options close this dialog and open a popup window at
 * the same stored position and orientation, passing this dialog as its back view. The panel's
 * filter state picks which of the two check marks is shown. showDialog must be used so that the
 * position and orientation are recorded before those popups need them.
 */
package com.syrotro.ui.dialog.filter.padpro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.sheet.autofilter.AutoFilterPanel;

import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.padpro.FilterByColorPadProPopWindow;
import com.syrotro.ui.popwindow.padpro.FilterByDataPadProPopWindow;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.ss.model.event.SelectionChangeListener;

public class FilterPadProDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private View rootView;

    private TextView tv_ascend, tv_descend, tv_custom, tv_color, tv_data;

    private RelativeLayout rl_color, rl_data;

    private ImageView iv_color, iv_data;

    /**
     * Orientation flags forwarded to the popup windows; showDialog replaces these defaults.
     */
    private boolean isViewBottom = true;

    private boolean isViewRight = true;

    /**
     * The initial 9 never survives construction, because initView calls showSelectFlag, which
     * overwrites filterType with the panel's state.
     */
    private int locationX, locationY, filterType = 9, dataType;

    private AutoFilterPanel multiSelectPanel;

    private FilterByColorPadProPopWindow colorPopWindow;

    private FilterByDataPadProPopWindow popWindow;

    private SelectionChangeListener filterPanelListener;

    private Handler handler;

    public FilterPadProDialog(@NonNull Context context, AutoFilterPanel multiSelectPanel) {
        super(context);
        this.mContext = context;
        this.multiSelectPanel = multiSelectPanel;
        // The listener and data type are read once, so later changes to the panel are not
        // reflected here.
        this.filterPanelListener = multiSelectPanel.getSelectionListener();
        this.dataType = this.multiSelectPanel.getFilterType();

        // Created on the constructing thread, so posted work runs on that thread's looper rather
        // than on the sort thread.
        handler = new Handler();

        initView();
    }

    /**
     * Runs off the UI thread; the fourth argument, 0 here and 1 in applyDescendSort, is the only
     * difference between the two sort requests.
     */
    private void applyAscendSort() {
        // 升序
        filterPanelListener.selectionChanged(
                MainApp.getInstance().getActiveTable(),
                multiSelectPanel.getRow(),
                multiSelectPanel.getColumn(),
                0,
                -1,
                null,
                false);
        // Dismissal is posted back to the handler's thread because the progress dialog was shown
        // from there.
        handler.post(() -> ProgressDialogUtil.Instance().dismissDlg());
    }

    private void applyDescendSort() {
        // 降序
        filterPanelListener.selectionChanged(
                MainApp.getInstance().getActiveTable(),
                multiSelectPanel.getRow(),
                multiSelectPanel.getColumn(),
                1,
                -1,
                null,
                false);
        handler.post(() -> ProgressDialogUtil.Instance().dismissDlg());
    }

    private void initView() {
        setContentView(R.layout.yozo_ui_padpro_ss_dialog_filter);

        rootView = findViewById(R.id.id_root);
        tv_ascend = findViewById(R.id.textView_filter_ascend);
        tv_descend = findViewById(R.id.textView_filter_descend);
        tv_custom = findViewById(R.id.textView_filter_custom);
        tv_color = findViewById(R.id.textView_filter_color);
        tv_data = findViewById(R.id.textView_filter_data);
        rl_color = findViewById(R.id.rl_filter_color);
        rl_data = findViewById(R.id.rl_filter_data);
        iv_color = findViewById(R.id.imageView_filter_color);
        iv_data = findViewById(R.id.imageView_filter_data);

        tv_ascend.setOnClickListener(this);
        tv_descend.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
        rl_color.setOnClickListener(this);
        rl_data.setOnClickListener(this);

        // The color option is greyed out and unclickable until the panel already has a filter.
        if (!multiSelectPanel.isFiltered()) {
            setViewEnable(false, rl_color);
        }
        // dataType 0 selects the text label, 1 the number label, and any other value the date
        // label.
        tv_data.setText(dataType == 0 ? R.string.yozo_office_ss_text_filter_by_text :
                dataType == 1 ? R.string.yozo_office_ss_text_filter_by_digital : R.string.yozo_office_ss_text_filter_by_date);

        showSelectFlag(multiSelectPanel.getFilterState());
    }

    /**
     * Disabled views are drawn at 30% opacity so they still show but look inactive.
     */
    private void setViewEnable(boolean enable, View view) {
        view.setEnabled(enable);
        view.setAlpha(enable ? 1f : 0.3f);
    }

    public int getFilterType() {
        return filterType;
    }

    @Override
    public void onClick(View v) {
        // Ascend, descend and custom fall through to the dismiss at the end; color and data
        // dismiss first and return; any other id returns and leaves the dialog open.
        int i = v.getId();
        if (i == R.id.textView_filter_ascend) {
            ProgressDialogUtil.Instance().showDialog(getContext(), "");
            Thread thread = new Thread(this::applyAscendSort);
            thread.start();
        } else if (i == R.id.textView_filter_descend) {
            ProgressDialogUtil.Instance().showDialog(getContext(), "");
            Thread thread = new Thread(this::applyDescendSort);
            thread.start();
        } else if (i == R.id.textView_filter_custom) {
            CustomizeFilterPadProDialog dialog = new CustomizeFilterPadProDialog(mContext, multiSelectPanel);
            dialog.show();
        } else if (i == R.id.rl_filter_color) {
            dismiss();
            // Each popup window is built lazily on first use and reused on later clicks.
            if (colorPopWindow == null) {
                colorPopWindow = new FilterByColorPadProPopWindow(mContext, multiSelectPanel);
            }
            colorPopWindow.setBackView(this);
            colorPopWindow.showPopWindow(v, locationX, locationY, isViewBottom, isViewRight);
            return;
        } else if (i == R.id.rl_filter_data) {
            dismiss();
            if (popWindow == null) {
                popWindow = new FilterByDataPadProPopWindow(mContext, multiSelectPanel);
            }
            popWindow.setBackView(this);
            popWindow.showPopWindow(v, locationX, locationY, isViewBottom, isViewRight);
            return;
        } else {
            return;
        }
        dismiss();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only a touch-down outside the root view's visible rectangle closes the dialog, and the
        // event is always passed on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            rootView.getGlobalVisibleRect(rect);
            if (!rect.contains((int)event.getX(), (int)event.getY())) {
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    public void showDialog(int x, int y, boolean isViewBottom, boolean isViewRight) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(mContext);
        // Stays -1 if the visible frame cannot be read, which the check below turns into 0.
        int visibleDisplayHeight = -1;
        try {
            Rect r = new Rect();
            MainApp.getInstance().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            visibleDisplayHeight = r.top;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The top of the visible frame is subtracted only when it is at least the status bar
        // height; for example y=500, top=60, bar=60 gives 440, while top=0 leaves 500.
        if (visibleDisplayHeight < statusBarHeight) {
            visibleDisplayHeight = 0;
        }

        // With TOP|LEFT gravity, x and y act as offsets from the window's top-left corner, and a
        // dimAmount of 0 keeps the screen behind undimmed.
        attributes.gravity = Gravity.TOP | Gravity.LEFT;
        attributes.x = x;
        attributes.y = y - visibleDisplayHeight;
        attributes.dimAmount = 0f;
        window.setAttributes(attributes);

        // Zero padding and a transparent background leave only the layout's own content visible.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

        // The unadjusted y is stored, so the popups get the caller's coordinates, not the window
        // offset.
        this.locationX = x;
        this.locationY = y;
        this.isViewBottom = isViewBottom;
        this.isViewRight = isViewRight;
        super.show();
    }

    /**
     * State 4 shows the color check mark, 10 shows the data check mark, and any other value hides
     * both; the state is kept for getFilterType.
     */
    public void showSelectFlag(int filterType) {
        if (filterType == 4) {
            iv_color.setVisibility(View.VISIBLE);
            iv_data.setVisibility(View.INVISIBLE);
        } else if (filterType == 10) {
            iv_color.setVisibility(View.INVISIBLE);
            iv_data.setVisibility(View.VISIBLE);
        } else {
            iv_color.setVisibility(View.INVISIBLE);
            iv_data.setVisibility(View.INVISIBLE);
        }
        this.filterType = filterType;
    }
}
