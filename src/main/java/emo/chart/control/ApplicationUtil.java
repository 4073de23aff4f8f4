/*
 * Static helpers that connect charts to spreadsheet data and links. editChart writes the active
 * chart's labels and values into a worksheet grid and hands that range to the chart wizard model.
 * getLinkSource follows a shape's paste link back to the chart it came from. saveObjToTemplet
 * copies the active chart into a scratch workbook and replaces its title, legend and trend-line
 * text with placeholder text. The remaining methods delegate to ChartUtils or the undo manager.
 */
package emo.chart.control;

import app.chart.ChartObject;
import app.editor.ShapeObject;

import com.android.java.awt.Rectangle;

import emo.chart.dialog.wizard.ChartWizardModel;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonobj.chart.Title;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.system.link.pastelink.DocumentLink;
import emo.system.link.pastelink.PasteLink;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.system.link.pastelink.SheetLink;

import java.io.File;
import java.util.Vector;

public class ApplicationUtil {
    public ApplicationUtil() {
    }

    /**
     * Delegates to ChartUtils.createChartSheet with the workbook and the sheet names.
     */
    public static ShapeObject createLinkSourceChart(DoorsWorkbook book, String[] sheetName) {
        return ChartUtils.createChartSheet(book, sheetName);
    }

    /**
     * Rebuilds a data grid from the active chart and opens it in the wizard model. It returns null
     * when the chart has no Y values. Only the first row of category labels is used, and a null
     * category array would throw here.
     */
    public static ShapeObject editChart(Worksheet sheet, ShapeObject dra) {
        VChart gpc = ChartCommage.getActiveVChart();
        String[][] categories = gpc.getCategoryLabels();
        double[][] values = gpc.getYValues();
        if (values == null) {
            return null;
        }
        int seriesCount = values.length;
        String[] nameValues = new String[seriesCount];
        for (int i = 0; i < values.length; i++) {
            nameValues[i] = gpc.getNameValue(i);
        }
        // The category count comes from the first label row. With 2 series and 3 categories, the
        // loops fill i = 0..3 and j = 0..2.
        int cat = categories[0].length;
        Vector rangeLst = new Vector();
        ChartAttrUtil.readIntAttrStoredFlag(gpc.isheet, gpc.chartIndex, 196608, -197);
        // Row 0 holds the category labels, column 0 the series names.
        for (int j = 0; j <= seriesCount; j++) {
            for (int i = 0; i <= cat; i++) {
                Object obj = null;
                // The corner cell (0,0) is written as null because neither branch assigns it.
                if (i == 0 || j == 0) {
                    if (j > 0) {
                        obj = nameValues[j - 1];
                    } else if (i > 0) {
                        obj = categories[0][i - 1];
                    }
                } else {
                    // The cast to int drops fractions before boxing as Long, so 3.7 becomes 3 and
                    // -2.5 becomes -2.
                    obj = Long.valueOf((int) values[j - 1][i - 1]);
                }
                sheet.setCellValue(i, j, obj);
            }
        }
        // The range includes the label row and name column, so the example above gives (0,0,3,2).
        BasicRange rangev = new BasicRange(0, 0, cat, seriesCount);
        rangeLst.addElement(rangev);
        ChartWizardModel wizard = new ChartWizardModel(sheet, true, false, null);
        // The width of column 0 and height of row 0 are passed along with the original shape and
        // the active chart.
        return wizard.editLinkChart(rangeLst, sheet
                .getColumnWidth(0, true), sheet.getRowHeight(0, true), dra, gpc);
    }

    /**
     * This does nothing when there is no undo manager. The presentation name is set before the
     * edit is added, and the main app's undo state is refreshed afterwards.
     */
    public static void fireUndo(EUndoManager u, UndoEdit2 undoRedo, String string) {
        if (u == null) return;
        undoRedo.setPresentationName(string);
        u.addEdit(undoRedo);
        MainApp.getInstance().updateUndo(u);
    }

