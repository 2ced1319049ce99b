/*
 * Stand-in for the phone's RenderScript memory (not part of the app): README, "Stand-ins".
 * A Robolectric shadow, registered in robolectric.properties. Robolectric's RenderScript creates
 * allocations but keeps nothing in them; here an allocation keeps its bytes, which are copied in
 * and out, and copying it to a bitmap fills the bitmap's pixels from its RGBA bytes.
 */
package com.teltario.rcamera.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Allocation.class)
public class AllocationDevice {
    @RealObject
    private Allocation realAllocation;

    private byte[] mBytes;

    /** The allocation's memory, of the size of its type. */
    byte[] bytes() {
        if (mBytes == null) {
            mBytes = new byte[realAllocation.getBytesSize()];
        }
        return mBytes;
    }

    @Implementation
    protected void copyFrom(byte[] d) {
        System.arraycopy(d, 0, bytes(), 0, Math.min(d.length, bytes().length));
    }

    @Implementation
    protected void copyTo(byte[] d) {
        System.arraycopy(bytes(), 0, d, 0, Math.min(d.length, bytes().length));
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        byte[] rgba = bytes();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.argb(rgba[i * 4 + 3] & 0xff, rgba[i * 4] & 0xff, rgba[i * 4 + 1] & 0xff,
                    rgba[i * 4 + 2] & 0xff);
        }
        b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }
}
