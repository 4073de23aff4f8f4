/*
 * Holds typed references to five views of the vivo_setting_webview_normal_vivo_pad layout and
 * creates instances by binding a view already inflated from that layout or by inflating it. The
 * public factories that take no component argument fetch DataBindingUtil's default component and
 * pass it to a deprecated overload. That overload hands the layout resource id to the
 * ViewDataBinding helpers and casts their result to this type. The concrete subclass supplies the
 * views through the protected constructor.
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

public abstract class VivoSettingWebviewNormalVivoPadBinding extends ViewDataBinding {
  /**
   * Each view field is final and is set once by the constructor from views the subclass looks up
   * by id in the inflated layout.
   */
  @NonNull
  public final CustomFrameLayout backLayout;

  @NonNull
  public final ImageViewWithNoStorkeAlphaAnimation iconBackIm;

  @NonNull
  public final FrameLayout mainLayoutPad;

  @NonNull
  public final LinearLayout shareTitle;

  @NonNull
  public final ImageView titleDivider;

  protected VivoSettingWebviewNormalVivoPadBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CustomFrameLayout backLayout,
      ImageViewWithNoStorkeAlphaAnimation iconBackIm, FrameLayout mainLayoutPad,
      LinearLayout shareTitle, ImageView titleDivider) {
    // The subclass passes zero as the local field count because this layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.iconBackIm = iconBackIm;
    this.mainLayoutPad = mainLayoutPad;
    this.shareTitle = shareTitle;
    this.titleDivider = titleDivider;
  }

  public static VivoSettingWebviewNormalVivoPadBinding bind(@NonNull View view) {
    // The view must be the root of this layout, because the overload below binds it against that
    // layout's resource id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingWebviewNormalVivoPadBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (VivoSettingWebviewNormalVivoPadBinding)bind(component, view, R.layout.vivo_setting_webview_normal_vivo_pad);
  }

  @NonNull
  public static VivoSettingWebviewNormalVivoPadBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload below, which inflates with no parent and attachToRoot
    // false. The caller must add the returned root to a view hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingWebviewNormalVivoPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a null root, LayoutInflater ignores attachToRoot, so the view is returned detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VivoSettingWebviewNormalVivoPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (VivoSettingWebviewNormalVivoPadBinding)inflateInternal(inflater, R.layout.vivo_setting_webview_normal_vivo_pad, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static VivoSettingWebviewNormalVivoPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null parent and attachToRoot false.
    return (VivoSettingWebviewNormalVivoPadBinding)inflateInternal(inflater, R.layout.vivo_setting_webview_normal_vivo_pad, null, false, component);
  }
}
