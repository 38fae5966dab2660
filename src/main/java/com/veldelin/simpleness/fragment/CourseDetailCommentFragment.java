/*
 * Shows a course's comments as a paged list that scrolls together with the outer course detail
 * screen. requestData fetches one page on a worker thread through AppContext and reports to the
 * activity's handler with message codes 100, 101 and 110. handleCommentLoadSuccessUI then builds
 * or refreshes CommentAdapter from firstLayerComments and moves start to the loaded count.
 * CommentAdapter flattens questions into rows of questions, replies and "more" buttons, and its
 * click handlers start the reply, delete and detail flows. A delete goes through a confirm dialog,
 * then a worker-thread GET, then a removal posted to the handler, followed by message 3003 on
 * success or 3004 with an error text.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.activity.CommentDetailActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ReplyAndDeleteDialog;
import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CommentUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.tbtifen2016.R;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 课程评论碎片
 */

public class CourseDetailCommentFragment extends BaseMagicFragment{
	
	private CourseDetailActivity context;
	private AppContext appContext;
	public List<FirstLayerComment> firstLayerComments;    //课程评论列表
	private Handler handler;  //事件传递handler
	/**
	 * start is the offset of the next page to request, reset to the current list size after each
	 * successful load; limit is the page size, also used for the last-page test and the footer
	 * threshold.
	 */
	public int start = 0,limit = 10; 
	public InnerListView listView_courseComment;  //滑动评论列表界面
	public View moreView;      //底部的更多按钮
	/**
	 * Set true when requestData begins and false when its worker finishes, so a scroll to the
	 * bottom cannot start a second request while one is running.
	 */
	private boolean isLoading = false;   //判断是否正在请求数据
	/**
	 * Becomes true when a request returns nothing and nothing was loaded before, or through
	 * setLoadOver; once true, scrolling to the bottom no longer requests pages.
	 */
	private boolean isLoadOver = false;    //是否加载完毕
	public CommentAdapter commentAdapter;    //评论列表的Adapter
	public int replyQuestionId;     //如果是回复消息，这里为被回复的条目的id
	public int replyGroupPosition;   //在列表中的位置
	/**
	 * Hands the comment list to the outer scroller so the two scroll as one.
	 */
	@Override
	public InnerScroller getInnerScroller() {
		return listView_courseComment;
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		context = (CourseDetailActivity) getActivity();
		handler = context.handler;
		appContext = (AppContext) context.getApplication();
		// When the view is recreated, the existing list with its adapter and data is returned
		// instead. It is detached from its old parent first, because Android refuses to add a view
		// that still has a parent.
		if(listView_courseComment != null) {
			if(listView_courseComment.getParent() != null) {
				((ViewGroup)listView_courseComment.getParent()).removeView(listView_courseComment);
			}
			return listView_courseComment;
		}
		listView_courseComment =  (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_coursecommentlist, container,false);
		listView_courseComment.setDivider(null);
		listView_courseComment.setSelector(R.color.transparent);
		// In normal transcript mode the list scrolls to the bottom on a data change only if the
		// last row is already visible.
		listView_courseComment.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);   //NORMAL
		
		//加载更多
		moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
		
		// Links this list to the outer scroller using the outer scroller and index held by the
		// base fragment.
		listView_courseComment.register2Outer(mOuterScroller, mIndex);
		// The first page is requested only when the list is first created; later pages come from
		// the scroll listener.
		requestData(start, limit);
		initListener();//初始化监听
		
