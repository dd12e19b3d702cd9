/*
 * Lists Perambulator entries with name, phone, distance from the user's location and a rounded
 * avatar. All rows share the location given at construction or by changeList; when it is null, the
 * distance line stays as the recycled view had it. Avatars are fetched by the shared ImageLoader
 * with the application's uncached imageOptions. On completion, each avatar is replaced with a
 * rounded copy.
 */
package com.selbero.traffic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sannee.util.BitmapUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.util.DistanceUtils;

import java.util.List;

/**
 * 查看管家
 *
 */
public class PbAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    // 声明上下文
    private Context mContext;
    private List<Perambulator> mPerambulators;
    /**
     * May be null, in which case bindData skips the distance text.
     */
    private BDLocation mCurrentLocation;

    public PbAdapter(Context context, List<Perambulator> lists,
                     BDLocation mLocation) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mPerambulators = lists;
        mCurrentLocation = mLocation;
    }

    @Override
    public int getCount() {
        return mPerambulators.size();
    }

    @Override
    public Object getItem(int position) {
        return mPerambulators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * List and location are replaced together, and only when the list is non-null; a null location
     * is accepted and turns off distance text.
     */
    public void changeList(List<Perambulator> mlist, BDLocation mLocation) {
        if (mlist != null) {
            this.mPerambulators = mlist;
            this.mCurrentLocation = mLocation;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoldPb mViewHold;
        if (convertView == null) {
            mViewHold = new ViewHoldPb();
            convertView = mLayoutInflater.inflate(R.layout.item_pb, null);
            // member
            mViewHold.ec_tv_name = (TextView) convertView.findViewById(R.id.ec_tv_name);
            mViewHold.ec_tv_phone = (TextView) convertView.findViewById(R.id.ec_tv_phone);
            mViewHold.ec_tv_distance = (TextView) convertView.findViewById(R.id.ec_tv_distance);
            mViewHold.ec_iv_avatar = (ImageView) convertView.findViewById(R.id.ec_iv_avatar);
            // save
            convertView.setTag(mViewHold);
        } else {
            // The holder travels in the view tag, so the avatar ImageView of a reused row may
            // still have a load pending from an earlier position.
            mViewHold = (ViewHoldPb) convertView.getTag();
        }
        // bind data
        Perambulator mPerambulator = mPerambulators.get(position);
        bindData(mViewHold, mPerambulator);
        return convertView;
    }

    private void bindData(final ViewHoldPb viewHold, Perambulator mPerambulator) {
        viewHold.ec_tv_name.setText(mPerambulator.getName());
        viewHold.ec_tv_phone.setText(mPerambulator.getPhone());
        // Distance text is a prefix, the value from DistanceUtils.getDistance and a kilometre
        // suffix. Without a location the field is not touched at all, so a reused row can keep a
        // stale distance.
        if (mCurrentLocation != null) {
            viewHold.ec_tv_distance.setText("距您"
                    + DistanceUtils.getDistance(mCurrentLocation, mPerambulator)
                    + "公里");
        }
        // A null or empty URL skips loading; a pending load for the row is cancelled and the
        // default avatar shown.
        if (!TextUtils.isEmpty(mPerambulator.getHeader_image_url())) {
            // 加载图片
            ImageLoader.getInstance().displayImage(mPerambulator.getHeader_image_url(),
                    viewHold.ec_iv_avatar,
                    TrafficApplication.getInstance().imageOptions,
                    new SimpleImageLoadingListener() {
                        // imageOptions caches neither in memory nor on disk, so every bind with a
                        // URL loads the image anew; the start and failure callbacks do nothing.
                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Replaces the image the loader displayed with a copy rounded by
                            // BitmapUtil.convertToRoundedCorner; a null bitmap leaves the plain
                            // image as it is.
                            if (loadedImage != null) {
                                Bitmap bitma = BitmapUtil.convertToRoundedCorner(loadedImage, 100);
                                viewHold.ec_iv_avatar.setImageBitmap(bitma);
                            }
                        }

                    });
        } else {
            // Without the cancel, a load started while this view showed another row could finish
            // later and cover the default avatar with that row's picture.
            ImageLoader.getInstance().cancelDisplayTask(viewHold.ec_iv_avatar);
            viewHold.ec_iv_avatar.setImageResource(R.drawable.icon_pb_default_avatar);
        }
    }

    class ViewHoldPb {
        ImageView ec_iv_avatar;
        TextView ec_tv_name;//管家名字
        TextView ec_tv_phone;//管家电话
        TextView ec_tv_distance;//距离
    }
}
