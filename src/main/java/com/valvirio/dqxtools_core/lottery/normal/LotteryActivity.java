/*
 * Runs a lottery screen where the user picks a continent, a ticket storage and a receipt storage;
 * each choice is saved through Sys and gates the decide button. A decide tap re-fetches the ticket
 * list, checks buff, free, gem and dialog settings, and then doLottery calls the play endpoint.
 * setupLotteryAnimation turns the response into a list of scenes drawn by GLLotteryRenderer, with
 * a video shown in between that starts on a downward swipe or on auto-play. After the sequence,
 * one tap frees the sounds and leads to an optional SP ticket animation and then to prize
 * claiming, happy share and a status refresh. The rank, prize list and SP and happy share flags
 * stored by setupLotteryAnimation are read by every later step.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugLotteryDialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GetPrizeDialog;
import com.valvirio.dqxtools_core.dialog.GetSpLotteryDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.lottery.GLLotteryRenderer;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.Lottery.HappyShareMember;
import com.valvirio.dqxtools_core.lottery.Lottery.LandPrizeData;
import com.valvirio.dqxtools_core.lottery.SceneData;
import com.valvirio.dqxtools_core.lottery.SceneData.SoundTiming;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.shop.CautionDialog;

import java.util.ArrayList;
import java.util.Random;

import lib.Sys;
import lib.view.FlowerButtonWithFree;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;

import main.ApiRequest.OnApiJsonResult;
import main.Data.ContinentData;
import main.Data.LotteryStorageData;
import main.Data.StorageData;
import main.Def;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福引所トップ
 */
public class LotteryActivity extends ActivityBase
{
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 * ReceiptStorageView.REQUEST_CODE_STORAGE shares that switch, so its value must differ from
	 * these for its branch to be reached.
	 */
	private static final int REQUEST_CODE_TICKET		= 0x0001;
	private static final int REQUEST_CODE_CONTINENT		= 0x0002;
	private static final int REQUEST_CODE_GET_PRIZE		= 0x0004;
	private static final int REQUEST_CODE_CHECK_PRIZE	= 0x0005;
	private static final int REQUEST_CODE_HAPPYSHRE		= 0x0006;
	/**
	 * A play is allowed with at least 1 ticket or at least 5 sub tickets. For example, 0 tickets
	 * and 4 sub tickets disables the decide button, while 0 tickets and 5 sub tickets enables it.
	 */
	public static final int AVAILABLE_TICKET_COUNT 		= 1;
	public static final int AVAILABLE_SUB_TICKET_COUNT	= 5;
	
	/**
	 * Runs once when the class is first loaded, before any instance is created.
	 */
	static
	{
		ActivityBasea.a();
	}
	
	/*******************************************************************************
	 * メンバ変数
	 ******************************************************************************/
	private int m_TicketCount	= 0;	//福引券の枚数
	/**
	 * Compared with AVAILABLE_SUB_TICKET_COUNT in updateDecideButton and onClickDecide.
	 */
	private int m_SubTicketCount= 0;	//福引補助券の枚数
	/**
	 * Null means no ticket storage is chosen; doLottery then returns without sending anything.
	 */
	private LotteryStorageData m_TicketStorageData = null;
	/**
	 * Set from ReceiptStorageView after each play, with the name the server returned. It is kept
	 * across instance state and used for the giftitem2 URL and prize dialogs.
	 */
	private StorageData m_ReceiptStorageData = null;
	/**
	 * Null when the saved or picked continent failed isVaild; otherwise its m_Index goes into the
	 * play URL.
	 */
	private ContinentData m_ContinentData = null;
	/**
	 * Cleared each time a continent is set.
	 */
	private LandPrizeData m_LandPrizeData = new LandPrizeData();

	/**
	 * Bound to the thread that creates the activity; renderer and video callbacks post view
	 * updates through it.
	 */
	private Handler m_Handler = new Handler();
	/**
	 * True only while the animation overlay is showing. onPause clears the overlay and onResume
	 * then jumps straight to prize selection.
	 */
	private boolean m_SkippableSection 		= false;
	/**
	 * False from the start of a play until an error or clearLotteryContent; click handlers check
	 * it together with setClicked.
	 */
	private boolean m_ButtonEnabled			= true;
	/**
	 * Plays the chime for a skipped animation; stopSkipSound releases it and nulls it.
	 */
	private MediaPlayer m_SkipSoundPlayer	= null;
	/**
	 * These three SP ticket values come from the latest play response and are passed to
	 * LotteryGetPrizeActivity.
	 */
	private boolean m_CanGetSPFukubiki = false;
	private String m_SpTicketStorageName = "";
	private int m_SpTicketCount = 0;
	/**
	 * Chooses which happy share message onHappyShare shows.
	 */
	private boolean m_IsHappyShared				= false;	//ハッピーシェア対象フラグ
	/**
	 * Set by updateLotteryFree; when true, the free button replaces the gem button and no gem
	 * check is made.
	 */
	private boolean m_IsLotteryFree				= false;	//福引無料フラグ
	private int m_FreeCount						= 0;		//福引無料回数
	private int m_FreeCountMax					= 0;		//福引無料最大回数
	/**
	 * Rebuilt from each play response and passed whole to LotterySendFriendActivity.
	 */
	private ArrayList<HappyShareMember> m_HappyShareList = new ArrayList<HappyShareMember>();	//ハッピーシェアフレンド対象リスト
	/**
	 * Read only when Def.DEV_MODE is true. m_DebugRank overrides the fake ranks and is sent to
	 * setfukubikirank, m_DebugFake forces the change scene type, and a nonzero m_DebugRichplay
	 * switches the play endpoint.
	 */
	public int m_DebugRank = 0;
	public int m_DebugFake = 0;
	public int m_DebugRichplay = 0;
	
	/**
	 * The main sequence renderer, plus a second renderer that is built only when an SP ticket can
	 * be won.
	 */
	private GLLotteryRenderer m_GLLotteryRenderer 	= null;
	private GLLotteryRenderer m_GLLotteryRenderer2 	= null;
	/**
	 * m_VideoPrepared gates the swipe listener. m_VideoCompletion makes sure the ball drop starts
	 * only once per video, even when both the completion and the error callback fire.
	 */
	private boolean m_VideoPrepared 	= false;
	private boolean m_VideoCompletion 	= false;
	
	/**
	 * Rank and prize array from the latest play; the rank indexes rankSource and rankVoiceSource
	 * as rank minus 1.
	 */
	private int m_PrizeRank = 0;
	private JSONArray m_PrizeList 	= null;
	/**
	 * Y position of the last ACTION_DOWN, used to measure how far a downward swipe has moved.
	 */
	private float m_SlideBeginY = 0;							///< スワイプ開始座標
	
	/*******************************************************************************
	 * 関数
	 ******************************************************************************/
    
	/**
	 * 福引アニメーションの終了
	 */
	private void clearLotteryContent()
	{
		( (LinearLayout)findViewById( R.id.ContentsView ) ).removeAllViews();
		( (FrameLayout)findViewById( R.id.LotteryView ) ).setVisibility( View.GONE );
		
		// Ends the disabled state that doLottery started.
		setViewControlEnabled( true );
	}
	
	/***
	 * 福引実行（確認ダイアログ省略設定は変更しない）
	 */
	private void doLottery( final int cost, final boolean isAutoPlay )
	{
		// Passes false, so the saved omit-dialog setting is left unchanged.
		doLottery( cost, isAutoPlay, false );
	}

