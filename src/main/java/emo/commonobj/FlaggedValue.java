/*
 * Pairs an on/off flag with a nullable Integer value.
 */
package emo.commonobj;

public class FlaggedValue {

    public boolean enabled;

    public Integer value;
}
