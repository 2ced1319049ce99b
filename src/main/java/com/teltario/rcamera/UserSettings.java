/*
 * Persists camera and watch-remote preferences in one private SharedPreferences file named
 * user_settings, with a getter and setter per setting. Getters check contains first so an unset
 * key yields a chosen default: -1 for camera id, null for picture size and video profile, 0 for
 * countdown, 2 for flash state, true for the twist and sound switches and false for the rest.
 * Setters write with commit, which saves synchronously, and the returned success flag is not used.
 * Per-camera settings use keys built from a prefix plus mode and camera id.
 */
package com.teltario.rcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.util.Log;

import com.teltario.rcamera.model.CameraModel;

import java.io.File;

public class UserSettings {
    private final SharedPreferences mPreferences;
    private static final String TAG = "RCamera-UserSettings";
    private static final String USER_SETTINGS = "user_settings";

    private static final String KEY_CAMERA_ID = "key_camera_id";
    private static final String KEY_PICTURE_SIZE_WIDTH_PREFIX = "key_picture_size_width_";
    private static final String KEY_PICTURE_SIZE_HEIGHT_PREFIX = "key_picture_size_height_";
    private static final String KEY_VIDEO_PROFILE_PREFIX = "key_video_profile_";
    private static final String KEY_COUNT_DOWN_SEC = "key_count_down_sec";
    private static final String KEY_FLASH_STATE = "key_flash_state";

    private static final String KEY_ENABLE_LOCATION_SERVICES = "key_enable_location_services";
    private static final String KEY_ENABLE_TWIST_WATCH_TO_SHOT_SERVICES = "key_twist_watch_to_shot";

    private static final String KEY_ENABLE_MUTE_SOUND_SERVICES = "key_enable_mute_sound";

    // tutorial dialog
    private static final String KEY_TUTORIAL_FIRST_RUN = "key_tutorial_first_run";
    // ZenWatch Info dialog
    private static final String KEY_WATCHINFO_FIRST_RUN = "key_watch_info_first_run";

    public UserSettings(Context context) {
        mPreferences = context.getSharedPreferences(USER_SETTINGS, Context.MODE_PRIVATE);
    }

    public int getCameraId() {
        // Returning -1 when nothing is stored keeps "no choice yet" apart from camera 0.
        return mPreferences.contains(KEY_CAMERA_ID) ? mPreferences.getInt(KEY_CAMERA_ID, 0) : -1;
    }

    public void setCameraId(int cameraId) {
        mPreferences.edit().putInt(KEY_CAMERA_ID, cameraId).commit();
    }

    public int[] getPictureSize(CameraModel.Mode mode, int cameraId) {
        int[] size = new int[2];
        // Keys are prefix + mode's string form + "_" + cameraId, e.g.
        // "key_picture_size_width_<mode>_1" for camera 1; both width and height must be stored,
        // otherwise null is returned.
        if (mPreferences.contains(KEY_PICTURE_SIZE_WIDTH_PREFIX + mode + "_" + cameraId) &&
                mPreferences.contains(KEY_PICTURE_SIZE_HEIGHT_PREFIX + mode + "_" + cameraId)) {
            size[0] = mPreferences.getInt(KEY_PICTURE_SIZE_WIDTH_PREFIX + mode + "_" + cameraId, 0);
            size[1] = mPreferences.getInt(KEY_PICTURE_SIZE_HEIGHT_PREFIX + mode + "_" + cameraId, 0);
            return size;
        } else {
            return null;
        }
    }

    public void setPictureSize(CameraModel.Mode mode, int cameraId, int width, int height) {
        mPreferences
                .edit()
                .putInt(KEY_PICTURE_SIZE_WIDTH_PREFIX + mode + "_" + cameraId, width)
                .putInt(KEY_PICTURE_SIZE_HEIGHT_PREFIX + mode + "_" + cameraId, height)
                .commit();
    }

    public CamcorderProfile getVideoProfile(int cameraId) {
        // Only the quality constant is stored; the profile is rebuilt from it with
        // CamcorderProfile.get for that camera, or null is returned when nothing is stored.
        return mPreferences.contains(KEY_VIDEO_PROFILE_PREFIX + cameraId) ? CamcorderProfile.get(cameraId,
                mPreferences.getInt(KEY_VIDEO_PROFILE_PREFIX + cameraId,
                        (cameraId == 0 ? CamcorderProfile.QUALITY_720P
                                : CamcorderProfile.QUALITY_480P))) : null;
    }

