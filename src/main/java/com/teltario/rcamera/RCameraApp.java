/*
 * Entry activity that only checks whether the wearable link is up, then hands over to
 * RCameraActivity or explains why it cannot. If RemoteManager already reports a peer, it forwards
 * at once. Otherwise it requires Bluetooth to be on with at least one bonded device, then asks the
 * Wearable node API, through a GoogleApiClient, for connected nodes. One or more nodes marks
 * RemoteManager connected and forwards; no nodes, a failed connection or a suspended one shows the
 * not-found dialog, whose OK button finishes the activity.
 */
package com.teltario.rcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera2.R;
import com.teltario.rcamera.wear.RemoteCommands;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class RCameraApp extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "RCamera-RCameraApp";
    /**
     * Created only when the node check runs, so it stays null on the direct-forward path.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (RemoteManager.isPeerConnected()) {
            startRCameraActivity();
        } else {
            checkConnection();
        }
    }

    private void startRCameraActivity() {
        Intent intent = new Intent(this, RCameraActivity.class);
        intent.setAction(RemoteCommands.ACTION_START_APP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // After starting RCameraActivity in a new task, finish removes this activity so it does
        // not stay behind.
        startActivity(intent);
        finish();
    }

    private boolean isBluetoothPaired() {
        BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; an enabled adapter with zero bonded
        // devices also counts as unpaired.
        if (blueToothAdapter != null) {
            if (blueToothAdapter.isEnabled() && blueToothAdapter.getBondedDevices().size() != 0)
                return true;
        }

        return false;
    }

    private void checkConnection() {

        if (!isBluetoothPaired()) {
            showAlertDialog(R.string.alert_nobtpaired_title);
            return;
        }

        if (RemoteManager.isPeerConnected())
            startRCameraActivity();
        else
            checkConnectionWithNodeApi();
    }

    private void checkConnectionWithNodeApi() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect is asynchronous, and the outcome arrives in onConnected, onConnectionFailed or
        // onConnectionSuspended.
        mGoogleApiClient.connect();
    }

    private void showAlertDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The dialog kind is keyed by the title's string resource id; only the two ids below set a
        // title and a message.
        switch (type) {
            case R.string.alert_nobtpaired_title:
                builder.setTitle(R.string.alert_nobtpaired_title);
                builder.setMessage(R.string.alert_nobtpaired_message_phone);
                break;
            case R.string.alert_not_found_title:
                builder.setTitle(R.string.alert_not_found_title);
                builder.setMessage(R.string.alert_not_found_message_phone);
                break;
        }

        // OK closes both the dialog and the activity, so every failure path ends the launch here.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    // ----------------------------------------------------------------
    // The following are all for checking connection with wearable
    // ----------------------------------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Log.d(TAG, "GoogleApiClient : onConnectionFailed");
        showAlertDialog(R.string.alert_not_found_title);
    }

    @Override
    public void onConnected(Bundle arg0) {
        Log.d(TAG, "GoogleApiClient : onConnected");

        PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi
                .getConnectedNodes(mGoogleApiClient);
        // The node list arrives later in this callback, while onConnected itself returns right
        // away.
        nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                if (getConnectedNodesResult.getNodes().size() > 0) {
                    // Records the connection in RemoteManager and releases the client before
                    // forwarding.
                    RemoteManager.onConnStateConnection();
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient = null;
                    startRCameraActivity();
                } else {
                    mGoogleApiClient.disconnect();
                    showAlertDialog(R.string.alert_not_found_title);
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.d(TAG, "GoogleApiClient : onConnectionSuspended");
        showAlertDialog(R.string.alert_not_found_title);
    }

}
