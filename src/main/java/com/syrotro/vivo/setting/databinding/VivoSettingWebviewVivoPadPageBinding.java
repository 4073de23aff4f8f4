/*
 * Holds typed references to six views of the vivo_setting_webview_vivo_pad_page layout, including
 * its root, and creates instances by binding an existing view or by inflating that layout. Each
 * factory without a component argument looks up DataBindingUtil's default component and forwards
 * to a deprecated overload. That overload passes this layout's resource id to ViewDataBinding's
 * bind or inflateInternal helper and casts the result to this type. A subclass maps the views and
 * passes them to the protected constructor.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysafen.vivo_sdk.widget.CustomFrameLayout;
import com.sysafen.vivo_sdk.widget.ImageViewWithNoStorkeAlphaAnimation;
import com.syrotro.vivo.setting.R;

public abstract class VivoSettingWebviewVivoPadPageBinding extends ViewDataBinding {
  @NonNull
  public final CustomFrameLayout backLayout;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  /**
   * The subclass fills this field from slot 0 of its mapped array, which is the root view, so it
   * is the same object as the layout's root.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout mainLayoutPad;

  @NonNull
  public final LinearLayout shareTitle;

  @NonNull
  public final ImageView titleDivider;

  protected VivoSettingWebviewVivoPadPageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CustomFrameLayout backLayout,
      ImageViewWithNoStorkeAlphaAnimation iconBackIm, LinearLayout linearLayout,
      FrameLayout mainLayoutPad, LinearLayout shareTitle, ImageView titleDivider) {
    // Zero is passed as the local field count because no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.iconBackIm = iconBackIm;
    this.linearLayout = linearLayout;
    this.mainLayoutPad = mainLayoutPad;
    this.shareTitle = shareTitle;
    this.titleDivider = titleDivider;
  }

  public static VivoSettingWebviewVivoPadPageBinding bind(@NonNull View view) {
    // The view must come from this page layout, because the overload below binds it against that
    // resource id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingWebviewVivoPadPageBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (VivoSettingWebviewVivoPadPageBinding)bind(component, view, R.layout.vivo_setting_webview_vivo_pad_page);
  }

  @NonNull
  public static VivoSettingWebviewVivoPadPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the returned root is left detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingWebviewVivoPadPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The caller decides whether the view joins root. If root is null, LayoutInflater ignores
    // attachToRoot.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VivoSettingWebviewVivoPadPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (VivoSettingWebviewVivoPadPageBinding)inflateInternal(inflater, R.layout.vivo_setting_webview_vivo_pad_page, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static VivoSettingWebviewVivoPadPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with a null parent and attachToRoot false.
    return (VivoSettingWebviewVivoPadPageBinding)inflateInternal(inflater, R.layout.vivo_setting_webview_vivo_pad_page, null, false, component);
  }
}
