/*
 * Sends camera preview frames and control commands from the phone app to a paired watch over the
 * Wearable APIs of Google Play services. Camera callbacks pass raw YUV frames to
 * handleCameraPreview, which keeps only the newest frame under a lock. A background thread limits
 * the rate to 10 frames per second, converts each frame with RsYuvToBitmap, rotates or mirrors it,
 * JPEG-compresses it and sends it as a message or a data item. Commands enter through action and
 * handleAction and go out either as messages to the first connected node or as data items that
 * DataPusher tasks put on a single-thread executor. Each send result moves RemoteManager between
 * the connected and check-connection states, and init must run before frames are consumed or
 * listeners are added.
 */
package com.teltario.rcamera.wear;

import android.app.Activity;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.util.Log;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera.model.CameraModel;
import com.teltario.rcamera.rs.RsYuvToBitmap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Holds the activity and camera model from the constructor until release sets them to null; the
 * message callback checks mActivity before it calls RemoteManager.
 */
public class RemoteController {
    private static final String TAG = "RCamera-RemoteController";
    /**
     * Request code passed to startResolutionForResult, so the activity's result for code 1000
     * belongs to this resolution.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1000;
    private GoogleApiClient mGoogleApiClient = null;
    private RsYuvToBitmap mRsYuvToBitmap;
    private CameraModel mCameraModel = null;
    // Target preview info
    private byte[] mPreviewFrame = null;
    /**
     * Together with mPreviewFrame, these fields are written by handleCameraPreview and read by the
     * preview thread, each only while holding mCameraPreviewHandleLock. A non-null mPreviewFrame
     * means a frame has not been taken yet.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPreviewOrientation;
    private boolean mPreviewIsFrontCamera;
    private int mDisplayWidth;
    private int mDisplayHeight;

    private Activity mActivity = null;
    // The watch's node id, looked up before the first message goes out.
    private String mNodeId = null;

    private CameraPreviewHandleThread mCameraPreviewHandleThread;
    /**
     * Guards the mPreview fields and serves as the monitor the preview thread waits on until
     * handleCameraPreview calls notify.
     */
    private Object mCameraPreviewHandleLock = new Object();

    private List<ConnectionListener> mConnectionListenerList;

    /**
     * Copies each frame out under the lock, then converts, compresses and sends it outside the
     * lock, so camera callbacks block only for a few field writes.
     */
    private class CameraPreviewHandleThread extends Thread {
        private byte[] mFrameData;

        private int mFrameWidth;
        private int mFrameHeight;
        private int mFrameOrientation;
        private boolean mFrameIsFrontCamera;
        private long mPerviousUpdateTime;// Limit the update fps rate.
        private final long MAX_FPS_RATE = 10;
        /**
         * 1000 / 10 in long arithmetic gives 100 ms between sends.
         */
        private final long MAX_PERIOD = 1000/MAX_FPS_RATE;
        private int mPreviewCount=0;
        /**
         * Size found from a frame whose length did not match. The starting value 0 forces the
         * first converter build, and -1 means no change is pending since the last converted frame.
         */
        private int mNewFrameWidth = 0, mNewFrameHeight = 0;
        /**
         * Chooses how each JPEG leaves the phone, which is the Message API unless
         * setPreviewTransferType changes it.
         */
        private PreviewTransferType mPreviewTransferType = RemoteController.PreviewTransferType.MESSAGEAPI;
        /**
         * Reused for every frame and reset before each new transform.
         */
        private Matrix mMatrix = new Matrix();

        public CameraPreviewHandleThread(String name) {
            super(name);
        }

        public void setPreviewTransferType(PreviewTransferType previewTransferType) {
            mPreviewTransferType = previewTransferType;
        }

