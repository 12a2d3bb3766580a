/*
 * Gathers static helpers used across screens: crash-report start-up, local save folders, server
 * refreshes of gems, gold and storage, purchase bookkeeping, bazaar screen launches, number and
 * text formatting, character filtering for letters, striped table backgrounds, item and character
 * views, and Java serialisation. The same toBytes and fromBytes pair serves GlobalData's
 * preference storage, deepCopy and the reflective activity-state saving into a Bundle. The network
 * helpers never block: each hands ApiRequest an OnApiJsonResult that updates GlobalData on result
 * 0 and then forwards to the caller's listener.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.vending.billing.util.Inventory;
import com.smrtbeat.SmartBeat;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.bazaar.BazaarSearchResultActivity;

import lib.Sys;
import lib.view.UrlImageView;

//----------------------------------------------------------------
//共通ユーティリティ
//----------------------------------------------------------------
public class Util
{
	//文字色（文字色, 影色）
	public enum FontColor
	{
		/**
		 * NONE makes setFontColor leave the view untouched; the other constants pair a text colour
		 * with its shadow colour.
		 */
		NONE(0, 0),
		BLACK(0xFF3C2814, 0x80FFFFFF),
		BLUE(0xFF1E50C8, 0x80FFFFFF),
		CRIMSON(0xFFC81432, 0x80FFFFFF),
		GRAY(0xFF8C8C8C, 0x80FFFFFF),
		ORANGE(0xFFE16E00, 0x80FFFFFF),
		PURPLE(0xFF8C28B4, 0x80FFFFFF),
		YELLOW(0xFFFFE632, 0xFF000000);

		final int m_Color;
		final int m_Shadow;

		FontColor(int color, int shadow) {
			m_Color = color;
			m_Shadow = shadow;
		}
	}

	//保管場所の検索結果
	public interface OnFoundResultListener
	{
		void onFoundResult(Data.StorageData storage);
	}

	//保管場所リスト
	public static class Storage
	{
		public interface OnGetStorageListListener
		{
			void onGetStorageList(int result, List<Data.StorageData> list);
		}

		// the list is empty when the request failed (the error dialog is shown by ApiRequest)
		public static void getStorageList(ApiRequest api, final OnGetStorageListListener l)
		{
			api.getHttps("/profile/storagelist2/", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject json) throws JSONException {
					List<Data.StorageData> list = new ArrayList<Data.StorageData>();
					// On a non-zero result the array is not read, so the listener gets an empty
					// list together with the failing code.
					JSONArray array = (result == 0) ? json.optJSONArray("storageListValueList") : null;
					for (int i = 0; array != null && i < array.length(); i++) {
						Data.StorageData data = new Data.StorageData();
						// getJSONObject throws when an element is not an object, which ends the
						// whole callback before the listener runs.
						data.setData(array.getJSONObject(i));
						list.add(data);
					}
					l.onGetStorageList(result, list);
					return true;
				}
			});
		}
	}

	/**
	 * Marks the Bundle keys written by saveInstanceState; restoreInstanceState ignores keys
	 * without it.
	 */
	static final String SAVE_KEY = "Util:";
	static final String SKU_CHARACTER_UNLOCK = "character_unlock";
	// cocos側に必要な空き容量
	static final long COCOS_FREE_BYTES = 50L * 1024 * 1024;

	static String s_LastErrorText = null;
	/**
	 * Built lazily by initValidCharList on the first fixToString call.
	 */
	static BitSet s_ValidChars = null;

	//----------------------------------------------------------------
	//端末・起動
	//----------------------------------------------------------------
	public static String getDeviceInfo()
	{
		return Build.MODEL + "/Android" + Build.VERSION.RELEASE;
	}

	// the server's flag (smartBeatFlg) is remembered and applied again at the next start-up
	public static void startupSmartBeat()
	{
		Context c = Sys.CONTEXT.getApplicationContext();
		// The session always starts; the stored flag then switches it off unless it was enabled.
		SmartBeat.initAndStartSession((Application)c, getReconstString(c.getString(R.string.smartbeat_api_key)));
		// Off until setSmartBeatEnable(true) has been saved.
		if (!Sys.loadDataPrv("SmartBeatEnable", false)) {
			SmartBeat.disable();
		}
	}

	public static void setSmartBeatEnable(boolean enable)
	{
		if (enable) {
			SmartBeat.enable();
		} else {
			SmartBeat.disable();
		}
		// Stored so startupSmartBeat applies the same choice after a restart.
		Sys.saveDataPrv("SmartBeatEnable", enable);
	}

	public static void cocosFlagInit()
	{
		SysData.m_bOpenBingo = false;
		SysData.m_bOpenBookViewer = false;
		SysData.m_bOpenBookViewerOffline = false;
		SysData.m_bOpenFarm = false;
		SysData.m_bOpenSlot = false;
	}

	static File getCocosSaveDir(Context c, String mode)
	{
		// One folder per mode under the app's internal files directory.
		return new File(c.getFilesDir(), mode);
	}

	public static boolean isExistCocosSaveData(Context c, String mode)
	{
		String[] files = getCocosSaveDir(c, mode).list();
		// A missing folder lists as null and counts as having no data.
		return files != null && files.length > 0;
	}

	public static void deleteCocosSaveData(Context c, String mode)
	{
		deleteFile(getCocosSaveDir(c, mode));
	}

	static void deleteFile(File f)
	{
		// Children go first because File.delete fails on a non-empty directory; a plain file lists
		// as null and is deleted directly, and failed deletes are ignored.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		f.delete();
	}

	public static boolean isEnoughForCocos(Context c)
	{
		// Free bytes on the files-directory volume are compared with 50 × 1024 × 1024.
		return new StatFs(c.getFilesDir().getPath()).getAvailableBytes() >= COCOS_FREE_BYTES;
	}

	public static void startMyGooglePlay(Activity a)
	{
		// startActivity throws ActivityNotFoundException when no app handles market: URIs.
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
	}

	// the resource value is handed on as it is
	public static String getReconstString(String s)
	{
		return s;
	}

	//----------------------------------------------------------------
	//エラー表示
	//----------------------------------------------------------------
	public static void setLastErrorText(String text)
	{
		s_LastErrorText = text;
	}

	public static String getLastErrorText()
	{
		return s_LastErrorText;
	}

	public static int getResultCode(String json) throws JSONException
	{
		// getInt throws JSONException when resultCode is missing or not a number, as the
		// constructor does for malformed text.
		return new JSONObject(json).getInt("resultCode");
	}

	//----------------------------------------------------------------
	//サーバー情報の更新
	//----------------------------------------------------------------
	public static void updateGemInfo(final ActivityBase a, final ApiRequest.OnApiJsonResult l)
	{
		// Without an ApiRequest the listener is never called.
		if (a.m_Api == null) return;
		a.m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				if (result == 0) {
					GlobalData.inst().setPurchaseJson(json);
					// The header is redrawn only on success, after GlobalData holds the new gem
					// numbers.
					a.updateHeader();
				}
				// The caller's listener sees every result, success or not; without one, false is
				// returned.
				return (l != null) ? l.onResult(result, json) : false;
			}
		});
	}

	public static void updateGoldInfo(ActivityBase a, final ApiRequest.OnApiJsonResult l)
	{
		if (a.m_Api == null) return;
		a.m_Api.getHttps("/profile/gold/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				if (result == 0) {
					// setMyGoldJson keeps the old values for missing keys.
					GlobalData.inst().setMyGoldJson(json);
				}
				return (l != null) ? l.onResult(result, json) : false;
			}
		});
	}

	// calls back with the fresh entry of storage, the post office as it is, or null if it is gone
	public static void updateStorage(ApiRequest api, final Data.StorageData storage, final OnFoundResultListener l)
	{
		Storage.getStorageList(api, new Storage.OnGetStorageListListener() {
			@Override
			public void onGetStorageList(int result, List<Data.StorageData> list) {
				// On failure the listener is not called at all.
				if (result != 0) return;
				Data.StorageData found = null;
				if (storage != null) {
					// A post office entry is only a fallback: it stays the result unless the loop
					// finds a matching entry.
					if (storage.isPostOffice()) {
						found = storage;
					}
					for (Data.StorageData data : list) {
						// Any dougu entry matches another dougu, so the first dougu in the list is
						// taken even if isEqual would match a later one.
						if (data.isEqual(storage) || (storage.isDougu() && data.isDougu())) {
							found = data;
							break;
						}
					}
				}
				// null when storage was null, or when nothing matched and it is not a post office.
				l.onFoundResult(found);
			}
		});
	}

	//----------------------------------------------------------------
	//課金
	//----------------------------------------------------------------
	// every owned product except the slot unlock is a gem purchase
	public static List<String> getAllGemSkuList(Inventory inv)
	{
		List<String> list = new ArrayList<String>();
		for (String sku : inv.getAllOwnedSkus()) {
			// The character_unlock product is left out, so owning it alone never counts as
			// pending.
			if (!sku.equals(SKU_CHARACTER_UNLOCK)) {
				list.add(sku);
			}
		}
		return list;
	}

	// a gem purchase still owned has not been credited and consumed yet
	public static boolean isLeftBillingProcess(Inventory inv)
	{
		return getAllGemSkuList(inv).size() > 0;
	}

	// GlobalData.init reads these keys back
	public static void savePurchaseLimitData()
	{
		Sys.saveDataPrv("IsOver20", GlobalData.inst().m_IsOver20);
		Sys.saveDataPrv("TotalAmount", GlobalData.inst().m_TotalAmount);
		// Stored through the long variant, since a time in milliseconds needs more than an int.
		Sys.saveLongDataPrv("LastPurchaseTime", GlobalData.inst().m_LastPurchaseTime);
	}

	public static int getShopDisplayType()
	{
		return 0;
	}

	//----------------------------------------------------------------
	//バザー
	//----------------------------------------------------------------
	// buy screen for one item kind; returnMode tells the item profile where to go after buying
	public static void startBazaarBuyActivityAndReturnMode(Activity a, String webItemId, int returnMode, int requestCode)
	{
		Data.BazaarSelectData select = new Data.BazaarSelectData();
		// init sets the defaults first; only the item id is filled in after it.
		select.init();
		select.m_WebItemId = webItemId;
		startBazaarBuyActivityDirect(a, select, requestCode, returnMode);
	}

	public static void startBazaarBuyActivityDirect(Activity a, Data.BazaarSelectData select, int requestCode, int returnMode)
	{
		Intent intent = new Intent(a, BazaarSearchResultActivity.class);
		intent.putExtra("mode", "bazaar_purchase");
		intent.putExtra("returnMode", returnMode);
		// Passed as an extra, which compiles only because BazaarSelectData is Serializable or
		// Parcelable.
		intent.putExtra("select", select);
		a.startActivityForResult(intent, requestCode);
	}

	// price survey for an item; buttonText labels the footer button that returns to the caller
	public static void startBazaarSearchResultActivity(Activity a, Data.ItemDetail item, String buttonText, int requestCode)
	{
		Data.BazaarSelectData select = new Data.BazaarSelectData();
		select.init();
		select.m_WebItemId = item.m_WebItemId;
		select.m_ItemName = item.m_ItemName;
		Intent intent = new Intent(a, BazaarSearchResultActivity.class);
		intent.putExtra("mode", "bazaar_survey");
		intent.putExtra("buttonText", buttonText);
		intent.putExtra("select", select);
		a.startActivityForResult(intent, requestCode);
	}

	public static int calcUnitPrice(int price, int stackCount)
	{
		// Rounded to the nearest: 1000 over 3 gives 333 and 1000 over 6 gives 167; a count of 0 or
		// less returns the price unchanged.
		return (stackCount > 0) ? Math.round((float)price / stackCount) : price;
	}

	// numType 0/6: thousandths, 4: multiplier, others: tenths
	public static String getRenkinValueString(int numType, float value, boolean withUnit)
	{
		// Type 0 and 12.3456 gives "12.346"; type 1 and 12.36 gives "12.4".
		DecimalFormat format = new DecimalFormat((numType == 0 || numType == 4 || numType == 6) ? "0.###" : "0.#");
		return getRenkinValueStringFromString(numType, format.format(value), withUnit);
	}

	public static String getRenkinValueStringFromString(int numType, String value, boolean withUnit)
	{
		// Unit suffixes: "%" for types 0 and 6, "倍" for type 4, none for the rest.
		if (!withUnit) return value;
		switch (numType) {
		case 0:
		case 6:
			return value + "%";
		case 4:
			return value + "倍";
		default:
			return value;
		}
	}

	//----------------------------------------------------------------
	//書式
	//----------------------------------------------------------------
	public static String convertToNumberFormat(long value)
	{
		// Locale.US fixes comma grouping whatever the device locale: 1234567 gives "1,234,567".
		return String.format(Locale.US, "%,d", value);
	}

	public static String convertToNumberFormat(String value)
	{
		try {
			return convertToNumberFormat(Long.parseLong(value));
		} catch (NumberFormatException e) {
			// Text that is not a plain integer, such as "1.5" or already grouped digits, is
			// returned unchanged.
			return value;
		}
	}

	public static String getStringFromJSON(JSONObject o, String key, String def)
	{
		// A missing key, JSON null and the literal string "null" all yield def.
		if (o.isNull(key)) return def;
		String s = o.optString(key, def);
		return s.equals("null") ? def : s;
	}

	public static String getStringFromJSON(JSONObject o, String key)
	{
		return getStringFromJSON(o, key, null);
	}

	public static int compareString(String s1, String s2)
	{
		// Ordering follows Japanese collation rules instead of char codes; a Collator is fetched
		// on every call.
		return Collator.getInstance(Locale.JAPANESE).compare(s1, s2);
	}

	// half-width characters count 1, others 2
	public static boolean isHalfCharacter(char c)
	{
		// Only ASCII and the half-width katakana block are half width; every other char, including
		// accented Latin letters, counts 2.
		return c < 0x80 || (c >= 0xFF61 && c <= 0xFF9F);
	}

	// wraps text into lines of width half-width units, at most rows lines
	public static String convertBoxString(String text, int width, int rows)
	{
		StringBuilder sb = new StringBuilder();
		if (text == null) return "";
		int line = 1;
		int cursor = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int w = isHalfCharacter(c) ? 1 : 2;
			// With width 4 and "abcあ", a, b and c use 3 units and あ needs 2, so a break comes
			// first and the result is "abc\nあ".
			if (c == '\n' || cursor + w > width) {
				// Stops once rows lines are used; the rest of the text is dropped without any
				// marker.
				if (++line > rows) break;
				sb.append('\n');
				cursor = 0;
				// An input newline becomes the break itself and takes no width.
				if (c == '\n') continue;
			}
			sb.append(c);
			cursor += w;
		}
		return sb.toString();
	}

	// letters and memos allow the characters of the JIS X 0208 set (Shift_JIS) and line breaks
	public static void initValidCharList()
	{
		BitSet valid = new BitSet(0x10000);
		CharsetEncoder enc = Charset.forName("Shift_JIS").newEncoder();
		// The loop ends before 0xFFFF, so that code is never marked; lone surrogates are skipped
		// because they are not characters by themselves.
		for (char c = 0; c < 0xFFFF; c++) {
			if (!Character.isSurrogate(c) && enc.canEncode(c)) {
				valid.set(c);
			}
		}
		// Set after the loop so line breaks pass whatever the encoder reported.
		valid.set('\n');
		s_ValidChars = valid;
	}

	// "text": text with invalid characters replaced, "isError": something was replaced
	public static HashMap<String, Object> fixToString(String text, String replacement)
	{
		// The first call pays for testing every char value once.
		if (s_ValidChars == null) initValidCharList();
		StringBuilder sb = new StringBuilder();
		boolean isError = false;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// Steps by code point, so a surrogate pair is replaced once rather than twice; code
			// points above 0xFFFF always fail the test.
			i += Character.charCount(cp);
			if (cp < 0x10000 && s_ValidChars.get(cp)) {
				sb.appendCodePoint(cp);
			} else {
				sb.append(replacement);
				isError = true;
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("text", sb.toString());
		map.put("isError", Boolean.valueOf(isError));
		// Callers read the result by these two keys; isError holds a Boolean.
		return map;
	}

	//----------------------------------------------------------------
	//画面
	//----------------------------------------------------------------
	static float getDisplayWidthDp(WindowManager wm)
	{
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Using the shorter side in dp makes the result independent of orientation: 1080 px at
		// density 3.0 gives 360, which is not below 360, so not standard.
		return Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
	}

	public static boolean isStandardDisplay(WindowManager wm)
	{
		return getDisplayWidthDp(wm) < 360;
	}

	public static boolean isSmallDisplay(WindowManager wm)
	{
		// Any display under 320 dp also passes isStandardDisplay.
		return getDisplayWidthDp(wm) < 320;
	}

	public static void setText(Activity a, int viewId, String text)
	{
		((TextView)a.findViewById(viewId)).setText(text);
	}

	public static void setText(Activity a, int viewId, int stringResId)
	{
		((TextView)a.findViewById(viewId)).setText(stringResId);
	}

	public static void setStyle(Activity a, int viewId, int styleResId)
	{
		((TextView)a.findViewById(viewId)).setTextAppearance(a, styleResId);
	}

	public static void setTextViewLink(TextView tv, View.OnClickListener l)
	{
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv.setOnClickListener(l);
	}

	// an empty memo leaves the layout's hint showing
	public static void setMemoText(TextView tv, String memo)
	{
		tv.setText(memo == null ? "" : memo);
	}

	//----------------------------------------------------------------
	//文字色
	//----------------------------------------------------------------
	public static void setFontColor(TextView tv, FontColor color)
	{
		if (color == FontColor.NONE) return;
		tv.setTextColor(color.m_Color);
		// Shadow of radius 1, shifted one pixel down.
		tv.setShadowLayer(1.0f, 0.0f, 1.0f, color.m_Shadow);
	}

	public static void setFontColorDirect(TextView tv, int colorResId, int shadowResId)
	{
		Resources res = tv.getResources();
		tv.setTextColor(res.getColor(colorResId));
		tv.setShadowLayer(1.0f, 0.0f, 1.0f, res.getColor(shadowResId));
	}

	public static void setDisableFontColor(TextView tv)
	{
		setFontColorDirect(tv, R.color.font_main_disable, R.color.font_main_disable_shadow);
	}

	public static void setLimitFontColor(TextView tv)
	{
		setFontColorDirect(tv, R.color.font_main_limit, R.color.font_main_limit_shadow);
	}

	public static void setInterMidiateFontColor(TextView tv)
	{
		setFontColor(tv, FontColor.ORANGE);
	}

	//----------------------------------------------------------------
	//縞模様の背景（上・中・下・単独の行、白と灰の交互）
	//----------------------------------------------------------------
	public static int getStripteBackgroundResource_WhiteTop()
	{
		return R.drawable.button_table_top_w;
	}

	public static int getStripteBackgroundResource_Single()
	{
		return R.drawable.button_table_sin_w;
	}

	public static void setStripeBackground(ViewGroup v)
	{
		setStripeBackground(v, 0, false);
	}

	public static void setStripeBackground(TableLayout v, int start)
	{
		setStripeBackground(v, start, false);
	}

	// rows before start keep their background but count for the row position
	public static void setStripeBackground(ViewGroup v, int start, boolean bSkipGone)
	{
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			// With bSkipGone, hidden rows are left out so the stripes alternate over the visible
			// rows only.
			if (!bSkipGone || child.getVisibility() != View.GONE) {
				rows.add(child);
			}
		}
		int cnt = rows.size();
		for (int i = start; i < cnt; i++) {
			// Parity counts from the first collected row, not from start.
			boolean white = (i % 2) == 0;
			int resId;
			// Four rows give top_w, mid_g, mid_w, bot_g; a single row gets sin_w.
			if (cnt == 1) {
				resId = R.drawable.button_table_sin_w;
			} else if (i == 0) {
				resId = R.drawable.button_table_top_w;
			} else if (i == cnt - 1) {
				resId = white ? R.drawable.button_table_bot_w : R.drawable.button_table_bot_g;
			} else {
				resId = white ? R.drawable.button_table_mid_w : R.drawable.button_table_mid_g;
			}
			rows.get(i).setBackgroundResource(resId);
		}
	}

	//----------------------------------------------------------------
	//アイテム・キャラ表示
	//----------------------------------------------------------------
	static final int[] STAR3 = { R.drawable.star00, R.drawable.star01, R.drawable.star02, R.drawable.star03 };
	static final int[] STAR10 = { R.drawable.star00, R.drawable.star05, R.drawable.star10, R.drawable.star15,
		R.drawable.star20, R.drawable.star25, R.drawable.star30, R.drawable.star35, R.drawable.star40,
		R.drawable.star45, R.drawable.star50 };

	// up to 3 whole stars, otherwise half stars on a scale of 10
	public static int getItemStarResoruceId(int quality, int qualityMax)
	{
		if (qualityMax <= 3) {
			// Clamped to 0..3, so out-of-range qualities still pick a valid image.
			return STAR3[Math.max(0, Math.min(quality, 3))];
		}
		// Integer scaling to 0..10: quality 7 of 10 gives index 7 (star35), quality 2 of 5 gives 4
		// (star20); a qualityMax of 0 never gets here, so there is no division by zero.
		return STAR10[Math.max(0, Math.min(quality * 10 / qualityMax, 10))];
	}

	// cell: a UrlImageView, or a view holding UrlImageItem and (optional) TextViewStack
	public static void setItemImage(View cell, String url)
	{
		// The cast throws when the cell is neither a UrlImageView nor holds one as UrlImageItem.
		UrlImageView icon = (UrlImageView)((cell instanceof UrlImageView) ? cell : cell.findViewById(R.id.UrlImageItem));
		icon.setUrlImage(url);
	}

	public static void setItemImage(View cell, Data.ItemData item)
	{
		setItemImage(cell, item, true);
	}

	public static void setItemImage(View cell, Data.ItemData item, boolean showCount)
	{
		setItemImage(cell, item.m_IconUrl);
		// A count of 0 hides the badge, since setItemCount shows it only above 1.
		setItemCount(cell, showCount ? item.m_StackCount : 0);
	}

	public static void setItemImage(View cell, Data.ItemDetail item)
	{
		setItemImage(cell, item.m_IconUrl);
		setItemCount(cell, item.m_StackCount);
	}

	static void setItemCount(View cell, int count)
	{
		TextView text = (TextView)cell.findViewById(R.id.TextViewStack);
		// Cells without a TextViewStack just show the icon.
		if (text == null) return;
		text.setText(String.valueOf(count));
		// Counts of 0 or 1 are hidden.
		text.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
	}

	// row: TextViewRenkin, the item's alchemy effects one a line (hidden when it has none)
	public static void setItemRenkinEffect(View row, Data.ItemData item)
	{
		StringBuilder words = new StringBuilder();
		for (Data.ItemRenkin renkin : item.m_RenkinList) {
			if (words.length() > 0) words.append('\n');
			words.append(renkin.m_Word);
		}
		TextView text = (TextView)row.findViewById(R.id.TextViewRenkin);
		text.setText(words);
		text.setVisibility(words.length() > 0 ? View.VISIBLE : View.GONE);
	}

	// row: urlImageView1 icon, textView1 name, textView2 job, textView3 level, ImageViewLeader mark
	public static void setFriendCharaView(View row, Data.CharacterDetail chara, String leaderWebPcNo)
	{
		Resources res = row.getResources();
		((UrlImageView)row.findViewById(R.id.urlImageView1)).setUrlImage(chara.m_IconUrl);
		((TextView)row.findViewById(R.id.textView1)).setText(chara.m_CharacterName);
		((TextView)row.findViewById(R.id.textView2)).setText(res.getString(R.string.profile052, chara.m_Job));
		((TextView)row.findViewById(R.id.textView3)).setText(res.getString(R.string.profile053, chara.m_Lv));
		// A null leader number matches nobody.
		boolean isLeader = leaderWebPcNo != null && leaderWebPcNo.equals(chara.m_WebPcNo);
		((ImageView)row.findViewById(R.id.ImageViewLeader)).setVisibility(isLeader ? View.VISIBLE : View.GONE);
	}

	//----------------------------------------------------------------
	//コピー・状態保存
	//----------------------------------------------------------------
	static byte[] toBytes(Serializable o) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(o);
		// Closing flushes the object stream before the bytes are taken.
		out.close();
		return bos.toByteArray();
	}

	static Object fromBytes(byte[] b) throws Exception
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static Object deepCopy(Serializable o)
	{
		try {
			// The round trip through serialisation gives an independent copy of the whole object
			// graph; null on failure, so callers must check.
			return fromBytes(toBytes(o));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// saves the serialisable fields of the classes from "from" up to (not including) "to";
	// bSuper: walk up the superclasses, bStatic: include static fields
	public static void saveInstanceState(Activity a, Bundle out, Class<?> from, Class<?> to, boolean bSuper, boolean bStatic)
	{
		// With bSuper false the loop runs once, for from alone; if to is not on from's superclass
		// chain, the walk ends after Object.
		for (Class<?> c = from; c != null && c != to; c = bSuper ? c.getSuperclass() : null) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Final fields are skipped because restore could not set them.
				if (Modifier.isFinal(mod) || (Modifier.isStatic(mod) && !bStatic)) continue;
				try {
					f.setAccessible(true);
					// Static fields are read with a null receiver.
					Object value = f.get(Modifier.isStatic(mod) ? null : a);
					// null or non-serialisable values are not saved, so on restore those fields
					// keep whatever the screen set up.
					if (value instanceof Serializable) {
						// The key is the prefix, the declaring class name, '#' and the field name;
						// restore splits at the first '#'.
						out.putByteArray(SAVE_KEY + c.getName() + "#" + f.getName(), toBytes((Serializable)value));
					}
				} catch (Exception e) {
					// not serialisable: left to the screen's own set-up
				}
			}
		}
	}

	public static void restoreInstanceState(Activity a, Bundle in)
	{
		if (in == null) return;
		for (String key : in.keySet()) {
			if (!key.startsWith(SAVE_KEY)) continue;
			int p = key.indexOf('#');
			try {
				// The class is looked up through the activity's loader without being initialised.
				Class<?> c = Class.forName(key.substring(SAVE_KEY.length(), p), false, a.getClassLoader());
				Field f = c.getDeclaredField(key.substring(p + 1));
				f.setAccessible(true);
				// A class that is not found or a field whose type does not match only logs and the
				// other keys still restore.
				f.set(Modifier.isStatic(f.getModifiers()) ? null : a, fromBytes(in.getByteArray(key)));
			} catch (Exception e) {
				Sys.LogError("Util", "restore " + key + ": " + e);
			}
		}
	}
}
