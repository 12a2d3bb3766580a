/*
 * Debug dialog for a guild job recipe that sends three flags for the job and recipe given at
 * construction to the server through the activity's m_Api, then closes. The checkboxes only hold
 * state until the set button builds the request path from them.
 */
package com.valvirio.dqxtools_core.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.syokunin.SyokuninJobDetailActivity;

import main.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugSyokuninDialog extends DialogBase {

	SyokuninJobDetailActivity m_Activity;
	int m_JobNo;
	int m_RecipeNo;
	public DebugSyokuninDialog(SyokuninJobDetailActivity activity, int jobNo, int recipeNo) {
		super(activity);
		m_Activity=activity;
		m_JobNo=jobNo;
		m_RecipeNo=recipeNo;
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
				textView0.setText("ギルド依頼デバッグ");
				textView0.setBackgroundColor(Color.LTGRAY);
				linearLayoutParent.addView(textView0);
			}
			
			final CheckBox recipe=new CheckBox(m_Activity);
			recipe.setText("レシピ習得");
			recipe.setChecked(true);
			linearLayoutParent.addView(recipe);

			final CheckBox kotu=new CheckBox(m_Activity);
			kotu.setText("コツ習得");
			kotu.setChecked(true);
			linearLayoutParent.addView(kotu);

			final CheckBox complete=new CheckBox(m_Activity);
			complete.setText("納品済み");
			linearLayoutParent.addView(complete);
			{
				Button button0=new Button(m_Activity);
				linearLayoutParent.addView(button0);
				button0.setText("設定");
				button0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each checkbox becomes 1 or 0, and the path order is kotu, recipe,
						// complete, unlike the on-screen order; for job 3 and recipe 7 with only
						// the first two boxes checked, the path is /syokunin/flag/3/7/1/1/0/.
						String url=String.format("/syokunin/flag/%d/%d/%d/%d/%d/",m_JobNo,m_RecipeNo,kotu.isChecked() ? 1:0,recipe.isChecked() ? 1 : 0,complete.isChecked() ? 1:0);
						m_Activity.m_Api.getHttps(url, false,new ApiRequest.OnApiJsonResult() {
							@Override
							public boolean onResult(int resultCode, JSONObject jsonObject) throws JSONException {
								// A resultCode of 0 counts as success and any other code as
								// failure.
								if (resultCode==0) {
									Msg("設定に成功しました");
								}
								else {
									Msg("設定に失敗しました");
								}
								return true;
							}
						});
						// The dialog closes right after the request is issued; the result toasts
						// use the activity as their context, not this dialog.
						dismiss();
					}
				});
				
			}
		}
	}
}
