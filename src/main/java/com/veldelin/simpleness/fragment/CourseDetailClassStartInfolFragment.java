/*
 * Shows the face-to-face class details of the course loaded in the host activity: the dates, the
 * place and a block giving class size, class number and lesson count. The scroll view is inflated
 * once and reused on later onCreateView calls. It registers with the outer scroller using the
 * scroller and position that the base class stored.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.simpleness.entity.FaceClassInfo;
import com.veldelin.tbtifen2016.R;
import com.culiu.mhvp.core.InnerScrollView;
import com.culiu.mhvp.core.InnerScroller;

/**
 * 课程详情面授课程信息
 */
public class CourseDetailClassStartInfolFragment extends BaseMagicFragment {

    private InnerScrollView mScrollView;// 内部滑动

    // 面授信息
    private TextView textView_classStartTime;// 课程上课时间
    private TextView textView_classPlace;// 课程上课地点
    private TextView textView_otherInfo;// 其他信息----班级人数、班级号、课时

    private View content;


    private final int PEOPLE = 1;
    private final int CLASSNUM = 2;
    private final int COURSENUM = 3;


    // 根据需要返回内部滑动视图，或者null
    @Override
    public InnerScroller getInnerScroller() {
        return mScrollView;
    }

    /**
     * 当首次切换到自己时，创建视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first because it sets `context`, which is read further down when filling in the
        // class info.
        super.onCreateView(inflater, container, savedInstanceState);
        if (mScrollView != null) {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again.
            if (mScrollView.getParent() != null)
                ((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
            return mScrollView;
        }
        mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
        content = inflater.inflate(R.layout.layout_fragment_coursedetail_classstartinfo, mScrollView, false);


        // 面授信息
        textView_classStartTime = (TextView) content.findViewById(R.id.textView_classStartTime);
        textView_classPlace = (TextView) content.findViewById(R.id.textView_classPlace);
        // 其它信息------班级人数、班级号、课时
        textView_otherInfo = (TextView) content.findViewById(R.id.textView_otherInfo);

        FaceClassInfo faceClassInfo = context.courseInfo.getFaceClassInfo();
        // Keeps the first ten characters of each time; a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        textView_classStartTime.setText(faceClassInfo.getClassStartTime().substring(0, 10)
                + " - " + faceClassInfo.getClassEndTime().substring(0, 10));
        textView_classPlace.setText(faceClassInfo.getClassStartAddress());
        textView_otherInfo.setText("班级人数:" + otherInfo(faceClassInfo.getClassPeopleNum(), PEOPLE)
                + "\n班级号:" + otherInfo(faceClassInfo.getClassNumber(), CLASSNUM)
                + "\n课时:" + otherInfo(faceClassInfo.getCourseNumber(), COURSENUM));

        // 初始化content
        mScrollView.setContentView(content);
        // 注册实现跟随效果的一行关键代码
        mScrollView.register2Outer(mOuterScroller, mIndex);

        return mScrollView;
    }

    /**
     * Null, the literal text "null" and the empty string all count as empty.
     */
    private boolean isEmpty(String text) {
        if (text == null || text.equals("null") || text.length() == 0)
            return true;
        return false;
    }

    /**
     * Fills a missing value with a zero and adds a unit: "30" with PEOPLE gives "30人", and null
     * gives "0人". CLASSNUM adds no unit, and an unknown code returns the input unchanged.
     */
    private String otherInfo(String string, int info) {
        switch (info) {
            case PEOPLE:
                string = isEmpty(string) ? "0人" : (string + "人");
                return string;
            case CLASSNUM:
                string = isEmpty(string) ? "0" : string;
                return string;
            case COURSENUM:
                string = isEmpty(string) ? "0次" : (string + "次");
                return string;
            default:
                return string;
        }
    }
}
