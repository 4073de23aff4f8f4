/*
 * Abstract binding for the about fragment-page layout that keeps final references to its views,
 * including the root as linearLayout, filled in by a subclass constructor. Static factories
 * inflate this layout or bind an existing view to it. Each one ends in ViewDataBinding's
 * inflateInternal or bind with this layout id, and the overloads without a component argument use
 * DataBindingUtil's default component.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;

public abstract class VivoSettingAboutFragmentPageBinding extends ViewDataBinding {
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

  @NonNull
  public final CustomFrameLayout backLayout;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  /**
   * Holds the layout's root view; the implementation fills it from binding slot 0, the slot with
   * no id entry.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView privateAgreement;

  @NonNull
  public final TextView settingTopTitleTxt;

  @NonNull
  public final FrameLayout shareTitle;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final TextView vivoDocument;

  /**
   * Each argument is assigned to the field of the same name, so the parameter order must match the
   * order in which the implementation passes its cast binding slots.
   */
  protected VivoSettingAboutFragmentPageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView aboutIcon, TextView aboutSupportCompany,
      TextView aboutVersion, TextView aboutYozoCompany, TextView and, CustomFrameLayout backLayout,
      ImageViewWithNoStorkeAlphaAnimation iconBackIm, ConstraintLayout linearLayout,
      TextView privateAgreement, TextView settingTopTitleTxt, FrameLayout shareTitle,
      TextView userAgreement, TextView vivoDocument) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutIcon = aboutIcon;
    this.aboutSupportCompany = aboutSupportCompany;
    this.aboutVersion = aboutVersion;
    this.aboutYozoCompany = aboutYozoCompany;
    this.and = and;
    this.backLayout = backLayout;
    this.iconBackIm = iconBackIm;
    this.linearLayout = linearLayout;
    this.privateAgreement = privateAgreement;
    this.settingTopTitleTxt = settingTopTitleTxt;
    this.shareTitle = shareTitle;
    this.userAgreement = userAgreement;
    this.vivoDocument = vivoDocument;
  }

  /**
   * Inflates with no parent and without attaching, through the component overload.
   */
  @NonNull
  public static VivoSettingAboutFragmentPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated view is added to root; root also provides the layout
   * parameters.
   */
  @NonNull
  public static VivoSettingAboutFragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VivoSettingAboutFragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<VivoSettingAboutFragmentPageBinding>inflateInternal(inflater, R.layout.vivo_setting_about_fragment_page, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with a null parent and attachToRoot false.
   */
  @NonNull
  @Deprecated
  public static VivoSettingAboutFragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VivoSettingAboutFragmentPageBinding>inflateInternal(inflater, R.layout.vivo_setting_about_fragment_page, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static VivoSettingAboutFragmentPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts whatever binding the library returns for the view and this layout id to this type.
   */
  @Deprecated
  public static VivoSettingAboutFragmentPageBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (VivoSettingAboutFragmentPageBinding)bind(component, view, R.layout.vivo_setting_about_fragment_page);
  }
}
