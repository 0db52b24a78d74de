// Stand-in for rxnetty's AIDL interface MessageAidlInterface: a plain Java interface; its Stub is a
// local Binder (ZCoreService's), and asInterface hands that same object back.
package cn.sinata.rxnetty;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface MessageAidlInterface {
    void configInit(String host, int port, boolean foreground) throws RemoteException;

    void setOnConnectListener(OnConnectListener listener) throws RemoteException;

    void registerMessageListener(OnMessageListener listener) throws RemoteException;

    void setNotificationProvider(NotificationProvider provider) throws RemoteException;

    void sendMessage(String message) throws RemoteException;

    abstract class Stub extends Binder implements MessageAidlInterface {
        public static MessageAidlInterface asInterface(IBinder binder) {
            return (MessageAidlInterface) binder;
        }
    }
}
