/*
 * Keeps a three-tab course detail screen in step with its ViewPager. On each page change it
 * recolours the old and new tab labels and slides an underline image to the new tab's third of the
 * width. It also swaps which bottom bar is visible. Both position fields start at 0, so the first
 * tab counts as selected before any change arrives.
 */
package com.veldelin.simpleness.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.tbtifen2016.R;

public class CourseDetailPageChangeListener implements ViewPager.OnPageChangeListener{

	private CourseDetailActivity context;
	private int currentPosition;
	private ImageView line_scroll;
	private int layoutWidth_lineScroll;
	public CourseDetailPageChangeListener(CourseDetailActivity context,int layoutWidth_lineScroll){
		this.context=context;
		line_scroll=context.line_scroll;
		// Only one tab's width is kept. For example, a width of 900 gives 300, so tab 1 sits at
		// offset 300 and tab 2 at 600.
		this.layoutWidth_lineScroll=layoutWidth_lineScroll/3;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

	/**
	 * Holds the page selected before this call, so the switch can choose the animation's start
	 * offset. It is updated only after the switch has read it.
	 */
	private int currIndex;
	@Override
    public void onPageSelected(int position) {
		// The old label is reset before the new one is highlighted. When both are the same tab,
		// the highlight is applied last and wins.
		context.tabs.get(currentPosition).setTextColor(ApiUtils.getColor(context, R.color.course_tabs));
		context.tabs.get(position).setTextColor(ApiUtils.getColor(context, R.color.theme_blue));
		currentPosition=position;
		Animation animation =null;
		// With 300 per tab, moving from page 0 to page 2 animates x from 0 to 600. Reselecting the
		// same page leaves the animation null, so nothing moves.
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, 0, 0,
						0);
			}else if(currIndex == 2){
				animation = new TranslateAnimation(layoutWidth_lineScroll*2, 0, 0,
						0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll, 0,
						0);
			}else if(currIndex == 2){
				animation = new TranslateAnimation(layoutWidth_lineScroll*2, layoutWidth_lineScroll, 0,
						0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll*2, 0,
						0);
			}else if(currIndex == 1){
				animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll*2, 0,
						0);
			}
			break;
		}
		// Page 2 shows layout_send in place of control_layout; every other page shows the reverse.
		if(position==2){
			context.control_layout.setVisibility(View.GONE);
			context.layout_send.setVisibility(View.VISIBLE);
		}else{
			context.control_layout.setVisibility(View.VISIBLE);
			context.layout_send.setVisibility(View.GONE);
		}
		currIndex = position;
		if(animation!=null){
			// A TranslateAnimation does not move the view itself, so fill-after keeps the line
			// drawn at its end offset. Each new animation starts from an absolute tab offset.
			animation.setFillAfter(true);
			animation.setDuration(300);
			line_scroll.startAnimation(animation);
		}
    }
}
