/*
 * Keeps the camera's save folder under a storage root's DCIM directory, writes captured JPEGs
 * there and registers them with MediaStore, and supplies a small thumbnail of the newest image or
 * video for the UI. Folder paths and the MediaStore bucket id are static and set by
 * updateDirectory; until it runs, addImage, getAvailableSpace and ensureOSXCompatible only log an
 * error and return. Each instance caches one thumbnail. With no bitmap and no pending reload, a
 * request reads a file holding a URI and a PNG. Later requests query MediaStore for the latest
 * entry, and storeLastThumbnailData writes the cached bitmap back to that file. The Thumbnail
 * inner class loads and rotates a MediaStore micro thumbnail on demand.
 */
package com.teltario.rcamera.thumb;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera.util.SystemProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage {
    private static final String TAG = "RCamera-ImageStorage";

    /**
     * Sentinel results of getAvailableSpace, all negative so they cannot be mistaken for a byte
     * count: PREPARING while external storage is being checked, UNAVAILABLE when storage is not
     * mounted, not writable or not initialised, and UNKNOWN_SIZE when StatFs fails.
     */
    static public final long PREPARING = -2L;
    static public final long UNAVAILABLE = -1L;
    static public final long UNKNOWN_SIZE = -3L;
    private static final String DCIM_FOLDER = "/DCIM";
    /**
     * Set together by updateDirectory and shared by every instance; they stay null until then, and
     * the static helpers check for that before touching storage.
     */
    public static String sDCIMCamera = null;
    public static String sDirectory = null;
    public static String sDirName = null;
    private static final int BUFSIZE = 4096;
    // thumbnails
    private static final int THUMB_WIDH = 48;
    private static final int THUMB_HEIGHT = 48;
    /**
     * Built once at class load from the primary external storage root, giving
     * <root>/DCIM/.thumbnails/image_last_thumb, so it does not follow later calls to
     * updateDirectory; the file holds a UTF-encoded URI followed by a PNG.
     */
    private static final String LAST_IMAGE_THUMB_PATH = getDirectoryDCIM(
            SaveTo.SAVETO_DEVICE_SDCARD)
            + "/.thumbnails/" + "image_last_thumb";
    private static final String LAST_VIDEO_THUMB_PATH = getDirectoryDCIM(
            SaveTo.SAVETO_DEVICE_SDCARD)
            + "/.thumbnails/" + "video_last_thumb";
    // thumbnails

    // bucket_id
    public static String sBucketId = null;

    /**
     * The cached bitmap and the MediaStore URI it belongs to; storeLastThumbnailData needs both
     * before it writes anything.
     */
    private Bitmap mThumb = null;
    private Uri mUri = null;
    // extra flag for update last thumbnail
    private boolean mUpdate = false;
    // when initialized, set the flag, such that won't waste time to reload
    // again
    private boolean mFromFile = false;
    /**
     * Read and set by isInitialised; updateDirectory clears it, so the next check after a storage
     * change reports uninitialised once more.
     */
    private boolean mInitialise = false;

    // fix storage path.
    public void updateDirectory(final String storagePath) {

        // A null path leaves all folder state unchanged. For example "/mnt/sdcard" gives
        // sDirectory "/mnt/sdcard/DCIM", sDCIMCamera "/mnt/sdcard/DCIM/RemoteCamera" and sDirName
        // "sdcard".
        if (storagePath != null) {
            sDirectory = new String(storagePath) + DCIM_FOLDER;
            sDCIMCamera = sDirectory + "/RemoteCamera";
            sDirName = (new File(storagePath)).getName();
            // The bucket id is the string form of the hash of the lower-cased folder path, which
            // is how MediaStore derives BUCKET_ID, so queries filtered on it match files saved
            // into sDCIMCamera.
            sBucketId = String.valueOf(sDCIMCamera.toLowerCase().hashCode());
            File nomedia = new File(sDCIMCamera);
            if (!nomedia.exists()) {
                Log.v(TAG, "dir not exist, create=" + sDCIMCamera);
                // mkdirs also creates missing parents; its result is not checked here, and
                // getAvailableSpace retries the creation and returns UNAVAILABLE if the folder is
                // still missing.
                nomedia.mkdirs();
            }
            mInitialise = false;
        }

    }

    // extra flag for update last thumbnail
    public void reloadLastThumbnail() {
        // Forces the next getLastImageThumbnail or getLastVideoThumbnail call to skip the cached
        // file and query MediaStore.
        mUpdate = true;
    }

    public boolean isThumbnailUpdated() {
        return mUpdate;
    }

    /**
     * True once a MediaStore reload has produced the cached bitmap, until storeLastThumbnailData
     * writes it successfully.
     */
    public boolean fromFile() {
        return mFromFile;
    }

    public final Uri getlastImageUri() {
        return mUri;
    }

    /**
     * The first call after construction or updateDirectory returns false and marks the state
     * initialised, so each later call returns true; the check itself is the side effect.
     */
    public boolean isInitialised() {
        boolean result;
        if (mInitialise == false) {
            mInitialise = true;
            result = false;
        } else {
            result = mInitialise;
        }
        return result;
    }

    public Bitmap getLastImageThumbnail(Context context, ContentResolver resolver) {
        return getLastImageThumbnail(context, resolver, sBucketId);
    }

    public Bitmap getLastImageThumbnail(Context context, ContentResolver resolver,
            String bucket_id) {
        // With no bitmap and no reload request, the cached file is tried first; if that fails,
        // mThumb stays null, a reload is requested and the next call goes to MediaStore.
        if ((mThumb == null) && (mUpdate == false)) {
            mThumb = initialLastThumbnail(context, LAST_IMAGE_THUMB_PATH, THUMB_WIDH, THUMB_HEIGHT);
            mUpdate = (mThumb == null);
        } else {
            if (bucket_id == null) {
                bucket_id = sBucketId;
            }
            // Reached after a failed file load or after reloadLastThumbnail; a cached bitmap with
            // no pending update is returned untouched.
            if ((mThumb == null) || (mUpdate == true)) {
                // getLatestImageUri fills slot 0 with the row id and slot 1 with the orientation;
                // the orientation then rotates the micro thumbnail, so 90 turns it a quarter turn.
                long[] id = new long[2];
                mUri = ImageStorage.getLatestImageUri(resolver, bucket_id, id, null);
                if (mUri != null) {
                    Thumbnail thumbnail = new Thumbnail(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id[0], (int)id[1]);
                    mThumb = thumbnail.getBitmap(resolver);
                    mUpdate = false;
                } else {
                    mUri = null;
                    // When no image remains, the old bitmap is recycled, so callers must not keep
                    // drawing a bitmap returned by an earlier call.
                    if (mThumb != null && !mThumb.isRecycled()) {
                        mThumb.recycle();
                    }
                    mThumb = null;
                }
                // Marks the result as coming from MediaStore and not yet saved, which lets
                // storeLastThumbnailData write it.
                mFromFile = true;
            }
        }
        return mThumb;
    }

    public static Uri getLatestImageUri(ContentResolver resolver, String bucket_id, long[] outId,
            Object[] outPath) {
        Uri uri = null;

        if (resolver == null) {
            return null;
        }

        if (bucket_id == null) {
            bucket_id = sBucketId;
        }

        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The limit query parameter asks the provider for a single row; either way, only the first
        // row is read.
        Uri query = baseUri.buildUpon().appendQueryParameter("limit", "1").build();
        String WHERE_CLAUSE = "(" + MediaStore.Images.Media.MIME_TYPE + "='image/jpeg' OR "
                + MediaStore.Images.Media.MIME_TYPE + "='image/gif' ) AND " + MediaStore.Images.Media.BUCKET_ID + "="
                + bucket_id;
        // When bucket_id is the same String object as sBucketId (a reference check, true after the
        // null fallback above), rows come newest first by date taken then id; otherwise they come
        // oldest first.
        final String orderBy = (bucket_id == sBucketId) ? "datetaken DESC,_id DESC"
                : "datetaken ASC,_id ASC";

        Cursor cursor = null;
        try {
            cursor = resolver.query(query, null, WHERE_CLAUSE, null, orderBy);
            String path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(1);
                    if (path != null) {
                        File file = new File(path);
                        // A first row whose file no longer exists on disk yields null at once, so
                        // callers treat a stale MediaStore entry as no image.
                        if (!file.exists()) {
                            cursor.close();
                            return null;
                        }
                    }
                    // outPath and outId are optional out-parameters, each filled only when it is
                    // non-null and long enough.
                    if (outPath != null && outPath.length > 0) {
                        outPath[0] = path;
                    }
                }
            }

            // The cursor goes back to the first row to read the id. outId needs at least two
            // slots, index 0 for the row id and index 1 for the orientation, which is 0 when the
            // column is absent.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int iImageId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    if (iImageId >= 0) {
                        uri = ContentUris.withAppendedId(baseUri, cursor.getLong(iImageId));
                        if (outId != null && outId.length > 1) {
                            int iOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                            outId[0] = cursor.getLong(iImageId);
                            outId[1] = (iOrientation >= 0) ? cursor.getInt(iOrientation) : 0;
                        }
                    }
                }
                // Closed and nulled here so the finally block does not close it twice; on an
                // exception the finally block closes it instead.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // Any query failure is logged and returns null, the same result as finding no image.
            Log.v(TAG, "ImageStorage, getLatestImageUri failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    public Bitmap getLastVideoThumbnail(Context context, ContentResolver resolver) {
        // Same two-step load as getLastImageThumbnail, but it uses the video cache file and always
        // queries the static sBucketId.
        if ((mThumb == null) && (mUpdate == false)) {
            mThumb = initialLastThumbnail(context, LAST_VIDEO_THUMB_PATH, THUMB_WIDH, THUMB_HEIGHT);
            mUpdate = (mThumb == null);
        } else {
            if ((mThumb == null) || (mUpdate == true)) {
                long[] id = new long[2];
                mUri = ImageStorage.getLastestVideoUri(resolver, sBucketId, id, null);
                if (mUri != null) {
                    // Video thumbnails are built with orientation 0, so they are never rotated.
                    Thumbnail thumbnail = new Thumbnail(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id[0], 0);
                    mThumb = thumbnail.getBitmap(resolver);
                    mUpdate = false;
                } else {
                    mUri = null;
                    mThumb = null;
                }
                mFromFile = true;
            }
        }
        return mThumb;
    }

    public static Uri getLastestVideoUri(ContentResolver resolver, String bucket_id, long[] outId,
            Object[] outPath) {
        Uri uri = null;

        if (resolver == null) {
            return null;
        }

        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Uri query = baseUri.buildUpon().appendQueryParameter("limit", "1").build();

        // Rows are filtered on the static sBucketId and ordered newest first.
        String WHERE_CLAUSE = "bucket_id=" + sBucketId;
        final String orderBy = "datetaken DESC,_id DESC";

        Cursor findPathCursor = null;
        try {
            findPathCursor = resolver.query(query, null, WHERE_CLAUSE, null, orderBy);

            String path = null;
            if (findPathCursor != null) {
                if (findPathCursor.moveToFirst()) {
                    path = findPathCursor.getString(1);
                    if (path != null) {
                        File file = new File(path);
                        if (!file.exists()) {
                            findPathCursor.close();
                            return null;
                        }
                    }
                    if (outPath != null && outPath.length > 0) {
                        outPath[0] = path;
                    }
                }
            }

            if (findPathCursor != null) {
                if (findPathCursor.moveToFirst()) {
                    int iId = findPathCursor.getColumnIndex(MediaStore.Video.Media._ID);
                    if (iId >= 0) {
                        uri = ContentUris.withAppendedId(baseUri, findPathCursor.getLong(iId));
                        // Only the row id is written, so one slot in outId is enough.
                        if (outId != null && outId.length > 0) {
                            outId[0] = findPathCursor.getLong(iId);
                        }
                    }
                }
                findPathCursor.close();
                findPathCursor = null;
            }
        } catch (Exception e) {
            Log.v(TAG, "ImageStorage, getLastVideoUri failed", e);
        } finally {
            if (findPathCursor != null) {
                findPathCursor.close();
            }
        }
        return uri;
    }

    public String getLastImageThumbnailPath() {
        return LAST_IMAGE_THUMB_PATH;
    }

    public String getLastVideoThumbnailPath() {
        return LAST_VIDEO_THUMB_PATH;
    }

    /**
     * Writes only when there is a live, unrecycled bitmap with a URI. A bitmap already saved, or
     * one loaded from the file, returns true without writing.
     */
    public boolean storeLastThumbnailData(String path) {
        if ((mUri == null) || (mThumb == null) || (mThumb.isRecycled() == true)) {
            return false;
        }

        if (mFromFile == false) {
            Log.v(TAG, "last Thumbnail already saved");
            return true;
        }

        FileOutputStream fs = null;
        BufferedOutputStream bs = null;
        DataOutputStream ds = null;
        try {
            // save thumbnails
            fs = new FileOutputStream(path);
            bs = new BufferedOutputStream(fs, BUFSIZE);
            ds = new DataOutputStream(bs);
            // Uses the layout initialLastThumbnail reads back: the URI as length-prefixed modified
            // UTF-8, then the bitmap as lossless PNG, where the quality value 100 has no effect.
            ds.writeUTF(mUri.toString());
            mThumb.compress(Bitmap.CompressFormat.PNG, 100, ds);
            ds.close();
        } catch (Exception e) {
            // Not saved: mFromFile stays set, so the next call writes again.
            return false;
        } finally {
            // Closing the wrapped streams again after ds.close() has no further effect;
            // closeSilently swallows any error.
            closeSilently(fs);
            closeSilently(bs);
            closeSilently(ds);
        }
        // Reached only after a successful write, so a failed write leaves the bitmap marked for
        // another attempt.
        mFromFile = false;
        return true;
    }

    /**
     * Reads the file written by storeLastThumbnailData and accepts it only when Utility.isUriValid
     * approves the stored URI; the decoded bitmap is cropped to width by height. A missing file,
     * an unreadable file or a rejected URI yields null and leaves mUri as it was.
     */
    private Bitmap initialLastThumbnail(Context context, String path, int width, int height) {
        FileInputStream fs = null;
        BufferedInputStream bs = null;
        DataInputStream ds = null;
        try {
            fs = new FileInputStream(path);
            bs = new BufferedInputStream(fs, BUFSIZE);
            ds = new DataInputStream(bs);

            // check uri
            Uri uri = Uri.parse(ds.readUTF());
            if (Utility.isUriValid(context, uri)) {
                // decodeStream continues from the bytes after the URI and returns null for data it
                // cannot decode; updateThumb passes that null through.
                Bitmap tmp = BitmapFactory.decodeStream(ds);
                mThumb = updateThumb(tmp, width, height);
                mUri = uri;
                ds.close();
            } else {
                mThumb = null;
                return null;
            }
        } catch (IOException e) {
            mThumb = null;
        } finally {
            closeSilently(fs);
            closeSilently(bs);
            closeSilently(ds);
        }
        return mThumb;
    }

    private static Bitmap updateThumb(Bitmap bmp, int width, int height) {
        if (bmp == null) {
            return null;
        }
        // extractThumbnail scales and centre-crops to exactly width by height; for example, 96 by
        // 64 becomes 48 by 48 taken from the middle 64 by 64 square.
        Bitmap cpy = ThumbnailUtils.extractThumbnail(bmp, width, height);
        return cpy;
    }

    /**
     * Used in finally blocks so a close failure never replaces the method's own result; a null
     * argument is allowed.
     */
    private static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Either holds a bitmap already decoded together with its URI, as addImage builds it, or
     * fetches a MediaStore micro thumbnail lazily from a base URI and row id.
     */
    public static class Thumbnail {
        private Bitmap mBitmap;
        private Uri mUri;

        private Uri mBaseUri;
        private long mId;

        private int mOrientation;

        private Thumbnail(Uri baseUri, long id, int orientation) {
            mBaseUri = baseUri;
            mId = id;
            mOrientation = orientation;
        }

        private Thumbnail(Uri uri, Bitmap bitmap, int orientation) {
            mUri = uri;
            mBitmap = bitmap;
            mOrientation = orientation;
        }

        /**
         * In the id-based form, the URI is built once from the base URI and the id, then cached.
         */
        public Uri getOriginalUri() {
            if (mUri == null && mBaseUri != null) {
                mUri = ContentUris.withAppendedId(mBaseUri, mId);
            }
            return mUri;
        }

        /**
         * Loads the image or video micro thumbnail only on the first call; any other base URI
         * leaves the bitmap null. Load failures are logged, and the method returns null.
         */
        public Bitmap getBitmap(ContentResolver resolver) {
            if (mBitmap == null) {
                try {
                    if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(mBaseUri)) {
                        mBitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, mId,
                                MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    } else if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(mBaseUri)) {
                        mBitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, mId,
                                MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "image getThumbnail failed");
                }
            }

            // The decoded bitmap is always upright. We use mOrientation to
            // indicate if bitmap should be rotated or not.
            if (mBitmap != null && mOrientation != 0) {
                Matrix m = new Matrix();
                // Rotates about the centre with filtering; for example, 90 degrees on a 96 by 64
                // bitmap gives 64 by 96.
                m.setRotate(mOrientation, mBitmap.getWidth() * 0.5f, mBitmap.getHeight() * 0.5f);
                // Cleared before rotating, so a second call never rotates again, even if this
                // attempt fails.
                mOrientation = 0;
                try {
                    Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                            mBitmap.getHeight(), m, true);
                    // The source is recycled only after the rotated copy exists; if createBitmap
                    // throws, the upright original is kept and returned.
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                    mBitmap = b;
                } catch (Throwable t) {
                    Log.w(TAG, "Failed to rotate thumbnail", t);
                }
            }
            return mBitmap;
        }
    }

    public enum SaveTo {
        SAVETO_DEVICE_SDCARD, SAVETO_MICRO_CARD
    }

    /**
     * Requires updateDirectory first. It writes the JPEG to <sDCIMCamera>/<title>.jpg, replacing
     * any file of that name, then inserts a MediaStore row; any failure returns null.
     */
    public static Thumbnail addImage(ContentResolver resolver, String title, long date,
            Location location, byte[] jpeg) {

        if (sDCIMCamera == null) {
            Log.e(TAG, "error, storage is not yet initialised");
            return null;
        }
        // Save the image.
        String path = sDCIMCamera + '/' + title + ".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write image", e);
            return null;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        // Get the orientation
        int orientation = Utility.getExifOrientationFromJpegByteArray(jpeg);
        // Insert into MediaStore.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The EXIF orientation is stored so getLatestImageUri can later report how to rotate this
        // image.
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);

        // Latitude and longitude are added only when a location is given.
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e(TAG, "Failed to write MediaStore");
            return null;
        }

        // Decode a scaled-down version for thumbnail.
        int THUMBNAIL_TARGET_SHRINK = 16;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 16 keeps one pixel in sixteen along each side; for example, a 4000 by
        // 3000 JPEG decodes to about 250 by 188, which keeps the thumbnail cheap.
        options.inSampleSize = THUMBNAIL_TARGET_SHRINK;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            Log.e(TAG, "Failed to create thumbnail");
            return null;
        }
        // The bitmap is still unrotated; Thumbnail.getBitmap applies the EXIF orientation on first
        // use.
        return new Thumbnail(uri, bitmap, orientation);
    }

    /**
     * Creates the folder if it is missing, then reports the free bytes on its filesystem or one of
     * the negative sentinels.
     */
    public static long getAvailableSpace() {
        if (sDCIMCamera == null) {
            Log.e(TAG, "error, storage is not yet initialised");
            return UNAVAILABLE;
        }
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(sDCIMCamera);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNAVAILABLE;
        }
        try {
            StatFs stat = new StatFs(sDCIMCamera);
            // The product is computed as a long because the block size is cast first: 1,000,000
            // blocks of 4096 bytes is 4,096,000,000, which is beyond the int range.
            return stat.getAvailableBlocks() * (long)stat.getBlockSize();
        } catch (Exception e) {
            Log.e(TAG, "Fail to access external storage", e);
        }
        return UNKNOWN_SIZE;
    }

    /**
     * Creates DCIM/100ANDRO under the current storage root if it is missing; a failure is only
     * logged.
     */
    public static void ensureOSXCompatible() {

        if (sDirectory == null) {
            Log.e(TAG, "error, storage is not yet initialised");
            return;
        }
        File nnnAAAAA = new File(sDirectory, "100ANDRO");
        if (!(nnnAAAAA.exists() || nnnAAAAA.mkdirs())) {
            Log.e(TAG, "Failed to create " + nnnAAAAA.getPath());
        }
    }

    /**
     * Returns <root>/DCIM for the chosen store. The micro card gives null when no mount point
     * directory exists, and every other value uses the primary external storage root.
     */
    public static final String getDirectoryDCIM(SaveTo store) {
        String root = null;
        switch (store) {
        case SAVETO_MICRO_CARD:
            root = null;
            if (getMountedPointMicroSD() != null) {
                root = getMountedPointMicroSD() + DCIM_FOLDER;
            }
            break;

        default:
            root = Environment.getExternalStorageDirectory().toString() + DCIM_FOLDER;
        }

        return root;
    }

    /**
     * The mount point comes from a system property with a fixed default and is returned only when
     * it names an existing directory; lookup errors are logged and return null.
     */
    private static String getMountedPointMicroSD() {
        String mountpoint = null;
        try {
            mountpoint = SystemProperties.get("ro.epad.mount_point.microsd",
                    "/Removable/MicroSD");
            if (mountpoint != null) {
                File dir = new File(mountpoint);
                if (dir != null && dir.isDirectory()) {
                    return mountpoint;
                }
            } else {
                Log.v(TAG, "no micro sd found");
            }
        } catch (Exception nosupport) {
            Log.v(TAG, "no support micro sd\n" + nosupport);
        }
        return null;
    }

}
