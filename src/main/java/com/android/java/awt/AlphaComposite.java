/*
 * Holds one of twelve compositing rules with an extra source alpha in 0..1, validated once at
 * construction and not changed after. The factories share the SrcOver instance for SRC_OVER at
 * full alpha and build a new object otherwise; equality is by rule and alpha, so separately built
 * instances still compare equal.
 */
package com.android.java.awt;

/**
 * The Porter-Duff rules, with an extra alpha applied to the source before combining.
 */
public final class AlphaComposite implements Composite {
    public static final int CLEAR = 1;
    public static final int SRC = 2;
    public static final int SRC_OVER = 3;
    public static final int DST_OVER = 4;
    public static final int SRC_IN = 5;
    public static final int DST_IN = 6;
    public static final int SRC_OUT = 7;
    public static final int DST_OUT = 8;
    public static final int DST = 9;
    public static final int SRC_ATOP = 10;
    public static final int DST_ATOP = 11;
    public static final int XOR = 12;

    public static final AlphaComposite SrcOver = new AlphaComposite(SRC_OVER, 1.0f);
    /** Same as {@link #SrcOver}. */
    public static final AlphaComposite f = SrcOver;

    private final int rule;
    private final float extraAlpha;

    private AlphaComposite(int rule, float alpha) {
        // The range check relies on the rules being numbered 1 through 12 without gaps, so a new
        // rule must keep that numbering.
        if (rule < CLEAR || rule > XOR) {
            throw new IllegalArgumentException("unknown composite rule");
        }
        if (alpha < 0.0f || alpha > 1.0f) {
            throw new IllegalArgumentException("alpha value out of range");
        }
        this.rule = rule;
        this.extraAlpha = alpha;
    }

    public static AlphaComposite getInstance(int rule) {
        // Only SRC_OVER at alpha 1 is shared; any other rule gets a fresh instance on each call.
        return rule == SRC_OVER ? SrcOver : new AlphaComposite(rule, 1.0f);
    }

    public static AlphaComposite getInstance(int rule, float alpha) {
        // Alpha exactly 1.0 goes through getInstance(int), so getInstance(SRC_OVER, 1.0f) returns
        // SrcOver; an alpha outside 0..1 throws in the constructor.
        return alpha == 1.0f ? getInstance(rule) : new AlphaComposite(rule, alpha);
    }

    /** Same as {@link #getInstance(int, float)}. */
    public static AlphaComposite d(int rule, float alpha) {
        return getInstance(rule, alpha);
    }

    /** Same as {@link #getInstance(int, float)}. */
    public static AlphaComposite create(int rule, float alpha) {
        return getInstance(rule, alpha);
    }

    /** Same as {@link #getInstance(int, float)}. */
    public static AlphaComposite alpha(int rule, float alpha) {
        return getInstance(rule, alpha);
    }

    public int getRule() {
        return rule;
    }

    public float getAlpha() {
        return extraAlpha;
    }

    /** This rule with another extra alpha. */
    public AlphaComposite derive(float alpha) {
        // Returns this when the alpha is unchanged, so no object is built.
        return extraAlpha == alpha ? this : getInstance(rule, alpha);
    }

    /** Same as {@link #derive(float)}. */
    public AlphaComposite a(float alpha) {
        return derive(alpha);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AlphaComposite)) {
            return false;
        }
        AlphaComposite ac = (AlphaComposite) obj;
        return rule == ac.rule && extraAlpha == ac.extraAlpha;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(extraAlpha) * 31 + rule;
    }
}
