/*
 * Fetches rating details for one rated item. The constructor stores a context and a request
 * entity, and doInBackground, ignoring its arguments, posts four of the entity's fields plus the
 * saved auth token to the rating-details URL and returns the reply.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.model.RatingRequestEntity;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

public class QueryRatingDetailsTask extends BaseAsyncTask {

    private Context context;
    /**
     * Read when the task runs, so its field values at that moment are the ones sent.
     */
    private RatingRequestEntity entity;

    public QueryRatingDetailsTask(Context context, RatingRequestEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    @Override
    protected String doInBackground(Object... objects) {
        String url = Urls.getRatingDetails();
        TreeMap<String, String> map = getMap();
        String result = HttpUtils.post(url, map);
        return result;
    }

    private TreeMap<String, String> getMap() {
        TreeMap<String, String> map = new TreeMap<>();
        // Every key is put on each call, so the map always holds five entries; values are rendered
        // as text with String.valueOf whatever they are.
        map.put("commentSO.biz_type", String.valueOf(entity.biz_type));
        map.put("commentSO.biz_id", String.valueOf(entity.biz_id));
        map.put("commentSO.supplier_id", String.valueOf(entity.supplier_id));
        map.put("commentSO.item_id", String.valueOf(entity.item_id));
        // The token comes from SpUtil through the stored context, read when the task runs.
        map.put("user.authToken", SpUtil.getInstance(context).getUserToken());
        return map;
    }
}
