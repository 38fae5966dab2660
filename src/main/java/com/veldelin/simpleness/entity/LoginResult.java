package com.veldelin.simpleness.entity;

/**
 * The answer to a log-in.
 */
public class LoginResult {
	public boolean success;// 是否登录成功
	public int id;// 用户id
	public String username;// 用户名
	public String screenName;// 昵称
	public String message;// 失败信息
	public String alertMessage;// 提示信息
}
