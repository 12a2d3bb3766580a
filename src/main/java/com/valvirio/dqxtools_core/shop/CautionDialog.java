/*
 * Shows a full-screen dialog whose layout is chosen by the caller and fills textView1 for two
 * specific layouts. For the tokutei layout it copies the raw tokutei file line by line. For the
 * shikin layout it first calls Util.updateGemInfo, then in the callback copies the raw shikin
 * file. There it replaces the free and purchased gem placeholders with counts from the global
 * character profile, or with question marks when the result is not 0. Any other layout is shown as
 * it is, and the registered onDismiss does nothing.
 */
package com.valvirio.dqxtools_core.shop;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------
// 購入に関しての注意ダイアログ
//---------------------------------------------------------------------------
public class CautionDialog extends DialogBase implements DialogInterface.OnDismissListener
{
	//---------------------------------------------------------------------------
    // メンバ変数
	//---------------------------------------------------------------------------
	ActivityBase			m_Activity;
	/**
	 * Passed to setContentView and compared with the two caution layouts to decide which text to
	 * load.
	 */
	int						m_LayoutResID;

	static
	{
		ActivityBasea.a();
	}

	//---------------------------------------------------------------------------
    // コンストラクタ
	//---------------------------------------------------------------------------
	public CautionDialog(ActivityBase activity, int layoutResIDx)
	{
		super(activity);
		m_Activity = activity;
		m_LayoutResID = layoutResIDx;
	}

	//---------------------------------------------------------------------------
    // ダイアログの作成
	//---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(m_LayoutResID);

		//---------------------------------------------------------------------------
		// 特定商取引法に基づく表記の場合は該当ファイルを読み出す
		//---------------------------------------------------------------------------
		if (m_LayoutResID == R.layout.activity_caution_tokutei)
		{
			// No charset is passed to InputStreamReader, so the file is decoded with the platform
			// default charset.
			InputStream     st    = getContext().getResources().openRawResource(R.raw.tokutei);
			DataInputStream in    = new DataInputStream(new BufferedInputStream(st));
			BufferedReader  br    = new BufferedReader(new InputStreamReader(in));
		    StringBuffer    buf   = new StringBuffer();
		    String          line;

		    try
		    {
			    while(( line = br.readLine()) != null)
			    {
				    // Every line gets "\n", so the text ends with a newline; an empty file gives
				    // empty text.
				    buf.append(line + "\n");
			    }
			    // On an IOException the stack trace is printed and whatever was read before it is
			    // still shown.
			    br.close();
			    in.close();
		    } catch(IOException e) {	e.printStackTrace();   }

			TextView txt = (TextView)findViewById(R.id.textView1);
		    txt.setText((CharSequence)buf);
		}
		else if (m_LayoutResID == R.layout.activity_caution_shikin)
		{
			//---------------------------------------------------------------------------
			// ジェム所持数を埋め込んで表示
			//---------------------------------------------------------------------------
			Util.updateGemInfo(m_Activity, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject json) throws JSONException
				{
					// The profile is read for every result but used only when result is 0.
					Data.CharaProfile chara_profile = GlobalData.inst().getMyCharaProfile();

					InputStream     st    = getContext().getResources().openRawResource(R.raw.shikin);
					DataInputStream in    = new DataInputStream(new BufferedInputStream(st));
					BufferedReader  br    = new BufferedReader(new InputStreamReader(in));
				    StringBuffer    buf   = new StringBuffer();
				    String          line;

				    try
				    {
					    while(( line = br.readLine()) != null)
					    {
					    	// The two placeholder checks are else-if, so each line replaces at
					    	// most one of them. With m_FreeGemNum 120 and result 0, the line
					    	// "無料配布分：＊＊＊" becomes "無料配布分：120ジェム"; any other result gives
					    	// "無料配布分：？？？？".
					    	if (line.indexOf("無料配布分：＊＊＊") >= 0)
					    	{
					    		if (result == 0)
					    			line = line.replace("無料配布分：＊＊＊", "無料配布分：" + chara_profile.m_FreeGemNum + "ジェム");
					    		else
					    			line = line.replace("無料配布分：＊＊＊", "無料配布分：？？？？");
					    	}
					    	else if (line.indexOf("購入分：＊＊＊") >= 0)
					    	{
					    		if (result == 0)
					    			line = line.replace("購入分：＊＊＊", "購入分：" + chara_profile.m_PaidGemNum + "ジェム");
					    		else
					    			line = line.replace("購入分：＊＊＊", "購入分：？？？？");
					    	}
					    	buf.append(line + "\n");
					    }
					    br.close();
					    in.close();
				    } catch(IOException e) {	e.printStackTrace();   }

					TextView txt = (TextView)findViewById(R.id.textView1);
				    txt.setText((CharSequence)buf);

					return false;
				}
			});
		}

		//---------------------------------------------------------------------------
		// 大きさの調整
		//---------------------------------------------------------------------------
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams params = window.getAttributes();
		params.width   = WindowManager.LayoutParams.MATCH_PARENT;
		params.height  = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);

		//---------------------------------------------------------------------------
		// 閉じられた時の動作を登録
		//---------------------------------------------------------------------------
		setOnDismissListener(this);
	}

	//---------------------------------------------------------------------------
	// onDismiss
	//---------------------------------------------------------------------------
	@Override
	public void onDismiss(DialogInterface arg0)
	{

	}
}
