/*
 * Evaluates a group of reference and lookup formula functions on already-parsed argument tokens,
 * chosen by a numeric function id in dispatch. Each eval method reads its CToken arguments, checks
 * their token types and error states, and resolves cells and values through the owning
 * FormulaEvaluator2 (context) and the token resolver it exposes (helper). Outcomes go onto the
 * context's result stack through the set*Result wrappers. The lookups share findLastIndex (binary
 * search over sorted data), findFirstIndex and findExactIndex, which read elements through
 * ElementAccess: either a MatrixToken or the helper's shared CellRangeIterator, which must be
 * started on a token before it is read. Results that differ for array formulas consult
 * context.getArrayRange().
 */
package app.calc.function;

import emo.commonkit.ArrayKit;
import emo.commonkit.ReferenceParser;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.ElementAccess;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.dialog.edit.TextFinder;
import emo.ss.model.data.Name;
import emo.ss.model.funcs.NameFunction;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;

/**
 * Keeps no state beyond its two collaborators, and every eval method reports only by pushing onto
 * the context. A path that returns without calling a set*Result method therefore pushes nothing
 * from this class, which is what the NaN and null early returns throughout rely on.
 */
public class ReferenceFunctionEvaluator {
   /**
    * Owning evaluator: supplies the current sheet, row and column, the array-formula range,
    * borrowed matrix and range tokens, reference resolution, and the push methods that receive
    * every result.
    */
   private FormulaEvaluator2 context;
   /**
    * Token resolver taken from the context; it converts tokens to numbers, text, matrices and
    * objects, counts range cells, and owns the single CellRangeIterator (tokenStack) that several
    * methods restart.
    */
   private FormulaEvaluator helper;

   /**
    * Captures ctx.tokenResolver once, so helper and context must already be wired together when
    * this object is built.
    */
   ReferenceFunctionEvaluator(FormulaEvaluator2 ctx) {
      this.context = ctx;
      this.helper = ctx.tokenResolver;
   }

   /**
    * True for the token types that the lookup code accepts as plain operands: 0, 1, 3, 4, 16, 17
    * and 18. Types 3/17 are read elsewhere as cell tokens, 4/18 as range tokens and 16 as a
    * MatrixToken.
    */
   private boolean isValueType(short type) {
      return type == 3 || type == 17 || type == 4 || type == 18 || type == 0 || type == 1 || type == 16;
   }

   /**
    * Searches a one-dimensional index (args 1) for the value of args 0 with findLastIndex, then
    * returns the element at the same position from the last row or column of the index (two args)
    * or from the result vector args 2. Errors in the index and result arguments are held in error1
    * and error2 and reported only after args 0 has been evaluated.
    */
   private void evalIndex(DoorsWorkbook hiddenWorkbook, ArrayList<CToken> args) {
      int argc = args.size();
      CToken arrayToken = (CToken)args.get(0);
      short arrayType = arrayToken.getType();
      // An error token as the search value wins over every other check and is pushed unchanged.
      if (FormulaUtil.isErrorToken(arrayType)) {
         this.setErrorResult(arrayType);
      } else {
         BasicRange r = this.context.getArrayRange();
         // A null array range means the formula is not an array formula; only then are a type 122
         // search token (error 7) and a multi-area search token (error 13) rejected up front.
         if (r == null) {
            if (arrayType == 122) {
               this.setErrorResult((short)7);
               return;
            }

            if (this.helper.countRangeCells(arrayToken) > 1) {
               this.setErrorResult((short)13);
               return;
            }
         }

         CToken indexToken = (CToken)args.get(1);
         short indexType = indexToken.getType();
         // -1 marks "no deferred error"; an error token in the index argument is recorded here
         // rather than pushed at once.
         short error1 = -1;
         if (FormulaUtil.isErrorToken(indexType)) {
            error1 = indexType;
         }

         // Any index argument that is neither an error, a cell, a range nor a matrix fails
         // immediately with error 9, before the later arguments are looked at.
         if (error1 == -1 && indexType != 3 && indexType != 17 && indexType != 4 && indexType != 18 && indexType != 16) {
            this.setErrorResult((short)9);
            return;
         }

         ElementAccess indexMatrix;
         // A matrix index is read directly; otherwise the helper's shared iterator is used, and it
         // is started only when the index is not an error, so it is never positioned on an error
         // token.
         if (indexType == 16) {
            indexMatrix = (MatrixToken)indexToken;
         } else {
            CellRangeIterator indexIt = this.helper.tokenStack;
            indexMatrix = indexIt;
            if (error1 == -1) {
               indexIt.start(this.context.getSheet(), indexToken, false, false);
            }
         }

         CToken colToken = null;
         short colType = -1;
         short error2 = -1;
         int errorRowCount = 1;
         int errorColCount = 1;
         CellReference columnReference = null;
         if (argc > 2) {
            colToken = (CToken)args.get(2);
            colType = colToken.getType();
            // A result-vector error is kept only if the index had no error, so error1 always takes
            // precedence over error2.
            if (FormulaUtil.isErrorToken(colType)) {
               if (error1 == -1) {
                  error2 = colType;
               }
            } else if (colType == 3 || colType == 17 || colType == 4 || colType == 18) {
               columnReference = CellReference.fromToken(colToken, this.context.getSheet());
            }
         }

         // Checks the result vector's shape: a range or matrix with more than one row and more
         // than one column gets deferred error 9, and a non-value type gets deferred error 7. A
         // non-value index gets deferred error 7.
         if (this.isValueType(indexType)) {
            if (argc > 2) {
               if (this.isValueType(colType)) {
                  if (colToken != null) {
                     errorRowCount = FormulaUtil.rowCount(colToken);
                     errorColCount = FormulaUtil.columnCount(colToken);
                  } else {
                     errorRowCount = errorColCount = 1;
                  }

                  if (errorRowCount > 1 && errorColCount > 1 && error1 == -1 && error2 == -1) {
                     error2 = 9;
                  }
               } else if (error1 == -1 && error2 == -1) {
                  error2 = 7;
               }
            }
         } else if (error1 == -1) {
            error1 = 7;
         }

         // The index runs along its longer side: a 2x5 range gives rc=2, cc=5, arrayRow=true and
         // index=5, so the search walks the first row across five columns.
         int rc = FormulaUtil.rowCount(indexToken);
         int cc = FormulaUtil.columnCount(indexToken);
         boolean arrayRow = rc < cc;
         int index = arrayRow ? cc : rc;
         Worksheet indexWSF = null;
         // The sheet for the result vector is the current one for types 3 and 4; for 17/18 it is
         // found through the reference's tableIndex, giving error 7 when the helper reports a
         // range reference and error 13 when no workbook/sheet pair is found.
         if (colType != 3 && colType != 4) {
            if ((colType == 17 || colType == 18) && columnReference != null) {
               int sheetID = columnReference.tableIndex;
               if (this.helper.isRangeReference(hiddenWorkbook, sheetID)) {
                  this.setErrorResult((short)7);
                  return;
               }

               Object[] workbookSheetId = this.helper.findValidReference(sheetID);
               if (workbookSheetId == null) {
                  this.setErrorResult((short)13);
                  return;
               }

               WorkBook wb = (WorkBook)workbookSheetId[0];
               int[] sheetInfo = (int[])workbookSheetId[1];
               int sheetIndex = sheetInfo[0];
               indexWSF = wb.getSheetFromIndex(sheetIndex);
            }
         } else {
            indexWSF = this.context.getSheet();
         }

         // The search value is evaluated before the deferred errors are reported, so an error
         // produced by that evaluation takes precedence over both error1 and error2.
         Object inError = this.evalToken(arrayToken);
         if (inError instanceof FormulaCommonError) {
            this.setErrorResult((short)((FormulaCommonError)inError).getErrorType());
            return;
         }

         if ((short)this.typeOfValue(inError, true) == 5) {
            this.setErrorResult((short)7);
            return;
         }

         if (error1 != -1) {
            this.setErrorResult(error1);
            return;
         }

         if (error2 != -1) {
            this.setErrorResult(error2);
            return;
         }

         // findLastIndex returns the last position whose value is less than or equal to the search
         // value in a sorted index; -1 (nothing small enough) becomes error 9.
         int target = this.findLastIndex(inError, indexMatrix, index, arrayRow);
         if (target < 0) {
            this.setErrorResult((short)9);
            return;
         }

         if (argc == 2) {
            // Two-argument form: with the 2x5 example and target 3 the result is the element at
            // row 1 (the last row), column 3; a vertical index uses the last column instead.
            Object result = arrayRow ? indexMatrix.getElement(rc - 1, target) : indexMatrix.getElement(target, cc - 1);
            this.setObjectResult(result);
            return;
         }

         // Types 0 and 1 are single scalar values: only target 0 can address them, and the value
         // is returned as a number; any other position gives error 9.
         if (colType != 0 && colType != 1) {
            if (colType == 16) {
               MatrixToken mt = (MatrixToken)colToken;
               Object element;
               // A matrix result vector is read along its single row when it has one row,
               // otherwise along its first column; a target past its length gives error 9.
               if (errorRowCount == 1) {
                  if (target >= errorColCount) {
                     this.setErrorResult((short)9);
                     return;
                  }

                  element = mt.getElement(0, target);
               } else {
                  if (target >= errorRowCount) {
                     this.setErrorResult((short)9);
                     return;
                  }

                  element = mt.getElement(target, 0);
               }

               this.setObjectResult(element);
            } else {
               // A reference result vector is offset from its start cell by target along its row
               // when it is one row high, else down its column. Offsets past column 16383 or row
               // 65535 produce 0 instead of an error.
               boolean rowRef = errorRowCount == 1;
               if (columnReference == null) {
                  this.setErrorResult((short)9);
                  return;
               }

               int refRow = columnReference.startRow;
               int refCol = columnReference.startCol;
               if (rowRef) {
                  refCol += target;
                  if (refCol > 16383) {
                     this.setNumberResult(0.0);
                     return;
                  }
               } else {
                  refRow += target;
                  if (refRow > 65535) {
                     this.setNumberResult(0.0);
                     return;
                  }
               }

               if (indexWSF == null) {
                  this.setErrorResult((short)13);
                  return;
               }

               // The value is fetched from the sheet resolved above, which may belong to another
               // workbook for types 17/18.
               Object result = indexWSF.getCellValueForFormula(refRow, refCol);
               this.setObjectResult(result);
            }
         } else if (target != 0) {
            this.setErrorResult((short)9);
         } else {
            double dd = this.toNumber(colToken);
            this.setNumberResult(dd);
         }
      }
   }

