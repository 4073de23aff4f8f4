/*
 * Holds typed references to the four views of the vivo_setting_webview_normal layout and offers
 * static entry points that inflate it or wrap a view already inflated from it. Every inflate
 * overload ends in ViewDataBinding.inflateInternal, and every bind overload in
 * ViewDataBinding.bind, both with R.layout.vivo_setting_webview_normal, and each casts the result
 * to this type.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;

public abstract class VivoSettingWebviewNormalBinding extends ViewDataBinding {
  @NonNull
  public final CustomFrameLayout backLayout;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final LinearLayout shareTitle;

  /**
   * _localFieldCount is forwarded as the number of observed fields, and each view is stored
   * unchecked into the field of the same name, so argument order matters.
   */
  protected VivoSettingWebviewNormalBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CustomFrameLayout backLayout,
      ImageViewWithNoStorkeAlphaAnimation iconBackIm, FrameLayout mainLayout,
      LinearLayout shareTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.iconBackIm = iconBackIm;
    this.mainLayout = mainLayout;
    this.shareTitle = shareTitle;
  }

  @NonNull
  public static VivoSettingWebviewNormalBinding inflate(@NonNull LayoutInflater inflater) {
    // getDefaultComponent() returns a DataBindingComponent, so this resolves to the overload that
    // takes an Object rather than calling itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingWebviewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VivoSettingWebviewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and it may be null.
    return ViewDataBinding.<VivoSettingWebviewNormalBinding>inflateInternal(inflater, R.layout.vivo_setting_webview_normal, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VivoSettingWebviewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the returned root has no parent.
    return ViewDataBinding.<VivoSettingWebviewNormalBinding>inflateInternal(inflater, R.layout.vivo_setting_webview_normal, null, false, component);
  }

  public static VivoSettingWebviewNormalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingWebviewNormalBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from R.layout.vivo_setting_webview_normal, because the bound result is
    // cast to this type.
    return (VivoSettingWebviewNormalBinding)bind(component, view, R.layout.vivo_setting_webview_normal);
  }
}
