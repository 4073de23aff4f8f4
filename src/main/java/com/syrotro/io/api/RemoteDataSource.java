/*
 * Declares, without implementing, every server call the app makes; each returns an RxJava 2
 * Observable, and only firstInit and cancelAllDownloadTask return nothing. What an Observable
 * emits sets how much work falls to the caller: parsed beans such as LoginResp or CouldFileList, a
 * Boolean for the sign-in calls, plain Strings, or OkHttp's raw Response and ResponseBody.
 * Transfer calls take a ProgressCallback, the type that ProgressInterceptor and
 * ProgressRequestBody report the percent, the bytes done and the total to.
 */
package com.syrotro.io.api;

import android.graphics.Bitmap;

import com.syrotro.io.callback.ProgressCallback;
import com.syrotro.io.model.CouldFileList;
import com.syrotro.io.model.CreateFolderResult;
import com.syrotro.io.model.FbHistoryItem;
import com.syrotro.io.model.FileModel;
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
import com.syrotro.io.remote.bean.response.YozoListResponse;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's calls to the account, cloud file, template, feedback and font servers
 * (RemoteDataSourceImpl).
 */
public interface RemoteDataSource {
    void firstInit();

    /**
     * Emits only the body, while downloadResponse below emits the whole OkHttp Response with its
     * status and headers. Either way the caller owns what it receives and must close it after
     * reading, as OkHttp requires.
     */
    Observable<ResponseBody> download(String targetUrl, ProgressCallback progressCallback);

    Observable<Response> downloadResponse(String targetUrl, ProgressCallback progressCallback);

    void cancelAllDownloadTask();

    /**
     * The manual and auto modes share one signature, so callers cannot tell them apart by their
     * parameters; downloadFileByFileId below takes no callback at all.
     */
    Observable<String> downloadFileByFileIdManualMode(String fileIds, ProgressCallback progressCallback);

    Observable<String> downloadFileByFileIdAutoMode(String fileIds, ProgressCallback progressCallback);

    Observable<String> downloadFileByFileId(String fileIds);

    Observable<String> destroyTrashFiles(String fileIds);

    Observable<YozoBaseResponse> challengeUserCancellationSms(String phoneNumber);

    Observable<String> checkUserCancellationSms(String validateKey, String phoneNumber, String smsCode);

    Observable<String> getBenefitsInfo();

    Observable<Response> getConvertFileInfo(String term);

    Observable<String> copyFiles(String src, String dest);

    Observable<String> moveFiles(String src, String dest);

    Observable<CreateFolderResult> createFolder(String path, String folderName, String folderId);

    Observable<CouldFileList> getDeskFileModelList(String installationId, String selectdTeamId, String pageNo, String sortType, String sortParameter);

    Observable<CouldFileList> getAllFileModelList(String installationId, String selectdTeamId, String pageNo, String sortType, int fileType);

    Observable<CouldFileList> getAllFileModelListFromType(String installationId, String selectdTeamId, String sortType,String sortParameter);

    /**
     * Emits the captcha already decoded as a Bitmap; loginByPassword takes a captcha string
     * alongside a validateKey.
     */
    Observable<Bitmap> getCaptcha( );

    /**
     * The sign-in calls emit only a Boolean, not the account. The account arrives as a LoginResp
     * from calls such as bindByPhone, requireUserInfo, uploadHeadImg and getCloudInfo, the same
     * type AppInfoManager.loginData holds.
     */
    Observable<Boolean> loginByPassword(String phone, String pwd, String validateKey, String captcha);

    Observable<Boolean> loginBySms(String phone, String smsCode);

    Observable<LoginResp> bindByPhone(String phone, String smsCode);

    Observable<YozoToken> accessToken();

    Observable<Boolean> loginByWeiXin(String code);

    Observable<Boolean> bindByWeiXin(String code);

    Observable<Boolean> unbindWeiXin(String s);

    Observable<Boolean> loginByDingDing(String code);

    Observable<Boolean> bindByDingDing(String code);

    Observable<Boolean> unbindDingDing(String code);