   /**
    * Returns the 1-based position of args 0 within the one-row or one-column vector args 1. The
    * optional args 2 selects the search: negative uses findFirstIndex (descending data), 0 uses
    * findExactIndex, positive or absent uses findLastIndex (ascending data).
    */
   private void evalMatch(ArrayList<CToken> args) {
      int argc = args.size();

      // Any error token among the arguments is pushed as is, checking from the first argument, so
      // the earliest error wins.
      for(int i = 0; i < argc; ++i) {
         CToken pToken = (CToken)args.get(i);
         short type = pToken.getType();
         if (FormulaUtil.isErrorToken(type)) {
            this.setErrorResult(type);
            return;
         }

         // The lookup vector must be a cell, range or matrix; anything else gives error 9.
         if (i == 1 && type != 3 && type != 17 && type != 4 && type != 18 && type != 16) {
            this.setErrorResult((short)9);
            return;
         }
      }

      CToken arrayToken = (CToken)args.get(1);
      short arrayType = arrayToken.getType();
      // A multi-area vector, or one of type 121, gives error 7 (the else branch at the end).
      if (this.helper.countRangeCells(arrayToken) <= 1 && arrayType != 121) {
         int rowCount = FormulaUtil.rowCount(arrayToken);
         int colCount = FormulaUtil.columnCount(arrayToken);
         // A block with more than one row and more than one column is rejected with error 9; e.g.
         // 3x1 and 1x4 pass, 2x2 does not.
         if (rowCount != 1 && colCount != 1) {
            this.setErrorResult((short)9);
            return;
         }

         ElementAccess indexMatrix;
         // For a matrix with valid startRow/endRow, the row count is limited to that window:
         // startRow 0, endRow 1 on a 5x1 matrix searches only 2 rows.
         if (arrayType == 16) {
            MatrixToken matrixToken = (MatrixToken)arrayToken;
            indexMatrix = matrixToken;
            int startRow = matrixToken.startRow;
            int endRow = matrixToken.endRow;
            if (endRow >= 0 && startRow >= 0) {
               rowCount = Math.min(rowCount, endRow - startRow + 1);
            }
         } else {
            // The shared iterator is restarted on the vector, discarding whatever it was
            // positioned on before.
            CellRangeIterator iter = this.helper.tokenStack;
            iter.start(this.context.getSheet(), arrayToken, false, false);
            indexMatrix = iter;
         }

         int matchMode = 1;
         if (argc == 3) {
            CToken modeToken = (CToken)args.get(2);
            double matchValue = this.toNumber(modeToken);
            // A mode that cannot be converted returns here without this method pushing a result.
            if (Double.isNaN(matchValue)) {
               return;
            }

            if (matchValue < 0.0) {
               matchMode = -1;
            } else {
               // Any positive mode, even 0.5, acts like 1; only an exact 0 selects exact matching.
               matchMode = matchValue == 0.0 ? 0 : 1;
            }
         }

         CToken searchToken = (CToken)args.get(0);
         Object searchVal = this.evalToken(searchToken);
         boolean arrayRow;
         if (searchVal instanceof FormulaCommonError) {
            this.setErrorResult((short)((FormulaCommonError)searchVal).getErrorType());
         } else {
            // With one row the search runs across columns, otherwise down rows; a 1x1 vector
            // counts as a row of one.
            arrayRow = rowCount == 1;
            int count = arrayRow ? colCount : rowCount;
            int target;
            if (matchMode == 0) {
               target = this.findExactIndex(searchVal, indexMatrix, count, arrayRow);
            } else if (matchMode > 0) {
               target = this.findLastIndex(searchVal, indexMatrix, count, arrayRow);
            } else {
               target = this.findFirstIndex(searchVal, indexMatrix, count, arrayRow);
            }

            if (target < 0) {
               this.setErrorResult((short)9);
               return;
            }

            // Search helpers return 0-based indexes; the pushed position is 1-based, so index 2
            // yields 3.
            this.setNumberResult((double)(target + 1));
         }

      } else {
         this.setErrorResult((short)7);
      }
   }

   /**
    * Builds a new reference shifted from args 0 by args 1 rows and args 2 columns, with an
    * optional height (args 3) and width (args 4). By default the size is that of args 0, and the
    * result is pushed as a reference token.
    */
   private void evalOffsetRange(ArrayList<CToken> args) {
      int argc = args.size();

      for(int i = 0; i < argc; ++i) {
         CToken argToken = (CToken)args.get(i);
         short argType = argToken.getType();
         // Any error token in any argument is reported as error 10, not as its own code.
         if (FormulaUtil.isErrorToken(argType)) {
            this.setErrorResult((short)10);
            return;
         }
      }

      CToken rowsToken = (CToken)args.get(1);
      CToken colsToken = (CToken)args.get(2);
      CToken heightToken = null;
      CToken widthToken = null;
      short heightType = -1;
      short widthType = -1;
      if (argc > 3) {
         heightToken = (CToken)args.get(3);
         heightType = heightToken.getType();
         if (argc == 5) {
            widthToken = (CToken)args.get(4);
            widthType = widthToken.getType();
         }
      }

      double rowOffset = this.toNumber(rowsToken);
      if (Double.isNaN(rowOffset)) {
         return;
      }

      // Offsets are floored after adding 1e-7, so a value such as 2.99999995 that comes out of
      // arithmetic just below 3 still moves 3 rows, while 2.5 moves 2.
      rowOffset = Math.floor(rowOffset + 1.0E-7);
      double colOffset = this.toNumber(colsToken);
      if (Double.isNaN(colOffset)) {
         return;
      }

      colOffset = Math.floor(colOffset + 1.0E-7);
      CToken refToken = (CToken)args.get(0);
      short refType = refToken.getType();
      // A first argument that cannot be turned into a CellReference for the current sheet gives
      // error 7.
      CellReference cr = CellReference.fromToken(refToken, this.context.getSheet());
      if (cr == null) {
         this.setErrorResult((short)7);
         return;
      }

      int rowHeight = 1;
      int colWidth = 1;
      // Only range types (4 and 18) carry a size; a single-cell reference keeps the default 1x1.
      if (refType == 4 || refType == 18) {
         rowHeight = Math.abs(cr.endRow - cr.startRow) + 1;
         colWidth = Math.abs(cr.endCol - cr.startCol) + 1;
      }

      if (argc > 3) {
         // A height or width token of type 118 keeps the size taken from the reference.
         if (heightType != 118) {
            double numberTmp = this.toNumber(heightToken);
            if (Double.isNaN(numberTmp)) {
               return;
            }

            // Sizes are floored and then made positive, so -2.5 floors to -3 and gives 3; a size
            // of 0 gives error 13.
            rowHeight = (int)Math.abs(Math.floor(numberTmp));
            if (rowHeight == 0) {
               this.setErrorResult((short)13);
               return;
            }
         }

         if (argc == 5 && widthType != 118) {
            double numberTmp = this.toNumber(widthToken);
            if (Double.isNaN(numberTmp)) {
               return;
            }

            colWidth = (int)Math.abs(Math.floor(numberTmp));
            if (colWidth == 0) {
               this.setErrorResult((short)13);
               return;
            }
         }
      }

      // The source reference is cloned so the original token's CellReference is not changed.
      CellReference ccr = (CellReference)cr.clone();
      ccr.startRow = cr.startRow + (int)rowOffset;
      // Rows must stay within 0..65535 and columns within 0..16383 at both ends. Example: start
      // row 10, offset -11 gives -1 and error 13; start row 65530 with height 10 ends at 65539 and
      // also gives error 13.
      if (ccr.startRow >= 0 && ccr.startRow <= 65535) {
         ccr.endRow = ccr.startRow + rowHeight - 1;
         if (ccr.endRow > 65535) {
            this.setErrorResult((short)13);
            return;
         }

         ccr.startCol = cr.startCol + (int)colOffset;
         if (ccr.startCol >= 0 && ccr.startCol <= 16383) {
            ccr.endCol = ccr.startCol + colWidth - 1;
            if (ccr.endCol > 16383) {
               this.setErrorResult((short)13);
               return;
            }

            this.setResultToken(ccr.toToken());
         } else {
            this.setErrorResult((short)13);
         }
      } else {
         this.setErrorResult((short)13);
      }
   }

