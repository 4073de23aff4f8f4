package app.calc.function;

import emo.ss.calc.parser.token.CToken;

import java.util.ArrayList;

/**
 * Functions with ids from 1000 on. None is in the function table, so a formula can only hold one
 * read from a file; it evaluates to #NAME?, as any unknown function does.
 */
public class ExtendedOps {
    private final FormulaEvaluator2 context;

    public ExtendedOps(FormulaEvaluator2 context) {
        this.context = context;
    }

    public void dispatch(short id, ArrayList<CToken> args) {
        context.pushError((short) 11);
    }
}
