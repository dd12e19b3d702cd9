/*
 * Submits a rating comment built from a RatingRequestEntity given at construction. getMap copies
 * the business type and id, the score, the text and the tag ids into request keys, adds the stored
 * user token, and doInBackground posts them and returns the raw response. Nothing is logged.
 */
package com.selbero.traffic.async;

import android.content.Context;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.HttpUtils;
import com.selbero.traffic.model.RatingRequestEntity;
import com.selbero.traffic.util.SpUtil;
import com.selbero.traffic.util.Urls;

import java.util.TreeMap;

/**
 * 评论
 * 
 */

public class CommitRatingTask extends BaseAsyncTask {

	private Context context;
	private RatingRequestEntity entity;

	public CommitRatingTask(Context context, RatingRequestEntity entity) {
		this.context = context;
		this.entity = entity;
	}

	@Override
	protected String doInBackground(Object... params) {
		String url = Urls.commitRating();
		TreeMap<String, String> map = getMap();
		String result = HttpUtils.post(url, map);
		return result;
	}

	private TreeMap<String, String> getMap() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("comment.biz_type", String.valueOf(entity.biz_type));
		map.put("comment.biz_id", String.valueOf(entity.biz_id));
		map.put("comment.score", String.valueOf(entity.score));
		map.put("comment.content", entity.content);
		// tag_ids is sent as one string, so the caller must join several tags into the format the
		// server expects.
		map.put("tag_ids", entity.tag_ids);
		map.put("user.authToken",
				SpUtil.getInstance(context).getUserToken());
		return map;
	}

}