   /**
    * Linear search for the first element equal to searchVal, reading a row (boo true) or a column.
    * An element matches only when its typeOfValue code equals the search value's, so the number 1
    * never matches the text "1".
    */
   private int findExactIndex(Object searchVal, ElementAccess indexMatrix, int length, boolean boo) {
      int valueType = this.typeOfValue(searchVal, true);
      double searchNum = 0.0;
      String searchText = "";
      if (valueType == 1) {
         // A null search value is typed as a number by typeOfValue and searched as 0.
         searchNum = searchVal == null ? 0.0 : ((Number)searchVal).doubleValue();
      } else if (valueType == 2) {
         searchText = (String)searchVal;
      }

      for(int i = 0; i < length; ++i) {
         Object v = boo ? indexMatrix.getElement(0, i) : indexMatrix.getElement(i, 0);
         int vt = this.typeOfValue(v, false);
         // Elements are typed with canNull false, so empty elements (code 0) are never equal to
         // any search value.
         if (vt != 5 && valueType == vt) {
            if (vt == 1) {
               if (searchNum == this.numberValue(v)) {
                  return i;
               }
            } else {
               // Equal boolean codes already mean equal values, because FALSE and TRUE have
               // separate codes 3 and 4.
               if (vt == 3 || vt == 4) {
                  return i;
               }

               String asText;
               // Text without *, ? or ~ is compared whole and without case; otherwise it goes
               // through TextFinder.findMatch, and a result whose second entry is above 0 counts
               // as a match.
               if (!searchText.contains("*") && !searchText.contains("?") && !searchText.contains("~")) {
                  // ArrayKit's case flag is shared; it is cleared for this comparison and set
                  // again only if it was set before, so the prior setting is restored either way.
                  boolean isCase = ArrayKit.isCaseSensitive();
                  ArrayKit.setCaseSensitive(false);
                  asText = FormulaEvaluator.toText(v);
                  int re = ArrayKit.compare(searchText, asText, false);
                  if (isCase) {
                     ArrayKit.setCaseSensitive(true);
                  }

                  if (re == 0) {
                     return i;
                  }
               } else {
                  asText = FormulaEvaluator.toText(v);
                  int[] positions = TextFinder.findMatch(searchText, asText, false, false, true, true, 0);
                  if (positions != null && positions[1] > 0) {
                     return i;
                  }
               }
            }
         }
      }

      return -1;
   }

   /**
    * The set*Result wrappers below push onto the context's result stack; each public path of an
    * eval method ends in at most one of them.
    */
   private void setResultToken(CToken argValue) {
      this.context.pushToken(argValue);
   }

   private void setBoolResult(boolean argValue) {
      this.context.pushBoolean(argValue);
   }

   private void setErrorResult(short error) {
      this.context.pushError(error);
   }

   private void setMatrixResult(MatrixToken mt) {
      this.context.pushToken(mt);
   }

   /**
    * Maps a cell value to the right push: null becomes CToken.NULL_TOKEN, and Number, Boolean and
    * String go to their typed pushes. A FormulaCommonError pushes its own error type, and any
    * other object pushes error 7.
    */
   private void setObjectResult(Object obj) {
      if (obj == null) {
         this.setResultToken(CToken.NULL_TOKEN);
      } else if (obj instanceof Number) {
         this.setNumberResult(((Number)obj).doubleValue());
      } else if (obj instanceof Boolean) {
         this.setBoolResult((Boolean)obj);
      } else if (obj instanceof String) {
         this.setStringResult((String)obj);
      } else {
         this.setErrorResult((short)(obj instanceof FormulaCommonError ? ((FormulaCommonError)obj).getErrorType() : 7));
      }

   }

   /**
    * Numbers go through pushNumberChecked on the context rather than a plain push.
    */
   private void setNumberResult(double dd) {
      this.context.pushNumberChecked(dd);
   }

   private void setStringResult(String argValue) {
      this.context.pushString(argValue);
   }

   /**
    * Pushes the 1-based row number of args 0 or, with no argument, of the formula's cell. In array
    * context it pushes a column of consecutive row numbers instead.
    */
   private void evalRow(ArrayList<CToken> args) {
      int argc = args.size();
      short argType = -1;
      int count = 1;
      int dataCount = -1;
      int firstRow = -1;
      BasicRange range = this.context.getArrayRange();
      boolean isArrayResult = this.context.hasArrayResult();
      if (argc == 0) {
         // With no argument, an array formula yields one number per row of its array range,
         // starting at that range's first row.
         if (isArrayResult && range != null) {
            count = range.getRowCount();
            firstRow = range.getStartRow();
         } else {
            firstRow = this.context.getRow();
         }
      } else {
         CToken argToken = (CToken)args.get(0);
         argType = argToken.getType();
         // A multi-area argument gives error 7; a negative cell count from the helper gives error
         // 13.
         int parameterCount = this.helper.countRangeCells(argToken);
         if (parameterCount > 1) {
            this.setErrorResult((short)7);
            return;
         }

         if (parameterCount < 0) {
            this.setErrorResult((short)13);
            return;
         }

         switch (argType) {
            case 3:
            case 17:
               CellToken cell = (CellToken)argToken;
               firstRow = cell.row;
               break;
            case 4:
            case 18:
               RangeToken rangeToken = (RangeToken)argToken;
               Worksheet sheet = this.context.getSheet();
               // In array context a range yields one entry per row; for type 18 the sheet is
               // switched to the one the range's tableIndex refers to, when the book lookup finds
               // a workbook and both sheet indexes are set.
               if (isArrayResult) {
                  count = rangeToken.endRow - rangeToken.startRow + 1;
                  if (argType == 18) {
                     int tableIndex = ((ARangeToken)argToken).tableIndex;
                     if (tableIndex >= 0) {
                        Object[] ret = sheet.getBook().getReference(tableIndex);
                        if (ret != null && ret[0] != null) {
                           WorkBook bk = (WorkBook)ret[0];
                           int[] si = (int[])ret[1];
                           int si0 = si[0];
                           int si1 = si[1];
                           if (si0 != -1 && si1 != -1 && bk != null) {
                              sheet = bk.getSheetFromIndex((byte)0, si0);
                           }
                        }
                     }
                  }

                  // rows from the range start down to the last row holding data
                  int last = sheet.getMaxDataRow();
                  dataCount = last - rangeToken.startRow + 1;
               }

               firstRow = rangeToken.startRow;
               break;
            default:
               if (argType == 121) {
                  this.setErrorResult((short)13);
                  return;
               }

               if (FormulaUtil.isErrorToken(argType)) {
                  this.setErrorResult(argType);
               } else {
                  this.setErrorResult((short)7);
               }

               return;
         }
      }

      // Rows are held zero-based, so row 0 reports 1.
      int startRow = firstRow + 1;
      if (isArrayResult) {
         // The matrix is allocated at full height, but only the first count rows are filled when
         // the range reaches past the last data row. Example: range rows 5..104, last data row 9
         // gives dataCount 5, so entries 6..10 are written. A negative dataCount leaves count
         // unchanged.
         MatrixToken rr = this.newMatrix(count, 1);
         if (dataCount >= 0) {
            count = Math.min(dataCount, count);
         }

         for(int i = 0; i < count; ++i) {
            rr.setObject(i, 0, (long)(startRow + i));
         }

         this.setMatrixResult(rr);
      } else {
         this.setNumberResult((double)startRow);
      }

   }

   /**
    * Pushes the row count (flag true) or column count (flag false) of a range or matrix argument,
    * and 1 for any other non-error operand.
    */
   private void evalRowColCount(ArrayList<CToken> args, boolean flag) {
      CToken argToken = (CToken)args.get(0);
      short argType = argToken.getType();
      int parameterCount = this.helper.countRangeCells(argToken);
      if (parameterCount > 1) {
         this.setErrorResult((short)7);
      } else {
         int ret = 1;
         switch (argType) {
            case 4:
            case 16:
            case 18:
               // Types 4, 16 and 18 are measured; types 5, 6 and 109 give error 7 and type 121
               // gives error 13, while other non-error types fall through with ret still 1.
               ret = flag ? FormulaUtil.rowCount(argToken) : FormulaUtil.columnCount(argToken);
               break;
            case 5:
            case 6:
            case 109:
               this.setErrorResult((short)7);
               return;
            case 121:
               this.setErrorResult((short)13);
               return;
            default:
               if (FormulaUtil.isErrorToken(argType)) {
                  this.setErrorResult(argType);
                  return;
               }
         }

         this.setNumberResult((double)ret);
      }
   }

   /**
    * Transposes args 0 into a new matrix when the formula is an array formula; outside array
    * context the argument token itself is pushed unchanged.
    */
   private void evalCopyMatrix(ArrayList<CToken> args) {
      CToken argToken = (CToken)args.get(0);
      short argType = argToken.getType();
      if (FormulaUtil.isErrorToken(argType)) {
         this.setErrorResult(argType);
      } else {
         short error = -1;
         // A multi-area argument sets error 13, which is pushed at the end after the array branch
         // is skipped.
         if (this.helper.countRangeCells(argToken) > 1) {
            error = 13;
         } else {
            BasicRange range = this.context.getArrayRange();
            if (range == null) {
               this.setResultToken(argToken);
               return;
            }

            int maxRow = 65535;
            int rowCount = FormulaUtil.rowCount(argToken);
            // Inputs with more than 65535 rows are refused with error 12, since they would become
            // that many columns.
            if (rowCount > maxRow) {
               error = 12;
               this.setErrorResult(error);
               return;
            }

            // A null matrix from the helper ends the call without this method pushing anything.
            MatrixToken mt = this.toMatrix(argToken);
            if (mt == null) {
               return;
            }

            int mr = mt.nRow;
            // nCol is masked to its low 16 bits so it is read as an unsigned count.
            int mc = mt.nCol & '\uffff';
            // The new matrix is mc rows by mr columns and element (i, j) goes to (j, i): a 2x3
            // input becomes 3x2.
            MatrixToken returnMatrix = this.newMatrix(mc, mr);

            for(int i = 0; i < mr; ++i) {
               for(int j = 0; j < mc; ++j) {
                  Object o = mt.getObject(i, j);
                  // Any element that FormulaUtil.isNullError flags stops the copy with error 14.
                  if (FormulaUtil.isNullError(o)) {
                     error = 14;
                     this.setErrorResult(error);
                     return;
                  }

                  returnMatrix.setObject(j, i, o);
               }
            }

            this.setMatrixResult(returnMatrix);
            return;
         }

         this.setErrorResult(error);
      }
   }

