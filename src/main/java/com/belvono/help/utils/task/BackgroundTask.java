package com.belvono.help.utils.task;

import com.belvono.help.utils.TaskExecutor;

/**
 * Runs {@link #runResult()} off the main thread, on TaskExecutor's pool, after an optional delay
 * (setExecutorTime). A task stopped before its delay ends never runs.
 */
public abstract class BackgroundTask {

	protected Object runParameter;
	private int executorTime;
	private volatile boolean stopped;
	private volatile int stopCount;

	public abstract void runResult();

	public void setExecutorTime(int millis) {
		this.executorTime = millis;
	}

	public void setExecutorParameter(Object parameter) {
		this.runParameter = parameter;
	}

	public void startTask() {
		stopped = false;
		final int startStopCount = stopCount;
		TaskExecutor.getInstance().runOnThreadPool(new Runnable() {
			@Override
			public void run() {
				if (executorTime > 0) {
					try {
						Thread.sleep(executorTime);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!stopped && stopCount == startStopCount) {
					runResult();
				}
			}
		});
	}

	public void stopTask() {
		stopped = true;
		stopCount++;
	}
}
