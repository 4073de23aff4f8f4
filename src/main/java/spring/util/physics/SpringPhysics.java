/*
 * computeDamping returns mass·√stiffness/2.2. computeFrequency returns 0 when stiffness ≤
 * damping²; otherwise, for example, (10, 1) gives √9/2π/2.5 ≈ 0.19.
 */
package spring.util.physics;

public class SpringPhysics {
    public static double computeDamping(double stiffness, double mass) {
        return mass * Math.sqrt(stiffness) / 2.2;
    }

    public static double computeFrequency(double stiffness, double damping) {
        double beta = damping * damping;
        if (stiffness <= beta) {
            return 0;
        }
        return Math.sqrt(stiffness - beta) / (2 * Math.PI) / 2.5;
    }
}
