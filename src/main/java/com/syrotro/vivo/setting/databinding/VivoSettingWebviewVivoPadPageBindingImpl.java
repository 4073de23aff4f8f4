/*
 * Maps the inflated page layout once into six view slots and runs a single dirty flag for a layout
 * without variables. The constructor passes the root slot to the superclass as its public
 * linearLayout field, clears that view's tag, stores this binding on the root and calls
 * invalidateAll. That sets the flag and requests a rebind. executeBindings only resets the flag to
 * zero, which is what hasPendingBindings checks.
 */
package com.syrotro.vivo.setting.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.setting.R;

public class VivoSettingWebviewVivoPadPageBindingImpl extends VivoSettingWebviewVivoPadPageBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 5 come from these ids, and slot 0 is the root, so mapBindings is asked for six.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.share_title, 1);
    sViewsWithIds.put(R.id.backLayout, 2);
    sViewsWithIds.put(R.id.icon_back_im, 3);
    sViewsWithIds.put(R.id.titleDivider, 4);
    sViewsWithIds.put(R.id.main_layout_pad, 5);
  }

  /**
   * Set to -1 so the binding reads as pending until invalidateAll stores 1.
   */
  private long mDirtyFlags = -1;

  public VivoSettingWebviewVivoPadPageBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private VivoSettingWebviewVivoPadPageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0, the root, becomes linearLayout. The other slots follow sViewsWithIds; for example,
    // titleDivider is put at 4, so bindings[4] becomes titleDivider.
    super(bindingComponent, root, 0
        , (com.sysafen.vivo_sdk.widget.CustomFrameLayout) bindings[2]
        , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[3]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ImageView) bindings[4]
    );
    this.linearLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1;
    }
    // Called after the lock is released, so the rebind request is not made while holding this
    // instance's monitor.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is bound here, so clearing the flag is all a rebind does.
      mDirtyFlags = 0;
    }
  }
}
