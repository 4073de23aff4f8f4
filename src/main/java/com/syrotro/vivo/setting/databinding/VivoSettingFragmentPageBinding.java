/*
 * Holds typed references to the 22 views of the vivo_setting_fragment_page layout and offers
 * static entry points that inflate that layout or wrap a view already inflated from it. Every
 * inflate overload ends in ViewDataBinding.inflateInternal, and every bind overload in
 * ViewDataBinding.bind, both with R.layout.vivo_setting_fragment_page, and each casts the result
 * to this type. The protected constructor takes one view per field and stores each one once.
 * VivoSettingFragmentPageBindingImpl locates the views and passes them in.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;

public abstract class VivoSettingFragmentPageBinding extends ViewDataBinding {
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

  /**
   * In VivoSettingFragmentPageBindingImpl this field receives slot 0 of the mapped views, which is
   * the layout's root.
   */
  @NonNull
  public final LinearLayout linearLayout;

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

  @NonNull
  public final FrameLayout shareTitle;

  @NonNull
  public final ImageView updateIcon;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observed fields. The views
   * must arrive in parameter order, because each is stored unchecked into the field of the same
   * name, so a swapped argument puts the wrong view in a field.
   */
  protected VivoSettingFragmentPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrow1, ImageView arrow2, ImageView arrow3, CustomFrameLayout backLayout,
      ImageViewWithNoStorkeAlphaAnimation iconBackIm, LinearLayout linearLayout,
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
    this.linearLayout = linearLayout;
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

  @NonNull
  public static VivoSettingFragmentPageBinding inflate(@NonNull LayoutInflater inflater) {
    // DataBindingUtil.getDefaultComponent() returns a DataBindingComponent, so this call resolves
    // to the two-argument overload that takes an Object rather than calling itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingFragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot unchanged and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VivoSettingFragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root. When it is false, root only
    // supplies layout parameters and may be null.
    return ViewDataBinding.<VivoSettingFragmentPageBinding>inflateInternal(inflater, R.layout.vivo_setting_fragment_page, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VivoSettingFragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with a null parent and attachToRoot false, so the
    // returned root view has no parent.
    return ViewDataBinding.<VivoSettingFragmentPageBinding>inflateInternal(inflater, R.layout.vivo_setting_fragment_page, null, false, component);
  }

  public static VivoSettingFragmentPageBinding bind(@NonNull View view) {
    // Uses the default component, like the single-argument inflate.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingFragmentPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view passed in must come from R.layout.vivo_setting_fragment_page, because the result of
    // ViewDataBinding.bind is cast to this type.
    return (VivoSettingFragmentPageBinding)bind(component, view, R.layout.vivo_setting_fragment_page);
  }
}
