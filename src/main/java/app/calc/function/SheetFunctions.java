/*
 * Evaluates a group of worksheet information functions during formula calculation. dispatch picks
 * a method from the numeric function id, and each method reads its arguments from the token list,
 * with the first argument at index 0. Methods turn references into sheets, cells and values
 * through resolver, then push one answer onto context: a number, boolean, string, error code or
 * matrix token. Helper tokens and matrices are borrowed from context rather than created here.
 * Some paths end without pushing anything, such as an unknown function id, a first argument whose
 * string value is null, or a value that coerces to NaN.
 */
package app.calc.function;

import com.android.java.awt.Point;

import app.error.strings.VariableStrings;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.info.SheetOptions;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.FontDefaults;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.SystemConfig;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.ELong;
import emo.ss1.data.Formula;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.FormulaUtil;

import java.io.File;
import java.util.ArrayList;

public class SheetFunctions{
	/**
	 * context supplies the current sheet, the array range and the borrowed tokens, and it receives
	 * every result. resolver evaluates tokens, converts them to strings and counts range cells.
	 */
	private FormulaEvaluator2 context;
	private FormulaEvaluator resolver;

	SheetFunctions(FormulaEvaluator2 context, FormulaEvaluator resolver){
		this.context = context;
		this.resolver = resolver;
	}

	/**
	 * Three ids are handled before the argument check because they accept an empty stack: 726
	 * ignores its arguments, and 729 and 730 fall back to the current sheet. Every other id needs
	 * at least one argument, or error 9 is pushed. An id missing from the switch pushes nothing.
	 */
	void dispatch(short fname, ArrayList<CToken> stack) {
		if (fname == 726) {
			notAvailable();
			return;
		}
		if (fname == 729) {
			sheetIndex(stack);
			return;
		}
		if (fname == 730) {
			sheetCount(stack);
			return;
		}
		if (stack.size() < 1) {
			setErrorCode((short) 9);
			return;
		}
		switch (fname) {
			case 713:
				errorTypeCode(stack);
				break;
			case 710:
			case 724:
				parity(stack, fname);
				break;
			case 727:
				typeCode(stack);
				break;
			case 711:
				cellInfo(DoorsRegistry.getActive(), stack);
				break;
			case 712:
				countBlank(stack);
				break;
			case 728:
				isFormula(stack);
				break;
			case 714:
				info(stack);
				break;
			case 715:
			case 716:
			case 717:
			case 718:
			case 719:
			case 720:
			case 721:
			case 723:
				isType(stack, fname);
				break;
			case 722:
				isReference(stack);
				break;
			case 725:
				toNumber(stack);
				break;
		}
	}

	/**
	 * Only the first argument is used. With none, the sheet count of the current sheet's book is
	 * pushed.
	 */
	private void sheetCount(ArrayList<CToken> stack) {
		if (stack.size() == 0) {
			setNumber(context.getSheet().getBook().getSheetCount());
		} else
			sheetCountOf(stack.get(0));
	}

	/**
	 * Book indexes are zero-based, so 1 is added: the first sheet reports 1.
	 */
	private void sheetIndex(ArrayList<CToken> stack) {
		if (stack.size() == 0) {
			setNumber((context.getSheet().getBook().getSheetIndex(context.getSheet()) + 1));
		} else {
			sheetIndexOf(stack.get(0));
		}
	}

