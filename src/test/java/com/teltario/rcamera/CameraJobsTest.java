/*
 * Robolectric tests that drive the camera activity as a user would, with clicks and synthetic
 * touch events. They check the results through content descriptions and visibility, the files in
 * ImageStorage.sDCIMCamera, the parameters of CameraDevice.opened(), the messages counted by
 * CameraScreen.sent and the activity's analytics hits. setUp resets CameraScreen and opens a new
 * activity for each test, and tearDown closes whichever controller is current.
 */
package com.teltario.rcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltario.rcamera.control.RCameraAppController;
import com.teltario.rcamera.device.CameraDevice;
import com.teltario.rcamera.model.CameraModel;
import com.teltario.rcamera.thumb.ImageStorage;
import com.teltario.rcamera2.R;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 5 to 9 and 11 from the camera screen, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Replaced in the flash test when the activity is reopened, so tearDown closes the newest one.
     */
    private ActivityController<RCameraActivity> controller;
    private RCameraActivity camera;

    @Before
    public void setUp() {
        CameraScreen.reset();
        controller = CameraScreen.open();
        camera = controller.get();
    }

    @After
    public void tearDown() {
        CameraScreen.close(controller);
    }

    /**
     * Every tap is followed by CameraScreen.idle() before the test reads anything.
     */
    private void tap(int id) {
        camera.findViewById(id).performClick();
        CameraScreen.idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now; it is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int files() {
        File[] files = new File(ImageStorage.sDCIMCamera).listFiles();
        // listFiles returns null when the directory is missing, and that counts as 0 here.
        return files == null ? 0 : files.length;
    }

    private void waitForFiles(int count) throws InterruptedException {
        // Uses real sleeps, at most 50 rounds of 100 ms or about 5 s, idling CameraScreen each
        // round; the count must then match exactly, so an extra file fails the test too.
        for (int i = 0; i < 50 && files() < count; i++) {
            Thread.sleep(100);
            CameraScreen.idle();
        }
        assertEquals(count, files());
    }

    /** The colour at the middle of the gallery button, where it shows the thumbnail. */
    private int galleryColour() {
        View gallery = camera.findViewById(R.id.button_gallery);
        // Drawn at the view's laid-out size, which must be above zero; the tests that read it run
        // in native graphics mode so that drawing yields real pixels.
        Bitmap bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
        gallery.draw(new Canvas(bitmap));
        return bitmap.getPixel(gallery.getWidth() / 2, gallery.getHeight() / 2);
    }

    private CharSequence description(int id) {
        return camera.findViewById(id).getContentDescription();
    }

    @Test
    public void selfTimerCountsDownThenShootsAndATapStopsIt() throws Exception {
        // One tap on the countdown button gives the five-second state.
        tap(R.id.button_count_down);
        assertEquals(camera.getString(R.string.content_description_countdown_status_five), description(R.id.button_count_down));

        int before = files();
        tap(R.id.button_capture);
        assertEquals("5", ((TextView) camera.findViewById(R.id.text_count_down)).getText().toString());
        // Two seconds in, the countdown has been sent as a timer sync at least once.
        CameraScreen.idleFor(2000);
        assertTrue(CameraScreen.sent("/sync_count_down_time") > 0);
        // A tap on capture during the countdown cancels it: five seconds later the countdown view
        // is hidden and no file has been added.
        tap(R.id.button_capture);
        CameraScreen.idleFor(5000);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.view_count_down).getVisibility());
        assertEquals(before, files());

        tap(R.id.button_capture);
        // Six seconds cover a full five-second countdown, and then the file is waited for.
        CameraScreen.idleFor(6000);
        waitForFiles(before + 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoIsRecordedTimedAndReviewed() throws Exception {
        // A photo first: its review hides the play icon that the video's review shows.
        int before = files();
        tap(R.id.button_capture);
        CameraScreen.idleFor(1000);
        waitForFiles(before + 1);
        camera.findViewById(R.id.view_photo_review).performClick();
        CameraScreen.idle();

        View switchMode = camera.findViewById(R.id.button_switch_mode);
        // The mode switch gets a raw down and up touch rather than a performClick.
        touch(switchMode, MotionEvent.ACTION_DOWN, 10, 10);
        touch(switchMode, MotionEvent.ACTION_UP, 10, 10);
        CameraScreen.idle();
        assertEquals(camera.getString(R.string.content_description_capture_status_videorecord), description(R.id.button_capture));

        before = files();
        tap(R.id.button_capture);
        // Three seconds into recording, the capture button reads as recording, the recording
        // indicator shows and the record time has been synced.
        CameraScreen.idleFor(3000);
        assertEquals(camera.getString(R.string.content_description_capture_status_videorecording), description(R.id.button_capture));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.info_recording).getVisibility());
        assertTrue(CameraScreen.sent("/sync_recordtime") > 0);

        tap(R.id.button_capture);
        CameraScreen.idleFor(2000);
        waitForFiles(before + 1);
        // Stopping shows the review with the video play icon, sends the record-finished message
        // and turns the gallery thumbnail dark grey.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_photo_review).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.image_review_video).getVisibility());
        assertTrue(CameraScreen.sent("action_device_record_finished") > 0);
        assertEquals(Color.DKGRAY, galleryColour());

        // The recording is found again in the video table rather than added a second time.
        File video = null;
        // The newest file whose name does not end in .jpg is the recording just made.
        for (File shot : new File(ImageStorage.sDCIMCamera).listFiles()) {
            if (!shot.getName().endsWith(".jpg") && (video == null || shot.lastModified() > video.lastModified())) {
                video = shot;
            }
        }
        Uri again = new RCameraAppController(camera).getImageContentUri(camera, video.getPath(), CameraModel.Mode.VIDEO);
        camera.findViewById(R.id.view_photo_review).performClick();
        CameraScreen.idleFor(1000);
        tap(R.id.button_gallery);
        // The gallery button opens exactly the URI that the controller returned for that path.
        assertEquals(again, shadowOf(camera).getNextStartedActivity().getData());
    }

    @Test
    public void zoomBarDragChangesTheCameraZoom() {
        View bar = camera.findViewById(R.id.indicator_zoom_bar);
        // The top of the bar, y = 0, gives the camera's maximum zoom, and a drag to the bottom, y
        // = height, gives zoom 0.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
        CameraScreen.idle();
        assertEquals(CameraDevice.MAX_ZOOM, CameraDevice.opened().getParameters().getZoom());
        touch(bar, MotionEvent.ACTION_MOVE, 5, bar.getHeight());
        CameraScreen.idle();
        assertEquals(0, CameraDevice.opened().getParameters().getZoom());
    }

    private static void pinch(View view, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Both fingers sit at y = 200, mirrored about x = 200, so spread 50 puts them at x =
            // 150 and x = 250, 100 px apart.
            coords[i].x = 200 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, with metaState and buttonState 0, precision 1 on both axes, and zero for
        // device id, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pinchingThePreviewZoomsIn() {
        View preview = camera.findViewById(R.id.camera_preview);
        // The first finger goes down where pinch puts pointer 0 for spread 50, at (150, 200).
        touch(preview, MotionEvent.ACTION_DOWN, 150, 200);
        // Pointer index 1 is shifted into the action, so the second finger joins as pointer 1.
        pinch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        // Fifteen moves, spread 60 to 200, widen the gap from 120 to 400 px, 20 ms apart.
        for (int spread = 60; spread <= 200; spread += 10) {
            CameraScreen.idleFor(20);
            pinch(preview, MotionEvent.ACTION_MOVE, spread);
        }
        pinch(preview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        // The last finger lifts at x = 0, where pointer 0 sits at spread 200.
        touch(preview, MotionEvent.ACTION_UP, 0, 200);
        CameraScreen.idle();
        assertTrue(CameraDevice.opened().getParameters().getZoom() > 0);
    }

    @Test
    public void flashCyclesAndIsRememberedAfterARestart() {
        String[] modes = new String[3];
        // Three taps read back on, off and auto in turn, and a fourth tap returns to on.
        for (int i = 0; i < 3; i++) {
            tap(R.id.button_flash);
            modes[i] = CameraDevice.opened().getParameters().getFlashMode();
        }
        assertEquals("on,off,auto", String.join(",", modes));
        tap(R.id.button_flash);
        assertEquals(camera.getString(R.string.content_description_flash_status_on), description(R.id.button_flash));

        controller.pause();
        // The first pause reports the flash changes; the resume and second pause must add none.
        int reported = flashEvents();
        assertTrue(reported > 0);
        controller.resume().pause();
        assertEquals("each change is reported once", reported, flashEvents());

        // After the activity is destroyed and opened anew, the on setting is restored both on the
        // button and in the camera parameters.
        controller.stop().destroy();
        CameraScreen.idle();
        controller = CameraScreen.open();
        camera = controller.get();
        assertEquals(camera.getString(R.string.content_description_flash_status_on), description(R.id.button_flash));
        assertEquals("on", CameraDevice.opened().getParameters().getFlashMode());
    }

    private int flashEvents() {
        int count = 0;
        // Counts the hits in the activity's tracker whose action field is Flash.
        for (Map<String, String> hit : camera.mGATracker.mTracker.getHits()) {
            count += "Flash".equals(hit.get("action")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void switchCameraGoesToTheFrontCameraAndBack() {
        Camera back = CameraDevice.opened();
        tap(R.id.button_switch);
        CameraScreen.idle();
        Camera front = CameraDevice.opened();
        // The switch opens a different Camera object, releases the back camera, starts the preview
        // on the front camera and hides the flash button.
        assertTrue(front != back);
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(front).isPreviewing());
        assertEquals("the front camera has no flash", View.INVISIBLE, camera.findViewById(R.id.button_flash).getVisibility());
        tap(R.id.button_switch);
        assertTrue(shadowOf(front).isReleased());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.button_flash).getVisibility());

        // With the front camera held by another app, the screen stays on the back camera.
        CameraDevice.setInUse(1);
        // The finally resets the in-use setting even if the tap throws, so later tests are
        // unaffected.
        try {
            tap(R.id.button_switch);
        } finally {
            CameraDevice.setInUse(-1);
        }
        // The back camera stays open and previewing, and the flash button stays visible.
        assertFalse(shadowOf(CameraDevice.opened()).isReleased());
        assertTrue(shadowOf(CameraDevice.opened()).isPreviewing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.button_flash).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryButtonShowsTheLatestShotAndOpensIt() throws Exception {
        int before = files();
        tap(R.id.button_capture);
        CameraScreen.idleFor(1000);
        waitForFiles(before + 1);
        CameraScreen.idleFor(1000);
        camera.findViewById(R.id.view_photo_review).performClick();
        CameraScreen.idleFor(1000);
        // Checked after the review is dismissed, by which time the thumbnail has been drawn into
        // the gallery button.
        assertEquals("the camera's grey picture", Color.rgb(128, 128, 128), galleryColour());
        tap(R.id.button_gallery);
        Intent view = shadowOf(camera).getNextStartedActivity();
        assertNotNull(view);
        // The action may end in .VIEW or .REVIEW, and the data is an image under the media store's
        // external images path, with a non-empty last segment.
        assertTrue(view.getAction().endsWith(".VIEW") || view.getAction().endsWith(".REVIEW"));
        assertTrue(view.getData().toString().startsWith("content://media/external/images/media/"));
        assertFalse(view.getData().getLastPathSegment().isEmpty());
    }
}
