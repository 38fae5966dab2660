/*
 * Shows a course's child courses as a list inside the shared outer scroller. One list view is
 * reused across view recreations. Tapping a row opens another CourseDetailActivity for that child,
 * passing its course id and snapshot id, as long as the network is available.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailCourseListAdapter;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;

public class CourseDetailCourseListFragment extends BaseMagicFragment {
	private InnerListView listView_course;
	private CourseDetailCourseListAdapter courseDetailCourseListAdapter;
	/**
	 * Set from getActivity in each onCreateView, so the host activity must be a
	 * CourseDetailActivity.
	 */
	private CourseDetailActivity context;//上下文
	@Override
	public InnerScroller getInnerScroller() {
		return listView_course;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		context = (CourseDetailActivity) getActivity();
		// The cached list is detached from its previous parent and returned as is, so initUI and
		// register2Outer run only on the first inflation.
		if(listView_course != null){
			if(listView_course.getParent() != null){
				((ViewGroup)listView_course.getParent()).removeView(listView_course);
			}
			return listView_course;
		}
		listView_course = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_courselist, container, false);
		listView_course.setDivider(null);
		initUI();
		listView_course.register2Outer(mOuterScroller, mIndex);
		return listView_course;
	}
	private void initUI() {
		if(courseDetailCourseListAdapter==null){
			courseDetailCourseListAdapter = new CourseDetailCourseListAdapter(context, context.courseInfo.getChildrenCourseLists());
			listView_course.setAdapter(courseDetailCourseListAdapter);
			// With no child courses the list still gets its adapter, but rows have no click
			// listener.
			if(context.courseInfo.getChildrenCourseLists().size() == 0){
				return;
			}
			listView_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int size = context.courseInfo.getChildrenCourseLists().size();
					// Taps past the end are ignored, allowing one extra row below API 18. For
					// example, with 3 children on API 18 or later, position 4 is ignored and
					// position 3 passes.
					if (position > size + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0)) {
						return;
					}
					if (UIUtils.isNetworkAvailable()) {
						int p;
						// Removes the rows placed before the children: two below API 18 and one
						// otherwise. So position 3 becomes child index 2.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
							p = position - 2;
						}else{
							p = position - 1;
						}
						// Each tap stacks a new detail activity for the child, reading its id and
						// snapshot id from the current list.
						Intent intent = new Intent(context,CourseDetailActivity.class);
						intent.putExtra("course_id", context.courseInfo.getChildrenCourseLists().get(p).getId());
						intent.putExtra("snapshot_id", context.courseInfo.getChildrenCourseLists().get(p).getSnapShotId());
						startActivity(intent);
					}else {
						Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
					}
				}
			});
		}else{
			courseDetailCourseListAdapter.notifyDataSetChanged();
		}

	}
}
