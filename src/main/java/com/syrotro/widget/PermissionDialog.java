/*
 * Shows a permission dialog docked at the bottom, with two buttons that forward to a CallBack and
 * a body text whose two marked ranges open agreement dialogs. onCreateView inflates the layout,
 * points both buttons at this fragment's onClick and builds the clickable text. onStart then
 * positions the window. setOnClickLister must be called before a button is pressed, because
 * onClick calls the listener directly.
 */
package com.syrotro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.dialog.UserAgreementDialog;
import com.syrotro.office.home.ui.R;

public class PermissionDialog extends DialogFragment implements View.OnClickListener {

    private TextView cancle;
    private TextView ok;
    public CallBack listener;
    protected Window window;
    private Context context;

    /**
     * Dispatches by view id to the matching CallBack method; it does not dismiss the dialog, so
     * closing is left to the listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancle) {
            listener.clickCancle();
        } else if (v.getId() == R.id.btn_ok) {
            listener.clickOk();
        }
    }

    public interface CallBack {
        void clickOk();

        void clickCancle();
    }

    /**
     * Sets the style in the constructor so it is in place before the dialog is created.
     */
    public PermissionDialog(Context context) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.yozo_ui_dialog_style);
        this.context = context;
    }

    /**
     * The no-argument form used by the fragment manager when it rebuilds the fragment; it sets the
     * same style but stores no context.
     */
    public PermissionDialog() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.yozo_ui_dialog_style);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.permmision_layout, container, false);
        cancle = (TextView) rootView.findViewById(R.id.btn_cancle);
        ok = (TextView) rootView.findViewById(R.id.btn_ok);
        cancle.setOnClickListener(this);
        ok.setOnClickListener(this);


        //使协议文字高亮可点击
        Resources resources = rootView.getResources();
        TextView tv = (TextView) rootView.findViewById(R.id.permission_text);
        String str = resources.getString(R.string.yozo_ui_permission_text2);
        // The range boundaries come from the first and last occurrence of a fixed marker word, so
        // the string needs that marker at least once, because a missing marker yields -1 offsets.
        int start = str.indexOf("vivo",0);
        int end = str.lastIndexOf("vivo");

        SpannableStringBuilder builder =new SpannableStringBuilder();
        builder.append(str);

        // The updateDrawState overrides skip the super call, so the spans draw neither an
        // underline nor the link color; the color comes from the ForegroundColorSpan below.
        ClickableSpan stationService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy policy over the host activity, so getActivity must be non-null
                // when the span is tapped.
                UserAgreementDialog.userPrivacyPolicy(getContext()).show(getActivity().getSupportFragmentManager(), "UserAgreementDialog");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan userAgreement= new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UserAgreementDialog.userServiceAgreement(getContext()).show(getActivity().getSupportFragmentManager(), "UserAgreementDialog");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // With markers at 20 and 35 in a 50-character string, characters 20 to 34 open the service
        // agreement and 35 to 49 open the privacy policy; with only one marker the first range is
        // empty.
        builder.setSpan(stationService,end,str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(userAgreement,start,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A single color span covers both ranges, from the first marker to the end of the string.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yozo_ui_common_dialog_about_text_color)),
                start,str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        tv.setText(builder);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);//触摸dialog外侧，dialog不消失
        // The dialog window exists only once the dialog is created, so positioning happens here.
        window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // With bottom gravity, y lifts the window 30 px above the bottom edge.
        params.y = 30;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets the listener that onClick calls; a later call replaces the earlier one.
     */
    public void setOnClickLister(CallBack call) {
        this.listener = call;
    }
}
