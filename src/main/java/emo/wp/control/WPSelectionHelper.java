/*
 * Reacts to editor events for the Word view. On caret moves it restores a caret state saved in the
 * document's system sheet. On attach it decides whether shapes, link ranges or plain text stay
 * selected, based on the span between the caret's focus and anchor. Saved values are read through
 * the getters at the end with ElementUtil.getObject(sysSheet, 1, key) for keys 1 to 5, each
 * defaulting to 0. Shape selection goes through the editor's mediator, which onAttached casts to
 * WPShapeMediator.
 */
package emo.wp.control;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;
import app.layout.HeaderFooterView;
import emo.wp.control.LinkRangeView;
import app.layout.PageView2;
import app.layout.BorderUtil;

import com.android.java.awt.Point;

import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.CanvasObject;
import emo.simpletext.control.EmptyViewListener;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;

/**
 * 文字，表格，图形和链接区域的选中切换
 *
 */
public class WPSelectionHelper extends EmptyViewListener{

    @Override
    public void onCaretMoved(emo.simpletext.control.SimpleTextView editor, long position) {
        // Layout type 0 skips the whole restore.
        if((editor.getLayoutType() == 0)){
            return ;
        }
        WPDocument document = (WPDocument) editor.getDocument();
        int x  = (int) getPositionX(document);
        int y =  (int) getPositionY(document);
        float zoom  = getZoomValue(document);
        float scrollY = getScrollRatio(document);
        Point p = new Point(0,0);
        SelectionHandler handler = editor.getCaret();
        // The converted saved X and Y feed only the origin check below; moveTo2 receives the
        // converted zoom and scroll values instead.
        int tmp = (int) emo.simpletext.control.TextUnitUtil.toPixels(x);
        int tmp1 = (int) emo.simpletext.control.TextUnitUtil.toPixels(y);
        float tmpX = emo.simpletext.control.TextUnitUtil.toPixels(zoom);
        float tmpY = emo.simpletext.control.TextUnitUtil.toPixels(scrollY);
        p.x = tmp;
        p.y = tmp1;
        // Only the first selected object is checked; if it lies in a sheet, it is unselected
        // before the caret moves.
        if(FUtilities.hasAutoshape(document)){
            ShapeObject shape[] = editor.getMediator().getSelectedObjects();
            if(shape != null){
                if(SolidLinkUtils.isInSheet(shape[0])){
                    shape [0].setSelected(editor.getMediator().getView(), false);
                }
            }
        }
        //隐藏光标并移动到保存的位置
        handler.setVisibleFlag(false);
        handler.moveTo2(tmpX, tmpY);
        // The focus is read before updateSelection so the old offset can be passed along with the
        // new position.
        long last = editor.getCaret().getFocusOffset();
        //普通视图下页眉页脚区域没有对应视图时，定位到页眉页脚的起始位置
        if(editor.getViewType() == 0 && emo.simpletext.model.ElementFactory.getAreaType(position) == 1 && BorderUtil.findAreaView(editor, position,false) == null){
            PageView2 pageView = BorderUtil.getPageView(editor, position);
            HeaderFooterView header = pageView != null ? pageView.getHeaderView() : null;
            if(header != null){
                position = header.getElemStart(editor.getDocument());
            }
        }
        // The position, possibly moved to a header's start, is passed twice after the old focus,
        // together with the handler's selecting state.
        SelectionOps.updateSelection(true, editor,last, position, position, handler.isSelecting(), true, false);

        /**
         * 位置为原点时重置光标
         */
        if( p.x == 0 && p.y == 0){
            // With nothing saved, both getters return 0, so p is (0,0) and the caret is reset.
            editor.getCaret().resetCaret();
        }
        // Status listeners are notified on every path that passes the layout-type check.
        editor.fireStatusEvent();
    }

