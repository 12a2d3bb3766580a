/*
 * Shows a game character's profile, either the player's own (no "webPcNo" extra, path "/profile/")
 * or another character's ("/profile/<webPcNo>/"). onCreate sends the request with the activity
 * itself as the callback. onResult parses the reply into m_Profile, swaps in the detail layout and
 * fills the status, parameter, equipment, monster, tokugi, skill and spell tables. Job levels,
 * training points and orbs are fetched only on the first tap of their open rows, kept in list
 * fields and drawn into their tables once. Tap handlers start item, memo, 3D, monster and reply
 * activities, and memo edits come back through onActivityResult.
 */
package com.valvirio.dqxtools_core.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.item.ItemProfileActivity;
import com.valvirio.dqxtools_core.monster.MonsterDetailActivity;
import com.valvirio.dqxtools_core.post.PostSendActivity;

import java.util.ArrayList;
import java.util.List;

import lib.ResManager;
import lib.view.UrlImageView;

import main.ApiRequest.OnApiJsonResult;
import main.Data;
import main.Data.CharaProfile;
import main.Data.Equipment;
import main.Data.ItemData;
import main.Data.LvExp;
import main.Data.Orb;
import main.Data.TrainingPoint;
import main.SysData;
import main.SysData.EquipOrder;
import main.SysData.JobData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own OnApiJsonResult, so both the initial request in onCreate and the refetch after
 * an image renewal are handled by onResult.
 */
public class ProfileDetailActivity extends ActivityBase implements OnApiJsonResult {
	static {
		ActivityBasea.a();
	}
	/**
	 * onActivityResult handles only this request code. Results for REQUEST_CODE_MONSTER and for
	 * the 0 codes used by the other launches are ignored.
	 */
	private static final int REQUEST_CODE_EDIT_MEMO = 1;
	private static final int REQUEST_CODE_MONSTER = 2;
	/**
	 * Set in onCreate from whether a webPcNo extra was given, and forced true by a renewal
	 * refetch. It decides whether the gold, medal, coin, charge and play-time rows appear, the orb
	 * request path, job and training visibility, and whether the monster row stays enabled.
	 */
	private boolean m_IsMyProfile = false;
	private CharaProfile m_Profile = new CharaProfile();
	/**
	 * Taken from the parsed profile in onResult rather than from the intent extra. It is used for
	 * the orb path of other characters and as the reply target.
	 */
	private String m_WebPcNo = null;
	/**
	 * The literal text "null" marks a profile without a 3D model; onResult and onRestart compare
	 * against it. Starting as "null" keeps the 3D button disabled until a profile is loaded.
	 */
	private String m_Web3dUrl = "null";
	/**
	 * A level of 0 makes every parameter row show "--", the header show "Lv--", and the portrait
	 * hide.
	 */
	private int m_Lv = 0;
	/**
	 * Kept so the memo editor opens with the current text. It is replaced in onActivityResult when
	 * an edit returns OK.
	 */
	private String m_MemoFriend = "";
	private String m_MemoTeam = "";

	/**
	 * These lists are filled lazily. An empty list means "not fetched yet", so the open handlers
	 * request data only while their list is empty; a reply that yields no entries leaves the list
	 * empty, and the next tap fetches again.
	 */
	public List<TrainingPoint> m_TrainingPoints = new ArrayList<TrainingPoint>();
	public List<LvExp> m_LvExp = new ArrayList<LvExp>();
	public List<Orb> m_OrbList = new ArrayList<Orb>();
	/**
	 * Orb summary values from "commonMasteryData" are stored here so reopening the orb section can
	 * redraw it without a new request.
	 */
	long m_CurrentElement;
	long m_RecoveryExp;
	long m_MercenaryExp;

