/*
 * Auto still-picture mode. Its hooks fill in Camera.Parameters and report whether anything
 * changed, so the caller knows whether the parameters must be written back to the camera.
 * Initialisation turns on the auto scene mode. The picture size becomes the largest supported 4:3
 * size, and the preview size is chosen to fit the available window and match the picture's aspect
 * ratio. JPEG results go through AutoJpegCallback, which ends the capture.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.util.Log;

import com.teltario.rcamera.CameraOrientationEventListener;
import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera.model.CameraModel.Mode;

import java.util.ArrayList;
import java.util.List;

public class AutoMode extends BaseMode {
    
    private static String TAG = "RCamera-AutoMode";

    public AutoMode(Mode mode, CameraModel cameraModel, CameraOrientationEventListener listener) {
        super(mode, cameraModel, listener);
    }

    @Override
    protected boolean onInitModeParameter(UserSettings userSettings, Camera.Parameters parameters) {
        Log.d(TAG, "onInitModeParameter");
        
        // getSupportedSceneModes() returns null when the camera has no scene modes, so the null
        // check must come before contains().
        if ((parameters.getSupportedSceneModes() != null)
                && parameters.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_AUTO)) {
            // Set the scene mode to auto.
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }
        
        parameters.setRecordingHint(false);
        
        // Returns true on every call, so the caller always writes the parameters back after
        // initialisation.
        return true;
    }

    @Override
    protected boolean onSetupUserParameter(UserSettings userSettings, Camera.Parameters parameters) {
        Log.d(TAG, "onSetupUserParameter");
        // No user settings are applied in this mode, so it reports no change.
        return false;
    }

    @Override
    protected boolean onUpdatePreviewSizeParameter(UserSettings userSettings, Camera.Parameters parameters) {
        Log.d(TAG, "onSetupPreviewSizeParameter");
        
        boolean modified = false;
        
        final Camera.Size currentPictureSize = parameters.getPictureSize();
        
        final Camera.Size currentPreviewSize = parameters.getPreviewSize();
        
        // The target preview dimensions come from the model's preview window, not from the camera.
        final int availableWidth = mModel.getAvailablePreviewWindowWidth();
        final int availableHeight = mModel.getAvailablePreviewWindowHeight();
        
        Camera.Size bestSize = null;
        
        // find out the size of the same scale
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        // Ratio compares width/height truncated to one decimal place. For example, 1280x720 and
        // 1920x1080 both give 17 and count as the same ratio.
        List<Size> sameRatioSizes = new ArrayList<Size>();
        for(Size s : sizes) {
            if (Ratio.isSameRatio(s.width, s.height, currentPictureSize.width, currentPictureSize.height)) {
                sameRatioSizes.add(s);
            }
        }
        
        List<Size> finalSizes = null;
        // If no preview size shares the picture's ratio, every supported preview size is a
        // candidate.
        finalSizes = sameRatioSizes.size() > 0 ? sameRatioSizes : sizes;
        
        int minDiff = Integer.MAX_VALUE;
        for(Size size : finalSizes) {
            // A size is skipped only when it is larger than the picture in both width and height.
            // A size larger in just one dimension is still considered.
            if (size.width > currentPictureSize.width && size.height > currentPictureSize.height) {
                continue;
            }
            // The width and height differences are summed before taking the absolute value, so
            // they can cancel out. With a 1280x720 window, 1280x960 scores 240, 960x720 scores
            // 320, and 1440x600 scores |160-120| = 40.
            int sizeDiff = Math.abs(size.width - availableWidth + (size.height - availableHeight));
            if (sizeDiff <= minDiff) { // on equal diff, the later size wins.
                bestSize = size;
                minDiff = sizeDiff;
            }
        }
        
        // If there is no preview which fit the previous condition, use other
        // preview regardless of whether they were larger than the picture size.
        if (bestSize == null) {
            minDiff = Integer.MAX_VALUE;
            
            // The second pass uses the same candidate list, now without the limit on picture size.
            finalSizes = sameRatioSizes.size() > 0 ? sameRatioSizes : sizes;
            for(Size size : finalSizes) {
                int sizeDiff = Math.abs(size.width - availableWidth + (size.height - availableHeight));
                if (sizeDiff <= minDiff) { // on equal diff, the later size wins.
                    bestSize = size;
                    minDiff = sizeDiff;
                }
            }
        }
        
        // The preview size is written only when it differs, so an unchanged size reports false.
        if (currentPreviewSize.width != bestSize.width || currentPreviewSize.height != bestSize.height) {
            modified = true;
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }
        
        return modified;
    }

    @Override
    protected boolean onSetupParameters(UserSettings userSettings, Camera.Parameters parameters) {
        return false;
    }

    @Override
    protected boolean onSetPictureSizeParameter(UserSettings userSettings, Parameters parameters,
            int width, int height) {
        
        boolean modified = false;
        
        final Camera.Size currentPictureSize = parameters.getPictureSize();
        
        if (currentPictureSize.width != width || currentPictureSize.height != height) {
            modified = true;
            parameters.setPictureSize(width, height);
        }

        // The chosen size is stored in the user settings for this mode and the current camera id,
        // even when the parameters already held it.
        userSettings.setPictureSize(mMode, mModel.getCurrentCameraId(), width, height);
        
        return modified;
    }

    @Override
    protected boolean onSetVideoProfile(UserSettings userSettings, Parameters parameters,
            CamcorderProfile videoProfile) {
        return false;
    }

    @Override
    protected boolean onUpdatePictureSizeParameter(UserSettings userSettings, Parameters parameters) {

        List<Size> pictureSizes = parameters.getSupportedPictureSizes();
        
        Camera.Size maxSize = null;
        // Find out the largest 4:3 picture size.
        for(Size size : pictureSizes) {
            // Only sizes whose truncated ratio is 13 (for example 1600x1200 or 2048x1536) are
            // considered 4:3.
            if (Ratio.isRatio4_3(size.width, size.height)) {
                if (maxSize == null) {
                    maxSize = size;
                } else {
                    // A later 4:3 size replaces the current maximum when it is wider or taller.
                    if (size.width > maxSize.width || size.height > maxSize.height) {
                        maxSize = size;
                    }
                }
            }
        }
        
        boolean modified = false;
        
        final Camera.Size currentPictureSize = parameters.getPictureSize();
        
        // update the picture size of parameters only if it differs.
        if (maxSize != null) {
            if (maxSize.width != currentPictureSize.width || maxSize.height != currentPictureSize.height) {
                modified = true;
                parameters.setPictureSize(maxSize.width, maxSize.height);
            }
        } else {
            // With no 4:3 size available, the picture size is left as it was and no change is
            // reported.
            modified = false;
            Log.e(TAG, "onUpdatePictureSizeParameter can not find largest 4:3 picture size." );
        }
        return modified;
    }

    @Override
    protected PictureCallback createJpegCallback() {
        return new AutoJpegCallback(this, mModel);
    }
    
}
