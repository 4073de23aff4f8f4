package emo.chart.control;

import emo.chart.control.EditableTextObject;
import com.android.java.awt.AwtColor;
import com.android.java.awt.ViewRect;

import emo.commonkit.AppFlags;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.GeometryUtil;
import emo.commonkit.ObjectFactory;
import emo.commonkit.ObjectRegistry;
import emo.doors.DoorsAttribute;
import emo.doors.SharedAttrLib;
import emo.graphics.GraphicsUtil;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.control.EditorManager;
import emo.simpletext.model.AttrSet;
import emo.simpletext.model.STAttrStyleManager;

import emo.chart.control.BoundsRect;
import emo.chart.control.Rect2D;
import emo.chart.control.ChartRangeOps;
import emo.chart.control.DrawObject;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.ctrl.SheetView;
import emo.chart.control.ChartUndoableEdit;

/**
 * 图表格式设置中涉及的操作方法
 */
public class ChartCommage {

    private static STAttrStyleManager asm = (STAttrStyleManager) ObjectFactory.create("emo.simpletext.model.STAttrStyleManager", null, 19);

    /**
     * Applies one font change to whichever chart element getSelectItem reports. Each branch
     * follows the same steps: find the element's own text attribute index, fall back to a wider
     * index and then to the chart's shared default, edit that set, store it, and write the
     * returned index back. A selection that matches no branch leaves desc null but still records
     * undo and redraws.
     */
    public static void setFontIndex(VChart chart, String fName, float fSize, boolean isBold, int colRowID, AwtColor color, int fontAction) {
        ChartUndoableEdit undo = EmoFormatHandler.getChartUndoEdit(chart, false);
        int selList = chart.getSelectItem();
        // The style manager is one static instance shared by every chart, so it is pointed at this
        // book's attribute library on every call before any font set is read or stored.
        asm.setLib(chart.isheet.getParent().getSharedAttrLib());
        String desc = null;
        int itemIndex = 0;
        if (selList == 0) {
            desc = ChartWizardConstantsObj.CHART_FORMAT_UNDO[0];
            int index = AttrIndexLookup.findTextIndex(chart.isheet, chart.chartIndex,0x30000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            // ess and ess1 refer to the same AttrSet, so the edits made through ess1 are what
            // setFontSet stores.
            AttrSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            // setFontSet can return a different index from the one read, so the returned value is
            // the one written back.
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            AttrIndexLookup.setTextIndex(chart.isheet, chart.chartIndex, 0x30000, 10, index);
            deleteChartTextIndex(chart, index);
        } else if (selList == 2) {
            desc = ChartWizardConstantsObj.CHART_FORMAT_UNDO[4];
            int index = AttrIndexLookup.findTextIndex(chart.isheet, chart.chartIndex,0x70000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            AttrSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            AttrIndexLookup.setTextIndex(chart.isheet, chart.chartIndex, 0x70000, 10, index);
            deleteLegendTextIndex(chart);
        } else if (selList == 3) {
            int itemIdx = chart.getDataIndex();
            int index = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex,0x80000, itemIdx, 10);
            // A legend entry with no index of its own falls back to the legend-wide index that
            // selection 2 edits, and only then to the shared default.
            if (index == -1)
                index = AttrIndexLookup.findTextIndex(chart.isheet, chart.chartIndex,0x70000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            AttrSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            AttrIndexLookup.setIndex(chart.isheet, chart.chartIndex, 0x80000, itemIdx, 10, index);
            desc = "\u56fe\u4f8b\u9879\u683c\u5f0f";
        } else if (selList == 6 || selList == 5
                || selList == 20 || selList == 19 || selList == 33) {
            // Maps the selection to an axis slot: 6 to 0, 5 to 1, 20 to 2, 33 to 4, and 19 (the
            // remaining case) to 3.
            if (selList == 6)
                itemIndex = 0;
            else if (selList == 5)
                itemIndex = 1;
            else if (selList == 20)
                itemIndex = 2;
            else if (selList == 33)
                itemIndex = 4;
            else
                itemIndex = 3;
            if (selList == 6) {
                // Selection 6 reads the first X axis and selection 20 the second; only these two
                // choose their undo text by the radar check.
                VAxis xAxies = chart.getChartArea().getXAxes(0);
                if(xAxies != null && xAxies.invalidateRadar()){
                    desc = "\u5206\u7c7b\u6807\u5fd7\u683c\u5f0f";
                }else {
                    desc = "\u5750\u6807\u8f74\u683c\u5f0f";
                }
            } else if (selList == 20) {
                VAxis xAxies = chart.getChartArea().getXAxes(1);
                if(xAxies != null && xAxies.invalidateRadar()){
                    desc = "\u5206\u7c7b\u6807\u5fd7\u683c\u5f0f";
                }else {
                    desc = "\u5750\u6807\u8f74\u683c\u5f0f";
                }
            }else {
                desc = "\u5750\u6807\u8f74\u683c\u5f0f";
            }
            int index = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex,0x20000, itemIndex, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            AttrSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            AttrIndexLookup.setIndex(chart.isheet, chart.chartIndex, 0x20000, itemIndex, 10, index);
        } else if (selList == 12) {
            int index = AttrIndexLookup.findTextIndex(chart.isheet, chart.chartIndex,0x60000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            AttrSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            AttrIndexLookup.setTextIndex(chart.isheet, chart.chartIndex, 0x60000, 10, index);
            desc = "\u6570\u636e\u8868\u683c\u5f0f";
        } else if (selList == 7 || selList == 9
                || selList == 8 || selList == 15
                || selList == 16 || selList == 24
                || selList == 25 || selList == 22
                || selList == 23 || selList == 34) {
            if (selList == 7){
                desc = "\u56fe\u8868\u6807\u9898\u683c\u5f0f";
                itemIndex = 0;
            }else if (selList == 9){
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 1;
            }else if (selList == 8) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 2;
            } else if (selList == 15) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 5;
            } else if (selList == 16) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 6;
            } else if (selList == 24) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 7;
            } else if (selList == 25) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 8;
            } else if (selList == 22) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 3;
            } else if (selList == 34) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 9;
            } else {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 4;
            }
            // Actions 6 and 7 set a data flag under key 26 with different mask values and apply
            // the attributes in modes 1 and 2. Other actions use mode 0 or the shared index path
            // below. The same split is used for data labels and data points.
            if (fontAction == 6) {
                AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 26, 0xFFFFFEFD, colRowID);
                DoorsAttribute axisDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0xC0000, itemIndex);
                if (axisDO != null && axisDO.getDoorsObjectType() == 3670016) {
                    // attrSet1 and attrSet2 are the same fresh set, so it carries only the
                    // attributes set here and none of the element's current ones.
                    AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    EditorManager.applyAttrSet((EditableTextObject) axisDO, attrSet1, 1);
                }
            } else if (fontAction == 7) {
                AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 26, 0xFFFFFEFE, colRowID);
                DoorsAttribute axisDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0xC0000, itemIndex);
                if (axisDO != null && axisDO.getDoorsObjectType() == 3670016) {
                    AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    EditorManager.applyAttrSet((EditableTextObject) axisDO, attrSet1, 2);
                }
            } else {
                DoorsAttribute axisDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0xC0000, itemIndex);
                // A title stored as editable text takes the attributes directly and its shared
                // index is left alone; any other title goes through the shared index path.
                if(axisDO!=null && axisDO.getDoorsObjectType() == 3670016) {
                    AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    EditorManager.applyAttrSet((EditableTextObject)axisDO, attrSet1, 0);
                }else {
                    int index = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 10);
                    if (index == -1)
                        index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                    SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                    AttrSet ess1, ess = ess1 = getFontSet(index, sal);
                    setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                    index = setFontSet(ess, sal, chart.isheet.getSheetId());
                    // Called with the new index before that index is stored for the title.
                    deleteChartTitleIndex(chart, 0xC0000, index, itemIndex);
                    AttrIndexLookup.setIndex(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 10, index);
                }
            }
        } else if (selList == 32) {
            int itemIdx1 = chart.getDataIndex();
            // getDataIndex packs two 1-based numbers in the high and low 16 bits; this makes both
            // 0-based in the same layout. For example, 0x00030002 (3 and 2) becomes 0x00020001 (2
            // and 1), which is 131073.
            int index = (((itemIdx1 >> 16) - 1) << 16) + ((itemIdx1 & 65535) - 1);
            if (fontAction == 6) {
                AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0xD0000, index, 26, 0xFFFFFEFD, colRowID);
                DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0xD0000, index);
                if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                    AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 1);
                }
            } else if (fontAction == 7) {
                AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0xD0000, index, 26, 0xFFFFFEFE, colRowID);
                DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0xD0000, index);
                if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                    AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 2);
                }
            } else {
                DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0xD0000, index);
                if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                    AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 0);
                } else {
                    int itemIndex1 = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex, 0xD0000, index, 10);
                    if (itemIndex1 == -1)
                        itemIndex1 = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                    SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                    AttrSet ess1, ess = ess1 = getFontSet(itemIndex1, sal);
                    setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                    itemIndex1 = setFontSet(ess, sal, chart.isheet.getSheetId());
                    deleteChartTitleIndex(chart, 0xD0000, itemIndex1, index);
                    AttrIndexLookup.setIndex(chart.isheet, chart.chartIndex, 0xD0000, index, 10, itemIndex1);
                }
            }
            desc = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
        } else if (selList == 17 || selList == 18) {
            int dataIndex = chart.getDataIndex();
            if (fontAction == 6) {
                if (selList == 17) {
                    // Selection 17 keys on the series alone, using the high half minus one;
                    // selection 18 keys on the full packed point index.
                    AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0xA0000, (dataIndex >> 16) - 1, 26, 0xFFFFFEFD, colRowID);
                    deleteLabelVHIndex(chart, true);
                } else {
                    int index = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 65535) - 1);
                    AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0x50000, index, 26, 0xFFFFFEFD, colRowID);
                    DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0x50000, index);
                    if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                        AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                        setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                        EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 1);
                    }
                }
            } else if (fontAction == 7) {
                if (selList == 17) {
                    AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0xA0000, (dataIndex >> 16) - 1, 26, 0xFFFFFEFE, colRowID);
                    deleteLabelVHIndex(chart, false);
                } else {
                    int index = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 65535) - 1);
                    AttrIndexLookup.setDataFlag(chart.isheet, chart.chartIndex, 0x50000, index, 26, 0xFFFFFEFE, colRowID);
                    DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0x50000, index);
                    if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                        AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                        setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                        EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 2);
                    }

                }
            } else {
                if (selList == 17) {
                    int index = (dataIndex>>16) -1;
                    int itemIndex1 = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex, 0xA0000, index, 10);
                    if (itemIndex1 == -1)
                        itemIndex1 = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                    SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                    AttrSet ess1, ess = ess1 = getFontSet(itemIndex1, sal);
                    setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                    itemIndex1 = setFontSet(ess, sal, chart.isheet.getSheetId());
                    AttrIndexLookup.setIndex(chart.isheet, chart.chartIndex, 0xA0000, index, 10, itemIndex1);
                    // After the series index changes, each point in the series either takes the
                    // attributes directly, if it is editable text, or loses its own text index. A
                    // point with no index of its own then falls back to the series index, as the
                    // lookup for selection 18 shows.
                    int itemIndexs[] = ChartRangeOps.getIndexes(chart.isheet, chart.chartIndex, index);
                    if (itemIndexs != null) {
                        int mLen = itemIndexs.length;
                        for (int i = 0; i < mLen; i++) {
                            DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0x50000, itemIndexs[i]);
                            if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                                AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                                setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                                EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 0);
                            } else {
                                deleteDataPointTextIndex(chart, itemIndexs[i]);
                                ChartRangeOps.clearIndex(chart.isheet, chart.chartIndex, 0x50000, itemIndexs[i], -1, 10, true);
                            }
                        }
                    }
                } else {
                    int index = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 65535) - 1);
                    DoorsAttribute dataDO = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0x50000, index);
                    if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                        AttrSet attrSet2, attrSet1 = attrSet2 = new AttrSet();
                        setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                        EditorManager.applyAttrSet((EditableTextObject) dataDO, attrSet1, 0);
                    } else {
                        int itemIndex1 = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex, 0x50000, index, 10);
                        if (itemIndex1 == -1) {
                            // index >> 16 is the 0-based series number, the same key that
                            // selection 17 stores under.
                            itemIndex1 = AttrIndexLookup.findIndex(chart.isheet, chart.chartIndex, 0xA0000, index >> 16, 10);
                        }
                        if (itemIndex1 == -1)
                            itemIndex1 = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                        SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                        AttrSet ess1, ess = ess1 = getFontSet(itemIndex1, sal);
                        setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                        itemIndex1 = setFontSet(ess, sal, chart.isheet.getSheetId());
                        AttrIndexLookup.setIndex(chart.isheet, chart.chartIndex, 0x50000, index, 10, itemIndex1);
                    }
                }
            }
            desc = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
        }
        SpreadsheetBook book = chart.isheet.getParent().getBook();
        // A chart embedded in a sheet records undo through its own undo manager. A chart sheet, or
        // a chart with any other parent, records undo at book level.
        if (chart.getParent() instanceof SheetView && !chart.isSheetChart()) {
            ApplicationUtil.fireUndo(chart.getUndoManager(), undo, desc);
        }else {
            AppFlags.setUndoInfo(undo, desc, book.getBookName(), book.getSelectID(), true, true, true);
        }
        AttrIndexLookup.markModified(chart.isheet, chart.chartIndex, true);
        // A font change can change text size, so layout is requested before the chart is
        // recalculated and repainted.
        chart.dataChange();
        chart.setNeedLayout(true);
        chart.recalc();
        chart.repaint();
        ApplicationUtil.repaintMTable(book, false);
        // Marks the book as needing to be saved after the chart has been redrawn.
        chart.isheet.getParent().mustSave();
    }

    /**
     * Casting null gives null, so no active object returns null. An active object that is not a
     * VChart throws ClassCastException.
     */
    public static VChart getActiveVChart(boolean isCharts, boolean isAll){
        return (VChart)ObjectRegistry.getActive(isCharts, isAll);
    }

    // 设置shape的位置范围
    public static final void setBounds(DrawObject[] objs, ViewRect oldRange, ViewRect newRange) {
        if (objs != null) {
            // The bounds of all shapes together are mapped, so shapes keep their positions
            // relative to each other.
            BoundsRect objsBound = GeometryUtil.getBounds(objs);
            // spX and spY are the offsets of the group's corner as fractions of the old range; sw
            // and sh are the group's size as fractions. For example, with old x 100 and width 200
            // and the group starting at 150, spX is 0.25, and a new range at x 0 with width 400
            // puts the group at x 100. Because the division is in double, an old width or height
            // of zero gives infinite or NaN values and does not throw.
            double spX = (objsBound.getMinX() - (double)oldRange.x) / (double)oldRange.w;
            double spY = (objsBound.getMinY() - (double)oldRange.y) / (double)oldRange.h;
            double sw = objsBound.getWidth() / (double)oldRange.w;
            double sh = objsBound.getHeight() / (double)oldRange.h;
            double newX = (double)newRange.x + (double)newRange.w * spX;
            double newY = (double)newRange.y + (double)newRange.h * spY;
            double newW = (double)newRange.w * sw;
            double newH = (double)newRange.h * sh;
            Rect2D.ShapeRect shapeRect = new Rect2D.ShapeRect(newX, newY, newW, newH);
            GraphicsUtil.moveShapes(objs, shapeRect, true);
        }
    }

}
