/*
 * Builds undo records for chart formatting edits and rewrites the six-bit data-label flags stored
 * on a chart's chart-level (196608), series (655360) and point (327680) records. getSelectObject
 * and getChartUndoEdit inspect the active table's selection to choose which ChangeChartUndo
 * constructor to call. setSeriesDataLableFlag and setPointDataLabelFlag write a new flag and clear
 * dependent attributes, and setFlag merges old and new bits for them. delSeriesDate collapses
 * per-child flags into one survivor. In every flag word, bits 0–5 are the flags and bit 6 (0x40)
 * marks a word that turns off a bit its parent has.
 */
package emo.chart.control;

import emo.commonkit.ChartAttrUtil;
import emo.chart.model.ChartDataUtils;
import emo.doors.DoorsRegistry;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;



import app.editor.ShapeObject;

import emo.chart.undo.ChangeChartUndo;

import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;

public class EmoFormatHandler {

	/**
	 * Same as the two-argument overload with hasSolver false, so the undo covers only
	 * chart.chartIndex.
	 */
	public static ChangeChartUndo getChartUndoEdit(VChart chart) {
		return ((emo.chart.control.EmoFormatHandler.getChartUndoEdit(chart, false)));
	}

	public static ShapeObject getSelectObject() {
		ShapeObject[] shapes = null;
		SheetView active = emo.main.MainApp.getInstance()
				.getActiveTable();
		if (active != null) {
			if (active.getPivotValue(26, null) != null) {
				ShapeObject[] chartShapes = ShapeHandleUtil.toShapes(((VChart) active.getPivotValue(26, null))
						.getChartMediator().getSelectedObjects());

				// A single selected object of object type 3 (a chart) inside the chart view is used only when
				// attribute 16 is present. Otherwise shapes stays null and null is returned.
				if (chartShapes != null && chartShapes.length == 1 && chartShapes[0].getObjectType() == 3) {
					if (active.getPivotValue(16, null) != null) {
						shapes = ShapeHandleUtil.toShapes(((VChart) active.getPivotValue(26, null))
								.getChartMediator().getSelectedObjects());
					}
				} else {
					// Reached when the chart view's selection is not one type-3 object, so the
					// sheet's graphics mediator (attribute 21) supplies the selection instead.
					shapes = ShapeHandleUtil.toShapes(((GraphicsMediator) active.getPivotValue(21, null))
							.getSelectedObjects());
				}
			} else {
				shapes = ShapeHandleUtil.toShapes(((GraphicsMediator) active.getPivotValue(21, null))
						.getSelectedObjects());
			}
		}
		// Only the first selected object counts, and only when it is of object type 3 (chart) or 14.
		if (shapes != null && shapes[0].isSelected()) {
			if (shapes[0].getObjectType() == 14
					|| shapes[0].getObjectType() == 3) {
				return shapes[0];
			}
		}
		return null;
	}

	public static ChangeChartUndo getChartUndoEdit(VChart chart,
			boolean hasSolver) {
		// Wraps the chart's own index as a one-element undoIndex array.
		return getChartUndoEdit(chart, hasSolver, new int[] { chart.chartIndex });
	}

