/*
 * Holds everything needed to play or show one courseware: title, address or file path, whether it
 * is a PDF, a message for when it cannot play, a uuid, logo settings, and marquee settings.
 * accountid and coursewareId say which local file the entry refers to. It is a plain bean with one
 * getter and one setter per field.
 */
package com.veldelin.simpleness.entity;

/**
 * 一个课件的播放信息（PlayUtils.playVideo 的结果）
 */
public class Video {
	private String video_title;// 课件标题
	private String uri;// 播放地址或本地文件路径
	private boolean pdf;// 是否PDF课件
	private String message;// 不能播放时的提示
	private String uuid;// 防伪验证的uuid
	private boolean showOrgLogo;// 是否显示机构logo
	private String orgLogoUri;// 机构logo地址
	/**
	 * An int position code; this class defines no constants for it.
	 */
	private int orgLogoLocation;// 机构logo位置
	/**
	 * Created up front, so the getter returns a usable object unless the setter is later passed
	 * null.
	 */
	private VideoMarqueeAnalysis videoMarqueeAnalysis = new VideoMarqueeAnalysis();// 跑马灯设置
	private int accountid;// 本地文件所属用户
	private int coursewareId;// 本地文件的课件id

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isPdf() {
		return pdf;
	}

	public void setPdf(boolean pdf) {
		this.pdf = pdf;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isShowOrgLogo() {
		return showOrgLogo;
	}

	public void setShowOrgLogo(boolean showOrgLogo) {
		this.showOrgLogo = showOrgLogo;
	}

	public String getOrgLogoUri() {
		return orgLogoUri;
	}

	public void setOrgLogoUri(String orgLogoUri) {
		this.orgLogoUri = orgLogoUri;
	}

	public int getOrgLogoLocation() {
		return orgLogoLocation;
	}

	public void setOrgLogoLocation(int orgLogoLocation) {
		this.orgLogoLocation = orgLogoLocation;
	}

	public VideoMarqueeAnalysis getVideoMarqueeAnalysis() {
		return videoMarqueeAnalysis;
	}

	public void setVideoMarqueeAnalysis(VideoMarqueeAnalysis videoMarqueeAnalysis) {
		this.videoMarqueeAnalysis = videoMarqueeAnalysis;
	}

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}
}
