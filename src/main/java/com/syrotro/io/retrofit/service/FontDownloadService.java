/*
 * Retrofit calls that stream a font file from a caller-given URL and query paged font lists.
 */
package com.syrotro.io.retrofit.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FontDownloadService {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFont(@Url String fileUrl);

    @GET("/album/sdk/res/list.do")
    Observable<ResponseBody> getFontInfo(
            @Query("page") int page,
            @Query("type") int type,
            @Query("cy") String cy,
            @Query("name") String name);


    @GET("/album/res/list.do")
    Observable<ResponseBody> lockFontList(
            @Query("type") int type,
            @Query("page") int page,
            @Query("cy") String cy);
}
