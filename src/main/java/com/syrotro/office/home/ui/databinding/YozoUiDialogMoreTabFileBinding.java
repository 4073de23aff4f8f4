/*
 * Typed access to the three id-bearing views of the more-dialog file tab layout: a bottom margin
 * view, a RecyclerView and a LinearLayout. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's resource id. When the
 * caller gives no component, DataBindingUtil's default component is used. The library returns the
 * concrete subclass, which fills the final fields. The layout declares no variables, so callers
 * only read the views.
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

/**
 * Exposes the id-bearing views of yozo_ui_dialog_more_tab_file. Get instances through inflate or
 * bind below, not by calling the constructor.
 */
public abstract class YozoUiDialogMoreTabFileBinding extends ViewDataBinding {
  @NonNull
  public final View bottomMargin;

  @NonNull
  public final RecyclerView moreDialogFileRecyclerview;

  @NonNull
  public final LinearLayout moreDialogItemLl;

  /**
   * Stores the views that the subclass found in slots 1 to 3 of its bindings array.
   * _localFieldCount goes straight to ViewDataBinding, and the subclass passes 0 because nothing
   * here is observed.
   */
  protected YozoUiDialogMoreTabFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomMargin,
      RecyclerView moreDialogFileRecyclerview,
      LinearLayout moreDialogItemLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomMargin = bottomMargin;
    this.moreDialogFileRecyclerview = moreDialogFileRecyclerview;
    this.moreDialogItemLl = moreDialogItemLl;
  }

  @NonNull
  public static YozoUiDialogMoreTabFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, so both public paths inflate the same layout id
    // with the same component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogMoreTabFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root to
    // a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabFileBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_file, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabFileBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_file, null, false, component);
  }

  public static YozoUiDialogMoreTabFileBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout instead of inflating a new one, using the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogMoreTabFileBinding bind(@NonNull View view, @Nullable Object component) {
    // The library returns a general ViewDataBinding, so it is cast to this layout's type.
    return (YozoUiDialogMoreTabFileBinding)bind(component, view, R.layout.yozo_ui_dialog_more_tab_file);
  }
}
