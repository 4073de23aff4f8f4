/*
 * Concrete binding for the settings dialog: it maps the layout's 23 binding slots into view fields
 * and attaches click wrappers to the back control and to the version, feedback and about rows.
 * Each click goes to the matching method of the current mOnclick handler. Pending work is kept in
 * a mask where 0x1 means the handler changed and 0x2 means a full rebind. invalidateAll sets 0x2
 * and setOnclick ORs in 0x1. executeBindings clears the mask and attaches listeners only for 0x2,
 * because the handler is looked up on each click.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class YozoUiDialogSettingBindingImpl extends YozoUiDialogSettingBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets a fixed slot from 5 to 22. Slots 0 to 4 (root, back control, version,
        // feedback and about rows) are not listed; apart from the root, these are the views that
        // get listeners.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.share_title, 5);
        sViewsWithIds.put(R.id.setting_main_layout, 6);
        sViewsWithIds.put(R.id.setting_document_ll, 7);
        sViewsWithIds.put(R.id.setting_document_title, 8);
        sViewsWithIds.put(R.id.setting_show_comments_t, 9);
        sViewsWithIds.put(R.id.setting_show_comments, 10);
        sViewsWithIds.put(R.id.setting_show_revision_t, 11);
        sViewsWithIds.put(R.id.setting_show_revision, 12);
        sViewsWithIds.put(R.id.setting_version_t, 13);
        sViewsWithIds.put(R.id.upgrade_icon, 14);
        sViewsWithIds.put(R.id.setting_version_name_ll, 15);
        sViewsWithIds.put(R.id.setting_version, 16);
        sViewsWithIds.put(R.id.arrow1, 17);
        sViewsWithIds.put(R.id.progress_bar_loading, 18);
        sViewsWithIds.put(R.id.setting_feedback_t, 19);
        sViewsWithIds.put(R.id.arrow2, 20);
        sViewsWithIds.put(R.id.setting_about_t, 21);
        sViewsWithIds.put(R.id.arrow3, 22);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback3;

    public YozoUiDialogSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 23 slots cover indices 0 through 22, and 22 is the highest slot put into
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private YozoUiDialogSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass's parameter order, not in slot order. For example,
        // arrow1 comes first from slot 17 and iconBackIm fourth from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[22]
            , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[1]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[6]
            , (com.vivo.vivowidget.BbkMoveBoolButton) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (com.vivo.vivowidget.BbkMoveBoolButton) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[14]
            );
        // After mapping, the tags on the root and the four clickable views are cleared.
        this.iconBackIm.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.settingAboutLl.setTag(null);
        this.settingFeedbackLl.setTag(null);
        this.settingVersionLl.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 4);
        mCallback4 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
        mCallback3 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
        // Sets the mask to 0x2, so the first binding pass attaches all four listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any mask bit is set, including right after construction.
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
        // Only the onclick variable is accepted; other ids return false. A value that is not a
        // SettingDialog.Click makes the cast throw ClassCastException.
        if (BR.onclick == variableId) {
            setOnclick((com.syrotro.dialog.SettingDialog.Click) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnclick(@Nullable com.syrotro.dialog.SettingDialog.Click Onclick) {
        this.mOnclick = Onclick;
        synchronized(this) {
            // Bit 0x1 alone leads to a pass that changes no views, since the listeners look up
            // mOnclick on each click.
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
        // The mask is copied and reset under the lock, so a flag set during this pass stays for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: after invalidateAll the mask is 0x2 and all four listeners are attached; after
        // only setOnclick it is 0x1 and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            // The pairs are back with mCallback3, about with mCallback6, feedback with mCallback5
            // and version with mCallback4, which carry ids 1, 4, 3 and 2.
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.iconBackIm, this.mCallback3);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingAboutLl, this.mCallback6);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingFeedbackLl, this.mCallback5);
            com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.settingVersionLl, this.mCallback4);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // onclick != null
        boolean onclickJavaLangObjectNull = false;
        // onclick
        com.syrotro.dialog.SettingDialog.Click onclick = mOnclick;

        // The handler is read at click time, so one set after binding still receives clicks.
        // Example: tapping the version row delivers sourceId 2 and runs checkVersion(). With no
        // handler set, or with an id outside 1 to 4, nothing happens.
        switch(sourceId) {
            case 1: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.back();
                }
                break;
            }
            case 2: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.checkVersion();
                }
                break;
            }
            case 3: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.feedback();
                }
                break;
            }
            case 4: {
                // onclick != null
                onclickJavaLangObjectNull = (onclick) != (null);
                if (onclickJavaLangObjectNull) {
                    onclick.about();
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onclick
        flag 1 (0x2L): null
    flag mapping end*/
}
