/*
 * Declares layout and paste helpers that an editor calls with an explicit Document2 or
 * SimpleTextView as context. Paste paths cover text boxes, style lists, clip items, HTML into a
 * DoorsWorkbook and linked solid objects. Geometry methods map shapes and offsets to page points,
 * rectangles and layout views. Query methods test offset ranges for comments, notes, autoshapes
 * and HF content. createHandler returns a DocumentHolder, so its result exposes the document and a
 * dispose call.
 */
package app.editor.control;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.solid.ListLevel;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;
import layout.view.LayoutView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图排版辅助接口.
 */
public interface WordPageHelper {

    void setPasteTextBox(ShapeObject ddo);

    void pasteForSolidObjectLink(ShapeObject[] objects, ShapeObject[] objects2);

    int getViewDirection(ShapeObject shape);

    /**
     * Forms a pair with setFireViewEventForPasteLink, both concerning view events during
     * paste-link handling.
     */
    void startViewEventForPasteLink();

    float getShapeAbsolutePosition(ShapeObject shape, int aBSITE_X, int x);

    boolean isInSamePageForGraphics(SimpleTextView ctext, long doors, Point2D p);

    LayoutView getPageViewForGraphics(SimpleTextView ctext, long doors, boolean b);

    ShapeObject[] getWordCommentsForPG(Document2 doc, long off1, long off2);

    boolean isDefaultHF(Document2 doc, Element2 ele);

    /**
     * Takes origin as a short array together with count and two Integer lists, and returns a short
     * array.
     */
    short[] pasteStyleList(Document2 doc, DocumentMetadata docMD, int count,
            short[] origin, ArrayList<Integer> list, ArrayList<Integer> list2);

    void resetFontSizeForGraphics(ShapeObject shape);

    /**
     * Overload taking a Point; the overload further down takes a long offset named doors instead.
     */
    Point2D getPagePointForGraphics(SimpleTextView ctext, Point p);

    void copyForSolidObjectLink(ShapeObject[] objs, ShapeObject[] objs8);

    LayoutView getLineViewForPG(SimpleTextView ctext, long doors, boolean b);

    // 粘贴
    void paste(SimpleTextView wd, ClipItem item, long[] select);

    /**
     * Range query over offsets s to e, like findNoteSortIndex and hasCommentForPg, which take dot
     * and mark.
     */
    boolean hasAutoshape(Document2 doc, long s, long e);

    // 得到对象框对应的矩形
    Rectangle getObjectPageRectForGraphics(ShapeObject shape, EditHandler shapeEW);

    // 获取对象的页码坐标
    Point2D getPagePointForGraphics(SimpleTextView ctext, long doors);

    void createBookmarkForDestdoc(HyperLink hl, DoorsSheet sheets);

    void setFireViewEventForPasteLink(boolean b);

    Rectangle getPageRectForGraphics(float x, float y, Rectangle r, SimpleTextView ctext);

    int findNoteSortIndex(Document2 doc, long dot, long mark);

    int copyStyleForPG(Document2 doc, int count, DocumentMetadata docMD);

    ShapeObject getTextBoxByOffset(Document2 doc, long doors, boolean b);

    boolean hasCommentForPg(Document2 doc, long dot, long mark);

    /**
     * 判断是否有页眉或页脚.
     */
    boolean hasHF(Document2 doc, long char1);

    boolean selectCaret2LR(SimpleTextView wd);

    /**
     * Returns a DocumentHolder for the given compType and doc; DocumentHolder offers getDocument
     * and dispose.
     */
    DocumentHolder createHandler(int compType, Document2 doc);

    void updateDateAndTimeForSS(Document2 doc);

    boolean isSolidObjectInComment(EditorController controller, ShapeObject comment);

    Object getPlaceHolderText(ListLevel shareLib, boolean b);

    void updateDateSource4Import(DoorsWorkbook rs, DoorsWorkbook rs2, int[] range, int[] range8);

    /**
     * pageRects is a raw List, so its element type is not checked at compile time.
     */
    void initWatermarkDlg(SimpleTextView ctext, List pageRects);
    
    void adjustListTextRangeForSS(ComposeElement range, Document2 doc);

	void htmlToWP(DoorsWorkbook rs, ClipItem clip, long mark, long dot);

	void setHlightState(boolean b);

	boolean updateForSS(Document2 doc, int[] bObject);

}