        /**
         * Loops until interrupted: throttle, take the newest frame, rebuild the converter if
         * needed, convert and send. Any frame that cannot be used is dropped, and the loop goes
         * round again.
         */
        public void run() {
            while (true) {
                long now = System.currentTimeMillis();
                long passedTime = now - mPerviousUpdateTime;

                // If the last send was 30 ms ago, the thread sleeps 70 ms and rechecks. The
                // starting time of 0 makes the first pass skip the sleep, and a negative gap
                // (clock moved back) also skips it.
                if(passedTime >= 0 && passedTime < MAX_PERIOD) {//Limit the update fps rate.
                    try {
                        sleep(MAX_PERIOD - passedTime);
                    } catch (InterruptedException e) {
                        // release() interrupts this thread to end it.
                        return;
                    }
                    continue;//check if next frame data arrived after the waiting period.
                }

                synchronized (mCameraPreviewHandleLock) {
                    // The wait can end with mPreviewFrame still null. After an interrupt from
                    // release() the flag is set again, so the check below ends the thread.
                    if (mPreviewFrame == null) {
                        try {
                            Log.d(TAG, "CameraPreviewHandleThread waiting preview frame data.");
                            // wait releases the lock so handleCameraPreview can store a frame and
                            // notify.
                            mCameraPreviewHandleLock.wait();
                            Log.d(TAG, "CameraPreviewHandleThread end waiting.");
                        } catch (InterruptedException e) {
                            interrupt();
                        }
                    }

                    // Taking the frame, orientation and facing in one locked step keeps all three
                    // from the same handleCameraPreview call.
                    mFrameData = mPreviewFrame;
                    mFrameOrientation = mPreviewOrientation;
                    mFrameIsFrontCamera = mPreviewIsFrontCamera;
                    // the next preview data is not fetched until the preview data is reset.
                    mPreviewFrame = null;

                    // reset RenderScript if frame size changed.
                    if (mRsYuvToBitmap == null || mNewFrameWidth != -1 || mNewFrameHeight != -1) {

                        // Releases the old converter before a new one is built for a different
                        // size.
                        if (mRsYuvToBitmap != null) {
                            mRsYuvToBitmap.release();
                        }
                        mRsYuvToBitmap = null;

                        // A pending size from the length lookup wins only if it is positive and
                        // differs from the current size. Otherwise the size reported by
                        // handleCameraPreview is used.
                        if( (mFrameWidth!=mNewFrameWidth && mNewFrameWidth>0) ||
                                (mFrameHeight != mNewFrameHeight && mNewFrameHeight > 0) ) {
                            mFrameWidth = mNewFrameWidth;// Update the preview final size from mNewFrameWidth/Height.
                            mFrameHeight = mNewFrameHeight;
                        }else {
                            mFrameWidth = mPreviewWidth;
                            mFrameHeight = mPreviewHeight;
                        }

                        // get the preview image scale factor
                        int previewLength;
                        // The scale factor comes from the shorter reported side. For 1080, halving
                        // gives 540, 270 and then 135, which is at most 240, so scaleFactor is 3.
                        if (mPreviewWidth < mPreviewHeight) {
                            previewLength = mPreviewWidth;
                        } else {
                            previewLength = mPreviewHeight;
                        }
                        int scaleFactor = 0;
                        int SEND_SIZE_MAX = 240;
                        while (previewLength > SEND_SIZE_MAX) {
                            previewLength /= 2;
                            scaleFactor++;
                        }
                        Log.d(TAG, "CameraPreviewHandleThread:previewInfo:" + mFrameWidth + "*" + mFrameHeight +
                                ", scaleFactor:" + scaleFactor);


                        // Needs the activity as context and a positive size. If either is missing
                        // or construction throws, the converter stays null and is retried on every
                        // pass.
                        if (mActivity != null && mFrameWidth > 0 && mFrameHeight > 0) {
                            try {
                                mRsYuvToBitmap = new RsYuvToBitmap(mActivity, mFrameWidth, mFrameHeight,
                                        scaleFactor);
                            } catch (Exception e) {
                                // If not supported, set to null.
                                mRsYuvToBitmap = null;
                            }
                        }
                    }
                }

                // Check if interrupted
                if (isInterrupted()) {
                    Log.d(TAG, "CameraPreviewHandleThread isInterrupted.");
                    return;
                }
                // The wait ended without a frame, so the loop returns to throttling and waiting.
                if (mFrameData == null){
                    Log.d(TAG, "CameraPreviewHandleThread mFrameData is null, continue to wait.");
                    continue;
                }
                // The frame is dropped because no converter could be built.
                if (mRsYuvToBitmap == null) {
                    Log.d(TAG, "CameraPreviewHandleThread mRsYuvToBitmap is null, continue to wait.");
                    continue;
                }

                // Accepts only a frame of exactly 12 bits per pixel at the current size. For
                // example, 640x480 must be 460800 bytes.
                if (mFrameData.length==mFrameWidth*mFrameHeight*3/2){
                    Bitmap bitmap = mRsYuvToBitmap.convertToBitmap(mFrameData);
                    // Marks the size as confirmed, so later passes keep this converter.
                    mNewFrameWidth = -1;
                    mNewFrameHeight = -1;

                    // Rotate the bitmap based on the orientation.
                    boolean needRotate = (mFrameOrientation == 90 || mFrameOrientation == 180 || mFrameOrientation == 270);
                    // Orientations other than 90, 180 and 270 are not rotated. A front-camera
                    // frame is still mirrored.
                    if (needRotate || mFrameIsFrontCamera) {
                        mMatrix.reset();

                        if (needRotate) {
                            // Rotates about the centre, then shifts by the difference of the
                            // half-sides. For 320x240 at 90 degrees the shift is (40, -40), and
                            // the output is 240x320.
                            mMatrix.postRotate(mFrameOrientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                            mMatrix.postTranslate(bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2);
                        }
                        if (mFrameIsFrontCamera) {
                            // A scale of (-1, 1) mirrors the image horizontally after any
                            // rotation.
                            mMatrix.postScale(-1, 1);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), mMatrix, true);

                    }


                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // On failure the timestamp is not updated, so the next frame is not throttled.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos) == false) {
                        Log.e(TAG, "CameraPreviewHandleThread bitmap compress fail !");
                        continue;
                    }

                    byte[] jpegData = bos.toByteArray();
                    if (jpegData != null) {

                        switch (mPreviewTransferType){
                            case DATAAPI:
                                Asset asset = Asset.createFromBytes(jpegData);
                                // Uses the shared mPushDataTask in its blocking mode. Waiting on
                                // get keeps this thread from queuing the next frame before the put
                                // finishes. Errors are only printed, and the loop goes on.
                                mPushDataTask.SendAsset(RemoteCommands.DATA_PREVIEWFRAME_PATH, RemoteCommands.KEY_PREVIEW_FRAME, asset);
                                mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDataTask);
                                try {
                                    mDataPusherFuture.get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case MESSAGEAPI:
                                // Appends a running counter, so each message path differs, for
                                // example the preview path followed by 0, then 1.
                                wearableSendMessage(RemoteCommands.DATA_PREVIEWFRAME_PATH+String.valueOf(mPreviewCount++), jpegData);
                                break;
                        }

                        // The throttle window starts from the end of the send, not from when the
                        // frame arrived.
                        mPerviousUpdateTime = System.currentTimeMillis();
                    } else {
                        Log.e(TAG, "CameraPreviewHandleThread jpegData == null!");
                    }
                }else{
                    // Each sizeData row is read as length, width, height. If a row's length
                    // matches, the next pass rebuilds the converter at that width and height, and
                    // the last matching row wins. With no match this frame is simply dropped.
                    if (mCameraModel!=null &&mCameraModel.sizeData!=null){
                        for(int i = 0; i<mCameraModel.sizeData.length; i++){
                            if (mFrameData.length==mCameraModel.sizeData[i][0]){
                                mNewFrameWidth = mCameraModel.sizeData[i][1];
                                mNewFrameHeight = mCameraModel.sizeData[i][2];
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Called through notifyConnected once for each registered listener when onConnected runs.
     */
    public interface ConnectionListener {
        void onConnected();
    }

    /**
     * A Runnable configured by one of the Send setters and then submitted to mDataPusherExecutor.
     * run reads the fields when the executor reaches it, so a setter called in between changes
     * what gets sent.
     */
    private class DataPusher implements Runnable {
        private static final String TAG = "RCamera-DataPusher";
        /**
         * When true, run blocks on the put result; when false, it registers a callback and
         * returns.
         */
        boolean isAwait = false;
        private String dataPath = null;
        private String dataKey = null;
        RemoteManager.DATATYPE dataType = RemoteManager.DATATYPE.TYPE_UNKNOWN;
        private Asset asset = null;
        private byte[] data = null;
        private Bundle bundle = null;
        private DataMap dataMap = null;


        /**
         * Blocking mode; the asset goes under dataKey at dataPath.
         */
        public void SendAsset(String dataPath, String dataKey, Asset asset){
            isAwait = true;
            this.dataPath = dataPath;
            this.dataKey = dataKey;
            this.asset = asset;
            dataType = RemoteManager.DATATYPE.TYPE_ASSET;
        }
        /**
         * Calls the blocking setter for the fields, then clears isAwait so run returns without
         * waiting.
         */
        public void AsyncSendAsset(String dataPath, String dataKey, Asset asset){
            SendAsset(dataPath, dataKey , asset);
            isAwait = false;
        }
        public void SendDataByteArray(String dataPath, String dataKey, byte[] data){
            isAwait = true;
            this.dataPath = dataPath;
            this.dataKey = dataKey;
            this.data = data;
            dataType = RemoteManager.DATATYPE.TYPE_BYIEARRAY;
        }
        public void AsyncSendDataByteArray(String dataPath, String dataKey, byte[] data){
            SendDataByteArray(dataPath, dataKey, data);
            isAwait = false;
        }
        /**
         * Sets TYPE_BUNDLE, for which run returns before building any request.
         */
        public void SendBundle(String dataPath, String dataKey, Bundle bundle){
            isAwait = true;
            this.dataPath = dataPath;
            this.dataKey = dataKey;
            this.bundle = bundle;
            dataType = RemoteManager.DATATYPE.TYPE_BUNDLE;
        }
        /**
         * run copies every entry with putAll, so dataKey plays no part for this type, and callers
         * pass null.
         */
        public void SendDataMap(String dataPath, String dataKey, DataMap dataMap){
            isAwait = true;
            this.dataPath = dataPath;
            this.dataKey = dataKey;
            this.dataMap = dataMap;
            dataType = RemoteManager.DATATYPE.TYPE_DATAMAP;
        }
        public void AsyncSendBundle(String dataPath, String dataKey, Bundle bundle){
            SendBundle(dataPath, dataKey , bundle);
            isAwait = false;
        }

        @Override
        public void run() {
            // Every data item is keyed by its path, so a later put to the same path replaces the
            // earlier item.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(dataPath);
            switch (dataType){
                // TYPE_UNKNOWN, TYPE_BUNDLE and any other type leave without sending.
                case TYPE_UNKNOWN:
                    return;
                case TYPE_BYIEARRAY:
                    putDataMapRequest.getDataMap().putByteArray(dataKey, data);
                    break;
                case TYPE_ASSET:
                    putDataMapRequest.getDataMap().putAsset(dataKey, asset);
                    break;
                case TYPE_BUNDLE:
                    return;
                case TYPE_DATAMAP:
                    putDataMapRequest.getDataMap().putAll(dataMap);
                    break;
                default:
                    return;
            }
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            // Sends only while the client is set and connected, RemoteManager reports the app
            // connected, and release has not cleared mActivity.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && RemoteManager.isAppConnected() && mActivity != null) {
                if(isAwait){
                    // await blocks the executor's single worker thread, so queued pushes wait
                    // behind this one.
                    final DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient,
                            request).await();
                    // Success marks the peer connected. A failure while the client is still
                    // connected points at the peer, so the state changes to check-connection.
                    // Otherwise the failure is only logged.
                    if (result.getStatus().isSuccess()) {
                        RemoteManager.getInstance(mActivity, mCameraModel).changeAppState(RemoteManager.APPSTATE.State_Connected);
                    }
                    else if (mGoogleApiClient.isConnected()) {
                        RemoteManager.getInstance(mActivity, mCameraModel).changeAppState(RemoteManager.APPSTATE.State_CheckConnection);
                        Log.e(TAG, "Peer : Put data item failed. Check connection. --> "+ result.getStatus());
                    }
                    else {
                        Log.e(TAG, "GoogleApiClient : Put data item failed. --> " + result.getStatus());
                    }
                }else{
                    // Same state handling as the blocking branch, but run returns at once and
                    // onResult fires later.
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                            .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                @Override
                                public void onResult(final DataApi.DataItemResult result) {
                                    RemoteManager remoteManager = RemoteManager.getInstance(mActivity, mCameraModel);
                                    if(result.getStatus().isSuccess()) {
                                        remoteManager.changeAppState(RemoteManager.APPSTATE.State_Connected);
                                    }
                                    else if (mGoogleApiClient.isConnected()) {
                                        remoteManager.changeAppState(RemoteManager.APPSTATE.State_CheckConnection);
                                        Log.e(TAG, "Peer : Put data item failed. Check connection. --> "+ result.getStatus());
                                    }
                                    else {
                                        Log.e(TAG, "GoogleApiClient : Put data item failed. --> " + result.getStatus());
                                    }
                                }
                            });
                }
            }
        }
    }
    /**
     * Only stores references; init must be called before frames are handled or listeners are
     * added.
     */
    public RemoteController(Activity activity, CameraModel CameraModel) {
        mActivity = activity;
        mCameraModel = CameraModel;
    }
    public enum PreviewTransferType{
        DATAAPI,
        MESSAGEAPI,
    }
    /**
     * Creates the listener list, executor and both pushers, then starts the preview thread, which
     * waits until the first frame arrives.
     */
    public void init(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
        mConnectionListenerList = new ArrayList<ConnectionListener>();
        // One worker thread, so pushes run one at a time in submission order.
        mDataPusherExecutor = new ScheduledThreadPoolExecutor(1);
        mPushDataTask = new DataPusher();
        mPushDeviceSyncTask = new DataPusher();
        mCameraPreviewHandleThread = new CameraPreviewHandleThread("CameraPreviewHandleThread");
        mCameraPreviewHandleThread.start();
    }

    /**
     * After release the listener list is null, so add, remove and notify listener calls must not
     * follow. The preview thread ends, and pushes already queued run before the executor stops.
     */
    public void release() {
        // With the client null, later wearableSendMessage calls and DataPusher runs skip sending,
        // because both check for null.
        mGoogleApiClient = null;
        mConnectionListenerList.clear();
        mConnectionListenerList = null;
        mActivity = null;

        mCameraModel = null;
        mCameraPreviewHandleThread.interrupt();
        mDataPusherExecutor.shutdown();
    }

    /**
     * The contains check keeps each listener in the list at most once.
     */
    public final void addConnectionListener(ConnectionListener connectionListener) {
        if (mConnectionListenerList.contains(connectionListener) == false)
            mConnectionListenerList.add(connectionListener);
    }

    public final void removeConnectionListener(ConnectionListener connectionListener) {
        mConnectionListenerList.remove(connectionListener);
    }

    private void notifyConnected() {
        for (ConnectionListener connectionListener : mConnectionListenerList)
            connectionListener.onConnected();
    }

    /**
     * True while a resolution activity is showing, so further failures do not start a second one.
     */
    private boolean mResolvingError = false;
    /**
     * Starts the resolution for failures that have one. If it cannot be launched, the flag is
     * reset and the client reconnects. Failures without a resolution only reset the flag.
     */
    public final void onConnectionFailed(ConnectionResult result) {
        if (mResolvingError) return;
        if (result.hasResolution()) {
            try {
                mResolvingError = true;
                result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // No resolution is showing, so later failures may start one again.
                mResolvingError = false;
                mGoogleApiClient.connect();
            }
        }
        else {
            mResolvingError = false;
        }
    }

    /**
     * A successful connection ends any resolution, then every listener is told.
     */
    public final void onConnected(Bundle bundle) {
        mResolvingError = false;
        notifyConnected();
    }

    public final void onConnectionSuspended(int cause) {
    }

    /**
     * Forwards to handleAction unchanged.
     */
    public final void action(String action, DataMap dataMap) {
        handleAction(action, dataMap);
    }

    /**
     * Shared by the preview thread and pushPreviewToWear; each reconfigures it before submitting.
     */
    private DataPusher mPushDataTask = null;
    /**
     * Replaced with a new instance for every sync action.
     */
    private DataPusher mPushDeviceSyncTask = null;
    private ScheduledExecutorService mDataPusherExecutor = null;
    /**
     * Holds only the most recent submission.
     */
    private ScheduledFuture<?> mDataPusherFuture = null;
    /**
     * Maps each action to a transport. Most actions go as messages whose path is the action name.
     * The sync, record-time, count-down and customize actions become data items at their own
     * paths. Unknown actions are ignored.
     */
    public void handleAction(String action, DataMap dataMap) {
        Log.d(TAG, "handleAction " + action + ", " + dataMap);
        if (RemoteCommands.ACTION_START_APP.equals(action) ||
                RemoteCommands.ACTION_FINISH_APP.equals(action) ||
                RemoteCommands.ACTION_GET_DEV_INFO.equals(action) ||
                RemoteCommands.ACTION_CHECK_CONNECT.equals(action) ||
                RemoteCommands.ACTION_DISMISS_PHOTOREVIEW.equals(action) ||
                RemoteCommands.WATCH_SHOW_ONLY_FOR_ZENWATCH_HINT.equals(action)
                ) {
            // These actions carry no payload, so an empty array is sent.
            wearableSendMessage(action, new byte[]{});
        }else if (RemoteCommands.ACK_GET_DEV_INFO.equals(action)) {
            // Forwards the device-info bytes stored under KEY_DEV_INFO.
            wearableSendMessage(action, dataMap.getByteArray(RemoteCommands.KEY_DEV_INFO));
        }else if (RemoteCommands.ACTION_DEVICE_CAPTURE_FINISHED.equals(action) ||
                RemoteCommands.ACTION_DEVICE_RECORD_FINISHED.equals(action)) {
            // The map must hold KEY_REVIEW_BITMAP, because its length is logged before sending.
            byte[] decodedByte = dataMap.getByteArray(RemoteCommands.KEY_REVIEW_BITMAP);
            Log.d(TAG, "handleAction " + action + " data=" + decodedByte.length);

            wearableSendMessage(action, decodedByte);

        }else if (RemoteCommands.ACTION_DEVICE_SYNC.equals(action)) {
            // A fresh DataPusher keeps this queued task's path and map even if another action
            // arrives before the executor runs it.
            mPushDeviceSyncTask = new DataPusher();
            mPushDeviceSyncTask.SendDataMap(RemoteCommands.PATH_DEVICE_SYNC, null, dataMap);
            mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDeviceSyncTask);
        }else if (RemoteCommands.ACTION_SYNC_RECORDTIME.equals(action)) {
            mPushDeviceSyncTask = new DataPusher();
            mPushDeviceSyncTask.SendDataMap(RemoteCommands.PATH_SYNC_RECORDTIME, null, dataMap);
            mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDeviceSyncTask);
        }else if (RemoteCommands.ACTION_SYNC_COUNT_DOWN_TIME.equals(action)) {
            mPushDeviceSyncTask = new DataPusher();
            mPushDeviceSyncTask.SendDataMap(RemoteCommands.PATH_SYNC_COUNT_DOWN_TIME, null, dataMap);
            mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDeviceSyncTask);
        }else if (RemoteCommands.ACTION_SWITCH_TWIST_WATCH_TO_SHOT.equals(action)){
            // The boolean is read under a key equal to the action name, defaults to false, and is
            // sent as one byte: 1 or 0.
            boolean eanble = dataMap.getBoolean(RemoteCommands.ACTION_SWITCH_TWIST_WATCH_TO_SHOT,false);
            byte[] config = new byte[]{eanble?(byte)1:0};
            wearableSendMessage(action, config);

        }else if (RemoteCommands.ACTION_OPEN_TUTORIAL_ON_WEAR.equals(action)){
            boolean eanble = dataMap.getBoolean(RemoteCommands.ACTION_OPEN_TUTORIAL_ON_WEAR,false);
            byte[] config = new byte[]{eanble?(byte)1:0};
            wearableSendMessage(action, config);

        }else if (RemoteCommands.ACTION_CUSTOMIZE_FEATURE.equals(action)){
            mPushDeviceSyncTask = new DataPusher();
            mPushDeviceSyncTask.SendDataMap(RemoteCommands.PATH_CUSTOMIZE_FEATURE, null, dataMap);
            mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDeviceSyncTask);
        }else if (RemoteCommands.ACTION_SHOW_M_PERMISSION_LAYOUT.equals(action)){
            boolean eanble = dataMap.getBoolean(RemoteCommands.ACTION_SHOW_M_PERMISSION_LAYOUT,false);
            byte[] config = new byte[]{eanble?(byte)1:0};
            wearableSendMessage(action, config);
        }
    }

    /**
     * The message is sent only while the client is connected, to the watch's node. The first
     * message looks the node up and is sent once it is known. The callback updates the app state
     * unless release has already cleared mActivity.
     */
    private void wearableSendMessage(final String action, final byte[] data) {
        // The node id is looked up once and then cached. After the lookup the same call is
        // repeated, and now it reaches the send branch.
        if (mNodeId == null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult result) {
                    if (!result.getNodes().isEmpty()) {
                        // Picks the first connected node. With no nodes the message is dropped,
                        // and the next call looks up the node again.
                        mNodeId = result.getNodes().get(0).getId();
                        wearableSendMessage(action, data);
                    }
                }
            });
            return;
        }
        // Nothing is sent while the client is null or disconnected.
        if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mNodeId, action, data)
                .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>(){
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                // A callback that arrives after release has cleared mActivity does nothing.
                if(mActivity!=null) {

                        RemoteManager remoteManager = RemoteManager.getInstance(mActivity, mCameraModel);
                        if (sendMessageResult.getStatus().isSuccess()) {
                            remoteManager.changeAppState(RemoteManager.APPSTATE.State_Connected);
                        } else if (mGoogleApiClient.isConnected()) {
                            remoteManager.changeAppState(RemoteManager.APPSTATE.State_CheckConnection);
                            Log.e(TAG, "Peer : Send message failed. Check connection. --> " + sendMessageResult.getStatus());
                        } else {
                            Log.e(TAG, "GoogleApiClient : Send message failed. --> " + sendMessageResult.getStatus());
                        }

                }
            }
        });
    }

    /**
     * The null map is fine here, because the GET_DEV_INFO branch sends an empty payload without
     * reading it.
     */
    public void toGetRemoteWearInfo() {
        Log.d(TAG, "toGetWearInfo()");
        action(RemoteCommands.ACTION_GET_DEV_INFO, null);
    }

    /**
     * Compresses the whole image to JPEG at quality 80. If the wearable window is smaller, it
     * decodes a subsampled copy and recompresses it, then queues the result as a non-blocking
     * asset push.
     */
    public void pushPreviewToWear(YuvImage yuvimage){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Creating these lazily lets this method run even before init.
        if ( mDataPusherExecutor == null)
            mDataPusherExecutor = new ScheduledThreadPoolExecutor(1);
        if (mPushDataTask == null)
            mPushDataTask = new DataPusher();

        Rect JPG_rect = new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight());
        if(yuvimage.compressToJpeg(JPG_rect, 80, bos)) {
            byte[] jpegData = bos.toByteArray();

            // Compares the preview size with the wearable window size from RemoteWearInfo; a
            // result above 1 means the JPEG is shrunk.
            int scaleFactor = Utility.calculateInSampleSize(yuvimage.getWidth(), yuvimage.getHeight(),
                    RemoteWearInfo.getWearWindowWidth(), RemoteWearInfo.getWearWindowHeight());

            if (scaleFactor>1){// scale the preview down to the wear window size
                // Clears the stream so the second JPEG does not follow the first in the same
                // buffer.
                bos.reset();
                BitmapFactory.Options mOption = new BitmapFactory.Options();
                // The decoder keeps every nth pixel in each direction, so with 2 a 640x480 JPEG
                // decodes to 320x240.
                mOption.inSampleSize = scaleFactor;
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, mOption);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos) == false) {
                    Log.e(TAG, "pushPreviewToWear(): bitmap compress fail !");
                }
                jpegData = bos.toByteArray();
            }

            if (jpegData != null) {
                Log.d(TAG, "pushPreviewToWear jpeg size = " + jpegData.length/1024 + "KB");
                Asset asset = Asset.createFromBytes(jpegData);
                // Uses the non-blocking mode so the caller's thread does not wait for the put.
                mPushDataTask.AsyncSendAsset(RemoteCommands.DATA_PREVIEWFRAME_PATH, RemoteCommands.KEY_PREVIEW_FRAME,asset);
                mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDataTask);
            } else {
                Log.e(TAG, "pushPreviewToWear(): jpegData == null!");
            }
        } else {
            Log.e(TAG,  "pushPreviewToWear(): yuvimage compress fail !");
        }
    }

    /**
     * Sends the raw bytes as a byte array under the same path and key as the asset variant,
     * without compression or scaling.
     */
    public void pushPreviewToWear(byte[] data){
        if ( mDataPusherExecutor == null)
            mDataPusherExecutor = new ScheduledThreadPoolExecutor(1);
        if (mPushDataTask == null)
            mPushDataTask = new DataPusher();
        mPushDataTask.AsyncSendDataByteArray(RemoteCommands.DATA_PREVIEWFRAME_PATH, RemoteCommands.KEY_PREVIEW_FRAME, data);
        mDataPusherFuture = (ScheduledFuture<?>) mDataPusherExecutor.submit(mPushDataTask);
    }

    /**
     * Called with each camera frame. A frame not yet taken by the preview thread is overwritten,
     * so only the newest is ever sent.
     */
    public void handleCameraPreview(byte[] data, int width, int height, int orientation,
                                    boolean isFrontCamera, int displayWidth, int displayHeight) {
        synchronized (mCameraPreviewHandleLock) {
            mPreviewFrame = data;
            mPreviewWidth = width;
            mPreviewHeight = height;
            mPreviewOrientation = orientation;
            mPreviewIsFrontCamera = isFrontCamera;
            mDisplayWidth = displayWidth;
            mDisplayHeight = displayHeight;
            // Wakes the preview thread if it is waiting for a frame.
            mCameraPreviewHandleLock.notify();
        }
    }

    /**
     * Wraps the elapsed recording time so it reaches the watch as a data item at the record-time
     * path.
     */
    public void sendRecordingTime(long millis){
        DataMap dataMap = new DataMap();
        dataMap.putLong(RemoteCommands.KEY_RECORDTIME, millis);
        action(RemoteCommands.ACTION_SYNC_RECORDTIME, dataMap);
    }

    /**
     * Sends the remaining seconds and whether a count-down is running together in one data item.
     */
    public void updateCountDownTime(int second, boolean isCountDowning){
        DataMap dataMap = new DataMap();
        dataMap.putInt(RemoteCommands.KEY_COUNT_DOWN_TIME, second);
        dataMap.putBoolean(RemoteCommands.KEY_DEVICE_SYNC_COUNT_DOWNING, isCountDowning);
        action(RemoteCommands.ACTION_SYNC_COUNT_DOWN_TIME, dataMap);
    }
}
