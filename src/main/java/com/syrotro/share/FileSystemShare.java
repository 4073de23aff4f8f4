/*
 * Builds Android share intents for local files and text, turning paths into content Uris through
 * FileShareUriUtil and either showing a system chooser or addressing a fixed target activity.
 * Files under the external Android/data directory are first copied into the share cache directory,
 * and clearShareCache later empties that directory and passes the removed paths to the media
 * scanner. shareChooseSystemFiles can show a confirmation dialog before it hands off to
 * shareChooseSystemWithFiles. The targeted methods first call isAppInstalled, which also shows a
 * toast prompting installation when one of the recognized packages is absent.
 */
package com.syrotro.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.ShareRemindPadDialog;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.ShareTypeManager.AppPackageName;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;

import emo.commonkit.CommonFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSystemShare {

    private Context context;
    /**
     * 外部存储下的 Android/data 目录
     */
    public static final String androidCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data";

    /**
     * 分享文件缓存的地址
     */
    public static final String fileShareCachePath = BaseFileConfig.FILE_CACHE_PATH + File.separator + ".share";

    /**
     * 清空缓存文件夹,并刷新媒体库
     */
    public static void clearShareCache(Context context) {
        // Any exception from listing, deleting or scanning is caught and printed here, so the
        // caller never sees a failure.
        try {
            File file = new File(fileShareCachePath);
            if (file.exists()) {
                File[] children = file.listFiles();
                // When listFiles returns null or an empty array, nothing is deleted and no scan is
                // requested.
                if (children != null && children.length > 0) {
                    // Paths are collected before deletion, because the directory can no longer
                    // list them once the files are gone; the scanner then receives these old
                    // paths.
                    String[] filePaths = new String[children.length];
                    for (int i = 0; i < children.length; i++) {
                        filePaths[i] = children[i].getAbsolutePath();
                    }
                    CommonFiles.deleteFiles(file, false);
                    //返回结果回调为null，暂时不做处理
                    MediaScannerConnection.scanFile(context, filePaths,
                            new String[]{"image/jpeg", "image/png", "image/jpg"}, null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one ClipData with an item for each Uri in list order, using an empty label and no
     * MIME types, and returns null for an empty list. Putting the Uris in ClipData lets the grant
     * flags on the intent cover each Uri, not only EXTRA_STREAM. For example, three Uris give one
     * ClipData created from the first, then two addItem calls, so three items.
     */
    private static ClipData createClipData(List<Uri> uriList) {
        ClipData chooseData = null;
        for (Uri uri : uriList) {
            if (null == chooseData) {
                chooseData = new ClipData("", new String[]{}, new ClipData.Item(uri));
            } else {
                chooseData.addItem(new ClipData.Item(uri));
            }
        }
        return chooseData;
    }

    /**
     * 判断某个软件是否安装
     *
     * @param context     执行的上下文
     * @param packageName 软件的包名
     * @return 本软件是否存在
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Returns true when the package manager resolves the package. When it does not, a
        // recognized constant gets a matching install-prompt toast and the method returns false.
        // SYSTEM_EMAIL returns true with no toast. An unrecognized missing package still gets a
        // toast, with an empty message.
        PackageInfo packageInfo = null;
        boolean isAppInstalled = false;
        String message = "";
        try {
            // NameNotFoundException leaves packageInfo null, which is the not-installed signal
            // checked below.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            if (packageName.equals(AppPackageName.QQ)) {
                message = context.getResources().getString(R.string.yozo_ui_share_install_qq);
            } else if (packageName.equals(AppPackageName.WECHET)) {
                message = context.getResources().getString(R.string.yozo_ui_share_install_wechat);
            } else if (packageName.equals(AppPackageName.DING)) {
                message = context.getResources().getString(R.string.yozo_ui_share_install_ding);
            } else if (packageName.equals(AppPackageName.SKYDRIVE)) {
                message = context.getResources().getString(R.string.yozo_ui_share_install_skydrive);
            } else if (packageName.equals(AppPackageName.SING_WEIBO)) {
                message = context.getResources().getString(R.string.yozo_ui_share_install_sina);
            } else if (packageName.equals(AppPackageName.SYSTEM_EMAIL)) {
                context.getResources().getString(R.string.yozo_ui_share_install_email);
                return true;//不好判断直接写true
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            isAppInstalled = true;
        }
        return isAppInstalled;
    }

    /**
     * 调用系统其他程序打开本文件， 包括图片类型
     *
     * @param normalShare 为 true 时先弹窗提示再分享；在保密柜中分享也会先提示
     * @param filePath    文件路径
     * @param context     调用的上下文
     */
    public static void shareChooseSystemFiles(final boolean normalShare, final String filePath, final ArrayList<String> filePaths, final Activity context) {
        // A reminder appears when the caller asks for one or when VivoUtils.isSafeBox is true for
        // the launching intent, and the message resource is chosen by normalShare. In every other
        // case the share starts at once.
        if (normalShare || VivoUtils.isSafeBox(context.getIntent())) {
            // Phones get a VigourDialogBuilder dialog; other devices get ShareRemindPadDialog. In
            // both, only the confirm action leads to sharing.
            if (DeviceInfo.isPhone()) {
                VigourDialogBuilder mCustomBuilder = new VigourDialogBuilder(context, -1);
                mCustomBuilder.setTitle(R.string.yozo_ui_print_remind);
                mCustomBuilder.setMessage(normalShare ? R.string.yozo_ui_share_remind_content : R.string.yozo_ui_share_to_safe_remind_content);
                mCustomBuilder.setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        shareChooseSystemWithFiles(filePath, filePaths, context);
                    }
                });
                mCustomBuilder.setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = mCustomBuilder.create();
                // The dialog cannot be dismissed by back or an outside touch, so the user must
                // press a button; cancel only dismisses it and nothing is shared.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                ShareRemindPadDialog padDialog = new ShareRemindPadDialog(context, new ShareRemindPadDialog.Callback() {
                    @Override
                    public void confirm() {
                        shareChooseSystemWithFiles(filePath, filePaths, context);
                    }
                });
                // This cast needs the Activity to be an AppCompatActivity on non-phone devices;
                // any other Activity throws ClassCastException here.
                padDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
            }
        } else {
            shareChooseSystemWithFiles(filePath, filePaths, context);
        }
    }

    public static void shareChooseSystemImageFiles(String filepath, ArrayList<String> filePaths, Context context) {

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // Null entries are skipped, but a single path with no file behind it ends the method with
        // no chooser and no message.
        for (String filePath : filePaths) {
            if (filePath == null) {
                continue;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            imageUris.add(FileShareUriUtil.getUriFromMediaStore(context, file));
        }

        Intent shareIntent;
        // Two or more Uris use ACTION_SEND_MULTIPLE with a list extra. One Uri uses ACTION_SEND
        // with a single extra. With zero Uris, ACTION_SEND is still launched, but with no stream.
        if (imageUris.size() > 1) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            if (imageUris.size() > 0) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
        }
        // The type is always image/png, whatever format the files have.
        shareIntent.setType("image/png");

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (imageUris.size() > 0) {
            // Every Uri goes into the ClipData.
            shareIntent.setClipData(createClipData(imageUris));
        }
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, ""));

    }

    /**
     * 调用系统其他程序打开本文件， 包括图片类型
     *
     * @param context 调用的上下文
     */
    public static void shareChooseSystemWithFiles(String filePath, final ArrayList<String> filePaths, Context context) {
        // FILE_SHARE_BEGIN is logged on every call, even ones that return before a chooser opens.
        WriteActionLog.onEvent(null, "FILE_SHARE_BEGIN", "");
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String file : filePaths) {//Android/data 下的文件先复制到分享缓存目录再分享
            if (file == null) {
                continue;
            }
            String copyFileToPath = file;
            if (file.startsWith(androidCachePath)) {//如果分享文件是在android的缓存目录中
                Loger.d("文件地址内包含Android缓存地址");
                File copyToFile = new File(fileShareCachePath + File.separator + new File(file).getName());//新路径
                // A cached copy is reused only when its MD5 digest equals the source's, so a
                // same-named file with different content is copied again. For example, sharing
                // Android/data/x/a.docx while .share/a.docx holds identical bytes skips the copy.
                if (copyToFile.exists() && FileUtils.getFileMd5(copyToFile).equals(FileUtils.getFileMd5(new File(file)))) {//若文件之前已经存在的话，不需要重新拷贝
                    Loger.d("文件缓存已经存在不在重复复制");
                    copyFileToPath = fileShareCachePath + File.separator + new File(file).getName();
                } else if (FileDataSourceImpl.getInstance().copyFileData(file, fileShareCachePath)) {//复制成功
                    Loger.d("文件地址复制成功");
                    copyFileToPath = fileShareCachePath + File.separator + new File(file).getName();
                }
            }
            // A missing file ends the whole call, and any Uris already collected are dropped.
            File shareFile = new File(copyFileToPath);
            if (!shareFile.exists()) {
                return;
            }
            Uri shareFileUri = null;
            // This tests the original path, not the copy, so cached copies still take the
            // MediaStore or FileProvider route.
            if (file.startsWith(androidCachePath)) {
                //如果是Android下的文件
                //android 11及以上的内置存储分享方式
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    shareFileUri = FileShareUriUtil.getUriFromMediaStore(context, shareFile);
                } else {
                    //android 11以下的内置存储分享方式
                    shareFileUri = FileShareUriUtil.getUriFromFileProvider(context, shareFile);
                }

                // When the MediaStore lookup gives null, the FileProvider Uri is used instead.
                if (shareFileUri == null) {
                    shareFileUri = FileShareUriUtil.getUriFromFileProvider(context, shareFile);
                }

            } else {
                // Files outside Android/data go through getFileUri with the WECHET constant and
                // the true flag.
                shareFileUri = FileShareUriUtil.getFileUri(context, shareFile, AppPackageName.WECHET, true);
            }
            if (shareFileUri != null) {
                uriList.add(shareFileUri);
            }

        }

        // Files whose Uri came back null are left out. When none remain, nothing is launched and
        // neither FILE_SHARE_CALL_SYSTEM nor FILE_SHARE_END is logged.
        if (uriList.size() == 0) {
            return;
        }
        WriteActionLog.onEvent(null, "FILE_SHARE_CALL_SYSTEM", "");

        Intent shareIntent;
        if (uriList.size() > 1) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        }
        // The MIME type comes from the first path only, so a mixed selection takes the type of its
        // first file.
        shareIntent.setType(FileShareListUtil.getFileType(filePaths.get(0)));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setClipData(createClipData(uriList));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, ""));

        // Logged right after startActivity returns, not when the user finishes sharing.
        WriteActionLog.onEvent(null, "FILE_SHARE_END", "");


    }


    /**
     * 在外部SDK中的分享方式
     *
     * @param packageName  应用包名
     * @param className    应用打开的类名
     * @param chooserTitle chooser的 title 标题
     * @param filePaths    文件路径
     * @param context      调用的上下文
     */
    public static void shareCommonFiles(String packageName, String className, String chooserTitle, ArrayList<String> filePaths, Context context) {
        // Unlike the chooser-only path, this addresses packageName and className directly and
        // wraps the intent in a chooser titled chooserTitle.
        ArrayList<Uri> uriList = new ArrayList<>();
        for (String filePath : filePaths) {
            File file = new File(filePath);
            // One missing file ends the call before any intent is built.
            if (!file.exists()) {
                return;
            }
            if (packageName.equals(AppPackageName.WECHET)) {
                // For the WECHET package each file may be at most 10 × 1024 × 1024 = 10,485,760
                // bytes; a single larger file cancels the whole batch after a toast.
                if (file.length() > 10 * 1024 * 1024) {
                    Toast.makeText(context, R.string.yozo_ui_file_weixin_to_big, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Uri shareFileUri = FileShareUriUtil.getFileUri(context, file, packageName, true);
            if (shareFileUri != null) {
                Log.d("share_trace", "分享的文件：" + packageName + ",,," + className + ",," + filePath + ",," + shareFileUri);
                uriList.add(shareFileUri);
            }
        }
        if (uriList.size() == 0) {
            return;
        }

        Intent shareIntent;
        if (uriList.size() > 1) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        }
        shareIntent.setComponent(new ComponentName(packageName, className));
        shareIntent.setType(FileShareUriUtil.isPhoto(new File(filePaths.get(0))) ? "image/png" : "*/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setClipData(createClipData(uriList));
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * 分享文件，传入应用的包名
     *
     * @param context     执行的上下文
     * @param filePath    文件路径
     * @param packageName 应用包名
     */
    public static void shareFile(@NonNull Context context, String filePath, String packageName) {
        // A null context or an empty path prints a stack trace, logs an error and returns without
        // sharing.
        if (context == null || TextUtils.isEmpty(filePath)) {
            new Throwable().printStackTrace();
            Log.e("fileShare", "shareFile context is null or filePath is empty");
            return;
        }
        //先判断该软件是否安装;
        if (!isAppInstalled(context, packageName)) {
            return;
        }
        FileShareListUtil.getAllShareAppList(context, false);
        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // WECHET, QQ and DING get a fixed target activity. SYSTEM_EMAIL builds its own intent and
        // returns from inside its branch. Any other package gets no component and relies on the
        // chooser.
        if (packageName.equals(AppPackageName.WECHET)) {
            //如果大小超过10M，提示微信支持的最大文件大小为10M
            if (shareFile.length() > 10 * 1024 * 1024) {
                Toast.makeText(context, R.string.yozo_ui_file_weixin_to_big, Toast.LENGTH_SHORT).show();
                return;
            }
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(componentName);
        } else if (packageName.equals(AppPackageName.QQ)) {
            ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(componentName);
        } else if (packageName.equals(AppPackageName.DING)) {
            ComponentName componentName = new ComponentName("com.alibaba.android.rimet", "com.alibaba.android.rimet.biz.BokuiActivity");
            shareIntent.setComponent(componentName);
        } else if (packageName.equals(AppPackageName.SYSTEM_EMAIL)) {
            // The single file goes in as a one-element list because ACTION_SEND_MULTIPLE reads
            // EXTRA_STREAM as an ArrayList of Uris.
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ArrayList<Uri> imageUris = new ArrayList<Uri>();

            Uri contentUri = FileShareUriUtil.getFileUri(context, shareFile, packageName, false);
            if (contentUri == null) {
                return;
            }
            imageUris.add(contentUri);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Picks the first resolved activity whose lowercased package name contains "email". If
            // none matches, the intent stays unaddressed and the chooser lists every match.
            for (int i = 0; i < resInfos.size(); i++) {
                if (resInfos.get(i).activityInfo.packageName.toLowerCase().contains("email")) {
                    Log.e("share_trace", "分享：" + i + "," + resInfos.get(i).activityInfo.packageName + ",," + resInfos.get(i).activityInfo.name);
                    intent.setClassName(resInfos.get(i).activityInfo.packageName, resInfos.get(i).activityInfo.name);
                    break;
                }
            }
            context.startActivity(Intent.createChooser(intent, shareFile.getName()));
            return;
        }
        //赋予文件的读取的权限和写的权限
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //设置分享的文件的uri
        Uri shareFileUri = FileShareUriUtil.getFileUri(context, shareFile, packageName, false);
        if (shareFileUri == null) {
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        if (FileShareUriUtil.isPhoto(shareFile)) {
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("*/*");
        }
        // From API 26 on, a file: scheme Uri ends the call without launching anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //判断是否是以file开头，如果是，就不能分享
            String scheme = shareFileUri.getScheme();
            if (scheme.startsWith("file")) {
                return;
            }
        }
        context.startActivity(Intent.createChooser(shareIntent, shareFile.getName()));

    }

    /**
     * 分享文件的时候传入应用的包名
     *
     * @param context   执行的上下文
     * @param filePaths 文件路径的list
     * @param className 应用的包名
     */
    public static void shareFiles(@NonNull Activity context, ArrayList<String> filePaths, String className) {
        ArrayList<String> newFile = new ArrayList<String>();
        // All paths are checked before any other work, so one null or empty entry anywhere stops
        // the call.
        for (String filePath : filePaths) {
            if (TextUtils.isEmpty(filePath)) {
                new Throwable().printStackTrace();
                Log.e("fileShare", "shareFile context is null or filePath is empty");
                return;
            }
        }

        //先判断该软件是否安装;
        if (!isAppInstalled(context, className)) {
            return;
        }
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String filePath : filePaths) {
            File shareFile = new File(filePath);
            // A missing file ends the call; files whose Uri comes back null are skipped instead.
            if (!shareFile.exists()) {
                return;
            }
            Uri contentUri = FileShareUriUtil.getFileUri(context, shareFile, className, true);
            if (contentUri != null) {
                imageUris.add(contentUri);
            }
        }
        if (imageUris.size() == 0) {
            return;
        }
        Intent shareIntent = new Intent();
        // ACTION_SEND_MULTIPLE is used even for one file, with the whole Uri list as the stream
        // extra.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        if (className.equals(AppPackageName.WECHET)) {
            shareIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        } else if (className.equals(AppPackageName.QQ)) {
            shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        } else if (className.equals(AppPackageName.DING)) {
            ComponentName componentName = new ComponentName("com.alibaba.android.rimet", "com.alibaba.android.rimet.biz.BokuiActivity");
            shareIntent.setComponent(componentName);
        } else if (className.equals(AppPackageName.SYSTEM_EMAIL)) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (int i = 0; i < resInfos.size(); i++) {
                if (resInfos.get(i).activityInfo.packageName.toLowerCase().contains("email")) {
                    Log.e("share_trace", "分享：" + i + "," + resInfos.get(i).activityInfo.packageName + ",," + resInfos.get(i).activityInfo.name);
                    intent.setClassName(resInfos.get(i).activityInfo.packageName, resInfos.get(i).activityInfo.name);
                    break;
                }
            }
            context.startActivity(Intent.createChooser(intent, "Share File"));
            return;
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        if (FileShareUriUtil.isPhoto(new File(filePaths.get(0)))) {
            shareIntent.setType("image/png");
        } else {
            shareIntent.setType("*/*");
        }

        context.startActivity(Intent.createChooser(shareIntent, "Share File"));

    }


    /**
     * 通过系统分享界面分享文本
     *
     * @param context            执行的上下文
     * @param shareTextContent   要分享的文字
     * @param shareTextClassName 分享软件的包名
     */
    public static void shareText(Context context, String shareTextContent, String shareTextClassName) {
        // A null context or empty text returns silently, before the install check, so no toast is
        // shown.
        if (context == null || TextUtils.isEmpty(shareTextContent)) {
            return;
        }
        //先判断该软件是否安装;
        if (!isAppInstalled(context, shareTextClassName)) {
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextContent);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // An empty class name from getShareAppClassName means nothing is launched. Otherwise the
        // intent is addressed to that activity inside the package, then wrapped in a chooser.
        String classAction = FileShareListUtil.getShareAppClassName(shareIntent, context, shareTextClassName);
        if (!classAction.equals("")) {
            shareIntent.setComponent(new ComponentName(shareTextClassName, classAction));
            context.startActivity(Intent.createChooser(shareIntent, "分享"));
        }

    }
}
