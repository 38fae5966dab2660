/*
 * Backs an expandable list of downloaded courses: each group is a course from taskList and each
 * child is a courseware from the inner list at the same index in itemList, so the two lists must
 * stay aligned. Rows are drawn from each item's download status, and live byte counts come in
 * through setLength for one courseware at a time. Taps either toggle items in the delete queue
 * held by appContext or move a download between states through DownloadDao, Downloader and
 * DownloadService. Deletes update the database and disk first, then refill both lists in place
 * from the database. Playing a finished item checks the local file, asks the server for permission
 * on a worker thread, and hands the result back to the main thread through handler.
 */
package com.veldelin.simpleness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.manager.ThreadManager;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.tbtifen2016.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps mutable progress and player settings in fields, so one instance serves one list. Apart
 * from the HTTP work in claspAuthorized and updateAuthority, its methods touch views and so run on
 * the main thread. Implementing DownloadConstant puts that interface's constants in scope here.
 */
@SuppressLint("InflateParams")
public class DownloadListAdapter extends BaseExpandableListAdapter implements DownloadConstant {

    public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 120;
    protected static final String TAG = "DownloadListAdapter";
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * taskList.get(i) is the course whose coursewares are itemList.get(i). Both lists are public
     * and shared with the caller, and each reload in the delete handlers clears and refills these
     * same objects rather than assigning new ones.
     */
    public ArrayList<DownloadTask> taskList;
    public ArrayList<ArrayList<DownloadItem>> itemList;

    /**
     * Live progress for the single courseware named by coursewareId. These four values are set by
     * setLength, and the speed and sizes are reseeded when a download is resumed or retried.
     * accordingStatuShowUI uses them only for the status 0 row whose id matches.
     */
    private long doneSize = 0;
    private long totalSize = 0;
    private int downSpeed = 0;
    private int coursewareId = 0;
    /**
     * When true, rows show checkboxes in place of the download button, and both tap handlers
     * toggle membership in appContext.deleteQueue instead of downloading, opening or playing.
     */
    public boolean displayCheckBox = false;
    /**
     * Running count of child rows in expanded groups, raised and lowered by the expand, collapse
     * and delete handlers. switchLayout uses it to turn the last visible flat list position back
     * into a group index.
     */
    public int childCount = 0;

    private LinearLayout emptyLayout;
    private ExpandableListView expandableListView;
    private DownloadDao dao;
    private List<DownloadItem> downloadItemList ;
    /**
     * Keeps its default 0 when no user is logged in at construction. Every reload from the
     * database uses this value, while deletes use the account id stored on each item.
     */
    private int  accountid ;
    private AppContext appContext;

    public DownloadListAdapter(Context context, AppContext appContext,
            ArrayList<DownloadTask> taskList,
            ArrayList<ArrayList<DownloadItem>> itemList,
            LinearLayout emptyLayout, ExpandableListView expandableListView,
            DownloadDao dao) {
        super();
        this.mContext = context;
        this.appContext = appContext;
        this.taskList = taskList;
        this.itemList = itemList;
        this.emptyLayout  = emptyLayout;
        this.expandableListView = expandableListView;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // Cover image options: the default course image stands in while loading, for an empty URI
        // and on failure, and decoded bitmaps are cached in memory and on disk as RGB_565, which
        // takes two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                                       .showStubImage(R.drawable.img_default_load_course)
                                       .showImageForEmptyUri(R.drawable.img_default_load_course)
                                       .imageScaleType(ImageScaleType.EXACTLY)
                                       .showImageOnFail(R.drawable.img_default_load_course)
                                       .displayer(new SimpleBitmapDisplayer())
                                       .cacheOnDisc(true)
                                       .bitmapConfig(Bitmap.Config.RGB_565)  
                                       .cacheInMemory(true)  
                                       .displayer(new RoundedBitmapDisplayer(10))
                                       .build();
        this.dao = dao;
        downloadItemList = new ArrayList<DownloadItem>();
        displayCheckBox = false;
        // userInfo is read only for a logged-in user.
        if(appContext.isLogin()) {
            accountid = appContext.userInfo.accountid;
        }
    }

    @Override
    public int getGroupCount() {
        // A null task list is swapped for an empty one, so the group count becomes 0 instead of
        // failing.
        if(taskList==null) {
            taskList = new ArrayList<DownloadTask>();
        }
        return taskList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(itemList==null) {
            itemList = new ArrayList<ArrayList<DownloadItem>>();
        }
        return itemList.get(groupPosition).size();
    }

    @Override
    public DownloadTask getGroup(int groupPosition) {
        return taskList.get(groupPosition);
    }

    @Override
    public DownloadItem getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so an id names a different row once the lists are reloaded.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Takes the latest progress for one courseware. If either the total or the done length is
     * negative, the whole call is ignored, including the id. Nothing is redrawn here; the row
     * picks the values up the next time it is bound.
     */
    public void setLength(long total, long doneLentgh, int speed, int id) {
        if(total >= 0 && doneLentgh >= 0) {
            totalSize = total;
            doneSize = doneLentgh;
            downSpeed = speed;
            coursewareId = id;
        }
    }

    /**
     * Formats a byte count with two decimals, using the largest unit of G, M or k that the size
     * reaches, in steps of 1024. For example, 1536 becomes 1.50k, 5242880 becomes 5.00M, and 512
     * stays in bytes as 512.00B, as does 0 as 0.00B. DecimalFormat follows the default locale, so
     * the decimal mark may differ by device.
     */
    private String conversionSize(long size) {
        String type = "B";
        double mSize = size;

        if(size >= Math.pow(1024, 3)) {
            mSize = size/(Math.pow(1024, 3));
            type = "G";
        } else if(size >= Math.pow(1024, 2)) {
            mSize = size/(Math.pow(1024, 2));
            type = "M";
         } else if(size >= Math.pow(1024, 1)) {
             mSize = size/(Math.pow(1024, 1));
            type = "k";
         }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(mSize)+type;
    }
    
    /**
     * Caches the views of one course row so that a recycled row skips the findViewById lookups.
     */
    class GroupHolder {
        ImageView coursePic;
        TextView  courseName;
        TextView  courseware;
        LinearLayout switchLayout;
        ImageView switchImage;
    }

