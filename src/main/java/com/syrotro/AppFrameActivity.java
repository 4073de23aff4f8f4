/*
 * Hosts one opened office document and the phone UI around it. It works out where the file comes
 * from: a local path, a content uri copied into a temp folder, or a quarantined file descriptor.
 * It copies the file when needed and hands the path to the engine through
 * parserFontsAndOpenLocalFile and openLocalFile. A search bar with find, replace and go-to modes
 * drives the engine through numbered performAction and getActionValue calls and shows results as
 * an index/count label. Broadcast receivers and MDIAppFrameHelper keep a shared task list in step,
 * while lifecycle callbacks report status, follow night-mode and window-mode changes, and end the
 * process in onDestroy.
 */
package com.syrotro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import app.util.DialogFactory;

import com.syrotro.ui.device.CutoutPadder;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.SensorController;
import com.syrotro.ui.device.WindowInsetListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.gson.Gson;
import com.gyf.immersionbar.g;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.ReportHelper;
import com.cyvelia.PGDocumentView;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.insets_utils.InsetsUtils;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.pdf.SearchingDialog;
import com.syrotro.talraVel.WPTalraVelHelper;
import com.syrotro.talraVel.TalraVelHelper;
import com.syrotro.ui.widget.EditTextNoEmoji;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.ContentProviderFileUtil;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.FontFileParseHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.video.VideoPlayerManager;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.ContentFileSettingDialog;

import emo.main.FileReaderHandler;
import emo.main.MainApp;
import emo.main.NewPasswordDialog;
import emo.main.OnFileOpen;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.main.search.PGSearchControl;
import emo.main.search.PGSearchObject;
import emo.main.thumbnail.ImageLoader;
import emo.pg.ptext.PgFindReplace;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.system.link.ClipboardHelper;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.FileOpenHelper;
import emo.utils.UiUtil;
import emo.wp.control.EWord;
import emo.wp.funcs.find.FindAllHighlighter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the listener interfaces itself, so one instance handles clicks, focus changes and
 * editor actions for every search view, plus the cutout and multi-window callbacks.
 * viewController, yozoApplication, performAction and getActionValue are not declared here; the
 * abstract parent provides them, and all engine work below goes through that numbered-action
 * channel.
 */
