/*
 * Wraps one Bitmap so it can be sent as a Parcelable. writeToParcel writes only the bitmap, and
 * CREATOR reads it back with Bitmap.CREATOR, so the write side and the read side must stay in the
 * same order.
 */
package com.syrotro.android.file.aidl;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BitmapAidlDto implements Parcelable {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The flags argument is ignored and 0 is passed instead; the bitmap has to be set before
        // the object is written.
        bitmap.writeToParcel(dest, 0);
    }

    public static final Creator<BitmapAidlDto> CREATOR = new Creator<BitmapAidlDto>() {


        @Override
        public BitmapAidlDto createFromParcel(Parcel source) {
            BitmapAidlDto dto = new BitmapAidlDto();
            dto.bitmap = Bitmap.CREATOR.createFromParcel(source);
            return dto;
        }

        @Override
        public BitmapAidlDto[] newArray(int size) {
            return new BitmapAidlDto[size];
        }
    };
}
