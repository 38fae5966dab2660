/*
 * Lists a course's child courses with title and lesson count, recycling row views through a
 * ViewHolder tag. An empty list is shown as a single placeholder row from mask_layout. The adapter
 * keeps the caller's list itself, so changes to it appear once the list redraws.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.tbtifen2016.R;

import java.util.List;

public class CourseDetailCourseListAdapter extends BaseAdapter {

    private Context context;
    private List<ChildrenCourse> childrenCourses;

    public CourseDetailCourseListAdapter(Context context, List<ChildrenCourse> childrenCourses) {
        super();
        this.context = context;
        this.childrenCourses = childrenCourses;
    }

    @Override
    public int getCount() {
        // One row for the empty case so the placeholder appears.
        return childrenCourses.size() == 0 ? 1 : childrenCourses.size(); // 返回一个空页面
    }

    @Override
    public Object getItem(int position) {
        return childrenCourses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        if (childrenCourses.size() == 0) {
            resultView = View.inflate(context, R.layout.mask_layout, null);
        } else {
            ViewHolder viewHolder;
            // A recycled view is reused only if its tag is a ViewHolder; the placeholder's tag is
            // never set to one, so it is never filled as a course row.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_coursedetail_course, null);
                viewHolder.textView_courseContentCount = (TextView) convertView
                        .findViewById(R.id.textView_courseContentCount);
                viewHolder.textView_courseTitle = (TextView) convertView.findViewById(R.id.textView_courseTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The count is followed by the lesson unit text, so 12 becomes "12课时".
            viewHolder.textView_courseContentCount.setText(childrenCourses.get(position).getCourseCount() + "课时");
            viewHolder.textView_courseTitle.setText(childrenCourses.get(position).getCourseTitle());
            resultView = convertView;
        }
        return resultView;
    }

    class ViewHolder {
        TextView textView_courseTitle;
        TextView textView_courseContentCount;
    }

}
