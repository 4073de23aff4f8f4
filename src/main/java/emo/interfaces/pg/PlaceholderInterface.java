/*
 * Declares an empty interface with no members, usable only as a type.
 */
package emo.interfaces.pg;

public interface PlaceholderInterface {
}
