/*
 * Evaluates spreadsheet formulas held as postfix token arrays on one operand stack, producing
 * values for ordinary, shared, array, name and pivot formulas. The entry points call initContext
 * to bind the sheet, cell and formula and to rewind the stack and the object pools. calculate then
 * picks the token array and the relative-reference offsets by formula type and runs
 * evaluateTokens. That loop pushes operands, rebases relative references, expands defined names
 * inline, follows jump tables and applies operators and functions, each of which pops its
 * arguments and pushes one result. Array formulas run a function once per element through
 * ArrayState, re-running the same token until the result matrix is full; calculate finally writes
 * the popped result back to the cell or cells when asked, and setCalcContext must be called before
 * the first evaluation because initContext writes into the calculator.
 */
package app.calc.function;


import app.formula.parser.FormulaParser2;
import emo.commonkit.ArrayKit;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberUtil;
import emo.doors.BasicRange;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ANameToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.FieldToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.JumpToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.NameToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.model.ArrayFormula;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.groupcache.ColumnEntry;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;
import emo.ss1.data.Formula;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;

/**
 * All evaluation state lives in instance fields, so an instance works on one formula at a time;
 * evaluateName runs a name's tokens on the same stack by saving and restoring the cursor, sheet
 * and offset fields around the nested run.
 */
public class FormulaEvaluator2 {

   /**
    * Type code for blank values.
    */
   private static final int TYPE_NUL = 0;
   /**
    * Type code for numeric values.
    */
   private static final int TYPE_NUM = 1;
   /**
    * Type code for string values.
    */
   private static final int TYPE_STR = 2;
   /**
    * Type code for boolean values.
    */
   private static final int TYPE_BOOL = 3;
   /**
    * Type code for error values.
    */
   private static final int TYPE_ERR = 4;

   // ---- Evaluation stack and current state ----

   /** Index of the stack top; values [0, stackTop) are live operands. */
   protected int stackTop;

   /** The token currently being processed by the evaluation loop. */
   protected CToken currentToken;

   /** Index of the next token to be processed in the token array. */
   protected int tokenIndex;

   /** Total number of tokens in the current formula. */
   protected int tokenCount;

   /** Formula result token, set when evaluation finishes. */
   private CToken resultToken;

   /** True when the current function is forced to produce an array result. */
   private boolean arrayMode;

   // ---- Token pools (one per pooled type) ----

   private ELong[] longPool;
   /**
    * The pool arrays, longPool included, are filled with ten objects by initPools, doubled by the
    * borrow methods when used up, and cut back to ten by trimPools.
    */
   private EDouble[] doublePool;
   private DoubleToken[] doubleTokenPool;
   private ObjectToken[] objectTokenPool;
   private CellToken[] cellTokenPool;
   private ACellToken[] aCellTokenPool;
   private RangeToken[] rangeTokenPool;
   private ARangeToken[] aRangeTokenPool;
   private MatrixToken[] matrixTokenPool;

   // ---- Pool indices (number of tokens already borrowed) ----

   private int longPoolIndex;
   /**
    * Each index counts the objects handed out from its pool since the last initContext. Borrow
    * methods return pool[index++], and initContext sets every index back to 0, so the same objects
    * are handed out again for the next formula.
    */
   private int doublePoolIndex;
   private int doubleTokenPoolIndex;
   private int objectTokenPoolIndex;
   private int cellTokenPoolIndex;
   private int aCellTokenPoolIndex;
   private int rangeTokenPoolIndex;
   private int aRangeTokenPoolIndex;
   private int matrixTokenPoolIndex;

   // ---- Sheet / formula context ----

   /** Current sheet being evaluated. */
   private Worksheet sheet;

   /** Formula being evaluated. */
   private SheetFormula formulaSource;

   /** Type of the formula being evaluated. */
   private int formulaType;

   /** Row of the formula cell. */
   private int row;

   /** Column of the formula cell. */
   private int col;

   /** Row offset to apply to relative references. */
   private int rowOffset;

   /** Column offset to apply to relative references. */
   private int colOffset;

   /** Shared formula data array for the current sheet. */
   private FormulaRange[] sharedData;

   // ---- Helper classes ----

   FormulaCalculator calcContext;

   ArithmeticOps arithmeticOps;

   DateFunctions dateFunctions;

   LogicalOps logicalOps;

   ReferenceFunctionEvaluator referenceFunctionEvaluator;

   AggregateEvaluator aggregateEvaluator;

   TextFunctions textFunctions;

   SheetFunctions sheetFunctions;

   Relationship engineeringFunctionEvaluator;

   LogicEvaluator logicEvaluator;

   ExtendedOps extendedOps;

   /** Current array-formula evaluation range. */
   private BasicRange arrayRange;

   /** Pivot cell model for pivot formula evaluation. */
   private PivotCellLayout pivotModel;

   // ---- Array evaluation state ----

   /** Number of rows being evaluated in array mode. */
   private int arrayRows;

   /** Number of columns being evaluated in array mode. */
   private int arrayCols;

   /** Reusable range used as a one-cell array range while evaluating names. */
   private BasicRange tempRange = new BasicRange();

   // ---- Token stack and batch tokens ----

   /** Evaluation stack. */
   protected CToken[] tokens = new CToken[1024];

   /** Temporary argument list for function calls. */
   protected ArrayList<CToken> tokenList = new ArrayList();

   /** Stack offsets of the range parameters that have to be expanded. */
   private int[] tokenFlags = new int[255];

   // ---- Array evaluation state ----

   ArrayState arrayState;

   /**
    * Resolver that turns tokens into numbers, strings and resolved ranges for the operators; the
    * public constructor links it both ways by setting its context to this evaluator.
    */
   protected FormulaEvaluator tokenResolver;

   /**
    * Supplies computePower for the power operator; created by the public constructor with a
    * reference back to this evaluator.
    */
   FormulaFunctions commonFunctions;

   /**
    * Creates only the array state; the pools, tokenResolver and commonFunctions stay null here, so
    * the evaluation paths, which borrow pooled tokens and call the resolver, need the public
    * constructor.
    */
   FormulaEvaluator2() {
      new DoubleToken();
      arrayState = new ArrayState();
   }

   /** Constructs the evaluator and initialises all helpers. */
   public FormulaEvaluator2(FormulaParser2 tokenParser) {
      new DoubleToken();
      arrayState = new ArrayState();
      // Links the resolver back to this evaluator through its context field before any formula is
      // run.
      tokenResolver = new FormulaEvaluator(tokenParser);
      tokenResolver.context = this;
      commonFunctions = new FormulaFunctions(this);
      // Pools are created last; every borrow method indexes into them, so they must exist before
      // the first evaluation.
      initPools();
   }

   // ---- Helpers for determining stored value type ----

   private int typeCodeOf(Object v) {
      // The code order matters: compareValues falls back to leftType - rightType for mixed kinds,
      // so numbers (1) sort below strings (2) and strings below booleans (3). Any other non-null
      // object, such as an error object, gets TYPE_ERR (4).
      if (v == null) return TYPE_NUL;
      if (v instanceof Number) return TYPE_NUM;
      if (v instanceof String) return TYPE_STR;
      if (v instanceof Boolean) return TYPE_BOOL;
      return TYPE_ERR;
   }

   // ---- Value conversion ----

   /**
    * Converts a resolved token into its Java object representation.
    *
    * @param token   the token to convert
    * @param oldValue the previously stored value (used for reuse)
    * @param inArrayMode {@code true} when evaluating an array formula
    * @return the Java object representing the token value
    */
   private Object convertToken(CToken token, Object oldValue, boolean inArrayMode) {

      // The token type selects the conversion. oldValue lets the number cases refill the wrapper
      // the formula already holds, so a formula whose exact value is an EDouble gets that same
      // object back carrying the new value instead of a pooled one.
      short typeCode = token.type;
      boolean nameFlag = false;
      Object objValue = null;

      switch (typeCode) {
         case 0:
            long lVal = ((LongToken) token).value;
            ELong tValue;
            if (oldValue instanceof ELong) {
               tValue = (ELong) oldValue;
            } else {
               // A pooled ELong is taken only when the old value is not one already; the double
               // case below follows the same rule with borrowEDouble.
               tValue = borrowELong();
            }
            tValue.value = lVal;
            objValue = tValue;
            break;
         case 1:
            double dVal = ((DoubleToken) token).value;
            EDouble dValue;
            if (oldValue instanceof EDouble) {
               dValue = (EDouble) oldValue;
            } else {
               dValue = borrowEDouble();
            }
            dValue.value = dVal;
            objValue = dValue;
            break;
         case 2:
            objValue = null;
            break;
         case 3:

            CellToken cToken = (CellToken) token;
            // Type 3 is a plain cell on the current sheet; its value is read through calcContext
            // with getCellValueForFormula.
            objValue = sheet.getCellValueForFormula(cToken.row, cToken.col, calcContext);
            break;

         case 4:
         case 18:
            RangeToken rToken2 = (RangeToken) token;
            // In array mode the whole range is resolved so its cells can be spread over the array
            // range; a resolution that is not a MatrixToken is turned into the error object whose
            // code equals that token's type.
            if (inArrayMode) {
               CToken resolved = tokenResolver.resolveRange(rToken2);
               if (resolved instanceof MatrixToken) {
                  objValue = resolved;
               } else {
                  objValue = FormulaCommonError.getError(resolved.getType());
               }
               break;
            }

            // Outside array mode resolveReference reduces the range to the one cell that lines up
            // with the formula's row or column; type 18 brings its external table index and
            // nameFlag, while type 4 uses -1, the current sheet.
            int sRow = rToken2.startRow;
            short sCol = rToken2.startCol;
            int eRow = rToken2.endRow;
            short eCol = rToken2.endCol;
            int tableIndex;
            if (typeCode == 18) {
               ARangeToken rToken = (ARangeToken) token;
               tableIndex = rToken.tableIndex;
               nameFlag = rToken.nameFlag;
            } else {
               tableIndex = -1;
            }
            objValue = resolveReference(tableIndex, sRow, sCol, eRow, eCol, nameFlag);

            break;

         case 5:
            objValue = Boolean.FALSE;
            break;
         case 6:
            objValue = Boolean.TRUE;
            break;
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
            // Types 7 to 14 are error tokens, and the token type doubles as the error code looked
            // up in FormulaCommonError.
            objValue = FormulaCommonError.getError(typeCode);
            break;
         case 16:
            // A matrix is kept whole in array mode; otherwise only its top-left element is stored.
            if (inArrayMode) {
               objValue = token;
            } else {
               objValue = ((MatrixToken) token).getObject(0, 0);
            }
            break;
         case 17:
            ACellToken aToken = (ACellToken) token;
            int row = aToken.row;
            short col = aToken.col;
            objValue = resolveReference(aToken.tableIndex, row, col, row, col, aToken.nameFlag);
            break;
         case 109:
         case 117:
            objValue = ((ObjectToken) token).obj;
            break;
         // Type 118 is stored as ColorUtil.EMPTY_VALUE, and types 121 and 122 below as the error
         // objects for codes 7 and 13.
         case 118:
            objValue = ColorUtil.EMPTY_VALUE;
            break;
         case 121:
            objValue = FormulaCommonError.getError(7);
            break;
         case 122:
            objValue = FormulaCommonError.getError(13);
            break;
         // Any other type, like type 2 above, stores null.
         default:
            objValue = null;
      }
      return objValue;
   }

   // ---- Intersection / union of range references ----

   private static int commonTableIndex(CToken left, boolean lArray, int lLen, CToken right,
                                       boolean rArray, int rLen) {
      // Collects the table index shared by every reference on both sides, -1 standing for the
      // current sheet; the first mismatch returns -2. Example: a left list whose two entries carry
      // index 3, against a plain right range with -1, returns -2, which binaryArrayOp reports as
      // error 7.
      int ti = -1;
      MatrixToken aToken;
      if (lArray) {
         aToken = (MatrixToken) left;
         for (int i = 0; i < lLen; i++) {
            int tii = tableIndexOf((CToken) aToken.getObject(0, i));
            if (i == 0) {
               ti = tii;
            } else {
               if (tii != ti) {
                  return -2;
               }
            }
         }
      } else {
         // A single operand contributes its own index, and the right side is then checked against
         // it.
         ti = tableIndexOf(left);
      }

      if (rArray) {
         MatrixToken a2Token = (MatrixToken) right;
         for (int i = 0; i < rLen; i++) {
            int tii = tableIndexOf((CToken) a2Token.getObject(0, i));
            if (tii != ti) {
               return -2;
            }
         }
      } else {
         if (ti != tableIndexOf(right)) {
            return -2;
         }
      }
      return ti;
   }

