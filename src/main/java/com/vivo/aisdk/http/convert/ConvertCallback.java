/*
 * Used by the asynchronous BaseRequestBuilder.enqueue overload. That overload hands it each
 * response to convert and reaches the wrapped callback through getCallback to report transport
 * failures.
 */
package com.vivo.aisdk.http.convert;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * 将Response交给converter解析，并把结果或错误回调给业务层
 */
public class ConvertCallback<T> {

    private final IConverter<T> mConverter;
    private final AISdkCallback mCallback;

    /**
     * Rejecting null here lets parseNetworkResponse and getCallback's callers use both fields
     * without checks.
     */
    public ConvertCallback(IConverter<T> converter, AISdkCallback callback) {
        if (converter ==null || callback == null) {
            throw new IllegalUseException("converter and callback should not be null!");
        }
        mConverter = converter;
        mCallback = callback;
    }

    /**
     * Each failure maps to a code: IOException and IllegalUseException give 12100,
     * ServerErrorException keeps its own code, AISdkInnerException gives 11000, and anything else
     * gives 10000. onSuccess runs inside the try, so an exception thrown by the callback's own
     * onSuccess is also caught and reported through onError.
     */
    public final void parseNetworkResponse(Response response) {
        T convertObject = null;
        try {
            convertObject = mConverter.convert(response);
            mCallback.onSuccess(convertObject);
        } catch (IOException e) {
            LogUtils.e("Sever error " + e);
            mCallback.onError(12100, "parseResponse IOException, msg = "
                            + e.getMessage());
        } catch (ServerErrorException serverError) {
            LogUtils.e("Sever error:" + serverError.toString());
            mCallback.onError(serverError.getCode(), serverError.getMessage());
        } catch (IllegalUseException e) {
            LogUtils.e(e.getMessage());
            mCallback.onError(12100, e.getMessage());
        } catch (AISdkInnerException e) {
            LogUtils.e("AI sdk error " + e);
            mCallback.onError(11000, e.getMessage());
        } catch (Exception e1) {
            LogUtils.e("AI sdk un-excepted error " + e1);
            mCallback.onError(10000, "unExcepted error," + e1.getMessage());
        }
    }

    public AISdkCallback getCallback() {
        return mCallback;
    }
}
