/*
 * Records video for one camera mode. startCapture builds a MediaRecorder on the model's unlocked
 * camera, using the current camcorder profile, orientation and location, and writes to a new file
 * under the DCIM camera folder. While recording, a one-thread scheduler posts the elapsed time to
 * the model's handler once a second. Recording ends through stopCapture, through any recorder
 * error callback, or through the unknown, max-duration and max-filesize info callbacks, and each
 * of these calls onStopRecording. releaseRecorder frees the recorder and relocks the camera. The
 * parameter hooks choose auto scene mode, a preview size close to the video frame and the largest
 * 16:9 picture size, and they turn flash into torch while recording.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.teltario.rcamera.CameraOrientationEventListener;
import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.thumb.ImageStorage;
import com.teltario.rcamera.view.FlashButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each recorder this class creates is given this object as its info and error listener.
 */
public class VideoMode  extends BaseMode implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener{
	private static final String TAG = "RCamera-VideoMode";
	
	/**
	 * Non-null only from startCapture until releaseRecorder clears it.
	 */
	private MediaRecorder mRecorder;
	private File mCurrentRecordFile;
	private long mRecordingTimeStarted = 0;
	/**
	 * Captured when recording starts, then used both as the recorder's orientation hint and in the
	 * finished-video callback.
	 */
	private int mCurrentOrientation ;
	/**
	 * Camera unlocked for the recorder; releaseRecorder relocks it and clears this reference.
	 */
	private Camera mCamera;
	
	public VideoMode(CameraModel.Mode mode, CameraModel cameraModel,
			CameraOrientationEventListener orientationListener) {
		super(mode, cameraModel, orientationListener);
	}
	
