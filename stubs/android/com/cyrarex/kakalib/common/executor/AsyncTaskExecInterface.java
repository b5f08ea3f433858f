// Stand-in for the kakalib executor interface (as in zxing-android's common.executor): runs an AsyncTask.
package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	void execute(AsyncTask<Void, ?, ?> task);
}
