/*
 * Evaluates the built-in field formula functions: calcFunction takes a numeric function id and the
 * argument tokens, then routes them to one private handler per function. The handlers turn
 * arguments into numbers with FieldKit.getDouble, where NaN marks a token that has no numeric
 * value. They report their outcome by pushing a number, a boolean, a token or error code 7 onto
 * FieldCalc. The ids follow the order of FieldKit's name table, and FieldKit.getFunctionType
 * produces them from function names.
 */
package emo.wp.funcs.field.formula;

import java.util.ArrayList;

import app.calc.function.FunctionUtil;

import emo.ss.calc.parser.token.CToken;

/**
 * 计算函数
 */
public class FieldFunction {

	/**
	 * 执行函数
	 * @param function 函数类型
	 * @param parameters 构成函数的参数
	 */
	static void calcFunction(short function, ArrayList<CToken> parameters) {
		// Ids 1 to 18 follow the order of FieldKit's name table, so 7 (IF) goes to iff and 8 (INT)
		// goes to rint. An id outside that range matches no case and pushes nothing.
		switch (function) {
			case 1:
				abs(parameters);
				break;
			case 2:
				and(parameters);
				break;
			case 3:
				average(parameters);
				break;
			case 4:
				count(parameters);
				break;
			case 5:
				defined(parameters);
				break;
			case 6:
				logfalse(parameters);
				break;
			case 7:
				iff(parameters);
				break;
			case 8:
				rint(parameters);
				break;
			case 9:
				max(parameters);
				break;
			case 10:
				min(parameters);
				break;
			case 11:
				mod(parameters);
				break;
			case 12:
				not(parameters);
				break;
			case 13:
				or(parameters);
				break;
			case 14:
				product(parameters);
				break;
			case 15:
				round(parameters);
				break;
			case 16:
				sign(parameters);
				break;
			case 17:
				sum(parameters);
				break;
			case 18:
				logtrue(parameters);
				break;
		}
	}

	/**
	 * ABS函数
	 * @param parameters 构成函数的参数
	 */
	private static void abs(ArrayList<CToken> parameters) {
		// Only the first token is read; if it is not numeric, error 7 is pushed instead of a
		// result.
		double x = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(x)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		FieldCalc.pushResult(Math.abs(x));
	}

	/**
	 * AND函数
	 * @param parameters 构成函数的参数
	 */
	private static void and(ArrayList<CToken> parameters) {
		// Operands are checked in order, so a non-numeric first operand returns the error without
		// reading the second. The second is still read and checked when the first is already
		// false. Any nonzero value counts as true, e.g. 0.5 and -3 give true.
		double oper1 = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(oper1)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		boolean x = oper1 != 0;
		double oper2 = FieldKit.getDouble(parameters.get(1));
		if (Double.isNaN(oper2)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		boolean y = oper2 != 0;
		FieldCalc.pushBoolean(x && y);
	}

	/**
	 * AVERAGE函数
	 * @param parameters 构成函数的参数
	 */
	private static void average(ArrayList<CToken> parameters) {
		// Non-numeric tokens are skipped and do not count toward the denominator: for 4, a
		// non-numeric token and 8, sum is 12 and denominator is 2, giving 6.
		int count = parameters.size();
		double sum = 0;
		int denominator = 0;
		for (int i = 0; i < count; i++) {
			double operand = FieldKit.getDouble(parameters.get(i));
			if (!Double.isNaN(operand)) {
				sum += operand;
				denominator++;
			}
		}

		FieldCalc.pushResult(sum / denominator);
	}

	/**
	 * COUNT函数
	 * @param parameters 构成函数的参数
	 */
	private static void count(ArrayList<CToken> parameters) {
		// Counts only tokens that getDouble turns into a number, so three arguments with one token
		// that maps to NaN give 2.
		int count = parameters.size();
		int numOfValue = 0;
		for (int i = 0; i < count; i++) {
			double operand = FieldKit.getDouble(parameters.get(i));
			if (!Double.isNaN(operand)) {
				numOfValue++;
			}
		}

		FieldCalc.pushResult(numOfValue);
	}

	/**
	 * DEFINED函数
	 * @param parameters 构成函数的参数
	 */
	private static void defined(ArrayList<CToken> parameters) {
	}

	/**
	 * IF函数
	 * @param parameters 构成函数的参数
	 */
	private static void iff(ArrayList<CToken> parameters) {
		// The condition is true when it is nonzero. The chosen branch token itself is pushed, not
		// its numeric value, so the result keeps that token's type.
		double orig = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(orig)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		boolean condition = orig != 0;
		CToken true_value = parameters.get(1);
		CToken false_value = parameters.get(2);
		FieldCalc.push(condition ? true_value : false_value);
	}

	/**
	 * FALSE函数
	 * @param parameters 构成函数的参数
	 */
	private static void logfalse(ArrayList<CToken> parameters) {
		// The argument list is ignored and a constant is pushed.
		FieldCalc.pushBoolean(false);
	}

	/**
	 * TRUE函数
	 * @param parameters 构成函数的参数
	 */
	private static void logtrue(ArrayList<CToken> parameters) {
		// As in logfalse, any arguments are ignored.
		FieldCalc.pushBoolean(true);
	}

	/**
	 * MAX函数
	 * @param parameters 构成函数的参数
	 */
	private static void max(ArrayList<CToken> parameters) {
		// Starting from negative infinity lets the first numeric operand replace it. Unlike sum,
		// any non-numeric operand ends the whole call with error 7.
		int count = parameters.size();
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < count; i++) {
			double operand = FieldKit.getDouble(parameters.get(i));
			if (Double.isNaN(operand)) {
				FieldCalc.pushError((short) 7);
				return;
			}
			if (operand > max) {
				max = operand;
			}
		}

		FieldCalc.pushResult(max);
	}

