/*
 * Stand-in for the phone's camera hardware (not part of the app): README, "Stand-ins".
 * A Robolectric shadow, registered in robolectric.properties, that does the device's part where
 * Robolectric's own ShadowCamera does not: a back camera with a flash and a front one without, their video profiles, zoom parameters, focusing, a camera held by another app, and a JPEG
 * of the picture size, with the rotation and GPS of the parameters in its EXIF, for takePicture.
 */
package com.teltario.rcamera.device;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    public static final int MAX_ZOOM = 30;

    private static Camera sOpened;
    private static int sInUse = -1;

    /** From now on another app holds this camera (-1: none), so opening it fails. */
    public static void setInUse(int cameraId) {
        sInUse = cameraId;
    }

    /** The camera the app opened last, for the tests to look at. */
    public static Camera opened() {
        return sOpened;
    }

    private static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(id, info);
            // QVGA only, a size whose frames the media framework stand-in hands back unscaled.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    1000000, 30, 320, 240, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        addCameras();
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        addCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        addCameras();
        if (cameraId == sInUse) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        StringBuilder ratios = new StringBuilder("100");
        for (int i = 1; i <= MAX_ZOOM; i++) {
            ratios.append(',').append(100 + i * 10);
        }
        parameters.set("zoom-supported", "true");
        parameters.set("smooth-zoom-supported", "false");
        parameters.set("max-zoom", MAX_ZOOM);
        parameters.set("zoom-ratios", ratios.toString());
        if (cameraId != 0) {
            parameters.remove("flash-mode-values");
            parameters.remove("flash-mode");
        } else if (parameters.get("flash-mode-values") == null) {
            parameters.set("flash-mode-values", "off,auto,on,torch");
            parameters.set("flash-mode", "off");
        }
        if (parameters.get("zoom") == null) {
            parameters.set("zoom", 0);
        }
        camera.setParameters(parameters);
        sOpened = camera;
        return camera;
    }

    /** Focusing succeeds at once. */
    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                invokeAutoFocusCallback(true, realCamera);
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final Camera camera = realCamera;
        final byte[] data = jpegOf(camera.getParameters());
        stopPreview();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                // This device has no raw or postview image, so those callbacks are not called.
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }

    @RealObject
    private Camera realCamera;

    /** A grey picture of the parameters' picture size. */
    static byte[] jpegOf(Camera.Parameters parameters) {
        Camera.Size size = parameters.getPictureSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, size.width, size.height);
        g.dispose();
        try {
            File file = File.createTempFile("picture", ".jpg");
            try {
                ImageIO.write(image, "jpg", file);
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(
                        parameters.get("rotation") == null ? 0 : parameters.getInt("rotation"))));
                String latitude = parameters.get("gps-latitude");
                String longitude = parameters.get("gps-longitude");
                if (latitude != null && longitude != null) {
                    double lat = Double.parseDouble(latitude);
                    double lon = Double.parseDouble(longitude);
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(lat));
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(lon));
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
                }
                exif.saveAttributes();
                return Files.readAllBytes(file.toPath());
            } finally {
                file.delete();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Degrees, minutes and seconds, as EXIF writes a coordinate. */
    private static String rational(double coordinate) {
        coordinate = Math.abs(coordinate);
        int degrees = (int) coordinate;
        int minutes = (int) ((coordinate - degrees) * 60);
        long milliSeconds = Math.round(((coordinate - degrees) * 60 - minutes) * 60000);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }

    private static int exifOrientation(int rotation) {
        switch (rotation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
