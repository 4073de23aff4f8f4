/*
 * Declares the contract for browsing device storage folders. A caller picks a starting place with
 * one of the LocalType codes, reads the current directory's entries as an observable list of
 * OfficeFileBO, and moves with open and close. The string constants give the storage root and the
 * default subfolder paths.
 */
package com.syrotro.android.file.folder;

import androidx.databinding.ObservableList;

import com.syrotro.android.file.object.bo.OfficeFileBO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface NavigateFolder {
    String ROOT_PATH = "/storage/emulated/0";

    String ROOT_PATH_WITH_EXT = "GOD_GONG_2020";
    String DEFAULT_PATH_MY_FOLDER = "/Documents";
    String DEFAULT_PATH_DOWNLOAD = "/Download";
    String DEFAULT_PATH_MY_PAD = "/storage/emulated/0";
    String DEFAULT_PATH_DING_TALK = "/DingTalk";

    /**
     * SOURCE retention drops this annotation at compile time. It only lets tools check that an int
     * passed as a location comes from these constants; nothing enforces it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LocalType {
        int LOC_TYPE_OTHER = -1;

        int LOC_TYPE_MY_FOLDER = 0; //我的文件夹
        int LOC_TYPE_DOWNLOAD = 1; //下载
        int LOC_TYPE_QQ_FOLDER = 2; //QQ
        int LOC_TYPE_TIM_FOLDER = 3; //TIM
        int LOC_TYPE_WECHAT_FOLDER = 4; //WECHAT
        int LOC_TYPE_DING_FOLDER = 5; //钉钉
        int LOC_TYPE_MY_PAD = 6; //我的平板
    }

    /**
     * 导航文件夹
     *
     * @param locationType 位置类型
     */
    void navigateFolder(@LocalType int locationType);

    /**
     * The list is observable, so data-binding views that observe it are notified when its contents
     * change.
     */
    ObservableList<OfficeFileBO> getFolderDir();

    void open(OfficeFileBO fileBO);

    boolean close();
}