	/**
	 * MIN函数
	 * @param parameters 构成函数的参数
	 */
	private static void min(ArrayList<CToken> parameters) {
		// Mirrors max: it starts from positive infinity and pushes error 7 at the first
		// non-numeric operand.
		int count = parameters.size();
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < count; i++) {
			double operand = FieldKit.getDouble(parameters.get(i));
			if (Double.isNaN(operand)) {
				FieldCalc.pushError((short) 7);
				return;
			}
			if (operand < min) {
				min = operand;
			}
		}

		FieldCalc.pushResult(min);
	}

	/**
	 * MOD函数
	 * @param parameters 构成函数的参数
	 */
	private static void mod(ArrayList<CToken> parameters) {
		double dividend = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(dividend)) {
			FieldCalc.pushError((short) 7);
			return;
		}

		double divisor = FieldKit.getDouble(parameters.get(1));
		if (Double.isNaN(divisor)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		// This floor-based remainder takes the sign of the divisor. For -7 and 3, floor(-2.333) is
		// -3 and -7 - 3*(-3) gives 2, where Java's % operator would give -1.
		FieldCalc.pushResult(dividend - divisor * Math.floor(dividend / divisor));
	}

	/**
	 * NOT函数
	 * @param parameters 构成函数的参数
	 */
	private static void not(ArrayList<CToken> parameters) {
		// The value becomes a boolean before it is negated, so 0 pushes true and 2.5 pushes false.
		double orig = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(orig)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		boolean operand = orig != 0;
		FieldCalc.pushBoolean(!operand);
	}

	/**
	 * OR函数
	 * @param parameters 构成函数的参数
	 */
	private static void or(ArrayList<CToken> parameters) {
		// Uses the same order as and: both operands must be numeric, even when the first already
		// makes the result true.
		double oper1 = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(oper1)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		boolean x = oper1 != 0;
		double oper2 = FieldKit.getDouble(parameters.get(1));
		if (Double.isNaN(oper2)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		boolean y = oper2 != 0;
		FieldCalc.pushBoolean(x || y);
	}

	/**
	 * PRODUCT函数
	 * @param parameters 构成函数的参数
	 */
	private static void product(ArrayList<CToken> parameters) {
		// Non-numeric tokens are skipped rather than treated as zero, so 2, a non-numeric token
		// and 5 give 10.
		int count = parameters.size();
		double product = 1;
		for (int i = 0; i < count; i++) {
			double operand = FieldKit.getDouble(parameters.get(i));
			if (!Double.isNaN(operand)) {
				product *= operand;
			}
		}

		FieldCalc.pushResult(product);
	}

	/**
	 * INT函数
	 * @param parameters 构成函数的参数
	 */
	private static void rint(ArrayList<CToken> parameters) {
		double operand = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(operand)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		// The int cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2 rather than -3.
		FieldCalc.pushResult((int)operand);
	}

	/**
	 * ROUND函数
	 * @param parameters 构成函数的参数
	 */
	private static void round(ArrayList<CToken> parameters) {
		double operand = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(operand)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		// The second argument is the rounding order passed straight to FunctionUtil.round; both
		// arguments must be numeric.
		double order = FieldKit.getDouble(parameters.get(1));
		if (Double.isNaN(order)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		FieldCalc.pushResult(FunctionUtil.round(operand, order));
	}

	/**
	 * SIGN函数
	 * @param parameters 构成函数的参数
	 */
	private static void sign(ArrayList<CToken> parameters) {
		double operand = FieldKit.getDouble(parameters.get(0));
		if (Double.isNaN(operand)) {
			FieldCalc.pushError((short) 7);
			return;
		}
		int ret;
		// Negative zero fails both comparisons and gives 0.
		if (operand > 0) {
			ret = 1;
		} else if (operand < 0) {
			ret = -1;
		} else {
			ret = 0;
		}
		FieldCalc.pushResult(ret);
	}

	/**
	 * SUM函数
	 * @param parameters 构成函数的参数
	 */
	private static void sum(ArrayList<CToken> parameters) {
		int count = parameters.size();
		double sum = 0;
		// Non-numeric tokens add nothing instead of raising an error, unlike in max and min.
		for (int i = 0; i < count; i++) {
			double operand = FieldKit.getDouble(parameters.get(i));
			if (!Double.isNaN(operand)) {
				sum += operand;
			}
		}

		FieldCalc.pushResult(sum);
	}

}
