/*
 * Turns one camera frame of YUV bytes into an ARGB_8888 Bitmap shrunk by a power of two, using
 * RenderScript. The constructor builds the context, the YUV-to-RGB intrinsic and the
 * ScriptC_reduce script, and sizes three allocations once for the given frame size.
 * convertToBitmap then passes each frame through them in a fixed chain: byte allocation, full-size
 * RGB allocation, reduced allocation, new Bitmap. Size and scale are fixed per instance, and
 * release must come last.
 */
package com.teltario.rcamera.rs;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class RsYuvToBitmap {
    private RenderScript mRS;
    private ScriptIntrinsicYuvToRGB mYuvToRGBScript;
    private ScriptC_reduce mReduceScript;

    private Allocation mAllocationYUV;
    private Allocation mAllocationRGB;
    private Allocation mAllocationReduce;
    private int mWidth = 640;       // origin
    private int mHeight = 480;
    /**
     * Divisor for both output dimensions, 2 to the power mScaleSift; power 1 gives 2, so 640x480
     * becomes 320x240.
     */
    private int mDownScale = 2;      // 2 power 1 =2
    private int mScaleSift = 1;

    public RsYuvToBitmap(Context context, int width, int height, int power) {
        mRS = RenderScript.create(context);

        mWidth = width;     // origin size
        mHeight = height;
        mDownScale = (int) Math.pow(2, power);
        mScaleSift = power;

        mYuvToRGBScript = ScriptIntrinsicYuvToRGB.create(mRS, Element.RGBA_8888(mRS));
        mReduceScript = new ScriptC_reduce(mRS);
        mReduceScript.set_reduce(mScaleSift);

        Type.Builder typeBuilder = new Type.Builder(mRS, Element.RGBA_8888(mRS));
                                typeBuilder.setX(mWidth);
                                typeBuilder.setY(mHeight);

        Type.Builder typeBuilderReduce = new Type.Builder(mRS, Element.RGBA_8888(mRS));
                                   typeBuilderReduce.setX(mWidth / mDownScale);
                                   typeBuilderReduce.setY(mHeight / mDownScale);

        
        // Luma bytes plus two chroma components at half width and half height: 640x480 gives
        // 307200 + 240*320*2 = 460800 bytes, 1.5 bytes per pixel.
        int yuvByteSize = width * height + height/2  * (width/2) * 2;
        
        mAllocationYUV = Allocation.createSized(mRS, Element.U8(mRS), yuvByteSize);
        mAllocationRGB = Allocation.createTyped(mRS, typeBuilder.create());
        mAllocationReduce = Allocation.createTyped(mRS, typeBuilderReduce.create());

        // Input is bound once here, so each conversion only refills mAllocationYUV.
        mYuvToRGBScript.setInput(mAllocationYUV);
        mReduceScript.set_aIn(mAllocationRGB);

    }

    public Bitmap convertToBitmap(byte[] data) {
        mAllocationYUV.copyFrom(data);
        mYuvToRGBScript.forEach(mAllocationRGB);
        // Must follow the intrinsic, because the reduce script reads mAllocationRGB through aIn
        // and writes the smaller allocation.
        mReduceScript.forEach_root(mAllocationReduce);

        // A new Bitmap each call, sized with the same integer division as mAllocationReduce so
        // copyTo matches; odd sizes round down, e.g. 641/2 = 320.
        Bitmap bitmap = Bitmap.createBitmap(mWidth / mDownScale,mHeight / mDownScale, Bitmap.Config.ARGB_8888);

        mAllocationReduce.copyTo(bitmap);

        return bitmap;
    }

    /**
     * Destroys the intrinsic, the allocations and the RenderScript context, then drops the
     * references. Any later convertToBitmap call throws NullPointerException.
     */
    public void release() {
        mYuvToRGBScript.destroy();
        mAllocationYUV.destroy();
        mAllocationRGB.destroy();
        mAllocationReduce.destroy();
        mRS.destroy();
        mYuvToRGBScript = null;
        mReduceScript = null;
        mAllocationYUV = null;
        mAllocationRGB = null;
        mAllocationReduce = null;
        mRS = null;
        System.gc();
    }

}
