/*
 * Drives the app's activities under Robolectric the way the Android system would, so tests can
 * move through screens by clicking views found by id name, text or onClick handler. open builds an
 * ActivityController and pushes it onto m_Stack, with its request code at the same index in
 * m_Requests, and pauses the screen below. settle then idles the main looper, turns each intent
 * the top screen started into another open, and closes finishing screens; their results wait in
 * m_Results until the caller shows again. find, click and draw work on top(), so a start or toMenu
 * must come first.
 */
package com.valvirio.dqxtools;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android system's part between screens under Robolectric: starts each activity that the shown one
 * starts, stops the screen a new one covers and restarts it when it shows again, hands results back to the caller
 * when one finishes, and runs the main looper until the app waits.
 */
public class AppHost {
	/**
	 * One controller per screen, bottom first; index i always pairs with m_Requests at i, so both
	 * lists grow in open and shrink together in remove.
	 */
	final List<ActivityController<? extends Activity>> m_Stack = new ArrayList<>();
	/** the request code each screen of the stack was started with (-1: for no result) */
	final List<Integer> m_Requests = new ArrayList<>();
	/** each screen that opened, as "Class: texts" */
	public final List<String> m_Log = new ArrayList<>();
	/**
	 * When true, report also prints each logged screen to standard output.
	 */
	boolean m_Print;
	/** intents for other apps (browser...), which the host does not start */
	public final List<Intent> m_Outside = new ArrayList<>();

	public AppHost(boolean print) {
		m_Print = print;
	}

	/** starts the screen of the intent and follows the app until it waits for the user */
	public Activity start(Intent intent) {
		// -1 marks the first screen as started for no result, so closing it queues nothing.
		open(intent, -1);
		return settle();
	}

	/**
	 * A user's way from the launcher to the menu: title, terms, adding the account's first character through
	 * the sign-in page, logging in with it, the coin merge and the login gifts.
	 */
	public Activity toMenu() throws Exception {
		// Every later click settles first, so each key below is looked up on whatever screen or
		// dialog the previous step left showing.
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click("ButtonStart");
		click("checkBox1");
		click("button1");
		// Dismisses the help or banner dialog that covers the new screen before its buttons are
		// used.
		close();
		click("onClickAddChara");
		// signIn posts these fields over HTTP to the page the WebView loaded, so a GameServer has
		// to be running.
		signIn("player1", "pass1234", "1990", "4", "1");
		click("onClickSelect");
		close();
		click("onClickSelectLogin");
		close();
		click("onClickIntegration");
		click("OK");
		click("onClickTake");
		// The last OK dismisses the gift dialog; the screen shown after settling is returned.
		return click("OK");
	}

