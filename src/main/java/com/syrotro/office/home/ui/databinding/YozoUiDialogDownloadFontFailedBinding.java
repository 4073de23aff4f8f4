/*
 * Exposes four views of R.layout.yozo_ui_dialog_download_font_failed and one bindable property,
 * mOnclick, of type DownloadFontDialog.Click, through which the layout routes clicks. Callers
 * inflate or bind through the static factories, then call setOnclick. The subclass stores the
 * value, marks it dirty and requests a rebind. getOnclick returns whatever was last set, or null
 * before any call.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.dialog.DownloadFontDialog;
import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogDownloadFontFailedBinding extends ViewDataBinding {
  @NonNull
  public final TextViewWithWeight downloadButton;

  @NonNull
  public final TextViewWithWeight downloadInfo;

  @NonNull
  public final ProgressBar downloadProgressbar;

  @NonNull
  public final ConstraintLayout mainView;

  @Bindable
  protected DownloadFontDialog.Click mOnclick;

  protected YozoUiDialogDownloadFontFailedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextViewWithWeight downloadButton, TextViewWithWeight downloadInfo,
      ProgressBar downloadProgressbar, ConstraintLayout mainView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadButton = downloadButton;
    this.downloadInfo = downloadInfo;
    this.downloadProgressbar = downloadProgressbar;
    this.mainView = mainView;
  }

  /**
   * Abstract because the subclass must also flag the change and schedule a rebind. Passing null
   * makes later clicks do nothing.
   */
  public abstract void setOnclick(@Nullable DownloadFontDialog.Click onclick);

  @Nullable
  public DownloadFontDialog.Click getOnclick() {
    return mOnclick;
  }

  /**
   * Passes the default component to the four-argument overload, which inflates the layout with the
   * given parent and attach choice.
   */
  @NonNull
  public static YozoUiDialogDownloadFontFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogDownloadFontFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogDownloadFontFailedBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_download_font_failed, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent; the caller must add the returned root to a window or view.
   */
  @NonNull
  public static YozoUiDialogDownloadFontFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogDownloadFontFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogDownloadFontFailedBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_download_font_failed, null, false, component);
  }

  /**
   * Wraps an already inflated view of this layout; the cast below assumes the view came from it.
   */
  public static YozoUiDialogDownloadFontFailedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogDownloadFontFailedBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (YozoUiDialogDownloadFontFailedBinding)bind(component, view, R.layout.yozo_ui_dialog_download_font_failed);
  }
}
