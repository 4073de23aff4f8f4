/*
 * Supplies HTTPS helpers: a hostname verifier that defers to the platform default, and a routine
 * that signs a cloud request with the SDK's app id and key.
 */
package com.vivo.aisdk.http.https;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.unifiedauth.AuthSigException;
import com.vivo.aisdk.unifiedauth.CloudSignature;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Description.for sdk http
 */
public class HttpsUtils {
    private static final String TAG = "HttpsUtils";

    /**
     * 实现HostnameVerifier接口，委托给系统默认的校验器
     *
     * @return 认证接口
     */
    public static HostnameVerifier getHostnameVerifier() {
        return DefaultHostnameVerifier.INSTANCE;
    }

    private static class DefaultHostnameVerifier implements HostnameVerifier {
        private static DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Looks up the default verifier on each call, so a later change to
            // HttpsURLConnection's default applies here as well.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * 计算云侧签名
     */
    public static void signCloudRequest(String method, String urlPath, Map<String, String> queryParams, Map<String, String> headers) {
        try {
            String realPath;
            // Only the part before the first "?" is kept, and the regex then drops scheme and
            // host. An https URL with a host and the path /v1/query?k=v gives "/v1/query", while a
            // path with no scheme passes unchanged.
            String[] result = urlPath.toString().split("\\?");
            if (result == null || result.length == 0) {
                realPath = "/";
            } else {
                realPath = result[0].replaceFirst("(http|https)://([^/])*", "");
            }
            // Signing uses the current time as its timestamp. Any exception is logged and
            // swallowed, so the caller is not told when signing fails.
            CloudSignature.sign(SdkGlobalHolder.getInstance().getAppId(),
                    SdkGlobalHolder.getInstance().getAppKey(),
                    method,
                    realPath,
                    queryParams,
                    headers,
                    System.currentTimeMillis());
        } catch (AuthSigException e) {
            LogUtils.e(TAG, "cloudSignature AuthSigException,e = " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, "cloudSignature Exception,e =  "+e.getMessage());
        }

    }
}
