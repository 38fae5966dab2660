package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * Marquee and logo settings for the player.
 */
public class VideoMarqueeAnalysis implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean showMarquee;// 是否显示跑马灯
	private String marqueeColor;// 跑马灯颜色
	private int marqueeFontSize;// 跑马灯字号
	private boolean showPlayLogo;// 是否显示机构logo
	private String playLogoPath;// logo地址
	private int playLogoLocation;// logo位置

	public boolean isShowMarquee() {
		return showMarquee;
	}

	public void setShowMarquee(boolean showMarquee) {
		this.showMarquee = showMarquee;
	}

	public String getMarqueeColor() {
		return marqueeColor;
	}

	public void setMarqueeColor(String marqueeColor) {
		this.marqueeColor = marqueeColor;
	}

	public int getMarqueeFontSize() {
		return marqueeFontSize;
	}

	public void setMarqueeFontSize(int marqueeFontSize) {
		this.marqueeFontSize = marqueeFontSize;
	}

	public boolean isShowPlayLogo() {
		return showPlayLogo;
	}

	public void setShowPlayLogo(boolean showPlayLogo) {
		this.showPlayLogo = showPlayLogo;
	}

	public String getPlayLogoPath() {
		return playLogoPath;
	}

	public void setPlayLogoPath(String playLogoPath) {
		this.playLogoPath = playLogoPath;
	}

	public int getPlayLogoLocation() {
		return playLogoLocation;
	}

	public void setPlayLogoLocation(int playLogoLocation) {
		this.playLogoLocation = playLogoLocation;
	}
}
