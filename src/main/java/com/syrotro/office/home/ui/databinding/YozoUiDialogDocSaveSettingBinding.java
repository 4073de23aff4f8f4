/*
 * Exposes twelve views of R.layout.yozo_ui_dialog_doc_save_setting, plus static factories that
 * inflate that layout or bind to an instance of it. Nine of the views form three options, each
 * made of a ConstraintLayout, a title TextView and a RadioButton. The other three are
 * autoSaveRadioGroup, autoSaveScrollView and cancel. The root RelativeLayout is not exposed as a
 * field. This class sets no text, checked state or listener; callers do that through the fields.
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

public abstract class YozoUiDialogDocSaveSettingBinding extends ViewDataBinding {
  @NonNull
  public final RadioGroup autoSaveRadioGroup;

  @NonNull
  public final NestedScrollView autoSaveScrollView;

  @NonNull
  public final TextView cancel;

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

  /**
   * The three RadioButton fields pair with the row and title fields of the same option. Their
   * checked state is read or set by callers only.
   */
  @NonNull
  public final RadioButton yozoUiOpenAndSaveCheck;

  @NonNull
  public final RadioButton yozoUiOpenOnlyCheck;

  @NonNull
  public final RadioButton yozoUiShowEveryTimeCheck;

  /**
   * Stores the views passed in by the binding that walked the inflated tree. The arguments are
   * positional, so swapping two of the same type, such as two TextViews, compiles but binds the
   * wrong view.
   */
  protected YozoUiDialogDocSaveSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioGroup autoSaveRadioGroup, NestedScrollView autoSaveScrollView,
      TextView cancel, ConstraintLayout openAndSaveCl, TextView openAndSaveTitle,
      ConstraintLayout openOnlyCl, TextView openOnlyTitle, ConstraintLayout showEveryTimeCl,
      TextView showEveryTimeTitle, RadioButton yozoUiOpenAndSaveCheck,
      RadioButton yozoUiOpenOnlyCheck, RadioButton yozoUiShowEveryTimeCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoSaveRadioGroup = autoSaveRadioGroup;
    this.autoSaveScrollView = autoSaveScrollView;
    this.cancel = cancel;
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

  /**
   * Delegates to the four-argument overload with the default component. With a non-null root and
   * attachToRoot true, the tree is added to root.
   */
  @NonNull
  public static YozoUiDialogDocSaveSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.yozo_ui_dialog_doc_save_setting and returns the binding that inflateInternal
   * creates for it.
   */
  @Deprecated
  @NonNull
  public static YozoUiDialogDocSaveSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogDocSaveSettingBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_doc_save_setting, root, attachToRoot, component);
  }

  /**
   * Inflates detached, passing null and false, so the caller must add the returned root to a
   * window or parent.
   */
  @NonNull
  public static YozoUiDialogDocSaveSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogDocSaveSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogDocSaveSettingBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_doc_save_setting, null, false, component);
  }

  /**
   * Binds an existing view instead of inflating; the cast in the overload below assumes that view
   * came from this layout.
   */
  public static YozoUiDialogDocSaveSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogDocSaveSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (YozoUiDialogDocSaveSettingBinding)bind(component, view, R.layout.yozo_ui_dialog_doc_save_setting);
  }
}
