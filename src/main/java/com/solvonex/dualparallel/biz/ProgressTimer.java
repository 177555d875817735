/*
 * Drives a fake progress bar. A java.util.Timer task increments progress at a fixed rate and posts
 * each value to a Handler on the constructing thread, and that Handler forwards it to the
 * listener. The task stops incrementing once progress passes maxProgress, so with the default 97
 * the last value sent is 98. stop sets IsStop and cancels the Timer. A cancelled Timer can't be
 * scheduled again, so start works only once per instance.
 */
package com.solvonex.dualparallel.biz;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTimer extends Timer {
	private int progress = 0;
	private int maxProgress = 97;
	private OnProgressListener listener;
	private int period;

	public interface OnProgressListener {
		void onProgress(int p);
	}

	public ProgressTimer(OnProgressListener listener) {
		this.listener = listener;
		this.period = 50;
	}

	private boolean IsStop = false;

	public void start() {
		progress = 0;
		IsStop = false;
		scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The IsStop check skips ticks that are already queued when stop runs.
				if (progress <= maxProgress) {
					if (IsStop) {
						return;
					}
					progress++;
					Message msg = handler.obtainMessage(0);
					msg.obj = progress;
					handler.sendMessage(msg);
				}
			}
		}, 0, period);
	}

	/**
	 * Bound to the Looper of the thread that builds the timer, so listener calls happen there
	 * rather than on the Timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int p = Integer.parseInt(msg.obj.toString());
			if (p <= 100) {
				if (IsStop) {
					return;
				}
				listener.onProgress(p);
				// Stops on its own only when 100 is reached, which needs maxProgress raised to at
				// least 99.
				if (p == 100) {
					stop();
				}
			}
		}
	};

	public void stop() {
		IsStop = true;
		cancel();
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
}
