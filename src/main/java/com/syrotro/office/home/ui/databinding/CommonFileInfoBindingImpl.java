/*
 * Copies a FileInfo's name, size, modification time, type and path into five text views. setInfo
 * and change notifications from the FileInfo only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the lock and writes only the views that
 * the bits cover. The FileInfo is watched through observable slot 0, so a path notification
 * refreshes only the location text, while a whole-object notification refreshes every view.
 */
package com.syrotro.office.home.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.dialog.FileInfoCommonDialog;
import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;

public class CommonFileInfoBindingImpl extends CommonFileInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // im_back is the only view found by its id; it goes at index 6, after the root and the five
    // bound text views at indices 0 to 5. For that reason mapBindings is sized 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.im_back, 6);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public CommonFileInfoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private CommonFileInfoBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the binding tags that the layout placed on the bound views, so these views can hold
    // ordinary tags afterwards.
    this.mboundView0.setTag(null);
    this.tvFileloc.setTag(null);
    this.tvFilename.setTag(null);
    this.tvFilesize.setTag(null);
    this.tvFiletime.setTag(null);
    this.tvFiletype.setTag(null);
    setRootTag(root);
    // Starts with the full-invalidate bit 0x4, so the first executeBindings fills every text view,
    // even while info is still null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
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
      if (BR.info == variableId) {
        setInfo((FileInfoCommonDialog.FileInfo) variable);
      } else {
        variableSet = false;
      }
      return variableSet;
  }

  @Override
  public void setInfo(@Nullable FileInfoCommonDialog.FileInfo Info) {
    // Moves the observer from the old FileInfo to the new one in slot 0 before storing it. Later
    // property changes on the old object then no longer mark this binding dirty.
    updateRegistration(0, Info);
    this.mInfo = Info;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.info);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeInfo((FileInfoCommonDialog.FileInfo) object, fieldId);
    }
    return false;
  }
  /**
   * _all sets 0x1, which re-reads every field. path sets only 0x2, so a path change costs one text
   * update. Any other field id returns false and triggers no rebind.
   */
  private boolean onChangeInfo(FileInfoCommonDialog.FileInfo Info, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.path) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String infoGetName = null;
    java.lang.String infoPath = null;
    java.lang.String infoGetAppType = null;
    java.lang.String infoGetLastModifieTime = null;
    com.syrotro.dialog.FileInfoCommonDialog.FileInfo info = mInfo;
    java.lang.String infoGetSize = null;

    // Example: after a path notification dirtyFlags is 0x2, so 0x7 matches and the path is
    // re-read, but 0x5 does not, and the other four views stay untouched. After setInfo (0x1) or
    // invalidateAll (0x4), both masks match.
    if ((dirtyFlags & 0x7L) != 0) {

        if (((dirtyFlags & 0x5L) != 0)) {
            if (info != null) {
                // read info.getName()
                infoGetName = info.getName();
                // read info.getAppType()
                infoGetAppType = info.getAppType();
                // read info.getLastModifieTime()
                infoGetLastModifieTime = info.getLastModifieTime();
                // read info.getSize()
                infoGetSize = info.getSize();
            }
        }

                // The path is read for any dirty bit, because the location text must change
                // whenever the object, its path or everything changes.
                if (info != null) {
                    // read info.getPath()
                    infoPath = info.getPath();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFileloc, infoPath);
    }
    if ((dirtyFlags & 0x5L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFilename, infoGetName);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFilesize, infoGetSize);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFiletime, infoGetLastModifieTime);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFiletype, infoGetAppType);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): info
      flag 1 (0x2L): info.path
      flag 2 (0x4L): null
    flag mapping end*/
}
