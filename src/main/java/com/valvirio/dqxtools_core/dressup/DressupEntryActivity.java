/*
 * Runs the fashion-entry screen: it loads the player's entry status and category list from
 * "/osyare/entry/", lets the player pick one category, and sends the entry for that category after
 * a confirmation dialog. onCreate hides MainView and requests the data, and the reply handler
 * fills m_DressupData, m_CategoryList, m_SelectCategory, m_IsEntryAlready and m_DisableText before
 * calling createView. createView reads those fields to show either a category row or the disable
 * reason, and it is called again whenever a category comes back from DressupSelectActivity. The
 * confirm button state lives in m_IsEntryAlready, which a successful entry and a return from
 * DressupMyselfActivity both change through updateConfirmButton.
 */
package com.valvirio.dqxtools_core.dressup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------
// おしゃれ登録Activity
//--------------------------------------------------
public class DressupEntryActivity extends ActivityBase {
	/**
	 * onActivityResult tells returns apart by these codes; REQUEST_CODE_3D has no case there, so
	 * coming back from the 3D screen changes nothing.
	 */
	private static final int REQUEST_CODE_3D = 1;
	private static final int REQUEST_CODE_SELECT = 2;
	private static final int REQUEST_CODE_CONFIRM = 3;

	// サーバーデータ
	private Data.DressupData m_DressupData = new Data.DressupData();		// 衣装データ
	/**
	 * Rebuilt from "categoryList" on every successful server reply and handed as-is to the select
	 * screen as its master data.
	 */
	private ArrayList<Dressup.ParamData> m_CategoryList = new ArrayList<Dressup.ParamData>();

	// カテゴリ選択作業用
	private Dressup.ParamData m_SelectCategory = null;

	// 参加状態
	private boolean m_IsEntryAlready = false;
	/**
	 * Shown in place of the category row when m_DressupData.m_IsEntry is false; getServerData
	 * replaces it with the server text or a fixed fallback.
	 */
	private String m_DisableText = "";	// 登録できない場合のテキスト

	static {
		ActivityBasea.a();
	}

	// Activityライフサイクル
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When RebootCheck() returns true, onCreate stops before the layout is set or any request
		// is sent.
		if (super.RebootCheck()) {
			return;
		}

		// スライドメニューの有効化
		super.setSlideMenuEnabled(true);


	   // レイアウト設定
		setContentView(R.layout.activity_dressup_entry);

		// 画面パーツの非表示化
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// チュートリアルを開く
		openTutorial();

