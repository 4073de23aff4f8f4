/*
 * A bottom-anchored dialog for editing a slide's note text, seeded from a NoteEvn and written back
 * into the note page when OK is pressed. The constructor inflates the layout, wires the close and
 * OK buttons and fills the editor. setPresentation must be called before dismiss or saveNote,
 * because both dereference presentation. Clicks hide the keyboard and then, 100 ms later, either
 * close or save. Window size and status-bar visibility are recomputed in
 * onDialogOrientationChanged, which also runs 100 ms after a status-bar inset change. show() sizes
 * the window, focuses the editor and forces the soft keyboard.
 */
package emo.pg.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.device.CutoutPadder;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.WindowInsetListener;
import com.syrotro.ui.widget.EditTextNoEmoji;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.ClipboardHelper;
import emo.utils.UiUtil;
import emo.wp.control.TextObject;

public class NoteEditDialog extends Dialog implements View.OnClickListener, UiUtil.DisplayCutoutModeListener, WindowInsetListener {

    protected Context context;
    private Presentation presentation;
    private NoteEvn noteEvn;
    private TextView okButton;
    private ImageView closeButton;
    private EditTextNoEmoji noteEditText;
    private View contentView;
    private CutoutPadder cutoutHelper;
    /**
     * Set by onActivityStatusBarInsetChanged and, on API 30+, re-read from the activity's root
     * insets in the non-landscape layout path; decides whether the status bar height is subtracted
     * from the dialog height.
     */
    private boolean statusBarInset = false;

