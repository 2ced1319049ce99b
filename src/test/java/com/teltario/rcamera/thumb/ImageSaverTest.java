package com.teltario.rcamera.thumb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEachQueuedImageInOrder() throws Exception {
        ImageSaver saver = new ImageSaver(RuntimeEnvironment.getApplication());
        File first = new File(folder.getRoot(), "a.jpg");
        File second = new File(folder.getRoot(), "b.jpg");
        saver.addImage(new byte[] {1, 2, 3}, first.getPath());
        saver.addImage(new byte[] {4, 5}, second.getPath());
        saver.waitDone();

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(first.toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(second.toPath()));
        saver.finish();
        assertFalse(saver.isAlive());
    }
}
