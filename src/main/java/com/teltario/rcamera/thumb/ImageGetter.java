/*
 * Worker thread that turns camera results into small thumbnail bitmaps and hands them to a
 * Callback on this thread. The addThumbnail overloads append a GetterRequest to a queue capped at
 * QUEUE_LIMIT, and block while it is full. run peeks at the head, decodes it outside the lock,
 * then removes it and drops stale entries by type. waitDone blocks until the queue drains, cleanup
 * empties it, and finish drains, stops and joins the thread.
 */
package com.teltario.rcamera.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.rcamera.CameraCustomizeFeature;
import com.teltario.rcamera.Utility;
import com.teltario.rcamera.util.BitmapCreater;

import java.util.ArrayList;

public class ImageGetter extends Thread {
    /**
     * Both methods run on the worker thread. onThumbnailFailed is only ever passed a null bitmap,
     * and mimeType is always IMAGE_ or VIDEO_.
     */
    public interface Callback {
        public void onThumbnailCallback(Bitmap thumbnail, String mimeType, boolean animation);
        public void onThumbnailFailed(Bitmap thumbnail, String mimeType, boolean animation);
    }

    /**
     * MIME strings passed to the callback: VIDEO_ for video store thumbnails, IMAGE_ for
     * everything else.
     */
    public static final String IMAGE_ = "image/*";
    public static final String VIDEO_ = "video/*";

    private static final String TAG = "RCamera-ImageGetter";
    /**
     * Maximum number of queued requests. An add beyond this blocks its caller until run or cleanup
     * frees a slot.
     */
    private static final int QUEUE_LIMIT = 10;
    /**
     * Used for pruning: uri and bitmap requests are TYPE_PHOTO, and raw byte requests are
     * TYPE_BURST.
     */
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_BURST = 1;
    
    /**
     * One queued job. Which field is set decides the path in getThumbanil: data for burst bytes,
     * bmp for a ready bitmap, otherwise uri with an optional file name.
     */
    private static class GetterRequest {
        Uri uri;
        String filename;
        byte[] data;
        Bitmap bmp;
        int orientation;
        int type;
        boolean animation;
    }
    
    private Context mContext;
    private boolean mStop;
    /**
     * Uri of the latest uri or bitmap request the worker started on; byte requests leave it
     * unchanged.
     */
    private Uri mLastestUri = null;
    /**
     * Type of the most recent add call; run discards queued requests of the other type against it.
     */
    private int mActiveType = TYPE_PHOTO;
    private Callback mCallback = null;
    /**
     * Guarded by this object's monitor. The head stays in the list while it is decoded, so
     * waitDone and the size cap still count it.
     */
    private ArrayList<GetterRequest> mQueue = new ArrayList<GetterRequest>();

