/*
 * Lists the bingo tickets the character holds at each storage and lets the user collect pending
 * tickets at a chosen receipt storage. getServerData resets the state and requests
 * "/casino/conciergeInfo/"; on code 0 it fills m_Weeks, m_Tickets and the ticket list, then
 * createView draws the table and the take section. Code 71006 shows a dialog and the not-open
 * state instead. The same method also calls Util.updateStorage, whose result is passed to
 * setStorage, with null replaced by a post-office storage. setStorage pushes the storage into the
 * ReceiptStorageView, saves it for the next onCreate and re-evaluates the take button, which is
 * enabled only when a storage exists and m_Tickets is not 0.
 */
package com.valvirio.dqxtools_core.bingoticket;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.Sys;
import lib.view.ReceiptStorageView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//ビンゴチケット
@SuppressLint("InflateParams")
public class BingoTicketActivity extends ActivityBase
{
	/**
	 * The static initializer calls ActivityBasea.a once, when the class is loaded.
	 */
	static
	{
		ActivityBasea.a();
	}

	//========================================================
	// チケットデータ
	//========================================================
	public static class BingoTicketData 
	{
		/**
		 * Both the storage details and the stack count are read from the same JSON entry.
		 */
		Data.StorageData m_Storage = new Data.StorageData();;
		int m_StackCount;
		
		public void setData( JSONObject data )
		{
			m_Storage.setData( data );
			
			// "stackCnt" defaults to 0 when it is missing.
			m_StackCount = data.optInt("stackCnt");
		}
	}
	
	//========================================================
	// メンバ変数
	//========================================================
	private boolean m_IsOpenConcierge = false;
	/**
	 * Set from "weeks" on code 0 and used in the take-section label and the confirmation text.
	 */
	private int m_Weeks = 0;
	/**
	 * The number of tickets waiting to be collected. A value of 0 hides the take section and
	 * disables ButtonTake.
	 */
	private int m_Tickets = 0;
	private ArrayList< BingoTicketData > m_BingoTicketList = new ArrayList< BingoTicketData >();
	
	//========================================================
	// 画面の表示
	//========================================================
	
