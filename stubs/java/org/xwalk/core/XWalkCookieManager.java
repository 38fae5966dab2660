// Stand-in for Crosswalk's XWalkCookieManager: the cookies an XWalkView sends, kept per domain for the whole process.
package org.xwalk.core;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkCookieManager {

	/** domain (without a leading dot) -> cookie name -> "name=value" */
	private static final Map<String, Map<String, String>> sCookies = new HashMap<String, Map<String, String>>();
	private static boolean sAccept = true;

	public XWalkCookieManager() {
	}

	public void setAcceptCookie(boolean accept) {
		synchronized (sCookies) {
			sAccept = accept;
		}
	}

	/** value is a Set-Cookie line ("name=value; Path=/; Domain=..."): kept for its Domain, else for the url's host. */
	public void setCookie(String url, String value) {
		String domain;
		try {
			domain = new URL(url).getHost().toLowerCase();
		} catch (Exception e) {
			return;
		}
		String[] parts = value.split(";");
		for (int i = 1; i < parts.length; i++) {
			String attr = parts[i].trim();
			if (attr.regionMatches(true, 0, "Domain=", 0, 7) && attr.length() > 7) {
				domain = attr.substring(7).trim().toLowerCase();
				if (domain.startsWith(".")) {
					domain = domain.substring(1);
				}
			}
		}
		String pair = parts[0].trim();
		int eq = pair.indexOf('=');
		if (eq <= 0) {
			return;
		}
		synchronized (sCookies) {
			Map<String, String> jar = sCookies.get(domain);
			if (jar == null) {
				jar = new LinkedHashMap<String, String>();
				sCookies.put(domain, jar);
			}
			jar.put(pair.substring(0, eq), pair);
		}
	}

	/** A Set-Cookie line of a page's answer, kept when cookies are on. */
	static void storeFromResponse(URL url, String value) {
		synchronized (sCookies) {
			if (!sAccept) {
				return;
			}
		}
		new XWalkCookieManager().setCookie(url.toString(), value);
	}

	/** The Cookie header for a request to url's host, or null when there is none or cookies are off. */
	static String getCookieHeader(URL url) {
		String host = url.getHost().toLowerCase();
		StringBuilder sb = new StringBuilder();
		synchronized (sCookies) {
			if (!sAccept) {
				return null;
			}
			for (Map.Entry<String, Map<String, String>> e : sCookies.entrySet()) {
				String domain = e.getKey();
				if (host.equals(domain) || host.endsWith("." + domain)) {
					for (String pair : e.getValue().values()) {
						if (sb.length() > 0) {
							sb.append("; ");
						}
						sb.append(pair);
					}
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
