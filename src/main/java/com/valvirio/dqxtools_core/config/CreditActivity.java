/*
 * Shows a raw text resource chosen by the caller's raw extra, under a caption picked for that
 * resource, and turns each http or https address in the text into a clickable link. The resource
 * is read line by line into a buffer and matched against a URL pattern. Each match is covered with
 * a MyUrlSpan, and the text is set with LinkMovementMethod so taps reach the spans.
 */
package com.valvirio.dqxtools_core.config;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditActivity extends ActivityBase {
	static {
		ActivityBasea.a();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			onCreate
	 * 
	 *//*----------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) return;

		setSlideMenuEnabled(false);
		setBackEnabled(true);

		// Extra
		int raw = getIntent().getExtras().getInt("raw");

		setContentView(R.layout.activity_credit);

		// Caption
		if (raw == R.raw.userplicy) {
			((TextView)findViewById(R.id.TextViewCaption)).setText(getString(R.string.config007));
		} else {
			((TextView)findViewById(R.id.TextViewCaption)).setText(getString(R.string.config008));
		}

		// Read the raw text and make its URLs clickable
		try {
			InputStream is = this.getResources().openRawResource(raw);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			StringBuffer sb = new StringBuffer();
			String line;

			while ((line = br.readLine()) != null) {
				// readLine drops line endings, so each line gets a newline added back.
				sb.append(line + "\n");
			}
			br.close();
			dis.close();
			((TextView)findViewById(R.id.textView1)).setText(sb);

			// Matches a scheme followed by one or more URL characters; a match stops at the first
			// character outside the set, such as a space.
			String url = "(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+";

			Matcher m = Pattern.compile(url).matcher(sb);

			SpannableString spannable = new SpannableString(sb);

			while (m.find()){
				URLSpan span = new MyUrlSpan(m.group());
				// Group 1 starts where the whole match starts, so the span covers the entire
				// match: a 20-character match at index 7 spans 7 to 27.
				spannable.setSpan(span, m.start(1), m.start(1) + m.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			}

			((TextView)findViewById(R.id.textView1)).setText(spannable, TextView.BufferType.SPANNABLE);
			((TextView)findViewById(R.id.textView1)).setMovementMethod(LinkMovementMethod.getInstance());

		} catch (IOException e) {
			// A read failure is only logged, leaving the text view as already set.
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/*///////////////////////////////////////////////////////////////////////
	 * URL span
	 */
	public class MyUrlSpan extends URLSpan {
		public MyUrlSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			// Defers to URLSpan, which opens the span's URL through an intent.
			super.onClick(widget);
		}
	}
}
