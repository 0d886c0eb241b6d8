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
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求: GET 与表单 POST 在后台线程执行, 结果通过 RequestResult 在主线程返回.
 */
public class HttpRequest {

	private static final String CHARSET = "UTF-8";
	private RequestResult mRequestResult = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setOnRequestListener(RequestResult requestResult) {
		this.mRequestResult = requestResult;
	}

	/**
	 * GET 请求, params 编码后接在 url 的查询串后面.
	 */
	public void HttpGetRequest(String url, Map<String, String> params, String tag) {
		StringBuilder builder = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.append(separator)
						.append(URLEncoder.encode(entry.getKey(), CHARSET))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		HttpGetRequest(builder.toString(), tag);
	}

	/**
	 * GET 请求, url 中已带好参数.
	 */
	public void HttpGetRequest(final String url, final String tag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String body = read(open(url));
					handler.post(new Runnable() {

						@Override
						public void run() {
							mRequestResult.requestSuccess(body, tag,
									HttpUtil.NETWORK_REQUEST_GET);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							mRequestResult.requestError(e.getMessage(), tag,
									HttpUtil.NETWORK_REQUEST_GET);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 表单 POST 请求 (application/x-www-form-urlencoded, UTF-8), params 放在请求体里而不进 url
	 * (密码等); 在后台线程执行, 结果通过 RequestResult 在主线程返回.
	 */
	public void HttpPostRequest(final String url, final Map<String, String> params, final String tag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(entry.getKey(), CHARSET))
								.append('=')
								.append(URLEncoder.encode(entry.getValue(), CHARSET));
					}
					byte[] data = form.toString().getBytes(CHARSET);
					HttpURLConnection connection = open(url);
					connection.setDoOutput(true);
					connection.setRequestMethod(HttpUtil.NETWORK_REQUEST_POST);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=" + CHARSET);
					connection.setFixedLengthStreamingMode(data.length);
					OutputStream os = connection.getOutputStream();
					os.write(data);
					os.close();
					final String body = read(connection);
					handler.post(new Runnable() {

						@Override
						public void run() {
							mRequestResult.requestSuccess(body, tag,
									HttpUtil.NETWORK_REQUEST_POST);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							mRequestResult.requestError(e.getMessage(), tag,
									HttpUtil.NETWORK_REQUEST_POST);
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
	 * 同步表单 POST (application/x-www-form-urlencoded, UTF-8), 返回服务器内容, 失败时返回 "".
	 */
	public static String test(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), CHARSET))
						.append('=')
						.append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
			byte[] data = form.toString().getBytes(CHARSET);
			HttpURLConnection connection = open(url);
			connection.setDoOutput(true);
			connection.setRequestMethod(HttpUtil.NETWORK_REQUEST_POST);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream os = connection.getOutputStream();
			os.write(data);
			os.close();
			return read(connection);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 打开连接并设置超时.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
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
			return out.toString(CHARSET);
		} finally {
			connection.disconnect();
		}
	}
}
