/*
 * Searches for an x where a RootFunction's value lies within tolerance of a target y, either
 * inline through solve or on its own thread through run, which also paces each evaluation.
 * initialize evaluates the guess, bracketSearch probes around it, and solve then moves among
 * scanBracket, bisect, inverseInterpolate and extrapolate by the mode code each returns. Every
 * probe passes through evaluatePoint, which counts it, records its x as the result and tests
 * convergence. It then lets a mode-specific updateBracket method reorder bestX/bestY and
 * prevX/prevY and choose the next mode.
 */
package app.math.solver;

import emo.commonkit.number.NumberUtil;

public class RootSolver extends Thread {

    // Codes used both as search modes and as results of evaluatePoint; 0 keeps searching, -1 stops.
    private static final int EXP_BISECT    = 0;
    private static final int EXP_INTERPOL  = 1;
    private static final int EXP_EXPAND    = 2;
    private static final int EXP_FALSI     = 3;
    private static final int EXP_BINARY    = 4;
    private static final int EXP_SECANT    = 5;

    /**
     * Counts evaluatePoint calls since initialize; once it reaches maxIterations evaluatePoint
     * returns -1, which ends each otherwise endless search loop.
     */
    protected int    iterations;
    /**
     * x of the latest evaluation, converged or not; getResult returns it.
     */
    private double result;
    private double target;
    private double tolerance;
    private int    elapsed;
    private double prevX;
    private double prevY;
    private double bestX;
    private double bestY;
    /**
     * Inverse-interpolation nodes and coefficients, with nine entries so index 8 can hold the last
     * node before hc wraps.
     */
    private double xHistory[];
    private double yHistory[];

    boolean   finished;
    private boolean   converged;
    /**
     * Read in throttle: a pending request becomes paused, and the worker waits on this object
     * while paused stays true.
     */
    private boolean   pauseRequested;
    private boolean   paused;
    /**
     * Set only by run, so solve called directly never sleeps or pauses.
     */
    private boolean   running;
    private long      startTime;
    private long      lastTime;

    private final int             maxIterations;
    private RootFunction          function;

    public RootSolver(RootFunction function, double targetY, int maxIterations, double tolerance)
    {
        this.function       = function;
        this.target         = targetY;
        this.maxIterations   = maxIterations;
        this.tolerance = tolerance;
    }

    /**
     * Probes in sixteen-step rounds around prevX, scaled by the gap to bestX. With a gap of 1 it
     * tries prevX+0.5, +0.25, +0.125 and +0.0625, then +2, +4, +8 and +16, then both sets
     * subtracted; each later round divides the near steps and multiplies the far steps by 16.
     */
    private int scanBracket()
    {
        double span = bestX - prevX;
        double nearStep = 0.0;
        double deltaStep = span * 2.0;
        double initialStep    = span / 2.0;
        double farStep = 0.0;
        double eH = 0.0;

        while(true)
        {
            // four groups of four probes: near right, far right, near left, far left
            for(int pattern = 0; pattern < 16; ++pattern)
            {
                int side = pattern >>> 2;
                int probe = pattern & 3;
                if((side % 2) == 0)
                {
                    if(probe == 0)
                    {
                        nearStep = initialStep;
                    } else
                    {
                        nearStep /= 2.0;
                    }
                } else
                if(probe == 0)
                {
                    farStep = deltaStep;
                } else
                {
                    farStep *= 2.0;
                }

                switch(side)
                {
                case 0:
                    eH = prevX + nearStep;
                    break;
                case 1:
                    eH = prevX + farStep;
                    break;
                case 2:
                    eH = prevX - nearStep;
                    break;
                case 3:
                    eH = prevX - farStep;
                    break;
                }
                eH = snapValue(eH);
                double y = function.evaluate(eH);
                int ret = evaluatePoint(eH, y, EXP_FALSI);
                if(ret != 0) {
                    return ret;
                }
            }
            initialStep   /= 16.0;
            deltaStep   *= 16.0;
        }
    }

    /**
     * Evaluates the midpoint of bestX and prevX; updateBracketIllinois returns EXP_SECANT on each
     * path, so a valid y hands over to inverseInterpolate unless the search ends.
     */
    private int bisect()
    {
        while(true)
        {
            double xb = (bestX + prevX) * 0.5;
            xb = snapValue(xb);
            double yb = function.evaluate(xb);
            int ret = evaluatePoint(xb, yb, EXP_BINARY);
            if(ret != 0) {
                return ret;
            }
        }
    }