   /**
    * Only types 17 and 18 carry a table index; plain cell and range tokens and every other type
    * count as -1, the current sheet.
    */
   private static int tableIndexOf(CToken token) {
      short code = token.getType();

      switch (code) {
         case 17:
            ACellToken aToken = (ACellToken) token;
            return aToken.tableIndex;
         case 18:
            ARangeToken rToken = (ARangeToken) token;
            return rToken.tableIndex;
         default:
            return -1;
      }
   }

   /**
    * Only row and column are copied into a pooled CellToken; relative flags and forcedArrayState
    * are not set here, which is why evaluateName assigns forcedArrayState on the copy itself.
    */
   private CToken copyCellToken(CellToken cellToken) {
      CellToken copy = borrowCellToken();
      copy.row = cellToken.row;
      copy.col = cellToken.col;
      return copy;
   }

   /**
    * Same as copyCellToken for ranges: the four bounds are copied into a pooled RangeToken and
    * nothing else is set.
    */
   private CToken copyRangeToken(RangeToken rangeToken) {
      RangeToken copy = borrowRangeToken();
      copy.startRow = rangeToken.startRow;
      copy.startCol = rangeToken.startCol;
      copy.endRow = rangeToken.endRow;
      copy.endCol = rangeToken.endCol;
      return copy;
   }

   // ---- Context initialisation ----

   private void initContext(Worksheet sheet, int row, int col, SheetFormula formula, int formulaType) {
      // Per-sheet values are refreshed only when the sheet changes: the cell-precision setting,
      // the resolver's sheet and the shared-formula array stay cached while formulas of the same
      // sheet are evaluated one after another.
      if (this.sheet != sheet) {
         this.sheet = sheet;
         // calcContext must already be set through setCalcContext, since this line and the one
         // setting finished write into it.
         calcContext.suspended = ((WorkBook) sheet.getBook()).isCellPrecision();
         tokenResolver.setSheet(sheet);
         sharedData = this.sheet.getSharedDataArray();
      }
      formulaSource = formula;
      this.formulaType = formulaType;
      this.row = row;
      this.col = col;
      calcContext.finished = formula.needCalculate();
      // Rewinding the stack and all pool indices discards the previous formula's temporaries; from
      // here on the pooled objects it used are handed out again.
      stackTop = 0;
      longPoolIndex = 0;
      doublePoolIndex = 0;
      doubleTokenPoolIndex = 0;
      objectTokenPoolIndex = 0;
      cellTokenPoolIndex = 0;
      aCellTokenPoolIndex = 0;
      rangeTokenPoolIndex = 0;
      aRangeTokenPoolIndex = 0;
      matrixTokenPoolIndex = 0;
   }

   // ---- Core token-array evaluation ----

   private void evaluateTokens(CToken[] rpnArray, int formulaType, boolean inArrayMode) {

      // tokenIndex and tokenCount are fields rather than locals so that jumpTo, evaluateIf,
      // evaluateChoose and collectArrayElement can move the cursor and evaluateName can save and
      // restore it around a nested run.
      tokenIndex = 0;
      tokenCount = rpnArray.length;

      // Types 1, 4 and 6 rebase relative references by rowOffset and colOffset; for 4 and 6
      // (insideName) an out-of-range rebased reference wraps around instead of becoming error 13.
      boolean insideName = (formulaType == 4 || formulaType == 6);
      boolean copyRefs = (insideName || formulaType == 1);

      while (tokenIndex < tokenCount) {
         CToken token = rpnArray[tokenIndex++];
         currentToken = token;

         short code = token.type;

         // Tokens with nonOperand false are values or references and are pushed, possibly after
         // rebasing or resolution; operators, functions and jump tokens take the else branch.
         if (!token.nonOperand) {
            switch (code) {
               case 2:
                  FieldToken fieldToken = (FieldToken) token;
                  // A pivot field is replaced right away by its value looked up in pivotModel.
                  pivotField(fieldToken, pivotModel);
                  break;
               case 3:
               case 4:
               case 17:
               case 18:
                  // When both offsets are zero the token from the array is pushed itself, so the
                  // stack can hold the formula's own stored token rather than a copy.
                  if (copyRefs) {
                     if (rowOffset != 0 || colOffset != 0) {
                        relativizeRef(token, code, insideName);
                        break;
                     }
                  }
                  push(token);
                  break;
               case 19:
               case 20:
               case 21:
               case 22:
                  // Types 19 to 22 are not evaluated here and become error 13.
                  pushError((short) 13);
                  break;
               case 15:
               case 107:
                  NameToken nameToken = (NameToken) token;
                  // A defined name runs its own tokens in place, leaving its result on the stack.
                  evaluateName(nameToken);
                  break;
               case 215:
               case 219:
               // Types 215, 219 and 220 push nothing and are passed over.
               case 220:
                  break;
               default:
                  push(token);
                  break;
            }

         } else {


            // Code 792 goes to evaluateIf and 602 to evaluateChoose. For any other jump token the
            // last table entry is a position, and a positive one moves the cursor to the token
            // after it, skipping everything up to and including that position.
            if(token instanceof JumpToken){
               if (code == 792){
                  evaluateIf(inArrayMode);
               }else if(code == 602){
                  evaluateChoose(inArrayMode);
               }else{
                  short[] jump = ((JumpToken) token).jumpTable;
                  int pos = jump[jump.length - 1];
                  if (pos > 0) {
                     jumpTo(++pos);
                  }
               }
            }else{
               // arrayMode is cleared before each operator so hasArrayResult reports the forced
               // state of the most recent one only.
               arrayMode = false;

               // Array preparation runs for operators and functions other than 792 and 602 when
               // the formula is in array mode or the token forces an array, but not while
               // arrayFlag is set, because collectArrayElement re-runs this same token for each
               // element with the flag still on.
               if( !(code == 792) && !(code == 602) &&
                     (inArrayMode|| token.forcedArrayState != 0) && !arrayState.arrayFlag) {
                  applyArrayFunction(token.forcedArrayState);
                  if (currentToken.forcedArrayState == 3) {
                     arrayMode = true;
                  }
               }

               // By their handlers, 200 to 204 add, subtract, multiply, divide and raise to a
               // power; 205 to 210 compare; 211, 214 and 255 intersect, unite and list references;
               // 212 joins text, 213 scales by 0.01, 217 negates and 216 does nothing.
               switch (code) {
                  case 200:
                  case 201:
                  case 202:
                  case 203:
                  case 204:
                     arithmeticOp(code);
                     break;
                  case 205:
                  case 206:
                  case 207:
                  case 208:
                  case 209:
                  case 210:
                     compareOp(code);
                     break;
                  case 211:
                  case 214:
                     binaryArrayOp(code);
                     break;
                  case 212:
                     concatenateOp();
                     break;
                  case 213:
                     percentOp();
                     break;
                  case 216:
                     break;
                  case 217:
                     negateOp();
                     break;
                  default: {
                     if (code == 255) {
                        binaryArrayOp(code);

                     } else if (CriteriaMatcher.isFunctionToken(code)) {
                        int argCount =((FunToken) currentToken).nPar & 0xff;
                        for(int i = argCount; i >0; i--){
                           tokenList.add(null);
                        }

                        for (int i = argCount - 1; i >= 0; i--) {
                           CToken currentToken= popToken();
                           // A matrix that applyArrayFunction marked with transFlag is swapped for
                           // its element at the current array position while an element loop runs.
                           if(currentToken instanceof MatrixToken){
                              MatrixToken matrixToken=(MatrixToken) currentToken;
                              if(matrixToken.transFlag){
                                 currentToken=resolveTransposed(matrixToken);
                              }
                           }
                           tokenList.set(i, currentToken);
                        }
                        // Code 110 discards its arguments and yields error 11.
                        if (code == 110) {
                           pushError((short) 11);
                        } else {
                           // For code 606 the first argument is also rendered as text into
                           // tokenResolver.formulaText before dispatch; when it cannot be
                           // rendered, one token is popped off the stack first.
                           if (code == 606) {
                              String text = tokenResolver.evaluateToString(tokenList.get(0));
                              if (text == null) {
                                 popToken();
                              }
                              tokenResolver.formulaText = text;

                           }
                           FunctionUtil.dispatchFunction(this, code, tokenList);

                        }
                        // tokenList is a shared field, so it is emptied for the next function
                        // call.
                        tokenList.clear();
                     }
                     break;
                  }

               }
               // While arrayFlag is set, every operator or function result is taken off the stack
               // as one element of the array result; collectArrayElement then either rewinds to
               // this token for the next element or pushes the finished matrix.
               if(arrayState.arrayFlag){
                  collectArrayElement();
               }
            }
         }
      }
   }

   // ---- Range intersection ----

   private RangeToken intersectRanges(CToken token1, CToken token2, int tableIndex) {

      // Each operand is read as an inclusive box of rows and columns, a cell being a one-cell box;
      // any type other than 3, 4, 17 and 18 makes the result null.
      short code = token1.getType();
      int sRow1, eRow1;
      short sCol1, eCol1;

      switch (code) {
         case 3:
         case 17: {
            CellToken cToken = (CellToken) token1;
            sRow1 = eRow1 = cToken.row;
            sCol1 = eCol1 = cToken.col;
            break;
         }
         case 4:
         case 18: {
            RangeToken rToken = (RangeToken) token1;
            sRow1 = rToken.startRow;
            sCol1 = rToken.startCol;
            eRow1 = rToken.endRow;
            eCol1 = rToken.endCol;
            break;
         }
         default:
            return null;
      }

      code = token2.getType();
      int sRow2, eRow2;
      short sCol2, eCol2;
      switch (code) {
         case 3:
         case 17: {
            CellToken cToken = (CellToken) token2;
            sRow2 = eRow2 = cToken.row;
            sCol2 = eCol2 = cToken.col;
            break;
         }
         case 4:
         case 18: {
            RangeToken rToken = (RangeToken) token2;
            sRow2 = rToken.startRow;
            sCol2 = rToken.startCol;
            eRow2 = rToken.endRow;
            eCol2 = rToken.endCol;
            break;
         }
         default:
            return null;
      }

      // The overlap takes the larger start and the smaller end on each axis: rows 0..2, columns
      // 0..2 against rows 1..3, columns 1..3 give rows 1..2, columns 1..2, while boxes that do not
      // overlap give null.
      int sRow = Math.max(sRow1, sRow2);
      int sCol = Math.max(sCol1, sCol2);
      int eRow = Math.min(eRow1, eRow2);
      int eCol = Math.min(eCol1, eCol2);

      if (sRow > eRow || sCol > eCol) return null;

      RangeToken rangeToken;
      // A non-negative table index yields a pooled ARangeToken carrying that index; -1 yields a
      // plain RangeToken.
      if (tableIndex < 0) {
         rangeToken = borrowRangeToken();
      } else {
         ARangeToken aRangeToken = borrowARangeToken();
         rangeToken = aRangeToken;
         aRangeToken.setTableIndex(tableIndex);
      }
      rangeToken.startRow = sRow;
      rangeToken.startCol = (short) sCol;
      rangeToken.endRow = eRow;
      rangeToken.endCol = (short) eCol;
      return rangeToken;
   }

   // ---- Array bounds expansion ----

