/*
 * Tests the camera layout's views on their own. setUp inflates activity_camera into a plain
 * Activity, so the count-down view, capture bar, rotating dialog and rotatable image are driven
 * directly, without the camera screen's logic. Count-down tests record listener calls as strings
 * in events and advance the main looper's clock to check timing. The other tests check visibility,
 * enabled state and content descriptions, which carry each button's state.
 */
package com.teltario.rcamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltario.rcamera.control.DialogControl;
import com.teltario.rcamera2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The self-timer and mode rules of the camera screen's capture bar, and its turning views. */
@RunWith(RobolectricTestRunner.class)
public class CaptureBarTest {
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the layout, so only the views themselves react to the calls.
        activity.setContentView(R.layout.activity_camera);
    }

    private CountDownView countDown() {
        CountDownView view = (CountDownView) activity.findViewById(R.id.view_count_down);
        // Each callback appends a marker, so one string comparison checks both the order and the
        // number of calls.
        view.setCountDownListener(new CountDownView.CountDownListener() {
            public void onCountDownStarted() { events.add("started"); }
            public void onCountDownTimeUpdate(int sec) { events.add(String.valueOf(sec)); }
            public void onCountDownFinished() { events.add("finished"); }
            public void onCountDownStoped() { events.add("stopped"); }
        });
        view.setCountDownTime(5);
        return view;
    }

    @Test
    public void countDownTicksEachSecondThenFinishes() {
        CountDownView view = countDown();
        view.startCountDown();
        assertEquals(View.VISIBLE, view.getVisibility());
        // Five ticks fit into 4.5 s of looper time, so 5 comes at once and one more follows each
        // second. The finish at 5 s is still pending at this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("[started, 5, 4, 3, 2, 1]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("finished", events.get(events.size() - 1));
        // Once finished the view hides itself as INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void stoppingCancelsTheCountAndOnlyOnce() {
        CountDownView view = countDown();
        view.startCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.stopCountDown();
        // The second stop must do nothing: the log shows a single stopped and no ticks during the
        // following 10 s.
        view.stopCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[started, 5, 4, stopped]", events.toString());
    }

    @Test
    public void captureBarHandsModeAndCountDownToItsButtons() {
        CaptureBarView bar = (CaptureBarView) activity.findViewById(R.id.view_capture_bar);
        bar.setMode(ViewMode.CAMERA);
        bar.setCountDown(CaptureBarView.CountDown.SEC_5);
        assertEquals(activity.getString(R.string.content_description_countdown_status_five),
                bar.getCountDownButton().getContentDescription());
        assertEquals(activity.getString(R.string.content_description_capture_status_take_picture),
                bar.getCaptureButton().getContentDescription());

        // While counting down, the mode switch is hidden and the timer button disabled, so neither
        // can change mid-count.
        bar.setCountDowning(true);
        assertEquals(View.INVISIBLE, bar.getSwitchModeView().getVisibility());
        assertFalse(bar.getCountDownButton().isEnabled());
        assertEquals(activity.getString(R.string.content_description_capture_status_countdown_capturing),
                bar.getCaptureButton().getContentDescription());

        bar.setCountDowning(false);
        bar.setMode(ViewMode.VIDEO);
        // In video mode while recording, the timer button and the mode switch are both hidden.
        bar.setCaptureing(true);
        assertEquals(View.INVISIBLE, bar.getCountDownButton().getVisibility());
        assertEquals(View.INVISIBLE, bar.getSwitchModeView().getVisibility());
        assertEquals(activity.getString(R.string.content_description_capture_status_videorecording),
                bar.getCaptureButton().getContentDescription());
    }

    @Test
    public void theTurningDialogStaysHiddenUntilShownAndAsksYesOrNo() {
        DialogControl dialog = new DialogControl(activity, R.layout.rotate_dialog);
        // A turn before the dialog is shown must not reveal it.
        dialog.onOrientation(90);
        assertEquals(View.GONE, dialog.getVisibility());

        final List<DialogControl.DialogButton> answers = new ArrayList<DialogControl.DialogButton>();
        dialog.showAlertDialog(7, "Location", "Tag photos?", DialogControl.DialogStyle.ID_YESNO,
                new DialogControl.DialogCallback() {
                    public void onClick(DialogControl d, int id, DialogControl.DialogButton button) {
                        answers.add(button);
                    }
                });
        assertEquals(View.VISIBLE, dialog.getVisibility());
        TextView no = (TextView) activity.findViewById(R.id.rotate_dialog_button2);
        assertEquals(activity.getString(R.string.uv_no), no.getText().toString());
        no.performClick();
        // Button1 is yes and button2 is no. Answers arrive in click order, and the first answer
        // does not stop the second from being reported.
        activity.findViewById(R.id.rotate_dialog_button1).performClick();
        assertEquals("[BTN_NO, BTN_YES]", answers.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTurnedImageLeavesTheCanvasAsItFoundIt() {
        RotatableImageView view = new RotatableImageView(activity);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        // With animation off, the 90 degree turn applies at once, so draw() below really rotates.
        view.enableRotateAnimation(false);
        view.layout(0, 0, 100, 100);
        view.onOrientation(90);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // An identity matrix after draw() shows the rotation was undone before returning, so later
        // drawing on the same canvas is not turned.
        assertTrue(canvas.getMatrix().isIdentity());
    }
}
