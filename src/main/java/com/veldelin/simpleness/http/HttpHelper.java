/*
 * Sends the app's HTTP requests with HttpURLConnection, each carrying a user agent built once and
 * cached, and sends the shared session cookie held in AppContext except on the login request.
 * doLoginPost posts credentials, keeps Set-Cookie values from the reply in AppContext.webCookie
 * and rebuilds AppContext.Cookie, which the cookie GET and POST helpers and getRequestParams then
 * send. The string-returning helpers read the whole body through convertStreamToString and give
 * null on timeout, I/O failure or a non-200 status. loginStat reports a login in the background
 * through doCookieGet.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.tbtifen2016.R;
import com.lidroid.xutils.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

	// 获取APP的USER_AGENT
	private static String appUserAgent;

	/**
	 * Builds one slash-separated string from app version name and code, OS version and phone
	 * model, plus fixed markers; every request helper here sends it twice, as user-agent and
	 * asfilter.
	 */
	public static String getUserAgent(Context context) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("SampleCo.NET");

			ua.append("/" + EnvirUtils.getAppVersionName(context) + "_" + EnvirUtils.getAppVersionCode(context));// 客户端版本号
			ua.append("/Android");// 移动平台
			ua.append("/" + EnvirUtils.getPhoneSysVersion(context));// 系统版本
			ua.append("/" + EnvirUtils.getPhoneType(context));// 手机型号
			ua.append("/samplecoapp property=wangxiaoketang ");// 标识网校版本的property
			ua.append("/server_version=4.2.0 ");// 网校服务器应用版本号
			// Read only when the string is first built, so a later change to netSchoolId does not
			// reach the cached value; with netSchoolId 12 the string ends in "/customizedApp=12".
			if (UrlHelper.netSchoolId > 0) {// 只有定制版才设置这个customizedApp字段
				ua.append("/customizedApp=" + UrlHelper.netSchoolId);// 定制版的特殊类型，网校ID
			}
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * Get RequestParams with UserAgent and Cookie
	 * 
	 * @param context
	 * @return
	 */
	public static RequestParams getRequestParams(Context context) {
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("User-Agent", getUserAgent(context));
		requestParams.addHeader("asfilter", getUserAgent(context));
		// AppContext.Cookie is whatever doLoginPost last stored, so this is only meaningful after
		// a login.
		requestParams.addHeader("Cookie", AppContext.Cookie);
		return requestParams;
	}

	/**
	 * 网络Post方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String doCookiePost(Context context, String url, Map<String, String> parmas) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			URL urlcoo = new URL(url);
			conn = (HttpURLConnection) urlcoo.openConnection();
			conn.setRequestProperty("user-agent", getUserAgent(context));
			conn.setRequestProperty("asfilter", getUserAgent(context));
			conn.setRequestProperty("Referer", "http://www.host.example/login.do");
			conn.setRequestProperty("Cookie", AppContext.Cookie);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Only a connect timeout is handled here; any other IOException from connect falls
			// through to the outer catch, which also yields null.
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}
			

			// A null map sends no body at all; a map {a="1 2", b=null} becomes "a=1+2&b=null", in
			// the map's own iteration order.
			if (parmas != null) {
				StringBuffer par = new StringBuffer();
				Set<String> keys = parmas.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					String value = parmas.get(key);

					// The separator goes after each pair except the last, so the body never ends
					// in '&'.
					if (i.hasNext()) {
						par.append(encoder(key)).append("=").append(encoder(value)).append("&");
					} else {
						par.append(encoder(key)).append("=").append(encoder(value));
					}

				}
				byte[] bypes = par.toString().getBytes();
				conn.getOutputStream().write(bypes);
			}

			if (conn.getResponseCode() != 200) {
				return null;
			}

			InputStream inputStream = conn.getInputStream();
			result = convertStreamToString(inputStream);

			// The parsed object is discarded; a JSONException is only printed, so a body that is
			// not a JSON object is still returned as read.
			if (result != null) {
				new JSONObject(result);
			}

		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 网络GET方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String doCookieGet(Context context, String url) {

		String result = null;
		HttpURLConnection conn = null;
		try {
			URL urlcoo = new URL(url);
			conn = (HttpURLConnection) urlcoo.openConnection();
			conn.setRequestProperty("user-agent", getUserAgent(context));
			conn.setRequestProperty("asfilter", getUserAgent(context));
			conn.setRequestProperty("Referer", "http://www.host.example/login.do");
			conn.setRequestProperty("Cookie", AppContext.Cookie);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");

			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}

			if (conn.getResponseCode() != 200) {
				return null;
			}

			InputStream inputStream = conn.getInputStream();

			result = convertStreamToString(inputStream);

			if (result != null) {
				new JSONObject(result);
			}

		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 网络GET方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static HttpURLConnection doCookieGetIS(Context context, String url) {

		HttpURLConnection conn = null;
		try {
			URL urlcoo = new URL(url);
			conn = (HttpURLConnection) urlcoo.openConnection();
			conn.setRequestProperty("user-agent", getUserAgent(context));
			conn.setRequestProperty("asfilter", getUserAgent(context));
			conn.setRequestProperty("Referer", "http://www.host.example/login.do");
			conn.setRequestProperty("Cookie", AppContext.Cookie);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");

			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}

			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
			e.printStackTrace();
		}

		return conn;

	}

	/**
	 * 网络GET方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String doCookieGetVideoPath(Context context, String url) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			URL urlcoo = new URL(url);
			conn = (HttpURLConnection) urlcoo.openConnection();
			conn.setRequestProperty("user-agent", getUserAgent(context));
			conn.setRequestProperty("asfilter", getUserAgent(context));
			conn.setRequestProperty("Referer", "http://www.host.example/login.do");
			conn.setRequestProperty("Cookie", AppContext.Cookie);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");

			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}

			if (conn.getResponseCode() != 200) {
				result = "error" + conn.getResponseCode();
				return result;
			}

			InputStream inputStream = conn.getInputStream();

			result = convertStreamToString(inputStream);

			if (result != null) {
				new JSONObject(result);
			}

		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 读取结果
	 * 
	 * @param is
	 * @return
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike the other helpers it sets no cookie, referer or connect timeout, uses a 20-second
	 * read timeout, decodes as UTF-8, and returns an empty string rather than null when anything
	 * fails.
	 */
	public static String doTestCardGet(Context context, String strUrl) {
		Log.e("==doTestCardGet.url==", strUrl);
		String info = "";
		try {
			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(20000);
			con.setRequestProperty("user-agent", getUserAgent(context));
			con.setRequestProperty("asfilter", getUserAgent(context));
			InputStreamReader reader = new InputStreamReader(con.getInputStream(), "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(reader);
			while (true) {
				String inputline = bufferedReader.readLine();
				if (inputline == null)
					break;
				// Lines are joined with no separator, the same as in convertStreamToString.
				info += inputline;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * 网络Post方法
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String doLoginPost(Context context, String url, String username, String md5Password) {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("j_username", username);
		parmas.put("j_password", md5Password);
		parmas.put("ajax", "true");
		parmas.put("src", "android");

		String result = null;
		HttpURLConnection conn = null;
		try {
			URL urlcoo = new URL(url);

			conn = (HttpURLConnection) urlcoo.openConnection();
			conn.setRequestProperty("user-agent", getUserAgent(context));
			conn.setRequestProperty("asfilter", getUserAgent(context));
			conn.setRequestProperty("Referer", "http://www.host.example/login.do");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}

			if (parmas != null) {
				StringBuffer par = new StringBuffer();

				long currentTimeMillis = System.currentTimeMillis();
				// Math.random() * 100 + 1 lies in [1, 101), so the cast gives 1 to 100, and s is
				// the current time in milliseconds plus that small offset, sent first as "s=...&".
				int rand = (int) (Math.random() * 100 + 1);
				long s = currentTimeMillis + rand;

				par.append("s=").append(s).append("&");
				Iterator<String> i = parmas.keySet().iterator();
				while (i.hasNext()) {
					String key = i.next();
					String value = parmas.get(key);

					if (i.hasNext()) {
						par.append(encoder(key)).append("=").append(encoder(value)).append("&");
					} else {
						par.append(encoder(key)).append("=").append(encoder(value));
					}

				}
				byte[] bytes = par.toString().getBytes();
				conn.getOutputStream().write(bytes);
			}

			if (conn.getResponseCode() != 200) {
				return null;
			}

			/** 获取返回的Cookie并保存到本地 */

			Map<String, List<String>> map = conn.getHeaderFields();

			// Entries are only ever added here, so a second login appends to the list kept from
			// earlier logins.
			if(AppContext.webCookie == null){
				AppContext.webCookie = new ArrayList<>();
			}
			
			// Each JSESSIONID, MASUSS or AUSS cookie is stored whole, keyed by its Domain
			// attribute, or by the default domain when it has none.
			List<String> coolist = map.get("Set-Cookie");
			for(int k = 0; coolist != null && k < coolist.size(); k++){
				// JSESSIONID is tested before MASUSS, and MASUSS before AUSS, so each header value
				// lands in at most one branch.
				if(coolist.get(k).contains("JSESSIONID=")){
					String[] splits = coolist.get(k).split(";");
					
					String doMain = ".host.example";
					for(int j = 0; j < splits.length; j++){
						if(splits[j].contains("Domain=")){
							// From "; Domain=.x.y" the split gives " Domain=.x.y", and skipping
							// the seven characters of "Domain=" leaves ".x.y"; with several Domain
							// parts the last one wins.
							doMain = splits[j].substring(splits[j].indexOf("Domain=") + 7, splits[j].length());
						}
					}
					
					HashMap<String,String> JSESSIONID = new HashMap<String, String>();
					JSESSIONID.put(doMain, coolist.get(k));
					AppContext.webCookie.add(JSESSIONID);
					
				} else if(coolist.get(k).contains("MASUSS=")){
					
					String[] splits = coolist.get(k).split(";");
					
					String doMain = ".host.example";
					for(int j = 0; j < splits.length; j++){
						if(splits[j].contains("Domain=")){
							doMain = splits[j].substring(splits[j].indexOf("Domain=") + 7, splits[j].length());
						}
					}
					
					HashMap<String,String> MASUSS = new HashMap<String, String>();
					MASUSS.put(doMain, coolist.get(k));
					AppContext.webCookie.add(MASUSS);
					
					
				} else if(coolist.get(k).contains("AUSS=")){
					
					String[] splits = coolist.get(k).split(";");
					
					String doMain = ".host.example";
					for(int j = 0; j < splits.length; j++){
						if(splits[j].contains("Domain=")){
							doMain = splits[j].substring(splits[j].indexOf("Domain=") + 7, splits[j].length());
						}
					}
					
					HashMap<String,String> AUSS = new HashMap<String, String>();
					AUSS.put(doMain, coolist.get(k));
					AppContext.webCookie.add(AUSS);
					
				}
				
			}
			
			Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The header map can hold a null key for the status line, so the key is checked
                // before equals.
                if (key != null && key.equals("Set-Cookie")) {
                    List<String> list = map.get(key);
                    
                    AppLog.d("----------网络拿到的Set-Cookie", "count=" + list.size());
                    
                    String tempCookie = "";    
                    // For values "JSESSIONID=abc; Path=/" and "MASUSS=xyz; Domain=.d" the list
                    // text, without brackets and split on "; ", gives "JSESSIONID=abc", "Path=/,
                    // MASUSS=xyz" and "Domain=.d", so the loop builds "JSESSIONID=abc;MASUSS=xyz".
                    String[] splits = list.toString().replace("[", "").replace("]", "").split("; ");
                    for(int i = 0; i < splits.length; i++){
                    	// Only JSESSIONID and MASUSS go into the request cookie; AUSS is kept in
                    	// webCookie but not here.
                    	if (splits[i].contains("JSESSIONID=")){
                    		tempCookie = tempCookie + (tempCookie.equals("") ? "" : ";") +
                    				splits[i].substring(splits[i].indexOf("JSESSIONID="), splits[i].length());
                    	} else if (splits[i].contains("MASUSS=")) {
                    		tempCookie = tempCookie + (tempCookie.equals("") ? "" : ";") +
                    				splits[i].substring(splits[i].indexOf("MASUSS="), splits[i].length());
                    	}
                    }
                    
                    // Overwrites the shared cookie that every later doCookie call and
                    // getRequestParams sends, even when no matching cookie was found and the
                    // string is empty.
                    AppContext.Cookie = tempCookie;

                    AppLog.d("------存到本地的", "Cookie length=" + tempCookie.length());
                }
            }
            
			// Headers are read before the body, but the stream is still consumed so the returned
			// text can be checked and handed back.
			InputStream inputStream = conn.getInputStream();

			result = convertStreamToString(inputStream);

			if (result != null) {
				new JSONObject(result);
			}

		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	
	/** 登陆统计 */
	public static void loginStat(final Context context, final int accountId){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// Any failure, including a missing package or an encoding error, is caught
					// below and only printed, so a failed report never reaches the caller.
					PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					String versionName = pinfo.versionName; //客户端版本
					String   OS = Build.VERSION.RELEASE;//操作系统
					String   MODEL = Build.MODEL;//型号
					String  appName = context.getResources().getString(R.string.app_name) + "_Android"; //应用名称
					
					String url = UrlHelper.HTTP_HEADER + "appStatistic.do?action=appLoginStatistic&accountId="+ accountId + "&appName=" + encoder(appName)
						+ "&appVersion=" + encoder(versionName) + "&osVersion="+ encoder(OS) +"&remarks="+ encoder(MODEL);
					
					doCookieGet(context, url);
					System.out.println();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Encodes as UTF-8 form text, so a space becomes '+', and turns null into the literal text
	 * "null" instead of failing.
	 */
	private static String encoder(String s) throws UnsupportedEncodingException {
		return s == null ? "null" : URLEncoder.encode(s, "UTF-8");
	}
}
