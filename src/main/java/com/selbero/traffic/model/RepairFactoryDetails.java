package com.selbero.traffic.model;

import java.util.List;

/**
 * Full company record. addressContact is parsed into a nested RepairFactoryAddress, while
 * leaderContact stays a String.
 */
public class RepairFactoryDetails {
	/**
	 * :	66 ,
    name_cn:	公司名称 ,
    name_en:	shortname ,
    name_short:	公司简称 ,
    pro_company_id:	C000031 ,
    abc_grade:	ABC分类 ,
    company_type:	分类类型 ,
    customer_type:	客户分类 ,
    invoice_type:	开票类型 ,
    invoice_title:	发票抬头 ,
    company_desc:	描述 ,
    address:	默认的地址 ,
    leader_name:	负责人 ,
    leader_phone:	负责人电话 ,
    leader_contact_id:	负责人联系方式 ,
    address_contact_id:	联络地址 ,
    admin_user_id:	主联系人 ,
    contract_no:	合同号 ,
    user_rating_sum:	用户评分总计 ,
    user_rating_count:	用户评次总计 ,
    user_rating_avg:	用户评次平均分 ,
    eff_date:	合同生效时间 ,
    exp_date:	合同失效时间 ,
    ext_s1:	扩展字段1 ,
    ext_s2:	扩展字段2 ,
    record_status:	是否有效 ,
	 */
	
	public long id;// 公司ID,
    public String name_cn;// 公司名称 ,
    public String name_en;// shortname ,
    public String name_short;// 公司简称 ,
    public String pro_company_id;
    public String abc_grade;// ABC分类 ,
    public String abc_type;
    public String company_type;// 分类类型 ,
    public String customer_type;// 客户分类 ,
    public String invoice_type;// 开票类型 ,
    public String invoice_title;// 发票抬头 ,
    public String company_desc;// 描述 ,
    public String address;// 默认的地址 ,
    public String leader_name;// 负责人 ,
    public String leader_phone;// 负责人电话 ,
    public long leader_contact_id;// 负责人联系方式 ,
    public long address_contact_id;// 联络地址 ,
    public String admin_user_id;// 主联系人 ,
    public String contract_no;// 合同号 ,
    public String latestContract;
    /**
     * Rating totals and averages are Strings, such as "0.0" in the sibling samples, so parse them
     * before doing arithmetic.
     */
    public String user_rating_sum;// 用户评分总计 ,
    public String user_rating_count;// 用户评次总计 ,
    public String user_rating_avg;// 用户评次平均分 ,
    public String eff_date;// 合同生效时间 ,
    public String exp_date;// 合同失效时间 ,
    public String record_status;// 是否有效 ,
    /**
     * Coordinates are Strings here but doubles in RepairFactoryEntity, so parse them before use.
     */
    public String latitude;
    public String longitude;

	public String leaderContact;// 负责人联系方式  ,
	public RepairFactoryAddress addressContact;// 联络地址  ,
	/**
	 * Brand ids are Strings here but longs in RepairFactoryEntity.
	 */
	public String main_band_id;// 主营品牌ID,
	public String main_sub_band_id; // 主营品牌子型号ID,
	/**
	 * This field has no access modifier, so only this package can read it.
	 */
	List<MainBusinessCar> mainBusinesses ;
	public String main_business_name;
}
