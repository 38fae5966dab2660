package com.veldelin.simpleness.entity;

/**
 * A picture answer of a blank question and the state of its upload.
 */
public class PictureInfo {
	public String path;// 图片本地路径
	public int submitState;// 提交状态，取ConstantUtils的值

	public PictureInfo(String path, int submitState) {
		this.path = path;
		this.submitState = submitState;
	}
}
