/*
 * Decides which conditional-format rules of a worksheet apply to a cell, and turns the matches
 * into cell attributes, color-scale fills and icon indexes. getRuleEntries collects the rule items
 * whose ranges contain the cell, tests the ordinary ones with matchesRule, and trims the list by
 * position and visibility; fillCellAttr, fillColorAttr and applyRuleStyles then layer each entry's
 * style or computed color onto an attribute. Rules that depend on the whole range (top/bottom,
 * statistics, duplicate text, icon sets, color scales) read every value under the rule's ranges
 * through getNumericValues or getTextValues. Those results stay in static caches keyed by rule
 * until clearCaches is called. Formula operands go through evaluateFormula, which first writes the
 * range anchor into the shared lastPosition array.
 */
package emo.ss.model.format;

import com.android.java.awt.Color;

import app.calc.function.FormulaCalculator;
import app.range.store.RangeSelection;
import emo.commonkit.ArrayKit;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.CaptionValue;
import emo.commonkit.media.Media;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.SharedAttrLib;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.CellItemList;
import emo.ss.model.data.GradientColorItem;
import emo.ss.model.data.IconSetItem;
import emo.ss.view.render.ConditionRenderer;
import emo.ss1.EditDispatcher;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;
import emo.ss.filter.CellAttrUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class ConditionalFormatUtil {
   /**
    * Maps a rule item to the display strings of all cells under its ranges, in range and cell
    * order; filled by getTextValues and emptied only by clearCaches.
    */
   private static HashMap textCache = new HashMap();
   /**
    * Maps a rule item to an ascending Vector of Double values from the cells under its ranges;
    * shared by the top/bottom, statistic, icon-set and color-scale lookups.
    */
   private static HashMap<CellItem, Vector<Object>> numericCache = new HashMap();
   /**
    * Created on the first compareByOperator call and reused by every later call.
    */
   private static ArrayKit compareHelper = null;
   /**
    * Two-element array holding the start row and start column last passed to evaluateFormula; null
    * until the first call.
    */
   private static int[] lastPosition = null;

   /**
    * Returns the field itself, not a copy, so the contents change with each later evaluateFormula
    * call.
    */
   public static int[] getLastPosition() {
      return lastPosition;
   }

   /**
    * Walks every workbook in DoorsRegistry, then each sheet and table sheet of its document; a
    * book whose getDocumentInfo returns null, or a null table-sheet vector, is skipped.
    */
   public static void checkSheets() {
      Vector doorsList = DoorsRegistry.getBooks();
      int size = doorsList.size();

      for(int i = 0; i < size; ++i) {
         DoorsWorkbook doors = (DoorsWorkbook)doorsList.get(i);
         SpreadsheetBook spreadsheetBook = doors.getDocumentInfo();
         if (spreadsheetBook != null) {
            Vector sheetList = spreadsheetBook.getSheetVector();
            int sheetSize = sheetList.size();

            for(int j = 0; j < sheetSize; ++j) {
               boolean isWorksheet = sheetList.get(j) instanceof Worksheet;
            }

            Vector tableSheets = spreadsheetBook.getTableSheetVector();
            if (tableSheets != null) {
               sheetSize = tableSheets.size();

               for(int j = 0; j < sheetSize; ++j) {
                  boolean isTableWorksheet = tableSheets.get(j) instanceof Worksheet;
               }
            }
         }
      }

   }

   public static void onSheetChanged(Worksheet worksheet) {
   }

   /**
    * Returns every range of every format whose rule list holds an item equal to rule, in format
    * order; the result is empty rather than null when nothing matches. A format that lists the
    * rule twice adds its ranges twice, but collectCellValues reads each cell only once.
    */
   private static Vector<BasicRange> collectRanges(Worksheet worksheet, CellItem rule) {
      Vector ranges = new Vector();
      Vector formats = worksheet.getConditionalFormatVector();
      int formatSize = formats.size();

      for(int i = 0; i < formatSize; ++i) {
         ConditionalFormat format = (ConditionalFormat)formats.get(i);
         CellItem[] ruleCells = format.getRuleData().getItems();
         int ruleSize = ruleCells.length;

         for(int j = 0; j < ruleSize; ++j) {
            if (rule.equals(ruleCells[j])) {
               BasicRange[] formatRanges = format.getRanges();

               for(BasicRange range : formatRanges) {
                  ranges.add(range);
               }
            }
         }
      }

      return ranges;
   }

   /**
    * Reads the cells under ranges, clamped to the sheet's data extent. In number mode it keeps
    * only values that unwrap to a Number, stored as Double. Otherwise it keeps each non-null value
    * as its display string. Returns null when the sheet has fewer than one data row or ranges is
    * null; otherwise the Vector may be empty.
    */
   private static Vector<Object> collectCellValues(Worksheet worksheet, Vector<BasicRange> ranges, boolean mustBeNumber) {
      Vector vector = new Vector();
      int maxRow = worksheet.getMaxDataRow();
      if (maxRow >= 1 && ranges != null) {
         int maxColumn = worksheet.getMaxDataColumn();
         int size = ranges.size();

         for(int i = 0; i < size; ++i) {
            BasicRange range = ranges.get(i);
            int fromRow = range.getStartRow();
            int fromCol = range.getStartColumn();
            // A range contributes nothing unless its start row is below maxRow and its start
            // column is below maxColumn.
            if (fromRow < maxRow && fromCol < maxColumn) {
               int toRow = range.getEndRow();
               int toCol = range.getEndColumn();
               // Clamping keeps the loops inside the data; for example, a range of rows 0 to 1000
               // with maxRow 50 reads rows 0 to 50 only.
               if (toRow > maxRow) {
                  toRow = maxRow;
               }

               if (toCol > maxColumn) {
                  toCol = maxColumn;
               }

               for(int row = fromRow; row <= toRow; ++row) {
                  // A row with no cell data is skipped without reading any cell; later cells are
                  // also skipped once col passes the row's data size.
                  int rowSize = worksheet.getRowDataSize(row);
                  if (rowSize > 0) {
                     for(int col = fromCol; col <= toCol; ++col) {
                        // cells also covered by an earlier range are counted only once
                        if (col <= rowSize && !isCellCovered(ranges, i, row, col)) {
                           Object value = worksheet.getCellValue(row, col);
                           if (value != null) {
                              if (mustBeNumber) {
                                 value = unwrapValue(value);
                                 // Text, booleans, errors and formulas whose value type is
                                 // 2752512, which unwrap to null, are dropped here.
                                 if (value == null || !(value instanceof Number)) {
                                    continue;
                                 }

                                 // Boxing to Double matters because getNumericValues copies the
                                 // Vector into a Double[]; any other element type would make
                                 // copyInto fail.
                                 value = ((Number)value).doubleValue();
                              } else {
                                 // Any non-null value is kept in text mode; types that
                                 // toDisplayString does not handle become the empty string.
                                 value = toDisplayString(worksheet.getBook(), value);
                              }

                              vector.add(value);
                           }
                        }
                     }
                  }
               }
            }
         }

         return vector;
      } else {
         return null;
      }
   }

   /**
    * The cell counts as covered only when a range before currentIndex contains it, so the first
    * range that holds a cell owns it. With ranges A1:B2 then B2:C3, B2 is read only while walking
    * the first range.
    */
   private static boolean isCellCovered(Vector<BasicRange> ranges, int currentIndex, int row, int col) {
      for(int i = currentIndex - 1; i >= 0; --i) {
         BasicRange rangeX = ranges.get(i);
         if (rangeX.contains(row, col)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Formulas recurse on their stored result, and errors and booleans are upper-cased. Null and
    * any type not listed give the empty string, as does Media without a file name.
    */
   public static String toDisplayString(SpreadsheetBook book, Object value) {
      String display = "";
      if (value != null) {
         if (value instanceof String) {
            return (String)value;
         }

         if (value instanceof ComposeElement) {
            return SheetUtils.getPlainText((ComposeElement)value);
         }

         if (value instanceof SheetFormula) {
            return toDisplayString(book, ((SheetFormula)value).getValue());
         }

         if (value instanceof FormulaCommonError) {
            return ((FormulaCommonError)value).toString().toUpperCase();
         }

         if (value instanceof Boolean) {
            return ((Boolean)value).toString().toUpperCase();
         }

         if (value instanceof Media) {
            String fn = ((Media)value).getFileName();
            return fn != null ? fn : display;
         }

         if (value instanceof Picture) {
            return ((Picture)value).getImagePath();
         }

         // For a Double this is Double.toString, so 1.0 gives "1.0" and very large or small
         // magnitudes use exponent notation.
         if (value instanceof Double || value instanceof EDouble) {
            return value.toString();
         }

         if (value instanceof Long || value instanceof ELong) {
            long lv = ((Number)value).longValue();
            // Values of up to eleven digits print as plain integers: 12345678901 stays as is,
            // while 100000000000 goes through formatNumberValue with the "General" format.
            return lv <= 99999999999L && lv >= -99999999999L ? Long.toString(lv) : SheetUtils.formatNumberValue(book, value, 1, 0, "General");
         }
      }

      return "";
   }

   /**
    * Compares baseValue with one or two bounds through ArrayKit.compare and reads the result by
    * operator code 0 to 7; any other code returns false. dateOrText is set by matchesRule only for
    * an empty cell. In that case the placeholder base becomes FALSE against boolean bounds or ""
    * against string bounds, and any null bound is otherwise replaced with ColorUtil.EMPTY_VALUE.
    */
   public static boolean compareByOperator(Object baseValue, Object lowerBound, Object upperBound, int operator, boolean dateOrText) {
      if (compareHelper == null) {
         compareHelper = new ArrayKit();
      }

      if (dateOrText) {
         // The boolean substitution needs the upper bound to be boolean too for codes 0 and 1,
         // which use both bounds; the other codes look only at lowerBound.
         if (lowerBound instanceof Boolean && (operator != 0 && operator != 1 || upperBound instanceof Boolean)) {
            baseValue = Boolean.FALSE;
         } else if (lowerBound instanceof String && (upperBound == null || upperBound instanceof String)) {
            baseValue = "";
         } else if (dateOrText) {
            // Reached only in the empty-cell case; compare never receives a null bound here.
            if (lowerBound == null) {
               lowerBound = ColorUtil.EMPTY_VALUE;
            }

            if (upperBound == null) {
               upperBound = ColorUtil.EMPTY_VALUE;
            }
         }
      }

      int lowerResult = compareHelper.compare(baseValue, lowerBound);
      switch (operator) {
         // True when base compares equal to either bound, or when the two compare results differ
         // in sign, meaning base lies between them. Because of the sign test, the result does not
         // depend on which bound is larger.
         case 0:
            if (lowerResult == 0) {
               return true;
            } else {
               int curUpper = compareHelper.compare(baseValue, upperBound);
               if (curUpper == 0) {
                  return true;
               } else {
                  // Example with bounds 10 and 20: base 15 gives one positive and one negative
                  // result, so XOR is true. Base 25 gives two positive results, so it is false.
                  return lowerResult > 0 ^ curUpper > 0;
               }
            }
         // The complement of code 0: false on equality with either bound, and true only when both
         // compare results have the same sign, meaning base lies outside the pair.
         case 1:
            if (lowerResult == 0) {
               return false;
            } else {
               int upperResult = compareHelper.compare(baseValue, upperBound);
               if (upperResult == 0) {
                  return false;
               }

               return !(upperResult > 0 ^ lowerResult > 0);
            }
         // Codes 2 to 7 test equal, not equal, greater, less, greater-or-equal and less-or-equal
         // against lowerBound alone; upperBound is ignored.
         case 2:
            return lowerResult == 0;
         case 3:
            return lowerResult != 0;
         case 4:
            return lowerResult > 0;
         case 5:
            return lowerResult < 0;
         case 6:
            return lowerResult >= 0;
         case 7:
            return lowerResult <= 0;
         default:
            return false;
      }
   }

   /**
    * The returned Vector is the cached instance; the callers in this class copy it into a Double[]
    * before working on it. An empty result is returned as null and not cached, so a rule with no
    * numbers rescans on every call.
    */
   public static Vector<Object> getNumericValues(Worksheet worksheet, CellItem rule) {
      Vector vector = (Vector)numericCache.get(rule);
      if (vector != null) {
         return vector;
      } else {
         Vector<BasicRange> ranges = collectRanges(worksheet, rule);
         vector = collectCellValues(worksheet, ranges, true);
         int size = vector == null ? 0 : vector.size();
         if (size > 0) {
            // Sorting a Double[] copy and then refilling the same Vector leaves the cached list
            // ascending. This lets top/bottom rules index by rank and lets maxFinite and minFinite
            // look only at the ends.
            Double[] array = new Double[size];
            vector.copyInto(array);
            Arrays.sort(array);
            vector.removeAllElements();

            for(int i = 0; i < size; ++i) {
               vector.add(array[i]);
            }

            numericCache.put(rule, vector);
            return vector;
         } else {
            return null;
         }
      }
   }

   /**
    * Like getNumericValues but unsorted, keeping the cells' reading order; an empty result gives
    * null and is not cached.
    */
   public static String[] getTextValues(Worksheet worksheet, CellItem rule) {
      String[] array = (String[])textCache.get(rule);
      if (array != null) {
         return array;
      } else {
         Vector<BasicRange> ranges = collectRanges(worksheet, rule);
         Vector vector = collectCellValues(worksheet, ranges, false);
         int size = vector == null ? 0 : vector.size();
         if (size > 0) {
            array = new String[size];
            vector.copyInto(array);
            textCache.put(rule, array);
            return array;
         } else {
            return null;
         }
      }
   }

   /**
    * A formula is unwrapped one level to its stored value. Any non-zero number is true, so -1 is
    * true and 0.0 is false; a string is true only if it equals "true" ignoring case after
    * trimming. Every other value, null included, is false.
    */
   public static boolean isTrueValue(Object value) {
      if (value instanceof SheetFormula) {
         value = ((SheetFormula)value).getValue();
      }

      if (value instanceof Boolean) {
         return ((Boolean)value).booleanValue();
      } else if (value instanceof Number) {
         return ((Number)value).doubleValue() != 0.0;
      } else {
         return value instanceof String ? ((String)value).trim().equalsIgnoreCase("true") : false;
      }
   }

   /**
    * Sets the formula's type to 4 on the object passed in before evaluating it at the given cell,
    * so the change stays on that formula afterwards.
    */
   private static synchronized Object formulaValue(Worksheet sheet, SheetFormula sfval, int row, int col) {
      if (sfval.getFormulaType() != 4) {
         sfval.setFormulaType(4);
      }

      return FormulaCalculator.evaluateCellValue(sfval, sheet, row, col);
   }

   /**
    * Records the anchor in lastPosition and then evaluates, both under the class lock. A
    * concurrent call on another synchronized static method therefore cannot overwrite the anchor
    * mid-evaluation. formulaValue is synchronized on the same lock and re-enters it.
    */
   public static synchronized Object evaluateFormula(Worksheet worksheet, SheetFormula formula, int startRow, int startCol, int row, int col) {
      if (lastPosition == null) {
         lastPosition = new int[2];
      }

      lastPosition[0] = startRow;
      lastPosition[1] = startCol;
      return formulaValue(worksheet, formula, row, col);
   }

   /**
    * Unwraps one CaptionValue layer, then evaluates a formula relative to the anchor; a formula
    * with value type 2752512 gives null. Plain values come back unchanged, so callers test for
    * Number themselves.
    */
   public static Object resolveOperand(Worksheet worksheet, Object operandObj, int startRow, int startCol, int row, int col) {
      if (operandObj instanceof CaptionValue) {
         operandObj = ((CaptionValue)operandObj).getValue();
      }

      if (operandObj instanceof SheetFormula) {
         SheetFormula sf = (SheetFormula)operandObj;
         if (sf.getValueType() == 2752512) {
            return null;
         }

         operandObj = evaluateFormula(worksheet, sf, startRow, startCol, row, col);
      }

      return operandObj;
   }

   /**
    * Peels CaptionValue and formula layers recursively down to the stored result. A formula with
    * value type 2752512 gives null.
    */
   public static Object unwrapValue(Object value) {
      if (value instanceof CaptionValue) {
         value = ((CaptionValue)value).getValue();
      }

      // Unlike resolveOperand, this never evaluates a formula; it only reads the result already
      // stored on it.
      if (value instanceof SheetFormula) {
         SheetFormula sfVal = (SheetFormula)value;
         if (sfVal.getValueType() == 2752512) {
            return null;
         }

         value = unwrapValue(sfVal.getValue());
      }

      return value;
   }

   /**
    * The rule's value is the first bound and its formula the second. A null first bound, either
    * bound being a formula with value type 2752512, or a bound that evaluates to an error each
    * give false. The rule's attrIndex is passed on as the comparison operator code.
    */
   private static boolean matchCompare(Object value, CellItem rule, Worksheet worksheet, int row, int col, boolean inferType, int startRow, int startCol) {
      Object operand1 = rule.getValue();
      if (operand1 == null) {
         return false;
      } else {
         Object operand2 = rule.getFormula();
         if (!(operand1 instanceof SheetFormula) || ((SheetFormula)operand1).getValueType() != 2752512) {
            if (!(operand2 instanceof SheetFormula) || ((SheetFormula)operand2).getValueType() != 2752512) {
               if (operand1 instanceof SheetFormula) {
                  operand1 = evaluateFormula(worksheet, (SheetFormula)operand1, startRow, startCol, row, col);
                  if (operand1 instanceof FormulaCommonError) {
                     return false;
                  }
               }

               if (operand2 instanceof SheetFormula) {
                  operand2 = evaluateFormula(worksheet, (SheetFormula)operand2, startRow, startCol, row, col);
                  if (operand2 instanceof FormulaCommonError) {
                     return false;
                  }
               }

               // At this point matchesRule has already routed codes 8 to 21, 36 and 37 elsewhere;
               // compareByOperator answers false for any code other than 0 to 7.
               return compareByOperator(value, operand1, operand2, rule.getAttrIndex(), inferType);
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Counts how many of the rule's cell texts equal this cell's display text, ignoring case. The
    * cell's own text is normally in the list, so a count above one means another cell repeats it.
    * Example with texts "a", "A", "b": cell "a" counts 2, so 36 is true and 37 false; cell "b"
    * counts 1, so 36 is false and 37 true.
    */
   private static boolean matchText(Object sourceValue, CellItem rule, Worksheet worksheet, int row, int col, int ruleType) {
      if (sourceValue == null) {
         return false;
      } else {
         String[] texts = getTextValues(worksheet, rule);
         if (texts == null) {
            return false;
         } else {
            String value = toDisplayString(worksheet.getBook(), sourceValue);
            ArrayKit.setCaseSensitive(false);
            switch (ruleType) {
               case 36:
                  int cx = 0;

                  for(int i = 0; i < texts.length; ++i) {
                     if (ArrayKit.compare(value, texts[i], false) == 0) {
                        ++cx;
                     }

                     // Returns as soon as a second match is found instead of scanning the rest.
                     if (cx > 1) {
                        return true;
                     }
                  }

                  return false;
               // True when at most one match is found, including no match at all.
               case 37:
                  int c = 0;

                  for(int i = 0; i < texts.length; ++i) {
                     if (ArrayKit.compare(value, texts[i].toString(), false) == 0) {
                        ++c;
                     }

                     if (c > 1) {
                        return false;
                     }
                  }

                  return true;
               default:
                  return false;
            }
         }
      }
   }

   /**
    * Ranks the cell's number against the rule's sorted values, with the count or percent taken
    * from the rule value. Ties with the threshold all match, so more cells than the count can be
    * marked.
    */
   private static boolean matchTopBottom(Object sourceValue, CellItem rule, Worksheet worksheet, int row, int col, int ruleType, int startRow, int startCol) {
      sourceValue = unwrapValue(sourceValue);
      if (sourceValue == null) {
         return false;
      } else if (!(sourceValue instanceof Number)) {
         return false;
      } else {
         Vector<Object> vector = getNumericValues(worksheet, rule);
         int size = vector == null ? 0 : vector.size();
         if (size <= 0) {
            return false;
         } else {
            Double[] array = new Double[size];
            vector.copyInto(array);
            double value = ((Number)sourceValue).doubleValue();
            Object ruleValue = resolveOperand(worksheet, rule.getValue(), startRow, startCol, row, col);
            switch (ruleType) {
               // Top N: with 10 sorted values and N = 3, index is 10 - 3 = 7, so values at or
               // above the third largest match. N above size is clamped to size and index 0
               // matches everything; N of 0 or below pushes index to size or beyond, which gives
               // false.
               case 8:
                  if (ruleValue instanceof Number) {
                     int index = ((Number)ruleValue).intValue();
                     index = index > size ? size : index;
                     index = size - index;
                     return index >= 0 && index < size && value >= array[index];
                  }
                  return false;
               // Bottom N: with N = 3 the cell must be at or below array[2], the third smallest; N
               // of 0 or below gives false.
               case 9:
                  if (ruleValue instanceof Number) {
                     int index = ((Number)ruleValue).intValue();
                     index = index <= size ? index : size;
                     return index > 0 && value <= array[index - 1];
                  }
                  return false;
               // Top percent: with 10 values and 25, index = (int)2.5 = 2, so values at or above
               // array[8] match. A count that truncates to 0, such as 5 percent, becomes 1, so at
               // least the largest value matches.
               case 10:
                  if (ruleValue instanceof Number) {
                     double ratio = ((Number)ruleValue).doubleValue() / 100.0;
                     int index = (int)((double)size * ratio);
                     index = size - (index <= 0 ? 1 : index);
                     return index >= 0 && value >= array[index];
                  }
                  return false;
               // Bottom percent: with 10 values and 25 the cell must be at or below array[1]; a
               // zero count becomes 1, so at least the smallest value matches.
               case 11:
                  if (ruleValue instanceof Number) {
                     double ratio = ((Number)ruleValue).doubleValue() / 100.0;
                     int index = (int)((double)size * ratio);
                     index = index <= 0 ? 1 : index;
                     return index > 0 && value <= array[index - 1];
                  }
                  return false;
               default:
                  return false;
            }
         }
      }
   }

   /**
    * Compares the cell's number with the mean and population standard deviation of all numbers
    * under the rule's ranges; both are recomputed on every call.
    */
   private static boolean matchStatistic(Object sourceValue, CellItem rule, Worksheet worksheet, int row, int col, int ruleType) {
      sourceValue = unwrapValue(sourceValue);
      if (sourceValue == null) {
         return false;
      } else if (!(sourceValue instanceof Number)) {
         return false;
      } else {
         Vector<Object> vector = getNumericValues(worksheet, rule);
         int size = vector == null ? 0 : vector.size();
         if (size <= 0) {
            return false;
         } else {
            Double[] values = new Double[size];
            vector.copyInto(values);
            double sum = (double)0.0F;

            for(int i = 0; i < size; ++i) {
               sum += (double)values[i];
            }

            double count = (double)size;
            double avg = sum / count;
            double sumSq = (double)0.0F;

            for(int i = 0; i < size; ++i) {
               sumSq += ((double)values[i] - avg) * ((double)values[i] - avg);
            }

            // Dividing by the count gives the population variance. For values 2, 4, 4, 4, 5, 5, 7,
            // 9: mean 5, squared deviations sum to 32, variance 4, std 2.
            double variance = sumSq / count;
            double std = Math.sqrt(variance);
            double val = ((Number)sourceValue).doubleValue();
            // Codes 12 to 15 are strict and inclusive above and below the mean; 16 to 21 test one,
            // two and three deviations above or below it. With the example, 9 meets 18 (at least 5
            // + 4) but not 20 (at least 11).
            switch (ruleType) {
               case 12:
                  return val > avg;
               case 13:
                  return val < avg;
               case 14:
                  return val >= avg;
               case 15:
                  return val <= avg;
               case 16:
                  return val >= avg + std;
               case 17:
                  return val <= avg - std;
               case 18:
                  return val >= avg + 2.0 * std;
               case 19:
                  return val <= avg - 2.0 * std;
               case 20:
                  return val >= avg + 3.0 * std;
               case 21:
                  return val <= avg - 3.0 * std;
               default:
                  return false;
            }
         }
      }
   }

   /**
    * Tests one rule against one cell. With styleId 0 the cell value is compared, dispatched by
    * attrIndex: 8 to 11 rank, 12 to 21 statistics, 36 and 37 text, all others operator compare.
    * Any other styleId evaluates the rule value as a formula at the cell itself and uses its
    * truth.
    */
   private static boolean matchesRule(Worksheet worksheet, int row, int col, CellItem rule, int startRow, int startCol) {
      if (rule == null) {
         return false;
      } else if (rule.getStyleId() == 0) {
         // A merged cell reads its value from the merge's top-left cell, so every cell of the
         // merge gets the same answer.
         BasicRange mergeRange = worksheet.getMergeCell(row, col);
         int actualRow = row;
         int actualCol = col;
         if (mergeRange != null) {
            actualRow = mergeRange.getStartRow();
            actualCol = mergeRange.getStartColumn();
         }

         Object value = worksheet.getCellValue(actualRow, actualCol);
         int ruleType = rule.getAttrIndex();
         boolean dateOrText = false;
         if (ruleType >= 8 && ruleType <= 11) {
            return matchTopBottom(value, rule, worksheet, actualRow, actualCol, ruleType, startRow, startCol);
         } else if (ruleType >= 12 && ruleType <= 21) {
            return matchStatistic(value, rule, worksheet, actualRow, actualCol, ruleType);
         } else if (ruleType != 36 && ruleType != 37) {
            // An empty cell is compared as ColorUtil.EMPTY_LONG with dateOrText set, so
            // compareByOperator can substitute a base that matches the bound's type.
            if (value == null) {
               dateOrText = true;
               value = ColorUtil.EMPTY_LONG;
            } else {
               if (value instanceof CaptionValue) {
                  value = ((CaptionValue)value).getValue();
               }

               if (value instanceof SheetFormula) {
                  SheetFormula sfVal = (SheetFormula)value;
                  if (sfVal.getValueType() == 2752512) {
                     return false;
                  }

                  value = sfVal.getValue();
               }

               if (value instanceof ComposeElement) {
                  value = SheetUtils.getPlainText((ComposeElement)value);
               }
            }

            // Only Long, Double, String, Boolean and Integer values go on to comparison; anything
            // else, such as an error result, does not match.
            if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Integer)) {
               return false;
            } else {
               return matchCompare(value, rule, worksheet, actualRow, actualCol, dateOrText, startRow, startCol);
            }
         } else {
            return matchText(value, rule, worksheet, actualRow, actualCol, ruleType);
         }
      } else {
         // Evaluated with the unmerged row and col, so a relative formula moves with each cell of
         // the range.
         Object value = rule.getValue();
         if (value instanceof SheetFormula) {
            value = evaluateFormula(worksheet, (SheetFormula)value, startRow, startCol, row, col);
         }

         return isTrueValue(value);
      }
   }

   private static void swapRules(Vector<RangeSelection> holders, int i, int j) {
      RangeSelection temp = holders.get(i);
      holders.setElementAt(holders.get(j), i);
      holders.setElementAt(temp, j);
   }

   /**
    * Insertion sort by owner position, largest first, so the lowest position ends up last. Equal
    * positions are never swapped, so their order is kept; for example positions 1, 3, 2 become 3,
    * 2, 1.
    */
   private static void sortRules(Vector<RangeSelection> holders) {
      if (holders != null) {
         int size = holders.size();
         if (size > 0) {
            for(int i = 0; i < size; ++i) {
               for(int j = i; j > 0; --j) {
                  CellItem previous = holders.get(j - 1).getOwner();
                  CellItem current = holders.get(j).getOwner();
                  if (previous.getPos() < current.getPos()) {
                     swapRules(holders, j, j - 1);
                  }
               }
            }
         }
      }
   }

   /**
    * Gives one entry per non-null rule item of each format that overlaps range. Each entry holds
    * its own Vector with all of the format's ranges. Items are neither tested against cells nor
    * trimmed by position, and the result is empty rather than null when nothing overlaps.
    */
   public static Vector<RangeSelection> findRulesInRange(Worksheet worksheet, BasicRange range) {
      Vector<ConditionalFormat> formats = worksheet.getConditionalFormatVector();
      Vector result = new Vector();
      if (formats != null) {
         int size = formats.size();
         if (size != 0) {
            for(int i = 0; i < size; ++i) {
               ConditionalFormat format = formats.elementAt(i);
               int type = format.getRangeOverlapType(range);
               if (type > 0) {
                  CellItem[] items = format.getRuleData().getItems();
                  if (items != null) {
                     int length = items.length;
                     if (length > 0) {
                        for(int j = 0; j < length; ++j) {
                           if (items[j] != null) {
                              Vector<BasicRange> tempRangeList = new Vector();
                              BasicRange[] tempRanges = format.getRanges();

                              for(BasicRange range1 : tempRanges) {
                                 tempRangeList.add(range1);
                              }

                              result.add(new RangeSelection(tempRangeList, items[j], 0));
                           }
                        }
                     }
                  }
               }
            }

            return result;
         }
      }

      return result;
   }

   /**
    * Starts from the attribute object returned by ViewCellAttr.getDCellAttr(5) and fills it; the
    * caller must use the returned object.
    */
   public static DCellAttr getCellAttr(Worksheet worksheet, int row, int col) {
      DCellAttr attr = ViewCellAttr.getDCellAttr(5);
      return fillCellAttr(worksheet, row, col, attr);
   }

   /**
    * Resets only fill and font color, then layers them from the book default, the cell's own
    * attribute and each rule entry in the order getRuleEntries leaves them.
    */
   public static DCellAttr fillColorAttr(Worksheet worksheet, int row, int col, DCellAttr attr) {
      SpreadsheetBook book = worksheet.getBook();
      Vector<RangeSelection> holders = getRuleEntries(worksheet, row, col, 0);
      attr.hasFillEffect = false;
      attr.fillIndex = 0;
      attr.hasFGround = false;
      attr.fontColor = null;
      DCellAttr defAttr = book.getDefAttr();
      if (defAttr.hasFillEffect) {
         attr.hasFillEffect = true;
         attr.fillIndex = defAttr.fillIndex;
      }

      if (defAttr.hasFGround) {
         attr.hasFGround = true;
         attr.fontColor = defAttr.fontColor;
      }

      // A negative index means the cell has no attribute of its own, so the book default stands.
      int attrIndex = worksheet.getEntireAttrIndex(row, col);
      if (attrIndex >= 0) {
         DCellAttr cellAttr = ((EditDispatcher)book.getLibSet()).getCellAttr(attrIndex);
         if (cellAttr != null) {
            if (cellAttr.hasFillEffect) {
               attr.hasFillEffect = true;
               attr.fillIndex = cellAttr.fillIndex;
            }

            if (cellAttr.hasFGround) {
               attr.hasFGround = true;
               attr.fontColor = cellAttr.fontColor;
            }
         }
      }

      if (holders != null) {
         int size = holders.size();

         for(int i = 0; i < size; ++i) {
            RangeSelection holder = holders.get(i);
            CellItem rule = holder.getOwner();
            int styleId = rule.getOrder();
            DCellAttr holderAttr;
            // A positive order is taken as a style id in the book's attribute library and is
            // checked before the type. For other orders, types 0 and 1 paint a computed color, and
            // other types use the sheet's view attribute only when order is -1; otherwise they are
            // skipped.
            if (styleId >= 1) {
               holderAttr = book.getLibSet().getCellAttr(styleId);
            } else {
               if (rule.getType() != 0 && rule.getType() != 1) {
                  if (styleId != -1) {
                     continue;
                  }

                  holderAttr = worksheet.getViewAttribute(row, col);
               } else {
                  Color color = resolveColorScale(worksheet, row, col, holder);
                  if (color != null) {
                     attr.setBackground(book, color);
                  }
                  continue;
               }
            }

            attr.add(holderAttr);
         }
      }

      return attr;
   }

   /**
    * Same layering as fillColorAttr but for the whole attribute: cleared, then the full book
    * default, then the cell's attribute, then the rule entries.
    */
   public static DCellAttr fillCellAttr(Worksheet worksheet, int row, int col, DCellAttr attr) {
      SpreadsheetBook book = worksheet.getBook();
      Vector<RangeSelection> holders = getRuleEntries(worksheet, row, col, 0);
      attr.clear();
      attr.add(book.getDefAttr());
      int attrIndex = worksheet.getEntireAttrIndex(row, col);
      if (attrIndex >= 0) {
         // getAttr may return a different object from the one passed in; attr is then switched to
         // it, which is why callers must use the return value rather than their own instance.
         DCellAttr cellAttr = ((EditDispatcher)book.getLibSet()).getAttr(attrIndex, attr);
         if (cellAttr != null) {
            attr = cellAttr;
         }
      }

      if (holders != null) {
         int size = holders.size();

         for(int i = 0; i < size; ++i) {
            RangeSelection holder = holders.get(i);
            CellItem rule = holder.getOwner();
            int styleId = rule.getOrder();
            DCellAttr holderAttr;
            if (styleId >= 1) {
               holderAttr = book.getLibSet().getCellAttr(styleId);
            } else {
               if (rule.getType() != 0 && rule.getType() != 1) {
                  if (styleId != -1) {
                     continue;
                  }

                  holderAttr = worksheet.getViewAttribute(row, col);
               } else {
                  Color color = resolveColorScale(worksheet, row, col, holder);
                  if (color != null) {
                     attr.setBackground(book, color);
                  }
                  continue;
               }
            }

            attr.add(holderAttr);
         }
      }

      return attr;
   }

   /**
    * Mode 0 keeps matching ordinary rules plus the lowest-positioned type 0/1 item per range.
    * Modes 1 and 2 additionally keep the lowest-positioned type 2 and type 3 items. Any other mode
    * gives null, as does a cell that no format contains.
    */
   public static synchronized Vector<RangeSelection> getRuleEntries(Worksheet worksheet, int row, int col, int mode) {
      if (mode != 0 && mode != 1 && mode != 2) {
         return null;
      } else {
         Vector<ConditionalFormat> formats = worksheet.getConditionalFormatVector();
         Vector<ConditionalFormat> formatList = filterRules(formats, row, col);
         if (formatList == null) {
            return null;
         } else {
            Vector<RangeSelection> result = new Vector();

            for(ConditionalFormat format : formatList) {
               CellItemList cellItemList = format.getRuleData();
               if (cellItemList != null) {
                  CellItem[] items = cellItemList.getItems();
                  if (items != null) {
                     int length = items.length;
                     if (length > 0) {
                        for(BasicRange range : format.getRanges()) {
                           if (!range.contains(row, col)) {
                              continue;
                           }

                           int startRow = range.getStartRow();
                           int endRow = range.getEndRow();
                           int startCol = range.getStartColumn();
                           int endCol = range.getEndColumn();
                           // per range, only the lowest-positioned rule of type 3, of type 2 and of types 0/1 is kept
                           CellItem latestColorBar = null;
                           CellItem latestIconSet = null;
                           CellItem latestDataBar = null;

                           for(int i = 0; i < length; ++i) {
                              // Each entry made below gets a fresh copy of the single containing
                              // range, so its minRow and minColumn later give that range's own
                              // anchor.
                              int type = items[i].getType();
                              if (mode == 1 || mode == 2) {
                                 if (type == 2) {
                                    if (latestIconSet == null || items[i].getPos() < latestIconSet.getPos()) {
                                       latestIconSet = items[i];
                                    }
                                 } else if (type == 3 && (latestColorBar == null || items[i].getPos() < latestColorBar.getPos())) {
                                    latestColorBar = items[i];
                                 }
                              }

                              // In mode 0, items of types 2 and 3 are kept out of this branch; in
                              // modes 1 and 2 every item enters, and the inner checks still keep
                              // types 2 and 3 out.
                              if ((mode == 0 || mode == 2) && type != 3 && type != 2 || mode == 1) {
                                 if (type != 0 && type != 1) {
                                    // Only here is a rule tested against the cell, anchored at
                                    // this range's start so relative formulas shift per range;
                                    // entries for types 0 to 3 are added without a test.
                                    if (type != 3 && type != 2 && matchesRule(worksheet, row, col, items[i], startRow, startCol)) {
                                       Vector<BasicRange> tempRangeList = new Vector();
                                       tempRangeList.add(new BasicRange(startRow, startCol, endRow, endCol));
                                       result.add(new RangeSelection(tempRangeList, items[i], 0));
                                    }
                                 } else if (latestDataBar == null || items[i].getPos() < latestDataBar.getPos()) {
                                    latestDataBar = items[i];
                                 }
                              }
                           }

                           if (latestDataBar != null) {
                              Vector<BasicRange> tempRangeListX = new Vector();
                              tempRangeListX.add(new BasicRange(startRow, startCol, endRow, endCol));
                              result.add(new RangeSelection(tempRangeListX, latestDataBar, 0));
                           }

                           if (latestIconSet != null) {
                              Vector<BasicRange> tempRangeListX = new Vector();
                              tempRangeListX.add(new BasicRange(startRow, startCol, endRow, endCol));
                              result.add(new RangeSelection(tempRangeListX, latestIconSet, 0));
                           }

                           if (latestColorBar != null) {
                              Vector<BasicRange> tempRangeListX = new Vector();
                              tempRangeListX.add(new BasicRange(startRow, startCol, endRow, endCol));
                              result.add(new RangeSelection(tempRangeListX, latestColorBar, 0));
                           }
                        }
                     }
                  }
               }
            }

            // After the sort, the lowest position is last. Scanning back from the end, the first
            // visible entry found stops the scan, and every entry before it is removed. Positions
            // 5, 3, 2, 1 with visibility yes, no, yes, no keep 2 and 1. If no entry is visible,
            // nothing is removed.
            int size = result.size();
            if (size > 0) {
               sortRules(result);

               for(int i = size - 1; i >= 0; --i) {
                  RangeSelection holderX = result.get(i);
                  boolean visible = holderX.getOwner().isVisible();
                  if (visible) {
                     for(int j = i - 1; j >= 0; --j) {
                        result.removeElementAt(j);
                     }
                     break;
                  }
               }
            }

            return result;
         }
      }
   }

   /**
    * Returns null, never an empty Vector, when formats is null or no format contains the cell;
    * getRuleEntries turns that into its own null result.
    */
   private static Vector<ConditionalFormat> filterRules(Vector<ConditionalFormat> formats, int row, int col) {
      int size = formats == null ? 0 : formats.size();
      Vector<ConditionalFormat> result = null;

      for(int i = 0; i < size; ++i) {
         ConditionalFormat format = formats.get(i);
         boolean contains = format.containsCell(row, col);
         if (contains) {
            if (result == null) {
               result = new Vector();
            }

            result.add(format);
         }
      }

      return result;
   }

   /**
    * Uses mode 1 entries and reads the cell directly, without redirecting to a merge anchor. Only
    * type 3 entries are tried, in list order; the first index above zero wins, so an index of 0 is
    * treated like no icon. Returns -1 when nothing applies or the value is not a number.
    */
   public static int findIconSetIndex(Worksheet worksheet, int row, int col) {
      Vector<RangeSelection> holders = getRuleEntries(worksheet, row, col, 1);
      if (holders == null) {
         return -1;
      } else {
         Object cellValue = unwrapValue(worksheet.getCellValue(row, col));
         if (!(cellValue instanceof Number)) {
            return -1;
         } else {
            double value = ((Number)cellValue).doubleValue();

            for(RangeSelection holder : holders) {
               if (holder.getOwner().getType() == 3) {
                  int result = findIconSetIndexFor(worksheet, value, row, col, holder);
                  if (result > 0) {
                     return result;
                  }
               }
            }

            return -1;
         }
      }
   }

   /**
    * Walks up to five levels. Each level i supplies a threshold type (getStyleInt), an operator
    * (getColumnInt), where 4 is strict greater and 6 greater-or-equal, and an icon (getLayoutInt).
    * Thresholds are evaluated over the sorted values with the entry's anchor. A cell is given
    * level n's icon when it fails level n-1's test but passes level n's.
    */
   private static int findIconSetIndexFor(Worksheet worksheet, double value, int row, int col, RangeSelection holder) {
      IconSetItem rule = (IconSetItem)holder.getOwner();
      Vector<Object> vector = getNumericValues(worksheet, rule);
      int size = vector == null ? 0 : vector.size();
      if (size <= 0) {
         return -1;
      }

      Double[] array = new Double[size];
      vector.copyInto(array);
      int firstType = rule.getStyleInt(0);
      int operator1 = rule.getColumnInt(0);
      int icon1 = rule.getLayoutInt(0);
      Object threshold1 = ConditionRenderer.evaluateOperand(firstType, rule.getColumnObject(0), array, worksheet, holder.minRow(), holder.minColumn(), row, col);
      if (!(threshold1 instanceof Number)) {
         return -1;
      }

      double bound1 = ((Number)threshold1).doubleValue();
      // Example with three levels, level-one threshold 67 and level-two threshold 33, both using
      // operator 6, and no third threshold: 80 gives icon1, 50 gives icon2 and 10 gives icon3. An
      // operator other than 4 or 6 makes both tests false and leads to -1.
      if (operator1 == 4 && value > bound1 || operator1 == 6 && value >= bound1) {
         return icon1;
      }

      int secondType = rule.getStyleInt(1);
      int operator2 = rule.getColumnInt(1);
      int icon2 = rule.getLayoutInt(1);
      Object threshold2 = ConditionRenderer.evaluateOperand(secondType, rule.getColumnObject(1), array, worksheet, holder.minRow(), holder.minColumn(), row, col);
      if (!(threshold2 instanceof Number)) {
         return -1;
      }

      double bound2 = ((Number)threshold2).doubleValue();
      if ((operator1 == 4 && value <= bound1 || operator1 == 6 && value < bound1)
            && (operator2 == 4 && value > bound2 || operator2 == 6 && value >= bound2)) {
         return icon2;
      }

      // each further level exists only while its threshold is set
      int icon3 = rule.getLayoutInt(2);
      // When the third threshold is null, the rule has only two thresholds, so anything below the
      // second gets icon3 without evaluating further.
      Object threshold3 = rule.getColumnObject(2);
      if (threshold3 == null) {
         if (operator2 == 4 && value <= bound2 || operator2 == 6 && value < bound2) {
            return icon3;
         }
         return -1;
      }

      int thirdType = rule.getStyleInt(2);
      int operator3 = rule.getColumnInt(2);
      Object threshold3Value = ConditionRenderer.evaluateOperand(thirdType, threshold3, array, worksheet, holder.minRow(), holder.minColumn(), row, col);
      if (!(threshold3Value instanceof Number)) {
         return -1;
      }

      double bound3 = ((Number)threshold3Value).doubleValue();
      if ((operator2 == 4 && value <= bound2 || operator2 == 6 && value < bound2)
            && (operator3 == 4 && value > bound3 || operator3 == 6 && value >= bound3)) {
         return icon3;
      }

      Object threshold4 = rule.getColumnObject(3);
      int icon4 = rule.getLayoutInt(3);
      if (threshold4 == null) {
         if (operator3 == 4 && value <= bound3 || operator3 == 6 && value < bound3) {
            return icon4;
         }
         return -1;
      }

      int fourthType = rule.getStyleInt(3);
      int operator4 = rule.getColumnInt(3);
      Object threshold4Value = ConditionRenderer.evaluateOperand(fourthType, threshold4, array, worksheet, holder.minRow(), holder.minColumn(), row, col);
      if (!(threshold4Value instanceof Number)) {
         return -1;
      }

      double bound4 = ((Number)threshold4Value).doubleValue();
      if ((operator3 == 4 && value <= bound3 || operator3 == 6 && value < bound3)
            && (operator4 == 4 && value > bound4 || operator4 == 6 && value >= bound4)) {
         return icon4;
      }

      Object threshold5 = rule.getColumnObject(4);
      int icon5 = rule.getLayoutInt(4);
      if (threshold5 == null) {
         if (operator4 == 4 && value <= bound4 || operator4 == 6 && value < bound4) {
            return icon5;
         }
         return -1;
      }

      int fifthType = rule.getStyleInt(4);
      int operator5 = rule.getColumnInt(4);
      Object threshold5Value = ConditionRenderer.evaluateOperand(fifthType, threshold5, array, worksheet, holder.minRow(), holder.minColumn(), row, col);
      if (!(threshold5Value instanceof Number)) {
         return -1;
      }

      double bound5 = ((Number)threshold5Value).doubleValue();
      if ((operator4 == 4 && value <= bound4 || operator4 == 6 && value < bound4)
            && (operator5 == 4 && value > bound5 || operator5 == 6 && value >= bound5)) {
         return icon5;
      }

      if (operator5 == 4 && value <= bound5 || operator5 == 6 && value < bound5) {
         return icon5;
      }

      return -1;
   }

   /**
    * Copies the effect of every rule overlapping range from worksheet onto the same cell positions
    * of dWk. Rules with a positive order get their style merged into each matching cell's
    * attribute. Types 0 and 1 get a computed background cell by cell, and every other rule is
    * skipped. Unlike getRuleEntries, entries are not trimmed by position or visibility.
    */
   public static void applyRuleStyles(Worksheet worksheet, BasicRange range, Worksheet dWk) {
      Vector<RangeSelection> holders = findRulesInRange(worksheet, range);
      if (holders != null) {
         // Style rules are applied only up to maxDataRow - 1; the color-scale loop below covers
         // the whole intersection.
         int dMaxRow = worksheet.getMaxDataRow() - 1;

         for(RangeSelection holder : holders) {
            CellItem owner = holder.getOwner();
            int attrIndex = owner.getOrder();
            if (attrIndex >= 1) {
               // copy the rule's style into the target book's attribute library
               int ml = SharedAttrLib.copyAttrIndex(worksheet.getBook().getSharedAttrLib(), dWk.getBook().getSharedAttrLib(), 268435484, attrIndex, 0);

               for(BasicRange range1 : holder.getRanges()) {
                  BasicRange checkRange = range1.intersection(range);
                  if (checkRange != null) {
                     int lastRow = Math.min(dMaxRow, checkRange.r1());
                     int c0 = checkRange.c0();
                     int c1 = checkRange.c1();

                     for(int row = checkRange.r0(); row <= lastRow; ++row) {
                        for(int col = c0; col <= c1; ++col) {
                           // Matching uses the source sheet and the rule range's own start as
                           // anchor; the target attribute is then rebuilt by appendMerge from its
                           // current index and the copied style.
                           if (matchesRule(worksheet, row, col, holder.getOwner(), range1.r0(), range1.c0())) {
                              int cellAttrIndex = dWk.getEntireAttrIndex(row, col);
                              dWk.setAttrIndex(row, col, ((EditDispatcher)dWk.getLibSet()).appendMerge(cellAttrIndex, ml, (short)255), 0);
                           }
                        }
                     }
                  }
               }
               continue;
            }

            // Color-scale entries come from findRulesInRange, so each carries all of its format's
            // ranges and resolveColorScale anchors at their smallest row and column.
            if (owner.getType() != 0 && owner.getType() != 1) {
               continue;
            }

            for(BasicRange range1 : holder.getRanges()) {
               BasicRange rule = range1.intersection(range);
               if (rule != null) {
                  for(int r = rule.r0(); r <= rule.r1(); ++r) {
                     for(int c = rule.c0(); c <= rule.c1(); ++c) {
                        Color colorX = resolveColorScale(worksheet, r, c, holder);
                        if (colorX != null) {
                           DCellAttr tempAttr = new DCellAttr();
                           tempAttr.setBackground(dWk.getBook(), colorX);
                           CellAttrUtil.applyRangeAttrWithFit(dWk.getBook(), dWk, r, c, r, c, tempAttr, 0);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Computes a color-scale fill for a cell, or null when the item is not a GradientColorItem,
    * there are no numbers, the cell is not numeric or a threshold does not resolve to a number.
    * The min point comes from getStyleId, getAttrIndex, getValue and getStartColor; the mid from
    * getStartLevel, getFormula and getEndColor; the max from getSteps, getDirection, getMark and
    * getStopColor.
    */
   public static Color resolveColorScale(Worksheet worksheet, int row, int col, RangeSelection holder) {
      if (!(holder.getOwner() instanceof GradientColorItem)) {
         return null;
      }

      GradientColorItem colorBar = (GradientColorItem)holder.getOwner();
      int startRow = holder.minRow();
      int startCol = holder.minColumn();
      Vector<Object> vector = getNumericValues(worksheet, colorBar);
      int size = vector == null ? 0 : vector.size();
      if (size <= 0) {
         return null;
      }

      Double[] array = new Double[size];
      vector.copyInto(array);
      BasicRange mergeRange = worksheet.getMergeCell(row, col);
      int actualRow = row;
      int actualCol = col;
      if (mergeRange != null) {
         actualRow = mergeRange.getStartRow();
         actualCol = mergeRange.getStartColumn();
      }

      // Read from the merge's top-left cell, so a merged area shows one color.
      Object cellValue = unwrapValue(worksheet.getCellValue(actualRow, actualCol));
      if (!(cellValue instanceof Number)) {
         return null;
      }

      double cellData = ((Number)cellValue).doubleValue();

      // midpoint, used only by three-color scales
      Color midColor = colorBar.getEndColor();
      Object midObj;
      // Mid type 0 takes the number as stored, 1 a resolved value, 8 a percent of the finite
      // min-to-max span, and 9 a percentile. Each result is boxed to Double because the later
      // bounds are read with (Double) casts.
      if (midColor != null && colorBar.getType() == 1) {
         int midType = colorBar.getStartLevel();
         midObj = colorBar.getFormula();
         if (midType == 0) {
            if (!(midObj instanceof Number)) {
               return null;
            }

            midObj = ((Number)midObj).doubleValue();
         } else if (midType == 1) {
            Object newMid = resolveOperand(worksheet, midObj, startRow, startCol, actualRow, actualCol);
            if (!(newMid instanceof Number)) {
               return null;
            }

            midObj = ((Number)newMid).doubleValue();
         } else if (midType == 8) {
            Object newMid = resolveOperand(worksheet, midObj, startRow, startCol, actualRow, actualCol);
            if (!(newMid instanceof Number)) {
               return null;
            }

            // Percent example: finite values from 0 to 200 with 25 gives 0 + 200 * 0.25 = 50.
            double per = ((Number)newMid).doubleValue() / 100.0;
            double tempMin = minFinite(array);
            midObj = tempMin + (maxFinite(array) - tempMin) * per;
         } else if (midType == 9) {
            Object newMid = resolveOperand(worksheet, midObj, startRow, startCol, actualRow, actualCol);
            if (!(newMid instanceof Number)) {
               return null;
            }

            midObj = percentileValue(array, ((Number)newMid).doubleValue() / 100.0);
         }
      } else {
         midObj = null;
      }

      // A fixed value or percentile max returns the stop color outright once the cell reaches it.
      // Max type 0 with kind 39 uses the largest finite value, and kind 6 a resolved value.
      int maxType = colorBar.getSteps();
      int maxKind = colorBar.getDirection();
      Object maxObj = colorBar.getMark();
      Color maxColor = colorBar.getStopColor();
      // 2: the highest value lies below the midpoint, 1: the lowest value lies above it
      int flipMode;
      if (maxType != 0) {
         if (maxType == 1) {
            Object newMax = resolveOperand(worksheet, maxObj, startRow, startCol, actualRow, actualCol);
            if (!(newMax instanceof Number)) {
               return null;
            }

            double max = ((Number)newMax).doubleValue();
            if (cellData >= max) {
               return maxColor;
            }

            maxObj = max;
         } else if (maxType == 8) {
            Object newMax = resolveOperand(worksheet, maxObj, startRow, startCol, actualRow, actualCol);
            if (!(newMax instanceof Number)) {
               return null;
            }

            double per = ((Number)newMax).doubleValue() / 100.0;
            double tempMin = minFinite(array);
            maxObj = tempMin + (maxFinite(array) - tempMin) * per;
         } else if (maxType == 9) {
            Object newMax = resolveOperand(worksheet, maxObj, startRow, startCol, actualRow, actualCol);
            if (!(newMax instanceof Number)) {
               return null;
            }

            double max = percentileValue(array, ((Number)newMax).doubleValue() / 100.0);
            if (cellData >= max) {
               return maxColor;
            }

            maxObj = max;
         }

         flipMode = 0;
      } else if (maxKind == 39) {
         // If the largest value lies below the midpoint, flipMode 2 stops the early return, so the
         // cell is interpolated instead of taking the stop color.
         Double max = maxFinite(array);
         if (midObj instanceof Number && max < (Double)midObj) {
            flipMode = 2;
         } else {
            flipMode = 0;
         }

         if (flipMode != 2 && cellData >= max) {
            return maxColor;
         }

         maxObj = max;
      } else {
         if (maxKind == 6) {
            Object newMax = resolveOperand(worksheet, maxObj, startRow, startCol, actualRow, actualCol);
            if (!(newMax instanceof Number)) {
               return null;
            }

            double max = ((Number)newMax).doubleValue();
            if (cellData >= max) {
               return maxColor;
            }

            maxObj = max;
         }

         flipMode = 0;
      }

      // The min side mirrors the max side: fixed values and percentiles return the start color at
      // or below them, kind 38 uses the smallest finite value, and kind 7 a resolved value.
      int minType = colorBar.getStyleId();
      int minKind = colorBar.getAttrIndex();
      Object minObj = colorBar.getValue();
      Color minColor = colorBar.getStartColor();
      if (minType != 0) {
         if (minType == 1) {
            Object newMin = resolveOperand(worksheet, minObj, startRow, startCol, actualRow, actualCol);
            if (!(newMin instanceof Number)) {
               return null;
            }

            double min = ((Number)newMin).doubleValue();
            if (cellData <= min) {
               return minColor;
            }

            minObj = min;
         } else if (minType == 8) {
            Object newMin = resolveOperand(worksheet, minObj, startRow, startCol, actualRow, actualCol);
            if (!(newMin instanceof Number)) {
               return null;
            }

            double per = ((Number)newMin).doubleValue() / 100.0;
            double tempMin = minFinite(array);
            minObj = tempMin + (maxFinite(array) - tempMin) * per;
         } else if (minType == 9) {
            Object newMin = resolveOperand(worksheet, minObj, startRow, startCol, actualRow, actualCol);
            if (!(newMin instanceof Number)) {
               return null;
            }

            double min = percentileValue(array, ((Number)newMin).doubleValue() / 100.0);
            if (cellData <= min) {
               return minColor;
            }

            minObj = min;
         }
      } else if (minKind == 38) {
         // flipMode 1 is set only when the smallest value lies above the midpoint, and it stops
         // the early return of the start color.
         Double min = minFinite(array);
         if (midObj instanceof Number && min > (Double)midObj) {
            flipMode = 1;
         }

         if (flipMode != 1 && cellData <= min) {
            return minColor;
         }

         minObj = min;
      } else if (minKind == 7) {
         Object newMin = resolveOperand(worksheet, minObj, startRow, startCol, actualRow, actualCol);
         if (!(newMin instanceof Number)) {
            return null;
         }

         double min = ((Number)newMin).doubleValue();
         if (cellData <= min) {
            return minColor;
         }

         minObj = min;
      }

      // For three colors, cells at or below the midpoint blend start to end color and cells above
      // it blend end to stop color; for two colors, start blends to stop. flipMode 2 replaces the
      // upper limit with max below the midpoint, and flipMode 1 replaces the lower limit with min
      // above it.
      Color fromColor = minColor;
      Color toColor = midColor;
      double lower;
      double upper;
      if (midObj != null) {
         if (cellData <= (Double)midObj) {
            lower = (Double)minObj;
            upper = (Double)(flipMode != 2 ? midObj : maxObj);
         } else {
            lower = (Double)(flipMode != 1 ? midObj : minObj);
            upper = (Double)maxObj;
            fromColor = midColor;
            toColor = maxColor;
         }
      } else {
         lower = (Double)minObj;
         upper = (Double)maxObj;
         toColor = maxColor;
      }

      return interpolateColor(fromColor, toColor, cellData, lower, upper);
   }

   /**
    * Blends each channel linearly by where t sits between min and max, truncating toward zero.
    * Black to (200, 100, 50) over 0..10 at t = 5 gives (100, 50, 25). The end checks come first,
    * so min equal to max never divides.
    */
   public static Color interpolateColor(Color c1, Color c2, double t, double min, double max) {
      if (t <= min) {
         return c1;
      } else if (t >= max) {
         return c2;
      } else {
         int r1 = c1.getRed();
         int g1 = c1.getGreen();
         int b1 = c1.getBlue();
         int r2 = c2.getRed();
         int g2 = c2.getGreen();
         int b2 = c2.getBlue();
         double ratio = (t - min) / (max - min);
         int r = r1 + (int)((double)(r2 - r1) * ratio);
         int g = g1 + (int)((double)(g2 - g1) * ratio);
         int b = b1 + (int)((double)(b2 - b1) * ratio);
         r = r > 255 ? r % 255 : r;
         g = g > 255 ? g % 255 : g;
         b = b > 255 ? b % 255 : b;
         return new Color(r, g, b);
      }
   }

   /**
    * Expects a non-empty array sorted ascending and walks back past infinite values: 1, 5, +Inf
    * gives 5. If every value is infinite, the last one is returned.
    */
   public static double maxFinite(Double[] array) {
      int n = array.length - 1;
      Double val = array[n];

      int i;
      for(i = n; i >= 0 && Double.isInfinite(array[i]); --i) {
      }

      return i >= 0 ? array[i] : val;
   }

   /**
    * Mirror of maxFinite from the front: -Inf, 2, 7 gives 2; if all are infinite, the first is
    * returned.
    */
   public static double minFinite(Double[] array) {
      int n = array.length;
      Double val = array[0];

      int i;
      for(i = 0; i < n && Double.isInfinite(array[i]); ++i) {
      }

      return i < n ? array[i] : val;
   }

   /**
    * Until this is called, every lookup keeps returning the numbers and texts gathered on the
    * first call for each rule, even after cells or rules change.
    */
   public static void clearCaches() {
      numericCache.clear();
      textCache.clear();
   }

   /**
    * Reads the position of the last item of each format; a position of 1 returns at once,
    * otherwise the smallest found is returned. No formats gives 0. Each format is expected to have
    * rule data with at least one item.
    */
   public static int getTopPriority(Worksheet worksheet) {
      Vector<ConditionalFormat> formats = worksheet.getConditionalFormatVector();
      if (formats == null) {
         return 0;
      } else {
         int len = formats.size();
         int topOrder = 0;

         for(int i = 0; i < len; ++i) {
            ConditionalFormat format = formats.get(i);
            CellItemList cellItemList = format.getRuleData();
            CellItem[] items = cellItemList.getItems();
            int temp = items[items.length - 1].getPos();
            if (temp == 1) {
               return temp;
            }

            if (i == 0 || temp < topOrder) {
               topOrder = temp;
            }
         }

         return topOrder;
      }
   }

   /**
    * Linear interpolation between closest ranks on a non-empty array, which is sorted in place
    * first; p outside 0 to 1 gives NaN. Example: 10, 20, 30, 40, 50 with p = 0.3 gives index 1.2,
    * so 30 * 0.2 + 20 * 0.8 = 22. With p = 1 the index is the last, and 50 is returned as is.
    */
   public static double percentileValue(Double[] sortedValues, double p) {
      if (!(p < (double)0.0F) && !(p > (double)1.0F)) {
         Arrays.sort(sortedValues);
         int n = sortedValues.length - 1;
         double idx = p * (double)n;
         int lower = (int)idx;
         int upper = lower + 1;
         if (upper > n) {
            return sortedValues[lower];
         } else {
            double weight = idx - (double)lower;
            return (double)sortedValues[upper] * weight + (double)sortedValues[lower] * ((double)1.0F - weight);
         }
      } else {
         return Double.NaN;
      }
   }
}
