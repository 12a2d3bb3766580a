/*
 * Shows the signed-in player's bazaar trade history, fetched from "/housing/bazaar/history/".
 * getServerData clears the list and the total, then requests the data without cache. On result
 * code 0 its callback turns each JSON entry into a MomonBazaarData and reads the total; for every
 * result code it stores the code and calls createView. createView depends only on m_ResultCode,
 * m_MomonList and m_AmountPrice, so it must run after the callback has set them. It shows one of
 * three states: the row table, an empty-list message, or an error message. onCreate clears a
 * stored push counter before the first fetch, and pull-to-refresh runs the same fetch again.
 */
package com.valvirio.dqxtools_core.bazaarmomon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;
import java.util.List;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//馬屋モーモン　購入履歴
public class BazaarMomonActivity extends ActivityBase {

	/**
	 * The static initializer calls ActivityBasea.a once, when the class is loaded and before any
	 * instance is created.
	 */
	static
	{
		ActivityBasea.a();
	}

	//========================================================
	//========================================================
	//　モーモンバザール取引データ・クラス
	class MomonBazaarData
	{
		//.***************************************************************************************
		//.***************************************************************************************
		//　クラス変数
		//.***************************************************************************************
		//.***************************************************************************************
		public String	m_SmileUniqueNo	= "";
		public String	m_ItemName 		= "";
		public String	m_PcName 		= "";
		public String	m_IconUrl 		= "";
		public String	m_DateStr 		= "";
		public String	m_webPcNo 		= "";
		
		public int		m_Price 		= 0;
		public int		m_StackCount 	= 0;
		public int		m_ItemQuality 	= 0;
		public int		m_RenkinCount 	= 0;

		//.***************************************************************************************
		//　設定
		//.***************************************************************************************
		//-----------------------------------------------
		//データ設定
		//-----------------------------------------------
		public void setData( JSONObject jsonobj )
		{
			// When a key is missing, each string field is set to null rather than keeping its ""
			// initial value.
			m_SmileUniqueNo	= jsonobj.optString(	"smileUniqueNo"	, null );
			m_ItemName		= jsonobj.optString(	"itemName"		, null );
			m_PcName		= jsonobj.optString(	"pcName"		, null );
			m_IconUrl		= jsonobj.optString(	"iconUrl"		, null );
			m_DateStr		= jsonobj.optString(	"dateStr"		, null );
			m_webPcNo		= jsonobj.optString(	"webPcNo"		, null );
			                                                   
			// org.json's optInt gives the fallback 0 when a key is missing or its value can't be
			// read as a number.
			m_Price			= jsonobj.optInt(	"price"			, 0 );
			m_StackCount	= jsonobj.optInt(	"stackCount"	, 0 );
			m_ItemQuality	= jsonobj.optInt(	"itemQuality"	, 0 );
			m_RenkinCount	= jsonobj.optInt(	"renkinCount"	, 0 );
		};
	}
	//========================================================
	//　メンバー変数
	//========================================================
	private List<MomonBazaarData> 	m_MomonList = new ArrayList<MomonBazaarData>();				//取引リスト
	/**
	 * The total gold amount shown in TextViewAmount. It is reset to 0 at the start of every fetch
	 * and is set again only when the result code is 0.
	 */
	private int 					m_AmountPrice = 0;
	/**
	 * The result code of the last fetch. 0 selects the normal display in createView, and any other
	 * value selects an error text through getErrorString.
	 */
	private int 					m_ResultCode = 0;
	
	
	//***************************************************************************************
	//***************************************************************************************
	//　更新（ 画面更新 ）
	//***************************************************************************************
	//***************************************************************************************
    //-----------------------------------------------
    //レコードの追加
    //-----------------------------------------------
	@SuppressLint("InflateParams")
	void addCharaTable( TableLayout table, MomonBazaarData item_data )
	{
        // Inflates one row per trade with no parent view, which is why the lint warning is
        // suppressed. The row joins the table only through table.addView at the end of this
        // method.
        View layout	= LayoutInflater.from(this).inflate(R.layout.table_momon_buy_person, null);
        
        //タグにデータを添付
        layout.setTag( item_data );

        //アイコン画像
        UrlImageView imageview_momon = (UrlImageView) layout.findViewById(R.id.urlImageView1);
		imageview_momon.setUrlImage( item_data.m_IconUrl );

		//キャラクター名称・モーモンID
		TextView textview = null;
        textview = (TextView)layout.findViewById( R.id.textViewName );
        // Joins the name and the ID in parentheses. For example, pcName "X" and smileUniqueNo "42"
        // give "X(42)".
        textview.setText( item_data.m_PcName + "(" + item_data.m_SmileUniqueNo + ")" );	//キャラクター名称・モーモンID
        
        textview = (TextView)layout.findViewById( R.id.textViewDate );
        textview.setText( item_data.m_DateStr );										//取引日時
        
        textview = (TextView)layout.findViewById( R.id.textViewItem );
        textview.setText( item_data.m_ItemName );										//アイテム名

        textview = (TextView)layout.findViewById( R.id.textViewOkaiage );
        
        int okaiage = item_data.m_StackCount;
        // The momon005 format receives a single argument, the stack count. For a stack of 3, the
        // number 3 is put into that format.
        String s_okaiage = String.format(getString(R.string.momon005), okaiage );		//スタック数＝売れた数
        textview.setText( s_okaiage );
        
        // Rows are added in list order, so the screen keeps the order of the server's array.
        table.addView( layout );
	}
	
