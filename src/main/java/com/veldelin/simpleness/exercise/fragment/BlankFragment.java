/*
 * Shows one fill-in-the-blank question as a ListView: a header with the question HTML and an
 * optional audio control, a per-slot list from BlankAdapter, and a footer with the answer and
 * analysis. Arguments read in onCreateView choose the source (the subject or its child question)
 * and the adapter mode, and select exam-paper behaviour. Audio playback reports back through the
 * handler field, which the PlayerAuto instance is given. Picture answers come back through
 * onActivityResult, which writes into the adapter's blankAnswer array and the shared AppContext
 * answer maps. Non-exam uploads run on ThreadPoolUtil and record their state in
 * appContext.pictureQuestion.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.BlankAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExamSubmitUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.tbtifen2016.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 填空题界面
 */
public class BlankFragment extends Fragment{
    private View completionView;
    private ListView list_exercise;
    private BlankAdapter blankAdapter;
    private Context mContext;

    private HtmlTextView mathView;
    private FrameLayout frame_audio;
    private ProgressBar progress_audio;
    private ImageView img_audio;
    private TextView txt_progress;


    private TextView txt_select_answer;
    private HtmlTextView mathview_answer;
    private HtmlTextView webview_answer_analysis;
    private LinearLayout lne_analysis;
    private ImageView img_play_analysis;
    private TextView txt_analysis;

    private List<AnswerSlot> answerSlotList;
    //小题目
    private ChildQuestion childQuestion;
    private Subject subject;
    //解析
    private String textAnalys;
    private String vieoUrl;
    private VideoMarqueeAnalysis videoMarqueeAnalysis;

    private boolean isBlank;
    private boolean isGeneral;
    private boolean examPaperType;
    private String audioUrl;

    private boolean isPause = false;
    //fragment的加载位置
    private int pagerPosition;
    private int recordId;
    /**
     * Request code matched in onActivityResult for a returned picture.
     */
    public static final int PHOTORESOULT = 3;//相册结果码
    public static final int PHOTOHRAPH = 4;//拍照结果
    /**
     * Slot index of the last returned picture. It is shared with onRequestPermissionsResult, which
     * reopens the camera for this same slot.
     */
    private int position = 0;
    private AppContext appContext;
    private FileUtils fileUtils;
    private DialogUtils dialogUtils;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and footer must be built before getData, because getData writes the question
        // HTML into mathView and may reveal frame_audio. They are added to the list before
        // setAdapter is called.
        completionView = inflater.inflate(R.layout.exercise, container, false);
        mContext = getActivity();
        appContext = (AppContext) mContext.getApplicationContext();
        list_exercise = (ListView)completionView.findViewById(R.id.list_exercise);

