/*
 * Shows one course question and its replies as a single-group expandable list, and lets the user
 * post a reply to that question or delete the question or a deletable reply. Posting, refetching
 * and deleting all run on the ThreadPoolUtil pool and report back to CommentDetailHandler by
 * message code. The handler then updates the shared comment field and the adapter on the main
 * thread. A successful post calls requestData, which refetches the question at offset start and
 * then sends NOTIFY. The back arrow, the back key and a swipe in state 2 each set result FINISH
 * carrying the current comment and start.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.tbtifen2016.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity {
	/**
	 * Message code that makes the handler hand the refreshed comment to the adapter and dismiss
	 * the loading dialog. The other message codes (1000, 1001, 3003, 3004) are written inline.
	 */
	public static final int NOTIFY = 8000;
	/**
	 * Result code passed to setResult on every exit path, including after the question is deleted.
	 */
	public static final int FINISH = 6000;
	public EditText editText_content;
	private TextView textView_replyName;
	private TextView drawable_left;
	private TextView title;
	private Button send;
	public ExpandableListView expandListView_courseComment;
	private AppContext appContext;
	private CommentDetailHandler handler;
	private String courseId;
	private String orgId;
	/**
	 * Id the reply is posted under. initReply sets it to the question's item id, so every reply
	 * targets the question itself.
	 */
	private int replyQuestionId;
	/**
	 * Read on the main thread but replaced on a worker thread by requestData. The adapter keeps
	 * its own reference and only sees the new object once NOTIFY calls updateData.
	 */
	private FirstLayerComment comment;
	/**
	 * Offset of this question in the caller's list. It is used as the fetch offset in requestData
	 * and is handed back in every result intent.
	 */
	private int start;
	public CommentAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.layout_coursecommentdetail);
		appContext = (AppContext) getApplication();
		handler = new CommentDetailHandler(this);
		editText_content = (EditText) findViewById(R.id.editText_content);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);
		title.setText("提问详情");
		send = (Button) findViewById(R.id.send);
		expandListView_courseComment = (ExpandableListView) findViewById(R.id.listView_courseComment);
		expandListView_courseComment.setChildDivider(null);
		expandListView_courseComment.setDivider(null);
		// In normal transcript mode the list scrolls to the bottom on a data change only if its
		// last row is already visible.
		expandListView_courseComment.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_NORMAL);
		// Must be non-null: the adapter and initReply dereference it straight away.
		comment = (FirstLayerComment) getIntent().getSerializableExtra("comment");
		courseId = getIntent().getStringExtra("courseId");
		orgId = getIntent().getStringExtra("orgId");
		start = getIntent().getIntExtra("start", 0);
		commentAdapter = new CommentAdapter(comment);
		expandListView_courseComment.setAdapter(commentAdapter);
		// getGroupCount always returns 1, so the question's group is always expanded and its
		// replies are shown on open.
		if (commentAdapter.getGroupCount() > 0) {
			expandListView_courseComment.expandGroup(0);
		}
		initListener();
		initReply();
	}

	public void requestData() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Refetches one question at offset start (page size 1) so it arrives with its
				// current replies. On an empty or null result the list keeps showing the old data.
				List<FirstLayerComment> data = appContext.getCourseComment(courseId, orgId, start, 1);
				if (data != null && data.size() > 0) {
					comment = data.get(0);
				}
				// Sent even when the fetch returns nothing, so the loading dialog opened by send
				// is still dismissed.
				handler.sendEmptyMessage(NOTIFY);
			}
		});

	}

	public void notifyDataSetChanged() {
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}

	private void initListener() {
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; whitespace-only text is posted.
				if (!TextUtils.isEmpty(editText_content.getText().toString())) {
					DialogUtils.loading(CommentDetailActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// Shown when saveReply throws or its result is not valid JSON, because
							// the catch block falls through to the 1001 message.
							String tips = "发布失败，请重试";
							Message message = Message.obtain();
							try {
								String result = appContext.saveReply(editText_content.getText().toString(),
										replyQuestionId);
								JSONObject resultObject = new JSONObject(result);
								boolean success = resultObject.optBoolean("success");
								if (success) {
									// The loading dialog stays up after this. The handler clears
									// the input and calls requestData, and the dialog closes only
									// when NOTIFY arrives.
									message.what = 1000;
									handler.sendMessage(message);
									return;
								} else {
									// optString yields an empty string when the response has no
									// message key, so the toast then ends after the comma.
									tips = "发布失败，" + resultObject.optString("message");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							message.obj = tips;
							message.what = 1001;
							handler.sendMessage(message);
						}
					});
				} else {
					Toast.makeText(CommentDetailActivity.this, "内容不能为空~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		expandListView_courseComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The click is always consumed by returning true, so the single group can never be
				// collapsed. A delete is offered only when the question allows it.
				if (comment.isCanDelete()) {
					// For type 1 the child position is ignored; 0 is only a placeholder argument.
					showDeleteDialog(0, 1);
				}
				return true;
			}
		});
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("comment", comment);
				intent.putExtra("start", start);
				setResult(FINISH, intent);
				finish();
			}
		});
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
				// Only the result is set here; nothing in this listener finishes the activity.
				if (state == 2) {
					Intent intent = new Intent();
					intent.putExtra("comment", comment);
					intent.putExtra("start", start);
					setResult(FINISH, intent);
				}
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("comment", comment);
		intent.putExtra("start", start);
		setResult(FINISH, intent);
		// The result must be set before super.onBackPressed, which finishes the activity.
		super.onBackPressed();
	}

	private void initReply() {
		replyQuestionId = comment.getItemId();
		textView_replyName.setText("回复" + comment.getOnlineQAUserScreenName() + ":");
		textView_replyName.setVisibility(View.VISIBLE);
	}

	/**
	 * type==1时删除问题，type==2时删除回复
	 */
	private void showDeleteDialog(final int childPosition, final int type) {
		final DialogUtils dialog = new DialogUtils(this, R.style.dialog_user);
		dialog.setDialog_ok("确定");
		dialog.setDialog_cancel("取消");
		if (type == 1) {
			dialog.setDialog_text("确定删除该评论？");
		} else {
			dialog.setDialog_text("确定删除该回复？");
		}
		String deleteUrl = "";
		// The URL is built when the dialog opens, so a reply's id is resolved from its position at
		// that moment.
		if (type == 1) {
			deleteUrl = UrlHelper.deleteQuestionUrl + "&courseId=" + courseId + "&questionId=" + comment.getItemId();
		} else {
			deleteUrl = UrlHelper.deleteReplyUrl + "&answerId="
					+ ((SecondLayerComment) comment.getSecondLayerComments().get(childPosition)).getId() + "&questionId="
					+ comment.getItemId();
		}
		final String url = deleteUrl;
		dialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteComment(childPosition, type, url);
			}
		});
		dialog.show();
	}

	/**
	 * On success, posts 3003 carrying type in arg1 and childPosition in arg2. On a server refusal
	 * or any exception, posts 3004 with the text to show.
	 */
	private void deleteComment(final int childPosition, final int type, final String url) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String message = "";
				try {
					JSONObject deleteResult = new JSONObject(HttpHelper.doCookieGet(appContext, url));
					if (deleteResult.optBoolean("success")) {
						Message msg = Message.obtain();
						msg.what = 3003;
						msg.arg1 = type;
						// Reply removal happens in the handler on the main thread, which then
						// refreshes the adapter.
						msg.arg2 = childPosition;
						handler.sendMessage(msg);
						return;
					} else {
						// getString throws when the message key is absent. The catch below then
						// replaces the text with the generic server-error string.
						message = deleteResult.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = "服务器异常";
				}
				Message msg = Message.obtain();
				msg.what = 3004;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive. Messages that arrive
	 * after it is gone or finishing are dropped.
	 */
	static class CommentDetailHandler extends Handler {
		private WeakReference<CommentDetailActivity> mOuter;

		public CommentDetailHandler(CommentDetailActivity activity) {
			mOuter = new WeakReference<CommentDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CommentDetailActivity context = mOuter.get();
			if (context != null && !context.isFinishing()) {
				switch (msg.what) {
				case NOTIFY:
					DialogUtils.dismissLoading();
					// Hands the adapter the comment object that requestData may have replaced;
					// notifyDataSetChanged alone would keep redrawing the old one.
					context.commentAdapter.updateData(context.comment);
					context.notifyDataSetChanged();
					break;
				case 1000:
					context.editText_content.setText("");
					context.requestData();
					Toast.makeText(context, "发布成功！", Toast.LENGTH_SHORT).show();
					break;
				case 1001:
					DialogUtils.dismissLoading();
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3003:
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					if (msg.arg1 == 1) {
						Intent intent = new Intent();
						intent.putExtra("start", context.start);
						// Only start is returned, with no comment, because the question no longer
						// exists.
						context.setResult(FINISH, intent);
						context.finish();
					} else {
						// 更新当前列表
						context.comment.getSecondLayerComments().remove(msg.arg2);
						context.notifyDataSetChanged();
					}
					break;
				case 3004:
					Toast.makeText(context, "删除失败，" + msg.obj, Toast.LENGTH_SHORT).show();
					break;

				}
			}
		}
	}

	/**
	 * Presents the question as group 0 and its replies as children. It reads only its own comment
	 * field, which changes only through updateData.
	 */
	class CommentAdapter extends BaseExpandableListAdapter {
		private FirstLayerComment comment;

		public CommentAdapter(FirstLayerComment comment) {
			this.comment = comment;
		}

		public void updateData(FirstLayerComment comment) {
			this.comment = comment;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes the reply list is non-null; an empty list gives an expanded group with no
			// children.
			return comment.getSecondLayerComments().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return comment;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return comment.getSecondLayerComments().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift when a reply is removed, so they are reported
			// as unstable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ParentViewHolder parentViewHolder;
			if (convertView == null) {
				parentViewHolder = new ParentViewHolder();
				convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(
						R.layout.item_comment_parent_coursedetail, parent, false);
				parentViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				parentViewHolder.username = (TextView) convertView.findViewById(R.id.username);
				parentViewHolder.time = (TextView) convertView.findViewById(R.id.time);
				parentViewHolder.imageView_userPhoto = (ImageView) convertView.findViewById(R.id.imageView_userPhoto);
				convertView.setTag(parentViewHolder);
			} else {
				parentViewHolder = (ParentViewHolder) convertView.getTag();
			}
			// Falls back to the bundled user drawable both when the URL is empty and, through
			// error(), when loading fails.
			if (!TextUtils.isEmpty(comment.getPhotoUrl())) {
				Picasso.with(CommentDetailActivity.this).load(comment.getPhotoUrl())
						.placeholder(R.drawable.user).error(R.drawable.user)
						.into(parentViewHolder.imageView_userPhoto);
			} else {
				parentViewHolder.imageView_userPhoto.setImageResource(R.drawable.user);
			}
			parentViewHolder.content.setText(comment.getContent());
			parentViewHolder.username.setText(comment.getOnlineQAUserScreenName());
			parentViewHolder.time.setText(comment.getPostTime());
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			SecondLayerComment secondLayerComment = (SecondLayerComment) comment.getSecondLayerComments().get(childPosition);
			ChildViewHolder childViewHolder;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(
						R.layout.item_comment_child_coursedetail, parent, false);
				childViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			// Builds "name:content". For screen name "Ann" and content "hi", the text is "Ann:hi".
			// The name span covers [0,4), "Ann:" including the colon, and the content span covers
			// [4,6).
			SpannableStringBuilder builder = new SpannableStringBuilder(((SecondLayerComment) comment.getSecondLayerComments().get(
					childPosition)).getScreenName()
					+ ":" + secondLayerComment.getContent());
			ForegroundColorSpan nameSpan = new ForegroundColorSpan(ApiUtils.getColor(CommentDetailActivity.this,
					R.color.dark_gray));
			ForegroundColorSpan contentSpan = new ForegroundColorSpan(ApiUtils.getColor(CommentDetailActivity.this,
					R.color.text_comment_reply));
			builder.setSpan(nameSpan, 0, ((SecondLayerComment) comment.getSecondLayerComments().get(childPosition)).getScreenName().length()
					+ 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(contentSpan,
					((SecondLayerComment) comment.getSecondLayerComments().get(childPosition)).getScreenName().length() + 1, builder.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			childViewHolder.content.setText(builder);
			// Padding is set on every bind because rows are recycled. Only the first reply gets
			// the dp36 top gap that separates it from the question.
			if (childPosition == 0) {
				childViewHolder.content.setPadding(
						getResources().getDimensionPixelOffset(R.dimen.dp20),
						getResources().getDimensionPixelOffset(R.dimen.dp36),
						getResources().getDimensionPixelOffset(R.dimen.dp10),
						getResources().getDimensionPixelOffset(R.dimen.dp20));
			} else {
				childViewHolder.content.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp20), 0, getResources()
						.getDimensionPixelOffset(R.dimen.dp10), getResources().getDimensionPixelOffset(
						R.dimen.dp20));
			}
			// The listener is replaced on each bind so the captured childPosition matches the row
			// currently shown in the recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((SecondLayerComment) comment.getSecondLayerComments().get(childPosition)).isCanDelete()) {
						showDeleteDialog(childPosition, 2);
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable, so reply taps reach only the row's own click listener
			// set in getChildView.
			return false;
		}
	}

	/**
	 * Caches the question row's views in the row tag so recycled rows skip findViewById.
	 */
	class ParentViewHolder {
		TextView time;
		TextView content;
		ImageView imageView_userPhoto;
		TextView username;
	}

	class ChildViewHolder {
		TextView content;
	}
}
