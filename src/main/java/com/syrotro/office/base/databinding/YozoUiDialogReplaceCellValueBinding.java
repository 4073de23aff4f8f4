/*
 * Holds the cancel and replace buttons of the replace-cell-value dialog layout, with static ways
 * to get a binding for that layout. A binding comes either from inflating the layout or from
 * wrapping a view already inflated from it. Each path ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the same layout resource.
 */
package com.syrotro.office.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.base.R;

/**
 * Exposes the two buttons of yozo_ui_dialog_replace_cell_value. Get instances through inflate or
 * bind below, not by calling the constructor.
 */
public abstract class YozoUiDialogReplaceCellValueBinding extends ViewDataBinding {
  /**
   * Final and non-null; like btnReplace, it refers to the view with the matching id in the
   * inflated layout.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnReplace;

  /**
   * A subclass calls this with the two TextViews it found by id, in name order: cancel first, then
   * replace.
   */
  protected YozoUiDialogReplaceCellValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel,
      TextView btnReplace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnReplace = btnReplace;
  }

  /**
   * Uses the default component. attachToRoot only adds the view to root when root is non-null.
   */
  @NonNull
  public static YozoUiDialogReplaceCellValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogReplaceCellValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogReplaceCellValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogReplaceCellValueBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_replace_cell_value, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogReplaceCellValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the layout's root view gets no layout parameters from a
    // parent.
    return ViewDataBinding.<YozoUiDialogReplaceCellValueBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_replace_cell_value, null, false, component);
  }

  public static YozoUiDialogReplaceCellValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogReplaceCellValueBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of a hierarchy inflated from this layout, and casts the result to this
    // type.
    return (YozoUiDialogReplaceCellValueBinding)bind(component, view, R.layout.yozo_ui_dialog_replace_cell_value);
  }
}
