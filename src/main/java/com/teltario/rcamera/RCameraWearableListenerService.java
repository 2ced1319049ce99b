/*
 * Receives Wearable messages and peer changes from the watch side. A message on the
 * ACTION_START_APP path wakes the screen through PowerControl and opens RCameraActivity, while
 * ACTION_FINISH_APP is only logged. Peer connect and disconnect events are passed on to
 * RemoteManager, whose state RCameraApp checks at launch.
 */
package com.teltario.rcamera;

import android.content.Intent;
import android.util.Log;

import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera.wear.RemoteCommands;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class RCameraWearableListenerService extends WearableListenerService {
    private static final String TAG = "RCamera-RCameraWearableListenerService";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());

        if (RemoteCommands.ACTION_START_APP.equals(messageEvent.getPath())) {
            Log.d(TAG, "RCameraWearableListenerService: ACTION_START_APP ");
            // Clears the launch-request flag before opening the camera, since this start came from
            // the remote side.
            RemoteManager.isNeedToLaunchRemoteApp = false;
            // The wake lock is taken first so the screen is on when the activity starts;
            // PowerControl.start blocks about 100 ms after acquiring.
            PowerControl.start(this);
            Intent intent = new Intent(this, RCameraActivity.class);
            // A service has no task of its own to start an activity into, so NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (RemoteCommands.ACTION_FINISH_APP.equals(messageEvent.getPath())) {
            Log.d(TAG, "RCameraWearableListenerService: ACTION_FINISH_APP ");
        }

    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.d(TAG, "Peer : onPeerConnected: " + peer);
        RemoteManager.onConnStateConnection();
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, "Peer : onPeerDisconnected: " + peer);
        RemoteManager.onConnStateNoConnection();
    }

}