    @Override
    public void onAttached(SimpleTextView editor) {
        // Null editors and simple-text component types are left untouched.
        if(editor == null){ return;}
        if(emo.simpletext.control.TextControl.isSimpleTextType(editor.getComponentType())){
            return ;
        }
        long focus = editor.getCaret().getFocusOffset();
        long anchor = editor.getCaret().getAnchorOffset();
        // Views and shapes are looked up at the lower of focus and anchor, whichever way the
        // selection runs.
        long startOffset = Math.min(focus, anchor);
        LayoutView target = BorderUtil.findViewAt(editor, startOffset, false);
        // A view of type 4 is narrowed to the cell view that holds the start offset.
        if(target != null && target.getType() == 4){
            target = emo.interfacekit.table.TableSpanUtil.getCellView(target, startOffset, false);
        }
        // A span of exactly one offset is handled as a single embedded object. For example, anchor
        // 10 and focus 11 look up the shape at offset 10.
        if(Math.abs(focus - anchor) == 1){
            Document2 doc = editor.getDocument();
            WPShapeMediator mediator = (WPShapeMediator) editor.getMediator();
            EditHandler handler = mediator.getView();
            ShapeObject shape = WPShapeUtil.getShapeByOffset(doc, startOffset);
            if(shape != null){
                long offset = doc.getPosition(shape.getPositionID());
                long areaId = emo.simpletext.model.ElementFactory.getAreaType(offset);
                // The shape is selected unless all three hold: the document type is 6, the shape
                // is in area 0, and canSelectShape refuses it.
                if(emo.simpletext.control.TextControl.getDocType(doc) != 6
                        || areaId != 0L || SelectionOps.canSelectShape(editor, offset, true)){
                    shape.setSelected(handler, true);
                    // If the focus is in area type 5 while an object is being edited, the edited
                    // object is unselected. Selected objects whose class is exactly CanvasObject,
                    // not a subclass, are also deselected.
                    if(emo.simpletext.model.ElementFactory.getAreaType(focus) == 5 &&  handler.isEditing()){
                        handler.getEditObject().setSelected(handler, false);
                        ShapeObject[]  shapes = mediator.getSelectedObjects(0);
                        if(shapes != null){
                            for (int i = 0; i < shapes.length; i++) {
                                if(shapes[i] != null){
                                    if(shapes[i].getClass() == CanvasObject.class){
                                        mediator.deSelect(shapes[i]);
                                    }
                                }
                            }
                        }
                    }
                    // After the shape is selected, the mediator state is synchronised and a change
                    // event is fired for it.
                    mediator.synchronizeState(shape);
                    mediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(handler, shape, false));
                }
            } else {
                // A view of type 24 or 25 becomes the only selected link range. The solid at the
                // start offset and each object from getSelectedObjects(0) are then deselected.
                if(target != null && (target.getType() == 24 || target.getType() == 25)){
                    LinkRangeUtil.deSelectAllLR(editor);
                    ((LinkRangeView)target).selected = true;

                    shape = SolidLinkUtils.findSolidAt(doc, startOffset);
                    if(shape != null){
                        if(shape.isSelected()){
                            mediator.deSelect(shape);
                        }
                    }
                    ShapeObject[]  shapes = mediator.getSelectedObjects(0);
                    if(shapes != null){
                        for (int i = 0; i < shapes.length; i++) {
                            if(shapes[i] != null){
                                mediator.deSelect(shapes[i]);
                            }
                        }
                    }
                } else {
                    // Inside a shape, the solid at the focus is looked up and an object already
                    // being edited is marked selected again. Outside a shape, every selected
                    // object is dropped.
                    if(emo.simpletext.control.TextControl.isShapeOffset(startOffset)) {
                        shape = SolidLinkUtils.findSolidAtPositionEx(editor.getDocument(), focus, false, editor.getCaret().isSelecting());
                        if (handler.isEditing() && shape != null) {
                            handler.getEditObject().setSelected(handler, true);
                            mediator.synchronizeState(shape);
                        }
                    } else {
                        ShapeObject[] shapes = mediator.getSelectedObjects();
                        if (shapes != null) {
                            for (int i = 0; i < shapes.length; i++) {
                                if (shapes[i] != null) {
                                    mediator.deSelect(shapes[i]);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // For any other span, the object list queried depends on whether the start offset lies
            // in a shape.
            ShapeObject objs[] ;
            if(emo.simpletext.control.TextControl.isShapeOffset(startOffset)){
                objs = editor.getMediator().getSelectedObjects(4);
            } else {
                objs = editor.getMediator().getSelectedObjects(0);
            }
            if(objs != null){
                for (int i = 0; i < objs.length; i++) {
                    if(objs[i] != null){
                        // Objects being edited are kept, and every object is kept while
                        // isInSelection holds for focus and anchor.
                        if(!objs[i].isEditing() && !SelectionOps.isInSelection(editor, focus, anchor)){
                            editor.getMediator().deSelect(objs[i]);
                        }
                    }
                }
            }
            // Link ranges are always cleared when the span is not exactly one.
            LinkRangeUtil.deSelectAllLR(editor);
            if(emo.simpletext.model.ElementFactory.getAreaType(focus) == 5){
                GraphicsMediator mediator = (WPShapeMediator) editor.getMediator();
                if(editor.getSelectionArray() != null){
                    // When a selection array exists, a focus on the area end steps back one so the
                    // lookup stays inside the area. For example, end 50 and focus 50 search at 49.
                    focus = (focus == editor.getDocument().getAreaEndOffset(focus)) ? focus -1 : focus;
                }
                ShapeObject shape = SolidLinkUtils.findSolidAtPositionEx(editor.getDocument(), focus, false, editor.getCaret().isSelecting());
                if(mediator.getView().isEditing() && shape != null){
                    mediator.getView().getEditObject().setSelected(mediator.getView(), true);
                    mediator.synchronizeState(shape);
                }
            }
        }
    }
    @Override
    public void onTextChanged(emo.simpletext.control.SimpleTextView editor, String text, boolean undoable) {
        // Text changes go to the zoom manager with the undoable flag passed on unchanged.
        emo.simpletext.control.TextControl.getZoomManager().setZoomData(editor, text, undoable);
    }

    @Override
    public void onRulerChanged(emo.simpletext.control.AttributeHolder caret, boolean rulerVisible) {

    }

    @Override
    public void dispose() {

    }

    /**
     * 取保存的zoom值
     * @param model 文档
     * @return 没有保存时为0
     */
    public float getZoomValue(Document2 model){
        // Key 4 holds the zoom as a Float; a missing entry gives 0, and a stored value of another
        // type fails the cast.
        Float zoom = (Float)ElementUtil.getObject(model.getSysSheet(), 1,  4 );
        zoom = zoom == null ? 0 : zoom;
        return zoom;
    }

    /**
     * 取编辑位置的值
     * @param model 文档
     * @return 没有保存时为0
     */
    public long getPositionX(Document2 model){
        // Key 2 holds X as a Long, 0 when absent; getPositionY reads key 3 the same way.
        Long posX = (Long)ElementUtil.getObject(model.getSysSheet(), 1,  2 );
        posX = posX == null ? 0 : posX;
        return posX;
    }

    public float getScrollRatio(Document2 model){
        // Key 5 holds the scroll ratio as a Float, 0 when absent.
        Float scroll = (Float)ElementUtil.getObject(model.getSysSheet(), 1,  5);
        scroll = scroll == null ? 0 : scroll;
        return scroll;
    }

    public long getPositionY(Document2 model){
        Long posY = (Long)ElementUtil.getObject(model.getSysSheet(), 1,  3);
        posY = posY == null ? 0 : posY;
        return posY;
    }

    @Override
    public long getDefaultOffset(Document2 model) {
        // Key 1 holds the default offset as a Long; 0 is returned when none is stored.
        Long offset = (Long)ElementUtil.getObject(model.getSysSheet(), 1,  1 );
        offset = offset == null ? 0 : offset;
        return offset;
    }

}
