// Stand-in for the Facebook SDK's native share dialog: no Facebook app is installed here, so it can't be shown
// and the screen takes the feed dialog (WebDialog).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {
	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}
		public ShareDialogBuilder setLink(String link) {
			return this;
		}
		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}
	/**
	 * present() shows nothing and returns an empty PendingCall; the SDK's version launches the
	 * Facebook app's share screen.
	 */
	public PendingCall present() {
		return new PendingCall();
	}
	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result.getBoolean("didComplete");
	}
	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result.getString("completionGesture");
	}
	public static String getNativeDialogPostId(Bundle result) {
		return result.getString("postId");
	}
}
