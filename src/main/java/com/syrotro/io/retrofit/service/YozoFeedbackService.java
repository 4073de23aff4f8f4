package com.syrotro.io.retrofit.service;

import com.syrotro.io.model.FbHistoryItem;
import com.syrotro.io.remote.bean.response.CommitFeedbackResponse;
import com.syrotro.io.remote.bean.response.YozoListResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All paths are relative, so they are appended to the base URL's path, and that path must end in
 * "/". The two commitFeedback overloads hit the same endpoint with the same query fields. Only the
 * second adds a request body for attached files.
 */
public interface YozoFeedbackService {

    /**
     * 提交用户反馈
     *
     * @param type    意见类型
     * @param title   意见内容
     * @param app     应用名称
     * @param contact 联系方式
     */
    @POST("api/ask/commit/")
    Observable<CommitFeedbackResponse> commitFeedback(@Query("type") String type,
                                                      @Query("title") String title,
                                                      @Query("app") String app,
                                                      @Query("contact") String contact);


    /**
     * 提交用户反馈
     *
     * @param type    意见类型
     * @param title   意见内容
     * @param app     应用名称
     * @param contact 联系方式
     * @param body    提交相关的文件
     */
    @POST("api/ask/commit/")
    Observable<CommitFeedbackResponse> commitFeedback(@Query("type") String type,
                                                      @Query("title") String title,
                                                      @Query("app") String app,
                                                      @Query("contact") String contact,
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

}
