/*
 * Shows one course's detail screen: a header photo above a three-tab pager, a bottom bar for
 * buying, collecting, downloading and sharing, and a comment input. requestData fetches the course
 * on a thread pool and hands the result back through CourseDetailHandler. That handler's message
 * codes drive the screen's updates: load success or failure, comment posting, collect toggling,
 * purchase and courseware playback. The handler holds only a weak reference to the activity and
 * reads its fields (courseInfo, courseWareResult, commentFragment) directly, so each field must be
 * set before the message that reads it is sent. The course type string decides the tab labels and
 * which fragments fill the pager, and the pager is built only on a full load.
 */
package com.veldelin.simpleness.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.CourseDetailFragmentPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.fragment.CourseDetailClassStartInfolFragment;
import com.veldelin.simpleness.fragment.CourseDetailCommentFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseContentListFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseListFragment;
import com.veldelin.simpleness.fragment.CourseDetailInfolFragment;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.listener.CourseDetailPageChangeListener;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.ShareUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.veldelin.tbtifen2016.R;
import com.culiu.mhvp.core.MagicHeaderUtils;
import com.culiu.mhvp.core.MagicHeaderViewPager;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Return value of setBaseContentView; it is only passed on to CourseUtils.downlaodCourse when
	 * downloading.
	 */
	private boolean isNormalAndroidM;

	private final static int FACE_SING_UP = 100;
	/**
	 * These four identifiers are read from the launching Intent in initIntent and passed unchanged
	 * to AppContext.getCourseInfo on every load and refresh.
	 */
	private String courseId;
	private String snapShotId;
	private String orgId;
	private String itemId;
	/**
	 * Created in initTabPages. Tab clicks switch its mViewPager, and page changes are reported to
	 * CourseDetailPageChangeListener.
	 */
	public MagicHeaderViewPager tabPagers;

	/**
	 * The three tab labels are looked up inside the inflated tab strip, not the activity layout,
	 * so they stay null until initTabsArea has run.
	 */
	private TextView drawable_left, firstTab, secondTab, thirdTab;
	private TextView title_header, textView_collect, textView_buyCourse;
	private TextView textView_replyName;
	private ImageView coursePhoto;
	public ImageView line_scroll;
	public RelativeLayout bottomLayout;
	public RelativeLayout control_layout;
	public RelativeLayout layout_send;
	private Button send;
	public NoEmojiEditText editText_content;
	private RelativeLayout layout_buyCourse;
	private ImageView image_collect, image_buyCourse;
	private LinearLayout layout_share, layout_download;
	private ViewGroup scrollBars;
	/**
	 * The single receiver for all background results. initUI creates it before requestData starts,
	 * because the worker thread posts straight to it.
	 */
	public CourseDetailHandler handler;
	private UMSocialService mController;
	/**
	 * Screen width in pixels, used to centre the tab indicator within one third of the width.
	 */
	private int screenWidth;
	private LinearLayout layout_collect;
	/**
	 * Replaced wholesale on the worker thread by each requestData call, and saved to and restored
	 * from the instance-state bundle under the key courseInfo.
	 */
	public CourseInfo courseInfo;
	private AppContext appContext;
	/**
	 * Read by handler message 2001, which picks an action from its status; the buy and download
	 * clicks here set status 1002 before sending 2001.
	 */
	public VideoResult courseWareResult;
	private CourseDetailFragmentPagerAdapter mPagerAdapter;
	private LinearLayout layout_parent;
	/**
	 * Holds the three tab labels in pager order, so index i matches page i of the view pager.
	 */
	public List<TextView> tabs;
	private CourseDetailInfolFragment infoFragment;
	private CourseDetailCourseContentListFragment courseContentListFragment;
	private CourseDetailClassStartInfolFragment classStartInfolFragment;
	private CourseDetailCommentFragment commentFragment;
	private RelativeLayout maskView;
	private CourseDetailCourseListFragment courseDetailCourseListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.e("debug-FC-CDA", "onCreate");

		// On recreation the previous course object is put back before the layout is set;
		// requestData still reloads it afterwards.
		if (savedInstanceState != null) {
			courseInfo = (CourseInfo) savedInstanceState
					.getParcelable("courseInfo");
		}
		isNormalAndroidM = setBaseContentView(R.layout.activity_coursedetail_main);

		// Order matters: initIntent supplies the ids requestData needs, and initUI creates the
		// handler and shows the loading dialog that the handler later dismisses.
		initIntent();
		initUI();
		requestData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only courseInfo is stored; the ids are read from the Intent again in onCreate.
		outState.putParcelable("courseInfo", courseInfo); // 保存

		AppLog.e("debug-FC-CDA", "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		AppLog.e("debug-FC-CDA", "onRestoreInstanceState");

		// This runs after onStart, so it overwrites whatever courseInfo holds at that moment with
		// the saved copy.
		courseInfo = (CourseInfo) savedInstanceState.getParcelable("courseInfo"); // 取出
	}

	/**
	 * Missing extras come back as null and are passed to getCourseInfo as such.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		courseId = intent.getStringExtra("course_id");
		snapShotId = intent.getStringExtra("snapshot_id");
		orgId = intent.getStringExtra("orgid");
		itemId = intent.getStringExtra("itemid");

	}

	private RelativeLayout mainLayout;

	private void initUI() {
		maskView = (RelativeLayout) findViewById(R.id.maskView);
		appContext = (AppContext) getApplication();
		handler = new CourseDetailHandler(CourseDetailActivity.this);
		// Share service looked up by its descriptor and handed to ShareUtils.openShare when the
		// share button is tapped.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// The loading dialog shown here is dismissed by handler message 98 or 99 once the first
		// load finishes.
		DialogUtils.loading(this);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		title_header = (TextView) findViewById(R.id.title);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		control_layout = (RelativeLayout) findViewById(R.id.control_layout);

		layout_buyCourse = (RelativeLayout) findViewById(R.id.layout_buyCourse);
		textView_buyCourse = (TextView) findViewById(R.id.textView_buyCourse);
		image_buyCourse = (ImageView) findViewById(R.id.image_buyCourse);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		layout_download = (LinearLayout) findViewById(R.id.layout_download);
		layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
		textView_collect = (TextView) findViewById(R.id.textView_collect);
		image_collect = (ImageView) findViewById(R.id.image_collect);
		drawable_left.setOnClickListener(this);
		layout_buyCourse.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_download.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		
		// When a positive net-school id is configured, the share button is hidden.
		if (UrlHelper.netSchoolId > 0) {
			layout_share.setVisibility(View.GONE);
		}

		editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		// initCoursePhoto must come after initTabPages, because it adds the header view to
		// tabPagers.
		initEditText();
		initTabPages();
		initCoursePhoto();
	}

	private void initEditText() {

		editText_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is checked, so a single press acts once. Returning false lets
				// the edit text still handle the key normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 删除键且光标在最前面时，结束回复状态
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
							&& editText_content.getSelectionStart() == 0) {
						hideReplyName();
					}
				}
				return false;
			}
		});

	}

	/**
	 * Leaves reply mode. A replyQuestionId of 0 makes the send button post a new question instead
	 * of a reply. commentFragment exists only after the first successful full load.
	 */
	public void hideReplyName() {
		commentFragment.replyQuestionId = 0;
		commentFragment.replyGroupPosition = 0;
		textView_replyName.setText("");
		textView_replyName.setVisibility(View.GONE);
	}

	/**
	 * Enters reply mode for the top-level comment at groupPosition. Its item id becomes the reply
	 * target, and the position is kept so message 1000 can write the returned reply list back onto
	 * that same entry.
	 */
	public void replySomeOne(int groupPosition) {
		editText_content.requestFocus();
		UIUtils.showSoftInputFromId(appContext, editText_content);
		commentFragment.replyQuestionId = commentFragment.firstLayerComments
				.get(groupPosition).getItemId();
		commentFragment.replyGroupPosition = groupPosition;
		
		textView_replyName.setText("回复"
				+ commentFragment.firstLayerComments.get(groupPosition)
						.getOnlineQAUserScreenName() + ":");
		textView_replyName.setVisibility(View.VISIBLE);
	}

	private void initTabPages() {
		// An anonymous subclass that supplies its own tab strip by overriding initTabsArea.
		tabPagers = new MagicHeaderViewPager(this) {

			@Override
			protected void initTabsArea(LinearLayout container) {
				scrollBars = (ViewGroup) LayoutInflater.from(
						CourseDetailActivity.this).inflate(
						R.layout.layout_coursedetail_scrolltabs, container,
						false);
				// The strip spans the full width and is the height of dimension dp88.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.dp88));
				container.addView(scrollBars, lp);
				line_scroll = (ImageView) container
						.findViewById(R.id.line_scroll);
				firstTab = (TextView) container.findViewById(R.id.firstTab);
				tabs = new ArrayList<TextView>();
				tabs.add(firstTab);
				secondTab = (TextView) container.findViewById(R.id.secondTab);
				tabs.add(secondTab);
				thirdTab = (TextView) container.findViewById(R.id.thirdTab);
				tabs.add(thirdTab);

				// Each listener captures its own final copy of the index, so tab i always selects
				// page i.
				for (int i = 0; i < tabs.size(); i++) {
					final int position = i;
					tabs.get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							tabPagers.mViewPager.setCurrentItem(position);
						}
					});
				}

				// Centres the indicator under the first tab, at an offset of (screenWidth / 3 -
				// image width) / 2. For example, a 1080 px screen and a 120 px line image give
				// (360 - 120) / 2 = 120 px.
				Matrix matrix = new Matrix();
				matrix.postTranslate(
						(screenWidth / 3 - BitmapFactory.decodeResource(
								getResources(), R.drawable.line_scroll)
								.getWidth()) / 2, 0);
				line_scroll.setImageMatrix(matrix);

				// Registers the inflated strip with the pager as its tab area.
				setTabsArea(scrollBars);
			}
		};

		// Page changes go to CourseDetailPageChangeListener together with screenWidth, the same
		// width the indicator offset is computed from.
		tabPagers.mViewPager
				.addOnPageChangeListener(new CourseDetailPageChangeListener(
						this, screenWidth));
		layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout_parent.addView(tabPagers, lp);
	}

	/**
	 * The header height is fixed here from the default drawable's aspect ratio at full width.
	 * FIT_XY then stretches the photo that Picasso loads later into those bounds.
	 */
	private void initCoursePhoto() {
		coursePhoto = new ImageView(this);
		coursePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable drawable = ContextCompat.getDrawable(this,
				R.drawable.img_default_load_course);
		coursePhoto.setImageDrawable(drawable);
		int height = MagicHeaderUtils.getHeightWhenFullWidth(this, drawable);
		tabPagers.addHeaderView(coursePhoto, height);
	}

	/**
	 * A full load: the pager and header are rebuilt when the result arrives.
	 */
	private void requestData() {
		requestData(false);
	}

	/**
	 * Runs getCourseInfo on the thread pool and posts what 98 if it returned an object, or 99 if
	 * it returned null. obj carries the flag, so the handler knows whether to rebuild the pager or
	 * only refresh the content list and buy label.
	 */
	private void requestData(final boolean justFlushCourseContentList) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				courseInfo = appContext.getCourseInfo(courseId, snapShotId,
						orgId, itemId);
				Message message = Message.obtain();

				message.what = courseInfo != null ? 98 : 99;
				
				message.obj = justFlushCourseContentList;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * 
	 * @param justFlushCourseContentList
	 *            是否是仅刷新列表
	 */
	private void handleLoadSuccessUI(boolean justFlushCourseContentList) {

		// Full load only. Message 3001 paints the collect button from courseInfo and dismisses the
		// loading dialog, and the fragments are then built for the course type.
		if (!justFlushCourseContentList) {
			handler.sendEmptyMessage(3001);

			List<Fragment> pageFragments = new ArrayList<Fragment>();

			commentFragment = new CourseDetailCommentFragment();
			infoFragment = new CourseDetailInfolFragment();
			// Pages by type: "normal" and "course" get the content list and then the info page;
			// "faceteach" gets the info page and then the class-start page; "presell_package" and
			// "package" get the course list and then the info page. Any other type gets only the
			// comment page.
			if (courseInfo != null
					&& (courseInfo.getCourseType().equals("normal") || courseInfo
							.getCourseType().equals("course"))) {
				firstTab.setText("目录");
				secondTab.setText("详情");
				courseContentListFragment = new CourseDetailCourseContentListFragment();
				pageFragments.add(courseContentListFragment);
				pageFragments.add(infoFragment);
			} else if (courseInfo != null
					&& courseInfo.getCourseType().equals("faceteach")) {
				firstTab.setText("班级详情");
				secondTab.setText("开课信息");
				classStartInfolFragment = new CourseDetailClassStartInfolFragment();
				pageFragments.add(infoFragment);
				pageFragments.add(classStartInfolFragment);
				setClassLayout();
			} else if (courseInfo != null
					&& (courseInfo.getCourseType().equals("presell_package") || courseInfo
							.getCourseType().equals("package"))) {
				firstTab.setText("目录");
				secondTab.setText("详情");
				courseDetailCourseListFragment = new CourseDetailCourseListFragment();
				pageFragments.add(courseDetailCourseListFragment);
				pageFragments.add(infoFragment);
				setClassLayout();
			}

			// The comment fragment is always added last. With a recognised type, that makes it the
			// third page, matching thirdTab.
			pageFragments.add(commentFragment);

			tabPagers.setPagerAdapter(new CourseDetailFragmentPagerAdapter(
					getSupportFragmentManager(), pageFragments));

			// Picasso shows the default image while loading and on error; an empty photo URL uses
			// the default image directly.
			if (!TextUtils.isEmpty(courseInfo.getLargeCoursePhoto())) {
				Picasso.with(this)
						.load(courseInfo.getLargeCoursePhoto())
						.placeholder(R.drawable.img_default_load_course)
						.error(R.drawable.img_default_load_course)
						.into(coursePhoto);
			} else {
				coursePhoto.setImageResource(R.drawable.img_default_load_course);
			}

			title_header.setText(courseInfo.getCourseTitle());
		}
		// isCourse only changes the wording of the buy label, purchase versus enrolment.
		boolean isCourse;
		if (courseInfo != null
				&& (courseInfo.getCourseType().equals("normal") || courseInfo
						.getCourseType().equals("course"))) {
			isCourse = true;
		} else {
			isCourse = false;
		}
		// Label rules: price 0 shows the free text; a readable course shows the already-bought or
		// enrolled text in theme blue on white; a positive price that is not yet readable shows
		// the buy-now or enrol-now text.
		if (courseInfo.getPrice() == 0) {
			textView_buyCourse.setText("免费课程");
		} else if (courseInfo.getCanRead()) {
			if (!isCourse) {
				textView_buyCourse.setText("已报名");
			} else {
				textView_buyCourse.setText("课程已购买");
			}

			textView_buyCourse
					.setTextColor(ApiUtils.getColor(
							CourseDetailActivity.this, R.color.theme_blue));
			layout_buyCourse.setBackgroundResource(R.color.white_color);
		} else if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
			if (!isCourse) {
				textView_buyCourse.setText("立即报名");
			} else {
				textView_buyCourse.setText("立即购买");
			}

		}
		// Hides the retry mask that handleLoadFailUI may have shown.
		maskView.setVisibility(View.GONE);
	}
	
	private void jumpToPlayer(Intent intent, int type){
		// Request code 0. onActivityResult switches on resultCode alone, so only the player's
		// result code matters.
		startActivityForResult(intent, 0);
	}

	/**
	 * Used for class and package courses: the download button is removed and the buy button is
	 * widened to dp408 by editing its existing layout params.
	 */
	private void setClassLayout() {
		layout_download.setVisibility(View.GONE);
		ViewGroup.LayoutParams layoutParams = layout_buyCourse.getLayoutParams();
		layoutParams.width = getResources().getDimensionPixelOffset(
				R.dimen.dp408);
	}

	/**
	 * Shows a mask over the screen; tapping it hides the mask, shows the loading dialog and starts
	 * a new full load.
	 */
	private void handleLoadFailUI() {
		maskView.setVisibility(View.VISIBLE);
		maskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maskView.setVisibility(View.GONE);
				DialogUtils.loading(CourseDetailActivity.this);
				requestData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// All ASCII spaces are stripped before the emptiness check, so input made only of
			// spaces gets the empty-content toast.
			if (!TextUtils.isEmpty(editText_content.getText().toString()
					.replace(" ", ""))) {
				DialogUtils.loading(CourseDetailActivity.this);

				ThreadPoolUtil.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						// Default failure text, kept if the request throws or the reply cannot be
						// parsed.
						String tips = "发布失败，请重试";
						Message message = Message.obtain();
						try {
							String result;
							// Reply mode is read on the worker thread. For a reply, arg1 is 2 and
							// arg2 holds the group position; for a new question, arg1 is 1.
							if (commentFragment.replyQuestionId != 0) {
								message.arg1 = 2;
								message.arg2 = commentFragment.replyGroupPosition;
								result = appContext.saveReply(editText_content
										.getText().toString(),
										commentFragment.replyQuestionId);
							} else {
								message.arg1 = 1;
								result = appContext.saveQuestion(editText_content
										.getText().toString(),
										courseInfo.getId());
							}
							// A response counts as posted only when its "success" field is true;
							// otherwise the server's "message" is appended to the failure text.
							JSONObject resultObject = new JSONObject(result);
							boolean success = resultObject
									.optBoolean("success");
							if (success) {
								if (commentFragment.replyQuestionId != 0) {
									// A reply response returns the comment's whole answer list
									// under result.answerList.list. Message 1000 uses this list to
									// replace the group's replies.
									JSONArray secondLayerCommentsArray = resultObject
											.optJSONObject("result")
											.optJSONObject("answerList")
											.optJSONArray("list");
									List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
									for (int j = 0; j < secondLayerCommentsArray
											.length(); j++) {
										JSONObject secondLayerComment = (JSONObject) secondLayerCommentsArray
												.opt(j);
										SecondLayerComment slc = new SecondLayerComment();
										slc.setContent(secondLayerComment
												.optString("answer"));
										slc.setScreenName(secondLayerComment
												.optString("screenName"));
										slc.setUserName(secondLayerComment
												.optString("userName"));
										slc.setPostTime(secondLayerComment
												.optString("answerTime"));
										slc.setId(secondLayerComment
												.optInt("id"));
										slc.setCanDelete(secondLayerComment
												.optBoolean("canOperate"));
										secondLayerComments.add(slc);
									}
									message.obj = secondLayerComments;
								} else {
									// A new-question response returns the question under "result",
									// which becomes a top-level comment that starts with an empty
									// reply list.
									JSONObject firstLayerComment = resultObject
											.optJSONObject("result");
									FirstLayerComment flc = new FirstLayerComment();
									flc.setOnlineQAUserName(firstLayerComment
											.optString("questionerName"));
									flc.setOnlineQAUserScreenName(firstLayerComment
											.optString("questionerScreenName"));
									flc.setContent(firstLayerComment
											.optString("content"));
									flc.setPhotoUrl(firstLayerComment
											.optString("questionerPhoroUrl"));
									flc.setPostTime(firstLayerComment
											.optString("issueTime"));
									flc.setCanDelete(firstLayerComment
											.optBoolean("myQuestion"));
									flc.setCanResponse(firstLayerComment
											.optBoolean("canResponse"));
									flc.setItemId(firstLayerComment
											.optInt("id"));
									flc.setSecondLayerComments(new ArrayList<SecondLayerComment>());
									message.obj = flc;
								}
								// The early return stops the failure message below from also being
								// sent.
								message.what = 1000;
								handler.sendMessage(message);
								return;
							} else {
								tips = "发布失败，" + resultObject.optString("message");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after an exception or an unsuccessful response; message 1001
						// dismisses the loading dialog and shows this text.
						message.obj = tips;
						message.what = 1001;
						handler.sendMessage(message);

					}
				});
			} else {
				Toast.makeText(CourseDetailActivity.this, "内容不能为空~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_buyCourse:
			// Acts only for a paid course that cannot yet be read. Status 1002 makes message 2001
			// open PayActivity with request code 3001.
			if (courseInfo != null && courseInfo.getPrice() != 0
					&& !courseInfo.getCanRead()) {
				courseWareResult = new VideoResult();
				courseWareResult.setStatus(1002);
				handler.sendEmptyMessage(2001);
			}

			break;
		case R.id.layout_collect:
			if (courseInfo != null) {
				if (appContext.isLogin()) {
					DialogUtils.loading(CourseDetailActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// Requests the opposite of the current collected state. Either "true"
							// or "false" is treated as success: the local flag is flipped and 3001
							// repaints the button. Any other string is shown as a toast through
							// 3002.
							String result = CourseUtils.changeCollect(
									CourseDetailActivity.this, courseInfo.getId(),
									!courseInfo.getCollected());
							if (TextUtils.equals("true", result) || TextUtils.equals("false", result)) {
								courseInfo.setCollected(courseInfo.getCollected() ? false : true);
								handler.sendEmptyMessage(3001);
							} else {
								Message message = Message.obtain();
								message.what = 3002;
								message.obj = result;
								handler.sendMessage(message);
							}
						}
					});

				} else {
					// Collecting needs a logged-in user; otherwise the login screen is opened.
					IntentUtils.goToLogin(CourseDetailActivity.this);
				}
			}

			break;
		case R.id.layout_download:
			if (courseInfo != null) {
				// Downloads are offered for free or readable courses. Lessons of type 1 or 3 are
				// always kept, type 2 is kept unless its content type is "swf", and other types
				// are skipped. For example, lessons typed 1, 2/swf, 2/pdf and 4 leave the first
				// and third.
				if (courseInfo.getPrice() == 0 || courseInfo.getCanRead()) {
					boolean canDownload = false;
					List<CourseContent> canDownloadCourseContents = new ArrayList<CourseContent>();
					for (int i = 0; i < courseInfo.getCourseContentLists()
							.size(); i++) {
						if (courseInfo.getCourseContentLists().get(i)
								.getLessonType() == 1
								|| courseInfo.getCourseContentLists().get(i)
										.getLessonType() == 3) {
							canDownloadCourseContents.add(courseInfo
									.getCourseContentLists().get(i));
							canDownload = true;
						} else if (courseInfo.getCourseContentLists().get(i)
								.getLessonType() == 2) {
							if (!TextUtils.equals(courseInfo
									.getCourseContentLists().get(i)
									.getContentType(), "swf")) {
								canDownloadCourseContents.add(courseInfo
										.getCourseContentLists().get(i));
								canDownload = true;
							}
						}
					}
					// canDownload is true exactly when the filtered list is non-empty.
					if (canDownload) {
						CourseUtils.downlaodCourse(CourseDetailActivity.this,
								mainLayout, isNormalAndroidM, courseInfo,
								canDownloadCourseContents,
								appContext.userInfo.accountid);
					} else {
						Toast.makeText(CourseDetailActivity.this,
								"此课程没有可以下载的课件哦~", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 跳转购买页面
					courseWareResult = new VideoResult();
					courseWareResult.setStatus(1002);
					handler.sendEmptyMessage(2001);
				}
			}
			break;
		case R.id.layout_share:
			// 分享
			if (courseInfo != null) {
				Toast.makeText(CourseDetailActivity.this, "正在打开分享，请稍后...",
						Toast.LENGTH_SHORT).show();
				// The shared link is the web course-detail prefix followed by the course id.
				ShareUtils.openShare(CourseDetailActivity.this, mController,
						courseInfo.getDescription(), courseInfo.getCourseTitle(),
						UrlHelper.getWEBCourseDetailUrl + courseInfo.getId(), courseInfo.getLargeCoursePhoto());
			}
			break;
		case R.id.drawable_left:
			// Returns the same result code as onBackPressed, so both exits report
			// ConstantUtils.COLLECT to the caller.
			setResult(ConstantUtils.COLLECT);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is examined, whatever requestCode started the child. Codes 200 and 4000
		// refresh with a loading dialog, while 2333 and 5000 refresh silently. Each refresh
		// reloads the course but does not rebuild the pager.
		switch (resultCode) {
		case 200:
		case 4000:
			DialogUtils.loading(CourseDetailActivity.this);
			requestData(true);
			break;
		case 2333:
		case 5000:
			requestData(true);
			break;
		case 6000:

			// Code 6000 replaces the top-level comment at index "start" (default 0) with the
			// returned one, or just removes it when none is returned.
			FirstLayerComment firstLayerComment = (FirstLayerComment) data
					.getSerializableExtra("comment");
			int start = data.getIntExtra("start", 0);
			commentFragment.firstLayerComments.remove(start);
			if (firstLayerComment != null) {
				commentFragment.firstLayerComments.add(start,
						firstLayerComment);
			}
			commentFragment.notifyDataSetChanged();
			break;
		}

	}
	
	public static int playLocalport;
	
	/**
	 * Static, with a weak reference to the activity, so queued messages do not keep the activity
	 * alive; messages that arrive after it has been collected are ignored.
	 */
	public static class CourseDetailHandler extends Handler {
		private WeakReference<CourseDetailActivity> mOuter;
		private CourseDetailActivity context;
		private DialogUtils dialogUtils;

		public CourseDetailHandler(CourseDetailActivity pubActivity) {
			mOuter = new WeakReference<CourseDetailActivity>(pubActivity);
		}

		@Override
		public void handleMessage(final Message msg) {
			// The activity is refetched for every message and cached in context. setDialog and
			// gotoIJKPlayer use that cached field, so they depend on a preceding handleMessage
			// call.
			context = mOuter.get();
			if (context != null) {
				switch (msg.what) {
				case 98:
					// On a refresh, the content list is redrawn from the new courseInfo before the
					// buy label is recomputed.
					boolean justFlushCourseContentList = (Boolean) msg.obj;
					if (justFlushCourseContentList && context.courseContentListFragment !=null) {
						context.courseContentListFragment.notifyDataSetChanged();
					}
					context.handleLoadSuccessUI(justFlushCourseContentList);
					DialogUtils.dismissLoading();
					break;
				case 99:
					context.handleLoadFailUI();
					DialogUtils.dismissLoading();
					break;
				// Comment page results. When arg2 is not -1, the replies of the comment at arg1
				// are replaced with those of the first returned item. Otherwise, the items are
				// prepended when arg1 is 0 and the list is non-empty, and appended in every other
				// case.
				case 100:
					if (msg.arg2 != -1) {
						context.commentFragment.firstLayerComments
								.get(msg.arg1)
								.setSecondLayerComments(
										((FirstLayerComment) ((List) msg.obj)
												.get(0))
												.getSecondLayerComments());
					} else {
						if (context.commentFragment.firstLayerComments.size() > 0) {
							if (msg.arg1 == 0) {
								context.commentFragment.firstLayerComments
										.addAll(0, (Collection) msg.obj);
							} else {
								context.commentFragment.firstLayerComments
										.addAll((Collection) msg.obj);
							}
						} else {
							context.commentFragment.firstLayerComments
									.addAll((Collection) msg.obj);
						}
					}
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				// No more pages: the load-more footer is removed and further loading is marked as
				// finished.
				case 101:
					context.commentFragment.listView_courseComment
							.removeFooterView(context.commentFragment.moreView);
					context.commentFragment.setLoadOver(true);
					context.commentFragment.notifyDataSetChanged();
					break;
				case 110:// 评论刷新数据成功回调
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				case 111:// 获取试卷详情成功的回调
					DialogUtils.dismissLoading();
					JSONObject jsonObject = (JSONObject) msg.obj;
					// Fields of the exam-detail response that are forwarded to
					// ExamDetailsActivity, started with request code 2333.
					boolean isExercise = jsonObject.optBoolean("isExercise");
					int recordId = jsonObject.optInt("examId");

					int courseTestRecordId = jsonObject.optInt("courseTestRecordId"); 
					
					Intent intent = new Intent(context, ExamDetailsActivity.class);
					intent.putExtra("recordId", recordId);
					intent.putExtra("courseTestRecordId", courseTestRecordId); 
					intent.putExtra(ConstantUtils.examPaperType, isExercise);
					context.startActivityForResult(intent, 2333);

					break;
				case 112:
					DialogUtils.dismissLoading();
					Toast.makeText(context, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case 1000:

					// Makes sure the list exists before a new comment is inserted into it.
					if (context.commentFragment.firstLayerComments == null) {
						context.commentFragment.firstLayerComments = new ArrayList<FirstLayerComment>();
					}
					// arg1 1 puts the new question at the top of the list; otherwise the replies
					// of the group at arg2 are replaced by the returned list.
					if (msg.arg1 == 1) {
						context.editText_content.setText("");
						context.commentFragment.firstLayerComments.add(0,
								(FirstLayerComment) msg.obj);
					} else {
						int replyGroupPosition = msg.arg2;
						context.editText_content.setText("");
						context.commentFragment.firstLayerComments.get(
								replyGroupPosition).setSecondLayerComments(
								(List) msg.obj);
					}
					// Posting always ends reply mode, whether a question or a reply was sent.
					context.hideReplyName();
					Toast.makeText(context, "发布成功！", Toast.LENGTH_SHORT).show();
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				case 1001:
					DialogUtils.dismissLoading();
					Toast.makeText(context, (String) msg.obj,
							Toast.LENGTH_SHORT).show();

					break;
				case 2001:

					// Dispatch on the courseware status: 1002 opens payment, 1003 shows the
					// video's message, 1000 plays or opens the courseware, 1004 hands off to the
					// content list, and 1001 opens login.
					switch (context.courseWareResult.getStatus()) {
					case 1002:
						DialogUtils.dismissLoading();
						if (context.courseWareResult.getVideo() != null
								&& context.courseWareResult.getVideo()
										.getMessage() != null) {
							Toast.makeText(context,
									context.courseWareResult.getVideo()
											.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
						Intent payIntent = new Intent(context,
								PayActivity.class);
						payIntent.putExtra("courseInfo", context.courseInfo);
						context.startActivityForResult(payIntent, 3001);
						break;
					case 1003:
						DialogUtils.dismissLoading();
						Toast.makeText(context, context.courseWareResult
								.getVideo().getMessage(), Toast.LENGTH_LONG)
								.show();
						break;

					case 1000:

						int position = msg.arg1;
						// For a video, network state 1 consults the saved "netStatus" preference:
						// true plays at once, and false asks first in setDialog. Any other state
						// plays with isPrompt set to true.
						if (!context.courseWareResult.getVideo().isPdf()) {
							if (UIUtils.getNetState() == 1) {

								if (SpUtils.getInstance(context).get(
										"netStatus", false)) {
									gotoIJKPlayer(position, false);
								} else {
									setDialog(position);
								}
							} else {
								gotoIJKPlayer(position, true);
							}
						} else {
							// A PDF whose URI contains "http" is opened through PlayUtils.openPDF
							// with this handler. Otherwise the local download record for this
							// account and courseware id, with type "4", is looked up and handed to
							// PdfUtils.pdfDecode.
							if (context.courseWareResult.getVideo().getUri()
									.contains("http")) {

								PlayUtils.openPDF(context.courseWareResult
										.getVideo().getUri(), this);
							} else {
								DownloadDao downloadDao = new DownloadDao(
										context);
								DownloadItem downloadItem = downloadDao
										.getDownLoadItem(context.appContext.userInfo.accountid
												+ "", context.courseWareResult
												.getVideo().getCoursewareId()
												+ "", "4");
								PdfUtils.pdfDecode(context,
										context.courseWareResult.getVideo()
												.getUri(), downloadItem,
										context.appContext);
							}

						}
						break;
					case 1004:
						context.courseContentListFragment
								.studyOtherTypesCourseware(msg.arg1);
						break;

					case 1001:
						IntentUtils.goToLogin(context);
						break;
					}
					break;
				// Repaints the collect button from courseInfo.getCollected(); it is sent after a
				// full load and after each successful toggle.
				case 3001:
					DialogUtils.dismissLoading();
					if (context.courseInfo.getCollected()) {
						context.image_collect.setImageResource(R.drawable.collect_coursedetail_selected);
						context.textView_collect.setText("已收藏");
						context.textView_collect.setTextColor(ApiUtils.getColor(
								context, R.color.collected_course));

					} else {
						context.image_collect.setImageResource(R.drawable.collect_coursedetail);
						context.textView_collect.setText("收藏");
						context.textView_collect.setTextColor(ApiUtils.getColor(
								context, R.color.dark_gray));
					}
					break;
				case 3002:
					DialogUtils.dismissLoading();
					Toast.makeText(context, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case 3003:
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT)
							.show();
					context.commentFragment.notifyDataSetChanged();
					break;
				case 3004:
					Toast.makeText(context, "删除失败，" + msg.obj,
							Toast.LENGTH_SHORT).show();

					break;
				case 1005:
					DialogUtils.dismissLoading();
					try {
						// Opens a fixed temp file under external storage as application/pdf. Any
						// exception while starting the viewer, such as no app handling the intent,
						// produces the install-a-reader toast.
						String path = Environment.getExternalStorageDirectory()
								.getPath() + "/netschool/temp/temp";
						Uri pdfUri = Uri.fromFile(new File(path));
						Intent pdfIntent = new Intent(
								"android.intent.action.VIEW");
						pdfIntent.addCategory("android.intent.category.DEFAULT");
						pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						pdfIntent.setDataAndType(pdfUri, "application/pdf");
						context.startActivityForResult(pdfIntent, 0);

					} catch (Exception e) {
						Toast.makeText(context, "请安装PDF阅读器！", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1006:
					DialogUtils.dismissLoading();
					Toast.makeText(context, "PDF加载失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}

		/**
		 * Builds a confirmation dialog before playback. The back key or cancel closes both this
		 * dialog and the loading dialog, and OK plays without the prompt flag.
		 */
		private void setDialog(final int position) {
			dialogUtils = new DialogUtils(context, R.style.dialog_user);
			dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
			dialogUtils.setDialog_ok("播放");
			dialogUtils.setDialog_cancel("取消");
			dialogUtils.setCanceledOnTouchOutside(false);
			dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogUtils.dismiss();
							DialogUtils.dismissLoading();
						}
					}
					return false;
				}
			});
			dialogUtils.setOnCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialogUtils.dismiss();
					DialogUtils.dismissLoading();
				}
			});
			dialogUtils.setOnOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialogUtils.dismiss();
					gotoIJKPlayer(position, false);
				}
			});
			if (dialogUtils.isShowing()) {
				dialogUtils.dismiss();
			} else {
				dialogUtils.show();
			}
		}

		/**
		 * Copies the video, marquee and logo settings into the player's extras. It also builds the
		 * progress record for the lesson at position, which must be a valid index into
		 * courseInfo's content list.
		 */
		private void gotoIJKPlayer(int position, boolean isPrompt) {
			Intent intent;
			intent = new Intent(context,
					IJKPlayerActivity.class);
			intent.putExtra("url", context.courseWareResult.getVideo()
					.getUri());
			intent.putExtra("video_title", context.courseWareResult
					.getVideo().getVideo_title());
			intent.putExtra("marqueeFontSize", context.courseWareResult
					.getVideo().getVideoMarqueeAnalysis()
					.getMarqueeFontSize());
			intent.putExtra("marqueeColor", context.courseWareResult
					.getVideo().getVideoMarqueeAnalysis().getMarqueeColor());
			intent.putExtra("showMarquee", context.courseWareResult
					.getVideo().getVideoMarqueeAnalysis().isShowMarquee());
			intent.putExtra("orgLogoUrl", context.courseWareResult
					.getVideo().getOrgLogoUri());
			intent.putExtra("showOrgLogo", context.courseWareResult
					.getVideo().isShowOrgLogo());
			intent.putExtra("orgLogoLocation", context.courseWareResult
					.getVideo().getOrgLogoLocation());
			intent.putExtra("isPrompt", isPrompt);
			SyncCourceProgress courceProgress = new SyncCourceProgress();
			courceProgress
					.setId(context.courseInfo.getCourseContentLists()
							.get(position).getId());
			courceProgress.setIsPdf("false");
			// The progress type is "nc" when the course has no snapshot id, otherwise "sc".
			courceProgress.setType(StringUtils.isEmpty(context.courseInfo
					.getSnapshotId()) ? "nc" : "sc");
			courceProgress.setUuid(context.courseWareResult.getVideo()
					.getUuid());
			intent.putExtra("aynccourceprogress", courceProgress);

			DialogUtils.dismissLoading();
			context.jumpToPlayer(intent,5);
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the result before the default back handling closes the screen.
		setResult(ConstantUtils.COLLECT);
		super.onBackPressed();
		finish();
	}

}
