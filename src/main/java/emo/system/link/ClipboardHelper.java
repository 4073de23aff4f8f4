/*
 * Keeps one process-wide clipboard state for the editors, held entirely in static fields. A new
 * system or remote clip goes through loadClipData, which chooses flavors by MIME type and stores
 * Boolean.TRUE placeholders in them. fillItemData swaps those placeholders for real data when a
 * paste reads them. Items copied inside the app go the other way: convertDelayedFlavors writes
 * their text, HTML or image to the system clipboard under a timestamped label, and onClipChanged
 * skips that label when it comes back. init must run before any method that reads
 * clipboardManager.
 */
package emo.system.link;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.clip.ClipConverter;
import app.content.ContentHolder;
import app.editor.ShapeObject;
import app.util.StoragePaths;

import com.vivo.clipboard.remote.sdk.VivoRemoteClipboardManager;
import com.syrotro.html.HtmlUtil;
import com.syrotro.utils.ClipboardUtils;

import emo.commonkit.CommonFiles;
import emo.commonobj.Picture;
import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.EWord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板辅助类
 * 
 * 功能：
 * 1. 接收系统剪贴板的变化
 * 2. 解析 ClipData 为可用的 ClipItem
 * 3. 为粘贴操作（paste）提供数据
 */
public class ClipboardHelper {

    // 单例实例
    private static ClipboardHelper instance;
    /**
     * Only markPictureSelected writes this, and it only ever sets it to true, when a picture or an
     * object of type 1 or 7 is selected in a spreadsheet activity.
     */
    public static boolean pictureSelected;

    // 应用上下文
    private static Context appContext;

    // 同步状态标志
    public static boolean clipSyncEnabled = true;
    /**
     * Bit flags. 0x01 blocks re-entry into onClipChanged. 0x02 is set once delayed flavors have
     * been published, or by resetState. 0x04 is set when a system clip has just loaded and is
     * cleared by onItemReady. convertDelayedFlavors does nothing while 0x02 or 0x04 is set.
     */
    private static int stateFlags;
    /**
     * When true, the next clearCurrentItem drops currentItem. resetState and clearCurrentItem set
     * it back to false.
     */
    public static boolean itemStale;
    /**
     * Stamped on each successful load and by each setCurrentItem outside mode 1. Callers measure
     * now minus this against 10 ms: a load at 1000 followed by onItemReady at 1008 gives 8, so
     * that item counts as new.
     */
    private static long lastCopyTime;

    // 待处理/当前剪贴板项
    private static ClipItem pendingItem;
    /**
     * In clip mode 1, new items are parked in pendingItem and every getter returns pendingItem. In
     * other modes the getters work from currentItem.
     */
    private static ClipItem currentItem;

    // 模式标志
    private static int clipMode = 0;
    /**
     * 1 is the only value this class tests for.
     */
    public static int getClipMode() { return clipMode; }

    // 剪贴板管理器和缓存目录
    private static ClipboardManager clipboardManager;
    /**
     * Built once by getClipDir and always kept with a trailing separator.
     */
    private static String cacheDir;

    // ===== vivo 专用：远程剪贴板支持 =====
    /**
     * 远程剪贴板管理器实例
     */
    private static VivoRemoteClipboardManager remoteManager;

    /**
     * 远程剪贴板 ClipData
     */
    private static ClipData remoteClip;

    /**
     * 剪贴板操作回调接口
     */
    public interface ClipCallback {
        /** 剪贴板操作完成回调 */
        default void onComplete() {
            // Forwards to onReady, so an implementer can override either name and still be called
            // by code that invokes onComplete.
            onReady();
        }

        /** The same call, under the name some callers implement. */
        default void onReady() {
        }
    }

    /**
     * This class only reads and writes the flag through the two accessors below.
     */
    private static boolean internalCopy;
    public static boolean isInternalCopy() { return internalCopy; }
    public static void setInternalCopy(boolean val) { internalCopy = val; }
    /**
     * Label of the last clip this class wrote or recognised as its own. onClipChanged ignores a
     * clip whose label equals it, so writing a clip does not reload the app's own content. The
     * millisecond timestamp in each label keeps every label different.
     */
    private static String clipLabel;

    // ==================== 构造 & 初始化 ====================

    private ClipboardHelper(Context ctx) {
        // appContext is later used to build the remote manager and to coerce clip items to text.
        appContext = ctx;
    }

