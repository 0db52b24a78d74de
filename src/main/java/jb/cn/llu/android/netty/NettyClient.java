/*
 * Keeps a connection to ZCoreService and exchanges JSON messages with it through its AIDL
 * interface. Binding records each caller's context. On connect the service receives the host and
 * port from resources plus connect, message and notification callbacks. Each incoming string is
 * passed to the Handler and parsed there: PING and BASIC replies each schedule the next heartbeat
 * or basic-info send 10 seconds later, DRIVER_LOGIN and LOCK tear everything down, and trip
 * locations and basic data are posted on EventBus. A separate path subscribes to MapManager
 * location events and fans each fix out to registered listeners.
 */
package jb.cn.llu.android.netty;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.jb.ts.lib.config.HttpConfig;
import cn.jb.ts.lib.data.BasePushEntity;
import cn.jb.ts.lib.map.MapManager;
import cn.jb.ts.lib.utils.ToastUtils;
import cn.sinata.rxnetty.MessageAidlInterface;
import cn.sinata.rxnetty.NotificationProvider;
import cn.sinata.rxnetty.OnConnectListener;
import cn.sinata.rxnetty.OnMessageListener;
import cn.sinata.rxnetty.ZCoreService;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jb.cn.llu.android.config.CacheData;
import jb.cn.llu.android.config.UserConfig;
import jb.cn.llu.android.entity.account.UserEntity;
import jb.cn.llu.android.entity.common.BasicEntity;
import jb.cn.llu.android.entity.event.BasicChangeEvent;
import jb.cn.llu.android.entity.event.LocationChangeEvent;
import jb.cn.llu.android.entity.order.LngLat;
import jb.cn.llu.android.notification.MessageNoticeManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NettyClient {

    /**
     * Shared instance filled lazily by getInstance; newInstance never touches it.
     */
    private static NettyClient INSTANCE;
    /**
     * Stays null until the service connects, and sendMessage silently drops messages while it is
     * null.
     */
    private MessageAidlInterface messageAidlInterface;
    /**
     * Delayed one-shot timers for the first heartbeat and basic send after connect, the repeating
     * heartbeat and basic sends, and the MapManager location subscription; each field keeps only
     * the latest subscription.
     */
    private Disposable connectedSubscribe, heartDisposable, basicDisposable, locationDisposable;
    private OnServiceConnectedListener onServiceConnectedListener;
    /**
     * Built once on first request and reused for every later getNotification call from the
     * service.
     */
    private Notification notice;


    private ArrayList<TripStateListener.LoadLocationListener> loadLocationListeners = new ArrayList<>();

    /**
     * Contexts currently bound to the service, without duplicates; the first entry supplies
     * getContext, toasts and the notification.
     */
    private List<Context> bindContextList = new ArrayList<>();

    /**
     * Returns a client separate from the shared one, with its own connection, Handler, listeners
     * and bound-context list.
     */
    public static NettyClient newInstance() {
        return new NettyClient();
    }

    /**
     * Double-checked locking so concurrent first callers normally end up with a single instance.
     */
    public static NettyClient getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyClient();
                }
            }
        }
        return INSTANCE;
    }

    private NettyClient() {
    }

    /**
     * One connection object is shared by every bound context, so unbinding any of them uses this
     * same object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The listener is given the interface before configuration, so any setup it does
                // runs before host, port and callbacks are installed.
                messageAidlInterface = MessageAidlInterface.Stub.asInterface(iBinder);
                if (onServiceConnectedListener != null) {
                    onServiceConnectedListener.serviceConnected(messageAidlInterface);
                }
                // getContext needs a recorded context; bindService adds one before binding, so
                // this call has one.
                messageAidlInterface.configInit(getContext().getString(jb.cn.llu.android.R.string.server_host), getContext().getResources().getInteger(jb.cn.llu.android.R.integer.server_tcp_port), true);
                messageAidlInterface.setOnConnectListener(listener);
                messageAidlInterface.registerMessageListener(onMessageListener);
                messageAidlInterface.setNotificationProvider(notificationProvider);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public void startService(Context context) {
        context.startService(new Intent(context, ZCoreService.class));
    }

    /**
     * The context is recorded only once, but bindService is called on every call.
     */
    public void bindService(Context context) {
        if (!bindContextList.contains(context)) {
            bindContextList.add(context);
        }
        context.bindService(new Intent(context, ZCoreService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts first, so the service keeps running after all contexts unbind.
     */
    public void startAndBindService(Context context) {
        startService(context);
        bindService(context);
    }

    /**
     * Binds first with BIND_AUTO_CREATE, then starts so the service outlives the binding.
     */
    public void bindAndStartService(Context context) {
        bindService(context);
        startService(context);
    }

    /**
     * Contexts that were never recorded are ignored, so unbinding twice does nothing.
     */
    public void unbindService(Context context) {
        if (!bindContextList.contains(context)) return;
        bindContextList.remove(context);
        context.unbindService(serviceConnection);
    }

    /**
     * Unbinds every recorded context, cancels all timers and then stops the service; the given
     * context only needs to be able to issue the stop.
     */
    public void stopService(Context context) {
        Iterator<Context> iterator = bindContextList.iterator();
        while (iterator.hasNext()) {
            Context next = iterator.next();
            next.unbindService(serviceConnection);
            iterator.remove();
        }
        stopDisposable();
        context.stopService(new Intent(context, ZCoreService.class));
    }

    public void setOnServiceConnectedListener(OnServiceConnectedListener onServiceConnectedListener) {
        this.onServiceConnectedListener = onServiceConnectedListener;
    }

    /**
     * Wraps the payload as {"con": payload, "method": method, "msg": "SUCCESS", "code": 0}. For
     * example, sendHeart sends method "OK" with userId, type 1 and token inside "con".
     */
    public void sendMessage(JSONObject jsonObject, String method) throws RemoteException {
        if (messageAidlInterface == null) return;
        JSONObject object = new JSONObject();
        try {
            object.putOpt("con", jsonObject);
            object.putOpt("method", method);
            object.putOpt("msg", "SUCCESS");
            object.putOpt("code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("sendMessage", method);
        messageAidlInterface.sendMessage(object.toString());
    }

    /**
     * Throws IndexOutOfBoundsException when no context is bound.
     */
    private Context getContext() {
        return bindContextList.get(0);
    }

    /**
     * A non-zero "code" only shows "msg" as a toast. Otherwise the message is dispatched on
     * "method", and methods not listed below are ignored.
     */
    private void parseMessage(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (jsonObject.optInt("code") != 0) {
            ToastUtils.show(bindContextList.get(0), jsonObject.optString("msg"));
        } else {
            switch (jsonObject.optString("method")) {
                case "PING":
                    // Each PING schedules one heartbeat 10 seconds later, so the heartbeat keeps
                    // going only while the server keeps sending PING.
                    heartDisposable = Flowable.just("").delay(10, TimeUnit.SECONDS)
                            .subscribe(s -> sendHeart(), Throwable::printStackTrace);
                    break;
                case "DRIVER_LOGIN":
                case "LOCK":
                    // The server has ended this session, so every context is unbound and the
                    // service is stopped through the first bound context.
                    stopService(getContext());
                    break;
                case "BASIC":
                    // The full message is parsed again with Gson so that "con" maps to
                    // BasicEntity.
                    BasePushEntity<BasicEntity> basicEntity = new Gson().fromJson(jsonStr,
                            new TypeToken<BasePushEntity<BasicEntity>>() {
                            }.getType());
                    if (basicEntity.getCon() != null) {
                        CacheData.INSTANCE.setMBasicEntity(basicEntity.getCon());
                        EventBus.getDefault().post(new BasicChangeEvent());
                    }
                    // The next BASIC request is scheduled even when "con" is missing, so the cycle
                    // keeps going.
                    basicDisposable = Flowable.just("").delay(10, TimeUnit.SECONDS)
                            .subscribe(s -> sendBasic(), Throwable::printStackTrace);
                    break;
                // An event is posted only when orderId, lon and lat are all present. LngLat
                // receives latitude first, so lat 30.5 and lon 114.3 become new LngLat(30.5,
                // 114.3).
                case "LOCATION":
                    BasePushEntity<JsonObject> basePushEntity = new Gson().fromJson(jsonStr,
                            new TypeToken<BasePushEntity<JsonObject>>() {
                            }.getType());
                    JsonObject con = basePushEntity.getCon();
                    if (con != null) {
                        boolean hasOrderId = con.has("orderId");
                        boolean hasLon = con.has("lon");
                        boolean hasLat = con.has("lat");
                        if (hasLat && hasLon && hasOrderId) {
                            String orderId = con.get("orderId").getAsString();
                            double lon = con.get("lon").getAsDouble();
                            double lat = con.get("lat").getAsDouble();
                            EventBus.getDefault().post(new LocationChangeEvent(orderId, new LngLat(lat, lon)));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Nothing is sent when no user is logged in, which also ends the BASIC cycle until the next
     * connect.
     */
    public void sendBasic() throws RemoteException {
        Map<String, Object> params = new HashMap<>();
        UserEntity currentUser = UserConfig.INSTANCE.getMCurrentUser();
        if (currentUser == null) return;
        params.put("userId", currentUser.getUserId());
        params.put("type", 1);
        params.put("token", HttpConfig.INSTANCE.getToken());
        sendMessage(new JSONObject(params), "BASIC");
    }

    /**
     * The payload is the same as in sendBasic and is sent under method "OK".
     */
    public void sendHeart() throws RemoteException {
        Map<String, Object> params = new HashMap<>();
        UserEntity currentUser = UserConfig.INSTANCE.getMCurrentUser();
        if (currentUser == null) return;
        params.put("userId", currentUser.getUserId());
        params.put("type", 1);
        params.put("token", HttpConfig.INSTANCE.getToken());
        sendMessage(new JSONObject(params), "OK");
    }


    /**
     * Called by the service over the binder. The work is posted to the Handler so that timers are
     * replaced on the same thread as in parseMessage.
     */
    private OnConnectListener.Stub listener = new OnConnectListener.Stub() {
        @Override
        public void onConnected() throws RemoteException {
            Log.e("onConnected", "netty连接成功");
            // The timers are replaced on the handler's thread, where incoming messages replace
            // them too.
            handler.post(() -> {
                stopMessageDis();
                connectedSubscribe = Flowable.just("").delay(10, TimeUnit.SECONDS)
                        .subscribe(s -> {
                            sendHeart();
                            // Sends both requests once; the server's replies then drive the
                            // repeating cycles.
                            sendBasic();
                        }, Throwable::printStackTrace);
            });
        }
    };

    /**
     * Called over the binder; only forwards the raw string to the Handler, where it is parsed on
     * the Handler's thread.
     */
    private OnMessageListener.Stub onMessageListener = new OnMessageListener.Stub() {
        @Override
        public void onMessageReceived(String s) throws RemoteException {
            Message message = handler.obtainMessage();
            message.obj = s;
            message.sendToTarget();
        }
    };

    /**
     * Lets the service ask this client for the notification it shows while running.
     */
    private NotificationProvider.Stub notificationProvider = new NotificationProvider.Stub() {
        @Override
        public Notification getNotification() {
            return getNotice();
        }
    };

    /**
     * Bound to the Looper of the thread that creates the client, so that thread needs a Looper,
     * for example the main thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always the raw string set in onMessageReceived.
            Log.e("message", msg.obj.toString());
            try {
                parseMessage(msg.obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the AIDL interface as soon as it connects, before configInit runs.
     */
    public interface OnServiceConnectedListener {
        void serviceConnected(MessageAidlInterface messageAidlInterface) throws RemoteException;
    }

    /**
     * The list is created with the object and never replaced, so the null checks always pass.
     */
    public void addLoadLocationListener(TripStateListener.LoadLocationListener listener) {
        if (loadLocationListeners != null) {
            loadLocationListeners.add(listener);
        }
    }

    public void removeLoadLocationListener(TripStateListener.LoadLocationListener listener) {
        if (loadLocationListeners != null) {
            loadLocationListeners.remove(listener);
        }
    }

    /**
     * Cancels the location subscription as well as all message timers; stopService runs it.
     */
    private void stopDisposable() {
        if (locationDisposable != null && !locationDisposable.isDisposed()) {
            locationDisposable.dispose();
        }
        stopMessageDis();
    }

    /**
     * Runs on every connect, so a reconnect does not leave old heartbeat or basic timers running
     * next to the new ones.
     */
    private void stopMessageDis() {
        if (connectedSubscribe != null && !connectedSubscribe.isDisposed()) {
            connectedSubscribe.dispose();
        }
        if (basicDisposable != null && !basicDisposable.isDisposed()) {
            basicDisposable.dispose();
        }
        if (heartDisposable != null && !heartDisposable.isDisposed()) {
            heartDisposable.dispose();
        }
    }

    /**
     * Subscribes at most once. A call while the subscription is active returns at once, and a call
     * after stopService subscribes again.
     */
    public void loadLocation() {
        if (locationDisposable != null && !locationDisposable.isDisposed()) {
            return;
        }
        locationDisposable = MapManager.INSTANCE.getLocationEvent().subscribe(new Consumer<BDLocation>() {
            @Override
            public void accept(BDLocation bdLocation) throws Exception {
                // Each location fix goes to every registered listener, in the order they were
                // added.
                for (TripStateListener.LoadLocationListener loadLocationListener : loadLocationListeners) {
                    loadLocationListener.onLoadLocationSuccess(bdLocation);
                }
            }
        });
    }

    /**
     * Sends the current position under method LOCATION. Nothing is sent when MapManager has no
     * location yet or no user is logged in.
     */
    public void uploadLocation() {
        JSONObject jsonObject = new JSONObject();
        try {
            UserEntity currentUser = UserConfig.INSTANCE.getMCurrentUser();
            BDLocation location = MapManager.INSTANCE.getMLocation();
            if (location == null) {
                return;
            }
            if (currentUser == null) {
                return;
            }
            jsonObject.putOpt("userId", currentUser.getUserId());
            jsonObject.putOpt("type", 1);
            jsonObject.putOpt("lon", location.getLongitude());
            jsonObject.putOpt("lat", location.getLatitude());
            sendMessage(jsonObject, "LOCATION");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first bound context, so it must be called while at least one context is bound.
     */
    private Notification getNotice() {

        MessageNoticeManager manager = MessageNoticeManager.getInstance();
        if (notice == null) {
            notice = manager.createNotice(getContext(), "示例拼车", "示例拼车正在后台运行", "示例拼车正在后台运行");
        }
        return notice;
    }
}
