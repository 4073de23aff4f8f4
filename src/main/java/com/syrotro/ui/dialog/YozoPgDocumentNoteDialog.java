/*
 * Shows one slide note at a time in a bottom-anchored dialog and lets the user step through all
 * notes of a presentation. The caller passes a map from 1-based note ordinal to a one-entry map of
 * page index to note text. onViewCreated binds the views, then fills them through loadData for the
 * requested page and sizes the container for the current window mode. The arrow buttons and swipe
 * gestures move to the neighbouring ordinal through loadDataByIndex and report the new page to
 * MainApp as the focused page. Dismissal clears that focus again.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class YozoPgDocumentNoteDialog extends DialogFragment implements View.OnClickListener, ActivityMultiWindowHelper.MultiWindowModeListener {

    private View mRootView;
    private ActivityMultiWindowHelper mMultiWindowHelper;
    private TextView noteTitle,quitNote,noteNumber,noteBody;
    private ImageView nextNote, preNote,img_cancel;
    /**
     * currentIndex is the ordinal of the shown note and pageIndex its page. Both start at 0 until
     * a lookup finds a match.
     */
    private int currentIndex = 0, pageIndex = 0;
    private LinearLayout mContentView;
    /**
     * Outer key is the note ordinal, counted from 1 to result.size(); each value maps a 0-based
     * page index to that page's note string.
     */
    private HashMap<Integer, HashMap> result;
    private Context context;
    private String note = "";
    private Activity mActivity = null;
    /**
     * Page requested by the caller; it is read only once, by initData when the view is created.
     */
    private int currentPage;
    private int mMaxWidth;

    /**
     * The position and size arguments are ignored; the layout is recomputed from the activity's
     * window mode.
     */
    @Override
    public void onMultiWindowModeChanged(int x, int y, int gravity, int width, int height, int pConfigMsgType) {
        initContainerSize();
    }

    /**
     * The framework uses this constructor when it recreates the fragment. It leaves context and
     * result unset, so onCreate closes the dialog.
     */
    public YozoPgDocumentNoteDialog() {
    }
    /**
     * Pads to at least two digits with the default locale, e.g. 4 gives "04" and 123 stays "123".
     */
    private String formatPageIndex(int pageIndex) {
        return String.format("%02d", pageIndex);
    }
    /**
     * The context supplies string resources and is used for the orientation and fold checks in
     * dismiss.
     */
    public YozoPgDocumentNoteDialog(Context context, HashMap<Integer, HashMap> result, int currentPage) {
        this.context = context;
        this.result = result;
        this.currentPage = currentPage;
    }

    /**
     * Dims and disables the arrows at the ends of the ordinal range. With 5 notes, ordinal 1
     * disables only previous, ordinal 5 disables only next, and ordinal 3 enables both. A single
     * note disables both.
     */
    private void initBtnState() {
        if (result.size() == 1) {
            preNote.setEnabled(false);
            preNote.setAlpha(0.3f);
            nextNote.setEnabled(false);
            nextNote.setAlpha(0.3f);
        } else {
            if (currentIndex == 1) {
                preNote.setEnabled(false);
                preNote.setAlpha(0.3f);
                nextNote.setEnabled(true);
                nextNote.setAlpha(1f);
            }else if (currentIndex == result.size()) {
                nextNote.setEnabled(false);
                nextNote.setAlpha(0.3f);
                preNote.setEnabled(true);
                preNote.setAlpha(1f);
            }else{
                preNote.setEnabled(true);
                preNote.setAlpha(1f);
                nextNote.setEnabled(true);
                nextNote.setAlpha(1f);
            }

        }

    }
    /**
     * Picks a width and a scroll area height for the current window mode. Each branch writes the
     * root view's layout width only when it already has RelativeLayout params.
     */
    private void initContainerSize() {
        View rv = mRootView;
        int minHeight= Utils.dip2px(mActivity,386);
        int maxWidth = Utils.dip2px(mActivity,360);
        // Integer division runs first, so a 2400 px screen gives 600*3 = 1800. The next line
        // raises this to at least 386 dp.
        int maxHeight = ScreenUtils.getScreenHeight()/4*3>0? ScreenUtils.getScreenHeight()/4*3:0;
        maxHeight = maxHeight>minHeight?maxHeight:minHeight;
        rv.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        int configuration = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams relativeParams ;
        // Window modes four, five and six cap the stored width at the smaller of the screen width
        // and 360 dp. The root still fills its parent.
        if (UiUtil.isWindowModeFour(mActivity) || UiUtil.isWindowModeFive(mActivity) || UiUtil.isWindowModeSix(mActivity)) {

            mMaxWidth = ScreenUtils.getScreenWidth()>maxWidth?maxWidth:ScreenUtils.getScreenWidth();
            relativeParams  = (RelativeLayout.LayoutParams)rv.getLayoutParams();
            if(relativeParams!=null){
                relativeParams.width=RelativeLayout.LayoutParams.MATCH_PARENT;
                rv.setLayoutParams(relativeParams);
            }

        } else {
            // Mode one caps against the decor view width instead of the screen width. That width
            // can be 0 before the first layout pass.
            if (UiUtil.isWindowModeOne(mActivity)) {
                mMaxWidth = mActivity.getWindow().getDecorView().getWidth() >maxWidth?maxWidth:mActivity.getWindow().getDecorView().getWidth();
                relativeParams  = (RelativeLayout.LayoutParams)rv.getLayoutParams();

                if(relativeParams!=null){
                    relativeParams.width=RelativeLayout.LayoutParams.MATCH_PARENT;
                    rv.setLayoutParams(relativeParams);
                }

            } else if (UiUtil.isWindowModeTwo(mActivity)||UiUtil.isWindowModeThree(mActivity)) {
                mMaxWidth = maxWidth;
                rv.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
                relativeParams  = (RelativeLayout.LayoutParams)rv.getLayoutParams();

                if(relativeParams!=null){
                    relativeParams.width=mMaxWidth;
                    rv.setLayoutParams(relativeParams);
                }

            }else{

                // In landscape, the 4/5 screen height replaces the earlier value, so the 386 dp
                // floor no longer applies here.
                if(configuration == Configuration.ORIENTATION_LANDSCAPE){
                    mMaxWidth = Utils.dip2px(mActivity,452);
                    maxHeight = ScreenUtils.getScreenHeight()/5*4;
                    relativeParams  = (RelativeLayout.LayoutParams)rv.getLayoutParams();
                    if(relativeParams!=null){
                        relativeParams.width=mMaxWidth;
                        rv.setLayoutParams(relativeParams);
                    }
                    rv.setBackground(getResources().getDrawable(R.drawable.yozo_insert_signature_bg));
                }else{
                    mMaxWidth = ScreenUtils.getScreenWidth();
                    relativeParams  = (RelativeLayout.LayoutParams)rv.getLayoutParams();
                    if(relativeParams!=null){
                        relativeParams.width=mMaxWidth;
                        rv.setLayoutParams(relativeParams);
                    }
                }
            }
        }
        // The 84 dp taken off leaves room for the title bar. For example, with 1800 px and a
        // density of 3, the content gets 1800 - 252 = 1548 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
        if (params != null) {
            params.height = maxHeight-Utils.dip2px(mActivity,84);
            mContentView.setLayoutParams(params);
        }
    }

    private void initData() {
        loadData(currentPage);
    }

    /**
     * Measures the text at 16 sp within bodyWidth and allows 20 dp per wrapped line. Text that
     * gives a line count of 0 is still counted as one line, so the result is never below 20 dp.
     */
    private int measureTextHeight(int bodyWidth, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(bodyWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        int lines = tv.getLineCount();
        return Utils.dip2px(context, lines > 0 ? lines * 20 : 1 * 20);
    }
    /**
     * Loading comes first so that pageIndex already holds the new note's page when it is sent to
     * MainApp.
     */
    private void toLeft() {
        loadDataByIndex(currentIndex - 1);
        MainApp.getInstance().setPgDocumentFocusPageIndex(pageIndex, false);
        MainApp.getInstance().setPgDocumentFocusPage(pageIndex, true);
    }

    private void toRight() {
        loadDataByIndex(currentIndex + 1);
        MainApp.getInstance().setPgDocumentFocusPageIndex(pageIndex, false);
        MainApp.getInstance().setPgDocumentFocusPage(pageIndex, true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The application action runs only in landscape on a device that is not folded, and only
        // after the fragment's own dismissal.
        if(WidgetUtil.getScreenOrientation(context)==Configuration.ORIENTATION_LANDSCAPE && !DeviceInfo2.isFolded(context)){
            YozoApplication.getInstance().performActionFromApplication(882,false);
        }
    }
    /**
     * Finds the note whose inner map holds the given page index. If several entries share that
     * page, the last one iterated wins. If none match, currentIndex, pageIndex and note keep their
     * previous values, so the title and body show stale or initial data.
     */
    public void loadData(int index) {
        for (Map.Entry<Integer, HashMap> entry : result.entrySet()) {
            HashMap value = entry.getValue();
            for (Integer key : (Set<Integer>) value.keySet()) {
                if (key == index) {
                    currentIndex = entry.getKey();
                    pageIndex = index;
                    note = (String) value.get(key);
                }
            }
        }
        noteTitle.setText(context.getResources()
                .getString(R.string.yozo_ui_pg_document_note_title_text, currentIndex, result.size()));
        // The page number is shown 1-based, so page index 4 appears as "05".
        noteNumber.setText(context.getResources().getString(R.string.yozo_ui_pg_document_note_number_text,formatPageIndex(pageIndex+1)));
        noteBody.setText(note);
        initBtnState();
    }

    /**
     * Looks up the note by its ordinal rather than its page. If the inner map holds more than one
     * entry, the last one iterated sets pageIndex and note. An ordinal outside the map leaves
     * every field unchanged, but the views are refreshed anyway.
     */
    public void loadDataByIndex(int index) {
        for (Map.Entry<Integer, HashMap> entry : result.entrySet()) {
            if (index == entry.getKey()) {
                currentIndex = index;
                HashMap innerHashMap = entry.getValue();
                for (Iterator iter = innerHashMap.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry nodeMap = (Map.Entry) iter.next();
                    pageIndex = (int) nodeMap.getKey();
                    note = (String) nodeMap.getValue();
                }
            }
        }
        noteTitle.setText(context.getResources().getString(R.string.yozo_ui_pg_document_note_title_text, currentIndex, result.size()));
        noteNumber.setText(context.getResources().getString(R.string.yozo_ui_pg_document_note_number_text, formatPageIndex(pageIndex+1)));
        noteBody.setText(note);
        initBtnState();
    }

    @Override
    public void onClick(View v) {
        // The arrows are disabled at the ends by initBtnState, so a click never asks for an
        // ordinal past the range.
        if (v == preNote) {
            toLeft();
        } else if(v == nextNote){
            toRight();
        }else if( v == quitNote ||v == img_cancel){
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initContainerSize();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework, the dialog has no notes to show; it closes before its view is
        // made.
        if (result == null) {
            // Must return before the activity lookup and setStyle, since a dialog closing here
            // gets no styling.
            dismissAllowingStateLoss();
            return;
        }
        mActivity = MainApp.getInstance().getActivity();
        // With no activity the dialog keeps style 0 and the default note theme. A landscape
        // windowed activity gets no title and the landscape theme.
        boolean isLandscapeWindowed = true;

        int style=0;
        int theme=R.style.yozo_ui_pg_note_dialog_style;
        if(mActivity!=null){
            isLandscapeWindowed = UiUtil.isLandscapeWindowed(mActivity);
            if (isLandscapeWindowed) {

                style=DialogFragment.STYLE_NO_TITLE;
                theme = R.style.yozo_ui_pg_note_dialog_style_landscape;
            }
        }
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mActivity!=null){
            // The cast throws if the activity from MainApp is not an AppCompatActivity. Without an
            // activity no multi-window listener is registered.
            mMultiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) mActivity, this);
        }
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.yozo_ui_pg_browser_note_view_phone, container);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Focus page -1 clears the highlight before MainApp is told that the dialog is gone.
        MainApp.getInstance().setPgDocumentFocusPage(-1, false);
        MainApp.getInstance().setPgDocumentNoteDlgDismissed();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        if (dialog != null) {

            Window window = dialog.getWindow();
            if (window != null) {
                // The window spans the full width and hugs the bottom edge, so the dialog slides
                // up as a bottom sheet with the matching animation.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
            window.setWindowAnimations(R.style.bottom_popwindow_anim_style);

        }
        // Marks the dialog as started in MainApp. onDismiss clears this state again.
        MainApp.getInstance().setPgDocumentNoteDlgStarted();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommentScrollView scrollView;
        mRootView = view.findViewById(R.id.root_view);
        preNote = view.findViewById(R.id.yozo_ui_pg_browser_note_view_title_pre);
        preNote.setOnClickListener(this);
        nextNote = view.findViewById(R.id.yozo_ui_pg_browser_note_view_title_next);
        nextNote.setOnClickListener(this);

        noteTitle = view.findViewById(R.id.yozo_ui_pg_browser_note_view_title);
        quitNote = view.findViewById(R.id.yozo_ui_pg_browser_note_view_title_quit);
        quitNote.setOnClickListener(this);

        noteNumber = view.findViewById(R.id.yozo_ui_pg_browser_note_view_note_number);
        noteBody = view.findViewById(R.id.yozo_ui_pg_browser_note_view_note_body);

        img_cancel = view.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        mContentView = view.findViewById(R.id.content_view);
        scrollView = view.findViewById(R.id.scroll_view);
        // The directions are crossed: the scroll view's toLeft callback advances to the next note
        // and its toRight callback goes back.
        scrollView.setCommentGestureViewListener(new CommentScrollView.CommentGestureViewListener() {
            @Override
            public void toLeft() {
                YozoPgDocumentNoteDialog.this.toRight();
            }

            @Override
            public void toRight() {
                YozoPgDocumentNoteDialog.this.toLeft();
            }
        });
        // This order is required. loadData writes into the TextViews and initBtnState reads the
        // arrows, so all views must be found first. initContainerSize needs mRootView and
        // mContentView.
        initData();
        initContainerSize();
        VivoPhoneToolsUtil.setFontWeight(noteTitle,75);
        VivoPhoneToolsUtil.setFontWeight(noteNumber,55);
    }

    /**
     * Has effect only before the view is created, because currentPage is read only by initData in
     * onViewCreated.
     */
    public void setPageIndex(int pageIndex) {
        this.currentPage = pageIndex;
    }
}
