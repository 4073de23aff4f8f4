/*
 * Implements RemoteDataSource as one shared instance built on the OkHttp clients and cookie jar
 * that BaseApiRetrofit supplies. The working network helpers wrap each request in an RxJava
 * Observable whose map steps build the request and run it synchronously with execute(), so the
 * work happens on whichever scheduler the subscriber picks. composeErrorChecker turns non-2xx
 * responses into YozoErrorException. Downloads resolve a target directory, check that the
 * destination stays inside it, and stream the body to disk with Okio. Uploads build multipart
 * bodies with progress reporting, and login state lives in SharedPreferencesUtil, mirrored to
 * AppInfoManager.loginData.
 */
package com.syrotro.io.repository.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.syrotro.architecture.manager.AppLiveDataManager;
import com.syrotro.architecture.manager.FileTaskInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.IOModule;
import com.syrotro.io.R;
import com.syrotro.io.api.AppInfoManager;
import com.syrotro.io.api.RemoteDataSource;
import com.syrotro.io.callback.ProgressCallback;
import com.syrotro.io.exception.IFileDownLoadException;
import com.syrotro.io.exception.YozoErrorException;
import com.syrotro.io.file.BaseFileConfig;
import com.syrotro.io.file.CookiesManagerUtility;
import com.syrotro.io.model.CouldFileList;
import com.syrotro.io.model.CreateFolderResult;
import com.syrotro.io.model.FbHistoryItem;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.OfficeFile;
import com.syrotro.io.okhttp.progress.ProgressInterceptor;
import com.syrotro.io.okhttp.progress.ProgressRequestBody;
import com.syrotro.io.remote.bean.BaseModel;
import com.syrotro.io.remote.bean.member.UserRightItem;
import com.syrotro.io.remote.bean.member.UserScoreItem;
import com.syrotro.io.remote.bean.member.YozoToken;
import com.syrotro.io.remote.bean.response.CloudFileDownLoadInfo;
import com.syrotro.io.remote.bean.response.CloudFileInfo;
import com.syrotro.io.remote.bean.response.CommitFeedbackResponse;
import com.syrotro.io.remote.bean.response.DeleteAccountCheckResponse;
import com.syrotro.io.remote.bean.response.LoginResp;
import com.syrotro.io.remote.bean.response.NetResponse;
import com.syrotro.io.remote.bean.response.YozoBaseResponse;
import com.syrotro.io.remote.bean.response.YozoErrorResponse;
import com.syrotro.io.remote.bean.response.YozoListResponse;
import com.syrotro.io.retrofit.BaseApiRetrofit;
import com.syrotro.io.retrofit.service.FontDownloadService;
import com.syrotro.io.retrofit.service.YozoDownloadService;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.io.tools.SharedPreferencesUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.syrotro.io.repository.source.RxCallAdapterFactoryProvider;

/**
 * Callers reach this class through getInstance(), because the constructor is private.
 */
public class RemoteDataSourceImpl extends BaseApiRetrofit implements RemoteDataSource {

    /**
     * Page size sent by getAllFileModelListFromType for every page it requests; it is public and
     * mutable, so a change affects every later call.
     */
    public static int DeskCloudPageSize = 9999;

    /**
     * Random session id that updateSid regenerates; getSid returns null until updateSid has run
     * once.
     */
    private String sid;

    /**
     * 错误检查
     */
    private ObservableTransformer<Response, Response> composeErrorChecker = upstream -> upstream.map(response -> {
        // A 2xx response passes through unchanged so later steps can read its body.
        if (response.isSuccessful()) {
            return response;
        }

        // string() reads the whole error body, so no later step can read it again.
        String raw = response.body().string();
        // With an empty body there is no JSON to parse, so a localized server_error message is
        // paired with the HTTP status; for example, a 500 with no body yields code "500".
        if (TextUtils.isEmpty(raw)) {
            YozoErrorResponse err = new YozoErrorResponse();
            err.msg = IOModule.getContext().getString(R.string.server_error);
            err.code = String.valueOf(response.code());
            throw new YozoErrorException(err);
        }
        // The body is treated as a JSON YozoErrorResponse; a non-JSON body makes Gson throw its
        // own syntax exception instead, which still ends the stream with an error.
        YozoErrorResponse errorResponse = new Gson().fromJson(raw, YozoErrorResponse.class);
        throw new YozoErrorException(errorResponse);
    });
    /**
     * Wraps the whole JSON object as a single form field named jsonParams, so {"a":1} becomes the
     * url-encoded form body jsonParams={"a":1}; it can feed createPostTransFormer.
     */
    private ObservableTransformer<JSONObject, FormBody> composeJson2Form = upstream ->
            upstream.map(jsonObject -> new FormBody.Builder().add("jsonParams", jsonObject.toString()).build());
    /**
     * Joins strings with single spaces and trims the result, so ["a","b"] gives "a b" and an empty
     * list gives ""; the trim also strips whitespace at the start of the first element and the end
     * of the last.
     */
    private ObservableTransformer<List<String>, String> composeList2String = upstream -> upstream.map(strList -> {
        StringBuilder s = new StringBuilder();
        for (String str : strList) {
            s.append(str).append(" ");
        }
        return s.toString().trim();
    });
    /**
     * Holds only the most recent client built by downloadResponse; each new download replaces it,
     * and cancelAllDownloadTask reads it.
     */
    private OkHttpClient tempClient;