	/**
	 * Types 3 and 4 mean the current sheet. Types 17 and 18 carry a tableIndex: when it is not
	 * negative, getReference returns a workbook and an int array whose first entry picks the sheet
	 * in that workbook. Types 109 and 117 are looked up by their string value. Any other type
	 * gives error 9.
	 */
	private void sheetIndexOf(CToken tk) {
		int i = 0;
		int k = tk.getType();
		if (k != 3 && k != 4) {
			if (k == 17) {
				i = ((ACellToken) tk).tableIndex;
				Worksheet sh = null;
				if (i >= 0) {
					Object vs[] = context.getSheet().getBook().getReference(i);
					// A null reference, an empty workbook slot or a -1 entry leaves sh null, which
					// pushes error 9.
					if (vs != null && vs[0] != null) {
						WorkBook bk = (WorkBook) vs[0];
						int v[] = (int[]) vs[1];
						int br = v[0];
						int sr = v[1];
						if (br != -1 && sr != -1 && bk != null) {
							sh = bk.getSheetFromIndex((byte) 0, br);
						}
					}
				} else {
					sh = context.getSheet();
				}

				if (sh == null) {
					setErrorCode((short) 9);
					return;
				}

				// The position is taken in the current sheet's book, not in bk. A negative result
				// pushes error 9.
				i = context.getSheet().getBook().getSheetIndex(sh);
				if (i < 0) {
					setErrorCode((short) 9);
					return;
				}
			} else if (k != 18) {
				if (k == 109 || k == 117) {
					i = context.getSheet().getBook().getSheetIndex(resolver.evaluateToString(tk));
					if (i < 0) {
						setErrorCode((short) 9);
						return;
					}
				} else if (k == 121) {
					// Only the top-left element is examined. The recursive call pushes the result
					// itself, so this path returns before setNumber.
					sheetIndexOf((CToken) ((MatrixToken) tk).getObject(0, 0));
					return;
				} else {
					setErrorCode((short) 9);
					return;
				}
			} else {
				i = ((ARangeToken) tk).tableIndex;
				Worksheet sh = null;
				if (i >= 0) {
					Object[] vs = context.getSheet().getBook().getReference(i);
					if (vs != null && vs[0] != null) {
						WorkBook bk = (WorkBook) vs[0];
						int[] v = (int[]) vs[1];
						int br = v[0];
						int sr = v[1];
						if (br != -1 && sr != -1 && bk != null) {
							sh = bk.getSheetFromIndex((byte) 0, br);
						}
					}
				} else {
					sh = context.getSheet();
				}
				if (sh == null) {
					setErrorCode((short) 9);
					return;
				}
				i = context.getSheet().getBook().getSheetIndex(sh);
				if (i < 0) {
					setErrorCode((short) 9);
					return;
				}
			}
		} else {
			// Types 3 and 4 report the current sheet's own position.
			i = context.getSheet().getBook().getSheetIndex(context.getSheet());
		}

		setNumber(i + 1);
	}

	/**
	 * For types 17 and 18, the sheet lookup only validates the reference (error 9 if it fails);
	 * the pushed value comes from resolver.countRangeCells. Types 3 and 4 push 1, type 109 pushes
	 * error 7, type 121 recurses on element (0,0), and other types push error 9.
	 */
	private void sheetCountOf(CToken tk) {
		int i = 0;
		short k = tk.getType();
		double count = 0;
		if (k != 3 && k != 4) {
			if (k == 17) {
				int index = ((ACellToken) tk).tableIndex;
				Worksheet sh = null;
				if (index >= 0) {
					Object vs[] = context.getSheet().getBook().getReference(index);
					if (vs != null && vs[0] != null) {
						WorkBook bk = (WorkBook) vs[0];
						int[] v = (int[]) vs[1];
						int br = v[0];
						int sr = v[1];
						if (br != -1 && sr != -1 && bk != null) {
							sh = bk.getSheetFromIndex((byte) 0, br);
						}
					}
				} else {
					sh = context.getSheet();
				}
				if (sh == null) {
					setErrorCode((short) 9);
					return;
				}
				i = context.getSheet().getBook().getSheetIndex(sh);
				if (i < 0) {
					setErrorCode((short) 9);
					return;
				}
				count = resolver.countRangeCells(tk);
			} else if (k == 18) {
				int index = ((ARangeToken) tk).tableIndex;
				Worksheet sh = null;
				if (index >= 0) {
					Object[] vs = context.getSheet().getBook().getReference(index);
					if (vs != null && vs[0] != null) {
						WorkBook bk = (WorkBook) vs[0];
						int[] v = (int[]) vs[1];
						int br = v[0];
						int sr = v[1];
						if (br != -1 && sr != -1 && bk != null) {
							sh = bk.getSheetFromIndex((byte) 0, br);
						}
					}
				} else {
					sh = context.getSheet();
				}
				if (sh == null) {
					setErrorCode((short) 9);
					return;
				}

				i = context.getSheet().getBook().getSheetIndex(sh);
				if (i < 0) {
					setErrorCode((short) 9);
					return;
				}
				count = resolver.countRangeCells(tk);
			} else if (k == 109) {
				setErrorCode((short) 7);
				return;
			} else if (k == 121) {
				sheetCountOf((CToken) ((MatrixToken) tk).getObject(0, 0));
				return;
			} else {
				setErrorCode((short) 9);
				return;
			}
		} else {
			// A same-sheet token yields 1 even when it is a RangeToken.
			count = 1.0D;
		}

		setNumber(count);
	}

