/*
 * Edits and reads the chart that ChartCommage.getActiveVChart() reports as active, through static
 * methods that hold no state of their own. Most setters follow the same order. They end any open
 * title edit, record undo, write chart attributes through ChartAttrUtil and ChartDataUtils or
 * change the VChart and its axes directly, flag layout, then repaint the active table or the slide
 * view. Undo is recorded in one of two ways: app types 1 and 2 build a ChangeChartUndo and fire it
 * through the active mediator, and every other app type goes through EmoFormatHandler and
 * UndoHelper. Getters read the same attributes back and return a fixed default (0, -1, false, null
 * or "") when no chart is active. The row/column switch and the type switch also rebuild series
 * data through SeriesRangeBuilder, whose shared state links checkRanges to getSources.
 */
package emo.chart.control;

import app.editor.ShapeObject;
import app.chart.strings.ChartStrings;
import app.util.AwManager;

import com.android.java.awt.Color;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.chart.model.ChartStyleHelper;
import emo.chart.undo.ChangeChartUndo;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.UndoHelper;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.SeriesSource;
import app.commonobj.style.TextAttribute2;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.model.Text;

import java.util.Vector;

/**
 * Has only static methods. Each call acts on whichever chart is active at that moment, so callers
 * need no instance, and nothing here remembers a chart between calls.
 */
public class ChartControl {
	
	/**
	 * Takes a pair {type, subType}. A null array or one of any other length is ignored with no
	 * message, so a three-element array changes nothing.
	 */
	public static void setChartType(int[] typeParams) {
		if (typeParams == null || typeParams.length != 2) {
			return;
		}
		setChartType(typeParams[0], typeParams[1]);
	}
	
