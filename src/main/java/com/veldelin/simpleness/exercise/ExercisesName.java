package com.veldelin.simpleness.exercise;

import java.io.Serializable;

/**
 * A chapter test paper of a course content item: its id and name.
 */
public class ExercisesName implements Serializable {
	private static final long serialVersionUID = 1L;
	private String paperid;// 试卷id
	private String papername;// 试卷名

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getPapername() {
		return papername;
	}

	public void setPapername(String papername) {
		this.papername = papername;
	}
}