	/**
	 * Error tokens pass through unchanged. Ranges are reduced to their top-left cell, a type 16
	 * matrix is converted element by element, and anything else is evaluated directly. Text
	 * becomes 0. Other values go through coerceObjectToDouble.
	 */
	private void toNumber(ArrayList<CToken> stack) {
		CToken tk = stack.get(0);
		short ty = tk.getType();
		if (FormulaUtil.isErrorToken(ty)) {
			setErrorCode(ty);
			return;
		}

		if (ty == 4) {
			// Only row and col are copied, so a range starting at row 4, column 2 is evaluated as
			// that single cell. Type 18 below also keeps tableIndex.
			CellToken ctmp = newCellToken();
			RangeToken rt = (RangeToken) tk;
			ctmp.row = rt.startRow;
			ctmp.col = rt.startCol;
			tk = ctmp;
		} else if (ty == 18) {
			ACellToken atmp = newACellToken();
			ARangeToken art = (ARangeToken) tk;
			atmp.row = art.startRow;
			atmp.col = art.startCol;
			atmp.tableIndex = art.tableIndex;
			tk = atmp;
		} else {
			// Numbers and error objects are kept as they are, booleans become an ELong of 1 or 0,
			// and every other element becomes ColorUtil.errorValue. One element matching
			// isNullError abandons the whole matrix with error 14.
			if (ty == 16) {
				MatrixToken mt = (MatrixToken) tk;
				int nrow = mt.nRow;
				short ncol = mt.nCol;
				MatrixToken newmt = newMatrix(nrow, ncol);
				for (int i = 0; i < nrow; i += 1) {
					for (int j = 0; j < ncol; j += 1) {
						Object obj = mt.getObject(i, j);
						if (FormulaUtil.isNullError(obj)) {
							setErrorCode((short) 14);
							return;
						} else {
							Object newobj;
							if (obj instanceof Number || obj instanceof FormulaCommonError) {
								newobj = obj;
							} else if (obj instanceof Boolean) {
								ELong el = newLong();
								el.value = ((Boolean) obj).booleanValue() ? 1 : 0;
								newobj = el;
							} else {
								newobj = ColorUtil.errorValue;
							}

							newmt.setObject(i, j, newobj);
						}
					}
				}

				pushToken(newmt);
				return;
			}

		}

		Object obj = resolver.evaluateValue(tk);
		Double d;
		if (obj instanceof String) {
			d = Double.valueOf(0.0D);
		} else {
			d = Double.valueOf(toDouble(obj));
			// A NaN from coercion ends the call with no value pushed by this method.
			if (Double.isNaN(d.doubleValue())) {
				return;
			}
		}

		setNumber(d.doubleValue());
	}

	private ELong newLong() {
		return context.borrowELong();
	}

	private MatrixToken newMatrix(int nRow, int nCol) {
		return context.borrowMatrixToken(nRow, nCol);
	}

	/**
	 * Types 3, 4 and 121 are true. Types 17 and 18 are true only when countRangeCells is at most
	 * 1; for example, an 18 token covering three cells gives false. All other types are false.
	 */
	private void isReference(ArrayList<CToken> stack) {
		CToken tk = stack.get(0);
		short ty = tk.getType();
		if (ty != 3 && ty != 4 && (ty != 17 && ty != 18 ? ty != 121 : resolver.countRangeCells(tk) > 1)) {
			setBoolean(false);
		} else {
			setBoolean(true);
		}
	}

	/**
	 * The code comes from the token type when it is an error token, otherwise from the evaluated
	 * value, and a non-error value pushes error 9. Codes 10, 8, 7, 13, 11, 12 and 9 map to 1
	 * through 7 in that order. Code 14 is pushed back as an error, and any other code yields 0.
	 */
	private void errorTypeCode(ArrayList<CToken> stack) {
		CToken tk = stack.get(0);
		short ty = tk.getType();
		if (!FormulaUtil.isErrorToken(ty)) {
			Object v = resolver.evaluateValue(tk);
			if (v instanceof FormulaCommonError) {
				ty = (short) ((FormulaCommonError) v).getErrorType();
			} else {
				setErrorCode((short) 9);
				return;
			}
		}

		if (ty == 14) {
			setErrorCode((short) 14);
		} else {
			Double d;
			switch (ty) {
				case 7:
					d = Double.valueOf(3.0D);
					break;
				case 8:
					d = Double.valueOf(2.0D);
					break;
				case 9:
					d = Double.valueOf(7.0D);
					break;
				case 10:
					d = Double.valueOf(1.0D);
					break;
				case 11:
					d = Double.valueOf(5.0D);
					break;
				case 12:
					d = Double.valueOf(6.0D);
					break;
				case 13:
					d = Double.valueOf(4.0D);
					break;
				default:
					d = Double.valueOf(0.0D);
			}

			setNumber(d.doubleValue());
		}
	}

	private CellToken newCellToken() {
		return context.borrowCellToken();
	}

	private ACellToken newACellToken() {
		return context.borrowACellToken();
	}

