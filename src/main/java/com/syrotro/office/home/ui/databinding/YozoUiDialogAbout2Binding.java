/*
 * Holds typed, non-null references to the views of R.layout.yozo_ui_dialog_about_2, plus static
 * factories that either inflate that layout or attach to a view already inflated from it. Every
 * factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id.
 * The object returned there fills the final fields through the protected constructor. The fields
 * are set once, so callers read them directly to set text or listeners after inflation.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogAbout2Binding extends ViewDataBinding {
  @NonNull
  public final LinearLayout aboutContainer;

  @NonNull
  public final ImageView aboutIcon;

  @NonNull
  public final TextViewWithWeight aboutSupportCompany;

  @NonNull
  public final TextViewWithWeight aboutVersion;

  @NonNull
  public final TextViewWithWeight aboutYozoCompany;

  @NonNull
  public final TextView and;

  @NonNull
  public final View bottomMargin;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  @NonNull
  public final View middleView;

  @NonNull
  public final TextViewWithWeight privateAgreement;

  /**
   * Refers to the layout's outermost RelativeLayout, the same view the binding holds as its root.
   * It is unrelated to the root parameter of the inflate overloads, which is the parent to attach
   * to.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final LinearLayout shareTitle;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final TextViewWithWeight vivoDocument;

  /**
   * Stores the views already found in the inflated tree, without checks. _localFieldCount goes to
   * ViewDataBinding for observed fields; the subclass in this document passes 0.
   */
  protected YozoUiDialogAbout2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout aboutContainer, ImageView aboutIcon, TextViewWithWeight aboutSupportCompany,
      TextViewWithWeight aboutVersion, TextViewWithWeight aboutYozoCompany, TextView and,
      View bottomMargin, LinearLayout contentView, ImageViewWithNoStorkeAlphaAnimation iconBackIm,
      View middleView, TextViewWithWeight privateAgreement, RelativeLayout root,
      LinearLayout shareTitle, TextView userAgreement, TextViewWithWeight vivoDocument) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutContainer = aboutContainer;
    this.aboutIcon = aboutIcon;
    this.aboutSupportCompany = aboutSupportCompany;
    this.aboutVersion = aboutVersion;
    this.aboutYozoCompany = aboutYozoCompany;
    this.and = and;
    this.bottomMargin = bottomMargin;
    this.contentView = contentView;
    this.iconBackIm = iconBackIm;
    this.middleView = middleView;
    this.privateAgreement = privateAgreement;
    this.root = root;
    this.shareTitle = shareTitle;
    this.userAgreement = userAgreement;
    this.vivoDocument = vivoDocument;
  }

  /**
   * Uses the default binding component. When root is non-null and attachToRoot is true, the new
   * tree is added to root; otherwise root at most supplies layout parameters.
   */
  @NonNull
  public static YozoUiDialogAbout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogAbout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogAbout2Binding>inflateInternal(inflater, R.layout.yozo_ui_dialog_about_2, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must add the returned root to a hierarchy or set it as
   * dialog content.
   */
  @NonNull
  public static YozoUiDialogAbout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogAbout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogAbout2Binding>inflateInternal(inflater, R.layout.yozo_ui_dialog_about_2, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating again; the cast in the
   * overload below assumes that origin.
   */
  public static YozoUiDialogAbout2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogAbout2Binding bind(@NonNull View view, @Nullable Object component) {
    return (YozoUiDialogAbout2Binding)bind(component, view, R.layout.yozo_ui_dialog_about_2);
  }
}
