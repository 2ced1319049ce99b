/*
 * Turns messages from a paired wearable into local broadcasts inside the app. onMessageReceived
 * compares the message path with RemoteCommands constants, builds an intent for the matching
 * action, and for a few paths adds a mode or count-down extra or the decoded message data. The
 * intent is sent through the LocalBroadcastManager given to init. Data events are only logged.
 */
package com.teltario.rcamera.wear;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.teltario.rcamera.Utility;

/**
 * Listener to take phone pictures on behalf of remote device.
 */
public class RemoteListener {
    private static final String TAG = "RCamera-RemoteListener";
    private GoogleApiClient mGoogleApiClient;
    private LocalBroadcastManager mLocalBroadcastManager;

    private Activity mActivity;

    public RemoteListener(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must be called before the first message that maps to an intent; otherwise sendBroadcast runs
     * on a null manager.
     */
    public void init(GoogleApiClient apiClient, LocalBroadcastManager broadcastManager) {
        mGoogleApiClient = apiClient;
        mLocalBroadcastManager = broadcastManager;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "onDataChanged: " + dataEvents);
    }

    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getRequestId() + " " + messageEvent.getPath());

        Intent intent = null;

        // The first matching branch wins, and each path is compared with equals, so case and
        // spacing must match exactly.
        if (RemoteCommands.ACTION_WEAR_COMMAND_CAPTURE.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_CAPTURE);
        } else if (RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_IN.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_ZOOM_IN);
        } else if (RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_IN_PRESSED.equals(messageEvent.getPath())) {
        	intent = new Intent(Utility.ACTION_ZOOM_IN_PRESSED);
        } else if (RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_OUT.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_ZOOM_OUT);
        } else if (RemoteCommands.ACTION_WEAR_COMMAND_ZOOM_OUT_PRESSED.equals(messageEvent.getPath())) {
        	intent = new Intent(Utility.ACTION_ZOOM_OUT_PRESSED);
        } else if (RemoteCommands.ACTION_WEAR_COMMAND_ZOOMING_STOP.equals(messageEvent.getPath())) {
        	intent = new Intent(Utility.ACTION_ZOOMING_STOP);
        } else if (RemoteCommands.ACTION_WEAR_COMMAND_REQUEST_SYNC.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_REQUEST_SYNC);
        } else if (RemoteCommands.ACTION_SETTINGS_MODE_PICTURE.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_CHANGE_MODE);
            intent.putExtra(Utility.KEY_CHANGE_MODE, Utility.VALUE_CHANGE_MODE_PICTURE);
        } else if (RemoteCommands.ACTION_SETTINGS_MODE_VIDEO.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_CHANGE_MODE);
            intent.putExtra(Utility.KEY_CHANGE_MODE, Utility.VALUE_CHANGE_MODE_VIDEO);
        } else if (RemoteCommands.ACTION_TOGGLE_FLASH_BUTTON.equals(messageEvent.getPath())) {
            intent = new Intent(RemoteCommands.ACTION_TOGGLE_FLASH_BUTTON);
        } else if (RemoteCommands.ACTION_SWITCH_CAMERA_BUTTON.equals(messageEvent.getPath())) {
            intent = new Intent(RemoteCommands.ACTION_SWITCH_CAMERA_BUTTON);
        } else if (RemoteCommands.ACTION_SETTINGS_COUNT_DOWN_5_SEC.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_COUNT_DOWN);
            intent.putExtra(Utility.KEY_COUNT_DOWN, Utility.VALUE_COUNT_DOWN_5_SEC);
        } else if (RemoteCommands.ACTION_SETTINGS_COUNT_DOWN_OFF.equals(messageEvent.getPath())) {
            intent = new Intent(Utility.ACTION_COUNT_DOWN);
            intent.putExtra(Utility.KEY_COUNT_DOWN, Utility.VALUE_COUNT_DOWN_OFF);
        } else if (RemoteCommands.ACTION_FINISH_APP.equals(messageEvent.getPath())) {
            intent = new Intent(RemoteCommands.ACTION_FINISH_APP);
        } else if (RemoteCommands.ACTION_GET_DEV_INFO.equals(messageEvent.getPath()))  {
            intent = new Intent(RemoteCommands.ACTION_GET_DEV_INFO);
        } else if (RemoteCommands.ACK_GET_DEV_INFO.equals(messageEvent.getPath())) {
            intent = new Intent(RemoteCommands.ACK_GET_DEV_INFO);
            byte[] rawData = messageEvent.getData();
            // The bytes are decoded with the platform default charset and passed on as a string
            // extra.
            String dataString = new String(rawData);
            intent.putExtra(RemoteCommands.KEY_DEV_INFO, dataString);
        } else if (RemoteCommands.ACTION_ACK_START_APP.equals(messageEvent.getPath())) {
            intent = new Intent(RemoteCommands.ACTION_ACK_START_APP);
            byte[] rawData = messageEvent.getData();
            String dataString = new String(rawData);
            intent.putExtra(RemoteCommands.KEY_DEV_INFO, dataString);
        } else if (RemoteCommands.ACTION_DISMISS_PHOTOREVIEW.equals(messageEvent.getPath())) {
            intent = new Intent(RemoteCommands.ACTION_DISMISS_PHOTOREVIEW);
        } else {
            // An unknown path is logged as an error and leaves intent null, so nothing is
            // broadcast.
            Log.e(TAG, "onMessageReceived: id=" + messageEvent.getRequestId() + " path=" + messageEvent.getPath() + " is not handled.");
        }

        if (intent != null) {
            // Delivery stays within this app's process through LocalBroadcastManager.
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