    /**
     * A single instance is kept so removeCallbacks can cancel a pending run before it is posted
     * again.
     */
    private final Runnable orientationRunnable = new Runnable() {
        @Override
        public void run() {
            onDialogOrientationChanged();
        }
    };
    /**
     * Bound to the main looper so the delayed relayout always runs on the UI thread, whatever
     * thread reports the inset change.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NoteEditDialog(Context context, NoteEvn noteEvn) {
        super(context, R.style.not_full_screen_base_dialog_style);
        this.context = context;
        this.noteEvn = noteEvn;

        contentView = getLayoutInflater().inflate(R.layout.yozo_ui_pg_page_edit_note_phone, null);
        // Passes this dialog, 0 and the inflated view to application action 670 before any child
        // views are looked up.
        YozoApplication.getInstance().performActionFromApplication(670, new Object[]{this, 0, contentView});

        closeButton = (ImageView) contentView.findViewById(R.id.yozo_ui_pg_eidt_note_close);
        okButton = (TextView) contentView.findViewById(R.id.yozo_ui_pg_eidt_note_ok);
        noteEditText = (EditTextNoEmoji) contentView.findViewById(R.id.yozo_ui_pg_eidt_note_et);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Must follow the findViewById calls, since it writes into noteEditText.
        fillNoteText();

    }

    /**
     * Sets the view's start margin and a square width/height from the landscape or portrait
     * dimensions; a null view is ignored. The layout params must be MarginLayoutParams and context
     * must be an Activity, or the casts throw.
     */
    private void applyToolItemLayout(View toolItem, boolean landscape) {
        Activity activity = (Activity) context;
        if (toolItem != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolItem.getLayoutParams();
            layoutParams.setMarginStart(activity.getResources().getDimensionPixelSize(landscape ? R.dimen.yozo_title_tool_item_margin_start_land : R.dimen.yozo_title_tool_item_margin_start));
            layoutParams.width = layoutParams.height = activity.getResources().getDimensionPixelSize(landscape ? R.dimen.yozo_title_tool_item_size_land : R.dimen.yozo_title_tool_item_size);
            toolItem.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the landscape toolbar height when the activity is multi-window-like, otherwise the
     * dialog title height, and resizes the close button to match; nothing happens if the layout
     * has no title_container.
     */
    private void adjustTitleHeight() {
        Activity activity = (Activity) context;
        int titleHeight = UiUtil.isMultiWindowLike(activity, activity.getResources().getConfiguration().orientation) ? activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height_land) : activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_title_height);
        View titleView = contentView.findViewById(R.id.title_container);
        if (titleView!=null) {
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            lp.height = titleHeight;
            View toolItem = titleView.findViewById(R.id.yozo_ui_pg_eidt_note_close);
            if(toolItem != null) {
                applyToolItemLayout(toolItem, UiUtil.isLandscapeWindowed(activity));
            }
            titleView.setLayoutParams(lp);
            titleView.requestLayout();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Uses the application context's input method service with the edit text's window token,
        // so it works without referencing the dialog's own context.
        InputMethodManager imm = (InputMethodManager) MainApp.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    /**
     * Clears the normal view's noteEditorShown flag before dismissing and refreshes its note text
     * afterwards, so the view shows the latest note once the dialog is gone.
     */
    @Override
    public void dismiss() {
        presentation.getPresentationView().getNormalView().noteEditorShown = false;
        super.dismiss();
        presentation.getPresentationView().getNormalView().refreshNoteText();
    }

    /**
     * A null noteEvn leaves the editor untouched; a default note shows an empty editor; otherwise
     * the stored text is shown with the caret at its end.
     */
    public void fillNoteText() {
        if (noteEvn != null) {
            if(!noteEvn.defaultNote){
                noteEditText.setText(noteEvn.noteText);
                String noteText = noteEvn.noteText;
                if (noteText != null) {
                    noteEditText.setSelection(noteText.length());
                }
            }else{
                noteEditText.setText(null);
            }
        }
    }

    public void closeNote() {
        dismiss();
    }

    /**
     * Empty text only marks the note as default on both NoteEvn and the slide, without touching
     * the note page. Non-empty text is stored, the note page and body are created if missing, and
     * the body's whole text is replaced. Both paths then update undo and dismiss.
     */
    public void saveNote() {
        String te = noteEditText.getText().toString();
        int length = (te == null ? 0 : te.length());
        Slide slide = noteEvn.slide;
        NotePage notePage = noteEvn.notePage;
        ShapeObject body = noteEvn.holder;
        if (length == 0) {
            noteEvn.noteText = null;
            noteEvn.defaultNote = true;
            slide.setDefaultNote(true);
            presentation.getPresentationView().getNormalView().refreshNoteText();
        } else {
            noteEvn.noteText = te;
            noteEvn.defaultNote = false;
            slide.setDefaultNote(false);
            presentation.getPresentationView().getNormalView().refreshNoteText();
            // Runs before any note page is created here, so the presentation's note page setup is
            // in place first.
            presentation.initNotePage();

            if(notePage == null){
                // No note page exists yet, so one is built for this slide and its holder 12
                // becomes the body.
                notePage = new NotePage();
                notePage.setSlide(slide);
                notePage.create(presentation, slide);
                body = notePage.getHolder(12);
            }
            // Covers both a new page without holder 12 and an existing NoteEvn page whose holder
            // was null.
            if(body == null){
                body = notePage.createBody();
                notePage.addObject(body);
            }
            TextObject textobject = (TextObject) body.getDataByPointer();
            SimpleTextView word = textobject.getEWord();
            Document2 doc = word.getDocument();
            long start = textobject.getRange().getStartOffset(doc);
            long end = textobject.getRange().getEndOffset(doc);
            // Replaces the whole current range with the new text, reusing the attributes of the
            // leaf at start so the note keeps its formatting; e.g. old text "abc" with start 0 and
            // end 3 becomes te.
            word.replaceSelection(te, start, end, doc.getLeaf(start).getAttributes());
            textobject.dolayout();
            // Called after dolayout so the shape size reflects the new text layout.
            body.resetContentSize();
        }
        MainApp.getInstance().updateUndo(true);
        dismiss();
    }

    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public void onActivityStatusBarInsetChanged(boolean visible) {
        this.statusBarInset = visible;
        handler.removeCallbacks(orientationRunnable);
        handler.postDelayed(orientationRunnable, 100L);
    }

    @Override
    public void onClick(final View v) {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v == closeButton) {
                    closeNote();
                } else if (v == okButton) {
                    saveNote();
                }
            }
        }, 100);
    }

    @Override
    public void onDialogOrientationChanged() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Activity activity = (Activity) context;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only assigned and used in the non-landscape branch.
        int height;
        params.windowAnimations = R.style.yozo_ui_right_in_out_animation;
        if (UiUtil.isLandscapeWindowed(activity)) {
            if (currentapiVersion >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                window.getInsetsController().hide(WindowInsets.Type.statusBars());
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            if (currentapiVersion >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                window.getInsetsController().show(WindowInsets.Type.statusBars());
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(activity);
            height = AndroidScreenUtil.getScreenHeightWidth(activity)[0];
            if (currentapiVersion >= Build.VERSION_CODES.M) {
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                // On API 30+ this overwrites the value from the listener with the activity's
                // current status-bar top inset.
                if (currentapiVersion >= Build.VERSION_CODES.R) {
                    statusBarInset = insets.getInsets(WindowInsets.Type.statusBars()).top > 0;
                }
            }

            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(activity, windowInfo)) {
                // Example: screen height 2400, status bar 80, mode not 7, position 1 and a folded
                // device give a height of 2320; any other position keeps 2400.
                if (windowInfo.windowMode != 7) {
                    int windowPos = windowInfo.position;
                    if (windowPos == 1 || windowPos == 2) {
                        if (DeviceInfo2.isFolded(activity) || (currentapiVersion >= Build.VERSION_CODES.R && statusBarInset)) {
                            height = height - statusBarHeight;
                        }
                    }
                }
                params.height = height;
            } else {
                // When window info is unavailable, landscape uses screen height minus status bar,
                // and portrait uses the bottom area height from AndroidScreenUtil.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.height = height - statusBarHeight;
                } else {
                    params.height = AndroidScreenUtil.getBottomHight(activity);
                }
            }
        }
        // Title height is adjusted after the window attributes are applied, so it follows the same
        // orientation state.
        window.setAttributes(params);
        // 调整标题区高度
        adjustTitleHeight();
    }

    @Override
    public void onDisplayCutoutModeChanged(int cutoutMode) {
        if (cutoutHelper == null) {
            cutoutHelper = new CutoutPadder(new CutoutPadder.CutoutCallback() {
                @Override
                public Activity getActivity() {
                    return (Activity) context;
                }

                @Override
                public View[] getMatchViews(int cutoutMode) {
                    return new View[]{
                            contentView.findViewById(R.id.title_container),
                            contentView.findViewById(R.id.content_container),
                    };
                }

                @Override
                public boolean shouldMatchDisplayCutoutMode(boolean hasFocus) {
                    return hasFocus && !UiUtil.isWindowModeSeven(getActivity());
                }
            });
        }
        cutoutHelper.postMatch(cutoutMode);
    }

    @Override
    public void show() {
        // super.show() runs first so the window exists before its attributes are changed.
        super.show();

        if (SystemConfig.PHONE) {
            // On phones, sizing is delegated to application action 671; other devices size the
            // window here like the portrait and landscape fallback in onDialogOrientationChanged.
            YozoApplication.getInstance().performActionFromApplication(671, this);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            int height;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = AndroidScreenUtil.getBottomHight(context);
            }
            else {
                height = AndroidScreenUtil.getScreenHeightWidth(context)[0] - AndroidScreenUtil.getStatusBarHeight(context);
            }
            params.height = height;
            getWindow().setAttributes(params);
        }
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // Clearing these flags lets the dialog window take focus and connect to the input method,
        // which the forced keyboard below relies on.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        noteEditText.requestFocus();
        // The 200 ms delay gives the window time to gain focus before showSoftInput is called.
        noteEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(noteEditText, InputMethodManager.SHOW_FORCED);
            }

        }, 200);

        YozoApplication.getInstance().performActionFromApplication(878, this);
        // The clipboard is checked 200 ms after showing, with false passed as the second argument.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipboardHelper.checkClipboard(context, false);
            }

        }, 200);
    }
}