    /**
     * Each check on the chain returns null on failure, so the caller gets either a chart or null.
     */
    public static ChartObject getLinkSource(ShapeObject dro) {
        if (dro == null || !dro.isLinkChartType() || dro.getCellObjectSheet() == null) {
            return null;
        }
        // Only link cells in row 79 are followed. The link object is read from that row at the
        // shape's link column.
        if (dro.getLinkRow() != 79) return null;
        Object obj = dro.getCellObjectSheet().getCellObject(79, dro.getLinkCol());
        if (!(obj instanceof PasteLink)) {
            return null;
        }

        DocumentLink bk = (DocumentLink)obj;
        // The source workbook is found by binder name, and the method returns null if it is not
        // registered.
        DoorsWorkbook book = DoorsRegistry.findBook(bk.getSourceBinderName());
        if (book == null) {
            return null;
        }

        // A SheetLink resolves to a shape by binder, sheet ID and pointer. Other links are only
        // followed when their type is 0, and then only to a chart sheet's chart.
        RangeLinkable uniqueLink = book.getLinkManager().getSourceLinkOf((PasteLink) obj, false);
        if (uniqueLink instanceof SheetLink) {
            SheetLink link = (SheetLink) uniqueLink;
            ShapeObject dra = PasteLinkUtils.findLinkObjectByBinder(link.getSourceBinderName(), link.getSheetID(), link.getPointer());
            if (dra != null && dra.getDataByPointer() instanceof ChartObject) {
                return (ChartObject) dra.getDataByPointer();
            }
        }else if(uniqueLink!=null){
        	if(uniqueLink.getType()==0){
        		DoorsWorkbook doc = DoorsRegistry.findBook(uniqueLink.getSourceBinderName());
            	if(doc==null){
            		 return null;
            	}
            	Worksheet sheet = doc.getSheet(uniqueLink.getSheetID());
            	if(sheet!=null&&sheet.getSheetChartFlag()==true){
            		return sheet
			                .getIApplicationChart();
            	}
        	}
        }
        return null;
    }


    /**
     * Delegates to ChartUtils.layoutChartRect and returns its float result.
     */
    public static float getViewPort(Rectangle r, PivotCellProvider iPvtCell, boolean hasChangeRowHeight) {
        return ChartUtils.layoutChartRect(r, iPvtCell, hasChangeRowHeight);

    }

    /**
     * Forwards to the two-argument overload with a null book and false.
     */
    public static void repaintMTable() {
        repaintMTable(null, false);
    }

    public static void repaintMTable(SpreadsheetBook book, boolean b) {

    }

    /**
     * Passing a null file makes the method below create the template directory.
     */
    public static void saveObjToTemplet() {
        saveObjToTemplet(null);
    }

