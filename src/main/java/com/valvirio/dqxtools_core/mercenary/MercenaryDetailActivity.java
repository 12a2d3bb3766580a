/*
 * Shows one mercenary's profile at a time from a list passed in through the launching Intent, lets
 * the user page back and forward through that list, and hires or fires the mercenary through
 * server calls. Each page change goes through setResultIndex, which requests the profile and, in
 * its callback, passes the parsed data to createView to rebuild every table and collapsible
 * section. Each section's open or closed state lives in a Detail field; when the user toggles a
 * section, that state is saved under a per-section key so the next profile load restores it.
 * Hiring runs through onClickHire, which fetches the current hires and finds a free slot from 1 to
 * 3, then optionally MercenaryChangeActivity to pick a hire to replace, then doHireWithDialog for
 * the gem, gold and confirmation checks, and finally doHire. The selected period and its price are
 * kept in m_HiredHour and m_HiredGold by setSelectedPeriodResId and setPrice.
 */
package com.valvirio.dqxtools_core.mercenary;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 傭兵情報画面
 */
public class MercenaryDetailActivity extends ActivityBase {
	/** 雇用リスト */
	private ArrayList<Mercenary.ProfileData> m_HiredList = new ArrayList<Mercenary.ProfileData>();
	/** 傭兵リスト */
	private ArrayList<Mercenary.ProfileData> m_MercenaryList = null;
	/** 傭兵リストのindex */
	private int m_MercenaryIndex = 0;
	/** 雇用期間リスト */
	private ArrayList<Mercenary.PeriodData> m_PeriodList = null;
	/** 選択されたラジオボタンのリソースID */
	private int m_SelectedPeriodResId = 0;
	/** 雇用時間 */
	private long m_HiredHour = 0;
	/** 雇用価格 */
	private long m_HiredGold = 0;
	/** プロファイル取得に成功したか */
	private boolean m_SuccessToGetProfile = false;
	/** パラメータ枠状態 */
	private Detail m_ParameterDetail = Detail.None;
	/** 装備枠状態 */
	private Detail m_EquipmentDetail = Detail.None;
	/** オーブ枠状態 */
	private Detail m_OrbDetail = Detail.None;
	/** 錬金術リスト枠状態 */
	private Detail m_RenkinDetail = Detail.None;
	/** 錬金術サマリ枠状態 */
	private Detail m_RenkinSummaryDetail = Detail.None;
	/** スキル枠状態 */
	private Detail m_SkillDetail = Detail.None;
	/** 特技枠状態 */
	private Detail m_TokugiDetail = Detail.None;
	/** 呪文枠状態 */
	private Detail m_SpellDetail = Detail.None;
	/** モード */
	private String m_Mode;
	/** 交換リクエストコードの定数 */
	private final static int REQUEST_CODE_CHANGE = 1;

	static {
		// Static initializer, run once when the class is first initialized and before any instance
		// is created.
		ActivityBasea.a();
	}

