/*
 * Shows the signed-in user's downloaded courses as an expandable list, with courses as groups and
 * courseware as children, loaded from DownloadDao by account id and the "netschoolId" preference.
 * An UpdateProgressReceiver registered in onCreateView drives two callbacks. UI-status broadcasts
 * reload or empty the lists. Progress broadcasts are packed into Messages and handled by handler,
 * which writes status and sizes to the database and updates the adapter. The fragment's taskList
 * and itemList are cleared and reassigned together with the adapter's fields of the same names.
 * The edit button toggles check boxes and switches the delete button between clearing all courses
 * and deleting the entries queued in AppContext.deleteQueue.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.adapter.DownloadListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class DownloadFragment extends Fragment implements DownloadConstant {
	private static final String TAG = "DownloadFragment";
	private AppContext appContext;
	/**
	 * What the progress listener puts on each Message it sends and what handler checks for.
	 */
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 120;
	/**
	 * Static, so it is shared by every instance. It is true while the list is visible, and handler
	 * calls refreshUI on a progress message only while it is false.
	 */
	public static boolean isDisplay = false;
	private Context mContext;
	private UpdateProgressReceiver updateReceiver;
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	private ArrayList<ArrayList<DownloadItem>> itemList = new ArrayList<ArrayList<DownloadItem>>();
	private DownloadDao dao;
	private ExpandableListView expandableListView;
	private LinearLayout emptyLayout;
	/**
	 * -1 marks a missing account. initData and refreshUI query the database only when accountId
	 * and orgId are both other than -1.
	 */
	private int accountId = -1;
	private int orgId;
	private DownloadListAdapter downloadListAdapter;
	private TextView editBtn;
	private TextView deleteBtn;
	/**
	 * Cleared by completion messages and by UI status 2. While it is false, the next in-progress
	 * message writes status 0 to the database and updates the list once, then sets it to true so
	 * later messages skip that write.
	 */
	public boolean isDownloading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is recreated, the earlier receiver is unregistered before a new one is
		// registered, so the fragment never has two registrations delivering each broadcast twice.
		if(null != mContext && null != updateReceiver){
			mContext.unregisterReceiver(updateReceiver);
		}
		mContext = getActivity();
		appContext = (AppContext) getActivity().getApplication();
		View rootView = inflater.inflate(R.layout.activity_download, container, false);
		updateReceiver = new UpdateProgressReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoginActivity.VOICE_DOWNLOAD_UPDATE_UI_RECEIVER);
		intentFilter.addAction(LoginActivity.VOICE_DOWNLOAD_UPDATE_RECEIVER);
		mContext.registerReceiver(updateReceiver, intentFilter);
		// listener is a field initialised when the fragment is built, so it is already non-null
		// here.
		updateReceiver.setDownloadProgressListener(listener);
		updateReceiver.setDownloadUIListener(new UpdateProgressReceiver.UpdateUIListener() {

			@Override
			public void updateUI(int realStatus) {
				// Status 2 only clears isDownloading. Status 6 reloads when logged in and empties
				// the lists otherwise. Any other value reloads and resets statuFlag to -1.
				if(realStatus == 2){
					isDownloading = false;
				}else if(realStatus == 6){
					if(appContext.isLogin()){
						refreshUI();
						appContext.statuFlag = -1;
					}else{
						// A null adapter means initData never built one, so there is nothing to
						// clear.
						if(downloadListAdapter != null){
							if(downloadListAdapter.taskList != null && downloadListAdapter.taskList.size() > 0){
								downloadListAdapter.taskList.clear();
							}
							if(taskList.size() > 0){
								taskList.clear();
							}
							if(downloadListAdapter.itemList != null && downloadListAdapter.itemList.size() > 0){
								downloadListAdapter.itemList.clear();
							}
							if(itemList.size() > 0){
								itemList.clear();
							}
							showEmptyLayout();
							downloadListAdapter.notifyDataSetChanged();
						}
					}
					isDownloading = false;
					return;
				}
				refreshUI();
				appContext.statuFlag = -1;
			}
		});
		TextView mTitle = (TextView) rootView.findViewById(org.xwalk.core.R.id.title);
		mTitle.setText(getString(R.string.download));
		deleteBtn = (TextView) rootView.findViewById(R.id.drawable_left);
		// Removes the left button's background drawable so it shows only its text label.
		deleteBtn.setBackgroundDrawable(null);
		deleteBtn.setText(getString(R.string.download_clear));
		deleteBtn.setVisibility(View.VISIBLE);
		editBtn = (TextView) rootView.findViewById(R.id.drawable_right2);
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setText(getString(R.string.download_edit));
		editBtn.setVisibility(View.VISIBLE);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.download_list);
		// Must run after expandableListView and emptyLayout are assigned, because initData sets
		// the adapter and switches their visibility.
		initData();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		PdfUtils.delPDFDir();
	}
	
	/**
	 * Reloads courses and courseware from the database into the existing adapter. If no adapter
	 * exists yet, it falls back to initData, which builds one.
	 */
	private void refreshUI() {
		if(downloadListAdapter != null){
			if(appContext.userInfo != null){
				accountId = appContext.userInfo.accountid;
				// The preference is stored as a string with "-1" as its default. A non-numeric
				// value throws NumberFormatException here.
				orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));
				if(downloadListAdapter.taskList != null && downloadListAdapter.taskList.size() > 0){
					downloadListAdapter.taskList.clear();
				}
				if(taskList.size() > 0){
					taskList.clear();
				}
				if(downloadListAdapter.itemList != null && downloadListAdapter.itemList.size() > 0){
					downloadListAdapter.itemList.clear();
				}
				if(itemList.size() > 0){
					itemList.clear();
				}
				if(accountId != -1 && orgId != -1){
					// The chained assignment points the adapter field and the fragment field at
					// the same newly loaded list.
					downloadListAdapter.taskList = taskList = dao.getCourseInfos(""+accountId, ""+orgId);
					if(taskList != null && taskList.size() > 0){
						// Courseware is loaded only when there are courses. Otherwise itemList
						// stays the cleared list, and the size check below sends the view to the
						// empty layout.
						downloadListAdapter.itemList = itemList = dao.getCoursewareInfos(""+accountId, taskList);
					}
					int groupCount = taskList != null ? taskList.size() : 0;
					// The list is shown only when there is at least one course and at least one
					// courseware group.
					if(groupCount > 0 && itemList.size() > 0){
						expandForDownloading();
						showListLayout();
					}else{
						showEmptyLayout();
					}
					downloadListAdapter.notifyDataSetChanged();
				}else{
					showEmptyLayout();
					// Sets statuFlag to 6 when either id is missing, the same value the clear-all
					// path sets.
					appContext.statuFlag = 6;
				}
			}else{
				showEmptyLayout();
			}
		}else{
			initData();
		}
	}
	
	private void showListLayout() {
		expandableListView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		isDisplay = true;
	}
	
	private void showEmptyLayout() {
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		isDisplay = false;
	}
	
	/**
	 * Creates the DAO and adapter on first display. initClickListener is reached only on the path
	 * where both ids are present.
	 */
	private void initData() {
		if(appContext.userInfo != null){
			accountId = appContext.userInfo.accountid;
			orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));
			dao = new DownloadDao(mContext);
			if(accountId != -1 && orgId != -1){
				taskList = dao.getCourseInfos(""+accountId, ""+orgId);
				if(taskList != null && taskList.size() > 0){
					itemList = dao.getCoursewareInfos(""+accountId, taskList);
				}
				downloadListAdapter = new DownloadListAdapter(mContext, appContext, taskList, itemList, emptyLayout, expandableListView, dao);
				expandableListView.setAdapter(downloadListAdapter);
				int groupCount = taskList.size();
				if(groupCount > 0 && itemList.size() > 0){
					expandForDownloading();
					showListLayout();
				}else{
					showEmptyLayout();
				}
				initClickListener();
			}else{
				showEmptyLayout();
				appContext.statuFlag = 6;
			}
		}else{
			showEmptyLayout();
		}
	}
	
	// Expands and selects the first course that still has a download in progress
	private void expandForDownloading() {
		// Stops at the first course with a download in progress. childCount grows only when that
		// group was collapsed, so an already expanded group is not counted twice. Example: groups
		// 0 and 1, only course 1 downloading, with 3 children and collapsed, gives expandGroup(1),
		// childCount += 3, and selection of group 1.
		for (int i = 0; i < taskList.size(); i++) {
			boolean hasCourseInDownload = dao.hasCourseInDownload("" + accountId,
					"" + taskList.get(i).getCourseId());
			if(!hasCourseInDownload){
				continue;
			}
			if(!expandableListView.isGroupExpanded(i)){
				expandableListView.expandGroup(i);
				downloadListAdapter.childCount += itemList.get(i).size();
			}
			expandableListView.setSelectedGroup(i);
			break;
		}
	}
	
	private void initClickListener() {
		editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's current label is its mode: the edit label means not editing, so a
				// click enters edit mode, and any other label leaves it.
				if(editBtn.getText().toString().equals(getString(R.string.download_edit))){
					if(taskList != null && taskList.size() == 0){
						ToastUtils.makeTip(
								mContext,
								"不好意思！您没有课程可编辑", 0,
								false);
					}else{
						editBtn.setText(getString(R.string.download_cancel));
						deleteBtn.setText(getString(R.string.download_delete));
						downloadListAdapter.displayCheckBox = true;
						// Entering edit mode empties deleteQueue, so selections from an earlier
						// edit session are not deleted.
						if(appContext.deleteQueue.size() > 0){
							appContext.deleteQueue.clear();
						}
					}
				}else{
					editBtn.setText(getString(R.string.download_edit));
					deleteBtn.setText(getString(R.string.download_clear));
					downloadListAdapter.displayCheckBox = false;
				}
				downloadListAdapter.notifyDataSetChanged();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete button's label picks the action. The clear label wipes every course
				// for this account and org, and any other label deletes only the queued
				// courseware.
				if(deleteBtn.getText().toString().equals(getString(R.string.download_clear))){
					if(taskList == null || taskList.size() <= 0){
						ToastUtils.makeTip(
								mContext,
								"您没有课程可清理", 0,
								false);
						return;
					}
					final DialogUtils dialogUtils = new DialogUtils(mContext,R.style.dialog_user);
					dialogUtils.setDialog_ok("清空");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("您确定要清空所有课程吗？");
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// File paths are read from the database before the rows are deleted
							// below, because deleting the rows first would leave no paths to find
							// the files.
							ArrayList<String> list = dao.getCoursewarePath(""+accountId, ""+orgId);
							for (int i = 0; i < list.size(); i++) {
								File file = new File(list.get(i));
								if(file.exists()){
									file.delete();
								}
							}
							dao.deleteAllCourse(""+accountId, ""+orgId);
							dao.deleteAllCourseware(""+accountId, ""+orgId);
							// No groups remain, so the expanded-children count goes back to zero.
							downloadListAdapter.childCount = 0;
							if(downloadListAdapter.taskList.size() > 0){
								downloadListAdapter.taskList.clear();
							}
							if(taskList.size() > 0){
								taskList.clear();
							}
							if(downloadListAdapter.itemList.size() > 0){
								downloadListAdapter.itemList.clear();
							}
							if(itemList.size() > 0){
								itemList.clear();
							}
							downloadListAdapter.notifyDataSetChanged();
							appContext.statuFlag = 6;
							showEmptyLayout();
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}else{
					int size = appContext.deleteQueue.size();
					AppLog.d(TAG, "deleteSize = "+size);
					if(size > 0){
						final DialogUtils dialogUtils = new DialogUtils(mContext,R.style.dialog_user);
						dialogUtils.setDialog_ok("删除");
						dialogUtils.setDialog_cancel("取消");
						dialogUtils.setDialog_text("您确定要删除所选的所有课件吗？");
						dialogUtils.setOnCancelListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnOkListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// For each queued courseware, the code deletes its row and file.
								// If its course then has no courseware left, it deletes the course
								// row and clears both task lists so they are reloaded afterwards.
								for (int i = 0; i < appContext.deleteQueue.size(); i++) {
									dao.deleteCourseware(""+appContext.deleteQueue.get(i).getAccountid(), ""+appContext.deleteQueue.get(i).getCoursewareId());
									File file = new File(appContext.deleteQueue.get(i).getFilePath());
									if(file.exists()){
										file.delete();
									}
									boolean hasInCourse = dao.hasCoursewareInCourse("" + appContext.deleteQueue.get(i).getAccountid(),
											"" + appContext.deleteQueue.get(i).getCourseId());
									if(!hasInCourse){
										dao.deleteCourse(""+appContext.deleteQueue.get(i).getAccountid(), ""+appContext.deleteQueue.get(i).getCourseId());
										if(downloadListAdapter.taskList.size() > 0){
											downloadListAdapter.taskList.clear();
										}
										if(taskList.size() > 0){
											taskList.clear();
										}
									}
								}
								// Courses are reloaded only when a course was removed above.
								// Otherwise the existing task list is kept.
								if(downloadListAdapter.taskList.size() == 0 && taskList.size() == 0){
									downloadListAdapter.taskList = taskList = dao.getCourseInfos(""+accountId, ""+orgId);
								}
								// Courseware is always rebuilt from the database for the remaining
								// courses, so removed children disappear from every group.
								if(downloadListAdapter.itemList.size() > 0){
									downloadListAdapter.itemList.clear();
								}
								if(itemList.size() > 0){
									itemList.clear();
								}
								if(taskList != null && taskList.size() > 0){
									downloadListAdapter.itemList = itemList = dao.getCoursewareInfos(""+accountId, taskList);
								}
								// Switches to the empty layout only when nothing remains.
								// Otherwise visibility is left unchanged.
								if(taskList.size() <= 0 && itemList.size() <= 0){
									showEmptyLayout();
								}
								editBtn.setText(getString(R.string.download_edit));
								deleteBtn.setText(getString(R.string.download_clear));
								downloadListAdapter.displayCheckBox = false;
								downloadListAdapter.notifyDataSetChanged();
								// Pauses the first queued entry whose status is 0, then stops.
								// deleteQueue still holds the deleted entries at this point
								// because it is cleared only at the end.
								for (int j = 0; j < appContext.deleteQueue.size(); j++) {
									if(appContext.deleteQueue.get(j).getDownloadStatu() == 0){
										Downloader.getInstance().pauseDownload(appContext.deleteQueue.get(j).getCoursewareId());
										break;
									}
								}
								// Recount the children of the groups that remain expanded
								downloadListAdapter.childCount = 0;
								// Example: if groups 0 and 2 stay expanded with 2 and 4 children,
								// childCount becomes 6.
								if(taskList != null && taskList.size() > 0){
									for (int j = 0; j < taskList.size(); j++) {
										if(expandableListView.isGroupExpanded(j)){
											downloadListAdapter.childCount += itemList.get(j).size();
										}
									}
								}
								// Cleared last because the loops above still read the queue.
								appContext.deleteQueue.clear();
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					}else{
						ToastUtils.makeTip(
								mContext,
								"你没有选择任何课件，没有课件可删除！", 0,
								false);
					}
				}
			}
		});
	}

	/**
	 * Copies each progress callback into a Message bundle and sends it through handler, so views
	 * and the DAO are touched only in handleMessage.
	 */
	UpdateProgressReceiver.UpdateProgressListener listener = new UpdateProgressReceiver.UpdateProgressListener() {
		
		@Override
		public void updateProgress(long totalSize, long doneSize, int downSpeed, boolean downloadComplete, int realStatus, int coursewareId) {
			Message message = new Message();
			message.what = MSG_DOWNLOAD_UPDATE_PROGRESS;
			message.getData().putLong("TotalSize", totalSize);
			message.getData().putLong("DoneSize", doneSize);
			message.getData().putInt("DownSpeed", downSpeed);
			message.getData().putBoolean("DownloadComplete", downloadComplete);
			message.getData().putInt("RealStatus", realStatus);
			message.getData().putInt("CoursewareId", coursewareId);
			handler.sendMessage(message);
		}
	};
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_UPDATE_PROGRESS:
				long mDownTotal = msg.getData().getLong("TotalSize");
				long mDoneSize = msg.getData().getLong("DoneSize");
				int mDownSpeed = msg.getData().getInt("DownSpeed");
				boolean mDownloadComplete = msg.getData().getBoolean("DownloadComplete");
				int mRealStatus = msg.getData().getInt("RealStatus");
				int mCoursewareId = msg.getData().getInt("CoursewareId");
				// A complete message records the final status per case, then updates the matching
				// list items through updateStatus.
				if(mDownloadComplete){
					AppLog.d(TAG, "update status ... "+mRealStatus);
					isDownloading = false;
					switch (mRealStatus) {
					// isDownloading was just cleared above. Status 0 sets it back to true and also
					// pushes the latest sizes to the adapter.
					case 0:
						dao.updataStatu(""+accountId, ""+mCoursewareId, 0);
						downloadListAdapter.setLength(mDownTotal, mDoneSize, mDownSpeed, mCoursewareId);
						isDownloading = true;
						break;
					case 4:
						DialogUtils.dismissLoading();
						dao.updataStatu(""+accountId, ""+mCoursewareId, 4);
						dao.updataEncryptStatu(""+accountId, ""+mCoursewareId, true);
						// On mobile data, continue with the next download only if the user allowed it
						if(UIUtils.getNetState() == 1){
							// The "netStatus" preference defaults to false. On network state 1,
							// DownloadService is restarted only when that preference is true.
							if(!SpUtils.getInstance(appContext).get("netStatus", false)){
								break;
							}
						}
						// Starts DownloadService again after a status-4 completion.
						appContext.startService(new Intent(appContext, DownloadService.class));
						break;
					case 5:
						DialogUtils.dismissLoading();
						// Saves the bytes done so far, then sets the stored status back to 0.
						dao.updataDoneSize(""+accountId, ""+mCoursewareId, mDoneSize);
						dao.updataStatu(""+accountId, ""+mCoursewareId, 0);
						ToastUtils.makeText(mContext, "您的网络断开了，连上网才能继续下载哦！", 0);
						break;
					case 6:
						DialogUtils.dismissLoading();
						dao.updataDoneSize(""+accountId, ""+mCoursewareId, mDoneSize);
						break;
					case 3:
						DialogUtils.dismissLoading();
						dao.updataStatu(""+accountId, ""+mCoursewareId, 3);
						dao.updataDoneSize(""+accountId, ""+mCoursewareId, mDoneSize);
						// Copies appContext.errorCode into the database. updateStatus copies the
						// same value into the list items for status 3.
						dao.updataErrorCode(""+accountId, ""+mCoursewareId, appContext.errorCode);
						break;
	
					default:
						break;
					}
					// Called for every completed status, but updateStatus returns at once for
					// status 6.
					updateStatus(mCoursewareId, mRealStatus);
				}else{
					DialogUtils.dismissLoading();
					// A progress message that arrives while the list is hidden reloads it first.
					if(!isDisplay){
						refreshUI();
					}
					if(!isDownloading){
						dao.updataStatu(""+accountId, ""+mCoursewareId, 0);
						updateStatus(mCoursewareId, mRealStatus);
						isDownloading = true;
					}
					// Sizes reach the adapter only when both totals are positive, so messages
					// reporting zero bytes change nothing on screen.
					if(mDownTotal > 0 && mDoneSize > 0){
						// The adapter is created here only if initData never built one.
						if(downloadListAdapter == null){
							downloadListAdapter = new DownloadListAdapter(getActivity(), appContext, taskList, itemList, emptyLayout, expandableListView, dao);
						}
						downloadListAdapter.setLength(mDownTotal, mDoneSize, mDownSpeed, mCoursewareId);
						downloadListAdapter.notifyDataSetChanged();
					}
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Scans every group for children with this courseware id and writes the status into both the
	 * fragment's item and the adapter's item. For status 3 it also copies the error code, and it
	 * expands a collapsed group while adding its child count. It expects itemList to hold one
	 * child list per entry of taskList. Example: a match in collapsed group 1 with 5 children adds
	 * 5 to childCount.
	 */
	private void updateStatus(int mCoursewareId, int mRealStatus) {
		if(mRealStatus == 6){
			return;
		}
		for(int i = 0; i < taskList.size(); i++){
			for(int j = 0; j < itemList.get(i).size(); j++){
				if(itemList.get(i).get(j).getCoursewareId() == mCoursewareId){
					itemList.get(i).get(j).setDownloadStatu(mRealStatus);
					downloadListAdapter.itemList.get(i).get(j).setDownloadStatu(mRealStatus);
					if(mRealStatus == 3){
						itemList.get(i).get(j).setErrorCode(appContext.errorCode);
						downloadListAdapter.itemList.get(i).get(j).setErrorCode(appContext.errorCode);
					}
					if(!expandableListView.isGroupExpanded(i)){
						expandableListView.expandGroup(i);
						downloadListAdapter.childCount += itemList.get(i).size();
					}
				}
			}
		}
		downloadListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and closes the database. dao is null when initData never
		// reached the branch that creates it.
		if(null != mContext && null != updateReceiver){
			mContext.unregisterReceiver(updateReceiver);
		}
		if(null != dao){
			dao.closeDb();
		}
	}

}
