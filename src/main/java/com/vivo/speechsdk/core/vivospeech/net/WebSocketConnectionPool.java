/*
 * Keeps a process-wide list of reusable WebSocket connections and a background cleaner that evicts
 * them. Callers look up a reusable connection by URL with getAvailableConnection. addConnection
 * lists a new one only when the pool is enabled and no listed connection matches its URL, then
 * starts the cleaner if it is not running. The cleaner runs on cleanExecutor: each pass scores the
 * list, destroys unhealthy or overdue connections and sleeps on cleanLock until the next
 * connection could expire, and it stops once the list is empty. All list and limit state is static
 * and guarded by the class monitor, so every instance shares it.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadFactory;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WebSocketConnectionPool {

    private static final String logTag = "WebSocketConnectionPool";
    /**
     * Upper bound on idle connections tolerated before the cleaner evicts the one idle longest;
     * setMaxConnNum can replace it.
     */
    private static final int DEFAULT_MAX_CONN_NUM = 5;
    /**
     * Keep-alive in milliseconds, compared by the cleaner against differences of
     * System.currentTimeMillis values.
     */
    private static final long DEFAULT_CONN_KEEP_TIME = 50000L;
    private static int maxConnNum;
    private static long connKeepTime;
    /**
     * With zero core threads and a SynchronousQueue, each submitted task gets an idle thread or a
     * new one, and a thread left idle for 60 seconds ends; only the cleaner is submitted here.
     */
    private static final ExecutorService cleanExecutor =
            new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(),
                    new DefaultThreadFactory("WebSocket Connection Pool, thread No.", true));

    /**
     * Monitor the cleaner sleeps on between passes, so its timed wait can be cut short by a notify
     * on this object.
     */
    private static final Object cleanLock = new Object();
    private CleanThread cleanThread;
    /**
     * Shared by all instances; every read and change of this list in this class happens under the
     * class monitor.
     */
    private static List<WebSocketConnection> connections = new ArrayList<>();
    /**
     * Set when addConnection submits the cleaner and cleared only when cleanConnections returns
     * -1; both changes happen under the class monitor, so an add cannot miss a cleaner that is
     * just stopping.
     */
    private static AtomicBoolean cleanRunning = new AtomicBoolean(false);
    /**
     * Volatile so isPoolEnabled can read it without the class lock; it starts false, so
     * addConnection ignores everything until setPoolEnabled(true).
     */
    private static volatile boolean poolEnabled = false;

    public WebSocketConnectionPool() {
        // Constructing an instance resets both static limits to the defaults, overwriting any
        // earlier setMaxConnNum or setConnKeepTime call.
        maxConnNum = DEFAULT_MAX_CONN_NUM;
        connKeepTime = DEFAULT_CONN_KEEP_TIME;
        // addConnection submits this same Runnable each time the cleaner has to start again.
        cleanThread = new CleanThread();
    }

    /**
     * 获取一个可以用的Connection，供WebSocketCall使用
     */
    public static WebSocketConnection getAvailableConnection(String url) {
        // Returns the first listed connection whose isAvailable accepts the URL, in insertion
        // order; the connection stays in the list, and a null or empty URL yields null.
        synchronized (WebSocketConnectionPool.class) {
            if (!TextUtils.isEmpty(url)) {
                LogUtil.d(logTag, "check pool list to find a available connection");
                for (WebSocketConnection conn : connections) {
                    if (conn.isAvailable(url)) {
                        LogUtil.i(logTag, "has find a available connection");
                        return conn;
                    }
                }
            }
            return null;
        }
    }

    public static void setMaxConnNum(int num) {
        synchronized (WebSocketConnectionPool.class) {
            maxConnNum = num;
        }
    }

    public static void setConnKeepTime(long time) {
        synchronized (WebSocketConnectionPool.class) {
            connKeepTime = time;
        }
    }

    /**
     * 设置连接池是否可用
     *
     * @param enabled 是否可用
     */
    public static void setPoolEnabled(boolean enabled) {
        synchronized (WebSocketConnectionPool.class) {
            poolEnabled = enabled;
        }
    }

    /**
     * 返回连接池是否已启用。
     **/
    public static boolean isPoolEnabled() {
        return poolEnabled;
    }

    /**
     * 检测一个指定的url是否在连接池中，返回可重用url连接的数量。
     */
    public static int getAvailableConnNum(String url) {
        int availableConnNum = 0;
        synchronized (WebSocketConnectionPool.class) {
            if (!TextUtils.isEmpty(url)) {
                // Counts every match instead of stopping at the first one as
                // getAvailableConnection does.
                Iterator<WebSocketConnection> i = connections.iterator();
                while (i.hasNext()) {
                    WebSocketConnection connection = i.next();
                    if (connection.isAvailable(url)) {
                        availableConnNum++;
                    }
                }

            }
            LogUtil.i(logTag, "available connection num = " + availableConnNum);
            return availableConnNum;
        }
    }

    /**
     * 查询一个指定的连接是否在连接池中。
     */
    public static boolean isConnectionInPool(WebSocketConnection webSocketConnection) {
        LogUtil.i(logTag, "checkConnection");
        if (webSocketConnection != null) {
            synchronized (WebSocketConnectionPool.class) {
                for (WebSocketConnection connection : connections) {
                    // Compares by reference, so an equal but distinct connection object is
                    // reported as absent.
                    if (connection == webSocketConnection) {
                        LogUtil.i(logTag, "this connection in pool");
                        return true;
                    }
                }
            }
        }
        LogUtil.i(logTag, "this connection not in pool");
        return false;
    }

    /**
     * 返回所有url相同的connection数量
     */
    private static int getSameUrlConnNum(String url) {
        synchronized (WebSocketConnectionPool.class) {
            int hasSameConnectionCnt = 0;
            if (!TextUtils.isEmpty(url)) {
                Iterator<WebSocketConnection> i = connections.iterator();
                while (i.hasNext()) {
                    WebSocketConnection connection = i.next();
                    // Matches by isSameUrl rather than isAvailable, so addConnection uses this to
                    // reject a connection even when the listed one with that URL is not reusable.
                    if (connection.isSameUrl(url)) {
                        hasSameConnectionCnt++;
                    }
                }
            }
            LogUtil.i(logTag, "connection num in list cnt = " + hasSameConnectionCnt);
            return hasSameConnectionCnt;
        }
    }

    /**
     * 返回连接保活时长
     */
    private static long getConnKeepTime() {
        return connKeepTime;
    }

    /**
     * 获取连接池中连接实例的数目
     */
    private static int getConnNum() {
        synchronized (WebSocketConnectionPool.class) {
            return connections.size();
        }
    }

    /**
     * 删除所有空闲连接
     */
    private static void removeIdleConnections() {
        // Collects connections with no calls attached, unlinks them through the iterator, and
        // destroys them only after the scan, all under the class lock.
        List<WebSocketConnection> idleConnections = new ArrayList<>();
        synchronized (WebSocketConnectionPool.class) {
            Iterator<WebSocketConnection> i = connections.iterator();
            while (i.hasNext()) {
                WebSocketConnection connection = i.next();
                if (connection.getWebSocketCalls().isEmpty()) {
                    idleConnections.add(connection);
                    i.remove();
                }
            }
            for (WebSocketConnection idleConnection : idleConnections) {
                idleConnection.destroy();
            }
        }
    }

    private static void clearConnections() {
        synchronized (WebSocketConnectionPool.class) {
            List<WebSocketConnection> idleConnections = new ArrayList<>();
            synchronized (WebSocketConnectionPool.class) {
                Iterator<WebSocketConnection> i = connections.iterator();
                while (i.hasNext()) {
                    WebSocketConnection connection = i.next();
                    if (connection.getWebSocketCalls().isEmpty()) {
                        idleConnections.add(connection);
                        i.remove();
                    }
                }
                for (WebSocketConnection idleConnection : idleConnections) {
                    idleConnection.destroy();
                }
            }

            connections.clear();
            cleanLock.notify();
        }

    }

    /**
     * 向连接池中添加一个WebSocketConnection
     *
     * @param conn 需要添加的连接实例
     */
    public final void addConnection(WebSocketConnection conn) {
        synchronized (WebSocketConnectionPool.class) {
            // With the pool disabled nothing is listed and conn stays entirely with the caller.
            if (!poolEnabled) {
                LogUtil.i(logTag, "pool disable not add conn");
                return;
            }
            // 检测列表中是否已经有可利用的url连接
            if (getAvailableConnNum(conn.mHandShakeUrl) > 0) {
                LogUtil.i(logTag, "has a available url conn in conn list , not add conn into pool");
                return;
            }

            // 检查列表里是否有同一个url的conn。
            if (getSameUrlConnNum(conn.mHandShakeUrl) > 0) {
                LogUtil.i(logTag, "has a same url conn in conn list , not add conn into pool");
                return;
            }
            LogUtil.i(logTag, "addConnection");
            connections.add(conn);
            // 执行连接池清理
            if (!cleanRunning.get()) {
                cleanRunning.set(true);
                LogUtil.d(logTag, "execute CleanThread");
                cleanExecutor.execute(cleanThread);
            }
        }
    }

    // 清理线程
    static final class CleanThread implements Runnable {

        /**
         * Runs one cleaning pass at time now and returns how long to wait before the next: a
         * positive delay in milliseconds, 0 to run again at once after an eviction, or -1 when the
         * list is empty and the cleaner should stop.
         */
        private static long cleanConnections(long now) {
            LogUtil.d(logTag, "clean thread function start now=" + now);
            synchronized (WebSocketConnectionPool.class) {
                Iterator<WebSocketConnection> i = connections.iterator();
                WebSocketConnection longestNoUseTimeConn = null;
                long longestIdleDur = 0L;
                int useCount = 0;
                int idleCount = 0;
                int communicationNum = 0;
                int unhealthyConnNum = 0;

                while (i.hasNext()) {
                    WebSocketConnection connection = i.next();
                    // 当前评估的conn，正在被使用
                    if (connection.checkAndGetCallsOnConn() > 0) {
                        useCount++;
                        continue;
                    }

                    // 未被使用的conn，不健康则销毁
                    if (!connection.isHealthy()) {
                        LogUtil.i(logTag, "unhealthy conn destroy");
                        unhealthyConnNum++;
                        connection.destroy();
                        i.remove();
                        continue;
                    }
                    // 区分空闲与通信中的连接
                    if (connection.isIdle()) {
                        idleCount++;
                    } else {
                        communicationNum++;
                    }

                    // 可能为负数
                    long idleDur = now - connection.getConnWithNoUserAtTime();
                    if (idleDur > longestIdleDur) {
                        longestIdleDur = idleDur;
                        longestNoUseTimeConn = connection;
                    }
                }

                LogUtil.i(logTag, "use =" + useCount + " idle =" + idleCount + " communicationNum =" + communicationNum + " longestIdleDur =" + longestIdleDur
                        + " unhealthyConnNum =" + unhealthyConnNum + " mConnKeepTime =" + connKeepTime + " mMaxConnNum=" + maxConnNum + " now =" + now);

                // 所有连接都没有达到最大保活时间，不需要清理
                if (longestIdleDur < connKeepTime && idleCount <= maxConnNum) {
                    // 等离longest连接最大保活时间还有多久
                    if (idleCount > 0) {
                        // The wait is how long until the oldest unused connection expires, e.g.
                        // keep time 50000 and longest idle 20000 give a wait of 30000 ms.
                        return connKeepTime - longestIdleDur;
                    } else if (useCount > 0) {
                        return connKeepTime;
                    } else if (communicationNum > 0) {
                        return connKeepTime;
                    } else {
                        // Any connection still listed at this point is destroyed and unlinked, so
                        // the list is empty before -1 is returned.
                        if (!connections.isEmpty()) {
                            LogUtil.e(logTag, "clean pool want to close, but conn list is not empty");
                            Iterator<WebSocketConnection> itr = connections.iterator();
                            while (itr.hasNext()) {
                                WebSocketConnection temp = itr.next();
                                if (temp != null) {
                                    LogUtil.e(logTag, "error conn isHealthy =" + temp.isHealthy() + " isIdle =" + temp.isIdle()
                                            + " noUserAtTime=" + temp.getConnWithNoUserAtTime() + " idleTime =" + temp.getIdleAtTime() + " now =" + now);
                                    // 强制清理
                                    temp.destroy();
                                    itr.remove();
                                }
                            }
                        }
                        // Cleared under the class lock so the next addConnection restarts the
                        // cleaner.
                        cleanRunning.set(false);
                        return -1L;
                    }
                }

                // 移除空闲最久的连接
                if (longestNoUseTimeConn != null) {
                    connections.remove(longestNoUseTimeConn);
                    LogUtil.i(logTag, "clear longestNoUseTime conn");
                }

                if (longestNoUseTimeConn != null) {
                    longestNoUseTimeConn.destroy();
                }
                return 0L;
            }
        }

        @Override
        public final void run() {
            long waitTimeMills;
            while (true) {
                // Loops until a pass returns -1; a 0 result skips the wait, so several overdue
                // connections are evicted back to back.
                if ((waitTimeMills = cleanConnections(System.currentTimeMillis())) != -1L) {
                    // 当前还有连接未达到最大保活时间需要继续维护连接
                    if (waitTimeMills > 0L) {
                        synchronized (cleanLock) {
                            try {
                                LogUtil.i(logTag, "clean thread  waitNanos=" + waitTimeMills);
                                // The timed wait releases cleanLock; a notify or an interrupt ends
                                // it early, and the next pass recomputes the delay from the
                                // current time.
                                cleanLock.wait(waitTimeMills);
                            } catch (InterruptedException ignored) {

                            }
                        }
                    }
                    continue;
                }
                LogUtil.i(logTag, "Clean Thread Closed");
                return;
            }
        }
    }
}
