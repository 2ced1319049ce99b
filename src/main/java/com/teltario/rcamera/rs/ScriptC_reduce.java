package com.teltario.rcamera.rs;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The reduce script: each output pixel is the input pixel at (x << reduce, y << reduce). Both
 * allocations hold RGBA_8888 pixels. The work is done in Java, as no compiled script ships.
 */
public class ScriptC_reduce {
    private int mReduce;
    private Allocation mIn;

    public ScriptC_reduce(RenderScript rs) {
    }

    public void set_reduce(int reduce) {
        mReduce = reduce;
    }

    public void set_aIn(Allocation in) {
        mIn = in;
    }

    public void forEach_root(Allocation out) {
        int inWidth = mIn.getType().getX();
        int outWidth = out.getType().getX();
        int outHeight = out.getType().getY();
        byte[] src = new byte[inWidth * mIn.getType().getY() * 4];
        byte[] dst = new byte[outWidth * outHeight * 4];
        mIn.copyTo(src);
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                System.arraycopy(src, ((y << mReduce) * inWidth + (x << mReduce)) * 4,
                        dst, (y * outWidth + x) * 4, 4);
            }
        }
        out.copyFrom(dst);
    }
}
