/*
 * Holds the state of the export-picture screen: the loaded picture list, the user's selection and
 * a loading flag, each exposed as LiveData that its getter creates lazily. loadPics raises the
 * loading flag and hands the picture and loading LiveData objects to the repository. save and
 * share pass the current selection to use cases run through the shared UseCaseHandler. The share
 * use case also needs the activity given by setActivity. onCleared drops the activity and recycles
 * the bitmaps of both lists.
 */
package com.syrotro.export_picture.state;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.architecture.usecase.UseCase;
import com.syrotro.architecture.usecase.UseCaseHandler;
import com.syrotro.export_picture.PicItem;
import com.syrotro.export_picture.data.OfficePicsRepo;
import com.syrotro.export_picture.usecase.SaveUseCase;
import com.syrotro.export_picture.usecase.ShareUseCase;
import com.syrotro.utils.AppInfo;

import emo.main.OfficeBaseApplication;

import java.util.List;

public class ExportPictureViewModel extends ViewModel {

    /**
     * Used only to build ShareUseCase. It is cleared in onCleared so the ViewModel, which can
     * outlive its activity, does not keep a finished one.
     */
    private Activity activity;

    /**
     * 直接用ViewModel使用Repo获取数据
     */
    private OfficePicsRepo repo;

    private SaveUseCase saveUseCase;
    private ShareUseCase shareUseCase;
    /**
     * 当前显示的图片Bitmap
     */
    private MutableLiveData<List<PicItem>> picsLiveData;
    /**
     * 选中的图片
     */
    private MutableLiveData<List<PicItem>> selectedPicsLiveData;

    /**
     * 是否显示加载中
     */
    private MutableLiveData<Boolean> loadingLiveData;

    public ExportPictureViewModel() {
        super();
        repo = new OfficePicsRepo();
    }
    /**
     * Created on the first save and reused for every later save.
     */
    private SaveUseCase getSaveUseCase() {
        if (saveUseCase == null) {
            saveUseCase = new SaveUseCase();
        }
        return saveUseCase;
    }

    /**
     * Built on first use, with the activity set at that moment. A later setActivity call drops
     * the cached use case, so the next share is built with the new activity.
     */
    private ShareUseCase getShareUseCase() {
        if (shareUseCase == null) {
            shareUseCase = new ShareUseCase(activity);
        }
        return shareUseCase;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
        }
        return loadingLiveData;
    }

    public MutableLiveData<List<PicItem>> getPicsLiveData() {
        if (picsLiveData == null) {
            picsLiveData = new MutableLiveData<>();
        }
        return picsLiveData;
    }

    public MutableLiveData<List<PicItem>> getSelectedPicsLiveData() {
        if (selectedPicsLiveData == null) {
            selectedPicsLiveData = new MutableLiveData<>();
        }
        return selectedPicsLiveData;
    }

    /**
     * Reads the loadingLiveData and picsLiveData fields directly, so getLoadingLiveData and
     * getPicsLiveData must have been called before this runs.
     */
    public void loadPics(boolean isLandscape) {
        // 先显示loadingDialog, 然后加载图片
        loadingLiveData.setValue(true);
        repo.getPics(picsLiveData, loadingLiveData, isLandscape);
    }

    @Override
    protected void onCleared() {
        activity = null;
        // Like loadPics, this reads both list fields directly, so both getters must have run
        // before clearing. A list whose value was never set is skipped.
        if (picsLiveData.getValue() != null) {
            recyclePicItems(picsLiveData.getValue());
        }
        if (selectedPicsLiveData.getValue() != null) {
            recyclePicItems(selectedPicsLiveData.getValue());
        }
        super.onCleared();
    }

    /**
     * After recycle() a bitmap can no longer be drawn, so nothing may display these items once the
     * ViewModel is cleared.
     */
    private void recyclePicItems(List<PicItem> items) {
        for (PicItem item: items) {
            item.bitmap.recycle();
        }
    }
    /**
     * 保存所有选中的图片
     */
    public void save() {
        // Uses the selection as it stands at call time. On success, the toast appends the path
        // returned by the use case to a localized message.
        UseCaseHandler.getInstance().execute(getSaveUseCase(), new SaveUseCase.RequestValues(getSelectedPicsLiveData().getValue()), new UseCase.UseCaseCallback<SaveUseCase.ResponseValue>() {
            @Override
            public void onSuccess(SaveUseCase.ResponseValue value) {
                ToastUtil.showShort(OfficeBaseApplication.getInstance().getString(com.syrotro.office.home.ui.R.string.yozo_long_picture_save_image_success) + value.getPath());
            }

            @Override
            public void onError() {

            }
        });
    }

    public void share(AppInfo appInfo) {
        // No callback is passed, so the ViewModel gets no result from sharing. The use case is
        // built with whatever activity is set at this point.
        UseCaseHandler.getInstance().execute(getShareUseCase(), new ShareUseCase.RequestValues(getSelectedPicsLiveData().getValue(), appInfo), null);

    }

    /**
     * Returns this so the call can be chained.
     */
    public ExportPictureViewModel setActivity(FragmentActivity activity) {
        this.activity = activity;
        this.shareUseCase = null;
        return this;
    }
}
