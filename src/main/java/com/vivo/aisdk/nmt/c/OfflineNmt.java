/*
 * Wraps one shared NmtConnection to the on-device translation service and turns the integer codes
 * from its submit into request callbacks or exceptions. Any operation creates the connection
 * lazily under the instance lock on first use. release destroys it, so the next use builds a new
 * one. Each operation submits a fixed operation name and passes the returned code to
 * handleErrorCode.
 */
package com.vivo.aisdk.nmt.c;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.nmt.executor.RequestExecutor;
import com.vivo.aisdk.support.LogUtils;

public class OfflineNmt implements RequestExecutor {

    private static final String TAG = "OfflineNmt";

    private NmtConnection connection;
    private volatile boolean initialized;

    static final String PACKAGE_NAME = "com.vivo.aiservice";
    static final String ACTION_NAME = "vivo.intent.action.AI_NMT_SERVICE";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile OfflineNmt instance;

    private OfflineNmt() {
    }

    /**
     * Code 2 throws PendingException, -2 throws IllegalUseException, other negative codes and 0
     * throw AISdkInnerException, and other positive codes such as 1000 or 3 return without effect.
     */
    private void parseErrorCode(int code) throws Exception {
        // 服务端返回的错误码,小于0认为错误,error < 0
        LogUtils.d("parseErrorCode code = " + code);
        if (code < 0) {
            if (code == -2) {
                throw new IllegalUseException(IPCJsonConstants.IpcCallCode2Message(code));
            }
            throw new AISdkInnerException(IPCJsonConstants.IpcCallCode2Message(code));
        }
        if (code <= 0) {
            throw new AISdkInnerException("service not handle nmt request");
        }
        // code > 0 排队或者任务被取消
        if (code == 2) {
            throw new PendingException();
        }
    }

    /**
     * Only AISdkInnerException becomes onError 11000: -3 from a failed remote call becomes
     * onError(11000, message), while -2 and 2 reach the caller as exceptions. -6 is reported as
     * 71004 without reaching parseErrorCode.
     */
    private void handleErrorCode(Request request, int code) throws Exception {
        if (code == -6) {
            request.onError(71004,
                "remote service not support");
            return;
        }
        try {
            parseErrorCode(code);
        } catch (AISdkInnerException e) {
            request.onError(
                11000,
                e.getMessage());
        }
    }

    /**
     * 获取离线nmt单例
     *
     * @return offlineNmt
     */
    public static OfflineNmt getInstance() {
        if (instance == null) {
            synchronized (OfflineNmt.class) {
                if (instance == null) {
                    instance = new OfflineNmt();
                }
            }
        }
        return instance;
    }

    private synchronized void ensureInit() {
        if (!initialized) {
            init();
        }
    }

    /**
     * Every operation gets its connection here, so any call creates the connection if there is
     * none.
     */
    private synchronized NmtConnection acquireConnection() {
        ensureInit();
        return connection;
    }

    @Override
    public synchronized void release() {
        if (!initialized) {
            return;
        }

        // Cleared first so that a later acquireConnection creates a new connection instead of
        // reusing the destroyed one.
        initialized = false;
        if (connection != null) {
            connection.destroy();
            connection = null;
        }
    }

    /**
     * Sends switchTranslateType, so data[0] must be an Integer; otherwise submit returns -1 and
     * the request gets onError 11000.
     */
    @Override
    public void execute(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start switchTranslateType");
        int ipcState = acquireConnection().submit(request,
            "switchTranslateType");
        handleErrorCode(request, ipcState);
    }

    /**
     * Sends releaseModel, which needs no payload and is sent one-way.
     */
    @Override
    public void abort(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start release model");
        int ipcState = acquireConnection().submit(request,
            "releaseModel");
        handleErrorCode(request, ipcState);
    }

    /**
     * 初始化连接
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        if (initialized) {
            return;
        }
        // The flag is set and the connection built within the same lock, so other synchronized
        // callers never see the flag without the connection.
        initialized = true;
        connection = new NmtConnection();
        connection.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_NAME);
    }

    /**
     * 绑定服务
     */
    public void bindService() {
        // Unlike unbindService, this creates the connection first when there is none.
        acquireConnection().bindService();
    }

    /**
     * nmt文本翻译
     *
     * @param request 请求
     * @throws Exception 异常
     */
    @Override
    public void translate(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start translate");
        int ipcState = acquireConnection().submit(request,
            "translate");
        handleErrorCode(request, ipcState);
    }

    /**
     * 解绑服务
     */
    public void unbindService() {
        // Only the initialized check and the connection read are locked. The unbind itself runs
        // outside the lock.
        NmtConnection current;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            current = connection;
        }
        current.unbindService();
    }

    /**
     * queryAvailableLanguage
     *
     * @param request 请求
     * @throws Exception 异常
     */
    @Override
    public void queryAvailableLanguage(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start queryAvailableLanguage");
        int ipcState = acquireConnection().submit(request,
            "queryAvailableLanguage");
        handleErrorCode(request, ipcState);
    }
}
