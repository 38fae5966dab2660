/*
 * Screen with one checkbox that restores and saves the "netStatus" preference, the same key
 * MySetActivitty uses. Unlike that screen, a change here only stores the new value and pauses no
 * downloads; the back image closes the screen.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.tbtifen2016.R;

/**
 * 网络设置
 */
public class NetWorkSetActivity extends BaseActivity implements View.OnClickListener{

    private TextView title;
    private CheckBox check_net;
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_networkset);
        title = (TextView) findViewById(R.id.txt_title);
        title.setText("网络设置");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        check_net = (CheckBox) findViewById(R.id.check_net);
        settingNetCheck();
    }

    /**
     * 控制设置按钮的状态
     */
    private void settingNetCheck() {
        // Restored before the listener is attached, so setting the saved value does not write it
        // back.
        check_net.setChecked(SpUtils.getInstance(this).get("netStatus", false));
        check_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SpUtils.getInstance(NetWorkSetActivity.this).put("netStatus",b);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // img_back is the only view registered with this listener, so it is the only case.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }
}