	/**
	 * b is true while an array formula is being evaluated (context.getArrayRange() is non-null).
	 * Only the range branch uses it. Type 17 resolves the single cell through
	 * context.resolveReference, and is true when the result is a Formula.
	 */
	private void isFormulaToken(CToken tk) {
		boolean b = context.getArrayRange() != null;
		short ty = tk.getType();
		if (ty != 3) {
			if (ty == 17) {
				ACellToken atk = (ACellToken) tk;
				int row = atk.row;
				int col = atk.col;
				int index = atk.tableIndex;
				boolean nameFlag = atk.nameFlag;
				Object v = context.resolveReference(index, row, col, row, col, nameFlag);
				Formula f = v instanceof Formula ? (Formula) v : null;
				if (f != null) {
					setBoolean(true);
				} else {
					setBoolean(false);
				}
				return;
			}
			// Types 4 and 18 fall through to the range handling below. Type 121 recurses on
			// element (0,0), and any other type is false.
			if (ty != 4) {
				if (ty != 18) {
					if (ty == 121) {
						MatrixToken mt = (MatrixToken) tk;
						CToken ctk = (CToken) mt.getObject(0, 0);
						isFormulaToken(ctk);
						return;
					}

					setBoolean(false);
					return;
				}
			}

			// The cast relies on ARangeToken being a RangeToken. Type 4 keeps index -1 and
			// nameFlag false.
			RangeToken btk = (RangeToken) tk;
			int srow = btk.startRow;
			short scol = btk.startCol;
			int erow = btk.endRow;
			short ecol = btk.endCol;
			int index = -1;
			boolean nameFlag = false;
			if (ty == 18) {
				ARangeToken atk = (ARangeToken) tk;
				index = atk.tableIndex;
				nameFlag = atk.nameFlag;
			}

			// inside an array formula, answer cell by cell
			if (b) {
				// A range from row 2, column 1 to row 4, column 3 gives a 3 by 3 matrix, where
				// element (i, j) tests cell (2+i, 1+j).
				int nrow = erow - srow + 1;
				int ncol = ecol - scol + 1;
				MatrixToken mt = newMatrix(nrow, ncol);

				for (int i = 0; i < nrow; i += 1) {
					for (int j = 0; j < ncol; j += 1) {
						Object v = context.resolveReference(index, srow + i, scol + j, srow + i,
								scol + j, nameFlag);
						Formula f = v instanceof Formula ? (Formula) v : null;
						mt.setObject(i, j, Boolean.valueOf(f != null));
					}
				}

				context.pushToken(mt);
				return;
			}

			// Outside an array formula the whole range is resolved in one call, and true is pushed
			// only when that call returns a Formula.
			Object v = context.resolveReference(index, srow, scol, erow, ecol, nameFlag);
			Formula f = v instanceof Formula ? (Formula) v : null;
			if (f != null) {
				setBoolean(true);
				return;
			}
		} else {
			CellToken btk = (CellToken) tk;
			int row = btk.row;
			short col = btk.col;
			// Type 3 reads straight from the current sheet, with no tableIndex involved.
			Object cv = context.getSheet().getCellValue(row, col);
			if (cv instanceof Formula) {
				setBoolean(true);
				return;
			}
		}

		// Range and plain-cell cases that found no Formula reach this shared false.
		setBoolean(false);
	}

	private void isFormula(ArrayList<CToken> stack) {
		CToken tk = stack.get(0);
		isFormulaToken(tk);
	}

	private double toDouble(Object v) {
		return resolver.coerceObjectToDouble(v);
	}

	/**
	 * An error token of type 14 is pushed on. Types 3, 4, 16, 17 and 18 are evaluated, and a
	 * CToken result is evaluated once more. The value is then mapped onto type codes: 1 number,
	 * 109 string, 6 true, 5 false, 118 null, the error's own type for error objects, and 117
	 * otherwise. Other tokens keep their own type.
	 */
	private void isType(ArrayList<CToken> stack, int fname) {
		boolean b = false;
		CToken tk = stack.get(0);
		short ty = tk.getType();
		if (ty == 14) {
			setErrorCode(ty);
		} else {
			short nty;
			if (ty != 3 && ty != 4) {
				if (ty != 16 && ty != 17 && ty != 18) {
					nty = ty;
				} else {
					Object obj = resolver.evaluateValue(tk);
					if (obj instanceof CToken) {
						obj = resolver.evaluateValue((CToken) obj);
					}

					if (obj instanceof Number) {
						nty = 1;
					} else if (obj instanceof String) {
						nty = 109;
					} else if (obj instanceof Boolean) {
						if (((Boolean) obj).booleanValue()) {
							nty = 6;
						} else {
							nty = 5;
						}
					} else if (obj == null) {
						nty = 118;
					} else if (obj instanceof FormulaCommonError) {
						nty = (short) ((FormulaCommonError) obj).getErrorType();
					} else {
						nty = 117;
					}

				}
			} else {
				Object obj = resolver.evaluateValue(tk);
				if (obj instanceof CToken) {
					obj = resolver.evaluateValue((CToken) obj);
				}

				if (obj instanceof Number) {
					nty = 1;
				} else if (obj instanceof String) {
					nty = 109;
				} else if (obj instanceof Boolean) {
					if (((Boolean) obj).booleanValue()) {
						nty = 6;
					} else {
						nty = 5;
					}
				} else if (obj == null) {
					nty = 118;
				} else if (obj instanceof FormulaCommonError) {
					nty = (short) ((FormulaCommonError) obj).getErrorType();
				} else {
					nty = 117;
				}
			}

			// 715 tests for 118; 716 for any error except 9; 717 for any error; 718 for either
			// boolean; 719 for 9 alone; 720 for anything but 109, so an empty cell is true; 721
			// for 1 or 0; 723 for 109.
			switch (fname) {
				case 715:
					if (nty == 118) {
						b = true;
					}
					break;
				case 716:
					if (nty != 9 && FormulaUtil.isErrorToken(nty)) {
						b = true;
					}
					break;
				case 717:
					b = FormulaUtil.isErrorToken(nty);
					setBoolean(b);
					return;
				case 718:
					if (nty == 6 || nty == 5) {
						b = true;
					}
					break;
				case 719:
					if (nty == 9) {
						b = true;
					}
					break;
				case 720:
					if (nty != 109) {
						b = true;
					}
					break;
				case 721:
					if (nty == 1 || nty == 0) {
						b = true;
					}
					break;
				case 723:
					if (nty == 109) {
						b = true;
					}
					break;
			}

			setBoolean(b);
		}
	}

