package com.evvavo.consts;

/**
 * 全局常量.
 */
public class Const {

	/** 提醒开启, 存在 RemindInfo.remindState */
	public static final String REMIND_STATE_OPEN = "OPEN";
	/** 提醒关闭, 存在 RemindInfo.remindState */
	public static final String REMIND_STATE_NO = "NO";

	/** 计划视频已下载, 与 ExternalDBManage 写入的 fileDownloadState 相同 */
	public static final String VIDEO_DOWNLOAD_OVER = "YES";

	/** ToolsUtils 设置控件大小时的控件类型 */
	public static final int RELAVITYLAYOUT_TYPE = 1;
	/**
	 * These codes continue RELAVITYLAYOUT_TYPE for ToolsUtils, and each must stay distinct from
	 * the others.
	 */
	public static final int LINEARLAYOUT_TYPE = 2;
	public static final int TEXTVIEW_TYPE = 3;
	public static final int BUTTON_TYPE = 4;
	public static final int IMAGE_TYPE = 5;

	/** 微信分享的 AppKey */
	public static final String WEIXING_APPKAY = "YOUR_WEIXIN_APP_ID";
}
