/*
 * Exposes typed fields for the settings dialog layout's views, along with one bindable variable
 * that holds a VivoPadSettingDialogFragment.Click handler. A subclass locates the views and passes
 * them to the protected constructor, which stores them in final fields. The subclass must also
 * implement setOnclick, the only declared way to supply the handler, and getOnclick reads it back.
 * Static inflate and bind overloads fill in DataBindingUtil's default component when none is
 * given. They end in ViewDataBinding calls keyed by the vivo_setting_dialog_fragment layout id.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.VivoPadSettingDialogFragment;

public abstract class VivoSettingDialogFragmentBinding extends ViewDataBinding {
  @Bindable
  protected VivoPadSettingDialogFragment.Click mOnclick;

  @NonNull
  public final ImageView arrow1;

  @NonNull
  public final ImageView arrow2;

  @NonNull
  public final ImageView arrow3;

  @NonNull
  public final CustomFrameLayout backLayout;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final LinearLayout settingAboutLl;

  @NonNull
  public final ConstraintLayout settingDocumentLl;

  @NonNull
  public final TextView settingDocumentTitle;

  @NonNull
  public final LinearLayout settingFeedbackLl;

  @NonNull
  public final LinearLayout settingMainLayout;

  /**
   * This is the platform android.widget.Switch, so its checked state and listeners use the
   * framework API.
   */
  @NonNull
  public final Switch settingShowComments;

  @NonNull
  public final TextView settingShowCommentsT;

  @NonNull
  public final Switch settingShowRevision;

  @NonNull
  public final TextView settingShowRevisionT;

  @NonNull
  public final TextView settingTopTitleTxt;

  @NonNull
  public final TextView settingVersion;

  @NonNull
  public final LinearLayout settingVersionLl;

  @NonNull
  public final LinearLayout settingVersionNameLl;

  /**
   * Here shareTitle is a FrameLayout, while the about dialog binding types its shareTitle as a
   * LinearLayout, so code shared by both bindings cannot treat the field as one type.
   */
  @NonNull
  public final FrameLayout shareTitle;

  @NonNull
  public final ImageView updateIcon;

  /**
   * Twenty-one views arrive in the alphabetical order of field names. Same-typed neighbours, such
   * as settingShowComments and settingShowRevision, would still compile if swapped, so only the
   * caller's argument order keeps each field on the right view.
   */
  protected VivoSettingDialogFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView arrow1, ImageView arrow2, ImageView arrow3,
      CustomFrameLayout backLayout, ImageViewWithNoStorkeAlphaAnimation iconBackIm,
      ProgressBar progressBarLoading, LinearLayout settingAboutLl,
      ConstraintLayout settingDocumentLl, TextView settingDocumentTitle,
      LinearLayout settingFeedbackLl, LinearLayout settingMainLayout, Switch settingShowComments,
      TextView settingShowCommentsT, Switch settingShowRevision, TextView settingShowRevisionT,
      TextView settingTopTitleTxt, TextView settingVersion, LinearLayout settingVersionLl,
      LinearLayout settingVersionNameLl, FrameLayout shareTitle, ImageView updateIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow1 = arrow1;
    this.arrow2 = arrow2;
    this.arrow3 = arrow3;
    this.backLayout = backLayout;
    this.iconBackIm = iconBackIm;
    this.progressBarLoading = progressBarLoading;
    this.settingAboutLl = settingAboutLl;
    this.settingDocumentLl = settingDocumentLl;
    this.settingDocumentTitle = settingDocumentTitle;
    this.settingFeedbackLl = settingFeedbackLl;
    this.settingMainLayout = settingMainLayout;
    this.settingShowComments = settingShowComments;
    this.settingShowCommentsT = settingShowCommentsT;
    this.settingShowRevision = settingShowRevision;
    this.settingShowRevisionT = settingShowRevisionT;
    this.settingTopTitleTxt = settingTopTitleTxt;
    this.settingVersion = settingVersion;
    this.settingVersionLl = settingVersionLl;
    this.settingVersionNameLl = settingVersionNameLl;
    this.shareTitle = shareTitle;
    this.updateIcon = updateIcon;
  }

  public abstract void setOnclick(@Nullable VivoPadSettingDialogFragment.Click onclick);

  @Nullable
  public VivoPadSettingDialogFragment.Click getOnclick() {
    // Returns the field directly, so the result is null until mOnclick is assigned.
    return mOnclick;
  }

  @NonNull
  public static VivoSettingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add the returned root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VivoSettingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the layout is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<VivoSettingDialogFragmentBinding>inflateInternal(inflater, R.layout.vivo_setting_dialog_fragment, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static VivoSettingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VivoSettingDialogFragmentBinding>inflateInternal(inflater, R.layout.vivo_setting_dialog_fragment, null, false, component);
  }

  public static VivoSettingDialogFragmentBinding bind(@NonNull View view) {
    // view should be the root of vivo_setting_dialog_fragment, because the lookup is keyed by that
    // layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingDialogFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the binding for this layout id being a VivoSettingDialogFragmentBinding.
    return (VivoSettingDialogFragmentBinding)bind(component, view, R.layout.vivo_setting_dialog_fragment);
  }
}
