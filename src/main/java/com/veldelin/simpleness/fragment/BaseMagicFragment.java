/*
 * Base fragment for pages that scroll inside a shared outer scroller. It records the outer
 * scroller and its own position, and re-registers its inner scroller whenever either value
 * changes. It also keeps the host activity, cast to CourseDetailActivity, in `context` during
 * onCreateView and onResume, so subclasses must call super.onCreateView before reading it.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.culiu.mhvp.core.InnerScrollerContainer;
import com.culiu.mhvp.core.OuterScroller;

public abstract class BaseMagicFragment extends Fragment implements InnerScrollerContainer {
    protected OuterScroller mOuterScroller;
    protected int mIndex;
    public CourseDetailActivity context;
    @Override
    public void setOuterScroller(final OuterScroller outerScroller, final int myPosition) {
        // Re-registers only when the scroller or position actually changes, so repeated calls with
        // the same values do nothing.
        if (outerScroller != mOuterScroller || myPosition != mIndex) {
            mOuterScroller = outerScroller;
            mIndex = myPosition;
            // Before the subclass has built its view, this is null; the stored values are then
            // used when the subclass registers itself.
            if (getInnerScroller() != null) {
                getInnerScroller().register2Outer(mOuterScroller, mIndex);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast fails with ClassCastException if the host activity is not a
        // CourseDetailActivity.
        context = (CourseDetailActivity) getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        context = (CourseDetailActivity) getActivity();
        super.onResume();
    }
}