	/***
	 * 福引実行
	 */
	private void doLottery( final int cost, final boolean isAutoPlay, boolean isDisableDialog )
	{
		// Without a ticket storage there are no ids for the URL, so nothing is sent and the
		// buttons stay enabled.
		if ( null == m_TicketStorageData )
		{
			return;
		}
		
		// The buttons are re-enabled either by a nonzero result below or by clearLotteryContent
		// once the prize step begins.
		setViewControlEnabled( false );													///< 各種ボタンをすべて無効にする
		// Read once here so the URL and any storage-space error message use the same storage.
		final StorageData ReceiptStorageData = this.getReceiptStorage();
		int continendId = 0;
		
		if ( isAutoPlay )
		{
			// Buff auto-plays send the fixed id 99 in place of a continent index, so only normal
			// plays read m_ContinentData.
			continendId = 99;
		}
		else
		{
			continendId = m_ContinentData.m_Index;
		}
		
		if ( !isAutoPlay )
		{
			// The omit flag is saved only when requested and not already set, so saveParam runs at
			// most once per change.
			if ( !SysData.m_bOmitDialogForFukubiki && isDisableDialog)
			{
				SysData.m_bOmitDialogForFukubiki = true;
				SysData.saveParam();
			}
		}

		// The skip toggle is read before the request, so a change made while waiting has no effect
		// on this play.
		final boolean isSkippable = ( (ToggleButton)findViewById( R.id.ToggleButtonSkip ) ).isChecked();
		String urlPlayParam = "/fukubiki/play2";
		
		if ( Def.DEV_MODE && 0 != m_DebugRichplay )
		{
			urlPlayParam = "/fukubiki/richplay";
		}
		
		// For example, continent 3, ticket storage id 10 index 2 and receipt storage id 0 index 1
		// give "/fukubiki/play2/3/10/2/0/1".
		String url = urlPlayParam + "/" + continendId + "/"
				+ m_TicketStorageData.m_StorageId + "/" + m_TicketStorageData.m_StorageIndex + "/"
				+ ReceiptStorageData.m_StorageId + "/" + ReceiptStorageData.m_StorageIndex;
		
		if ( m_Api != null )
		{
			m_Api.getHttps( url, false, new OnApiJsonResult() {
				@Override
                public boolean onResult( int result, JSONObject json ) throws JSONException
				{
					switch ( result)
					{
					case 0:///< APIが正常に終了
						int chanceFlag	= json.optInt( "chanceFlag" );		///< チャンスフラグ
						int rankNo		= json.optInt( "rankNo" );
						// With a debug rank, the fakes become rank+2 and rank+1, capped at 10 and
						// 9, and 0 once the rank is too high. Rank 4 gives fake1st 6 and fake2nd
						// 5; rank 8 gives 10 and 0; rank 9 gives 0 and 0.
						int fake1st 	= Def.DEV_MODE && m_DebugRank > 0 ? ( m_DebugRank < 9 ? Math.min( m_DebugRank + 2, 10 ) : 0 ) : json.optInt( "fake1st" );///< 偽装1位
						int fake2nd 	= Def.DEV_MODE && m_DebugRank > 0 ? ( m_DebugRank < 8 ? Math.min( m_DebugRank + 1, 9 ) : 0 ) : json.optInt( "fake2nd" );///< 偽装2位
						String prizeTitle			= json.optString( "prizeTitle" );
						// getJSONArray throws JSONException when the key is missing, which
						// onResult declares rather than catches.
						JSONArray fukubikiItemList 	= json.getJSONArray("playFukubikiValueList");
						
						boolean canGetSPFukubiki = json.optBoolean( "canGetSPFukubiki" );
						int spTicketCount = json.optInt( "spTicketCount" );
						boolean isHappyShared = json.optBoolean( "isHappyShared" );
						
						int debugFakeDualScene = Def.DEV_MODE && m_DebugFake > 0 ? m_DebugFake : 0;
						
						// Cleared before parsing so that a play without happy share never keeps
						// the friends from an earlier play.
						m_HappyShareList.clear();
						
						if ( isHappyShared )
						{
							if ( isHappyShared && json.has( "happyShareList" ) )
							{
								JSONArray happyList = json.getJSONArray( "happyShareList" );
								
								for ( int i = 0; i < happyList.length(); ++ i )
								{
									JSONObject jObj = happyList.getJSONObject( i );
									HappyShareMember member = new HappyShareMember();
									
									member.setHappyShareData( jObj );
									
									m_HappyShareList.add( member );
								}
							}
						}
						
						// The receipt storage is re-read from the view and given the name the
						// server reports, so later prize dialogs and error texts show that name.
						m_SpTicketStorageName = json.optString( "storageNameForSPTicket" );
						m_ReceiptStorageData = getReceiptStorage();
						m_ReceiptStorageData.m_StorageName = json.optString( "storageName" );
						
						// Stores the result state and either starts the animation or, for a
						// skipped high rank, goes straight to prize selection.
						setupLotteryAnimation( chanceFlag, fake1st, fake2nd, rankNo, prizeTitle, fukubikiItemList, isAutoPlay, isSkippable, debugFakeDualScene, canGetSPFukubiki, spTicketCount, isHappyShared );
						///< 購入情報を保存
						GlobalData.inst().setPurchaseJson( json );						
						// The header is refreshed after the purchase JSON is stored, so it
						// reflects this play.
						updateHeader();
						break;
					// Storage-space errors: the message is filled with the receipt storage name
					// and the space text built from storageDataValueList.
					case 4013:
					case 7004:
						String spaceString = Lottery.getNecessarySpaceText( LotteryActivity.this, json, "storageDataValueList" );
						ErrorDialog.setActivityName( "LotteryStart" );
						ErrorDialog.setText( String.format( ErrorDialog.getText( LotteryActivity.this, result ), ReceiptStorageData.m_StorageName, spaceString ) );
						break;
					case 11001:
						final int fukubikiCost = cost;
						LotteryActivity con = LotteryActivity.this;
						RoxanneDialog.showShortageGem( con, String.format( ErrorDialog.getText( con, result ), fukubikiCost ) );
						// A gem shortage returns false after showing its own dialog and re-enables
						// the buttons, as any other nonzero result does below.
						setViewControlEnabled( true );
						return false;
					}
					
					// Every nonzero result other than 11001 reaches here, and onResult returns
					// true.
					if ( result != 0 )
					{
						setViewControlEnabled( true );	///< エラーの場合はボタンを有効に
					}
					
					return true;
				}
			});
		}
	}
	
	/***
	 * 賞品受け取りの完了
	 */
	private void finalizeGetPrize()
	{
		// After a prize is claimed, the list scrolls once layout has run and the status is
		// re-fetched with isFirst false, which keeps the current ticket storage and updates its
		// counts.
		ScrollView scrollView = (ScrollView)findViewById( R.id.PullToRefreshView );
		
		if ( scrollView != null )
		{
			final ScrollView view = scrollView;
			
			// Posted so that the scroll runs after the view has been laid out.
			scrollView.post( new Runnable() {
				@Override
				public void run()
				{
					view.fullScroll( ActivityBasea.U );
				}
			} );
		}
		
		updateStatus( false );
	}
	
	/***
	 * ハッピーシェアのフレンド選択へ
	 */
	private void gotoHappyShere()
	{
		// The friend screen's OK result comes back as REQUEST_CODE_HAPPYSHRE, and onActivityResult
		// then calls finalizeGetPrize.
		Intent intent = new Intent( this, LotterySendFriendActivity.class );
		
		intent.putExtra( "happyShareList", m_HappyShareList );
		startActivityForResult( intent, REQUEST_CODE_HAPPYSHRE );
	}
	
	private void onClickSelectablePrize( JSONArray prize, int rankno )
	{
		// A true return from setClicked, or buttons disabled during a play, drops the tap.
		if ( setClicked( true ) || !m_ButtonEnabled )
		{
			//連打防止
		}
		else
		{
			String jsonStr = "";
			if ( prize != null )
			{
				jsonStr = prize.toString();
			}
			
			// Opens in confirm mode to show the selectable prizes; the CHECK_PRIZE result does
			// nothing beyond updateDecideButton.
			Intent intent = new Intent( this, LotteryGetPrizeActivity.class );
			intent.putExtra( "prizelist", jsonStr );
			intent.putExtra( "rankname", Lottery.getRankName( rankno ) );
			intent.putExtra( "mode", "confirm" );
			intent.putExtra( "cangetspf", m_CanGetSPFukubiki );
			intent.putExtra( "spticketStorageName", m_SpTicketStorageName );
			intent.putExtra( "spticketcount", m_SpTicketCount );
			
			startActivityForResult( intent, REQUEST_CODE_CHECK_PRIZE );
		}
	}
	
