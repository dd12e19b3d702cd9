/*
 * Shows the signed-in user's profile from the locally cached User and lets each row be edited.
 * Most rows open a per-field editing screen. The avatar row instead takes or picks a picture and
 * uploads it. Row taps launch sub-screens with REQUEST_CODE_MODIFY_INFO, and when one returns
 * RESULT_OK, onActivityResult re-reads the cache through setPbInfo. For a picture,
 * onActivityResult resizes the file in place, then a PostImageThread posts it as multipart form
 * data off the UI thread. The worker reports 1 or 0 through postHandler, which closes the progress
 * dialog and, on success, redraws the avatar from mPicPath, so that field must still name the
 * uploaded file when the message arrives.
 */
package com.selbero.traffic.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sannee.util.BitmapUtil;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.interfac.OnAvatarDlgClick;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.PicUploadUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every row and as the avatar dialog's callback, so onClick,
 * onCameraClick and onAlbumClick all run here.
 */
public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener, OnAvatarDlgClick {

	/**
	 * Shared by every field-editing screen launched from onClick; onActivityResult uses it to tell
	 * those returns apart from the two picture request codes.
	 */
	public static final int REQUEST_CODE_MODIFY_INFO = 1024;
	private static final String TAG = ModifyInfoActivity.class.getSimpleName();

	ImageView ec_iv_avatar;

	TextView ec_tv_name;

	TextView ec_tv_phone;

	TextView ec_tv_insuared_name;

	TextView ec_tv_insured_num;

	TextView ec_tv_insurance_num;

	TextView ec_tv_licence_num;

	TextView ec_tv_frame_num;

	RelativeLayout ec_rl_avatar;

	RelativeLayout ec_rl_name;

	RelativeLayout ec_rl_mobile;

	RelativeLayout ec_rl_insured_name;

	RelativeLayout ec_rl_insured_num;

	RelativeLayout ec_rl_insurance_num;

	RelativeLayout ec_rl_licence_num;

	RelativeLayout ec_rl_frame_num;

	/**
	 * Path of the picture being handled: set by onCameraClick before the camera opens or by the
	 * album branch of onActivityResult, then read by the upload thread and by postHandler.
	 */
	private String mPicPath;
	/**
	 * Upload outcome written by submit_Data on the worker thread: first the HTTP status, then
	 * overwritten with 1 or 0.
	 */
	private int responsecode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");

		setContentView(R.layout.act_modify_info);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle("修改资料");

		ec_iv_avatar = (ImageView) mRoot.findViewById(R.id.ec_iv_avatar);

		ec_tv_name = (TextView) mRoot.findViewById(R.id.ec_tv_name);
		ec_tv_phone = (TextView) mRoot.findViewById(R.id.ec_tv_phone);
		ec_tv_insuared_name = (TextView) mRoot.findViewById(R.id.ec_tv_insuared_name);
		ec_tv_insured_num = (TextView) mRoot.findViewById(R.id.ec_tv_insured_num);
		ec_tv_insurance_num = (TextView) mRoot.findViewById(R.id.ec_tv_insurance_num);
		ec_tv_licence_num = (TextView) mRoot.findViewById(R.id.ec_tv_licence_num);
		ec_tv_frame_num = (TextView) mRoot.findViewById(R.id.ec_tv_frame_num);

		ec_rl_avatar = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_avatar);
		ec_rl_avatar.setOnClickListener(this);

		ec_rl_name = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_name);
		ec_rl_name.setOnClickListener(this);

		ec_rl_mobile = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_mobile);
		ec_rl_mobile.setOnClickListener(this);

		ec_rl_insured_name = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_insured_name);
		ec_rl_insured_name.setOnClickListener(this);

		ec_rl_insured_num = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_insured_num);
		ec_rl_insured_num.setOnClickListener(this);

		ec_rl_insurance_num = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_insurance_num);
		ec_rl_insurance_num.setOnClickListener(this);

		ec_rl_licence_num = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_licence_num);
		ec_rl_licence_num.setOnClickListener(this);

		ec_rl_frame_num = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_frame_num);
		ec_rl_frame_num.setOnClickListener(this);

		initData();
	}

	private void initData() {
		setAvatar();
		setPbInfo();
	}

	/**
	 * Rebuilds the text rows from the cached user; nothing changes if no user is cached. Each
	 * optional field shows its value in the normal colour, or a prompt in grey when empty.
	 */
	private void setPbInfo() {
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser != null) {
			String tempGen = mUser.getGender();
			String mGender;
			// Maps the stored gender to a title suffix: "None" gives no suffix, "Female" gives 女士,
			// and any other value gives 先生. An appellation of "Wang" with gender "Female"
			// therefore displays as "Wang女士".
			if (tempGen.equals("None")) {
				mGender = "";
			} else if (tempGen.equals("Female")) {
				mGender = "女士";
			} else {
				mGender = "先生";
			}
			ec_tv_name.setText(mUser.getAppellation() + mGender);
			ec_tv_phone.setText(mUser.getPhone());
			if (!TextUtils.isEmpty(mUser.getName())) {
				ec_tv_insuared_name.setText(mUser.getName());
				ec_tv_insuared_name.setTextColor(getResources().getColor(R.color.ec_home_tv_tag));
			} else {
				ec_tv_insuared_name.setText("请填写姓名");
				ec_tv_insuared_name.setTextColor(getResources().getColor(R.color.ec_modify_gray));
			}

			if (!TextUtils.isEmpty(mUser.getId_number())) {
				ec_tv_insured_num.setText(mUser.getId_number());
				ec_tv_insured_num.setTextColor(getResources().getColor(R.color.ec_home_tv_tag));
			} else {
				ec_tv_insured_num.setText("请填写证件号码");
				ec_tv_insured_num.setTextColor(getResources().getColor(R.color.ec_modify_gray));
			}

			if (!TextUtils.isEmpty(mUser.getInsurance_number())) {
				ec_tv_insurance_num.setText(mUser.getInsurance_number());
				ec_tv_insurance_num.setTextColor(getResources().getColor(R.color.ec_home_tv_tag));
			} else {
				ec_tv_insurance_num.setText("请填写保险单号");
				ec_tv_insurance_num.setTextColor(getResources().getColor(R.color.ec_modify_gray));
			}

			if (!TextUtils.isEmpty(mUser.getCar_number())) {
				ec_tv_licence_num.setText(mUser.getCar_number());
				ec_tv_licence_num.setTextColor(getResources().getColor(R.color.ec_home_tv_tag));
			} else {
				ec_tv_licence_num.setText("请填写车牌号码");
				ec_tv_licence_num.setTextColor(getResources().getColor(R.color.ec_modify_gray));
			}

			if (!TextUtils.isEmpty(mUser.getCar_frame_number())) {
				ec_tv_frame_num.setText(mUser.getCar_frame_number());
				ec_tv_frame_num.setTextColor(getResources().getColor(R.color.ec_home_tv_tag));
			} else {
				ec_tv_frame_num.setText("请填写车架号码");
				ec_tv_frame_num.setTextColor(getResources().getColor(R.color.ec_modify_gray));
			}
		}
	}

	/**
	 * Loads the cached avatar URL through the shared ImageLoader with the application's display
	 * options. Nothing is loaded when the URL is empty.
	 */
	private void setAvatar() {
		User mUser = SpUtil.getInstance(context).getUser();
		if (mUser != null) {
			String avatarUrl = mUser.getHeader_image_url();
			LogUtil.i(TAG, "头像地址：" + avatarUrl);

			if (!TextUtils.isEmpty(avatarUrl)) {
				ImageLoader.getInstance().displayImage(avatarUrl, ec_iv_avatar,
						TrafficApplication.getInstance().imageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The loader first shows the plain bitmap; this replaces it with a
								// rounded copy using a corner radius of 100.
								if (loadedImage != null) {
									ec_iv_avatar.setImageBitmap(
											BitmapUtil.convertToRoundedCorner(loadedImage, 100f));
								}
							}
						});

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every editable row except the avatar and insurance number opens its own screen with the
		// same request code. The result is handled generically by re-reading the cache, not per
		// field.
		switch (v.getId()) {
		case R.id.ec_rl_avatar:
			DialogUtil.showAvatarOperateDlg(this, this);
			break;
		case R.id.ec_rl_name:
			IntentUtil.startActivityForResut(context, ModifyGenderActivity.class, null, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.ec_rl_mobile:
			IntentUtil.startActivityForResut(context, ModifyMobileActivity.class, null, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.ec_rl_insured_name:
			IntentUtil.startActivityForResut(context, ModifyInsurerNameActivity.class, null, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.ec_rl_insured_num:
			IntentUtil.startActivityForResut(context, ModifyInsurerNumActivity.class, null, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.ec_rl_insurance_num:
			// The insurance number row has no editing screen and only shows a toast.
			ToastUtil.show(context, "暂未添加");
			break;
		case R.id.ec_rl_licence_num:
			IntentUtil.startActivityForResut(context, ModifyCarNumActivity.class, null, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.ec_rl_frame_num:
			IntentUtil.startActivityForResut(context, ModifyFrameNumActivity.class, null, REQUEST_CODE_MODIFY_INFO);
			break;
		}
	}

	@Override
	public void onCameraClick(Dialog dialog) {
		// The camera helper returns the target file path up front. It is kept so that
		// onActivityResult knows which file to process, since that branch does not read the
		// returned Intent.
		mPicPath = PicUploadUtil.startGetPicFromPai(this);
		dialog.dismiss();
	}

	@Override
	public void onAlbumClick(Dialog dialog) {
		PicUploadUtil.startGetPicFromPhotoAlbum(this);
		dialog.dismiss();
	}

	// 处理拍照、相册选图及资料修改页面的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request codes 0 and 1 are the two picture sources. Branch 0 relies on mPicPath set
			// in onCameraClick. If it is lost (the activity was recreated while the camera was
			// open) or no file exists at that path, it falls back to the most recent picture path.
			if (requestCode == EtrafficConfig.REQUESTCODE_PAI) {
				if (mPicPath == null || !new File(mPicPath).exists()) {
					mPicPath = PicUploadUtil.getMostRecentPicturePath(this);
				}

				if (!TextUtils.isEmpty(mPicPath)) {
					try {
						// Scales the picture, processes it with the value 500, and writes the
						// result back over the same path, so the upload sends the processed file.
						// If this step throws, the error is only logged and the upload still goes
						// ahead with whatever file is at the path.
						Bitmap newBitmap = PicUploadUtil.processImage(PicUploadUtil.getScaledBitmap(mPicPath), 500);
						PicUploadUtil.saveFile(newBitmap, mPicPath);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The upload runs off the UI thread. postHandler dismisses the progress dialog
					// on both outcomes.
					Thread postThread = new Thread(new PostImageThread(mPicPath, Urls.getUploadHeaderImgUrl()));
					postThread.start();
					ProgressDialogUtils.getInstance().show(context, "上传中...");
				}
			} else if (requestCode == EtrafficConfig.REQUESTCODE_PHOTOS_ALBUM) {
				// Album results carry the picture in the returned Intent, so the path is resolved
				// from data here instead of from the earlier camera path.
				mPicPath = PicUploadUtil.getPhotoAlbumPath(data, this);
				if (!TextUtils.isEmpty(mPicPath)) {
					try {
						Bitmap newBitmap = PicUploadUtil.processImage(PicUploadUtil.getScaledBitmap(mPicPath), 500);
						PicUploadUtil.saveFile(newBitmap, mPicPath);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Thread postThread = new Thread(new PostImageThread(mPicPath, Urls.getUploadHeaderImgUrl()));
					postThread.start();
					ProgressDialogUtils.getInstance().show(context, "上传中...");
				}
			} else if (requestCode == REQUEST_CODE_MODIFY_INFO) {
				// A field-editing screen saved a new value to the cache, so the text rows are
				// redrawn from it; the avatar is left alone.
				setPbInfo();
			}
		} else {
			// A cancelled or failed camera or album request shows a failure toast. A cancelled
			// field edit returns silently.
			if (requestCode == EtrafficConfig.REQUESTCODE_PAI || requestCode == EtrafficConfig.REQUESTCODE_PHOTOS_ALBUM) {
				ToastUtil.show(context, R.string.get_pic_failed);
			}
		}
	}

	/**
	 * Created as a field, so it is bound to the UI thread's looper and handleMessage can touch
	 * views. Only what values 0 and 1 have cases; any other value is ignored and leaves the
	 * progress dialog open.
	 */
	Handler postHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialogUtils.getInstance().dismiss();
				Toast.makeText(ModifyInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:

				ProgressDialogUtils.getInstance().dismiss();
				Toast.makeText(ModifyInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

				try {
					// Decodes the uploaded file again from mPicPath and rounds it; any decoding
					// error is swallowed and the old avatar stays.
					ec_iv_avatar.setImageBitmap(
							BitmapUtil.convertToRoundedCorner(BitmapFactory.decodeFile(mPicPath), 100f));
				} catch (Exception e) {

				}
				break;
			}
		}
	};

	/**
	 * Sizes the array from the stream's available() count, looping until that count is nonzero for
	 * a non-empty file, then fills it with a single read. An empty file yields a zero-length
	 * array.
	 */
	public static byte[] file2Byte(String fileName) throws Exception {
		File f = new File(fileName);
		InputStream in = new FileInputStream(f);
		int n = 0;
		while (n == 0 && f.length() > 0)
			n = in.available();
		byte[] b = new byte[n];
		in.read(b);
		in.close();
		return b;
	}

	/**
	 * Runs one upload per instance and reports the result through postHandler, because views may
	 * only be touched on the UI thread.
	 */
	class PostImageThread implements Runnable {
		private String url;
		private String picpath;

		/**
		 * Note the argument order: picture path first, URL second.
		 */
		public PostImageThread(String picpath, String url) {
			this.url = url;
			this.picpath = picpath;
		}

		@Override
		public void run() {

			// Runs the blocking HTTP upload on this worker thread, then hands only the integer
			// result to the UI thread.
			int resultformServer = submit_Data(picpath, url);
			System.out.println("在run()方法中打印服务器端返回的数据" + resultformServer);
			/*
			 * 发送数据到上传的Handler，并将返回结果传递出去，之后显示给用户
			 */
			Message msg = postHandler.obtainMessage();
			// msg.what carries submit_Data's result: 1 on success, 0 on any failure. These must
			// stay in step with the cases in postHandler.handleMessage.
			msg.what = resultformServer;
			postHandler.sendMessage(msg);

		}

		/*
		 * 返回数据为1，上传成功 为0，上传失败
		 */
		public int submit_Data(String picpath, String url) {
			// The "image" entry holds a file path, not file contents; the loop below turns it into
			// a file part.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("image", picpath));
			params.add(new BasicNameValuePair("user_id",
					String.valueOf(SpUtil.getInstance(context).getUser().getId())));
			System.out.println("------开始调用HTTP，上传数据啦------- pic path:" + picpath);
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(url);

			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// Builds the multipart body by name: the entry named "image" (case-insensitive)
				// becomes a file part labelled image/png, and every other entry is sent as UTF-8
				// text.
				for (int index = 0; index < params.size(); index++) {
					if (params.get(index).getName().equalsIgnoreCase("image")) {
						// If the key equals to "image", we use FileBody to
						// transfer the data
						System.out.println("post - if");
						entity.addPart(params.get(index).getName(),
								new FileBody(new File(params.get(index).getValue()), "image/png"));
					} else {
						// Normal string data
						System.out.println("post - else");
						System.out.println("输出数据的值" + params.get(index).getName());
						entity.addPart(params.get(index).getName(), new StringBody(params.get(index).getValue(),
								Charset.forName("UTF-8")));
					}
				}

				System.out.println("post - done" + entity);

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost, localContext);

				// 记录服务器端返回的状态码
				responsecode = response.getStatusLine().getStatusCode();

				// Success needs both HTTP 200 and a JSON body whose "code" is 0. For example,
				// status 200 with {"code":3} gives 0. A body without "code" or that is not JSON
				// throws and also gives 0.
				if (responsecode == 200) {
					// 再来获取数据体里面的重要数据
					String responseBody = EntityUtils.toString(response.getEntity());
					LogUtil.i("Response:", responseBody);

					JSONObject jsonObject = new JSONObject(responseBody);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						responsecode = 1;
					} else {
						responsecode = 0;
					}
				} else {
					responsecode = 0;
				}

			} catch (Exception e) {
				System.out.println("上传出错啦！");
				e.printStackTrace();
				responsecode = 0;
				return responsecode;
			} finally {
				// A new DefaultHttpClient is made per call, so its connection manager is shut down
				// here on both the success and the exception paths.
				httpClient.getConnectionManager().shutdown();
			}
			return responsecode;
		}

	}

}
