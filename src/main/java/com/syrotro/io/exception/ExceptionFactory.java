/*
 * Converts a Throwable from a network call into an ApiException that carries a numeric code and a
 * message built by ErrorUtil from the Throwable and the module context. Socket-level and host
 * failures map to a connect code, and Gson parse failures map to a parse code. ServerException and
 * HTTP errors take the server's code where one can be read, and anything else maps to an unknown
 * code.
 */
package com.syrotro.io.exception;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syrotro.io.IOModule;
import com.syrotro.io.tools.ErrorUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ExceptionFactory {
    /**
     * The values 1000–1002 are local codes. No constant in YozoCloudState reaches them, since its
     * highest value is 605.
     */
    private static final int UNKNOWN = 1000;
    private static final int PARSE_ERROR = 1001;
    private static final int CONNECT_ERROR = 1002;

    public static ApiException create(Throwable throwable) {
        String msg = ErrorUtil.getMessage(throwable, IOModule.getContext());

        // ConnectException is a subclass of SocketException, so the next branch would catch it as
        // well. Either way the result is CONNECT_ERROR.
        if (throwable instanceof ConnectException) {
            return new ApiException(throwable, CONNECT_ERROR, msg);
        } else if (throwable instanceof SocketException) {
            return new ApiException(throwable, CONNECT_ERROR, msg);
        } else if (throwable instanceof UnknownHostException) {
            return new ApiException(throwable, CONNECT_ERROR, msg);
        } else if (throwable instanceof JsonParseException) {
            return new ApiException(throwable, PARSE_ERROR, msg);
        } else if (throwable instanceof ServerException) {
            // ServerException holds its code as a String, which is parsed here; for example, "401"
            // becomes 401.
            return new ApiException(throwable, Integer.parseInt(((ServerException) throwable).code), msg);
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // When the error response has no body, the HTTP status itself becomes the code.
            ResponseBody responseBody = httpException.response().errorBody();
            if (responseBody != null) {
                try {
                    Gson gson = new Gson();
                    // the error body carries the server's code and message
                    ServerException exception = gson.fromJson(responseBody.string(), ServerException.class);
                    // The message kept is still the one from ErrorUtil, not the msg in the body.
                    // An unreadable body, null JSON, or a missing or non-numeric code all throw
                    // and land in the catch below.
                    return new ApiException(exception, Integer.parseInt(exception.code), msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the HttpException's own code(), which shares its number space with
                    // server codes such as 401.
                    return new ApiException(throwable, httpException.code(), msg);
                }
            } else {
                return new ApiException(throwable, httpException.code(), msg);
            }
        } else {
            // Any Throwable not matched above, including a plain RuntimeException, gets UNKNOWN
            // (1000).
            return new ApiException(throwable, UNKNOWN, msg);
        }
    }
}
