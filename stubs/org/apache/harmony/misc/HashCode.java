package org.apache.harmony.misc;

/**
 * Stand-in for Apache Harmony's HashCode (no registry serves it): builds one hash code from a
 * sequence of values, each step multiplying the running code by 31 and adding the value's hash.
 */
public final class HashCode {

    private int hashCode = 1;

    public HashCode append(int value) {
        hashCode = 31 * hashCode + value;
        return this;
    }

    public HashCode append(long value) {
        return append(Long.hashCode(value));
    }

    public HashCode append(float value) {
        return append(Float.floatToIntBits(value));
    }

    public HashCode append(double value) {
        return append(Double.doubleToLongBits(value));
    }

    public HashCode append(boolean value) {
        return append(value ? 1231 : 1237);
    }

    public HashCode append(Object value) {
        return append(value == null ? 0 : value.hashCode());
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
