/*
 * Holds a school's id, display name and logo address, with one getter and one setter per field. It
 * has the same three fields as OrganizationInfo, and nothing here converts between the two.
 */
package com.veldelin.simpleness.entity;

public class MyNetSchoolInfo {
	private int id;// 网校id
	private String companyName;// 网校名称
	private String logoUrl;// 网校logo

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
