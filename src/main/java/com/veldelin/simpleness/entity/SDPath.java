/*
 * Describes one storage space that can hold downloads: a display name, the directory path, and its
 * total and free space. It is a plain bean with no checks.
 */
package com.veldelin.simpleness.entity;

/**
 * 一个可用作下载目录的存储空间
 */
public class SDPath {
	private String pathType;// 显示名称，如"手机存储"、"SD卡"
	private String path;// 目录
	/**
	 * Both sizes are in KB, so 2097152 means 2 GB. Nothing checks that availableCapacity stays at
	 * or below volume.
	 */
	private long volume;// 总容量(KB)
	private long availableCapacity;// 可用空间(KB)

	public SDPath() {
	}

	/**
	 * Takes its arguments in field order: name, path, total, free.
	 */
	public SDPath(String pathType, String path, long volume, long availableCapacity) {
		this.pathType = pathType;
		this.path = path;
		this.volume = volume;
		this.availableCapacity = availableCapacity;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public long getAvailableCapacity() {
		return availableCapacity;
	}

	public void setAvailableCapacity(long availableCapacity) {
		this.availableCapacity = availableCapacity;
	}
}