    /**
     * The thread starts here, so set the callback before adding requests: a request taken while
     * mCallback is null is logged and dropped.
     */
    public ImageGetter(Context context) {
        mContext = context;

        setName("thread-ImageGetter");
        
        start();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Queues a photo or video content uri. A filename lets getThumbanil try the file's EXIF
     * thumbnail first.
     */
    public void addThumbnail(Uri uri, String filename, int orientation, boolean annimation) {
        if (mContext == null) {
            Log.e(TAG, "getter, error, no context found");
            return;
        }
        GetterRequest r = new GetterRequest();
        r.uri = uri;
        r.data = null;
        r.filename = filename;
        r.orientation = orientation;
        r.animation = annimation;
        r.type = TYPE_PHOTO;
        // Set before the lock is taken, so a caller still blocked on a full queue has already
        // switched the active type.
        mActiveType = r.type;
        synchronized (this) {
            // An interrupt is only logged and the condition is checked again, so the caller keeps
            // blocking until a slot frees.
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "getter, queue", e);
                }
            }
            mQueue.add(r);
            notifyAll();
        }
    }

    /**
     * Queues raw encoded image bytes as a burst request; null data is ignored.
     */
    public void addThumbnail(byte [] data, int orientation) {
        if (data == null) {
            return;
        }
        GetterRequest r = new GetterRequest();
        r.data = data;
        r.uri = null;
        r.orientation = orientation;
        r.type = TYPE_BURST;
        mActiveType = r.type;
        synchronized (this) {
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "getter, queue", e);
                }
            }
            mQueue.add(r);
            notifyAll();
        }
    }

    /**
     * Queues a ready bitmap that is delivered unchanged, with no decoding or rotation. A null
     * bitmap is ignored, and animation must not be null because it is unboxed.
     */
    public void addThumbnail(Uri uri, Bitmap bmp, int orientation, Boolean animation) {
        if (bmp == null) {
            return;
        }
        GetterRequest r = new GetterRequest();
        r.data = null;
        r.uri = uri;
        r.bmp = bmp;
        r.orientation = orientation;
        r.animation = animation;
        r.type = TYPE_PHOTO;
        mActiveType = r.type;
        synchronized (this) {
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "getter, queue", e);
                }
            }
            mQueue.add(r);
            notifyAll();
        }
    }

    public Uri getLastestUri() {
        return mLastestUri;
    }

    /**
     * Drops every queued request and wakes blocked producers and waitDone. A request already being
     * decoded still finishes and is delivered.
     */
    public void cleanup() {
        synchronized (this) {
            mQueue.clear();
            notifyAll();
        }
    }
    
    /**
     * If the finished request's type differs from the active type, it drops requests from the head
     * until one matches. For example, [PHOTO, PHOTO, BURST] with BURST active becomes [BURST]. The
     * caller holds the lock.
     */
    private void clearNonActiveType(GetterRequest r) {
        if (mActiveType != r.type) {
            Log.v(TAG, "getter, active type changed="+ mActiveType);
            while (!mQueue.isEmpty()) {
                GetterRequest first = mQueue.get(0);
                if (mActiveType == first.type) {
                    break;
                }
                first.data = null;
                mQueue.remove(0);
            }
        }
    }
    
    /**
     * During a burst it keeps only the newest queued request, so five waiting burst frames
     * collapse to the last one and only that is decoded next. The caller holds the lock.
     */
    private void clearSameType(GetterRequest r) {
        if (TYPE_BURST == mActiveType && mActiveType == r.type
                && mQueue.size() > 1) {
            Log.v(TAG, "getter, too much same type="+ mActiveType + " size=" + mQueue.size());
            while (mQueue.size() > 1) {
                mQueue.get(0).data = null;
                mQueue.remove(0);
            }
        }
    }
    
    @Override
    public void run() {
        // Each pass takes the head under the lock and decodes it without the lock, so producers
        // can keep adding. It then removes the request and prunes.
        while (true) {
            GetterRequest request = null;
            synchronized (this) {
                if (mQueue.isEmpty()) {
                    notifyAll();
                    
                    // The loop exits only with an empty queue, after finish has set mStop.
                    if (mStop) {
                        Log.v(TAG, "getter, all done");
                        break;
                    }
                    
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    
                    // An interrupt stops the thread only with nothing queued, so finish() still
                    // drains requests added just before it.
                    if (isInterrupted() && mQueue.isEmpty()) {
                        Log.v(TAG, "getter, Interrupted");
                        break;
                    }
                    
                    continue;
                } else {
                    request = mQueue.get(0);
                }
            }
            
            getThumbanil(request);
            
            synchronized (this) {
                // Removes the finished request, unless cleanup already dropped it and the head is
                // now a newer request.
                if (!mQueue.isEmpty() && mQueue.get(0) == request) {
                    mQueue.remove(0);
                }
                
                clearNonActiveType(request);
                clearSameType(request);
                notifyAll();
            }
            
            // Once finish has set mStop, the loop ends after the current request.
            if (mStop) {
                mQueue.clear();
                break;
            }
        }
    }
    
    /**
     * Blocks until the queue is empty, including the request being decoded, because run removes
     * the head only after decoding.
     */
    public void waitDone() {
        synchronized (this) {
            while (!mQueue.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "getter, waiting exception");
                }
            }
        }
    }
    
    /**
     * Order: interrupt, wait for queued work to drain, set mStop under the lock and wake the
     * worker out of its empty-queue wait, then join. Calling this from the worker thread itself
     * would wait forever.
     */
    public void finish() {
        interrupt();
        
        waitDone();
        
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
        
        try {
            join();
        } catch (InterruptedException e) {
            Log.e(TAG, "getter, finish exception");
        }
    }
    
    /**
     * Picks one path per request: bytes go to the burst decoder, a supplied bitmap is delivered
     * directly, and a uri is matched against the image or video external content uri. A uri
     * matching neither, or with no last segment, produces no callback.
     */
    private void getThumbanil(GetterRequest request) {
        // Without a context the request is dropped, and only its byte array is released.
        if (mContext == null) {
            if (request != null) {
                request.data = null;
            }
            return;
        }
        // A missing callback also drops the request; run still removes it from the queue.
        if (request == null || mCallback == null) {
            Log.e(TAG, "getThumbanil, error, invalid input");
            return;
        }
        if (request.data != null) {
            getThumbnail(request.data, request.orientation);
            request.data = null;
            return;
        }
        if (request.bmp != null) {
            mLastestUri = request.uri;
            mCallback.onThumbnailCallback(request.bmp, IMAGE_, request.animation);
            return;
        }
        if (request.uri == null) {
            Log.e(TAG, "getThumbanil, error, no thumbnail detail found");
            return;
        }
        Bitmap bmp = null;
        String lastPath = null;
        
        Log.v(TAG, "getThumbanil, uri=" + request.uri + ", orientation=" + request.orientation);
        mLastestUri = request.uri;
        if (request.uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            lastPath = request.uri.getLastPathSegment();
            if (lastPath != null) {
                try {
                    // The EXIF thumbnail is tried first when a file path is known. The media store
                    // micro thumbnail, rotated by orientation, is the fallback.
                    if (request.filename != null) {
                        bmp = getThumbnail(request.filename, request.orientation);
                    }

                    if (bmp == null) {
                        Log.v(TAG, "getThumbanil using provider");
                        // The id comes from the last path segment, for example 42 from a uri
                        // ending in /42. A non-numeric segment makes parseInt throw, and the catch
                        // only logs it, so neither callback runs.
                        bmp = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                                Integer.parseInt(lastPath), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        bmp = rotate(bmp, request.orientation);
                    }

                    if (bmp != null) {
                        mCallback.onThumbnailCallback(bmp, IMAGE_, request.animation);
                    }else{
                        mCallback.onThumbnailFailed(bmp, IMAGE_, request.animation);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getThumbanil failed", e);
                }
            }
        }else if (request.uri.toString().contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
            lastPath = request.uri.getLastPathSegment();
            if (lastPath != null) {
                try {
                    Log.v(TAG, "getThumbanil, video getThumbnail start");
                    // Video thumbnails come only from the media store and are not rotated.
                    bmp = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                            Integer.parseInt(lastPath), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                   
                    if (bmp != null) {
                        mCallback.onThumbnailCallback(bmp, VIDEO_, request.animation);
                    }else{
                        mCallback.onThumbnailFailed(bmp, VIDEO_, request.animation);
                    }
                    
                    Log.v(TAG, "getThumbanil, video getThumbnail end");
                } catch (Exception e) {
                    Log.e(TAG, "getThumbanil failed", e);
                }
            }
        }
        
        Log.v(TAG, "getThumbanil, end");
    }
    
    /**
     * Decodes burst bytes in two passes: one reads only the bounds, the second does a sampled
     * decode. Delivery is never animated, and a null decode gives no callback at all.
     */
    private void getThumbnail(byte[] data, int orientation) {
        if (data != null) {
            long time = System.currentTimeMillis();
            // Get image's dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            
            BitmapCreater.decodeByteArray(data, 0, data.length, options);
            int w = options.outWidth;
            int h = options.outHeight;
            
            options = new BitmapFactory.Options();
            // Integer ratio of the pixel count to 640*480. For example, 2560x1920 gives 4915200 /
            // 307200 = 16, while 640x480 gives 1 and anything smaller gives 0.
            options.inSampleSize = w * h / (640 * 480);
            options.inMutable = false;
            
            Bitmap bmp = BitmapCreater.decodeByteArray(data, 0, data.length, options);
            if (bmp != null) {
                Log.v(TAG, "getThumbanil, start getting thumbnail from data"
                        + ", width=" + w + " height=" + h
                        + " bmp.width=" + bmp.getWidth() + " bmp.height=" + bmp.getHeight());
                // The result is checked again: a null here is reported through onThumbnailFailed.
                bmp = Utility.matchOrientation(bmp, orientation);
                
                Log.v(TAG, "getThumbanil, start getting thumbnail from data"
                        + ", time consumed=" + (System.currentTimeMillis() - time));
                
                if (bmp != null) {
                    mCallback.onThumbnailCallback(bmp, IMAGE_, false);
                }else{
                    mCallback.onThumbnailFailed(bmp, IMAGE_, false);
                }
            }
        }
    }

    /**
     * Decodes the EXIF thumbnail of the file at filepath.
     */
    public static Bitmap getThumbnail(String filepath, int orientation) {
        // Stays null when the path is null, the file has no readable EXIF or embedded thumbnail,
        // decoding fails or any exception is thrown. The sample size comes from
        // CameraCustomizeFeature.
        Bitmap thumbnail = null;
        if (filepath != null) {
            try {
                ExifInterface exif = Utility.getExifInterface(filepath);
                if (null == exif) {
                    Log.e(TAG, "getter, getThumbnail() -> NULL EXIF");
                } else {
                    byte[] data = exif.getThumbnail();
                    if (data != null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = CameraCustomizeFeature.getThumbnailInSampleSize();
                        opts.inMutable = false;
                        Bitmap bmp = BitmapCreater.decodeByteArray(data, 0, data.length, opts);
                        if (bmp != null) {
                            thumbnail = Utility.matchOrientation(bmp, orientation);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getThumbnail failed",e);
            }
        }
        return thumbnail;
    }

    /**
     * Rotates the source by orientation degrees about its center. A null source or a negative
     * orientation returns the input unchanged.
     */
    public static Bitmap rotate(Bitmap source, int orientation) {
        if (source == null || orientation < 0) {
            return source;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, (float) source.getWidth() * 0.5f,
                (float) source.getHeight() * 0.5f);
        
        Bitmap bmp = null;
        try {
            bmp = BitmapCreater.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // The source is recycled only when a distinct bitmap came back and the source is
            // immutable; a mutable source is left to the caller.
            if (bmp != null && source != bmp && !source.isMutable()) {
                Log.v(TAG, "rotate bmp recycle, new bmp mutable=" + bmp.isMutable());
                source.recycle();
            }else{
                Log.v(TAG, "rotate bmp recycle mutable=" + source.isMutable() 
                        + ", old bmp=" + source + ", new bmp=" + bmp);
            }
        } catch (Throwable t) {
            // Any Throwable, including out-of-memory errors, is logged, and the unrotated source
            // is returned.
            Log.w(TAG, "ImageGetter, failed to rotate thumbnail", t);
        }

        return bmp==null?source:bmp;
    }

    /**
     * Works like rotate, but preScale(1, -1) makes a vertical flip that is applied to the pixels
     * before the rotation in the matrix's mapping order.
     */
    public static Bitmap rotateAndMirror(Bitmap source, int orientation) {
        if (source == null || orientation < 0) {
            return source;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, (float) source.getWidth() * 0.5f,
                (float) source.getHeight() * 0.5f);
        matrix.preScale(1, -1);

        Bitmap bmp = null;
        try {
            bmp = BitmapCreater.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (bmp != null && source != bmp && !source.isMutable()) {
                Log.v(TAG, "rotate bmp recycle, new bmp mutable=" + bmp.isMutable());
                source.recycle();
            }else{
                Log.v(TAG, "rotate bmp recycle mutable=" + source.isMutable() 
                        + ", old bmp=" + source + ", new bmp=" + bmp);
            }
        } catch (Throwable t) {
            Log.w(TAG, "ImageGetter, failed to rotate thumbnail", t);
        }

        return bmp==null?source:bmp;
    }

    /**
     * Builds a matrix that negates x, a left-right mirror. The nine values are row-major, as
     * Matrix.setValues expects, and concatenating them onto an identity matrix leaves them
     * unchanged.
     */
    private static Matrix getMirrorMatrix() {
        float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};

        Matrix matrixMirrorY = new Matrix();
        matrixMirrorY.setValues(mirrorY);

        Matrix matrix = new Matrix();
        matrix.postConcat(matrixMirrorY);

        return matrix;
    }

}
