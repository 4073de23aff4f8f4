/*
 * Shows a password prompt for a file: an open layout, or an edit layout that adds a read-only
 * button, each in a standard or a customized variant chosen by the version string. The
 * constructors store the listener, type and path, and then initView inflates the layout, colors
 * the buttons by file extension and wires the text watcher, input filter and click handlers.
 * Pressing sure shows the progress bar and hands the typed text to
 * InputPasswordListener.okClicked. The result comes back through onPasswordChecked, which hides
 * the bar, either dismisses the dialog or shows the failure, and then tells the
 * OnPasswordCheckedLister.
 */
package emo.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrotro.ui.device.ProgressBarStyler;

import com.report.ReportHelper;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;

import emo.dialog.password.PasswordMasker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The instance handles clicks on its own four views and also receives
 * FileReaderHandler.passwordChecked results, so the same object both starts a check and finishes
 * it.
 */
public class NewPasswordDialog extends Dialog implements View.OnClickListener, FileReaderHandler.passwordChecked {
    /**
     * Gets the outcome of each check. It is set through setListener and may be null, so every call
     * to it is guarded.
     */
    OnPasswordCheckedLister listener;

    /**
     * Values of type: 0 selects the open layouts, and 1 selects the edit layouts that also hold
     * read_btn. initView builds no layout for any other value.
     */
    private static final int OPEN_PASSWORD = 0;

    private static final int EDIT_PASSWORD = 1;

    private Context mContext;

    private TextView cancel;

    private TextView sure;

    private TextView read;

    /**
     * Gets the cancel, ok and read-only actions from onClick; onBackPressed also reports a cancel
     * here.
     */
    private InputPasswordListener mListener;

    /**
     * Made visible when sure is clicked and hidden only in onPasswordChecked, so it stays up until
     * a result arrives.
     */
    private ProgressBar progressBar;


    /**
     * Underline of the field. It gets the enabled color while the user types and the not-enabled
     * color after a failed check, and it may be null, as the null checks allow.
     */
    private View line;

    /**
     * Clear icon, visible only while the field holds text.
     */
    private View clear;

    private EditText edit;

    /**
     * Root view inflated in initView and passed to setContentView.
     */
    private View passwordLayout;

    /**
     * Exists only in the customized layouts, like passwordError; with the standard layouts both
     * stay null.
     */
    private CheckBox passwordShowCheck;

    private TextView passwordError;


    private int type;

    /**
     * Null with the four-argument constructor, which therefore always gives the standard layouts.
     */
    private String version;

    private String filePath;


    /**
     * filePath is assigned before initView because initView reads it for reporting and button
     * colors, so it must not be null.
     */
    public NewPasswordDialog(Context context, InputPasswordListener listener, int type, String filePath) {
        super(context, R.style.yozo_ui_password_dialog);
        mContext = context;
        mListener = listener;
        this.type = type;
        this.filePath = filePath;
        initView(context, type);
        setCanceledOnTouchOutside(false);

    }


    /**
     * Takes versionInfo as well. The special value selects the customized layouts, which add a
     * show-password box and an error hint.
     */
    public NewPasswordDialog(Context context, InputPasswordListener listener, int type, String filePath, String versionInfo) {
        super(context, R.style.yozo_ui_password_dialog);
        mContext = context;
        mListener = listener;
        version = versionInfo;
        this.type = type;
        this.filePath = filePath;
        initView(context, type);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the field's window token to hide the keyboard; it is called on cancel and on every
     * dismiss.
     */
    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Builds the view tree for type and then applies the settings both branches share. The switch
     * must assign edit and passwordLayout first, because the shared code after it uses them
     * without a check.
     */
    private void initView(Context context, int type) {
        final PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        switch (type) {

            case OPEN_PASSWORD:
                // Only the open path passes docTypeOf(filePath) to reportDocTypeOpen.
                ReportHelper.reportDocTypeOpen(ReportHelper.docTypeOf(filePath));
                if ("vivo".equals(version)) {
                    passwordLayout = LayoutInflater.from(context).inflate(R.layout.yozo_ui_password_vivo_layout, null);

                    passwordError = passwordLayout.findViewById(R.id.yozo_id_password_hint);
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordShowCheck = passwordLayout.findViewById(R.id.yozo_id_show_password);
                    passwordShowCheck.setChecked(false);
                    // Swaps between plain text and PasswordMasker, then puts the cursor back at
                    // the end so typing continues after the last character.
                    passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if (buttonView.isChecked()) {
                                edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                Editable etext = edit.getText();
                                if (etext == null)
                                    return;
                                edit.setSelection(etext.length());

                            } else {
                                edit.setTransformationMethod(asteriskPasswordTransfor);
                                Editable etext = edit.getText();
                                if (etext == null)
                                    return;
                                edit.setSelection(etext.length());
                            }
                        }
                    });
                } else {
                    passwordLayout = LayoutInflater.from(context).inflate(R.layout.yozo_ui_password_layout, null);
                }
                edit = passwordLayout.findViewById(R.id.password_edit);
                cancel = passwordLayout.findViewById(R.id.cancel_btn);
                sure = passwordLayout.findViewById(R.id.sure_btn);
                line = passwordLayout.findViewById(R.id.line1);
                clear = passwordLayout.findViewById(R.id.icon_clear);

