/*
 * Debug dialog for the single-draw lottery screen that lets a tester send a set-count request for
 * the free draw and pick overrides for rank, fake type and rich play. Each choice goes straight
 * into a field of the held activity: m_DebugRank, m_DebugFake and m_DebugRichplay, all zeroed by
 * the constructor and by the reset button. Every radio group reads the Integer tag of its checked
 * button, so the tags chosen when the buttons are built decide the stored values. The count button
 * sends its request through the activity's m_Api and closes the dialog at once.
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
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.normal.LotteryActivity;

import main.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLotteryDialog extends DialogBase
{
	static {ActivityBasea.a();}

	LotteryActivity m_Activity;
	
	/**
	 * Zeroes all three fields so a new dialog starts with no override; rank and fake tags begin at
	 * 1, so 0 is never stored for those two by picking from a list.
	 */
	public DebugLotteryDialog(LotteryActivity activity)
	{
		super( activity );
		m_Activity = activity;
		m_Activity.m_DebugRank = 0;
		m_Activity.m_DebugFake = 0;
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
		
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView(R.layout.dialog_debug);
		LinearLayout linearlayout = (LinearLayout)findViewById( R.id.LinearLayout );
		Button button;
		
		// 無料ふくびき：3回
		button = new Button( m_Activity );
		linearlayout.addView( button );
		button.setText( "無料ふくびき：3回" );
		button.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Requests the setcount path with 0 and closes the dialog without waiting for the
				// reply; the toast shows only when errorcode is 0, and true is returned whatever
				// the code.
				m_Activity.m_Api.getHttps( "/fukubiki/setcount/0/", false, new ApiRequest.OnApiJsonResult()
				{
					@Override
					public boolean onResult( int errorcode, JSONObject jsondata ) throws JSONException
					{
						if( errorcode == 0 )Msg( "無料ふくびき：ふっかつ" );
						return true;
					}
				});
				dismiss();
			}
		} );
		
		// 等級
		TextView textview;
		textview = new TextView( m_Activity );
		textview.setText( "等級" );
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
				// The tag holds the rank, not the button's position: the first button carries rank
				// 1.
				int index = (Integer)radiobutton.getTag();
				m_Activity.m_DebugRank = index;
			}
		} );
		
		for( int i=0; i<ActivityBasea.G; i++ )
		{
			// Ranks are one-based, so i = 0 gives rank 1, a label from Lottery.getRankName(1) and
			// tag 1.
			int rank = i + 1;
			RadioButton radiobutton = new RadioButton( m_Activity );
			radiogroup.addView( radiobutton );
			radiobutton.setText( Lottery.getRankName(rank) );
			radiobutton.setTag( rank );
		}
		
		// フェイク種類
		textview = new TextView( m_Activity );
		textview.setText( "フェイク種類" );
		textview.setBackgroundColor( Color.LTGRAY );
		linearlayout.addView( textview );
		
		radiogroup = new RadioGroup( m_Activity );
		linearlayout.addView( radiogroup );
		radiogroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId )
			{
				RadioButton radiobutton =  (RadioButton)group.findViewById( checkedId );
				int index = (Integer)radiobutton.getTag();
				m_Activity.m_DebugFake = index;
			}
		} );
		
		// One button per hard-coded name; the bound of 3 must stay equal to the array length or
		// names[i] runs past the end.
		for( int i=0; i<3; i++ )
		{
			// デバッグ用なのでハードコード
			String[] names = new String[] {
					"おどるほうせき",
					"キングスライム",
					"ばくだんいわ",
			};
			RadioButton radiobutton = new RadioButton( m_Activity );
			radiogroup.addView( radiobutton );
			radiobutton.setText( names[i] );
			// Tags run from 1 to 3, so picking the third name stores m_DebugFake = 3.
			radiobutton.setTag( i+1 );
		}
		
		// リッチプレイ
		textview = new TextView( m_Activity );
		textview.setText( "リッチプレイ" );
		textview.setBackgroundColor( Color.LTGRAY );
		linearlayout.addView( textview );
		
		radiogroup = new RadioGroup( m_Activity );
		linearlayout.addView( radiogroup );
		radiogroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId )
			{
				RadioButton radiobutton =  (RadioButton)group.findViewById( checkedId );
				int index = (Integer)radiobutton.getTag();
				m_Activity.m_DebugRichplay = index;
			}
		} );
		
		// Two rich-play options labelled by the activity's getRichName; these tags are zero-based,
		// so 0 can be picked here as well as set by reset.
		for( int i=0; i<2; i++ )
		{
			RadioButton radiobutton = new RadioButton( m_Activity );
			radiogroup.addView( radiobutton );
			radiobutton.setText( m_Activity.getRichName(i) );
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
				// Clears all three overrides locally; nothing is sent to the server.
				m_Activity.m_DebugRank = 0;
				m_Activity.m_DebugFake = 0;
				m_Activity.m_DebugRichplay = 0;
				dismiss();
			}
		} );
	}
}
