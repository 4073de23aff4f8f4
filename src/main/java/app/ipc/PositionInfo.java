/*
 * Parcelable holding two ints, position then duration. writeToParcel writes them in the same order
 * the Parcel constructor reads them, and swapping the order on either side silently exchanges the
 * two values. The only constructor takes a Parcel, so instances are built through CREATOR.
 */
package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionInfo implements Parcelable {
    protected PositionInfo(Parcel in) {
        position = in.readInt();
        duration = in.readInt();
    }

    public static final Creator<PositionInfo> CREATOR = new Creator<PositionInfo>() {
        @Override
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        @Override
        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private int position;
    private int duration;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(duration);
    }

}
