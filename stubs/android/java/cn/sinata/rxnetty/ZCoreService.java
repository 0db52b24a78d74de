// Replacement for rxnetty's ZCoreService: a Service keeping one TCP connection (java.net.Socket) to
// host:port on a background thread. Each message is a frame: 4-byte big-endian length + UTF-8 bytes.
// It reports the connection and every frame received to the listeners, reconnects 3 s after an
// error until destroyed, and runs in the foreground with the provider's notification if asked.
package cn.sinata.rxnetty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZCoreService extends Service {
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile String host;
    private volatile int port;
    private volatile boolean foreground, destroyed;
    private volatile Socket socket;
    private volatile OnConnectListener connectListener;
    private volatile OnMessageListener messageListener;
    private Thread reader;

    private final MessageAidlInterface.Stub binder = new MessageAidlInterface.Stub() {
        @Override
        public void configInit(String host, int port, boolean foreground) {
            ZCoreService.this.host = host;
            ZCoreService.this.port = port;
            ZCoreService.this.foreground = foreground;
            // One connection per service; a later configInit only changes where the next reconnect goes.
            if (reader == null) {
                reader = new Thread(ZCoreService.this::run, "ZCoreService");
                reader.start();
            }
        }

        @Override
        public void setOnConnectListener(OnConnectListener listener) throws RemoteException {
            connectListener = listener;
            if (socket != null) listener.onConnected();
        }

        @Override
        public void registerMessageListener(OnMessageListener listener) {
            messageListener = listener;
        }

        @Override
        public void setNotificationProvider(NotificationProvider provider) throws RemoteException {
            if (foreground) startForeground(1, provider.getNotification());
        }

        @Override
        public void sendMessage(String message) {
            writer.execute(() -> {
                Socket s = socket;
                if (s == null) return;
                try {
                    byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    Log.e("ZCoreService", "send failed", e);
                }
            });
        }
    };

    private void run() {
        while (!destroyed) {
            try (Socket s = new Socket(host, port)) {
                socket = s;
                OnConnectListener onConnect = connectListener;
                if (onConnect != null) onConnect.onConnected();
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (!destroyed) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    OnMessageListener onMessage = messageListener;
                    if (onMessage != null) onMessage.onMessageReceived(new String(frame, StandardCharsets.UTF_8));
                }
            } catch (IOException | RemoteException e) {
                Log.e("ZCoreService", "connection lost: " + e);
            }
            socket = null;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (reader != null) reader.interrupt();
        writer.shutdown();
        super.onDestroy();
    }
}
