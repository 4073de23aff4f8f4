/*
 * Declares a formula object that holds a byte stack, a CToken array and a computed value with its
 * type and string form. It also holds an int formula type, an index, int flags, and markers for
 * whether it was recalculated or needs calculating.
 */
package emo.interfaces.ss;

import app.calc.function.FormulaCalculator;

import emo.ss.calc.parser.token.CToken;

public interface SheetFormula {

	byte[] getStack();

	Object getValue();

	void  setRecalculated(boolean b);

	boolean hasRecalculated();

	int getFormulaType();

	CToken[] getTokenArray();

	void setNeedCalculate(boolean b);

	void setStack(byte[] content);

	void setValue(Object val);

	void setTokenArray(CToken[] tok);

	void setFlag(int flag);

	void clearFlag(int desc);

	int getIndex();

	/**
	 * Boolean overload of setFlag, alongside the one-argument setFlag and clearFlag.
	 */
	void setFlag(boolean istrue, final int desc);

	void setIndex(int names_index);

	void setFormulaType(int type);

	boolean getFlag(int f);

	void setValueForCalc(Object cellValue, Object parameters, FormulaCalculator calculator);

	Object clone();

	boolean needCalculate();

	String getValueString();

	int getValueType();
}