    /**
     * Sleeps 10 ms when more than 20 ms passed since the last resume, otherwise pads to 30 ms (5
     * ms of work sleeps 25 ms). A pause request instead waits on this monitor, and startTime is
     * reset so timing restarts after resuming; interrupts are ignored.
     */
    private synchronized void throttle()
    {
        try {
            if (pauseRequested)
            {
                paused = true;
            } else {
                lastTime = System.currentTimeMillis();
                elapsed = (int)(lastTime - startTime);
                int tick = elapsed > 20 ? 10 : 30 - elapsed;
                sleep(tick);
            }
            for (; paused; wait());
            startTime = System.currentTimeMillis();
        } catch (InterruptedException ignore) { ; }
    }

    /**
     * For scanBracket: a y straddling the target with prevY splits the pair into best (the closer)
     * and prev, then bisection follows. A closer non-straddling y becomes best and goes to inverse
     * interpolation if ratio is at most 0.9 (y 1, prevY 4, target 0 gives 0.25), otherwise to
     * extrapolation; any other y returns 0 and scanning continues.
     */
    private int updateBracketSecant(double x, double y)
    {
        if(bracketsTarget(y, prevY, target))
        {
            if(isCloser(y, prevY, target))
            {
                bestX = x;
                bestY = y;
            } else
            {
                bestX = prevX;
                bestY = prevY;
                prevX = x;
                prevY   = y;
            }
            return EXP_BINARY;
        } else
        if(isCloser(y, prevY, target))
        {
            bestX = x;
            bestY = y;
            return !(ratio(y, prevY, target) <= 0.90000000000000002D) ? EXP_EXPAND : EXP_SECANT;
        } else
        {
            return EXP_BISECT;
        }
    }

    /**
     * For bisect: keeps the closer point in best, and keeps a straddling pair when y and prevY
     * straddle the target; returns EXP_SECANT on each path.
     */
    private int updateBracketIllinois(double x, double y)
    {
        if(bracketsTarget(y, prevY, target))
        {
            if(isCloser(y, prevY, target))
            {
                bestX = x;
                bestY = y;
                return EXP_SECANT;
            }
            bestX = prevX;
            bestY = prevY;
        } else
        if(isCloser(y, bestY, target))
        {
            prevX = bestX;
            prevY = bestY;
            bestX = x;
            bestY = y;
            return EXP_SECANT;
        }
        prevX = x;
        prevY   = y;
        return EXP_SECANT;
    }

    /**
     * For inverseInterpolate. With a straddling pair, a y that improves on a best already within
     * 1% of prev's distance continues interpolating (0), while other points reorder the pair and
     * go to bisection. Without a straddle, a better y restarts interpolation, a y over 1000 times
     * farther than best extrapolates, a y on best's side scans and one across from best bisects.
     */
    private int updateBracketRevert(double x, double y)
    {
        if(bracketsTarget(prevY, bestY, target))
        {
            if(isCloser(y, bestY, target) && ratio(bestY, prevY, target) <= 0.01D)
            {
                if (!bracketsTarget(y, prevY, target)){
                    prevX = bestX;
                    prevY   = bestY;
                }
                bestX = x;
                bestY = y;
                return EXP_BISECT;
            }
            if(bracketsTarget(y, prevY, target))
            {
                if(isCloser(y, prevY, target))
                {
                    bestX = x;
                    bestY = y;
                    return EXP_BINARY;
                }
                bestX = prevX;
                bestY = prevY;
            } else
            if(isCloser(y, bestY, target))
            {
                prevX = bestX;
                prevY   = bestY;
                bestX = x;
                bestY   = y;
                return EXP_BINARY;
            }
        } else
        {
            if(isCloser(y, bestY, target))
            {
                prevX = bestX;
                prevY = bestY;
                bestX = x;
                bestY = y;
                return EXP_SECANT;
            }
            if(ratio(y, bestY, target) > 1000D)
            {
                return EXP_EXPAND;
            }
            if(!bracketsTarget(y, bestY, target))
            {
                prevX = bestX;
                prevY   = bestY;
                bestX = x;
                return EXP_FALSI;
            }
        }
        prevX = x;
        prevY   = y;
        return EXP_BINARY;
    }

    /**
     * For extrapolate: a closer y becomes best and moves on to interpolation for a ratio up to
     * 0.9; it keeps extrapolating if the pair still does not straddle, else it bisects. A worse y
     * across the target from best becomes prev for bisection, and one on best's side leads to
     * scanning.
     */
    private int updateBracketSwap(double x, double y)
    {
        if(isCloser(y, bestY, target))
        {
            prevX = bestX;
            prevY = bestY;
            bestX = x;
            bestY = y;
            if(ratio(y, prevY, target) <= 0.90000000000000002D)
            {
                return EXP_SECANT;
            }
            if(!bracketsTarget(prevY, bestY, target))
            {
                return EXP_BISECT;
            }
        } else
        if(bracketsTarget(y, bestY, target))
        {
            prevX = x;
            prevY   = y;
        } else
        {
            prevX = bestX;
            prevY   = bestY;
            bestX = x;
            return EXP_FALSI;
        }
        return EXP_BINARY;
    }

