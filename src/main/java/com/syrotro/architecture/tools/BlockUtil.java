/*
 * Lets a repeated action through only once per time window, keyed by any object, so fast repeat
 * clicks or timer starts can be dropped. Each key gets a Block in a shared static map. The first
 * call for a key returns false and starts a delayed Rx timer. Calls inside the window return true.
 * When the timer ends, the Block clears itself and leaves the map, so the next call starts a new
 * window.
 */
package com.syrotro.architecture.tools;

import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 获取时间锁
 */
public class BlockUtil {
    /**
     * Created lazily by whichever entry point runs first and holds one Block per key until that
     * key's timer releases it.
     */
    private static Map<Object, Block> blockMap;

    private static class Block {
        private boolean blocked;
        private boolean blocking;


        /**
         * Returns the state from before this call and always leaves blocked true, so for a 250 ms
         * window the first call returns false and a second call within 250 ms returns true.
         */
        private boolean isBlocked(Object blockObj, long block) {
            boolean previeBlock = blocked;
            if (!previeBlock) {
                blocked = true;
            }
            // blocking is set in onBegin when the timer subscribes, which keeps a Block to at most
            // one pending timer once that callback has run.
            if (!blocking) {
                RxBaseHelper.bindOnUI(Observable.just(false).delay(block, TimeUnit.MILLISECONDS), new RxBaseObserver<Boolean>() {
                    @Override
                    public void onBegin() {
                        super.onBegin();
                        blocking = true;
                    }

                    @Override
                    public void onNext(Boolean isBlock) {
                        super.onNext(isBlock);
                        // The delayed value is always false, so this clears the block once the
                        // window elapses.
                        blocked = isBlock;
                    }

                    @Override
                    public void onRelease() {
                        super.onRelease();
                        blocking = false;
                        // Dropping the key here means the next call for it builds a fresh Block
                        // rather than reusing this one.
                        blockMap.remove(blockObj);
                    }
                });
            }
            return previeBlock;
        }
    }

    /**
     * 避免频繁点击导致同一动作重复触发
     *
     * @return true标识被触发过
     */
    public static boolean isBlocked() {
        return isBlocked(BlockUtil.class);
    }

    public static boolean isBlocked(@NonNull Object b) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }
        if (!blockMap.containsKey(b)) {
            blockMap.put(b, new Block());
        }
        Block block = blockMap.get(b);
        if (block == null) {
            block = new Block();
        }
        // Generic actions use a fixed 250 ms window.
        return block.isBlocked(b, 250);
    }

    /**
     * 禁止连续点击导致动画重复触发
     */
    public static boolean isBlockedAnimation(@NonNull View t) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }
        if (!blockMap.containsKey(t)) {
            blockMap.put(t, new Block());
        }
        Block block = blockMap.get(t);
        if (block == null) {
            block = new Block();
        }
        // Animations get a longer 500 ms window.
        return block.isBlocked(t, 500);
    }

    /**
     * 防止开启定时器，重复开启时间回调
     */
    public static boolean isBlockedSecond(@NonNull Object o, int second) {
        if (blockMap == null) {
            blockMap = new HashMap<>(4);
        }
        if (!blockMap.containsKey(o)) {
            blockMap.put(o, new Block());
        }
        Block block = blockMap.get(o);
        if (block == null) {
            block = new Block();
        }
        // Seconds become milliseconds as a long, so 3 gives 3000 ms without int overflow for large
        // counts.
        return block.isBlocked(o, second * 1000L);
    }
}
