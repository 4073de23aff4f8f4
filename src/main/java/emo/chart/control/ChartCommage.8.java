package emo.chart.control;

import emo.chart.control.FormatSectionParser;
import emo.chart.control.FormatTypeParser;
import emo.commonkit.AppFlags;
import emo.commonkit._AttrIndexLookup;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.chart.control.NumberFormatDefaults;
import emo.chart.control.ChartAttrEditor;
import emo.chart.control.ChartUndoableEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.ctrl.SheetView;

/**
 * Number-format commands for charts: currency, percent, thousands separator, and adding or
 * removing one decimal place on the selected chart item.
 */
public class ChartCommage {

	/**
	 * Fallback type and format for items 17 and 18 when they carry no format attribute of their
	 * own.
	 */
	private static int numberCategory;
	private static String numberFormat;

	/**
	 * Category 0 applies a currency format chosen by style, 1 percent, 2 thousands separator, 3
	 * adds one decimal place, 4 removes one, and any other category clears the format (null
	 * string, type 0). The result is written to the selected item, an undo step is recorded and
	 * the chart is redrawn. It returns without changes when the current format kind takes no
	 * decimal step.
	 */
	public static void setFormatStyle(VChart chart, int category, int style) {
		int item = chart.getSelectItem();
		int type;
		String str;
		int axisNo;
		if (category == 0) {
			// currency
			type = NumberFormatDefaults.getDefaultType();
			str = NumberFormatDefaults.getDefaultFormat();
			// Style 8 keeps the default type and format. Every other style sets type 3, so styles
			// with no case (7, or above 10) keep the default string under type 3.
			if (style != 8) {
				switch (style) {
				case 0:
					str = "_ [$\uFFE5-804]* #,##0.00_ ;_ [$\uFFE5-804]* -#,##0.00_ ;_ [$\uFFE5-804]* \"-\"??_ ;_ @_ ";
					break;
				case 1:
					str = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
					break;
				case 2:
					str = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
					break;
				case 3:
					str = "_-[$\u00A5-411]* #,##0.00_-;-[$\u00A5-411]* #,##0.00_-;_-[$\u00A5-411]* \"-\"??_-;_-@_-";
					break;
				case 4:
					str = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
					break;
				case 5:
					str = "_-[$\u00A3-809]* #,##0.00_-;-[$\u00A3-809]* #,##0.00_-;_-[$\u00A3-809]* \"-\"??_-;_-@_-";
					break;
				case 6:
					str = "_ [$\u20AC-2] * #,##0.00_ ;_ [$\u20AC-2] * -#,##0.00_ ;_ [$\u20AC-2] * \"-\"??_ ;_ @_ ";
					break;
				case 9:
					str = "_-[$\u00A5-804]* #,##0.00_-;-[$\u00A5-804]* #,##0.00_-;_-[$\u00A5-804]* \"-\"??_-;_-@_-";
					break;
				case 10:
					str = "_ * #,##0.00  [$\u20AC-1]_-;_ * #,##0.00  [$\u20AC-1]-;_ * \"-\"??[$\u20AC-1]_- ;_ @_";
					break;
				default:
					break;
				}
				type = 3;
			}
			axisNo = 2;
		} else if (category == 1) {
			// percent
			str = "0%";
			type = 6;
			axisNo = 2;
		} else if (category != 2) {
			if (category == 3) {
				// increase decimal places
				String format;
				// Items 6, 5, 20, 19 and 33 are axes and map to axis index 0, 1, 2, 3 and 4. The
				// write step below uses the same mapping.
				if (item != 6 && item != 5 && item != 20 && item != 19 && item != 33) {
					if (item == 32) {
						int dataIndex = chart.getDataIndex();
						// The data index holds two 1-based numbers in its high and low 16 bits,
						// and they are repacked 0-based. For example, 0x00020003 becomes
						// 0x00010002.
						int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 851968,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
						str = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
					} else if (item == 17) {
						int objectIndex = (chart.getDataIndex() >> 16) - 1;
						int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 655360,
								objectIndex, 25);
						type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
						str = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						// An index of -1 means the item has no format attribute of its own.
						if (attrIndex == -1) {
							type = numberCategory;
							str = numberFormat;
						}
					} else if (item == 18) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 327680,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
						str = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							str = numberFormat;
						}
					} else {
						str = null;
						format = null;
						type = 0;
					}
				} else {
					int axisIndex;
					VAxis axis;
					if (item == 6) {
						VChartArea area = chart.getChartArea();
						axisIndex = 0;
						axis = area.getXAxes(0);
					} else if (item == 5) {
						axis = chart.getChartArea().getYAxes(0);
						axisIndex = 1;
					} else if (item == 20) {
						axis = chart.getChartArea().getXAxes(1);
						axisIndex = 2;
					} else if (item == 33) {
						axis = chart.getChartArea().getZAxes(0);
						axisIndex = 4;
					} else {
						axis = chart.getChartArea().getYAxes(1);
						axisIndex = 3;
					}
					int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 131072, axisIndex,
							25);
					type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
					str = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
					// An axis with no format attribute of its own falls back to the format the
					// axis reports for the toolbar.
					if (attrIndex == -1) {
						type = axis.getFormatTypeForTB();
						str = axis.getFormatStrForTB();
					}
					format = axis.getFormatValueForBar();
				}
				// Item 17 with no displayed value is left unchanged.
				if (item == 17 && format == null) {
					return;
				}
				// Types 0 and -1 count as a general format. That path builds the new format from
				// the displayed value instead.
				if (type != 0 && type != -1) {
					// These format types are never changed. A type 11 format is parsed to run the
					// same check.
					if (type == 4 || type == 5 || type == 7 || type == 10 || type == 9) {
						return;
					}
					if (type == 11 && str != null) {
						int formatType = FormatTypeParser.parseType(str);
						if (formatType == 4 || formatType == 5 || formatType == 7 || formatType == 10
								|| formatType == 9) {
							return;
						}
					}
					StringBuffer buffer = new StringBuffer();
					String[] sections = FormatSectionParser.splitSections(str);
					// A string that does not split is handled as one section.
					if (sections == null) {
						sections = new String[] { str };
					}
					// add one decimal place to every section of the format
					for (int k = 0; k < sections.length; k++) {
						str = sections[k];
						// The search starts after a closing ']' so digits in a bracketed tag are
						// not touched. With no ']' the index is -1 and the search starts at 0.
						// Sections with no '0' after that point stay as they are.
						int index = str.indexOf(']');
						if (str.indexOf('0', index) != -1) {
							buffer.setLength(0);
							if (str.equals("0E+00")) {
								sections[k] = "0.0E+00";
							} else {
								// With no decimal point, ".0" is added after each '0', so "#,##0"
								// becomes "#,##0.0". Otherwise a '0' goes right after each '.', so
								// "0.00" becomes "0.000".
								if (str.indexOf('.', index) == -1) {
									while (true) {
										index = str.indexOf('0', index);
										if (index == -1) {
											break;
										}
										int next = index + 1;
										buffer.append(str.substring(0, next).concat(".0"));
										str = str.substring(next, str.length());
									}
								} else {
									while (true) {
										index = str.indexOf('.', index);
										if (index == -1) {
											break;
										}
										int next = index + 1;
										buffer.append(str.substring(0, next).concat("0"));
										str = str.substring(next, str.length());
									}
								}
								buffer.append(str);
								sections[k] = buffer.toString();
							}
						}
					}
					// The sections are rejoined with ';'. Only one to four sections are rebuilt.
					int length = sections.length;
					if (length != 1) {
						StringBuilder builder;
						if (length != 2) {
							if (length != 3) {
								if (length == 4) {
									builder = new StringBuilder();
									builder.append(sections[0]);
									builder.append(";");
									builder.append(sections[1]);
									builder.append(";");
									builder.append(sections[2]);
									builder.append(";");
									str = builder.append(sections[3]).toString();
								}
							} else {
								builder = new StringBuilder();
								builder.append(sections[0]);
								builder.append(";");
								builder.append(sections[1]);
								builder.append(";");
								str = builder.append(sections[2]).toString();
							}
						} else {
							builder = new StringBuilder();
							builder.append(sections[0]);
							builder.append(";");
							str = builder.append(sections[1]).toString();
						}
					} else {
						str = sections[0];
					}
				} else {
					// general format: derive the new format from the displayed value
					StringBuffer buffer = new StringBuffer("0.0");
					if (format != null) {
						format = format.trim();
					}
					if (format != null && format.contains("E")) {
						buffer.setLength(0);
						buffer.append("0.0E+00");
						if (format.indexOf('.') != -1) {
							// This counts the digits between '.' and 'E', up to 10, and adds one
							// zero per digit to "0.0E+00". The result shows one more place, so
							// "1.23E+05" gives "0.000E+00".
							int count = format.indexOf('E') - format.indexOf('.') - 1;
							if (count > 10) {
								count = 10;
							}
							while (true) {
								int next = count - 1;
								if (count <= 0) {
									break;
								}
								buffer.insert(format.indexOf('.') + 1, "0");
								count = next;
							}
						}
						str = buffer.toString();
						type = 8;
					} else {
						if (format != null && format.indexOf('.') != -1) {
							// The count includes the point, so it equals the decimals plus one.
							// "3.14" gives 3 and "0.000_ ", and the cap allows at most 10 places.
							// A value with no point gives plain "0.0".
							int count = format.length() - format.indexOf('.');
							int digits = count > 10 ? 10 : count;
							for (int i = 0; i < digits - 1; i++) {
								buffer.append("0");
							}
							buffer.append("_ ");
						}
						str = buffer.toString();
						type = 1;
					}
				}
				axisNo = 2;
			} else if (category != 4) {
				axisNo = 2;
				str = null;
				type = 0;
			} else {
				// decrease decimal places
				String formatStr;
				String format;
				if (item != 6 && item != 5 && item != 20 && item != 19 && item != 33) {
					if (item == 32) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 851968,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
						formatStr = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
					} else if (item == 17) {
						int objectIndex = (chart.getDataIndex() >> 16) - 1;
						int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 655360,
								objectIndex, 25);
						type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
						formatStr = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							formatStr = numberFormat;
						}
					} else if (item == 18) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 327680,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
						formatStr = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							formatStr = numberFormat;
						}
					} else {
						formatStr = null;
						format = null;
						type = 0;
					}
				} else {
					int axisIndex;
					VAxis axis;
					if (item == 6) {
						VChartArea area = chart.getChartArea();
						axisIndex = 0;
						axis = area.getXAxes(0);
					} else if (item == 5) {
						axis = chart.getChartArea().getYAxes(0);
						axisIndex = 1;
					} else if (item == 20) {
						axis = chart.getChartArea().getXAxes(1);
						axisIndex = 2;
					} else if (item == 33) {
						axis = chart.getChartArea().getZAxes(0);
						axisIndex = 4;
					} else {
						axis = chart.getChartArea().getYAxes(1);
						axisIndex = 3;
					}
					int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 131072, axisIndex,
							25);
					type = _AttrIndexLookup.getIntAttr(chart.isheet, 268435485, attrIndex, -260);
					formatStr = _AttrIndexLookup.getStringAttr(chart.isheet, 268435485, attrIndex, 124);
					if (attrIndex == -1) {
						type = axis.getFormatTypeForTB();
						formatStr = axis.getFormatStrForTB();
					}
					format = axis.getFormatValueForBar();
				}
				if (item == 17 && format == null) {
					return;
				}
				StringBuffer buffer = new StringBuffer();
				if (formatStr != null) {
					if (type == 4 || type == 5 || type == 7 || type == 10 || type == 9) {
						return;
					}
					if (type == 11) {
						int formatType = FormatTypeParser.parseType(formatStr);
						if (formatType == 4 || formatType == 5 || formatType == 7 || formatType == 10
								|| formatType == 9) {
							return;
						}
					}
					// A format with no ".0" has no decimal place to remove.
					if (formatStr.indexOf(".0") == -1) {
						return;
					}
					String[] sections = FormatSectionParser.splitSections(formatStr);
					if (sections == null) {
						sections = new String[] { formatStr };
					}
					// remove one decimal place from every section of the format
					for (int k = 0; k < sections.length; k++) {
						String section = sections[k];
						// The point is found once per section, after any ']', and that same index
						// is used for every slice in the loop.
						int index = section.indexOf('.', section.indexOf(']'));
						if (index != -1) {
							// "0.0E+00" becomes "0E+00" with type 11. The break skips any
							// remaining sections.
							if (index == 1 && section.equals("0.0E+00")) {
								sections[k] = "0E+00";
								type = 11;
								break;
							}
							buffer.setLength(0);
							// With a single decimal, both the '.' and the '0' are dropped, so
							// "#,##0.0_ " becomes "#,##0_ ". Otherwise the point stays and one
							// zero goes, so "0.00" becomes "0.0".
							if (section.indexOf(".0") != -1 && section.indexOf(".00") == -1) {
								for (; section.indexOf(".0") != -1; section = section.substring(index + 2,
										section.length())) {
									buffer.append(section.substring(0, index));
								}
							} else {
								for (; section.indexOf(".0") != -1; section = section.substring(index + 2,
										section.length())) {
									buffer.append(section.substring(0, index + 1));
								}
							}
							buffer.append(section);
							sections[k] = buffer.toString();
						}
					}
					int length = sections.length;
					axisNo = 2;
					if (length != 1) {
						StringBuilder builder;
						if (length != 2) {
							if (length != 3) {
								if (length != 4) {
									str = null;
									axisNo = 2;
								} else {
									str = sections[0] + ";" + sections[1] + ";" + sections[2] + ";" + sections[3];
									axisNo = 2;
								}
							} else {
								builder = new StringBuilder();
								builder.append(sections[0]);
								builder.append(";");
								builder.append(sections[1]);
								builder.append(";");
								axisNo = 2;
								str = builder.append(sections[2]).toString();
							}
						} else {
							builder = new StringBuilder();
							builder.append(sections[0]);
							builder.append(";");
							str = builder.append(sections[1]).toString();
						}
					} else {
						str = sections[0];
					}
				} else {
					// general format: derive the new format from the displayed value
					if (format != null) {
						format = format.trim();
					}
					// With no displayed value or no decimals in it, there is nothing to remove.
					if (format == null || format.indexOf('.') == -1) {
						return;
					}
					if (format.contains("E")) {
						// A single exponent digit after the point gives "0E+00". Otherwise the
						// result keeps count minus 1 places, so "1.234E+03" gives "0.00E+00".
						// insert(position, 0) inserts the text "0".
						int count = format.indexOf('E') - format.indexOf('.') - 1;
						if (count > 10) {
							count = 10;
						}
						if (count != 1) {
							buffer.append("0.0E+00");
							if (count != 2) {
								int position = format.indexOf('.') + 1;
								int extra = count - 2;
								while (true) {
									int next = extra - 1;
									if (extra <= 0) {
										break;
									}
									buffer.insert(position, 0);
									extra = next;
								}
							}
						} else {
							buffer.append("0E+00");
						}
					} else {
						if (format.indexOf('.') == -1) {
							return;
						}
						// The count is the decimals plus one. "3.141" gives 4 and "0.00_ ", and
						// one decimal gives "0_ ".
						int count = format.length() - format.indexOf('.');
						if (count > 10) {
							count = 10;
						}
						if (count == 2) {
							buffer.append("0_ ");
						} else {
							buffer.append("0.");
							for (int i = 0; i < count - 2; i++) {
								buffer.append("0");
							}
							buffer.append("_ ");
						}
					}
					str = buffer.toString();
					type = 1;
					axisNo = 2;
				}
			}
		} else {
			// thousands separator
			str = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
			type = 3;
			axisNo = 2;
		}
		String chartUndoString;
		ChartUndoableEdit undoEdit;
		// The new format goes to the same item it was read from.
		if (item != 6 && item != 5 && item != 20 && item != 19 && item != 33) {
			int objectType;
			int pointIndex;
			int flags;
			DoorsSheet sheet;
			int chartIndex;
			int attrKey;
			if (item == 32) {
				undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
				int dataIndex = chart.getDataIndex();
				// This uses the same 0-based repacking of the data index as the read step.
				pointIndex = (dataIndex & 0xffff) - 1 + ((dataIndex >> 16) - 1 << 16);
				int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 851968, pointIndex, 25);
				int typeIndex = _AttrIndexLookup.setIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
				SharedAttrLib sharedAttrLib = chart.isheet.getParent().getSharedAttrLib();
				// The type and the string are each set and then copied into the book's shared
				// attribute library. The index of the last copy is what gets stored on the item.
				int sharedIndex = sharedAttrLib.copyAttr(268435485, -1, chart.isheet.getId(), 268435485, typeIndex,
						chart.isheet.getId());
				int formatIndex = _AttrIndexLookup.setStringAttr(chart.isheet, 268435485, sharedIndex, 124, str);
				int newIndex = sharedAttrLib.copyAttr(268435485, -1, chart.isheet.getId(), 268435485, formatIndex,
						chart.isheet.getId());
				DoorsSheet pointSheet = chart.isheet;
				int pointChartIndex = chart.chartIndex;
				objectType = 851968;
				_AttrIndexLookup.setChartAttr(pointSheet, pointChartIndex, 851968, pointIndex, 25, newIndex);
				flags = _AttrIndexLookup.setFlag(
						_AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 851968, pointIndex, -172), false,
						1);
				sheet = chart.isheet;
				chartIndex = chart.chartIndex;
				attrKey = -172;
				_AttrIndexLookup.setChartAttr(sheet, chartIndex, objectType, pointIndex, attrKey, flags);
				chartUndoString = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
			} else if (item == 17) {
				undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
				int objectIndex = (chart.getDataIndex() >> 16) - 1;
				int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 655360, objectIndex, 25);
				int typeIndex = _AttrIndexLookup.setIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
				int formatIndex = _AttrIndexLookup.setStringAttr(chart.isheet, 268435485, typeIndex, 124, str);
				_AttrIndexLookup.setChartAttr(chart.isheet, chart.chartIndex, 655360, objectIndex, 25, formatIndex);
				// drop the formats of the single points so the new one applies to all of them
				int[] points = ChartAttrEditor.getPointIndexes(chart.isheet, chart.chartIndex, objectIndex);
				if (points != null) {
					int length = points.length;
					for (int i = 0; i < length; i++) {
						ChartAttrEditor.removeAttr(chart.isheet, chart.chartIndex, 327680, points[i], -1, 25, true);
						ChartAttrEditor.removeAttr(chart.isheet, chart.chartIndex, 327680, points[i], -1, -177, true);
					}
				}
				_AttrIndexLookup.setChartAttr(chart.isheet, chart.chartIndex, 655360, objectIndex, -175, 0);
				chartUndoString = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
			} else if (item != 18) {
				// Other items get nothing written, and the undo call below then receives a null
				// edit and a null text.
				chartUndoString = null;
				undoEdit = null;
			} else {
				undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
				int dataIndex = chart.getDataIndex();
				pointIndex = (dataIndex & 0xffff) - 1 + ((dataIndex >> 16) - 1 << 16);
				int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndex, 25);
				int typeIndex = _AttrIndexLookup.setIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
				int formatIndex = _AttrIndexLookup.setStringAttr(chart.isheet, 268435485, typeIndex, 124, str);
				DoorsSheet pointSheet = chart.isheet;
				int pointChartIndex = chart.chartIndex;
				objectType = 327680;
				_AttrIndexLookup.setChartAttr(pointSheet, pointChartIndex, 327680, pointIndex, 25, formatIndex);
				sheet = chart.isheet;
				chartIndex = chart.chartIndex;
				attrKey = -177;
				flags = 0;
				_AttrIndexLookup.setChartAttr(sheet, chartIndex, objectType, pointIndex, attrKey, flags);
				chartUndoString = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
			}
		} else {
			chartUndoString = ChartWizardConstantsObj.CHART_FORMAT_UNDO[3];
			undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
			// Item 20 keeps the axisNo of 2 set by every category branch above, which matches its
			// axis index.
			if (item == 6) {
				axisNo = 0;
			} else if (item == 5) {
				axisNo = 1;
			} else if (item != 20) {
				if (item == 33) {
					axisNo = 4;
				} else {
					axisNo = 3;
				}
			}
			int attrIndex = _AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 131072, axisNo, 25);
			int typeIndex = _AttrIndexLookup.setIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
			int formatIndex = _AttrIndexLookup.setStringAttr(chart.isheet, 268435485, typeIndex, 124, str);
			_AttrIndexLookup.setChartAttr(chart.isheet, chart.chartIndex, 131072, axisNo, 25, formatIndex);
			int flags = _AttrIndexLookup.setFlag(
					_AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 131072, axisNo, -190), false, 4);
			_AttrIndexLookup.setChartAttr(chart.isheet, chart.chartIndex, 131072, axisNo, -190, flags);
		}
		SpreadsheetBook workbookModel = chart.isheet.getParent().getBook();
		// A chart held in a SheetInfo that is not a sheet chart records undo in its own manager.
		// Every other chart records it at book level.
		if (chart.getParent() instanceof SheetView && !chart.isSheetChart()) {
			ApplicationUtil.fireUndo(chart.getUndoManager(), undoEdit, chartUndoString);
		} else {
			AppFlags.fireUndo(undoEdit, chartUndoString, workbookModel.getBookName(), workbookModel.getSelectID(),
					true, true, true);
		}
		// The chart is marked modified and its data refreshed before layout and recalculation. The
		// toolbar states are updated after recalc and before the repaint.
		_AttrIndexLookup.setChartModified(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.recalc();
		setFormatBarStates(chart);
		chart.repaint();
		ApplicationUtil.repaintMTable(workbookModel, false);
		// The book is flagged as needing a save.
		chart.isheet.getParent().mustSave();
	}

}
