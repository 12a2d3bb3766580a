/*
 * Displays a plain-text raw resource, chosen by the int extra "raw", and makes each http or https
 * address that the pattern matches into a tappable link. onCreate reads the resource line by line
 * into a buffer and shows it. It then replaces that text with a spannable copy that carries one
 * MyUrlSpan per match and sets LinkMovementMethod so the spans receive clicks.
 */
package com.valvirio.dqxtools_core.config;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuidelineActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When RebootCheck reports true, the method returns before any layout is set, so nothing
		// below runs.
		if( RebootCheck() ){
			return;
		}else{
		

		setSlideMenuEnabled(false);
		setBackEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		int nRawId = extras.getInt("raw");
		
		setContentView(R.layout.activity_guideline);
	    
		try{

	          InputStream is = getResources().openRawResource(nRawId); // ここで読み込む表示したいファイルを指定.
	          DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
	          BufferedReader bufReader = new BufferedReader(new InputStreamReader(dis));
	          StringBuffer strBuf = new StringBuffer();

	          // Each line is appended with a trailing newline, so the last line also ends in one;
	          // an empty resource gives empty text.
	          String readStr = bufReader.readLine();
	          
	          while(readStr!=null){
	            strBuf.append(readStr + "\n");
	            readStr = bufReader.readLine();
	          }

	          bufReader.close();
	          dis.close();
	          
	          ((TextView)(this.findViewById(R.id.textView1))).setText(strBuf);

	            //リンク設定
	            String regex_url="(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+";
	            // The pattern runs over the same buffer already shown, and the spannable copy
	            // built next replaces the plain text.
	            Pattern pattern_url=Pattern.compile(regex_url);
	            CharSequence text = strBuf;
	            Matcher matcher_url = pattern_url.matcher(text);

	            Spannable str = new SpannableString(text);
	            while(matcher_url.find()){
	                str.setSpan(new MyUrlSpan(matcher_url.group()),matcher_url.start(1),matcher_url.start(1)+matcher_url.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	            ((TextView)findViewById(R.id.textView1)).setText(str, TextView.BufferType.SPANNABLE);
	            ((TextView)findViewById(R.id.textView1)).setMovementMethod(LinkMovementMethod.getInstance());

	        }catch(IOException e){
	          e.printStackTrace();
	        }
		}
		
    }
	
	/**
	 * URLSpan subclass whose click only delegates to URLSpan, which opens the span's URL.
	 */
	public class MyUrlSpan extends URLSpan {
	    public MyUrlSpan(String url) {
	        super(url);
	    }
	    @Override
	    public void onClick(View widget) {
	        super.onClick(widget);
	    }
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
