/*
 * Holds a show's animation data between the code that builds it and the code that plays it. The
 * data is several Hashtables keyed by Integer that map to int or float arrays, plus index maps, a
 * transform matrix, an offset table, page order, a few counters and the AnimationPlan. Each value
 * goes in through a setter that stores the given reference as is and comes back through a getter,
 * so callers share the same table instances. clear() drops most of those references once the data
 * is no longer needed.
 */
package emo.pg.animatic;

import emo.pg.model.shape.AnimationInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 存储pptx动画信息
 */

public class AnimationCache {
    /**
     * segmentMap, pointMap and pathMap each map an Integer key to a 2-D int array; clear() empties
     * each table before dropping its reference.
     */
    private Hashtable<Integer, int[][]> segmentMap;
    private Hashtable<Integer, int[][]> pointMap;
    private Hashtable<Integer, Integer> timingMap;
    private Hashtable<Integer, int[][]> pathMap;
    /**
     * currentPage, targetCount, timeout and totalPages are plain ints that start at 0 and are not
     * touched by clear(), so they keep their last values until set again.
     */
    private int currentPage;
    private int[][] transformMatrix;
    private Hashtable<Integer, float[][]> matrixMap;
    private Hashtable<Integer, Integer> indexMap;
    private Hashtable<Integer, Integer> reverseIndexMap;
    private Hashtable<Integer, int[]> colorMap;
    private int[] offsetTable;
    private int targetCount;
    private int timeout;
    private int totalPages;
    /**
     * The AnimationPlan whose AnimationInfo entries have their temporary data cleared in clear()
     * before the plan itself is cleared.
     */
    private AnimationPlan animationHolder;

    private int[] pageOrder;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setAnimationHolder(AnimationPlan animationHolder) {
        this.animationHolder = animationHolder;
    }

    public void setTransformMatrix(int[][] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public void setPageOrder(int[] pageOrder) {
        this.pageOrder = pageOrder;
    }

    public void setIndexMap(Hashtable<Integer, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    public void setReverseIndexMap(Hashtable<Integer, Integer> reverseIndexMap) {
        this.reverseIndexMap = reverseIndexMap;
    }

    /**
     * The setters keep the caller's Hashtable instances, so clearing each table here also empties
     * it for any other code still holding that same table; the arrays are only dereferenced, not
     * changed.
     */
    public void clear() {
        if (indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }
        if (reverseIndexMap != null) {
            reverseIndexMap.clear();
            reverseIndexMap = null;
        }
        if (pageOrder != null) {
            pageOrder = null;
        }
        if (pointMap != null) {
            pointMap.clear();
            pointMap = null;
        }
        if (segmentMap != null) {
            segmentMap.clear();
            segmentMap = null;
        }
        if (pathMap != null) {
            pathMap.clear();
            pathMap = null;
        }
        if (colorMap != null) {
            colorMap.clear();
            colorMap = null;
        }
        if (timingMap != null) {
            timingMap.clear();
            timingMap = null;
        }
        if (transformMatrix != null) {
            transformMatrix = null;
        }
        if (offsetTable != null) {
            offsetTable = null;
        }
        // Each item's temporary data is cleared first, through the vector from getAnimInfos, and
        // only then is the plan cleared and dropped; a null vector simply skips the loop.
        if (animationHolder != null) {
            Vector<AnimationInfo> animInfos = animationHolder.getAnimInfos();
            if (animInfos != null) {
                int size = animInfos.size();
                for (int i = 0; i < size; i++) {
                    AnimationInfo animationInfo = animInfos.get(i);
                    animationInfo.tempInfoClear();
                }
            }

            animationHolder.clear();
            animationHolder = null;
        }
    }

    public Hashtable<Integer, Integer> getReverseIndexMap() {
        return timingMap;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public Hashtable<Integer, int[][]> getSegmentMap() {
        return segmentMap;
    }

    public Hashtable<Integer, int[][]> getPointMap() {
        return pointMap;
    }

    public Hashtable<Integer, int[][]> getPathMap() {
        return pathMap;
    }

    public Hashtable<Integer, float[][]> getMatrixMap() {
        return matrixMap;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * The frame count is stored in targetCount, and setFrameCount and getFrameCount are the only
     * members that touch it.
     */
    public int getFrameCount() {
        return targetCount;
    }

    public int[] getOffsetTable() {
        return offsetTable;
    }

    public Hashtable<Integer, int[]> getColorMap() {
        return colorMap;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public AnimationPlan getAnimationHolder() {
        return animationHolder;
    }

    public int[][] getTransformMatrix() {
        return transformMatrix;
    }

    public int[] getPageOrder() {
        return pageOrder;
    }

    public Hashtable<Integer, Integer> getIndexMap() {
        return indexMap;
    }

    public Hashtable<Integer, Integer> getReverseIndexMapValue() {
        return reverseIndexMap;
    }

    public void setTimingMap(Hashtable<Integer, Integer> timingMap) {
        this.timingMap = timingMap;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setSegmentMap(Hashtable<Integer, int[][]> segmentMap) {
        this.segmentMap = segmentMap;
    }


    public void setPathMap(Hashtable<Integer, int[][]> pathMap) {
        this.pathMap = pathMap;
    }

    public void setMatrixMap(Hashtable<Integer, float[][]> matrixMap) {
        this.matrixMap = matrixMap;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setFrameCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public void setPointMap(Hashtable<Integer, int[][]> pointMap) {
        this.pointMap = pointMap;
    }

    public void setOffsetTable(int[] offsetTable) {
        this.offsetTable = offsetTable;
    }

    public void setColorMap(Hashtable<Integer, int[]> colorMap) {
        this.colorMap = colorMap;
    }
}
