/*
 * Builds ordered lists of installed activities that can open a given file or take a shared
 * document, for showing as an app chooser. The open path turns the file into a URI through
 * FileShareUriUtil.getFileUriFromOpenData and queries ACTION_VIEW activities for the given MIME
 * type. The share paths query ACTION_SEND activities for one fixed document type through
 * getShareApps. Each resolved activity becomes an AppInfo, lists of package-name substrings drop
 * some entries, and AppTypeSort moves a priority group to the front in rank order while the rest
 * keep the package manager's order. The class also derives a MIME type from an extension, a number
 * from a version name, and an activity class name for a package.
 */
package com.syrotro.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.utils.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileShareListUtil {
    /**
     * @param mimeType 文件的 mimetype
     * @param context  上下文
     * @param filePath 文件路径
     *                 <p>
     *                 获取系统可以打开文件的App列表
     *                 <p>
     *                 actions：
     *                 "android.intent.action.VIEW"
     *                 category:
     *                 "android.intent.category.DEFAULT"
     */
    @SuppressLint("WrongConstant")
    public static List<AppInfo> getAllOpenAppList(Context context, String mimeType, String filePath) {
        // Collects activities outside the priority group, in the order the package manager
        // returned them.
        List<AppInfo> allAppList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> mApps = new ArrayList<>();

        File data = new File(filePath);
        // A null URI makes the method return null rather than an empty list, so callers have to
        // handle both a null and an empty result.
        Uri uri = FileShareUriUtil.getFileUriFromOpenData(context, data);
        if (uri == null) {
            return null;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        // These flags ride along on the intent for when it is started; the query itself matches on
        // action, category, data and type.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // setDataAndType keeps the URI and adds the MIME type, so only activities whose filters
        // accept this type, for example application/pdf from getFileType, are matched.
        i.setDataAndType(uri, mimeType);
        // Read and write grants let the chosen activity open the content URI when it came from the
        // FileProvider.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(i, 0);
        if (resolveInfos == null)
            return null;
        List<AppInfo> sortList = new ArrayList<>();
        // Label and icon are loaded for every resolved activity, including ones the exclusion
        // check then drops.
        for (ResolveInfo resolveInfo : resolveInfos) {
            AppInfo mAppInfo = new AppInfo();
            mAppInfo.setAppPackageName(resolveInfo.activityInfo.packageName);
            mAppInfo.setAppLauncherCLassName(resolveInfo.activityInfo.name);
            mAppInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
            mAppInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
            Loger.d("打开名称：" + mAppInfo.getAppPackageName() + "," + mAppInfo.getAppLauncherCLassName() + "," + mAppInfo.getAppName());
            // Package substrings from isContainOpenDataInvaildApp remove an app from both groups,
            // so it never reaches the result.
            if (isContainOpenDataInvaildApp(mAppInfo)) {
                continue;
            }
            // Membership only picks the group; the position inside the priority group comes from
            // AppTypeSort ranks.
            if (AppTypeSort.isContainSortApp(mAppInfo)) {
                sortList.add(mAppInfo);
            } else {
                allAppList.add(mAppInfo);
            }
        }
        // The result is the ranked priority group followed by all other apps in query order; with
        // no matching activity it is an empty list.
        return AppTypeSort.sortAppList(sortList, allAppList);
    }

    /**
     * @param context 上下文
     *                <p>
     *                获取系统可以分享文件的App列表
     */
    public static List<AppInfo> getAllShareAppList(Context context, boolean useFlags) {
        List<AppInfo> allAppList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // Unlike getShareAppList, no exclusion list is applied here; useFlags only changes how
        // getShareApps builds the query intent.
        List<ResolveInfo> resolveInfos = getShareApps(context, useFlags);
        if (resolveInfos == null) {
            return null;
        }
        List<AppInfo> sortList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            AppInfo mAppInfo = new AppInfo();
            mAppInfo.setAppPackageName(resolveInfo.activityInfo.packageName);
            mAppInfo.setAppLauncherCLassName(resolveInfo.activityInfo.name);
            mAppInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
            mAppInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
            if (AppTypeSort.isContainSortApp(mAppInfo)) {
                sortList.add(mAppInfo);
            } else {
                allAppList.add(mAppInfo);
            }
        }
        return AppTypeSort.sortAppList(sortList, allAppList);
    }

    /**
     * Builds a number by deleting the dots from the version name, so 3.2.1 gives 321 and 10.0
     * gives 100. A missing package, a null version name, a name with other non-digits such as
     * 1.0-beta, or a digit string beyond int range all end in 0, because every exception is
     * caught.
     */
    public static int getAppVersionName(Context context, String appPackage) {
        int versionCode = 0;
        try {
            // 由软件版本名去掉"."后得到版本号
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackage, 0);
            String versionName = packageInfo.versionName;
            if (versionName != null) {
                String versionCodeStr = versionName.replace(".", "");
                versionCode = Integer.parseInt(versionCodeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return String
     * <p>
     * 根据文件后缀名获得对应的MIME类型。
     */
    public static String getFileType(String param) {
        // A null name falls back to the same Word type that unknown extensions get.
        if (param == null)
            return "application/msword";
        // The extension is everything after the last dot, lower-cased; with no dot lastIndexOf
        // gives -1, so the whole name is used. For example Plan.XLSX gives xlsx and maps to
        // application/vnd.ms-excel, while README gives readme and takes the default.
        String fileType = param.toLowerCase().substring(param.lastIndexOf(".") + 1);
        // Each document family collapses to a single legacy MIME type, so docx, dotx and the
        // related word-processor extensions all resolve to application/msword.
        if ("doc".equals(fileType)) {
            fileType = "application/msword";
        } else if ("docx".equals(fileType)) {
            fileType = "application/msword";
        } else if ("dot".equals(fileType)) {
            fileType = "application/msword";
        } else if ("dotx".equals(fileType)) {
            fileType = "application/msword";
        } else if ("wps".equals(fileType)) {
            fileType = "application/msword";
        } else if ("wpt".equals(fileType)) {
            fileType = "application/msword";
        } else if ("xls".equals(fileType)) {
            fileType = "application/vnd.ms-excel";
        } else if ("xlt".equals(fileType)) {
            fileType = "application/vnd.ms-excel";
        } else if ("xlsx".equals(fileType)) {
            fileType = "application/vnd.ms-excel";
        } else if ("xltx".equals(fileType)) {
            fileType = "application/vnd.ms-excel";
        } else if ("et".equals(fileType)) {
            fileType = "application/vnd.ms-excel";
        } else if ("ett".equals(fileType)) {
            fileType = "application/vnd.ms-excel";
        } else if ("ppt".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("pot".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("pps".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("potx".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("ppsx".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("pptx".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("dps".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("dpt".equals(fileType)) {
            fileType = "application/mspowerpoint";
        } else if ("txt".equals(fileType)) {
            fileType = "text/plain";
        } else if ("pdf".equals(fileType)) {
            fileType = "application/pdf";
        } else if ("png".equals(fileType) || "PNG".equals(fileType) || "JPG".equals(fileType) || "jpg".equals(fileType) || "jpeg".equals(fileType)) {
            fileType = "image/png";
        } else {
            fileType = "application/msword";
        }
        return fileType;
    }

    /**
     * Returns the class name of the first default-capable activity for the intent whose package
     * equals packageName exactly; an empty string means no activity matched.
     */
    static String getShareAppClassName(Intent intent, Context context, String packageName) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        String finalPackageName = "";
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.equals(packageName)) {
                finalPackageName = resolveInfos.get(i).activityInfo.name;
                Log.e("yanggan", "分享：," + resolveInfos.get(i).activityInfo.packageName + ",," + resolveInfos.get(i).activityInfo.name);
                break;
            }
        }
        return finalPackageName;
    }

    /**
     * @param context 上下文
     *                <p>
     *                获取系统可以分享文件的App列表，useFlags 为 true 时过滤已知不兼容的app
     */
    public static List<AppInfo> getShareAppList(Context context, boolean useFlags, boolean isContainWeChat) {
        List<AppInfo> allAppList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // useFlags both picks the query intent in getShareApps and, when true, turns on the
        // exclusion check below; when false no package is excluded.
        List<ResolveInfo> resolveInfos = getShareApps(context, useFlags);
        if (resolveInfos == null) {
            return null;
        }
        List<AppInfo> sortList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // Entries without activity info are skipped before anything reads a package or class
            // name from them.
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                continue;
            }
            AppInfo mAppInfo = new AppInfo();
            mAppInfo.setAppPackageName(resolveInfo.activityInfo.packageName);
            mAppInfo.setAppLauncherCLassName(resolveInfo.activityInfo.name);
            // The check runs before label and icon are loaded, so excluded apps cost no resource
            // loading.
            if (useFlags && isContainInvaildApp(mAppInfo, useFlags, isContainWeChat)) {
                continue;
            }
            mAppInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
            mAppInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
            if (AppTypeSort.isContainSortApp(mAppInfo)) {
                sortList.add(mAppInfo);
            } else {
                allAppList.add(mAppInfo);
            }
        }
        return AppTypeSort.sortAppList(sortList, allAppList);
    }

    /**
     * Queries ACTION_SEND activities for the fixed type application/msword, whatever the real file
     * is. With useFlags the intent carries NEW_TASK and URI grant flags; without it, it carries a
     * string EXTRA_STREAM extra instead. The query uses flags 0, unlike the MATCH_DEFAULT_ONLY
     * query in getShareAppClassName.
     */
    @SuppressLint("WrongConstant")
    private static List<ResolveInfo> getShareApps(Context context, boolean useFlags) {
        Intent intent;
        if (useFlags) {
            intent = new Intent(Intent.ACTION_SEND, null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_SEND, null);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_STREAM, "");
        }
        // Data is null, so resolution matches on action, category and this MIME type only.
        intent.setDataAndType(null, "application/msword");
        // 通过查询，获得所有ResolveInfo对象.
        return context.getPackageManager()
                .queryIntentActivities(intent, 0);
    }

    /**
     * 是否已知不兼容的app
     */
    private static boolean isContainInvaildApp(AppInfo mAppInfo, boolean useFlags, boolean isContainWeChat) {
        // Matching is by substring, so any package name containing one of these six strings is
        // excluded. With useFlags a seventh substring is also excluded, and when isContainWeChat
        // is true an eighth one is as well.
        if (mAppInfo.getAppPackageName().contains("cn.wps.moffice_eng")
                || mAppInfo.getAppPackageName().contains("com.tencent.wework")
                || mAppInfo.getAppPackageName().contains("com.vivo.browser")
                || mAppInfo.getAppPackageName().contains("com.vivo.minibrowser")
                || mAppInfo.getAppPackageName().contains("com.syrotro.vivo.office")
                || mAppInfo.getAppPackageName().contains("com.syrotro.vivo.txtreader")) {
            return true;
        } else if (useFlags) {
            if (mAppInfo.getAppPackageName().contains("com.tencent.tim")) {
                return true;
            } else if (isContainWeChat) {
                return mAppInfo.getAppPackageName().contains("com.tencent.mm");
            }
            return false;
        }
        return false;
    }

    private static boolean isContainOpenDataInvaildApp(AppInfo mAppInfo) {
        // Substring test over eight package strings. The set differs from the share exclusions, so
        // an app can be hidden from the open list yet offered for sharing, or the reverse.
        return mAppInfo.getAppPackageName().contains("com.syrotro.vivo.txtreader")
                || mAppInfo.getAppPackageName().contains("com.vivo.browser")
                || mAppInfo.getAppPackageName().contains("com.vivo.minibrowser")
                || mAppInfo.getAppPackageName().contains("com.syrotro.vivo.office")
                || mAppInfo.getAppPackageName().contains("com.tencent.mobileqq")
                || mAppInfo.getAppPackageName().contains("com.tencent.tim")
                || mAppInfo.getAppPackageName().contains("com.infraware.office.link")
                || mAppInfo.getAppPackageName().contains("com.onlyoffice.documents");
    }

    /**
     * Ranks the priority group. Each instance fills the same table of five keys, three activity
     * class names and two package names, mapped to ranks 1 to 5, and a fresh instance is built for
     * every lookup.
     */
    private static class AppTypeSort {
        HashMap<String, Integer> hashMap = new HashMap<>();
        /**
         * 不在列表中的app的序号
         */
        int otherInfoIndex;

        AppTypeSort() {
            hashMap.put("com.tencent.mm.ui.tools.ShareImgUI", 1);//微信
            hashMap.put("com.alibaba.android.rimet.biz.BokuiActivity", 2);//钉钉
            hashMap.put("com.tencent.mobileqq", 3);//qq
            hashMap.put("com.tencent.tim", 4);//tim
            hashMap.put("com.android.email.activity.MessageCompose", 5);//邮件
            // Table size plus one, so 6 with the five entries here; unmatched apps sort after
            // every ranked one.
            otherInfoIndex = hashMap.size() + 1;
        }

        /**
         * Membership is wider than the rank table: any package containing mail joins the group
         * even with no table key, and then gets rank 6.
         */
        static boolean isContainSortApp(AppInfo mAppInfo) {
            return mAppInfo.getAppLauncherCLassName().contains("com.alibaba.android.rimet.biz.BokuiActivity")
                    || mAppInfo.getAppLauncherCLassName().contains("com.tencent.mobileqq.activity.JumpActivity")
                    || mAppInfo.getAppLauncherCLassName().contains("com.tencent.mm.ui.tools.ShareImgUI")
                    || mAppInfo.getAppLauncherCLassName().contains("com.tencent.mobileqq.activity.JumpActivity")
                    || mAppInfo.getAppLauncherCLassName().contains("com.android.email.activity.MessageCompose")
                    || mAppInfo.getAppPackageName().contains("mail");
        }

        static List<AppInfo> sortAppList(List<AppInfo> sortList, List<AppInfo> allAppList) {
            List<AppInfo> finalList = new ArrayList<>();
            // Collections.sort is stable, so apps sharing a rank, such as several rank-6 mail
            // apps, keep their query order. Two new instances are created per comparison, each
            // building the table again.
            Collections.sort(sortList, (o1, o2) -> Long.compare(new AppTypeSort().getSortIndexByName(o1), new AppTypeSort().getSortIndexByName(o2)));
            finalList.addAll(sortList);
            finalList.addAll(allAppList);
            return finalList;
        }

        /**
         * Tries the activity class name first, then the package name, and falls back to
         * otherInfoIndex. For example an activity whose class is
         * com.android.email.activity.MessageCompose gets 5 from the class key, whatever its
         * package.
         */
        Long getSortIndexByName(AppInfo mAppInfo) throws NullPointerException {
            int value;
            if (hashMap.get(mAppInfo.getAppLauncherCLassName()) == null) {
                if (hashMap.get(mAppInfo.getAppPackageName()) == null) {
                    value = otherInfoIndex;
                } else {
                    value = hashMap.get(mAppInfo.getAppPackageName()).intValue();
                }
            } else {
                value = hashMap.get(mAppInfo.getAppLauncherCLassName()).intValue();
            }
            return (long) value;
        }
    }
}
