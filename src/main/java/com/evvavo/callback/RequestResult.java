package com.evvavo.callback;

/**
 * 网络请求结果回调, 在主线程调用.
 */
public interface RequestResult {

	/**
	 * @param result 服务器返回的内容
	 * @param tag 发起请求时传入的标记
	 * @param requestType 请求方式, 如 HttpUtil.NETWORK_REQUEST_GET
	 */
	public void requestSuccess(String result, String tag, String requestType);

	/**
	 * @param error 出错信息
	 * @param tag 发起请求时传入的标记
	 * @param requestType 请求方式, 如 HttpUtil.NETWORK_REQUEST_GET
	 */
	public void requestError(String error, String tag, String requestType);
}