    /**
     * For bracketSearch: works like updateBracketSecant, except that any closer non-straddling y
     * goes to inverse interpolation.
     */
    private int updateBracketRegulaFalsi(double x, double y)
    {
        if(bracketsTarget(y, prevY, target))
        {
            if(isCloser(y, prevY, target))
            {
                bestX = x;
                bestY = y;
            } else
            {
                bestX = prevX;
                bestY = prevY;
                prevX = x;
                prevY = y;
            }
            return EXP_BINARY;
        } else
        if(isCloser(y, prevY, target))
        {
            bestX = x;
            bestY = y;
            return EXP_SECANT;
        } else
        {
            return EXP_BISECT;
        }
    }

    private int evaluatePoint(double x, double y, int exp)
    {
        result = x;
        iterations++;

        boolean valid = NumberUtil.isValidNumber(y);
        int ret = 0;
        int outcome = -1;
        // An invalid y is handled by the calling mode: it ends the search from initialize and is
        // skipped by bracketSearch and scanBracket. It sends extrapolate to scanning, and bisect
        // or inverseInterpolate to extrapolation.
        if (!valid)
        {
            switch(exp)
            {
            default:
                ret = EXP_EXPAND;
                break;

            case 0:
                finished = true;
                ret = -1;
                break;

            case 1:
            case 3:
                break;

            case EXP_EXPAND:
                ret = EXP_FALSI;
                break;
            }
        }
        else if (Math.abs(y - target) <= tolerance)
        {
            converged = true;
        }
        else
        {
            switch(exp)
            {
            case 1:
                ret = updateBracketRegulaFalsi(x, y);
                break;

            case 2:
                ret = updateBracketSwap(x, y);
                break;

            case 3:
                ret = updateBracketSecant(x, y);
                break;

            case 4:
                ret = updateBracketIllinois(x, y);
                break;

            case 5:
                ret = updateBracketRevert(x, y);
                break;

            default:
                ret = -1;
                break;
            }
        }
        // Convergence or the iteration limit overrides ret with finished and -1, so at most
        // maxIterations evaluations run.
        if (!converged && iterations < maxIterations) {
            if (running) {
                throttle();
                // If finished is true after throttle, -1 is returned instead of ret.
                if (finished) return outcome;
            }
            outcome = ret;
        }
        else {
            finished = true;
        }
        return outcome;
    }

    /**
     * Inverse interpolation by continued fraction: x is treated as a function of y, reciprocal
     * differences go to xHistory, node y values go to yHistory, and the fraction is evaluated at
     * the target. The first pass is a secant step: best (1, 2), prev (3, 6) and target 0 give
     * coefficient 2 and x = 1 - 2/2 = 0.
     */
    private int inverseInterpolate()
    {

        int hc = 0;
        double xPrevAfterStep = 0.0;

        while(true)
        {
            if(hc == 0)
            {
                xHistory[0] = bestX;
                yHistory[0] = bestY;
                yHistory[1] = prevY;
                xPrevAfterStep = prevX;
                hc = 1;
            }
            // A gap below the smallest normal double would divide by zero, so the mode switches to
            // scanning.
            for(int step = 0; step < hc; ++step)
            if(Math.abs(xPrevAfterStep - xHistory[step]) < 2.2250738585072E-308D)
            {
                return EXP_FALSI;
            } else
            {
                xPrevAfterStep = (yHistory[hc] - yHistory[step]) / (xPrevAfterStep - xHistory[step]);
                xPrevAfterStep = roundIfNear(xPrevAfterStep);
            }

            xHistory[hc] = xPrevAfterStep;
            for(int step = hc - 1; step >= 0; --step)
            {
                if(Math.abs(xPrevAfterStep) < 2.2250738585072E-308D)
                    return EXP_FALSI;
                xPrevAfterStep = xHistory[step] - (yHistory[step] - target) / xPrevAfterStep;
            }

            xPrevAfterStep = snapValue(xPrevAfterStep);
            yHistory[++hc] = function.evaluate(xPrevAfterStep);
            int result = evaluatePoint(xPrevAfterStep, yHistory[hc],EXP_SECANT);
            if(result != 0)
            {
                return result;
            }
            // Once hc reaches 8 it wraps to 0, and the fraction is rebuilt from best and prev.
            hc &= 7;
        }
    }

