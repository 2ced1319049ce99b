/*
 * Gathers actions at the activity level: launching a gallery app to view or review a captured
 * item, resolving a file path to a media content URI, requesting the fine-location permission and
 * opening this app's settings page. showGalleryApp picks its target through a fixed chain of
 * package checks, sends a review intent, and retries with ACTION_VIEW if nothing handles it.
 * Permission requests are gated by mIsRequestingPermission: requireLocationPermission sets it, and
 * only setmIsRequestingPermission clears it, so no second request is issued while that flag stays
 * true.
 */
package com.teltario.rcamera.control;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;

import com.teltario.rcamera.RCameraActivity;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.model.CameraModel;
import com.teltario.rcamera2.R;

public class RCameraAppController {
	private static final String TAG = "RCamera-RCameraAppController";
	
	/**
	 * Package and class names that getGalleryPkgName checks first; the class constant is a suffix
	 * appended to whichever package is found.
	 */
	private static final String ASUS_GALLERY_BURST_CLASS_NAME = "com.teltario.ephotoburst.app.EPhoto";
	private static final String ASUS_GALLERY_BURST_PACKAGE_NAME = "com.teltario.ephotoburst";
	private static final String ASUS_GALLERY_CLASS_NAME = ".app.EPhoto";
	private static final String ASUS_GALLERY_PACKAGE_NAME = "com.teltario.gallery";
	private static final String ASUS_GALLERY_PACKAGE_OLD_NAME = "com.teltario.ephoto";
	
	/**
	 * Static orientation state read by isOrientationReverse and getDeviceOrientation; this class
	 * only reads these fields and never writes them.
	 */
	private static int sActivityOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private static int sOrientation = -1;
	private boolean mIsRequestingPermission = false;
	private boolean mshouldShowRequestLocationPermissionRationale = false;
	
	public static final int REQUEST_PERMISSION = 6;
	/**
	 * Action tried first when reviewing an item; ACTION_VIEW is the fallback.
	 */
	public static final String REVIEW_ACTION = "com.android.camera.action.REVIEW";
	protected RCameraActivity mApp = null;

	public RCameraAppController(RCameraActivity application) {

		mApp = application;
	}
	
	public void showGalleryApp(Context context, Uri data){
		
		// Review mode needs a non-null URI that Utility.isUriValid accepts; otherwise the gallery
		// is opened with no data.
		boolean doReview = (data != null && Utility.isUriValid(context, data));
		
        Intent intent = new Intent();
        
        String pkgName = getGalleryPkgName(context);
        
        // Order of preference: the current gallery package, then its older name, then gallery3d,
        // then the legacy camera ImageGallery activity, and last the cooliris package.
        if(pkgName != null) {
			intent.setComponent(new ComponentName( pkgName,
					pkgName + ASUS_GALLERY_CLASS_NAME));
		} else if (isApplicationRunnable(context, "com.android.gallery3d") != null) {
			intent.setComponent(new ComponentName(
						"com.android.gallery3d",
						"com.android.gallery3d.app.Gallery"));
		} else if (isActivityRunnable(context,"com.android.camera.ImageGallery")) {
			// Fallback to default gallery app
			intent.setClassName("com.android.camera",
					"com.android.camera.ImageGallery");
		} else if (isApplicationRunnable(context, "com.cooliris.media") != null) {
			intent.setClassName("com.cooliris.media",
					"com.cooliris.media.Gallery");
		} 

        // If the chosen activity does not accept REVIEW_ACTION, the same intent is retried with
        // ACTION_VIEW and the same component, and a second failure is only logged.
        if (doReview) {
			intent.setAction( REVIEW_ACTION );
			intent.setData( data );
			intent.putExtra( "launch-from-camera", true);
			try {
				startActivityWithAnimation(context, intent);
			} catch (ActivityNotFoundException e) {
				try {
					// Try launch the default review mode
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData( data );
					startActivityWithAnimation(context, intent);
				} catch (ActivityNotFoundException ex) {
					// We failed to view the image
					Log.e(TAG, "review image fail. uri=" + data, ex);
				}
			}
		} else {
			// Without review there is no catch, so an ActivityNotFoundException reaches the
			// caller.
			startActivityWithAnimation(context, intent);
		}
        
        
	}
	
	/**
	 * Returns the ApplicationInfo only for an installed and enabled package. A missing package
	 * throws NameNotFoundException, which is caught like any other exception and gives null, so
	 * callers read null as "not available".
	 */
	private ApplicationInfo isApplicationRunnable( Context context, String applicationName ) {
		ApplicationInfo ai = null;
		final PackageManager packageManager = context.getPackageManager();
		try {
			ai = packageManager.getApplicationInfo( applicationName, 0 );
			if ( ai != null ) {
				if ( ai.enabled == false ) {
					ai = null;
				}
			}
		} catch ( final Exception e ) {
			Log.v(TAG, String.format( "%s is not available", applicationName ) );
			ai = null;
		}
		return ai;
	}
	
