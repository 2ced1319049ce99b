/*
 * Exercises three background helpers on the gallery thumbnail path with real threads. ImageSaver
 * writes queued byte arrays to files, ImageGetter hands queued thumbnails to a callback, and
 * ImageStorage looks up the newest photo through the content resolver. Saver and getter tests wait
 * with waitDone() before checking and end with finish(). Thread timing is steered by polling
 * Thread.State and by holding the saver's monitor.
 */
package com.teltario.rcamera.thumb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.teltario.rcamera.device.MediaStoreDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo saver, the thumbnail getter and the last-thumbnail store behind the gallery button. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEachQueuedImageInOrder() throws Exception {
        ImageSaver saver = new ImageSaver(app);
        File first = new File(folder.getRoot(), "a.jpg");
        File second = new File(folder.getRoot(), "b.jpg");
        saver.addImage(new byte[] {1, 2, 3}, first.getPath());
        saver.addImage(new byte[] {4, 5}, second.getPath());
        // The files are read only after waitDone(), which the test relies on to mean both writes
        // have completed.
        saver.waitDone();

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(first.toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(second.toPath()));
        saver.finish();
        // finish() must also end the saver thread, not just stop taking work.
        assertFalse(saver.isAlive());
    }

    @Test
    public void finishWritesAnImageAddedJustBefore() throws Exception {
        final ImageSaver saver = new ImageSaver(app);
        // Waits until the saver is idle, so the image added below has to wake it.
        while (saver.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        File photo = new File(folder.getRoot(), "c.jpg");
        Thread finisher = new Thread(saver::finish);
        // The saver wakes for the image while finish() interrupts it.
        synchronized (saver) {
            saver.addImage(new byte[] {6}, photo.getPath());
            finisher.start();
            // BLOCKED means the finisher is waiting for the monitor this block holds, so finish()
            // is already under way before the saver can take the image. Leaving the block lets the
            // two race.
            while (finisher.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
        }
        // A bounded join turns a hang in finish() into a failed assertion instead of a stuck test.
        finisher.join(5000);
        assertFalse("finish returned", finisher.isAlive());
        assertArrayEquals(new byte[] {6}, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void aRequestAddedWhileCleanupRunsIsStillDelivered() throws Exception {
        final ImageGetter getter = new ImageGetter(app);
        final Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        final List<Bitmap> delivered = new ArrayList<Bitmap>();
        getter.setCallback(new ImageGetter.Callback() {
            public void onThumbnailCallback(Bitmap thumbnail, String mimeType, boolean animation) {
                delivered.add(thumbnail);
                // Only the first delivery triggers cleanup, so the callback does not loop on the
                // second image.
                if (delivered.size() == 1) {
                    // While the first request is handled: the screen stops, then a new shot comes.
                    getter.cleanup();
                    getter.addThumbnail(null, second, 0, false);
                }
            }

            public void onThumbnailFailed(Bitmap thumbnail, String mimeType, boolean animation) {
            }
        });
        getter.addThumbnail(null, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0, false);
        // Two deliveries show cleanup() did not drop a request queued after it; the identity check
        // confirms the second is that very bitmap.
        getter.waitDone();
        getter.finish();
        assertEquals(2, delivered.size());
        assertTrue(delivered.get(1) == second);
    }

    @Test
    public void withoutACachedThumbnailTheNextLookupAsksTheMediaStore() throws Exception {
        MediaStoreDevice.install();
        ImageStorage storage = new ImageStorage();
        // The photo goes under ImageStorage.sDCIMCamera after updateDirectory has been given the
        // external storage root.
        storage.updateDirectory(Environment.getExternalStorageDirectory().toString());
        File photo = new File(ImageStorage.sDCIMCamera, "IMG_1.jpg");
        // FF D8 is the JPEG start marker, enough for the file to begin like a JPEG.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The second lookup is the one under test: it must still reach the media store and yield
        // the inserted row's uri.
        storage.getLastImageThumbnail(app, app.getContentResolver());
        storage.getLastImageThumbnail(app, app.getContentResolver());
        assertNotNull(storage.getlastImageUri());
        assertEquals(row, storage.getlastImageUri());
    }
}
