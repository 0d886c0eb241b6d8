package com.evvavo.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.bitmap.tools.BitmapTools;
import com.evvavo.callback.RequestResult;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.RoundImageView;
import com.evvavo.view.SlidePopupWindow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 添加头像的类
 */
public class AddPortraitActivity extends BaseActivity implements RequestResult{

	private SlidePopupWindow mHeadImagePopupWindow = null;
	private HttpRequest mHttpRequest = null;
	private Bitmap bitmap = null;
	private File file;
	private RoundImageView imageView;//图片
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpRequest = new HttpRequest();
		super.setContentView(R.layout.add_portrait_activity);
		
		mHttpRequest.setOnRequestListener(this);
		
		super.getTitleBar();
		
		moreLayout.setVisibility(View.GONE);//更多隐藏
		backTextView.setText(getString(R.string.back));
		super.setTitleBarTitle(getString(R.string.updateData));
		
		imageView = (RoundImageView) findViewById(R.id.button2);
		
		//头像选择的弹框
		mHeadImagePopupWindow = new SlidePopupWindow(this,R.layout.popup_selected_image1);
		// Clicks on these three ids in the popup layout are routed to this activity's onClick.
		mHeadImagePopupWindow.setListener(new int[] { R.id.photograph,
				R.id.selectFromLocation, R.id.cancelBtn}, this);
		
		//图片加载的工具类
		mImageLoader = BitmapTools.initImageLoader(this,mImageLoader,"test");
		
		//图片加载的工具类的一些个配置
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)
		.showImageForEmptyUri(R.drawable.image_failed)
		.showImageOnFail(R.drawable.image_failed)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	 /**
	 * 必须重写的方法：接口响应成功回调方法
	 * @param res
	 * 			结果
	 * @param tag
	 * 			标示
	 * @param requestType
	 * 			请求方式
	 */
	@Override
	public void requestSuccess(String res, String tag, String requestType) {
		
	}

	/**
	 * 必须重写的方法：接口响应失败回调方法
	 * @param errorMsg
	 * 			错误提示
	 * @param tag
	 * 			标示
	 * @param requestType
	 * 			请求类型【异步、文件上传》请不用此方法】
	 */
	@Override
	public void requestError(String errorMsg, String tag,String requestType) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			this.finish();
			break;
		case R.id.photograph://拍照
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture path is kept in a field because the camera writes to EXTRA_OUTPUT, and
			// onActivityResult case 1 reads the photo back from this field. The millisecond
			// timestamp gives each capture a new name.
			file = new File(SDCardUtil.getSDPath("file/")
					+ System.currentTimeMillis() + ".jpg");
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					uri);
			// Request code 1 is handled by case 1 in onActivityResult, which passes the captured
			// photo to the crop step.
			startActivityForResult(intent, 1);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.selectFromLocation://本地相册
			Intent intent1 = new Intent();
			intent1.setType("image/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 2 is handled by case 2, which resolves the picked content URI to a file
			// path before cropping.
			startActivityForResult(intent1, 2);
			mHeadImagePopupWindow.dismiss();
			break;
		case R.id.cancelBtn://取消按钮
			mHeadImagePopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				handled = true;
				break;
			default:
				break;
		}
	
		return handled;
	}

	/**
	 * 按钮的监听事件
	 * @param v
	 * 		 当前的控件
	 */
	public void Onstart(View v) {
		switch (v.getId()) {
		case R.id.button2:
			mHeadImagePopupWindow.show(v);
			break;
		case R.id.register_determine:
			
			// The file is assigned when a capture path is chosen and after a crop is saved, and is
			// cleared when the camera is cancelled or the crop is not saved. The server is not called
			// at this point.
			if (file != null) {
				sendBroadcast(new Intent("login_success"));
				ToolsUtils.showToast("修改成功!", this);
				finish();
			}else {
				ToolsUtils.showToast(getString(R.string.toastSelectHead), this);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 从相册获取照片并回调此函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		// Codes 1 and 2 both lead to cropImage with code 3, so every image ends up in case 3 as a
		// 300x300 bitmap.
		switch (requestCode) {
		case 1:
			// A cancelled camera wrote no photo: nothing to crop, and no portrait is chosen.
			if (resultCode != RESULT_OK) {
				file = null;
				break;
			}
			try {
				uri = Uri.fromFile(file);
				cropImage(this, uri, 300, 300, 3);
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				uri = data.getData();
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null,
						null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				uri = Uri.fromFile(new File(imgPath));
				cropImage(this, uri, 300, 300, 3);
			} catch (Exception e) {
			}
			break;
		case 3:
			if (resultCode != RESULT_OK) {
				// A cancelled crop keeps the portrait saved before (admin); a photo that was never
				// cropped is no portrait.
				if (file != null && !file.getName().equals("admin")) {
					file = null;
				}
				break;
			}
			try {
				// The crop returns the bitmap in the "data" extra because cropImage sets
				// return-data to true.
				bitmap = data.getExtras().getParcelable("data");
				// 往SDCard中写入照片
				if (file != null) {
					// The previous file is deleted before the field is pointed at the fixed
					// "admin" name. Each new crop therefore overwrites the same file and leaves no
					// capture file behind.
					file.delete();
				}
				file = new File(
						SDCardUtil.getSDPath("file/")
								+ "admin");
				// isRecy is true, so the bitmap is recycled right after writing. onDestroy checks
				// isRecycled and does not recycle it twice.
				saveBitmapFile(bitmap, file.getPath(), true);
				// 设置图片最好用uri方式，这样图片更新起来方便，而且能更新缓存
				mImageLoader.displayImage(Uri.fromFile(file).toString(), imageView);
			} catch (Exception e) {
				// The portrait was not saved: no portrait is chosen.
				file = null;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 在Activity销毁的时候回收Bitmap
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		super.onDestroy();
	}

	/**
	 * 保存位图到本地（这里主要是保存图片到本地）
	 * 
	 * @param bitmap
	 *            文件流
	 * @param Path
	 *            图片本地路径
	 * @param isRecy
	 *            是否回收位图内存
	 * @throws Exception
	 */
	public void saveBitmapFile(Bitmap bitmap, String Path, boolean isRecy)
			throws Exception {
		FileOutputStream os = new FileOutputStream(Path);
		// PNG is lossless, so the quality value 90 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
		os.flush();
		os.close();
		if (!bitmap.isRecycled() && isRecy) {
			bitmap.recycle();
		}
	}
	
	/**
	 * 调用系统的裁剪
	 * 
	 * @param activity
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Activity activity, Uri uri, int outputX,
			int outputY, int requestCode) {
		// Requests a square crop (aspect 1:1) scaled to outputX by outputY. The result comes back
		// in onActivityResult under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
		
	}
}
