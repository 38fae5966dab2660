/*
 * Loads drawables off the main thread and hands each one, tagged with its position t, to a
 * listener on the thread whose Looper the Handler was created with. Each request gets its own
 * thread, which blocks on lock while loading is paused by lock() and resumes on unlock(). Images
 * are looked up first in a soft-reference memory cache keyed by URL, then in a disk file named by
 * the URL's MD5 hash, and are downloaded otherwise. Once lock() clears firstLoad, only positions
 * inside setLoadLimit's inclusive range load.
 */
package com.veldelin.simpleness.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 此工具类的作用是异步加载图片
 */
public class ImageLoader {
	private Object lock = new Object();
	private boolean mAllowLoad = true;
	/**
	 * While firstLoad is true, requests load whatever their position; lock() clears it and
	 * restore() sets it again.
	 */
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	//用于发送到主线程的handler，post一个runable
	Handler handler = new Handler();
	
	//使用SoftReference构造下的HashMap
	private HashMap<String, SoftReference<Drawable>> imageCache
		= new HashMap<String, SoftReference<Drawable>>();
	
	//图片加载监听接口
	public interface OnImageLoadListener{
		public void OnImageLoad(Integer t,Drawable drawable);
	}
	
	/**
	 * An inverted range such as (10, 5) is ignored, and the previous limits stay.
	 */
	public void setLoadLimit(int startLoadLimit,int stopLoadLimit){
		if(startLoadLimit > stopLoadLimit){
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}
	
	public void restore(){
		mAllowLoad = true;
		firstLoad = true;
	}
	public void lock(){
		mAllowLoad = false;
		firstLoad = false;
	}
	/**
	 * The flag is set before notifyAll so that woken threads leave their wait loop. firstLoad
	 * stays false, so only in-range positions load after unlocking.
	 */
	public void unlock(){
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener){
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = imageUrl;
		final Integer mt = t;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!mAllowLoad){
					synchronized (lock) {
						try {
							while(!mAllowLoad){
								lock.wait();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(mAllowLoad && firstLoad){
					loadImage(mImageUrl, mt, mListener);
				}
				// With limits 5 and 10, t = 7 loads and t = 12 does not.
				if(mAllowLoad && mt <= mStopLoadLimit && mt >= mStartLoadLimit){
					loadImage(mImageUrl, mt, mListener);
				}
			}
		}).start();
	}
	private void loadImage(final String mImageUrl, final Integer mt,
			final OnImageLoadListener mListener) {
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(mImageUrl);
		}
		if(softReference != null) {
			final Drawable d = softReference.get();
			if(d != null) {
				// mAllowLoad is checked again when the posted task runs, so a lock() in between
				// drops the callback.
				handler.post(new Runnable() {
					public void run() {
						if(mAllowLoad){
							mListener.OnImageLoad(mt, d);
						}
					}
				});
				return;
			}
		}
		try {
			final Drawable d = loadImageFromUrl(mImageUrl);
			if(d != null) {
				synchronized (imageCache) {
					imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
				}
			}
			// A null drawable is still delivered, but only non-null ones are cached. On an
			// exception the trace is printed and the listener is never called.
			handler.post(new Runnable() {
				public void run() {
					if(mAllowLoad){
						mListener.OnImageLoad(mt, d);
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	
	public static Drawable loadImageFromUrl(String url) throws Exception {
		Drawable d = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/netschool/picture/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/netschool/picture/" + UIUtils.get32MD5(url));
			if (!file.exists()) {
				URL u = new URL(url);
				InputStream in1 = (InputStream) u.getContent();
				DataInputStream dis1 = new DataInputStream(in1);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int byteread = 0;
				try {
					while ((byteread = dis1.read(buffer)) != -1) {
						fos.write(buffer, 0, byteread);
					}
				} catch (Exception e) {
					// The partial file is deleted so that a later call downloads again instead of
					// decoding a truncated image.
					fos.close();
					file.delete();
					dis1.close();
					throw e;
				}
				dis1.close();
				fos.close();
				// The recursive call finds the saved file and decodes it in the else branch.
				return loadImageFromUrl(url);
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
					d = Drawable.createFromStream(fis, "src");
				} finally {
					fis.close();
				}
			}
		} else {
			// Without mounted storage nothing is cached on disk; a plain GET with a 5 second
			// connect timeout is decoded directly.
			URL urlpath = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlpath
					.openConnection();
			try {
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);
				InputStream inStream = conn.getInputStream();
				try {
					d = Drawable.createFromStream(inStream, "src");
				} finally {
					inStream.close();
				}
			} finally {
				conn.disconnect();
			}
		}
		return d;
	}
}
