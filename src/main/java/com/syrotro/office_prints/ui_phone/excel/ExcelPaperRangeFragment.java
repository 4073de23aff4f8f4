/*
 * Lets the user choose between printing all pages and a custom page range, and reports the choice
 * through the inherited callback with code 1 for all or 2 for custom. initView seeds the radio
 * state and range text from currentChoose. RangeChange, set as the layout's radioChoose variable,
 * switches the selection via select, opens a PageNumPickerDialog to fill the range text, and on
 * back validates custom text before reporting it and dismissing. content holds the range as
 * "start-end" and seeds the picker.
 */
package com.syrotro.office_prints.ui_phone.excel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.g;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityExcelPaperRangeBinding;
import com.syrotro.office_prints.dialog.PageNumPickerDialog;
import com.syrotro.office_prints.utils.StringOperation;
import com.syrotro.office_prints.vm.PrintPageRangeViewModle;

import java.util.Objects;

public class ExcelPaperRangeFragment extends BaseFullScreenDialog {
    ActivityExcelPaperRangeBinding binding;
    private PrintPageRangeViewModle viewModle;
    /**
     * Keys that select switches on; as final fields with literal values they are constants, which
     * switch case labels require.
     */
    private final String
            ALL = "all",
            CUSTOMIZE = "customize";
    /**
     * currentChoose is 1 for all pages and 2 for custom; any other value leaves both options
     * unselected in initView.
     */
    private int currentChoose = 1,
            maxPage;
    /**
     * Range text in "start-end" form such as "3-7"; setCustomize splits it on "-" and parses both
     * parts.
     */
    private String content;


    public ExcelPaperRangeFragment(int currentChoose, String content, int maxPage, Callback callback) {
        this.currentChoose = currentChoose;
        this.content = content;
        this.callback = callback;
        this.maxPage = maxPage;
    }

    private void initContent() {
        String[] numberString = content.split("-");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        g with = g.q0(this);
        with.i0(binding.llMainTopTab);
        with.g0(true);
        with.L(true);
        with.D();
    }

    @Override
    protected void initView() {
        binding.setRadioChoose(new RangeChange());
        // In all mode the range is rewritten to the full span, e.g. maxPage 12 gives "1-12", shown
        // in a disabled field.
        switch (currentChoose) {
            case 1:
                binding.rangeAll.setSelected(true);
                binding.customizeString.setEnabled(false);
                binding.customizeString.setText("1-" + maxPage);
                content = "1-" + maxPage;
                break;
            case 2:
                binding.rangeCustomize.setSelected(true);
                currentChoose = 2;
                binding.customizeString.setEnabled(true);
                // Custom mode restores the range passed to the constructor and leaves it editable.
                binding.customizeString.setText(content);
                break;
            default:
                break;
        }

    }

    /**
     * Returns true when the text is acceptable and false, after a toast, otherwise. With a dash,
     * there must be exactly one dash and the rest must pass StringOperation.isNumeric: "3-7"
     * leaves "37" and passes, "3-7-9" drops two characters and fails. Text without a dash returns
     * true unchecked.
     */
    private boolean isStringIllegal() {
        String number = binding.customizeString.getText().toString().trim();
        if (number.contains("-")) {
            String num = number.replace("-", "");
            if (!((number.length() - num.length() == 1) && StringOperation.isNumeric(num))) {
                Toast.makeText(getContext(), getString(R.string.yozo_ui_customize_range_error), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_excel_paper_range, container, false);
        return binding.getRoot();
    }

    public class RangeChange {

        private void setCustomizeText(String s) {
            binding.customizeString.setText(s);
        }

        /**
         * Reports all-pages mode at once with a null range, without dismissing.
         */
        public void all() {
            select(ALL);
            callback.onCall(currentChoose, null);
        }

        /**
         * The keyboard is hidden first. In custom mode, empty text toasts and keeps the dialog
         * open, valid text is reported trimmed and the dialog closes, and invalid text stays open
         * after isStringIllegal's toast. Any other mode reports 1 and closes.
         */
        public void back() {
            InputUtil.hideInput(Objects.requireNonNull(getContext()), getView());
            if (currentChoose == 2) {
                try {
                    if (binding.customizeString.getText().toString().isEmpty()) {
                        Toast.makeText(ExcelPaperRangeFragment.this.getContext(), getString(R.string.yozo_ui_customize_range_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (isStringIllegal()) {
                        callback.onCall(2, binding.customizeString.getText().toString().trim());
                        ExcelPaperRangeFragment.this.dismiss();
                    }
                } catch (NullPointerException e) {
                    Toast.makeText(ExcelPaperRangeFragment.this.getContext(), getString(R.string.yozo_ui_customize_range_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                callback.onCall(1, null);
                ExcelPaperRangeFragment.this.dismiss();
            }
        }


        public void customize() {
            select(CUSTOMIZE);
        }


        /**
         * Both options are cleared first so that, for ALL or CUSTOMIZE, exactly one ends up
         * selected; any other type leaves both cleared and currentChoose unchanged. The range text
         * is not touched here.
         */
        public void select(String type) {
            binding.rangeAll.setSelected(false);
            binding.rangeCustomize.setSelected(false);
            switch (type) {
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

                default:
                    break;
            }

        }

        /**
         * All mode seeds the picker with 1 to maxPage; custom mode parses the two ends of content.
         * The chosen value only rewrites the text field, not content.
         */
        public void setCustomize() {
            PageNumPickerDialog pageNumPickerDialog;
            if (currentChoose == 1) {
                pageNumPickerDialog = new PageNumPickerDialog(maxPage, 1, maxPage);
            } else {
                String[] page = content.split("-");
                pageNumPickerDialog = new PageNumPickerDialog(maxPage, Integer.parseInt(page[0]), Integer.parseInt(page[1]));
            }

            pageNumPickerDialog.setOnChosenListener(s -> {
                setCustomizeText(s);
            });
            pageNumPickerDialog.show(getActivity().getSupportFragmentManager(), "PageNumPickerDialog");

        }
    }
}
