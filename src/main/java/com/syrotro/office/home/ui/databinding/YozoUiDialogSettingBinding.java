/*
 * Holds typed references to the settings dialog's views and to the click handler that the concrete
 * binding routes four of those views to. The concrete subclass locates each view and passes it to
 * the constructor, which stores it in a final field. The static inflate and bind methods hand the
 * settings layout id to the data binding base class and cast the result to this type. getOnclick
 * reads the shared mOnclick field, which only the subclass's setOnclick writes.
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

import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.vivo.vivowidget.BbkMoveBoolButton;
import com.syrotro.dialog.SettingDialog;
import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogSettingBinding extends ViewDataBinding {
  /**
   * The three arrow images get no listener or binding expression in this binding.
   */
  @NonNull
  public final ImageView arrow1;

  @NonNull
  public final ImageView arrow2;

  @NonNull
  public final ImageView arrow3;

  /**
   * Back control: in the concrete binding a click on it calls back() on the handler.
   */
  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  /**
   * The progress bar and upgrade icon get no binding expression here, so any change to their state
   * comes from outside this binding.
   */
  @NonNull
  public final ProgressBar progressBarLoading;

  /**
   * The about, feedback and version rows are clickable: in the concrete binding they call about(),
   * feedback() and checkVersion() on the handler.
   */
  @NonNull
  public final LinearLayout settingAboutLl;

  @NonNull
  public final TextView settingAboutT;

  @NonNull
  public final ConstraintLayout settingDocumentLl;

  @NonNull
  public final TextView settingDocumentTitle;

  @NonNull
  public final LinearLayout settingFeedbackLl;

  @NonNull
  public final TextView settingFeedbackT;

  @NonNull
  public final LinearLayout settingMainLayout;

  /**
   * The comments and revision switches each sit beside a label view; this binding attaches nothing
   * to either switch or its label.
   */
  @NonNull
  public final BbkMoveBoolButton settingShowComments;

  @NonNull
  public final TextView settingShowCommentsT;

  @NonNull
  public final BbkMoveBoolButton settingShowRevision;

  @NonNull
  public final TextView settingShowRevisionT;

  @NonNull
  public final TextView settingVersion;

  @NonNull
  public final LinearLayout settingVersionLl;

  @NonNull
  public final LinearLayout settingVersionNameLl;

  @NonNull
  public final TextView settingVersionT;

  @NonNull
  public final LinearLayout shareTitle;

  @NonNull
  public final ImageView upgradeIcon;

  /**
   * Handler for the four clickable views. It is null until setOnclick runs, and while it is null
   * clicks do nothing.
   */
  @Bindable
  protected SettingDialog.Click mOnclick;

  /**
   * The views arrive already located and cast, in alphabetical order of their field names, and are
   * stored once and never reassigned.
   */
  protected YozoUiDialogSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrow1, ImageView arrow2, ImageView arrow3,
      ImageViewWithNoStorkeAlphaAnimation iconBackIm, ProgressBar progressBarLoading,
      LinearLayout settingAboutLl, TextView settingAboutT, ConstraintLayout settingDocumentLl,
      TextView settingDocumentTitle, LinearLayout settingFeedbackLl, TextView settingFeedbackT,
      LinearLayout settingMainLayout, BbkMoveBoolButton settingShowComments,
      TextView settingShowCommentsT, BbkMoveBoolButton settingShowRevision,
      TextView settingShowRevisionT, TextView settingVersion, LinearLayout settingVersionLl,
      LinearLayout settingVersionNameLl, TextView settingVersionT, LinearLayout shareTitle,
      ImageView upgradeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow1 = arrow1;
    this.arrow2 = arrow2;
    this.arrow3 = arrow3;
    this.iconBackIm = iconBackIm;
    this.progressBarLoading = progressBarLoading;
    this.settingAboutLl = settingAboutLl;
    this.settingAboutT = settingAboutT;
    this.settingDocumentLl = settingDocumentLl;
    this.settingDocumentTitle = settingDocumentTitle;
    this.settingFeedbackLl = settingFeedbackLl;
    this.settingFeedbackT = settingFeedbackT;
    this.settingMainLayout = settingMainLayout;
    this.settingShowComments = settingShowComments;
    this.settingShowCommentsT = settingShowCommentsT;
    this.settingShowRevision = settingShowRevision;
    this.settingShowRevisionT = settingShowRevisionT;
    this.settingVersion = settingVersion;
    this.settingVersionLl = settingVersionLl;
    this.settingVersionNameLl = settingVersionNameLl;
    this.settingVersionT = settingVersionT;
    this.shareTitle = shareTitle;
    this.upgradeIcon = upgradeIcon;
  }

  public abstract void setOnclick(@Nullable SettingDialog.Click onclick);

  @Nullable
  public SettingDialog.Click getOnclick() {
    return mOnclick;
  }

  /**
   * The view is added to root only when attachToRoot is true; the component is DataBindingUtil's
   * application default.
   */
  @NonNull
  public static YozoUiDialogSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching.
   */
  @NonNull
  public static YozoUiDialogSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogSettingBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_setting, null, false, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogSettingBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_setting, root, attachToRoot, component);
  }

  /**
   * Binds a view already inflated from the settings layout instead of inflating again.
   */
  public static YozoUiDialogSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * Use the variant without the component parameter instead.
   */
  @Deprecated
  public static YozoUiDialogSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind call receives the layout id, and its result is cast to this type.
    return (YozoUiDialogSettingBinding)bind(component, view, R.layout.yozo_ui_dialog_setting);
  }
}
