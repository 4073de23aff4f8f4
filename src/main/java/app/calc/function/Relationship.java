/*
 * Evaluates a group of engineering worksheet functions: conversion between binary, octal,
 * hexadecimal and decimal, complex numbers held as text, Bessel functions, unit conversion and two
 * numeric comparisons. dispatch picks a handler by function id. Each handler checks its argument
 * count, passes an error token's type on as the result, and lets handleSpecialOperand settle
 * arguments of token type 118. It then converts tokens to numbers or text through the evaluator
 * and pushes a number, text or error code onto the context. Complex values are read by
 * parseComplex into real, imaginary and suffix parts and written back as text by formatComplex.
 * Besides its two references the class keeps no state; evalComplexSum clears and then fills the
 * evaluator's shared string stack.
 */
package app.calc.function;

import emo.commonkit.number.NumberUtil;
import emo.doors.object.FormulaCommonError;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.filter.FormulaUtil;

import java.util.ArrayList;

public class Relationship {
	/**
	 * Receives every result through pushError, pushNumberChecked and pushString, and supplies the
	 * sheet that range arguments are read from.
	 */
	private FormulaEvaluator2 context;
	/**
	 * Taken from context.tokenResolver at construction; it turns argument tokens into numbers and
	 * text, and owns the range iterator and string stack that collectStrings uses.
	 */
	private FormulaEvaluator evaluator;

	public Relationship(FormulaEvaluator2 context) {
		this.context = context;
		this.evaluator = context.tokenResolver;
	}

	/**
	 * Writes a whole value in radix 2, 8 or 16 in a signed field of ten digits; null means the
	 * value or minDigits is out of range. A NaN minDigits means no width was given: it passes the
	 * range test because NaN comparisons are false, and the padding step is skipped. Example: 5 in
	 * radix 2 with minDigits 8 gives "101", padded to "00000101".
	 */
	private String toBaseString(double value, int radix, double minDigits) {
		// The cast truncates toward zero, so 5.9 is written as 5 and -1.5 as -1.
		long intVal = (long) value;
		double logRadix = Math.log(radix);
		double log2 = Math.log(2.0D);
		// Bits per digit times ten: 10 for radix 2, 30 for radix 8 and 40 for radix 16.
		int bits = (int) (logRadix / log2) * 10;
		if ((minDigits < 1.0D) || (minDigits >= 11.0D)) {
			return null;
		}
		// Shift binds looser than minus, so limit is 2 to the power bits-1; radix 2 accepts -512
		// to 511.
		long limit = 1L << bits - 1;
		if ((intVal > limit - 1L) || (intVal < -limit)) {
			return null;
		}
		// Negative values always fill all ten digits, so their width is 10 whatever minDigits
		// says.
		int realMinDigits = (int) minDigits;
		if (intVal < 0L) {
			realMinDigits = 10;
		}
		String result;
		if (intVal < 0L) {
			// two's complement written with the full bit width
			String temp = Long.toString((intVal + 1L), 2);
			// For intVal -6 the text is "-101"; dropping the sign leaves the magnitude of -5, and
			// inverting it below gives the low bits of the two's complement of -6.
			if (temp.startsWith("-")) {
				temp = temp.substring(1);
			}
			int templen = temp.length();
			// Leading ones fill the field out to bits characters, so -1 in radix 2 becomes ten
			// ones.
			int headLen = bits - templen;
			result = "";
			for (int i = 0; i < headLen; ++i) {
				result += "1";
			}
			for (int i = 0; i < templen; ++i) {
				result += ((temp.charAt(i) == '0') ? "1" : "0");
			}
			// Groups the bit string from the right into digits of log2(radix) bits each, 3 for
			// octal and 4 for hex; forty ones in radix 16 become "FFFFFFFFFF".
			if (radix != 2) {
				int offset = 0;
				int startPos = result.length() - 1;
				String tempBuffer = "";
				int radixCur = 0;
				for (int i = startPos; i >= 0; --i) {
					// Subtracting 48, the code of '0', gives the bit, which is shifted to its
					// place inside the current group.
					offset += (result.charAt(i) - 48) << radixCur;
					++radixCur;
					// True once a whole group has been read; bits divides evenly by the group
					// size, so no partial group is left over.
					if ((startPos + 1 - i) % (logRadix / log2) == 0.0D) {
						if (offset < 10) {
							tempBuffer = new StringBuilder()
									.append(String.valueOf(offset))
									.append(tempBuffer).toString();
						} else {
							// Adding 55 turns the values 10 to 15 into the codes of 'A' to 'F'.
							offset += 55;
							tempBuffer = new StringBuilder()
									.append(String.valueOf((char) offset))
									.append(tempBuffer).toString();
						}
						offset = 0;
						radixCur = 0;
					}
				}
				result = tempBuffer;
			}
		} else {
			// Zero and positive values use the library conversion, upper-cased so hex letters
			// match the negative path.
			result = Long.toString(intVal, radix).toUpperCase();
		}
		if (!(Double.isNaN(minDigits))) {
			int len = result.length();
			// A result longer than the requested width is out of range rather than cut.
			if (realMinDigits < len) {
				return null;
			}
			for (int i = realMinDigits; i > len; --i) {
				result = new StringBuilder().append("0").append(result)
						.toString();
			}
		}
		return result;
	}

