package com.veldelin.simpleness.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理：长任务（网络请求等）放入 createLongPool() 的池中执行
 */
public class ThreadManager {
	private static ThreadManager instance = new ThreadManager();
	private ExecutorService longPool;

	private ThreadManager() {
	}

	public static ThreadManager getInstance() {
		return instance;
	}

	/**
	 * 执行耗时任务的线程池，多次调用返回同一个池
	 */
	public synchronized ExecutorService createLongPool() {
		if (longPool == null || longPool.isShutdown()) {
			longPool = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		return longPool;
	}
}
