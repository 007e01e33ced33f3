/*
 * Overlay that locks the recording screen until the user drags a slider to the right. While
 * locked, the button panel is hidden and the swipe panel takes touches. A simple tap shows a hint
 * message and reveals the slider, which hides again three seconds after the last tap; dragging
 * right moves a circle and widens a rectangle behind it, and a completed right swipe unlocks.
 * Unlocked, the panel offers a stop-recording button, which runs the task given to
 * setStopRecordTask, and a lock button that returns to the locked state. The drag state in
 * previosPoint, currentPoint and block is shared by the touch callbacks.
 */
package com.brinotec.novocam.View.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brinotec.novocam.App;
import com.brinotec.novocam.R;
import com.brinotec.novocam.Util.InfoMessage;
import com.brinotec.novocam.Util.OnSwipeTouchListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BlockedScreen extends FrameLayout implements View.OnClickListener {

    private static String TAG = BlockedScreen.class.getSimpleName();
    private ImageButton mBtnStopRec;
    private ImageButton mBtnBlock;
    private ImageView mSwipeView;

    private LinearLayout mPanelButtons;
    private LinearLayout mPanelWipe;
    private LinearLayout mSwipeLayout;

    private View mSwipeRectangle;
    private View mSwipeCircle;


    /**
     * Target for the lock hint; stays InfoMessage.EMPTY until setMessageViewHolder is called.
     */
    private InfoMessage.MessageViewHolder mMessageViewHolder = InfoMessage.EMPTY;

    /**
     * Largest finger x seen in the current drag; a move that doesn't pass it ends the drag.
     */
    float previosPoint = 0;
    /**
     * x of the circle after the last accepted move.
     */
    float currentPoint = 0;
    /**
     * x the circle returns to on reset; nothing in this class changes it from 0.
     */
    float startPoint = 0;

    /**
     * Set when the finger moves back or holds still; further moves are ignored until the next
     * simple tap clears it.
     */
    boolean block = false;

    /**
     * Time of the latest tap, read by the delayed hide check.
     */
    private long lastTouch;

    public BlockedScreen(Context context) {
        super(context);
        initView();
    }

    public BlockedScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlockedScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setMessageViewHolder(InfoMessage.MessageViewHolder holder){
        mMessageViewHolder = holder;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_blocked_screen, this);

        mPanelWipe = view.findViewById(R.id.panel_wipe);
        mPanelButtons = view.findViewById(R.id.panel_buttons);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        // The slider starts hidden; only a simple tap shows it.
        mSwipeLayout.setVisibility(View.GONE);

        mSwipeView = view.findViewById(R.id.swipe_view);
        mSwipeCircle = view.findViewById(R.id.swipe_circle);
        mSwipeRectangle = view.findViewById(R.id.swipe_rectangle);

        mBtnStopRec = view.findViewById(R.id.btn_stop_rec);
        mBtnBlock = view.findViewById(R.id.btn_block);
        mBtnBlock.setOnClickListener(this);
        mBtnStopRec.setOnClickListener(this);

        mPanelWipe.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {
                Log.v(TAG, "onSwipeTop");
            }

            @Override
            public void onSimpleDown() {
                super.onSimpleDown();
            }

            @Override
            public void onSwipeRight() {
                Log.v(TAG, "onSwipeRight");
                // A completed right swipe unlocks: buttons shown, slider hidden, and the swipe
                // panel disabled so its touch listener gets no events until switchPanel(true).
                switchPanel(false);
                mPanelWipe.setEnabled(false);
                clearSwipe();
                // Also hides the lock hint that an earlier tap may have put up.
                App.getInfoMessage().gone();
            }

            @Override
            public void onSwipeLeft() {
                Log.v(TAG, "onSwipeLeft");
            }

            @Override
            public void onSwipeBottom() {
                Log.v(TAG, "onSwipeBottom");
            }


            @Override
            public void onSimpleTouch() {
                Log.v(TAG, "onSimpleTouch");
                showMessage();
                mSwipeLayout.setVisibility(View.VISIBLE);
                clearSwipe();
                // Each tap clears block, so a drag that went backwards can be tried again.
                block = false;
            }

            private void clearSwipe() {
                previosPoint = 0;
                currentPoint = 0;
                mSwipeCircle.setX(startPoint);
                // The rectangle goes back to 148 by 148 pixels, its size before any drag.
                mSwipeRectangle.setLayoutParams(new FrameLayout.LayoutParams(148, 148));
            }


            @Override
            public void onChange(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (block) {
                    Log.v(TAG, "return from block");
                    return;
                }
                // Only moves further right than any earlier point advance the slider, e.g. a move
                // from x 200 to 230 reporting distance 30 puts the circle 30 pixels right and
                // widens the rectangle by 30.
                if (previosPoint < e2.getX()) {
                    previosPoint = e2.getX();
                    float newP = currentPoint + Math.abs(distanceX);
                    // Past 739 the move is dropped, although previosPoint has already advanced.
                    if (newP > 739) {
                        Log.v(TAG, "return");
                        return;
                    }
                    mSwipeCircle.setX(newP);
                    mSwipeRectangle.setLayoutParams(new FrameLayout.LayoutParams(mSwipeRectangle.getWidth() + (int) Math.abs(distanceX), 148));
                    // Reading back getX keeps currentPoint equal to where the circle actually
                    // sits.
                    currentPoint = mSwipeCircle.getX();
                } else {
                    // A move left, or one that doesn't pass previosPoint, resets the slider and
                    // blocks the rest of the drag.
                    clearSwipe();
                    block = true;
                }

            }
        });
        // The screen starts locked.
        switchPanel(true);
        Glide.with(getContext())
                .asGif()
                .load(R.raw.arrows)
                .into(mSwipeView);
    }

    /**
     * Gives date2 minus date1 in the given unit; the conversion truncates, e.g. 2999 ms in SECONDS
     * gives 2, and the result is negative if date2 is earlier.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Each tap restamps lastTouch and posts a check 3000 ms later; a check hides the slider only
     * if no newer tap came, so taps at 0 s and 2 s leave it up until the check at 5 s.
     */
    private void startAutoHideTimer() {
        lastTouch = System.currentTimeMillis();
        App.getHandlerApp().doTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((System.currentTimeMillis() - lastTouch) >= 3000)
                        mSwipeLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }, 3000);
    }


    private void showMessage() {
        startAutoHideTimer();
        App.getInfoMessage().Show(mMessageViewHolder, 3,
                getResources().getString(R.string.msg_screenlock));
    }

    /**
     * Default stop action that only logs until setStopRecordTask replaces it.
     */
    private Runnable mStopRecordTask = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "run mStopRecordTask is default");
        }
    };

    public void setStopRecordTask(Runnable runnable) {
        mStopRecordTask = runnable;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_stop_rec:
                mStopRecordTask.run();
                break;
            case R.id.btn_block:
                // The lock button returns to the locked state; the slider stays hidden until a
                // tap.
                switchPanel(true);
                break;

            default:
                break;
        }
    }

    /**
     * Showing always starts locked, whatever state the screen was left in.
     */
    public void show() {
        switchPanel(true);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Locking hides the buttons while keeping their space and re-enables the swipe panel;
     * unlocking shows the buttons and hides the slider, and neither branch changes the swipe
     * panel's visibility.
     */
    public void switchPanel(boolean isLock) {
        if (isLock) {
            mPanelButtons.setVisibility(View.INVISIBLE);
            mPanelWipe.setEnabled(true);
        } else {
            mPanelButtons.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(GONE);
        }
    }
}
