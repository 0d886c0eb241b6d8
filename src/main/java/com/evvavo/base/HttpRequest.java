/*
 * Runs HTTP GET and form POST requests over HttpURLConnection. The instance methods start one
 * thread per request and post the outcome to the main looper, calling the registered RequestResult
 * with the caller's tag and the method used. The static doGet and doPost block the caller and
 * return "" on any failure. Both paths share encode, open, post and read, so the UTF-8 encoding,
 * the timeouts and the rule that only status 200 counts as success apply to every request.
 */
package com.evvavo.base;

import android.os.Handler;
import android.os.Looper;

import com.evvavo.callback.RequestResult;
import com.evvavo.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求: GET 与表单 POST 在后台线程执行, 结果通过 RequestResult 在主线程返回.
 */
public class HttpRequest {

	private static final String CHARSET = "UTF-8";
	private RequestResult mRequestResult = null;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread created this
	 * object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The callbacks read this field when they run, so a listener must be set before the first
	 * reply arrives.
	 */
	public void setOnRequestListener(RequestResult requestResult) {
		this.mRequestResult = requestResult;
	}

	/**
	 * GET 请求, params 编码后接在 url 的查询串后面.
	 */
	public void HttpGetRequest(String url, Map<String, String> params, String tag) {
		String query = encode(params);
		// For example, /list with {k: "a b"} becomes /list?k=a+b, and /list?p=1 becomes
		// /list?p=1&k=a+b; an empty map leaves the url as it is.
		HttpGetRequest(query.length() == 0 ? url
				: url + (url.indexOf('?') < 0 ? '?' : '&') + query, tag);
	}

	/**
	 * GET 请求, url 中已带好参数.
	 */
	public void HttpGetRequest(final String url, final String tag) {
		request(url, null, tag);
	}

	/**
	 * 表单 POST 请求, params 放在请求体里而不进 url (密码等).
	 */
	public void HttpPostRequest(String url, Map<String, String> params, String tag) {
		request(url, encode(params), tag);
	}

	/**
	 * 在后台线程执行请求 (form 为 null 时 GET, 否则以 form 为请求体 POST), 结果通过 RequestResult
	 * 在主线程返回.
	 */
	private void request(final String url, final String form, final String tag) {
		// This value only labels the callback; the POST itself is configured in post().
		final String method = form == null ? HttpUtil.NETWORK_REQUEST_GET
				: HttpUtil.NETWORK_REQUEST_POST;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Any exception from these steps, including the non-200 status thrown by read,
					// goes to requestError with its message.
					final String body = form == null ? read(open(url)) : post(url, form);
					handler.post(new Runnable() {

						@Override
						public void run() {
							mRequestResult.requestSuccess(body, tag, method);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							mRequestResult.requestError(e.getMessage(), tag, method);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 同步 GET, 返回服务器内容, 失败时返回 "".
	 */
	public static String doGet(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 同步表单 POST, 返回服务器内容, 失败时返回 "".
	 */
	public static String doPost(String url, List<BasicNameValuePair> params) {
		try {
			// The linked map keeps the pairs' order in the body; a name that appears twice keeps
			// only its last value.
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (BasicNameValuePair pair : params) {
				map.put(pair.getName(), pair.getValue());
			}
			return post(url, encode(map));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 把 params 编码成 UTF-8 的 name=value&... 串.
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		try {
			// An empty map gives "", and a null key or value makes URLEncoder throw.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), CHARSET))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		return form.toString();
	}

	/**
	 * 表单 POST (application/x-www-form-urlencoded, UTF-8), 返回服务器内容.
	 */
	private static String post(String url, String form) throws IOException {
		byte[] data = form.getBytes(CHARSET);
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod(HttpUtil.NETWORK_REQUEST_POST);
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + CHARSET);
		// The exact byte count is declared, so the body is streamed with a known Content-Length
		// instead of being buffered.
		connection.setFixedLengthStreamingMode(data.length);
		OutputStream os = connection.getOutputStream();
		os.write(data);
		os.close();
		return read(connection);
	}

	/**
	 * 打开连接并设置超时.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		// 15 seconds to connect and 30 seconds per read; a timeout throws and goes to the error
		// path.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection;
	}

	/**
	 * 读取响应内容 (UTF-8); 状态码不是 200 时抛出 IOException.
	 */
	private static String read(HttpURLConnection connection) throws IOException {
		try {
			int code = connection.getResponseCode();
			// Any other status, including other 2xx codes such as 204, is treated as a failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// Decoding waits until all bytes are in, so a multi-byte UTF-8 character split across
			// two reads stays whole.
			return out.toString(CHARSET);
		} finally {
			// The connection is released whether reading succeeded or threw.
			connection.disconnect();
		}
	}
}
