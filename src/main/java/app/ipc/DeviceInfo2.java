/*
 * Carries one device-list entry across processes as a Parcelable: name, id and cast type. The
 * Parcel constructor and writeToParcel must keep the order name, id, castType, since changing one
 * side alone makes each later field read the wrong data.
 */
package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the device list that the cast service sends while it searches: the device's name,
 * id and cast type.
 */
public class DeviceInfo2 implements Parcelable {

    private String name;
    private String id;
    private int castType;

    public DeviceInfo2(String name, String id, int castType) {
        this.name = name;
        this.id = id;
        this.castType = castType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; CREATOR builds instances
     * through this constructor.
     */
    protected DeviceInfo2(Parcel in) {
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

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild single entries and
     * arrays of them from a parcel.
     */
    public static final Creator<DeviceInfo2> CREATOR = new Creator<DeviceInfo2>() {
        @Override
        public DeviceInfo2 createFromParcel(Parcel in) {
            return new DeviceInfo2(in);
        }

        @Override
        public DeviceInfo2[] newArray(int size) {
            return new DeviceInfo2[size];
        }
    };
}
