/*
 * Holds the data for a character found by friend code or by GPS search, and shows the dialog that
 * asks the user to confirm sending that character a friend request.
 */
package com.valvirio.dqxtools_core.friendrequest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import lib.view.UrlImageView;

import org.json.JSONObject;

public class FriendRequest {
	// マッチングデータ
	public static class MatchingCharaData {

		public String m_CharacterName; // 相手のキャラ名
		public String m_WebPcNo; // 相手のキャラWebPcNO
		public String m_IconUrl; // 相手のキャラアイコンURL
		public String m_SmileUniqueNo; // 相手のキャラのスマイルユニーク(なければ""が入る)
		public String m_FriendCode; // 友達コード

		/**
		 * Both setters read the same four keys, and org.json's optString yields an empty string
		 * for any missing key. Only the code path stores a friend code; the GPS path stores an
		 * empty one.
		 */
		public void setCodeData(JSONObject json, String code) {
			this.m_CharacterName = json.optString("characterName");
			this.m_IconUrl = json.optString("iconUrl");
			this.m_SmileUniqueNo = json.optString("smileUniqueNo");
			this.m_WebPcNo = json.optString("webPcNo");
			this.m_FriendCode = code;
		}

		public void setGpsData(JSONObject json) {
			this.m_CharacterName = json.optString("characterName");
			this.m_IconUrl = json.optString("iconUrl");
			this.m_SmileUniqueNo = json.optString("smileUniqueNo");
			this.m_WebPcNo = json.optString("webPcNo");
			this.m_FriendCode = ""; // GPSの場合
		}
	}
	
	@SuppressLint("InflateParams")
	public static void dispConfirmDialog(final ActivityBase activity, final MatchingCharaData friendInfo, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		// The dialog is shown with an empty message. An inflated layout holding the character's
		// icon and name is then added to its LinerLayoutContent container, so it takes the place
		// of the message text.
		RoxanneDialog dialog = new RoxanneDialog.Builder(activity)
		.setMessage("")
		.setPositiveButton(R.string.FRIEND_BECOMEFRIEND_BTN, posListener)
		.setNegativeButton(R.string.dialog_cancel,negListener)
		.show();

		View view = dialog.getLayoutInflater().inflate(R.layout.layout_friend_confirm, null);
		((UrlImageView)view.findViewById(R.id.urlImageFace)).setUrlImage(friendInfo.m_IconUrl);
   		((TextView)view.findViewById(R.id.TextViewName)).setText(activity.getString(R.string.FRIEND_CONFIRM_ASK_1,friendInfo.m_CharacterName));
		((ViewGroup)dialog.findViewById(R.id.LinerLayoutContent)).addView(view);		
	}
}
