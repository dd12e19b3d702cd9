/*
 * Binds a list of repair factories to list rows, one row per factory, for the order given to the
 * constructor. getView reuses each inflated row through a ViewHolder kept in the row's tag, then
 * fills in the name, address, scores, rating count and speciality. It also shows a distance worked
 * out from the order's coordinates to the factory's. The logo is fetched by the shared ImageLoader
 * when a URL is present; otherwise a bundled default icon is set. updateUi swaps the whole list
 * and asks the list view to redraw.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.selbero.traffic.R;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.RepairFactoryEntity;
import com.selbero.traffic.util.DistanceUtils;

import java.util.List;

/**
 * 救援条目Adapter
 */
public class FactoryAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount and getItem, so it must be non-null; updateUi
     * replaces it.
     */
    private List<RepairFactoryEntity> factoryEntityList;
    private Context context;
    /**
     * Order whose latitude and longitude are the starting point for every row's distance.
     */
    private Order order ;

    public FactoryAdapter(Context context, List<RepairFactoryEntity> factoryEntityList,Order order){
        this.factoryEntityList = factoryEntityList;
        this.context = context;
        this.order = order;
    }

    @Override
    public int getCount() {
        return factoryEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return factoryEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up once; the holder is stored in
        // the tag so a recycled row skips the findViewById calls.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.repair_main_item,null);
            holder = new ViewHolder();
            holder.factoryNameTv = (TextView) convertView.findViewById(R.id.repair_factory_item_name);
            holder.factoryAddreesTv = (TextView) convertView.findViewById(R.id.repair_factory_item_address);
            holder.factoryDistance = (TextView) convertView.findViewById(R.id.repair_factory_distance);
            holder.factoryGradeTv = (TextView) convertView.findViewById(R.id.repair_factory_item_score);
            holder.factoryRateTv = (TextView) convertView.findViewById(R.id.repair_factory_item_rating);
            holder.factoryRatingNumTv = (TextView) convertView.findViewById(R.id.repair_factory_item_rate_num);
            holder.factoryIconIv = (ImageView) convertView.findViewById(R.id.repair_factory_item_icon);
            holder.factorySkilledTv = (TextView) convertView.findViewById(R.id.repair_factory_skilled_in);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null or empty list nothing is bound and the row is returned as it is.
        if(factoryEntityList!=null && factoryEntityList.size()>0){
            final RepairFactoryEntity factoryEntity = factoryEntityList.get(position);
            holder.factoryNameTv.setText(factoryEntity.name_cn);
            // The distance string is parsed to a double and multiplied by 1000 before m is
            // appended, so a result of "1.5" shows as "1500.0m"; a string that is not a number
            // makes Double.valueOf throw NumberFormatException.
            String distance = DistanceUtils.getDistance(order.getLatitude(),order.getLongitude(),factoryEntity.latitude,factoryEntity.longitude);
            holder.factoryDistance.setText(Double.valueOf(distance) * 1000+ "m");
            holder.factoryAddreesTv.setText("地址："+factoryEntity.address);
            holder.factoryGradeTv.setText(factoryEntity.user_rating_avg + " 分");  // 综合得分
            holder.factoryRateTv.setText(factoryEntity.abc_type+"类"+factoryEntity.abc_grade+"级");
            holder.factoryRatingNumTv.setText(factoryEntity.user_rating_count +"人评价");
            //厂家Logo
            if(!TextUtils.isEmpty(factoryEntity.logo_url)){
                // Copied into a final local because the anonymous listener below can only capture
                // final variables.
                final ViewHolder finalHolder = holder;
                // Only the completion callback acts, putting the loaded bitmap on this holder's
                // icon; the start, failure and cancel callbacks do nothing.
                ImageLoader.getInstance().displayImage(factoryEntity.logo_url, holder.factoryIconIv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        finalHolder.factoryIconIv.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }else{
                // A null or empty logo_url gets the bundled default icon, which also replaces any
                // logo a recycled row still showed.
                holder.factoryIconIv.setImageResource(R.drawable.factoty_default_icon);
            }
            holder.factorySkilledTv.setText("擅长："+factoryEntity.main_business_name);
        }
        return convertView;
    }

    /**
     * Keeps the given list reference rather than copying it, then notifyDataSetChanged makes the
     * list view call getCount and getView again.
     */
    public void updateUi(List<RepairFactoryEntity> list){
        this.factoryEntityList = list;
        notifyDataSetChanged();
    }
    /**
     * Caches a row's child views so getView finds them without searching the layout again.
     */
    class ViewHolder {
        TextView factoryNameTv;  //工厂名称
        TextView factoryAddreesTv; //工厂地址
        TextView factoryDistance;  // 距离
        TextView factoryGradeTv;   // 综合评分
        TextView factoryRateTv;  // 类别等级
        TextView factoryRatingNumTv;  // 人评
        TextView factorySkilledTv; // 擅长方向
        ImageView factoryIconIv; // 厂家Logo
    }
}
