/*
 * Loads the housing bookmark list from /housing/momonbookmarklist into m_MomonBazaarDataList, then
 * createView inflates one table row per entry. Taps are routed by m_Mode. In normal mode a row
 * opens MomonBazaarListActivity, the delete icon asks before posting a delete, and the memo button
 * opens MomonEditMemoActivity. In "replace" mode the intent extras name a house to add, so picking
 * or deleting any row offers to swap it out: processDelete removes the picked bookmark,
 * processReplaceFavorite then adds the new house, and its success dialog closes the activity.
 * After a normal delete, the OK button reloads the list.
 */
package com.valvirio.dqxtools_core.momon;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomonBookmarkActivity extends ActivityBase {

	/**
	 * Defaults to "normal" in onCreate; only the exact value "replace" changes behaviour, and any
	 * other value acts as normal mode.
	 */
	String m_Mode = null;
	ArrayList<MomonBazaarData> m_MomonBazaarDataList = new ArrayList<MomonBazaarData>();
	/**
	 * Filled only from intent extras; in replace mode these name the house added after the chosen
	 * bookmark is deleted, and the name shown in the dialogs.
	 */
	String m_HouseAddressNoForReplace, m_HouseNameForReplace, m_WebPCNoForReplace;

	/**
	 * 通常起動時の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.RebootCheck() == false)
		{
			setSlideMenuEnabled(true);
			setBackEnabled(true);
			this.openTutorial();
			setContentView(R.layout.activity_momon_bookmark);

			{
				Bundle extras = getIntent().getExtras();
				if (extras != null)
				{
					m_Mode = extras.getString("mode");
					m_HouseAddressNoForReplace = extras.getString("houseAddressNo");
					m_HouseNameForReplace = extras.getString("houseName");
					m_WebPCNoForReplace = extras.getString("WebPcNo");
				}
			}
			if(m_Mode == null)
			{
				m_Mode = "normal";
			}

			// The main view stays hidden until the reply from getServerData reaches createView.
			findViewById(R.id.MainView).setVisibility(View.GONE);

			getServerData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * アプリ再開時の処理
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck() == false) {
		}
	}

	/**
	 * APIからブックマーク一覧を取得
	 */
	private void getServerData() {
		// Clearing before the request keeps a reload after a delete from stacking rows onto the
		// old list. If result_code is non-zero, the list stays empty and createView shows the
		// empty message.
		m_MomonBazaarDataList.clear();
		m_Api.getHttps("/housing/momonbookmarklist", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int result_code, JSONObject recvJsonObj) throws JSONException {
				if (result_code == 0) {
					// optJSONArray returns null when "infoList" is absent, so a success reply
					// without that key yields no rows.
					JSONArray jsonlist = recvJsonObj.optJSONArray("infoList");
					for (int lpc = 0; jsonlist != null && lpc < jsonlist.length(); lpc++) {
						JSONObject jsonItem = jsonlist.getJSONObject(lpc);
						MomonBazaarData itemData = new MomonBazaarData();
						itemData.setData(jsonItem);
						m_MomonBazaarDataList.add(itemData);
					}
				}
				// Runs for every reply, success or not, so the view is built once the request
				// answers.
				createView();
				return true;
			}
		});
	}

	/**
	 * データを描画
	 */
	private void createView() {
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);

		int bookmarkCount = m_MomonBazaarDataList.size();
		TextView textViewDescription = (TextView) findViewById(R.id.TextViewDescription);
		LinearLayout linearLayoutSellerTable = (LinearLayout) findViewById(R.id.LinearLayoutBookmarkTable);
		TextView textviewEmpty = (TextView) findViewById(R.id.TextViewEmpty);

		if (bookmarkCount != 0) {
			textViewDescription.setVisibility(View.VISIBLE);
			linearLayoutSellerTable.setVisibility(View.VISIBLE);
			textviewEmpty.setVisibility(View.GONE);

			// 説明文
			String descriptionText = String.format(getString(R.string.momon141), bookmarkCount);
			textViewDescription.setText(descriptionText);

			// テーブルデータさくせい
			linearLayoutSellerTable.removeAllViews();
			// Rows are rebuilt from scratch on each call, after removeAllViews has dropped the
			// rows of the previous load.
			for (int lpc = 0; lpc < bookmarkCount; lpc++) {
				MomonBazaarData momonBazaarData = m_MomonBazaarDataList.get(lpc);
				addTable(linearLayoutSellerTable, momonBazaarData);
			}
			Util.setStripeBackground(linearLayoutSellerTable,0,true);
		} else {
			textViewDescription.setVisibility(View.GONE);
			linearLayoutSellerTable.setVisibility(View.GONE);
			textviewEmpty.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/**
	 * リストにデータを追加
	 * @param linearLayoutTable テーブルのレイアウト
	 * @param momonBazaarData 追加するデータ
	 */
	private void addTable(LinearLayout linearLayoutTable, MomonBazaarData momonBazaarData)
	{
		View view = getLayoutInflater().inflate(R.layout.table_momon_bazaar_data, null);
		// Up to three views carry the entry as their tag: the row, the delete icon and, outside
		// replace mode, the memo button. Each onClick handler reads the entry back from whichever
		// view was clicked.
		view.setTag(momonBazaarData);

		TextView textViewHouseName = (TextView) view.findViewById(R.id.TextViewHouseName);
		textViewHouseName.setText(momonBazaarData.m_HouseName);
		// ステージ名と番地
		TextView textViewStageName = (TextView) view.findViewById(R.id.TextViewStageName);
		textViewStageName.setText(String.format(getString(R.string.momon072), momonBazaarData.m_StageName, momonBazaarData.m_AddressNum1, momonBazaarData.m_AddressNum2));
		// テーマ
		TextView textViewTheme = (TextView) view.findViewById(R.id.TextViewTheme);
		textViewTheme.setText(String.format(getString(R.string.momon114), momonBazaarData.m_WelcomeTypeName));

		// メモ
		TextView textViewMemoFriend = (TextView) view.findViewById(R.id.TextViewMemoFriend);
		Resources rsc = this.getResources();
		// A memo stored as the literal text "null" counts as no memo and shows the placeholder
		// momon148 in the disabled colour.
		if(momonBazaarData.m_Memo.equals("null") == false)
		{
			textViewMemoFriend.setText(momonBazaarData.m_Memo);
			Util.setFontColorDirect(textViewMemoFriend, R.color.font_main_enable, R.color.font_main_enable_shadow);
		}else{
			textViewMemoFriend.setText(getString(R.string.momon148));
			Util.setDisableFontColor(textViewMemoFriend);
		}

		ImageView imageViewDelete = (ImageView) view.findViewById(R.id.ImageViewDelete);
		imageViewDelete.setTag(momonBazaarData);

		Button buttonEditMemoFriend = (Button) view.findViewById(R.id.ButtonEditMemoFriend);
		// In replace mode the memo button is hidden and gets no tag, so onClickEditMemoFriend is
		// only reached in other modes.
		if(m_Mode.equals("replace"))
		{
			buttonEditMemoFriend.setVisibility(View.GONE);
		}else{
			buttonEditMemoFriend.setTag(momonBazaarData);
		}

		linearLayoutTable.addView(view);
	}

	/**
	 * 削除する
	 * @param v
	 */
	public void onClickDelete(View v) {
		// Proceeds only when setClicked(true) returns false; the setClicked(false) at the end runs
		// as soon as the dialog is shown, not when it is answered.
		if(setClicked(true) == false)
		{
			final MomonBazaarData momonBazaarData = (MomonBazaarData) v.getTag();
			// In replace mode the delete icon acts like a row tap and opens the swap dialog
			// instead of a plain delete.
			if(m_Mode.equals("replace"))
			{
				showReplaceDialog(momonBazaarData);
			}else{
				// 確認ダイアログを表示
				new RoxanneDialog.Builder(this)
					.setEmotion(RoxanneDialog.Emotion.GUIDE)
					.setMessage(String.format(getString(R.string.momon142), momonBazaarData.m_HouseName))
					.setPositiveButton(R.string.momon143, new DialogInterface.OnClickListener(){
						// Yes
						public void onClick(DialogInterface dialog, int which) {
							processDelete(momonBazaarData);
						}
					})
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
						// No
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
			}
			setClicked(false);
		}
	}

	/**
	 * ブックマークを削除する
	 * @param momonBazaarData
	 */
	public void processDelete(final MomonBazaarData momonBazaarData)
	{
		if (m_Api != null) {
			// Deletes the bookmark identified by webpcno and houseAddressNo; a non-zero resultCode
			// does nothing further, leaving the list as it was.
			m_Api.postHttps("/housing/changemomonbookmark/", false, new ApiRequest.OnApiJsonResult() {
				public boolean onResult(int resultCode, JSONObject recvJsonObj) throws JSONException {
					if (resultCode == 0) {
						// In replace mode the add request is sent only after the delete succeeded,
						// so a failed delete never adds the new house.
						if(m_Mode.equals("replace"))
						{
							processReplaceFavorite();
						}else{
							showDeleteFavoriteSuccessDialog(momonBazaarData);
						}
					}
					return true;
				}
			}, "operation=delete", "webpcno=" + momonBazaarData.m_WebPCNo, "houseAddressNo=" + momonBazaarData.m_HouseAddressNo);
		}
	}

	/**
	 * その場所へ
	 * @param v
	 */
	public void onClickSelect(View v) {
		if(setClicked(true) == false)
		{
			MomonBazaarData momonBazaarData = (MomonBazaarData) v.getTag();
			// Outside replace mode the chosen house opens in MomonBazaarListActivity with mode
			// by_bookmark and the house's two keys.
			if(m_Mode.equals("replace"))
			{
				showReplaceDialog(momonBazaarData);
			}else{
				// 場所
				Intent intent = new Intent(this, MomonBazaarListActivity.class);
				intent.putExtra("mode", "by_bookmark");
				intent.putExtra("WebPCNo",momonBazaarData.m_WebPCNo);
				intent.putExtra("HouseAddressNo",momonBazaarData.m_HouseAddressNo);
				startActivityForResult(intent, 0);
			}
			setClicked(false);
		}
	}

	/**
	 * 置き換えダイアログを表示
	 * @param momonBazaarData 削除するデータ
	 */
	public void showReplaceDialog(final MomonBazaarData momonBazaarData)
	{
		// 確認ダイアログを表示
		new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.GUIDE)
			.setMessage(String.format(getString(R.string.momon088), momonBazaarData.m_HouseName, m_HouseNameForReplace))
			.setPositiveButton(R.string.momon089, new DialogInterface.OnClickListener(){
				// 置き換える
				public void onClick(DialogInterface dialog, int which) {
					// Confirming goes through processDelete, whose replace-mode branch then chains
					// processReplaceFavorite.
					processDelete(momonBazaarData);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
				// キャンセル
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}

	/**
	 * 置き換え先のブックマークを追加する
	 */
	public void processReplaceFavorite()
	{
		if (m_Api != null) {
			m_Api.postHttps("/housing/changemomonbookmark/", false, new ApiRequest.OnApiJsonResult() {
				public boolean onResult(int resultCode, JSONObject recvJsonObj) throws JSONException {
					if (resultCode == 0) {
						showAddFavoriteSuccessDialog();
					}
					return true;
				}
			}, "operation=add", "webpcno=" + m_WebPCNoForReplace, "houseAddressNo=" + m_HouseAddressNoForReplace);
		}
	}

	/**
	 * ブックマークの追加に成功した
	 */
	public void showAddFavoriteSuccessDialog()
	{
		new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.GUIDE)
			.setMessage(String.format(getString(R.string.momon085), m_HouseNameForReplace))
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
				// はい
				public void onClick(DialogInterface dialog, int which) {
					// Closing the activity ends replace mode; the list is not reloaded here.
					finish();
				}
			}).show();
	}

	/**
	 * ブックマークが削除された
	 * @param momonBazaarData 削除したデータ
	 */
	public void showDeleteFavoriteSuccessDialog(final MomonBazaarData momonBazaarData)
	{
		// The list still holds the deleted entry, because it is reloaded only after OK, so the
		// count is raised by one. With 12 entries loaded, the message shows 30 - 12 + 1 = 19.
		int bookmarkCount = 30 - m_MomonBazaarDataList.size();
		bookmarkCount++;
		new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.GUIDE)
			.setMessage(String.format(getString(R.string.momon144), momonBazaarData.m_HouseName, bookmarkCount))
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
				// はい
				public void onClick(DialogInterface dialog, int which) {
					// Reloading rebuilds the table, so the deleted row disappears and later counts
					// use the new size.
					getServerData();
				}
			}).show();
	}

	/**
	 * メモを変更する
	 * @param v
	 */
	public void onClickEditMemoFriend(View v)
	{
		if(setClicked(true) == false)
		{
			MomonBazaarData momonBazaarData = (MomonBazaarData) v.getTag();
			Intent intent = new Intent(this, MomonEditMemoActivity.class);
			String memo = momonBazaarData.m_Memo;
			// A "null" memo is passed as empty text, so the editor does not start with the word
			// null.
			if("null".equals(memo))
				memo = "";
			intent.putExtra("memo",memo);
			intent.putExtra("HouseAddressNo", momonBazaarData.m_HouseAddressNo);
			intent.putExtra("WebPcNo", momonBazaarData.m_WebPCNo);
			startActivityForResult(intent, 0);
			setClicked(false);
		}
	}
}