	/**
	 * Switches the active chart to a new type and subtype. It records undo, rebuilds the series
	 * ranges for the new type, and on success removes one sub-object, flags data refresh and
	 * layout, saves the chart into the parent's main save and repaints.
	 */
	private static void setChartType(int type, int subType) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		// An open title edit is ended and the selection reset to item 0 before the undo record
		// below is made, so the record is taken with no title edit in progress.
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		// App types 1 and 2 take the else branch. Every other type, including 0 (the only one
		// addChart accepts), records undo through EmoFormatHandler and UndoHelper, tagged with the
		// book name and selection ID.
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			// For app types 1 and 2 the undo object is built directly from the main sheet, this
			// chart's single index and its solid shape object, then handed to the active mediator
			// with a fixed edit name.
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		// The old type and subtype are kept only for the failure branch below, which writes them
		// back into attribute 16209.
		int oldType = chart.getChartType();
		int oldSubType = chart.getChartSubType();
		// Only a result of -2 is handled as failure here. Every other return value continues with
		// the success steps.
		int result = SeriesRangeBuilder.buildChartRanges(chart, type, subType);
		if (result == -2) {
			// Packs the old type into the high 16 bits and the subtype into the low 16 bits. For
			// example, old type 2 with subtype 1 gives (2 << 16) + 1 = 131073. Undo has already
			// been recorded, so this write and the error key are all that follow on failure.
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16209, (oldType << 16) + oldSubType);
			AwManager.showErrorKey("w10980");
			return;
		}
		// On success, sub-object slot 4 of group 786432 is removed. Both data refresh and layout
		// are flagged so the next draw recomputes everything for the new type.
		ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, 4);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		// Marks the style thumbnails as stale. getChartStyleImagesFlag reports this flag back to
		// the caller.
		chart.setChangeStyleThumbnail(true);
		
		// mustSave is called on the parent before justSave writes the chart object in row
		// chartIndex into the parent's main save, so the type change is stored at once rather than
		// only in memory.
		chart.isheet.getParent().mustSave();
		((Chart)chart.isheet.getRowObject(chart.chartIndex)[0]).justSave(chart.isheet.getParent().getMainSave(), chart.isheet, chart.chartIndex, 0, false, 0);
		// The active table is repainted when one exists. Otherwise only app type 2 repaints its
		// slide view, and app type 1 gets no repaint from this method.
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Maps the stored type through typeToindex. It returns 0 when no chart is active, and also
	 * when the stored type is 9 or any unmapped value.
	 */
	public static int getChartType() {
		VChart chart = ChartCommage.getActiveVChart();
		return (chart != null) ? typeToindex(chart.getChartType()) : 0;
	}
	
	/**
	 * Returns the raw subtype with no mapping, or 0 when there is no active chart, so a result of
	 * 0 alone cannot tell those cases apart.
	 */
	public static int getChartSubType() {
		VChart chart = ChartCommage.getActiveVChart();
		return (chart != null) ? chart.getChartSubType() :0;
	}
		
	/**
	 * Switches between reading series from rows and from columns. It re-parses the chart's source
	 * range text, validates it in the new orientation, rebuilds the series, then stores the
	 * orientation flag and repaints. On any validation error the saved source-object row is
	 * written back into 16210 and an error key is shown.
	 */
	public static void setRowOrColumn(boolean isRow) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook(); 
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		int byRowFlags = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
		// If the requested orientation already matches the flag that isBitSet reports at 8, isRow
		// is inverted. A call asking for the current orientation therefore acts as a toggle: when
		// the flag is set and isRow is true, the method proceeds with columns.
		if (isRow == ChartAttrUtil.isBitSet(byRowFlags, 8)) {
			isRow = !isRow;
		}
		
		// Visible series count before the switch. It is compared further down with the new count
		// to reset a selection that could point past the remaining series.
		int oldValue = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);

		EmoFormatHandler.getChartUndoEdit(chart, true);

		int chartType = chart.getChartType();

		Vector ranges = new Vector();
		// collectRanges fills ranges from the chart's range text and returns the sheet the ranges
		// refer to. A null sheet ends the method after undo is recorded but before any chart
		// attribute changes.
		Worksheet sourceSheet = SeriesRangeBuilder.collectRanges(SeriesRangeBuilder.getChartText(chart.isheet, chart.chartIndex),
				ranges, (Worksheet)chart.isheet.getMainSheet());
		if (sourceSheet == null) {
			return;
		}

		// refreshRange is true when the source sheet belongs to a different document than the
		// chart. An external parent compares its document-info book ID, and any other parent
		// compares its own doc ID, each against the source sheet parent's doc ID.
		boolean refreshRange = false;
		if (chart.isheet.getParent().isExternal()){
			refreshRange = chart.isheet.getParent().getDocumentInfo().getBookId() != sourceSheet.getParent().getDocID();
		}else{
			refreshRange = chart.isheet.getParent().getDocID() != sourceSheet.getParent().getDocID();
		}

		// When the next-series value is above 1 and group 4 holds a series, checkRanges is given
		// type 0 instead of the chart's stored type. The chart's own type is left as it is.
		if (ChartAttrUtil.getNextSeriesValue(chart.isheet, chart.chartIndex) > 1 && ChartDataUtils.findSeriesIndexOfGroup(chart.isheet, chart.chartIndex, 4) >= 0) {
			chartType = 0;
		}
		
		// The current source-object row is saved first, and attribute 16210 holds
		// Integer.MAX_VALUE while checkRanges runs. Every failure path below writes the saved row
		// back into 16210.
		int sourceObjRow = ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 589824);
		ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608,
				16210, Integer.MAX_VALUE);
		// Orientation is passed as 1 for rows and 2 for columns, the same codes isRow() returns. A
		// positive result is an error number that becomes a message key by prefixing "w"; for
		// example, 10980 becomes "w10980".
		int error = SeriesRangeBuilder.checkRanges(chart.isheet, chart.chartIndex, chartType, ranges, isRow ? 1
				: 2, sourceSheet, (Worksheet)chart.isheet.getMainSheet(), refreshRange);
		if (error > 0) {
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608,
					16210, sourceObjRow);
			AwManager.showErrorKey("w" + error);
			return;
		}
		// getSources returns what checkRanges left in SeriesRangeBuilder's shared state. A null
		// result skips the whole rebuild and falls through to the reset block at the end of the
		// method.
		Object[] values = SeriesRangeBuilder.getSources();
		if (values != null) {
			// Type 9 needs an exact source count per subtype: 3 for subtype 0, 4 for subtypes 1
			// and 2, and 5 for subtype 3. Other subtypes are not checked. A wrong count clears the
			// newly found source-object row, restores 16210 and shows that subtype's own error
			// key.
			if (chart.getChartType() == 9) {
				int num = values.length;
				int subType = chart.getChartSubType();
				if (subType == 0) {
					if (num != 3) {
						chart.isheet.clearRow(ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 589824));
						ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16210, sourceObjRow);
						AwManager.showErrorKey("c10232");
						return;
					}
				} else if (subType == 1) {
					if (num != 4) {
						chart.isheet.clearRow(ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 589824));
						ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16210, sourceObjRow);
						AwManager.showErrorKey("c10663");
						return;
					}
				} else if (subType == 2) {
					if (num != 4) {
						chart.isheet.clearRow(ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 589824));
						ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16210, sourceObjRow);
						AwManager.showErrorKey("c10233");
						return;
					}
				}else if (subType == 3) {
					if (num != 5) {
						chart.isheet.clearRow(ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 589824));
						ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16210, sourceObjRow);
						AwManager.showErrorKey("c10664");
						return;
					}
				}
				// The count matches, so the old source-object row is cleared, chart attribute
				// 16208 is cleared, and default series sources are set from values for this
				// subtype.
				chart.isheet.clearRow(sourceObjRow);
				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16208, false);
				SeriesRangeBuilder.setSeriesSourcesDefault(chart.isheet, chart.chartIndex, values, subType);
			} else {
				// For every type other than 9, the new source-object row is found first. 16210 is
				// then pointed back at the old row while the series sources in group 720896 are
				// cleared, and pointed at the new row again before the series are rebuilt.
				int newObjRow = ChartAttrUtil.findSubObjectRow(chart.isheet,
						chart.chartIndex, 589824);
				ChartAttrUtil
						.setOthersInt(chart.isheet, chart.chartIndex,
								196608,
								16210, sourceObjRow);
				int seriesObjRow = ChartAttrUtil.findSubObjectRow(chart.isheet,
						chart.chartIndex, 720896);

				Object[] series = chart.isheet.getRowObject(seriesObjRow);
				// Null slots in the series row are skipped. Each non-null SeriesSource clears
				// itself using the series row and the sheet's ID.
				if (series != null && series.length != 0) {
					for (int i = 0; i < series.length; i++) {
						if (series[i] != null) {
							SeriesSource source = (SeriesSource) series[i];
							source.clear(chart.isheet, chart.chartIndex, seriesObjRow,
									chart.isheet.getID());
						}
					}
				}
				ChartAttrUtil
						.setOthersInt(chart.isheet, chart.chartIndex,
								196608,
								16210, newObjRow);

				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1,
						16208, false);
				// The same sheet and chart index are passed as both source and target of the
				// rebuild.
				SeriesRangeBuilder.rebuildSeries(chart.isheet, chart.chartIndex, chart.isheet, chart.chartIndex, values, true);
			}
			
			// The orientation flag in attribute -197 is rewritten only after a rebuild has run, so
			// a rejected attempt leaves the stored orientation as it was.
			int flags = ChartAttrUtil.setBitFlag(byRowFlags, isRow, 8);
			ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608, -197, flags);
			
			// The high 16 bits of the data index are compared with the visible series count, and
			// the low 16 bits with the maximum point count; type 3 passes true to
			// getMaxPointCount. For example, 0x00030002 with 2 visible series has 3 > 2 in its
			// high half, so the selection resets to 0.
			int selectIdx = chart.getDataIndex();
			int chartGroup = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);
			int chartSeries = ChartSeriesData.getMaxPointCount(chart.isheet, chart.chartIndex, chart.getChartType() == 3);
			if (selectIdx >> 16 > chartGroup || (selectIdx & 0xFFFF) > chartSeries) {
				chart.setDataIndex(0);
				chart.setSelectedItem(0);
			}
			
			// A second reset applies when the series count dropped and item 3 or 4 is selected. It
			// compares selectIdx + 1 with the new count using the whole packed value, not just its
			// high half.
			int item = chart.getSelectItem();
			if (oldValue > chartGroup && (item == 3 || item == 4) && selectIdx + 1 > chartGroup) {
				chart.setDataIndex(0);
				chart.setSelectedItem(0);
			}
			
			// Both the stored chart flags and the VChart's own layout and data flags are set.
			// recalc then runs at once, and setRecalc(false) clears the recalc flag afterwards.
			ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
			ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
			chart.setNeedLayout(true);
			chart.setNeedRefreshData(true);
			chart.recalc();
			chart.setRecalc(false);
			// Unlike the other setters, this path also repaints the word view when the app type is
			// 1.
			if (MainApp.getInstance().getActiveTable() != null)
				MainApp.getInstance().getActiveTable().postInvalidate();
			else if (MainApp.getInstance().getAppType() == 2)
				MainApp.getInstance().getPptSlideView().invalidate();
			else if (MainApp.getInstance().getAppType() == 1)
				MainApp.getInstance().getEWord().invalidate();
			return;
		}
		// Reached only when getSources returned null. The builder's shared state is cleared, the
		// chart's row is removed, and a new empty Chart is stored in a new single row. That row's
		// index replaces chartIndex on both the VChart and its application chart, and the
		// selection resets to 0.
		SeriesRangeBuilder.clearSharedState();
		AttrUtil.removeRow(chart.isheet, chart.chartIndex, chart.isheet.getID());
		int index = chart.isheet.setSingleRowObject(new Chart[] { new Chart() });
		chart.getApplicatinChart().setIndex(index);
		chart.chartIndex = index;
		chart.setSelectedItem(0);
	}
	
	/**
	 * Returns 1 for rows or 2 for columns, read from the flag isBitSet reports at 8 in -197. It
	 * returns 0 when no chart is active or the chart has no filtered series.
	 */
	public static int isRow() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return 0;
		}
		int[] series = ChartDataUtils.getAllSeriesIndicesFiltered(chart.isheet, chart.chartIndex);
		if (series == null || series.length <= 0) {
			return 0;
		}
		int byRowFlags = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
		boolean isRow = ChartAttrUtil.isBitSet(byRowFlags, 8);
		return isRow ? 1 : 2;
	}
	
	/**
	 * A null argument means the active chart is checked. The result is true when there is no
	 * chart, no row object, or a first element that is null or not a Chart, or when getSourceSheet
	 * returns null. The instanceof test runs first, so a non-Chart row never reaches
	 * getSourceSheet.
	 */
	public static boolean isChartSourceSheetNull(VChart chart) {
		if (chart == null) {
			chart = ChartCommage.getActiveVChart();
		}
		if (chart == null) {
			return true;
		}
		Object[] rowObject = chart.isheet.getRowObject(chart.chartIndex);
		if (rowObject == null) {
			return true;
		}
		return rowObject[0] == null || !(rowObject[0] instanceof Chart)
				|| ChartDataUtils.getSourceSheet(chart.isheet, chart.chartIndex) == null;
	}
	
	/**
	 * Sets a solid background color on a new copy of the chart's current style entry in the shared
	 * attribute library, then points chart attribute 19 at that copy.
	 */
	public static void setChartBgColor(int color) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		SharedAttrLib shared = chart.isheet.getParent().getSharedAttrLib();
		// writePos is the style entry the chart currently uses. It is copied rather than edited in
		// place, and the copy's index is what the chart stores.
		int writePos = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, 19);
	    int auto_color_0 = -1;
	    SharedAttrLib SAL = shared; 
	    // The copy in table 268435479 is unlocked only while setSolidColor writes the color, then
	    // locked again. setSolidColor returns the index that is written into attribute 19.
	    int style = SAL.copyAttr(268435479, -1, chart.isheet.getID(), 268435479, writePos, chart.isheet.getID());
	    SAL.setAttrLock(268435479, style, false);
	    auto_color_0 = FillPaintKit.setSolidColor(SAL, 268435479, style, new Color(color));
	    SAL.setAttrLock(268435479, style, true);
		ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608, 19, auto_color_0);
	    // -210 is set to 2 on the new entry, and the index that setIntAttr returns replaces the
	    // one stored in 19. After this call getChartBgColor sees a -210 value of at least 1 and so
	    // reads the real color.
	    int newColor = SAL.setIntAttr(268435479, auto_color_0, -210, 2);
	    ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608, 19, newColor);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true); 
		chart.setChangeStyleThumbnail(true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Looks up the entry stored in attribute 19. When that entry's -210 value is below 1, the
	 * color lookup uses index -1 instead. The result is the -229 value of whichever entry was
	 * chosen, or -1 when no chart is active.
	 */
	public static int getChartBgColor() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return -1;
		}
		SharedAttrLib shared = chart.isheet.getParent().getSharedAttrLib();
		int color = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, 19);
		int alpha = shared.getInt(268435479, color, -210);
		if (alpha < 1) {
			color = -1;
		}
		return shared.getInt(268435479, color, -229);
	}
	
	/**
	 * Applies one color to the whole chart. It first clears fill-related attributes on every
	 * filtered series (group 655360) and every data point (group 327680), then stores the color in
	 * 16432 and -1 in 16629. getChartColor reads both back.
	 */
	public static void setChartColor(int color) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
        if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
            final ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
            final SpreadsheetBook book = chart.isheet.getParent().getBook();
            UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(), book.getSelectID(), newUndo, commit, true);
        }
		else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		int[] series = ChartDataUtils.getAllSeriesIndicesFiltered(chart.isheet, chart.chartIndex);
		if (series != null) {
			SharedAttrLib shared = chart.isheet.getParent().getSharedAttrLib();
			int num = series.length;
			for (int i = 0; i < num; i++) {
				// Type 2 clears keys 72 and 30. Other types clear 66 and 72, then turn fill off on
				// the shared entry that key 66 resolves to after the clear.
				if (chart.getChartType() == 2) {
					ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, series[i], -1, 72, true);
					ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, series[i], -1, 30, true);
				} else {
					ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, series[i], -1, 66, true);
					ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, series[i], -1, 72, true);
					int flag = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, series[i], 66);
					FillPaintKit.setFillOn(shared, 268435479, flag, false);
				}
			}
			// Data points are processed only when the series list was not null. Type 2 clears key
			// 74, and other types clear 68 and 74 and turn fill off on the entry key 68 resolves
			// to.
			int[] indexs =  ChartDataUtils.getDataPointIndices(chart.isheet, chart.chartIndex);
			if (indexs != null) {
				for (int i = 0; i < indexs.length; i++) {
					if (chart.getChartType() == 2) {
						ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, indexs[i], -1, 74, true);
					} else {
						ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, indexs[i], -1, 68, true);
						ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, indexs[i], -1, 74, true);
						int flag = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680, indexs[i], 68);
						FillPaintKit.setFillOn(shared, 268435479, flag, false);
					}
				}
			}
		}
		// Both values are written even when there were no series, so the chart-level color is
		// always updated.
		ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16432, color);
		ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16629,
				-1);
		chart.setChangeStyleThumbnail(true);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Returns {color, auto} from 16432 and 16629. It returns null when no chart is active, or when
	 * fill is on for the key-66 entry of the first filtered series; only series[0] is tested.
	 */
	public static int[] getChartColor() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return null;
		}
		int[] series = ChartDataUtils.getAllSeriesIndicesFiltered(chart.isheet, chart.chartIndex);
		SharedAttrLib shared = chart.isheet.getParent().getSharedAttrLib();
		boolean isGradientFill = false;
		if (series != null && series.length > 0) {
			int ftype = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, series[0], 66);
			isGradientFill = FillPaintKit.isFillOn(shared, 268435479, ftype);
		}
		if (isGradientFill) {
			return null;
		}
		int color = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16432);
		int auto = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16629);
		return new int[] {color, auto};
	}
	
	/**
	 * Turns data labels on or off for the active chart.
	 */
	public static void setChartDataLabel(boolean hasShow) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		// Showing sets the flag at position 2 in chart attribute 31/-134 and leaves the series and
		// point levels alone.
		if (hasShow) {
			int flags = ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, 31, -134);
			flags = ChartAttrUtil.setBitFlag(flags, true, 2);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 196608, 31, -134, flags);
		} else {
			// Hiding clears attribute 31 at chart level, on every filtered series and on every
			// data point. The empty per-series and per-point lists are each guarded against null.
			int[] series = ChartDataUtils.getDataPointIndices(chart.isheet, chart.chartIndex);
			int[] seriesList = ChartDataUtils.getAllSeriesIndicesFiltered(chart.isheet, chart.chartIndex);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 31, true);
			if (seriesList != null) {
				int num = seriesList.length;
				for (int i = 0; i < num; i++) {
					ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, seriesList[i], -1, 31, true);
				}
			}
			if (series != null) {
				int num = series.length;
				for (int i = 0; i < num; i++) {
					ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, series[i], -1, 31, true);
				}
			}
		}
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true); 
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Any value other than -1 or 0 counts as visible, not only one with the position-2 flag set.
	 */
	public static boolean isChartDataLabelVisible() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return false;
		}
		int flags = ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, 31, -134);
		return (flags != -1 && flags != 0);
	}
	
	/**
	 * Hands the style number to ChartStyleHelper.applyStyle after undo is recorded, then flags
	 * layout and repaints.
	 */
	public static void setChartStyle(int style) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		final boolean newUndo = true;
		final boolean commit = true;
        if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
            final ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
            final SpreadsheetBook book = chart.isheet.getParent().getBook();
            UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(), book.getSelectID(), newUndo, commit, true);
        }
		else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		ChartStyleHelper.applyStyle(chart.isheet, chart.chartIndex, style);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Returns the style index that ChartStyleHelper derives from the active chart, or -1 when no
	 * chart is active.
	 */
	public static int getChartStyleMenuId()
	{
		final VChart chart = ChartCommage.getActiveVChart();
		return (chart != null) ? ChartStyleHelper.getStyleIndex(chart) : -1;
	}
	
	/**
	 * False when no chart is active. Otherwise it returns the thumbnail flag that the type,
	 * background and color setters raise.
	 */
	public static boolean getChartStyleImagesFlag()
	{
		final VChart chart = ChartCommage.getActiveVChart();
		return chart != null && chart.isChangeStyleThumbnail();
	}
	
	/**
	 * The undo object is fetched before the change and recorded after it, and this method requests
	 * no repaint. hasMove true writes 0 and false writes 1 into 262144/27/-155, the same attribute
	 * setAreaBorderVisible writes.
	 */
	public static void setChartMoveObject(boolean hasMove)
	{
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart);
		ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144, 27, -155, !hasMove ? 1 : 0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		UndoHelper.recordChartEditWithFlag(undo, "刻度", book.getBookName(), book.getSelectID(), true, true, true);
	}
	
	/**
	 * Any stored value other than exactly 1 counts as visible, including -1.
	 */
	public static boolean isAreaBorderVisible() {
		VChart chart = ChartCommage.getActiveVChart();
		return chart != null
				&& ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 262144, 27, -155) != 1;
	}
	
	/**
	 * Writes 0 to show and 1 to hide into 262144/27/-155. Undo is fetched before the write and
	 * recorded after it, then the view is repainted.
	 */
	public static void setAreaBorderVisible(boolean visible) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart);
		ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144, 27, -155, !visible ? 1 : 0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		UndoHelper.recordChartEditWithFlag(undo, "刻度", book.getBookName(), book.getSelectID(), true, true, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * True only when the VChart currently holds an X title object; nothing is read from the stored
	 * attributes.
	 */
	public static boolean isXTitleVisible() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return false;
		}
		return (chart.getXTitle() != null);
	}

	/**
	 * Same check as isXTitleVisible, using the Y title object.
	 */
	public static boolean isYTitleVisible() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return false;
		}
		return (chart.getYTitle() != null);
	}
	
	/**
	 * Shows or hides the title selected by index. getTitleContent maps 0, 1 and 2 to the chart
	 * title, the X title and the Y title.
	 */
	public static void setTitleVisible(int titleIndex, boolean visible) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		String title = null;
		boolean def = false;
		// When shown, the text comes from the chart's title content map for that index. Hiding
		// passes a null title to addTitle.
		if (visible) {
			if (titleIndex == 0) {
				title = chart.getTitleContentMap().get(0);
			} else if (titleIndex == 1) {
				title = chart.getTitleContentMap().get(1);
			} else if (titleIndex == 2) {
				title = chart.getTitleContentMap().get(2);
			}
			// Missing or empty text falls back to the shared axis-title string for indexes 1 and
			// 2, or to the chart-title string for any other index, including values outside 0–2.
			// def then records that the default text was used.
			if (title == null || title.length() <= 0) {
				if (titleIndex == 1 || titleIndex == 2) {
					title = ChartStrings.axisTitle;
				} else {
					title = ChartStrings.chartTitle;
				}
				def = true;
			}
		}
		chart.addTitle(titleIndex, title, def);
		// Only the main title also updates attribute 16606 and the flag at position 0 of -187 on
		// object 0 of group 786432.
		if (titleIndex == 0) {
			int type = chart.getChartType();
			// array is the stored 16606 value when shown, or -1 when hidden. 16606 is written back
			// as 1 only if it was already 1, so hiding always leaves it at 0.
			int array = visible ? ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608,
					16606) : -1;
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608,
					16606, array == 1 ? 1 : 0);
			int hasLink = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
					786432, 0, -187);
			Object[] ar = ChartDataUtils.getObjectsOfType(chart.isheet, chart.chartIndex, 720896);
			// The flag at position 0 is set only when the first series source has a range for key
			// 16236, there is exactly one series source or the type is 3, and the title is shown.
			// In every other case it is cleared.
			if (ar != null && SeriesRangeBuilder.findSeriesRange((SeriesSource)ar[0], 16236,
					chart.isheet, chart.chartIndex) != null && (ar.length == 1 || type == 3) && array != -1) {
				hasLink = ChartAttrUtil.setBitFlag(hasLink, true, 0);
			} else {
				hasLink = ChartAttrUtil.setBitFlag(hasLink, false, 0);
			}
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex,
					786432, 0, -187, hasLink);
		}
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	public static boolean isTitleVisible() {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return false;
		}
		return (chart.getTitle() != null);
	}
	
	/**
	 * Returns the title text with one trailing newline removed. It returns an empty string when
	 * there is no chart, no title at that index, no text, or an index outside 0–2.
	 */
	public static String getTitleContent(int titleIndex)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		String value = "";
		if (chart != null) {
			VTitle title = null;
			if (titleIndex == 0) {
				title = chart.getTitle();
			} else if (titleIndex == 1) {
				title = chart.getXTitle();
			} else if (titleIndex == 2) {
				title = chart.getYTitle();
			}
			if (title != null) {
				final Text text = (Text)title.getText();
				if (text == null) {
					return value;
				}
				value = text.getText();
				// Only a single trailing "\n" is stripped, so "Sales\n\n" comes back as "Sales\n".
				if (value.endsWith("\n")) {
					value = value.substring(0, value.length() - 1);
				}
			}
		}
		return value;
	}
	
	/**
	 * Stores the given text as the title at that index, always passing true as addTitle's third
	 * argument. This is the same value setTitleVisible passes when it falls back to default text.
	 */
	public static void setTitleContent(int titleIndex, String title) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		chart.addTitle(titleIndex, title, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Reads chart attribute 16606 for any titleIndex. setTitleLocation writes it as 1 for position
	 * 1 and 0 otherwise, and this method returns 0 when no chart is active.
	 */
	public static int getTitleLocation(int titleIndex)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		int align = 0;
		if (chart != null)
		{
			align = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16606);
		}
		return align;
	}
	
	/**
	 * A negative position removes the title object.
	 */
	public static void setTitleLocation(int titleIndex, int position) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		// Removal deletes only object 0 of group 786432. The attribute writes below still run
		// afterwards.
		if (position < 0) {
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, 0);
		} else {
			// The current main title's text is reused with one trailing newline removed. When
			// there is no title or no text, the chart-title default string is used.
			String text = null;
			VTitle ptitle = chart.getTitle();
			Text title = null;
			if (ptitle != null) {
				title = (Text)ptitle.getText();
				if (title != null) {
					text = title.getText();
					if (text.endsWith("\n")) {
						text = text.substring(0, text.length() - 1);
					}
				}
			}
			if (text == null) {
				text = ChartStrings.chartTitle;
			}
			// A new Text is built from the text plus a newline, using the style value in chart
			// attribute 19's neighbour key 10, and stored as object 0. This replaces any existing
			// title object.
			title = new Text(ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, 10),
					text.concat("\n").toCharArray(), chart.isheet);
			ChartDataUtils.setObjectAt(chart.isheet, chart.chartIndex, 786432, 0, title);
		}
		// Position 1 stores 1 and any other position, negative ones included, stores 0.
		ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16606,
				(position == 1) ? 1 : 0);
		int style = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432,
				0, -187);
		// Clears the flag at position 0 of -187 on the title object. setTitleVisible may set that
		// flag when the title is linked to a series range.
		style = ChartAttrUtil.setBitFlag(style, false, 0);
		ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex,
				786432, 0, -187, style);
		// The four title floats 16215–16218 and the four chart floats 16211–16214 are reset to -1.
		// setLegendPos also clears 16211–16214.
		ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, 0,
				16215, -1.0f);
		ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, 0,
				16216, -1.0f);
		ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, 0,
				16217, -1.0f);
		ChartAttrUtil.setFloatAttrNoLog(chart.isheet, chart.chartIndex, 786432, 0,
				16218, -1.0f);
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex,
				262144, 16211, -1.0f);
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex,
				262144, 16212, -1.0f);
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex,
				262144, 16213, -1.0f);
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex,
				262144, 16214, -1.0f);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * A null attribute set returns before anything else, including undo. An index outside 0–2, or
	 * a title that does not exist, still records an undo entry but changes nothing.
	 */
	public static void setTitleFontAttr(TextAttribute2 nfontAttr, int titleIndex) {
		if (nfontAttr == null) {
			return;
		}
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart);
		VTitle title = null;
		if (titleIndex == 0) {
			title = chart.getTitle();
		} else if (titleIndex == 1) {
			title = chart.getXTitle();
		} else if (titleIndex == 2) {
			title = chart.getYTitle();
		}
		if (title != null) {
			// The title applies the new attributes itself. Undo was fetched before this line and
			// is recorded after it.
			title.setTitleFontAttribute(nfontAttr);
		}
		UndoHelper.recordChartEditWithFlag(undo, "刻度", book.getBookName(), book.getSelectID(),
				true, true, true);
		if (MainApp.getInstance().getActiveTable() != null) {
			MainApp.getInstance().getActiveTable().postInvalidate();
		}
		else if (MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().invalidate();
		}
	}
	
	/**
	 * Returns the legend's anchor, or -1 when there is no chart or no legend.
	 */
	public static int getLegendPos() {
		VChart chart = ChartCommage.getActiveVChart();
		int pos = -1;
		if (chart != null) {
			VLegend legend = chart.getLegend();
			if (legend != null) {
				pos = legend.getAnchor();
			}
		}
		return pos;
	}
	
	/**
	 * Stores the legend position in 16220 and clears the legend's stored floats 16221–16224
	 * together with the chart floats 16211–16214.
	 */
	public static void setLegendPos(int pos) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 458752,
				16220, pos);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 458752, -1, -1, 16221, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 458752, -1, -1, 16222, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 458752, -1, -1, 16223, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 458752, -1, -1, 16224, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 262144, -1, -1, 16211, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 262144, -1, -1, 16212, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 262144, -1, -1, 16213, false);
		ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 262144, -1, -1, 16214, false);
		// Positions 1 and 3 store 0 in 16225, and positions 2, 4 and 5 store 1. Any other value
		// leaves 16225 as it was.
		if (pos == 1 || pos == 3) {
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 458752, 16225, 0);
		} else if (pos == 4 || pos == 2 || pos == 5) {
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 458752, 16225, 1);
		}
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Reads the flag at position 3 of -197, which setLegendVisible writes. For example, a stored
	 * 12 gives (12 >> 3) & 1 = 1, so visible, while 4 gives 0, so hidden.
	 */
	public static boolean isLegendVisible()
	{
		final VChart chart = ChartCommage.getActiveVChart();
		return chart != null
				&& (ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197) >> 3 & 0x1) == 0x1;
	}
	
	public static void setLegendVisible(boolean visible) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		// Only position 3 changes. The orientation flag that setRowOrColumn keeps in the same
		// attribute is carried through unchanged.
		int value = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
		value = ChartAttrUtil.setBitFlag(value, visible, 3);
		ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608, -197, value);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Types 3 and 6 give 0, type 7 gives 1 and every other type gives 2. It returns 0 when no
	 * chart is active.
	 */
	public static int getAxisNumber()
	{
		final VChart chart = ChartCommage.getActiveVChart();
		int result = 0;
		if (chart != null) {
			final int type = chart.getChartType();
			result = ((type != 3 && type != 6) ? ((type == 7) ? 1 : 2) : 0);
		}
		return result;
	}
	
	/**
	 * True only for stored type 7, the same type getAxisNumber maps to 1.
	 */
	public static boolean isRadarType() {
		VChart chart = ChartCommage.getActiveVChart();
		return chart != null && chart.getChartType() == 7;
	}
	
	/**
	 * The boolean becomes 1 for true and 0 for false before it reaches showAxis. The getters below
	 * use true for the first Y axis and false for the first X axis.
	 */
	public static void setAxisVisible(boolean asix, boolean visible) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		int value = asix ? 1 : 0;
		chart.showAxis(value, visible);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true); 
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Reads the first Y axis for true and the first X axis for false. It returns false when there
	 * is no chart or no such axis.
	 */
	public static boolean isAxisVisible(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		boolean axis = false;
		if (chart != null) {
			VAxis vaxis = null;
			if (asix) {
				vaxis = chart.getChartArea().getYAxes(0);
			}
			else {
				vaxis = chart.getChartArea().getXAxes(0);
			}
			if (vaxis != null) {
				axis = vaxis.isVisible();
			}
		}
		return axis;
	}
	
	/**
	 * Writes the label value into -255 and zero into -149 and -256 under axis object 1 (true) or 0
	 * (false) of group 131072, key 26.
	 */
	public static void setAxisLabelAngle(boolean asix, int label) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		ChangeChartUndo undo;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), true, true, true);
		} else {
			undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		if (asix) {
			// The undo variable is declared outside the branches here, but it is only used for the
			// recording in whichever branch runs.
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 131072, 1, 26, -255, label);
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 131072, 1, 26, -149, 0);
		} else {
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 131072, 0, 26, -255, label);
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 131072, 0, 26, -149, 0);
		}
		ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 131072, asix ? 1 : 0, 26, -256, 0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Reads back the -255 value written by setAxisLabelAngle for the same axis object. It returns
	 * 0 when no chart is active.
	 */
	public static int getAxisLabelAngle(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		int value = 0;
		if (chart != null) {
			if (asix) {
				value = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 1, 26, -255);
			}
			else {
				value = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 0, 26, -255);
			}
		}
		return value;
	}
	
	/**
	 * Sets the major tick on the first Y axis (true) or first X axis (false) to 2 when on and 0
	 * when off.
	 */
	public static void setMajorTickVisble(boolean asix, boolean major) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (asix) {
			axis = area.getYAxes(0);
		}
		else {
			axis = area.getXAxes(0);
		}
		axis.setMajorTick(major ? 2 : 0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Any nonzero major tick value counts as visible, so values other than the 2 the setter writes
	 * also read as on.
	 */
	public static boolean isMajorTickVisible(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		boolean isvisble = false;
		if (chart != null)
		{
			VAxis axis = null;
			if (asix) {
				axis = chart.getChartArea().getYAxes(0);
			}
			else
			{
				axis = chart.getChartArea().getXAxes(0);
			}
			if (axis != null)
			{
				isvisble = (axis.getMajorTick() != 0);
			}
		}
		return isvisble;
	}
	
	/**
	 * Same pattern as the major tick setter: the minor tick becomes 2 when on and 0 when off.
	 */
	public static void setMinorTickVisble(boolean asix, boolean minor) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (asix) {
			axis = area.getYAxes(0);
		}
		else {
			axis = area.getXAxes(0);
		}
		axis.setMinorTick(minor ? 2 : 0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * True for any nonzero minor tick. It returns false with no chart or no axis.
	 */
	public static boolean isMinorTickVisible(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		boolean isvisble = false;
		if (chart != null)
		{
			VAxis axis = null;
			if (asix) {
				axis = chart.getChartArea().getYAxes(0);
			}
			else
			{
				axis = chart.getChartArea().getXAxes(0);
			}
			if (axis != null)
			{
				isvisble = (axis.getMinorTick() != 0);
			}
		}
		return isvisble;
	}
	
	/**
	 * True for any nonzero tick mark. setTickMarkVisble writes 3 for on and 0 for off.
	 */
	public static boolean isTickMarkVisible(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		boolean isvisble = false;
		if (chart != null)
		{
			VAxis axis = null;
			if (asix) {
				axis = chart.getChartArea().getYAxes(0);
			}
			else
			{
				axis = chart.getChartArea().getXAxes(0);
			}
			if (axis != null)
			{
				isvisble = (axis.getTickMark() != 0);
			}
		}
		return isvisble;
	}
	
	/**
	 * Writes the tick mark as 3 or 0 on the chosen first axis, then flags layout and repaints.
	 */
	public static void setTickMarkVisble(boolean asix, boolean tickmark) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (asix) {
			axis = area.getYAxes(0);
		}
		else {
			axis = area.getXAxes(0);
		}
		axis.setTickMark(tickmark ? 3 : 0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Sets major gridline visibility directly on the chosen axis and repaints. Unlike the tick
	 * setters, it does not set the stored layout flag.
	 */
	public static void setMajorGridLineVisble(boolean asix, boolean major) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (asix) {
			axis = area.getYAxes(0);
		}
		else {
			axis = area.getXAxes(0);
		}
		axis.setGridVisible(major);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Reads the axis's own gridline flag. It returns false with no chart or no axis.
	 */
	public static boolean isMajorGridLineVisible(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		boolean isvisble = false;
		if (chart != null)
		{
			VAxis axis = null;
			if (asix) {
				axis = chart.getChartArea().getYAxes(0);
			}
			else
			{
				axis = chart.getChartArea().getXAxes(0);
			}
			if (axis != null)
			{
				isvisble = axis.isGridVisible();
			}
		}
		return isvisble;
	}
	
	/**
	 * Same as the major gridline setter but for sub-gridlines. It also sets no stored layout flag.
	 */
	public static void setMinorGridLineVisble(boolean asix, boolean minor) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		boolean newUndo = true;
		boolean commit = true;
		if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
			ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, true);
			SpreadsheetBook book = chart.isheet.getParent().getBook();
			UndoHelper.recordChartEditWithFlag(undo, ChartWizardConstantsObj.CHART_UNDO[0], book.getBookName(),
					book.getSelectID(), newUndo, commit, true);
		} else {
			ChangeChartUndo undo = new ChangeChartUndo((Worksheet)chart.isheet.getMainSheet(), chart.isheet, new int[] { chart.chartIndex }, 0, 0, (ShapeObject)chart.getApplicatinChart().getSolidObject(), true);
			MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(undo, "刻度");
		}
		VChartArea area = chart.getChartArea();
		VAxis axis = null;
		if (asix) {
			axis = area.getYAxes(0);
		}
		else {
			axis = area.getXAxes(0);
		}
		axis.setSubGridVisible(minor);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Reads isMinorGridLineVisibled from the chosen axis, which is the getter paired with
	 * setSubGridVisible above.
	 */
	public static boolean isMinorGridLineVisible(boolean asix)
	{
		final VChart chart = ChartCommage.getActiveVChart();
		boolean isvisble = false;
		if (chart != null)
		{
			VAxis axis = null;
			if (asix) {
				axis = chart.getChartArea().getYAxes(0);
			}
			else
			{
				axis = chart.getChartArea().getXAxes(0);
			}
			if (axis != null)
			{
				isvisble = axis.isMinorGridLineVisibled();
			}
		}
		return isvisble;
	}
	
	/**
	 * Returns an empty string when no chart is active. Otherwise it returns the name from the
	 * chart's text attributes.
	 */
	public static String getFontName()
	{
		String userFontName = "";
		final VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return userFontName;
		}
		TextAttribute2 fontAttr = chart.getFontAttribute();
		userFontName = fontAttr.getFontName();
		return userFontName;
	}
	
	/**
	 * Returns 0 when no chart is active. Otherwise it returns the size from the chart's text
	 * attributes.
	 */
	public static int getFontSize()
	{
		final VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return 0;
		}
		TextAttribute2 fontAttr = chart.getFontAttribute();
		return fontAttr.getFontSize();
	}
	
	/**
	 * Sets both the font name and the East Asian font name to the same value, then hands the
	 * attributes back to the chart. This path repaints the table with invalidate rather than
	 * postInvalidate.
	 */
	public static void setFontName(String name) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart);
		TextAttribute2 fontAttr = chart.getFontAttribute();
		fontAttr.setFontName(name);
		fontAttr.setEastAsianFontName(name);
		chart.setFontAttribute(fontAttr);
		UndoHelper.recordChartEditWithFlag(undo, "刻度", book.getBookName(), book.getSelectID(), true, true, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().invalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * The int size is widened to float before it is stored; for example, 12 becomes 12.0f. Undo is
	 * fetched before the change and recorded after it.
	 */
	public static void setFontSize(int value) {
		VChart chart = ChartCommage.getActiveVChart();
		if (chart == null) {
			return;
		}
		if (chart.isTitleEdit()) {
			chart.stopEdit();
			chart.setSelectedItem(0);
		}
		float tsize = 0 + value;
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart);
		TextAttribute2 fontAttr = chart.getFontAttribute();
		fontAttr.setFontSize(tsize);
		chart.setFontAttribute(fontAttr);
		UndoHelper.recordChartEditWithFlag(undo, "刻度", book.getBookName(), book.getSelectID(), true, true, true);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Maps a stored chart type to a menu index. Types 1–8 map to themselves and 10–12 map to 9–11;
	 * for example, 11 gives 10. Type 9 and any other value give 0.
	 */
	private static int typeToindex(int type) {
		int ret = 0;
		switch (type) {
			case 1:
				ret = 1;
				break;
			case 2:
				ret = 2;
				break;
			case 3:
				ret = 3;
				break;
			case 4:
				ret = 4;
				break;
			case 5:
				ret = 5;
				break;
			case 6:
				ret = 6;
				break;
			case 7:
				ret = 7;
				break;
			case 8:
				ret = 8;
				break;
			case 10:
				ret = 9;
				break;
			case 11:
				ret = 10;
				break;
			case 12:
				ret = 11;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * Inserts a chart built from the current sheet selection, then saves it and repaints.
	 */
	private static void addChartAsObject(int category, int style)
	{
		
		Worksheet sheet = DoorsRegistry.getInstance().getBookInterface().getSheet();
		Vector<BasicRange> vc = sheet.getSelectVector();
		if(vc!=null){
			// The selection is cloned, a shallow Vector copy, so expandToContiguous works on a
			// copy and not on the sheet's own selection list.
			vc = (Vector<BasicRange>)vc.clone();
			if (vc.size() == 1) {
				BasicRange r = vc.elementAt(0);
				int r1 = r.getStartRow();
				int c1 = r.getStartColumn();
				int r2 = r.getEndRow();
				int c2 = r.getEndColumn();
				// Only a single-cell selection (one range whose start and end cell are the same)
				// is expanded to the contiguous block around that cell.
				if (r1 == r2 && c1 == c2) {
					SeriesRangeBuilder.expandToContiguous(sheet, r1, c1, vc);
				}
			}
		}
		// All edits held by UndoHelper's manager are discarded before the chart is created.
		UndoHelper.getUndoManager().discardAllEdits();
		SeriesRangeBuilder.createChartFromSheet(DoorsRegistry.getInstance().getBookInterface().getSheet(), category, style);
		// The chart reported active after createChartFromSheet is the one saved. mustSave and
		// justSave run in the same order as in setChartType.
		VChart chart = ChartCommage.getActiveVChart();
		chart.isheet.getParent().mustSave();
		((Chart)chart.isheet.getRowObject(chart.chartIndex)[0]).justSave(chart.isheet.getParent().getMainSave(), chart.isheet, chart.chartIndex, 
				0, false, 0);
		if (MainApp.getInstance().getActiveTable() != null)
			MainApp.getInstance().getActiveTable().postInvalidate();
		else if (MainApp.getInstance().getAppType() == 2)
			MainApp.getInstance().getPptSlideView().invalidate();
	}
	
	/**
	 * Takes a pair {category, style}. A null array or one of any other length is ignored, and so
	 * is any app type other than 0.
	 */
	public static void addChart(int[] params)
	{
		if (params == null || params.length != 2) {
			return;
		}
		if (MainApp.getInstance().getAppType() != 0) {
			return;
		}
		addChartAsObject(params[0], params[1]);
	}
}
