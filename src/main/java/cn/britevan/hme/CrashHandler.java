/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * it replaces. On a crash it logs the text built by getTraceInfo, passes the exception to
 * UmengUtil.reportError, and then calls the remembered handler. Nothing happens unless init has
 * run before the crash, and the Context given to init is the one that logging and reporting use.
 */
package cn.britevan.hme;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.UmengUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Last stop of an uncaught exception: it is logged with the app and device versions, reported
 * to analytics, and then handed on to the handler that was installed before, which ends the
 * process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	/**
	 * The handler that was in place before init; null when none was installed, and then nothing is
	 * called after reporting.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Held by the singleton for as long as the process lives.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init twice must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Log.e("CrashHandler", getTraceInfo(mContext, ex));
			UmengUtil.reportError(mContext, ex);
		} catch (Throwable t) {
			// Reporting must not hide the original crash.
		}
		// With no previous handler, the exception stops here after it has been logged and
		// reported.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** App version, device and the stack trace of ex as text; "" for a null ex. */
	public static String getTraceInfo(Context context, Throwable ex) {
		if (ex == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		if (context != null) {
			// version[0] is written first and version[1] in parentheses, so the array must hold at
			// least two entries.
			String[] version = CommonUtils.getCurrentVersion(context);
			writer.append("version=").append(version[0]).append(" (").append(version[1]).append(")\n");
		}
		// Build values come from the running device, so this line appears even when context is
		// null.
		writer.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", android ").append(Build.VERSION.RELEASE).append('\n');
		// Autoflush makes each printed line reach the StringWriter before toString reads it.
		ex.printStackTrace(new PrintWriter(writer, true));
		return writer.toString();
	}
}
