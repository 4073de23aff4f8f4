/*
 * Supplies the starting x and the values RootSolver drives toward its target.
 */
package app.math.solver;

public interface RootFunction {
    double initialGuess();
    double evaluate(double x);
}
