/*
 * Describes one asynchronous task event: a Type from a fixed enum with a Chinese label, the
 * creation time, an executing flag and an optional Bundle of extras. Setters return this for
 * chaining, getBundle creates the bundle lazily, and ignore compares one bundle entry with a given
 * class name.
 */
package com.syrotro.architecture.manager;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.Loger;

public class AsynTaskInfo {
    private long timeStamp;
    private Type type;
    private boolean executing;
    private Bundle bundle;

    public AsynTaskInfo(@NonNull Type type) {
        this.type = type;
        // Creation time in milliseconds; in this class only toString reads it.
        timeStamp = System.currentTimeMillis();
    }

    @NonNull
    public Bundle getBundle() {
        // Lazily created so callers can put extras without a null check; a bundle cleared by
        // setBundle(null) is replaced with an empty one on the next call.
        if (bundle == null) bundle = new Bundle();
        return bundle;
    }

    public Type getType() {
        return type;
    }


    public boolean ignore(@NonNull Class c) {
        Loger.i(c.getName());
        // The key is the name of java.lang.Class itself, not of c; with no bundle or no such entry
        // the empty default never equals a class name, so the result is false.
        return bundle != null && bundle.getString(Class.class.getName(), "").equals(c.getName());
    }

    public boolean isExecuting() {
        return executing;
    }

    public AsynTaskInfo setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Nothing here changes this flag on its own, so callers set and clear it.
     */
    public AsynTaskInfo setExecuting(boolean executing) {
        this.executing = executing;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return getType().toString() + "," + timeStamp + ",bundle:" + bundle;
    }

    public enum Type {
        login_by_sms("登录短信"),
        login_by_account("登录账号"),
        login_by_auth_os("登录三方"),
        auth_by_weixin("授权微信"),
        auth_by_ding("授权钉钉"),
        get_sms_code("短信验证"),
        delete_account_check("注销检测"),
        delete_sms_check("注销短信验证"),
        challenge_validate_sms("改密验证"),
        bind_validate_sms("绑定验证"),

        get_tps("取模板页"),
        get_single_tp("获取单个模板详情"),
        download_tp("下载在线模板"),
        create_tp("创建在线模板"),
        register("注册"),
        openCloudFolder("云文件夹打开"),
        openLocalFolder("文件夹打开"),
        openCompressedFolder("压缩包打开"),
        openECFolder("文件夹打开"),
        openPersonFolder("个人文件夹打开"),
        openDepartmentFolder("处室文件夹打开"),
        work_del_bin("抹去"),
        work_reverse_bin("还原"),
        work_download("下载成功"),
        media_scan("媒体库刷新"),
        work_upload("上传成功"),
        work_rename("云重命名"),
        work_star("操作标星/取消标星"),
        work_login("操作登录"),
        work_multi_update("多文件更新"),
        local_files_moved("本地文件复制移动成功"),
        cloud_files_created("本地文件创建成功"),
        cloud_files_moved("云文件移动成功"),
        cloud_files_copied("云文件复制成功"),
        work_del("操作删除"),
        work_logout("操作退出"),
        work_save("保存成功"),
        to_cloud_doc("前往云文档"),
        to_mine("前往我的"),
        login_invalid("登录失效"),
        new_folder_at_cloud("新建文件夹-在云文件"),
        common("普通任务"),
        head_img_update("头像更新"),
        file_open("打开文件"),
        recent_empty("最近列表为空"),
        recent_no_empty("最近空列表不为空"),
        close_app("关闭app")
        ;
        /**
         * Human-readable label returned by getName, distinct from the constant's name().
         */
        private final String desc;

        Type(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return desc;
        }
    }
}