   private boolean expandArrayBounds(CToken rTokenIn, byte arrType1, byte arrType2) {

      // Measures the operand's row count rn and column count cn and adjusts the loop limits in
      // arrayState with them; false is returned only in the growing branch, when rowLimit times
      // colLimit reaches 0x1000000.
      int rn, cn;
      Worksheet sh = this.sheet;
      if (rTokenIn.getType() == 16) {
         sh = null;
         MatrixToken mToken = (MatrixToken) rTokenIn;
         // A matrix bound to sheet rows uses that row span; otherwise its nRow is used, and nCol
         // is read as an unsigned 16-bit value. sh is null for matrices, so a matrix that sets a
         // limit clears rangeSheet.
         if (mToken.startRow >= 0 && mToken.endRow >= 0) {
            rn = mToken.endRow - mToken.startRow + 1;
         } else {
            rn = mToken.nRow;
         }
         cn = 0xFFFF & mToken.nCol;
         // Remember the row count of the first matrix operand
         if (arrayState.initialRows == -1) {
            arrayState.initialRows = mToken.nRow;
         }
      } else {
         RangeToken rToken = (RangeToken) rTokenIn;
         int sr = rToken.startRow;
         short sc = rToken.startCol;
         int er = rToken.endRow;
         short ec = rToken.endCol;
         rn = er - sr + 1;
         cn = ec - sc + 1;
         // For external references of type 17 or 18 the referenced workbook's sheet at the start
         // index replaces sh, so advanceIndex can cap the loop by that sheet's data rows.
         boolean arangeToken = rTokenIn.getType() == 18 || rTokenIn.getType() == 17;
         if (arangeToken) {
            int ti = ((ARangeToken) rToken).tableIndex;
            if (ti >= 0) {
               Object[] arr = this.sheet.getBook().getReference(ti);
               if (arr != null) {
                  if (arr[0] != null) {
                     WorkBook book = (WorkBook) arr[0];
                     int[] range = (int[]) arr[1];
                     int start = range[0];
                     int end = range[1];
                     if (start != -1 && end != -1 && book != null) {
                        sh = book.getSheetFromIndex((byte) 0, start);
                     }
                  }
               }
            }
         }
      }

      // With neither the function nor the operand forcing an array, the limits start at the array
      // range size, 1 by 1 outside array formulas, and shrink to the smallest operand dimension
      // above 1: arrayRows 5 with a 3-row range gives rowLimit 3, while a 1-row range leaves 5.
      if (arrType1 == 0 && arrType2 == 0) {
         ArrayState a=arrayState;

         if (a.rowLimit == 0) {
            a.rowLimit = arrayRows;
         }
         if (a.colLimit == 0) {
            a.colLimit = arrayCols;
         }

         if (rn > 1) {
            if (rn < a.rowLimit) {
               a.rowLimit = rn;
               a.rangeSheet = sh;
            }
         }
         if (cn > 1) {
            if (cn < a.colLimit) {
               a.colLimit = cn;
               a.rangeSheet = sh;
            }
         }
         return true;
      } else {
         // With a forced state the limits only grow to the largest operand: 4096 rows by 4096
         // columns is 16,777,216 cells, equal to 0x1000000, so false is returned and
         // applyArrayFunction puts the error-12 token in place of a range argument.
         ArrayState a=arrayState;
         if (rn > a.rowLimit) {
            a.rowLimit = rn;
            a.rangeSheet = sh;
         }
         if (cn > a.colLimit) {
            a.colLimit = cn;
            a.rangeSheet = sh;
         }
         return a.rowLimit * a.colLimit < 0x1000000;
      }
   }

   // ---- Pool management ----

   private void initPools() {
      // Each pool starts with ten ready objects; ObjectTokens get type 109 and MatrixTokens a 5 by
      // 5 shape that borrowMatrixToken resets to the requested size.
      longPool = new ELong[10];
      doublePool = new EDouble[10];
      doubleTokenPool = new DoubleToken[10];
      objectTokenPool = new ObjectToken[10];
      cellTokenPool = new CellToken[10];
      aCellTokenPool = new ACellToken[10];
      rangeTokenPool = new RangeToken[10];
      aRangeTokenPool = new ARangeToken[10];
      matrixTokenPool = new MatrixToken[10];
      int len = 10;
      for (int i = 0; i < len; i++) {
         longPool[i] = new ELong(0);
         doublePool[i] = new EDouble(0);
         doubleTokenPool[i] = new DoubleToken();
         objectTokenPool[i] = new ObjectToken((short) 109);
         cellTokenPool[i] = new CellToken();
         aCellTokenPool[i] = new ACellToken();
         rangeTokenPool[i] = new RangeToken();
         aRangeTokenPool[i] = new ARangeToken();
         matrixTokenPool[i] = new MatrixToken(5, 5);
      }
   }


   // ---- Arithmetic operations ----

   private void arithmeticOp(short opCode) {

      // The right operand is popped first because it was pushed last.
      CToken right = tokens[--stackTop];
      CToken left = tokens[--stackTop];

      // evaluateNumberCoerced reports an unusable operand as NaN, and x != x holds only for NaN;
      // in that case the method returns at once and pushes no result here.
      double leftVal = tokenResolver.evaluateNumberCoerced(left, false);
      if (leftVal != leftVal) return; // NaN check (error token)
      double rightVal = tokenResolver.evaluateNumberCoerced(right, false);
      if (rightVal != rightVal) return;

      double res = 0;
      switch (opCode) {
         case 200:
            // When the operator is the formula's last token, the sum goes through
            // NumberUtil.subtract with the right operand negated, the same routine as a final
            // subtraction; inside the formula plain double arithmetic is used.
            if (tokenIndex >= tokenCount) {
               rightVal = -rightVal;
               res = NumberUtil.subtract(leftVal, rightVal);
            } else {
               res = leftVal + rightVal;
            }

            break;
         case 201:
            if (tokenIndex >= tokenCount) {
               res = NumberUtil.subtract(leftVal, rightVal);

            } else {
               res = leftVal - rightVal;
            }
            break;
         case 202:
            res = leftVal * rightVal;
            break;
         case 203:
            // A zero divisor pushes error 8 and skips the numeric push.
            if (rightVal == 0) {
               pushError((short) 8);
               return;
            } else {
               res = leftVal / rightVal;
            }
            break;
         case 204:
            res = commonFunctions.computePower(leftVal, rightVal);
            break;
      }
      // pushNumberChecked turns an infinite or NaN result into error 12; for example 1e308 * 10
      // overflows to infinity.
      pushNumberChecked(res);

   }

   /**
    * Widens range so it also covers pt1; a bound still at -1 is taken from pt1 directly, so the
    * first call copies pt1. Example: rows 0..0, columns 0..0 then rows 2..4, columns 1..3 give
    * rows 0..4, columns 0..3. Non-reference tokens return false and change nothing.
    */
   private static boolean unionRange(RangeToken range, CToken pt1) {
      short code = pt1.getType();

      int r1, r2;
      short c1, c2;

      switch (code) {
         case 3:
         case 17: {
            CellToken cToken = (CellToken) pt1;
            r1 = r2 = cToken.row;
            c1 = c2 = cToken.col;
            break;
         }
         case 4:
         case 18: {
            RangeToken rToken = (RangeToken) pt1;
            r1 = rToken.startRow;
            c1 = rToken.startCol;
            r2 = rToken.endRow;
            c2 = rToken.endCol;
            break;
         }
         default:
            return false;
      }

      range.startRow = range.startRow != -1 ? Math.min(range.startRow, r1) : r1;
      range.startCol = (short) (range.startCol != -1 ? Math.min(range.startCol, c1) : c1);
      range.endRow = range.endRow != -1 ? Math.max(range.endRow, r2) : r2;
      range.endCol = (short) (range.endCol != -1 ? Math.max(range.endCol, c2) : c2);
      return true;
   }

   private void percentOp() {

      // Scales by 0.01, so 50 becomes 0.5; the result goes through pushDouble without the NaN and
      // infinity check.
      double value = tokenResolver.evaluateNumberCoerced(tokens[--stackTop], false);
      if (value != value) return;
      pushDouble(value * 0.01d);
   }

   /**
    * Pushes a pooled ACellToken carrying an external table index and its relative flags;
    * relativizeRef uses it for rebased type 17 references.
    */
   private void pushCellRef(int tableIndex, int row, int col, boolean bRowRel, boolean bColRel) {
      ACellToken aToken = borrowACellToken();
      aToken.setTableIndex(tableIndex);
      aToken.set(row, col, bRowRel, bColRel);
      push(aToken);
   }

   /**
    * Chooses the token array and offsets by formula type, sizes the array loop, runs the tokens
    * and, when isRecursive is true, writes the popped result into the formula cell or into each
    * cell of the array range.
    */
   private void calculate(boolean inArrayMode, boolean isRecursive) {

      int ri = formulaType;
      CToken[] rpnArray;
      int cn = 1;
      switch (ri) {
         case 1: {
            // Shared formulas run the shared entry's tokens, offset by the distance from that
            // entry's formula row and column: with the entry at row 2, column 1 and the cell at
            // row 5, column 1, rowOffset is 3 and colOffset 0.
            FormulaRange data = sharedData[formulaSource.getIndex()];
            rpnArray = data.getFormula().getTokenArray();
            rowOffset = row - data.getFormulaRow();
            colOffset = col - data.getFormulaCol();
            break;
         }
         case 4: {
            rpnArray = formulaSource.getTokenArray();
            // Type 4 measures its offsets from the position ConditionalFormatUtil last recorded.
            int[] position = ConditionalFormatUtil.getLastPosition();
            rowOffset = row - position[0];
            colOffset = col - position[1];
            break;
         }
         case 6: {
            rpnArray = formulaSource.getTokenArray();
            // Type 6 rebases by the cell's own row and column, as evaluateName does for names.
            rowOffset = row;
            colOffset = col;
            break;
         }
         // Other types leave rowOffset and colOffset as they are; evaluateTokens reads them only
         // for types 1, 4 and 6.
         default:
            rpnArray = formulaSource.getTokenArray();
            break;
      }

      // Array formulas loop over the array range's size; everything else is evaluated as 1 by 1.
      if (inArrayMode && arrayRange != null) {
         arrayRows = arrayRange.getRowCount();
         cn = arrayRange.getColumnCount();
      } else {
         arrayRows = 1;
      }
      arrayCols = cn;

      evaluateTokens(rpnArray, formulaType, inArrayMode);
      // The single value left on the stack is the formula's result.
      resultToken = popToken();

      // Without isRecursive the result stays only in resultToken, for getResultToken.
      if (!isRecursive) return;

      // The exact value is passed as oldValue so its number wrapper can be refilled rather than
      // replaced.
      Object exactValue = ((Formula) formulaSource).getExactValue();
      Object valueObj = convertToken(resultToken, exactValue, inArrayMode);

      if (!inArrayMode || arrayRange == null) {
         formulaSource.setValueForCalc(exactValue, valueObj, calcContext);
      } else {
         MatrixToken mValue = null;
         if (valueObj instanceof MatrixToken)
            mValue = (MatrixToken) valueObj;
         int sr = arrayRange.getStartRow();
         int sc = arrayRange.getStartColumn();
         int er = arrayRange.getEndRow();
         int ec = arrayRange.getEndColumn();
         // Each array cell gets element (i - sr, j - sc) of a matrix result, converted when it is
         // a token, or the same scalar when the result is not a matrix; with the range starting at
         // row 4, column 2, the cell at row 5, column 3 takes element (1, 1).
         for (int i = sr; i <= er; i++) {
            for (int j = sc; j <= ec; j++) {
               Formula scell = (Formula) sheet.getCellValue(i, j);
               Object oldValue = scell.getValue();
               if(mValue!=null){
                  valueObj=mValue.getVectorObject(i-sr, j-sc);
                  if(valueObj instanceof CToken){
                     valueObj=convertToken((CToken)valueObj,oldValue,false);
                  }
               }

               scell.setArrayFormulaValueForCalc(sheet, i, j, formulaSource,
                     oldValue, valueObj, calcContext);
            }
         }
      }
   }

   /**
    * Pushes a pooled ARangeToken with an external table index, bounds and four relative flags;
    * relativizeRef uses it for rebased type 18 references.
    */
   private void pushRangeRef(int tableIndex, int sRow, int sCol, int eRow, int eCol,
                             boolean bSRowRel, boolean bSColRel, boolean bERowRel, boolean bEColRel) {
      ARangeToken aToken = borrowARangeToken();
      aToken.setTableIndex(tableIndex);
      aToken.set(sRow, sCol, eRow, eCol, bSRowRel, bSColRel, bERowRel, bEColRel);
      push(aToken);
   }

   /**
    * Looks up the pivot value named by a field token and pushes it as a number, string, error or
    * blank; any other object pushes a new FieldToken, which compareField can later match against
    * another field.
    */
   private void pivotField(FieldToken rToken, PivotCellLayout tableModel) {

      // fieldItem packs the field index in its high 32 bits and the item index in its low 32 bits:
      // 0x0000000300000005 gives field 3 and item 5, and an all-ones low half gives item -1.
      long itemDim = rToken.fieldItem;
      int fieldIndex = (int) (itemDim >> 32);
      int itemIndex = (int) (itemDim & 0xFFFFFFFFL);

      Object obj;
      LineItem dim = tableModel.getDataModel().getLineItem(fieldIndex);
      if (dim != null) {
         // A hidden field yields 0.
         if (dim.isHidden()) {
            obj = 0;
         } else {
            LineCell dimData = dim.findCell(itemIndex);
            // An item backed by a ColumnEntry is computed by running, recursively through
            // calcContext, the filter formula the pivot cache returns for that key.
            if (itemIndex != -1 && dimData instanceof ColumnEntry) {
               int index = ((ColumnEntry) dimData).getKey();
               SheetFormula sharedFormula = tableModel.getPivotCache().getFilter(index, false);
               obj=calcContext.evaluateRecursive(sharedFormula,tableModel.getSheet(),0,0,tableModel);
            } else {
               // Otherwise the value key is found by two nextCell steps from the token's area;
               // item -1 asks computeValue with the field index, any other item getValueByKey.
               long vkey = tableModel.nextCell(fieldIndex, itemIndex,
                     tableModel.nextCell(fieldIndex, itemIndex, rToken.itemArea));
               if (itemIndex != -1) {
                  obj = tableModel.getValueByKey(vkey);
               } else
                  obj = tableModel.computeValue(vkey, fieldIndex);
            }
         }
      } else {
         obj = null;
      }
      if (obj == null) {
         push(CToken.NULL_TOKEN);
      } else if (obj instanceof Number) {
         pushNumberChecked(((Number) obj).doubleValue());
      } else if (obj instanceof String) {
         pushString((String) obj);
      } else if (obj instanceof FormulaCommonError) {
         pushError((short)((FormulaCommonError)obj).getErrorType());
      } else {
         push(new FieldToken(rToken.fieldItem, rToken.itemArea));
      }
   }

