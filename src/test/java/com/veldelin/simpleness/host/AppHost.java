/*
 * Reads commands from standard input, one per line, and drives the app with a single AppDriver.
 * For each non-empty line it echoes the line, runs the matching AppDriver call and prints the name
 * of the current activity. A call that returns false prints a short notice through say. Any
 * exception from one command is printed, and the loop goes on to the next line. The loop ends on
 * "quit" or at end of input.
 */
package com.veldelin.simpleness.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start command's host: runs the app under Robolectric from its launcher activity and takes commands on standard
 * input, one a line (see README). Run by ./run through org.junit.runner.JUnitCore; not a test (surefire skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	@Test
	public void run() throws Exception {
		AppDriver d = new AppDriver();
		// The app is launched before any input is read, so the first command already finds a
		// current activity, or "none" is printed.
		d.launch();
		System.out.println("started: " + (d.current() == null ? "none" : d.current().getClass().getSimpleName()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) continue;
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 2);
			String rest = w.length > 1 ? w[1] : "";
			try {
				switch (w[0]) {
				case "screen":
					System.out.print(d.screen());
					break;
				case "click":
					say(d.click(rest), "no view " + rest);
					break;
				case "type": {
					String[] a = rest.split("\\s+", 2);
					say(d.type(a[0], a.length > 1 ? a[1] : ""), "no text field " + a[0]);
					break;
				}
				case "item": {
					String[] a = rest.split("\\s+");
					// Both words are needed. "item list" fails with an
					// ArrayIndexOutOfBoundsException, and "item list x" fails with a
					// NumberFormatException; each is printed at 91.
					say(d.item(a[0], Integer.parseInt(a[1])), "no list " + a[0]);
					break;
				}
				case "back":
					d.back();
					break;
				case "link":
					say(d.link(rest), "no link " + rest);
					break;
				case "photo":
					say(d.photo(rest), "no picture asked for");
					break;
				case "scan":
					say(d.scan(rest), "no camera open");
					break;
				case "start": {
					String[] a = rest.split("\\s+");
					Map<String, Object> extras = new LinkedHashMap<>();
					// Every token after the activity name becomes an extra, in input order. A
					// token without "=" gets an empty string, and a repeated key keeps its last
					// value. For example, "start X id=i:5 n=a" gives {id=5 (Integer), n="a"}.
					for (int i = 1; i < a.length; i++) {
						String[] kv = a[i].split("=", 2);
						extras.put(kv[0], value(kv.length > 1 ? kv[1] : ""));
					}
					d.start(a[0], extras);
					break;
				}
				case "wait":
					d.waitSeconds(Double.parseDouble(rest));
					break;
				case "shot":
					d.shot(rest);
					break;
				case "quit":
					return;
				default:
					System.out.println("commands: screen, click ID|TEXT, type ID TEXT, item ID N, back, link TEXT, "
							+ "photo FILE, scan TEXT, start ACTIVITY [key=value ...], wait SECONDS, shot FILE.png, quit");
				}
			} catch (Exception e) {
				// Because of this catch, one bad command prints an error and the session
				// continues.
				System.out.println("error: " + e);
			}
			System.out.println("now: " + (d.current() == null ? "none" : d.current().getClass().getSimpleName()));
		}
	}

	private static void say(boolean ok, String otherwise) {
		if (!ok) System.out.println(otherwise);
	}

	/** key=value is a string; i:5, l:5 and b:true give an int, a long and a boolean extra, as am start's --ei/--el/--ez. */
	private static Object value(String v) {
		// The prefixes are checked in order. "i:x" throws a NumberFormatException inside the
		// caller's try. Boolean.valueOf gives true only for "true", ignoring case, so "b:yes"
		// gives false.
		if (v.startsWith("i:")) return Integer.valueOf(v.substring(2));
		if (v.startsWith("l:")) return Long.valueOf(v.substring(2));
		if (v.startsWith("b:")) return Boolean.valueOf(v.substring(2));
		return v;
	}
}
