/*
 * Shows an HTML string in a TextView, first rewriting LaTeX formulas into img tags that point at a
 * formula-rendering URL. Html.fromHtml asks HtmlRemoteImageGetter for each image, and it returns
 * an empty URLDrawable placeholder from a static cache of soft references shared by all instances.
 * A background task loads or decodes the picture, sizes it against the screen and a line-height
 * dimension, attaches it to the placeholder on the UI thread and re-sets the text so it is drawn.
 * A second request for a source that is still loading waits on the first task instead of
 * downloading again.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.tbtifen2016.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTextView extends JellyBeanSpanFixTextView{
	
	public final static String TAG = "HtmlTextView";
	public final static boolean DEBUG = false;
	/** 文本的内容 */
	private String mText;
	
	private HtmlTagHandler htmlTagHadler;
	/**
	 * When true, trailing newlines that Html.fromHtml leaves after block elements are stripped
	 * before display.
	 */
	private boolean removeFromHtmlSpace = true;
	
	/** 点击是否命中链接的标志位 */
	private boolean mLinkHit;
	/**
	 * No setter is shown, so onTouchEvent always takes the mLinkHit branch.
	 */
	private boolean mDontConsumeNonUrlClicks = true;
	private Html.ImageGetter htmlImageGetter;
	
	/**
	 * Static, so every HtmlTextView shares placeholders keyed by image source. Soft references let
	 * the placeholders be reclaimed under memory pressure, and background tasks lock on this map
	 * before reading or changing it.
	 */
	private static HashMap<String, SoftReference<URLDrawable>> drawableReference = new HashMap<String, SoftReference<URLDrawable>>();
	
	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取TextView当前显示在界面上的内容<br/>
	 * 该内容包含HTML标签<br/>
	 * 该方法需要区别于<code>getText()</code><br/>
	 */
	public String getmText(){
		return mText;
	}
	
	public void setRemoveFromHtmlSpace(boolean b) {
		removeFromHtmlSpace = b;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is reset before super handles the event, so a value from an earlier touch is
		// never returned.
		mLinkHit=false;
		boolean res=super.onTouchEvent(event);

		if (mDontConsumeNonUrlClicks){
			return mLinkHit;
		}else {
			return res;
		}

	}
	
	/**
	 * 将一段Html文本显示在控件中
	 * @param html
	 */
	public void setHtmlFromString(String html) {
		// Skipping an unchanged string avoids rebuilding the spans and restarting image loads on
		// repeated calls.
		if (html == null || html.equals(mText)) {
			return;
		}
		mText = html;
		// A new getter and tag handler are made for each new string.
		htmlImageGetter = new HtmlRemoteImageGetter();
		htmlTagHadler = new HtmlTagHandler();
		if (removeFromHtmlSpace) {
			setText(removeHtmlBottomPadding(Html.fromHtml(extractFormulaToHtml(html), htmlImageGetter, htmlTagHadler)));
		} else {
			setText(Html.fromHtml(extractFormulaToHtml(html), htmlImageGetter, htmlTagHadler));
		}
	}
	
	/**
	 * Collects each formula as original text mapped to its unescaped form, then swaps every
	 * original for an img tag. If an exception is thrown, the html is returned with whichever keys
	 * were already replaced.
	 */
	private String extractFormulaToHtml(String html) {
		try {
			HashMap<String,String> mHtml=new HashMap<String, String>();
			
			// DOTALL lets formulas span lines, and the reluctant (.*?) stops at the first closing
			// delimiter, so "[a] and [b]" gives two matches.
			Pattern mPattern=Pattern.compile("\\[(.*?)\\]",Pattern.DOTALL);
			Matcher mMatcher = mPattern.matcher(html);
			
			Pattern mAlighPattern=Pattern.compile("\\\\begin\\{align\\}(.*?)\\\\end\\{align\\}",Pattern.DOTALL);
			Matcher mAlighMatcher = mAlighPattern.matcher(html);
			
			Pattern mDoblePattern=Pattern.compile("\\$\\$(.*?)\\$\\$",Pattern.DOTALL);
			Matcher mDoubleMatcher = mDoblePattern.matcher(html);
			
			while (mMatcher.find()) {
				// The key puts a backslash before the match, so only text written as \[...] is
				// found again by the later replace; plain [..] text stays.
				mHtml.put("\\["+mMatcher.group(1)+"]", "\\["+getReplaceAll(mMatcher.group(1))+"]");
			}
			
			while (mAlighMatcher.find()) {
					// An align or $$ body that already appears inside a collected key is skipped,
					// so a formula nested in another is not replaced twice.
					boolean isAdd=true;
					if (mHtml.size()>0) {
						for (String key : mHtml.keySet()) {
							if (key.contains(mAlighMatcher.group(1))) {
								isAdd=false;
								break;
							}
						}
					}
					if (isAdd) {
						mHtml.put("\\begin{align}"+mAlighMatcher.group(1)+"\\end{align}", "\\begin{align}"+getReplaceAll(mAlighMatcher.group(1))+"\\end{align}");
					}
			}
			
			while (mDoubleMatcher.find()) {
				boolean isAdd=true;
				if (mHtml.size()>0) {
					for (String key : mHtml.keySet()) {
						if (key.contains(mDoubleMatcher.group(1))) {
							isAdd=false;
							break;
						}
					}
				}
				if (isAdd) {
					mHtml.put("$$"+mDoubleMatcher.group(1)+"$$", "$$"+getReplaceAll(mDoubleMatcher.group(1))+"$$");
				}
			}

			// HashMap gives no fixed order, so overlapping keys are replaced in whatever order the
			// map yields.
			for (String key : mHtml.keySet()) {
				// The formula is URL-encoded as UTF-8 and the current text size, truncated to int,
				// is passed as fontSize.
				html = html.replace(key, "<img src=\"http://latex.example/latex/math?decode=false&fontSize="+(int)getTextSize()+"&latex=" + URLEncoder.encode(mHtml.get(key), "UTF-8") + "\"/>");
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return html;
	}
	
	
	private String getReplaceAll(String matcher){

		// Each replacement only undoes entity and tilde escapes. &amp; is undone before &lt;, so
		// "&amp;lt;" ends as "<".
		return matcher.replaceAll("&nbsp;"," ")
				.replaceAll("&amp;","&")
				.replaceAll("&lt;","<")
				.replaceAll("&gt;",">")
				.replaceAll("&quot;","\"")
				.replaceAll("~"," ");

	}
	
	/**
	 * Html.fromHtml calls this once for each img tag while building the spans, and it must hand
	 * back a Drawable at once, so it returns the cached placeholder and starts loading in the
	 * background.
	 */
	private final class HtmlRemoteImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(getContext());

			// True means a fresh placeholder was just cached, so this task fetches the image;
			// false means one exists and the task only waits if its picture is still missing.
			boolean isFechImageSource=verifyDrawableToCache(source);
			if (isFechImageSource) {
				asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), source, false);
			}else {
				// A placeholder that already holds a picture needs no task at all.
				if (drawableReference.get(source).get().drawable==null) {
					asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), source, true);
				}
			}
			return drawableReference.get(source).get();
		}
	}
	
	/**
	 * 验证是否给图片创建给drawableReference创建对象
	 * @return
	 */
	private boolean verifyDrawableToCache(String source){
		// Holding the map lock makes the check and the insert one step, so two getters asking for
		// the same source create one placeholder.
		synchronized (drawableReference) {

		boolean isAdd=true;
		if (drawableReference.size()>0 && drawableReference.containsKey(source)) {
			if (drawableReference.get(source)==null || drawableReference.get(source).get()==null ) {
				// An entry whose soft reference was cleared is dropped and replaced with a new
				// placeholder.
				drawableReference.remove(source);
			}else {
				isAdd=false;
			}
		}
		
		if (isAdd) {
			URLDrawable urDrawable = new URLDrawable();
			drawableReference.put(source, new SoftReference<HtmlTextView.URLDrawable>(urDrawable));
		}
		
		return isAdd;
		}
	}
	
	public class URLDrawable extends BitmapDrawable
	{
		/**
		 * Written in onPostExecute on the UI thread and read by waiting background tasks, hence
		 * volatile. Until it is set, draw paints nothing.
		 */
		protected volatile Drawable drawable;

		@Override
		public void draw(Canvas canvas)
		{
			if(drawable != null)
			{
				drawable.draw(canvas);
			}
		}
	}
	

	/**
	 * Takes the source String and a Boolean: false to load the image itself, true to wait for
	 * another task loading the same source.
	 */
	private class ImageGetterAsyncTask extends AsyncTask<Object, Void, Drawable> {
	    private static final String TAG = "ImageGetterAsyncTask";

	    private Context context;
	    private String source;
	    /**
	     * Remembers the waiting mode so onPostExecute knows whether a null result may remove the
	     * cache entry.
	     */
	    private boolean waitsForOther;
	    
	    public ImageGetterAsyncTask(Context context) {
	        this.context = context;
	    }

	    
		// Decode image in background.
	    @Override
	    protected Drawable doInBackground(Object... params) {
	        source = (String)params[0];
	        Drawable drawable = null;
	        Boolean isSet = (Boolean)params[1]; //是否等待另一线程加载图片
	        waitsForOther = isSet;
	        
	        // Checks the placeholder about every 100 ms with a busy wait. It leaves after the
	        // other task has set the drawable, or when the entry is gone.
	        if (isSet) {
	        	//等待另一线程图片加载结束
	        	while (true) {
	        		SoftReference<URLDrawable> reference;
	        		synchronized (drawableReference) {
	        			reference = drawableReference.get(source);
	        		}
	        		URLDrawable placeholder = reference == null ? null : reference.get();
	        		// A missing entry or cleared reference means the loading task failed or the
	        		// cache was cleared, so waiting ends with null.
	        		if (placeholder == null) {
	        			break;
	        		} else if (placeholder.drawable==null) {
	        			 long mCurrentTime = System.currentTimeMillis();
	        			 long mLastTime = System.currentTimeMillis();
	        			 
	        			 //忙等待0.1s
	        			 while ( mLastTime - mCurrentTime < 100) {
	        				 mLastTime = System.currentTimeMillis();
	        			}
	        		}else {
	        			drawable = placeholder.drawable; //当另一线程加载图片结束时跳出循环
	        			break;
	        		}
				}

			}else {
				// A PNG data URI is decoded from its base64 part with no network access.
				if (source.contains("data:image/png;base64")) {
					return stringtoBitmap(source.replace("data:image/png;base64,", ""));
				}else {
				    drawable = fetchDrawable(source);
				}
			}
	        return drawable;
	    }

	    
	    // Once complete, attach the drawable to its placeholder and redraw.
	    @Override
	    protected void onPostExecute(Drawable result) {
	        // Only the task that did the fetching removes the entry on failure, so the next
	        // getDrawable call makes a fresh placeholder and retries.
	        if (result == null) {
	        	AppLog.w(TAG, "Drawable result is null! (source: " + source + ")");
	        	if (!waitsForOther) {
	        		synchronized (drawableReference) {
	        			drawableReference.remove(source);
	        		}
	        	}
	        	return ;
	        }

	        // If clearCache ran or the reference was cleared, the result has no placeholder and is
	        // dropped.
	        SoftReference<URLDrawable> softReference = drawableReference.get(source);
	        if (softReference == null) {
	        	return ;
	        } else {
	        	URLDrawable urDrawable = softReference.get();
	        	if (urDrawable == null) {
	        		return ;
	        	} else {
	        		
	        		// Change the bounds of the placeholder to match the
	        		// loaded drawable
	        		if (urDrawable.drawable==null) {
	        			// A waiting task gets the drawable already attached by the loader, so this
	        			// block only runs for the first result and the bounds are set once.
	        			setWidthHeight(source, result, urDrawable);
					    urDrawable.drawable = result;
					}
	        	}
	        }

	        // Redraw text containing image.
	        CharSequence text = HtmlTextView.this.getText();
	        // Setting the same text again re-runs layout so the image span takes the placeholder's
	        // new bounds.
	        HtmlTextView.this.setText(text);
	    }


		/**
		 * 根据图片加载完成后的长，宽进行图片界面上的长，宽设置
		 * @param source 图片地址
		 * @param result 加载完成的图片
		 * @param urDrawable 需要设置边界的图片
		 */
		private void setWidthHeight(String source, Drawable result, Drawable urDrawable) {
			// Scales intrinsic size by density, then sets bounds by comparing height with the dp30
			// line height and width with screen width less dp150.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Density is applied as a float and the result is rounded.
			int realWidth = Math.round(result.getIntrinsicWidth() * dm.density); //得到图片原有宽
			int realHeight = Math.round(result.getIntrinsicHeight() * dm.density); //得到图片原有高
			int textHeight = context.getResources().getDimensionPixelSize(R.dimen.dp30); //获取当前控件TextView行高
			int screenWidth = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp150); //获取当前屏幕宽度-150dp
			
			// Worked example with density 2, textHeight 60 and screenWidth 780: a 20x10 image
			// becomes 40x20, falls in this branch and is scaled to 120x60.
			if (realHeight < textHeight && realWidth <= screenWidth) {
				//图片长，宽都小于控件长，宽
				
				realWidth = realWidth * textHeight / realHeight; //根据比例更改长，将长放大到高同等大小,宽按比例放大
				realHeight = textHeight; //更改图片的高，高变为控件的高(textHeight)
				urDrawable.setBounds(0, 0, realWidth, realHeight);
				
			}else if (realHeight <= textHeight && realWidth > screenWidth) {
				//图片长大于控件的长，高小于控件的高
				
				//更改图片高宽大小，将其等比放大或者缩小到控件长(screenWidth)
				realHeight =  realHeight * screenWidth / realWidth;
				// A 1000x20 image with screenWidth 780 gets height 20*780/1000 = 15 in integer
				// math and width 780.
				realWidth = screenWidth ;
				urDrawable.setBounds(0, 0, realWidth, realHeight);
				
			}else if (realHeight > textHeight && realWidth > screenWidth) {
				//图片长，宽都大于控件的长，高
				
				//更改图片高宽大小，将其等比放大或者缩小到控件宽(screenWidth)
				int theFinalHeight = realHeight * screenWidth / realWidth;
				// Both dimensions shrink by the same ratio, e.g. 1560x400 becomes 780x200.
				realWidth = screenWidth ;
				realHeight = theFinalHeight;
				urDrawable.setBounds(0, 0, realWidth, realHeight);

			}else if (realHeight > textHeight && realWidth <= screenWidth) {
				//图片宽小于控件宽，高大于控件高
				if (source.contains("http://latex.example/latex/math?")) {
					//公式图片按原有高，宽显示
					urDrawable.setBounds(0, 0, realWidth, realHeight);
				}else {
					// Non-formula images narrower than half the screen are stretched to half its
					// width with the aspect ratio kept; formula images keep their size.
					if (realWidth<dm.widthPixels/2) {
						int theFinalWidth = dm.widthPixels/2; //以屏幕的一半为标准拉伸图片
						realHeight = theFinalWidth * realHeight / realWidth;
						realWidth =  theFinalWidth;
						urDrawable.setBounds(0, 0, realWidth, realHeight);
						
					}else {						
						urDrawable.setBounds(0, 0, realWidth, realHeight);
					}
				}
				
			}else if (realHeight == textHeight && realWidth <= screenWidth) {
				
			    //图片宽小于控件宽，高等于控件高
				urDrawable.setBounds(0, 0, realWidth, realHeight);
				
			}

		}
	    
		/**
		 * Returns null if decoding throws. The base64 text is passed as source, so the formula
		 * case in setWidthHeight never matches here.
		 */
		public Drawable stringtoBitmap(String string) {
	    	//将文件转换Bitmap对象，该类为base_64编码
	    	BitmapDrawable dDrawable = null;

	    	try {
	    		byte[] bitmapArray;  
	    		bitmapArray = Base64.decode(string, Base64.DEFAULT);  
	    		Bitmap mBitmap = BitmapFactory.decodeByteArray(bitmapArray,0, bitmapArray.length);  
	    		dDrawable = new BitmapDrawable(mBitmap);
	    		
	    		setWidthHeight(string, dDrawable, dDrawable);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
			return dDrawable;
		}

	    /**
	     * Get the Drawable from URL
	     */
	    public Drawable fetchDrawable(String urlString) {
	        InputStream is=null;
	        try {
	        	//对加载图片进行初始设置
	            BitmapFactory.Options opts = new BitmapFactory.Options();
	            // RGB_565 uses two bytes per pixel instead of four, halving the bitmap's memory.
	            opts.inPreferredConfig = Bitmap.Config.RGB_565;
	            // The first pass reads only outWidth and outHeight; the stream is closed and the
	            // URL fetched again because the bytes were already consumed.
	            opts.inJustDecodeBounds = true;
	            is = fetch(urlString);
	            BitmapFactory.decodeStream(is,null,opts);
	            is.close();
	            
	            DisplayMetrics mDisplayMetrics=context.getResources().getDisplayMetrics();
	            // Limits decoded pixels to the screen area. A 4000x3000 image on a 1080x1920
	            // screen gives ceil(sqrt(12000000/2073600)) = 3, rounded up to a sample size of 4.
	            opts.inSampleSize = computeSampleSize(opts, -1, mDisplayMetrics.widthPixels*mDisplayMetrics.heightPixels);
	            opts.inJustDecodeBounds = false;
	            is = fetch(urlString);
	            Bitmap bitmap1 = BitmapFactory.decodeStream(is,null,opts);
	            BitmapDrawable dDrawable = new BitmapDrawable(bitmap1);
	            
	    		setWidthHeight(urlString, dDrawable, dDrawable);
	            return dDrawable;
	        } catch (Exception e) {
	            // Any failure returns null, so onPostExecute logs it, the placeholder stays empty
	            // and its cache entry is dropped.
	            return null;
	        } finally {
	            if (is != null) {
	                try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
	        }
	    }

	    /**
	     * The caller owns the returned stream and must close it.
	     */
	    private InputStream fetch(String urlString) throws IOException {
	        URL url = new URL(urlString);
	        HttpURLConnection con = (HttpURLConnection) url.openConnection();
	        InputStream in = con.getInputStream();

	        return in;
	    }
	}
	
	/**
	 * Results up to 8 are rounded up to a power of two (3 gives 4) and larger ones up to a
	 * multiple of 8 (12 gives 16).
	 */
	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {  
        int initialSize = computeInitialSampleSize(options, minSideLength,  maxNumOfPixels);  
          
        int roundedSize;  
        if (initialSize <= 8) {  
            roundedSize = 1;  
            while (roundedSize < initialSize) {  
                roundedSize <<= 1;  
            }  
        } else {  
            roundedSize = (initialSize + 7) / 8 * 8;  
        }  
          
        return roundedSize;  
    }
	
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {  
        double w = options.outWidth;  
        double h = options.outHeight;  
          
        // lowerBound is the smallest whole factor keeping w*h/factor² within maxNumOfPixels; -1
        // for either limit means that limit is unused, with 128 as the default upper bound.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :  
            (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));  
        int upperBound = (minSideLength == -1) ? 128 :  
            (int) Math.min(Math.floor(w / minSideLength),  
                    Math.floor(h / minSideLength));  
                      
        // When the pixel cap needs more reduction than the side limit allows, the pixel cap wins.
        if (upperBound < lowerBound) {  
            // return the larger one when there is no overlapping zone.  
            return lowerBound;  
        }  
          
        if ((maxNumOfPixels == -1) &&  
                (minSideLength == -1)) {  
            return 1;  
        } else if (minSideLength == -1) {  
            return lowerBound;  
        } else {  
            return upperBound;  
        }  
    }
	
	private CharSequence removeHtmlBottomPadding(CharSequence text) {
		if (text == null) {
			return null;
		} else if (text.length() == 0) {
			return text;
		}

		// Removes every trailing newline, so "a\n\n" becomes "a"; an all-newline text ends empty.
		while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
			text = text.subSequence(0, text.length() - 1);
		}
		return text;
	}
	
	/**
	 * Clears placeholders for every instance. Tasks still running then find no entry, and their
	 * results are dropped.
	 */
	public void clearCache() {
		if (drawableReference != null) {
			synchronized (drawableReference) { drawableReference.clear(); }
		}
	}
}
