/*
 * Each screen owns one instance. request first tries the static path cache; on a miss it starts an
 * ApiTask that counts the wait dialog up before the call and down after it. onResponse then parses
 * the body, caches successful answers that asked to be saved, and hands (code, json) to the
 * listener. The helper methods wrap their callbacks in Loader, which writes GlobalData or SysData
 * only on code 0. After onDestroy no request starts and late answers are dropped.
 */
package main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.vending.billing.util.Purchase;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lib.Sys;
import lib.net.HttpsConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server requests of one screen. Each request runs off the UI thread through HttpsConnect, shows
 * the wait dialog meanwhile and answers (resultCode, json) on the UI thread.
 */
public class ApiRequest
{
	/** Answer of a request. Returning true shows the standard ErrorDialog for a non-zero code. */
	public interface OnApiJsonResult
	{
		boolean onResult(int resultCode, JSONObject json) throws JSONException;
	}

	/** Answer of the helper calls: 0 once the data is filled, else the code (dialog already shown). */
	public interface OnApiResult
	{
		void onResult(int resultCode);
	}

	public interface OnWaitDialogDismissListener
	{
		void onWaitDialogDismiss();
	}

	// 応答キャッシュ（パス → JSON 文字列）。画面をまたいで使う
	static HashMap<String, String> m_Cache = new HashMap<String, String>();

	ActivityBase m_Activity;
	/**
	 * new Handler() binds to the looper of the constructing thread, so the instance must be built
	 * on the UI thread; it delivers cache hits and the delayed dismiss.
	 */
	Handler m_Handler = new Handler();
	WaitDialog m_WaitDialog = null;
	OnWaitDialogDismissListener m_DismissListener = null;
	/**
	 * Number of showWaitDialog calls not yet matched by closeWaitDialog; the dialog stays up while
	 * this is above 0.
	 */
	int m_WaitCount = 0;
	/**
	 * Set once by onDestroy and never cleared.
	 */
	boolean m_bDestroy = false;

	public ApiRequest(ActivityBase activity)
	{
		m_Activity = activity;
	}

	public void onDestroy()
	{
		m_bDestroy = true;
		// With the count and the dialog reference cleared, a queued delayed dismiss and any task
		// still running find nothing to do.
		m_WaitCount = 0;
		if (m_WaitDialog != null && m_WaitDialog.isShowing()) {
			m_WaitDialog.dismiss();
		}
		m_WaitDialog = null;
	}

	public boolean isLoading()
	{
		return m_WaitCount > 0;
	}

	public void setOnWaitDialogDismissListener(OnWaitDialogDismissListener l)
	{
		m_DismissListener = l;
	}

	//======================================================================================
	//	待ちダイアログ（show/close は回数で対応を取る）
	//======================================================================================
	public void showWaitDialog()
	{
		if (m_bDestroy) return;
		// Counted even when the dialog is already up or the activity is finishing, so each call
		// needs exactly one close. Example: two requests at once raise it to 2; the first answer
		// lowers it to 1 and the dialog stays; the second lowers it to 0 and the dialog closes 300
		// ms later.
		m_WaitCount++;
		if (m_WaitDialog == null) {
			m_WaitDialog = new WaitDialog();
		}
		if (m_WaitDialog.isShowing() || m_Activity.isFinishing()) return;
		m_WaitDialog.show();
	}

