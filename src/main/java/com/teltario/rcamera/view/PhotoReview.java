/*
 * Shows a captured photo, or one frame of a recorded video, as a preview that fills the view and
 * is turned to match the device orientation. Each show method stores the image's own rotation in
 * mBitmapDegree, makes the view visible and then calls onOrientation with the last device degree,
 * which computes the fit scale from the drawable's bounds and the relative angle. Becoming visible
 * posts a runnable that clicks this view after five seconds. onDismiss clears the image, hides
 * every part and removes that pending runnable.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera2.R;

public class PhotoReview extends FrameLayout implements Rotatable {
    private final static String TAG = "RCamera-PhotoReviewView";
    private RotatableImageView mReview;
    private ImageView mVideoIndicator;
    private TextView mVideoRecordingTime;
    /**
     * Last device degree passed to onOrientation, reapplied after each show call.
     */
    private int mCurrentDegree = 0;
    /**
     * Rotation that the shown image already carries; onOrientation subtracts it from the device
     * degree.
     */
    private int mBitmapDegree = 0;
    private final static long TIME_AUTO_CANCEL = 5000;

    public PhotoReview(Context context, AttributeSet arrt) {
        super(context, arrt);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mReview = (RotatableImageView) findViewById(R.id.image_review);
        mReview.enableRotateAnimation(false);
        mVideoIndicator = (ImageView) findViewById(R.id.image_review_video);
        mVideoRecordingTime = (TextView) findViewById(R.id.text_review_video);
    }

    public void showPhotoReview(String filepath, int width, int height, int degree) {
        Log.d(TAG, "showPhotoReview imageSize=" + width + "x" + height + ", orient=" + degree
                + ", viewSize=" + getWidth() + "x" + getHeight());
        mBitmapDegree = degree;
        // width and height are the sizes the caller reports, not read from the file, and the view
        // size is whatever the last layout gave.
        int samepleSize = Utility.calculateInSampleSize(width, height, getWidth(), getHeight());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        BitmapFactory.decodeFile(filepath, opts);
        // This decode uses the sample size, so a size of 4 yields a bitmap a quarter as wide and a
        // quarter as tall.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = samepleSize;
        Bitmap bm = BitmapFactory.decodeFile(filepath, opts);
        if (bm != null) {
            Log.d(TAG, "showPhotoReview samplesize=" + opts.inSampleSize + ", bitmap=" + bm.getWidth() + "x" + bm.getHeight());
            mReview.setImageBitmap(bm);
            mVideoIndicator.setVisibility(View.INVISIBLE);
            mVideoRecordingTime.setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        } else {
            // On a failed decode the previous image and visibility stay as they were, but the
            // orientation is still reapplied below.
            Log.e(TAG, "showPhotoReview can't decode file=" + filepath
                    + " w=" + width
                    + " h=" + height
                    + " orien=" + degree);
        }
        // onOrientation does nothing unless the view is visible and holds a drawable.
        onOrientation(mCurrentDegree);
    }

    public void showPhotoReview(Bitmap bitmap, int degree) {
        if (bitmap != null) {
            Log.d(TAG, "showPhotoReview imageSize=" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", orient=" + degree
                    + ", viewSize=" + getWidth() + "x" + getHeight());
        }
        // The degree is stored even for a null bitmap, so it then applies to whatever image is
        // already shown.
        mBitmapDegree = degree;

        if (bitmap != null) {
            mReview.setImageBitmap(bitmap);
            mVideoIndicator.setVisibility(View.INVISIBLE);
            mVideoRecordingTime.setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }
        onOrientation(mCurrentDegree);
    }

    public void showVideoReview(String filepath, int degree, long recordingTime) {
        Bitmap videoFrame = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (videoFrame == null) {
            Log.e(TAG, "showVideoReview createVideoThumbnail fails");
        } else {
            // Fit scale, e.g. a 1080x1920 view and a 1920x1080 frame give min(0.5625, 1.778) =
            // 0.5625, so the frame becomes 1080x608.
            float scale = Math.min((float) getWidth() / videoFrame.getWidth(), (float) getHeight() / videoFrame.getHeight());
            int destW = Math.round(videoFrame.getWidth() * scale);
            int destH = Math.round(videoFrame.getHeight() * scale);
            videoFrame = Bitmap.createScaledBitmap(videoFrame, destW, destH, true);
            if (videoFrame == null) {
                Log.e(TAG, "showWearVideoReview createScaledBitmap fails");
            } else {
                // Video frames get no rotation of their own, so only the device degree turns them.
                mBitmapDegree = 0;
                mReview.setImageBitmap(videoFrame);
                mVideoIndicator.setVisibility(View.VISIBLE);
                mVideoRecordingTime.setText(Utility.formatRecordingTimeString(recordingTime));
                mVideoRecordingTime.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                onOrientation(mCurrentDegree);
            }
        }
    }

    public void onDismiss() {
        mReview.setImageBitmap(null);
        mVideoIndicator.setVisibility(View.INVISIBLE);
        mVideoRecordingTime.setVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);
        // Without this, a runner posted when the view appeared would still click it later.
        removeCallbacks(mAutoCancelRunner);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Each change to VISIBLE posts another delayed click, and the click goes to whatever
            // listener the view has.
            postDelayed(mAutoCancelRunner, TIME_AUTO_CANCEL);
        }
    }

    // Dismisses the review by simulating a click after the timeout
    private Runnable mAutoCancelRunner = new Runnable() {
        @Override
        public void run() {
            performClick();
        }
    };

    public boolean isResultReviewing() {
        return (getVisibility() == View.VISIBLE);
    }

    @Override
    public void onOrientation(int degree) {
        mCurrentDegree = degree;
        Drawable d = mReview.getDrawable();
        float scale = 1f;
        if (d != null && getVisibility() == View.VISIBLE) {
            // Example: a device at 90 and a bitmap at 90 give 0, so width is matched to width. A
            // bitmap at 0 gives 90, so the view's height is matched to the drawable's width. The
            // smaller ratio keeps the whole image inside the view.
            int relDegree = mCurrentDegree - mBitmapDegree;
            if (relDegree % 180 == 0) {
                float scaleW = (float) getWidth() / (float)d.getBounds().width();
                float scaleH = (float) getHeight() / (float)d.getBounds().height();
                scale = (scaleW < scaleH) ? scaleW : scaleH;
            } else {
                float scaleW = (float) getHeight() / (float)d.getBounds().width();
                float scaleH = (float) getWidth() / (float)d.getBounds().height();
                scale = (scaleW < scaleH) ? scaleW : scaleH;
            }
            mReview.onOrientationWithScale(relDegree, scale);

            if (mVideoIndicator.getVisibility() == View.VISIBLE) {
                // Counter-rotating by the device degree keeps the indicator upright.
                mVideoIndicator.setRotation(-degree);
            }

            if (mVideoRecordingTime.getVisibility() == View.VISIBLE) {
                LayoutParams llp = (LayoutParams) mVideoRecordingTime.getLayoutParams();
                // An unspecified measure gives the text's natural size before it is placed.
                mVideoRecordingTime.measure(0, 0);
                int textW = mVideoRecordingTime.getMeasuredWidth();
                int textH = mVideoRecordingTime.getMeasuredHeight();
                int marginStart = llp.leftMargin;
                int marginBottom = llp.bottomMargin;

                if (mCurrentDegree % 180 == 0) {
                    mVideoRecordingTime.setX(marginStart);
                    mVideoRecordingTime.setY(getHeight() - marginBottom - textH);
                } else {
                    // Rotation is about the centre, so at 90 degrees the visual width is textH.
                    // Shifting by (textH - textW) / 2 puts the visual left edge at marginStart.
                    // With textW 200, textH 40 and margin 16, X is -64 and the visual left is 16.
                    mVideoRecordingTime.setX(textH / 2 + marginStart - textW / 2);
                    // Likewise, the visual bottom lands marginBottom above the parent's bottom
                    // edge.
                    mVideoRecordingTime.setY(getHeight() - marginBottom - textW / 2 - textH / 2);
                }
                mVideoRecordingTime.setRotation(-mCurrentDegree);
            }
        }
    }
}
