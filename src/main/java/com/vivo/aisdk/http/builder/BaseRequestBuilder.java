/*
 * Builds and sends OkHttp requests through a fluent chain. The setters store the URL, headers,
 * params, tag, timeouts, a log interceptor and a cookie jar, and return the builder as the
 * subclass type. A subclass turns that state into a Request in doBuildRequest, and enqueue or
 * execute sends it. Each send derives its own client from the shared AIHttpClient instance in
 * newCall, applying only the overrides that were set. Setters must run before a send, and url must
 * be set or every send path throws. Asynchronous IOExceptions are mapped to numeric error codes by
 * handleIOException.
 */
package com.vivo.aisdk.http.builder;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.event.HttpEventListener;
import com.vivo.aisdk.http.https.HttpsUtils;
import com.vivo.aisdk.http.https.AttrFilter;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.http.convert.IConverter;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The type parameter is the concrete subclass, so the unchecked cast to T in each setter keeps the
 * subclass's own methods available further along a chain.
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {
    protected static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse(
            "text/plain; charset=utf-8");
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse(
            "application/json; charset=utf-8");
    protected String mContent;
    protected String mUrl;
    protected MediaType mMediaType;
    protected Object mTag;
    protected Map<String, String> mParams;
    protected Map<String, String> mHeaders;
    /**
     * When true, the subclasses shown pass mHeaders to HttpsUtils.signCloudRequest before building
     * the request.
     */
    protected boolean isCloudVerity;
    /**
     * Timeouts are in milliseconds. Zero, the default, or a negative value keeps the shared
     * client's setting, and a positive value below 10000 is raised to 10000 in newCall.
     */
    protected long mConnectTimeout;
    protected long mReadTimeout;
    protected long mWriteTimeout;
    /**
     * Added to the per-call client only when addLogTAG has been called.
     */
    private AttrFilter mLogInterceptor;
    private CookieJar mCookieJar;

    protected abstract Request doBuildRequest();

    /**
     * Every send path goes through here, so a missing URL fails with IllegalUseException before
     * the subclass would build a request with mUrl null.
     */
    private Request buildRequest() {
        if (mUrl == null) {
            throw new IllegalUseException("should invoke url(@NotNull) before buildRequest()");
        }
        return doBuildRequest();
    }

    /**
     * Each call replaces the previous interceptor, so only the last tag takes effect.
     */
    public T addLogTAG(String tag) {
        mLogInterceptor = new AttrFilter(tag);
        return (T) this;
    }

    public T cloudVerity(boolean verity) {
        isCloudVerity = verity;
        return (T) this;
    }

    public T connectTimeout(long millis) {
        mConnectTimeout = millis;
        return (T) this;
    }

    public T cookieJar(CookieJar cookieJar) {
        mCookieJar = cookieJar;
        return (T) this;
    }

    /**
     * Any HTTP response, including error statuses, reaches onSuccess unread, so the callback must
     * check the status itself and takes over the response body. Both callbacks run on OkHttp's
     * thread, not the caller's. A null callback is accepted and the outcome is only logged.
     */
    public void enqueue(final AISdkCallback<Response> callback) {
        newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("Http error：" + e);
                ServerErrorException serverErrorException = handleIOException(e);
                if (callback != null) {
                    if (serverErrorException == null) {
                        callback.onError(12001,
                                "http error onFailed, "
                                        + e.getMessage());
                    } else {
                        callback.onError(serverErrorException.getCode(),
                                serverErrorException.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Unlike the overload above, the response goes to convertCallback, which converts it and
     * reports success or error itself. convertCallback must not be null because both paths
     * dereference it.
     */
    public <P> void enqueue(final ConvertCallback<P> convertCallback) {
        newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("Http error: " + e);
                ServerErrorException serverErrorException = handleIOException(e);
                if (serverErrorException == null) {
                    convertCallback.getCallback().onError(
                            12001,
                            "http error onFailed");
                } else {
                    convertCallback.getCallback().onError(serverErrorException.getCode(),
                            serverErrorException.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                convertCallback.parseNetworkResponse(response);
            }
        });
    }

    /**
     * Blocks the calling thread. Transport IOExceptions and the converter's exceptions propagate
     * to the caller unchanged.
     */
    public <P> P execute(final IConverter<P> converter)
            throws IOException, ServerErrorException, AISdkInnerException {
        return converter.convert(newCall(buildRequest()).execute());
    }

    /**
     * 直接提供execute接口，返回Response，这里业务层自行处理http返回的错误情形
     */
    public Response execute() {
        Call call = newCall(buildRequest());
        // Stays null when the call throws an IOException, which is only logged, so callers must
        // null-check the result and read the HTTP status themselves.
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            LogUtils.e("http call execute error:  " + e);
        }
        return response;
    }

    public T headers(Map<String, String> headers) {
        mHeaders = headers;
        return (T) this;
    }

    /**
     * newBuilder copies the shared client's configuration, so these per-request overrides apply
     * only to the client built here. Example: connectTimeout(3000) becomes 10000 ms,
     * connectTimeout(15000) stays 15000 ms, and connectTimeout(0) leaves the shared value.
     */
    protected Call newCall(Request request) {
        OkHttpClient.Builder httpBuilder = AIHttpClient.getInstance()
                .getOkHttpClient().newBuilder();
        if (mConnectTimeout > 0) {
            // 这里设置一个默认的最小值
            httpBuilder.connectTimeout(
                    (mConnectTimeout < 10 * 1000) ? 10 * 1000 : mConnectTimeout,
                    TimeUnit.MILLISECONDS);
        }
        if (mReadTimeout > 0) {
            httpBuilder.readTimeout(
                    (mReadTimeout < 10 * 1000) ? 10 * 1000 : mReadTimeout,
                    TimeUnit.MILLISECONDS);
        }
        if (mWriteTimeout > 0) {
            httpBuilder.writeTimeout(
                    (mWriteTimeout < 10 * 1000) ? 10 * 1000 : mWriteTimeout,
                    TimeUnit.MILLISECONDS);
        }
        if (mLogInterceptor != null) {
            httpBuilder.addInterceptor(mLogInterceptor);
        }
        if (mCookieJar != null) {
            httpBuilder.cookieJar(mCookieJar);
        }
        // The HttpsUtils hostname verifier is set on every call, replacing whatever the shared
        // client had.
        httpBuilder.hostnameVerifier(HttpsUtils.getHostnameVerifier());
        // The event-listener factory is installed only for tagged requests. Untagged calls keep
        // the shared client's listener.
        if (null != mTag) {
            httpBuilder.eventListenerFactory(HttpEventListener.factory());
        }
        // With retries off, a failed connection surfaces at once as onFailure or as an exception
        // from execute.
        httpBuilder.retryOnConnectionFailure(false);
        return httpBuilder.build().newCall(request);
    }

    public T params(Map<String, String> params) {
        mParams = params;
        return (T) this;
    }

    public T readTimeout(long millis) {
        mReadTimeout = millis;
        return (T) this;
    }

    /**
     * Subclasses attach this tag to the request, and a non-null tag also switches on the event
     * listener in newCall.
     */
    public T tag(Object tag) {
        mTag = tag;
        return (T) this;
    }

    public T url(String url) {
        mUrl = url;
        return (T) this;
    }

    public T writeTimeout(long millis) {
        mWriteTimeout = millis;
        return (T) this;
    }

    /**
     * Maps a transport failure to a ServerErrorException with a code from 12001 to 12008.
     * ConnectException is a subclass of SocketException, so its branch must stay above the
     * SocketException branch, or both would get 12007. Example: an UnknownHostException whose
     * cause is a TimeoutException yields 12002, and any other UnknownHostException yields 12003.
     */
    private ServerErrorException handleIOException(IOException e) {
        ServerErrorException serverErrorException = null;
        if (e != null) {
            Throwable cause = e.getCause();
            String msg = "";
            // TextUtils.isEmpty treats null and "" alike, so a cause without a message falls back
            // to the outer exception's message, which may itself be null.
            if (cause != null && !TextUtils.isEmpty(cause.getMessage())) {
                msg = cause.getMessage();
            } else {
                msg = e.getMessage();
            }
            LogUtils.e("http error onfailed, message:  " + msg);

            if (e instanceof UnknownHostException) {
                // 判断是否是超时
                if (cause instanceof TimeoutException) {
                    serverErrorException = new ServerErrorException(12002,
                            "dns timeout, " + msg);
                } else {
                    serverErrorException = new ServerErrorException(12003,
                            "dns error, " + msg);
                }
            } else if (e instanceof ProtocolException) {
                serverErrorException = new ServerErrorException(12004,
                        "ProtocolException, " + msg);
            } else if (e instanceof SSLException) {
                serverErrorException = new ServerErrorException(12005,
                        "SSLException," + msg);
            } else if (e instanceof ConnectException) {
                serverErrorException = new ServerErrorException(12006,
                        "ConnectException, " + msg);
            } else if (e instanceof SocketTimeoutException) {
                serverErrorException = new ServerErrorException(12008,
                        "SocketTimeoutException, " + msg);
            } else if (e instanceof SocketException) {
                serverErrorException = new ServerErrorException(12007,
                        "SocketException, " + msg);
            } else {
                // Any IOException type not matched above gets the generic code 12001.
                serverErrorException = new ServerErrorException(12001,
                        "http error onFailed, " + msg);
            }
        } else {
            serverErrorException = new ServerErrorException(12001,
                    "http error onFailed");
        }
        return serverErrorException;
    }
}
