/*
 * Builds clip shapes for a random strip dissolve: a band of the segmenter's width or height is cut
 * into equal strips, the strip order is shuffled, and the strips are dealt out to an array of
 * GeneralPath objects. createPaths gives disjoint groups, while createClampedPaths gives growing,
 * cumulative groups that end in the whole rectangle. Both read the width and height set by the
 * constructor or setSize, and both overwrite the shared shuffledIndices field.
 */
package emo.pg.animatic;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.GeneralPath;

/**
 * segmenter of paths.
 *
 */
public class PathSegmenter {

    private int width;
    private int height;

    private int[] shuffledIndices;

    public PathSegmenter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Direction 10 stacks horizontal strips down from rect.y, and direction 5 lines vertical
     * strips up across from rect.x; any other value returns an array of nulls. count must be
     * positive, or h % count throws.
     */
    public GeneralPath[] createPaths(int direction, int count, Rectangle rect) {
        if (rect == null) {
            return null;
        }
        GeneralPath[] paths = new GeneralPath[count];
        switch (direction) {
            case 10: {
                int h = height * 3 / 4;
                // Rounds h down to a multiple of count so every path gets the same n strips.
                // Example: height 400 and count 7 give h 300, then 294, so n is 42 and the strip
                // size is 400/294, about 1.36. If count exceeds h, h becomes 0 and every path
                // stays empty.
                h -= h % count;
                int n = h / count;
                float size = (float) height / h;
                shuffledIndices = shuffle(h);
                for (int i = 0, k = 0; i < count; i++) {
                    paths[i] = new GeneralPath();
                    for (int j = 0; j < n; j++) {
                        float y = rect.y + shuffledIndices[k++] * size;
                        // Strips span the segmenter's full width, not rect.width.
                        paths[i].append(new Rectangle2D.Float(rect.x, y, width, size), false);
                    }
                }
                break;
            }
            case 5: {
                int h = width * 3 / 5;
                h -= h % count;
                int n = h / count;
                float size = (float) width / h;
                shuffledIndices = shuffle(h);
                for (int i = 0, k = 0; i < count; i++) {
                    paths[i] = new GeneralPath();
                    for (int j = 0; j < n; j++) {
                        float x = rect.x + shuffledIndices[k++] * size;
                        paths[i].append(new Rectangle2D.Float(x, rect.y, size, height), false);
                    }
                }
                break;
            }

        }
        return paths;
    }

    /**
     * Creates n cumulative paths; each path also contains the segments of the previous one.
     */
    public GeneralPath[] createClampedPaths(int direction, int n, Rectangle rect) {
        GeneralPath[] paths = new GeneralPath[n];
        switch (direction) {
            case 10: {
                int h = height * 3 / 4;
                int count = n;
                // Capping count at h keeps at least one strip per path.
                if (n > h) {
                    count = h;
                }
                h -= h % count;
                int perPath = h / count;
                float size = (float) height / h;
                shuffledIndices = shuffle(h);
                for (int i = 0, k = 0; i < count; i++) {
                    if (i > 0) {
                        // Copying the previous path makes each step include every strip shown so
                        // far.
                        paths[i] = new GeneralPath(paths[i - 1]);
                    } else {
                        paths[i] = new GeneralPath();
                    }
                    for (int j = 0; j < perPath; j++) {
                        float y = rect.y + shuffledIndices[k++] * size;
                        paths[i].append(new Rectangle2D.Float(rect.x, y, width, size), false);
                    }
                }
                if (n > h) {
                    // spread the built paths over the whole array when n is larger than h
                    float times = (float) h / n;
                    // Runs from the top down because each slot copies a slot at or below its own
                    // index, which has not yet been overwritten. Example: h 3 and n 6 give times
                    // 0.5, which fills the slots with built paths 0, 0, 1, 1, 2, 2.
                    for (int i = n - 1; i >= 0; i--) {
                        paths[i] = paths[(int) (i * times)];
                    }
                }
                break;
            }
            case 5: {
                int h = width * 3 / 5;
                int count = n;
                if (n > h) {
                    count = h;
                }
                h -= h % count;
                int perPath = h / count;
                float size = (float) width / h;
                shuffledIndices = shuffle(h);
                for (int i = 0, k = 0; i < count; i++) {
                    if (i > 0) {
                        paths[i] = new GeneralPath(paths[i - 1]);
                    } else {
                        paths[i] = new GeneralPath();
                    }
                    for (int j = 0; j < perPath; j++) {
                        float x = rect.x + shuffledIndices[k++] * size;
                        paths[i].append(new Rectangle2D.Float(x, rect.y, size, height), false);
                    }
                }
                if (n > h) {
                    // spread the built paths over the whole array when n is larger than h
                    float times = (float) h / n;
                    for (int i = n - 1; i >= 0; i--) {
                        paths[i] = paths[(int) (i * times)];
                    }
                }
                break;
            }
        }
        // the last path covers the whole rectangle
        paths[n - 1] = new GeneralPath(rect);
        return paths;
    }

    /**
     * Shuffles indices
     */
    public int[] shuffle(int n) {
        shuffledIndices = new int[n];
        for (int i = 0; i < n; i++) {
            shuffledIndices[i] = i;
        }
        for (int i = 0; i < n; i++) {
            // Each position is swapped with a random position anywhere in the array, so the result
            // is always a permutation of 0 to n-1; an n of 0 gives an empty array.
            int j = (int) (Math.random() * n);
            int t = shuffledIndices[j];
            shuffledIndices[j] = shuffledIndices[i];
            shuffledIndices[i] = t;
        }
        return shuffledIndices;
    }

    /**
     * Affects only paths created after the call.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }



}