   /**
    * Only operator 211 with a field token on the right is handled: when the left item's low 32
    * bits are not -1, identical fieldItem values push the left field and different ones push the
    * blank token; every other case pushes error 7.
    */
   private void compareField(CToken left,CToken right, short opCode) {
      if (right.getType()==2 && opCode==211) {
         long fieldItem = ((FieldToken) left).fieldItem;
         if ((int) fieldItem != -1) {
            if (fieldItem != ((FieldToken) right).fieldItem) {
               push(CToken.NULL_TOKEN);
               return;
            } else {
               push(left);
               return;
            }
         }
      }
      pushError((short) 7);
   }

   /**
    * Pushes a pooled DoubleToken with no NaN or infinity check; pushNumberChecked is the checking
    * form.
    */
   private void pushDouble(double val) {
      DoubleToken doubleToken = borrowDoubleToken();
      doubleToken.value = val;
      tokens[stackTop++] = doubleToken;
   }

   /**
    * Jump positions are indices into the current token array, and evaluateTokens reads the token
    * at pos next.
    */
   private void jumpTo(int pos) {
      tokenIndex = pos;
   }

   /**
    * Pushes a pooled RangeToken with bounds and relative flags; relativizeRef uses it for rebased
    * type 4 references.
    */
   private void pushRange(int sRow, int sCol, int eRow, int eCol, boolean bSRowRel, boolean bSColRel,
                          boolean bERowRel, boolean bEColRel) {
      RangeToken rToken = borrowRangeToken();
      rToken.set(sRow, sCol, eRow, eCol, bSRowRel, bSColRel, bERowRel, bEColRel);
      push(rToken);
   }

   /**
    * Compares without regard to case by switching ArrayKit's global case-sensitivity setting off
    * for the call and restoring the previous setting afterwards.
    */
   private static int compareStrings(String a, String b) {
      boolean worksheet = ArrayKit.isCaseSensitive();
      ArrayKit.setCaseSensitive(false);
      int res = ArrayKit.compare(a, b, false);
      ArrayKit.setCaseSensitive(worksheet);
      return res;
   }

   /**
    * Compare two evaluated values for relational operators.
    *
    * @param left  left value
    * @param right right value
    * @return negative if left < right, zero if equal, positive if left > right
    */
   private double compareValues(Object left, Object right) {
      // Values of the same kind compare by value: numbers by NumberUtil.difference, strings
      // through compareStrings, booleans with false below true, and two blanks as equal.
      int leftType = typeCodeOf(left);
      int rightType = typeCodeOf(right);

      if (leftType == rightType) {
         switch (leftType) {
            case TYPE_NUM:
               return NumberUtil.difference(((Number) left).doubleValue(),
                     ((Number) right).doubleValue());

            case TYPE_STR:
               return compareStrings((String) left, (String) right);
            case TYPE_BOOL:
               return ((Boolean) left).compareTo((Boolean) right);
            case TYPE_NUL:
               return 0d;
         }
      }

      // A blank against another kind compares as that value's toNumber: a number's value, a
      // string's length, or 1 and 0 for TRUE and FALSE. So "abc" against blank gives 3, greater,
      // and blank against 5 gives -5, smaller.
      if (rightType == TYPE_NUL) {
         return toNumber(left, leftType);
      }
      if (leftType == TYPE_NUL) {
         return -toNumber(right, rightType);
      }

      // Remaining mixed kinds order by type code: a number against a string gives 1 - 2 = -1, so
      // the number is smaller.
      return leftType - rightType;
   }

   /**
    * Convert a value to a numeric representation for comparison fallback.
    */
   private double toNumber(Object v, int type) {
      switch (type) {
         case TYPE_NUM:
            return ((Number) v).doubleValue();
         case TYPE_STR:
            return ((String) v).length();
         case TYPE_BOOL:
            return ((Boolean) v).booleanValue() ? 1d : 0d;
         default:
            return 0d;
      }
   }

   /**
    * Stores at stackTop and advances it; the stack array has 1024 slots.
    */
   private void push(CToken op) {
      tokens[stackTop++] = op;

   }

   /**
    * Replaces the top operand with its resolved value when it is a range of type 4 or 18, copying
    * its forced array state onto the result so later array handling still sees it; any other token
    * goes back unchanged.
    */
   private void forceArrayValue() {
      CToken token = popToken();
      short code = token.getType();
      CToken resToken;
      if (code == 4 || code == 18) {
         resToken = tokenResolver.resolveRange((RangeToken) token);
      } else {
         resToken = token;
      }
      byte forcedType = token.forcedArrayState;
      if (forcedType != 0) {
         resToken.setForcedArrayState(forcedType);
      }
      push(resToken);
   }

   /**
    * Cuts every pool that grew past ten entries back to its first ten objects. Pool indices are
    * not rewound here; initContext does that before the next borrow.
    */
   private void trimPools() {
      int newSize = 10;
      if (longPool.length > newSize) {
         ELong[] dest = new ELong[newSize];
         System.arraycopy(longPool, 0, dest, 0, newSize);
         longPool = dest;
      }

      if (doublePool.length > newSize) {
         EDouble[] dest = new EDouble[newSize];
         System.arraycopy(doublePool, 0, dest, 0, newSize);
         doublePool = dest;
      }

      if (doubleTokenPool.length > newSize) {
         DoubleToken[] aip = new DoubleToken[newSize];
         System.arraycopy(doubleTokenPool, 0, aip, 0, newSize);
         doubleTokenPool = aip;
      }

      if (objectTokenPool.length > newSize) {
         ObjectToken[] aip = new ObjectToken[newSize];
         System.arraycopy(objectTokenPool, 0, aip, 0, newSize);
         objectTokenPool = aip;
      }

      if (cellTokenPool.length > newSize) {
         CellToken[] aip = new CellToken[newSize];
         System.arraycopy(cellTokenPool, 0, aip, 0, newSize);
         cellTokenPool = aip;
      }

      if (aCellTokenPool.length > newSize) {
         ACellToken[] aip = new ACellToken[newSize];
         System.arraycopy(aCellTokenPool, 0, aip, 0, newSize);
         aCellTokenPool = aip;
      }

      if (rangeTokenPool.length > newSize) {
         RangeToken[] aip = new RangeToken[newSize];
         System.arraycopy(rangeTokenPool, 0, aip, 0, newSize);
         rangeTokenPool = aip;
      }

      if (aRangeTokenPool.length > newSize) {
         ARangeToken[] aip = new ARangeToken[newSize];
         System.arraycopy(aRangeTokenPool, 0, aip, 0, newSize);
         aRangeTokenPool = aip;
      }

      if(matrixTokenPool.length > newSize) {
         MatrixToken[] aip = new MatrixToken[newSize];
         System.arraycopy( matrixTokenPool, 0, aip, 0,newSize);
          matrixTokenPool = aip;
      }

   }

   private void negateOp() {
      // Negates the coerced number; a NaN operand returns without a push, as in arithmeticOp.
      double value = tokenResolver.evaluateNumberCoerced(tokens[--stackTop], false);
      if (value != value) return;
      pushDouble(-value);
   }

   // ==================================================================
   //  Pool borrow methods (used by sub-modules)
   // ==================================================================

   /**
    * Borrows a pooled {@link ACellToken}, resizing the pool if necessary.
    *
    * @return an unused or new ACellToken instance
    */
   public ACellToken borrowACellToken() {
      // When every pooled token is in use the pool doubles: at index 10 of a ten-slot pool the new
      // pool has 20 slots, the first 10 objects are kept and slots 10 to 19 get fresh tokens. The
      // other borrow methods follow the same scheme.
      if (aCellTokenPoolIndex >= aCellTokenPool.length) {
         int newLength = aCellTokenPoolIndex << 1;
         ACellToken[] newPool = new ACellToken[newLength];
         System.arraycopy(aCellTokenPool, 0, newPool, 0, aCellTokenPoolIndex);
         aCellTokenPool = newPool;
         for (int i = aCellTokenPoolIndex; i < newLength; i++) {
            aCellTokenPool[i] = new ACellToken();
         }
      }
      return aCellTokenPool[aCellTokenPoolIndex++];
   }

   /**
    * Borrows a pooled {@link ARangeToken}, resizing the pool if necessary.
    *
    * @return an unused or new ARangeToken instance
    */
   public ARangeToken borrowARangeToken() {
      if (aRangeTokenPoolIndex >= aRangeTokenPool.length) {
         int newLength = aRangeTokenPoolIndex << 1;
         ARangeToken[] newPool = new ARangeToken[newLength];
         System.arraycopy(aRangeTokenPool, 0, newPool, 0, aRangeTokenPoolIndex);
         aRangeTokenPool = newPool;
         for (int i = aRangeTokenPoolIndex; i < newLength; i++) {
            aRangeTokenPool[i] = new ARangeToken();
         }
      }
      return aRangeTokenPool[aRangeTokenPoolIndex++];
   }

   /**
    * Borrows a pooled {@link CellToken}, resizing the pool if necessary.
    *
    * @return an unused or new CellToken instance
    */
   public CellToken borrowCellToken() {
      if (cellTokenPoolIndex >= cellTokenPool.length) {
         int newLength = cellTokenPoolIndex << 1;
         CellToken[] newPool = new CellToken[newLength];
         System.arraycopy(cellTokenPool, 0, newPool, 0, cellTokenPoolIndex);
         cellTokenPool = newPool;
         for (int i = cellTokenPoolIndex; i < newLength; i++) {
            cellTokenPool[i] = new CellToken();
         }
      }
      return cellTokenPool[cellTokenPoolIndex++];
   }

   /** Returns the current column being evaluated. */
   public int getCol() {
      return col;
   }

   /**
    * Borrows a pooled {@link DoubleToken}, resizing the pool if necessary.
    *
    * @return an unused or new DoubleToken instance
    */
   public DoubleToken borrowDoubleToken() {
      if (doubleTokenPoolIndex >= doubleTokenPool.length) {
         int newLength = doubleTokenPoolIndex << 1;
         DoubleToken[] newPool = new DoubleToken[newLength];
         System.arraycopy(doubleTokenPool, 0, newPool, 0, doubleTokenPoolIndex);
         doubleTokenPool = newPool;
         for (int i = doubleTokenPoolIndex; i < newLength; i++) {
            doubleTokenPool[i] = new DoubleToken();
         }
      }
      return doubleTokenPool[doubleTokenPoolIndex++];
   }

   /**
    * Borrows a pooled {@link EDouble}, resizing the pool if necessary.
    *
    * @return an unused or new EDouble instance
    */
   public EDouble borrowEDouble() {
      if (doublePoolIndex >= doublePool.length) {
         int newLength = doublePoolIndex << 1;
         EDouble[] newPool = new EDouble[newLength];
         System.arraycopy(doublePool, 0, newPool, 0, doublePoolIndex);
         doublePool = newPool;
         for (int i = doublePoolIndex; i < newLength; i++) {
            doublePool[i] = new EDouble(0);
         }
      }
      return doublePool[doublePoolIndex++];
   }

   /**
    * Borrows a pooled {@link ELong}, resizing the pool if necessary.
    *
    * @return an unused or new ELong instance
    */
   public ELong borrowELong() {
      if (longPoolIndex >= longPool.length) {
         int newLength = longPoolIndex << 1;
         ELong[] newPool = new ELong[newLength];
         System.arraycopy(longPool, 0, newPool, 0, longPoolIndex);
         longPool = newPool;
         for (int i = longPoolIndex; i < newLength; i++) {
            longPool[i] = new ELong(0);
         }
      }
      return longPool[longPoolIndex++];
   }

   /**
    * Borrows a pooled {@link MatrixToken} with the specified dimensions.
    *
    * @param nRow number of rows
    * @param nCol number of columns
    * @return an initialized MatrixToken
    */
   public MatrixToken borrowMatrixToken(int nRow, int nCol) {
      // Unlike the other pools, the matrix is reset to the requested shape before it is handed
      // out.
      if (matrixTokenPoolIndex >= matrixTokenPool.length) {
         int newLength = matrixTokenPoolIndex << 1;
         MatrixToken[] newPool = new MatrixToken[newLength];
         System.arraycopy(matrixTokenPool, 0, newPool, 0, matrixTokenPoolIndex);
         matrixTokenPool = newPool;
         for (int i = matrixTokenPoolIndex; i < newLength; i++) {
            matrixTokenPool[i] = new MatrixToken(5, 5);
         }
      }
      MatrixToken mToken = matrixTokenPool[matrixTokenPoolIndex++];
      mToken.reset(nRow, nCol);
      return mToken;
   }

