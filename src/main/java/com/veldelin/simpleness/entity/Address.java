package com.veldelin.simpleness.entity;

/**
 * A province, city or area of the address picker.
 */
public class Address {
	public String id;// 地区id
	public String name;// 地区名
	public String parentId;// 上级地区id
	public String createTime;
}
