/*
 * Exposes typed references to the two id'd views of the yozo_ui_dialog_more_tab_play layout, a
 * LinearLayout and a RecyclerView, and offers static factories that either inflate that layout or
 * bind an already inflated view. Every factory ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with this layout id, and the view fields are final, set once in the
 * constructor by YozoUiDialogMoreTabPlayBindingImpl.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogMoreTabPlayBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout moreDialogItemLl;

  @NonNull
  public final RecyclerView moreDialogPlayRecyclerview;

  /**
   * Stores views already located by the subclass; the local field count is passed on to
   * ViewDataBinding, and the subclass passes 0 because this layout observes nothing.
   */
  protected YozoUiDialogMoreTabPlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout moreDialogItemLl, RecyclerView moreDialogPlayRecyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moreDialogItemLl = moreDialogItemLl;
    this.moreDialogPlayRecyclerview = moreDialogPlayRecyclerview;
  }

  /**
   * Supplies the default binding component so callers need not pass one; with attachToRoot false
   * the root only provides layout params.
   */
  @NonNull
  public static YozoUiDialogMoreTabPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogMoreTabPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabPlayBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_play, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabPlayBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_play, null, false, component);
  }

  /**
   * Expects a view that already holds this layout's hierarchy; the overload below casts the
   * ViewDataBinding.bind result for this layout id to this type.
   */
  public static YozoUiDialogMoreTabPlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogMoreTabPlayBinding bind(@NonNull View view, @Nullable Object component) {
    return (YozoUiDialogMoreTabPlayBinding)bind(component, view, R.layout.yozo_ui_dialog_more_tab_play);
  }
}
