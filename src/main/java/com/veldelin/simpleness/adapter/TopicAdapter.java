/*
 * Pages a list of Subject questions in a ViewPager and builds one fragment per page, chosen by the
 * question's numeric type. Each fragment receives its question, position and paper settings
 * through a Bundle. fragmentList caches fragments by position so that getItem can reuse an
 * existing one, and destroyItem drops the entry when the pager releases that page. Type 7 is a
 * wrapper: its child question's type selects the fragment, and isGeneral is passed as true.
 * saveState returns null, so this adapter contributes no saved pager state.
 */
package com.veldelin.simpleness.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.fragment.BlankFragment;
import com.veldelin.simpleness.exercise.fragment.ChoiceFragment;
import com.veldelin.simpleness.exercise.fragment.ClozeTestFragment;
import com.veldelin.simpleness.exercise.fragment.IsFalseFragment;
import com.veldelin.simpleness.utils.ConstantUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends FragmentStatePagerAdapter {
	private List<Subject> questions;
	/**
	 * Public, keyed by page position; it holds only pages that have not been destroyed since they
	 * were built.
	 */
	public Map<Integer, Fragment> fragmentList = new HashMap<Integer, Fragment>();
	public boolean examPaperType;
	private int recordId;
	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	
	public TopicAdapter(FragmentManager fm, List<Subject> questions,boolean examPaperType,int recordId,VideoMarqueeAnalysis videoMarqueeAnalysis) {
		super(fm);
		this.questions = questions;
		this.examPaperType = examPaperType;
		this.recordId = recordId;
		this.videoMarqueeAnalysis = videoMarqueeAnalysis;

	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		// The type stays -1 when the subject is null, when its type is empty, or when the type is
		// the literal "null". A non-numeric type makes Integer.parseInt throw
		// NumberFormatException.
		int type = -1;
		if (questions.get(position) != null
				&& !TextUtils.isEmpty(questions.get(position).getType())
				&& !questions.get(position).getType().equals("null"))
			type = Integer.parseInt(questions.get(position).getType()); 
		// Example: a parent typed "7" whose child is "3" gets an IsFalseFragment with isGeneral
		// true, and the bundle still carries the parent Subject from questions.
		if (type == 7) {
			type = Integer.parseInt(questions.get(position).getChildQuestion().getType());
			fragment = screenQuestions(position, type,true);
		}else {
			fragment = screenQuestions(position, type,false);
		}
		if (fragmentList.get(position) == null) {
			fragmentList.put(position, fragment);
		}
		// A type that matches no case and has no cached fragment yields null, so an empty Fragment
		// is returned instead, keeping the pager from receiving null.
		if (fragment == null) {
			fragment = new Fragment();
		}
		return fragment;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The size check only skips the removal when the map is empty.
		if (fragmentList!=null&&fragmentList.size()>0) {
			fragmentList.remove(position);
		}
	}
	/**
	 * 过滤题目类型
	 */
	private Fragment screenQuestions(int position,int type,boolean isGeneral) {
		// A cached fragment for the position is reused, but it still gets a freshly built Bundle
		// on every call. Types 1 and 2 share ChoiceFragment and differ only by isChoose. Types 4
		// and 5 share BlankFragment and also add recordId and isBlank.
		Fragment fragment = null;
		if (fragmentList.get(position) != null) {
			fragment = fragmentList.get(position);
		}
		Bundle bundle = null;
		switch (type) {
			case 1://单选
				if (fragment == null) { //判断是否需要新建对象，
					fragment = new ChoiceFragment();
				}
				bundle = setBundleData(position,isGeneral);
				bundle.putBoolean("isChoose", true);
				fragment.setArguments(bundle);
				break;
			case 2://多选
				if (fragment == null) {
					fragment = new ChoiceFragment();
				}
				
				bundle = setBundleData(position,isGeneral);
				bundle.putBoolean("isChoose", false);
				fragment.setArguments(bundle);
				break;
			case 3: //判断题
				if (fragment == null) {
					fragment = new IsFalseFragment();
				}
				bundle = setBundleData(position,isGeneral);
				fragment.setArguments(bundle);
				break;
			case 4: //填空演示
				if (fragment == null) {
					fragment = new BlankFragment();
				}
				bundle = setBundleData(position,isGeneral);
				bundle.putInt("recordId", recordId);
				bundle.putBoolean("isBlank", true);
				fragment.setArguments(bundle);
				break;
			case 5: //填空出题人
				if (fragment == null) {
					fragment = new BlankFragment();
				}
				bundle = setBundleData(position,isGeneral);
				bundle.putInt("recordId", recordId);
				bundle.putBoolean("isBlank", false);
				fragment.setArguments(bundle);
				break;
			case 6: //完形填空
				if (fragment == null) {
					fragment = new ClozeTestFragment();
				}
				bundle = setBundleData(position,isGeneral);
				fragment.setArguments(bundle);
				break;
		}
		
		return fragment;
	}
	/**
	 *  配置参数
	 */
	private Bundle setBundleData(int position,boolean isGeneral) {
		// The initial capacity of 5 matches the five keys put below; cases 4 and 5 add two more
		// keys, and the Bundle grows to hold them. The fragments read these keys by name.
		Bundle bundle=new Bundle(5);
		bundle.putInt("position", position);
		bundle.putBoolean("isGeneral", isGeneral);
		bundle.putSerializable("subject", questions.get(position));//将实体类的包裹在bundle里
		bundle.putBoolean(ConstantUtils.examPaperType, examPaperType);
		bundle.putSerializable("videoMarqueeAnalysis", videoMarqueeAnalysis);
		
		return bundle;
	}
	
}