    /**
     * Steps past best away from prev at 2, 4, then 8 times their distance, staying at 8; best 5
     * and prev 4 give 7 first. best and prev are re-read on each pass.
     */
    private int extrapolate()
    {
        int iStep = 2;
        while(true)
        {
            double x = snapValue(bestX + iStep * (bestX - prevX));
            double y = function.evaluate(x);
            int result = evaluatePoint(x, y, EXP_EXPAND);
            if(result != 0)
            {
                return result;
            }
            if(iStep < 8)
            {
                iStep <<= 1;
                continue;
            }
        }
    }

    /**
     * Distance of value from secondBound relative to firstBound's: ratio(1, 4, 0) is 0.25.
     */
    private static double ratio(double value, double firstBound, double secondBound)
    {
        return Math.abs((value - secondBound) / (firstBound - secondBound));
    }

    /**
     * evaluatePoint marks finished when the guess already converges, gives an invalid y, or the
     * limit is 1 or less; the history arrays are made only when the search goes on.
     */
    private void initialize()
    {
        finished  = false;
        converged = false;
        double x = function.initialGuess();
        double y      = function.evaluate(x);
        iterations     = 0;
        prevX   = x;
        prevY     = y;

        evaluatePoint(prevX, prevY,EXP_BISECT);
        if (finished) {
            return;
        }
        xHistory = new double[9];
        yHistory = new double[9];
    }

    /**
     * Probes around prevX scaled by its magnitude (1 when prevX is 0): prevX 100 tries 101, 99,
     * 100.5 and 99.5, then 102, 98, 100.25 and 99.75, so each round one pair doubles outward and
     * one halves inward.
     */
    private int bracketSearch()
    {
        double eB  = prevX != 0.0? prevX : 1.0;
        double eBStep = eB * 0.01D;
        double y_b_step     = eBStep / 2D;
        for(;;)
        {
            y_b_step *= 2D;
            eBStep /= 2D;
            for(int step = 0; step < 4; ++step)
            {
                switch(step)
                {
                case 0:
                    eB = prevX + y_b_step;
                    break;

                case 1:
                    eB = prevX - y_b_step;
                    break;

                case 2:
                    eB = prevX + eBStep;
                    break;

                case 3:
                    eB = prevX - eBStep;
                    break;
                }
                eB = snapValue(eB);
                double yb = function.evaluate(eB);
                int result = evaluatePoint(eB, yb, EXP_INTERPOL);
                if(result != 0)
                {
                    return result;
                }
            }
        }
    }

    /**
     * True when value is strictly nearer boundB than boundA is. With boundB beyond both, order
     * decides (target 10, value 8, boundA 5 gives true); otherwise distances are compared.
     */
    private static boolean isCloser(double value, double boundA, double boundB)
    {
        double max = Math.max(value, boundA);
        if(boundB >= max)
            return boundA < value;
        if(boundB <= Math.min(value, boundA))
            return boundA > value;
        else
            return Math.abs(value - boundB) < Math.abs(boundA - boundB);
    }

    /**
     * True when value and bound lie on opposite sides of yTarget or either equals it.
     */
    private static boolean bracketsTarget(double value, double bound, double yTarget)
    {
        return Math.signum(value - yTarget) * Math.signum(bound - yTarget) <= 0.0D;
    }

    /**
     * Keeps probes finite by mapping infinities to ±Double.MAX_VALUE, and takes the nearest
     * integer when NumberUtil.difference reports no difference from it.
     */
    private static double snapValue(double x0)
    {
        if (Double.isInfinite(x0)) {
            return x0 > 0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
        }
        double xPrevAfterStep = Math.rint(x0);
        if (NumberUtil.difference(x0, xPrevAfterStep) == 0.d) {
            return xPrevAfterStep;
        }
        return x0;
    }

    /**
     * Snaps to the nearest nonzero integer within a relative 1e-10, so 2.99999999999 becomes 3.0;
     * values rounding to 0 stay as they are.
     */
    private double roundIfNear(double value)
    {
        double rounded = Math.rint(value);
        if (rounded != 0 && Math.abs(value - rounded) < Math.abs(rounded) * 1.0E-10) return rounded;
        else return value;
    }

    public double getResult()
    {
        return result;
    }

    public boolean isConverged()
    {
        return converged;
    }

    @Override
    public void run()
    {
        running = true;
        startTime = System.currentTimeMillis();
        solve();
    }

    /**
     * Mode codes map to methods: EXP_FALSI scans, EXP_SECANT interpolates, EXP_BINARY bisects and
     * EXP_EXPAND extrapolates; any other code ends the search.
     */
    public void solve() {

        initialize();
        if(finished) return;
        int result = bracketSearch();
        while(result != -1)
        {
            switch(result)
            {
            default:
                result = -1;

                break;

            case 3:
                result = scanBracket();
                break;

            case 5:
                result = inverseInterpolate();
                break;

            case 4:
                result = bisect();
                break;

            case 2:
                result = extrapolate();
                break;
            }
        }

    }
}
