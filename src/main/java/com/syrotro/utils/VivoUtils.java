package com.syrotro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Each SignDataType flag is stored as a "TRUE" or "FALSE" text file in the app's private files
 * directory.
 */
public class VivoUtils {

    /**
     * 增加新的提示类型
     */
    public enum SignDataType {
        /**
         * PDF和Internal slide 中的侧滑提示toast
         */
        TYPE_PDF_ISF_SLIDING,
        /**
         * PDF,sheet,如果主界面和docx/ppt中收藏了文件，则弹出提示'请在文件管理中查看收藏的文件'
         */
        TYPE_FAVORITE_HINT,
        /**
         * PDF,sheet,如果主界面和docx/ppt中收藏了文件，则弹出收藏跳转提示：主菜单收藏/文件管理收藏
         */
        TYPE_FAVORITE_COMPLETE_HINT,

        /**
         * PDF 双指滑动提示框
         */
        TYPE_PDF_SCROLL_WITH_DOUBLE_FINGERS,

        /**
         * 主界面双指滑动提示框
         */
        TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS,
        /**
         * 点击返回键时退出提示框
         */
        TYPE_QUIT_HINT,
        /**
         * sheet首次进入提示
         */
        TYPE_SS_CARD_VIEW_HINT,
        /**
         * 从第三方app打开文件时的文件提示框
         */
        TYPE_SOURCE_FILE_LONG_HINT,
        /**
         * 是否展示多任务挂起界面
         */
        TYPE_SHOW_MULTI_TASK,
        /**
         * 用于判断用户之前是否保存到过外置SD卡中
         */
        TYPE_IS_PUBLIC_SAVE,
        TYPE_CONTENT_FILE_SETTING,
        /**
         * 记录 更多-设置 是否已经选择【APP内容文件保存位置】
         */
        TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE,
        /**
         * 记录 FG中是否已经选择【我的文件】
         */
        TYPE_TOOLTIP_PUBLIC_DIR_SAVED,
        /**
         * 记录用户是否打开过内容文件，用于只有用户没有打开过内容文件才显示弹框
         */
        TYPE_NOT_CONTENT_FILE_OPENED
    }

    /**
     * These names are persisted on disk, so renaming one loses the flag already saved. A type
     * without a case returns null, and both read and write then return false.
     */
    public static String getSignDataFileName(SignDataType type) {
        String ret_filename;
        switch (type) {
            case TYPE_PDF_ISF_SLIDING:
                ret_filename = "slidingToast.data";
                break;
            case TYPE_FAVORITE_HINT:
                ret_filename = "favoriteToast.data";
                break;
            case TYPE_FAVORITE_COMPLETE_HINT:
                ret_filename = "favoriteComplete.data";
                break;
            case TYPE_PDF_SCROLL_WITH_DOUBLE_FINGERS:
                ret_filename = "pdfScrollWithTwoFingersTip.data";
                break;
            case TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS:
                ret_filename = "mainScrollWithTwoFingersTip.data";
                break;
            case TYPE_SS_CARD_VIEW_HINT:
                ret_filename = "ssCardViewHint.data";
                break;
            case TYPE_SOURCE_FILE_LONG_HINT:
                ret_filename = "sourceFileLongHint.data";
                break;
            case TYPE_SHOW_MULTI_TASK:
                ret_filename = "multitask.data";
                break;
            case TYPE_QUIT_HINT:
                ret_filename = "quit.data";
                break;
            case TYPE_IS_PUBLIC_SAVE:
                ret_filename = "publicSave.data";
                break;
            case TYPE_NOT_CONTENT_FILE_OPENED:
                ret_filename = "contentFileNotOpened.data";
                break;
            case TYPE_CONTENT_FILE_SETTING:
                ret_filename = "contentFileSetting.data";
                break;
            case TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE:
                ret_filename = "tooltipContentFileSetting.data";
                break;
            case TYPE_TOOLTIP_PUBLIC_DIR_SAVED:
                ret_filename= "tooltipPublicDirSaved.data";
                break;
            default:
                ret_filename = null;
        }
        return ret_filename;
    }

    /**
     * A missing or unreadable file means show the hint, except for
     * TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE, which defaults to not showing it.
     */
    public static boolean readCommonFileSign(Context context, SignDataType type) {
        //true: show hint; false:don't show hint
        String show_hint = "TRUE";
        String file_name = getSignDataFileName(type);
        if (file_name == null) {
            return false;
        }
        String dataFilePath = context.getFilesDir().getAbsolutePath()
                + File.separator + file_name;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(dataFilePath);
            // Sizes the buffer from available() and reads once, which for a small local file
            // returns the whole content.
            byte[] b = new byte[fis.available()];
            fis.read(b);
            show_hint = new String(b, StandardCharsets.UTF_8);
        } catch (IOException e) {
            //tips这里默认措置为false，而其他所有默认置为true
            show_hint = "TRUE";
            if (type == SignDataType.TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE) {
                show_hint = "FALSE";
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The comparison is exact and case-sensitive, so any content other than "TRUE" reads as
        // false.
        return show_hint.equals("TRUE");
    }

    /**
     * Replaces the file content with the flag. Returns false for an unmapped type or a failed
     * write.
     */
    public static boolean writeCommonFileSign(Context context, SignDataType type, boolean showHint) {
        String dataFileName = getSignDataFileName(type);
        if (dataFileName == null) {
            return false;
        }
        String dataFilePath = context.getFilesDir().getAbsolutePath() + File.separator + dataFileName;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dataFilePath);
            String showHintFlag = showHint ? "TRUE" : "FALSE";
            fos.write(showHintFlag.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
