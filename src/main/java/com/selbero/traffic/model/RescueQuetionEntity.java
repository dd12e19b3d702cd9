package com.selbero.traffic.model;

//"RESCUE_QUESTION":[
//   {
//   "id":470,
//   "PK_ID":3,
//   "domain_":"PLATE_NO_CITY",
//   "name_":"LC1",
//   "ext_s1":"1",
//   "ext_s2":"上海",
//   "desc_":"上海汽车"
//   }
// ],
public class RescueQuetionEntity {
	 /**
	  * Subset of a Config row: id, name_ and desc_ only, all Strings.
	  */
	 public	String id;
	 public	String desc_;
	 public String name_;
	 
}