    /**
     * Caches the views of one courseware row. emptyCoursewareName takes the place of
     * coursewareName only in the error layout.
     */
    class ChildHolder {
        CheckBox deleteCheckbox;
        TextView emptyCoursewareName;
        TextView coursewareName;
        ProgressBar downloadBar;
        TextView downloadSize;
        TextView downloadSpeed;
        Button downloadButton;
        TextView errorReasonText;
    }

    /**
     * Hides the list, shows the empty placeholder and clears the static display flag on
     * DownloadFragment. The delete handlers call it only when both lists are empty after a reload.
     */
    private void showEmptyLayout() {
        expandableListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        DownloadFragment.isDisplay = false;
    }
    
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, 
            View convertView, ViewGroup parent) {
        // The shared loader is given default settings on first use if nothing initialised it
        // earlier, because displayImage needs an initialised loader.
        if(!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }
        final GroupHolder groupHolder ;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.task_item, null);
            groupHolder.coursePic = (ImageView) convertView.findViewById(R.id.course_pic);
            groupHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            groupHolder.courseware = (TextView) convertView.findViewById(R.id.courseware);
            groupHolder.switchLayout = (LinearLayout) convertView.findViewById(R.id.switch_layout);
            groupHolder.switchImage = (ImageView) convertView.findViewById(R.id.switch_image);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        imageLoader.displayImage(getGroup(groupPosition).getCoursePhotoPath(), 
                groupHolder.coursePic,options);
        
        groupHolder.courseName.setText(getGroup(groupPosition).getCourseTitle());
        // The count is the size of this course's inner list, which relies on itemList staying
        // aligned with taskList.
        groupHolder.courseware.setText(itemList.get(groupPosition).size()+"个课件");

        if(isExpanded){
            groupHolder.switchImage.setImageResource(R.drawable.sortsmallicon2);
        } else {
            groupHolder.switchImage.setImageResource(R.drawable.sortsmallicon1);
        }

        // Listeners are set again on every bind because a recycled row may have belonged to
        // another group. The groupPosition and isExpanded they capture are the values from this
        // bind.
        convertView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
                // In selection mode, tapping a course toggles all of its coursewares at once. If
                // every one is already queued they are all removed; otherwise all of them are
                // added, so a partly selected course becomes fully selected.
                if (displayCheckBox) {
                    ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
                    for(int i=0 ;i<itemList.get(groupPosition).size() ;i++){
                        arrayList.add(itemList.get(groupPosition).get(i));
                    }
                    
                    if(appContext.deleteQueue.containsAll(arrayList)){ 
                        appContext.deleteQueue.removeAll(arrayList);
                    }else{
                        appContext.deleteQueue.addAll(arrayList);
                    }
                    
                    notifyDataSetChanged();
                    
                    // A collapsed course is opened so the new ticks are visible, and its children
                    // are added to childCount to match.
                    if (!isExpanded) {
                        expandableListView.expandGroup(groupPosition);
                        childCount = childCount + itemList.get(groupPosition).size();
                    }
                } else {
                    // Outside selection mode, the tap opens the course page with the real course
                    // id. A course of type sc also passes its own course id as the snapshot id.
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("course_id", "" + getGroup(groupPosition).getRealCourseId());
                    if (getGroup(groupPosition).getCourseType().equals("sc")) {
                        intent.putExtra("snapshot_id", "" + getGroup(groupPosition).getCourseId());
                    }
                    mContext.startActivity(intent);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press works only outside selection mode. It always reports the event as
                // handled, so no plain click follows it.
                if(!displayCheckBox) {
                    final DialogUtils dialogUtils = new DialogUtils(mContext,R.style.dialog_user);
                    dialogUtils.setDialog_ok("删除");
                    dialogUtils.setDialog_cancel("取消");
                    dialogUtils.setDialog_text("您确定要删除该课程下的所有课件吗？");
                    dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each courseware of the course loses its database record and its
                            // file. One with status 0, the state drawn with live progress, is also
                            // paused through Downloader.
                            for (int i = 0; i < itemList.get(groupPosition).size(); i++) {
                                dao.deleteCourseware(
                                        itemList.get(groupPosition).get(i).getAccountid() + "",
                                        itemList.get(groupPosition).get(i).getCoursewareId() + "");
                                File file = new File(itemList.get(groupPosition).get(i).getFilePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                if (itemList.get(groupPosition).get(i).getDownloadStatu() == 0) {
                                    Downloader.getInstance().pauseDownload(itemList.get(groupPosition).get(i).getCoursewareId());
                                }
                            }

                            // The course record is removed only after all of its coursewares.
                            dao.deleteCourse("" + taskList.get(groupPosition).getAccountid(),
                                    "" + taskList.get(groupPosition).getCourseId());

                            // isExpanded is the value captured at bind time. When the group was
                            // open, its children come off childCount, which falls back to 0 when
                            // the inner list is empty.
                            if (isExpanded) {
                                if (itemList != null && itemList.get(groupPosition).size() > 0) {
                                    childCount = childCount - itemList.get(groupPosition).size();
                                } else {
                                    childCount = 0;
                                }
                            }
                            // Both lists are cleared and refilled in place from the database for
                            // the current account and the netschoolId preference (default -1), so
                            // the caller's references stay valid. Coursewares are loaded for the
                            // new course list, which keeps the two lists aligned.
                            if (taskList.size() > 0) {
                                taskList.clear();
                            }
                            taskList.addAll(dao.getCourseInfos(accountid + "",
                                    SpUtils.getInstance(mContext).get("netschoolId", "-1")));
                            if (itemList.size() > 0) {
                                itemList.clear();
                            }
                            itemList.addAll(dao.getCoursewareInfos(accountid + "", taskList));

                            // 判断课程和课件列表是否都没有数据,都没有则显示空布局
                            if (taskList.size() <= 0 && itemList.size() <= 0) {
                                showEmptyLayout();
                            }

                            notifyDataSetChanged();
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.show(); 
                }
                return true;
            }
        });
        
        // The arrow area expands or collapses only this group and moves childCount by its child
        // total. Example: with childCount 3 and last visible flat position 7, tapping group 4
        // while it is collapsed expands it and selects it so its children come into view;
        // childCount then grows by that group's children.
        groupHolder.switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    expandableListView.collapseGroup(groupPosition);
                    childCount = childCount - itemList.get(groupPosition).size();
                } else {
                    expandableListView.expandGroup(groupPosition);
                    if(groupPosition == expandableListView.getLastVisiblePosition() - childCount) {
                        expandableListView.setSelectedGroup(groupPosition);
                    }
                    childCount = childCount + itemList.get(groupPosition).size();
                }
            }
        });
        return convertView;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.download_item,null);
            childHolder.deleteCheckbox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
            childHolder.emptyCoursewareName = (TextView) convertView.findViewById(R.id.empty_courseware_name);
            childHolder.coursewareName = (TextView) convertView.findViewById(R.id.courseware_name);
            childHolder.downloadBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
            childHolder.downloadSize = (TextView) convertView.findViewById(R.id.courseware_file_size);
            childHolder.downloadSpeed = (TextView) convertView.findViewById(R.id.current_speed);
            childHolder.downloadButton = (Button) convertView.findViewById(R.id.download_btn);
            childHolder.errorReasonText = (TextView) convertView.findViewById(R.id.error_reason);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // Both name views get the title because accordingStatuShowUI decides which one is shown.
        childHolder.emptyCoursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
        childHolder.coursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
        
        // Selection state, status layout and both listeners are reapplied on every bind, because
        // the recycled view may still hold another item's state.
        checkBoxMonitor(groupPosition, childPosition, childHolder);

        accordingStatuShowUI(groupPosition, childPosition, childHolder);
        
        onClickMonitor(groupPosition, childPosition, convertView);
        
        longClickMonitor(groupPosition, childPosition, convertView);
        
        return convertView;
    }

    /**
     * Player settings filled in by claspAuthorized on a worker thread and read by playVideo on the
     * main thread. They outlive a single play, so a later server reply that omits a key leaves the
     * earlier value in place. courseType is set from the course just before readyPlay, and
     * buildJson and playVideo both need it.
     */
    private int marqueeFontSize = 44;
    private boolean showMarquee = true;
    private String marqueeColor;
    private String orgLogoUrl;
    private boolean showOrgLogo;
    private int orgLogoLocation;
    private String Uuid;
    private String courseType;

    /**
     * Applies selection mode to a child row. Outside selection mode the box is reset to unchecked,
     * so a recycled row never shows a stale tick.
     */
    private void checkBoxMonitor(int groupPosition, int childPosition,ChildHolder childHolder) {
        if (displayCheckBox == true) {
            childHolder.deleteCheckbox.setVisibility(View.VISIBLE);
            childHolder.downloadButton.setVisibility(View.GONE);
            // The tick comes from membership in the shared delete queue, not from the checkbox's
            // earlier state.
            if (appContext.deleteQueue.contains(getChild(groupPosition, childPosition))) {
                childHolder.deleteCheckbox.setChecked(true);
                childHolder.deleteCheckbox.
                                        setBackgroundResource(R.drawable.download_checked);
            } else {
                childHolder.deleteCheckbox.setChecked(false);
                childHolder.deleteCheckbox.
                                        setBackgroundResource(R.drawable.download_unchecked);
            }
        } else {
            childHolder.deleteCheckbox.setVisibility(View.GONE);
            childHolder.downloadButton.setVisibility(View.VISIBLE);
            childHolder.deleteCheckbox.setChecked(false);
            childHolder.deleteCheckbox.
                                    setBackgroundResource(R.drawable.download_unchecked);
        }
    }

    /**
     * Lays out a child row by its download status. Status 0 shows progress and speed, 1 and 2 show
     * stored sizes with a fixed grey label, 3 replaces the progress with an error text, 4 shows
     * the full size and the remaining play count, and 5 shows a red label. Any other status leaves
     * the status views as the recycled row had them.
     */
    private void accordingStatuShowUI(int groupPosition, int childPosition,
            ChildHolder childHolder) {
        switch (getChild(groupPosition, childPosition).getDownloadStatu()) {

        case 0:
            // Only the courseware named in the latest setLength call is drawn from the live sizes.
            // Other status 0 rows are drawn from the sizes stored in the item.
            if (coursewareId == getChild(groupPosition, childPosition).getCoursewareId()) {
                childHolder.errorReasonText.setVisibility(View.GONE);
                childHolder.emptyCoursewareName.setVisibility(View.GONE);
                childHolder.coursewareName.setVisibility(View.VISIBLE);
                childHolder.downloadBar.setVisibility(View.VISIBLE);
                childHolder.downloadSize.setVisibility(View.VISIBLE);
                childHolder.downloadSpeed.setVisibility(View.VISIBLE);
                
                // ProgressBar takes int values, so the sizes are cast and must fit in an int, that
                // is, stay under 2 GiB. A zero speed is shown as 0k/s rather than 0.00B/s.
                childHolder.downloadBar.setMax((int)totalSize);
                childHolder.downloadBar.setProgress((int)doneSize);
                childHolder.downloadSize.setText(conversionSize(doneSize) + "/" + conversionSize(totalSize));
                if(downSpeed == 0) {
                    childHolder.downloadSpeed.setText("0k/s");
                } else {
                    childHolder.downloadSpeed.setText(conversionSize(downSpeed) + "/s");
                }
                childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
                
                // The live sizes are copied into the item, so the row keeps its last values once
                // setLength moves on to another courseware.
                getChild(groupPosition, childPosition).setCoursewareTotal(totalSize);
                getChild(groupPosition, childPosition).setDoneSize(doneSize);
                
                childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);
            } else {
                childHolder.errorReasonText.setVisibility(View.GONE);
                childHolder.emptyCoursewareName.setVisibility(View.GONE);
                childHolder.coursewareName.setVisibility(View.VISIBLE);
                childHolder.downloadBar.setVisibility(View.VISIBLE);
                childHolder.downloadSize.setVisibility(View.VISIBLE);
                childHolder.downloadSpeed.setVisibility(View.VISIBLE);
                childHolder.downloadBar.setMax((int)getChild(groupPosition, childPosition).getCoursewareTotal());
                childHolder.downloadBar.setProgress((int)getChild(groupPosition, childPosition).getDoneSize());
                childHolder.downloadSize.
                  setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + 
                          "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
                childHolder.downloadSpeed.setText("0k/s");
                childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
                childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);
            }
            break;

        case 1:
            childHolder.errorReasonText.setVisibility(View.GONE);
            childHolder.emptyCoursewareName.setVisibility(View.GONE);
            childHolder.coursewareName.setVisibility(View.VISIBLE);
            childHolder.downloadBar.setVisibility(View.VISIBLE);
            
            // An unknown total of 0 or less hides the size and label with INVISIBLE, which keeps
            // their layout space rather than collapsing it.
            if(getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
                childHolder.downloadSize.setVisibility(View.VISIBLE);
                childHolder.downloadSpeed.setVisibility(View.VISIBLE);
            } else {
                childHolder.downloadSize.setVisibility(View.INVISIBLE);
                childHolder.downloadSpeed.setVisibility(View.INVISIBLE);
            }
            
            childHolder.downloadBar.setMax((int)getChild(groupPosition, childPosition).getCoursewareTotal());
            childHolder.downloadBar.setProgress((int)getChild(groupPosition, childPosition).getDoneSize());
            childHolder.downloadSize.
              setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + 
                      "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
            childHolder.downloadSpeed.setText("等待下载");
            childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
            childHolder.downloadButton.setBackgroundResource(R.drawable.download_wait);
            break;

        case 2:
            childHolder.errorReasonText.setVisibility(View.GONE);
            childHolder.emptyCoursewareName.setVisibility(View.GONE);
            childHolder.coursewareName.setVisibility(View.VISIBLE);
            childHolder.downloadBar.setVisibility(View.VISIBLE);
            if(getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
                childHolder.downloadSize.setVisibility(View.VISIBLE);
                childHolder.downloadSpeed.setVisibility(View.VISIBLE);
            } else {
                childHolder.downloadSize.setVisibility(View.INVISIBLE);
                childHolder.downloadSpeed.setVisibility(View.INVISIBLE);
            }
            childHolder.downloadBar.setMax((int)getChild(groupPosition, childPosition).getCoursewareTotal());
            childHolder.downloadBar.setProgress((int)getChild(groupPosition, childPosition).getDoneSize());
            childHolder.downloadSize.
              setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + 
                      "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
            childHolder.downloadSpeed.setText("暂停下载");
            childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
            childHolder.downloadButton.setBackgroundResource(R.drawable.download_pause);

            break;

        // The error layout swaps in emptyCoursewareName and hides the progress. The text comes
        // from the item's error code; a code outside 1001 to 1011 leaves it empty.
        case 3:
            childHolder.emptyCoursewareName.setVisibility(View.VISIBLE);
            childHolder.errorReasonText.setVisibility(View.VISIBLE);
            childHolder.coursewareName.setVisibility(View.GONE);
            childHolder.downloadBar.setVisibility(View.GONE);
            childHolder.downloadSize.setVisibility(View.GONE);
            childHolder.downloadSpeed.setVisibility(View.GONE);
            
            String errorReason = "";
            switch (getChild(groupPosition, childPosition).getErrorCode()) {
            case 1001:
                errorReason = "网络异常";
                break;
            case 1002:
                errorReason = "取地址失败";
                break;
            case 1003:
                errorReason = "服务器异常";
                break;
            case 1004:
                errorReason = "空间不足";
                break;
            case 1005:
                errorReason = "未知错误";
                break;
            case 1006:
                errorReason = "没有权限";
                break;
            case 1007:
                errorReason = "课件不存在";
                break;
            case 1008:
                errorReason = "课件转换中";
                break;
            case 1009:
                errorReason = "转换失败";
                break;
            case 1010:
                errorReason = "文件不存在";
                break;
            case 1011:
                errorReason = "文件损坏";
                break;
            }
            childHolder.errorReasonText.setText(errorReason);
            childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
            childHolder.downloadButton.setBackgroundResource(R.drawable.download_error);
            break;

        case 4:
            childHolder.emptyCoursewareName.setVisibility(View.GONE);
            childHolder.coursewareName.setVisibility(View.VISIBLE);
            childHolder.errorReasonText.setVisibility(View.VISIBLE);
            childHolder.downloadBar.setVisibility(View.VISIBLE);
            childHolder.downloadSpeed.setVisibility(View.VISIBLE);
            childHolder.downloadSize.setVisibility(View.VISIBLE);
            childHolder.downloadSpeed.setText("下载完成");
            // A finished row reads its status 4 record from the database on every bind. That
            // record supplies the size only when the in-memory total is 0.
            DownloadItem downloadItem = getChild(groupPosition, childPosition);
            DownloadItem item = dao.getDownLoadItem(downloadItem.getAccountid() + "", 
                    downloadItem.getCoursewareId()+"", "4");
            childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
            String total_str;
            long total_long = getChild(groupPosition, childPosition).getCoursewareTotal();
            // The bar is filled to its maximum, and the size reads total/total, for example
            // 2.00M/2.00M.
            if(total_long != 0) {
                total_str = conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal());
                childHolder.downloadBar.setMax((int)getChild(groupPosition, childPosition).getCoursewareTotal());
                childHolder.downloadBar.setProgress((int)getChild(groupPosition, childPosition).getCoursewareTotal());
            } else {
                // 列表中总大小为0时，使用数据库中记录的大小
                total_str = conversionSize(item.getCoursewareTotal());
                childHolder.downloadBar.setMax((int)item.getCoursewareTotal());
                childHolder.downloadBar.setProgress((int)item.getCoursewareTotal());
            }
            childHolder.downloadSize.setText(total_str + "/" + total_str);
            childHolder.downloadButton.setBackgroundResource(R.drawable.studyrecord_play);
            childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
            // A negative play count means no limit. Zero is shown in red as used up, and a
            // positive count is shown as the number followed by a unit text.
            if (getChild(groupPosition, childPosition).getAuthorizeNumber() < 0 ) {
                childHolder.errorReasonText.setText("无限次"); 
            } else if(getChild(groupPosition, childPosition).getAuthorizeNumber() == 0) {
                childHolder.errorReasonText.setText("授权数用尽");
                childHolder.errorReasonText.
                                        setTextColor(mContext.getResources().getColor(R.color.red_color));
            } else {
                childHolder.errorReasonText.setText(getChild(groupPosition, childPosition).getAuthorizeNumber() + "次");
            }
            
            break;

        // Drawing a status 5 row also sets appContext.errorCode to -1, so this side effect happens
        // on bind, not on a click.
        case 5:
            childHolder.emptyCoursewareName.setVisibility(View.GONE);
            childHolder.errorReasonText.setVisibility(View.VISIBLE);
            childHolder.coursewareName.setVisibility(View.VISIBLE);
            childHolder.downloadBar.setVisibility(View.VISIBLE);
            childHolder.downloadSize.setVisibility(View.VISIBLE);
            childHolder.downloadSpeed.setVisibility(View.VISIBLE);
            childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
            childHolder.errorReasonText.setText("无网络");
            childHolder.downloadSpeed.setText("0k/s");
            childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
            childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);
            appContext.errorCode = -1;
            break;
        }
    }
    
    /**
     * Handles a tap on a child row. In selection mode it flips the checkbox found in the tapped
     * view and adds or removes the item in deleteQueue to match; nothing is redrawn because the
     * tapped view already shows the change. Otherwise it acts on the item's download status.
     */
    private void onClickMonitor(final int groupPosition, final int childPosition,
            View convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayCheckBox) {
                    CheckBox deleteCheckbox = 
                            (CheckBox) v.findViewById(R.id.delete_checkbox);
                    if(deleteCheckbox.isChecked()){  
                        deleteCheckbox.setChecked(false);
                        deleteCheckbox.
                                       setBackgroundResource(R.drawable.download_unchecked);  
                        appContext.deleteQueue.remove
                                    (getChild(groupPosition, childPosition));
                    }else{  
                        deleteCheckbox.setChecked(true); 
                        deleteCheckbox.
                                       setBackgroundResource(R.drawable.download_checked);
                        appContext.deleteQueue.add
                                    (getChild(groupPosition, childPosition));
                    }  
                } else {
                    final DownloadItem downloadItem = getChild(groupPosition, childPosition);
                    final Button downloadButton = (Button) v.findViewById(R.id.download_btn);
                    AppLog.d(TAG, "click:Status = " + downloadItem.getDownloadStatu());
                    
                    switch (downloadItem.getDownloadStatu()) {
                    // Pausing a running download saves status 2 and the paused position in both
                    // the database and the item before Downloader is told to pause. All rows then
                    // redraw, and this one appears in the paused layout.
                    case 0 :
                        downloadButton.setBackgroundResource(R.drawable.download_pause);
                        // Stores the adapter-wide doneSize as this item's paused position when
                        // coursewareId names this item; otherwise the item's own done size is kept.
                        long pausedSize = coursewareId == downloadItem.getCoursewareId()
                                ? doneSize : downloadItem.getDoneSize();
                        dao.updataStatu(downloadItem.getAccountid() + "", 
                                downloadItem.getCoursewareId()+"",2);
                        dao.updataDoneSize(downloadItem.getAccountid() + "", 
                                downloadItem.getCoursewareId()+"", pausedSize);
                        downloadItem.setDownloadStatu(2);
                        downloadItem.setDoneSize(pausedSize);
                        Downloader.getInstance().pauseDownload(downloadItem.getCoursewareId());

                        notifyDataSetChanged();
                        
                        break;
                    // A queued item is marked paused only in the database and in memory. No
                    // Downloader or service call is made and nothing is redrawn, so only the
                    // button image changes until the next bind.
                    case 1 :
                        downloadButton.setBackgroundResource(R.drawable.download_pause);
                        dao.updataStatu(downloadItem.getAccountid() + "", 
                                downloadItem.getCoursewareId()+"",2);
                        downloadItem.setDownloadStatu(2); 
                        break;
                    // Resuming a paused item: with no network a tip is shown and nothing changes.
                    // On network state 1, which the prompt text treats as a mobile connection, a
                    // confirm dialog comes first unless the netStatus preference is on, and its OK
                    // starts DownloadService with forcedDown true. Any other state, or state 1
                    // with netStatus on, resumes at once without that extra.
                    case 2:
                        if (UIUtils.getNetState() == 0) {
                            ToastUtils.makeTip(mContext, "当前无网络，无法继续下载", 
                                    0, false);
                        } else if (UIUtils.getNetState() == 1) {
                            if(!SpUtils.getInstance(mContext).get("netStatus", false)) {
                                final DialogUtils dialogUtils = 
                                        new DialogUtils(mContext,R.style.dialog_user);
                                dialogUtils.setDialog_ok("继续下载");
                                dialogUtils.setDialog_cancel("停止下载");
                                dialogUtils.setDialog_text("当前为2G/3G/4G网络，继续下载将消耗手机流量");
                                dialogUtils.setOnCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogUtils.dismiss();
                                    }
                                });
                                dialogUtils.setOnOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.loading(mContext, "正在加载中");
                                        // The adapter-wide speed and sizes are seeded from the
                                        // item so the live row starts at its saved position; the
                                        // item is then stored as status 1 and DownloadService is
                                        // started.
                                        downSpeed = 0;
                                        doneSize = downloadItem.getDoneSize();
                                        totalSize = downloadItem.getCoursewareTotal();
                                        downloadButton.setBackgroundResource(R.drawable.download_wait);
                                        dao.updataStatu(downloadItem.getAccountid() + "", 
                                                downloadItem.getCoursewareId()+"",1);  
                                        downloadItem.setDownloadStatu(1);
                                        Intent intent_suspend = 
                                                new Intent(mContext, DownloadService.class);
                                        intent_suspend.putExtra("forcedDown", true);
                                        mContext.startService(intent_suspend);
                                        dialogUtils.dismiss();
                                    }
                                });
                                dialogUtils.show();
                            } else {
                                DialogUtils.loading(mContext, "正在加载中");
                                downSpeed = 0;
                                doneSize = downloadItem.getDoneSize();
                                totalSize = downloadItem.getCoursewareTotal();
                                downloadButton.setBackgroundResource(R.drawable.download_wait);
                                dao.updataStatu(downloadItem.getAccountid() + "", 
                                        downloadItem.getCoursewareId()+"",1);  
                                downloadItem.setDownloadStatu(1);
                                Intent intent_suspend = new Intent(mContext, DownloadService.class);
                                mContext.startService(intent_suspend);
                            }
                        } else {
                            DialogUtils.loading(mContext, "正在加载中");
                            downSpeed = 0;
                            doneSize = downloadItem.getDoneSize();
                            totalSize = downloadItem.getCoursewareTotal();
                            downloadButton.setBackgroundResource(R.drawable.download_wait);
                            dao.updataStatu(downloadItem.getAccountid() + "", 
                                    downloadItem.getCoursewareId()+"",1);  
                            downloadItem.setDownloadStatu(1);
                            Intent intent_suspend = new Intent(mContext, DownloadService.class);
                            mContext.startService(intent_suspend);
                        }
                        break;
                    // Playing a finished item first checks the file on disk; checkFileCondition
                    // shows a loading dialog and leaves it up when the check passes. A paid course
                    // with no network gets a dialog that offers system settings, and closing that
                    // dialog by either button also closes the loading dialog. A free course, or
                    // any course with a network, goes on to readyPlay, with courseType stored
                    // first.
                    case 4:
                        if(checkFileCondition(groupPosition, childPosition)){
                            if (!getGroup(groupPosition).isFree() && !UIUtils.isNetworkAvailable()) {
                                final DialogUtils dialogUtils = new DialogUtils(mContext,R.style.dialog_user);
                                dialogUtils.setDialog_ok("网络设置");
                                dialogUtils.setDialog_cancel("取消播放");
                                dialogUtils.setDialog_text("已下载课程播放需要联网验证观看权限\n仅需消耗很少流量，运营商网络也不怕\n您目前无网络");
                                dialogUtils.setOnCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogUtils.dismiss();
                                    }
                                });
                                dialogUtils.setOnOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent;
                                        // SDK level 10 and above open the general settings screen;
                                        // below that, the wireless settings activity is named
                                        // directly.
                                        if(Build.VERSION.SDK_INT >= 10){  
                                            intent = new Intent("android.settings.SETTINGS");
                                        }else{  
                                            intent = new Intent();  
                                            intent.setClassName("com.android.settings",
                                                    "com.android.settings.WirelessSettings");
                                        }  
                                        mContext.startActivity(intent);
                                        dialogUtils.dismiss();
                                    }
                                });
                                dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        DialogUtils.dismissLoading();
                                    }
                                });
                                dialogUtils.show();
                            } else {
                                courseType = getGroup(groupPosition).getCourseType();
                                readyPlay(groupPosition, childPosition);
                            }
                        }
                        break;
                    // Retrying a failed item follows the same network rules as resuming. The
                    // confirmed path on a mobile connection also sets the error code to -1 in both
                    // the database and the item.
                    case 3:
                        if (UIUtils.getNetState() == 0) {
                            ToastUtils.makeTip(mContext, "当前无网络，无法重新下载",
                                    0, false);
                        } else if(UIUtils.getNetState() == 1) {
                            if(!SpUtils.getInstance(mContext).get("netStatus", false)) {
                                final DialogUtils dialogUtils = 
                                        new DialogUtils(mContext,R.style.dialog_user);
                                dialogUtils.setDialog_ok("继续下载");
                                dialogUtils.setDialog_cancel("停止下载");
                                dialogUtils.setDialog_text("当前为2G/3G/4G网络，继续下载将消耗手机流量");
                                dialogUtils.setOnCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogUtils.dismiss();
                                    }
                                });
                                dialogUtils.setOnOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.loading(mContext, "正在加载中");
                                        downSpeed = 0;
                                        doneSize = downloadItem.getDoneSize();
                                        totalSize = downloadItem.getCoursewareTotal();
                                        downloadButton.setBackgroundResource(R.drawable.download_wait);
                                        dao.updataStatu(downloadItem.getAccountid() + "", 
                                                downloadItem.getCoursewareId()+"", 1);
                                        dao.updataErrorCode(downloadItem.getAccountid() + "", 
                                                downloadItem.getCoursewareId()+"", -1);
                                        downloadItem.setDownloadStatu(1);
                                        downloadItem.setErrorCode(-1); 
                                        Intent intent_fail = 
                                                new Intent(mContext, DownloadService.class);
                                        intent_fail.putExtra("forcedDown", true);
                                        mContext.startService(intent_fail);
                                        dialogUtils.dismiss();
                                    }
                                });
                                dialogUtils.show();
                            } else {
                                DialogUtils.loading(mContext, "正在加载中");
                                downSpeed = 0;
                                doneSize = downloadItem.getDoneSize();
                                totalSize = downloadItem.getCoursewareTotal();
                                downloadButton.setBackgroundResource(R.drawable.download_wait);
                                dao.updataStatu(downloadItem.getAccountid() + "", 
                                        downloadItem.getCoursewareId()+"", 1);
                                downloadItem.setDownloadStatu(1);
                                Intent intent_fail = new Intent(mContext, DownloadService.class);
                                mContext.startService(intent_fail);
                            }
                        } else {
                            DialogUtils.loading(mContext, "正在加载中");
                            downSpeed = 0;
                            doneSize = downloadItem.getDoneSize();
                            totalSize = downloadItem.getCoursewareTotal();
                            downloadButton.setBackgroundResource(R.drawable.download_wait);
                            dao.updataStatu(downloadItem.getAccountid() + "", 
                                    downloadItem.getCoursewareId()+"", 1);
                            downloadItem.setDownloadStatu(1);
                            Intent intent_fail = new Intent(mContext, DownloadService.class);
                            mContext.startService(intent_fail);
                        }
                        break;
                        
                    // A no-network item only asks appContext to check the download service, and
                    // only when a network is available now. The row is not changed here.
                    case 5:
                        if (UIUtils.isNetworkAvailable()) {
                            appContext.judgeDownloadService(mContext);
                        }
                        break;
                    }
                }
            }
        });
    }
    
    /**
     * Long press on a child asks for confirmation before deleting that one courseware. It acts
     * only outside selection mode and always consumes the event.
     */
    private void longClickMonitor(final int groupPosition, final int childPosition,
            View convertView) {
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(!displayCheckBox) {
                    final DialogUtils dialogUtils 
                                = new DialogUtils(mContext,R.style.dialog_user);
                    dialogUtils.setDialog_ok("删除");
                    dialogUtils.setDialog_cancel("取消");
                    dialogUtils.setDialog_text("您确定要删除该课件吗？");
                    dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.setOnCancelListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogUtils.dismiss();
                        }
                    });
                    dialogUtils.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // childCount drops by one for the removed row. The course row is
                            // removed only when no coursewares are left in it, and in that case the
                            // course list is reloaded. The courseware list is always reloaded
                            // against the current course list.
                            DownloadItem deleteItem = getChild(groupPosition, childPosition);
                            AppLog.d(TAG, "delete:title = " + deleteItem.getCoursewareTitle());
                            dao.deleteCourseware(deleteItem.getAccountid()+"",
                                    deleteItem.getCoursewareId() + "");
                            File file = new File(deleteItem.getFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                            if (childCount > 0) {
                                childCount--;
                            }
                            if (!dao.hasCoursewareInCourse(deleteItem.getAccountid() + "",
                                    deleteItem.getCourseId() + "")) {
                                dao.deleteCourse(deleteItem.getAccountid()+"",
                                        deleteItem.getCourseId() + "");

                                if (taskList.size() > 0) {
                                    taskList.clear();
                                }
                                taskList.addAll(dao.getCourseInfos(accountid+"",
                                        SpUtils.getInstance(mContext).get("netschoolId", "-1")));
                            }
                            if (itemList.size() > 0) {
                                itemList.clear();
                            }
                            itemList.addAll(dao.getCoursewareInfos(accountid+"", taskList));
                            
                            // 判断课程和课件列表是否都没有数据,都没有则显示空布局
                            if (taskList.size() <= 0 && itemList.size() <= 0) {
                                showEmptyLayout();
                            }

                            notifyDataSetChanged();

                            // The pause comes after the reload, but deleteItem was captured before
                            // it, so its status still reflects the download that was running.
                            if (deleteItem.getDownloadStatu() == 0) {
                                Downloader.getInstance().pauseDownload(deleteItem.getCoursewareId());
                            }
                            
                            dialogUtils.dismiss();
                            
                        }
                    });
                    dialogUtils.show(); 
                }
                return true;
            }
        });
    }

    /**
     * Decides whether a finished file can be played and shows a loading dialog first. A missing
     * file marks the item failed with code 1010. A file that is too short is deleted and marked
     * with code 1011. Both of these paths close the dialog, show a toast and return false; on true
     * the dialog stays up for the next step to close.
     */
    private boolean checkFileCondition(int groupPosition, int childPosition) {
        DialogUtils.loading(mContext, "正在加载中");
        File file = new File(getChild(groupPosition, childPosition).getFilePath());
        if (!file.exists()) {
            DialogUtils.dismissLoading();
            ToastUtils.makeText(mContext, "您下载的文件已经被删除，请重新下载", 0);
            updateErrorInfo(groupPosition, childPosition, 1010);
            return false;
        } else {
            try {
                FileInputStream fis = new FileInputStream(file);
                long localTotal;
                try {
                    localTotal = fis.available();
                } finally {
                    fis.close();
                }
                // The file passes if available() reports at least the stored total minus 100
                // bytes. Example: a total of 10000 needs 9900 or more, so 9950 passes and 9800
                // fails.
                long size = getChild(groupPosition, childPosition).getCoursewareTotal()-100;
                if (localTotal < size) {
                    DialogUtils.dismissLoading();
                    ToastUtils.makeText(mContext, "本地文件损坏，无法播放，请重新下载", 0);
                    file.delete();
                    updateErrorInfo(groupPosition, childPosition, 1011);
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DialogUtils.dismissLoading();
                ToastUtils.makeText(mContext, "本地文件已被删除，请重新下载", 0);
                updateErrorInfo(groupPosition, childPosition, 1010);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "文件读取失败 --- " + e);
            }
            return true;
        }
    }

    /**
     * Stores failed status 3, the given error code and a done size of 0 in the database, copies
     * the status and code into the item, and redraws the list so the row shows the error text for
     * that code.
     */
    private void updateErrorInfo(int groupPosition, int childPosition, int error) {
        dao.updataStatu(getChild(groupPosition, childPosition).getAccountid() + "", 
                getChild(groupPosition, childPosition).getCoursewareId()+"", 3);
        dao.updataErrorCode(getChild(groupPosition, childPosition).getAccountid() + "", 
                getChild(groupPosition, childPosition).getCoursewareId()+"", error);
        dao.updataDoneSize(getChild(groupPosition, childPosition).getAccountid() + "", 
                getChild(groupPosition, childPosition).getCoursewareId()+"",0);
        getChild(groupPosition, childPosition).setDownloadStatu(3);
        getChild(groupPosition, childPosition).setErrorCode(error);
        notifyDataSetChanged();
    }

    /**
     * With a network, the server check runs on the long-running pool from ThreadManager, so no
     * HTTP call happens on the main thread. Without one, message 121 is sent directly and the file
     * plays with whatever player settings the fields already hold.
     */
    private void readyPlay(final int groupPosition, final int childPosition) {
        boolean netWoRkAvailable = UIUtils.isNetworkAvailable(); 
        if (netWoRkAvailable) {
            ThreadManager.getInstance().createLongPool().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppLog.d(TAG, "courseType = " + courseType);
                            claspAuthorized(groupPosition, childPosition, courseType);
                        }
                    });
        } else {
            Message message = Message.obtain();
            message.what = 121;
            message.obj = getChild(groupPosition, childPosition);
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on a worker thread and reports only through handler: 121 to play, 119 with a text when
     * the server refuses, and 118 when the reply is empty or anything throws, including a missing
     * message or success key. The URL carries the courseware id, the course id, the course type
     * and a fixed android source.
     */
    public void claspAuthorized(int groupPosition, int childPosition, String type) {
        String url = UrlHelper.statistic
                + "&id=" + getChild(groupPosition, childPosition).getCoursewareId()
                + "&courseId=" + getChild(groupPosition, childPosition).getCourseId()
                + "&type=" + type
                + "&src=android";

        try {
            String json = HttpHelper.doCookiePost(appContext, url, null);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                String message = jsonObject.getString("message");
                boolean success = jsonObject.getBoolean("success");
                Message msg = Message.obtain();
                // Either the message text success or a true success flag counts as allowed.
                if (message.equals("success") || success == true) {
                    // A logo is kept only when showPlayLogo is true and a path is given; otherwise
                    // showOrgLogo is set to false. When the key is absent the previous value
                    // stays. The path defaults to an empty string and the location to 1.
                    if (!jsonObject.isNull("showPlayLogo")) {
                        showOrgLogo = jsonObject.getBoolean("showPlayLogo");
                        if (showOrgLogo && !jsonObject.isNull("playLogoPath")) {
                            orgLogoUrl = jsonObject.optString("playLogoPath", "");
                            orgLogoLocation = jsonObject.optInt("playLogoLocation", 1);
                        } else {
                            showOrgLogo = false;
                        }
                    }

                    // Once showMarquee is true, the marquee size and colour are required. If
                    // either is missing, the JSON exception reaches the catch and the play ends
                    // with 118.
                    if (!jsonObject.isNull("showMarquee")) {
                        showMarquee = jsonObject.getBoolean("showMarquee");
                        if (showMarquee) {
                            marqueeFontSize = jsonObject.getInt("marqueeFontSize");
                            marqueeColor = jsonObject.getString("marqueeColor");
                        }
                    }

                    // The uuid is empty text when absent and later reaches the player inside the
                    // progress record.
                    Uuid = jsonObject.optString("uuid");
                    
                    // For a paid course the play count is updated synchronously here, so its
                    // refresh message 123 is queued ahead of the play message 121.
                    if(!getGroup(groupPosition).isFree()) {
                        updateAuthority(groupPosition, childPosition);
                    } 

                    msg.what = 121;
                    msg.obj = getChild(groupPosition, childPosition);
                } else {
                    msg.what = 119;
                    // A refusal picks its text: the server's expiry message is replaced by a
                    // repurchase hint, a courseware whose stored count is 0 gets the used-up hint,
                    // and anything else shows the server message as it is.
                    if (message.equals("已过课程有效期！")) {
                        msg.obj = "该课程观看期限已过,请重新购买";
                    } else if(getChild(groupPosition, childPosition).getAuthorizeNumber() == 0){
                        msg.obj = "此课程授权数已用完,请重新购买";
                    } else {
                        msg.obj = message;
                    }
                }
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 118;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 118;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Sends a deduction request for this courseware with timesToDeduct 0 and reads the first entry
     * of deductOperList.list. Its timesLeft goes into the item, and into the database under the
     * returned content id, or under this courseware's id when that is empty; message 123 then
     * redraws the list. A JSON error is printed and not passed on, so the caller still sends 121.
     */
    private void updateAuthority(int groupPosition, int childPosition) {
        try {
            String json = buildJson(getChild(groupPosition, childPosition));
            String url = UrlHelper.batchDeductCourseAuthorityURL+"&authoritiesToDeduct="+ json;
            String info = HttpHelper.doCookiePost(appContext, url, null);
            AppLog.d(TAG, "info = " + info);
            JSONObject jsonObject = new JSONObject(info);
            JSONObject deductOperList = jsonObject.getJSONObject("deductOperList");
            JSONArray jsonArray = deductOperList.getJSONArray("list");
            if(jsonArray.length() > 0) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
                String courseContentId = jsonObject2.getString("courseContentId");
                int timesLeft = jsonObject2.getInt("timesLeft");
                if(StringUtils.isEmpty(courseContentId)) {
                    courseContentId = getChild(groupPosition, childPosition).getCoursewareId() + "";
                }
                getChild(groupPosition, childPosition).setAuthorizeNumber(timesLeft);
                dao.updataTimesLeft(getChild(groupPosition, childPosition).getAccountid() + "",
                        courseContentId, timesLeft);
                handler.sendEmptyMessage(123);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a one-element JSON array for the deduction request. Courses of type sc send the
     * course id as courseSnapshotId with isSnapshot true, and others send it as courseId.
     * courseType must already be set, because the sc check calls equals on it.
     */
    public String buildJson(DownloadItem item) throws JSONException {
        JSONArray json = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        if (courseType.equals("sc")) {
            jsonObj.put("isSnapshot", true);
            jsonObj.put("courseSnapshotId", item.getCourseId());
            jsonObj.put("courseContentId", item.getCoursewareId());
            jsonObj.put("timesToDeduct", 0);
        } else {
            jsonObj.put("isSnapshot", false);
            jsonObj.put("courseId", item.getCourseId());
            jsonObj.put("courseContentId", item.getCoursewareId());
            jsonObj.put("timesToDeduct", 0);
        }
        
        json.put(jsonObj);
        return json.toString();
    }

    /**
     * Built without a Looper, so it runs messages on the thread that created the adapter; that is
     * how results from the worker in claspAuthorized reach views and activities. 121 plays the
     * item, 123 redraws, and 119 and 118 close the loading dialog and show a toast, with a generic
     * text when 119 carries none.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 121:
                DownloadItem downloadItem = (DownloadItem) msg.obj;
                playVideo(downloadItem);
                break;

            case 123:
                notifyDataSetChanged();
                break;
                
            case 119:
                DialogUtils.dismissLoading();
                String toastStr = (String) msg.obj;
                if (!StringUtils.isEmpty(toastStr)) {
                    ToastUtils.makeText(mContext, toastStr, 1); 
                } else {
                    ToastUtils.makeText(mContext, "验证失败，当前用户已下线或授权数已用尽", 1);
                }
                break;
            case 118:
                DialogUtils.dismissLoading();
                ToastUtils.makeText(mContext, "联网验证失败，请稍后重试", 1);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens a finished item. coursewareType 1 goes to PdfUtils.pdfDecode; any other type starts
     * the player with the file path, the title, and the logo and marquee fields from the last
     * server check. The loading dialog is closed here only in the player branch.
     */
    private void playVideo(DownloadItem downloadItem) {
        int contentType = downloadItem.getCoursewareType() ;
        String Path = downloadItem.getFilePath();
        if (contentType == 1) {
            PdfUtils.pdfDecode(mContext, Path, downloadItem, appContext);
        } else {
            Intent intent = new Intent(mContext, IJKPlayerActivity.class);
            intent.putExtra("selected", 0);
            intent.putExtra("url", Path);
            intent.putExtra("video_title", downloadItem.getCoursewareTitle());
            intent.putExtra("orgLogoUrl", orgLogoUrl);
            intent.putExtra("showOrgLogo", showOrgLogo);
            intent.putExtra("orgLogoLocation", orgLogoLocation);
            intent.putExtra("marqueeFontSize", marqueeFontSize);
            intent.putExtra("marqueeColor", marqueeColor);
            intent.putExtra("showMarquee", showMarquee);

            // The progress record given to the player uses the stored course type, or nc when none
            // was stored, and the server uuid, or the literal text null when none came back.
            SyncCourceProgress courceProgress = new SyncCourceProgress();
            if (!TextUtils.isEmpty(courseType)) {
                courceProgress.setId(downloadItem.getCoursewareId());
                courceProgress.setIsPdf("false");
                courceProgress.setType(courseType);
            } else {
                courceProgress.setId(downloadItem.getCoursewareId());
                courceProgress.setIsPdf("false");
                courceProgress.setType("nc");
            }
            if (!StringUtils.isEmpty(Uuid)) {
                courceProgress.setUuid(Uuid);
            } else{
                courceProgress.setUuid("null");
            }
            intent.putExtra("aynccourceprogress", courceProgress);

            mContext.startActivity(intent);

            DialogUtils.dismissLoading();
        }
    }
    
}
