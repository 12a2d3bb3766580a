/*
 * Lists other players' gardens to pick from, in one of five modes given by the "mode" extra:
 * friends, team members, neighbours, visit history or bookmarked favourites. onCreate hides the
 * content and calls getServerData, which loads the mode's list over the API; friend, team and
 * favorite modes then fetch the garden bookmark list through getFavoriteData before a set*View
 * method rebuilds the LinearLayout1 rows with the add*Table helpers. Each row carries its
 * CharacterDetail as a view tag, which the click handlers read to open GardeningActivity or to add
 * or remove a bookmark, after which the list is fetched again. A successful return from
 * GardeningActivity closes this screen with RESULT_OK, while a successful return from the watering
 * screen reloads the list.
 */
package com.valvirio.dqxtools_core.gardening;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import lib.view.FlowerButtonWateringFavorite;
import lib.view.UrlImageView;

import main.ApiRequest.OnApiJsonResult;
import main.ApiRequest.OnApiResult;
import main.Data.CharaProfile;
import main.Data.CharacterDetail;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GardeningMemberActivity extends ActivityBase {

	/**
	 * Request codes that onActivityResult tells apart: a successful garden visit closes this
	 * screen, and a successful watering run reloads the list.
	 */
	private static final int REQUEST_CODE_GARDENING = 1;
	private static final int REQUEST_FAVORITE_CARE = 2;
	
	/**
	 * Set from the launching intent, or "none" when absent; "none" matches no branch in
	 * getServerData, so nothing loads and the content stays hidden.
	 */
	private String m_Mode = "";
	/**
	 * Character number passed in, or empty; team rows with this number are skipped and the history
	 * row with it is disabled.
	 */
	private String m_WebPcNo = "";
	public List<CharacterDetail> m_TeamList = new ArrayList<CharacterDetail>();
	/**
	 * Taken from the server's "length" field, not from m_TeamList's size; setTeamView uses it
	 * alone to choose between team rows and the no-team message.
	 */
	public int m_TeamLength = 0;
	/**
	 * Passed to addCharaTable for team rows; a non-empty value makes the favourite icon's mode tag
	 * "team" instead of "friend".
	 */
	public String m_TeamLeaderWebPcNo = "";
	
	/**
	 * Address parts of one neighbour row, kept so onClickSelect can pass stage, tyoume and banchi
	 * on to GardeningActivity.
	 */
	class NeighberData {
		String m_HouseName;
		String m_WebPcNo;
		String m_StageName;
		String m_TyoumeName;
		String m_BanchiName;
	}
	
	/**
	 * Rebuilt by setNeighbersView in the same order as the rows; onClickSelect finds an entry by
	 * webPcNo.
	 */
	List<NeighberData> m_NeighberList = new ArrayList<NeighberData>();

	static {
		ActivityBasea.a();
	}

	//////////////////////////////////////////////////////
	//ライフサイクル
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) return;
		setBackEnabled(true);
		SysData.m_NoticeType = 0;
		
		// 引数読み込み
		Bundle extras = getIntent().getExtras();
		// getString yields null for a missing key, and the two checks below replace such nulls
		// with defaults.
		if (extras != null) {
			m_Mode = extras.getString("mode");
			m_WebPcNo = extras.getString("webPcNo");
		}
		if (m_Mode == null) m_Mode = "none";
		if (m_WebPcNo == null) m_WebPcNo = "";
		
		setContentView(R.layout.activity_gardening_member);
		
		Util.updateGemInfo(this, null);
		// The content stays hidden until a set*View method makes MainView visible once data has
		// arrived.
		findViewById(R.id.MainView).setVisibility(View.GONE);
		findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
		findViewById(R.id.textViewNone).setVisibility(View.GONE);
		
		// bNewSet is true here so that favorite mode can show its empty-list dialog on first load.
		getServerData(false, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isRebootCheck()) return;
		updateHeader();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	
	//////////////////////////////////////////////////////
	//ボタンハンドラ
	public void onClickSelect(View v) {
		if (setClicked(true)) return;
		// The tag is the CharacterDetail that an add*Table helper set on the row.
		CharacterDetail data = (CharacterDetail)v.getTag();
		Intent intent = new Intent(this, GardeningActivity.class);
		intent.putExtra("mode", m_Mode);
		intent.putExtra("webPcNo", data.m_WebPcNo);
		intent.putExtra("characterName", data.m_CharacterName);
		
		// Neighbour rows carry no real character name, so the address is sent as well; the first
		// NeighberData with a matching webPcNo is used, and none are sent if no entry matches.
		if (m_Mode.equals("neighbers")) {
			for (NeighberData n : m_NeighberList) {
				if (data.m_WebPcNo.equals(n.m_WebPcNo)) {
					intent.putExtra("stageName", n.m_StageName);
					intent.putExtra("tyoumeName", n.m_TyoumeName);
					intent.putExtra("banchiName", n.m_BanchiName);
					break;
				}
			}
		}

		// The result is handled in onActivityResult, which closes this screen on RESULT_OK.
		startActivityForResult(intent, REQUEST_CODE_GARDENING);
	}
	
	public void onClickFavorite(View v) {
		if (setClicked(true)) return;
		// Both tags are set on the favourite icon by addCharaTable or addFavoriteTable; mode is
		// "friend", "team" or "favorite".
		final CharacterDetail data = (CharacterDetail)v.getTag(R.string.number_000);
		final String mode = (String)v.getTag(R.string.number_001);
		
		// An unbookmarked character is added at once; a bookmarked one needs confirmation before
		// the delete request.
		if (data.m_IsGardeningFavorite == false) {
			String url = "/housing/addgardenbookmark/" + data.m_WebPcNo + "/";
			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject json) {
					// Code 0 confirms and reloads; 12031 and 12034 reload only after OK is
					// pressed; 12030, 12029 and 12001 just show a message; these five error codes
					// return false, while any other code falls through to return true.
					switch (result) {
					default:
						break;
					case 0:
						new RoxanneDialog.Builder(GardeningMemberActivity.this)
							.setMessage(getString(R.string.gardening158))
							.setPositiveButton(R.string.dialog_ok, null)
							.show();
						// Reloads with bNewSet false, so favorite mode will not show its
						// empty-list dialog after a bookmark change.
						getServerData(false, false); break;
					case 12030:
						new RoxanneDialog.Builder(GardeningMemberActivity.this)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setMessage(R.string.gardening155)
							.setPositiveButton(R.string.dialog_ok, null)
							.show();
						return false;
					case 12031:
						new RoxanneDialog.Builder(GardeningMemberActivity.this)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setMessage(R.string.gardening156)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getServerData(false, false);
								}
							})
							.show();
						return false;
					case 12029:
						new RoxanneDialog.Builder(GardeningMemberActivity.this)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setMessage(R.string.gardening161)
							.setPositiveButton(R.string.dialog_ok, null)
							.show();
						return false;
					case 12001:
						new RoxanneDialog.Builder(GardeningMemberActivity.this)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setMessage(R.string.gardening166)
							.setPositiveButton(R.string.dialog_ok, null)
							.show();
						return false;
					case 12034:
						String s;
						// The message gardening154 is filled with gardening073 for "friend" and
						// with gardening074 for both "team" and "favorite".
						if (mode.equals("friend")) {
							s = getString(R.string.gardening154, getString(R.string.gardening073));
						} else {
							s = getString(R.string.gardening154, getString(R.string.gardening074));
						}
						new RoxanneDialog.Builder(GardeningMemberActivity.this)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setMessage(s)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getServerData(false, false);
								}
							})
							.show();
						return false;
					}
					return true;
				}});
		} else {
			String s;
			// A deleted character's name is not shown, so it gets the generic gardening168 text
			// instead of the named confirmation.
			if (data.m_IsGardeningDeleted != true) {
				s = getString(R.string.gardening162, data.m_CharacterName);
			} else {
				s = getString(R.string.gardening168);
			}
			new RoxanneDialog.Builder(this)
				.setMessage(s)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request is sent only after OK; the cancel button closes the
						// dialog without any request.
						String url = "/housing/deletegardenbookmark/" + data.m_WebPcNo + "/";
						m_Api.getHttps(url, false, new OnApiJsonResult() {
							@Override
							public boolean onResult(int result, JSONObject json) {
								switch (result) {
								default:
									break;
								// Both 0 and 12033 reload the list after OK is pressed; only 12033
								// returns false, and other codes fall through to return true.
								case 0:
									new RoxanneDialog.Builder(GardeningMemberActivity.this)
										.setMessage(R.string.gardening159)
										.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												getServerData(false, false);
											}
										})
										.show();
									break;
								case 12033:
									new RoxanneDialog.Builder(GardeningMemberActivity.this)
										.setEmotion(RoxanneDialog.Emotion.SAD)
										.setMessage(R.string.gardening164)
										.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												getServerData(false, false);
											}
										})
										.show();
									return false;
								}
								return true;
							}});
					}})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
		
		}
	}
	
	/**
	 * The tag is the whole bookmark JSON that setFavoriteView put on each footer button, sent as
	 * text with the "mode" extra naming the watering kind; the other two handlers below differ
	 * only in that mode value.
	 */
	public void onClickBud(View v) {
		Intent intent = new Intent(this, GardeningFavoriteCareActivity.class);
		intent.putExtra("favoritelist", v.getTag().toString());
		intent.putExtra("mode", "bud");
		startActivityForResult(intent, REQUEST_FAVORITE_CARE);
	}

	public void onClickRare(View v) {
		Intent intent = new Intent(this, GardeningFavoriteCareActivity.class);
		intent.putExtra("favoritelist", v.getTag().toString());
		intent.putExtra("mode", "rare");
		startActivityForResult(intent, REQUEST_FAVORITE_CARE);
	}
	
	public void onClickNormal(View v) {
		if (setClicked(true)) return;
		Intent intent = new Intent(this, GardeningFavoriteCareActivity.class);
		intent.putExtra("favoritelist", v.getTag().toString());
		intent.putExtra("mode", "normal");
		startActivityForResult(intent, REQUEST_FAVORITE_CARE);
	}
	
	//////////////////////////////////////////////////////
	//汎用
	protected void getServerData(final boolean isForceUpdate, final boolean bNewSet) {
		// The title is set before the request, so it shows while the list loads.
		TextView textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
		
		// Each mode has its own request; any other mode value loads nothing.
		if (m_Mode.equals("friend")) {
			// フレンド選択＞みんなの畑に行く
			textViewTitle.setText(getString(R.string.gardening076, GlobalData.inst().getMyCharacterName()));
			
			// On result 0 the bookmark list is fetched next, and setFriendView then reads the
			// friend list from GlobalData's profile; back is re-enabled whatever the result.
			m_Api.getFriend(new OnApiResult() {
				@Override
				public void onResult(int result) {
					setBackEnabled(true);
					if (result == 0) {
						getFavoriteData(bNewSet);
					}
				}}, isForceUpdate);

		} else if (m_Mode.equals("team")) {
			textViewTitle.setText(getString(R.string.gardening077));
			
			// The team list must be filled before the bookmark fetch, because setTeamView matches
			// rows against m_TeamList.
			String url = "/profile/teammembers/1/";
			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int erroCode, final JSONObject json) throws JSONException {
					switch (erroCode) {
					default:
						break;
					case 0:
						// With no leader field the value is "", so addCharaTable tags every team
						// row's favourite icon as "friend".
						m_TeamLeaderWebPcNo = Util.getStringFromJSON(json, "leaderWebPcNo", "");
						// optInt gives 0 when the field is missing, which makes setTeamView show
						// the team002 message.
						m_TeamLength = json.optInt("length");
						m_TeamList.clear();
						JSONArray array = json.optJSONArray("friendsValueList");
						// A missing array leaves m_TeamList empty while m_TeamLength may still be
						// positive, giving the gardening058 message.
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								CharacterDetail data = new CharacterDetail();
								data.setData(obj);
								m_TeamList.add(data);
							}
						}
						getFavoriteData(true);
						break;
					}
					return true;
				}});
			
		} else if (m_Mode.equals("neighbers")) {
			// ご近所さん選択＞みんなの畑に行く
			textViewTitle.setText(getString(R.string.gardening075));
			
			// Neighbours and history need no bookmark data, so each uses a single request.
			String url = "/housing/neighbers2/";
			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int erroCode, final JSONObject json) throws JSONException {
					switch (erroCode) {
					default:
						break;
					case 0:
						setNeighbersView(json);
						break;
					}
					return true;
				}});
		} else if (m_Mode.equals("history")) {
			textViewTitle.setText(getString(R.string.gardening055));
			String url = "/housing/history/";
			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int erroCode, final JSONObject json) {
					switch (erroCode) {
					default:
						break;
					case 0:
						setHistoryView(json);
						break;
					}
					return true;
				}});
		} else if (m_Mode.equals("favorite")) {
			textViewTitle.setText(getString(R.string.gardening078));
			
			getFavoriteData(bNewSet);
		}
	}
	
	/**
	 * Only friend, team and favorite modes reach here; on a non-zero result nothing is redrawn, so
	 * on first load the content stays hidden.
	 */
	protected void getFavoriteData(final boolean bNewSet) {
		// お気に入りの見受人さんリスト取得
		String url = "/housing/getgardenbookmark/";
		m_Api.getHttps(url, false, new OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) {
				switch (result) {
				default:
					break;
				case 0:
					if (m_Mode.equals("friend")) {
						setFriendView(bNewSet, json);
					}
					if (m_Mode.equals("team")) {
						setTeamView(json);
					}
					if (m_Mode.equals("favorite")) {
						setFavoriteView(bNewSet, json);
					}
					break;
				}
				return true;
			}});
		
	}
	
	/**
	 * Consumption rates looked up in GlobalData by key: bud uses the fertilizer key, rare the
	 * water key and normal the normal-water key.
	 */
	protected int getConsumeWateringBud() {
		return GlobalData.inst().getConsumeRate("gardeningFertilizerFriends");
	}
	protected int getConsumeWateringRare() {
		return GlobalData.inst().getConsumeRate("gardeningWaterFriends");
	}
	protected int getConsumeWateringNormal() {
		return GlobalData.inst().getConsumeRate("gardeningNormalWaterFriends");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from either screen are ignored.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
		case REQUEST_CODE_GARDENING:
			// Passes success on to this screen's own caller before closing.
			setResult(RESULT_OK);
			finish();
			break;
		case REQUEST_FAVORITE_CARE:
			getServerData(false, true);
			break;
		}
	}

	protected void setFriendView(boolean bNewSet, JSONObject json) {
		CharaProfile chara = GlobalData.inst().getMyCharaProfile();

		TextView textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
		textViewTitle.setText(getString(R.string.gardening076, GlobalData.inst().getMyCharacterName()));

		findViewById(R.id.Footer).setVisibility(View.GONE);
		int idx = 0;
		
		// Rows are matched against the bookmark list one friend at a time, which costs friends ×
		// bookmarks comparisons. Each flag is cleared before matching, so it follows the latest
		// bookmark list.
		if (chara.m_FriendList.size() > 0) {
			ViewGroup container = (ViewGroup) findViewById(R.id.LinearLayout1);
			container.removeAllViews();
			JSONArray favoArray = null;
			// A missing "infoList" or a parse failure leaves favoArray null, so every friend is
			// then shown without a bookmark.
			if (json != null && json.has("infoList")) {
				try {
					favoArray = json.getJSONArray("infoList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			for (CharacterDetail data : chara.m_FriendList) {
				data.m_IsGardeningFavorite = false;
				if (favoArray != null) {
					try {
						int favo_length = favoArray.length();
						for (int i = 0; i < favo_length; i++) {
							JSONObject favo = favoArray.getJSONObject(i);
							String webPcNo = favo.optString("webPcNo");
							if (data.m_WebPcNo.equals(webPcNo)) {
								data.m_IsGardeningFavorite = true;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// An empty leader number makes addCharaTable tag the favourite icon as "friend".
				addCharaTable(container, data, "");
				idx++;
			}
			
			if (idx > 0) {
				Util.setStripeBackground(container);
				container.setVisibility(View.VISIBLE);
			}
		}
		
		// idx stays 0 both for an empty friend list and when there are no friends at all, and
		// either way the gardening057 message is shown.
		if (idx == 0) {
			// 見つかりませんでした
			String text = getString(R.string.gardening057);
			TextView textView = (TextView) findViewById(R.id.textViewNone);
			textView.setText(text);
			findViewById(R.id.textViewNone).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	protected void setTeamView(JSONObject json) {
		TextView textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
		textViewTitle.setText(getString(R.string.gardening077));

		// The footer with the watering buttons is shown only in favorite mode.
		findViewById(R.id.Footer).setVisibility(View.GONE);
		int idx = 0;
		
		if (m_TeamLength > 0) {
			ViewGroup container = (ViewGroup) findViewById(R.id.LinearLayout1);
			container.removeAllViews();
			JSONArray favoArray = null;
			if (json != null && json.has("infoList")) {
				try {
					favoArray = json.getJSONArray("infoList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			for (CharacterDetail data : m_TeamList) {
				// The passed-in character is left out of the list.
				if (data.m_WebPcNo.equals(m_WebPcNo)) continue;
				if (favoArray != null) {
					try {
						int favo_length = favoArray.length();
						for (int i = 0; i < favo_length; i++) {
							JSONObject favo = favoArray.getJSONObject(i);
							String webPcNo = favo.optString("webPcNo");
							if (data.m_WebPcNo.equals(webPcNo)) {
								data.m_IsGardeningFavorite = true;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				addCharaTable(container, data, m_TeamLeaderWebPcNo);
				idx++;
			}
			// With a positive team length but no rows added, the gardening058 text is used; with
			// zero length, team002 is used; either text becomes visible below.
			if (idx > 0) {
				Util.setStripeBackground(container);
				container.setVisibility(View.VISIBLE);
			} else {
				String text = getString(R.string.gardening058);
				TextView textView = (TextView) findViewById(R.id.textViewNone);
				textView.setText(text);
			}
		} else {
			String text = getString(R.string.team002);
			TextView textView = (TextView) findViewById(R.id.textViewNone);
			textView.setText(text);
		}
		
		if (idx == 0) {
			findViewById(R.id.textViewNone).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	protected void setFavoriteView(boolean bNewSet, JSONObject json) {
		// The three flags are ORed over all rows: for example waterStatus values 3 and 5 enable
		// normal and rare but not bud, a value of 6 or more enables all three, and values 1 to 3
		// enable none.
		boolean enableNormal = false, enableRare = false, enableBud = false;
		int idx = 0;
		
		ViewGroup container = (ViewGroup) findViewById(R.id.LinearLayout1);
		container.removeAllViews();

		if (json != null && json.has("infoList")) {
			try {
				JSONArray favoArray = json.getJSONArray("infoList");
				idx = favoArray.length();
				for (int i = 0; i < idx; i++) {
					JSONObject favo = favoArray.getJSONObject(i);
					int waterStatus = favo.optInt("waterStatus");
					if (waterStatus > 0) {
						if (waterStatus >= 6) {
							enableBud = true;
							enableRare = true;
							enableNormal = true;
						} else if (waterStatus >= 5) {
							enableRare = true;
							enableNormal = true;
						} else if (waterStatus >= 4) {
							enableNormal = true;
						}
					}
					addFavoriteTable(container, favo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (idx > 0) {
			Util.setStripeBackground(container);
			FlowerButtonWateringFavorite button = (FlowerButtonWateringFavorite)findViewById(R.id.ButtonNormal);
			button.setEnabled(enableNormal);
			button = (FlowerButtonWateringFavorite)findViewById(R.id.ButtonRare);
			button.setEnabled(enableRare);
			button = (FlowerButtonWateringFavorite)findViewById(R.id.ButtonBud);
			button.setEnabled(enableBud);

			((FlowerButtonWateringFavorite)findViewById(R.id.ButtonNormal)).setTag(json);
			((FlowerButtonWateringFavorite)findViewById(R.id.ButtonRare)).setTag(json);
			((FlowerButtonWateringFavorite)findViewById(R.id.ButtonBud)).setTag(json);
			
			findViewById(R.id.Footer).setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
		} else {
			// 見つかりませんでした
			String text = getString(R.string.gardening094);
			TextView textView = (TextView) findViewById(R.id.textViewNone);
			textView.setText(text);
			findViewById(R.id.textViewNone).setVisibility(View.VISIBLE);
			// The list is hidden so that no rows from a former load remain on screen.
			findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
			// The sad dialog appears only on first load or after the watering screen returns, not
			// after a bookmark change reloads the list.
			if (bNewSet) {
				new RoxanneDialog.Builder(this)
					.setEmotion(RoxanneDialog.Emotion.SAD)
					.setMessage(R.string.gardening160)
					.setPositiveButton(R.string.dialog_ok, null)
					.show();
			}
		}
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	protected void setHistoryView(JSONObject json) {
		int idx = 0;
		
		ViewGroup container = (ViewGroup) findViewById(R.id.LinearLayout1);
		container.removeAllViews();
		findViewById(R.id.Footer).setVisibility(ActivityBasea.C);
		
		// History entries are read from "result"; a missing key or a parse failure leads to the
		// gardening056 message.
		if (json != null && json.has("result")) {
			try {
				JSONArray favoArray = json.getJSONArray("result");
				idx = favoArray.length();
				for (int i = 0; i < idx; i++) {
					JSONObject favo = favoArray.getJSONObject(i);
					addHistoryTable(container, favo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (idx > 0) {
			Util.setStripeBackground(container);
			container.setVisibility(View.VISIBLE);
		} else {
			// 見つかりませんでした
			String text = getString(R.string.gardening056);
			TextView textView = (TextView) findViewById(R.id.textViewNone);
			textView.setText(text);
			findViewById(R.id.textViewNone).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	protected void setNeighbersView(JSONObject json) {
		int idx = 0;
		m_NeighberList.clear();

		ViewGroup container = (ViewGroup) findViewById(R.id.LinearLayout1);
		container.removeAllViews();
		findViewById(R.id.Footer).setVisibility(View.GONE);
		
		if (json.has("result")) {
			try {
				JSONArray favoArray = json.getJSONArray("result");
				int favo_length = favoArray.length();
				for (int i = 0; i < favo_length; i++) {
					JSONObject favo = favoArray.getJSONObject(i);
					
					CharacterDetail data = new CharacterDetail();
					// Every neighbour row gets the gardening075 text as its name, and
					// onClickSelect sends that text as characterName.
					data.m_CharacterName = getString(R.string.gardening075);
					data.m_WebPcNo = favo.optString("webPcNo");
					data.m_IsOwnFirm = favo.optBoolean("isOwnFirm");
					data.m_WaterStatus = favo.optInt("waterStatus");
					
					NeighberData n = new NeighberData();
					n.m_HouseName = favo.optString("houseName");
					n.m_WebPcNo = data.m_WebPcNo;
					n.m_StageName = favo.optString("stageName");
					// optInt yields 0 when a field is missing; for example tyoume 3 and banchi 12
					// become "3丁目" and "12番地".
					n.m_TyoumeName = favo.optInt("tyoume") + "丁目";
					n.m_BanchiName = favo.optInt("banchi") + "番地";

					addNeighborTable(container, data, n);
					// Added after its row, so list order matches row order.
					m_NeighberList.add(n);
					idx++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (idx > 0) {
			Util.setStripeBackground(container);
			container.setVisibility(View.VISIBLE);
		} else {
			// 見つかりませんでした
			String text = getString(R.string.gardening059);
			TextView textView = (TextView) findViewById(R.id.textViewNone);
			textView.setText(text);
			findViewById(R.id.textViewNone).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	@SuppressLint("InflateParams")
	protected void addCharaTable(ViewGroup v, CharacterDetail data, String leaderWebpcNo) {
		// Inflated without a parent, hence the lint suppression; the row is attached at the end by
		// addView.
		View inflatedLayout = LayoutInflater.from(this)
				.inflate(R.layout.table_gardening_friend_select, null);
		inflatedLayout.setTag(data);

		// The leader number is passed through to the shared friend-row setup.
		Util.setFriendCharaView(inflatedLayout, data, leaderWebpcNo);
		
		inflatedLayout.setEnabled(true);
		if (data.m_IsOwnFirm == true) {
			inflatedLayout.findViewById(R.id.ImageViewFirm).setVisibility(View.VISIBLE);
		} else {
			inflatedLayout.findViewById(R.id.ImageViewFirm).setVisibility(View.INVISIBLE);
		}
		
		ImageView imageViewFavorite = (ImageView) inflatedLayout.findViewById(R.id.ImageViewFavorite);;
		inflatedLayout.findViewById(R.id.ImageViewFavorite).setTag(R.string.number_000, data);
		// The mode tag picks the wording of the 12034 message in onClickFavorite.
		if (leaderWebpcNo.equals("")) {
			inflatedLayout.findViewById(R.id.ImageViewFavorite)
				.setTag(R.string.number_001, "friend");
		} else {
			inflatedLayout.findViewById(R.id.ImageViewFavorite)
				.setTag(R.string.number_001, "team");
		}
		if (data.m_IsGardeningFavorite == true) {
			imageViewFavorite.setImageResource(R.drawable.btn_favorite);
		} else {
			imageViewFavorite.setImageResource(R.drawable.btn_favorite_off);
		}
		
		// The watering icon shows for any positive waterStatus.
		if (data.m_WaterStatus > 0) {
			inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.VISIBLE);
		} else {
			inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.INVISIBLE);
		}
		
		v.addView(inflatedLayout);
	}

	@SuppressLint("InflateParams")
	protected void addHistoryTable(ViewGroup v, JSONObject json) {
		// Only name, webPcNo and firm are read for history rows, so their waterStatus keeps its
		// default.
		CharacterDetail data = new CharacterDetail();
		data.m_CharacterName = json.optString("characterName");
		data.m_WebPcNo = json.optString("webPcNo");
		data.m_IsOwnFirm = json.optBoolean("isOwnFirm", false);
		
		View inflatedLayout = LayoutInflater.from(this)
				.inflate(R.layout.table_gardening_history, null);
		inflatedLayout.setTag(data);

		UrlImageView urlimageView = (UrlImageView) inflatedLayout.findViewById(R.id.urlImageView1);
		urlimageView.setUrlImage(json.optString("iconUrl"));
		
		if (data.m_IsOwnFirm == true) {
			inflatedLayout.findViewById(R.id.imageViewFirm).setVisibility(View.VISIBLE);
		} else {
			inflatedLayout.findViewById(R.id.imageViewFirm).setVisibility(View.INVISIBLE);
		}

		String tmp = json.optString("characterName");
		// Shown as name followed by the unique number in brackets, for example "Name(1234)".
		tmp += "(" + json.optString("smileUniqueNo") + ")";
		TextView view = (TextView) inflatedLayout.findViewById(R.id.textView1);
		view.setText(tmp);
		view = (TextView) inflatedLayout.findViewById(R.id.textView2);
		view.setText(json.optString("dateStr"));
		view = (TextView) inflatedLayout.findViewById(R.id.textView3);
		view.setText(json.optString("text"));
		
		// The passed-in character's own history row is disabled and its arrow hidden.
		if (data.m_WebPcNo.equals(m_WebPcNo)) {
			inflatedLayout.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
			inflatedLayout.setEnabled(false);
		}
		v.addView(inflatedLayout);
	}

	@SuppressLint("InflateParams")
	protected void addNeighborTable(ViewGroup v, CharacterDetail data, NeighberData n) {
		View inflatedLayout = LayoutInflater.from(this)
				.inflate(R.layout.table_gardening_neighbor, null);
		inflatedLayout.setTag(data);

		TextView view = (TextView) inflatedLayout.findViewById(R.id.textViewName);
		view.setText(n.m_HouseName);
		view = (TextView) inflatedLayout.findViewById(R.id.textViewAddress1);
		view.setText(n.m_StageName);
		view = (TextView) inflatedLayout.findViewById(R.id.textViewAddress2);
		String tmp = n.m_TyoumeName + "　" + n.m_BanchiName;
		view.setText(tmp);

		if (data.m_IsOwnFirm == true) {
			inflatedLayout.findViewById(R.id.imageViewFirm).setVisibility(View.VISIBLE);
		} else {
			inflatedLayout.findViewById(R.id.imageViewFirm).setVisibility(View.INVISIBLE);
		}
		
		if (data.m_WaterStatus > 0) {
			inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.VISIBLE);
		} else {
			inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.INVISIBLE);
		}

		v.addView(inflatedLayout);
	}

	@SuppressLint("InflateParams")
	protected void addFavoriteTable(ViewGroup v, JSONObject json) {
		CharacterDetail data = new CharacterDetail();
		data.m_CharacterName = json.optString("characterName");
		data.m_WebPcNo = json.optString("webPcNo");
		data.m_IsOwnFirm = json.optBoolean("isOwnFirm", false);
		data.m_WaterStatus = json.optInt("waterStatus");
		// Every row here comes from the bookmark list, so the flag is set without matching, and
		// onClickFavorite takes the delete branch.
		data.m_IsGardeningFavorite = true;
		data.m_IsGardeningDeleted = json.optBoolean("isDeleted", false);
		
		View inflatedLayout = LayoutInflater.from(this)
				.inflate(R.layout.table_gardening_favorite, null);
		inflatedLayout.setTag(data);

		// A deleted character has its face, firm and watering icons hidden, gardening070 in place
		// of name and id, and its row disabled with no arrow.
		if (data.m_IsGardeningDeleted != true) {
			UrlImageView urlimageView = (UrlImageView) inflatedLayout.findViewById(R.id.urlImageViewFace);
			urlimageView.setUrlImage(json.optString("iconUrl"));
			
			if (data.m_IsOwnFirm == true) {
				inflatedLayout.findViewById(R.id.ImageViewFirm).setVisibility(View.VISIBLE);
			} else {
				inflatedLayout.findViewById(R.id.ImageViewFirm).setVisibility(View.INVISIBLE);
			}
			
			if (data.m_WaterStatus > 0) {
				inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.VISIBLE);
			} else {
				inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.INVISIBLE);
			}
			
			TextView view = (TextView) inflatedLayout.findViewById(R.id.textViewName);
			view.setText(json.optString("characterName"));
			view = (TextView) inflatedLayout.findViewById(R.id.textViewId);
			view.setText(getString(R.string.friend051, json.optString("smileUniqueNo")));
		} else {
			inflatedLayout.findViewById(R.id.urlImageViewFace).setVisibility(View.INVISIBLE);
			inflatedLayout.findViewById(R.id.ImageViewFirm).setVisibility(View.INVISIBLE);
			inflatedLayout.findViewById(R.id.ImageViewWatering).setVisibility(View.INVISIBLE);
			TextView view = (TextView) inflatedLayout.findViewById(R.id.textViewName);
			view.setText(getString(R.string.gardening070));
			view = (TextView) inflatedLayout.findViewById(R.id.textViewId);
			view.setText(getString(R.string.friend051, getString(R.string.gardening070)));
			inflatedLayout.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
			inflatedLayout.setEnabled(false);
		}

		// The tags are set for deleted rows too, so their bookmark can still be removed from the
		// favourite icon.
		inflatedLayout.findViewById(R.id.ImageViewFavorite).setTag(R.string.number_000, data);
		inflatedLayout.findViewById(R.id.ImageViewFavorite).setTag(R.string.number_001, "favorite");
		
		v.addView(inflatedLayout);
	}

}
