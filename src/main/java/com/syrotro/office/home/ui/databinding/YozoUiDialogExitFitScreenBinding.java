/*
 * Holds the two buttons of the exit-fit-screen dialog layout, with static ways to get a binding
 * for that layout. A binding comes either from inflating the layout or from wrapping a view
 * already inflated from it. Each path ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the same layout resource.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

/**
 * Exposes the two buttons of yozo_ui_dialog_exit_fit_screen. Get instances through inflate or bind
 * below, not by calling the constructor.
 */
public abstract class YozoUiDialogExitFitScreenBinding extends ViewDataBinding {
  /**
   * Final and non-null; like keepFitPhone, it refers to the view with the matching id in the
   * inflated layout.
   */
  @NonNull
  public final TextView exitFitPhone;

  @NonNull
  public final TextView keepFitPhone;

  /**
   * A subclass passes the two TextViews in name order: exitFitPhone first, then keepFitPhone.
   */
  protected YozoUiDialogExitFitScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView exitFitPhone,
      TextView keepFitPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exitFitPhone = exitFitPhone;
    this.keepFitPhone = keepFitPhone;
  }

  @NonNull
  public static YozoUiDialogExitFitScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component. attachToRoot only adds the view to root when root is non-null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogExitFitScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogExitFitScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogExitFitScreenBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_exit_fit_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogExitFitScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the layout's root view gets no layout parameters from a
    // parent.
    return ViewDataBinding.<YozoUiDialogExitFitScreenBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_exit_fit_screen, null, false, component);
  }

  public static YozoUiDialogExitFitScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogExitFitScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of a hierarchy inflated from this layout and casts the result to this
    // type.
    return (YozoUiDialogExitFitScreenBinding)bind(component, view, R.layout.yozo_ui_dialog_exit_fit_screen);
  }
}
