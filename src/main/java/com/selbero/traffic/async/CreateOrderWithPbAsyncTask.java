/*
 * Builds and posts the parameters for an order created by the user, using the user URL and the
 * CreateOrderEntity passed to the constructor. doInBackground calls the entity overload of getMap,
 * logs a token-free copy of the parameters, posts the full map through HttpUtils.post, then logs
 * and returns the response string. Unlike the system task, this request carries perambulator_id
 * and order.car_id whatever the order type. Type "S" adds a comma-joined question-code field and
 * type "R" adds indexed item-code keys. A second getMap overload builds a smaller map from
 * separate values.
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
 * 用户创建订单
 */
public class CreateOrderWithPbAsyncTask extends BaseAsyncTask {
    private static final String TAGAsyncTask = CreateOrderWithPbAsyncTask.class.getSimpleName();
    private CreateOrderEntity entity;
    private Context context;

    public CreateOrderWithPbAsyncTask(Context context, CreateOrderEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    @Override
    protected String doInBackground(Object... params) {
        String url = Urls.getCreateOrderByUserUrl();
        TreeMap<String, String> map = getMap(entity);
        // 日志中不输出token
        TreeMap<String, String> logMap = new TreeMap<String, String>(map);
        // Only the copy used for logging loses the token; the map that is posted keeps it.
        logMap.remove("user.authToken");
        LogUtil.i(TAGAsyncTask, " map: " + logMap.toString());
        String jsonString = HttpUtils.post(url, map);
        LogUtil.i(TAGAsyncTask, " : " + jsonString);
        return jsonString;
    }


    /**
     * 用户创建订单参数
     */
    private TreeMap<String, String> getMap(
            long user_id,
            long perambulator_id,
            double longitude,
            double latitude,
            String location
    ) {
        // This overload fills only the six keys below, so a map built from it has no
        // order.order_type, order.car_id or item fields.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("user_id", String.valueOf(user_id));
        map.put("perambulator_id", String.valueOf(perambulator_id));
        map.put("longitude", String.valueOf(longitude));
        map.put("latitude", String.valueOf(latitude));
        map.put("location", location);
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }

    /**
     * 用户创建订单参数
     */
    private TreeMap<String, String> getMap(CreateOrderEntity entity) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("user_id", String.valueOf(entity.userId));
        map.put("perambulator_id", String.valueOf(entity.perambulatorId));
        map.put("longitude", String.valueOf(entity.longitude));
        map.put("latitude", String.valueOf(entity.latitude));
        map.put("location", entity.address);
        // car_id is put before the type checks, so it is present for every order type, including
        // types other than "S" and "R".
        map.put("order.car_id", String.valueOf(entity.carId));
        map.put("order.order_type", entity.orderType);


        if ("S".equals(entity.orderType)) {  //救援-问题code
            List<String> list = entity.rescue_question_code;
            // A list such as ["A", "B"] is sent as "A,B"; when the list is null or empty no
            // question-code key is added.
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
        if ("R".equals(entity.orderType)) {
            List<String> itemCode = entity.itemCode;
            // Item keys are indexed from zero in list order, so a second code goes under
            // orderItems[1].item_code; a null or empty list adds nothing.
            if (null != itemCode && itemCode.size() > 0) {
                for (int i = 0; i < itemCode.size(); i++) {  //订单item
                    String s = itemCode.get(i);
                    //orderItems[0].item_code
                    String itemCodeName = "orderItems[" + i + "].item_code";
                    map.put(itemCodeName, s);
                }

            }
        }

        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}
