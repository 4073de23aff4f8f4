/*
 * Turns a failure into a user-facing message: HTTP errors get a per-status text wrapped in a
 * common format, network and certificate failures share one text, and some custom exception types
 * pass their own message through. Unmatched types fall back to the exception's own message, which
 * may be null.
 */
package com.syrotro.io.tools;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.syrotro.appres.R;
import com.syrotro.io.IOModule;
import com.syrotro.io.exception.IFileDownLoadException;
import com.syrotro.io.exception.ServerException;
import com.syrotro.io.exception.YozoErrorException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class ErrorUtil {
    public static String getMessage(Throwable e, Context context) {
        String message = e.getMessage();
        if (e instanceof HttpException) {
            // message() is the HTTP reason phrase, used only for statuses without a resource.
            String code = ((HttpException) e).message();
            int status = ((HttpException) e).code();
            String errorCode;
            switch (status) {
                case 400:
                    errorCode = context.getString(R.string.http_exception_400);
                    break;
                case 401:
                    errorCode = context.getString(R.string.http_exception_401);
                    break;
                case 403:
                    errorCode = context.getString(R.string.http_exception_403);
                    break;
                case 404:
                    errorCode = context.getString(R.string.http_exception_404);
                    break;
                case 500:
                    errorCode = context.getString(R.string.http_exception_500);
                    break;
                case 502:
                    errorCode = context.getString(R.string.http_exception_502);
                    break;
                case 503:
                    errorCode = context.getString(R.string.http_exception_503);
                    break;
                case 504:
                    errorCode = context.getString(R.string.http_exception_504);
                    break;
                case 202:
                    errorCode = context.getString(R.string.http_exception_202);

                    break;
                default:
                    errorCode = status + "-(" + code + "）";
            }
            // Every HTTP status, listed or not, ends up inside this format string.
            message = context.getString(R.string.http_exception_final_err_msg, errorCode);

        } else if (e instanceof SSLHandshakeException) {
            message = context.getString(R.string.network_exception);

        } else if (e instanceof UnknownHostException) {
            NetWorkCheckUtil.isNetWorkConnected(IOModule.getContext());
            message = context.getString(R.string.network_exception);
        } else if (e instanceof ConnectException ||
                e instanceof SocketTimeoutException ||
                e instanceof SocketException) {
            // ConnectException is a subclass of SocketException, so the last test alone already
            // covers it.
            message = context.getString(R.string.network_exception);

        } else if (e instanceof YozoErrorException) {
            message = e.getMessage();

        } else if (e instanceof IFileDownLoadException) {
            message = context.getString(R.string.yozo_ui_file_dowanload_fail);
            // A download failure shows a generic text unless it wraps an exception of the custom
            // error type, whose message is shown instead.
            Throwable throwable = ((IFileDownLoadException) e).getException();
            if (throwable instanceof YozoErrorException) {
                message = throwable.getMessage();
            }
        } else if (e instanceof JsonSyntaxException) {
            // A malformed JSON body is reported with the same text as HTTP 500.
            message = context.getString(R.string.http_exception_500);
        } else if (e instanceof ServerException){
                message = e.getMessage();
        } else if (e instanceof CertPathValidatorException) {

            // Only matches when the certificate error arrives unwrapped; wrapped in an SSL
            // handshake failure, it is caught by the earlier branch.
            message = context.getString(R.string.network_exception);
        }
        return message;
    }
}
