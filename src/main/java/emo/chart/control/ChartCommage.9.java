package emo.chart.control;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.ObjectFactory;
import emo.commonkit.AppFlags;
import emo.commonkit.PaintSettings;
import emo.doors.SharedAttrLib;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;

import emo.chart.control.FontAttr;

import emo.chart.control.ChartRangeOps;

import emo.chart.control.ChartUndoableEdit;

import emo.ss.ctrl.SheetView;
import emo.chart.control.WorkbookModel;

public class ChartCommage
{
    public static FontAttr fontAttr;
    private static STAttrStyleManager asm;
    
    static {
        ChartCommage.fontAttr = new FontAttr();
        ChartCommage.asm = (STAttrStyleManager)ObjectFactory.createInstance("emo.simpletext.model.STAttrStyleManager", null, 19);
    }
    
    static final void setPaintLinkChart(final boolean paint) {
        PaintSettings.setPaintLinkChart(paint);
    }
    
    // Returns the attribute index of the given font with its size divided by the scale.
    public static int setScaleFontIndex(final VChart chart, final double scale, final int fontIndex) {
        // Each call reassigns the shared static fontAttr, so a value read from it earlier does not
        // survive a later call.
        ChartCommage.fontAttr = StyleUtil.getFontAttr(fontIndex, chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
        // For example, a 12-point font at scale 1.5 gives 8. A result that is zero, negative or
        // NaN, such as a zero font size with a zero scale, falls back to the sheet's default font
        // index.
        final float fontSize = (float)(ChartCommage.fontAttr.getFontSize() / scale);
        int attrIndex;
        if (fontSize > 0.0f) {
            ChartCommage.fontAttr.setFontSize(fontSize * 1.0);
            StyleUtil.updateAttr(ChartCommage.fontAttr);
            attrIndex = StyleUtil.getAttrIndex(ChartCommage.fontAttr, chart.isheet.getParent().getSharedAttrLib());
        }
        else {
            attrIndex = AttrIndexLookup.getDefaultFontIndex(chart.isheet);
        }
        return attrIndex;
    }
    
    public static void showPopMenu(final VChart chart, final int x, final int y) {
    }
    
    public Object doAction(final Object o, final int type, final int index) {
        final VChart activeVChart = getActiveVChart();
        // While a title is edited in place, the font goes to the text editor only. No chart
        // attribute, undo edit, modified flag or save request is produced here.
        if (activeVChart.isTitleEdit()) {
            final TextControl word = activeVChart.getWord();
            word.getActionManager().formatFont(word, null, o);
        }
        else {
            ChartUndoableEdit chartUndoEdit = EmoFormatHandler.getChartUndoEdit(activeVChart, false);
            final int selectItem = activeVChart.getSelectItem();
            final SharedAttrLib sharedAttrLib = activeVChart.isheet.getParent().getSharedAttrLib();
            // The style manager is static and shared by every chart, so it is pointed at this
            // chart's attribute library before use.
            ChartCommage.asm.setLib(activeVChart.isheet.getParent().getSharedAttrLib());
            if (selectItem == 0) {
                // In every branch below, o must be a FontAttr; anything else fails the cast.
                final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                AttrIndexLookup.setChartAttr(activeVChart.isheet, activeVChart.chartIndex, 196608, 10, attrIndex);
                deleteChartTextIndex(activeVChart, attrIndex);
            }
            else if (selectItem == 2) {
                final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                AttrIndexLookup.setChartAttr(activeVChart.isheet, activeVChart.chartIndex, 458752, 10, attrIndex);
                deleteLegendTextIndex(activeVChart);
            }
            else if (selectItem == 3) {
                final int dataIndex = activeVChart.getDataIndex();
                final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                AttrIndexLookup.setChartItemAttr(activeVChart.isheet, activeVChart.chartIndex, 524288, dataIndex, 10, attrIndex);
            }
            else if (selectItem == 6 || selectItem == 5 || selectItem == 33 || selectItem == 20 || selectItem == 19) {
                // Selection to axis: 6 to 0, 5 to 1, 20 to 2, 19 to 3, 33 to 4.
                int axisIndex = 0;
                if (selectItem == 6) {
                    axisIndex = 0;
                }
                else if (selectItem == 5) {
                    axisIndex = 1;
                }
                else if (selectItem == 20) {
                    axisIndex = 2;
                }
                else if (selectItem == 33) {
                    axisIndex = 4;
                }
                else {
                    axisIndex = 3;
                }
                // Only selections 6 and 20 invalidate radar state, on x-axes 0 and 1. The axis may
                // be absent, hence the null checks.
                if (selectItem == 6) {
                    final VAxis xAxes = activeVChart.getChartArea().getXAxes(0);
                    if (xAxes != null) {
                        xAxes.invalidateRadar();
                    }
                }
                else if (selectItem == 20) {
                    final VAxis xAxes = activeVChart.getChartArea().getXAxes(1);
                    if (xAxes != null) {
                        xAxes.invalidateRadar();
                    }
                }
                final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                AttrIndexLookup.setChartItemAttr(activeVChart.isheet, activeVChart.chartIndex, 131072, axisIndex, 10, attrIndex);
            }
            else if (selectItem != 12) {
                if (selectItem == 7 || selectItem == 9 || selectItem == 8 || selectItem == 22 || selectItem == 23 || selectItem == 15 || selectItem == 16 || selectItem == 24 || selectItem == 25 || selectItem == 34) {
                    int titleIndex;
                    // Selection to title: 7 to 0, 9 to 1, 8 to 2, 22 to 3, 23 to 4, 15 to 5, 16 to
                    // 6, 24 to 7, 25 to 8, 34 to 9.
                    if (selectItem == 7) {
                        titleIndex = 0;
                    }
                    else if (selectItem == 9) {
                        titleIndex = 1;
                    }
                    else if (selectItem == 8) {
                        titleIndex = 2;
                    }
                    else if (selectItem == 15) {
                        titleIndex = 5;
                    }
                    else if (selectItem == 16) {
                        titleIndex = 6;
                    }
                    else if (selectItem == 24) {
                        titleIndex = 7;
                    }
                    else if (selectItem == 25) {
                        titleIndex = 8;
                    }
                    else if (selectItem == 22) {
                        titleIndex = 3;
                    }
                    else if (selectItem == 34) {
                        titleIndex = 9;
                    }
                    else {
                        titleIndex = 4;
                    }
                    final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                    deleteChartTitleIndex(activeVChart, 786432, attrIndex, titleIndex);
                    AttrIndexLookup.setChartItemAttr(activeVChart.isheet, activeVChart.chartIndex, 786432, titleIndex, 10, attrIndex);
                }
                else if (selectItem == 17 || selectItem == 18) {
                    final int dataIndex = activeVChart.getDataIndex();
                    if (selectItem == 17) {
                        // high 16 bits hold the one-based series index
                        final int seriesIndex = (dataIndex >> 16) - 1;
                        final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                        AttrIndexLookup.setChartItemAttr(activeVChart.isheet, activeVChart.chartIndex, 655360, seriesIndex, 10, attrIndex);
                        clearPoint(activeVChart, ChartRangeOps.getSeriesPoints(activeVChart.isheet, activeVChart.chartIndex, seriesIndex), -173);
                        deleteLabelTextIndex(activeVChart, attrIndex);
                    }
                    else {
                        // zero-based series index in the high 16 bits, zero-based point index in the low 16 bits
                        final int pointIndex = (0xFFFF & dataIndex) - 1 + ((dataIndex >> 16) - 1 << 16);
                        final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                        AttrIndexLookup.setChartItemAttr(activeVChart.isheet, activeVChart.chartIndex, 327680, pointIndex, 10, attrIndex);
                        deleteDataPointTextIndex(activeVChart, pointIndex);
                    }
                }
                else if (selectItem == 32) {
                    final int dataIndex = activeVChart.getDataIndex();
                    // Same packing as selection 18. This branch also swaps in the undo edit from
                    // the one-argument overload.
                    final int pointIndex = (0xFFFF & dataIndex) - 1 + ((dataIndex >> 16) - 1 << 16);
                    chartUndoEdit = EmoFormatHandler.getChartUndoEdit(activeVChart);
                    final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                    deleteChartTitleIndex(activeVChart, 851968, attrIndex, pointIndex);
                    AttrIndexLookup.setChartItemAttr(activeVChart.isheet, activeVChart.chartIndex, 851968, pointIndex, 10, attrIndex);
                }
            }
            else {
                final int attrIndex = StyleUtil.getAttrIndex((FontAttr)o, sharedAttrLib);
                AttrIndexLookup.setChartAttr(activeVChart.isheet, activeVChart.chartIndex, 393216, 10, attrIndex);
            }
            setFormatBarStates(activeVChart);
            final WorkbookModel workbook = activeVChart.isheet.getParent().getWorkbookModel();
            // A non-sheet chart inside a sheet records undo in its own manager. Others record it
            // at workbook level with the book name and selection id.
            if (activeVChart.getParent() instanceof SheetView && !activeVChart.isSheetChart()) {
                ApplicationUtil.fireUndo(activeVChart.getUndoManager(), chartUndoEdit, "\u5b57\u4f53");
            }
            else {
                AppFlags.fireUndo(chartUndoEdit, "\u5b57\u4f53", workbook.getBookName(), workbook.getSelectID(), true, true, true);
            }
            AttrIndexLookup.setChartModified(activeVChart.isheet, activeVChart.chartIndex, true);
            ApplicationUtil.repaintMTable(workbook, false);
            activeVChart.isheet.getParent().mustSave();
        }
        // Always null, on both paths.
        return null;
    }
}
