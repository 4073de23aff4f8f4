/*
 * Connects the Excel print-range layout to a click handler that the screen supplies through
 * setClick. The constructor locates the views through mapBindings, creates four OnClickListener
 * wrappers with source IDs 1 to 4, and schedules a first binding pass. That pass installs each
 * wrapper on its view through ViewThrottleBindingAdapter. A tap then reaches
 * _internalCallbackOnClick, which uses the source ID to pick the Click method. The mDirtyFlags
 * field is shared between the setters and executeBindings and is guarded by synchronizing on this.
 */
package com.syrotro.office_prints.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.architecture.binding.ViewThrottleBindingAdapter;
import com.syrotro.office_prints.BR;
import com.syrotro.office_prints.R;
import com.syrotro.vivo.setting.generated.callback.OnClickListener;
import com.syrotro.office_prints.ui_phone.excel.ExcelPrintRangeFragment;

public class ActivityExcelPrintRangeBindingImpl extends ActivityExcelPrintRangeBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have IDs but no binding expressions, so they take the slots after the tagged
        // ones: root in 0, tagged views in 1 to 4, then slots 5 to 7 here. For example,
        // R.id.paper_direction lands in bindings[7] and becomes the RadioGroup argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_main_top_tab, 5);
        sViewsWithIds.put(R.id.iv_main_title, 6);
        sViewsWithIds.put(R.id.paper_direction, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback47;
    /**
     * Each wrapper holds this binding and a source ID, and the ID alone decides the action in
     * _internalCallbackOnClick: 1 is back, 2 is current table, 3 is entire workbook and 4 is
     * selected areas.
     */
    @Nullable
    private final View.OnClickListener mCallback45;
    @Nullable
    private final View.OnClickListener mCallback46;
    @Nullable
    private final View.OnClickListener mCallback44;

    public ActivityExcelPrintRangeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots cover the root, the four tagged views and the three ID-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityExcelPrintRangeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the base constructor's parameter order. The local field count is 0
        // because no observable fields are watched.
        super(bindingComponent, root, 0
            , (RadioButton) bindings[2]
            , (RadioButton) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[6]
            , (LinearLayout) bindings[5]
            , (RadioGroup) bindings[7]
            , (RadioButton) bindings[4]
            );
        // Clears the binding tags that mapBindings used to find these views, which frees the tags
        // for other uses.
        this.currentTable.setTag(null);
        this.entireWorkbook.setTag(null);
        this.imTitleBarMenuUser.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.selectArea.setTag(null);
        setRootTag(root);
        // listeners
        mCallback47 = new OnClickListener(this, 4);
        mCallback45 = new OnClickListener(this, 2);
        mCallback46 = new OnClickListener(this, 3);
        mCallback44 = new OnClickListener(this, 1);
        // This has to run after the callbacks are created, because executeBindings hands them to
        // the views. Running it earlier would install null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment sets only the full-rebind bit and drops a pending 0x1. That is
                // harmless here, because executeBindings tests only 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // click is the only variable. Any other ID returns false, so the caller can tell that this
        // layout does not use it.
        if (BR.click == variableId) {
            setClick((ExcelPrintRangeFragment.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClick(@Nullable ExcelPrintRangeFragment.Click Click) {
        // The listeners read mClick at tap time, so storing it is enough. The 0x1 bit requests a
        // rebind, but executeBindings acts only on 0x2, so no listener is reinstalled.
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change made during binding
            // leaves a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // After the constructor the flags are 0x2 and all four listeners are set. After only
        // setClick the flags are 0x1 and nothing is bound.
        if ((dirtyFlags & 0x2L) != 0) {

            ViewThrottleBindingAdapter.setViewOnClick(this.currentTable, mCallback45);
            ViewThrottleBindingAdapter.setViewOnClick(this.entireWorkbook, mCallback46);
            ViewThrottleBindingAdapter.setViewOnClick(this.imTitleBarMenuUser, mCallback44);
            ViewThrottleBindingAdapter.setViewOnClick(this.selectArea, mCallback47);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        ExcelPrintRangeFragment.Click click = mClick;



        // mClick was read once into a local, so the null test and the call use the same handler
        // even if setClick runs in between. A null handler makes every tap a no-op.
        clickJavaLangObjectNull = (click) != (null);
        switch(sourceId) {
            case 4: {
                if (clickJavaLangObjectNull) {

                    click.setSelectedAreas();
                }
                break;
            }
            case 2: {
                if (clickJavaLangObjectNull) {

                    click.setCurrentTable();
                }
                break;
            }
            case 3: {
                if (clickJavaLangObjectNull) {

                    click.setEntireWorkbook();
                }
                break;
            }
            case 1: {
                if (clickJavaLangObjectNull) {

                    click.back();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
