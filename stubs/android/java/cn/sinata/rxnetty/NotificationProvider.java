// Stand-in for rxnetty's AIDL interface NotificationProvider: gives the notification of the foreground service.
package cn.sinata.rxnetty;

import android.app.Notification;
import android.os.RemoteException;

public interface NotificationProvider {
    Notification getNotification() throws RemoteException;

    abstract class Stub implements NotificationProvider {
    }
}
