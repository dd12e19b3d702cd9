/*
 * Builds and shows the app's dialogs and drop-down popups: a bottom sheet for choosing an avatar
 * source, a bottom sheet to accept a given Perambulator or leave assignment to the system, a
 * report sheet that switches between two panels by a type code, phone-call confirmations, a
 * centred two-button dialog and two list popups. Each Dialog method inflates a layout, fills it,
 * creates a Dialog with DialogStyle and shows it. Only after show() does it set the window's
 * gravity and width. Choices go back through the small listener interfaces declared here or
 * through caller-supplied click listeners. Buttons whose clicks the caller may handle carry the
 * Dialog as their tag, so that code can reach it through getTag().
 */
package com.selbero.traffic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sannee.util.BitmapUtil;
import com.sannee.util.DeviceUtil;
import com.sannee.util.IntentUtil;
import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.interfac.OnAvatarDlgClick;
import com.selbero.traffic.model.Car;
import com.selbero.traffic.model.CarBrand;
import com.selbero.traffic.model.Config;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.ui.rescue.AddCarInfoActivity;
import com.selbero.traffic.ui.rescue.adapter.RepairFactoryFilterAdapter;
import com.selbero.traffic.ui.rescue.adapter.RepairOrderByAdapter;
import com.selbero.traffic.ui.rescue.adapter.ReportCarListAdapter;
import com.selbero.traffic.ui.rescue.adapter.RescueQuestionAdapter;
import com.selbero.traffic.widget.SelectButton;

import java.util.List;

public class DialogUtil {
	/**
	 * Shows a full-width bottom sheet with camera, album and cancel buttons and returns the Dialog
	 * already showing. Only cancel dismisses here. Camera and album hand the Dialog to
	 * onAvatarDlgClick, which decides whether to close it.
	 */
	public static Dialog showAvatarOperateDlg(final Activity act,
			final OnAvatarDlgClick onAvatarDlgClick) {
		View view = act.getLayoutInflater().inflate(
				R.layout.dlg_avatar_operate, null);
		Button mBtnCamera = (Button) view.findViewById(R.id.btn_camera);
		Button mBtnAlbum = (Button) view.findViewById(R.id.btn_album);
		Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);

		final Dialog dlg = new Dialog(act, R.style.DialogStyle);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(view);

