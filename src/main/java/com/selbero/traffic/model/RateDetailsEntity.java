/*
 * Serializable rating record: a float score with text content, tag ids packed in one string, and
 * long ids for the rated business, supplier, score item, item and author.
 */
package com.selbero.traffic.model;

import java.io.Serializable;

public class RateDetailsEntity implements Serializable{

	public long id;
	public String biz_type ;
	public String content ;
	public float score ;
	public String tag_ids ;
	public long biz_id ;
	public String created_on ;
	public String created_by ;
	public long supplier_id ;
	public String record_status;
	public long score_item_id ;
	public long author_id ;
	public long item_id; 
}
