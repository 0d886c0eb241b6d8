/*
 * Shows one yoga article fetched by id from the server, and lets the user share the app or keep
 * the article in a local collection. onCreate queues a handler message, and the handler sends the
 * GET request only once the views, id and request listener have been set up. The HttpRequest
 * callback then passes the JSON body to setDetailInfo, which fills the WebView, title and date.
 * The collected flag is read from the database at start and flipped by taps on the collection
 * view, and Baidu Frontia sharing is configured on each creation.
 */
package com.evvavo.activity;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.umeng.analytics.MobclickAgent;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.callback.RequestResult;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * 类名称：YogaMagazineDetailActivity
 * 类描述：瑜伽详细信息
 */
public class YogaMagazineDetailActivity extends BaseActivity implements RequestResult{
	private FinalBitmap fp;
	private LinearLayout mLayout;
	private WRYH_TextView titleTextView;
	private WRYH_TextView sharedTextView;
	private WRYH_TextView collectionTextView;
	private WRYH_TextView timeTextView;
	/**
	 * Used both as the request's action parameter and as the item type under which collections are
	 * stored and queried.
	 */
	private final String ACTION = "article";
	private final String OP = "detail";
	private String id;
	private HttpRequest mHttpRequest = null;
	private DBManage dbManage = null;
	/**
	 * Mirrors whether a row for this id exists in the YogaCollect table; it is read in findViews
	 * and flipped on every collection tap.
	 */
	private boolean isCollect = false;
	/**
	 * Holds the parsed article body after a load, so the collection tap can store it as a string.
	 */
	private JSONObject jsonObject = null;
	
