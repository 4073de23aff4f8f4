/*
 * Retrofit declarations for template lookup, category and list queries, the collected and
 * downloaded lists, and download and collect reports. Most return the raw body and leave parsing
 * to the caller; only notifyDownload and collectTp return a converted base response.
 */
package com.syrotro.io.retrofit.service;

import com.syrotro.io.remote.bean.response.YozoBaseResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * No path starts with a slash, so each resolves against the base URL's path, and trailing slashes
 * are kept as written, so labelList/ and collectList differ in form. The POST calls send all
 * arguments as query parameters with an empty body.
 */
public interface YozoModuleService {

    /**
     * 查询模板
     *
     * @param templateId 模板id
     */
    @POST("templateQuery")
    Observable<ResponseBody> queryTp(@Query("templateId") String templateId);


    /**
     * 模板分类列表
     */
    @POST("labelList/")
    Observable<ResponseBody> queryTpCategoryList(@Query("type") int type);

    /**
     * 模板列表展示
     */
    @POST("showList/")
    Observable<ResponseBody> queryDisplayTpList(@Query("type") int type, @Query("showType") int showType);

    /**
     * 模板列表 分页查询
     */
    @POST("templateList/")
    Observable<ResponseBody> queryTpList(@Query("type") int type,
                                         @Query("key") String key,
                                         @Query("offset") int offset,
                                         @Query("labelid") String labelId);

    /**
     * 收藏的模板列表
     */
    @GET("collectList")
    Observable<ResponseBody> queryTpCollectedList();

    /**
     * 我下载的模板列表
     */
    @GET("downloadList")
    Observable<ResponseBody> queryTpDownloadList();

    /**
     * 模板下载数据收集
     */
    @POST("userDownload/")
    Observable<YozoBaseResponse> notifyDownload(@Query("templateId") String tpId,
                                                @Query("type") int type);

    /**
     * 收藏模板
     */
    @POST("collect/")
    Observable<YozoBaseResponse> collectTp(@Query("templateId") String tpId, @Query("type") int type);


}
