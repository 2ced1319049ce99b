/*
 * Bridges the camera app and a paired watch over the Wearable APIs. A single shared instance owns
 * a GoogleApiClient and registers itself for data, message and node events. Data, messages and
 * peer changes go on to the RemoteListener, while client connection callbacks and outgoing
 * commands go through the RemoteController. Peer and app connection states live in static fields,
 * so they outlast any one instance. On connect it either asks the watch to start its app or
 * requests device info; a fixed-rate checker re-sends a check command while the app state is
 * CheckConnection, and a ten-second timer after a peer drop closes the app. disconnect() has to
 * run before releaseInstance(), since release drops the client and a later disconnect then does
 * nothing.
 */
package com.teltario.rcamera.wear;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.teltario.rcamera.RemoteBaseActivity;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.model.CameraModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteManager implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener,
		MessageApi.MessageListener, NodeApi.NodeListener {
	private static final String TAG = "RCamera-RemoteManager";
	/**
	 * Number of missed checks allowed: at the 2500 ms period, checks go out at 2.5, 5, 7.5 and 10
	 * s, and the tick at 12.5 s moves the app to Disconnected.
	 */
	private static final int MAX_CONN_CHECK_COUNT = 4;
	private static RemoteManager mRemoteManagerInstance = null; // Singleton instance
	/**
	 * Whether a watch node is linked; it is set only through the two static onConnState methods.
	 */
	public enum CONNSTATE {
		State_Connection,
		State_NoConnection
    };
    /**
     * App-level link state; CheckConnection is the only state in which startCheckConnection
     * schedules the checker.
     */
    public enum APPSTATE {
    	State_Initial,
    	State_Connected,
		State_Disconnected,
    	State_CheckConnection,
    };
    public enum DATATYPE {
    	TYPE_UNKNOWN,
    	TYPE_ASSET,
    	TYPE_BYIEARRAY,
    	TYPE_BUNDLE,
		TYPE_DATAMAP
    };
    protected GoogleApiClient mGoogleApiClient;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Static, so the values survive releaseInstance and a new instance starts from whatever the
     * last one left.
     */
    private static CONNSTATE mConnState = CONNSTATE.State_NoConnection;
    private static APPSTATE mAppState = APPSTATE.State_Initial;
    private RemoteController mRemoteController;
    private RemoteListener mRemoteListener;
    private RemoteBaseActivity mRCamera;
    /**
     * While true, connect and disconnect do nothing.
     */
    private boolean mResolvingError = false;
    /**
     * Counts ticks that found the app not connected; it is reset to 0 on every start and stop of
     * the checker.
     */
    private int mConnectCheckCount = 0;
    private ScheduledExecutorService mConnectionCheckerExecutor = null;
	private ConnectionChecker mConnectionChecker = null;
	/**
	 * Read in onConnected to choose between the start-app command and a device info request; being
	 * public static, it can be set before onConnected runs.
	 */
	public static boolean isNeedToLaunchRemoteApp = true;
	/**
	 * Started in the constructor; its looper runs the delayed close timer posted in
	 * onPeerDisconnected.
	 */
	private HandlerThread mDisconnectedHandlerThread;
	/**
	 * Set when a peer drops and cleared when a peer connects.
	 */
	private Handler mDisconnectedHandler;

    /**
     * Delegates without forcing, so an existing instance is returned as is and the activity and
     * model passed here are ignored.
     */
    public static RemoteManager getInstance(Activity activity, CameraModel mCameraModel) {
        return RemoteManager.getInstance(activity, false, mCameraModel);
    }

    /**
     * With forceNewInstance the current instance is disconnected and released first, which clears
     * the static reference so a new manager is built below.
     */
    public static RemoteManager getInstance(Activity activity, boolean forceNewInstance, CameraModel mCameraModel) {
        if (forceNewInstance && mRemoteManagerInstance != null) {
            mRemoteManagerInstance.disconnect();
            mRemoteManagerInstance.releaseInstance();
        }
        if (mRemoteManagerInstance == null) {
            mRemoteManagerInstance = new RemoteManager(activity, mCameraModel);
        }
        return mRemoteManagerInstance;
    }


	public RemoteManager(Activity activity, CameraModel mCameraModel) {
        // The cast throws ClassCastException unless the activity extends RemoteBaseActivity.
        mRCamera = (RemoteBaseActivity)activity;
	    mGoogleApiClient = new GoogleApiClient.Builder(activity).
	            addApi(Wearable.API).
	            addConnectionCallbacks(this).
	            addOnConnectionFailedListener(this).build();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		mRemoteController = new RemoteController(activity, mCameraModel);
        mRemoteListener = new RemoteListener(activity);
		// Controller and listener receive the same client, so outgoing commands and incoming
		// events share one connection.
		mRemoteController.init(mGoogleApiClient);
        mRemoteListener.init(mGoogleApiClient, mLocalBroadcastManager);
        mDisconnectedHandlerThread = new HandlerThread("DisconnectedHandlerThread");
        mDisconnectedHandlerThread.start();
	}

    public void connect() {
        Log.d(TAG, "connect()");
        if (!mResolvingError && mGoogleApiClient != null) {
            // connect() is asynchronous: the listeners are added straight after it, and
            // onConnected follows once the client is up.
            mGoogleApiClient.connect();
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            Wearable.MessageApi.addListener(mGoogleApiClient, this);
            Wearable.NodeApi.addListener(mGoogleApiClient, this);
        }
    }

    public void disconnect() {
        Log.d(TAG, "disconnect()");
        if (!mResolvingError && mGoogleApiClient != null) {
			// Listeners and callbacks are removed before the client is closed, so no further
			// events reach this object.
			Wearable.DataApi.removeListener(mGoogleApiClient, this);
			Wearable.MessageApi.removeListener(mGoogleApiClient, this);
			Wearable.NodeApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient.disconnect();
        }
    }

    public void releaseInstance() {
        Log.d(TAG, "releaseInstance()");
        // Clearing the static reference lets the next getInstance build a new manager; the static
        // states are left as they are.
        mRemoteManagerInstance = null;
        mLocalBroadcastManager = null;
        mRemoteListener = null;
        if (mRemoteController != null) {
            mRemoteController.release();
        }
        mRemoteController = null;
        mGoogleApiClient = null;
    }

    public RemoteController getRemoteController() {
        return mRemoteController;
    }

    public RemoteListener getRemoteListener() {
        return mRemoteListener;
    }

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	    Log.d(TAG, "GoogleApiClient : onConnectionFailed");
	    mRemoteController.onConnectionFailed(result);
	}

	@Override
	public void onConnected(Bundle bundle) {
	    Log.d(TAG, "GoogleApiClient : onConnected");
		// Asks the watch to start the app, clears the ack flag and arms the retry message on the activity
		// handler 3000 ms later. Otherwise only device info is requested.
		if (isNeedToLaunchRemoteApp) {
			mRemoteController.action(RemoteCommands.ACTION_START_APP, null);
			if (mRCamera != null) {
				mRCamera.setAckFromWatch(false);
				if (mRCamera.getHandler() != null) {
					mRCamera.getHandler().sendEmptyMessageDelayed(Utility.MSG_RETRY_START_APP, 3000L);
				}
			}
		} else {
			mRemoteController.action(RemoteCommands.ACTION_GET_DEV_INFO, null);
		}
		// Check for nodes that are already connected without an onPeerConnected callback
		if (!isPeerConnected()) {
			PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
			nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
				@Override
				public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
					// One or more nodes counts as a link; an empty list leaves both states
					// unchanged.
					if(getConnectedNodesResult.getNodes().size() > 0) {
						onConnStateConnection();
					}
				}
			});
		}
	    // Forwarded last, after the launch or info command and the node query have been issued.
	    mRemoteController.onConnected(bundle);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	    Log.d(TAG, "GoogleApiClient : onConnectionSuspended");
	    mRemoteController.onConnectionSuspended(cause);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.d(TAG, "onDataChanged");
		mRemoteListener.onDataChanged(dataEvents);
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Log.d(TAG, "onMessageReceived");
		mRemoteListener.onMessageReceived(messageEvent);
	}

	@Override
	public void onPeerConnected(Node peer) {
		Log.d(TAG, "Peer : onPeerConnected: " + peer);
		mRemoteListener.onPeerConnected(peer);
		// Marks both states connected and cancels any pending close timer, so a watch that returns
		// within ten seconds keeps the app open.
		onConnStateConnection();
        if (mDisconnectedHandler != null) {
            mDisconnectedHandler.removeCallbacks(mDisconnectedRunnable);
            mDisconnectedHandler = null;
        }
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		Log.d(TAG, "Peer : onPeerDisconnected: " + peer);
		mRemoteListener.onPeerDisconnected(peer);
		onConnStateNoConnection();
        // when disconnected, start timer to exit remote camera.
        if (mDisconnectedHandler != null) {
            // Any older timer is cancelled first, so repeated drops restart the ten seconds
            // instead of stacking timers.
            mDisconnectedHandler.removeCallbacks(mDisconnectedRunnable);
            mDisconnectedHandler = null;
        }
        mDisconnectedHandler = new Handler(mDisconnectedHandlerThread.getLooper());
        mDisconnectedHandler.postDelayed(mDisconnectedRunnable, 10000);
    }

	private Runnable mDisconnectedRunnable = new Runnable() {
		@Override
		public void run() {
            // Runs on the handler thread; it sends a close message to the activity's handler and
            // finishes the activity directly only when there is no handler.
            Handler handler = mRCamera.getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(Utility.MSG_INFO_CLOSE_APP);
            } else {
                mRCamera.finish();
            }
		}
	};

	public static CONNSTATE getConnState() {
		return mConnState;
	}

	/**
	 * Static, so the node result callback can call it. It always moves both states together, and
	 * leaving CheckConnection stops the checker as changeAppState does.
	 */
	public static void onConnStateConnection() {
		Log.d(TAG, "ConnState: " + mConnState + " --> " + CONNSTATE.State_Connection);
		Log.d(TAG,  "AppState: " + mAppState + " --> " + APPSTATE.State_Connected);
		if (mAppState == APPSTATE.State_CheckConnection && mRemoteManagerInstance != null) {
			mRemoteManagerInstance.stopCheckConnection();
		}
		mConnState = CONNSTATE.State_Connection;
    	mAppState = APPSTATE.State_Connected;
	}

	public static void onConnStateNoConnection() {
		Log.d(TAG, "ConnState: " + mConnState + " --> " + CONNSTATE.State_NoConnection);
		Log.d(TAG, "AppState: " + mAppState + " --> " + APPSTATE.State_Disconnected);
		// Sets both states without sending the close message that changeAppState sends on entering
		// Disconnected; after a peer drop, closing comes from the ten-second timer.
		mConnState = CONNSTATE.State_NoConnection;
    	mAppState = APPSTATE.State_Disconnected;
	}

	public static APPSTATE getAppState() {
        return mAppState;
    }

	/**
	 * Does nothing when the state is unchanged. Leaving CheckConnection stops the checker before
	 * the new state is stored. Entering Disconnected sends the close-app message at once.
	 */
	public synchronized void changeAppState(APPSTATE newAppState) {
		if (newAppState != mAppState) {
			if (mAppState == APPSTATE.State_CheckConnection) {
				stopCheckConnection();
			}
			Log.d(TAG, "Change App State: " + mAppState + " --> " + newAppState);
			mAppState = newAppState;
			if (mAppState == APPSTATE.State_CheckConnection) {
				startCheckConnection();
			} else if (mAppState == APPSTATE.State_Disconnected) {
                // It should exit this app with no connected for a while
                if (mRCamera.getHandler() != null) {
                    mRCamera.getHandler().sendEmptyMessage(Utility.MSG_INFO_CLOSE_APP);
                }
			}
		}
    }

    public static boolean isPeerConnected() {
    	return mConnState == CONNSTATE.State_Connection;
    }

    public static boolean isAppConnected() {
    	// Example: a linked peer while the app state is CheckConnection gives false, which keeps
    	// the checker counting.
    	return (mConnState == CONNSTATE.State_Connection)
    		&& (mAppState == APPSTATE.State_Connected);
    }

    public synchronized void startCheckConnection() {
        Log.d(TAG, "startCheckConnection()");
        mConnectCheckCount = 0;
        // changeAppState stores CheckConnection before calling here, so this test holds on that
        // path.
        if (mAppState == APPSTATE.State_CheckConnection) {
        	if (mConnectionCheckerExecutor == null) {
        		// One-thread executor, so checks run one at a time and off the main thread.
        		mConnectionCheckerExecutor = new ScheduledThreadPoolExecutor(1);
        	}
            if (mConnectionChecker == null) {
            	mConnectionChecker = new ConnectionChecker();
            }
            // The first check runs after 2500 ms, then every 2500 ms until stopCheckConnection
            // shuts the executor down.
            mConnectionCheckerExecutor.scheduleAtFixedRate(mConnectionChecker, 2500L,
                    2500L, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stopCheckConnection() {
        Log.d(TAG, "stopCheckConnection()");
        if (mConnectionCheckerExecutor != null) {
        	// shutdown lets a running check finish but stops later scheduled runs; a checker that
        	// calls changeAppState reaches this point on its own thread.
        	mConnectionCheckerExecutor.shutdown();
        }
        mConnectionChecker = null;
        mConnectionCheckerExecutor = null;
        mConnectCheckCount = 0;
    }

    private class ConnectionChecker implements Runnable {
        @Override
        public void run() {
        	// The count stops rising at 4, and the next tick switches to Disconnected, which stops
        	// this checker and sends the close message.
        	if (mConnectCheckCount == MAX_CONN_CHECK_COUNT) {
        		changeAppState(RemoteManager.APPSTATE.State_Disconnected);
        	} else if (!isAppConnected()) {
        		mConnectCheckCount++;
        		Log.d(TAG, "ConnectionChecker: count = " + mConnectCheckCount);
        		// Each miss sends a check command to the watch; once isAppConnected is true, ticks
        		// do nothing.
        		mRemoteController.action(RemoteCommands.ACTION_CHECK_CONNECT, null);
        	}
        }
    }


}
