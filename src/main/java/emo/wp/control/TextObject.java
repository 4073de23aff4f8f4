/*
 * Binds a run of text held in a shared document (a ComposeElement range) to a SimpleRootView that
 * lays it out and paints it. It also binds that range to the SimpleTextView editor that edits it
 * inside a shape, a spreadsheet text box, a slide or a word-processing shape. The numeric
 * editorType picks the path; type 13 is the word-processing one that isWPTextObject checks. The
 * range and the view are built lazily by getRange and createView/getView, which copy wrap, fit,
 * direction and anchor settings from the attached ShapeObject into the document.
 * beginEdit/beginEditWP bind the editor, size it through setEdittingSize and place the caret;
 * stopEdit/stopEditWP undo that. Saving stores the range's address in rangeAddr
 * (adjustBeforeSave), and opening resolves it back (adjustAfterOpen). Most document changes here
 * run between setProtectMustSave(true) and setProtectMustSave(false) on the document's system
 * sheet, with setFireEventForTB(false)/(true) around them.
 */
package emo.wp.control;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.autosave.RealTimeSaver;
import app.layout.BorderUtil;
import app.layout.SimpleRootView;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.layout.table.view.TableView;
import app.editor2.SelectionHandler;
import app.editor2.EditWordHolder;
import app.editor2.HighlightPainter;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.layout.ViewHost;
import app.solid.SolidLinkUtils;
import app.solid.ViewZoomSetting;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.number.NumberUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.GraphicsContext;
import app.commonobj.style.TextAttribute2;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.AbstractDoorsObject;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.GraphicsEditView;
import emo.graphics.objects.SolidObject;
import emo.graphics.smartart.SmartArtTextHandler;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.AttrDialogUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.ContainerView;
import emo.ss.ctrl.SheetView;
import emo.spreadsheet.Sheet;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.Hashtable;

/**
 * Most fields are transient runtime state; rangeAddr, xWrapType, editorType and defaultTextType
 * are the non-transient ones, and getBytes writes editorType and defaultTextType explicitly after
 * the superclass bytes.
 */
public class TextObject extends AbstractDoorsObject implements TextObjectEditor {
    /**
     * 文本框高级编辑时,动态记录插入点位置
     */
    private transient long caretPosition;
    /**
     * the flag to tell if the doc is changed
     */
    private transient boolean editDoc;
    /**
     * Editors keyed by the value getSheetEditorKey builds; getWordFromTable reads this table from
     * the TextObject the text manager returns from getManager(), not from the instance doing the
     * lookup.
     */
    public transient Hashtable<Long, SimpleTextView> editorTable;
    /**
     * Set by clone when the cloned range was just registered in the new sheet; while it is true,
     * adjustBeforeSave leaves rangeAddr alone for element type 350 ranges, and setEditingRange
     * clears it again.
     */
    private transient boolean hasDefined;
    /**
     * Reset to false at the start of every beginEdit call; otherwise only read and written through
     * its accessors.
     */
    private transient boolean isContentInsert;
    /**
     * True between beginEdit/beginEditWP and stopEdit/stopEditWP; layout, sizing and attribute
     * methods branch on it, and the editing branches expect view to be non-null.
     */
    private transient boolean isEditing;
    /**标记是否在打印状态中*/
    private transient boolean isPrinting;
    /**
     * Set by both clear(DoorsSheet, int, int) and remove() once this object's content is being
     * taken out of the document.
     */
    private transient boolean isRemove;
    /**
     * the listener which listen to the event of this editor's document
     */
    private transient DocumentChangeMerger listener;
    /**
     * Raised by changeVerAlignType when the incoming attributes lacked key -333;
     * clearChangedVerAlignAttr consumes it and resets it.
     */
    private transient boolean needClearAttr;
    /**
     * Owned by this object: clear(boolean) and dispose both dispose it, and clone gives the copy
     * none.
     */
    private transient ComposeElement pgDefaultRange;
    /**
     * 用来记录文本框所在的shape
     */
    private transient ShapeObject solidObject;
    /**
     * Text element last installed as the first child of the range's first paragraph;
     * setStringValue reuses it through setText instead of building a new one.
     */
    private transient Text text;
    /**
     * Editor bound explicitly while editing; when null, getEWordAdjustOffset looks one up through
     * TextControl instead.
     */
    private transient SimpleTextView word;
    /**
     * dispose resets this key and tempEditor to these same initial values.
     */
    public transient long tempEditorKey = -1L;
    public transient SimpleTextView tempEditor = null;
    transient Rectangle2D.Float sourceRect = new Rectangle2D.Float();
    transient Rectangle2D.Float targetRect = new Rectangle2D.Float();
    /**
     * -1 until adjustBeforeSave runs; it then holds the range's offset column for element type 350
     * ranges, or its start paragraph row otherwise, and adjustAfterOpen looks it up with
     * ElementUtil.getElement(sheet, 23, rangeAddr).
     */
    private int rangeAddr = -1;
    /**
     * 此TextObject文字编辑的最大宽度
     */
    private transient float maxWidth = Float.MAX_VALUE;
    /**
     * 此TextObject文字编辑的最大高度
     */
    private transient float maxHeight = Float.MAX_VALUE;
    /**
     * Section alignment captured by changeVerAlignType; ssVerticalAlign shifts the view by the
     * whole free height for 2 or 6 and by half of it for 1 or 5.
     */
    private transient int ssRealAlign = 0;
    /**
     * ssVerticalAlign compares this to the content height; once content reaches it, the view is
     * pinned against getMaxHeight instead.
     */
    private transient float ssMaxViewportHeight = Float.MAX_VALUE;
    /**
     * Cached horizontal wrap value; -1 means unknown, in which case getXYWrapType falls back to
     * the shape's wrap-text flag. getWrapTextType and both setWrapTextType overloads overwrite it.
     */
    private byte xWrapType = -1;
    /**
     * Reported by canEdit() and changed only by setCanEdit.
     */
    private transient boolean canEdit = true;
    private transient boolean needLayout = false;
    /**
     * Reused two-slot array holding the widest left and right table overhang, refreshed in place
     * by calculateTableSpan.
     */
    private transient float[] tableSpan = new float[2];
    /**
     * The text range this object shows; getRange creates it on first use, and several methods
     * replace it with the range they were given.
     */
    private transient ComposeElement range;
    /**
     * Forced on for editor type 24 by the full constructor, and handed to the shape-range
     * factories that createRange uses for editor type 19.
     */
    private transient boolean isPaintTextObj;
    /**
     * Layout root for the range; null until created, and getView and createView build a new one
     * when it is null or has lost its parent.
     */
    private transient SimpleRootView view;
    /**
     * Turns short[] attribute arrays into attribute ids; always taken from the parent of the sheet
     * this object is bound to.
     */
    protected transient SharedAttrLib shareLib;
    /**
     * Sheet used to reach the document and the editor; both private setValue overloads synchronize
     * on it while they change content.
     */
    protected transient DoorsSheet cellObjectSheet;
    /**
     * Chooses the behaviour of nearly every method: 13 takes the word-processing paths, 9 and 10
     * count as slide ranges, 19 gets fixed 2/2 wrap and angle-aware sizing, and 7 and 24 skip
     * margins and clipping in several places.
     */
    private int editorType;
    /**
     * -1 means no default text; otherwise, when the range holds exactly one character, paint draws
     * the presentation's default text instead of the view.
     */
    private byte defaultTextType;

    /**
     * 空构造
     */
    public TextObject() {
    }

    /**
     * Takes the shared attribute library from the sheet's parent; the range and the view stay null
     * until something asks for them.
     */
    public TextObject(DoorsSheet sheet, int editorType) {
        this(null, null, sheet.getParent().getSharedAttrLib(), sheet, editorType);
    }

    /**
     * Calls getDocument while building the range, so it relies on the chained constructor having
     * already stored the sheet and the editor type.
     */
    public TextObject(DoorsSheet sheet, int editorType, Text text) {
        this(null, null, sheet.getParent().getSharedAttrLib(), sheet, editorType);
        if (text != null) {
            range = (ComposeElement) ElementFactory.createTextRange(editorType, getDocument(), text);
        }
    }

    /**
     * Same as the sheet constructor, but also flags the object so type 19 shape ranges are built
     * in paint mode.
     */
    public TextObject(DoorsSheet sheet, int editorType, boolean isPaintTextObj) {
        this(null, null, sheet.getParent().getSharedAttrLib(), sheet, editorType);
        this.isPaintTextObj = isPaintTextObj;
    }

    /**
     * Derives the editor type from the given Android view through the text manager's
     * convertEditorType.
     */
    public TextObject(DoorsSheet sheet, View view) {
        this(null, null, sheet.getParent().getSharedAttrLib(), sheet,
                TextControl.getTextManager().convertEditorType(view));
    }

    /**
     * Leaves the sheet and the shared library null; setCellObjectSheet or adjustAfterOpen fill
     * them in later.
     */
    public TextObject(ComposeElement range, SimpleRootView view, int editorType) {
        this(range, view, null, null, editorType);
    }

    public TextObject(ComposeElement range, SimpleRootView view,
                      SharedAttrLib shareLib, DoorsSheet cellObjectSheet, int editorType) {
        // A default text type of -1 turns off the single-character default-text painting in paint.
        this(range, view, shareLib, cellObjectSheet, editorType, (byte) -1);
    }

    public TextObject(ComposeElement range, SimpleRootView view,
                      SharedAttrLib shareLib, DoorsSheet cellObjectSheet, int editorType, byte defaultTextType) {
        this.range = range;
        this.view = view;
        this.shareLib = shareLib;
        this.cellObjectSheet = cellObjectSheet;
        this.editorType = editorType;
        this.defaultTextType = defaultTextType;
        // Editor type 24 is always treated as a paint object, whatever the other constructors set.
        if (editorType == 24) {
            isPaintTextObj = true;
        }
    }

    /**
     * 调整编辑框的大小以适应ShapeObject的变化
     */
    private void adjustEditorSize(View word, ShapeObject so) {
        // Chooses the EditHandler that recalcTextBox gets: the mediator view for a SimpleTextView,
        // the view itself for a GraphicsEditView of app type 2, the controller from pivot value 21
        // for a PivotCellProvider, or the view itself for a GraphicsEditView of app type 0. The
        // pivot test runs before the app-type-0 test, and anything else passes a null handler.
        EditHandler ab = null;
        if (word instanceof SimpleTextView) {
            ab = ((SimpleTextView) word).getMediator().getView();
        } else {
            boolean isGraphicsView = word instanceof GraphicsEditView;
            GraphicsEditView graphicsView;
            if (isGraphicsView && (graphicsView = (GraphicsEditView) word).getAppType() == 2) {
                ab = graphicsView;
            } else if (word instanceof PivotCellProvider) {
                ab = ((EditorController) ((PivotCellProvider) word).getPivotValue(21, null)).getView();
            } else if (isGraphicsView && ((GraphicsEditView) word).getAppType() == 0) {
                ab = (EditHandler) word;
            }
        }
        ViewChange.recalcTextBox(so, ab, 2);
    }

    private ComposeElement createRange(DoorsSheet sheet, Document2 dc, int editorType) {
        // Only a type 19 editor on an app-type-0 sheet gets a shape range, which carries the
        // stored Text when there is one; every other combination uses the generic factory.
        Element2 el;
        if (sheet.getAppType() == 0 && editorType == 19) {
            Text text = this.text;
            el = text != null ? ElementFactory.createShapeTextRange(19, dc, text, isPaintTextObj)
                    : ElementFactory.createShapeRange(19, dc, isPaintTextObj);
        } else {
            el = ElementFactory.createRange(editorType, dc);
        }
        return (ComposeElement) el;
    }

    private void deNeedPaint(SimpleTextView word) {
        // Turns off the editor's highlight painting while this object paints; paint turns it back
        // on through restoreNeedPaint in its finally block.
        if (word != null) {
            HighlightPainter highlighter = word.getHighlighter();
            if (highlighter != null) {
                highlighter.setPaintEnabled(false);
            }
        }
    }

    /**
     * 解除对view的引用
     */
    private void deReferenceRootView() {
        // Uses getExistWord so that no editor is fetched from the text manager just to let go of
        // the view.
        SimpleTextView wd = getExistWord();
        if (wd != null && wd.getUI() != null && wd.getUI().getView() != null) {
            // The shared container is reset only while its child is this object's view, so a view
            // that now belongs to another text object stays in place.
            if (!isWPTextObject() && view == wd.getUI().getView().getChild()) {
                wd.getUI().getView().reset();
            } else if (isWPTextObject()) {
                wd.getUI().getView().detachFrom(getSolidObject());
            }
        }
    }

    /**
     * Only rotated text (any direction other than 0 or 4) is remapped: 0 becomes 0 for direction 2
     * and 2 otherwise, 1 stays 1, 2 becomes 2 for direction 2 and 0 otherwise, and any other value
     * becomes 3. Example: direction 1 with alignment 0 gives 2.
     */
    private int getConvertedHorAlign() {
        int horizontalAlign = getHorizontalAlign();
        if (getTextDirection() != 0 && getTextDirection() != 4) {
            if (horizontalAlign == 0) {
                if (getTextDirection() == 2) {
                    return 0;
                }
                return 2;
            }
            if (horizontalAlign == 1) {
                return 1;
            }
            if (horizontalAlign == 2) {
                if (getTextDirection() == 2) {
                    return 2;
                }
                return 0;
            }
            horizontalAlign = 3;
        }
        return horizontalAlign;
    }

    /**
     * Mirror image of getConvertedHorAlign for the vertical value. Example: direction 2 with
     * alignment 0 gives 2, direction 1 gives 0. The 5 that getVerticalAlign can produce falls
     * through to 3.
     */
    private int getConvertedVerAlign() {
        int verticalAlign = getVerticalAlign();
        if (getTextDirection() != 0 && getTextDirection() != 4) {
            if (verticalAlign == 0) {
                if (getTextDirection() == 2) {
                    return 2;
                }
                return 0;
            }
            if (verticalAlign == 1) {
                return 1;
            }
            if (verticalAlign == 2) {
                if (getTextDirection() == 2) {
                    return 0;
                }
                return 2;
            }
            verticalAlign = 3;
        }
        return verticalAlign;
    }

    /**
     * 得到此TextObject的doc引用
     * @return doc
     */
    public Document2 getDocument() {
        // The word-processing document is used only when it already has a system sheet; otherwise,
        // and for every other editor type, the document comes from the text editor the manager
        // keeps for this sheet and editor type.
        Document2 dc;
        if (isWPTextObject()) {
            dc = (WPDocument) TextControl.getManager().getDocFowWP(cellObjectSheet);
            if (dc != null && dc.getSysSheet() == null) {
                dc = null;
            }
            if (dc != null) {
                return dc;
            }
        }
        dc = TextControl.getTextManager().getTextEditor(cellObjectSheet, editorType).getDocument();
        return dc;
    }

    /**
     * Same lookup order as getEWordAdjustOffset, but it searches only the editor table, so it can
     * return null where getEWord would ask the text manager for an editor.
     */
    private SimpleTextView getExistWord() {
        SimpleTextView word = this.word;
        if (word == null) {
            if (isWPTextObject()) {
                WPDocument dc = (WPDocument) TextControl.getManager().getDocFowWP(cellObjectSheet);
                word = TextControl.getManager().getEWord(dc);
                if (word == null) {
                    word = getWordFromTable(cellObjectSheet, editorType);
                }
            } else {
                word = getWordFromTable(cellObjectSheet, editorType);
            }
        }
        // In word-processing mode the word holder's last word replaces the one found.
        if (isWPTextObject() && word != null) {
            EditWordHolder eh = TextControl.getEditWordHolder(word);
            if (eh != null) {
                word = eh.getLastWord();
            }
        }
        return word;
    }

    /**
     * Returns null when no document can be found; clear relies on that to skip removing content
     * when nothing is loaded.
     */
    private Document2 getExitDocument() {
        Document2 dc = null;
        SimpleTextView word = null;
        if (isWPTextObject()) {
            dc = (WPDocument) TextControl.getManager().getDocFowWP(cellObjectSheet);
            if (dc == null) {
                word = getWordFromTable(cellObjectSheet, editorType);
            }
        } else {
            word = getWordFromTable(cellObjectSheet, editorType);
        }
        return (word != null ? word.getDocument() : dc);
    }

    /**
     * 1 when the shape's text attributes ask for fit text, 0 otherwise or when there is no shape.
     */
    private int getFitText() {
        ShapeObject o = getSolidObject();
        if (o != null && TextAttrUtil.isFitText(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())) {
            return 1;
        }
        return 0;
    }

