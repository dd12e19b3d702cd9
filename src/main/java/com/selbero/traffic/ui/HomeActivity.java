/*
 * Shows the logged-in user's profile page and links to the app's other sections. initContentView
 * binds the profile views and six tappable rows, registers the activity as their shared click
 * listener, then fills the profile. Name, phone, gender and avatar are each read from the User
 * stored by SpUtil. onClick opens the activity or dialog for the row whose id matches. onLogout
 * clears the stored user, opens the login screen and then finishes every activity that AppManager
 * tracks.
 */
package com.selbero.traffic.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sannee.util.AppManager;
import com.sannee.util.BitmapUtil;
import com.sannee.util.IntentUtil;
import com.sannee.util.LogUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.SpUtil;

/**
 * One onClick handles all six rows by switching on the view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = HomeActivity.class.getSimpleName();
	
	RelativeLayout ec_rl_modifyInfo;//修改信息(头像、姓名)
	ImageView ec_iv_avatar;//头像
	TextView ec_tv_name;//姓名
	TextView ec_tv_mobile;//电话
	TextView ec_tv_gender;//性别
	
	RelativeLayout ec_rl_record;//行程记录
	RelativeLayout ec_rl_msg;//消息中心
	RelativeLayout ec_rl_service;//联系客服
	RelativeLayout ec_rl_about;//关于伴旅
	RelativeLayout ec_rl_my_car;//我的车辆

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		setContentView(R.layout.act_home);
	}

	@Override
	protected void initContentView() {
		setMiddleTitle(R.string.home_title);
		
		ec_rl_modifyInfo = (RelativeLayout)mRoot.findViewById(R.id.ec_rl_modifyInfo);
		ec_iv_avatar = (ImageView)mRoot.findViewById(R.id.ec_iv_avatar);
		ec_tv_name = (TextView)mRoot.findViewById(R.id.ec_tv_name);
		ec_tv_mobile = (TextView)mRoot.findViewById(R.id.ec_tv_mobile);
		ec_tv_gender = (TextView)mRoot.findViewById(R.id.ec_tv_gender);
		
		ec_rl_record = (RelativeLayout)mRoot.findViewById(R.id.ec_rl_record);
		ec_rl_msg = (RelativeLayout)mRoot.findViewById(R.id.ec_rl_msg);
		ec_rl_service = (RelativeLayout)mRoot.findViewById(R.id.ec_rl_service);
		ec_rl_about = (RelativeLayout)mRoot.findViewById(R.id.ec_rl_about);
		ec_rl_my_car = (RelativeLayout)mRoot.findViewById(R.id.ec_rl_my_car);
		
		// A row added to the layout also needs a listener here and a case in onClick, or taps on
		// it do nothing.
		ec_rl_my_car.setOnClickListener(this);
		ec_rl_modifyInfo.setOnClickListener(this);
		ec_rl_record.setOnClickListener(this);
		ec_rl_msg.setOnClickListener(this);
		ec_rl_service.setOnClickListener(this);
		ec_rl_about.setOnClickListener(this);
		
		initData();
	}
	/**
	 * setAvatar and setPbInfo each read the stored user separately; with no stored user, both
	 * leave the layout defaults.
	 */
	private void initData() {
		setAvatar();
		setPbInfo();
	}
	
	private void setPbInfo() {
		User mUser = SpUtil.getInstance(context).getUser();
		if(mUser != null){
			ec_tv_name.setText(mUser.getAppellation());
			ec_tv_mobile.setText(mUser.getPhone());
			// "None" hides the gender view; any other value shows it with its word.
			if(mUser.getGender().equals("None")){
				ec_tv_gender.setVisibility(View.GONE);
			}else{
				ec_tv_gender.setVisibility(View.VISIBLE);
				// The displayed word comes from EtrafficConfig.getGender for the whole user, not
				// from the raw gender string.
				ec_tv_gender.setText(EtrafficConfig.getGender(mUser));
			}
		}
	}

	private void setAvatar(){
		User mUser = SpUtil.getInstance(context).getUser();
		if(mUser == null){
			return;
		}
		String avatarUrl = mUser.getHeader_image_url();
		LogUtil.i(TAG, "头像地址："+avatarUrl);
		//获取头像
		if(!TextUtils.isEmpty(avatarUrl)){
			ImageLoader.getInstance().displayImage(avatarUrl, ec_iv_avatar, TrafficApplication.getInstance().imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage != null){
						// The finished bitmap replaces the loader's image with a copy that has
						// rounded corners of radius 100.
						ec_iv_avatar.setImageBitmap(BitmapUtil.convertToRoundedCorner(loadedImage,100));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_rl_modifyInfo:
			IntentUtil.redirect(context, ModifyInfoActivity.class, false,null);
			break;
		case R.id.ec_rl_record:
			IntentUtil.redirect(context, OrderActivity.class, false,null);
			break;
		case R.id.ec_rl_my_car:
			IntentUtil.redirect(context, MyCarActivity.class, false,null);
			break;
		case R.id.ec_rl_msg:
			// Only the message center gets extras: "type" set to "User". The other routes pass
			// null.
			Bundle data = new Bundle();
			data.putString("type", "User");
			IntentUtil.redirect(context, MessageActivity.class, false,data);
			break;
		case R.id.ec_rl_service:
			// Contact service opens a dialog rather than another activity.
			DialogUtil.showContactServiceDlg(context);
			break;
		case R.id.ec_rl_about:
			IntentUtil.redirect(context, AboutActivity.class, false,null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The user is cleared before the login screen opens, so the login screen does not find the old
	 * session; finishAllActivity runs last and closes the pages behind it.
	 */
	public void onLogout(View view){
		SpUtil.getInstance(context).saveUser(null);//清空用户信息
		IntentUtil.redirect(context, LoginActivity.class, true,null);
		AppManager.getAppManager().finishAllActivity();
	}
}
