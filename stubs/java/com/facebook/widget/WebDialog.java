// Stand-in for the Facebook SDK's feed dialog (sharing service, not reachable here): showing it posts the link
// and completes with the new post's id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		Bundle m_Params;
		OnCompleteListener m_Listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			m_Params = params;
		}
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			m_Listener = listener;
			return this;
		}
		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	static int s_PostCount;
	FeedDialogBuilder m_Builder;

	WebDialog(FeedDialogBuilder builder) {
		m_Builder = builder;
	}

	public void show() {
		Bundle values = new Bundle();
		values.putString("post_id", "post_" + (++s_PostCount));
		// The listener runs inside show() before it returns; the SDK calls it only when the dialog
		// closes.
		if (m_Builder.m_Listener != null) m_Builder.m_Listener.onComplete(values, null);
	}
}
