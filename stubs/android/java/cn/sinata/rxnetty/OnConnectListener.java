// Stand-in for rxnetty's AIDL interface OnConnectListener: told when the TCP connection is up.
package cn.sinata.rxnetty;

import android.os.RemoteException;

public interface OnConnectListener {
    void onConnected() throws RemoteException;

    abstract class Stub implements OnConnectListener {
    }
}
