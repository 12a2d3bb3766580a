package com.valvirio.dqxtools;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android system's part between screens under Robolectric: starts each activity that the shown one
 * starts, hands results back to the caller when one finishes, and runs the main looper until the app waits.
 */
public class AppHost {
	final List<ActivityController<? extends Activity>> m_Stack = new ArrayList<>();
	final List<Intent> m_Requests = new ArrayList<>();
	/** each screen that opened, as "Class: texts" */
	public final List<String> m_Log = new ArrayList<>();
	boolean m_Print;

	public AppHost(boolean print) {
		m_Print = print;
	}

	/** starts the screen of the intent and follows the app until it waits for the user */
	public Activity start(Intent intent) {
		open(intent);
		return settle();
	}

	/** the shown screen */
	public Activity top() {
		return m_Stack.isEmpty() ? null : m_Stack.get(m_Stack.size() - 1).get();
	}

	/** clicks a view of the shown screen (or of a dialog shown above it) and follows the app */
	public Activity click(View view) {
		view.performClick();
		return settle();
	}

	/** runs the looper, starts started activities and closes finished ones until nothing changes */
	@SuppressWarnings("unchecked")
	public Activity settle() {
		int quiet = 0;
		long end = System.currentTimeMillis() + 20000;
		while (quiet < 8 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Activity top = top();
			if (top != null) {
				Intent next = shadowOf(top).getNextStartedActivity();
				if (next != null) {
					if (next.getComponent() != null) {
						m_Requests.add(next);
						open(next);
					}
					changed = true;
				} else if (top.isFinishing()) {
					close();
					changed = true;
				}
			}
			if (changed) {
				quiet = 0;
			} else {
				quiet++;
				try { Thread.sleep(25); } catch (InterruptedException e) { break; }
			}
		}
		report();
		return top();
	}

	@SuppressWarnings("unchecked")
	void open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
			if (!m_Stack.isEmpty()) m_Stack.get(m_Stack.size() - 1).pause();
			m_Stack.add(ctl);
			ctl.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		m_Reported = null;
	}

	void close() {
		ActivityController<? extends Activity> done = m_Stack.remove(m_Stack.size() - 1);
		Activity finished = done.get();
		done.pause().stop().destroy();
		if (!m_Stack.isEmpty()) {
			ActivityController<? extends Activity> caller = m_Stack.get(m_Stack.size() - 1);
			Intent request = m_Requests.isEmpty() ? null : m_Requests.remove(m_Requests.size() - 1);
			if (request != null) {
				shadowOf(caller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			}
			caller.resume();
		}
		m_Reported = null;
	}

	Object m_Reported;

	void report() {
		Activity top = top();
		if (top == null || top == m_Reported) return;
		m_Reported = top;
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
			if (t != null && t.length() > 0) sb.append(" | ").append(t.toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}
}