                progressBar = (ProgressBar) passwordLayout.findViewById(R.id.ps_progress);
                if (SystemConfig.PHONE) {
                    ProgressBarStyler.applyVigourStyle(progressBar);
                }

                edit.requestFocus();

                // Standard layout only: the button colors follow the file extension. Matching is
                // case sensitive and the suffixes differ, so at most one branch runs. For example,
                // "a.PDF" or "a.txt" keeps the layout's default colors.
                if (!"vivo".equals(version)) {
                    Log.i("password", "enter_read");
                    if (filePath.endsWith("ppt") || filePath.endsWith("pptx")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_pg_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_pg_style_color));
                    }

                    if (filePath.endsWith("xls") || filePath.endsWith("xlsx")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_style_color));
                    }
                    if (filePath.endsWith("doc") || filePath.endsWith("docx")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_wp_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_wp_style_color));
                    }
                    if (filePath.endsWith("pdf")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color));
                    }
                }

                break;
            case EDIT_PASSWORD:
                /**兼容定制机型的密码弹窗**/
                if ("vivo".equals(version)) {
                    Log.i("password", "enter_edit");
                    passwordLayout = LayoutInflater.from(context).inflate(R.layout.yozo_ui_password_edit_vivo_layout, null);
                    passwordError = passwordLayout.findViewById(R.id.yozo_id_password_hint);
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordShowCheck = passwordLayout.findViewById(R.id.yozo_id_show_password);
                    passwordShowCheck.setChecked(false);
                    // Same show and hide toggle as in the open branch.
                    passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (buttonView.isChecked()) {
                                edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                Editable etext = edit.getText();
                                if (etext == null)
                                    return;
                                edit.setSelection(etext.length());
                            } else {
                                edit.setTransformationMethod(asteriskPasswordTransfor);
                                Editable etext = edit.getText();
                                if (etext == null)
                                    return;
                                edit.setSelection(etext.length());
                            }
                        }
                    });
                } else {
                    passwordLayout = LayoutInflater.from(context).inflate(R.layout.yozo_ui_password_edit_layout, null);

                }
                edit = passwordLayout.findViewById(R.id.password_edit);
                cancel = passwordLayout.findViewById(R.id.cancel_btn);
                sure = passwordLayout.findViewById(R.id.sure_btn);
                // read exists only in the edit layouts. In the open case it stays null, and the
                // later null check covers that.
                read = passwordLayout.findViewById(R.id.read_btn);
                line = passwordLayout.findViewById(R.id.line1);
                clear = passwordLayout.findViewById(R.id.icon_clear);
                progressBar = (ProgressBar) passwordLayout.findViewById(R.id.ps_progress);
                if (SystemConfig.PHONE) {
                    ProgressBarStyler.applyVigourStyle(progressBar);
                }
                // Same extension coloring as in the open branch, with read added; this branch has
                // no pdf case.
                if (!"vivo".equals(version)) {
                    if (filePath.endsWith("ppt") || filePath.endsWith("pptx")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_pg_style_color));
                        read.setTextColor(context.getResources().getColor(R.color.yozo_ui_pg_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_pg_style_color));
                    }
                    if (filePath.endsWith("xls") || filePath.endsWith("xlsx")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_style_color));
                        read.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_style_color));
                    }
                    if (filePath.endsWith("doc") || filePath.endsWith("docx")) {
                        sure.setTextColor(context.getResources().getColor(R.color.yozo_ui_wp_style_color));
                        read.setTextColor(context.getResources().getColor(R.color.yozo_ui_wp_style_color));
                        cancel.setTextColor(context.getResources().getColor(R.color.yozo_ui_wp_style_color));
                    }
                }
                edit.requestFocus();

                break;
        }
        // Starts with the enabled line color, the same color each non-empty text change restores.
        if (line != null)
            line.setBackgroundColor(mContext.getResources().getColor(R.color.yozo_ui_password_line_enable));

        // Keeps sure disabled while the field is empty. For example, after a failed check clears
        // the text, typing "a" gives length 1, which enables sure, shows clear, hides the error
        // hint and restores the line color.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    sure.setEnabled(true);
                    if (clear != null)
                        clear.setVisibility(View.VISIBLE);
                    if (passwordError != null)
                        passwordError.setVisibility(View.INVISIBLE);

                    if (line != null) {
                        line.setBackgroundColor(mContext.getResources().getColor(R.color.yozo_ui_password_line_enable));
                    }
                } else {
                    sure.setEnabled(false);
                    if (clear != null)
                        clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only inserts of more than one character, as from a paste, are scanned. For example,
        // pasting "ab\ncd" (5 chars) builds "abcd" (4 chars); the lengths differ, so sb replaces
        // the input. Input with no newline returns null and is kept as it is.
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence cs, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                // strip line breaks from multi-character input
                if ((cs != null && end - start > 1)) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    for (int i = start; i < end; i++) {
                        char c = cs.charAt(i);
                        if (c == '\n')
                            continue;
                        sb.append(c);
                    }
                    if (sb.length() == end - start)
                        return null;
                    return sb;
                }
                return null;
            }
        }});
        // Starts masked, to match the show-password box, which starts unchecked.
        edit.setTransformationMethod(asteriskPasswordTransfor);
        // Stays disabled until the watcher sees text.
        if (sure != null) {
            sure.setEnabled(false);
        }

        setContentView(passwordLayout);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
        if (sure != null) {
            sure.setOnClickListener(this);
        }
        // Runs after the extension coloring, so read always ends with this color in any layout
        // that has it.
        if (read != null) {
            read.setTextColor(context.getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color));
            read.setOnClickListener(this);
        }
        if (clear != null) {
            clear.setOnClickListener(this);
            clear.setVisibility(View.GONE);
        }

        // Opens the keyboard after a delay. The dismiss listener closes it again, whatever path
        // dismisses the dialog.
        showSoftInputWindow(edit);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeSoftInput();
            }
        });
    }

    /**
     * Does not call super, so Back alone does not close the dialog; it only reports a cancel.
     */
    @Override
    public void onBackPressed() {
        if (mListener != null) {
            mListener.cancelClicked();
        }
    }

    /**
     * Dispatches by view id. Cancel and read dismiss the dialog first, while sure leaves it open
     * and waits for onPasswordChecked. Clear empties the field, and the watcher then disables
     * sure.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
            closeSoftInput();
            mListener.cancelClicked();
        } else if (v.getId() == R.id.sure_btn) {
            progressBar.setVisibility(View.VISIBLE);
            mListener.okClicked(edit.getText().toString());
        } else if (v.getId() == R.id.read_btn) {
            dismiss();
            mListener.readOnlyClicked();
            Log.i("password", "readClicked");
        } else if (v.getId() == R.id.icon_clear) {
            edit.setText("");
            clear.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the result of the check that sure started. On success it dismisses the dialog before
     * telling listener. On failure it reopens the keyboard; with a customized layout it also shows
     * the hint, clears the field and colors the line as not enabled.
     */
    @Override
    public void onPasswordChecked(boolean checkSuccess) {
        progressBar.setVisibility(View.GONE);
        if (!checkSuccess) {
            showSoftInputWindow(edit);
            // Only the customized layouts have passwordError. With the standard layout a failed
            // check stops here after telling listener: the entered text stays.
            if (passwordError == null) {
                if (listener != null)
                    listener.onPasswordChecked(false);
                return;
            }
            passwordError.setVisibility(View.VISIBLE);
            sure.setEnabled(false);
            // The watcher's empty branch disables sure and hides clear but leaves the hint and the
            // line alone. Both stay in the failure state until the user types again.
            edit.setText("");
            line.setBackgroundColor(mContext.getResources().getColor(R.color.yozo_ui_password_line_not_enable));
            if (listener != null)
                listener.onPasswordChecked(false);
        } else {
            dismiss();
            if (listener != null)
                listener.onPasswordChecked(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setListener(OnPasswordCheckedLister listener) {
        this.listener = listener;
    }

    /**
     * Positions the window after super.show(). Phones anchor it to the bottom, lifted 58 dp
     * through wl.y, and other devices center it.
     */
    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            if (DeviceInfo.isPhone()) {
                getWindow().setGravity(Gravity.BOTTOM);
                int marginBottom = DensityUtil.dp2px(58.0f);
                wl.y = marginBottom;
            } else {
                getWindow().setGravity(Gravity.CENTER);
            }
            getWindow().setAttributes(wl);
            getWindow().setWindowAnimations(R.style.bottom_popwindow_anim_style);
        }
    }


    /**
     * Button actions reported by onClick and onBackPressed; okClicked receives the field's text as
     * a String.
     */
    public interface InputPasswordListener {
        public void cancelClicked();

        public void okClicked(String str);

        public void readOnlyClicked();
    }


    public interface OnPasswordCheckedLister {
        void onPasswordChecked(boolean checkSuccess);

        void onEditPasswordCanceled();
    }

    /**
     * Requests focus at once and shows the keyboard 300 ms later on a Timer thread. Each call
     * makes a new Timer, and the task cancels it so the thread ends after one run.
     */
    public void showSoftInputWindow(final View view) {
        view.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputManager)
                    inputManager.showSoftInput(view, 0);
                timer.cancel();
            }

        }, 300);
    }

}