	public static ChangeChartUndo getChartUndoEdit(VChart chart,
			boolean hasSolver, int[] undoIndex) {
		ChangeChartUndo edit = null;
		SheetView as = MainApp.getInstance().getActiveTable();
		int type;
		SpreadsheetBook book = DoorsRegistry.getInstance().getBookInterface();
		if (book != null) {
			Worksheet sheet = book.getSheet();
			if (sheet == null) {
				// No sheet means no undo record, so callers must accept null.
				return null;
			}
			ShapeObject[] shapes = null;
			if (as != null) {
				shapes = ShapeHandleUtil.toShapes(((GraphicsMediator) as.getPivotValue(21, null)).getSelectedObjects());
			}
			// With no active table, app types 1 and 2 take the selection from the application's
			// active mediator; other app types leave shapes null.
			if ((as == null && ((MainApp.getInstance().getAppType() == 2) || (MainApp.getInstance()
					.getAppType() == 1)))) {
				shapes = ShapeHandleUtil.toShapes(MainApp.getInstance().getActiveMediator().getSelectedObjects());
			}

			// type 1 means a single object of object type 3 or 14 is selected, and the edit records that
			// shape. type 2 is an embedded sheet. type 3 also stores attributes 10 and 8 of the
			// active table. type -1 means there is no active book, and null is returned.
			if (shapes != null && shapes.length == 1
					&& (shapes[0].getObjectType() == 3 || shapes[0].getObjectType() == 14)) {
				type = 1;
			} else if (sheet.isEmbedSheet()) {
				if (as != null && as.getPivotValue(26, null) != null) {
					shapes = ShapeHandleUtil.toShapes(((VChart) as.getPivotValue(26, null)).getChartMediator()
							.getSelectedObjects());
					if (shapes != null && shapes.length == 1
							&& shapes[0].getObjectType() == 3) {
						type = 1;
					} else {
						type = 2;
					}
				} else {
					type = 2;
				}
			} else {
				// Type 3 is chosen only when an active table exists, so the as.getPivotValue calls
				// in the type-3 branch below have a table to read.
				type = (as != null) ? 3 : 2;
			}
		} else {
			type = -1;
		}
		if (type == 2) {
			edit = new ChangeChartUndo(
					chart.isheet.getParent().getDocumentInfo().getSheet(), chart.isheet,
					undoIndex, chart.getSelectItem(), chart.getDataIndex(), hasSolver);
		}
		else if (type == 3) {
			edit = new ChangeChartUndo(
					chart.isheet.getParent().getDocumentInfo().getSheet(), chart.isheet,
					undoIndex, chart.getSelectItem(), chart.getDataIndex(), hasSolver,
					((Integer) as.getPivotValue(10, null)).intValue(),
					((Integer) as.getPivotValue(8, null)).intValue());
		} else if (type == 1) {
			// The shape is fetched again through getSelectObject, which can return null even when
			// type is 1, for example when the first object is not marked selected.
			ShapeObject shape = getSelectObject();
			edit = new ChangeChartUndo(
					chart.isheet.getParent().getDocumentInfo().getSheet(), chart.isheet,
					undoIndex, chart.getSelectItem(), chart.getDataIndex(), shape,
					hasSolver);
		}
		return edit;
	}

	/**
	 * When only one series (or point) keeps its own flag, moves the parent
	 * flag onto it and clears the others.
	 *
	 * @param sheet
	 *            the sheet
	 * @param seq
	 *            the seq
	 * @param key
	 *            the key
	 * @param seriesOrPoint
	 *            the series or point
	 */
	public static void delSeriesDate(emo.doors.DoorsSheet sheet, int seq, int key,
			boolean seriesOrPoint) {
		int[] keys, shapeIndex = null;
		if (seriesOrPoint) {
			// In point mode key's upper 16 bits name the series, and keys are that series' point
			// keys; in series mode keys are every series of the chart.
			keys = ChartDataUtils.getDataPointIndicesByGroup(
					sheet, seq, (key >> 16));
		} else {
			keys = ChartDataUtils.getSeriesIndices(sheet, seq, false);
		}
		if (keys != null) {
			if (keys.length == 1) {
				if (!seriesOrPoint) {
					// With a single series, the chart-level and series values of attribute (31,
					// -134) are both cleared; a single point changes nothing.
					ChartDataUtils.clearAttrValue(sheet, seq, 196608, -1, 31, -134, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 655360, key, 31, -134, true);
				}
			} else {
				shapeIndex = new int[keys.length];
				for (int i = 0; i < keys.length; i++) {
					// A child whose stored word equals exactly 64 (only the 0x40 marker) is marked
					// -1 in shapeIndex; other children keep their key.
					if (ChartAttrUtil.readIntAttrFull(sheet, seq,
							(seriesOrPoint ? 327680 : 655360), keys[i], 31, -134) == 64) {
						shapeIndex[i] = -1;
					} else {
						shapeIndex[i] = keys[i];
					}
				}
				int[] validKeys = ChartAttrUtil.removeMissingIndices(shapeIndex);
				// Acts only when exactly one child is left after removeMissingIndices, e.g. keys
				// {a, b, c} with b and c reading 64 leaves {a}.
				if (validKeys != null && validKeys.length == 1) {
					int parentType;
					int value;
					int index;
					if (seriesOrPoint) {
						parentType = 655360;
						value = ChartAttrUtil.readIntAttrFull(sheet, seq,
								655360, (validKeys[0] >> 16), 31, -134);
						index = (validKeys[0] >> 16);
					} else {
						parentType = 196608;
						value = ChartAttrUtil.readIntAttrWithRow(sheet, seq, 196608, 31, -134);
						index = -1;
					}
					ChartDataUtils.clearAttrValue(sheet, seq, parentType, index, 31, -134, true);
					for (int i = 0; i < keys.length; i++) {
						// Every child except the survivor loses its flag, then the survivor takes
						// the parent's value, so the flag moves down one level.
						if (keys[i] != validKeys[0]) {
							ChartDataUtils.clearAttrValue(
									sheet,
									seq,
									(seriesOrPoint ? 327680 : 655360), keys[i], 31, -134, true);
						}
					}
					ChartAttrUtil.setIntAttrStored(
							sheet,
							seq,
							(seriesOrPoint ? 327680 : 655360), validKeys[0], 31, -134, value);
				}
			}
		}

	}

