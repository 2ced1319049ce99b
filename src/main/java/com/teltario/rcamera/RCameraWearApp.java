/*
 * Decides, when the watch app is launched, whether to open RCameraActivity straight away or show
 * an error dialog. If RemoteManager already reports a connected peer it forwards at once;
 * otherwise it requires at least one bonded Bluetooth device and then asks the Wearable NodeApi,
 * through a GoogleApiClient, for connected nodes. Finding a node marks RemoteManager as connected,
 * releases the client and forwards. A missing bond, no nodes, a failed connection or a suspended
 * one all show AlertDialogFragment, whose OK button closes the activity. The client exists only
 * after checkConnectionWithNodeApi runs, so the three GoogleApiClient callbacks can fire only
 * after that call.
 */
package com.teltario.rcamera;

import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.rcamera.wear.RemoteManager;
import com.teltario.rcamera2.R;
import com.teltario.rcamera.wear.RemoteCommands;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class RCameraWearApp extends Activity 
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "RCameraWear-RCameraApp";
	
	protected GoogleApiClient mGoogleApiClient;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Fast path that skips both the Bluetooth and the node checks.
        if (RemoteManager.isPeerConnected() == true) {
        	startRCameraActivity();
        } else {
        	checkConnection();
        }
    }

	/* start RCameraActivity */
	private void startRCameraActivity() {
		Intent startIntent = new Intent(RCameraWearApp.this,
				RCameraActivity.class);
		startIntent.setAction(RemoteCommands.ACTION_START_APP);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);
		// Finishing removes this launcher from the back stack, so Back from RCameraActivity does
		// not return to it.
		finish();
	}

	/* check bluetooth is paired */
	private boolean isBluetoothPaired() {
		BluetoothAdapter myBluetoothAdapter = null;
		boolean isBTPaired = false;

		// A null default adapter means the device has no Bluetooth; a disabled adapter is also
		// reported as unpaired.
		if ((myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) != null) {

			if (myBluetoothAdapter.isEnabled() == true) {

				Set<BluetoothDevice> s = myBluetoothAdapter.getBondedDevices();

				// Any bonded device counts, without checking which device it is.
				if (s.size() == 0) {
					isBTPaired = false;
				} else {
					isBTPaired = true;
				}

			} else {
				/* bluetooth is not opened */
				isBTPaired = false;
			}

		} else {
			/* device does not support bluetooth */
			isBTPaired = false;
		}

		return isBTPaired;
	}

	/* check connection */
	private void checkConnection() {
		if (isBluetoothPaired() == false) {
			showAlertDialog(R.string.alert_nobtpaired_title);
		} else {
			// Peer state is checked again after the Bluetooth check, before paying for a node
			// query.
			if ((RemoteManager.isPeerConnected() == true)) {
				startRCameraActivity();
			} else {
				checkConnectionWithNodeApi();
			}
		}
	}

	/* check connection with node api */
	private void checkConnectionWithNodeApi() {
		// A new client is built on each call; connect() is asynchronous, and its outcome arrives
		// in onConnected or onConnectionFailed on this activity.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		mGoogleApiClient.connect();
	}

	/* start alert dialog */
	private void showAlertDialog(int dialogId) {
		FragmentManager fragmentManager = getFragmentManager();
		AlertDialogFragment newFragment = new AlertDialogFragment();
		// The dialog kind is keyed by its title resource id, and only these two kinds set texts;
		// for any other id the fragment keeps title and message ids of 0.
		switch (dialogId) {
			case R.string.alert_nobtpaired_title:
				newFragment.setTitle(R.string.alert_nobtpaired_title);
				newFragment.setMessage(R.string.alert_nobtpaired_message_watch);
				break;
			case R.string.alert_not_found_title:
				newFragment.setTitle(R.string.alert_not_found_title);
				newFragment.setMessage(R.string.alert_not_found_message_watch);
				break;
		}

		newFragment.show(fragmentManager, "dialog");
	}
	
	/**
	 * Static, so the framework can create it again when the activity is recreated; the OK button
	 * finishes the activity it is attached to, and the texts are kept in the saved state.
	 */
	public static class AlertDialogFragment extends DialogFragment {
		int mTitleStringId;
		int mMessageStringId;
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Initial ids come from setTitle and setMessage before show; after recreation the
	        // fields start at 0 and are restored from the keys written in onSaveInstanceState.
	        if (savedInstanceState != null) {
	            mTitleStringId = savedInstanceState.getInt("title");
	            mMessageStringId = savedInstanceState.getInt("message");
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        View view = inflater.inflate(R.layout.dialog_alert, null);
	        TextView titleTextView = (TextView)view.findViewById(R.id.text_view_title);
	        TextView messageTextView = (TextView)view.findViewById(R.id.text_view_message);
	        titleTextView.setText(mTitleStringId);
	        messageTextView.setText(mMessageStringId);
	        // The float overload of setTextSize takes scaled pixels.
	        messageTextView.setTextSize(15);
	        
	        builder.setView(view);
	        
	        builder.setPositiveButton(android.R.string.ok,
	        	    new DialogInterface.OnClickListener() {
	        	        @Override
	        	        public void onClick(DialogInterface dialog, int which) {
	        	            dialog.dismiss();
	        	            // The host activity is closed along with the dialog, so the app exits
	        	            // rather than staying on a blank screen.
	        	            getActivity().finish();
	        	        }
	        	    }
	        	);
	        
	        return builder.create();
	    }
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("title", mTitleStringId);
			outState.putInt("message", mMessageStringId);
		}

		public void setTitle(final int stringId) {
			mTitleStringId = stringId;
		}
		
		public void setMessage(final int stringId) {
			mMessageStringId = stringId;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "GoogleApiClient : onConnectionFailed");
		showAlertDialog(R.string.alert_not_found_title);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "GoogleApiClient : onConnected");
		// The node query is asynchronous; the client must stay connected until onResult runs.
		PendingResult<NodeApi.GetConnectedNodesResult> nodeArray = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
		nodeArray.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult result) {
				// get remote node
				if (result.getNodes().size() > 0) {
					// RemoteManager is told about the connection before the activity is started.
					RemoteManager.onConnStateConnection();
					mGoogleApiClient.disconnect();
					mGoogleApiClient = null;
					startRCameraActivity();
				} else {
					mGoogleApiClient.disconnect();
					// The client is disconnected but its reference is kept.
					showAlertDialog(R.string.alert_not_found_title);
				}
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "GoogleApiClient : onConnectionSuspended");
		// A suspended connection is handled like a failure.
		showAlertDialog(R.string.alert_not_found_title);
	}
}
