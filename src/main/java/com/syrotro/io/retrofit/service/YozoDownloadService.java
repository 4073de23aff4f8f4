/*
 * Streams a file from any full URL given at call time, without buffering the body in memory.
 */
package com.syrotro.io.retrofit.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface YozoDownloadService {
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
