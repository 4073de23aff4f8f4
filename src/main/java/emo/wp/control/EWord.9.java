package emo.wp.control;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.editor2.CheckerController;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.layout.BorderUtil;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import emo.commonkit.CommonUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ObjectHitTester;
import emo.graphics.PointerTarget;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.interfacekit.table.FTDelegate;
import emo.main.MainApp;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.main.drag.DragHelper;
import emo.main.drag.DragListener;
import emo.main.drag.DragType;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

public class EWord extends SimpleTextView {
    /**
     * Spell and grammar checkers are keyed by Locale.
     */
    private Hashtable checkerPool;
    private boolean firstInLocation = true;
    /* 拖拽放下后记录的选择区域起止位置 */
    private long startOffset;
    private long endOffset;
    private HighlightPainter mailMergeHighlighter;
    /**
     * 拖拽结束时是否合并为一次撤销操作
     */
    private boolean isNeedUndo;
    private ViewBufferManager viewBufferManager;

    @Override
    public long viewToModel(float x, float y) {
        // The shared flag array is cleared so a value left by an earlier hit test is not read
        // back. The adjusted caret offset seeds the nearest-offset search.
        ret[0] = false;
        long caret = EditDispatcher.adjustCaretOffset(doc, getCaret().getFocusOffset());
        long off = getUI().getOffsetNear(caret, x, y, ret, false);
        return off;
    }

    @Override
    public long viewToModel(int x, int y) {
        ret[0] = false;
        long caret = EditDispatcher.adjustCaretOffset(doc, getCaret().getFocusOffset());
        long off = getUI().getOffsetNear(caret, x, y, ret, false);
        return off;
    }

    @Override
    public long viewToModel(long off, int x, int y) {
        // The offset passed in seeds the search instead of the caret position.
        ret[0] = false;
        return getUI().getOffsetNear(off, x, y, ret, false);
    }

    /**
     * 更新文档中的日期和时间域
     */
    @Override
    public void updateDateAndTime() {
        FUtilities.updateDateAndTime(this.getDocument());
    }

    @Override
    public void updateDateSource4Import(DoorsWorkbook newDoor,
                                        DoorsWorkbook oldDoor, int[] idxOfNewDoor, int[] idxOfOldDoor) {
    }

    @Override
    public void uninstallMailMergeHighlighter() {
        if (mailMergeHighlighter != null) {
            mailMergeHighlighter.refreshPaint();
        }
        mailMergeHighlighter = null;
    }

    @Override
    public void uninstallSpGmChecher(Locale locale) {
        if (checkerPool == null) {
            return;
        }
        CheckerController check = (CheckerController) checkerPool.get(locale);

        if (check != null) {
            // defaultChecker is cleared only when the key passed is the Locale.ENGLISH constant
            // itself, because the comparison is by reference.
            if (locale == Locale.ENGLISH) {
                defaultChecker = null;
            }
            // The checker is removed from the pool before it is closed, so no lookup can return a
            // closed checker.
            checkerPool.remove(locale);
            check.closeChecker();
        }
    }

    public void useViewBuffer() {
        // The buffer manager is created once and reused on later calls.
        if (viewBufferManager == null) {
            ViewBufferManager.Callback callback = new ViewBufferManager.Callback() {
                @Override
                public void drawContentToBuffer(int index, Canvas canvas, int x, int y, int width, int height) {
                    // 将文档内容按缓冲区位置偏移后绘制
                    canvas.translate(-x, -y);
                    ((WPWordLayout) EWord.this.getUI()).paintContent(canvas);
                    // Undoing the translation leaves the canvas as it was for the next buffer
                    // draw.
                    canvas.translate(x, y);
                }

                @Override
                public int getBackgroundColor() {
                    return EWord.this.getResources().getColor(R.color.yozo_app_view_background_default);
                }

                @Override
                public Object getSynchronizedObject() {
                    // Buffer drawing and this view share one lock.
                    return EWord.this;
                }

                @Override
                public void notifyInvalidate(int index) {
                    // postInvalidate is used because the callback may run off the UI thread.
                    EWord.this.postInvalidate();
                }
            };
            viewBufferManager = new ViewBufferManager(getContext(), 1, callback);
        }
    }

    @Override
    public void wpGotoForHyperlink(HyperLink link, DoorsWorkbook book) {
        HyperlinkHandler.wpGoto(link, this, book);
    }

    private class WordDragListener extends DragListener {

