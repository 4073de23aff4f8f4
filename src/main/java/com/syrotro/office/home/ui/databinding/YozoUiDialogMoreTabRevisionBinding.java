/*
 * Exposes typed references to the two id'd views of the yozo_ui_dialog_more_tab_revision layout, a
 * LinearLayout and a RecyclerView held in moreDialogPlayRecyclerview, and offers static factories
 * that inflate that layout or bind an existing view. Every factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout id, and
 * YozoUiDialogMoreTabRevisionBindingImpl fills the final view fields once through the constructor.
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

public abstract class YozoUiDialogMoreTabRevisionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout moreDialogItemLl;

  @NonNull
  public final RecyclerView moreDialogPlayRecyclerview;

  /**
   * Stores views already located by the subclass; the subclass passes a local field count of 0
   * because nothing in this layout is observed.
   */
  protected YozoUiDialogMoreTabRevisionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout moreDialogItemLl, RecyclerView moreDialogPlayRecyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moreDialogItemLl = moreDialogItemLl;
    this.moreDialogPlayRecyclerview = moreDialogPlayRecyclerview;
  }

  /**
   * Supplies the default binding component; with attachToRoot false the root only provides layout
   * params for the inflated view.
   */
  @NonNull
  public static YozoUiDialogMoreTabRevisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogMoreTabRevisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabRevisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabRevisionBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_revision, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabRevisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabRevisionBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_revision, null, false, component);
  }

  /**
   * Expects a view already inflated from this layout; the overload below casts the
   * ViewDataBinding.bind result for this layout id.
   */
  public static YozoUiDialogMoreTabRevisionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogMoreTabRevisionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (YozoUiDialogMoreTabRevisionBinding)bind(component, view, R.layout.yozo_ui_dialog_more_tab_revision);
  }
}