   /**
    * Formats a cell address as text. A nonzero a1 gives A1 style with $ markers; zero gives R1C1
    * style, where brackets hold relative offsets. ref_type is 1..8 and only ref_type % 4 matters,
    * so 5 behaves like 1 and 8 like 4. Out-of-range input pushes error 7 and returns null.
    */
   private String buildAddress(int row, int column, int ref_type, int a1, String sheetRef) {
      String ret = null;
      StringBuilder sb;
      if (a1 != 0) {
         if (row >= 1 && row <= 65536 && column >= 1 && column <= 16384 && ref_type >= 1 && ref_type <= 8) {
            // A1 style by ref_type % 4: 1 makes column and row absolute ($ before each), 2 only
            // the row, 3 only the column and 0 neither. Example: row 3, column 2, ref_type 2
            // appends sheetRef, the label of zero-based column 1, "$" and "3".
            switch (ref_type % 4) {
               case 0:
                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append(FormulaText.columnLabel(column - 1));
                  break;
               case 1:
                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append("$");
                  sb.append(FormulaText.columnLabel(column - 1));
                  sb.append("$");
                  break;
               case 2:
                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append(FormulaText.columnLabel(column - 1));
                  sb.append("$");
                  break;
               case 3:
                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append("$");
                  sb.append(FormulaText.columnLabel(column - 1));
                  break;
               default:
                  return ret;
            }

            sb.append(row);
            return sb.toString();
         } else {
            this.setErrorResult((short)7);
            return null;
         }
      } else if (row >= -65535 && row <= 65536 && column >= -16383 && column <= 16384 && ref_type >= 1 && ref_type <= 8) {
         switch (ref_type % 4) {
            case 0:
               // Fully relative: a zero offset is written without brackets, so row 2, column -1
               // gives "R[2]C[-1]" and row 0, column 0 gives "RC".
               if (Math.abs(row) != 65536 && Math.abs(column) != 16384) {
                  if (row == 0 && column == 0) {
                     sb = new StringBuilder();
                     sb.append(sheetRef);
                     sb.append("R");
                     sb.append("C");
                     return sb.toString();
                  } else if (row == 0) {
                     sb = new StringBuilder();
                     sb.append(sheetRef);
                     sb.append("R");
                     sb.append("C");
                     sb.append("[");
                     sb.append(column);
                     sb.append("]");
                     return sb.toString();
                  } else if (column == 0) {
                     sb = new StringBuilder();
                     sb.append(sheetRef);
                     sb.append("R");
                     sb.append("[");
                     sb.append(row);
                     sb.append("]");
                     sb.append("C");
                     return sb.toString();
                  } else {
                     sb = new StringBuilder();
                     sb.append(sheetRef);
                     sb.append("R");
                     sb.append("[");
                     sb.append(row);
                     sb.append("]");
                     sb.append("C");
                     sb.append("[");
                     sb.append(column);
                     sb.append("]");
                     return sb.toString();
                  }
               } else {
                  this.setErrorResult((short)7);
                  return ret;
               }
            case 1:
               // Fully absolute: both parts must be positive, e.g. row 4, column 7 gives "R4C7".
               if (row > 0 && column > 0) {
                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append("R");
                  sb.append(row);
                  sb.append("C");
                  sb.append(column);
                  return sb.toString();
               }

               this.setErrorResult((short)7);
               return null;
            case 2:
               // Absolute row, relative column: the row must be positive, and a column of 0 drops
               // the bracketed part, so row 4, column 0 gives "R4C".
               if (row > 0 && Math.abs(column) != 16384) {
                  if (column == 0) {
                     sb = new StringBuilder();
                     sb.append(sheetRef);
                     sb.append("R");
                     sb.append(row);
                     sb.append("C");
                     return sb.toString();
                  }

                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append("R");
                  sb.append(row);
                  sb.append("C");
                  sb.append("[");
                  sb.append(column);
                  sb.append("]");
                  return sb.toString();
               }

               this.setErrorResult((short)7);
               return null;
            case 3:
               // Relative row, absolute column: the column must be positive, e.g. row -2, column 3
               // gives "R[-2]C3".
               if (column > 0 && Math.abs(row) != 65536) {
                  if (row == 0) {
                     sb = new StringBuilder();
                     sb.append(sheetRef);
                     sb.append("R");
                     sb.append("C");
                     sb.append(column);
                     return sb.toString();
                  }

                  sb = new StringBuilder();
                  sb.append(sheetRef);
                  sb.append("R");
                  sb.append("[");
                  sb.append(row);
                  sb.append("]");
                  sb.append("C");
                  sb.append(column);
                  return sb.toString();
               }

               this.setErrorResult((short)7);
               return null;
            default:
               return ret;
         }
      } else {
         this.setErrorResult((short)7);
         return null;
      }
   }

   /**
    * Reads row, column, reference kind, style flag and sheet name, and pushes the address text
    * built by buildAddress; when buildAddress fails it has already pushed error 7, so nothing more
    * is pushed.
    */
   private void evalAddress(ArrayList<CToken> args) {
      int argc = args.size();
      CToken rowToken = (CToken)args.get(0);
      CToken colToken = (CToken)args.get(1);
      CToken absToken = null;
      CToken a1Token = null;
      CToken sheetToken = null;
      short absType = -1;
      short a1Type = -1;
      if (argc > 2) {
         absToken = (CToken)args.get(2);
         absType = absToken.getType();
         if (argc > 3) {
            a1Token = (CToken)args.get(3);
            a1Type = a1Token.getType();
            if (argc == 5) {
               sheetToken = (CToken)args.get(4);
            }
         }
      }

      double rowValue = this.toNumber(rowToken);
      if (Double.isNaN(rowValue)) {
         return;
      }

      // Row and column are floored, so 3.9 addresses row 3; negative values are kept for R1C1
      // relative offsets.
      rowValue = Math.floor(rowValue);
      double colValue = this.toNumber(colToken);
      if (Double.isNaN(colValue)) {
         return;
      }

      colValue = Math.floor(colValue);
      double sc = 1.0;
      double a1Style = 1.0;
      String sheetRef = "";
      if (argc > 2) {
         // Arguments of type 118 keep their defaults: reference kind 1 (fully absolute) and style
         // 1 (A1).
         if (absType != 118) {
            sc = this.toNumber(absToken);
            if (Double.isNaN(sc)) {
               return;
            }
         }

         if (argc > 3) {
            if (a1Type != 118) {
               a1Style = this.toDouble(a1Token);
            }

            if (Double.isNaN(a1Style)) {
               return;
            }

            if (argc == 5 && sheetToken.getType() != 118) {
               String sheetName = this.toText(sheetToken);
               if (sheetName == null) {
                  return;
               }

               // A sheet name of zero length gives just "!" as prefix; any other name is wrapped
               // in single quotes, as in 'Data'!.
               if (sheetName.equalsIgnoreCase("")) {
                  sheetRef = "!";
               } else {
                  sheetRef = "'" + sheetName + "'!";
               }
            }
         }
      }

      // Values are truncated to int, so a reference kind of 2.7 becomes 2.
      String retString = this.buildAddress((int)rowValue, (int)colValue, (int)sc, (int)a1Style, sheetRef);
      if (retString != null) {
         this.setStringResult(retString);
      }

   }

   /**
    * Binary search over a vector assumed sorted ascending. It returns the last position whose
    * value equals searchValue, or else the position of the largest value below it, or -1 when
    * every same-typed value is larger. Elements of another type are stepped over; arrayRow picks
    * reading along row 0 or down column 0.
    */
   private int findLastIndex(Object searchValue, ElementAccess array, int tSize, boolean arrayRow) {
      // A null search value counts as a number (searched as 0); only objects that are neither
      // number, text nor boolean return -1 at once.
      int typeCode = this.typeCodeOf(searchValue, true);
      if (typeCode == 0) {
         return -1;
      } else {
         double searchNumber = 0.0;
         String searchString = "";
         boolean searchBool = false;
         if (typeCode == 1) {
            if (searchValue != null) {
               searchNumber = ((Number)searchValue).doubleValue();
            }
         } else if (typeCode == 2) {
            searchString = (String)searchValue;
         } else {
            searchBool = (Boolean)searchValue;
         }

         int lower = 0;
         int upper = tSize - 1;
         int index = -1;
         int result = 0;

         while(lower <= upper) {
            index = (lower + upper) / 2;
            Object tokenValue = arrayRow ? array.getElement(0, index) : array.getElement(index, 0);
            int tokenType = this.typeCodeOf(tokenValue, false);
            // When the middle element is of another type, the first same-typed element to its
            // right (up to upper) is compared in its place. If there is none, the search moves
            // left; if it is found and not larger, index jumps to it so the lower bound moves past
            // it.
            if (typeCode != tokenType) {
               // compare against the next element of the same type to the right
               int i;
               for(i = index + 1; i <= upper; ++i) {
                  Object tv = arrayRow ? array.getElement(0, i) : array.getElement(i, 0);
                  int tt = this.typeCodeOf(tv, false);
                  if (typeCode == tt) {
                     result = this.compareOperand(typeCode, searchNumber, searchString, searchBool, tv);
                     break;
                  }
               }

               if (i > upper) {
                  result = -1;
               } else if (result >= 0) {
                  index = i;
               }
            } else {
               result = this.compareOperand(typeCode, searchNumber, searchString, searchBool, tokenValue);
            }

            if (result == 0) {
               break;
            }

            // A larger element moves upper left of it and also decrements index, so when the loop
            // ends index rests on the last element known to be smaller; an exact hit leaves the
            // loop with index on that element.
            if (result < 0) {
               --index;
               upper = index;
            } else {
               lower = index + 1;
            }
         }

         // move past equal elements to the last match
         int i;
         for(i = index + 1; i <= upper; ++i) {
            Object iVal = arrayRow ? array.getElement(0, i) : array.getElement(i, 0);
            int itype = this.typeCodeOf(iVal, false);
            if (typeCode != itype || this.compareOperand(typeCode, searchNumber, searchString, searchBool, iVal) != 0) {
               break;
            }
         }

         // Example: values 1, 3, 5 searched for 4 end with index 1 and return 1 (value 3);
         // searched for 0 they return -1; 1, 2, 2, 2, 3 searched for 2 stops on position 2 and the
         // scan above moves to 3.
         return i - 1;
      }
   }

