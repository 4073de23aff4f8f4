/*
 * Carries the outcome of a connection attempt across processes as a Parcelable: a success flag, an
 * integer code and an optional CastDevice. The Parcel constructor and writeToParcel must keep the
 * same field order (flag, code, presence marker, then the device's own fields), or every later
 * field is misread.
 */
package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a connection attempt that the cast service reports: whether it succeeded, a
 * result code and the device it concerns (null when none).
 */
public class ConnectResult implements Parcelable {

    private boolean success;
    private int code;
    private CastDevice device;

    public ConnectResult(boolean success, int code, CastDevice device) {
        this.success = success;
        this.code = code;
        this.device = device;
    }

    protected ConnectResult(Parcel in) {
        // The boolean travels as an int, 1 or 0, so any nonzero value reads back as true.
        success = in.readInt() != 0;
        code = in.readInt();
        // A marker of 0 yields null without reading further; any other marker reads the device
        // fields that follow it.
        device = in.readInt() != 0 ? CastDevice.CREATOR.createFromParcel(in) : null;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public CastDevice getDevice() {
        return device;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
        dest.writeInt(code);
        if (device != null) {
            dest.writeInt(1);
            device.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConnectResult> CREATOR = new Creator<ConnectResult>() {
        @Override
        public ConnectResult createFromParcel(Parcel in) {
            return new ConnectResult(in);
        }

        @Override
        public ConnectResult[] newArray(int size) {
            return new ConnectResult[size];
        }
    };
}