	//getServerData()の受信後に呼ばれます。
	private void createView()
	{
		// In each branch below, this value goes to the element that is not set to VISIBLE.
		int view_visible = ActivityBasea.C;
		
		// onCreate hides this view. createView runs only for codes 0 and 71006, so any other code
		// on the first load leaves the screen hidden.
		findViewById( R.id.PullToRefreshView ).setVisibility( View.VISIBLE );
		if (  m_IsOpenConcierge == true )
		{
			//====================================================================
			// コンシェルジュ（カジノ出張所）をオープンしている
			//====================================================================
	
			//------------------------------------------------------------
			// 受信データ
			//------------------------------------------------------------
			findViewById(R.id.LinearLayoutMain).setVisibility( View.VISIBLE );
			findViewById(R.id.TextViewNotOpenConcierge).setVisibility( view_visible );
			findViewById(R.id.Footer).setVisibility( View.VISIBLE );
			
	        //===========================
	        //バーの表示
		    //===========================
		    final ViewGroup table = (ViewGroup)findViewById(R.id.TableLayoutHaveTicket);
		    // Removes the earlier rows so that a refresh does not append duplicates.
		    table.removeAllViews();
	        if( m_BingoTicketList.size() > 0 )
	        {
	        	table.setVisibility( View.VISIBLE );
		        findViewById(R.id.TextViewHaveTicketNone).setVisibility( view_visible );
	         	LayoutInflater inflater = getLayoutInflater();
		    	View view;
		    	TextView textview = null;
		        // A header row goes in first, then one row per ticket entry. The stripe colouring
		        // runs over the whole table, header included.
		        view = inflater.inflate( R.layout.table_bingo_ticket_header , null );
		        
		        textview = (TextView) view.findViewById( R.id.TextViewHeader );
		        // The header text is built from bingoticket002 with the current character's name.
		        textview.setText( getString( R.string.bingoticket002, GlobalData.inst().getMyCharacterName() ) );
		        table.addView( view );
		        
		        //
		        for( BingoTicketData data: m_BingoTicketList )
		        {
		        	// 行追加
		        	//
		        	view = inflater.inflate( R.layout.table_bingo_ticket_txtx , null );
		        	
		        	// 渡してくれるところ
		        	textview = (TextView)view.findViewById( R.id.TextViewStorageName );
		        	textview.setText( data.m_Storage.m_StorageName );
		        	
		        	// 所有数
		        	textview = (TextView)view.findViewById( R.id.TextViewTicketNum );
			        // For example, a stack count of 5 shows as "5" followed by the unit_ticket
			        // string.
			        textview.setText( data.m_StackCount + getString(R.string.unit_ticket) );
		        	
			        table.addView(view);
		        }
		        //テーブルの縞模様色付け
		       Util.setStripeBackground( table );
	        }
	        else
	        {
	        	table.setVisibility( view_visible );
		        findViewById(R.id.TextViewHaveTicketNone).setVisibility( View.VISIBLE );    	
	        }
	        
		    //===========================
			// 受け取るボタン
			//===========================
	        if( m_Tickets > 0 )
	        {
		        // The take section is shown only when tickets are pending. Its labels use m_Weeks
		        // through bingoticket006 and the m_Tickets total.
		        findViewById( R.id.TextViewKeepTicketDesc ).setVisibility( View.VISIBLE );
		        findViewById( R.id.TableLayoutKeepTicket ).setVisibility( View.VISIBLE );
		        findViewById( R.id.TextViewKeepTicketNone ).setVisibility( view_visible );
		        
		        ((TextView)findViewById( R.id.TextViewKeepTicketWeek ))
		        	.setText( getString( R.string.bingoticket006, m_Weeks ) );
		        ((TextView)findViewById( R.id.TextViewKeepTicketTotal ))
		        	.setText( m_Tickets + getString( R.string.unit_ticket ) );
	        
	        }
	        else 
	        {
		        findViewById( R.id.TextViewKeepTicketDesc ).setVisibility( view_visible );
		        findViewById( R.id.TableLayoutKeepTicket ).setVisibility( view_visible );
		        findViewById( R.id.TextViewKeepTicketNone ).setVisibility( View.VISIBLE );
	        
	        }
	        // Re-evaluated here because m_Tickets has just been set by the response.
	        updateTakeButton();
	    }
		else
		{
			//====================================================================
			// コンシェルジュ（カジノ出張所）をオープンしていない
			//====================================================================
			findViewById(R.id.LinearLayoutMain).setVisibility( view_visible );
			
		    //===========================
			//カジノ出張所が未オープンです。
			//===========================
			findViewById(R.id.TextViewNotOpenConcierge).setVisibility( View.VISIBLE );
			// INVISIBLE hides the footer but keeps its layout space.
			findViewById(R.id.Footer).setVisibility( View.INVISIBLE );
		}
	}
	
