/*
 * Holds string constants of package names and activity class names, which the share code uses to
 * check installation and to address share targets.
 */
package com.syrotro.share;

public class ShareTypeManager {
    /**
     * Package names compared against the packageName arguments in FileSystemShare and passed to
     * getPackageInfo.
     */
    public interface AppPackageName {
        //钉钉
        String DING = "com.alibaba.android.rimet";
        //QQ
        String QQ = "com.tencent.mobileqq";
        //Tim
        String TIM = "com.tencent.tim";
        String YOZO_VIVO_OFFICE = "com.syrotro.vivo.office";
        String YOZO_VIVO_TXT_READER = "com.syrotro.vivo.txtreader";

        //分享到微信
        String WECHET = "com.tencent.mm";
        //微博
        String SING_WEIBO = "com.sina.weibo";
        //百度网盘
        String NETDISK = "com.baidu.netdisk";
        //sky网盘
        String SKYDRIVE = "com.microsoft.skydrive";
        String INFRAWARE_OFFICE = "com.infraware.office.link";
        //wps
        String WPS = "cn.wps.moffice_eng";
        //企业微信
        String WEWORK = "com.tencent.wework";
        //系统邮箱
        String SYSTEM_EMAIL = "com.android.email";

        String ONLY_OFFICE = "com.onlyoffice.documents";

        String VIVO_BROWSER = "com.vivo.browser";

        String VIVO_MINI_BROWSER = "com.vivo.minibrowser";
    }

    /**
     * Package-private activity class names, where QQ and TIM hold the same value; FileSystemShare
     * writes these class names as literals instead of reading them from here.
     */
    interface AppClassName {
        //微信
        String WECHET = "com.tencent.mm.ui.tools.ShareImgUI";
        //QQ
        String QQ = "com.tencent.mobileqq.activity.JumpActivity";
        //tim
        String TIM = "com.tencent.mobileqq.activity.JumpActivity";
        //钉钉
        String DING = "com.alibaba.android.rimet.biz.BokuiActivity";
        //邮件
        String SYSTEM_EMAIL = "com.android.email.activity.MessageCompose";

    }

}
