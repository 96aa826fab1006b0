/*
 * Base FrameLayout that gives the custom views a short log tag and a repeating timer. startTimer
 * posts a runnable that calls timerAction and re-posts itself every mTimerMSecond milliseconds.
 * stopTimer removes the runnable and drops the handler; subclasses override timerAction for
 * periodic work.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class LuBasicView extends FrameLayout {
	public String TAG = getClass().getName();

	private Handler mHandler = null;
	private boolean isStartTimer = false;
	private MyRunnable mRunnable = null;
	private int mTimerMSecond = 0;
	public int mTimerCount = 0;

	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			timerAction();

			// stopTimer nulls the handler, so a run that is already executing ends the loop
			// instead of rescheduling.
			if(mHandler != null) {
				mHandler.postDelayed(this, mTimerMSecond);
			}
		}
	}

	public LuBasicView(Context context) {
		super(context);

		init(context, null, 0);
	}

	public LuBasicView(Context context, AttributeSet attrs){
		super(context, attrs);

		init(context, attrs, 0);
	}

	public LuBasicView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	/**
	 * Trims the class name to its simple form, e.g. com.cytavex.roadcontrol.View.LuAlbumToolView
	 * becomes LuAlbumToolView.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		TAG = getClass().getName();

		if(TAG.lastIndexOf(".") > 0)
			TAG = TAG.substring(TAG.lastIndexOf(".") + 1);
	}

	/**
	 * Calling this again while the timer runs only resets the count and the period. The existing
	 * runnable uses the new delay on its next re-post.
	 */
	public void startTimer(int mSecond) {
		mTimerCount = 0;

		mTimerMSecond = mSecond;
		if (mHandler == null) {

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (isStartTimer) {
						timerAction();
					}
				}
			};
		}

		if(mRunnable == null) {
			mRunnable = new MyRunnable();
			mHandler.postDelayed(mRunnable, mTimerMSecond);
		}
	}

	public void stopTimer() {
		isStartTimer = false;
		Log.d(TAG, "stopTimer...");

		if(mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}
	}

	public void timerAction() {
		Log.d(TAG, "timer action...");
		mTimerCount++;
	}

}