    /**
     * Passes shape alignments 1 to 4 through unchanged and turns anything else, including a
     * missing shape, into 0.
     */
    private int getHorizontalAlign() {
        ShapeObject o = getSolidObject();
        int a = 0;
        int i;
        if (o != null) {
            i = TextAttrUtil.getHorizontalAlign(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        } else {
            i = 0;
        }
        if (i == 1) {
            a = 1;
        } else if (i == 2) {
            a = 2;
        } else if (i == 3) {
            a = 3;
        } else if (i == 4) {
            a = 4;
        }
        return a;
    }

    /**
     * Resolves rangeAddr in the sheet the same way adjustAfterOpen does, but returns null for
     * slide ranges or for a slot that holds no element type 350 ComposeElement.
     */
    private ComposeElement getRangeFromCol(DoorsSheet sheet) {
        if (!isSlideRange()) {
            Element2 el = ElementUtil.getElement(sheet, 23, rangeAddr);
            if (el instanceof ComposeElement) {
                ComposeElement cElement = (ComposeElement) el;
                if (cElement.getElementType() == 350) {
                    return cElement;
                }
            }
        }
        return null;
    }

    /**
     * 取得view中所有表格向左、向右超出的最大宽度
     */
    private float[] getTablesMaxSpanAryOf(SimpleRootView rootView, float[] spans) {
        // Clears a supplied array so results never pile up across calls. Example: two tables with
        // left spans 3 and 7 and right spans 4 and 1 give {7, 4}.
        if (spans == null) {
            spans = new float[2];
        } else {
            spans[0] = 0.0F;
            spans[1] = 0.0F;
        }
        if (rootView != null) {
            ViewHost children = rootView.getChildViews();
            if (children != null) {
                int size = children.getSize();
                for (int i = 0; i < size; i++) {
                    LayoutView child = children.getViewAt(i);
                    // Children of view type 4 are cast to TableView; every other child is ignored.
                    if (child != null && child.getType() == 4) {
                        TableView table = (TableView) child;
                        spans[0] = Math.max(spans[0], TableSpanUtil.getLeftSpan(table));
                        spans[1] = Math.max(spans[1], TableSpanUtil.getRightSpan(table));
                    }
                }
            }
        }
        return spans;
    }

    /**
     * Direction 0 is assumed when no shape is attached.
     */
    private int getTextDirection() {
        ShapeObject o = getSolidObject();
        return o != null
                ? TextAttrUtil.getTextDirection(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib()) : 0;
    }

    /**
     * Anchors 1 to 3 pass through, 4 becomes 5, and anything else becomes 0. Example: anchor 4
     * returns 5.
     */
    private int getVerticalAlign() {
        ShapeObject o = getSolidObject();
        int a = 0;
        int i;
        if (o != null) {
            i = TextAttrUtil.getAnchor(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        } else {
            i = 0;
        }
        if (i == 1) {
            a = 1;
        } else if (i == 2) {
            a = 2;
        } else if (i == 3) {
            a = 3;
        } else if (i == 4) {
            a = 5;
        }
        return a;
    }

    /**
     * Returns null unless the sheet has an aux sheet with a parent; the key comes from the aux
     * sheet's hash code and the object's editor type.
     */
    private SimpleTextView getWordFromTable(DoorsSheet sheet, int editorType) {
        if (sheet == null)
            return null;
        DoorsSheet auxSheet = sheet.getAuxSheet();
        if (auxSheet == null || auxSheet.getParent() == null)
            return null;
        TextObject obj = (TextObject) TextControl.getTextManager().getManager();
        long key = TextControl.getTextManager().getSheetEditorKey(auxSheet.hashCode(),
                this.editorType);
        Hashtable<Long, SimpleTextView> editorTable = obj.editorTable;
        return editorTable == null ? null : editorTable.get(key);
    }

    /**
     * Caches its result in xWrapType. Editor types 13, 14, 12, 10 and 26 read the shape's
     * wrap-text flag directly (wrap or no shape gives 0, otherwise 2). The rest take the axis of
     * getXYWrapType that runs along the text: [1] for rotated directions, [0] otherwise.
     */
    private int getWrapTextType() {
        int editorType = this.editorType;
        if (editorType != 13 && editorType != 14 && editorType != 12 && editorType != 10 && editorType != 26) {
            int direction = getDirection();
            xWrapType = (byte) (direction != 0 && direction != 4 ? getXYWrapType()[1] : getXYWrapType()[0]);
        } else {
            ShapeObject o = getSolidObject();
            if (o == null || TextAttrUtil.isWrapText(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())) {
                xWrapType = 0;
            } else {
                xWrapType = 2;
            }
        }
        return xWrapType;
    }

    /**
     * Types 13, 12 and 26 answer 2 when the shape asks for fit text and 0 otherwise; the rest take
     * the cross axis of getXYWrapType, the slot getWrapTextType does not use.
     */
    private int getYWrapTextType() {
        int editorType = this.editorType;
        short type;
        if (editorType != 13 && editorType != 12 && editorType != 26) {
            int direction = getDirection();
            type = direction != 0 && direction != 4 ? getXYWrapType()[0] : getXYWrapType()[1];
        } else {
            ShapeObject o = getSolidObject();
            type = o != null && TextAttrUtil.isFitText(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())
                    ? (short) 2 : (short) 0;
        }
        return type;
    }

    /**
     * Says whether the box size given in zoomed pixels differs from the section's paper size by at
     * least one pixel on an axis that is not free (wrap type 2). resetTextSize and setEdittingSize
     * use it to decide whether to write a new text box size.
     */
    private boolean isEdittingSizeChange(Document2 doc, float width, float height, float zoom) {
        if (isWPTextObject()) {
            float marginLeft = getMarginLeft();
            float marginRight = getMarginRight();
            float marginBottom = getMarginBottom();
            float marginTop = getMarginTop();
            float textWidth = width / zoom;
            float textHeight = height / zoom;
            float[] paperSize = getPaperSize(doc);
            float[] marginSize = getMarginSize(doc);
            // For word-processing objects, any mismatch between the shape's margins and the
            // section's margins counts as a size change on its own.
            if (marginTop == marginSize[0] && marginBottom == marginSize[1] && marginLeft == marginSize[2]
                    && marginRight == marginSize[3]) {
                int wrapTextType = getWrapTextType();
                int yWrapTextType = getYWrapTextType();
                ShapeObject solidObject = this.solidObject;
                // A linked shape counts neither axis as free, so both dimensions are compared.
                if (solidObject != null && ShapeHelper.isLinked(solidObject)) {
                    wrapTextType = 0;
                    yWrapTextType = 0;
                }
                int direction = getDirection();
                // For rotated text the horizontal wrap setting guards the height comparison and
                // the vertical one guards the width. Example: paper width 200 and width 300 at
                // zoom 1.5 give 200, so that axis shows no change.
                if (direction != 0 && direction != 4) {
                    if (wrapTextType != 2 && Math.abs(paperSize[1] - textHeight) >= 1.0F) {
                        return true;
                    }
                    if (yWrapTextType != 2 && Math.abs(paperSize[0] - textWidth) >= 1.0F) {
                        return true;
                    }
                } else {
                    if (wrapTextType != 2 && Math.abs(paperSize[0] - textWidth) >= 1.0F) {
                        return true;
                    }
                    if (yWrapTextType != 2 && Math.abs(paperSize[1] - textHeight) >= 1.0F) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        float[] marginSize = getMarginSize(doc);
        int editorType = this.editorType;
        // Outside editor types 7 and 24, a section with any non-zero margin is always treated as
        // changed.
        if (editorType != 7 && editorType != 24
                && (marginSize[0] != 0.0F || marginSize[1] != 0.0F || marginSize[2] != 0.0F || marginSize[3] != 0.0F)) {
            return true;
        }
        // Margins are zoomed, turned into pixels and taken off the box before unzooming. Example:
        // width 120 at zoom 2 with 4-pixel zoomed margins on each side gives (120 - 8) / 2 = 56.
        float left = TextUnitUtil.toPixel(getMarginLeft() * zoom);
        float right = TextUnitUtil.toPixel(getMarginRight() * zoom);
        float bottom = TextUnitUtil.toPixel(getMarginBottom() * zoom);
        float top = TextUnitUtil.toPixel(getMarginTop() * zoom);
        float textWidth = (width - left - right) / zoom;
        float textHeight = (height - bottom - top) / zoom;
        float[] paperSize = getPaperSize(doc);
        int wrapTextType = getWrapTextType();
        int yWrapTextType = getYWrapTextType();
        ShapeObject solidObject = this.solidObject;
        if (solidObject != null && ShapeHelper.isLinked(solidObject)) {
            wrapTextType = 0;
            yWrapTextType = 0;
        }
        // The shape's own text direction wins when a shape is attached; otherwise the direction
        // stored in the document is used.
        int textDirection;
        if (getSolidObject() != null) {
            textDirection = getTextDirection();
        } else {
            textDirection = getDirection();
        }
        if (textDirection != 0 && textDirection != 4) {
            if (wrapTextType != 2 && Math.abs(paperSize[1] - textHeight) >= 1.0F) {
                return true;
            }
            if (yWrapTextType != 2 && Math.abs(paperSize[0] - textWidth) >= 1.0F) {
                return true;
            }
        } else {
            if (wrapTextType != 2 && Math.abs(paperSize[0] - textWidth) >= 1.0F) {
                return true;
            }
            if (yWrapTextType != 2 && Math.abs(paperSize[1] - textHeight) >= 1.0F) {
                return true;
            }
        }
        return false;
    }

    /*重新设置view中的内容*/
    private void resetSimpleRoot(SimpleTextView wd, SimpleRootView simpleRootView) {
        // For editor type 14 the container's child is replaced only when the editor is free or
        // bound to this object and the undo manager's flag 1 is off; the shape is attached to the
        // root either way.
        if (editorType == 14) {
            if ((wd.getTextObject() == null || wd.getTextObject() == this)
                    && (wd.getUndoManager() == null || !wd.getUndoManager().getFlag(1))) {
                wd.getUI().getView().replaceChildView((byte) 6, simpleRootView, false);
            }
            ShapeObject solidObject = getSolidObject();
            if (solidObject != null && simpleRootView != null) {
                simpleRootView.attachSolidObject(solidObject);
            }
        } else if (!isWPTextObject() && (wd.getTextObject() == null || wd.getTextObject() == this)) {
            wd.getUI().getView().replaceChildView((byte) 6, simpleRootView, false);
        }
    }

    /**
     * Shared body of the resetSize variants. An x of -1 keeps the editor where it is, and layout
     * chooses whether the view may be laid out again.
     */
    private void resetTextSize(float x, float y, float width, float height, double zoom, boolean layout) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        // The protect flag is raised for the whole resize and lowered in the finally block, even
        // if layout throws.
        doc.getSysSheet().setProtectMustSave(true);
        // The zoom is cut down to two decimals before comparing with the editor's current zoom.
        // Example: 1.257 becomes 1.25.
        double roundedZoom = (int) (100.0 * zoom) / 100.0F;
        float zoomValue = (float) zoom;
        try {
            // Computed before setEdittingSize runs, so it reflects the size as it was before this
            // call.
            boolean sizeChange = isEdittingSizeChange(doc, width, height, zoomValue);
            boolean zoomChange = (float) roundedZoom != TextControl.getZoomManager().getCurrentViweZoom(wd);
            if (isEditing()) {
                if (zoomChange) {
                    setZoom(zoom, wd);
                }
                setEdittingSize(wd, doc, x, y, width, height, zoomValue, zoomChange, layout, false);
                // While editing, a relayout also happens for PG free tables even when neither size
                // nor zoom changed.
                if (layout && (sizeChange || zoomChange || getSolidObject() != null && getSolidObject().isPGFreeTable())) {
                    this.view.relayout();
                }
            } else {
                // Outside editing, text-box events are held back while the size is written and are
                // switched on again once the view is updated.
                wd.setFireEventForTB(false);
                range = getRange();
                if (zoomChange) {
                    setZoom(zoom, wd);
                }
                setEdittingSize(wd, doc, x, y, width, height, zoomValue, zoomChange, layout, false);
                if (layout && (sizeChange || zoomChange || getSolidObject() != null && getSolidObject().isPGFreeTable()
                        || getSolidObject() != null && getSolidObject().getRecalcText())) {
                    SimpleRootView view = this.view;
                    if (view == null) {
                        // No view is built for a default-text object whose range holds a single
                        // character, because paint draws default text for that case.
                        if (defaultTextType == -1 || range.getLength(doc) != 1L) {
                            this.view = getView();
                        }
                    } else {
                        if (doc != view.getDocument() && !isPrinting()) {
                            this.view.setDocument(doc);
                        }
                        this.view.relayout();
                    }
                }
                wd.setFireEventForTB(true);
            }
        } finally {
            doc.getSysSheet().setProtectMustSave(false);
        }
    }

    private void restoreNeedPaint(SimpleTextView word) {
        if (word != null) {
            HighlightPainter highlighter = word.getHighlighter();
            if (highlighter != null) {
                highlighter.setPaintEnabled(true);
            }
        }
    }

    /**
     * Writes the new text box size into the document and positions the editor. It returns true
     * when the caller still has to lay the view out: the size or zoom changed, or forceRefresh was
     * given. It returns false when nothing changed, or when the editing branch has already called
     * relayout.
     */
    private boolean setEdittingSize(SimpleTextView wd, Document2 doc, float x, float y, float width, float height,
                                    float zoom, boolean zoomChange, boolean layout, boolean forceRefresh) {
        boolean sizeChange = isEdittingSizeChange(doc, width, height, zoom);
        DoorsSheet sysSheet = doc.getSysSheet();
        boolean result = true;
        sysSheet.setProtectMustSave(true);
        try {
            // Widths and heights that come out zero or negative are raised to 2 so the text box
            // never gets an empty size. Example: a width of 0 becomes 2.
            float textHeight = 2.0F;
            if (isWPTextObject()) {
                float marginLeft = getMarginLeft();
                float marginRight = getMarginRight();
                float marginBottom = getMarginBottom();
                float marginTop = getMarginTop();
                float textWidth = width / zoom;
                float newHeight = height / zoom;
                if (textWidth <= 0.0F) {
                    textWidth = 2.0F;
                }
                if (!(newHeight <= 0.0F)) {
                    textHeight = newHeight;
                }
                // The shape's full text size replaces the computed size when the shape asks for
                // it; margins are passed separately in this branch.
                if (sizeChange) {
                    ShapeObject solidObject = this.solidObject;
                    if (solidObject != null && solidObject.isTextFullSize()) {
                        SelectionOps.setTextBoxSize(doc, range, (float) this.solidObject.getTextSize().getWidth(),
                                (float) this.solidObject.getTextSize().getHeight(), marginTop, marginLeft, marginBottom,
                                marginRight);
                    } else {
                        SelectionOps.setTextBoxSize(doc, range, textWidth, textHeight, marginTop, marginLeft,
                                marginBottom, marginRight);
                    }
                } else {
                    result = false;
                }
            } else {
                float left = TextUnitUtil.toPixel(getMarginLeft() * zoom);
                float right = TextUnitUtil.toPixel(getMarginRight() * zoom);
                float bottom = TextUnitUtil.toPixel(getMarginBottom() * zoom);
                float top = TextUnitUtil.toPixel(getMarginTop() * zoom);
                float newX;
                float newY;
                // An x of -1 keeps the editor's current location; otherwise the editor origin
                // moves inward by the zoomed left and top margins.
                if (x == -1.0F) {
                    newX = wd.getX();
                    newY = wd.getY();
                } else {
                    newX = x + left;
                    newY = y + top;
                }
                float contentWidth = width - left - right;
                float contentHeight = height - bottom - top;
                if (this.editorType != 12) {
                    getMaxFontSize();
                }
                float textWidth = contentWidth / zoom;
                float newHeight = contentHeight / zoom;
                if (textWidth <= 0.0F) {
                    textWidth = 2.0F;
                }
                if (!(newHeight <= 0.0F)) {
                    textHeight = newHeight;
                }
                boolean changed;
                // Margins were already taken off here, so they are passed as zero; types 7 and 24
                // use TextControl's sizing with refresh on instead.
                if (sizeChange) {
                    int editorType = this.editorType;
                    if (editorType != 7 && editorType != 24) {
                        ShapeObject solidObject = this.solidObject;
                        if (solidObject != null && solidObject.isTextFullSize()) {
                            SelectionOps.setTextBoxSize(doc, range, (float) this.solidObject.getTextSize().getWidth(),
                                    (float) this.solidObject.getTextSize().getHeight(), 0.0F, 0.0F, 0.0F, 0.0F);
                        } else {
                            SelectionOps.setTextBoxSize(doc, range, textWidth, textHeight, 0.0F, 0.0F, 0.0F, 0.0F);
                        }
                    } else {
                        TextControl.setTextBoxSize(doc, range, textWidth, textHeight, true);
                    }
                    changed = true;
                } else {
                    changed = false;
                }
                // A zoom change alone also counts as a change.
                if (zoomChange) {
                    changed = true;
                }
                // With forceRefresh the result stays true whatever changed.
                if (!forceRefresh) {
                    result = changed;
                }
                // Editor bounds are touched only when the container already shows a child view.
                if (wd.getUI().getView().getChild() != null) {
                    int boundsWidth;
                    int boundsHeight;
                    // While editing, a relayout here consumes the pending work, so the caller is
                    // told no further layout is needed.
                    if (isEditing()) {
                        if (layout && view != null && (zoomChange || sizeChange || forceRefresh
                                || getSolidObject() != null && getSolidObject().isPGFreeTable()
                                || getSolidObject() != null && getSolidObject().getRecalcText())) {
                            view.relayout();
                            result = false;
                        }
                        // Outside the special case (app type 0, a shape of object type 10 and the
                        // MINI_PAD setting), the editor takes its preferred size at the computed
                        // position and the method returns.
                        if (MainApp.getInstance().getAppType() != 0 || getSolidObject() == null
                                || getSolidObject().getObjectType() != 10 || !SystemConfig.MINI_PAD) {
                            wd.setBounds((int) newX, (int) newY, wd.getUI().getPreferredSize(wd).width,
                                    wd.getUI().getPreferredSize(wd).height);
                            return result;
                        }
                        boundsWidth = wd.getUI().getPreferredSize(wd).width;
                        boundsHeight = wd.getUI().getPreferredSize(wd).height;
                    } else {
                        // Outside editing, bounds are only changed in that same special case.
                        if (MainApp.getInstance().getAppType() != 0 || getSolidObject() == null
                                || getSolidObject().getObjectType() != 10 || wd == null || !SystemConfig.MINI_PAD) {
                            return result;
                        }
                        boundsWidth = wd.getUI().getPreferredSize(wd).width;
                        boundsHeight = wd.getUI().getPreferredSize(wd).height;
                    }
                    // In the special case the editor keeps its preferred size but is moved to
                    // coordinate -2147483647 on both axes.
                    wd.setBounds(-2147483647, -2147483647, boundsWidth, boundsHeight);
                }
            }
        } finally {
            doc.getSysSheet().setProtectMustSave(false);
        }
        return result;
    }

    /**
     * Needs a view, so one is created when the object is not being edited. Rotated text sets the
     * vertical wrap and other text the horizontal wrap: types 13, 12 and 26 use 2 for fit text and
     * 0 otherwise, types 14 and 10 always use 2, and other types are left alone.
     */
    private void setFitText(int i) {
        int direction = getDirection();
        boolean editing = isEditing();
        if (!editing && view == null) {
            view = createView(false);
        }
        if (direction != 0 && direction != 4) {
            int editorType = this.editorType;
            if (editorType != 13 && editorType != 12 && editorType != 26) {
                if (editorType == 14 || editorType == 10) {
                    view.setWrapVertical((short) 2);
                }
            } else {
                view.setWrapVertical((short) (i == 1 ? 2 : 0));
            }
        } else {
            int editorType = this.editorType;
            if (editorType != 13 && editorType != 12 && editorType != 26) {
                if (editorType == 14 || editorType == 10) {
                    view.setWrapHorizontal((short) 2);
                }
            } else {
                view.setWrapHorizontal((short) (i == 1 ? 2 : 0));
            }
        }
    }

    /**
     * Writes the new direction into attr, then carries the wrap value over only when the direction
     * moves between the horizontal group (0, 4) and the rotated group (1, 2, 3); moves within a
     * group return early.
     */
    private void setTextDirection(int dir, ESimpleAttributeSet attr) {
        Document2 doc = getDocument();
        int direction = getDirection();
        short[] a = getXYWrapType();
        doc.getAttributeStyleManager().setTextDirection(attr, dir);
        short type;
        if (dir != 0 && dir != 4) {
            if (direction == 1 || direction == 3 || direction == 2) {
                return;
            }
            // Switching into rotated text carries the old horizontal wrap value, slot [0], onto
            // the new main axis.
            type = a[0];
        } else {
            if (direction == 0 || direction == 4) {
                return;
            }
            // Switching back to horizontal carries the old rotated wrap value, which getXYWrapType
            // keeps in slot [1].
            type = a[1];
        }
        // The new direction is passed explicitly because it has only been written into attr, while
        // getDirection still reads the range's attributes.
        setWrapTextType(type, dir);
    }

    /**
     * 设置TextObject的文字属性内容,<b>换句话说,设置文档内容</b>
     */
    private void setValue(Element2 element, double angle, AttributeSet2 rangeAttr, AttributeSet2 paraAttr,
                          AttributeSet2 textAttr, boolean cleanAll, boolean toLayout) {
        // Works under the sheet lock so content and view changes are not interleaved with another
        // setValue on the same sheet.
        synchronized (cellObjectSheet) {
            SimpleTextView wd = getEWord();
            Document2 doc = getDocument();
            ComposeElement oldCEl = this.range = getRange();
            boolean sameOreNot;
            // A Text is installed as the first child of the range's first paragraph, and that
            // paragraph's end is moved to fit it. Example: a paragraph starting at 40 with a
            // 5-character text ends at 45.
            if (element instanceof Text) {
                this.text = (Text) element;
                try {
                    doc.writeLock();
                    ElementUtil.setObject(doc, cellObjectSheet, this.range.getStartParaRow(doc), 1, element);
                    ComposeElement range = this.range;
                    Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                    ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + this.text.getLength(doc));
                } finally {
                    doc.writeUnlock();
                }
                sameOreNot = true;
            } else if (element instanceof ComposeElement) {
                sameOreNot = element == oldCEl;
                ComposeElement cEl = (ComposeElement) element;
                this.range = cEl;
                int editorType = this.editorType;
                if (editorType == 7 || editorType == 24) {
                    Element2 el = cEl.getChildOfIndex(doc, cEl.getStartParaRow(doc));
                    if (el != null && el.getEndOffset(doc) <= 0L) {
                        doc.addParaEndOffset(doc, this.range);
                    }
                }
            } else {
                sameOreNot = true;
            }
            // A missing view is created here and, for word-processing objects, tied to the shape
            // on both the root and its container.
            if (view == null) {
                short[] asAlign = getXYWrapType();
                view = new SimpleRootView(this.range, wd.getUI().getView(), doc, asAlign[0], asAlign[1],
                        false);
                if (isWPTextObject()) {
                    view.attachSolidObject(getSolidObject());
                    wd.getUI().getView().attachTo(getSolidObject());
                }
                resetSimpleRoot(wd, view);
            }
            if (!sameOreNot) {
                view.setElement(this.range);
            }
            if (this.editorType == 7) {
                doc.getAttributeStyleManager().setTextDirection((ESimpleAttributeSet) rangeAttr, 0);
            }
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }
            // Attributes for a ComposeElement go through the style manager: text attributes on the
            // element at (start index, 1), paragraph attributes on each paragraph row from start
            // up to but not including the end row, and range attributes on the element. The style
            // manager's attribute memory is reset after each write.
            if (element instanceof ComposeElement) {
                if (textAttr != null) {
                    Element2 el = ElementUtil.getElement(element.getSheet(doc), (int) element.getStartIndex(doc), 1);
                    el.setAttrsID(doc.getAttributeStyleManager().addAttrToElement(el, null, textAttr), doc);
                    doc.getAttributeStyleManager().resetAttrMemory();
                }
                if (paraAttr != null) {
                    int startParaRow = this.range.getStartParaRow(null);
                    int endParaRow = this.range.getEndParaRow(null);
                    for (; startParaRow < endParaRow; startParaRow++) {
                        Element2 el = ElementUtil.getElement(element.getSheet(doc), startParaRow, 0);
                        el.setAttrsID(doc.getAttributeStyleManager().addAttrToElement(el, null, paraAttr), doc);
                        doc.getAttributeStyleManager().resetAttrMemory();
                    }
                }
                if (rangeAttr != null) {
                    element.setAttrsID(doc.getAttributeStyleManager().addAttrToElement(element, null, rangeAttr), doc);
                    doc.getAttributeStyleManager().resetAttrMemory();
                }
            } else {
                // For a Text, attribute arrays are turned into ids through shareLib with a
                // separate category constant for text, paragraph and range attributes.
                if (textAttr != null) {
                    short[] values = textAttr.getAttributes(doc);
                    // With no element, the text attributes go to the Text already stored at the
                    // range's first paragraph, and become the editor's input attributes as well.
                    if (element == null) {
                        short[] textValues = textAttr.getAttributes(doc);
                        if (textAttr != null) {
                            Text text = (Text) ElementUtil.getObject(cellObjectSheet,
                                    this.range.getStartParaRow(doc), 1);
                            if (text != null) {
                                text.setAttrsID(shareLib.getAttrId(textValues, 268435470), doc);
                                wd.setInputAttrbutes((ESimpleAttributeSet) textAttr);
                            }
                        }
                    } else {
                        int attrs = shareLib.getAttrId(values, 268435470);
                        this.text.setAttrsID(attrs, doc);
                    }
                }
                if (paraAttr != null) {
                    short[] values = paraAttr.getAttributes(doc);
                    int select = shareLib.getAttrId(values, 268435469);
                    Element2[] els = doc.getParagraphs0(this.range);
                    if (els != null) {
                        for (int i = 0; i < els.length; i++) {
                            els[i].setAttrsID(select, doc);
                        }
                    }
                }
                if (rangeAttr != null) {
                    short[] values = rangeAttr.getAttributes(doc);
                    int select = shareLib.getAttrId(values, 268435468);
                    this.range.setAttrsID(select, doc);
                }
            }
            // The element and angle are always set again at the end, so the view matches whatever
            // range the branches above left.
            view.setElement(this.range);
            view.setAngle(angle);
            if (toLayout) {
                view.relayout();
            }
        }
    }

    /**
     * Variant used for sizing updates: an ox of -1 skips the text box resize, otherwise ox and oy
     * are written as the box size before the view is refreshed.
     */
    private void setValue(Element2 element, float ox, float oy, boolean needRefrsh, double angle,
                          boolean needReLayout) {
        synchronized (cellObjectSheet) {
            SimpleTextView word = getEWord();
            Document2 doc = getDocument();
            ComposeElement curr = this.range = getRange();
            boolean isSameRange;
            if (element instanceof ComposeElement) {
                isSameRange = element == curr;
                ComposeElement cEl = (ComposeElement) element;
                this.range = cEl;
                int editorType = this.editorType;
                if (editorType == 7 || editorType == 24) {
                    Element2 el = cEl.getChildOfIndex(doc, cEl.getStartParaRow(doc));
                    if (el != null && el.getEndOffset(doc) <= 0L) {
                        doc.addParaEndOffset(doc, this.range);
                    }
                }
            } else {
                text = (Text) element;
                isSameRange = true;
            }
            if (element instanceof Text) {
                try {
                    doc.writeLock();
                    ElementUtil.setObject(doc, cellObjectSheet, this.range.getStartParaRow(doc), 1, element);
                    ComposeElement range = this.range;
                    Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                    ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + text.getLength(doc));
                } finally {
                    doc.writeUnlock();
                }
            }
            if (view == null) {
                short[] asAlign = getXYWrapType();
                view = new SimpleRootView(this.range, word.getUI().getView(), doc, asAlign[0], asAlign[1],
                        false);
                if (isWPTextObject()) {
                    view.attachSolidObject(getSolidObject());
                    word.getUI().getView().attachTo(getSolidObject());
                }
                resetSimpleRoot(word, view);
            }
            if (!isSameRange) {
                view.setElement(this.range);
            }
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }
            if (ox != -1.0F) {
                TextControl.setTextBoxSize(doc, this.range, ox, oy, needRefrsh);
            }
            view.setElement(this.range);
            view.setAngle(angle);
            if (needReLayout) {
                view.relayout();
            }
        }
    }

