/*
 * Gives typed access to the four text views of the print-reminder dialog layout, and to the click
 * handler bound to two of them. Callers get an instance through the static inflate or bind
 * methods, which hand the print-reminder layout id to the data binding base class. The concrete
 * subclass fills in the view fields and implements setOnclick, while getOnclick reads the shared
 * mOnclick field.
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

import com.syrotro.dialog.PrintRemindDialog;
import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogPrintRemindBinding extends ViewDataBinding {
  /**
   * The cancel and confirm views get click listeners in the concrete binding; the content and
   * title views get none in this binding.
   */
  @NonNull
  public final TextView yozoIdDialogCancel;

  @NonNull
  public final TextView yozoIdDialogConfirm;

  @NonNull
  public final TextView yozoIdDialogContent;

  @NonNull
  public final TextView yozoIdDialogTitle;

  /**
   * The concrete binding reads this handler when a click arrives. It is null until setOnclick is
   * called, and while it is null clicks do nothing.
   */
  @Bindable
  protected PrintRemindDialog.Click mOnclick;

  /**
   * The subclass passes the views already located and cast, in the order cancel, confirm, content,
   * title, and they are stored once in final fields.
   */
  protected YozoUiDialogPrintRemindBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView yozoIdDialogCancel, TextView yozoIdDialogConfirm,
      TextView yozoIdDialogContent, TextView yozoIdDialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.yozoIdDialogCancel = yozoIdDialogCancel;
    this.yozoIdDialogConfirm = yozoIdDialogConfirm;
    this.yozoIdDialogContent = yozoIdDialogContent;
    this.yozoIdDialogTitle = yozoIdDialogTitle;
  }

  public abstract void setOnclick(@Nullable PrintRemindDialog.Click onclick);

  @Nullable
  public PrintRemindDialog.Click getOnclick() {
    return mOnclick;
  }

  /**
   * The new view is attached to root only when attachToRoot is true; the component is
   * DataBindingUtil's default.
   */
  @NonNull
  public static YozoUiDialogPrintRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the returned root view is not added to
   * any parent.
   */
  @NonNull
  public static YozoUiDialogPrintRemindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogPrintRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogPrintRemindBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_print_remind, null, false, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogPrintRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogPrintRemindBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_print_remind, root, attachToRoot, component);
  }

  /**
   * Binds a view already inflated from the print-reminder layout instead of inflating a new one.
   */
  public static YozoUiDialogPrintRemindBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * Use the variant without the component parameter instead.
   */
  @Deprecated
  public static YozoUiDialogPrintRemindBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id goes to the base bind call together with the view and component, and the
    // result is cast to this type.
    return (YozoUiDialogPrintRemindBinding)bind(component, view, R.layout.yozo_ui_dialog_print_remind);
  }
}
