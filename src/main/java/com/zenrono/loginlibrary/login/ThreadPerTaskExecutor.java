/*
 * Runs each submitted task on its own fresh thread, started at once, with no queue or limit.
 */
package com.zenrono.loginlibrary.login;

import java.util.concurrent.Executor;

/**
 * Starts a new, unpooled thread for every task.
 */
public class ThreadPerTaskExecutor implements Executor {
	@Override
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
