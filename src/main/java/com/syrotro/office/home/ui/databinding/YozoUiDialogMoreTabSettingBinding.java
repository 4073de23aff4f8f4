/*
 * Gives typed access to the views of the yozo_ui_dialog_more_tab_setting layout (the auto-save,
 * feedback, version and about rows with their titles, arrows, upgrade icon and loading bar) plus a
 * bindable SettingFragment.Click handler. Static factories inflate or bind that layout through
 * ViewDataBinding, and YozoUiDialogMoreTabSettingBindingImpl fills these final fields once in its
 * constructor and implements setOnclick. Row clicks are routed to the handler held in mOnclick, so
 * callers set it through setOnclick after creating the binding.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.fragment.SettingFragment;

public abstract class YozoUiDialogMoreTabSettingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrow0;

  @NonNull
  public final ImageView arrow1;

  @NonNull
  public final ImageView arrow2;

  @NonNull
  public final ImageView arrow3;

  @NonNull
  public final View autoSaveBg;

  @NonNull
  public final TextView autoSaveContent;

  @NonNull
  public final LinearLayout autoSaveLl;

  @NonNull
  public final ConstraintLayout autoSaveRl;

  @NonNull
  public final TextViewWithWeight autoSaveTitle;

  @NonNull
  public final LinearLayout bottomView;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final TextViewWithWeight saveMode;

  @NonNull
  public final LinearLayout settingAboutLl;

  @NonNull
  public final TextViewWithWeight settingAboutT;

  @NonNull
  public final LinearLayout settingFeedbackLl;

  @NonNull
  public final TextViewWithWeight settingFeedbackT;

  @NonNull
  public final LinearLayout settingLl;

  @NonNull
  public final TextViewWithWeight settingVersion;

  @NonNull
  public final LinearLayout settingVersionLl;

  @NonNull
  public final LinearLayout settingVersionNameLl;

  @NonNull
  public final TextViewWithWeight settingVersionT;

  @NonNull
  public final ImageView upgradeIcon;

  /**
   * Handler for the four clickable rows; it may be null, in which case the subclass's click
   * callback does nothing, and it is read at click time rather than captured by the listeners.
   */
  @Bindable
  protected SettingFragment.Click mOnclick;

  /**
   * Only stores the views; the subclass passes them in this parameter order, so reordering
   * parameters means updating its casts to match.
   */
  protected YozoUiDialogMoreTabSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView arrow0, ImageView arrow1, ImageView arrow2, ImageView arrow3,
      View autoSaveBg, TextView autoSaveContent, LinearLayout autoSaveLl,
      ConstraintLayout autoSaveRl, TextViewWithWeight autoSaveTitle, LinearLayout bottomView,
      ProgressBar progressBarLoading, TextViewWithWeight saveMode, LinearLayout settingAboutLl,
      TextViewWithWeight settingAboutT, LinearLayout settingFeedbackLl,
      TextViewWithWeight settingFeedbackT, LinearLayout settingLl, TextViewWithWeight settingVersion,
      LinearLayout settingVersionLl, LinearLayout settingVersionNameLl,
      TextViewWithWeight settingVersionT, ImageView upgradeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow0 = arrow0;
    this.arrow1 = arrow1;
    this.arrow2 = arrow2;
    this.arrow3 = arrow3;
    this.autoSaveBg = autoSaveBg;
    this.autoSaveContent = autoSaveContent;
    this.autoSaveLl = autoSaveLl;
    this.autoSaveRl = autoSaveRl;
    this.autoSaveTitle = autoSaveTitle;
    this.bottomView = bottomView;
    this.progressBarLoading = progressBarLoading;
    this.saveMode = saveMode;
    this.settingAboutLl = settingAboutLl;
    this.settingAboutT = settingAboutT;
    this.settingFeedbackLl = settingFeedbackLl;
    this.settingFeedbackT = settingFeedbackT;
    this.settingLl = settingLl;
    this.settingVersion = settingVersion;
    this.settingVersionLl = settingVersionLl;
    this.settingVersionNameLl = settingVersionNameLl;
    this.settingVersionT = settingVersionT;
    this.upgradeIcon = upgradeIcon;
  }

  /**
   * The subclass stores the handler, sets dirty bit 0x1, notifies observers of BR.onclick and
   * requests a rebind.
   */
  public abstract void setOnclick(@Nullable SettingFragment.Click onclick);

  @Nullable
  public SettingFragment.Click getOnclick() {
    return mOnclick;
  }

  /**
   * Supplies the default binding component; the root provides layout params and receives the view
   * only when attachToRoot is true.
   */
  @NonNull
  public static YozoUiDialogMoreTabSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogMoreTabSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabSettingBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_setting, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreTabSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreTabSettingBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_tab_setting, null, false, component);
  }

  /**
   * Expects a view whose hierarchy came from this layout; the overload below casts the
   * ViewDataBinding.bind result to this type.
   */
  public static YozoUiDialogMoreTabSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogMoreTabSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (YozoUiDialogMoreTabSettingBinding)bind(component, view, R.layout.yozo_ui_dialog_more_tab_setting);
  }
}
