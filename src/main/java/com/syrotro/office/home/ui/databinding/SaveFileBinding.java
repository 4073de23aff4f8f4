/*
 * Exposes the fifteen named views of the yozo_ui_save_layout resource plus one bindable variable,
 * a SaveFileActivity.Click handler. Inflate overloads end in ViewDataBinding.inflateInternal and
 * bind overloads in ViewDataBinding.bind, both with that layout, returning the subclass that fills
 * the fields. The handler is read through getClick and written only through the abstract setClick,
 * which the subclass implements so that a change is stored and a rebind requested.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.SaveFileActivity;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.CustomDialogTitle;

public abstract class SaveFileBinding extends ViewDataBinding {
  /**
   * Null until setClick runs; the subclass's click callbacks read it at click time, so a click
   * made while it is null does nothing.
   */
  @Bindable
  protected SaveFileActivity.Click mClick;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final ListView listSelectablePath;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final LinearLayout nameLayoutRel;

  @NonNull
  public final TextView namePre;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout r1;

  @NonNull
  public final LinearLayout r2;

  @NonNull
  public final CustomDialogTitle yozoUiFullScreenBaseDialogIdRl;

  @NonNull
  public final RelativeLayout yozoUiSelectPathFileType;

  @NonNull
  public final Button yozoUiSelectSavePathCancleBtn;

  @NonNull
  public final EditText yozoUiSelectSavePathFileName;

  @NonNull
  public final TextView yozoUiSelectSavePathFileType;

  @NonNull
  public final Button yozoUiSelectSavePathSaveBtn;

  /**
   * Takes the views in a fixed order that the subclass must follow; line2 and line3 are both plain
   * View and four parameters are LinearLayout, so a swap still compiles and mis-wires fields.
   */
  protected SaveFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View line2, View line3, ListView listSelectablePath, LinearLayout nameLayout,
      LinearLayout nameLayoutRel, TextView namePre, ProgressBar progressBar, LinearLayout r1,
      LinearLayout r2, CustomDialogTitle yozoUiFullScreenBaseDialogIdRl,
      RelativeLayout yozoUiSelectPathFileType, Button yozoUiSelectSavePathCancleBtn,
      EditText yozoUiSelectSavePathFileName, TextView yozoUiSelectSavePathFileType,
      Button yozoUiSelectSavePathSaveBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.line2 = line2;
    this.line3 = line3;
    this.listSelectablePath = listSelectablePath;
    this.nameLayout = nameLayout;
    this.nameLayoutRel = nameLayoutRel;
    this.namePre = namePre;
    this.progressBar = progressBar;
    this.r1 = r1;
    this.r2 = r2;
    this.yozoUiFullScreenBaseDialogIdRl = yozoUiFullScreenBaseDialogIdRl;
    this.yozoUiSelectPathFileType = yozoUiSelectPathFileType;
    this.yozoUiSelectSavePathCancleBtn = yozoUiSelectSavePathCancleBtn;
    this.yozoUiSelectSavePathFileName = yozoUiSelectSavePathFileName;
    this.yozoUiSelectSavePathFileType = yozoUiSelectSavePathFileType;
    this.yozoUiSelectSavePathSaveBtn = yozoUiSelectSavePathSaveBtn;
  }

  @NonNull
  public static SaveFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and no parent; the caller attaches the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SaveFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; attachToRoot true adds the inflated views to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SaveFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and returns the binding typed as SaveFileBinding; a null component is
    // handed on as it is.
    return ViewDataBinding.<SaveFileBinding>inflateInternal(inflater, R.layout.yozo_ui_save_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SaveFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<SaveFileBinding>inflateInternal(inflater, R.layout.yozo_ui_save_layout, null, false, component);
  }

  public static SaveFileBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SaveFileBinding bind(@NonNull View view, @Nullable Object component) {
    return (SaveFileBinding)bind(component, view, R.layout.yozo_ui_save_layout);
  }

  @Nullable
  public SaveFileActivity.Click getClick() {
    // Returns the handler last passed to setClick, or null if none was set.
    return mClick;
  }

  /**
   * Implementations store the handler and schedule a rebind; passing null turns every click into a
   * no-op.
   */
  public abstract void setClick(@Nullable SaveFileActivity.Click click);
}
