/*
 * Gives typed access to the views of the yozo_ui_dialog_share layout, which here exposes a single
 * RecyclerView. The three short factory methods supply DataBindingUtil's default component and
 * pass the call to the overloads that take a component. Those overloads inflate or bind against
 * this one layout resource through ViewDataBinding. So every path returns a binding of this type
 * for the same layout.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogShareBinding extends ViewDataBinding {
  /**
   * Set once by the subclass constructor from the mapped view hierarchy and marked non-null, so
   * the layout must contain this RecyclerView.
   */
  @NonNull
  public final RecyclerView yozoUiShareCl;

  protected YozoUiDialogShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView yozoUiShareCl) {
    // Passes the shared binding state up to ViewDataBinding before the RecyclerView is stored on
    // this instance.
    super(_bindingComponent, _root, _localFieldCount);
    this.yozoUiShareCl = yozoUiShareCl;
  }

  @NonNull
  public static YozoUiDialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component stays null unless the app registered one, so callers without a custom
    // component need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogShareBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   *  type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static YozoUiDialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so every inflate path builds the same hierarchy, and
    // attachToRoot decides whether the new root is added to root.
    return ViewDataBinding.<YozoUiDialogShareBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_share, root, attachToRoot, component);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   *  type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static YozoUiDialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<YozoUiDialogShareBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_share, null, false, component);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   *  type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static YozoUiDialogShareBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind picks a binding class by layout id and returns the base type, hence the
    // downcast.
    return (YozoUiDialogShareBinding)bind(component, view, R.layout.yozo_ui_dialog_share);
  }
}
