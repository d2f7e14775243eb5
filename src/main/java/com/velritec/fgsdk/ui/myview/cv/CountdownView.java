/*
 * TextView that shows the remaining time as HH:MM:SS and calls a listener when it reaches zero,
 * driven by one Runnable that reposts itself.
 */
package com.velritec.fgsdk.ui.myview.cv;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时：显示剩余时间，到零时通知
 */
public class CountdownView extends TextView {
    private long endTime;
    private OnCountdownEndListener onCountdownEndListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // uptimeMillis never goes backwards but pauses during deep sleep.
            long left = Math.max(0, endTime - SystemClock.uptimeMillis());
            // Rounds up, e.g. 1500 ms left shows 00:00:02 and 1 ms shows 00:00:01; only exactly 0
            // shows 00:00:00.
            long seconds = (left + 999) / 1000;
            setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            if (left == 0) {
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
            } else {
                // Waits at most one second, e.g. with 400 ms left the last tick is scheduled for
                // the end time.
                postDelayed(this, Math.min(left, 1000));
            }
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        endTime = SystemClock.uptimeMillis() + millis;
        // Drops a pending tick so a restart does not run two chains; zero or negative millis ends
        // on the first tick.
        removeCallbacks(tick);
        post(tick);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
