/*
 * Connects the paper-range layout's six clickable views to a RangeChange handler. The constructor
 * takes the views from a nine-slot array filled by mapBindings, creates one click forwarder for
 * each source id from 1 to 6, and marks the binding dirty. executeBindings then attaches the
 * forwarders. Each click reaches _internalCallbackOnClick, which reads the current handler at that
 * moment, so replacing the handler needs no reattachment. A lock on this guards the dirty flags
 * shared by the setters and the rebind pass.
 */
package com.syrotro.office_prints.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syrotro.architecture.binding.ViewThrottleBindingAdapter;
import com.syrotro.office_prints.BR;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment;

public class ActivityExcelPaperRangeBindingImpl extends ActivityExcelPaperRangeBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_main_top_tab, 7);
        sViewsWithIds.put(R.id.iv_main_title, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback49;

    @Nullable
    private final android.view.View.OnClickListener mCallback48;
    @Nullable
    private final android.view.View.OnClickListener mCallback52;
    @Nullable
    private final android.view.View.OnClickListener mCallback53;
    @Nullable
    private final android.view.View.OnClickListener mCallback50;
    @Nullable
    private final android.view.View.OnClickListener mCallback51;

    public ActivityExcelPaperRangeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover indices 0 through 8: slots 7 and 8 come from sViewsWithIds, and the
        // rest come from tagged views in the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityExcelPaperRangeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: 6 is customizeString, 1 imTitleBarMenuUser, 8 ivMainTitle, 7
        // llMainTopTab, 2 rangeAll and 4 rangeCustomize, while 0, 3 and 5 stay private to this
        // class.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            );
        // Clearing the tags removes the binding markers left in the layout once the views have
        // been found.
        this.customizeString.setTag(null);
        this.imTitleBarMenuUser.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.rangeAll.setTag(null);
        this.rangeCustomize.setTag(null);
        setRootTag(root);
        // listeners
        mCallback49 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        mCallback48 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        mCallback52 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 5);
        mCallback53 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 6);
        mCallback50 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback51 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 4);
        // Makes the first executeBindings attach all listeners, and also replaces the all-ones
        // initial flags with just 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, so a pending 0x1 bit is cleared; executeBindings does
                // no view work for 0x1 alone.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.radioChoose == variableId) {
            setRadioChoose((ExcelPaperRangeFragment.RangeChange) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRadioChoose(@Nullable ExcelPaperRangeFragment.RangeChange RadioChoose) {
        this.mRadioChoose = RadioChoose;
        synchronized(this) {
            // Sets only bit 0x1, which executeBindings does not act on: the listeners already
            // attached read mRadioChoose when clicked, so a new handler takes effect without
            // reattaching them.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.radioChoose);
        // Schedules a rebind pass; with only 0x1 set, that pass attaches nothing.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the field count is 0), so a field change never forces
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock, so a setter that runs meanwhile sets fresh
        // bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets 0x2, so listeners are attached once per invalidation and not on
        // each handler change.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewThrottleBindingAdapter.setViewOnClick(this.customizeString, mCallback53);
            ViewThrottleBindingAdapter.setViewOnClick(this.imTitleBarMenuUser, mCallback48);
            ViewThrottleBindingAdapter.setViewOnClick(this.mboundView3, mCallback50);
            ViewThrottleBindingAdapter.setViewOnClick(this.mboundView5, mCallback52);
            ViewThrottleBindingAdapter.setViewOnClick(this.rangeAll, mCallback49);
            ViewThrottleBindingAdapter.setViewOnClick(this.rangeCustomize, mCallback51);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids map to actions: 1 calls back, 2 and 3 call all, 4 and 5 call customize, and 6
        // calls setCustomize. Example: tapping rangeCustomize (id 4) or the text view in slot 5
        // calls customize().
        switch(sourceId) {
            case 5: {
                // localize variables for thread safety
                com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment.RangeChange radioChoose = mRadioChoose;
                // radioChoose != null
                boolean radioChooseJavaLangObjectNull = false;



                // With a null handler the click does nothing instead of throwing.
                radioChooseJavaLangObjectNull = (radioChoose) != (null);
                if (radioChooseJavaLangObjectNull) {


                    radioChoose.customize();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment.RangeChange radioChoose = mRadioChoose;
                // radioChoose != null
                boolean radioChooseJavaLangObjectNull = false;



                radioChooseJavaLangObjectNull = (radioChoose) != (null);
                if (radioChooseJavaLangObjectNull) {


                    radioChoose.setCustomize();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment.RangeChange radioChoose = mRadioChoose;
                // radioChoose != null
                boolean radioChooseJavaLangObjectNull = false;



                radioChooseJavaLangObjectNull = (radioChoose) != (null);
                if (radioChooseJavaLangObjectNull) {


                    radioChoose.back();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment.RangeChange radioChoose = mRadioChoose;
                // radioChoose != null
                boolean radioChooseJavaLangObjectNull = false;



                radioChooseJavaLangObjectNull = (radioChoose) != (null);
                if (radioChooseJavaLangObjectNull) {


                    radioChoose.all();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment.RangeChange radioChoose = mRadioChoose;
                // radioChoose != null
                boolean radioChooseJavaLangObjectNull = false;



                radioChooseJavaLangObjectNull = (radioChoose) != (null);
                if (radioChooseJavaLangObjectNull) {


                    radioChoose.all();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.syrotro.office_prints.ui_phone.excel.ExcelPaperRangeFragment.RangeChange radioChoose = mRadioChoose;
                // radioChoose != null
                boolean radioChooseJavaLangObjectNull = false;



                radioChooseJavaLangObjectNull = (radioChoose) != (null);
                if (radioChooseJavaLangObjectNull) {


                    radioChoose.customize();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): radioChoose
        flag 1 (0x2L): null
    flag mapping end*/
}