	/**
	 * Pushes one of the powers of two 1, 2, 4, 16, 64 or 128. Error 14, whether it arrives as the
	 * token type or as the evaluated value, is pushed as an error instead.
	 */
	private void typeCode(ArrayList<CToken> stack) {
		double d = 0.0D;
		CToken tk = stack.get(0);
		short ty = tk.getType();
		if (ty == 14) {
			setErrorCode(ty);
			return;
		} else if (FormulaUtil.isErrorToken(ty)) {
			d = 16.0D;
		} else {
			boolean isArray = context.getArrayRange() != null;
			// a multi-cell range inside an array formula counts as an array
			if ((ty != 4 && ty != 18 || !isArray || FormulaUtil.columnCount(tk) == 1
					&& FormulaUtil.rowCount(tk) == 1) && ty != 16) {
				// A null raw value counts as a number, so an empty cell yields 1.
				Object obj = resolver.evaluateRaw(tk);
				if (obj != null && !(obj instanceof Number)) {
					if (obj instanceof String) {
						d = 2.0D;
					} else if (obj instanceof Boolean) {
						d = 4.0D;
					} else if (obj instanceof FormulaCommonError) {
						ty = (short) ((FormulaCommonError) obj).getErrorType();
						if (ty == 14) {
							setErrorCode(ty);
							return;
						}

						d = 16.0D;
					} else {
						d = 128.0D;
					}
				} else {
					d = 1.0D;
				}
			} else {
				d = 64.0D;
			}
		}

		setNumber(d);
	}

	/**
	 * A countRangeCells result above 1, or a token with no CellReference, pushes error 7.
	 * Otherwise the method counts null or empty-string cells over rowCount by columnCount cells
	 * from the reference's top-left corner. An isNullError value anywhere pushes error 14.
	 */
	private void countBlank(ArrayList<CToken> stack) {
		Worksheet csh = null;
		CToken tk = stack.get(0);
		int size = resolver.countRangeCells(tk);
		if (size > 1) {
			setErrorCode((short) 7);
		} else {
			csh = context.getSheet();
			CellReference ref = CellReference.fromToken(tk, csh);
			if (ref == null) {
				setErrorCode((short) 7);
			} else {
				int row = 0;
				int col = 0;
				if (ref != null) {
					row = ref.startRow;
					col = ref.startCol;
				}
				int ertn = FormulaUtil.rowCount(tk);
				int ecln = FormulaUtil.columnCount(tk);
				Worksheet sh = resolver.getCurrentSheet();
				double result = 0.0D;
				// Without a current sheet from resolver, cells are walked through the shared
				// CellRangeIterator in resolver.tokenStack. With one, cells beyond the sheet's or
				// a row's data extent are added as blanks without being read.
				if (sh == null) {
					CellRangeIterator prof = resolver.tokenStack;
					boolean b = false;

					for (b = prof.start(context.getSheet(), tk, false, false); b; b = prof.next()) {
						Object obj = prof.getCurrentValue();
						if (FormulaUtil.isNullError(obj)) {
							setErrorCode((short) 14);
							return;
						}

						if (obj == null || obj instanceof String && "".equals(obj)) {
							result += 1.0D;
						}
					}
				} else {
					int mrow = sh.getMaxDataRow();
					int mcol = sh.getMaxDataColumn();
					// If the start row or column lies beyond the data extents, the whole area is
					// blank and the result is rows times columns.
					if (mrow >= row + 1 && mcol >= col + 1) {
						int ec = col + ecln - 1;

						for (int i = 0; i < ertn; i += 1) {
							int r = i + row;
							int erowSize = sh.getRowDataSize(r);
							// A row whose data ends before the start column adds a full row of
							// blanks.
							if (erowSize < col + 1) {
								result += (double) ecln;
							} else {
								// cells past the end of the row's data are blank
								int realRight = ec + 1;
								// With col 2 and ecln 4, ec is 5 and realRight is 6. If erowSize
								// is 4, 2 blanks are added and only columns 2 and 3 are read.
								if (realRight > erowSize) {
									result += realRight - erowSize;
									realRight = erowSize;
								}

								for (int j = col; j < realRight; j += 1) {
									Object obj = sh.getCellValueForFormula(r, j);
									if (FormulaUtil.isNullError(obj)) {
										setErrorCode((short) 14);
										return;
									}

									if (obj == null || obj instanceof String && "".equals(obj)) {
										result += 1.0D;
									}
								}
							}
						}
					} else {
						result = (double) (ertn * ecln);
					}
				}

				setNumber(result);
			}
		}
	}

