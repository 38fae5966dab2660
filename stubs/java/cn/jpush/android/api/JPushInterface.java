// Stand-in for JPush's JPushInterface: setting an alias always succeeds (code 0), answered later on another thread.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(0, alias, null);
				}
			}
		}).start();
	}
}
