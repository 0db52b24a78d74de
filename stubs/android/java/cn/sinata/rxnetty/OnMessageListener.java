// Stand-in for rxnetty's AIDL interface OnMessageListener: gets every message received (on the connection's thread).
package cn.sinata.rxnetty;

import android.os.RemoteException;

public interface OnMessageListener {
    void onMessageReceived(String message) throws RemoteException;

    abstract class Stub implements OnMessageListener {
    }
}
