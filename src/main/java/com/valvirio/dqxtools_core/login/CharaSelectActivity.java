/*
 * Lists the characters of a login as table rows and registers the one the user taps. onCreate
 * reads the ID string and LoginData from the intent extras, adds one row per character, then
 * stripes the table. onClickSelect builds a SaveData from the tapped row's character and refuses
 * it with a dialog if data for the same m_webPcNo is already saved. Otherwise it sends the data to
 * the server, then saves it and moves to LoginCharaSelectActivity on success.
 */
package com.valvirio.dqxtools_core.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

//# <div lang="ja">キャラクター選択アクティビティです</div>
//# <div lang="en">Character selection activity</div>
public class CharaSelectActivity extends ActivityBase
{
	private String		m_SqexID;
	/**
	 * Both fields are set in onCreate from the intent extras and read again in onClickSelect.
	 */
	private LoginData	m_LoginData;

	static{ActivityBasea.a();}


	void addTable(final LoginData.CharaData data)
	{
		TableLayout TableLayout1= (TableLayout)findViewById(R.id.TableLayout1);

		// テーブルに行を追加
		LayoutInflater inflater = LayoutInflater.from(CharaSelectActivity.this);
		final View child = inflater.inflate(R.layout.table_chara_select, null);
		// onClickSelect reads the character back from the clicked view's tag, so the tag carries
		// this row's data.
		child.setTag(data);

		UrlImageView urlImageView = (UrlImageView)child.findViewById(R.id.urlImageView1);
		urlImageView.setUrlImage(data.m_IconUrl);

		TextView textView = (TextView)child.findViewById(R.id.textView1);
		textView.setText(data.m_CharacterName);

		textView = (TextView)child.findViewById(R.id.textView2);
		textView.setText("キャラID：" + data.m_SmileUniqueNo);

		textView = (TextView)child.findViewById(R.id.textView3);
		textView.setText("職業：　　" + data.m_Job);

		textView = (TextView)child.findViewById(R.id.textView4);
		textView.setText("Lv：　　　" + data.m_Lv);

		TableLayout1.addView(child);
	}

	public void onClickSelect( View button)
	{
		// Returns early when setClicked reports a click already in progress, so a double tap
		// cannot send two requests.
		if( setClicked(true) )
		{
			return;
		}

		final LoginData.CharaData data_char = (LoginData.CharaData)button.getTag(); 

		//# <div lang="ja">キャッシュに保存</div>
		//# <div lang="en">Cache to the memory</div>
		final Data.SaveData data = new Data.SaveData();
		data.m_sqexID			= m_SqexID;
		data.m_cisUserID		= m_LoginData.m_CisUserID;
		data.m_sessionId		= m_LoginData.m_SessionID;
		data.m_characterName	= data_char.m_CharacterName;
		data.m_iconUrl			= data_char.m_IconUrl;
		data.m_smileUniqueNo	= data_char.m_SmileUniqueNo;
		data.m_webPcNo			= data_char.m_WebPcNo;
		data.m_serverType		= SysData.m_ServerNo;

		Data.SaveData savedData = GlobalData.inst().getData( data.m_webPcNo );
		// A non-null result means this character is already saved, so it is refused before any
		// request is made.
		if( savedData != null )
		{
			new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.SAD)
			.setMessage(getString(R.string.login103, data.m_characterName, data.m_smileUniqueNo))
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{	@Override	public void onClick(DialogInterface dialog, int item){}}).show();
			// The click flag clears when the dialog closes and the window regains focus.
			return;
		}

		m_Api.selectCharacter(
				data,
				false,
				new ApiRequest.OnApiResult()
				{
					@Override
					public void onResult(int resultCode)
					{
						if( resultCode == 0 )
						{
							GlobalData.inst().saveData( CharaSelectActivity.this, data );
							Intent intent = new Intent(CharaSelectActivity.this, LoginCharaSelectActivity.class);
							// CLEAR_TOP with SINGLE_TOP reuses a LoginCharaSelectActivity already
							// in the back stack and drops the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult( intent, 0);
						}else{
							// Clearing the flag on failure lets the user tap again to retry.
							setClicked(false);
						}
					}
				});
	}

	//# <div lang="ja">作成時呼び出し</div>
	//# <div lang="en">On creation</div>
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if( RebootCheck() ){return;};

		setSlideMenuEnabled( false );
		m_IsBonusCheckEnable = false;

		Bundle extra = getIntent().getExtras();
		if(extra != null)
		{
			m_SqexID = extra.getString("sqexID");
			m_LoginData = (LoginData)extra.getSerializable("loginData");
		}

		//# <div lang="ja">画面設定</div>
		//# <div lang="en">Screen settings</div>
		setContentView(R.layout.activity_chara_select);

		for( LoginData.CharaData data : m_LoginData.m_CharaList )
		{
			addTable( data );
		}

		// Striping runs after the loop so it covers every added row.
		TableLayout TableLayout1= (TableLayout)findViewById(R.id.TableLayout1);
		Util.setStripeBackground( TableLayout1 );
	}
}
