/*
 * Shows the player's own fashion entry and lets them withdraw it. onCreate hides MainView and
 * requests "/osyare/myentry/". The reply fills the costume data, the nice and super-nice counts,
 * the entry date and the category, and then createView displays them. Removal asks for
 * confirmation, calls "/osyare/entry/cancel/", and on success or on code 30003 finishes with
 * RESULT_OK, which DressupEntryActivity uses to disable its confirm button.
 */
package com.valvirio.dqxtools_core.dressup;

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
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------
// おしゃれ 自分の登録の確認
//--------------------------------------------------
public class DressupMyselfActivity extends ActivityBase {
	private static final int REQUEST_CODE_3D = 1;

	// サーバーデータ
	private Data.DressupData m_DressupData = new Data.DressupData();		// 衣装データ

	// データ
	private int m_SuperNice = 0;		// スーパーステキ数
	/**
	 * The counts stay 0 and the texts stay empty until a successful reply arrives; createView only
	 * runs after that reply.
	 */
	private int m_Nice = 0;				// ステキ数
	private String m_EntryDate = "";	// 登録日時
	private String m_Category = "";		// カテゴリ

	static {
		ActivityBasea.a();
	}

	// Activityライフサイクル
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (super.RebootCheck()) {
			return;
		}

		// スライドメニューの有効化
		super.setSlideMenuEnabled(true);


	   // レイアウト設定
		setContentView(R.layout.activity_dressup_myself);

		// 画面パーツの非表示化
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// データを取得
		getServerData();

	}

	// 操作
	public void onClick3D( View v ) {

		if( setClicked( true ) ){
			return;
		}

		// 3Dキャラアクティビティを開く
		Dressup.startChara3DActivity( this, (String)v.getTag(), REQUEST_CODE_3D );
	}

	/**
	 * Withdrawal goes through a confirmation dialog, and only its positive button calls doRemove.
	 */
	public void onClickRemove( View v ) {
		if( setClicked( true ) ){
			return;
		}

		// 確認
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder( this );
		builder.setMessage( R.string.dress121 )
		.setPositiveButton( R.string.dress122, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doRemove();
			}})
		.setNegativeButton( R.string.dialog_cancel, null  )
		.show();
	}

	protected void doRemove() {

		m_Api.getHttps("/osyare/entry/cancel/", false, new ApiRequest.OnApiJsonResult() {

			public boolean onResult(int resultCode, JSONObject data) throws JSONException {
				if( resultCode == 0 ){
					// The listener is called by hand from the OK button below rather than
					// registered on the dialog, so the screen returns its result when OK is
					// tapped.
					DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							// リザルトを返す
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					};
			    	// 成功
			    	new RoxanneDialog.Builder( DressupMyselfActivity.this )
			    	.setMessage( R.string.dress123 )
	    	    	.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
	    		    		public void onClick(DialogInterface dialog, int which) {
	    		    			// The listener sets RESULT_OK with an empty Intent and finishes,
	    		    			// and the entry screen only checks the result code.
	    		    			listener.onDismiss(dialog);
	    		    		}
	    		    	})
					.show();
				} else if( resultCode == 30003 ){
					// エラーダイアログを閉じたらリザルトを返す
					ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});

				}
				// Every result code returns true; the only codes handled here are 0 and 30003.
				return true;
			}
		});

	}

	/**
	 * Each text goes through a format string, so for example m_Nice 12 is placed into
	 * R.string.dress031 as its argument.
	 */
	void createView() {
		// 画面パーツの表示
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		// LayoutInflaterを作成
		LayoutInflater inflater = LayoutInflater.from(this);

		// 自キャラの3Dキャラ画像設定
		Dressup.setCharaView( (LinearLayout)findViewById( R.id.LayoutCharaView ), inflater, m_DressupData );

		// ステキ数
		((TextView)findViewById( R.id.TextViewNice )).setText( getString(R.string.dress031, m_Nice) );

		// スーパーステキ数
		((TextView)findViewById( R.id.TextViewSuperNice )).setText( getString(R.string.dress032, m_SuperNice) );

		// 登録日
		((TextView)findViewById( R.id.TextViewDate )).setText( getString(R.string.dress033, m_EntryDate) );

		// カテゴリ
		((TextView)findViewById( R.id.TextViewCategory )).setText( getString(R.string.dress034, m_Category) );

	}

	// サーバーデータ取得
	protected void getServerData() {

		m_Api.getHttps("/osyare/myentry/", false, new ApiRequest.OnApiJsonResult() {

			public boolean onResult(int resultCode, JSONObject data) throws JSONException {

				if( resultCode == 0 ){

					m_DressupData.setData(data);
					m_DressupData.m_PcName = GlobalData.inst().getMyCharacterName();
					m_DressupData.m_SmileUniqueId = GlobalData.inst().getMySmileUniqueId();

					// optInt gives 0 for missing counts, and the date and category default to
					// empty strings.
					m_SuperNice = data.optInt("superNice");
					m_Nice = data.optInt("nice");

					m_EntryDate = Util.getStringFromJSON( data, "entryDate", "" );
					m_Category = Util.getStringFromJSON( data, "category", "" );

					// The view is shown only after a successful reply; on any other code MainView
					// stays hidden.
					createView();
				}

				return true;
			}
		});

	}

}
