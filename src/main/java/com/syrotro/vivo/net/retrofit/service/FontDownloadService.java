/*
 * Retrofit interface for the font HTTP calls: a streamed GET of a font file by absolute URL and
 * two paged list queries, each returning the raw ResponseBody as an Observable for the caller to
 * parse.
 */
package com.syrotro.vivo.net.retrofit.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FontDownloadService {
    /**
     * 下载网络字体
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadFont(@Url String fileUrl);

    /**
     * 获取字体
     */
    @GET("/album/sdk/res/list.do")
    Observable<ResponseBody> getFontInfo(@Query("page") int page,
                                         @Query("type") int type,
                                         @Query("cy") String cy,
                                         @Query("name") String name);

    /**
     * Unlike getFontInfo, this path has no sdk segment, takes type before page and sends no name
     * parameter.
     */
    @GET("/album/res/list.do")
    Observable<ResponseBody> lockFontList(@Query("type")int type,
                                          @Query("page")int page,
                                          @Query("cy")String cy);
}
