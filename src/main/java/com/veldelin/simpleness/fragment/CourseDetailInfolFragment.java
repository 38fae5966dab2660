/*
 * Fills a scrollable course summary from the host's course info. It shows the title, two price
 * labels, a course-type badge, the content count, the description, the organization logo and name,
 * one row per teacher, and up to six tag buttons. onCreateView builds the scroll view once, caches
 * the views it needs, runs initUI, and only then installs the content and registers with the outer
 * scroller. A later call returns the cached scroll view without filling it again. Tapping a tag
 * opens SearchResultActivity with that tag and the course-type value worked out in initUI.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.tbtifen2016.R;
import com.culiu.mhvp.core.InnerScrollView;
import com.culiu.mhvp.core.InnerScroller;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class CourseDetailInfolFragment extends BaseMagicFragment {
    private TextView textView_title;
    private TextView textView_period;
    private TextView textView_currentPrice;
    private TextView textView_price;
    private TextView textView_courseType;
    private TextView orgName;
    private TextView textView_briefing;
    private RelativeLayout layout_overinfo;
    private RelativeLayout layout_org;
    private RelativeLayout layout_briefing;
    private RelativeLayout layout_teacher;
    private RelativeLayout layout_courseTag;
    private ImageView orgLogo;
    private LinearLayout layout_teachers;
    private LinearLayout gridLayout_courseTag;
    private LinearLayout layout_courseType;
    private LinearLayout gridLayout_courseTag_bottom;

    private TextView tag1;
    private TextView tag2;
    private TextView tag3;
    private TextView tag4;
    private TextView tag5;
    private TextView tag6;
    /**
     * Holds tag1 to tag6 in order, so tag index i maps to the view at index i and at most six tags
     * are shown.
     */
    private List<TextView> tags;
    private View line_org;
    private View line_briefing;
    private View line_teacher;
    private View line_courseTag;

    /**
     * Stays "allpackage" unless the course type is "normal" or "course". It chooses the unit after
     * the content count and is passed to tag searches.
     */
    private String courseType = "allpackage";
    private InnerScrollView mScrollView;

    /**
     * Inflated with the scroll view as parent only to get layout params. It is attached later
     * through setContentView.
     */
    private View content;

    @Override
    public InnerScroller getInnerScroller() {
        return mScrollView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuses the cached scroll view, detached from its old parent, and skips the view lookups
        // and initUI.
        if (mScrollView != null) {
            if (mScrollView.getParent() != null) {
                ((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
            }
            return mScrollView;
        }
        mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
        content = inflater.inflate(R.layout.layout_fragment_coursedetailinfo, mScrollView, false);
        textView_title = (TextView) content.findViewById(R.id.textView_title);
        textView_period = (TextView) content.findViewById(R.id.textView_period);
        textView_courseType = (TextView) content.findViewById(R.id.textView_courseType);
        textView_currentPrice = (TextView) content.findViewById(R.id.textView_currentPrice);
        textView_price = (TextView) content.findViewById(R.id.textView_price);
        orgName = (TextView) content.findViewById(R.id.orgName);
        textView_briefing = (TextView) content.findViewById(R.id.textView_briefing);
        layout_overinfo = (RelativeLayout) content.findViewById(R.id.layout_overinfo);
        layout_org = (RelativeLayout) content.findViewById(R.id.layout_org);
        layout_briefing = (RelativeLayout) content.findViewById(R.id.layout_briefing);
        layout_teacher = (RelativeLayout) content.findViewById(R.id.layout_teacher);
        layout_courseTag = (RelativeLayout) content.findViewById(R.id.layout_courseTag);
        orgLogo = (ImageView) content.findViewById(R.id.orgLogo);
        layout_teachers = (LinearLayout) content.findViewById(R.id.layout_teachers);
        gridLayout_courseTag = (LinearLayout) content.findViewById(R.id.gridLayout_courseTag);
        layout_courseType = (LinearLayout) content.findViewById(R.id.layout_courseType);
        gridLayout_courseTag_bottom = (LinearLayout) content.findViewById(R.id.gridLayout_courseTag_bottom);
        tag1 = (TextView) content.findViewById(R.id.tag1);
        tag2 = (TextView) content.findViewById(R.id.tag2);
        tag3 = (TextView) content.findViewById(R.id.tag3);
        tag4 = (TextView) content.findViewById(R.id.tag4);
        tag5 = (TextView) content.findViewById(R.id.tag5);
        tag6 = (TextView) content.findViewById(R.id.tag6);
        tags = new ArrayList<TextView>();
        tags.add(tag1);
        tags.add(tag2);
        tags.add(tag3);
        tags.add(tag4);
        tags.add(tag5);
        tags.add(tag6);


        line_org = content.findViewById(R.id.line_org);
        line_briefing = content.findViewById(R.id.line_briefing);
        line_teacher = content.findViewById(R.id.line_teacher);
        line_courseTag = content.findViewById(R.id.line_courseTag);

        // Runs before setContentView, so the content is fully filled when it is placed in the
        // scroll view.
        initUI(inflater);
        mScrollView.setContentView(content);
        mScrollView.register2Outer(mOuterScroller, mIndex);
        return mScrollView;
    }


    private void initUI(LayoutInflater inflater) {
        // Logs whether course info is missing. Every line that follows reads it directly.
        AppLog.e("isNull?---", (context.courseInfo == null) + "");
        textView_title.setText(context.courseInfo.getCourseTitle());
        // textView_price shows getCurrentPrice struck through and is hidden when that value is 0.
        // textView_currentPrice below shows getPrice.
        if (context.courseInfo.getCurrentPrice() == 0.0) {
            textView_price.setVisibility(View.GONE);
        } else {
            double price1 = context.courseInfo.getCurrentPrice();
            // Whole numbers drop the decimal part: 120.0 gives "120元" and 99.5 gives "99.5元".
            if ((price1 % 1.0) == 0.0) {
                textView_price.setText(((int) price1) + "元");
            } else {
                textView_price.setText(price1 + "元");
            }
            // setFlags replaces all of the paint's flags, so strike-through and anti-aliasing are
            // both set together.
            textView_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        // A price of exactly 0 shows the free-course text instead of an amount. Otherwise the same
        // whole-number formatting as above applies.
        double price = context.courseInfo.getPrice();
        if ((price % 1.0) == 0.0) {
            textView_currentPrice.setText(price == 0 ? "免费课程" : ((int) price) + "元");
        } else {
            textView_currentPrice.setText(price == 0 ? "免费课程" : price + "元");
        }

        // "normal" and "course" hide the badge but keep its space, and set courseType. The other
        // three known types show their own text and background. Any other type leaves the badge as
        // the layout defines it.
        if (((context.courseInfo) != null) && ((context.courseInfo.getCourseType().equals("normal")) || (context.courseInfo.getCourseType().equals("course")))) {
            layout_courseType.setVisibility(View.INVISIBLE);
            courseType = "course";
        } else if (((context.courseInfo) != null) && (context.courseInfo.getCourseType().equals("faceteach"))) {
            layout_courseType.setVisibility(View.VISIBLE);
            textView_courseType.setText("面授班");
            layout_courseType.setBackgroundResource(R.drawable.shape_coursedetail_mianshouban);
        } else if (((context.courseInfo) != null) && (context.courseInfo.getCourseType().equals("package"))) {
            layout_courseType.setVisibility(View.VISIBLE);
            textView_courseType.setText("网络班");
            layout_courseType.setBackgroundResource(R.drawable.shape_coursedetail_wangluoban);
        } else if (((context.courseInfo) != null) && (context.courseInfo.getCourseType().equals("presell_package"))) {
            layout_courseType.setVisibility(View.VISIBLE);
            textView_courseType.setText("预售班");
            layout_courseType.setBackgroundResource(R.drawable.shape_coursedetail_yushouban);
        }

        // Appends the first unit word only when courseType is "course" and the second otherwise.
        // So a "package" course with 12 items gets the second word.
        textView_period.setText(context.courseInfo.getCourseContentCount() + (courseType.equals("course") ? "课时" : "课程"));
        textView_briefing.setText(context.courseInfo.getDescription());
        // An empty logo url shows the default user image instead. With a url, the same image is
        // the placeholder and the error image.
        if (!(TextUtils.isEmpty(context.courseInfo.getOrganizationLogo()))) {
            Picasso.with(context).load(context.courseInfo.getOrganizationLogo())
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .into(orgLogo);
        } else {
            orgLogo.setImageResource(R.drawable.user);
        }
        orgName.setText(context.courseInfo.getOrganizationName());


        //单个还是多个授课老师
        if ((context.courseInfo.getTeachers() != null) && (context.courseInfo.getTeachers().size() > 0)) {
            // Adds one inflated row per teacher into layout_teachers. Inside the loop the local
            // layout_teacher hides the field of the same name, so the field is not touched.
            for (int i = 0; i < context.courseInfo.getTeachers().size(); i++) {
                // Inflated against layout_teachers for its layout params without attaching. The
                // addView call at the end of the loop attaches it.
                RelativeLayout layout_teacher = (RelativeLayout) inflater.inflate(R.layout.item_teacher_coursedetail, layout_teachers, false);

                CircleImageView photo_teacher = (CircleImageView) layout_teacher.findViewById(R.id.photo_teacher);
                TextView name_teacher = (TextView) layout_teacher.findViewById(R.id.name_teacher);
                TextView period_teacher = (TextView) layout_teacher.findViewById(R.id.period_teacher);
                // No placeholder or error image is given, so the photo view shows whatever the
                // item layout sets until the load finishes.
                Picasso.with(context).load(context.courseInfo.getTeachers().get(i).getTeacherPhotoPath()).into(photo_teacher);
                name_teacher.setText(context.courseInfo.getTeachers().get(i).getName());
                period_teacher.setText(context.courseInfo.getTeachers().get(i).getDescription());
                layout_teachers.addView(layout_teacher);
            }
        } else {
            // With a null or empty teacher list, the teacher header and its container are removed
            // from layout. The divider before the tag section is made invisible but keeps its
            // space.
            line_courseTag.setVisibility(View.INVISIBLE);
            layout_teacher.setVisibility(View.GONE);
            layout_teachers.setVisibility(View.GONE);
        }

        // A null or empty tag list hides the whole tag section, so none of the six tag views
        // change.
        if (context.courseInfo.getTags() == null || context.courseInfo.getTags().size() <= 0) {
            //判断是否不存在课程标签（Tag）
            line_courseTag.setVisibility(View.GONE);
            gridLayout_courseTag.setVisibility(View.GONE);
            layout_courseTag.setVisibility(View.GONE);
        } else {
            // Three or fewer tags fit in the top row, so the bottom row is hidden.
            if (context.courseInfo.getTags().size() <= 3) {
                gridLayout_courseTag_bottom.setVisibility(View.GONE);
            }

            // Shows the first min(tag count, 6) tag views. With 8 tags, tag1 to tag6 are used.
            // With 2 tags, only tag1 and tag2 become visible and the bottom row is already hidden.
            for (int i = 0; i < Math.min(context.courseInfo.getTags().size(), tags.size()); i++) {
                final int position = i;
                tags.get(i).setVisibility(View.VISIBLE);
                tags.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(context, SearchResultActivity.class);
                        // The tag is read from the course info when the tap happens, using the
                        // index captured in position. The same text is used as both the search key
                        // and the page title.
                        intent1.putExtra("search_key", context.courseInfo.getTags().get(position));
                        intent1.putExtra("titleName", context.courseInfo.getTags().get(position));
                        intent1.putExtra("courseType", courseType);
                        intent1.putExtra("isSearch", true);
                        startActivity(intent1);
                    }
                });
                // Tag views past the course's tag count are never made visible here, so they keep
                // their layout visibility and text.
                tags.get(i).setText(context.courseInfo.getTags().get(i));
            }
        }
    }
}
