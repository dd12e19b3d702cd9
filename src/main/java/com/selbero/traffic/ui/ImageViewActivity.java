/*
 * Shows a single image from the "picUrl" extra. It uses ImageLoader with the caching options when
 * the string contains "http", and otherwise decodes it as a local file. The close button finishes
 * the activity.
 */
package com.selbero.traffic.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sannee.util.LogUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;

//查看图片
public class ImageViewActivity extends BaseThemeActivity {

	private static final String TAG = ImageViewActivity.class.getSimpleName();

	ImageView ec_iv_image;
	Button ec_btn_close;
	
	/**
	 * An absent extra sets this to null; TextUtils.isEmpty in initData treats null and "" the
	 * same.
	 */
	private String picUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()...");
		// The extra is read before the layout is set and the views are bound, so initData already
		// has the URL.
		getIntentData();
		setContentView(R.layout.act_image_view);
		initView();
		initData();
	}
	
	private void getIntentData(){
		picUrl = getIntent().getStringExtra("picUrl");
	}
	
	private void initView() {
		ec_iv_image = (ImageView)findViewById(R.id.ec_iv_image);
		ec_btn_close = (Button)findViewById(R.id.ec_btn_close);
		
		ec_btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		if(!TextUtils.isEmpty(picUrl)){
			// Any string containing "http" anywhere counts as remote; anything else, such as
			// "/sdcard/a.jpg", is read from disk. A file that cannot be decoded gives a null
			// bitmap, and exceptions are swallowed.
			if(picUrl.contains("http")){
				ImageLoader.getInstance().displayImage(picUrl, ec_iv_image,TrafficApplication.getInstance().imageOptions_Cache);
			}else{
				try {
					ec_iv_image.setImageBitmap(BitmapFactory.decodeFile(picUrl));
				} catch (Exception e) {
				}
			}
		}
	}
}