   /**
    * Builds a matrix the size of the index matrix args 0, where each element's number n
    * (truncated) picks the same position from args n, evaluated to a value. Errors in args 0 are
    * copied through; a value that is not a number or is outside 1..argc-1 becomes error 7.
    */
   private void evalChoose(ArrayList<CToken> args) {
      int argc = args.size();
      CToken indexToken = (CToken)args.get(0);
      // The first argument is cast straight to MatrixToken, so callers must pass the index already
      // as a matrix.
      MatrixToken indexMatrix = (MatrixToken)indexToken;
      int pRow = indexMatrix.nRow;
      int pCol = indexMatrix.nCol & '\uffff';

      // Every choice argument is converted to a matrix in place in the args list, so the list is
      // changed for the caller too.
      for(int i = 1; i < argc; ++i) {
         Object valToken = (CToken)args.get(i);
         valToken = this.helper.toMatrix((CToken)valToken);
         args.set(i, (CToken)valToken);
      }

      MatrixToken result = this.newMatrix(pRow, pCol);
      // Only rows startRow..endRow of the index are filled when those bounds are set (negative
      // startRow is read as 0); other rows of the result stay as newly borrowed.
      int startRow = indexMatrix.startRow;
      if (startRow < 0) {
         startRow = 0;
      }

      int endRow = indexMatrix.endRow;
      if (endRow >= 0) {
         pRow = endRow + 1;
      }

      for(int i = startRow; i < pRow; ++i) {
         for(int j = 0; j < pCol; ++j) {
            Object recordValue = null;
            Object value = indexMatrix.getObject(i, j);
            if (value instanceof FormulaCommonError) {
               recordValue = value;
            } else {
               double dd = this.numberValue(value);
               if (!Double.isNaN(dd)) {
                  // Index values are truncated toward zero: 2.9 picks args 2, and 0.5 becomes 0
                  // and gives error 7.
                  int ret = (int)dd;
                  if (ret >= 1 && ret < argc) {
                     value = ((MatrixToken)args.get(ret)).getVectorObject(i, j);
                     if (value instanceof CToken) {
                        recordValue = this.evalToken((CToken)value);
                     } else {
                        recordValue = value;
                     }
                  } else {
                     recordValue = FormulaCommonError.getError(7);
                  }
               } else {
                  recordValue = FormulaCommonError.getError(7);
               }
            }

            result.setObject(i, j, recordValue);
         }
      }

      this.setResultToken(result);
   }

   /**
    * Pushes the 1-based column number of args 0 or of the formula's cell. When an array range
    * exists it pushes a one-row matrix of consecutive column numbers, one per column of that range
    * or of the range argument.
    */
   private void evalColumn(ArrayList<CToken> args) {
      BasicRange range = this.context.getArrayRange();
      // Array mode here depends only on the array range being non-null; evalRow also requires
      // context.hasArrayResult().
      boolean isArrayResult = range != null;
      int count = 1;
      int startColumn = -1;
      int pCount = args.size();
      if (pCount == 0) {
         if (isArrayResult) {
            count = range.getEndColumn() - range.getStartColumn() + 1;
            startColumn = range.getStartColumn();
         } else {
            startColumn = this.context.getCol();
         }
      } else {
         CToken argToken = (CToken)args.get(0);
         short argType = argToken.getType();
         int parameterCount = this.helper.countRangeCells(argToken);
         if (parameterCount > 1) {
            this.setErrorResult((short)7);
            return;
         }

         switch (argType) {
            case 3:
            case 17:
               CellToken cell = (CellToken)argToken;
               startColumn = cell.col;
               break;
            case 4:
            case 18:
               RangeToken rangeToken = (RangeToken)argToken;
               if (isArrayResult) {
                  count = rangeToken.endCol - rangeToken.startCol + 1;
               }

               startColumn = rangeToken.startCol;
               break;
            default:
               if (argType == 121) {
                  this.setErrorResult((short)13);
                  return;
               }

               if (FormulaUtil.isErrorToken(argType)) {
                  this.setErrorResult(argType);
               } else {
                  this.setErrorResult((short)7);
               }

               return;
         }
      }

      // Columns are zero-based internally; column 0 reports 1, and a range starting at column 2
      // that is 3 wide in array mode gives 3, 4, 5.
      int startCol = startColumn + 1;
      if (isArrayResult) {
         MatrixToken rr = this.newMatrix(1, count);

         for(int i = 0; i < count; ++i) {
            rr.setObject(0, i, (long)(startCol + i));
         }

         this.setResultToken(rr);
      } else {
         this.setNumberResult((double)startCol);
      }

   }

   /**
    * Linear search for data sorted in descending order. It returns the first position equal to the
    * search value, or else the last position before the first smaller same-typed value (-1 if the
    * first such value is already smaller). Example: 9, 7, 4 searched for 5 returns 1 (value 7).
    * The flag picks reading along row 0 when true.
    */
   private int findFirstIndex(Object searchValue, ElementAccess array, int tSize, boolean ascend) {
      int typeCode = this.typeCodeOf(searchValue, true);
      if (typeCode == 0) {
         return -1;
      } else {
         double searchNumber = 0.0;
         String searchString = "";
         boolean searchBool = false;
         if (typeCode == 1) {
            if (searchValue != null) {
               searchNumber = ((Number)searchValue).doubleValue();
            }
         } else if (typeCode == 2) {
            searchString = (String)searchValue;
         } else {
            searchBool = (Boolean)searchValue;
         }

         int index = -1;

         for(int i = 0; i < tSize; ++i) {
            Object indexObject = ascend ? array.getElement(0, i) : array.getElement(i, 0);
            int tokenType = this.typeCodeOf(indexObject, false);
            if (typeCode == tokenType) {
               int result = this.compareOperand(typeCode, searchNumber, searchString, searchBool, indexObject);
               if (result == 0) {
                  return i;
               }

               // Once a same-typed element is not larger than the search value, later elements
               // cannot be closer in descending data, so the scan stops.
               if (result >= 0) {
                  break;
               }

               index = i;
            }
         }

         return index;
      }
   }

   /**
    * Pushes the formula text of the referenced cell, through FormulaText.formulaToText, when that
    * cell holds a Formula. For a range in array context it pushes a matrix with one entry per
    * cell. Anything without a formula ends in error 9.
    */
   private void evalReferenceValue(CToken ref) {
      BasicRange range = this.context.getArrayRange();
      boolean isArrayResult = range != null;
      short refType = ref.getType();
      switch (refType) {
         case 3:
            CellToken cell = (CellToken)ref;
            int row = cell.row;
            short col = cell.col;
            // A plain cell token is read from the current sheet; qualified tokens (17/18) go
            // through context.resolveReference with their tableIndex and nameFlag.
            Object cellValue = this.context.getSheet().getCellValue(row, col);
            if (cellValue instanceof Formula) {
               String result = FormulaText.formulaToText((SheetFormula)cellValue, this.context.getSheet(), row, col);
               this.setStringResult(result);
               return;
            }

            break;
         case 4:
         case 18:
            RangeToken rangeToken = (RangeToken)ref;
            int startRow = rangeToken.startRow;
            short startCol = rangeToken.startCol;
            int endRow = rangeToken.endRow;
            short endCol = rangeToken.endCol;
            int tableIndex = -1;
            boolean nameFlag = false;
            if (refType == 18) {
               ARangeToken aRangeToken = (ARangeToken)rangeToken;
               tableIndex = aRangeToken.tableIndex;
               nameFlag = aRangeToken.nameFlag;
            }

            // In array context every cell of the range is resolved on its own; cells without a
            // formula get CToken.ERROR_TOKEN[2] rather than failing the whole result.
            if (isArrayResult) {
               int rows = endRow - startRow + 1;
               int cols = endCol - startCol + 1;
               MatrixToken arrayResult = this.newMatrix(rows, cols);

               for(int i = 0; i < rows; ++i) {
                  for(int j = 0; j < cols; ++j) {
                     Object obj = this.context.resolveReference(tableIndex, startRow + i, startCol + j, startRow + i, startCol + j, nameFlag);
                     if (obj instanceof Formula) {
                        String formulaText = FormulaText.formulaToText((SheetFormula)obj, this.context.getSheet(), startRow + i, startCol + j);
                        arrayResult.setObject(i, j, formulaText);
                     } else {
                        CToken t = CToken.ERROR_TOKEN[2];
                        arrayResult.setObject(i, j, t);
                     }
                  }
               }

               this.context.pushToken(arrayResult);
               return;
            } else {
               // Outside array context the whole range is passed to resolveReference, and formula
               // text is produced for its top-left position.
               Object cellObject = this.context.resolveReference(tableIndex, startRow, startCol, endRow, endCol, nameFlag);
               if (cellObject instanceof Formula) {
                  String formulaText = FormulaText.formulaToText((SheetFormula)cellObject, this.context.getSheet(), startRow, startCol);
                  this.setStringResult(formulaText);
                  return;
               }
            }

            break;
         case 17:
            ACellToken aCell = (ACellToken)ref;
            int cellRow = aCell.row;
            short cellCol = aCell.col;
            Object refObject = this.context.resolveReference(aCell.tableIndex, cellRow, cellCol, cellRow, cellCol, aCell.nameFlag);
            if (refObject instanceof Formula) {
               String formulaText = FormulaText.formulaToText((SheetFormula)refObject, this.context.getSheet(), cellRow, cellCol);
               this.setStringResult(formulaText);
               return;
            }

            break;
         // Type 121 holds reference tokens in a matrix; only the first one, at (0, 0), is used, by
         // recursion.
         case 121:
            MatrixToken mt = (MatrixToken)ref;
            this.evalReferenceValue((CToken)mt.getObject(0, 0));
            return;
         default:
            break;
      }

      this.setErrorResult((short)9);
   }

   private void evalValueOf(ArrayList<CToken> args) {
      CToken ref = (CToken)args.get(0);
      this.evalReferenceValue(ref);
   }

   private ARangeToken newRangeToken() {
      return this.context.borrowARangeToken();
   }

   private double toDouble(CToken token) {
      return this.helper.evaluateNumber(token);
   }

