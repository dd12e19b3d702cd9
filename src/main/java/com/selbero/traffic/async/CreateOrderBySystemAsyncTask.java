/*
 * Builds and posts the parameters for an order created through the system URL, taking every value
 * from the CreateOrderEntity given to the constructor plus the user token held by SpUtil.
 * doInBackground calls getMap, logs a copy of the parameters with the token removed, sends the
 * full map with HttpUtils.post, then logs and returns the response string. getMap always sends the
 * user, position, location and order type fields. For type "S" it adds a comma-joined
 * question-code field, and for type "R" it adds indexed item codes and the car id.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.sannee.util.LogUtil;
import com.selbero.traffic.model.CreateOrderEntity;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.List;
import java.util.TreeMap;

/**
 * 系统创建订单
 */
public class CreateOrderBySystemAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = CreateOrderBySystemAsyncTask.class.getSimpleName();
    private CreateOrderEntity entity;

    private Context context;

    public CreateOrderBySystemAsyncTask(Context context, CreateOrderEntity entity) {
        this.entity = entity;
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        String url = Urls.getCreateOrderBySystemUrl();
        TreeMap<String, String> map = getMap(entity);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        // The token is removed from a copy because removing it from map itself would also drop it
        // from the request that is posted.
        logMap.remove("user.authToken");
        LogUtil.i(TAGAsyncTask, " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAGAsyncTask, " : " + jsonString);
        return jsonString;
    }

    /**
     * 系统创建订单参数
     */
    private TreeMap<String, String> getMap(CreateOrderEntity entity) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("user_id", String.valueOf(entity.userId));
        map.put("longitude", String.valueOf(entity.longitude));
        map.put("latitude", String.valueOf(entity.latitude));
        map.put("location", entity.address);
        map.put("order.order_type", entity.orderType);
        //救援-问题code
        if ("S".equals(entity.orderType)) {
            List<String> list = entity.rescue_question_code;
            // Codes are joined with commas and no trailing comma, e.g. ["A", "B", "C"] becomes
            // "A,B,C"; a null or empty list leaves the key out entirely.
            if (null != list && list.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    String content = String.valueOf(list.get(i));
                    sb.append(content);
                    if (i < list.size() - 1) {
                        sb.append(",");
                    }
                }
                map.put("order.rescue_question_code", sb.toString());
            }
        }
        // Each code gets its own key indexed from zero in list order, e.g. ["X", "Y"] gives
        // orderItems[0].item_code=X and orderItems[1].item_code=Y; order.car_id is put for this
        // type even when the list is null or empty.
        if ("R".equals(entity.orderType)) {
            List<String> itemCode = entity.itemCode;
            if (null != itemCode && itemCode.size() > 0) {
                //订单item
                for (int i = 0; i < itemCode.size(); i++) {
                    String s = itemCode.get(i);
                    //orderItems[0].item_code
                    String itemCodeName = "orderItems[" + i + "].item_code";
                    map.put(itemCodeName, s);
                }
            }
            map.put("order.car_id", String.valueOf(entity.carId));
        }
        // The token is read from SpUtil when doInBackground runs, not when the task is
        // constructed.
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}