   /**
    * Borrows a pooled {@link ObjectToken}, resizing the pool if necessary.
    *
    * @return an unused or new ObjectToken instance
    */
   public ObjectToken borrowObjectToken() {
      if (objectTokenPoolIndex >= objectTokenPool.length) {
         int newLength = objectTokenPoolIndex << 1;
         ObjectToken[] newPool = new ObjectToken[newLength];
         System.arraycopy(objectTokenPool, 0, newPool, 0, objectTokenPoolIndex);
         objectTokenPool = newPool;
         for (int i = objectTokenPoolIndex; i < newLength; i++) {
            objectTokenPool[i] = new ObjectToken((short) 109);
         }
      }
      return objectTokenPool[objectTokenPoolIndex++];
   }

   // ==================================================================
   //  Utility methods
   // ==================================================================

   /**
    * Returns the scalar Java value of the given token (number, string, boolean, etc).
    *
    * @param token the token to extract a value from
    * @return the value as a Java object (Number, String, Boolean, FormulaError, or null)
    */
   protected Object tokenValue(CToken token) {
      // Unlike convertToken, this always borrows fresh number wrappers and returns null for type
      // 118; range references are reduced to one cell by resolveReference, and unknown types give
      // FormulaUtil.errorType7.
      short typeCode = token.getType();
      switch (typeCode) {
         case 0:
            ELong t1 = borrowELong();
            t1.value = ((LongToken) token).value;
            return t1;
         case 1:
            EDouble t2 = borrowEDouble();
            t2.value = ((DoubleToken) token).value;
            return t2;
         case 3:
            CellToken cToken = (CellToken) token;
            return sheet.getCellValueForFormula(cToken.row, cToken.col, calcContext);
         case 17:
            ACellToken aToken = (ACellToken) token;
            int row = aToken.row;
            short col = aToken.col;
            return resolveReference(aToken.tableIndex, row, col, row, col, aToken.nameFlag);
         case 18:
            ARangeToken t = (ARangeToken) token;
            return resolveReference(t.tableIndex, t.startRow, t.startCol,
                  t.endRow, t.endCol, t.nameFlag);
         case 4:
            RangeToken rToken = (RangeToken) token;
            int sRow = rToken.startRow;
            short sCol = rToken.startCol;
            int eRow = rToken.endRow;
            short eCol = rToken.endCol;
            // Ranges without a table index resolve in the current sheet
            return resolveReference(-1, sRow, sCol, eRow, eCol, false);
         case 118:
            return null;
         case 6:
            return Boolean.TRUE;
         case 5:
            return Boolean.FALSE;
         case 16:
            MatrixToken mToken = (MatrixToken) token;
            ArrayState a = arrayState;
            // During an element loop a matrix yields the element at the loop's current row and
            // column; otherwise its top-left element.
            if (a.arrayFlag) {
               return mToken.getVectorObject(a.rowIndex, a.colIndex);
            }
            return mToken.getObject(0, 0);
         case 109:
            return ((ObjectToken) token).obj;
         default:
            return FormulaUtil.errorType7;
      }
   }

   /**
    * During an element loop a reference matrix stands for its entry at the current position, a
    * reference token; outside a loop, or for a matrix without refFlag, the matrix itself is
    * returned.
    */
   protected CToken resolveTransposed(MatrixToken mToken) {
      ArrayState s=arrayState;
      if (s.arrayFlag && mToken.refFlag) {
         return (CToken) mToken.getObject(s.rowIndex, s.colIndex);
      }
      return mToken;
   }

   /**
    * Borrows a pooled {@link RangeToken}, resizing the pool if necessary.
    *
    * @return an unused or new RangeToken instance
    */
   public RangeToken borrowRangeToken() {
      if (rangeTokenPoolIndex >= rangeTokenPool.length) {
         int newLength = rangeTokenPoolIndex << 1;
         RangeToken[] newPool = new RangeToken[newLength];
         System.arraycopy(rangeTokenPool, 0, newPool, 0, rangeTokenPoolIndex);
         rangeTokenPool = newPool;
         for (int i = rangeTokenPoolIndex; i < newLength; i++) {
            rangeTokenPool[i] = new RangeToken();
         }
      }
      return rangeTokenPool[rangeTokenPoolIndex++];
   }

   // ==================================================================
   //  Accessors
   // ==================================================================

   /** Returns the result token of the last evaluation. */
   public CToken getResultToken() {
      return resultToken;
   }

   /** Returns the current row being evaluated. */
   public int getRow() {
      return row;
   }

   /** Returns the current sheet being evaluated. */
   public Worksheet getSheet() {
      return sheet;
   }

   // ==================================================================
   //  Reference and name resolution methods
   // ==================================================================

   /**
    * Resolves a cell/range reference and returns its value.
    *
    * @param tableIndex external reference table index, or -1 for the current sheet
    * @param sRow      starting row
    * @param sCol      starting column
    * @param eRow      ending row
    * @param eCol      ending column
    * @param nameFlag  true when resolving a defined name
    * @return the value of the referenced cell(s), or an error object
    */
   Object resolveReference(int tableIndex, int sRow, int sCol, int eRow, int eCol,
                           boolean nameFlag) {

      // For an external index the reference entry gives the workbook and a start and end sheet; a
      // span over several sheets fails with errorType7 for names and errorType13 otherwise, while
      // a missing entry or unset index leaves sheet null.
      Worksheet sheet;
      if (tableIndex < 0) {
         sheet = this.sheet;
      } else {
         Object[] arr = this.sheet.getBook().getReference(tableIndex);
         if (arr != null) {
            WorkBook book = (WorkBook) arr[0];
            int[] range = (int[]) arr[1];
            int start = range[0];
            int end = range[1];

            if (start != -1 && end != -1) {
               if (start != end) {
                  if (nameFlag) {
                     return FormulaUtil.errorType7;
                  } else {
                     return FormulaUtil.errorType13;
                  }
               }

               sheet = book != null ? book.getSheetFromIndex((byte) 0, start) : null;

            } else {
               sheet = null;
            }
         } else {
            sheet = null;
         }
      }

      // A multi-cell range is reduced to the cell aligned with the formula cell: a one-row range
      // takes the formula's column, a one-column range its row, a block both. Example: column 1,
      // rows 0 to 9, evaluated at row 3 reads row 3; a formula outside the range gets errorType7.
      if (sRow != eRow || sCol != eCol) {
         if (sRow == eRow && sCol <= this.col && this.col <= eCol) {
            sCol = this.col;
         } else if (sCol == eCol && sRow <= this.row && this.row <= eRow) {
            sRow = this.row;
         } else if (sCol <= this.col && this.col <= eCol && sRow <= this.row && this.row <= eRow) {
            sCol = this.col;
            sRow = this.row;
         } else {
            return FormulaUtil.errorType7;
         }
      }

      // Without a loaded sheet, the book's cached data for the external reference is returned.
      if (sheet == null) {
         return this.sheet.getBook().getReferData(tableIndex, sRow, sCol);
      }

      return sheet.getCellValueForFormula(sRow, sCol, calcContext);
   }

   /**
    * Resolves a cell reference and returns its stored cell value.
    *
    * @param tableIndex external reference table index
    * @param sRow      starting row
    * @param sCol      starting column
    * @param eRow      ending row
    * @param eCol      ending column
    * @param nameFlag  true when resolving a defined name
    * @return the cell value, or an error object
    */
   Object resolveCellValue(int tableIndex, int sRow, int sCol, int eRow, int eCol,
                           boolean nameFlag) {
      // Resolves like resolveReference but without reducing a range to the formula's cell: the
      // start cell is read with getCellValue, and an external reference with no sheet returns the
      // book's cached data, or errorType13 when that is null.
      Worksheet sheet = null;
      if (tableIndex < 0) {
         sheet = this.sheet;
      } else {
         Object[] arr = this.sheet.getBook().getReference(tableIndex);
         if (arr != null) {
            WorkBook book = (WorkBook) arr[0];
            int[] range = (int[]) arr[1];
            int start = range[0];
            int end = range[1];
            if (start != -1 && end != -1) {
               if (start != end) {
                  if (nameFlag) {
                     return FormulaUtil.errorType7;
                  } else {
                     return FormulaUtil.errorType13;
                  }
               }
               sheet = book != null ? book.getSheetFromIndex((byte) 0, start) : null;
            }
         }
         if (sheet == null) {
            Object data = this.sheet.getBook().getReferData(tableIndex, sRow, sCol);
            if (data != null) {
               return data;
            }
            return FormulaUtil.errorType13;
         }
      }

      return sheet.getCellValue(sRow, sCol);

   }

   /**
    * Returns (and lazily creates) the LogicalOps helper.
    *
    * @return LogicalOps instance bound to this evaluator
    */
   public LogicalOps getNameContext() {
      // Created on first use and kept for later calls.
      if (logicalOps == null) {
         logicalOps = new LogicalOps(this);
      }
      return logicalOps;
   }

   // ==================================================================
   //  Control-flow evaluation
   // ==================================================================

   /**
    * Evaluates the IF() function, branching based on the numeric result
    * of the condition expression.
    */
   protected void evaluateIf(boolean isArrayMode) {
      // In array mode a range condition is resolved to its values first.
      if (isArrayMode) {
         forceArrayValue();
      }
      // dp[0] is where evaluation continues for a condition of 1, dp[1] for a condition of 0 when
      // the table has three entries, and the last entry marks the end, with target + 1 the
      // position where evaluation resumes when no branch runs.
      short[] dp = ((JumpToken) currentToken).jumpTable;
      int len = dp.length - 1;
      int target = dp[len];
      CToken resToken = popToken();
      int tType = resToken.getType();
      if (tType == 16) {
         if (isArrayMode || resToken.forcedArrayState != 0) {
            MatrixToken mToken = (MatrixToken) resToken;
            int nRow = mToken.nRow;
            int nCol = 0xFFFF & mToken.nCol;
            // A multi-cell matrix condition takes no jump: the stored target is made negative, the
            // matrix is pushed back, and the tokens that follow run in order.
            if (nRow > 1 || nCol > 1) {
               dp[len] = (short) -Math.abs(target);
               push(resToken);
               return;
            }
         }
      }

      // For a single value the stored target is made positive again.
      target = (short) Math.abs(target);
      dp[len] = (short) target;
      double dVal = tokenResolver.evaluateNumber(resToken);
      // A condition that evaluates to NaN skips past the end, running no branch.
      if (Double.isNaN(dVal)) {
         jumpTo(target + 1);
         return;
      }
      if (dVal == 1) {
         jumpTo(dp[0]);
      } else if (dVal == 0) {
         // With only two entries there is no code for the false case, so FALSE is pushed and
         // evaluation resumes after the end. Any value other than 0, 1 or NaN takes no jump.
         if (dp.length == 2) {
            pushBoolean(false);
            jumpTo(target + 1);
         } else {
            jumpTo(dp[1]);
         }
      }

   }

   /** Returns true when an array result is available. */
   public boolean hasArrayResult() {
      // True when an array range is bound or the last operator had forced state 3.
      return arrayRange != null || arrayMode;
   }

   // ==================================================================
   //  Comparison operations
   // ==================================================================

   /**
    * Performs a relational comparison ({@code =, <>, <, >, <=, >=}) on the
    * top two values in the stack.
    *
    * @param opCode the comparison operation token type
    */
   protected void compareOp(short opCode) {

      // An error token on the left is pushed back before the right side is examined; an error
      // object read from either side replaces the comparison by that error.
      int resultToken;
      CToken right = popToken();
      CToken left = popToken();
      short code = left.getType();
      boolean result;
      if (FormulaUtil.isErrorToken(code)) {
         pushError(code);
         return;
      }
      Object leftValue = tokenValue(left);

      if (leftValue instanceof FormulaCommonError) {
         resultToken = ((FormulaCommonError) leftValue).getErrorType();
      } else {
         code = right.getType();
         if (FormulaUtil.isErrorToken(code)) {
            pushError(code);
            return;
         }
         Object rightValue = tokenValue(right);
         if (!(rightValue instanceof FormulaCommonError)) {
            double res = compareValues(leftValue, rightValue);
            if (Double.isNaN(res)) {
               // NaN indicates an error during comparison
               return;
            }
            // 205 to 210 push TRUE when the difference from compareValues is below zero, at most
            // zero, zero, at least zero, above zero or non-zero respectively.
            switch (opCode) {
               case 205:
                  result = res < 0d;
                  break;
               case 206:
                  result = res <= 0d;
                  break;
               case 207:
                  result = res == 0d;
                  break;
               case 208:
                  result = res >= 0d;
                  break;
               case 209:
                  result = res > 0d;
                  break;
               case 210:
                  result = res != 0d;
                  break;
               default:
                  result = false;
            }
            pushBoolean(result);
            return;
         } else {
            resultToken = ((FormulaCommonError) rightValue).getErrorType();
         }
      }
      pushError((short) resultToken);
   }

