package com.rennovio.metasys.dataaccess;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads that fetch data from the server in the background (daemon threads, so they do not
 * keep the client running).
 */
public final class DataAccessThreadPool {

	private static final int THREADS = 4;
	private static final ExecutorService pool = Executors.newFixedThreadPool(THREADS, new java.util.concurrent.ThreadFactory() {
		private final AtomicInteger n = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Data access " + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private DataAccessThreadPool() {
	}

	public static ExecutorService getInstance() {
		return pool;
	}
}
