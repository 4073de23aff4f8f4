/*
 * Shows a password prompt for removing sheet protection as a bottom-anchored dialog and passes the
 * typed text to a Callback, whose answer decides whether the dialog closes. onCreateView inflates
 * the layout, and onViewCreated stores the dialog window and calls initView, which binds the views
 * and installs the listeners. onStart then sizes the card through initLayout and registers a
 * global-layout listener. initLayout and reCalculateLayoutHeight run again on text changes, on
 * multi-window mode changes and on the first counted global layouts, so margins and height follow
 * the window mode, the orientation and whether the error line shows. The activity, context and
 * multi-window helper are set only by the two-argument constructor, and onCreate closes any
 * instance whose callback is still null.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.dialog.password.PasswordMasker;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

import com.syrotro.ui.device.TouchFeedback;

public class SheetProtectCancelPhoneDialog extends ImmersionDialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Argument key whose string replaces the title in initView; when the key is absent, the
     * layout's own title text is kept.
     */
    public static final String TITLE = "title";
    private TextView title;
    private EditText edit;
    private TextView sure;
    private TextView cancel;
    private TextView passwordError;
    private Callback callback;
    /**
     * Both this and context hold the activity passed to the two-argument constructor and are read
     * by the layout and keyboard code.
     */
    private Activity activity;
    private Context context;
    /**
     * Assigned in onViewCreated, before initView runs; initLayout writes the window attributes
     * through it.
     */
    private Window window = null;
    private View rootView = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    private RelativeLayout baseLayout;
    private TextView showPwdText;
    private LinearLayout showPwdLayout;
    private LinearLayout btnLayout;
    private CheckBox passwordShowCheck;
    private TextView passwordHint;
    /**
     * Counts global layouts seen after the field has lines since the last onStart; on the sixth,
     * onGlobalLayout unregisters itself.
     */
    private int layoutCount = 0;

    /**
     * 密码回调接口
     */
    public interface Callback {
        /**
         * 密码确认回调
         */
        boolean passwordSure(String password);

        /**
         * 密码取消回调
         */
        void passwordCancel();
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public SheetProtectCancelPhoneDialog() {
    }

    /**
     * The activity is cast to AppCompatActivity for the multi-window helper, so any other Activity
     * type throws ClassCastException here.
     */
    public SheetProtectCancelPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;

        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }


    /**
     * Uses the edit field's window token, so edit must already be bound by initView.
     */
    private void closeSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }


    /**
     * Lets the helper work out a card height from the listed views, with null in place of the
     * error line while it is hidden, and the current height as its starting value, then applies
     * the result.
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();

        layoutParams.height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, sure, cancel, passwordHint, edit, passwordError.getVisibility() == View.VISIBLE ? passwordError : null, showPwdText, showPwdLayout, btnLayout}, layoutParams.height);

        baseLayout.setLayoutParams(layoutParams);
    }


    /**
     * Unregisters the global-layout listener after dismissing, because onGlobalLayout removes
     * itself only after six counted layouts.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        edit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Sets the card width, margins and height and the child margins for three cases: portrait
     * phone layout, which uses dimension resources and leaves the height alone; window mode code
     * 1, which uses full width and fixed dp margins; and any other mode, split by device
     * orientation. Heights are dp values passed through dp2px.
     */
    protected void initLayout(int windowModeCode) {
        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) (title.getLayoutParams());
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) (cancel.getLayoutParams());
        LinearLayout.LayoutParams sureParams = (LinearLayout.LayoutParams) (sure.getLayoutParams());
        RelativeLayout.LayoutParams showPwdParams = (RelativeLayout.LayoutParams) (showPwdLayout.getLayoutParams());
        RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams) (btnLayout.getLayoutParams());

        // Stays 0 on the portrait branch, where baseParams.height is never assigned.
        int baseHeight = 0;
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            baseParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            baseParams.setMargins(margin, margin, margin, margin);
        } else {
            if (1 == windowModeCode) {
                baseParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                baseParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));

                titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), DensityUtil.dp2px(24));
                cancelParams.setMargins(DensityUtil.dp2px(62), DensityUtil.dp2px(12), DensityUtil.dp2px(62), DensityUtil.dp2px(12));
                sureParams.setMargins(DensityUtil.dp2px(62), 0, DensityUtil.dp2px(62), DensityUtil.dp2px(12));

                // The visible error line takes room, so the card grows from 335 to 350 dp while
                // the gap above the show-password row narrows from 22 to 12 dp.
                if (passwordError.getVisibility() == View.VISIBLE) {
                    baseHeight = 350;
                    showPwdParams.setMargins(0, DensityUtil.dp2px(12), 0, DensityUtil.dp2px(2));
                } else {
                    baseHeight = 335;
                    showPwdParams.setMargins(0, DensityUtil.dp2px(22), 0, DensityUtil.dp2px(2));
                }
                baseParams.height = DensityUtil.dp2px(baseHeight);
                // This local lookup hides the showPwdText field of the same name.
                TextView showPwdText = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_text);
                // TextView.setTextSize(float) uses scaled pixels, so this text still follows the
                // user's font scale.
                showPwdText.setTextSize(14);
            } else {
                baseParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                baseParams.setMargins(margin, margin, margin, margin);

                Configuration config = getResources().getConfiguration();
                if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), DensityUtil.dp2px(20));
                    cancelParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    sureParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    groupParams.setMargins(0, DensityUtil.dp2px(6), 0, DensityUtil.dp2px(6));

                    // Landscape works like mode 1: 301 dp with the error line and 286 dp without,
                    // with the show-password top gap going from 23 down to 11 dp.
                    if (passwordError.getVisibility() == View.VISIBLE) {
                        baseHeight = 301;
                        showPwdParams.setMargins(0, DensityUtil.dp2px(11), 0, DensityUtil.dp2px(2));
                    } else {
                        baseHeight = 286;
                        showPwdParams.setMargins(0, DensityUtil.dp2px(23), 0, DensityUtil.dp2px(2));
                    }
                } else {
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(48), DensityUtil.dp2px(28), DensityUtil.dp2px(22));
                    cancelParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(17), DensityUtil.dp2px(13), DensityUtil.dp2px(23));
                    sureParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(34), DensityUtil.dp2px(13), DensityUtil.dp2px(17));
                    groupParams.setMargins(0, DensityUtil.dp2px(13), 0, DensityUtil.dp2px(6));
                    // Top gap of 16 dp with the error line and 42 dp without; the card is 372 dp
                    // tall in both cases.
                    showPwdParams.setMargins(0, DensityUtil.dp2px(passwordError.getVisibility() == View.VISIBLE ? 16 : 42), 0, DensityUtil.dp2px(2));

                    baseHeight = 372;
                }
                baseParams.height = DensityUtil.dp2px(baseHeight);
            }
        }

        RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) (edit.getLayoutParams());
        // Scales the field height by the font scale; for example, a 48 px dimension at fontScale
        // 1.3 gives (int) 62.4 = 62 px.
        shadowParams.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_open_password_edit_height) * activity.getResources().getConfiguration().fontScale);


        baseLayout.setLayoutParams(baseParams);

        // On every branch the dialog window ends up full width and pinned to the bottom of the
        // screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    protected void initView() {
        // Runs from onViewCreated, before onStart first calls initLayout, which reads the fields
        // bound here.
        super.initView();
        title = rootView.findViewById(R.id.textView_protect_title);
        passwordHint = rootView.findViewById(R.id.yozo_id_open_password_hint);
        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        passwordShowCheck = rootView.findViewById(R.id.checkbox_show_password);
        // Unchecked before its listener is set below, so the text starts masked and no change
        // callback fires here.
        passwordShowCheck.setChecked(false);
        edit = rootView.findViewById(R.id.et_password);
        edit.requestFocus();
        showPwdLayout = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout);
        cancel = rootView.findViewById(R.id.textView_cancel);
        sure = rootView.findViewById(R.id.textView_ok);
        passwordError = rootView.findViewById(R.id.textView_password_wrong);
        // Starts hidden; a rejected password in the confirm handler is what makes it visible.
        passwordError.setVisibility(View.GONE);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        btnLayout = rootView.findViewById(R.id.yozo_id_open_password_btn_layout);
        showPwdText = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_text);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables the confirm button, and any text enables it and hides
                // the error line, which changes the heights that initLayout picks.
                if (s.length() > 0) {
                    sure.setEnabled(true);
                    if (passwordError != null) {
                        passwordError.setVisibility(View.GONE);
                    }
                } else {
                    sure.setEnabled(false);
                }


                // Layout is redone on each change because the error visibility may just have
                // changed; the measured height is applied only once the field has laid out at
                // least one line.
                initLayout(UiUtil.getWindowModeCode(activity));

                if (edit.getLineCount() > 0) {
                    reCalculateLayoutHeight();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Inserts longer than one character, such as a paste, are rebuilt without newline
        // characters; a single character returns null and is kept as typed.
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && source.length() > 1) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    for (int i = 0; i < source.length(); i++) {
                        if (source.charAt(i) != '\n') {
                            ssb.append((source.charAt(i)));
                        }
                    }
                    return ssb;
                }
                return null;
            }
        }});
        // Text starts masked by PasswordMasker; checking the box swaps in
        // HideReturnsTransformationMethod so the text shows plainly.
        edit.setTransformationMethod(asteriskPasswordTransfor);
        passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Each swap also moves the cursor to the end of the text, unless getText returns
                // null.
                if (compoundButton.isChecked()) {
                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Editable etext = edit.getText();
                    if (etext == null) {
                        return;
                    }
                    edit.setSelection(etext.length());
                } else {
                    edit.setTransformationMethod(asteriskPasswordTransfor);
                    Editable etext = edit.getText();
                    if (etext == null) {
                        return;
                    }
                    edit.setSelection(etext.length());
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // A false answer shows the error line and clears the field, and the clearing,
                    // through the text watcher, disables confirm while leaving the error visible.
                    // A true answer dismisses. With no callback set, the click does nothing.
                    if (!callback.passwordSure(edit.getText().toString())) {
                        if (passwordError != null) {
                            passwordError.setVisibility(View.VISIBLE);
                        }
                        edit.setText("");
                    } else {
                        dismiss();
                    }
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then hides the keyboard before reporting the cancel to the
                // callback.
                dismiss();
                closeSoftInput();
                callback.passwordCancel();
            }
        });

        TouchFeedback.attachAlphaFeedback(context, cancel);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // The current title text is the fallback, so a missing key leaves the title unchanged.
            String title0 = arguments.getString(TITLE, title.getText().toString());
            title.setText(title0);
        }

        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(sure, 60);
        VivoPhoneToolsUtil.setFontWeight(cancel, 60);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the multi-window helper as an update request.
        multiWindowHelper.requestUpdate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null container this returns the inflated layout itself, and initView looks up
        // every view under rootView.
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_sheet_protect_cancel_phone, container);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the fragment manager, the dialog has no callback to check the password, so
        // it closes before its view is made.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clears the decor padding so the full-width window set by initLayout reaches the screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Reset on each start so the global-layout listener again gets up to six passes before
        // removing itself.
        layoutCount = 0;

        initLayout(UiUtil.getWindowModeCode(activity));

        // onGlobalLayout then reapplies the layout once the field has text lines, correcting sizes
        // that were measured before the first layout.
        edit.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initView and onStart, both of which reach initLayout, which writes this
        // window's attributes.
        window = getDialog().getWindow();
        View windowDecorView = window.getDecorView();
        if (windowDecorView != null) {
            windowDecorView.setEnabled(false);
        }
        // With back cancel and outside-touch cancel both off, only the confirm and cancel buttons
        // close the dialog.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Focuses the view at once and asks for the keyboard 300 ms later on the Timer thread; the
     * timer cancels itself after that single run.
     */
    public void showSoftInputWindow(final View view) {
        view.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(view, 0);
                }
                timer.cancel();
            }
        }, 300);
    }

    @Override
    public void onMultiWindowModeChanged(int windowModeCode, int screenWidth, int decorResID, int positionX, int positionY, int actionBarHeight) {
        // Reuses the same layout pass as text changes, using the mode code the helper reports.
        initLayout(windowModeCode);
        if (edit.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }


    @Override
    public void onGlobalLayout() {
        // Only passes where the field already has lines are counted; earlier passes are ignored
        // and do not move the counter toward removal.
        if (edit.getLineCount() > 0) {
            layoutCount += 1;

            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            if (layoutCount > 5) {
                edit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
