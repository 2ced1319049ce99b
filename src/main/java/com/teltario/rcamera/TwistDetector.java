/*
 * Detects a quick wrist twist from motion sensor samples and reports each one through a
 * TwistListener. newInstance keeps a single detector in a static field and picks the accelerometer
 * if the device declares one, otherwise the gyroscope. enable registers TwistDetectorListener at
 * game rate and disable unregisters it. releaseDetector clears both the listener and the static
 * instance, so the next newInstance builds a new detector. The listener follows one axis, records
 * the high and low around each change of direction, and fires when the swing is large and fast
 * enough, then ignores samples for a second.
 */
package com.teltario.rcamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.SystemClock;
import android.util.Log;

public class TwistDetector{
	
	private static final String TAG = "RCameraWear-TwistDetector";
	private final SensorManager mSensorManager;
	private final SensorEventListener mSensorEventListener;
	private Sensor mSensor = null;
	private TwistListener mTwistListener;
	private boolean mIsEnabled;
	private TriggerListener mTriggerListener;
	private int mSensorType = -1;
	private Context mContext;
	/**
	 * Stays null, and newInstance returns null, when the device declares neither sensor feature.
	 */
	static TwistDetector sDetector = null;

	private class TriggerListener extends TriggerEventListener {
		@Override
		public void onTrigger(TriggerEvent event) {
			Log.d(TAG, "onTrigger");
			if (mTwistListener != null) {
				mTwistListener.onTwisted();
			}
			// Trigger sensors are one-shot, so the request is renewed after each event to keep
			// receiving them.
			mSensorManager.requestTriggerSensor(mTriggerListener, mSensor);
		}
	}
	
	/*
	 * Detects a twist as a fast swing of one sensor axis forward and back:
	 * gyroscope uses values[0], accelerometer uses values[1].
	 */
	private class TwistDetectorListener implements SensorEventListener {
		/**
		 * Values are in the sensor's own units (m/s² or rad/s); durations are milliseconds from
		 * uptimeMillis.
		 */
		private final long THRESHOLD_VALUE = 9;
		private final long THRESHOLD_DURATION = 200;
		private final long THRESHOLD_SKIP_TIME = 1000; 
		/**
		 * Float.MIN_VALUE marks "no sample yet"; it is the smallest positive float, not the most
		 * negative.
		 */
		private float mPerviousValue = Float.MIN_VALUE;
		private boolean isForward = false;
		private long mCurrentTime;
		private long mPerviuosTwistedTime;
		private boolean isForwardFinished = false;
		private boolean isBackwardFinished = false;
		private float mHigh;
		private long mHighTime;
		private float mLow;
		private long mLowTime;
		private boolean mPeriousForward = false, isDirectionChanged = false;
		private int sensorValueIndex = 0;
		
		public TwistDetectorListener(int type) {
			if (type == Sensor.TYPE_GYROSCOPE) {
				// Any other type also leaves index 0.
				sensorValueIndex = 0;
			} else if (type == Sensor.TYPE_ACCELEROMETER) {
				sensorValueIndex = 1;
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Samples arriving with no listener set are dropped without updating any state.
			if (mTwistListener != null) {
				if (mPerviousValue == Float.MIN_VALUE) {
					mPerviousValue = event.values[sensorValueIndex];
				} else {
					mCurrentTime = SystemClock.uptimeMillis();
					// Within 1000 ms of a reported twist every sample is ignored, including the
					// update of the previous value.
					if ((mCurrentTime - mPerviuosTwistedTime) >= THRESHOLD_SKIP_TIME) {
						if (event.values[sensorValueIndex] >= mPerviousValue) {
							isForward = true;
						} else {
							isForward = false;
						}
						
						// A rise after a fall completes the backward half; a fall after a rise
						// completes the forward half.
						if (mPeriousForward != isForward) {
							isDirectionChanged = true;
						} else {
							isDirectionChanged = false;
						}
						
						if (isDirectionChanged) {
							if (isForward) {
								isBackwardFinished = true;
							} else {
								isForwardFinished = true;
							}
						}
						
						if (isForwardFinished && isBackwardFinished) {
							// Example: high 12 at 1000 ms and low 2 at 1100 ms gives 10 > 9 and
							// 100 < 200, a twist; high 12 with low 4 gives only 8, so nothing
							// fires, but the state still resets.
							if ((mHigh - mLow > THRESHOLD_VALUE)
									&& (Math.abs(mHighTime - mLowTime) < THRESHOLD_DURATION)) {
								Log.d(TAG, mHigh + "," + mLow);
								if (mTwistListener != null) {
									mTwistListener.onTwisted();
								}
								mPerviuosTwistedTime = mCurrentTime;
							}
							mHigh = Float.MIN_VALUE;
							mLow = Float.MAX_VALUE;
							isForwardFinished = false;
							isBackwardFinished = false;
						} else {
							// While rising, mHigh tracks the latest sample, so at the turn it
							// holds the peak; mLow tracks the trough the same way while falling.
							if (isForward && !isForwardFinished) {
								mHigh = event.values[sensorValueIndex];
								mHighTime = mCurrentTime;
							}
							if (!isForward && !isBackwardFinished) {
								mLow = event.values[sensorValueIndex];
								mLowTime = mCurrentTime;
							}
						}
						mPerviousValue = event.values[sensorValueIndex];
						mPeriousForward = isForward;
					}
				}
			}
		}
	};

	/**
	 * mSensor stays null when the type is neither supported kind or the device has no default
	 * sensor of that type.
	 */
	private TwistDetector(Context c, final int type) {
		mContext = c;
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensorType = type;
		if (mSensorType == Sensor.TYPE_GYROSCOPE) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		} else if (mSensorType == Sensor.TYPE_ACCELEROMETER) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		mSensorEventListener = new TwistDetectorListener(mSensorType);
		
		Log.d(TAG, "TwistDetector mSensorType = " + mSensorType);
	}

	public static final TwistDetector newInstance(Context c) {
		if (sDetector == null) {
			PackageManager pm = c.getPackageManager();
			
			// The accelerometer is preferred when both features are present.
			if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
				sDetector = new TwistDetector(c, Sensor.TYPE_ACCELEROMETER);
			} else if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
				sDetector = new TwistDetector(c, Sensor.TYPE_GYROSCOPE);
			}
		}
		return sDetector;
	}

	public void releaseDetector() {
		disable();
		mTwistListener = null;
		sDetector = null;
	}
	
    public void setTwistListener(TwistListener l) {
    	mTwistListener = l;
    }
	
	public void enable() {
		// With no sensor this only logs, so enable and disable never fail.
		if (mSensor == null) {
			Log.d(TAG, "TwistDetector enable fail " 
					+ "mSensor = null, mSensorType = " 
					+ mSensorType);
		} else if ((mSensor.getType() == Sensor.TYPE_GYROSCOPE)
				|| (mSensor.getType() == Sensor.TYPE_ACCELEROMETER)) {
			mSensorManager.registerListener(mSensorEventListener, mSensor,
	                SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void disable() {
		if (mSensor == null) {
			Log.d(TAG, "TwistDetector disable fail " 
					+ "mSensor = null, mSensorType = " 
					+ mSensorType);
		} else if ((mSensor.getType() == Sensor.TYPE_GYROSCOPE)
				|| (mSensor.getType() == Sensor.TYPE_ACCELEROMETER)) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}
	
	public interface TwistListener {
		public void onTwisted();
	}
	
	/**
	 * This flag is only stored for callers; enable and disable neither read nor change it.
	 */
	public void setIsEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}
	
	public boolean getIsEnabled() {
		return mIsEnabled;
	}
}
