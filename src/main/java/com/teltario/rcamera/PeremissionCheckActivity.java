/*
 * Gates the camera on runtime permissions: it shows an explanation screen, asks for the missing
 * permissions in-app or sends the user to the app's system Settings page, and leaves once
 * Utility.hasRequiredPermissions reports success. redirectIfNeeded runs in onCreate and again in
 * every onResume, so granting permissions in Settings and coming back finishes the activity. A
 * button click goes to tryRequestPermission, and its answer arrives in onRequestPermissionsResult.
 * That method either redirects or, when the answer came back too fast to be a user's choice, opens
 * Settings. redirect either restarts from RCameraApp or returns RESULT_OK to the caller, depending
 * on the needRestartApp extra, while checkDeviceState reacts to device info passed in by the base
 * class.
 */
package com.teltario.rcamera;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.rcamera.control.DialogControl;
import com.teltario.rcamera2.R;
import com.teltario.rcamera.wear.RemoteCommands;

public class PeremissionCheckActivity extends RemoteBaseActivity implements View.OnClickListener{
	private static final String TAG = "RCamera-PeremissionCheckActivity";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1;

    private static final String PACKAGE_URI_PREFIX = "package:";
    /**
     * Elapsed-realtime timestamp taken just before requestPermissions and compared with the time
     * the result arrives.
     */
    private long mRequestTimeMillis;
    /**
     * Results arriving in under 200 ms are treated as answered by the system without a dialog.
     * Example: a request at 10,000 ms and a result at 10,050 ms give 50 ms, so Settings opens; a
     * result at 10,900 ms gives 900 ms and does not.
     */
    private static final long AUTOMATED_RESULT_THRESHOLD_MILLLIS = 200;
	
	// =========================================================================
    // OnCreate
    // =========================================================================
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before redirectIfNeeded and the findViewById calls, which look up
        // views in it.
        setPermissionLayout();

        // When permissions are already granted, redirectIfNeeded has already finished the
        // activity, so the text and button wiring are skipped.
        if (!redirectIfNeeded()) {
        	TextView mPermissionDescriptContent = (TextView)findViewById(
        			R.id.request_permission_alert_descript_textview);
        	mPermissionDescriptContent.setText(Html.fromHtml(getString(R.string.m_permission_content)));
        	Button grantPermissionButton = (Button)findViewById(R.id.grantPermissionButton);
        	grantPermissionButton.setOnClickListener(this);
        	Log.i(TAG, "PeremissionCheckActivity, On Create");
        }
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	// =========================================================================
    // Life Cycle
    // =========================================================================
	
	@Override
	protected void onPause() {
		super.onPause();
    	Log.i(TAG, "PeremissionCheckActivity, On Pause");
	}