	//========================================================
	// サーバーからデータを取得。取得後 createView() が呼ばれます。
	//========================================================
	private void getServerData()
	{
		// Every field is reset before the request, so any code other than 0 leaves the concierge
		// treated as not open and no tickets pending.
		m_IsOpenConcierge = false;
		m_Weeks           = 0;
		m_Tickets         = 0;
		m_BingoTicketList.clear();
		
		
		String url = "/casino/conciergeInfo/";
        boolean bCache = false;
        
		m_Api.getHttps( url, bCache, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode, JSONObject json)
			{
				boolean ret = true;
				switch (resultCode)
				{
				default:
					break;
				// On code 0 the concierge counts as open, and the weeks, tickets and list come
				// from the response.
				case 0:
					m_IsOpenConcierge = true;
					m_Weeks = json.optInt("weeks");
					m_Tickets = json.optInt("tickets");
					
					JSONArray jsonArray = json.optJSONArray("ticketList");
					if ( jsonArray != null )
					{
						// Entries are converted in array order, which becomes the row order in
						// createView.
						for ( int i = 0 ; i < jsonArray.length() ; i++ )
						{
							JSONObject obj = jsonArray.optJSONObject( i );
					
							BingoTicketData data = new BingoTicketData();
							data.setData( obj );
						
							m_BingoTicketList.add( data );
						}
					}
					createView();		//画面作成
					break;

				// Shows bingoticket103, then draws the not-open state. Unlike the other cases,
				// this one returns false to ApiRequest.
				case 71006: // カジノ出張所を開始していません
					m_IsOpenConcierge = false;
					new RoxanneDialog.Builder( BingoTicketActivity.this )
					.setMessage( R.string.bingoticket103 )
					.setPositiveButton( R.string.dialog_ok, null )
					.setEmotion( RoxanneDialog.Emotion.SAD )
					.show();
					createView();
					ret = false;
					break;
					
					
				}
				return ret;
			}
		});
		// This is called straight after getHttps returns, not from inside its callback. It starts
		// from the storage currently held by the ReceiptStorageView.
		Util.updateStorage( m_Api, getReceiptStorage(), new Util.OnFoundResultListener()
		{
			@Override
			public void onFoundResult(Data.StorageData foundStorage)
			{
				// A null result is replaced by a storage set to the post office, so the view
				// always ends up holding a storage.
				if ( foundStorage == null )
				{
					foundStorage = new Data.StorageData();
					foundStorage.setPostOffice();
				}
				
				setStorage( foundStorage );
			}
		} );

	}
	

	//========================================================
	// ビンゴチケットを受け取る
	//========================================================
	private void onTakeBingoTicket( final Data.StorageData storage )
	{
		//
		//	カジノの出張所に行き、ビンゴチケットを受け取ります。
		//
		String url = "/casino/getbingoticket/" + storage.m_StorageId + "/" + storage.m_StorageIndex + "/";
        boolean bCach = false;
		// The URL is built from the storage's id and index. For example, id 3 and index 1 give
		// "/casino/getbingoticket/3/1/". The storage must be non-null, and the take button is
		// enabled only when one is set.
		m_Api.getHttps( url, bCach, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode, JSONObject json) throws JSONException
			{
				switch (resultCode)
				{
				case 0:
					int weeks = json.optInt( "weeks" );
					int tickets    = json.optInt( "tickets" );
					
					
					// The message uses the weeks and tickets from this response together with the
					// name of the storage used.
					String message = getString( R.string.bingoticket102, weeks, tickets, storage.m_StorageName);
					new RoxanneDialog.Builder( BingoTicketActivity.this )
					.setMessage( message )
					.setCancelable( false )
					.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							// Because the dialog can't be cancelled, pressing OK is the only way
							// out, and it reloads the data so the screen shows the collected
							// tickets.
							getServerData();
						}
					})
					.show();
					break;
				case 4013:
					// For codes 4013 and 7004, the error text for the code is formatted with the
					// storage name and passed to ErrorDialog.setText. Other codes change nothing
					// here.
					String infoMsg = ErrorDialog.getText( BingoTicketActivity.this, resultCode );
					ErrorDialog.setText( String.format( infoMsg, storage.m_StorageName) );
					
					break;
				case 7004:
					String infoMsg2 = ErrorDialog.getText( BingoTicketActivity.this, resultCode );
					ErrorDialog.setText( String.format( infoMsg2, storage.m_StorageName) );
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	//========================================================
	// アクティビティー終了
	//========================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The data extras are read only when resultCode is RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		// The storage picker's result carries the chosen storage as a serializable extra.
		if( resultCode == RESULT_OK )
		{
			Bundle b = data.getExtras();
            switch(requestCode)
            {
            case ReceiptStorageView.REQUEST_CODE_STORAGE:
            	// The picked storage goes through setStorage, so it is saved and the button is
            	// updated.
            	setStorage( (Data.StorageData)b.getSerializable("storage") );
            	break; 
            }
		}
	}
	//========================================================
	// 受け取るボタンをクリック
	//========================================================
	public void onClickTake( View v )
	{
		// The confirmation dialog is shown only when setClicked(true) returns false.
		if( setClicked( true ) == false )
        {
			final Data.StorageData storage = getReceiptStorage();
			String storageName = "";
			if ( storage != null )
			{
				storageName = storage.m_StorageName;
			}
			// The text uses the current m_Weeks and m_Tickets and the storage name, or "" when no
			// storage is set.
			String message = getString( R.string.bingoticket100,
					m_Weeks, m_Tickets, storageName);

			new RoxanneDialog.Builder(this)
	    	.setMessage( message )
			.setPositiveButton(R.string.bingoticket101, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					// The storage captured when the button was clicked is used, even if the picker
					// changes while the dialog is open.
					onTakeBingoTicket(storage);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();

        }
	}
	
	//========================================================
	// アクテビティー作成
	//========================================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
        super.onCreate(savedInstanceState);
        if( RebootCheck() ){ return; }
		//------------------------------------------
        //戻るボタン有効
        //------------------------------------------
        setBackEnabled( true );
        //------------------------------------------
        setContentView( R.layout.activity_bingo_ticket );
       
        
		// The screen and footer stay hidden until createView runs for the first time.
		findViewById( R.id.PullToRefreshView ).setVisibility( View.INVISIBLE );
        findViewById(R.id.Footer).setVisibility( View.INVISIBLE );
        //================================================================
        // ヘルプ
        //================================================================
        openTutorial(Def.HelpType.SLIDE_MENU);
        
        //================================================================
        // 受け取った場所
        //================================================================
		{
			// Restores the storage last saved for RECEIVE_BINGO_TICKET, which setStorage saves
			// again under the same key.
			Data.StorageData storage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_BINGO_TICKET);
			setStorage(storage);
		}
        // At this point m_Tickets is still 0, so the button starts disabled.
        updateTakeButton();
        
        //================================================================
        // 画面へデータ反映
        //================================================================
        getServerData();
	}


	//========================================================
	// 更新、リトライ
	//========================================================
	@Override
	protected void onPullToRefresh() 
	{
		super.onPullToRefresh();
		getServerData();
	}
	//========================================================
	// 受け取り場所取得
	//========================================================
    protected Data.StorageData getReceiptStorage()
    {
		// Returns null when the view is missing or holds no storage, and a null here disables the
		// take button.
		ReceiptStorageView view = (ReceiptStorageView)findViewById( R.id.ReceiptStorageView );
		if ( view != null )
		{
			return view.getStorage();
		}
		return null;
    }
    
	//========================================================
	// 受け取り場所設定
	//========================================================
    protected void setStorage( Data.StorageData storage )
    {
		((ReceiptStorageView)findViewById( R.id.ReceiptStorageView )).setStorage( storage );
    	// Saved on every call, including the post-office fallback and the reload done in onCreate.
    	Sys.saveStorageDataPrv( storage , Def.SaveStorageType.RECEIVE_BINGO_TICKET );
    	updateTakeButton();
    }
    
    //========================================================
    // ボタンを更新
    //========================================================
    protected void updateTakeButton()
    {
    	// For example, a storage with m_Tickets 3 enables the button. With m_Tickets 0 it is
    	// disabled whether or not a storage is set.
    	boolean enable = (getReceiptStorage() != null);
    	if ( m_Tickets == 0 )
    	{
    		enable = false;
    	}
    	
    	findViewById(R.id.ButtonTake).setEnabled( enable );
    }
    
}
