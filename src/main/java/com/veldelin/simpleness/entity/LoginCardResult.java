package com.veldelin.simpleness.entity;

/**
 * The answer to a log-in with a learning card.
 */
public class LoginCardResult {
	public boolean success;// 学习卡是否有效
	public String message;// 失败信息
}