    //-----------------------------------------------
    //画面更新
    //-----------------------------------------------
    void createView()
    {
    	// In each branch below, this value goes to whichever of LinearLayoutContents and
    	// TextViewCaution is not set to VISIBLE.
    	int view_visible = ActivityBasea.C;
    	
		// onCreate hides the whole screen, and it stays hidden until the first response reaches
		// createView.
		findViewById(R.id.LinearLayoutMain).setVisibility( View.VISIBLE );		//画面全体
		
		///////////////テーブル
	    final TableLayout table = (TableLayout)findViewById( R.id.TableLayoutHistory );
	    // Removes the earlier rows so that a refresh does not append duplicates.
	    table.removeAllViews();
	    
		// A code of 0 leads to either the row table or the empty message, depending on the list
		// size. Any other code shows the error text.
		if( m_ResultCode == 0 )
		{
	        ////////////「モンスターバザール履歴」
	        findViewById(R.id.TextViewTitle).setVisibility( View.VISIBLE );
			
			
	        ///////////////「下部バー」
	        if( m_MomonList.size() > 0 )
	        {
	            ////////////
	            //正常
	        	//商品数の表示
				findViewById(R.id.LinearLayoutContents).setVisibility( View.VISIBLE );
				findViewById(R.id.TextViewCaution).setVisibility( view_visible );
				
				TextView TextViewAmount = (TextView)findViewById(R.id.TextViewAmount);
		        // The total is formatted by Util.convertToNumberFormat, and the unit_gold string
		        // is appended after it.
		        TextViewAmount.setText( String.valueOf( Util.convertToNumberFormat(m_AmountPrice)) + getString( R.string.unit_gold ) );	     		
		
			    for ( MomonBazaarData item_data : m_MomonList )
			    {
			    	addCharaTable( table, item_data );			    	
			    }
			    
			    //テーブルの縞模様色付け
			    Util.setStripeBackground( table );
	        }
	        else
	        {
	        	// A successful response with no entries shows momon007, the same string that
	        	// getErrorString returns for unrecognised error codes.
	        	findViewById(R.id.LinearLayoutContents).setVisibility( view_visible );
				findViewById(R.id.TextViewCaution).setVisibility( View.VISIBLE );
				
		        TextView textview = (TextView)findViewById(R.id.TextViewCaution);
			    textview.setText( R.string.momon007 );
	        }
		}
		else
		{
	        ////////////「モンスターバザール履歴」
	        findViewById(R.id.TextViewTitle).setVisibility( View.VISIBLE );
	        
	        ////////////「取得失敗」
        	findViewById(R.id.LinearLayoutContents).setVisibility( view_visible);
        	
			findViewById(R.id.TextViewCaution).setVisibility( View.VISIBLE );
			
	        TextView textview = (TextView)findViewById(R.id.TextViewCaution);
		    // For example, code 12003 shows momon008, and code 500 shows momon007.
		    textview.setText( getErrorString() );
		    		    
		    // For the three codes that share momon008, the title is made INVISIBLE again after
		    // being shown above. INVISIBLE keeps the title's layout space.
		    switch( m_ResultCode )
		    {
			    case 12001:
			    case 12003:
			    case 12009:
			        ////////////「モンスターバザール履歴」
			        findViewById(R.id.TextViewTitle).setVisibility( View.INVISIBLE );
			     	break;
		    }
		}
    }

