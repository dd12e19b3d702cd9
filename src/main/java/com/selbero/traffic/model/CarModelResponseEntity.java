package com.selbero.traffic.model;

import java.util.List;

/**
 * version_id must stay long because the sample value 1431104558147 exceeds the int range.
 */
public class CarModelResponseEntity {
	/**
	:1431104558147,
	"brands":[
		{
			"id":7,
			"name_cn":"A",
			"abc_grade":"A",
			"sub_brands":[
				{
					"id":82,
					"name_cn":"A",
					"abc_grade":"A",
				}
			]

		}
	]
	**/
	public long version_id;
	public List<CarBrand> brands;

}