    /**
     * Sets the wrap value on the view's main text axis and a fixed mode on the cross axis: for
     * rotated text the height limit is the maximum height, for horizontal text the width limit is
     * the maximum width. Types 7 and 24 use cross mode 1, types 13, 12 and 26 without fit text use
     * 0, and the rest use 2.
     */
    private void setWrapTextType(int type, int direction) {
        xWrapType = (byte) type;
        if (!isEditing() && view == null) {
            view = createView(false);
        }
        if (this.editorType == 19) {
            view.setWrapMode((short) 2, (short) 2);
        }
        if (direction != 0 && direction != 4) {
            view.setViewHeight(getMaxHeight());
            int editorType = this.editorType;
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setWrapMode((short) 2, (short) type);
                } else {
                    view.setWrapMode((short) 0, (short) type);
                }
            } else {
                view.setWrapMode((short) 1, (short) type);
            }
        } else {
            view.setViewWidth(getMaxWidth());
            int editorType = this.editorType;
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setWrapMode((short) type, (short) 2);
                } else {
                    view.setWrapMode((short) type, (short) 0);
                }
            } else {
                view.setWrapMode((short) type, (short) 1);
                // For types 7 and 24 in horizontal text, autofit follows the wrap value: 0 turns
                // it off and anything else turns it on.
                if (type == 0) {
                    view.setAutoFit(false);
                } else {
                    view.setAutoFit(true);
                }
            }
        }
    }

    /**
     * Word-processing objects keep their zoom elsewhere. The percentage is truncated to a short;
     * slide types first round to two decimals and add 0.005, so a product landing just below a
     * whole percent is not cut down. Example: 1.256 on a slide gives 126; on other types it gives
     * 125.
     */
    private void setZoom(double zoom, SimpleTextView wd) {
        if (!isWPTextObject()) {
            ViewZoomSetting setting = new ViewZoomSetting();
            setting.setZoomValue((short) (int) ((float) (TextControl.isSlideType(editorType)
                    ? NumberUtil.round(zoom, 2) : zoom) * 100.0F
                    + (TextControl.isSlideType(editorType) ? 0.005 : 0.0)));
            TextControl.getZoomManager().setTextBoxZoomData(wd, this, setting);
        }
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet) {
        // Reconnects the object after loading: sheet, shared library, and for non-slide objects
        // the range stored at rangeAddr when that slot holds an element type 350 ComposeElement.
        cellObjectSheet = sheet;
        shareLib = sheet.getParent().getSharedAttrLib();
        if (!isSlideRange()) {
            Element2 el = ElementUtil.getElement(cellObjectSheet, 23, rangeAddr);
            if (el instanceof ComposeElement) {
                ComposeElement cElement = (ComposeElement) el;
                if (cElement.getElementType() == 350) {
                    range = cElement;
                }
            }
        }
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int r, int c) {
        // Same as the one-argument form; slide ranges are also refreshed through PgTextUtils (slot
        // 200 of the main sheet) while serializing or loading a binder in PG.
        cellObjectSheet = sheet;
        shareLib = sheet.getParent().getSharedAttrLib();
        if (!isSlideRange()) {
            Element2 el = ElementUtil.getElement(sheet, 23, rangeAddr);
            if (el instanceof ComposeElement) {
                ComposeElement cElement = (ComposeElement) el;
                if (cElement.getElementType() == 350) {
                    range = cElement;
                }
            }
        } else if ((ClipItem.getIsSerialize() || ClipItem.getIsLoadBinderInPG()) && sheet.getMainSheet() != null) {
            PgTextUtils.updateEditingRange(this, sheet.getMainSheet(), 200);
        }
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int r, int c) {
        // Stores the range's address before saving. Element type 350 ranges store their offset
        // column unless the address was fixed by clone or a serialization is running; other ranges
        // store their start paragraph row unless serializing.
        if (range == null) return;
        if (range.getElementType() == 350) {
            if (this.hasDefined || ClipItem.getIsSerialize()) return;
            rangeAddr = range.getOffsetCol();
        } else {
            if (ClipItem.getIsSerialize()) return;
            rangeAddr = range.getStartParaRow(null);
        }
    }

    /**
     * 向此TextObject尾添加文本
     * @param str
     */
    @Override
    public void appendString(String str) {
        // Ignored unless editing. Text goes just before the range end, or into the current table
        // cell of a PG free table when a cell offset is found. Example: a range 10..25 puts the
        // caret at 24.
        if (isEditing()) {
            SimpleTextView wd = getEWord();
            Document2 doc = getDocument();
            long endOffset = range.getEndOffset(doc) - 1L;
            long offset;
            if (getSolidObject() == null || !getSolidObject().isPGFreeTable()
                    || (offset = TableCellUtil.getCellTextOffset(wd, range.getStartOffset(doc))) == -1L) {
                offset = endOffset;
            }
            wd.getCaret().moveCaret(offset);
            // Starts a compound edit first so the insertion and its undo notification are grouped.
            wd.initActiveCompoundEdit();/*添加复合编辑*/
            SelectionOps.insertText(str, wd);/*插入文本*/
            wd.fireUndoableEditUpdate(str, str, offset, false);
        }
    }

    public void applyFormat(int type) {
    }

    @Override
    public void beginEdit(ViewGroup word1, float ox, float oy, float width, float height, double angle, float zoom) {
        setContentInsert(false);
        if (isWPTextObject()) {
            beginEditWP(word1, ox, oy, width, height, angle, zoom);
            return;
        }
        setEditing(true);
        SimpleTextView wd = getEWord();
        setEWord(wd);
        wd.setTextObject(this);
        Document2 doc = getDocument();
        wd.setTextObject(this);
        // The requested zoom is cut down to two decimals before comparing it with the editor's
        // current zoom.
        boolean isZoomChange = (int) (zoom * 100.0F) / 100.0F != TextControl.getZoomManager().getCurrentViweZoom(wd);
        if (wd.getViewState() == null) {
            wd.setViewState(new WPControlMode(wd, this.editorType));
        }
        range = getRange();
        boolean needLayout;
        if (view == null) {
            view = createView(false);
            needLayout = true;
        } else {
            needLayout = false;
        }
        if (isZoomChange) {
            setZoom(zoom, wd);
        }
        boolean needToRefresh;
        // A changed angle forces both a relayout and a forced refresh in setEdittingSize.
        if (angle != view.getAngle()) {
            needToRefresh = true;
            needLayout = true;
        } else {
            needToRefresh = false;
        }
        view.setAngle(angle);
        // The root has to be placed in the editor's container before the document and the editing
        // flag are set on it.
        resetSimpleRoot(wd, view);
        view.setDocument(doc);
        view.setEditing(isEditing);
        setEdittingSize(wd, doc, ox, oy, width, height, zoom, isZoomChange, true, needToRefresh);
        if (needLayout) {
            view.relayout();
        }
        // For type 7 in an active sheet the caret is hidden when the active column or row is
        // hidden, and is not touched otherwise; other types always show it.
        if (wd.getCaret() != null) {
            SheetView sheetView = MainApp.getInstance().getActiveTable();
            if (sheetView != null && this.editorType == 7) {
                if (((SpreadsheetBook) sheetView.getPivotValue(23, null)).getSheet()
                        .isColumnHide(((Integer) sheetView.getPivotValue(8, null)).intValue())
                        || ((SpreadsheetBook) sheetView.getPivotValue(23, null)).getSheet()
                        .isRowHide(((Integer) sheetView.getPivotValue(10, null)).intValue())) {
                    wd.getCaret().setVisible(false);
                }
            } else {
                wd.getCaret().setVisible(true);
            }
            // getInitCaretPosition(true) gives the range end plus the stored caret offset; one
            // less puts the caret before the range's last position.
            wd.getCaret().addOffset(getInitCaretPosition(true) - 1L);
        }
        adjustEditorSize(word1, getSolidObject());
        int editorType = this.editorType;
        // Types 7 and 19 are not added to the container here; other types are added, focused and
        // laid out.
        if (editorType != 7 && editorType != 19) {
            word1.addView(wd);
            wd.requestFocus();
            wd.requestLayout();
        }
        // The first text box inserted through an EditorController reports action 462 with {2, 0,
        // null} and clears the flag; otherwise the editor's action manager is reported in normal
        // mode.
        if (MainApp.getInstance().getActiveMediator() != null
                && MainApp.getInstance().getActiveMediator() instanceof EditorController
                && MainApp.getInstance().getActiveMediator().isFirstInsertTextBox) {
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, 0, null});
            MainApp.getInstance().getActiveMediator().isFirstInsertTextBox = false;
            return;
        }
        YozoApplication.getInstance().performActionFromApplication(462,
                new Object[]{1, TextActionMenu.MODE_NORMAL, wd.getActionManager()});
    }

    /**
     * 开始编辑Doc
     * @return 此TextObject的文档对象
     */
    @Override
    public Document2 beginEditDoc() {
        // Returns the document in every case; only non-word-processing objects with a view get a
        // document listener, and endEditDoc removes it again.
        Document2 doc = getDocument();
        if (!isWPTextObject()) {
            SimpleTextView tableObjectView = TextControl.getTextManager().getTextEditor(cellObjectSheet, editorType);
            SelectionHandler caret = tableObjectView.getCaret();
            // A caret sitting at offset 0 is moved to the range start; any failure of that move is
            // ignored so editing can still start.
            if (caret != null && caret.getFocusOffset() == 0L) {
                if (range != null) {
                    try {
                        long offset = range.getStartOffset(tableObjectView.getDocument());
                        caret.removeAt(offset);
                        caret.markOffset(offset);
                        ((WPCaretHandler) caret).reset();
                    } catch (Exception e) {
                    }
                    if (view != null) {
                        resetSimpleRoot(tableObjectView, view);
                    }
                }
            }
        }
        if (view != null) {
            if (isWPTextObject()) {
                return doc;
            }
            view.setDocument(doc);
            // Only one DocumentChangeMerger is created per editing session; later calls just point
            // it at the current view.
            if (listener == null) {
                listener = new DocumentChangeMerger(view, this);
                doc.addDocumentListener(listener);
            }
            listener.setContainer(view);
            editDoc = true;
        }
        return doc;
    }

    /**
     * The given view becomes the editor; when it is not active, the word holder's last word takes
     * over.
     */
    public void beginEditWP(View word1, float ox, float oy, float width, float height, double angle, float zoom) {
        setEditing(true);
        setEWord((SimpleTextView) word1);
        SimpleTextView wd = getEWord();
        if (!wd.isActive()) {
            EditWordHolder ew = TextControl.getEditWordHolder(wd);
            if (ew != null) {
                wd = ew.getLastWord();
                setEWord(wd);
            }
        }
        wd.setTextObject(this);
        Document2 doc = getDocument();
        range = getRange();
        boolean needLayout;
        if (view == null) {
            view = createView(false);
            needLayout = true;
        } else {
            // A view that moved to another container is reparented and laid out again.
            ContainerView cv = wd.getUI().getView();
            if (cv == view.getParent()) {
                needLayout = false;
            } else {
                view.setParent(cv);
                needLayout = true;
            }
        }
        wd.getUI().getView().attachTo(getSolidObject());
        boolean needRefresh;
        if (angle != view.getAngle()) {
            needRefresh = true;
            needLayout = true;
        } else {
            needRefresh = false;
        }
        view.setAngle(angle);
        view.setEditing(isEditing);
        // Zoom is treated as unchanged and layout is left to the caller, so the return value (or a
        // new view or angle) decides the one relayout.
        if (setEdittingSize(wd, doc, ox, oy, width, height, zoom, false, false, needRefresh) || needLayout) {
            view.relayout();
        }
        SelectionHandler c = wd.getCaret();
        if (c != null) {
            c.setVisible(true);
            // In caret sync mode the visible flag is held on and smooth movement is turned off
            // while the caret moves, then the flag is turned off again.
            if (TextControl.isCaretSyncMode()) {
                c.setVisibleFlag(true);
                c.setSmooth(false);
            }
            // With Ctrl pressed the caret is positioned without the addOffset path; otherwise it
            // is added at the range end and auto scroll is turned off.
            if (wd.isCtrlPressed()) {
                c.setPosition(getInitCaretPosition(true) - 1L, false);
            } else {
                c.addOffset(getInitCaretPosition(true) - 1L);
                c.setAutoScroll(false);
            }
            if (TextControl.isCaretSyncMode()) {
                c.setVisibleFlag(false);
            }
        }
        adjustEditorSize(word1, getSolidObject());
        word1.invalidate();
        ShapeObject solidObject = this.solidObject;
        // A shape that is not in editing state reports action 462 with {2, 0, null} instead of the
        // editor's action manager.
        if (solidObject != null && !((SolidObject) solidObject).isEditing()) {
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, 0, null});
            return;
        }
        YozoApplication.getInstance().performActionFromApplication(462,
                new Object[]{1, TextActionMenu.MODE_NORMAL, wd.getActionManager()});
    }

    public float[] calculateTableSpan() {
        return tableSpan = getTablesMaxSpanAryOf(view, tableSpan);
    }

    /**
     * 取得能否修改此文档
     * @return 返回ture表示可以编辑文档,
     * 返回false表示此文档不可以编辑
     */
    @Override
    public boolean canEdit() {
        return canEdit;
    }

    /**
     * Returns 0, 1 or 2. A linked shape with a view answers 1 for content longer than one
     * position. For exactly one position it answers 1 only when the next linked root has content,
     * and 0 otherwise. Unlinked objects answer by range length: 0 for one position or less, 1 for
     * more. Without a range the answer is 2. Example: range 10..11 gives 0.
     */
    @Override
    public int canLinkAsTarget() {
        Document2 doc = getEWord().getDocument();
        if (ShapeHelper.isLinked(getSolidObject())) {
            SimpleRootView view = this.view;
            if (view != null) {
                long length = view.getContentEnd(doc) - this.view.getContentStart(doc);
                if (length <= 1L) {
                    if (length == 1L) {
                        SimpleRootView next = SolidLinkUtil.getNextLinkRoot(this.view);
                        if (next != null) {
                            if (next.getContentEnd(doc) - next.getContentStart(doc) < 1L) {
                                return 0;
                            }
                            return 1;
                        }
                    }
                    return 0;
                }
                return 1;
            }
        }
        if (range != null) {
            if (range.getEndOffset(doc) - range.getStartOffset(doc) <= 1L) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * 设置一个文档的范围
     * @param element
     */
    @Override
    public void changeRange(Element2 element, boolean needLayout) {
        // Only ComposeElement ranges are accepted; other elements are ignored. A range without a
        // sheet gets this object's sheet.
        Document2 doc = getDocument();
        if (element instanceof ComposeElement) {
            range = (ComposeElement) element;
            if (range.getSheet() == null) {
                range.setSheet(cellObjectSheet);
            }
            if (view != null) {
                view.setElement(range);
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                }
                if (needLayout) {
                    view.relayout();
                }
            }
        }
    }

    public void changeSSTextBoxAtt() {
        // Copies the shape's alignment into the document: horizontal alignment as paragraph
        // alignment and anchor as section alignment. Rotated text swaps the two using the
        // converted values. Example: anchor 3 gives 3, which is written back to the shape as
        // anchor 0 because values of 3 or more are stored as 0.
        Document2 doc = getDocument();
        doc.getSysSheet().setProtectMustSave(true);
        try {
            ESimpleAttributeSet paraAttr = new ESimpleAttributeSet();
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            STAttrStyleManager doSet = doc.getAttributeStyleManager();
            int verAlignType;
            if (getTextDirection() != 0 && getTextDirection() != 4) {
                verAlignType = getConvertedHorAlign();
                doSet.setParaAlignType(paraAttr, getConvertedVerAlign());
            } else {
                verAlignType = getVerticalAlign();
                doSet.setParaAlignType(paraAttr, getHorizontalAlign());
            }
            doSet.setSectionAlignType(attr, verAlignType);
            long sOffset = range.getStartOffset(doc);
            long len = range.getLength(doc);
            doc.setParagraphAttributes(sOffset, len, paraAttr);
            doc.setSectionAttributes(sOffset, len, attr);
            ShapeObject o = getSolidObject();
            if (o != null) {
                o.setTextAttLib(TextAttrUtil.setAnchor(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib(),
                        verAlignType >= 3 ? 0 : verAlignType));
            }
        } finally {
            doc.getSysSheet().setProtectMustSave(false);
        }
    }

    /**
     * 设置SS中段落属性的垂直居中
     */
    @Override
    public ESimpleAttributeSet changeVerAlignType(ESimpleAttributeSet attr) {
        // Attributes without key -333 mark this object so clearChangedVerAlignAttr undoes the
        // change later.
        STAttrStyleManager doSet = getDocument().getAttributeStyleManager();
        if (!AttributeUtil.hasAttribute(attr, -333)) {
            setNeedClearAttr(true);
        }
        setSSRealAlign(doSet.getSectionAlignType(attr));
        int ssRealAlign = this.ssRealAlign;
        // The real alignment is kept in ssRealAlign, and the attribute set gets 4 for 5 or 6 and 0
        // otherwise. Example: 6 is stored as 6 and replaced by 4.
        doSet.setSectionAlignType(attr, ssRealAlign == 5 || ssRealAlign == 6 ? 4 : 0);
        return attr;
    }

    @Override
    public void clear(DoorsSheet sheet, int r, int c) {
        // The index is the offset column for element type 350 ranges and the start paragraph row
        // otherwise; a negative index or a range without a sheet means nothing is registered, so
        // the superclass clear and content removal are skipped.
        if (range == null) return;
        int index;
        boolean isExisted = true;
        if (range.getElementType() == 350) {
            index = range.getOffsetCol();
        } else {
            index = range.getStartParaRow(getDocument());
        }
        if (index < 0 || this.range.getSheet() == null) {
            isExisted = false;
        }
        if (isExisted) {
            super.clear(sheet, r, c);
        }
        if (isWPTextObject()) {
            getEWord().getUI().getView().detachFrom(getSolidObject());
        }
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        // Slide ranges and placeholder type 12 shapes keep their document content; only the view
        // is released.
        if (!isExisted || this.isSlideRange() || (getSolidObject() != null && getSolidObject().getPlaceHolderType() == 12)) return;

        if (range != null) {
            Document2 doc = getExitDocument();
            if (doc != null) {
                long st = range.getStartOffset(doc);
                long len = range.getLength(doc);
                // Text and any tables inside the range are removed, but only when a document is
                // loaded.
                FUtilities.remove(st, len, doc);
                TableUtils.removeTablesInRange(doc, st, len);
                ElementUtil.getObject(cellObjectSheet, 89, 0);
            }
        }
        this.setRemoveFlag(true);
        range.clear(sheet, r, c);
        // Finally the slot this range occupied in column 23 is emptied.
        sheet.modifyCellObject(23, index, null);
    }

    @Override
    public void clear(boolean disposeRange) {
        // Releases the view and references; the range is disposed only when asked, and never for
        // slide ranges or placeholder type 12 shapes, but it is always dropped.
        if (isWPTextObject()) {
            getEWord().getUI().getView().detachFrom(getSolidObject());
        }
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (text != null) {
            text = null;
        }
        if (disposeRange && !isSlideRange() && (getSolidObject() == null || getSolidObject().getPlaceHolderType() != 12)) {
            range.dispose();
        }
        range = null;
        if (pgDefaultRange != null) {
            pgDefaultRange.dispose();
            pgDefaultRange = null;
        }
    }

    @Override
    public void clearChangedVerAlignAttr() {
        // Writes Integer.MIN_VALUE as the section alignment over the range; the flag is cleared
        // even when there is no range.
        if (isNeedClearAttr()) {
            if (range != null) {
                Document2 doc = getDocument();
                STAttrStyleManager doSet = doc.getAttributeStyleManager();
                ESimpleAttributeSet attr = new ESimpleAttributeSet();
                doSet.setSectionAlignType(attr, Integer.MIN_VALUE);
                doc.setTBAttribute(range.getStartOffset(doc), range.getLength(doc), attr);
            }
            setNeedClearAttr(false);
        }
    }

    /**
     * 清理textObject,但是不清除数据
     */
    public void clearContent() {
        // Unlike clear(boolean), neither the view nor the range is closed or disposed; they are
        // only dropped.
        if (isWPTextObject()) {
            getEWord().getUI().getView().detachFrom(getSolidObject());
        }
        if (text != null) {
            text = null;
        }
        range = null;
        view = null;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet oldSheet, int oldIndex, DoorsSheet newSheet, int newIndex, int type) {
        // Only a chart clone of a chart text box passes isTitle as true.
        if (isChartClone(type)) {
            if (isChartTextBox()) {
                return clone(oldSheet, oldIndex, newSheet, newIndex, type, true);
            }
            return clone(oldSheet, oldIndex, newSheet, newIndex, type, false);
        }
        return clone(oldSheet, oldIndex, newSheet, newIndex, type, false);
    }

    public TextObject clone(DoorsSheet oldSheet, int oldIndex, DoorsSheet newSheet, int newIndex, int type,
                            boolean isTitle) {
        // Editor type 19 is kept; for paste flag 2 across applications the type follows the
        // target: app 0 gives 12, app 1 or 26 gives 13, app 2 gives 14.
        TextObject dst = (TextObject) super.clone(oldSheet, oldIndex, newSheet, newIndex, type);
        if (dst.editorType != 19) {
            if (getFlag(type) == 2 && newSheet.getAppType() == 0 && oldSheet.getAppType() != 0) {
                dst.editorType = 12;
            }
            if (getFlag(type) == 2 && (newSheet.getAppType() == 1 || newSheet.getAppType() == 26)
                    && oldSheet.getAppType() != 1) {
                dst.editorType = 13;
            }
            if (getFlag(type) == 2 && newSheet.getAppType() == 2 && oldSheet.getAppType() != 2) {
                dst.editorType = 14;
            }
        }
        if (text != null) {
            dst.text = (Text) text.clone(oldSheet, oldIndex, newSheet, newIndex, type);
        }
        dst.cellObjectSheet = newSheet.getAuxSheet();
        dst.hasDefined = false;
        if (range != null) {
            DoorsSheet dSheet = range.getSheet();
            // Flag 3 shares the stored range by address: this object's rangeAddr is refreshed and
            // the copy looks up the same slot in the new sheet.
            if (getFlag(type) == 3) {
                this.rangeAddr = range.getElementType() == 350 ? range.getOffsetCol()
                        : range.getStartParaRow(getDocument());
                dst.rangeAddr = rangeAddr;
                if (!isSlideRange()) {
                    Element2 el = ElementUtil.getElement(newSheet, 23, rangeAddr);
                    if (el instanceof ComposeElement) {
                        ComposeElement cElement = (ComposeElement) el;
                        if (cElement.getElementType() == 350) {
                            dst.range = cElement;
                        }
                    }
                }
            } else {
                // Other flags clone the range. An element type 350 range that is not a title keeps
                // its offset column as address; with flag 1 the copy is registered in slot 23 of
                // the new sheet, or for slides appended to column 200 of the main sheet at the
                // current count.
                dst.range = range.clone(dSheet, oldIndex, newSheet, newIndex, type, isTitle);
                if (range.getElementType() == 350 && !isTitle) {
                    dst.rangeAddr = dst.range.getOffsetCol();
                } else if (getFlag(type) == 1) {
                    if (!isSlideRange()) {
                        dst.rangeAddr = newSheet.setCellObject(23, dst.range);
                        dst.hasDefined = true;
                    } else {
                        int sheetRow = newSheet.getMainSheet().getColumnCount(200);
                        newSheet.getMainSheet().setDoorsUnit(200, sheetRow, dst.range);
                        dst.rangeAddr = sheetRow;
                    }
                }
            }
        }
        // Runtime state is reset so the copy builds its own view, editor and size limits.
        dst.view = null;
        dst.listener = null;
        dst.word = null;
        dst.solidObject = null;
        dst.pgDefaultRange = null;
        dst.isEditing = false;
        dst.shareLib = newSheet.getParent().getSharedAttrLib();
        dst.maxWidth = Float.MAX_VALUE;
        dst.maxHeight = Float.MAX_VALUE;
        return dst;
    }

    /**
     * Type 19 always gets a fresh autofit root with wrap 2/2. Other types reuse the view only
     * while it has a parent, tie it to the shape in word-processing mode, push anchor, direction,
     * fit and wrap into the document, and lay out when asked.
     */
    public SimpleRootView createView(boolean layout) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        STAttrStyleManager doSet = doc.getAttributeStyleManager();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        ComposeElement element = range = getRange();
        if (editorType == 19) {
            resetSimpleRoot(wd, this.view = new SimpleRootView(element, wd.getUI().getView(), doc,
                    (short) 2, (short) 2));
            this.view.setAutoFit(true);
        } else {
            short[] asAlign = getXYWrapType();
            if (view == null || view.getParent() == null) {
                view = new SimpleRootView(range, wd.getUI().getView(), doc, asAlign[0], asAlign[1], false);
            }
            if (isWPTextObject()) {
                view.attachSolidObject(getSolidObject());
                wd.getUI().getView().attachTo(getSolidObject());
                // Unbounded view sizes are replaced by the maximum width and height computed
                // lazily for word-processing shapes.
                if (view.getViewWidth() == Float.MAX_VALUE || view.getViewHeight() == Float.MAX_VALUE) {
                    view.setViewWidth(getMaxWidth());
                    view.setViewHeight(getMaxHeight());
                }
            }
            resetSimpleRoot(wd, view);
            // The view is assigned before setFitText and setWrapTextType run, so they do not call
            // back into createView.
            wd.setFireEventForTB(false);
            doSet.setSectionAlignType(attr, getAnchorType());
            // Direction is written into attr after the anchor, so both reach the range through the
            // one setSectionAttrNoEvent call.
            setTextDirection(getTextDirection(), attr);
            TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            wd.setFireEventForTB(true);
            initMargin();
            if (layout) {
                view.relayout();
            }
        }
        return view;
    }

    public void dispatchEvent(MotionEvent event, View view, float x, float y, float width, float height,
                              double angle, float zoom, float scale) {
    }

    @Override
    public void dispose() {
        if (range != null) {
            if (!isSlideRange() && editorType != 24) {
                range.dispose();
            }
        }
        range = null;
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (solidObject != null) {
            solidObject = null;
        }
        if (word != null) {
            word = null;
        }
        if (cellObjectSheet != null) {
            cellObjectSheet = null;
        }
        if (text != null) {
            text = null;
        }
        if (shareLib != null) {
            shareLib = null;
        }
        if (listener != null) {
            listener.dispose();
            listener = null;
        }
        if (pgDefaultRange != null) {
            pgDefaultRange.dispose();
            pgDefaultRange = null;
        }
        this.tempEditorKey = -1L;
        this.tempEditor = null;
        this.shareLib = null;
    }

    @Override
    public void disposeView() {
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (word != null) {
            word = null;
        }
    }

    /**
     * 对view进行布局和设置大小
     * @param a 宽度
     * @param b 高度
     */
    @Override
    public float[] doLayout(int a, int b) {
        // Lays the view out in the given box and returns its content width and height. For type 19
        // rotated by ±π/2 the box is swapped. Example: a=100, b=40 at angle π/2 gives view width
        // 40 and height 100.
        float[] whArray = new float[2];
        Document2 doc = getDocument();
        if (isEditing()) {
            if (editorType == 19) {
                double angle = view.getAngle();
                if (angle == 1.5707963267948966 || angle == -1.5707963267948966) {
                    view.setViewWidth(b);
                    view.setViewHeight(a);
                } else {
                    view.setViewWidth(a);
                    view.setViewHeight(b);
                }
            } else {
                view.setViewWidth(a);
                view.setViewHeight(b);
            }
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
            view.relayout();
            whArray[0] = view.getContentWidth();
            whArray[1] = view.getContentHeight();
        } else {
            // Outside editing the range and view are created on demand; the editing branch expects
            // them to exist already.
            range = getRange();
            if (view == null) {
                view = createView(false);
            }
            if (editorType == 19) {
                double angle = view.getAngle();
                if (angle == 1.5707963267948966 || angle == -1.5707963267948966) {
                    view.setViewWidth(b);
                    view.setViewHeight(a);
                } else {
                    view.setViewWidth(a);
                    view.setViewHeight(b);
                }
            } else {
                view.setViewWidth(a);
                view.setViewHeight(b);
            }
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
            view.relayout();
            whArray[0] = view.getContentWidth();
            whArray[1] = view.getContentHeight();
        }
        return whArray;
    }

    public void doLayoutForSS() {
        // Outside editing, a missing view comes from getView, which already lays it out, so the
        // method returns without a second relayout.
        Document2 doc = getDocument();
        if (isEditing()) {
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
        } else {
            if (view == null) {
                view = getView();
                return;
            }
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
        }
        view.relayout();
    }

    @Override
    public void dolayout() {
        dolayout(true);
    }

    public void dolayout(Document2 dc) {
        // Calls dolayoutForDoc directly, without raising the protect flag.
        dolayoutForDoc(dc, true);
    }

    public synchronized void dolayout(Document2 dc, boolean isProtect) {
        dolayout(dc, isProtect, true);
    }

    /**
     * 带锁的文档布局
     */
    public synchronized void dolayout(Document2 dc, boolean isProtect, boolean vis) {
        // isProtect true means the caller already holds the protect flag; otherwise this method
        // raises it and lowers it in the finally block.
        if (!isProtect) {
            dc.getSysSheet().setProtectMustSave(true);
        }
        try {
            dolayoutForDoc(dc, vis);
        } finally {
            if (!isProtect) {
                dc.getSysSheet().setProtectMustSave(false);
            }
        }
    }

    @Override
    public void dolayout(boolean vis) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        STAttrStyleManager doSet = doc.getAttributeStyleManager();
        // While editing, text-box events are held back while fit, wrap, anchor and direction are
        // pushed into the document.
        if (isEditing()) {
            wd.setFireEventForTB(false);
            // With fit text, the caret is shown at the range start with its visible flag raised
            // only for that move.
            if (getFitText() == 1) {
                wd.getCaret().setVisibleFlag(true);
                wd.getCaret().showAt(getInitCaretPosition(), false);
                wd.getCaret().setVisibleFlag(false);
            }
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            doSet.setSectionAlignType(attr, getAnchorType());
            setTextDirection(getTextDirection(), attr);
            TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
            wd.setFireEventForTB(true);
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
            if (vis) {
                view.relayout();
            }
            // After layout, non-word-processing fit-text editors take their preferred size, a view
            // with a non-zero wrap type loses any scroll offset, and the editor size is reset to
            // its preferred size.
            if (getFitText() == 1 && !isWPTextObject()) {
                wd.setSize(wd.getUI().getPreferredSize(wd).width, wd.getUI().getPreferredSize(wd).height);
            }
            if (getWrapTextType() != 0 && (view.getOffsetX() != 0.0F || view.getOffsetY() != 0.0F)) {
                view.setOffset(0.0F, 0.0F);
            }
            wd.resetSize(wd.getUI().getPreferredSize(wd).width, wd.getUI().getPreferredSize(wd).height);
        } else if (view == null) {
            view = vis ? getView() : createView(false);
        } else {
            wd.setFireEventForTB(false);
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            setTextDirection(getTextDirection(), attr);
            doSet.setSectionAlignType(attr, getAnchorType());
            TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
            wd.setFireEventForTB(true);
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
            if (vis) {
                view.relayout();
            }
        }
    }

    /**
     * 对文档进布局
     */
    public void dolayoutForDoc(Document2 dc, boolean vis) {
        // Always closes any existing view and builds a new one for the given document, then
        // reapplies anchor, direction, fit and wrap.
        SimpleTextView wd = getEWord();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        STAttrStyleManager doSet = dc.getAttributeStyleManager();
        wd.setFireEventForTB(false);
        range = getRange();
        doSet.setSectionAlignType(attr, getAnchorType());
        setTextDirection(getTextDirection(), attr);
        TextControl.getTextManager().setSectionAttrNoEvent(dc, range, attr);
        short[] asAlign = getXYWrapType();
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        view = new SimpleRootView(range, wd.getUI().getView(), dc, asAlign[0], asAlign[1], false);
        if (isWPTextObject()) {
            view.attachSolidObject(getSolidObject());
            wd.getUI().getView().attachTo(getSolidObject());
            if (view.getViewWidth() == Float.MAX_VALUE || view.getViewHeight() == Float.MAX_VALUE) {
                view.setViewWidth(getMaxWidth());
                view.setViewHeight(getMaxHeight());
            }
        }
        resetSimpleRoot(wd, view);
        setFitText(getFitText());
        setWrapTextType(getWrapTextType());
        wd.setFireEventForTB(true);
        if (vis) {
            view.relayout();
        }
        // While editing, fit text moves the caret to the range start and resizes
        // non-word-processing editors, and a wrapped view loses its scroll offset.
        if (isEditing()) {
            if (getFitText() == 1) {
                wd.getCaret().showAt(getInitCaretPosition(), false);
            }
            if (getFitText() == 1 && !isWPTextObject()) {
                wd.setSize(wd.getUI().getPreferredSize(wd).width, wd.getUI().getPreferredSize(wd).height);
            }
            if (getWrapTextType() != 0 && (view.getOffsetX() != 0.0F || view.getOffsetY() != 0.0F)) {
                view.setOffset(0.0F, 0.0F);
            }
        }
    }

    public void dolayoutForFC() {
        dolayoutForFC(true);
    }

    @Override
    public void dolayoutForFC(boolean vis) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        doc.getSysSheet().setProtectMustSave(true);
        try {
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            STAttrStyleManager doSet = doc.getAttributeStyleManager();
            if (isEditing()) {
                wd.setFireEventForTB(false);
                doSet.setTextDirection(attr, getTextDirection());
                doSet.setSectionAlignType(attr, getAnchorType());
                TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
                setFitText(getFitText());
                setWrapTextType(getWrapTextType());
                wd.setFireEventForTB(true);
                if (doc != view.getDocument() && !isPrinting()) {
                    view.setDocument(doc);
                }
                if (vis) {
                    view.relayout();
                }
            } else if (view == null) {
                range = getRange();
                wd.setFireEventForTB(false);
                doSet.setTextDirection(attr, getTextDirection());
                doSet.setSectionAlignType(attr, getAnchorType());
                TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
                short[] asAlign = getXYWrapType();
                if (view == null) {
                    view = new SimpleRootView(range, wd.getUI().getView(), doc, asAlign[0], asAlign[1], false);
                }
                boolean slideEditor = TextControl.isSlideType(editorType);
                // When a new view is built here, slide editors are tied to the shape as well as
                // word-processing ones.
                if (isWPTextObject() || slideEditor) {
                    view.attachSolidObject(getSolidObject());
                    wd.getUI().getView().attachTo(getSolidObject());
                }
                resetSimpleRoot(wd, view);
                setFitText(getFitText());
                setWrapTextType(getWrapTextType());
                wd.setFireEventForTB(true);
                if (vis) {
                    view.relayout();
                }
            } else {
                wd.setFireEventForTB(false);
                doSet.setTextDirection(attr, getTextDirection());
                doSet.setSectionAlignType(attr, getAnchorType());
                TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
                setFitText(getFitText());
                setWrapTextType(getWrapTextType());
                wd.setFireEventForTB(true);
                if (doc != view.getDocument() && !isPrinting()) {
                    view.setDocument(doc);
                }
                if (vis) {
                    view.relayout();
                }
            }
        } finally {
            doc.getSysSheet().setProtectMustSave(false);
        }
    }

    /**
     * 停止编辑一个Doc
     */
    @Override
    public void endEditDoc(Document2 doc) {
        // Removes the listener from the document passed in, which should be the one beginEditDoc
        // returned, and points the view back at this object's own document.
        Document2 current = getDocument();
        if (view != null) {
            if (isWPTextObject()) {
                return;
            }
            doc.removeDocumentListener(listener);
            this.listener = null;
            view.setDocument(current);
            editDoc = false;
        }
    }

    @Override
    public void fireAttrChange(int type) {
    }

    /**
     * Works only for shapes that do not wrap or that fit text. Unless keepMaxSize is set, the
     * cached limits go back to Float.MAX_VALUE so getMaxWidth and getMaxHeight work them out again
     * during dolayout.
     */
    public void fitTextBoxByWH(ShapeObject shape, EditHandler handler, boolean keepMaxSize) {
        if (shape != null && handler != null) {
            boolean wrapText = TextAttrUtil.isWrapText(shape.getShareAttLib(), shape.getTextAttRow(),
                    shape.getTextAttLib());
            boolean fitText = TextAttrUtil.isFitText(shape.getShareAttLib(), shape.getTextAttRow(),
                    shape.getTextAttLib());
            if (!wrapText || fitText) {
                if (!keepMaxSize) {
                    maxWidth = Float.MAX_VALUE;
                    maxHeight = Float.MAX_VALUE;
                }
                dolayout();
                handler.recalcTextBox(shape, 0);
            }
        }
    }

    /**
     * Maps shape anchors 0, 1 and 2 to themselves, 3 to 4, 4 to 5, and any other value to 6.
     * Example: anchor 3 gives 4.
     */
    public int getAnchorType() {
        ShapeObject o = getSolidObject();
        int ancorint;
        if (o != null) {
            ancorint = TextAttrUtil.getAnchor(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        } else {
            ancorint = 0;
        }
        if (ancorint == 0) {
            return 0;
        } else if (ancorint == 1) {
            return 1;
        } else if (ancorint == 2) {
            return 2;
        } else if (ancorint == 3) {
            return 4;
        } else if (ancorint == 4) {
            return 5;
        }
        return 6;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getAttributeIndex() {
        // Reads the attribute id of the leaf at the range start; -1 without a range.
        Document2 doc = getDocument();
        if (range == null)
            return -1;
        return doc.getLeaf(range.getStartOffset(doc)).getAttrsID();
    }

    /**
     * 得到逻辑属性下的属性
     */
    public AttributeSet2 getAttributeSet() {
        Document2 doc = getDocument();
        if (range == null) {
            return null;
        }
        return doc.getLeaf(range.getStartOffset(doc)).getAttributes();
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int index) {
        adjustBeforeSave(sheet, -1, -1);
        GrowableBytes out = new GrowableBytes();
        byte[] data = super.getBytes(sheet, index);
        if (data != null) {
            out.appendBytes(data);
        }
        out.reserve(4);
        PrimitiveBytes.writeInt(out.buffer, out.size - 4, editorType);
        out.reserve(1);
        out.buffer[out.size - 1] = defaultTextType;
        ComposeElement ce = getRangeFromCol(sheet);
        if (ce != null) {
            out.appendBytes(ce.getBytes(sheet, index));
        }
        adjustAfterOpen(sheet, -1, -1);
        return out.toByteArray();
    }

    @Override
    public DoorsSheet getCellObjectSheet() {
        return cellObjectSheet;
    }

    @Override
    public int getClickMode() {
        return 1;
    }

    @Override
    public int getContentType() {
        return 7;
    }

    /**
     * 取得此TextObject的文本内容的大小,分别为width和height
     */
    @Override
    public float[] getContentWH() {
        // getView makes sure a laid-out view exists. Type 24 gives back one unit along the text
        // axis. Example: 80 x 20 content in horizontal text gives 79 x 20.
        float[] whContent = new float[2];
        view = getView();
        int a = 0;
        int b = 0;
        if (editorType == 24) {
            int direction = getDirection();
            if (direction == 0 || direction == 4) {
                a = 1;
            } else {
                b = 1;
            }
        }
        whContent[0] = view.getContentWidth() - a;
        whContent[1] = view.getContentHeight() - b;
        return whContent;
    }

    @Override
    public byte getDefaultTextType() {
        return defaultTextType;
    }

    @Override
    public int getDirection() {
        Document2 doc = getDocument();
        if (range != null) {
            return doc.getAttributeStyleManager().getTextDirection(range.getAttributes());
        }
        return AttributeUtil.getDefaultValue(-362, editorType, doc);
    }

    public int getDoorsObjectSize() {
        return 0;
    }

    @Override
    public int getDoorsObjectType() {
        return 3670016;
    }

    @Override
    public SimpleTextView getEWord() {
        return getEWordAdjustOffset(false);
    }

    /**
     * 找到word
     * @param adjustOffset
     */
    @Override
    public SimpleTextView getEWordAdjustOffset(boolean adjustOffset) {
        // Lookup order: the bound editor; in word-processing mode the document's editor and then
        // the manager's text editor, otherwise the manager's text editor. A word holder's last
        // word then replaces the result in word-processing mode.
        SimpleTextView wd = this.word;
        if (wd == null) {
            if (isWPTextObject()) {
                WPDocument dc = (WPDocument) TextControl.getManager().getDocFowWP(cellObjectSheet);
                wd = TextControl.getManager().getEWord(dc);
                if (wd == null) {
                    wd = TextControl.getTextManager().getTextEditor(cellObjectSheet, editorType);
                }
            } else {
                wd = TextControl.getTextManager().getTextEditor(cellObjectSheet, editorType);
            }
        }
        if (isWPTextObject() && wd != null) {
            EditWordHolder eh = TextControl.getEditWordHolder(wd);
            if (eh != null) {
                wd = eh.getLastWord();
            }
        }
        // With adjustOffset, a caret outside the range is moved to its start. Example: range
        // 100..130 with the caret at 20 moves the caret to 100. Failures are ignored, and the view
        // is put back into the container afterwards.
        if (!isWPTextObject() && adjustOffset) {
            SelectionHandler handler = wd.getCaret();
            if (handler == null) {
                return wd;
            }
            long caretOffset = handler.getFocusOffset();
            if (range != null) {
                try {
                    long startOffset = range.getStartOffset(wd.getDocument());
                    long endOffset = range.getEndOffset(wd.getDocument());
                    if (caretOffset < startOffset || caretOffset > endOffset) {
                        handler.removeAt(startOffset);
                        handler.markOffset(startOffset);
                        ((WPCaretHandler) handler).reset();
                    }
                } catch (Exception ex) {
                }
                if (view != null) {
                    resetSimpleRoot(wd, view);
                }
            }
        }
        return wd;
    }

    @Override
    public View getEditor() {
        return getEWord();
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0.0F, 0.0F);
    }

    @Override
    public int getEditorType() {
        return this.editorType;
    }

    @Override
    public long getEndOffset() {
        Document2 doc = getDocument();
        if (ShapeHelper.isLinked(solidObject)) {
            if (SolidLinkUtils.isFirstSolid(solidObject)) {
                if (view != null) {
                    long result = view.getContentEnd(doc);
                    if (result > 5764607523034234880L) {
                        return result;
                    }
                }
            } else if (view != null) {
                return view.getContentEnd(doc);
            }
        }
        ComposeElement range = getRange();
        if (range != null) {
            return range.getEndOffset(doc);
        }
        return -1L;
    }

    @Override
    public Color getFirstLeafColor() {
        if (range == null) {
            return null;
        }
        Document2 doc = getDocument();
        return doc.getAttributeStyleManager().getFontColor(doc.getLeaf(range.getStartOffset(doc)).getAttributes());
    }

    /**
     * 取得textbox文本字符串中的第一段的内容
     * @return String 类型
     */
    public String getFirstText() {
        if (range == null) {
            return null;
        }
        return range.getFirstText();
    }

    /**
     * 得到编辑域文本的属性
     * @param str
     */
    public TextAttribute2 getFontAttribute(ComposeElement str) {
        // Side effect: the given range replaces this object's range and stays there. The selection
        // array passed on holds 1 at index 0 and the range bounds at indices 2 and 3.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        TextAttribute2 object = null;
        if (str == null) {
            return null;
        }
        range = getRange();
        if (str != null) {
            range = str;
            Object attr;
            if (isEditing()) {
                long start = range.getStartOffset(doc);
                long end = range.getEndOffset(doc);
                long[] selection = new long[4];
                selection[0] = 1L;
                selection[2] = start;
                selection[3] = end;
                attr = DialogAction.createAttributesForSelection(wd, selection);
            } else {
                long start = range.getStartOffset(doc);
                long end = range.getEndOffset(doc);
                long[] selection = new long[4];
                selection[0] = 1L;
                selection[2] = start;
                selection[3] = end;
                attr = DialogAction.createAttributesForSelection(wd, selection);
            }
            object = (TextAttribute2) attr;
        }
        return object;
    }

    /**
     * 得到编辑域中的不同样式的属性值,依次为Text, ComposeElement的属性值
     */
    public TextAttribute2 getFontAttribute(Text[] str, ComposeElement[] range1) {
        // Each Text is installed into the range's first paragraph in turn and read across the
        // whole range; ranges follow, and all results are combined. Example: two texts and three
        // ranges fill five slots, with the ranges at 2 to 4. The object keeps the last range
        // given.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        TextAttribute2[] object = null;
        if (str == null && range1 == null) {
            return null;
        }
        range = getRange();
        if (str != null) {
            object = new TextAttribute2[str.length];
            for (int i = 0; i < str.length; i++) {
                try {
                    doc.writeLock();
                    ElementUtil.setObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, str[i]);
                    ComposeElement range = this.range;
                    Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                    ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + str[i].getLength(doc));
                } finally {
                    doc.writeUnlock();
                }
                long start = range.getStartOffset(doc);
                long end = range.getEndOffset(doc);
                long[] selection = new long[4];
                selection[0] = 1L;
                selection[2] = start;
                selection[3] = end;
                object[i] = (TextAttribute2) DialogAction.createAttributesForSelection(wd, selection);
            }
        }
        if (range1 != null) {
            TextAttribute2[] textObject = object;
            object = new TextAttribute2[range1.length];
            int now;
            if (str != null) {
                now = str.length;
                TextAttribute2[] tmp = new TextAttribute2[range1.length + now];
                System.arraycopy(textObject, 0, tmp, 0, now);
                object = tmp;
            } else {
                now = 0;
            }
            for (int i = 0; i < range1.length; i++) {
                range = range1[i];
                long start = range.getStartOffset(doc);
                long end = range.getEndOffset(doc);
                long[] selection = new long[4];
                selection[0] = 1L;
                selection[2] = start;
                selection[3] = end;
                object[now + i] = (TextAttribute2) DialogAction.createAttributesForSelection(wd, selection);
            }
        }
        return TextControl.combineTextAttributes(object);
    }

    /**
     * 得到编辑域文本的属性
     */
    public Object getFontAttribute(Text str) {
        // Installs the given Text, when there is one, before reading the attributes of the whole
        // range.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        range = getRange();
        if (str != null) {
            try {
                doc.writeLock();
                ElementUtil.setObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, str);
                ComposeElement range = this.range;
                Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + str.getLength(doc));
            } finally {
                doc.writeUnlock();
            }
        }
        if (isEditing()) {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            return DialogAction.createAttributesForSelection(wd, selection);
        }
        long start = range.getStartOffset(doc);
        long end = range.getEndOffset(doc);
        long[] selection = new long[4];
        selection[0] = 1L;
        selection[2] = start;
        selection[3] = end;
        return DialogAction.createAttributesForSelection(wd, selection);
    }

    public com.android.java.awt.Image getImage() {
        return null;
    }

    @Override
    public long getInitCaretPosition() {
        return getInitCaretPosition(false);
    }

    /**
     * 获取此textObject的当前位置.
     * @param isGetEndOffset 是否取结束位置
     */
    public long getInitCaretPosition(boolean isGetEndOffset) {
        // Linked shapes other than the first of the chain start at the view's content start even
        // when the end is asked for. Otherwise the range start or end is used, and the stored
        // caret offset is added. Example: range 50..70 with offset 0 gives 70 for the end.
        SimpleRootView view;
        long initoffset;
        if (ShapeHelper.isLinked(solidObject) && !SolidLinkUtils.isFirstSolid(solidObject) && (view = this.view) != null) {
            initoffset = view.getContentStart(getEWord().getDocument());
        } else {
            ComposeElement range = getRange();
            this.range = range;
            initoffset = isGetEndOffset ? range.getEndOffset(getDocument()) : range.getStartOffset(getDocument());
        }
        return initoffset + caretPosition;
    }

    @Override
    public int getInternalType() {
        return 3670016;
    }

    @Override
    public long[] getLineStart() {
        // Line starts are reported only when the range holds a single text; getView may build the
        // view for that.
        if (isOnlyText()) {
            if (range == null) {
                return null;
            }
            return getView().getLineStarts();
        }
        return null;
    }

    @Override
    public float getMarginBottom() {
        // Only editor types 13, 14, 12, 10 and 26 have margins; others return 0. A shape that
        // flips its text and is flipped vertically swaps top and bottom. 3.6 is used when there is
        // no shape.
        int editorType = this.editorType;
        if (editorType != 13 && editorType != 14 && editorType != 12 && editorType != 10 && editorType != 26) {
            return 0.0F;
        }
        ShapeObject o = getSolidObject();
        if (o != null) {
            if (TextAttrUtil.isFlipWithShape(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())
                    && o.isVerticalFlip()) {
                return TextAttrUtil.getMarginTop(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
            }
            return TextAttrUtil.getMarginBottom(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        }
        return 3.6F;
    }

    @Override
    public float getMarginLeft() {
        // Same rules as getMarginBottom, with left and right swapped for a shape flipped
        // horizontally.
        int editorType = this.editorType;
        if (editorType != 13 && editorType != 14 && editorType != 12 && editorType != 10 && editorType != 26) {
            return 0.0F;
        }
        ShapeObject o = getSolidObject();
        if (o != null) {
            if (TextAttrUtil.isFlipWithShape(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())
                    && o.isHorizontalFlip()) {
                return TextAttrUtil.getMarginRight(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
            }
            return TextAttrUtil.getMarginLeft(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        }
        return 3.6F;
    }

    @Override
    public float getMarginRight() {
        int editorType = this.editorType;
        if (editorType != 13 && editorType != 14 && editorType != 12 && editorType != 10 && editorType != 26) {
            return 0.0F;
        }
        ShapeObject o = getSolidObject();
        if (o != null) {
            if (TextAttrUtil.isFlipWithShape(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())
                    && o.isHorizontalFlip()) {
                return TextAttrUtil.getMarginLeft(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
            }
            return TextAttrUtil.getMarginRight(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        }
        return 3.6F;
    }

    public float[] getMarginSize(Document2 doc) {
        // Order is top, bottom, left, right, which differs from the top, left, bottom, right order
        // setTextBoxSize takes.
        STAttrStyleManager doSet = doc.getAttributeStyleManager();
        short[] sectionMargin = doSet.getSectionMargin(range);
        float[] margins = new float[4];
        float aboveMargin = doSet.getAboveMargin(sectionMargin);
        float belowMargin = doSet.getBelowMargin(sectionMargin);
        float leftMargin = doSet.getLeftMargin(sectionMargin);
        float rightMargin = doSet.getRightMargin(sectionMargin);
        margins[0] = aboveMargin;
        margins[1] = belowMargin;
        margins[2] = leftMargin;
        margins[3] = rightMargin;
        return margins;
    }

    @Override
    public float getMarginTop() {
        int editorType = this.editorType;
        if (editorType != 13 && editorType != 14 && editorType != 12 && editorType != 10 && editorType != 26) {
            return 0.0F;
        }
        ShapeObject o = getSolidObject();
        if (o != null) {
            if (TextAttrUtil.isFlipWithShape(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())
                    && o.isVerticalFlip()) {
                return TextAttrUtil.getMarginBottom(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
            }
            return TextAttrUtil.getMarginTop(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib());
        }
        return 3.6F;
    }

    /**
     * Returns the view's content width, or 0 when there is no view.
     */
    public float getMaxFontSize() {
        if (view != null) {
            return view.getContentWidth();
        }
        return 0.0F;
    }

    /**
     * 得到编辑时的最大高度
     */
    public float getMaxHeight() {
        // Computed once while still Float.MAX_VALUE. Word-processing objects use the text bounds
        // at the shape's offset minus the pixel margins; type 12 uses the visible width of columns
        // 0 to 16383; slides use twice the slide width over 1000 in pixels; type 26 uses 1024.
        // Other types stay unbounded and are checked again on each call.
        if (maxHeight == Float.MAX_VALUE) {
            if (isWPTextObject()) {
                long offset = this.solidObject != null
                        ? WPShapeUtil.getShapeOffset(getDocument(), this.solidObject) : 0L;
                maxHeight = SelectionOps.getTextBounds(getEWord(), offset, false)[1]
                        - TextUnitUtil.toPixel(getMarginTop() + getMarginBottom());
            } else {
                int editorType = this.editorType;
                if (editorType == 12) {
                    maxHeight = SheetUtils.getViewColumnWidth((Worksheet) cellObjectSheet.getMainSheet(), 0, 16383,
                            1.0F);
                } else if (TextControl.isSlideType(editorType) && this.solidObject != null
                        && this.solidObject.getParent() != null) {
                    maxHeight = TextUnitUtil.toPixel(this.solidObject.getParent().getParent().getSlideWidth() * 2
                            / 1000);
                } else if (this.editorType == 26) {
                    maxHeight = 1024.0F;
                }
            }
        }
        return maxHeight;
    }

    /**
     * 得到编辑时的最大宽度
     */
    @Override
    public float getMaxWidth() {
        // Same lazy rule as getMaxHeight, using the width of the text bounds and the left and
        // right margins; the slide case also needs the shape's grandparent.
        if (maxWidth == Float.MAX_VALUE) {
            if (isWPTextObject()) {
                long offset = this.solidObject != null
                        ? WPShapeUtil.getShapeOffset(getDocument(), this.solidObject) : 0L;
                maxWidth = SelectionOps.getTextBounds(getEWord(), offset, false)[0]
                        - TextUnitUtil.toPixel(getMarginLeft() + getMarginRight());
            } else {
                int editorType = this.editorType;
                if (editorType == 12) {
                    maxWidth = SheetUtils.getViewColumnWidth((Worksheet) cellObjectSheet.getMainSheet(), 0, 16383,
                            1.0F);
                } else if (TextControl.isSlideType(editorType) && this.solidObject != null
                        && this.solidObject.getParent() != null && this.solidObject.getParent().getParent() != null) {
                    maxWidth = TextUnitUtil.toPixel(this.solidObject.getParent().getParent().getSlideWidth() * 2
                            / 1000);
                } else if (this.editorType == 26) {
                    maxWidth = 1024.0F;
                }
            }
        }
        return maxWidth;
    }

    public float[] getPaperSize(Document2 doc) {
        // Paper width and height of the range's section, converted to pixels.
        STAttrStyleManager doSet = doc.getAttributeStyleManager();
        short[] sectionPaper = doSet.getSectionPaper(range);
        float[] size = new float[2];
        float width = TextUnitUtil.toPixel(doSet.getPaperWidth(sectionPaper));
        float height = TextUnitUtil.toPixel(doSet.getPaperHeight(sectionPaper));
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * 得到段落属性下的属性内容
     */
    @Override
    public AttributeSet2 getParaAttrs(long offset) {
        Document2 doc = getDocument();
        isEditing();
        return doc.getParagraph(offset).getAttributes();
    }

    @Override
    public ComposeElement getPgDefaultRange() {
        return pgDefaultRange;
    }

    /**
     * 返回文档范围,从中取得属性等字段
     * @return range
     */
    @Override
    public ComposeElement getRange() {
        // Creates the range on first use and caches it.
        if (range != null) {
            return range;
        }
        Document2 doc = getDocument();
        return this.range = createRange(cellObjectSheet, doc, editorType);
    }

    @Override
    public int getRangeAddr() {
        return rangeAddr;
    }

    @Override
    public ComposeElement getRangeForFC() {
        return range;
    }

    public ComposeElement getRangeForPaste(ShapeObject shape) {
        if (range != null) {
            return range;
        }
        Document2 doc = getDocument();
        return this.range = createRange(cellObjectSheet, doc, editorType);
    }

    @Override
    public LayoutView getRootView() {
        return view;
    }

    public float getSSMaxViewportHeight() {
        return ssMaxViewportHeight;
    }

    public int getSSRealAlign() {
        return ssRealAlign;
    }

    /**
     * 得到段落布局属性的数据
     */
    @Override
    public AttributeSet2 getSectionAttrs() {
        // While editing the current range is used as it is; otherwise it is created on demand.
        ComposeElement range;
        if (isEditing()) {
            range = this.range;
        } else {
            range = getRange();
            this.range = range;
        }
        return range.getAttributes();
    }

    public SimpleRootView getSimpleRoot() {
        return view;
    }

    @Override
    public ShapeObject getSolidObject() {
        return this.solidObject;
    }

    @Override
    public long getStartOffset() {
        Document2 doc = getDocument();
        if (ShapeHelper.isLinked(solidObject) && !SolidLinkUtils.isFirstSolid(solidObject)) {
            if (view != null) {
                return view.getContentStart(doc);
            }
        }
        ComposeElement range = getRange();
        if (range != null) {
            return range.getStartOffset(doc);
        }
        return -1L;
    }

    @Override
    public long getStartOffsetOfView(Document2 doc) {
        if (view != null) {
            return view.getContentStart(doc);
        }
        return -1L;
    }

    @Override
    public float[] getTableSpan() {
        return tableSpan;
    }

    /**
     * 取得textbox文本字符串
     */
    @Override
    public String getTextString() {
        if (range == null) {
            return null;
        }
        return range.getText();
    }

    /**
     * 取得textbox文本字符串
     * @param start 起始位置
     * @param end 结束位置
     */
    @Override
    public String getTextString(long start, long end) {
        // The segment length is end minus start; null when no segment is returned.
        ESegment es = ElementFactory.getSegment(getDocument(), start, end - start);
        return es == null ? null : es.toString();
    }

    public int getType() {
        return 0;
    }

    @Override
    public Element2 getValue() {
        if (isOnlyText()) {
            Document2 doc = getDocument();
            if (range == null) {
                return null;
            }
            return (Text) ElementUtil.getObject(this.cellObjectSheet, range.getStartParaRow(doc), 1);
        }
        return range;
    }

    /**
     * 得到TextObject对应的View,如果不存在,创建.
     */
    public SimpleRootView getView() {
        // A view that was detached from its parent is rebuilt too, and laid out.
        if (view == null || view.getParent() == null) {
            this.view = createView(true);
        }
        return view;
    }

    public SimpleRootView getViewForPG() {
        return view;
    }

    public SimpleRootView getViewForWPView() {
        // Builds the view only once; later calls return it unchanged. Types 12 and 26 also write
        // paragraph and section alignment from the shape, swapped for rotated text; other types
        // write only the anchor.
        if (view == null) {
            SimpleTextView wd = getEWord();
            Document2 doc = getDocument();
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            STAttrStyleManager doSet = doc.getAttributeStyleManager();
            range = getRange();
            int editorType = this.editorType;
            if (editorType != 12 && editorType != 26) {
                doSet.setSectionAlignType(attr, getAnchorType());
            } else {
                int sectionAlign;
                if (getTextDirection() != 0 && getTextDirection() != 4) {
                    doSet.setParaAlignType(attr, getConvertedVerAlign());
                    sectionAlign = getConvertedHorAlign();
                } else {
                    doSet.setParaAlignType(attr, getHorizontalAlign());
                    sectionAlign = getVerticalAlign();
                }
                doSet.setSectionAlignType(attr, sectionAlign);
                doc.setParagraphAttributes(range.getStartOffset(doc), range.getLength(doc), attr);
            }
            short[] a = getXYWrapType();
            if (view == null) {
                view = new SimpleRootView(range, wd.getUI().getView(), doc, a[0], a[1], false);
            }
            if (isWPTextObject()) {
                view.attachSolidObject(getSolidObject());
                wd.getUI().getView().attachTo(getSolidObject());
                if (view.getViewWidth() == Float.MAX_VALUE || view.getViewHeight() == Float.MAX_VALUE) {
                    view.setViewWidth(getMaxWidth());
                    view.setViewHeight(getMaxHeight());
                }
            }
            resetSimpleRoot(wd, view);
            wd.setFireEventForTB(false);
            doSet.setTextDirection(attr, getTextDirection());
            TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
            wd.setFireEventForTB(true);
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            view.relayout();
        }
        return view;
    }

    @Override
    public short[] getXYWrapType() {
        int direction = this.getDirection();
        short[] xy = new short[2];
        byte wrapTextType = xWrapType;
        if (wrapTextType == -1) {
            ShapeObject o = this.getSolidObject();
            if (o != null) {
                if (TextAttrUtil.isWrapText(o.getShareAttLib(), o.getTextAttRow(), o.getTextAttLib())) {
                    wrapTextType = 0;
                } else {
                    wrapTextType = 2;
                }
            }
        }
        int editorType = this.editorType;
        if (editorType == 19) {
            xy[0] = 2;
            xy[1] = 2;
            return xy;
        }
        if (editorType == 11) {
            xy[0] = 0;
            xy[1] = 0;
            return xy;
        }
        // Rotated text puts the wrap value on the vertical slot; the horizontal slot is 2, 1 for
        // types 7 and 24, or fit-dependent for 12, 13 and 26. An unknown value gives {2, 0} or {1,
        // 1} there.
        if (direction != 0 && direction != 4) {
            if (wrapTextType == -1) {
                if (editorType != 7 && editorType != 24) {
                    if (editorType != 12 && editorType != 13 && editorType != 26) {
                        xy[0] = 2;
                        xy[1] = 0;
                    } else {
                        xy[0] = (short) (getFitText() == 1 ? 2 : 0);
                        xy[1] = 0;
                    }
                } else {
                    xy[0] = 1;
                    xy[1] = 1;
                }
            } else if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26) {
                    xy[0] = 2;
                    xy[1] = (short) wrapTextType;
                } else {
                    xy[0] = (short) (getFitText() == 1 ? 2 : 0);
                    xy[1] = (short) wrapTextType;
                }
            } else {
                xy[0] = 1;
                xy[1] = (short) wrapTextType;
            }
        } else if (wrapTextType == -1) {
            if (editorType != 7 && editorType != 24) {
                if (editorType != 12 && editorType != 13 && editorType != 26) {
                    xy[0] = 0;
                    xy[1] = 2;
                } else {
                    // getWrapTextType does not call back here for types 12, 13 and 26, so this
                    // call cannot recurse.
                    xy[0] = (short) this.getWrapTextType();
                    xy[1] = (short) (getFitText() == 1 ? 2 : 0);
                }
            } else {
                xy[0] = 1;
                xy[1] = 1;
            }
        } else if (editorType != 7 && editorType != 24) {
            // Example: horizontal text, type 14, a shape that does not wrap gives {2, 2}.
            if (editorType != 13 && editorType != 12 && editorType != 26) {
                xy[0] = (short) wrapTextType;
                xy[1] = 2;
            } else {
                xy[0] = (short) wrapTextType;
                xy[1] = (short) (getFitText() == 1 ? 2 : 0);
            }
        } else {
            xy[0] = (short) wrapTextType;
            xy[1] = 1;
        }
        return xy;
    }

    public float getYLineLocationInCom() {
        // Word-processing objects report 0; otherwise the view y of the range start is scaled by
        // the editor zoom, or 0 when it cannot be mapped.
        if (range != null && view != null && !isWPTextObject()) {
            SimpleTextView wd = getEWord();
            float zoom = wd.getZoom();
            Document2 doc = wd.getDocument();
            long startOffset = range.getStartOffset(doc);
            Point2D.Float point = new Point2D.Float();
            Point2D.Float location = BorderUtil.toLocation(BorderUtil.modelToView(wd, view, startOffset, false), point);
            if (location != null) {
                location.y *= zoom;
            }
            return location != null ? location.y : 0.0F;
        }
        return 0.0F;
    }

    @Override
    public boolean hasContent() {
        boolean hasContent = false;
        if (range != null) {
            if (defaultTextType != -1) {
                return PgTextUtils.spansMultipleParagraphs(range, cellObjectSheet);
            }
            if (range.getEndParaRow(null) - range.getStartParaRow(null) > 0) {
                hasContent = true;
            }
        }
        return hasContent;
    }

    @Override
    public boolean hasContentExceptEnter() {
        if (range != null) {
            return PgTextUtils.spansMultipleParagraphs(range, cellObjectSheet);
        }
        return false;
    }

    /**
     * Margins are only applied to SmartArt shapes (their section takes the shape's text size and
     * margins, as SmartArtLayout sets them); exceptions are swallowed so a failed margin update does
     * not stop view creation.
     */
    public void initMargin() {
        try {
            if (getSolidObject() != null && getSolidObject().isBelongToSmartArt()) {
                // The shape's text size is cut down to whole units before it is used as the box
                // size.
                SelectionOps.setTextBoxSize(this.getDocument(), this.range,
                        (int) getSolidObject().getTextSize().getWidth(),
                        (int) getSolidObject().getTextSize().getHeight(), getMarginTop(), getMarginLeft(),
                        getMarginBottom(), getMarginRight());
            }
        } catch (Exception e) {
        }
    }

    public void insertArchivesField(String field, int width, int height, double angle, String param) {
        // Sizes the box at the editor's current zoom, inserts at the selection or just before the
        // range end, then lays out again with angle 0.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        range = getRange();
        setEdittingSize(wd, doc, 0.0F, 0.0F, width, height, TextControl.getZoomManager().getCurrentViweZoom(wd),
                false, true, false);
        range.getStartOffset(doc);
        long start;
        long end;
        if (SelectionOps.hasNoSelection(wd)) {
            start = range.getEndOffset(doc) - 1L;
            end = start;
        } else {
            start = wd.getSelectionStart();
            end = wd.getSelectionEnd();
        }
        ((WPEditActions) wd.getActionManager()).insertArchivesField(wd, start, end, field, param != null, param);
        if (view == null) {
            view = createView(false);
        }
        if (doc != view.getDocument() && !isPrinting()) {
            view.setDocument(doc);
        }
        view.setElement(range);
        view.setAngle(0.0);
        view.relayout();
    }

    public void insertString(String str) {
        // Text is inserted at the editor's current selection; the computed offset is used only for
        // the undo notification.
        if (isEditing()) {
            SimpleTextView wd = getEWord();
            Document2 doc = getDocument();
            long selectionStart = wd.getSelectionStart();
            long offset;
            if (getSolidObject() == null || !getSolidObject().isPGFreeTable()
                    || (offset = TableCellUtil.getCellTextOffset(wd, range.getStartOffset(doc))) == -1L) {
                offset = selectionStart;
            }
            wd.initActiveCompoundEdit();/*添加复合编辑*/
            SelectionOps.insertText(str, wd);/*插入文本*/
            wd.fireUndoableEditUpdate(str, str, offset, false);
        }
    }

    @Override
    public boolean isChartTextBox() {
        return editorType == 12 && solidObject.getApplicationType() == 3;
    }

    public boolean isContentInsert() {
        return isContentInsert;
    }

    public boolean isEditDoc() {
        return editDoc;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    public boolean isNeedClearAttr() {
        return needClearAttr;
    }

    public boolean isNeedLayout() {
        return needLayout;
    }

    public boolean isOnlyText() {
        if (range == null) {
            return false;
        }
        return range.isOnlyOneText();
    }

    public boolean isPrinting() {
        return isPrinting;
    }

    public boolean isRemove() {
        return isRemove;
    }

    @Override
    public boolean isRootNull() {
        return view == null;
    }

    /**
     * Editor types 9 and 10 are slide ranges; their content is not cleared, disposed or addressed
     * through slot 23.
     */
    public boolean isSlideRange() {
        int editorType = this.editorType;
        return editorType == 10 || editorType == 9;
    }

    @Override
    public boolean isWPTextObject() {
        return editorType == 13;
    }

    public void justSave(RealTimeSaver newsaver, DoorsSheet sheet, int r, int c, boolean startSave, int count) {
    }

    /**
     * Paints the range inside the given box at the given scale. It translates, clips and rotates
     * the graphics, and every return path undoes the translation. The protect flag is raised for
     * the whole call and lowered in the finally block.
     */
    @Override
    public synchronized void paint(Graphics g, float x, float y, float width, float height, float angle, int row,
                                   float scaleX, float scaleY, boolean selected, int paintMode, boolean printing) {
        // Margins are turned into pixels; the text origin is the box corner moved in by the left
        // and top margins, then scaled and truncated for translation.
        float left = TextUnitUtil.toPixel(getMarginLeft());
        float right = TextUnitUtil.toPixel(getMarginRight());
        float bottom = TextUnitUtil.toPixel(getMarginBottom());
        float top = TextUnitUtil.toPixel(getMarginTop());
        float textX = x + left;
        int translateX = (int) (textX * scaleX);
        float textY = y + top;
        int translateY = (int) (textY * scaleY);
        int editorType = this.editorType;
        // These types move the graphics origin to the text corner, so later coordinates are
        // relative and every exit must translate back.
        boolean translated = editorType == 10 || editorType == 14 || editorType == 12 || editorType == 19
                || editorType == 26;
        float tableGap = 0.0F;
        // 这些类型先把画布平移到文本区域的左上角
        if (translated) {
            ((Graphics2D) g).translate(translateX, translateY);
            width = width - left - right;
            height = height - bottom - top;
            textX = 0.0F;
            textY = 0.0F;
        } else if (!isWPTextObject()) {
            height = height - bottom - top;
            width = width - left - right;
        } else {
            textX = x;
            textY = y;
        }
        int mode;
        // Paint modes 4 to 6 and 7 and above fold back onto the base range. Example: 8 becomes 1
        // and 5 becomes 1.
        if (paintMode >= 4 && paintMode < 7) {
            mode = paintMode - 4;
        } else if (paintMode >= 7) {
            mode = paintMode - 7;
        } else {
            mode = paintMode;
        }
        // A placeholder type 12 shape on a default note page paints nothing.
        if (getSolidObject() != null && getSolidObject().getParent() != null
                && this.solidObject.getParent().isNotepage() && this.solidObject.getPlaceHolderType() == 12
                && this.solidObject.getParent().getSlide().isDefaultNote()) {
            if (translated) {
                ((Graphics2D) g).translate(-translateX, -translateY);
            }
            return;
        }
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        doc.getSysSheet().setProtectMustSave(true);
        boolean needRestore = false;
        try {
            long length;
            // Only default-text objects need the range length; for others it stays 0, so the
            // normal view path is always taken.
            if (defaultTextType != -1) {
                length = getRange().getLength(doc);
            } else {
                length = 0L;
            }
            // A missing or detached view is rebuilt except for a one-character default-text range.
            if ((view == null || view.getParent() == null) && (defaultTextType == -1 || length != 1L)) {
                this.view = getView();
            }
            if (view == null && (defaultTextType == -1 || length != 1L)) {
                if (translated) {
                    ((Graphics2D) g).translate(-translateX, -translateY);
                }
                return;
            }
            // A view bound to another document is rebound, moved back into the editor's container
            // if needed, and laid out before painting.
            if (view != null && doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
                ContainerView container = wd.getUI().getView();
                if (container != view.getParent()) {
                    view.setParent(container);
                }
                view.relayout();
            }
            // From here on the highlighter may be switched off, so the finally block has to switch
            // it back on.
            needRestore = true;
            // Editor component types 7 and 24 never show tab, space or paragraph marks; SmartArt
            // shapes hide paragraph marks as well.
            boolean noMarks = wd.getComponentType() == 7 || wd.getComponentType() == 24;
            boolean showAll = !noMarks && wd.isShowAllMark();
            boolean showTab = !noMarks && (showAll || wd.isShowTabMark());
            boolean showSpace = !noMarks && (showAll || wd.isShowSpaceMark());
            boolean showPara = !noMarks && (showAll || wd.isShowParaMark());
            if (solidObject != null && solidObject.isSmartArt()) {
                showPara = false;
            }
            if (view != null && view.getRootView() == null) {
                if (translated) {
                    ((Graphics2D) g).translate(-translateX, -translateY);
                }
                return;
            }
            if (view != null) {
                ((ContainerView) view.getRootView()).setRenderFlags(showTab, showSpace, showPara);
            }
            Object state = com.android.java.awt.GraphicsUtil.c(g);
            // Regular painting applies unless this is a one-character default-text range.
            if (defaultTextType == -1 || length != 1L) {
                view.setPaintMode(mode);
                // Type 19 paints unrotated inside a clip scaled by scaleX on both axes.
                if (this.editorType == 19) {
                    int viewX = (int) textX;
                    int viewY = (int) textY;
                    g.clipRect((int) (textX * scaleX), (int) (textY * scaleX), (int) (width * scaleX),
                            (int) (height * scaleX));
                    deNeedPaint(wd);
                    view.paintView(null, g, null, viewX, viewY, scaleX);
                    com.android.java.awt.GraphicsUtil.restore(g, state);
                } else {
                    // Rotation happens around the centre of the text box, with degrees turned into
                    // radians; types 7 and 24 are not rotated but still get the rendering hint.
                    double centerX = (textX + width / 2.0F) * scaleX;
                    float halfHeight = height / 2.0F;
                    double centerY = (textY + halfHeight) * scaleY;
                    Graphics2D g2d = (Graphics2D) g;
                    Object renderingHint;
                    if (angle != 0.0F) {
                        if (this.editorType != 7 && this.editorType != 24) {
                            g2d.rotate(angle * 3.141592653589793 / 180.0, centerX, centerY);
                        }
                        RenderingHints.Key key = RenderingHints.O;
                        renderingHint = g2d.getRenderingHint(key);
                        g2d.setRenderingHint(key, RenderingHints.P);
                    } else {
                        renderingHint = null;
                    }
                    if (!isWPTextObject()) {
                        // PG free tables widen the clip by 2 pixels on each side.
                        int inset = getSolidObject() != null && getSolidObject().isPGFreeTable() ? 2 : 0;
                        float clipX;
                        float clipY;
                        float clipWidth;
                        float clipHeight;
                        int textDirection = getTextDirection();
                        if (textDirection == 0 || textDirection == 4) {
                            // The extra border row is added only when the scaled top margin
                            // reaches at least one pixel.
                            int border = top * scaleY < 1.0F ? 0 : 1;
                            float maxFontSize = getMaxFontSize();
                            int type = this.editorType;
                            // When the view's content is wider than the box (types other than 12),
                            // the origin shifts left by half the excess so the content stays
                            // centred. Example: width 60 with content width 80 moves 10 to the
                            // left.
                            if (type != 12 && width < maxFontSize) {
                                textX -= (maxFontSize - width) / 2.0F;
                            }
                            // Types 10, 14 and 11 stop the view's paint flag and use a generous
                            // clip around the box; other types clip to the box plus margins.
                            if (type == 10 || type == 14 || type == 11) {
                                view.setPaintFlag(false);
                                clipX = textX - Math.max(maxFontSize, width) / 2.0F;
                                clipHeight = height * 5.0F / 2.0F;
                                clipWidth = width < maxFontSize ? maxFontSize * 4.0F : width * 2.0F;
                                clipY = textY - height;
                            } else {
                                clipWidth = width + left + right;
                                clipHeight = height + border * 2;
                                clipY = textY - border;
                                clipX = textX - left;
                            }
                        } else {
                            // Rotated text clips the same way with the axes exchanged; the side
                            // border depends on the scaled left margin.
                            int border = left * scaleX < 1.0F ? 0 : 1;
                            int type = this.editorType;
                            if (type == 10 || type == 14 || type == 11) {
                                view.setPaintFlag(false);
                                clipX = textX - width;
                                clipY = textY - halfHeight;
                                clipWidth = width * 5.0F / 2.0F;
                                clipHeight = height * 2.0F;
                            } else {
                                clipX = textX - border;
                                clipY = textY - top;
                                clipWidth = width + border * 2;
                                clipHeight = height + bottom + top;
                            }
                        }
                        // Types 7 and 24 are not clipped at all; for other types, content larger
                        // than the clip doubles the clip on that axis.
                        if (this.editorType != 7 && this.editorType != 24) {
                            if (view != null) {
                                float contentHeight = view.getContentHeight();
                                float contentWidth = view.getContentWidth();
                                if (contentHeight > clipHeight) {
                                    clipHeight = contentHeight * 2.0F;
                                }
                                if (contentWidth > clipWidth) {
                                    clipWidth = contentWidth * 2.0F;
                                }
                            }
                            int extra = inset * 2;
                            g.clipRect((int) (clipX * scaleX + 0.5) - inset, (int) (clipY * scaleY + 0.5) - inset,
                                    (int) (clipWidth * scaleX + 0.5) + extra, (int) (clipHeight * scaleY + 0.5) + extra);
                        }
                    } else {
                        // Word-processing objects draw the editor frame when painting to a
                        // GraphicsContext.
                        if (g instanceof GraphicsContext) {
                            BorderUtil.paintEditorFrame((GraphicsContext) g, view, textX + left, textY + top,
                                    width - left - right, height - top - bottom, scaleX, true);
                        }
                        int textDirection = getTextDirection();
                        if (textDirection != 0 && textDirection != 4) {
                            float clipX = textX + left;
                            float clipWidth = width - left - right + 1.0F;
                            int border = left * scaleX < 1.0F ? 0 : 1;
                            g.clipRect((int) (clipX * scaleX + 0.5) - border, (int) (textY * scaleY + 0.5),
                                    (int) (clipWidth * scaleX + 0.5) + border, (int) (height * scaleY + 0.5));
                        } else {
                            // Horizontal word-processing text widens the clip by the table
                            // overhang plus a 2-unit gap when tables stick out on the left.
                            // Example: spans {5, 3} and width 100 give clipX = textX - 7 and clip
                            // width 110.
                            calculateTableSpan();
                            float[] tableSpan = this.tableSpan;
                            if (tableSpan[0] > 0.0F) {
                                tableGap = 2.0F;
                            }
                            float clipX = textX - tableSpan[0] - tableGap;
                            float clipWidth = width + tableSpan[0] + tableSpan[1] + tableGap;
                            float clipY = textY + top;
                            float clipHeight = height - bottom - top;
                            int border = top * scaleY < 1.0F ? 0 : 1;
                            g.clipRect((int) (clipX * scaleX + 0.5), (int) (clipY * scaleY) - border,
                                    (int) (clipWidth * scaleX + 0.5), (int) (clipHeight * scaleY + 0.5) + border);
                        }
                    }
                    if (!isWPTextObject()) {
                        deNeedPaint(wd);
                    }
                    // The shape's seal colour is the background only for this paint; the
                    // background colour and the paint flag are reset right after.
                    if (getSolidObject() != null) {
                        this.view.setBackgroundColor(getSolidObject().getEsealColor());
                    }
                    this.view.paintView(null, g, null, textX, textY, scaleX);
                    this.view.setBackgroundColor(null);
                    this.view.setPaintFlag(true);
                    // Rotation is undone with the same centre; the rendering hint is restored only
                    // if it had a previous value.
                    if (angle != 0.0F) {
                        if (this.editorType != 7 && this.editorType != 24) {
                            g2d.rotate(-angle * 3.141592653589793 / 180.0, centerX, centerY);
                        }
                        if (renderingHint != null) {
                            g2d.setRenderingHint(RenderingHints.O, renderingHint);
                        }
                    }
                    com.android.java.awt.GraphicsUtil.restore(g, state);
                }
                if (translated) {
                    ((Graphics2D) g).translate(-translateX, -translateY);
                }
                return;
            }
            // 只有一个段落时绘制默认文本
            if (paintMode > 2) {
                // Default text is drawn only for paint modes up to 2.
                if (translated) {
                    ((Graphics2D) g).translate(-translateX, -translateY);
                }
                return;
            }
            // Default text is measured with the document of the type 14 text editor.
            Document2 textDoc = TextControl.getTextManager().getTextEditor(cellObjectSheet, 14).getDocument();
            double centerX = (width / 2.0F + textX) * scaleX;
            double centerY = (height / 2.0F + textY) * scaleY;
            Graphics2D g2d = (Graphics2D) g;
            Object renderingHint;
            Object renderingHint1;
            // Rotation here also sets two rendering hints, and both are restored once the default
            // text is drawn.
            if (angle != 0.0F) {
                g2d.rotate(angle * 3.141592653589793 / 180.0, centerX, centerY);
                RenderingHints.Key keyB = RenderingHints.b;
                renderingHint1 = g2d.getRenderingHint(keyB);
                RenderingHints.Key keyO = RenderingHints.O;
                renderingHint = g2d.getRenderingHint(keyO);
                g2d.setRenderingHint(keyB, RenderingHints.c);
                g2d.setRenderingHint(keyO, RenderingHints.P);
            } else {
                renderingHint = null;
                renderingHint1 = null;
            }
            g.clipRect((int) (textX * scaleX), (int) (textY * scaleX), (int) (width * scaleX), (int) (height * scaleX));
            deNeedPaint(wd);
            PGRenderUtils.getPresentationFromSheet(doc).getDefaultText()
                    .paint(this, textDoc, width, height, mode, g2d, textX, textY, scaleX);
            if (angle != 0.0F) {
                g2d.rotate(-angle * 3.141592653589793 / 180.0, centerX, centerY);
                g2d.setRenderingHint(RenderingHints.b, renderingHint1);
                if (renderingHint != null) {
                    g2d.setRenderingHint(RenderingHints.O, renderingHint);
                }
            }
            com.android.java.awt.GraphicsUtil.restore(g, state);
            if (translated) {
                ((Graphics2D) g).translate(-translateX, -translateY);
            }
        } finally {
            // The highlighter is switched back on only after the point where painting may have
            // switched it off.
            if (needRestore) {
                restoreNeedPaint(wd);
            }
            doc.getSysSheet().setProtectMustSave(false);
        }
    }

    public void paint(Graphics g, int ox, int oy, int width, int height, float f, float screenWidth, float scaleY,
                      boolean drawCanoz, int complexFlag) {
    }

    @Override
    public void prepareMove(DoorsSheet oldSheet, int oldRow, DoorsSheet sheet, int newRow, int type, int flag) {
        super.prepareMove(oldSheet, oldRow, sheet, newRow, type, flag);
        this.cellObjectSheet = sheet;
        BasicRange basicRange = this.range;
        if (basicRange == null) {
            return;
        }
        int startRow = basicRange.getStartRow();
        int endRow = this.range.getEndRow();
        int rowCount = this.range.getRowCount();
        DoorsSheet auxSheet = sheet.getAuxSheet();
        if (auxSheet == null) {
            return;
        }
        shareLib = auxSheet.getParent().getSharedAttrLib();
        ComposeElement cEl = this.range;
        cEl.setSheet(auxSheet);
        auxSheet.allotRange(cEl, rowCount, oldSheet.getMaxColumn(startRow, endRow));
        int newStartRow = cEl.getStartRow();
        int startColumn = cEl.getStartColumn();
        for (int r = startRow; r <= endRow; r++) {
            int columnCount = oldSheet.getColumnCount(r);
            for (int c = 0; c < columnCount; c++) {
                Object obj = ElementUtil.getObject(oldSheet, r, c);
                if (obj != null) {
                    if (obj instanceof AbstractDoorsObject) {
                        ((AbstractDoorsObject) obj).prepareMove(oldSheet, r, auxSheet, newStartRow + (r - startRow),
                                type, flag);
                    }
                    auxSheet.modifyCellObject(r - startRow + newStartRow, c + startColumn, obj);
                    oldSheet.modifyCellObject(r, c, null);
                }
            }
        }
        // For non-slide ranges rangeAddr is recomputed and the matching slot 23 entry in the old
        // sheet is cleared.
        if (!isSlideRange()) {
            adjustBeforeSave(oldSheet, 23, -1);
            oldSheet.modifyCellObject(23, rangeAddr, null);
        }
        cEl.setDataByPointer(null, auxSheet);
        // The view is only dropped, not closed, since its content now lives in another sheet.
        if (isWPTextObject()) {
            getEWord().getUI().getView().detachFrom(getSolidObject());
        }
        view = null;
    }

    public void processKeyEvent(KeyEvent event) {
        getEWord().processKeyEvent(event);
    }

    /**
     * Removes the view, then the content, unless this is the first shape of a linked chain. The
     * removal is wrapped between two ListDataEdit notifications (modes 2 and 1) so undo can
     * rebuild the list data around it.
     */
    public void remove() {
        if (isWPTextObject()) {
            getEWord().getUI().getView().detachFrom(getSolidObject());
        }
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        this.setRemoveFlag(true);
        if (range != null && !(ShapeHelper.isLinked(solidObject) && SolidLinkUtils.isFirstSolid(solidObject))) {
            Document2 doc = getDocument();
            long sOffset = range.getStartOffset(doc);
            long len = range.getLength(doc);
            doc.fireUndoableEditUpdate(new ListDataEdit(this, true, (byte) 2));
            ((WPDocument) doc).mremove(sOffset, len);
            doc.fireUndoableEditUpdate(new ListDataEdit(this, true, (byte) 1));
        }
    }

    /**
     * 直接替换字符串内容
     * @param str
     */
    @Override
    public void replaceString(String str) {
        // Replaces text from the range start up to just before its end, or up to the current table
        // cell for a PG free table, as one compound edit.
        if (isEditing()) {
            SimpleTextView wd = getEWord();
            Document2 doc = getDocument();
            long sOffset = range.getStartOffset(doc);
            long endOffset = range.getEndOffset(doc) - 1L;
            long offset;
            if (getSolidObject() == null || !getSolidObject().isPGFreeTable()
                    || (offset = TableCellUtil.getCellTextOffset(wd, range.getStartOffset(doc))) == -1L) {
                offset = endOffset;
            }
            wd.initActiveCompoundEdit();
            CommentEditor.replaceText(str, wd, true, false, sOffset, offset);
            wd.fireUndoableEditUpdate(str, str, offset, false);
        }
    }

    @Override
    public void resetSize(float width, float height) {
        // An x and y of -1 keep the editor at its current position, at zoom 1.
        resetTextSize(-1.0F, -1.0F, width, height, 1.0, true);
    }

    @Override
    public void resetSize(float x, float y, float width, float height, double zoom) {
        resetTextSize(x, y, width, height, zoom, true);
    }

    public void resetSizeNoLayout(float width, float height, double zoom) {
        resetTextSize(-1.0F, -1.0F, width, height, zoom, false);
    }

    @Override
    public void resetSizeNoLayout(float x, float y, float width, float height, double zoom) {
        resetTextSize(x, y, width, height, zoom, false);
    }

    @Override
    public void scrollCaretVisible() {
        if (isEditing()) {
            SimpleTextView wd = getEWord();
            if (wd != null && wd.getCaret() != null) {
                wd.getCaret().scrollToVisible(true);
            }
        }
    }

    public void setCanEdit(boolean can) {
        canEdit = can;
    }

    /**
     * 设置sheet，同时设置range
     * @param sheet
     */
    @Override
    public void setCellObjectSheet(DoorsSheet sheet) {
        // Locks the new sheet; assigning the same sheet again does nothing. Otherwise the document
        // moves to the sheet and a fresh range is created for it.
        synchronized (sheet) {
            if (this.cellObjectSheet == sheet) {
                return;
            }
            cellObjectSheet = sheet;
            shareLib = sheet.getParent().getSharedAttrLib();
            Document2 doc = getDocument();
            doc.changeSheet(cellObjectSheet);
            range = createRange(cellObjectSheet, doc, editorType);
            if (view != null) {
                view.setElement(range);
            }
        }
    }

    @Override
    public void setContentInsert(boolean isContentInsert) {
        this.isContentInsert = isContentInsert;
    }

    @Override
    public void setDefaultTextType(byte defaultTextType) {
        this.defaultTextType = defaultTextType;
    }

    @Override
    public void setDirection(int dir) {
        Document2 doc = getDocument();
        int direction = getDirection();
        short[] a = getXYWrapType();
        STAttrStyleManager doSet = doc.getAttributeStyleManager();
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        doSet.setTextDirection(attr, dir);
        ShapeObject solidObject = this.solidObject;
        if (solidObject != null) {
            solidObject.setTextAttLib(TextAttrUtil.setTextDirection(solidObject.getShareAttLib(),
                    this.solidObject.getTextAttRow(), this.solidObject.getTextAttLib(), dir));
        }
        if (dir != 0 && dir != 4) {
            if (direction != 1 && direction != 3 && direction != 2) {
                setWrapTextType(a[0], dir);
            }
        } else if (direction != 0 && direction != 4) {
            setWrapTextType(a[1], dir);
        }
        setSectionAttrs(attr);
    }

    /**
     * Needs an existing view.
     */
    public void setDirectionWidth(int width) {
        view.setViewWidth(width);
    }

    public void setEWord(SimpleTextView word) {
        this.word = word;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    /**
     * 直接设置范围
     * @param range
     */
    @Override
    public void setEditingRange(ComposeElement range, LayoutView rootView) {
        // A null root view first disposes the current view and editor reference; clearing
        // hasDefined lets the next adjustBeforeSave store the new range's address.
        this.range = range;
        if (rootView == null) {
            disposeView();
        }
        this.view = (SimpleRootView) rootView;
        hasDefined = false;
    }

    @Override
    public void setEditorType(int type) {
        editorType = type;
    }

    /**
     * 将设置attribute对话框的值写回去
     */
    public void setFontAttribute(Text str, Object attr) {
        // Installs the given Text, when there is one, then applies the dialog attributes to the
        // whole range.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        range = getRange();
        if (str != null) {
            try {
                doc.writeLock();
                ElementUtil.setObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, str);
                ComposeElement range = this.range;
                Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + str.getLength(doc));
            } finally {
                doc.writeUnlock();
            }
        }
        if (isEditing()) {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            AttrDialogUtil.setAttributesOnSelection(wd, attr, 0, selection);
        } else {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            AttrDialogUtil.setAttributesOnSelection(wd, attr, 0, selection);
        }
    }

    /**
     * 设置编辑域文本的属性
     */
    public void setFontAttribute(Text[] str, ComposeElement[] range1, Object attr) {
        // Each Text's current attributes are read by installing it, the dialog attributes are
        // merged, and the resulting id is set on the Text; each range is then updated in place.
        // The object keeps the last range given.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        if (str == null && range1 == null)
            return;
        range = getRange();
        if (str != null) {
            for (int i = 0; i < str.length; i++) {
                TextAttribute2 at = (TextAttribute2) getFontAttribute(str[i]);
                TextAttribute2 attt = (TextAttribute2) attr;
                TextControl.mergeTextAttribute(at, attt);
                int attrId = AttributeUtil.getAttrId(attt, shareLib);
                str[i].setAttrsID(attrId, doc);
            }
        }
        if (range1 != null) {
            for (int i = 0; i < range1.length; i++) {
                range = range1[i];
                TextAttribute2 at = getFontAttribute(range1[i]);
                TextAttribute2 attt = (TextAttribute2) attr;
                TextControl.mergeTextAttribute(at, attt);
                long start = range.getStartOffset(doc);
                long end = range.getEndOffset(doc);
                long[] selection = new long[4];
                selection[0] = 1L;
                selection[2] = start;
                selection[3] = end;
                AttrDialogUtil.setAttributesOnSelection(wd, attt, 0, selection);
            }
        }
    }

    /**
     * Reads the Text's attributes, scales the size (12 with factor 1.5 gives 18), installs the
     * Text again and applies the result to the whole range.
     */
    public TextAttribute2 setFontSize(Text str, double factor) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        TextAttribute2 at = (TextAttribute2) getFontAttribute(str);
        at.setSizeValue((float) (at.getSizeValue() * factor));
        range = getRange();
        if (str != null) {
            try {
                doc.writeLock();
                ElementUtil.setObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, str);
                ComposeElement range = this.range;
                Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + str.getLength(doc));
            } finally {
                doc.writeUnlock();
            }
        }
        if (isEditing()) {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            AttrDialogUtil.setAttributesOnSelection(wd, at, 0, selection);
        } else {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            AttrDialogUtil.setAttributesOnSelection(wd, at, 0, selection);
        }
        return at;
    }

    /**
     * 按比例缩放范围内的字号
     * @param str
     */
    public void setFontSize(ComposeElement str, double factor) {
        // The given range replaces this object's range before its font sizes are scaled by the
        // factor.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        range = getRange();
        range = str;
        if (isEditing()) {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            TextControl.scaleFontSize(wd, selection, factor);
        } else {
            long start = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            long[] selection = new long[4];
            selection[0] = 1L;
            selection[2] = start;
            selection[3] = end;
            TextControl.scaleFontSize(wd, selection, factor);
        }
    }

    @Override
    public void setInitCaretPosition(long caretPosition) {
        this.caretPosition = caretPosition;
    }

    /**
     * 设置text object的attribute,如字体,或字号等
     * @param attr
     */
    public void setLeafAttrs(AttributeSet2 attr) {
        // Ignored while editing; otherwise the view is created first and relaid out in the finally
        // block even when applying the attributes fails.
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        if (!isEditing()) {
            if (view == null)
                view = getView();
            try {
                wd.setFireEventForTB(false);
                TextControl.getTextManager().setLeafAttrNoEvent(doc, range, attr);
                wd.setFireEventForTB(true);
            } finally {
                if (doc != view.getDocument() && !isPrinting()) {
                    view.setDocument(doc);
                }
                view.relayout();
            }
        }
    }

    /**
     * getView may create and lay out the view before the new height limit is applied.
     */
    @Override
    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        getView().setViewHeight(maxHeight);
    }

    @Override
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        getView().setViewWidth(maxWidth);
    }

    public void setNeedClearAttr(boolean needClearAttr) {
        this.needClearAttr = needClearAttr;
    }

    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    @Override
    public void setParaAttrs(AttributeSet2 attr) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        doc.addParaEndOffset(doc, getRange());
        if (isEditing()) {
            wd.stopViewEvent();
            doc.setParagraphAttributes(range.getStartOffset(doc), range.getLength(doc), attr);
            wd.startViewEvent();
        } else if (view == null) {
            TextControl.getTextManager().setParaAttrNoEvent(doc, range, attr);
            view = getView();
        } else {
            try {
                wd.setFireEventForTB(false);
                TextControl.getTextManager().setParaAttrNoEvent(doc, range, attr);
                wd.setFireEventForTB(true);
            } finally {
                if (doc != view.getDocument() && !isPrinting()) {
                    view.setDocument(doc);
                }
                view.relayout();
            }
        }
    }

    @Override
    public void setPgDefaultRange(ComposeElement pgDefaultRange) {
        this.pgDefaultRange = pgDefaultRange;
    }

    public void setPrintingFlag(boolean isPrinting) {
        this.isPrinting = isPrinting;
    }

    public void setRangeAddr(int rangeAddr) {
        this.rangeAddr = rangeAddr;
    }

    @Override
    public void setRangeFromCol(DoorsSheet sheet) {
        Element2 el = ElementUtil.getElement(sheet, 23, rangeAddr);
        range = (el instanceof ComposeElement && ((ComposeElement) el).getElementType() == 350)
                ? (ComposeElement) el : null;
    }

    @Override
    public void setRemoveFlag(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public void setSSMaxViewportHeight(float ssMaxViewportHeight) {
        this.ssMaxViewportHeight = ssMaxViewportHeight;
    }

    public void setSSRealAlign(int ssRealAlign) {
        this.ssRealAlign = ssRealAlign;
    }

    @Override
    public void setSectionAttrs(AttributeSet2 attr) {
        SimpleTextView wd = getEWord();
        Document2 doc = getDocument();
        if (isEditing()) {
            TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
            if (doc != view.getDocument() && !isPrinting()) {
                view.setDocument(doc);
            }
            view.relayout();
        } else {
            if (view == null) {
                TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
                view = getView();
            } else {
                try {
                    wd.setFireEventForTB(false);
                    TextControl.getTextManager().setSectionAttrNoEvent(doc, range, attr);
                    wd.setFireEventForTB(true);
                } finally {
                    if (doc != view.getDocument() && !isPrinting()) {
                        view.setDocument(doc);
                    }
                    view.relayout();
                }
            }
        }
    }

    @Override
    public void setShareLib(SharedAttrLib shareLib) {
        this.shareLib = shareLib;
    }

    @Override
    public void setSolidObject(Object solidObject) {
        this.solidObject = (ShapeObject) solidObject;
    }

    /**
     * 设置文本框的Text属性
     * @param str 要设置的内容
     */
    public void setStringValue(String str, double angle, AttributeSet2 rangeAttr, AttributeSet2 paraAttr,
                               AttributeSet2 textAttr) {
        // The first call builds a Text with an attribute id for an empty attribute array; later
        // calls reuse it with the new characters, then go through setValue with layout.
        Document2 doc = getDocument();
        if (text == null) {
            short[] attribute = new short[0];
            int attrId = shareLib.getAttrId(attribute, 268435470);
            text = new Text(attrId, str, doc);
        } else {
            char[] content = str.toCharArray();
            text.setText(content);
        }
        setValue(text, angle, rangeAttr, paraAttr, textAttr);
    }

    /**
     * 设置文本框的Text属性
     * @param str 要设置的内容
     */
    public void setStringValue(String str, float x, float y, double angle) {
        Document2 doc = getDocument();
        if (text == null) {
            short[] attribute = new short[0];
            int attrId = shareLib.getAttrId(attribute, 268435470);
            text = new Text(attrId, str, doc);
        } else {
            char[] content = str.toCharArray();
            text.setText(content);
        }
        setValue(text, x, y, angle);
    }

    /**
     * 将Text内容设置到range的内容中
     */
    @Override
    public void setTextObj(Text text, double angle) {
        setTextObj(text, -1.0F, -1.0F, angle);
    }

    @Override
    public void setTextObj(Text text, float x, float y, double angle) {
        setTextObj(text, x, y, angle, true);
    }

    @Override
    public void setTextObj(Text text, float x, float y, double angle, boolean layout) {
        if (editorType == 19) {
            SimpleTextView word = getEWord();
            Document2 doc = getDocument();
            range = getRange();
            boolean needLayout = true;
            if (text != null) {
                doc.writeLock();
                DoorsSheet sysSheet = doc.getSysSheet();
                try {
                    if (sysSheet instanceof Sheet) {
                        ((Sheet) sysSheet).notMustBook = true;
                    }
                    ElementUtil.setObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, text);
                    ComposeElement range = this.range;
                    Element2 el = range.getChildOfIndex(doc, range.getStartIndex(doc));
                    ((ParagraphElement) el).setEndOffs(el.getStartOffset(doc) + text.getLength(doc));
                } finally {
                    doc.writeUnlock();
                    if (sysSheet instanceof Sheet) {
                        ((Sheet) sysSheet).notMustBook = false;
                    }
                }
            }
            this.text = text;
            if (view == null) {
                int hAlign = editorType == 19 ? 2 : 0;
                resetSimpleRoot(word, view = new SimpleRootView(range, word.getUI().getView(), doc,
                        (short) hAlign, (short) 2));
                view.setAutoFit(true);
            }
            // A changed document always causes a relayout; otherwise the layout argument decides.
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            } else {
                needLayout = layout;
            }
            // An x of -1 leaves the view size alone; a rotation of ±π/2 swaps x and y into height
            // and width.
            if (x != -1.0F && editorType == 19) {
                if (angle != 1.5707963267948966 && angle != -1.5707963267948966) {
                    view.setViewWidth(x);
                    view.setViewHeight(y);
                } else {
                    view.setViewWidth(y);
                    view.setViewHeight(x);
                }
            }
            view.setAngle(angle);
            if (needLayout) {
                view.relayout();
            }
        }
    }

    @Override
    public void setValue(Element2 element, double angle, AttributeSet2 rangeAttr, AttributeSet2 paraAttr,
                         AttributeSet2 textAttr) {
        // Lays out by default; toLayout in the next overload lets callers skip it.
        setValue(element, angle, rangeAttr, paraAttr, textAttr, true, true);
    }

    @Override
    public void setValue(Element2 element, double angle, AttributeSet2 rangeAttr, AttributeSet2 paraAttr,
                         AttributeSet2 textAttr, boolean toLayout) {
        setValue(element, angle, rangeAttr, paraAttr, textAttr, true, toLayout);
    }

    @Override
    public void setValue(Element2 element, float ox, float oy, double angle) {
        // An ox of -1 skips the text box resize.
        setValue(element, ox, oy, true, angle, true);
    }

    /**
     * 此方法用来修改内容
     */
    @Override
    public void setValue(Element2 element, float ox, float oy, boolean needRefrsh, double angle) {
        setValue(element, ox, oy, needRefrsh, angle, true);
    }

    public void setValueNoLayout(Element2 element, float ox, float oy, double angle) {
        setValue(element, ox, oy, true, angle, false);
    }

    public void setWordLocation(int x, int y, double maxZoom, double currentZoom) {
        // Moves the editor in by the zoomed pixel margins and scales its size by currentZoom over
        // maxZoom. Example: width 200 at current 1 and max 2 becomes 100. Word-processing or
        // detached editors are not moved.
        SimpleTextView word = getEWord();
        int marginX = (int) (TextUnitUtil.toPixel(getMarginLeft()) * currentZoom);
        int marginY = (int) (TextUnitUtil.toPixel(getMarginTop()) * currentZoom);
        int newX = x + marginX;
        int newY = y + marginY;
        int wordWidth = (int) (word.getWidth() * currentZoom / maxZoom);
        int wordHeight = (int) (word.getHeight() * currentZoom / maxZoom);
        if (!isWPTextObject() && word.getParent() != null) {
            word.setBounds(newX, newY, wordWidth, wordHeight);
        }
    }

    @Override
    public void setWrapTextType(int type) {
        int direction = getDirection();
        xWrapType = (byte) type;
        if (!isEditing() && this.view == null) {
            this.view = createView(false);
        }
        if (this.editorType == 19) {
            view.setWrapMode((short) 2, (short) 2);
        }
        if (direction != 0 && direction != 4) {
            view.setViewHeight(getMaxHeight());
            int editorType = this.editorType;
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setWrapMode((short) 2, (short) type);
                } else {
                    view.setWrapMode((short) 0, (short) type);
                }
            } else {
                view.setWrapMode((short) 1, (short) type);
            }
        } else {
            view.setViewWidth(getMaxWidth());
            int editorType = this.editorType;
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setWrapMode((short) type, (short) 2);
                } else {
                    view.setWrapMode((short) type, (short) 0);
                }
            } else {
                view.setWrapMode((short) type, (short) 1);
                if (type == 0) {
                    view.setAutoFit(false);
                } else {
                    view.setAutoFit(true);
                }
            }
        }
    }

    /**
     * While editing, shifts the view by the free height: paper height minus the margins in pixels,
     * minus content height. Example: paper 100 with 10 pixels of margins and content 50 shifts by
     * 40 for 2 or 6 and by 20 for 1 or 5.
     */
    public void ssVerticalAlign() {
        if (isEditing()) {
            ContainerView rootView = getEWord().getUI().getView();
            Document2 doc = getDocument();
            float paperHeight = getPaperSize(doc)[1];
            float contentHeight = rootView.getContentHeight();
            float[] marginSize = getMarginSize(doc);
            float availableHeight = paperHeight - TextUnitUtil.toPixel(marginSize[0] + marginSize[1]);
            int ssRealAlign = this.ssRealAlign;
            if (ssRealAlign != 2 && ssRealAlign != 6) {
                if (ssRealAlign == 1 || ssRealAlign == 5) {
                    float viewX = view.getX();
                    float offset = (availableHeight - contentHeight) / 2.0F;
                    view.setLocation(viewX, offset + view.getY());
                }
            } else {
                float viewX = view.getX();
                float offset = availableHeight - contentHeight;
                view.setLocation(viewX, offset + view.getY());
            }
            // Once content reaches the viewport height, the view is moved so its content ends at
            // the maximum height.
            if (getSSMaxViewportHeight() <= contentHeight) {
                view.setLocation(view.getX(), getMaxHeight() - contentHeight + view.getY());
            }
        }
    }

    /**
     * 结束对象的编辑状态.
     * @param word 删除由此word拥有的view
     */
    @Override
    public void stopEdit(ViewGroup word) {
        // Placeholders are put back into SmartArt before anything else; word-processing objects
        // then take stopEditWP.
        SmartArtTextHandler.insertPlaceholders();
        if (this.isWPTextObject()) {
            stopEditWP(word);
            return;
        }
        if (this.word != null) {
            this.word.getAWManager().dispose();
        }
        setEditing(false);
        view.setEditing(isEditing);
        SimpleTextView wd = getEWord();
        setEWord(null);
        // For a PG free table the table selection and the table state are cleared before the
        // editor is released.
        if (this.getSolidObject() != null && this.getSolidObject().isPGFreeTable() && wd.getFTState() != null) {
            wd.getFTState().clearSelection();
            TableCellUtil.resetTableState(null);
        }
        wd.setTextObject(null);
        wd.getCaret().setVisible(false);
        wd.getFieldHighlighter().clearRanges();
        long initoffset = getInitCaretPosition();
        view.setOffset(0.0F, 0.0F);
        // The caret collapses onto the range start plus the stored offset, and a current link
        // range lying inside this object is deselected.
        if (initoffset >= 0L) {
            SelectionHandler c = wd.getCaret();
            c.removeAt(initoffset);
            c.markOffset(initoffset);
            ((WPCaretHandler) wd.getCaret()).refresh();
            wd.setSelectTextStatus(false);
            LinkRangeView current = LinkRangeUtil.getCurrentLR(wd);
            if (current != null) {
                Document2 doc = wd.getDocument();
                if (doc != null) {
                    long s = current.getStartOffset(doc);
                    long e = current.getEndOffset(doc);
                    if (s >= getStartOffset() && e <= getEndOffset()) {
                        current.selected = false;
                    }
                }
            }
        }
        wd.getMouseManager().getTouchState().setActionType((byte) 0);
        wd.getMouseManager().getTouchState().setLastPoint(new Point());
        // Except for type 7, the editor is removed from the container; focus returns to the
        // container unless this is type 14 outside app type 2 on a shape of object type 23.
        if (editorType != 7) {
            word.removeView(wd);
            word.invalidate();
            ShapeObject shape;
            if (editorType != 14 || MainApp.getInstance().getAppType() == 2 || (shape = getSolidObject()) == null
                    || shape.getObjectType() != 23) {
                word.requestFocus();
            }
        }
        PasteLinkUtils.removeLinkOfContent(this);
    }

    /**
     * The editing flag is cleared even when there is no view, but the rest is skipped in that
     * case.
     */
    public void stopEditWP(View word) {
        setEditing(false);
        if (view == null) return;
        view.setEditing(isEditing);
        SimpleTextView wd = getEWord();
        TableCellUtil.resetTableState(null);
        if (wd.getFTState() != null) {
            wd.getFTState().reset();
        }
        view.setOffset(0.0F, 0.0F);
        ShapeObject shape = getSolidObject();
        long offset = TextControl.getObjectOffset(wd, shape);
        // The caret goes to the shape's offset unless Ctrl is pressed and Ctrl selection is
        // needed.
        if (offset >= 0L && (!wd.isCtrlPressed() || !wd.isNeedCtrlSelect())) {
            WPCaretHandler c = (WPCaretHandler) wd.getCaret();
            ShapeObject parent = (ShapeObject) shape.getParentObject();
            // Layout type 6 on the shape or its parent: the isAnchored value is saved, insert mode
            // is turned off while the caret moves, and insert mode is then set back to the saved
            // value. Otherwise the offset is selected and marked, and the caret is cleared.
            if (parent != null && parent.getLayoutType() == 6 || shape.getLayoutType() == 6) {
                boolean mode = c.isAnchored();
                c.setInsertMode(false);
                c.setVisibleFlag(true);
                c.addOffset(offset);
                c.unmarkOffset(offset + 1L);
                c.setVisibleFlag(false);
                c.setInsertMode(mode);
            } else {
                c.selectOffset(offset);
                c.removeAt(offset);
                c.markOffset(offset);
                c.refresh();
                c.clearCaret();
            }
        }
        SimpleTextView current = this.word;
        // The editor's stop-edit hide flag is reset so the next edit starts without it.
        if (current != null && ((EWord) current).stopEditHide) {
            ((EWord) current).stopEditHide = false;
        }
        setEWord(null);
        wd.setTextObject(null);
        if (!wd.isActive()) {
            EditWordHolder ew = TextControl.getEditWordHolder(wd);
            if (ew != null) {
                wd = ew.getLastWord();
            }
        }
        ShapeObject shape1 = getSolidObject();
        // Shapes of object type 23 repaint through repaint2; others use repaint.
        if (shape1 != null && shape1.getObjectType() == 23) {
            wd.repaint2();
        } else {
            wd.repaint();
        }
        PasteLinkUtils.removeLinkOfContent(this);
    }
}