	//百度分享内容
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private FrontiaSocialShare mSocialShare;
	//WebView
	private WebView mWebView = null;
	private ScrollView mScrollView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		mHttpRequest = new HttpRequest();
		// The message is posted to this thread's queue and handled only after onCreate returns, so
		// the id and request listener set in findViews are ready when the request is built.
		handler.sendEmptyMessage(1);
		Frontia.init(this, "YOUR_BAIDU_API_KEY");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yoga_magazine_detail_activity);
		findViews();
		
		initBaiduShared();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yoga_magazine_detail_title_back:
			finish();
			break;
		case R.id.yoga_magazine_detail_shared:
			//分享
			mSocialShare.show(getWindow().getDecorView(), mImageContent,
					FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
			break;
		case R.id.yoga_magazine_detail_collection:
			if (!isCollect) {//收藏
				// Stores the whole article JSON with its id so the entry can be shown later
				// without another request, then switches the icon to the filled state.
				dbManage.insertCollect("YogaCollect", "article", id, jsonObject.toString());
				collectionTextView.setBackgroundResource(R.drawable.favico2);
				isCollect = true;
				NetWorkTools.isNetworkConnected(this);
			} else {//解除收藏
				// Removes the row using the same table, type and id that insertion used, and
				// restores the empty icon.
				dbManage.delCollect("YogaCollect", "article", id);
				collectionTextView.setBackgroundResource(R.drawable.favico);
				isCollect = false;
				NetWorkTools.isNetworkConnected(this);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key closes the screen and consumes the event; any other key returns false
		// without being passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return flag;
	}
	private void findViews(){
		dbManage = new DBManage(this);
		// The launching intent must carry extras with an "id" entry; it keys both the request and
		// the collection lookups.
		id = getIntent().getExtras().getString("id");
		mScrollView = (ScrollView)findViewById(R.id.yoga_magazine_detail_activity_scrollview);
		mWebView = (WebView)findViewById(R.id.yoga_magazine_detail_activity_web);
		timeTextView = (WRYH_TextView)findViewById(R.id.yoga_magazinge_detaile_time);
		collectionTextView = (WRYH_TextView)findViewById(R.id.yoga_magazine_detail_collection);
		sharedTextView = (WRYH_TextView)findViewById(R.id.yoga_magazine_detail_shared);
		mLayout = (LinearLayout)findViewById(R.id.yoga_magazine_detail_title_back);
		titleTextView = (WRYH_TextView)findViewById(R.id.yoga_magazinge_detaile_title);
		fp = FinalBitmap.create(this);
		fp.configLoadingImage(R.drawable.defaultpic);//默认加载图片
		fp.configLoadfailImage(R.drawable.image_failed);//加载失败图片
		//分享事件
		sharedTextView.setOnClickListener(this);
		//收藏
		collectionTextView.setVisibility(View.GONE);
		//返回键
		mLayout.setOnClickListener(this);
		mHttpRequest.setOnRequestListener(this);
		//根据id判断是否有数据
		isCollect = dbManage.queryCollect("YogaCollect", this.ACTION, id);
		if (isCollect) {//已经收藏变色
			collectionTextView.setBackgroundResource(R.drawable.favico2);
		}
		//解决scrollview与webview滑动冲突
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url!=null){
					view.loadUrl(url);
				}
				
				return true;
			}
			
		});
		mWebView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down or moving, the ScrollView is barred from taking the
				// gesture, so the WebView can scroll its own content; the bar is lifted on
				// release. Returning false still lets the WebView receive the event.
				if (event.getAction()== MotionEvent.ACTION_UP) {
						//允许ScrollView截断点击事件，ScrollView可滑动
						mScrollView.requestDisallowInterceptTouchEvent(false);
				}else {
						//不允许ScrollView截断点击事件，点击事件由子View处理
						mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
				
		});
		}
	
    /**
     * Created on the main thread, so it handles messages on the main looper. Message 1 builds the
     * detail request from action, op and id, and sends nothing when the network is down.
     */
    Handler handler = new Handler(){
 	   @Override
 	public void handleMessage(Message msg) {
 	   switch (msg.what) {
		case 1:
			if (NetWorkTools.isNetworkConnected(YogaMagazineDetailActivity.this)) {
				Map<String, String>params = new HashMap<String, String>();
				params.put("action", ACTION);
				params.put("op", OP);
				params.put("id", id);
				mHttpRequest.HttpGetRequest(HttpUtil.UrlAddress.GET_ARTICLE_DETAIL, params, "GET_ARTICLE_DETAIL");
			}
			break;
	   }
 	   super.handleMessage(msg);}}; 
	@Override
	public void requestSuccess(String result, String tag, String requestType) {
		// HttpRequest calls this with the raw response body for the detail request.
		setDetailInfo(result);

	}
	@Override
	public void requestError(String error, String tag, String requestType) {
		ToolsUtils.showToast(getString(R.string.requesrErroe), this);

	}
	/**
	 * 加载网络数据内容
	 */
	private void setDetailInfo(String con) {
		try {
			// On any parse or missing-key failure the page stays blank and the request error is
			// shown; jsonObject may hold a partly used object or remain null.
			jsonObject = new JSONObject(con);
	    	mWebView.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html", "UTF-8", null);
	    	titleTextView.setText(Html.fromHtml(jsonObject.getString("title")));
	    	titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	    	titleTextView.getPaint().setFakeBoldText(true);
	    	// formatStringOrDate cuts addtime to its date part; if parsing fails it yields null,
	    	// which the text view shows as empty.
	    	timeTextView.setText(formatStringOrDate(jsonObject.getString("addtime")));
		} catch (Exception e)
		{
			ToolsUtils.showToast(getString(R.string.requesrErroe), this);
		}
	}
	/**
	 * 初始化百度分享
	 */
	private void initBaiduShared() {
		// 获取Frontia Social
		mSocialShare = Frontia.getSocialShare();
		// The share component needs this activity as its context before client ids are set and
		// before show is called in onClick.
		mSocialShare.setContext(this);

		// 设置各个平台的ClientId
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE
				.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "我爱瑜伽");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "我爱瑜伽");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QZONE
				.toString(), "我爱瑜伽");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), 
				  Const.WEIXING_APPKAY);

		// 设置分享的内容
		mImageContent.setLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.evvavo.activity");
		mImageContent.setTitle("我爱瑜伽");
		mImageContent.setContent("瑜伽爱好者必备软件：我爱瑜伽，请点击这里下载");
		mImageContent.setImageData(BitmapFactory.decodeResource(getResources(),
				R.drawable.shared_icon));
	}
	//把时间字符串格式化为日期
	private String formatStringOrDate(String con){
		// Parses the full date-time pattern, then formats the same moment with only year, month
		// and day, dropping hours, minutes and seconds. Any parse failure is swallowed and null is
		// returned.
		String result = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(con);
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			result = sdf.format(date);
		}catch(Exception e){
			
		}
		return result;
	}
	class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			ToolsUtils.showToast("分享成功", YogaMagazineDetailActivity.this);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			// The Frontia error code is appended so the toast shows which failure occurred.
			ToolsUtils.showToast("分享出错" + errCode, YogaMagazineDetailActivity.this);
		}

		@Override
		public void onCancel() {
			// A cancelled share only writes a debug log entry and shows nothing to the user.
			Log.d("Test", "cancel ");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session for this screen opens and closes with the
		// activity's visibility.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
