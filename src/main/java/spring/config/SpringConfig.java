/*
 * Static tuning values the package can change: three int and one long timing value, plus two float
 * factors.
 */
package spring.config;

public class SpringConfig {

    static int longTimeoutMs = 180000;
    static int shortTimeoutMs = 2300;
    static int maxTimeoutMs = 12000;

    static long idleTimeoutMs = 700;

    static float stretchFactor = 1.5f;

    static float bounceFactor = 2f;
}
