package emo.wp.funcs.wpshape;

import android.view.MotionEvent;

import app.solid.SolidLinkUtils;
import app.layout.BorderUtil;
import app.layout.LinkRange;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.k;
import emo.commonkit.CommonUtil;
import app.commonobj.style.TextAttribute2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.objects.CanvasObject;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.CommentEditor;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.tools.dialogaction.DialogAction;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {

    private boolean isMouseInEditor;

    public boolean setDropCap(Object attr) {
        if (attr == null) {
            return false;
        }
        Vector dropcapAttrs = (Vector) attr;
        SimpleTextView simpleTextView = getWord();
        if (simpleTextView == null) {
            return false;
        }
        simpleTextView.stopViewEvent();
        Document2 doc = simpleTextView.getDocument();
        boolean isTrackChanges = doc.isTrackRevisions();
        doc.setTrackRevisions(false);
        simpleTextView.initActiveCompoundEdit();
        long offset = simpleTextView.getCaret().getDot() >= simpleTextView.getCaret().getMark() ? simpleTextView.getCaret().getMark() : simpleTextView.getCaret().getDot();
        long[] selectedArray = simpleTextView.getSelectionArray();
        ArrayList list = new ArrayList();
        if (selectedArray != null && selectedArray[0] > 1) {
            for (int i = 1; i < selectedArray[0]; i++) {
                Element2 eleStart = doc.getParagraph(selectedArray[2 * i]);
                Element2 eleEnd = doc.getParagraph(selectedArray[2 * (i + 1)]);
                if (!eleStart.equals(eleEnd)) {
                    list.add(doc.getParagraph(selectedArray[2 * i]).getStartOffset(doc));
                }
            }
            offset = selectedArray[2 * (int)selectedArray[0]];
        }
        list.add(Long.valueOf(doc.getParagraph(offset).getStartOffset(doc)));
        int len = list.size();
        boolean isEndnote = false;
        ShapeObject shape = null;
        ShapeObject cur;
        long pOff;
        for (int i = 0; i < len; i++) {
            long eleOffset = (Long) list.get(i);
            if (simpleTextView.getMediator().getSelectedObjects(0) != null) {
                eleOffset = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, simpleTextView.getMediator().getSelectedObjects(0)[0])).getStartOffset(doc);
            }
            if (TextControl.getTypeFlag(eleOffset) == 5) {
                cur = SolidLinkUtils.findSolidAt(doc, eleOffset);
                pOff = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, cur)).getStartOffset(doc);
                eleOffset = pOff;
            } else {
                cur = WPShapeUtil.getShapeByOffset(doc, eleOffset);
                pOff = eleOffset;
                while (cur != null && cur.getObjectType() != 28) {
                    cur = WPShapeUtil.getShapeByOffset(doc, ++pOff);
                }
            }
            if (cur != null && cur.getObjectType() == 28) {
                if ((Integer) dropcapAttrs.get(2) == 0) {
                    TextObject textObj = (TextObject) cur.getDataByPointer();
                    long startTo = CommentEditor.getParagraphBreak(simpleTextView, pOff) + 1;
                    Element2 leafEle = doc.getLeaf(startTo);
                    long pos = doc.getLeafStartOffset(startTo);
                    AttributeSet2 be = leafEle.getAttributes();
                    STAttrStyleManager manager = (WPStyleManager) simpleTextView.getDocument().getAttributeStyleManager();
                    while (manager.divideAttrs(be.getAttributes(doc))[1] != null) {
                        pos = doc.getLeafEndOffset(pos);
                        be = doc.getLeaf(pos).getAttributes();
                    }
                    long[] range = new long[] { 1, 0, pos, pos };
                    TextAttribute2 attr2 = (TextAttribute2) DialogAction.createAttributesForSelection(simpleTextView, range);
                    AttributeSet2 ftAttr = doc.getParagraph(pOff).getAttributes();
                    ESimpleAttributeSet newEleAttr = new ESimpleAttributeSet();
                    DialogAction.resetCharFormat(attr2);
                    attr2.setSuppressed(false);
                    TextControl.applyCharFormat(manager, newEleAttr, attr2);
                    
                    manager.setCharBorder(newEleAttr, manager.getCharBorder(be, ftAttr));
                    manager.setCharShading(newEleAttr, manager.getCharShading(be, ftAttr));
                    
                    Document2 aDoc = textObj.beginEditDoc();
                    long so = textObj.getRange().getStartOffset(aDoc), eo = textObj.getRange().getEndOffset(aDoc);
                    long[] range2 = new long[] { so, eo - 1 };
                    long po = CommentEditor.getParagraphOffset(aDoc, range2[0]);
                    long len2 = eo - po - 1;
                    simpleTextView.initActiveCompoundEdit();
                    ESimpleAttributeSet attr3 = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
                    aDoc.setLeafAttributes(po, len2, attr3);
                    aDoc.setParagraphAttributes(po, len2, attr3);

                    ClipItem io = WPClipManager.manager.copyRangeToClip(simpleTextView, range2);
                    getView().stopEdit();
                    simpleTextView.remove(pOff, 1);
                    WPClipManager.manager.pasteClip(simpleTextView, io, new long[] { pOff, pOff });
                    WPDocument aDoc2 = (WPDocument) doc;
                    aDoc2.setLeafAttributes(pOff, len2, newEleAttr);
                    aDoc2.setParagraphAttributes(pOff, len2, ftAttr);
                    SelectionOps.setSelectionRange(simpleTextView, pOff, pOff, false);
                    simpleTextView.fireUndoableEditUpdate("\u9996\u5b57\u4e0b\u6c89");
                    doc.setTrackRevisions(isTrackChanges);
                    simpleTextView.startViewEvent();
                    return true;
                } else {
                    ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(this, new ShapeObject[] { cur }, new ShapeObject[] { cur }, true);
                    SolidObjectUndoKit editKit = new SolidObjectUndoKit(this, new ShapeObject[] { cur }, 10, true, false, true);
                    setDropcapBoxAttr(simpleTextView, pOff, cur, false, dropcapAttrs, isEndnote);
                    ((TextObject) cur.getDataByPointer()).dolayout();
                    fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), cur));
                    edit.addEdit(editKit);
                    edit.end();
                    doc.fireUndoableEditUpdate(edit);
                }
            } else if ((Integer) dropcapAttrs.get(2) == 0) {
                doc.setTrackRevisions(isTrackChanges);
                simpleTextView.startViewEvent();
                return true;
            } else {
                simpleTextView.getCaret().resetHighlight();
                long startOffset = CommentEditor.getParagraphBreak(simpleTextView, pOff);
                if (startOffset == -1) {
                    continue;
                }
                ESegment gt1 = doc.getText(startOffset, 1);
                if (gt1 != null && gt1.first() == '\u000f') {
                    doc.remove(startOffset, 1);
                    doc.insertString(startOffset, "\n", null);
                    startOffset = CommentEditor.nextNonHeaderOffset(simpleTextView, startOffset + 1);
                    eleOffset = doc.getParagraph(startOffset).getStartOffset(doc);
                    isEndnote = true;
                    pOff = eleOffset;
                }
                ClipItem clipItem = ClipboardHelper.newItem();
                STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
                int e = 1;
                Field beforeField = null;
                Element2 le = doc.getLeaf(startOffset);
                if (manager.isField(le.getAttributes())) {
                    beforeField = ((FieldHandler)doc.getHandler(4)).getOutsideField(startOffset);
                    if (beforeField != null && beforeField.getFieldID() != 86) {
                        long end = beforeField.getEndOffset(doc);
                        long w = end - 1 - beforeField.getMiddleOffset(doc);
                        if (w == 1) {
                            startOffset = beforeField.getStartOffset(doc);
                            e = (int) (end - startOffset);
                        }
                    }
                }
                Element2 paraEle = doc.getParagraph(pOff);
                int paraStyleIndex = manager.getBasedStyle(TextControl.getParagraphStyleIndex(doc, paraEle));
                doc.cut(startOffset, e, clipItem);
                simpleTextView.startViewEvent();
                simpleTextView.stopViewEvent();
                cur = getSolidObject(28);
                WPShapeModel model = (WPShapeModel) getModel();
                doc.fireUndoableEditUpdate(model.addObjectToModel(cur, doc.getParagraph(eleOffset).getStartOffset(doc)));
                getView(simpleTextView).beginEdit(cur);
                Document2 aDoc = ((TextObject) cur.getDataByPointer()).beginEditDoc();
                long objOffset = ((TextObject) cur.getDataByPointer()).getRange().getStartOffset(aDoc);
                aDoc.paste(objOffset, clipItem);
                doc.setParagraphStyle(objOffset, 1, paraStyleIndex);
                getView().stopEdit();
                setDropcapBoxAttr(simpleTextView, pOff, cur, true, dropcapAttrs, isEndnote);
            }
            if (i == 0) {
                shape = cur;
            }
        }
        if (shape != null) {
            select(shape, true, false, true);
        }
        simpleTextView.fireUndoableEditUpdate("\u9996\u5b57\u4e0b\u6c89");
        doc.setTrackRevisions(isTrackChanges);
        return true;
    }

    public void setMarkHide(boolean state) {
        getActiveCellSheet().getParent().getDoorsSheet(600001).setDoorsUnit(4, 1, state ? 1 : 0);
        if (state) {
            setMarkRubberMode(false, false);
        }
        synchronizeState(getSelectedObjects());
        ShapeObject[] shapes = WPShapeUtil.getInkMarks(getDocument());
        fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        shapes = WPShapeUtil.getInkMarks(getDocument(), TextControl.getTypeFlag(1152921504606846976L), true);
        if (shapes != null) {
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        }
        shapes = WPShapeUtil.getInkMarks(getDocument(), TextControl.getTypeFlag(2305843009213693952L), true);
        if (shapes != null) {
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        }
        initData();
    }

    public void setMouseInEditor(boolean isMouseInEditor) {
        this.isMouseInEditor = isMouseInEditor;
    }

    public void setObjectLocation(ShapeObject obj, long offset) {
        SimpleTextView word = getWord();
        Rectangle rectangle = word.modelToView(offset, false);
        if (rectangle != null && obj != null) {
            k tmpPoint = WPShapeUtil.getPagePoint(word, offset);
            float zoom = word.getZoom();
            float centerX = (float) (rectangle.x - tmpPoint.getX()) / zoom;
            float centerY = (float) (rectangle.y - tmpPoint.getY()) / zoom;
            obj.setXY(centerX, centerY);
        }
    }

    public void setObjectToCenter(ShapeObject[] objs, int offset) {
        if (objs == null) {
            return;
        }
        SimpleTextView word = getWord();
        long start = word.getMinOffset();
        ShapeObject selectObj = null;
        float tempX = 0f;
        float tempY = 0f;
        for (int i = 0; i < objs.length; i++) {
            if (i == 0) {
                tempX = objs[i].getX();
                tempY = objs[i].getY();
                selectObj = objs[i];
            } else if (objs[i].getX() < tempX) {
                tempX = objs[i].getX();
                tempY = objs[i].getY();
                selectObj = objs[i];
            } else if (objs[i].getX() == tempX) {
                if (objs[i].getY() > tempY) {
                    selectObj = objs[i];
                    continue;
                }
                tempY = objs[i].getY();
                selectObj = objs[i];
            }
        }
        Rectangle rectangle = new Rectangle();
        BorderUtil.fillPageRect(start, false, rectangle, word);
        float width = selectObj.getWidth();
        float height = selectObj.getHeight();
        if (!(height > 0.0f)) {
            height = 5.0f;
        }
        Rectangle selectRec = new Rectangle((int) tempX, (int) tempY, (int) width, (int) height);
        if (rectangle.intersects(selectRec)) {
            return;
        }
        float tempW = (rectangle.width - selectObj.getWidth()) / 2;
        float tempH = (rectangle.height - selectObj.getHeight()) / 2;
        float tx = tempX - tempW;
        float ty = tempY - tempH;
        for (int i = 0; i < objs.length; i++) {
            ShapeObject obj = objs[i];
            float sx = Math.abs(objs[i].getX() - tx);
            float sy = Math.abs(objs[i].getY() - ty);
            obj.setXY(sx + offset, sy + offset, true);
            WPShapeUtil.setPageCoordinate(objs[i], this, null);
        }
    }

    /**
     * 设置图形或图片的操作模式
     */
    @Override
    public void setShapeMode(int param, int type) {
        TextControl.getHighlighter().setHlightState(false);
        super.setShapeMode(param, type);
    }

    /**
     * 根据鼠标位置设置视图位置。
     */
    public void setViewLocation(SimpleTextView tempComponent, MotionEvent event) {
        if (!TextControl.isWordComponent(tempComponent.getComponentType())) {
            return;
        }
        float zoom = tempComponent.getZoom();

        float x = event.getX() / zoom;
        float y = event.getY() / zoom;
        LayoutView layView = BorderUtil.findLayoutAt(tempComponent, x, y);
        if (layView == null) {
            return;
        }
        ((WPShapeView) view).setViewLocation(new k.b_2(layView.getX() * zoom, layView.getY() * zoom));
    }

    /**
     * 开始进行墨迹笔画操作
     */
    @Override
    public void startInkMark() {
        startMark();
        ShapeObject[] shapes = getSelectedObjects();
        if (shapes != null && shapes.length > 0) {
            for (int i = 0; i < shapes.length; i++) {
                CanvasObject canvas = CanvasUtil.getCanvasOf(shapes[i]);
                if (shapes[i].getObjectType() == 21) {
                    canvas = (CanvasObject) shapes[i];
                }
                if (canvas != null) {
                    CanvasUtil.deselectChildren(view, canvas);
                } else {
                    shapes[i].setSelected(view, false);
                }
            }
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        }
        SimpleTextView simpleTextView = getWord();
        if (simpleTextView != null) {
            simpleTextView.getCaret().resetHighlight();
            simpleTextView.getCaret().setVisible(false);
        }
        if (simpleTextView != null) {
            LinkRange lr = LinkRangeUtil.getCurrentLR(simpleTextView);
            if (lr != null && lr.active) {
                long offset = lr.getEndOffset(simpleTextView.getDocument());
                simpleTextView.getCaret().moveTo(offset);
            }
        }
        getView().setInsertMark(true);
        setMarkRubberMode(false, false);
        GraphicsMediator.setShapeType(new int[] { 1, 0, 5 });
        resetCursor();
        synchronizeState(getSelectedObjects());
    }

    @Override
    public void synchronizeState(ShapeObject[] shapes) {
        SimpleTextView word = getWord();
        if (word == null) {
            return;
        }
        int componentType = word.getComponentType();
        if (componentType == 14 || componentType == 12) {
            GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
            if (mediator == null) {
                return;
            }
            EditHandler tempView = mediator.getView();
            if (tempView != null) {
                super.synchronizeState(shapes, tempView.isEditing() ? tempView.getEditObject() : null);
            }
            if (shapes != null && shapes.length > 0) {
                LinkRangeUtil.deSelectAllLR(word);
                if (tempView.isEditing() && !SolidLinkUtils.isSolidInSelection(shapes[0], word)) {
                    word.getCaret().setVisible(true);
                } else
                    word.getCaret().setVisible(false);
                word.fireRulerEvent();
                word.fireStatusEvent();
            } else {
                word.getCaret().setVisible(true);
            }
            return;
        } else {
            if (!checkSynchronizeState(componentType)) {
                return;
            }
            if (shapes != null && shapes.length > 0) {
                LinkRangeUtil.deSelectAllLR(word);
                if (view.isEditing()) {
                    if (!SolidLinkUtils.isSolidInSelection(shapes[0], word)) {
                        word.getCaret().setVisible(true);
                    } else
                        word.getCaret().setVisible(false);
                } else {
                    word.getCaret().setVisible(false);
                    ShapeObject parent = CommonUtil.getGroupRoot(shapes[0]);
                    if (parent == null)
                        parent = shapes[0];
                    if (parent.getLayoutType() != 6) {
                        if (!word.isCtrlPressed()) {
                            word.getCaret().resetHighlight();
                        }
                    }
                }
                word.fireRulerEvent();
                word.getInputAttrManager().refresh();
                word.fireStatusEvent();
            } else {
                if (!isInkMark())
                    word.getCaret().setVisible(true);
            }
            super.synchronizeState(shapes);
        }
    }

}
