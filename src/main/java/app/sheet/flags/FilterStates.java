/*
 * Two integer codes for a filter state: on and off.
 */
package app.sheet.flags;

public class FilterStates {
    public static int STATE_ON = 1;
    public static int STATE_OFF = 2;

}
