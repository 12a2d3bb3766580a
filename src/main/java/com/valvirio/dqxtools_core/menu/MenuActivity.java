/*
 * Shows the main menu screen. In onResume it does one of four things: it finishes when there is no
 * current save data, runs a menu choice left in GlobalData.m_SlideMenuItem, opens NewsActivity
 * when SysData.m_NoticeType is 1, or otherwise builds the menu with createMenu. createMenu fills
 * the header with the character icon, name and ID, then hands item building and click handling to
 * MenuBase with the flag false. The scroll offset is kept in GlobalData.m_MenuPosition across
 * visits: onPause stores it and onWindowFocusChanged puts it back.
 */
package com.valvirio.dqxtools_core.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.news.NewsActivity;

import lib.view.UrlImageView;

import main.Data;
import main.GlobalData;
import main.SysData;

public class MenuActivity extends ActivityBase {
	
//--------------------------------------------------------------------------------
	//メニュー作成

	protected void createMenu(){
		setContentView(R.layout.activity_menu);

		//キャラクター設定
		View top_layout = findViewById(R.id.menu_top);
		Data.SaveData save = GlobalData.inst().m_NowSaveData;
		// With no current save data the header stays blank: the icon is hidden and both labels are
		// emptied.
		if (save==null){
			//キャラクター画像の設定。
			UrlImageView	view = (UrlImageView)top_layout.findViewById(R.id.urlImageView1);
			view.setVisibility(View.INVISIBLE);
			
			//キャラクター名の設定
			TextView text = (TextView)top_layout.findViewById(R.id.textView1);
			text.setText(""); 
			
			//キャラクターIDの設定。
			text = (TextView)top_layout.findViewById(R.id.textView2);
			text.setText(""); 
		} else {
			//キャラクター画像の設定。
			UrlImageView	view = (UrlImageView)top_layout.findViewById(R.id.urlImageView1);
			// The literal text "null" is treated like a missing URL, so the icon is hidden in that
			// case too.
			if ( save.m_iconUrl != null && !save.m_iconUrl.equals("null") ){
				view.setUrlImage(save.m_iconUrl);  
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			
			//キャラクター名の設定
			TextView text = (TextView)top_layout.findViewById(R.id.textView1);
			text.setText(save.m_characterName); 
			
			//キャラクターIDの設定。
			text = (TextView)top_layout.findViewById(R.id.textView2);
			text.setText(save.m_smileUniqueNo); 
		}
		//メニューの設定。
		class OnMenuClickListener implements View.OnClickListener {

			protected ActivityBase	m_Activity; 
			protected Context		m_Context;

			OnMenuClickListener( ActivityBase activity, Context context ) {
				m_Activity = activity;
				m_Context = context;
			} 

			@Override
			public void onClick(View v) {
				onClickMenu( m_Activity, m_Context, v );	
			} 
		} 
		// The activity serves as both the ActivityBase and the Context that the listener passes on
		// to MenuBase.
		OnMenuClickListener onMenuClickListener = new OnMenuClickListener( this, this );
		MenuBase.createMenu( this, findViewById(R.id.menuList), this, onMenuClickListener, false );
	}

	//メニューのクリックチェック
	public void onClickMenu( ActivityBase activity, Context context, View v ){
		
		MenuBase.onClickMenu( activity, context, v, false );
	} 
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	//アクティビティの初期化 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Window setup runs only when RebootCheck() returns false. requestWindowFeature must come
		// before setContentView, which is called later in createMenu.
		if(!RebootCheck()){
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setSlideMenuEnabled( false );
			setBackEnabled( true );
		}
	} 

	//--------------------------------------------------------------------------------
	//それ以外 
	protected void onPause() {
		// The offset is saved only when no notice is pending. When the news screen is launched
		// instead of the menu, the value saved earlier is kept.
		if ( SysData.m_NoticeType==0 )
		{ 
			View view = findViewById(R.id.scrollView1);
			if ( view!=null ) {
				GlobalData.inst().m_MenuPosition = view.getScrollY();
			} 
		} 
		super.onPause();
	} 
	//--------------------------------------------------------------------------------
	//初回起動時の設定。
	              
	static { ActivityBasea.a(); }

	protected void onResume() {
		super.onResume();


		if ( !isRebootCheck() ){
			if ( GlobalData.inst().m_NowSaveData==null ) {
				finish();
			} else {
				// A choice made in MenuDialog is run once and then cleared, so a later resume does
				// not open it again.
				if (GlobalData.inst().m_SlideMenuItem != null) {
					MenuBase.onClickMenu(this, this, GlobalData.inst().m_SlideMenuItem, false);
					GlobalData.inst().m_SlideMenuItem = null;
				} else {
					switch (SysData.m_NoticeType) {
					case 1:
						// Notice type 1 opens the news screen instead of building the menu, with
						// request code 0.
						startActivityForResult(new Intent(this, NewsActivity.class), 0);
						break;

					default:
						// Any other type is reset to 0, so the next onPause saves the scroll
						// offset.
						SysData.m_NoticeType = 0;

						createMenu();
						break;
					}
				}
			}
		}
	} 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);  

		View view = findViewById(R.id.scrollView1);
		if (view != null) {
			
			// Puts back the offset saved in onPause. This runs on every focus change, including
			// when focus is lost.
			view.scrollTo(0, GlobalData.inst().m_MenuPosition);
		} 
	} 
}
