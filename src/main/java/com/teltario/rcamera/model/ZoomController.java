/*
 * Moves the camera zoom toward a target one step at a time on its own thread, which the
 * constructor starts. zoomTo sets the target and wakes the thread. The run loop waits while the
 * current zoom equals the target, and otherwise steps toward it through setZoom, which writes the
 * camera parameters and notifies the listener. stopZooming makes the loop pin the target to the
 * value it just reached. Until updateZoomStats is given parameters that report zoom support,
 * setZoom changes nothing.
 */
package com.teltario.rcamera.model;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class ZoomController extends Thread  {
	private static final String TAG = "RCamera-ZoomController";
	/**
	 * mRatioPerStep divides the zoom ratio list into this many UI steps.
	 */
	public static final int ZOOM_INTERVALS = 7; // supported interval in rcamera ui

    public static interface ZoomControllerListener {
    	public void onZoomChanged(int zoom);
    	public void onMaxZoomChanged(int maxZoom);
    }

    private ZoomControllerListener mZoomControllerListener;
    private CameraModel mCameraModel;
    private List<Integer> mZoomRatios;
    private int mRatioPerStep = 1;
    private boolean isZoomSupported = false;
    private boolean isSmoothZoomSupported = false;
    private int mCurrentZoom = 0;
    private int mMaxZoom = 0;
    private int mZoomTarget = 0;
    private int mZoomStep = 1;
    /**
     * Set by stopZooming and cleared by the loop, always under mZoomControllerLock.
     */
    private boolean mStop = false;
    private long mPerviousUpdateTime = 0;
    private long PERIOD = 0;
    /**
     * Guards mZoomTarget and mStop, and serves as the monitor that the loop waits on and zoomTo
     * notifies.
     */
    private Object mZoomControllerLock = new Object();

    protected ZoomController (CameraModel cameraModel)
    {
    	super("ZoomController");
    	mCameraModel = cameraModel;
    	// The thread starts before any listener or zoom stats exist. Because target and current
    	// zoom both begin at zero, it waits at once.
    	this.start();
    }
    
    protected void updateZoomStats(Camera.Parameters p) {
    	
        isZoomSupported = p.isZoomSupported();		
	    isSmoothZoomSupported = p.isSmoothZoomSupported();
        
        if (isZoomSupported) {
        	mZoomRatios = p.getZoomRatios();
        	mMaxZoom = p.getMaxZoom();
        	mCurrentZoom = p.getZoom();
        	// With 30 ratios, each UI step covers 30 / 7 = 4 entries after integer division. With
        	// fewer than 7 ratios, each step covers 1.
        	mRatioPerStep = (mZoomRatios.size() >= ZOOM_INTERVALS) ? mZoomRatios.size() / ZOOM_INTERVALS: 1;	        	
        } else {
        	mZoomRatios = null;   	
        	mMaxZoom = 0;
        	mCurrentZoom = 0;
        }
        // The listener is notified even when zoom is unsupported, and then receives 0 for both
        // values.
        notifyMaxZoomChanged(mMaxZoom);
        notifyZoomChanged(mCurrentZoom);
    }

	public void setZoomControllerListener(ZoomControllerListener zoomListener)
    {
		mZoomControllerListener = zoomListener;
    }
	
	public int getZoomRatioPerStep() {
		return mRatioPerStep;
	}
	
    public int getZoom() {
    	return mCurrentZoom;
    }
    
	public List<Integer> getZoomRatios() {
    	return mZoomRatios;
    }
    
    public int getMaxZoom() {
    	return mMaxZoom;
    }
	
    /**
     * Called from the zoom thread while stepping and from callers' threads. When the model returns
     * no parameters, nothing changes and no notification is sent.
     */
    public void setZoom (int index)
    {
    	Log.d(TAG, "setZoom " + index);
    	Camera.Parameters p = mCameraModel.getParameters();
    	if (p != null) {
			if (isZoomSupported) {
				p.setZoom(index);
				mCameraModel.setParameters(p);
				mCurrentZoom = index;
			} else {
				Log.e(TAG, "zoom not supported.");
			}
			notifyZoomChanged(mCurrentZoom);
		}
    }
    
    private void notifyMaxZoomChanged(int max) {
    	if (mZoomControllerListener != null)  {
    		mZoomControllerListener.onMaxZoomChanged(max);    		
    	}
    }
    
    private void notifyZoomChanged(int zoom) {
    	if (mZoomControllerListener != null)  {
    		mZoomControllerListener.onZoomChanged(zoom);    		
    	}
    }
        
    public boolean isZoomSupported() {
    	
    	
    	return (isZoomSupported || isSmoothZoomSupported);
    	  
    }
    
    @Override
    public void run() {
        while(true)
        {
    		long time = System.currentTimeMillis();
    		long diff = time - mPerviousUpdateTime;
    		if((diff < 0) || (diff >= PERIOD))
    		{
    			synchronized (mZoomControllerLock) {
    				if (mZoomTarget == getZoom()) {
    					try {
    						Log.d(TAG, "ZoomRunnerThread waiting zoom target.");
    						mZoomControllerLock.wait();
    						//clean mStop when wake up, to avoid stop immediately
    						mStop = false;
    						Log.d(TAG, "ZoomRunnerThread end waiting.");
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    			
    			// The thread exits only when its interrupt flag is set at this check.
    			if(isInterrupted())
    				break;

    			int currentZoom = getZoom();
    			int newZoom = currentZoom;

    			// Each pass moves at most mZoomStep toward the target and never past it. With step
    			// 1, current 2 and target 5, successive passes set 3, 4 and 5.
    			if (mZoomTarget > currentZoom) {
    				newZoom += mZoomStep;
    				if (newZoom > mZoomTarget) {
    					newZoom = mZoomTarget;
    				}
    			} else if (mZoomTarget < currentZoom) {
    				newZoom -= mZoomStep;
    				if (newZoom < mZoomTarget) {
    					newZoom = mZoomTarget;
    				}
    			}

    			setZoom(newZoom);

    			synchronized (mZoomControllerLock) {
    				//check mStop again, to see if we get interrupted by finger up event
    				if(mStop) {
    					// Pinning the target to the zoom just set means the next pass finds the
    					// two equal and waits.
    					mZoomTarget = newZoom;
    					mStop = false;
    				}
    			}

    		} else {
    			try {
    				Thread.sleep(PERIOD - diff);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
        }
    }
    
    /**
     * Only the target is stored here; the zoom thread carries out the steps.
     */
    public void zoomTo(int target) {
        synchronized (mZoomControllerLock) {
        	mZoomTarget = target;
        	mZoomControllerLock.notify();
        }
    }

    public void stopZooming() {
        synchronized (mZoomControllerLock) {
        	mStop = true;
        }
    }
}
