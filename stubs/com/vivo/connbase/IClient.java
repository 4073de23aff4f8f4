package com.vivo.connbase;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's connection service interface: the connection client's requests (each answered through the reply messenger).
 */
public interface IClient extends IInterface {

    void acceptConnection(Messenger reply, String endPoint, String serviceId, IPayloadCallback callback) throws RemoteException;

    void acceptConnectionParames(Messenger reply, String optionsJson, IPayloadCallback callback) throws RemoteException;

    void addAdvertisingConfig(Messenger reply, String configJson) throws RemoteException;

    void cancelTransmit(Messenger reply, String endPoint, long payloadId, String serviceId) throws RemoteException;

    void checkAppAuthorization(Messenger reply) throws RemoteException;

    void checkSession(Messenger reply, String endPoint, String serviceId, ICheckSessionCallback callback) throws RemoteException;

    void connect(Messenger reply, String endPoint, String serviceId, String optionsJson, IConnectionCallback callback) throws RemoteException;

    void disableAdvertisingConfigByServiceID(Messenger reply, String serviceId) throws RemoteException;

    void disconnect(Messenger reply, String endPoint, String serviceId) throws RemoteException;

    void disconnectParames(Messenger reply, String optionsJson) throws RemoteException;

    void disconnectP2P(Messenger reply, String serviceId, String endPoint) throws RemoteException;

    void disconnectP2pParames(Messenger reply, String optionsJson) throws RemoteException;

    void enableAdvertisingConfigByServiceID(Messenger reply, String serviceId) throws RemoteException;

    void getAdvertisingConfigByServiceID(Messenger reply, String serviceId) throws RemoteException;

    void getDeviceId(Messenger reply) throws RemoteException;

    void isAccountLogin(Messenger reply) throws RemoteException;

    void openAuthorization(Messenger reply, ICheckAuthorizationCallback callback) throws RemoteException;

    void rejectConnection(Messenger reply, String endPoint, String serviceId) throws RemoteException;

    void rejectConnectionParamError(Messenger reply, String optionsJson) throws RemoteException;

    void removeAdvertisingConfig(Messenger reply, String serviceId) throws RemoteException;

    void sendPayload(Messenger reply, String endPoint, String serviceId, String payloadJson, int dataAmount, ParcelFileDescriptor[] files) throws RemoteException;

    void setAccountsUpdateCallback(Messenger reply, IAccountsUpdateCallback callback) throws RemoteException;

    void setConnectionCallback(Messenger reply, String serviceId, IConnectionCallback callback) throws RemoteException;

    void setConnectionCallbackParames(Messenger reply, String optionsJson, IConnectionCallback callback) throws RemoteException;

    void showAccountLoginPrompt(Messenger reply, String serviceId, IAccountLoginCallback callback) throws RemoteException;

    void startAdvertising(Messenger reply, String serviceId, String endPointName, String optionsJson, IConnectionCallback callback) throws RemoteException;

    void startOriginalAdvertising(Messenger reply, String serviceId, AdvertiseSettings settings, AdvertiseData data, AdvertiseData scanResponse, IAdvertiseCallback callback) throws RemoteException;

    void startScan(Messenger reply, String serviceId, String optionsJson, IScanCallback callback) throws RemoteException;

    void stopAdvertising(Messenger reply, String serviceId) throws RemoteException;

    void stopOriginalAdvertising(Messenger reply, String serviceId) throws RemoteException;

    void stopScan(Messenger reply, String serviceId) throws RemoteException;

    void switchTransferLayer(Messenger reply, String endPoint, String serviceId, int dataAmount) throws RemoteException;

    /**
     * The local side: a callback that this process hands to the service. A service binder from
     * another process is not read (the service it belongs to is the maker's and is not on this
     * system), so asInterface answers only for local objects.
     */
    abstract class Stub extends Binder implements IClient {

        private static final String DESCRIPTOR = "com.vivo.connbase.IClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A Stub generated from AIDL wraps a binder from another process in a Proxy that sends
         * each call across; this one gives null for such a binder instead. It also does not
         * override onTransact, so calls arriving from another process are not passed to these
         * methods.
         */
        public static IClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IClient ? (IClient) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
