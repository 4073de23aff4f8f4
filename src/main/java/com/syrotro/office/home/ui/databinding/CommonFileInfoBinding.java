/*
 * Gives typed access to the views of the file-information layout and to the FileInfo object shown
 * in it. The static inflate and bind methods pass the layout resource to ViewDataBinding, which
 * builds the concrete binding. setInfo is left abstract so that the concrete subclass decides how
 * a new FileInfo reaches the text views. mInfo is the state the two sides share: the subclass
 * writes it and getInfo reads it.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.dialog.FileInfoCommonDialog;
import com.syrotro.office.home.ui.R;

public abstract class CommonFileInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imBack;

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

  @Bindable
  protected FileInfoCommonDialog.FileInfo mInfo;

  /**
   * Only stores the view references. _localFieldCount tells the base class how many observable
   * slots to keep, and the subclass passes 1 for the FileInfo.
   */
  protected CommonFileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imBack, TextView tvFileloc, TextView tvFilename, TextView tvFilesize,
      TextView tvFiletime, TextView tvFiletype) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imBack = imBack;
    this.tvFileloc = tvFileloc;
    this.tvFilename = tvFilename;
    this.tvFilesize = tvFilesize;
    this.tvFiletime = tvFiletime;
    this.tvFiletype = tvFiletype;
  }

  /**
   * Implementations must store the value in mInfo and schedule a rebind. Null is allowed, and it
   * clears the text views on the next binding pass.
   */
  public abstract void setInfo(@Nullable FileInfoCommonDialog.FileInfo info);

  @Nullable
  public FileInfoCommonDialog.FileInfo getInfo() {
    return mInfo;
  }

  @NonNull
  public static CommonFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component and delegates to the four-argument overload, so every
    // inflate path ends in inflateInternal with the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommonFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommonFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommonFileInfoBinding>inflateInternal(inflater, R.layout.yozo_ui_common_file_info, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CommonFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<CommonFileInfoBinding>inflateInternal(inflater, R.layout.yozo_ui_common_file_info, null, false, component);
  }

  public static CommonFileInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommonFileInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommonFileInfoBinding)bind(component, view, R.layout.yozo_ui_common_file_info);
  }
}
