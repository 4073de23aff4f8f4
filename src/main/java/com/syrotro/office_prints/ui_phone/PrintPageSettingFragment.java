/*
 * Full-screen dialog for page setup: paper size, paper direction and, when isSS is true, the page
 * header and footer kinds. The layout's buttons call the inner Click class, which opens a picker
 * dialog for each setting. On a pick it stores the position, updates the label and calls
 * callback.onCall(position, key), where the key is one of the four public strings so the caller
 * can tell the settings apart. Labels come from string-array resources, so the stored indices must
 * be valid positions in those arrays.
 */
package com.syrotro.office_prints.ui_phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office_prints.BaseDialogFragment;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityPrintPageSettingBinding;
import com.syrotro.office_prints.dialog.PaperDirectionDialog;
import com.syrotro.office_prints.dialog.PaperSelectBottomDialog;

import java.util.Arrays;

public class PrintPageSettingFragment extends BaseFullScreenDialog {

    public static final String SIZE = "paper size";
    public static final String DIRECTION = "paper direction";
    public static final String PAGEHEADER = "paper header";
    public static final String PAGEFOOTER = "paper footer";

    ActivityPrintPageSettingBinding binding;
    /**
     * Index into paperType, the paper_type array; the constructor value must be a valid position
     * or initView throws.
     */
    private int paperSize;
    /**
     * 0 shows as horizontal and any other value as vertical, through setPaperDirection.
     */
    private int paperDirection;
    String[] paperType;
    private String[] pageHeader;
    /**
     * Header and footer kinds both index the same label array, page_header_and_footer.
     */
    private int pageHeaderType = 0;
    private int pageFooterType = 0;
    private boolean isSS;

    /**
     * direction comes before size in the arguments, the reverse of the field order.
     */
    public PrintPageSettingFragment(int direction, int size, Callback callback, boolean isSS, int pageHeaderType,
        int pageFooterType) {
        this.paperSize = size;
        this.paperDirection = direction;
        this.callback = callback;
        this.isSS = isSS;
        this.pageHeaderType = pageHeaderType;
        this.pageFooterType = pageFooterType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_print_page_setting, container, false);
        return binding.getRoot();
    }

    @Override
    protected void initView() {
        binding.setClick(new Click());
        // paperType is loaded here, before the size picker reads it.
        paperType = getResources().getStringArray(R.array.paper_type);
        setPaperDirection(paperDirection);
        binding.paperSize.setText(paperType[paperSize]);
    }

    @Override
    protected void loadData() {
        // The header and footer pickers read pageHeader, and only this method fills it.
        pageHeader = getResources().getStringArray(R.array.page_header_and_footer);
        // Without isSS the header and footer row is hidden and its labels are never set.
        if (isSS) {
            binding.ssLl.setVisibility(View.VISIBLE);
            binding.pageHeader.setText(pageHeader[pageHeaderType]);
            binding.pageFooter.setText(pageHeader[pageFooterType]);
        } else {
            binding.ssLl.setVisibility(View.GONE);
        }
    }

    public class Click {
        public void back() {
            dismiss();
        }

        public void setPageSize() {
            // The picker opens on the current size, and the chosen position is kept so the next
            // opening starts there.
            PaperSelectBottomDialog dialog = new PaperSelectBottomDialog(paperSize,
                getString(R.string.yozo_ui_paper_size), Arrays.asList(paperType));
            dialog.setOnClicksListener(new BaseDialogFragment.OnClicksListener() {
                @Override
                public void onclick(int position) {
                    paperSize = position;
                    binding.paperSize.setText(paperType[position]);
                    // position is the array index, not the label text; SIZE tells the caller which
                    // setting changed.
                    callback.onCall(position, SIZE);
                }
            });
            // getActivity() is dereferenced, so the dialog must still be attached to an activity.
            dialog.show(getActivity().getSupportFragmentManager(), "PaperSelectBottomDialog");
        }

        public void setPageDirection() {
            // Unlike the list pickers, this dialog takes a context and the current direction and
            // reports through its own ClickListener.
            PaperDirectionDialog dialog = new PaperDirectionDialog(getContext(), paperDirection);
            dialog.setOnClickListener(new PaperDirectionDialog.ClickListener() {
                @Override
                public void click(int position) {
                    paperDirection = position;
                    // The label is redrawn through setPaperDirection so the mapping from 0 stays
                    // the same as at start.
                    setPaperDirection(paperDirection);
                    callback.onCall(position, DIRECTION);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "PaperDirectionDialog");
        }

        public void setPageHeader() {
            // Header and footer pickers list the same labels and differ only in title, stored
            // field and the key sent to callback.
            PaperSelectBottomDialog dialog = new PaperSelectBottomDialog(pageHeaderType,
                getString(R.string.yozo_ui_print_page_header), Arrays.asList(pageHeader));
            dialog.setOnClicksListener(new BaseDialogFragment.OnClicksListener() {
                @Override
                public void onclick(int position) {
                    pageHeaderType = position;
                    binding.pageHeader.setText(pageHeader[position]);
                    callback.onCall(position, PAGEHEADER);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "PaperSelectBottomDialog");
        }

        public void setPageFooter() {
            PaperSelectBottomDialog dialog = new PaperSelectBottomDialog(pageFooterType,
                getString(R.string.yozo_ui_print_page_footer), Arrays.asList(pageHeader));
            dialog.setOnClicksListener(new BaseDialogFragment.OnClicksListener() {
                @Override
                public void onclick(int position) {
                    pageFooterType = position;
                    binding.pageFooter.setText(pageHeader[position]);
                    callback.onCall(position, PAGEFOOTER);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "PaperSelectBottomDialog");
        }
    }

    private void setPaperDirection(int paperDirection) {
        // Any direction other than 0, including values outside 0 and 1, shows as vertical.
        binding.pagerDirection.setText(
            paperDirection == 0 ? getString(R.string.yozo_ui_Horizontal) : getString(R.string.yozo_ui_Vertical));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Dereferences binding, so onCreateView must have run first.
        ImmersionBar.with(this).i0(binding.llMainTopTab).g0(true)
            .L(true).D();
    }
}
