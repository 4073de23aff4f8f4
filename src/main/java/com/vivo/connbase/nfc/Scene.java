package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Scene represents a scene of the touched connection.
 */
public class Scene implements Parcelable{
    /**
     * 当前触碰对应的后续协同的pkg。
     */
    public String packageName;

    /**
     * 是否是传输场景。
     */
    public boolean isTransferScene;

    /**
     * 额外信息扩展。
     */
    public String extra;

    /**
     * Instantiates a new Scene.
     */
    public Scene() {
    }

    /**
     * Instantiates a new Scene.
     *
     * @param parcel the parcel
     */
    public Scene(Parcel parcel) {
        // Order is packageName, the transfer byte, then extra. It must match writeToParcel and
        // readFromParcel.
        packageName = parcel.readString();
        // Any non-zero byte reads as true.
        isTransferScene = parcel.readByte() != 0;
        extra = parcel.readString();
    }

    /**
     * Instantiates a new Scene.
     *
     * @param packageName the package name
     * @param isTransferScene the is transfer scene
     * @param extra the extra
     */
    public Scene(String packageName, boolean isTransferScene, String extra) {
        // No null checks are made. A null packageName or extra is written by Parcel.writeString as
        // null and read back as null.
        this.packageName = packageName;
        this.isTransferScene = isTransferScene;
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets extra.
     *
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Gets package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Is transfer scene boolean.
     *
     * @return the boolean
     */
    public boolean isTransferScene() {
        return isTransferScene;
    }

    /**
     * Read from parcel.
     *
     * @param parcel the parcel
     */
    public void readFromParcel(Parcel parcel){
        // Same order as the Parcel constructor, overwriting the fields of this existing instance.
        packageName = parcel.readString();
        isTransferScene = parcel.readByte() != 0;
        extra = parcel.readString();
    }

    /**
     * Sets extra.
     *
     * @param extra the extra
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets transfer scene.
     *
     * @param transferScene the transfer scene
     */
    public void setTransferScene(boolean transferScene) {
        isTransferScene = transferScene;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "packageName='" + packageName + '\'' +
                ", isTransferScene=" + isTransferScene +
                ", extra='" + extra + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is ignored. This sequence is the format both readers expect.
        parcel.writeString(packageName);
        parcel.writeByte((byte) (isTransferScene ? 1 : 0));
        parcel.writeString(extra);
    }

    /**
     * Android finds the creator through this exact public static field name.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel parcel) {
            return new Scene(parcel);
        }

        @Override
        public Scene[] newArray(int i) {
            return new Scene[i];
        }
    };
}
