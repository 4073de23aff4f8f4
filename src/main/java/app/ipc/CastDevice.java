package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device that the cast service is connected to, as the service sends it: its name, its id and
 * how it is cast (castType 1 or 2, which the screens read to choose their cast mode).
 */
public class CastDevice implements Parcelable {

    private String name;
    private String id;
    private int castType;

    public CastDevice(String name, String id, int castType) {
        this.name = name;
        this.id = id;
        this.castType = castType;
    }

    protected CastDevice(Parcel in) {
        name = in.readString();
        id = in.readString();
        castType = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getCastType() {
        return castType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeInt(castType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CastDevice> CREATOR = new Creator<CastDevice>() {
        @Override
        public CastDevice createFromParcel(Parcel in) {
            return new CastDevice(in);
        }

        @Override
        public CastDevice[] newArray(int size) {
            return new CastDevice[size];
        }
    };
}
