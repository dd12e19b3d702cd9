/*
 * Shows a read-only list of rating entries, each row with reviewer, date, star rating and text.
 * Rows are recycled through a ViewHolder kept in the view tag, and the rating bar is disabled
 * once, when the row is inflated, so users cannot change the stars. Text fields pass through
 * TextUtil.getStringContent before display.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selbero.traffic.R;
import com.selbero.traffic.model.RateDetailsEntity;
import com.selbero.traffic.util.TextUtil;

import java.util.List;

public class RateListAdapter extends BaseAdapter {

    private Context context;
    private List<RateDetailsEntity> rateDetailsEntities;

    public RateListAdapter(Context context,List<RateDetailsEntity> rateDetailsEntities){
        this.context = context;
        this.rateDetailsEntities = rateDetailsEntities;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return rateDetailsEntities==null?0:rateDetailsEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list a new empty entity is returned instead of null.
        return rateDetailsEntities==null?new RateDetailsEntity():rateDetailsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.factory_rate_item,null);
            holder.rateNameTv = (TextView) convertView.findViewById(R.id.factory_rate_item_name); //评价人
            holder.rateDateTv = (TextView) convertView.findViewById(R.id.factory_rate_item_date); //评价日期
            holder.gradeRb = (RatingBar) convertView.findViewById(R.id.factory_rate_item_grade);  //评价星级
            // Done only when the row is created; recycled rows stay disabled.
            holder.gradeRb.setEnabled(false); //默认状态，无法点击
            holder.rateContentTv = (TextView) convertView.findViewById(R.id.factory_rate_item_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A null list or null entry skips binding, so the row keeps the values it was last bound
        // with.
        if(rateDetailsEntities!=null && rateDetailsEntities.size()>0){
            RateDetailsEntity entity = rateDetailsEntities.get(position);
            if(entity!=null){
                holder.rateNameTv.setText(TextUtil.getStringContent(entity.created_by));
                holder.rateDateTv.setText(TextUtil.getStringContent(entity.created_on));
                // score is passed to setRating unchanged and shown against the bar's configured
                // number of stars.
                holder.gradeRb.setRating(entity.score);
                holder.rateContentTv.setText(TextUtil.getStringContent(entity.content));
            }
        }
        return convertView;
    }

    /**
     * Child views cached for each inflated row.
     */
    class ViewHolder {
        TextView rateNameTv; // 用户Name
        TextView rateDateTv; // 评价日期
        RatingBar gradeRb;  // 评分分数
        TextView rateContentTv; // 评价内容
    }
}
