/*
 * Fills the abstract binding's view fields by mapping the inflated layout once, and tracks one
 * dirty flag for a layout that has no bound variables. The public constructor calls mapBindings to
 * collect six views into an array, gives five to the superclass and keeps the root privately. It
 * then tags the root, marks the binding dirty and requests a rebind. executeBindings only clears
 * the flag, so a rebind changes no view and only ends the pending state that hasPendingBindings
 * reports.
 */
package com.syrotro.vivo.setting.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.setting.R;

public class VivoSettingWebviewNormalVivoPadBindingImpl extends VivoSettingWebviewNormalVivoPadBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is left for the root, which
    // gives the six slots requested from mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.share_title, 1);
    sViewsWithIds.put(R.id.backLayout, 2);
    sViewsWithIds.put(R.id.icon_back_im, 3);
    sViewsWithIds.put(R.id.titleDivider, 4);
    sViewsWithIds.put(R.id.main_layout_pad, 5);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Starts at -1 so the binding counts as pending until the constructor's invalidateAll sets the
   * value to 1.
   */
  private long mDirtyFlags = -1;

  public VivoSettingWebviewNormalVivoPadBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private VivoSettingWebviewNormalVivoPadBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The slots follow sViewsWithIds. For example, share_title is put at 1, so bindings[1] becomes
    // shareTitle.
    super(bindingComponent, root, 0
        , (com.sysafen.vivo_sdk.widget.CustomFrameLayout) bindings[2]
        , (com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation) bindings[3]
        , (android.widget.FrameLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ImageView) bindings[4]
    );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag before setRootTag stores this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Guarded by this instance's lock because executeBindings clears the same flag.
    synchronized (this) {
      mDirtyFlags = 1;
    }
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
    // The layout declares no variables, so every id is accepted and nothing is stored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