   /**
    * Three-way comparison of the search value against one element of the same type: negative when
    * the search value is smaller, 0 when equal, positive when larger. Text uses a case-insensitive
    * ArrayKit.compare, and for booleans FALSE sorts below TRUE.
    */
   private int compareOperand(int dataType, double searchValue, String searchString, boolean searchBooleam, Object element) {
      if (dataType == 1) {
         double value = ((Number)element).doubleValue();
         if (searchValue != value) {
            return searchValue < value ? -1 : 1;
         } else {
            return 0;
         }
      } else if (dataType == 2) {
         // ArrayKit's case setting is global; it is cleared for the comparison and restored only
         // when it was on before, so a false setting stays false.
         boolean isCase = ArrayKit.isCaseSensitive();
         ArrayKit.setCaseSensitive(false);
         int re = ArrayKit.compare(searchString, (String)element, false);
         if (isCase) {
            ArrayKit.setCaseSensitive(true);
         }

         return re;
      } else {
         // For booleans, searching TRUE against FALSE returns 1 and FALSE against TRUE returns -1.
         if (searchBooleam != (Boolean)element) {
            return searchBooleam ? 1 : -1;
         } else {
            return 0;
         }
      }
   }

   /**
    * toNumber, numberValue, toMatrix, evalToken and toText below only forward to the helper;
    * callers return on a NaN or null result without pushing a result of their own.
    */
   private double toNumber(CToken token) {
      return this.helper.evaluateToDouble(token);
   }

   private double numberValue(Object obj) {
      return this.helper.coerceObjectToDouble(obj);
   }

   private MatrixToken toMatrix(CToken ct) {
      return this.helper.evaluateToMatrix(ct);
   }

   private MatrixToken newMatrix(int row, int col) {
      return this.context.borrowMatrixToken(row, col);
   }

   private Object evalToken(CToken ct) {
      return this.helper.evaluateToNumberObject(ct);
   }

   /**
    * Type codes used by findExactIndex: 1 number, 2 text, 3 FALSE, 4 TRUE, 0 anything else. A null
    * counts as a number only when canNull is set, which is how a blank search value becomes 0.
    * Booleans are compared by identity with Boolean.FALSE/TRUE.
    */
   private int typeOfValue(Object obj, boolean canNull) {
      if (obj instanceof Number) {
         return 1;
      } else if (obj == null) {
         return canNull ? 1 : 0;
      } else if (obj instanceof String) {
         return 2;
      } else if (obj == Boolean.FALSE) {
         return 3;
      } else {
         return obj == Boolean.TRUE ? 4 : 0;
      }
   }

   private String toText(CToken ct) {
      return this.helper.evaluateToString(ct);
   }

   /**
    * Like typeOfValue, but both boolean values share code 3 so that compareOperand can order them;
    * used by the two sorted searches.
    */
   private int typeCodeOf(Object value, boolean blankAsNumber) {
      if (value == null) {
         return blankAsNumber ? 1 : 0;
      } else if (value instanceof Number) {
         return 1;
      } else if (value instanceof String) {
         return 2;
      } else {
         return value != Boolean.FALSE && value != Boolean.TRUE ? 0 : 3;
      }
   }

   /**
    * Table lookup. For funID 605 the value is searched across the first row and the result taken
    * from row args 2 of the same column; for 613 it is searched down the first column and taken
    * from column args 2. args 3, when given and 0, asks for an exact match; otherwise the sorted
    * search is used.
    */
   private void evalLookupCell(ArrayList<CToken> args, short funID) {
      int pCount = args.size();
      boolean vectorSearch = false;
      CToken lookupToken = (CToken)args.get(0);
      short lookupType = lookupToken.getType();
      if (FormulaUtil.isErrorToken(lookupType)) {
         this.setErrorResult(lookupType);
         return;
      }

      BasicRange range = this.context.getArrayRange();
      // As in evalIndex, a type 122 or multi-area search value is rejected only outside array
      // formulas.
      if (range == null) {
         if (lookupType == 122) {
            this.setErrorResult((short)7);
            return;
         }

         if (this.helper.countRangeCells(lookupToken) > 1) {
            this.setErrorResult((short)13);
            return;
         }
      }

      CToken arrayToken = (CToken)args.get(1);
      short arrayType = arrayToken.getType();
      if (FormulaUtil.isErrorToken(arrayType)) {
         this.setErrorResult(arrayType);
         return;
      }

      CToken indexToken = (CToken)args.get(2);
      short indexType = indexToken.getType();
      if (FormulaUtil.isErrorToken(indexType)) {
         this.setErrorResult(indexType);
         return;
      }

      boolean isMatrix;
      // The table must be a single-area cell or range (error 7 if multi-area) or a matrix; any
      // other type gives error 9.
      switch (arrayType) {
         case 3:
         case 4:
         case 17:
         case 18:
            if (this.helper.countRangeCells(arrayToken) > 1) {
               this.setErrorResult((short)7);
               return;
            }

            isMatrix = false;
            break;
         case 16:
            isMatrix = true;
            break;
         default:
            this.setErrorResult((short)9);
            return;
      }

      boolean verticalSearch = funID == 605;
      int rc = FormulaUtil.rowCount(arrayToken);
      int cc = FormulaUtil.columnCount(arrayToken);
      // tSize starts as the table's full width (605) or height (613) and is reduced below for
      // references so that the search does not run over empty trailing cells.
      int tSize = verticalSearch ? cc : rc;
      ElementAccess array;
      ARangeToken rangeToken = null;
      if (isMatrix) {
         array = (MatrixToken)arrayToken;
      } else {
         CellRangeIterator iter = this.helper.tokenStack;
         // A qualified range is narrowed to its first row (605) or first column (613) in a
         // borrowed range token that keeps the tableIndex, and the iterator is started on that.
         // Results are later fetched by absolute position through resolveReference rather than
         // through the iterator.
         if (arrayToken instanceof ARangeToken) {
            ARangeToken aRangeToken = (ARangeToken)arrayToken;
            int startRow = aRangeToken.startRow;
            int endRow = aRangeToken.endRow;
            short startCol = aRangeToken.startCol;
            short endCol = aRangeToken.endCol;
            rangeToken = this.newRangeToken();
            rangeToken.tableIndex = aRangeToken.tableIndex;
            // only the first row (or column) of the table is searched
            if (verticalSearch) {
               if (endRow > startRow) {
                  endRow = startRow;
               }
            } else if (endCol > startCol) {
               endCol = startCol;
            }

            rangeToken.startRow = startRow;
            rangeToken.startCol = startCol;
            rangeToken.endRow = endRow;
            rangeToken.endCol = endCol;
            // A failed start gives error 9 and a start that finds no data gives error 13.
            if (!iter.start(this.context.getSheet(), rangeToken, false, true)) {
               this.setErrorResult((short)9);
               return;
            }

            if (iter.isNoData()) {
               this.setErrorResult((short)13);
               return;
            }

            // For 613 the search length becomes the iterator's row count, which can be smaller
            // than the range height.
            if (!verticalSearch) {
               tSize = iter.getRowCount();
            }

            vectorSearch = true;
         } else {
            Worksheet indexWSF = this.context.getSheet();
            iter.start(indexWSF, arrayToken, false, false);
            // For a plain range the length is capped at the sheet's last data row or column.
            // Example: rows 10..999 with last data row 49 gives 40; a range starting past the data
            // gives 0, and the search then finds nothing.
            if (arrayToken instanceof RangeToken) {
               RangeToken rangeToken2 = (RangeToken)arrayToken;
               if (verticalSearch) {
                  short startColumn = rangeToken2.startCol;
                  short endColumn = rangeToken2.endCol;
                  int maxC = Math.min(indexWSF.getMaxDataColumn(), endColumn);
                  if (startColumn > maxC) {
                     tSize = 0;
                  } else {
                     tSize = maxC - startColumn + 1;
                  }
               } else {
                  int nStartRow = rangeToken2.startRow;
                  int nEndRow = rangeToken2.endRow;
                  int nMaxR = Math.min(indexWSF.getMaxDataRow(), nEndRow);
                  if (nStartRow > nMaxR) {
                     tSize = 0;
                  } else {
                     tSize = nMaxR - nStartRow + 1;
                  }
               }
            }
         }

         array = iter;
      }

      CToken rangeLookupToken = null;
      if (pCount > 3) {
         rangeLookupToken = (CToken)args.get(3);
         short rangeLookupType = rangeLookupToken.getType();
         if (FormulaUtil.isErrorToken(rangeLookupType)) {
            this.setErrorResult(rangeLookupType);
            return;
         }
      }

      if (arrayType == 118) {
         this.setErrorResult((short)9);
         return;
      }

      boolean nRangeLookup = true;
      if (pCount > 3) {
         double dTmp = this.toDouble(rangeLookupToken);
         if (Double.isNaN(dTmp)) {
            return;
         }

         // Only an exact 0 turns off the sorted search; any other number, such as 0.5, keeps it
         // on.
         nRangeLookup = dTmp != 0.0;
      }

      if (!this.isValueType(arrayType)) {
         this.setErrorResult((short)7);
         return;
      }

      double dPar2Tmp = this.toNumber(indexToken);
      if (Double.isNaN(dPar2Tmp)) {
         return;
      }

      // The search value is evaluated after all argument checks, and its own error is pushed as
      // is.
      Object searchVal = this.evalToken(lookupToken);
      if (searchVal instanceof FormulaCommonError) {
         this.setErrorResult((short)((FormulaCommonError)searchVal).getErrorType());
         return;
      }

      int index;
      if (nRangeLookup) {
         index = this.findLastIndex(searchVal, array, tSize, verticalSearch);
      } else {
         index = this.findExactIndex(searchVal, array, tSize, verticalSearch);
      }

      if (index < 0) {
         this.setErrorResult((short)9);
         return;
      }

      // The row or column number is floored: 2.9 means 2. Below 1 is error 7, and above 2147483646
      // pushes 0, keeping the later (int) cast in range.
      dPar2Tmp = Math.floor(dPar2Tmp);
      if (dPar2Tmp < 1.0) {
         this.setErrorResult((short)7);
         return;
      }

      if (dPar2Tmp > 2.147483646E9) {
         this.setNumberResult(0.0);
         return;
      }

      Object result;
      // The number is checked against the full table height (605) or width (613), not against the
      // narrowed search range, so a table of 3 rows accepts 1..3 and gives error 13 for 4.
      if (funID == 605) {
         if (dPar2Tmp > (double)rc) {
            this.setErrorResult((short)13);
            return;
         }

         int nPar2 = (int)dPar2Tmp - 1;
         if (!vectorSearch) {
            result = array.getElement(nPar2, index);
         } else {
            // Qualified tables fetch by absolute cell: for 605 with table start row 4, start
            // column 2, args 2 of 3 and index 5, the value comes from row 6, column 7.
            int nFetchRow = rangeToken.startRow + nPar2;
            int nFetchColumn = rangeToken.startCol + index;
            result = this.context.resolveReference(rangeToken.tableIndex, nFetchRow, nFetchColumn, nFetchRow, nFetchColumn, false);
         }
      } else {
         if (dPar2Tmp > (double)cc) {
            this.setErrorResult((short)13);
            return;
         }

         int nPar2 = (int)dPar2Tmp - 1;
         if (!vectorSearch) {
            result = array.getElement(index, nPar2);
         } else {
            int nFetchRow = rangeToken.startRow + index;
            int nFetchColumn = rangeToken.startCol + nPar2;
            result = this.context.resolveReference(rangeToken.tableIndex, nFetchRow, nFetchColumn, nFetchRow, nFetchColumn, false);
         }
      }

      this.setObjectResult(result);
   }

