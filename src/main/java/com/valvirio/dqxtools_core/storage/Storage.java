/*
 * Checks whether a storage target can receive items before the caller goes on, and hands the
 * listener a deep copy of the given StorageData on success. In "advanced" mode a dougu storage is
 * redirected to a fixed name with id and index 0. For the four lottery callers the server is asked
 * whether there is space, and when there is none a sad RoxanneDialog names the space needed. Other
 * callers succeed at once. The listener is not called when the status is non-zero or when there is
 * no space.
 */
package com.valvirio.dqxtools_core.storage;

import android.annotation.SuppressLint;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Storage {
	interface OnSuccessListener {
		void onResult(Data.StorageData storageData);
	}
	@SuppressLint("DefaultLocale")
	static void checkStorageIsFree(final ActivityBase activity, final String mode, final String callerName, final Data.StorageData data, final OnSuccessListener listener) {
		// Working on a deep copy keeps the changes below from altering the caller's data.
		final Data.StorageData storage = (Data.StorageData) Util.deepCopy(data);

		if(mode.equals("advanced") && storage.isDougu()){
			storage.m_StorageName = activity.getString(R.string.storage011);
			storage.m_StorageId = 0;
			storage.m_StorageIndex = 0;
		}

		// 福引きの場合はサーバーに空き状況を問い合わせる
		if(callerName.equals("LotteryActivity") || callerName.equals("SpLotteryActivity") || callerName.equals("Lottery10Activity") || callerName.equals("SpLottery10Activity")) {
			// The quest id comes from the caller name: LotteryActivity 0, SpLotteryActivity 1,
			// Lottery10Activity 2, SpLottery10Activity 3.
			int nQuestId = 0;
			if(callerName.equals("SpLotteryActivity")) nQuestId = 1;
			if(callerName.equals("Lottery10Activity")) nQuestId = 2;
			if(callerName.equals("SpLottery10Activity")) nQuestId = 3;
			// For example, SpLotteryActivity with storage id 5 and index 2 gives
			// "/fukubiki/storageinfo/1/0/5/2/".
			String url = String.format("/fukubiki/storageinfo/%d/%d/%d/%d/", nQuestId, 0, storage.m_StorageId, storage.m_StorageIndex);

			activity.m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int statusCode, JSONObject response)throws JSONException {
					if(statusCode == 0) {
						if (response.optBoolean("isSpace")) {
							//空きがあるのでOK
							listener.onResult(storage);
						} else {
							String text = Lottery.getNecessarySpaceText(activity, response, "storageDataList");
							int strId;
							// The two Sp callers use lottery108 and the others use lottery107, and
							// both are formatted with the storage name and the space text.
							if (callerName.equals("SpLotteryActivity") || callerName.equals("SpLottery10Activity")) {
								strId = R.string.lottery108;
							} else {
								strId = R.string.lottery107;
							}
							String message = activity.getString(strId, storage.m_StorageName, text);
							new RoxanneDialog.Builder(activity).setMessage(message).setEmotion(RoxanneDialog.Emotion.SAD)
									.setPositiveButton(R.string.dialog_ok, null).show();
						}
					}
					// True is returned in every case, including a non-zero status, where this
					// callback shows nothing.
					return true;
				}
			});
		} else {
			// ここまできたらOK
			listener.onResult(storage);
		}
	}

}