	/**
	 * Sets the flag.
	 */
	public static void setFlag(emo.doors.DoorsSheet sheet, int seq,
			int rulesFlag1, int rulesFlag2, int rulesFlag, int e, int key,
			boolean seriesOrPoint) {
		int rulesFlag3 = -1;
		// -1 means there is no stored flag to merge, so nothing is written.
		if (rulesFlag1 == -1) {
			return;
		}
		// For each of the six bits, a 1 in e takes that bit from rulesFlag1 and a 0 takes it from
		// rulesFlag2. Example: rulesFlag1 0b000011, rulesFlag2 0b110000, e 0b000001 gives
		// 0b110001.
		rulesFlag1 = (((e >> 5) & 0x01) == 1 ? (rulesFlag1 & 0x20)
				: (rulesFlag2 & 0x20))
				| (((e >> 4) & 0x01) == 1 ? (rulesFlag1 & 0x10)
						: (rulesFlag2 & 0x10))
				| (((e >> 3) & 0x01) == 1 ? (rulesFlag1 & 0x08)
						: (rulesFlag2 & 0x08))
				| (((e >> 2) & 0x01) == 1 ? (rulesFlag1 & 0x04)
						: (rulesFlag2 & 0x04))
				| (((e >> 1) & 0x01) == 1 ? (rulesFlag1 & 0x02)
						: (rulesFlag2 & 0x02))
				| ((e & 0x01) == 1 ? (rulesFlag1 & 0x01) : (rulesFlag2 & 0x01));
		// Compares with the reference rulesFlag: any bit set there but clear in the merge adds the
		// 0x40 marker. With reference 0b000011, the merge 0b110001 lacks bit 1 and becomes 0x71.
		for (int i = 0; i < 6; i++) {
			if (((rulesFlag >> i) & 0x01) == 1
					&& ((rulesFlag1 >> i) & 0x01) == 0) {
				rulesFlag3 = rulesFlag1 | 0x40;
				break;
			}
		}
		if ((rulesFlag3 == -1)) {
			rulesFlag3 = (rulesFlag1 & 0x3F);
		}
		// A word without the marker that equals the reference adds nothing, so the stored value is
		// cleared rather than written.
		if (((rulesFlag3 >> 6) & 0x01) == 0 && rulesFlag3 == rulesFlag) {
			// seriesOrPoint true writes the series record (655360) and false writes the point
			// record (327680).
			ChartDataUtils.clearAttrValue(sheet, seq, (seriesOrPoint ? 655360 : 327680), key, -1, 31, true);
		} else {
			ChartAttrUtil.setIntAttrStored(
					sheet,
					seq,
					(seriesOrPoint ? 655360 : 327680), key, 31, -134, rulesFlag3);
		}
	}