    /**
     * Returns without doing anything unless there is both an active mediator and an active chart.
     */
    public static void saveObjToTemplet(String file) {
        VChart gpc;
        if (MainApp.getInstance().getActiveMediator() != null) {
            gpc = ChartCommage.getActiveVChart();
            if (gpc == null) {
                return;
            }
            // Work on a copy of the active chart inside a scratch workbook.
            WorkBookDocument book = new WorkBookDocument("", 1);
            // The chart is copied into the auxiliary sheet of sheet 1. The returned objectIndex
            // addresses the copy in every later call.
            DoorsSheet ds = book.getDocumentInfo().getSheet(1).getAuxSheet();
            int objectIndex = AttrUtil.copyObject(gpc.isheet, gpc.chartIndex, ds, 250, 134217728);
            // Clears four chart-level attributes unconditionally. The fifth is cleared only when
            // its flag reads as something other than Integer.MAX_VALUE, which this code treats as
            // absent.
            ChartDataUtils.clearAttrValue(ds, objectIndex, 196608, -1, -1, 16208, false);
            ChartDataUtils.clearAttrValue(ds, objectIndex, 196608, -1, -1, 16210, false);
            ChartDataUtils.clearAttrValue(ds, objectIndex, 196608, -1, -1, 16198, false);
            ChartDataUtils.clearAttrValue(ds, objectIndex, 196608, -1, -1, 16197, false);
            if (ChartAttrUtil.readIntSimpleFlag(ds, objectIndex, 196608, 32703, false) != Integer.MAX_VALUE) {
                ChartDataUtils.clearAttrValue(ds, objectIndex, 196608, -1, -1, 32703, false);
            }
            // Titles
            int leix = ChartAttrUtil.findSubObjectRow(ds, objectIndex, 786432);
            if (leix != Integer.MAX_VALUE) {
                Object[] aa = ds.getRowObject(leix);
                if (aa != null && aa.length != 0) {
                    for (int i = 0, length = aa.length; i < length; i++) {
                        // Skips null entries and titles without the 32764 flag. Each entry is cast
                        // to Title. The new text is the first STEP_THREE_1 string plus a newline,
                        // styled with the title's stored attribute 10.
                        if (aa[i] != null && ChartAttrUtil.readIntOthersFlag(ds, objectIndex, 786432, ((Title) aa[i]).getIndex(), 32764, false) != Integer.MAX_VALUE) {
                            ChartDataUtils.setObjectText(ds, objectIndex, 786432, ((Title) aa[i]).getIndex(), ChartWizardConstantsObj.STEP_THREE_1[0] + "\n", ChartAttrUtil.readIntAttrStored(ds, objectIndex, 786432, ((Title) aa[i]).getIndex(), 10));
                        }
                    }
                }
            }
            // Legends
            int[] indexLegen = ChartDataUtils.getLegendItemIndices(ds, objectIndex);
            if (indexLegen != null && indexLegen.length != 0) {
                for (int i = 0, length = indexLegen.length; i < length; i++) {
                    // Only legend items carrying the 32765 flag get placeholder text in the
                    // default style and seven attributes cleared.
                    if (ChartAttrUtil.readIntOthersFlag(ds, objectIndex, 327680, indexLegen[i], 32765, false) != Integer.MAX_VALUE) {
                        ChartDataUtils.setObjectText(ds, objectIndex, 327680, indexLegen[i], "添加文本" + "\n", ChartAttrUtil.getDefaultStyleId(ds));
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, -176, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, 10, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, 69, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, 75, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, 26, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, 25, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 327680, indexLegen[i], -1, -173, true);
                    }
                }
            }

            // Formulas
            int[] indexFormola = ChartDataUtils.getTrendLinesByGroup(ds, objectIndex);
            if (indexFormola != null && indexFormola.length != 0) {
                for (int i = 0, length = indexFormola.length; i < length; i++) {
                    // Trend lines carrying the 32763 flag get placeholder text and three
                    // attributes cleared.
                    if (ChartAttrUtil.readIntOthersFlag(ds, objectIndex, 851968, indexFormola[i], 32763, false) != Integer.MAX_VALUE) {
                        ChartDataUtils.setObjectText(ds, objectIndex, 851968, indexFormola[i], "显示公式" + "\n", ChartAttrUtil.getDefaultStyleId(ds));
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 851968, indexFormola[i], -1, 128, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 851968, indexFormola[i], -1, 10, true);
                        ChartDataUtils.clearAttrValue(ds, objectIndex, 851968, indexFormola[i], -1, -164, true);
                        // Attribute -172 is read before writing so that setBitFlag changes only
                        // bit 3 and keeps the other bits of the stored value.
                        int strValue = ChartAttrUtil.readIntAttrStored(ds, objectIndex, 851968,
                                indexFormola[i], -172);

                        ChartAttrUtil.setIntAttrWithDefaults(ds, objectIndex, 851968, indexFormola[i], -172,
                                ChartAttrUtil.setBitFlag(strValue, true, 3));
                    }
                }
            }


            // Only the no-argument path creates the template directory. mkdirs also makes missing
            // parent directories and leaves an existing directory as it is.
            if (file == null) {
                String temP = ChartDataUtils.getChartTemplatePath();
                File berk = new File(temP);
                berk.mkdirs();
            }
            // The scratch workbook holding the copy is disposed once the edits are done.
            book.dispose();
        }
    }


}
