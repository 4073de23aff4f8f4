/*
 * Binds the PowerPoint print-range layout to a PGPrintRangeSetting.Click handler. The constructor
 * maps eleven view slots, creates six OnClickListener wrappers with source IDs 1 to 6, and calls
 * invalidateAll. The first executeBindings installs each wrapper on its view through
 * ViewThrottleBindingAdapter. Taps come back into _internalCallbackOnClick, which reads mClick
 * once and calls the Click method chosen by the source ID. mDirtyFlags links the setters to
 * executeBindings and is guarded by this.
 */
package com.syrotro.office_prints.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.architecture.binding.ViewThrottleBindingAdapter;
import com.syrotro.office_prints.BR;
import com.syrotro.office_prints.R;
import com.syrotro.vivo.setting.generated.callback.OnClickListener;
import com.syrotro.office_prints.ui_phone.ppt.PGPrintRangeSetting;

public class ActivityPgPrintRangeBindingImpl extends ActivityPgPrintRangeBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root and slots 1 to 6 are the six tagged clickable views. These four
        // ID-only views follow in slots 7 to 10, so R.id.customize_string becomes bindings[10],
        // the EditText.
        sViewsWithIds.put(R.id.ll_main_top_tab, 7);
        sViewsWithIds.put(R.id.iv_main_title, 8);
        sViewsWithIds.put(R.id.print_range_radio_group, 9);
        sViewsWithIds.put(R.id.customize_string, 10);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback28;
    /**
     * The source IDs, not the field names, fix the actions: 1 is Back, 2 is All, 3 is currentPage,
     * 4 and 6 are selectPage, and 5 is customize.
     */
    @Nullable
    private final View.OnClickListener mCallback32;
    @Nullable
    private final View.OnClickListener mCallback33;
    @Nullable
    private final View.OnClickListener mCallback29;
    @Nullable
    private final View.OnClickListener mCallback30;
    @Nullable
    private final View.OnClickListener mCallback31;

    public ActivityPgPrintRangeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots cover the root, six tagged views and four ID-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityPgPrintRangeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are not in parameter order. For example, bindings[5] is rangeCustomize and
        // bindings[4] is selectPage, so the casts must follow the base constructor's parameters.
        super(bindingComponent, root, 0
            , (RadioButton) bindings[2]
            , (RadioButton) bindings[3]
            , (EditText) bindings[10]
            , (ImageView) bindings[1]
            , (TextView) bindings[8]
            , (LinearLayout) bindings[7]
            , (RadioGroup) bindings[9]
            , (RadioButton) bindings[5]
            , (RadioButton) bindings[4]
            , (TextView) bindings[6]
            );
        // Removes the lookup tags from the tagged views once they are held in fields.
        this.all.setTag(null);
        this.currentPage.setTag(null);
        this.imTitleBarMenuUser.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rangeCustomize.setTag(null);
        this.selectPage.setTag(null);
        this.selectString.setTag(null);
        setRootTag(root);
        // listeners
        mCallback28 = new OnClickListener(this, 1);
        mCallback32 = new OnClickListener(this, 5);
        mCallback33 = new OnClickListener(this, 6);
        mCallback29 = new OnClickListener(this, 2);
        mCallback30 = new OnClickListener(this, 3);
        mCallback31 = new OnClickListener(this, 4);
        // Must follow listener creation so the first binding pass installs non-null callbacks.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags to the full-rebind bit only, which is the bit executeBindings
                // checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.click is accepted. Other IDs return false.
        if (BR.click == variableId) {
            setClick((PGPrintRangeSetting.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClick(@Nullable PGPrintRangeSetting.Click Click) {
        // The listeners fetch mClick on each tap, so a new handler takes effect without
        // reinstalling them. The 0x1 bit does not pass the 0x2 test in executeBindings.
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor was given zero local fields, so there is nothing to observe.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and reset atomically, so updates that arrive mid-pass are kept
            // for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The 0x2 bit is set only by invalidateAll, so the six listeners are installed on the
        // first pass and after any later full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {

            ViewThrottleBindingAdapter.setViewOnClick(this.all, mCallback29);
            ViewThrottleBindingAdapter.setViewOnClick(this.currentPage, mCallback30);
            ViewThrottleBindingAdapter.setViewOnClick(this.imTitleBarMenuUser, mCallback28);
            ViewThrottleBindingAdapter.setViewOnClick(this.rangeCustomize, mCallback32);
            ViewThrottleBindingAdapter.setViewOnClick(this.selectPage, mCallback31);
            ViewThrottleBindingAdapter.setViewOnClick(this.selectString, mCallback33);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        PGPrintRangeSetting.Click click = mClick;



        // The handler is taken into a local so that one consistent reference is both checked and
        // called. When it is null, taps do nothing.
        clickJavaLangObjectNull = (click) != (null);
        // Source 4 comes from the selectPage radio button and source 6 from the selectString text.
        // Both route to click.selectPage().
        switch(sourceId) {
            case 1: {
                if (clickJavaLangObjectNull) {

                    click.Back();
                }
                break;
            }
            case 5: {
                if (clickJavaLangObjectNull) {

                    click.customize();
                }
                break;
            }
            case 6: {
                if (clickJavaLangObjectNull) {

                    click.selectPage();
                }
                break;
            }
            case 2: {
                if (clickJavaLangObjectNull) {

                    click.All();
                }
                break;
            }
            case 3: {
                if (clickJavaLangObjectNull) {

                    click.currentPage();
                }
                break;
            }
            case 4: {
                if (clickJavaLangObjectNull) {

                    click.selectPage();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
