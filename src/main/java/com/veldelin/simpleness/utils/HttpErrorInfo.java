/*
 * Maps an exception message to one of the int codes below by its leading class name. Before
 * returning the code, it appends the message to errorinfo.txt under netschool/error on external
 * storage.
 */
package com.veldelin.simpleness.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class HttpErrorInfo {
	public static int CONNECTSUCCESS = 1;//网络正常连接
	public static int CONNECTTIMEOUT = 2;//请求连接超时
	public static int JSONEXCEPTION = 3;//JSON解析错误
	public static int HTTPHOSTCONNECT = 4;//无法连接服务器
	public static int LOGINFAIL = 5;//登录失败
	public static int ErrorInfo(String errormessage){
		// Any message matching no prefix stays CONNECTTIMEOUT, while "org.json.JSONException: bad"
		// gives 3. A null message throws at startsWith.
		int info = CONNECTTIMEOUT;
		if(errormessage.startsWith("org.apache.http.conn.ConnectTimeoutException"))
		{
			info = CONNECTTIMEOUT;
		}
		else if(errormessage.startsWith("org.json.JSONException"))
		{
			info = JSONEXCEPTION;
		}
		else if(errormessage.startsWith("org.apache.http.conn.HttpHostConnectException"))
		{
			info = HTTPHOSTCONNECT;
		}
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/netschool/error");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/netschool/error", "errorinfo.txt");
		// Append mode keeps earlier messages. A failed write is swallowed and the code is still
		// returned.
		try {
			FileOutputStream os = new FileOutputStream(file, true);// 以追加方式写入
			os.write(errormessage.getBytes());
			os.close();
		} catch (Exception e) {

		}

		return info;
	}
}
