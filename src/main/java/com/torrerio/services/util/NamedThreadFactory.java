/*
 * Creates threads named after a fixed prefix plus a running number, all with the daemon flag
 * chosen at construction (non-daemon by default).
 */
package com.torrerio.services.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂
 */
public class NamedThreadFactory implements ThreadFactory {

	private boolean daemon;
	/**
	 * Starts at 1 and is atomic, so concurrent newThread calls still get distinct names such as
	 * worker-1 and worker-2.
	 */
	private AtomicInteger threadCounter = new AtomicInteger(1);
	private String namePrefix;

	public NamedThreadFactory(String namePrefix, boolean daemon) {
		this.namePrefix = namePrefix;
		this.daemon = daemon;
	}

	public NamedThreadFactory(String namePrefix) {
		this(namePrefix, false);
	}

	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.setDaemon(daemon);
		String name = namePrefix + "-" + threadCounter.getAndIncrement();
		thread.setName(name);
		return thread;
	}

}
