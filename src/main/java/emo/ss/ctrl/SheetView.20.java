package emo.ss.ctrl;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import androidx.annotation.Nullable;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.sheet.keys.InCellEditor;
import sheet.freeze.FreezePaneView;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import emo.chart.control.VChart;
import emo.commonkit.CommonUtil;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ObjectHitTester;
import emo.graphics.PointerTarget;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.FTDelegate;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.SheetTableListener;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.main.drag.DragHelper;
import emo.main.drag.DragListener;
import emo.main.drag.DragType;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.model.format.NotAttribute;
import emo.ss.plugins.shape.SheetShapeView;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;

import java.io.File;
import java.util.concurrent.locks.Lock;

/**
 *
 * 表控件
 *
 */
public class SheetView extends AbsoluteLayout implements SheetTableListener,
        SheetActionListener, SelectListener, SheetEventListener, IndexedValueListener,
        w, AttributedObject, TextChangeListener, View.OnFocusChangeListener,
        View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {

    private Bitmap backBitmap;

    private long lastTouchTime;

    private long lastDrawTime;

    private int cachedWidth;

    private int cachedHeight;

    private int cachedColumnOffset;

    private SheetShapeView sheetMediatorView;

    private int pendingDx;

    private int pendingColOffset;

    private int computedDx;

    private int cachedRowCount;

    private int computedDy;

    private GraphicsMediator chartMediatorHolder;

    private int cachedFreezeColumn;

    private int cachedSplitRow;

    private float scaleFactor;

    private int[] columnWidthCache;

    private int cachedMarkWidth;

    private int cachedMarkY;

    int downX;

    private int activeViewId;

    int downY;

    private VChart chartView;

    private int anchorRow;

    private int bottomStartRow;

    private int leftPaneEndColumn;

    // 通过应用触发动作 886
    private Runnable appActionTask = new Runnable() {
        @Override
        public void run() {
            YozoApplication.getInstance().performActionFromApplication(886, null);
        }
    };

    public boolean isDataLoaded = false;

    boolean isActiveTabBar;

    private boolean isActive;

    private int[] cellSizes;

    private int activeColumnIndex;

    private Rect regHandleRec;
    private Rect topPanelRect;
    private Rect topRightQuadrant;
    private Rect bottomPaneRect;
    private Rect bottomLeftQuadrant;
    private Rect bottomRightQuadrant;
    private Point lastTouchPoint;

    private Rectangle dirtyRect;

    private int freezeCellWidth;

    private int freezeCellHeight;

    private int dragStartX;

    private Lock renderLock;

    private Drawable backgroundDrawable;

    private int zoomScale;

    private SheetTouchController eventProcessor;

    private EventReplayer eventReplayer;

    private SheetTabBar tabBar;

    private FreezePaneView shapeView;

    private class RangeDragListener extends DragListener {

        private boolean textInserted;
        /**
         * drag text caret at location
         */
        long dragCaretOffset = 0;

        /**
         * Both flags start true and are updated by the view-to-model lookups during the drag.
         */
        boolean[] dragFlags = new boolean[2];

        private ShapeObject dragSourceObject;
        private ShapeObject dropTargetObject;
        private SimpleTextView dragTextView;
        private boolean undoGroupStart = true;

        private RangeDragListener() {
            YozoApplication.getInstance()
                    .getContext().getResources().getDimension(R.dimen.size_100_dp);
            dragFlags[0] = true;
            dragFlags[1] = true;
        }

        private PointerTarget findObjectAt(Point point) {
            EditHandler view = getMediator().getView();
            double viewScale = view.getViewScale();
            double ratio = viewScale / view.getWHScale();
            com.android.java.awt.geom.k viewLocation = view.getViewLocation();
            return ObjectHitTester.hitTest(
                getMediator(), viewScale, ratio, viewLocation,
                ShapeHelper.isUnsupported(), false, false, PointerTarget.create(null, -1, null), point);
        }

        @Nullable
        private SimpleTextView resolveCellEditor() {
            SimpleTextView cellEditorText = null;
            CellEditorHost cellEditorHost = getCellEditor();
            if (cellEditorHost != null) {
                // 在单元格内插入文本
                cellEditorText = cellEditorHost.getCellEditor();
            } else if (hitTestCell(getActiveRow(), getActiveColumn(), true,
                    false)) {
                cellEditorHost = getCellEditor();
                // 在单元格内插入文本
                cellEditorText = cellEditorHost.getCellEditor();
                if (cellEditorHost instanceof InCellEditor) {
                    String console = cellEditorText.getText();
                    long startOffset = getCellEditor().getStartOffset();
                    // Selects the whole cell text. For example, start 5 with "abc" gives end 7,
                    // since the end is inclusive.
                    long endOffset = startOffset + console.length() - 1;
                    cellEditorText.select(startOffset, endOffset);
                }
            }
            return cellEditorText;
        }

        private void selectObjectAt(float x, float y) {
            Point point = new Point();
            point.setLocation(x, y);
            dragSourceObject = findObjectAt(point).getPrimaryObject();
        }

        /**
         * Finds the object at the x/y offset and starts editing it
         * when it holds editable text.
         *
         * @return whether an object was found
         */
        public boolean tryEditAt(float x, float y) {
            // Returns true for any object found, but editing only begins when the object holds
            // editable text.
            selectObjectAt(x, y);
            boolean isEditable = CommonUtil.isEditableText(dragSourceObject);
            if (isEditable) {
                getMediator().select(dragSourceObject, true);
                getMediator().getView().beginEdit();
            }
            return dragSourceObject != null;
        }

        @Override
        protected void insertAudio(Uri audioUri) {
            super.insertAudio(audioUri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);

        }

        @Override
        protected void insertPicture(Uri picUri, int locsX, int locsY,
            DragEvent event, int appType, boolean isinApp) {
            super.insertPicture(picUri, locsX, locsY, event, appType,
                isinApp);

            String path = null;
            if (isinApp) {
                path = picUri.toString();
            } else {
                path = getPathFromUri(getContext(), picUri);
            }
            // Stops before anything is inserted when no file path could be resolved.
            if (path == null) {
                //提示弹窗图片解析失败
                ToastUtil.showShort("图片解析失败");
                return;
            }
            // Pictures are not dropped onto an object that holds editable text.
            if (CommonUtil.isEditableText(dragSourceObject)) {
                ToastUtil.showShort("不支持图片粘贴");
                return;
            }
            if (isinApp) {
                Picture obj = DragHelper.getDragBuilder()
                    .getPic();
                dragSourceObject = obj.getSolidObject();

                // Built before the picture is moved and fired after it, as one "对象格式" undo step.
                SolidObjectUndoKit undoKit = new SolidObjectUndoKit(
                    getMediator(),
                    new ShapeObject[]{obj.getSolidObject()},
                    9);

                if (obj != null) {
                    Point offset = getCurrViewOffsetXY();
                    float zoom = (float) getMediatorComponent()
                        .getViewScale();
                    float wh = (float) (zoom / getMediatorComponent()
                        .getWHScale());
                    // Converts the drop point to model space and centres the picture on it. For
                    // example, event x 300, header 40 and offset 60 give 200; divided by zoom 2
                    // that is 100; minus half of width 50 gives 75. y divides by zoom / WHScale
                    // instead.
                    float x = (event.getX() - getRowHeaderWidth()
                        - offset.x) / zoom - dragSourceObject.getWidth() / 2.0F;
                    float y = (event.getY() - getColumnHeaderHeight()
                        - offset.y) / wh - dragSourceObject.getHeight() / 2.0F;
                    dragSourceObject.setXY(x,y);
                    getMediator().select(obj.getSolidObject(), true);
                }
                getMediator().getModel()
                    .fireUndoableEditUpdate(undoKit, "对象格式");
            } else {
                NotAttribute.insertPicture(
                    MainApp.getInstance().getActiveTable(), path);
                // Takes the first selected object as the newly inserted picture.
                dragSourceObject = getMediator().getSelectedObjects()[0];
                Point offset = getCurrViewOffsetXY();
                float zoom = (float) getMediatorComponent()
                        .getViewScale();
                float wh = (float) (zoom / getMediatorComponent()
                        .getWHScale());
                float x = (event.getX() - getRowHeaderWidth()
                        - offset.x) / zoom - dragSourceObject.getWidth() / 2.0F;
                float y = (event.getY() - getColumnHeaderHeight()
                        - offset.y) / wh - dragSourceObject.getHeight() / 2.0F;
                dragSourceObject.setXY(x,y);
            }
            // Only for in-app drags is the file at path deleted after insertion. Files from
            // outside sources are left untouched.
            if (isinApp) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

        }

        @Override
        protected void insertText(String text, DragEvent event, boolean isinApp) {
            super.insertText(text, event, isinApp);
            textInserted = true;
            // Text not landing on an editable text object ends any current edit and falls back to
            // the active cell's editor.
            if (!CommonUtil.isEditableText(dragSourceObject)) {
                textInserted = false;
                stopEditing();
                this.dragTextView = resolveCellEditor();
            }

            // resolveCellEditor returns null when no cell editor could be opened. Then nothing is
            // inserted.
            if (dragTextView == null) {
                ToastUtil.showShort("无法修改受保护的表格");
                return;
            }

            SelectionOps.insertString(text, dragTextView, true, true);

        }

        @Override
        protected void insertVideo(Uri videoUri) {
            super.insertVideo(videoUri);
            ToastUtil.showShort(R.string.yozo_ui_file_type_can_drag_wp_ss);

        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Only app type 0 handles drags. Returning false leaves the event unconsumed.
            if (MainApp.getInstance().getAppType() != 0) {
                return false;
            }

            int action = event.getAction();
            if (action == DragEvent.ACTION_DRAG_STARTED) {

                Point point = new Point();
                // Adds the scroll position so hit testing works in content coordinates. The raw
                // position is what gets stored below.
                point.setLocation(event.getX() + getScrollX(), event.getY() + getScrollY());
                dropTargetObject = findObjectAt(point).getPrimaryObject();
                MainApp.getInstance().setOldLoc(new float[]{event.getX(), event.getY()});
            }

            return super.onDrag(v, event);
        }

        @Override
        protected void processDragEnd(DragType dragType) {
            if (MainApp.getInstance().isDragLoc() && !MainApp.getInstance().isDragOut() && dragType != DragType.IMAGE) {
                ECompoundEdit endEdit = new ECompoundEdit();
                // When undoGroupStart is false, the delete in processDrop was followed by an
                // insert, so the last two undo entries are merged and a single undo reverts the
                // whole move. Otherwise only the last entry is wrapped. This block reads
                // dragTextView without a null check.
                if (!undoGroupStart && dragTextView.getUndoManager().getUndoListSize() >= 2) {
                    endEdit.addEdit(dragTextView.getUndoManager().getUndoList(
                            dragTextView.getUndoManager().getUndoListSize() - 2));
                }
                if (dragTextView.getUndoManager().getUndoListSize() >= 1) {
                    endEdit.addEdit(dragTextView.getUndoManager().getUndoList(
                            dragTextView.getUndoManager().getUndoListSize() - 1));
                }
                endEdit.end();
                dragTextView.fireUndoableEditUpdate(endEdit, "dragInsert");
            }
            dragSourceObject = null;
            dropTargetObject = null;
            // Reset so the next drag starts a fresh undo group.
            undoGroupStart = true;
            if (dragTextView != null && textInserted) {
                dragTextView.getCaret().hideDragCaret();
                // lastTouchTime and lastDrawTime hold the start and end text offsets of the
                // dropped text set in processDrop. They are not times here.
                dragTextView.select(lastTouchTime, lastDrawTime);
                MainApp.getInstance().setSelectOff(new long[]{lastTouchTime, lastDrawTime});
            }

            super.processDragEnd(dragType);
        }

        @Override
        protected boolean processDrop(View view, DragEvent event) {
            ClipData clipData = event.getClipData();
            if (clipData != null) {
                ClipData.Item item;
                // An empty clip or a null first item rejects the drop.
                if (clipData.getItemCount() == 0) {
                    return false;
                } else {
                    item = clipData.getItemAt(0);
                }
                if (item == null) {
                    return false;
                }
                if (null != item.getIntent()) {
                    int pid = item
                            .getIntent()
                            .getIntExtra("pid",
                                    0);
                    isDragInApp(pid);
                }
            }

            //获取选区的开始偏移量和结束偏移量
            long dragStartOffset = MainApp.getInstance().getSelectOff()[0];
            long dragEndOffset = MainApp.getInstance().getSelectOff()[1];

            //获取拖拽数据的数据类型
            String mimeType = event.getClipData().getDescription().getMimeType(0);
            // The object under the pointer at drag start differs from the one now hovered. The
            // caret is placed in the current text and the source text is left as is, so nothing is
            // deleted.
            if (dropTargetObject != dragSourceObject && dropTargetObject != null) {
                // 拖放到其他图形上：在当前文本中定位光标
                SimpleTextView eWord = FTDelegate.getEWord();
                if (eWord != null) {
                    eWord.getCaret().setDot(dragCaretOffset, dragFlags[0], false, false, false);
                    lastTouchTime = eWord.getCaret().getDot();
                    // The end offset is the caret plus the dragged length. For example, a caret at
                    // 40 with a selection from 10 to 15 gives 45.
                    lastDrawTime = lastTouchTime + (dragEndOffset - dragStartOffset);
                }
            } else if ((!MainApp.getInstance().isDragOut() && dragSourceObject != null
                    && dragSourceObject.isEditing() && dragSourceObject == dropTargetObject)
                    || dropTargetObject == null) {
                //选取的文本和拖放的文本都不为空
                if (dragTextView != null && dragTextView instanceof EWord) {
                    dragTextView.select(dragStartOffset, dragEndOffset);
                    SelectionOps.deleteSelection((EWord) dragTextView);
                    // Marks that a delete entry now sits below the coming insert in the undo list,
                    // for processDragEnd.
                    undoGroupStart = false;
                    // Keeps the caret pointing at the same text once the selection is removed.
                    // With start 10 and end 15, a caret at 20 moves back by 5 to 15, a caret at 12
                    // (inside the removed range) snaps to 10, and a caret before 10 stays where it
                    // is.
                    if (dragCaretOffset > dragEndOffset) {
                        //如果拖放的光标大于结束偏移量
                        dragCaretOffset -= dragEndOffset - dragStartOffset;
                    } else if (dragCaretOffset >= dragStartOffset && dragCaretOffset <= dragEndOffset) {
                        //拖放的光标在开始偏移量和结束偏移量之间
                        dragCaretOffset = dragStartOffset;
                    }
                    dragTextView.getCaret().setDot(dragCaretOffset, dragFlags[0], false, false, false);
                    lastTouchTime = dragTextView.getCaret().getDot();
                    lastDrawTime = lastTouchTime + (dragEndOffset - dragStartOffset);
                }
            }
            mimeType.contains("image");
            return super.processDrop(view, event);
        }

        @Override
        protected void processLocation(DragEvent event) {
            super.processLocation(event);
            final float x = event.getX();
            final float y = event.getY();
            // Hit testing uses scroll-adjusted coordinates, but row and column lookup below use
            // the raw event position.
            if (!tryEditAt(getScrollX() + x, getScrollY() + y)) {
                getMediator().deSelectAll();
                focusSheet();
                int locY = getRowAtY((int) y);
                int locX = getColumnAtX((int) x);
                getSelectBorder().moveTo(locY, locX);
            } else if (CommonUtil.isEditableText(dragSourceObject) && null != MainApp.getInstance().getSsRealDragXY()) {
                getMediator().deSelectAll();
                getMediator().select(dragSourceObject, true);
                getMediator().getView().beginEdit();
                TextObjectEditor data = (TextObjectEditor) dragSourceObject.getDataByPointer();
                dragTextView = data.getEWord();
                long c2 = SelectionOps.getOffsetAtPoint(dragTextView, dragTextView.getMousePoint());
                float x1 = x + MainApp.getInstance().getSsRealDragXY()[0];
                float y1 = y + MainApp.getInstance().getSsRealDragXY()[1];
                // A negative c2 means no offset was found at the mouse point, so a plain
                // view-to-model lookup is used. Otherwise c2 is the hint for the nearest lookup.
                // dragFlags is passed in to both calls, and dragFlags[0] is later given to setDot.
                dragCaretOffset = (c2 < 0) ? dragTextView.getUI().
                        viewToModel(x1 + getScrollX(),
                                y1 + getScrollY(),
                                dragFlags, false) : dragTextView.getUI().
                        viewToModelNear(c2, x1 + getScrollX(),
                                y1 + getScrollY(),
                                dragFlags, false);
                dragTextView.getCaret().showDragCaret(dragCaretOffset);
            }
        }


    }

    /**
     * 处理消息 12345：应用待处理的滚动量并重新绘制
     */
    class LayoutCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // Only message 12345 is handled here. Other messages return false so a later handler
            // can take them.
            if (message.what != 12345) {
                return false;
            }

            boolean isInit = false;
            // Under the view lock, the pending deltas are clipped to what can actually scroll,
            // applied, and cleared. This way the accumulated scroll is used only once.
            synchronized (SheetView.this) {
                isDataLoaded = true;
                computedDx = eventProcessor.getScrollableDeltaX(pendingDx);
                computedDy = eventProcessor.getScrollableDeltaY(pendingColOffset);
                eventProcessor.scrollBy(computedDx, computedDy);
                pendingDx = 0;
                pendingColOffset = 0;
            }

            Object obj = message.obj;
            if (obj != null) {
                // obj, when present, is a Boolean init flag. A null obj means false, and any other
                // type throws ClassCastException.
                isInit = ((Boolean) obj).booleanValue();
            }

            // Rendering runs outside the lock, so pending deltas can keep accumulating meanwhile.
            renderInBackground(isInit);
            // The computed deltas are only needed during the render, so they are zeroed before the
            // state is saved.
            synchronized (SheetView.this) {
                computedDx = 0;
                computedDy = 0;
                saveState();
            }

            isDataLoaded = true;
            postInvalidate();
            return true;
        }
    }

    /**
     *
     * 将消息 1 和 2 分派给单元格定位方法
     */
    private class ActionHandler extends Handler {
        ActionHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            int type = message.what;

            // Message 1 scrolls to a cell and message 2 moves to it. obj must be an Integer, and
            // arg1 and arg2 are passed on unchanged.
            switch (type) {
                case 1: {
                    Integer key = (Integer) message.obj;
                    int c1 = message.arg1;
                    int c2 = message.arg2;
                    scrollToCell(key.intValue(), c1, c2);
                    break;
                }
                case 2: {
                    Integer key = (Integer) message.obj;
                    int c1 = message.arg1;
                    int c2 = message.arg2;
                    moveToCell(key.intValue(), c1, c2);
                    break;
                }
                default: {
                    // Any other what value is treated as a programming error.
                    throw new RuntimeException("Unknown message " + message);
                }
            }
        }
    }


}
