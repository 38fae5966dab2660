package com.veldelin.simpleness.entity;

/**
 * 播放一个课件的结果：状态码(PlayUtils.VIDEO_STATUS_*)和播放信息
 */
public class VideoResult {
	private int status;
	private Video video;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}
}
