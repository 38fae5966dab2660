/*
 * A GridView that asks its parent for as much height as its rows need, so a surrounding scroll
 * container can show every row at once.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在ScrollView中使用的GridView：按全部内容的高度测量，不再自身滚动
 */
public class GridViewInScrollView extends GridView {

	public GridViewInScrollView(Context context) {
		super(context);
	}

	public GridViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes the grid measure all its rows; the value is shifted
		// right by 2 because a MeasureSpec keeps its mode in the top two bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
