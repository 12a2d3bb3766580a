/*
 * Starts a cocos2d-x AppActivity in "bingo" mode and decides where to go when it returns. onCreate
 * first checks Util.isEnoughForCocos; if that fails, it shows ErrorDialog 1000000 and starts the
 * bingo only after the dialog is dismissed. startBingo sets SysData.m_bOpenBingo to true and
 * starts the activity for a result. onActivityResult reads the "reqView" extra and either starts
 * the bingo again, heads to the gem shop, or returns to the menu. Both exit routes set the flag to
 * false and fetch "/purchase/coin/", storing the purchase JSON on success. Each then starts its
 * target activity, calls InterfaceJni.endExcute and finishes.
 */
package com.valvirio.dqxtools_core.bingo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.smile.interfacejni.InterfaceJni;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.profile.ProfileActivity;

import main.ApiRequest;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class BingoActivity extends ActivityBase
{
	static
	{
		ActivityBasea.a();
	}

	//***************************************************************************************
	//***************************************************************************************
	//　通信
	//***************************************************************************************
	//***************************************************************************************
	/*****************************************************************************************/
	//　購入情報を取得してからメニュー画面へ戻る
    /*****************************************************************************************/
	protected void changeProfileActivity()
	{
		// The flag is cleared before the request is sent, so it is false even if the request
		// fails.
		SysData.m_bOpenBingo = false;
		
        String url = "/purchase/coin/";
        final boolean bCache = false;

        // The callback moves on to doChangeProfileActivity for every result code. Only code 0
        // replaces the stored purchase JSON, so a failed request keeps the earlier purchase data.
        m_Api.getHttps(url,bCache, new ApiRequest.OnApiJsonResult()
        {
            @Override
            public boolean onResult(int resultCode, JSONObject json) throws JSONException
            {
            	switch( resultCode )
                {
                    default:
                         break;
                    case 0:
                    	GlobalData.inst().setPurchaseJson(json);
                    	break;
                }    	
            	doChangeProfileActivity();
            	return true;
           }
        });
    }

	/*****************************************************************************************/
	//　メニュー画面へ戻り、閉じる
    /*****************************************************************************************/
    protected void doChangeProfileActivity()
    {
        // The local variable is named Intent, so Intent.FLAG_... on the next line is read through
        // the variable. Static fields resolve the same way either way.
        Intent Intent = new Intent( this , MenuActivity.class );
        ////////////////////////////////////////////////////////////////////////////////////
        Intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // Here profileMode is 2 and the target is MenuActivity. doGotoGemShop uses 1 and targets
        // ProfileActivity.
        Intent.putExtra("profileMode", 2);
        ////////////////////////////////////////////////////////////////////////////////////
        startActivity(Intent);
        ////////////////////////////////////////////////////////////////////////////////////
        InterfaceJni.endExcute();
        // The order is fixed: start the next activity, then call InterfaceJni.endExcute, and only
        // then finish this one.
        finish();
    }

	/*****************************************************************************************/
	//　GemShopへ
    /*****************************************************************************************/
	public void doGotoGemShop()
    {		
        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity and removes the activities
        // above it from the back stack.
        final Intent intent = new Intent( this , ProfileActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );	//プロフィール画面のみを残す
        intent.putExtra("profileMode", 1 );
        
        startActivity(intent);
        InterfaceJni.endExcute();
        finish();
    }

	/*****************************************************************************************/
	//　GemShopへ
    /*****************************************************************************************/
	public void gotoGemShop()
    {
		// Follows the same steps as changeProfileActivity and differs only in the final call,
		// doGotoGemShop.
		SysData.m_bOpenBingo = false;
		
        String url = "/purchase/coin/";
        final boolean bCache = false;

        m_Api.getHttps(url,bCache, new ApiRequest.OnApiJsonResult()
        {
            @Override
            public boolean onResult(int resultCode, JSONObject json) throws JSONException
            {
            	switch( resultCode )
                {
                    default:
                         break;
                    case 0:
                    	GlobalData.inst().setPurchaseJson(json);
                    	break;
                }    	
            	doGotoGemShop();
            	return true;
           }
        });

    }
	//***************************************************************************************
	//***************************************************************************************
	//　イベント
	//***************************************************************************************
	//***************************************************************************************
	/*****************************************************************************************/
	//　onActivityResult
	/*****************************************************************************************/
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// A null result, such as one returned without any result data, is handled as an exit to
		// the menu.
		if ( data == null )
	    {
	    	//////////////////////////
	    	//NG
	        changeProfileActivity();
	    }
	    else
	    {
	    	//////////////////////////
	    	//OK
	        String reqView = "";
	        // If there are no extras, reqView stays "", which falls through to the final branch.
	        Bundle bundle = data.getExtras();
	        if ( bundle != null )
	            reqView = bundle.getString("reqView", "");	//戻り画面

	        //////////////////////////////////
	        //cocos終了
	        if( reqView.equals("endCocos") )
	        {
	            // "endCocos" and any unrecognised value both return to the menu. "GemShop" goes to
	            // the gem shop, and "start" launches the bingo again.
	            changeProfileActivity();
	        }
	        else
	        //////////////////////////////////
	        //GemShop
	        if( reqView.equals("GemShop") )
	        {
	    		//////////////////////////////////
	            //GemShopへ
	            gotoGemShop();
	        }
	        //////////////////////////////////
	        //cocos２dx
	        else if( reqView.equals("start") )
	        {
	        	//////////////////////////////////
	            //Bingoの開始
	        	startBingo();
	        }
	        else
	        //////////////////////////////////
	        //強制終了
	        {
	        	// This branch also covers the empty string from a result that had no "reqView"
	        	// extra.
	        	changeProfileActivity();
	        }
	    }
	}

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
        GlobalData.inst().getData( GlobalData.inst().getMyWebPcNo() );

        // When the free-space check fails, the bingo still starts, but only after the user
        // dismisses the error dialog.
        if ( !Util.isEnoughForCocos( this ) )
        {
			//cocos用の空きが足りない場合、エラー表示後に起動
			ErrorDialog dialog = new ErrorDialog( this, 1000000 );
			// The dismiss listener is registered through a static ErrorDialog method, not on the
			// dialog instance created above.
			ErrorDialog.setListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss( DialogInterface dialog )
				{
					startBingo();
				}
			});
			dialog.show();
        }
        else
        {
        	//起動
        	startBingo();
        }
    }

    /*****************************************************************************************/
	//　ビンゴ開始
	/*****************************************************************************************/
	protected void startBingo()
	{
		// The flag is set before the launch. Only the two exit routes, changeProfileActivity and
		// gotoGemShop, set it back to false.
		SysData.m_bOpenBingo = true;
		
		//////////////////////////////////////////////////
        //cocos2d-xを起動します
        try
        {
	        // The request code is 0. onActivityResult does not check requestCode, so every result
	        // goes through the same reqView routing.
	        Intent intent = new Intent( this , AppActivity.class );
	        ///////////////////////////////////////////////////////////////////////////////////
	        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
	        intent.putExtra("mode", "bingo");					//bingo mode
	        ///////////////////////////////////////////////////////////////////////////////////
	        startActivityForResult( intent, 0 );
        } catch (NullPointerException exception)
        {
        	// If starting the activity throws a NullPointerException, a no_data dialog is shown.
        	// The flag stays true on this route.
        	new RoxanneDialog.Builder(this)
    		.setMessage(getString(R.string.no_data))
    		.setEmotion(RoxanneDialog.Emotion.SAD)
    		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick( DialogInterface dialog, int which )
    			{
    				Intent intent = new Intent( BingoActivity.this , MenuActivity.class);
    				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				// MenuActivity is also started for a result with request code 0, so its
    				// result, if any, goes through onActivityResult above.
    				startActivityForResult( intent, 0 );
    			}
    		})
    		.show();
        }
	}
}
