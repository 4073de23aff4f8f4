package emo.ss1.data;

/**
 * Mutable double result of a formula. The evaluator pools these and rewrites value in place, so a
 * holder stays valid only until the next evaluation; clone keeps a value.
 */
public final class EDouble extends Number implements Cloneable {
    public double value;

    public EDouble(double value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public Object clone() {
        return new EDouble(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