   /**
    * Collects one element of an array-function result. When all elements
    * have been collected, replaces the array tokens with the accumulated
    * {@link MatrixToken} result.
    *
    * @return true when the array is fully collected, false otherwise
    */
   protected boolean collectArrayElement() {

      // Pops the current element's result, stores it at (rowIndex, colIndex) of the result matrix
      // and advances; numbers get pooled wrappers and references are kept as tokens.
      CToken token = popToken();
      ArrayState a = arrayState;
      MatrixToken mTokenResult = a.result;
      int row = a.rowIndex;
      int col = a.colIndex;

      short code = token.getType();
      Object obj;
      switch (code) {
         case 1:
            EDouble t = borrowEDouble();
            obj = t;
            t.value = ((DoubleToken) token).value;
            break;
         case 0:
            ELong t1 = borrowELong();
            obj = t1;
            t1.value = ((LongToken) token).value;
            break;
         case 3:
         case 4:
         case 17:
         case 18:
            obj = token;
            break;
         case 6:
            obj = Boolean.TRUE;
            break;
         case 5:
            obj = Boolean.FALSE;
            break;
         case 16:
            MatrixToken mToken = (MatrixToken) token;
            // A matrix result is read at the same position; a position outside it, such as row 2
            // of a 2-row matrix, stores error 9.
            if (row >= mToken.nRow || col >= (0xFFFF & mToken.nCol)) {
               code = 9;
               obj = FormulaCommonError.getError(code);
            } else
               obj = mToken.getObject(row, col);
            break;
         case 109:
            obj = ((ObjectToken) token).obj;
            break;
         // Other tokens are kept as they are in a reference result and stored as the error with
         // their type code otherwise.
         default:
            if (mTokenResult.refFlag) {
               obj = token;
            } else
               obj = FormulaCommonError.getError(code);
            break;
      }
      mTokenResult.setObject(row, col, obj);
      // More elements remain: the saved arguments are pushed back in call order.
      if (arrayState.advanceIndex()) {
         ArrayList<CToken> list = arrayState.tokenList;
         int len = list.size();

         // forcedType becomes -1 as soon as two arguments disagree, and a positive common value is
         // adopted by a result that has no forced state yet.
         byte forcedType = list.get(0).forcedArrayState;
         for (int i = 0; i < len; i++) {
            if (mTokenResult.forcedArrayState == 0 && forcedType != -1) {
               if (forcedType != list.get(i).forcedArrayState) {
                  forcedType = -1;
               }
            }
            push(list.get(i));
         }

         if (mTokenResult.forcedArrayState == 0) {
            if (forcedType > 0) {
               mTokenResult.forcedArrayState = forcedType;
            }
         }
         tokenIndex--;// re-run the current token for the next element
         return false;
      } else {
         // All elements done: the loop state is cleared and the matrix pushed; a 1 by 1 reference
         // result pushes the last reference token instead.
         arrayState.resetState();
         if (mTokenResult.refFlag) {
            if (mTokenResult.nRow == 1 && mTokenResult.nCol == 1) {
               push(token);
            }else{
               push(mTokenResult);
            }

         } else {
            push(mTokenResult);
         }

         return true;
      }

   }

   /**
    * Evaluates a complete formula cell. Resets state, sets up array range
    * if applicable, and calculates the result.
    *
    * @param formula    the formula to evaluate
    * @param formulaType the formula type
    */
   void evaluateFormulaCell(Formula formula, int formulaType) {
      // The formula type comes from the caller here, not from the formula; type 2 binds the array
      // range stored for the formula.
      initContext(formula.sheet, formula.row, formula.col,
            formula, formulaType);
      boolean isArray = formulaType == 2;
      arrayRange = isArray ? ArrayFormula.getRange(sheet, formula.getIndex()) : null;
      calculate(isArray, true);
   }

   // ==================================================================
   //  Evaluation entry points
   // ==================================================================

   /**
    * Evaluates a formula at the given position and stores its value.
    */
   public void evaluateFormula(Worksheet sheet, int row, int col, SheetFormula formula) {
      // Evaluates and writes the result back into the formula.
      evaluateFormulaFull(sheet, row, col, formula, true);
   }

   /**
    * Returns the token at the top of the stack (read-only, no pop).
    *
    * @return the top token
    */
   protected final CToken peekToken() {
      // Does not pop; stackTop must be at least 1.
      return tokens[stackTop - 1];
   }

   /**
    * Evaluates a formula at a given position.
    *
    * @param sheet      the target sheet
    * @param row        the row of the formula
    * @param col        the column of the formula
    * @param formula    the formula to evaluate
    * @param isRecursive whether the result is written back to the formula
    */
   public void evaluateFormulaFull(Worksheet sheet, int row, int col,
                                   SheetFormula formula, boolean isRecursive) {

      // Type 2 marks an array formula, whose range is looked up through ArrayFormula; every other
      // type runs with no array range.
      initContext(sheet, row, col, formula, formula.getFormulaType());
      boolean isArray = formulaType == 2;
      arrayRange = (isArray ? ArrayFormula.getRange(sheet, formula.getIndex()) : null);
      calculate(isArray, isRecursive);

   }

   /**
    * Evaluates a pivot formula.
    *
    * @param sheet      the target sheet
    * @param row        the row
    * @param col        the column
    * @param tableModel the pivot cell model
    * @param formula    the formula to evaluate
    * @param arrRange   the array range (may be null)
    * @param isRecursive whether the result is written back to the formula
    */
   public void evaluatePivotFormula(Worksheet sheet, int row, int col,
                                    PivotCellLayout tableModel, SheetFormula formula, BasicRange arrRange,
                                    boolean isRecursive) {

      // The pivot model must be set before calculate because pivot field tokens read it; the array
      // range is the caller's, and only type 2 turns on array mode.
      initContext(sheet, row, col, formula, formula.getFormulaType());
      setPivotModel(tableModel);
      this.arrayRange = arrRange;
      calculate(formulaType == 2, isRecursive);


   }

   /**
    * Pops the top token from the evaluation stack.
    *
    * @return the removed token
    */
   protected final CToken popToken() {
      return tokens[--stackTop];
   }

   /** Pushes a token onto the evaluation stack. */
   public final void pushToken(CToken token) {
      // Same effect as push, callable from outside this class.
      int top = stackTop;
      tokens[top] = token;
      stackTop = top + 1;
   }

   /**
    * Evaluates a defined name by running its formula in place of the
    * name token.
    *
    * @param token the name token
    */
   protected void evaluateName(NameToken token) {
      // Looks up the name's formula, runs its tokens on this stack in place of the name token and
      // leaves the result on top; a name that cannot be found, is not special in an external book
      // or is already being evaluated gives error 11.
      SpreadsheetBook book = this.sheet.getBook();
      // The name index is the low 16 bits of nameIndex.
      String rangeName = book.getRangeName(token.nameIndex & 0xffff);
      short code = token.getType();
      boolean usedTempRange = false;
      Worksheet nameSheet;
      SheetFormula nameFormula;
      // Type 107 names are looked up for the current sheet.
      if (code == 107) {
         nameSheet = this.sheet;
         nameFormula = book.getNameFormula(nameSheet, rangeName);
      } else {
         // Other name tokens name an external reference: a single sheet of the referenced book
         // must be found, and the name is taken from that sheet.
         Object[] reference = book.getReference(((ANameToken) token).tableIndex);
         SpreadsheetBook refBook;
         if (reference != null && (refBook = (WorkBook) reference[0]) != null) {
            int[] range = (int[]) reference[1];
            if (range[0] == range[1] && range[0] >= 0) {
               nameSheet = refBook.getSheetFromIndex(range[0]);
            } else {
               nameSheet = null;
            }
            DefinedName namedRange;
            if (nameSheet != null && (namedRange = refBook.getNamedRange(nameSheet.getID(), rangeName)) != null) {
               if (!namedRange.isSpecial()) {
                  pushError((short) 11);
                  return;
               }
               nameFormula = namedRange.getFormula();
            } else {
               nameFormula = null;
            }
         } else {
            nameFormula = null;
            nameSheet = null;
         }
      }
      if (nameFormula != null && !nameFormula.getFlag(2048)) {
         if (nameFormula.needCalculate()) {
            // A name that itself needs calculation marks the calculator dirty.
            calcContext.dirty = true;
         }
         CToken[] tokenArray = nameFormula.getTokenArray();
         // The outer formula's sheet, cursor and offsets are saved because the nested
         // evaluateTokens overwrites them.
         Worksheet savedSheet = this.sheet;
         this.sheet = nameSheet;
         int savedCount = tokenCount;
         int savedIndex = tokenIndex;
         int savedRowOffset = rowOffset;
         int savedColOffset = colOffset;
         // The name's relative references are rebased to the formula cell, matching type 6 in
         // calculate.
         rowOffset = row;
         colOffset = col;
         // Without an array range, a one-cell temporary range at the formula cell is bound for the
         // nested run and unbound afterwards.
         if (arrayRange == null) {
            tempRange.setStartRow(row);
            tempRange.setStartColumn(col);
            tempRange.setEndRow(row);
            tempRange.setEndColumn(col);
            arrayRange = tempRange;
            usedTempRange = true;
         }
         // Flag 2048 marks a name under evaluation and stops recursion
         synchronized (nameFormula) {
            nameFormula.setFlag(2048);
            // The name runs as type 6 in array mode, so its references wrap instead of failing and
            // its functions may run element by element.
            evaluateTokens(tokenArray, 6, true);
            CToken top = peekToken();
            short topCode = top.getType();
            // A cell or range result may be the name's own stored token, so it is replaced by a
            // pooled copy before the name token's forced state is set on it; the name's token
            // array is left unchanged.
            if (topCode == 3 || topCode == 4) {
               CToken copy;
               if (topCode == 3) {
                  copy = copyCellToken((CellToken) top);
               } else {
                  copy = copyRangeToken((RangeToken) top);
               }
               copy.forcedArrayState = token.forcedArrayState;
               popToken();
               push(copy);
            } else if (topCode == 17) {
               ((ACellToken) top).nameFlag = true;
            } else if (topCode == 18) {
               ((ARangeToken) top).nameFlag = true;
            }
            nameFormula.clearFlag(2048);
         }
         // Restores the outer formula's state so the loop resumes after the name token.
         this.sheet = savedSheet;
         tokenIndex = savedIndex;
         tokenCount = savedCount;
         rowOffset = savedRowOffset;
         colOffset = savedColOffset;
         if (usedTempRange) {
            arrayRange = null;
         }
         return;
      }
      pushError((short) 11);
   }

   // ==================================================================
   //  Push operations — each validates and pushes a specific value type
   // ==================================================================

   /** Pushes a boolean token onto the evaluation stack. */
   public void pushBoolean(boolean value) {
      // Pushes the shared TRUE or FALSE token; nothing is borrowed.
      push(value ? CToken.TRUE_TOKEN : CToken.FALSE_TOKEN);
   }

   /** Pushes a double token onto the evaluation stack. */
   public void pushNumber(double value) {
      pushDouble(value);
   }

   /**
    * Evaluates the CHOOSE() function, selecting a value from a list based
    * on the numeric index result.
    */
   protected void evaluateChoose(boolean isArrayMode) {
      // Same table layout as evaluateIf: a multi-cell matrix index takes no jump, and a NaN index
      // skips past the end.
      if (isArrayMode) {
         forceArrayValue();
      }
      short[] dp = ((JumpToken) currentToken).jumpTable;
      int len = dp.length - 1;
      int target = dp[len];
      CToken resToken = popToken();
      int tType = resToken.getType();
      if (tType == 16) {
         if (isArrayMode || resToken.forcedArrayState != 0) {
            MatrixToken mToken = (MatrixToken) resToken;
            int nRow = mToken.nRow;
            int nCol = 0xFFFF & mToken.nCol;
            if (nRow > 1 || nCol > 1) {
               dp[len] = (short) -Math.abs(target);
               push(resToken);
               return;
            }
         }
      }

      target = (short) Math.abs(target);
      dp[len] = (short) target;
      double dVal = tokenResolver.evaluateToDouble(resToken);
      if (Double.isNaN(dVal)) {
         jumpTo(target + 1);
         return;
      }
      // The index is made 0-based and floored: 1 picks dp[0] and 2.7 picks dp[1]. With three
      // choices the table has four entries, so indices 1 to 3 are valid and 4 pushes error 7 and
      // skips past the end.
      dVal -= 1;
      dVal = Math.floor(dVal);
      if (0 <= dVal && dVal < dp.length - 1) {
         jumpTo(dp[(short) dVal]);
      } else {
         pushError((short) 7);
         jumpTo(target + 1);
      }

   }

