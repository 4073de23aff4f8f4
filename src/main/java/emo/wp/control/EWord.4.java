package emo.wp.control;

import android.graphics.PointF;
import android.view.View;

import app.layout.BorderUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.bean.WpCommentRevisionData;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.comment.CommentListHolder;
import app.comment.VersionItem;
import app.editor.ShapeObject;
import app.editor2.CheckerController;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import layout.view.LayoutRoot;
import app.layout.PageView2;
import app.solid.ListLevel;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.main.MainControl;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.WpCtrlYHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.spgm.SpGmHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.model.RevisionTracker;
import emo.wp.model.TrackRevisionUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.tools.dialogaction.DialogAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class EWord extends SimpleTextView {

    /**
     * Static, so this value is shared by every instance.
     */
    private static int    inputType          = -1;
    private static int    caretForImeType    = -1;
    private              char                echoChar;        // Holds the characters which hides input characters, such as when entering a password value
    private              ListLevel[]         listLevel;        // Holds list level information
    //在某个区域是否修改过
    private transient boolean isNeedRepaint;

    private PointF pointCenter;
    private float[] scrollParams;
    private boolean mHasRevision;

    private long endOffset;
    private long minOffset;
    private int normalTextHeight;
    private int normalTextWidth;
    private int normalViewY;
    private Hashtable properties;
    private long startOffset;
    private int layout;
    private int editType;
    private boolean isDim;
    private boolean isFindSearch;

    public List<Object> getCommentAndRevision(){
        // This is reset on every call, so it only reflects the most recent scan.
        mHasRevision = false;
        Document2 document = getDocument();
        RevisionTracker tracker = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        List<Object> list = new ArrayList<>();
        if (tracker != null) {
            CommentHandler commentHandler = (CommentHandler)document.getHandler((byte)3);
            Object[] revList =
                    tracker.getRevisions1(document, 0, document.getAreaEndOffset(0L), false);
            ShapeObject[] rangeComments = commentHandler.getWordComments();
            // 每条修订占 5 个元素：起点、终点、类型……
            if(revList != null && revList.length > 0 && (revList.length % 5 == 0)){
                int num = revList.length  / 5;
                mHasRevision = true;
                for(int i = 0;i < num;i++){
                    int pos = i * 5;
                    long start = (long) revList[pos];
                    long end = (long) revList[pos + 1];
                    // The type arrives as a signed Byte; masking with 255 maps it to 0..255, so a
                    // stored -1 becomes 255.
                    int  trackTypeNo = ((Byte)revList[pos + 2]).intValue() & 255;
                    list.add(new WpCommentRevisionData(start,end,trackTypeNo, WpCommentRevisionData.DATA_TYPE.DATA_REVISION));
                }
            }
            if(rangeComments != null){
                for(ShapeObject comment:rangeComments){
                    long startPos = this.getDocument().getPosition(comment.getWpCommentStart());
                    long endPos = this.getDocument().getPosition(comment.getWpCommentEnd());
                    list.add(new WpCommentRevisionData(startPos,endPos,comment, WpCommentRevisionData.DATA_TYPE.DATA_COMMENT));
                }
            }
            if (list.size() > 0) {
                // The result is ordered by start offset, and by end offset when starts are equal,
                // so comments and revisions appear interleaved in document order.
                Collections.sort(list,new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        WpCommentRevisionData data1 = (WpCommentRevisionData) o1;
                        WpCommentRevisionData data2 = (WpCommentRevisionData) o2;
                        if ((int) (data1.mStart-data2.mStart)>0) {
                            return 1;
                        }
                        if ((int) (data1.mStart-data2.mStart)<0) {
                            return -1;
                        } else {
                            if ((int) (data1.mEnd-data2.mEnd)>0) {
                                return 1;
                            }
                            if ((int) (data1.mEnd-data2.mEnd)<0) {
                                return -1;
                            }else {
                                return 0;
                            }
                        }
                    }

                });
            }

        }
        return list;
    }



    public int getCommentAndRevisionCount() {
        int count = 0;
        Document2 document = getDocument();
        RevisionTracker tracker = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        if (tracker != null) {
            CommentHandler commentHandler = (CommentHandler) document.getHandler((byte) 3);
            Object[] revList =
                    tracker.getRevisions1(document, 0, document.getAreaEndOffset(0L), false);
            ShapeObject[] rangeComments = commentHandler.getWordComments();
            if (revList != null) {
                // Unlike getCommentAndRevision, this count does not require the length to be a
                // multiple of five; integer division drops any leftover entries.
                count = revList.length / 5;

            }
            if (rangeComments != null) {
                count = count + rangeComments.length;
            }
        }

        return count;
    }

    public int getCommentCount() {
        int count = 0;
        Document2 document = getDocument();
        RevisionTracker tracker = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        // When the tracker is null, the count is 0 even if comments exist.
        if (tracker != null) {
            CommentHandler commentHandler = (CommentHandler) document.getHandler((byte) 3);
            ShapeObject[] rangeComments = commentHandler.getWordComments();
            if (rangeComments != null) {
                count = count + rangeComments.length;
            }
        }
        return count;
    }

    public List<SolidObject> getCommentListData(long start, long End) {
        CommentListHolder commentListHolder = new CommentListHolder();
        List<SolidObject> textObjects = new ArrayList<>();
        SolidObject solidObject =null;
        // Every SolidObject stored under object type 65 in the auxiliary sheet is returned. Null
        // and other entries are skipped.
        int count = ElementUtil.getObjectCount(doc.getAuxSheet(), 65);
        for(int i = 0;i < count;i++){
            Object obj = ElementUtil.getObject(doc.getAuxSheet(), 65, i);
            if(obj != null){
                if(obj instanceof SolidObject){
                    solidObject = (SolidObject)obj;
                    if(solidObject != null){
                        textObjects.add(solidObject);
                    }
                }
            }
        }
        return textObjects;
    }

    public int getCtrlYEditType() {
        return ctrlYEditType;
    }

    private int ctrlYEditType;        // ctrl+Y 操作的类型

    private WpCtrlYHandler ctrlYHandler;

    public WpCtrlYHandler getCtrlYHandler() {
        // Created lazily, so each view owns one handler.
        if (ctrlYHandler == null) {
            ctrlYHandler = new WpCtrlYHandler(this);
        }
        return ctrlYHandler;
    }


    public boolean getDIM() {
        return isDim;
    }

    @Override
    public CheckerController getDefaultSpGmChecker() {
        return defaultChecker;
    }

    @Override
    public char getEchoChar() {
        return echoChar;
    }

    @Override
    public int getEditType() {
        return editType;
    }


    @Override
    public Object getFontAttribute() {
        return DialogAction.getTextCharAttributes(this);
    }

    public FontMetrics getFontMetrics(Font pFont) {
        return null;
    }


    public com.android.java.awt.j getGraphics() {
        return GraphicsContext.createGraphics(getContext(), MainTool.getCanvas());
    }

    /**
     * 高亮颜色
     */
    private int hightColor;

    public int getHightColor() {
        return hightColor;
    }

    @Override
    public LayoutRoot getIRoot(int ptype) {
        return TextControl.getInstance().getIRoot(TextControl.forView(this).getDocument(), ptype);
    }

    @Override
    public AttributeSet2 getInputAttributes() {
        return getViewState().getInputAttributes();
    }

    public int getInputType() {
        return inputType;
    }

    public boolean getIsFindSearch() {
        return isFindSearch;
    }

    /**
     * 查找高亮处理器
     */
    private HighlightPainter fieldHighlighter;


    /**
     * 获取查找高亮处理器
     *
     * @return 查找高亮处理器
     */
    @Override
    public HighlightPainter getFieldHighlighter() {
        if (null == fieldHighlighter) {
            // Created and installed once per view. Later calls return the same painter with its
            // light-gray, non-underlined settings.
            fieldHighlighter = new DocDataHelper(this);
            this.installFieldHighlighter(fieldHighlighter);
            fieldHighlighter.setUnderline(false);
            fieldHighlighter.setHighlighted(false);
            fieldHighlighter.setColor(Color.LIGHT_GRAY);
        }
        return fieldHighlighter;
    }

    /**
     * 合并域高亮处理器
     */
    private HighlightPainter mailMergeHighlighter;

    /**
     * 获取合并域取高亮处理器
     *
     * @return 合并域取高亮处理器
     */
    @Override
    public HighlightPainter getMailMergeHighlighter() {
        if (null == mailMergeHighlighter) {
            // Same lazy, one-time setup as the field highlighter, kept as a separate instance.
            mailMergeHighlighter = new DocDataHelper(this);
            this.installMailMergeHighlighter(mailMergeHighlighter);
            mailMergeHighlighter.setUnderline(false);
            mailMergeHighlighter.setHighlighted(false);
            mailMergeHighlighter.setColor(Color.LIGHT_GRAY);
        }
        return mailMergeHighlighter;
    }


    public boolean getIsNeedRepaint() {
        return isNeedRepaint;
    }


    @Override
    public int getLayoutType() {
        return layout;
    }

    @Override
    public ListLevel getListLevel(byte id) {
        // Returns null when no levels are set or the id is past the end of the array.
        return listLevel != null && listLevel.length > id ? listLevel[id] : null;
    }

    public boolean getMarkRubberMode() {
        GraphicsMediator mediator = getMediator();
        return mediator != null ? mediator.getMarkRubberMode() : false;
    }

    @Override
    public byte getMeasurementUnits() {
        return 1;
    }

    @Override
    public WPShapeMediator getMediator() {
        if(getDocument() == null)
            return null;

        WPShapeMediator m = (WPShapeMediator) getDocument().getHandler((byte) 2);

        // On the first call for this view, a shape view is created, registered, and initialised.
        // This is skipped during EIO conversion.
        if (m != null) {
            if (m.getView(this) == null && !MainControl.forEIOConvert) {

                WPShapeView pLayoutShape = (WPShapeView) getViewState().creatShapeView(this, m);

                // If the shape view cannot be created, null is returned even though the mediator
                // exists.
                if (pLayoutShape == null) {
                    return null;
                }

                m.registerView(pLayoutShape);

                // The first shape view registered becomes the document's shape view. Later views
                // do not replace it.
                if (((WPDocument)getDocument()).getShapeView() == null) {
                    ((WPDocument)getDocument()).setShapeView(pLayoutShape);
                }

                pLayoutShape.initMainView();
            }
        }

        return m;
    }

    @Override
    public long getMinOffset() {
        return minOffset;
    }


    @Override
    public Point getMousePoint() {
        return mouseManager.getMouseState().getPoint();
    }

    public String getName() {
        return "Word";
    }


    public int getNormalTextHeight() {
        return normalTextHeight;
    }

    public int getNormalTextWidth() {
        return normalTextWidth;
    }


    public int getNormalViewY() {
        return normalViewY;
    }

    /**
     * 返回插入点所在段落的文本、段落起点及插入点位置
     *
     * @return Vector
     */
    @Override
    public Vector getOffsetSentence() {
        // The result holds three entries in order: the whole paragraph text, the paragraph start
        // offset, and the caret offset.
        Vector s = new Vector();
        long o = getCaret().getFocusOffset();
        Document2 d = getDocument();
        Element2 e = d.getParagraph(o);
        long n = e.getStartOffset(d);

        String t = d.getTextString(n, e.getEndOffset(d) - n);
        s.add(t);
        s.add(new Long(n));
        s.add(new Long(o));

        return s;
    }


    @Override
    public int getOffsetXforInput() {
        int caretForImeType = EWord.caretForImeType;
        return 0;
    }

    @Override
    public int getOffsetYforInput() {
        return 0;
    }

    @Override
    public float getPageByIndexHeight(int index) {
        float y;
        // A non-negative index is treated as a vertical position in view pixels and divided by
        // zoom, so 1500 at zoom 1.5 looks up y 1000. A negative index uses the current scroll
        // position instead. The result is 0 when no page is found there.
        if (index >= 0) {
            y = (index / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, 0, y);
            if (p != null) {
                return p.getHeight();
            }
        } else {
            y = (getScrollY() / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, (getScrollX() / getZoom()), y);
            if (p != null) {
                return p.getHeight();
            }
        }
        return 0;
    }

    @Override
    public int getPageCount() {
        return BorderUtil.countPages(this);
    }

    @Override
    public int getPageIndex(int index) {
        float y;
        // Same lookup as getPageByIndexHeight. The page index is returned 1-based, and 0 means no
        // page.
        if (index >= 0) {
            y = (index / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, 0, y);
            if (p != null) {
                return p.getPageIndex() + 1;
            }
        } else {
            y = (getScrollY() / getZoom());
            PageView2 p = BorderUtil.findPageAt(this, (getScrollX() / getZoom()), y);
            if (p != null) {
                return p.getPageIndex() + 1;
            }
        }
        return 0;
    }

    public int getPageIndexCenterPos() {
        float zoom = this.getZoom();
        float scrollY = this.getScrollY();
        float centerX = ((scrollY + this.getWidth() / 2.0f) / zoom);
        float topY = (scrollY / zoom);
        float bottomY = ((scrollY + this.getHeight()) / zoom);
        int first = BorderUtil.getFirstPageIndex(this, 0);
        PageView2 page = BorderUtil.findPageAt(this,
                centerX, topY);
        PageView2 page2 = BorderUtil.findPageAt(this,
                centerX, bottomY);
        if (page == null || page2 == null) {
            return 0;
        } else {
            if (page != page2) {
                // 取可见高度最大的页
                float hs = 0;
                PageView2 v = page;
                while (v != null) {
                    float h = v.getHeight();
                    float y = v.getY()
                            + BorderUtil.computePageOffset(v, first, 1);
                    // A page starting within one unit above the top edge is not trimmed. Otherwise
                    // the part above the view is removed: with a page height of 1000, y 200 and
                    // topY 700, the visible height is 500.
                    if (Math.ceil(y) < Math.floor(topY - 1)) {
                        h = h - (topY - y);
                    }
                    y = y + v.getHeight();
                    // The part below bottomY is removed the same way.
                    if (y > bottomY) {
                        h = h - (y - bottomY);
                    }
                    if (h > hs) {
                        hs = h;
                        page = v;
                    }
                    // The walk stops at the page under the bottom edge. The result is 1-based, and
                    // 0 means no page was found at the top or bottom edge.
                    if (v == page2) {
                        break;
                    } else {
                        v = (PageView2) v.getNextView();
                    }
                }
                return page.getPageIndex() + 1;
            } else {
                return page.getPageIndex() + 1;
            }
        }
    }

    @Override
    public Rectangle getPageRect(ShapeObject pShape, boolean bBeginPage,
                                 Rectangle intersect) {
        long o = WPShapeUtil.getShapeOffset(getDocument(), pShape);
        // The page rectangle is written into the passed rectangle, and that same object is
        // returned.
        BorderUtil.computePageRect(o, false, intersect, this);
        return intersect;
    }

    // 获取页面设置的宽度
    public float getPageWidth() {
        float pagewidth;
        SelectionHandler shd = getCaret();

        if (shd == null) {
            pagewidth = 595.35f * Units.scale - 240f;
            pagewidth = pagewidth * (842.95f * Units.scale / 1122.6f);
        } else {
            PageView2 pv = BorderUtil.findPageAtOffset(this,
                    shd.getFocusOffset());
            if (pv != null) {
                pagewidth = pv.getWidth() - pv.getLeftMargin()
                        - pv.getRightMargin();

                float phh = pv.getHeight();

                // The text width is scaled by (page height - 150) / 970. A page 800 wide with 100
                // margins on each side and height 1120 keeps 600 * 970 / 970 = 600.
                pagewidth = pagewidth * (phh - 150f) / 970f;
            } else {
                pagewidth = 595.3f * Units.scale - 240f;
                pagewidth = pagewidth * (842.95f * Units.scale / 1122.6f);
            }
        }
        // The result is never below 350, whichever branch produced it.
        if (pagewidth < 350) {
            pagewidth = 350;
        }

        return pagewidth;
    }

    /**
     * 获得此文档所处的滚动条的尺寸。可视范围区域。
     */
    @Override
    public Rectangle getParentBounds() {
        View parent = (View) getParent();
        if (parent == null) {
            return getVisibleRect();
        }
        // The size comes from the parent, and the position from the visible rectangle. Without a
        // parent, the visible rectangle is returned unchanged.
        Rectangle rect = new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
        Rectangle VisibleR = getVisibleRect();
        rect.x = VisibleR.x;
        rect.y = VisibleR.y;
        return rect;
    }

    @Override
    public synchronized Object getProperty(String key) {
        // Returns null until a property table exists.
        if (properties == null) return null;
        return (properties.get(key));
    }

    /**
     * 获取实际编辑区域
     */
    @Override
    public com.android.java.awt.geom.m getRealEditRect(ShapeObject pShape, Point ptView) {
        com.android.java.awt.geom.m rc = WPShapeUtil.getRealEditRect(this, pShape, ptView);
        return rc;
    }

    @Override
    public int getRealPageCount() {
        return BorderUtil.countRealPages(this);
    }

    /**
     * 获取修订列表数据
     */
    protected ArrayList<VersionItem> getReviseListData() {

        Document2 document = getDocument();
        ArrayList<VersionItem> revises = new ArrayList<VersionItem>();
        WPStyleManager sm = (WPStyleManager) document.getAttributeStyleManager();
        for (int i = 0; i < document.getSectionCount(); i++) {
            Element2[] paras = document.getParagraphs0(document.getSectionElement(i));
            for (int j = 0; j < paras.length; j++) {
                long ofs = paras[j].getStartOffset(document);
                long end = paras[j].getEndOffset(document);
                while (ofs < end) {
                    Element2 e = doc.getLeaf(ofs);
                    if (e != null) {
                        // The offset is advanced past the leaf before the items are built, so the
                        // leaf's start is recovered below as ofs minus the text length.
                        ofs += (long) e.getText().length();

                        int[] attrs = sm.getRevision(e);
                        if (attrs != null) {
                            int count = sm.getRevisionCount(attrs);
                            for (int k = 0; k < count; k++) {
                                VersionItem ri = new VersionItem();
                                int type = sm.getRevisionType(attrs, k);
                                ri.setType(type);
                                ri.setId(sm.getRevisionTime(attrs, k));
                                String name = sm.getRevisionAuthor(attrs, k);
                                ri.setName(name);
                                // The "date" field of a VersionItem holds the leaf's start offset.
                                // The merge check and the final sort both rely on this.
                                ri.setDate(ofs - e.getText().length());
                                // Only type 12 carries a format description as its hint.
                                if (type == 12) {
                                    String desc = getRevisionFormatInfo(e, paras[j]);
                                    ri.setHint(desc);
                                }

                                if (getDocument().getAttributeStyleManager().getAutoshape(e) > 0) {
                                    ri.setText(getResources().getString(R.string.yozo_revision_delete_object));
                                } else
                                    ri.setText(e.getText());

                                int find = 0;
                                for (int w = 0; w < revises.size(); w++) {
                                    VersionItem item = (VersionItem) revises.get(w);
                                    //如果与前部文字相邻接，则合并
                                    if ((item.getDate() + item.getText().length() == ri.getDate()
                                            && ri.getName().equals(item.getName()) && ri.getType() == item.getType())) {
                                        revises.get(w).setId(ri.getId());
                                        ((VersionItem) revises.get(w)).setText(item.getText() + ri.getText());
                                        find = 1;
                                        break;
                                    }
                                }
                                if (find == 0)
                                    revises.add(ri);
                            }
                        }
                    }
                }
            }
        }

        RevisionTracker handler = ((TrackHandler) document.getHandler((byte) 22)).getTrackerFind();
        //-1-表示所有修订类型。
        ShapeObject[] shapes = WPShapeUtil.getAllObjects(doc);
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i].getDataByPointer() instanceof TextObject) {
                    long start = WPShapeUtil.getShapeOffset(doc, (SolidObject) shapes[i]);
                    TextObject text = (TextObject) shapes[i].getDataByPointer();
                    if (text != null && text.hasContent()) {
                        long from = text.getStartOffset();
                        long to = text.getEndOffset();
                        Object[] rves = null;
                        // Revisions are looked up only when both text-box bounds are positive. A
                        // text box with no revisions adds nothing.
                        if (from > 0 && to > 0) {
                            rves = handler.getRevisionsInRange(doc, from, to, (byte) -1, true);
                        }
                        if (rves != null) {
                            ArrayList<VersionItem> textListData = new ArrayList<VersionItem>();
                            // The parent item sits at the anchor offset of the text box, so after
                            // sorting, all of its revisions are grouped at that position.
                            VersionItem ri = new VersionItem();
                            ri.setDate(start);
                            for (int j = 0; j < rves.length / 5; j++) {
                                int type;
                                int pos = j * 5;
                                long start1 = (Long) rves[pos];
                                long end = (Long) rves[pos + 1];
                                int authorNo = ((Byte) rves[pos + 2]).intValue() & 255;
                                long[] objs = new long[3];
                                objs[0] = start1;
                                objs[1] = end;
                                type = authorNo;
                                objs[2] = type;
                                Object[] objects = TrackRevisionUtil.getRevisionData(objs, start1, this);
                                VersionItem vItem = new VersionItem();
                                vItem.setDate(start1);
                                vItem.setName((String) objects[0]);
                                vItem.setId((Long) objects[1]);
                                vItem.setType(type);
                                if (type == 12) {
                                    vItem.setHint((String) objects[2]);
                                }
                                vItem.setText((String) objects[2]);
                                ri.addChild(vItem);
                                Loger.d("", start + "");
                            }
                            revises.add(ri);
                        }
                    }
                }

            }
        }

        if (revises.size() > 0) {
            Collections.sort(revises, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    VersionItem data1 = (VersionItem) o1;
                    VersionItem data2 = (VersionItem) o2;
                    if ((int) (data1.getDate() - data2.getDate()) > 0) {
                        return 1;
                    }
                    if ((int) (data1.getDate() - data2.getDate()) < 0) {
                        return -1;
                    } else {
                        if ((int) (data1.getDate() - data2.getDate()) > 0) {
                            return 1;
                        }
                        if ((int) (data1.getDate() - data2.getDate()) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }

            });
        }

        //flat the revision data.
        ArrayList<VersionItem> revs = new ArrayList<>();
        // A parent that has children is replaced by its children in their original order. Items
        // without children are kept as they are.
        for (int i = 0; i < revises.size(); i++) {
            VersionItem item = revises.get(i);
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                revs.addAll(item.getChildren());
            } else {
                revs.add(item);
            }
        }

        return revs;
    }


    public PointF getScalePointCenter() {
        return pointCenter;
    }

    private IYozoApplication.AppScrollInterface scrollInterface;

    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return scrollInterface;
    }

    public float[] getScrollParams() {
        // Writes into the shared scrollParams array, which must already hold at least three
        // entries; callers get the same array back, and the next call overwrites it. In fit-screen
        // mode the normal view offset, scaled by zoom, is removed: content height 5000,
        // normalViewY 125 and zoom 2 give 5000 - 100 * 2 = 4800.
        scrollParams[0] = this.isFitScreenView() ? Math.round(this.getContentHeight() -
                (this.getNormalViewY() - 25) * this.getZoom()) : this.getContentHeight();
        scrollParams[1] = this.isFitScreenView() ?
                Math.round(this.getScrollY() - this.getNormalViewY() * this.getZoom()) : this.getScrollY();
        scrollParams[2] = this.getHeight();
        return scrollParams;
    }

    @Override
    public String getSelectedText() {
        String selText = "";
        // Works the same whichever way the selection was made. Returns an empty string when the
        // selection is collapsed or the read gives null.
        long start = Math.min(caret.getFocusOffset(), caret.getAnchorOffset());
        long end = Math.max(caret.getFocusOffset(), caret.getAnchorOffset());
        if (start != end) {
            selText = getText(start, end - start);
        }
        return (selText != null ? selText : "");
    }

    @Override
    public long getSolidObjectOffset(Point p) {
        return ErrorSink.findSolidObjectOffset(this, p);
    }

    protected SpGmHandler spgm;

    public SpGmHandler getSpGmHandler() {
        // Created lazily, one per view.
        if (spgm == null) {
            spgm = new SpGmHandler(this);
        }
        return spgm;
    }

    @Override
    public boolean getSpecialInputMark() {
        return specialInputMark;
    }

    @Override
    public String getText() {
        String text;
        TextObjectEditor textEditor = this.textObject;
        // While a text object is being edited, its text is returned instead of document text.
        if (textEditor != null) {
            text = textEditor.getTextString();
        } else {
            Document2 doc = this.getDocument();
            if (doc == null) {
                text = "";
            } else {
                // When no text object is being edited, this returns the word around the selection
                // start. The end is one before the word end, so a start of 10 and a word end of 16
                // read offsets 10 to 14.
                long start = EditDispatcher.getWordStart(doc, this.getSelectionStart());
                long end = EditDispatcher.getWordEnd(doc, start) - 1;
                text = this.getText(start, end - start);
            }
        }
        return text;
    }


    @Override
    public String getText(long offset, long len) {
        // Returns an empty string when there is no document.
        if (getDocument() == null)
            return "";
        return getDocument().getTextString(offset, len);
    }

}
