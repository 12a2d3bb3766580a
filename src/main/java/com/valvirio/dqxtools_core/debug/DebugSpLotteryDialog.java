/*
 * Debug dialog that lets a tester pin the special lottery result by writing choices straight into
 * the SpLotteryActivity's m_DebugRank and m_DebugFake fields. Construction clears both to 0. Each
 * radio group's listener copies the checked button's Integer tag into its field, and the reset
 * button clears both again before closing. 0 is the value left when nothing is chosen, since every
 * tag starts at 1.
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
import com.valvirio.dqxtools_core.lottery.special.SpLotteryActivity;

public class DebugSpLotteryDialog extends DialogBase {

	SpLotteryActivity m_Activity;
	public DebugSpLotteryDialog(SpLotteryActivity activity) {
		super(activity);
		m_Activity=activity;
		// Clearing here means each newly built dialog starts with no override, even if an earlier
		// dialog left values set.
		m_Activity.m_DebugRank=0;
		m_Activity.m_DebugFake=0;
	}
	
	public void Msg(String message) {
		Toast.makeText(m_Activity, message, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_debug); //レイアウトをセット
		{
			LinearLayout linearLayoutParent=(LinearLayout)findViewById(R.id.LinearLayout);
			{
				TextView textView0=new TextView(m_Activity);
				textView0.setText("等級");
				textView0.setBackgroundColor(Color.LTGRAY);
				linearLayoutParent.addView(textView0);
			}
			{ //rank
				final RadioGroup radioGroup=new RadioGroup(m_Activity);
				linearLayoutParent.addView(radioGroup);
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			            @Override
			            public void onCheckedChanged(RadioGroup group, int checkedId) {  
			                // checkedId is the view id the group gave the button, and its tag
			                // carries the value set in the loop below, so the id itself is never
			                // stored.
			                RadioButton rb=(RadioButton)group.findViewById(checkedId);
			                int sel=(Integer)rb.getTag();
			                m_Activity.m_DebugRank=sel;
			            }  
			    });
				// Ranks run from 1 to ActivityBasea.G inclusive, each labelled by
				// Lottery.getRankName and tagged with its own number, so the third button carries
				// tag 3.
				for (int i=1;i<=ActivityBasea.G;++i) {
					final int n=i;
					final RadioButton RadioButton0=new RadioButton(m_Activity);
					radioGroup.addView(RadioButton0);
					String str=Lottery.getRankName(n);
					RadioButton0.setText(str);
					RadioButton0.setTag(n);
				}
			}
			
			{
				TextView textView0=new TextView(m_Activity);
				textView0.setText("フェイク種類");
				textView0.setBackgroundColor(Color.LTGRAY);
				linearLayoutParent.addView(textView0);
			}
			{ //fake
				final RadioGroup radioGroup=new RadioGroup(m_Activity);
				linearLayoutParent.addView(radioGroup);
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			            @Override
			            public void onCheckedChanged(RadioGroup group, int checkedId) {  
			                RadioButton rb=(RadioButton)group.findViewById(checkedId);
			                int sel=(Integer)rb.getTag();
			                m_Activity.m_DebugFake=sel;
			            }  
			    });
				// Array index i picks the label while the stored tag is i+1, so the three choices
				// map to 1, 2 and 3 and 0 stays free for no fake.
				for (int i=0;i<3;++i) {
					final int n=i+1;
					final RadioButton RadioButton0=new RadioButton(m_Activity);
					radioGroup.addView(RadioButton0);
					String str=new String[]{"おどるほうせき","キングスライム","ばくだんいわ"}[i];
					RadioButton0.setText(str);
					RadioButton0.setTag(n);
				}
			}
			{
				Button button0=new Button(m_Activity);
				linearLayoutParent.addView(button0);
				button0.setText("リセット");
				button0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reset is the only path here that clears the overrides; closing the
						// dialog any other way keeps whatever was last checked.
						m_Activity.m_DebugRank=0;
						m_Activity.m_DebugFake=0;
						dismiss();
					}
				});
			}
		}
	}
}