	@Override
	protected void onResume() {
		super.onResume();
        Log.i(TAG, "PeremissionCheckActivity, On Resume");
        // Re-checks on every return to the foreground, for example from the Settings page opened
        // in onClick, so permissions granted there close this screen.
        if (redirectIfNeeded()) {
            return;
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        Log.i(TAG, "PeremissionCheckActivity, On Stop");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	// =========================================================================
    // Check Permission
    // =========================================================================
	
    private boolean redirectIfNeeded() {
        // Returns true only after redirect has finished the activity; false means the permission
        // screen stays up.
        if (!Utility.hasRequiredPermissions(getApplicationContext())) {
            // When Utility says the in-app dialog is not to be used, the title, text and button
            // switch to the Settings version, matching the else branch of onClick.
            if (!Utility.shouldShowRequestlastPermissionDailog(this)) {

            	// Titile : Permission Request
	        	TextView mPermissionTitileContent = (TextView)findViewById(
	        			R.id.request_permission_alert_title_textview);
            	mPermissionTitileContent.setText(R.string.m_permission_title_request);
	        	// Content : Setup On Setting
	        	TextView mPermissionDescriptContent = (TextView)findViewById(
	        			R.id.request_permission_alert_descript_textview);
            	mPermissionDescriptContent.setText(Html.fromHtml(getString(R.string.m_permission_need)));
            	
            	// Button "Setup"
            	final Button grantPermissionButton = (Button) findViewById(R.id.grantPermissionButton);
            	grantPermissionButton.setText(R.string.m_permission_setting_btn);
            }

            return false;
        } else {
            redirect();
            return true;
        }
    }

    // =========================================================================
    // Main
    // =========================================================================

    private void redirect() {
        boolean needRestartApp = false;
        Intent intent = getIntent();
        // Sets the inherited mClosebyPermission flag before either branch below finishes the
        // activity.
        mClosebyPermission = true;
        
        // Passes false here, the opposite of the true sent from checkDeviceState.
        sendShowMpermissionOnWear(false);
        
        if(intent != null) {
        	// A null intent or a missing extra leaves needRestartApp false, so the default is to
        	// return a result.
        	needRestartApp = intent.getBooleanExtra("needRestartApp", false);
        }
        
        if (needRestartApp) {		// start from the first activity
        	Intent newIntent = new Intent();
            newIntent.setClass(this, RCameraApp.class);
        	startActivity(newIntent);
            Log.i(TAG, "PeremissionCheckActivity, Restart CameraApp");
        } else {
        	// Hands the launching intent back with RESULT_OK to whatever started this activity for
        	// a result.
        	setResult(RESULT_OK, getIntent());
            Log.i(TAG, "PeremissionCheckActivity, Set Reulst and backe to Camera App.");
        }
        // Both branches end here, so this screen is removed whichever way it redirects.
        finish();
    }

    

    private void tryRequestPermission() {
        final String[] missingPermissions = Utility.getMissingPermissions(getApplicationContext());
        // With nothing missing there is no dialog to show, so it redirects at once.
        if (missingPermissions.length == 0) {
            redirect();
            return;
        } else {
            // Taken right before the request so onRequestPermissionsResult can measure how long
            // the dialog took to answer.
            mRequestTimeMillis = SystemClock.elapsedRealtime();
            requestPermissions(missingPermissions, REQUIRED_PERMISSIONS_REQUEST_CODE);
        }
    }

    // =========================================================================
    // onRequestPermissionsResult
    // =========================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUIRED_PERMISSIONS_REQUEST_CODE:
                // Decides from the current permission state through Utility rather than from the
                // grantResults array.
                if (Utility.hasRequiredPermissions(getApplicationContext())) {
                    redirect();
                } else {
                    // The permission grant button is disabled during requesting the permission.
                    final View grantPermissionButton =
                            (View) findViewById(R.id.grantPermissionButton);
                    if (grantPermissionButton != null) {
                        grantPermissionButton.setEnabled(true);
                    }

                    // Measure the elapsed time between the permission request and the result.
                    // When the permission dialog is closed immediately with no choice,
                    // send the user to the Settings app.
                    final long currentTimeMillis = SystemClock.elapsedRealtime();
                    if (currentTimeMillis - mRequestTimeMillis < AUTOMATED_RESULT_THRESHOLD_MILLLIS) {
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(PACKAGE_URI_PREFIX +
                                	getPackageName()));
                        // The explicit component and extra keys address the system Settings app's
                        // installed-app details screen, and the data URI carries this package
                        // name.
                        intent.setClassName("com.android.settings",
                                "com.android.settings.applications.InstalledAppDetails");
                        intent.putExtra("package", getPackageName());
                        intent.putExtra(":settings:fragment_args_key", "permission_settings");
                        intent.putExtra(":settings:fragment_args_key_highlight_times", 3);
                        // As in onClick, a launch failure is only logged.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.grantPermissionButton:
				// When Utility allows the system dialog, it requests in-app and disables the
				// button until a denial re-enables it in onRequestPermissionsResult; otherwise
				// only the Settings page can grant them.
				if (Utility.shouldShowRequestlastPermissionDailog(this)) {
					tryRequestPermission();
					v.setEnabled(false);
				} else {
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse(PACKAGE_URI_PREFIX + getPackageName()));
                    intent.setClassName("com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails");
                    intent.putExtra("package", getPackageName());
                    intent.putExtra(":settings:fragment_args_key", "permission_settings");
                    intent.putExtra(":settings:fragment_args_key_highlight_times", 3);
                    
                    try {
                    	startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
		}
	}
	
	public void setPermissionLayout() {
        // Picks the layout from the current orientation; anything but landscape, including an
        // undefined orientation, uses the portrait layout.
        final int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            setContentView(R.layout.activity_peremission_check_land);
            break;
        case Configuration.ORIENTATION_PORTRAIT:
        default:
            setContentView(R.layout.activity_peremission_check);
        }
	}

	@Override
	protected void checkDeviceState(Intent intent) {
		Log.d(TAG, "PeremissionCheckActivity, checkDeviceState");
		// The device info string from the intent is passed to the inherited device check, which
		// decides the branch below.
		String sDeviceInfo = intent.getStringExtra(RemoteCommands.KEY_DEV_INFO);
		
		// On a failed check the user gets a yes/no dialog and a hint is sent; otherwise the ack
		// flag is set and true is passed to sendShowMpermissionOnWear.
		if( !isZenWatchDevice(sDeviceInfo) ){
			showAlertDialog(R.string.alert_nozenwatchpaired_title, R.string.alert_nozenwatchpaired_message, DialogControl.DialogStyle.ID_YESNOTHANKYOU);
			sendOnlyForZenWatchHint();
		}else{
			setAckFromWatch(true);
			sendShowMpermissionOnWear(true);
		}
		
		// Device sync is sent in both branches.
		sendDeviceSync();
	}
}
