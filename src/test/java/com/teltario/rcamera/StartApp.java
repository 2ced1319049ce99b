/*
 * Drives the app's launch end to end under Robolectric and reports what appears. start() prepares
 * its environment in order: the media store device, the shared portal server, a connected watch
 * and granted permissions. It then drains the main looper, builds the launcher activity, follows
 * the activity that one starts into a visible RCameraActivity, and gives the preview its surface.
 * The resulting screen goes out three ways: as an indented view tree from print(), as the list of
 * messages WatchPeer recorded, and as a PNG drawn from the decor view.
 */
package com.teltario.rcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.WatchPeer;
import com.teltario.rcamera.device.MediaStoreDevice;
import com.teltario.rcamera.server.PortalServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part. A watch connects, the user grants the permissions and taps
 * the launcher icon; the preview's surface appears; the screen that opens is printed and drawn to
 * target/start-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreDevice.install();
        PortalServer.shared();
        WatchPeer.connect(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs anything the setup calls posted to the main looper before the launcher is built.
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity gate = Robolectric.buildActivity(RCameraApp.class, launch).setup().get();
        // The launcher activity is only a gate: its next started intent names the real screen. If
        // it starts nothing, next is null and the print below throws.
        Intent next = shadowOf(gate).getNextStartedActivity();
        System.out.println("launcher " + gate.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());

        // visible() attaches the window so the decor view gets a real size; without it
        // createBitmap below would be asked for a zero-sized bitmap and throw.
        Activity camera = Robolectric.buildActivity(RCameraActivity.class, next).setup().visible().get();
        CameraScreen.showSurface(camera);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        System.out.println("screen " + camera.getClass().getSimpleName() + ":");
        print(camera.getWindow().getDecorView(), "  ");
        System.out.println("watch received:");
        for (WatchPeer.Sent sent : WatchPeer.sent()) {
            System.out.println("  " + sent);
        }

        View root = camera.getWindow().getDecorView();
        // At xhdpi (2x) the 360x640 dp qualifier gives a window of about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getId() > 0 leaves out views without an id (-1) and id 0, which have no resource entry
        // to look up.
        String name = view.getResources() != null && view.getId() > 0
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence description = view.getContentDescription();
        // Only views with a name, text or description get a line, but their children are still
        // walked. An unnamed container therefore adds two spaces of indentation to its children
        // without printing itself.
        if (name != null || (text != null && text.length() > 0) || description != null) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (name != null ? " #" + name : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                    + (description != null ? " [" + description + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
