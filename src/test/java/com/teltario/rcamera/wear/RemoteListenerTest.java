package com.teltario.rcamera.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WatchPeer;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteListenerTest {
    @After
    public void tearDown() {
        WatchPeer.reset();
    }

    @Test
    public void watchMessagesBecomeLocalBroadcasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatchPeer.connect(activity);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        final List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter("action_capture");
        filter.addAction("action_change_mode");
        filter.addAction("ack_get_device_info");
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);

        GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        final RemoteListener listener = new RemoteListener(activity);
        listener.init(client, broadcasts);
        client.connect();
        Wearable.MessageApi.addListener(client, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                listener.onMessageReceived(messageEvent);
            }
        });

        WatchPeer.sendMessage(RemoteCommands.ACTION_WEAR_COMMAND_CAPTURE, null);
        WatchPeer.sendMessage(RemoteCommands.ACTION_SETTINGS_MODE_VIDEO, null);
        WatchPeer.sendMessage(RemoteCommands.ACK_GET_DEV_INFO, "watch info".getBytes());
        WatchPeer.sendMessage("/not-a-command", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(client.isConnected());
        assertEquals(3, received.size());
        assertEquals("action_capture", received.get(0).getAction());
        assertEquals(1, received.get(1).getIntExtra("key_change_mode", -1));
        assertEquals("watch info", received.get(2).getStringExtra(RemoteCommands.KEY_DEV_INFO));
    }
}
