/*
 * Shows the menu as a dialog over a parent ActivityBase. Its header shows the current character
 * the same way MenuActivity does, and MenuBase builds the items with the flag true. Picking an
 * item stores its target class in GlobalData.m_SlideMenuItem and brings MenuActivity to the top;
 * that activity's onResume then passes the class to MenuBase. The dialog closes on a menu key
 * press, on a leftward flick, or after a pick. Each of these goes through hide(), which also tells
 * the optional OnHideListener.
 */
package com.valvirio.dqxtools_core.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;

import lib.view.UrlImageView;

import main.Data;
import main.GlobalData;

public class MenuDialog extends DialogBase {

	public interface OnHideListener {
		public void onHide();
	}

	/**
	 * When null, hide() only hides the dialog.
	 */
	private OnHideListener m_OnHideListener = null;

	static { ActivityBasea.a(); }

//--------------------------------------------------------------------------------
	//メニュー作成
	private ActivityBase			m_Activity;

	protected void createMenu(){
		setContentView(R.layout.dialog_menu);

		//キャラクター設定
		View top_layout = findViewById(R.id.menu_top);
		Data.SaveData save = GlobalData.inst().m_NowSaveData;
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
		// The parent activity, not the dialog, is passed as the ActivityBase, while getContext()
		// supplies the dialog's context.
		OnMenuClickListener onMenuClickListener = new OnMenuClickListener( m_Activity, getContext() );
		MenuBase.createMenu( m_Activity, findViewById(R.id.menuList), getContext(), onMenuClickListener, true );
	}

	//--------------------------------------------------------------------------------
	//アクティビティの初期化 
	public MenuDialog( ActivityBase parent ) {
	    super(parent, R.style.Theme_MenuDialog);
	    // The parent is kept for building the menu and for starting MenuActivity on a click.
	    m_Activity = parent;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN: {
			switch (event.getKeyCode()) {
			// On key down the menu key hides the dialog and returns false without calling super.
			// Its key-up still reaches super.
			case KeyEvent.KEYCODE_MENU:
				hide();
				return false;
			}
		} break;
		}

		return super.dispatchKeyEvent(event);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  

		// This must run before createMenu, because createMenu calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		createMenu();
	} 

	//--------------------------------------------------------------------------------
	//メニューのクリックチェック
	public void onClickMenu( ActivityBase activity, Context context, View v ){
		
		MenuListItem item = (MenuListItem)v.getTag();
		// The target class is passed through GlobalData, not through the intent. MenuActivity
		// reads it and clears it in onResume.
		GlobalData.inst().m_SlideMenuItem = item.m_NextAct;

		Intent intent = new Intent(activity, MenuActivity.class); 
		// CLEAR_TOP closes any activities above an existing MenuActivity, so the target opens from
		// the menu screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		hide();
	} 
	
	private float 		m_LastTouchX; 
	private float 		m_CurrentX;                     
	/**
	 * Once set, this stays true until the next ACTION_DOWN. Until then the gesture's later events
	 * are not passed to super.
	 */
	private boolean   	m_DetectedSlide;  	//スライドを読み取ったかフラグ   
	
	private float 		m_PrevY; 			//前回の取得座標
	/**
	 * Adds up the absolute vertical steps since touch-down, so moving up and back down still
	 * counts toward the limit.
	 */
	private float 		m_AbsoluteMovementY; //ｙ軸の移動量 
	                            

	public boolean dispatchTouchEvent(MotionEvent ev) { 
		
		boolean ret = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:	 
			//スライドフラグを元に戻す。
			m_DetectedSlide = false; 
			m_LastTouchX = ev.getX(); 
			
			//ｙ軸の移動量排除
			m_PrevY = ev.getY();
			m_AbsoluteMovementY = 0; 
			break;
		case MotionEvent.ACTION_MOVE:
			m_CurrentX = ev.getX(); 
			
			//y軸の移動量が小さければ、判定を呼ぶ。
			m_AbsoluteMovementY += Math.abs(m_PrevY - ev.getY());
			m_PrevY = ev.getY(); 
			
			// For example, with m_FlickSize 100, once vertical travel passes 50 the horizontal
			// check is skipped until the next touch-down.
			if( m_AbsoluteMovementY > ( GlobalData.inst().m_FlickSize/2 ) ){
				//縦方向の移動が大きければ、横方向の移動判定を行わない。
			} else {
				// Only leftward motion counts. For example, a touch-down at x=300 followed by a
				// move to 190 with m_FlickSize 100 gives -110 < -100, which is a flick.
				if( m_CurrentX - m_LastTouchX < -GlobalData.inst().m_FlickSize){
					//フリックしたときの処理を呼ぶ。
					m_DetectedSlide = true; 
					
					//左フリックだったら消す。
					
					hide();
					// The flick event itself is returned as false without reaching the dialog's
					// views.
					return false;
				} 
			} 
			break;
		}
		if( !m_DetectedSlide ){
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	} 

	public void hide() {
		// The listener is told only after the dialog has been hidden.
		super.hide();

		if ( m_OnHideListener!=null ) {
			m_OnHideListener.onHide();
		}
	}
	
	public void setOnHideListener( OnHideListener listener ) {
		m_OnHideListener = listener;
	}
}
