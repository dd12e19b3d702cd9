package com.selbero.traffic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps the rating list. Each entry maps to one RateDetailsEntity, whose tag_ids arrives as one
 * string such as "1,2,3".
 */
public class RatingResponseEntity implements Serializable{
	/**
	1429237188362:{
	total:2,
	list:[
	{
	id:4,
	biz_type:"A",
	content:"content",
	score:4.0,
	tag_ids:"1,2,3",
	biz_id:4,
	created_on:1428653704000,
	created_by:"createU",
	supplier_id:2,
	record_status:"Y",
	score_item_id:41,
	author_id:45
	},
	
	{
	id:6,
	biz_type:"A",
	content:"content",
	score:4.0,
	tag_ids:"1,2,3",
	biz_id:4,
	created_on:1428653931000,
	created_by:"createU",
	supplier_id:2,
	record_status:"Y",
	score_item_id:41,
	author_id:45
	}
	]
	**/
	public List<RateDetailsEntity> list;
}
