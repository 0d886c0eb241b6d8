// Stand-in for afinal's net.tsz.afinal.http.HttpHandler (afinal is not served here).
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one download on its own thread and reports to its AjaxCallBack on the main thread.
 */
public class HttpHandler {
	/** Least time between two onLoading reports, in milliseconds. */
	private static final int RATE = 1000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;

	/**
	 * Stops the transfer; no callback follows.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Starts downloading url into target; with isResume an existing file is continued by a Range
	 * request. The result handed to onSuccess is the target File.
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		new Thread("afinal-download") {
			@Override
			public void run() {
				try {
					final File file = transfer(url, target, isResume, callBack);
					if (file != null) {
						post(new Runnable() {
							public void run() {
								callBack.onSuccess(file);
							}
						});
					}
				} catch (final IOException e) {
					post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Copies the response body into target, returning null when the transfer was stopped or the
	 * server refused it (onFailure has been posted then).
	 */
	private File transfer(String url, String target, boolean isResume,
			final AjaxCallBack<File> callBack) throws IOException {
		File file = new File(target);
		long start = isResume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		try {
			final int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = "response status error code:" + code;
				post(new Runnable() {
					public void run() {
						callBack.onFailure(new IOException(msg), code, msg);
					}
				});
				return null;
			}
			// A server that ignores the Range sends the whole file again (200), so it is rewritten.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			long length = conn.getContentLength();
			long total = length < 0 ? -1 : start + length;
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buffer = new byte[8192];
				long current = start;
				long last = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (stopped) {
						return null;
					}
					out.write(buffer, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					if (now - last >= RATE) {
						last = now;
						loading(callBack, total, current);
					}
				}
				loading(callBack, total, current);
			} finally {
				out.close();
				in.close();
			}
			return stopped ? null : file;
		} finally {
			conn.disconnect();
		}
	}

	private void loading(final AjaxCallBack<File> callBack, final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}

	/** Runs r on the main thread unless the transfer was stopped. */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}
}
