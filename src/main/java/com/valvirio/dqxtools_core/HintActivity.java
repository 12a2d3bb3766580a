/*
 * Shows a static hint text screen. After base setup and the reboot check, it enables back and the
 * slide menu, reads the hint raw resource line by line, and shows the whole text in textView1.
 */
package com.valvirio.dqxtools_core;

import android.os.Bundle;
import android.widget.TextView;

import com.valvirio.dqxtools.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HintActivity extends ActivityBase {

	/*
	 *	Native実装.
	 */
	static {
		ActivityBasea.a();
	}

	/*
	 *	作成.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// True means a relaunch or finish has already started, so no layout is set.
		if ( RebootCheck() ){
			return;
		}	

		// 戻る有効.
		setBackEnabled( true );

		// スライドメニュー有効.
		setSlideMenuEnabled( true );

		setContentView(R.layout.activity_hint);
		
		try {
			InputStream is = this.getResources().openRawResource(R.raw.hint);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			StringBuffer sb = new StringBuffer();
			String strLine;
			// readLine strips line endings, so each line gets "\n" again; decoding uses the
			// platform default charset.
			while ((strLine = br.readLine()) != null) {
				sb.append(strLine + "\n");
			}
			br.close();
			dis.close();
			TextView m_TextView = (TextView)findViewById(R.id.textView1);
			m_TextView.setText(sb);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