    Observable<String> deleteCloudFilesById(String fileIds);

    Observable<Response> getFileList(String path, String appType, String pageNo, String pageSize, String sortType);

    Observable<CouldFileList> getFileModelListFromType(String appType, String forceType, String flag_docs, String pageNo, String sortType, String sortParameter);

    Observable<NetResponse<String>> renameFile(String fileId, String newFileName);

    Observable<YozoListResponse<FileModel>> getRecentlyUsedFile(String id);

    /**
     * The template queries emit a raw ResponseBody, so the caller parses the content itself and
     * must close the body afterwards.
     */
    Observable<ResponseBody> queryTpList(int id, String appType, int page, String forder);

    Observable<ResponseBody> queryTp(String id);

    /**
     * collectTp, and the other calls that emit YozoBaseResponse or one of its subclasses, hand
     * back the server's frame, which the caller can test with apiSuccess().
     */
    Observable<YozoBaseResponse> collectTp(String id, int type);

    Observable<ResponseBody> queryTpCollectedList();

    Observable<ResponseBody> queryTpDownloadList();

    Observable<ResponseBody> queryTpCategoryList(int appType);

    Observable<ResponseBody> queryDisplayTpList(int id, int pageSize);

    Observable<String> removeRecentFileAccessById(String s);

    Observable<String> getFilesInTrash(String s);

    Observable<YozoBaseResponse> notifyDownload(String fileId, int edit);

    Observable<String> restoreTrashFilesById(String s);

    Observable<CloudFileDownLoadInfo> downloadFile(String fileId);

    /**
     * Takes a single id string yet emits a list response, while downloadFile and
     * requireCloudFileDownLoadInfo each emit one CloudFileDownLoadInfo.
     */
    Observable<YozoListResponse<CloudFileDownLoadInfo>> downloadMultiFile(String fileId);

    Observable<CloudFileDownLoadInfo> requireCloudFileDownLoadInfo(String fileId);

    Observable<CloudFileInfo> getFileInfo(String fileId);

    Observable<Response> convertFile(int convertType,int convertWidth,String fileName,String destinationName,String password);

    /**
     * The files in the list travel in the same call as the text fields.
     */
    Observable<CommitFeedbackResponse> commitFeedback(String content, String name, String deviceId, String deviceType, String os, String version, String channelInfo, String softDownloadTime, String softUserId, List<File> files);

    Observable<YozoListResponse<FbHistoryItem>> queryFeedbackHistory(int pageno, int pagesize);

    Observable<Response> accountBindEmail(String userId, String mail);

    /**
     * Takes an OkHttp form builder rather than separate fields, so the caller chooses which fields
     * the code request carries.
     */
    Observable<YozoBaseResponse> requireSmsCode(FormBody.Builder formBody);

    Observable<LoginResp> requireUserInfo();

    Observable<YozoListResponse<LoginResp>> getUserInfo(String keyword);

    Observable<Response> requireEmailVerify(String bindMail);

    Observable<Response> modifyUserInfo(String userId);

    Observable<LoginResp> uploadHeadImg(File file);

    Observable<YozoBaseResponse> deleteAccount();

    Observable<DeleteAccountCheckResponse> deleteAccountCheck();

    Observable<Response> logout();

    Observable<YozoListResponse<FileModel>> getFileByFileName(String query, String pageno);

    Observable<LoginResp> getCloudInfo();

    Observable<Boolean> challengeValidateSms(String phoneNumber, String validateKey);

    /**
     * Both uploads take a File and a ProgressCallback; uploadFileModify emits a String, while
     * uploadFileForConvent emits the raw Response, which the caller must close.
     */
    Observable<String> uploadFileModify(File file, String userId, String ldocId, String entireReadingId, ProgressCallback progressCallback);

    Observable<Response> uploadFileForConvent(File file, String filePath, String docFolderPath, ProgressCallback progressCallback);

    Observable<Response> addBenefitsStatistics(String s);

    Observable<List<UserRightItem>> queryUserRights();

    Observable<UserScoreItem> queryUserScore(String source);
}