    //-----------------------------------------------
    //エラー文字列の取得
    //-----------------------------------------------
    String getErrorString()
    {
    	// The three codes 12001, 12003 and 12009 map to momon008. Every other code, including 0 if
    	// this is ever called with it, falls to momon007.
    	String error_string = null;
	    switch( m_ResultCode )
	    {
		    case 12001:
		    case 12003:
		    case 12009:
		    	error_string = getString(R.string.momon008);
		    	break;
		    				//その他
		    default:
		    	error_string = getString(R.string.momon007);
		    	break;
	    }
	    return error_string;
    }
	
	//***************************************************************************************
	//***************************************************************************************
	//　ネットワーク
	//***************************************************************************************
	//***************************************************************************************
	//-----------------------------------------------
	//ネットワーク　データ　受信
	//-----------------------------------------------
	protected void getServerData()
	{
		// The reset happens before the request. The callback refills the fields only on code 0, so
		// a failed fetch leaves an empty list and a total of 0 rather than stale data.
		m_AmountPrice = 0;
		m_MomonList.clear();

        String url = "/housing/bazaar/history/";
        final boolean bCache = false;

        m_Api.getHttps(url, bCache, new ApiRequest.OnApiJsonResult()
        {
            @Override
            public boolean onResult(int resultCode, JSONObject json) throws JSONException
            {
            	boolean ret = true;
            	// The code is stored before the switch, so createView sees it for every outcome.
            	m_ResultCode = resultCode;
                switch (resultCode)
                {
	                default:
	    				break;
	                case 0:
	                	{
	                    	// If "bazaarHistoryList" is missing, the list stays empty and the
	                    	// empty-list message is shown. Array elements that are not objects are
	                    	// skipped.
	                    	JSONArray jsonary = json.optJSONArray("bazaarHistoryList");
	                    	if( jsonary != null )
	                    	{
	                    		int max = jsonary.length();
	                    		for( int i = 0; i < max; i++ )
	                    		{
	                    			JSONObject jsonobj = jsonary.optJSONObject( i );
	                    			if( jsonobj != null )
	                    			{
	                    				MomonBazaarData data = new MomonBazaarData();
	                    				data.setData( jsonobj );
	                    				
	                    				m_MomonList.add( data );
	                    			}
	                    		}
	                    	}
	                    	//取引金額
		                	m_AmountPrice = json.optInt("amountPrice");
	                	}
	                	break;
                }
                // This runs for every result code, including failures, so the screen is always
                // rebuilt after a response.
                createView();		//画面作成
                return ret;
            }
        });
	}

    /*****************************************************************************************/
	//　イベント
    /*****************************************************************************************/

	/*****************************************************************************************/
	//　onCreate
    /*****************************************************************************************/
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
        super.onCreate(savedInstanceState);
		////////////////////////////////////////////////////////
        if( RebootCheck() ){ return; }
        
        //------------------------------------------
        //サイドメニューあり
        this.setSlideMenuEnabled( true );
        this.setBackEnabled( true );
        //------------------------------------------
        setContentView(R.layout.activity_momon_buy_history);

        //画面消去
        findViewById(R.id.LinearLayoutMain).setVisibility( View.INVISIBLE );		//画面全体
        //------------------------------------------
        ////////////////////////////////////////////////////////
		//削除
        Data.SaveData data = GlobalData.inst().getData( GlobalData.inst().getMyWebPcNo() );
		// This runs only when saved data exists for the current web PC number. It clears the
		// system push notification with id 9, sets the m_push_momon counter to 0, and saves the
		// data before the fetch starts.
		if( data != null )
		{
			GCMUtil.clearPushOnSystem( this , 9 );	//キャンセル
			data.m_push_momon = 0;
    		GlobalData.inst().saveData( this , null ); 	//保存
 		}
		////////////////////////////////////////////////////////

		/////////////////////////////////////////////////////////////
		//データ受信
		getServerData();
	}

	/*****************************************************************************************/
	//　onStart
	/*****************************************************************************************/
	@Override
	protected void onStart()
	{
		super.onStart();
	    this.setBackEnabled( true );
		if( isRebootCheck() )
		{	
		}
	}

	/*****************************************************************************************/
	//　onActivityResult
    /*****************************************************************************************/
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{		
		super.onActivityResult( requestCode, resultCode, data );
	}

	//-----------------------------------------
	//更新、リトライ
	//-----------------------------------------
	@Override
	protected void onPullToRefresh()
	{
		//////////////////////////////////
        //データ受信
		getServerData();
	}
	//-----------------------------------------------
	//-----------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		if( isRebootCheck() )
		{
		}
	}
}