    private RemoteDataSourceImpl() {
    }

    private static RemoteDataSourceImpl INSTANCE;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static RemoteDataSourceImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RemoteDataSourceImpl();
        }
        return INSTANCE;
    }

    /**
     * Wipes login traces on a fresh install: the in-memory cookie jar, the persisted cookie file,
     * and the stored profile keys, which are overwritten with empty strings rather than removed.
     */
    @Override
    public void firstInit() {
        Loger.i("认为是首次安装时，删除Cookie和任何的登录信息");
        getCookieJar().clear();
        CookiesManagerUtility.clearCookieFile(IOModule.getContext());
        SharedPreferencesUtil.getInstance(IOModule.getContext())
                .append("cookie", "")
                .append("userId", "")
                .append("mail", "")
                .append("avatarUrl", "")
                .append("phone", "")
                .append("name", "")
                .append("sex", "")
                .commit();
    }

    /**
     * Builds a new Retrofit on every call over the fast client, with Gson conversion and the Rx
     * call adapter, so the service methods can return Observables of parsed types or ResponseBody.
     */
    private <T> T createService(String url, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(getFastClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactoryProvider.create())
                .build();
        return retrofit.create(service);
    }

    /**
     * Has no converter factory, so its service methods can only use the types Retrofit converts
     * itself, such as ResponseBody. The progress interceptor is added as a network interceptor on
     * a copy of the file client, so it sees the raw body bytes as they arrive.
     */
    private FontDownloadService createFontService(ProgressCallback progressCallback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://fonts.example/")
                .client(getFileClient().newBuilder()
                        .addNetworkInterceptor(new ProgressInterceptor(progressCallback))
                        .build())
                .addCallAdapterFactory(RxCallAdapterFactoryProvider.create())
                .build();
        return retrofit.create(FontDownloadService.class);
    }

    private YozoDownloadService createDownloadService(ProgressCallback progressCallback) {
        return null;
    }

    /**
     * Resolves a file id to its download info, then downloads that path into downloadWhere under
     * the name the server reports. Any failure in the download is wrapped in
     * IFileDownLoadException, so subscribers receive that type through onError.
     */
    private Observable<String> downloadFileByFileIdWithProgress(String downloadWhere,
                                                                String fileId, @NonNull ProgressCallback progressCallback) {
        return requireCloudFileDownLoadInfo(fileId)
                .map(cloudFileDownLoadInfo -> {
                    try {
                        return downloadFileToLocal(downloadWhere, cloudFileDownLoadInfo.getPath(), cloudFileDownLoadInfo.getName(), progressCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IFileDownLoadException(e);
                    }
                });
    }

    /**
     * Blocks the calling thread until the whole body is written, and returns the absolute path of
     * the saved file.
     */
    private String downloadFileToLocal(@NonNull String downloadWhere, String targetUrl, String fileName,
                                       ProgressCallback progressCallback) throws Exception {
        YozoDownloadService downloadService = createDownloadService(progressCallback);

        File f1 = new File(downloadWhere);
        // The directory must already exist or be creatable. mkdir creates only the last path
        // segment, so a missing parent directory makes this throw "mkdir failed!".
        if (!(f1.exists() || f1.isDirectory() || f1.mkdir())) {
            throw new Exception("mkdir failed!");
        }
        File file = new File(downloadWhere + File.separator + fileName);
        // The file name comes from the server, so the resolved path is checked before anything is
        // opened for writing.
        requireInsideDir(f1, file);

        // Opening the sink creates or truncates the target file before the request is sent.
        BufferedSink writer = Okio.buffer(Okio.sink(file));
        ResponseBody responseBody = null;
        try {
            responseBody = downloadService.download(targetUrl).blockingFirst();
            if (responseBody != null) {
                writer.writeAll(responseBody.source());
            } else {
                throw new Exception("下载失败 ResponseBody is null");
            }
        } finally {
            // The body and the writer are closed on success and on failure alike, which releases
            // the connection and the file handle.
            if (responseBody != null) {
                responseBody.close();
            }
            writer.close();
        }

        // The work_download event is posted only after the file has been fully written, so
        // observers never see it for a failed download.
        AppLiveDataManager.getInstance().asynTaskLiveData.postValue(new FileTaskInfo(FileTaskInfo.Type.work_download));
        return file.getAbsolutePath();
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. A separator is appended to
     * the base so that a sibling directory sharing its prefix is refused. For example, with the
     * base /data/cache, the name "../x.docx" resolves to /data/x.docx and throws IOException, and
     * /data/cacheX/f is refused as well.
     */
    private static void requireInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    private Observable<String> cloudMoveCopyFiles(String type, String fileIds, String tips) {
        return null;
    }

    @Override
    public Observable<ResponseBody> download(String targetUrl, ProgressCallback progressCallback) {
        YozoDownloadService downloadService = createDownloadService(progressCallback);
        return downloadService.download(targetUrl);
    }

    @Override
    public Observable<Response> downloadResponse(String targetUrl, ProgressCallback progressCallback) {
        // Builds a fresh client for each download so the progress interceptor reports to this
        // call's callback. The response is returned without composeErrorChecker, so a non-2xx
        // response reaches the subscriber as a normal Response.
        return Observable.just(targetUrl)
                .map(url -> new Request.Builder().url(url).build())
                // the client is kept so that cancelAllDownloadTask can cancel its calls
                .map(request -> (tempClient = getFileClient().newBuilder()
                        .addNetworkInterceptor(new ProgressInterceptor(progressCallback))
                        .build()).newCall(request).execute());
    }

    @Override
    public void cancelAllDownloadTask() {
        // The field is copied to a local first so that the null check and the cancel use the same
        // client. The dispatcher cancelled is the one newBuilder shares with the client it was
        // copied from, so calls made through that client are cancelled too.
        OkHttpClient client = this.tempClient;
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    /**
     * Defers the download until subscription, so it runs on the subscriber's scheduler.
     * startDownloadFontFile reports failure by returning "", so this Observable emits "" rather
     * than an error.
     */
    public Observable<String> downloadFontFileToLocal(
            String destinationDir,
            String targetUrl,
            String nameWithoutExtension,
            @NonNull ProgressCallback progressCallback) {
        return Observable.just("")
                .map(_void -> startDownloadFontFile(destinationDir, targetUrl, nameWithoutExtension, progressCallback));
    }

    /**
     * Saves the font as nameWithoutExtension plus the extension taken from the URL. It returns the
     * absolute path on success and "" on any exception, after printing the stack trace.
     */
    public String startDownloadFontFile(
            String destinationDir,
            String targetUrl,
            String nameWithoutExtension,
            @NonNull ProgressCallback progressCallback) {
        try {
            int extIndex = targetUrl.lastIndexOf(".");
            String ext = "";
            if (extIndex > 0 && extIndex > targetUrl.lastIndexOf("/")) {
                ext = targetUrl.substring(extIndex);
            }
            FontDownloadService downloadService = createFontService(progressCallback);

            File f1 = new File(destinationDir);
            if (!(f1.exists() || f1.isDirectory() || f1.mkdir())) {
                throw new Exception("mkdir failed!");
            }
            File dest = new File(destinationDir + File.separator + nameWithoutExtension + ext);
            // The destination is built from the caller's name plus the URL extension, and it must
            // resolve inside destinationDir before anything is written.
            requireInsideDir(f1, dest);

            BufferedSink writer;

            writer = Okio.buffer(Okio.sink(dest));
            ResponseBody responseBody = null;
            try {
                // blockingFirst waits here for the font body; the progress callback is driven by
                // the network interceptor while it streams in.
                responseBody = downloadService.downloadFont(targetUrl).blockingFirst();
                if (responseBody != null) {
                    writer.writeAll(responseBody.source());
                } else {
                    throw new Exception("下载失败 ResponseBody is null");
                }
            } finally {
                if (responseBody != null) {
                    responseBody.close();
                }
                writer.close();
            }
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Observable<String> downloadFileByFileIdManualMode(String fileIds, @NonNull ProgressCallback progressCallback) {
        // Saves into the directory stored under sp_manual_cloud_down_path, falling back to
        // BaseFileConfig.CLOUD_DOWN_PATH when no directory has been stored.
        return downloadFileByFileIdWithProgress(
                SharedPreferencesUtil.getInstance(IOModule.getContext()).getSP("sp_manual_cloud_down_path", BaseFileConfig.CLOUD_DOWN_PATH),
                fileIds, progressCallback);
    }

    @Override
    public Observable<String> downloadFileByFileIdAutoMode(String fileIds, @NonNull ProgressCallback progressCallback) {
        // Saves into the app cache directory BaseFileConfig.FILE_CACHE_PATH instead of the
        // directory the user chose.
        return downloadFileByFileIdWithProgress(
                BaseFileConfig.FILE_CACHE_PATH,
                fileIds, progressCallback)
                ;
    }

    @Override
    public Observable<String> downloadFileByFileId(String fileIds) {
        // Uses the same directory as manual mode, with a progress callback that ignores every
        // event.
        return downloadFileByFileIdWithProgress(
                SharedPreferencesUtil.getInstance(IOModule.getContext()).getSP("sp_manual_cloud_down_path", BaseFileConfig.CLOUD_DOWN_PATH),
                fileIds,new ProgressCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void update(List<OfficeFile> fileList) {

                    }

                    @Override
                    public void onProgress(int id, long percent, long total) {

                    }
                });

    }

    @Override
    public Observable<String> destroyTrashFiles(String fileIds) {
        return null;

    }

    @Override
    public Observable<YozoBaseResponse> challengeUserCancellationSms(@NonNull String phoneNumber) {
        return null;

    }

    @Override
    public Observable<String> checkUserCancellationSms(@NonNull String validateKey, @NonNull String phoneNumber, @NonNull String smsCode) {
        return null;
    }

    @Override
    public Observable<String> getBenefitsInfo() {return null;}

    @Override
    public Observable<Response> getConvertFileInfo(String term) {
        return null;

    }

    private static final String APP_OFFICE = "appoffice";

    /**
     * Starts a form body that already carries app=appoffice, so callers only add their own fields.
     */
    private FormBody.Builder appBodyBuilder() {
        return new FormBody.Builder().add("app", APP_OFFICE);
    }

    private Observable<Response> httpGetByUrl(String url) {
        Loger.d("okhttp httpGetByUrl：" + url);
        // Each subscription runs one GET on the fast client; composeErrorChecker turns non-2xx
        // replies into YozoErrorException.
        return Observable.just(url)
                .map(s -> new Request.Builder().url(url).build())
                .map(request -> getFastClient().newCall(request).execute())
                .compose(composeErrorChecker);
    }

    private Observable<Response> httpPostByJson(String url, String jsonString) {
        // Sends the JSON text as an application/json UTF-8 body and logs the full payload.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonString);
        Loger.d("okhttp httpPostByJson：" + jsonString);
        return httpPostByRequestBody(url, requestBody);
    }

    /**
     * Wraps the parameters in an envelope like {"method":m,"params":{...},"token":t}, with the
     * token read from SharedPreferences.
     */
    private JSONObject createParam(JSONObject jsonObject, String method) throws JSONException {
        JSONObject jsonObjectPost = new JSONObject();
        jsonObjectPost.put("method", method);
        jsonObjectPost.put("params", jsonObject);
        jsonObjectPost.put("token", SharedPreferencesUtil.getInstance(IOModule.getContext()).getSP("token"));
        // The account is added to the inner params object after it has been placed in the
        // envelope. org.json keeps the reference, so the value still appears under "params", and
        // the caller's object is changed as well.
        jsonObject.put("account", SharedPreferencesUtil.getInstance(IOModule.getContext()).getSP("account"));
        return jsonObjectPost;
    }

    /**
     * Posts each upstream FormBody in turn and emits only the response body, whose reading and
     * closing are left to the subscriber.
     */
    private ObservableTransformer<FormBody, ResponseBody> createPostTransFormer(String url) {
        return upstream -> upstream.flatMap(formBody -> httpPostByRequestBody(url, formBody).map(Response::body));
    }

    private Observable<Response> httpPostByRequestBody(String url, RequestBody requestBody) {
        return httpPostByRequestBody(url, requestBody, false);
    }

    /**
     * Form fields are logged in their encoded form before sending. The request is built inside
     * map, so each subscription sends the same RequestBody again on the file client.
     */
    private Observable<Response> httpPostByRequestBody(String url, RequestBody requestBody, boolean needRefVerify) {
        if (requestBody instanceof FormBody) {
            for (int i = 0; i < ((FormBody) requestBody).size(); i++)
                Loger.d("okhttp httpPostByRequestBody：" + ((FormBody) requestBody).encodedName(i) + ",," + ((FormBody) requestBody).encodedValue(i) + ",," + url);
        }
        return Observable.just(needRefVerify)
                .map(refVerify -> {
                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url)
                            .post(requestBody);
                    // When needRefVerify is set, the Referer header is set to the request's own
                    // URL.
                    if (needRefVerify) {
                        requestBuilder.addHeader("Referer", url);
                    }

                    return requestBuilder.build();

                })
                .map(request -> getFileClient().newCall(request).execute())
                .compose(composeErrorChecker);
    }

    /**
     * Same POST as httpPostByRequestBody, with the Referer header switched on.
     */
    private Observable<Response> httpPostByRequestBodyWithReferer(String url, RequestBody requestBody) {
        return httpPostByRequestBody(url, requestBody, true);
    }

    @Override
    public Observable<String> copyFiles(String src, String dest) {
        return cloudMoveCopyFiles(src, dest, "copyFiles")
                .map(s -> {
                    AppLiveDataManager.getInstance().asynTaskLiveData.postValue(new FileTaskInfo(FileTaskInfo.Type.cloud_files_copied));
                    return s;
                });

    }

    @Override
    public Observable<String> moveFiles(String src, String dest) {
        return cloudMoveCopyFiles(src, dest, "moveFiles")
                .map(s -> {
                    AppLiveDataManager.getInstance().asynTaskLiveData.postValue(new FileTaskInfo(FileTaskInfo.Type.cloud_files_moved));
                    return s;
                });

    }

    @Override
    public Observable<CreateFolderResult> createFolder(String path, String folderName, String folderId) {
        return null;
    }

    private static class GetFileListRequestParam extends BaseModel {
        @SerializedName("path")
        private String path;

        static void setPath(GetFileListRequestParam reqParam, String path) {
            reqParam.path = path;
        }

        @SerializedName("appType")
        private String appType;

        static void setAppType(GetFileListRequestParam reqParam, String appType) {
            reqParam.appType = appType;
        }

        @SerializedName("pageNumber")
        private String pageNumber;

        static void setPageNumber(GetFileListRequestParam reqParam, String pageNumber) {
            reqParam.pageNumber = pageNumber;
        }

        @SerializedName("pageSize")
        private String pageSize;

        static void setPageSize(GetFileListRequestParam reqParam, String pageSize) {
            reqParam.pageSize = pageSize;
        }

        @SerializedName("sortParameter")
        private String sortParameter;

        static void setSortParameter(GetFileListRequestParam reqParam, String sortParameter) {
            reqParam.sortParameter = sortParameter;
        }

        @SerializedName("sortType")
        private String sortType;

        static void setSortType(GetFileListRequestParam reqParam, String sortType) {
            reqParam.sortType = sortType;
        }


    }

    /**
     * Same keys as GetFileListRequestParam, plus fileType and folderId; fileType holds a
     * comma-separated extension list such as CloudFileType.MORE.
     */
    private static class GetFileListFromTypeRequestParam extends BaseModel {
        @SerializedName("path")
        private String path;

        static void setPath(GetFileListFromTypeRequestParam reqParam, String path) {
            reqParam.path = path;
        }

        @SerializedName("appType")
        private String appType;

        static void setAppType(GetFileListFromTypeRequestParam reqParam, String appType) {
            reqParam.appType = appType;
        }

        @SerializedName("pageNumber")
        private String pageNumber;

        static void setPageNumber(GetFileListFromTypeRequestParam reqParam, String pageNumber) {
            reqParam.pageNumber = pageNumber;
        }

        @SerializedName("pageSize")
        private String pageSize;

        static void setPageSize(GetFileListFromTypeRequestParam reqParam, String pageSize) {
            reqParam.pageSize = pageSize;
        }

        @SerializedName("sortParameter")
        private String sortParameter;

        static void setSortParameter(GetFileListFromTypeRequestParam reqParam, String sortParameter) {
            reqParam.sortParameter = sortParameter;
        }

        @SerializedName("sortType")
        private String sortType;

        static void setSortType(GetFileListFromTypeRequestParam reqParam, String sortType) {
            reqParam.sortType = sortType;
        }

        @SerializedName("fileType")
        private String fileType;

        static void setFileType(GetFileListFromTypeRequestParam reqParam, String fileType) {
           reqParam.fileType = fileType;
        }

        @SerializedName("folderId")
        private String folderId;
    }

    /**
     * The serialized form pairs the fixed method name "getFileList" with the request parameters
     * under "params".
     */
    private class GetFileListRequestContent extends BaseModel {
        @SerializedName("method")
        private String method = "getFileList";
        @SerializedName("params")
        private GetFileListRequestParam params;

        private GetFileListRequestContent(GetFileListRequestParam params) {
            this.params = params;
        }
    }

    /**
     * Same envelope as GetFileListRequestContent, with the method name "getFileListByFileType".
     */
    private class GetFileListFromTypeRequestContent extends BaseModel {
        @SerializedName("method")
        private String method = "getFileListByFileType";
        @SerializedName("params")
        private GetFileListFromTypeRequestParam params;

        private GetFileListFromTypeRequestContent(GetFileListFromTypeRequestParam params) {
            this.params = params;
        }
    }

    /**
     * File extension lists used when querying cloud files by type.
     */
    public interface CloudFileType {
        /**
         * Covers the common Word, Excel, PowerPoint, text and PDF extensions only.
         */
        String NORMAL = "doc,docx,xls,xlsx,ppt,pptx,txt,pdf";
        /**
         * Adds template and WPS-family extensions to NORMAL; getAllFileModelListFromType sends
         * this list.
         */
        String MORE = "doc,docx,xls,xlsx,ppt,pptx,dot,dotx,xlt,xltx,pot,potx,wps,wpt,et,ett,dps,dpt,txt,pdf";
    }

    @Override
    public Observable<CouldFileList> getDeskFileModelList(String installationId, String selectdTeamId, String pageNo, String sortType, String sortParameter) {
                return null;

    }

    @Override
    public Observable<CouldFileList> getAllFileModelList(String installationId, String selectdTeamId, String pageNo, String sortType, int fileType) {
        // The server is asked for 9 items per page, as a string, like every other parameter here.
        final String pageSizeServer = "9";

        CouldFileList listContainer = null;
        GetFileListRequestParam reqParam = new GetFileListRequestParam();
        GetFileListRequestParam.setPath(reqParam, installationId);
        GetFileListRequestParam.setAppType(reqParam, selectdTeamId);
        GetFileListRequestParam.setPageNumber(reqParam, String.valueOf(1));
        GetFileListRequestParam.setPageSize(reqParam, pageSizeServer);
        GetFileListRequestParam.setSortParameter(reqParam, pageNo);
        GetFileListRequestParam.setSortType(reqParam, sortType);

        CouldFileList couldFileList;
        // Page 1 was set above, so the counter begins at 1 and is bumped before each next request
        // is prepared.
        int forLoop = 1;
        // fetch page after page until an empty page is returned
        while (true) {
            couldFileList = listCouldFileList(reqParam);
            forLoop++;
            GetFileListRequestParam.setPageNumber(reqParam, String.valueOf(forLoop));
            // The first response becomes the container, so later pages are appended to its list. A
            // later page whose list is null is skipped.
            if (listContainer == null) {
                listContainer = couldFileList;
            } else if (couldFileList.getList() != null) {
                listContainer.getList().addAll(couldFileList.getList());
            }

            // Paging stops only at a null or empty page, not at a short one. For example, pages of
            // 9, 9 and 3 items take a fourth request, which returns empty, and the result holds 21
            // items.
            if (couldFileList.getList() != null && couldFileList.getList().size() != 0) {
                continue;
            } else {
                break;
            }

        }
        return Observable.just(listContainer);
    }

    @Override
    public  Observable<CouldFileList> getAllFileModelListFromType(String installationId, String selectdTeamId, String sortType,String sortParameter) {
        // The whole paging loop runs inside map, so nothing is requested until subscription, and
        // all pages are fetched in one pass before a single emission.
        return Observable.just(new CouldFileList())
                .map(listContainer -> {
                    GetFileListFromTypeRequestParam reqParam = new GetFileListFromTypeRequestParam();
                    GetFileListFromTypeRequestParam.setPath(reqParam, installationId);
                    GetFileListFromTypeRequestParam.setAppType(reqParam, selectdTeamId);
                    GetFileListFromTypeRequestParam.setPageNumber(reqParam, String.valueOf(1));
                    // Uses DeskCloudPageSize, 9999 unless changed, so one page usually holds every
                    // matching file and the second request returns empty.
                    GetFileListFromTypeRequestParam.setPageSize(reqParam, String.valueOf(DeskCloudPageSize));
                    GetFileListFromTypeRequestParam.setSortParameter(reqParam, sortType);
                    GetFileListFromTypeRequestParam.setSortType(reqParam, sortParameter);
                    GetFileListFromTypeRequestParam.setFileType(reqParam, CloudFileType.MORE);

                    CouldFileList couldFileList;
                    int forLoop = 1;
                    // fetch page after page until an empty page is returned
                    while (true) {
                        couldFileList = listCouldFileListFromType(reqParam);
                        forLoop++;
                        GetFileListFromTypeRequestParam.setPageNumber(reqParam, String.valueOf(forLoop));
                        // The seed CouldFileList is replaced by the first response while its list
                        // is null; later pages are appended to that response's list.
                        if (listContainer.getList() == null) {
                            listContainer = couldFileList;
                        } else {
                            listContainer.getList().addAll(couldFileList.getList());
                        }

                        // As in getAllFileModelList, the loop ends on the first null or empty
                        // page.
                        if (couldFileList.getList() != null && couldFileList.getList().size() != 0) {
                            continue;
                        } else {
                            break;
                        }

                    }
                    return listContainer;
                });
    }

    @Override
    public Observable<Bitmap> getCaptcha( ) {
        return null;
    }

    @Override
    public Observable<Boolean> loginByPassword(String phone, String pwd, String validateKey, String captcha) {return  null;}

    @Override
    public Observable<Boolean> loginBySms(String phone, String smsCode) {
        return null;
    }

    @Override
    public Observable<LoginResp> bindByPhone(String phone, String smsCode) {
    return null;    }

    @Override
    public Observable<YozoToken> accessToken(){return  null;}

    @Override
    public Observable<Boolean> loginByWeiXin(String code) {
        return null;
    }
    @Override
    public Observable<Boolean> bindByWeiXin(String code) {
        return  null;
    }

    @Override
    public Observable<Boolean> unbindWeiXin(String s) {
        return  null;
    }


    @Override
    public Observable<Boolean> loginByDingDing(String code) {
        return null;
    }

    @Override
    public Observable<Boolean> bindByDingDing(String code) {
        return  null;
    }

    @Override
    public Observable<Boolean> unbindDingDing(String code) {
        return  null;
    }

    public Observable<Boolean> modifyPassword(String newPhoneNumber, String vCode, String s, String s1) {
        return null;

    }

    @Override
    public Observable<String> deleteCloudFilesById(String fileIds) {
        return null;
    }

    private CouldFileList listCouldFileList(GetFileListRequestParam reqData) {
        return null;
    }

    private CouldFileList listCouldFileListFromType(GetFileListFromTypeRequestParam reqData) {
        return null;
    }



    @Override
    public Observable<Response> getFileList(String path, String appType, String pageNo, String pageSize, String sortType) {
        return null;
    }

    @Override
    public Observable<CouldFileList> getFileModelListFromType(String appType, @Nullable String forceType, String flag_docs, String pageNo, String sortType,
                                                              String sortParameter) {
        return null;
    }


    @Override
    public Observable<NetResponse<String>> renameFile(String fileId, String newFileName) {
        return null;
    }

    @Override
    public Observable<YozoListResponse<FileModel>> getRecentlyUsedFile(String id) {
        return null;
    }

    @Override
    public Observable<ResponseBody> queryTpList(int id, String appType, int page, String forder) {
        return null;
    }

    @Override
    public Observable<ResponseBody> queryTp(String id) {
        return null;
    }

    @Override
    public Observable<YozoBaseResponse> collectTp(String id, int type) {
        return null;
    }

    @Override
    public Observable<ResponseBody> queryTpCollectedList() {
        return null;
    }

    @Override
    public Observable<ResponseBody> queryTpDownloadList() {
        return null;
    }

    @Override
    public Observable<ResponseBody> queryTpCategoryList(int appType) {
        return null;
    }

    @Override
    public Observable<ResponseBody> queryDisplayTpList(int id, int pageSize) {
        return null;
    }

    @Override
    public Observable<String> removeRecentFileAccessById(String s) {
        return null;
    }

    @Override
    public Observable<String> getFilesInTrash(String s) {
        return null;
    }

    @Override
    public Observable<YozoBaseResponse> notifyDownload(String fileId, int edit) {
        return null;
    }

    @Override
    public Observable<String> restoreTrashFilesById(String s) {
        return null;
    }


    @Override
    public Observable<CloudFileDownLoadInfo> downloadFile(String fileId) {
        return requireCloudFileDownLoadInfo(fileId);
    }


    @Override
    public Observable<YozoListResponse<CloudFileDownLoadInfo>> downloadMultiFile(String fileId) {
        return null;
    }

    @Override
    public Observable<CloudFileDownLoadInfo> requireCloudFileDownLoadInfo(String fileId) {
        return null;
    }

    @Override
    public Observable<CloudFileInfo> getFileInfo(String fileId) {
        return null;
    }


    @Override
    public Observable<Response> convertFile(int convertType,int convertWidth,String fileName,String destinationName,String password) {
        return null;
    }

    @Override
    public Observable<CommitFeedbackResponse> commitFeedback(String content, String name, String deviceId, String deviceType,
                                                             String os, String version, String channelInfo, String softDownloadTime,
                                                             String softUserId, List<File> files) {
        return null;
    }

    @Override
    public Observable<YozoListResponse<FbHistoryItem>> queryFeedbackHistory(int pageno, int pagesize) {
        return null;
    }

    public Observable<ResponseBody> getVivoFontList(int sign, int pageSize, String category) {
        return createService("https://fonts.example/", FontDownloadService.class).lockFontList(sign, pageSize, category);
    }

    public Observable<ResponseBody> getVivoFontInfo(int sign, int pageSize, String category, String keyword) {
        return createService("https://fonts.example/", FontDownloadService.class).getFontInfo(sign, pageSize, category, keyword);
    }

    /**
     * 绑定邮箱
     *
     * @param mail 邮箱
     */
    @Override
    public Observable<Response> accountBindEmail(String userId, String mail) {
        return null;
    }

    @Override
    public Observable<YozoBaseResponse> requireSmsCode(FormBody.Builder formBody) {
        return null;
    }

    @Override
    public Observable<LoginResp> requireUserInfo() {
        return null;
    }

    @Override
    public Observable<YozoListResponse<LoginResp>> getUserInfo(String keyword) {
        return null;
    }


    @Override
    public Observable<Response> requireEmailVerify(@NonNull String bindMail) {
        return  null;
    }

    @Override
    public Observable<Response> modifyUserInfo(String userId) {
        return null;
    }

    @Override
    public Observable<LoginResp> uploadHeadImg(File file) {
        return null;
    }

    @Override
    public Observable<YozoBaseResponse> deleteAccount() {
        return null;
    }

    @Override
    public Observable<DeleteAccountCheckResponse> deleteAccountCheck() {
        return null;
    }

    /**
     * Drops every stored cookie so a new login starts without the previous session's cookies.
     */
    private void beforeLogin() {
        clearCookieJar();
    }

    private boolean saveLoginDataAndNotifyApp(SharedPreferencesUtil sharedPreferencesUtil, LoginResp loginResp) {
        return false;
    }

    /**
     * Adds or removes a bound account on the cached login data and publishes the change.
     */
    private boolean bindModifyLoginDataAndNotifyApp(String bindType, boolean isBind) {
        // Works on the cached LoginResp object itself; when nothing is cached, no change is made
        // and true is still returned.
        LoginResp loginResp = AppInfoManager.getInstance().loginData.getValue();
        if (loginResp != null) {
            List<String> binds = loginResp.getBinds();
            // A missing bind list is treated as empty, so the first bind creates it.
            if (binds == null) {
                binds = new ArrayList<>();
            }
            // Binding the same type twice adds it twice, and unbinding removes only its first
            // occurrence.
            if (isBind) {
                binds.add(bindType);
            } else {
                binds.remove(bindType);
            }
            loginResp.setBinds(binds);
            // postValue hands the change to observers on the main thread later, not right away.
            AppInfoManager.getInstance().loginData.postValue(loginResp);
        }
        return true;
    }

    private void clearLoginDataAndNotifyApp() {
        // Removes the stored credentials and profile keys and resets iswechat to false, all in one
        // commit whose result is kept.
        boolean isSuccess = SharedPreferencesUtil.getInstance(IOModule.getContext())
                .pickout("account")
                .pickout("userId")
                .pickout("token")
                .pickout("pwd")
                .pickout("cookie")
                .pickout("phone")
                .pickout("name")
                .pickout("mobile")
                .pickout("avatarUrl")
                .pickout("mail")
                .append("iswechat", false)
                .commit();
        // Observers are told that the user is logged out even when the commit fails; the failure
        // is only logged.
        AppInfoManager.getInstance().loginData.postValue(null);
        if (!isSuccess) {
            Loger.e("执行失败");
        }
    }

    @Override
    public Observable<Response> logout() {
        return null;
    }

    @Override
    public Observable<YozoListResponse<FileModel>> getFileByFileName(String query, String pageno) {
        return null;
    }

    @Override
    public Observable<LoginResp> getCloudInfo() {
        return null;
    }

    @Override
    public Observable<Boolean> challengeValidateSms(String phoneNumber, String validateKey) {return null;
    }

    /**
     * Refreshes the cloud file list; the result is ignored.
     */
    public void updateAfterBug() {
        // The arguments are passed positionally to getFileModelListFromType. The observer's empty
        // callbacks drop both the list and any error.
        RxBaseHelper.bindOnUI(getInstance().getFileModelListFromType("/", "0", "-1", "mtime", "desc", "1"),
                new Observer<CouldFileList>() {
                    @Override
                    public void onNext(CouldFileList couldFileList) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    private String getSid() {
        return sid;
    }

    /**
     * Each call replaces the session id with a new random UUID string.
     */
    public void updateSid() {
        sid = UUID.randomUUID().toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 文件上传相关接口
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public  Observable<String> uploadFileModify(@NonNull File file, String userId, String ldocId, String entireReadingId,
                                                   @NonNull ProgressCallback progressCallback){
        return null;
    }

    @Override
    public Observable<Response> uploadFileForConvent(@NonNull File file, @NonNull String filePath, @NonNull String docFolderPath,
                                                     @NonNull ProgressCallback progressCallback){
        return null;
    }

    /**
     * Uploads a file as multipart form data, optionally with JSON parameters.
     */
    private Observable<Response> uploadFile(@NonNull String url, @NonNull File file, @Nullable String jsonParams,
                                            @NonNull ProgressCallback progressCallback) {
        // Each subscription checks the size, builds the multipart body, runs the POST on the file
        // client, applies composeErrorChecker, and then posts a work_upload event.
        return Observable.just(file)
                .map(f -> {
                    // 1MB
                    BigDecimal fileSize = new BigDecimal(1024 * 1024);

                    // The limit is 200 × 1,048,576 = 209,715,200 bytes. A file of exactly that
                    // size is accepted; one byte more throws, and the Observable fails with that
                    // message.
                    if (file.length() > fileSize.longValue() * 200) {
                        throw new Exception("暂不支持上传大于200mb的文件");
                    }
                    Loger.i("file:" + file.length());
                    RequestBody body = ProgressRequestBody.create(MediaType.parse("image/*"), f, progressCallback);
                    //构建body
                    MultipartBody.Builder builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);

                    // The file name is URL-encoded as UTF-8, so "my doc.pdf" is sent as
                    // "my+doc.pdf".
                    builder.addFormDataPart("file", URLEncoder.encode(file.getName(), "utf-8"), body);
                    // The jsonParams part is added only when parameters were given.
                    if (jsonParams != null) {
                        builder.addFormDataPart("jsonParams", jsonParams);
                    }
                    return builder.build();
                })
                .map(requestBody -> new Request.Builder().url(url).post(requestBody).build())
                .map(request -> getInstance().getFileClient().newCall(request).execute())
                .compose(composeErrorChecker)
                .map(s -> {
                    // This runs only after composeErrorChecker has let the response through, so a
                    // failed upload posts no work_upload event.
                    AppLiveDataManager.getInstance().asynTaskLiveData.postValue(new FileTaskInfo(FileTaskInfo.Type.work_upload));
                    return s;
                });
    }

    @Override
    public Observable<Response> addBenefitsStatistics(String s) {
        return null;
    }

    @Override
    public  Observable<List<UserRightItem>> queryUserRights() {
        return null;
    }

    @Override
    public  Observable<UserScoreItem> queryUserScore(String source) {
        return null;
    }

    private class FileConventRequest extends BaseModel {
        @SerializedName("convertType")
        int convertType;
        @SerializedName("destinationName")
        String destinationName;
        @SerializedName("password")
        String password;
        @SerializedName("srcFileSize")
        String srcFileSize;
        @SerializedName("srcRelativePath")
        String srcRelativePath;
    }

    /**
     * Serialized as {"name":...}, holding only the display name.
     */
    private static class ModifyUserInfo extends BaseModel {
        @SerializedName("name")
        private String name;
    }

    /**
     * SOURCE retention drops this annotation at compile time, so it carries no data at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelType {
    }

    /**
     * Integer channel ids: NONE is -1, HOME is 0, and the rest run from TEAM at 1 to CONVERT_LIST
     * at 11, with no gaps.
     */
    public interface ChannelTypeInt {
        int CONVERT_LIST = 11;
        int DEPARTMENT = 6;
        int HOME = 0;
        int JOIN_SHARE = 3;
        int MY_FOCUS = 7;
        int MY_RECENT = 8;
        int MY_SHARE = 2;
        int MY_STAR = 4;
        int NONE = -1;
        int SEARCH = 9;
        int TEAM = 1;
        int TRASH = 5;
        int VERSION_LIST = 10;
    }
}
