/*
 * passThrough returns its input. computeStiffness multiplies mass by twice the square root, so (2,
 * 4) gives 8.
 */
package spring.util.physics;

public class SpringCurves {
    public static double passThrough(double damp) {
        return damp;
    }

    public static double computeStiffness(double mass, double cyclesPerSecond) {
        return mass * (Math.sqrt(cyclesPerSecond) * 2.0);
    }
}
