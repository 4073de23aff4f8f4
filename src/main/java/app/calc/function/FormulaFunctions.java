package app.calc.function;

import app.formula.parser.FormulaParser2;
import emo.commonkit.ColorUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss1.data.EDouble;
import emo.ss.filter.CalcServices;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FormulaFunctions {
   /**
    * product clears this before it starts; product and productOfToken set it as soon as one number
    * is multiplied in, and product pushes 0 instead of the neutral 1 when it is still false at the
    * end.
    */
   private boolean hasValue;   //为了区分product整个列为空的返回值
   /**
    * Owning evaluator; every result and error leaves through it, and it lends the pooled EDouble
    * and MatrixToken objects.
    */
   private FormulaEvaluator2 context;
   /**
    * The owner's tokenResolver, taken once in the constructor; it evaluates argument tokens and
    * supplies the shared tokenStack and valueStack iterators, the resultBuffer scanner and the
    * DoubleStack.
    */
   private FormulaEvaluator state;
   /**
    * True only while subtotal forwards its arguments; sumOfToken and productOfToken pass it to
    * their range scans.
    */
   private boolean inArray;
   /**
    * Last number that sumOfToken added from a cell or range walk; sumRange zeroes it first and
    * compares the final sum against it.
    */
   private double lastValue;
   /**
    * Comparison code left by the latest evaluateCriterion call: 0 for no prefix, 1 for "=", 2 for
    * ">", 3 for ">=", 4 for "<", 5 for "<=" and 6 for "<>". Callers copy it at once because
    * parsing the next criterion overwrites it.
    */
   private int criteriaOp;
   /**
    * Set by subtotal when its function number is above 100 and cleared when the forwarded call
    * returns; it is passed to the range scans in sumOfToken and productOfToken.
    */
   private boolean ignoreHidden;

   /**
    * The resolver is taken from the owner here, so a later change to owner.tokenResolver is not
    * seen by this instance.
    */
   FormulaFunctions(FormulaEvaluator2 owner) {
      this.context = owner;
      this.state = owner.tokenResolver;
   }

   /**
    * Arguments come in (range, criterion) pairs. The result is the number of positions, walked in
    * the first range's order, at which every range's value matches its own criterion. All ranges
    * must share the first one's row and column counts; an odd argument count, a non-range or a
    * mismatched shape gives 7, an error token in a range slot pushes that error, and a criterion
    * for which isNullError holds gives 14.
    */
   private void countIfs(DoorsWorkbook book, ArrayList<CToken> tokens) {
      int tokenCount = tokens.size();
      if (tokenCount % 2 != 0) {
         setError((short) 7);
      } else {
         // hasBaseShape stays false until the first range fixes rows and cols, which every later
         // range must then equal.
         boolean hasBaseShape = false;
         int optionCount = tokenCount / 2;
         CellRangeIterator[] ranges = new CellRangeIterator[optionCount];
         Object[] ringItems = new Object[optionCount];
         int[] items = new int[optionCount];
         Worksheet sheet = state.getSheetFor(book);
         int rows = -1;
         int cols = -1;

         for(int i = 0; i < optionCount; ++i) {
            int j = i * 2;
            CToken cpp = tokens.get(j);
            short type = cpp.getType();
            if (FormulaUtil.isErrorToken(type)) {
               setError(type);
               return;
            }

            if (!FormulaUtil.isRangeType(type)) {
               setError((short) 7);
               return;
            }

            int rowCount = FormulaUtil.rowCount(cpp);
            int colCount = FormulaUtil.columnCount(cpp);
            if (hasBaseShape) {
               if (rowCount != rows || colCount != cols) {
                  setError((short) 7);
                  return;
               }
            } else {
               rows = rowCount;
               cols = colCount;
               hasBaseShape = true;
            }

            // The first two ranges reuse the resolver's tokenStack and valueStack; from the third
            // pair on each range gets a new CellRangeIterator, so no two ranges share one
            // iterator.
            if (i == 0) {
               ranges[0] = state.tokenStack;
            } else if (i == 1) {
               ranges[1] = state.valueStack;
            } else {
               ranges[i] = new CellRangeIterator();
            }

            // evaluateCriterion sets criteriaOp as a side effect, and it is copied into items[i]
            // before the next pair is parsed.
            Object criterion = evaluateCriterion(sheet, tokens.get(j + 1));
            if (!FormulaUtil.isNullError(criterion)) {
               ringItems[i] = criterion;
               items[i] = criteriaOp;
               // noCriteria is true when the criterion came back null with operator 0 or 1, as for
               // empty text or a bare "="; in that case startIteration gets false as its last
               // flag.
               boolean noCriteria = items[i] <= 1 && ringItems[i] == null;
               // A false return from startIteration on any range ends the call with a count of 0.
               if (!ranges[i].startIteration(sheet, cpp, false, false, !noCriteria)) {
                  setNumber(0.0D);
                  return;
               }
            } else {
               setError((short) 14);
               return;
            }
         }

         // ranges[0] drives the walk; its current row and column are used to fetch the value at
         // the same place in every range, itself included.
         CellRangeIterator required = ranges[0];
         // One borrowed EDouble holds any number parsed from text; it is overwritten for each
         // value, which works because every value is compared before the next one is read.
         EDouble number = borrowNumber();
         double count = 0.0D;

         // The loop reads the first position before calling next, so it relies on startIteration
         // having placed the iterator on its first cell.
         for(boolean more = true; more; more = required.next()) {
            int row = required.getRowIndex();
            int col = required.getColumnIndex();
            boolean match = true;

            for(int o = 0; o < optionCount; ++o) {
               Object value = ranges[o].getElement(row, col);
               if (FormulaUtil.isNullError(value)) {
                  setError((short) 14);
                  return;
               }

               // Text that starts like a number and parses is compared as that number; all other
               // text is lower-cased to match the lower-cased text criteria from
               // evaluateCriterion. Example: "12" becomes 12.0 and "Abc" becomes "abc".
               if (value instanceof String) {
                  String sv = (String)value;
                  if (sv.length() > 0 && CriteriaMatcher.isNumberStart(sv.charAt(0))) {
                     double parsed = FormulaParser2.parseNumber(sv, sheet);
                     if (!Double.isNaN(parsed)) {
                        number.value = parsed;
                        value = number;
                     } else {
                        value = sv.toLowerCase();
                     }
                  } else {
                     value = sv.toLowerCase();
                  }
               }

               // One failed criterion is enough to reject the position, so the remaining ranges
               // are not read for it.
               if (!CriteriaMatcher.matches(items[o], ringItems[o], value)) {
                  match = false;
                  break;
               }
            }

            if (match) {
               count += 1.0D;
            }
         }

         setNumber(count);
      }
   }

   /**
    * Pushes uniform values in [0, 1) from Math.random: one number when there is no array range or
    * it is 1x1, otherwise a matrix with an independent value per cell.
    */
   private void random() {
      BasicRange aoi = context.getArrayRange();
      int cols;
      int rows;
      if (aoi != null) {
         // Despite the names, cols holds the array range's row count and rows its column count;
         // newMatrix receives them in that order, so a 3-row, 2-column range gets a 3x2 matrix.
         cols = aoi.getEndRow() - aoi.getStartRow() + 1;
         rows = aoi.getEndColumn() - aoi.getStartColumn() + 1;
      } else {
         cols = 1;
         rows = 1;
      }

      if (cols == 1 && rows == 1) {
         setNumber(Math.random());
      } else {
         MatrixToken matrix = newMatrix(cols, rows);

         for(int i = 0; i < cols; ++i) {
            for(int j = 0; j < rows; ++j) {
               EDouble number = borrowNumber();
               number.value = Math.random();
               matrix.setObject(i, j, number);
            }
         }

         setMatrixResult(matrix);
      }
   }

   /**
    * Cosecant as 1 / sin(value). Zero gives 8 and a magnitude of 2^27 or more gives 12. Example:
    * pi/2 gives 1.
    */
   private void csc(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         short errCode = 0;
         if (value == 0.0D) {
            errCode = 8;
         } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -1.0D * Math.pow(2.0D, 27.0D))) {
            double cosecant = 1.0D / Math.sin(value);
            setNumber(cosecant);
         } else {
            errCode = 12;
         }

         if (errCode != 0) {
            setError(errCode);
         }
      }

   }

   /**
    * Random whole number between two bounds. Exactly two arguments are needed (fewer give 9, more
    * give 7), and an end below the start gives 12.
    */
   private void randBetween(ArrayList<CToken> tokens) {
      short errCode = 0;
      int argsCount = tokens.size();
      if (argsCount < 2) {
         errCode = 9;
      } else if (argsCount > 2) {
         errCode = 7;
      }

      if (errCode != 0) {
         setError(errCode);
      } else {
         double start = toNumber(tokens.get(0));
         if (!Double.isNaN(start)) {
            double end = toNumber(tokens.get(1));
            if (!Double.isNaN(end)) {
               if (end < start) {
                  setError((short) 12);
               } else {
                  double result;
                  double upper;
                  double lower;
                  // When both bounds round up to the same integer there is one candidate: (1.2,
                  // 1.8) gives 2. Otherwise the bounds narrow to whole numbers inside them, so
                  // (1.5, 4.2) gives lower 2 and upper 4. Because ceil(end) exceeds ceil(start) in
                  // that case, floor(end) is at least ceil(start), so upper never falls below
                  // lower.
                  if (Math.ceil(end) == Math.ceil(start)) {
                     upper = Math.ceil(end);
                     lower = upper;
                  } else {
                     upper = Math.floor(end);
                     lower = Math.ceil(start);
                  }

                  if (upper == lower) {
                     result = upper;
                  } else {
                     // Math.rint rounds the uniform draw to the nearest integer, so with lower 2
                     // and upper 4 the results are 2, 3 or 4, the two end values each drawn from
                     // half-width slices.
                     result = Math.random() * (upper - lower) + lower;
                  }

                  setNumber(Math.rint(result));
               }
            }
         }
      }
   }

   /**
    * Hyperbolic cosecant 1 / sinh(value), with sinh built from one Math.exp call. Zero gives 8 and
    * a magnitude of 2^27 or more gives 12. Example: 1 gives about 0.8509.
    */
   private void csch(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value == 0.0D) {
            setError((short) 8);
         } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -1.0D * Math.pow(2.0D, 27.0D))) {
            double e = Math.exp(value);
            // When exp overflows, e is infinite and 1/e is 0, so the result becomes a signed zero
            // instead of an error; 800 gives 0.
            double res = 1.0D / (0.5D * (e - 1.0D / e));
            setNumber(res);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Builds the plain Roman numeral greedily, then rewrites known digit groups into shorter
    * subtractive forms by the options level. Callers keep num in [0, 4000), and 0 gives "".
    */
   private String convertToRoman(double num, double options) {
      String rst = "";
      // Both inputs are truncated to int, so an options value of 2.7 acts as 2.
      int value = (int)num;
      int optint = (int)options;
      if (value == 0) {
         return "";
      }

      // Symbols run from 1000 down to 1. On each pass rcodeNum points at the symbol for divisor,
      // rcodeNum + 1 at half of it and rcodeNum + 2 at a tenth of it, so with divisor 100 they are
      // C, L and X.
      char[] rcode = new char[]{'M', 'D', 'C', 'L', 'X', 'V', 'I'};
      int divisor = 1000;
      int rcodeNum = 0;
      // Fifteen slots suffice because the longest numeral below 4000, MMMDCCCLXXXVIII for 3888,
      // has 15 symbols; unused slots keep the char value 0.
      char[] roman = new char[15];
      int pos = 0;

      // Only divisors 1000, 100 and 10 are visited; units are written during the divisor-10 pass.
      // Example 1994: M, then CM, leaving 94; XC at divisor 100 leaves 4, and IV at divisor 10
      // completes MCMXCIV.
      while(divisor > 1) {
         while(value > 0) {
            if (value >= divisor) {
               roman[pos] = rcode[rcodeNum];
               value -= divisor;
            } else {
               int tenth = divisor / 10;
               int step = divisor - tenth;
               // Nine tenths of the divisor is written as the tenth symbol followed by the divisor
               // symbol, so 900 becomes CM.
               if (value >= step) {
                  roman[pos] = rcode[rcodeNum + 2];
                  ++pos;
                  roman[pos] = rcode[rcodeNum];
                  value -= step;
               } else {
                  int half = divisor / 2;
                  if (value >= half) {
                     roman[pos] = rcode[rcodeNum + 1];
                     value -= half;
                  } else {
                     step = half - tenth;
                     // Below four tenths the remainder belongs to smaller places, so the inner
                     // loop stops and the next divisor takes it; four tenths and up is written as
                     // tenth then half, so 400 becomes CD.
                     if (value < step) {
                        // single units are only written at the lowest place
                        if (divisor != 10) {
                           break;
                        }

                        roman[pos] = rcode[rcodeNum + 2];
                        --value;
                     } else {
                        roman[pos] = rcode[rcodeNum + 2];
                        ++pos;
                        roman[pos] = rcode[rcodeNum + 1];
                        value -= step;
                     }
                  }
               }
            }

            ++pos;
         }

         divisor /= 10;
         rcodeNum += 2;
      }

      // Joining all 15 slots and trimming removes the unused 0 chars, since trim strips chars up
      // to the space character.
      for(int i = 0; i < 15; ++i) {
         rst = rst + String.valueOf(roman[i]);
      }

      rst = rst.trim();
      int index;
      int after;
      // Each rule rewrites only the first match found by indexOf, and rules run in a fixed order
      // so an earlier rule can feed a later one. Example 995 at level 1: CMXCV becomes CMVC by the
      // XCV rule, which the CMVC rule then turns into LMVL.
      if (optint > 0) {
         index = rst.indexOf("XLV");
         if (index >= 0) {
            after = index + 3;
            rst = rst.substring(0, index) + "VL" + rst.substring(after);
         }

         index = rst.indexOf("XCV");
         if (index >= 0) {
            after = index + 3;
            rst = rst.substring(0, index) + "VC" + rst.substring(after);
         }

         index = rst.indexOf("CDL");
         if (index >= 0) {
            after = index + 3;
            rst = rst.substring(0, index) + "LD" + rst.substring(after);
         }

         index = rst.indexOf("CML");
         if (index >= 0) {
            after = index + 3;
            rst = rst.substring(0, index) + "LM" + rst.substring(after);
         }

         index = rst.indexOf("CMVC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "LMVL" + rst.substring(after);
         }
      }

      if (optint == 1) {
         index = rst.indexOf("CDXC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "LDXL" + rst.substring(after);
         }

         index = rst.indexOf("CDVC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "LDVL" + rst.substring(after);
         }

         index = rst.indexOf("CMXC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "LMXL" + rst.substring(after);
         }

         index = rst.indexOf("XCIX");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "VCIV" + rst.substring(after);
         }

         index = rst.indexOf("XLIX");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "VLIV" + rst.substring(after);
         }
      }

      // From level 2 the chaining shows on 499: CDXCIX becomes CDIC by the XCIX rule, and the CDIC
      // rule then makes it XDIX.
      if (optint > 1) {
         index = rst.indexOf("XLIX");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "IL" + rst.substring(after);
         }

         index = rst.indexOf("XCIX");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "IC" + rst.substring(after);
         }

         index = rst.indexOf("CDXC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "XD" + rst.substring(after);
         }

         index = rst.indexOf("CDVC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "XDV" + rst.substring(after);
         }

         index = rst.indexOf("CDIC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "XDIX" + rst.substring(after);
         }

         index = rst.indexOf("LMVL");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "XMV" + rst.substring(after);
         }

         index = rst.indexOf("CMIC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "XMIX" + rst.substring(after);
         }

         index = rst.indexOf("CMXC");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "XM" + rst.substring(after);
         }
      }

      // At level 3, 499 moves further from XDIX to VDIV.
      if (optint > 2) {
         index = rst.indexOf("XDV");
         if (index >= 0) {
            after = index + 3;
            rst = rst.substring(0, index) + "VD" + rst.substring(after);
         }

         index = rst.indexOf("XDIX");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "VDIV" + rst.substring(after);
         }

         index = rst.indexOf("XMV");
         if (index >= 0) {
            after = index + 3;
            rst = rst.substring(0, index) + "VM" + rst.substring(after);
         }

         index = rst.indexOf("XMIX");
         if (index >= 0) {
            after = index + 4;
            rst = rst.substring(0, index) + "VMIV" + rst.substring(after);
         }
      }

      // Level 4 keeps only the text before the match and appends the two-symbol form, so 499 ends
      // as ID.
      if (optint == 4) {
         index = rst.indexOf("VDIV");
         if (index >= 0) {
            rst = rst.substring(0, index) + "ID";
         }

         index = rst.indexOf("VMIV");
         if (index >= 0) {
            rst = rst.substring(0, index) + "IM";
         }
      }

      return rst.trim();
   }

   /**
    * Reads text in the given radix, which is truncated to int and must be 2 to 36. Digits are 0-9
    * and A-Z in either case. Text over 255 chars gives 7; a bad character, a digit not below the
    * radix, or a radix out of range gives 12. Example ("FF", 16): 15 + 15 * 16 = 255. Empty text
    * gives 0.
    */
   private void decimalFromBase(ArrayList<CToken> operands) {
      CToken token0 = operands.get(0);
      String baseStr = state.evaluateToString(token0);
      // On a null string the method returns without pushing a result.
      if (baseStr != null) {
         if (baseStr.length() > 255) {
            setError((short) 7);
         } else {
            double radix = toNumber(operands.get(1));
            if (!Double.isNaN(radix)) {
               int radixInt = (int)radix;
               if (radixInt >= 2 && radixInt <= 36) {
                  baseStr = baseStr.toUpperCase();
                  double result = 0.0D;

                  // idx counts from the right, so the k-th character from the end is weighted by
                  // radix^(k-1).
                  for(int idx = 1; idx <= baseStr.length(); ++idx) {
                     // Characters are compared by char code: '0'..'9' are 48..57 and 'A'..'Z' are
                     // 65..90, so subtracting 55 maps 'A' to 10 and 'Z' to 35.
                     int digit = baseStr.charAt(baseStr.length() - idx);
                     if (digit >= 48 && digit <= 57) {
                        digit -= 48;
                     } else {
                        if (digit < 65 || digit > 90) {
                           setError((short) 12);
                           return;
                        }

                        digit -= 55;
                     }

                     if (digit >= radixInt) {
                        setError((short) 12);
                        return;
                     }

                     result += (double)digit * Math.pow((double)radixInt, (double)(idx - 1));
                     // A sum beyond Double.MAX_VALUE is infinite and is reported as 12.
                     if (result < 0.0D || result > Double.MAX_VALUE) {
                        setError((short) 12);
                        return;
                     }
                  }

                  setNumber(result);
               } else {
                  setError((short) 12);
               }
            }
         }
      }
   }

   /**
    * Roman numeral of a number in [0, 4000); values outside give 7. The optional second argument
    * picks the level: FALSE or a type-5 token selects 4, TRUE or a type-6 token leaves 0, and any
    * other value must coerce to a number in [0, 5), else 7. Example (499, FALSE) gives ID.
    */
   private void roman(ArrayList<CToken> tokens) {
      int argsCount = tokens.size();
      double num = toNumber(tokens.get(0));
      if (!Double.isNaN(num)) {
         if (num < 0.0D || num >= 4000.0D) {
            setError((short) 7);
            return;
         }

         double type = 0.0D;
         if (argsCount == 2) {
            CToken typeToken = tokens.get(1);
            short etype = typeToken.getType();
            if (FormulaUtil.isErrorToken(etype)) {
               setError(etype);
               return;
            }

            if (etype == 5) {
               type = 4.0D;
            } else if (etype != 6) {
               Object typeValue = state.evaluateValue(typeToken);
               if (typeValue == Boolean.FALSE) {
                  type = 4.0D;
               } else if (typeValue != Boolean.TRUE) {
                  type = state.coerceObjectToDouble(typeValue);
                  if (Double.isNaN(type)) {
                     return;
                  }

                  if (type < 0.0D || type >= 5.0D) {
                     setError((short) 7);
                     return;
                  }
               }
            }
         }

         String res = convertToRoman(num, type);
         setText(res);
      }
   }

   /**
    * Radians to degrees by dividing by pi and multiplying by 180; pi gives 180.
    */
   private void toDegrees(ArrayList<CToken> tokens) {
      double radiant = toNumber(tokens.get(0));
      if (!Double.isNaN(radiant)) {
         double degree = radiant / 3.141592653589793D * 180.0D;
         setNumber(degree);
      }
   }

   /**
    * Turns the square matrix half a turn in place, swapping m[i][j] with m[size-1-i][size-1-j],
    * and returns the same array. Example: [[1,2],[3,4]] becomes [[4,3],[2,1]].
    */
   private double[][] rotateMatrix90(double[][] m, int size) {
      int i;
      for(i = 0; i < size / 2; ++i) {
         for(int j = 0; j < size; ++j) {
            double temp = m[i][j];
            m[i][j] = m[size - 1 - i][size - 1 - j];
            m[size - 1 - i][size - 1 - j] = temp;
         }
      }

      // With an odd size the outer loop stops before the middle row, so that row is reversed here;
      // for size 3 the middle row [4,5,6] becomes [6,5,4].
      if (size % 2 == 1) {
         for(i = 0; i < size / 2; ++i) {
            double temps = m[size / 2][i];
            m[size / 2][i] = m[size / 2][size - 1 - i];
            m[size / 2][size - 1 - i] = temps;
         }
      }

      return m;
   }

   /**
    * Rounds away from zero to the next even integer and keeps even integers. Examples: 3 gives 4,
    * 2.5 gives 4, 0.5 gives 2, -3 gives -4 and -2.5 gives -4.
    */
   private double roundToEvenValue(double value) {
      if (value == 0.0D) {
         return 0.0D;
      } else {
         double half;
         if (value > 0.0D) {
            if (value % 2.0D == 0.0D) {
               return value;
            }

            // Half the value plus 1, floored and doubled, is the next even number above a non-even
            // positive value: 3 gives floor(2.5) = 2, doubled to 4.
            half = Math.floor(value / 2.0D + 1.0D);
         } else {
            double ratio = value / 2.0D;
            // A non-negative difference means ratio is whole, so value is an even integer and is
            // returned unchanged.
            if (ratio - Math.ceil(ratio) >= 0.0D) {
               return Math.ceil(value);
            }

            // A non-even negative value steps one below ceil(value/2) before doubling: -2.5 gives
            // ceil(-1.25) = -1, then -2, doubled to -4.
            half = Math.ceil(ratio) - 1.0D;
         }

         return half * 2.0D;
      }
   }

   /**
    * Rounds through FunctionUtil.round; the digit count is evaluated only after the number
    * evaluated without NaN.
    */
   private void roundToDigits(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double digits = toNumber(operands.get(1));
         if (!Double.isNaN(digits)) {
            double num = FunctionUtil.round(number, digits);
            setNumber(num);
         }
      }
   }

   private void even(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         setNumber(roundToEvenValue(value));
      }
   }

   /**
    * Rounds down to an integer with a tolerance: a value less than 1e-15 times its ceiling below
    * that ceiling takes the ceiling, so 2.9999999999999996 gives 3, while 2.5 gives 2 and -2.5
    * gives -3. When the ceiling is 0, as for -0.3, plain floor gives -1.
    */
   private void intFloor(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         double num = Math.ceil(value);
         if (num != 0.0D && num - value < 1.0E-15D * Math.abs(num)) {
            num = Math.ceil(value);
         } else {
            num = Math.floor(value);
         }

         setNumber(num);
      }

   }

   private void exp(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         setNumber(Math.exp(value));
      }
   }

   /**
    * Evaluates the number, then the digit count, and pushes FunctionUtil.roundDown of the two.
    */
   private void roundDownToDigits(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double digits = toNumber(operands.get(1));
         if (!Double.isNaN(digits)) {
            double rounded = FunctionUtil.roundDown(number, digits);
            setNumber(rounded);
         }
      }
   }

   /**
    * Factorial read from CriteriaMatcher.factorials. Negative values and values of
    * 170.999999761464 or more give 12; the rest get 1e-7 added and are truncated to an index, so
    * 5.7 reads index 5 and the largest index is 170.
    */
   private void factorial(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (!(value < 0.0D) && !(value >= 170.999999761464D)) {
            setNumber(CriteriaMatcher.factorials[(int)(value + 1.0E-7D)]);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Evaluates the number, then the digit count, and pushes FunctionUtil.roundUp of the two.
    */
   private void roundUpToDigits(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double digits = toNumber(operands.get(1));
         if (!Double.isNaN(digits)) {
            double rounded = FunctionUtil.roundUp(number, digits);
            setNumber(rounded);
         }
      }
   }

   /**
    * Double factorial of the floored argument: the product of num, num - 2 and so on while above
    * 1. Exactly one argument is needed (none gives 9, more give 7) and values outside [0, 301)
    * give 12. Example 7: 7 * 5 * 3 = 105; 0 and 1 give 1.
    */
   private void doubleFactorial(ArrayList<CToken> tokens) {
      int tokenCount = tokens.size();
      short error = 0;
      if (tokenCount == 0) {
         error = 9;
      } else if (tokenCount > 1) {
         error = 7;
      }

      if (error != 0) {
         setError(error);
      } else {
         double value = toNumber(tokens.get(0));
         if (!Double.isNaN(value)) {
            if (!(value < 0.0D) && !(value >= 301.0D)) {
               int num = (int)Math.floor(value);

               double e;
               for(e = 1.0D; num > 1; num -= 2) {
                  e *= (double)num;
               }

               setNumber(e);
            } else {
               setError((short) 12);
            }
         }
      }
   }

   /**
    * Secant as 1 / cos(value); a magnitude of 2^27 or more gives 12, and 0 gives 1.
    */
   private void sec(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -1.0D * Math.pow(2.0D, 27.0D))) {
            double secVal = 1.0D / Math.cos(value);
            setNumber(secVal);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Rounds toward zero to a multiple of significance, which must have number's sign. (7.5, 2) gives 6 and
    * (-7.5, -2) gives -6. number = 0 gives 0 even when significance is 0. Otherwise significance = 0 gives 8 and mixed
    * signs give 12.
    */
   private void floorTo(double number, double significance) {
      double val;
      if (number == 0.0D) {
         val = 0.0D;
         setNumber(val);
      } else if (significance == 0.0D) {
         setError((short) 8);
      } else {
         val = number / significance;
         // A negative quotient means the signs differ, and an infinite one, as for 1e308 / 1e-10,
         // cannot be floored; both give 12.
         if (!(val < 0.0D) && !Double.isInfinite(val)) {
            val = significance * Math.floor(val);
            setNumber(val);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Hyperbolic secant 1 / cosh(value), with cosh from one Math.exp call. A magnitude of 2^27 or
    * more gives 12; below that, overflowing exp makes the divisor infinite and the result 0. Zero
    * gives 1.
    */
   private void sech(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -1.0D * Math.pow(2.0D, 27.0D))) {
            double e = Math.exp(value);
            double secVal = 1.0D / (0.5D * (e + 1.0D / e));
            setNumber(secVal);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Evaluates the number, then the significance, and lets floorTo push the result; a NaN from
    * either stops the call first.
    */
   private void floor(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double significance = toNumber(operands.get(1));
         if (!Double.isNaN(significance)) {
            floorTo(number, significance);
         }
      }
   }

   /**
    * Series sum a1 * x^n + a2 * x^(n+m) + a3 * x^(n+2m) and so on, with x, n and m from the first
    * three arguments and the coefficients from the fourth. Exactly four arguments are needed: more
    * give 7, fewer give 9. Example x = 2, n = 1, m = 1 with coefficients {1, 1, 1}: 2 + 4 + 8 =
    * 14.
    */
   private void seriesSum(ArrayList<CToken> tokens) {
      short errCode = 0;
      int argsCount = tokens.size();
      if (argsCount > 4) {
         errCode = 7;
      } else {
         // The first argsCount - 1 arguments are evaluated even when the count is too small, so a
         // NaN among them returns before error 9 is pushed.
         int paramNum = argsCount - 1;
         double sum = 0.0D;
         double x = 0.0D;
         double n = 0.0D;
         double m = 0.0D;

         for(int i = 0; i < paramNum; ++i) {
            double val = toNumber(tokens.get(i));
            if (Double.isNaN(val)) {
               return;
            }

            if (i == 0) {
               x = val;
            } else if (i == 1) {
               n = val;
            } else {
               m = val;
            }
         }

         if (argsCount == 4) {
            CToken token = tokens.get(3);
            // A coefficient token of type 118 gives 9.
            if (token.getType() == 118) {
               setError((short) 9);
               return;
            }

            // expectNo is true, so a non-numeric matrix element or range cell gives 7, while blank
            // range cells are left out; an infinite running sum gives 12.
            double[] arrCoeff = collectValues(token, context.getSheet(), true);
            if (arrCoeff == null) {
               return;
            }

            int len = arrCoeff.length;
            double xpowNth = Math.pow(x, n);
            double powOffset = Math.pow(x, m);

            for(int i = 0; i < len; ++i) {
               sum += arrCoeff[i] * xpowNth;
               if (Double.isInfinite(sum)) {
                  setError((short) 12);
                  return;
               }

               // Each step multiplies by x^m, so coefficient i meets x^(n + i*m) without another
               // pow call.
               xpowNth *= powOffset;
            }

            setNumber(sum);
         } else {
            errCode = 9;
         }
      }

      if (errCode != 0) {
         setError(errCode);
      }

   }

   /**
    * In-place Gaussian elimination with partial pivoting that leaves an upper-triangular matrix in
    * a. It returns +1 or -1 for an even or odd number of row swaps, or 0 once a pivot column is
    * negligible; determinant then multiplies the diagonal by that sign. With n = 1 the loop is
    * skipped and 1 is returned.
    */
   private double luDeterminant(double[][] a, int n) {
      int swapCount = 0;

      // The last diagonal entry is never tested here; determinant multiplies it in as it stands.
      for(int i = 0; i < n - 1; ++i) {
         int maxRow = -1;
         double pivotAbs = 0.0D;

         int j;
         for(j = i; j < n; ++j) {
            double val = Math.abs(a[j][i]);
            if (val > pivotAbs) {
               pivotAbs = val;
               maxRow = j;
            }
         }

         // pivotAbs + 1 == 1 holds for 0 and for any magnitude too small to change 1.0 in double
         // arithmetic, and the matrix is then treated as singular.
         if (pivotAbs + 1.0D == 1.0D) {
            return 0.0D;
         }

         // Only columns from i on are swapped, because to the left of i both rows already hold
         // zeros from earlier steps.
         if (maxRow != i) {
            for(j = i; j < n; ++j) {
               double temp = a[i][j];
               a[i][j] = a[maxRow][j];
               a[maxRow][j] = temp;
            }

            ++swapCount;
         }

         // Example [[0,1],[2,3]]: row 1 has the larger pivot, so the rows swap to [[2,3],[0,1]]
         // with one swap; the factor for row 1 is 0, the diagonal is 2 and 1, and the determinant
         // is -2.
         for(j = i + 1; j < n; ++j) {
            double pivotVal = a[j][i] / a[i][i];
            a[j][i] = 0.0D;

            for(int k = i + 1; k < n; ++k) {
               a[j][k] = a[j][k] - a[i][k] * pivotVal;
            }
         }
      }

      return (double)(swapCount % 2 == 0 ? 1 : -1);
   }

   /**
    * Pushes -1, 0 or 1 through Math.signum; -7.2 gives -1.
    */
   private void sign(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         double val = Math.signum(value);
         setNumber(val);
      }

   }

   /**
    * Greatest common divisor of the floored values by Euclid's remainder loop. An empty array
    * gives 0, and zeros drop out because a pair with 0 ends as the other value. Example {12, 18}:
    * 18 % 12 = 6, then 12 % 6 = 0, so 6.
    */
   private double gcdOfArray(double[] arr) {
      int len = arr.length;
      if (len == 0) {
         return 0.0D;
      } else {
         double gcd = Math.floor(arr[0]);

         for(int i = 1; i < len; ++i) {
            double other = Math.floor(arr[i]);

            while(gcd != 0.0D) {
               double temp = gcd;
               gcd = other % gcd;
               other = temp;
            }

            gcd = other;
         }

         return gcd;
      }
   }

   private void sin(ArrayList<CToken> tokens) {
      double angle = toNumber(tokens.get(0));
      if (!Double.isNaN(angle)) {
         double value = Math.sin(angle);
         setNumber(value);
      }
   }

   /**
    * Shared front end for ids 439, 441 and 450: at most 30 arguments (else 7), single numbers must
    * be non-negative (else 12), types 5 and 6 give 7, and type 118 gives 9 in first place and is
    * skipped elsewhere. Values gather in the resolver's DoubleStack, cleared first; funId 441
    * picks lcmOfArray, 439 gcdOfArray, and any other multinomial.
    */
   private void aggregate(ArrayList<CToken> tokens, int funId) {
      int count = tokens.size();
      if (count > 30) {
         setError((short) 7);
      } else {
         FormulaEvaluator.DoubleStack doubleStack = state.getDoubleStack();
         doubleStack.clear();

         for(int i = 0; i < count; ++i) {
            CToken token = tokens.get(i);
            short type = token.getType();
            if (FormulaUtil.isErrorToken(type)) {
               setError(type);
               return;
            }

            // Types 0, 1 and 109 are read as one number each; other non-error types except 5, 6
            // and 118 go through collectPositive, which pushes its own error before returning
            // false.
            if (type == 0 || type == 1 || type == 109) {
               double sv = toNumber(token);
               if (Double.isNaN(sv)) {
                  return;
               }

               if (sv < 0.0D) {
                  setError((short) 12);
                  return;
               }

               doubleStack.add(sv);
            } else if (type == 5 || type == 6) {
               setError((short) 7);
               return;
            } else if (type == 118) {
               if (i == 0) {
                  setError((short) 9);
                  return;
               }
            } else if (!collectPositive(token, doubleStack)) {
               return;
            }
         }

         // Values reach the chosen function in argument order; lcmOfArray sorts this array in
         // place.
         double[] arr = doubleStack.toArray();
         double result;
         if (funId == 441) {
            result = this.lcmOfArray(arr);
         } else if (funId == 439) {
            result = this.gcdOfArray(arr);
         } else {
            result = this.multinomial(arr);
         }

         setNumber(result);
      }

   }

   /**
    * Hyperbolic sine from one Math.exp call; magnitudes above 709.782712893384 give 12. Example: 1
    * gives about 1.1752.
    */
   private void sinh(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (Math.abs(value) > 709.782712893384D) {
            setError((short) 12);
         } else {
            double e = Math.exp(value);
            setNumber((e - 1.0D / e) * 0.5D);
         }
      }

   }

   /**
    * Parses a criterion for the counting and summing functions. A leading operator goes into
    * criteriaOp; the rest becomes an EDouble when it parses as a number, a Boolean for "true" or
    * "false" in any case, or lower-cased text. Examples: ">=10" gives op 3 with 10, "<>abc" gives
    * op 6 with "abc", and "=" alone gives op 1 with null.
    */
   private Object evaluateCriterion(Worksheet sheet, CToken token) {
      // Reset first so that a non-text criterion, or text without an operator, reports 0.
      criteriaOp = 0;
      short type = token.getType();
      if (FormulaUtil.isErrorToken(type)) {
         return FormulaCommonError.getError(type);
      } else {
         int offset = 0;
         EDouble number = borrowNumber();
         Object value = valueOf(token);
         if (value instanceof String) {
            String s = (String)value;
            // "=" is tested first, then the two-char operators before ">" and "<", so "<=5" reads
            // as op 5 with "5" rather than op 4 with "=5"; "=<5" reads as op 1 with the rest "<5".
            if (s.startsWith("=")) {
               criteriaOp = 1;
               offset = 1;
            } else if (s.startsWith("<>")) {
               criteriaOp = 6;
               offset = 2;
            } else if (s.startsWith(">=")) {
               criteriaOp = 3;
               offset = 2;
            } else if (s.startsWith("<=")) {
               criteriaOp = 5;
               offset = 2;
            } else if (s.startsWith(">")) {
               criteriaOp = 2;
               offset = 1;
            } else if (s.startsWith("<")) {
               criteriaOp = 4;
               offset = 1;
            }

            s = s.substring(offset);
            // An empty remainder, as for "" or ">", returns null; callers then combine criteriaOp
            // with a null criterion.
            if (s.length() == 0) {
               return null;
            }

            s = s.toLowerCase();
            value = s;
            // A parsed number goes into the EDouble borrowed above; numeric-looking text that
            // fails to parse falls through to the Boolean and text checks.
            if (CriteriaMatcher.isNumberStart(s.charAt(0))) {
               double parsed = FormulaParser2.parseNumber(s, sheet);
               if (!Double.isNaN(parsed)) {
                  number.value = parsed;
                  return number;
               }
            }

            if (s.equalsIgnoreCase("true")) {
               value = Boolean.TRUE;
            } else if (s.equalsIgnoreCase("false")) {
               value = Boolean.FALSE;
            }

            return value;
         } else if (value instanceof Number) {
            Number number1 = (Number)value;
            number.value = number1.doubleValue();
            return number;
         } else if (value == null) {
            return ColorUtil.EMPTY_VALUE;
         } else {
            // Booleans and error objects pass through unchanged; any other object yields null.
            return !(value instanceof Boolean) && !(value instanceof FormulaCommonError) ? null : value;
         }
      }
   }

   /**
    * Square root, with 12 for a negative argument; 0 gives 0.
    */
   private void sqrt(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value < 0.0D) {
            setError((short) 12);
         } else {
            setNumber(Math.sqrt(value));
         }
      }

   }

   /**
    * Delegates to the resolver; callers stop without pushing when this returns NaN.
    */
   private double toNumber(CToken token) {
      return state.evaluateToDouble(token);
   }

   /**
    * Square root of value times pi, with 12 for negative input; 1 gives about 1.7725.
    */
   private void sqrtPi(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value < 0.0D) {
            setError((short) 12);
         } else {
            value = Math.sqrt(value * 3.141592653589793D);
            setNumber(value);
         }
      }

   }

   /**
    * Pooled EDouble from the owner; callers use it as scratch space for one comparison or as one
    * cell of a result matrix.
    */
   private EDouble borrowNumber() {
      return context.borrowEDouble();
   }

   /**
    * Forwards to the aggregate chosen by the first argument's integer part; that argument is
    * removed from tokens, so the forwarded call sees only the data arguments. Numbers above 100
    * lose 100 and turn on ignoreHidden and the resolver's ignoreErrors, so 109 runs sumRange with
    * both set. Valid numbers are 1 to 11; any other gives 7.
    */
   private void subtotal(ArrayList<CToken> tokens) {
      LogicalOps fns = context.getNameContext();
      double number = toNumber(tokens.remove(0));
      if (!Double.isNaN(number)) {
         int funId = (int)Math.floor(number);
         FormulaEvaluator tokenResolver = state;
         if (funId > 100) {
            funId -= 100;
            ignoreHidden = true;
            tokenResolver.ignoreErrors = true;
         }

         CToken token = tokens.get(0);
         short type = token.getType();
         // An error in the first data argument is pushed at once, and the two flags set above are
         // cleared here because the reset at the end is skipped on this path.
         if (FormulaUtil.isErrorToken(type)) {
            setError(type);
            ignoreHidden = false;
            tokenResolver.ignoreErrors = false;
         } else {
            // These flags hold only during the forwarded call: inArray and ignoreHidden are read
            // by sumOfToken and productOfToken, and nullAsZero and ignoreErrors are set on the
            // shared resolver for the evaluations it performs meanwhile.
            inArray = true;
            tokenResolver.nullAsZero = true;
            switch(funId) {
               case 1:
                  fns.dispatch((short)501, tokens);
                  break;
               case 2:
                  fns.dispatch((short)506, tokens);
                  break;
               case 3:
                  fns.dispatch((short)507, tokens);
                  break;
               case 4:
                  fns.dispatch((short)525, tokens);
                  break;
               case 5:
                  fns.dispatch((short)528, tokens);
                  break;
               // Numbers 6 and 9 run this class's product and sumRange; the rest go through
               // LogicalOps.dispatch with the listed ids.
               case 6:
                  product(tokens);
                  break;
               case 7:
                  fns.dispatch((short)547, tokens);
                  break;
               case 8:
                  fns.dispatch((short)549, tokens);
                  break;
               case 9:
                  sumRange(tokens);
                  break;
               case 10:
                  fns.dispatch((short)554, tokens);
                  break;
               case 11:
                  fns.dispatch((short)556, tokens);
                  break;
               default:
                  setError((short) 7);
            }

            // All four flags are cleared whether the forwarded call succeeded, pushed an error or
            // hit the default case.
            inArray = false;
            tokenResolver.nullAsZero = false;
            ignoreHidden = false;
            tokenResolver.ignoreErrors = false;
         }
      }

   }

   /**
    * Delegates to the resolver; callers return without a result when this gives null.
    */
   private MatrixToken matrixOf(CToken token) {
      return state.evaluateToMatrix(token);
   }

   /**
    * Sum of the numbers in one reference or matrix token. Blank and non-numeric entries are
    * skipped, an error entry pushes its error and yields NaN, and unhandled types give 0. Range
    * walks also update lastValue.
    */
   private double sumOfToken(CToken token) {
      double result = 0.0D;
      short type = token.getType();
      if (type == 3 || type == 4) {
         // Types 3 and 4 are a CellToken or a RangeToken; either becomes a rectangle scanned by
         // the resolver's resultBuffer, which hands back values in batches of valueCount.
         RangeScanner scanner = state.resultBuffer;
         Worksheet sheet = context.getSheet();

         int firstRow;
         short firstCol;
         int lastRow;
         short lastCol;
         if (token instanceof CellToken) {
            CellToken cori = (CellToken)token;
            firstRow = cori.row;
            firstCol = cori.col;
            lastRow = firstRow;
            lastCol = firstCol;
         } else {
            RangeToken rori = (RangeToken)token;
            firstRow = rori.startRow;
            firstCol = rori.startCol;
            lastRow = rori.endRow;
            lastCol = rori.endCol;
         }

         // The scan receives inArray and ignoreHidden, so subtotal's settings decide which cells
         // arrive here.
         scanner.startScan(sheet, firstRow, firstCol, lastRow, lastCol, inArray, ignoreHidden);
         Object last = null;

         while(scanner.hasNext()) {
            Object[] values = scanner.getValues();
            int cnt = scanner.valueCount;

            for(int i = 0; i < cnt; ++i) {
               Object value = values[i];
               double num;
               if (value instanceof Long) {
                  Long lv = (Long)value;
                  int iv = lv.intValue();
                  // Both branches give the same double; the int path is taken when the long lies
                  // in 0..Integer.MAX_VALUE, the only case where its int value equals
                  // Long.hashCode.
                  if (iv >= 0 && iv == lv.hashCode()) {
                     num = (double)iv;
                  } else {
                     num = (double)lv.longValue();
                  }
               } else if (value instanceof Double) {
                  num = (Double)value;
               } else {
                  num = toDouble(value, false);
                  if (num != num) {
                     return Double.NaN;
                  }

                  // Infinity marks a blank or non-numeric entry, which the sum skips.
                  if (Double.isInfinite(num)) {
                     continue;
                  }
               }

               result += num;
               last = value;
            }
         }

         // lastValue keeps its earlier value when the scan added nothing.
         if (last instanceof Number) {
            Number number2 = (Number)last;
            lastValue = number2.doubleValue();
         }
      } else if (type == 16 || type == 121) {
         MatrixToken tk = (MatrixToken)token;
         int nRow = tk.nRow;
         // Only the low 16 bits of nCol are used as the column count.
         int nCol = tk.nCol & 65535;

         for(int j = 0; j < nRow; ++j) {
            for(int k = 0; k < nCol; ++k) {
               Object obj = tk.getObject(j, k);
               double val;
               // Type 121 holds tokens as elements, each summed by a recursive call; a NaN from
               // any of them stops the whole sum.
               if (type == 121) {
                  val = sumOfToken((CToken)obj);
                  if (Double.isNaN(val)) {
                     return Double.NaN;
                  }
               } else {
                  val = toDouble(obj, false);
                  if (Double.isNaN(val)) {
                     return Double.NaN;
                  }

                  if (Double.isInfinite(val)) {
                     continue;
                  }
               }

               result += val;
            }
         }
      } else if (type == 17 || type == 18) {
         CellRangeIterator iterator = state.tokenStack;
         Worksheet sheet = context.getSheet();
         // Types 17 and 18 are walked with the resolver's tokenStack, passing inArray and
         // ignoreHidden; next is called before the current value is added, and each added value
         // becomes lastValue.
         boolean more = iterator.startIteration(sheet, token, inArray, ignoreHidden, true);

         while(more) {
            double v = toDouble(iterator.getCurrentValue(), false);
            if (v != v) {
               return Double.NaN;
            }

            more = iterator.next();
            if (!Double.isInfinite(v)) {
               result += v;
               lastValue = v;
            }
         }
      }

      return result;
   }

   private MatrixToken newMatrix(int rows, int cols) {
      return context.borrowMatrixToken(rows, cols);
   }

   /**
    * Sum of all arguments. Error tokens are checked in a first pass, so an error anywhere is
    * pushed before any summing. Types 0, 1, 6 and 109 are single numbers, types 5 and 118 are
    * skipped, and other tokens are summed by sumOfToken.
    */
   private void sumRange(ArrayList<CToken> operands) {
      int count = operands.size();

      for(int i = 0; i < count; ++i) {
         CToken cpp = operands.get(i);
         short type = cpp.getType();
         if (FormulaUtil.isErrorToken(type)) {
            setError(type);
            return;
         }

         // A type-109 argument that evaluates to NaN also ends the call in this first pass; it is
         // evaluated again in the summing pass.
         if (type == 109 && Double.isNaN(toNumber(cpp))) {
            return;
         }
      }

      // Example: a range holding 0.1, 0.2 and -0.3 sums to about 5.55e-17 with lastValue -0.3;
      // that is below 0.3 * 1e-15, so 0 is pushed.
      double sum = 0.0D;
      // Cleared so that only range values from this call feed the final check; literal arguments
      // never set it, which leaves the check off.
      lastValue = 0.0D;

      for(int i = 0; i < count; ++i) {
         CToken token = operands.get(i);
         short type = token.getType();
         double addend;
         if (type == 0 || type == 1 || type == 6 || type == 109) {
            addend = toNumber(token);
            if (Double.isNaN(addend)) {
               return;
            }
         } else if (type == 5 || type == 118) {
            continue;
         } else {
            addend = sumOfToken(token);
            if (Double.isNaN(addend)) {
               return;
            }
         }

         sum += addend;
      }

      // a sum that is tiny against the last added value is treated as cancellation noise
      setNumber(lastValue == 0.0D || !(Math.abs(sum) < Math.abs(lastValue) * 1.0E-15D) ? sum : 0.0D);
   }

   /**
    * Value of one upper-case Roman symbol, 0 for anything else; arabic validates every character
    * before using it.
    */
   private int romanDigitValue(char ch) {
      switch(ch) {
         case 'C':
            return 100;
         case 'D':
            return 500;
         case 'I':
            return 1;
         case 'L':
            return 50;
         case 'M':
            return 1000;
         case 'V':
            return 5;
         case 'X':
            return 10;
         default:
            return 0;
      }
   }

   /**
    * Sums cells where the first range's value matches the criterion; with a third argument the
    * summed values come from that range at the same row and column, otherwise from the first
    * range. Non-range first or third arguments give 7 and a range with no data gives 13. Example:
    * if only the second and third of three criteria cells match and the sum range holds {1, 2, 4},
    * the result is 6.
    */
   private void sumIf(ArrayList<CToken> tokens) {
      int argsCount = tokens.size();
      CToken rangeSrc = tokens.get(0);
      if (!FormulaUtil.isRangeType(rangeSrc.getType())) {
         setError((short) 7);
      } else {
         CToken criteriaSrc = tokens.get(1);
         Worksheet sheet = context.getSheet();
         Object criterion = evaluateCriterion(sheet, criteriaSrc);
         // Same noCriteria rule as the other criterion functions; it sets the last flag of
         // startIteration.
         boolean noCriteria = criteriaOp <= 1 && criterion == null;
         CellRangeIterator rangeIterator = state.tokenStack;
         boolean more = rangeIterator.startIteration(sheet, rangeSrc, false, false, !noCriteria);
         // The criteria range is checked for data before the third argument is looked at, so an
         // empty criteria range gives 13 whatever follows.
         if (rangeIterator.isNoData()) {
            setError((short) 13);
         } else {
            CellRangeIterator sumIterator;
            if (argsCount == 3) {
               CToken sumSrc = tokens.get(2);
               if (!FormulaUtil.isRangeType(sumSrc.getType())) {
                  setError((short) 7);
                  return;
               }

               // The sum range takes valueStack while the criteria range holds tokenStack, so the
               // two walks do not disturb each other.
               sumIterator = state.valueStack;
               sumIterator.startIteration(sheet, sumSrc, false, false, false);
               if (sumIterator.isNoData()) {
                  setError((short) 13);
                  return;
               }
            } else {
               sumIterator = rangeIterator;
            }

            // Parse results are cached across calls in the builder's shared numberCache, keyed by
            // the raw text; text that fails to parse caches its lower-cased form, so the parse is
            // not retried. A new EDouble is stored, not the borrowed scratch one, because cached
            // entries outlive this call.
            HashMap<String, Object> parseNumberTokenCache = CalcServices.getBuilder().numberCache;
            double sum = 0.0D;

            for(; more; more = rangeIterator.next()) {
               Object value = rangeIterator.getCurrentValue();
               if (FormulaUtil.isNullError(value)) {
                  setError((short) 14);
                  return;
               }

               if (value instanceof String) {
                  String stringValue = (String)value;
                  if (stringValue.length() > 0 && CriteriaMatcher.isNumberStart(stringValue.charAt(0))) {
                     if (parseNumberTokenCache.containsKey(stringValue)) {
                        value = parseNumberTokenCache.get(stringValue);
                     } else {
                        double parsedValue = FormulaParser2.parseNumber(stringValue, sheet);
                        value = !Double.isNaN(parsedValue) ? new EDouble(parsedValue) : stringValue.toLowerCase();
                        parseNumberTokenCache.put(stringValue, value);
                     }
                  } else {
                     value = stringValue.toLowerCase();
                  }
               }

               // loadCell moves the sum iterator to the criteria cell's row and column; when it
               // returns false the match adds nothing.
               if (CriteriaMatcher.matches(criteriaOp, criterion, value) && sumIterator.loadCell(rangeIterator.getRowIndex(), rangeIterator.getColumnIndex())) {
                  double num = toDouble(sumIterator.getCurrentValue(), false);
                  if (Double.isNaN(num)) {
                     return;
                  }

                  // Infinite values are blank or non-numeric sum cells and are skipped.
                  if (!Double.isInfinite(num)) {
                     sum += num;
                  }
               }
            }

            setNumber(sum);
         }
      }
   }

   private boolean collectPositive(CToken token, FormulaEvaluator.DoubleStack positiveValues) {
      short type = token.getType();
      double value;
      if (type == 16 || type == 121) {
         MatrixToken tk = (MatrixToken)token;
         int nRow = tk.nRow;
         int nCol = tk.nCol & 65535;

         for(int j = 0; j < nRow; ++j) {
            for(int k = 0; k < nCol; ++k) {
               Object obj = tk.getObject(j, k);
               if (type == 121) {
                  if (!collectPositive((CToken)obj, positiveValues)) {
                     return false;
                  }
               } else {
                  value = toDouble(obj, true);
                  if (Double.isNaN(value)) {
                     return false;
                  }

                  if (value == Double.POSITIVE_INFINITY) {
                     setError((short) 7);
                     return false;
                  }

                  if (value != Double.NEGATIVE_INFINITY) {
                     if (value < 0.0D) {
                        setError((short) 12);
                        return false;
                     }

                     positiveValues.add(value);
                  }
               }
            }
         }

         return true;
      }

      if (type != 3 && type != 4 && type != 17 && type != 18) {
         setError((short) 7);
         return false;
      }

      CellRangeIterator iterator = state.tokenStack;
      Worksheet sheet = context.getSheet();
      boolean more = iterator.start(sheet, token, false, true);

      while(more) {
         value = toDouble(iterator.getCurrentValue(), true);
         if (Double.isNaN(value)) {
            return false;
         }

         if (value == Double.POSITIVE_INFINITY) {
            setError((short) 7);
            return false;
         }

         // next is called before the current value is stored, so the iterator has already moved on
         // when the checks run.
         more = iterator.next();
         if (value != Double.NEGATIVE_INFINITY) {
            if (value < 0.0D) {
               setError((short) 12);
               return false;
            }

            positiveValues.add(value);
         }
      }

      return true;
   }

   /**
    * Sums cells of the first argument where every following (range, criterion) pair matches. The
    * argument count must be odd and every range must share the sum range's row and column counts,
    * else 7. A null-error criterion gives 14, a sum range with no data 13, and a false
    * startIteration on a criteria range gives 0.
    */
   private void sumIfs(ArrayList<CToken> tokens) {
      int tokenCount = tokens.size();
      if (tokenCount % 2 == 0) {
         setError((short) 7);
      } else {
         CToken baseShape = tokens.get(0);
         if (!FormulaUtil.isRangeType(baseShape.getType())) {
            setError((short) 7);
         } else {
            int rows = FormulaUtil.rowCount(baseShape);
            int columns = FormulaUtil.columnCount(baseShape);
            int k = (tokenCount - 1) / 2;
            CellRangeIterator[] options1 = new CellRangeIterator[k];
            Object[] items = new Object[k];
            int[] ops = new int[k];
            Worksheet sheet = context.getSheet();

            for(int i = 0; i < k; ++i) {
               int index = i * 2;
               CToken baseRange = tokens.get(index + 1);
               if (!FormulaUtil.isRangeType(baseRange.getType())) {
                  setError((short) 7);
                  return;
               }

               int rows2 = FormulaUtil.rowCount(baseRange);
               int columns2 = FormulaUtil.columnCount(baseRange);
               if (rows2 != rows || columns2 != columns) {
                  setError((short) 7);
                  return;
               }

               // The first criteria range takes valueStack because tokenStack is kept for the sum
               // range started below; later criteria ranges get new iterators.
               if (i == 0) {
                  options1[0] = state.valueStack;
               } else {
                  options1[i] = new CellRangeIterator();
               }

               Object criterion = evaluateCriterion(sheet, tokens.get(index + 2));
               if (FormulaUtil.isNullError(criterion)) {
                  setError((short) 14);
                  return;
               }

               items[i] = criterion;
               ops[i] = criteriaOp;
               boolean noCriteria = ops[i] <= 1 && items[i] == null;
               if (!options1[i].startIteration(sheet, baseRange, false, false, !noCriteria)) {
                  setNumber(0.0D);
                  return;
               }
            }

            // The sum range is started only after all criteria are parsed; it is positioned by
            // loadCell, not walked.
            CellRangeIterator base = state.tokenStack;
            base.startIteration(sheet, baseShape, false, false, false);
            if (base.isNoData()) {
               setError((short) 13);
            } else {
               CellRangeIterator required = options1[0];
               EDouble number = borrowNumber();
               double sum = 0.0D;

               // Positions follow the first criteria range, and each other range is read at the
               // same row and column through getElement.
               for(boolean more = true; more; more = required.next()) {
                  int row = required.getRowIndex();
                  int col = required.getColumnIndex();
                  boolean match = true;

                  for(int o = 0; o < k; ++o) {
                     Object value = options1[o].getElement(row, col);
                     if (FormulaUtil.isNullError(value)) {
                        setError((short) 14);
                        return;
                     }

                     if (value instanceof String) {
                        String sv = (String)value;
                        if (sv.length() > 0 && CriteriaMatcher.isNumberStart(sv.charAt(0))) {
                           double parsed = FormulaParser2.parseNumber(sv, sheet);
                           if (!Double.isNaN(parsed)) {
                              number.value = parsed;
                              value = number;
                           } else {
                              value = sv.toLowerCase();
                           }
                        } else {
                           value = sv.toLowerCase();
                        }
                     }

                     if (!CriteriaMatcher.matches(ops[o], items[o], value)) {
                        match = false;
                        break;
                     }
                  }

                  if (match && base.loadCell(required.getRowIndex(), required.getColumnIndex())) {
                     double num = toDouble(base.getCurrentValue(), false);
                     if (Double.isNaN(num)) {
                        return;
                     }

                     if (!Double.isInfinite(num)) {
                        sum += num;
                     }
                  }
               }

               setNumber(sum);
            }
         }
      }
   }

   /**
    * Flattens one argument into a double array built in the resolver's DoubleStack, which is
    * cleared first; null means an error was pushed. With expectNo false, blank and non-numeric
    * entries stay as infinities for the caller; with expectNo true they give 7, except blank range
    * cells, which are dropped. Unsupported types give 7.
    */
   private double[] collectValues(CToken token, Worksheet sheet, boolean expectNo) {
      short type = token.getType();
      FormulaEvaluator.DoubleStack doubleStack = state.getDoubleStack();
      doubleStack.clear();
      // Types 3 and 17 are read here as a single value through toNumber, unlike types 4 and 18
      // below.
      if (type == 0 || type == 1 || type == 3 || type == 5 || type == 6 || type == 109 || type == 118 || type == 17) {
         double number = toNumber(token);
         if (Double.isNaN(number)) {
            return null;
         } else {
            doubleStack.add(number);
            return doubleStack.toArray();
         }
      } else if (type == 16) {
         MatrixToken tk = (MatrixToken)token;
         int nRow = tk.nRow;
         int nCol = tk.nCol & 65535;

         for(int j = 0; j < nRow; ++j) {
            for(int k = 0; k < nCol; ++k) {
               double number = toDouble(tk.getObject(j, k), false);
               if (Double.isNaN(number)) {
                  return null;
               }

               if (expectNo && Double.isInfinite(number)) {
                  setError((short) 7);
                  return null;
               }

               doubleStack.add(number);
            }
         }

         return doubleStack.toArray();
      } else if (type == 4 || type == 18) {
         CellRangeIterator iterator = state.tokenStack;
         boolean more = iterator.startIteration(sheet, token, false, false, expectNo);

         while(more) {
            Object value = iterator.getCurrentValue();
            double number = toDouble(value, false);
            if (Double.isNaN(number)) {
               return null;
            }

            more = iterator.next();
            if (expectNo) {
               if (value == null) {
                  continue;
               }

               if (Double.isInfinite(number)) {
                  setError((short) 7);
                  return null;
               }
            }

            doubleStack.add(number);
         }

         return doubleStack.toArray();
      } else {
         setError((short) 7);
         return null;
      }
   }

   /**
    * Sum over positions of the products of matching entries from 1 to 30 same-shaped arguments; no
    * arguments or more than 30 give 7, as do types 118, 6, 5 and 109. Example: {1,2,3} and {4,5,6}
    * give 4 + 10 + 18 = 32.
    */
   private void sumProduct(ArrayList<CToken> tokens) {
      int paramNum = tokens.size();
      if (paramNum != 0 && paramNum <= 30) {
         for(int i = 0; i < paramNum; ++i) {
            CToken token = tokens.get(i);
            short type = token.getType();
            if (FormulaUtil.isErrorToken(type)) {
               setError(type);
               return;
            }

            if (type == 118 || type == 6 || type == 5 || type == 109) {
               setError((short) 7);
               return;
            }
         }

         double sum = 0.0D;
         int firstRows = -1;
         int firstInitialRows = -1;
         int firstCols = -1;

         // Column counts must all equal the first argument's. Row counts may differ only when a
         // MatrixToken's getInitialRows lines up: the first's initial rows equal this one's rows,
         // or this one's initial rows equal the first's rows or the first's initial rows.
         for(int i = 0; i < paramNum; ++i) {
            CToken token = tokens.get(i);
            int rows = FormulaUtil.rowCount(token);
            int cols = FormulaUtil.columnCount(token);
            int rows16 = -1;
            if (token.getType() == 16) {
               rows16 = ((MatrixToken)token).getInitialRows();
            }

            if (firstRows == -1) {
               if (token.getType() == 16) {
                  firstInitialRows = ((MatrixToken)token).getInitialRows();
               }

               firstRows = rows;
               firstCols = cols;
            } else {
               boolean reject1 = true;
               if (firstInitialRows == -1 ? rows16 != -1 && (rows16 == -1 || firstRows == rows16)
                     : firstInitialRows == rows
                     || rows16 != -1 && (rows16 == -1 || firstRows == rows16 || firstInitialRows == rows16)) {
                  reject1 = false;
               }

               if (firstRows != rows && reject1 || firstCols != cols) {
                  setError((short) 7);
                  return;
               }
            }
         }

         double[][] array = new double[paramNum][];

         for(int i = 0; i < paramNum; ++i) {
            array[i] = collectValues(tokens.get(i), context.getSheet(), false);
            if (array[i] == null) {
               return;
            }
         }

         // The number of terms comes from the first argument's shape.
         int count = firstRows * firstCols;

         for(int k = 0; k < count; ++k) {
            double product = 1.0D;

            for(int i = 0; i < paramNum; ++i) {
               double value = array[i][k];
               // An infinite value marks a blank or non-numeric entry and makes the whole term 0,
               // whatever the other factors are.
               if (Double.isInfinite(value)) {
                  product = 0.0D;
                  break;
               }

               product *= value;
            }

            sum += product;
         }

         setNumber(sum);
      } else {
         setError((short) 7);
      }

   }

   private Object valueOf(CToken token) {
      return state.evaluateToNumberObject(token);
   }

   /**
    * Sum of squares of up to 30 arguments (more give 7), with an error token pushed as met.
    * Literal number types are squared directly, types 5 and 118 are skipped, and references or
    * matrices go through sumOfSquaresToken. Example: 3 and 4 give 25.
    */
   private void sumSquares(ArrayList<CToken> tokens) {
      double sum = 0.0D;
      int paramNum = tokens.size();
      if (paramNum > 30) {
         setError((short) 7);
      } else {
         for(int i = 0; i < paramNum; ++i) {
            CToken token = tokens.get(i);
            short type = token.getType();
            if (FormulaUtil.isErrorToken(type)) {
               setError(type);
               return;
            }

            double onSq;
            if (type == 0 || type == 1 || type == 6 || type == 109) {
               double v = toNumber(token);
               if (Double.isNaN(v)) {
                  return;
               }

               onSq = v * v;
            } else if (type == 5 || type == 118) {
               continue;
            } else {
               onSq = sumOfSquaresToken(token);
               if (Double.isNaN(onSq)) {
                  return;
               }
            }

            sum += onSq;
         }

         setNumber(sum);
      }

   }

   // NEGATIVE_INFINITY marks a value to skip, POSITIVE_INFINITY a non-numeric one, NaN an error already set
   private double toDouble(Object value, boolean parseText) {
      if (value instanceof Number) {
         return ((Number)value).doubleValue();
      } else if (value == null) {
         return Double.NEGATIVE_INFINITY;
      }

      short errCode;
      if (value instanceof FormulaCommonError) {
         errCode = (short) ((FormulaCommonError)value).getErrorType();
      } else {
         // Without parseText, and for any value that is neither text nor an error, the value is
         // marked non-numeric.
         if (!parseText || !(value instanceof String)) {
            return Double.POSITIVE_INFINITY;
         }

         // With parseText, text that parses as a number is marked to skip, and text that does not
         // parse pushes 7.
         if (!Double.isNaN(FormulaParser2.parseNumber((String)value, context.getSheet()))) {
            return Double.NEGATIVE_INFINITY;
         }

         errCode = 7;
      }

      // An error object pushes its own type, and NaN tells the caller this error is already out.
      setError(errCode);
      return Double.NaN;
   }

   /**
    * Pairs the flattened values of two arguments with equal element counts, where shapes may
    * differ (2x3 and 3x2 pass), and sums x^2 - y^2 for kind 474, x^2 + y^2 for 475 or (x - y)^2
    * for 476. Types 118, 6, 5, 109 and 121 give 7, unequal counts give 9, and no usable pair gives
    * 8. Example 476 with {1,2} and {3,4}: 4 + 4 = 8.
    */
   private void sumSquaredDifferences(ArrayList<CToken> tokens, short kind) {
      CToken mtk1 = tokens.get(0);
      short type = mtk1.getType();
      if (FormulaUtil.isErrorToken(type)) {
         setError(type);
      } else if (type != 118 && type != 6 && type != 5 && type != 109 && type != 121) {
         CToken mtk2 = tokens.get(1);
         short type2 = mtk2.getType();
         if (FormulaUtil.isErrorToken(type2)) {
            setError(type2);
         } else if (type2 != 118 && type2 != 6 && type2 != 5 && type2 != 109 && type2 != 121) {
            int count1 = FormulaUtil.rowCount(mtk1) * FormulaUtil.columnCount(mtk1);
            int count2 = FormulaUtil.rowCount(mtk2) * FormulaUtil.columnCount(mtk2);
            Worksheet sheet = context.getSheet();
            if (count1 != count2) {
               setError((short) 9);
            } else {
               double[] x = collectValues(mtk1, sheet, false);
               if (x == null) {
                  return;
               }

               double[] y = collectValues(mtk2, sheet, false);
               if (y == null) {
                  return;
               }

               double sum = 0.0D;
               int recordCount = 0;

               for(int i = 0; i < count1; ++i) {
                  double xi = x[i];
                  double yi = y[i];
                  // A pair is used only when both entries are numbers; a blank or non-numeric
                  // entry on either side drops the pair.
                  if (!Double.isInfinite(xi) && !Double.isInfinite(yi)) {
                     ++recordCount;
                     double value;
                     switch(kind) {
                        case 474:
                           value = (xi - yi) * (xi + yi);
                           sum += value;
                           break;
                        case 475:
                           value = xi * xi + yi * yi;
                           sum += value;
                           break;
                        case 476:
                           value = xi - yi;
                           value *= value;
                           sum += value;
                     }
                  }
               }

               if (recordCount == 0) {
                  setError((short) 8);
               } else {
                  setNumber(sum);
               }
            }
         } else {
            setError((short) 7);
         }
      } else {
         setError((short) 7);
      }

   }

   /**
    * Least common multiple of the floored values, built pairwise after sorting arr ascending in
    * place. An empty array or any zero gives 0 and overflow gives positive infinity. Example {4,
    * 6, 10}: lcm(4, 6) = 12, the gcd of 12 and 10 is 2, so 12 * (10 / 2) = 60.
    */
   private double lcmOfArray(double[] arr) {
      int len = arr.length;
      if (len == 0) {
         return 0.0D;
      } else {
         Arrays.sort(arr);

         for(int i = 1; i < len; ++i) {
            double gcd = Math.floor(arr[i - 1]);
            double other = Math.floor(arr[i]);
            if (gcd == 0.0D || other == 0.0D) {
               return 0.0D;
            }

            if (gcd > other) {
               double temp = gcd;
               gcd = other;
               other = temp;
            }

            // Euclid's loop stops once other is an exact multiple of gcd. For 4 and 6 the remainder
            // is 2, and 4 / 2 is whole, so the gcd is 2.
            while(true) {
               if (gcd == 0.0D) {
                  gcd = other;
                  break;
               }

               double remainder = other % gcd;
               double ratio = other / gcd;
               if (ratio - Math.floor(ratio) == 0.0D) {
                  break;
               }

               other = gcd;
               gcd = remainder;
            }

            // The running result replaces arr[i], so the next step pairs it with the following
            // value.
            arr[i] = Math.floor(arr[i - 1]) * (Math.floor(arr[i]) / gcd);
            if (Double.isInfinite(arr[i])) {
               return Double.POSITIVE_INFINITY;
            }
         }

         return Math.floor(arr[len - 1]);
      }
   }

   private void tan(ArrayList<CToken> tokens) {
      double angle = toNumber(tokens.get(0));
      if (!Double.isNaN(angle)) {
         double value = Math.tan(angle);
         setNumber(value);
      }
   }

   private void abs(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         setNumber(Math.abs(value));
      }

   }

   /**
    * Natural logarithm, with 12 for zero or negative input.
    */
   private void ln(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value <= 0.0D) {
            setError((short) 12);
         } else {
            double l = Math.log(value);
            setNumber(l);
         }
      }

   }

   /**
    * Hyperbolic tangent; inputs of 700 or more and -700 or less are fixed at 1 and -1, which keeps
    * both exponentials finite, since an overflowing exp would make the quotient infinity over
    * infinity, which is NaN.
    */
   private void tanh(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value >= 700.0D) {
            value = 1.0D;
         } else if (value <= -700.0D) {
            value = -1.0D;
         } else {
            double e = Math.exp(value);
            double inverse = 1.0D / e;
            value = (e - inverse) / (e + inverse);
         }

         setNumber(value);
      }

   }

   /**
    * Arc cosine, with 12 for a magnitude above 1.
    */
   private void acos(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (Math.abs(value) > 1.0D) {
            setError((short) 12);
         } else {
            value = Math.acos(value);
            setNumber(value);
         }
      }

   }

   /**
    * Logarithm of the first argument: base 10 through Math.log10 with one argument, a quotient of
    * natural logs with two. A value or base of 0 or less gives 12 and base 1 gives 8. Example (8,
    * 2) gives 3.
    */
   private void log(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         // radiant first holds the base and is then reused for the result.
         double radiant = 10.0D;
         int num = tokens.size();
         if (num == 2) {
            radiant = toNumber(tokens.get(1));
            if (Double.isNaN(radiant)) {
               return;
            }
         }

         if (value <= 0.0D || radiant <= 0.0D) {
            setError((short) 12);
         } else {
            if (num == 1) {
               radiant = Math.log10(value);
            } else {
               if (radiant == 1.0D) {
                  setError((short) 8);
                  return;
               }

               radiant = Math.log(value) / Math.log(radiant);
            }

            setNumber(radiant);
         }

      }
   }

   /**
    * Cuts the number at the given digit count through FunctionUtil.roundDown; with one argument
    * the digit count is 0.
    */
   private void trunc(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double digits = 0.0D;
         if (operands.size() == 2) {
            digits = toNumber(operands.get(1));
            if (Double.isNaN(digits)) {
               return;
            }
         }

         double rounded = FunctionUtil.roundDown(number, digits);
         setNumber(rounded);
      }
   }

   /**
    * Inverse hyperbolic cosine ln(x + sqrt(x^2 - 1)); values below 1 give 12 and 1 gives 0.
    */
   private void acosh(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value < 1.0D) {
            setError((short) 12);
         } else {
            double result = Math.log(value + Math.sqrt(value * value - 1.0D));
            setNumber(result);
         }
      }

   }

   /**
    * Base-10 logarithm, with 12 for zero or negative input; 1000 gives 3.
    */
   private void log10(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value <= 0.0D) {
            setError((short) 12);
         } else {
            setNumber(Math.log10(value));
         }
      }

   }

   /**
    * Forward elimination on a toward upper-triangular form, applying the same row operations to b
    * when b is not null; both change in place. A zero pivot is replaced by the first later row
    * with a nonzero entry in that column, each swap flips the returned sign, and a column with no
    * such row ends the call with 0 for kind 445 or NaN otherwise.
    */
   private double gaussElimination(double[][] a, double[][] b, int kind) {
      int sign = 1;
      int size = a.length;

      // The last row's diagonal is never tested here; invertMatrix checks it after this call.
      for(int i = 0; i < size - 1; ++i) {
         if (a[i][i] == 0.0D) {
            int j;
            for(j = i + 1; j < size && a[j][i] == 0.0D; ++j) {
            }

            if (j == size) {
               if (kind == 445) {
                  return 0.0D;
               }

               return Double.NaN;
            }

            for(int col = 0; col < size; ++col) {
               double temp = a[i][col];
               a[i][col] = a[j][col];
               a[j][col] = temp;
               if (b != null) {
                  double temp2 = b[i][col];
                  b[i][col] = b[j][col];
                  b[j][col] = temp2;
               }
            }

            sign *= -1;
         }

         for(int r = i + 1; r < size; ++r) {
            double rate = a[r][i] / a[i][i];

            // a is updated only from the pivot column on, since entries to its left are already
            // zero, while b is updated across every column.
            for(int col = 0; col < a[0].length; ++col) {
               if (col >= i) {
                  a[r][col] = a[r][col] - a[i][col] * rate;
               }

               if (b != null) {
                  b[r][col] = b[r][col] - b[i][col] * rate;
               }
            }
         }
      }

      return (double)sign;
   }

   /**
    * Inverse cotangent as atan(1/x), shifted by pi for negative x so results lie between 0 and pi.
    * Example -1: atan(-1) = -pi/4, plus pi gives 3pi/4. Zero gives atan of infinity, pi/2.
    */
   private void acot(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         double inverse = 1.0D / value;
         double arctan = Math.atan(inverse);
         if (inverse < 0.0D) {
            arctan += 3.141592653589793D;
         }

         setNumber(arctan);
      }

   }

   /**
    * Determinant as the signed product of the diagonal left by luDeterminant, which overwrites
    * mInput; a zero sign means singular and 0 is returned without the product.
    */
   private double determinant(double[][] mInput) {
      int size = mInput.length;
      double sign = luDeterminant(mInput, size);
      if (sign == 0.0D) {
         return 0.0D;
      } else {
         double result = 1.0D;

         for(int i = 0; i < size; ++i) {
            result *= mInput[i][i];
         }

         result = sign * result;
         return result;
      }
   }

   /**
    * Inverse hyperbolic cotangent 0.5 * ln((1 + 1/x) / (1 - 1/x)) for |x| above 1; x in [-1, 1],
    * including 0 where 1/x is infinite, gives 12. Example 2: 0.5 * ln(3), about 0.5493.
    */
   private void acoth(ArrayList<CToken> operands) {
      double value = toNumber(operands.get(0));
      if (!Double.isNaN(value)) {
         double inverse = 1.0D / value;
         if (Math.abs(inverse) >= 1.0D) {
            setError((short) 12);
         } else {
            double result = (Math.log((1.0D + inverse) / (1.0D - inverse)) * 0.5D);
            setNumber(result);
         }
      }

   }

   /**
    * Determinant of a square numeric matrix argument. Over 65535 rows gives 12; a non-square shape
    * or 65535 or more cells gives 7; an error element pushes its own error and any other
    * non-number gives 7. Example [[1,2],[3,4]] gives -2.
    */
   private void matrixDeterminant(ArrayList<CToken> tokens) {
      double[][] m;
      CToken mainToken = tokens.get(0);
      int nRow = FormulaUtil.rowCount(mainToken);
      int nCol = FormulaUtil.columnCount(mainToken);
      if (nRow > 65535) {
         setError((short) 12);
      } else if (nRow != nCol || nRow * nCol >= 65535) {
         setError((short) 7);
      } else {
         MatrixToken mtk = matrixOf(mainToken);
         if (mtk == null) {
            return;
         }

         // Values are copied into a fresh double array because determinant overwrites its input.
         m = new double[nRow][nCol];

         for(int i = 0; i < nRow; ++i) {
            for(int j = 0; j < nCol; ++j) {
               Object mainElement = mtk.getObject(i, j);
               if (mainElement instanceof Number) {
                  Number mainElementX = (Number)mainElement;
                  m[i][j] = mainElementX.doubleValue();
               } else {
                  if (mainElement instanceof FormulaCommonError) {
                     setError((short)((FormulaCommonError)mainElement).getErrorType());
                     return;
                  }

                  setError((short) 7);
                  return;
               }
            }
         }

         double determinant = determinant(m);
         setNumber(determinant);
      }

   }

   /**
    * Reads a Roman numeral in any letter case; a character outside MDCLXVI gives 7 and empty text
    * gives 0.
    */
   private void arabic(ArrayList<CToken> tokens) {
      CToken token = tokens.get(0);
      String text = state.evaluateToString(token);
      if (text != null) {
         char[] rcode = new char[]{'M', 'D', 'C', 'L', 'X', 'V', 'I'};
         String upper = text.toUpperCase();

         for(int i = 0; i < upper.length(); ++i) {
            char ch = upper.charAt(i);
            boolean valid = false;

            for(int k = 0; k < 7; ++k) {
               if (ch == rcode[k]) {
                  valid = true;
                  break;
               }
            }

            if (!valid) {
               setError((short) 7);
               return;
            }
         }

         int result = 0;

         // symbols are taken from largest to smallest; everything in front of one is subtracted
         for(int k = 0; k < 7; ++k) {
            String symbol = Character.valueOf(rcode[k]).toString();

            while(true) {
               int index = upper.indexOf(symbol);
               if (index < 0) {
                  break;
               }

               for(int c = 0; c < index; ++c) {
                  result -= romanDigitValue(upper.charAt(c));
               }

               result += romanDigitValue(rcode[k]);
               // Everything up to and including the found symbol is cut off, so each character
               // counts once.
               upper = upper.substring(index + 1);
            }
         }

         setNumber(result);
      }
   }

   /**
    * Inverse of a square numeric matrix argument, pushed as a matrix of the same shape; size and
    * element checks match matrixDeterminant, and a singular matrix gives 12.
    */
   private void matrixInverse(ArrayList<CToken> tokens) {
      double[][] m;
      CToken mainToken = tokens.get(0);
      int rows = FormulaUtil.rowCount(mainToken);
      int cols = FormulaUtil.columnCount(mainToken);
      if (rows > 65535) {
         setError((short) 12);
      } else if (rows != cols || rows * cols >= 65535) {
         setError((short) 7);
      } else {
         MatrixToken mtk = matrixOf(mainToken);
         if (mtk == null) {
            return;
         }

         m = new double[rows][cols];

         for(int i = 0; i < rows; ++i) {
            for(int j = 0; j < cols; ++j) {
               Object mainElement = mtk.getObject(i, j);
               if (mainElement instanceof Number) {
                  Number mainElementX = (Number)mainElement;
                  m[i][j] = mainElementX.doubleValue();
               } else {
                  if (mainElement instanceof FormulaCommonError) {
                     setError((short)((FormulaCommonError)mainElement).getErrorType());
                     return;
                  }

                  setError((short) 7);
                  return;
               }
            }
         }

         // invertMatrix works on m in place and returns null when the matrix is singular.
         double[][] invert = invertMatrix(m, rows);
         if (invert == null) {
            setError((short) 12);
         } else {
            // The result matrix comes from the owner's pool, and each cell is a borrowed EDouble
            // set to the inverse entry.
            MatrixToken matrixToken = newMatrix(rows, cols);

            for(int i = 0; i < rows; ++i) {
               for(int j = 0; j < cols; ++j) {
                  EDouble number = borrowNumber();
                  number.value = invert[i][j];
                  matrixToken.setObject(i, j, number);
               }
            }

            setMatrixResult(matrixToken);
         }
      }

   }

   private void asin(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (Math.abs(value) > 1.0D) {
            setError((short) 12);
         } else {
            setNumber(Math.asin(value));
         }
      }

   }

   /**
    * Forward elimination turns m upper-triangular while the same steps turn the identity in a into
    * the matching right-hand side. Turning both half a turn makes m lower-triangular, so a second
    * forward pass clears what remains; dividing each row by its diagonal and turning a back gives
    * the inverse. Example: [[2,0],[0,4]] gives [[0.5,0],[0,0.25]].
    */
   private double[][] invertMatrix(double[][] m, int l) {
      double rst = 0.0D;
      double[][] a = new double[l][l];

      int j;
      for(j = 0; j < l; ++j) {
         a[j][j] = 1.0D;
      }

      rst = gaussElimination(m, a, 446);
      if (Double.isNaN(rst)) {
         return null;
      } else if (m[l - 1][l - 1] == 0.0D) {
         return null;
      } else {
         m = rotateMatrix90(m, l);
         a = rotateMatrix90(a, l);
         gaussElimination(m, a, 446);

         for(int i = 0; i < l; ++i) {
            for(j = 0; j < l; ++j) {
               a[i][j] /= m[i][i];
            }
         }

         a = rotateMatrix90(a, l);
         return a;
      }
   }

   /**
    * Inverse hyperbolic sine ln(x + sqrt(x^2 + 1)); 0 gives 0.
    */
   private void asinh(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         setNumber(Math.log(Math.sqrt(value * value + 1.0D) + value));
      }

   }

   /**
    * Product of two numeric matrices, pushed as a rows1-by-cols2 matrix. Over 65535 rows in either
    * gives 12 and 65535 or more cells gives 7; the second's row count must equal the first's
    * column count, else 7. Error elements push their own error and other non-numbers 7; an
    * infinite entry gives 12. Example [1,2] times [[3],[4]] gives [[11]].
    */
   private void matrixMultiply(ArrayList<CToken> tokens) {
      double[][] m1;
      CToken mainToken = tokens.get(0);
      int rows1 = FormulaUtil.rowCount(mainToken);
      int cols1 = FormulaUtil.columnCount(mainToken);
      if (rows1 > 65535) {
         setError((short) 12);
      } else if (rows1 * cols1 >= 65535) {
         setError((short) 7);
      } else {
         MatrixToken mtk = matrixOf(mainToken);
         if (mtk == null) {
            return;
         }

         m1 = new double[rows1][cols1];

         for(int i = 0; i < rows1; ++i) {
            for(int j = 0; j < cols1; ++j) {
               Object mainElement = mtk.getObject(i, j);
               if (mainElement instanceof Number) {
                  Number mainElementX = (Number)mainElement;
                  m1[i][j] = mainElementX.doubleValue();
               } else {
                  if (mainElement instanceof FormulaCommonError) {
                     setError((short)((FormulaCommonError)mainElement).getErrorType());
                     return;
                  }

                  setError((short) 7);
                  return;
               }
            }
         }

         // The second matrix is read only after the first passed every check, so an error in the
         // first is the one reported.
         CToken mainToken1 = tokens.get(1);
         int rows2 = FormulaUtil.rowCount(mainToken1);
         int cols2 = FormulaUtil.columnCount(mainToken1);
         if (rows2 > 65535) {
            setError((short) 12);
         } else if (rows2 != cols1 || rows2 * cols2 >= 65535) {
            setError((short) 7);
         } else {
            MatrixToken mtk1 = matrixOf(mainToken1);
            if (mtk1 == null) {
               return;
            }

            double[][] m2 = new double[rows2][cols2];

            for(int i = 0; i < rows2; ++i) {
               for(int j = 0; j < cols2; ++j) {
                  Object mainElement = mtk1.getObject(i, j);
                  if (mainElement instanceof Number) {
                     Number mainElementX = (Number)mainElement;
                     m2[i][j] = mainElementX.doubleValue();
                  } else {
                     if (mainElement instanceof FormulaCommonError) {
                        setError((short)((FormulaCommonError)mainElement).getErrorType());
                        return;
                     }

                     setError((short) 7);
                     return;
                  }
               }
            }

            double[][] multipleOfM1AndM2 = multiplyArrays(m1, m2);
            if (multipleOfM1AndM2 == null) {
               setError((short) 12);
            } else {
               int resRows = multipleOfM1AndM2.length;
               int resCols = multipleOfM1AndM2[0].length;
               MatrixToken mtk2 = newMatrix(resRows, resCols);

               for(int i = 0; i < resRows; ++i) {
                  for(int j = 0; j < resCols; ++j) {
                     EDouble number = borrowNumber();
                     number.value = multipleOfM1AndM2[i][j];
                     mtk2.setObject(i, j, number);
                  }
               }

               setMatrixResult(mtk2);
            }
         }
      }
   }

   private void atan(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         setNumber(Math.atan(value));
      }

   }

   /**
    * Row-by-column product; null as soon as any result entry is infinite.
    */
   private double[][] multiplyArrays(double[][] m1, double[][] m2) {
      int rows1 = m1.length;
      int cols2 = m2[0].length;
      int cols1 = m1[0].length;
      double[][] rstMarix = new double[rows1][cols2];

      for(int i = 0; i < rows1; ++i) {
         for(int j = 0; j < cols2; ++j) {
            double temp = 0.0D;

            for(int k = 0; k < cols1; ++k) {
               temp += m1[i][k] * m2[k][j];
            }

            if (Double.isInfinite(temp)) {
               return null;
            }

            rstMarix[i][j] = temp;
         }
      }

      return rstMarix;
   }

   /**
    * Angle of the point (x, y), x from the first argument and y from the second, through
    * Math.atan2(y, x); both zero gives 8. Example: (-1, 0) gives pi and (1, 1) gives pi/4.
    */
   private void atan2(ArrayList<CToken> tokens) {
      double x = toNumber(tokens.get(0));
      if (!Double.isNaN(x)) {
         double y = toNumber(tokens.get(1));
         if (!Double.isNaN(y)) {
            if (x == 0.0D && y == 0.0D) {
               setError((short) 8);
            } else {
               double rst = Math.atan2(y, x);
               setNumber(rst);
            }
         }
      }

   }

   /**
    * Remainder after floored division, so it takes the divisor's sign: (-7, 3) gives -7 - 3 * (-3)
    * = 2 and (7, -3) gives -2. Divisor 0 gives 8, and a dividend more than 1e13 times the divisor
    * in magnitude gives 12.
    */
   private void modFloor(ArrayList<CToken> operands) {
      double dividend = toNumber(operands.get(0));
      if (!Double.isNaN(dividend)) {
         double divisor = toNumber(operands.get(1));
         if (!Double.isNaN(divisor)) {
            if (divisor == 0.0D) {
               setError((short) 8);
            } else if (!(Math.abs(dividend) > Math.abs(divisor) * 1.0E13D)) {
               double v = dividend - divisor * Math.floor(dividend / divisor);
               setNumber(v);
            } else {
               setError((short) 12);
            }
         }
      }

   }

   /**
    * Inverse hyperbolic tangent 0.5 * ln((1 + x) / (1 - x)) for |x| below 1; other values give 12.
    */
   private void atanh(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (Math.abs(value) >= 1.0D) {
            setError((short) 12);
         } else {
            setNumber(Math.log((1.0D + value) / (1.0D - value)) * 0.5D);
         }
      }
   }

   /**
    * Rounds dNum1 to the nearest multiple of dNum2, with exact halves going away from zero.
    * mround guarantees both have the same sign. Examples: (7, 3) = 6, (7.5, 3) = 9, (6, 3) = 6,
    * (2, 3) = 3, (-7.5, -3) = -9.
    */
   private double roundToMultiple(double dNum1, double dNum2) {
      double dalf2 = dNum1 / dNum2;
      long dint2 = (long)dalf2;
      double fTime;
      double dfrac2;
      // mround passes same-sign values, so this test picks the positive branch; the else branch
      // takes negative pairs, where the quotient dalf2 is still positive.
      if (dNum1 >= 1.0E-49D) {
         fTime = (double)dint2;
         dfrac2 = dalf2 - fTime;
         // Exact multiples skip this early return because their fraction is within 1e-50 of zero:
         // (9, 3) goes on to the checks below and returns 9 itself.
         if (!(2.0D * dfrac2 >= 1.0D) && (!(dfrac2 <= 1.0E-50D) || !(dfrac2 >= -1.0E-50D))) {
            return dNum2 * fTime;
         }

         // Quotients of 1e15 or more return the number unchanged.
         if (dalf2 >= 1.0E15D) {
            return dNum1;
         }

         // A number tiny against its multiple, such as 1e-40 with 1e20, has a quotient fraction of
         // nearly zero and rounds to 0 here.
         if (dNum2 / dNum1 >= 1.0E15D) {
            return 0.0D;
         }

         if (Math.abs(dfrac2) <= 1.0E-50D) {
            return dNum1;
         }

         // A quotient of at most 1 that reaches here rounds up to one multiple: (1.6, 2) gives 2.
         if (!(dalf2 > 1.0D)) {
            return dNum2;
         }
      } else {
         fTime = (double)dint2;
         dfrac2 = dalf2 - fTime;
         if (!(2.0D * dfrac2 >= 1.0D)) {
            return dNum2 * fTime;
         }

         if (dalf2 >= 1.0E15D) {
            return dNum1;
         }

         if (dNum2 / dNum1 >= 1.0E15D) {
            return dNum2;
         }

         if (Math.abs(dfrac2) <= 1.0E-50D) {
            return dNum1;
         }

         if (!(dalf2 > 1.0D)) {
            return dNum2;
         }
      }

      // Remaining cases round up: (8, 3) has quotient about 2.67, so (2 + 1) * 3 = 9.
      return (double)(dint2 + 1L) * dNum2;
   }

   /**
    * Digits of a non-negative number in the radix, most significant first, padded on the left with
    * '0' up to minLength. 0 yields "" before padding. Example (255, 16, 4) gives "00FF".
    */
   private String formatInBase(long number, int radix, int minLength) {
      String result = "";

      for(; number > 0; number /= radix) {
         int digit = (int)(number % radix);
         String digitText;
         if (digit < 10) {
            digitText = String.valueOf(digit);
         } else {
            // Adding 55 turns 10..35 into the char codes of 'A'..'Z'.
            digit += 55;
            digitText = String.valueOf((char)digit);
         }

         result = digitText.concat(result);
      }

      if (result.length() < minLength) {
         int padding = minLength - result.length();

         for(int i = 0; i < padding; ++i) {
            result = "0".concat(result);
         }
      }

      return result;
   }

   /**
    * Exactly two arguments are needed (fewer give 9, more give 7); mixed signs give 12, and a zero
    * in either place gives 0 without calling roundToMultiple.
    */
   private void mround(ArrayList<CToken> tokens) {
      short error = 0;
      int argCount = tokens.size();
      if (argCount < 2) {
         error = 9;
      } else if (argCount > 2) {
         error = 7;
      }

      if (error != 0) {
         setError(error);
      } else {
         double dNum1 = toNumber(tokens.get(0));
         if (!Double.isNaN(dNum1)) {
            double dNum2 = toNumber(tokens.get(1));
            if (!Double.isNaN(dNum2)) {
               if (!(dNum1 * dNum2 < 0.0D)) {
                  double dVal = dNum2 != 0.0D && dNum1 != 0.0D ? this.roundToMultiple(dNum1, dNum2) : 0.0D;
                  setNumber(dVal);
               } else {
                  error = 12;
                  setError(error);
               }
            }
         }

      }
   }

   /**
    * Formats a whole number in a radix with optional zero padding. The number is truncated to long
    * and must lie in 0..2^53, the radix in 2..36 and the minimum length in 0..255; each failure
    * gives 12. Example: (10, 2) gives "1010" and (10, 2, 8) gives "00001010".
    */
   private void toBaseWithPadding(ArrayList<CToken> tokens) {
      int argCount = tokens.size();
      long number = 0;
      int radix = 0;
      int minLength = 0;

      for(int i = 0; i < argCount; ++i) {
         double value = toNumber(tokens.get(i));
         if (Double.isNaN(value)) {
            return;
         }

         if (i == 0) {
            number = (long)value;
            if (number < 0 || number > Math.pow(2.0D, 53.0D)) {
               setError((short) 12);
               return;
            }
         } else if (i == 1) {
            radix = (int)value;
            if (radix < 2 || radix > 36) {
               setError((short) 12);
               return;
            }
         } else if (i == 2) {
            minLength = (int)value;
            if (minLength < 0 || minLength > 255) {
               setError((short) 12);
               return;
            }
         }
      }

      setText(formatInBase(number, radix, minLength));
   }

   /**
    * Multinomial coefficient: the factorial of the summed counts over the product of each count's
    * factorial, counts truncated to long and factorials read from CriteriaMatcher.factorials.
    * Positive infinity reports a negative count, an index of 170.999999761464 or more, or
    * overflow. Example {2, 3, 4}: factorials[9] / (factorials[2] * factorials[3] * factorials[4]).
    */
   private double multinomial(double[] arr) {
      double denominator = 1.0D;
      double total = 0.0D;

      for(double item : arr) {
         long count = (long)item;
         if (count < 0L) {
            return Double.POSITIVE_INFINITY;
         }

         double n = (double)count;
         if (n >= 170.999999761464D) {
            return Double.POSITIVE_INFINITY;
         }

         double fact = CriteriaMatcher.factorials[(int)(1.0E-7D + n)];
         if (Double.isNaN(fact) || Double.isInfinite(fact)) {
            return Double.POSITIVE_INFINITY;
         }

         denominator *= fact;
         total += n;
         if (Double.isInfinite(denominator)) {
            return Double.POSITIVE_INFINITY;
         }
      }

      if (!(total < 0.0D) && !(total >= 170.999999761464D)) {
         double numerator = CriteriaMatcher.factorials[(int)(total + 1.0E-7D)];
         if (Double.isInfinite(numerator)) {
            return Double.POSITIVE_INFINITY;
         }

         return numerator / denominator;
      }

      return Double.POSITIVE_INFINITY;
   }

   /**
    * Sum of squares of the numbers in one matrix or reference token, skipping blank and
    * non-numeric entries; NaN means an error is already pushed, and unsupported types give 0.
    * Unlike sumOfToken, ranges are started with start and without the subtotal flags.
    */
   private double sumOfSquaresToken(CToken token) {
      short type = token.getType();
      double sum = 0.0D;
      if (type == 16 || type == 121) {
         MatrixToken tk = (MatrixToken)token;
         int nRow = tk.nRow;
         int nCol = tk.nCol & 65535;

         for(int j = 0; j < nRow; ++j) {
            for(int k = 0; k < nCol; ++k) {
               Object obj = tk.getObject(j, k);
               double square;
               if (type == 121) {
                  square = sumOfSquaresToken((CToken)obj);
                  if (Double.isNaN(square)) {
                     return Double.NaN;
                  }
               } else {
                  double v = toDouble(obj, false);
                  if (Double.isNaN(v)) {
                     return Double.NaN;
                  }

                  if (Double.isInfinite(v)) {
                     continue;
                  }

                  square = v * v;
               }

               sum += square;
            }
         }

         return sum;
      }

      if (type != 3 && type != 4 && type != 17 && type != 18) {
         return sum;
      }

      CellRangeIterator iterator = state.tokenStack;
      boolean more = iterator.start(context.getSheet(), token, false, true);

      while(more) {
         double v = toDouble(iterator.getCurrentValue(), false);
         if (Double.isNaN(v)) {
            return Double.NaN;
         }

         more = iterator.next();
         if (Double.isInfinite(v)) {
            continue;
         }

         sum += v * v;
      }

      return sum;
   }

   private void odd(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double result = this.roundToOdd(number);
         setNumber(result);
      }

   }

   /**
    * Rounds away from zero to the next odd integer and keeps odd integers; 0 gives 1 and values of
    * 1e16 or more come back unchanged. Examples: 2 gives 3, 2.5 gives 3, 3.5 gives 5, -2 gives -3
    * and -3.5 gives -5.
    */
   private double roundToOdd(double v) {
      double num = v;
      double result;
      if (!(v >= 1.0E16D)) {
         long lnum;
         if (num == 0.0D) {
            result = 1.0D;
            return result;
         }

         // dfrac ends as the fractional part of num/2: exactly 0.5 for an odd integer, below 0.5
         // when the answer is the next integer up, and above 0.5 when it is two up.
         double dfrac = num / 2.0D;
         lnum = (long)dfrac;
         dfrac -= (double)lnum;
         if (num >= 1.0E-50D) {
            // The pair of comparisons is an exact equality test with 0.5.
            if (dfrac <= 0.5D && dfrac >= 0.5D) {
               return num;
            }

            lnum = (long)num;
            if (dfrac < 0.5D) {
               ++lnum;
            } else {
               lnum += 2L;
            }
         } else {
            // For negatives dfrac lies in (-1, 0]: above -0.5 the answer is one below the
            // truncated value (-2.5 gives -3), exactly -0.5 marks an odd integer kept as is, and
            // below that it is two below (-3.5 gives -5).
            if (dfrac > -0.5D) {
               lnum = (long)num - 1L;
            } else {
               if (dfrac <= -0.5D && dfrac >= -0.5D) {
                  return num;
               }

               lnum = (long)num - 2L;
            }
         }

         result = (double)lnum;
      } else {
         result = num;
      }

      return result;
   }

   /**
    * Rounds away from zero to a multiple of significance. (7.5, 2) gives 8 and (-7.5, -2) gives -8. A zero
    * argument gives 0, and mixed signs give 12.
    */
   private void ceilingTo(double number, double significance) {
      double val;
      if (number != 0.0D && significance != 0.0D) {
         val = number / significance;
         // An infinite quotient, as for 1e308 / 1e-10, also gives 12.
         if (!(val < 0.0D) && !Double.isInfinite(val)) {
            val = significance * Math.ceil(val);
            setNumber(val);
         } else {
            setError((short) 12);
         }
      } else {
         val = 0.0D;
         setNumber(val);
      }

   }

   private void pi() {
      setNumber(3.141592653589793D);
   }

   /**
    * Evaluates the number, then the significance, and lets ceilingTo push the result; a NaN from
    * either stops the call first.
    */
   private void ceiling(ArrayList<CToken> operands) {
      double number = toNumber(operands.get(0));
      if (!Double.isNaN(number)) {
         double significance = toNumber(operands.get(1));
         if (!Double.isNaN(significance)) {
            ceilingTo(number, significance);
         }
      }

   }

   /**
    * Combinations with repetition, C(n + r - 1, r), as the product over i below r of (n + i) / (r
    * - i); the denominators together form r!. Example n = 4, r = 3: 4/3 * 5/2 * 6/1 = 20. The
    * product is rounded to a whole number by FunctionUtil.round; overflow returns NaN, and r = 0
    * gives 1.
    */
   private double combinationsWithRepetition(long n, long r) {
      double dcomb = 1.0D;

      for(int i = 0; (long)i < r; ++i) {
         dcomb = dcomb * ((double)(n + (long)i) / ((double)(r - (long)i) * 1.0D));
         if (Double.isInfinite(dcomb)) {
            return Double.NaN;
         }
      }

      dcomb = FunctionUtil.round(dcomb, 0.0D);
      return dcomb;
   }

   /**
    * computePower pushes its own errors and returns NaN for them, so only a number is pushed here.
    */
   private void power(ArrayList<CToken> operands) {
      double base = toNumber(operands.get(0));
      if (!Double.isNaN(base)) {
         double exponent = toNumber(operands.get(1));
         if (!Double.isNaN(exponent)) {
            double v = computePower(base, exponent);
            if (!Double.isNaN(v)) {
               setNumber(v);
            }
         }
      }

   }

   /**
    * Both arguments must lie in [0, 2147483647), else 12, and are truncated to long before
    * combinationsWithRepetition.
    */
   private void combina(ArrayList<CToken> operands) {
      double n = toNumber(operands.get(0));
      if (!Double.isNaN(n)) {
         double r = toNumber(operands.get(1));
         if (!Double.isNaN(r)) {
            if (!(n < 0.0D) && !(r < 0.0D) && !(n >= 2.147483647E9D) && !(r >= 2.147483647E9D)) {
               double v = combinationsWithRepetition((long)n, (long)r);
               setNumber(v);
            } else {
               setError((short) 12);
            }
         }
      }

   }

   /**
    * Product of the numbers in one matrix or reference token, skipping blank and non-numeric
    * entries and setting hasValue whenever a number is multiplied in. NaN means an error is
    * already pushed; unsupported types give the neutral 1.
    */
   private double productOfToken(CToken token) {
      short type = token.getType();
      double product = 1.0D;
      if (type == 16 || type == 121) {
         MatrixToken tk = (MatrixToken)token;
         int nRow = tk.nRow;
         int nCol = tk.nCol & 65535;

         for(int j = 0; j < nRow; ++j) {
            for(int k = 0; k < nCol; ++k) {
               Object obj = tk.getObject(j, k);
               double v;
               if (type == 121) {
                  v = productOfToken((CToken)obj);
                  if (Double.isNaN(v)) {
                     return Double.NaN;
                  }
               } else {
                  v = toDouble(obj, false);
                  if (Double.isNaN(v)) {
                     return Double.NaN;
                  }

                  if (Double.isInfinite(v)) {
                     continue;
                  }

                  hasValue = true;
               }

               product *= v;
            }
         }

         return product;
      }

      if (type != 3 && type != 4 && type != 17 && type != 18) {
         return product;
      }

      CellRangeIterator iterator = state.tokenStack;
      boolean more = iterator.startIteration(context.getSheet(), token, inArray, ignoreHidden, true);

      while(more) {
         double v = toDouble(iterator.getCurrentValue(), false);
         if (Double.isNaN(v)) {
            return Double.NaN;
         }

         more = iterator.next();
         if (Double.isInfinite(v)) {
            continue;
         }

         hasValue = true;
         product *= v;
      }

      return product;
   }

   /**
    * Binomial coefficient by the multiplicative formula, rounded to a whole number, with NaN on
    * overflow: C(5, 2) is 5/2 * 4/1 = 10.
    */
   private double combinations(long n, long m) {
      double dperm = 1.0D;
      // Taking n - m when m is more than half of n shortens the loop: C(10, 8) runs two steps as
      // C(10, 2).
      if (m * 2L > n) {
         m = n - m;
      }

      for(; m >= 1L; --m) {
         dperm *= (double)n * (1.0D / (double)m);
         if (Double.isInfinite(dperm)) {
            return Double.NaN;
         }

         --n;
      }

      dperm = FunctionUtil.round(dperm, 0.0D);
      return dperm;
   }

   /**
    * Product of up to 30 arguments (more give 7); the first error token met is pushed. Types 0, 1,
    * 5, 6 and 109 are single numbers, type 118 is skipped, and other tokens go through
    * productOfToken. When no number was found at all, as with only blank ranges, 0 is pushed
    * instead of 1.
    */
   private void product(ArrayList<CToken> tokens) {
      int paramNum = tokens.size();
      if (paramNum > 30) {
         setError((short) 7);
      } else {
         hasValue = false;
         double product = 1.0D;

         for(int i = 0; i < paramNum; ++i) {
            CToken token = tokens.get(i);
            short type = token.getType();
            if (FormulaUtil.isErrorToken(type)) {
               setError(type);
               return;
            }

            if (type != 0 && type != 1 && type != 5 && type != 6 && type != 109) {
               if (type != 118) {
                  double v = productOfToken(token);
                  if (Double.isNaN(v)) {
                     return;
                  }

                  product *= v;
               }
            } else {
               double v = toNumber(token);
               if (Double.isNaN(v)) {
                  return;
               }

               product *= v;
               hasValue = true;
            }
         }

         if (!hasValue) {
            product = 0.0D;
         }

         setNumber(product);
      }

   }

   /**
    * Binomial coefficient of truncated arguments; negative values, values of 2147483647 or more,
    * or r greater than n give 12. Example (5, 2) gives 10.
    */
   private void combin(ArrayList<CToken> operands) {
      double n = toNumber(operands.get(0));
      if (!Double.isNaN(n)) {
         double r = toNumber(operands.get(1));
         if (!Double.isNaN(r)) {
            if (!(n < 0.0D) && !(r < 0.0D) && !(n >= 2.147483647E9D) && !(r >= 2.147483647E9D)) {
               long lr = (long)r;
               long ln = (long)n;
               if (lr <= ln) {
                  double value = combinations(ln, lr);
                  setNumber(value);
                  return;
               }
            }

            setError((short) 12);
         }
      }

   }

   private void cos(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         double cosine = Math.cos(value);
         setNumber(cosine);
      }

   }

   /**
    * Hyperbolic cosine 0.5 * (e + 1/e) from one Math.exp call; 0 gives 1.
    */
   private void cosh(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         double e = Math.exp(value);
         value = 0.5D * (e + 1.0D / e);
         setNumber(value);
      }

   }

   /**
    * Cotangent 1 / tan(value); zero gives 8 and a magnitude of 2^27 or more gives 12.
    */
   private void cot(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value == 0.0D) {
            setError((short) 8);
         } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -1.0D * Math.pow(2.0D, 27.0D))) {
            value = 1.0D / Math.tan(value);
            setNumber(value);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Hyperbolic cotangent as the reciprocal of tanh, computed with the same 700 clamp as tanh;
    * zero gives 8 and a magnitude of 2^27 or more gives 12.
    */
   private void coth(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         if (value == 0.0D) {
            setError((short) 8);
         } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -1.0D * Math.pow(2.0D, 27.0D))) {
            if (value >= 700.0D) {
               value = 1.0D;
            } else if (value <= -700.0D) {
               value = -1.0D;
            } else {
               double e = Math.exp(value);
               double inverse = 1.0D / e;
               value = (e - inverse) / (e + inverse);
            }

            value = 1.0D / value;
            setNumber(value);
         } else {
            setError((short) 12);
         }
      }

   }

   /**
    * Integer part of n / d, cut toward zero: (7, 2) gives 3 and (-7, 2) gives -3. Exactly two
    * arguments are needed (fewer give 9, more give 7); d = 0 gives 8 and an infinite quotient
    * gives 12.
    */
   private void quotientTrunc(ArrayList<CToken> tokens) {
      short error = 0;
      int paramNum = tokens.size();
      if (paramNum < 2) {
         error = 9;
      } else if (paramNum > 2) {
         error = 7;
      }

      if (error != 0) {
         setError(error);
      } else {
         double n = toNumber(tokens.get(0));
         if (!Double.isNaN(n)) {
            double d = toNumber(tokens.get(1));
            if (!Double.isNaN(d)) {
               if (d == 0.0D) {
                  error = 8;
               } else {
                  double ans = n / d;
                  if (!Double.isInfinite(ans)) {
                     setNumber(ans < 0.0D ? -Math.floor(-ans) : Math.floor(ans));
                     return;
                  }

                  error = 12;
               }

               setError(error);
            }
         }
      }
   }

   /**
    * Degrees to radians through Math.toRadians; 180 gives pi.
    */
   private void radians(ArrayList<CToken> tokens) {
      double value = toNumber(tokens.get(0));
      if (!Double.isNaN(value)) {
         value = Math.toRadians(value);
         setNumber(value);
      }

   }

   /**
    * Counts range cells whose value matches one criterion, turning numeric-looking text into
    * numbers and other text to lower case as countIfs does. An error token in the range slot is
    * pushed as is, a non-range gives 7, and a null-error criterion or cell value gives 14. The
    * sheet comes from state.getSheetFor on the given workbook.
    */
   private void countIf(DoorsWorkbook book, ArrayList<CToken> tokens) {
      CToken tokenSrc = tokens.get(0);
      short type = tokenSrc.getType();
      if (FormulaUtil.isErrorToken(type)) {
         setError(type);
      } else if (FormulaUtil.isRangeType(type)) {
         CToken criteriaSrc = tokens.get(1);
         Worksheet sheet = state.getSheetFor(book);
         Object criterion = evaluateCriterion(sheet, criteriaSrc);
         if (FormulaUtil.isNullError(criterion)) {
            setError((short) 14);
         } else {
            // noCriteria is true when the criterion came back null with operator 0 or 1, and it
            // turns off the last startIteration flag.
            boolean noCriteria = criteriaOp <= 1 && criterion == null;
            CellRangeIterator iterator = state.tokenStack;
            boolean more = iterator.startIteration(sheet, tokenSrc, false, false, !noCriteria);
            EDouble number = borrowNumber();
            int count = 0;

            while(more) {
               Object value = iterator.getCurrentValue();
               if (FormulaUtil.isNullError(value)) {
                  setError((short) 14);
                  return;
               }

               if (value instanceof String) {
                  String sv = (String)value;
                  if (sv.length() > 0 && CriteriaMatcher.isNumberStart(sv.charAt(0))) {
                     double parsed = FormulaParser2.parseNumber(sv, sheet);
                     if (!Double.isNaN(parsed)) {
                        number.value = parsed;
                        value = number;
                     } else {
                        value = sv.toLowerCase();
                     }
                  } else {
                     value = sv.toLowerCase();
                  }
               }

               if (CriteriaMatcher.matches(criteriaOp, criterion, value)) {
                  ++count;
               }

               // next is called only after the current value has been compared.
               more = iterator.next();
            }

            setNumber(count);
         }
      } else {
         setError((short) 7);
      }

   }

   private void setMatrixResult(CToken token) {
      context.pushToken(token);
   }

   /**
    * Every error leaves this class through here; callers return right after it.
    */
   private void setError(short error) {
      context.pushError(error);
   }

   /**
    * Numbers go through the owner's pushNumberChecked, including the positive infinity that
    * lcmOfArray and multinomial return on overflow.
    */
   private void setNumber(double v) {
      context.pushNumberChecked(v);
   }

   private void setText(String str) {
      context.pushString(str);
   }

   /**
    * Maps a function id to its handler and passes args unchanged; ids without a case push nothing.
    * countIf and countIfs also get the active workbook from DoorsRegistry, and ids 439, 441, 450
    * and 474 to 476 share handlers that branch on the id.
    */
   void executeFunction(short funct, ArrayList<CToken> args) {
      switch(funct) {
         case 420:
            abs(args);
            break;
         case 421:
            acos(args);
            break;
         case 422:
            acosh(args);
            break;
         case 423:
            asin(args);
            break;
         case 424:
            asinh(args);
            break;
         case 425:
            atan(args);
            break;
         case 426:
            atan2(args);
            break;
         case 427:
            atanh(args);
            break;
         case 428:
            ceiling(args);
            break;
         case 429:
            combin(args);
            break;
         case 430:
            cos(args);
            break;
         case 431:
            cosh(args);
            break;
         case 432:
            countIf(DoorsRegistry.getActive(), args);
            break;
         case 433:
            toDegrees(args);
            break;
         case 434:
            even(args);
            break;
         case 435:
            exp(args);
            break;
         case 436:
            factorial(args);
            break;
         case 437:
            doubleFactorial(args);
            break;
         case 438:
            floor(args);
            break;
         case 439:
         case 441:
         case 450:
            aggregate(args, funct);
            break;
         case 440:
            intFloor(args);
            break;
         case 442:
            ln(args);
            break;
         case 443:
            log(args);
            break;
         case 444:
            log10(args);
            break;
         case 445:
            matrixDeterminant(args);
            break;
         case 446:
            matrixInverse(args);
            break;
         case 447:
            matrixMultiply(args);
            break;
         case 448:
            modFloor(args);
            break;
         case 449:
            mround(args);
            break;
         case 451:
            odd(args);
            break;
         case 452:
            pi();
            break;
         case 453:
            power(args);
            break;
         case 454:
            product(args);
            break;
         case 455:
            quotientTrunc(args);
            break;
         case 456:
            radians(args);
            break;
         case 457:
            random();
            break;
         case 458:
            randBetween(args);
            break;
         case 459:
            roman(args);
            break;
         case 460:
            roundToDigits(args);
            break;
         case 461:
            roundDownToDigits(args);
            break;
         case 462:
            roundUpToDigits(args);
            break;
         case 463:
            seriesSum(args);
            break;
         case 464:
            sign(args);
            break;
         case 465:
            sin(args);
            break;
         case 466:
            sinh(args);
            break;
         case 467:
            sqrt(args);
            break;
         case 468:
            sqrtPi(args);
            break;
         case 469:
            subtotal(args);
            break;
         case 470:
            sumRange(args);
            break;
         case 471:
            sumIf(args);
            break;
         case 472:
            sumProduct(args);
            break;
         case 473:
            sumSquares(args);
            break;
         case 474:
         case 475:
         case 476:
            sumSquaredDifferences(args, funct);
            break;
         case 477:
            tan(args);
            break;
         case 478:
            tanh(args);
            break;
         case 479:
            trunc(args);
            break;
         case 480:
            countIfs(DoorsRegistry.getActive(), args);
            break;
         case 481:
            sumIfs(args);
            break;
         case 482:
            acot(args);
            break;
         case 483:
            acoth(args);
            break;
         case 484:
            arabic(args);
            break;
         case 485:
            toBaseWithPadding(args);
            break;
         case 486:
            combina(args);
            break;
         case 487:
            cot(args);
            break;
         case 488:
            coth(args);
            break;
         case 489:
            csc(args);
            break;
         case 490:
            csch(args);
            break;
         case 491:
            decimalFromBase(args);
            break;
         case 492:
            sec(args);
            break;
         case 493:
            sech(args);
            break;
         default:
            break;
      }

   }

   /**
    * Raises base to exponent, pushing any error here and returning NaN for it. An exponent of 0
    * gives 1 for every base, 0 included; base 0 with a negative exponent gives 8; a negative base
    * needs a whole exponent or the reciprocal of an odd whole number, else 12. Positive bases go
    * straight to Math.pow.
    */
   public double computePower(double base, double exponent) {
      if (exponent == 0.0D) {
         return 1.0D;
      } else if (base == 0.0D) {
         if (exponent < 0.0D) {
            setError((short) 8);
            return Double.NaN;
         } else {
            return 0.0D;
         }
      } else if (base < 0.0D) {
         // The exponent's sign is set aside and applied as a reciprocal at the end: (-2, -2) gives
         // 1/4.
         boolean negativeExponent = exponent < 0.0D;
         if (negativeExponent) {
            exponent = -exponent;
         }

         boolean isInteger = false;
         double number = 0;
         if (exponent < 1.0D) {
            // a root of a negative base is only defined for odd roots
            double x = Math.rint(1.0D / exponent);
            // 1/exponent must round to an odd integer within 1.77635683940025e-15: (-8, 1/3) gives
            // x = 3 and -(8^(1/3)) = -2, while (-8, 0.5) gives even x = 2 and falls to 12.
            if (x <= 9.223372036854776E18D && ((long) x & 1L) != 0L
                  && Math.abs(x * exponent - 1.0D) <= 1.77635683940025E-15D) {
               isInteger = true;
               number = -Math.pow(-base, exponent);
            }
         } else {
            // Exponents of 1 or more must be within 1e-15 of a whole number no larger than about
            // 9.22e18: (-2, 3) gives -8, while (-2, 2.5) gives 12.
            double startNumber = Math.rint(exponent);
            if (startNumber <= 9.223372036854776E18D && Math.abs(exponent - startNumber) <= 1.0E-15D) {
               isInteger = true;
               number = Math.pow(base, startNumber);
            }
         }

         if (isInteger) {
            if (negativeExponent) {
               // A whole power that underflows to 0 cannot be inverted, so 8 is pushed.
               if (number == 0.0D) {
                  setError((short) 8);
                  return Double.NaN;
               }

               number = 1.0D / number;
            }

            return number;
         } else {
            setError((short) 12);
            return Double.NaN;
         }
      } else {
         return Math.pow(base, exponent);
      }
   }
}
