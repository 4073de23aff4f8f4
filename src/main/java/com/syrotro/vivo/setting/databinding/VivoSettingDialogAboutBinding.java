/*
 * Exposes typed, non-null fields for the fourteen id'd views of the vivo_setting_dialog_about
 * layout, plus static factories that inflate or bind it. The protected constructor receives each
 * view from a subclass that has already found them and copies them into final fields, so the
 * fields never change for the life of the binding. The short inflate and bind overloads fill in
 * DataBindingUtil's default component. They then delegate to the deprecated overloads, which call
 * ViewDataBinding with the layout id.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;

public abstract class VivoSettingDialogAboutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView aboutIcon;

  @NonNull
  public final TextView aboutSupportCompany;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final TextView aboutYozoCompany;

  @NonNull
  public final TextView and;

  /**
   * The layout must declare this exact widget class at this id, or the cast in the subclass
   * constructor throws ClassCastException.
   */
  @NonNull
  public final CustomFrameLayout backLayout;

  @NonNull
  public final View bottomMargin;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  @NonNull
  public final View middleView;

  @NonNull
  public final TextView privateAgreement;

  @NonNull
  public final TextView settingTopTitleTxt;

  @NonNull
  public final LinearLayout shareTitle;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final TextView vivoDocument;

  /**
   * Parameters follow the alphabetical order of field names, not layout order. Many of them share
   * the type TextView, so two swapped arguments would still compile and would bind the wrong
   * views.
   */
  protected VivoSettingDialogAboutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView aboutIcon, TextView aboutSupportCompany,
      TextView aboutVersion, TextView aboutYozoCompany, TextView and, CustomFrameLayout backLayout,
      View bottomMargin, ImageViewWithNoStorkeAlphaAnimation iconBackIm, View middleView,
      TextView privateAgreement, TextView settingTopTitleTxt, LinearLayout shareTitle,
      TextView userAgreement, TextView vivoDocument) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutIcon = aboutIcon;
    this.aboutSupportCompany = aboutSupportCompany;
    this.aboutVersion = aboutVersion;
    this.aboutYozoCompany = aboutYozoCompany;
    this.and = and;
    this.backLayout = backLayout;
    this.bottomMargin = bottomMargin;
    this.iconBackIm = iconBackIm;
    this.middleView = middleView;
    this.privateAgreement = privateAgreement;
    this.settingTopTitleTxt = settingTopTitleTxt;
    this.shareTitle = shareTitle;
    this.userAgreement = userAgreement;
    this.vivoDocument = vivoDocument;
  }

  @NonNull
  public static VivoSettingDialogAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller adds the returned root to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingDialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VivoSettingDialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the layout is added to root; with false, root only supplies layout
    // parameters for the inflated root.
    return ViewDataBinding.<VivoSettingDialogAboutBinding>inflateInternal(inflater, R.layout.vivo_setting_dialog_about, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static VivoSettingDialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means no parent layout parameters are applied to the root, as with
    // LayoutInflater.
    return ViewDataBinding.<VivoSettingDialogAboutBinding>inflateInternal(inflater, R.layout.vivo_setting_dialog_about, null, false, component);
  }

  public static VivoSettingDialogAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingDialogAboutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view should be the root of vivo_setting_dialog_about; the cast relies on the binding for
    // that layout id being this type.
    return (VivoSettingDialogAboutBinding)bind(component, view, R.layout.vivo_setting_dialog_about);
  }
}
