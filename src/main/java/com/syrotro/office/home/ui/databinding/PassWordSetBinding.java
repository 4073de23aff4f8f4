/*
 * Gives access to the thirteen views with ids in the password layout and to one bound variable of
 * type PasswordSettingDialog.Click. The views arrive through the constructor and stay fixed. The
 * variable can be read through getClick but only changed through the abstract setClick, which a
 * concrete subclass supplies. Bindings come from the static inflate and bind factories, all tied
 * to one layout resource whose name differs from this class name.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

/**
 * Exposes the views of yozo_ui_password_document_layout and its click variable. Get instances
 * through inflate or bind below, not by calling the constructor.
 */
public abstract class PassWordSetBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;

  /**
   * Final like every view field here. The type must match the view with this id in the layout, or
   * the concrete binding's cast fails.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView clearPwd;

  @NonNull
  public final EditText ensureEdit;

  @NonNull
  public final RelativeLayout ensureRel;

  @NonNull
  public final TextView ensureText;

  @NonNull
  public final TextView hint;

  @NonNull
  public final EditText inputEdit;

  @NonNull
  public final RelativeLayout inputRel;

  @NonNull
  public final TextView inputText;

  /**
   * Declared as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView ok;

  @NonNull
  public final TextView title;

  /**
   * Null until setClick stores a value; protected so the concrete setter can assign it.
   */
  @Bindable
  protected com.syrotro.dialog.PasswordSettingDialog.Click mClick;

  /**
   * Called by a subclass with the views it found by id. The parameters are sorted by name, and
   * each one is stored in the field of the same name.
   */
  protected PassWordSetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel,
      CheckBox checkbox,
      TextView clearPwd,
      EditText ensureEdit,
      RelativeLayout ensureRel,
      TextView ensureText,
      TextView hint,
      EditText inputEdit,
      RelativeLayout inputRel,
      TextView inputText,
      View line,
      TextView ok,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.checkbox = checkbox;
    this.clearPwd = clearPwd;
    this.ensureEdit = ensureEdit;
    this.ensureRel = ensureRel;
    this.ensureText = ensureText;
    this.hint = hint;
    this.inputEdit = inputEdit;
    this.inputRel = inputRel;
    this.inputText = inputText;
    this.line = line;
    this.ok = ok;
    this.title = title;
  }

  /**
   * Abstract: a concrete binding stores the value and decides how it reaches the views. Null is
   * accepted.
   */
  public abstract void setClick(@Nullable com.syrotro.dialog.PasswordSettingDialog.Click click);

  /**
   * Returns the Click last stored, or null.
   */
  @Nullable
  public com.syrotro.dialog.PasswordSettingDialog.Click getClick() {
    return mClick;
  }

  @NonNull
  public static PassWordSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component. With attachToRoot true and a non-null root, the new view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PassWordSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PassWordSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PassWordSetBinding>inflateInternal(inflater, R.layout.yozo_ui_password_document_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PassWordSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the inflated root gets no layout parameters from one.
    return ViewDataBinding.<PassWordSetBinding>inflateInternal(inflater, R.layout.yozo_ui_password_document_layout, null, false, component);
  }

  public static PassWordSetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PassWordSetBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a hierarchy inflated from the password layout; the result is
    // cast to this type.
    return (PassWordSetBinding)bind(component, view, R.layout.yozo_ui_password_document_layout);
  }
}
