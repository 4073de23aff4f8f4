/*
 * Saves each bitmap in the request as a PNG through FileUtil, naming it after the currently open
 * file, a timestamp and a counter, then passes the public Pictures directory path to the use-case
 * callback.
 */
package com.syrotro.export_picture.usecase;

import android.os.Environment;

import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.architecture.usecase.UseCase;
import com.syrotro.export_picture.PicItem;
import com.syrotro.utils.FileUtil;

import emo.main.MainApp;

import java.util.List;

/**
 * 保存用例
 *
 */
public class SaveUseCase extends UseCase<SaveUseCase.RequestValues, SaveUseCase.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        List<PicItem> items = requestValues.getPicItems();

        // The counter is increased before each save, so names end _1, _2 and so on; items saved
        // within the same second share a timestamp, so only the counter keeps their names apart,
        // e.g. <name>_<yyyyMMddHHmmss>_3.png for the third item.
        int i = 0;

        for (PicItem item : items) {
            i ++;
            FileUtil.saveBitmap(item.bitmap, MainApp.getInstance().getOpenFile().getName() + "_" + TimeUtil.getCurrentDate("yyyyMMddHHmmss") + "_" + i + ".png");
        }

        // The path comes from Environment, not from the save calls, and onSuccess runs after the
        // loop even for an empty list.
        getUseCaseCallback().onSuccess(new ResponseValue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()));
    }

    public static final class RequestValues implements UseCase.RequestValues {


        private List<PicItem> picItems;

        public RequestValues(List<PicItem> items) {

            this.picItems = items;

        }

        public List<PicItem> getPicItems() {
            return picItems;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private String path;

        public ResponseValue(String s) {
            path = s;
        }

        public String getPath() {
            return path;
        }
    }


}
