/*
 * Binder callback interface for playback and display events during a push, with an abstract stub
 * that decodes each incoming transaction into one call. Codes 1 to 15 follow the declaration order
 * exactly, from onPushResult to onAppMovedToForeground, so inserting or reordering a method here
 * shifts numbers the sender relies on. Every numbered case checks the interface token, reads at
 * most one argument, calls the method and writes an empty reply once the method returns.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushListener extends IInterface {
    void onPushResult(boolean result) throws RemoteException;

    void updatePositionInfo(PositionInfo positionInfo) throws RemoteException;
    void onPlayStateChange(boolean result) throws RemoteException;
    void onPre() throws RemoteException;
    void onNext() throws RemoteException;
    void showPlaylist() throws RemoteException;
    void onStopPush() throws RemoteException;
    void onComplete() throws RemoteException;
    void onPptPlay() throws RemoteException;
    void onPptStop() throws RemoteException;
    void onSeekResult(boolean result) throws RemoteException;
    void onCommand(String command) throws RemoteException;
    void onVideoPreviewPlay() throws RemoteException;
    void onAppMovedToVirtualDisplay(String packagename) throws RemoteException;
    void onAppMovedToForeground(String packagename) throws RemoteException;
    /**
     * Subclass this in the listening process and hand its binder to the service. Attaching under
     * the descriptor lets queryLocalInterface in the same process return the stub itself instead
     * of a proxy.
     */
    abstract class PushListenerStub extends Binder implements PushListener{
        public PushListenerStub() {
            this.attachInterface(this, "com.vivo.upnpserver.sdk.IPushListener");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each branch must consume data in exactly the order the sender wrote it, because values
         * carry no tags or lengths and are located only by position.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    // Booleans travel as ints: 0 is false and any other value is true, so 1 and -1
                    // both give true.
                    this.onPushResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    // The presence marker works as in the other listeners: 0 passes null to
                    // updatePositionInfo, and otherwise a PositionInfo of two ints follows.
                    PositionInfo _arg0_ = null;
                    if (data.readInt() != 0) {
                        _arg0_ = (PositionInfo)PositionInfo.CREATOR.createFromParcel(data);
                    }

                    this.updatePositionInfo(_arg0_);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onPlayStateChange(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onPre();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onNext();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.showPlaylist();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onStopPush();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onPptPlay();
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onPptStop();
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onSeekResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    // readString returns null when the sender wrote a null string, so onCommand
                    // may receive null.
                    this.onCommand(data.readString());
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onVideoPreviewPlay();
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    // The same string rule applies here: a null package name arrives as null.
                    this.onAppMovedToVirtualDisplay(data.readString());
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    this.onAppMovedToForeground(data.readString());
                    reply.writeNoException();
                    return true;
                // Interface-query code (IBinder.INTERFACE_TRANSACTION), handled without the token
                // check; only the descriptor is written.
                case 1598968902:
                    reply.writeString("com.vivo.upnpserver.sdk.IPushListener");
                    return true;
                default:
                    // Codes outside 1 to 15 fall to Binder's handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
