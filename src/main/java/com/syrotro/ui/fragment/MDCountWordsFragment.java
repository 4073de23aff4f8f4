/*
 * Shows a bottom-anchored dialog with four document statistics: pages, words, characters without
 * blanks, and all characters. initCalculateList gets a list from MainApp.getActionValue on a new
 * thread and delivers it on the main thread. initView binds that stream to an observer. The
 * observer first puts a loading text in each row, then replaces it with the list's values at
 * indices 1 to 4. initLayout sizes and places the window from windowMode, fold state and
 * orientation, and loadData wires the close button.
 */
package com.syrotro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.architecture.tools.RxBaseObserver;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreCountWordBinding;
import com.syrotro.utils.WidgetUtil;

import emo.main.MainApp;
import emo.main.Utils;
import emo.utils.UiUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 首页-更多-全文字数
 */
public class MDCountWordsFragment extends BaseDialogFragment {

    /**
     * Set in onCreateView; initLayout, initView, setText and loadData all read its views, so they
     * must run after inflation.
     */
    YozoUiDialogMoreCountWordBinding binding;

    public MDCountWordsFragment(Activity activity) {
        super(activity, true);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the view is built in onCreateView through data binding rather than
        // from a layout id.
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setStyle reads isLandscape, which picks between the two dialog styles.
        getWindowMode();
        setStyle(STYLE_NORMAL, isLandscape ? R.style.moreDialogStyleOriginal : R.style.moreDialogStyleNew);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_more_count_word, container, false);
        return binding.getRoot();
    }

    /**
     * The dummy "" only triggers map, which casts the result of getActionValue(643) to a List.
     * subscribeOn moves that call to a fresh thread so it does not block the UI, and observeOn
     * brings the result back to the main thread where the observer changes views. In RxJava 2 a
     * null returned from map reaches the observer as an error, not as onNext.
     */
    private Observable<List> initCalculateList() {
        return Observable.just("")
                .map(s -> (List) MainApp.getInstance().getActionValue(643))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomDialog);

        // The -1 and -2 passed to setLayout are MATCH_PARENT and WRAP_CONTENT. Heights built with
        // virtualH add that extra pixel amount on top of the dp size.
        switch (windowMode) {
            case 0:
                // Folded device in mode 0 uses a fixed 452 dp width, and the content is padded 42
                // dp on the left and 20 dp on the right.
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(Utils.dip2px(getActivity(), 452), Utils.dip2px(getActivity(), 360) + virtualH);
                    int left = Utils.dip2px(getActivity(), 42);
                    binding.countWordCl.setPadding(left, Utils.dip2px(getActivity(), 15), Utils.dip2px(getActivity(), 20), 0);
                    binding.pageNumberT.setPadding(0, Utils.dip2px(getActivity(), 10), 0, 0);
                    binding.pageNumber.setPadding(0, Utils.dip2px(getActivity(), 10), 0, 0);
                } else if (!isLandscape) {
                    window.setLayout(-1, Utils.dip2px(getActivity(), 360) + virtualH);
                } else {
                    window.setLayout(Utils.dip2px(getActivity(), 452), Utils.dip2px(getActivity(), 288));
                }
                break;
            case 1:
            case 2:
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(-1, Utils.dip2px(getActivity(), 360) + virtualH);
                } else {
                    // Unfolded devices in modes 1 and 2 get a 330 dp high window through
                    // formatWindowParams, which also sets bottom-left gravity.
                    formatWindowParams(330);
                }
                break;
            case 5:
            case 6:
            case 7:
                window.setLayout(-1, Utils.dip2px(getActivity(), 360));
                break;
            case 3:
                window.setLayout(Utils.dip2px(getActivity(), 360), Utils.dip2px(getActivity(), 330));
                // Replaces the plain BOTTOM gravity set at the top of this method with
                // bottom-center for mode 3.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                break;
            case 4:
                // Mode 4 lets the height follow the content and reserves 70 dp of bottom padding
                // inside it.
                window.setLayout(-1, -2);
                binding.countWordCl.setPadding(Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 22), Utils.dip2px(getActivity(), 24), Utils.dip2px(getActivity(), 70));
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the window only when windowMode is 1, 2 or 3; otherwise it keeps the current size.
     * With navigation bar status -1 the width is full. With another status, a matching rotation
     * and edge pair narrows the width to windowWidthNoNavigationBar minus virtualH, e.g. 2400 -
     * 120 = 2280 px. Height is always hight converted from dp.
     */
    protected void formatWindowParams(int hight) {
        if (windowMode == 1 || windowMode == 2 || windowMode == 3) {
            if (WidgetUtil.getNavigationBarStatus(getActivity()) == -1) {
                window.setLayout(-1, Utils.dip2px(getActivity(), hight));
            } else {
                // && binds tighter than ||, so this means rotation 90 while not at the top edge,
                // or rotation 270 while at the top edge.
                if (displayRotation == Surface.ROTATION_90 && UiUtil.isNotAtTopEdge(getActivity()) || displayRotation == Surface.ROTATION_270 && !UiUtil.isNotAtTopEdge(getActivity())) {//竖屏手机从横屏判断
                    //有虚拟键盘，去掉虚拟键盘的高度
                    int width = windowWidthNoNavigationBar - virtualH;
                    window.setLayout(width, Utils.dip2px(getActivity(), hight));
                } else {
                    window.setLayout(-1, Utils.dip2px(getActivity(), hight));
                }
            }
        }
        // Set even when windowMode skipped the sizing branch above.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    }

    @Override
    protected void initView() {
        // Labels are read once; each label's length marks where the label color ends and the value
        // color begins in setText.
        String pageNumString = getString(R.string.yozo_ui_txt_option_text_view_count_page);
        String countsAndEnCountString = getString(R.string.yozo_ui_txt_option_text_view_count_all_words);
        String charactersNoBlankString = getString(R.string.yozo_ui_txt_option_text_all_characters_no_blank);
        String charactersString = getString(R.string.yozo_ui_txt_option_text_all_characters);
        RxBaseObserver<List> rxBaseObserver = new RxBaseObserver<List>() {
            @Override
            public void onBegin() {
                super.onBegin();
                String text = getString(R.string.yozo_ui_text_loading_data);
                // The label length passed as startIndex keeps the loading text in the value color.
                setText(binding.pageNumberT, pageNumString + text, pageNumString.length());
                setText(binding.countsAndEnCountT, countsAndEnCountString + text, countsAndEnCountString.length());
                setText(binding.charactersNoBlankT, charactersNoBlankString + text, charactersNoBlankString.length());
                setText(binding.charactersT, charactersString + text, charactersString.length());
            }

            @Override
            public void onNext(@NonNull List list) {
                try {
                    // Only indices 1 to 4 are read, and each is cast to Integer. Any exception,
                    // such as a short list or another element type, is swallowed. The rows set
                    // before it keep their numbers and the later rows keep the loading text.
                    if (list != null) {
                        setText(binding.pageNumberT, pageNumString + (Integer) list.get(1), pageNumString.length());
                        setText(binding.countsAndEnCountT, countsAndEnCountString + (Integer) list.get(2), countsAndEnCountString.length());
                        setText(binding.charactersNoBlankT, charactersNoBlankString + (Integer) list.get(3), charactersNoBlankString.length());
                        setText(binding.charactersT, charactersString + (Integer) list.get(4), charactersString.length());
                        setContentDescriptionSetting(list);
                    }
                } catch (Exception e) {
                }
                // Called whether or not the rows were updated.
                super.onNext(list);
            }

            @Override
            public void onRelease() {
                super.onRelease();
            }
        };
        // RxBaseHelper.bindOnUI subscribes the observer to the stream, starting the background
        // call.
        RxBaseHelper.bindOnUI(initCalculateList(), rxBaseObserver);
    }

    /**
     * Builds each row's accessibility text as label plus raw value, so it shows whatever the
     * element's toString gives. The page row also appends the a0000_PAGE unit string.
     */
    private void setContentDescriptionSetting(List cont) {
        binding.pageNumberCl.setContentDescription(getActivity().getResources().getString(R.string.yozo_ui_txt_option_text_view_count_page) + cont.get(1) + getActivity().getResources().getString(R.string.a0000_PAGE));
        binding.countsAndEnCountCl.setContentDescription(getActivity().getResources().getString(R.string.yozo_ui_txt_option_text_view_count_all_words) + cont.get(2));
        binding.charactersNoBlankCl.setContentDescription(getActivity().getResources().getString(R.string.yozo_ui_txt_option_text_all_characters_no_blank) + cont.get(3));
        binding.charactersCl.setContentDescription(getActivity().getResources().getString(R.string.yozo_ui_txt_option_text_all_characters) + cont.get(4));
    }

    /**
     * Colors [0, startIndex) with yozo_ui_b3b3b3 and [startIndex, end) with text_color_333333. For
     * example, label "Pages:" (6 chars) with text "Pages:12" colors 0–6 and 6–8. If startIndex is
     * past the end, setSpan throws; the exception is caught and the TextView keeps its previous
     * text.
     */
    private void setText(TextView textView, String spannableString, int startIndex) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
        try {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.yozo_ui_b3b3b3)),
                    0, startIndex
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.text_color_333333)),
                    startIndex, spannableString.length()
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    protected void loadData() {
        // The close button only dismisses the dialog; no other data is loaded here.
        binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