    public void setVideoProfile(int cameraId, CamcorderProfile profile) {
        // Stores profile.quality alone, so profile must be non-null.
        mPreferences.edit().putInt(KEY_VIDEO_PROFILE_PREFIX + cameraId, profile.quality).commit();
    }

    public int getCountDownSec() {
        return mPreferences.contains(KEY_COUNT_DOWN_SEC) ? mPreferences.getInt(KEY_COUNT_DOWN_SEC, 0) : 0;
    }

    public void setCountDownSec(int countDownSec) {
        mPreferences.edit().putInt(KEY_COUNT_DOWN_SEC, countDownSec).commit();
    }

    public int getFlashState() {
        return mPreferences.contains(KEY_FLASH_STATE) ? mPreferences.getInt(KEY_FLASH_STATE,
                2) : 2;
    }

    public void setFlashState(int flashState) {
        mPreferences.edit().putInt(KEY_FLASH_STATE, flashState).commit();
    }

    public File getFileDirectory(CameraModel.Mode mode) {
        File dir = null;
        if (Utility.isExternalStorageWritable()) {
            // mkdirs returns false when the directory already exists, hence the isDirectory
            // fallback; null is returned when storage is not writable or the directory neither
            // exists nor can be created.
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (dir.mkdirs() || dir.isDirectory()) {
            } else {
                dir = null;
                Log.e(TAG, "getStoreDestination dir does not exists and can not be created.");
            }
        } else {
            dir = null;
            Log.e(TAG, "getStoreDestination storage not mounted.");
        }
        return dir;
    }

    public boolean isEnableLocationServices() {
        return mPreferences.contains(KEY_ENABLE_LOCATION_SERVICES) ? mPreferences.getBoolean(KEY_ENABLE_LOCATION_SERVICES, false)
                : false;
    }

    public void setEnableLocationServices(boolean enable) {
        mPreferences.edit().putBoolean(KEY_ENABLE_LOCATION_SERVICES, enable).commit();
    }

    public boolean isEnableTwistWatchToShotServices() {
        return mPreferences.contains(KEY_ENABLE_TWIST_WATCH_TO_SHOT_SERVICES) ? mPreferences.getBoolean(KEY_ENABLE_TWIST_WATCH_TO_SHOT_SERVICES, true)
                : true;
    }

    public void setEnableTwistWatchToShotServices(boolean enable) {
        Log.v(TAG, "TwistWatch, set enable=" + enable);
        mPreferences.edit().putBoolean(KEY_ENABLE_TWIST_WATCH_TO_SHOT_SERVICES, enable).commit();
    }

    public boolean isEnableCameraSoundServices() {
        // Reads the mute-sound key; when unset the result is true.
        return mPreferences.contains(KEY_ENABLE_MUTE_SOUND_SERVICES) ? mPreferences.getBoolean(KEY_ENABLE_MUTE_SOUND_SERVICES, true)
                : true;
    }

    public void setCameraSoundServicesState(boolean enable) {
        mPreferences.edit().putBoolean(KEY_ENABLE_MUTE_SOUND_SERVICES, enable).commit();
    }

    public boolean isTutorialFirstRun() {
        // An unset key reads as false, the same as an explicit false.
        return mPreferences.contains(KEY_TUTORIAL_FIRST_RUN) ? mPreferences.getBoolean(KEY_TUTORIAL_FIRST_RUN, false)
                : false;
    }

    public void setTutorialFirstRun(boolean firstRun) {
        Log.v(TAG, "Tutorial, 1st?= " + firstRun);
        mPreferences.edit().putBoolean(KEY_TUTORIAL_FIRST_RUN, firstRun).commit();
    }

    public boolean isGetDeviceInfoFirstRun() {
        // As with the tutorial flag, unset and explicit false are indistinguishable to callers.
        return mPreferences.contains(KEY_WATCHINFO_FIRST_RUN) ? mPreferences.getBoolean(KEY_WATCHINFO_FIRST_RUN, false)
                : false;
    }

    public void setDeviceInfoFirstRun(boolean firstRun) {
        Log.v(TAG, "DeviceInfo, 1st?= " + firstRun);
        mPreferences.edit().putBoolean(KEY_WATCHINFO_FIRST_RUN, firstRun).commit();
    }

}
