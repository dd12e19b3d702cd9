/*
 * Fetches the list of repair factories, filtered and sorted by the RepairFactoryRequestEntity
 * given to the constructor. getMap builds the companySO fields plus the token. doInBackground logs
 * a copy of the parameters without the token, posts the full map, then logs and returns the
 * response.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.model.RepairFactoryRequestEntity;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 获取修理厂列表
 */
public class GetRepairFactoriesAsnyc extends BaseAsyncTask {
    public String TAG = GetRepairFactoriesAsnyc.class.getSimpleName();
    private RepairFactoryRequestEntity entity;
    private Context context;

    public GetRepairFactoriesAsnyc(Context context, RepairFactoryRequestEntity entity) {
        this.entity = entity;
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.getRepairFactoryList();
        TreeMap<String, String> map = getMap(entity);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        logMap.remove("user.authToken");
        LogUtil.i(TAG, " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAG, " : " + jsonString);
        return jsonString;
    }

    /**
     * 修理厂列表参数
     */
    private TreeMap<String, String> getMap(RepairFactoryRequestEntity entity) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        // A main_brand_id of 0 leaves the brand key out of the request, so zero means no brand
        // filter; any other value, including a negative one, is sent.
        if (entity.main_brand_id != 0) {
            map.put("companySO.main_brand_id", String.valueOf(entity.main_brand_id));
        }
        // order_by is put on every call, even when it is null, since TreeMap accepts null values.
        map.put("companySO.order_by", entity.order_by);
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }

}
