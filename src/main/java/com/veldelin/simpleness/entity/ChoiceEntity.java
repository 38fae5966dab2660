package com.veldelin.simpleness.entity;

/**
 * One option row of a choice question.
 */
public class ChoiceEntity {
	public String option;// 选项字母 A、B、C...
	public String optionContent;// 选项内容
	public String rank;// 选项序号
	public boolean isSelected;// 是否已选
}
