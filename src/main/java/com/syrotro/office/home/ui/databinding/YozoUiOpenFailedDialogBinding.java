/*
 * Binds the open-failed dialog layout by holding its three text views and the click handler
 * variable. Every static inflate and bind overload inflates or binds the fixed layout
 * R.layout.yozo_ui_open_failed_dialog, using DataBindingUtil's default component unless one is
 * passed. Overloads without a component fall back to the default one. Storing a handler is left to
 * a subclass through setClick, and getClick returns whatever that subclass stored in mClick.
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

import com.syrotro.dialog.OpenFailDialog;
import com.syrotro.office.home.ui.R;

public abstract class YozoUiOpenFailedDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView gotIt;

  @NonNull
  public final TextView openFailContent;

  /**
   * Stored by the subclass's setClick; stays null until a handler is set, and getClick returns it
   * as is.
   */
  @Bindable
  protected OpenFailDialog.Click mClick;

  protected YozoUiOpenFailedDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView feedback, TextView gotIt, TextView openFailContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.feedback = feedback;
    this.gotIt = gotIt;
    this.openFailContent = openFailContent;
  }

  /**
   * Implementations must store the handler in mClick so getClick and the click callbacks see it.
   */
  public abstract void setClick(@Nullable OpenFailDialog.Click click);

  @Nullable
  public OpenFailDialog.Click getClick() {
    return mClick;
  }

  @NonNull
  public static YozoUiOpenFailedDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload, which inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiOpenFailedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with the default binding component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static YozoUiOpenFailedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; root may be null only when
    // attachToRoot is false.
    return ViewDataBinding.<YozoUiOpenFailedDialogBinding>inflateInternal(inflater, R.layout.yozo_ui_open_failed_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static YozoUiOpenFailedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent means layout params from the dialog's root tag are not applied by a
    // parent.
    return ViewDataBinding.<YozoUiOpenFailedDialogBinding>inflateInternal(inflater, R.layout.yozo_ui_open_failed_dialog, null, false, component);
  }

  public static YozoUiOpenFailedDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiOpenFailedDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of this layout; the base bind result is cast to this binding
    // type.
    return (YozoUiOpenFailedDialogBinding)bind(component, view, R.layout.yozo_ui_open_failed_dialog);
  }
}
