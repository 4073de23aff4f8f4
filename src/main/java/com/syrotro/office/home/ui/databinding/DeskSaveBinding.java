/*
 * Gives typed fields for the views of the save-path dialog layout, such as a list view, text and
 * edit fields and several tappable text views. It also holds a PadSelectSavePathDialog.Click
 * handler as its one bindable variable. Callers get an instance through inflate or bind, which
 * pass the layout resource to ViewDataBinding so that the concrete subclass is built with the
 * views already found. setClick is abstract: the subclass stores the handler in mClick, its click
 * listeners read that field when a view is tapped, and getClick returns the same field.
 */
package com.syrotro.office.home.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syrotro.dialog.PadSelectSavePathDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.ColorFulEditText;

public abstract class DeskSaveBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout fileAddLayout;

  @NonNull
  public final ListView fileList;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final LinearLayout nameLayoutRel;

  @NonNull
  public final TextView namePre;

  @NonNull
  public final ImageView pickImg;

  @NonNull
  public final ColorFulEditText pickName;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final RelativeLayout yozoUiBottomRel;

  @NonNull
  public final LinearLayout yozoUiFileNameTypeRel;

  @NonNull
  public final RelativeLayout yozoUiFilenameRel;

  @NonNull
  public final View yozoUiLineName;

  @NonNull
  public final View yozoUiLineType;

  @NonNull
  public final TextView yozoUiNewFolder;

  @NonNull
  public final EditText yozoUiSaveFileName;

  @NonNull
  public final TextView yozoUiSaveFileType;

  @NonNull
  public final TextView yozoUiSaveText;

  @NonNull
  public final TextView yozoUiSelectPathCancel;

  @NonNull
  public final TextView yozoUiSelectPathSave;

  /**
   * Not observed for changes; it is read at click time, so a replacement takes effect on the next
   * tap without rebinding any listener.
   */
  @Bindable
  protected PadSelectSavePathDialog.Click mClick;

  /**
   * The subclass passes 0 for _localFieldCount because no bound variable here is observable. This
   * argument list must stay in the same order as the view casts in the subclass constructor.
   */
  protected DeskSaveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout fileAddLayout, ListView fileList, View line3, View line4,
      LinearLayout nameLayout, LinearLayout nameLayoutRel, TextView namePre, ImageView pickImg,
      ColorFulEditText pickName, TextView tvCancel, TextView tvConfirm,
      RelativeLayout yozoUiBottomRel, LinearLayout yozoUiFileNameTypeRel,
      RelativeLayout yozoUiFilenameRel, View yozoUiLineName, View yozoUiLineType,
      TextView yozoUiNewFolder, EditText yozoUiSaveFileName, TextView yozoUiSaveFileType,
      TextView yozoUiSaveText, TextView yozoUiSelectPathCancel, TextView yozoUiSelectPathSave) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fileAddLayout = fileAddLayout;
    this.fileList = fileList;
    this.line3 = line3;
    this.line4 = line4;
    this.nameLayout = nameLayout;
    this.nameLayoutRel = nameLayoutRel;
    this.namePre = namePre;
    this.pickImg = pickImg;
    this.pickName = pickName;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.yozoUiBottomRel = yozoUiBottomRel;
    this.yozoUiFileNameTypeRel = yozoUiFileNameTypeRel;
    this.yozoUiFilenameRel = yozoUiFilenameRel;
    this.yozoUiLineName = yozoUiLineName;
    this.yozoUiLineType = yozoUiLineType;
    this.yozoUiNewFolder = yozoUiNewFolder;
    this.yozoUiSaveFileName = yozoUiSaveFileName;
    this.yozoUiSaveFileType = yozoUiSaveFileType;
    this.yozoUiSaveText = yozoUiSaveText;
    this.yozoUiSelectPathCancel = yozoUiSelectPathCancel;
    this.yozoUiSelectPathSave = yozoUiSelectPathSave;
  }

  /**
   * Null is allowed. Taps then do nothing, because each listener checks mClick for null first.
   */
  public abstract void setClick(@Nullable PadSelectSavePathDialog.Click click);

  @Nullable
  public PadSelectSavePathDialog.Click getClick() {
    return mClick;
  }

  @NonNull
  public static DeskSaveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The non-deprecated overloads supply DataBindingUtil's default component and funnel into the
    // deprecated ones, which, together with bind, hold the layout resource id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DeskSaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeskSaveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated root is added to root at once; with false, root only
    // supplies layout parameters.
    return ViewDataBinding.<DeskSaveBinding>inflateInternal(inflater, R.layout.yozo_ui_desk_select_save_pathd_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DeskSaveBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Creates the views without a parent, so the caller must attach the returned root.
    return ViewDataBinding.<DeskSaveBinding>inflateInternal(inflater, R.layout.yozo_ui_desk_select_save_pathd_layout, null, false, component);
  }

  public static DeskSaveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeskSaveBinding bind(@NonNull View view, @Nullable Object component) {
    return (DeskSaveBinding)bind(component, view, R.layout.yozo_ui_desk_select_save_pathd_layout);
  }
}
