/*
 * Holds the server address and HTTP method names, plus a nested UrlAddress class whose request
 * addresses are built from WEB_ROOT with different action query strings.
 */
package com.evvavo.util;

/**
 * WEB_ROOT is not final, so the UrlAddress strings are built when UrlAddress is first initialized;
 * assigning WEB_ROOT after that does not change them. Several addresses equal WEB_ROOT exactly and
 * carry no query string of their own.
 */
public class HttpUtil {
	
	/**
	 * 用于与服务器进行交互的URL地址
	 */
	public static  String WEB_ROOT = "https://yoga-api.example/api.php";
	
	/**
	 * 网络请求的类型POST 或者 GET
	 */
	public static final String NETWORK_REQUEST_POST = "POST";
	public static final String NETWORK_REQUEST_GET = "GET";
	
	
	
	
	/**
	 * URL的地址类
	 * 网络请求的地址在其下面进行编辑
	 *
	 */
	public static class UrlAddress{
		
		/**
		 * 获取首页的界面数据
		 */
		public final static String GET_HOME_MAGAZINE = WEB_ROOT+"?action=article&op=index";
		
		
		/**
		 * 获取首页精品推荐的界面数据
		 */
		public final static String GET_HOME_RECOMMEND = WEB_ROOT+"?action=index";
		
		
		/**
		 * 获取文章的内容
		 * 需要传递一个url结尾
		 */
		public final static String GET_ARTICLE_DETAIL = WEB_ROOT;
		
		
		/**
		 * 用户注册
		 */
		public final static String REGISTER = WEB_ROOT;
		
		
		/**
		 * 用户忘记密码
		 */
		public final static String FORGET_THE_PASSWORD = WEB_ROOT;
		
		
		/**
		 * 上传用户头像信息
		 */
		public final static String UPLOAD_HEAD_IMAGE = WEB_ROOT;
		
		
		/**
		 * 获取文章的分类
		 */
		public final static String GET_ARTICLE_CLASSIFY = WEB_ROOT+"?action=article&op=class";
		
		
		/**
		 * 获取文章列表
		 */
		public final static String GET_ARTICLE = WEB_ROOT;
		
		
		/**
		 * 获取视频
		 */
		public final static String GET_VIDEO_COURSE = WEB_ROOT+"?action=video";
		
		
		/**
		 * 获取音乐的列表
		 */
		public final static String GET_MUSIC_LIST = WEB_ROOT+"?action=music";
	}
}