		return listView_courseComment;
	}
	
	/**
	 * Rebuilds the flattened rows from firstLayerComments; does nothing until the first successful
	 * load has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if(commentAdapter != null) {
			commentAdapter.updateData(firstLayerComments);
		}
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bottom test counts the footer too. With 10 rows plus the footer, getCount is
				// 11, so a load starts when index 10 is the last visible one and scrolling has
				// stopped.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1)
				{
					AppLog.d("onScrollStateChanged", "到底");
					if(!isLoadOver)
					{
						if(!isLoading)
						{
							AppLog.d("onScrollStateChanged", "允许请求数据");
							// The loading dialog opened here is closed in
							// handleCommentLoadSuccessUI.
							DialogUtils.loading(context);
							requestData(start, limit);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * 显示删除对话框
	 * @param groupPosition
	 * @param childPosition
	 * @param type  类型 1为一级评论  2为二级评论
	 */
	private void showDeleteDialog(final int groupPosition,final int childPosition,final int type) {
		// type 1 deletes a question at groupPosition; any other type deletes the reply at
		// childPosition under that question.
		final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		if(type == 1) {
			dialogUtils.setDialog_text("确定删除该提问？");
		} else {
			dialogUtils.setDialog_text("确定删除该回复？");
		}
		//生成删除的url
		final String deleteUrl;
		// The URL is built from the indices as they are when the dialog opens. A question delete
		// sends the course id and question id; a reply delete sends the answer id and question id.
		if(type == 1) {
			deleteUrl = UrlHelper.deleteQuestionUrl + "&courseId=" + context.courseInfo.getId() + "&questionId=" + firstLayerComments.get(groupPosition).getItemId();
		} else {
			deleteUrl = UrlHelper.deleteReplyUrl + "&answerId=" + firstLayerComments.get(groupPosition).getSecondLayerComments().get(childPosition).getId() + "&questionId=" + firstLayerComments.get(groupPosition).getItemId();
		}
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				deleteComment(groupPosition, childPosition, type,deleteUrl);
			}
		});
		dialogUtils.show();
	}
	
	/**
	 * 发起删除消息的请求
	 * @param groupPosition
	 * @param childPosition
	 * @param type
	 */
	private void deleteComment(final int groupPosition,final int childPosition,final int type,final String url) {
		// The question and reply objects are captured now, so the later removal acts on these
		// objects rather than on indices that may have shifted while the request ran.
		final FirstLayerComment target = firstLayerComments.get(groupPosition);
		final Object reply = type == 1 ? null : target.getSecondLayerComments().get(childPosition);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String errorMessage;
				try {
					// Runs on a pool thread. Any network or JSON failure ends in the catch block
					// below.
					JSONObject result = new JSONObject(HttpHelper.doCookieGet(appContext, url));
					if(result.optBoolean("success")) {
						// On success the list is changed on the handler's thread. Returning here
						// skips the failure message.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(type == 1) {
									firstLayerComments.remove(target);
								} else {
									target.getSecondLayerComments().remove(reply);
								}
								handler.sendEmptyMessage(3003);
							}
						});
						return;
					} else {
						// getString throws if "message" is missing, and that case also ends with
						// the generic server error text.
						errorMessage = result.getString("message");
					}
				}catch (Exception e) {
					e.printStackTrace();
					errorMessage = "服务器异常";
				}
				// Failure path: message 3004 carries the error text as obj.
				Message message = Message.obtain();
				message.what = 3004;
				message.obj = errorMessage;
				handler.sendMessage(message);
			}
		});
	}
	
	class ParentViewHolder {
		TextView content;
		ImageView imageView_userPhoto;
		TextView username;
		TextView time;
	}
	
	class ChildViewHolder {
		TextView content;
	}
	class ChildMoreViewHolder {
		TextView more;
	}
	
	class CommentAdapter extends BaseAdapter
	{
		/**
		 * Flat rows built by CommentUtils.convertComments from the question list. Each row has a
		 * type, a group position and a position within its group.
		 */
		private List<Comment> comments ;
		public CommentAdapter(List<FirstLayerComment> firstLayerComments) {
			super();
			comments = CommentUtils.convertComments(firstLayerComments);
		}
		
		public void updateData(List<FirstLayerComment> firstLayerComments) {
			this.comments = CommentUtils.convertComments(firstLayerComments);
			// notifyDataSetInvalidated is used because the whole row list is replaced.
			notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			// An empty list still reports one row, so getView can show the placeholder layout.
			return comments.size() == 0 ? 1 : comments.size();
		}
		
		@Override
		public Object getItem(int position) {
			// With no comments, the row index itself is returned as the item.
			return comments.size() > 0 ? comments.get(position) : position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// The single placeholder row for an empty list.
			if(comments.size() == 0) {
				view = View.inflate(context, R.layout.mask_layout, null);
			} else {
				final Comment comment = comments.get(position);
				// Type 101 is a reply row, type 102 is the "more" row under a question's replies,
				// and any other type is drawn as a question row.
				if(comments.get(position).getType() == 101) {  //如果是二级评论
					ChildViewHolder viewHolder = new ChildViewHolder();
					view = LayoutInflater.from(context).inflate(R.layout.item_comment_child_coursedetail, parent,false);
					viewHolder.content = (TextView) view.findViewById(R.id.content);
					view.setTag(viewHolder);
					// Renders "name:content" in two colors. For a name "Ann", the name span covers
					// 0 to 4 ("Ann:") and the content span covers 4 to the end.
					SpannableStringBuilder sb = new SpannableStringBuilder(comment.getSecondLayerComment().getScreenName() + ":" + comment.getSecondLayerComment().getContent());
					ForegroundColorSpan nameSpan = new ForegroundColorSpan(ApiUtils.getColor(context, 
							R.color.dark_gray));
					ForegroundColorSpan contentSpan = new ForegroundColorSpan(ApiUtils.getColor(context, 
							R.color.text_comment_reply));
					sb.setSpan(nameSpan, 0, comment.getSecondLayerComment().getScreenName().length() + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(contentSpan, comment.getSecondLayerComment().getScreenName().length() + 1, sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.content.setText(sb);
					// The first reply under a question gets extra top padding to separate it from
					// the question above.
					if(comment.getPosition() == 0) {
						viewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),
								context.getResources().getDimensionPixelOffset(R.dimen.dp36),
								context.getResources().getDimensionPixelOffset(R.dimen.dp10),
								context.getResources().getDimensionPixelOffset(R.dimen.dp20));
					} else {
						viewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),
								0,
								context.getResources().getDimensionPixelOffset(R.dimen.dp10),
								context.getResources().getDimensionPixelOffset(R.dimen.dp20));
					}
					
					// Tapping a reply only asks to delete it, and only when the reply is marked
					// deletable.
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//弹出框
							if(comment.getSecondLayerComment().isCanDelete()) {
								//弹出删除对话框询问是否删除
								showDeleteDialog(comment.getGroupPosition(),comment.getPosition(),2);
							}
							
						}
					});
					
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.content.getLayoutParams();
					AppLog.d("margin", "position=" + comment.getPosition() + ",showsize=" + comments.get(comment.getGroupPosition()).getShowSize());
					// The bottom gap is added only to the last shown reply of a question that has
					// no "more" row; every other reply row gets zero margins.
					if(comments.get(position).isHasMore() || comment.getPosition() != comment.getShowSize() - 1) {        //如果这个提问有更多的回复，或者这个回复不是一条提问对应的最后一条回复
						layoutParams.setMargins(0, 0, 0, 0);
					} else if(comment.getPosition() == comment.getShowSize() - 1) {   //如果这个回复是一条提问对应的最后一条回复
						// The last reply also gets larger bottom padding, keeping its own top
						// padding: dp36 if it is also the first reply, otherwise 0.
						layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));
						if(comment.getPosition() == 0) {
							viewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),
									context.getResources().getDimensionPixelOffset(R.dimen.dp36),
									context.getResources().getDimensionPixelOffset(R.dimen.dp10),
									context.getResources().getDimensionPixelOffset(R.dimen.dp36));
						} else {
							viewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),
									0,
									context.getResources().getDimensionPixelOffset(R.dimen.dp10),
									context.getResources().getDimensionPixelOffset(R.dimen.dp36));
						}
					}
				} else if(comments.get(position).getType() == 102) {  //二级评论的更多按钮
					ChildMoreViewHolder viewHolder = new ChildMoreViewHolder();
					view = LayoutInflater.from(context).inflate(R.layout.item_comment_child_more_coursedetail, parent, false);
					viewHolder.more = (TextView) view.findViewById(R.id.more);
					view.setTag(viewHolder);
					// A collapsed question with more than 18 replies shows the fixed "more 9
					// replies" text; otherwise the row reads "view all".
					if(!firstLayerComments.get(comment.getGroupPosition()).isExpand() && firstLayerComments.get(comment.getGroupPosition()).getSecondLayerComments().size() > 18) {
						viewHolder.more.setText("更多" + (9) + "条回复...");
					} else {
						viewHolder.more.setText("查看全部");
					}
					viewHolder.more.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The first tap on a collapsed question only expands it and rebuilds
							// the rows. A tap on an expanded one opens CommentDetailActivity for a
							// result, passing the question, course and organization ids, and the
							// group position as "start".
							if(firstLayerComments.get(comment.getGroupPosition()).isExpand()) {
								Intent intent = new Intent(context,CommentDetailActivity.class);
								intent.putExtra("comment", firstLayerComments.get(comment.getGroupPosition()));
								intent.putExtra("courseId", context.courseInfo.getId());
								intent.putExtra("orgId", context.courseInfo.getOrganizationId());
								intent.putExtra("start", comment.getGroupPosition());
								context.startActivityForResult(intent, 0);
							} else {
								firstLayerComments.get(comment.getGroupPosition()).setExpand(true); //设置为扩张状态
								updateData(firstLayerComments);
							}
						}
					});
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.more.getLayoutParams();
					// The "more" row always ends its question block with the bottom gap.
					layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));
				} else {
					ParentViewHolder viewHolder = new ParentViewHolder();
					view = LayoutInflater.from(context).inflate(R.layout.item_comment_parent_coursedetail, parent, false);
					viewHolder.content = (TextView) view.findViewById(R.id.content);
					viewHolder.username = (TextView) view.findViewById(R.id.username);
					viewHolder.time = (TextView) view.findViewById(R.id.time);
					viewHolder.imageView_userPhoto = (ImageView) view.findViewById(R.id.imageView_userPhoto);
					view.setTag(viewHolder);
					// An empty photo URL shows the default avatar directly. Otherwise Picasso
					// loads the photo, using the default avatar as placeholder and on error.
					if(!TextUtils.isEmpty(comment.getFirstLayerComment().getPhotoUrl())) {
						Picasso.with(context).load(comment.getFirstLayerComment().getPhotoUrl()).placeholder(R.drawable.user)
						.error(R.drawable.user).into(viewHolder.imageView_userPhoto);
					} else {
						viewHolder.imageView_userPhoto.setImageResource(R.drawable.user);
					}
					viewHolder.content.setText(comment.getFirstLayerComment().getContent());
					viewHolder.username.setText(comment.getFirstLayerComment().getOnlineQAUserScreenName());
					viewHolder.time.setText(comment.getFirstLayerComment().getPostTime());
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Reply plus delete opens a chooser dialog; reply alone goes straight
							// to the activity's reply flow; delete alone goes straight to the
							// confirm dialog; with neither, a tap does nothing.
							if(comment.getFirstLayerComment().isCanResponse() && comment.getFirstLayerComment().isCanDelete()) {//回复 + 删除
								final ReplyAndDeleteDialog replyAndDeleteDialog = new ReplyAndDeleteDialog(context, R.style.my_dialog);
								replyAndDeleteDialog.setDeleteClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//删除请求
										replyAndDeleteDialog.dismiss();
										// A question delete does not use childPosition, so 0 is
										// passed.
										showDeleteDialog(comment.getGroupPosition(),0,1);
									}
								});
								replyAndDeleteDialog.setReplyClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//回复请求
										replyAndDeleteDialog.dismiss();
										context.replySomeOne(comment.getGroupPosition());
									}
								});
								replyAndDeleteDialog.show();
							} else if(comment.getFirstLayerComment().isCanResponse()){ //回复
								context.replySomeOne(comment.getGroupPosition());
							} else if(comment.getFirstLayerComment().isCanDelete()) {//删除 
								showDeleteDialog(comment.getGroupPosition(),0,1);
							}
						}
					});
				}
			}
			return view;
		}
		
	}

	/**
	 * Loads a normal page, with the refresh flag off.
	 */
	public void requestData(final int start,final int limit)
	{
		requestData(start, limit, false);
	}

	/**
	 * 
	 * @param start : 开始位置
	 * @param limit :请求的数量限制
	 * @param isFlushReply:刷新标志
	 */
	public void requestData(final int start,final int limit,final boolean isFlushReply)
	{
		// The flag is set on the calling thread before the task is queued, so a scroll event
		// cannot slip in before the worker starts.
		isLoading = true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				//异步请求数据
				List<FirstLayerComment> AiQuestions = appContext.getCourseComment(context.courseInfo.getId(),context.courseInfo.getOrganizationId(),start ,limit);
				// A non-empty page sends message 100 with the request's start in arg1, 1 or -1 for
				// the refresh flag in arg2, and the page in obj.
				if(AiQuestions != null && AiQuestions.size() > 0)
				{
					// A short page means the server has no more items, so message 101 is sent as
					// well, before the page itself. Example: limit 10 and 4 items returned.
					if(AiQuestions.size() < limit)  //如果加载评论的条目小于请求的数量限制，那么标识为已经加载完毕
					{
						handler.sendEmptyMessage(101);
					}
					// The list is created here if needed, so it is non-null by the time message
					// 100 is handled.
					if(firstLayerComments == null)
					{
						firstLayerComments = new ArrayList<FirstLayerComment>();
					}
					Message message = Message.obtain();
					message.what = 100;
					message.arg1 = start;
					message.arg2 = isFlushReply ? 1 : -1;
					message.obj = AiQuestions;
					handler.sendMessage(message);
				} 
				else if(firstLayerComments != null && firstLayerComments.size() > 0) 
				{
					// An empty page after earlier pages sends only 101. An empty first load sends
					// 110 and marks loading as over.
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(110);
					isLoadOver = true;
				}
				// Cleared on the worker thread after the messages are queued.
				isLoading = false;
			}
		});
	}
	
	/**
	 * Lets outside code stop or restart paging.
	 */
	public void setLoadOver(boolean loadOver) 
	{
		isLoadOver = loadOver;
	}

	/**
	 * 发起评论消息列表数据请求成功
	 */
	public void handleCommentLoadSuccessUI() {    //评论加载成功的UI填充
		// The adapter is created on the first successful load. The footer is added only then, and
		// only if a full page arrived, before setAdapter as older Android versions require.
		if(commentAdapter == null)
		{
			commentAdapter = new CommentAdapter(firstLayerComments);
			if(firstLayerComments != null && firstLayerComments.size() >= limit) {  //如果得到的消息个数不小于每页的加载数目   限制
				listView_courseComment.addFooterView(moreView);
			}
			listView_courseComment.setAdapter(commentAdapter);
		} else {
			commentAdapter.updateData(firstLayerComments);
		}
		// The next page starts after the last loaded question. Example: 10 questions loaded means
		// the next request uses start 10.
		start = firstLayerComments == null ? 0 : firstLayerComments.size();
		DialogUtils.dismissLoading();
	}

}
