/*
 * Shows a list of Config options as toggle buttons, any number of which can be selected, and
 * reports the chosen ids. Selection is kept in selectCaches, keyed by the row position as a
 * string, so getView restores each button's state when rows are recycled. Each click adds or
 * removes that position. dataChange installs a new list and clears all selections; getSelectItem
 * joins the selected ids with commas.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.traffic.R;
import com.selbero.traffic.model.Config;
import com.selbero.traffic.widget.SelectButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RateItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Selected options keyed by String.valueOf(position); a key is present only while that row is
     * selected.
     */
    private Map<String,Config> selectCaches = new HashMap<>();
    /**
     * Null until dataChange is first called, and getCount reports 0 until then.
     */
    private List<Config> configs;

    public RateItemAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return configs==null? 0:configs.size();
    }

    @Override
    public Object getItem(int position) {
        return configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row is inflated once; its text, selection and click listener are bound for this
        // position on every call, so a reused convertView shows its new row.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.dlg_rescue_item,null);
        }
        final SelectButton selectButton = (SelectButton) convertView.findViewById(R.id.dlg_rescue_item);
        //设置默认的条目背景
        selectButton.setSelected(selectCaches.containsKey(String.valueOf(position)));
        if(configs!=null && configs.size()>0){
          final Config config = configs.get(position);
            if(config!=null){
                selectButton.setText(config.name_);
                selectButton.setTextSize(14);
                //点击事件
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = String.valueOf(position);
                        //更改当前按钮的状态
                        if(selectButton.getSelectedStatus()){
                            selectButton.setSelected(false);
                            if(selectCaches.containsKey(key)){
                                selectCaches.remove(key);
                            }
                        }else{
                            selectButton.setSelected(true);
                            if(!selectCaches.containsKey(key)){
                                selectCaches.put(key,config);
                            }
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Old selections are dropped because positions no longer refer to the same options.
     * notifyDataSetChanged is not called here, so the list view redraws only when the caller
     * refreshes it.
     */
    public void dataChange(List<Config> configList){
        selectCaches.clear();
        this.configs = configList;
    }

    // 获取所选字段
    public String getSelectItem(){
        // Ids come out in HashMap iteration order, not row order: for selected rows with ids 3 and
        // 7 the result is "3,7" or "7,3". With nothing selected no id is appended.
        StringBuffer buffer = new StringBuffer();
        Iterator<Map.Entry<String,Config>> iterator = selectCaches.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, Config> entry = iterator.next();
            Config config = entry.getValue();
            buffer.append(config.id);
            // A comma is added only when another entry follows, so there is no trailing separator.
            if(iterator.hasNext()){
                buffer.append(",");
            }
        }
        return buffer.toString();
    }
}
