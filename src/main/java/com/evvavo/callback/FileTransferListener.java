package com.evvavo.callback;

import java.io.File;

/**
 * 文件下载回调.
 */
public interface FileTransferListener {

	/**
	 * @param file 下载完成后保存的文件
	 */
	public void fileDownloadSuccess(File file);

	/**
	 * @param total 文件总大小
	 * @param current 已下载的大小
	 */
	public void fileDownloadProgress(long total, long current);

	/**
	 * @param errorMsg 出错信息
	 * @param url 下载地址
	 */
	public void fileDownloadError(String errorMsg, String url);
}
