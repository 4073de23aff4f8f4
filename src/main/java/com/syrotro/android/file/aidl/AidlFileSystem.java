/*
 * Gives callers a FileSdk through a process-wide singleton. init creates the instance and marks it
 * bound, and execute then hands the inner FileSdkImp to a callback synchronously on the calling
 * thread. Each record operation wraps the file path in a JSON body, serializes a Request and
 * passes the string to AidlRequestProcessor in the same process, so no Binder call is made even
 * though the thumbnail methods declare RemoteException.
 */
package com.syrotro.android.file.aidl;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.architecture.aidl.Request;
import com.syrotro.architecture.aidl.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AidlFileSystem {


    /**
     * Guards against a second init. It is never reset, so init cannot run again even after
     * destroy.
     */
    private static boolean init = false;

    private static AidlFileSystem instance;

    /**
     * 是否绑定
     */
    private boolean mIsBind = false;

    /**
     * 接口实现类
     */
    private final FileSdkImp fileSdkImp = new FileSdkImp();
    private final List<SdkFuture> callbackPool = new ArrayList<>();
    private final Application application;

    private AidlFileSystem(Application application) {
        this.application = application;
    }

    /**
     * 连接服务
     */
    private void connectFrameManager() {

        mIsBind = true;
    }

    /**
     * 断开服务
     */
    private void disconnectFrameManager() {

        mIsBind = false;
    }


    /**
     * sdk实现
     */
    final class FileSdkImp implements FileSdk {


        /**
         * The Request carries the action and the body as a JSON string;
         * AidlRequestProcessor.handle reads its serialized form back by the keys action and body.
         */
        private Request buildRequest(String action, @NonNull JSONObject obj) {


            return new Request(action, obj.toString());
        }

        private String buildRequestString(String action, @NonNull JSONObject obj) {
            Request request = buildRequest(action, obj);
            return request.toString();
        }


        /**
         * Hands the action with the file's path to AidlRequestProcessor, which answers in this
         * process.
         */
        private Response request(String action, String filePath) {
            // A JSONException from put becomes an error Response instead of propagating, so every
            // caller gets a Response.
            JSONObject body = new JSONObject();
            try {
                body.put("filePath", filePath);
            } catch (JSONException e) {
                return Response.error(e);
            }
            return AidlRequestProcessor.handle(buildRequestString(action, body));
        }

        /**
         * Bound, and the record store answers.
         */
        @Override
        public boolean isNormal() {
            // Returns false before init and after destroy. Otherwise it is true only if the
            // IS_CONNECT round trip through AidlRequestProcessor succeeds.
            return mIsBind && request(AidlAction.IS_CONNECT, "").isSuccess();
        }


        @Override
        public void destroy() {
            disconnectFrameManager();
        }

        @Override
        public boolean hasFileThumbnail(String filePath) throws RemoteException {

            return true;
        }

        @Nullable
        @Override
        public Bitmap getFileThumbnail(String filePath) throws RemoteException {

            return null;


        }

        @Override
        public void updateFileThumbnail(String filePath, Bitmap bitmap) throws RemoteException {

        }

        @Override
        public String getFileRecordInfo(String filePath) {
            Response response = request(AidlAction.GET_FILE_RECORD_INFO, filePath);
            // On success the data is the JSON record list built for GET_FILE_RECORD_INFO; on any
            // error the caller gets null.
            return response.isSuccess() ? response.getData() : null;
        }

        @Override
        public void deleteFileRecord(String filePath) {
            // The Response is dropped here and in the record methods below, so a failed action is
            // not reported to the caller.
            request(AidlAction.DELETE_FILE_RECORDS, filePath);
        }

        @Override
        public void recordFileOpen(String filePath) {
            request(AidlAction.OPEN_FILE, filePath);
        }

        @Override
        public void testRecordFileOpen(String filePath) {
            request(AidlAction.TEST_OPEN_FILE, filePath);
        }

        @Override
        public void recordFileStar(String filePath) {
            request(AidlAction.STAR_FILE, filePath);
        }

        @Override
        public void recordFileStarCancel(String filePath) {
            request(AidlAction.STAR_FILE_CANCEL, filePath);
        }
    }


    /**
     * sdk future
     */
    public interface SdkFuture {

        void onSdkReady(FileSdk sdk);

    }


    /**
     * A second call throws. The instance is created only once and is marked bound.
     */
    public static void init(Application application) {
        if (init) {
            throw new RuntimeException("do not call AidlFileSystem#init(Context) twice");
        }
        if (instance == null) {
            instance = new AidlFileSystem(application);
        }
        instance.connectFrameManager();

        init = true;
    }


    /**
     * Throws if init never ran; otherwise the callback runs at once on the current thread, before
     * execute returns.
     */
    public static void execute(SdkFuture future) {

        if (instance == null) {
            throw new RuntimeException("Should call FileSDK#init(Context context)");
        }

        future.onSdkReady(instance.fileSdkImp);
    }

    public static boolean hasFileThumbnail(String filePath) {


        AtomicBoolean resultContainer = new AtomicBoolean(false);
        AtomicBoolean waitContainer = new AtomicBoolean(true);

        // execute calls back synchronously and the finally block clears waitContainer, so the loop
        // body runs once. If a RemoteException is thrown, the result stays false.
        while (waitContainer.get()) {
            execute(fileSdk -> {
                try {
                    boolean hasFileThumbnail = fileSdk.hasFileThumbnail(filePath);
                    resultContainer.set(hasFileThumbnail);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    waitContainer.set(false);
                }

            });
        }
        return resultContainer.get();
    }
}
