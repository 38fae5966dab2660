/*
 * Counts down 60 seconds in one-second ticks and drives a button with it. While running, each tick
 * greys and disables the button and shows the seconds left; on finish it turns blue, shows the
 * given end text and is enabled again.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.veldelin.tbtifen2016.R;

/**
 * 类  自定义的倒计时程序
 */
public class CountTimer extends CountDownTimer {

	public static final  int TIME_COUNT=60000;//倒计时总时长（毫秒）

    private String endStrRid;//结束后显示的文字

    private Button btn;//控件
    private Context context;

    /**
     * 参数 1.控件
     *2.文本改变
     * @param btn
     * @param endStrRid
     */
    public CountTimer(Button btn, String endStrRid, Context context){
        // The constructor only sets duration and interval; the caller still has to call start().
        super(TIME_COUNT, 1000);
        this.btn=btn;
        this.endStrRid=endStrRid;
        this.context = context;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        btn.setBackgroundColor(context.getResources().getColor(R.color.blue));
        btn.setText(endStrRid);
        btn.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished){//计时过程显示
        btn.setBackgroundColor(context.getResources().getColor(R.color.deep_gray));
        btn.setEnabled(false);
        // Integer division truncates, so 59,500 ms left shows as 59s.
        btn.setText(millisUntilFinished /1000+"s");
    }

}
