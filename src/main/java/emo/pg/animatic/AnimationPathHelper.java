/*
 * Supplies precomputed geometry and timing for slide animation playback. loadAnimationData fills
 * five static tables from a serialized raw resource. getShapes and getScaledShapes turn those
 * tables, or PathSegmenter output for types 28 and 29, into per-frame clip shapes in a 100×100
 * unit box, scale them into the target bounds, and keep results in the hashtable from
 * Projector.getFrameCache. computePoints, getPathPoints, samplePathPoints and resamplePoints
 * produce flat x,y arrays of motion positions, and getInterpolator caches the Android
 * interpolators used by the timed variants. getSlideObjects puts a slide's objects, plus its
 * master's for type 4 slides, into play order with play layers. The table-reading methods index
 * fields that stay null until loadAnimationData runs, and clearCache sets them back to null.
 */
package emo.pg.animatic;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import app.editor.ShapeObject;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.syrotro.office.base.R;

import emo.commonkit.FillPaintKit;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.SolidObject;
import emo.main.MainTool;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;

import java.io.ObjectInputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AnimationPathHelper {
    /**
     * Per-id flat x,y point lists, returned by getAnimationPoints; loadAnimationData may densify
     * each list when interpolationSteps is above zero.
     */
    private static transient float[][] pointData = null;
    /**
     * Per-type path command bytes that getScaledShapes pairs with floatPointData rows.
     */
    private static transient byte[][][] maskData = null;
    /**
     * Created lazily and shared by types 28 and 29 in both shape builders; each use calls setSize
     * first, so no size carries over between calls.
     */
    private static transient PathSegmenter pathGenerator;
    /**
     * Per-type coordinate rows. For types 23, 24 and 30, row 0 is a header (piece count at [0][0],
     * then sizes) and rows 1 onward hold rectangle origins as x,y pairs.
     */
    private static transient float[][][] floatPointData = null;
    /**
     * Per-type command byte rows for the getShapes default branch; row 0 from index 2 onward holds
     * segment-index thresholds choosing which row applies.
     */
    private static transient byte[][][] flagData = null;
    /**
     * Per-type coordinate arrays, one per frame segment, read by the getShapes default branch.
     */
    private static transient float[][][] segmentData = null;
    private static transient Class selfClass = null;
    /**
     * Keyed by the value getInterpolator derives from id and factor; null entries are stored as
     * well.
     */
    private static HashMap<Integer, Interpolator> interpolatorCache = null;
    /**
     * Number of points inserted between each pair of consecutive points when pointData is loaded;
     * at zero the lists are used as read.
     */
    private static int interpolationSteps = 0;
    /**
     * The reflective GeneralPath constructor found by getPathConstructor, looked up once and
     * reused.
     */
    private static transient Constructor pathConstructor;

    private AnimationPathHelper() {
    }

    /**
     * Resets the loaded tables and the interpolator cache; the next getAnimationPoints call
     * reloads the tables. pathGenerator, pathConstructor and the projector's frame cache are left
     * as they are.
     */
    public static void clearCache(){
        pointData = null;
        maskData = null;
        floatPointData = null;
        flagData = null;
        segmentData = null;
        if(interpolatorCache != null){
            interpolatorCache.clear();
            interpolatorCache = null;
        }
    }

    /**
     * Returns num frame shapes for an effect type fitted into bounds. Results are cached under
     * type + 10000 in the projector's frame table, so a later call with the same type gets the
     * cached shapes regardless of the bounds it passes.
     */
    public static Shape[] getShapes(int type, int num, Rectangle bounds) {
        Shape[] shapes = null;
        Hashtable shared = Projector.getFrameCache();
        if (shared == null) {
            // When the projector returns no table, a fresh one is built and handed to
            // Projector.setSharedSlideActions.
            shared = new Hashtable();
            Projector.setSharedSlideActions(shared);
        }

        int k = type + 10000;
        shapes = (Shape[]) shared.get(k);
        // A cached array shorter than num is dropped and rebuilt; an equal one is returned as is;
        // a longer one is thinned below.
        if (shapes != null)
            if (shapes.length < num)
                shared.remove(k);
            else {
                if (shapes.length == num)
                    return shapes;

                // Example: 36 cached frames, num 10 gives ratio 3.6 and picks 0, 3, 7, 10, 14, 18,
                // 21, 25, 28, 32; the last slot is then forced to 35 so the final frame is always
                // kept.
                float ratio = (float) shapes.length / num;
                Shape[] gps = new Shape[num];
                for (int j = 0; j < num; j++) {
                    gps[j] = shapes[(int) (j * ratio)];
                }
                gps[num - 1] = shapes[shapes.length - 1];
                return gps;
            }

        GeneralPath gps[];

        // Types 28 and 29 differ only in the first createPaths argument (10 versus 5). Their paths
        // are stored and returned straight away, skipping the unit-box scaling at the end, and the
        // array length is whatever createPaths returns.
        if (type == 28) {
            if (pathGenerator == null)
                pathGenerator = new PathSegmenter(100, 100);
            pathGenerator.setSize(bounds.width, bounds.height);
            gps = pathGenerator.createPaths(10, 36, bounds);
            shared.put(k, gps);
            return gps;
        } else if (type == 29) {
            if (pathGenerator == null)
                pathGenerator = new PathSegmenter(100, 100);
            pathGenerator.setSize(bounds.width, bounds.height);
            gps = pathGenerator.createPaths(5, 36, bounds);
            shared.put(k, gps);
            return gps;
        } else if (type == 23) {
            // Type 23: header gives the piece count, w at [0][2] and h at [0][3]; piece j's
            // rectangles are h wide and w tall, shifted right by j*h.
            float[][] points = floatPointData[type];
            int num0 = (int) points[0][0];
            float w = points[0][2];
            float h = points[0][3];
            gps = new GeneralPath[num0];

            for (int j = 0; j < num0; j++) {
                gps[j] = new GeneralPath();

                // Row j+1 holds the x,y origins of every rectangle in piece j.
                float[] ps = points[j + 1];
                for (int kk = 0, len = ps.length; kk < len; kk += 2) {
                    gps[j].append(new Rectangle2D.Float(ps[kk] + j * h, ps[kk + 1], h, w), false);
                }
            }
        } else if (type == 24) {
            // Type 24: width from [0][1], height from [0][3]; piece j is shifted down by j*h
            // instead of right.
            float[][] points = floatPointData[type];
            int num0 = (int) points[0][0];
            float w = points[0][1];
            float h = points[0][3];
            gps = new GeneralPath[num0];

            for (int j = 0; j < num0; j++) {
                gps[j] = new GeneralPath();

                float[] ps = points[j + 1];
                for (int kk = 0, len = ps.length; kk < len; kk += 2) {
                    gps[j].append(new Rectangle2D.Float(ps[kk], ps[kk + 1] + j * h, w, h), false);
                }
            }
        } else if (type == 30) {
            // Type 30: fixed w×h rectangles at the listed origins with no per-piece shift.
            float[][] points = floatPointData[type];
            int num0 = (int) points[0][0];
            float w = points[0][1];
            float h = points[0][2];
            gps = new GeneralPath[num0];

            for (int j = 0; j < num0; j++) {
                gps[j] = new GeneralPath();

                float[] ps = points[j + 1];
                for (int kk = 0, len = ps.length; kk < len; kk += 2) {
                    gps[j].append(new Rectangle2D.Float(ps[kk], ps[kk + 1], w, h), false);
                }
            }
        } else {
            byte[][] flags = flagData[type];
            float[][] segments = segmentData[type];
            // Missing data or bounds returns null without caching anything.
            if (flags == null || segments == null || bounds == null)
                return null;
            // Maps frame j to a segment; with 50 segments and num 20 the ratio is 2.5, giving
            // segments 0, 2, 5, 7, and so on.
            float ratio = (float) segments.length / num;

            gps = new GeneralPath[num];
            int flagLen = flags[0].length;

            for (int j = 0, preIndex = -1, idx = 2; j < num; j++) {
                int index = (int) (j * ratio);

                try {
                    // When row 0 has exactly three entries, idx stays 2 and command row 1 serves
                    // every frame. Otherwise idx moves past thresholds below index, and
                    // flags[idx-1] is used; with thresholds {5, 12}, index 3 uses row 1 and index
                    // 7 uses row 2. idx never moves back, which works because index only grows
                    // with j.
                    if (flagLen != 3)
                        while (idx < flags[0].length) {
                            if (flags[0][idx] < index)
                                idx++;
                            else
                                break;
                        }

                    // Consecutive frames landing on the same segment share one path object instead
                    // of building a second.
                    if (preIndex == index)
                        gps[j] = gps[j - 1];
                    else {
                        float[] points = segments[index];
                        // These five values become the arguments of the five-parameter constructor
                        // found by getPathConstructor: 0, the command bytes and their count, then
                        // the coordinates and their count.
                        Object[] vs = new Object[]{
                                new Integer(0),
                                flags[idx - 1], new Integer(flags[idx - 1].length),
                                points, new Integer(points.length)
                        };
                        gps[j] = (GeneralPath) getPathConstructor().newInstance(vs);
                    }
                    preIndex = index;
                } catch (Exception e) {
                    // A failure stops filling, so any later frames in gps stay null.
                    break;
                }
            }
        }

        // Tables are in a 100×100 box. The transform scales first, then translates: with bounds
        // 200×50 at (10, 20), point (50, 50) maps to (110, 45).
        float sx = bounds.width / 100f;
        float sy = bounds.height / 100f;

        AffineTransform af = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
        af.scale(sx, sy);
        shapes = new Shape[num];
        for (int j = 0; j < num; j++) {
            shapes[j] = af.createTransformedShape(gps[j]);
        }
        // The scaled shapes are what gets cached, which is why a later hit ignores its own bounds.
        shared.put(k, shapes);

        return shapes;
    }

    /**
     * Finds, by reflection, the first declared GeneralPath constructor taking five parameters,
     * makes it accessible and keeps it in pathConstructor for later calls.
     */
    private static Constructor getPathConstructor() {
        if (pathConstructor == null) {
            Constructor[] constructs = null;
            Class cc;
            try {
                cc = Class.forName("com.android.java.awt.geom.GeneralPath");
                constructs = cc.getDeclaredConstructors();
                AccessibleObject.setAccessible(constructs, true);
            } catch (Exception e) {

            }
            for (int k = 0; k < constructs.length; k++) {
                int len = constructs[k].getParameterTypes().length;
                if (len == 5) {
                    pathConstructor = constructs[k];
                    break;
                }
            }
        }

        return pathConstructor;
    }

    /**
     * Builds frames spos to epos of an effect, optionally reversed, and fits them to shape's
     * bounds. Unlike getShapes, the cache holds unscaled unit-box paths, so each call rescales
     * them to the current bounds. The last returned slot is the bounds rectangle itself, or null
     * when invert is set.
     */
    public static Shape[] getScaledShapes(int type, int spos, int epos, Shape shape, int num,
                                          boolean invert) {
        Shape[] shapes = null;
        Hashtable shared = Projector.getFrameCache();
        if (shared == null) {
            shared = new Hashtable();
            Projector.setSharedSlideActions(shared);
        }

        // Example: type 24 reversed gives key 2400001; the same type forward gives 2400000.
        int key = type * 100000 + (invert ? 1 : 0);
        shapes = (Shape[]) shared.get(key);
        Rectangle bounds = shape.getBounds();
        if (shapes != null)
            if (shapes.length < num)
                shared.remove(key);
            else {
                // Thinning matches getShapes: evenly spaced picks, with the final cached frame
                // forced into the last slot.
                if (shapes.length != num) {
                    float ratio = (float) shapes.length / num;
                    Shape[] gps = new Shape[num];
                    for (int j = 0; j < num; j++) {
                        gps[j] = shapes[(int) (j * ratio)];
                    }
                    gps[num - 1] = shapes[shapes.length - 1];
                    shapes = gps;
                }
                Shape[] scaled = new Shape[num];
                float sx = bounds.width / 100f;
                float sy = bounds.height / 100f;

                AffineTransform af = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
                af.scale(sx, sy);
                // Only the first num - 1 frames are transformed; the last slot is filled with
                // bounds below or left null when inverting.
                for (int j = 0; j < num - 1; j++) {
                    scaled[j] = af.createTransformedShape(shapes[j]);
                }
                if (!invert)
                    scaled[num - 1] = bounds;

                return scaled;
            }

        GeneralPath gps[];

        // && binds tighter than ||, so this reads (bounds != null && type == 28) || type == 29.
        if (bounds != null && type == 28 || type == 29) {
            if (pathGenerator == null)
                pathGenerator = new PathSegmenter(100, 100);
            // The generator is sized to the unit box so its paths scale like the table ones; btype
            // 10 for type 28 and 5 for type 29 matches getShapes.
            pathGenerator.setSize(100, 100);
            Rectangle rect = new Rectangle(0, 0, 100, 100);
            int btype = 5;
            if (type == 28)
                btype = 10;
            gps = pathGenerator.createClampedPaths(btype, num, rect);
        } else {
            byte[][] flags = maskData[type];
            float[][] points = floatPointData[type];
            // Returns null only when both tables are missing or bounds is null; one missing table
            // surfaces later as an exception.
            if ((flags == null && points == null) || bounds == null)
                return null;

            // Types 23, 24 and 30 keep their piece count in the header row; the other types use
            // one row per step.
            boolean isf = type == 23 || type == 30 || type == 24;

            int al = isf ? (int) points[0][0] : points.length;
            float ratio = (float) al / num;

            // Converts the starting frame into a table step: 36 steps, num 12 and spos 3 give 9.
            // Out-of-range results restart at 0.
            int start = al * spos / num;
            if (start >= al || start < 0)
                start = 0;
            // Only epos - spos paths are made, and every loop below stops one short, so the last
            // built slot stays null unless PathSegmenter filled it.
            int num0 = epos - spos;
            gps = new GeneralPath[num0];

            if (!isf) {
                int flagLen = flags[0].length;

                for (int j = 0, preIndex = -1, idx = 2; j < num0 - 1; j++) {
                    // Forward playback samples one step ahead (j + 1) so its first frame already
                    // shows progress, while reversed playback starts at the start step itself.
                    // Example: start 9, ratio 3, j 0 gives 12 forward and 9 reversed.
                    int index = (int) (start + (invert ? j : j + 1) * ratio);
                    if (index >= al || index < 0)
                        index = al - 1;

                    try {
                        if (flagLen != 3)
                            while (idx < flags[0].length) {
                                if (flags[0][idx] < index)
                                    idx++;
                                else
                                    break;
                            }

                        if (preIndex == index)
                            gps[j] = gps[j - 1];
                        else {
                            // The row is copied pair by pair into a fresh array, so the table row
                            // itself is never passed to the constructor.
                            int kLen = points[index].length;
                            float[] pts = new float[kLen];
                            for (int k = 0; k < kLen; k += 2) {
                                pts[k] = points[index][k];
                                pts[k + 1] = points[index][k + 1];
                            }
                            Object[] vs = new Object[]{
                                    new Integer(0),
                                    flags[idx - 1], new Integer(flags[idx - 1].length),
                                    pts, new Integer(pts.length)
                            };
                            gps[j] = (GeneralPath) getPathConstructor().newInstance(vs);
                        }
                        preIndex = index;
                    } catch (Exception e) {
                        // Unlike getShapes, any failure here abandons the whole call and caches
                        // nothing.
                        return null;
                    }
                }
            } else if (type == 24 || type == 23) {
                // Skips the header row. Type 23 widens its rectangles with the step (index * md
                // wide, h tall); type 24 heightens them (w wide, index * md tall). Example: md 2.5
                // at step 4 gives a 10-unit wide rectangle for type 23.
                start += 1;
                float w = points[0][1];
                float h = points[0][2];
                float md = points[0][3];
                int tp = type == 23 ? 1 : 0;
                if (invert)
                    for (int j = 0, preIndex = -1; j < num0 - 1; j++) {
                        int index = (int) (start + j * ratio);
                        // Clamped to al rather than al - 1 because these rows run from 1 to al
                        // after the header.
                        if (index > al || index < 0)
                            index = al;
                        if (preIndex == index)
                            gps[j] = gps[j - 1];
                        else {
                            gps[j] = new GeneralPath();
                            float wt = tp != 0 ? index * md : w;
                            float ht = tp != 0 ? h : index * md;
                            for (int k = 0; k < points[index].length; k += 2)
                                gps[j].append(new Rectangle2D.Float(points[index][k], points[index][k + 1], wt, ht),
                                        false);
                        }
                        preIndex = index;
                    }
                else {
                    for (int j = 0, preIndex = -1; j < num0 - 1; j++) {
                        int index = (int) (start + (j + 1) * ratio);
                        if (index > al || index < 0)
                            index = al;
                        if (preIndex == index)
                            gps[j] = gps[j - 1];
                        else {
                            gps[j] = new GeneralPath();
                            float wt = tp != 0 ? index * md : w;
                            float ht = tp != 0 ? h : index * md;
                            for (int k = 0; k < points[index].length; k += 2)
                                gps[j].append(new Rectangle2D.Float(points[index][k], points[index][k + 1], wt, ht),
                                        false);
                        }
                        preIndex = index;
                    }
                }
            } else {
                float w = points[0][1];
                float h = points[0][2];
                // each path also contains all the pieces of the paths before it
                GeneralPath[] tempPaths = new GeneralPath[al];
                for (int j = 0; j < al; j++) {
                    tempPaths[j] = new GeneralPath();
                    for (int k = 0; k < points[j + 1].length; k += 2) {
                        tempPaths[j].append(new Rectangle2D.Float(points[j + 1][k], points[j + 1][k + 1], w, h), false);
                    }
                    // Appending the previous path, which already holds all its predecessors, makes
                    // each path cumulative with a single append.
                    if (j > 0)
                        tempPaths[j].append(tempPaths[j - 1], false);
                }
                if (invert)
                    for (int j = 0; j < num0 - 1; j++) {
                        // Here index addresses tempPaths directly (0-based), hence the al - 1
                        // clamp.
                        int index = (int) (start + j * ratio);
                        if (index >= al || index < 0)
                            index = al - 1;
                        gps[j] = tempPaths[index];
                    }
                else {
                    for (int j = 0; j < num0 - 1; j++) {
                        int index = (int) (start + (j + 1) * ratio);
                        if (index >= al || index < 0)
                            index = al - 1;
                        gps[j] = tempPaths[index];
                    }
                }
            }
        }

        // Reverses the frames. skip is 2 when the last slot is null, dropping it: with five slots
        // and slot 4 null, the result is slots 3, 2, 1, 0, then a new empty path as the final
        // frame.
        if (invert) {
            GeneralPath[] inverseGP = new GeneralPath[gps.length];
            int skip = gps[gps.length - 1] == null ? 2 : 1;
            for (int index = 0; index < gps.length - 1; index++) {
                inverseGP[index] = gps[gps.length - index - skip];
            }
            inverseGP[gps.length - 1] = new GeneralPath();
            gps = inverseGP;
        }

        // Stored before scaling, so later hits rescale to whatever bounds they get.
        shared.put(key, gps);

        float sx = bounds.width / 100f;
        float sy = bounds.height / 100f;

        AffineTransform af = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
        af.scale(sx, sy);
        shapes = new Shape[num];
        for (int j = 0; j < num - 1; j++) {
            shapes[j] = af.createTransformedShape(gps[j]);
        }
        // Forward playback ends on the full bounds; reversed playback leaves the last slot null.
        if (!invert)
            shapes[num - 1] = bounds;

        return shapes;
    }

    /**
     * Maps an interpolator id code to an Android interpolator, where factor -1 selects the default
     * constructor. AccelerateDecelerate and Bounce exist only with factor -1, Cycle always takes
     * factor, and any other id or combination stores and returns null.
     */
    public static Interpolator getInterpolator(int id, float factor) {
        if (interpolatorCache == null)
            interpolatorCache = new HashMap<Integer, Interpolator>();
        // The factor is truncated and offsets the shift: factor -1 shifts id + 1 left by 10, and
        // factor 1.5 gives (int) 2.5 = 2, a shift of 12.
        Integer key = (id + 1) << ((int) (factor + 1) + 10);
        // containsKey rather than a null check, so cached null results are returned too.
        if (((HashMap) interpolatorCache).containsKey(key))
            return (Interpolator) ((HashMap) interpolatorCache).get(key);

        BaseInterpolator inter = null;
        if (id == -16777215)
            inter = new LinearInterpolator();
        else if (id == -16777213)
            inter = factor == -1 ? new AccelerateInterpolator() : new AccelerateInterpolator(factor);
        else if (id == -16777212)
            inter = factor == -1 ? new DecelerateInterpolator() : new DecelerateInterpolator(factor);
        else if (id == -16777214)
            inter = factor == -1 ? new AccelerateDecelerateInterpolator() : null;
        else if (id == -16777211)
            inter = factor == -1 ? new AnticipateInterpolator() : new AnticipateInterpolator(factor);
        else if (id == -16777210)
            inter = factor == -1 ? new AnticipateOvershootInterpolator() : new AnticipateOvershootInterpolator(factor);
        else if (id == -16777208)
            inter = factor == -1 ? new BounceInterpolator() : null;
        else if (id == -16777207)
            inter = new CycleInterpolator(factor);
        else if (id == -16777209)
            inter = factor == -1 ? new OvershootInterpolator() : new OvershootInterpolator(factor);
        ((HashMap) interpolatorCache).put(key, inter);

        return inter;
    }

    /**
     * Samples count positions along path by driving an ObjectAnimator's x and y values with the
     * chosen interpolator, subtracting offx and offy from each. Sample k is taken at k * duration
     * / count, so with duration 1000 and count 4 the times are 0, 250, 500 and 750 and the path's
     * end time is not sampled. A null path returns dest unfilled.
     */
    public static float[] getPathPoints(int offx, int offy, float[] dest, int inter, float factor, Path path,
                                        float duration, int count) {
        if (dest == null || dest.length != count)
            dest = new float[count * 2];

        if (path != null) {
            // The target is an empty string, and only getAnimatedValue is read back, so the
            // positions come from the animator without any object being changed.
            ObjectAnimator animator = ObjectAnimator.ofFloat("", "x", "y", path);
            Interpolator interpolator = getInterpolator(inter, factor);
            animator.setInterpolator(interpolator);
            animator.setDuration((long) duration);

            float ttimes = duration / count;
            for (int k = 0; k < count; k++) {
                animator.setCurrentPlayTime((long) (k * ttimes));
                dest[k * 2] = (float) animator.getAnimatedValue("x") - offx;
                dest[k * 2 + 1] = (float) animator.getAnimatedValue("y") - offy;
            }
        }

        return dest;
    }

    /**
     * Straight-line points with no interpolator: inter -1 makes computePoints use its own even
     * stepping.
     */
    public static float[] getPoints(int offx, int offy, int start, int end, float[] brect, int num,
                                    boolean horizontal) {

        return computePoints(offx, offy, start, end, brect, num,
                horizontal, -1, -1f, -1f);
    }

    /**
     * Returns num x,y pairs on the line between (brect[0], brect[1]) and (brect[2], brect[3]),
     * starting and ending at the given percentages. With horizontal set, the line is walked from
     * the second point toward the first. Example: brect {0, 0, 100, 50}, start 0, end 100, not
     * horizontal runs from (0, 0) to (100, 50).
     */
    public static float[] computePoints(int offx, int offy, int start, int end, float[] brect, int num,
                                        boolean horizontal, int inter, float factor, float duration) {
        int sdk = Build.VERSION.SDK_INT;

        float sx, sy, ex, ey;

        if (horizontal) {
            sx = brect[2] + (brect[0] - brect[2]) * start / 100;
            sy = brect[3] + (brect[1] - brect[3]) * start / 100;

            ex = brect[2] + (brect[0] - brect[2]) * end / 100;
            ey = brect[3] + (brect[1] - brect[3]) * end / 100;
        } else {
            sx = brect[0] + (brect[2] - brect[0]) * start / 100;
            sy = brect[1] + (brect[3] - brect[1]) * start / 100;

            ex = brect[0] + (brect[2] - brect[0]) * end / 100;
            ey = brect[1] + (brect[3] - brect[1]) * end / 100;
        }

        // On API 21 and above with an interpolator id, the line becomes a Path and is timed by
        // getPathPoints instead of evenly stepped.
        if (sdk >= 21 && inter != -1) {
            Path path = new Path();
            path.moveTo(sx, sy);
            path.lineTo(ex, ey);
            return getPathPoints(offx, offy, null, inter, factor, path, duration, num);
        }

        float[] vals = new float[num * 2];
        // A vertical line has no slope, so only y values are written and the x slots stay 0.
        // Example sy 0, ey 100, num 4: horizontal gives 0, 25, 50 and then 100 in the last slot,
        // while otherwise the steps are 25, 50, 75, 100.
        if (ex == sx) {
            float yincr = (ey - sy) / num;
            if (horizontal) {
                for (int k = 0; k < num; k++) {
                    vals[k * 2 + 1] = k * yincr + sy - offy;
                }
                vals[vals.length - 1] = sy + yincr * num - offy;
            } else {
                for (int k = 0; k < num; k++) {
                    vals[k * 2 + 1] = (k + 1) * yincr + sy - offy;
                }
            }

            return vals;
        }

        // The line y = k*x + b goes through the end point; each y is computed from the unshifted x
        // before offx is subtracted.
        float k = (ey - sy) / (ex - sx);
        float b = ey - k * ex;
        float xincr = (ex - sx) / num;

        // Horizontal includes the start point and forces the last pair to the end (sx + xincr*num
        // equals ex); the other branch starts one step in and lands on the end naturally.
        if (horizontal) {
            for (int i = 0; i < num - 1; i++) {
                vals[i * 2] = i * xincr + sx;
                vals[i * 2 + 1] = k * vals[i * 2] + b - offy;
                vals[i * 2] -= offx;
            }
            vals[vals.length - 2] = sx + xincr * num;
            vals[vals.length - 1] = k * vals[vals.length - 2] + b - offy;
            vals[vals.length - 2] -= offx;

        } else {
            for (int i = 0; i < num; i++) {
                vals[i * 2] = (i + 1) * xincr + sx;
                vals[i * 2 + 1] = k * vals[i * 2] + b - offy;
                vals[i * 2] -= offx;
            }
        }

        return vals;
    }

    /**
     * Flattens shape (through rtf) into line points and walks the path emitting num points spaced
     * by travelled distance, with a speed profile chosen by acc and dec. The first and last
     * outputs are the path's ends; ox and oy are subtracted, and invert reverses the order.
     */
    public static float[] samplePathPoints(GeneralPath shape, AffineTransform rtf, int num, float ox, float oy,
                                           boolean invert, boolean acc, boolean dec) {
        PathIterator pi = shape.getPathIterator(rtf, 1);

        // each point takes three slots: x, y and the distance from the previous point
        float[] coords = new float[2];
        // Grows by another 300 slots whenever full, copying what was filled.
        float[] temp = new float[100 * 3];
        int bufStep = temp.length;
        int len = 0;
        float allLen = 0;
        while (!pi.isDone()) {
            if (len >= temp.length) {
                float[] nt = new float[temp.length + bufStep];
                System.arraycopy(temp, 0, nt, 0, temp.length);
                temp = nt;
            }

            // Only the first two coordinates are read, as flattened segments are line or move
            // points; a close segment writes nothing, so it repeats the previous point with
            // distance 0.
            pi.currentSegment(coords);

            if (len < temp.length) {
                temp[len] = coords[0];
                temp[len + 1] = coords[1];
                // The first point's distance slot stays 0.
                if (len > 0) {
                    float subx = temp[len] - temp[len - 3];
                    float suby = temp[len + 1] - temp[len - 2];
                    temp[len + 2] = (float) Math.sqrt(subx * subx + suby * suby);
                    allLen += temp[len + 2];
                }
                len += 3;
            }
            pi.next();
        }

        float[] nt = new float[len];
        System.arraycopy(temp, 0, nt, 0, len);
        temp = nt;

        int index = 2;
        float disPerInterval = 0;
        float afterDisPerInterval = 0;
        float startInterval;
        float cruiseInterval;
        int[] done = new int[2];
        float[] steps = new float[2];

        // Each case sums to the full length L. Both: ramp up over the first third to 1.5L/n per
        // step, cruise, ramp down after two thirds, giving 0.25L + 0.5L + 0.25L. Acc only: ramp
        // over 2n/5 to 1.25L/n, then steady. Dec only: steady 1.25L/n until 3n/5, then down to 0.
        // Neither: L/n each, so 300 units over 10 steps is 30 per step.
        if (acc && dec) {
            steps[0] = 4.5f * allLen / num / num;
            steps[1] = -4.5f * allLen / num / num;
            done[0] = num / 3;
            done[1] = num * 2 / 3;
            cruiseInterval = steps[0] * done[0];
            startInterval = 0;
        } else if (acc) {
            steps[0] = 3.125f * allLen / num / num;
            steps[1] = 0;
            done[0] = num * 2 / 5;
            done[1] = num * 4 / 5;
            cruiseInterval = steps[0] * done[0];
            startInterval = 0;
        } else if (dec) {
            steps[0] = 0;
            steps[1] = -3.125f * allLen / num / num;
            done[0] = num / 5;
            done[1] = num * 3 / 5;

            startInterval = 1.25f * allLen / num;
            cruiseInterval = startInterval;
        } else {
            steps[0] = 0;
            steps[1] = 0;
            done[0] = num / 4;
            done[1] = num * 3 / 4;

            startInterval = allLen / num;
            cruiseInterval = startInterval;
        }

        float sx = temp[0];
        float sy = temp[1];
        float ex = temp[temp.length - 3];
        float ey = temp[temp.length - 2];
        afterDisPerInterval = startInterval;
        int dlen = num * 2;
        coords = new float[dlen];
        coords[0] = sx;
        coords[1] = sy;
        // Whole segments shorter than the remaining step are used up; otherwise a point is placed
        // inside the segment, the segment is shortened to start at that point, and i -= 3 revisits
        // it for the next step. index starts at 2 because the start point already fills slots 0
        // and 1.
        for(int i=3;i<temp.length;i+=3){
            if(temp[i+2]<afterDisPerInterval)
                afterDisPerInterval-=temp[i+2];
            else if(index<coords.length - 1){
                float divide = afterDisPerInterval / temp[i+2];
                coords[index] = temp[i-3]+ (temp[i]-temp[i-3]) * divide;
                divide = (temp[i+2] - afterDisPerInterval) / temp[i+2];
                coords[index+1] = temp[i+1] - (temp[i+1]-temp[i-2]) * divide;

                temp[i-3] = coords[index];
                temp[i-2] = coords[index+1];
                temp[i+2]-=afterDisPerInterval;
                index += 2;

                // speed up during the first phase, slow down during the last one
                if(index / 2<=done[0]){
                    // Between done[0] and done[1] neither branch runs, so the previous step size
                    // carries on as cruise speed.
                    disPerInterval = steps[0] * (index / 2) + startInterval;
                }
                else if(index / 2>=done[1]){
                    disPerInterval = steps[1] * (index / 2 - done[1]) + cruiseInterval;
                }
                afterDisPerInterval = disPerInterval;
                i-=3;
            }
        }
        // Forcing the exact end point absorbs any rounding left over from the distance walk.
        coords[dlen - 2] = ex;
        coords[dlen - 1] = ey;

        if (invert) {
            float[] destCoords = new float[dlen];
            // Pair ii moves to the mirrored slot: with dlen 6, pair 0 lands in slots 4 and 5.
            for (int ii = 0; ii < dlen - 1; ii += 2) {
                int dest = dlen - 1 - ii;
                destCoords[dest - 1] = coords[ii] - ox;
                destCoords[dest] = coords[ii + 1] - oy;
            }
            coords = destCoords;
        } else {
            for (int ii = 0; ii < dlen; ii += 2) {
                coords[ii] -= ox;
                coords[ii + 1] -= oy;
            }
        }

        return coords;
    }

    /**
     * Reads the five tables once, in the fixed order they appear in the serialized resource; a
     * different order would fail the casts. Errors are only printed, so tables read before a
     * failure stay set. With interpolationSteps 2, three points become seven: between (0, 0) and
     * (30, 0) it inserts (10, 0) and (20, 0).
     */
    public static void loadAnimationData() {
        if(pointData == null){
            try{
                if(selfClass == null)
                    selfClass = new AnimationPathHelper().getClass();
                ObjectInputStream objectInput = new ObjectInputStream(
                        MainTool.getContext().getResources().openRawResource(R.raw.a0000_animation_data));
                pointData = (float[][]) objectInput.readObject();
                maskData = (byte[][][]) objectInput.readObject();
                floatPointData = (float[][][]) objectInput.readObject();
                flagData = (byte[][][]) objectInput.readObject();
                segmentData = (float[][][]) objectInput.readObject();
                objectInput.close();

                // insert interpolationSteps evenly spaced points between each pair of points
                if(interpolationSteps>0){
                    for(int i=0;i<pointData.length;i++){
                        float[] values = pointData[i];
                        int pointCount = values.length / 2;
                        float[] points = new float[((interpolationSteps+1)*pointCount-interpolationSteps) * 2];
                        float preExperienceX = values[0];
                        float preExperienceY = values[1];
                        points[0] = preExperienceX;
                        points[1] = preExperienceY;
                        for(int j=2;j<pointCount*2;j+=2){
                            float experienceX = pointData[i][j];
                            float experienceY = pointData[i][j+1];
                            // Original point j/2 lands at point index (j/2)*(steps+1) after the
                            // inserted ones; for j 2 and steps 2 that is point 3, with inserted
                            // points at 1 and 2.
                            int preIndex = (j/2*(interpolationSteps+1)-interpolationSteps)*2;
                            int endIndex = preIndex + interpolationSteps*2;
                            points[endIndex] = experienceX;
                            points[endIndex+1] = experienceY;

                            float xStep = (experienceX - preExperienceX) / (interpolationSteps + 1);
                            float yStep = (experienceY - preExperienceY) / (interpolationSteps + 1);

                            for(int k=0;k<interpolationSteps;k++){
                                points[k*2+preIndex] = preExperienceX + xStep * (k + 1);
                                points[k*2+1+preIndex] = preExperienceY + yStep * (k + 1);
                            }

                            preExperienceX = experienceX;
                            preExperienceY = experienceY;
                        }

                        pointData[i] = points;
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the tables on first use and returns the stored array itself, so changes by a caller
     * affect later calls. Ids outside the table give null.
     */
    public static float[] getAnimationPoints(int id){
        if(pointData == null)
            loadAnimationData();
        if(id<0 || id>pointData.length-1)
            return null;

        return pointData[id];
    }

    /**
     * Picks num points between start and end percent of srcPoints, whose first pair is a reference
     * size: scale factors brect[2]/srcPoints[0] and brect[3]/srcPoints[1] fit the points to brect,
     * and a zero size gives factor 0.
     */
    public static float[] resamplePoints(float ox, float oy, int start, int end, float[] brect, float[] srcPoints, int num, boolean invert){
        int slen = srcPoints.length;
        float pw, ph;
        pw = srcPoints[0] == 0 ? 0 : Math.abs(brect[2] / srcPoints[0]);
        ph = srcPoints[1] == 0 ? 0 : Math.abs(brect[3] / srcPoints[1]);

        // Percentages become even slot offsets past the reference pair. Example: 22 slots, start
        // 0, end 100 give slots 2 to 22, and with num 5 each output advances 4 slots.
        start = (slen - 2) * start / 100 + 2;
        end = (slen - 2) * end / 100 + 2;
        start -= start % 2;
        end -= end % 2;
        slen = (end - start);
        float[] points = new float[num * 2];
        float spam = slen / (float)num;
        int preIndex = -1;
        int lastIndex = srcPoints.length - 2;

        if(invert){
            int length = points.length;
            for (int i = 0; i < length; i += 2) {
                // Reversed sampling starts at the start slot itself and mirrors it; in the example
                // the slots 2, 6, 10, 14, 18 become 18, 14, 10, 6, 2.
                int index = (int) (start + i / 2 * spam);
                // walk the points from the end backwards
                index = lastIndex - (index < srcPoints.length - 1 && index >= 0 ? index - index % 2 : lastIndex);

                if(preIndex == index){
                    points[i] = points[i-2];
                    points[i+1] = points[i-1];
                } else {
                    points[i] = srcPoints[index] * pw;
                    points[i + 1] = srcPoints[index + 1] * ph;
                }
                preIndex = index;
            }
        }
        else {
            int length = points.length;
            for (int i = 0; i < length; i += 2) {
                // Forward sampling starts one step in; in the example it reads slots 6, 10, 14,
                // 18, then 22, which is past the data and falls back to the last pair at 20.
                int index = (int) (start + (i / 2 + 1) * spam);

                if(index < srcPoints.length - 1 && index >= 0)
                    index = index - index % 2;
                else
                    index = lastIndex;

                if(preIndex == index){
                    points[i] = points[i-2];
                    points[i+1] = points[i-1];
                } else {
                    points[i] = srcPoints[index] * pw;
                    points[i + 1] = srcPoints[index + 1] * ph;
                }
                preIndex = index;
            }
        }

        return points;
    }

    /**
     * Rotates (x, y) by -rot radians with cosine and sine rounded to -1, 0 or 1, so only quarter
     * turns rotate exactly. Example: rot pi/2 maps (3, 4) to (4, -3); rot 0.3 rounds to no
     * rotation at all.
     */
    public static Point rotatePoint(int x, int y, float rot){

        rot = -rot;

        float cosr = (float) Math.cos(rot);
        cosr = Math.round(cosr);
        float sinr = (float) Math.sin(rot);
        sinr = Math.round(sinr);

        float spx = x * cosr - y * sinr;
        float spy = x * sinr + y * cosr;

        return new Point((int)spx,(int)spy);
    }

    /**
     * Each group yields one value: a sum of rect or crect fields scaled by thousandths. Flags 1,
     * 2, 4, 8 pick rect x, y, width, height; 64, 128, 256, 512 pick crect x, y, width, height;
     * other flags add nothing. Example: group {4, 1, 1000, 4, 500} with rect x 10 and width 200
     * gives 10 + 100 = 110.
     */
    public static float[] computeRectValues(int[] attrs, int start, Rectangle rect, Rectangle crect){

        int flen = attrs.length;
        float[] values = new float[4];
        int vpos = 0;
        // each group: a count followed by (field flag, factor in thousandths) pairs
        for (int i = start; i < flen - 1; ) {
            // The count covers both numbers of each pair, so it is halved; each term is truncated
            // to int before summing.
            int pnum = attrs[i] / 2;
            int pos = 0;
            i++;

            for (int j = 0; j < pnum; j++) {
                switch (attrs[i]) {
                    case 64:
                        pos += (int) (crect.x * attrs[i + 1] / 1000f);
                        break;
                    case 256:
                        pos += (int) (crect.width * attrs[i + 1] / 1000f);
                        break;
                    case 128:
                        pos += (int) (crect.y * attrs[i + 1] / 1000f);
                        break;
                    case 512:
                        pos += (int) (crect.height * attrs[i + 1] / 1000f);
                        break;
                    case 1:
                        pos += (int) (rect.x * attrs[i + 1] / 1000f);
                        break;
                    case 4:
                        pos += (int) (rect.width * attrs[i + 1] / 1000f);
                        break;
                    case 2:
                        pos += (int) (rect.y * attrs[i + 1] / 1000f);
                        break;
                    case 8:
                        pos += (int) (rect.height * attrs[i + 1] / 1000f);
                        break;
                }
                i += 2;
            }

            values[vpos] = pos;
            vpos++;
        }

        return values;
    }

    /**
     * Returns the objects in play order plus, for type 4 slides, a table from object id to play
     * layer; other model types give null.
     */
    public static Object[] getSlideObjects(BasicSlide slide, boolean isPreview) {
        if (slide == null) return null;

        Object[] result = null;
        int stype = slide.getModelType();

        if (stype == 0 || stype == 1) {
            ShapeObject[] os = slide.getObjects();
            // A slide with no objects yields an empty object array and no layer table.
            if (os == null) return new Object[]{new SolidObject[0], null};
            int len = os.length;
            for (int i = 0; i < len; i++) {
                // When the parent hides slide numbers, the first placeholder of type 7 is dropped;
                // the objects after it shift down one place and are renumbered, and the loop ends
                // since only one is removed.
                if (os[i].getPlaceHolderType() == 7 && ((slide.getParent() != null && !slide.getParent().isShowNumber()))) {
                    SolidObject[] newos = new SolidObject[os.length - 1];
                    System.arraycopy(os, 0, newos, 0, i);
                    System.arraycopy(os, i + 1, newos, i, newos.length - i);
                    os = newos;
                    len = os.length;
                    for (int j = i; j < len; j++)
                        os[j].setCurrentPlayLayer(j);
                    break;
                }
                os[i].setCurrentPlayLayer(i);
            }

            result = new Object[]{os, null};
        } else if (stype == 4) {
            Vector eleVector = new Vector();
            Vector othersVector = new Vector();

            Hashtable<Integer, Object> indexTable = null;
            Slide normalSlide = (Slide) slide;
            BasicSlide master = normalSlide.getMaster();
            ShapeObject[] shapes = null;
            // Ignored slides take nothing from their master.
            if (!slide.isIgnore()) {
                shapes = master.getObjects();
            }

            Hashtable<Integer, Object> table = null;
            if (shapes != null) {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    int phtype = shapes[i].getPlaceHolderType();

                    // Master non-placeholders: type 8 objects go to eleVector, which plays after
                    // all others.
                    if (phtype == 0) {
                        if (shapes[i].getObjectType() == 8)
                            eleVector.add(shapes[i]);
                        else
                            othersVector.add(shapes[i]);
                    } else {
                        // Date, footer and number placeholders are kept only when the slide turns
                        // them on. Inside, isTitleSlide is already true, so the skip depends only
                        // on the parent's isShowOnTitleSlide.
                        if (phtype == 6 && normalSlide.isShowDateTime()) {
                            if (normalSlide.isTitleSlide()) {
                                if (!normalSlide.isTitleSlide() || !normalSlide.getParent().isShowOnTitleSlide())
                                    continue;
                            }
                        } else if (phtype == 8 && normalSlide.isShowFooter()) {
                            if (normalSlide.isTitleSlide()) {
                                if (!normalSlide.isTitleSlide() || !normalSlide.getParent().isShowOnTitleSlide())
                                    continue;
                            }
                        } else if (phtype == 7 && normalSlide.isShowNumber()) {
                            if (normalSlide.isTitleSlide()) {
                                if (!normalSlide.isTitleSlide() || !normalSlide.getParent().isShowOnTitleSlide())
                                    continue;
                            }
                        } else {
                            // Any other master placeholder, including date, footer or number ones
                            // turned off, is not played. Types 2 and 10 record their id under key
                            // 2 and types 1 and 3 under key 1; a later one of the same kind
                            // overwrites the earlier.
                            if (table == null)
                                table = new Hashtable<Integer, Object>();

                            Integer key = null;
                            if (phtype == 2 || phtype == 10) {
                                key = 2;
                                table.put(key, shapes[i].getObjectID());
                                continue;
                            } else if (phtype == 1 || phtype == 3) {
                                key = 1;
                                table.put(key, shapes[i].getObjectID());
                                continue;
                            } else
                                continue;
                        }
                        othersVector.add(shapes[i]);
                    }
                }
            }

            shapes = normalSlide.getObjects();
            if (shapes != null) {
                int lenShape = shapes.length;
                for (int i = 0; i < lenShape; i++) {
                    // Slide objects of type 8 join eleVector whether or not they are placeholders.
                    if (shapes[i].getObjectType() == 8)
                        eleVector.add(shapes[i]);
                    else {
                        int phType = shapes[i].getPlaceHolderType();

                        if (phType == 0) {
                            othersVector.add(shapes[i]);
                        } else {
                            shapes[i].getParentObject();

                            SharedAttrLib attrLib = shapes[i].getShareAttLib();
                            int fillAttRow = shapes[i].getFillAttRow();
                            // A slide placeholder is played only in preview, or when it has
                            // content or a fill or line turned on.
                            if (isPreview || shapes[i].hasContent() || FillPaintKit.isFillOn(attrLib, fillAttRow, shapes[i].getFillAttLib())
                                    || FillPaintKit.isFillOn(attrLib, fillAttRow, shapes[i].getLineOtherLib())) {
                                othersVector.add(shapes[i]);

                                int key = 2;
                                // Placeholder types 13, 15 and 17 link to the master's key 1 entry
                                // (types 1 and 3), every other type to key 2 (types 2 and 10).
                                if (phType == 13 || phType == 15 || phType == 17) {
                                    key = 1;
                                }

                                // map the master placeholder's id to this slide's object id
                                if (table != null && table.get(key) != null) {
                                    if (indexTable == null)
                                        indexTable = new Hashtable<Integer, Object>();
                                    // Keyed by the master id, so a later slide placeholder of the
                                    // same kind replaces the earlier link.
                                    indexTable.put((Integer) table.get(key), shapes[i].getObjectID());
                                }
                            }
                        }
                    }
                }
            }

            int othersVectorSize = othersVector.size();
            int eleVectorSize = eleVector.size();
            int vectorSize = othersVectorSize + eleVectorSize;
            ShapeObject[] total = new ShapeObject[vectorSize];
            Hashtable<Integer, Object> layerTable = new Hashtable<Integer, Object>();
            // Others play first in collection order, then the type 8 objects; the layer is the
            // position in total.
            for (int i = 0; i < vectorSize; i++) {
                if (i < othersVectorSize)
                    total[i] = (ShapeObject) othersVector.get(i);
                else
                    total[i] = (ShapeObject) eleVector.get(i - othersVectorSize);

                layerTable.put(total[i].getObjectID(), i);

                total[i].setCurrentPlayLayer(i);
            }

            // Each linked master placeholder id gets the play layer of its slide object, so
            // lookups by either id find the same layer.
            if (indexTable != null) {
                Enumeration penum = indexTable.keys();
                while (penum.hasMoreElements()) {
                    Integer key = (Integer) penum.nextElement();
                    layerTable.put(key, layerTable.get(indexTable.get(key)));
                }
            }

            result = new Object[]{total, layerTable};
        }

        return result;
    }
}
