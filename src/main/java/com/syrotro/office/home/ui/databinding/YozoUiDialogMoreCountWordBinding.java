/*
 * Gives access to the eleven views with ids in the count-word dialog layout: a close ImageView,
 * several LinearLayout rows and the TextViews inside them. The views are handed in once through
 * the constructor and never change. Bindings come from the static factories, which either inflate
 * the layout or wrap a view already inflated from it. Both kinds end in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout resource.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.R;

/**
 * Exposes the id-bearing views of yozo_ui_dialog_more_count_word. Get instances through inflate or
 * bind below, not by calling the constructor.
 */
public abstract class YozoUiDialogMoreCountWordBinding extends ViewDataBinding {
  /**
   * The ...Cl fields are LinearLayouts, and the ...T fields and pageNumber are TextViews. Each
   * type must match the view in the layout, since the concrete binding casts every slot to it.
   */
  @NonNull
  public final LinearLayout charactersCl;

  @NonNull
  public final LinearLayout charactersNoBlankCl;

  @NonNull
  public final TextView charactersNoBlankT;

  @NonNull
  public final TextView charactersT;

  /**
   * The only ImageView among the fields.
   */
  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout countWordCl;

  @NonNull
  public final LinearLayout countsAndEnCountCl;

  @NonNull
  public final TextView countsAndEnCountT;

  /**
   * pageNumber and pageNumberT are separate TextViews, filled from the distinct ids page_number
   * and page_number_t.
   */
  @NonNull
  public final TextView pageNumber;

  @NonNull
  public final LinearLayout pageNumberCl;

  @NonNull
  public final TextView pageNumberT;

  /**
   * The parameters are sorted by field name, not by their order in the layout, so a subclass must
   * pass each view at its matching position.
   */
  protected YozoUiDialogMoreCountWordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout charactersCl,
      LinearLayout charactersNoBlankCl,
      TextView charactersNoBlankT,
      TextView charactersT,
      ImageView close,
      LinearLayout countWordCl,
      LinearLayout countsAndEnCountCl,
      TextView countsAndEnCountT,
      TextView pageNumber,
      LinearLayout pageNumberCl,
      TextView pageNumberT) {
    super(_bindingComponent, _root, _localFieldCount);
    this.charactersCl = charactersCl;
    this.charactersNoBlankCl = charactersNoBlankCl;
    this.charactersNoBlankT = charactersNoBlankT;
    this.charactersT = charactersT;
    this.close = close;
    this.countWordCl = countWordCl;
    this.countsAndEnCountCl = countsAndEnCountCl;
    this.countsAndEnCountT = countsAndEnCountT;
    this.pageNumber = pageNumber;
    this.pageNumberCl = pageNumberCl;
    this.pageNumberT = pageNumberT;
  }

  @NonNull
  public static YozoUiDialogMoreCountWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component. With attachToRoot true and a non-null root, the new view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static YozoUiDialogMoreCountWordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreCountWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<YozoUiDialogMoreCountWordBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_count_word, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static YozoUiDialogMoreCountWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the inflated root gets no layout parameters from one.
    return ViewDataBinding.<YozoUiDialogMoreCountWordBinding>inflateInternal(inflater, R.layout.yozo_ui_dialog_more_count_word, null, false, component);
  }

  public static YozoUiDialogMoreCountWordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static YozoUiDialogMoreCountWordBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a hierarchy inflated from this layout; the result is cast to
    // this type.
    return (YozoUiDialogMoreCountWordBinding)bind(component, view, R.layout.yozo_ui_dialog_more_count_word);
  }
}
