package com.veldelin.simpleness.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * The host's part of running the app under Robolectric, as a device would: it starts the launcher activity, runs the main
 * looper in step with real time while the app's own threads work, follows each activity the app starts or finishes (with
 * results), starts and stops the services it asks for, and lets a user look at and act on the screen. Used by the start
 * command (AppHost) and the tests; it supplies no class or layout of the app.
 */
public class AppDriver {

	private static final long STEP_MS = 50;

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());

	public AppDriver() {
		// Frames come at a screen's pace, so that an endless animation (the player's watermark) lets the looper idle.
		org.robolectric.shadows.ShadowChoreographer.setPostFrameCallbackDelay(16);
		// The device's shared storage is mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** Ends the services the app left running, as the device does when the app's process goes. */
	public void stopServices() {
		for (ServiceController<? extends Service> c : services.values()) {
			try {
				c.destroy();
			} catch (Throwable t) {
				report(t);
			}
		}
		services.clear();
	}

	/** Starts the manifest's launcher activity and waits until the app is quiet; the user has allowed what it asks for. */
	public void launch() {
		try {
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (asked != null) shadowApp.grantPermissions(asked);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle(15000);
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Starts an activity by its class name (simple names are looked up in the app's activity packages). */
	public void start(String name, Map<String, Object> extras) throws ClassNotFoundException {
		Intent intent = new Intent(app, activityClass(name));
		for (Map.Entry<String, Object> e : extras.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Integer) intent.putExtra(e.getKey(), (Integer) v);
			else if (v instanceof Long) intent.putExtra(e.getKey(), (Long) v);
			else if (v instanceof Boolean) intent.putExtra(e.getKey(), (Boolean) v);
			else intent.putExtra(e.getKey(), String.valueOf(v));
		}
		startActivity(intent, -1);
		settle(15000);
	}

	private Class<?> activityClass(String name) throws ClassNotFoundException {
		if (name.contains(".")) return Class.forName(name);
		for (String p : new String[] {"activity.", "exercise.", "dialog.", "activity.wxapi."}) {
			try {
				return Class.forName("com.veldelin.simpleness." + p + name);
			} catch (ClassNotFoundException ignored) {
			}
		}
		throw new ClassNotFoundException(name);
	}

	/** What the app handed to the device outside itself (a viewer, the camera, the share sheet), oldest first. */
	public final List<Intent> outside = new ArrayList<>();
	/** The activity that asked for each unanswered outside intent, with its request code. */
	private final Map<Intent, Entry> askedOutside = new HashMap<>();

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
			if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
				outside.add(intent);
				if (requestCode >= 0 && !stack.isEmpty()) {
					askedOutside.put(intent, new Entry(stack.get(stack.size() - 1).controller, requestCode));
				}
				System.out.println("handed to the device: " + intent);
				return;
			}
			intent.setClassName(app, r.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			System.out.println("no such activity: " + intent);
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Entry e : stack) e.controller.get().finish();
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0 && !finishesAbove(i, cls); i--) ;
		}
		Activity below = current();
		if (below != null && !below.isFinishing()) pause(stack.get(stack.size() - 1).controller);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(new Entry(c, requestCode));
		try {
			c.setup();
		} catch (Throwable t) {
			report(t);
		}
	}

	private boolean finishesAbove(int i, Class<?> cls) {
		if (stack.get(i).controller.get().getClass() != cls) return false;
		for (int j = i; j < stack.size(); j++) stack.get(j).controller.get().finish();
		return true;
	}

	private static void pause(ActivityController<? extends Activity> c) {
		try {
			c.pause().stop();
		} catch (Throwable t) {
			report(t);
		}
	}

	/** Ends finished activities (handing their result to the one below) and resumes the new top. */
	private boolean reapFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (!a.isFinishing() && !a.isDestroyed()) continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			changed = true;
			try {
				if (!a.isDestroyed()) {
					if (wasTop) e.controller.pause();
					e.controller.stop().destroy();
				}
			} catch (Throwable t) {
				report(t);
			}
			if (wasTop && !stack.isEmpty()) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
				try {
					if (e.requestCode >= 0) {
						shadowOf(top.get()).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(),
								shadowOf(a).getResultIntent());
					}
					if (!top.get().isFinishing()) top.restart().resume();
				} catch (Throwable t) {
					report(t);
				}
			}
		}
		return changed;
	}

	private boolean followServices() {
		boolean changed = false;
		Intent s;
		while ((s = shadowApp.getNextStartedService()) != null) {
			changed = true;
			String name = s.getComponent().getClassName();
			try {
				ServiceController<? extends Service> c = services.get(name);
				if (c == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
					c = Robolectric.buildService(cls, s).create();
					services.put(name, c);
				}
				c.withIntent(s).startCommand(0, services.size());
			} catch (Throwable t) {
				report(t);
			}
		}
		while ((s = shadowApp.getNextStoppedService()) != null) {
			changed = true;
			ServiceController<? extends Service> c = services.remove(s.getComponent().getClassName());
			try {
				if (c != null) c.destroy();
			} catch (Throwable t) {
				report(t);
			}
		}
		return changed;
	}

	/** One step: runs the main looper for STEP_MS of app time (and real time), then follows activities and services. */
	private boolean step() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		Duration next = looper.getNextScheduledTaskTime();
		boolean busy = !looper.isIdle()
				|| !next.isZero() && next.toMillis() <= android.os.SystemClock.uptimeMillis() + STEP_MS;
		try {
			Thread.sleep(STEP_MS);
			looper.idleFor(Duration.ofMillis(STEP_MS));
		} catch (Throwable t) {
			report(t);
		}
		for (IntentForResult started : startedActivities()) {
			startActivity(started.intent, started.requestCode);
			busy = true;
		}
		busy |= followServices();
		busy |= reapFinished();
		if (current() != null) showSurfaces(current().getWindow().getDecorView());
		draw();
		return busy || appThreadsWorking();
	}

	private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

	/** Draws the shown window as the screen would, which also moves what scrolls and slides (drawers, pagers). */
	private void draw() {
		try {
			View r = root();
			if (r != null && !r.isLayoutRequested()) r.draw(frame);
		} catch (Throwable t) {
			report(t);
		}
	}

	private final Set<SurfaceHolder> shownSurfaces = Collections.newSetFromMap(new WeakHashMap<>());

	/** A shown SurfaceView gets its surface, as the device gives it one (Robolectric's holder only keeps the callbacks). */
	private void showSurfaces(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof SurfaceView && shownSurfaces.add(((SurfaceView) v).getHolder())) {
			ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
			holder.emitSurfaceChanged(PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) showSurfaces(g.getChildAt(i));
		}
	}

	/** Whether a thread other than this one is running (or waiting on the network in) the app's or its libraries' code. */
	private static boolean appThreadsWorking() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) continue;
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("com.veldelin.") || c.startsWith("com.lidroid.") || c.startsWith("org.xwalk.")
						|| c.startsWith("tv.danmaku.") || c.startsWith("com.nostra13.") || c.startsWith("com.squareup.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The activities started since the last look, oldest first (Robolectric keeps them newest first). */
	private List<IntentForResult> startedActivities() {
		List<IntentForResult> list = new ArrayList<>();
		try {
			java.lang.reflect.Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
			java.lang.reflect.Method clear = ShadowInstrumentation.class.getDeclaredMethod("clearNextStartedActivities");
			next.setAccessible(true);
			clear.setAccessible(true);
			IntentForResult r;
			while ((r = (IntentForResult) next.invoke(instrumentation)) != null) list.add(0, r);
			clear.invoke(instrumentation);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** Runs until the app has been quiet for a second and no timer is due within two, or maxMs have passed. */
	public void settle(long maxMs) {
		long quiet = 0;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < maxMs; t += STEP_MS) {
			if (step()) quiet = 0;
			else quiet += STEP_MS;
			Duration next = looper.getNextScheduledTaskTime();
			boolean timerDue = !next.isZero()
					&& next.toMillis() - android.os.SystemClock.uptimeMillis() < 2000;
			if (quiet >= 1000 && !timerDue) return;
		}
	}

	public void waitSeconds(double seconds) {
		for (long t = 0; t < seconds * 1000; t += STEP_MS) step();
	}

	private static void report(Throwable t) {
		System.out.println("app error: " + t);
		t.printStackTrace(System.out);
	}

	// ---- what the user sees -------------------------------------------------------------------------------------

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private PopupWindow popup() {
		PopupWindow p = shadowApp.getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The root the user acts on: an open popup, else an open dialog, else the current activity's window. */
	public View root() {
		if (popup() != null) return popup().getContentView();
		if (dialog() != null) return dialog().getWindow().getDecorView();
		Activity a = current();
		return a == null ? null : a.getWindow().getDecorView();
	}

	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("activity: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
		if (dialog() != null) sb.append("dialog: ").append(dialog().getClass().getSimpleName()).append('\n');
		if (popup() != null) sb.append("popup: open\n");
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) sb.append("toast: ").append(toast).append('\n');
		if (root() != null) dump(root(), sb, "  ");
		return sb.toString();
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() <= 0) return "-";
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "-";
		}
	}

	/** A view that is not on screen: hidden, or a page of a pager other than the one shown. */
	private static boolean unseen(View v) {
		if (v.getVisibility() != View.VISIBLE) return true;
		if (!(v.getParent() instanceof android.support.v4.view.ViewPager)) return false;
		try {
			java.lang.reflect.Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			return position.getInt(v.getLayoutParams()) != ((android.support.v4.view.ViewPager) v.getParent()).getCurrentItem();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void dump(View v, StringBuilder sb, String indent) {
		if (unseen(v)) return;
		String text = text(v);
		if (!"-".equals(idName(v)) || !text.isEmpty()) {
			sb.append(indent).append(idName(v)).append(' ').append(v.getClass().getSimpleName());
			if (!text.isEmpty()) sb.append(" \"").append(text).append('"');
			if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
			sb.append('\n');
		}
		XWalkView page = v instanceof WebView ? page((WebView) v) : null;
		if (page != null) {
			dump(page, sb, indent + " ");
			return;
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			int n = ad == null ? 0 : ad.getCount();
			for (int i = 0; i < Math.min(n, 60); i++) {
				StringBuilder row = new StringBuilder();
				try {
					texts(ad.getView(i, null, (ViewGroup) v), row);
				} catch (Throwable t) {
					row.append("(row error ").append(t).append(')');
				}
				sb.append(indent).append("  [").append(i).append("]").append(row).append('\n');
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent + " ");
		}
	}

	private static String text(View v) {
		if (!(v instanceof TextView)) return "";
		CharSequence t = ((TextView) v).getText();
		if ((t == null || t.length() == 0) && v instanceof EditText) t = ((EditText) v).getHint();
		return t == null ? "" : t.toString().replace('\n', ' ').trim();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		String t = text(v);
		if (!t.isEmpty()) sb.append(" | ").append(t);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	/** A shown view whose id name is the target, else one whose text is it, else one whose text contains it. */
	public View find(String target) {
		View r = root();
		if (r == null) return null;
		List<View> all = new ArrayList<>();
		collect(r, all);
		for (View v : all) if (target.equals(idName(v))) return v;
		for (View v : all) if (target.equals(text(v))) return v;
		for (View v : all) if (text(v).contains(target)) return v;
		return null;
	}

	private static void collect(View v, List<View> out) {
		if (unseen(v)) return;
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	public boolean click(String target) {
		View v = find(target);
		if (v == null) return false;
		View c = v;
		while (c != null && !c.hasOnClickListeners() && c.getParent() instanceof View) c = (View) c.getParent();
		(c != null && c.hasOnClickListeners() ? c : v).performClick();
		settle(15000);
		return true;
	}

	public boolean type(String target, String text) {
		View v = find(target);
		if (!(v instanceof TextView)) return false;
		((TextView) v).setText(text);
		settle(3000);
		return true;
	}

	/**
	 * Taps row n, brought into view first as a swipe would; where the list has no item listener and the row a control of its
	 * own (its first clickable view), the finger lands on that control, else on the row.
	 */
	public boolean item(String target, int n) {
		View v = find(target);
		if (!(v instanceof AdapterView)) return false;
		AdapterView<?> av = (AdapterView<?>) v;
		if (av instanceof AbsListView && row(av, n) == null) {
			av.setSelection(n);
			settle(3000);
		}
		View row = row(av, n);
		View control = av.getOnItemClickListener() != null || row == null ? null
				: first(row, c -> c.isClickable() && c.isEnabled());
		if (control != null) control.performClick();
		else av.performItemClick(row, n, av.getAdapter().getItemId(n));
		settle(15000);
		return true;
	}

	private static View row(AdapterView<?> av, int n) {
		int i = n - av.getFirstVisiblePosition();
		return i >= 0 && i < av.getChildCount() ? av.getChildAt(i) : null;
	}

	/** The first view of v's shown tree, v itself first, that matches. */
	private static View first(View v, Predicate<View> match) {
		if (v == null || unseen(v)) return null;
		if (match.test(v)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = first(g.getChildAt(i), match);
				if (c != null) return c;
			}
		}
		return null;
	}

	public void back() {
		if (popup() != null) popup().dismiss();
		else if (dialog() != null) dialog().onBackPressed();
		else if (current() != null) {
			current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		}
		settle(15000);
	}

	/** Follows the link of that text on the page the shown web view holds, as a tap would. */
	public boolean link(String text) {
		View web = first(root(), v -> v instanceof XWalkView || v instanceof WebView);
		if (web instanceof WebView) web = page((WebView) web);
		if (web == null) return false;
		boolean ok = ((XWalkView) web).clickLink(text);
		settle(15000);
		return ok;
	}

	private final Map<WebView, XWalkView> pages = new WeakHashMap<>();

	/**
	 * The page an android.webkit.WebView last loaded (Robolectric's loads nothing), fetched with the app's cookies and shown
	 * as the XWalkView stand-in shows a page; a tapped link goes through the app's WebViewClient and loads when it says false.
	 */
	private XWalkView page(final WebView w) {
		String url = shadowOf(w).getLastLoadedUrl();
		if (url == null) return null;
		XWalkView page = pages.get(w);
		if (page == null) {
			page = new XWalkView(w.getContext());
			page.setResourceClient(new XWalkResourceClient(page) {
				@Override
				public boolean shouldOverrideUrlLoading(XWalkView view, String href) {
					WebViewClient client = shadowOf(w).getWebViewClient();
					if (client == null || !client.shouldOverrideUrlLoading(w, href)) w.loadUrl(href);
					return true;
				}
			});
			pages.put(w, page);
		}
		if (!url.equals(page.getUrl())) {
			page.load(url, fetch(url, w.getSettings().getUserAgentString()));
			for (int i = 0; i < 100 && !url.equals(page.getUrl()); i++) step();
		}
		return page;
	}

	/** GET as the device's browser sends it: the user agent and the cookies of the host and of each domain above it. */
	private static String fetch(String url, String userAgent) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestProperty("User-Agent", userAgent);
			List<String> cookies = new ArrayList<>();
			cookies.add(CookieManager.getInstance().getCookie(url));
			String host = c.getURL().getHost();
			// Robolectric's CookieManager matches a domain cookie (Domain=.example.com) only when asked for that domain.
			for (int dot = host.indexOf('.'); dot >= 0 && host.indexOf('.', dot + 1) > 0; dot = host.indexOf('.', dot + 1)) {
				cookies.add(CookieManager.getInstance().getCookie(host.substring(dot)));
			}
			cookies.removeIf(java.util.Objects::isNull);
			if (!cookies.isEmpty()) c.setRequestProperty("Cookie", String.join("; ", cookies));
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Answers the last picture the app asked the device for, as the gallery, camera or crop screen would: a pick gets the
	 * file's Uri, the camera and the crop screen leave the file at their EXTRA_OUTPUT.
	 */
	public boolean photo(String file) throws IOException {
		for (int i = outside.size() - 1; i >= 0; i--) {
			Intent ask = outside.get(i);
			String action = String.valueOf(ask.getAction());
			Entry from = askedOutside.get(ask);
			if (from == null || !Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE,
					"com.android.camera.action.CROP").contains(action)) continue;
			Intent data = null;
			if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				data = new Intent().setData(Uri.fromFile(new File(file)));
			} else {
				File out = new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
				out.getParentFile().mkdirs();
				Files.copy(new File(file).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			askedOutside.remove(ask);
			shadowOf(from.controller.get()).callOnActivityResult(from.requestCode, Activity.RESULT_OK, data);
			settle(15000);
			return true;
		}
		return false;
	}

	/** Shows the camera the current screen holds open one preview frame holding text as a QR code. */
	public boolean scan(String text) throws Exception {
		Camera camera = null;
		for (java.lang.reflect.Field f : current().getClass().getDeclaredFields()) {
			if (f.getType() != Camera.class) continue;
			f.setAccessible(true);
			camera = (Camera) f.get(current());
		}
		if (camera == null) return false;
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: the luminance plane, then the colour
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		settle(15000);
		return true;
	}

	public void shot(String file) throws Exception {
		View r = root();
		Bitmap b = Bitmap.createBitmap(Math.max(1, r.getWidth()), Math.max(1, r.getHeight()), Bitmap.Config.ARGB_8888);
		r.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
