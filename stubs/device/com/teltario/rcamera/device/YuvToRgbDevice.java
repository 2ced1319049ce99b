/*
 * Stand-in for the phone's RenderScript YUV-to-RGB intrinsic (not part of the app): README,
 * "Stand-ins". A Robolectric shadow, registered in robolectric.properties. Robolectric's
 * RenderScript runs no script; this one converts the NV21 camera frame of its input allocation
 * into the RGBA pixels of the output allocation, with the BT.601 video-range formula a device uses.
 */
package com.teltario.rcamera.device;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptIntrinsicYuvToRGB.class)
public class YuvToRgbDevice {
    private Allocation mInput;

    @Implementation
    protected void setInput(Allocation ain) {
        mInput = ain;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        int width = aout.getType().getX();
        int height = aout.getType().getY();
        byte[] nv21 = ((AllocationDevice) Shadow.extract(mInput)).bytes();
        byte[] rgba = ((AllocationDevice) Shadow.extract(aout)).bytes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The Y plane, then one V,U pair for each 2x2 block of pixels.
                int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                float luma = 1.164f * ((nv21[y * width + x] & 0xff) - 16);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                int i = (y * width + x) * 4;
                rgba[i] = clamp(luma + 1.596f * v);
                rgba[i + 1] = clamp(luma - 0.813f * v - 0.391f * u);
                rgba[i + 2] = clamp(luma + 2.018f * u);
                rgba[i + 3] = (byte) 255;
            }
        }
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