	/**
	 * Defaults to the active cell of the sheet from resolver.getSheetFor(book). A second argument
	 * replaces the cell, and unless its resolved type is 3 or 4 it also replaces the workbook and
	 * sheet through tableIndex. The first argument's string names the kind of information,
	 * compared ignoring case.
	 */
	private void cellInfo(DoorsWorkbook book, ArrayList<CToken> stack) {
		Worksheet sh = null;
		String fname = null;
		int row;
		int col;
		SpreadsheetBook wb = null;
		boolean isActiveSheet = false;
		CToken tk = stack.get(0);
		sh = resolver.getSheetFor(book);
		row = sh.getActiveRow();
		col = sh.getActiveColumn();
		wb = sh.getBook();
		fname = wb.getBookName();
		String sname = sh.getName();
		short refType = 0;
		short errorType = -1;
		short ts;
		// The second argument is read only when the stack holds exactly two tokens, and an error
		// token there is pushed back unchanged.
		if (stack.size() == 2) {
			ts = stack.get(1).getType();
			if (FormulaUtil.isErrorToken(ts)) {
				errorType = ts;
			} else {
				CellReference ref = CellReference.fromToken(stack.get(1), sh);
				if (ref == null) {
					setErrorCode((short) 7);
					return;
				}

				row = ref.startRow;
				col = ref.startCol;
				refType = ref.resolveType();
				isActiveSheet = refType == 3 || refType == 4;
				if (!isActiveSheet) {
					ref.resolveTableIndex();
					// An empty workbook slot or a missing sheet pushes error 9.
					wb = (WorkBook) sh.getBook().getReference(ref.tableIndex)[0];
					if (wb == null) {
						setErrorCode((short) 9);
						return;
					}

					fname = wb.getBookName();
					sh = wb.getSheet(ref.getSheetIndex());
					if (sh == null) {
						setErrorCode((short) 9);
						return;
					}
					sname = sh.getName();
				}
			}
		}

		if (errorType != -1) {
			setErrorCode(errorType);
		} else {
			String sourceType = stringValue(tk);
			if (sourceType == null) {
				return;
			}

			// For another sheet, the file name after the last File.separator is put in brackets,
			// then the sheet name and "!" follow before the address. For example, a name "data"
			// with sheet "S1" gives "[data]S1!" plus the address.
			if (sourceType.equalsIgnoreCase("address")) {
				setString(isActiveSheet ? SheetUtils.toRangeAddress(col, row, 1, 1)
						: ("["
								+ fname.substring(fname.lastIndexOf(File.separator) + 1)
								+ "]" + sname + "!")
								+ SheetUtils.toRangeAddress(col, row, 1, 1));
			} else {
				// COL
				if (sourceType.equalsIgnoreCase("col")) {
					setNumber((double)(col+1));
					return;
				}

				if (sourceType.equalsIgnoreCase("color")) {
					// Pushes 1 when the number format contains "[red]" in any letter case. A
					// missing attribute, or one without a number format, gives 0.
					DCellAttr attr = sh.getAttribute(row, col, 1048576);
					String nfs = attr == null || !attr.hasNumber ? "" : attr.numberFormat;
					nfs = nfs.toLowerCase();
					int ridx = nfs.indexOf("[red]");
					setNumber((ridx >= 0) ? 1.0D : 0.0D);
					return;
				}

				// Errors are pushed as that error; numbers, strings and booleans as themselves; an
				// empty cell as 0; any other object as error 7.
				if (sourceType.equalsIgnoreCase("contents")) {
					Object value = sh.getCellValueForFormula(row, col);
					if (value instanceof FormulaCommonError) {
						errorType = (short) ((FormulaCommonError) value).getErrorType();
						setErrorCode(errorType);
						return;
					}

					if (value instanceof Number) {
						setNumber(((Number) value).doubleValue());
						return;
					}

					if (value instanceof String) {
						setString((String) value);
						return;
					}

					if (value instanceof Boolean) {
						setBoolean((Boolean) value);
						return;
					}

					if (value != null) {
						setErrorCode((short) 7);
						return;
					}

					setNumber(0.0D);
					return;
				}

				// When getSaveState() is 0, an empty string is pushed. Otherwise, for example,
				// "/a/b/x" with sheet "S" becomes "/a/b/[x]S".
				if (sourceType.equalsIgnoreCase("filename")) {
					if (wb.getMainSave().getSaveState() == 0) {
						setString("");
						return;
					}

					String on = fname.substring(0, fname.lastIndexOf(File.separator) + 1);
					on += "["
							+ fname.substring(fname.lastIndexOf(File.separator) + 1)
							+ "]";
					on += sname;
					setString(on);
					return;
				}

				// "format" and "parentheses" give fixed answers, "G" and 0, whatever the cell
				// holds.
				if (sourceType.equalsIgnoreCase("format")) {
					String fformat = "G";
					setString(fformat);
					return;
				}

				if (sourceType.equalsIgnoreCase("parentheses")) {
					setNumber(0.0D);
					return;
				}

				if (sourceType.equalsIgnoreCase("prefix")) {
					// The text comes from CellAttrUtils.getAlignmentName for the cell, using the
					// book's getLibSet().
					String alignment = CellAttrUtils.getAlignmentName(sh, wb.getLibSet(), row, col);
					setString(alignment);
					return;
				}

				if (sourceType.equalsIgnoreCase("protect")) {
					boolean locked = sh.getViewAttribute(row, col).isLocked;
					setNumber(locked ? 1.0 : 0.0);
					return;
				}

				// Row and column are stored zero-based, so both "row" and "col" add 1.
				if (sourceType.equalsIgnoreCase("row")) {
					setNumber((double)(row+1));
					return;
				}

				// Gives "b" for empty, "l" for text and error 14 for the null error. Every other
				// value gives "v", including numbers and other errors.
				if (sourceType.equalsIgnoreCase("type")) {
					String t = "b";
					Object value = sh.getCellValueForFormula(row, col);
					if (value == null) {
						t = "b";
					} else if (value instanceof String) {
						t = "l";
					} else if (FormulaUtil.isNullError(value)) {
						errorType = 14;
						setErrorCode(errorType);
						return;
					} else {
						t = "v";
					}

					setString(t);
					return;
				}

				// The width is pushed as getColumnWidth returns it, with no conversion.
				if (sourceType.equalsIgnoreCase("width")) {
					double f = sh.getColumnWidth(col);
					setNumber(f);
					return;
				}

				// An unrecognised kind name pushes error 7.
				setErrorCode((short) 7);
			}
		}
	}

