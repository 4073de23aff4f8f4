/*
 * Connects the phone dialog views to a PhoneMoreDialog.Click handler, so that either close button
 * calls its close(). The constructor maps 22 view slots, passes them to the base class, and
 * creates one click callback per close button with source ids 1 and 2. It then calls
 * invalidateAll, so the next executeBindings sees flag 0x2 and attaches both callbacks through
 * ViewThrottleBindingAdapter. Later setOnclick calls set only flag 0x1, because the callbacks read
 * mOnclick at click time rather than capturing it. mDirtyFlags is guarded by synchronizing on
 * this.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.architecture.binding.ViewThrottleBindingAdapter;
import com.syrotro.dialog.PhoneMoreDialog;
import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;
import com.syrotro.vivo.setting.generated.callback.OnClickListener;
import com.syrotro.ui.view.MDNestedScrollView;

public class YozoUiPhoneMoreDialogBindingImpl extends YozoUiPhoneMoreDialogBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 0, 1 and 2 are not listed here. They are the root and the two close buttons, which
        // are located through their layout tags; the constructor clears those tags.
        sViewsWithIds.put(R.id.accessRl, 3);
        sViewsWithIds.put(R.id.rl_title, 4);
        sViewsWithIds.put(R.id.more_dialog_top_view, 5);
        sViewsWithIds.put(R.id.doc_type_img, 6);
        sViewsWithIds.put(R.id.doc_name, 7);
        sViewsWithIds.put(R.id.doc_page_count, 8);
        sViewsWithIds.put(R.id.split_view, 9);
        sViewsWithIds.put(R.id.more_dialog_vertical_scrollview, 10);
        sViewsWithIds.put(R.id.more_dialog_ll, 11);
        sViewsWithIds.put(R.id.more_dialog_tab_layout, 12);
        sViewsWithIds.put(R.id.more_dialog_viewpage, 13);
        sViewsWithIds.put(R.id.more_dialog_horizontal_scrollview, 14);
        sViewsWithIds.put(R.id.doc_type_img_1_3, 15);
        sViewsWithIds.put(R.id.doc_name_1_3, 16);
        sViewsWithIds.put(R.id.doc_page_count_1_3, 17);
        sViewsWithIds.put(R.id.more_dialog_vertical_scrollview_1_3, 18);
        sViewsWithIds.put(R.id.split_view_1_3, 19);
        sViewsWithIds.put(R.id.more_dialog_tab_layout_1_3, 20);
        sViewsWithIds.put(R.id.more_dialog_viewpage_1_3, 21);
    }

    // listeners
    @Nullable
    private final View.OnClickListener mCallback21;
    /**
     * Callback for the second close button, with source id 2. Both callbacks are created once and
     * reused across rebinds.
     */
    @Nullable
    private final View.OnClickListener mCallback22;

    /**
     * Starts at -1, with all bits set; invalidateAll in the constructor narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public YozoUiPhoneMoreDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 22 is the root in slot 0, the close buttons in slots 1 and 2, and the 19 ids
        // above in slots 3 to 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private YozoUiPhoneMoreDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[3]
            , (TextViewWithWeight) bindings[7]
            , (TextViewWithWeight) bindings[16]
            , (TextViewWithWeight) bindings[8]
            , (TextViewWithWeight) bindings[17]
            , (ImageView) bindings[6]
            , (ImageView) bindings[15]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (HorizontalScrollView) bindings[14]
            , (LinearLayout) bindings[11]
            , (RelativeLayout) bindings[0]
            , (TabLayout) bindings[12]
            , (TabLayout) bindings[20]
            , (RelativeLayout) bindings[5]
            , (MDNestedScrollView) bindings[10]
            , (NestedScrollView) bindings[18]
            , (ViewPager2) bindings[13]
            , (ViewPager2) bindings[21]
            , (LinearLayout) bindings[4]
            , (View) bindings[9]
            , (View) bindings[19]
            );
        // Clears the layout tags on the three tag-located views, then setRootTag attaches this
        // binding to the root.
        this.moreDialogClose.setTag(null);
        this.moreDialogClose13.setTag(null);
        this.moreDialogRootViewRl.setTag(null);
        setRootTag(root);
        // listeners
        mCallback21 = new OnClickListener(this, 1);
        // Source ids 1 and 2 select the branch taken in _internalCallbackOnClick. Both callbacks
        // must exist before invalidateAll schedules the first executeBindings, which attaches
        // them.
        mCallback22 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x2 attaches the click callbacks, and only this method sets it. The
                // listeners are therefore attached on the first rebind and after any later
                // invalidateAll.
                mDirtyFlags = 2L;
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
        // Accepts only the onclick variable. Any other id returns false and changes nothing.
        if (BR.onclick == variableId) {
            setOnclick((PhoneMoreDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnclick(@Nullable PhoneMoreDialog.Click Onclick) {
        // Writes the field before raising flag 0x1. No view needs to change for it, since the
        // callbacks read mOnclick when a click happens.
        this.mOnclick = Onclick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.onclick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a flag raised while the views below
            // are updated is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setOnclick alone the flags are 0x1. Since 0x1 & 0x2 is 0, the listeners
        // stay as they were.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewThrottleBindingAdapter.setViewOnClick(this.moreDialogClose, this.mCallback21);
            ViewThrottleBindingAdapter.setViewOnClick(this.moreDialogClose13, this.mCallback22);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                boolean onclickJavaLangObjectNull_1 = false;
                // Reads the field once into a local, so the null check and the call use the same
                // handler even if setOnclick runs in between. With no handler the click is
                // ignored.
                PhoneMoreDialog.Click onclick_1 = mOnclick;

                onclickJavaLangObjectNull_1 = (onclick_1) != (null);
                if (onclickJavaLangObjectNull_1) {
                    onclick_1.close();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                boolean onclickJavaLangObjectNull_2 = false;
                // Same as case 1, but for the second close button.
                PhoneMoreDialog.Click onclick_2 = mOnclick;

                onclickJavaLangObjectNull_2 = (onclick_2) != (null);
                if (onclickJavaLangObjectNull_2) {
                    onclick_2.close();
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): onclick
        flag 1 (0x2L): null
    flag mapping end*/
}
