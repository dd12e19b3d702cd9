/*
 * Lists the user's cars and lets at most one be selected, telling a DialogUtil.OnReportListener
 * each time a car is picked or unpicked. selectedCache maps every row position to a Boolean, all
 * false after the constructor, and getView reads it to show the check mark and tint the plate
 * number. A click on an unselected row rebuilds the map with only that position true, and a click
 * on the selected row sets it to false. Each click ends with notifyDataSetChanged so all rows
 * redraw from the map.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.traffic.R;
import com.selbero.traffic.model.Car;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.util.TextUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 车辆选择设配器
 */
public class ReportCarListAdapter extends BaseAdapter{

    private Context context;
    private List<Car> carList;
    private DialogUtil.OnReportListener reportListener;

    /**
     * Holds an entry for each position from 0 to size-1; getView and the click handler unbox the
     * value, so a missing key would throw NullPointerException.
     */
    private HashMap<Integer,Boolean> selectedCache = new HashMap<Integer, Boolean>();

    public ReportCarListAdapter(Context context, List<Car> carList, DialogUtil.OnReportListener reportListener){
        this.carList = carList;
        this.context = context;
        this.reportListener = reportListener;
        // Every position starts unselected, so the map has a key for each row.
        for(int i=0; i<carList.size();i++){
            selectedCache.put(i,false);
        }
    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView ==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.dlg_report_car_list_item,null);
            holder = new ViewHolder();
            holder.plantNo = (TextView) convertView.findViewById(R.id.dlg_report_car_plant_no);
            holder.carName = (TextView) convertView.findViewById(R.id.dlg_report_car_name);
            holder.carBrandName = (TextView) convertView.findViewById(R.id.dlg_report_car_brand_name);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.dlg_report_car_selected);
            holder.selectedItem = (LinearLayout) convertView.findViewById(R.id.dlg_report_item);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if(carList!=null && carList.size()>0){
            final Car car = carList.get(position);
            holder.plantNo.setText(car.plate_no); // 车牌号
            holder.carName.setText(TextUtil.getStringContent(car.model_name)); // 车辆型号
            holder.carBrandName.setText(TextUtil.getStringContent(car.sub_brand_name));
            //选中状态
            boolean isSelected = selectedCache.get(position);
             if(isSelected){
                 holder.selectedIv.setVisibility(View.VISIBLE);
                 holder.plantNo.setTextColor(context.getResources().getColor(R.color.green));
             }else{
                 holder.selectedIv.setVisibility(View.INVISIBLE);
                 holder.plantNo.setTextColor(context.getResources().getColor(R.color.black));
             }
        }
        // Final copy of the holder for the anonymous click listener.
        final ViewHolder itemHolder = holder;
        // The listener is attached again on every bind so it captures the position from this call.
        holder.selectedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map, not the view, decides whether this click deselects or selects.
                boolean isSelect = selectedCache.get(position);
                if(isSelect){
                    itemHolder.selectedIv.setVisibility(View.INVISIBLE);
                    // Removing and then putting leaves the key in place with false; the listener
                    // receives this car and false.
                    selectedCache.remove(Integer.valueOf(position));
                    selectedCache.put(position, false);
                    reportListener.reportCar(carList.get(position), false);
                }else{
                    itemHolder.selectedIv.setVisibility(View.VISIBLE);
                    // Clearing the map and refilling it for every index deselects any other car:
                    // with three cars and row 1 clicked, the map becomes 0 false, 1 true, 2 false.
                    selectedCache.clear(); //清空所有的值
                    for(int j=0; j<carList.size();j++){ //只选中当前条目
                        if(position==j){
                            selectedCache.put(j,true);
                        }else{
                            selectedCache.put(j,false);
                        }
                    }
                    reportListener.reportCar(carList.get(position), true);
                }
                // Redraw so the previously selected row loses its mark and its green plate color.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView plantNo;  // 车牌号
        TextView carName; // 车辆型号
        TextView carBrandName; //车牌品牌
        ImageView selectedIv; // 选中的标志
        LinearLayout selectedItem; // 车主的选中条目
    }
}
