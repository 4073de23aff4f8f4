/*
 * Caches, per page index, the native page and text-page handles and the data read from each page:
 * page objects, image objects, text lines, annotations, links, object counts and point sizes. Most
 * getters return cached data only while hasPage finds a page handle for the index, and otherwise
 * fall back to a new empty list, 0 or -1, so a handle stored with putPagePtr is what makes the
 * rest visible. getPagePtrOrReopen and getTextPagePtrOrReopen call PdfiumCore.openPage on a miss
 * and look the handle up again. The clear and remove methods only drop Java entries; nothing here
 * closes native pages.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.ArrayMap;

import com.syrotro.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfDocument {

    /**
     * Session 为 PDFium 打开的页面，避免重复打开关闭
     */
    private final Map<Integer, Long> mNativePagesPtr = new ConcurrentHashMap<>();
    /**
     * Text-page handles are kept apart from page handles: getTextPagePtr checks this map alone,
     * while the list getters check only mNativePagesPtr.
     */
    private final Map<Integer, Long> mNativeTextPagesPtr = new ConcurrentHashMap<>();
    /**
     * 每页所有图层OBJ数量
     */
    final Map<Integer, Integer> mPageObjectCountMap = new ConcurrentHashMap<>();
    /**
     * 每页所有图层OBJ
     */
    private final Map<Integer, List<PdfPageObject>> mPageObjectsMap = new ConcurrentHashMap<>();
    /**
     * 每页所有图层OBJ（仅图片）
     */
    private final Map<Integer, List<PdfImagePageObject>> mPageObjectsImageMap = new ConcurrentHashMap<>();
    /**
     * 每页的文字行
     */
    private final Map<Integer, List<PdfTextLine>> mPageTextLineMap = new ConcurrentHashMap<>();
    /**
     * 每页所有批注
     */
    private final Map<Integer, List<? extends PdfAnnot>> mPageAnnotsMap = new ArrayMap<>();
    /**
     * 每页的超链接
     */
    final Map<Integer, List<Link>> mPageLinkMap = new ConcurrentHashMap<>();


    // 每页的尺寸（点）
    final Map<Integer, SizeF> mPagePointSizeMap = new ArrayMap<>();
    /**
     * The descriptor handed out by getParcelFileDescriptor; nothing in this class closes it.
     */
    ParcelFileDescriptor parcelFileDescriptor;
    long mNativeDocPtr;

    /**
     * Package-private, so only classes in this package create documents and fill the
     * package-private fields.
     */
    PdfDocument() {
    }

    /**
     * 从PDF中获取目录对象
     */
    public static class Bookmark {
        private List<Bookmark> children = new ArrayList<>();
        /**
         * pageIdx, title and mNativePtr have no setters, so only code within this package can
         * write them.
         */
        long pageIdx;
        String title;
        long mNativePtr;

        public List<Bookmark> getChildren() {
            return children;
        }

        public long getPageIdx() {
            return pageIdx;
        }

        public String getTitle() {
            return title;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }
    }

    /**
     * 从PDF中获取超链接对象
     */
    public static class Link {
        private RectF bounds;
        /**
         * An Integer, so a link may be built with no destination page; check for null before
         * unboxing.
         */
        private Integer destPageIdx;
        private String uri;
        // 根据缩放和偏移计算的视图位置
        private RectF viewRect;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public RectF getViewRect() {
            return viewRect;
        }

        /**
         * Stored as given; nothing here derives it from bounds, so it stays null until set.
         */
        public void setViewRect(RectF viewRect) {
            this.viewRect = viewRect;
        }
    }

    /**
     * 从PDF中获取文档元数据对象
     */
    public static class Meta {
        /**
         * All values are kept as plain strings, dates included, with no parsing; each stays null
         * unless code in this package assigns it.
         */
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String getAuthor() {
            return author;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getCreator() {
            return creator;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getModDate() {
            return modDate;
        }

        public String getProducer() {
            return producer;
        }

        public String getSubject() {
            return subject;
        }

        public String getTitle() {
            return title;
        }
    }

    public void clearPageAnnotsMap() {
        if (mPageAnnotsMap != null) {
            mPageAnnotsMap.clear();
        }
    }

    public void clearPageObjectMap() {
        if (mPageObjectsMap != null) {
            mPageObjectsMap.clear();
        }
    }

    public void clearPageObjectsImageMap() {
        if (mPageObjectsImageMap != null) {
            mPageObjectsImageMap.clear();
        }
    }

    /**
     * Dropping all page handles makes every list and count getter return empty results, even
     * though their maps still hold entries.
     */
    public void clearPagePtr() {
        if (mNativePagesPtr != null) {
            mNativePagesPtr.clear();
        }
    }

    public void clearPageTextLineMap() {
        if (mPageTextLineMap != null) {
            mPageTextLineMap.clear();
        }
    }

    /**
     * With no text-page handles left, getTextPagePtr returns -1 for every page, so
     * getTextPagePtrOrReopen calls openPage again.
     */
    public void clearTextPagePtr() {
        if (mNativeTextPagesPtr != null) {
            mNativeTextPagesPtr.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public List<PdfAnnot> getPageAnnotList(int pageIndex) {
        if (hasPage(pageIndex) && mPageAnnotsMap.containsKey(pageIndex)) {
            // read-only use by the callers: each element is a PdfAnnot
            return (List<PdfAnnot>) mPageAnnotsMap.get(pageIndex);
        }
        // A new list each time for a page without a handle or without annotations, so anything
        // added to it is not kept.
        return new ArrayList<>();
    }

    public int getPageObjectCount(int pageIndex) {
        // Zero both for a page without a handle and for one whose count was never stored.
        if (hasPage(pageIndex) && mPageObjectCountMap.containsKey(pageIndex)) {
            return mPageObjectCountMap.get(pageIndex);
        } else {
            return 0;
        }
    }

    public List<PdfImagePageObject> getPageObjectImageList(int pageIndex) {
        if (hasPage(pageIndex) && mPageObjectsImageMap.containsKey(pageIndex)) {
            return mPageObjectsImageMap.get(pageIndex);
        }
        return new ArrayList<>();
    }

    public List<PdfPageObject> getPageObjectList(int pageIndex) {
        if (hasPage(pageIndex) && mPageObjectsMap.containsKey(pageIndex)) {
            return mPageObjectsMap.get(pageIndex);
        }
        return new ArrayList<>();
    }

    public long getPagePtr(int pageIndex) {
        if (hasPage(pageIndex)) {
            // -1 is the missing-handle sentinel; getPagePtrOrReopen tests for exactly this value.
            return mNativePagesPtr.get(pageIndex);
        }
        return -1;
    }

    /**
     * The links read when the page was opened; an empty list for a page that is not open.
     */
    public List<Link> getPageLinks(int pageIndex) {
        if (hasPage(pageIndex) && mPageLinkMap.containsKey(pageIndex)) {
            return mPageLinkMap.get(pageIndex);
        }
        return new ArrayList<>();
    }

    /**
     * The live map itself, not a copy: changes made through it are seen by hasPage and every
     * getter.
     */
    public Map<Integer, Long> getPagePtrMap() {
        return mNativePagesPtr;
    }

    public List<PdfTextLine> getPageTextLineList(int pageIndex) {
        if (hasPage(pageIndex) && mPageTextLineMap.containsKey(pageIndex)) {
            return mPageTextLineMap.get(pageIndex);
        }
        return new ArrayList<>();
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return parcelFileDescriptor;
    }

    public long getTextPagePtr(int pageIndex) {
        // Checks only the text-page map, so a text-page handle can be returned while hasPage is
        // false for the same index.
        if (hasTextPage(pageIndex)) {
            return mNativeTextPagesPtr.get(pageIndex);
        }
        return -1;
    }

    public Map<Integer, Long> getTextPagePtrs() {
        return mNativeTextPagesPtr;
    }

    /**
     * 先获取page指针，如果没有则打开。
     */
    public static long getPagePtrOrReopen(int pageIndex, PdfDocument pdfDocument, PdfiumCore pdfiumCore) {
        // Example: for page 4 with no stored handle, getPagePtr gives -1, openPage is called and
        // the lookup is repeated; if openPage stored nothing, -1 is still returned.
        long pagePtr = pdfDocument.getPagePtr(pageIndex);
        if (pagePtr == -1) {
            pdfiumCore.openPage(pdfDocument, pageIndex);
            pagePtr = pdfDocument.getPagePtr(pageIndex);
        }
        return pagePtr;
    }

    /**
     * 先获取textPage指针，如果没有则打开。
     */
    public static long getTextPagePtrOrReopen(int pageIndex, PdfDocument pdfDocument, PdfiumCore pdfiumCore) {
        long textPagePtr = pdfDocument.getTextPagePtr(pageIndex);
        if (textPagePtr == -1) {
            // The text page is reopened through openPage as well, with no separate call, and -1
            // comes back if no text-page handle was stored for the index.
            pdfiumCore.openPage(pdfDocument, pageIndex);
            textPagePtr = pdfDocument.getTextPagePtr(pageIndex);
        }
        return textPagePtr;
    }

    public boolean hasPage(int pageIndex) {
        return mNativePagesPtr.containsKey(pageIndex);
    }

    public boolean hasTextPage(int pageIndex) {
        return mNativeTextPagesPtr.containsKey(pageIndex);
    }

    /**
     * Unlike the other list maps, annotations live in an ArrayMap, which does not synchronize
     * access, so calls from several threads need outside locking; a list stored here stays hidden
     * from getPageAnnotList while the page has no handle.
     */
    public void putPageAnnotsMap(int pageIndex, List<? extends PdfAnnot> pdfAnnotList) {
        if (mPageAnnotsMap != null) {
            mPageAnnotsMap.put(pageIndex, pdfAnnotList);
        }
    }

    public void putPageObjectMap(int pageIndex, List<PdfPageObject> objectList) {
        // ConcurrentHashMap rejects null values, so a null list throws NullPointerException; store
        // an empty list to record a page with no objects.
        if (mPageObjectsMap != null) {
            mPageObjectsMap.put(pageIndex, objectList);
        }
    }

    public void putPageObjectsImageMap(int pageIndex, List<PdfImagePageObject> pdfImagePageObjectsList) {
        if (mPageObjectsImageMap != null) {
            mPageObjectsImageMap.put(pageIndex, pdfImagePageObjectsList);
        }
    }

    public void putPagePtr(int pageIndex, long pagePtr) {
        // Storing a handle makes the lists already kept for this index visible through the
        // getters; the handle is boxed, so the stored value is never null.
        if (mNativePagesPtr != null) {
            mNativePagesPtr.put(pageIndex, pagePtr);
        }
    }

    public void putPageTextLineMap(int pageIndex, List<PdfTextLine> textLineList) {
        if (mPageTextLineMap != null) {
            mPageTextLineMap.put(pageIndex, textLineList);
        }
    }

    public void putTextPagePtr(int pageIndex, long textPagePtr) {
        if (mNativeTextPagesPtr != null) {
            mNativeTextPagesPtr.put(pageIndex, textPagePtr);
        }
    }

    public void removePageAnnotsMap(int pageIndex) {
        if (mPageAnnotsMap != null) {
            mPageAnnotsMap.remove(pageIndex);
        }
    }

    public void removePageObjectMap(int pageIndex) {
        if (mPageObjectsMap != null) {
            mPageObjectsMap.remove(pageIndex);
        }
    }

    public void removePageObjectsImageMap(int pageIndex) {
        if (mPageObjectsImageMap != null) {
            mPageObjectsImageMap.remove(pageIndex);
        }
    }

    public void removePagePtr(int pageIndex) {
        // Removes only the handle: the page's cached lists remain and show up again if a handle is
        // later stored for the same index.
        if (mNativePagesPtr != null) {
            mNativePagesPtr.remove(pageIndex);
        }
    }

    public void removePageTextLineMap(int pageIndex) {
        if (mPageTextLineMap != null) {
            mPageTextLineMap.remove(pageIndex);
        }
    }

    public void removeTextPagePtr(int pageIndex) {
        if (mNativeTextPagesPtr != null) {
            mNativeTextPagesPtr.remove(pageIndex);
        }
    }
}
