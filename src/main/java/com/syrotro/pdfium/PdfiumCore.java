/*
 * Wraps a native PDF library for an Android viewer: it opens documents from a descriptor or from
 * bytes, loads and caches pages, renders them, and reads text, links, bookmarks, metadata,
 * annotations and form fields. Most public methods run inside the static lock, which serializes
 * native access across every PdfiumCore instance. openPage is the main entry. It trims the page
 * cache, loads the page and its text page, builds the object and text-line lists and then the
 * annotation list that links highlight-type annots to those lists, and finally the links, storing
 * each result in the PdfDocument. translateFromPdfium converts native coordinates into a
 * rotation-aware space with the Y axis flipped, and translateToPdfium converts them back.
 */
package com.syrotro.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.syrotro.pdfium.PlaybackController;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfform.bean.PdfTextAnnotBean;
import com.syrotro.pdfium.util.Size;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.pdfium.util.YozoAnnot;
import com.syrotro.pdfium.util.YozoPagePath;
import com.syrotro.pdfium.util.YozoPathPoint;
import com.syrotro.pdfium.util.YozoPoint;
import com.syrotro.pdfium.util.YozoRect;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PdfiumCore {
    private static final String TAG = PdfiumCore.class.getName();

    /**
     * Screen density, read once in the constructor. Every pixel-size call and every render call
     * passes it to native code, so pixel results scale with the device density.
     */
    private int mCurrentDpi;

    /**
     * Name of the field that getNumFd looks up on FD_CLASS by reflection.
     */
    private static final String FD_FIELD_NAME = "descriptor";
    private static final Class FD_CLASS = FileDescriptor.class;

    /**
     * -1 means the count has not been read yet. getPageCount fills it on first use and then
     * returns it. It is held by this PdfiumCore, not by a PdfDocument.
     */
    private int mPageCount = -1;

    //覆盖的批注，目前支持注释
    private final int[] ALL_SUPPORT_ANNOTS = new int[]{9, 10, 12, 15, 20, 3};


    static {
        // A failed load is only logged, so the class still initializes. The first call to a method
        // declared native will then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("jniPdfium");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Native libraries failed to load - " + e);
        }
    }

    /**
     * Static monitor shared by all PdfiumCore instances. Several methods re-enter it through
     * nested calls (openPage calls getPageLinks, and refreshPageAnnotList reaches
     * translateFromPdfium). Java monitors allow this.
     */
    protected static final Object lock = new Object();

    /**
     * Reflective handle on the descriptor field. It is looked up on the first getNumFd call and
     * reused after that.
     */
    private static Field mFdField = null;

    /**
     * Returns the raw int descriptor behind fdObj by reading the field named FD_FIELD_NAME through
     * reflection. It returns -1 when the field is missing or cannot be accessed. A null fdObj
     * fails with NullPointerException at getFileDescriptor.
     */
    public static int getNumFd(ParcelFileDescriptor fdObj) {
        try {
            if (mFdField == null) {
                mFdField = FD_CLASS.getDeclaredField(FD_FIELD_NAME);
                mFdField.setAccessible(true);
            }
            return mFdField.getInt(fdObj.getFileDescriptor());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return -1;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Only the display density is kept from the context.
     */
    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /**
     * The descriptor is stored on the PdfDocument before the native open, so closeDocument later
     * closes it. The native handle is assigned under the lock. If the native open throws
     * IOException, no PdfDocument is returned to the caller.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        synchronized (lock) {
            document.mNativeDocPtr = nativeOpenFormDocument(fd.getFileDescriptor(), password);
        }
        return document;
    }

    private native long nativeOpenDocument(int fd, String password);

    public PdfDocument newDocument(byte[] bytes) throws IOException {
        return newDocument(bytes, null);
    }

    /**
     * In-memory open. No descriptor is stored, so closeDocument only closes the native document.
     */
    public PdfDocument newDocument(byte[] bytes, String password) throws IOException {
        PdfDocument document = new PdfDocument();
        synchronized (lock) {
            document.mNativeDocPtr = nativeOpenMemDocument(bytes, password);
        }
        return document;
    }

    /**
     * Loads one page and fills each per-page cache in a fixed order: trim the cache, load the
     * page, count and store its objects, load its text page, build the object and text-line lists,
     * build the annots, then build the links. Returns the page pointer. Returns -1 when the native
     * load throws, and in that case no new pointer, list or link entry is stored for the page.
     */
    public long openPage(PdfDocument doc, int pageIndex) {

        synchronized (lock) {

            long pagePtr;
            long textPagePtr;

            // Trimming runs before the new pointer is stored, so the page being opened is not yet
            // part of the map that is counted and sorted.
            purePageCache(doc, pageIndex);

            //打开page
            try {
                pagePtr = nativeLoadPage(doc.mNativeDocPtr, pageIndex);
            } catch (Exception e) {
                return -1L;
            }
            // Stored before the steps below, because each of them looks the page up in doc by
            // index.
            doc.putPagePtr(pageIndex, pagePtr);
            //打开完page之后进行缓存
            int pageObjectCount = nativeGetPageObjectCounts(pagePtr);
            doc.mPageObjectCountMap.put(pageIndex, pageObjectCount);
            //打开textPage
            textPagePtr = nativeLoadTextPageByPagePtr(pagePtr);
            doc.putTextPagePtr(pageIndex, textPagePtr);

            // Pages with more objects than PlaybackController.maxPageObjectCount get no freshly
            // built object, image or text-line lists. handleAnnotHight then has nothing new to
            // match highlight members against.
            if (pageObjectCount <= PlaybackController.maxPageObjectCount) {
                initPageObjectList(doc, pageIndex, pageObjectCount);
            }

            // This runs after initPageObjectList. Highlight members are therefore matched against
            // the image and text-line lists stored for this page.
            initPageAnnotList(doc, pageIndex);

            // The link list is stored per page index, replacing any list put earlier for that
            // index.
            List<PdfDocument.Link> pageLinks = getPageLinks(doc, pageIndex);
            doc.mPageLinkMap.put(pageIndex, pageLinks);

            return pagePtr;
        }
    }

    /**
     * Once more than PlaybackController.maxOpenPageCount pages are open, closes closePageCount of
     * them. They are taken from the far end of whichever side of nowPageIndex holds more open
     * pages.
     */
    private void purePageCache(PdfDocument pdfDocument, int nowPageIndex) {
        //已经打开的page数目超过缓存上限时，关闭一部分page
        Map<Integer, Long> pagePtrMap = pdfDocument.getPagePtrMap();
        if (pagePtrMap.size() > PlaybackController.maxOpenPageCount) {
            Set<Integer> keySet = pagePtrMap.keySet();
            // Sorted ascending, so positions in list follow page order.
            List<Integer> list = new ArrayList<>(keySet);
            Collections.sort(list, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            int closeCount = PlaybackController.closePageCount;
            int baseIndex = 0;

            // baseIndex ends at the first position whose page lies past nowPageIndex, or at the
            // last position when none does. Example: open pages {1, 2, 3, 10, 11} with now at 4
            // give baseIndex 3. Since 3 > 5 − 3, pages are closed starting from 1 upward.
            for (int i = 0; i < list.size(); i++) {
                baseIndex = i;
                if (list.get(i) > nowPageIndex) {
                    break;
                }
            }

            int size = list.size();

            // If more positions lie before the split than after it, pages close from the lowest
            // index up; otherwise they close from the highest index down.
            if (baseIndex > size - baseIndex) {
                //顺序删除
                for (int i = 0; i < closeCount; i++) {
                    handleClosePage(pdfDocument, list.get(i));
                }
            } else {
                //逆序删除
                for (int i = 0; i < closeCount; i++) {
                    handleClosePage(pdfDocument, list.get(list.size() - 1 - i));
                }
            }

        }
    }

    /**
     * Closes and forgets the page pointer and the text page pointer for pageIndex, each only when
     * present. Then it drops the cached annot list for that page.
     */
    private void handleClosePage(PdfDocument pdfDocument, int pageIndex) {
        if (pdfDocument.hasPage(pageIndex)) {
            nativeClosePage(pdfDocument.getPagePtr(pageIndex));
            pdfDocument.removePagePtr(pageIndex);
        }
        if (pdfDocument.hasTextPage(pageIndex)) {
            nativeCloseTextPage(pdfDocument.getTextPagePtr(pageIndex));
            pdfDocument.removeTextPagePtr(pageIndex);
        }
        pdfDocument.removePageAnnotsMap(pageIndex);
    }

    /**
     * 初始化页面所有支持类型的批注
     *
     * @param doc
     * @param pageIndex
     */
    private boolean initPageAnnotList(PdfDocument doc, int pageIndex) {
        return initPageAnnotList(doc, pageIndex, ALL_SUPPORT_ANNOTS);
    }

    /**
     * Loads pages fromIndex through toIndex in one native call and stores each returned pointer
     * under consecutive indices. Example: from 2 to 4 with pointers a, b, c gives 2→a, 3→b, 4→c.
     * No text pages, lists, annots or links are built, and the cache is not trimmed.
     */
    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        synchronized (lock) {
            long[] pagesPtr;
            //打开page
            pagesPtr = nativeLoadPages(doc.mNativeDocPtr, fromIndex, toIndex);
            for (long pagePtr : pagesPtr) {
                // Stops storing once fromIndex passes toIndex, so a longer returned array never
                // writes past the requested range.
                if (fromIndex > toIndex)
                    break;
                doc.putPagePtr(fromIndex, pagePtr);

                fromIndex++;
            }
            return pagesPtr;
        }
    }

    /**
     * Rebuilds the page's annot list for the default types under the lock. Returns false when the
     * page pointer is not stored in doc.
     */
    public boolean refreshPageAnnotList(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            return initPageAnnotList(doc, pageIndex);
        }
    }

    /**
     * Rebuilds only the given types. Cached annots of other types are kept through
     * mergeOldNewAnnotList, which sorts the passed array in place.
     */
    public boolean refreshPageAnnotList(PdfDocument doc, int pageIndex, int... annotTypes) {
        synchronized (lock) {
            return initPageAnnotList(doc, pageIndex, annotTypes);
        }
    }


    /**
     * Asks native code for the page's annots of annotTypes as JSON and builds PdfForm objects for
     * type 20, PdfTextAnnotBean objects for type 3 and PdfAnnot objects for the rest. Rectangles
     * and signature paths are converted to view coordinates, highlight-type annots are linked to
     * page content, and the list is stored in doc. It only uses a page already stored in doc, with
     * no reopen, and expects the caller to hold lock.
     */
    private boolean initPageAnnotList(PdfDocument doc, int pageIndex, int... annotTypes) {
        long pagePtr = doc.getPagePtr(pageIndex);
        if (pagePtr == -1L) {
            return false;
        }


        nativeGetPageRotation(pagePtr);
        nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        List<Integer> annotTypeList = new ArrayList<>();
        boolean shouldHandleAnnotHight = false;
        // Collects the types into a list for JSON. It also notes whether any type is 9, 10 or 12,
        // which triggers the member pass in handleAnnotHight.
        for (int annotType : annotTypes) {

            annotTypeList.add(annotType);

            if (checkShouldHandleAnnotHight(annotType))
                shouldHandleAnnotHight = true;
        }

        Gson gson = new Gson();
        // Example: the default types serialize as [9,10,12,15,20,3].
        String annotTypesJson = gson.toJson(annotTypeList);

        String pageAnnotData = nativeGetPageAnnotData(pagePtr, pageIndex, annotTypesJson);

        List<PdfAnnot> list = new ArrayList<>();

        // A null, empty or non-array reply leaves list empty. That empty list is still stored
        // below, replacing the cached annots for the requested types.
        if (pageAnnotData == null || pageAnnotData.isEmpty()) {
        } else if (!pageAnnotData.startsWith("[") || !pageAnnotData.endsWith("]")) {
        } else {
            // Gson fills YozoAnnot objects from the array. Text that starts and ends with brackets
            // but is not valid JSON makes fromJson throw out of this method.
            List<YozoAnnot> yozoAnnotList = gson.fromJson(pageAnnotData, new TypeToken<List<YozoAnnot>>() {
            }.getType());

            if (!yozoAnnotList.isEmpty()) {

                for (YozoAnnot yozoAnnot : yozoAnnotList) {

                    PdfAnnot pdfAnnot;

                    RectF rectF;

                    // Forms and type-3 annots keep their raw rectangle here and are converted once
                    // at the end of the loop body. Every other type is converted in its own branch
                    // and leaves through continue.
                    if (yozoAnnot.getType() == 20) {
                        //表单再继续处理
                        PdfForm pdfForm = new PdfForm(yozoAnnot.type, pageIndex, yozoAnnot.getIndex(), pagePtr);
                        pdfAnnot = pdfForm;


                        // With a zero pointer, neither the native pointer nor the hidden flag is
                        // set on the new object.
                        if (yozoAnnot.getAnnotPtr() != 0) {
                            pdfAnnot.setNativeAnnotPtr(yozoAnnot.getAnnotPtr());
                            pdfAnnot.setHidden(yozoAnnot.isHidden());
                        }

                        pdfForm.setFormFieldType(yozoAnnot.getFormFieldType());
                        pdfForm.setFormFieldFlags(yozoAnnot.getFormFieldFlags());

                        rectF = new RectF(yozoAnnot.left, yozoAnnot.top, yozoAnnot.right, yozoAnnot.bottom);
                    } else if (yozoAnnot.getType() == 3) {
                        PdfTextAnnotBean pdfTextAnnotBean = new PdfTextAnnotBean(yozoAnnot.type, pageIndex, yozoAnnot.getIndex(), pagePtr);
                        pdfAnnot = pdfTextAnnotBean;

                        if (yozoAnnot.getAnnotPtr() != 0) {
                            pdfAnnot.setNativeAnnotPtr(yozoAnnot.getAnnotPtr());
                            pdfAnnot.setHidden(yozoAnnot.isHidden());
                        }
                        rectF = new RectF(yozoAnnot.left, yozoAnnot.top, yozoAnnot.right, yozoAnnot.bottom);
                    } else {
                        pdfAnnot = new PdfAnnot(yozoAnnot.type, pageIndex, yozoAnnot.getIndex());

                        if (yozoAnnot.getAnnotPtr() != 0) {
                            pdfAnnot.setNativeAnnotPtr(yozoAnnot.getAnnotPtr());
                            pdfAnnot.setHidden(yozoAnnot.isHidden());
                        }
                        pdfAnnot.setYozoSignature(yozoAnnot.isYozoSignature());

                        // A new RectF is passed because translateFromPdfium shifts the rectangle
                        // it receives in place.
                        rectF = translateFromPdfium(doc, pageIndex, new RectF(yozoAnnot.left, yozoAnnot.top, yozoAnnot.right, yozoAnnot.bottom));

                        // Each YozoPagePath becomes one list of YozoPoint in getSignaturePathList.
                        // Segment types map to point types as follows: 2 becomes 0, 0 becomes 1,
                        // and every three type-1 segments become one point of type 3, or type 2
                        // when its first two points are equal. A close flag outside a curve adds
                        // an extra point of type 4.
                        if (yozoAnnot.isYozoSignature() && yozoAnnot.getPagePathList().size() > 0) {

                            for (YozoPagePath pagePath : yozoAnnot.getPagePathList()) {

                                List<YozoPoint> itemYozoPoints = new ArrayList<>();
                                if (pagePath.getSegments() != null && pagePath.getSegments().size() > 0) {
                                    YozoPoint yozoPoint = new YozoPoint();
                                    YozoPoint yozoPointClose = null;
                                    int lineSegmentCount = 0;
                                    int size1 = pagePath.getSegments().size();

                                    // Example: segments [2 at A, 1 at B, 1 at C, 1 at D] give two
                                    // points. The first is type 0 at A. The second holds B, C and
                                    // D in X1/Y1, X2/Y2 and X3/Y3, with type 3 when B differs from
                                    // C.
                                    for (int i = 0; i < size1; i++) {
                                        YozoPathPoint yozoPathPoint = pagePath.getSegments().get(i);

                                        PointF pointF = new PointF(yozoPathPoint.getX(), yozoPathPoint.getY());
                                        pointF = translateFromPdfium(doc, pageIndex, pointF);

                                        // The converted coordinates are written back into the
                                        // YozoPathPoint, so the decoded YozoAnnot now holds view
                                        // coordinates.
                                        yozoPathPoint.setX(pointF.x);
                                        yozoPathPoint.setY(pointF.y);


                                        switch (yozoPathPoint.getType()) {
                                            case 2:
                                                //移动到
                                                yozoPoint.setX1(yozoPathPoint.getX());
                                                yozoPoint.setY1(yozoPathPoint.getY());
                                                yozoPoint.setType(0);
                                                break;
                                            case 1:
                                                //贝塞尔曲线，每3个点组成一段
                                                if (lineSegmentCount == 0) {
                                                    //设置起点
                                                    yozoPoint.setX1(yozoPathPoint.getX());
                                                    yozoPoint.setY1(yozoPathPoint.getY());
                                                } else if (lineSegmentCount == 1) {
                                                    //设置 X2 Y2 贝塞尔控制点1
                                                    yozoPoint.setX2(yozoPathPoint.getX());
                                                    yozoPoint.setY2(yozoPathPoint.getY());
                                                }

                                                // The third point completes the curve. When the
                                                // first two points are equal, X2/Y2 takes the end
                                                // point and the curve is stored as type 2.
                                                if (lineSegmentCount == 2) {
                                                    //设置 贝塞尔 结束点 X3 Y3
                                                    yozoPoint.setX3(yozoPathPoint.getX());
                                                    yozoPoint.setY3(yozoPathPoint.getY());

                                                    //起点与控制点重合时按直线处理
                                                    if (yozoPoint.getX1() != yozoPoint.getX2() || yozoPoint.getY1() != yozoPoint.getY2()) {
                                                        yozoPoint.setType(3);
                                                    } else {
                                                        yozoPoint.setX2(yozoPoint.getX3());
                                                        yozoPoint.setY2(yozoPoint.getY3());
                                                        yozoPoint.setType(2);
                                                    }

                                                }

                                                // The first two points of a curve leave through
                                                // continue, so the same yozoPoint keeps filling and
                                                // nothing is added until the third point arrives.
                                                lineSegmentCount++;

                                                //一段未凑齐之前不加入点
                                                if (lineSegmentCount != 3) {
                                                    continue;
                                                }
                                                lineSegmentCount = 0;
                                                break;
                                            case 0:
                                                //直线
                                                yozoPoint.setX1(yozoPathPoint.getX());
                                                yozoPoint.setY1(yozoPathPoint.getY());
                                                yozoPoint.setType(1);
                                                break;
                                        }

                                        // Any non-curve segment resets the curve counter. A line
                                        // or move that arrives mid-curve overwrites the pending
                                        // point's X1/Y1 and type.
                                        if (yozoPathPoint.getType() != 1) {
                                            lineSegmentCount = 0;
                                        }

                                        // The close marker is only added when no curve is
                                        // half-built. The first two curve points never reach this
                                        // check.
                                        if (lineSegmentCount == 0 && yozoPathPoint.isClose()) {
                                            yozoPointClose = new YozoPoint();
                                            yozoPointClose.setType(4);
                                        }
                                        // A new YozoPoint is started after each add, so the stored
                                        // points are not shared.
                                        itemYozoPoints.add(yozoPoint);
                                        yozoPoint = new YozoPoint();

                                        if (yozoPointClose != null) {
                                            itemYozoPoints.add(yozoPointClose);
                                            yozoPointClose = null;
                                        }

                                    }
                                }
                                // A path without segments still adds an empty point list.
                                pdfAnnot.getSignaturePathList().add(itemYozoPoints);
                            }

                        }

                        // These rectangles were already converted in this branch, so the
                        // conversion below is skipped for them.
                        pdfAnnot.setRectF(rectF);
                        list.add(pdfAnnot);
                        continue;
                    }


                    // Conversion for forms and type-3 annots; the RectF made in their branch is
                    // shifted in place.
                    pdfAnnot.setRectF(translateFromPdfium(doc, pageIndex, rectF));
                    list.add(pdfAnnot);

                }
            }
        }

        // Runs after every annot has its rectangle, because handleAnnotHight falls back to
        // getRectF when an annot has fewer than two attachment rects.
        if (shouldHandleAnnotHight)
            handleAnnotHight(doc, pageIndex, list);

        // Arrays.equals compares length and order, so only a request identical to
        // ALL_SUPPORT_ANNOTS replaces the cache outright. Any other request, even the same types
        // in another order, goes through the merge.
        if (Arrays.equals(ALL_SUPPORT_ANNOTS, annotTypes)) {
            doc.removePageAnnotsMap(pageIndex);
        } else {
            // The merge keeps cached annots whose types were not requested now, placed after the
            // new ones.
            list = mergeOldNewAnnotList(doc.getPageAnnotList(pageIndex), list, annotTypes);
        }

        doc.putPageAnnotsMap(pageIndex, list);
        return true;
    }

    /**
     * Types 9, 10 and 12 are the ones that get attachment rects and members in handleAnnotHight.
     */
    private boolean checkShouldHandleAnnotHight(int annotType) {
        return annotType == 9
                || annotType == 10
                || annotType == 12;
    }

    /**
     * For each annot of type 9, 10 or 12, reads its attachment rects as JSON and converts them.
     * With fewer than two rects, it also attaches the first page image overlapping the single
     * rect, or the annot's own rect when there is none. Then every char of an overlapping text
     * line that itself overlaps an attachment rect is added as a member.
     */
    private void handleAnnotHight(PdfDocument doc, int pageIndex, List<PdfAnnot> list) {

        for (PdfAnnot pdfAnnot : list) {

            if (!checkShouldHandleAnnotHight(pdfAnnot.getAnnotType())) {
                continue;
            }

            //处理高亮类批注的附加区域
            List<RectF> yozoRects = new ArrayList<>();
            String rectListJson = nativeGetHighlightAnnotAttachmentRect(pdfAnnot.getNativeAnnotPtr());

            // Accepted only when the reply looks like a JSON array. Otherwise yozoRects stays
            // empty and no text members are found for this annot.
            if (rectListJson != null && rectListJson.length() >= 2 && rectListJson.startsWith("[") && rectListJson.endsWith("]")) {
                Gson gson = new Gson();
                List<YozoRect> decodeList = gson.fromJson(rectListJson, new TypeToken<List<YozoRect>>() {
                }.getType());

                for (YozoRect yozoRect : decodeList) {
                    RectF rectF = new RectF(yozoRect.getLeft(), yozoRect.getTop(), yozoRect.getRight(), yozoRect.getBottom());
                    yozoRects.add(translateFromPdfium(doc, pageIndex, rectF));
                }
            }

            // RectF.intersects counts only overlap with positive area, so an image that merely
            // touches the edge is not attached. Only the first match is added.
            if (yozoRects.size() < 2) {
                RectF rectF = pdfAnnot.getRectF();
                if (yozoRects.size() == 1) {
                    rectF = yozoRects.get(0);
                }
                List<PdfImagePageObject> pageObjectImageList = doc.getPageObjectImageList(pageIndex);
                if (pageObjectImageList != null && pageObjectImageList.size() > 0) {
                    for (PdfImagePageObject pdfImagePageObject : pageObjectImageList) {
                        if (pdfImagePageObject.getRectF().intersects(rectF.left, rectF.top, rectF.right, rectF.bottom)) {
                            pdfAnnot.addMember(pdfImagePageObject);
                            break;
                        }
                    }
                }
            }


            //成员目前只有高亮区域需要添加
            List<PdfTextLine> pageTextLineList = doc.getPageTextLineList(pageIndex);
            // When the page has no text lines, for example because its lists were never built,
            // only the image member, if any, is kept.
            if (pageTextLineList == null || pageTextLineList.size() <= 0)
                continue;
            // Each line is tested first as a coarse filter, and then each char of a matching line
            // is tested.
            for (RectF rectF : yozoRects) {
                for (PdfTextLine pdfTextLine : pageTextLineList) {
                    if (rectF.intersects(pdfTextLine.getRectF().left, pdfTextLine.getRectF().top, pdfTextLine.getRectF().right, pdfTextLine.getRectF().bottom)) {
                        for (PdfTextChar pdfTextChar : pdfTextLine.getPdfTextCharList()) {
                            if (rectF.intersects(pdfTextChar.getRectF().left, pdfTextChar.getRectF().top, pdfTextChar.getRectF().right, pdfTextChar.getRectF().bottom)) {
                                pdfAnnot.addMember(pdfTextChar);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Groups the cached annots by type, drops each group whose type is in newTypes, and returns
     * newList followed by the remaining groups. Example: cached types 9, 3 and 20 refreshed with
     * {3} give the new type-3 annots, then the old 9 and 20 groups in HashMap key order.
     */
    private List<PdfAnnot> mergeOldNewAnnotList(List<? extends PdfAnnot> oldList, List<PdfAnnot> newList, int[] newTypes) {
        Map<Integer, List<PdfAnnot>> oldMap = new HashMap<>();

        for (PdfAnnot pdfAnnot : oldList) {
            if (oldMap.containsKey(pdfAnnot.getAnnotType())) {
                oldMap.get(pdfAnnot.getAnnotType()).add(pdfAnnot);
            } else {
                List<PdfAnnot> list = new ArrayList<>();
                list.add(pdfAnnot);
                oldMap.put(pdfAnnot.getAnnotType(), list);
            }
        }

        Set<Integer> integers = oldMap.keySet();

        Iterator<Integer> iterator = integers.iterator();

        // binarySearch needs a sorted array. This sorts the caller's newTypes in place.
        Arrays.sort(newTypes);
        while (iterator.hasNext()) {
            Integer oldType = iterator.next();
            if (Arrays.binarySearch(newTypes, oldType) >= 0) {
                // Removing through the key-set iterator removes the whole group from oldMap.
                iterator.remove();
            }
        }


        List<PdfAnnot> pdfAnnots = new ArrayList<>();
        pdfAnnots.addAll(newList);
        for (Integer key : integers) {
            pdfAnnots.addAll(oldMap.get(key));
        }
        return pdfAnnots;
    }


    /**
     * Renders with annots shown.
     */
    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPage(doc, surface, pageIndex, startX, startY, drawSizeX, drawSizeY, true);
    }

    /**
     * Draws a region of the page onto surface at mCurrentDpi. The page is taken from doc or
     * reopened, and when no pointer results nothing is drawn. Every exception, including
     * NullPointerException, is logged and swallowed, so callers never see a failure.
     */
    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX,
                           int drawSizeY, boolean renderAnnot) {

        synchronized (lock) {
            try {
                long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);
                if (pagePtr != -1) {
                    nativeRenderPage(pagePtr, surface, mCurrentDpi, startX, startY, drawSizeX, drawSizeY, renderAnnot);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "mContext may be null");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Exception throw from native");
                e.printStackTrace();
            }
        }
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, true);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX,
                                 int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            try {
                // The bitmap's monitor is taken inside lock, so other code synchronizing on the
                // same bitmap waits for the render. Here the order is lock, then bitmap.
                synchronized (bitmap) {
                    long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);
                    if (pagePtr != -1) {
                        nativeRenderPageBitmap(pagePtr, bitmap, mCurrentDpi, startX, startY, drawSizeX, drawSizeY, renderAnnot);
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "mContext may be null");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Exception throw from native");
                e.printStackTrace();
            }
        }
    }


    /**
     * The first call reads the count from native code under the lock and stores it in mPageCount.
     * Later calls return the stored value without the lock or a native call.
     */
    public int getPageCount(PdfDocument doc) {
        if (mPageCount == -1) {
            synchronized (lock) {
                mPageCount = nativeGetPageCount(doc.mNativeDocPtr);
                return nativeGetPageCount(doc.mNativeDocPtr);
            }
        } else {
            return mPageCount;
        }
    }

    /**
     * The text of the page in reading order, line breaks as "\r\n"; "" when the page cannot be
     * opened.
     */
    public String getPageText(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            long textPagePtr = PdfDocument.getTextPagePtrOrReopen(pageIndex, doc, this);
            if (textPagePtr == -1L) {
                return "";
            }
            return nativeTextGetPageText(textPagePtr);
        }
    }

    /**
     * Returns the native postil string for the page, or null when no page pointer is obtained.
     */
    public String getPagePostil(PdfDocument doc, int pageIndex) {
        synchronized (lock) {

            long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

            if (pagePtr != -1) {
                return nativeGetPagePostil(pagePtr);
            }

            return null;
        }
    }

    /**
     * Get page width in pixels.<br>
     * This method requires page to be opened.
     *
     * @param doc
     * @param index zero-based index for the page
     * @return page width in pixels
     */
    public int getPageWidth(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            // Pixel size at mCurrentDpi. 0 stands for an unavailable page, in both this method and
            // getPageHeight.
            if (pagePtr != -1) {
                return nativeGetPageWidthPixel(pagePtr, mCurrentDpi);
            } else {
                return 0;
            }
        }
    }

    /**
     * Get page height in pixels.<br>
     * This method requires page to be opened.
     *
     * @param doc
     * @param index zero-based index for the page
     * @return page height in pixels
     */
    public int getPageHeight(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            if (pagePtr != -1) {
                return nativeGetPageHeightPixel(pagePtr, mCurrentDpi);
            } else {
                return 0;
            }
        }
    }

    /**
     * Point size is cached per document and index. The cache is read without the lock, and only
     * the first lookup for an index reaches native code. A null native result is cached as well,
     * because containsKey then holds.
     */
    public SizeF getPagePointSize(PdfDocument doc, int index) {
        Integer key = index;
        if (doc.mPagePointSizeMap.containsKey(key)) {
            return doc.mPagePointSizeMap.get(key);
        }
        synchronized (lock) {
            SizeF size = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, index);
            doc.mPagePointSizeMap.put(key, size);
            return size;
        }
    }

    /**
     * Pixel size at mCurrentDpi, read from native code on every call, with neither the lock nor a
     * cache.
     */
    public Size getPageSize(PdfDocument doc, int index) {
        return nativeGetPageSizeByIndex(doc.mNativeDocPtr, index, mCurrentDpi);
    }

    /**
     * Turns the native rotation code into degrees: 1 gives 90, 2 gives 180 and 3 gives 270. A code
     * of 0, any other code, and an unavailable page all give 0.
     */
    public int getPageRotationInAngle(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            int rotation = 0;

            if (pagePtr != -1) {
                int pageRotation = nativeGetPageRotation(pagePtr);

                switch (pageRotation) {
                    case 1:
                        rotation = 90;
                        break;
                    case 2:
                        rotation = 180;
                        break;
                    case 3:
                        rotation = 270;
                }
            }
            return rotation;
        }
    }

    /**
     * Raw rotation code, the value that getPageRotationInAngle and the translate methods switch
     * on. It is 0 when the page is unavailable.
     */
    public int getPageRotation(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            if (pagePtr != -1) {
                return nativeGetPageRotation(pagePtr);
            } else {
                return 0;
            }
        }
    }

    /**
     * Point height truncated to int by native code. 0 when the page is unavailable, and likewise
     * for getPageWidthPoint.
     */
    public int getPageHeightPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            if (pagePtr != -1) {
                return nativeGetPageHeightPoint(pagePtr);
            } else {
                return 0;
            }
        }
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            if (pagePtr != -1) {
                return nativeGetPageWidthPoint(pagePtr);
            } else {
                return 0;
            }
        }
    }

    /**
     * Bounding box in native page coordinates, or null without a page. The translate methods use
     * its left edge and its smaller vertical edge as the origin offset.
     */
    public RectF getPageBoundingBox(PdfDocument doc, int index) {
        synchronized (lock) {
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            if (pagePtr == -1L) {
                return null;
            }
            return nativeGetPageBoundingBox(pagePtr);
        }
    }

    /**
     * Releases everything doc holds, in this order: cached object, image and text-line lists, then
     * each text page, then each page, then the native document, then the descriptor. An
     * IOException while closing the descriptor is ignored, and the descriptor field is cleared
     * either way.
     */
    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            doc.clearPageObjectsImageMap();
            doc.clearPageObjectMap();
            doc.clearPageTextLineMap();
            // Entries stored as -1 are skipped instead of being passed to native close.
            for (Integer pageIndex : doc.getTextPagePtrs().keySet()) {
                long textPagePtr = doc.getTextPagePtr(pageIndex);
                if (textPagePtr != -1)
                    nativeCloseTextPage(textPagePtr);
            }
            doc.clearTextPagePtr();

            for (Integer pageIndex : doc.getPagePtrMap().keySet()) {
                long pagePtr = doc.getPagePtr(pageIndex);
                if (pagePtr != -1)
                    nativeClosePage(pagePtr);
            }
            doc.clearPagePtr();

            nativeCloseDocument(doc.mNativeDocPtr);

            if (doc.parcelFileDescriptor != null) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException ex) {
                }
                doc.parcelFileDescriptor = null;
            }
        }
    }

    /**
     * Builds the outline tree. A null parent asks for the first top-level bookmark, and the
     * recursion fills in children and siblings. An outline without entries gives an empty list.
     */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        synchronized (lock) {
            List<PdfDocument.Bookmark> topLevel = new ArrayList<>();

            Long first = nativeGetFirstChildBookmark(doc.mNativeDocPtr, null);
            if (first != null) {
                recursiveGetBookmark(topLevel, doc, first);
            }
            return topLevel;
        }
    }

    /**
     * Reads the eight standard document-information keys. Each field holds whatever the native
     * call returns for its key.
     */
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (lock) {
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.title = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Title");
            meta.author = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Author");
            meta.subject = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Subject");
            meta.keywords = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Keywords");
            meta.creator = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Creator");
            meta.producer = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Producer");
            meta.creationDate = nativeGetDocumentMetaText(doc.mNativeDocPtr, "CreationDate");
            meta.modDate = nativeGetDocumentMetaText(doc.mNativeDocPtr, "ModDate");
            return meta;
        }
    }

    /**
     * Depth-first walk. The bookmark is added to tree, its first child starts a recursion into its
     * own children list, and its next sibling recurses into the same tree. Example: A with child
     * A1 and sibling B gives [A{A1}, B]. Each sibling adds one level of recursion.
     */
    private void recursiveGetBookmark(List<PdfDocument.Bookmark> tree, PdfDocument doc, long bookmarkPtr) {
        PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
        bookmark.mNativePtr = bookmarkPtr;
        bookmark.title = nativeGetBookmarkTitle(bookmarkPtr);
        bookmark.pageIdx = nativeGetBookmarkDestIndex(doc.mNativeDocPtr, bookmarkPtr);
        tree.add(bookmark);
        Long child = nativeGetFirstChildBookmark(doc.mNativeDocPtr, bookmarkPtr);
        if (child != null) {
            recursiveGetBookmark(bookmark.getChildren(), doc, child);
        }
        Long sibling = nativeGetSiblingBookmark(doc.mNativeDocPtr, bookmarkPtr);
        if (sibling != null) {
            recursiveGetBookmark(tree, doc, sibling);
        }
    }

    /**
     * Collects the page's links with rectangles in view coordinates. A link is kept only when its
     * rect converts and it has a target page index or a URI. An unavailable page gives an empty
     * list.
     */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int index) {
        synchronized (lock) {
            List<PdfDocument.Link> links = new ArrayList<>();
            long pagePtr = PdfDocument.getPagePtrOrReopen(index, doc, this);
            if (pagePtr != -1) {
                for (Long linkPtr : nativeGetPageLinks(pagePtr)) {
                    Integer pageIdx = nativeGetDestPageIndex(doc.mNativeDocPtr, linkPtr);
                    String uri = nativeGetLinkURI(doc.mNativeDocPtr, linkPtr);
                    RectF rect = translateFromPdfium(doc, index, nativeGetLinkRect(linkPtr));

                    if (rect != null && (pageIdx != null || uri != null)) {
                        links.add(new PdfDocument.Link(rect, pageIdx, uri));
                    }
                }
            }

            return links;
        }

    }

    /**
     * Converts a native point by rotation code. Code 1 swaps x and y, code 2 mirrors x against the
     * page width, and code 3 gives (height − y, width − x). Any other code flips Y against the
     * page height. Example on a 612 × 792 page with code 0: (100, 700) becomes (100, 92). Unlike
     * the RectF form, no bounding-box offset is applied. Returns null without a page.
     */
    public PointF translateFromPdfium(PdfDocument doc, int pageIndex, PointF pointF) {
        Long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

        if (pagePtr == null || pagePtr == -1L) {
            return null;
        }

        int nativeGetPageRotation = nativeGetPageRotation(pagePtr);
        SizeF pageSize = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        switch (nativeGetPageRotation) {
            case 1:
                return new PointF(pointF.y, pointF.x);
            case 2:
                return new PointF(pageSize.getWidth() - pointF.x, pointF.y);
            case 3:
                return new PointF(pageSize.getHeight() - pointF.y, pageSize.getWidth() - pointF.x);
        }

        //Y轴相反
        return new PointF(pointF.x, pageSize.getHeight() - pointF.y);

    }

    /**
     * Uses the same formulas as translateFromPdfium, so for codes 0, 1 and 2 converting one way
     * and then the other returns the starting point. Returns (0, 0), not null, when the page is
     * unavailable.
     */
    public PointF translateToPdfium(PdfDocument doc, int pageIndex, PointF pointF) {
        long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

        if (pagePtr == -1L) {
            return new PointF(0.0F, 0.0F);
        }

        int nativeGetPageRotation = nativeGetPageRotation(pagePtr);
        SizeF pageSize = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        switch (nativeGetPageRotation) {
            case 1:
                return new PointF(pointF.y, pointF.x);
            case 2:
                return new PointF(pageSize.getWidth() - pointF.x, pointF.y);
            case 3:
                return new PointF(pageSize.getHeight() - pointF.y, pageSize.getWidth() - pointF.x);
        }

        //Y轴相反
        return new PointF(pointF.x, pageSize.getHeight() - pointF.y);
    }

    /**
     * Converts a native rectangle to view coordinates in three steps. It shifts the rectangle by
     * the bounding box offset, maps it by rotation code, then normalizes it so that left ≤ right
     * and top ≤ bottom. Returns null without a page.
     */
    public RectF translateFromPdfium(PdfDocument doc, int pageIndex, RectF rectF) {
        long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

        if (pagePtr == -1L) {
            return null;
        }

        int rotation = nativeGetPageRotation(pagePtr);
        SizeF size = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        RectF boundingBox = nativeGetPageBoundingBox(pagePtr);

        // offset changes the argument in place, so callers must pass a rectangle they own.
        rectF.offset(-boundingBox.left, -Math.min(boundingBox.top, boundingBox.bottom));

        RectF rect;

        switch (rotation) {
            case 1:
                float min = Math.min(rectF.left, rectF.right);
                float max = Math.max(rectF.left, rectF.right);
                rect = new RectF(rectF.top, min, rectF.bottom, max);
                break;
            case 2:
                float min1 = Math.min(size.getWidth() - rectF.left, size.getWidth() - rectF.right);
                float max1 = Math.max(size.getWidth() - rectF.left, size.getWidth() - rectF.right);
                rect = new RectF(min1, Math.min(rectF.top, rectF.bottom), max1, Math.max(rectF.top, rectF.bottom));
                break;
            case 3:
                float min2 = Math.min(size.getHeight() - rectF.left, size.getHeight() - rectF.right);
                float max2 = Math.max(size.getHeight() - rectF.left, size.getHeight() - rectF.right);

                rect = new RectF(size.getWidth() - rectF.top, min2, size.getWidth() - rectF.bottom, max2);
                break;
            default:
                // Example with code 0, height 792 and the box at the origin: (100, 700, 200, 720)
                // gives min3 72 and max3 92, so the result is (100, 72, 200, 92).
                float min3 = Math.min(size.getHeight() - rectF.top, size.getHeight() - rectF.bottom);
                float max3 = Math.max(size.getHeight() - rectF.top, size.getHeight() - rectF.bottom);

                //Y轴相反
                rect = new RectF(rectF.left, min3, rectF.right, max3);
        }

        // Normalizes whichever edges the mapping swapped, so the result never has negative width
        // or height.
        rect.set(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom), Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
        return rect;
    }

    /**
     * Reverses translateFromPdfium for rectangles. It maps by rotation code into native
     * orientation, normalizes, then adds back the bounding-box offset, leaving the argument
     * unchanged. Example with code 0, height 792 and the box at the origin: (100, 72, 200, 92)
     * gives (100, 700, 200, 720). Returns null without a page.
     */
    public RectF translateToPdfium(PdfDocument doc, int pageIndex, RectF rectF) {
        long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

        if (pagePtr == -1L) {
            return null;
        }

        int rotation = nativeGetPageRotation(pagePtr);
        SizeF size = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        RectF boundingBox = nativeGetPageBoundingBox(pagePtr);

        float left = boundingBox.left;
        float top = Math.min(boundingBox.top, boundingBox.bottom);

        RectF rect;

        switch (rotation) {
            case 1:
                rect = new RectF(rectF.top, rectF.left, rectF.bottom, rectF.right);
                break;
            case 2:
                rect = new RectF(size.getWidth() - rectF.left, rectF.top, size.getWidth() - rectF.right, rectF.bottom);
                break;
            case 3:
                rect = new RectF(size.getHeight() - rectF.top, size.getWidth() - rectF.left, size.getHeight() - rectF.bottom, size.getWidth() - rectF.right);
                break;
            default:
                float min = Math.min(size.getHeight() - rectF.top, size.getHeight() - rectF.bottom);
                float max = Math.max(size.getHeight() - rectF.top, size.getHeight() - rectF.bottom);

                rect = new RectF(rectF.left, min, rectF.right, max);

        }

        rect.set(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom), Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));

        // The offset is added after normalizing, mirroring the shift that translateFromPdfium
        // applies first.
        rect.offset(left, top);

        return rect;
    }

    /**
     * Maps the two stored corners separately through native code. The result is not normalized, so
     * under rotation its left may exceed its right. An empty RectF comes back when either corner
     * cannot be mapped.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Point leftTop = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.left,
                coords.top);
        Point rightBottom = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.right,
                coords.bottom);
        if (leftTop == null || rightBottom == null) {
            return new RectF();
        }
        return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
    }

    /**
     * Null when the page is unavailable.
     */
    public Point mapPageCoordsToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                       int rotate, double pageX, double pageY) {
        long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);
        if (pagePtr != -1) {
            return nativePageCoordsToDevice(pagePtr, startX, startY, sizeX, sizeY, rotate, pageX, pageY);
        }
        return null;
    }

    /**
     * Finds each occurrence of query on one page and returns one list of merged view-space rects
     * per hit. Only the page is reopened. The text page must already be stored in doc, or an empty
     * list results. The search passes true for matchCase and false for wholeWord.
     */
    public List<List<RectF>> searchPage(final PdfDocument doc, int startPageIndex, String query) {

        List<List<RectF>> searchResults = new ArrayList<>();

        synchronized (lock) {
        long pagePtr = PdfDocument.getPagePtrOrReopen(startPageIndex, doc, this);
        long textPagePtr = -1L;
        if (pagePtr != -1)
            textPagePtr = doc.getTextPagePtr(startPageIndex);

        if (pagePtr != -1 && textPagePtr != -1) {
            long searchPtr = nativeSearchStart(textPagePtr, query, true, false);
            while (nativeSearchNext(searchPtr)) {
                int charIndex = nativeGetCharIndexOfSearchResult(searchPtr);
                // Reads two characters past the query length, so that a line break inside the hit
                // or just after it shows up in firstResult.
                int defaultCount = 2;
                int count = query.length();
                String firstResult = nativeTextGetTextString(textPagePtr, charIndex, count + defaultCount);
                //结果中带换行时，扩展字符数直到包含完整的query
                if (firstResult.contains("\r\n")) {
                    // With a break in the middle, count becomes the query length plus 2. With a
                    // break at the end, up to six more chars are read and getExtendCount finds the
                    // shortest span containing query once breaks are removed. Example: query "abc"
                    // over "a\r\n\r\nbc" grows count from 3 to 7. Without any break, count stays
                    // the query length.
                    if (!firstResult.endsWith("\r\n")) {
                        count = query.length() + 2;
                    } else {
                        int extendCount = 6;
                        int maxCount = count + defaultCount + extendCount;
                        String afterExtendResult = nativeTextGetTextString(textPagePtr, charIndex, maxCount);
                        String pureAfterExtendResult = afterExtendResult.replaceAll("\r\n", "");
                        if (pureAfterExtendResult.contains(query)) {
                            //看是否出现query
                            int extend = getExtendCount(textPagePtr, charIndex, count, query, afterExtendResult);
                            count += extend;
                        } else {
                            count = query.length() + defaultCount;
                        }
                    }
                }

                // The loop below reads rect indices 0 to rectCount − 1 right after this call for
                // the same chars.
                int rectCount = nativeTextCountRects(textPagePtr, charIndex, count);

                if (rectCount > 0) {

                    List<RectF> rectList = new ArrayList<>();

                    nativeGetPageHeightPoint(pagePtr);

                    int size = rectCount;

                    RectF newRectF = new RectF();

                    // Neighbouring rects merge while each next rect starts at or to the right of
                    // the running rect's right edge; a rect starting to its left begins a new one.
                    // Example: [10–20] then [20–30] merge into [10–30], and a following [5–15]
                    // starts a new rect. A running rect with zero width or height is replaced
                    // outright.
                    for (int i = 0; i < size; i++) {
                        double[] textRect = nativeTextGetRect(textPagePtr, i);
                        float left = (float) textRect[0];
                        float top = (float) textRect[1];
                        float right = (float) textRect[2];
                        float bottom = (float) textRect[3];

                        RectF translatedF = translateFromPdfium(doc, startPageIndex, new RectF(left, top, right, bottom));


                        left = translatedF.left;
                        top = translatedF.top;
                        right = translatedF.right;
                        bottom = translatedF.bottom;

                        //同一行相邻的区域合并
                        if (newRectF.height() == 0 || newRectF.width() == 0) {
                            newRectF.set(left, top, right, bottom);
                        } else {
                            if (left < newRectF.right) {
                                rectList.add(newRectF);
                                newRectF = new RectF(left, top, right, bottom);
                            } else {
                                newRectF.union(left, top, right, bottom);
                            }
                        }
                        // The running rect is flushed on the final iteration.
                        if (i == size - 1) {
                            rectList.add(newRectF);
                        }
                    }

                    searchResults.add(rectList);
                }
            }
            // The search handle is released once every hit has been read.
            nativeSearchStop(searchPtr);
        }
        }

        return searchResults;
    }

    /**
     * Returns the smallest extra count i, starting at 0, for which the text of count + i chars,
     * with \r\n removed, contains query. Returns 0 if no such i exists below the length of
     * afterExtendResult.
     */
    private int getExtendCount(long textPagePtr, int charIndex, int count, String query, String afterExtendResult) {
        for (int i = 0; i < afterExtendResult.length(); i++) {
            String tmpResult = nativeTextGetTextString(textPagePtr, charIndex, count + i);
            if (tmpResult.replaceAll("\r\n", "").contains(query)) {
                return i;
            }

        }
        return 0;
    }


    /**
     * Reads each page object and converts its bounds. Type-3 objects go to the image list; text
     * objects that pass the filter are split into chars and grouped into lines. Every object also
     * goes into the full list. Requires the page and text page already stored in doc. On thread
     * interrupt it returns false at the next check and stores nothing. pageObjectCount 0 stores
     * three empty lists.
     */
    public boolean initPageObjectList(PdfDocument doc, int pageIndex, int pageObjectCount) {

        long pagePtr = doc.getPagePtr(pageIndex);
        if (pagePtr == -1) {
            return false;
        }

        long textPagePtr = doc.getTextPagePtr(pageIndex);
        if (textPagePtr == -1) {
            return false;
        }

        List<PdfPageObject> pageObjects = new ArrayList<>();

        List<PdfImagePageObject> pageObjectImageList = new ArrayList<>();

        List<PdfTextLine> textLines = new ArrayList<>();

        nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        if (pageObjectCount > 0) {

            for (int i = 0; i < pageObjectCount; i++) {
                // Interruption is checked per object, per char, per merge step and per renumbering
                // step.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }


                PdfPageObject pageObject = nativeGetPageObject(pagePtr, textPagePtr, i);


                pageObject.setPageIndex(pageIndex);

                RectF bounds = nativeGetPageObjectBounds(pageObject.getPageObjectNativePtr());

                // The page box is read and converted on each iteration. translateFromPdfium shifts
                // the rect it receives, so the bounds and box objects returned here are changed in
                // place.
                RectF pageBox = getPageBoundingBox(doc, pageIndex);

                RectF pageObjectRectF = translateFromPdfium(doc, pageIndex, bounds);

                RectF pageBoundingBoxF = translateFromPdfium(doc, pageIndex, pageBox);

                pageObject.setRectF(pageObjectRectF);

                int type = pageObject.getPageObjectType();
                //图片对象
                if (type == 3) {

                    // Images go only to the image list that handleAnnotHight matches against.
                    pageObjectImageList.add(new PdfImagePageObject(pageObject));

                } else if (pageObject instanceof PdfTextPageObject) {

                    PdfTextPageObject pdfTextPageObject = (PdfTextPageObject) pageObject;

                    //过滤乱码、页面外和空区域的文字
                    if (!isMess((pdfTextPageObject).getText())
                            && pageBoundingBoxF.contains(pageObjectRectF)
                            && pageObject.getRectF() != null
                            && pageObject.getRectF().height() > 0
                            && pageObject.getRectF().width() > 0) {

                        // Each char gets its own converted rect and a one-char substring. Index j
                        // counts UTF-16 units of the object's text.
                        List<PdfTextChar> pageObjectTextChars = new ArrayList<>();

                        String text = pdfTextPageObject.getText();
                        int textLength = text.length();

                        for (int j = 0; j < textLength; j++) {
                            if (Thread.currentThread().isInterrupted()) {
                                return false;
                            }
                            RectF charRectF = nativeGetPageObjectCharBound(pageObject.getPageObjectNativePtr(), textPagePtr, j);
                            PdfTextChar pageObjectTextChar = new PdfTextChar(pageIndex, j, translateFromPdfium(doc, pageIndex, charRectF), text.substring(j, j + 1));
                            pageObjectTextChars.add(pageObjectTextChar);
                        }

                        pdfTextPageObject.setTextCharList(pageObjectTextChars);

                        PdfTextLine tmpLine;

                        // A text object joins the last line when isInSameLine holds; otherwise it
                        // starts a new line. Only neighbours in read order are compared here.
                        if (textLines.isEmpty()) {
                            tmpLine = new PdfTextLine(pageIndex);
                            tmpLine.appendTextPageObject(pdfTextPageObject);
                            textLines.add(tmpLine);
                        } else {
                            tmpLine = textLines.get(textLines.size() - 1);

                            if (tmpLine.isInSameLine(pdfTextPageObject)) {
                                tmpLine.appendTextPageObject(pdfTextPageObject);
                            } else {
                                tmpLine = new PdfTextLine(pageIndex);
                                tmpLine.appendTextPageObject(pdfTextPageObject);
                                textLines.add(tmpLine);
                            }
                        }
                    }
                }


                pageObjects.add(pageObject);
            }
        }

        // The merge pass below compares only neighbours, so it runs on this sorted order.
        Collections.sort(textLines);


        //合并行
        List<PdfTextLine> fixTextLine = new ArrayList<>();


        // Each line absorbs the following lines while isInSameLine holds, advancing i past them.
        // Example: L0, L1 and L2 alike with L3 apart give two lines, L0+L1+L2 and L3. Reaching the
        // last line sets skipAdd, which ends the inner loop.
        for (int i = 0; i < textLines.size(); i++) {
            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
            PdfTextLine textLine = textLines.get(i);
            if (i < textLines.size() - 1) {
                PdfTextLine tmpLine = textLines.get(i + 1);
                boolean skipAdd = false;


                while (textLine.isInSameLine(tmpLine) && !skipAdd) {
                    textLine = PdfTextLine.mergeLine(textLine, tmpLine);
                    i++;
                    if (i + 1 < textLines.size()) {
                        tmpLine = textLines.get(i + 1);
                    } else {
                        skipAdd = true;
                    }
                }
            }
            fixTextLine.add(textLine);
        }

        // Line indices are renumbered 0..n−1 in final order.
        for (int i = 0; i < fixTextLine.size(); i++) {
            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
            PdfTextLine textLine = fixTextLine.get(i);
            textLine.setLineIndex(i);
        }


        // All three lists are stored only after every step has finished, replacing any earlier
        // lists for the page.
        doc.putPageTextLineMap(pageIndex, fixTextLine);
        doc.putPageObjectMap(pageIndex, pageObjects);
        doc.putPageObjectsImageMap(pageIndex, pageObjectImageList);
        return true;
    }

    private static boolean isMess(String str) {
        for (int i = 0; i < str.length(); i++) {
            String unicode = "\\u" + Integer.toHexString(str.charAt(i));
            if (unicode.equals("\\u155f")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Hides each cached annot whose index is in annotIndexes and returns the result of the last
     * hide call. Returns false when nothing matches, when the list is null or empty, or when the
     * page or its annot cache is missing. The hidden flag on the cached PdfAnnot is not changed
     * here.
     */
    public boolean hiddenAnnot(PdfDocument doc, int pageIndex, ArrayList<Integer> annotIndexes) {
        boolean result = false;
        synchronized (lock) {

            long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

            if (pagePtr == -1L)
                return false;

            if (annotIndexes == null || annotIndexes.size() == 0) {
                return false;
            } else {
                List<? extends PdfAnnot> pageAnnotList = doc.getPageAnnotList(pageIndex);

                if (pageAnnotList == null) {
                    return false;
                }

                for (PdfAnnot pdfAnnot : pageAnnotList) {
                    if (!annotIndexes.contains(pdfAnnot.getAnnotIndex()))
                        continue;
                    result = nativeHideAnnot(pagePtr, pdfAnnot.getNativeAnnotPtr());
                }
            }

        }
        return result;
    }


    //隐藏单个批注
    public boolean hiddenAnnot(PdfDocument doc, int pageIndex, int annotIndex) {
        // Hides only the first cached annot carrying that index.
        synchronized (lock) {

            long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

            if (pagePtr == -1L)
                return false;

            List<? extends PdfAnnot> pageAnnotList = doc.getPageAnnotList(pageIndex);

            if (pageAnnotList == null) {
                return false;
            }

            for (PdfAnnot pdfAnnot : pageAnnotList) {
                if (pdfAnnot.getAnnotIndex() != annotIndex)
                    continue;
                return nativeHideAnnot(pagePtr, pdfAnnot.getNativeAnnotPtr());
            }
        }
        return false;
    }

    /**
     * Shows the first cached annot with that index, whatever its type. Returns false when none
     * matches or the page or cache is missing.
     */
    public boolean showInkAnnot(PdfDocument doc, int pageIndex, int annotIndex) {
        synchronized (lock) {

            long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

            if (pagePtr == -1L)
                return false;

            List<? extends PdfAnnot> pageAnnotList = doc.getPageAnnotList(pageIndex);

            if (pageAnnotList == null) {
                return false;
            }

            for (PdfAnnot pdfAnnot : pageAnnotList) {
                if (pdfAnnot.getAnnotIndex() != annotIndex)
                    continue;
                return nativeShowAnnot(pagePtr, pdfAnnot.getNativeAnnotPtr());
            }
        }
        return false;
    }


    /**
     * The form-field methods from here on are locked wrappers that pass formHandle and annotPtr to
     * native code unchanged.
     */
    public void updateComboboxFormField(int formHandle, long annotPtr, int offset) {
        synchronized (lock) {
            nativeUpdateComboboxFormField(formHandle, annotPtr, offset);
        }
    }

    public String queryComboboxFormField(int formHandle, long annotPtr) {
        synchronized (lock) {
            return nativeQueryComboboxFormField(formHandle, annotPtr);
        }
    }

    /**
     * Collects the text field's value, max length, font size, alignment and colour. Alignment
     * defaults to LEFT_JUSTIFIED and becomes CENTERED or RIGHT_JUSTIFIED only on an exact value
     * match. The colour comes from the last operator of the DA string and defaults to black.
     */
    public TextFormFieldBean queryInputFormField(int formHandle, long annotPtr) {
        synchronized (lock) {
            String value = nativeQueryInputFormField(formHandle, annotPtr);
            int maxLength = nativeQueryInputFormFieldMaxLength(formHandle, annotPtr);
            float fontSize = nativeQueryInputFormFieldFontSize(formHandle, annotPtr);
            int alignmentValue = nativeQueryInputFormFieldAligment(formHandle, annotPtr);
            String defaultContent = nativeQueryInputFormFieldDA(formHandle, annotPtr);
            nativeQueryInputFormFieldScript(formHandle, annotPtr);

            PdfContants.TextFormFieldAligment alignment = PdfContants.TextFormFieldAligment.LEFT_JUSTIFIED;
            if (alignment.getValue() != alignmentValue) {
                if (PdfContants.TextFormFieldAligment.CENTERED.getValue() == alignmentValue) {
                    alignment = PdfContants.TextFormFieldAligment.CENTERED;
                } else if (PdfContants.TextFormFieldAligment.RIGHT_JUSTIFIED.getValue() == alignmentValue) {
                    alignment = PdfContants.TextFormFieldAligment.RIGHT_JUSTIFIED;
                }
            }

            int fontColor = Color.BLACK;

            //rg g k  目前只兼容这三种字体颜色

            if (!TextUtils.isEmpty(defaultContent)) {
                // The string is split on single spaces. The last token picks the operator and the
                // numbers just before it are its operands. Example: "12 Tf 1 0 0 rg" gives rgb(1,
                // 0, 0) = 0xFFFF0000. A parse failure is logged and keeps black.
                String[] arr = defaultContent.split(" ");
                if (arr != null && arr.length > 0) {

                    String lastWord = arr[arr.length - 1];

                    if (lastWord.equalsIgnoreCase("rg")) {
                        if (arr.length > 3) {
                            try {
                                fontColor = rgb(
                                        Float.parseFloat(arr[arr.length - 4]),
                                        Float.parseFloat(arr[arr.length - 3]),
                                        Float.parseFloat(arr[arr.length - 2]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (lastWord.equalsIgnoreCase("g")) {
                        // Example: "0.5 g" gives grey 0.5 on every channel, which is 128 each.
                        if (arr.length > 1) {
                            try {
                                float grayScale = Float.parseFloat(arr[arr.length - 2]);
                                fontColor = rgb(
                                        grayScale,
                                        grayScale,
                                        grayScale);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }

                    } else if (lastWord.equalsIgnoreCase("k")) {
                        // Converts CMYK to RGB as (1 − c)(1 − k) per channel. Example: "0 0 0 0.5
                        // k" gives 0.5 per channel, which is 128 each.
                        if (arr.length > 4) {
                            try {
                                float cyan = Float.parseFloat(arr[arr.length - 5]);
                                float magenta = Float.parseFloat(arr[arr.length - 4]);
                                float yellow = Float.parseFloat(arr[arr.length - 3]);
                                float k = Float.parseFloat(arr[arr.length - 2]);

                                fontColor = rgb(
                                        (1 - cyan) * (1 - k),
                                        (1 - magenta) * (1 - k),
                                        (1 - yellow) * (1 - k));

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return new TextFormFieldBean(value, maxLength, fontSize, alignment, fontColor);
        }
    }

    /**
     * Packs channels in the range 0..1 into an opaque ARGB int, scaling by 255 and rounding by
     * adding 0.5. Example: (1, 0.5, 0) gives 255, 128 and 0, which is 0xFFFF8000.
     */
    public static int rgb(float r, float g, float b) {
        return 0xff000000 | ((int) (r * 255.0f + 0.5f) << 16) |
                ((int) (g * 255.0f + 0.5f) << 8) |
                (int) (b * 255.0f + 0.5f);
    }

    public boolean updateInputFormField(int formHandle, long annotPtr, String value) {
        synchronized (lock) {
            return nativeUpdateInputFormField(formHandle, annotPtr, value);
        }
    }

    public boolean queryRadioButtonFormField(int formHandle, long annotPtr) {
        synchronized (lock) {
            return nativeQueryRadioButtonFormField(formHandle, annotPtr);
        }
    }

    public void updateRadioButtonFormField(int formHandle, long annotPtr, boolean isCheck) {
        synchronized (lock) {
            nativeUpdateRadioButtonFormField(formHandle, annotPtr, isCheck);
        }
    }

    public RectF getFreeTextAnnotRect(PdfDocument doc, int pageIndex, String contentId) {
        synchronized (lock) {
            return nativeGetFreeTextAnnotRect(doc.mNativeDocPtr, pageIndex, contentId);
        }
    }

    /**
     * Adds the free-text annots described by json and returns the native int unchanged.
     */
    public int addFreeTextAnnotPdfFile(PdfDocument doc, String json) {
        synchronized (lock) {
            return nativeAddFreeTextAnnotPdfFile(doc.mNativeDocPtr, json);
        }
    }

    public boolean updateFreeTextAnnotPdfFile(PdfDocument doc, int pageIndex, String json) {
        synchronized (lock) {
            return nativeUpdateFreeTextAnnotPdfFile(doc.mNativeDocPtr, pageIndex, json);
        }
    }

    public String getFreeTextAnnotApstream(PdfDocument doc, int pageIndex, String contentId) {
        synchronized (lock) {
            return nativeGetFreeTextAnnotApstream(doc.mNativeDocPtr, pageIndex, contentId);
        }
    }

    public String getFreeTextAnnotContent(PdfDocument doc, int pageIndex, String contentId) {
        synchronized (lock) {
            return nativeGetFreeTextAnnotContent(doc.mNativeDocPtr, pageIndex, contentId);
        }
    }

    /**
     * This method passes the FileDescriptor object, while savePrintPdfFile, writePdfFile and write
     * pass the raw int from getFd.
     */
    public boolean savePdfFile(PdfDocument doc, ParcelFileDescriptor fdObj) {
        synchronized (lock) {
            return nativeSavePdfFile(doc.mNativeDocPtr, fdObj.getFileDescriptor());
        }
    }

    public boolean savePrintPdfFile(PdfDocument doc, ParcelFileDescriptor fdObj, String json) {
        synchronized (lock) {
            return nativeSavePrintPdfFile(doc.mNativeDocPtr, fdObj.getFd(), json);
        }
    }

    public int writeAnnotPdfFile(PdfDocument doc, String filePath) {
        synchronized (lock) {
            return nativeWriteAnnotPdfFile(doc.mNativeDocPtr, filePath);
        }
    }

    /**
     * Removes the page annot that matches contentId, passing -1 as the annot type. Returns false
     * without a page. The cached annot list in doc is not refreshed here.
     */
    public boolean removePageAnnot(PdfDocument doc, int pageIndex, final String contentId) {
        synchronized (lock) {

            long pagePtr = PdfDocument.getPagePtrOrReopen(pageIndex, doc, this);

            if (pagePtr == -1L) {
                return false;
            }
            return nativeRemovePageAnnot(pagePtr, -1, pageIndex, contentId);
        }
    }

    public void writePdfFile(PdfDocument doc, ParcelFileDescriptor fdObj, String path) {
        synchronized (lock) {
            nativeWritePdfFile(doc.mNativeDocPtr, fdObj.getFd(), path);
        }
    }

    /**
     * A null fdObj raises IllegalStateException before anything is written.
     */
    public void write(PdfDocument doc, ParcelFileDescriptor fdObj) throws IOException {
        synchronized (lock) {
            throwIfClosed(fdObj);
            nativeWrite(doc.mNativeDocPtr, fdObj.getFd());
        }
    }

    private void throwIfClosed(ParcelFileDescriptor fdObj) {
        if (fdObj == null) {
            throw new IllegalStateException("Already closed");
        }
    }

    /////////////////////////////////////////////////////////
    // native methods: the library cannot load here, so those that the app calls hand on to the
    // JniPdfium stand-in (stubs/), which does their work with a served PDF library.
    /////////////////////////////////////////////////////////

    private void nativeUpdateComboboxFormField(int formHandle, long annotPtr, int offset) { JniPdfium.nativeUpdateComboboxFormField(formHandle, annotPtr, offset); }

    private String nativeQueryComboboxFormField(int formHandle, long annotPtr) { return JniPdfium.nativeQueryComboboxFormField(formHandle, annotPtr); }

    private String nativeQueryInputFormField(int formHandle, long annotPtr) { return JniPdfium.nativeQueryInputFormField(formHandle, annotPtr); }

    private float nativeQueryInputFormFieldFontSize(int formHandle, long annotPtr) { return JniPdfium.nativeQueryInputFormFieldFontSize(formHandle, annotPtr); }

    private int nativeQueryInputFormFieldAligment(int formHandle, long annotPtr) { return JniPdfium.nativeQueryInputFormFieldAligment(formHandle, annotPtr); }

    private String nativeQueryInputFormFieldDA(int formHandle, long annotPtr) { return JniPdfium.nativeQueryInputFormFieldDA(formHandle, annotPtr); }

    private String nativeQueryInputFormFieldScript(int formHandle, long annotPtr) { return JniPdfium.nativeQueryInputFormFieldScript(formHandle, annotPtr); }

    private int nativeQueryInputFormFieldMaxLength(int formHandle, long annotPtr) { return JniPdfium.nativeQueryInputFormFieldMaxLength(formHandle, annotPtr); }

    private boolean nativeUpdateInputFormField(int formHandle, long annotPtr, String value) { return JniPdfium.nativeUpdateInputFormField(formHandle, annotPtr, value); }

    private boolean nativeQueryRadioButtonFormField(int formHandle, long annotPtr) { return JniPdfium.nativeQueryRadioButtonFormField(formHandle, annotPtr); }

    private void nativeUpdateRadioButtonFormField(int formHandle, long annotPtr, boolean isCheck) { JniPdfium.nativeUpdateRadioButtonFormField(formHandle, annotPtr, isCheck); }

    private boolean nativeUpdateFreeTextAnnotPdfFile(long docPtr, int pageIndex, String json) { return JniPdfium.nativeUpdateFreeTextAnnotPdfFile(docPtr, pageIndex, json); }

    private String nativeGetFreeTextAnnotApstream(long docPtr, int pageIndex, String contentId) { return JniPdfium.nativeGetFreeTextAnnotApstream(docPtr, pageIndex, contentId); }

    private String nativeGetFreeTextAnnotContent(long docPtr, int pageIndex, String contentId) { return JniPdfium.nativeGetFreeTextAnnotContent(docPtr, pageIndex, contentId); }

    /***************************************************************************************************************************/

    private void nativeCloseDocument(long docPtr) { JniPdfium.nativeCloseDocument(docPtr); }

    /**
     * The result is stored in mPageCount by getPageCount.
     */
    private int nativeGetPageCount(long docPtr) { return JniPdfium.nativeGetPageCount(docPtr); }

    private long nativeLoadPage(long docPtr, int pageIndex) { return JniPdfium.nativeLoadPage(docPtr, pageIndex); }
    private long[] nativeLoadPages(long docPtr, int fromIndex, int toIndex) { return JniPdfium.nativeLoadPages(docPtr, fromIndex, toIndex); }

    private void nativeClosePage(long pagePtr) { JniPdfium.nativeClosePage(pagePtr); }

    private native void nativeClosePages(long[] pagesPtr);

    private native void nativeRenderPage(long pagePtr, Surface surface, int dpi, int startX, int startY,
                                         int drawSizeHor, int drawSizeVer, boolean renderAnnot);

    private void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                               int drawSizeHor, int drawSizeVer, boolean renderAnnot) { JniPdfium.nativeRenderPageBitmap(pagePtr, bitmap, dpi, startX, startY, drawSizeHor, drawSizeVer, renderAnnot); }

    private native long nativeOpenMemDocument(byte[] data, String password);

    /**
     * Declared to throw IOException, which newDocument passes on.
     */
    private long nativeOpenFormDocument(FileDescriptor fd, String password) throws IOException { return JniPdfium.nativeOpenFormDocument(fd, password); }

    private boolean nativeRemovePageAnnot(long pagePtr, int annotType, int pageIndex, final String contentId) { return JniPdfium.nativeRemovePageAnnot(pagePtr, annotType, pageIndex, contentId); }

    private native int nativeWritePdfFile(long docPtr, int fd, String filePath);

    private int nativeAddFreeTextAnnotPdfFile(long docPtr, String json) { return JniPdfium.nativeAddFreeTextAnnotPdfFile(docPtr, json); }

    private native RectF nativeGetFreeTextAnnotRect(long docPtr, int pageIndex, String contentId);

    private native boolean nativeWrite(long docPtr, int fd);

    private int nativeWriteAnnotPdfFile(long docPtr, String filePath) { return JniPdfium.nativeWriteAnnotPdfFile(docPtr, filePath); }

    private boolean nativeSavePdfFile(long docPtr, FileDescriptor fd) { return JniPdfium.nativeSavePdfFile(docPtr, fd); }

    private native boolean nativeSavePrintPdfFile(long docPtr, int fd, String json);

    private SizeF nativeGetPagePointSizeByIndex(long docPtr, int pageIndex) { return JniPdfium.nativeGetPagePointSizeByIndex(docPtr, pageIndex); }

    private int nativeGetPageWidthPixel(long pagePtr, int dpi) { return JniPdfium.nativeGetPageWidthPixel(pagePtr, dpi); }

    private int nativeGetPageHeightPixel(long pagePtr, int dpi) { return JniPdfium.nativeGetPageHeightPixel(pagePtr, dpi); }

    /**
     * Rotation code that the translate methods and getPageRotationInAngle switch on.
     */
    private int nativeGetPageRotation(long pagePtr) { return JniPdfium.nativeGetPageRotation(pagePtr); }

    private native String nativeGetPagePostil(long pagePtr);

    private int nativeGetPageWidthPoint(long pagePtr) { return JniPdfium.nativeGetPageWidthPoint(pagePtr); }

    private RectF nativeGetPageBoundingBox(long pagePtr) { return JniPdfium.nativeGetPageBoundingBox(pagePtr); }

    private int nativeGetPageHeightPoint(long pagePtr) { return JniPdfium.nativeGetPageHeightPoint(pagePtr); }

    private native String nativeGetDocumentMetaText(long docPtr, String tag);

    /**
     * Takes a boxed Long so that getTableOfContents can pass null for the top level. A null result
     * ends the walk.
     */
    private Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr) { return JniPdfium.nativeGetFirstChildBookmark(docPtr, bookmarkPtr); }

    /**
     * A null result ends the sibling chain in recursiveGetBookmark.
     */
    private Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr) { return JniPdfium.nativeGetSiblingBookmark(docPtr, bookmarkPtr); }

    private String nativeGetBookmarkTitle(long bookmarkPtr) { return JniPdfium.nativeGetBookmarkTitle(bookmarkPtr); }

    private long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr) { return JniPdfium.nativeGetBookmarkDestIndex(docPtr, bookmarkPtr); }

    private long[] nativeGetPageLinks(long pagePtr) { return JniPdfium.nativeGetPageLinks(pagePtr); }

    /**
     * Boxed result. When it is null, getPageLinks keeps the link only if a URI is present.
     */
    private Integer nativeGetDestPageIndex(long docPtr, long linkPtr) { return JniPdfium.nativeGetDestPageIndex(docPtr, linkPtr); }

    private String nativeGetLinkURI(long docPtr, long linkPtr) { return JniPdfium.nativeGetLinkURI(docPtr, linkPtr); }

    private RectF nativeGetLinkRect(long linkPtr) { return JniPdfium.nativeGetLinkRect(linkPtr); }

    private Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) { return JniPdfium.nativeGetPageSizeByIndex(docPtr, pageIndex, dpi); }

    private native Point nativePageCoordsToDevice(long pagePtr, int startX, int startY, int sizeX, int sizeY,
                                                  int rotate, double pageX, double pageY);

    private boolean nativeHideAnnot(long pagePtr, long annotationPtr) { return JniPdfium.nativeHideAnnot(pagePtr, annotationPtr); }

    private boolean nativeShowAnnot(long pagePtr, long annotationPtr) { return JniPdfium.nativeShowAnnot(pagePtr, annotationPtr); }

    /**
     * openPage compares this count with PlaybackController.maxPageObjectCount.
     */
    private int nativeGetPageObjectCounts(long pagePtr) { return JniPdfium.nativeGetPageObjectCounts(pagePtr); }

    /**
     * initPageObjectList tests the result for PdfTextPageObject and for type 3.
     */
    private PdfPageObject nativeGetPageObject(long pagePtr, long textPagePtr, int index) { return JniPdfium.nativeGetPageObject(pagePtr, textPagePtr, index); }

    private native byte[] nativeGetImageObjectData(long pageObjectPtr);

    private native PdfImageObjectMetaData nativeGetImageObjectMetaData(long pagePtr, long pageObjectNativePtr);

    private RectF nativeGetPageObjectBounds(long pageObjectPtr) { return JniPdfium.nativeGetPageObjectBounds(pageObjectPtr); }

    private native long nativeLoadTextPage(long docPtr, int pageIndex);
    private long nativeLoadTextPageByPagePtr(long pagePtr) { return JniPdfium.nativeLoadTextPageByPagePtr(pagePtr); }
    private native long[] nativeLoadTextPages(long docPtr, int fromIndex, int toIndex);

    private void nativeCloseTextPage(long textPagePtr) { JniPdfium.nativeCloseTextPage(textPagePtr); }
    private native void nativeCloseTextPages(long[] textPagePtr);

    private native int nativeTextCountChars(long textPtr);

    private native int nativeTextGetUnicode(long textPtr, int index);

    private native int nativeTextGetText(long pageObjectPtr, int start, int count, short[] result);

    private String nativeTextGetPageText(long textPtr) { return JniPdfium.nativeTextGetPageText(textPtr); }

    private native int nativeTextGetBoundedTextLength(long textPtr, double left, double top, double right, double bottom);

    private native int nativeTextGetBoundedText(long textPtr, double left, double top, double right, double bottom, short[] arr);

    private long nativeSearchStart(long textPtr, String query, boolean matchCase, boolean wholeWord) { return JniPdfium.nativeSearchStart(textPtr, query, matchCase, wholeWord); }

    private boolean nativeSearchNext(long searchPtr) { return JniPdfium.nativeSearchNext(searchPtr); }

    private native boolean nativeSearchPrev(long searchPtr);

    private native int nativeCountSearchResult(long searchPtr);

    private int nativeGetCharIndexOfSearchResult(long searchPtr) { return JniPdfium.nativeGetCharIndexOfSearchResult(searchPtr); }

    private void nativeSearchStop(long searchPtr) { JniPdfium.nativeSearchStop(searchPtr); }

    private int nativeTextCountRects(long textPtr, int start, int count) { return JniPdfium.nativeTextCountRects(textPtr, start, count); }

    private native int nativeTextGetCharIndexAtPos(long textPtr, double x, double y, double xTolerance, double yTolerance);

    /**
     * Returns four doubles, which searchPage reads as left, top, right and bottom in native page
     * coordinates.
     */
    private double[] nativeTextGetRect(long textPtr, int rectIndex) { return JniPdfium.nativeTextGetRect(textPtr, rectIndex); }

    /**
     * searchPage passes a char index and a char count here. The text may include \r\n pairs, which
     * it strips before comparing.
     */
    private String nativeTextGetTextString(long textPtr, int rectIndex, int count) { return JniPdfium.nativeTextGetTextString(textPtr, rectIndex, count); }

    private native String nativeGetAnnotTextString(long pagePtr, int pageIndex);

    /**
     * Per-char rect in native coordinates, which initPageObjectList converts.
     */
    private RectF nativeGetPageObjectCharBound(long pageObjectPtr, long textPtr, int charIndex) { return JniPdfium.nativeGetPageObjectCharBound(pageObjectPtr, textPtr, charIndex); }

    private native String nativeQueryFormFieldFlags(int localFormHandle, long annotPtr);

    /**
     * Returns a JSON array of rects that handleAnnotHight parses into YozoRect.
     */
    private String nativeGetHighlightAnnotAttachmentRect(long annotPtr) { return JniPdfium.nativeGetHighlightAnnotAttachmentRect(annotPtr); }

    /**
     * annotTypesJson is a JSON int array, and the reply is parsed as a YozoAnnot array.
     */
    private String nativeGetPageAnnotData(long pagePtr, int pageIndex, String annotTypesJson) { return JniPdfium.nativeGetPageAnnotData(pagePtr, pageIndex, annotTypesJson); }

    private native int nativeGetPageAnnotCount(long pagePtr);


}
