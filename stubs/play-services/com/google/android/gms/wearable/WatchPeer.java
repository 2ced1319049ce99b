/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One watch in the process. Its static methods are the watch's side, for the start and the
 * tests: connect or disconnect it, send the app a message, read in order what the app sent.
 * HUB is the phone's side of the Data, Message and Node APIs. Deliveries to the app come on the
 * main looper, to the listeners of connected clients and to the WearableListenerService that the
 * manifest declares.
 */
public final class WatchPeer {
    public static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    /** Something the app sent: a message (path and data) or a data item (path and dataMap). */
    public static final class Sent {
        public final boolean isMessage;
        public final String path;
        public final byte[] data;
        public final DataMap dataMap;

        Sent(boolean isMessage, String path, byte[] data, DataMap dataMap) {
            this.isMessage = isMessage;
            this.path = path;
            this.data = data;
            this.dataMap = dataMap;
        }

        @Override
        public String toString() {
            return (isMessage ? "message " : "data ") + path
                    + (isMessage ? " (" + data.length + " bytes)" : " " + dataMap);
        }
    }

    private static final Node NODE = new Node() {
        @Override
        public String getId() {
            return "watch-1";
        }

        @Override
        public String getDisplayName() {
            return "Watch";
        }

        @Override
        public String toString() {
            return getDisplayName() + " (" + getId() + ")";
        }
    };

    private static final List<Object[]> sListeners = new ArrayList<Object[]>();
    private static final List<Sent> sSent = new ArrayList<Sent>();
    private static volatile boolean sConnected;
    private static Context sContext;
    private static int sRequestId;

    private WatchPeer() {
    }

    public static synchronized void connect(Context context) {
        sContext = context.getApplicationContext();
        sConnected = true;
        deliverPeerChange(true);
    }

    public static synchronized void disconnect() {
        sConnected = false;
        deliverPeerChange(false);
    }

    public static boolean isConnected() {
        return sConnected;
    }

    /** Sends the app a message; a null payload arrives as an empty one. */
    public static synchronized void sendMessage(final String path, byte[] data) {
        final byte[] payload = data == null ? new byte[0] : data;
        final int requestId = ++sRequestId;
        final MessageEvent event = new MessageEvent() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return payload;
            }
        };
        post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners(MessageApi.MessageListener.class)) {
                    ((MessageApi.MessageListener) listener).onMessageReceived(event);
                }
                WearableListenerService service = startService(path);
                if (service != null) {
                    service.onMessageReceived(event);
                    service.onDestroy();
                }
            }
        });
    }

    /** What the app has sent so far, oldest first. */
    public static synchronized List<Sent> sent() {
        return new ArrayList<Sent>(sSent);
    }

    /** Forgets the peer, what was sent and the listeners. */
    public static synchronized void reset() {
        sConnected = false;
        sSent.clear();
        sListeners.clear();
    }

    private static void deliverPeerChange(final boolean connected) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners(NodeApi.NodeListener.class)) {
                    if (connected) {
                        ((NodeApi.NodeListener) listener).onPeerConnected(NODE);
                    } else {
                        ((NodeApi.NodeListener) listener).onPeerDisconnected(NODE);
                    }
                }
                WearableListenerService service = startService("/");
                if (service != null) {
                    if (connected) {
                        service.onPeerConnected(NODE);
                    } else {
                        service.onPeerDisconnected(NODE);
                    }
                    service.onDestroy();
                }
            }
        });
    }

    /** Creates the app's WearableListenerService for a path, as the host would start it. */
    private static WearableListenerService startService(String path) {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED, Uri.parse("wear://" + NODE.getId() + path));
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        try {
            WearableListenerService service = (WearableListenerService) Class.forName(
                    services.get(0).serviceInfo.name).newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, context);
            service.onCreate();
            return service;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + services.get(0).serviceInfo.name, e);
        }
    }

    private static synchronized List<Object> listeners(Class<?> type) {
        List<Object> result = new ArrayList<Object>();
        for (Object[] entry : sListeners) {
            if (type.isInstance(entry[1]) && ((GoogleApiClient) entry[0]).isConnected()) {
                result.add(entry[1]);
            }
        }
        return result;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A listener added again to the same client is kept once. */
    private static synchronized void add(GoogleApiClient client, Object listener) {
        remove(client, listener);
        sListeners.add(new Object[] {client, listener});
    }

    private static synchronized void remove(GoogleApiClient client, Object listener) {
        for (int i = sListeners.size() - 1; i >= 0; i--) {
            if (sListeners.get(i)[0] == client && sListeners.get(i)[1] == listener) {
                sListeners.remove(i);
            }
        }
    }

    private static Status statusFor(GoogleApiClient client) {
        if (!client.isConnected()) {
            return Status.NOT_CONNECTED;
        }
        return sConnected ? Status.SUCCESS : Status.NO_PEER;
    }

    static final Hub HUB = new Hub();

    /** The phone's side of the APIs. */
    static final class Hub implements DataApi, MessageApi, NodeApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            // Unlike the real Data API, which keeps an item locally even with no watch connected,
            // a put here fails and is not recorded while the watch is away.
            Status status = statusFor(client);
            if (status.isSuccess()) {
                synchronized (WatchPeer.class) {
                    sSent.add(new Sent(false, request.getPath(), null, request.getDataMap()));
                }
            }
            return new PendingResult<DataItemResult>(new DataItemResult(status));
        }

        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                String path, byte[] data) {
            // A message reaches the watch only when it names the watch's node.
            Status status = NODE.getId().equals(nodeId) ? statusFor(client) : Status.NO_PEER;
            if (status.isSuccess()) {
                synchronized (WatchPeer.class) {
                    sSent.add(new Sent(true, path, data == null ? new byte[0] : data, null));
                }
            }
            return new PendingResult<SendMessageResult>(new SendMessageResult(status));
        }

        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            List<Node> nodes = sConnected && client.isConnected()
                    ? Collections.singletonList(NODE) : Collections.<Node>emptyList();
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
        }

        @Override
        public void addListener(GoogleApiClient client, DataListener listener) {
            add(client, listener);
        }

        @Override
        public void removeListener(GoogleApiClient client, DataListener listener) {
            remove(client, listener);
        }

        @Override
        public void addListener(GoogleApiClient client, MessageListener listener) {
            add(client, listener);
        }

        @Override
        public void removeListener(GoogleApiClient client, MessageListener listener) {
            remove(client, listener);
        }

        @Override
        public void addListener(GoogleApiClient client, NodeListener listener) {
            add(client, listener);
        }

        @Override
        public void removeListener(GoogleApiClient client, NodeListener listener) {
            remove(client, listener);
        }
    }
}
