/*
 * Translates an image. The constructor takes either a file path or a bitmap from the builder.
 * doWork compresses that image into a temporary file, wraps the compressed path, scene type and
 * params in a Request, and hands it to the online translation service. The service answers through
 * the Request callback: handleResponse deletes the temporary file and rebuilds the text result
 * with the recorded image sizes, and deliverResult passes it to the caller on the response
 * handler's thread. onFinish logs the elapsed time and deletes the temporary file again; only API
 * type 2105 builds and sends anything.
 */
package com.vivo.aisdk.nmt.translate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.model.CompressPicInfo;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.nmt.bean.ImgTranTextResult;
import com.vivo.aisdk.nmt.c.OnlineNmt;
import com.vivo.aisdk.nmt.executor.TranslateService;
import com.vivo.aisdk.support.FileUtils;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTranslateRequest extends TranslateRequest {

    private String sourcePath;
    /**
     * Holds the time createRequest began until recordCost overwrites it with the elapsed
     * milliseconds.
     */
    private long startTime;
    private String compressedPath; // 压缩后图片Path
    private Bitmap bitmap;
    private int sceneType;
    private TranslateService translator;
    private Request request;
    // 记录图片压缩相关信息
    private CompressPicInfo compressInfo;

    /**
     * Exactly one of sourcePath and bitmap is set, chosen by builder.fromPath; compressImage takes
     * the bitmap branch only when sourcePath is null.
     */
    protected ImageTranslateRequest(ImageRequestBuilder builder) {
        super(builder);
        this.sceneType = builder.sceneType;
        if (builder.fromPath) {
            this.sourcePath = builder.sourcePath;
        } else {
            this.bitmap = builder.bitmap;
        }
        this.translator = OnlineNmt.getInstance();
    }

    /**
     * Compression runs before the Request is built because the Request's argument array captures
     * compressedPath when it is created; the compression interval is marked on mApiStat only when
     * statistics are enabled.
     */
    private void createRequest() {
        startTime = System.currentTimeMillis();
        if (mApiStat != null) {
            mApiStat.setImageCompressStart();
        }

        compressImage();
        if (mApiStat != null) {
            mApiStat.setImageCompressEnd();
        }

        switch (mApiType) {
            // 图片翻译
            case 2105:
                request = new Request(new AISdkCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        notifyErrorCallback(resultCode, msg);
                    }
                }, mTimeout, new Object[]{compressedPath, sceneType, mParams});
                request.setRequestId(mRequestId);
                if (mApiStat != null) {
                    request.setApiStat(mApiStat);
                }
                break;
            default:
        }
    }


    /**
     * Replaces textJson in place with the JSON built by ImgTranTextResult from the parsed text and
     * compressInfo. Empty text is left as is, and unparsable JSON is only logged, so the original
     * string is delivered unchanged.
     */
    private void convertTextResult(ImgTranResult result) {
        String textResult = result.textJson;
        if (TextUtils.isEmpty(textResult)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(textResult);
            ImgTranTextResult textImgResult = new ImgTranTextResult(jsonObject, compressInfo);
            result.textJson = textImgResult.toJSONString();


        } catch (JSONException e) {
            LogUtils.e(mLogTag, "convert to json error " + e.getMessage());
        }
    }

    /**
     * A result that is not an ImgTranResult becomes error 71100 instead of a success. The
     * temporary file is deleted first on both paths.
     */
    private void handleResponse(Object result) {
        LogUtils.d("onResponse " + result);
        switch (mApiType) {
            case 2105:
                deleteTempFile();
                if (result instanceof ImgTranResult) {
                    convertTextResult((ImgTranResult) result);
                    deliverResult(result);
                } else {
                    LogUtils.i("result not ImgTranResult notify error!");
                    notifyErrorCallback(71100, "result not ImgTranResult notify error");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the original height and width, compresses through ImageUtils into a new path, then
     * reads only the bounds of that path to record the compressed size. A recycled bitmap or an
     * empty resolved path stops early: compressedPath becomes "INVALID_PARAMS" and the compressed
     * size is left unset.
     */
    private void compressImage() {
        long startTime = System.currentTimeMillis();
        compressInfo = new CompressPicInfo();
        String compress;
        if (sourcePath == null) {
            if (bitmap.isRecycled()) {
                compressedPath = "INVALID_PARAMS";
                return;
            }
            compressInfo.oriH = bitmap.getHeight();
            compressInfo.oriW = bitmap.getWidth();

            compress = ImageUtils.compressImage(mParams, bitmap, null);
        } else {
            String filePath = sourcePath;
            // Paths that must be read through MediaStore are replaced by a content URI string
            // before decoding and compressing.
            if (FileUtils.isNeedMediaStore(FbeCompat.getGlobalContext(), sourcePath)) {
                filePath = FileUtils.getImageContentUri(FbeCompat.getGlobalContext(), sourcePath);
            }
            if (TextUtils.isEmpty(filePath)) {
                compressedPath = "INVALID_PARAMS";
                return;
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; on a
            // failed decode Android reports -1 for both.
            opt.inJustDecodeBounds = true;
            FileUtils.getBitmapFromPathOrUrl(FbeCompat.getGlobalContext(), filePath, opt);
            compressInfo.oriH = opt.outHeight;
            compressInfo.oriW = opt.outWidth;
            compress = ImageUtils.compressImage(mParams, null, filePath);
        }
        compressedPath = compress;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressedPath, opt);

        compressInfo.compressH = opt.outHeight;
        compressInfo.compressW = opt.outWidth;

        LogUtils.d(mLogTag, "compress Time = " + (System.currentTimeMillis() - startTime) + ", compressPicInfo = " + compressInfo);
    }

    /**
     * If the response handler uses the request thread's looper, the callback runs directly;
     * otherwise it is posted. checkContinue is repeated inside the posted task because that task
     * runs later than the first check. The caller gets status 200 and "success", then notifyFinish
     * closes the request.
     */
    private void deliverResult(final Object result) {
        if (!checkContinue()) {
            return;
        }

        if (mResponseHandler.getLooper() == ApiRequest.mRequestThread.getLooper()) {
            mCallback.onAiResult(200, "success", mApiType, handleApiStatEnd(), result);
            notifyFinish();
        } else {
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!checkContinue()) return;

                    mCallback.onAiResult(200, "success", mApiType, handleApiStatEnd(), result);

                    notifyFinish();
                }
            });
        }
    }

    /**
     * Turns startTime into elapsed milliseconds: a start of 1000 and a finish at 1850 leaves 850.
     * The field no longer holds a start time afterwards.
     */
    private void recordCost() {
        startTime = System.currentTimeMillis() - startTime;
        LogUtils.d(mLogTag, "Type = " + mApiType + " cost = " + startTime + ", mCompressImage = " + compressedPath);

        deleteTempFile();
    }

    /**
     * Deletes the compressed file unless it is the caller's own source file. handleResponse may
     * already have removed it, which the exists check covers; null means compression never ran.
     */
    private void deleteTempFile() {
        // 删除临时压缩文件
        if (compressedPath == null) {
            return;
        }
        if (!compressedPath.equals(sourcePath)) {
            File tmpImage = new File(compressedPath);
            if (tmpImage.exists()) {
                tmpImage.delete();
            }
        }
    }

    /**
     * Service exceptions are only logged here; this method never calls notifyErrorCallback for
     * them.
     */
    @Override
    protected void doWork() throws Exception {
        createRequest();

        try {
            switch (mApiType) {
                case 2105:
                    translator.translateImage(request);
                    break;
                default:
                    break;
            }
        } catch (PendingException e) {
            LogUtils.i(mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            LogUtils.i(mLogTag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            LogUtils.i(mLogTag, "server error = " + e);
        } catch (Exception e) {
            LogUtils.i(mLogTag, "unexpected error = " + e);
        }
    }

    /**
     * A cancel that arrives before doWork has built the Request does nothing here, because request
     * is still null.
     */
    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            request.setCancel();
        }
    }

    @Override
    protected void onFinish() {
        recordCost();
        LogUtils.i(mLogTag, "onFinish, apiType == " + mApiType + " requestId = " + mRequestId);
    }

    /**
     * Reports error 71005 with the configured timeout, unless checkContinue returns false.
     */
    @Override
    protected void onTimeout() {

        if (!checkContinue()) return;
        LogUtils.i(mLogTag, "onTimeout");
        notifyErrorCallback(71005, "request timeout, time = " + mTimeout);
    }
}