	public void closeWaitDialog()
	{
		// Surplus closes are ignored, so the count never goes below 0.
		if (m_bDestroy || m_WaitCount <= 0) return;
		m_WaitCount--;
		// 直後に次の要求が来てもちらつかないよう少し待って閉じる
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Rechecked when the delay ends: a show within those 300 ms raised the count
				// again, so this dismiss is skipped.
				if (m_bDestroy || m_WaitCount > 0 || m_WaitDialog == null) return;
				if (m_WaitDialog.isShowing()) m_WaitDialog.dismiss();
			}
		}, 300);
	}

	class WaitDialog extends ProgressDialog
	{
		public WaitDialog()
		{
			super(m_Activity);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The user cannot cancel it; it goes away only through closeWaitDialog or onDestroy,
			// and every dismissal reaches m_DismissListener.
			setCancelable(false);
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (m_DismissListener != null) m_DismissListener.onWaitDialogDismiss();
				}
			});
		}
	}

	//======================================================================================
	//	基本の要求
	//======================================================================================
	static String getHttpsBase()
	{
		// A non-empty override replaces the configured base; null or empty falls back to it.
		if (SysData.m_https_override != null && SysData.m_https_override.length() > 0) return SysData.m_https_override;
		return SysData.m_https;
	}

	static String getHttpBase()
	{
		if (SysData.m_http_override != null && SysData.m_http_override.length() > 0) return SysData.m_http_override;
		return SysData.m_http;
	}

	public void getHttps(String path, boolean useCache, OnApiJsonResult l)
	{
		// Server number and session are read at call time, so a request made after a character
		// switch goes to the new character.
		request(SysData.m_ServerNo, getHttpsBase(), path, GlobalData.inst().m_SessionID, false, useCache, false, true, l);
	}

	public void postHttps(String path, boolean useCache, OnApiJsonResult l, String... params)
	{
		request(SysData.m_ServerNo, getHttpsBase(), path, GlobalData.inst().m_SessionID, true, useCache, false, true, l, params);
	}

	/** getHttps that also keeps the answer in the cache */
	public void getHttpsSave(String path, boolean useCache, OnApiJsonResult l)
	{
		// Like getHttps, but a successful answer is stored in m_Cache under its path.
		request(SysData.m_ServerNo, getHttpsBase(), path, GlobalData.inst().m_SessionID, false, useCache, true, true, l);
	}

	/** polling requests: isWait false runs without the wait dialog */
	public void getHttpsCustom(String path, boolean useCache, boolean isWait, OnApiJsonResult l)
	{
		request(SysData.m_ServerNo, getHttpsBase(), path, GlobalData.inst().m_SessionID, false, useCache, false, isWait, l);
	}

	public void postHttpsCustom(String path, boolean useCache, boolean isWait, OnApiJsonResult l, String... params)
	{
		request(SysData.m_ServerNo, getHttpsBase(), path, GlobalData.inst().m_SessionID, true, useCache, false, isWait, l, params);
	}

	/** plain-http server */
	public void getHttp(String path, boolean useCache, OnApiJsonResult l)
	{
		request(SysData.m_ServerNo, getHttpBase(), path, GlobalData.inst().m_SessionID, false, useCache, false, true, l);
	}

	/** GET on a given server and session (before login, or another saved character) */
	public void getHttpUrl(int serverNo, String path, String sessionId, boolean isHttps, boolean useCache, boolean isSave, boolean isWait, OnApiJsonResult l)
	{
		// The only entry that takes a caller-given server and session; isHttps picks the base.
		request(serverNo, isHttps ? getHttpsBase() : getHttpBase(), path, sessionId, false, useCache, isSave, isWait, l);
	}

	public void getBazaarItemList(String path, OnApiJsonResult l)
	{
		getHttps(path, false, l);
	}

	public void clearCache(String pathPrefix)
	{
		// Prefix match on the path key, removing through the iterator while walking the key set.
		// Example: "/profile/" drops both "/profile/" and "/profile/friends/1/".
		synchronized (m_Cache) {
			Iterator<String> it = m_Cache.keySet().iterator();
			while (it.hasNext()) {
				if (it.next().startsWith(pathPrefix)) it.remove();
			}
		}
	}

	public void callError(final int code)
	{
		// ログイン画面の JavaScript スレッドからも呼ばれる
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_bDestroy) return;
				new ErrorDialog(m_Activity, code).show();
			}
		});
	}

	void request(int serverNo, String base, final String path, String sessionId, boolean isPost,
			boolean useCache, final boolean isSave, boolean isWait, final OnApiJsonResult l, String... params)
	{
		// After onDestroy the listener is never called.
		if (m_bDestroy) return;

		if (useCache) {
			final String cache;
			synchronized (m_Cache) {
				cache = m_Cache.get(path);
			}
			if (cache != null) {
				// A hit is still answered through the handler, so the listener always runs after
				// request returns, just as with a network answer; it is not saved again.
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_bDestroy) onResponse(path, cache, false, l);
					}
				});
				return;
			}
		}
		// Success is cached when the caller either reads the cache or asks to save, so a cached
		// GET refills it after a miss; params become doInBackground's varargs.
		new ApiTask(serverNo, base + path, sessionId, isPost, isWait, path, useCache || isSave, l).execute(params);
	}

	class ApiTask extends AsyncTask<String, Integer, String>
	{
		int m_ServerNo;
		String m_Url;
		String m_SessionId;
		boolean m_bPost;
		boolean m_bWait;
		String m_Path;
		boolean m_bSave;
		OnApiJsonResult m_Listener;

		ApiTask(int serverNo, String url, String sessionId, boolean isPost, boolean isWait, String path, boolean isSave, OnApiJsonResult l)
		{
			m_ServerNo = serverNo;
			m_Url = url;
			m_SessionId = sessionId;
			m_bPost = isPost;
			m_bWait = isWait;
			m_Path = path;
			m_bSave = isSave;
			m_Listener = l;
		}

		@Override
		protected void onPreExecute()
		{
			if (m_bWait) showWaitDialog();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return new HttpsConnect(m_ServerNo, m_Url, m_SessionId).connect(m_bPost ? "POST" : "GET", params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A screen destroyed while waiting drops the answer: the listener is not called and
			// the dialog count is not lowered.
			if (m_bDestroy) return;
			// Closing before the listener runs lets a follow-up request started inside the
			// listener raise the count before the 300 ms dismiss checks it, so the dialog stays up
			// without flicker.
			if (m_bWait) closeWaitDialog();
			onResponse(m_Path, result, m_bSave, m_Listener);
		}
	}

	void onResponse(String path, String result, boolean isSave, OnApiJsonResult l)
	{
		Sys.LogDebug("JSON", path + " = " + result);
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			// A body that is not a JSON object becomes a reply with resultCode 101000, so
			// listeners always get an object and a non-zero code.
			json = new JSONObject();
			try { json.put("resultCode", 101000); } catch (JSONException e2) {}
		}
		// A JSON body without resultCode reads as 0 and counts as success.
		int code = json.optInt("resultCode");
		if (code == 0 && isSave) {
			synchronized (m_Cache) {
				// The raw text is stored and parsed again on each hit; failed answers are never
				// cached.
				m_Cache.put(path, result);
			}
		}

		boolean showError = false;
		try {
			// A JSONException from the listener is only logged, and no error dialog follows.
			showError = l.onResult(code, json);
		} catch (JSONException e) {
			Sys.LogError("ApiRequest", path + " : " + e.toString());
		}
		if (showError && code != 0 && !m_bDestroy) {
			new ErrorDialog(m_Activity, code).show();
		}
	}

	//======================================================================================
	//	データ取得ヘルパー
	//
	//	Server paths of the helpers (https base unless noted) and the keys they read:
	//	  selectCharacter     GET  /login/selectcharacter/{webPcNo}/  (sent with the character's server and session)
	//	  getMaster           GET  /system/master/   jobList[jobId,jobName,jobShortName], equipOrderList[part,name],
	//	                           renkinList[id,name,numType,min,max,equipmentFlag], renkinTargetPartsList[string],
	//	                           continentList[index,name], minLv, maxLv, bazaarEntryFee, bazaarTransactionFee
	//	  getCharacterDetail  GET  /profile/   (Data.CharaProfile.setCharacterDetail; cached)
	//	  getFriend           GET  /profile/friends/1/   friendsValueList[Data.CharacterDetail.setData] (cached)
	//	  getOmoideAlbum      GET  /profile/album/   photoList[smallurl,largeurl,comment,date,stageName]
	//	  getLiveCam          GET  /livecam/          reload, fileNameSmall, fileNameLarge, zoneName, worldName
	//	  getLiveCamDetail    GET  /livecam/detail/   same keys
	//	  getNews             GET  /news/list/{offset}/  (http base) newsList[newsNo,title,update]
	//	  getToolNews         GET  /news/toolnews/{offset}/   toolNewsList[id,title,content,updateDate]
	//	  purchaseGemReceipt  POST /purchase/receipt/   receipt=, signature= (url-encoded); answer: coin, coinFree
	//======================================================================================

	/** requests whose data goes into GlobalData/SysData: the error dialog is left to ApiRequest */
	abstract class Loader implements OnApiJsonResult
	{
		OnApiResult m_Result;

		Loader(OnApiResult l)
		{
			m_Result = l;
		}

		abstract void setData(JSONObject json) throws JSONException;

		@Override
		public boolean onResult(int resultCode, JSONObject json) throws JSONException
		{
			// Data is stored only on success, but the callback hears every code; if setData
			// throws, the callback is skipped and onResponse logs the exception.
			if (resultCode == 0) setData(json);
			m_Result.onResult(resultCode);
			return true;
		}
	}

	public void selectCharacter(final Data.SaveData chara, final boolean isCurrent, OnApiResult l)
	{
		// Sent with the character's own server and session and never cached, so a saved character
		// can be checked without becoming current.
		request(chara.m_serverType, getHttpsBase(), "/login/selectcharacter/" + chara.m_webPcNo + "/", chara.m_sessionId,
				false, false, false, true, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				// With isCurrent false, a success changes no global state; the callback still
				// receives 0.
				if (!isCurrent) return;
				// 選択キャラを現在のキャラにする
				SysData.selectServer(chara.m_serverType);
				GlobalData.inst().m_NowSaveData = chara;
				GlobalData.inst().m_SessionID = chara.m_sessionId;
				GlobalData.inst().m_WebPcNo = chara.m_webPcNo;
				synchronized (m_Cache) {
					// Cache keys carry no session, so the previous character's entries are
					// dropped.
					m_Cache.clear();
				}
			}
		});
	}

	public void getMaster(OnApiResult l)
	{
		getHttps("/system/master/", false, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				JSONArray list;
				// Each list is replaced by a new object rather than cleared, so code holding the
				// old list keeps the old data; the renkin list is assigned only once it is
				// complete.
				SysData.m_JobDataList = new ArrayList<SysData.JobData>();
				list = json.optJSONArray("jobList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					SysData.JobData data = new SysData.JobData();
					data.m_JobId = o.optInt("jobId");
					data.m_JobName = o.optString("jobName");
					data.m_JobShortName = o.optString("jobShortName");
					SysData.m_JobDataList.add(data);
				}

				SysData.m_EquipOrderList = new ArrayList<SysData.EquipOrder>();
				list = json.optJSONArray("equipOrderList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					SysData.EquipOrder data = new SysData.EquipOrder();
					data.m_Part = o.optString("part");
					data.m_Name = o.optString("name");
					SysData.m_EquipOrderList.add(data);
				}

				ArrayList<SysData.RenkinData> renkinList = new ArrayList<SysData.RenkinData>();
				list = json.optJSONArray("renkinList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					SysData.RenkinData data = new SysData.RenkinData();
					data.m_Id = o.optInt("id");
					data.m_Name = o.optString("name");
					data.m_NumType = o.optInt("numType");
					// A missing min or max reads as 0.
					data.m_MinNum = (float)o.optDouble("min", 0);
					data.m_MaxNum = (float)o.optDouble("max", 0);
					data.m_EquipmentFlag = o.optInt("equipmentFlag");
					renkinList.add(data);
				}
				SysData.m_RenkinDataList = renkinList;

				SysData.m_RenkinTargetPartsList = new ArrayList<String>();
				list = json.optJSONArray("renkinTargetPartsList");
				for (int i = 0; list != null && i < list.length(); i++) {
					SysData.m_RenkinTargetPartsList.add(list.optString(i));
				}

				SysData.m_ContinentDataList = new ArrayList<Data.ContinentData>();
				list = json.optJSONArray("continentList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					Data.ContinentData data = new Data.ContinentData();
					data.m_Index = o.optInt("index");
					data.m_Name = o.optString("name");
					SysData.m_ContinentDataList.add(data);
				}

				SysData.m_MinLv = json.optInt("minLv");
				SysData.m_MaxLv = json.optInt("maxLv");
				SysData.m_BazaarEntryFee = json.optInt("bazaarEntryFee");
				SysData.m_BazaarTransactionFee = json.optLong("bazaarTransactionFee");
			}
		});
	}

	public void getCharacterDetail(OnApiResult l, boolean forceUpdate)
	{
		// forceUpdate true only skips reading the cache; the fresh answer is still saved for the
		// next call that is not forced.
		getHttpsSave("/profile/", !forceUpdate, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				GlobalData.inst().getMyCharaProfile().setCharacterDetail(json);
			}
		});
	}

	public void getFriend(OnApiResult l, boolean forceUpdate)
	{
		getHttpsSave("/profile/friends/1/", !forceUpdate, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				ArrayList<Data.CharacterDetail> friendList = new ArrayList<Data.CharacterDetail>();
				JSONArray list = json.optJSONArray("friendsValueList");
				for (int i = 0; list != null && i < list.length(); i++) {
					Data.CharacterDetail data = new Data.CharacterDetail();
					data.setData(list.optJSONObject(i));
					friendList.add(data);
				}
				// Replaced whole, only after every entry has been parsed.
				GlobalData.inst().getMyCharaProfile().m_FriendList = friendList;
			}
		});
	}

	public void getOmoideAlbum(OnApiResult l)
	{
		getHttps("/profile/album/", false, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				ArrayList<Data.Photo> photoList = new ArrayList<Data.Photo>();
				JSONArray list = json.optJSONArray("photoList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					Data.Photo data = new Data.Photo();
					data.m_smallurl = o.optString("smallurl");
					data.m_largeurl = o.optString("largeurl");
					data.m_comment = o.optString("comment");
					data.m_date = o.optString("date");
					data.m_stagename = o.optString("stageName");
					photoList.add(data);
				}
				GlobalData.inst().getMyCharaProfile().m_PhotoList = photoList;
			}
		});
	}

	public void getLiveCam(OnApiResult l)
	{
		getHttps("/livecam/", false, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				setLiveCamData(json);
			}
		});
	}

	public void getLiveCamDetail(OnApiResult l)
	{
		getHttps("/livecam/detail/", false, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				setLiveCamData(json);
			}
		});
	}

	void setLiveCamData(JSONObject json)
	{
		Data.LiveCamData data = GlobalData.inst().m_LiveCamData;
		if (data == null) {
			data = new Data.LiveCamData();
			GlobalData.inst().m_LiveCamData = data;
		}
		// A missing key keeps the value already held, so a partial answer updates only what it
		// contains; the object is created on first use.
		data.m_reload = json.optInt("reload", data.m_reload);
		data.m_FileNameSmall = json.optString("fileNameSmall", data.m_FileNameSmall);
		data.m_FileNameLarge = json.optString("fileNameLarge", data.m_FileNameLarge);
		data.m_ZoneName = json.optString("zoneName", data.m_ZoneName);
		data.m_WorldName = json.optString("worldName", data.m_WorldName);
	}

	public void getNews(int offset, OnApiResult l)
	{
		getHttp("/news/list/" + offset + "/", false, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				ArrayList<Data.NewsData> newList = new ArrayList<Data.NewsData>();
				JSONArray list = json.optJSONArray("newsList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					Data.NewsData data = new Data.NewsData();
					data.m_newsNo = o.optString("newsNo");
					data.m_title = o.optString("title");
					data.m_update = o.optString("update");
					newList.add(data);
				}
				// m_NewNewsList holds just this page while m_NewsList keeps growing; loading the
				// same offset twice lists its items twice.
				GlobalData.inst().m_NewNewsList = newList;
				GlobalData.inst().m_NewsList.addAll(newList);
			}
		});
	}

	public void getToolNews(int offset, OnApiResult l)
	{
		getHttps("/news/toolnews/" + offset + "/", false, new Loader(l) {
			@Override
			void setData(JSONObject json) {
				// Cleared in place and refilled, so the list object stays the same and holds only
				// the latest page; a failed answer never gets here, so the old page remains.
				GlobalData.inst().m_ToolNewsList.clear();
				JSONArray list = json.optJSONArray("toolNewsList");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					Data.ToolNewsData data = new Data.ToolNewsData();
					data.m_Id = o.optInt("id");
					data.m_Title = o.optString("title");
					data.m_Content = o.optString("content");
					data.m_UpdateDate = o.optString("updateDate");
					GlobalData.inst().m_ToolNewsList.add(data);
				}
			}
		});
	}

	/** sends the store receipt; the answer carries the purchase JSON (coin, coinFree) */
	public void purchaseGemReceipt(Purchase purchase, OnApiJsonResult l)
	{
		// Each value is URL-encoded so characters such as & or = inside it cannot split the form
		// fields.
		postHttps("/purchase/receipt/", false, l,
				"receipt=" + URLEncoder.encode(purchase.getOriginalJson()),
				"signature=" + URLEncoder.encode(purchase.getSignature()));
	}
}
