/*
 * Ties a phone-side screen to a paired watch through a RemoteManager: it connects in onStart, asks
 * the watch to sync on connection, and in onStop tells the watch to finish unless the watch
 * requested the finish or a permission close is under way. Watch events arrive as local
 * broadcasts, which an inner receiver turns into handler messages or direct replies to the watch.
 * A main-thread handler runs finish messages and a self-reposting start-retry message. One alert
 * dialog is reused until a button click dismisses it. Subclasses change behaviour through the
 * factory methods and the empty checkDeviceState hook.
 */
package com.teltario.rcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.teltario.rcamera.control.DialogControl;
import com.teltario.rcamera.wear.RemoteController;
import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera2.R;
import com.teltario.rcamera.wear.RemoteCommands;
import com.google.android.gms.wearable.DataMap;

/**
 * Acts as its own connection listener and dialog callback, so it is added to the controller in
 * onStart and removed again in onStop.
 */
public class RemoteBaseActivity extends Activity implements RemoteController.ConnectionListener, DialogControl.DialogCallback {

    /**
     * Obtained fresh in every onStart and released and nulled in onStop, so every sender below
     * checks it and its controller for null and does nothing between a stop and the next start.
     */
    protected RemoteManager mRemoteManager;
    private static final String TAG = "RCamera-RemoteBaseActivity";

    /**
     * Set when the remote side asked to finish the app.
     */
    private boolean mFinishByRemoteSide = false;

    /**
     * If zenwatch sent back ack after start RemoteMirror on zenwatch, then the
     * mAckFromWatch is set to true, otherwise mAckFromWatch will keep false.
     */
    protected boolean mAckFromWatch = false;

    /**
     * Dialog for alert.
     */
    protected DialogControl mAlertDialog = null;

    /*
     * flag to know whether to show waiting for response Alert dialog in onClick
     */
    private boolean mShowWaitingDialog = false;

    /**
     * Created in onCreate from createMainHandler and nulled in onDestroy; the receiver reads null
     * as the activity being gone and drops broadcasts.
     */
    protected Handler mHandler = null;

    /**
     * When true, onStop skips the finish command to the watch, the same as when the watch itself
     * asked to finish.
     */
    protected boolean mClosebyPermission = false;

    /* the flag to only show zen watch on RemoteMirror */
    protected final boolean bOnlyForZenWatch = true; 

    private LocalBroadcastManager mLocalBroadcastManager;
    
    /**
     * Built by getActionReceiver, so a subclass may supply its own filter; it is registered with
     * that filter in onCreate and unregistered in onDestroy.
     */
    protected RemoteListenerActionReceiverBase mRemoteListenerActionReceiverBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler exists before the receiver is registered, so the receiver's null check on
        // mHandler passes from the first broadcast on.
        mHandler = createMainHandler();

