/*
 * Holds the id, name and logo address of a school for its main screen, with one getter and one
 * setter per field. Its fields match MyNetSchoolInfo's, but the two types are distinct and cannot
 * stand in for each other.
 */
package com.veldelin.simpleness.entity;

/**
 * 网校主界面信息
 */
public class OrganizationInfo {

	private int id;
	private String companyName;
	private String logoUrl;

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
