package com.veldelin.simpleness.entity;

/**
 * The logged-in user.
 */
public class UserInfo {
	public int accountid;// 用户id
	public String username;// 用户名
	public String screenName;// 昵称
	public String photoUrl;// 头像
}
