/*
 * Holds one lazily created shared instance. It runs tasks either concurrently on a cached thread
 * pool or one after another through TaskQueue, whose worker uses a pool thread only while the
 * queue is non-empty.
 */
package com.belvono.help.utils;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private static TaskExecutor instance;
	private ExecutorService threadPool;
	private Timer timer;
	private TaskQueue taskQueue;

	private TaskExecutor() {
		threadPool = Executors.newCachedThreadPool();
		timer = new Timer();
		taskQueue = new TaskQueue();
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void runOnThreadPool(Runnable task) {
		if (task != null) {
			threadPool.execute(task);
		}
	}

	public void enqueue(Runnable task) {
		if (task != null) {
			taskQueue.addTask(task);
		}

	}

	// Runs queued tasks one after another on a single pool thread
	private class TaskQueue extends ConcurrentLinkedQueue {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(Object object) {
			Runnable task = (Runnable) object;
			return addTask(task);
		}

		/**
		 * The head is the running task and is removed only after it finishes. So a size of 1 right
		 * after adding means no worker is active, and one is started.
		 */
		public synchronized boolean addTask(final Runnable task) {
			super.add(task);
			LogUtils.logDebug("网络任务队列的个数--> " + size());
			if (size() == 1) {
				threadPool.execute(new Runnable() {

					@Override
					public void run() {
						Runnable t = task;
						while (true) {
							try {
								t.run();
							} catch (RuntimeException e) {
								LogUtils.logDebug("网络任务执行异常--> " + e);
							}
							// Polling and peeking under addTask's lock means a task added between
							// the two steps is run by exactly one worker.
							synchronized (TaskQueue.this) {
								poll();
								t = (Runnable) peek();
							}
							LogUtils.logDebug("网络任务队列的个数--> " + size());
							if (t == null) {
								break;
							}
						}
					}

				});
			}
			return true;
		}

	}
}
