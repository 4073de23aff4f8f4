/*
 * Keeps one SimpleTextView editor per sheet and insert type in a Hashtable on the shared
 * TextObject service from MainApp, plus the most recently returned editor and its key.
 * getTextEditor reads and fills that cache. disposeWordInSheet and disposeSheetTable empty it, and
 * all three methods reset the recent pair. The class also applies attribute sets to the leaf,
 * paragraph or section elements of a ComposeElement without firing events, and maps views or sheet
 * app types to editor type codes.
 */
package emo.wp.control;

import android.view.View;

import app.chart.ChartView;
import app.table.control.SheetTableHost;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.graphics.GraphicsEditView;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class TextObjectKit implements SheetTableHost {
    @Override
    public void disposeWordInSheet(DoorsSheet sheet, int insertType) {
        // getManager2 is used so that disposal never creates the service; with none registered
        // there is nothing to dispose.
        TextObject manager = (TextObject) getManager2();
        if (manager == null) {
            return;
        }
        if (manager.editorTable != null) {
            // The key is built from the aux sheet's hashCode and the insert type; only that one
            // entry is removed and disposed.
            DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet != null) {
                long key = getSheetEditorKey(auxSheet.hashCode(), insertType);
                if (manager.editorTable.get(key) != null) {
                    SimpleTextView sheetEditor = manager.editorTable.remove(Long.valueOf(key));
                    if (sheetEditor != null) {
                        sheetEditor.dispose();
                    }
                }
            }
        }
        // The recent pair is cleared even when no entry was removed, so getTextEditor's fast path
        // cannot hand back a disposed editor.
        manager.tempEditor = null;
        manager.tempEditorKey = -1;
    }

    @Override
    public void disposeSheetTable() {
        TextObject manager = (TextObject) getManager2();
        if (manager == null) {
            return;
        }
        if (manager.editorTable != null) {
            // Each cached editor is disposed before the table is cleared and dropped;
            // getTextEditor then builds a fresh table on its next call.
            Enumeration<SimpleTextView> editors = manager.editorTable.elements();
            while (editors.hasMoreElements()) {
                SimpleTextView sheetEditor = editors.nextElement();
                sheetEditor.dispose();
            }
            manager.editorTable.clear();
            manager.editorTable = null;
        }
        manager.tempEditor = null;
        manager.tempEditorKey = -1;
    }

    public Hashtable<Long, SimpleTextView> getEditorTable() {
        // getManager creates the service if it is absent, but editorTable stays null until
        // getTextEditor has run.
        return ((TextObject) getManager()).editorTable;
    }

    @Override
    public TextObjectEditor getManager() {
        // The service is created and registered on first use, so later callers share this instance
        // and its editor table.
        TextObject manager = (TextObject) MainApp.getInstance().getService(TextObject.class);
        if (manager == null) {
            manager = new TextObject();
            MainApp.getInstance().registerService(TextObject.class, manager);
        }
        return manager;
    }

    public TextObjectEditor getManager2() {
        // Unlike getManager, this returns null when no service is registered.
        return (TextObject) MainApp.getInstance().getService(TextObject.class);
    }

    @Override
    public SimpleTextView getTextEditor(DoorsSheet doors, int insertType) {
        TextObject manager = (TextObject) getManager();

        if (manager.editorTable == null) {
            manager.editorTable = new Hashtable<Long, SimpleTextView>();
        }

        SimpleTextView editor = null;

        // A type-0 sheet is replaced by its aux sheet. If there is no aux sheet, the recent pair
        // is cleared and null is returned.
        if (doors.getType() == 0) {
            doors = doors.getAuxSheet();
        }

        if (doors == null) {
            manager.tempEditorKey = -1;
            manager.tempEditor = null;
            return null;
        } else {
            long key = getSheetEditorKey(doors.hashCode(), insertType);

            // reuse the cached editor while its document is still attached to a sheet
            if (key == manager.tempEditorKey && manager.tempEditor != null
                    && manager.tempEditor.getDocument() != null
                    && manager.tempEditor.getDocument().getSysSheet() != null)
                return manager.tempEditor;

            // Cached entries whose document is gone, or no longer attached to a sheet, are removed
            // so that a new editor is built in their place.
            editor = manager.editorTable.get(key);

            if (editor != null && editor.getDocument() == null) {
                manager.editorTable.remove(key);
                editor = null;
            } else if (editor != null && editor.getDocument() != null
                    && editor.getDocument().getSysSheet() == null) {
                manager.editorTable.remove(key);
                editor = null;
            }

            if (editor == null) {
                if (insertType == 7 || insertType == 24) {
                    editor = SelectionOps.createTextEditor(doors, insertType);
                } else {
                    editor = SelectionOps.createTextEditor(doors, insertType);
                }
                manager.editorTable.put(key, editor);
            }

            // The editor is re-read from the table and recorded as the recent pair for the fast
            // path above.
            editor = manager.editorTable.get(key);
            manager.tempEditorKey = key;
            manager.tempEditor = editor;

            return editor;
        }
    }

    // type in the high 32 bits, sheet id added to the low part
    @Override
    public long getSheetEditorKey(int sid, int type) {
        // For example, type 7 and sid 5 give (7 << 32) + 5 = 30064771077.
        return (((long) type) << 32) + sid;
    }

    @Override
    public void setLeafAttrNoEvent(Document2 document, ComposeElement p, AttributeSet2 attr) {
        if (document == null || p == null) {
            return;
        }

        // Rows run from the start paragraph row up to, but not including, the end row. Columns
        // start at 1, so column 0, which setParaAttrNoEvent sets, is skipped.
        int from = p.getStartParaRow(null);
        int to = p.getEndParaRow(null);
        for (int index = from; index < to; index++) {
            int count = p.getSheet(document).getColumnCount(index);
            for (int col = 1; col < count; col++) {
                Element2 leaf = ElementUtil.getElement(p.getSheet(document), index, col);
                if (leaf != null) {
                    // addAttrToElement returns an attribute id for the element combined with attr,
                    // and that id is stored back on the leaf.
                    leaf.setAttrsID(document.getAttributeStyleManager().addAttrToElement(leaf, null, attr), document);
                }
            }
        }
        // Attribute memory is reset once after the whole loop rather than per element.
        document.getAttributeStyleManager().resetAttrMemory();
    }

    @Override
    public void setParaAttrNoEvent(Document2 document, ComposeElement p, AttributeSet2 attr) {
        if (document == null || p == null) {
            return;
        }

        int from = p.getStartParaRow(null);
        int to = p.getEndParaRow(null);
        for (int index = from; index < to; index++) {
            // Only column 0 of each row is changed here.
            Element2 leaf = ElementUtil.getElement(p.getSheet(document), index, 0);
            if (leaf != null) {
                leaf.setAttrsID(document.getAttributeStyleManager().addAttrToElement(leaf, null, attr), document);
            }
        }
        document.getAttributeStyleManager().resetAttrMemory();
    }

    @Override
    public void setSectionAttrNoEvent(Document2 document, ComposeElement p, AttributeSet2 attr) {
        setSectionAttrNoEvent(document, p, attr, false);
    }

    @Override
    public void setSectionAttrNoEvent(Document2 document, ComposeElement p, AttributeSet2 attr, boolean mustSave) {
        if (document == null || p == null) {
            return;
        }

        // Section attributes go on p itself. When a sheet is attached, the change is recorded with
        // the new id and the sheet's ID before p takes the id; with no sheet, nothing is recorded.
        int aid = document.getAttributeStyleManager().addAttrToElement(p, null, attr);
        if (document.getSysSheet() != null) {
            ElementUtil.getEditRecorder(document).record(-1, -1, -1, 268435468, aid, document.getSysSheet().getID());
        }

        p.setAttrsID(aid, document);

        document.getAttributeStyleManager().resetAttrMemory();
        // Both save flags are set only when the caller asks for it and a sheet exists.
        if (mustSave && document.getSysSheet() != null) {
            document.getSysSheet().mustSave(true);
            document.getSysSheet().mSMustSave(true);
        }
    }

    @Override
    public int convertEditorType(View view) {
        // The checks run in order. A GraphicsEditView whose app type is not 2 falls through to the
        // ChartView check and ends as 12, like any other view.
        if (view instanceof SimpleTextView) {
            return 13;
        }
        if (view instanceof GraphicsEditView && ((GraphicsEditView) view).getAppType() == 2) {
            return 14;
        }
        if (view instanceof ChartView) {
            return 19;
        }
        return 12;
    }

    public int convertEditorType(DoorsSheet doors, int insertType) {
        // Insert type 3 gives 19 whatever the sheet is. Otherwise the sheet's app type decides, so
        // app type 5 falls to the default and gives 14.
        if (insertType == 3) {
            return 19;
        } else {
            switch (doors.getAppType()) {
                case 0:
                case 23:
                    return 12;
                case 1:
                case 26:
                    return 13;
                default:
                    return 14;
            }
        }
    }
}
