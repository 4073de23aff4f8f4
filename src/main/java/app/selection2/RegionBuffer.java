/*
 * Holds an empty int[0][0] coordinate table and an empty rectangle array until callers assign
 * others.
 */
package app.selection2;

import com.android.java.awt.Rectangle;

import java.lang.reflect.Array;

public class RegionBuffer {

    public int[][] coordinates;
    public Rectangle[] regions;

    public RegionBuffer() {
        coordinates = (int[][]) Array.newInstance(Integer.TYPE, 0, 0);
        regions = new Rectangle[0];
    }
}
