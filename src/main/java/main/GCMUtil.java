/*
 * Turns an incoming push into a status-bar notification and keeps the unread counters the rest of
 * the app shows. setNotification reads the push extras and bumps a counter, either in private
 * preferences (news, board, book, per-m_sqexID DqNews) or on the saved character through
 * GlobalData. It then posts the notification under the tag "type:webPcNo" and trims the list with
 * updatePush. The clear methods find notifications by type or by character only through that tag
 * form, and setupNoticeData copies the same extras into SysData when a tap opens the app.
 */
package main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.Sys;
import lib.net.HttpsConnect;

/**
 * Push notification helpers. A push carries the extras "type" (notice type 1..16), "webPcNo"
 * (character) and "newsNo"; its status-bar notification is tagged "type:webPcNo".
 */
public class GCMUtil
{
	static final String CHANNEL_ID = "push";

	static NotificationManager getManager(Context c)
	{
		return (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** posts the notification of a received push; tapping it opens activityIntent with the push extras */
	public static void setNotification(Context c, String msg, Intent intent, Intent activityIntent)
	{
		// A missing or non-numeric type becomes 0, which matches no case below, so only the
		// notification itself is posted.
		int type = toInt(intent.getStringExtra("type"));
		String webPcNo = intent.getStringExtra("webPcNo");
		// Copying the extras lets the opened screen read type, webPcNo and newsNo back through
		// setupNoticeData.
		if (intent.getExtras() != null) activityIntent.putExtras(intent.getExtras());

		// 未読数（キーは GlobalData.getStack* と同じ）
		Data.SaveData data = GlobalData.inst().getData(webPcNo);
		switch (type) {
		case 1:		addStack("PushStackNews");			break;
		case 10:	addStack("PushStackBoardInfo");		break;
		case 13:	addStack("PushStackBookInfo");		break;
		case 7:
			// Type 7 counters are keyed by the character's m_sqexID, so without a saved character
			// there is no key and nothing is counted.
			if (data != null) addStack("PushStackDqNews_" + data.m_sqexID);
			break;
		}
		// キャラごとの未読数
		if (data != null) {
			switch (type) {
			case 2:		data.m_push_mail++;			break;
			case 3:
			case 4:
			case 5:		data.m_push_watering++;		break;
			case 6:		data.m_push_farm++;			break;
			case 8:		data.m_push_hiroba++;		break;
			case 9:		data.m_push_momon++;		break;
			case 14:	data.m_push_alchemy_pot++;	break;
			}
			// Writes the whole character list, also for types that changed no counter.
			GlobalData.inst().saveData(c, null);
		}

		NotificationManager nm = getManager(c);
		// Creating a channel whose id already exists does not make a second one, so this call can
		// run on every push.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, c.getApplicationInfo().loadLabel(c.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		// The truncated millisecond time is both the notification id and the PendingIntent request
		// code; distinct request codes keep FLAG_UPDATE_CURRENT from overwriting the extras of an
		// earlier, still-visible notification.
		int id = (int)System.currentTimeMillis();
		PendingIntent pi = PendingIntent.getActivity(c, id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(c, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(c.getApplicationInfo().loadLabel(c.getPackageManager()))
				.setContentText(msg)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		// The clear methods match on this tag; a null webPcNo gives the tag "type:null".
		nm.notify(type + ":" + webPcNo, id, n);
		updatePush(c);
	}

	static void addStack(String key)
	{
		// A missing key reads as 0, so the first push stores 1.
		Sys.saveDataPrv(key, Sys.loadDataPrv(key, 0) + 1);
	}

	/** reads the push extras of the opening intent into SysData */
	public static void setupNoticeData(Bundle b)
	{
		if (b == null) return;
		SysData.m_NoticeType = toInt(b.getString("type"));
		SysData.m_NoticeWebPcNo = b.getString("webPcNo");
		SysData.m_NoticeNewsNo = b.getString("newsNo");
		SysData.m_GcmOpen = true;
	}

	static int toInt(String s)
	{
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** cancels the notifications of one notice type */
	public static void clearPushOnSystem(Context c, int noticeType)
	{
		NotificationManager nm = getManager(c);
		for (StatusBarNotification sbn : nm.getActiveNotifications()) {
			// Matching the prefix "type:" keeps type 1 from also catching tags such as "10:" or
			// "14:".
			if (sbn.getTag() != null && sbn.getTag().startsWith(noticeType + ":")) nm.cancel(sbn.getTag(), sbn.getId());
		}
	}

	/** cancels the notifications of one character */
	public static void clearPushByCharacter(Context c, String webPcNo)
	{
		NotificationManager nm = getManager(c);
		for (StatusBarNotification sbn : nm.getActiveNotifications()) {
			// Notifications without a tag never match.
			if (sbn.getTag() != null && sbn.getTag().endsWith(":" + webPcNo)) nm.cancel(sbn.getTag(), sbn.getId());
		}
	}

	public static void clearAllPushOnSystem(Context c)
	{
		getManager(c).cancelAll();
	}

	/** keeps only the newest SysData.m_NumberOfNotification notifications */
	public static void updatePush(Context c)
	{
		NotificationManager nm = getManager(c);
		List<StatusBarNotification> list = new ArrayList<StatusBarNotification>();
		Collections.addAll(list, nm.getActiveNotifications());
		Collections.sort(list, new Comparator<StatusBarNotification>() {
			@Override
			public int compare(StatusBarNotification a, StatusBarNotification b) {
				// Arguments are swapped so larger post times sort first, newest at index 0.
				return Long.compare(b.getPostTime(), a.getPostTime());
			}
		});
		// Everything from index m_NumberOfNotification on is cancelled; with the default 5 and 7
		// active notifications the two oldest go, and a setting of 0 cancels them all.
		for (int i = SysData.m_NumberOfNotification; i < list.size(); i++) {
			nm.cancel(list.get(i).getTag(), list.get(i).getId());
		}
	}

	/**
	 * Reports push registration errors to the server (same form as the feedback report).
	 */
	public static class Requester
	{
		/**
		 * The request runs on a new thread so the caller never waits; its result is only logged.
		 */
		public void sendError(Context c, final String kind, final int code, final String message)
		{
			// Captured on the calling thread before the thread starts, so a later character switch
			// does not change what is reported.
			final String webPcNo = GlobalData.inst().m_WebPcNo;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String ret = new HttpsConnect(ApiRequest.getHttpsBase() + "/feedback/send").connect("POST",
							"label=" + kind, "webpcno=" + webPcNo, "errorcode=" + code, "message=" + URLEncoder.encode(String.valueOf(message)));
					Sys.LogDebug("GCM", "sendError = " + ret);
				}
			}).start();
		}
	}
}