	/**
	 * Adds one row per spell name. onResult applies the stripe background once, after all rows are
	 * added.
	 */
	void addViewSpell(TableLayout table, final String spell) {
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_spell, null);
		TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setText(spell);
		table.addView(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results, such as a cancelled memo edit, leave the stored memos and views
		// untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_EDIT_MEMO:
		{
			Bundle bundle = data.getExtras();
			int type = bundle.getInt("type");
			String memo = bundle.getString("memo");
			// "type" echoes the 0 or 1 put by onClickEditMemoFriend or onClickEditMemoTeam; any
			// non-zero value is treated as the team memo.
			if (type == 0) {
				m_MemoFriend = memo;
				TextView tv = (TextView) findViewById(R.id.TextViewMemoFriend);
				Util.setMemoText(tv, memo);
			} else {
				m_MemoTeam = memo;
				TextView tv = (TextView) findViewById(R.id.TextViewMemoTeam);
				Util.setMemoText(tv, memo);
			}
			// Drops the API cache under "/profile/", so a later profile fetch is not answered with
			// the memo that existed before the edit.
			m_Api.clearCache("/profile/");
		}
		break;
		}
	}

	/**
	 * Disables the tapped button so the 3D viewer cannot be started twice. onRestart re-enables it
	 * when the activity comes back and a 3D URL exists.
	 */
	public void onClick3D(View v) {
		if (setClicked(true)) {
			return;
		}
		if (!v.isEnabled()) {
			return;
		}
		v.setEnabled(false);

		Intent intent = new Intent(this, Chara3DActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("web3durl", m_Web3dUrl);
		startActivityForResult(intent, 0);
	}

	public void onClickEditMemoFriend(View v) {
		if (setClicked(true)) {
			return;
		}

		Intent intent = new Intent(this, ProfileEditMemoActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("memo", m_MemoFriend);
		startActivityForResult(intent, REQUEST_CODE_EDIT_MEMO);
	}

	public void onClickEditMemoTeam(View v) {
		if (setClicked(true)) {
			return;
		}

		Intent intent = new Intent(this, ProfileEditMemoActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("memo", m_MemoTeam);
		startActivityForResult(intent, REQUEST_CODE_EDIT_MEMO);
	}

	public void onClickEquipment(View v) {
		if (setClicked(true)) {
			return;
		}

		// The tag is set only by setViewEquipment, and only for slots holding a real item, so
		// empty slots have no tag and are ignored here.
		Equipment equip = (Equipment) v.getTag();
		if ( equip == null) {
			return;
		}

		// Builds the list of all equipped items in SysData.m_EquipOrderList order, skipping empty
		// slots, and records where the tapped part lands. For example, with order head, body,
		// arms, an empty head slot and a tap on arms, the list is [body, arms] and index is 1, so
		// ItemProfileActivity opens on the arms item.
		ArrayList<ItemData> list = new ArrayList<ItemData>();
		int index = 0;
		for (EquipOrder e : SysData.m_EquipOrderList) {
			Equipment equip2 = m_Profile.m_EquipmentMap.get(e.m_Part);
			if ( equip2 == null || equip2.m_ItemUniqueNo == null) {
				continue;
			}
			if (equip2.m_ItemUniqueNo.equals("null")) {
				continue;
			}
			ItemData data = new ItemData();
			data.setEquipData(equip2, e.m_Name);
			if (equip.m_Part == equip2.m_Part) {
				index = list.size();
			}
			list.add(data);
		}

		Intent intent = new Intent(this, ItemProfileActivity.class);
		intent.putExtra("itemList", list);
		intent.putExtra("itemIndex", index);
		startActivityForResult(intent, 0);
	}

	public void onClickJobsClose(View v) {
		findViewById(R.id.TableLayoutJobs).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayoutJobsTap).setVisibility(View.VISIBLE);
	}

	/**
	 * The first tap fetches "/profile/lvexp/", which carries no character number. onResult shows
	 * the job section only on the player's own profile.
	 */
	public void onClickJobsOpen(View v) {
		if (m_LvExp.size() == 0) {
			m_Api.getHttps("/profile/lvexp/", false, new OnApiJsonResult() {
				@Override
				public boolean onResult(final int result, final JSONObject response) throws JSONException {
					// On an error code or a missing list, the section stays collapsed so the tap
					// row can be pressed again.
					if (result != 0 || response.isNull("lvExpList")) {
						findViewById(R.id.TableLayoutJobs).setVisibility(ActivityBasea.C);
						findViewById(R.id.TableLayoutJobsTap).setVisibility(View.VISIBLE);
						return true;
					}

					JSONArray jarray = response.getJSONArray("lvExpList");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j = jarray.getJSONObject(i);
						LvExp data = new LvExp();
						data.setData(j);
						m_LvExp.add(data);
					}

					if (m_LvExp.size() > 0) {
						setViewJobData();
						findViewById(R.id.TableLayoutJobs).setVisibility(View.VISIBLE);
						findViewById(R.id.TableLayoutJobsTap).setVisibility(ActivityBasea.C);
					} else {
						findViewById(R.id.TableLayoutJobs).setVisibility(ActivityBasea.C);
						findViewById(R.id.TableLayoutJobsTap).setVisibility(View.VISIBLE);
					}
					return true;
				}
			});
		} else {
			// setViewJobData appends rows instead of replacing them, so it is called only while
			// the table is still empty; otherwise each reopen would duplicate the rows.
			TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayoutJobs);
			if (tableLayout.getChildCount() == 0) {
				setViewJobData();
			}
			findViewById(R.id.TableLayoutJobs).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutJobsTap).setVisibility(View.GONE);
		}
	}

	public void onClickMonster(View v) {
		// The tag holds the "monsterUniqueNoStr" string stored on the row by setMonsterView.
		String str = (String) v.getTag();
		Intent intent = new Intent(this, MonsterDetailActivity.class);
		intent.putExtra("monsterUniqueNo", str);
		startActivityForResult(intent, REQUEST_CODE_MONSTER);
	}

	public void onClickOrbClose(View v) {
		findViewById(R.id.TableLayoutOrb).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayoutOrbTap).setVisibility(View.VISIBLE);
	}

	public void onClickOrbOpen(View v) {
		// The player's own orbs use "/profile/orb/", while others get the character number
		// appended. For example, m_WebPcNo "123" gives "/profile/orb/123".
		String url = "/profile/orb/";
		if (m_IsMyProfile == false) {
			url += m_WebPcNo;
		}
		if (m_OrbList.size() == 0) {
			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(final int result, final JSONObject response) throws JSONException {
					// The do/while(false) lets every failure break out to the shared code below,
					// which collapses the section and keeps the tap row visible.
					do {
						if (result != 0 || response.isNull("commonMasteryData")) {
							break;
						}

						JSONObject commonMasteryData = response.getJSONObject("commonMasteryData");
						m_CurrentElement = commonMasteryData.optLong("currentElement");
						m_RecoveryExp = commonMasteryData.optLong("recoveryExp");
						m_MercenaryExp = commonMasteryData.optLong("mercenaryExp");

						JSONArray jarray = commonMasteryData.getJSONArray("CommonMasteryElementList");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject j = jarray.getJSONObject(i);
							Data.Orb orb = new Data.Orb();
							orb.setData(j);
							m_OrbList.add(orb);
						}
						// The orbs are appended before this check, so an empty element list falls
						// through to the collapse path and leaves m_OrbList empty for a retry.
						if (m_OrbList.size() <= 0) {
							break;
						}
						setViewOrbInfo(m_CurrentElement, m_RecoveryExp, m_MercenaryExp);
						findViewById(R.id.TableLayoutOrb).setVisibility(View.VISIBLE);
						findViewById(R.id.TableLayoutOrbTap).setVisibility(ActivityBasea.C);
						return true;
					} while ( false);

					findViewById(R.id.TableLayoutOrb).setVisibility(ActivityBasea.C);
					findViewById(R.id.TableLayoutOrbTap).setVisibility(View.VISIBLE);
					return true;
				}
			});
		} else {
			TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayoutOrb);
			if (tableLayout.getChildCount() == 0) {
				setViewOrbInfo(m_CurrentElement, m_RecoveryExp, m_MercenaryExp);
			}
			findViewById(R.id.TableLayoutOrb).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutOrbTap).setVisibility(View.GONE);
		}
	}

	public void onClickRenewal(View v) {
		if (setClicked(true)) {
			return;
		}

		// Hides the renewal button at once so it cannot be pressed again while the request is
		// pending.
		Button b = (Button) findViewById(R.id.button2);
		b.setVisibility(View.INVISIBLE);

		m_Api.getHttps("/profile/doupdateimage/1/", false, new OnApiJsonResult() {
			@Override
			public boolean onResult(final int result, final JSONObject response) throws JSONException {
				// On failure only the click flag is cleared; the button stays hidden.
				if (result != 0) {
					setClicked(false);
				} else {
					new RoxanneDialog.Builder(ProfileDetailActivity.this)
						.setMessage(getString(R.string.profile100,
								response.optInt("waitCount2D"),
								response.optInt("waitCount3D")))
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Deletes the cached binary stored under the old 3D URL, then
								// refetches the player's own profile with this activity as
								// callback. onResult then rebuilds the whole detail layout.
								ResManager.inst().delBinary(m_Web3dUrl);
								setClicked(false);
								String url = String.format(String.format("/profile/"));
								// The refetch targets "/profile/", the own-profile path, so the
								// flag is set to match it.
								m_IsMyProfile = true;
								m_Api.getHttpsSave(url, false, ProfileDetailActivity.this);
							}
						})
						.show();
				}
				return true;
			}
		});
	}

	public void onClickReply(View v) {
		if (setClicked(true)) {
			return;
		}

		Intent intent = new Intent(this, PostSendActivity.class);
		// The character number read from the profile is passed as the reply target.
		intent.putExtra("reply", m_WebPcNo);
		startActivityForResult(intent, 0);
	}

	/**
	 * Each close/open pair swaps the visibility of the full table and its tap row, so exactly one
	 * of the two is shown afterwards.
	 */
	public void onClickSkillClose(View v) {
		findViewById(R.id.TableLayout4).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayout5).setVisibility(View.VISIBLE);
	}

	public void onClickSkillOpen(View v) {
		findViewById(R.id.TableLayout4).setVisibility(View.VISIBLE);
		findViewById(R.id.TableLayout5).setVisibility(ActivityBasea.C);
	}

	public void onClickSpellClose(View v) {
		findViewById(R.id.TableLayoutSpellOpen).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayoutSpellClose).setVisibility(View.VISIBLE);
	}

	public void onClickSpellOpen(View v) {
		findViewById(R.id.TableLayoutSpellOpen).setVisibility(View.VISIBLE);
		findViewById(R.id.TableLayoutSpellClose).setVisibility(ActivityBasea.C);
	}

	public void onClickTest(View v) {
	}

	public void onClickTokugiClose(View v) {
		findViewById(R.id.TableLayout3).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayout6).setVisibility(View.VISIBLE);
	}

	public void onClickTokugiOpen(View v) {
		findViewById(R.id.TableLayout3).setVisibility(View.VISIBLE);
		findViewById(R.id.TableLayout6).setVisibility(ActivityBasea.C);
	}

	public void onClickTrainingClose(View v) {
		findViewById(R.id.TableLayoutTraining).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.VISIBLE);
	}

	/**
	 * Follows the same lazy pattern as onClickJobsOpen, using "/profile/training/" and
	 * setViewTrainingPoints.
	 */
	public void onClickTrainingOpen(View v) {
		if (m_TrainingPoints.size() == 0) {
			m_Api.getHttps("/profile/training/", false, new OnApiJsonResult() {
				@Override
				public boolean onResult(final int result, final JSONObject response) throws JSONException {
					if (result != 0 || response.isNull("trainingList")) {
						findViewById(R.id.TableLayoutTraining).setVisibility(ActivityBasea.C);
						findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.VISIBLE);
						return true;
					}

					JSONArray jarray = response.getJSONArray("trainingList");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j = jarray.getJSONObject(i);
						TrainingPoint data = new TrainingPoint();
						data.setData(j);
						m_TrainingPoints.add(data);
					}

					if (m_TrainingPoints.size() > 0) {
						setViewTrainingPoints();
						findViewById(R.id.TableLayoutTraining).setVisibility(View.VISIBLE);
						findViewById(R.id.TableLayoutTrainingTap).setVisibility(ActivityBasea.C);
					} else {
						findViewById(R.id.TableLayoutTraining).setVisibility(ActivityBasea.C);
						findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.VISIBLE);
					}
					return true;
				}
			});
		} else {
			TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayoutTraining);
			if (tableLayout.getChildCount() == 0) {
				setViewTrainingPoints();
			}
			findViewById(R.id.TableLayoutTraining).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		do {
			if (RebootCheck()) {
				break;
			}

			setSlideMenuEnabled(true);
			Bundle extras = getIntent().getExtras();
			String webPcNo = null;
			if (extras != null) {
				webPcNo = extras.getString("webPcNo");
			}

			// The list layout is only a placeholder. onResult replaces it with
			// activity_profile_detail once the profile arrives, and keeps it if the request fails.
			setContentView(R.layout.activity_listview);

			String url = null;
			if (webPcNo == null) {
				url = String.format("/profile/");
				m_IsMyProfile = true;
			} else {
				url = String.format("/profile/%s/", webPcNo);
				m_IsMyProfile = false;
			}
			m_Api.getHttps(url, false, this);
		} while ( false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		do {
			if (isRebootCheck()) {
				break;
			}

			Button b = (Button) findViewById(R.id.button1);
			// button1 exists only after onResult has installed the detail layout, so findViewById
			// can return null before then.
			if (b == null) {
				break;
			}

			if (m_Web3dUrl == null) {
				b.setEnabled(false);
				break;
			}
			if (m_Web3dUrl.equals("null")) {
				b.setEnabled(false);
				break;
			}

			b.setVisibility(View.VISIBLE);
			b.setEnabled(true);
		} while ( false);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Util.restoreInstanceState(this, savedInstanceState);
	}

	@Override
	public boolean onResult(final int result, final JSONObject response) throws JSONException {
		setBackEnabled(true);
		do {
			if (result != 0) {
				break;
			}
			// The profile must be parsed before the layout swap, and the layout must be swapped
			// before any findViewById, because every lookup below targets views in
			// activity_profile_detail.
			m_Profile.setCharacterDetail(response);
			m_Web3dUrl = m_Profile.m_Detail.m_Web3dUrl;
			m_MemoFriend = Util.getStringFromJSON(response, "memoToFriend", "");
			m_MemoTeam = Util.getStringFromJSON(response, "memoToTeam", "");

			setContentView(R.layout.activity_profile_detail);

			if (m_Web3dUrl.equals("null") == false) {
				findViewById(R.id.button1).setVisibility(View.VISIBLE);
				findViewById(R.id.button1).setEnabled(true);
				findViewById(R.id.textView20).setVisibility(View.GONE);
			} else {
				findViewById(R.id.button1).setEnabled(false);
				findViewById(R.id.textView20).setVisibility(View.VISIBLE);
			}
			// button3 is shown only when the character is a friend or a team member of the player.
			if (m_Profile.m_IsFriends == false && m_Profile.m_IsTeamMembers == false) {
				((Button) findViewById(R.id.button3)).setVisibility(View.GONE);
			} else {
				((Button) findViewById(R.id.button3)).setVisibility(View.VISIBLE);
			}
			// Without image-update rights, the renewal button is hidden but keeps its space, and
			// textView20 gets a different message.
			if (m_Profile.m_IsUpdateImagePrint == true) {
				((Button) findViewById(R.id.button2)).setVisibility(View.VISIBLE);
			} else {
				((Button) findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.textView20)).setText(getString(R.string.profile071));
			}

			m_WebPcNo = m_Profile.m_Detail.m_WebPcNo;
			m_Lv = m_Profile.m_Detail.m_Lv;

			// Level 0 hides the portrait and textView20 and shows the textView_nashi label
			// instead.
			if (m_Lv == 0) {
				findViewById(R.id.textView_nashi).setVisibility(View.VISIBLE);
				findViewById(R.id.textView20).setVisibility(View.GONE);
				findViewById(R.id.urlImageView1).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.textView_nashi).setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.TextViewTitle)).setText(m_Profile.m_Detail.m_CharacterName);
			((TextView) findViewById(R.id.textView1)).setText(m_Profile.m_Detail.m_Katagaki);
			((UrlImageView) findViewById(R.id.urlImageView1)).setCacheTime(180L);
			((UrlImageView) findViewById(R.id.urlImageView1)).setUrlImage(m_Profile.m_Detail.m_LargeUrl);
			((TextView) findViewById(R.id.textView14)).setText("更新日時：" + m_Profile.m_Detail.m_ImgLastUpdateStr);
			((TextView) findViewById(R.id.textView7)).setText("キャラID：" + m_Profile.m_Detail.m_SmileUniqueNo);
			((TextView) findViewById(R.id.textView9)).setText(
					m_Profile.m_Detail.m_Race + "　"
							+ m_Profile.m_Detail.m_Gender + "　"
							+ m_Profile.m_Detail.m_Job + "　"
							+ "Lv" + (m_Lv == 0 ? "--" : m_Lv));

			// Status
			if (m_IsMyProfile) {
				// Safe gold is counted in units of 1000. For example, gold 2500 plus safe gold 3
				// gives 5500 before number formatting.
				setViewStatus(getString(R.string.profile066),
						Util.convertToNumberFormat(
								m_Profile.m_Detail.m_Gold + (m_Profile.m_Detail.m_SafeGold * 1000)) + "Ｇ");
				setViewStatus(getString(R.string.profile062),
						Util.convertToNumberFormat(response.optInt("tinyMedals")) + "枚");
				setViewStatus(getString(R.string.profile067),
						Util.convertToNumberFormat(response.optInt("casinoCoin")) + "枚");
				setViewStatus("元気チャージ", m_Profile.m_ChargeTime + "時間");
				// Total play time is split into hours and minutes. For example, 7384 gives
				// 7384/60/60 = 2 hours and 7384/60%60 = 3 minutes, shown as "2時間 03分".
				setViewStatus("プレイ時間", String.format("%d時間 %02d分",
						m_Profile.m_System.m_totalPlayTime / 60 / 60,
						m_Profile.m_System.m_totalPlayTime / 60 % 60));
			}
			// The stage row is added after the own-profile rows and before the team row, because
			// all of these rows append to the same TableStatus in call order.
			setViewStageWorld("場所", m_Profile.m_Detail.m_Stage, m_Profile.m_Detail.m_ContinentIconUrl, m_Profile.m_Detail.m_World);

			setViewStatus("所属チーム",
					m_Profile.m_Team != null ? m_Profile.m_Team.m_TeamName : "--");
			Util.setStripeBackground((TableLayout) findViewById(R.id.TableStatus), 1);

			// The memo block is always hidden here, whatever the memo contents.
			findViewById(R.id.LinearLayoutMemo).setVisibility(View.GONE);
			setMonsterView(response);

			((TableLayout) findViewById(R.id.TableLayout1)).removeAllViews();
			setViewParam("さいだいHP", m_Profile.m_Param.m_hp);
			setViewParam("さいだいMP", m_Profile.m_Param.m_mp);
			if (m_Profile.m_Param.m_isAtkLeft == true) {
				setViewParam("こうげき力・右", m_Profile.m_Param.m_atk);
				setViewParam("こうげき力・左", m_Profile.m_Param.m_atk_left);
			} else {
				setViewParam("こうげき力", m_Profile.m_Param.m_atk);
			}
			setViewParam("しゅび力", m_Profile.m_Param.m_bodydef);
			setViewParam("こうげき魔力", m_Profile.m_Param.m_atkmagic);
			setViewParam("かいふく魔力", m_Profile.m_Param.m_defmagic);
			setViewParam("ちから", m_Profile.m_Param.m_power);
			setViewParam("みのまもり", m_Profile.m_Param.m_def);
			setViewParam("すばやさ", m_Profile.m_Param.m_speed);
			setViewParam("きようさ", m_Profile.m_Param.m_dex);
			setViewParam("みりょく", m_Profile.m_Param.m_charm);
			setViewParam("おしゃれさ", m_Profile.m_Param.m_stylish);
			setViewParam("おもさ", m_Profile.m_Param.m_heavy);

			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));

			TableLayout table = (TableLayout) findViewById(R.id.TableLayout2);
			table.removeAllViews();
			for (EquipOrder e : SysData.m_EquipOrderList) {
				// Every slot in the fixed order gets a row, including empty ones, which
				// setViewEquipment adds as disabled rows.
				setViewEquipment(table, e.m_Name, m_Profile.m_EquipmentMap.get(e.m_Part));
			}
			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout2));

			// 拡張機能
			findViewById(R.id.TableLayoutJobs).setVisibility(View.GONE);
			// Job levels are requested only without a character number, so the section is hidden
			// entirely for other characters.
			if (m_IsMyProfile == false) {
				findViewById(R.id.TextViewTitleJobs).setVisibility(View.GONE);
				findViewById(R.id.TableLayoutJobsTap).setVisibility(View.GONE);
			} else {
				findViewById(R.id.TextViewTitleJobs).setVisibility(View.VISIBLE);
				findViewById(R.id.TableLayoutJobsTap).setVisibility(View.VISIBLE);
			}

			// Training appears only when the profile reports the feature, and then only on the
			// player's own profile.
			if (m_Profile.m_IsFuncTraining == true) {
				findViewById(R.id.TableLayoutTraining).setVisibility(View.GONE);
				if (m_IsMyProfile == false) {
					findViewById(R.id.TextViewTitleTraining).setVisibility(View.GONE);
					findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.GONE);
				} else {
					findViewById(R.id.TextViewTitleTraining).setVisibility(View.VISIBLE);
					findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.TextViewTitleTraining).setVisibility(View.GONE);
				findViewById(R.id.TableLayoutTraining).setVisibility(View.GONE);
				findViewById(R.id.TableLayoutTrainingTap).setVisibility(View.GONE);
			}

			// Unlike jobs and training, the orb section is offered for other characters too, since
			// onClickOrbOpen appends their number to the path.
			if (m_Profile.m_IsFuncOrb == true) {
				findViewById(R.id.TableLayoutOrb).setVisibility(View.GONE);
				findViewById(R.id.TextViewTitleOrb).setVisibility(View.VISIBLE);
				findViewById(R.id.TableLayoutOrbTap).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.TextViewTitleOrb).setVisibility(View.GONE);
				findViewById(R.id.TableLayoutOrb).setVisibility(View.GONE);
				findViewById(R.id.TableLayoutOrbTap).setVisibility(View.GONE);
			}

			// Each tokugi entry joins the "key" fields of its "value" array with newlines. For
			// example, [{key:"A"},{key:"B"}] becomes "A\nB", and a missing array gives an empty
			// string.
			JSONArray tokugiNameList = response.optJSONArray("tokugiNameList");
			if (tokugiNameList != null) {
				for (int i = 0; i < tokugiNameList.length(); i++) {
					JSONObject j = tokugiNameList.getJSONObject(i);
					String title = j.optString("key");
					String str = "";
					JSONArray value = j.optJSONArray("value");
					if (value != null) {
						for (int m = 0; m < value.length(); m++) {
							JSONObject j2 = value.getJSONObject(m);
							str += j2.optString("key");
							if (m < value.length() - 1) {
								str += "\n";
							}
						}
					}
					setViewTokugi(title, str);
				}
				Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout3));
				findViewById(R.id.textView_no_tokugi).setVisibility(View.GONE);
			} else {
				((TableLayout) findViewById(R.id.TableLayout6)).setVisibility(View.GONE);
				findViewById(R.id.textView_no_tokugi).setVisibility(View.VISIBLE);
			}

			// The tokugi table starts collapsed whether or not it has rows; the user expands it
			// through onClickTokugiOpen.
			findViewById(R.id.TableLayout3).setVisibility(View.GONE);

			// Skill entries join the "value" fields of each inner object, not "key" as tokugi
			// does.
			JSONArray skillNameList = response.optJSONArray("skillNameList");
			if (skillNameList != null) {
				for (int i = 0; i < skillNameList.length(); i++) {
					JSONObject j = skillNameList.getJSONObject(i);
					String title = j.optString("key");
					String str = "";
					JSONArray value = j.optJSONArray("value");
					if (value != null) {
						for (int m = 0; m < value.length(); m++) {
							JSONObject j2 = value.getJSONObject(m);
							str += j2.optString("value");
							if (m < value.length() - 1) {
								str += "\n";
							}
						}
					}
					setViewSkill(title, str);
				}
				Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout4));
				findViewById(R.id.textView_no_skill).setVisibility(View.GONE);
			} else {
				((TableLayout) findViewById(R.id.TableLayout5)).setVisibility(View.GONE);
				findViewById(R.id.textView_no_skill).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.TableLayout4).setVisibility(View.GONE);

			// Spells are added as single rows taken from each entry's "key". When the list is
			// absent, the tap row is hidden and the "none" text is shown.
			TableLayout tableSpellOpen = (TableLayout) findViewById(R.id.TableLayoutSpellOpen);
			JSONArray spellList = response.optJSONArray("spellList");
			if (spellList != null) {
				for (int i = 0; i < spellList.length(); i++) {
					JSONObject j = spellList.getJSONObject(i);
					addViewSpell(tableSpellOpen, j.optString("key"));
				}
				Util.setStripeBackground(tableSpellOpen);
				findViewById(R.id.TextViewSpellNone).setVisibility(View.GONE);
			} else {
				findViewById(R.id.TableLayoutSpellClose).setVisibility(View.GONE);
				findViewById(R.id.TextViewSpellNone).setVisibility(View.VISIBLE);
			}
			tableSpellOpen.setVisibility(View.GONE);

			// Both the success path and the break path return true.
			return true;
		} while ( false);

		return true;
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		Util.saveInstanceState(this, savedInstanceState, getClass(), ActivityBase.class, true, true);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * The monster block stays hidden unless "MonstersData" is present and is a JSON object. The
	 * table is cleared first, so a renewal refetch does not stack a second row.
	 */
	void setMonsterView(final JSONObject response) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutMonster);
		linearLayout.setVisibility(View.GONE);

		do {
			if (response.has("MonstersData") == false) {
				break;
			}
			JSONObject data = response.optJSONObject("MonstersData");
			if (data == null) {
				break;
			}

			TableLayout table = (TableLayout) linearLayout.findViewById(R.id.TableLayoutMonster);
			table.removeAllViews();

			int lv = data.optInt("monsterLevel");
			int rebirth = data.optInt("rebirthCount");
			int friendly = data.optInt("natsukiPoint");
			boolean isLvMax = data.optBoolean("isLvMax");
			boolean isFriendlyMax = data.optBoolean("isNatukiMax");
			boolean isRebirthMax = data.optBoolean("isRebirthMax");
			boolean isForFreeJob = data.optBoolean("isForFreeJob", false);

			View v = getLayoutInflater().inflate(R.layout.table_profile_monser, null);
			v.setTag(data.optString("monsterUniqueNoStr"));
			((UrlImageView) v.findViewById(R.id.urlImageViewFace)).setUrlImage(data.optString("iconUrl"));
			((TextView) v.findViewById(R.id.TextViewName)).setText(data.optString("nickName"));
			((TextView) v.findViewById(R.id.TextViewLevel)).setText("" + lv);
			// Values at their maximum get the limit color. For friendliness, the max color takes
			// precedence over the intermediate color used for free-job eligibility.
			if (isLvMax) {
				Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewLevelTitle));
				Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewLevel));
			}
			// The rebirth count is shown as "＋n" only when it is above 0; otherwise its view is
			// removed from the layout.
			if (rebirth > 0) {
				((TextView) v.findViewById(R.id.TextViewRebirth)).setText("＋" + rebirth);
				if (isRebirthMax) {
					Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewRebirth));
				}
			} else {
				v.findViewById(R.id.TextViewRebirth).setVisibility(View.GONE);
			}
			((TextView) v.findViewById(R.id.TextViewNatuki)).setText("" + friendly);
			if (isFriendlyMax) {
				Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewNatukiTitle));
				Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewNatuki));
			} else
			if (isForFreeJob) {
				Util.setInterMidiateFontColor((TextView) v.findViewById(R.id.TextViewNatukiTitle));
				Util.setInterMidiateFontColor((TextView) v.findViewById(R.id.TextViewNatuki));
			}
			((TextView) v.findViewById(R.id.TextViewSeikaku)).setText(data.optString("seikakuStr"));

			table.addView(v);
			Util.setStripeBackground(table);

			linearLayout.setVisibility(View.VISIBLE);
			// For other characters, the row is disabled and its arrow hidden, so it is not offered
			// as a link to the monster detail.
			if (m_IsMyProfile == false) {
				TableRow row = (TableRow) table.findViewById(R.id.TableRowMonster);
				row.setEnabled(false);
				table.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
			}
		} while ( false);
	}

	/**
	 * A null slot yields a disabled row that shows only the part name.
	 */
	void setViewEquipment(final TableLayout table, final String title, final Equipment e) {
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_equipment, null);
		TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setText(title + "　");
		ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
		iv.setImageBitmap(null);
		do {
			if (e == null) {
				v.setEnabled(false);
				break;
			}

			// The set name is written before the empty-item check, so an empty slot belonging to a
			// set still shows the set name in parentheses in gray.
			if (e.m_IsSet) {
				TextView tv2 = (TextView) v.findViewById(R.id.textView2);
				tv2.setText("(" + e.m_Name + ")");
				tv2.setTextColor(0xff404040);
			}

			if (e.m_ItemUniqueNo.equals("null")) {
				v.setEnabled(false);
				break;
			}

			// For a real item, the set text is overwritten with the item name, the equipment is
			// stored as the tag for onClickEquipment, and the star image is chosen from the
			// current and maximum quality.
			TextView tv2 = (TextView) v.findViewById(R.id.textView2);
			tv2.setText(e.m_Name);
			v.setTag(e);
			iv.setImageResource(Util.getItemStarResoruceId(e.m_Quality, e.m_QualityMax));
			v.findViewById(R.id.ImageArrow).setVisibility(View.VISIBLE);
		} while ( false);
		table.addView(v);
	}

	/**
	 * Appends a header row from the same layout, left without data, and then one row per level
	 * entry. The caller must make sure the table is empty first.
	 */
	void setViewJobData() {
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutJobs);
		LayoutInflater inflater = LayoutInflater.from(this);

		View vTitle = inflater.inflate(R.layout.table_profile_lv_exp, null);
		vTitle.setEnabled(false);
		table.addView(vTitle);

		for (int i = 0; i < m_LvExp.size(); i++) {
			View v = inflater.inflate(R.layout.table_profile_lv_exp, null);
			v.setEnabled(false);
			LvExp lvexp = m_LvExp.get(i);
			JobData job = SysData.getJobData(lvexp.m_JobId);
			// Entries whose job id is not found in SysData are skipped, so the table can have
			// fewer rows than m_LvExp.
			if (job == null) {
				continue;
			}
			((TextView) v.findViewById(R.id.TextViewJob)).setText(job.m_JobName);
			((TextView) v.findViewById(R.id.TextViewLv)).setText("" + lvexp.m_Lv);
			((TextView) v.findViewById(R.id.TextViewNext)).setText("" + lvexp.m_NextExp + " P");
			// A capped job shows "--- P" for the next-level requirement, with the level in the
			// limit color.
			if (lvexp.m_IsCap) {
				Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewLv));
				((TextView) v.findViewById(R.id.TextViewNext)).setText("--- P");
			}
			table.addView(v);
		}
		Util.setStripeBackground(table);
	}

	void setViewOrbInfo(final long currentElement, final long recoveryExp, final long mercenaryExp) {
		TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayoutOrb);
		final boolean isStandardDisp = Util.isStandardDisplay(getWindowManager());

		// The header row is added only for the player's own profile. currentElement is used as a
		// 1-based index, so a value of 3 selects m_OrbList.get(2).
		if (m_IsMyProfile) {
			View vCurrentExp = getLayoutInflater().inflate(R.layout.table_profile_orb_header, null);
			vCurrentExp.setEnabled(false);

			Orb orb = m_OrbList.get((int) currentElement -1);
			// A non-zero recovery value replaces the level display with a recovery message and
			// amount.
			if (recoveryExp != 0) {
				((TextView) vCurrentExp.findViewById(R.id.TextViewCurrentStatus)).setText(R.string.profile133);
				((TextView) vCurrentExp.findViewById(R.id.TextViewExp)).setText(
						String.format(getString(R.string.profile134),
								Util.convertToNumberFormat(recoveryExp)));
			} else {
				// Otherwise the header shows the first character of the current element's name and
				// its level. The remaining exp is shown, or "---" in the limit color once the
				// level is maxed.
				String currentElement0 = String.valueOf(orb.m_ElementName.charAt(0));
				TextView tv = (TextView) vCurrentExp.findViewById(R.id.TextViewCurrentStatus);
				tv.setText(String.format("%s　Lv%d", currentElement0, orb.m_Lv));
				if (!orb.m_IsLvMax) {
					tv.setTextColor(getResources().getColor(R.color.font_main_enable));
					((TextView) vCurrentExp.findViewById(R.id.TextViewExp)).setText(
							String.format(getString(R.string.profile132), Util.convertToNumberFormat(orb.m_RemainExp)));
				} else {
					tv.setTextColor(getResources().getColor(R.color.font_main_limit));
					((TextView) vCurrentExp.findViewById(R.id.TextViewExp)).setText(
							String.format(getString(R.string.profile132), "---"));
				}
			}
			tableLayout.addView(vCurrentExp);
		}

		for (int i = 0; i < m_OrbList.size(); i++) {
			View vInfo = getLayoutInflater().inflate(R.layout.table_profile_orb_element, null);
			vInfo.setEnabled(false);

			Orb orb = m_OrbList.get(i);
			TextView tvElementName = (TextView) vInfo.findViewById(R.id.TextViewElementName);
			tvElementName.setText(orb.m_ElementName);
			if (isStandardDisp) {
				tvElementName.setTextSize(13);
			}
			LinearLayout llOrbInfo = (LinearLayout) vInfo.findViewById(R.id.LinearLayoutOrbEffects);

			// An orb without jewels gets one placeholder row with its point column hidden, so
			// every element row shows some content.
			if (orb.m_JewelList.size() == 0) {
				View vSkill = getLayoutInflater().inflate(R.layout.table_profile_orb_skill_info, null);
				TextView tvSkillName = ((TextView) vSkill.findViewById(R.id.TextViewSkillName));
				tvSkillName.setText(R.string.profile135);
				if (isStandardDisp) {
					tvSkillName.setTextSize(13);
				}
				((TextView) vSkill.findViewById(R.id.TextViewSkillLvNamePoint)).setVisibility(View.GONE);
				llOrbInfo.addView(vSkill);
			} else {
				for (int j = 0; j < orb.m_JewelList.size(); j++) {
					View vSkill = getLayoutInflater().inflate(R.layout.table_profile_orb_skill_info, null);
					Orb.JewelData jewelData = orb.m_JewelList.get(j);
					TextView tvSkillName = ((TextView) vSkill.findViewById(R.id.TextViewSkillName));
					tvSkillName.setText(String.format("[Lv%s] %s", jewelData.m_Lv, jewelData.m_SkillName));
					TextView tvLvNamePoint = ((TextView) vSkill.findViewById(R.id.TextViewSkillLvNamePoint));
					tvLvNamePoint.setText(jewelData.m_SkillNamePoint);
					tvLvNamePoint.setVisibility(View.VISIBLE);
					// Standard displays use smaller fixed text sizes, 13 for names and 11 for
					// points.
					if (isStandardDisp) {
						tvSkillName.setTextSize(13);
						tvLvNamePoint.setTextSize(11);
					}
					llOrbInfo.addView(vSkill);
				}
			}
			tableLayout.addView(vInfo);
		}
		Util.setStripeBackground(tableLayout);
	}

	/**
	 * Appends to TableLayout1, which onResult clears before adding the first row.
	 */
	void setViewParam(final String title, final int num) {
		TableLayout table = (TableLayout) findViewById(R.id.TableLayout1);
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_parameter, null);
		v.setEnabled(false);
		((TextView) v.findViewById(R.id.textView1)).setText(title);
		if (m_Lv == 0) {
			((TextView) v.findViewById(R.id.textView2)).setText("--");
		} else {
			((TextView) v.findViewById(R.id.textView2)).setText("" + num);
		}
		v.setTag(title);
		table.addView(v);
	}

	/**
	 * Title size steps down with title length. The info column is sized by the longest
	 * newline-separated line, for example "ab\nabcde" gives 5, with different thresholds on
	 * standard displays.
	 */
	void setViewSkill(final String title, final String info) {
		final int T = ActivityBasea.N;
		final int T3 = ActivityBasea.L;

		TableLayout table = (TableLayout) findViewById(R.id.TableLayout4);
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_skill, null);
		((TextView) v.findViewById(R.id.textView1)).setText(title);
		((TextView) v.findViewById(R.id.textView2)).setText(info);
		// フォントサイズ調整
		if (title.length() > ActivityBasea.H) {
			((TextView) v.findViewById(R.id.textView1)).setTextSize(10);
		} else
		if (title.length() > ActivityBasea.C) {
			((TextView) v.findViewById(R.id.textView1)).setTextSize(12);
		}
		final String[] lines = info.split("\n");
		int len = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > len) {
				len = lines[i].length();
			}
		}
		if (Util.isStandardDisplay(getWindowManager())) {
			if (len > T) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(8);
			} else
			if (len > T3) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(10);
			}
		} else {
			if (len > T) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(10);
			} else
			if (len > ActivityBasea.O) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(12);
			}
		}

		table.addView(v);
	}

	/**
	 * Appends to TableStatus, the same table setViewStatus uses; the continent icon view is always
	 * hidden.
	 */
	void setViewStageWorld(final String place , final String title, final String utl, final String info) {
		TableLayout table = (TableLayout) findViewById(R.id.TableStatus);
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_stage_world, null);
		v.setEnabled(false);
		((TextView) v.findViewById(R.id.TextViewCurrentPlace)).setText(place);
		((TextView) v.findViewById(R.id.TextViewAreaName)).setText(title);
		((TextView) v.findViewById(R.id.TextViewWorldName)).setText(info);
		((UrlImageView) v.findViewById(R.id.UrlImageViewContinentIcon)).setVisibility(View.GONE);
		v.setTag(place);
		table.addView(v);
	}

	void setViewStatus(final String title, final String info) {
		TableLayout table = (TableLayout) findViewById(R.id.TableStatus);
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_parameter, null);
		v.setEnabled(false);
		((TextView) v.findViewById(R.id.textView1)).setText(title);
		((TextView) v.findViewById(R.id.textView2)).setText(info);
		v.setTag(title);
		table.addView(v);
	}

	/**
	 * Title over 9 characters is shown at 10sp, and exactly 9 at 12sp. The longest info line above
	 * 17 characters gives 8sp on standard displays and 10sp otherwise. Between those limits, above
	 * 12 gives 10sp on standard displays, and above 15 gives 12sp on others. For example, a
	 * longest line of 14 gives 10sp on a standard display and no change otherwise.
	 */
	void setViewTokugi(final String title, final String info) {
		final int T = 17;
		final int T3 = 15;

		TableLayout table = (TableLayout) findViewById(R.id.TableLayout3);
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_tokugi, null);
		v.setEnabled(false);
		((TextView) v.findViewById(R.id.textView2)).setText(info);
		((TextView) v.findViewById(R.id.textView1)).setText(title);
		if (title.length() > 9) {
			((TextView) v.findViewById(R.id.textView1)).setTextSize(10);
		} else
		if (title.length() > 8) {
			((TextView) v.findViewById(R.id.textView1)).setTextSize(12);
		}
		final String[] lines = info.split("\n");
		int len = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > len) {
				len = lines[i].length();
			}
		}
		if (Util.isStandardDisplay(getWindowManager())) {
			if (len > T) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(8);
			} else
			if (len > 12) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(10);
			}
		} else {
			if (len > T) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(10);
			} else
			if (len > T3) {
				((TextView) v.findViewById(R.id.textView2)).setTextSize(12);
			}
		}

		v.setTag(title);
		table.addView(v);
	}

	/**
	 * Uses the same layout for the header row and the data rows, and skips entries whose job id is
	 * unknown. It must run only on an empty table, as its callers check.
	 */
	void setViewTrainingPoints() {
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutTraining);
		LayoutInflater inflater = LayoutInflater.from(this);

		View vTitle = inflater.inflate(R.layout.table_profile_training_points, null);
		vTitle.setEnabled(false);
		table.addView(vTitle);

		for (int i = 0; i < m_TrainingPoints.size(); i++) {
			View v = inflater.inflate(R.layout.table_profile_training_points, null);
			v.setEnabled(false);
			TrainingPoint point = m_TrainingPoints.get(i);
			JobData job = SysData.getJobData(point.m_JobId);
			if (job == null) {
				continue;
			}
			((TextView) v.findViewById(R.id.TextViewJob)).setText(job.m_JobName);
			((TextView) v.findViewById(R.id.TextViewStamp)).setText(point.m_TrainingPoints + getString(R.string.profile116));
			// At the training-point cap, the next-point column shows "---" and the current points
			// take the limit color.
			if (point.m_IsTrainingPointCap) {
				((TextView) v.findViewById(R.id.TextViewNext)).setText("---" + getString(R.string.profile116));
				Util.setLimitFontColor((TextView) v.findViewById(R.id.TextViewStamp));
			} else {
				((TextView) v.findViewById(R.id.TextViewNext)).setText(point.m_NextPoints + getString(R.string.profile116));
			}
			table.addView(v);
		}
		Util.setStripeBackground(table);
	}
}
