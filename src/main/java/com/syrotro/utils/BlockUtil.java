/*
 * Debounces repeated actions: each key object gets a Block, and within one window the first call
 * returns false while later calls return true. Entries live in a static HashMap created on first
 * use. Each Block schedules a delayed reset through RxBaseHelper, whose release callback clears
 * the flags and removes the key, so the next call starts a new window. The public methods differ
 * only in the window length.
 */
package com.syrotro.utils;

import android.view.View;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.architecture.tools.RxBaseObserver;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BlockUtil {

    private static Map<Object, Block> blockMap;

    /**
     * Uses the class itself as the key, so every caller without its own key shares one window.
     */
    public static boolean isBlocked() {
        return isBlocked(BlockUtil.class);
    }

    /**
     * 判断是否应该阻隔操作，如果操作过于频繁需要阻隔操作
     * <p>
     * 如果需要判读多个地方，可以分开判断。
     * 如果链式判断需要注意同时结果，有一个被阻隔了，后续的 方法不会被执行。
     *
     * @param blocker 阻隔者、分类用的
     * @return 是否应该阻隔操作
     */
    public static boolean isBlocked(@NonNull Object blocker) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }

        // A key seen for the first time gets a fresh Block; deleteBlocked or the release callback
        // removes it again.
        if (!blockMap.containsKey(blocker)) {
            blockMap.put(blocker, new Block());
        }
        Block block = blockMap.get(blocker);

        // This fallback Block is not stored in the map, so it would not block later calls.
        if (block == null) {
            block = new Block();
        }

        // 250 ms window, e.g. calls at 0, 100 and 300 ms return false, true and, once the reset
        // has run, false.
        return block.isBlocked(blocker, 250L);
    }

    /**
     * 同 {@link #isBlocked(Object)}，只不过阻隔时间为 600 ms
     *
     * @param view 阻隔者、分类用的
     * @return 是否应该阻隔操作
     */
    public static boolean isBlockedAnimation(@NonNull View view) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }

        if (!blockMap.containsKey(view)) {
            blockMap.put(view, new Block());
        }
        Block block = blockMap.get(view);

        if (block == null) {
            block = new Block();
        }

        return block.isBlocked(view, 600L);
    }

    /**
     * 阻隔过于频繁的 resume 操作，阻隔时间为 3000 ms
     *
     * @param blocker 阻隔者、分类用的
     * @return 是否应该阻隔resume操作
     */
    public static boolean isBlockedResume(@NonNull Object blocker) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }

        if (!blockMap.containsKey(blocker)) {
            blockMap.put(blocker, new Block());
        }
        Block block = blockMap.get(blocker);

        if (block == null) {
            block = new Block();
        }

        return block.isBlocked(blocker, 3000L);
    }

    /**
     * 删除阻隔 blocker
     *
     * @param blocker 阻隔对象
     */
    public static void deleteBlocked(@NonNull Object blocker) {
        // Removing a key drops its Block, so the next call for that key starts a new window.
        if (blockMap != null) {
            blockMap.remove(blocker);
        }
    }

    /**
     * 同 {@link #isBlocked(Object)}，只不过阻隔时间为 s 秒
     *
     * @param blocker 阻隔者、分类用的
     * @param s       阻隔的秒数
     * @return 是否应该阻隔操作
     */
    public static boolean isBlockedSecond(@NonNull Object blocker, int s) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }

        if (!blockMap.containsKey(blocker)) {
            blockMap.put(blocker, new Block());
        }
        Block block = blockMap.get(blocker);

        if (block == null) {
            block = new Block();
        }

        // Multiplying by a long keeps large second counts from overflowing int, e.g. 3 becomes
        // 3000 ms.
        return block.isBlocked(blocker, s * 1000L);
    }

    private static class Block {
        /**
         * 当前是否被阻隔
         */
        private boolean blocked;

        /**
         * 等待结束，恢复状态
         */
        private boolean blocking;

        /**
         * Returns the flag as it stood before this call and then sets it; only the first call
         * schedules the reset, since blocking stays true from onBegin until onRelease.
         */
        private boolean isBlocked(Object blockedObj, long delayTimeMillis) {
            boolean blo = blocked;
            if (!blo) {
                blocked = true;
            }

            if (!blocking) {

                RxBaseHelper.bindOnUI(Observable.just(false).delay(delayTimeMillis, TimeUnit.MILLISECONDS), new RxBaseObserver<Boolean>() {
                    @Override
                    public void onBegin() {
                        super.onBegin();
                        blocking = true;
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // The delayed value is false, so this clears the flag when the window
                        // ends.
                        blocked = aBoolean;
                    }

                    @Override
                    public void onRelease() {
                        super.onRelease();
                        blocking = false;
                        //清除 map 中对这个对象的引用
                        blockMap.remove(blockedObj);
                    }
                });
            }
            return blo;
        }
    }
}
