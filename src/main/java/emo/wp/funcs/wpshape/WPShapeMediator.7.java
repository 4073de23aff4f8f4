package emo.wp.funcs.wpshape;

import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import app.editor2.EditWordHolder;
import app.editor2.SelectionHandler;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import app.solid.SolidLinkUtils;
import app.layout.BorderUtil;
import app.layout.PageView2;
import app.ui.labels2.MenuLabels;
import emo.commonkit.CommonUtil;
import emo.commonkit.ShapeHelper;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipItem;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {
    private int layerSize;
    private List<Object> list;
    private SimpleTextView textEditor;
    private Hashtable viewCollection;
    private int[] shapeLayers;
    protected WPDocument doc;
    /**
     * Copies every selected shape that has a non-negative column into the clip binder's sheet. It
     * also records each copy's location point, text ranges and preview pictures. Returns null when
     * no shape has a column, and clipInfo is then left unchanged.
     */
    public WPClipItemInfo copyShapeOfSelected(Document2 doc,
            ClipItem clipItem, WPClipItemInfo clipInfo, ShapeObject[] shapes) {
        this.revertPasteNum();
        DoorsSheet sheet1 = doc.getAuxSheet();
        int auxSheetId = sheet1.getID();
        clipInfo.getClipBinder().getSheet(doc.getSysSheet().getID());
        DoorsSheet sheet2 = clipInfo.getClipBinder()
                .getSheet(auxSheetId);
        int app;
        ShapeObject[] shapes_from = new ShapeObject[shapes.length];
        List<WPClipItemInfo> textObjectNodes = new ArrayList<WPClipItemInfo>();
        ArrayList<Integer> chunk = null;
        Hashtable<Integer, double[]> pts = null;
        int j = 0;
        int count = shapes.length;
        // Shapes with a negative column are skipped and j does not advance, so entries 0..j-1 of
        // shapes and shapes_from end up as compacted pairs of original and copy.
        for (int i = 0; i < count; i++) {
            int column = shapes[i].getColumnNumber();
            if (column >= 0) {
                if (chunk == null) {
                    chunk = new ArrayList<Integer>();
                }
                int c1 = AttrUtil.copyObject(sheet1,
                        49, column, clipInfo
                                .getClipBinder(), 49,
                        -1, 268435456);
                // This overwrites the caller's shapes array in place with the object read back
                // from sheet1 at the same column.
                shapes[j] = (ShapeObject) ElementUtil
                        .getObject(sheet1,
                                49,
                                column);
                shapes_from[j] = (ShapeObject) ElementUtil.getObject(sheet2,
                        49, c1);
                // The copy gets the column it was given in the clip sheet (c1), not the source
                // column, so later lookups on the clip side find it.
                shapes_from[j].setColumnNumber(c1);
                Point2D pt = ((SolidObject) shapes_from[j])
                        .locationPoint;
                if (pt != null) {
                    if (pts == null) {
                        pts = new Hashtable<Integer, double[]>();
                    }
                    // Points are stored as {x, y} keyed by the copy's column. The table stays null
                    // when no copy has a location point, and that null is what reaches
                    // setSolidLocationPointTable.
                    pts.put(c1, new double[] { pt.getX(), pt.getY() });
                }
                // Each copied shape adds three ints to chunk: a fixed first value, the column type
                // 49 and the new column. Two copied shapes give six entries.
                int[] chth = new int[3];
                chth[0] = 1769472;
                chth[1] = 49;
                chth[2] = c1;
                for (int c : chth) {
                    chunk.add(c);
                }
                // app is the outer shape's type and keeps that value while its children are
                // scanned, so the test at 144 still checks app == 9 against the outer shape.
                app = shapes[j].getObjectType();
                if (app == 21) {
                    clipInfo.setFlag(
                            4,
                            true);
                } else if (clipItem != null && (app == 3 || app == 14 || app == 9)) {
                    int objId = shapes_from[i].getObjectID();

                    com.android.java.awt.p img = ShapeHelper
                            .renderObjects(
                                    new ShapeObject[] { shapes_from[i] }, true);
                    if (img != null) {
                        CopyHelper2.addPicture(img, clipItem,
                                        objId, -1);
                    }

                }
                ShapeObject[] objects;
                if (shapes[j].isComposite()) {
                    objects = shapes[j].getObjects();
                } else {
                    objects = new ShapeObject[] { shapes[j] };
                }
                // A composite shape's children are scanned one by one, and a plain shape is
                // treated as a one-element group. Text copying and picture rendering therefore run
                // once per child.
                for (int k = 0, length = objects.length; k < length; k++) {
                    ShapeEditor editor = objects[k].getDataByPointer();
                    if (editor != null && editor instanceof TextObject) {
                        TextObject ro = (TextObject) editor;
                        ComposeElement root = ro.getRange();
                        WPClipItemInfo info1 = (WPClipItemInfo) doc.copy(clipInfo.getClipBinder(), root);
                        textObjectNodes.add(info1);
                    }
                    int app1 = objects[k].getObjectType();
                    if ((app1 == 14) || (app1 == 3)) {
                        clipInfo.setFlag(
                                12, true);
                    }
                    if (clipItem != null && (app1 == 14 || app1 == 3 || app == 9)) {
                        int objId = shapes_from[i].getObjectID();

                        com.android.java.awt.p img = ShapeHelper
                                .renderObjects(new ShapeObject[] { objects[k] },
                                        true);
                        if (img != null) {
                            CopyHelper2.addPicture(img, clipItem,
                                            objId, -1);
                        }

                    }
                }
                j++;
            }
        }
        if (chunk == null) {
            return null;
        }

        // Relinking, shape copying and link copying run only after every copy exists, so links
        // between selected shapes can be matched to their copies.
        ShapeHandleUtil.relinkShapes(shapes, shapes_from);
        sheet1.getParent().getShapeCopier()
                .copyShapes(clipItem, sheet1, shapes,
                        shapes_from);
        SolidLinkUtils.copyLinks(shapes, shapes_from);
        // Paste-link is turned off when the first copy's offset lies inside the paste-link
        // handler's range.
        if(doc.existHandler(1)){
        	PasteLinkHandler handler = (PasteLinkHandler)doc.getHandler(1);
        	if(handler.isInsideRange(WPShapeUtil.getShapeOffset(doc, shapes_from[0])))clipItem.setCanPasteLink(false);
        }
        // Sheets of app type 0 never allow paste-link.
        if (sheet1.getAppType() == 0)
            clipItem.setCanPasteLink(false);
        clipInfo.addAutoshapeRoots(WPClipItemInfo.convertCliptoData(chunk,
                auxSheetId, 1));
        if (textObjectNodes.size() > 0) {
            clipInfo.addTextObjectNodes((WPClipItemInfo[]) textObjectNodes
                    .toArray(new WPClipItemInfo[0]));
        }
        clipInfo.setSolidLocationPointTable(pts);
        return clipInfo;
    }

    /**
     * Only text objects whose start and end offsets are both known are updated.
     */
    @Override
    protected void copyTextFormat(ShapeObject shape) {
        ShapeEditor editor = shape.getDataByPointer();
        if (editor instanceof TextObject) {
            TextObject ro = (TextObject) editor;
            SimpleTextView tv = ro.getEWord();
            long start = ro.getStartOffset();
            long end = ro.getEndOffset();
            if (start != -1 && end != -1) {
                long[] range = new long[] { 1, 0, start + 0,
                        end + 0 };
                SolidLinkUtils.updateWordInfo(tv, range, true);
            }
        }
    }

    @Override
    public void cut(ShapeObject shape) {
        SimpleTextView tv = this.getWord();
        if (tv != null) {
            tv.getActionManager().editCut(tv);
        }
    }

    /**
     * The copy must come before the removal; otherwise the range would already be empty. The
     * selections returned are the copy's.
     */
    @Override
    public int[][] cut(Document2 doc, long start, long end,
            DocumentMetadata metadata) {
        int[][] sels = this.copy(doc, start, end, metadata);
        this.remove(start, end);
        this.revertPasteNum();
        return sels;
    }

    /**
     * Does nothing without a view or while the text view converts a clip item to a picture. The
     * base deselection runs only for component types 14, 12 and nested editors.
     */
    @Override
    public void deSelectAll(boolean sendEvent) {
    	if(view==null) return;
        SimpleTextView tv = ((WPShapeView) view).getWord();
        if (tv.isClipItemToPic())
            return;
        this.getSelectedObjects();
        int componentType = tv.getComponentType();
        if ((componentType == 14)
                || (componentType == 12)
                || TextControl.isNestedEditor(componentType)) {
            super.deSelectAll(sendEvent);
        }
        // The shape mouse flag is kept only in shape mode 4.
        if(MainApp.getInstance().getShapeMode()!=4){
        	tv.setShapeMouseFlag(false);
        }
    }

    /**
     * Table, comment and editor state is captured before deleting, because the shapes are gone
     * afterwards.
     */
    @Override
    public void delete(ShapeObject shape) {
        SimpleTextView tv = getWord();
        if (tv != null) {
        	ShapeObject[] temps =tv.getMediator().getSelectedObjects();
        	if(temps==null)return;
        	tv.initActiveCompoundEdit();
            long pos = SelectionOps.getObjectsOffset(doc, temps);
            boolean isSelectInEditor = WPShapeUtil.isObjectInEditor(temps[0]);
            //当前浮动对象是否位于表格内部
            boolean isObjectInTable = TextControl.isInTable(tv,pos);
            //当前浮动对象是否位于批注框内部
            boolean inComment = WPShapeUtil.isInComment(doc,pos);
            UndoEdit2 ue = tv.getMediator().deleteSelectObjects(doc.isCutRemove());
            //获取删除后光标应该放置的偏移位置
            pos = SelectionOps.getObjectsOffset(doc,temps);
            // The caret is moved and a text box at the old anchor is reselected, except inside a
            // tracked-revision editor, a comment or a table.
            if(!((isSelectInEditor && doc.isTrackRevisions()) || inComment || isObjectInTable)){
            	ShapeObject shapObj = WPShapeUtil.getTextBoxByOffset(WPShapeUtil.getShapeOffset(tv.getDocument(), temps[0]));
                if(shapObj != null){
                    shapObj.setSelected(true);
                    tv.getMediator().synchronizeState(shapObj);
                }
                // Insert mode is off while selecting, so selectAt places the caret without
                // inserting, and auto-scroll is off so the view does not jump. Insert mode is
                // restored afterwards.
                tv.getCaret().setInsertMode(false);
                tv.getCaret().selectAt(pos, false);
            	tv.getCaret().setAutoScroll(false);
            	tv.getCaret().setInsertMode(true);
            }
            tv.setAdjustVisible(true);
            doc.fireUndoableEditUpdate(ue);
    		tv.startViewEvent();
            tv.fireUndoableEditUpdate(MenuLabels.clear);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        shapeLayers = null;
        textEditor=null;
        viewCollection=null;
    }

    protected void doBeforeRemove(Vector<ShapeObject> body) {
    }

    /**
     * Returns unless the view is ink-marking. Yutong modes 2 and 6 keep the mark state.
     */
    @Override
    public void endInkMark() {
    		if (view.isInkMark() == false)
    			return;
    		if(this.getYutongMode() != 2 &&
    				this.getYutongMode() != 6){
    			this.getView().setInsertMark(false);
    			this.setSelectMarkMode(false);
    			this.setMarkRubberMode(false, false);
    			if(this.getWord() != null)
    				this.getWord().setShapeMouseFlag(false);
    			this.synchronizeState(getSelectedObjects());
    		}
    }

    /**
     * Ink marking is cleared first, then any mark modes are ended, and the caret collapses to its
     * focus offset.
     */
    @Override
    public void endMark() {
        this.getView().setInkMark(false);
        if (this.getView().isInsertMark())
            this.endInkMark();
        if (this.isSelectMarkMode())
            this.setSelectMarkMode(false, false);
        if (this.getMarkRubberMode())
            this.setMarkRubberMode(false, false);
        SimpleTextView wpe = this.getWord();
        if (wpe != null) {
            SelectionHandler caret = wpe.getCaret();
            caret.selectOffset(caret.getFocusOffset());
        }
        this.synchronizeState(this.getSelectedObjects());
    }

	/**
	 * Always returns 0, whatever the range.
	 */
	@Override
	public long filter(long start, long end) {
		return 0;
	}

    /**
     * The event is handed to putEvent only after the model has fired it.
     */
    public void fireStateChangeEvent(ShapeChangeEvent event) {
        this.model.fireStateChangeEvent(event);
        ShapeChangeEvent.putEvent(event);
    }

    public void fireStateChangeEvent2(ShapeChangeEvent event,
            boolean updateImmediately) {
        ((WPShapeModel) this.model).fireStateChangeEvent(event,
                updateImmediately);
        ShapeChangeEvent.putEvent(event);
    }

    @Override
    public DoorsSheet getActiveCellSheet() {
        return this.getDocument().getAuxSheet();
    }

    @Override
    public int getAppType() {
        return 1;
    }

    public float getCanvasWidth(ShapeObject obj) {
        long pos = this.getWord().getCaret().getFocusOffset();
        return this.getCanvasWidth(obj, pos);
    }

    @Override
    public int getDefaultColumn() {
        return 11;
    };

    public int getDefaultTextAttr(Document2 doc) {
        short[] area = new short[0];
        return ElementUtil.getAttrTable(doc)
                .addAttributes(area, 268435470);
    }

    /**
     * A missing field-count cell counts as 0.
     */
    @Override
    public int getDocFieldCount() {
        Object obj = this.getActiveCellSheet().getParent().getDoorsSheet(
                600001).getDoorsUnit(
                4,
                200);
        return obj == null ? 0 : (Integer) obj;
    }

    /**
     * An assigned doc field takes precedence over the model's document.
     */
    @Override
    public Document2 getDocument() {
    	if (doc != null)
    		return doc;
    	else 
    		return ((WPShapeModel) this.getModel()).getDocument();
    }

    public int getFlag() {
        return 2;
    }

    public int getHandlerType() {
        return 2;
    }

    /**
     * Page coordinates are in view pixels and are divided by zoom before being added to the shape
     * position. For example, zoom 2, page x 200 and shape x 10 probe x = 10 + 100 = 110.
     */
    public long getInsertObjectOffset(ShapeObject shape) {
        SimpleTextView tv = this.getWord();
        Document2 doc = tv.getDocument();
        float zoom = tv.getZoom();
        float x = shape.getPageX();
        float y = shape.getPageY();
        // A shape with no page position (NaN) falls back to the view location.
        if (Float.isNaN(x) || Float.isNaN(y)) {
        	Point2D canvasPt = this.view.getViewLocation();
        	x = (float) canvasPt.getX();
        	y = (float) canvasPt.getY();
        }
        long pos = BorderUtil.getOffsetAt(tv,
                (float) (shape.getX() + x / zoom),
                (float) (shape.getY() + y / zoom));
        pos = pos < 0 ? 0 : pos; // 如果放在文档最左端坐标可能为负值
        Point pt = new Point();
        // x and y are replaced only when both differ from this view's location; a match on either
        // axis keeps the page coordinates.
        if (x != getView(tv).getViewLocation().getX()
                && y != getView(tv).getViewLocation().getY()) {
            x = (float) getView(tv).getViewLocation().getX();
            y = (float) getView(tv).getViewLocation().getY();
        }
        pt.setLocation(x, y);
        // When the hit offset is on a different page from the point, the page under the point is
        // looked up, probing 5 units below its top.
        if (!WPShapeUtil.isInSamePage(tv, pos, pt)) {
            PageView2 pv = BorderUtil.getPageViewAt(tv, (float) pt
                    .getX()
                    / zoom, (float) pt.getY()
                    / zoom + 5);
            if (pv != null) {
                // For right-aligned wrapped pictures the probe uses the shape's right edge instead
                // of its left.
                if (BorderUtil.getAlignType(tv, 0) == 47
                        && SelectionOps.isRightAlignedWrap(tv)) { // 右对齐的环绕文字图片
                    long pos2 = BorderUtil.getOffsetAt(tv,
                            (float) (shape.getX() + shape.getWidth() + x / zoom),
                            (float) (shape.getY() + y / zoom));
                    // A fallback offset is used only when it has the same offset type as pos, so
                    // the result stays in the same kind of text.
                    if (pos2 != -1 && ElementFactory.getOffsetType(pos) == ElementFactory.getOffsetType(pos2)) {
                        return pos2;
                    }
                } else {
                    long pos2 = pv.getStartOffset2();
                    if (pos2 != -1 && ElementFactory.getOffsetType(pos) == ElementFactory.getOffsetType(pos2)) {
                        return pos2;
                    }
                }
            }
        }
        pos = WPShapeUtil.adjustOffset(doc, checkShapeOffset(pos));
        return pos;
    }

    /**
     * Same as getInsertObjectOffset, but it always uses the view location and ignores the shape's
     * page X/Y.
     */
    public long getInsertObjectOffset1(ShapeObject shape) {
        SimpleTextView tv = this.getWord();
        Document2 doc = tv.getDocument();
        float zoom = tv.getZoom();
		Point2D canvasPt = this.view.getViewLocation();
        long pos = BorderUtil.getOffsetAt(tv, shape.getX() + (float) canvasPt.getX() / zoom,
                shape.getY() + (float) canvasPt.getY() / zoom);
        pos = pos < 0 ? 0 : pos; // 如果放在文档最左端坐标可能为负值
        Point pt = new Point();
        pt.setLocation(canvasPt.getX(), canvasPt.getY());
        if (!WPShapeUtil.isInSamePage(tv, pos, pt)) {
            PageView2 pv = BorderUtil.getPageViewAt(tv, (float) pt
                    .getX()
                    / zoom, (float) pt.getY()
                    / zoom + 5);
            if (pv != null) {
                if (BorderUtil.getAlignType(tv, 0) == 47
                        && SelectionOps.isRightAlignedWrap(tv)) { // 右对齐的环绕文字图片
                    long pos2 = BorderUtil.getOffsetAt(tv,
                            shape.getX() + shape.getWidth() + (float) canvasPt.getX() / zoom,
                            shape.getY() + (float) canvasPt.getY() / zoom);
                    if (pos2 != -1 && ElementFactory.getOffsetType(pos) == ElementFactory.getOffsetType(pos2)) {
                        return pos2;
                    }
                } else {
                    long pos2 = pv.getStartOffset2();
                    if (pos2 != -1 && ElementFactory.getOffsetType(pos) == ElementFactory.getOffsetType(pos2)) {
                        return pos2;
                    }
                }
            }
        }
        pos = WPShapeUtil.adjustOffset(doc, checkShapeOffset(pos));
        return pos;
    }

    /**
     * Reloads layers and layerSize from the aux sheet on every call. Only the first layerSize
     * entries are searched, and -1 means there are no layers or no match.
     */
    public int getLayerIndex(int layer) {
        Document2 doc = this.getDocument();
        DoorsSheet sheet = doc.getAuxSheet();
        shapeLayers = (int[]) sheet
                .getCellObject(77, 1);
        if (shapeLayers == null)
            return -1;
        layerSize = (Integer) sheet
                .getCellObject(78, 1);
        for (int i = 0; i < layerSize; i++) {
            if (shapeLayers[i] == layer)
                return i;
        }
        return -1;
    }

    public List<Object> getList() {
        if (list == null)
            list = new ArrayList<Object>();
        return list;
    }

    /**
     * stype 0 places the picture at the selection and replaces any selected text. Any other stype
     * places it at the anchor of the shape being edited, or at the checked selection start, and
     * moves the shape there. Returns -1 when insertion is refused.
     */
    protected long getPictureOffset(ShapeObject shape, int stype, float x, float y) {
        SimpleTextView tv = this.getWord();
        long pos = 0;
        if (stype == 0) {

            long start = 0;
            long end = 0;
            Document2 doc = tv.getDocument();
            start = tv.getSelectionStart();
            end = tv.getSelectionEnd();

            if (!this.view.isEditing()) {
                ShapeObject[] selectedObjs = this.getSelectedObjects(2);

                selectedObjs = CommonUtil.filterObjects(selectedObjs);
                if (selectedObjs != null && selectedObjs.length == 1) {
                    ShapeEditor editor = selectedObjs[0].getDataByPointer();
                    if (editor instanceof TextObject) {
                        TextObject ro = (TextObject) editor;
                        // A single selected text object supplies its own range. Unknown offsets
                        // collapse to the shape's anchor.
                        start = ro.getStartOffset();
                        end = ro.getEndOffset();
                        if (start == -1 || end == -1) {
                            start = WPShapeUtil.getShapeOffset(doc, ro.getSolidObject());
                            end = start;
                        }
                    } else if (selectedObjs[0].getLayoutType() == 6) {
                        // Shapes of layout type 6 give a one-character range starting at their
                        // anchor.
                        start = WPShapeUtil.getShapeOffset(doc, selectedObjs[0]);
                        end = start + 1;
                    }
                }
            }
            if (!tv.checkInsert(start, (end - start))) {
                return -1;
            }
            if (start != end) {
                Table tab = TableUtils.findTableAt(start, doc);
                if (tab != null) {
                    TableElement ce1 = tab.getCell(start, doc);
                    TableElement ce2 = tab.getCell(end, doc);

                    // A range spanning two table cells is cut back to the first cell's bounds.
                    if (ce1 != ce2) {
                        start = ce1.getStartOffset();
                        end = ce1.getEndOffset();
                    }
                }
                ShapeObject[] selectedShape = this.getSelectedObjects(0);
                boolean isCanvas = selectedShape != null
                        && selectedShape[0] instanceof CanvasObject;
                // Text is not removed when the first selected shape is a canvas.
                if (!isCanvas)
                    tv.remove(start, (end - start), true, true, false);
                selectedShape = this.getSelectedObjects(4);
                // Under track revisions, selected shapes other than type 7 are deselected.
                if (selectedShape != null && doc.isTrackRevisions()) {
                    for (int n = 0; n < selectedShape.length; n++) {
                        if (selectedShape[n].getObjectType() != 7)
                            selectedShape[n].setSelected(this.view, false);
                    }
                }
                tv.getCaret().refresh();
            }
            pos = WPShapeUtil.adjustOffset(doc, start);
        } else {
            Document2 doc = tv.getDocument();
            long start = tv.getSelectionStart();
            long offset;
            if (this.view.isEditing())
                offset = WPShapeUtil.getShapeOffset(doc, this.view
                        .getEditObject());
            else
                offset = checkShapeOffset(start);
            pos = WPShapeUtil.adjustShapeOffset1(doc, offset);
            this.setObjectLocation(shape, pos);
        }
        return pos;
    }

    /**
     * Bit 4 of type asks the model for objects in priority order, and bit 2 converts the
     * selection. The shared select buffer is filled and cleared under its lock. Returns null when
     * nothing is selected.
     */
    @Override
    public ShapeObject[] getSelectedObjects(int type) {
    	if(getModel()==null) return null;
        boolean priority = (type & 4) != 0;
        ShapeObject[] all = ((WPShapeModel) this.getModel())
                .getAllObjects(priority);
        if (all == null)
            return all;

        synchronized (select) {
            for (int i = 0; i < all.length; i++) {
                if (all[i] != null && all[i].isSelected())
                    select.add(all[i]);
            }
            if (select.size() < 1)
                return null;
            ShapeObject[] objs = null;
            if ((type & 2) != 0) {
                objs = this.convertSelect(select);
            }
            if (objs == null) {
                objs = new ShapeObject[select.size()];
                select.toArray(objs);
            }
            select.clear();
            return objs;
        }
    }

    /**
     * Returns null when the document has neither autoshapes nor comments. With no selected shape,
     * the comment shape being edited is returned instead.
     */
    @Override
    public ShapeObject[] getSelectedObjectsAndComment(int type) {
        Document2 doc = this.getWord().getDocument();
        boolean autoshape = FUtilities.hasAutoshape(doc, -1);
        boolean comments = FUtilities.hasComments(doc, -1);
        if (!(autoshape || comments))
            return null;
        ShapeObject[] objs = this.getSelectedObjects(type);
        if (objs == null && comments) {
            ShapeObject csp = ((CommentHandler) this.getWord().getDocument().getHandler(3))
            		.getEditCommentShape(this.getWord());
            if(csp!=null)
            	objs=new ShapeObject[]{csp};
        }
        return objs;
    }

    public int[] getShapeLayers() {
        return shapeLayers;
    }

    @Override
    public int getTextBoxState(){
    	int type=this.getWord().getViewType();
    	if(type==1||type==2)  return 2;
    	else
    		return super.getTextBoxState();
    }
    
    /**
     * Created once over the system sheet and reused until dispose clears it.
     */
    public SimpleTextView getTextEditor() {
        if (textEditor == null) {
            Document2 doc = getDocument();
            DoorsSheet aux = doc.getSysSheet();
            textEditor = SelectionOps.createTextEditor(aux, 13);
        }
        return textEditor;
    }

    @Override
    public WPShapeView getView(SimpleTextView tv) {
        WPShapeView view = (WPShapeView) this.viewCollection.get(tv);
        return view;
    }

    @Override
    public Rectangle getViewPortSize() {
        return getWord().getVisibleRect();
    }

	/**
	 * For a nested editor the holder's last word is returned; without a holder the outer view is
	 * returned.
	 */
	@Override
	public SimpleTextView getWord() {
		SimpleTextView word=null;
		if(view==null)return null;
		word=((SimpleTextView) this.view.getComponent());
		if(!TextControl.isNestedEditor(word.getComponentType()))return word;
		EditWordHolder holder=TextControl.getEditWordHolder(word);
        if(holder!=null){
        	word=holder.getLastWord();
        }
		return word;
	}

    /**
     * Grouping inside a canvas goes to the base class. Otherwise the model groups the shapes, and
     * the new group is selected only when a text view exists.
     */
    @Override
    protected UndoEdit2 group(ObjectManager manager, int oldAttr, ShapeObject ho,
            ShapeObject[] others) {
        if (this.getCurrentCanvas() != null)
            return super.group(manager,oldAttr, ho, others);
        UndoEdit2 ue = ((WPShapeModel) manager).group(manager,
                oldAttr, ho, others);
        if (getWord() != null) {
        	this.select(ho, true, true, true);
		}
        return ue;
    }

    public boolean hasPageNum(Element2 ele) {
        Document2 doc = this.getWord().getDocument();
        ShapeObject[] objs = ((WPShapeModel) this.model).getRangeObjects(ele.getStartOffset(doc), ele.getLength(doc));
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                ShapeEditor editor = objs[i].getDataByPointer();
                if (editor instanceof TextObject) {
                    if (BorderUtil.hasPageNumber((TextObject)editor)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs only when no layers are loaded. It creates room for 100 layers with the defaults -100
     * and -50 and stores them in the same cells that getLayerIndex reads.
     */
    protected void initLayer() {
        if (shapeLayers == null) {
            Document2 doc = this.getDocument();
            shapeLayers = new int[100];
            shapeLayers[0] = -100;
            layerSize++;
            shapeLayers[1] = -50;
            layerSize++;
            ElementUtil.setCellObject(doc,
                    doc.getAuxSheet(),
                    77, 1, shapeLayers);
            ElementUtil.setCellObject(doc,
                    doc.getAuxSheet(),
                    78, 1, layerSize);
        }
    }

}
