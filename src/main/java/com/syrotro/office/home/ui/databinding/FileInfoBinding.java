/*
 * Declares the views of the yozo_ui_desk_dialog_file_info layout and its two bindable variables, a
 * DeskFileInfoDialog.FileInfo for the shown values and a DeskFileInfoDialog.Click for the button,
 * and leaves the setters to a subclass. The static inflate and bind methods all end in
 * ViewDataBinding.inflateInternal or bind with that layout id. The shorter overloads supply
 * DataBindingUtil's default component.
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

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.dialog.DeskFileInfoDialog;
import com.syrotro.office.home.ui.R;

public abstract class FileInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextViewWithWeight textViewTitle;

  @NonNull
  public final TextView tvFileloc;

  @NonNull
  public final TextView tvFilename;

  @NonNull
  public final TextView tvFilesize;

  @NonNull
  public final TextView tvFiletime;

  @NonNull
  public final TextView tvFiletype;

  @NonNull
  public final TextView yozoUiKnown;

  /**
   * Read by the subclass when it rebinds; getInfo returns the last value set, which may be null.
   */
  @Bindable
  protected DeskFileInfoDialog.FileInfo mInfo;

  @Bindable
  protected DeskFileInfoDialog.Click mClick;

  /**
   * The views arrive already found by the subclass and never change afterwards. _localFieldCount
   * tells the base class how many observable fields the subclass may register.
   */
  protected FileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextViewWithWeight textViewTitle, TextView tvFileloc, TextView tvFilename,
      TextView tvFilesize, TextView tvFiletime, TextView tvFiletype, TextView yozoUiKnown) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textViewTitle = textViewTitle;
    this.tvFileloc = tvFileloc;
    this.tvFilename = tvFilename;
    this.tvFilesize = tvFilesize;
    this.tvFiletime = tvFiletime;
    this.tvFiletype = tvFiletype;
    this.yozoUiKnown = yozoUiKnown;
  }

  /**
   * The implementation stores the value and schedules a rebind rather than writing into the views
   * at once.
   */
  public abstract void setInfo(@Nullable DeskFileInfoDialog.FileInfo info);

  @Nullable
  public DeskFileInfoDialog.FileInfo getInfo() {
    return mInfo;
  }

  public abstract void setClick(@Nullable DeskFileInfoDialog.Click click);

  @Nullable
  public DeskFileInfoDialog.Click getClick() {
    return mClick;
  }

  @NonNull
  public static FileInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the returned binding's
    // root view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container.
    return (FileInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.yozo_ui_desk_dialog_file_info, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FileInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (FileInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.yozo_ui_desk_dialog_file_info, root, attachToRoot, component);
  }

  public static FileInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FileInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (FileInfoBinding)bind(component, view, R.layout.yozo_ui_desk_dialog_file_info);
  }
}
