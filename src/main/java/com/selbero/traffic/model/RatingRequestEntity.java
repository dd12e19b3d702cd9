package com.selbero.traffic.model;

/**
 * Rating sent from the client: RateDetailsEntity's fields without id, author and creation fields.
 */
public class RatingRequestEntity {

	/**
	 supplier_id:3,
	score_item_id:0,
	content:”xxxx”,
	score:4,
	biz_type:”A”,
	tag_ids:”12343”,
	item_id:1
	 */
	public String biz_type ;
	public String content ;
	public float score ;
	public String tag_ids ;
	public long biz_id ;
	public long supplier_id ;
	public long item_id; 
}