        isBlank = getArguments().getBoolean("isBlank");
        pagerPosition = getArguments().getInt("position");
        isGeneral = getArguments().getBoolean("isGeneral");
        subject = (Subject) getArguments().getSerializable("subject");
        examPaperType = getArguments().getBoolean(ConstantUtils.examPaperType);
        recordId = getArguments().getInt("recordId");
        videoMarqueeAnalysis = (VideoMarqueeAnalysis) getArguments().getSerializable("videoMarqueeAnalysis");
        initHeadView();
        initFootView();
        getData();
        // When the shared per-page state for this pager position already marks the analysis as
        // shown, it is rebuilt at once, so a recreated page keeps its revealed answer.
        if(appContext.answerQuestion.get(""+pagerPosition) != null){
            if(appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis) {
                initAnalysis();
            }
        }
        // The adapter's mode argument is 1 for blank questions and 2 otherwise; the same slot list
        // and page position are handed over in both cases.
        if (isBlank) {
            blankAdapter = new BlankAdapter(this, mContext,answerSlotList,1,pagerPosition);
        } else {
            blankAdapter = new BlankAdapter(this, mContext, answerSlotList,2,pagerPosition);
        }
        list_exercise.setAdapter(blankAdapter);
        list_exercise.setSelection(0);
        initListener();
        if(fileUtils != null){
            fileUtils = new FileUtils(getActivity());
        }
        return completionView;
    }
    //获取数据
    private void getData() {
        // For a general question the slots, content and audio come from the child question, and
        // childQuestion stays null otherwise; initAnalysis later uses that null check to pick its
        // source.
        if (isGeneral) { // 大题目
            childQuestion = subject.getChildQuestion();
            answerSlotList = childQuestion.getAnswerList();
            mathView.setHtmlFromString(childQuestion.getContent());
            audioUrl = childQuestion.getAudioUrl();
        } else {
            answerSlotList = subject.getAnswerSlotList();
            mathView.setHtmlFromString(subject.getContent());
            audioUrl = subject.getAudioUrl();
        }
        // The audio control stays in its layout default state unless the URL is non-empty and not
        // the literal text "null".
        if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl)) {
            frame_audio.setVisibility(View.VISIBLE);
        }
    }
    //加载顶部
    private void initHeadView() {
        View headView = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_header,null);
        mathView = (HtmlTextView)headView.findViewById(R.id.webview_question);

        frame_audio = (FrameLayout)headView.findViewById(R.id.frame_audio);
        progress_audio = (ProgressBar) headView.findViewById(R.id.progress_audio);
        img_audio = (ImageView) headView.findViewById(R.id.img_audio);
        txt_progress = (TextView) headView.findViewById(R.id.txt_progress);
        list_exercise.addHeaderView(headView);
    }

    //加载底部
    private void initFootView() {
        View footView = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_footview_analysis,null);
        lne_analysis = (LinearLayout) footView.findViewById(R.id.lne_analysis);
        // The analysis block stays hidden until initAnalysis runs. The button that reveals it is
        // shown only for exam papers.
        lne_analysis.setVisibility(View.GONE);
        mathview_answer = (HtmlTextView) footView.findViewById(R.id.mathview_answer);
        txt_select_answer = (TextView) footView.findViewById(R.id.txt_select_answer);
        txt_select_answer.setVisibility(View.GONE);
        webview_answer_analysis = (HtmlTextView) footView.findViewById(R.id.webview_answer_analysis);
        img_play_analysis = (ImageView)footView.findViewById(R.id.img_play_analysis);

        txt_analysis = (TextView) footView.findViewById(R.id.txt_analysis);
        if (examPaperType) {// 考卷
            txt_analysis.setVisibility(View.VISIBLE);
        } else {
            txt_analysis.setVisibility(View.GONE);
        }
        list_exercise.addFooterView(footView);
    }
    private void initListener(){
        // Revealing the analysis records the flag on this page's entry in answerQuestion when one
        // exists, or else on the global appContext flag. It then refreshes the adapter and scrolls
        // to the last row, which is the footer.
        txt_analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAnalysis();//解析题目设置
                if(appContext.answerQuestion.get(""+pagerPosition) != null){
                    appContext.answerQuestion.get(""+pagerPosition).isShowAnalysis = true;
                }else {
                    appContext.isShowAnalysis = true;
                }
                blankAdapter.notifyDataSetChanged();
                list_exercise.setSelection(list_exercise.getCount() - 1);
            }
        });
        frame_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap, with no player held, creates the player and hands it the audio
                // URL and this fragment's handler, and only when the network is available. Later
                // taps only swap the progress drawable and icon based on the value isPausePlay()
                // returns.
                if(playerAuto == null){
                    if (UIUtils.isNetworkAvailable()){
                        playerAuto = PlayerAuto.getInstance();
                        playerAuto.updateData(mContext,audioUrl,handler);
                    }else {
                        ToastUtils.makeText(mContext,"网络异常，请检查网络！",Toast.LENGTH_LONG);
                    }
                }else {
                    if(playerAuto.isPausePlay()){
                        progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
                        img_audio.setImageResource(R.drawable.onplay_auto_exam);
                    }else {
                        progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
                        img_audio.setImageResource(R.drawable.onpause_auto_exam);
                    }
                }
            }
        });
    }
    //加载解析
    private void initAnalysis() {
        if (isBlank) {
            StringBuilder objectAnswerString = new StringBuilder();
            for (int i = 0; i < answerSlotList.size(); i++) {
                objectAnswerString.append(i+1+"."+answerSlotList.get(i).getSubjectiveAnswer().replace("###", "　")+"</br>");
            }
            mathview_answer.setHtmlFromString(objectAnswerString.toString());
        } else {
            mathview_answer.setHtmlFromString(answerSlotList.get(0).getSubjectiveAnswer().replace("###", "　"));
        }

        if(childQuestion != null){
            textAnalys = childQuestion.getAnalysis();
            vieoUrl = childQuestion.getVideoUrl();
        }else {
            textAnalys = subject.getAnalysis();
            vieoUrl = subject.getVideoUrl();
        }


        // The text analysis view is shown only when the analysis string is non-empty. The video
        // button below is shown only for a non-empty URL that is not "null".
        if(!TextUtils.isEmpty(textAnalys)){
            webview_answer_analysis.setVisibility(View.VISIBLE);
            webview_answer_analysis.setHtmlFromString(textAnalys);
        }else{
            webview_answer_analysis.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(vieoUrl) && !"null".equals(vieoUrl)){
            img_play_analysis.setVisibility(View.VISIBLE);
            img_play_analysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!UIUtils.isNetworkAvailable()){
                        ToastUtils.makeText(mContext,"网络异常，请检查网络！",Toast.LENGTH_LONG);
                    }else {
                        // 视频正在转换
                        Pattern mpattern3 = Pattern.compile("doing");
                        // Both checks are plain substring searches anywhere in the URL, and
                        // "doing" is tested first. A URL that contains both words therefore gets
                        // the in-conversion message.
                        Matcher mmatcher3 = mpattern3.matcher(vieoUrl);
                        boolean doing = mmatcher3.find();
                        // 视频转换失败
                        Pattern mpattern4 = Pattern.compile("done_fail");
                        Matcher mmatcher4 = mpattern4.matcher(vieoUrl);
                        boolean done_fail = mmatcher4.find();

                        if (doing) {
                            ToastUtils.makeText(mContext, "该视频正在转换中", Toast.LENGTH_LONG);
                        } else if (done_fail) {
                            ToastUtils.makeText(mContext, "该视频转换失败，无法播放", Toast.LENGTH_LONG);
                        } else {
                            // When getNetState() returns 1 and the stored "netStatus" preference
                            // is false, the confirmation dialog is shown before playing. With that
                            // preference set, the player opens without a prompt. For any other net
                            // state the player opens with isPrompt set to true.
                            if (UIUtils.getNetState() == 1) {
                                if (!SpUtils.getInstance(getActivity()).
                                        get("netStatus", false)) {
                                    setDialog();
                                } else {
                                    gotoIJKPlayer(false);
                                }
                            } else {
                                gotoIJKPlayer(true);
                            }
                        }
                    }
                }
            });
        }

        lne_analysis.setVisibility(View.VISIBLE);
        // Hiding the reveal button after the analysis is built keeps it from being triggered a
        // second time.
        txt_analysis.setVisibility(View.GONE);
        list_exercise.setClickable(false);
    }

    private void gotoIJKPlayer(boolean isPrompt) {
        // Marquee and logo settings are all read from videoMarqueeAnalysis, so the
        // "videoMarqueeAnalysis" argument must be present for the player to open.
        Intent intent = new Intent(getActivity(), IJKPlayerActivity.class);
        intent.putExtra("url", vieoUrl);
        intent.putExtra("selected", 0);
        intent.putExtra("video_title", "视频解析");
        intent.putExtra("marqueeFontSize", videoMarqueeAnalysis.getMarqueeFontSize());
        intent.putExtra("marqueeColor", videoMarqueeAnalysis.getMarqueeColor());
        intent.putExtra("showMarquee", videoMarqueeAnalysis.isShowMarquee());
        intent.putExtra("orgLogoUrl", videoMarqueeAnalysis.getPlayLogoPath());
        intent.putExtra("showOrgLogo", videoMarqueeAnalysis.isShowPlayLogo());
        intent.putExtra("orgLogoLocation", videoMarqueeAnalysis.getPlayLogoLocation());
        intent.putExtra("isPrompt", isPrompt);
        startActivity(intent);
    }

    /**
     * Receives the messages sent by the player. Each case updates the audio header: the progress
     * drawable, icon, progress value and time text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 997:
                    // Dropping the player reference makes the next tap on the audio control create
                    // a new one. The isAdded check guards getResources, which needs the fragment
                    // to be attached.
                    if(playerAuto != null){
                        playerAuto = null;
                    }
                    if (isAdded()) {
                        progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
                        img_audio.setImageResource(R.drawable.onpause_auto_exam);
                    }
                    break;
                case 998:
                    progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
                    img_audio.setImageResource(R.drawable.onplay_auto_exam);
                    break;
                case 999:
                    // Positions arrive in milliseconds and are cut to whole seconds. For example,
                    // currentPosition 65000 and duration 200000 give 65 and 200. With a max of 100
                    // the bar is set to 100*65/200 = 32 and the text reads "1:05/3:20". Nothing
                    // changes when duration is 0 or less.
                    Bundle bundle = msg.getData();
                    long position = bundle.getLong("currentPosition") / 1000;
                    long duration = bundle.getLong("duration") / 1000;
                    if (duration > 0) {
                        if (position <= duration && position >= 0) {// 若当前播放长度小于音乐总长
                            long pos = progress_audio.getMax() * position / duration;
                            progress_audio.setProgress((int) pos);
                            txt_progress.setText((position / 60) + ":"
                                            + new DecimalFormat("00").format(position % 60) + "/" + duration / 60 + ":"
                                            + new DecimalFormat("00").format(duration % 60)
                            );
                        } else {
                            // A position outside 0..duration resets the bar and shows only the
                            // total time.
                            progress_audio.setProgress(0);
                            txt_progress.setText(
                                    duration/60+":"+new DecimalFormat("00").format(duration % 60)
                            );
                        }

                    }
                    break;
                case 1000:
                    // 播放完毕
                    int duration1 = ((Integer) msg.obj).intValue() / 1000;
                    //更新进度条
                    String postion = (duration1 / 60) + ":"
                            + new DecimalFormat("00").format(duration1 % 60);
                    progress_audio.setProgress(100);
                    txt_progress.setText(postion+"/"+postion);
                    img_audio.setImageResource(R.drawable.onpause_auto_exam);

                    // When the network is unavailable the player reference is dropped here, so the
                    // next tap starts a new player.
                    if(!UIUtils.isNetworkAvailable()){
                        if(playerAuto != null){
                            playerAuto = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    PlayerAuto playerAuto;

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page resets the audio header to its paused look and pauses the player. The
        // reference is then cleared, so returning to the page needs a new tap to start playing
        // again.
        if(playerAuto != null){
            progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
            progress_audio.setProgress(0);
            txt_progress.setText("");
            img_audio.setImageResource(R.drawable.onpause_auto_exam);
            playerAuto.onPause();
            playerAuto = null;
        }
    }
    /**
     * 接收返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTORESOULT) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned path falls back to the adapter's fileName when the result has no
                // "path" extra. The slot index is the text after the last underscore, so "img_2"
                // gives 2; a path that doesn't parse as a number gives slot 0.
                final String pictureNmber = data.getExtras().getString("path", blankAdapter.fileName);
                if (pictureNmber != null){
                    try {
                        position = Integer.parseInt(pictureNmber.substring(pictureNmber.lastIndexOf("_")+1,pictureNmber.length()));
                    }catch (Exception e){
                        position = 0;
                    }
                }

                if (!examPaperType) {
                    // The slot key joins recordId and the slot id. For example, record 12 and slot
                    // 7 give "12_7". The key is stored as the slot's answer in place of the file
                    // path.
                    final String rasId = recordId + "_" + answerSlotList.get(position).getId();
                    blankAdapter.blankAnswer[position] = rasId;

                    if (!UIUtils.isNetworkAvailable()) {
                        ToastUtils.makeText(getActivity(), "网络异常，请检查网络！", Toast.LENGTH_LONG);
                        // This early return also skips the answer-string rebuild and the adapter
                        // refresh below, although blankAnswer was already updated.
                        return;
                    }
                    // The picture is recorded in the pending state before the upload starts. The
                    // worker thread then overwrites it with success or failure depending on the
                    // "success" field of the response.
                    savePictureInfo(rasId,pictureNmber,ConstantUtils.submission);
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String json = ExamSubmitUtils.submitPicture(mContext,pictureNmber, rasId);
                                JSONObject jsonObject = new JSONObject(json);
                                boolean isSuccess = jsonObject.optBoolean("success");
                                if(isSuccess){
                                    savePictureInfo(rasId,pictureNmber,ConstantUtils.submitSuccess);
                                }else {
                                    savePictureInfo(rasId,pictureNmber,ConstantUtils.submitFial);
                                }
                            }catch (Exception e){
                                // A thrown error marks the upload as failed only if an entry for
                                // this key still exists in pictureQuestion.
                                if (appContext.pictureQuestion.get(rasId) != null) {
                                    e.printStackTrace();
                                    savePictureInfo(rasId, pictureNmber, ConstantUtils.submitFial);
                                }
                            }
                        }
                    });

                } else {
                    blankAdapter.blankAnswer[position] = pictureNmber;
                }
                // The shared appContext.answer buffer is cleared and rebuilt from every slot, each
                // followed by ",,,". For example, ["12_7","12_8"] becomes "12_7,,,12_8,,,". It is
                // copied into this page's answerQuestion entry and cleared only when that entry
                // exists; otherwise the text stays in the buffer.
                if (appContext.answer.length() > 0) {
                    appContext.answer.delete(0, appContext.answer.length());
                }
                //定义一个字符创来接收答案
                for (int i = 0; i < blankAdapter.blankAnswer.length; i++) {
                    appContext.answer.append(blankAdapter.blankAnswer[i] + ",,,");
                }
                if (appContext.answerQuestion.get("" + pagerPosition) != null){
                    appContext.answerQuestion.get("" + pagerPosition).answer = appContext.answer.toString();
                    appContext.answer.delete(0, appContext.answer.length());
                }
                blankAdapter.notifyDataSetChanged();
            }
        }
    }

    private void savePictureInfo(String rasId,String path,int submission){
        PictureInfo pictureInfo = new PictureInfo(path,submission);
        appContext.pictureQuestion.put(rasId,pictureInfo);
        // Only final outcomes, those not equal to ConstantUtils.submission, send the
        // picture_submitstate broadcast. The pending state is stored silently.
        if(submission != ConstantUtils.submission){
            Intent intent = new Intent("com.veldelin.simpleness.picture_submitstate");
            appContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the camera permission is granted, the camera is reopened for the slot held in the
        // position field.
        if (requestCode == BlankAdapter.REQUEST_PERMISSION_CAMERA_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                blankAdapter.opCamera(position);
            } else {
                Toast.makeText(getActivity(), "请打开相机权限", Toast.LENGTH_LONG).show();
            }
        }
    }
    private void setDialog() {
        // A new dialog is built on each call. The back key and the cancel button both dismiss it
        // and the loading indicator, and the key listener returns false so the back event is not
        // consumed. Only the OK button goes on to open the player, without a prompt.
        dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
        dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
        dialogUtils.setDialog_ok("播放");
        dialogUtils.setDialog_cancel("取消");
        dialogUtils.setCanceledOnTouchOutside(false);
        dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogUtils.dismiss();
                    DialogUtils.dismissLoading();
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
                gotoIJKPlayer(false);
            }
        });
        if (dialogUtils.isShowing()) {
            dialogUtils.dismiss();
        } else {
            dialogUtils.show();
        }
    }
}
