package com.selbero.traffic.model;

import java.util.List;

/**
 * Order creation body. itemCode and rescue_question_code are lists of codes, as in the sample.
 */
public class CreateOrderEntity {

	/**
{
   "carId": 1,
   "address": "上海市黄浦区南京东路",
   "latitude": 12.21,
   "longitude": 34.21,
   "perambulatorId": 1,
   "itemCode": ["CAR_RESCUE"],
   "orderType": 2,
   "rescue_question_code": ["RE1","RE2"]
   }
	 */
	public List<String> itemCode;
	public List<String> rescue_question_code;
	/**
	 * This is a String, though the sample sends the number 2.
	 */
	public String orderType;
	public long userId;
	public long perambulatorId;
	public String address;
	public long companyId;
	public double latitude;
	public double longitude;
	public long carId;
}