		// A freshly built Dialog is not showing yet, so this block runs on every call. Gravity and
		// width are applied to the window after show().
		if (!dlg.isShowing()) {
			dlg.show();
			dlg.getWindow().setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			// The width is the screen width as DeviceUtil reports it. The 1.0 factor leaves it
			// unchanged: 1080 px stays 1080.
			lp.width = (int) (DeviceUtil.getScreenWidth(act) * 1.0);
			dlg.getWindow().setAttributes(lp);
		}
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}

			}
		});

		mBtnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAvatarDlgClick
						.onCameraClick(dlg);

			}
		});
		mBtnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAvatarDlgClick
						.onAlbumClick(dlg);

			}
		});

		// Each button carries the Dialog as its tag, so any code handling its clicks can also
		// reach the Dialog through getTag().
		mBtnCamera.setTag(dlg);
		mBtnAlbum.setTag(dlg);
		return dlg;
	}
	/**
	 * Receives the user's choice from showAssignPbDlg. Both methods get the same Perambulator that
	 * the sheet displayed.
	 */
	public interface OnAssignClickListener {
		void onAssignWithPb(Perambulator mPb);
		void onAssignBySystem(Perambulator mPb);
	}
	/**
	 * Shows a bottom sheet for one Perambulator: its name, its distance from mLocation, the user's
	 * current address and, when an avatar URL exists, a rounded avatar. Button one reports
	 * onAssignWithPb and button two onAssignBySystem. mPerambulator and mLocation must be
	 * non-null, because both are read directly.
	 */
	public static Dialog showAssignPbDlg(final Activity act,
			final Perambulator mPerambulator, final BDLocation mLocation,
			final OnAssignClickListener mOnAssignClickListener) {
		View view = act.getLayoutInflater().inflate(
				R.layout.dlg_assign_pb, null);
		Button ec_btn_one = (Button) view.findViewById(R.id.ec_btn_one);
		Button ec_btn_two = (Button) view.findViewById(R.id.ec_btn_two);
		final ImageView ec_iv_avatar = (ImageView) view.findViewById(R.id.ec_iv_avatar);
		
		TextView ec_pb_name = (TextView) view.findViewById(R.id.ec_pb_name);

		TextView ec_tv_distance = (TextView) view.findViewById(R.id.ec_tv_distance);
		
		TextView ec_tv_current_location = (TextView) view.findViewById(R.id.ec_tv_current_location);
		
		ec_pb_name.setText(mPerambulator.getName());
		// DistanceUtils.getDistance returns kilometres with two decimals, so 1534 m shows as
		// "1.53" between the prefix and unit text.
		ec_tv_distance.setText("查勘员距您"+DistanceUtils.getDistance(mLocation, mPerambulator)+"公里");
		ec_tv_current_location.setText(mLocation.getAddrStr());
		
		if(!TextUtils.isEmpty(mPerambulator.getHeader_image_url())){
			// The image loads asynchronously with the application's shared imageOptions. Only
			// onLoadingComplete acts; the start and failure callbacks are empty.
			ImageLoader.getInstance().displayImage(mPerambulator.getHeader_image_url(),
					ec_iv_avatar,TrafficApplication.getInstance().imageOptions,
					new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage!=null){
						// The loaded bitmap is replaced by a copy with a 100 px corner radius. A
						// null bitmap is skipped, leaving the view as it was.
						Bitmap circleBitmap = BitmapUtil.convertToRoundedCorner(loadedImage, 100.0f);
						ec_iv_avatar.setImageBitmap(circleBitmap);
					}
				}
			});
		}
		
		final Dialog dlg = new Dialog(act, R.style.DialogStyle);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(view);

		if (!dlg.isShowing()) {
			dlg.show();
			dlg.getWindow().setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.width = (int) (DeviceUtil.getScreenWidth(act) * 1.0);
			dlg.getWindow().setAttributes(lp);
		}
		ec_btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the callback, so the listener runs with it already
				// closed; button two follows the same order.
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
				mOnAssignClickListener.onAssignWithPb(mPerambulator);

			}
		});

		ec_btn_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
				mOnAssignClickListener.onAssignBySystem(mPerambulator);

			}
		});

		ec_btn_one.setTag(dlg);
		ec_btn_two.setTag(dlg);
		return dlg;
	}
	
	/**
	 * Receives selection toggles from the report sheet, each with its new selected state.
	 * rescueCode receives a Config id from the grid and reportService receives "CAR_RENTAL" or
	 * "DRIVING" from the two toggles. The listener is also handed to both list adapters.
	 */
	public interface OnReportListener {
		void reportCar(Car car, boolean isSelected);
		void rescueCode(String cdoe,boolean isSelected);
		void reportService(String type,boolean isSelected);
	}

	/**
	 * Shows the report bottom sheet and returns it. duration is inserted into the
	 * pc_remind_arrive_time format string. The car list and rescue grid are filled from mCarList
	 * and rescueCode. The confirm and cancel buttons are wired after the sheet is shown.
	 */
	public static Dialog showReportDlg(final Activity act, String duration,
			List<Car> mCarList,final List<Config> rescueCode,
			View.OnClickListener mOnReportConfirmListener,
			final OnReportListener reportListener,String type) {
		
		LayoutInflater inflater = act.getLayoutInflater();
		View view = inflater.inflate(R.layout.dlg_report, null);

		Button ec_btn_report = (Button) view.findViewById(R.id.ec_btn_report);
		Button ec_btn_cancel = (Button) view.findViewById(R.id.ec_btn_cancel);

		LinearLayout report = (LinearLayout) view.findViewById(R.id.ec_dlg_report);
		
		LinearLayout rescue = (LinearLayout) view.findViewById(R.id.ec_report_rescue);
			
		// Exactly one panel is visible: "S" shows the rescue panel and any other value shows the
		// report panel. type must be non-null because equals is called on it.
		if(type.equals("S")){
			rescue.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
		}else{
			rescue.setVisibility(View.GONE);
			report.setVisibility(View.VISIBLE);
		}
		
		GridView resuceList = (GridView) view.findViewById(R.id.ec_report_rescue_items);
		// On a grid tap, the selected state is read from adapter.getItemStatusById. It is reported
		// together with the id of the Config at the same position, so grid positions must match
		// indexes in rescueCode one to one.
		final RescueQuestionAdapter adapter = new RescueQuestionAdapter(act,rescueCode,reportListener);
		
		resuceList.setAdapter(adapter);
		resuceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				
				boolean isSelect = adapter.getItemStatusById(position);
				reportListener.rescueCode(rescueCode.get(position).id, isSelect);
			}
			
		});
		
		TextView ec_tv_arrive_time = (TextView) view
				.findViewById(R.id.ec_arrive_remind);
		ec_tv_arrive_time.setText(String.format(act.getResources().getString(
				R.string.pc_remind_arrive_time), duration));

		TextView ec_tv_add_car = (TextView) view
				.findViewById(R.id.ec_report_add_car);

		ec_tv_add_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens AddCarInfoActivity through IntentUtil.redirect; the sheet itself stays
				// open.
				IntentUtil.redirect(act, AddCarInfoActivity.class, false, null);
			}
		});

		ListView carList = (ListView) view.findViewById(R.id.ec_report_car_list);

		ReportCarListAdapter carListAdapter = new ReportCarListAdapter(act, mCarList,
				reportListener);

		carList.setAdapter(carListAdapter);
		
		final SelectButton  special_car_service = (SelectButton) view.findViewById(R.id.ec_btn_report_special);
		final SelectButton driving_car_service = (SelectButton) view.findViewById(R.id.ec_btn_report_driving);
		
		// Both service toggles start unselected on every new sheet.
		special_car_service.setSelected(false);
		special_car_service.setText("专车");
		driving_car_service.setSelected(false);
		driving_car_service.setText("代驾");
		
		special_car_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the toggle and reports its new state for "CAR_RENTAL": a selected
				// toggle becomes false, an unselected one becomes true.
				if(special_car_service.getSelectedStatus()){
					special_car_service.setSelected(false);
					reportListener.reportService("CAR_RENTAL", false);
				}else{
					special_car_service.setSelected(true);
					reportListener.reportService("CAR_RENTAL", true);
				}
			}
		});
		
		driving_car_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same flip-and-report logic applies to "DRIVING".
				if(driving_car_service.getSelectedStatus()){
					driving_car_service.setSelected(false);
					reportListener.reportService("DRIVING", false);
				}else{
					driving_car_service.setSelected(true);
					reportListener.reportService("DRIVING", true);
				}
			}
		});

		
		
		final Dialog dlg = new Dialog(act, R.style.DialogStyle);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(view);

		if (!dlg.isShowing()) {
			dlg.show();
			dlg.getWindow().setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.width = (int) (DeviceUtil.getScreenWidth(act) * 1.0);
			dlg.getWindow().setAttributes(lp);
		}

		// Confirm goes straight to the caller's listener, and nothing here dismisses the sheet.
		// The tag lets that listener find the Dialog.
		ec_btn_report.setOnClickListener(mOnReportConfirmListener);
		ec_btn_report.setTag(dlg);
		ec_btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			}
		});

		return dlg;
	}

	/**
	 * Asks for confirmation before EtrafficConfig.callService dials the default service line. Both
	 * buttons close the AlertDialog, and nothing is returned to the caller.
	 */
	public static void showContactServiceDlg(final Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
				.setTitle("提示").setMessage("您确定要打电话给客服人员吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EtrafficConfig.callService(context);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * The same confirmation for a specific number, which appears in the message. An empty or null
	 * phone shows no dialog at all.
	 */
	public static void showContactServiceDlg(final Context context, final String phone) {
		if (!TextUtils.isEmpty(phone)) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("拨打电话给 " + phone + " ?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EtrafficConfig.callService(context, phone);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialogBuilder.show();
		}
	}

	/**
	 * Shows a centred dialog that outside touches do not close. Empty or null strings keep the
	 * layout's default texts. A null listener makes its button simply dismiss. A non-null listener
	 * replaces that behaviour, so closing is up to it, with the Dialog reachable through the
	 * button tag. isCancelDisable hides the right button.
	 */
	public static Dialog showBasicDialog(final Activity act,
			View.OnClickListener mOnLeftListener,
			View.OnClickListener mOnRightClickListener,
			String content, String title, String left_string,
			String right_string, boolean isCancelDisable) {
		View view = act.getLayoutInflater().inflate(
				R.layout.pc_dialog_basic_layout, null);
		Button mBtnLeft = (Button) view
				.findViewById(R.id.pc_basic_dlg_left);
		Button mBtnRight = (Button) view
				.findViewById(R.id.pc_basic_dlg_right);

		TextView mTvTitle = (TextView) view
				.findViewById(R.id.pc_basic_tv_title);
		TextView mTvContent = (TextView) view
				.findViewById(R.id.pc_basic_tv_content);

		if (!TextUtils.isEmpty(left_string)) {
			mBtnLeft.setText(left_string);
		}
		if (!TextUtils.isEmpty(right_string)) {
			mBtnRight.setText(right_string);
		}
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			mTvContent.setText(content);
		}

		final Dialog dlg = new Dialog(act, R.style.DialogStyle);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(view);
		if (!dlg.isShowing()) {
			dlg.show();
			dlg.getWindow().setGravity(Gravity.CENTER);
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			// The width is 80% of the shorter screen side, so it is the same in portrait and
			// landscape: 1080x1920 gives 864 px.
			int minSide = dm.widthPixels < dm.heightPixels ? dm.widthPixels
					: dm.heightPixels;
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.width = (int) (minSide * 0.8);
			dlg.getWindow().setAttributes(lp);
		}

		if (mOnRightClickListener == null) {
			mBtnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();

				}
			});
		} else {
			mBtnRight.setOnClickListener(mOnRightClickListener);
		}
		if (mOnLeftListener == null) {
			mBtnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		} else {
			mBtnLeft.setOnClickListener(mOnLeftListener);
		}

		// Hiding happens after wiring, so a hidden right button still holds its listener and tag.
		if (isCancelDisable) {
			mBtnRight.setVisibility(View.GONE);
		}

		mBtnRight.setTag(dlg);
		mBtnLeft.setTag(dlg);

		return dlg;
	}
	
	/**
	 * Receives the tapped row position from either popup below.
	 */
	public interface OnSelectListener{
		void onSelected(int postion);
	}

	/**
	 * Shows a full-width drop-down under view listing selections. RepairOrderByAdapter marks
	 * postion as the current row. Tapping a row reports its position and closes the popup. The
	 * returned window lets the caller dismiss it earlier.
	 */
	public static PopupWindow showFactoryOrderByWindow(Context context,View view,List<String> selections,int postion,final OnSelectListener listener){
		View content = LayoutInflater.from(context).inflate(R.layout.car_series_year, null);
		ListView listView = (ListView) content.findViewById(R.id.car_series_year_lv);
		
		RepairOrderByAdapter adapter = new RepairOrderByAdapter(context, selections);
		listView.setAdapter(adapter);
		
		adapter.setCurrentIndex(postion);
		
		final PopupWindow window = new PopupWindow(content,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				
					
					// The listener fires before dismiss. The position equals the index in
					// selections, because the list has no header rows.
					listener.onSelected(position);
					window.dismiss();
				
			}
		});
		
		// The background drawable and setOutsideTouchable together let a tap outside the popup
		// close it.
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbg));
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.showAsDropDown(view);
		
		return window;
	}
	
	/**
	 * Shows the same drop-down for CarBrand filters, with postion marked through
	 * RepairFactoryFilterAdapter.setSelected. The reported position indexes selections.
	 */
	public static PopupWindow showFactoryFilterWindow(Context context,View view,List<CarBrand> selections,int postion,final OnSelectListener listener){
		View content = LayoutInflater.from(context).inflate(R.layout.car_series_year, null);
		ListView listView = (ListView) content.findViewById(R.id.car_series_year_lv);
		
		RepairFactoryFilterAdapter adater = new RepairFactoryFilterAdapter(context, selections);
		listView.setAdapter(adater);
		
		adater.setSelected(postion);
		
		final PopupWindow window = new PopupWindow(content,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
					listener.onSelected(position);
					window.dismiss();
			}
		});
		
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbg));
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.showAsDropDown(view);
		
		return window;
	}
}
