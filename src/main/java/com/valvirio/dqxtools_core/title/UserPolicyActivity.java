/*
 * Shows the terms-of-use text from a raw resource, turns http and https URLs in it into tappable
 * links, and enables the agree button only while the checkbox is checked. Agreeing opens character
 * select and saves SysData.m_bUserPolicy2, which makes TitleActivity's Start skip this screen
 * afterwards.
 */
package com.valvirio.dqxtools_core.title;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.SysData;

public class UserPolicyActivity extends ActivityBase {

	static {
		ActivityBasea.a();
	}

	/**
	 * Passes straight through to URLSpan, so a tap opens the URL the default way.
	 */
	public class MyUrlSpan extends URLSpan{
		public MyUrlSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			super.onClick(widget);
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()){
			return;
	    }

		setSlideMenuEnabled(false);

		setBackEnabled(true);

		setContentView(R.layout.activity_userplicy);

		Button t_button = (Button)findViewById(R.id.button1);
        // Stays disabled until onClickCheck finds the checkbox checked.
        t_button.setEnabled(false);

        try {
        	InputStream in = getResources().openRawResource(R.raw.userplicy);
        	DataInputStream t_in = new DataInputStream(new BufferedInputStream(in));
            BufferedReader t_bufferedreader = new BufferedReader(new InputStreamReader(t_in));
            String t_strLine;
            StringBuffer t_sbuff = new StringBuffer();
            // Lines are rejoined with "\n", so the text always ends with a newline.
            while( (t_strLine = t_bufferedreader.readLine()) != null ) {
                t_sbuff.append(t_strLine + "\n");
            }
            t_bufferedreader.close();
            t_in.close();
            TextView t_textview = (TextView)findViewById(R.id.textView1);
            t_textview.setText(t_sbuff);

            // ユーザー規約のURLをリンク化.
            Pattern p = Pattern.compile("(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+");
            // Group 1 is the scheme and starts where the match starts, so each span covers the
            // whole match.
            Matcher m = p.matcher(t_sbuff);
            SpannableString ss = new SpannableString( t_sbuff );
            while(m.find()){
                ss.setSpan(new MyUrlSpan(m.group()),
                        m.start(1),
                        m.start(1) + m.group().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Replaces the plain text set above with the linked version.
            t_textview.setText(ss, TextView.BufferType.SPANNABLE);

            // Without a movement method the spans show but do not react to taps.
            t_textview.setMovementMethod( LinkMovementMethod.getInstance() );
        } catch (IOException e) {
        	// On a read failure, the error is only logged and the agree flow still works.
        	e.printStackTrace();
        }
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isRebootCheck()) {
		}
	}

	public void onClickCheck( View p_v ) {
        CheckBox t_checkBox = (CheckBox)findViewById( R.id.checkBox1 );
        if( t_checkBox.isChecked() ) {
            ( (Button)findViewById( R.id.button1 ) ).setEnabled( true );
        } else {
            ( (Button)findViewById( R.id.button1 ) ).setEnabled( false );
        }
	}

	public void onClickStart( View p_v ) {
		if( !setClicked( true ) ) {
        // キャラクタ選択画面
	        Intent t_CharaIntent = new Intent( this, LoginCharaSelectActivity.class );
	        // The agreement flag is set and saved right after the character-select start is
	        // requested.
	        startActivityForResult(t_CharaIntent, RESULT_CANCELED);
	        // 利用規約同意済み
	        SysData.m_bUserPolicy2 = true;
	        SysData.saveParam();
		}
	}
}