		// データを取得
		getServerData(true);

	}

	// 各画面からの戻り
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// エラーの場合、引数チェック
		if( resultCode != Activity.RESULT_OK ){
			// Cancelled or failed returns are ignored before the extras are read.
			return;
		}

		Bundle extras = intent.getExtras();
		switch (requestCode) {
		case REQUEST_CODE_SELECT:
			// カテゴリ選択画面からの戻り
			Dressup.SearchParam searchParam = (Dressup.SearchParam)extras.getSerializable("search");
			// The select screen hands back a whole SearchParam, but only its category is used
			// here; createView then redraws the row with the new name.
			m_SelectCategory = searchParam.m_CategoryType;
			createView();
			break;

		case REQUEST_CODE_CONFIRM:
			// DressupMyselfActivity returns RESULT_OK after the entry is removed or after its
			// 30003 error, so the confirm button is disabled here.
			updateConfirmButton( false );
			break;
		}
	}

	// 操作
	public void onClick3D( View v ) {

		// When setClicked(true) returns true the handler ends without opening the 3D screen; every
		// click handler here follows the same pattern.
		if( setClicked( true ) ){
			return;
		}

		// 3Dキャラアクティビティを開く
		Dressup.startChara3DActivity( this, (String)v.getTag(), REQUEST_CODE_3D );
	}

	public void onClickConfirm( View v ) {
		if( setClicked( true ) ){
			return;
		}

		// 自分の登録確認画面を開く
		startActivityForResult( new Intent(this, DressupMyselfActivity.class), REQUEST_CODE_CONFIRM );
	}

	public void onClickEntry( View v ) {
		if( setClicked( true ) ){
			return;
		}

		// 確認
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder( this );
		// Only the positive button calls doEntry; the cancel button has a null listener, so
		// declining sends nothing.
		builder.setMessage( R.string.dress110 )
		.setPositiveButton( R.string.dress111, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doEntry();
			}})
		.setNegativeButton( R.string.dialog_cancel, null  )
		.show();
	}

	public void onClickSelect( View v ) {
		if( setClicked( true ) ){
			return;
		}

		// カテゴリ選択用のデータ
		Dressup.MasterData masterData = new Dressup.MasterData();
		// Only CATEGORY goes into typeList, so the select screen is asked for the category alone,
		// starting from the current m_SelectCategory.
		masterData.m_CategoryList = m_CategoryList;

		Dressup.SearchParam searchParam = new Dressup.SearchParam();
		searchParam.m_CategoryType = m_SelectCategory;

		ArrayList<Dressup.ParamType> typeList = new ArrayList<Dressup.ParamType>();
		typeList.add(Dressup.ParamType.CATEGORY);

		Intent intent = new Intent(this, DressupSelectActivity.class);
		intent.putExtra("master", masterData);
		intent.putExtra("search", searchParam);
		intent.putExtra("typeList", typeList);

		startActivityForResult(intent, REQUEST_CODE_SELECT);
	}

	@SuppressLint("DefaultLocale")
	protected void doEntry() {
		// The category id is part of the path, so m_Id 5 gives "/osyare/entry/success/5/".
		// m_SelectCategory must already be set, which getServerData does only when the category
		// list is non-empty.
		String request = String.format("/osyare/entry/success/%d/", m_SelectCategory.m_Id );

		m_Api.getHttps(request, false, new ApiRequest.OnApiJsonResult() {

			public boolean onResult(int resultCode, JSONObject data) throws JSONException {
				// A non-zero result code does nothing here. On success the confirm button is
				// enabled only after the player taps OK on the completion dialog.
				if( resultCode == 0 ){
					// 登録完了

					// 完了メッセージを表示
					new RoxanneDialog.Builder( DressupEntryActivity.this )
					.setMessage( R.string.dress112 )
					.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateConfirmButton( true );
						}
					})
					.show();
				}
				return true;
			}
		});

	}

	void createView() {
		// 画面パーツの表示
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		// LayoutInflaterを作成
		LayoutInflater inflater = LayoutInflater.from(this);

		// 自キャラの3Dキャラ画像設定
		Dressup.setCharaView( (LinearLayout)findViewById( R.id.LayoutCharaView ), inflater, m_DressupData );

		// 確認ボタンの有効化
		updateConfirmButton( m_IsEntryAlready );

		// カテゴリ選択
		LinearLayout linearLayout = (LinearLayout)findViewById( R.id.LinearLayoutSelect );
		// createView runs again after every category change, so the old rows are removed to avoid
		// stacking duplicates.
		linearLayout.removeAllViews();
		// m_IsEntry controls both branches: true shows the selectable category row and enables the
		// entry button, and false hides the description and the selector and shows m_DisableText.
		if( m_DressupData.m_IsEntry ){
			// 選択可能
			int layoutId = R.layout.table_bazaar_search;
			View view = inflater.inflate( layoutId, null );
			// The row is tagged CATEGORY, the same ParamType that onClickSelect passes to the
			// select screen.
			view.setTag(Dressup.ParamType.CATEGORY);

			String title = getString( R.string.dress048 );
			((TextView)view.findViewById( R.id.textView1 )).setText( title );
			((TextView)view.findViewById( R.id.textView2 )).setText( m_SelectCategory.m_Name );

			linearLayout.addView(view);

			// 表の背景設定
			Util.setStripeBackground( linearLayout );

			// 非表示
			findViewById(R.id.TextViewDisableReason).setVisibility(View.GONE);
		} else {
			// 非選択となる場合
			findViewById(R.id.TextViewDescription).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutSelect).setVisibility(View.GONE);

			// 理由表示
			TextView textView =((TextView)findViewById(R.id.TextViewDisableReason));
			textView.setText( m_DisableText );
		}

		// 登録ボタン有効化
		findViewById( R.id.ButtonEntry ).setEnabled( m_DressupData.m_IsEntry );
	}

	// サーバーデータ取得
	protected void getServerData(boolean accept) {

		m_Api.getHttps("/osyare/entry/", false, new ApiRequest.OnApiJsonResult() {

			public boolean onResult(int resultCode, JSONObject data) throws JSONException {

				if( resultCode == 0 ){

					// setData fills the costume fields from the reply, and the name and unique id
					// are then overwritten with the local player's own values.
					m_DressupData.setData(data);
					m_DressupData.m_PcName = GlobalData.inst().getMyCharacterName();
					m_DressupData.m_SmileUniqueId = GlobalData.inst().getMySmileUniqueId();

					// カテゴリリストを設定
					m_CategoryList.clear();
					// optJSONArray gives null when the key is missing, so the list then stays
					// empty and no default category is picked.
					JSONArray categoryArray = data.optJSONArray("categoryList");
					if( categoryArray != null ){
						// マスタデータを設定
						for (int i = 0; i < categoryArray.length(); i++) {
							JSONObject jsonData = categoryArray.optJSONObject(i);
							Dressup.ParamData categoryData = new Dressup.ParamData();
							categoryData.m_Id = jsonData.optInt("categoryNo");
							categoryData.m_Name = jsonData.optString("categoryName");
							m_CategoryList.add(categoryData);
						}
						// An existing selection is kept across reloads, and the first category
						// becomes the default only when nothing is chosen yet.
						if( m_SelectCategory == null && !m_CategoryList.isEmpty() ){
							// 何も選んでいなければ先頭を設定
							m_SelectCategory = m_CategoryList.get(0);
						}

					}

					// 登録済みかどうか
					m_IsEntryAlready = data.optBoolean("isEntryAlready");
					// The fallback text is used when "disableText" is absent.
					m_DisableText = Util.getStringFromJSON(data, "disableText", "登録できません");


					// The view is built only on resultCode 0, so on any other code MainView stays
					// hidden.
					createView();
				}

				return true;
			}
		});

	}

	// 確認ボタンの有効化
	protected void updateConfirmButton( boolean enable ) {
		// The flag is stored as well as applied, so a later createView restores the same button
		// state.
		m_IsEntryAlready = enable;
		findViewById( R.id.ButtonConfirm ).setEnabled( enable );
	}

}
