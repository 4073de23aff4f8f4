/*
 * Exposes typed references to six views of the web-view dialog layout, and creates or attaches the
 * binding through static factories. There is no bindable variable or handler, so the class only
 * stores the views a concrete subclass passes in. The inflate and bind methods give this layout's
 * id to the data binding base class and cast the result.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

public abstract class YozoUiDialogWebviewNormalBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final ImageView iconBackIm;

  @NonNull
  public final FrameLayout mainLayout;

  /**
   * This RelativeLayout field is separate from the root parameter of the static inflate methods,
   * which only they use.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ConstraintLayout shareTitle;

  /**
   * Typed as a plain View, so only View methods apply to it without a cast.
   */
  @NonNull
  public final View titleLine;

  /**
   * The subclass supplies the views already located, and each is stored once in a final field.
   */
  protected YozoUiDialogWebviewNormalBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout contentView, ImageView iconBackIm, FrameLayout mainLayout,
      RelativeLayout root, ConstraintLayout shareTitle, View titleLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.iconBackIm = iconBackIm;
    this.mainLayout = mainLayout;
    this.root = root;
    this.shareTitle = shareTitle;
    this.titleLine = titleLine;
  }

  /**
   * The view is attached to root only when attachToRoot is true, using DataBindingUtil's default
   * component.
   */
  @NonNull
  public static YozoUiDialogWebviewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static YozoUiDialogWebviewNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogWebviewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogWebviewNormalBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_webview_normal, null, false, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogWebviewNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogWebviewNormalBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_webview_normal, root, attachToRoot, component);
  }

  /**
   * Binds an already inflated view of this layout instead of inflating a new one.
   */
  public static YozoUiDialogWebviewNormalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * Use the variant without the component parameter instead.
   */
  @Deprecated
  public static YozoUiDialogWebviewNormalBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind call receives the layout id, and its result is cast to this type.
    return (YozoUiDialogWebviewNormalBinding)bind(component, view, R.layout.yozo_ui_dialog_webview_normal);
  }
}