   /**
    * Returns a value for a cell-style info request: error 11 on sheets for which isFTSheet is
    * true, error 7 for type 121/122 arguments, error 13 for multi-area arguments. With two
    * arguments it pushes the value of the second, otherwise the text of the first.
    */
   private void evalInfoText(ArrayList<CToken> args) {
      short error;
      Worksheet sheetTemp = this.context.getSheet();
      if (sheetTemp.isFTSheet()) {
         error = 11;
      } else {
         CToken typeToken = (CToken)args.get(0);
         short typeTokenType = typeToken.getType();
         CToken parameter = null;
         short parameterType = -1;
         // Exactly two arguments switch on the second-argument path; any other count uses only the
         // first.
         int paramCount = args.size() == 2 ? 1 : 0;
         if (paramCount != 0) {
            parameter = (CToken)args.get(1);
            parameterType = parameter.getType();
         }

         if (typeTokenType != 121 && typeTokenType != 122 && (paramCount == 0 || parameterType != 121 && parameterType != 122)) {
            if (FormulaUtil.isErrorToken(typeTokenType)) {
               this.setErrorResult(typeTokenType);
               return;
            }

            if (paramCount != 0 && FormulaUtil.isErrorToken(parameterType)) {
               this.setErrorResult(parameterType);
               return;
            }

            // Error tokens in either argument are pushed before the area-count check, so they take
            // precedence over error 13.
            if (this.helper.countRangeCells(typeToken) <= 1 && (paramCount == 0 || this.helper.countRangeCells(parameter) <= 1)) {
               if (paramCount != 0) {
                  Object number = this.evalToken(parameter);
                  if (number instanceof Number) {
                     double dd = ((Number)number).doubleValue();
                     this.setNumberResult(dd);
                  } else {
                     this.setObjectResult(number);
                  }
               } else {
                  String result = this.toText(typeToken);
                  if (result == null) {
                     return;
                  }

                  this.setStringResult(result);
               }

               return;
            }

            error = 13;
         } else {
            error = 7;
         }
      }

      this.setErrorResult(error);
   }

   /**
    * Returns a part of args 0 addressed by a row (args 1), an optional column (args 2) and an
    * optional area number (args 3, default 1). References produce a sub-reference through
    * setSubReference, constant matrices produce a value, row or column, and a scalar can only be
    * addressed as row and column 0 or 1.
    */
   private void evalSubRange(ArrayList<CToken> args) {
      int pCount = args.size();
      CToken firstToken = (CToken)args.get(0);
      short firstType = firstToken.getType();
      CToken secondToken = (CToken)args.get(1);
      CToken thirdToken = null;
      CToken fourthToken = null;
      if (pCount > 2) {
         thirdToken = (CToken)args.get(2);
         if (pCount == 4) {
            fourthToken = (CToken)args.get(3);
         }
      }

      double rowDouble = this.toNumber(secondToken);
      if (Double.isNaN(rowDouble)) {
         return;
      }

      // Each number goes through CriteriaMatcher.toIndex; a negative row or column gives error 7,
      // and the area number must stay above 0.
      rowDouble = CriteriaMatcher.toIndex(rowDouble);
      if (rowDouble < 0.0) {
         this.setErrorResult((short)7);
         return;
      }

      double colDouble = 0.0;
      double indexDouble = 1.0;
      if (pCount > 2) {
         colDouble = this.toNumber(thirdToken);
         if (Double.isNaN(colDouble)) {
            return;
         }

         colDouble = CriteriaMatcher.toIndex(colDouble);
         if (colDouble < 0.0) {
            this.setErrorResult((short)7);
            return;
         }

         if (pCount == 4) {
            indexDouble = this.toNumber(fourthToken);
            if (Double.isNaN(indexDouble)) {
               return;
            }

            indexDouble = CriteriaMatcher.toIndex(indexDouble);
            if (indexDouble <= 0.0) {
               this.setErrorResult((short)7);
               return;
            }
         }
      }

      // Values above Integer.MAX_VALUE give error 13 before the casts to int.
      if (!(rowDouble > 2.147483647E9) && !(colDouble > 2.147483647E9) && !(indexDouble > 2.147483647E9)) {
         int row = (int)rowDouble;
         int col = (int)colDouble;
         int index = (int)indexDouble;
         // A single reference only has area 1; a larger area number gives error 13.
         if (FormulaUtil.isRangeType(firstType)) {
            if (index > 1) {
               this.setErrorResult((short)13);
               return;
            }

            this.setSubReference(firstToken, row, col, pCount);
            return;
         }

         // Type 121 holds several reference tokens in its first row; area n picks the token at
         // column n-1, e.g. area 2 uses getObject(0, 1).
         if (firstType == 121) {
            MatrixToken matrixToken = (MatrixToken)firstToken;
            if (index > matrixToken.nCol) {
               this.setErrorResult((short)13);
               return;
            }

            this.setSubReference((CToken)matrixToken.getObject(0, index - 1), row, col, pCount);
            return;
         }

         // Constant matrix: row 0 with column 0 returns the whole matrix, row 0 returns column col
         // as a rowCount x 1 matrix, and column 0 returns row row as a 1 x colCount matrix.
         // Numbers beyond the matrix size give error 13.
         if (firstType == 16) {
            MatrixToken matrixToken = (MatrixToken)firstToken;
            int rowCount = matrixToken.nRow;
            int colCount = matrixToken.nCol & '\uffff';
            if (index > 1) {
               this.setErrorResult((short)13);
               return;
            }

            Object obj;
            if (row == 0) {
               if (col == 0) {
                  this.setResultToken(firstToken);
                  return;
               }

               if (col > colCount) {
                  this.setErrorResult((short)13);
                  return;
               }

               MatrixToken mt = this.newMatrix(rowCount, 1);

               for(int i = 0; i < rowCount; ++i) {
                  obj = matrixToken.getObject(i, col - 1);
                  mt.setObject(i, 0, obj);
               }

               this.setMatrixResult(mt);
               return;
            }

            if (col == 0) {
               MatrixToken mt;
               // With only a row argument and a one-row matrix, the row number indexes along that
               // row: {10, 20, 30} with row 2 gives 20.
               if (pCount != 2 || rowCount != 1) {
                  if (row > rowCount) {
                     this.setErrorResult((short)13);
                     return;
                  }

                  mt = this.newMatrix(1, colCount);

                  for(int i = 0; i < colCount; ++i) {
                     obj = matrixToken.getObject(row - 1, i);
                     mt.setObject(0, i, obj);
                  }

                  this.setMatrixResult(mt);
                  return;
               }

               if (row > colCount) {
                  this.setErrorResult((short)13);
                  return;
               }

               obj = matrixToken.getObject(0, row - 1);
            } else {
               if (row > rowCount || col > colCount) {
                  this.setErrorResult((short)13);
                  return;
               }

               obj = matrixToken.getObject(row - 1, col - 1);
            }

            this.setObjectResult(obj);
            return;
         }

         if (firstType == 122) {
            this.setErrorResult((short)7);
            return;
         }

         // Non-range operands support only row and column 0 or 1, and then only for types 0 and 1,
         // which return their number.
         if (row <= 1 && col <= 1) {
            if (firstType != 0 && firstType != 1) {
               this.setErrorResult((short)7);
               return;
            }

            this.setNumberResult(this.toNumber(firstToken));
            return;
         }

         this.setErrorResult((short)13);
      } else {
         this.setErrorResult((short)13);
      }
   }