        long dragCaretOffset = 0;
        private float dragOffsetX;//记录拖拽浮动的偏移量
        private float dragOffsetY;
        private String dragText;    // 拖拽的文本
        private ShapeObject hitShape;
        private SimpleTextView dragWord;
        private ShapeObject dragShape;
        boolean hitFlags[] = new boolean[]{true, true};
        private long selectionEndSaved;
        private long selectionStartSaved;
        private boolean dropHandled;

        private WordDragListener() {
            float size = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.size_100_dp);
        }

        private void moveShapeToDropPoint(ShapeObject shape, DragEvent event) {
            SimpleTextView w = getTargetWord();
            GraphicsMediator mediator = w.getMediator();
            ShapeObject[] objs = {shape};
            // The compound edit is opened before the shape moves and ended after the last
            // sub-edit, so the whole drop undoes as one "移动对象" step.
            ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, objs, objs, true);
            edit.addEdit(new SolidObjectUndoKit(mediator, objs,
                    9, false, false));

            float xOffset = event.getX() + w.getScrollX();
            float yOffset = event.getY() + w.getScrollY();
            float multiple = w.getZoom();

            float toCenterX = -shape.getWidth() * multiple / 2;
            float toCenterY = -shape.getHeight() * multiple / 2;
            // The result is in unscaled model units. With event (200,300), scroll (0,100), zoom 2,
            // a 50x40 shape and drag offset (20,10): x = (200-50-20)/2 = 65 and y = (400-40-10)/2
            // = 175.
            float x = (xOffset + toCenterX - dragOffsetX) / multiple;
            float y = (yOffset + toCenterY - dragOffsetY) / multiple;
            shape.moveByValue(x, y, x, y, 0);
            shape.changeParentPos();
            Point pos = new Point(Math.round(xOffset), Math.round(yOffset));
            resetShapeAlignment(shape, (EWord) w, pos);
            edit.addEdit(mediator.moveShapeLeaf(objs, 103, pos, null));
            edit.end();
            mediator.fireUndoableEditUpdate(edit, "移动对象");
            mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objs, true, 103));

        }

        private PointerTarget getShapeAt(Point point) {
            EditHandler view = EWord.this.getMediator().getView();
            double zoom = view.getViewScale();
            double scale = zoom / view.getWHScale();
            com.android.java.awt.geom.k vp = view.getViewLocation();
            PointerTarget result = ObjectHitTester.hitTest(EWord.this.getMediator(), zoom, scale, vp,
                    ShapeHelper.isUnsupported(),
                    false, false,
                    PointerTarget.create(null, -1, null), point);
            return result;
        }

        private SimpleTextView getTargetWord() {
            return EWord.this.getMediator().getWord();
        }

        private float[] getShapeOffsetXY(SimpleTextView word, ShapeObject shape) {
            GraphicsMediator mediator = word.getMediator();
            long anchorPos = WPShapeUtil.getShapeOffset(word.getDocument(), shape);
            float zoom = word.getZoom();
            long shapeOffset = ElementFactory.getRegion(anchorPos);
            Rectangle rect = null;
            // A negative anchor offset leaves rect null, so this method returns null and callers
            // keep their previous offsets.
            if (anchorPos >= 0) {
                rect = new Rectangle();
                // For the two region codes compared here, the anchor has no place in the text
                // flow, so the rectangle comes from the current view location instead.
                if (shapeOffset != 2305843009213693952L && shapeOffset != 1152921504606846976L) {
                    BorderUtil.modelToViewRect(anchorPos, false, rect, word);
                } else {
                    com.android.java.awt.geom.k viewLocation = mediator.getView(word).getViewLocation();
                    rect = BorderUtil.viewToRect((float) viewLocation.getX() / zoom,
                            (float) viewLocation.getY() / zoom, rect, word, 1.0F);
                }
            }

            if (rect != null) {
                float x = rect.x;
                float y = rect.y;
                return new float[]{x, y};
            }
            return null;
        }

        private boolean hasTextMime(ClipDescription description) {
            if (description != null) {
                for (int i = 0, len = description.getMimeTypeCount(); i < len; i++) {
                    String mime = description.getMimeType(i);
                    // This is a substring match, so any MIME type containing "text" counts. A null
                    // description gives false.
                    if (mime.contains("text")) {
                        return true;
                    }
                }
            }
            return false;
        }


        private void updateHitShape(float x, float y) {
            Point point = new Point();
            point.setLocation(x, y);
            PointerTarget pointerTarget = getShapeAt(point);
            // This is overwritten on every call and becomes null when nothing is under the point.
            hitShape = pointerTarget.getPrimaryObject();

        }

        private void resetShapeAlignment(ShapeObject shape, EWord targetWord, Point pos) {
            WPShapeUtil.setPageCoordinate(shape, targetWord.getMediator(), pos);

            // Negative alignment types mean no alignment. Clearing them keeps an explicit
            // alignment from overriding the dropped page position.
            if (shape.getHorAlignType() >= 0) {
                shape.setHorAlignType((byte) -1);
            }
            if (shape.getVerAlignType() >= 0) {
                shape.setVerAlignType((byte) -1);
            }
            int cs = 0;
            // For layout type 6 the XY is reset to 0,0 and coordinate state 1 is used; every other
            // layout type gets state 0.
            if (shape.getLayoutType() == 6) {
                shape.setXY(0, 0);
                cs = 1;
            }

            shape.setCoordinateState((byte) cs);
        }

        //选中拖拽位置处的文本对象，并进入编辑模式
        public boolean selectShapeAt(float x, float y) {
            updateHitShape(x, y);
            if (CommonUtil.isTextShape(hitShape)) {
                EWord.this.getMediator().select(hitShape, true);
                EWord.this.getMediator().getView().beginEdit();
            }
            // This returns true for any hit shape, even one that is not a text shape and so was
            // neither selected nor put into editing.
            return hitShape == null ? false : true;
        }

        @Override
        protected void insertAudio(Uri uri) {
            super.insertAudio(uri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);
        }

        @Override
        protected void insertPicture(Uri uri, int count, int x, DragEvent e, int inrectDrag, boolean toLocal) {
            super.insertPicture(uri, count, x, e, inrectDrag, toLocal);
            String value = null;
            if (toLocal) {
                value = uri.toString();
            } else {
                value = getPathFromUri(EWord.this.getContext(), uri);
            }

            if (value == null) {
                ToastUtil.showShort("图片解析失败");
                return;
            }
            long bodyType = ElementFactory.getStoryType(dragCaretOffset);

            // Only story type 0 accepts pictures. Any other story type (header or footer) is
            // refused with a toast.
            if (bodyType != 0) {
                ToastUtil.showShort("页眉页脚不支持插入图片");
                return;
            }
            if (inrectDrag == 1) {
                DragHelper.getDragObject();
            }
            if (CommonUtil.isTextShape(hitShape)) {
                EWord.this.getMediator().select(hitShape, true);
                EWord.this.getMediator().getView().beginEdit();
                TextObjectEditor editDispatch = (TextObjectEditor) hitShape.getDataByPointer();
                SimpleTextView word = editDispatch.getEWord();
                word.stopViewEvent();
                word.initActiveCompoundEdit();
                word.getMediator().insertPicture(value);
                word.startViewEvent();
                EditDispatcher.finishEdit(word);
            } else {

                if (toLocal) {
                    ShapeObject shape = DragHelper.getDragBuilder().getPic().getSolidObject();
                    if (shape.getLayoutType() == 6) {
                        getTargetWord().getMediator().select(shape, true);
                        ((WPEditActions) getTargetWord().getActionManager()).editCutAndPaste(getTargetWord(), dragCaretOffset);
                    } else {
                        moveShapeToDropPoint(shape, e);
                    }
                    // In the local case the picture came from a temporary file, which is removed
                    // once the shape is placed.
                    File file = new File(value);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    final String tmp = value;
                    // The delay is (x - count) * 100 ms, so x = 3 and count = 1 gives 200 ms.
                    EWord.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((WPEditActions) EWord.this.getActionManager()).insertPicFromFile(EWord.this.getWord(), tmp);
                        }
                    }, (x - count) * 100);
                }
            }
        }

        @Override
        protected void insertText(String text, DragEvent e, boolean moveText) {
            super.insertText(text, e, moveText);

            dragWord = getTargetWord();
            if (dragWord == null) {
                ToastUtil.showShort("无法修改受保护的表格");
                return;
            }

            // When this system setting is nonzero, text is always inserted at the target word's
            // caret and never cut and pasted, even for a move.
            if (Settings.System.getInt(MainApp.getInstance().getActivity().getContentResolver(), "easy_share_sink_sharing", 0) != 0) {
                SelectionOps.insertString(text, getTargetWord(), true, true);
                return;
            }
            if (moveText) {
                ((WPEditActions) getTargetWord().getActionManager()).editCutAndPaste(getTargetWord(), dragCaretOffset);
            } else {
                // A copy drop inserts into this view, not into the target word used for a move.
                SelectionOps.insertString(text, EWord.this, true, true);
            }
        }

        @Override
        protected void insertVideo(Uri uri) {
            super.insertVideo(uri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);
        }


        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Only app type 1 is handled. Returning false at drag start means this view gets no
            // further events for that drag.
            if (MainApp.getInstance().getAppType() != 1) {
                return false;
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                Point point = new Point();
                point.setLocation(event.getX() + EWord.this.getScrollX(), event.getY() + EWord.this.getScrollY());
                // The hit point includes scrolling, in the same coordinates as getShapeAt.
                PointerTarget pointerTarget = getShapeAt(point);
                dragShape = pointerTarget.getPrimaryObject();
                MainApp.getInstance().setOldLoc(new float[]{event.getX(), event.getY()});

                if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().isDragLoc()) {
                    float[] old = MainApp.getInstance().getWpDragXY();
                    // This stores the distance between the recorded drag point and this start
                    // event.
                    MainApp.getInstance().setWpRealDragXY(new float[]{old[0] - event.getX(), old[1] - event.getY()});
                    final float x = (float) event.getX();
                    final float y = (float) event.getY();
                    dragWord = (SimpleTextView) getTargetWord();

                    if (dragWord != null) {

                        // With no hit offset (negative), the caret is found from the XY position
                        // alone. Otherwise the hit offset seeds the nearest-offset search.
                        long loc = SelectionOps.getHitOffset(dragWord, dragWord.getMousePoint());

                        float localX = event.getX() - dragWord.getX();
                        float localY = event.getY() - dragWord.getY();
                        if (loc < 0) {
                            dragCaretOffset = dragWord.getUI().getOffsetAtXY(localX + EWord.this.getScrollX(),
                                    localY + EWord.this.getScrollY(), hitFlags, false);
                        } else {
                            dragCaretOffset = dragWord.getUI().getOffsetNear(loc,
                                    localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false);
                        }
                        dragWord.getCaret().moveCaret(dragCaretOffset);
                    }
                }


                dropHandled = false;
                // 拖拽时，选择区域状态会发生改变丢失， 在release时恢复选择区域
                SimpleTextView word = getTargetWord();
                // The selection can change and be lost while dragging, so it is saved here and
                // restored in processDragEnd if no drop happens.
                selectionStartSaved = word.getSelectionStart();
                selectionEndSaved = word.getSelectionEnd();

                // 拖拽对象在视图中的位置偏移
                if (dragShape != null) {
                    float[] xy = getShapeOffsetXY(word, dragShape);

                    if (xy != null) {
                        float mulital = word.getZoom();
                        // The offset is the shape's on-screen distance from its anchor in pixels
                        // (anchor plus shape position, times zoom). moveShapeToDropPoint subtracts
                        // it so the shape keeps its grab point.
                        dragOffsetX = (xy[0] + dragShape.getX()) * mulital;
                        dragOffsetY = (xy[1] + dragShape.getY()) * mulital;
                    }
                }

            }
            return super.onDrag(v, event);
        }

        @Override
        protected void processDragEnd(DragType inrectDrag) {
            super.processDragEnd(inrectDrag);

            EWord.this.autoScrollOnDrag(null, null);
            // The last two undo entries are merged into one "dragInsert" step: the entry at size-2
            // from the FTDelegate word and the newest entry of this view. The merge happens only
            // for a plain-text location drag that stays in the view, or for text carrying the
            // marker sequence, and only while isNeedUndo is set.
            if ((inrectDrag != DragType.IMAGE && isNeedUndo
                    && MainApp.getInstance().isDragLoc()
                    && !MainApp.getInstance().isDragOut() && MainApp.getInstance().isPureText()

            ) || (dragText != null && dragText.contains("\n\b\b") && isNeedUndo)) {
                ECompoundEdit edit = new ECompoundEdit();

                if (FTDelegate.getEWord() != null && FTDelegate.getEWord().getUndoManager() != null) {
                    if (FTDelegate.getEWord().getUndoManager().getUndoListSize() > 1) {
                        edit.addEdit(FTDelegate.getEWord().getUndoManager().getUndoList(FTDelegate.getEWord().getUndoManager().getUndoListSize() - 2));
                    }
                    edit.addEdit(EWord.this.getUndoManager().getUndoList(EWord.this.getUndoManager().getUndoListSize() - 1));
                    edit.end();
                }

                getTargetWord().fireUndoableEditUpdate(edit, "dragInsert");
            }
            if (isDragImagge()){
                getTargetWord().getHighlighter().clearAll();
            }else {
                long start=MainApp.getInstance().getSelectOff()[0];
                long end = MainApp.getInstance().getSelectOff()[1];
                // The moved text is reselected at its new place with its original length. With
                // start 10, end 15 and caret 40, the selection becomes 40..45.
                getTargetWord().select(dragCaretOffset,dragCaretOffset+Math.abs(start-end));

            }
            // Both flags return to their defaults so the next drag starts from a clean state.
            isNeedUndo = true;
            MainApp.getInstance().setPureText(true);

            SelectionHandler caret = EWord.this.getMouseManager().getSelectionHandler();
            if (caret != null) {
                caret.setVisibleFlag(true);
                caret.setVisible(false);
                caret.setShowCaret(false);
            }
            EWord.this.getCaret().setVisible(true);
            SimpleTextView w = getTargetWord();
            // This runs after the selection above, so when no drop happened the selection saved at
            // drag start wins.
            if (!dropHandled) {
                w.select(selectionStartSaved, selectionEndSaved);
            }
            w.setDraging(false);
            // This re-arms the one-time deselect in processLocation for the next drag.
            firstInLocation = true;
        }

        @Override
        protected boolean processDrop(View v, DragEvent event) {
            // This is set before any early return, so processDragEnd will not overwrite the drop
            // result with the selection saved at drag start.
            dropHandled = true;
            boolean inrectDrag = false;
            ClipData clipData = event.getClipData();
            int count = clipData.getItemCount();
            if (count == 0) {
                return false;
            }

            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return false;
            }


            Intent intent = item.getIntent();

            if (intent != null) {
                int pid = intent.getIntExtra("pid", 0);
                inrectDrag = isDragInApp(pid);
            }

            long start = MainApp.getInstance().getSelectOff()[0];
            long end = MainApp.getInstance().getSelectOff()[1];
            dragText = event.getClipData().getItemAt(0).toString();
            String mime=event.getClipData().getDescription().getMimeType(0);

            if (dragShape == hitShape || dragShape == null) {
                if (!MainApp.getInstance().isDragOut() && hitShape != null && hitShape.isEditing() && hitShape == dragShape
                        || dragShape == null) {
                    // A location drag that ends inside its own source range, or a non-plain-text
                    // drag without the marker sequence, is ignored. Clearing isNeedUndo also stops
                    // processDragEnd from merging undo entries for this drag.
                    if (MainApp.getInstance().isDragLoc() && (dragCaretOffset >= start && dragCaretOffset <= end) ||
                            (!MainApp.getInstance().isPureText() && !dragText.contains("\n\b\b"))) {
                        isNeedUndo = false;
                        return false;
                    }
                    getTargetWord().getMouseManager().resetMouseState();
                    if (!MainApp.getInstance().isDragOut()&&mime!=null&&!mime.contains("html")) {
                        getTargetWord().select(start,end);
                    }

                    long startType = ElementFactory.getRegion(start);
                    long dropType = ElementFactory.getRegion(dragCaretOffset);
                    if (mime!=null){
                        if (!mime.contains("image")&&inrectDrag &&dropType==startType){
                            if (dragCaretOffset>end){
                                // Dropping after the source range in the same region shifts the
                                // target back by the source length, because the source text is
                                // removed before the paste. With start 10 and end 15, a drop at 40
                                // becomes 35, and a drop at 12 (inside the range) becomes 10.
                                dragCaretOffset = dragCaretOffset - (end - start);
                            }
                            else if (dragCaretOffset>start && dragCaretOffset<end){
                                dragCaretOffset = start;
                            }
                        }
                    }

                    ((WPShapeMouseEvent) (EWord.this.getWord().getMouseManager().getShapeMouseEvent())).setProcessObjInText(false);
                    getTargetWord().getCaret().moveCaret(dragCaretOffset);
                    getTargetWord().getMouseManager().processDragDrop(event);

                    EWord.this.startOffset = this.dragCaretOffset;
                    EWord.this.endOffset = this.dragCaretOffset + end - start;
                }
            } else {
                SimpleTextView word = FTDelegate.getEWord();
                if (word != null) {
                    word.getCaret().updateSelection(dragCaretOffset, hitFlags[0],false ,false,false);
                    startOffset = word.getCaret().getFocusOffset();
                    endOffset = startOffset + (end - start);
                }
            }
            if (mime!=null&&mime.contains("image")&&!MainApp.getInstance().isDragOut()){

                if (DragHelper.getDragBuilder()!=null&&DragHelper.getDragBuilder().getPic()!=null){
                    getTargetWord().getMediator().select(DragHelper.getDragBuilder().getPic().getSolidObject(),true);
                }
                // This is the same source-length adjustment as for text. The image is removed from
                // its old place before it is inserted at the caret.
                if (dragCaretOffset>end){
                    dragCaretOffset = dragCaretOffset - (end - start);
                }
                else if (dragCaretOffset>start && dragCaretOffset<end){
                    dragCaretOffset = start;
                }
                getTargetWord().getCaret().moveCaret(dragCaretOffset);
                EWord.this.startOffset = this.dragCaretOffset;
                EWord.this.endOffset = this.dragCaretOffset + end - start;
            }
            getTargetWord().setDraging(false);
            if (inrectDrag) {

                // For a drag from this app, the source range is reselected before
                // super.processDrop runs, so the base handling acts on the original selection.
                getTargetWord().getCaret().moveCaret(start);
                getTargetWord().select(start, end);
            }


            return super.processDrop(v, event);
        }

        @Override
        protected void processLocation(DragEvent e) {
            super.processLocation(e);
            ClipData clipData = e.getClipData();
            boolean inrectDrag = false;
            if (clipData != null) {
                int count = clipData.getItemCount();

                if (count == 0) {
                    return;
                }

                ClipData.Item item = clipData.getItemAt(0);
                if (item == null) {
                    return;
                }
                Intent intent = item.getIntent();
                // A drag whose pid is not from this app clears the app-wide dragging flag.
                if (intent != null) {
                    int pid = intent.getIntExtra("pid", 0);
                    inrectDrag = isDragInApp(pid);
                }
                if (!inrectDrag) {
                    if (MainApp.getInstance() != null) {
                        MainApp.getInstance().setDragging(false);
                    }
                }
            }

            if (!inrectDrag) {
                // Selected objects are cleared once per drag, on the first location event only.
                if (firstInLocation) {
                    EWord.this.getMediator().deSelectAll();
                    firstInLocation = false;
                }
            }

            float localX = e.getX();
            float localY = e.getY();
            boolean isText = hasTextMime(e.getClipDescription());

            updateHitShape(localX + getScrollX(), localY + getScrollY());
            // The first time the pointer enters an unselected text shape while dragging plain
            // content, that shape is selected and put into editing, so later moves place the caret
            // inside it.
            if (dragShape == null && CommonUtil.isTextShape(hitShape) && hitShape != null && !hitShape.isSelected()) {
                EWord.this.getMediator().deSelectAll();
                EWord.this.getMediator().select(hitShape, true);
                EWord.this.getMediator().getView().beginEdit();
                dragWord = (SimpleTextView) ((TextObjectEditor) hitShape.getDataByPointer()).getEWord();
            } else if (CommonUtil.isTextShape(hitShape) && hitShape != null && hitShape.isSelected() && MainApp.getInstance().getWpRealDragXY() != null) {
                Point point = new Point((int) (EWord.this.getScrollX() + localX), (int) (EWord.this.getScrollY() + localY));
                long i = SelectionOps.getHitOffset(EWord.this, point);
                dragCaretOffset = i < 0 ? EWord.this.getUI().getOffsetAtXY(localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false)
                        : EWord.this.getUI().getOffsetNear(i, localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false);

                EWord.this.getCaret().moveCaret(dragCaretOffset);

            } else {
                if (!selectShapeAt(localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY())) {
                    Point point = new Point((int) (EWord.this.getScrollX() + localX), (int) (EWord.this.getScrollY() + localY));
                    long i = SelectionOps.getHitOffset(EWord.this, point);
                    dragCaretOffset = i < 0 ? EWord.this.getUI().getOffsetAtXY(localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false)
                            : EWord.this.getUI().getOffsetNear(i, localX + EWord.this.getScrollX(), localY + EWord.this.getScrollY(), hitFlags, false);

                    EWord.this.getCaret().moveCaret(dragCaretOffset);

                }
            }
            // Passing nulls, as processDragEnd does, stops the auto-scroll.
            EWord.this.autoScrollOnDrag(localX, localY);
        }
    }
}
