package emo.main;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;

import doc.model.api.Document2;

import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;

import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.ss.kit.EditRangeGuard;
import emo.wp.control.WPEditActions;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean containEmojiChar(String content) {
        for (int i = 0; i < content.length(); i++) {
            char one = content.charAt(i);
            if (!isEmojiChar(one)) {
                return true;
            } else if (one == ((char) 8419)) {
                return true;
            }
        }
        return false;
    }

    public static int count = 0;

    public static int countStr(String all, String part) {
        if (all.indexOf(part) == -1) {
            return 0;
        }
        if (all.indexOf(part) != -1) {
            count = 1 + countStr(all.substring(all.indexOf(part) + part.length()), part);
        }

        return count;
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5F);
    }

    public static String getRomAvailableSize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    public static String getRomTotalSize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long totalBlocks = (long) stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    public static String getSDAvailableSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    public static long getSDAvailableSize_long(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public static String getSDTotalSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = (long) stat.getBlockSize();
        long totalBlocks = (long) stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /**
     * 是否含有表情符
     *
     * @return true 含有，false 不含有
     */
    public static boolean hasEmoji(String content) {
        Pattern pattern = Pattern.compile("([\\u00A9\\u00AE\\u203C\\u2049\\u2122\\u2139\\u2194-\\u2199\\u21A9-" +
                "\\u21AA\\u231A-\\u231B\\u2328\\u23CF\\u23E9-\\u23F3\\u23F8-\\u23FA\\u24C2\\u25AA-\\u25AB\\u25B6\\u25C0\\u25FB" +
                "-\\u25FE\\u2600-\\u2604\\u260E\\u2611\\u2614-\\u2615\\u2618\\u261D\\u2620\\u2622-\\u2623\\u2626\\u262A\\u262E-\\u262F" +
                "\\u2638-\\u263A\\u2640\\u2642\\u2648-\\u2653\\u2660\\u2663\\u2665-\\u2666\\u2668\\u267B\\u267F\\u2692-\\u2697\\u2699\\u269B-" +
                "\\u269C\\u26A0-\\u26A1\\u26AA-\\u26AB\\u26B0-\\u26B1\\u26BD-\\u26BE\\u26C4-\\u26C5\\u26C8\\u26CE-\\u26CF\\u26D1\\u26D3-" +
                "\\u26D4\\u26E9-\\u26EA\\u26F0-\\u26F5\\u26F7-\\u26FA\\u26FD\\u2702\\u2705\\u2708-\\u270D\\u270F\\u2712\\u2714\\u2716\\u271D" +
                "\\u2721\\u2728\\u2733-\\u2734\\u2744\\u2747\\u274C\\u274E\\u2753-\\u2755\\u2757\\u2763-\\u2764\\u2795-\\u2797\\u27A1\\u27B0" +
                "\\u27BF\\u2934-\\u2935\\u2B05-\\u2B07\\u2B1B-\\u2B1C\\u2B50\\u2B55\\u3030\\u303D\\u3297\\u3299]|\\uD83C[\\uDC04\\uDCCF\\uDD70-\\uDD71" +
                "\\uDD7E-\\uDD7F\\uDD8E\\uDD91-\\uDD9A\\uDDE6-\\uDDFF\\uDE01-\\uDE02\\uDE1A\\uDE2F\\uDE32-\\uDE3A\\uDE50-\\uDE51\\uDF00-\\uDF21\\uDF24" +
                "-\\uDF93\\uDF96-\\uDF97\\uDF99-\\uDF9B\\uDF9E-\\uDFF0\\uDFF3-\\uDFF5\\uDFF7-\\uDFFF])|(\\uD83D[\\uDC00-\\uDCFD\\uDCFF-\\uDD3D\\uDD49" +
                "-\\uDD4E\\uDD50-\\uDD67\\uDD6F-\\uDD70\\uDD73-\\uDD7A\\uDD87\\uDD8A-\\uDD8D\\uDD90\\uDD95-\\uDD96\\uDDA4-\\uDDA5\\uDDA8\\uDDB1" +
                "-\\uDDB2\\uDDBC\\uDDC2-\\uDDC4\\uDDD1-\\uDDD3\\uDDDC-\\uDDDE\\uDDE1\\uDDE3\\uDDE8\\uDDEF\\uDDF3\\uDDFA-\\uDE4F\\uDE80-" +
                "\\uDEC5\\uDECB-\\uDED2\\uDEE0-\\uDEE5\\uDEE9\\uDEEB-\\uDEEC\\uDEF0\\uDEF3-\\uDEF6])|(\\uD83E[\\uDD10-\\uDD1E\\uDD20-\\uDD27" +
                "\\uDD30\\uDD33-\\uDD3A\\uDD3C-\\uDD3E\\uDD40-\\uDD45\\uDD47-\\uDD4B\\uDD50-\\uDD5E\\uDD80-\\uDD91\\uDDC0])");
        Matcher matcher = pattern.matcher(content);

        if (matcher.find() || containEmojiChar(content)) {
            return true;
        }
        return false;
    }

    /**
     * 根据XML 1.0规范判断条件
     *
     * @param c Unicode字符
     */
    public static boolean isCharacters(char c) {
        return (c == '\u0000') || (c == '\t') || (c == '\n') || (c == '\r')
                || (c >= ' ' && c <= '\uD7FF')
                || (c >= '\uE000' && c <= '\uFFFD')
                || (c >= 65536 && c <= 1114111);
    }

    private static boolean isEmojiChar(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0x25FF)) ||
                ((codePoint >= 0x2800) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0xD840) && (codePoint <= 0xDFFF)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    private static long lastClickTime;

    /**
     * 事件防抖
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 1200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private static long lastClickTimeTaskPopWindow;
    public synchronized static boolean isFastClickSetTime(long time) {
        long time1 = System.currentTimeMillis();
        if ( time1 - lastClickTimeTaskPopWindow < time) {
            return true;
        }
        lastClickTimeTaskPopWindow = time1;
        return false;
    }

    public static boolean isNightMode(Context context) {
        try {
            int currentMode = (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK);
            return currentMode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
            return false;
        }
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5F);
    }

    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5F);
    }

    public static void resetLastClickTime() {
        lastClickTime = 0;
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5F);
    }

    /**
     * 用反射切换夜间模式
     */
    public static void setNightModeCanvas(Context context, Canvas view, int valueSet) {
        try {
            boolean flag = Utils.isNightMode(context);
            if (flag) {
                Class c = Class.forName("android.graphics.BaseCanvas");
                Method projectMethod = c.getMethod(
                        "setNightMode", Integer.TYPE);
                projectMethod.invoke(view, valueSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setNightModeView(Context context, View view, int valueSet) {
        try {
            boolean flag = Utils.isNightMode(context);
            if (flag) {
                Class c = null;
                if (Build.VERSION.SDK_INT == 28) {
                    c = Class.forName("android.view.VivoBaseView");
                } else if (Build.VERSION.SDK_INT >= 29) {
                    c = Class.forName("android.view.View");
                }
                Method projectMethod = c.getMethod(
                        "setNightMode", Integer.TYPE);
                projectMethod.invoke(view, valueSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSheetProtectCancelDialog(final Worksheet worksheet) {
        if (worksheet.unProtect("")) {
            EditRangeGuard.deselectProtected(worksheet);
            ToastUtil.showShort(R.string.yozo_ui_sheet_protect_canceled);
            return;
        }
        YozoApplication.getInstance().performActionFromApplication(761, null);

    }

    /**
     * 显示撤销修订操作Dialog
     *
     * @param textView 当前文档
     * @param type     1, 删除修订行, 2, 删除修订列, 3, 合并单元格, 4, 表格自动调整
     */
    public static void showTrackReversionDialog(SimpleTextView textView, Document2 document2, int column, int type) {
        Resources resources = textView.getContext().getResources();
        String title = resources.getString(R.string.a0000_q21048);
        VigourDialogBuilder builder = new VigourDialogBuilder(textView.getContext(), -1);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.a0000_key_ok, (dialog, which) -> {
            switch (type) {
                case 1: {
                    //删除修订行
                    document2.setTrackRevisions(false);
                    textView.getActionManager().removeFTRow(textView);
                    break;
                }
                case 2: {
                    //删除修订列
                    document2.setTrackRevisions(false);
                    textView.getActionManager().removeFTColumn(textView);
                    break;
                }
                case 3: {
                    //合并单元格
                    textView.getDocument().setTrackRevisions(false);
                    textView.getActionManager().mergeFTCell(textView);
                    textView.getDocument().setTrackRevisions(true);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{1, TextActionMenu.MODE_NORMAL, null});
                    return;
                }
                case 4: {
                    //表格自动调整
                    document2.setTrackRevisions(false);
                    ((WPEditActions) textView.getActionManager()).autoFormateForFT(textView, column, 0);
                    break;
                }
                default:
                    return;
            }
            document2.setTrackRevisions(true);
        });
        builder.setNegativeButton(R.string.a0000_key_cancel, ((dialog, which) -> dialog.dismiss()));
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