	/***
	 * 賞品受け取り後の処理
	 */
	private void onGetPrize()
	{
		// Three outcomes: SP eligible with tickets leads to happy share guidance, SP eligible with
		// zero tickets shows a message before finishing, and not eligible finishes at once.
		if ( m_CanGetSPFukubiki )
		{
			if ( m_SpTicketCount > 0 )
			{
				onHappyShare();
			}
			else
			{
				new RoxanneDialog.Builder( LotteryActivity.this )
				.setMessage( R.string.lottery132 )
				.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						finalizeGetPrize();
					}
				})
				.show();
			}
		}
		else
		{
			finalizeGetPrize();
		}
	}
	
	/***
	 * 福引の結果を受け取る（選択制確認アニメーション or 即受取アニメーション）へ
	 */
	private void onGotoPrizeSelect( boolean isSkippable, String prizeTitle )
	{
		// Clears the overlay and re-enables the buttons, while setClicked(true) keeps further taps
		// out while the next screen or dialog opens.
		clearLotteryContent();						///< アニメーションコンテンツは退避する
		setBackButtonEnabled( true );				///< 戦利品確認のモーダルを出すのでバックキーのみ有効に
		// Cleared so that onPause and onResume don't run prize selection a second time for this
		// play.
		m_SkippableSection = false;
		setClicked( true );							///< 画面遷移するのでタッチ操作をさせない
		
		if ( isSkippable )
		{
			// The chime plays only in normal ringer mode; a failed create leaves the player null
			// and nothing plays.
			AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
			
			if ( null != audioManager
			&&  AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode() )
			{
				try
				{
					m_SkipSoundPlayer = MediaPlayer.create( this, R.raw.se_15_9 );
					
					if ( null != m_SkipSoundPlayer )
					{
						m_SkipSoundPlayer.start();
					}
				}
				catch ( IllegalStateException e )
				{
					e.printStackTrace();
				}
			}
		}
				
		// Several entries mean the player chooses a prize in LotteryGetPrizeActivity; a single
		// entry is claimed straight from a dialog.
		final String jsonStr = ( m_PrizeList != null ) ? m_PrizeList.toString() : "";
		boolean isManySelectable = ( m_PrizeList != null ) ? ( ( m_PrizeList.length() > 1 ) ? true : false ) : false;
		
		if ( isManySelectable )
		{
			///< 選択制賞品の取得シーンを挟む場合
			if ( isSkippable )
			{
				String rankName = Lottery.getRankName( m_PrizeRank );
				
				( new GetPrizeDialog( LotteryActivity.this,
						rankName,
						getString( R.string.lottery106, rankName, prizeTitle ),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								startGetPrizeActivity( jsonStr );
							}
						} ) ).show();
			}
			else
			{
				startGetPrizeActivity( jsonStr );
			}
		}
		else
		{
			///< 選択制賞品の取得シーンを挟まない場合、即時ダイアログで展開
			try
			{
				// A null m_PrizeList throws NullPointerException here, which shows the no-data
				// dialog below. An empty array throws JSONException instead, which is only logged.
				JSONObject json = m_PrizeList.getJSONObject(0);
				int index				= json.optInt( "index" );
				String itemName			= json.optString( "itemName" );		///< アイテム名
				String iconUrl			= json.optString( "iconUrl" );		///< アイコンURL
				int stackCount			= json.optInt( "stackCount" );		///< 積層数
				// Prize name built from item name and stack count, for example a stack of 3 of one
				// item.
				String giftItemName		= Lottery.getPrizeName( itemName, stackCount );
				
				///< 賞品の取得処理
				StorageData ticketStorage 	= m_TicketStorageData;
				StorageData receiptStorage 	= m_ReceiptStorageData;
				
				final String storageName = m_ReceiptStorageData.m_StorageName;
				final String prizeName = giftItemName;
				// For example, ticket storage 10/2, receipt storage 0/1 and prize index 5 give
				// "/fukubiki/giftitem2/10/2/0/1/5".
				final String url = "/fukubiki/giftitem2/" + ticketStorage.m_StorageId + "/" + ticketStorage.m_StorageIndex + "/"
										+ receiptStorage.m_StorageId + "/" + receiptStorage.m_StorageIndex + "/"
										+ index;
				
				DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// A successful claim continues in onGetPrize; storage-space errors format
						// their text with storage name, prize name and needed space.
						m_Api.getHttps( url, false, new OnApiJsonResult()
						{
							@Override
							public boolean onResult( int result, JSONObject json )
							{
								switch ( result )
								{
								case 0:
									onGetPrize();
									break;
									
								case 4013:
								case 7004:
									String spaceString = Lottery.getNecessarySpaceText( LotteryActivity.this, json, "storageDataValueList" );
									ErrorDialog.setText( String.format( ErrorDialog.getText( LotteryActivity.this, result ), storageName, prizeName, spaceString ) );
									break;
								}
								
								return true;
							}
						});
					}
				};
				
				// The SP dialog is used only when an SP ticket can be won and at least one is
				// counted; otherwise the plain prize dialog gets the SP flag.
				if ( m_CanGetSPFukubiki && m_SpTicketCount > 0 )
				{
					( new GetSpLotteryDialog( LotteryActivity.this,
							iconUrl,
							Lottery.getRankName( m_PrizeRank ),
							prizeName,
							storageName,
							m_SpTicketStorageName,
							m_SpTicketCount,
							onConfirm ) ).show();
				}
				else
				{
					new GetPrizeDialog( LotteryActivity.this,
							iconUrl,			///< アイコンURL
							Lottery.getRankName( m_PrizeRank ),
							prizeName,
							storageName,
							m_CanGetSPFukubiki,
							onConfirm ).show();
				}
			}
			catch ( NullPointerException e )
			{
				new RoxanneDialog.Builder( this )
				.setMessage( getString( R.string.no_data ) )
				.setEmotion( RoxanneDialog.Emotion.SAD )
				.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// FLAG_ACTIVITY_CLEAR_TOP returns to an existing menu instance and removes
						// the activities above it.
						Intent intent = new Intent( LotteryActivity.this, MenuActivity.class );
						intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );	///< トップ以外は破棄
						startActivityForResult( intent, 0 );
					}
				} ).show();
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * ハッピーシェアの案内
	 */
	private void onHappyShare()
	{
		String message = "";
		// Picks one of two messages by m_IsHappyShared. Shared plays then show a second dialog and
		// open friend selection; other plays finish the claim at once.
		if ( m_IsHappyShared )
		{
			message = getString( R.string.lottery127 );
		}
		else
		{
			message = getString( R.string.lottery129 );
		}
		
		new RoxanneDialog.Builder( LotteryActivity.this )
		.setMessage( message )
		.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id )
			{
				if ( m_IsHappyShared )
				{
					new RoxanneDialog.Builder( LotteryActivity.this )
					.setMessage( R.string.lottery128 )
					.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int id )
						{
							gotoHappyShere();
						}
					})
					.show();
				}
				else
				{
					finalizeGetPrize();
				}
			}
		})
		.show();
	}
	
	/***
	 * 福引アニメーション中及びアニメーション終了後のボタンコントロール
	 */
	private void setViewControlEnabled( boolean isEnabled )
	{
		// Also switches the slide menu, so no navigation can start while a play is running.
		m_ButtonEnabled = isEnabled;
		
		setSlideMenuEnabled( isEnabled );
	}
	
	/***
	 * 福引描画初期化
	 */
	private void setupLotteryAnimation( int chanceFlag, int fake1st, int fake2nd, int rankNo, String prizeTitle, JSONArray fukubikiItemList, boolean isAutoPlay, boolean isSkippable, final int debugFakeDualScene, boolean canGetSPFukubiki, int spTicketCount, final boolean isHappyShared )
	{
		// Back stays disabled until onGotoPrizeSelect turns it on again.
		setBackButtonEnabled( false );	///< 意図しないバックキーの発動防止
		// Keeps the original auto-play flag for the buff image, since isAutoPlay can be forced to
		// true below.
		final boolean isFukubikiBuff = isAutoPlay;	///< 自動再生指定（バフ表示用）
		
		// These fields are read later by onGotoPrizeSelect, onGetPrize and the sound setup, after
		// this method has returned.
		m_PrizeRank = rankNo;
		m_PrizeList = fukubikiItemList;
		m_CanGetSPFukubiki = canGetSPFukubiki;
		m_SpTicketCount = spTicketCount;
		m_IsHappyShared = isHappyShared;
		
		// Frees any chime still held from an earlier skipped play.
		stopSkipSound();	///< サウンド後処理
		
		///< スキップは当選結果が5以降の場合のみ。それ以外は自動再生にする
		if ( isSkippable )
		{
			// Skipping applies only to ranks above 4. For example, rankNo 6 goes straight to prize
			// selection, while rankNo 3 turns skip off and forces auto-play.
			if ( ( 4 < rankNo ) )
			{
				onGotoPrizeSelect( isSkippable, prizeTitle );
				return;
			}
			else
			{
				isSkippable = false;
				isAutoPlay = true;
			}
		}
		
		// Set only after the early return, so a skipped play leaves it false and onPause/onResume
		// take no action.
		m_SkippableSection = true;
        final FrameLayout lotteryView = (FrameLayout)findViewById( R.id.LotteryView );
        // Half-transparent black overlay.
        lotteryView.setBackgroundColor( 0x80000000 );
        lotteryView.setVisibility( View.VISIBLE );
       
        lotteryView.setOnTouchListener( new View.OnTouchListener()
        {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				return true;	///< 背面にタッチを通さない
			}
		} );
        
        final FrameLayout touchView = (FrameLayout)findViewById( R.id.TouchView );
        final GLSurfaceView glView = new GLSurfaceView( this );
        final GLSurfaceView glView2 = new GLSurfaceView( this );
        final VideoView videoView = new VideoView( this );
        /* 画面サイズを取得 */
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();		
		// Square side: the shorter screen edge capped at 512, minus 40. A 1080x1920 screen gives
		// 472; a 400x800 screen gives 360.
		final int disp_size = Math.min(	Math.min( display.getWidth(), display.getHeight() ),
									512 ) - 20 - 20;	
		final LinearLayout contents = (LinearLayout)findViewById( R.id.ContentsView );
		
		// Mutes the video unless the ringer is normal, and sets the flag the swipe listener waits
		// for.
		videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared( MediaPlayer mp )
			{
				AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
				
				if ( AudioManager.RINGER_MODE_NORMAL != audioManager.getRingerMode() )
				{
					mp.setVolume( 0, 0 );	///< マナーモード時は無音で再生
				}
				
				m_VideoPrepared = true;
			}
		} );
		
		videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion( MediaPlayer mp )
			{
				// Completion and error both go to startBallDropAnimation, which runs only once per
				// video.
				startBallDropAnimation( contents, glView, videoView, mp );
			}
		} );
		
		videoView.setOnErrorListener( new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError( MediaPlayer mp, int what, int extra )
			{
				// The listener is removed first, so a second error from this player is not handled
				// again.
				mp.setOnErrorListener( null );
				
				startBallDropAnimation( contents, glView, videoView, mp );
				
				return true;	///< エラーメッセージを出さない
			}
		} );
		
		// Points the video view at the bundled raw video resource.
		Uri uri = Uri.parse( "android.resource://" + getPackageName() + "/" + R.raw.normal_gara );
		videoView.setVideoURI( uri );
		contents.addView( videoView );
		
		///< 再生開始までは動画ビューの高さを最小にしておく
		if ( null != videoView.getLayoutParams() )
		{
			// Height 1 keeps the video out of sight until startGaraponAnimation gives it full
			// size.
			videoView.getLayoutParams().height = 1;
		}
		
		///< アニメを足していく
		final ArrayList<SceneData> sceneList = new ArrayList<SceneData>();
		
        ///< 福引アニメーションの案内パート
        SceneData scene = null;
        // The guide scene loops until startGaraponAnimation calls nextScene.
        scene = new lottery_guide( this );
        scene.m_Loop = true;
        sceneList.add( scene );
        
    	// Balls drop in order: fake1st, fake2nd, then the real rank. For example, fake1st 6,
    	// fake2nd 0 and rankNo 3 give [6, 3], so two drops are shown.
    	ArrayList<Integer> rankList = new ArrayList<Integer>();
        
        if ( fake1st > 0 )
        {
        	rankList.add( fake1st );
        }
        
        if ( fake2nd > 0 )
        {
        	rankList.add( fake2nd );
        }
        	
    	rankList.add( rankNo );
    	
    	///< シーンの設定
    	int guideScene = rankList.size();
    	
    	for ( int i = 0; i < guideScene; i ++ )
    	{
    		boolean isFirst = ( i == 0 ) ? true : false;
    		boolean isLast = ( i == guideScene - 1 ) ? true : false;
    		int ballid = 0;
    		int rankid = 0;
    		int rank = rankList.get( i );
    		// Ranks move to zero-based. rankNo 1 uses the special ball and rank images, and rankNo
    		// 4 uses "ball_3" and "rank_3". getIdentifier returns 0 when no drawable matches.
    		rank -= 1;
    		
	        if ( 0 == rank )  ///< 0: 特別シーン
	        {
	        	ballid = R.drawable.ball_special;
	        }
	        else	          ///< 1 ~ 9: 等級球
	        {
	        	ballid = getResources().getIdentifier( "ball_" + rank, "drawable", getPackageName() );
	        }

	        ///< ランク画像指定を追加
	        if ( 0 == rank )  ///< 0: 特別シーン
	        {
	        	rankid = R.drawable.rank_special;
	        }
	        else	          ///< 1 ~ 9: 等級球
	        {
	        	rankid = getResources().getIdentifier( "rank_" + rank, "drawable", getPackageName() );
	        }	        	        	
	        
        	///< 最初以外はガラガラムーブ
	        if ( false == isFirst ) 
	        {
	        	///< ガラガラムーブを開始
	            sceneList.add( new lottery_gara( this ) );	        	
	        }
	        
	        ///< 玉の落下開始
            scene = new lottery_drop( this );
        	scene.m_BallResourceId = ballid;
            sceneList.add( scene );
            	            	            
            scene = null;
            // The last drop shows its rank: zero-based 0 uses lottery_rank_s, 1 and 2 use
            // lottery_rank_s12, and higher ranks use lottery_rank. Earlier drops get a change
            // scene instead.
            if ( isLast ) ///< 最後のシーンはランク表示のシーンにする
            {
            	if ( rank == 0 )
            	{
            		scene = new lottery_rank_s( this );
            	}
            	else
            	{
            		if ( rank < 3 )
            		{
                		scene = new lottery_rank_s12( this );
            		}
            		else
            		{
                		scene = new lottery_rank( this );
            		}
            	}
            }
            else
            {
            	if ( debugFakeDualScene > 0 )
            	{
            		if ( debugFakeDualScene == 1 )
            		{
		                scene = new lottery_change( this );
            		}
            		
            		if ( debugFakeDualScene == 2 )
            		{
		                scene = new lottery_change01( this );
            		}
            		
            		if ( debugFakeDualScene == 3 )
            		{
		                scene = new lottery_change02( this );
            		}
            	}
            	else
            	{
	        		// A new Random is drawn for each non-final drop: below 0.40 gives
	        		// lottery_change, 0.40 to 0.60 gives lottery_change01, and the rest gives
	        		// lottery_change02.
	        		float change = new Random().nextFloat();
	        		
	        		if ( change < 0.40f )			///< 4割
	        		{
		                scene = new lottery_change( this );
	        		}
	        		else if ( change < 0.60f )		///< 2割
	        		{
		                scene = new lottery_change01( this );
	        		}
	        		else
	        		{
		                scene = new lottery_change02( this );
	        		}
            	}
            }
            
    		scene.m_BallResourceId = ballid;
    		scene.m_RankResourceId = rankid;
			
            sceneList.add( scene );
    	}
    	
        ///< サウンドの設定
		for ( SceneData s : sceneList )
		{
			for ( SoundTiming soundTiming : s.m_SoundTimings )
			{
				if ( soundTiming.resId == -2 )
				{
					///< ボイスファイルを設定
					soundTiming.resId = rankVoiceSource[ m_PrizeRank - 1 ];
				}
				else if ( soundTiming.resId == -1 )
				{
					///< 効果音ファイルを設定
					soundTiming.resId = rankSource[ m_PrizeRank - 1 ];
					
					try
					{
						soundTiming.player = MediaPlayer.create( this, soundTiming.resId );
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					
					continue;	///< プレイヤーの場合はスキップ
				}
				
				///< サウンド登録
			    soundTiming.id = s.m_SoundPool.load( this, soundTiming.resId, 0 );
			}
		}
		
    	///< OpenGL開始(最後にセットするのを忘れずに!!)
    	final boolean isProductionSkip = isSkippable;
    	
        m_GLLotteryRenderer = new GLLotteryRenderer( this, sceneList );
        m_GLLotteryRenderer.setOnSequenceFinishedListener( new GLLotteryRenderer.OnSequenceFinishedListener() {
			@Override
			public void onSequenceFinished()
			{
				// After the sequence ends, the first tap releases every player and pool, removes
				// itself and posts the next step.
				touchView.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						for ( SceneData s : sceneList )
						{
							for ( SoundTiming soundTiming : s.m_SoundTimings )
							{
								if ( soundTiming.player != null )
								{
									try
			                        {
										soundTiming.player.stop();
			                        }
									catch (IllegalStateException e)
			                        {
										e.printStackTrace();
			                        }
									// reset and release still run when stop throws, so the player
									// is always freed and nulled.
									soundTiming.player.reset();
									soundTiming.player.release();
									soundTiming.player = null;
								}
							}
							
							if ( s.m_SoundPool != null )
							{
								s.m_SoundPool.release();
								s.m_SoundPool = null;
			                }
						}
						
						touchView.setOnClickListener( null );
						
						m_Handler.post( new Runnable() {
							@Override
							public void run()
							{
								// The SP ticket animation runs first when one can be won; its own
								// tap handler then leads to prize selection.
								if ( canGetSPFukubiki && spTicketCount > 0 )
								{
									startSpLotteryAnimation( glView, glView2, disp_size );
								}
								else
								{
									onGotoPrizeSelect( isProductionSkip, prizeTitle );
								}
							}
						});
	    				
					}
				});
				
				m_Handler.post( new Runnable()
				{
					@Override
					public void run()
					{
						// Posted to the activity's thread because the views are changed here.
						findViewById( R.id.MessageView ).setVisibility( View.VISIBLE );
						( (TextView)findViewById( R.id.TextViewLotteryMessage ) ).setText( getString( R.string.lottery068, Lottery.getRankName( m_PrizeRank ), prizeTitle ) );
					}
				} );
			}
		} );
        // GLSurfaceView accepts setRenderer only once, so each surface view gets its own renderer.
        glView.setRenderer( m_GLLotteryRenderer );

        ///< SP福引チケット用のアニメーションレンダラーの作成
        if ( canGetSPFukubiki && spTicketCount > 0 )
        {
	        // The SP scenes load their sounds directly; the -1 and -2 placeholders are resolved
	        // only for the main scene list.
	        final ArrayList<SceneData> scenes2 = new ArrayList<SceneData>();
	        
	        ///< ガラガラアニメーション
	        scenes2.add( new lottery_gara( this ) );
	        
	        ///< チケットゲットアニメーション
	        scenes2.add( new lottery_sp_ticket_get( this ) );
	        
	        for ( SceneData s2 : scenes2 )
	        {
				for ( SoundTiming soundTiming : s2.m_SoundTimings )
				{
					///< サウンド登録
				    soundTiming.id = s2.m_SoundPool.load( this, soundTiming.resId, 0 );
				}
	        }
	        
	        m_GLLotteryRenderer2 = new GLLotteryRenderer( this, scenes2 );
	        m_GLLotteryRenderer2.setOnSequenceFinishedListener( new GLLotteryRenderer.OnSequenceFinishedListener() {
				@Override
				public void onSequenceFinished()
				{
					touchView.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							for ( SceneData s : scenes2 )
							{
								for ( SoundTiming soundTiming : s.m_SoundTimings )
								{
									if ( soundTiming.player != null )
									{
										try
				                        {
				                            soundTiming.player.stop();
				                        }
										catch (IllegalStateException e)
				                        {
				                            e.printStackTrace();
				                        }
										soundTiming.player.reset();
										soundTiming.player.release();
										soundTiming.player = null;
									}
								}
								
								if ( s.m_SoundPool != null )
								{
									s.m_SoundPool.release();
									s.m_SoundPool = null;
				                }
							}
							
							touchView.setOnClickListener( null );
							
							m_Handler.post( new Runnable() {
								@Override
								public void run()
								{
									onGotoPrizeSelect( isProductionSkip, prizeTitle );
								}
							});
		    				
						}
					});
					
					// The same pattern as the main renderer, but the message shows the SP ticket
					// count.
					m_Handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							findViewById( R.id.MessageView ).setVisibility( View.VISIBLE );
							
							String spTicketMessage = getString( R.string.lottery126, spTicketCount );
							( (TextView)findViewById( R.id.TextViewLotteryMessage ) ).setText( spTicketMessage );
						}
					} );
				}
			} );
	        glView2.setRenderer( m_GLLotteryRenderer2 );
        }
        
        
        // Touches are ignored until the video is prepared. A downward move of more than 35% of the
        // GL view height starts the video; with a height of 472 that limit is 165.2 pixels.
        touchView.setOnTouchListener( new View.OnTouchListener()
        {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if ( !m_VideoPrepared )
				{
					return false;	///< 動画の準備前はタッチを処理しない
				}
				
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					m_SlideBeginY = event.getY();	///< 開始位置を記録
				}
				
				if ( event.getAction() == MotionEvent.ACTION_MOVE )
				{
					float limit = ( ( (float)glView.getHeight() ) * 0.35f );
					
					if ( event.getY() - m_SlideBeginY > limit )	///< 一定幅移動したら
					{
						startGaraponAnimation( touchView, glView, videoView, disp_size, isFukubikiBuff );
						// startGaraponAnimation has already removed this listener, so the swipe
						// fires only once.
						return false;
					}
				}
				
				return true;
			}
		});
        
        // The GL view is a centered square of the computed side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( disp_size, disp_size );
        params.gravity = Gravity.CENTER;
        
		( (LinearLayout)findViewById( R.id.ContentsView ) ).addView( glView, params );

		findViewById( R.id.MessageView ).setVisibility( View.VISIBLE );
		( (TextView)findViewById( R.id.TextViewLotteryMessage ) ).setText( getString( R.string.lottery067 ) );
        // The buff image stays hidden until startGaraponAnimation shows it for auto-play.
        findViewById( R.id.imageView1 ).setVisibility( View.GONE );

		// Auto-play skips the guide loop and starts the video at once; otherwise the renderer
		// plays the looping guide scene.
		if ( isAutoPlay )
		{
			///< 自動再生の場合はすぐにガラポンを開始
			startGaraponAnimation( touchView, glView, videoView, disp_size, isFukubikiBuff );
		}
		else
		{
			m_GLLotteryRenderer.play();	
		}
	}
	
	/**
	 * Effect per prize rank, indexed by rank minus 1; ten entries cover ranks 1 to 10.
	 */
	private final int[] rankSource = new int[]
	{
		R.raw.se_06_0,
		R.raw.se_07_1,
		R.raw.se_08_2,
		R.raw.se_09_3,
		R.raw.se_10_4,
		R.raw.se_11_5,
		R.raw.se_12_6,
		R.raw.se_13_7,
		R.raw.se_14_8,
		R.raw.se_15_9,
	};

	/**
	 * @brief ムービーの再生完了
	 */
	private void startBallDropAnimation( final LinearLayout contents, final GLSurfaceView glView, final VideoView videoView, final MediaPlayer mediaPlayer )
	{
		// Both the completion and the error callback can arrive, so the flag lets only the first
		// one through.
		if ( m_VideoCompletion )
		{
			return;
		}
		
		m_VideoCompletion = true;
		
		m_Handler.post( new Runnable() {
			public void run()
			{
				contents.removeView( videoView );
				
				if ( mediaPlayer != null )
				{
					// The player passed by the callback is released once the video view has been
					// removed.
					mediaPlayer.release();	///< ここでmediaPlayerを解放
				}
				
				glView.setVisibility( View.VISIBLE );
				// Resumes the renderer, which startGaraponAnimation already moved past the guide
				// scene.
				m_GLLotteryRenderer.play();	
			}
		} );
	}
	
	/**
	 * Voice per prize rank, indexed by rank minus 1; it must have as many entries as rankSource.
	 */
	private final int[] rankVoiceSource = new int[]
    {
		R.raw.tokutou,
		R.raw._1tou,
		R.raw._1tou,
		R.raw._3kara6tou,
		R.raw._3kara6tou,
		R.raw._3kara6tou,
		R.raw._3kara6tou,
		R.raw._7kara9tou,
		R.raw._7kara9tou,
		R.raw._7kara9tou,
    };

	/**
	 * @brief ガラポンアニメーション開始
	 */
	private void startGaraponAnimation( FrameLayout touchView, GLSurfaceView glView, VideoView videoView, int disp_size, boolean fukubikiBuff )
	{
		// The swipe listener is removed first, so repeated moves cannot start the video twice.
		touchView.setOnTouchListener( null );
		// The scene is advanced before pausing, so play() resumes at the first drop when the video
		// ends.
		m_GLLotteryRenderer.nextScene();	///< 次のシーンに進める
		m_GLLotteryRenderer.pause();		///< 動画再生中は一時停止
		glView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		findViewById( R.id.imageView1 ).setVisibility( fukubikiBuff == true ? View.VISIBLE : View.GONE );
		// Cleared for this video so that startBallDropAnimation will run.
		m_VideoCompletion = false;
		videoView.start();
		
		if ( null != videoView.getLayoutParams() )
		{
    		// Gives the video the same square as the GL view, replacing the height of 1 set during
    		// setup.
    		videoView.getLayoutParams().width  = disp_size;
    		videoView.getLayoutParams().height = disp_size;
		}
		
		findViewById( R.id.MessageView ).setVisibility( View.INVISIBLE );
	}
	
	/***
	 * 福引結果選択ページ呼び出し
	 */
	private void startGetPrizeActivity( String jsonStr )
	{
		// Unlike the confirm mode used for browsing, this passes both storages so the next screen
		// can claim the chosen prize. Its OK result leads to onGetPrize.
		Intent intent = new Intent( this, LotteryGetPrizeActivity.class );
		intent.putExtra( "prizelist", jsonStr );
		intent.putExtra( "ticketStorage", m_TicketStorageData );
		intent.putExtra( "prizeStorage", m_ReceiptStorageData );
		intent.putExtra( "rankname", Lottery.getRankName( m_PrizeRank ) );
		intent.putExtra( "cangetspf", m_CanGetSPFukubiki );
		intent.putExtra( "spticketStorageName", m_SpTicketStorageName );
		intent.putExtra( "spticketcount", m_SpTicketCount );
		
		startActivityForResult( intent, REQUEST_CODE_GET_PRIZE );
	}
	
	private void startSpLotteryAnimation( GLSurfaceView glView, GLSurfaceView glView2, int disp_size )
	{
        ///< 表示切替
        LinearLayout contents = (LinearLayout)findViewById( R.id.ContentsView );
        
        // Swaps the board view for the SP ticket view in the same square slot.
        contents.removeView( glView );		///< 福引ボード
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( disp_size, disp_size );
        params.gravity = ActivityBasea.N;
        
        contents.addView( glView2, params );	///< SP福引チケット登場
        
		// Advances and starts the second renderer, as is done for the main one.
		m_GLLotteryRenderer2.nextScene();
		m_GLLotteryRenderer2.play();
		
		( (TextView)findViewById( R.id.TextViewLotteryMessage ) ).setText( R.string.lottery133 );
	}
	
	private void stopSkipSound()
	{
		// サウンド後処理
        if ( m_SkipSoundPlayer != null )
        {
			// The player is stopped, reset and released, then nulled so a second call does
			// nothing.
			m_SkipSoundPlayer.stop();
			m_SkipSoundPlayer.reset();
			m_SkipSoundPlayer.release();
			m_SkipSoundPlayer = null;
		}
	}
	
	private void updateDecideButton()
	{
		// Enabled only when a continent, a receipt storage and a ticket storage are all set and
		// the ticket counts reach either threshold.
		boolean isEnable = true;
		
		if ( null == m_ContinentData )
		{
			isEnable = false;
		}
		
		if ( null == getReceiptStorage() )
		{
			isEnable = false;
		}
		
		if ( null == m_TicketStorageData )
		{
			isEnable = false;
		}
		
		if ( m_TicketCount < AVAILABLE_TICKET_COUNT && m_SubTicketCount < AVAILABLE_SUB_TICKET_COUNT )
		{
			isEnable = false;
		}
		
		// Only one of the two buttons is visible. The gem button shows the current fukubiki rate;
		// the free button shows the remaining free count and takes the same enabled state.
		if ( !m_IsLotteryFree )
		{
			FlowerButtonWithFree free = ( (FlowerButtonWithFree)findViewById( R.id.ButtonDecideFree ) );
			if ( null != free )
			{
				free.setVisibility( View.GONE );
			}
			
			FlowerButtonWithGem gem = ( (FlowerButtonWithGem)findViewById( R.id.ButtonDecide ) );
			if ( null != gem )
			{
				gem.setConsumeGemText( GlobalData.inst().getConsumeRate( "fukubiki" ) );
				gem.setEnabled( isEnable );
				gem.setVisibility( View.VISIBLE );
			}
		}
		else
		{
			FlowerButtonWithGem gem = ( (FlowerButtonWithGem)findViewById( R.id.ButtonDecide ) );
			if ( null != gem )
			{
				gem.setVisibility( View.GONE );
			}
			
			FlowerButtonWithFree free = ( (FlowerButtonWithFree)findViewById( R.id.ButtonDecideFree ) );
			if ( null != free )
			{
				free.setFreeCountText( m_FreeCount );
				free.setEnabled( isEnable );
				free.setVisibility( View.VISIBLE );
			}
		}
	}
	
	/**
	 * isFirst true picks a storage from the list: the one matching the saved storage, or else the
	 * last entry with id 0 and index 0. It passes that storage, or null, to setTicketStorage.
	 * isFirst false only refreshes the entry equal to the current storage.
	 */
	private void updateStatus( final boolean isFirst )
	{
		if ( m_Api != null )
		{
			// 福引券リストの情報取得
			m_Api.getHttps( "/fukubiki/ticketlist/", false, new OnApiJsonResult() {
				@Override
				public boolean onResult( int result, JSONObject json )
				{
					switch ( result )
					{
					case 0:
						if ( isFirst )
						{
							StorageData beforeStorage = Sys.loadStorageDataPrv( Def.SaveStorageType.CONSUME_LOTTERY_TICKET );
							LotteryStorageData ticketStorage = null;
							
							try
							{
								// 福引券リスト(ListValue)
								if ( json.has( "myFukubikiTicketListValue") )
								{
									updateLotteryFree( json );
									
									// 福引券リスト(JSONArray)
									JSONArray array = json.getJSONArray( "myFukubikiTicketListValue" );
									
									for ( int i = 0; i < array.length(); i++ )
									{
										JSONObject object = array.getJSONObject( i );
										LotteryStorageData storageData = new LotteryStorageData();
										storageData.setData( object );
										
										// The first match wins and stops the scan, so a later 0/0
										// entry cannot replace it.
										if ( storageData.isEqual( beforeStorage ) )
										{
											ticketStorage = storageData;
											break;
										}
										else if ( 0 == storageData.m_StorageId && 0 == storageData.m_StorageIndex )
										{
											// 該当する福引券が見つからない場合に備えて保持
											ticketStorage = storageData;
										}
									}
								}
							}
							catch ( Exception e )
							{
								e.printStackTrace();
							}
							// Called even when nothing matched, which shows zero counts and saves
							// null.
							setTicketStorage( ticketStorage );
						}
						else
						{
							try
							{
								// 福引券リスト(ListValue)
								if ( json.has( "myFukubikiTicketListValue") )
								{
									updateLotteryFree( json );
									// 福引券リスト(JSONArray)
									JSONArray array = json.getJSONArray( "myFukubikiTicketListValue" );
									
									for ( int i = 0; i < array.length(); i++ )
									{
										JSONObject object = array.getJSONObject( i );
										LotteryStorageData storageData = new LotteryStorageData();
										storageData.setData( object );
										
										if ( m_TicketStorageData.isEqual( storageData ) )
										{
											setTicketStorage( storageData );
											break;
										}
									}
								}
							}
							catch ( Exception e )
							{
								e.printStackTrace();
							}
						}
						
						// An active buff is announced and then played automatically with cost 0.
						if ( json.optBoolean("isFukubikiBuff") )
						{
							new RoxanneDialog.Builder( LotteryActivity.this )
							.setMessage( R.string.lottery104 )
							.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
							{
								public void onClick( DialogInterface dialog, int id )
								{
									doLottery( 0, true ); //バフ中は自動アニメで福引実行
								}
							})
							.show();
						}
						
						break;
					}
					return true;
				}
			});
			
			// 受取先倉庫の情報取得
			Util.updateStorage( m_Api, getReceiptStorage(), new Util.OnFoundResultListener()
			{
				@Override
				public void onFoundResult( StorageData storageData )
				{
					setGiftStorage( storageData );
				}
			} );
		}
	}

	/**
	 * Free play is on only when remaingFreeCount is present and above 0; for example, 2 shows the
	 * free button with 2 and 0 shows the gem button. A missing key or a failed getInt resets all
	 * three fields.
	 */
	protected void updateLotteryFree( JSONObject json )
	{
		try
		{
			/* 福引無料対応 */
			if ( json.has( "remaingFreeCount" ) )
			{
				m_FreeCountMax = json.getInt( "maxFreeCount" );
				m_FreeCount = json.getInt( "remaingFreeCount" );
				
				if ( m_FreeCount > 0 )
				{
					m_IsLotteryFree = true;
				}
				else
				{
					m_IsLotteryFree = false;
				}
			}
			else
			{
				m_IsLotteryFree = false;
				m_FreeCount = 0;
				m_FreeCountMax = 0;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			
			m_IsLotteryFree = false;
			m_FreeCount = 0;
			m_FreeCountMax = 0;
		}
	}

	/**
	 * 受取先倉庫ビューから値を取得して返す
	 * 取れなかった場合はnullを返す
	 * @return 選択された倉庫
	 */
	protected StorageData getReceiptStorage()
	{
		// Returns null when the view isn't in the layout; otherwise it returns whatever the view
		// holds.
		StorageData result = null;
		
		final ReceiptStorageView view = (ReceiptStorageView)findViewById( R.id.ReceiptStorageView );
		
		if ( null != view )
		{
			result = view.getStorage();
		}
		
		return result;
	}
	

	public String getRichName( int richType )
	{
		assert( ( 1 <= richType && richType <= 2 ) );
		int rankNameResources[] = new int[] { R.string.lottery_rich_0, R.string.lottery_rich_1 };
		return getString( rankNameResources[richType ] );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		// Only RESULT_OK results are handled; cancelled screens change nothing.
		if ( resultCode == Activity.RESULT_OK )
		{
			Bundle extras = null;
			
			if ( data != null )
			{
				extras = data.getExtras();
			}
			
			switch ( requestCode )
			{
			case REQUEST_CODE_TICKET:
				if ( extras != null )
				{
					LotteryStorageData storageData = (LotteryStorageData)extras.getSerializable( "storage" );
					setTicketStorage( storageData );
				}
				break;
			case REQUEST_CODE_CONTINENT:
				if ( extras != null )
				{
					ContinentData continentData = (ContinentData)extras.getSerializable( "mainland" );
					setContinent( continentData );
				}
				break;
			case ReceiptStorageView.REQUEST_CODE_STORAGE:
				if ( extras != null )
				{
					StorageData selectedStorage = (StorageData)extras.getSerializable( "storage" );
					setGiftStorage( selectedStorage );
				}
				break;
			case REQUEST_CODE_GET_PRIZE:
				onGetPrize();
				break;
			case REQUEST_CODE_HAPPYSHRE:
				finalizeGetPrize();
				break;
			case REQUEST_CODE_CHECK_PRIZE:
				break;
			default:
				break;
			}
			
			// Each OK result refreshes the decide button, since any of the selections above can
			// change whether a play is allowed.
			updateDecideButton();
		}
	}
	
	public void onClickButtonHelp( View view )
	{
		( new CautionDialog( this, R.layout.activity_caution_lottery ) ).show();
	}
	
	public void onClickDecide( View view )
	{
		// Checks are made in this order: buff auto-play, too few tickets (error 13003), gem
		// shortage when not free, free confirm, saved omit setting, then the confirm dialog with a
		// check option.
		if ( setClicked( true ) || !m_ButtonEnabled )
		{
			///< 連打防止
		}
		else
		{
			// 福引券リストの情報取得
			m_Api.getHttps( "/fukubiki/ticketlist/", false, new OnApiJsonResult()
			{
				@Override
				public boolean onResult( int result, JSONObject json )
				{
					switch ( result )
					{
					case 0:
						if ( json.optBoolean("isFukubikiBuff") )
						{
							new RoxanneDialog.Builder( LotteryActivity.this )
								.setMessage( R.string.lottery104 )
								.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
								{
									public void onClick( DialogInterface dialog, int id )
									{
										doLottery( 0, true ); //バフ中は自動アニメで福引実行
									}
								})
								.show();
						}
						else
						{
							// Read before the checks so that the shortage message and the confirm
							// text show the same cost.
							final int cost =  GlobalData.inst().getConsumeRate( "fukubiki" );
							
							if ( m_TicketCount < AVAILABLE_TICKET_COUNT
							&&   m_SubTicketCount < AVAILABLE_SUB_TICKET_COUNT )
							{
								new ErrorDialog( LotteryActivity.this, 13003 ).show();
							}
							else if ( !m_IsLotteryFree
								  &&  !GlobalData.inst().isConsumeGem( cost ) )
							{
								LotteryActivity con = LotteryActivity.this;
								RoxanneDialog.showShortageGem( con, con.getString( R.string.lottery102, cost ) );
							}
							else if ( m_IsLotteryFree )
							{
								String message = getString( R.string.lottery150, m_FreeCount );
								
								new RoxanneDialog.Builder( LotteryActivity.this )
									.setMessage( message )
									.setPositiveButton( R.string.lottery056,
											new DialogInterface.OnClickListener()
											{
											@Override
											public void onClick( DialogInterface dialog, int id )
											{
												doLottery( cost, false );
											}
										} )
									.setNegativeButton( R.string.dialog_cancel, null )
									.show();
							}
							else if ( SysData.m_bOmitDialogForFukubiki )
							{
								doLottery( cost, false );
							}
							else
							{
								String onMessage = getString( R.string.lottery100, cost, AVAILABLE_SUB_TICKET_COUNT );
								
								( new RoxanneDialog.Builder( LotteryActivity.this )
									.setMessage( onMessage )
									.setPositiveButton( R.string.lottery056,
											new DialogInterface.OnClickListener()
											{
											@Override
											public void onClick( DialogInterface dialog, int id )
											{
												// A confirm with id 1 also saves the omit setting,
												// through the three-argument doLottery.
												if ( id == 1 )	///< チェックした時
												{
													doLottery( cost, false, true );
												}
												else
												{
													doLottery( cost, false );
												}
											}
										} ) )
										.setNegativeButton( R.string.dialog_cancel, null )
									.show();
							}
						}
						
						break;
					}
					return true;
				}
			});
		}
	}
	
	public void onClickSelectMainland( View view )
	{
		// The current continent is passed so the selection screen can show it; the pick returns
		// through REQUEST_CODE_CONTINENT.
		if ( setClicked( true ) || !m_ButtonEnabled )
		{
			// 何もしない
		}
		else
		{
			Intent intent;
			
			intent = new Intent( this, LotteryMainlandSelectActivity.class );
			intent.putExtra( "mode", "select" );
			intent.putExtra( "mainland", m_ContinentData );
			
			startActivityForResult( intent, REQUEST_CODE_CONTINENT );
		}
	}

	public void onClickSelectTicketStorage( View view )
	{
		// This handler checks only setClicked, not m_ButtonEnabled.
		if ( false == setClicked( true ) )
		{
			Intent intent = new Intent( this, LotteryStorageActivity.class );
			intent.putExtra( "storage", m_TicketStorageData );
			startActivityForResult( intent, REQUEST_CODE_TICKET );
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// When RebootCheck returns true, no layout is set and no state is loaded.
		if ( RebootCheck() )
		{
			// Empty.
		}
		else
		{
			setBackEnabled( true );
			setContentView( R.layout.activity_lottery );
			
			Util.updateGemInfo( this, null );
			
			// Only the saved ticket storage name is shown at first; counts and the matching
			// storage come later from updateStatus(true).
			StorageData beforeStorage = Sys.loadStorageDataPrv( Def.SaveStorageType.CONSUME_LOTTERY_TICKET );
			
			setTicketStorageName( beforeStorage );
			setGiftStorage( Sys.loadStorageDataPrv( Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE ) );
			setContinent( Sys.loadContinentDataPrv( Def.SaveContinentType.LOTTERY ) );
			
			// On first use the help dialog is shown, and the button update and status fetch wait
			// until it is dismissed.
			if ( !HelpDialog.isAlreadyDisp( Def.HelpType.LOTTERY_FIRST ) )
			{
				new HelpDialog( LotteryActivity.this,
								Def.HelpType.LOTTERY_FIRST,
								new HelpDialog.OnAfterDisListener()
								{
									public void onResult( int which, int id )
									{
										updateDecideButton();
										
										updateStatus( true );
									}
								}).show();
			}
			else
			{
				updateDecideButton();
				
				updateStatus( true );
			}
		}
	}

	@Override
	protected void onDestroy ()
	{
		// Releases the chime if the activity ends during a skipped play.
		stopSkipSound();    	
        
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyLongPress ( int keyCode, KeyEvent event )
	{
		boolean ret = false;
		
		// In dev mode, a long press on back opens the debug dialog and returns false without
		// calling super.onKeyLongPress. On dismiss, a positive m_DebugRank is sent to the server
		// for the current continent before refreshing.
		if ( Def.DEV_MODE )
		{
			switch ( event.getKeyCode() )
			{
			case KeyEvent.KEYCODE_BACK:
				Dialog dbgPlayDialog = new DebugLotteryDialog( LotteryActivity.this );
				dbgPlayDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						if ( m_DebugRank > 0 )
						{
							String url = "/fukubiki/setfukubikirank/" + m_ContinentData.m_Index + "/" + m_DebugRank;
							m_Api.getHttps( url, false, new OnApiJsonResult()
							{
								@Override
								public boolean onResult( int result, JSONObject json ) throws JSONException
								{
									boolean ret = false;
									
									switch ( result )
									{
									case 0:
										ret = true;
										
										updateDecideButton();
										updateStatus( false);
										break;
									}
									
									return ret;
								}
							} );
						}
						else
						{
							updateDecideButton();
						}
					}
				} );
				
				dbgPlayDialog.show();
				// Both inherited flags are cleared here so the long press doesn't leave the screen
				// in a clicked or exiting state.
				m_IsExit = false;
				setClicked( false );
				return ret;
			}
		}
		
		if ( !ret )
		{
			ret = super.onKeyLongPress( keyCode, event );
		}
		
        return ret;
	}
	
	@Override
	protected void onPause ()
	{
		// An animation interrupted by pause is torn down here; onResume then moves to prize
		// selection.
		if ( m_SkippableSection )
		{
	        clearLotteryContent();
		}
		
		super.onPause();
	}
	
    @Override
    protected void onPullToRefresh()
    {
        super.onPullToRefresh();

        // A pull-to-refresh re-fetches with isFirst false, keeping the current ticket storage.
        updateStatus( false );
    }
	
	@Override
	protected void onRestoreInstanceState ( Bundle savedInstanceState )
	{
		// Read before super so that the field is set before the views restore their own state.
		m_ReceiptStorageData = (StorageData)( savedInstanceState.getSerializable( "ReceiptStorageData" ) );

		super.onRestoreInstanceState( savedInstanceState );
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		
		if ( m_SkippableSection )
		{
			// Resumes an interrupted play at prize selection with no skip chime and an empty
			// title.
			onGotoPrizeSelect( false, "" );
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Kept so that the receipt storage survives recreation; it is read back in
		// onRestoreInstanceState.
		outState.putSerializable( "ReceiptStorageData", m_ReceiptStorageData );
	}

	/**
	 * 大陸を設定し、賞品一覧を更新する。
	 */
	@SuppressLint( "InflateParams" )
	protected void setContinent( ContinentData continentData )
	{
		// 不正なデータはnullとして扱う
		if ( continentData != null && continentData.isVaild() == false )
		{
			// Invalid data is treated as no selection, and that null is what gets saved below.
			continentData = null;
		}
		
		m_LandPrizeData.clear();

		// 商品一覧リスト
		TableLayout tableLayout = (TableLayout)findViewById( R.id.TableLayoutGiftList );

		// リストを全て消す
		tableLayout.removeAllViews();
		
		boolean isSelected = false;
		
		// An index of 0 counts as not selected, as does null.
		if ( continentData != null && continentData.m_Index != 0 )
		{
			///< 選択されている
			isSelected = true;
		}
		
		// 大陸表示を追加
		final View mainlandVew = getLayoutInflater().inflate( R.layout.table_lottery_gift_mainland, null );
		TextView mainlandName = (TextView)mainlandVew.findViewById( R.id.TextViewMainlandName );
		
		if ( isSelected == false )
		{
			View caution = mainlandVew.findViewById( R.id.ImageViewCautionMessage );
			caution.setVisibility( View.VISIBLE );
		}
		else
		{
			View caution = mainlandVew.findViewById( R.id.ImageViewCautionMessage );
			caution.setVisibility( View.GONE );
		}
		
		// continentData is dereferenced only when isSelected is true, which already implies it is
		// non-null.
		final String mainlandNameStr = ( isSelected ) ? continentData.m_Name
													  : getString( R.string.lottery054 );
		
		mainlandName.setText( mainlandNameStr );
		
		// 選択の無効/有効で大陸表示の下の項目のベースが変化する
		mainlandVew.setBackgroundResource( isSelected ? Util.getStripteBackgroundResource_WhiteTop()
													  : Util.getStripteBackgroundResource_Single() );
		tableLayout.addView( mainlandVew );
		
		// 大陸選択済
		if ( isSelected )
		{
			// For example, continent 3 gives "/fukubiki/itemlist/3/".
			String url = "/fukubiki/itemlist/" + continentData.m_Index + "/";

			final boolean isSelectedFin = isSelected;
			m_Api.getHttps( url, false, new OnApiJsonResult()
			{
				@Override
				public boolean onResult( int result, JSONObject json ) throws JSONException
				{
					switch ( result )
					{
						// 正常
						case 0:
							// The whole table is rebuilt from the response, with the continent
							// header first and then a divider.
							if ( json.has( "fukubikiItemListValue" ) )
							{
								TableLayout tableLayout = (TableLayout)findViewById( R.id.TableLayoutGiftList );

								// リストを全て消す
								tableLayout.removeAllViews();

								View mainlandVew = getLayoutInflater().inflate( R.layout.table_lottery_gift_mainland, null );

								mainlandVew.findViewById( R.id.ImageViewCautionMessage ).setVisibility( View.GONE );
								
								TextView mainlandName = (TextView)mainlandVew.findViewById( R.id.TextViewMainlandName );
								mainlandName.setText( mainlandNameStr );
								
								// 選択の無効/有効で大陸表示の下の項目のベースが変化する
								mainlandVew.setBackgroundResource( isSelectedFin ? Util.getStripteBackgroundResource_WhiteTop()
																				 : Util.getStripteBackgroundResource_Single() );
								tableLayout.addView( mainlandVew );
								
								tableLayout.addView( getLayoutInflater().inflate( R.layout.table_common_hr, null ) );
								
								// 当選賞品オンクリックイベント
								final View.OnClickListener onClickSelectablePrize = new View.OnClickListener()
								{
									@Override
									public void onClick( View v )
									{
										// The row tag holds the prize entry set at setTag below,
										// so the click reads its rank and item details from it.
										JSONObject landPrizeData = (JSONObject)v.getTag();
										try
										{
											JSONArray prize = landPrizeData.getJSONArray( "fukubikiItemDetail" );
											int rankno = landPrizeData.optInt( "rank" );
											onClickSelectablePrize( prize, rankno );
										}
										catch ( JSONException e )
										{
											e.printStackTrace();
										}
									}
								};
								
								JSONArray landPrizeDataArr_debug = json.getJSONArray( "fukubikiItemListValue" );
								
								for ( int i = 0; i < landPrizeDataArr_debug.length(); i ++ )
								{
									JSONObject landPrizeData = landPrizeDataArr_debug.getJSONObject( i );
									
									JSONArray fukubikiItemDetailArr = landPrizeData.getJSONArray( "fukubikiItemDetail" );
									
									// Ranks with no items get no row; a rank with more than one
									// item gets an arrow and a click handler.
									if ( fukubikiItemDetailArr.length() < 1 )
									{
										///< アイテムなし設定はスキップ
										continue;
									}
									
									int rankno = landPrizeData.optInt( "rank" );
									String prizeTitle = landPrizeData.optString( "prizeTitle" );
									boolean isSelectable = ( fukubikiItemDetailArr.length() > 1 ) ? true : false;
									
									JSONArray imageUrlList = fukubikiItemDetailArr.getJSONObject( 0 ).optJSONArray( "housingIconUrlList" );
									String housingImageUrl = null;
									
									if ( imageUrlList != null && imageUrlList.length() > 0 )
									{
										housingImageUrl = imageUrlList.getString( 0 );
									}
									
									final String web3dUrl = fukubikiItemDetailArr.getJSONObject( 0 ).optString( "web3dUrl" );
									final JSONArray imageUrl = imageUrlList;
									// A photo can be viewed only when the first housing URL is
									// present and is not the text "null".
									boolean isPhotoViewable = ( housingImageUrl == null || housingImageUrl.equals( "null" ) ) ? false
																															  : true;
									
									// リストに表示
									View row = getLayoutInflater().inflate( R.layout.table_lottery_gift, null );
									
									( (ImageView)row.findViewById( R.id.ImageViewBall ) ).setImageResource( Lottery.getRankImageResource( rankno, false ) );
									( (TextView)row.findViewById( R.id.TextViewGiftRank ) ).setText( Lottery.getRankName( rankno ) );
									( (TextView)row.findViewById( R.id.TextViewGiftName ) ).setText( prizeTitle );
									row.findViewById( R.id.LayoutArrow ).setVisibility( isSelectable ? View.VISIBLE : View.GONE );
									// ハウジングアイテムの写真表示
									if ( isSelectable )
									{
										// Selectable rows hide the camera; single-item rows
										// without photos keep its space as INVISIBLE.
										row.findViewById( R.id.ImageViewCamera ).setVisibility( View.GONE );
									}
									else
									{
										if ( isPhotoViewable )
										{
											row.findViewById( R.id.ImageViewCamera ).setVisibility( View.VISIBLE );
											row.findViewById( R.id.ImageViewCamera ).setOnClickListener( new View.OnClickListener()
											{
												@Override
												public void onClick( View v_local )
												{
													if ( setClicked( true ) )
													{
														///< 二重起動防止
													}
													else
													{
														ArrayList<String> urlArray = new ArrayList<String>();
														
														if ( imageUrl != null )
														{
															for ( int i = 0; i < imageUrl.length(); i ++ )
															{
																urlArray.add( imageUrl.optString( i ) );
															}
														}
													
														( new PhotoDialog( LotteryActivity.this, urlArray, web3dUrl ) ).show();
													}
												}
											});
										}
										else
										{
											row.findViewById( R.id.ImageViewCamera ).setVisibility( View.INVISIBLE );
										}
									}
									
									row.setTag( landPrizeData );
									
									if ( isSelectable )
									{
										row.setOnClickListener( onClickSelectablePrize );
									}
									
									tableLayout.addView( row );
								}
								
								tableLayout.setTag( landPrizeDataArr_debug );
								
								Util.setStripeBackground( tableLayout, 2 );		///< 繰り返しの背景を設定
							}
							break;
							
							///< 大陸未選択エラーの場合は大陸名を未選択表示に戻す
						case 13008:
							// Error 13008 resets the header created before the request to the
							// unselected text and returns false, so updateDecideButton is not
							// called.
							TextView mainlandFullName = (TextView)mainlandVew.findViewById( R.id.TextViewMainlandName );
							mainlandFullName.setText( R.string.lottery054 );
							return false;
						}
						
						updateDecideButton();
						
						return true;
					}
				} );
		}

		// The continent is saved and assigned at once, before the item list answers, so the decide
		// button reflects it right away.
		Sys.saveContinentDataPrv( continentData, Def.SaveContinentType.LOTTERY );
		m_ContinentData = continentData;
		
		updateDecideButton();
	}

	/**
	 * 賞品の受取先倉庫を設定
	 * 割り当ての他、倉庫の内容に合わせて表示内容を切り替える
	 * @param storageData	賞品の受取先倉庫
	 */
	protected void setGiftStorage( StorageData storageData )
	{
		// A null storage falls back to the post office, so the receipt view always holds a
		// storage.
		if ( storageData == null )
		{
			// 受取先倉庫が未選択の場合は郵便局にする
			storageData = new StorageData();
			storageData.setPostOffice();
		}
		
		// Dougu storages get a fixed display name and ids of 0/0 before they are shown and saved.
		if ( storageData.isDougu() )
		{
			storageData.m_StorageName = getString( R.string.storage011 );
			storageData.m_StorageId = 0;
			storageData.m_StorageIndex = 0;
		}
		
		( (ReceiptStorageView)findViewById( R.id.ReceiptStorageView ) ).setStorage( storageData );
		
		// Saved so that onCreate restores this storage next time.
		Sys.saveStorageDataPrv( storageData, Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE );
		
		updateDecideButton();
	}
	
	/**
	 * 使用する福引券を設定し、枚数表示と決定ボタンを更新する
	 * @param storageData
	 */
	protected void setTicketStorage( LotteryStorageData storageData )
	{
		// Null is allowed: the name falls back to the unset text and both counts become 0.
		setTicketStorageName( storageData );
		
		int tikcetCount = 0;
		int subTicketCount = 0;
		
		if ( storageData != null )
		{
			tikcetCount = storageData.m_TicketCount;
			subTicketCount = storageData.m_SubTicketCount;
		}
		
		TextView textViewTicketCount = (TextView)findViewById( R.id.TextViewTicketCount );
		TextView textViewSubTicketCount = (TextView)findViewById( R.id.TextViewSubTicketCount );
		textViewTicketCount.setText( Util.convertToNumberFormat( tikcetCount ) );
		textViewSubTicketCount.setText( Util.convertToNumberFormat( subTicketCount ) );
		
		m_TicketStorageData = storageData;
		m_TicketCount = tikcetCount;
		m_SubTicketCount = subTicketCount;
		
		// Saved even when null, which replaces the saved storage updateStatus(true) will match
		// against.
		Sys.saveStorageDataPrv( storageData, Def.SaveStorageType.CONSUME_LOTTERY_TICKET );
		
		updateDecideButton();
	}
	
	/**
	 * 福引券の倉庫名を表示
	 * @param storageData
	 */
	protected void setTicketStorageName( StorageData storageData )
	{
		// 郵便局の場合は未設定として扱う
		if ( storageData != null && storageData.isPostOffice() )
		{
			storageData = null;
		}
		
		String storageName = (String)getText( R.string.lottery052 );
		
		if ( storageData != null )
		{
			storageName = storageData.m_StorageName;
		}
		
		final TextView textViewTicketStorageName = (TextView)findViewById( R.id.TextViewTicketStorageMessage );
		// The message line is shown only when a real ticket storage is set.
		textViewTicketStorageName.setVisibility( ( storageData != null ) ? View.VISIBLE : ActivityBasea.C ); 
		textViewTicketStorageName.setText( getString( R.string.lottery070, storageName ) );
		
		( (TextView)findViewById( R.id.TextViewTicketStorage ) ).setText( storageName );
	}
}
