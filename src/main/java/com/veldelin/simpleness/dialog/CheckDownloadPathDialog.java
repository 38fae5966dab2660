/*
 * A dialog that lets the user pick where downloads are stored. The first entry from SDPathUtil
 * fills the phone row and the second fills the SD row. Each row shows its used space as a bar out
 * of 1000 and its sizes as text. The choice already saved under "downloadPathName" decides which
 * row starts highlighted. Tapping a row saves that entry's type and path through SpUtils and
 * closes the dialog.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SDPath;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.view.myProgressBar;
import com.veldelin.tbtifen2016.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class CheckDownloadPathDialog extends Dialog implements View.OnClickListener {
	View m_view;
	LinearLayout m_dialog_bottom_viewgroup;
	TextView m_text;
	private TextView tv_phone;
	private TextView tv_sd;
	private Context context;
	private ImageView iv_phone;
	private ImageView iv_sd;
	/**
	 * Index 0 feeds the phone row and index 1 feeds the SD row; the click handlers read the same
	 * indices.
	 */
	private LinkedList<SDPath> sdList;
	private File[] files;

	public CheckDownloadPathDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public CheckDownloadPathDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initUI();
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(context);
		m_view = inflater.inflate(R.layout.setting_downloadpath, null);
		myProgressBar pb_phone = (myProgressBar) m_view.findViewById(R.id.pb_phone);
		myProgressBar pb_sd = (myProgressBar) m_view.findViewById(R.id.pb_sd);
		tv_phone = (TextView) m_view.findViewById(R.id.tv_phone);
		tv_sd = (TextView) m_view.findViewById(R.id.tv_sd);
		LinearLayout ll_phone = (LinearLayout) m_view.findViewById(R.id.ll_phone);
		LinearLayout ll_sd = (LinearLayout) m_view.findViewById(R.id.ll_sd);
		iv_phone = (ImageView) m_view.findViewById(R.id.iv_phone);
		iv_sd = (ImageView) m_view.findViewById(R.id.iv_sd);
		ll_sd.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		try {
			// Any exception in this block falls through to the default-storage fallback below. An
			// empty list also ends up there, because it is not of size 1 and sdList.get(0) then
			// throws.
			sdList = SDPathUtil.getInstance(context).getSDPaths();
			if (sdList.size() == 1) {
				ll_sd.setVisibility(View.GONE);
				tv_phone.setTextColor(context.getResources().getColor(R.color.theme_blue));
			} else {
				String pathName = SpUtils.getInstance(context).get("downloadPathName", "");
				// A saved name that does not match the first entry selects the SD row. This
				// includes the empty default when nothing has been saved yet.
				if (pathName.equals(sdList.get(0).getPathType())) {
					tv_phone.setTextColor(context.getResources().getColor(R.color.theme_blue));
					iv_sd.setVisibility(View.INVISIBLE);
					iv_phone.setVisibility(View.VISIBLE);
				} else {
					tv_sd.setTextColor(context.getResources().getColor(R.color.theme_blue));
					iv_sd.setVisibility(View.VISIBLE);
					iv_phone.setVisibility(View.INVISIBLE);
				}
			}
			for (int i = 0; i < sdList.size(); i++) {
				if (i == 0) {
					tv_phone.setText(sdList.get(i).getPathType());
					// The used share is scaled to thousandths. For example, a volume of 1000 with
					// 250 available gives 750/1000*1000 = 750. A volume of 0 with 0 available
					// gives NaN, which the int cast turns into 0.
					int progress = (int) (((double) (sdList.get(i).getVolume() - sdList.get(i).getAvailableCapacity()) / (double) sdList
							.get(i).getVolume()) * 1000);
					int max = 1000;
					String maxstr = FormetFileSize(sdList.get(i).getVolume());
					String progstr = FormetFileSize(sdList.get(i).getAvailableCapacity());
					System.out.println(sdList.get(i).getAvailableCapacity() + "_________" + sdList.get(i).getVolume());
					pb_phone.setText("总容量" + maxstr + ", " + "可用空间" + progstr);
					System.out.println("_________" + progress);
					pb_phone.setProgress(progress);
					pb_phone.setMax(max);
				} else {
					tv_sd.setText(sdList.get(i).getPathType());
					int progress = (int) (((double) (sdList.get(i).getVolume() - sdList.get(i).getAvailableCapacity()) / (double) sdList
							.get(i).getVolume()) * 1000);
					int max = 1000;
					String maxstr = FormetFileSize(sdList.get(i).getVolume());
					String progstr = FormetFileSize(sdList.get(i).getAvailableCapacity());
					pb_sd.setText("总容量" + maxstr + ", " + "可用空间" + progstr);
					pb_sd.setProgress(progress);
					pb_sd.setMax(max);
				}
			}
		} catch (Exception e) {
			// The fallback hides the SD row with INVISIBLE, which keeps its space in the layout.
			// It also writes a default name and path, so later readers of these keys get a value.
			e.printStackTrace();
			tv_phone.setText("默认存储空间");
			ll_sd.setVisibility(View.INVISIBLE);
			SpUtils.getInstance(context).put("downloadPathName", "默认存储空间");
			SpUtils.getInstance(context).put("downloadPath", "/mnt/sdcard");// 防止出现异常时路径为空,设置一个初始值
		}
		setContentView(m_view);
	}

	/**
	 * The input is divided by 1024 and tagged "M" when it is below 1048576; otherwise it is
	 * divided by 1048576 and tagged "G". For example, 2097152 gives "2.00G". The "#.00" pattern
	 * prints no leading zero, so 512 gives ".50M".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1048576) + "G";
		}
		return fileSizeString;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_phone:
			iv_sd.setVisibility(View.INVISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
			tv_phone.setTextColor(context.getResources().getColor(R.color.theme_blue));
			tv_sd.setTextColor(Color.parseColor("#000000"));
			try {
				// The phone row always stores the first list entry. If that fails, the same
				// defaults as the setup fallback are stored.
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(0).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(0).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(context).put("downloadPathName", "默认存储空间");
				SpUtils.getInstance(context).put("downloadPath", "/mnt/sdcard");// 防止出现异常时路径为空,设置一个初始值
			}
			dismiss();
			break;
		case R.id.ll_sd:
			iv_sd.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.INVISIBLE);
			tv_sd.setTextColor(context.getResources().getColor(R.color.theme_blue));
			tv_phone.setTextColor(Color.parseColor("#000000"));
			try {
				// The SD row stores the second list entry.
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(1).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(1).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(1).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(1).getPath());
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