	/**
	 * Pushes 1 when the two numbers are equal and 0 otherwise. With one argument the second value
	 * stays 0, so a single 0 gives 1. More than two arguments push error 7; none pushes error 9.
	 */
	private void evalCompareEqual(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 2)
			setErrorCode((short) 7);
		else {
			double value = 0.0D;
			double val1 = 0.0D;
			double val2 = 0.0D;
			for (int i = 0; i < size; ++i) {
				CToken token = args.get(i);
				short tokenType = token.getType();
				// An argument that is already an error becomes the result unchanged.
				if (FormulaUtil.isErrorToken(tokenType)) {
					setErrorCode(tokenType);
					return;
				}
				// This opcode is not listed in handleSpecialOperand, so a type 118 argument falls
				// through to toNumber.
				if (handleSpecialOperand(tokenType, opcode)) {
					return;
				}
				value = toNumber(token);
				// When conversion yields NaN the handler stops without pushing a result of its
				// own; the other handlers follow the same pattern.
				if (Double.isNaN(value)) {
					return;
				}
				if (i == 0)
					val1 = value;
				else {
					val2 = value;
				}
			}

			if (size == 0)
				setErrorCode((short) 9);
			else
				setNumber((val1 == val2) ? 1.0D : 0.0D);
		}
	}

	/**
	 * Splits the int from getExponentInfo into its upper 16 bits and its lower 16 bits as a signed
	 * short. Scientific output is chosen when the lower part is over 10, or when it is at most -2
	 * while the upper part minus it exceeds 10; otherwise plain output.
	 */
	private void appendNumber(StringBuffer sb, double number) {
		int baseType = NumberUtil.getExponentInfo(number);
		int value = baseType >> 16;
		short exponent = (short) baseType;
		if ((exponent > 10) || ((exponent <= -2) && (value - exponent > 10)))
			NumberUtil.appendScientific(sb, number, 2, value - 1, 0, 0, false);
		else
			NumberUtil.appendPlain(sb, number);
	}

	/**
	 * Returns NaN when either argument is negative or above the fixed bound 27.3345176885, 0 when
	 * they are equal, and otherwise logOf(a) minus logOf(b).
	 */
	private double logDifference(double a, double b) {
		if ((a < 0.0D) || (b < 0.0D) || (b > 27.3345176885D)
				|| (a > 27.3345176885D)) {
			return (0.0D / 0.0D);
		}
		if (b == a) {
			return 0.0D;
		}

		return (CriteriaMatcher.logOf(a) - CriteriaMatcher.logOf(b));
	}

	/**
	 * Takes one or two non-negative numbers; negative ones push error 12 before logDifference is
	 * reached.
	 */
	private void evalLogDifference(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size == 0) {
			setErrorCode((short) 9);
			return;
		}
		if (size > 2) {
			setErrorCode((short) 7);
			return;
		}
		double lower = 0.0D;
		double val1 = 0.0D;
		double val2 = 0.0D;
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			// A second argument of token type 118 is dropped by cutting size to 1, which also
			// selects the one-argument pairing below.
			if ((i == 1) && (tokenType == 118)) {
				size = 1;
				break;
			}
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}

			if (handleSpecialOperand(tokenType, opcode)) {
				return;
			}

			double value = toNumber(token);
			if (Double.isNaN(value)) {
				return;
			}
			if (value < 0.0D) {
				setErrorCode((short) 12);
				return;
			}

			if (i == 0)
				val1 = value;
			else {
				val2 = value;
			}
		}

		// With two arguments the first becomes lower and the second the upper value; with one,
		// lower stays 0. Example: arguments (1, 2) compute logDifference(1, 2), and a single 3
		// computes logDifference(0, 3).
		if (size != 1) {
			lower = val1;
			val1 = val2;
		}

		setNumber(logDifference(lower, val1));
	}

	/**
	 * Takes exactly one non-negative number and pushes 1 minus logDifference(0, x); a type 118
	 * argument pushes 1 through handleSpecialOperand instead.
	 */
	private void evalComplement(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size == 0) {
			setErrorCode((short) 9);
			return;
		}
		if (size > 1) {
			setErrorCode((short) 7);
			return;
		}
		CToken token = args.get(0);
		short tokenType = token.getType();
		if (FormulaUtil.isErrorToken(tokenType)) {
			setErrorCode(tokenType);
			return;
		}

		if (handleSpecialOperand(tokenType, opcode)) {
			return;
		}

		double value = toNumber(token);
		if (Double.isNaN(value)) {
			return;
		}
		if (value < 0.0D) {
			setErrorCode((short) 12);
			return;
		}

		setNumber(1.0D - logDifference(0.0D, value));
	}

	/**
	 * Pushes 1 when the first number is at least the second. One argument is compared with 0, so
	 * -3 gives 0 and 3 gives 1.
	 */
	private void evalCompareGreaterEqual(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size == 0)
			setErrorCode((short) 9);
		else if (size > 2)
			setErrorCode((short) 7);
		else {
			double value = 0.0D;
			double val1 = 0.0D;
			double val2 = 0.0D;
			for (int i = 0; i < size; ++i) {
				CToken token = args.get(i);
				short tokenType = token.getType();
				if (FormulaUtil.isErrorToken(tokenType)) {
					setErrorCode(tokenType);
					return;
				}
				if (handleSpecialOperand(tokenType, opcode)) {
					return;
				}
				value = toNumber(token);
				if (Double.isNaN(value)) {
					return;
				}
				if (i == 0)
					val1 = value;
				else {
					val2 = value;
				}
			}

			setNumber((val1 >= val2) ? 1.0D : 0.0D);
		}
	}

	/**
	 * Returns the digit's value for radix 2, 8 or 16, or Integer.MAX_VALUE as a failure marker.
	 * Only upper-case hex letters pass, which is why parseBaseNumber upper-cases first; c - '7'
	 * maps 'A' to 10 because '7' has code 55.
	 */
	private int digitValue(char c, int radix) {
		if (((radix == 2) && (c >= '0') && (c <= '1'))
				|| ((radix == 8) && (c >= '0') && (c <= '7'))
				|| ((radix == 16) && (c >= '0') && (c <= '9')))
			return (c - '0');
		if ((radix == 16) && (c >= 'A') && (c <= 'F')) {
			return (c - '7');
		}
		return 2147483647;
	}

	private double toNumber(CToken token) {
		return this.evaluator.evaluateToDouble(token);
	}

	/**
	 * Turns a suffix offset from parseComplex back into text: -1 means no suffix and yields "i";
	 * otherwise adding 105, the code of 'i', gives 'i' for 0 and 'j' for 1.
	 */
	private String imaginarySuffix(double suffix) {
		return ((suffix == -1.0D) ? "i" : String.valueOf((char) (int) (suffix + 105.0D)));
	}

	/**
	 * Chooses the suffix of a two-operand result. Two different explicit suffixes give null, which
	 * the caller reports as error 12; two missing ones give "i"; otherwise the explicit one wins,
	 * so "2" with "3j" yields "j".
	 */
	private String commonSuffix(double suffix1, double suffix2) {
		if ((suffix1 != suffix2) && (suffix1 != -1.0D) && (suffix2 != -1.0D)) {
			return null;
		}
		if ((suffix1 == -1.0D) && (suffix2 == -1.0D)) {
			return "i";
		}
		return String.valueOf((char) ((suffix1 == -1.0D) ? (int) (suffix2 + 105.0D) : (int) (suffix1 + 105.0D)));
	}

	/**
	 * Returns the multiplier for a one-character unit prefix, or NaN when the unit's entry in
	 * CriteriaMatcher.flags is 1 or the prefix code is absent from CriteriaMatcher.codes. The
	 * search is linear and takes the first match.
	 */
	private double lookupConstant(int base, int subBase, int unitCode) {
		if (CriteriaMatcher.flags[base][subBase] == 1) {
			return (0.0D / 0.0D);
		}
		int i = 0;
		while (i < CriteriaMatcher.codes.length) {
			if (unitCode == CriteriaMatcher.codes[i])
				break;
			++i;
		}

		if (i < CriteriaMatcher.codes.length) {
			return CriteriaMatcher.codeValues[i];
		}
		return (0.0D / 0.0D);
	}

	private String toText(CToken token) {
		return this.evaluator.evaluateToString(token);
	}

	private String objectToString(Object value) {
		return FormulaEvaluator.toText(value);
	}

	// Returns {real, imaginary, suffix - 'i' (-1 when none), NaN on a parse error}.
	private double[] parseComplex(String s) {
		// Element 2 starts at -1 so that a pure real reports no suffix; element 3 stays 0 unless a
		// parse error sets it to NaN.
		double[] outVals = new double[4];
		outVals[2] = -1.0D;
		int pos = -1;
		int len = s.length();
		StringBuilder sb = new StringBuilder();
		// Text holding any character with code 102, 70, 100, 68, 108 or 76 (f, F, d, D, l, L), or
		// ending in a space, is rejected before number parsing. Callers pass non-empty text, since
		// charAt(len - 1) needs a character.
		if ((s.indexOf(102) >= 0) || (s.indexOf(70) >= 0)
				|| (s.indexOf(100) >= 0) || (s.indexOf(68) >= 0)
				|| (s.indexOf(108) >= 0) || (s.indexOf(76) >= 0)
				|| (s.charAt(len - 1) == ' ')) {
			outVals[3] = (0.0D / 0.0D);
			return outVals;
		}
		// If the whole text parses as a number it is a pure real and returns at once; "5" gives
		// {5, 0, -1, 0}.
		outVals[0] = NumberUtil.parseNumber(s);
		// x != x holds only for NaN, so this branch means the text was not a plain number.
		if (outVals[0] != outVals[0]) {
			outVals[0] = 0.0D;
		} else {
			return outVals;
		}
		while (++pos < len) {
			if (s.charAt(pos) != ' ')
				break;
		}
		s = s.substring(pos);
		// A lone i or j that had leading spaces is rejected; len is still the untrimmed length.
		if ((s.equals("i")) || (s.equals("j"))) {
			if (len != s.trim().length()) {
				outVals[3] = (0.0D / 0.0D);
				return outVals;
			}
		}
		int sLen = s.length();
		if (sLen == 0) {
			outVals[3] = (0.0D / 0.0D);
			return outVals;
		}
		boolean hitSign = false;
		boolean numberRead = false;
		for (int i = 0; i < sLen; ++i) {
			char c = s.charAt(i);
			// A sign after the first character starts the imaginary part, unless it follows e or E
			// and so belongs to an exponent.
			if (((c == '+') || (c == '-')) && (i != 0)) {
				if ((s.charAt(i - 1) != 'e') && (s.charAt(i - 1) != 'E')) {
					hitSign = true;
				}
			}
			// The suffix must be the last character and must not follow a space; its offset from
			// 'i', 0 or 1, is kept in element 2.
			if ((c == 'i') || (c == 'j')) {
				outVals[2] = c - 'i';
				if (i != sLen - 1) {
					outVals[3] = (0.0D / 0.0D);
					break;
				}
				if ((i > 0) && (s.charAt(i - 1) == ' ')) {
					outVals[3] = (0.0D / 0.0D);
					break;
				}
				// An empty buffer means a bare suffix, imaginary 1; a buffer of just + or - gives
				// 1 or -1, so "3-i" yields imaginary -1.
				if (sb.length() == 0)
					outVals[1] = 1.0D;
				else {
					outVals[1] = NumberUtil.parseNumber(sb.toString());
					if (outVals[1] != outVals[1]) {
						outVals[1] = 0.0D;
						if ((sb.length() == 1)
								&& ((sb.charAt(0) == '+') || (sb.charAt(0) == '-'))) {
							outVals[1] = ((sb.charAt(0) == '+') ? 1.0D
									: (-1.0D));
						} else {
							outVals[3] = (0.0D / 0.0D);
							break;
						}
					}
				}
				sb = sb.delete(0, sb.length());
				break;
			}
			// At the split the buffered text becomes the real part. Trace of "3+4i": at '+' the
			// buffer "3" gives real 3, then "+4" collects until 'i' sets imaginary 4 and suffix 0.
			// A second split after numberRead is set is an error.
			if ((hitSign) && (i != 0)) {
				if (numberRead) {
					outVals[3] = (0.0D / 0.0D);
					break;
				}
				outVals[0] = NumberUtil.parseNumber(sb.toString());
				if (outVals[0] != outVals[0]) {
					outVals[0] = 0.0D;
					outVals[3] = (0.0D / 0.0D);
					break;
				}
				sb = sb.delete(0, sb.length());
				hitSign = false;
				numberRead = true;
			}
			// The sign itself starts the new buffer, so it is parsed together with the imaginary
			// digits.
			sb.append(c);
		}
		// Characters left over mean no suffix ended the text, as in "3+4", which is an error.
		if (sb.length() != 0) {
			outVals[3] = (0.0D / 0.0D);
		}
		return outVals;
	}

	/**
	 * Appends the text of one product or sum argument to strings and returns it, or returns null
	 * to stop the caller; a null from toText returns null without pushing, every other null
	 * follows a pushed error. Ranges and matrices add one string per non-empty value; booleans and
	 * token types 5 and 6 push error 7, empty text pushes 12.
	 */
	private FormulaEvaluator.StringStack collectStrings(CToken token, short type,
			boolean multOperation, FormulaEvaluator.StringStack strings) {
		String s;
		switch (type) {
		// Single-value token types are read as one text.
		case 0:
		case 1:
		case 3:
		case 17:
		case 109:
			s = toText(token);
			if (s == null) {
				return null;
			}
			if (s.equals("")) {
				setErrorCode((short) 12);
				return null;
			}
			strings.add(s);
			break;
		// Range token types walk their cells with the evaluator's shared iterator; start reports
		// whether a first value exists.
		case 4:
		case 18:
			CellRangeIterator iterator = this.evaluator.tokenStack;
			boolean hasNext = iterator.start(this.context.getSheet(), token, false, true);

			// A range whose getSize is above 1 pushes error 7 before any value is read.
			if (iterator.getSize() > 1) {
				setErrorCode((short) 7);
				return null;
			}
			for (; hasNext; hasNext = iterator.next()) {
				Object value = iterator.getCurrentValue();
				if (value instanceof FormulaCommonError) {
					setErrorCode((short) ((FormulaCommonError) value)
							.getErrorType());
					return null;
				}
				if (value instanceof Boolean) {
					setErrorCode((short) 7);
					return null;
				}

				// Empty cells are skipped rather than read as zero.
				if (value == null) {
					continue;
				}
				s = objectToString(value);
				if (s == null) {
					setErrorCode((short) 7);
					return null;
				}
				if (s.equals("")) {
					setErrorCode((short) 12);
					return null;
				}
				strings.add(s);
			}

			break;
		case 16:
			MatrixToken matrix = (MatrixToken) token;
			int m = matrix.nRow;
			// The column count is masked to 16 bits so it reads as unsigned.
			int n = matrix.nCol & 0xFFFF;
			for (int i = 0; i < m; ++i) {
				for (int j = 0; j < n; ++j) {
					Object o = matrix.getObject(i, j);
					if (o instanceof FormulaCommonError) {
						setErrorCode((short) ((FormulaCommonError) o)
								.getErrorType());
						return null;
					}
					if (o instanceof Boolean) {
						setErrorCode((short) 7);
						return null;
					}
					if (o != null) {
						s = objectToString(o);
						if (s == null) {
							setErrorCode((short) 7);
							return null;
						}
						if (s.equals("")) {
							setErrorCode((short) 12);
							return null;
						}
						strings.add(s);
					}
				}
			}

			break;
		case 5:
		case 6:
			setErrorCode((short) 7);
			return null;
		// A type 118 argument adds a null entry for the product only, which evalComplexSum turns
		// into a zero result; for the sum it adds nothing.
		case 118:
			if (multOperation) {
				strings.add(null);
			}
			break;
		default:
			break;
		}
		return strings;
	}

	/**
	 * Settles an argument of token type 118 without evaluating it: depending on the opcode it
	 * pushes 0, 1, error 8 or error 12 and returns true, so the caller stops. Unlisted opcodes and
	 * all other token types return false and the argument is evaluated normally.
	 */
	private boolean handleSpecialOperand(short tokenType, short opcode) {
		if (tokenType == 118) {
			switch (opcode) {
			case 740:
			case 753:
			case 755:
			case 756:
			case 758:
			case 767:
			case 768:
			case 769:
			case 773:
				setNumber(0.0D);
				return true;
			case 750:
				setNumber(1.0D);
				return true;
			case 757:
				setErrorCode((short) 8);
				return true;
			case 762:
			case 763:
			case 764:
				setErrorCode((short) 12);
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * Handles the one-argument complex functions. The argument is read as text and parsed, empty
	 * text meaning 0 with suffix i. Each case pushes a number or formatted complex text, with
	 * error 12 on a parse error or a non-finite result.
	 */
	private void evalComplexPart(ArrayList<CToken> args, short opcode) {
		int size = args.size();

		if (size > 1) {
			setErrorCode((short) 7);
			return;
		}
		if (size == 0) {
			setErrorCode((short) 9);
			return;
		}
		CToken token = args.get(0);
		short tokenType = token.getType();
		if (FormulaUtil.isErrorToken(tokenType)) {
			setErrorCode(tokenType);
			return;
		}
		if (handleSpecialOperand(tokenType, opcode)) {
			return;
		}
		String s = toText(token);
		if (s == null) {
			setErrorCode((short) 7);
			return;
		}

		String suffix = null;
		double real = 0.0D;
		double imag = 0.0D;
		if (s.equals("")) {
			suffix = "i";
		} else {
			double[] vals = parseComplex(s);
			if (Double.isNaN(vals[3])) {
				setErrorCode((short) 12);
				return;
			}
			real = vals[0];
			imag = vals[1];
			suffix = imaginarySuffix(vals[2]);
		}

		double newReal = 0.0D;
		switch (opcode) {
		// Modulus; the one-part cases skip squaring, so a large pure real or pure imaginary value
		// does not overflow.
		case 755:
			if (imag == 0.0D)
				newReal = Math.abs(real);
			else if (real == 0.0D)
				newReal = Math.abs(imag);
			else {
				newReal = Math.sqrt(real * real + imag * imag);
				if ((newReal == (1.0D / 0.0D)) || (newReal != newReal)) {
					setErrorCode((short) 12);
					return;
				}
			}
			setNumber(newReal);
			break;
		case 756:
			setNumber(imag);
			break;
		case 757:
			// A zero argument has no angle and pushes error 8; otherwise atan2 gives the angle in
			// -pi to pi.
			if ((real == 0.0D) && (imag == 0.0D))
				setErrorCode((short) 8);
			else {
				newReal = Math.atan2(imag, real);
				if ((newReal == (1.0D / 0.0D)) || (newReal != newReal))
					setErrorCode((short) 12);
				else
					setNumber(newReal);
			}
			break;
		case 758:
			// Conjugate: real part kept, imaginary part negated, so "3+4i" gives "3-4i".
			setText(formatComplex(real, -imag, suffix));
			break;
		// cos(a+bi) = cos a cosh b - i sin a sinh b; sinh is computed first because it returns NaN
		// outside its bound, which pushes error 12.
		case 759:
			newReal = sinh(imag);
			if ((newReal != newReal) || Double.isInfinite(newReal))
				setErrorCode((short) 12);
			else
				setText(formatComplex(
						cosh(imag) * Math.cos(real),
						-newReal * Math.sin(real),
						suffix));
			break;
		// exp(a+bi) = e^a (cos b + i sin b); an infinite part pushes error 12.
		case 761:
			double abs_imag = Math.cos(imag) * Math.exp(real);
			double real_imag = Math.sin(imag) * Math.exp(real);
			if (Double.isInfinite(abs_imag) || Double.isInfinite(real_imag))
				setErrorCode((short) 12);
			else {
				setText(formatComplex(
						abs_imag,
						real_imag,
						suffix));
			}
			break;
		// Logarithms: zero has none and pushes error 12 before logInBase is called, and a null
		// from logInBase also pushes 12.
		case 762:
		case 763:
		case 764:
			if ((real == 0.0D) && (imag == 0.0D)) {
				setErrorCode((short) 12);
				return;
			}
			String res = null;
			switch (opcode) {
			case 762:
				res = logInBase(real, imag, suffix, Math.E);
				break;
			case 763:
				res = logInBase(real, imag, suffix, 10.0D);
				break;
			case 764:
				res = logInBase(real, imag, suffix, 2.0D);
			}

			if (res == null) {
				setErrorCode((short) 12);
			} else {
				setText(res);
			}

			break;
		case 767:
			setNumber(real);
			break;
		// sin(a+bi) = sin a cosh b + i cos a sinh b, with the same sinh bound check as the cosine
		// case.
		case 768:
			newReal = sinh(imag);
			if ((newReal != newReal) || Double.isInfinite(newReal))
				setErrorCode((short) 12);
			else {
				setText(formatComplex(
						cosh(imag) * Math.sin(real),
						newReal * Math.cos(real),
						suffix));
			}
			break;
		case 769:
			double absVal = 0.0D;
			// A pure real: a positive value keeps a real root, zero gives "0", and a negative
			// value gives imaginary sqrt(-a) with a real part scaled by a small fixed constant.
			if (imag == 0.0D) {
				if (real > 0.0D) {
					absVal = Math.sqrt(real);
					setText(formatComplex(
							absVal,
							0.0D,
							suffix));
				} else if (real == 0.0D) {
					setText("0");
				} else {
					absVal = Math.sqrt(-real);
					setText(formatComplex(
							absVal * 6.12303176911189E-17D,
							absVal,
							suffix));
				}
			} else {
				// General case: the root of the modulus at half the angle. Example "3+4i": modulus
				// 5, and half of atan2(4, 3) has cosine about 0.894 and sine about 0.447, so real
				// about 2 and imaginary about 1.
				absVal = Math.sqrt(real * real + imag * imag);
				if (absVal == (1.0D / 0.0D)) {
					setErrorCode((short) 12);
				} else if (absVal == 0.0D) {
					setText("0");
				} else {
					double phase = 0.5D * Math.atan2(imag, real);
					setText(formatComplex(
							Math.sqrt(absVal)
									* Math.cos(phase),
							Math.sqrt(absVal)
									* Math.sin(phase),
							suffix));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the logarithm as text, or null when the modulus or angle is not finite. The real
	 * part is ln of the modulus and the imaginary part the atan2 angle, both multiplied by f,
	 * which is 1 for base e and a fixed factor for base 2 or 10. Example "i" in base e: modulus 1,
	 * ln 0, angle atan2(1, 0), a pure imaginary result.
	 */
	private String logInBase(double real, double imag, String suffix, double base) {
		double modulus = 0.0D;
		// Single-part shortcuts give the modulus without squaring.
		if (real == 0.0D)
			modulus = Math.abs(imag);
		else if (imag == 0.0D)
			modulus = Math.abs(real);
		else {
			modulus = Math.sqrt(real * real + imag * imag);
		}

		if ((modulus == (1.0D / 0.0D)) || (modulus != modulus)) {
			return null;
		}
		double abs_imag = Math.log(modulus);
		double real_imag = Math.atan2(imag, real);
		if (Double.isInfinite(abs_imag) || (abs_imag != abs_imag)
				|| Double.isInfinite(real_imag) || (real_imag != real_imag)) {
			return null;
		}
		double f = 1.0D;
		if (base == 2.0D)
			f = 1.442695041D;
		else if (base == 10.0D) {
			f = 0.4342944819032518D;
		}

		abs_imag *= f;
		real_imag *= f;
		return formatComplex(
				abs_imag,
				real_imag,
				suffix);
	}

	/**
	 * Raises a complex text to a real power in polar form: the modulus is raised to the power and
	 * the angle multiplied by it. Example "1+i" to 2: modulus sqrt(2) and angle pi/4 give length 2
	 * at angle pi/2. The count is checked after the loop, so a lone argument pushes error 9 only
	 * once it has parsed.
	 */
	private void evalComplexPower(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 2) {
			setErrorCode((short) 7);
			return;
		}
		String suffix = "i";
		double real = 0.0D;
		double imag = 0.0D;
		double power = 0.0D;
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}
			if (handleSpecialOperand(tokenType, opcode)) {
				return;
			}
			if (i == 0) {
				String s = toText(token);
				if (s == null) {
					return;
				}
				// Empty text counts as zero and keeps the default suffix i.
				if (s.equals("")) {
					real = 0.0D;
					imag = 0.0D;
				} else {
					double[] vals = parseComplex(s);
					if (Double.isNaN(vals[3])) {
						setErrorCode((short) 12);
						return;
					}
					real = vals[0];
					imag = vals[1];
					suffix = imaginarySuffix(vals[2]);
				}
			} else {
				power = toNumber(token);
				if (Double.isNaN(power)) {
					return;
				}
			}
		}
		if (size < 2) {
			setErrorCode((short) 9);
			return;
		}
		// A zero real part is replaced by the imaginary part times a small fixed constant before
		// the angle is taken; when both parts are zero it stays 0.
		if (real == 0.0D) {
			real = imag * 6.72256846544206E-15D;
		}

		double modulus = 0.0D;
		if (imag == 0.0D)
			modulus = (real >= 0.0D) ? Math.abs(real) : -real;
		else {
			modulus = Math.sqrt(real * real + imag * imag);
		}

		// Zero to a zero or negative power, and a non-finite modulus, push error 12.
		if (((modulus == 0.0D) && (power <= 0.0D))
				|| (modulus == (1.0D / 0.0D)) || (modulus != modulus)) {
			setErrorCode((short) 12);
			return;
		}
		double angle = Math.atan2(imag, real) * power;
		double len = Math.pow(modulus, power);
		if (Double.isInfinite(angle) || (angle != angle) || Double.isInfinite(len)
				|| (len != len))
			setErrorCode((short) 12);
		else
			setText(formatComplex(
					len * Math.cos(angle),
					len * Math.sin(angle),
					suffix));
	}

	/**
	 * Subtraction (770) and division (760) of two complex texts. Empty text counts as zero with no
	 * suffix. Missing arguments push error 9 only after both have parsed, and different explicit
	 * suffixes push error 12 through commonSuffix.
	 */
	private void evalComplexArith(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 2) {
			setErrorCode((short) 7);
			return;
		}

		double real2 = 0.0D;
		double imag1 = 0.0D;
		double suffix1 = 0.0D;
		double suffix2 = 0.0D;
		double real1 = 0.0D;
		double imag2 = 0.0D;
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}
			if (handleSpecialOperand(tokenType, opcode)) {
				return;
			}
			String s = toText(token);
			if (s == null) {
				setErrorCode((short) 7);
				return;
			}
			if (s.equals("")) {
				if (i == 0) {
					suffix1 = -1.0D;
					real1 = 0.0D;
					imag1 = 0.0D;
				} else {
					suffix2 = -1.0D;
					real2 = 0.0D;
					imag2 = 0.0D;
				}
			} else {
				double[] vals = parseComplex(s);
				if (Double.isNaN(vals[3])) {
					setErrorCode((short) 12);
					return;
				}
				if (i == 0) {
					real1 = vals[0];
					imag1 = vals[1];
					suffix1 = vals[2];
				} else {
					real2 = vals[0];
					imag2 = vals[1];
					suffix2 = vals[2];
				}
			}
		}
		if (size < 2) {
			setErrorCode((short) 9);
			return;
		}
		double real = 0.0D;
		double imag = 0.0D;
		String suffix = commonSuffix(suffix1, suffix2);
		if (suffix == null) {
			setErrorCode((short) 12);
			return;
		}
		// Opcode 770 subtracts part by part; every other opcode reaching here divides.
		if (opcode == 770) {
			real = real1 - real2;
			imag = imag1 - imag2;
			setText(formatComplex(real, imag, suffix));
		} else {
			// A purely imaginary divisor bi: (a+ci)/(bi) = c/b - (a/b)i; a zero divisor pushes
			// error 12.
			if (real2 == 0.0D) {
				if (imag2 == 0.0D) {
					setErrorCode((short) 12);
					return;
				}
				imag = -real1 / imag2;
				real = imag1 / imag2;
			} else {
				// A real divisor divides each part; a zero numerator over a complex divisor gives
				// 0 directly.
				if (imag2 == 0.0D) {
					imag = imag1 / real2;
					real = real1 / real2;
				} else if ((real1 == 0.0D) && (imag1 == 0.0D)) {
					// zero divided by a non-zero number
					imag = 0.0D;
					real = 0.0D;
				} else {
					// scale both operands to avoid overflow in the denominator
					double tmpReal1 = real1;
					double tmpImag1 = imag1;
					double tmpReal2 = real2;
					double tmpImag2 = imag2;
					// Each operand is divided by its larger absolute part, so the denominator
					// real2^2 + imag2^2 lies between 1 and 2 and cannot overflow.
					double largeNum = Math.max(Math.abs(real1),
							Math.abs(imag1));
					real1 = real1 / largeNum;
					imag1 = imag1 / largeNum;
					largeNum = Math.max(Math.abs(real2),
							Math.abs(imag2));
					real2 = real2 / largeNum;
					imag2 = imag2 / largeNum;
					largeNum = real2 * real2 + imag2 * imag2;
					if ((largeNum == (1.0D / 0.0D)) || (largeNum != largeNum)) {
						setErrorCode((short) 12);
						return;
					}
					// The ratio of the two scales restores the magnitude. Example (1+2i)/(3+4i):
					// scaled to (0.5+i)/(0.75+i), denominator 1.5625, ratio 0.5, giving real 0.44
					// and imaginary 0.08.
					double ratio = Math.max(Math.abs(tmpReal1),
							Math.abs(tmpImag1))
							/ Math.max(Math.abs(tmpReal2),
									Math.abs(tmpImag2));
					imag = (imag1 * real2 - real1 * imag2) / largeNum * ratio;
					real = (real1 * real2 + imag1 * imag2) / largeNum * ratio;
				}
			}
			// Any non-finite part of the quotient pushes error 12.
			if (Double.isInfinite(real) || Double.isInfinite(imag)
					|| (real != real) || (imag != imag))
				setErrorCode((short) 12);
			else
				setText(formatComplex(real, imag, suffix));
		}
	}

	/**
	 * Product (766) and sum (771) over any number of arguments, ranges and matrices.
	 * collectStrings first gathers every value as text, then each text is parsed and folded into a
	 * running product starting at 1 or a running sum starting at 0.
	 */
	private void evalComplexSum(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size == 0) {
			setErrorCode((short) 9);
			return;
		}
		boolean multOperation = opcode == 766;
		// The shared stack is cleared here so entries left by an earlier call are not counted.
		FormulaEvaluator.StringStack strings = this.evaluator.getStringStack();
		strings.clear();
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}
			// Only a first argument of type 118 pushes error 9; later ones go to collectStrings.
			if ((tokenType == 118) && (i == 0)) {
				setErrorCode((short) 9);
				return;
			}

			strings = collectStrings(token, tokenType,
					multOperation, strings);
			if (strings == null) {
				return;
			}
		}
		double real;
		double imag;
		if (multOperation) {
			real = 1.0D;
			imag = 0.0D;
		} else {
			real = 0.0D;
			imag = 0.0D;
		}
		int n = strings.size();
		// -1 means no suffix seen yet. The first text with a suffix fixes it; pure reals, offset
		// -1, never conflict, while mixing i and j pushes error 7.
		double suffix = -1.0D;
		for (int i = 0; i < n; ++i) {
			String str = strings.get(i);
			// A null entry, only added for the product, resets it to zero; later factors keep it
			// at zero.
			if (str == null) {
				if (multOperation) {
					real = 0.0D;
					imag = 0.0D;
				}
			} else {
				double[] vals = parseComplex(str);
				if (Double.isNaN(vals[3])) {
					setErrorCode((short) 12);
					return;
				}
				if (suffix == -1.0D)
					suffix = vals[2];
				else if (suffix == 0.0D) {
					if (vals[2] == 1.0D) {
						setErrorCode((short) 7);
						return;
					}
				} else {
					if (vals[2] == 0.0D) {
						setErrorCode((short) 7);
						return;
					}
				}
				// (a+bi)(c+di) = (ac-bd) + (ad+bc)i; tmpVal holds the new real part so imag still
				// uses the old one. Example (1+i)(1-i): (1,0) times (1,1) is (1,1), then times
				// (1,-1) is (2,0), pushed as "2".
				if (multOperation) {
					double tmpVal = real * vals[0] - imag * vals[1];
					imag = real * vals[1] + imag * vals[0];
					real = tmpVal;
				} else {
					real += vals[0];
					imag += vals[1];
				}
				// Overflow at any step pushes error 12 at once.
				if ((real != real) || (imag != imag)
						|| Double.isInfinite(real) || Double.isInfinite(imag)) {
					setErrorCode((short) 12);
					return;
				}
			}
		}
		setText(formatComplex(real, imag, imaginarySuffix(suffix)));
	}

	/**
	 * These three helpers are the only places results leave this class; every handler pushes
	 * through them.
	 */
	private void setErrorCode(short errorCode) {
		this.context.pushError(errorCode);
	}

	private void setNumber(double value) {
		this.context.pushNumberChecked(value);
	}

	private void setText(String text) {
		this.context.pushString(text);
	}

	/**
	 * Returns NaN when |x| exceeds the fixed bound 709.782712893384; otherwise (e^x - e^-x)/2 from
	 * a single power.
	 */
	private double sinh(double x) {
		if ((x > 709.782712893384D) || (x < -709.782712893384D)) {
			return (0.0D / 0.0D);
		}
		double a = Math.pow(2.718281828459045D, x);
		return ((a - 1.0D / a) / 2.0D);
	}

	/**
	 * Parses up to ten digits of radix 2, 8 or 16 from the right, ignoring case. Long.MAX_VALUE
	 * is the failure value, returned for text longer than ten characters or any invalid digit.
	 * Empty text yields 0.
	 */
	private long parseBaseNumber(String s, int radix) {
		// More than ten characters cannot be represented and fail.
		if (s.length() > 10) {
			return Long.MAX_VALUE;
		}
		// Upper-casing lets lower-case hex digits pass digitValue.
		s = s.toUpperCase();
		long value = 0L;
		long power = 1L;
		int i = s.length() - 1;
		// Reads digits from the right; for ten-digit text the loop stops at index 1, leaving the
		// sign digit to the step below.
		while (i >= ((s.length() == 10) ? 1 : 0)) {
			int digitVal = digitValue(s.charAt(i), radix);
			if (digitVal == 2147483647) {
				return Long.MAX_VALUE;
			}
			// After the loop power is radix to the number of digits read, for example 16^9 for
			// ten-digit hex.
			value += digitVal * power;
			power *= radix;
			--i;
		}

		// a ten digit value carries the sign in its leading digit
		if (s.length() == 10) {
			int digitVal = digitValue(s.charAt(0), radix);
			if (digitVal == 2147483647)
				return Long.MAX_VALUE;
			double logRadix = Math.log(radix);
			double log2 = Math.log(2.0D);
			// Shift binds looser than minus, so signBit is 2 to the power bits per digit minus 1:
			// 1 for binary, 4 for octal, 8 for hex.
			int signBit = 1 << (int) (logRadix / log2) - 1;
			// A leading digit at or above signBit makes the value negative by subtracting 2^(10 x
			// bits per digit - 1). Example "FFFFFFFFFF": the lower nine digits give 16^9 - 1, then
			// 7 x 16^9 - 2^39 = -16^9 is added, for a total of -1.
			if (digitVal > signBit - 1) {
				value += (digitVal - signBit) * power
						- (1L << 10 * (int) (logRadix / log2) - 1);
			} else {
				value += digitVal * power;
			}
		}
		return value;
	}

	/**
	 * Converts text in one radix to text in another by way of a long: parseBaseNumber reads it and
	 * toBaseString writes it, and failure of either pushes error 12. An optional second argument
	 * sets the digit count; omitted or of type 118, it stays NaN, meaning no padding.
	 */
	private void evalBaseConvert(ArrayList<CToken> args, short opcode) {
		int inRadix;
		int outRadix;
		int outCount = args.size();

		if (outCount > 2) {
			setErrorCode((short) 7);
			return;
		}

		if (outCount == 0) {
			setErrorCode((short) 9);
			return;
		}

		// The opcode fixes the input and output radix; the comments in dispatch name each pair.
		switch (opcode) {
		case 741:
			inRadix = 2;
			outRadix = 8;
			break;
		case 742:
			inRadix = 2;
			outRadix = 16;
			break;
		case 752:
			inRadix = 16;
			outRadix = 2;
			break;
		case 754:
			inRadix = 16;
			outRadix = 8;
			break;
		case 772:
			inRadix = 8;
			outRadix = 2;
			break;
		case 774:
			inRadix = 8;
			outRadix = 16;
			break;
		default:
			inRadix = 16;
			outRadix = 8;
		}

		double outPlace = (0.0D / 0.0D);
		String strToConvert = null;
		for (int i = 0; i < outCount; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if ((i == 1) && (tokenType == 118)) {
				break;
			}
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}
			if (handleSpecialOperand(tokenType, opcode)) {
				return;
			}
			if (i == 0) {
				strToConvert = toText(token);
				if (strToConvert == null) {
					setErrorCode((short) 7);
					return;
				}
			} else {
				outPlace = toNumber(token);
				if (Double.isNaN(outPlace)) {
					return;
				}
			}
		}
		// Long.MAX_VALUE is parseBaseNumber's failure value.
		long value = parseBaseNumber(strToConvert, inRadix);
		if (value == Long.MAX_VALUE) {
			setErrorCode((short) 12);
			return;
		}
		// The long is widened to double for toBaseString; values of ten digits fit exactly.
		String outVal = toBaseString(value, outRadix, outPlace);
		if (outVal == null)
			setErrorCode((short) 12);
		else
			this.setText(outVal);
	}

	/**
	 * Parses one text argument in radix 2, 8 or 16, chosen by opcode, and pushes it as a number.
	 * Ten-digit text with a high leading digit is negative, so "1111111111" in binary gives -1.
	 */
	private void evalBaseToDecimal(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 1) {
			setErrorCode((short) 7);
			return;
		}
		if (size == 0) {
			setErrorCode((short) 9);
			return;
		}

		long value = 0L;
		CToken token = args.get(0);
		short tokenType = token.getType();
		if (FormulaUtil.isErrorToken(tokenType)) {
			setErrorCode(tokenType);
			return;
		}
		if (handleSpecialOperand(tokenType, opcode)) {
			return;
		}
		String s = toText(token);
		if (s == null) {
			return;
		}
		switch (opcode) {
		case 740:
			value = parseBaseNumber(s, 2);
			break;
		case 773:
			value = parseBaseNumber(s, 8);
			break;
		case 753:
			value = parseBaseNumber(s, 16);
		}
		if (value == Long.MAX_VALUE) {
			this.setErrorCode((short) 12);
			return;
		}
		setNumber(value);
	}

	/**
	 * Order-0 approximation for x >= 0 used by besselI: a polynomial in (x/3.75)^2 below 3.75,
	 * otherwise a polynomial in 3.75/x scaled by e^x/sqrt(x).
	 */
	private double besselI0Pos(double x) {
		double result;
		if (x < 3.75D) {
			double y = x / 3.75D;
			y *= y;
			result = 1.0D + y
					* (3.5156229D + y
							* (3.0899424D + y
									* (1.2067492D + y
											* (0.2659732D + y
													* (0.0360768D + y * 0.0045813D)))));
		} else {
			double y = 3.75D / x;
			result = 0.39894228D + y
					* (0.01328592D + y
							* (0.00225319D + y
									* (-0.00157565D + y
											* (0.00916281D + y
													* (-0.02057706D + y
															* (0.02635537D + y
																	* (-0.01647633D + y * 0.00392377D)))))));
			result = Math.exp(x) / Math.sqrt(x) * result;
		}
		return result;
	}

	/**
	 * Order-1 counterpart of besselI0Pos for x >= 0, with the same split at 3.75 and an extra
	 * factor x in the small branch.
	 */
	private double besselI1Pos(double x) {
		double result;
		if (x < 3.75D) {
			double y = x / 3.75D;
			y = y * y;
			result = x * (0.5D + y * (0.87890594D + y * (0.51498869D + y * (0.15084934D + y * (0.02658733D + y * (0.00301532D + y * 0.00032411D))))));
		} else {
			double y = 3.75D / x;
			result = 0.39894228D + y * (-0.03988024D + y * (-0.00362018D + y * (0.00163801D + y * (-0.01031555D + y * (0.02282967D + y * (-0.02895312D + y * (0.01787654D + y * -0.00420059D)))))));
			result *= Math.exp(x) / Math.sqrt(x);
		}
		return result;
	}

	/**
	 * Order-0 approximation for x >= 0 used by besselJ: a rational function of x^2 below 8,
	 * otherwise an amplitude sqrt(0.636619772/x) times a phase-shifted cosine and sine combination
	 * in 8/x.
	 */
	private double besselJ0Pos(double x) {
		double result;
		if (x < 8.0D) {
			double y = x * x;
			double ans1 = 57568490574.0D + y * (-13362590354.0D + y * (651619640.7D + y * (-11214424.18D + y * (77392.33017D + y * -184.9052456D))));
			double ans2 = 57568490411.0D + y * (1029532985.0D + y * (9494680.718D + y * (59272.64853D + y * (267.8532712D + y * 1.0D))));
			result = ans1 / ans2;
		} else {
			double y = 8.0D / x;
			double y2 = y * y;
			double xx = x - 0.785398164D;
			double ans1 = Math.cos(xx) * (1.0D + y2 * (-0.001098628627D + y2 * (0.00002734510407D + y2 * (-0.000002073370639D + y2 * 0.0000002093887211D))));
			double ans2 = -0.01562499995D + y2 * (0.0001430488765D + y2 * (-0.000006911147651D + y2 * (0.0000007621095161D + y2 * -0.00000009349451520D)));
			result = Math.sqrt(0.636619772D / x) * (ans1 - y * Math.sin(xx) * ans2);
		}
		return result;
	}

	/**
	 * Order-1 counterpart of besselJ0Pos with the same split at 8 and a different phase shift.
	 */
	private double besselJ1Pos(double x) {
		double result;
		if (x < 8.0D) {
			double y = x * x;
			double ans1 = x * (72362614232.0D + y * (-7895059235.0D + y * (242396853.1D + y * (-2972611.439D + y * (15704.48260D + y * -30.16036606)))));
			double ans2 = 144725228442.0D + y * (2300535178.0D + y * (18583304.74D + y * (99447.43394D + y * (376.9991397D + y * 1.0D))));
			result = ans1 / ans2;
		} else {
			double y = 8.0D / x;
			double xx = x - 2.356194491D;
			double y2 = y * y;
			double ans1 = 1.0D + y2 * (0.00183105D + y2 * (-0.00003516396496D + y2 * (0.000002457520174D + y2 * -0.000000240337019D)));
			double ans2 = 0.04687499995D + y2 * (-0.0002002690873D + y2 * (0.000008449199096D + y2 * (-0.00000088228987D + y2 * 0.000000105787412D)));
			result = Math.sqrt(0.636619772D / x) * ((x < 0.0D)
					? Math.cos(xx) * ans1 + y * Math.sin(xx) * ans2
					: Math.cos(xx) * ans1 - y * Math.sin(xx) * ans2);
		}
		return result;
	}

	/**
	 * Takes x and an order, both required; the long cast truncates the order, so 2.7 acts as 2.
	 * Each function has its own range check that pushes error 12; only the K and Y cases need x >
	 * 0, and K also caps x at 741.
	 */
	private void evalBessel(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 2) {
			this.setErrorCode((short) 7);
			return;
		}
		double x = 0.0D;
		double a = 0.0D;
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if (FormulaUtil.isErrorToken(tokenType)) {
				this.setErrorCode(tokenType);
				return;
			}
			if (this.handleSpecialOperand(tokenType, opcode)) {
				return;
			}
			double val = this.toNumber(token);
			if (Double.isNaN(val)) {
				return;
			}
			if (i == 0) {
				x = val;
			} else {
				a = val;
			}

		}

		// The count is checked after the loop, so a bad first argument reports its own error
		// before error 9.
		if (size < 2) {
			this.setErrorCode((short) 9);
			return;
		}
		double newReal = 0.0D;
		switch (opcode) {
		case 776:
			if ((a < 0.0D) || (a > 10000001.0D)) {
				this.setErrorCode((short) 12);
				return;
			}
			newReal = this.besselJ(x, (long) a);
			break;
		case 778:
			if ((x <= 0.0D) || (a < 0.0D) || (a > 10000001.0D)) {
				this.setErrorCode((short) 12);
				return;
			}
			newReal = this.besselY(x, (long) a);
			break;
		case 775:
			if ((a < 0.0D) || (a > 10000001.0D)) {
				this.setErrorCode((short) 12);
				return;
			}
			newReal = this.besselI(x, (long) a);
			break;
		case 777:
			if ((x <= 0.0D) || (x > 741.0D) || (a < 0.0D) || (a > 9.223372036854776E18D)) {
				this.setErrorCode((short) 12);
				return;
			}
			newReal = this.besselK(x, (long) a);
		}
		this.setNumber(newReal);
	}

	/**
	 * x = 0 gives 1 for order 0 and 0 otherwise. Orders 0 and 1 use the direct approximations,
	 * order 0 being even in x and order 1 odd.
	 */
	private double besselI(double x, long n) {
		if (x == 0.0D) {
			if (n == 0L) {
				return 1.0D;
			}
			return 0.0D;
		}
		double sgn = 1.0D;
		if (n == 0L) {
			if (x < 0.0D) {
				x = -x;
			}
			return this.besselI0Pos(x);
		}
		if (n == 1L) {
			if (x < 0.0D) {
				return -this.besselI1Pos(-x);
			}
			return this.besselI1Pos(x);
		}

		// Higher orders work on |x| and restore the sign for odd orders at the end.
		if (x < 0.0D) {
			x = -x;
			sgn = -1.0D;
		}
		// downward recurrence, rescaled to stay in range
		double y = 2.0D / x;
		// Starting order is 2 x (floor(sqrt(40n)) + n), well above n; for n = 2 that is 2 x (8 +
		// 2) = 20. The loop runs I(k-1) = I(k+1) + (2k/x) I(k) from a trial value of 1.
		long kk = ((long) Math.sqrt(n * 40.0D) + n) * 2L;
		double bi = 1.0D;
		double bs = 0.0D;
		double bip = 0.0D;
		long k = kk;
		for (; k >= 1L; --k) {
			double bim = bip + k * y * bi;
			// Values above 1e10 scale all carried values by 1e-10 so the unnormalized sequence
			// cannot overflow; the final ratio is unchanged.
			if (Math.abs(bim) > 10000000000.0D) {
				bs *= 1.0E-010D;
				bim *= 1.0E-010D;
				bi *= 1.0E-010D;
			}
			bip = bi;
			bi = bim;
			// bs keeps the unnormalized value of order n.
			if (k == n)
				bs = bip;
		}
		double result;
		// After the loop bi holds the unnormalized order-0 value, so bs / bi times the
		// approximated order-0 value gives order n.
		if (n % 2L == 0L)
			result = bs * this.besselI0Pos(x) / bi;
		else {
			result = sgn * bs * this.besselI0Pos(x) / bi;
		}
		if (Double.isInfinite(result) || (result != result)) {
			return (0.0D / 0.0D);
		}
		return result;
	}

	/**
	 * Order-0 approximation for any sign of x, with the same coefficients as besselI0Pos; the
	 * large branch works on |x|. Used by besselK0.
	 */
	private double besselI0(double x) {
		double ax = Math.abs(x);
		double result;
		if (ax < 3.75D) {
			double y = x / 3.75D;
			y *= y;
			result = 1.0D + y * (3.5156229D + y * (3.0899424D + y * (1.2067492D + y * (0.2659732D + y * (0.0360768D + y * 0.0045813D)))));
		} else {
			double y = 3.75D / ax;
			result = 0.39894228D + y * (0.01328592D + y * (0.00225319D + y * (-0.00157565D + y * (0.00916281D + y * (-0.02057706D + y * (0.02635537D + y * (-0.01647633D + y * 0.00392377D)))))));
			result *= Math.exp(ax) / Math.sqrt(ax);
		}
		return result;
	}

	/**
	 * Order-1 form for any sign of x: computed on |x| and negated for negative x. Used by
	 * besselK1.
	 */
	private double besselI1(double x) {
		double ax = Math.abs(x);
		double result;
		if (ax < 3.75D) {
			double y = x / 3.75D;
			y = y * y;
			result = ax * (0.5D + y * (0.87890594D + y * (0.51498869D + y * (0.15084934D + y * (0.02658733D + y * (0.00301532D + y * 0.00032411D))))));
		} else {
			double y = 3.75D / ax;
			result = 0.39894228D + y * (-0.03988024D + y * (-0.00362018D + y * (0.00163801D + y * (-0.01031555D + y * (0.02282967D + y * (-0.02895312D + y * (0.01787654D + y * -0.00420059D)))))));
			result *= Math.exp(ax) / Math.sqrt(ax);
		}
		return ((x < 0.0D) ? -result : result);
	}

	/**
	 * Same shape as besselI: exact values at x = 0, direct approximations for orders 0 and 1, and
	 * |x| with a sign fix for odd orders.
	 */
	private double besselJ(double x, long n) {
		if (x == 0.0D) {
			if (n == 0L) {
				return 1.0D;
			}
			return 0.0D;
		}
		double sgn = 1.0D;
		if (n == 0L) {
			if (x < 0.0D) {
				x = -x;
			}
			return this.besselJ0Pos(x);
		}
		if (n == 1L) {
			if (x < 0.0D) {
				return -this.besselJ1Pos(-x);
			}
			return this.besselJ1Pos(x);
		}

		if (x < 0.0D) {
			x = -x;
			sgn = -1.0D;
		}
		double bj0;
		// When x exceeds the order, J(j+1) = (2j/x) J(j) - J(j-1) is run upward from orders 0 and
		// 1; otherwise the downward path below is used.
		if (x > n) {
			// upward recurrence
			double y = 2.0D / x;
			double bjm = this.besselJ0Pos(x);
			bj0 = this.besselJ1Pos(x);
			for (long j = 1L; j <= n - 1L; ++j) {
				double bjp = j * y * bj0 - bjm;
				bjm = bj0;
				bj0 = bjp;
			}

		} else {
			// downward recurrence, normalized by the even-order sum
			boolean jsum = false;
			double y = 2.0D / x;
			// Even starting order ((floor(sqrt(40n)) + n) / 2) x 2; for n = 2 that is (8 + 2) / 2
			// x 2 = 10.
			long m = (int) (((int) Math.sqrt(n * 40L) + n) / 2L) * 2;
			double bj0sum = 0.0D;
			double bj1sum = 0.0D;
			double bjp = 0.0D;
			bj0 = 1.0D;
			double bj1 = 0.0D;
			for (long j = m; j >= 1L; --j) {
				double bjm = j * y * bj0 - bjp;
				if (Math.abs(bjm) > 10000000000.0D) {
					bjm *= 1.0E-010D;
					bj0 *= 1.0E-010D;
					bj1 *= 1.0E-010D;
					bj0sum *= 1.0E-010D;
				}
				bjp = bj0;
				bj0 = bjm;
				// jsum alternates starting false, so bj0sum collects the values of even order,
				// down to order 0.
				if (jsum) {
					bj0sum += bj0;
				}
				jsum = !(jsum);
				// bj1 records the unnormalized value of order n.
				if (j == n) {
					bj1 = bjp;
				}
			}

			// Twice the even-order sum minus the order-0 term is the normalizing total, because J0
			// plus twice the sum of the higher even orders equals 1; dividing by it scales bj1 to
			// the true value.
			bj0sum = 2.0D * bj0sum - bj0;
			bj0 = bj1 / bj0sum;
		}
		if (n % 2L != 0L) {
			bj0 *= sgn;
		}
		// Overflow is reported as NaN.
		if (Double.isInfinite(bj0)) {
			bj0 = Double.NaN;
		}
		return bj0;
	}

	/**
	 * Order-0 approximation for any sign of x, used by besselY0; the large branch works on |x|.
	 */
	private double besselJ0(double x) {
		double result;
		double ax = Math.abs(x);
		if (ax < 8.0D) {
			double y = x * x;
			double ans1 = 57568490574.0D + y * (-13362590354.0D + y * (651619640.7D + y * (-11214424.18D + y * (77392.33017D + y * -184.9052456D))));
			double ans2 = 57568490411.0D + y * (1029532985.0D + y * (9494680.718D + y * (59272.64853D + y * (267.8532712D + y * 1.0D))));
			result = ans1 / ans2;
		} else {
			double z = 8.0D / ax;
			double y = z * z;
			double xx = ax - 0.785398164D;
			double ans1 = Math.cos(xx) * (1.0D + y * (-0.001098628627D + y * (0.00002734510407D + y * (-0.000002073370639D + y * 0.0000002093887211D))));
			double ans2 = -0.01562499995D + y * (0.0001430488765D + y * (-0.000006911147651D + y * (0.0000007621095161D + y * -0.0000000934935152D)));
			result = Math.sqrt(0.636619772D / ax) * (ans1 - z * Math.sin(xx) * ans2);
		}
		return result;
	}

	/**
	 * Odd in x: the small branch keeps the factor x, and the large branch negates its result for
	 * negative x.
	 */
	private double besselJ1(double x) {
		double result;
		double ax = Math.abs(x);
		if (ax < 8.0D) {
			double y = x * x;
			double ans1 = x * (72362614232.0D + y * (-7895059235.0D + y * (242396853.1D + y * (-2972611.439D + y * (15704.48260D + y * -30.16036606)))));
			double ans2 = 144725228442.0D + y * (2300535178.0D + y * (18583304.74D + y * (99447.43394D + y * (376.9991397D + y * 1.0D))));
			result = ans1 / ans2;
		} else {
			double z = 8.0D / ax;
			double y = z * z;
			double xx = ax - 2.356194491D;
			double ans1 = 1.0D + y * (0.00183105D + y * (-0.00003516396496D + y * (0.000002457520174D + y * -0.000000240337019D)));
			double ans2 = 0.04687499995D + y * (-0.0002002690873D + y * (0.000008449199096D + y * (-0.00000088228987D + y * 0.000000105787412D)));
			result = Math.sqrt(0.636619772D / ax) * (Math.cos(xx) * ans1 - z * Math.sin(xx) * ans2);
			if (x < 0)
				result = -result;
		}
		return result;
	}

	/**
	 * Runs K(i+1) = K(i-1) + (2i/x) K(i) upward from orders 0 and 1; evalBessel ensures 0 < x <=
	 * 741 first. An infinite step returns NaN at once.
	 */
	private double besselK(double x, long n) {
		if (n == 0L)
			return this.besselK0(x);
		if (n == 1L) {
			return this.besselK1(x);
		}
		double y = 2.0D / x;
		double bk0 = this.besselK0(x);
		double bk1 = this.besselK1(x);
		for (int i = 1; i < n; ++i) {
			double bk2 = bk0 + i * y * bk1;
			bk0 = bk1;
			bk1 = bk2;
			if (Double.isInfinite(bk2)) {
				return (0.0D / 0.0D);
			}
		}
		return bk1;
	}

	/**
	 * Up to 2 combines -ln(x/2) I0(x) with a polynomial in x^2/4; above 2 it is a polynomial in
	 * 2/x scaled by e^-x/sqrt(x).
	 */
	private double besselK0(double x) {
		double result;
		if (x <= 2.0D) {
			double y = x * x / 4.0D;
			result = -Math.log(x / 2.0D) * this.besselI0(x) + (-0.57721566D + y * (0.4227842D + y * (0.23069756D + y * (0.0348859D + y * (0.00262698D + y * (0.0001075D + y * 0.0000074D))))));
		} else {
			double y = 2.0D / x;
			result = Math.exp(-x) / Math.sqrt(x) * (1.25331414D + y * (-0.07832358D + y * (0.02189568D + y * (-0.01062446D + y * (0.00587872D + y * (-0.0025154D + y * 0.00053208D))))));
		}
		return result;
	}

	/**
	 * Order-1 form of besselK0 with the same split at 2, using besselI1 and a 1/x term.
	 */
	private double besselK1(double x) {
		double result;
		if (x <= 2.0D) {
			double y = x * x / 4.0D;
			result = Math.log(x / 2.0D) * this.besselI1(x) + 1.0D / x * (1.0D + y * (0.15443144D + y * (-0.67278579D + y * (-0.18156897D + y * (-0.01919402D + y * (-0.00110404D + y * -0.00004686D))))));
		} else {
			double y = 2.0D / x;
			result = Math.exp(-x) / Math.sqrt(x) * (1.25331414D + y * (0.23498619D + y * (-0.0365562D + y * (0.01504268D + y * (-0.00780353D + y * (0.00325614D + y * -0.00068245D))))));
		}
		return result;
	}

	/**
	 * Runs Y(i+1) = (2i/x) Y(i) - Y(i-1) upward from orders 0 and 1; evalBessel requires x > 0, as
	 * the logarithms in besselY0 and besselY1 need it. An infinite step returns NaN.
	 */
	private double besselY(double x, long n) {
		if (n == 0L) {
			return this.besselY0(x);
		}
		if (n == 1L) {
			return this.besselY1(x);
		}
		double y = 2.0D / x;
		double by0 = this.besselY0(x);
		double by1 = this.besselY1(x);
		for (int i = 1; i < n; ++i) {
			double by2 = i * y * by1 - by0;
			if (Double.isInfinite(by2)) {
				return (0.0D / 0.0D);
			}
			by0 = by1;
			by1 = by2;
		}
		return by1;
	}

	/**
	 * Below 8 a rational part plus 0.636619772 x J0(x) ln x; from 8 on the coefficients of
	 * besselJ0Pos with the sine and cosine roles exchanged.
	 */
	private double besselY0(double x) {
		double result;
		if (x < 8.0D) {
			double y = x * x;
			double ans1 = -2957821389.0D + y * (7062834065.0D + y * (-512359803.6D + y * (10879881.29D + y * (-86327.92757D + y * 228.4622733D))));
			double ans2 = 40076544269.D + y * (745249964.8D + y * (7189466.438D + y * (47447.26470D + y * (226.1030244D + y * 1.0D))));
			result = ans1 / ans2 + 0.636619772D * besselJ0(x) * Math.log(x);
		} else {
			double z = 8.0D / x;
			double y = z * z;
			double xx = x - 0.785398164D;
			double ans1 = Math.sin(xx) * (1.0D + y * (-0.001098628627D + y * (0.00002734510407D + y * (-0.000002073370639D + y * 0.0000002093887211D))));
			double ans2 = -0.01562499995D + y * (0.0001430488765D + y * (-0.000006911147651D + y * (0.0000007621095161D + y * -0.00000009349451520D)));
			result = Math.sqrt(0.636619772D / x) * (ans1 + z * Math.cos(xx) * ans2);
		}
		return result;
	}

	/**
	 * Order-1 form of besselY0: below 8 it adds 0.636619772 x (J1(x) ln x - 1/x) to the rational
	 * part.
	 */
	private double besselY1(double x) {
		double result;
		if (x < 8.0D) {
			double y = x * x;
			double ans1 = x * (-4900604943000.0D + y * (1275274390000.0D + y * (-51534381390.0D + y * (734926455.1D + y * (-4237922.726D + y * 8511.937935)))));
			double ans2 = 24995805700000.D + y * (424441966400.D + y * (3733650367.0D + y * (22459040.02D + y * (102042.6050D + y * (354.9632885D + y)))));
			result = ans1 / ans2 + 0.636619772D * (besselJ1(x) * Math.log(x) - 1.0D / x);
		} else {
			double z = 8.0D / x;
			double y = z * z;
			double xx = x - 2.356194491D;
			double ans1 = Math.sin(xx) * (1.0D + y * (0.00183105D + y * (-0.00003516396496D + y * (0.000002457520174D + y * -0.000000240337019D))));
			double ans2 = 0.04687499995D + y * (-0.0002002690873D + y * (0.000008449199096D + y * (-0.00000088228987D + y * 0.000000105787412D)));
			result = Math.sqrt(0.636619772D / x) * (ans1 + z * Math.cos(xx) * ans2);
		}
		return result;
	}

	/**
	 * Writes a complex value as text. Zero gives "0", a part equal to 0 is left out, and an
	 * imaginary magnitude within 1e-15 of 1 is written as the bare suffix. Examples: (3, -1, "j")
	 * gives "3-j" and (0, 2, "i") gives "2i".
	 */
	private String formatComplex(double real, double imag, String suffix) {
		StringBuffer outputBuffer = new StringBuffer();
		if ((real == 0.0D) && (imag == 0.0D)) {
			outputBuffer.append('0');
		} else {
			if (real == 0.0D) {
				if (imag < 0.0D) {
					outputBuffer.append('-');
					imag = -imag;
				}
				if (Math.abs(imag - 1.0D) >= 1.0E-015D) {
					appendNumber(outputBuffer, imag);
				}
				outputBuffer.append(suffix);
			} else if (imag == 0.0D) {
				if (real < 0.0D) {
					outputBuffer.append('-');
					real = -real;
				}
				appendNumber(outputBuffer, real);
			} else {
				if (real < 0.0D) {
					outputBuffer.append('-');
					real = -real;
				}
				appendNumber(outputBuffer, real);
				if (imag > 0.0D)
					outputBuffer.append('+');
				else {
					outputBuffer.append('-');
				}
				imag = Math.abs(imag);
				if (Math.abs(imag - 1.0D) >= 1.0E-015D) {
					appendNumber(outputBuffer, imag);
				}
				outputBuffer.append(suffix);
			}
		}
		return outputBuffer.toString();
	}

	/**
	 * Takes real and imaginary numbers plus an optional third suffix text that may be empty, "i"
	 * or "j"; any other suffix pushes error 7. Fewer than two arguments push error 9 after the
	 * loop.
	 */
	private void evalComplexFromParts(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 3) {
			setErrorCode((short) 7);
			return;
		}
		String suffix = "i";
		double real;
		double imag;
		real = imag = 0.0D;
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}
			if (handleSpecialOperand(tokenType, opcode)) {
				return;
			}
			if (i < 2) {
				double value = toNumber(token);
				if (Double.isNaN(value)) {
					return;
				}
				if (i == 0) {
					real = value;
				} else {
					imag = value;
				}
			} else {
				String text = toText(token);
				if (text == null) {
					return;
				}
				if (text.equals("")) {
					continue;
				}
				if ((text.equals("i")) || (text.equals("j"))) {
					suffix = text;
					continue;
				}
				setErrorCode((short) 7);
				return;
			}
		}

		if (size < 2) {
			setErrorCode((short) 9);
			return;
		}
		String result = formatComplex(real, imag, suffix);
		if (result == null) {
			setErrorCode((short) 7);
			return;
		}
		setText(result);
	}

	/**
	 * Looks up both unit names in CriteriaMatcher.unitNames, each as an exact name or as a
	 * one-character prefix followed by a name; the prefix's character code is stored, 1 meaning
	 * none. Every entry is checked, so a later match overwrites an earlier one. Units in different
	 * rows, unknown units and prefixes lookupConstant rejects all push error 9.
	 */
	private void convertUnit(double value, String fromUnit, String toUnit) {
		// row, column and prefix of the source unit, then of the target unit
		int[] units = new int[6];
		units[0] = -1;
		units[1] = -1;
		units[2] = 1;
		units[3] = -1;
		units[4] = -1;
		units[5] = 1;
		int matrixRow = CriteriaMatcher.unitNames.length;
		for (int i = 0; i < matrixRow; ++i) {
			int matrixCol = CriteriaMatcher.unitNames[i].length;
			for (int k = 0; k < matrixCol; ++k) {
				// fromUnit.substring(1) and toUnit.substring(1) need at least one character;
				// evalConvert rejects empty unit text before calling.
				if (fromUnit.equals(CriteriaMatcher.unitNames[i][k])) {
					units[0] = i;
					units[1] = k;
					units[2] = 1;
				}
				else if (fromUnit.substring(1).equals(CriteriaMatcher.unitNames[i][k])) {
					units[0] = i;
					units[1] = k;
					units[2] = fromUnit.charAt(0);
				}
				if (toUnit.equals(CriteriaMatcher.unitNames[i][k])) {
					units[3] = i;
					units[4] = k;
					units[5] = 1;
				}
				else if (toUnit.substring(1).equals(CriteriaMatcher.unitNames[i][k])) {
					units[3] = i;
					units[4] = k;
					units[5] = toUnit.charAt(0);
				}
			}
		}
		if ((units[0] == -1) || (units[3] == -1) || (units[0] != units[3])) {
			setErrorCode((short) 9);
			return;
		}
		double base_convert_0 = 1.0D;
		double base_convert_1 = 1.0D;
		if (units[2] != 1) {
			base_convert_0 = lookupConstant(units[0], units[1], units[2]);
			if (Double.isNaN(base_convert_0)) {
				setErrorCode((short) 9);
				return;
			}
		}
		if (units[5] != 1) {
			base_convert_1 = lookupConstant(units[3], units[4], units[5]);
			if (Double.isNaN(base_convert_1)) {
				setErrorCode((short) 9);
				return;
			}
		}
		// Row 8 converts by formula keyed on columns. From column 0: to column 1 is v x 1.8 + 32,
		// to any other column v + 273.15. From column 1: (v - 32) x 0.555555555555556, plus 273.15
		// unless the target is column 0 or 1. From another column: v - 273.15 to column 0, (v -
		// 273.15) x 1.8 + 32 to column 1. Same-column pairs stay unchanged.
		if (units[0] == 8) {
			// temperatures are offset rather than scaled
			if (units[1] == 0) {
				if (units[4] != 0) {
					if (units[4] != 1)
						value += 273.15D;
					else {
						value = value * 1.8D + 32.0D;
					}
				}
			} else if (units[1] == 1) {
				if (units[4] == 0) {
					value = (value - 32.0D) * 0.555555555555556D;
				} else if (units[4] != 1)
					value = (value - 32.0D) * 0.555555555555556D + 273.15D;
			}
			else if (units[4] == 0) {
				value -= 273.15D;
			} else if (units[4] == 1) {
				value = (value - 273.15D) * 1.8D + 32.0D;
			}
			// Prefix multipliers are applied after the offset, as the ratio of source to target.
			value = value * (base_convert_0 / base_convert_1);
		} else {
			// Other rows scale through unitFactors and both prefixes: value x factor(from) x
			// prefix(from) / (factor(to) x prefix(to)). Example: value 2 with factors 1000 and 1
			// and no prefixes gives 2000.
			value = value * CriteriaMatcher.unitFactors[units[0]][units[1]] * base_convert_0
					/ (CriteriaMatcher.unitFactors[units[3]][units[4]] * base_convert_1);
		}

		setNumber(value);
	}

	/**
	 * Reads a number and two unit texts and hands them to convertUnit. All three are required;
	 * fewer, or an empty unit text, push error 9.
	 */
	private void evalConvert(ArrayList<CToken> args, short opcode) {
		int size = args.size();
		if (size > 3) {
			setErrorCode((short) 7);
			return;
		}

		double value = 0.0D;
		String fromUnit = null;
		String toUnit = null;
		for (int i = 0; i < size; ++i) {
			CToken token = args.get(i);
			short tokenType = token.getType();
			if (FormulaUtil.isErrorToken(tokenType)) {
				setErrorCode(tokenType);
				return;
			}
			if (handleSpecialOperand(tokenType, opcode)) {
				return;
			}
			if (i == 0) {
				value = toNumber(token);
				if (Double.isNaN(value)) {
					return;
				}
			} else {
				String str = toText(token);
				if (str == null) {
					return;
				}
				if (i == 1)
					fromUnit = str;
				else {
					toUnit = str;
				}
			}
		}

		// size is tested first, so fromUnit and toUnit are set when their lengths are read.
		if ((size < 3) || (fromUnit.length() == 0) || (toUnit.length() == 0)) {
			setErrorCode((short) 9);
			return;
		}
		convertUnit(value, fromUnit, toUnit);
	}

	/**
	 * (e^x + e^-x)/2 from a single power; with no bound check a large |x| gives infinity.
	 */
	private double cosh(double x) {
		double a = Math.pow(2.718281828459045D, x);
		return ((a + 1.0D / a) / 2.0D);
	}

	/**
	 * Writes a number in radix 2, 8 or 16 by opcode through toBaseString, with an optional digit
	 * count; without one it stays NaN, meaning no padding. Out-of-range values or counts push
	 * error 12. Examples: 10 with opcode 745 gives "1010"; -1 with 746 gives "FFFFFFFFFF".
	 */
	private void evalDecimalToBase(ArrayList<CToken> args, short opcode) {
		int outputRadix;
		int size = args.size();
		if (size > 2)
			setErrorCode((short) 7);
		else if (size == 0)
			setErrorCode((short) 9);
		else {
			outputRadix = (opcode == 747) ? 8 : ((opcode == 745) ? 2 : 16);

			double value = 0.0D;
			double outPlace = (0.0D / 0.0D);
			for (int i = 0; i < size; ++i) {
				CToken token = args.get(i);
				short tokenType = token.getType();
				if (FormulaUtil.isErrorToken(tokenType)) {
					this.setErrorCode(tokenType);
					return;
				}
				if (this.handleSpecialOperand(tokenType, opcode)) {
					return;
				}
				double val = this.toNumber(token);
				if (Double.isNaN(val)) {
					return;
				}
				if (i == 0) {
					value = val;
				} else {
					outPlace = val;
				}
			}

			String outVal = this.toBaseString(value, outputRadix,
					outPlace);
			if (outVal != null)
				this.setText(outVal);
			else
				this.setErrorCode((short) 12);
		}
	}

	/**
	 * Routes a function id to its handler, which checks its own argument count; an id not listed
	 * here pushes nothing.
	 */
	public void dispatch(short funcID, ArrayList<CToken> args) {
		switch (funcID) {
		case 740: // BinToDec
		case 773: // OctToDec
		case 753: // HexToDec
			this.evalBaseToDecimal(args, funcID);
			break;
		case 741: // BinToOct
		case 772: // OctToBin
		case 774: // OctToHex
		case 742: // BinToHex
		case 752: // HexToBin
		case 754: // HexToOct
			this.evalBaseConvert(args, funcID);
			break;
		case 743:
			this.evalComplexFromParts(args, funcID);
			break;
		case 744:
			this.evalConvert(args,funcID);
			break;
		case 745: // DecToBin
		case 746: // DecToHex
		case 747: // DecToOct
			this.evalDecimalToBase(args, funcID);
			break;
		case 748:
			this.evalCompareEqual(args, funcID);
			break;
		case 749:
			this.evalLogDifference(args, funcID);
			break;
		case 750:
			this.evalComplement(args, funcID);
			break;
		case 751:
			this.evalCompareGreaterEqual(args, funcID);
			break;
		case 755: // IMABS
		case 756: // IMAGINARY
		case 757: // IMARGUMENT
		case 758: // IMCONJUGATE
		case 759: // IMCOS
		case 761: // IMEXP
		case 762: // IMLN
		case 763: // IMLOG10
		case 764: // IMLOG2
		case 767: // IMREAL
		case 768: // IMSIN
		case 769: // IMSQRT
			this.evalComplexPart(args, funcID);
			break;
		case 765: // IMPOWER
			this.evalComplexPower(args, funcID);
			break;
		case 760: // IMDIV
		case 770: // IMSUB
			this.evalComplexArith(args, funcID);
			break;
		case 766: // IMPRODUCT
		case 771: // IMSUM
			this.evalComplexSum(args, funcID);
			break;
		case 775: // BESSELI
		case 776: // BESSELJ
		case 777: // BESSELK
		case 778: // BESSELY
			this.evalBessel(args,funcID);
			break;
		default:
			break;
		}
	}
}
