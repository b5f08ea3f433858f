// Stand-in for the kakalib executor manager: builds an executor that runs tasks on AsyncTask's thread pool.
package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

public class AsyncTaskExecManager {

	public AsyncTaskExecInterface build() {
		return new AsyncTaskExecInterface() {
			@Override
			public void execute(AsyncTask<Void, ?, ?> task) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}
}
