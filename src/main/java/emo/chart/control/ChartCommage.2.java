package emo.chart.control;

import emo.chart.control.ChartDataAccess;
import emo.chart.model.ChartStyleHelper;

import emo.chart.control.SeriesEditor;

import emo.chart.control.ObjectUndoEdit;

import emo.commonkit.AppFlags;
import emo.commonkit.VCellUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicMediator;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;

import emo.chart.control.ChartMessageHelper;

import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.ctrl.SheetView;
import emo.chart.control.WorkSheet;

public class ChartCommage {

	/**
	 * Removes whichever chart part getSelectItem names. It returns silently while track changes
	 * are on or while any title is being edited. Item codes with no branch still get the reset and
	 * repaint below, but record no undo. ef controls only whether the undo is posted.
	 */
	public static void delete(VChart chart, boolean ef) {
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		// a protected sheet only allows the delete when object editing is permitted
		if (book != null && book.getSheet() != null
				&& (book.getSheet().isProtected())
				&& ((book.getSheet().getProtectOptions() & 0X2000) == 0)) {
			ChartMessageHelper.showMessage("w11393");

			return;
		}
		SheetView activeTable = MainApp.getInstance().getActiveTable();
		if (activeTable != null
				&& ((SpreadsheetBook) activeTable.getFunction(23, null)).isTrackChangeFlag()) {
			return;
		}
		// Deleting while a title is in in-place edit would dispose the object being edited.
		if ((chart.getTitle() != null && chart.getTitle().isEditing())
				|| (chart.getXTitle() != null && chart.getXTitle().isEditing())
				|| (chart.getYTitle() != null && chart.getYTitle().isEditing())) {
			return;
		}
		int item = chart.getSelectItem();

		// Each branch takes its undo before its first write, so the undo holds the state from
		// before the delete. Early returns happen before any undo exists.
		UndoEdit2 undo = null;

		// Items 38, 40 and 39 share one pattern: 38 handles both item pairs, 40 only 19 and 27, 39
		// only 69 and 75. Item 1 picks 66 and 72 for 3D charts and 19 and 27 otherwise.
		if (item == 2) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			// Clears bit 3 of the -197 option word, empties blocks 458752 and 524288, then drops
			// the legend object.
			int f = VCellUtil.setBit(
					VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
							196608, -197), false, 3);
			VCellUtil.setChartAttr(chart.isheet, chart.chartIndex, 196608,
					-197, f);
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					458752, -1);
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					524288, -1);
			chart.disposeLegend();
		} else if (item == 38) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 19, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					19, -210, 1);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 27, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					27, -155, 1);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 69, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					69, -210, 1);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 75, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					75, -155, 1);
		} else if (item == 40) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 19, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					19, -210, 1);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 27, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					27, -155, 1);
		} else if (item == 39) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 69, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					69, -210, 1);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 75, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					75, -155, 1);
		} else if (item == 37) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 68, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					68, -210, 1);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					262144, -1, -1, 74, true);
			VCellUtil.setItemValue(chart.isheet, chart.chartIndex, 262144,
					74, -155, 1);
		} else if (item == 33) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
							196608, -197), false, 9);
			VCellUtil.setChartAttr(chart.isheet, chart.chartIndex, 196608,
					-197, f);
		} else if (item == 34) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			// Title deletion disposes the title object, then clears its attributes and bit 0 of
			// -187. Item 7 does the same for item 0, the bit that the single-series title checks
			// read.
			chart.disposeTitle();
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					786432, 9);
			int ret = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							786432, 9, -187), false, 0);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 786432,
					9, -187, ret);
		} else if (item == 35) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 4, -190), false, 1);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					4, -190, f);
		} else if (item == 36) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 4, -190), false, 6);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					4, -190, f);
		} else if (item == 3) {
			VLegend lengend = chart.getLegend();
			// A legend with one entry cannot lose an entry. The message and return come before
			// undo, so nothing changes.
			if (lengend.isOneSize()) {
				ChartMessageHelper.showMessage("w10280");

				return;
			}

			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int flag = chart.getDataIndex();
			// Type 13 marks the legend entry through an entry attribute instead of clearing. The
			// 524288 clear below runs only for other types.
			if (chart.getChartType() == 13) {
				VCellUtil.setEntryAttr(chart.isheet, chart.chartIndex,
						524288, flag, 16225, 1);
			} else {
				// dataIndex packs a 1-based series number in the high 16 bits and a point in the
				// low 16 bits. A high half of 0 or less means no series is packed.
				int index = (flag >> 16);
				if (index > 0) {
					// Makes only the series 0-based: flag 0x00030005 gives entry 0x00020005.
					int entry = ((index - 1) << 16) + (flag & 0XFFFF);
					int f = VCellUtil.setBit(
							VCellUtil.getItemAttr(chart.isheet,
									chart.chartIndex, 851968, entry, -172),
							false, 0);
					VCellUtil.setItemAttr(chart.isheet, chart.chartIndex,
							851968, entry, -172, f);
				} else {
					// With no packed series, the single-series test picks where the attribute is
					// written. A single-series chart, or type 3 or 6 with one series, writes to
					// 327680 keyed by the first range; anything else writes to 655360 keyed by
					// flag.
					int rs[] = ChartDataAccess.getDataRanges(chart.isheet,
							chart.chartIndex);
					boolean canDo = false;
					int entry = 0;
					if (rs != null) {
						if (rs.length == 1) {

							int rcRange = VCellUtil.getSeriesRange(
									chart.isheet, chart.chartIndex, rs[0]);
							int rb = (rcRange >> 16) & 0XFFFF;
							int re = rcRange & 0XFFFF;
							if (isSingleSeries(chart, rs, rb, re)
									|| chart.getChartType() == 3
									|| chart.getChartType() == 6) {
								canDo = true;
								// For a non-negative flag the high half is 0 on this path, so
								// entry is rs[0] in the high half with flag's point below it.
								entry = (rs[0] << 16) + flag;
							}
						} else {
							int f = VCellUtil.getSeriesCount(chart.isheet,
									chart.chartIndex);
							if (f == 1
									&& (chart.getChartType() == 3 || chart
											.getChartType() == 6)) {
								canDo = true;
								entry = (rs[0] << 16) + flag;
							}
						}
					}
					if (!canDo) {
						VCellUtil.setItemAttr(chart.isheet, chart.chartIndex,
								655360, flag, -181, 0);
					} else {
						VCellUtil.setItemAttr(chart.isheet, chart.chartIndex,
								327680, entry, -459, 0);
					}
				}
				ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
						524288, flag);
			}
		} else if (item == 7) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeTitle();
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					786432, 0);
			int ret = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							786432, 0, -187), false, 0);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 786432,
					0, -187, ret);
		} else if (item == 9) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			chart.disposeXTitle();
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					786432, 1);
		} else if (item == 8) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			chart.disposeYTitle();
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					786432, 2);
		} else if (item == 23) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					786432, 4);
		} else if (item == 16) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeYScaleTitle();
			// Items 15, 16, 24 and 25 dispose a scale title, then clear bit 6 of sub-item 29 for
			// items 0, 1, 2 and 3.
			int f = VCellUtil.setBit(
					VCellUtil.getSubItemAttr(chart.isheet, chart.chartIndex,
							131072, 1, 29, -140), false, 6);
			VCellUtil.setSubItemAttr(chart.isheet, chart.chartIndex,
					131072, 1, 29, -140, f);
		} else if (item == 25) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeSubYScaleTitle();
			int f = VCellUtil.setBit(
					VCellUtil.getSubItemAttr(chart.isheet, chart.chartIndex,
							131072, 3, 29, -140), false, 6);
			VCellUtil.setSubItemAttr(chart.isheet, chart.chartIndex,
					131072, 3, 29, -140, f);
		} else if (item == 24) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeSubXScaleTitle();
			int f = VCellUtil.setBit(
					VCellUtil.getSubItemAttr(chart.isheet, chart.chartIndex,
							131072, 2, 29, -140), false, 6);
			VCellUtil.setSubItemAttr(chart.isheet, chart.chartIndex,
					131072, 2, 29, -140, f);
		} else if (item == 15) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeXScaleTitle();

			int f = VCellUtil.setBit(
					VCellUtil.getSubItemAttr(chart.isheet, chart.chartIndex,
							131072, 0, 29, -140), false, 6);

			VCellUtil.setSubItemAttr(chart.isheet, chart.chartIndex,
					131072, 0, 29, -140, f);
		} else if (item == 6) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			// Type 7 stores 0 in item 58 instead of clearing bit 4 of the option word.
			if (chart.getChartType() == 7) {
				VCellUtil.setItemValue(chart.isheet, chart.chartIndex,
						196608, 58, -460, 0);
			} else {
				int ret = VCellUtil.setBit(
						VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
								196608, -197), false, 4);
				VCellUtil.setChartAttr(chart.isheet, chart.chartIndex,
						196608, -197, ret);
			}
		} else if (item == 5) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int ret = VCellUtil.setBit(
					VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
							196608, -197), false, 5);
			VCellUtil.setChartAttr(chart.isheet, chart.chartIndex, 196608,
					-197, ret);
		} else if (item == 20) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			// With no secondary x axis, or a radar one, item 59 is zeroed instead of clearing bit
			// 6.
			if (chart.getChartArea().getXAxes(1) == null
					|| chart.getChartArea().getXAxes(1).isRadar()) {
				VCellUtil.setItemValue(chart.isheet, chart.chartIndex,
						196608, 59, -460, 0);
			} else {
				int ret = VCellUtil.setBit(
						VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
								196608, -197), false, 6);
				VCellUtil.setChartAttr(chart.isheet, chart.chartIndex,
						196608, -197, ret);
			}
		} else if (item == 19) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int ret = VCellUtil.setBit(
					VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
							196608, -197), false, 7);
			VCellUtil.setChartAttr(chart.isheet, chart.chartIndex, 196608,
					-197, ret);
		} else if (item == 1) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			boolean isDraw3D = chart.getChartArea().isDraw3D();
			if (isDraw3D) {
				ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
						262144, -1, -1, 66, true);
				VCellUtil.setItemValue(chart.isheet, chart.chartIndex,
						262144, 66, -210, 1);
				ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
						262144, -1, -1, 72, true);
				VCellUtil.setItemValue(chart.isheet, chart.chartIndex,
						262144, 72, -155, 1);
			} else {
				ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
						262144, -1, -1, 19, true);
				VCellUtil.setItemValue(chart.isheet, chart.chartIndex,
						262144, 19, -210, 1);
				ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
						262144, -1, -1, 27, true);
				VCellUtil.setItemValue(chart.isheet, chart.chartIndex,
						262144, 27, -155, 1);
			}
		} else if (item == 12) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int ret = VCellUtil.setBit(
					VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
							196608, -197), false, 2);
			VCellUtil.setChartAttr(chart.isheet, chart.chartIndex, 196608,
					-197, ret);
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
					393216, -1);
		} else if (item == 13 || item == 4) {
			// Item 4 on a single-series chart returns before any undo is taken. It also returns
			// before the selection reset and repaint at the end, so nothing at all changes.
			if (item == 4) {
				int rs[] = ChartDataAccess.getDataRanges(chart.isheet,
						chart.chartIndex);
				if (rs != null) {
					if (rs.length == 1) {
						int rcRange = VCellUtil.getSeriesRange(chart.isheet,
								chart.chartIndex, rs[0]);
						if (isSingleSeries(chart, rs, (rcRange >> 16) & 0XFFFF,
								rcRange & 0XFFFF)
								|| chart.getChartType() == 3
								|| chart.getChartType() == 6) {
							return;
						}
					} else if (VCellUtil.getSeriesCount(chart.isheet,
							chart.chartIndex) == 1
							&& (chart.getChartType() == 3
									|| chart.getChartType() == 6)) {
						return;
					}
				}
			}
			int dataIndex = chart.getDataIndex();
			int kind = VCellUtil.getSeriesRange(chart.isheet,
					chart.chartIndex, dataIndex);
			kind = (kind >> 16) & 0XFFFF;

			int t = VCellUtil.getSeriesCount(chart.isheet,
					chart.chartIndex);

			// For type 9 only a message is shown and no undo is taken. The trailing reset and
			// refresh still run. Subtypes outside 0 to 3 show nothing.
			if (chart.getChartType() == 9
					&& (item != 4 || (dataIndex >> 16) <= 0)) {
				int subType = chart.getChartSubType();
				if (subType == 0) {
					ChartMessageHelper.showMessage("c10232");
				} else if (subType == 1) {
					ChartMessageHelper.showMessage("c10663");
				} else if (subType == 2) {
					ChartMessageHelper.showMessage("c10233");
				} else if (subType == 3) {
					ChartMessageHelper.showMessage("c10664");
				}
			} else if (!(item == 4)
					|| !((kind == 3) || (kind == 6))
					|| (t > 1)) {
				undo = EmoFormatHandler.getChartUndoEdit(
						chart, true);
				int dataIndex2 = chart.getDataIndex();
				// Item 4 with a packed series clears one point. The 851968 key uses the 0-based
				// series and the 524288 key uses the packed value unchanged: 0x00020007 gives
				// 0x00010007 and 0x00020007.
				if ((item == 4) && ((dataIndex2 >> 16) > 0)) {
					int seriesIndex = dataIndex2 >> 16;
					ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
							851968,
							((seriesIndex - 1) << 16) + (dataIndex2 & 0XFFFF));
					ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
							524288, dataIndex2);
				} else {
					if (item == 13) {
						// Item 13 turns the packed series into a 0-based index: 0x00030000 gives
						// 2. Item 4 reaches here with its high half at 0 or less and keeps
						// dataIndex2 unchanged.
						dataIndex2 = (dataIndex2 >> 16) - 1;
					}
					int flag = VCellUtil.getItemAttr(chart.isheet,
							chart.chartIndex, 786432, 0, -187);
					// Removing the only series also removes the chart title when the title bit is
					// set. MAX_VALUE is checked first so an absent attribute is never tested as a
					// bit set.
					if (((chart.getChartType() == 3) || (VCellUtil
							.getDataOrientation(chart.isheet, chart.chartIndex) == 1))
							&& (flag != Integer.MAX_VALUE)
							&& (VCellUtil.isBitSet(flag, 0))
							&& (VCellUtil.getSeriesCount(chart.isheet,
									chart.chartIndex) == 1)) {
						chart.disposeTitle();
						ChartDataAccess.clearAttr(chart.isheet,
								chart.chartIndex, 786432, 0);
					}
					EmoFormatHandler.setSeriesDataLableFlag(chart.isheet,
							chart.chartIndex, dataIndex2, 0, 0);
					SeriesEditor.deleteSeries(chart.isheet, chart.chartIndex,
							dataIndex2);
				}
				// The data is marked changed before refreshSeries, so the refresh rebuilds from
				// the edited series list.
				VCellUtil.setDataChanged(chart.isheet, chart.chartIndex, true);
				SeriesEditor.refreshSeries(chart);
			}
		} else if (item == 14) {
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);

			// 0-based series index: 0x00040000 gives 3, and a dataIndex with an empty high half
			// gives -1.
			int index = (chart.getDataIndex() >> 16) - 1;
			int f = VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
					786432, 0, -187);
			// Same rule as item 13: with one series left, bit 0 of the title attribute set, and
			// type 3 or orientation 1, the title goes too.
			if (((chart.getChartType() == 3) || (VCellUtil
					.getDataOrientation(chart.isheet, chart.chartIndex) == 1))
					&& (f != Integer.MAX_VALUE)
					&& (VCellUtil.isBitSet(f, 0))
					&& (VCellUtil.getSeriesCount(chart.isheet,
							chart.chartIndex) == 1)) {
				chart.disposeTitle();
				ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
						786432, 0);
			}

			SeriesEditor.deleteSeries(chart.isheet, chart.chartIndex, index);
			VCellUtil.setDataChanged(chart.isheet, chart.chartIndex, true);
			SeriesEditor.refreshSeries(chart);
		} else if (item == 21) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataIndex = chart.getDataIndex();
			int pointIndex = dataIndex & 0XFFFF;
			// The two keys differ. The 851968 key makes series and point both 0-based, while the
			// 524288 key keeps the 1-based series and only lowers the point. dataIndex 0x00020005
			// gives 0x00010004 and 0x00020004.
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex, 851968,
					(((dataIndex >> 16) - 1) << 16) + (pointIndex - 1));
			ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex, 524288,
					(dataIndex & ~0XFFFF) + pointIndex - 1);
		} else if (item == 10) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			// Items 10/30, 11/31, 45/47 and 46/48 clear bit 1 or bit 6 of -190 for items 1, 0, 3
			// and 2. Items 35/36 do the same for item 4.
			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 1, -190), false, 1);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					1, -190, f);
		} else if (item == 30) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 1, -190), false, 6);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					1, -190, f);
		} else if (item == 11) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 0, -190), false, 1);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					0, -190, f);
		} else if (item == 31) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 0, -190), false, 6);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					0, -190, f);
		} else if (item == 45) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 3, -190), false, 1);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					3, -190, f);
		} else if (item == 47) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 3, -190), false, 6);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					3, -190, f);
		} else if (item == 46) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 2, -190), false, 1);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					2, -190, f);
		} else if (item == 48) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							131072, 2, -190), false, 6);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 131072,
					2, -190, f);
		} else if (item == 41) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					196608, -1, -chart.getDataIndex(), -121, true);
		} else if (item == 44) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					196608, -1, -chart.getDataIndex(), -122, true);
		} else if (item == 0) {
			// these two values survive the reset and are written back below
			int firstSaved = VCellUtil.getOptionValue(chart.isheet,
					chart.chartIndex, 196608, 16197);
			int secondSaved = VCellUtil.getOptionValue(chart.isheet,
					chart.chartIndex, 196608, 16198);
			if (chart.isSheetChart()) {
				int options = VCellUtil.getChartAttr(chart.isheet,
						chart.chartIndex, 196608, -197);
				// Shift binds tighter than &, so each test reads a single bit of the option word.
				boolean bit1Set = (options >> 1 & 1) == 1;
				boolean bit8Set = (options >> 8 & 1) == 1;
				int savedOption = VCellUtil.getOptionValue(chart.isheet,
						chart.chartIndex, 196608, 16209);
				int savedWidth = VCellUtil.getAreaWidth(chart.isheet,
						chart.chartIndex);
				int savedHeight = VCellUtil.getAreaHeight(chart.isheet,
						chart.chartIndex);
				int savedAreaOption = VCellUtil.getAreaOption(chart.isheet,
						chart.chartIndex);
				undo = EmoFormatHandler.getChartUndoEdit(chart, true);
				ChartDataAccess.clearAttr(chart.isheet, chart.chartIndex,
						196608, -1);
				VCellUtil.setOptionValue(chart.isheet, chart.chartIndex,
						196608, 16209, savedOption);
				VCellUtil.setOptionValue(chart.isheet, chart.chartIndex,
						196608, 16630, savedWidth);
				VCellUtil.setOptionValue(chart.isheet, chart.chartIndex,
						196608, 16629, savedHeight);
				VCellUtil.setOptionValue(chart.isheet, chart.chartIndex,
						196608, 16432, savedAreaOption);
				// Bits 1 and 8 are put back onto the freshly reset option word. Every other bit
				// keeps its reset value.
				int ret = VCellUtil.setBit(VCellUtil.setBit(
						VCellUtil.getChartAttr(chart.isheet, chart.chartIndex,
								196608, -197), bit1Set, 1), bit8Set, 8);
				VCellUtil.setChartAttr(chart.isheet, chart.chartIndex,
						196608, -197, ret);
				// A negative style index leaves the reset attributes without a style.
				int styleIndex = ChartStyleHelper.getStyleIndex(chart);
				if (styleIndex >= 0) {
					ChartStyleHelper.applyStyle(chart.isheet,
							chart.chartIndex, styleIndex);
				}
			} else {
				// A chart that is not a sheet chart clears no attributes. Its undo records the
				// selected object instead.
				undo = new ObjectUndoEdit(
						(WorkSheet) chart.isheet.getSheetModel(),
						EmoFormatHandler.getSelectObject(), 0,
						(GraphicMediator) activeTable.getFunction(21, null));
			}
			VCellUtil.setOptionValue(chart.isheet, chart.chartIndex, 196608,
					16197, firstSaved);
			VCellUtil.setOptionValue(chart.isheet, chart.chartIndex, 196608,
					16198, secondSaved);
		} else if (item == 17) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataIndex = chart.getDataIndex();
			int i = VCellUtil.getSeriesCount(chart.isheet,
					chart.chartIndex);
			// Type 3 with a single series also clears item 31 before the series data is removed.
			if ((chart.getChartType() == 3) && (i == 1)) {
				ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
						196608, -1, -1, 31, true);
			}

			int index = (dataIndex >> 16) - 1;
			EmoFormatHandler.setSeriesDataLableFlag(chart.isheet,
					chart.chartIndex, index, 0, 0);
			EmoFormatHandler.delSeriesDate(chart.isheet,
					chart.chartIndex, index, false);
		} else if (item == 18) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int dataIndex = chart.getDataIndex();
			// Both halves become 0-based here: dataIndex 0x00030002 (series 3, point 2) gives
			// 0x00020001. A low half of 0 borrows from the high half: 0x00030000 gives 0x0001FFFF.
			int data = (((dataIndex >> 16) - 1) << 16)
					+ ((dataIndex & 0XFFFF) - 1);

			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 31, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 32765, false);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 69, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 75, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, -173, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, -177, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 10, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 25, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					327680, data, -1, 26, true);

			EmoFormatHandler.setPointDataLabelFlag(chart.isheet,
					chart.chartIndex, data, 0);
		} else if ((item == 26) || (item == 27)) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					196608, -1, -chart.getDataIndex(), -120, true);
		} else if (item == 32) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataIndex = chart.getDataIndex();
			// Same 0-based packing as the data-point branch: 0x00020004 gives 0x00010003.
			int index = ((((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0XFFFF) - 1));
			// Clears bits 4, 5 and 6 of the point's -172 word before the per-point clears below.
			int flag = VCellUtil.setBit(VCellUtil.setBit(VCellUtil.setBit(
					VCellUtil.getItemAttr(chart.isheet, chart.chartIndex,
							851968, index, -172), false, 4), false, 5),
					false, 6);
			VCellUtil.setItemAttr(chart.isheet, chart.chartIndex, 851968,
					index, -172, flag);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 32763, false);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 16232, false);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 16233, false);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 16230, false);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 16231, false);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 10, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 68, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 74, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 26, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, 25, true);
			ChartDataAccess.clearItemAttr(chart.isheet, chart.chartIndex,
					851968, index, -1, -164, true);
		} else {
			undo = null;
		}
		// Runs for every item that did not return early. Resetting the selection and dataIndex
		// keeps a stale packed index from being reused by the next delete.
		chart.setSelectedItem(0);
		chart.setDataIndex(0);
		VCellUtil.setChartChanged(chart.isheet, chart.chartIndex,
				true);
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.setNeedRefreshData(true);
		chart.recalc();
		chart.setRecalc(false);
		chart.isheet.getParent().mustSave();
		chart.repaint();
		// Parts of a non-sheet chart inside a SheetInfo go to the chart's own undo manager. All
		// others are posted with the book's name and selection id.
		if ((undo != null) && ef) {
			if ((chart.getParent() instanceof SheetView)
					&& !chart.isSheetChart()) {
				ApplicationUtil
						.fireUndo(
								chart.getUndoManager(),
								undo,
								ChartWizardConstantsObj.CHART_FORMAT_UNDO[6]);
			} else {
				AppFlags.postUndo(undo,
						ChartWizardConstantsObj.CHART_FORMAT_UNDO[6],
						book.getBookName(), book.getSelectID(), true, true,
						true);
			}
		}
	}
}