    /**
     * The first call creates the singleton and fetches the system ClipboardManager. Later calls
     * only refresh the current item's spreadsheet data and zero the flags.
     */
    public static void init(Context ctx) {
        if (instance != null) {
            refreshSsData(currentItem);
            stateFlags = 0;
            return;
        }
        stateFlags = 0;
        instance = new ClipboardHelper(ctx);
        clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // ==================== 核心剪贴板处理 ====================
    /**
     * 处理系统剪贴板变化事件
     * @param clipData 新的剪贴板数据
     */
    protected static void onClipChanged(ClipData clipData) {
        if (clipData == null) return;
        if ((stateFlags & 0x01) != 0) return;
        stateFlags |= 0x01;
        // Only the first ClipData item is looked at here and in loadClipData.
        ClipData.Item firstItem = ((clipData != null) && (clipData.getItemCount() > 0)) ? clipData.getItemAt(0) : null;
        String label = "";
        if(clipData!=null&&clipData.getDescription()!=null&&clipData.getDescription().getLabel()!=null)
        {
            label = clipData.getDescription().getLabel().toString();
        }
        // A clip with no items is ignored. A label equal to clipLabel means the clip is one this
        // class wrote itself. A clip with no label yields "", which never equals a null clipLabel,
        // so unlabelled clips always load.
        if (firstItem != null&&!label.equals(clipLabel)) {
            try {
                // Cleared so that fillItemData reads this system clip and not an older remote one.
                remoteClip = null;
                if (loadClipData(clipData)) {
                    // Clearing 0x02 lets a later in-app item be published again. Setting 0x04
                    // holds off convertDelayedFlavors until onItemReady clears it.
                    stateFlags = (stateFlags & ~0x02) | 0x04;
                    lastCopyTime = System.currentTimeMillis();
                    clipSyncEnabled = true;

                }
            } catch (Exception ignored) {
            }
        }
        // Reached even after an exception, because the catch block swallows it, so the guard bit
        // never stays set.
        stateFlags &= ~0x01;
    }

    /**
     * Writes an in-app item's content to the system clipboard. It runs only when there is a
     * current item, neither 0x02 nor 0x04 is set, the delay flag is set and the item has the
     * EIOData Format flavor.
     */
    private static void convertDelayedFlavors() {
        if ((currentItem == null) || ((stateFlags & 0x06) != 0)) return;
        try {
            // A short pause before reading the item. Interruption is ignored.
            Thread.sleep(10L);
        } catch (Exception ex) {
        }
        ClipItem item = currentItem;
        if (!(item.getDelayFlag() && item.isDataFlavorSupported("EIOData Format")))
            return;
        // Set before the work starts so repeated calls do not write the same item twice. It stays
        // set until setCurrentItem receives an in-app item or onClipChanged loads a clip.
        stateFlags |= 0x02;
        String imagePath = null;
        // The image flavor is read before convertDalayFlavors runs, and only a String value is
        // kept as a path.
        if (item.isDataFlavorSupported("Image")) {
            Object imgData = item.getData("Image");
            if (imgData instanceof String)
                imagePath = (String) imgData;
        }
        item.convertDalayFlavors();
        try {
            String html = null;
            if (item.isDataFlavorSupported("text/html; class=java.io.Reader; charset=Unicode")) {
                Object h = item.getData("text/html; class=java.io.Reader; charset=Unicode");
                html = (String) h;
            }
            if (item.isDataFlavorSupported("Unicode String")) {
                String txt = (String) item.getData("Unicode String");
                // Two steps normalise line breaks without doubling CRLF: "a\r\nb\rc" becomes
                // "a\nb\nc" and then "a\r\nb\r\nc".
                txt = txt.replace("\r\n", "\n").replace('\r', '\n');
                txt = txt.replaceAll("\n", "\r\n");
                byte[] raw = new byte[(txt.length() + 1) * 2];
                for (int i = 0; i < txt.length(); ++i) {
                    char c = txt.charAt(i);
                    raw[i * 2] = (byte) c;
                    raw[i * 2 + 1] = (byte) (c >> 8);
                }
                // When HTML exists, the clip holds the text, HTML built from
                // ClipboardUtils.dataList ("" when the list is empty) and the HTML string parsed
                // as the item's URI.
                if (html != null) {
                    String suffix = "";
                    List<Object> dl = ClipboardUtils.dataList;
                    if (dl != null && dl.size() > 0) {
                        suffix = ClipboardUtils.listToHtml(ClipboardUtils.dataList);
                    }
                    clipLabel = "EIOData Format Html_" + System.currentTimeMillis();

                    ClipData cd = new ClipData(clipLabel,
                            new String[]{"text/plain", "text/html"},
                            new ClipData.Item(txt, suffix, null, Uri.parse(html)));
                    clipboardManager.setPrimaryClip(cd);
                } else {
                    clipLabel = "EIOData Format Text_" + System.currentTimeMillis();
                    ClipData cd = new ClipData(clipLabel,
                            new String[]{"text/plain"},
                            new ClipData.Item(txt, null, null));
                    clipboardManager.setPrimaryClip(cd);

                }
            } else {
                // With no text flavor, an existing image file is published either as the HTML URI,
                // if HTML exists, or as a copied image.
                if (imagePath != null && new File(imagePath).exists())
                {
                    if(html != null){
                        clipLabel = "EIOData Format Html_" + System.currentTimeMillis();
                        ClipData cd = new ClipData(clipLabel,new String[]{"text/html"}, new ClipData.Item(null, null, Uri.parse(html)));
                        clipboardManager.setPrimaryClip(cd);

                    }else{
                        clipLabel = "EIOData Format Image_" + System.currentTimeMillis();
                        final String sourcePath = imagePath;
                        // The copy and the FileProvider lookup run off the calling thread, so the
                        // clip is set some time after this method returns. clipLabel is read from
                        // the static field when the thread runs, not when it starts.
                        Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String imagepath = ClipboardUtils.copyFile(sourcePath);
                            File file = new File(imagepath);

                            if(file.exists()) {
                            Uri contentUri= null;
                            try {
                                // getUriForFile throws for a file outside the provider's
                                // configured paths. contentUri then stays null and nothing is
                                // written.
                                contentUri = FileProvider.getUriForFile(MainApp.getInstance().getContext(),"com.syrotro.vivo.office.FILE_PROVIDER", file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                                if(null != contentUri){
                                    ClipData.Item item = new ClipData.Item(contentUri);
                                    ClipData cd = new ClipData(clipLabel,new String[]{"image/*"},item);
                                    clipboardManager.setPrimaryClip(cd);
                                }
                            }
                        }
                    });
                    thread.start();
                    }


                }else{
                    // With neither text nor an existing image, only an HTML path that exists on
                    // disk is published.
                    if (html != null && new File(html).exists()){
                        clipLabel = "EIOData Format Html_" + System.currentTimeMillis();
                        ClipData cd = new ClipData(clipLabel,new String[]{"text/html"}, new ClipData.Item(null, null, Uri.parse(html)));
                        clipboardManager.setPrimaryClip(cd);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached only after a conversion attempt. While this stays false, getPrimaryClip calls
        // back without reading the clipboard and hasImage skips isClipboardImageOnly, until
        // onClipChanged loads a new clip.
        clipSyncEnabled = false;
    }

    /**
     * Clears the spreadsheet copy state and gives the item an ID. For an in-app item that has no
     * EIOData Format flavor and whose source type is not 4, the binder is saved to a file once and
     * the file name becomes that flavor. A null item still reaches dispatchItem.
     */
    private static void prepareItem(ClipItem item) {
        CopyHelper2.clearCopyState();
        if (item != null) {
            item.setID();
            if (!item.isFromSystem() && !item.isDataFlavorSupported("EIOData Format")) {
                int sourceType = item.getSourceObjectType();
                if (sourceType != 4) {
                    if (item.getBinderFileName() == null) {
                        item.saveBinerToFile();
                    }
                    item.setData("EIOData Format", item.getBinderFileName());

                }
            }
        }
        dispatchItem(item, 0, 0);
    }

    /**
     * Maps the object type of a single shape to a shape-type code. More than one shape gives 1,
     * and an empty array leaves the item unchanged. For example, a lone shape of type 5, 6 or 12
     * gives 6, types 3 and 14 both give 5, and any type not listed gives 4.
     */
    public static void setItemShapeType(ClipItem clipItem, ShapeObject[] arrShapeObject) {
        if (arrShapeObject.length == 0) return;

        if (arrShapeObject.length > 1) {
            clipItem.setShapeType(1);
            return;
        }
        int objectType = arrShapeObject[0].getObjectType();
        switch (objectType) {
            case 0:
                clipItem.setShapeType(3);
                break;
            case 3:
                clipItem.setShapeType(5);
                break;
            case 5:
            case 6:
            case 12:
                clipItem.setShapeType(6);
                break;
            case 8:
                clipItem.setShapeType(7);
                break;
            case 11:
                clipItem.setShapeType(8);
                break;
            case 13:
                clipItem.setShapeType(9);
                break;
            case 14:
                clipItem.setShapeType(5);
                break;
            case 15:
                clipItem.setShapeType(10);
                break;
            case 16:
                clipItem.setShapeType(11);
                break;
            case 17:
                clipItem.setShapeType(12);
                break;
            case 24:
                clipItem.setShapeType(13);
                break;
            case 25:
            case 26:
            case 27:
                clipItem.setShapeType(14);
                break;
            default:
                clipItem.setShapeType(4);
                break;
        }
    }

    /**
     * For a system item this reads the Unicode String flavor. It then always passes the item,
     * including null, to PasteLinkUtils.updatePasteLinkState.
     */
    private static void dispatchItem(ClipItem item, int statusFlag, int delayMs) {
        if (isCurrentFromSystem()) {
            int imageState = getImageState(item);
            if (item != null) {
                item.getData("Unicode String");
            }
            if (getShapeTypeOf(item) == -1 && imageState != 2) {
            }
        }

        int sourceAppType = (item != null) ? item.getSourceApplicationType() : 0;
        if (sourceAppType == 2) {
            ContentHolder assistant = item.getAssistant();
            if (assistant.isType(10)) {
            } else if (assistant.isType(16)) {
            }
        }

        PasteLinkUtils.updatePasteLinkState(item);
    }

    /**
     * Mode 1 sends items from setCurrentItem, newItem and createItem to pendingItem.
     */
    public static void setClipMode(int mode) {
        clipMode = mode;
    }

    // ==================== 内部辅助方法 ====================

    private static void refreshSsData(ClipItem item) {
        if (item != null && item.getAssistant() != null) {
            item.updateSSData();
        }
    }

    /**
     * Renames only when the current item's source binder name equals oldName. A null on either
     * side changes nothing.
     */
    public static void replaceSourceBinderName(String oldName, String newName) {
        if (newName != null && oldName != null && currentItem != null) {
            String sourceName = currentItem.getSourceBinderName();
            if (sourceName != null && sourceName.equals(oldName)) {
                currentItem.setSourceBinderName(newName);
            }
        }
    }

    /**
     * Counts the item as new when it arrives within 10 ms of the last copy stamp. It clears 0x04
     * first so that convertDelayedFlavors may run.
     */
    public static void onItemReady(ClipItem item) {
        boolean isNew = (System.currentTimeMillis() - lastCopyTime) <= 10L;
        stateFlags &= ~0x04;
        setCurrentItem(item, isNew);
        convertDelayedFlavors();
    }

    /**
     * Resets the Word view's Ctrl+Y edit type before any other step. In mode 1 the item is only
     * parked, with no stamp, binder restore or preparation.
     */
    public static void setCurrentItem(ClipItem item, boolean fromSystem) {
        SimpleTextView ctrl = TextControl.getActiveView();
        if (ctrl != null && ctrl instanceof EWord) {
            EWord ew = (EWord) ctrl;
            ew.setCtrlYEditType(-1);
        }

        if (clipMode == 1) {
            pendingItem = item;
            return;
        }

        lastCopyTime = System.currentTimeMillis();
        // An in-app item clears 0x02 and 0x04 so that the next convertDelayedFlavors may publish
        // it.
        if (!item.isFromSystem()) {
            stateFlags &= ~0x06;
        }

        // A missing binder is rebuilt from the file named in the EIOData Format flavor, if that
        // flavor is present.
        if (item.getDataBinder() == null) {
            Object flavorData = item.getData("EIOData Format");
            if (flavorData != null) {
                item.setBinderFileName((String) flavorData);
            }
            item.restoreBinder();
        }

        currentItem = item;
        prepareItem(item);
    }

    /**
     * Uses getCurrentItem, so in mode 1 it tests pendingItem, and in mode 0 it may convert an HTML
     * clip first.
     */
    public static boolean isSourceObjectType(int type) {
        ClipItem item = getCurrentItem();
        if (item == null) return false;
        return item.getSourceObjectType() == type;
    }

    /**
     * Applies only when the app type is 0 and a mediator is active. Only the first selected object
     * is checked.
     */
    public static boolean isDrawingObjectSelected() {
        if (MainApp.getInstance().getAppType() == 0
                && MainApp.getInstance().getActiveMediator() != null) {
            ShapeObject[] objs = MainApp.getInstance().getActiveMediator().getSelectedObjects();
            if (objs != null && objs[0] != null) {
                SolidObject shape = (SolidObject) objs[0];
                if (shape != null && (shape.getObjectType() == 1 || shape.getObjectType() == 7)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Beyond the object types that isDrawingObjectSelected accepts, this also accepts a type-0
     * object holding a Picture. It marks the selection only inside a spreadsheet activity.
     */
    public static void markPictureSelected() {
        if (MainApp.getInstance().getAppType() == 0
                && MainApp.getInstance().getActiveMediator() != null) {
            ShapeObject[] objs = MainApp.getInstance().getActiveMediator().getSelectedObjects();
            if (objs != null && objs[0] != null) {
                SolidObject shape = (SolidObject) objs[0];
                if (shape != null) {
                    if ((shape.getDataByPointer() instanceof Picture
                            && shape.getObjectType() == 0)
                            || shape.getObjectType() == 1 || shape.getObjectType() == 7) {
                        if (isSsActivity()){
                            pictureSelected = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Delayed flavors are published before the items are dropped, so in-app content still reaches
     * the system clipboard. Setting 0x02 afterwards blocks further publishing until setCurrentItem
     * gets an in-app item.
     */
    public static void resetState() {
        convertDelayedFlavors();
        pendingItem = null;
        currentItem = null;
        itemStale = false;
        clipLabel = null;
        stateFlags |= 0x02;
    }

    /**
     * Returns false when there is no current item.
     */
    public static boolean isCurrentFromSystem() {
        if (currentItem != null) {
            return currentItem.isFromSystem();
        }
        return false;
    }

    /**
     * In mode 1 the new item wraps a new WorkBookDocument, gets source type -1 and is stored as
     * pendingItem. Otherwise a plain item is returned and not stored.
     */
    public static ClipItem newItem() {
        if (clipMode == 1) {
            pendingItem = new ClipItem(new WorkBookDocument());
            pendingItem.setSourceObjectType(-1);
            return pendingItem;
        }
        return new ClipItem();
    }

    /**
     * Same mode 1 handling as newItem, but it wraps the given workbook.
     */
    public static ClipItem createItem(DoorsWorkbook wb) {
        if (clipMode == 1) {
            pendingItem = new ClipItem(wb);
            pendingItem.setSourceObjectType(-1);
            return pendingItem;
        }
        return new ClipItem(wb);
    }

    public static void onDocumentChanged(DoorsWorkbook wb) {
    }

    /**
     * Acts only after itemStale has been set, and clears that flag.
     */
    public static void clearCurrentItem() {
        if (itemStale) {
            currentItem = null;
            itemStale = false;
        }
    }

    /**
     * Matches on the activity's lowercased local class name, so a name such as "ui.Main_SS" counts
     * as a spreadsheet activity.
     */
    public static boolean isSsActivity() {
        if (MainApp.getInstance().getActivity().getLocalClassName().toLowerCase().contains("_ss")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * In a spreadsheet activity, HTML with at least one embedded image is enough. Otherwise, the
     * stricter isClipboardImageOnly decides, but only while sync is enabled.
     */
    public static boolean hasImage() {
        ClipboardManager clipboard = ClipboardHelper.clipboardManager;
        ClipData clipData = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip() : null;

        HtmlUtil htmlUtil = new HtmlUtil();
        if (isSsActivity() && clipData != null && clipData.getItemAt(0).getHtmlText() != null) {
            htmlUtil.fromHtmlWithImg(clipData.getItemAt(0).getHtmlText());
            if (htmlUtil.imageCount >= 1) { //处理嵌入在网页中的图片
                return true;
            }
        }

        if (clipSyncEnabled && isClipboardImageOnly()) {
            return true;
        }
        return false;
    }

    public static boolean isClipboardImageOnly() {
        ClipboardManager clipboard = ClipboardHelper.clipboardManager;
        ClipData clipData = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip() : null;

        HtmlUtil htmlUtil = new HtmlUtil();
        boolean isImageAndHtml = false;
        if (clipData != null && clipData.getItemAt(0).getHtmlText() != null && isSsActivity()) {
            String htmlText = clipData.getItemAt(0).getHtmlText();
            htmlUtil.fromHtmlWithImg(clipData.getItemAt(0).getHtmlText());
            SpannableStringBuilder spanned = (SpannableStringBuilder) HtmlUtil.fromHtml(htmlText);
            String textWithoutSpans = spanned.toString().replace("\ufffc", "").replaceFirst("\n", "");
            if (textWithoutSpans.equals("") && htmlUtil.imageCount == 1) {
                Log.d("", "");
                isImageAndHtml = true;
            }
        }
        //本地复制image类型
        if (clipData == null || clipData.getDescription() == null) return isImageAndHtml;
        if (clipData.getDescription().hasMimeType("image/*")) { //处理本地复制本地图片
            return true;
        }

        return isImageAndHtml;
    }

    /**
     * Creates the helper on first use. With reload, it re-reads the system clip, and it always
     * tries to publish delayed flavors afterwards.
     */
    public static void checkClipboard(Context ctx, boolean reload) {
        if (instance == null) {
            init(ctx);
        }
        if (reload) {
            readPrimaryClip();
        }
        convertDelayedFlavors();
    }

    /**
     * An empty clipboard passes null, which onClipChanged ignores.
     */
    private static void readPrimaryClip() {
        ClipboardManager cm = clipboardManager;
        ClipData clip = cm.hasPrimaryClip() ? cm.getPrimaryClip() : null;
        onClipChanged(clip);
    }

    /**
     * In mode 0 this goes through getItemForPaste, so reading the current item may restore its
     * binder or replace it with a converted HTML item.
     */
    public static ClipItem getCurrentItem() {
        return (clipMode == 1) ? pendingItem : getItemForPaste(0);
    }

    /**
     * Any mode other than 0 returns null outside clip mode 1. An item whose source type is -1 came
     * from outside. Its HTML flavor, given as a File or as the path of an existing file, is
     * converted by ClipConverter, and the result becomes currentItem. A missing file returns the
     * item unconverted.
     */
    public static ClipItem getItemForPaste(int mode) {
        if (clipMode == 1) {
            return pendingItem;
        }

        if (currentItem != null && mode == 0 && currentItem.getSourceObjectType() != -1) {
            return currentItem;
        } else if (currentItem != null && mode == 0) {
            ClipItem current = currentItem;
            // Restores the binder only when a file name is known and the source type is not 0.
            if (current.getBinderFileName() != null && current.getSourceObjectType() != 0) {
                current.restoreBinder();
            }
            if (current.getSourceObjectType() == -1) {
                Object binderFlavor = current.getData("EIOData Format");
                if (binderFlavor instanceof ClipItem && binderFlavor != Boolean.TRUE) {
                    return current;
                }
                Object htmlFlavor = current.getData("text/html; class=java.io.Reader; charset=Unicode");
                if (htmlFlavor instanceof File) {
                    File htmlFile = (File) htmlFlavor;
                    ClipItem converted = ClipConverter.convertHtmlClip(current, htmlFile);
                    currentItem = converted;
                    return converted;
                } else if (htmlFlavor instanceof String) {
                    File htmlFile = new File((String) htmlFlavor);
                    if (!htmlFile.exists()) {
                        return current;
                    }
                    ClipItem converted = ClipConverter.convertHtmlClip(current, htmlFile);
                    currentItem = converted;
                    return converted;
                }
            }
            return current;
        }
        return null;
    }

    /**
     * Same mode rules as getItemForPaste, but it never converts or restores.
     */
    public static ClipItem getCachedItem(int mode) {
        if (clipMode == 1) {
            return pendingItem;
        }
        if (currentItem != null && mode == 0) {
            return currentItem;
        }
        return null;
    }

    /**
     * Built once from storage path type 6: a base of "/data/x" gives "/data/x/clip/". The
     * directory is recreated on every call if it has been removed.
     */
    public static String getClipDir() {
        if (cacheDir == null) {
            cacheDir = StoragePaths.getPathByType(6);
            String sep = File.separator;
            if (!cacheDir.endsWith(sep)) {
                cacheDir += sep;
            }
            cacheDir += "clip";
            CommonFiles.prepareDirectory(cacheDir);
            cacheDir += sep;
        }
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns -1 when there is no item or it has no assistant.
     */
    public static int getShapeTypeOf(ClipItem item) {
        if (item != null && item.getAssistant() != null) {
            return item.getShapeType();
        }
        return -1;
    }

    /**
     * vivo 专用：异步获取远程剪贴板 ClipData
     *
     * @param callback 剪贴板操作完成回调
     */
    public static void getPrimaryClip(final ClipCallback callback) {
        // Sync is off right after the app wrote its own content, which is already current, so the
        // caller proceeds at once.
        if (!clipSyncEnabled) {
            if (callback != null) callback.onComplete();
            return;
        }
        try {
            // 初始化远程剪贴板管理器
            if (remoteManager == null) {
                // Created lazily with the context stored by the constructor.
                remoteManager = new VivoRemoteClipboardManager(appContext);
            }
            // A clip returned by the call is loaded at once, and the callback runs on the calling
            // thread. The b override loads a clip it receives the same way and then posts the
            // callback to the UI thread.
            ClipData clip = remoteManager.getPrimaryClip(new com.vivo.clipboard.remote.sdk.a() {
                         @Override
                         public void a(int result, String message) {
                         }

                         @Override
                         public void b(final ClipData remoteClipData) {
                             remoteClip = remoteClipData;
                             ClipboardHelper.loadClipData(remoteClipData);
                             if (currentItem != null) currentItem.getData();
                             try {
                                 MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (callback != null) callback.onComplete();
                                     }
                                 });
                             } catch (Exception ignored) {
                             }
                         }
                     });
            if (clip != null) {
                remoteClip = clip;
                ClipboardHelper.loadClipData(clip);
                if (currentItem != null) currentItem.getData();
                if (callback != null) callback.onComplete();
            }
        } catch (Exception ignored) {
            // The callback still runs on any failure, so a waiting paste goes ahead.
            if (callback != null) callback.onComplete();
        }
    }

    /**
     * 从 ClipData 加载剪贴板内容
     */

    private static boolean loadClipData(ClipData clipData) {
        synchronized (ClipboardHelper.class) {
            try {
                ClipItem item = new ClipItem(true);
                String label = "";
                if (clipData.getDescription() != null) {
                    label = (String) clipData.getDescription().getLabel();
                }
                if (clipData != null && clipData.getDescription() != null && clipData.getDescription().hasMimeType("text/html")) { //处理外部应用复制图片

                    boolean isImageAndHtml = false;

                    HtmlUtil htmlUtil = new HtmlUtil();
                    String htmlText = clipData.getItemAt(0).getHtmlText();
                    // Single-image HTML counts as an image only inside a spreadsheet activity.
                    // Elsewhere it is treated as HTML.
                    if (clipData.getItemAt(0).getHtmlText() != null && isSsActivity()) {
                        htmlUtil.fromHtmlWithImg(clipData.getItemAt(0).getHtmlText());
                        SpannableStringBuilder spanned = (SpannableStringBuilder) HtmlUtil.fromHtml(htmlText);
                        String textWithoutSpans = spanned.toString().replace("\ufffc", "").replaceFirst("\n", "");
                        if (textWithoutSpans.equals("") && htmlUtil.imageCount == 1) {
                            Log.d("", "");
                            isImageAndHtml = true;
                        }
                    }

                    if (isImageAndHtml) {
                        item.setData("Image", Boolean.TRUE);
                        setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
                        clipLabel = clipData.getDescription().toString();
                        return true;
                    } else {
                        Uri uri = clipData.getItemAt(0).getUri();
                        // An HTML clip whose URI points to an existing file, or one that carries
                        // HTML text, gets the HTML flavor. The Unicode String flavor is added when
                        // the clip also has plain text.
                        if (uri != null && new File(uri.getPath()).exists()) {
                            item.setData("text/html; class=java.io.Reader; charset=Unicode", Boolean.TRUE);
                            if (clipData.getItemAt(0).getText() != null) {
                                item.setData("Unicode String", Boolean.TRUE);
                            }

                            setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
                            // Only labels this class wrote are kept, so onClipChanged can skip
                            // that clip later. Any other label clears clipLabel.
                            if (label != null && label.startsWith("EIOData Format")) {
                                clipLabel = label;
                            } else {
                                clipLabel = null;
                            }
                            return true;
                        } else if (clipData.getItemAt(0).getHtmlText() != null) {
                            item.setData("text/html; class=java.io.Reader; charset=Unicode", Boolean.TRUE);
                            if (clipData.getItemAt(0).getText() != null) {
                                item.setData("Unicode String", Boolean.TRUE);
                            }
                            setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
                            if (label != null && label.startsWith("EIOData Format")) {
                                clipLabel = label;
                            } else {
                                clipLabel = null;
                            }
                            return true;
                        }
                    }
                }

                if( clipData.getDescription() != null && clipData.getDescription().hasMimeType("text/plain")){
                    item.setData("Unicode String", Boolean.TRUE);
                    setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
                    if (label != null && label.startsWith("EIOData Format")) {
                        clipLabel = label;
                    } else {
                        clipLabel = null;
                    }

                    return true;
                }

                if ( clipData.getDescription() != null && clipData.getDescription().hasMimeType("text/uri-list")) {
                	Uri uri = clipData.getItemAt(0).getUri();
	                if(uri != null && new File(uri.getPath()).exists()) {
		                // A label such as "EIOData Format Image_123" selects the Image flavor.
		                // "EIOData Format Html_123" or any other label selects HTML.
		                String mimeTypeTag = (label != null && label.startsWith("EIOData Format Image")) ? "Image" : "text/html; class=java.io.Reader; charset=Unicode";
		                item.setData(mimeTypeTag, Boolean.TRUE);
		                setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
		                if (label != null && label.startsWith("EIOData Format")){ clipLabel = label; }
		                else {                    clipLabel = null;                }

		                return true;
                	}
                }
                if ( clipData != null && clipData.getDescription() != null && clipData.getDescription().hasMimeType("image/*")) {
                	Uri uri = clipData.getItemAt(0).getUri();
	                if(uri != null ) {
	                	item.setData("Image", Boolean.TRUE);
		                setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
		                clipLabel = (label != null && label.startsWith("EIOData Format")) ? label : null;
		                return true;
                	}
                }

                // Returning false here leaves the flags and timestamp in onClipChanged unchanged.
                if ( clipData != null && clipData.getDescription() != null && clipData.getDescription().hasMimeType("text/vnd.android.intent")) {
                	return false;
                }

                // Any other clip is treated as text, which fillItemData later gets through
                // coerceToText.
                item.setData("Unicode String", Boolean.TRUE);
                setCurrentItem(item, System.currentTimeMillis() - lastCopyTime <= 10L);
                if (label != null && label.startsWith("EIOData Format")) {
                    clipLabel = label;
                } else {
                    clipLabel = null;
                }
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Replaces Boolean.TRUE placeholders with real data. It reads remoteClip when one is set and
     * the primary clip otherwise. A null flavor fills HTML and text. Image data is filled only
     * when the item has no Unicode String flavor, or when "Image" is the requested flavor.
     */
    public static void fillItemData(ClipItem item, Object flavor) {
        try {
            Object htmlFlavor = item.getInnerData("text/html; class=java.io.Reader; charset=Unicode");
            if (htmlFlavor == Boolean.TRUE) {
                if (flavor == null || flavor == "text/html; class=java.io.Reader; charset=Unicode") {
                    ClipboardManager cm = clipboardManager;
                    ClipData cd = cm.getPrimaryClip();
                    if (remoteClip != null) cd = remoteClip;

                    if (cd.getItemAt(0).getUri() != null && new File(cd.getItemAt(0).getUri().getPath()).exists()) {
                        String path = cd.getItemAt(0).getUri().getPath();
                        item.setData("text/html; class=java.io.Reader; charset=Unicode", path);
                    } else if (cd.getItemAt(0).getHtmlText() != null) {

                        // The temp file is named by the MD5 of the HTML, so the same HTML reuses
                        // one file instead of writing it again.
                        String mdTag = ClipboardUtils.md5(cd.getItemAt(0).getHtmlText());
                        String tempPath = StoragePaths.tempDir + File.separator + mdTag;
                        File tempFile = new File(tempPath);
                        if (!tempFile.exists()) {
                            ClipboardUtils.stringToHtmlFile(tempFile.getAbsolutePath(), cd.getItemAt(0).getHtmlText());
                        }

                        String path = tempFile.getPath();
                        item.setData("text/html; class=java.io.Reader; charset=Unicode", path);
                    }
                }
            }

            Object unicodeFlavor = item.getInnerData("Unicode String");
            if (unicodeFlavor == Boolean.TRUE) {
                if (flavor == null || flavor == "Unicode String") {
                    ClipboardManager cm = clipboardManager;
                    ClipData cd = cm.getPrimaryClip();
                    if (remoteClip != null) cd = remoteClip;
                    // coerceToText also turns URI or intent items into text.
                    String text = cd.getItemAt(0).coerceToText(appContext).toString();
                    item.setData("Unicode String", text);
                }
            }

            if (unicodeFlavor != null && flavor != "Image") {
                return;
            }

            Object imageFlavor = item.getInnerData("Image");
            if (imageFlavor == Boolean.TRUE) {
                ClipboardManager cm = clipboardManager;
                ClipData cd = cm.getPrimaryClip();
                if (remoteClip != null) cd = remoteClip;

                List<Object> uriList = new ArrayList<>();

                //处理外部应用复制图片
                if (cd.getDescription() != null && cd.getDescription().hasMimeType("text/html") && isSsActivity()) {
                    boolean isImageAndHtml = false;
                    HtmlUtil htmlUtil = new HtmlUtil();
                    String htmlText = cd.getItemAt(0).getHtmlText();
                    if (htmlText != null) {
                        htmlUtil.fromHtmlWithImg(cd.getItemAt(0).getHtmlText());
                        SpannableStringBuilder spanned = (SpannableStringBuilder) HtmlUtil.fromHtml(htmlText);
                        String textWithoutSpans = spanned.toString().replace("\ufffc", "").replaceFirst("\n", "");
                        if (textWithoutSpans.equals("") && htmlUtil.imageCount == 1) {
                            Log.d("", "");
                            isImageAndHtml = true;
                        }
                        if (isImageAndHtml) {
                            uriList.addAll(htmlUtil.imageList);
                        }
                    }

                } else {
                    //本地复制image类型
                    for (int i = 0; i < cd.getItemCount(); i++) {
                        Uri uri = cd.getItemAt(i).getUri();
                        uriList.add(uri);
                    }
                }

                // The list can be empty, and it still replaces the placeholder.
                item.setData("Image", uriList);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Branches on whether the current item, not the argument, came from the system. If not, the
     * argument gives 1 with an Image flavor and -1 without. If so, it gives 1 only when its data
     * is not a DoorsWorkbook and it has an Image flavor, and 0 otherwise, null included.
     */
    public static int getImageState(ClipItem item) {
        if (!isCurrentFromSystem()) {
            if (item != null && item.getData("Image") != null) {
                return 1;
            }
            return -1;
        }
        if (item == null) {
            return 0;
        }
        if (!(item.getData() instanceof DoorsWorkbook)
                && item.getData("Image") != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Does the same copy and content-URI steps as the image branch of convertDelayedFlavors, but
     * on the calling thread. It keeps the existing clipLabel.
     */
    public static void copyImageToClipboard(String filePath) {
        if (filePath != null && new File(filePath).exists()) {
            String imagepath = ClipboardUtils.copyFile(filePath);
            File file = new File(imagepath);

            if(file.exists()) {
            Uri contentUri= null;
            try {
                contentUri = FileProvider.getUriForFile(MainApp.getInstance().getContext(),"com.syrotro.vivo.office.FILE_PROVIDER", file);
            } catch (Exception e) {
                e.printStackTrace();
            }

                if(null != contentUri){
                    ClipData.Item item = new ClipData.Item(contentUri);
                    ClipData cd = new ClipData(clipLabel,new String[]{"image/*"},item);
                    clipboardManager.setPrimaryClip(cd);
                }
            }
        }

    }


    /**
     * Set by a paste that waits for the clipboard; the paste's callback reads and clears it.
     */
    public static boolean pastePending;

    // Callers fetch the system clipboard and read the current item under these names too.

    /** Fetches the system clipboard for a paste that waits for it. */
    public static void checkClipboard(ClipCallback callback) {
        // Raised before the fetch begins, since the callback can run before getPrimaryClip
        // returns.
        pastePending = true;
        getPrimaryClip(callback);
    }

    /** Makes the current clipboard content ready before a paste. */
    public static void prepare() {
        // Does nothing until the constructor has stored a context.
        if (appContext != null) {
            checkClipboard(appContext, true);
        }
    }

    /**
     * Both checks go through getCurrentItem, so asking can convert an HTML clip or restore a
     * binder.
     */
    public static boolean isEmpty() {
        return getCurrentItem() == null;
    }

    public static boolean hasClipContent() {
        return getCurrentItem() != null;
    }

    // Names that document code uses for the clipboard (the callers of ClipBoard).

}
