/*
 * Decodes a serialized request and runs its action against the file and file-record repositories
 * in this process, then tells HomeFileNotifier about the change. handle parses the JSON, pulls out
 * the action and the nested body, and turns any exception into an error Response. dealAction
 * dispatches on the action string and returns either a success message or the record list as JSON.
 */
package com.syrotro.android.file.aidl;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.syrotro.android.file.object.PojoJson;
import com.syrotro.android.file.object.dao.FileRecordModel;
import com.syrotro.android.file.object.dto.FileRecordDto;
import com.syrotro.android.file.object.dto.FileRecordListDto;
import com.syrotro.android.file.repository.FileRecordRepository;
import com.syrotro.android.file.repository.FileRepository;
import com.syrotro.android.file.utils.HomeFileNotifier;
import com.syrotro.architecture.aidl.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class AidlRequestProcessor {


    /**
     * Every failure is printed and returned as Response.error, so callers never see an exception:
     * an unparsable request, an empty action, or a body that is missing or not JSON. For example,
     * a request with action OPEN_FILE but no body key gives body "", new JSONObject("") throws,
     * and the result is an error.
     */
    static Response handle(String request) {

        Response response;
        try {
            JSONObject object = new JSONObject(request);

            String action = object.optString("action");
            String body = object.optString("body");

            if (TextUtils.isEmpty(action)) {
                throw new Exception("action is null");
            } else {
                response = dealAction(action, new JSONObject(body));
            }

        } catch (Exception e) {

            e.printStackTrace();

            response = Response.error(e);
        }

        return response;
    }

    private static Response dealAction(@AidlAction String action, @Nullable JSONObject body) {

        // optString gives "" when filePath is absent, so the action then runs with an empty path.
        String filePath = body.optString("filePath");

        switch (action) {

            case AidlAction.IS_CONNECT:
                return Response.success("connecting");

            // Wraps each model stored for the path in a FileRecordDto and returns the whole list
            // serialized by PojoJson.toJson2.
            case AidlAction.GET_FILE_RECORD_INFO: {
                List<FileRecordModel> list = FileRecordRepository.getInstance().getFileRecordListByPath(filePath);

                List<FileRecordDto> dtoList = new ArrayList<>();
                for (FileRecordModel model : list) {
                    dtoList.add(new FileRecordDto(model));
                }


                return Response.success(PojoJson.toJson2(new FileRecordListDto(dtoList)));
            }


            case AidlAction.DELETE_FILE_RECORDS:
                // The notification is sent only after all three repository removals have been
                // called.
                FileRepository.getInstance().delete(filePath);
                FileRecordRepository.getInstance().deleteOpenRecord(filePath);
                FileRecordRepository.getInstance().deleteStarRecord(filePath);
                HomeFileNotifier.getInstance().notifyFileDeleteSuccess(new File(filePath));

                return Response.success("删除[" + filePath + "]的记录成功");

            case AidlAction.OPEN_FILE:
                FileRecordRepository.getInstance().recordOpen(filePath);
                HomeFileNotifier.getInstance().notifyFileOpenSuccess(new File(filePath));

                return Response.success("添加[" + filePath + "]的[打开记录]成功");

            case AidlAction.TEST_OPEN_FILE:
                // Same reply and notification as OPEN_FILE; only the repository call differs.
                FileRecordRepository.getInstance().testRecordOpen(filePath);
                HomeFileNotifier.getInstance().notifyFileOpenSuccess(new File(filePath));

                return Response.success("添加[" + filePath + "]的[打开记录]成功");

            case AidlAction.STAR_FILE:
                FileRecordRepository.getInstance().recordStar(filePath);
                HomeFileNotifier.getInstance().notifyFileStarSuccess(new File(filePath));

                return Response.success("添加[" + filePath + "]的[收藏记录]成功");

            case AidlAction.STAR_FILE_CANCEL:
                // Cancelling a star uses deleteStarRecord, the same call that DELETE_FILE_RECORDS
                // makes.
                FileRecordRepository.getInstance().deleteStarRecord(filePath);
                HomeFileNotifier.getInstance().notifyFileStarCancelSuccess(new File(filePath));

                return Response.success("删除[" + filePath + "]的[收藏记录]成功");
            default: {
                // Reached by any string outside AidlAction, because the annotation is not checked
                // at runtime.
                return Response.error("action ‘" + action + "' not is supported");
            }
        }
    }
}
