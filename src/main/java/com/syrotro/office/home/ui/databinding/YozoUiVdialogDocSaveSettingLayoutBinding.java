/*
 * Declares typed fields for the views of a save-setting dialog layout, together with static
 * factories that inflate or bind that layout. The layout has a radio group inside a scroll view
 * and three rows, each with a container, a title and a radio button. The subclass resolves these
 * views from the inflated root and passes them to the protected constructor. Factories without a
 * component argument fetch the default component from DataBindingUtil. All of them use the same
 * layout resource.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public abstract class YozoUiVdialogDocSaveSettingLayoutBinding extends ViewDataBinding {

  @NonNull
  public final RadioGroup autoSaveRadioGroup;

  @NonNull
  public final NestedScrollView autoSaveScrollView;

  @NonNull
  public final ConstraintLayout openAndSaveCl;

  @NonNull
  public final TextView openAndSaveTitle;

  @NonNull
  public final ConstraintLayout openOnlyCl;

  @NonNull
  public final TextView openOnlyTitle;

  @NonNull
  public final ConstraintLayout showEveryTimeCl;

  @NonNull
  public final TextView showEveryTimeTitle;

  @NonNull
  public final RadioButton yozoUiOpenAndSaveCheck;

  @NonNull
  public final RadioButton yozoUiOpenOnlyCheck;

  @NonNull
  public final RadioButton yozoUiShowEveryTimeCheck;

  /**
   * The three ConstraintLayouts, three TextViews and three RadioButtons share types, so a swapped
   * pair of arguments would still compile. The order must therefore match the subclass's argument
   * list.
   */
  protected YozoUiVdialogDocSaveSettingLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioGroup autoSaveRadioGroup, NestedScrollView autoSaveScrollView,
      ConstraintLayout openAndSaveCl, TextView openAndSaveTitle, ConstraintLayout openOnlyCl,
      TextView openOnlyTitle, ConstraintLayout showEveryTimeCl, TextView showEveryTimeTitle,
      RadioButton yozoUiOpenAndSaveCheck, RadioButton yozoUiOpenOnlyCheck,
      RadioButton yozoUiShowEveryTimeCheck) {
    // The subclass passes 0 local fields, so no observable fields are watched.
    super(_bindingComponent, _root, _localFieldCount);
    this.autoSaveRadioGroup = autoSaveRadioGroup;
    this.autoSaveScrollView = autoSaveScrollView;
    this.openAndSaveCl = openAndSaveCl;
    this.openAndSaveTitle = openAndSaveTitle;
    this.openOnlyCl = openOnlyCl;
    this.openOnlyTitle = openOnlyTitle;
    this.showEveryTimeCl = showEveryTimeCl;
    this.showEveryTimeTitle = showEveryTimeTitle;
    this.yozoUiOpenAndSaveCheck = yozoUiOpenAndSaveCheck;
    this.yozoUiOpenOnlyCheck = yozoUiOpenOnlyCheck;
    this.yozoUiShowEveryTimeCheck = yozoUiShowEveryTimeCheck;
  }

  @NonNull
  public static YozoUiVdialogDocSaveSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and defers the inflation to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiVdialogDocSaveSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiVdialogDocSaveSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent and no attach, the caller must place the returned root view in a
    // container itself.
    return (YozoUiVdialogDocSaveSettingLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.yozo_ui_vdialog_doc_save_setting_layout, null, false, bindingComponent);
  }

  @Deprecated
  @NonNull
  public static YozoUiVdialogDocSaveSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast relies on this layout resource producing a binding of this type.
    return (YozoUiVdialogDocSaveSettingLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.yozo_ui_vdialog_doc_save_setting_layout, root, attachToRoot, bindingComponent);
  }

  public static YozoUiVdialogDocSaveSettingLayoutBinding bind(@NonNull View view) {
    // Supplies the default component to the two-argument bind.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiVdialogDocSaveSettingLayoutBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Uses the inherited static bind with the same layout resource as the inflate paths.
    return (YozoUiVdialogDocSaveSettingLayoutBinding)bind(bindingComponent, view, R.layout.yozo_ui_vdialog_doc_save_setting_layout);
  }
}