   /**
    * Releases all context references.
    */
   protected void resetState() {
      // Drops the references to the sheet, formula, ranges, current token and pivot model; pools
      // and the stack are left to trimPools and initContext.
      sheet = null;
      sharedData = null;
      formulaSource = null;
      arrayRange = null;
      currentToken = null;
      pivotModel = null;
   }

   /** Pushes an error token with the given error type code. */
   public final void pushError(short errorType) {
      // Error codes start at 7, so code 7 uses ERROR_TOKEN[0] and code 13 ERROR_TOKEN[6].
      push(CToken.ERROR_TOKEN[errorType - 7]);
   }

   /**
    * Pushes a copy of the current reference token with its relative parts moved by rowOffset and
    * colOffset; a result outside the sheet pushes error 13, or wraps when checkBoundary is true.
    */
   protected final void relativizeRef(CToken token, short code, boolean checkBoundary) {
      switch (code) {
         case 4:
         case 18: {
            RangeToken rToken = (RangeToken) currentToken;
            int sRow = rToken.startRow;
            int sCol = rToken.startCol;
            int eRow = rToken.endRow;
            int eCol = rToken.endCol;
            boolean bSRowRel = rToken.bStartRowRel;
            boolean bSColRel = rToken.bStartColRel;
            boolean bERowRel = rToken.bEndRowRel;
            boolean bEColRel = rToken.bEndColRel;

            if (bSRowRel) {
               sRow += rowOffset;
               // A rebased row must fit in 16 bits (0 to 65535) and a column in 14 bits (0 to
               // 16383); with checkBoundary the value is masked into range, so row -2 becomes
               // 65534.
               if ((sRow & ~0xFFFF) != 0) {
                  if (!checkBoundary) {
                     pushError((short) 13);
                     return;
                  }
                  sRow = 0xFFFF & sRow;
               }
            }

            if (bSColRel) {
               sCol += colOffset;
               if ((sCol & ~0x3FFF) != 0) {
                  if (!checkBoundary) {
                     pushError((short) 13);
                     return;
                  }
                  sCol = 0x3FFF & sCol;
               }
            }

            if (bERowRel) {
               eRow += rowOffset;
               if ((eRow & ~0xFFFF) != 0) {
                  if (!checkBoundary) {
                     pushError((short) 13);
                     return;
                  }
                  eRow = 0xFFFF & eRow;
               }
            }

            if (bEColRel) {
               eCol += colOffset;
               if ((eCol & ~0x3FFF) != 0) {
                  if (!checkBoundary) {
                     pushError((short) 13);
                     return;
                  }
                  eCol = 0x3FFF & eCol;
               }
            }

            int startRow;
            int endRow;
            int startCol;
            int endCol;
            // Rebasing can swap the order of the ends, so start and end are re-sorted on each
            // axis.
            if (sRow > eRow) {
               startRow = eRow;
               endRow = sRow;
            } else {
               startRow = sRow;
               endRow = eRow;
            }
            if (sCol > eCol) {
               startCol = eCol;
               endCol = sCol;
            } else {
               startCol = sCol;
               endCol = eCol;
            }

            // Type 4 becomes a plain RangeToken; type 18 keeps its table index.
            if (code == 4) {
               pushRange(startRow, startCol, endRow, endCol, bSRowRel, bSColRel, bERowRel, bEColRel);
            } else {
               pushRangeRef(((ARangeToken) currentToken).tableIndex,
                     startRow, startCol, endRow, endCol, bSRowRel, bSColRel, bERowRel, bEColRel);
            }
            return;
         }
         case 3:
         case 17: {
            CellToken cToken = (CellToken) currentToken;
            int cellRow = cToken.row;
            int cellCol = cToken.col;
            boolean bRowRel = cToken.bRowRel;
            boolean bColRel = cToken.bColRel;

            // Cells are rebased only when the matching offset is non-zero, with the same limits as
            // the masks above.
            if (bRowRel && rowOffset != 0) {
               cellRow += rowOffset;
               if (cellRow < 0 || cellRow > 65535) {
                  if (!checkBoundary) {
                     pushError((short) 13);
                     return;
                  }
                  cellRow = 0xFFFF & cellRow;
               }
            }

            if (bColRel && colOffset != 0) {
               cellCol += colOffset;
               if (cellCol < 0 || cellCol > 16383) {
                  if (!checkBoundary) {
                     pushError((short) 13);
                     return;
                  }
                  cellCol = 0x3FFF & cellCol;
               }
            }

            if (code == 3) {
               CellToken cellToken = borrowCellToken();
               cellToken.set(cellRow, cellCol, bRowRel, bColRel);
               // Type 3 is pushed as a pooled CellToken, type 17 through pushCellRef with its
               // table index.
               tokens[stackTop++] = cellToken;
            } else {
               pushCellRef(((ACellToken) currentToken).tableIndex, cellRow, cellCol, bRowRel, bColRel);
            }
            return;
         }
         default:
            return;
      }
   }

   /**
    * Pushes a double value onto the evaluation stack, checking for
    * NaN and Infinity (pushes a NUM error instead).
    *
    * @param value the numeric value to push
    */
   public final void pushNumberChecked(double value) {
      if (value != value || Double.isInfinite(value)) {
         pushError((short) 12);
         return;
      }
      DoubleToken doubleToken = borrowDoubleToken();
      doubleToken.value = value;
      tokens[stackTop++] = doubleToken;
   }

   /** Pushes a string token onto the evaluation stack. */
   public void pushString(String value) {
      // Wraps the string in a pooled ObjectToken of type 109.
      ObjectToken objectToken = borrowObjectToken();
      objectToken.obj = value;
      push(objectToken);
   }

   // ==================================================================
   //  Operation handlers
   // ==================================================================

   /**
    * Evaluates String concatenation, popping two string operands.
    */
   protected void concatenateOp() {

      // Either side that cannot be rendered as text returns without pushing a result; the joined
      // text is cut to TextFunctions.maxLength characters.
      CToken right = popToken();
      CToken left = popToken();

      String leftStr = tokenResolver.evaluateToString(left);
      if (leftStr == null) return;

      String rightStr = tokenResolver.evaluateToString(right);
      if (rightStr == null) return;

      String concatStr = leftStr.concat(rightStr);
      int maxLength = TextFunctions.maxLength;
      if (concatStr.length() > maxLength) {
         concatStr = concatStr.substring(0, maxLength);
      }
      pushString(concatStr);
   }

   /**
    * Prepares the parameters of the current function for array evaluation.
    * Range parameters are expanded into matrix values and, when needed,
    * the array state is set up to evaluate the function element by element.
    *
    * @param forcePolicy1 the forced array state of the current function token
    */
   protected void applyArrayFunction(byte forcePolicy1) {
      byte forcePolicy2;
      // Functions without parameters have nothing to expand.
      byte paramCount = currentToken.getParameterCount();
      if (paramCount == 0) return;
      short fName = currentToken.getType();

      char pType;

      int fi = 0;
      boolean makeArray = false;

      // Phase 1: Identify parameters that need array expansion
      for (int i = 1; i <= paramCount; i++) {
         // i counts down from the stack top, so i = 1 is the last argument; its parameter class is
         // looked up at position paramCount - i from the first, e.g. position 2 for the last of
         // three.
         CToken  param = tokens[stackTop - i];
         short paramType = param.getType();
         forcePolicy2 = param.forcedArrayState;
         switch (paramType) {
            case 4:

            case 18: {
               // Single-cell ranges are left alone, as are all ranges when forcePolicy1 is 1.
               if ((FormulaUtil.rowCount(param) != 1 || FormulaUtil.columnCount(param) != 1)
                     && forcePolicy1 != 1) {
                  pType = StringTable.lookupChar(fName, paramCount - i);
                  // R-class params are treated as references, not arrays
                  if (pType != 'R' && pType != 'r') {
                     if (pType == 'V') {
                        // A 'V' parameter given an external range that countRangeCells reports as
                        // larger than one becomes the error-13 token.
                        if (param instanceof ARangeToken && tokenResolver.countRangeCells(param) > 1) {
                           tokens[stackTop - i] = CToken.ERROR_TOKEN[6];
                           break;
                        }
                        // ERROR_TOKEN[5] below is the error-12 token.
                        if (!expandArrayBounds(param, forcePolicy1, forcePolicy2)) {
                           // Range too large (>= 16M cells)
                           tokens[stackTop - i] = CToken.ERROR_TOKEN[5];
                           break;
                        }
                        makeArray = true;
                     }
                     // Every multi-cell range of a non-reference parameter that was not replaced
                     // by an error is recorded for phase 2; only 'V' ranges also start an element
                     // loop.
                     tokenFlags[fi] = i;
                     fi++;
                  }
               }
               break;
            }
            // Matrix arguments join the loop limits when the parameter takes values, or when a
            // reference parameter receives a reference matrix, which is then marked transFlag so
            // its current element replaces it.
            case 16:
               pType = StringTable.lookupChar(fName, paramCount - i);
               if (pType == 'V') {
                  makeArray = makeArray | expandArrayBounds(param, forcePolicy1, forcePolicy2);
                  break;
               } else if (pType == 'R' || pType == 'r') {
                  MatrixToken mToken = (MatrixToken) param;
                  if (mToken.refFlag) {
                     makeArray = makeArray | expandArrayBounds(param, forcePolicy1, forcePolicy2);
                     mToken.transFlag = true;
                  }
                  break;
               }
               break;
            default:
               break;
         }
      }

      // Phase 2: Convert the collected range parameters to matrix values
      for (int i = fi - 1; i >= 0; i--) {
         // Recorded ranges become matrices: forced state 0 reads them only up to the loop limits,
         // 2 or more reads the whole range, and 1 leaves the range as it is.
         int ii = tokenFlags[i];
         CToken  param = tokens[stackTop - ii];
         forcePolicy2 = param.forcedArrayState;
         if (forcePolicy2 == 0) {
            RangeToken rToken = (RangeToken) param;
            ArrayState a = arrayState;
             param = tokenResolver.resolveRangeWithin(rToken, a.rowLimit, a.colLimit);
            tokens[stackTop - ii] = param;
         } else if (forcePolicy2 >= 2) {
           param = tokenResolver.resolveRange((RangeToken) param);
            tokens[stackTop - ii] = param;
         }
      }

      // Phase 3: Initialize array state for function evaluation
      if (makeArray) {
        // The result matrix is sized by the loop limits and the arguments are copied bottom-first,
        // so collectArrayElement pushes them back in call order.
        arrayState.allocateResult();

         int base = stackTop - paramCount;
         for (int i = 1; i <= paramCount; i++) {
           arrayState.tokenList.add(tokens[i - 1 + base]);
         }
        arrayState.arrayFlag = true;

         // A function whose class string starts with 'R' gets a reference result that keeps its
         // elements as tokens; its array type is set false only for forced state 3.
         if (StringTable.lookupFirstChar(fName) == 'R') {
           MatrixToken a2Token = arrayState.result;
            a2Token.refFlag = true;
            a2Token.setArrayType(forcePolicy1 != 3);
         }
      }
   }