   /**
    * Narrows a single-area reference to a cell, row, column or itself. Row and column are 1-based
    * and 0 means the whole extent; pCount 2 means only a row number was given. The result is
    * pushed as a new reference token.
    */
   private void setSubReference(CToken argToken, int row, int col, int pCount) {
      int parameterCount = this.helper.countRangeCells(argToken);
      if (parameterCount > 1) {
         this.setErrorResult((short)7);
      } else {
         short argType = argToken.getType();
         if (parameterCount < 1) {
            this.setErrorResult((short)13);
         } else {
            CellReference cr = CellReference.fromToken(argToken, this.context.getSheet());
            int rowSpan = 1;
            int colSpan = 1;
            // Only range types get real spans; a single cell stays 1x1.
            if (argType == 4 || argType == 18) {
               rowSpan = cr.endRow - cr.startRow + 1;
               colSpan = cr.endCol - cr.startCol + 1;
            }

            // With only a row number the reference must be one row or one column and the row must
            // not exceed its length; with a column given, row must not exceed rowSpan and column
            // must not exceed colSpan. Other cases give error 13.
            if (cr != null && (pCount == 2 || row <= rowSpan && col <= colSpan) && (pCount != 2 || (rowSpan == 1 || colSpan == 1) && row <= Math.max(rowSpan, colSpan))) {
               if (pCount == 2) {
                  if (row == 0) {
                     this.setResultToken(argToken);
                  } else {
                     CellReference ccr = (CellReference)cr.clone();
                     ccr.resetType();
                     int firstRow = cr.startRow;
                     // With only a row number, the position runs along whichever side is longer:
                     // for a one-column range at row 1, row 3 selects row 3; for a one-row range
                     // starting at column 1, row 3 selects column 3. End fields of -1 are used
                     // here for every single-cell result.
                     ccr.startRow = rowSpan != 1 ? firstRow + row - 1 : firstRow;
                     ccr.endRow = -1;
                     ccr.startCol = colSpan == 1 ? cr.startCol : cr.startCol + row - 1;
                     ccr.endCol = -1;
                     this.setResultToken(ccr.toToken());
                  }
               } else if (row == 0) {
                  if (col == 0) {
                     this.setResultToken(argToken);
                  } else {
                     int firstRow;
                     CellReference ccr;
                     // Row 0 selects a column: on a one-row range it is a single cell, on a
                     // one-column range it is the whole reference, otherwise the full column, e.g.
                     // column 2 of a range starting at column 1 is column 2 from startRow to
                     // endRow.
                     if (rowSpan == 1) {
                        if (col <= colSpan) {
                           ccr = (CellReference)cr.clone();
                           ccr.startRow = cr.startRow;
                           ccr.endRow = -1;
                           firstRow = cr.startCol;
                           ccr.startCol = firstRow + col - 1;
                           ccr.endCol = -1;
                           this.setResultToken(ccr.toToken());
                           return;
                        }

                        this.setErrorResult((short)13);
                     } else if (colSpan == 1) {
                        this.setResultToken(argToken);
                     } else {
                        ccr = (CellReference)cr.clone();
                        ccr.startRow = cr.startRow;
                        ccr.endRow = cr.endRow;
                        firstRow = cr.startCol;
                        ccr.startCol = firstRow + col - 1;
                        ccr.endCol = ccr.startCol;
                        this.setResultToken(ccr.toToken());
                     }
                  }
               } else if (col == 0) {
                  // Column 0 selects a row in the same way, with the roles of rows and columns
                  // swapped.
                  int firstRow;
                  CellReference ccr;
                  if (colSpan == 1) {
                     if (row <= rowSpan) {
                        ccr = (CellReference)cr.clone();
                        firstRow = cr.startRow;
                        ccr.startRow = firstRow + row - 1;
                        ccr.endRow = -1;
                        ccr.startCol = cr.startCol;
                        ccr.endCol = -1;
                        this.setResultToken(ccr.toToken());
                        return;
                     }

                     this.setErrorResult((short)13);
                  } else if (rowSpan == 1) {
                     this.setResultToken(argToken);
                  } else {
                     ccr = (CellReference)cr.clone();
                     firstRow = cr.startRow;
                     ccr.startRow = firstRow + row - 1;
                     ccr.endRow = ccr.startRow;
                     ccr.startCol = cr.startCol;
                     ccr.endCol = cr.endCol;
                     this.setResultToken(ccr.toToken());
                  }
               } else {
                  // Both given: the single cell at startRow + row - 1, startCol + col - 1, so row
                  // 2, column 3 of a range starting at (5, 1) is (6, 3).
                  CellReference ccr = (CellReference)cr.clone();
                  int firstRow = cr.startRow;
                  ccr.startRow = firstRow + row - 1;
                  ccr.endRow = -1;
                  firstRow = cr.startCol;
                  ccr.startCol = firstRow + col - 1;
                  ccr.endCol = -1;
                  this.setResultToken(ccr.toToken());
               }
            } else {
               this.setErrorResult((short)13);
            }
         }
      }
   }

   /**
    * Turns text into a reference token. The text is parsed relative to the formula's cell, with
    * args 1 equal to 0 asking for absolute parsing. Text that does not parse is looked up as a
    * defined name on the sheet from the helper; the name must resolve to exactly one reference.
    */
   private void evalReferenceByName(DoorsWorkbook hiddenWK, ArrayList<CToken> args) {
      int argc = args.size();
      CToken par1Token = (CToken)args.get(0);
      CToken par2Token = null;
      if (argc == 2) {
         par2Token = (CToken)args.get(1);
      }

      Worksheet wsTemp = this.helper.getSheetFor(hiddenWK);
      int baseRow = this.context.getRow();
      int baseColumn = this.context.getCol();
      String refName = this.toText(par1Token);
      if (refName == null) {
         return;
      }

      double dTmp = 1.0;
      if (argc == 2) {
         dTmp = this.toDouble(par2Token);
         if (Double.isNaN(dTmp)) {
            return;
         }
      }

      boolean absoluteRef = dTmp == 0.0;
      // The text is normalized through TextUtil before the dot rule below is applied.
      refName = TextUtil.normalize(refName);
      String name = refName;
      int nIndex = refName.indexOf("..");
      if (nIndex >= 0) {
         // each run of two or more dots becomes a single ':'
         int length = refName.length();
         StringBuffer sb = new StringBuffer(length);
         int j = 0;

         // Example: "A1...B3" copies "A1", writes ':' for the first two dots, skips the third and
         // copies "B3", giving "A1:B3".
         for(; nIndex >= 0; nIndex = refName.indexOf("..", j)) {
            while(j < nIndex) {
               sb.append(refName.charAt(j));
               ++j;
            }

            sb.append(':');
            j += 2;

            while(j < length && refName.charAt(j) == '.') {
               ++j;
            }
         }

         while(j < length) {
            sb.append(refName.charAt(j));
            ++j;
         }

         name = sb.toString();
      }

      CellReference cr = ReferenceParser.parseReference(name, wsTemp, baseRow, baseColumn, absoluteRef);
      CellReference ccr;
      // Without a sheet from the helper there is nowhere to look up a name, so this gives error
      // 13.
      if (cr == null) {
         if (wsTemp == null) {
            this.setErrorResult((short)13);
            return;
         }

         NameFunction nameFunction = NameFunction.getFunction(wsTemp.getBook());
         Name name_object = null;
         if (nameFunction != null) {
            name_object = nameFunction.getName2(wsTemp, name);
         }

         if (name_object == null) {
            this.setErrorResult((short)13);
            return;
         }

         CellReference[] references = name_object.getAddress(wsTemp);
         // A name with no address, or with more than one area, gives error 13.
         if (references == null || references.length > 1 || references[0] == null) {
            this.setErrorResult((short)13);
            return;
         }

         ccr = (CellReference)references[0].clone();
         // Name results of resolved type 15, and parsed results of type 17/18, have their table
         // index resolved before conversion; 17/18 also need a book and give error 13 when it is
         // null.
         if (ccr.resolveType() == 15) {
            ccr.resolveTableIndex();
         }
      } else {
         ccr = (CellReference)cr.clone();
         short type = ccr.resolveType();
         if (type == 17 || type == 18) {
            if (ccr.book == null) {
               this.setErrorResult((short)13);
               return;
            }

            ccr.resolveTableIndex();
         }
      }

      // A CellReference that cannot be turned into a token gives error 13.
      Object ct = ccr.toToken();
      if (ct == null) {
         this.setErrorResult((short)13);
      } else {
         CToken rr = (CToken)ct;
         this.setResultToken(rr);
      }

   }

   /**
    * Routes function ids 600 to 616 to their eval methods; 604/612 share evalRowColCount (612
    * counts rows) and 605/613 share evalLookupCell. evalIndex and evalReferenceByName get the
    * workbook from DoorsRegistry.getCurrent(). Unknown ids push nothing.
    */
   void dispatch(short funID, ArrayList<CToken> par) {
      switch (funID) {
         case 600:
            this.evalAddress(par);
            break;
         case 601:
            this.evalColumns(par);
            break;
         case 602:
            this.evalChoose(par);
            break;
         case 603:
            this.evalColumn(par);
            break;
         case 604:
         case 612:
            this.evalRowColCount(par, funID == 612);
            break;
         case 605:
         case 613:
            this.evalLookupCell(par, funID);
            break;
         case 606:
            this.evalInfoText(par);
            break;
         case 607:
            this.evalSubRange(par);
            break;
         case 608:
            this.evalIndex(DoorsRegistry.getCurrent(), par);
            break;
         case 609:
            this.evalMatch(par);
            break;
         case 610:
            this.evalOffsetRange(par);
            break;
         case 611:
            this.evalRow(par);
            break;
         case 614:
            this.evalReferenceByName(DoorsRegistry.getCurrent(), par);
            break;
         case 615:
            this.evalCopyMatrix(par);
            break;
         case 616:
            this.evalValueOf(par);
      }

   }

   /**
    * Pushes 1 for cell and range types 3, 4, 17 and 18 and the matrix's nCol for type 121. For
    * 17/18 a negative cell count gives error 13 and more than one area gives error 7; other
    * non-error types give error 7.
    */
   private void evalColumns(ArrayList<CToken> args) {
      CToken argToken = (CToken)args.get(0);
      short argType = argToken.getType();
      short ret = 1;
      switch (argType) {
         case 3:
         case 4:
            break;
         case 17:
         case 18:
            int cell_count = this.helper.countRangeCells(argToken);
            if (cell_count < 0) {
               this.setErrorResult((short)13);
               return;
            }

            if (cell_count > 1) {
               this.setErrorResult((short)7);
               return;
            }
            break;
         case 121:
            MatrixToken matrixToken = (MatrixToken)argToken;
            ret = matrixToken.nCol;
            break;
         default:
            if (FormulaUtil.isErrorToken(argType)) {
               this.setErrorResult(argType);
            } else {
               this.setErrorResult((short)7);
            }

            return;
      }

      this.setNumberResult((double)ret);
   }
}
