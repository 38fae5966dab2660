/*
 * Builds the content list of a course detail page, where each entry is either a chapter heading or
 * a lesson row. An entry with lesson type -1 becomes a chapter row showing only its title; any
 * other type gets a lesson row whose icon, progress text and remaining-count text depend on the
 * lesson type. An empty list is shown as a single placeholder row inflated from mask_layout, which
 * is why getCount and getItem special-case size 0.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailCourseContentListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor fills a private copy of the caller's list, but updateData later stores the
     * caller's list itself, so later changes to that list show through.
     */
    private List<CourseContent> courseContents;

    public CourseDetailCourseContentListAdapter(Context context, List<CourseContent> courseContents) {
        super();
        this.context = context;
        this.courseContents = new ArrayList<CourseContent>();
        this.courseContents.addAll(courseContents);
    }

    /**
     * Only swaps the reference; BaseAdapter redraws only after notifyDataSetChanged is called,
     * which this method does not do.
     */
    public void updateData(List<CourseContent> data) {
        courseContents = data;
    }

    @Override
    public int getCount() {
        // Reports one row when empty so the placeholder is drawn.
        return courseContents.size() == 0 ? 1 : courseContents.size();
    }

    @Override
    public Object getItem(int position) {
        // With no data, returns the position boxed as an Integer instead of an entry.
        return courseContents.size() > 0 ? courseContents.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        ViewHolder_Chapter viewHolder;
        ViewHolder_CourseContent viewHolder_courseContent;
        // The placeholder is inflated anew on each call and ignores convertView.
        if (courseContents.size() == 0) {
            resultView = View.inflate(context, R.layout.mask_layout, null);
        } else {
            // rows come in two layouts, so each row is inflated fresh instead of recycled
            if (courseContents.get(position).getLessonType() != -1) {
                viewHolder_courseContent = new ViewHolder_CourseContent();
                // Inflated against parent without attaching, so the list's layout parameters apply
                // to the row.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_item_coursedetail_coursecontent, parent, false);
                viewHolder_courseContent.imageView_courseContentType = (ImageView) convertView
                        .findViewById(R.id.imageView_courseContentType);
                viewHolder_courseContent.textView_courseContentRemainingTimes = (TextView) convertView
                        .findViewById(R.id.textView_courseContentRemainingTimes);
                viewHolder_courseContent.textView_courseContentTitle = (TextView) convertView
                        .findViewById(R.id.textView_courseContentTitle);
                viewHolder_courseContent.textView_textView_courseContentProgress = (TextView) convertView
                        .findViewById(R.id.textView_textView_courseContentProgress);
                convertView.setTag(viewHolder_courseContent);
                // Icon by lesson type: 1 shows progress and falls through to the video icon shared
                // with 4 and 5; 2 picks swf or pdf by content type; 3 is voice with progress; 8 is
                // exercise with progress; 6 and 7 are exercise; 9 is the free activity icon. Other
                // types keep the layout's default icon.
                switch (courseContents.get(position).getLessonType()) {
                    case 1:
                        viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.VISIBLE);
                    case 5:
                    case 4:
                        viewHolder_courseContent.imageView_courseContentType
                                .setImageResource(R.drawable.classdetails_video);
                        break;
                    case 2:
                        // TextUtils.equals accepts a null content type, which then gets the pdf
                        // icon.
                        if (TextUtils.equals(courseContents.get(position).getContentType(), "swf")) {
                            viewHolder_courseContent.imageView_courseContentType
                                    .setImageResource(R.drawable.classdetails_swf);
                        } else {
                            viewHolder_courseContent.imageView_courseContentType
                                    .setImageResource(R.drawable.classdetails_pdf);
                        }
                        break;
                    case 3:
                        viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.VISIBLE);
                        viewHolder_courseContent.imageView_courseContentType
                                .setImageResource(R.drawable.classdetails_voice);
                        break;
                    case 9:
                        viewHolder_courseContent.imageView_courseContentType
                                .setImageResource(R.drawable.classdetails_freedomactivity);
                        break;
                    case 8:
                        viewHolder_courseContent.imageView_courseContentType
                                .setImageResource(R.drawable.classdetails_exercise);
                        viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                    case 7:
                        viewHolder_courseContent.imageView_courseContentType
                                .setImageResource(R.drawable.classdetails_exercise);
                        break;
                }
                viewHolder_courseContent.textView_courseContentTitle.setText(courseContents.get(position)
                        .getContentTitle());
                // Progress text is set on every lesson row, e.g. "进度：40%" for progress 40, but is
                // visible only where a case above made it so or where the layout shows it by
                // default.
                viewHolder_courseContent.textView_textView_courseContentProgress.setText("进度："
                        + courseContents.get(position).getStudyProgress() + "%");
                int timesLeft = courseContents.get(position).getTimesLeft();
                // Remaining-count text: type 8 offers one answer until progress is exactly 100,
                // then zero; type 7 is always unlimited; every other type shows timesLeft, with -1
                // meaning unlimited, so timesLeft 3 reads "可看：3次".
                if (8 == courseContents.get(position).getLessonType()) {
                    if (courseContents.get(position).getStudyProgress() == 100) {
                        viewHolder_courseContent.textView_courseContentRemainingTimes
                                .setText("可答：" + 0 + "次");
                    } else {
                        viewHolder_courseContent.textView_courseContentRemainingTimes
                                .setText("可答：" + 1 + "次");
                    }
                } else {
                    if (7 == courseContents.get(position).getLessonType()) {

                        viewHolder_courseContent.textView_courseContentRemainingTimes
                                .setText("可答：" + "无限次");

                    } else {
                        viewHolder_courseContent.textView_courseContentRemainingTimes
                                .setText("可看："
                                        + (timesLeft == -1 ? "无限" : timesLeft)
                                        + "次");
                    }
                }
            } else {
                // Chapter rows use their own layout and set only the title.
                viewHolder = new ViewHolder_Chapter();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_item_coursedetail_coursecontent_chapter, parent, false);
                viewHolder.textView_chapterTitle = (TextView) convertView
                        .findViewById(R.id.textView_chapterTitle);
                convertView.setTag(viewHolder);
                viewHolder.textView_chapterTitle.setText(courseContents.get(position).getContentTitle());
            }
            resultView = convertView;
        }
        return resultView;

    }

    /**
     * Child views of a lesson row.
     */
    class ViewHolder_CourseContent {
        ImageView imageView_courseContentType;
        TextView textView_courseContentRemainingTimes;
        TextView textView_courseContentTitle;
        TextView textView_textView_courseContentProgress;
    }

    class ViewHolder_Chapter {
        TextView textView_chapterTitle;
    }

}
