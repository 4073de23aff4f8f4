/*
 * Full-screen dialog where the user picks the print range: every page (1), a typed custom range
 * (2) or the current page (3). The RangeChange instance handed to the layout binding keeps exactly
 * one option marked and enables the text field only for the custom choice. Choosing all or current
 * reports at once through callback with no text. A custom range is reported only when the user
 * goes back with text that isStringIllegal accepts. binding is created in onCreateView and must
 * exist before initView or initImmersionBar run.
 */
package com.syrotro.office_prints.ui_phone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityPrintPageRangeBinding;
import com.syrotro.office_prints.utils.StringOperation;

import java.util.Objects;

public class PrintPageRangeFragment extends BaseFullScreenDialog {
    public static final String CURRENTTYPE = "current type";

    private final String ALL = "all";
    private final String CUSTOMIZE = "customize";
    private final String CURRENT = "current";

    /**
     * 1 all, 2 custom, 3 current; the constructor value decides which option initView marks, and
     * select updates it afterwards.
     */
    private int currentChoose = 1;
    private String content;

    /**
     * content is the previously typed range and is shown only when the starting choice is 2.
     */
    public PrintPageRangeFragment(int currentChoose, String content, Callback callback) {
        this.currentChoose = currentChoose;
        this.callback = callback;
        this.content = content;
    }

    ActivityPrintPageRangeBinding binding;

    @Override
    protected void initView() {
        binding.setRadioChoose(new RangeChange());
        // Only the custom choice leaves the text field enabled and filled with content, while the
        // others disable it; a value outside 1 to 3 marks nothing.
        switch (currentChoose) {
            case 1:
                binding.rangeAll.setSelected(true);
                binding.customizeString.setEnabled(false);
                break;
            case 2:
                binding.rangeCustomize.setSelected(true);
                currentChoose = 2;
                binding.customizeString.setText(content);
                break;
            case 3:
                binding.rangeCurrent.setSelected(true);
                binding.customizeString.setEnabled(false);
                currentChoose = 3;
                break;
        }
    }

    @Override
    protected void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_print_page_range, container, false);
        return binding.getRoot();
    }

    //检测自定义字符串
    private boolean isStringIllegal() {
        // Despite the name, returns true when the trimmed entry is acceptable. With commas, each
        // part that isNumeric rejects must hold exactly one dash with the rest numeric, so "1,3-5"
        // passes and "1,3--5" shows the error toast and fails; a rejected part without a dash
        // fails with no toast.
        String string = binding.customizeString.getText().toString().trim();
        if (string.contains(",")) {
            String[] splits = string.split(",");
            for (String s : splits) {
                if (!StringOperation.isNumeric(s)) {
                    if (s.contains("-")) {
                        // Comparing lengths before and after removing the dashes counts them, so
                        // "3-5" gives a difference of 1 and passes when "35" is numeric.
                        String n = s.replace("-", "");
                        if ((s.length() - n.length()) != 1 || !StringOperation.isNumeric(n)) {
                            Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } else if (string.contains("-")) {
            String n = string.replace("-", "");
            if ((string.length() - n.length()) == 1 && StringOperation.isNumeric(n)) {
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // An entry with neither comma nor dash is accepted without further checks here.
            return true;
        }
    }

    public class RangeChange {
        /**
         * Clears all three options before marking the one named by flag; an unknown flag leaves
         * none marked and currentChoose unchanged.
         */
        public void select(String flag) {
            binding.rangeAll.setSelected(false);
            binding.rangeCustomize.setSelected(false);
            binding.rangeCurrent.setSelected(false);
            switch (flag) {
                case ALL:
                    binding.rangeAll.setSelected(true);
                    currentChoose = 1;
                    binding.customizeString.setEnabled(false);
                    break;

                case CUSTOMIZE:
                    binding.rangeCustomize.setSelected(true);
                    currentChoose = 2;
                    binding.customizeString.setEnabled(true);
                    break;

                case CURRENT:
                    binding.rangeCurrent.setSelected(true);
                    currentChoose = 3;
                    binding.customizeString.setEnabled(false);
                    break;
            }
        }

        public void all() {
            select(ALL);
            // Reports right away with no text but leaves the dialog open.
            callback.onCall(currentChoose, null);
        }

        public void customize() {
            // Only enables typing; the custom choice is reported later from back.
            select(CUSTOMIZE);
        }

        public void current() {
            select(CURRENT);
            callback.onCall(currentChoose, null);
        }

        public void back() {
            // Hides the keyboard first; requireNonNull throws if the dialog has no context, and
            // that throw is outside the try below.
            InputUtil.hideInput(Objects.requireNonNull(getContext()), getView());
            if (currentChoose == 2) {
                try {
                    // An empty field shows the error toast and returns, keeping the dialog open
                    // for correction.
                    if (binding.customizeString.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An accepted entry is reported trimmed and the dialog closes. A rejected one
                    // is not reported, and control falls through to the dismiss below.
                    if (isStringIllegal()) {
                        callback.onCall(currentChoose, binding.customizeString.getText().toString().trim());
                        dismiss();
                        return;
                    }
                } catch (NullPointerException nullPointerException) {
                    Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached for the all and current choices and for a rejected custom entry.
            dismiss();
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Dereferences binding, so onCreateView must have run first.
        ImmersionBar.with(this).i0(binding.llMainTopTab).g0(true)
            .L(true).D();
    }
}
