/*
 * Four tracking states, listed from immutable through stable and dynamic to untrackable.
 */
package sun.java2d;

public enum StateTrackable$State {
    IMMUTABLE,

    STABLE,

    DYNAMIC,

    UNTRACKABLE
}
