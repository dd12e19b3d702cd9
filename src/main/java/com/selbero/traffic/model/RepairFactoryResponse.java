package com.selbero.traffic.model;

import java.util.List;

/**
 * One page of repair companies. The sample has total 12 against 2 list entries, so total counts
 * every match.
 */
public class RepairFactoryResponse {
	/**
	total:12,
	list:
	[
		{
		"id":6,
		"name_cn":"安盛天平汽车保险股份有限公司",
		"name_en":"Allianz",
		"name_short":"安盛天平汽车保险股份有限公司",
		"pro_company_id":"C2",
		"abc_grade":"B",
		"abc_type":"B",
		"version_id":14,
		"company_type":"B",
		"customer_type":"B",
		"invoice_type":"invoice_type",
		"invoice_title":"invoice_title",
		"company_desc":"company_desc",
		"address":"address",
		"leader_name":"leader_name",
		"leader_phone":"leader_phone",
		"record_status":"record_status",
		"leader_contact_id":110,
		"address_contact_id":100,
		"admin_user_id":"admin_user_id",
		"user_rating_sum":"0",
		"user_rating_count":"0",
		"user_rating_avg":"0.0",
		"eff_date":"2014-11-11 11:11:11",
		"exp_date":"2013-11-11 11:11:11",
		"ext_s1":"ext_s1",
		"ext_s2":"ext_s2",
		"ext_s3":"ext_s3",
		"ext_s4":"ext_s4",
		"created_by":"created_by",
		"created_on":"2014-11-11 11:11:11",
		"updated_on":"2014-11-11 11:11:11",
		"updated_by":"updated_by"
		},
		{
		"id":5,
		"name_cn":"人保金融服务（上海）有限公司",
		"name_en":"PICC",
		"name_short":"人保金融服务（上海）有限公司",
		"pro_company_id":"C1",
		"abc_grade":"B",
		"abc_type":"B",
		"version_id":14,
		"company_type":"B",
		"customer_type":"B",
		"invoice_type":"invoice_type",
		"invoice_title":"invoice_title",
		"company_desc":"company_desc",
		"address":"address",
		"leader_name":"leader_name",
		"leader_phone":"leader_phone",
		"record_status":"record_status",
		"leader_contact_id":109,
		"address_contact_id":99,
		"admin_user_id":"admin_user_id",
		"user_rating_sum":"0",
		"user_rating_count":"0",
		"user_rating_avg":"0.0",
		"eff_date":"2014-11-11 11:11:11",
		"exp_date":"2013-11-11 11:11:11",
		"ext_s1":"ext_s1",
		"ext_s2":"ext_s2",
		"ext_s3":"ext_s3",
		"ext_s4":"ext_s4",
		"created_by":"created_by",
		"created_on":"2014-11-11 11:11:11",
		"updated_on":"2014-11-11 11:11:11",
		"updated_by":"updated_by"
		}
	],
	page:1,
	ver:0
	}
	 **/
	public int total;
	/**
	 * Entries carry only the summary fields of RepairFactoryEntity.
	 */
	public List<RepairFactoryEntity> list;
	public int pageIndex;
	public int ver;
}
