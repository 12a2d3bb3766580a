/*
 * Debug dialog for the ten-draw lottery screen that lets a tester clear the server's ten-draw
 * results or pick a rich-play override. The dialog holds its activity and writes straight into
 * that activity's m_DebugRank and m_DebugRichplay fields, which the constructor zeroes and the
 * reset button zeroes again. The radio group sets m_DebugRichplay from the tag of the checked
 * button. The clear button sends a request through the activity's m_Api and closes the dialog
 * without waiting for the reply.
 */
package com.valvirio.dqxtools_core.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.lottery.normal10.Lottery10Activity;

import main.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLottery10Dialog extends DialogBase
{
	static {ActivityBasea.a();}

	Lottery10Activity m_Activity;
	
	/**
	 * Zeroes both debug fields so each new dialog starts with no override in effect, whatever an
	 * earlier dialog left behind.
	 */
	public DebugLottery10Dialog(Lottery10Activity activity)
	{
		super( activity );
		m_Activity = activity;
		m_Activity.m_DebugRank = 0;
		m_Activity.m_DebugRichplay = 0;
	}
	
	public void Msg( String msg )
	{
		Toast.makeText( m_Activity, msg, Toast.LENGTH_SHORT ).show();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView(R.layout.dialog_debug);
		LinearLayout linearlayout = (LinearLayout)findViewById( R.id.LinearLayout );
		Button button;
		
		// 10連リセット
		button = new Button( m_Activity );
		linearlayout.addView( button );
		button.setText( "１０連リセット" );
		button.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The callback shows a toast only when errorcode is 0 and returns true in every
				// case; the toast is built on the activity, not on the dialog, which is dismissed
				// right after the request is sent.
				m_Activity.m_Api.getHttps( "/debug/clearrenzokuresult/", false, new ApiRequest.OnApiJsonResult()
				{
					@Override
					public boolean onResult( int errorcode, JSONObject jsondata ) throws JSONException
					{
						if( errorcode == 0 )Msg( "１０連リセット" );
						return true;
					}
				});
				dismiss();
			}
		} );
		
		// リッチプレイ
		TextView textview;
		textview = new TextView( m_Activity );
		textview.setText( "リッチプレイ" );
		textview.setBackgroundColor( Color.LTGRAY );
		linearlayout.addView( textview );
		
		RadioGroup radiogroup;
		radiogroup = new RadioGroup( m_Activity );
		linearlayout.addView( radiogroup );
		radiogroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId )
			{
				RadioButton radiobutton =  (RadioButton)group.findViewById( checkedId );
				// The tag set when each button was built is its index, so checking the second
				// button stores 1.
				int index = (Integer)radiobutton.getTag();
				m_Activity.m_DebugRichplay = index;
			}
		} );
		
		// デバッグ用なのでハードコードでいいか
		int[] resids = new int[] {
				R.string.lottery_rich_0,
				R.string.lottery_rich_1,
		};
		for( int i=0; i<resids.length; i++ )
		{
			RadioButton radiobutton = new RadioButton( m_Activity );
			radiogroup.addView( radiobutton );
			radiobutton.setText( resids[i] );
			// Tags are 0 and 1, in the same order as the two string resources.
			radiobutton.setTag( i );
		}
		
		// リセット
		button = new Button( m_Activity );
		linearlayout.addView( button );
		button.setText( "リセット" );
		button.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Resets only the local fields; unlike the clear button, nothing is sent to the
				// server.
				m_Activity.m_DebugRank = 0;
				m_Activity.m_DebugRichplay = 0;
				dismiss();
			}
		} );
	}
}
