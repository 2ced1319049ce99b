/*
 * Collects static helpers for a camera app. It defines the shared action and key strings and the
 * Handler message codes, does the orientation math for camera preview and capture, saves JPEG
 * bytes and parses their EXIF orientation, decodes, scales and rotates bitmaps, and checks runtime
 * permissions. The byte-array and file getBitmap overloads decode with a coarse sample size
 * derived from targetSize. The int-array overload wraps raw pixels instead. All of them then
 * funnel into the Bitmap overload, which shrinks the longer side to targetSize and, for a positive
 * angle, rotates through matchOrientation. The permission helpers all walk the shared
 * requirePermissions array.
 */
package com.teltario.rcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.teltario.rcamera.util.BitmapCreater;
import com.teltario.rcamera2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Utility {
	/**
	 * RCAMERATAG is declared further down, but as a static final String built from a literal it is
	 * a compile-time constant, so this concatenation is folded and never sees null.
	 */
	private static final String TAG = Utility.RCAMERATAG + "Utility";

	//commands to keep sync between master & slave
	public static final String ACTION_REQUEST_SYNC = "action_request_sync";
	public static final String ACTION_CHANGE_MODE = "action_change_mode";
	public static final String ACTION_COUNT_DOWN = "action_count_down";
	public static final String ACTION_ZOOMING_STOP = "action_zooming_stop";
	public static final String ACTION_ZOOM_IN = "action_zoom_in";
	public static final String ACTION_ZOOM_OUT = "action_zoom_out";
	public static final String ACTION_ZOOM_IN_PRESSED = "action_zoom_in_pressed";
	public static final String ACTION_ZOOM_OUT_PRESSED = "action_zoom_out_pressed";
	public static final String ACTION_CAPTURE = "action_capture";
    public static final String ACTION_START_APP = "action_start_app";
    public static final String ACTION_FINISH_APP = "action_finish_app";
    public static final String ACTION_GET_DEV_INFO = "action_get_dev_info";
    public static final String ACK_GET_DEV_INFO = "ack_get_device_info";

	//constants for key & value to keep sync
	public static final String KEY_CHANGE_MODE = "key_change_mode";
	public static final int VALUE_CHANGE_MODE_PICTURE = 0;
	public static final int VALUE_CHANGE_MODE_VIDEO = 1;

	public static final String KEY_COUNT_DOWN = "key_count_down";
	public static final int VALUE_COUNT_DOWN_OFF = 0;
	public static final int VALUE_COUNT_DOWN_5_SEC = 5;

	/**
	 * Gates checkSelfPermission in hasPermission; below M every permission is reported as granted.
	 */
	public static final boolean AT_LEAST_M =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	public static final String RCAMERATAG = "RCamera-";

	//for device info
	public static final String KEY_DEV_INFO = "key_dev_info";

	/**
	 * Kept distinct from the other MSG_ codes below (1, 2, 3, 4, 7), since they share the
	 * Message.what space.
	 */
	public static final int MSG_ENABLE_CAMERA_VIDEO_SOUND = 8;

	/**
	 * Reads the current configuration, so it changes as the device turns; for the natural
	 * orientation use getDeviceDefaultOrientation.
	 */
	public static boolean isActivityLandscape(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	/**
	 * screenLayout packs several fields, so the size bits are masked out before comparing.
	 */
	public static boolean isScreenXlarge(Context context) {
		return (context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	// return value : ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT
	public static int getDeviceDefaultOrientation(Context context) {

		// Derives the natural orientation by comparing the current display rotation with the
		// current configuration orientation.
		WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = context.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();
		// if the device's natural orientation is landscape or if the device
		// is square:
		int result = Configuration.ORIENTATION_LANDSCAPE;
		// An upright rotation (0 or 180) seen as landscape, or a sideways rotation (90 or 270)
		// seen as portrait, means the natural orientation is landscape; a phone turned sideways
		// reports ROTATION_90 with LANDSCAPE and so yields PORTRAIT.
		if( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
						config.orientation == Configuration.ORIENTATION_PORTRAIT) ) {
			Log.d(TAG, "Configuration.ORIENTATION_LANDSCAPE");
			result = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			Log.d(TAG, "Configuration.ORIENTATION_PORTRAIT");
			result = Configuration.ORIENTATION_PORTRAIT;
		}
		return result;
	}

	public static int calculateCameraDisplayOrientation(Context context, CameraInfo info){
		WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int result = 0;
		// Any rotation value outside the four cases leaves degrees at 0.
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		// Example: a back camera with orientation 90 on a display rotated 90 gives (90-90+360)%360
		// = 0, and a front camera with orientation 270 at rotation 0 gives 270, then (360-270)%360
		// = 90.
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * currentOrientation is a device angle in degrees and should lie in 0..359, so that the +360
	 * keeps the front-camera result non-negative. Example: a back sensor at 90 with the device at
	 * 270 gives 0, and a front sensor at 270 with the device at 90 gives 180.
	 */
	public static int calculateCameraCaptureOrientation(int currentOrientation, CameraInfo info){
		int rotation = 0;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			rotation = (info.orientation - currentOrientation + 360) % 360;
		} else {  // back-facing
			rotation = (info.orientation + currentOrientation) % 360;
		}
		return rotation;
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}



	/**
	 * Writes the raw bytes under filename in the public Pictures directory and returns the
	 * absolute path. It returns null when storage is not mounted, the directory cannot be made, or
	 * the write throws. data must be non-null, because the first log already reads its length.
	 */
	public static String saveImageToFile(Context context, byte[] data, String filename) {
		Log.d(TAG, "saveImageToFile data length=" + data.length + ", filename=" + filename);
		boolean ok = false;
		String path = null;
		if(isExternalStorageWritable()) {
			// Get the directory for the user's public pictures directory.
			File path2 = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			// mkdirs returns false when the directory already exists, so isDirectory separates
			// "already there" from a real failure.
			if (!path2.mkdirs() && !path2.isDirectory()) {
				Log.e(TAG, "saveImageToFile dir does not exists and can not be created.");
			} else {
				File file = new File(path2, filename);
				FileOutputStream os = null;
				try {
					// An existing file with the same name is truncated and overwritten.
					os = new FileOutputStream(file);
					os.write(data, 0, data.length);
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "saveImageToFile " + e.getMessage());
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							Log.e(TAG, "saveImageToFile " + e.getMessage());
						}
					}
				}
				// ok is set only after the full write, so a failure in close afterwards is logged
				// but still counts as saved, and the media scanner is asked to index the file as
				// image/jpeg.
				if(ok) {
					MediaScannerConnection.scanFile(context,
							new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
					path = file.getAbsolutePath();
				}
			}
		} else {
			Log.e(TAG, "saveImageToFile ExternalStorageWritable not mounted.");
		}
		return path;
	}

	public static Bitmap createBitmapByByteArray(byte[] data, int new_width, int new_height) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth/outHeight and allocates no
		// pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		int alterSample = calculateInSampleSize(opts.outWidth, opts.outHeight, new_width, new_height);

		// Decode bitmap with inSampleSize set
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = alterSample;

		float scaleFactor = calculateScaleFactor(opts.outWidth, opts.outHeight, new_width, new_height);
		opts.outWidth *= scaleFactor;
		opts.outHeight *= scaleFactor;

		Bitmap newB = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		return newB;
	}

	/**
	 * Raises the sample size one step at a time while the summed signed width+height error against
	 * the target keeps shrinking. It returns 1 when the raw size already fits both targets.
	 * Example: 4000x3000 to 1000x750 gives an error of 5250 at 1, 1750 at 2, 583 at 3 and 0 at 4;
	 * at 5 the error is |(-200)+(-150)| = 350, which is not smaller, so the result is 4.
	 */
	public static int calculateInSampleSize(int width, int height, int dstWidth, int dstHeight) {
		// Raw height and width of image
		final int rawHeight = height;
		final int rawWidth = width;
		int inSampleSize = 1;

		if (rawHeight > dstHeight || rawWidth > dstWidth) {
			// grow the sample size while it brings the combined size difference closer to zero
			int diff = Math.abs((rawHeight / inSampleSize - dstHeight)
					+ (rawWidth / inSampleSize - dstWidth));
			// Terminates because once inSampleSize exceeds both raw sides, the quotients stop
			// changing, nextDiff equals diff, and the loop breaks.
			while (true) {
				int nextDiff = Math.abs((rawHeight / (inSampleSize + 1) - dstHeight)
						+ (rawWidth / (inSampleSize + 1) - dstWidth));
				if (nextDiff >= diff)
					break;
				diff = nextDiff;
				inSampleSize++;
			}

		}

		return inSampleSize;
	}

	/**
	 * Returns the smaller of the two ratios, so the scaled image fits inside the target with its
	 * aspect kept; 4000x3000 into 1000x1000 gives min(0.25, 0.333) = 0.25. A zero raw side yields
	 * Infinity or NaN from float division rather than an exception.
	 */
	public static float calculateScaleFactor(int width, int height, int dstWidth, int dstHeight) {
		// Raw height and width of image
		final int rawHeight = height;
		final int rawWidth = width;

		float scale = 1.0f;
		float scale2 = 1.0f;
		scale = (float) dstWidth / rawWidth;
		scale2 = (float) dstHeight / rawHeight;

		return scale < scale2 ? scale : scale2;
	}

	public static int getExifOrientation(ExifInterface exif){
		int exif_orientation = 0;
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		// Mirrored or transposed orientations and a missing tag fall to default and give 0.
		switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_90:
				exif_orientation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				exif_orientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				exif_orientation = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				exif_orientation = 0;
				break;
			default:
				break;
		}
		return exif_orientation;
	}

    /**
     * Reads the rotation in degrees straight from JPEG bytes without a file. It first walks the
     * marker segments to the metadata segment, then reads its byte-order header and the first
     * directory's 12-byte entries to find tag 0x0112. It returns 0 for null input, malformed data,
     * an unsupported value or no tag.
     */
    public static int getExifOrientationFromJpegByteArray(final byte[] jpeg) {
        int orientation = 0;
        if (jpeg != null) {
            int offset = 0;
            int length = 0;
            // Each segment must start with a 0xFF byte, which the offset++ in the condition
            // consumes; the +3 keeps room for the marker and the two-byte length.
            while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
                int marker = jpeg[offset] & 0xFF;
                // Repeated 0xFF fill bytes are skipped one at a time without treating them as
                // markers.
                if (marker == 0xFF) {
                    continue;
                }
                offset++;
                // Markers 0xD8 and 0x01 have no length field, so only the marker byte is stepped
                // over; 0xD9 and 0xDA end the walk.
                if (marker == 0xD8 || marker == 0x01) {
                    continue;
                }
                if (marker == 0xD9 || marker == 0xDA) {
                    break;
                }
                // offset += length skips from the length field itself, so the big-endian length
                // includes its own two bytes. Anything under 2, or running past the array end, is
                // rejected.
                length = pack(jpeg, offset, 2, false);
                if (length < 2 || offset + length > jpeg.length) {
                    Log.e(TAG, "Invalid length");
                    return orientation;
                }
                // Needs a 0xE1 segment whose next 4 bytes match 0x45786966, followed by two zero
                // bytes. offset then points at its byte-order header and length counts the bytes
                // left in the segment.
                if (marker == 0xE1 && length >= 8 &&
                        pack(jpeg, offset + 2, 4, false) == 0x45786966 &&
                        pack(jpeg, offset + 6, 2, false) == 0) {
                    offset += 8;
                    length -= 8;
                    break;
                }
                offset += length;
                length = 0;
            }
            // length is non-zero here only when the loop broke at the matching segment; every
            // skipped segment resets it to 0.
            if (length > 8) {
                int tag = pack(jpeg, offset, 4, false);
                if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                    Log.e(TAG, "Invalid byte order");
                    return orientation;
                }
                boolean littleEndian = (tag == 0x49492A00);

                // The 4-byte value is the directory offset from the header start, plus 2 to step
                // over the entry-count field. It must be at least 10, because the 8-byte header
                // comes first. Example: little-endian offset 8 gives count 10, so entries start 10
                // bytes in and the entry count sits at byte 8.
                int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
                if (count < 10 || count > length) {
                    Log.e(TAG, "Invalid offset");
                    return orientation;
                }
                offset += count;
                length -= count;

                // Re-reads the 2-byte entry count just before the first entry; the loop also stops
                // once fewer than 12 bytes remain.
                count = pack(jpeg, offset - 2, 2, littleEndian);
                while (count-- > 0 && length >= 12) {
                    tag = pack(jpeg, offset, 2, littleEndian);
                    if (tag == 0x0112) {
                        // The entry's value field sits 8 bytes into the 12-byte entry; values 1,
                        // 3, 6 and 8 map to 0, 180, 90 and 270 degrees.
                        int orientationValue = pack(jpeg, offset + 8, 2, littleEndian);
                        switch (orientationValue) {
                            case 1: orientation = 0; break;
                            case 3: orientation =  180; break;
                            case 6: orientation =  90; break;
                            case 8: orientation =  270; break;
                            default : Log.i(TAG, "Unsupported orientation"); break;
                        }
                        return orientation;
                    }
                    offset += 12;
                    length -= 12;
                }
                Log.i(TAG, "Orientation not found");
            } else {
                Log.i(TAG, "Orientation not found");
            }
        }
        return orientation;
    }

    /**
     * Builds an int from length bytes, most significant first. In little-endian mode it starts at
     * the last byte and walks backwards; for example, bytes 2A 00 read little-endian over 2 bytes
     * give 0x002A. There are no bounds checks, so callers keep offset+length inside the array, and
     * a 4-byte value with the top bit set comes out negative.
     */
    private static int pack(byte[] bytes, int offset, int length,
                            boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
    
    public static Message generateMessage(Object obj, int arg1, int arg2, int what){
		// Message.obtain() takes a message from the shared pool instead of allocating one.
		Message msg = Message.obtain();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		msg. what = what;

		return msg;
	}

	public static Message generateEmptyMessage(int what){
		Message msg = Message.obtain();
		msg. what = what;

		return msg;
	}

	public static final int MSG_UPDATE_RECORD_TIME = 1;
	public static final int MSG_INFO_CLOSE_APP = 2;
	public static final int MSG_RETRY_START_APP = 3;
    public static final int MSG_FINISH_APP = 4;
	public static final int RETRY_START_APP_INTERVAL = 1000; // Retry every 1000 mili-sec
    public static final String MSG_KEY_FINISH_APP = "msg_key_finish_app";
	public static final int MSG_UPDATE_GALLEERY_ICON = 7;

	/**
	 * Example: 1920x1080 is about 1.78 and returns true, while 1280x800 is exactly 1.6 and returns
	 * false, since the comparison is strict.
	 */
	public static boolean isNeedFullScreen(int width, int height) {
		float ratio = (float) width / (float) height;
		return (ratio > 1.6f);
	}

	/**
	 * Seconds per hour and per minute, used to split the duration.
	 */
	private static int sHOUR = 60 * 60;
	private static int sMIN = 60;
	/**
	 * duration is in milliseconds and is truncated to whole seconds; 3,725,000 ms becomes 3725 s
	 * and formats as 01:02:05. Hours never wrap, so 100 or more simply widens the field.
	 */
	public static String formatRecordingTimeString (long duration) {
		int duration_sec = (int)(duration / 1000);
		int hour = duration_sec / sHOUR;
		int min = (duration_sec % sHOUR) / sMIN;
		int sec = (duration_sec % 60) ;
		String time = String.format("%02d:%02d:%02d",hour, min, sec);
		return time;
	}
	
	public static RelativeLayout getUIRootLayout(Activity app) {
		// The cast assumes the view with that id is a RelativeLayout.
		return (app == null) ? null : (RelativeLayout) app.findViewById(R.id.main_relative_layout);
	}

	/**
	 * Returns true only when the content resolver opens the URI for reading; the descriptor is
	 * closed at once. Only IOException is caught, so a SecurityException still propagates.
	 */
	public static boolean isUriValid(Context context, Uri uri) {
		boolean ok = false;
		if(uri != null){
			try {
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd == null) {
					Log.e(TAG, "Fail to open URI. URI=" + uri);
				} else {
					pfd.close();
					ok = true;
				}
			} catch (IOException ignored) {

			}
		}
		return ok;
	}

	public static boolean isDefaultOrientationLandscape(Activity activity){
		return getDeviceDefaultOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
	}

    /**
     * Parses "left,top,right,bottom", each item optionally suffixed with px or dp, into a Rect; dp
     * values are multiplied by display density and truncated. Example: "8dp,4px,0,2" at density
     * 2.0 gives Rect(16,4,0,2). It returns null for null or empty input or fewer than four items,
     * and ignores extra items. Items are not trimmed, so a space after a comma or any non-numeric
     * text throws NumberFormatException.
     */
    public static Rect trancatePadding (String stringRect, Context context) {
        Rect padding = null;

        if (stringRect != null && stringRect.length() != 0) {
            String[] list = stringRect.split(",");

            int[] value = new int[4];
            if (list.length >= 4) {

                for (int i = 0; i < 4; i++) {

                    int len = list[i].length();
                    // Only items longer than two characters can carry a suffix, so a short value
                    // like "12" is parsed whole.
                    if (len > 2) {
                        String unit = list[i].substring(len-2);

                        if (unit.equalsIgnoreCase("px")) {
                            value[i] = Integer.valueOf(list[i].substring(0, len-2));

                        } else if (unit.equalsIgnoreCase("dp")) {

                            DisplayMetrics metrics = new DisplayMetrics();
                            float density = context.getResources().getDisplayMetrics().density;
                            value[i] = (int) (Integer.valueOf(list[i].substring(0,len-2)) * density);
                        } else {
                            value[i] = Integer.valueOf(list[i]);
                        }


                    } else {
                        value[i] = Integer.valueOf(list[i]);
                    }
                }

                padding = new Rect(value[0], value[1], value[2], value[3]);
            }

        }
        return padding;

    }

    /**
     * Defaults to a centred square crop.
     */
    public static Bitmap matchOrientation(Bitmap bmp, int orientation) {
        return matchOrientation(bmp, orientation, true);
    }
	/**
	 * When isSquare is set, it centre-crops to a square first; 4000x3000 gives x=500 and a
	 * 3000x3000 crop. It then rotates by orientation degrees about the crop's centre, and a
	 * negative orientation skips the matrix.
	 */
	public static Bitmap matchOrientation(Bitmap bmp, int orientation, boolean isSquare) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int x = 0;
        int y = 0;

        if (isSquare) {
            if (width > height) {
                x =  (width-height)/2;
                width = height;
            } else {
                y = (height-width)/2;
                height = width;
            }
        }

        Matrix m = null;
		if(orientation >= 0){
            m = new Matrix();
            m.setRotate(orientation , (float) width * 0.5f, (float) height * 0.5f);
        }
        Bitmap thumBmp = BitmapCreater.createBitmap(bmp, x, y, width, height, m, true);

        //recycle the source bitmap once a new one was created
		if(thumBmp != null && bmp != thumBmp && !bmp.isMutable()) {
			Log.v(TAG, "matchOrientation bmp recycle , new bmp mutable=" + thumBmp.isMutable());
			bmp.recycle();
		} else {
			Log.v(TAG, "matchOrientation bmp recycle mutable=" + bmp.isMutable() + ", old bmp=" + bmp + ", new bmp=" + thumBmp);
		}

		// If creation yields null, the original bitmap is returned unchanged.
		if(thumBmp == null)
			thumBmp = bmp;

		return thumBmp;
	}

	/**
	 * Passes orientation 0, which the Bitmap overload treats as no rotation, since it rotates only
	 * for positive values.
	 */
	public static Bitmap getBitmap(byte[] data, int targetSize, float zoomLevel){
		return getBitmap(data, targetSize, zoomLevel, 0);
	}
	/**
	 * Decodes in two passes. The first reads only the bounds; the second decodes with sample size
	 * originalSize / targetSize, floored, so a 4000-pixel side with target 1000 gives 4 and 1500
	 * gives 1. The Bitmap overload then does the exact resize. targetSize must be positive, or the
	 * division throws.
	 */
	public static Bitmap getBitmap(byte[] data, int targetSize, float zoomLevel, int exifOrientation) {
		if (data == null) { // for NULL guard
			return null;
		}
		Options bounds = new Options();
		bounds.inJustDecodeBounds = true;
		BitmapCreater.decodeByteArray(data, 0, data.length, bounds);
		int originalSize = Math.max(bounds.outWidth, bounds.outHeight);
		if (originalSize > targetSize) {//decode scale
			bounds.inSampleSize = originalSize / targetSize;
		} else {
			bounds.inSampleSize = 1;
		}

		bounds.inJustDecodeBounds = false;
		bounds.outWidth = 0;
		bounds.outHeight = 0;
		Bitmap bitmap = BitmapCreater.decodeByteArray(data, 0, data.length, bounds);

		Bitmap bmp = getBitmap(bitmap, targetSize, zoomLevel, exifOrientation);

		return bmp;
	}

	/**
	 * Wraps a pixel array of the given size as an ARGB_8888 bitmap and scales it to targetSize; it
	 * never rotates.
	 */
	public static Bitmap getBitmap(int[] data, int mImageWidth, int mImageHeight, int targetSize, float zoomLevel) {
		if (data == null) { // for NULL guard
			return null;
		}

		Options bounds = new Options();
		int originalSize = Math.max(mImageWidth, mImageHeight);
		if (originalSize > targetSize) {//decode scale
			bounds.inSampleSize = originalSize / targetSize;
		} else {
			bounds.inSampleSize = 1;
		}

		bounds.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapCreater.createBitmap(data, mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
		Bitmap bmp = getBitmap(bitmap, targetSize, zoomLevel, 0);

		return bmp;
	}

	/**
	 * Shrinks the bitmap so its longer side equals targetSize, keeping the aspect ratio and
	 * rounding; 1333x1000 with target 1000 scales by 0.75 to 1000x750. A bitmap already within the
	 * limit keeps its size, and null passes through.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int targetSize, float zoomLevel, int exifOrientation) {
		if (bitmap != null) {
			int bWidth = bitmap.getWidth(); // bitmap width
			int bHeight = bitmap.getHeight(); // bitmap height

			int length = targetSize;
			int oLength = Math.max(bWidth, bHeight); //orignal bitmap length
			if(oLength > length){
				float scale= length * 1.0f / oLength;//final bitmap scale
				int DstWidth = Math.round(bWidth * scale);
				int DstHeight = Math.round(bHeight * scale);
				bitmap = Bitmap.createScaledBitmap(bitmap, DstWidth,
						DstHeight, true);
			}

			// Rotation skips the square crop, so the full frame is kept.
			if(exifOrientation > 0) {
				bitmap = matchOrientation(bitmap, exifOrientation, false);
			}
		}
		return bitmap;
	}

	/**
	 * Opening and closing a stream first makes an unreadable or missing path fail here. Any
	 * exception is logged and yields null.
	 */
	public static ExifInterface getExifInterface(String filePath) {
		ExifInterface exif = null;
		try {
			FileInputStream fis = new FileInputStream(filePath);
			if (fis != null) {
				fis.close();
				exif = new ExifInterface(filePath);
			}
		} catch (Exception e) {
			exif = null;
			Log.e(TAG,"Utility::getExifInterface(): " +
					(e.getMessage() != null ? e.getMessage() : "Error"));
		}

		return exif;
	}

	public static Bitmap getBitmap(String filepath, int targetSize, float zoomLevel) {
		return getBitmap(filepath, targetSize, zoomLevel, 0);
	}
	/**
	 * Same two-pass decode as the byte-array overload, reading from a file. On an exception,
	 * whatever bitmap was decoded so far, possibly null, is returned.
	 */
	public static Bitmap getBitmap(String filepath, int targetSize, float zoomLevel, int exifOrientation) {
		Bitmap bitmap = null;

		if (filepath != null) {
			try {
				Options bounds = new Options();
				bounds.inJustDecodeBounds = true;
				BitmapCreater.decodeFile(filepath, bounds);
				int originalSize = Math.max(bounds.outWidth, bounds.outHeight);
				if (originalSize > targetSize) { //decode scale
					bounds.inSampleSize = originalSize / targetSize;
				} else {
					bounds.inSampleSize = 1;
				}

				bounds.inJustDecodeBounds = false;
				bounds.outWidth = 0;
				bounds.outHeight = 0;
				bitmap = BitmapCreater.decodeFile(filepath, bounds);
				bitmap = getBitmap(bitmap, targetSize, zoomLevel, exifOrientation);
			}catch (Exception e){
                Log.v("RCamera-Utility", "utility getBitmap failed", e);

			}
		}
		return bitmap;
	}

	/////////////////////runtime permission for >= M///////////////
	public static final String[] requirePermissions = new String[] {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
	};

	public static boolean hasRequiredPermissions(Context applicationContext){
		boolean hasRequirePermissions = true;

		// Stops at the first permission not granted.
		for(String p:requirePermissions){
			if(!hasPermission(applicationContext, p)){
				hasRequirePermissions = false;
				break;
			}
		}

		return hasRequirePermissions;
	}

	public static boolean hasPermission(Context applicationContext, String permission){
		boolean granted = true;

		if(AT_LEAST_M) {
			int permissionState = applicationContext.checkSelfPermission(permission);
			if(permissionState != PackageManager.PERMISSION_GRANTED){
				granted = false;
			}
		}

		return granted;
	}

	/**
	 * Returns an empty array when everything is granted, which is always the case below M.
	 */
	public static String[] getMissingPermissions(Context applicationContext) {
		ArrayList<String> missingList = new ArrayList<String>();
		for(String permission : requirePermissions) {
			if(!hasPermission(applicationContext, permission)) {
				missingList.add(permission);
			}
		}
		String[] missingArray = new String[missingList.size()];
		missingList.toArray(missingArray);
		return missingArray;
	}

	/**
	 * Counts the missing permissions for which the rationale should not be shown. It returns true
	 * when that holds for all of them or for none, and false for a mix. With nothing missing, len
	 * and count are both 0, so it returns true.
	 */
	public static boolean shouldShowRequestlastPermissionDailog(Activity app) {
		int len = 0, count = 0;
		for(String permission : getMissingPermissions(app)) {
			len++;
			if(app != null){
				if(!app.shouldShowRequestPermissionRationale(permission)) {
					count++;
				}
			}
		}
		return (count == len || count == 0);
	}

}
