/*
 * Counts down seconds on the thread that created the view. startCountDown shows the full count at
 * once and posts mTick, which decrements and reposts itself each second until the count reaches
 * zero; it then hides the view and reports finished. stopCountDown removes the pending tick.
 * mIsCounting turns either call into a no-op when it comes out of turn, so only one tick chain
 * runs.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltario.rcamera2.R;

/**
 * The self-timer. startCountDown shows the seconds left, one tick a second, and reports each
 * value; at zero it hides and reports finished. stopCountDown cancels a running count.
 */
public class CountDownView extends RotatableRelativeLayout {
    public interface CountDownListener {
        void onCountDownStarted();

        void onCountDownTimeUpdate(int sec);

        void onCountDownFinished();

        void onCountDownStoped();
    }

    /**
     * Milliseconds between ticks.
     */
    private static final long TICK = 1000;

    private final Handler mHandler = new Handler();
    private TextView mTimeText;
    private CountDownListener mListener;
    private int mCountDownTime = 0;
    private int mRemain = 0;
    private boolean mIsCounting = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // For a time of 5, start shows 5, then ticks show 4, 3, 2 and 1 a second apart. The
            // tick that reaches 0 hides the view and reports finished about 5 seconds after the
            // start, without ever showing 0.
            mRemain--;
            if (mRemain > 0) {
                showRemain();
                mHandler.postDelayed(this, TICK);
            } else {
                mIsCounting = false;
                setVisibility(INVISIBLE);
                if (mListener != null) {
                    mListener.onCountDownFinished();
                }
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeText = (TextView) findViewById(R.id.text_count_down);
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public void setCountDownTime(int sec) {
        mCountDownTime = sec;
    }

    public void startCountDown() {
        // A second start while counting is ignored, and so is a time of zero or less; in that case
        // no callback fires.
        if (mIsCounting || mCountDownTime <= 0) {
            return;
        }
        // The flag is set before the listener is called, so a listener that calls startCountDown
        // again is ignored.
        mIsCounting = true;
        mRemain = mCountDownTime;
        setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onCountDownStarted();
        }
        showRemain();
        // mTick is one shared Runnable, so removeCallbacks in stopCountDown can find and drop it.
        mHandler.postDelayed(mTick, TICK);
    }

    public void stopCountDown() {
        if (!mIsCounting) {
            return;
        }
        // A stopped count reports only onCountDownStoped, never onCountDownFinished.
        mIsCounting = false;
        mHandler.removeCallbacks(mTick);
        setVisibility(INVISIBLE);
        if (mListener != null) {
            mListener.onCountDownStoped();
        }
    }

    private void showRemain() {
        // mTimeText is found in onFinishInflate, so the view must come from a layout that holds
        // text_count_down.
        mTimeText.setText(String.valueOf(mRemain));
        if (mListener != null) {
            mListener.onCountDownTimeUpdate(mRemain);
        }
    }
}
