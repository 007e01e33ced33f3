/*
 * A text view that counts elapsed time from a base instant on SystemClock.elapsedRealtime and
 * shows it as minutes, seconds and hundredths, with hours added once they are non-zero. A private
 * Handler reposts a tick message every 100 ms; each tick redraws the text and notifies the tick
 * listener. Ticks run only while the view is both started and visible, and updateRunning is the
 * single place that starts or cancels them. Pause and resume keep the elapsed time by saving a
 * negative offset from the base and rebuilding the base from it later.
 */
package com.brinotec.novocam.View.CustomView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;

/***
 * Class to mimic behaviour of the Chronometer
 */

public class MilliChronometer extends AppCompatTextView {
    /**
     * One message code is used both to post and to remove ticks, so removeMessages cancels every
     * queued tick at once.
     */
    private static final int TICK_WHAT = 2;
    /**
     * Reference instant on the elapsedRealtime clock; the displayed time is the distance from it
     * to now.
     */
    private long base;
    private boolean isStarted;
    /**
     * True only while tick messages are being posted, which needs both isStarted and isVisible.
     */
    private boolean isRunning;
    private OnChronometerTickListener mOnChronometerTickListener;
    private boolean isVisible;
    private final DecimalFormat decimalFormat = new DecimalFormat("00");
    /**
     * timeWhenPaused holds base minus now at pause time, so it is the negative of the elapsed
     * time: 5 s shown gives -5000.
     */
    private long timeElapsed, timeWhenPaused = 0;
    /**
     * Speed factor applied against 30: 30 counts real time and 60 counts twice as fast.
     */
    private int fps = 30;

    public MilliChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MilliChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        base = SystemClock.elapsedRealtime();
        updateText(base);
    }

    public void setFpsSpeed(int fps) {
        this.fps = fps;
    }

    public void setBase(long base) {
        this.base = base;
        dispatchChronometerTick();
        updateText(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return this.base;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.mOnChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    public boolean isStarted() {
        return isStarted;
    }


    public void start() {
        this.isStarted = true;
        updateRunning();
    }

    public void stopOnPause() {
        this.isStarted = false;
        updateRunning();
    }

    public void stop() {
        this.isStarted = false;
        updateRunning();
        setText("00:00:00");
    }

    public void resume() {
        // Rebuilds the base so the saved elapsed time carries on: if pause stored -5000 and resume
        // runs at 20000, the base becomes 15000 and the view shows 5 s.
        setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
        start();
    }

    public void pause() {
        stopOnPause();
        // Reading the offset after the ticks stop keeps it tied to the moment of pausing.
        this.timeWhenPaused = getBase() - SystemClock.elapsedRealtime();
    }

    public void reset() {
        setBase(SystemClock.elapsedRealtime());
        this.timeWhenPaused = 0;
    }

    public long getCurrentTime() {
        return this.timeWhenPaused;
    }

    public void setCurrentTime(long currentTime) {
       // Expects the same negative offset that getCurrentTime returns, not a positive elapsed
       // time.
       this.timeWhenPaused = currentTime;
       setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
    }

    public void setStarted(boolean started) {
        this.isStarted = started;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isVisible = visibility == VISIBLE;
        updateRunning();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message m) {
            if (isRunning) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                // The tick reposts itself only while isRunning is true, so clearing that flag
                // together with removeMessages ends the loop.
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 100);
            }
        }
    };

    private synchronized void updateText(long now) {
        // Elapsed real time is scaled by fps/30: 1500 ms at fps 60 gives 3000.
        timeElapsed = (now - base)*(long)fps/30;
        showTimeText(timeElapsed);
    }

    /**
     * For 3723450 ms this yields 1 hour, 2 minutes, 3 seconds and 450 ms, shown as 01:02:03:45,
     * because the last field holds hundredths.
     */
    public synchronized void showTimeText(long  timeElapsed) {
        long hours = timeElapsed / (60 * 60 * 1000);
        long minutes = ((timeElapsed % (60 * 60 * 1000)) / (60 * 1000));
        long seconds = ((timeElapsed % (60 * 1000)) / 1000);
        long milliseconds = timeElapsed % 1000;

        String text = "";

        if (hours > 0) {
            text += decimalFormat.format(hours) + ":";
        }
        text += decimalFormat.format(minutes) + ":";
        text += decimalFormat.format(seconds) + ":";
        text += decimalFormat.format(milliseconds /10);

        setText(text);
    }

    private void updateRunning() {
        boolean running = isVisible && isStarted;
        // Acting only when the state changes keeps repeated start or visibility calls from queuing
        // a second tick chain.
        if (running != isRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchChronometerTick();
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 100);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            isRunning = running;
        }
    }

    private void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public interface OnChronometerTickListener {
        void onChronometerTick(MilliChronometer chronometer);
    }
}
