/*
 * Bridges SDK translation requests to a bound remote NMT service over IPC. Callers go through
 * ipcOperation or submit, which check the operation name, the installed service package's version,
 * the request payload and the connection state before dispatchRequest sends the request. One-way
 * operations return 1000 at once. Callback operations are registered under a serial number and
 * answered later through the nmtResponse binder, which finds the request by that serial and calls
 * onSuccess or onError on it. The nmtRequest proxy is set on connection and cleared on disconnect
 * or destroy, and submit queues requests while it is absent and a connection is needed.
 */
package com.vivo.aisdk.nmt.c;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.aiengine.remote.nmt.INmtRequest;
import com.vivo.aiengine.remote.nmt.INmtResponse;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.nmt.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;

import org.json.JSONObject;

class NmtConnection extends AbsConnection<Request> implements IOperation {

    private static final String TAG = "NmtConnection";

    /**
     * Remote proxy; null until onServiceConnected gets a binder and again after disconnect or
     * destroy, so submit checks it before every dispatch.
     */
    private INmtRequest nmtRequest;
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();

    @Override
    protected int getReqServiceVersion() {
        // Minimum version code of the com.vivo.aiservice package; submit returns -6 when the
        // installed package reports a lower one.
        return 2001;
    }

    /**
     * Checks the payload shape for each operation: translate needs a String text at data[0] and an
     * Integer language id at data[1], and switchTranslateType needs an Integer at data[0].
     * releaseModel and queryAvailableLanguage accept any payload, including null, and unknown
     * names return false.
     */
    private boolean checkParams(String methodName, Request request) {
        boolean result = false;
        Object[] data = request.getData();
        switch (methodName) {
            case "translate":
                if (data != null && data.length > 1
                    && data[0] != null && data[1] != null
                    && data[0] instanceof String
                    && data[1] instanceof Integer) {
                    result = true;
                }
                break;
            case "switchTranslateType":
                if (data != null && data.length > 0
                    && data[0] != null
                    && data[0] instanceof Integer) {
                    result = true;
                }
                break;
            case "releaseModel":
            case "queryAvailableLanguage":
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public String getDefaultAction() {
        return "vivo.intent.action.AI_NMT_SERVICE";
    }

    @Override
    public String getDefaultPackage() {
        return "com.vivo.aiservice";
    }

    @Override
    protected String getName() {
        return TAG;
    }

    /**
     * Callback binder handed to the service in both attach and callbackRequest; it receives
     * results for serial-numbered requests and the service-ready signal.
     */
    private INmtResponse nmtResponse = new INmtResponse.Stub() {
        @Override
        public void onJsonResult(String result, int serial) throws RemoteException {
            // decreaseSerial looks up the request that increaseSerial registered under this
            // serial; when it returns null no request is waiting, and the result is only logged.
            Request request = (Request) decreaseSerial(serial);
            LogUtils.d("onJsonResult " + result + ", serial = " + serial
                + ", listener = " + request);
            if (request != null) {
                if (request.getApiStat() != null) {
                    request.getApiStat().setLocalIpcEnd();
                }
                Object res = null;
                try {
                    LogUtils.d("onJsonResult doDecode");
                    res = jsonHelper.doDecode(result);

                    if (res == null) {
                        LogUtils.i("offline response result is null");
                        request.onError(71102,
                            "response result null");
                        return;
                    }

                    // The decoded value is itself parsed as JSON to read errorCode; a missing
                    // errorCode reads as 0 and counts as success.
                    JSONObject resultJson = new JSONObject((String) res);
                    int errCode = resultJson.optInt("errorCode");
                    String errMsg = IPCJsonConstants.IpcCallCode2Message(
                        errCode);
                    if (errCode != 0) {
                        request.onError(errCode, errMsg);
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.e("onJsonResult decode error " + e);
                }
                LogUtils.d("connection onJsonResult " + res);

                // Reached when doDecode threw, because res then stays null; a successful decode
                // that returned null has already been reported above.
                if (res == null) {
                    LogUtils.i("offline response result is null");
                    request.onError(71102,
                        "response result null");
                    return;
                }

                LogUtils.d("onSuccess " + res);
                request.onSuccess(res);
            }
        }

        @Override
        public void onServiceReady() throws RemoteException {
            serviceReady();
        }
    };

    private boolean isValidOperation(String op) {
        switch (op) {
            case "translate":
            case "releaseModel":
            case "switchTranslateType":
            case "queryAvailableLanguage":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns 1000 for a sent one-way call, -3 when the remote call throws, and otherwise the
     * value the service returns from callbackRequest.
     */
    private int dispatchRequest(Request request, String op) {
        if (request.getApiStat() != null) {
            request.getApiStat().setLocalApiName(op);
        }

        if (isOneWayOperation(op)) {
            try {
                Object[] data = request.getData();
                String content = null;
                // One-way calls carry only an optional Integer argument, sent as text:
                // switchTranslateType with data {3} sends "3", and releaseModel without an Integer
                // at data[0] sends null.
                if (data != null && data.length > 0 && data[0] != null
                    && data[0] instanceof Integer) {
                    content = String.valueOf(data[0]);
                }
                nmtRequest.oneWayRequest(content, op);
                return 1000;
            } catch (Exception e) {
                LogUtils.e("NmtConnection", "oneWayRequest error! " + e);
                return -3;
            }
        } else {
            try {
                // The serial is registered before the remote call so that the later onJsonResult
                // can find this request again.
                int serial = increaseSerial(request);
                LogUtils.d(TAG, "serial = " + serial);

                // Only translate fills in text and language; queryAvailableLanguage is sent with
                // the defaults, text "Unknown ERROR" and lanType 0.
                String text = "Unknown ERROR";
                int lanType = 0;
                switch (op) {
                    case "translate":
                        Object[] data = request.getData();
                        if (data != null && data.length > 1) {
                            text = (String) data[0];
                            lanType = (int) data[1];
                        }
                        break;
                    default:
                        break;
                }

                if (request.getApiStat() != null) {
                    request.getApiStat().setLocalIpcStart();
                }
                return nmtRequest.callbackRequest(
                    text,
                    lanType,
                    op,
                    nmtResponse,
                    serial);
            } catch (Exception e) {
                LogUtils.e("NmtConnection", "callbackRequest error! " + e);
                return -3;
            }
        }
    }

    private boolean isOneWayOperation(String op) {
        switch (op) {
            case "releaseModel":
            case "switchTranslateType":
                return true;
            default:
                return false;
        }
    }

    /**
     * Result codes are -1 for an unknown operation, null request or bad payload, -6 for a service
     * that is too old, 2 when queued until connected, -2 when disconnected and no connect is
     * needed, 3 for a cancelled request, and otherwise the dispatch result. The version check runs
     * before the null check, so a null request against an old service yields -6.
     */
    public int submit(Request command, String opr) {
        if (!isValidOperation(opr)) {
            return -1;
        }

        if (PackageUtils.getVersionCode(FbeCompat.getGlobalContext(),
            "com.vivo.aiservice") < getReqServiceVersion()) {
            return -6;
        }

        BaseCommand<Request> baseCommand = new BaseCommand<>(this, command, opr);
        if (command == null || !checkParams(opr, command)) {
            return -1;
        }

        if (nmtRequest == null || !isServiceReady.get()) {
            if (needConnect()) {
                // The request is stored with a BaseCommand that holds this connection and the
                // operation name; nothing is sent to the service here.
                mPendingList.addPending(command, baseCommand);
                return 2;
            }
            return -2;
        }

        if (command.isCancel()) {
            return 3;
        }

        return dispatchRequest(command, opr);
    }

    @Override
    public int ipcOperation(Object request, String operation) {
        Request command = (Request) request;
        return submit(command, operation);
    }

    @Override
    protected void onDestroy() throws Exception {
        // Detaches the callback binder while the proxy is still held, then drops the proxy before
        // the base class tears down.
        if (nmtRequest != null) {
            nmtRequest.detach(nmtResponse);
        }
        nmtRequest = null;
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            return;
        }
        nmtRequest = INmtRequest.Stub.asInterface(service);
        try {
            // A failed attach is only logged; the base class's connected handling still runs.
            nmtRequest.attach(nmtResponse);
        } catch (RemoteException e) {
            LogUtils.e("nmt onServiceConnected remote exception " + e);
        }
        super.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the proxy cleared, later submits take the not-ready path.
        super.onServiceDisconnected(name);
        nmtRequest = null;
    }

}
