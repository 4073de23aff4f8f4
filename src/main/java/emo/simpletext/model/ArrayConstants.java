/*
 * Zero-length char and short arrays; having no elements to change, each can be shared.
 */
package emo.simpletext.model;

/** Shared empty arrays. */
public final class ArrayConstants {

    public static final char[] emptyChars = new char[0];

    public static final short[] emptyShorts = new short[0];

    private ArrayConstants() {
    }
}
