package com.syrotro.io.model;

/**
 * Names the bits of a cloud file's action set (FileModel.CloudInfo) for the log: each bit as
 * "0x" and its hexadecimal value.
 */
public class ActionFlagNames {

    public static String flagName(int flag) {
        return "0x" + Integer.toHexString(flag);
    }

    /**
     * The set bits of actions, lowest first, e.g. 0b1010 gives "[0x2, 0x8]".
     */
    public static String flagNames(int actions) {
        StringBuilder names = new StringBuilder("[");
        for (int bit = 0; bit < 32; bit++) {
            int flag = 1 << bit;
            if ((actions & flag) != 0) {
                if (names.length() > 1) {
                    names.append(", ");
                }
                names.append(flagName(flag));
            }
        }
        return names.append("]").toString();
    }
}
