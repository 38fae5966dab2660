/*
 * Lets the user pick a region in up to three levels (province, city and area) and returns the
 * final name to the caller as the activity result. The adapter's flag records which level is on
 * screen. Each tap fetches the next level on the thread pool into the shared data field. mHandler
 * then copies it, on the main thread, into that level's cache and into addressData. An empty next
 * level ends the pick with the tapped name, and the back control steps up one level using the
 * caches.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.adapter.AddressAdapter;
import com.veldelin.simpleness.entity.Address;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.tbtifen2016.R;

import java.util.ArrayList;

/**
 * 
 * 选择地址
 */
public class AddressActivity extends BaseActivity {
	private ListView addressList;
	private TextView txtName,back_level;
	private AddressAdapter addressAdapter;
	private ArrayList<Address> data;
	/**
	 * The adapter's backing list; only its contents are swapped (clear plus addAll), never the
	 * reference, so notifyDataSetChanged shows the new level.
	 */
	private ArrayList<Address> addressData = new ArrayList<Address>();
	private ArrayList<Address> proviceData = new ArrayList<Address>();
	private ArrayList<Address> cityData = new ArrayList<Address>();
	private ArrayList<Address> areaDara = new ArrayList<Address>();
	private final int getAddressInfo = 1;
	private int txtpostion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		// The caller's position is echoed back in the result; it is -1 when the extra is absent.
		txtpostion = getIntent().getIntExtra("position", -1);
		iniView();
		initData();
	}

	private void iniView() {
		addressList = (ListView) findViewById(R.id.list);
		txtName = (TextView) findViewById(R.id.title);
		back_level = (TextView) findViewById(R.id.drawable_left);
		addressAdapter = new AddressAdapter(AddressActivity.this, addressData);
		addressList.setAdapter(addressAdapter);
	}

	private void initData() {
		txtName.setText("选择地区");
		// proviceData starts empty in every new instance, so on creation the else branch runs and
		// the province list is requested.
		if (proviceData != null && proviceData.size() > 0) {
			addressData.clear();
			addressData.addAll(proviceData);
			addressAdapter.setFlag(1);
			addressAdapter.notifyDataSetChanged();
		} else {
			requesAddress(1,"","");
		}

		// 选择地址
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A level 1 tap loads cities for the province id and a level 2 tap loads areas for
				// the city id; at level 3 the tapped name is the result.
				if (1 == addressAdapter.getFlag()) {
					txtName.setText(addressData.get(position).name);
					requesAddress(2, addressData.get(position).id, addressData.get(position).name);
				} else if (2 == addressAdapter.getFlag()) {
					txtName.setText(addressData.get(position).name);
					requesAddress(3, addressData.get(position).id, addressData.get(position).name);
				} else {
					getSelectAddress(addressData.get(position).name);
				}
			}
		});
		
		back_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from level 2 restores the cached provinces and from level 3 the cached
				// cities, with no new request; from level 1 it closes the picker.
				if (1 == addressAdapter.getFlag()) {
					finish();
				}else if (2 == addressAdapter.getFlag()) {
					addressData.clear();
					addressData.addAll(proviceData);
					txtName.setText("选择地区");
					addressAdapter.setFlag(1);
					addressAdapter.notifyDataSetChanged();
				}else {
					addressData.clear();
					addressData.addAll(cityData);
					txtName.setText("选择地区");
					addressAdapter.setFlag(2);
					addressAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case getAddressInfo:
				Bundle b = msg.getData();
				if (b != null) {
					int flag = b.getInt("flag");
					String address = b.getString("address");
					// A null or empty list means there is no deeper level, so the tapped name is
					// returned; a request that returned null reaches here the same way.
					if (data != null && data.size()>0) {
						if (1 == flag) {
							proviceData.clear();
							proviceData.addAll(data);
							addressAdapter.setFlag(1);
						}else if (2 == flag) {
							cityData.clear();
							cityData.addAll(data);
							addressAdapter.setFlag(2);
						}else {
							areaDara.clear();
							areaDara.addAll(data);
							addressAdapter.setFlag(3);
						}
						addressData.clear();
						addressData.addAll(data);
						addressAdapter.notifyDataSetChanged(); 
					}else {
						// 没有下一级地区时直接返回所选地址
						getSelectAddress(address);
					}
				}
				// The loading dialog opened in requesAddress is dismissed only if it is still
				// showing.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				break;

			default:
				break;
			}
		}
	};

	private void getSelectAddress(String address) {
		Intent intent = new Intent(AddressActivity.this,PerfectInfoActivity.class);
		intent.putExtra("position", txtpostion);
		intent.putExtra("selectinfo",address);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// 请求省和市
	private void requesAddress(final int flag,String id,final String address) {
		String url;
		// Flag 1 fetches provinces and ignores id; flags 2 and 3 both use the city URL with the
		// parent id.
		if (1 == flag) {
			url = UrlHelper.getProvinceUrl;
		}else {
			url = UrlHelper.getCityUrl(id);
		}
		DialogUtils.loading(AddressActivity.this, "正在加载");
		final String finalUrl = url;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpHelper.doCookieGet(AddressActivity.this, finalUrl);
				// data is emptied before the fetch, so a null result reaches the handler as null
				// or an empty list rather than as the previous level.
				if (data != null && data.size() > 0) {
					data.clear();
				}
				if (result!=null) {
					data = JsonParse.getAddress(result,flag);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", flag);
				bundle.putString("address", address);
				msg.setData(bundle);
				msg.what = getAddressInfo;
				mHandler.sendMessage(msg);
			}
		});
	}

}