	/**
	 * Kinds that produce text break out of the result block to the single setString at the end.
	 * Numeric kinds push and return directly. An unknown kind sets code 7 and breaks out of
	 * failure to the error push.
	 */
	private void info(ArrayList<CToken> stack) {
		CToken tk = stack.get(0);
		String infoType = stringValue(tk);
		if (infoType == null) {
			return;
		}

		String s = null;

		result:
		{
			short errorCode;
			failure:
			{
				if (infoType.equalsIgnoreCase("osversion")) {
					// Built from standard Java system properties joined by spaces; "system" uses
					// the OS name alone.
					s = System.getProperty("os.name");
					s += " " + System.getProperty("os.arch");
					s += " " + System.getProperty("os.version");
					break result;
				}

				if (infoType.equalsIgnoreCase("system")) {
					s = System.getProperty("os.name");
					break result;
				}

				if (infoType.equalsIgnoreCase("directory")) {
					// Keeps the active book name up to and including the last File.separator. A
					// name without a separator gives an empty string.
					String bookName = resolver.getWorkbook(DoorsRegistry.getActive()).getBookName();
					s = bookName.substring(0, bookName.lastIndexOf(File.separator) + 1);
					break result;
				}

				if (infoType.equalsIgnoreCase("origin")) {
					Worksheet sh = resolver.getSheetFor(DoorsRegistry.getActive());
					Point bounds = new Point(0, 0);
					// Here x holds the row and y holds the column, both taken from view 0 of the
					// active view.
					bounds.x = sh.getViewStartRow(sh.getBook().getActiveViewID(), 0);
					bounds.y = sh.getViewStartColumn(sh.getBook().getActiveViewID(), 0);

					// skip hidden rows and columns to reach the first visible cell
					while (sh.isRowHide(bounds.x) && bounds.x < FontDefaults.maxCharIndex) {
						bounds.x += 1;
					}

					while (sh.isColumnHide(bounds.y) && bounds.y < FontDefaults.maxRowIndex) {
						bounds.y += 1;
					}

					// If the first visible cell is row 0, column 2, the result is "$A:R1C3" in the
					// first mode. Otherwise it is "$A:$" plus FormulaText.columnLabel(2) plus
					// "$1".
					if (UndoHelper.isDataTableRcMode()) {
						s = "$A:R" + (bounds.x + 1) + "C" + (bounds.y + 1);
					} else {
						s = "$A:$" + FormulaText.columnLabel(bounds.y) + "$"
								+ (bounds.x + 1);
					}
					break result;
				}

				// Runtime reports bytes. memused is total minus free, read by two separate calls.
				if (infoType.equalsIgnoreCase("totmem_jvm")) {
					long memoryTotal = Runtime.getRuntime().totalMemory();
					setNumber(memoryTotal);
					return;
				}

				if (infoType.equalsIgnoreCase("memavail_jvm")) {
					long memoryFree = Runtime.getRuntime().freeMemory();
					setNumber(memoryFree);
					return;
				}

				if (infoType.equalsIgnoreCase("memused_jvm")) {
					long memoryUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
					setNumber(memoryUsed);
					return;
				}

				// The active book is looked up again by name through DoorsRegistry.findBook, and
				// its document sheet count is pushed.
				if (infoType.equalsIgnoreCase("numfile")) {
					String workbookName = resolver.getWorkbook(DoorsRegistry.getActive()).getBookName();
					setNumber(DoorsRegistry.findBook(workbookName).getDocumentInfo().getSheetCount());
					return;
				}

				if (infoType.equalsIgnoreCase("release")) {
					s = SystemConfig.getVersion();
					break result;
				}

				// Calc mode 1 reads as the automatic text, and every other mode as manual.
				if (infoType.equalsIgnoreCase("recalc")) {
					s = SheetOptions.getCalcMode() == 1 ? VariableStrings.automaticText : VariableStrings.manualText;
					break result;
				}

				errorCode = 7;
				break failure;
			}

			setErrorCode(errorCode);
			return;
		}

		setString(s);
	}