        mRemoteListenerActionReceiverBase = getActionReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mRemoteListenerActionReceiverBase,
                mRemoteListenerActionReceiverBase.getIntentFilter());
    }

    @Override
    protected void onStart() {
        // The listener is added before connect so a connection callback raised during connect
        // reaches onConnected; the waiting-dialog flag is re-armed on every start, even if OK was
        // pressed on that dialog earlier.
        mRemoteManager = getRemoteManagerInstance();
        mRemoteManager.getRemoteController().addConnectionListener(this);
        mRemoteManager.connect();
        mShowWaitingDialog = true;

        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        PowerControl.stop();
    }

    @Override
    protected void onStop() {
        if (mRemoteManager != null) {
            if (mRemoteManager.getRemoteController() != null) {
                // The finish command goes out only when this side closes on its own; if the watch
                // requested the finish or a permission close is under way, it is not sent back.
                if (!mFinishByRemoteSide && !mClosebyPermission) {
                    // tell watch finish RemoteMirror
                    // finish app.
                    mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_FINISH_APP, null);
                }

                mRemoteManager.getRemoteController().removeConnectionListener(this);
            }

            // Disconnect and release run even when no controller was available; nulling the field
            // afterwards turns later sends into no-ops.
            mRemoteManager.disconnect();
            mRemoteManager.releaseInstance();
        }
        mRemoteManager = null;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // This clears pending messages, including the self-reposting retry message. Nulling the
        // handler makes the receiver ignore broadcasts that arrive before unregistering.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mRemoteListenerActionReceiverBase);
        }
    }

    @Override
    public void onClick(DialogControl view, int nTitleRes, DialogControl.DialogButton eButton) {
        // Only the two known titles trigger an action; any other title or button falls through to
        // dismissing the dialog.
        switch (eButton) {
            case BTN_OK:
                if (nTitleRes == R.string.reminid_waiting_for_response_title) {
                    mShowWaitingDialog = false;
                }
                break;
            case BTN_YES:
                // YES on the no-paired-watch alert asks the remote side to finish the app; nothing
                // is finished locally at this point.
                if (nTitleRes == R.string.alert_nozenwatchpaired_title) {
                    if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
                        mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_FINISH_APP, null);
                    }
                }
                break;
            case BTN_NOTHANKYOU:
                // NO THANK YOU closes this activity through the handler's MSG_FINISH_APP path; the
                // bundle text is only logged there.
                if (nTitleRes == R.string.alert_nozenwatchpaired_title) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Utility.MSG_KEY_FINISH_APP, "no zenwatch paired");
                    Message closeMsg = Utility.generateMessage(bundle, 0, 0, Utility.MSG_FINISH_APP);
                    
                    mHandler.sendMessage(closeMsg);
                }
                break;
        }

        // Every click ends with the dialog dismissed and the field cleared, so the next
        // showAlertDialog builds a new DialogControl and retryStartWatchApp may show the waiting
        // dialog again.
        if (mAlertDialog != null) {
            mAlertDialog.dismissDialog();
            mAlertDialog.onDispatch();
            mAlertDialog = null;
        }
    }

    @Override
    public void onConnected() {
        // Each connection callback sends a fresh device sync request to the watch.
        sendDeviceSync();
    }

    public void sendOnlyForZenWatchHint() {
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            mRemoteManager.getRemoteController().action(RemoteCommands.WATCH_SHOW_ONLY_FOR_ZENWATCH_HINT, null);
        }
    }

    /*
     * send device information for watch
     */
    public void sendLocalDeviceInfo(String deviceInfo) {
        Log.d(TAG, "sendDeviceInfo() : " + deviceInfo);

        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            DataMap dataMap = new DataMap();
            // The string is sent as bytes in the platform default charset under KEY_DEV_INFO;
            // deviceInfo must be non-null whenever a controller exists.
            dataMap.putByteArray(RemoteCommands.KEY_DEV_INFO, deviceInfo.getBytes());
            mRemoteManager.getRemoteController().action(RemoteCommands.ACK_GET_DEV_INFO, dataMap);
        }
    }

    /*
     * retry start Watch app automatically (call from Handler)
     */
    public void retryStartWatchApp() {
        // Runs on each retry tick: the start command is resent every time, but the waiting dialog
        // appears only if no dialog is showing and OK has not been pressed on it since the last
        // onStart.
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_START_APP, null);
            if (mAlertDialog == null && mShowWaitingDialog) {
                showAlertDialog(R.string.reminid_waiting_for_response_title,
                        R.string.reminid_waiting_for_response_content, DialogControl.DialogStyle.ID_OK);
            }
        }
    }

    /*
     * to show a dialog with several input style for connect watch to show the hint of alert dialog
     */
    protected void showAlertDialog(int iTitle, int iContent, DialogControl.DialogStyle eDialogStyle) {
        // A dialog already showing is refilled with the new title, text and style rather than a
        // second one being stacked.
        if (mAlertDialog == null) {
            mAlertDialog = new DialogControl(this, R.layout.rotate_dialog);
        }

        if (mAlertDialog != null) {
            String title = getString(iTitle);
            String content = getString(iContent);

            // The title resource id is passed along so onClick can tell which alert a button press
            // belongs to.
            mAlertDialog.showAlertDialog(iTitle, title, content, eDialogStyle, this);
        }
    }

    public boolean isZenWatchDevice(String DevName) {

        Log.d(TAG, "isZenWatchDevice() : " + DevName);
        // Case-insensitive substring test on the device name; a null name gives false.
        return (DevName != null && DevName.toLowerCase().contains("asus zenwatch"));
    }
    
    /**
     * Empty hook; the receiver passes it the ACK_GET_DEV_INFO intent, and ackStartApp passes the
     * start acknowledgement intent.
     */
    protected void checkDeviceState(Intent actionIntent) {
    }

    /* ask the watch to sync device state */
    protected void sendDeviceSync() {
        // An empty DataMap, not null, is sent; this runs on connect and on each sync request
        // broadcast.
        DataMap dataMap = new DataMap();
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_DEVICE_SYNC, dataMap);
        }
    }
    
    public Handler getHandler() {
        return mHandler;
    }
    
    public void setAckFromWatch(boolean bIsReceived) {
        mAckFromWatch = bIsReceived;
    }
    
    protected boolean isAckFromWatch() {
        return mAckFromWatch;
    }

    protected void sendShowMpermissionOnWear(boolean isShow) {
        if (mRemoteManager != null && mRemoteManager.getRemoteController() != null) {
            Log.v(TAG, "sendShowMpermissionOnWear =" + isShow);
            DataMap dataMap = new DataMap();
            // The command name doubles as the data key for the boolean flag.
            dataMap.putBoolean(RemoteCommands.ACTION_SHOW_M_PERMISSION_LAYOUT, isShow);
            mRemoteManager.getRemoteController().action(RemoteCommands.ACTION_SHOW_M_PERMISSION_LAYOUT, dataMap);
        }
    }

    
    /**
     * Holds the activity directly and, built with the no-argument Handler constructor, runs on the
     * looper of the thread that creates it, the main thread when made in onCreate.
     */
    public static class MainHandlerBase extends android.os.Handler {
        protected RemoteBaseActivity mRCamera = null;

        public MainHandlerBase(RemoteBaseActivity rCamera) {
            mRCamera = rCamera;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Utility.MSG_INFO_CLOSE_APP:
                    Toast.makeText(mRCamera, R.string.alert_closeapp_message, Toast.LENGTH_SHORT).show();
                    mRCamera.finish();
                    break;
                case Utility.MSG_RETRY_START_APP:
                    // retry starting the watch app until it acknowledges
                    Log.d(TAG, "MSG_RETRY_START_APP wait for ack from watch");
                    if (mRCamera != null) {
                        mRCamera.retryStartWatchApp();
                    }
                    // Reposts itself every RETRY_START_APP_INTERVAL. The loop ends only when
                    // ackStartApp or onDestroy removes the message.
                    sendEmptyMessageDelayed(Utility.MSG_RETRY_START_APP, Utility.RETRY_START_APP_INTERVAL);
                    break;

                case Utility.MSG_FINISH_APP:
                    // finish app
                    Bundle finishMsg = (Bundle) msg.obj;
                    String finishAppDes = (finishMsg != null ? finishMsg.getString(Utility.MSG_KEY_FINISH_APP)
                            : null);
                    Log.d(TAG, "MSG_FINISH_APP finishMsg = " + finishAppDes);
                    mRCamera.finish();
                    break;
            }
        }
    }

    /*
     * This broadcast receiver is for handling wearable devices event.
     */
    public class RemoteListenerActionReceiverBase extends BroadcastReceiver {
        private static final String TAG = "RCamera-RemoteListenerActionReceiverBase";
        protected final IntentFilter mIntentFilter;

        /**
         * The filter passed in controls only registration; onReceive still acts on just the five
         * actions below and logs any other as unknown.
         */
        public RemoteListenerActionReceiverBase(IntentFilter intentFilter) {
            mIntentFilter = intentFilter;
        }
        
        /**
         * Default filter: finish request, device-info request, device-info reply, start
         * acknowledgement and sync request.
         */
        public RemoteListenerActionReceiverBase() {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(RemoteCommands.ACTION_FINISH_APP);
            mIntentFilter.addAction(RemoteCommands.ACTION_GET_DEV_INFO);
            mIntentFilter.addAction(RemoteCommands.ACK_GET_DEV_INFO);
            mIntentFilter.addAction(RemoteCommands.ACTION_ACK_START_APP);
            mIntentFilter.addAction(Utility.ACTION_REQUEST_SYNC);
        }
        
        public IntentFilter getIntentFilter() {
            return mIntentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive intent=" + intent.getAction());

            // Broadcasts arriving after onDestroy, when mHandler is null, are ignored entirely.
            if (mHandler != null) {
                // Cleared on every broadcast, so onStop skips its finish command only if the
                // latest broadcast handled was the finish request.
                mFinishByRemoteSide = false;

                if (RemoteCommands.ACTION_FINISH_APP.equals(intent.getAction())) {
                    // Finishing is queued as a handler message rather than calling finish() here,
                    // so it runs after the current receive completes.
                    mFinishByRemoteSide = true;
                    Bundle bundle = new Bundle();
                    bundle.putString(Utility.MSG_KEY_FINISH_APP, "receive action finish app");
                    Message closeMsg = Utility.generateMessage(bundle, 0, 0, Utility.MSG_FINISH_APP);
                    
                    mHandler.sendMessage(closeMsg);
                } else if (RemoteCommands.ACTION_GET_DEV_INFO.equals(intent.getAction())) {
                    // Reply payload has the form "Device=<Build.DEVICE>,Model=<Build.MODEL>".
                    String deviceInfo = "Device=" + Build.DEVICE +
                            ",Model=" + Build.MODEL;
                    sendLocalDeviceInfo(deviceInfo);
                } else if (RemoteCommands.ACK_GET_DEV_INFO.equals(intent.getAction())) {
                    checkDeviceState(intent);
                } else if (RemoteCommands.ACTION_ACK_START_APP.equals(intent.getAction())) {
                    ackStartApp(intent);
                } else if (Utility.ACTION_REQUEST_SYNC.equals(intent.getAction())) {
                    sendDeviceSync();
                } else {
                    Log.e(TAG, "onReceive unknow action : " + intent.getAction());
                }
            }
        }
    }
    
    /**
     * Factory hook called once from onCreate; a subclass returns its own MainHandlerBase subclass
     * to handle more message types.
     */
    protected MainHandlerBase createMainHandler() {
        return new MainHandlerBase(this);
    }
    
    protected RemoteManager getRemoteManagerInstance() {
        // Called on every onStart; passes the watch-only flag and null as the third argument.
        return RemoteManager.getInstance(this, bOnlyForZenWatch, null);
    }
    
    protected void ackStartApp(Intent intent) {
        // stop retrying to start the watch app
        mHandler.removeMessages(Utility.MSG_RETRY_START_APP);
        checkDeviceState(intent);
    }
    
    protected RemoteListenerActionReceiverBase getActionReceiver() {
        return new RemoteListenerActionReceiverBase();
    }

}
