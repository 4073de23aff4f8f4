/*
 * Debounces repeated actions per key: the first call for a key returns false and starts a timer,
 * and later calls return true until that timer fires. Each key maps to a Block in one shared
 * static map; a Block holds blocked, set on the first call, and blocking, set while its timer
 * runs. The timer runs through RxBaseHelper.bindOnUI, and its release callback clears blocking and
 * removes the key, so the next call starts with a fresh Block.
 */
package com.syrotro.io.tools;

import android.view.View;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.RxBaseHelper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 防抖动工具
 */
public class BlockUtil {
    /**
     * Created on first use; a plain HashMap with no locking.
     */
    private static Map<Object, Block> blockMap;

    public static boolean isBlocked() {
        return isBlocked(BlockUtil.class);
    }

    /**
     * 0.25s防抖动
     *
     * @param key 防抖key
     * @return true 则拦截
     */
    public static boolean isBlocked(@NonNull Object key) {
        if (blockMap == null) {
            blockMap = new HashMap<Object, Block>(4);
        }

        if (!blockMap.containsKey(key)) {
            Block newBlock = new Block();
            blockMap.put(key, newBlock);
        }

        Block block = blockMap.get(key);
        // Only reached if the map holds no Block for the key; such a detached Block reports not
        // blocked.
        if (block == null) {
            block = new Block();
        }

        // The window is 250 ms: a call at 0 ms returns false and one at 100 ms returns true.
        return Block.checkBlocked(block, key, 250);
    }

    static Map getBlockMap() {
        return blockMap;
    }

    /**
     * 防视图动画连击
     *
     * @param view 目标视图
     * @return ture 则拦截
     */
    public static boolean isBlockedAnimation(@NonNull View view) {
        if (blockMap == null) {
            blockMap = new HashMap<Object, Block>(4);
        }

        if (!blockMap.containsKey(view)) {
            Block newBlock = new Block();
            blockMap.put(view, newBlock);
        }

        Block block = blockMap.get(view);
        if (block == null) {
            block = new Block();
        }

        return Block.checkBlocked(block, view, 500);
    }

    /**
     * 防抖动
     *
     * @param key    防抖key
     * @param second 防抖时间
     * @return true 则拦截之
     */
    public static boolean isBlockedSecond(@NonNull Object key, int second) {

        if (blockMap == null) {
            blockMap = new HashMap<Object, Block>(4);
        }

        if (!blockMap.containsKey(key)) {
            Block newBlock = new Block();
            blockMap.put(key, newBlock);
        }

        Block block = blockMap.get(key);
        if (block == null) {
            block = new Block();
        }

        // The window is given in seconds and converted to milliseconds, so 2 gives 2000 ms; the
        // long literal keeps the product from overflowing int.
        return Block.checkBlocked(block, key, second * 1000L);
    }

    /**
     * 每一个key对应一个实例
     */
    private static class Block {
        private boolean blocked;
        private boolean blocking;

        private boolean isBlocked(Object key, long second) {

            // The value returned is the state before this call, so the first call in a window
            // passes.
            boolean rst = blocked;

            if (!rst) {
                blocked = true;
            }

            // One timer per Block; blocking is set in onBegin.
            if (!blocking) {
                RxBaseHelper.bindOnUI(Observable.just(false).delay(second, TimeUnit.MILLISECONDS), new RxSafeObserver<Boolean>() {

                    @Override
                    public void onBegin() {
                        super.onBegin();
                        Block.setBlocking(Block.this, true);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // The timer emits false, so this clears blocked when the window ends.
                        Block.setBlocked(Block.this, aBoolean);
                    }

                    @Override
                    public void onRelease() {
                        super.onRelease();
                        Block.setBlocking(Block.this, false);
                        getBlockMap().remove(key);
                    }
                });
            }


            return rst;
        }

        static void setBlocked(Block block, boolean isBlocked) {
            block.blocked = isBlocked;
        }

        static void setBlocking(Block block, boolean isBlocked) {
            block.blocking = isBlocked;
        }

        static boolean checkBlocked(Block block, Object key, long second) {
            return block.isBlocked(key, second);
        }
    }
}