	@Override
	protected boolean onInitModeParameter(UserSettings userSetting, Camera.Parameters p) {
		
		// Auto scene mode is set only when the camera lists it, but the recording hint below is
		// set in every case.
		if (p.getSupportedSceneModes() != null
				&& p.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_AUTO)) {
			p.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);//use scene mode first
		}
		p.setRecordingHint(true);
		
		return true;//refresh params after onInitModeParameter
	}
	
	@Override
	protected boolean onSetupUserParameter(UserSettings userSetting, Camera.Parameters p) {
		// Video mode changes nothing here, so false reports that no parameters need reapplying.
		return false;
	}
	
	@Override
	protected boolean onSetupParameters(UserSettings userSetting, Camera.Parameters p) {
		return false;
	}
	
	@Override
	public boolean startCapture() {
		boolean success = false;
		
		CamcorderProfile profile = mModel.getVideoProfile();
	    
		String filename = String.format("%s/%s", 
										ImageStorage.sDCIMCamera, 
										generateVideoFileName(profile));
		
		File currentFile = new File (filename);
		
		// If a file with the generated name already exists, the method returns false without
		// touching the camera or creating a recorder.
		if (!currentFile.exists())
		{
			mCurrentRecordFile = currentFile;
			mCurrentOrientation = mModel.getCurrentCaptureOrientation();
			mRecorder = new MediaRecorder();
			mCamera = mModel.getCurrentCamera();
			// The camera must be unlocked before MediaRecorder.setCamera so the recorder can drive
			// it.
			mCamera.unlock();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			// MediaRecorder requires setProfile to come after the audio and video sources are set.
			mRecorder.setProfile(profile);
			mRecorder.setOutputFile(mCurrentRecordFile.getAbsolutePath());
			
			mRecorder.setOrientationHint(mCurrentOrientation);

			Location location = mModel.getLocation();
			if(location != null){
				mRecorder.setLocation((float) location.getLatitude(),
			                (float) location.getLongitude());
			}			
			
			mRecorder.setOnInfoListener(this);
			mRecorder.setOnErrorListener(this);
			try {
				// prepare must precede start. On IOException the recorder is released and the
				// camera relocked, so a failed start leaves no recorder behind.
				mRecorder.prepare();
				
				mRecorder.start();
				
				onStartRecording();
				
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "startCapture error : " + e.getMessage());
				releaseRecorder();
			}
			
		}
		return success;
	}

	/**
	 * Every error code, known or not, ends recording with error set to true. That path stops and
	 * releases a recorder that still exists and skips the finished-video callback.
	 */
	public void onError(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN :
			Log.e(TAG, "onError MEDIA_RECORDER_ERROR_UNKNOWN");
			onStopRecording(true);
			break;
		case MediaRecorder.MEDIA_ERROR_SERVER_DIED :
			Log.e(TAG, "onError MEDIA_ERROR_SERVER_DIED");
			onStopRecording(true);
			break;
		default:
			Log.e(TAG, "onError what=" + what);
			onStopRecording(true);
			break;
		}
	}

	/**
	 * The duration limit, the file-size limit and the unknown code end recording normally, so the
	 * file is reported. Other info codes are only logged, and recording continues.
	 */
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN :
			Log.e(TAG, "onInfo MEDIA_RECORDER_INFO_UNKNOWN");
			onStopRecording(false);
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED :
			Log.d(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
			onStopRecording(false);
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED :
			Log.d(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
			onStopRecording(false);
			break;
		default:
			Log.e(TAG, "onInfo what=" + what);
			break;
		}
	}
	
	/**
	 * startRecordingTimer also sets mRecordingTimeStarted, which stopCapture's minimum-length
	 * check and the reported duration both depend on.
	 */
	protected void onStartRecording() {
		setCaptureing(true);
		mCamera.setPreviewCallback(mPreviewCallback);
		startRecordingTimer();
		mModel.claimParameters();
	}
	
	@Override
	public boolean stopCapture() {
		boolean success = false;		
		// A stop is refused until 1500 ms after the timer started; for example, a stop at 900 ms
		// returns false and recording continues. An IllegalStateException from stop is logged, and
		// the finally block releases the recorder in every case before the normal finish.
		if ( ((SystemClock.uptimeMillis() - mRecordingTimeStarted) >= 1500) && isCapturing()) {
	        try
	        {
	        	mRecorder.stop();
	        } catch ( IllegalStateException e )
	        {
				e.printStackTrace();
				Log.e(TAG, "stopCapture error : " + e.getMessage());
	        } finally {
				releaseRecorder();
	        }
			onStopRecording(false);
			success = true;
		}
		return success;
	}
	
	/**
	 * When error is false, the time since start is reported with the file path and orientation.
	 * When error is true, the recorder is stopped and released here instead. Both paths then tell
	 * the model that capturing finished and reclaim parameters.
	 */
	protected void onStopRecording(boolean error) {
		setCaptureing(false);
		stopRecordingTimer();
		
		if (!error) {
	        long duration = SystemClock.uptimeMillis() - mRecordingTimeStarted;
	        
	        mModel.getCameraCallbacks().onVideoCallback(mCamera, mCurrentRecordFile.getAbsolutePath(), mCurrentOrientation,duration);
			
		}
		if (error) {
			// recording error: stop and release the recorder if it is still alive
			if(mRecorder != null){
				try
		        {
		        	mRecorder.stop();    
		        } catch ( IllegalStateException e )
		        {
					e.printStackTrace();
					Log.e(TAG, "stopCapture error : " + e.getMessage());
		        } finally {
		        	releaseRecorder();
		        }
			}			
		
		}
		mModel.handleCapturingFinish();
		mModel.claimParameters();
	}
	
	/**
	 * Each step checks for null and clears its field, so a second call does nothing.
	 */
	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			// Relocking hands the camera back to this process once the recorder no longer uses it.
			mCamera.lock();
			mCamera = null;
		}
	}
	
	@Override
	protected boolean onSetPictureSizeParameter(UserSettings userSetting, Camera.Parameters p,
			int width, int height) {
		return false;
	}
	
	@Override
	protected boolean onSetVideoProfile(UserSettings userSetting, Camera.Parameters p, CamcorderProfile profile) {
		boolean needSetParameter = false;
		CamcorderProfile currentProfile = mModel.getVideoProfile();
		// Only a change in quality level stores the new profile and asks for parameters to be
		// reapplied.
		if(currentProfile.quality != profile.quality) {			
			needSetParameter = true;
			userSetting.setVideoProfile(mModel.getCurrentCameraId(),profile );
		}
		
		return needSetParameter;
	}
	
	@Override
	public boolean onSetFlashMode(FlashButton.FlashState flash, Camera.Parameters p) {
		boolean needSetParameter = false;
		// Outside recording, the base class decides flash behaviour. While recording, auto, on and
		// torch all map to torch, so the light stays on for the whole video. If the camera lists
		// no flash modes, nothing is set and false is returned.
		if(!mIsCapturing){
			needSetParameter = super.onSetFlashMode(flash,p);
		} else {
			if (p.getSupportedFlashModes() != null) {
				needSetParameter = true;
				switch (flash) {
					case FLASH_OFF:
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
					case FLASH_AUTO:
					case FLASH_ON:
					case FLASH_TORCH:
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						break;
				}
			}
		}                    
    	
		return needSetParameter;
	}
	
	@Override
	protected boolean onUpdatePreviewSizeParameter(UserSettings userSetting, Camera.Parameters p) {	
		
		CamcorderProfile profile = mModel.getVideoProfile();

        /* BEGIN: same ratio as video profile check @{ */
		Camera.Size origPreviewSize = p.getPreviewSize();
	    List<Camera.Size> cameraSizes = p.getSupportedPreviewSizes();
	    List<Camera.Size> tmpSizes = new ArrayList<Camera.Size>();
	    for (Camera.Size s: cameraSizes) {
	    	// The candidates are the supported sizes with the video frame's aspect ratio. When
	    	// none match, all supported sizes are used.
	    	if (Ratio.isSameRatio(s.width, s.height, profile.videoFrameWidth, profile.videoFrameHeight)) {
	    		tmpSizes.add(s);
	    	}
	    }
	    List<Camera.Size> compareSizes = cameraSizes;
	    if (tmpSizes.size() > 0) {
	    	compareSizes = tmpSizes;
	    }
	    Camera.Size previewSize = null;
	    int tmpGap = Integer.MAX_VALUE;
	    for (Camera.Size s: compareSizes) {
	    	// The width and height differences are added before the absolute value is taken. For a
	    	// 1920x1080 frame, 1280x720 gives |-640 + -360| = 1000. Because the comparison is <=,
	    	// the later size in the list wins a tie.
	    	int gap = Math.abs(s.width - profile.videoFrameWidth + s.height - profile.videoFrameHeight);
	    	if (gap <= tmpGap) {
	    		tmpGap = gap;
	    		previewSize = s;
	    	}
	    }
		
		boolean needSetParameter = false;
	    // The new size is set, and a change reported, only when it differs from the current
	    // preview size.
	    if(origPreviewSize.width != previewSize.width 
	    		|| origPreviewSize.height != previewSize.height) {
	    	needSetParameter = true;
			p.setPreviewSize(previewSize.width, previewSize.height);
	    }	
	    
	    return needSetParameter;
	}
	
	@Override
	protected boolean onUpdatePictureSizeParameter(UserSettings userSetting, Camera.Parameters p) {	
		
		List<Camera.Size> sizeList = p.getSupportedPictureSizes();		
		Camera.Size origSize = p.getPictureSize();
		
		Camera.Size largest = null;
		// Among 16:9 sizes, a size replaces the current pick when it is larger in either width or
		// height, so the order of the list can affect the result.
		for (Camera.Size size : sizeList) {
			/* BEGIN: 16:9 check @{ */
			if (Ratio.isRatio16_9(size.width, size.height)) {
				if (largest == null) {
					largest = size;
				} else if (size.width > largest.width || size.height > largest.height) {
					largest = size;
				}
			}
			/* END @} */
		}
    	
		if (largest != null && (largest.width != origSize.width || largest.height != origSize.height)) {
			p.setPictureSize(largest.width, largest.height);
		} else if (largest == null) {
			Log.e(TAG, "onUpdatePictureSizeParameter can not find largest 16:9 picture size.");
		}

		// Returns true even when the size is unchanged or when no 16:9 size was found.
		return true;
	}

	@Override
	public boolean isEnableFaceDetection(){
		return false;
	}
	/**
	 * Both are rebuilt for each recording, because stopRecordingTimer shuts the executor down and
	 * sets both fields to null.
	 */
	private ScheduledExecutorService mRecordingTimeUpdaterExecutor = null;
	private RecordingTimeUpdater mRecordingTimeUpdater = null;
	
	protected void startRecordingTimer() {
		Log.d(TAG, "startRecordingTimer");
		try {
			// The shown time is set to zero first. The first tick arrives one second after start,
			// and later ticks follow every second.
			resetRecordingTime();
	        if(mRecordingTimeUpdaterExecutor == null)
	        	mRecordingTimeUpdaterExecutor = new ScheduledThreadPoolExecutor(1);
	        if(mRecordingTimeUpdater == null)
	        	mRecordingTimeUpdater = new RecordingTimeUpdater();
            mRecordingTimeStarted = SystemClock.uptimeMillis();
            mRecordingTimeUpdaterExecutor.scheduleAtFixedRate(mRecordingTimeUpdater, 1000, 1000, TimeUnit.MILLISECONDS);
        } catch(Exception e) {
            // If this fails, the error is logged and recording goes on without time updates.
            Log.e(TAG, "startRecordingTimer Fail : " + e.getMessage());
        }
	}
	
	protected void stopRecordingTimer() {
		Log.d(TAG, "stopRecordingTimer");
		try {
			if (mRecordingTimeUpdaterExecutor != null)
				mRecordingTimeUpdaterExecutor.shutdown();
			mRecordingTimeUpdater = null;
			mRecordingTimeUpdaterExecutor = null;
			
		} catch(Exception e) {
            Log.e(TAG, "stopRecordingTimer Fail : " + e.getMessage());
        }
	}
	
	protected void resetRecordingTime() {
		Handler h = mModel.getHandler();
		if (h != null) {
			Bundle b = new Bundle();
			b.putLong("record-time", 0);
			// The bundle carries the time in milliseconds under the record-time key, matching what
			// the periodic updater sends.
			Message m = Utility.generateMessage(b, 0, 0, Utility.MSG_UPDATE_RECORD_TIME);
			h.sendMessage(m);			
		}
	}
	
	/**
	 * Runs on the scheduler thread and posts the milliseconds elapsed since mRecordingTimeStarted.
	 * A tick is skipped when the model has no handler.
	 */
	private class RecordingTimeUpdater implements Runnable {	
	    public void run() {
	    	Handler h = mModel.getHandler();
	    	if (h != null) {
	    		long timeDelta = SystemClock.uptimeMillis() - mRecordingTimeStarted;
	    		Bundle b = new Bundle();
	    		b.putLong("record-time", timeDelta);
				Message m = Utility.generateMessage(b, 0, 0, Utility.MSG_UPDATE_RECORD_TIME);
				h.sendMessage(m);
	    	}
			
	    }
    }
}
