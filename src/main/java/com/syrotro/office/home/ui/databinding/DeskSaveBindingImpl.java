/*
 * Turns taps on six text views into calls on the Click handler. The constructor maps the view tree
 * once, creates one listener object per tappable view with a source id from 1 to 6, and requests a
 * full rebind. executeBindings then attaches those listeners. Every tap comes back through
 * _internalCallbackOnClick, which reads mClick at that moment and dispatches by source id. Because
 * the handler is read on each tap, setClick only marks a bit and never reattaches listeners.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.dialog.PadSelectSavePathDialog;
import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class DeskSaveBindingImpl extends DeskSaveBinding implements com.syrotro.vivo.setting.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views without bindings are found by id at indices 7 to 22. The root and the six click-bound
    // views take indices 0 to 6 through their layout tags, so the array holds 23 entries.
    sViewsWithIds.put(R.id.yozo_ui_save_text, 7);
    sViewsWithIds.put(R.id.line3, 8);
    sViewsWithIds.put(R.id.name_layout_rel, 9);
    sViewsWithIds.put(R.id.name_pre, 10);
    sViewsWithIds.put(R.id.name_layout, 11);
    sViewsWithIds.put(R.id.file_add_layout, 12);
    sViewsWithIds.put(R.id.pick_img, 13);
    sViewsWithIds.put(R.id.pick_name, 14);
    sViewsWithIds.put(R.id.fileList, 15);
    sViewsWithIds.put(R.id.line4, 16);
    sViewsWithIds.put(R.id.yozo_ui_bottom_rel, 17);
    sViewsWithIds.put(R.id.yozo_ui_file_name_type_rel, 18);
    sViewsWithIds.put(R.id.yozo_ui_filename_rel, 19);
    sViewsWithIds.put(R.id.yozo_ui_save_file_name, 20);
    sViewsWithIds.put(R.id.yozo_ui_line_name, 21);
    sViewsWithIds.put(R.id.yozo_ui_line_type, 22);
  }
  // views
  @NonNull
  private final RelativeLayout mboundView0;
  // listeners
  @Nullable
  private final android.view.View.OnClickListener mCallback13;
  @Nullable
  private final android.view.View.OnClickListener mCallback11;
  @Nullable
  private final android.view.View.OnClickListener mCallback8;
  @Nullable
  private final android.view.View.OnClickListener mCallback12;
  @Nullable
  private final android.view.View.OnClickListener mCallback10;
  @Nullable
  private final android.view.View.OnClickListener mCallback9;

  public DeskSaveBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree once. The private constructor casts each entry, and its
    // argument order must match the field order of the base class.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }

  private DeskSaveBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // _localFieldCount is 0 because the Click variable is not observable, which is why
    // onFieldChange returns false.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
        , (android.widget.ListView) bindings[15]
        , (android.view.View) bindings[8]
        , (android.view.View) bindings[16]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.ImageView) bindings[13]
        , (com.syrotro.ui.widget.ColorFulEditText) bindings[14]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.RelativeLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[18]
        , (android.widget.RelativeLayout) bindings[19]
        , (android.view.View) bindings[21]
        , (android.view.View) bindings[22]
        , (android.widget.TextView) bindings[4]
        , (android.widget.EditText) bindings[20]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvCancel.setTag(null);
    this.tvConfirm.setTag(null);
    this.yozoUiNewFolder.setTag(null);
    this.yozoUiSaveFileType.setTag(null);
    this.yozoUiSelectPathCancel.setTag(null);
    this.yozoUiSelectPathSave.setTag(null);
    setRootTag(root);
    // listeners
    mCallback13 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 6);
    // Field names and source ids do not line up: mCallback8 to mCallback13 carry ids 1 to 6, and
    // the id, not the field, selects the branch in _internalCallbackOnClick.
    mCallback11 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 4);
    mCallback8 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 1);
    mCallback12 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 5);
    mCallback10 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 3);
    mCallback9 = new com.syrotro.vivo.setting.generated.callback.OnClickListener(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only bit that attaches listeners; the constructor relies on it so that the
        // first executeBindings wires all six views.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True whenever any dirty bit is set, including 0x1 from setClick, even though that bit alone
    // writes no view.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (BR.click == variableId) {
        setClick((com.syrotro.dialog.PadSelectSavePathDialog.Click) variable);
      } else {
        variableSet = false;
      }
      return variableSet;
  }

  @Override
  public void setClick(@Nullable PadSelectSavePathDialog.Click Click) {
    // Sets 0x1, which executeBindings does not test, so a new handler causes a rebind pass that
    // writes nothing. Listeners already installed pick up the new mClick on the next tap.
    this.mClick = Click;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.click);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Never reports a change, as no observable is registered with updateRegistration.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Example: after setClick alone dirtyFlags is 0x1 and this block is skipped. After
    // invalidateAll it is 0x2, and listeners go on tvCancel (id 1), tvConfirm (2),
    // yozoUiSaveFileType (3), yozoUiNewFolder (4), yozoUiSelectPathCancel (5) and
    // yozoUiSelectPathSave (6).
    if ((dirtyFlags & 0x2L) != 0) {

        com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.tvCancel, mCallback8);
        com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.tvConfirm, mCallback9);
        com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiNewFolder, mCallback11);
        com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiSaveFileType, mCallback10);
        com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiSelectPathCancel, mCallback12);
        com.syrotro.architecture.binding.ViewThrottleBindingAdapter.setViewOnClick(this.yozoUiSelectPathSave, mCallback13);
    }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // Each case reads mClick once into a local, so the null check and the call use the same
    // handler, and a null handler turns the tap into a no-op. Case order does not matter: ids 1 to
    // 6 are each handled once, and any other id does nothing.
    switch(sourceId) {
      // Reached from taps on tvCancel.
      case 1: {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PadSelectSavePathDialog.Click click = mClick;



        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {



            click.cancelNewFolder();
        }
        break;
      }
      // Reached from taps on yozoUiSelectPathSave.
      case 6: {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PadSelectSavePathDialog.Click click = mClick;



        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {



            click.save();
        }
        break;
      }
      // Reached from taps on yozoUiNewFolder.
      case 4: {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PadSelectSavePathDialog.Click click = mClick;



        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {



            click.newFolder();
        }
        break;
      }
      // Reached from taps on yozoUiSaveFileType.
      case 3: {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PadSelectSavePathDialog.Click click = mClick;



        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {



            click.showFileTypePopWindow();
        }
        break;
      }
      // Reached from taps on yozoUiSelectPathCancel.
      case 5: {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PadSelectSavePathDialog.Click click = mClick;



        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {



            click.cancel();
        }
        break;
      }
      // Reached from taps on tvConfirm.
      case 2: {
        // localize variables for thread safety
        // click != null
        boolean clickJavaLangObjectNull = false;
        // click
        com.syrotro.dialog.PadSelectSavePathDialog.Click click = mClick;



        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {



            click.confirmNewFolder();
        }
        break;
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): click
      flag 1 (0x2L): null
    flag mapping end*/
}
