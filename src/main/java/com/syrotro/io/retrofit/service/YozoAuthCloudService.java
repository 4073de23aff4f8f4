/*
 * Retrofit declarations for sign-in, registration, captcha and SMS-code requests. Most return a
 * login response converted from the body, while the captcha call returns the raw body for the
 * caller to read. Each call is a cold Observable, so the request is sent only when it is
 * subscribed to.
 */
package com.syrotro.io.retrofit.service;

import com.syrotro.io.remote.bean.response.LoginResp;
import com.syrotro.io.remote.bean.response.YozoBaseResponse;

import io.reactivex.Observable;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so it resolves from the host root and drops any path in the base
 * URL. In loginByAccountPassword the query key captcha carries the token argument and the key code
 * carries the captcha argument.
 */
public interface YozoAuthCloudService {
    /**
     * 密码登录
     */
    @POST("/api/account/login")
    Observable<LoginResp> loginByAccountPassword(@Query("app") String app,
                                                 @Query("id") String account,
                                                 @Query("password") String password,
                                                 @Query("captcha") String token,
                                                 @Query("code") String captcha);

    /**
     * 获取验证码
     */
    @GET("/api/challenge/captcha")
    Observable<ResponseBody> captchaGet();

    /**
     * 获取短信验证码
     */
    @POST("/api/challenge/sms")
    Observable<YozoBaseResponse> requireSmsCode(@Body FormBody body);

    /**
     * 微信登录
     */
    @GET("/api/wechat/loginWithCode")
    Observable<LoginResp> loginByWeiXinCode(@Query("app") String app,
                                            @Query("code") String code,
                                            @Query("oper") String oper);


    /**
     * 钉钉登录
     */
    @GET("/auth/api/dingtalk/loginWithCode")
    Observable<LoginResp> loginByDingDingCode(@Query("app") String app, @Query("code") String code, @Query("oper") String oper);


    /**
     * 手机号注册
     */
    @POST("/api/account/register/phone")
    Observable<LoginResp> registerByPhone(
            @Query("app") String app,
            @Query("phone") String phone,
            @Query("code") String code,
            @Query("password") String password,
            @Query("passwordR") String passwordR);


    /**
     * 短信登录
     */
    @POST("/api/account/smsLogin")
    Observable<LoginResp> loginBySms(@Query("app") String app,
                                     @Query("phone") String phone,
                                     @Query("code") String code);


    /**
     * Shares the password-login path but sends the fields as a form body instead of query
     * parameters.
     */
    @POST("/api/account/login")
    Observable<LoginResp> loginByForm(@Body FormBody formBody);

    /**
     * Takes no arguments, so the user can be identified only by what the HTTP client attaches to
     * the request.
     */
    @GET("/api/account/userinfo")
    Observable<LoginResp> getUserInfo();


}
