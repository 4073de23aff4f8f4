/*
 * Retrofit declarations for account cancellation, access tokens, membership details, order rights
 * and feedback. Each method yields a cold Observable, so the HTTP request is made only when it is
 * subscribed to, and the declared return type decides how the body is converted. Feedback
 * submission has two overloads on the same endpoint: both send every text field as a query
 * parameter, and the second also posts a request body carrying the attached files. Feedback
 * history is paged through pageNum and pageSize.
 */
package com.syrotro.io.retrofit.service;

import com.syrotro.io.model.FbHistoryItem;
import com.syrotro.io.remote.bean.member.UserRightItem;
import com.syrotro.io.remote.bean.member.UserScoreItem;
import com.syrotro.io.remote.bean.member.YozoToken;
import com.syrotro.io.remote.bean.response.CommitFeedbackResponse;
import com.syrotro.io.remote.bean.response.DeleteAccountCheckResponse;
import com.syrotro.io.remote.bean.response.LoginResp;
import com.syrotro.io.remote.bean.response.YozoBaseResponse;
import com.syrotro.io.remote.bean.response.YozoListResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths with a leading slash resolve from the host root, while the two feedback paths,
 * api/ask/commit/ and api/ask/getUserAsks/, have none and resolve against the base URL's own path,
 * so they move if the base URL carries a path. queryUserFiled substitutes id and filed into the
 * path, URL-encoded by default. checkUserCancellationSms returns Observable<String>, which needs a
 * converter able to produce a plain string, and its messageKey argument is sent under the query
 * key userRole. deleteAccountCheck sends the caller's time stamp as t, so each distinct value
 * makes a distinct URL.
 */
public interface YozoAuthService {

    /**
     * 用户删除账户短信校验验证码
     *
     * @param code       验证码
     * @param phone      手机号
     * @param userId     用户id
     * @param messageKey 用户角色
     */
    @POST("/auth/api/account/cancellation")
    Observable<String> checkUserCancellationSms(@Query("code") String code,
                                                @Query("phone") String phone,
                                                @Query("userId") String userId,
                                                @Query("userRole") String messageKey);

    /**
     * 用户登录后获取accesstoken
     */
    @GET("/auth/api/account/accesstoken")
    Observable<YozoToken> accessToken();

    /**
     * 用户钉钉获取code 后获取当前用户信息
     */
    @GET("/auth/api/dingtalk/loginWithCode")
    Observable<LoginResp> loginByDingDingCode(@Query("app") String app, @Query("code") String code);

    /**
     * 获取用户详情
     */
    @GET("/membership/api/member/{id}/{filed}")
    Observable<UserScoreItem> queryUserFiled(@Path(value = "id") String id, @Path(value = "filed") String filed);

    /**
     * 获取用户权益
     */
    @GET("/order/api/order/rights/query")
    Observable<List<UserRightItem>> queryUserRights(@Query("app") String app);

    /**
     * 提交用户反馈
     *
     * @param type       意见类型
     * @param title      意见内容
     * @param modules    模块名称
     * @param phoneBrand 手机品牌
     * @param phoneModel 手机型号
     * @param askRequire 要求
     * @param app        应用名称
     * @param contact    联系方式
     */
    @POST("api/ask/commit/")
    Observable<CommitFeedbackResponse> commitFeedback(@Query("type") String type,
                                                      @Query("title") String title,
                                                      @Query("modules") String modules,
                                                      @Query("phoneBrand") String phoneBrand,
                                                      @Query("phoneModel") String phoneModel,
                                                      @Query("askRequire") String askRequire,
                                                      @Query("app") String app,
                                                      @Query("contact") String contact,
                                                      @Query("version") String version,
                                                      @Query("sign") String sign);


    /**
     * 提交用户反馈
     *
     * @param type       意见类型
     * @param title      意见内容
     * @param modules    模块名称
     * @param phoneBrand 手机品牌
     * @param phoneModel 手机型号
     * @param askRequire 要求
     * @param app        应用名称
     * @param contact    联系方式
     * @param body       提交相关的文件
     */
    @POST("api/ask/commit/")
    Observable<CommitFeedbackResponse> commitFeedback(@Query("type") String type,
                                                      @Query("title") String title,
                                                      @Query("modules") String modules,
                                                      @Query("phoneBrand") String phoneBrand,
                                                      @Query("phoneModel") String phoneModel,
                                                      @Query("askRequire") String askRequire,
                                                      @Query("app") String app,
                                                      @Query("contact") String contact,
                                                      @Query("version") String version,
                                                      @Query("sign") String sign,
                                                      @Body RequestBody body);

    /**
     * 查询我的反馈的纪录
     *
     * @param num  页码
     * @param size 条数
     * @return 查询结果
     */
    @GET("api/ask/getUserAsks/")
    Observable<YozoListResponse<FbHistoryItem>> queryFeedbackHistory(@Query("pageNum") int num, @Query("pageSize") int size);

    /**
     * 校验是否允许删除账户
     */
    @GET("/api/gateway/auth/opAllowed")
    Observable<DeleteAccountCheckResponse> deleteAccountCheck(@Query("t") long timeStamp);


    /**
     * 用户发送短信接口
     */
    @POST("/auth/api/challenge/userCancellationSms")
    Observable<YozoBaseResponse> challengeUserCancellationSms(@Query("phone") String phone);//手机

    /**
     * 用户删除账号接口
     */
    @POST("/api/gateway/auth/deleteAccount")
    Observable<YozoBaseResponse> deleteAccount();

}
