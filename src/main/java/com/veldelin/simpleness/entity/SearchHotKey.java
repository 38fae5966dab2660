/*
 * Maps the hot-keyword reply: a success flag and keywordList.list, where each entry holds one term
 * in keywords.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * The school's hot search keywords.
 */
public class SearchHotKey {
	public boolean success;
	public KeywordList keywordList;

	public static class KeywordList {
		public ArrayList<Keyword> list;

		public static class Keyword {
			public String keywords;// 热搜词
		}
	}
}
