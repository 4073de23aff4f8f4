/*
 * Deletes files in one directory whose modification time isOverTimeLimit judges expired.
 * Subdirectories and their contents are not touched.
 */
package com.syrotro.utils;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文档检查，将超过设定时间的文件进行删除的类。
 */
public class FileCheckTimeUtils {

    /**
     * 删除目录下超时的文件
     */
    public static void checkFileTime(String newPath) {
        // A path that is not a listable directory gives a null array, so nothing is deleted. Any
        // exception is printed and swallowed.
        try {
            File file = new File(newPath);
            List<File> listFiles = new ArrayList<>();
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    Loger.d("当前判断文件:" + file1.getName());
                    if (file1.isDirectory()) {
                        continue;
                    }
                    if (isOverTimeLimit(file1.lastModified())) {
                        Loger.d("文件超时，添加到列表:" + file1.getName());
                        listFiles.add(file1);
                    }
                }
            }

            // Deletion happens only after the scan finishes, and each delete result is ignored.
            for (File file1 : listFiles) {
                file1.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查文件是否超期：相差超过一天，或者相差一天且超过10分钟
     */
    public static boolean isOverTimeLimit(long time){
        // Both times are formatted with TimeUtils.DEFULT_FORMATE_8 and compared with
        // getTimeDaysDistance. A distance above 1 expires the file; a distance of exactly 1
        // expires it only when getTimeMinuteDistance from now is at least 10. So 2 gives true, 1
        // with 9 minutes gives false, and 0 gives false. Any exception returns false, keeping the
        // file.
        try {
            SimpleDateFormat df = new SimpleDateFormat(TimeUtils.DEFULT_FORMATE_8);//设置日期格式
            String currentDate = df.format(new Date());// new Date()为获取当前系统时间
            //修改时间
            String lastTime = df.format(new Date(time));
            //天数比较
            if(TimeUtils.getTimeDaysDistance(currentDate , lastTime) > 1){
                Loger.d("检查时间超过一天，超时天数："+TimeUtils.getTimeDaysDistance(currentDate , lastTime));
                return true;
            }
            if(TimeUtils.getTimeDaysDistance(currentDate , lastTime) == 1){
                Loger.d("检查时间等于一天，超时分钟数："+TimeUtils.getTimeMinuteDistance(System.currentTimeMillis(), time));
                if(TimeUtils.getTimeMinuteDistance(System.currentTimeMillis(), time)>=10){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
