/*
 * Holds one row of a flattened comment list. type selects which kind of row it is, and
 * groupPosition and position point back into the nested data. Nothing here checks that type
 * matches which of the two comment objects is set.
 */
package com.veldelin.simpleness.entity;

/**
 * One row of the flattened comment list: a question, a reply or a "more" row.
 */
public class Comment {
	private int type;// 100 提问, 101 回复, 102 更多
	private int groupPosition;// 所属提问的位置
	private int position;// 回复在提问中的位置
	/**
	 * showSize and hasMore are stored values and are not computed from secondLayerComment.
	 */
	private int showSize;// 显示的回复数
	private boolean hasMore;// 是否还有更多回复
	private FirstLayerComment firstLayerComment;
	private SecondLayerComment secondLayerComment;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getShowSize() {
		return showSize;
	}

	public void setShowSize(int showSize) {
		this.showSize = showSize;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public FirstLayerComment getFirstLayerComment() {
		return firstLayerComment;
	}

	public void setFirstLayerComment(FirstLayerComment firstLayerComment) {
		this.firstLayerComment = firstLayerComment;
	}

	public SecondLayerComment getSecondLayerComment() {
		return secondLayerComment;
	}

	public void setSecondLayerComment(SecondLayerComment secondLayerComment) {
		this.secondLayerComment = secondLayerComment;
	}
}
