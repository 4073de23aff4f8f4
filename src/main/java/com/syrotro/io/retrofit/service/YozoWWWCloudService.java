/*
 * Retrofit declarations that post caller-built form bodies to two service paths: one returns user
 * info, the other handles every file operation. Because all file calls share one path, the form
 * fields must choose the operation, and the method picked only decides how the response is parsed.
 */
package com.syrotro.io.retrofit.service;

import com.syrotro.io.model.CreateFolderResult;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.remote.bean.response.CloudFileDownLoadInfo;
import com.syrotro.io.remote.bean.response.LoginResp;
import com.syrotro.io.remote.bean.response.NetListResponse;
import com.syrotro.io.remote.bean.response.NetResponse;
import com.syrotro.io.remote.bean.response.YozoListResponse;

import io.reactivex.Observable;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface YozoWWWCloudService {

    @POST("staticA/userservice.do")
    Observable<YozoListResponse<LoginResp>> getUserInfo(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<ResponseBody> getFileInfo(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<YozoListResponse<FileModel>> getRecentlyUsedFile(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<YozoListResponse<FileModel>> getFileByFileName(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<ResponseBody> downloadFile(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<YozoListResponse<CloudFileDownLoadInfo>> downloadMultiFile(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<NetResponse<CreateFolderResult>> createFolder(@Body FormBody body);

    /**
     * moveFiles expects a list-shaped response, while copyFiles and renameFile expect a single
     * result.
     */
    @POST("staticA/fileservice.do")
    Observable<NetListResponse<String>> moveFiles(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<NetResponse<String>> copyFiles(@Body FormBody body);

    @POST("staticA/fileservice.do")
    Observable<NetResponse<String>> renameFile(@Body FormBody body);

}
