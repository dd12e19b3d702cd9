/*
 * Lists car brands for a filter, with an extra first row meaning no restriction, so row n shows
 * brand n-1. The row at currentIndex is tinted green and the others black; setSelected moves that
 * index and redraws. A brand's logo path is Urls.HOST followed by its logo_url. A path containing
 * http is loaded through the shared ImageLoader with the application's cached display options; any
 * other path is decoded as a local file.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.model.CarBrand;
import com.selbero.traffic.util.Urls;

import java.util.List;

public class RepairFactoryFilterAdapter extends BaseAdapter {

    private Context context;
    /**
     * Highlighted row; it starts at 0, the no-restriction row.
     */
    private int currentIndex;
    private List<CarBrand> carBrands;

    public RepairFactoryFilterAdapter(Context context,List<CarBrand> carBrands){
        this.context = context;
        this.carBrands = carBrands;
    }

    @Override
    public int getCount() {
        // One more than the brand count to make room for row 0; carBrands must be non-null here.
        return carBrands.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no brand and returns null; for example, position 3 returns the brand at index
        // 2.
        return (position==0) ? null:carBrands.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns no view when the list is missing or the position is past the last brand row; a
        // position equal to the list size is still valid because of the one-row offset.
        if(carBrands==null || carBrands.size()<position)
            return null;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.car_list_sort_item, null);

            viewHolder.carLetterContent = (LinearLayout) convertView
                    .findViewById(R.id.car_letter_content);
            viewHolder.cartContent = (LinearLayout) convertView
                    .findViewById(R.id.car_content);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.car_name_tv);
            viewHolder.tvLetter = (TextView) convertView
                    .findViewById(R.id.car_letter_content_tv);
            viewHolder.carIconIv = (ImageView) convertView.findViewById(R.id.car_icon_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //有颜色来区分
        if(currentIndex==position){
            viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.ec_green));
        }else{
            viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
        }
        if(position==0){ //不限
            viewHolder.tvTitle.setText("不限");
            // The icon is hidden and the background gray only for row 0.
            viewHolder.carIconIv.setVisibility(View.GONE);
            viewHolder.cartContent.setBackgroundColor(context.getResources().getColor(R.color.ec_gray));
        }else{//车辆品牌
            // Restores the visibility and white background that a recycled row 0 would have
            // changed.
            viewHolder.carIconIv.setVisibility(View.VISIBLE);
            viewHolder.cartContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            CarBrand carBrand = carBrands.get(position-1);
            viewHolder.tvTitle.setText(carBrand.name_cn);
            String logo = carBrand.logo_url;
            // logo_url is appended to a fixed host prefix. A null or empty logo_url shows the
            // default icon.
            String logoUrl = Urls.HOST + logo;
            if(!TextUtils.isEmpty(logo)){
                // The check runs on the combined string, so whether it contains http depends on
                // Urls.HOST as well as on logo_url.
                if(logoUrl.contains("http")){
                    ImageLoader.getInstance().displayImage(logoUrl, viewHolder.carIconIv, TrafficApplication.getInstance().imageOptions_Cache);
                }else{
                    // Any exception from decoding is caught with no action;
                    // BitmapFactory.decodeFile returns null for a file it cannot decode, and
                    // setting that null clears the icon.
                    try {
                        Bitmap bitmap =BitmapFactory.decodeFile(logoUrl);
                        viewHolder.carIconIv.setImageBitmap(bitmap);
                    }catch (Exception e){

                    }

                }
            }else{
                viewHolder.carIconIv.setImageResource(R.drawable.icon_pb_default_avatar);
            }
        }
        return convertView;
    }


    /**
     * Stores the chosen position (0 for the no-restriction row) and redraws so only that row is
     * green.
     */
    public void setSelected(int postion){
        this.currentIndex = postion;
        notifyDataSetChanged();
    }


    /**
     * Child views found once for each inflated row and kept in its tag.
     */
    static final class ViewHolder {
        LinearLayout carLetterContent;
        TextView tvLetter;
        LinearLayout cartContent;
        TextView tvTitle;
        ImageView carIconIv;
    }
}
