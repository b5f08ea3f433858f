// Stand-in for the Taobao SDK's ApiRequestMgr: runs HTTP GETs on a pool and hands the answers to listeners.
package android.taobao.apirequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ApiRequestMgr {

	private static final ApiRequestMgr INSTANCE = new ApiRequestMgr();

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ApiRequestMgr");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile int connectTimeout = 10000;
	private volatile int readTimeout = 10000;

	public static ApiRequestMgr getInstance() {
		return INSTANCE;
	}

	/** Connect and read timeouts in ms; the middle value is not used, since nothing is retried here. */
	public void setTimeout(int connectTimeout, int retryWait, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * GETs url on a pool thread and calls listener.onDataArrive on that thread, not the UI thread,
	 * unless the request was cancelled first.
	 */
	public ApiID asyncConnect(final String url, final AsyncDataListener listener) {
		final ApiID id = new ApiID(url);
		Future<?> future = executor.submit(new Runnable() {
			@Override
			public void run() {
				ApiResult result = get(url);
				if (!id.cancelled && listener != null) {
					listener.onDataArrive(result);
				}
			}
		});
		id.future = future;
		return id;
	}

	public void cancelConnect(ApiID id) {
		if (id != null) {
			id.cancelled = true;
			Future<?> future = id.future;
			if (future != null) {
				future.cancel(true);
			}
		}
	}

	private ApiResult get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			int code = conn.getResponseCode();
			ApiResult result = new ApiResult(code, conn.getResponseMessage(), null);
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				result.bytedata = readAll(in);
			}
			return result;
		} catch (IOException e) {
			return new ApiResult(-1, e.toString(), null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