public class AppFrameActivity extends AppFrameActivityAbstract implements View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, UiUtil.DisplayCutoutModeListener,
        ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity {

    /*
     * Broadcast requesting the text content of the open document
     * */
    public static final String ACTION_CONTENT_REQUEST_BROADCAST = "com.syrotro.content.request.broadcast";
    /*
     * Broadcast replying with the text content of the open document
     * */
    public static final String ACTION_CONTENT_REPLY_BROADCAST = "com.syrotro.content.reply.broadcast";
    private static final String TAG = AppFrameActivity.class.getSimpleName();
    protected static final int doorValue = 200;
    public static final String KEY_FILE_MODEL = "fileModel";
    /*
     * Result code of the presentation player when the night mode changed
     * */
    private static final int RESULT_CODE_PGPLAY_NIGHT_MODE_CHANGED = 100;
    /**
     * The dialog last passed to setupDialog. Configuration changes, display rotation and
     * multi-window changes reapply the cutout mode to it while it is showing.
     */
    public Dialog dg;
    protected ConfigurableTextHolder configurableTextHolder;
    /**
     * Read by getFileTypeToReport, where 0 to 16 maps to report type 2, 4096 to 4112 to type 1 and
     * anything else to 3. prepareOpenFile also passes it to MDIAppFrameHelper.
     */
    protected int mActivityCode;
    // Find and replace views
    private ConstraintLayout find_replace_view_layout;
    private EditTextNoEmoji et_find_content;// original find edittext
    private ImageView iv_search;
    private EditTextNoEmoji et_replace_content;
    private ConstraintLayout rl_top_view;
    private ImageView iv_clear_find;
    private ImageView iv_clear_replace;
    private ImageView iv_switch;
    private ImageView iv_back;
    private RelativeLayout rl_replace_layout;
    private RelativeLayout ll_find_replace;// original find relativelayout
    private RelativeLayout vivo_find_control;// vivo search control layout
    private View vivo_find_next;
    private View vivo_find_pre;
    private TextView vivo_find_counts;
    private TextView tv_replace_one;
    private TextView tv_replace_all;
    private TextView vivo_search;
    private RelativeLayout vivo_replace_action;
    private TextView tv_replace_one_landscape;
    private TextView tv_replace_all_landscape;
    private ImageView vivo_search_clear_find;

    // position
    private ImageView iv_position_back;
    private EditText et_position;
    private ImageView iv_position_goto;
    private ImageView iv_position_clear;

    // vivo search box
    private EditText vivo_find_content;
    private ImageView vivo_clear_find;
    /**
     * Child 0 is the normal title and child 1 the search bar. hideFindLayout and onBackPressed
     * test for child 1 to know whether a search bar is really open.
     */
    private ViewAnimator titleWrap;
    private View vivo_search_back;

    private View layout_replace_view;

    // MD5 tag of the content uri the file was opened from
    private String mFileUriTag;

    // support home popwindow in tasklist
    private TaskHelper mTaskHelper;
    // multi-window state helper
    private ActivityMultiWindowHelper multiWindowHelper;

    private TaskReceiver taskReceiver;

    /**
     * These four fields are filled by GetProviderFileTask when the provider file matches an
     * already saved copy that was edited. openCompleted needs all four non-null before it
     * schedules the open-source snackbar.
     */
    private Uri mProviderFileUri;
    private String mTempFilePath;
    private String mMatchingFilePath;
    private String mTempFileMD5;

    /**
     * Taken from the KEY_FILE_MODEL extra in onCreate. It stays null when the caller sends none,
     * and upDatemFileModel can replace it later.
     */
    private FileModel mFileModel;
    /**
     * Kept so onDestroy can still tell the requester about an extraction that is cut off by the
     * process exit; that reply carries result -6004.
     */
    private ProcessGetWordTextTask mTaskGetText = null;
    private FileContentRequestReceiver fileContentRequestReceiver;
    // Provider temporary file path
    private String mContentFileTempPath;
    // Save content files to the public documents directory
    private boolean mNeedPublicSave = true;
    // Opened by a white-listed caller
    private boolean mIsWhiteList = false;
    // Opened from the XSpace app
    private boolean mIsXSpaceApp = false;
    // Show the public-saved snackbar after the file is opened
    private boolean mNeedTooltipPublicSaved = false;
    // Show the open-source-file snackbar after the file is opened
    private boolean mNeedTooltipOpenSrcFile = false;
    /**
     * Created in prepareOpenFile once a file path is known. Every use before a file is opened
     * therefore sits behind a null check.
     */
    private MDIAppFrameHelper mMDIHelper = null;
    // The activity is running in the background
    private boolean isRunningBackground = false;
    // Intent to start once this activity is destroyed
    private Intent newIntent = null;
    /**
     * Created together with the activity on the main thread. Everything posted to it, such as
     * tooltips, search toasts and content-file opens, runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by a finish broadcast addressed to this task. onResume clears it and calls
     * onBackPressed, so the close goes through the normal back path.
     */
    private boolean mShowSaveDialog = false;
    /**
     * Set to true just before that back press in onResume; getNeeReport exposes it and
     * changNeedReport clears it.
     */
    private boolean needReport = false;
    /**
     * Task to bring to the front in goParent after this one finishes; -1 means there is none. Only
     * a finish broadcast for this task sets it.
     */
    private int mParentTaskId = -1;
    private OrientationEventListener orientationEventListener;
    private CutoutPadder matchDisplayCutoutModeHelper;
    /**
     * Set when a move_to_front broadcast names this task. onTopResumedActivityChanged shows the
     * repeated-open toast at most once and then clears it.
     */
    private boolean mShowRepetToast = false;
    /**
     * True when the document arrived as a content uri. openCompleted then reports whether it was
     * saved, saved publicly or kept private.
     */
    private boolean mThirdOpen = false;
    private Dialog nightModeChangedDialog;
    /**
     * Set when a provider file matches an already saved local copy, so openCompleted reports the
     * Saved status instead of the public or private one.
     */
    private boolean isSaved = false;
    private SensorController statusSensor;

    /**
     * The last night-mode state that was seen. nightModeChanged compares against it, so the close
     * prompt appears only on an actual switch and not on every configuration change.
     */
    private boolean currentNightMode = false;

    /**
     * Switches the search container to one of its sub-layouts and returns the view that should
     * take keyboard focus. Index 0 shows the find box, 1 the go-to-cell box and 3 the title search
     * box. Any other index returns null, and the caller then shows no keyboard.
     */
    private View _showFindLayout(int initTabIndex) {
        View focusView;

        // Check the clipboard shortly after the find layout is opened
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipboardHelper.checkClipboard(AppFrameActivity.this, false);
            }
        }, 200);


        // The clipboard check above is scheduled for every index, including one that returns null,
        // so the clipboard is checked again 200 ms after the bar opens.
        if (initTabIndex == 0) {//find
            OptionView optionView = findViewById(R.id.yozo_ui_app_frame_option_container);//destroy sub-quick menu
            optionView.destroySubQuickWindow();
            // If the go-to layout or the title search layout was the one showing, the find include
            // takes its place. The two checks cover the two possible earlier states.
            if (ll_find_replace.findViewById(R.id.yozo_ui_ss_layout_position_include).getVisibility() == View.VISIBLE) {
                ll_find_replace.findViewById(R.id.yozo_ui_layout_find_include).setVisibility(View.VISIBLE);
                ll_find_replace.findViewById(R.id.yozo_ui_ss_layout_position_include).setVisibility(View.GONE);
                ll_find_replace.findViewById(R.id.yozo_ui_office_find).setVisibility(View.GONE);
            }
            if (ll_find_replace.findViewById(R.id.yozo_ui_office_find).getVisibility() == View.VISIBLE) {
                ll_find_replace.findViewById(R.id.yozo_ui_layout_find_include).setVisibility(View.VISIBLE);
                ll_find_replace.findViewById(R.id.yozo_ui_ss_layout_position_include).setVisibility(View.GONE);
                ll_find_replace.findViewById(R.id.yozo_ui_office_find).setVisibility(View.GONE);
            }
            focusView = et_find_content;
            // The replace row starts hidden. The switch button in onClick reveals it together with
            // the expanded orientation layout.
            rl_replace_layout.setVisibility(View.GONE);
            titleWrap.setDisplayedChild(1);

            if ((Integer) getActionValue(517) == 0) {
                rl_replace_layout.setVisibility(View.GONE);
            }
            // Word documents (type 1) also get action 70 with true when the find box opens.
            // onFocusChange sends the same call when focus returns to the search boxes.
            if (getApplicationType() == 1) {
                performAction(70, true);
            }
        } else if (initTabIndex == 1) { //goto
            // Go-to returns before the replace actions and the orientation layout are touched, so
            // those keep whatever state they had.
            focusView = et_position;
            titleWrap.setDisplayedChild(1);
            ll_find_replace.findViewById(R.id.yozo_ui_layout_find_include).setVisibility(View.GONE);
            ll_find_replace.findViewById(R.id.yozo_ui_ss_layout_position_include).setVisibility(View.VISIBLE);
            ll_find_replace.findViewById(R.id.yozo_ui_office_find).setVisibility(View.GONE);
            Utils.setNightModeView(this, findViewById(R.id.yozo_ui_rl_position), 0);
            return focusView;
        } else if (initTabIndex == 3) {//vivo find
            if (ll_find_replace.findViewById(R.id.yozo_ui_layout_find_include).getVisibility() == View.VISIBLE) {
                ll_find_replace.findViewById(R.id.yozo_ui_layout_find_include).setVisibility(View.GONE);
                ll_find_replace.findViewById(R.id.yozo_ui_ss_layout_position_include).setVisibility(View.GONE);
                ll_find_replace.findViewById(R.id.yozo_ui_office_find).setVisibility(View.VISIBLE);
            }
            // Clearing the text fires EditTextWatcher, which empties lastFindContent, hides the
            // result bar and clears highlights before the user starts typing.
            vivo_find_content.setText("");
            titleWrap.setDisplayedChild(1);
            ll_find_replace.findViewById(R.id.yozo_ui_layout_find_include).setVisibility(View.GONE);
            ll_find_replace.findViewById(R.id.yozo_ui_ss_layout_position_include).setVisibility(View.GONE);
            ll_find_replace.findViewById(R.id.yozo_ui_office_find).setVisibility(View.VISIBLE);
            focusView = vivo_find_content;
            setSearchButtonEnable(vivo_search, false);
        } else {
            return null;
        }
        // Only indices 0 and 3 get here. Both start with the result bar's replace actions hidden
        // and apply the orientation layout in its collapsed form.
        vivo_replace_action.setVisibility(View.GONE);
        changeFindOrientationLayout(false);
        return focusView;
    }

    // checkout task number
    private String checkTaskNum() {
        // Returns the task-list JSON from the helper, or an empty string before the helper exists.
        // Callers check it with TextUtils.isEmpty before parsing it with Gson.
        String updateTask = "";
        if (mMDIHelper != null) {
            updateTask = mMDIHelper.checkoutNum();
        }
        return updateTask;
    }

    // check and repair task list
    private void checkTaskUpdate() {
        if (mMDIHelper != null) {
            mMDIHelper.checkTaskUpdate();
        }
    }

    /**
     * Ends any presentation search first, then clears highlights as each type needs. For word this
     * happens only when the text view is an EWord with a highlighter, and the view is refreshed
     * and leaves find-search state. Sheets and presentations use action 743 instead.
     */
    private void clearHighLight() {
        quitePgSearch();

        if (getApplicationType() == 1) {
            SimpleTextView textView = (SimpleTextView) getActionValue(604);
            if (textView instanceof EWord && textView.getHighlighter() != null) {
                FindAllHighlighter.clearUp(textView.getDocument());
                textView.getHighlighter().clearAll();
                ((EWord) textView).refresh();
                ((EWord) textView).setIsFindSearch(false);
            }
        } else if (getApplicationType() == 0 || getApplicationType() == 2) {
            performAction(743, null);
        }
    }

    /**
     * Update the showing dialogs after a configuration change
     *
     * @param config
     */
    private void dialogOnConfigurationChanged(Configuration config) {
        if (dg != null && dg.isShowing()) {
            ActivityStatusBarUtil.setupDisplayCutoutMode(dg, config);
            // The style refresh is posted rather than run at once, so it runs after the current
            // configuration callback has returned.
            handler.post(this::refreshDialogStyle);
        }

        // The progress dialog is not tracked in dg, so it gets its own orientation update when it
        // shows and implements WindowInsetListener.
        Dialog progressDialog = ProgressDialogUtil.Instance().getNewDialog();
        if (progressDialog instanceof WindowInsetListener && progressDialog.isShowing()) {
            ((WindowInsetListener) progressDialog).onDialogOrientationChanged();
        }
    }

    /**
     * ppt advanced search
     *
     * @param searchText
     * @param isTitleSearch
     */
    private void doPgSearch(String searchText, boolean isTitleSearch) {

        // Builds the presentation search control lazily from the presentation view (action 608);
        // without one, the method does nothing. A text not yet searched in full starts
        // SearchAllTask, whose onPostExecute calls back here in view mode 0. A text that is
        // already searched steps to a match, shows it in the browser view and refreshes the
        // counter.
        if (pgSearchControl == null) {
            Object value = getActionValue(608);
            if (value != null) {
                pgFindReplace = ((PresentationView) value).getManager().getFindReplace();
                pgSearchControl = new PGSearchControl(pgFindReplace);
            }
        }

        if (pgSearchControl == null) {
            return;
        }

        viewMode = (int) getActionValue(517);
        Object pgView = getActionValue(607);
        if (pgView != null) {
            pgBrowserView = (PGDocumentView) pgView;
        }

        boolean isAllSearched = pgSearchControl.isAllSearched(searchText);
        if (!isAllSearched) {
            // A search that is already running wins; the new request is dropped, not queued.
            if (searchAllTask != null && searchAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            searchAllTask = new SearchAllTask(searchText);
            searchAllTask.execute();
            return;
        }

        PGSearchObject pgSearchObject = pgSearchControl.doSearch(searchText, isTitleSearch);

        // A found object is shown in the browser view. With no object but a positive count, only
        // the counter is refreshed. With no object and no matches, nothing changes.
        if (pgSearchObject != null) {
            if (pgBrowserView == null) {
                return;
            }
            pgBrowserView.search(pgSearchObject, false);
        } else if (pgSearchControl.getSearchCounts() <= 0) {
            return;
        }
        showPgSearchResult();
    }


    /**
     * @param needSearch true when searching from the title search box
     */
    private void doSearch(boolean needSearch) {

        // Runs a full search from one of the two boxes: true reads the title search box and resets
        // any presentation search, false reads the find box. Sheet and word always count matches
        // in SearchAllTask. A presentation uses doPgSearch for the title box and SearchAllTask for
        // the find box.
        final String findText;
        if (needSearch) {
            findText = vivo_find_content.getEditableText().toString();
            quitePgSearch();
        } else {
            findText = String.valueOf(et_find_content.getText());
        }

        // Stored before the empty check, so next, previous and replace compare against exactly
        // this text. An empty search leaves it empty, and those actions then ask for a search
        // first.
        lastFindContent = findText;
        if (findText.equals("")) {
            showToastMessage(getString(R.string.yozo_ui_ss_option_text_view_input_find_content));
            return;
        }
        isSearching = true;
        hideSoftInput();
        viewMode = (int) getActionValue(517);

        // Reset here because SearchAllTask and the index/count label read findCount once the
        // search ends.
        findCount = 0;

        switch (getApplicationType()) {
            case 0://sheet
            case 1: //word
                if (searchAllTask != null && searchAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
                searchAllTask = new SearchAllTask(findText);
                searchAllTask.execute();
                break;
            case 2://PPT
                if (needSearch) {
                    doPgSearch(findText, true);
                } else {
                    if (searchAllTask != null && searchAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }
                    searchAllTask = new SearchAllTask(findText);
                    searchAllTask.execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True from doSearch until SearchAllTask finishes or is cancelled; isSearching() exposes it.
     */
    private boolean isSearching = false;

    /**
     * The current full-search task. Its RUNNING status is checked before a new one starts, so at
     * most one runs at a time.
     */
    private SearchAllTask searchAllTask;
    /**
     * Match total shared by findAll, SearchAllTask, findContent and replaceNext. A step or replace
     * only updates the counter while it is above 0.
     */
    private int findCount = 0;
    /**
     * Cached action 517 value, refreshed by doSearch, doPgSearch and the switch button. A value of
     * 0 sends presentations through the PGSearchControl path; other values use the numbered find
     * actions.
     */
    private int viewMode = -1;
    /**
     * Taken from the presentation manager when the search control is built. onPostExecute passes
     * its search objects to the browser view to show every match.
     */
    private PgFindReplace pgFindReplace = null;


    /**
     * Runs a full search off the UI thread behind a cancellable searching dialog. The background
     * step counts sheet and word matches through findAll, or fills the presentation control in
     * view mode 0. onPostExecute picks the current index, updates the label and arrows, and toasts
     * the total.
     */
    private class SearchAllTask extends AsyncTask<Void, Void, Void> {

        private final String searchText;

        SearchAllTask(String searchText) {
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            showSearchingDialog(true, this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The sleeps of 300 ms before and 500 ms after the work keep the searching dialog
                // up for at least 800 ms, even when the search itself returns at once.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lastFindContent = searchText;

            // A presentation outside view mode 0 is not counted here; onPostExecute counts it on
            // the UI thread instead.
            if (getApplicationType() == 2 && viewMode == 0) {
                if (pgSearchControl != null) {
                    pgSearchControl.doSearchAll(searchText);
                }
            } else if (getApplicationType() != 2) {
                findCount = findAll(searchText, true);
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs instead of onPostExecute after the dialog's cancel calls cancel(true). The text is
         * forgotten and highlights are cleared, so next and previous ask for a new search.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            showSearchingDialog(false, this);
            lastFindContent = "";
            showSearchResult(false);
            clearHighLight();
            isSearching = false;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Presentation counts are taken on the UI thread: from the search control in view mode
            // 0, otherwise through findAll with the search flag false.
            if (getApplicationType() == 2) {
                if (pgSearchControl != null && viewMode == 0) {
                    findCount = pgSearchControl.getSearchCounts();

                    if (pgBrowserView != null && pgFindReplace != null) {
                        pgBrowserView.searchAll(pgFindReplace.getSearchObjects());
                    }

                } else {
                    findCount = findAll(searchText, false);
                }
            }

            boolean needDelay = false;
            if (findCount > 0) {
                // Word shows a 1-based index, action 737 plus one. Sheets, and presentations
                // outside view mode 0, use findIndex as it is. In presentation view mode 0 the
                // label is left to doPgSearch below. Example: a word match at engine index 2 of 5
                // shows 3/5.
                int index = 0;
                if (getApplicationType() == 1) {
                    index = ((int) getActionValue(737)) + 1;
                } else if (getApplicationType() == 0 || (getApplicationType() == 2 && viewMode != 0)) {
                    index = findIndex();
                }

                showSearchResult(true);
                setSearchButtonEnable(vivo_find_next, true);
                setSearchButtonEnable(vivo_find_pre, true);
                if (getApplicationType() != 2 || viewMode != 0) {
                    vivo_find_counts.setText(index + "/" + findCount);
                }
            } else {
                // No match: both arrows are disabled and the label reads 0/0. Focus and keyboard
                // go to the title box in view mode 0 and to the find box otherwise, and the toast
                // waits for the keyboard.
                showSearchResult(true);
                setSearchButtonEnable(vivo_find_next, false);
                setSearchButtonEnable(vivo_find_pre, false);
                if (viewMode == 0) {
                    vivo_find_content.requestFocus();
                    showSoftInputWindow(vivo_find_content);
                } else {
                    et_find_content.requestFocus();
                    showSoftInputWindow(et_find_content);
                }
                vivo_find_counts.setText("0/0");
                needDelay = true;
            }

            isSearching = false;
            final String message = getResources().getString(R.string.yozo_ui_phone_search_all_counts, findCount);

            Runnable msgRunnable = () -> showToast(message);
            if (needDelay) {
                // Wait for the keyboard before showing the result toast
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks every 50 ms. Once the keyboard is visible or the window mode is
                        // 7, the toast is shown 50 ms later; otherwise the same runnable posts
                        // itself again.
                        if (isKeyboardVisible() || multiWindowHelper != null && multiWindowHelper.getWindowingMode() == 7) {
                            handler.postDelayed(msgRunnable, 50);
                        } else {
                            handler.postDelayed(this, 50);
                        }
                    }
                }, 50);


            } else {
                handler.post(msgRunnable);
            }

            // In presentation view mode 0, a match is selected only now that doSearchAll has run
            // in the background step.
            if (viewMode == 0 && getApplicationType() == 2) {
                doPgSearch(searchText, true);
            }

            // Dismissed last, after the label, arrows and any presentation match have been
            // updated.
            showSearchingDialog(false, this);
        }

        private void showToast(String msg) {
            ((ViewControllerBase) viewController).showToastMessage(msg);
        }
    }


    /**
     * Asks the engine to find every match with action 71 and reads the count back through the same
     * id; a null value leaves the count at 0. It also overwrites the shared findCount, which
     * reFind and replaceNext depend on.
     */
    private int findAll(final String findText, boolean isSearch) {
        findCount = 0;
        /*
         * whole word flag, case sensitive flag, find content, search flag
         * */
        performAction(71, new Object[]{findFlag[1], findFlag[2], findText, isSearch});
        Object value = getActionValue(71);
        if (value != null) {
            findCount = (int) value;
        }
        return findCount;
    }

    /**
     * Returns the current match index from action 72, or 0 when the engine returns null. Callers
     * print it directly as the label's numerator, with no offset added.
     */
    private int findIndex() {
        Object action_ss_find_current_index = getActionValue(72);
        if (action_ss_find_current_index != null) {
            return (int) action_ss_find_current_index;
        }
        return 0;
    }

    /**
     * Actions 75 (back) and 74 (forward) take the same flag arguments as findAll but no search
     * flag.
     */
    private void findPrevious(final String findText) {
        performAction(75, new Object[]{findFlag[1], findFlag[2], findText});

    }

    private void findNext(final String findText) {
        performAction(74, new Object[]{findFlag[1], findFlag[2], findText});
    }

    /**
     * Text of the last completed search. Next, previous and replace run only when the box holds
     * exactly this text, and emptying a box resets it to the empty string.
     */
    private String lastFindContent = "";

    private void findContent(boolean next, final String find_content) {
        findContent(next, find_content, true);
    }

    /**
     * Checks the box text against the last search before moving; an empty text, no earlier search
     * or a changed text each get a toast instead. With needSetSearchResult false the engine step
     * is skipped and only the label is refreshed. replaceNext passes false when the label reads
     * 0/0.
     */
    private void findContent(boolean next, final String find_content, boolean needSetSearchResult) {
        String toastMessage;
        if (find_content.equals("")) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_input_find_content);
        } else if (lastFindContent.equals("")) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_find_content_first);
        } else if (!find_content.equals(lastFindContent)) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_find_content_changed);
        } else {
            // In a sheet, an open cell edit must end first. If stopEditing refuses, the step is
            // abandoned without a message.
            if (getApplicationType() == 0) {
                Object sheetView = getActionValue(605);
                if (sheetView instanceof SheetView) {
                    if (!((SheetView) sheetView).stopEditing()) {
                        return;
                    }
                }
            }

            if (needSetSearchResult) {
                if (next) {
                    findNext(find_content);
                } else {
                    findPrevious(find_content);
                }
            }

            if (findCount > 0) {
                // Word reads the highlighter's 0-based index and adds one; the other types use
                // findIndex as it is.
                int searchIndex = getApplicationType() == 1 ? FindAllHighlighter.getCurrentIndex() + 1 : findIndex();
                vivo_find_counts.setText(searchIndex + "/" + findCount);
            }
            hideSoftInput();
            return;
        }
        showToastMessage(toastMessage);
    }


    /**
     * Tries these sources in order: the File_Path extra when it names an existing file; the same
     * extra as a content uri, resolved to a real path and marked as a third-party open; on API 24
     * and later a non-empty File_Path_Extra, accepted without an existence check; and the decoded
     * intent data. Returns null when none of them applies.
     */
    private String getFilePath(Intent intent) {
        String rpath = null;
        try {
            rpath = intent.getStringExtra("File_Path");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rpath != null && new File(rpath).exists()) {
            return rpath;
        }
        if (rpath != null && rpath.startsWith("content:")) {
            mThirdOpen = true;
            return FileUtil.getRealPath(this, Uri.parse(rpath));
        }
        if (Build.VERSION.SDK_INT >= 24) {
            String rpath1 = null;
            try {
                rpath1 = intent.getStringExtra("File_Path_Extra");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rpath1 != null && rpath1.length() > 0) {
                return rpath1;
            }
        }
        String fpath = Uri.decode(intent.getDataString());
        if (fpath != null) {
            if (fpath.startsWith("file")) {
                int index = fpath.indexOf("file:");
                if (index >= 0) {
                    return fpath.substring(7 + index);
                }
            } else if (new File(fpath).exists()) {
                return fpath;
            }
        }
        return null;
    }

    /**
     * Adds one more source to getFilePath for reporting only: a data extra that holds a content
     * uri, resolved to its real path.
     */
    private String getFilePathToReport() {
        String rpath = getFilePath(getIntent());
        if (rpath == null) {
            try {
                String path = getIntent().getStringExtra("data");
                if (path != null && path.startsWith("content://")) {
                    return FileUtil.getRealPath(this, Uri.parse(path));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rpath;
    }


    /**
     * Example: activity code 4100 falls in 4096 to 4112 and gives 1, code 5 gives 2 and code 20
     * gives 3. The result is also stored in mReportFileType, which setBackReport and onStop test
     * for 0.
     */
    private int getFileTypeToReport() {
        if (mActivityCode >= 0 && mActivityCode <= 16) {
            mReportFileType = 2;
        } else if (mActivityCode >= 4096 && mActivityCode <= 4112) {
            mReportFileType = 1;
        } else {
            mReportFileType = 3;
        }
        return mReportFileType;
    }

    @Override
    public void changNeedReport() {
        needReport = false;
    }

    /**
     * The title search box wins whenever it is on screen. isShown also requires every ancestor to
     * be visible, so a hidden title bar falls back to the find box.
     */
    private String getFindText(){
        if (vivo_find_content != null && vivo_find_content.isShown()){
            return vivo_find_content.getEditableText().toString();
        }else {
            return String.valueOf(et_find_content.getText());
        }
    }

    /**
     * Steps to the next (true) or previous (false) match after the same empty, unsearched and
     * changed-text checks as findContent. A presentation in view mode 0 steps through doPgSearch,
     * with the direction passed on. Other cases use actions 74 and 75 directly and refresh the
     * label only when findCount is above 0.
     */
    private void findVivoContent(boolean needSearch) {
        String toastMessage;
        final String find_content =getFindText();
        if (find_content.equals("")) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_input_find_content);
        } else if (lastFindContent.equals("")) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_find_content_first);
        } else if (!find_content.equals(lastFindContent)) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_find_content_changed);
        } else {
            if (getApplicationType() == 0) {
                Object sheetView = getActionValue(605);
                if (sheetView instanceof SheetView) {
                    if (!((SheetView) sheetView).stopEditing()) {
                        return;
                    }
                }
            }
            if (getApplicationType() == 2 && viewMode == 0) {
                doPgSearch(find_content, needSearch);
            } else {
                if (needSearch) {
                    performAction(74, new Object[]{findFlag[1], findFlag[2], find_content});
                } else {
                    performAction(75, new Object[]{findFlag[1], findFlag[2], find_content});
                }

                if (findCount > 0) {
                    int searchIndex = getApplicationType() == 1 ? FindAllHighlighter.getCurrentIndex() + 1 : findIndex();
                    showSearchResult(true);
                    vivo_find_counts.setText(searchIndex + "/" + findCount);
                }
            }
            // The keyboard hides with a delay here, while findContent hides it at once.
            hideSoftInputDelay();
            return;
        }
        showToastMessage(toastMessage);
    }

    /**
     * The loading dialog opens before action 77 and is not dismissed here; setVivoFindCounts is
     * one place that dismisses it.
     */
    private void replaceAll(String findText, String replaceText) {
        Object[] params = {findFlag[1], findFlag[2], findText, replaceText};
        ProgressDialogUtil.Instance().showLoadingDlg(this, getString(R.string.yozo_ui_text_replace_ing));
        performAction(77, params);
    }

    /**
     * @param replaceType 0 replaces the next match, 1 replaces all matches
     */
    private void replaceContent(int replaceType, String find_content, String replace_content) {
        // Same guards as findContent. A replaceType other than 0 or 1 passes the checks, hides the
        // keyboard and does nothing else.
        String toastMessage;
        if (find_content.equals("")) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_input_find_content);
        } else if (lastFindContent.equals("")) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_find_content_first);
        } else if (!find_content.equals(lastFindContent)) {
            toastMessage = getString(R.string.yozo_ui_ss_option_text_view_find_content_changed);
        } else {
            if (getApplicationType() == 0) {
                Object sheetView = getActionValue(605);
                if (sheetView instanceof SheetView) {
                    if (!((SheetView) sheetView).stopEditing()) {
                        return;
                    }
                }
            }
            hideSoftInput();
            if (replaceType == 0) {
                replaceNext(find_content, replace_content);
            } else if (replaceType == 1) {
                replaceAll(find_content, replace_content);
            }
            return;
        }
        showToastMessage(toastMessage);
    }

    /**
     * Replaces the current match with action 76, then moves on. A 0/0 label means no count is
     * loaded, so findAll runs first. Identical texts just step forward. A replacement that
     * contains the search text makes a sheet step forward and word skip the new copies through
     * reFind. Everything else recounts with reFind(0), including an empty or null label, which
     * skips the replacement itself.
     */
    private void replaceNext(String findText, String replaceText) {
        Object[] params = {findFlag[1], findFlag[2], findText, replaceText};
        if (!String.valueOf(vivo_find_counts.getText()).equals("")
                && !String.valueOf(vivo_find_counts.getText()).equals("null")) {
            if (String.valueOf(vivo_find_counts.getText()).equals("0/0")) {
                findAll(findText, true);
            }
            performAction(76, params);
            if (findText.equals(replaceText)) {
                findContent(true, findText, !String.valueOf(vivo_find_counts.getText()).equals("0/0"));
                return;
            }
            if (replaceText.contains(findText)) {
                if (getApplicationType() == 0) {
                    findContent(true, findText);
                    return;
                }
                if (getApplicationType() != 2) {
                    if (getApplicationType() != 1) {
                        return;
                    }
                    // The count from Utils.countStr goes to reFind. When it is above 1, reFind
                    // moves the highlighter index forward by that count minus one.
                    int matchCount = Utils.countStr(replaceText, findText);
                    Utils.count = 0;
                    reFind(matchCount);
                    findContent(true, findText);
                    return;
                }
            }
        }
        reFind(0);
    }

    // Search again after a replacement and update the result counts
    private void reFind(int skipCount) {
        // Reads the find box rather than the title box, because the replace flow starts from the
        // find box.
        String findText = String.valueOf(et_find_content.getText());
        Boolean advanceIndex = Boolean.FALSE;
        int currentIndex;
        if (getApplicationType() == 1) {
            // Captured before the recount so the old position can be reapplied to the highlighter
            // afterwards.
            advanceIndex = (Boolean) getActionValue(510);
            currentIndex = FindAllHighlighter.getCurrentIndex();
        } else {
            currentIndex = 0;
        }
        // findAll recounts after the replacement, and then word restores a current index. Example:
        // index 2, skipCount 3 and total 5 give 2+3-1 = 4; with a total of 4 the same sum wraps to
        // 0. A true action 510 advances by one instead, and a negative index becomes 0.
        int total = findAll(findText, true);
        int index;
        if (total > 0) {
            if (getApplicationType() == 1) {
                if (advanceIndex) {
                    FindAllHighlighter.setCurrentIndex(currentIndex < 0 ? 0 : currentIndex + 1);
                } else if (skipCount > 1) {
                    int newIndex = Math.max(currentIndex, 0) + skipCount - 1;
                    FindAllHighlighter.setCurrentIndex(newIndex >= total ? 0 : newIndex);
                } else {
                    FindAllHighlighter.setCurrentIndex(Math.max(currentIndex, 0));
                }
                if (getActionValue(737) != null) {
                    index = (int) getActionValue(737) + 1;
                } else {
                    index = 0;
                }
            } else if (getApplicationType() == 0 || getApplicationType() == 2) {
                index = findIndex();
            } else {
                index = 0;
            }
        } else {
            index = 0;
        }
        vivo_find_counts.setText(index + "/" + total);
        // Only a zero result disables the arrows. When matches remain, the arrows keep their
        // previous enabled state.
        if (index == 0 && total == 0) {
            setSearchButtonEnable(vivo_find_next, false);
            setSearchButtonEnable(vivo_find_pre, false);
        }
    }


    private void setClearVisibility(View v, int visibility) {
        v.setVisibility(visibility);
    }

    /**
     * Only indices 1 and 2 are read here; they become the first two arguments of every find and
     * replace action. All three start false.
     */
    boolean[] findFlag = new boolean[]{false, false, false};

    /**
     * Looks up every search, replace and go-to view and makes this activity their click, focus and
     * editor-action listener; each text box gets its own EditTextWatcher. It must run after the
     * content view is set and before any search method, since those use these fields without null
     * checks.
     */
    public void initFindReplaceView() {
        ll_find_replace = findViewById(R.id.yozo_ui_app_frame_find_replace_container);
        find_replace_view_layout = findViewById(R.id.yozo_ui_rl_top_view_layout);
        rl_replace_layout = ll_find_replace.findViewById(R.id.yozo_ui_rl_replace_layout);
        et_find_content = ll_find_replace.findViewById(R.id.yozo_ui_et_find_content);
        iv_search = ll_find_replace.findViewById(R.id.yozo_ui_iv_icon_search);
        et_replace_content = ll_find_replace.findViewById(R.id.yozo_ui_et_replace_content);
        rl_top_view = ll_find_replace.findViewById(R.id.yozo_ui_rl_top_view);
        iv_back = ll_find_replace.findViewById(R.id.yozo_ui_iv_back);
        iv_switch = ll_find_replace.findViewById(R.id.yozo_ui_iv_find_replace_switch);
        iv_clear_find = ll_find_replace.findViewById(R.id.yozo_ui_iv_find_clear);
        iv_clear_replace = ll_find_replace.findViewById(R.id.yozo_ui_iv_replace_clear);

        //position
        iv_position_back = ll_find_replace.findViewById(R.id.yozo_ui_ss_position_iv_back);
        iv_position_goto = ll_find_replace.findViewById(R.id.yozo_ui_ss_position_iv_goto);
        et_position = ll_find_replace.findViewById(R.id.yozo_ui_ss_position_et_position);
        iv_position_clear = ll_find_replace.findViewById(R.id.yozo_ui_iv_position_clear);

        // vivo find ui control
        vivo_search_back = ll_find_replace.findViewById(R.id.yozo_vivo_title_bar_search_return);
        vivo_find_content = ll_find_replace.findViewById(R.id.yozo_vivo_title_bar_search_content);
        vivo_clear_find = ll_find_replace.findViewById(R.id.yozo_vivo_title_bar_search_text_delete);
        vivo_search = ll_find_replace.findViewById(R.id.yozo_vivo_title_bar_search_control);
        // Same view id as vivo_clear_find: the watcher changes visibility through one field, and
        // the other receives the click.
        vivo_search_clear_find = ll_find_replace.findViewById(R.id.yozo_vivo_title_bar_search_text_delete);
        // The result bar sits outside the search container, so it is looked up from the activity
        // root.
        vivo_find_control = findViewById(R.id.yozo_ui_app_vivo_search_bottom);
        vivo_find_next = vivo_find_control.findViewById(R.id.yozo_ui_vivo_search_next);
        vivo_find_pre = vivo_find_control.findViewById(R.id.yozo_ui_vivo_search_pre);
        vivo_find_counts = vivo_find_control.findViewById(R.id.yozo_ui_vivo_search_counts);
        vivo_replace_action = vivo_find_control.findViewById(R.id.layout_replace_action);
        tv_replace_one = vivo_find_control.findViewById(R.id.yozo_ui_tv_replace_one);
        tv_replace_all = vivo_find_control.findViewById(R.id.yozo_ui_tv_replace_all);

        layout_replace_view = findViewById(R.id.yozo_ui_layout_replace_action);
        tv_replace_one_landscape = findViewById(R.id.yozo_ui_tv_replace_one_landscape);
        tv_replace_all_landscape = findViewById(R.id.yozo_ui_tv_replace_all_landscape);

        Utils.setNightModeView(this, ll_find_replace.findViewById(R.id.yozo_vivo_rl_search), 0);
        Utils.setNightModeView(this, ll_find_replace.findViewById(R.id.yozo_ui_rl_find), 0);
        Utils.setNightModeView(this, rl_replace_layout, 0);
        Utils.setNightModeView(this, ll_find_replace.findViewById(R.id.view_replace_divider), 0);


        // Set Listener
        iv_search.setOnClickListener(this);
        tv_replace_one.setOnClickListener(this);
        tv_replace_all.setOnClickListener(this);
        tv_replace_one_landscape.setOnClickListener(this);
        tv_replace_all_landscape.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_clear_find.setOnClickListener(this);
        iv_clear_replace.setOnClickListener(this);

        iv_position_back.setOnClickListener(this);
        iv_position_goto.setOnClickListener(this);
        iv_position_clear.setOnClickListener(this);

        et_find_content.setOnFocusChangeListener(this);
        et_replace_content.setOnFocusChangeListener(this);
        et_find_content.addTextChangedListener(new EditTextWatcher(et_find_content));
        et_replace_content.addTextChangedListener(new EditTextWatcher(et_replace_content));

        et_position.addTextChangedListener(new EditTextWatcher(et_position));
        // The hint is measured again on every layout pass, because the box width changes with
        // orientation and window size.
        et_position.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

            updatePositionHint(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });

        vivo_search_back.setOnClickListener(this);
        vivo_find_content.setOnFocusChangeListener(this);
        vivo_find_content.addTextChangedListener(new EditTextWatcher(vivo_find_content));
        vivo_search.setOnClickListener(this);
        vivo_search_clear_find.setOnClickListener(this);
        vivo_find_next.setOnClickListener(this);
        vivo_find_pre.setOnClickListener(this);

        et_find_content.setOnEditorActionListener(this);
        vivo_find_content.setOnEditorActionListener(this);
    }

    /**
     * Use the short position hint when the full one does not fit
     */
    private void updatePositionHint(View v, int left, int top, int right, int bottom, int oldLeft, int
            oldTop, int oldRight, int oldBottom) {
        // Falls back to the short hint when the full hint's measured width exceeds the box width
        // minus start and end padding. Example: a 300 px hint in a 320 px box with 16 px padding
        // on each side leaves 288 px, so the short hint is used.
        int stringId = R.string.yozo_ui_ss_option_text_view_position_hint;
        if ((et_position.getPaint().measureText(getString(R.string.yozo_ui_ss_option_text_view_position_hint))) > ((et_position
                .getWidth() - et_position.getPaddingStart()- et_position.getPaddingEnd()))) {
            stringId = R.string.yozo_ui_ss_option_text_view_position_hint_short;
        }

        et_position.setHint(stringId);
    }

    /**
     * Only afterTextChanged acts. It shows or hides the clear icon of each box, and emptying
     * either find box drops the last search, hides the result bar and clears highlights. The title
     * box also turns its search button on and off. The go-to clear icon uses INVISIBLE, which
     * keeps its space.
     */
    class EditTextWatcher implements TextWatcher {

        private final View view;

        public EditTextWatcher(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            if (view == et_find_content) {
                setClearVisibility(iv_clear_find, s.toString().equals("") ? View.GONE : View.VISIBLE);
                if (s.toString().equals("")) {
                    lastFindContent = "";
                    showSearchResult(false);
                    clearHighLight();
                }
            } else if (view == et_replace_content) {
                setClearVisibility(iv_clear_replace, s.toString().equals("") ? View.GONE : View.VISIBLE);
            } else if (view == vivo_find_content) {
                if (s.toString().equals("")) {
                    setSearchButtonEnable(vivo_search, false);
                    lastFindContent = "";
                    showSearchResult(false);
                    clearHighLight();
                } else {
                    setSearchButtonEnable(vivo_search, true);
                }
                setClearVisibility(vivo_clear_find, s.toString().equals("") ? View.GONE : View.VISIBLE);
            } else if (view == et_position) {
                iv_position_clear.setVisibility(s.toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {


        // Both box texts are read at the start of every click, since the search and replace
        // branches need them.
        String find_text = String.valueOf(et_find_content.getText());
        String replace_text = String.valueOf(et_replace_content.getText());
        if (v.getId() == R.id.yozo_ui_iv_icon_search) {

            if (find_text.equals("")) {
                showToastMessage(getString(R.string.yozo_ui_ss_option_text_view_input_find_content));
            } else {
                hideOptionView(false);
                doSearch(false);
            }

        } else if (v.getId() == R.id.yozo_vivo_title_bar_search_control) {
            doSearch(true);
        } else if (v.getId() == R.id.yozo_ui_vivo_search_pre) {
            findVivoContent(false);
        } else if (v.getId() == R.id.yozo_ui_vivo_search_next) {
            findVivoContent(true);
        } else if (v.getId() == R.id.yozo_ui_tv_replace_one || v.getId() == R.id.yozo_ui_tv_replace_one_landscape) {
            replaceContent(0, find_text, replace_text);
        } else if (v.getId() == R.id.yozo_ui_tv_replace_all || v.getId() == R.id.yozo_ui_tv_replace_all_landscape) {
            replaceContent(1, find_text, replace_text);
        } else if (v.getId() == R.id.yozo_ui_iv_back || v.getId() == R.id.yozo_ui_ss_position_iv_back || v.getId() == R.id.yozo_vivo_title_bar_search_return) {
            hideFindLayout();
        } else if (v.getId() == R.id.yozo_ui_iv_find_replace_switch) {

            // The switch toggles the replace row. When the row is visible, the layout collapses
            // and a result bar with an empty label is hidden; otherwise the option view is hidden
            // and the result bar and replace row are shown.
            viewMode = (int) getActionValue(517);
            if (rl_replace_layout.getVisibility() == View.VISIBLE) {
                changeFindOrientationLayout(false);

                // hide the result bar when nothing was searched
                if (vivo_find_counts.getText() == null || String.valueOf(vivo_find_counts.getText()).equals("")) {
                    showSearchResult(false);
                }
            } else {
                hideOptionView(false);

                showSearchResult(true);
                changeFindOrientationLayout(true);
            }

        } else if (v.getId() == R.id.yozo_ui_ss_position_iv_goto) {
            // The cast assumes a sheet controller, since the position box belongs to the sheet
            // layout. The typed text is trimmed before it is passed on.
            Object ssAction = viewController;

            ((ViewControllerSS) ssAction).gotoLocationCell(String.valueOf(et_position.getText()).trim());

        } else if (v.getId() == R.id.yozo_ui_iv_find_clear) {
            // The label is cleared first so the switch button later treats the result bar as
            // empty. setText then fires the watcher, which resets the search.
            vivo_find_counts.setText("");
            et_find_content.requestFocus();
            et_find_content.setText("");
        } else if (v.getId() == R.id.yozo_ui_iv_replace_clear) {
            et_replace_content.requestFocus();
            et_replace_content.setText("");
        } else if (v.getId() == R.id.yozo_vivo_title_bar_search_text_delete) {
            vivo_find_content.setText("");
            showSearchResult(false);
            clearHighLight();
        } else if (v.getId() == R.id.yozo_ui_iv_position_clear) {
            et_position.setText("");
        }
    }

	/**
	 * Advanced search availability control
     */
	private void setSearchButtonEnable(View view,boolean enable){
        view.setEnabled(enable);
        // A disabled button is also dimmed to 30% opacity, so its state can be seen.
        view.setAlpha(enable ? 1.0f : 0.3f);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // lostAllFocus holds the state from before this change. When no box had focus and a word
        // document regains it, action 70 is sent with true, the same call _showFindLayout makes.
        // The flag is then recomputed from all three search boxes.
        if (lostAllFocus && (getApplicationType() == 1)) {
            performAction(70, true);
        }
        lostAllFocus = !(et_find_content.isFocused() || et_replace_content.isFocused() || vivo_find_content.isFocused());
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed. Returning false for any other action lets
        // the box handle it as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v == this.vivo_find_content) {
                doSearch(true);
            } else if (v == this.et_find_content) {
                hideOptionView(false);
                doSearch(false);
            }

            return true;
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Animated variant: the bottom toolbar slides out, is hidden outright once the keyboard shows,
     * and the keyboard opens at once rather than through showSoftInputWindow.
     */
    public void showFindLayoutAnimator(int initTabIndex) {
        showFindLayout = true;

        final View focusView = _showFindLayout(initTabIndex);
        ViewControllerBase controller = (ViewControllerBase) viewController;
        controller.showOrHideBottomToolbarAnimator(false, null);
        controller.onKeyboardVisibleCallbackOnce(new Runnable() {
            @Override
            public void run() {
                controller.showOrHideBottomToolbar(false);
            }
        });

        if (focusView != null) {
            showSoftInputWindowNow(focusView);
        }
    }

    /**
     * Immediate variant: the toolbar is hidden before the layout switches, and the keyboard opens
     * through showSoftInputWindow. onBackPressed also uses it to bring back the find box when the
     * long picture view closes.
     */
    public void showFindLayout(int initTabIndex) {
        showFindLayout = true;
        ViewControllerBase viewControllerBase = (ViewControllerBase) viewController;
        viewControllerBase.showOrHideBottomToolbar(false);
        final View focusView = _showFindLayout(initTabIndex);

        if (focusView != null) {
            showSoftInputWindow(focusView);
        }


    }


    /**
     * Sizes and places the search bar controls for the current orientation. View mode 0 adjusts
     * the title search box through RelativeLayout params. Any other mode rebuilds the find and
     * replace constraints, then shows or hides the replace row as show asks. Does nothing while no
     * search bar is open.
     */
    protected void changeFindOrientationLayout(boolean show) {
        if (!isShowFindLayout()) {
            return;
        }
        int currentMode = 1;
        try {
            // getActionValue may return null, and unboxing null to int throws
            // NullPointerException. That leaves the default mode 1.
            currentMode = (int) getActionValue(517);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        boolean isPortraitScreen = !(UiUtil.isLandscape(this));
        boolean isFullScreen = UiUtil.isFullScreen(this);


        if (currentMode == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vivo_search_back.getLayoutParams();
            // The back button's start margin is 40 dp in full-screen portrait, 19 dp in other
            // portrait windows and 30 dp in landscape.
            layoutParams.setMarginStart(Utils.dip2px(this, isPortraitScreen ? (isFullScreen ? 40 : 19) : 30.0F));
            layoutParams.setMarginEnd(isPortraitScreen ? getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_text_item_margin_start) : getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_start_24));
            layoutParams.width = isPortraitScreen ? getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait) : getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape);
            layoutParams.height = isPortraitScreen ? getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait) : getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape);
            vivo_search_back.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams searchLayoutParams = (RelativeLayout.LayoutParams) vivo_search.getLayoutParams();
            searchLayoutParams.setMarginEnd(isPortraitScreen ? getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_tool_item_margin_end) : getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_end_landscape_30));
            vivo_search.setLayoutParams(searchLayoutParams);
        } else {
            // Cloning keeps every constraint not set below. Only the back button, find box,
            // switch, search icon and replace row are redefined.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(find_replace_view_layout);
            if (isPortraitScreen) {
                constraintSet.constrainWidth(R.id.yozo_ui_iv_back, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait));
                constraintSet.constrainHeight(R.id.yozo_ui_iv_back, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait));
                constraintSet.setMargin(R.id.yozo_ui_iv_back, ConstraintSet.START, Utils.dip2px(this, isFullScreen ? 40.0F : 19.0F));
                int topMargin = Utils.dip2px(this, 4.0F);
                constraintSet.setMargin(R.id.yozo_ui_iv_back, ConstraintSet.TOP, topMargin);
                constraintSet.clear(R.id.yozo_ui_rl_find, ConstraintSet.START);
                constraintSet.connect(R.id.yozo_ui_rl_find, ConstraintSet.START, R.id.yozo_ui_iv_back, ConstraintSet.END);
                constraintSet.setMargin(R.id.yozo_ui_rl_find, ConstraintSet.START, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_text_item_margin_start));

                constraintSet.constrainWidth(R.id.yozo_ui_iv_find_replace_switch, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait));
                constraintSet.constrainHeight(R.id.yozo_ui_iv_find_replace_switch, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait));
                constraintSet.setMargin(R.id.yozo_ui_iv_find_replace_switch, ConstraintSet.END, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_tool_item_margin_end));
                constraintSet.setMargin(R.id.yozo_ui_iv_find_replace_switch, ConstraintSet.TOP, topMargin);
                constraintSet.constrainWidth(R.id.yozo_ui_iv_icon_search, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait));
                constraintSet.constrainHeight(R.id.yozo_ui_iv_icon_search, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_portrait));
                constraintSet.setMargin(R.id.yozo_ui_iv_icon_search, ConstraintSet.END, getResources().getDimensionPixelSize(com.syrotro.vivo.pdf.R.dimen.yozo_ui_title_tool_item_margin));
                constraintSet.setMargin(R.id.yozo_ui_iv_icon_search, ConstraintSet.TOP, topMargin);

                constraintSet.clear(R.id.yozo_ui_rl_replace_layout, ConstraintSet.END);
                constraintSet.connect(R.id.yozo_ui_rl_replace_layout, ConstraintSet.END, R.id.yozo_ui_layout_replace_action, ConstraintSet.START);
                constraintSet.setMargin(R.id.yozo_ui_rl_replace_layout, ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_22));
                constraintSet.setMargin(R.id.yozo_ui_layout_replace_action, ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_22));

                constraintSet.applyTo(find_replace_view_layout);

                // Collapsed form: the replace views are hidden, while the constraints just applied
                // stay in force.
                if (!show) {
                    layout_replace_view.setVisibility(View.GONE);
                    rl_replace_layout.setVisibility(View.GONE);
                    vivo_replace_action.setVisibility(View.GONE);
                    return;
                }
            } else {
                constraintSet.constrainWidth(R.id.yozo_ui_iv_back, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape));
                constraintSet.constrainHeight(R.id.yozo_ui_iv_back, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape));
                constraintSet.setMargin(R.id.yozo_ui_iv_back, ConstraintSet.START, Utils.dip2px(this, 30.0F));
                int topMargin = Utils.dip2px(this, 5.0F);

                constraintSet.setMargin(R.id.yozo_ui_iv_back, ConstraintSet.TOP, topMargin);
                constraintSet.clear(R.id.yozo_ui_rl_find, ConstraintSet.START);
                constraintSet.connect(R.id.yozo_ui_rl_find, ConstraintSet.START, R.id.yozo_ui_iv_back, ConstraintSet.END);
                constraintSet.setMargin(R.id.yozo_ui_rl_find, ConstraintSet.START, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_start_24));


                constraintSet.constrainWidth(R.id.yozo_ui_iv_find_replace_switch, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape));
                constraintSet.constrainHeight(R.id.yozo_ui_iv_find_replace_switch, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape));
                constraintSet.setMargin(R.id.yozo_ui_iv_find_replace_switch, ConstraintSet.END, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_end_landscape_30));
                constraintSet.setMargin(R.id.yozo_ui_iv_find_replace_switch, ConstraintSet.TOP, topMargin);

                constraintSet.constrainWidth(R.id.yozo_ui_iv_icon_search, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape));
                constraintSet.constrainHeight(R.id.yozo_ui_iv_icon_search, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_back_height_landscape));
                constraintSet.setMargin(R.id.yozo_ui_iv_icon_search, ConstraintSet.END, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_end_landscape_26));
                constraintSet.setMargin(R.id.yozo_ui_iv_icon_search, ConstraintSet.TOP, topMargin);

                constraintSet.clear(R.id.yozo_ui_rl_replace_layout, ConstraintSet.END);
                constraintSet.connect(R.id.yozo_ui_rl_replace_layout, ConstraintSet.END, R.id.yozo_ui_layout_replace_action, ConstraintSet.START);
                constraintSet.setMargin(R.id.yozo_ui_rl_replace_layout, ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_top_landscape_10));
                constraintSet.setMargin(R.id.yozo_ui_layout_replace_action, ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.yozo_ui_title_search_item_margin_top_landscape_10));
                constraintSet.applyTo(find_replace_view_layout);

                if (!show) {
                    layout_replace_view.setVisibility(View.GONE);
                    rl_replace_layout.setVisibility(View.GONE);
                    vivo_replace_action.setVisibility(View.GONE);
                    return;
                }
            }
            // Expanded form: the title-bar replace actions and the replace row appear, and the
            // result bar's own replace actions stay hidden.
            layout_replace_view.setVisibility(View.VISIBLE);
            vivo_replace_action.setVisibility(View.GONE);
            rl_replace_layout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The argument says whether to show, despite the method name: true makes the option container
     * visible.
     */
    public void hideOptionView(boolean isShow) {
        OptionView optionView = findViewById(R.id.yozo_ui_app_frame_option_container);
        optionView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean hideFindLayout() {
        return hideFindLayout(true);
    }

    /**
     * Closes the search bar. Returns false at once when none is open. Otherwise it always resets
     * the boxes, label, bottom toolbar and title. It returns true only when the title wrap was
     * showing the search child, after clearing highlights and, if asked, the keyboard.
     */
    public boolean hideFindLayout(boolean hideSoftInput) {
        if (!showFindLayout) {
            return false;
        }
        changeFindOrientationLayout(false);
        showSearchResult(false);
        et_find_content.setText("");
        et_replace_content.setText("");
        vivo_find_counts.setText("");

        showFindLayout = false;

        // Skipped when the view is in read mode with showVerifyDialog set, or in TalraVel mode.
        // Otherwise the toolbar comes back after 550 ms if the keyboard is visible and at once if
        // not.
        if ((!viewController.isReadViewMode() || !viewController.showVerifyDialog) && !TalraVelHelper.isInTalraVelMode) {
            viewController.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewControllerBase) viewController).showOrHideBottomToolbarAnimator(true, null);
                }
            }, isKeyboardVisible() ? 550 : 0);
        }

        ((ViewControllerBase) viewController).setTitleViewVisibility(true);

        // A null action 517 returns false, but only after the boxes, label, toolbar and title have
        // already been reset.
        Object modeInfo = getActionValue(517);
        if (modeInfo == null) {
            return false;
        }

        int mode = (int) modeInfo;
        // Mode 1 brings back the option container unless a sheet hyperlink view is open.
        if (mode == 1 && !ssHyperlinkView) {
            hideOptionView(true);
        }

        // restore the initial state of the title
        if (titleWrap.getDisplayedChild() == 1) {
            titleWrap.setDisplayedChild(0);
            clearHighLight();
            if (hideSoftInput) {
                hideSoftInputDelay();
            }
            // Presentations also get action 702; every type gets action 743.
            if (getApplicationType() == 2) {
                performAction(702, null);
            }
            performAction(743, null);

            // Reset so the next focus change in the search boxes does not send action 70.
            lostAllFocus = false;
            return true;
        }

        return false;
    }

    /**
     * Runs before onCreate, while configurableTextHolder is still null on a first creation; hence
     * the check.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);

        if (configurableTextHolder != null) {
            configurableTextHolder.applyNewConfiguration(newBase.getResources().getConfiguration());
        }
    }

    /**
     * Request 9999 is handled here. Result 100 closes the document with closeFlag set. Any other
     * result sends the presentation to its current slide index plus one. Other request codes go to
     * the parent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9999) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_CODE_PGPLAY_NIGHT_MODE_CHANGED) {
            if (viewController != null) {
                AppFrameActivityAbstract.closeFlag = true;
                performAction(430, null);
                ((ViewControllerBase) viewController).close(true);
            }
        } else {
            if (viewController == null) {
                return;
            }
            PresentationView presentationView = ((MainApp) yozoApplication.getMainApp()).getPresentationView();
            if (presentationView != null) {
                ((MainApp) yozoApplication.getMainApp())
                        .goToPage(presentationView.getPresentation().getCurrentSlideIndex() + 1);
            }
        }
    }

    /**
     * Three engine actions are handled here and the rest go to the parent. 671 reapplies a
     * dialog's orientation style, 670 wraps a dialog through setupDialog, and 749 reports a chosen
     * file 500 ms later from a three-element string array.
     */
    @Override
    protected void onAppActionPerformed(int actionId, Object object) {
        switch (actionId) {
            case 671:
                changeDialogStyleByOrientation((Dialog) object);
                break;
            case 670:
                setupDialog((Object[]) object);
                break;
            case 749:
                final String[] result = (String[]) object;
                // With mReportFileType at -1, setBackReport and onStop, which report only on 0,
                // stay silent afterwards.
                mReportFileType = -1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ReportHelper.reportFileChosen(result[0], result[1], result[2]);
                    }
                }, 500);
                break;
            default:
                super.onAppActionPerformed(actionId, object);
                break;
        }
    }

    /**
     * Action 413 is answered with 0 here; every other request goes to the parent.
     */
    @Override
    protected Object onAppRequestValue(int actionId, Object... parameters) {
        switch (actionId) {
            case 413:
                return 0;
            default:
                return super.onAppRequestValue(actionId, parameters);
        }
    }

    /**
     * Set true whenever a temporary copy is opened in place of a saved file: the quarantine copy,
     * an XSpace temp copy, or a provider copy that was not saved publicly.
     */
    private boolean isCacheFile;

    @Override
    public void setCacheFile(boolean isCacheFile) {
        this.isCacheFile = isCacheFile;
    }

    @Override
    public boolean isCacheFile() {
        return isCacheFile;
    }

    @Override
    public boolean isInEditMode() {
        if (viewController != null) {
            return viewController.isEditViewMode();
        }
        return false;
    }

    /**
     * False before a controller exists. MDIAppFrameHelper queries it through its listener in
     * prepareOpenFile.
     */
    public boolean needSave() {
        if (viewController != null) {
            return ((ViewControllerBase) viewController).needSave();
        }
        return false;
    }

    public ViewControllerBase castViewController() {
        return (ViewControllerBase) viewController;
    }

    /**
     * Views that AppFrameViewFactory can build are registered with configurableTextHolder along
     * with their attributes, so applyNewConfiguration can update them later. Any other view is
     * left to the platform and is not registered.
     */
    @Override
    @Nullable
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        View view = AppFrameViewFactory.createView(parent, name, context, attrs);
        if (view != null) {
            configurableTextHolder.addView(view, attrs);
            return view;
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * The helper's RemoteException is only logged, so a failed launch leaves the caller to go on
     * finishing the task.
     */
    private void lunchNewHomeTask() {
        if (mMDIHelper != null) {
            try {
                mMDIHelper.lunchNewHomeTask();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the document was opened from home and the normal-exit flag is set, a new home task is
     * started first and this task ends 100 ms later. In every other case the task ends at once.
     */
    @Override
    public void lunchHome() {
        if (mMDIHelper != null && mMDIHelper.isIsCallingFromHome()) {
            if (mMDIHelper.isIsNormalExist()) {
                lunchNewHomeTask();
                new Handler().postDelayed(() -> finishAndRemoveTask(), 100);
            } else {
                finishAndRemoveTask();
            }
        } else {
            finishAndRemoveTask();
        }


    }

    /**
     * Stops the sensor, rotation listener, helper and receivers, then answers a pending content
     * request before super.onDestroy. Afterwards a provider temp file is deleted, a kept newIntent
     * is started, and the process exits.
     */
    @Override
    protected void onDestroy() {

        if (statusSensor != null) {
            statusSensor.unregister();
            statusSensor.setCallback(null);
            statusSensor = null;
        }
        // Marked as background so the MDI listener's isBackground reports true during teardown.
        isRunningBackground = true;
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }

        if (mMDIHelper != null) {
            mMDIHelper.disconnect();
        }

        unregisterTaskReceiver();

        unregisterFileContentRequestReceiver();

        // The process exits at the end of this method, so a running extraction would never reply.
        // The requester gets -6004 instead.
        if (mTaskGetText != null && mTaskGetText.getStatus() == AsyncTask.Status.RUNNING) {
            Log.i("FilesExportService", "AppFrameActivity.onDestroy() getTextTask is running");
            Intent intentReply = new Intent(ACTION_CONTENT_REPLY_BROADCAST);
            intentReply.putExtra("path", getFilePath());
            intentReply.putExtra("result", -6004);
            intentReply.setPackage(getPackageName());
            sendBroadcast(intentReply);
        }
        super.onDestroy();
        //clear cache
        if (mContentFileTempPath != null && mContentFileTempPath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
            // Only copies under USER_TEMP_CONTENT_PATH are removed; copies in APP_TEMP_FILES_PATH
            // stay.
            FileUtil.deleteTempFile(mContentFileTempPath);
        }
        // Started before System.exit below, because nothing in this process runs after that call.
        if (newIntent != null) {
            startActivity(newIntent);
        }
        System.exit(0);
    }

    /**
     * The transition animation flag is false when isVivoNoteCall or isInnerCall is true.
     * Afterwards goParent brings back the parent task, if one was recorded. finishAndRemoveTask
     * below does the same.
     */
    @Override
    public void finish() {
        super.finish();
        boolean isCallFromNotesCP = VivoUtils.isVivoNoteCall(getIntent());
        boolean isInnerCall = VivoUtils.isInnerCall(getIntent());
        VivoUtils.animFinishTransition(this, !(isCallFromNotesCP || isInnerCall));
        goParent();
    }

    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
        boolean isCallFromNotesCP = VivoUtils.isVivoNoteCall(getIntent());
        boolean isInnerCall = VivoUtils.isInnerCall(getIntent());
        VivoUtils.animFinishTransition(this, !(isCallFromNotesCP || isInnerCall));
        goParent();
    }

    /**
     * mParentTaskId is set only by a finish broadcast for this task. The lookup returns null when
     * that task no longer exists, and nothing is moved then.
     */
    private void goParent() {
        if (mParentTaskId != -1) {
            ActivityManager.AppTask appTask = mTaskHelper.getTaskInfo(mParentTaskId);
            if (appTask != null) {
                appTask.moveToFront();
            }
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from this app
     * reach it; older versions use the plain overload.
     */
    private void registerTaskReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        filter.addAction("task_change");
        filter.addAction("forcefinish");
        filter.addAction("move_to_front");
        filter.addAction("task_added");
        taskReceiver = new TaskReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(taskReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(taskReceiver, filter);
        }
    }

    /**
     * The field stays null when onCreate failed before registering, so nothing is unregistered
     * then.
     */
    private void unregisterTaskReceiver() {

        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }
    }

    private void registerFileContentRequestReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONTENT_REQUEST_BROADCAST);
        fileContentRequestReceiver = new FileContentRequestReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(fileContentRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fileContentRequestReceiver, filter);
        }
    }

    private void unregisterFileContentRequestReceiver() {
        if (fileContentRequestReceiver != null) {
            unregisterReceiver(fileContentRequestReceiver);
        }
    }

    // Whether this task is the most recently used one in the task list
    private boolean isTopActivityInBackstack() {
        // Sorts the task list newest first by time and counts this task as top only when its id
        // matches the first entry. Example: entries with times 100 and 200 sort as 200, then 100.
        // An empty list or a null result gives false.
        String taskJson = checkTaskNum();
        if (TextUtils.isEmpty(taskJson)) {
            return false;
        }
        boolean isTop = false;
        TaskBean taskBean = new Gson().fromJson(taskJson, TaskBean.class);
        if (taskBean != null && taskBean.getResult() != null && taskBean.getResult().size() > 0) {
            // newest task first
            Collections.sort(taskBean.getResult(), new Comparator<TaskBean.ResultBean>() {
                @Override
                public int compare(TaskBean.ResultBean first, TaskBean.ResultBean second) {
                    // The sign of the long difference is mapped to 1, -1 or 0, so a large gap is
                    // never truncated to int.
                    long diff = second.getTime() - first.getTime();
                    if (diff > 0L) {
                        return 1;
                    }
                    return diff < 0L ? -1 : 0;
                }
            });
            if (taskBean.getResult().get(0).getTaskId() == getTaskId()) {
                isTop = true;
            }
        }
        return isTop;
    }

    /**
     * Only the task at the top of the list answers, so among several open documents only the most
     * recent one replies. Word documents start a text extraction capped by textLimitCount.
     * Anything else, including a null intent, gets an immediate reply with result -1.
     */
    private class FileContentRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isTopActivityInBackstack()) {
                if (intent != null && getApplicationType() == 1) {
                    long textLimitCount = 0;
                    try {
                        textLimitCount = intent.getLongExtra("textLimitCount", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTaskGetText = new ProcessGetWordTextTask(AppFrameActivity.this, textLimitCount);
                    mTaskGetText.execute();
                    return;
                }
                Intent intentReply = new Intent(ACTION_CONTENT_REPLY_BROADCAST);
                intentReply.putExtra("path", getFilePath());
                intentReply.putExtra("result", -1);
                intentReply.setPackage(getPackageName());
                sendBroadcast(intentReply);
            }
        }
    }

    /**
     * Extracts the word text in the background and writes it to temp.txt in a per-second folder
     * under USER_TEMP_CONTENT_PATH. The results are 0 when written, -6101 when the write fails and
     * -6000 when there is no text or no ViewControllerBase. Through the weak reference,
     * onPostExecute replies only while the activity is still reachable.
     */
    private static class ProcessGetWordTextTask extends AsyncTask<Void, Void, Integer> {
        private final WeakReference<AppFrameActivity> activityWeakReference;
        private final long textLimitCount;
        private String filePath;

        public ProcessGetWordTextTask(AppFrameActivity appFrameActivity, long count) {
            this.activityWeakReference = new WeakReference<>(appFrameActivity);
            this.textLimitCount = count;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int result;
            AppFrameActivity activity = activityWeakReference.get();
            String text = null;
            if (activity != null && activity.viewController instanceof ViewControllerBase) {
                text = ((ViewControllerBase) activity.viewController).getWordText(textLimitCount);
            }
            if (text != null) {
                String oDirPath = FileUtil.USER_TEMP_CONTENT_PATH;
                String path = oDirPath + File.separator + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
                File directory = new File(path);
                // A failed mkdirs is only logged. The write that follows then throws, and the
                // result becomes -6101.
                if (!directory.exists() && !directory.mkdirs()) {
                    Log.i("FilesExportService", "AppFrameActivity " + path + ", mkdirs failed");
                }
                filePath = path + File.separator + "temp.txt";
                FileWriter contentFileWriter = null;
                try {
                    contentFileWriter = new FileWriter(new File(filePath));
                    contentFileWriter.write(text);
                    contentFileWriter.flush();
                    contentFileWriter.close();
                    result = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -6101;
                } finally {
                    closeQuietly(contentFileWriter);
                }

            } else {
                result = -6000;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            AppFrameActivity activity = activityWeakReference.get();
            if (activity != null) {
                Intent intentReply = new Intent(ACTION_CONTENT_REPLY_BROADCAST);
                intentReply.putExtra("path", activity.getFilePath());
                intentReply.putExtra("result", result);
                // The content path is added only on success, and only while the written file still
                // exists.
                if (result == 0 && new File(filePath).exists()) {
                    intentReply.putExtra("content", filePath);
                }
                intentReply.setPackage(activity.getPackageName());
                activity.sendBroadcast(intentReply);
            }
        }
    }

    public boolean isRunningBackground() {
        return isRunningBackground;
    }

    public void fileNameChanged(String newFileName) {
        if (mMDIHelper != null) {
            mMDIHelper.fileNameChanged(getTaskId(), newFileName);
        }
        setFileUriTag(null);
    }

    @Override
    public void deleteFileRecord(String path) {
    }

    @Override
    public int getTaskSize() {
        if (mTaskHelper != null) {
            return mTaskHelper.getTaskSize();
        } else {
            return 0;
        }

    }

    /**
     * Marks a normal exit, which lunchHome reads back through isIsNormalExist to decide whether to
     * launch a new home task first.
     */
    @Override
    public void setBackFlag() {
        if (mMDIHelper != null) {
            mMDIHelper.setIsNormalExist(true);
        }
    }

    /**
     * Clears the parent so that finishing this task no longer brings another task to the front.
     */
    public void reSetParentTaskId() {
        mParentTaskId = -1;
    }

    /**
     * Runs in this order: report, reapply text configuration, check night mode, update dialogs,
     * refresh the window mode, then lay out the search bar again with the replace row kept as it
     * was.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ReportHelper.reportButtonClick(ReportHelper.BtnName.CONFIGURATIONCHANGED.getName(), ReportHelper.currentDocType(), null, null, null);

        configurableTextHolder.applyNewConfiguration(newConfig);

        nightModeChanged();

        dialogOnConfigurationChanged(newConfig);

        multiWindowHelper.requestUpdate();

        changeFindOrientationLayout(rl_replace_layout != null && rl_replace_layout.getVisibility() == View.VISIBLE);
    }


    /**
     * Decides the save policy and export mode from the intent, then creates the helpers that later
     * callbacks use without null checks. After that it wires the search views, task list, rotation
     * watcher, receivers and sensor. Any exception on the way finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemConfig.PHONE = true;
        DeviceInfo.set(2);
        Intent intent = getIntent();
        boolean isCallFromXSpaceCP = VivoUtils.isXSpaceFile(intent);
        // Autosave is turned off for files that isXSpaceFile recognises.
        SystemConfig.NEED_AUTOSAVE = !isCallFromXSpaceCP;
        try {
            mIsXSpaceApp = getIntent().getBooleanExtra("isXSpaceApp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isPublicSave = VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE);
        boolean shouldSetPublic = VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING);
        // Public save is on only when it was chosen and the content-file prompt is not pending;
        // whitelisted callers and XSpace sources then turn it off. Example: chosen true with the
        // prompt pending gives false.
        mNeedPublicSave = isPublicSave && !shouldSetPublic;
        String packageName = "";
        try {
            packageName = getIntent().getStringExtra("openPackageName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsWhiteList = VivoUtils.isWhiteListCalling(packageName);
        if (mIsWhiteList || mIsXSpaceApp || isCallFromXSpaceCP) {
            mNeedPublicSave = false;
        }
        currentNightMode = NightModeHelper.isNightMode(this);
        try {
            boolean isExportPdf = intent.getBooleanExtra("ExportPdf", false);
            String exportName = intent.getStringExtra("ExportPdfDirectory");
            long exportTime = intent.getLongExtra("ExportTime", 0);
            // An export counts when the flag came with a timestamp less than 5000 ms old, or when
            // an export directory is named. Example: a flag sent 3 s ago counts, and one sent 6 s
            // ago does not unless ExportPdfDirectory is set.
            isExportPdf = (isExportPdf && Math.abs(System.currentTimeMillis() - exportTime) < 5000) || exportName != null;
            String fileName = intent.getStringExtra("FileName");
            // Exporting a named file shrinks the window to one pixel and shows the export dialog
            // instead of the document.
            if (fileName != null && fileName.length() > 0 && isExportPdf) {
                smallActivity();
                ProgressDialogUtil.Instance().showExportPdfDlg(this);
            }

            mFileUriTag = intent.getStringExtra("FILE_URI_TAG");
            fromCloud = intent.getBooleanExtra("fromCloud", false);
            String contentInfo = intent.getStringExtra("ContentInfo");
            mFileModel = (FileModel) intent.getSerializableExtra(KEY_FILE_MODEL);
            if (mFileModel != null) {
                Loger.d("name: " + mFileModel.getName() + " path: " + mFileModel.getDisplayPath() + " size: " + mFileModel.getSize() + " time: " + mFileModel.getTime());
            }

            multiWindowHelper = new ActivityMultiWindowHelper(this, this);

            // onCreateView uses this holder without a null check, so it must exist before
            // super.onCreate and any inflation that follows it.
            configurableTextHolder = new ConfigurableTextHolder(this);
            super.onCreate(savedInstanceState);

            WriteActionLog.onEvent(this, isFromCloud() ? "HOME_OPEN_CLOUD_FILE" : "HOME_OPEN_LOCAL_FILE");
            VivoUtils.dynamicSetTaskDescription(this);

            setSelfNavigationBarColor(com.syrotro.appres.R.color.yozo_ui_open_file_loading_dialog_background_color);
            initFindReplaceView();
            initFileOpen(contentInfo);
            titleWrap = findViewById(R.id.yozo_ui_app_frame_title_wrap);

            titleWrap.setVisibility(View.GONE);
            // Task popup actions are routed back to the MDI helper. The helper exists only once a
            // file path is known, hence the null checks.
            mTaskHelper = new TaskHelper(this, new TaskHelper.TaskHelperListener() {
                @Override
                public void checkTaskList() {
                    checkTaskUpdate();
                }

                @Override
                public void launchHome() {
                    lunchNewHomeTask();
                }

                @Override
                public void removeTaskRecord(TaskBean.ResultBean data) {
                    if (mMDIHelper != null) {
                        mMDIHelper.removeTaskRecord(data.getPath());
                    }
                }

                @Override
                public void changeFileStatus(TaskBean.ResultBean resultBean) {
                    if (mMDIHelper != null) {
                        mMDIHelper.changeForceCloseStatus(resultBean.getTaskId(), true);
                    }
                }
            }, getTaskId());
            MainApp.getInstance().setExportPdf(isExportPdf, exportName);
            // On each display rotation the window mode is refreshed, and the cutout mode is
            // reapplied to the activity and to any dialog in dg that is showing.
            orientationEventListener = new UiUtil.RotationWatcher(this) {
                @Override
                protected void onDisplayRotationChanged() {

                    multiWindowHelper.requestUpdate();
                    ActivityStatusBarUtil.setupDisplayCutoutMode(AppFrameActivity.this, getResources().getConfiguration());
                    if (dg != null && dg.isShowing()) {
                        ActivityStatusBarUtil.setupDisplayCutoutMode(dg, getApplication().getResources().getConfiguration());
                    }
                }
            };
            orientationEventListener.enable();
            registerTaskReceiver();

            registerFileContentRequestReceiver();
            // The first sensor value is read as an angle. Values from 45 to 160 inclusive set
            // SystemConfig.IS_FOLD_STATUS true: 90 gives true, 170 gives false.
            statusSensor = new SensorController(this, getMainLooper());
            statusSensor.setCallback(new SensorController.SensorCallback() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    int angle = (int) event.values[0];
                    SystemConfig.IS_FOLD_STATUS = angle <= 160 && angle >= 45;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDisplayCutoutModeChanged(int mode) {
        getMatchDisplayCutoutModeHelper().postMatch(mode);
    }

    /**
     * Creates the padder on first use. It matches the cutout only in edit view mode: with
     * flowOutside when the window mode is not 7, and without it only in landscape. Views and
     * insets go to a ViewControllerBase; any other controller gets null views.
     */
    public CutoutPadder getMatchDisplayCutoutModeHelper() {
        if (matchDisplayCutoutModeHelper == null) {
            matchDisplayCutoutModeHelper = new CutoutPadder(new CutoutPadder.CutoutCallback() {
                @Override
                public Activity getActivity() {
                    return AppFrameActivity.this;
                }

                @Override
                public boolean shouldMatchDisplayCutoutMode(boolean flowOutside) {
                    if (viewController != null && viewController.isEditViewMode()) {
                        return flowOutside && multiWindowHelper.getWindowingMode() != 7 || !flowOutside && UiUtil.isLandscape(AppFrameActivity.this);
                    }
                    return false;
                }

                @Override
                public View[] getMatchViews(int flowOutside) {
                    if (viewController instanceof ViewControllerBase) {
                        return ((ViewControllerBase) viewController).getMatchDisplayCutoutModeViews();
                    }
                    return null;
                }

                @Override
                public void onViewMatchedDisplayCutoutMode(int flowOutside, int[] insets) {
                    if (viewController instanceof ViewControllerBase) {
                        ((ViewControllerBase) viewController).onViewMatchDisplayCutoutMode(flowOutside, insets);
                    }
                }
            });
        }
        return matchDisplayCutoutModeHelper;
    }

    public boolean isLongPictureViewShow() {
        return isLongPictureViewShow;
    }

    public void setLongPictureViewShow(boolean longPictureViewShow) {
        this.isLongPictureViewShow = longPictureViewShow;
    }


    public boolean getReplaceItemShow() {
        return rl_replace_layout.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onResume() {
        super.onResume();
        ReportHelper.reportResume(getIntent().getStringExtra("File_Path"));
        isRunningBackground = false;

        // Runs only when FileUtil.readFile returns the text true. onPause and
        // onTopResumedActivityChanged schedule the same check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FileUtil.readFile(getApplicationContext()).equals("true")) {
                    ClipboardHelper.checkClipboard(AppFrameActivity.this, true);
                }
            }
        }, 200);

        WriteActionLog.onResume(this);
        performAction(676, null);

        // Hide the keyboard while the long picture view is shown
        if (yozoApplication != null && (MainApp.getInstance().isLongPicViewShow() || MainApp.getInstance().isExportSingleImg())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput();
                }
            }, 100);
        }
        if (lockScreenObserver != null) {
            lockScreenObserver.startObserver();
        }

        if (viewController != null) {
            viewController.refreshViewOption();
            // A loading dialog left over from opening is closed on resume.
            if (((ViewControllerBase) viewController).loadingDialog != null) {
                ((ViewControllerBase) viewController).loadingDialog.dismiss();
                ((ViewControllerBase) viewController).loadingDialog = null;
            }
            ((ViewControllerBase) viewController).restoreScreenOrientationWhenResume();
        }
        multiWindowHelper.requestUpdate();

        if (mMDIHelper != null) {
            mMDIHelper.updateTaskLookTime(getTaskId());
        }
        // A finish broadcast for this task set this flag. The back press routes the close through
        // the normal path, with needReport set.
        if (mShowSaveDialog) {
            mShowSaveDialog = false;
            needReport = true;
            onBackPressed();
        }

        // Check night mode state delay
        new Handler().postDelayed(this::checkNightMode, 300);
    }

    /**
     * Records in the task list, through changeFileStatus, whether the document still needs saving.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRunningBackground = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FileUtil.readFile(getApplicationContext()).equals("true")) {
                    ClipboardHelper.checkClipboard(AppFrameActivity.this, false);
                }
            }
        }, 200);

        WriteActionLog.onPause(this);

        if (lockScreenObserver != null) {
            lockScreenObserver.stopObserver();
        }

        if (viewController instanceof ViewControllerBase) {
            ((ViewControllerBase) viewController).saveScreenOrientationWhenPause();
        }

        if (viewController != null) {
            YozoApplication application = viewController.activity.yozoApplication;
            if (application != null) {
                boolean isModified = application.needAlertSave();

                if (mMDIHelper != null) {
                    mMDIHelper.changeFileStatus(getTaskId(), isModified);
                }
            }
        }
    }


    @Override
    public void taskItemClicked() {
        super.taskItemClicked();
        showTaskPopwindow();
    }


    /**
     * Handles back in priority order. Video playback comes first, then an open search bar, then
     * the long picture view. A missing or unbuilt controller leaves to home. Next come the sheet
     * hyperlink view and range selection. Edit mode collapses options or switches to read mode,
     * and read mode closes the document.
     */
    @Override
    public void onBackPressed() {
        if (VideoPlayerManager.instance().onBackPressed()) {
            return;
        }

        if (isShowFindLayout() && titleWrap.getDisplayedChild() == 1) {
            hideFindLayout();
            return;
        }

        ViewControllerBase viewControllerBase = (ViewControllerBase) viewController;
        AppFrameActivityAbstract.closeFlag = false;
        // Leaving the long picture view clears cached images, brings back the find box if search
        // was open, hides the export title and resets the flags on both the activity and MainApp.
        if (isLongPictureViewShow) {
            ((ViewControllerBase) getViewController()).exportLongPictureView.setBackPressed(true);
            ImageLoader.getInstance().clearCache();
            if (isShowFindLayout()) {
                showFindLayout(0);
            }
            if (getViewController() != null) {
                ViewControllerBase controller = (ViewControllerBase) getViewController();
                controller.exportLongPicTitleHide();
                controller.setExportSingleImg(false);
                controller.getTitleContainer().findViewById(R.id.yozo_export_long_picture_title).setBackgroundColor(getResources().getColor(com.syrotro.upgrade.R.color._phone_transparent));
            }
            // leave the long picture view
            isLongPictureViewShow = false;
            performAction(685, null);
            MainApp.getInstance().setLongPicViewShow(false);
            performAction(651, null);
            if (viewControllerBase.isReadViewMode()) {
                viewControllerBase.bottomExportLayout.setVisibility(View.GONE);
            }
        } else if (viewController == null) {
            setBackFlag();
            setBackReport();
            lunchHome();
        } else {
            // Before the document view exists there is nothing to close, so back leaves to home.
            if (!viewController.hasCreateView) {
                setBackFlag();

                setBackReport();
                lunchHome();
                return;
            }
            if (ssHyperlinkView) {
                ssHyperlinkView = false;
                ((ViewControllerSS) viewController).backQuitHyperlinkView();
                return;
            }
            // Leaving range selection brings back the close button, the option view in edit mode
            // and the toolbar items.
            if (isInSelectRange) {
                isInSelectRange = false;
                performAction(627, true);
                performAction(441, false);
                findViewById(R.id.yozo_ui_ss_select_range_title_lay).setVisibility(View.GONE);
                View superClose = findViewById(R.id.yozo_ui_toolbar_button_close);
                if (superClose != null) {
                    superClose.setVisibility(View.VISIBLE);
                }
                if (!viewControllerBase.isReadViewMode()) {
                    viewControllerBase.optionView.setVisibility(View.VISIBLE);
                }
                viewControllerBase.isInSelectRange = false;
                viewControllerBase.showToolbarItem(viewControllerBase.isReadViewMode());
                viewControllerBase.setTitleTextVisible(true);
                return;
            }
            if (!viewController.isReadViewMode()) {
                // In edit mode an expanded option view first tries its own back step and collapses
                // when it has none; otherwise the view switches to read mode.
                if (viewControllerBase.optionView != null && viewControllerBase.optionView.isExpanded()) {
                    if (!viewControllerBase.optionView.optionBack()) {
                        viewControllerBase.optionView.setExpanded(false, true);
                    }
                } else {
                    viewControllerBase.switchReadModeAnim();
                }
            } else {
                performAction(430, null);

                // A sheet in TalraVel mode (action 601 true) only leaves that mode, through action
                // 603, without closing.
                if (getApplicationType() == 0) {
                    Object talraVel = getActionValue(601);
                    if (talraVel != null && (boolean) talraVel) {
                        performAction(603, null);
                        return;
                    }
                } else {
                    if (getApplicationType() == 1) {
                        performAction(442, null);
                        ((ViewControllerWP) viewController).realExitTalraVel();
                    }

                    if (getApplicationType() == 1 || getApplicationType() == 0) {
                        performAction(752, null);
                    }
                }

                viewController.close(null);
            }
        }
    }

    /**
     * Report leaving the file with the back key
     */
    private void setBackReport() {
        // Reports the exit 500 ms later only when mReportFileType is 0, then sets it to -1 so the
        // report is sent at most once.
        if (mReportFileType == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ReportHelper.reportExit(getFilePathToReport(), "");
                }
            }, 500);
        }
        mReportFileType = -1;
    }

    @Override
    public void updateThumbnail(boolean isModified) {
    }

    /**
     * Receives task list broadcasts and handles the ones for this task
     */
    private class TaskReceiver extends BroadcastReceiver {

        /**
         * Handles five actions. finish marks this task to close on resume and remembers its
         * parent. task_change re-syncs the list, and forcefinish deletes a temp new file and ends
         * the task. move_to_front flags the repeated-open toast, and task_added tells the
         * controller. Actions that carry a task id apply only to this task.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            int taskid = -1;
            try {
                // A missing extra leaves -1, which the checks below reject before comparing ids.
                taskid = intent.getIntExtra("taskId", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (action.equals("finish")) {
                if (taskid != -1 && taskid == getTaskId()) {
                    mParentTaskId = -1;
                    try {
                        mParentTaskId = intent.getIntExtra("parent_taskid", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mShowSaveDialog = true;
                }
            } else if (action.equals("task_change")) {
                checkTaskUpdate();
            } else if (action.equals("forcefinish")) {
                if (taskid != -1 && taskid == getTaskId()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MainApp.getInstance() != null) {
                                MainApp.getInstance().deleteTempNewFile();
                            }
                            finishAndRemoveTask();
                        }
                    });
                }
            } else if (action.equals("move_to_front")) {
                int moveTaskId = -1;

                try {
                    moveTaskId = intent.getIntExtra("task_id", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
                // The toast is flagged only for this task, only when window info is available, and
                // only when its mode is not 7. onTopResumedActivityChanged shows it.
                if (moveTaskId == getTaskId() && moveTaskId != -1 && UiUtil.fillWindowInfo(AppFrameActivity.this, windowInfo) && windowInfo.windowMode != 7) {
                    mShowRepetToast = true;
                }


                if (viewController != null) {
                    viewController.onTaskMoveToFront(intent);
                }

            } else if (action.equals("task_added")) {

                if (viewController != null) {
                    viewController.onTaskAdded();
                }
            }
        }
    }

    public String getFileUriTag() {
        return mFileUriTag;
    }

    public void setFileUriTag(String fileUriTag) {
        this.mFileUriTag = fileUriTag;
    }

    /*
     * Called after the document is opened.
     *
     * @param docType
     * */
    @Override
    public void openCompleted(String docType) {
        // Runs after the document opens. It refreshes the task list, reports the open, the save
        // status of a third-party open and the task count. Then it schedules each pending snackbar
        // 1.5 s later and clears its flag so it appears once.
        checkTaskUpdate();
        super.openCompleted(docType);

        getFileTypeToReport();
        ReportHelper.reportOpenCompleted(docType, getFilePathToReport());

        if (mThirdOpen) {
            String status;
            if (isSaved) {
                status = ReportHelper.DocumentStatus.Saved.getName();
            } else {
                // Saved means a matching local copy was opened; otherwise the status follows
                // mNeedPublicSave.
                status = mNeedPublicSave ? ReportHelper.DocumentStatus.SavePulic.getName() : ReportHelper.DocumentStatus.SavePrivate.getName();
            }
            ReportHelper.reportDocumentStatus(status);
        }
        String num = checkTaskNum();
        if (!TextUtils.isEmpty(num) && num.length() > 0) {
            Gson gson = new Gson();
            TaskBean taskBean = gson.fromJson(num, TaskBean.class);
            if (taskBean != null && taskBean.getResult() != null) {
                ReportHelper.reportTaskCount(taskBean.getResult().size() + "");
            } else {
                ReportHelper.reportTaskCount("0");
            }
        } else {
            ReportHelper.reportTaskCount("0");
        }

        // The open-source snackbar needs all four values from GetProviderFileTask. If any is
        // missing it is skipped, and the flag stays set.
        if (mNeedTooltipOpenSrcFile && mTempFilePath != null && mMatchingFilePath != null && mProviderFileUri != null && mTempFileMD5 != null) {
            handler.postDelayed(() -> showOpenSourceTip(), 1500);
            mNeedTooltipOpenSrcFile = false;
        }

        if (mNeedTooltipPublicSaved) {
            handler.postDelayed(() -> toolTipPublicSaved(), 1500);
            mNeedTooltipPublicSaved = false;
        }
    }

    private void showOpenSourceTip() {
        toolTipNeedOpenSourceFile(mTempFilePath, mMatchingFilePath, mProviderFileUri, mTempFileMD5, ContentProviderFileUtil.MatchingType.NOTEDIT);
    }

    /**
     * Registers open callbacks: sheets and word documents replace the default user name once open,
     * and word also switches the navigation bar to the toolbar colour.
     */
    private void initFileOpen(String content) {
        MainApp.getInstance().setOnFileOpenListener(new OnFileOpen() {
            @Override
            public void onInitUI() {

            }

            @Override
            public void onSSOpenEnd(SheetView pView) {
                initUserName();
            }

            @Override
            public void onWpOpenEnd(final EWord wordView) {
                initUserName();
                AppFrameActivity.this.setSelfNavigationBarColor(com.syrotro.appres.R.color.yozo_ui_bottom_toolbar_bg_color);
            }
        });
    }

    // Replace the default "root" user name
    private void initUserName() {
        Object action508Obj = getActionValue(509);
        if (action508Obj == null) {
            return;
        }
        String userName = (String) action508Obj;
        if (userName.equalsIgnoreCase("root")) {
            performAction(508, getResources().getString(com.syrotro.appres.R.string.yozo_ui_vivo_user));
        }
    }

    /**
     * The immersion calls run only from API 21; the cutout mode is set up on every version.
     */
    private void setSelfNavigationBarColor(int colorResId) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            g immersionBar = g.o0(this);
            immersionBar.P(!NightModeHelper.isNightMode(this));
            immersionBar.N(colorResId);
            immersionBar.D();
        }
        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getResources().getConfiguration());
    }

    /**
     * Only an intent with ManualClose true is acted on, and only when the document has unsaved
     * changes. The intent is then kept for onDestroy to start, and close runs. Cancelling the
     * close drops the kept intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isManuallyClosed = false;
        try {
            isManuallyClosed = intent.getBooleanExtra("ManualClose", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isManuallyClosed) {
            return;
        }


        if (viewController != null && ((ViewControllerBase) viewController).needSave()) {
            Toast.makeText(this, getResources().getString(com.syrotro.appres.R.string.yozo_ui_file_open_full), Toast.LENGTH_LONG).show();
            newIntent = intent;
            viewController.close(new ViewControllerAbstract.CloseCallback() {
                @Override
                public void onSave() {
                }

                @Override
                public void onNoSave() {

                }

                @Override
                public void onCancel() {
                    newIntent = null;
                }
            });
        }
    }

    /**
     * Sheets collapse the option view. Any failure, such as a missing option view, is ignored.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewController != null && getApplicationType() == 0) {
            try {
                ((ViewControllerBase) viewController).optionView.setExpanded(false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stop is reported only when mReportFileType is 0, 500 ms later, like the exit report.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mReportFileType == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ReportHelper.reportStop(getFilePathToReport(), "");
                }
            }, 500);
        }

        if (viewController != null) {
            viewController.onStop();
        }
    }

    private boolean fromCloud;

    private void checkNightMode() {
        nightModeChanged();
    }

    /**
     * The night state is the resource string yozo_ui_night_mode_value being 1. On a change,
     * permission dialogs and the container follow the new mode, and system-bar backgrounds are
     * dropped at night and restored by day. Then the close prompt appears.
     */
    private void nightModeChanged() {
        boolean nightMode = getResources().getString(com.syrotro.appres.R.string.yozo_ui_night_mode_value).equals("1");
        if (currentNightMode != nightMode) {
            setPermissionDialogNightMode();
            if (nightMode) {
                setContainerViewNightMode();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            currentNightMode = nightMode;
            showChangedDialog();
        }
    }

    public void setContainerViewNightMode() {
        View containerView = getOfficeViewContainer();
        Utils.setNightModeView(this, containerView, 0);
        performAction(745, null);
    }

    /**
     * Night mode changed, pop up prompt
     */
    private void showChangedDialog() {
        // close the password dialog
        if (MainApp.getInstance() != null) {
            FileReaderHandler.passwordChecked passwordChecked = MainApp.getInstance().getPasswordChecked();
            if (passwordChecked instanceof NewPasswordDialog) {
                NewPasswordDialog dialog = (NewPasswordDialog) passwordChecked;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        //close previous night mode dialog
        if (nightModeChangedDialog != null && nightModeChangedDialog.isShowing()) {
            nightModeChangedDialog.dismiss();
            nightModeChangedDialog = null;
        }
        viewController.closeFileSaveHintPhoneVDialog();
        ((ViewControllerBase) viewController).closeNewFileSaveDlg();
        // The prompt has one close button and can be neither cancelled nor dismissed by an outside
        // touch, so after a switch the only way on is to close.
        VigourDialogBuilder builder = new VigourDialogBuilder(this, -1);
        builder.setTitle(com.syrotro.upgrade.R.string.yozo_ui_prompt_night_mode_changed);
        builder.setPositiveButton(com.syrotro.upgrade.R.string.yozo_ui_text_close_file, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // When dismissPrivacyDialog returns true the task ends at once. Otherwise comments
                // and search are closed and the document closes with closeFlag set.
                if (dismissPrivacyDialog()) {
                    finishAndRemoveTask();
                } else if (viewController != null) {
                    if (getApplicationType() == 1) {
                        ((ViewControllerWP) viewController).closeComment();
                    }


                    if (showFindLayout) {
                        hideFindLayout();
                    }

                    AppFrameActivityAbstract.closeFlag = true;
                    performAction(430, null);
                    ((ViewControllerBase) viewController).close(true);
                }
            }
        });
        nightModeChangedDialog = builder.create();
        nightModeChangedDialog.setCancelable(false);
        nightModeChangedDialog.setCanceledOnTouchOutside(false);
        nightModeChangedDialog.show();
    }

    @Override
    protected int setLayoutResId() {
        return 0;
    }

    /**
     * Landscape hides the status bar and drops the title's top padding; portrait pads the title by
     * the status bar height. New-file intents tint the title with the edit colour and hide its
     * text, toolbar and close button.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.yozo_ui_app_frame_activity);

        ActivityStatusBarUtil.setupStatusBarStyle2(this, new int[0], false);
        boolean needHideStatus = UiUtil.isLandscape(this);
        ActivityStatusBarUtil.setStatusBarShowOrHide(this, !needHideStatus);
        View titlewrp = findViewById(R.id.yozo_ui_app_frame_title_wrap);
        titlewrp.setPadding(0, needHideStatus ? 0 : StatusBarUtil.getStatusBarHeight(this), 0, 0);
        if (isNewFile(getIntent())) {
            titlewrp.setBackgroundColor(getResources().getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color, null));
            titlewrp.findViewById(R.id.yozo_ui_title_text_view).setVisibility(View.INVISIBLE);
            titlewrp.findViewById(R.id.yozo_ui_app_frame_title_toolbar).setVisibility(View.INVISIBLE);
            titlewrp.findViewById(R.id.yozo_ui_toolbar_button_close).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the three CREATE_ actions count; a null intent or any other action gives false.
     */
    protected boolean isNewFile(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            return "CREATE_WP".equals(action)
                    || "CREATE_SS".equals(action)
                    || "CREATE_PG".equals(action);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Loger.d("start finish");

        if (viewController != null) {
            viewController.onStart();
        }
    }

    /**
     * Type 0 gets the sheet controller, 1 the word controller and 2 the presentation controller;
     * any other value gets ViewControllerOther.
     */
    @Override
    protected ViewControllerAbstract createViewControllerInstance(int type) {
        switch (type) {
            case 0:
                return new ViewControllerSS(this);
            case 1:
                return new ViewControllerWP(this);
            case 2:
                return new ViewControllerPG(this);
            default:
                return new ViewControllerOther(this);
        }
    }

    /**
     * A local path from getFilePath opens directly. Otherwise, from API 24, a content uri in the
     * data extra or intent data opens through its real path when readable, or is copied first,
     * maybe after the content-file prompt. Failing both, an XSpace quarantine bundle supplies a
     * descriptor to copy. Below API 24 with no local path nothing opens.
     */
    @Override
    protected void openFile() {
        Intent intent = getIntent();

        String path = getFilePath(intent);
        String autoSavePath = null;
        try {
            autoSavePath = intent.getStringExtra("AutoSavePath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            // A local path is never a third-party open and is never saved publicly.
            mThirdOpen = false;
            mNeedPublicSave = false;
            openFileOriginPath = path;
            parserFontsAndOpenLocalFile(path, autoSavePath, isNewFile(intent));
            WriteActionLog.onEvent(this, "OPEN_LOCAL_FILE", path);
        } else if (Build.VERSION.SDK_INT >= 24) {
            String url = null;
            try {
                url = intent.getStringExtra("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url == null) {
                url = intent.getDataString();
            }
            if (url != null && url.startsWith("content://")) {
                mThirdOpen = true;
                String originalPath = FileUtil.getRealPath(this, Uri.parse(url));
                File file = null;
                if (originalPath != null) {
                    file = new File(originalPath);
                }

                if (file != null && file.exists() && file.canRead()) {
                    String realPath = originalPath;
                    mNeedPublicSave = false;
                    openFileOriginPath = realPath;
                    parserFontsAndOpenLocalFile(realPath, autoSavePath, false);
                    WriteActionLog.onEvent(this, "OPEN_CONTENT_REALPATH_FILE", originalPath);
                } else {
                    // The prompt appears while the TYPE_CONTENT_FILE_SETTING sign is true and the
                    // caller is neither whitelisted nor XSpace. The choice is stored, and ticking
                    // don't-ask writes false, so later opens go straight to the download.
                    boolean isFirstUse = VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING);
                    if (isFirstUse && !mIsWhiteList && !mIsXSpaceApp && !VivoUtils.isXSpaceFile(intent)) {
                        String finalData = url;
                        DialogFragment dialog = new ContentFileSettingDialog(new ContentFileSettingDialog.ContentFileSettingCallback() {
                            @Override
                            public void doOpenFile(boolean isNeedPublicSave, boolean isDontAsk) {
                                mNeedPublicSave = isNeedPublicSave;

                                VivoUtils.writeCommonFileSign(AppFrameActivity.this, VivoUtils.SignDataType.TYPE_IS_PUBLIC_SAVE, isNeedPublicSave);
                                VivoUtils.writeCommonFileSign(AppFrameActivity.this, VivoUtils.SignDataType.TYPE_CONTENT_FILE_SETTING, !isDontAsk);

                                syncDownloadAndOpenContentFile(finalData);
                            }

                            @Override
                            public void quit() {
                                finishAndRemoveTask();
                            }
                        }, getFileTypeToReport(), getFileName(url));

                        try {
                            dialog.show(getSupportFragmentManager(), "");
                        } catch (Exception e) {
                        }
                        ReportHelper.reportContentFileSettingShow(ReportHelper.getFileSuffix(getFileName(url)));
                    } else {
                        syncDownloadAndOpenContentFile(url);
                    }
                }
            } else {
                Bundle extra = getXSpaceQuarantineBundle();
                if (extra == null) {
                    return;
                }
                ParcelFileDescriptor pfd = extra.getParcelable("xspace_hide_file_fd");
                String fileName = extra.getString("xspace_hide_file_name");

                // A missing descriptor or an empty name ends here, with nothing opened and no
                // dialog shown.
                if (pfd == null || fileName.isEmpty()) {
                    return;
                }

                new GetQuarantineFileTask(this, pfd, fileName).execute();
            }
        }
    }

    /**
     * Returns the provider's call result only when the from extra marks an XSpace hidden-file open
     * and the provider authority resolves to the XSpace app. Any exception, including a missing
     * provider extra, gives null.
     */
    private Bundle getXSpaceQuarantineBundle() {
        Bundle extras = null;
        try {
            Intent intent = getIntent();
            String from = intent.getStringExtra("from");
            if ("com.vivo.xspace.open_hide_file".equals(from)) {
                String provider = intent.getStringExtra("provider");
                String method = intent.getStringExtra("method");
                // Only a provider of the XSpace app itself is called with this app's identity
                ProviderInfo info = getPackageManager().resolveContentProvider(Uri.parse(provider).getAuthority(), 0);
                if (info != null && com.syrotro.vivo.file.door.multiprocess.utils.Utils.isXSpaceApp(this, info.packageName)) {
                    extras = getContentResolver().call(Uri.parse(provider), method, null,
                            null);
                }
            }
            return extras;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * Copies a hidden file from the given descriptor into APP_TEMP_FILES_PATH and opens the copy
     * as a cache file. On failure a dialog offers only closing the document. mErrorType 0 selects
     * the file-not-found message; any other value selects the general one.
     */
    private static class GetQuarantineFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<AppFrameActivity> appFrameActivityWeakReference;
        private final ParcelFileDescriptor pfd;
        private final String fileName;
        private int mErrorType = -1;

        /**
         * Compares canonical paths and adds a trailing separator to the directory, so a sibling
         * such as temp2 does not count as inside temp. Example: a name like ../x.doc resolves
         * outside the folder and is refused.
         */
        private static boolean isInsideDirectory(File dir, File file) throws IOException {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        }

        GetQuarantineFileTask(AppFrameActivity appFrameActivity, ParcelFileDescriptor pfd, String
                fileName) {
            this.appFrameActivityWeakReference = new WeakReference<>(appFrameActivity);
            this.pfd = pfd;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (activity == null) {
                return;
            }
            ProgressDialogUtil.Instance().showNewDialog(activity, fileName);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (activity == null) {
                return Boolean.FALSE;
            }
            // Nothing is copied unless external storage is mounted, and the result stays false.
            String storageState = Environment.getExternalStorageState();
            boolean result = false;
            try {
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    // Copy the hidden file to the app temp directory
                    String destFilePath = FileUtil.APP_TEMP_FILES_PATH + File.separator + fileName;
                    File destFile = new File(destFilePath);
                    if (!isInsideDirectory(new File(FileUtil.APP_TEMP_FILES_PATH + File.separator), destFile)) {
                        return Boolean.FALSE;
                    }
                    // An older copy with the same name is replaced.
                    if (destFile.exists()) {
                        destFile.delete();
                    }

                    FileOutputStream fos = null;
                    InputStream ins = null;
                    try {
                        int readLen;
                        fos = new FileOutputStream(destFile);
                        ins =
                                new FileInputStream(this.pfd.getFileDescriptor());
                        byte[] buffer = new byte[1024];
                        // read returns -1 at the end of the stream, which ends the loop. The
                        // finally block closes both streams and the descriptor even after a
                        // failure.
                        while ((readLen = ins.read(buffer)) > 0) {
                            fos.write(buffer, 0, readLen);
                        }
                        fos.close();
                        ins.close();
                        result = true;
                    } catch (FileNotFoundException exception) {//File not found exception
                        exception.printStackTrace();
                        mErrorType = 0;
                    } catch (SecurityException exception) {
                        exception.printStackTrace();
                        mErrorType = 1;
                    } finally {
                        closeQuietly(fos);
                        closeQuietly(ins);
                        closeQuietly(pfd);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (isSuccess) {
                activity.setCacheFile(true);
                // Opening is posted, so it runs after onPostExecute has returned.
                new Handler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                activity.parserFontsAndOpenLocalFile(FileUtil.APP_TEMP_FILES_PATH + File.separator + fileName, "", false);
                            }
                        }
                );
            } else {
                ProgressDialogUtil.Instance().dismissNewDlg();
                Resources res = activity.getResources();
                String errMsg = mErrorType == 0 ? res.getString(R.string.yozo_ui_text_open_failed_file_not_found) :
                        res.getString(R.string.yozo_ui_text_open_failed);
                DialogFactory.createTwoButtonDialogFromResIds(activity, null, errMsg,
                        com.syrotro.upgrade.R.string.yozo_ui_text_close_document, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finishAndRemoveTask();
                            }
                        }, null).show();
            }
        }
    }

    /**
     * @param contentUri content uri of the file
     */
    private void syncDownloadAndOpenContentFile(String contentUri) {
        // Prepares a per-second timestamp folder, under APP_TEMP_FILES_PATH for XSpace files and
        // USER_TEMP_CONTENT_PATH otherwise. It tags the file with the MD5 of its uri and starts
        // GetProviderFileTask to copy and open it. The dialog title uses the FileName extra,
        // falling back to the name from the uri.
        Intent intent = getIntent();

        //get file uri
        Uri fileUri = Uri.parse(contentUri);

        String fileName = getFileName(contentUri);

        TextView titleTv = findViewById(R.id.yozo_ui_title_text_view);
        if (titleTv != null) {
            titleTv.setText(fileName);
        }

        //read permission granted
        try {
            // Read access to the uri is granted to every activity that resolves this intent. A
            // SecurityException is logged and the copy still goes ahead.
            for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                grantUriPermission(info.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        String tempContentFileDirectory;
        if (VivoUtils.isXSpaceFile(intent)) {
            tempContentFileDirectory = FileUtil.APP_TEMP_FILES_PATH;
        } else {
            tempContentFileDirectory = FileUtil.USER_TEMP_CONTENT_PATH;
        }
        String name = null;
        try {
            name = intent.getStringExtra("FileName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null || name.length() <= 0) {
            name = fileName;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String tempContentFileName = fmt.format(new Date());
        tempContentFileDirectory = tempContentFileDirectory + File.separator + tempContentFileName;

        mFileUriTag = FileUtil.getStringMD5(fileUri.toString());
        // The first-open sign is cleared only for ordinary callers; whitelisted and XSpace opens
        // leave it set.
        boolean isFirstUse = VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED);
        if (isFirstUse && !VivoUtils.isXSpaceFile(intent)) {
            if (!isWhiteListCalling() && !mIsXSpaceApp) {
                VivoUtils.writeCommonFileSign(this, VivoUtils.SignDataType.TYPE_NOT_CONTENT_FILE_OPENED, false);
            }
        }

        new GetProviderFileTask(this, fileUri, tempContentFileDirectory, fileName, name).execute();
    }

    @Override
    public void disposeFile() {
        super.disposeFile();
    }

    @Override
    public boolean getNeeReport() {
        return needReport;
    }

    /**
     * Copies a content uri into the temp folder in 512-byte chunks, checking for cancellation
     * between chunks. It then opens a saved match, a new public copy or the temp copy itself.
     * mErrorType 0 means not found and 1 means permission denied; both are set only when opening
     * the stream fails.
     */
    private static class GetProviderFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<AppFrameActivity> appFrameActivityWeakReference;
        private final Uri mFileUri;
        private final String mTempFileDirectory;
        private final String mTempFileName;
        private final String mProgressTitleName;  // title of the loading dialog
        private int mErrorType = -1;

        GetProviderFileTask(AppFrameActivity appFrameActivity, Uri fileUri, String tempContentFileDirectory, String
                tempFileName, String progressTitleName) {
            appFrameActivityWeakReference = new WeakReference<>(appFrameActivity);
            mFileUri = fileUri;
            mTempFileDirectory = tempContentFileDirectory;
            mTempFileName = tempFileName;
            mProgressTitleName = progressTitleName;
        }

        @Override
        protected void onPreExecute() {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            // During a PDF export the window is shrunk and the export dialog is shown in place of
            // the loading dialog.
            if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
                activity.smallActivity();
                ProgressDialogUtil.Instance().showExportPdfDlg(activity);
            } else {
                ProgressDialogUtil.Instance().showNewDialog(activity, mProgressTitleName);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (activity == null) {
                return Boolean.FALSE;
            }

            String storageState = Environment.getExternalStorageState();
            boolean result = false;
            try {
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    InputStream ins;
                    try {
                        ins = activity.getContentResolver().openInputStream(mFileUri);
                    } catch (FileNotFoundException exception) {//File not found exception
                        exception.printStackTrace();
                        ins = null;
                        mErrorType = 0;
                    } catch (SecurityException exception) {
                        exception.printStackTrace();
                        ins = null;
                        mErrorType = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ins = null;
                    }

                    if (ins == null) {
                        return Boolean.FALSE;
                    }

                    File tempContentFileDir = new File(mTempFileDirectory);
                    // A folder that cannot be created is logged, the stream is closed and the task
                    // fails.
                    if (!tempContentFileDir.exists() && !tempContentFileDir.mkdirs()) {
                        WriteActionLog.onEvent(null, "FILE_CREATE_TEMP_DIRS_FAILED", tempContentFileDir.getAbsolutePath());
                        closeQuietly(ins);
                        return Boolean.FALSE;
                    } else {
                        int readLen;
                        byte[] buffer = new byte[512];
                        File destFile = new File(mTempFileDirectory, mTempFileName);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(destFile);
                            // result becomes true only when read reaches the end. A cancelled copy
                            // leaves it false and the partial file in place.
                            while (!isCancelled()) {
                                if ((readLen = ins.read(buffer)) <= 0) {
                                    result = true;
                                    break;
                                }
                                fos.write(buffer, 0, readLen);
                            }
                            fos.close();
                            ins.close();
                        } finally {
                            closeQuietly(fos);
                            closeQuietly(ins);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            if (isSuccess) {
                String contentFile = mTempFileDirectory + File.separator + mTempFileName;
                activity.mContentFileTempPath = contentFile;

                // XSpace files copied into APP_TEMP_FILES_PATH open directly as cache files, with
                // no matching and no public save.
                if (VivoUtils.isXSpaceFile(activity.getIntent()) && contentFile.contains(FileUtil.APP_TEMP_FILES_PATH)) {
                    activity.setCacheFile(true);
                    activity.processOpenContentFile(contentFile, null, false, "OPEN_CONTENT_FILE");
                    return;
                }

                // The copy's MD5 and the uri look up a previously saved local file. If one is
                // found it opens instead of the temp copy, and an edited match prepares the
                // open-source snackbar with the temp copy's details.
                String md5 = FileUtil.getFileMD5(new File(contentFile));
                ContentProviderFileUtil.MatchingFileInfo fileInfo = ContentProviderFileUtil.getExistMatchingFile(mFileUri, md5, ContentProviderFileUtil.MatchingType.ALL);
                if (fileInfo != null) {
                    activity.isSaved = true;
                    activity.processOpenContentFile(fileInfo.getFilePath(), null, false, "OPEN_LOCAL_FILE");
                    if (fileInfo.isEdited()) {
                        activity.mNeedTooltipOpenSrcFile = true;
                        // prepare source path
                        activity.mTempFilePath = contentFile;
                        activity.mMatchingFilePath = fileInfo.getFilePath();
                        activity.mTempFileMD5 = md5;
                        activity.mProviderFileUri = mFileUri;
                    }
                } else {
                    boolean needPublicSave = activity.mNeedPublicSave;
                    // With public save on and a documents folder available, the copy goes there
                    // under a free name through CopyAndOpenFileTask. Otherwise the temp copy opens
                    // as a cache file.
                    if (needPublicSave) {

                        String docDir = VivoUtils.getVivoDocumentsDirectory(activity);

                        if (docDir != null) {
                            File vivoDocDir = new File(docDir);
                            boolean isDirExist;
                            if (!vivoDocDir.exists()) {
                                isDirExist = vivoDocDir.mkdirs();
                            } else {
                                isDirExist = true;
                            }
                            if (isDirExist) {
                                //try to create file
                                String newFilePath = docDir + "/" + mTempFileName;
                                newFilePath = FileUtil.createOrRenameFile(new File(newFilePath));
                                new CopyAndOpenFileTask(activity, contentFile, newFilePath, mFileUri, md5, false).execute();
                                return;
                            }
                        }
                    }
                    activity.setCacheFile(true);
                    activity.processOpenContentFile(contentFile, null, false, "OPEN_CONTENT_FILE");
                }
            } else {
                ProgressDialogUtil.Instance().dismissNewDlg();
                Resources res = activity.getResources();
                String errMsg = mErrorType == 0 ? res.getString(R.string.yozo_ui_text_open_failed_file_not_found) :
                        res.getString(R.string.yozo_ui_text_open_failed);
                DialogFactory.createTwoButtonDialogFromResIds(activity, null, errMsg,
                        com.syrotro.upgrade.R.string.yozo_ui_text_close_document, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finishAndRemoveTask();
                            }
                        }, null).show();
            }
        }
    }

    /**
     * Copies a temp file to its destination, records the uri-to-file mapping and opens the result,
     * in this activity or, when newTask is true, as a new task. A failed copy for this activity
     * opens the temp file instead. In every other case the temp file is deleted.
     */
    private static class CopyAndOpenFileTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<AppFrameActivity> appFrameActivityWeakReference;
        private final String srcFilePath;
        private final String dstFilePath;
        private final Uri uri;
        private final String srcFileMD5;
        private final boolean newTask;

        CopyAndOpenFileTask(AppFrameActivity appFrameActivity, String srcFilePath, String
                dstFilePath, Uri uri, String md5, boolean openNewTask) {
            this.appFrameActivityWeakReference = new WeakReference<>(appFrameActivity);
            this.srcFilePath = srcFilePath;
            this.dstFilePath = dstFilePath;
            this.uri = uri;
            this.srcFileMD5 = md5;
            this.newTask = openNewTask;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return FileUtil.copyFile(srcFilePath, dstFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppFrameActivity activity = appFrameActivityWeakReference.get();
            if (!result && !newTask && activity != null) {
                // keep the temporary copy and open it as a cache file
                activity.setCacheFile(true);
                activity.processOpenContentFile(srcFilePath, null, false, "OPEN_CONTENT_FILE");
                return;
            }
            //delete the temporary file
            new File(srcFilePath).delete();
            if (!result) {
                return;
            }
            if (activity == null) {
                return;
            }
            // The record is keyed by the MD5 of the uri string and the source file's MD5. The
            // destination opens only when the record was saved.
            String uriTag = FileUtil.getStringMD5(uri.toString());
            boolean success = ContentProviderFileUtil.saveFileInfo2DB(uriTag, srcFileMD5, dstFilePath);
            Log.i("OpenProcess", "DB insert path = " + dstFilePath + ", result = " + success);
            if (success) {
                if (newTask) {
                    VivoUtils.openNewFile(activity, dstFilePath, activity.mFileUriTag);
                } else {
                    activity.mNeedTooltipPublicSaved = true;
                    activity.processOpenContentFile(dstFilePath, null, false, "OPEN_LOCAL_FILE");
                }
            }
            // The media scan runs for every successful copy, whether or not the record was saved.
            FileDataSourceImpl.getInstance().refreshMediaStoreScanner(activity, dstFilePath);
        }

    }

    /**
     * Accepts null and only logs an IOException, so finally blocks can close streams that the try
     * block may already have closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPortraitEx() {
        return UiUtil.isPortrait(this);
    }

    /**
     * Posts the open to the main handler, so it runs on the UI thread after the current message,
     * even when called from onPostExecute.
     */
    private void processOpenContentFile(final String path, final String autoSavePath, final boolean newFile, final
    String action) {
        Log.i("OpenProcess", "processOpenContentFile, filePath = " + path);
        handler.post(
                () -> openFileAndLog(path, autoSavePath, newFile, action)
        );
    }

    /**
     * Unless creating a new file or exporting a PDF, shows the loading dialog titled with the file
     * name, or the full path when the name is empty. Then opens the file, first parsing fonts if
     * fontParsed is still false.
     */
    private void parserFontsAndOpenLocalFile(final String filePath, final String autoSavePath, final boolean
            createNewFile) {
        Log.i("YozoOpenFile", "parserFontsAndOpenLocalFile, filePath = " + filePath);
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (!createNewFile) {
            Intent intent = getIntent();
            try {
                boolean isExportPdf = intent.getBooleanExtra("ExportPdf", false);
                String exportName = intent.getStringExtra("ExportPdfDirectory");
                long exportTime = intent.getLongExtra("ExportTime", 0);
                boolean exporting = (isExportPdf && Math.abs(System.currentTimeMillis() - exportTime) < 5000) || exportName != null;
                // No loading dialog while exporting a PDF
                if (!exporting) {
                    ProgressDialogUtil.Instance().showNewDialog(this, TextUtils.isEmpty(fileName) ? filePath : fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fontParsed) {
            openLocalFile(filePath, autoSavePath, createNewFile);
        } else {
            new FontFileParseHelper(this, new FontFileParseHelper.Callback() {
                @Override
                public void onFinished() {
                    fontParsed = true;
                    openLocalFile(filePath, autoSavePath, createNewFile);
                }
            }).start();
        }
    }

    /**
     * prepareOpenFile must run before openFile, because it creates the MDI helper and sets the
     * title from the path.
     */
    private void openLocalFile(String filePath, String autoSavePath, boolean createNewFile) {
        Log.i("OpenProcess", "openLocalFile, path = " + filePath);
        FileOpenHelper.onOpen(this, filePath);

        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        prepareOpenFile(filePath);
        yozoApplication.openFile(openCallback, fileName, filePath, autoSavePath, -1L, createNewFile, -1, -1, null,
                -1, -1, false,isReadOnlyStartType());
    }

    private void openFileAndLog(String path, String autoSavePath, boolean createNewFile, String action) {
        parserFontsAndOpenLocalFile(path, autoSavePath, createNewFile);
        WriteActionLog.onEvent(this, action, path);
    }


    /**
     * Builds and connects the MDI helper for this task and path. Through its listener the helper
     * reads the background and save state and ends the task on request, disconnecting first and
     * finishing on the UI thread. It also pushes task-list JSON into processTask.
     */
    @Override
    protected void prepareOpenFile(String filePath) {
        Log.i("MDI", TAG + mActivityCode + ".onCreate, pid = " + android.os.Process.myPid() + ", task id = " + getTaskId());

        int fileId = -1;
        try {
            fileId = getIntent().getIntExtra("file_id", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMDIHelper = new MDIAppFrameHelper(this, mActivityCode, getTaskId(), filePath, mFileUriTag, false, fileId, new MDIAppFrameHelper.MDIAppFrameListener() {
            @Override
            public boolean isBackground() {
                return isRunningBackground();
            }

            @Override
            public boolean needSave() {
                return AppFrameActivity.this.needSave();
            }

            @Override
            public boolean onScheduleFinish() {
                if (mMDIHelper != null) {
                    mMDIHelper.disconnect();
                }
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.i("MDI", "MDI: onScheduleFinish" + " " + mActivityCode);
                                finishAndRemoveTask();
                            }
                        }
                );
                return true;
            }

            @Override
            public void onTaskList(String taskJson, int taskId) {
                processTask(taskJson);
            }

            @Override
            public int getActivityCode() {
                return mActivityCode;
            }
        });
        mMDIHelper.connect();
        setTitleText(filePath);
    }

    /**
     * Example: /docs/report.final.docx gives report.final. A name like .profile has its dot at
     * index 0, so it is kept whole.
     */
    protected void setTitleText(String filePath) {
        // title is the file name without extension
        String title = filePath.substring(filePath.lastIndexOf("/") + 1);
        int pos = title.lastIndexOf(".");
        if (pos > 0) {
            title = title.substring(0, pos);
        }
        ((TextView) findViewById(R.id.yozo_ui_title_text_view)).setText(title);
    }

    // Update the task list and close this task when it was force closed
    private void processTask(String taskJson) {
        // JSON that parses to null or lacks a result list is logged and ignored. A record for this
        // task marked force-closed is unmarked and closes the document; the loop stops at the
        // first such record.
        if (taskJson != null && taskJson.length() > 0) {
            Gson gson = new Gson();
            TaskBean taskBean = gson.fromJson(taskJson, TaskBean.class);
            if (taskBean == null || taskBean.getResult() == null) {
                Loger.d("failed", TAG);
                return;
            }
            mTaskHelper.setTaskBean(taskBean);
            if (viewController != null) {
                viewController.setTitleToolBarData(String.valueOf(R.id.yozo_ui_toolbar_button_task), String.valueOf(taskBean.getTaskCount()));
            }

            for (TaskBean.ResultBean resultBean : taskBean.getResult()) {
                if (resultBean.getTaskId() == getTaskId() && resultBean.isForceClose()) {
                    resultBean.setForceClose(false);
                    viewController.close(null);
                    break;
                }
            }
        }
    }

    public void closeTaskPopupWindow() {
        mTaskHelper.closeTaskPopupWindow();
    }

    /**
     * The modified state is sent to the task list before the popup opens. The popup is laid out
     * horizontally when the window mode is not 0 or the screen is landscape.
     */
    private void showTaskPopwindow() {
        if (yozoApplication != null && mTaskHelper.getTaskBean() != null) {
            boolean isModified = yozoApplication.needAlertSave();

            if (mMDIHelper != null) {
                mMDIHelper.changeFileStatus(getTaskId(), isModified);
            }

            boolean isHorizontal = multiWindowHelper.getWindowingMode() != 0 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            mTaskHelper.showTaskPopWindow(this, yozoApplication.getFilePath(), 0, isHorizontal, !viewController.isReadViewMode());
        }
    }

    /**
     * Non-full windows show the status bar and apply the controller's immersion on the next
     * message. Full windows draw transparent system bars. A hidden title also resets the
     * container's scroll.
     */
    private void setMultiWindowChangedStatus(boolean isFullWindowing) {
        if (viewController == null) {
            return;
        }
        boolean isTitleViewVisiable = (boolean) ((ViewControllerBase) viewController).isTitleViewVisible()[0];
        Window window = getWindow();
        if (!isFullWindowing) {

            ActivityStatusBarUtil.setStatusBarShowOrHide(this, true);
            handler.post(() -> applyMultiWindowImmersion(isTitleViewVisiable));


        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (!isTitleViewVisiable) {
            ((ViewControllerBase) viewController).resetNoTitleViewContainerScrollY();
        }
    }


    private void applyMultiWindowImmersion(boolean isTitleViewVisiable) {
        ((ViewControllerBase) viewController).multiWindowStatusBarImmersion(isTitleViewVisiable);
    }


    /**
     * Size adjustment is on for any mode except 7. Modes 1 to 6 at position 0 use non-full
     * styling. Mode 0 at positions 1 to 3 adds FLAG_FULLSCREEN in landscape, positions 4 to 6
     * reset the portrait split styling, and both then use full styling.
     */
    @Override
    public void onMultiWindowModeChanged(int windowMode, int left, int top, int position, int positionTaskId, int positionNodeId) {
        boolean adjustSize = windowMode != 7;
        setAdjustSize(adjustSize);
        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getApplication().getResources().getConfiguration());

        if (dg != null && dg.isShowing()) {
            ActivityStatusBarUtil.setupDisplayCutoutMode(this.dg, getApplication().getResources().getConfiguration());
        }

        if (viewController instanceof ViewControllerBase) {
            ((ViewControllerBase) viewController).dispatchOnMultiWindowModeChanged(windowMode, left, top, position, positionTaskId, positionNodeId);
        }

        if (windowMode >= 1 && windowMode <= 6 && position == 0) {
            setMultiWindowChangedStatus(false);
        }

        if (windowMode == 0) {
            if (position >= 1 && position <= 3) {

                if (UiUtil.isLandscape(this)) {
                    Window window = getWindow();
                    boolean isFullScreen = false;
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                        isFullScreen = true;
                    }
                    if (!isFullScreen) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }

                setMultiWindowChangedStatus(true);
            } else if (position >= 4 && position <= 6) {
                if (viewController instanceof ViewControllerBase) {
                    ((ViewControllerBase) viewController).resetUIStyleAfterCancelPortraitMultiScreen();
                }
                setMultiWindowChangedStatus(true);

            }
        }

        // && binds tighter than ||. The window refreshes for mode 0 at any non-zero position, or
        // on a folded device in modes 1 to 3 at positions 1 to 3 when top differs from
        // positionNodeId.
        if (windowMode == 0 && position != 0
                || DeviceInfo2.isFolded(this) && (windowMode == 1 || windowMode == 2 || windowMode == 3)
                && (position == 1 || position == 2 || position == 3) && top != positionNodeId) {
            InsetsUtils.forceRefreshWindow(getWindow());
        }


        if (getApplicationType() == 1) {
            performAction(883, null);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        multiWindowHelper.requestUpdate();
        ActivityStatusBarUtil.setupDisplayCutoutMode(this, getApplication().getResources().getConfiguration());
        if (dg != null && dg.isShowing()) {
            ActivityStatusBarUtil.setupDisplayCutoutMode(dg, getApplication().getResources().getConfiguration());
        }
    }

    public int getMultiWindowMode() {
        if (multiWindowHelper != null) {
            return multiWindowHelper.getWindowingMode();
        }
        return 0;
    }

    public int getMultiWindowPosition() {
        if (multiWindowHelper != null) {
            return multiWindowHelper.getPosition();
        }
        return 0;
    }

    public void setInSelectRange(boolean inSelectRange) {
        isInSelectRange = inSelectRange;
    }

    public void setSsHyperlinkView(boolean ssHyperlinkView) {
        this.ssHyperlinkView = ssHyperlinkView;
    }

    @Override
    public boolean isShowFindLayout() {
        return showFindLayout;
    }

    @Override
    public void setShowFindLayout(boolean showFindLayout) {
        this.showFindLayout = showFindLayout;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }

    /**
     * param[0] is the dialog and param[1] a layout id. A positive id is inflated; otherwise a
     * third element supplies the view. Example: {dialog, 0, view} uses view, and {dialog, 0} does
     * nothing.
     */
    public void setupDialog(Object[] param) {
        Dialog dialog = (Dialog) param[0];
        int styleId = (int) param[1];
        if (styleId > 0) {
            setupDialog(dialog, styleId);
        } else if (param.length >= 3) {
            View view = (View) param[2];
            setupDialog(dialog, view);
        }
    }

    /**
     * Inflates the layout without a parent, then wraps it like any other view.
     */
    public void setupDialog(Dialog dg, int styleId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(styleId, null);
        setupDialog(dg, view);
    }


    /**
     * Wraps the view in a container whose status-bar strip starts at height 0 in the theme colour,
     * and keeps the dialog in dg for later cutout updates. While attached, an option view that was
     * visible is hidden after 200 ms and shown again on detach.
     */
    public void setupDialog(final Dialog dg, View view) {
        this.dg = dg;
        LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout container = (LinearLayout) inflater.inflate(R.layout.yozo_ui_dialog_container_with_status_bar_background, null);
        View statusBar = container.findViewById(R.id.yozo_ui_dialog_status_bar_background);
        ViewGroup.LayoutParams p = statusBar.getLayoutParams();
        p.height = 0;
        int color = ViewControllerBase.getAppStyledThemeColor(this);
        statusBar.setBackgroundColor(color);
        container.addView(view, -1, -1);
        dg.setContentView(container);
        // Hide the option view while the dialog is attached
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Captured on attach, so detach brings back only an option view that this dialog hid.
            private boolean optionViewVisible;

            @Override
            public void onViewAttachedToWindow(View v) {
                optionViewVisible = ((ViewControllerBase) viewController).optionView.getVisibility() == View.VISIBLE;
                if (optionViewVisible) {
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewControllerBase) viewController).optionView.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (optionViewVisible) {
                    ((ViewControllerBase) viewController).optionView.setVisibility(View.VISIBLE);
                }
            }
        });
        ActivityStatusBarUtil.setupDisplayCutoutMode(dg, getResources().getConfiguration());

    }


    /**
     * @param dialog dialog to update after an orientation change
     */
    public void changeDialogStyleByOrientation(Dialog dialog) {
        // Only dialogs that implement WindowInsetListener react; any other dialog, and null, is
        // ignored.
        if (dialog instanceof WindowInsetListener) {
            WindowInsetListener insetListener = (WindowInsetListener) dialog;
            insetListener.onDialogOrientationChanged();
        }
    }

    private void refreshDialogStyle() {
        changeDialogStyleByOrientation(dg);
    }

    /**
     * Uses the controller's toast when the controller is a ViewControllerBase, and a short system
     * toast otherwise, including before any controller exists.
     */
    public void showToastMessage(String message) {
        if (viewController instanceof ViewControllerBase) {
            ((ViewControllerBase) viewController).showToastMessage(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Losing window focus while the keyboard is visible hides the keyboard.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus && isKeyboardVisible()) {
            hideSoftInput();
        }

    }

    /**
     * Shows the repeated-open toast when not in freeform mode
     */
    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (FileUtil.readFile(getApplicationContext()).equals("true")) {
                    ClipboardHelper.checkClipboard(AppFrameActivity.this, true);
                }
            }
        }, 200);
        // The flag is cleared whether or not the toast was shown.
        if (mShowRepetToast) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(AppFrameActivity.this, windowInfo) && windowInfo.windowMode != 7) {
                ToastUtil.show(getString(com.syrotro.appres.R.string.yozo_string_repet_open), Toast.LENGTH_SHORT);
            }
            mShowRepetToast = false;
        }
    }


    /**
     * Adds the status bar height to the parent's result when adjusting at the start, or when the
     * forced state is unknown (null) or shown. Example: 1000 px from the parent and an 80 px bar
     * give 1080; with the bar forced hidden the result stays 1000.
     */
    @Override
    public int adjustUsableHeight(int space, boolean statusBarOverlay, boolean
            isAdjustAtBeginning){
        int newSpace = super.adjustUsableHeight( space, statusBarOverlay, isAdjustAtBeginning );
        Boolean statusBarForceShow = ActivityStatusBarUtil.isStatusBarForceShowOrHide( this );

        if (isAdjustAtBeginning ||statusBarForceShow == null || statusBarForceShow ) {//Show/Force Show Status Bar
            newSpace += StatusBarUtil.getStatusBarHeight(this);
        }
        return newSpace;
    }

    public void setFindCountZero() {
        vivo_find_counts.setText("0/0");
        setSearchButtonEnable(vivo_find_next, false);
        setSearchButtonEnable(vivo_find_pre, false);
    }

    /**
     * Sets the label but disables both arrows, dismisses the loading dialog, such as the one
     * replaceAll opens, and clears highlights. Sheets also get action 743 first.
     */
    public void setVivoFindCounts(int index, int findCount) {
        vivo_find_counts.setText(index + "/" + findCount);
        setSearchButtonEnable(vivo_find_next, false);
        setSearchButtonEnable(vivo_find_pre, false);
        ProgressDialogUtil.Instance().dismissLoadingDlg();
        if (getApplicationType() == 0) {
            performAction(743, null);
        }
        clearHighLight();
    }

    public void showReplaceItemLayout() {
        if (rl_replace_layout.getVisibility() == View.VISIBLE) {
            rl_replace_layout.setVisibility(View.GONE);
        } else {
            rl_replace_layout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowSearchResult() {
        return findViewById(R.id.yozo_ui_app_vivo_search_bottom).getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding dismisses the dialog and drops it, so each search builds a new one whose cancel is
     * bound to its own task. Cancel sends action 741 and cancels the task only while it runs. The
     * window sits at the bottom with a fixed margin and spans the full width in window mode 1.
     */
    private void showSearchingDialog(boolean show, final SearchAllTask searchTask) {
        if (!show) {
            if (searchingDialog != null && searchingDialog.isShowing()) {
                searchingDialog.dismiss();
            }
            searchingDialog = null;
        } else {
            if (searchingDialog == null) {
                searchingDialog = new SearchingDialog(this, new SearchingDialog.SearchingListener() {
                    @Override
                    public void onCanceled() {
                        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                            performAction(741, true);
                            searchTask.cancel(true);
                        }
                    }
                });
            }

            if (!searchingDialog.isShowing()) {
                Window dialogWindow = searchingDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_searching_margin_bottom);

                UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
                if (UiUtil.fillWindowInfo(AppFrameActivity.this, windowInfo) && windowInfo.windowMode == 1) {
                    View containerView = searchingDialog.findViewById(R.id.searching_dialog_layout);
                    ViewGroup.LayoutParams containerParams = containerView.getLayoutParams();
                    containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerView.setLayoutParams(containerParams);
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                }
                dialogWindow.setAttributes(lp);
                searchingDialog.show();
                // Set after show, so touches outside the dialog do not dismiss it.
                searchingDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Edit mode or TalraVel mode selects the edit status-bar style; otherwise the read style is
     * used.
     */
    public void updateStatusBarStyle() {
        ActivityStatusBarUtil.updateStatusBarStyle(this, viewController.isEditViewMode() || WPTalraVelHelper.isInTalraVelMode);
    }

    /**
     * The label is the 0-based search index plus one over the count; index 0 of 4 shows 1/4.
     */
    private void showPgSearchResult() {
        if (pgSearchControl != null) {
            int searchCounts = pgSearchControl.getSearchCounts();
            int index = pgSearchControl.getSearchIndex() + 1;
            vivo_find_counts.setText(index + "/" + searchCounts);
        }
    }

    /**
     * Drops the control, so the next presentation search rebuilds it from action 608 in
     * doPgSearch.
     */
    private void quitePgSearch() {
        if (pgBrowserView != null) {
            pgBrowserView.searchQuit();
        }

        if (pgSearchControl != null) {
            pgSearchControl.reset();
            pgSearchControl = null;
        }
    }

    /**
     * Set through setInSelectRange; onBackPressed leaves range selection while it is true.
     */
    private boolean isInSelectRange = false;
    /**
     * While true, back quits the sheet hyperlink view, and hideFindLayout leaves the option
     * container hidden.
     */
    private boolean ssHyperlinkView = false;
    /**
     * Built lazily by doPgSearch and dropped by quitePgSearch; null means no presentation search
     * is active.
     */
    private PGSearchControl pgSearchControl;
    private boolean isLongPictureViewShow = false;//long image display marks

    /**
     * Taken from action 607 in doPgSearch. It receives search, searchAll and searchQuit calls.
     */
    private PGDocumentView pgBrowserView = null;
    /**
     * Sheets get action 600 with the opposite of isShow. The result bar's bottom margin is set to
     * -20 dp each time.
     */
    private void showSearchResult(boolean isShow) {
        if (getApplicationType() == 0) {
            performAction(600, !isShow);
        }
        findViewById(R.id.yozo_ui_app_vivo_search_bottom).setVisibility(isShow ? View.VISIBLE : View.GONE);
        int bottom = DpPxUtils.dip2px(this, -20.0F);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vivo_find_control.getLayoutParams();
        layoutParams.bottomMargin = bottom;
        vivo_find_control.setLayoutParams(layoutParams);
    }

    /**
     * set mFileModel
     */
    public void upDatemFileModel(FileModel fileModel) {
        mFileModel = fileModel;
    }

    /**
     * Get mFileModel value
     */
    @Override
    public FileModel getFileModel() {
        return mFileModel;
    }



    /**
     * Path of the document the engine has open, or null before yozoApplication exists; content
     * replies carry it.
     */
    public String getFilePath() {
        return yozoApplication != null ? yozoApplication.getFilePath() : null;
    }

    @Override
    public void recordFilePath(String filePath) {
    }

    public boolean isWhiteListCalling() {
        return mIsWhiteList;
    }

    public boolean isXSpaceApp() {
        return mIsXSpaceApp;
    }

    @Override
    protected ViewGroup getOfficeViewContainer() {
        return findViewById(R.id.yozo_ui_app_frame_office_view_container);
    }

    /**
     * Snackbar telling that the file was saved to the public directory
     */
    @SuppressLint("ClickableViewAccessibility")
    private void toolTipPublicSaved() {
        // LENGTH_INDEFINITE is paired with a manual dismiss below, after 3500 ms normally and 5000
        // ms with TalkBack.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.yozo_ui_app_frame_root_container), "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // With TalkBack on, the snackbar is hidden from accessibility and the title announces the
        // message, action and tap hint instead.
        if (ContentDescriptionUtils.isTalkBackEnabled(this)) {
            snackbarLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            TextView title = findViewById(R.id.yozo_ui_title_text_view);
            title.requestFocus();
            CharSequence msg = getResources().getString(R.string.yozo_ui_content_file_public_saved_msg)
                    + getResources().getString(com.syrotro.appres.R.string.yozo_ui_content_description_view_now_button)
                    + getResources().getString(com.syrotro.appres.R.string.yozo_ui_content_description_tap_str);
            title.announceForAccessibility(msg);
        }

        View snackbarView = LayoutInflater.from(this).inflate(R.layout.yozo_ui_snackbar_layout_public_saved, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        snackbarLayout.addView(snackbarView, params);

        ((TextView) snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_text)).setText(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg));
        ((TextView) snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_action)).setText(getResources().getString(R.string.yozo_ui_content_file_public_saved_action));
        ((TextView) snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_text)).setContentDescription(getResources().getString(R.string.yozo_ui_content_file_public_saved_msg));

        // The stock content layout is lifted 100 dp from the bottom, and the custom view is added
        // next to it.
        LinearLayout snackbarActionLayout = (SnackbarContentLayout) snackbarLayout.getChildAt(0);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) snackbarActionLayout.getLayoutParams();
        p.bottomMargin = DpPxUtils.dip2px(this, 100f);
        snackbarActionLayout.setLayoutParams(p);

        snackbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.snackbar_layout);
                // consume touches inside the snackbar content
                return !(event.getX() < view.getLeft()) && !(event.getX() > view.getRight())
                        && !(event.getY() < view.getTop()) && !(event.getY() > view.getBottom());
            }

        });

        // The action opens the saved file's location through skipVivoFileManager and dismisses the
        // snackbar.
        snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VivoUtils.skipVivoFileManager(AppFrameActivity.this, getOpenFilePath(), true);
                snackbar.dismiss();
            }
        });
        TextView title = findViewById(R.id.yozo_ui_title_text_view);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                title.sendAccessibilityEvent(8);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                snackbar.getView().sendAccessibilityEvent(8);
            }
        });
        snackbar.show();
        handler.postDelayed(
                ContentDescriptionUtils.isTalkBackEnabled(this) ? () -> {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                } :
                        () -> {
                            if (snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        },
                ContentDescriptionUtils.isTalkBackEnabled(this) ? dismissTimeTalkBack : dismissTime);
    }

    /**
     * Snackbar lifetimes in ms: 3500 normally, 5000 on the first open-source hint and 5000 with
     * TalkBack.
     */
    private int dismissTime = 3500;
    private int dismissTime2 = 5000;
    private int dismissTimeTalkBack = 5000;

    /**
     * Snackbar asking whether to open the source file
     *
     * @param filePath        temporary copy of the provider file
     * @param localFilePath   Local file path
     * @param uri             provider file uri
     * @param md5             md5 of the temporary copy
     * @param matchingType    matching type of the saved file record
     */
    @SuppressLint("ClickableViewAccessibility")
    private void toolTipNeedOpenSourceFile(String filePath, String localFilePath, Uri uri, String md5, ContentProviderFileUtil.MatchingType matchingType) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.yozo_ui_app_frame_root_container), "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (ContentDescriptionUtils.isTalkBackEnabled(this)) {
            snackbarLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            TextView title = findViewById(R.id.yozo_ui_title_text_view);
            title.requestFocus();
            CharSequence msg = getResources().getString(com.syrotro.appres.R.string.yozo_ui_open_source_file_msg)
                    + getResources().getString(com.syrotro.appres.R.string.yozo_ui_open_source_file_action)
                    + getResources().getString(com.syrotro.appres.R.string.yozo_ui_content_description_tap_str);
            title.announceForAccessibility(msg);
        }

        View snackbarView = LayoutInflater.from(this).inflate(R.layout.yozo_ui_snackbar_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        snackbarLayout.addView(snackbarView, params);

        ((TextView) snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_text)).setText(getResources().getString(com.syrotro.appres.R.string.yozo_ui_open_source_file_msg));
        ((TextView) snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_action)).setText(getResources().getString(com.syrotro.appres.R.string.yozo_ui_open_source_file_action));
        String msg = getResources().getString(com.syrotro.appres.R.string.yozo_ui_open_source_file_msg) + getResources().getString(com.syrotro.appres.R.string.yozo_ui_open_source_file_action);
        ((TextView) snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_text)).setContentDescription(msg);


        LinearLayout snackbarActionLayout = (SnackbarContentLayout) snackbarLayout.getChildAt(0);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) snackbarActionLayout.getLayoutParams();
        p.bottomMargin = DpPxUtils.dip2px(this, 100f);
        snackbarActionLayout.setLayoutParams(p);

        snackbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.snackbar_layout);
                // consume touches inside the snackbar content
                return !(event.getX() < view.getLeft()) && !(event.getX() > view.getRight())
                        && !(event.getY() < view.getTop()) && !(event.getY() > view.getBottom());
            }

        });

        snackbarView.findViewById(com.syrotro.upgrade.R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportHelper.reportOpenSourceClick();
                // The record is looked up again on click. With no saved source file, the temp copy
                // is copied next to localFilePath under a free name and opened as a new task. With
                // one, that file opens in a new task.
                ContentProviderFileUtil.MatchingFileInfo tmpFileInfo = ContentProviderFileUtil.getExistMatchingFile(uri, md5, matchingType);
                if (tmpFileInfo == null) {
                    String tmpFileName = new File(filePath).getName();
                    String dstDirPath = new File(localFilePath).getParent();
                    File dstFile = new File(dstDirPath + "/" + tmpFileName);
                    String dstFilePath = FileUtil.createOrRenameSrcFile(AppFrameActivity.this, dstFile);
                    if (dstFilePath != null) {
                        new CopyAndOpenFileTask(AppFrameActivity.this, filePath, dstFilePath, uri, md5, true).execute();
                    }
                } else {
                    VivoUtils.openNewFile(AppFrameActivity.this, tmpFileInfo.getFilePath(), mFileUriTag);
                }

                snackbar.dismiss();
            }
        });

        TextView title = findViewById(R.id.yozo_ui_title_text_view);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                title.sendAccessibilityEvent(8);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                snackbar.getView().sendAccessibilityEvent(8);
            }
        });
        snackbar.show();
        ReportHelper.reportOpenSourceShow();
        // The first time, the hint stays 5000 ms instead of 3500, and the sign is then cleared;
        // with TalkBack it always stays 5000 ms.
        boolean isFirstUse = VivoUtils.readCommonFileSign(this, VivoUtils.SignDataType.TYPE_SOURCE_FILE_LONG_HINT);
        handler.postDelayed(ContentDescriptionUtils.isTalkBackEnabled(this) ? () -> {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                } :
                        () -> {
                            if (snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        },
                ContentDescriptionUtils.isTalkBackEnabled(this) ? dismissTimeTalkBack : isFirstUse ? dismissTime2 : dismissTime);

        if (isFirstUse) {
            VivoUtils.writeCommonFileSign(this, VivoUtils.SignDataType.TYPE_SOURCE_FILE_LONG_HINT, false);
        }
    }

    // Shrink the window to a single pixel while exporting a PDF
    private void smallActivity() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.START);
        WindowManager.LayoutParams p = window.getAttributes();
        p.x = 0;
        p.y = 0;
        // A 1 by 1 window pinned to the top-left corner keeps the document loaded while almost
        // nothing is drawn.
        p.width = 1;
        p.height = 1;
        window.setAttributes(p);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Get the file name from a path
     *
     * @param path
     * @return
     */
    private String getFileName(String path) {
        // Decodes the uri, keeps the last path segment, prefers the XSpace name when one is
        // present, and passes the result through checkValidFileName. Example: …/My%20File.docx
        // gives My File.docx before validation.
        path = Uri.decode(path);
        String name = path.substring(path.lastIndexOf("/") + 1);
        if (VivoUtils.isXSpaceFile(getIntent())) {
            String xspaceName = VivoUtils.getXSpaceFileName(getIntent());
            if (!TextUtils.isEmpty(xspaceName)) {
                name = xspaceName;
            }
        }
        return FileUtil.checkValidFileName(name);
    }

    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Non-null only while a searching dialog exists; showSearchingDialog creates it and clears it.
     */
    private SearchingDialog searchingDialog = null;
}
