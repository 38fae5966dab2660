package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * First-level categories of the home page category drawer.
 */
public class FirstFloor {
	public Result result;

	public static class Result {
		public ArrayList<Category> list;
	}
}
