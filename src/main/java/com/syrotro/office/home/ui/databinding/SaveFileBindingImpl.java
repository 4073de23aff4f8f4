/*
 * Concrete binding for the save layout that routes three clicks to the SaveFileActivity.Click
 * variable. The constructor maps 16 view slots, creates one OnClickListener per clickable view
 * with source ids 1 to 3, and calls invalidateAll. The rebind that follows runs executeBindings,
 * which hands those listeners to ViewThrottleBindingAdapter when the 0x2 flag is set. A click then
 * lands in _internalCallbackOnClick, which reads mClick at that moment, so setClick never needs to
 * reattach anything.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.SaveFileActivity;
import com.syrotro.architecture.binding.ViewThrottleBindingAdapter;
import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;
import com.syrotro.vivo.setting.generated.callback.OnClickListener;
import com.syrotro.ui.widget.CustomDialogTitle;

/**
 * Each OnClickListener built in the constructor gets this object and a source id, and
 * _internalCallbackOnClick switches on that id.
 */
public class SaveFileBindingImpl extends SaveFileBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 0 to 3 are absent: they hold the root, the dialog title and the two buttons, whose
        // tags the constructor clears, while the ids listed here fill slots 4 to 15.
        sViewsWithIds.put(R.id.name_layout_rel, 4);
        sViewsWithIds.put(R.id.name_pre, 5);
        sViewsWithIds.put(R.id.name_layout, 6);
        sViewsWithIds.put(R.id.list_selectable_path, 7);
        sViewsWithIds.put(R.id.progress_bar, 8);
        sViewsWithIds.put(R.id.yozo_ui_select_path_file_type, 9);
        sViewsWithIds.put(R.id.r1, 10);
        sViewsWithIds.put(R.id.yozo_ui_select_save_path_file_name, 11);
        sViewsWithIds.put(R.id.yozo_ui_select_save_path_file_type, 12);
        sViewsWithIds.put(R.id.r2, 13);
        sViewsWithIds.put(R.id.line2, 14);
        sViewsWithIds.put(R.id.line3, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback27;
    @Nullable
    private final android.view.View.OnClickListener mCallback28;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;

    /**
     * Bit 0x1 marks a changed click variable and 0x2 a full invalidation; only 0x2 leads to view
     * work in executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public SaveFileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots, numbered 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private SaveFileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[14]
            , (View) bindings[15]
            , (ListView) bindings[7]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (ProgressBar) bindings[8]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[13]
            , (CustomDialogTitle) bindings[1]
            , (RelativeLayout) bindings[9]
            , (Button) bindings[2]
            , (EditText) bindings[11]
            , (TextView) bindings[12]
            , (Button) bindings[3]
            );
        // The root from slot 0 is kept private because the base class has no field for it.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags on the four views in slots 0 to 3, then registers this binding on root.
        this.mboundView0.setTag(null);
        this.yozoUiFullScreenBaseDialogIdRl.setTag(null);
        this.yozoUiSelectSavePathCancleBtn.setTag(null);
        this.yozoUiSelectSavePathSaveBtn.setTag(null);
        setRootTag(root);
        // listeners
        mCallback27 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        mCallback28 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback26 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2 rather than OR-ing, so a pending 0x1 from setClick
                // is dropped; nothing is lost because 0x2 makes executeBindings rewire every
                // listener.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Accepts only the click variable id; other ids return false, and a value that is not a
        // Click throws ClassCastException at the cast.
        if (BR.click == variableId) {
            setClick((SaveFileActivity.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClick(@Nullable SaveFileActivity.Click Click) {
        this.mClick = Click;
        synchronized(this) {
            // Trace: setClick(c) on a clean binding makes the flags 0x1, so the next
            // executeBindings finds 0x1 & 0x2 == 0 and leaves the listeners alone; c is still used
            // because the callbacks read mClick.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that click changed before the rebind is requested.
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears under the lock, so bits set by a concurrent setClick during this
            // pass wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                    // Each view gets its own listener: title to id 1, cancel button to id 2, save
                    // button to id 3.
                    ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiFullScreenBaseDialogIdRl, mCallback26);
                    ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiSelectSavePathCancleBtn, mCallback27);
                    ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiSelectSavePathSaveBtn, mCallback28);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            // localize variables for thread safety
            // click
            case 1: {
                final com.syrotro.SaveFileActivity.Click click = mClick;
                // click != null
                final boolean clickJavaLangObjectNull = (click) != (null);

                // With no handler set the click is ignored; unknown source ids also fall through
                // and do nothing.
                if (clickJavaLangObjectNull) {
                    click.cancel();
                }

                break;
            }
            // click
            case 2: {
                // Cancel button; it calls cancel, just as the dialog title does.
                final com.syrotro.SaveFileActivity.Click click = mClick;
                // click != null
                final boolean clickJavaLangObjectNull = (click) != (null);

                if (clickJavaLangObjectNull) {
                    click.cancel();
                }

                break;
            }
            // click
            case 3: {
                // Save button, the only source that calls save.
                final com.syrotro.SaveFileActivity.Click click = mClick;
                // click != null
                final boolean clickJavaLangObjectNull = (click) != (null);

                if (clickJavaLangObjectNull) {
                    click.save();
                }

                break;
            }
        }
    }
}