	/**
	 * Prefers the current package name over the old one, and returns null when neither is
	 * installed and enabled.
	 */
	private String getGalleryPkgName(Context context) {
		String pkgName = null;
		if(isApplicationRunnable(context, ASUS_GALLERY_PACKAGE_NAME)!=null){
			pkgName = ASUS_GALLERY_PACKAGE_NAME;
		} else if(isApplicationRunnable(context, ASUS_GALLERY_PACKAGE_OLD_NAME)!=null){
			pkgName = ASUS_GALLERY_PACKAGE_OLD_NAME;
		}
		return pkgName;
	}
	
	/**
	 * True when getActivityInfo finds the activity on this device.
	 */
	private boolean isActivityRunnable( Context context, String activityName ) {
		// check if activity (Usually a android default app) is available
		// on this device
		boolean running = false;
		final PackageManager packageManager = context.getPackageManager();
		try {
			// The package is the class name's prefix, e.g. com.android.camera for its ImageGallery.
			final ActivityInfo ai = packageManager.getActivityInfo( new ComponentName(
					activityName.substring(0, activityName.lastIndexOf('.')), activityName), 0 );
			if ( ai != null ) {
				running = true;
			}
		} catch ( final PackageManager.NameNotFoundException e ) {
			Log.v(TAG, String.format( "%s is not available", activityName ) );
		}
		return running;
	}
	
	public Uri getImageContentUri(Context context, String filePath, CameraModel.Mode mCurrentMode) {
		Uri result = null;
        
		String[] projection = new String[] {MediaStore.Images.Media._ID};
        String selection = MediaStore.MediaColumns.DATA + "=? ";
        String[] selectionArgs = new String[] {filePath};
        String sortOrder = null;
        
        // The table of the mode: images for photos, video for recordings.
        Cursor cursor = context.getContentResolver().query(mCurrentMode == CameraModel.Mode.AUTO
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);
        // When several rows share the path, only the first one is used.
        if (cursor != null && cursor.moveToFirst()) {
            int idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = cursor.getInt(idIdx);
            if (mCurrentMode == CameraModel.Mode.AUTO) {
            	 result = Uri.parse("content://media/external/images/media");
                 result = Uri.withAppendedPath(result, "" + id);
			} else {
				 result = Uri.parse("content://media/external/video/media");
                 result = Uri.withAppendedPath(result, "" + id);
			}
        }
        else {
            // When no row matches, a new row holding only the path is inserted into the same table
            // and the URI from the insert is returned; a null path returns null.
            if (filePath != null) {
               ContentValues values = new ContentValues();
               values.put(MediaStore.MediaColumns.DATA, filePath);
               if (mCurrentMode == CameraModel.Mode.AUTO) {
            	   result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				result = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			}
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
	}
	
	/**
	 * Does nothing for a null context; otherwise it replaces the exit transition with the fade-out
	 * animation, and the cast requires the context to be an Activity.
	 */
	private void startActivityWithAnimation(Context context, Intent intent){
		if(context != null){
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(0, R.anim.startactivity_fade_out);
		}
	}
	

	// True for reverse landscape or reverse portrait
	public static boolean isOrientationReverse() {
		
		// sActivityOrientation starts as OrientationEventListener.ORIENTATION_UNKNOWN, which
		// matches neither ActivityInfo constant, so this returns false until the field is changed.
		return sActivityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| sActivityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	}
	
	public static int getDeviceOrientation(){
		return sOrientation;
	}

	public void setmIsRequestingPermission(boolean mIsRequestingPermission) {
		this.mIsRequestingPermission = mIsRequestingPermission;
	}

	public boolean isShouldShowRequestLocationPermissionRationale() {
		return mshouldShowRequestLocationPermissionRationale;
	}
	
	/**
	 * Does nothing while a request is pending. The rationale flag is sampled before the request,
	 * so isShouldShowRequestLocationPermissionRationale later reports the system's answer from
	 * before the prompt.
	 */
	public void requireLocationPermission() {
		if (mApp != null && !mIsRequestingPermission) {				
			mshouldShowRequestLocationPermissionRationale = mApp.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
			mIsRequestingPermission = true;
            mApp.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    RCameraActivity.REQUEST_FIN_LOCATION_PERMISSION_CODE);
		}
	}
	
	/**
	 * Opens the system settings app-details screen for this package, adding extras that carry the
	 * permission_settings key and a highlight count of 3; if starting it fails, the stack trace is
	 * printed and the failure is otherwise ignored.
	 */
	public void showAppSetting(){
		if (mApp != null) {				
			Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mApp.getPackageName()));
			intent.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
			intent.putExtra("package", mApp.getPackageName());
			intent.putExtra(":settings:fragment_args_key","permission_settings");
			intent.putExtra(":settings:fragment_args_key_highlight_times",3);
			try{
				mApp.startActivity(intent);				
			} catch (Exception e){
				e.printStackTrace();
			}		
		}
	}
}
