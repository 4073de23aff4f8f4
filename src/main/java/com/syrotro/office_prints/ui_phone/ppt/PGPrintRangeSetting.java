/*
 * Lets the user choose which slides to print and reports each choice to the caller through
 * callback.onCall(type, content). The type field holds the mode: 0 for all slides, 1 for the
 * current slide, 2 for slides picked in a PrintPGSelectFragment grid, and 3 for a typed range.
 * Modes 0 and 1 report at once. Mode 2 reports when the grid confirms, sending comma-joined
 * zero-based indices. Mode 3 reports only from Back, after setCustomize has checked the text. The
 * selectedPage list goes to the grid by reference, so the grid edits it in place and the choice
 * lasts while this dialog lives.
 */
package com.syrotro.office_prints.ui_phone.ppt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.g;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityPgPrintRangeBinding;
import com.syrotro.office_prints.utils.StringOperation;
import com.syrotro.utils.ActivityStatusBarUtil;

import emo.main.MainApp;

import java.util.ArrayList;
import java.util.List;

public class PGPrintRangeSetting extends BaseFullScreenDialog {

    public static final String PRINTRANGE = "print range";

    ActivityPgPrintRangeBinding binding;
    private int type = 0;

    /**
     * Text the caller passed in; loadData puts it unchanged into the field that matches mode 2 or
     * 3.
     */
    private String content;

    /**
     * Zero-based slide indices as strings. It starts empty, so the grid ticks every slide the
     * first time it opens; setSelectedPage refills it afterwards.
     */
    private List < String > selectedPage = new ArrayList < > ();

    public PGPrintRangeSetting(int type, String content, Callback callback) {
        this.callback = callback;
        this.type = type;
        this.content = content;
    }

    public class Click {

        /**
         * Reports mode 1 with no content and disables the custom box, but leaves the dialog open.
         */
        public void currentPage() {
            binding.customizeString.setEnabled(false);
            type = 1;

            callback.onCall(type, null);
        }

        /**
         * Only enables typing; nothing is reported until Back checks the text.
         */
        public void customize() {
            type = 3;
            binding.customizeString.setEnabled(true);

        }

        public void All() {
            type = 0;

            callback.onCall(type, null);
            binding.customizeString.setEnabled(false);
        }

        /**
         * The result arrives in onPagesSelected once the grid confirms; until then the caller has
         * not been told about mode 2.
         */
        public void selectPage() {
            type = 2;

            new PrintPGSelectFragment(selectedPage, (second, content) -> {
                onPagesSelected(second, content);
            }).show(getActivity().getSupportFragmentManager(),
                "PrintPGSelectFragment");
            binding.customizeString.setEnabled(false);
        }

        /**
         * The dialog closes in every case. Only a mode-3 text that passes setCustomize is
         * reported, so rejected text is dropped after its toast.
         */
        public void Back() {
            if (type == 3 && setCustomize()) {
                if (type == 3) {
                    callback.onCall(type, binding.customizeString.getText()
                        .toString()
                        .trim());
                }
            }
            dismiss();
        }
    }

    /**
     * Stores and shows the grid's choice before passing it on; second is the mode the grid sends,
     * which is 2.
     */
    private void onPagesSelected(int second, String content) {
        setSelectedPage(content);

        callback.onCall(second, content);
    }

    /**
     * Checks only the shape of the typed range and shows a toast when it rejects it. With commas,
     * every piece must satisfy StringOperation.isNumeric or be two such parts around exactly one
     * dash, so "1,3-5" passes. A piece with no dash that fails isNumeric returns false with no
     * toast. Without commas, a plain number must parse and be at most the slide count, and a dash
     * form must have exactly one dash.
     */
    private boolean setCustomize() {

        String str = binding.customizeString.getText()
            .toString()
            .trim();
        if (str.contains(",")) {
            //用逗号分割，先排除数字或者是数字范围，再判断是不是数字加减号
            String[] strings = str.split(",");
            for (String s : strings) {
                if (!StringOperation.isNumeric(s)) {
                    if (s.contains("-")) {
                        String temp = s.replace("-", "");
                        // The count of removed characters is the dash count: "3-5" becomes "35",
                        // one character shorter, so it holds exactly one dash.
                        if (s.length() - temp.length() == 1 && StringOperation.isNumeric(temp)) {
                            continue;
                        } else {
                            Toast.makeText(getContext(),
                                getString(R.string.yozo_ui_customize_range_error),
                                Toast.LENGTH_SHORT)
                                .show();
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            //合法字符
            return true;

        } else {
            if (!str.contains("-")) {
                int page;
                try {
                    page = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error), Toast.LENGTH_SHORT)
                        .show();
                    return false;
                }
                // Only the upper bound is compared with the slide count: with 10 slides, "12" is
                // rejected and "7" is accepted.
                if (page <= MainApp.getInstance()
                    .getSlideCount()) {
                    return true;
                } else {
                    Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error), Toast.LENGTH_SHORT)
                        .show();
                    return false;
                }
            } else {
                String temp = str.replace("-", "");
                if (str.length() - temp.length() == 1 && StringOperation.isNumeric(temp)) {
                    return true;
                } else {
                    Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error), Toast.LENGTH_SHORT)
                        .show();
                    return false;
                }

            }

        }
    }

    /**
     * Replaces the kept selection with the grid's zero-based indices and shows them one-based, so
     * "0,2" is shown as "1,3". Empty input returns early and leaves the old list and text. A piece
     * that is not an integer makes Integer.parseInt throw.
     */
    private void setSelectedPage(String pages) {
        if (pages.isEmpty()) {
            return;
        }
        String[] splitPage = pages.split(",");
        selectedPage.clear();
        for (String s : splitPage) {
            selectedPage.add(s);
        }
        StringBuffer contents = new StringBuffer();
        for (int i = 0; i < splitPage.length; i++) {
            int j = Integer.parseInt(splitPage[i]);
            j++;
            contents.append(j);


            if (i < splitPage.length - 1) {
                contents.append(",");
            }
        }

        binding.selectString.setText(contents.toString());

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        g  with = g.q0(this);
        with.i0(binding.llMainTopTab);
        with.g0(true);
        with.L(true);
        with.D();
    }

    @Override
    protected void initView() {
        ActivityStatusBarUtil.setupStatusBarStyle2(getActivity(), R.id.ll_main_top_tab);
        binding.setClick(new Click());
    }

    @Override
    protected void loadData() {

        // Checks the option for the incoming mode. Modes 0 to 2 break out to disable the custom
        // box, and mode 3 fills and enables it. Any other value returns and leaves the views as
        // inflated.
        switch(type) {
            case 0:
                binding.all.setChecked(true);
                break;
            case 1:
                binding.currentPage.setChecked(true);
                break;
            case 2:
                binding.selectPage.setChecked(true);
                binding.selectString.setText(content);
                break;
            case 3:
                binding.rangeCustomize.setChecked(true);
                binding.customizeString.setText(content);
                binding.customizeString.setEnabled(true);
                return;
            default:
                return;
        }
        binding.customizeString.setEnabled(false);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // binding stays null until this runs, and every other method here reads it.
        binding = (ActivityPgPrintRangeBinding) DataBindingUtil.inflate(inflater,
            R.layout.activity_pg_print_range,
            container,
            false);
        View view = binding.getRoot();

        return view;

    }


}
