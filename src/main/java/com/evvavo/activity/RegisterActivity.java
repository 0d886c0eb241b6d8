/*
 * Runs a registration screen where the user picks an avatar by camera or gallery, crops it to
 * 300x300, accepts the terms and fills in nickname, email and password before a form post
 * registers the account. A successful reply stores the returned user id and token, posts message 1
 * to the handler, broadcasts the email and password within this package, and finishes the
 * activity. The handler then reads the saved avatar on a background thread and posts it Base64
 * encoded with the token, logging the reply. The file field links the photo flow, the submit
 * checks and the upload, and uploadType tells requestSuccess which kind of reply it is parsing.
 */
package com.evvavo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.base64.Base64Coder;
import com.evvavo.bitmap.tools.BitmapTools;
import com.evvavo.callback.RequestResult;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.RoundImageView;
import com.evvavo.view.SlidePopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements RequestResult {
    /**
     * Its listener is this activity, so every reply to mHttpRequest comes back through
     * requestSuccess or requestError.
     */
    private HttpRequest mHttpRequest = null;
    private Button determineButton;
    private RoundImageView headImageView = null;//头像
    private SlidePopupWindow mHeadImagePopupWindow = null;
    /**
     * First the camera's output path, then the cropped avatar saved under the fixed name admin;
     * the upload thread reads whichever file it points to.
     */
    private File file;
    /**
     * Holds the cropped bitmap until saveBitmapFile recycles it, and is later reassigned by the
     * upload thread to the bitmap decoded from file; onDestroy recycles whatever is left.
     */
    private Bitmap bitmap = null;
    private EditText nickNameEditText, youxiangEditText, passwordEditText;
    private ProgressDialog dialog = null;
    private TextView tkTextView;
    /**
     * Set to uploadTxt just before the register post so requestSuccess parses the reply as a
     * registration result.
     */
    private String uploadType;
    private static final String uploadTxt = "txt", uploadFile = "File";
    private CheckBox checkBox;
    /**
     * Both come from the registration reply; token is sent with the avatar upload.
     */
    private String userId, token;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHttpRequest = new HttpRequest();
        setContentView(R.layout.register);
        // The listener has to be in place before any post, or replies would not reach
        // requestSuccess.
        mHttpRequest.setOnRequestListener(this);
        getTitleBar();
        moreLayout.setVisibility(View.GONE);
        backTextView.setText(getString(R.string.cancel));
        setTitleBarTitle(getString(R.string.VIPregister));
        determineButton = (Button) findViewById(R.id.register_determine);
        headImageView = (RoundImageView) findViewById(R.id.button2);
        determineButton.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        nickNameEditText = (EditText) findViewById(R.id.register_activity_nickName);
        youxiangEditText = (EditText) findViewById(R.id.register_activity_email);
        passwordEditText = (EditText) findViewById(R.id.register_activity_password);
        tkTextView = (TextView) findViewById(R.id.register_tk);
        // Underlining marks the terms text as tappable; the dialog it opens cannot be cancelled
        // and closes only through its single button.
        tkTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        checkBox = (CheckBox) findViewById(R.id.register_checkbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        });
        tkTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterActivity.this);
                dialog.setMessage(getString(R.string.disclaimer));
                dialog.setCancelable(false);
                dialog.setNegativeButton(getString(R.string.determine), null);
                dialog.show();

            }
        });

        //初始化头像框
        mHeadImagePopupWindow = new SlidePopupWindow(this, R.layout.popup_selected_image1);
        // Taps on the three popup buttons are routed to this activity's onClick, which handles
        // photograph, selectFromLocation and cancelBtn.
        mHeadImagePopupWindow.setListener(new int[]{R.id.photograph, R.id.selectFromLocation, R.id.cancelBtn}, this);

        // This loader later shows the saved avatar file in headImageView after a crop.
        mImageLoader = BitmapTools.initImageLoader(this, mImageLoader, "test");
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defaultpic)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.image_failed)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.image_failed)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                         // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button, the avatar, the three popup buttons and the submit
        // button.
        switch (v.getId()) {
            case R.id.among_them_video_course_back:
                this.finish();
                break;
            case R.id.button2:
                mHeadImagePopupWindow.show(v);
                break;
            case R.id.photograph:// 照相
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的存储路径
                file = new File(SDCardUtil.getSDPath("file/")
                        + System.currentTimeMillis() + ".jpg");
                Uri uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 1);
                mHeadImagePopupWindow.dismiss();
            }
            break;
            case R.id.selectFromLocation:// 从相册选择
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 2 sends the picked image to case 2 of onActivityResult for
                // cropping.
                startActivityForResult(intent, 2);
                mHeadImagePopupWindow.dismiss();
                break;
            case R.id.cancelBtn:
                mHeadImagePopupWindow.dismiss();
                break;
            case R.id.register_determine:
                // Checks run in order (terms, avatar, nickname, email, password) and the first
                // failure shows a toast and sends nothing.
                if (checkBox.isChecked()) {
                    try {

                        // The file field doubles as the "avatar chosen" flag: it is set when the
                        // camera is launched and again after a crop, stays null until one of
                        // those happens, and is cleared when the camera is cancelled or the crop
                        // is not saved.
                        if (file == null) {
                            ToolsUtils.showToast(getString(R.string.toastSelectHead), RegisterActivity.this);
                        } else if (nickNameEditText.getText().toString()
                                .equals("")) {
                            ToolsUtils.showToast(getString(R.string.dataNoComplete),
                                    RegisterActivity.this);
                        } else if (nickNameEditText.getText().toString()
                                .equals("")) {
                            ToolsUtils.showToast(getString(R.string.dataNoComplete),
                                    RegisterActivity.this);
                        } else if (youxiangEditText.getText().toString()
                                .equals("")) {
                            ToolsUtils.showToast(getString(R.string.dataNoComplete),
                                    RegisterActivity.this);
                        } else if (passwordEditText.getText().toString()
                                .equals("")) {
                            ToolsUtils.showToast(getString(R.string.dataNoComplete),
                                    RegisterActivity.this);
                        } else {
                            // The progress dialog stays up until requestSuccess or requestError
                            // dismisses it.
                            dialog = new ProgressDialog(RegisterActivity.this);
                            dialog.setMessage(getString(R.string.registerUPload));
                            dialog.show();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("email", youxiangEditText.getText()
                                    .toString());
                            map.put("password", passwordEditText.getText()
                                    .toString());
                            map.put("nickname", nickNameEditText.getText()
                                    .toString());
                            // The action and op fields tell the server this post is a user
                            // registration.
                            map.put("action", "user");
                            map.put("op", "register");
                            uploadType = uploadTxt;
                            mHttpRequest.HttpPostRequest(
                                    HttpUtil.UrlAddress.REGISTER, map,
                                    "REGISTER");
                        }
                    } catch (Exception e) {
                    }
                } else {
                    ToolsUtils.showToast(getString(R.string.consentTk),
                            RegisterActivity.this);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and reports the key as handled; any other key returns false
        // without being passed to the superclass.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                flag = true;
                break;
            default:
                break;
        }

        return flag;
    }

    public void Onstart(View view) {
    }

    @Override
    public void requestSuccess(String result, String tag, String requestType) {
        try {
            Log.d("eee", "成功");
            // The reply is JSON whose result field is a code string: 1 means success with userid
            // and token, -4 email already registered, -1 nickname, -2 email, -3 password, 0 a
            // generic failure; any other code only closes the dialog without a toast.
            JSONObject jsonObject = new JSONObject(result);
            String resultSuccess = jsonObject.getString("result");
            if (uploadType.equals(uploadTxt)) {
                if (resultSuccess.equals("1")) {
                    userId = jsonObject.getString("userid");
                    token = jsonObject.getString("token");
                    // Message 1 starts the avatar upload on a separate thread, which keeps using
                    // file and token after the finish call below.
                    handler.sendEmptyMessage(1);
                    dialog.dismiss();
                    ToolsUtils.showToast(getString(R.string.registerSuccess),
                            RegisterActivity.this);
                    Intent intent = new Intent("register_success_login");
                    // Limiting the broadcast to this package keeps the email and password from
                    // reaching other apps' receivers.
                    intent.setPackage(getPackageName());
                    intent.putExtra("password", passwordEditText.getText()
                            .toString());
                    intent.putExtra("email", youxiangEditText.getText()
                            .toString());
                    sendBroadcast(intent);
                    finish();
                } else {
                    if (resultSuccess.equals("-4")) {
                        ToolsUtils.showToast(getString(R.string.registerError)
                                + "邮箱已经被注册", RegisterActivity.this);
                    } else if (resultSuccess.equals("0")) {
                        ToolsUtils.showToast(getString(R.string.registerError),
                                RegisterActivity.this);
                    } else if (resultSuccess.equals("-1")) {
                        ToolsUtils.showToast(getString(R.string.registerError)
                                + "昵称错误", RegisterActivity.this);
                    } else if (resultSuccess.equals("-2")) {
                        ToolsUtils.showToast(getString(R.string.registerError)
                                + "邮箱错误", RegisterActivity.this);
                    } else if (resultSuccess.equals("-3")) {
                        ToolsUtils.showToast(getString(R.string.registerError)
                                + "密码错误", RegisterActivity.this);
                    }
                    dialog.dismiss();
                }
            } else if (uploadType.equals(uploadFile)) {
                dialog.dismiss();
                if (resultSuccess.equals("1")) {
                    ToolsUtils.showToast(getString(R.string.registerSuccess),
                            RegisterActivity.this);
                    finish();
                } else {
                    ToolsUtils.showToast(getString(R.string.registerError),
                            RegisterActivity.this);
                }
            }

        } catch (Exception e) {
            // A body that is not JSON or lacks an expected key lands here, closing the dialog and
            // showing the generic error.
            dialog.dismiss();
            ToolsUtils.showToast(getString(R.string.registerError),
                    RegisterActivity.this);
        }
    }

    @Override
    public void requestError(String error, String tag, String requestType) {
        Log.d("eee", "出错" + error);
        // The dialog opened on submit is closed and the error text is appended to the failure
        // toast.
        dialog.dismiss();
        ToolsUtils.showToast(getString(R.string.registerError) + error,
                RegisterActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those used when starting activities: 1 camera, 2 gallery, 3 crop.
        switch (requestCode) {

            case 1:
                // A cancelled camera wrote no photo: nothing to crop, and no avatar is chosen.
                if (resultCode != RESULT_OK) {
                    file = null;
                    break;
                }
                try {
                    // The photo written to file is handed to the crop activity, whose result
                    // returns as request code 3.
                    Uri corpUrl = Uri.fromFile(file);
                    cropImage(this, corpUrl, 300, 300, 3);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    // A cancelled picker returns no data, so the exception thrown here is caught
                    // and nothing is cropped.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    // The DATA column of the returned row holds the image's file path.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Uri corpUrl = Uri.fromFile(new File(path));
                    cropImage(this, corpUrl, 300, 300, 3);
                } catch (Exception e) {

                }

                break;
            case 3:
                if (resultCode != RESULT_OK) {
                    // A cancelled crop keeps the avatar saved before (admin); a photo that was never
                    // cropped is no avatar.
                    if (file != null && !file.getName().equals("admin")) {
                        file = null;
                    }
                    break;
                }
                try {
                    // The cropped image comes back inline as the data extra because cropImage asks
                    // for return-data.
                    bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    if (file != null) {
                        // Deleting the previous file first leaves only the latest avatar; a second
                        // crop replaces admin instead of adding a file.
                        file.delete();
                    }
                    file = new File(SDCardUtil.getSDPath("file/") + "admin");
                    // Passing true recycles the bitmap after saving, so the avatar is shown from
                    // the file URI rather than from the bitmap field.
                    saveBitmapFile(bitmap, file.getPath(), true);
                    mImageLoader.displayImage(Uri.fromFile(file).toString(), headImageView);
                } catch (Exception e) {
                    // The avatar was not saved: no avatar is chosen.
                    file = null;
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 得到本地图片剪裁方法
    public void cropImage(Activity activity, Uri uri, int w, int h,
                          int requestCode) {
        // The crop box is fixed at a 1:1 ratio and the output at w by h, which every caller here
        // sets to 300 by 300.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// 已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", w);// 输出图片大小
        intent.putExtra("outputY", h);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    // 保存图片文件
    public void saveBitmapFile(Bitmap bm, String nameFile, boolean isRecy)
            throws Exception {
        FileOutputStream out = new FileOutputStream(nameFile);
        // PNG is lossless, so the quality value of 90 has no effect on the saved bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.flush();
        out.close();
        // With isRecy true the caller's bitmap is unusable after this returns.
        if (!bm.isRecycled() && isRecy) {
            bm.recycle();
        }
    }

    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\."
                + ")|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    @Override
    protected void onDestroy() {
        // Frees the avatar bitmap's pixels when the screen goes away, skipping one already
        // recycled by saveBitmapFile.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * the network work itself is moved onto a new thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 上传头像
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The upload form carries action, token and the Base64 avatar as
                                // name-value pairs.
                                List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                                nvps.add(new BasicNameValuePair("action", "user"));
                                nvps.add(new BasicNameValuePair("token", token));
                                FileInputStream in = new FileInputStream(file);
                                // Re-decoding the saved PNG and compressing it as JPEG at quality
                                // 70 gives smaller bytes to encode.
                                bitmap = BitmapFactory
                                        .decodeStream(in);
                                in.close();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
                                        baos);
                                byte[] imgByte = baos.toByteArray();

                                String avatar = Base64Coder.encodeLines(imgByte);
                                // Only whether a token exists is logged, never its value.
                                Log.d("eee", "文件token:" + (token == null ? "null" : "***"));
                                nvps.add(new BasicNameValuePair("avatar", avatar));
                                uploadType = uploadFile;
                                String reString = HttpRequest.doPost(
                                        HttpUtil.UrlAddress.UPLOAD_HEAD_IMAGE,
                                        nvps);

                                Log.d("eee", "返回结果:" + reString);

                            } catch (Exception e) {
                            }
                        }
                    }).start();
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
