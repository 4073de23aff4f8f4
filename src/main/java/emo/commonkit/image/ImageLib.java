/*
 * Keeps decoded BufferedImage objects in one shared cache, reached through getInstance and keyed
 * by view width, view height and picture key. keyList records insertion order next to the
 * Hashtable, and eviction walks it from the front, so the oldest entries go first. Memory use is
 * estimated on demand by getUseMemory at four bytes per bitmap pixel. While counting, getUseMemory
 * also drops any entry whose bitmap is missing or recycled. After dispose, the null map makes
 * putImage and getImage return early, and getInstance builds a fresh cache.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.java.awt.image.BufferedImage;

import com.syrotro.pdf.DocumentHelper2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 图片缓存，减少重复读取图片所带来的开销。
 * 缓存的最大空间为运行内存的1/12，超出时按放入的先后顺序清理，直至占用降到上限的一定比例以下。
 */

public class ImageLib {

    //缓存空间占用上限
    private int memoryThreshold = (int) (Runtime.getRuntime().maxMemory() / 12);

    //保持动态化（预留）
    public void setUseTime(int useTime) {

    }

    //清理内存时需要清理到的内存所占比例
    private float memoryClearRatios = 0.5f;

    /**
     * Values for scanType. getKey leaves scanType out of the key, so one path and size share a
     * single entry whatever the scanType.
     */
    public static final int SRC = 1;     //原始数据缩放后的数据
    public static final int PREVIEW = 2; //预览数据缩放后的数据
    public static final int SRC_VIEW = 3; //原始数据缩放后的数据，视图中
    public static final int PREVIEW_VIEW = 4; //预览数据缩放后的数据，视图中

    /**
     * Maps a composite key "width|height|key" to its image; for example, a 200x100 view of
     * "/a.png" is stored under "200|100|/a.png".
     */
    private Hashtable<String, BufferedImage> imageCache = new Hashtable<String, BufferedImage>();

    /**
     * Evictions start at index 0 of this list. Each removal from imageCache also removes the key
     * here, so the two collections stay in step.
     */
    private List<String> keyList = new LinkedList<String>();

    private static final String TAG = "bitmap缓存";

    /**
     * 向imageCache中放入新的image
     */
    public void putImage(String key, int viewWidth, int viewHeight, BufferedImage image, int picHashCode) {
        putImage(key, viewWidth, viewHeight, image, picHashCode, SRC);
    }

    /**
     * When an entry already exists under the same composite key, it is kept and the new image is
     * not stored. The size check runs before insertion, so the newly added image can lift usage
     * above memoryThreshold again until the next put.
     */
    public synchronized void putImage(String key, int viewWidth, int viewHeight, BufferedImage image, int picHashCode, int scanType) {
        //直接不存入缓存
        if (key == null || image == null || image.getBitmap() == null || image.getBitmap().isRecycled() || imageCache == null) {
            return;
        }

        String tempKey = getKey(key, viewWidth, viewHeight, picHashCode, scanType);

        try {
            if (!imageCache.containsKey(tempKey)) {
                // Example: with a maxMemory of 192 MB the threshold is 16 MB, and once usage
                // reaches it, clearMemory evicts down to 8 MB before the new entry goes in.
                if (getUseMemory() >= memoryThreshold) {
                    clearMemory();
                }

                imageCache.put(tempKey, image);
                keyList.add(tempKey);

                Log.d(TAG, "当前内存开销：" + getUseMemory() / 1024.0f + "KB");

            }
        } catch (Exception e) {
            DocumentHelper2.logException(e);
        }
    }


    /**
     * 清理imageCache内存
     */
    private void clearMemory() {
        // Evicts oldest-first and stops once estimated usage is at most memoryThreshold *
        // memoryClearRatios or keyList is empty. Evicted bitmaps are recycled, so any caller still
        // holding one of those images will find it recycled.
        int currentMemory = getUseMemory();
        while (keyList.size() > 0 && getUseMemory() > memoryThreshold * memoryClearRatios) {
            String key = keyList.remove(0);
            if (imageCache.containsKey(key)) {
                BufferedImage image = imageCache.remove(key);
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                image.flush();
            }
        }

        System.gc();
        System.gc();

        Log.d(TAG, "清理内存" + (currentMemory - getUseMemory()) / 1024.0f + "KB");

    }

    /**
     * 获取当前的图片数据
     */
    public BufferedImage getImage(String key, int viewWidth, int viewHeight, int picHashCode) {
        return getImage(key, viewWidth, viewHeight, picHashCode, SRC, false);
    }

    /**
     * 获取当前的图片数据
     */
    public synchronized BufferedImage getImage(String key, int viewWidth, int viewHeight, int picHashCode, int scanType) {
        return getImage(key, viewWidth, viewHeight, picHashCode, scanType, false);
    }