	/**
	 * Sets the point data lable flag.
	 * 
	 * @param sheet
	 *            the sheet
	 * @param seq
	 *            the seq
	 * @param pointKey
	 *            the point key
	 * @param rulesFlag
	 *            the rules flag
	 */
	public static void setPointDataLabelFlag(emo.doors.DoorsSheet sheet, int seq,
			int pointKey, int rulesFlag) {
        int seriesFlag = ChartAttrUtil.readIntAttrWithRow(sheet, seq,
                196608, 31, -134);
        // The upper 16 bits of a point key give its series key.
        int pointKey1 = pointKey >> 16;
        int rulesFlag1 = ChartAttrUtil.readIntAttrFull(sheet, seq,
                655360, pointKey1, 31, -134);
        int rulesFlag2 = ChartAttrUtil.readIntAttrFull(sheet, seq,
                327680, pointKey, 31, -134);
        // A word without bit 6 inherits its parent's bits: the series word ORs in the chart-level
        // word, and the point word ORs in the resulting series word.
        if (((rulesFlag1 >> 6) & 0x01) == 0) {
            rulesFlag1 |= seriesFlag;
        }
        if (((rulesFlag2 >> 6) & 0x01) == 0) {
            rulesFlag2 |= rulesFlag1;
        }
        if (rulesFlag != 0) {
            int newFlag = -1;
            // The new point word is judged against the effective series word. Example: series
            // 0b0101, request 0b0001 lacks bit 2 and is stored as 0x41.
            for (int i = 0; i < 6; i++) {
                if (((rulesFlag1 >> i) & 0x01) == 1
                        && ((rulesFlag >> i) & 0x01) == 0) {
                    newFlag = rulesFlag | 0x40;
                    break;
                }
            }
            if (newFlag == -1) {
                newFlag = rulesFlag & 0x3F;
            }
            ChartAttrUtil.setIntAttrStored(
                    sheet,
                    seq,
                    327680, pointKey, 31, -134, newFlag);

            // The series kind sits in the upper 16 bits of findSeriesKindIndex's result. Only
            // kinds 3 and 6 with bit 3 set in the old or new point word continue to the clears at
            // the end; all other cases return here.
            int type = ChartDataUtils.findSeriesKindIndex(sheet,
                    seq, pointKey1) >> 16;
            boolean isPreStack = type == 3 || type == 6;
            if (!(isPreStack && ((rulesFlag2 >> 3 & 0x01) == 1 || ((newFlag >> 3) & 0x01) == 1))) {
                return;
            }
        } else {
            // Turning all labels off stores 64 when the series would still pass bits down, so the
            // point overrides the inherited bits, and otherwise just removes the point's word.
            if (rulesFlag1 != 0) {
                ChartAttrUtil.setIntAttrStored(
                        sheet,
                        seq,
                        327680, pointKey, 31, -134, 64);
            } else {
                ChartDataUtils.clearAttrValue(sheet, seq, 327680, pointKey, -1, 31, true);
            }
            // With labels off, the point's text and per-label attributes are cleared too, then
            // control falls through to the final two clears.
            ChartDataUtils.setObjectText(sheet, seq, 327680, pointKey, null, -1);
            ChartDataUtils.clearAttrValue(sheet, seq,
                    327680, pointKey, -1, 32765, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 69, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 75, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 26, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 16226, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 16227, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 16447, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 16448, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 16228, false);
            ChartDataUtils.clearAttrValue(sheet, seq, 327680,
                    pointKey, -1, 16229, false);

        }
        ChartDataUtils.clearAttrValue(sheet, seq, 327680, pointKey, -1, 25, true);
        ChartDataUtils.clearAttrValue(sheet, seq, 327680, pointKey, -1, -177, true);

    }

