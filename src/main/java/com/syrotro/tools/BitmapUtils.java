package com.syrotro.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap getCompressBitmapFromUri(Context context, Uri uri) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream is = contentResolver.openInputStream(uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass. The stream is consumed, so it is opened again for the real decode.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        ByteArrayOutputStream baos;
        int scale = 1;
        int surWight = options.outWidth;
        int surHeight = options.outHeight;
        int maxWidth = 480;
        int maxHeight = 800;
        // -1 means the header could not be decoded.
        if (surWight == -1 || surHeight == -1) {
            return null;
        }
        // Landscape images over 480 wide scale by width, and portrait or square images over 800 tall
        // scale by height. For example, 2000x1000 gives 2000/480 = 4,
        // so inSampleSize is 4.
        boolean flag = surWight > surHeight && (float) surWight > (maxWidth);
        if (flag) {
            scale = (int) ((float) surWight / (maxWidth));
        } else {
            flag = surWight <= surHeight && ((float) surHeight > (maxHeight));
            if (flag) {
                scale = (int) ((float) surHeight / (maxHeight));
            }
        }

        if (scale <= 0) {
            scale = 1;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Only the desired data needs to be loaded to scale into memory
        InputStream imgIs = contentResolver.openInputStream(uri);
        Bitmap b;
        try {
            b = BitmapFactory.decodeStream(imgIs, null, options);
        } finally {
            imgIs.close();
        }

        // 把图片转化为字节流存入内存，这种方式占用的内存比较少
        baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;// 设置压缩质量（100不压缩）,范围0 -100
        // Re-encodes until the size, counted in whole KB, is 100 or less, or quality 0 has been
        // tried. The first pass repeats quality 100, and each later pass is 10 lower.
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0) {  // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            b.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality ，把压缩后的数据存放到baos中
            quality += -10;// 每次都减少10
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        b = BitmapFactory.decodeStream(isBm, null, null);
        return b;
    }
}
