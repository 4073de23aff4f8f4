/*
 * Gives typed access to the root FrameLayout of the vivo_setting_container_activity layout, and
 * offers static factories that either inflate that layout or attach to a view that is already
 * inflated. Each overload without a component fills in DataBindingUtil's default component and
 * passes it on. Every path ends in a ViewDataBinding call keyed by the layout id, and that call
 * returns the concrete subclass.
 */
package com.syrotro.vivo.setting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.setting.R;

public abstract class VivoSettingContainerActivityBinding extends ViewDataBinding {
  /**
   * Set once in the constructor, so it points at the same view for the life of the binding; the
   * subclass fills it from binding slot 0, the layout root.
   */
  @NonNull
  public final FrameLayout settingContainer;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the views arrive
   * already located in the inflated tree.
   */
  protected VivoSettingContainerActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout settingContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingContainer = settingContainer;
  }

  @NonNull
  public static VivoSettingContainerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add the returned root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VivoSettingContainerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VivoSettingContainerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters, as with LayoutInflater.
    return ViewDataBinding.<VivoSettingContainerActivityBinding>inflateInternal(inflater, R.layout.vivo_setting_container_activity, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static VivoSettingContainerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VivoSettingContainerActivityBinding>inflateInternal(inflater, R.layout.vivo_setting_container_activity, null, false, component);
  }

  public static VivoSettingContainerActivityBinding bind(@NonNull View view) {
    // view should be the root of vivo_setting_container_activity, because the lookup is keyed by
    // that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VivoSettingContainerActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (VivoSettingContainerActivityBinding)bind(component, view, R.layout.vivo_setting_container_activity);
  }
}
