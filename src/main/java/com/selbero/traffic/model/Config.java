/*
 * One configuration entry; every field, ids included, is a String.
 */
package com.selbero.traffic.model;

public class Config {
	
	public String id;
	public String PK_ID;
	public String domain_;
	public String name_;
	public String desc_;
    public String ext_s1;
	public String ext_s2;
	public String ext_s3l;
}