	/**
	 * 割引率を取得します。
	 * @return 割引率
	 */
	private float getDiscountRate() {
		// An empty list has no current mercenary, so the no-data dialog is raised and the full
		// rate 1 is returned. Otherwise friends hire for free and team members for half: a price
		// of 900 becomes 0 or 450 once doHireWithDialog multiplies and truncates to long.
		if (m_MercenaryList.size() == 0) {
			showNoDataDialog();
			return 1;
		} else {
			Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);
			// Friend status is checked before team membership, so a mercenary flagged as both gets
			// the free rate.
			if (data.m_ProfileCommon.m_IsFriends) {
				return 0;
			} else if (data.m_ProfileCommon.m_IsTeamMembers) {
				return 0.5f;
			} else {
				return 1;
			}
		}
	}

	/**
	 * 詳細windowの状態を読みこみます。
	 * @param key キー
	 * @return 状態
	 */
	private Detail loadWindowStatus(String key) {
		// The stored integer is read with 2 as the second argument. The values -1, 1, 0 and 2 map
		// to None, Open, Close and Neutral, and any other value leaves the Neutral default.
		int state = Sys.loadDataPrv(key, 2);
		Detail detail = Detail.Neutral;
		if (state == -1) {
			detail = Detail.None;
		} else if (state == 1) {
			detail = Detail.Open;
		} else if (state == 0) {
			detail = Detail.Close;
		} else if (state == 2) {
			detail = Detail.Neutral;
		}
		return detail;
	}

	/**
	 * 詳細windowの状態を保存します。
	 * @param key キー
	 * @param status 状態
	 */
	private void saveWindowStatus(String key, Detail status) {
		int state = -1;
		if (status == Detail.None) {
			state = -1;
		} else if (status == Detail.Open) {
			state = 1;
		} else if (status == Detail.Close) {
			state = 0;
		} else if (status == Detail.Neutral) {
			state = 2;
		}
		// None is never written, because it only marks a section with no rows and saving it would
		// overwrite the user's last real choice. The other three states are stored as the inverse
		// of the mapping in loadWindowStatus.
		if (state != -1)
			Sys.saveDataPrv(key, state);
	}

	/**
	 * データがない場合のダイアログを表示します。
	 */
	private void showNoDataDialog() {
		// Used whenever the mercenary list is empty. The OK button starts MenuActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, so if the menu is already in the task, the activities above it,
		// including this one, are closed.
		String message = getString(R.string.no_data);
		new RoxanneDialog.Builder(this).setMessage(message).setEmotion(RoxanneDialog.Emotion.SAD)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(MercenaryDetailActivity.this, MenuActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
					}
				}).show();
	}

	/**
	 * テーブルを追加します
	 * @param table テーブル
	 * @param data 傭兵データ
	 * @param index インデックス
	 */
	void addTable(TableLayout table, Mercenary.ProfileData data, int index) {
		// レイアウトを追加
		View v = getLayoutInflater().inflate(R.layout.table_mercenary_profile, null);
		// The row is tagged with its list index. The row is disabled further down, so the tag only
		// carries data.
		v.setTag(index);
		// The job name comes from the SysData job lookup keyed by m_JobId.
		String job = SysData.getJobData(data.m_JobId).m_JobName;
		int gold = data.m_Gold;

		// データを設定
		UrlImageView imageView = (UrlImageView) v.findViewById(R.id.UrlImageViewFace);
		imageView.setUrlImage(data.m_IconUrl);
		TextView textView = (TextView) v.findViewById(R.id.TextViewName);
		textView.setText(data.m_CharacterName);
		textView = (TextView) v.findViewById(R.id.TextViewRace);
		textView.setText(data.m_Race + "　" + data.m_Gender);
		textView = (TextView) v.findViewById(R.id.TextViewJob);
		textView.setText(job + "　" + getString(R.string.mercenary027) + ":" + data.m_Lv);

		// 雇用済みの場合
		if (data.m_DataType == Mercenary.DataType.Hired) {
			// 金額を雇用残り時間にする
			int elapsedTime = data.m_HireRemain / 60;
			// m_HireRemain is divided by 60 twice. A remaining value of 7500 gives 125, which then
			// becomes 2 hours and 5 minutes for the mercenary060 format.
			int hours = elapsedTime / 60;
			int minutes = elapsedTime % 60;
			String time = getString(R.string.mercenary060, hours, minutes);

			// 金額を設定
			textView = (TextView) v.findViewById(R.id.TextViewGold);
			// For an already hired mercenary, the gold field shows the remaining time instead of a
			// price.
			textView.setText(time);

			// 顔アイコンを中央寄せにする
			imageView = (UrlImageView) v.findViewById(R.id.UrlImageViewFace);
			// The face icon's existing LinearLayout params are edited in place and set back so the
			// icon is laid out centered. The cast requires the icon's parent to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(layoutParams);

			// コメントを表示しない
			v.findViewById(R.id.TextViewComment).setVisibility(View.GONE);
		}

		// まだ雇っていない場合
		else {
			// 金額を設定
			textView = (TextView) v.findViewById(R.id.TextViewGold);
			// The fixed value 12 is passed as the first format argument, with the mercenary's base
			// gold as the second. This is not the period-adjusted price shown in TextViewPrice.
			textView.setText(getString(R.string.mercenary034, 12, gold));

			// コメントを設定
			boolean hasComment = !data.m_Comment.equals("");
			// An empty comment falls back to the mercenary028 placeholder in the disabled font
			// color. data.m_Comment must be non-null, or equals would throw.
			int color = hasComment ? R.color.font_main_enable : R.color.font_main_disable;
			String text = hasComment ? data.m_Comment : getString(R.string.mercenary028);
			textView = (TextView) v.findViewById(R.id.TextViewComment);
			textView.setTextColor(getResources().getColor(color));
			textView.setText(text);
		}
		// ボタン用アイコンを非表示
		v.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);

		// タッチを無効にする
		v.setEnabled(false);
		// テーブルビューを追加
		table.addView(v);
	}

	/**
	 * 呪文テーブルにセルを追加します。
	 * @param table テーブル
	 * @param str  値
	 */
	void addViewSpell(TableLayout table, String str) {
		// Builds a single-column spell row. Unlike the other list helpers, it takes its target
		// table as a parameter and sets no tag or enabled state.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_profile_single_column, null);

		// 呪文をセット
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(str);

		// テーブルに追加
		table.addView(v);
	}

	/**
	 * RadioGroupを作ります。
	 */
	protected void createRadioGroup() {
		// グループを取得
		FlowerRadioGroup radioGroup = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupHiredTime);
		// Previous buttons are removed so the group can be rebuilt. After that, any change of the
		// checked button calls setSelectedPeriodResId with that button's view ID.
		radioGroup.removeAllViews();
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		radioGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(FlowerRadioGroup group, int checkedId) {

				// リソースID設定
				setSelectedPeriodResId(checkedId);
			}
		});

		// デフォルトの時間
		int def_role = 0;
		// The preferred period is shared through GlobalData, and setSelectedPeriodResId writes it
		// back, so the last chosen hour carries over to the next detail screen.
		int defaultHour = GlobalData.inst().m_MercenaryPeriod;
		// ラジオボタンを作成
		for (Mercenary.PeriodData data : m_PeriodList) {
			// ボタンを作成
			FlowerRadioButtonBasic radioButton = (FlowerRadioButtonBasic) getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);

			// テキストを設定
			String text = data.m_Hour + getString(R.string.unit_hours);
			// The PeriodData itself is stored as the button tag. setSelectedPeriodResId depends on
			// this to get the hours and price multiplier from a view ID.
			radioButton.setTag(data);
			radioButton.setText(text);
			radioButton.setTextColor(getResources().getColor(R.color.font_title));
			radioGroup.addView(radioButton, new FlowerRadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// 最初の値を記憶
			if (def_role == 0) {
				// The first button's ID is kept as a fallback; the zero test assumes generated
				// view IDs are nonzero.
				def_role = radioButton.getId();
			}

			// デフォルトの時間と比較
			if (defaultHour == data.m_Hour) {
				// A period matching the saved hour replaces the fallback. With periods 1, 3 and 12
				// and a saved value of 3, the 3-hour button is checked; with no match the first
				// button stays; if several match, the last one wins.
				def_role = radioButton.getId();
			}
		}
		// 記憶したボタンを選択状態に
		radioGroup.check(def_role);
	}

	/**
	 * 画面を作成します。
	 * @param result 結果コード
	 * @param data 詳細データ
	 */
	protected void createView(int result, Mercenary.ProfileData data) {
		// 戻るボタンを有効化
		setBackEnabled(true);

		// ビューの表示・非表示
		findViewById(R.id.LinearLayoutCouldGet).setVisibility(m_SuccessToGetProfile ? View.VISIBLE : View.GONE);
		// Whether the profile loaded decides which of the two layouts is shown. While no profile
		// is loaded, the hire button and the period group are disabled.
		findViewById(R.id.LinearLayoutCouldNotGet).setVisibility(m_SuccessToGetProfile ? View.GONE : View.VISIBLE);
		findViewById(R.id.ButtonHire).setEnabled(m_SuccessToGetProfile);
		findViewById(R.id.FlowerRadioGroupHiredTime).setEnabled(m_SuccessToGetProfile);

		// 所持金更新
		updateMyGold();

		// data is null only when the profile request failed. In that case no table is rebuilt, and
		// the price is reset to 0, which also clears m_HiredGold.
		if (data != null) {
			// 基本データ
			TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayoutBasic);
			tableLayout.removeAllViews();
			// The basic table holds one row, built by addTable for the current profile.
			addTable(tableLayout, data, m_MercenaryIndex);
			Util.setStripeBackground(tableLayout);

			// 錬金術サマリ
			tableLayout = (TableLayout) findViewById(R.id.TableLayoutRenkinSummary);
			tableLayout.removeAllViews();
			ArrayList<String> list = data.m_ProfileCommon.m_RenkinSummaryList;
			for (String text : list) {
				// 行を追加
				setViewRenkinSummary(text);
			}
			boolean hasItem = false;
			hasItem |= list.size() > 0;
			if (hasItem) {
				Util.setStripeBackground(tableLayout);
			}
			// hasItem decides the section state. An empty list forces None, which shows the
			// section's none text and is never saved. A non-empty list restores the saved state,
			// and the setter resolves Neutral.
			Detail detail = hasItem ? loadWindowStatus("MercenaryDetailWindow_RenkinSummary") : Detail.None;
			setRenkinSummaryDetail(detail, false);

			// パラメータ
			tableLayout = (TableLayout) findViewById(R.id.TableLayoutParameter);
			tableLayout.removeAllViews();
			setViewParam(tableLayout, getString(R.string.mercenary012), data.m_Hp);
			setViewParam(tableLayout, getString(R.string.mercenary013), data.m_Mp);
			// When m_IsAtkLeft is set, m_Atk and m_AtkLeft get separate labels (mercenary036 and
			// mercenary037); otherwise m_Atk alone uses mercenary014.
			if (data.m_IsAtkLeft) {
				setViewParam(tableLayout, getString(R.string.mercenary036), data.m_Atk);
				setViewParam(tableLayout, getString(R.string.mercenary037), data.m_AtkLeft);
			} else {
				setViewParam(tableLayout, getString(R.string.mercenary014), data.m_Atk);
			}
			setViewParam(tableLayout, getString(R.string.mercenary015), data.m_BodyDef);
			setViewParam(tableLayout, getString(R.string.mercenary016), data.m_AtkMagic);
			setViewParam(tableLayout, getString(R.string.mercenary017), data.m_DefMagic);
			setViewParam(tableLayout, getString(R.string.mercenary030), data.m_Speed);
			setViewParam(tableLayout, getString(R.string.mercenary031), data.m_Dex);
			setViewParam(tableLayout, getString(R.string.mercenary032), data.m_Stylish);
			setViewParam(tableLayout, getString(R.string.mercenary033), data.m_Heavy);
			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayoutParameter));
			// The parameter section always has rows, so its saved state is loaded without an empty
			// check.
			detail = loadWindowStatus("MercenaryDetailWindow_Parameter");
			setParameterDetail(detail, false);

			// 装備
			tableLayout = (TableLayout) findViewById(R.id.TableLayoutEquipment);
			tableLayout.removeAllViews();
			HashMap<String, Data.Equipment> equipmentMap = data.m_ProfileCommon.m_EquipmentMap;
			// Rows follow the global SysData order, one per slot even when the map has no entry
			// for that part. In that case setViewEquipment shows only the part name.
			for (SysData.EquipOrder order : SysData.m_EquipOrderList) {
				Data.Equipment equipment = equipmentMap.get(order.m_Part);
				setViewEquipment(tableLayout, order.m_Name, equipment);
			}
			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayoutEquipment));
			// The equipment section also always has one row per slot, so it skips the empty check
			// as well.
			detail = loadWindowStatus("MercenaryDetailWindow_Equipment");
			setEquipmentDetail(detail, false);

			// オーブ
			tableLayout = (TableLayout) findViewById(R.id.TableLayoutOrb);
			tableLayout.removeAllViews();
			list = data.m_ProfileCommon.m_OrbList;
			for (String text : list) {
				// 行を追加
				setViewOrb(text);
			}
			hasItem = false;
			hasItem |= list.size() > 0;
			if (hasItem) {
				Util.setStripeBackground(tableLayout);
			}
			detail = hasItem ? loadWindowStatus("MercenaryDetailWindow_Orb") : Detail.None;
			setOrbDetail(detail, false);

			// 錬金術
			tableLayout = (TableLayout) findViewById(R.id.TableLayoutRenkin);
			tableLayout.removeAllViews();
			list = data.m_ProfileCommon.m_RenkinList;
			for (String text : list) {
				// 行を追加
				setViewRenkin(text);
			}
			hasItem = false;
			hasItem |= list.size() > 0;
			if (hasItem) {
				Util.setStripeBackground(tableLayout);
			}
			detail = hasItem ? loadWindowStatus("MercenaryDetailWindow_Renkin") : Detail.None;
			setRenkinDetail(detail, false);

			// 特技
			hasItem = false;
			// Special skills use TableLayout3 as the open table, with TableLayout6 as the
			// collapsed row, matching setTokugiDetail.
			tableLayout = (TableLayout) findViewById(R.id.TableLayout3);
			tableLayout.removeAllViews();

			// 必殺技が存在する場合のみ追加
			if (data.m_ProfileCommon.m_Hissatsuwaza != null && data.m_ProfileCommon.m_Hissatsuwaza.length() > 0) {
				hasItem = true;
				setViewTokugi("★" + data.m_ProfileCommon.m_Hissatsuwaza);
			}
			// 必殺技以外
			list = data.m_ProfileCommon.m_TokugiList;
			for (String text : list) {
				// 行を追加
				setViewTokugi(text);
			}
			// OR-ing keeps hasItem true when the m_Hissatsuwaza row is the only row.
			hasItem |= list.size() > 0;
			if (hasItem) {
				Util.setStripeBackground(tableLayout);
			}
			detail = hasItem ? loadWindowStatus("MercenaryDetailWindow_Tokugi") : Detail.None;
			setTokugiDetail(detail, false);

			// スキル
			hasItem = false;
			// Skills use TableLayout4, with TableLayout5 as the collapsed row and
			// textView_no_skill for the empty case.
			tableLayout = (TableLayout) findViewById(R.id.TableLayout4);
			tableLayout.removeAllViews();
			list = data.m_ProfileCommon.m_SkillList;
			for (String text : list) {
				// 行を追加
				setViewSkill(text);
			}
			hasItem |= list.size() > 0;
			if (hasItem) {
				Util.setStripeBackground(tableLayout);
			}
			detail = hasItem ? loadWindowStatus("MercenaryDetailWindow_Skill") : Detail.None;
			setSkillDetail(detail, false);

			// 呪文
			hasItem = false;
			tableLayout = (TableLayout) findViewById(R.id.TableLayoutSpellOpen);
			tableLayout.removeAllViews();
			list = data.m_ProfileCommon.m_JumonList;
			for (String text : list) {
				// 行を追加
				addViewSpell(tableLayout,text);
			}
			hasItem |= list.size() > 0;
			if (hasItem) {
				Util.setStripeBackground(tableLayout);
			}
			detail = hasItem ? loadWindowStatus("MercenaryDetailWindow_Spell") : Detail.None;
			setSpellDetail(detail, false);

			// 選択されている期間
			setSelectedPeriodResId(m_SelectedPeriodResId);
		} else {
			setPrice(0);
		}

		// メイン画面を表示
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		// フッターを表示
		findViewById(R.id.Footer).setVisibility(View.VISIBLE);

	}

	/**
	 * 解雇します。
	 * @param employeeNo 従業員ID
	 * @param mercenaryNo 傭兵テーブルID
	 * @param characterName キャラ名
	 */
	@SuppressLint("DefaultLocale")
	protected void doFire(int employeeNo, String mercenaryNo, final String characterName) {
		// %1$d and %2$s are positional, so employeeNo 2 with mercenaryNo M1 gives
		// /mercenary/dofire/2/M1/.
		final String uri = String.format("/mercenary/dofire/%1$d/%2$s/", employeeNo, mercenaryNo);
		m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
			/**
			 * API呼び出しの結果を受け取ります。
			 * @param result 結果コード
			 * @param data   json
			 */
			public boolean onResult(int result, JSONObject data) throws JSONException {
				boolean rc = false;
				switch (result) {
				case 0:
					// On code 0, the success dialog's OK button returns RESULT_OK with returnTop
					// set to true and finishes. The caller gets the flag only after the user
					// confirms.
					String text = getString(R.string.mercenary103, characterName);
					new RoxanneDialog.Builder(MercenaryDetailActivity.this)
							.setMessage(text)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// 一覧へ戻る
											Intent intent = new Intent();
											intent.putExtra("returnTop", true);
											setResult(RESULT_OK, intent);
											finish();
										}
									}).show();
					break;
				// Codes 10003 and 15002 share one sad dialog that also returns to the list with
				// returnTop. The callback then returns false instead of true.
				case 10003:
				case 15002:
					text = getString(R.string.mercenary108, characterName);
					new RoxanneDialog.Builder(MercenaryDetailActivity.this)
							.setMessage(text)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											// 一覧へ戻る
											Intent intent = new Intent();
											intent.putExtra("returnTop", true);
											setResult(RESULT_OK, intent);
											finish();
										}
									})
							.show();
					return rc;
				case 15003:
					// For code 15003, the stored error template is filled with the character name
					// and written back through ErrorDialog.setText. The callback then returns
					// true, as it does for unlisted codes.
					String message = ErrorDialog.getText(MercenaryDetailActivity.this, result);
					message = String.format(message, characterName);
					ErrorDialog.setText(message);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 雇用します。
	 * @param slot スロット
	 * @param blankMember 空欄メンバーがいるか
	 */
	@SuppressLint("DefaultLocale")
	protected void doHire(int slot, boolean blankMember) {
		// 情報を取得
		final Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);
		// The parameters are copied into final locals so the anonymous callback below can read
		// them.
		final int employeeNo = slot;
		final boolean isFree = blankMember;

		// 雇用APIのURIを作成
		final String uri = String.format("/mercenary/dohire/%1$d/%2$s/%3$d/%4$d/", employeeNo, data.m_MercenaryNo, m_HiredHour, isFree ? 0 : 1);
		// The URI segments are the employee slot, the mercenary number, the hours, and a flag: 0
		// for an empty slot, 1 when replacing a hire. Slot 2 for 12 hours in an empty slot gives
		// /mercenary/dohire/2/<mercenaryNo>/12/0/.
		m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
			/**
			 * API呼び出しの結果を受け取ります。
			 * @param result 結果コード
			 * @param json   json
			 */
			public boolean onResult(int result, JSONObject json) throws JSONException {
				boolean rc = false;
				switch (result) {
				case 0:
					// 所持金の更新
					GlobalData.inst().setMyGoldJson(json);
					updateMyGold();

					// 課金ユーザー情報の更新
					GlobalData.inst().setPurchaseJson(json);
					updateHeader();

					// 雇用に成功しましたダイアログを表示
					String message = getString(R.string.mercenary101, data.m_CharacterName);
					// Replacing a hire switches the message to mercenary107, which names the
					// dismissed character looked up by slot in the m_HiredList that onClickHire
					// filled. The name is an empty string if no hire has that slot.
					if (!isFree) {
						String hiredCharacterName = findHiredCharacterName(employeeNo);
						message = getString(R.string.mercenary107, hiredCharacterName, data.m_CharacterName);
					}
					new RoxanneDialog.Builder(MercenaryDetailActivity.this)
							.setMessage(message)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// 一覧へ戻る
											Intent intent = new Intent();
											intent.putExtra("returnTop", true);
											setResult(RESULT_OK, intent);
											finish();
										}
									}).show();
					break;
				// For codes 9083, 10003 and 15005, the activity finishes on any dismissal rather
				// than only on OK. This result carries no returnTop extra.
				case 9083:
				case 10003:
				case 15005:
					message = getString(R.string.mercenary112, data.m_CharacterName);
					new RoxanneDialog.Builder(MercenaryDetailActivity.this)
							.setMessage(message)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setPositiveButton(R.string.dialog_ok, null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// 一覧へ戻る
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							}).show();
					return rc;
				case 11001:
					// Code 11001 shows the gem-shortage dialog with the current consume rate, the
					// same message doHireWithDialog shows for its own check.
					int rate = GlobalData.inst().getConsumeRate("mercenary");
					message = getString(R.string.mercenary110, rate);
					RoxanneDialog.showShortageGem(MercenaryDetailActivity.this, message);
					return rc;
				case 15002:
					// Code 15002 names the character in the chosen slot and keeps the user on this
					// screen.
					String hiredCharacterName = findHiredCharacterName(employeeNo);
					message = getString(R.string.mercenary108, hiredCharacterName);
					new RoxanneDialog.Builder(MercenaryDetailActivity.this)
							.setMessage(message)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setPositiveButton(R.string.dialog_ok, null)
							.show();
					return rc;
				case 15003:
					hiredCharacterName = findHiredCharacterName(employeeNo);
					message = ErrorDialog.getText(MercenaryDetailActivity.this, result);
					message = String.format(message, hiredCharacterName);
					ErrorDialog.setText(message);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 取得ダイアログを表示します。
	 * @param selectSlot 選択されたスロット
	 * @param blankMember 空欄メンバーがいるか
	 */
	protected void doHireWithDialog(final int selectSlot, final boolean blankMember) {
		// 雇用にかかるGemが足りているかチェックする
		int rate = GlobalData.inst().getConsumeRate("mercenary");
		// The checks run in order: gems, then gold, then confirmation. Any failing check shows its
		// dialog and returns before doHire can be called.
		if (!GlobalData.inst().isConsumeGem(rate)) {
			String message = getString(R.string.mercenary110, rate);
			RoxanneDialog.showShortageGem(MercenaryDetailActivity.this, message);
			return;
		}

		// ゴールドが足りているかチェックする
		final long totalPrice = (long)(m_HiredGold * getDiscountRate());
		// totalPrice applies the discount to m_HiredGold and truncates: 900 × 0.5 gives 450, and
		// 901 × 0.5 also gives 450.
		final long currentGold = GlobalData.inst().getMyGold();
		// Having exactly the price is enough; only strictly less gold fails with error 15001.
		if (currentGold < totalPrice) {
			new ErrorDialog(MercenaryDetailActivity.this, 15001).show();
			return;
		}

		// 雇用確認ダイアログを表示
		Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);
		// The message choice follows getDiscountRate: friends first, then team members, otherwise
		// the standard text. The format arguments are the name, hours, price and gem rate, each
		// number-formatted.
		int textId = R.string.mercenary100;
		if (data.m_ProfileCommon.m_IsFriends) {
			textId = R.string.mercenary113;
		} else if (data.m_ProfileCommon.m_IsTeamMembers) {
			textId = R.string.mercenary114;
		}
		String time = Util.convertToNumberFormat(m_HiredHour);
		String money = Util.convertToNumberFormat(totalPrice);
		String gem = Util.convertToNumberFormat(rate);
		String message = getString(textId, data.m_CharacterName, time, money, gem);
		new RoxanneDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Nothing is sent until the user confirms, and doHire re-reads the current
						// list entry at that time.
						doHire(selectSlot, blankMember);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}

	/**
	 * 名前を返します。
	 * @param employeeNo 従業員番号
	 * @return 雇用済みキャラの名前
	 */
	protected String findHiredCharacterName(int employeeNo) {
		// Searches the hires from the last fetch one by one. If no entry has that slot, it returns
		// an empty string, which then appears blank in formatted messages.
		for (Mercenary.ProfileData data : m_HiredList) {
			if (data.m_EmployeeNo == employeeNo) {
				return data.m_CharacterName;
			}
		}
		return "";
	}

	/**
	 * アクティビティから結果を受け取ります。
	 * @param requestCode リクエスト
	 * @param resultCode 結果
	 * @param intent インテント
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled. For REQUEST_CODE_CHANGE, the slot chosen in
		// MercenaryChangeActivity restarts the hire with blankMember set to false, so doHire sends
		// the replace flag 1.
		if (resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			switch (requestCode) {
			case REQUEST_CODE_CHANGE:
				// スロット番号を取得
				int slot = extras.getInt("slot");

				// 再度購入処理を試みる
				doHireWithDialog(slot, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * もどるをクリックします。
	 * @param view ビュー
	 */
	public void onClickBack(View view) {
		// Proceeds only when setClicked(true) returns false, and releases the flag right after
		// setResultIndex returns. At index 0, setResultIndex ignores -1, so nothing changes.
		if (!setClicked(true)) {
			setResultIndex(m_MercenaryIndex - 1);
			setClicked(false);
		}
	}

	/**
	 * 装備欄の閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickEquipmentClose(View view) {
		// Passing true saves the choice, so later profiles open with this section closed.
		setEquipmentDetail(Detail.Close, true);
	}

	/**
	 * 装備欄の開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickEquipmentOpen(View view) {
		// Saved the same way, so the equipment table stays open across profiles until it is closed
		// again.
		setEquipmentDetail(Detail.Open, true);
	}

	/**
	 * 解雇をクリックします。
	 * @param view ビュー
	 */
	public void onClickFire(View view) {
		// 情報を取得
		final Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);

		// 確認ダイアログを表示
		String message = getString(R.string.mercenary102, data.m_CharacterName);
		new RoxanneDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Uses the employee number, mercenary number and name from the list entry
						// captured when Fire was clicked.
						doFire(data.m_EmployeeNo, data.m_MercenaryNo, data.m_CharacterName);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();

	}

	/**
	 * 雇うをクリックします。
	 * @param view ビュー
	 */
	public void onClickHire(View view) {
		// m_HiredList is cleared before the request so the slot search and later name lookups see
		// only this response.
		if (!setClicked(true)) {
			// リストをクリア
			m_HiredList.clear();

			// 雇用リストを取得します。
			String uri = "/mercenary/";
			m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
				/**
				 * API呼び出しの結果を受け取ります。
				 * @param result 結果コード
				 * @param json json
				 */
				public boolean onResult(int result, JSONObject json) throws JSONException {
					switch (result) {
					case 0:
						// リストプロファイルを設定
						if (json.has("list")) {
							JSONArray array = json.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Mercenary.ProfileData profile = new Mercenary.ProfileData();
								profile.setHireData(object);
								m_HiredList.add(profile);
							}

							// 従業員IDでソート
							Collections.sort(m_HiredList, new Comparator<Mercenary.ProfileData>() {
								// Sorts the hires by employee number in ascending order.
								public int compare(Mercenary.ProfileData lhs, Mercenary.ProfileData rhs) {
									return lhs.m_EmployeeNo - rhs.m_EmployeeNo;
								}
							});
						}
						// 開いているスロットを取得
						int emptySlot = 1;
						boolean existBlankSlot = false;
						// Scans slots 1 to 3 for the first number no hire uses. Hires in slots 1
						// and 3 give emptySlot 2; if all three slots are taken, existBlankSlot
						// stays false.
						for (int i = 1; i <= 3; i++) {
							// 空欄かチェックします。
							boolean isExists = false;
							for (Mercenary.ProfileData data : m_HiredList) {
								if (data.m_EmployeeNo == i) {
									isExists = true;
									break;
								}
							}
							if (!isExists) {
								emptySlot = i;
								existBlankSlot = true;
								break;
							}
						}

						// 空欄メンバーが存在しない場合
						if (!existBlankSlot) {
							// With every slot full, the user is asked to pick a hire to replace.
							// The answer comes back through onActivityResult with
							// REQUEST_CODE_CHANGE.
							Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);
							final String name = data.m_CharacterName;
							String message = getString(R.string.mercenary105, data.m_CharacterName);
							new RoxanneDialog.Builder(MercenaryDetailActivity.this)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// メンバー選択画面へ移動
											Intent intent = new Intent(MercenaryDetailActivity.this, MercenaryChangeActivity.class);
											// The list is passed as a Serializable extra, so
											// ProfileData must be serializable for the Intent to
											// be delivered.
											intent.putExtra("mercenaryList", m_HiredList);
											intent.putExtra("name", name);
											startActivityForResult(intent, REQUEST_CODE_CHANGE);
										}
									})
									.setNegativeButton(R.string.dialog_cancel, null)
									.show();
							return true;
						}

						// 雇用確認ダイアログを表示
						doHireWithDialog(emptySlot, existBlankSlot);
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * 進むをクリックします。
	 * @param view ビュー
	 */
	public void onClickNext(View view) {
		if (!setClicked(true)) {
			// Same guard as onClickBack. Past the last entry, setResultIndex returns without
			// making a request.
			setResultIndex(m_MercenaryIndex + 1);
			setClicked(false);
		}
	}

	/**
	 * オーブの閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickOrbClose(View view) {
		// Saves Close so later profiles start with the orb list collapsed.
		setOrbDetail(Detail.Close, true);
	}

	/**
	 * オーブの開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickOrbOpen(View view) {
		setOrbDetail(Detail.Open, true);
	}

	/**
	 * パラメータの閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickParameterClose(View view) {
		// Saves Close, which loadWindowStatus maps back from 0 on the next profile.
		setParameterDetail(Detail.Close, true);
	}

	/**
	 * パラメータの開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickParameterOpen(View view) {
		setParameterDetail(Detail.Open, true);
	}

	/**
	 * 錬金術リストの閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickRenkinClose(View view) {
		setRenkinDetail(Detail.Close, true);
	}

	/**
	 * 錬金術リストの開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickRenkinOpen(View view) {
		setRenkinDetail(Detail.Open, true);
	}

	/**
	 * 錬金術サマリの閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickRenkinSummaryClose(View view) {
		setRenkinSummaryDetail(Detail.Close, true);
	}

	/**
	 * 錬金術サマリの開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickRenkinSummaryOpen(View view) {
		setRenkinSummaryDetail(Detail.Open, true);
	}

	/**
	 * スキルの閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickSkillClose(View view) {
		setSkillDetail(Detail.Close, true);
	}

	/**
	 * スキルの開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickSkillOpen(View view) {
		setSkillDetail(Detail.Open, true);
	}

	/**
	 * 呪文の閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickSpellClose(View view) {
		setSpellDetail(Detail.Close, true);
	}

	/**
	 * 呪文の開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickSpellOpen(View view) {
		setSpellDetail(Detail.Open, true);
	}

	/**
	 * 特技の閉じるボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickTokugiClose(View view) {
		setTokugiDetail(Detail.Close, true);
	}

	/**
	 * 特技の開くボタンをクリックします。
	 * @param view ビュー
	 */
	public void onClickTokugiOpen(View view) {
		setTokugiDetail(Detail.Open, true);
	}

	/**
	 *  アクティビティの作成時に呼ばれます。
	 *  @param savedInstanceState インスタンスの状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, setup stops before any extras or views are read.
		if (RebootCheck()) {
			return;
		}

		// スライドメニューへ遷移可能
		setSlideMenuEnabled(true);

		// 値設定
		Bundle extras = getIntent().getExtras();
		// All four values come from the launching Intent. The two lists must be present, because
		// later code calls size and get on them without null checks.
		m_Mode = extras.getString("mode");
		m_MercenaryList = (ArrayList<Mercenary.ProfileData>) extras.getSerializable("mercenaryList");
		m_MercenaryIndex = extras.getInt("mercenaryIndex");
		m_PeriodList = (ArrayList<Mercenary.PeriodData>) extras.getSerializable("periodList");

		// モードチェック
		if (m_Mode == null) {
			// Any mode other than "hire", including a missing one, gives the fire layout and the
			// fire profile request.
			m_Mode = "none";
		}

		// 画面セット
		setContentView(R.layout.activity_mercenary_detail);

		// メイン画面を非表示
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// フッターを非表示
		findViewById(R.id.Footer).setVisibility(View.INVISIBLE);

		// 詳細を閉じる
		setSkillDetail(Detail.None, false);
		// Skills, special skills and spells start as None, so their none text shows until
		// createView loads a profile.
		setTokugiDetail(Detail.None, false);
		setSpellDetail(Detail.None, false);

		// RadioGroupを作成
		createRadioGroup();

		// 消費rate
		FlowerButtonWithGem buttonHire = (FlowerButtonWithGem)findViewById(R.id.ButtonHire);
		// The gem cost shown on the hire button is the same consume rate that doHireWithDialog
		// checks.
		int rate = GlobalData.inst().getConsumeRate("mercenary");
		buttonHire.setConsumeGemText(rate);

		// モードによるボタンの表示切替
		if (m_Mode.equals("hire")) {
			// 解雇ボタンを非表示
			findViewById(R.id.LinearLayoutFire).setVisibility(View.GONE);
		} else {
			// 雇うボタンを非表示
			findViewById(R.id.LinearLayoutHire).setVisibility(View.GONE);
		}

		// 表示するデータのインデックスを設定
		setResultIndex(m_MercenaryIndex);
	}

	/**
	 *  アクティビティの実行開始時に呼ばれます。
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
			return;
		}
	}

	/**
	 * 装備欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setEquipmentDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			// Neutral resolves against the current field: a section that was None becomes Close,
			// and any other section keeps its present state. For example, Neutral after Open stays
			// Open.
			if (m_EquipmentDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_EquipmentDetail;
			}
		}
		m_EquipmentDetail = detail;
		// Open shows the full table and Close shows only the tap row; whichever view is not shown
		// gets the value held in hidden.
		findViewById(R.id.TableLayoutEquipment).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutEquipmentTap).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);

		if (save) {
			// Only user clicks pass save as true. createView restores states without saving them.
			saveWindowStatus("MercenaryDetailWindow_Equipment", detail);
		}
	}

	/**
	 * オーブ欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setOrbDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_OrbDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_OrbDetail;
			}
		}
		m_OrbDetail = detail;
		findViewById(R.id.TableLayoutOrb).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutOrbTap).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);
		// The orb section has a third view for None. Because Neutral is resolved above, exactly
		// one of the table, the tap row and the none text is shown.
		findViewById(R.id.TextViewOrbNone).setVisibility((detail == Detail.None) ? View.VISIBLE : hidden);

		if (save) {
			saveWindowStatus("MercenaryDetailWindow_Orb", detail);
		}
	}

	/**
	 * パラメータの詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setParameterDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_ParameterDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_ParameterDetail;
			}
		}
		m_ParameterDetail = detail;
		findViewById(R.id.TableLayoutParameter).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutParameterTap).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);

		if (save) {
			saveWindowStatus("MercenaryDetailWindow_Parameter", detail);
		}
	}

	/**
	 * 選択した時の値段を設定します。
	 * @param gold 値段
	 */
	protected void setPrice(long gold) {
		// 値段設定
		String text = getString(R.string.unit_gold);
		String price = Util.convertToNumberFormat(gold);
		// Shows the formatted price with its unit and stores the price in m_HiredGold, the base
		// amount that doHireWithDialog discounts.
		Util.setText(this, R.id.TextViewPrice, price + text);

		// 値段保存
		m_HiredGold = gold;
	}

	/**
	 * 錬金術リスト欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setRenkinDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_RenkinDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_RenkinDetail;
			}
		}
		m_RenkinDetail = detail;
		findViewById(R.id.TableLayoutRenkin).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutRenkinTap).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);

		// As for orbs, the none text appears only for an empty list.
		findViewById(R.id.TextViewRenkinNone).setVisibility((detail == Detail.None) ? View.VISIBLE : hidden);
		if (save) {
			saveWindowStatus("MercenaryDetailWindow_Renkin", detail);
		}
	}

	/**
	 * 錬金術サマリ欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setRenkinSummaryDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_RenkinSummaryDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_RenkinSummaryDetail;
			}
		}
		m_RenkinSummaryDetail = detail;
		findViewById(R.id.TableLayoutRenkinSummary).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutRenkinSummaryTap).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);

		findViewById(R.id.TextViewRenkinSummaryNone).setVisibility((detail == Detail.None) ? View.VISIBLE : hidden);
		if (save) {
			saveWindowStatus("MercenaryDetailWindow_RenkinSummary", detail);
		}
	}

	/**
	 * データのインデックスを設定します。
	 * @param index インデックス
	 */
	protected void setResultIndex(int index) {
		// 範囲チェック
		if (index < 0 || m_MercenaryList.size() <= index) {
			// Out-of-range indices return silently, so paging past either end does nothing and the
			// current profile stays shown.
			return;
		}

		// 設定
		m_MercenaryIndex = index;

		// 次の範囲チェック
		boolean backEnable = index > 0;
		// Back is enabled above index 0, and next below the last index. With 5 entries at index 4,
		// back is on, next is off, and mercenary021 shows 5 and 5.
		boolean nextEnable = index < m_MercenaryList.size() - 1;

		// ボタンの範囲チェック
		findViewById(R.id.ButtonBack).setEnabled(backEnable);
		findViewById(R.id.ButtonNext).setEnabled(nextEnable);

		// インデックスの値設定
		String value = getString(R.string.mercenary021, index + 1, m_MercenaryList.size());
		Util.setText(this, R.id.TextViewListIndex, value);

		// 選択したデータを取得
		final Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);

		// APIにアクセス
		String url;
		// 雇う場合
		if (m_Mode.equals("hire")) {
			// Hire mode requests the profile with the trailing flag 0 and fire mode with 1. The
			// response is parsed with setSearchData or setHireData to match.
			url = String.format("/mercenary/profile/%s/0/", data.m_MercenaryNo);
		}
		// 解雇の場合
		else {
			url = String.format("/mercenary/profile/%s/1/", data.m_MercenaryNo);
		}
		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			/**
			 * API呼び出しの結果を受け取ります。
			 * @param result 結果コード
			 * @param data   json
			 */
			public boolean onResult(int result, JSONObject data) throws JSONException {
				if (result == 0) {
					// The success flag is set before createView, because createView and
					// setSelectedPeriodResId read it to choose the layout and to compute the
					// price.
					m_SuccessToGetProfile = true;
					// プロファイルを設定
					Mercenary.ProfileData profile = new Mercenary.ProfileData();
					if (!m_Mode.equals("hire")) {
						// 解雇の場合のみ雇用データを渡す
						profile.setHireData(data);
					} else {
						profile.setSearchData(data);
					}

					// createView rebuilds every section from this fresh ProfileData; the entry in
					// m_MercenaryList itself is left unchanged.
					createView(result, profile);
					return true;
				}
				// On failure, createView gets null and shows the could-not-get layout with a price
				// of 0.
				m_SuccessToGetProfile = false;
				createView(result, null);
				return false;
			}
		});
	}

	/**
	 * 雇用時間を設定します。
	 * @param resId リソースID
	 */
	protected void setSelectedPeriodResId(int resId) {
		// 雇用価格の設定
		if (m_MercenaryList.size() == 0) {
			// An empty list shows the no-data dialog and leaves the price, period and saved hour
			// unchanged.
			showNoDataDialog();
		} else {
			Mercenary.ProfileData data = m_MercenaryList.get(m_MercenaryIndex);
			// resId is a radio button's view ID, and its tag holds the PeriodData set in
			// createRadioGroup.
			View button = findViewById(resId);
			Mercenary.PeriodData periodData = (Mercenary.PeriodData) button.getTag();
			long magnification = periodData.m_Magnification;
			// The price is the list entry's gold times the multiplier, so 300 × 3 gives 900. It is
			// 0 while no profile has loaded.
			long price = m_SuccessToGetProfile ? (data.m_Gold * magnification) : 0;

			// 値段設定
			setPrice(price);

			// リソースを保存
			m_SelectedPeriodResId = resId;

			// 雇用時間（ｈ）取得
			m_HiredHour = periodData.m_Hour;

			// global 保存
			GlobalData.inst().m_MercenaryPeriod = periodData.m_Hour;
		}
	}

	/**
	 * スキル欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setSkillDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_SkillDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_SkillDetail;
			}
		}
		m_SkillDetail = detail;
		// For skills, TableLayout4 is the open table and TableLayout5 the collapsed row.
		findViewById(R.id.TableLayout4).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayout5).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);
		findViewById(R.id.textView_no_skill).setVisibility((detail == Detail.None) ? View.VISIBLE : hidden);

		if (save) {
			saveWindowStatus("MercenaryDetailWindow_Skill", detail);
		}
	}

	/**
	 * 呪文欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setSpellDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_SpellDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_SpellDetail;
			}
		}
		m_SpellDetail = detail;
		findViewById(R.id.TableLayoutSpellOpen).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutSpellClose).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);
		// Spells use TableLayoutSpellClose as their collapsed view.
		findViewById(R.id.TextViewSpellNone).setVisibility((detail == Detail.None) ? View.VISIBLE : hidden);

		if (save) {
			saveWindowStatus("MercenaryDetailWindow_Spell", detail);
		}
	}

	/**
	 * 特技欄の詳細を設定します。
	 * @param detail 設定
	 * @param save 保存するか
	 */
	protected void setTokugiDetail(Detail detail, boolean save) {
		// 非表示時の可視状態
		int hidden = ActivityBasea.C;
		// ニュートラルの場合
		if (detail == Detail.Neutral) {
			if (m_TokugiDetail == Detail.None) {
				detail = Detail.Close;
			} else {
				detail = m_TokugiDetail;
			}
		}
		m_TokugiDetail = detail;
		// For special skills, TableLayout3 is the open table and TableLayout6 the collapsed row.
		findViewById(R.id.TableLayout3).setVisibility((detail == Detail.Open) ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayout6).setVisibility((detail == Detail.Close) ? View.VISIBLE : hidden);
		findViewById(R.id.textView_no_tokugi).setVisibility((detail == Detail.None) ? View.VISIBLE : hidden);

		if (save) {
			saveWindowStatus("MercenaryDetailWindow_Tokugi", detail);
		}
	}

	/**
	 * 装備を追加します。
	 * @param table テーブル
	 * @param text テキスト
	 * @param equipment 装備
	 */
	void setViewEquipment(TableLayout table, String text, Data.Equipment equipment) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_mercenary_equipment, null);


		// 装備部位を設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(text + "　");

		// 星画像をクリア
		ImageView image = (ImageView) v.findViewById(R.id.imageView1);
		// The star image is cleared first so an empty slot shows no image.
		image.setImageBitmap(null);
		// A null equipment, meaning no map entry, leaves only the part name. A name equal to the
		// literal string "null" is handled the same way.
		if (equipment != null) {
			// 装備品を設定
			textView = (TextView) v.findViewById(R.id.textView2);

			// データが設定されている場合
			boolean isEmpty = equipment.m_Name.equals("null");
			if (!isEmpty) {
				if (equipment.m_IsSet) {
					// セットアイテムの場合
					textView = (TextView) v.findViewById(R.id.textView2);
					textView.setText("(" + equipment.m_Name + ")");
					// Set items are wrapped in parentheses and drawn in opaque dark grey (ARGB
					// 0xFF404040).
					textView.setTextColor(0xFF404040);
				} else {
					textView.setText(equipment.m_Name);
				}

				// データを設定
				v.setTag(equipment);

				// 星画像を追加
				image.setImageResource(Util.getItemStarResoruceId(equipment.m_Quality, equipment.m_QualityMax));

				// 矢印を非表示にする
				View arrow = v.findViewById(R.id.ImageArrow);
				// The arrow is hidden only on filled slots; empty rows keep the layout's own arrow
				// visibility.
				arrow.setVisibility(View.INVISIBLE);
			}
		}

		// タッチを無効にする
		v.setEnabled(false);
		// テーブルに追加
		table.addView(v);
	}

	/**
	 * オーブを追加します。
	 * @param text 表示文字
	 */
	void setViewOrb(String text) {
		// Orb, alchemy list, alchemy summary and special-skill rows follow one pattern: each looks
		// up its fixed table, disables touch and tags the row with its text.
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutOrb);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_profile_single_column, null);

		// タッチを無効にする
		v.setEnabled(false);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(text);
		v.setTag(text);

		// テーブルに追加
		table.addView(v);
	}

	/**
	 * パラメータを追加します。
	 * @param table テーブルレイアウト
	 * @param label 名前
	 * @param value 値
	 */
	void setViewParam(TableLayout table, String label, int value) {
		// レイアウトを追加
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_parameter, null);

		// タッチを無効にする
		v.setEnabled(false);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(label);
		textView = (TextView) v.findViewById(R.id.textView2);
		// Concatenating with "" turns the int into text. Passing the int to setText directly would
		// be read as a string resource ID.
		textView.setText("" + value);
		v.setTag(label);
		table.addView(v);
	}

	/**
	 * 錬金術リストを追加します。
	 * @param text 表示文字
	 */
	void setViewRenkin(String text) {
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutRenkin);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_profile_single_column, null);

		// タッチを無効にする
		v.setEnabled(false);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(text);
		v.setTag(text);

		// テーブルに追加
		table.addView(v);
	}

	/**
	 * 錬金術サマリを追加します。
	 * @param text 表示文字
	 */
	void setViewRenkinSummary(String text) {
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutRenkinSummary);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_profile_single_column, null);

		// タッチを無効にする
		v.setEnabled(false);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(text);
		v.setTag(text);

		// テーブルに追加
		table.addView(v);
	}

	/**
	 * スキルを追加します。
	 * @param text 表示文字
	 */
	void setViewSkill(String text) {
		// Unlike the other list helpers, skill rows are neither disabled nor tagged.
		TableLayout table = (TableLayout) findViewById(R.id.TableLayout4);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_profile_single_column, null);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(text);

		// テーブルに追加
		table.addView(v);
	}

	/**
	 * ステータスを追加します。
	 * @param label ラベル
	 * @param value 値
	 */
	void setViewStatus(String label, String value) {
		// 表のビューを取得
		TableLayout table = (TableLayout)findViewById(R.id.TableStatus);

		// レイアウトを追加
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_parameter, null);

		// タッチを無効にする
		v.setEnabled(false);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(label);
		textView = (TextView) v.findViewById(R.id.textView2);
		textView.setText(value);
		v.setTag(label);
		table.addView(v);
	}

	/**
	 * 特技を追加します。
	 * @param text 表示文字
	 */
	void setViewTokugi(String text) {
		TableLayout table = (TableLayout) findViewById(R.id.TableLayout3);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.table_profile_single_column, null);

		// タッチを無効にする
		v.setEnabled(false);

		// データを設定
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(text);
		v.setTag(text);

		// テーブルに追加
		table.addView(v);
	}

	/**
	 * 所持金を更新します。
	 */
	protected void updateMyGold() {
		String gold = getString(R.string.unit_gold);
		// Reads the gold from GlobalData each time, so after a hire it shows the value doHire
		// stored from the response.
		long currentGold = GlobalData.inst().getMyGold();
		String text = Util.convertToNumberFormat(currentGold);
		Util.setText(this, R.id.TextViewCurrentGold, text + gold);
	}

	/**
	 * 詳細枠の状態を保持します。
	 */
	enum Detail {
		/** 無し */
		None,
		/** 表示 */
		Open,
		/** 非表示 */
		Close,
		/** ニュートラル */
		Neutral,
	}
}
