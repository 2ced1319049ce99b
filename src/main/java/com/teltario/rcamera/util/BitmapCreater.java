/*
 * Wraps each Android Bitmap.createBitmap, Bitmap.createScaledBitmap and BitmapFactory decode
 * overload so that an OutOfMemoryError is caught, logged and followed by a System.gc() request,
 * and the method returns null instead of throwing. Every method has the same shape: a local set to
 * null, one delegating call, and that local returned. Callers must check for null, and null can
 * come either from a failed allocation or from BitmapFactory itself returning null. Only
 * OutOfMemoryError is caught, so argument errors such as an out-of-range region still propagate to
 * the caller.
 */
package com.teltario.rcamera.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapCreater {
    /**
     * Shared by every log call below; the message text differs only between the create group and
     * the decode group, so a log line does not say which overload failed.
     */
    private static final String TAG = "RCamera-RCamera-BitmapCreater";

    /**
     * The new bitmap takes display's density; colors is read row by row and must hold at least
     * width*height values, e.g. 8 for a 4x2 bitmap.
     */
    public static Bitmap createBitmap(DisplayMetrics display, int colors[], int width, int height,
            Bitmap.Config config) {
        // Stays null when the allocation throws OutOfMemoryError, which is the only failure this
        // method turns into a null return.
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(display, colors, width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            // Only asks the runtime to collect; nothing here retries the allocation, so a caller
            // wanting a second attempt must call again.
            System.gc();
        }

        return bitmap;
    }

    /**
     * Same pixel layout as the colors/offset/stride overload below, with display's density applied
     * to the result.
     */
    public static Bitmap createBitmap(DisplayMetrics display, int colors[], int offset, int stride,
            int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(display, colors, offset, stride, width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Copies a region of source, e.g. x=10, y=20, width=100, height=50 takes pixels from (10,20)
     * through (109,69); a region outside source throws IllegalArgumentException, which is not
     * caught.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(source, x, y, width, height);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    public static Bitmap createBitmap(Bitmap src) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(src);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Blank bitmap of the given size with display's density; e.g. 100x100 in ARGB_8888 at 4 bytes
     * per pixel needs 40,000 bytes, which is what can run out.
     */
    public static Bitmap createBitmap(DisplayMetrics display, int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(display, width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Applies m to the selected region before building the result, so the output size can differ
     * from width x height; filter smooths the transformed pixels.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height,
            Matrix m, boolean filter) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Same blank-bitmap allocation as the DisplayMetrics overload, with no display density taken
     * from a DisplayMetrics.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Row r starts at colors[offset + r*stride], e.g. offset 0, stride 100, width 80, height 10
     * reads 80 values per row and skips indices 80 to 99 of each row.
     */
    public static Bitmap createBitmap(int[] colors, int offset, int stride, int width, int height,
            Bitmap.Config config) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(colors, offset, stride, width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Shorthand for the overload above with offset 0 and stride equal to width.
     */
    public static Bitmap createBitmap(int[] colors, int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(colors, width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    // createScaledBitmap
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
            boolean filter) {
        // The result is exactly dstWidth x dstHeight whatever src's aspect ratio, e.g. 400x300
        // scaled to 100x100 shrinks width by 4 and height by 3; filter selects bilinear smoothing.
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    // BitmapFactory
    public static Bitmap decodeByteArray(byte[] data, int offset, int length,
            android.graphics.BitmapFactory.Options opts) {
        // Decodes length bytes starting at data[offset]; with opts.inJustDecodeBounds set
        // BitmapFactory returns null after filling opts.outWidth and opts.outHeight, so null here
        // need not mean memory ran out.
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Same decode as the options overload, using default decoding options.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Also returns null when the file is missing or is not an image, since BitmapFactory reports
     * those cases by returning null rather than throwing.
     */
    public static Bitmap decodeFile(String pathName) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(pathName);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    public static Bitmap decodeFile(String pathName,
            android.graphics.BitmapFactory.Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fd);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * When non-null, outPadding receives the image's nine-patch padding; opts works as in
     * decodeByteArray.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding,
            android.graphics.BitmapFactory.Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Resource bitmaps are scaled to the screen density by BitmapFactory unless opts turns scaling
     * off.
     */
    public static Bitmap decodeResource(Resources res, int id,
            android.graphics.BitmapFactory.Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(res, id, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int id) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(res, id);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * value carries the resource's density, which BitmapFactory uses to decide how to scale the
     * decoded stream.
     */
    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is,
            Rect pad, android.graphics.BitmapFactory.Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * The stream is read but not closed here; the caller keeps ownership of it.
     */
    public static Bitmap decodeStream(InputStream is) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Same decode as decodeFileDescriptor with padding and options, reading from is instead.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding,
            android.graphics.BitmapFactory.Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "'factory createBitmap failed", e);
            System.gc();
        }

        return bitmap;
    }
}
