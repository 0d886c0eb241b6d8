/*
 * Downloads files through FinalHttp and passes failure, progress and success on to a single
 * FileTransferListener. The listener must be registered with addFileTransferListener before
 * startFileDownload, because every callback calls it directly. The HttpHandler of the latest
 * download is kept so that downloadStop can stop it.
 */
package com.evvavo.filemanage;

import com.evvavo.callback.FileTransferListener;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FileManage {
	private FileTransferListener mFileTransferListener = null;
	private HttpHandler handler;
	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param fileTarget
	 * @param isResume
	 */
	private void downloadFile(final String url, String fileTarget,
			boolean isResume) {
		FinalHttp mFinalHttp = new FinalHttp();
		// Each call replaces handler, so an earlier download that is still running can no longer
		// be stopped through downloadStop.
		handler = mFinalHttp.download(url, fileTarget, isResume,
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						mFileTransferListener.fileDownloadError(t.getMessage(),
								url);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onLoading(long count, long current) {
						mFileTransferListener.fileDownloadProgress(count,
								current);
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						// The result object is cast to File before it is handed to the listener.
						mFileTransferListener.fileDownloadSuccess((File) t);
						super.onSuccess(t);
					}
				});
	}

	public void addFileTransferListener(
			FileTransferListener mFileTransferListener) {
		this.mFileTransferListener = mFileTransferListener;
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 *            下载路径
	 * @param fileTarget
	 *            下载保存后的地址
	 * @param isResume
	 *            是否支持断点下载
	 * @param isMusic
	 *            是否是音乐
	 */

	public void startFileDownload(String url, String fileTarget,
			boolean isResume, boolean isMusic) {
		// isMusic is not passed on, so music and other files download the same way.
		downloadFile(url, fileTarget, isResume);
	}
	
	/**
	 * 停止 下载
	 */
	public void downloadStop(){
		if (handler!=null) {
			handler.stop();
		}
		
	}

}
