/*
 * Downloads a font file into app-private storage and reports its progress to a
 * DownLoadStatusListener. startDownload passes the remote data source's download observable,
 * together with an observer, to RxBaseHelper.bindOnUI. Progress arrives through
 * ProgressCallback.onProgress, the start through onBegin, failure through onError, and the saved
 * path through onNext. Each callback checks for a null listener before using it.
 */
package com.syrotro.tools;

import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.io.callback.ProgressCallback;
import com.syrotro.io.model.OfficeFile;
import com.syrotro.architecture.tools.RxBaseObserver;
import com.syrotro.io.repository.source.RemoteDataSourceImpl;

import emo.main.YozoApplication;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class VivoFontDownload {

    /**
     * 下载文件
     *
     * @param url
     * @param fileName
     * @param downLoadStatusListener
     */
    public void startDownload(String url, String fileName, DownLoadStatusListener downLoadStatusListener) {

        // Files are saved under getFilesDir()/system/fonts, inside the app's own storage rather
        // than the device font directory.
        String absolutePath = YozoApplication.getInstance().getContext().getFilesDir().getAbsolutePath() + "/system/fonts";  //保存的filePath路径
        RxBaseHelper.bindOnUI(RemoteDataSourceImpl.getInstance().downloadFontFileToLocal(absolutePath, url, fileName,
                new ProgressCallback() {
                    // Success is reported from onNext with the saved path instead, so this
                    // callback and update are left empty.
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onProgress(int progress, long downloaded, long totalSize) {
                        if (downLoadStatusListener != null) {
                            downLoadStatusListener.onProgress(progress);
                        }
                    }

                    @Override
                    public void update(List<OfficeFile> listFiles) {
                    }
                }), new RxBaseObserver<String>() {
            @Override
            public void onBegin() {
                super.onBegin();
                if (downLoadStatusListener != null) {
                    downLoadStatusListener.onStart();
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (downLoadStatusListener != null) {
                    // Only the message is passed on, and Throwable.getMessage may return null.
                    downLoadStatusListener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(String filePath) {
                super.onNext(filePath);
                if (null != downLoadStatusListener) {
                    // An empty path is reported as a failure with an empty message.
                    if (filePath.isEmpty()) {
                        downLoadStatusListener.onFail("");
                    } else {
                        downLoadStatusListener.onSuccess(filePath);
                    }
                }
            }
        });
    }

    /**
     * Implemented by callers; the filePath given to onSuccess is the non-empty value emitted by
     * the download.
     */
    public interface DownLoadStatusListener {    //下载的状态监听器
        void onStart();

        void onSuccess(String filePath);

        void onFail(String error);

        void onProgress(int progress);
    }

}
