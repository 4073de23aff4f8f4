/*
 * Persists a document's thumbnail image for a display path. The image is stored as Base64 text of
 * a PNG encoding, because LitePal cannot store the Bitmap directly. The public factory encodes the
 * image straight away. getThumbnail decodes the text lazily and caches the result, so an object
 * loaded from the database rebuilds its Bitmap on first access.
 */
package com.syrotro.android.file.object.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * desc   : 缩略图持久化
 */
public class ThumbnailRecordModel extends LitePalSupport implements Do {
    private String displayPath;
    private String thumbnailString;  //缩略图字符串描述
    private long recordTime;

    /**
     * ignore = true keeps the Bitmap out of the table, so only thumbnailString persists it.
     */
    @Column(ignore = true)
    private Bitmap thumbnail;

    private ThumbnailRecordModel() {
    }

    /**
     * PNG is lossless, so Android ignores the quality value of 100 for this format. Base64.DEFAULT
     * inserts line breaks into the text, and decoding accepts them.
     */
    private String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
        byte[] byteArray = bitmapStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static ThumbnailRecordModel newRecordModel(@NonNull String displayPath, @NonNull Bitmap thumbnail) {
        return newRecordModel(displayPath, thumbnail, System.currentTimeMillis());
    }

    /**
     * This overload is private, so every thumbnail gets the current time through the public
     * factory.
     */
    private static ThumbnailRecordModel newRecordModel(@NonNull String displayPath, @NonNull Bitmap thumbnail, long recordTime) {
        ThumbnailRecordModel model = new ThumbnailRecordModel();
        model.displayPath = displayPath;
        model.setThumbnail(thumbnail);
        model.recordTime = recordTime;
        return model;
    }

    /**
     * The Bitmap and its string form are set together, which keeps the cache and the stored text
     * in step.
     */
    private void setThumbnail(@NonNull Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        this.thumbnailString = bitmapToString(thumbnail);
    }

    /**
     * The data-URL prefix is stripped first, so plain Base64 and prefixed text both decode.
     * Malformed input, such as an invalid Base64 character, is caught, printed and turned into
     * null.
     */
    private Bitmap stringToBitmap(String base64) {
        try {
            String base64Pure = base64.replace("data:image/png;base64,", "");
            byte[] decode = Base64.decode(base64Pure, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * Decoding runs only when no Bitmap is cached and stored text exists. A failed decode leaves
     * the field null, so the next call tries again.
     */
    public Bitmap getThumbnail() {
        if (thumbnail == null && this.thumbnailString != null) {
            thumbnail = stringToBitmap(this.thumbnailString);
        }
        return thumbnail;
    }

}