	private String stringValue(CToken tk) {
		return resolver.evaluateToString(tk);
	}

	/**
	 * Every result except isFormulaToken's matrix leaves through these wrappers onto context.
	 * Numbers go through pushNumberChecked.
	 */
	private void pushToken(CToken tk) {
		context.pushToken(tk);
	}

	private void setBoolean(boolean b) {
		context.pushBoolean(b);
	}

	private void setErrorCode(short code) {
		context.pushError(code);
	}

	private void setNumber(double num) {
		context.pushNumberChecked(num);
	}

	private void setString(String s) {
		context.pushString(s);
	}

	/**
	 * Ignores any arguments and always pushes error 9.
	 */
	private void notAvailable() {
		setErrorCode((short) 9);
	}

	/**
	 * Error tokens pass through. LongToken and DoubleToken values are used as given. Boolean
	 * tokens 5 and 6, and evaluated Boolean values, push error 7. Other values are coerced to
	 * double and made non-negative. The result is true for an even floored value, and 724 inverts
	 * it.
	 */
	private void parity(ArrayList<CToken> stack, short fname) {
		boolean b = false;
		CToken tk = stack.get(0);
		short ty = tk.getType();
		if (FormulaUtil.isErrorToken(ty)) {
			setErrorCode(ty);
		} else {
			double d = 0.0D;
			if (ty == 0) {
				d = ((LongToken) tk).value;
			} else if (ty == 1) {
				d = ((DoubleToken) tk).value;
			} else if (ty != 6 && ty != 5) {
				Object obj = resolver.evaluateValue(tk);
				if (obj instanceof Boolean) {
					setErrorCode((short) 7);
					return;
				}

				d = toDouble(obj);
				if (Double.isNaN(d)) {
					return;
				}

				if (d < 0.0D) {
					d = -d;
				}
			} else {
				setErrorCode((short) 7);
				return;
			}

			// Adding 1e-10 lets 5.99999999995 floor to 6 and count as even. For a direct -4, the
			// remainder is -0.0, which equals 0.0, so -4 is still found even.
			d += 1.0E-10D;
			d = Math.floor(d);
			double rem = d % 2.0D;
			b = rem == 0.0D;
			if (fname == 724) {
				b = !b;
			}

			setBoolean(b);
		}
	}
}
