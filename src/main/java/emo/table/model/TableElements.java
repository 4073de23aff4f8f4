package emo.table.model;

import java.util.ArrayList;

import app.doc.util.ShortTableSearch;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;

/**
 * The elements a table model holds in its cells: the cells' paragraphs and their leaves
 * (nested tables included), and the paragraphs that stand for nested tables.
 */
public final class TableElements {

    private TableElements() {
    }

    /** The paragraphs and leaves of the table's cells, nested tables' cells included. */
    public static Element2[] getElements(FTModel model, Document2 doc) {
        ArrayList<Element2> list = TableRangeEditor.collectModelParagraphs(model, doc);
        return list.toArray(new Element2[list.size()]);
    }

    /**
     * The paragraphs in the table's cells that hold a nested table (their attribute 16048 names
     * the table in row 89 of the auxiliary sheet), at every depth.
     */
    public static Element2[] getTables(FTModel model, Document2 doc) {
        ArrayList<Element2> list = new ArrayList<>();
        collectTables(model, doc, list);
        return list.toArray(new Element2[list.size()]);
    }

    private static void collectTables(FTModel model, Document2 doc, ArrayList<Element2> list) {
        Worksheet sheet = TableUtils.getSheetByID(doc, model.getSheetID());
        for (int i = model.getStartRow(); i <= model.getEndRow(); i++) {
            for (int j = model.getStartCol(); j <= model.getEndCol(); j++) {
                Object obj = TableUtils.getCellElement(sheet, i, j);
                if (!(obj instanceof ComposeElement)) {
                    continue;
                }
                ComposeElement cell = (ComposeElement) obj;
                DoorsSheet paraSheet = cell.getSheet();
                // the end row is exclusive, as in collectModelParagraphs
                for (int r = cell.getStartParaRow(null), end = cell.getEndParaRow(null); r < end; r++) {
                    ParagraphElement para = (ParagraphElement) ElementUtil.getElement(paraSheet, r, 0);
                    int index = ShortTableSearch.findValue(para.getOtherAttr(), 16048);
                    Object inner = index >= 0 ? doc.getAuxSheet().getCellObject(89, index) : null;
                    if (inner instanceof FTModel) {
                        list.add(para);
                        collectTables((FTModel) inner, doc, list);
                    }
                }
            }
        }
    }
}
