/*
 * Lists the child courses of a course, one freshly inflated row each with title, optional HTML
 * description and an image requested from ImageLoader. Each row's id is set to its position so the
 * image callback can find that row in the ListView when a drawable arrives. The adapter's own
 * scroll listener calls imageLoader.lock() on drag or fling, and on idle calls loadImage(), which
 * passes the visible range to setLoadLimit before unlock().
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.utils.ImageLoader;
import com.veldelin.tbtifen2016.R;

import java.util.List;

/**
 * 二级界面（课程内容）内容
 */
public class CourseContent02ListAdapter extends BaseAdapter{
	
	LayoutInflater mInflater;
	List<ChildrenCourse> mChildrenCourse;
	ListView  mCourseContent;
	ImageLoader imageLoader;
	
	public CourseContent02ListAdapter(Context context,
			List<ChildrenCourse> childrenCourse, ListView CourseContent) {
		this.mInflater = LayoutInflater.from(context);
		this.mChildrenCourse = childrenCourse;
		this.mCourseContent = CourseContent;
		// onScrollListener is an instance field initializer, which runs before this constructor
		// body, so it is not null here; registering it replaces any scroll listener the list had.
		this.mCourseContent.setOnScrollListener(onScrollListener);
		imageLoader = new ImageLoader();
	}

	@Override
	public int getCount() {
		return mChildrenCourse.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No convertView reuse: every row is a new view, so a description hidden with GONE never
		// carries over to another row.
		View view = mInflater.inflate(R.layout.activity_course_detail_content_layout_lv_item02, null);
		view.setId(position);
		// 课程标题
		TextView course_name_tv = (TextView) view.findViewById(R.id.course_name_tv);
		course_name_tv.setText(mChildrenCourse.get(position).getCourseTitle());
		
		// 课程内容
		TextView course_content_tv = (TextView) view.findViewById(R.id.course_content_tv);
		Log.i("getDescription", mChildrenCourse.get(position).getDescription());
		// The literal text "null" and the empty string both hide the description.
		if (mChildrenCourse.get(position).getDescription().equals("null") || mChildrenCourse.get(position).getDescription().equals("") ) {
			course_content_tv.setVisibility(View.GONE);
		} else {
			course_content_tv.setText(Html.fromHtml(mChildrenCourse.get(position).getDescription()));
		}
		// 课程背景
		imageLoader.loadImage(position, mChildrenCourse.get(position).getPhotoUrl(), imageLoadListener);
		return view;
	}
	
	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {

		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// Finds the row by the id set to its position in getView; if no such row is in the
			// list any more, the drawable is dropped.
			View view = mCourseContent.findViewById(t);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.course_icon_iv02);
				iv.setImageDrawable(drawable);
			}
		}

	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};

	public void loadImage() {
		int start = mCourseContent.getFirstVisiblePosition();
		int end = mCourseContent.getLastVisiblePosition();
		// Clamps the last visible position to the last data index; with 10 items and a reported
		// last position of 11, end becomes 9.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		imageLoader.setLoadLimit(start, end);
		imageLoader.unlock();
	}
}
