/*
 * Reads an update description as XML from an HTTP connection. It returns its five text fields in a
 * string array with fixed slots: version 0, versionName 1, url 2, apkName 3, updateContent 4.
 */
package com.veldelin.simpleness.utils;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {
	
	/**
	 * The caller opens the connection; the stream is closed in finally, even when parsing throws.
	 * A tag missing from the XML leaves its slot null, and a repeated tag overwrites the earlier
	 * text.
	 */
	public static String[] updateXml(HttpURLConnection conn) throws Exception{
		
		InputStream is = conn.getInputStream();
		try {
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "UTF-8");
		int event = pullParser.getEventType();
		String[] update = null;
		String result;
		
			while(event != XmlPullParser.END_DOCUMENT){
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the array exists before any tag is
					// stored.
					update = new String[5];
					break;
				case XmlPullParser.START_TAG:
					if("version".equals(pullParser.getName())){
						// After a matching start tag, the parser moves once and reads that event's
						// text. The loop's own next() then steps past it.
						event = pullParser.next();
						result = pullParser.getText();
						update[0] = result;
					}else if("versionName".equals(pullParser.getName())){
						event = pullParser.next();
						result = pullParser.getText();
						update[1] = result;
					}else if("url".equals(pullParser.getName())){
						event = pullParser.next();	
						result = pullParser.getText();
						update[2] = result;
					}else if("apkName".equals(pullParser.getName())){
						event = pullParser.next();
						result = pullParser.getText();
						update[3] = result;
					}else if("updateContent".equals(pullParser.getName())){
						event = pullParser.next();
						result = pullParser.getText();
						update[4] = result;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = pullParser.next();
			
		}
		return update;
		} finally {
			is.close();
		}
	}	

}
