/*
 * Shows rescue problem options as toggle buttons, any number of which can be selected, and reports
 * each change to a DialogUtil.OnReportListener with the option's id. configMap holds a Boolean for
 * every row position under a string key, all false at construction. getView restores each button
 * from it, and clicks flip it. getItemStatusById reads the stored state for one position.
 */
package com.selbero.traffic.ui.rescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.traffic.R;
import com.selbero.traffic.model.Config;
import com.selbero.traffic.util.DialogUtil;
import com.selbero.traffic.widget.SelectButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RescueQuestionAdapter extends BaseAdapter{

    private List<Config> configs;
    private Context context;
    /**
     * Keyed by String.valueOf(position) for every row; values are unboxed in getView and
     * getItemStatusById, so each position must have an entry.
     */
    private Map<String,Boolean> configMap = new HashMap<String, Boolean>();
    private DialogUtil.OnReportListener reportListener;

    public RescueQuestionAdapter(Context context,List<Config> configs,DialogUtil.OnReportListener reportListener ){
        this.configs = configs;
        this.context = context;
        this.reportListener = reportListener;
        // Seeds one false entry per option, which keeps the unboxing in getView from failing.
        for(int i=0; i<configs.size(); i++){
            String key = String.valueOf(i);
            configMap.put(key,false);
        }
    }

    @Override
    public int getCount() {
        return configs.size();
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
        // The row is inflated once; its text, selection and listener are bound for this position
        // on every call, so a reused convertView shows its new row.
        if(convertView ==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.dlg_rescue_item,null);
        }
        final SelectButton selectButton = (SelectButton) convertView.findViewById(R.id.dlg_rescue_item);
        selectButton.setSelected(configMap.get(String.valueOf(position))); //默认的  默认的图片
        if(configs!=null && configs.size()>0){
            selectButton.setText(configs.get(position).name_); //设置显示的文字
        }
        //更改按钮的状态
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current state decides the toggle, and the map and listener are then
                // given the new state; for example, selected row 2 becomes false and rescueCode
                // receives the id of configs.get(2) with false.
                boolean isSelect = selectButton.getSelectedStatus();
                String key = String.valueOf(position);
                if(isSelect){
                    selectButton.setSelected(false);
                    configMap.remove(key);
                    configMap.put(key,false);
                    reportListener.rescueCode(configs.get(position).id, false);
                }else{
                    selectButton.setSelected(true);
                    configMap.remove(key);
                    configMap.put(key,true);
                    reportListener.rescueCode(configs.get(position).id, true);
                }
            }
        });
        return convertView;
    }

    /**
     * Takes a row position, not a config id, and returns the selection stored for that row.
     */
    public boolean getItemStatusById(int postion){
        return configMap.get(String.valueOf(postion));
    }
}