    /**
     * Tries the exact size first. On a hit whose bitmap is null or recycled, the entry is dropped
     * from both collections and null is returned. On a miss with findNear, the other cached sizes
     * of the same key become candidates.
     */
    public synchronized BufferedImage getImage(String key, int viewWidth, int viewHeight, int picHashCode, int scanType, boolean findNear) {
        BufferedImage ret = null;
        if (imageCache == null || key == null) {
            return ret;
        }

        String tempKey = getKey(key, viewWidth, viewHeight, picHashCode, scanType);
        ret = imageCache.get(tempKey);
        if (ret == null) {
            if (findNear) {
                //当前尺寸获取不到且findNear为true时，返回同一路径下与viewWidth*viewHeight面积比最大的图片
                try {
                    List<int[]> ws = new ArrayList<int[]>();
                    Iterator iter = imageCache.keySet().iterator();
                    while (iter.hasNext()) {
                        String _key = (String) iter.next();
                        int[] info = getImageInfo(_key, key);
                        if (info != null) {
                            ws.add(info);
                        }
                    }

                    float vc = -1;
                    int[] w = null;
                    for (int[] _w : ws) {
                        // Ranks candidates by area relative to the request: for a 100x100 request
                        // with 50x50 and 200x200 cached, the ratios are 0.25 and 4, so the 200x200
                        // entry is picked.
                        float _vc = (_w[0] * _w[1] * 1.0f) / (viewWidth * viewHeight);
                        if (vc < 0 || _vc > vc) {
                            w = _w;
                            vc = _vc;
                        }
                    }

                    if (w != null) {
                        ret = imageCache.get(getKey(key, w[0], w[1], picHashCode, scanType));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Bitmap bitmap = ret.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                ret = null;
                imageCache.remove(tempKey);
                keyList.remove(tempKey);
            }
        }

        return ret;
    }

    public synchronized void removeImage(String key, int viewWidth, int viewHeight) {
    }

    /**
     * 从imageCache中移除同一路径下除image以外的所有图片
     */
    public synchronized void removeImage(String key, BufferedImage image) {
        BufferedImage temp;

        List<String> removeKeys = new ArrayList<String>();
        Iterator iter = imageCache.keySet().iterator();
        while (iter.hasNext()) {
            String _key = (String) iter.next();
            if (getImageInfo(_key, key) != null) {
                removeKeys.add(_key);
            }
        }

        for (String tempKey : removeKeys) {
            temp = imageCache.get(tempKey);
            if (temp != image) {
                imageCache.remove(tempKey);
                keyList.remove(tempKey);
                if (temp != null) {
                    temp.flush();
                }
            }
        }
    }

    public synchronized void removeImage(String key, BufferedImage image, int loadType) {

    }


    private static ImageLib instance;

    /**
     * dispose clears instance, so the next call builds a new, empty cache.
     */
    public static synchronized ImageLib getInstance() {
        if (instance == null) {
            instance = new ImageLib();
        }
        return instance;
    }

    private static final String SEP = "|";

    /**
     * picHashCode and scanType are accepted but left out of the result. getImageInfo splits this
     * "viewWidth|viewHeight|key" form again on the same separator.
     */
    private String getKey(String key, int viewWidth, int viewHeight, int picHashCode, int scanType) {
        return viewWidth + SEP + viewHeight + SEP + key;
    }

    /**
     * Returns {width, height} when s has the form "width|height|path" and path equals key;
     * otherwise it returns null. A non-numeric size is caught and also gives null. Example:
     * ("200|100|/a.png", "/a.png") gives {200, 100}.
     */
    private static int[] getImageInfo(String s, String key) {
        try {
            StringTokenizer tokenizer = new StringTokenizer(s, SEP);
            String strWidth = null;
            if (tokenizer.hasMoreTokens()) {
                strWidth = tokenizer.nextToken();
            }
            String strHeight = null;
            if (tokenizer.hasMoreTokens()) {
                strHeight = tokenizer.nextToken();
            }
            String filePath = null;
            if (tokenizer.hasMoreTokens()) {
                filePath = tokenizer.nextToken();
            }
            if (strWidth != null && strHeight != null && filePath != null && TextUtils.equals(filePath, key)) {
                int[] info = new int[2];
                info[0] = Integer.parseInt(strWidth);
                info[1] = Integer.parseInt(strHeight);
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 强行清理所有缓存
     */
    public synchronized void clearAllMemory() {
        // Unlike clearMemory, this ignores usage and empties keyList completely, recycling and
        // flushing every bitmap still cached.
        int currentMemory = getUseMemory();
        while (keyList.size() > 0) {
            String key = keyList.remove(0);
            if (imageCache.containsKey(key)) {
                BufferedImage image = imageCache.remove(key);
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                image.flush();
            }
        }

        System.gc();
        System.gc();

        Log.d(TAG, "清理内存" + (currentMemory - getUseMemory()) / 1024.0f + "KB");
    }

    /**
     * 释放缓存
     */
    public void dispose() {
        // Only drops references; bitmaps are neither recycled nor flushed here. Clearing instance
        // lets getInstance create a new cache afterwards.
        if (keyList != null) {
            keyList.clear();
            keyList = null;
        }
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        instance = null;

        System.gc();
        System.gc();
    }

    public int getMemroyShold() {
        return memoryThreshold;
    }

    /**
     * 获取当前内存的使用情况
     */
    public synchronized int getUseMemory() {
        int allMemroy = 0;
        if (imageCache == null) {
            return allMemroy;
        }
        Enumeration<String> keys = imageCache.keys();
        Bitmap value = null;
        String key = null;
        boolean remove = false;
        BufferedImage image = null;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            remove = false;
            image = imageCache.get(key);
            if (image != null) {
                value = image.getBitmap();
                if (value != null && !value.isRecycled()) {
                    remove = false;
                } else {
                    remove = true;
                }
            } else {
                remove = true;
            }

            //移除无效图片
            if (remove) {
                imageCache.remove(key);
                keyList.remove(key);
            } else {
                allMemroy += value.getWidth() * value.getHeight() * 4;
            }

        }
        return allMemroy;
    }

    public synchronized boolean releaseImage(String path, BufferedImage image, boolean fromFullReadSuccess) {

        return false;
    }
}