	/** closes the help and banner dialogs that show over a screen */
	public void close() {
		// Works on a copy, since a click dismisses a dialog while the shown list is being walked.
		for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			if (!d.isShowing()) continue;
			// HelpDialog closes through its image view; any other dialog closes through the view
			// whose text is the other key.
			View v = find(d.getWindow().getDecorView(), d.getClass().getSimpleName().equals("HelpDialog") ? "imageView1" : "閉じる");
			// A dialog with neither view stays shown, and no error is raised.
			if (v != null) click(v);
		}
	}

	/** the shown screen */
	public Activity top() {
		// Returns null before the first start.
		return m_Stack.isEmpty() ? null : m_Stack.get(m_Stack.size() - 1).get();
	}

	/** clicks a view of the shown screen (or of a dialog shown above it) and follows the app */
	public Activity click(View view) {
		// a tap on a disabled view does nothing, as on a device
		if (view.isEnabled()) view.performClick();
		// settle runs even for a disabled view, so the screen returned is always the one left once
		// the app waits.
		return settle();
	}

	/** clicks the shown view (dialogs first) whose id name, text or android:onClick handler is key */
	public Activity click(String key) {
		View v = find(key);
		// The message names the last logged screen; m_Log has an entry once a start has settled on
		// a screen.
		if (v == null) throw new AssertionError("no view " + key + " on " + m_Log.get(m_Log.size() - 1));
		return click(v);
	}

	/** the shown view (dialogs first, then the screen) whose id name, text or android:onClick handler is key */
	public View find(String key) {
		// Each dialog is put at the front, so the last one in the shown list is searched first.
		List<View> roots = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null) roots.add(0, d.getWindow().getDecorView());
		}
		// The screen comes last, so a dialog's view wins over a screen view with the same key.
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			View v = find(root, key);
			if (v != null) return v;
		}
		return null;
	}

	/**
	 * Searches depth-first with children in order and returns the first match; a view that isn't
	 * VISIBLE hides its whole subtree, as on screen.
	 */
	static View find(View v, String key) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares a styled CharSequence by its characters.
		if (key.equals(idName(v)) || key.equals(handler(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), key);
				if (found != null) return found;
			}
		}
		return null;
	}

	static String idName(View v) {
		try {
			// A view without an id has View.NO_ID (-1), which fails the > 0 test; an id that isn't
			// a resource makes getResourceEntryName throw. Both cases give null.
			return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** the method name of an android:onClick attribute */
	static String handler(View v) {
		try {
			// getListenerInfo and mOnClickListener are framework internals, so they are reached by
			// reflection; an XML android:onClick installs a DeclaredOnClickListener whose
			// mMethodName holds the handler's name.
			Method m = View.class.getDeclaredMethod("getListenerInfo");
			m.setAccessible(true);
			Object info = m.invoke(v);
			java.lang.reflect.Field f = info.getClass().getDeclaredField("mOnClickListener");
			f.setAccessible(true);
			Object l = f.get(info);
			// A listener set in code has another class and gives null, so only XML onClick
			// handlers can serve as keys.
			if (l == null || !l.getClass().getSimpleName().equals("DeclaredOnClickListener")) return null;
			java.lang.reflect.Field name = l.getClass().getDeclaredField("mMethodName");
			name.setAccessible(true);
			return (String) name.get(l);
		} catch (ReflectiveOperationException e) {
			// A missing member ends here as null, and the key then just fails to match by handler.
			return null;
		}
	}

	/** the sign-in page the WebView shows after a refused sign-in (the host's WebView draws none) */
	public String m_Page;

	/**
	 * The sign-in page's part, which the host's WebView does not run: fetches the page that LoginActivity's
	 * WebView loaded, submits its form with what the user typed and hands the secure-login page's <pre>
	 * text to the app's webViewLogger bridge, as the page's script does; any other answer (the form again)
	 * stays shown and goes to the bridge whole, as the WebView hands each page it finishes.
	 */
	public Activity signIn(String id, String password, String year, String month, String day) throws Exception {
		// Robolectric's WebView records the URL it was asked to load but runs none of the page.
		WebView web = (WebView) top().findViewById(R.id.webView1);
		String page = fetch(shadowOf(web).getLastLoadedUrl(), null);
		// The first action attribute in the page is taken as the form's target; find has to run
		// before group.
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
		action.find();
		// Only id and password are URL-encoded, while the birth fields go as given, so callers
		// pass plain digits.
		String result = fetch(action.group(1), "sqexid=" + URLEncoder.encode(id, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
				+ "&birthYear=" + year + "&birthMonth=" + month + "&birthDay=" + day);
		// DOTALL lets the <pre> text span lines; its presence marks the secure-login answer.
		Matcher pre = Pattern.compile("<pre>(.*)</pre>", Pattern.DOTALL).matcher(result);
		// A null m_Page means the sign-in went through; otherwise the whole answer is kept for
		// tests to inspect.
		m_Page = pre.find() ? null : result;
		Object bridge = shadowOf(web).getJavascriptInterface("webViewLogger");
		// The bridge's methods are looked up as declared on its class and made accessible, so
		// non-public ones work too.
		Method getid = bridge.getClass().getDeclaredMethod("getid", String.class);
		Method log = bridge.getClass().getDeclaredMethod("log", String.class);
		getid.setAccessible(true);
		log.setAccessible(true);
		// The typed id reaches the bridge before the page text.
		getid.invoke(bridge, id);
		log.invoke(bridge, m_Page == null ? pre.group(1) : m_Page);
		return settle();
	}

	/**
	 * A non-null form makes the request a POST with a UTF-8 body; an HTTP error status surfaces as
	 * an IOException from getInputStream.
	 */
	static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** runs the looper, starts started activities and closes finished ones until nothing changes */
	public Activity settle() {
		// Counts rounds in a row in which nothing happened; 12 such rounds end the loop, and 20 s
		// of wall time caps it.
		int quiet = 0;
		long end = System.currentTimeMillis() + 20000;
		while (quiet < 12 && System.currentTimeMillis() < end) {
			// Advances the looper's clock by 100 ms, running the messages, including delayed ones,
			// that come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean changed = false;
			// Each round handles at most one started intent or one finished screen, so the effects
			// are applied one at a time and in order.
			Intent next = top() == null ? null : shadowOf(top()).getNextStartedActivity();
			if (next != null) {
				// An intent with a component opens a screen of the app; an implicit one, such as
				// for a browser, is only recorded.
				if (next.getComponent() != null) open(next, requestCode(next));
				else m_Outside.add(next);
				changed = true;
			} else {
				// Closes only the topmost finishing screen; any others wait for later rounds.
				for (int i = m_Stack.size() - 1; i >= 0 && !changed; i--) {
					if (m_Stack.get(i).get().isFinishing()) {
						close(i);
						changed = true;
					}
				}
			}
			// Android gives the shown screen its window focus back when the dialogs over it have closed
			boolean covered = covered();
			// Focus is given only on the change from covered to uncovered, not in every round.
			if (m_Covered && !covered && !m_Stack.isEmpty()) {
				m_Stack.get(m_Stack.size() - 1).windowFocusChanged(true);
				changed = true;
			}
			m_Covered = covered;
			if (changed) {
				// A change resets the count and skips the sleep, so the app's reaction is followed
				// at once.
				quiet = 0;
				continue;
			}
			// while a request is under way the device's clock runs no faster than the request
			quiet = waiting() ? 0 : quiet + 1;
			// The real sleep gives background threads time to work; an interrupt ends settling
			// early.
			try { Thread.sleep(25); } catch (InterruptedException e) { break; }
		}
		report();
		return top();
	}

	/** true while a dialog shows over the screen */
	boolean m_Covered;

	/**
	 * Any showing dialog counts, whichever screen it belongs to.
	 */
	static boolean covered() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) return true;
		}
		return false;
	}

	/** true while a background task runs or a wait dialog shows (a request is under way) */
	static boolean waiting() {
		// On Android this executor is a ThreadPoolExecutor, so its active count shows whether a
		// task body is running; tasks on other executors aren't seen.
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) return true;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Wait dialogs are recognised by the simple name of their class.
			if (d.isShowing() && d.getClass().getSimpleName().equals("WaitDialog")) return true;
		}
		return false;
	}

	/** the code the intent was started with, from the started list (Robolectric's own map keeps one code for equal intents) */
	int requestCode(Intent intent) {
		ShadowActivity.IntentForResult f;
		// Drains the for-result queue up to the entry holding this very intent, compared by
		// identity, and drops the entries before it. For example, if the top screen started B for
		// code 3, the entry with B's intent gives 3.
		do f = shadowOf(top()).getNextStartedActivityForResult(); while (f.intent != intent);
		return f.requestCode;
	}

	@SuppressWarnings("unchecked")
	void open(Intent intent, int requestCode) {
		String name = intent.getComponent().getClassName();
		ActivityController<? extends Activity> shown = m_Stack.isEmpty() ? null : m_Stack.get(m_Stack.size() - 1);
		// The shown screen pauses first, before the new one is created.
		if (shown != null) shown.pause();
		// CLEAR_TOP takes the screens above the target (and the target itself unless SINGLE_TOP) off without showing them
		List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// Searches from the top for the nearest screen of the target class; with no match the
			// flag changes nothing and a new screen is pushed.
			for (int i = m_Stack.size() - 1; i >= 0; i--) {
				if (!m_Stack.get(i).get().getClass().getName().equals(name)) continue;
				boolean single = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
				// Without SINGLE_TOP the existing target finishes and is removed too, and a fresh
				// instance is built below.
				if (!single) m_Stack.get(i).get().finish();
				while (m_Stack.size() > (single ? i + 1 : i)) cleared.add(remove(m_Stack.size() - 1));
				if (single) {
					// The reused target restarts only if it wasn't the shown screen; a shown one
					// was only paused, so it gets the new intent and resumes.
					show(i, intent, m_Stack.get(i) != shown);
					// hide then finds the target on top, so a shown target isn't stopped, and the
					// cleared screens are destroyed.
					hide(shown, cleared);
					return;
				}
				break;
			}
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
			m_Stack.add(ctl);
			// Pushed together with its controller so the two lists stay index-aligned.
			m_Requests.add(requestCode);
			// Android gives the screen its window focus once it shows
			ctl.setup().windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The covered screen stops only after the new one has resumed.
		hide(shown, cleared);
	}

	/** once the next screen shows: the paused one it covers stops, the cleared ones are destroyed */
	void hide(ActivityController<? extends Activity> shown, List<ActivityController<? extends Activity>> cleared) {
		// A screen that is on top again, as in the SINGLE_TOP reuse, keeps running.
		if (shown != null && shown != m_Stack.get(m_Stack.size() - 1)) shown.stop();
		for (ActivityController<? extends Activity> c : cleared) c.destroy();
		// Clearing m_Reported makes the next settle log the top screen even when it is the same
		// object.
		m_Reported = null;
	}

	/** results that wait for their screen to show again, when Android hands them over */
	final Map<Activity, List<Runnable>> m_Results = new HashMap<>();

	/** takes the finished screen at i off the stack; its result waits for the screen below */
	ActivityController<? extends Activity> remove(int i) {
		ActivityController<? extends Activity> done = m_Stack.remove(i);
		int request = m_Requests.remove(i);
		Activity finished = done.get();
		// Results waiting for the finished screen are dropped, since it won't show again.
		m_Results.remove(finished);
		// Only a screen started for a result (request >= 0) and with a screen under it hands a
		// result back.
		if (i > 0 && request >= 0) {
			Activity caller = m_Stack.get(i - 1).get();
			// Queued, not run: the result code and intent are read when the caller shows again,
			// and are delivered through Robolectric's internal dispatch.
			m_Results.computeIfAbsent(caller, k -> new ArrayList<>()).add(() ->
					shadowOf(caller).internalCallDispatchActivityResult(null, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent()));
		}
		return done;
	}

	/** shows the screen at i again: a stopped one restarts, then it gets its waiting results and the new intent, and resumes */
	void show(int i, Intent intent, boolean stopped) {
		ActivityController<? extends Activity> c = m_Stack.get(i);
		// Only a stopped screen goes through restart; a paused one resumes directly.
		if (stopped) c.restart();
		List<Runnable> results = m_Results.remove(c.get());
		// Results are delivered before the new intent and the resume, in the order their screens
		// were removed.
		if (results != null) results.forEach(Runnable::run);
		if (intent != null) c.newIntent(intent);
		c.resume();
		// and its window focus, as on its first showing
		c.windowFocusChanged(true);
	}

	/** destroys the finished screen at i; the stopped screen below shows again if i was on top */
	void close(int i) {
		// Only the top screen is running; a finished screen below it was stopped when it was
		// covered, so it is just destroyed.
		boolean top = i == m_Stack.size() - 1;
		ActivityController<? extends Activity> done = remove(i);
		// The finishing top pauses before the screen below shows and stops after it.
		if (top) done.pause();
		// stopped is true because any screen below the top was stopped when it was covered.
		if (top && i > 0) show(i - 1, null, true);
		if (top) done.stop();
		done.destroy();
		m_Reported = null;
	}

	/**
	 * The screen last written to m_Log, compared by identity so each screen is logged once until
	 * this is cleared.
	 */
	Object m_Reported;

	void report() {
		Activity top = top();
		if (top == null || top == m_Reported) return;
		m_Reported = top;
		// The entry is the class name and a colon, then " | text" for each visible text, then each
		// showing dialog's class in brackets followed by its texts.
		StringBuilder sb = new StringBuilder(top.getClass().getName()).append(":");
		texts(top.getWindow().getDecorView(), sb);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null) {
				sb.append(" [").append(d.getClass().getSimpleName()).append("]");
				texts(d.getWindow().getDecorView(), sb);
			}
		}
		m_Log.add(sb.toString());
		if (m_Print) System.out.println("SCREEN " + sb);
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are skipped, and line breaks become spaces, so each entry stays on one
			// line.
			if (t != null && t.length() > 0) sb.append(" | ").append(t.toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	/** Android's media scanner (set in robolectric.properties): scans the files and calls back, which Robolectric's own never does */
	@Implements(MediaScannerConnection.class)
	public static class MediaScanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
			for (String path : paths) {
				// Hands each path straight to the callback with a file Uri built from it; with a
				// null callback the call does nothing.
				if (callback != null) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
			}
		}
	}

	/** draws the shown screen as the device's display does (picture views load their image on their first draw) and follows the app */
	public Activity draw() {
		// Bitmap sides are at least 1 px, since createBitmap rejects zero and a view that hasn't
		// been laid out can measure 0.
		View root = top().getWindow().getDecorView();
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				android.graphics.Bitmap.Config.ARGB_8888)));
		return settle();
	}
}
