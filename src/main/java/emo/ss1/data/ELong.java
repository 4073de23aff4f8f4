package emo.ss1.data;

/**
 * Mutable whole-number result of a formula. The evaluator pools these and rewrites value in place,
 * so a holder stays valid only until the next evaluation; clone keeps a value.
 */
public final class ELong extends Number implements Cloneable {
    public long value;

    public ELong(long value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public Object clone() {
        return new ELong(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
