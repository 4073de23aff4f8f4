/*
 * Typed access to the open-in-other-app dialog's two TextViews, close and openWithOther, plus the
 * bindable click variable of type OpenInOtherAppDialog.Click. Instances come from the static
 * inflate and bind overloads, which pass this layout's id to ViewDataBinding and default the
 * component through DataBindingUtil. The concrete binding's setClick stores the handler in mClick.
 * Its click callbacks read that field at tap time, so the handler can be swapped after the
 * listeners are installed.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.dialog.OpenInOtherAppDialog;
import com.syrotro.office.home.ui.R;

/**
 * Binding for the open-in-other-app dialog layout: its close and open-with buttons and the click
 * handler that the concrete binding wires to them.
 */
public abstract class YozoUiDialogOpenInOtherAppBinding extends ViewDataBinding {
  @NonNull
  public final TextView close;

  @NonNull
  public final TextView openWithOther;

  /**
   * Null until setClick runs. While it is null, taps on either button do nothing.
   */
  @Bindable
  protected OpenInOtherAppDialog.Click mClick;

  /**
   * The subclass passes the two TextViews from slots 1 and 2 and 0 local fields.
   */
  protected YozoUiDialogOpenInOtherAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close, TextView openWithOther) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.openWithOther = openWithOther;
  }

  /**
   * Implemented by the concrete binding so that storing the handler also sets dirty bit 0x1 and
   * notifies BR.click.
   */
  public abstract void setClick(@Nullable OpenInOtherAppDialog.Click click);

  @Nullable
  public OpenInOtherAppDialog.Click getClick() {
    return mClick;
  }

  @NonNull
  public static YozoUiDialogOpenInOtherAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and attachToRoot false, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogOpenInOtherAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static YozoUiDialogOpenInOtherAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with this layout's resource id, and the library builds the
    // concrete binding.
    return ViewDataBinding.<YozoUiDialogOpenInOtherAppBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_open_in_other_app, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static YozoUiDialogOpenInOtherAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogOpenInOtherAppBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_open_in_other_app, null, false, component);
  }

  public static YozoUiDialogOpenInOtherAppBinding bind(@NonNull View view) {
    // Wraps an existing root view of this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogOpenInOtherAppBinding bind(@NonNull View view, @Nullable Object component) {
    return (YozoUiDialogOpenInOtherAppBinding)bind(component, view, R.layout.yozo_ui_dialog_open_in_other_app);
  }
}
