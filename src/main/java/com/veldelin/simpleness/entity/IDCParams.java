/*
 * Describes the playback lines on offer: a success flag, an id, the address of the recommended
 * line and a list of lines. Each line is an IDCBean with a full name, an address and a short tag.
 * The int constants number the carrier types; nothing in this class ties them to the string tag in
 * IDCBean.idc.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 播放线路(IDC)参数，由 JsonParse.parseAllIDCParams 解析
 */
public class IDCParams {
	/** 线路运营商类型，拼入测速地址列表 */
	public static final int AS_OTHER_IDC = 0;
	/**
	 * The six constants are consecutive, running from 0 through 5.
	 */
	public static final int AS_TEL_IDC = 1;
	public static final int AS_CNC_IDC = 2;
	public static final int AS_CMCC_IDC = 3;
	public static final int AS_EDU_IDC = 4;
	public static final int AS_BGP_IDC = 5;

	private boolean success;
	private int id;
	private String recIdcUrl;// 推荐线路
	/**
	 * Null until setIdcBeanList is called; the getter returns the stored list itself.
	 */
	private List<IDCBean> idcBeanList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRecIdcUrl() {
		return recIdcUrl;
	}

	public void setRecIdcUrl(String recIdcUrl) {
		this.recIdcUrl = recIdcUrl;
	}

	public List<IDCBean> getIdcBeanList() {
		return idcBeanList;
	}

	public void setIdcBeanList(List<IDCBean> idcBeanList) {
		this.idcBeanList = idcBeanList;
	}

	/**
	 * Static nested, so it can be created without an IDCParams instance.
	 */
	public static class IDCBean {
		private String idcFullname;// 线路全称
		private String idcUrl;// 线路地址
		private String idc;// 线路标识，如 bgp、cnc、tel

		public String getIdcFullname() {
			return idcFullname;
		}

		public void setIdcFullname(String idcFullname) {
			this.idcFullname = idcFullname;
		}

		public String getIdcUrl() {
			return idcUrl;
		}

		public void setIdcUrl(String idcUrl) {
			this.idcUrl = idcUrl;
		}

		public String getIdc() {
			return idc;
		}

		public void setIdc(String idc) {
			this.idc = idc;
		}
	}
}