	/**
	 * Sets the series data lable flag.
	 * 
	 * @param sheet
	 *            the sheet
	 * @param seq
	 *            the seq
	 * @param seriesKey
	 *            the series key
	 * @param rulesFlag
	 *            the rules flag
	 */
	public static void setSeriesDataLableFlag(emo.doors.DoorsSheet sheet, int seq,
			int seriesKey, int rulesFlag, int e) {
		// rulesFlag2 is the chart-level word, and rulesFlag5 becomes the effective series word
		// once the inheritance below is applied.
		int rulesFlag2 = ChartAttrUtil.readIntAttrWithRow(sheet, seq,
				196608, 31, -134);
		int rulesFlag5 = ChartAttrUtil.readIntAttrFull(sheet, seq,
				655360, seriesKey, 31, -134);
		if ((((rulesFlag5 >> 6) & 0x01) == 0)) {
			rulesFlag5 |= rulesFlag2;
		}
		int[] shapePointKeys = ChartDataUtils.getDataPointIndicesByGroup(sheet, seq, seriesKey);
		// A zero request clears labels for the whole series, including every point in it, and
		// returns.
		if (rulesFlag == 0) {
			if (rulesFlag2 != 0) {
				// 64 marks the series as explicitly off while the chart level still has bits set.
				ChartAttrUtil.setIntAttrStored(
						sheet,
						seq,
						655360, seriesKey, 31, -134, 64);
				int[] seriesKeys = ChartDataUtils.getSeriesIndices(sheet, seq, false);
				// the chart-level flag is cleared once every series has bit 0x40 set
				boolean allMarked = false;
				for (int k : seriesKeys) {
					int flag = ChartAttrUtil.readIntAttrLoose(sheet, seq,
							655360, k, 31, -134, false);
					// Integer.MAX_VALUE from the loose read counts as unmarked. An empty series
					// list leaves allMarked false, so nothing is cleared.
					if (flag == Integer.MAX_VALUE || ((flag >> 6) & 0x01) != 1) {
						allMarked = false;
						break;
					}
					allMarked = true;
				}
				if (allMarked) {
					ChartDataUtils.clearAttrValue(sheet, seq, 196608, -1, -1, 31, true);
				}
			} else {
				// With no chart-level bits, the series' own flag and its related attributes are
				// removed outright.
				ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, 31, true);
				ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, 67, true);
				ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, 73, true);
				ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, 26, true);
				ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, -179, true);
			}
			ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, 25, true);
			ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, -175, true);
			if (shapePointKeys != null) {
				for (int k : shapePointKeys) {
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 31, true);
					ChartDataUtils.setObjectText(sheet, seq,
							327680, k, null, -1);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 32765, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 69, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 75, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 26, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 16226, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 16227, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 16447, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 16448, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 16228, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 16229, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 25, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, -177, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, -176, true);
				}
			}
			return;
		}
		// Stacking kinds 3 and 6 decide below whether attributes 25 and -175 of the series are
		// also cleared.
		int type = ChartDataUtils.findSeriesKindIndex(sheet, seq, seriesKey) >> 16;
		boolean isPreStack = type == 3 || type == 6;
		// e == 0 replaces the series word outright: point flags and texts are cleared, then the
		// new word is compared against the chart-level word as in setFlag.
		if (e == 0) {
			if (shapePointKeys != null) {
				for (int k : shapePointKeys) {
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 31, true);
					ChartDataUtils.setObjectText(sheet, seq,
							327680, k, null, -1);
					ChartDataUtils.clearAttrValue(sheet, seq,
							327680, k, -1, 32765, false);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 25, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, -177, true);
				}
			}
			int newFlag = -1;
			for (int i = 0; i < 6; i++) {
				if (((rulesFlag2 >> i) & 0x01) == 1
						&& ((rulesFlag >> i) & 0x01) == 0) {
					newFlag = rulesFlag | 0x40;
					break;
				}
			}
			if (newFlag == -1) {
				newFlag = rulesFlag & 0x3F;
			}
			ChartAttrUtil.setIntAttrStored(
					sheet,
					seq,
					655360, seriesKey, 31, -134, newFlag);
			if (!(isPreStack && ((rulesFlag5 >> 3 & 0x01) == 1 || ((newFlag >> 3) & 0x01) == 1))) {
				return;
			}
		} else {
			// A nonzero e merges selected bits: setFlag writes the series word first, and each
			// point is then merged against the stored series word.
			int rulesFlag3 = ChartAttrUtil.readIntAttrFull(sheet, seq,
					655360, seriesKey, 31, -134);

			setFlag(sheet, seq, rulesFlag5, rulesFlag, rulesFlag2,
					e, seriesKey, true);
			rulesFlag3 = ChartAttrUtil.readIntAttrFull(sheet, seq,
					655360, seriesKey, 31, -134);
			if (shapePointKeys != null) {
				for (int k : shapePointKeys) {
					int rulesFlag1 = ChartAttrUtil.readIntAttrFull(sheet, seq,
							327680, k, 31, -134);
					rulesFlag3 = ChartAttrUtil.readIntAttrFull(sheet, seq,
							655360, seriesKey, 31, -134);
					// Points with no stored word (0) keep inheriting and are not rewritten; only
					// their attributes 25 and -177 are cleared.
					if (rulesFlag1 != 0) {
						setFlag(sheet, seq, rulesFlag1, rulesFlag, rulesFlag3,
								e, k, false);
					}
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, 25, true);
					ChartDataUtils.clearAttrValue(sheet, seq, 327680,
							k, -1, -177, true);
				}
			}
			// Uses the last series word read, which exists only if the series has points;
			// otherwise this is the value read after setFlag.
			if (!(isPreStack && ((rulesFlag5 >> 3 & 0x01) == 1 || ((rulesFlag3 >> 3) & 0x01) == 1))) {
				return;
			}
		}
		ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, 25, true);
		ChartDataUtils.clearAttrValue(sheet, seq, 655360, seriesKey, -1, -175, true);
	}
}
