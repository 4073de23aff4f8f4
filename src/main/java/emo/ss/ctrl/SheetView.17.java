package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.java.awt.Point;
import com.android.java.awt.image.ImageListener;
import emo.chart.model.ApplicationChart;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.FontDefaults;
import emo.doors.undo.EUndoManager;
import emo.doors.undo.UndoContext;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.FormulaBarControl;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.plugins.shape.SheetShapeView;
import emo.interfacekit.table.CellUtil;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import java.util.Vector;
import emo.ss.ctrl.SheetCellEditor;
import rowheader.ColumnHeaderController;
import sheet.freeze.FreezePaneView;
import emo.ss.ctrl.Ruler;
import emo.ss.ctrl.DocumentUndoManager;
import app.model.TextDocument;
import emo.fc.html.TextElement;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener, SheetEventListener, IndexedValueListener, ImageListener, AttributedObject , TextChangeListener,View.OnFocusChangeListener,View.OnTouchListener,View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {
    private static Float borderScale;
    private TextUndoManager undoManager;
    private SheetShapeView shapeView;
    private int activeSheetId;
    private int cachedSplitRow;
    private float zoomScale;
    private Worksheet editingSheet;
    private int cachedSplitColumn;
    private int cachedHeight;
    private int cachedRowCount;
    private int viewPosition;
    private int cachedRenderX;
    int cachedZoomFlag;
    private int caretRow;
    private boolean editing;
    private int[] columnWidthCache;
    private int activeRowIndex;
    private int activeColumnIndex;
    private Rect clipRect;
    private Point lastTouchPoint;
    private int dragStartX;
    private int anchorRow;
    private int anchorCol;
    private boolean enterKeyEvent;
    private final boolean readOnly;
    private int dragDistance;
    public Drawable handleDrawable;
    public Drawable overlayDrawable;
    private SpreadsheetBook model;
    private int activeViewId;
    private Worksheet activeSheet;
    private float[] cachedColumnWidths;
    private ColumnHeaderController columnHeader;
    private SheetRangeSelection rangeSelector;
    private Ruler vRuler;
    private SheetTabBar tabBar;
    private FreezePaneView freezePaneView;
    private TouchSelectionHandler listView;

    @Override
    public void stopCellEditing(Object... args) {
        FormulaBarControl formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        rangeSelector.setEditing(false);
        CellEditorHost cellEditor = getSsMainControl().getCellEditor();
        if (cellEditor != null) {
            boolean isSheetEditor = cellEditor instanceof SheetCellEditor;
            if (isSheetEditor) {
                cellEditor.getCellEditor().finishComposingText();
                if (args != null && (args.length == 0 || args.length == 1 && !(Boolean) args[0]) && !enterKeyEvent && !SystemConfig.PHONE) {
                    cellEditor.getCellEditor().hideSoftInput();
                }
            }
            Object oldValue = getCellValue(activeRowIndex, activeColumnIndex);
            Object newValue = cellEditor.getValue();
            if (getSsMainControl().getEditViewID() == activeViewId) {
                DCellAttr attr;
                if (isSheetEditor) {
                    attr = ((SheetCellEditor) cellEditor).getCellAttr();
                } else {
                    attr = null;
                }
                formulaBar.showFunctionNames(false);
                formulaBar.setMessagePanelShow(false);
                // carry a font size or name that differs from the defaults over to the cell
                if (newValue instanceof ComposeElement && attr == null) {
                    ComposeElement element = (ComposeElement) newValue;
                    TextDocument document = cellEditor.getCellEditor().getDocument();
                    TextElement leaf = document.getLeaf(element.getStartOffset(document));
                    float defaultSize = FontDefaults.getFontSize() / FontDefaults.getSizeScale();
                    float fontSize = document.getAttributeStyleManager().getFontSize(leaf);
                    if (defaultSize - fontSize >= 1.0F) {
                        attr = new DCellAttr();
                        attr.hasSize = true;
                        attr.size = fontSize;
                    }
                    String defaultName = FontDefaults.getFontName();
                    String asiaName = document.getAttributeStyleManager().getAsiaName(leaf);
                    if (!defaultName.equals(asiaName)) {
                        if (attr == null) {
                            attr = new DCellAttr();
                        }
                        attr.hasEnName = true;
                        attr.enname = asiaName;
                    }
                }
                if ((!(oldValue instanceof Picture) || !oldValue.equals(newValue)) && !(newValue instanceof ApplicationChart)
                        && model.setValueAt(newValue, activeRowIndex, activeColumnIndex, viewPosition % 4, attr, true) != null) {
                    View view = cellEditor.getEditorView();
                    if (view != null) {
                        if (view instanceof SimpleTextView) {
                            SimpleTextView textView = (SimpleTextView) view;
                            Worksheet[] selectSheets = getModel().getSelectSheets();
                            Vector<BasicRange> selectVector = getModel().getSelectVector();
                            boolean unsupported = !MultiCalculationSupport.supportsMultiEdit(getModel().getBookName(), selectSheets,
                                    selectVector);
                            // keep the caret before the closing parenthesis of the formula
                            if (getSsMainControl().isFormulaSelect() && textView.getText().trim().endsWith(")")
                                    && (int) textView.getCaret().getDot() == textView.getText().length() - 1 && !unsupported) {
                                textView.getCaret().setDot(textView.getCaret().getDot() - 1L);
                                formulaBar.getFormula().getCaret().setDot((int) textView.getCaret().getDot());
                            }
                        }
                        view.requestFocus();
                        formulaBar.caretUpdate(null);
                    }
                    return;
                }
                if (isSheetEditor) {
                    if (!CellUtil.shouldSkipAutoCorrect(getModel())) {
                        SimpleTextView textView = cellEditor.getCellEditor();
                        String text = textView.getText();
                        if (text != null && text.length() > 0) {
                            String content = text.substring(0, text.length() - 1);
                            // autocorrect a single word entry
                            if (content.indexOf(32) == -1 && content.indexOf(10) == -1 && content.indexOf(13) == -1) {
                                long startOffset = cellEditor.getStartOffset();
                                ((AutoCorrectHandler) textView.getDocument().getHandler(10))
                                        .replace(textView, startOffset + textView.getText().length() - 1L,
                                        '\u000b');
                            }
                        }
                    }
                    commitText(cellEditor.getCellEditor());
                    ((SheetCellEditor) cellEditor).getEditSupport().stopEdit(this);
                    cellEditor.detach(this);
                }
                removeEditor();
                if (getSsMainControl().isFormulaSelect()) {
                    getSsMainControl().setFormulaSelectFlag(false, false);
                }
                if (hasInputFlag(3)) {
                    formulaBar.setFormulaBar(activeSheet.getActiveRow(activeViewId), activeSheet.getActiveColumn(activeViewId), "");
                }
                repaintSelection(true);
                Ruler ruler = this.vRuler;
                if (ruler != null && ruler.isShowing()) {
                    updateRuler(viewPosition % 4);
                }
                setInputFlag(-4);
                if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1
                        || MainApp.getInstance().getActiveTable() == null
                        || !MainApp.getInstance().getActiveTable().isEditing()) {
                    UndoHelper.getInstance().resetStandardBar();
                } else if (MainApp.getInstance().getAppType() == 2) {
                    MainApp.getInstance().getPresentationView().getUndoManager().resetStandardBar();
                } else if (MainApp.getInstance().getAppType() == 1) {
                    DocumentUndoManager wordUndoManager = MainApp.getInstance().getEWord().getUndoManager();
                    if (wordUndoManager instanceof EUndoManager) {
                        MainApp.getInstance().updateUndo((EUndoManager) wordUndoManager);
                    }
                }
            }
        }
        editingSheet = null;
        formulaBar.cancelButtonClick();
        formulaBar.formulaSelect(0L, 0L);
    }

    public void moveHandles(int row) {
        if(!readOnly)
            return;
        if (anchorRow == -1 || anchorCol == -1 || handleDrawable == null || overlayDrawable == null)
            return;
        int minWidth = handleDrawable.getBounds().width();
        int height2 = handleDrawable.getBounds().height();
        int maxWidth = overlayDrawable.getBounds().width();
        int height = overlayDrawable.getBounds().height();

        int top = anchorCol - height2 / 2;
        int bottom = anchorCol + height / 2;
        int left = 0;
        int right = 0;

        if (row <= anchorRow) {
            left = row - dragDistance - minWidth;
            right = anchorRow + dragDistance + maxWidth;
        } else {
            left = anchorRow - dragDistance - minWidth;
            right = row + dragDistance + maxWidth;
        }
        anchorRow = row;
        postInvalidate(left, top, right, bottom);
    }

    public float getColumnWidthCached(int column) {
        // a negative entry means the width has not been computed yet
        float width = cachedColumnWidths[column];
        if (width >= 0) {
            return width;
        }
        width = activeSheet.getViewColumnWidth(column, this.zoomScale);
        cachedColumnWidths[column] = width;
        return width;
    }

    public void clearUndoHistory() {
        if (undoManager == null) {
            undoManager = new TextUndoManager(UndoContext.create(0));
        } else {
            undoManager.discardAllEdits();
        }
    }
}