   /**
    * Applies a reference operator (intersection, range or list) to the
    * top two operands.
    *
    * @param opCode the reference operator token type
    */
   protected void binaryArrayOp(short opCode) {

      // Applies intersection (211), union (214) or list building (255) to two reference operands,
      // either of which may be a one-row list of references; errors and non-reference operands
      // push an error.
      CToken right = popToken();
      CToken left = popToken();
      short code = left.getType();
      if (FormulaUtil.isErrorToken(code)) {
         pushError(code);
         return;
      }

      int lLen;
      MatrixToken mTokenLeft;
      boolean isArrayLeft;
      // A reference operand that countRangeCells reports as larger than one yields error 7.
      if (FormulaUtil.isRangeType(code)) {
         if (tokenResolver.countRangeCells(left) > 1)
         {pushError((short) 7);
         return;}
         isArrayLeft = false;
      } else if (code == 121) {
         isArrayLeft = true;
      } else {
         if (code != 16) {
            pushError((short) 7);
            return;
         }
         // A transFlag matrix is first replaced by its current element.
         boolean condition = left instanceof MatrixToken && ((MatrixToken) left).transFlag;
              if(condition){
         left = resolveTransposed((MatrixToken) left);
              }
         isArrayLeft = false;
      }

      short rightCode = right.getType();

      int rLen;

      MatrixToken mTokenRight;
      boolean isArrayRight;
      if (FormulaUtil.isErrorToken(rightCode)) {
         pushError(rightCode);
         return;
      } else if (FormulaUtil.isRangeType(rightCode)) {
         if (tokenResolver.countRangeCells(right) > 1){
            pushError((short) 7);
            return;
         }
         isArrayRight = false;
      } else if (rightCode == 121) {
         isArrayRight = true;
      } else {
         if (rightCode != 16) {
            pushError((short) 7);
            return;
         }
         boolean condition = right instanceof MatrixToken && ((MatrixToken) right).transFlag;
         if (condition) {
            right = resolveTransposed((MatrixToken) right);
         }
         isArrayRight = false;
      }

      // A field token on the left is passed to compareField.
      if (code == 2) {

         compareField(left, right,opCode);
         return;

      }

      if (isArrayLeft) {
         mTokenLeft = (MatrixToken) left;
         lLen = mTokenLeft.nCol;
      } else {
         lLen = 1;
         mTokenLeft = null;
      }

      if (isArrayRight) {
         mTokenRight = (MatrixToken) right;
         rLen = mTokenRight.nCol;
      } else {
         rLen = 1;
         mTokenRight = null;
      }

      MatrixToken mToken;
      int iOffset;
      CToken token;
      // Every reference involved must share one table index; mixing indices yields error 7.
      int ti = commonTableIndex(left, isArrayLeft, lLen, right, isArrayRight, rLen);
      if (ti == -2) {
         pushError((short) 7);
         return;
      }

      switch (opCode) {

         // Intersects every left entry with every right entry and keeps the non-empty results. Two
         // left ranges against one right range give at most two results: none pushes error 10,
         // exactly one pushes that range alone, and more push a one-row matrix shrunk to the
         // count.
         case 211: {
            RangeToken rToken;
            RangeToken found = null;
            mToken = borrowMatrixToken(1, lLen * rLen);
            token = mToken;
            mToken.setArrayType(false);
            int pos = 0;
            if (isArrayLeft) {
               CToken tok1;
               for (int i = 0; i < lLen; i++) {
                  tok1 = (CToken) mTokenLeft.getObject(0, i);
                  if (isArrayRight) {
                     for (int j = 0; j < rLen; j++) {
                        rToken = intersectRanges(tok1, (CToken) mTokenRight.getObject(0, j), ti);
                        if (rToken != null) {
                           mToken.setObject(0, pos, rToken);
                           found = rToken;
                           pos++;
                        }
                     }
                  } else {
                     rToken = intersectRanges(tok1, right, ti);

                     if (rToken != null) {
                        mToken.setObject(0, pos, rToken);
                        found = rToken;
                        pos++;
                     }
                  }
               }

            } else if (isArrayRight) {
               for (int i = 0; i < rLen; i++) {
                  rToken = intersectRanges(left, (CToken) mTokenRight.getObject(0, i), ti);
                  if (rToken != null) {
                     mToken.setObject(0, pos, rToken);
                     found = rToken;
                     pos++;
                  }
               }
            } else {
               rToken = intersectRanges(left, right, ti);
               if (rToken != null) {
                  mToken.setObject(0, 0, rToken);
                  found = rToken;
                  pos++;
               }
            }
            if (pos == 0) {
               pushError((short) 10);
               return;
            } else if (pos == 1) {
               push(found);
               return;
            } else {
               mToken.setSize(1, pos);
            }
            break;
         }

         // Builds the smallest box covering all operands, starting from -1 bounds: a cell at row
         // 0, column 0 and a range over rows 2 to 4, columns 1 to 3 give rows 0 to 4, columns 0 to
         // 3.
         case 214: {
            RangeToken rToken;
            if (ti < 0) {
               rToken = borrowRangeToken();
               token = rToken;
            } else {
               ARangeToken aToken = borrowARangeToken();
               rToken = aToken;
               token = aToken;
               aToken.setTableIndex(ti);
            }
            rToken.startRow = -1;
            rToken.startCol = -1;
            rToken.endRow = -1;
            rToken.endCol = -1;

            if (isArrayLeft) {
               for (int i = 0; i < mTokenLeft.nCol; i++) {
                  unionRange(rToken, (CToken) mTokenLeft.getObject(0, i));
               }
            } else {
               unionRange(rToken, left);
            }

            if (isArrayRight) {
               for (int i = 0; i < mTokenRight.nCol; i++) {
                  unionRange(rToken, (CToken) mTokenRight.getObject(0, i));
               }
            } else {
               unionRange(rToken, right);
            }
            break;
         }
         // Joins both sides into one one-row list: a two-entry left list and a single right
         // reference give three entries.
         case 255:
            mToken = borrowMatrixToken(1, lLen + rLen);
            token = mToken;
            mToken.setArrayType(false);
            int p1 = 0;
            int p2;
            if (isArrayLeft) {
               for (; p1 < lLen; p1++) {
                  mToken.setObject(0, p1, mTokenLeft.getObject(0, p1));
               }
            } else {
               mToken.setObject(0, p1, left);
               p1++;
            }
            if (isArrayRight) {
               iOffset = 0;
               p2 = p1;
               for (; iOffset < rLen; iOffset++) {
                  mToken.setObject(0, p2, mTokenRight.getObject(0, iOffset));
                  p2++;
               }
            } else {
               mToken.setObject(0, p1, right);
            }
            break;
         default:
            return;
      }
      push(token);
   }

   // ==================================================================
   //  Component setter
   // ==================================================================

   /**
    * Sets the formula calculator and passes it on to the token resolver.
    *
    * @param calcContext the FormulaCalculator instance
    */
   public void setCalcContext(FormulaCalculator calcContext) {
      // Keeps the calculator for reads during evaluation and registers it with the resolver.
      this.calcContext = calcContext;
      tokenResolver.addFilter(calcContext);
   }

   /**
    * Expands a range token into a MatrixToken containing all cell values
    * within the specified range.
    *
    * @param rToken      the range to expand
    * @param tableIndex external reference table index (-1 for the current sheet)
    * @param maxRows    maximum rows to collect
    * @param maxCols    maximum columns to collect
    * @return a MatrixToken, or an error token if the reference cannot be resolved
    */
   CToken expandRangeValues(RangeToken rToken, int tableIndex, int maxRows, int maxCols) {
      // Reads up to maxRows by maxCols cells from the range's top-left into a pooled matrix, taken
      // from this sheet, an external book's sheet or the external book's cached data.
      int er;

      boolean inSheet = false;
      Worksheet sh = null;
      if (tableIndex < 0) {
         inSheet = true;
         sh = sheet;
      } else {
         inSheet = false;
      }

      int sRow = rToken.startRow;
      short sCol = rToken.startCol;
      er = rToken.endRow;
      short ec = rToken.endCol;
      int rcount = er - sRow + 1;
      int ccount = ec - sCol + 1;

      // A negative limit means the whole range; otherwise a limit larger than the range is cut to
      // the range size.
      if (maxRows < 0 || maxCols < 0) {
         maxRows = rcount;
         maxCols = ccount;
      } else {
         if (rcount < maxRows) {
            maxRows = rcount;
         }
         if (ccount < maxCols) {
            maxCols = ccount;
         }
      }
      Object[] data = null;

      if (!inSheet) {
         CToken errorToken = CToken.ERROR_TOKEN[6];

         Object[] arr = sheet.getBook().getReference(tableIndex);

         if (arr == null || arr[0] == null) {
            // Without a loaded workbook the cached values come as one flat array read row by row.
            data = sheet.getBook().getReferData(tableIndex, sRow, sCol, er, ec)[0];
         } else {
            WorkBook book = (WorkBook) arr[0];
            int[] range = (int[]) arr[1];
            int start = range[0];
            int end = range[1];

            // An unset sheet span or one covering several sheets cannot be read: names get
            // ERROR_TOKEN[0], the error-7 token, and other ranges ERROR_TOKEN[6], the error-13
            // token.
            if (start == -1 || end == -1 || start != end) {//外部引用范围名称有问题
               if (rToken instanceof ARangeToken && ((ARangeToken) rToken).nameFlag) {
                  return CToken.ERROR_TOKEN[0];
               } else {
                  return errorToken;
               }
            }

            sh = book.getSheetFromIndex((byte) 0, start);
            if (sh == null) {
               return errorToken;
            }
            inSheet = true;
         }
      }
      MatrixToken mToken = borrowMatrixToken(maxRows, maxCols);
      int mr;
      int mc;

      // With an array range bound, the read is also capped by the sheet's maximum row and column.
      if (arrayRange != null && inSheet) {
         int maxRow = sh.getMaxRow();
         int maxCol = sh.getMaxColumn();
         maxRows = Math.min(maxRow, maxRows);
         maxCols = Math.min(maxCol, maxCols);
      }

      int cp = 0;
      if (inSheet) {
         // cp is the last row holding cell data; a cell beyond it or beyond its row's last data
         // column ends that row's inner loop, leaving the remaining entries of the row unwritten.
         cp = sh.getMaxCellDataRow();
      }

      for (int i = 0; i < maxRows; i++) {
         for (int j = 0; j < maxCols; j++) {
            Object value;

            if (inSheet) {
               mr = sRow + i;
               mc = sCol + j;
               if (mr <= cp && mc <= sh.getMaxCellDataColumn(mr)) {

                  value = sh.getCellValueForFormula(mr, mc, calcContext);
                  mToken.setObject(i, j, value);
               } else {
                  break;
               }
            } else {
               if (data != null) {
                  // The flat array is indexed row by row with the full range width: with 3
                  // columns, element (1, 2) is at index 5. Missing values become errorType13.
                  value = data[i * ccount + j];
                  if (value == null) {
                     value = FormulaUtil.errorType13;
                  }
               } else {
                  value = FormulaUtil.errorType13;
               }
               mToken.setObject(i, j, value);
            }
         }
      }

      // The matrix inherits the range's forced array state.
      mToken.setForcedArrayState(rToken.forcedArrayState);

      return mToken;
   }

   /**
    * Sets the pivot table model for pivot-formula evaluation.
    *
    * @param tableModel the pivot cell layout model
    */
   public void setPivotModel(PivotCellLayout tableModel) {
      this.pivotModel = tableModel;
   }

   /**
    * Resets the evaluator's internal state and trims token pools to
    * their default sizes.
    */
   public void reset() {
      // Clears context and shrinks pools; initContext must run before the next evaluation borrows
      // from them.
      resetState();
      trimPools();
   }

   /**
    * Returns the current array evaluation range, or {@code null} if
    * the formula is not being evaluated in array mode.
    */
   public BasicRange getArrayRange() {
      return arrayRange;
   }
   // ==================================================================
   //  Array function support
   // ==================================================================

   /**
    * Holds state for array formula expansion: the result matrix,
    * current bounds limits, iteration indices, and token accumulator.
    */
   class ArrayState {

      /**
       * result is the matrix being filled, rowLimit and colLimit bound the loop, rowIndex and
       * colIndex mark the current element, arrayFlag is true while a loop runs, rangeSheet is the
       * sheet whose data rows may cap it, initialRows is the row count of the first matrix operand
       * or -1, and tokenList holds the function's arguments for re-pushing.
       */
      MatrixToken result;
      int rowLimit;
      int colLimit;
      int rowIndex;
      int colIndex;
      boolean arrayFlag;
      Worksheet rangeSheet;
      int initialRows = -1;
      ArrayList<CToken > tokenList = new ArrayList(30);

      /**
       * Steps to the next element row by row and reports whether one remains. With no array range
       * or range sheet, rowLimit 3 and colLimit 2, positions go (0,0), (0,1), (1,0) up to (2,1);
       * the next step reaches row 3 and returns false after six elements.
       */
      boolean advanceIndex() {
         int rn = 1;
         colIndex++;
         if (colIndex >= colLimit) {
            colIndex = 0;
            rowIndex++;
         }

         ArrayState a=arrayState;
         // With an array range or a range sheet bound, the row limit is also capped by
         // rangeSheet's last data row.
         if (arrayRange != null || a.rangeSheet != null) {
            Worksheet sh = a.rangeSheet;
            if (sh == null) {
               rn = a.rowLimit;
            } else {
               rn = sh.getMaxDataRow();
            }
            return rowIndex >= Math.min(rn, a.rowLimit)? false:true;
         }
         return rowIndex >= a.rowLimit? false:true;
      }

      /**
       * Clears the loop so the next function starts with zero limits and no saved arguments.
       */
      void resetState() {
         rowLimit=colLimit=rowIndex=colIndex=0;
         tokenList.clear();
         result=null;
         arrayFlag=false;
         rangeSheet=null;
         initialRows=-1;
      }

      /**
       * The result is sized by the current limits, so expandArrayBounds must have run for every
       * argument first.
       */
      void allocateResult() {
         result = borrowMatrixToken(rowLimit, colLimit);
         if (initialRows != -1) {
            result.setInitialRows(initialRows);
         }
      }
   }

}
