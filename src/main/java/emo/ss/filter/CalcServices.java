/*
 * Hands out one shared set of formula objects per application. The first getter call creates a
 * CalcState, registers it as a MainApp service and runs init, and each getter then fills its own
 * field on demand. The parser, evaluator, calculator, recalculator and dependency helper are built
 * only together, by CalcState.initialize, which links them to one another. The array-formula,
 * sort, builder and multi-calculation objects are created one at a time. reset clears the parser
 * and calculator in place, while release unregisters the state and, once refCount is back at zero,
 * tears down the static tables that init set up.
 */
package emo.ss.filter;

import app.formula.FormulaBuilder;
import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaEvaluator2;
import app.calc.function.FormulaText;
import app.formula.parser.FormulaParser2;
import emo.main.MainApp;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.ArrayFormula;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.funcs.Sort;

public class CalcServices {
    /**
     * Number of states registered by getHolder and not yet released. Static setup runs when it
     * leaves zero, and teardown runs when release brings it back to zero.
     */
    private static int refCount;
    /**
     * While this is non-zero, init skips CToken.init and release skips CToken.dispose, so this
     * class neither initialises nor disposes CToken.
     */
    private static int keepTokens;

    /**
     * Synchronized on the class so that concurrent first calls cannot both find no service and
     * register two states. init runs only on the branch that registers a new state, which keeps
     * refCount equal to the number of registrations.
     */
    private static synchronized CalcState getHolder() {
        CalcState holder = (CalcState) MainApp.getInstance().getService(CalcState.class);
        if (holder == null) {
            holder = new CalcState();
            MainApp.getInstance().registerService(CalcState.class, holder);
            init();
        }
        return holder;
    }

    /**
     * Created on first request and kept until release drops the whole state; reset and initialize
     * leave it alone.
     */
    public static ArrayFormula getArrayFormula() {
        CalcState holder = getHolder();
        if (holder.arrayFormula == null) {
            holder.arrayFormula = new ArrayFormula();
        }
        return holder.arrayFormula;
    }

    /**
     * A null engine triggers initialize, which rebuilds the parser, evaluator, calculator,
     * recalculator and dependency helper together. The calculator returned is therefore already
     * wired to its recalculator.
     */
    public static FormulaCalculator getCalcEngine() {
        CalcState holder = getHolder();
        if (holder.engine == null) {
            holder.initialize();
        }
        return holder.engine;
    }

    /**
     * Checks its own field but shares initialize with getCalcEngine, getRecalcEngine and
     * getKernel, so whichever of the four is asked first builds all of them.
     */
    public static DepUtil getDepUtil() {
        CalcState holder = getHolder();
        if (holder.depUtil == null) {
            holder.initialize();
        }
        return holder.depUtil;
    }

    public static MultiCalculationSupport getMultiCalc() {
        CalcState holder = getHolder();
        if (holder.multiCalc == null) {
            holder.multiCalc = new MultiCalculationSupport();
        }
        return holder.multiCalc;
    }

    public static Recalculator getRecalcEngine() {
        CalcState holder = getHolder();
        if (holder.recalc == null) {
            holder.initialize();
        }
        return holder.recalc;
    }

    public static Sort getSort() {
        CalcState holder = getHolder();
        if (holder.sort == null) {
            holder.sort = new Sort();
        }
        return holder.sort;
    }

    /**
     * The builder is not part of initialize, so it is created here on its own and reset does not
     * touch it.
     */
    public static FormulaBuilder getBuilder() {
        CalcState holder = getHolder();
        if (holder.builder == null) {
            holder.builder = new FormulaBuilder();
        }
        return holder.builder;
    }

    /**
     * Returns the parser that initialize hands to the evaluator, which is the same instance the
     * calculator evaluates through.
     */
    public static FormulaParser2 getKernel() {
        CalcState holder = getHolder();
        if (holder.kernel == null) {
            holder.initialize();
        }
        return holder.kernel;
    }

    /** Makes sure the calc objects exist (registered and built) before a formula is evaluated directly. */
    public static void prepare() {
        // Goes through getHolder, so calling this before any getter also registers the state and
        // runs init.
        CalcState holder = getHolder();
        if (holder.engine == null) {
            holder.initialize();
        }
    }

    /**
     * Synchronized like getHolder, its only caller, and runs once per newly registered state. Only
     * the first reference sets up the CToken, builder and array-formula statics.
     */
    private static synchronized void init() {
        if (refCount == 0) {
            if (keepTokens == 0) {
                CToken.init();
            }
            FormulaBuilder.initStatics();
            ArrayFormula.noOpInit();
        }

        refCount++;
    }

    /**
     * Clears the kernel and engine of the registered state; a state whose engine was never built
     * (made by a getter such as getSort) has nothing to clear.
     */
    public static void reset() {
        // Looks the state up directly instead of through getHolder, so resetting never registers a
        // new state or increments refCount.
        CalcState holder = (CalcState) MainApp.getInstance().getService(CalcState.class);
        if (holder != null) {
            holder.clear();
        }
    }

    /**
     * Unregisters the state under the same class lock as getHolder. The early return means
     * refCount falls only once per registered state, and the next getter afterwards builds a fresh
     * CalcState and runs init again.
     */
    public static void release() {
        synchronized (CalcServices.class) {
            if (MainApp.getInstance().getService(CalcState.class) == null) {
                return;
            }
            MainApp.getInstance().registerService(CalcState.class, null);
            refCount--;
            // Last release: drop the formula text cache and the builder and array-formula statics,
            // and dispose CToken unless keepTokens is set.
            if (refCount == 0) {
                FormulaText.clearCache();
                FormulaBuilder.clearStatics();
                ArrayFormula.noOp();
                if (keepTokens == 0) {
                    CToken.dispose();
                }
            }
        }
    }

    /**
     * Per-application holder of calc objects; each field stays null until the matching getter or
     * initialize creates it.
     */
    private static class CalcState {
        private FormulaParser2 kernel;
        private FormulaBuilder builder;
        private FormulaEvaluator2 loader;
        private FormulaCalculator engine;
        private Recalculator recalc;
        private DepUtil depUtil;
        private Sort sort;
        private MultiCalculationSupport multiCalc;
        private ArrayFormula arrayFormula;

        CalcState() {
        }

        /**
         * Resets the existing objects rather than replacing them, so the instances handed out
         * earlier by the getters are still the ones this state holds.
         */
        void clear() {
            // initialize builds kernel and engine together, so both are there or neither is.
            if (kernel != null) {
                kernel.clear();
                engine.reset();
            }
        }

        /**
         * Objects are built in the order their constructor arguments require: parser, then
         * evaluator, then calculator, then dependency helper and recalculator. The back links from
         * evaluator to calculator, from calculator to recalculator and from dependency helper to
         * recalculator are set afterwards, once their targets exist. Calling this again replaces
         * all of these objects.
         */
        void initialize() {
            kernel = new FormulaParser2();
            loader = new FormulaEvaluator2(kernel);
            engine = new FormulaCalculator(loader);
            loader.setCalcContext(engine);
            depUtil = new DepUtil();
            recalc = new Recalculator(engine, depUtil);
            engine.setRecalcContext(recalc);
            depUtil.setDepTracker(recalc);
        }
    }
}
