/*
 * Shows one news item's title and body, with each http/https URL in the body turned into a
 * tappable link. When the "isSelf" extra is true, the title and body come from the Intent.
 * Otherwise the activity requests "/news/detail/<newsNo>/" and fills the same views in its own
 * onResult. A launch from a news push (SysData.m_NoticeType 1) resets that type to 0 and clears
 * news pushes.
 */
package com.valvirio.dqxtools_core.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.ApiRequest;
import main.GlobalData;
import main.SysData;

import org.json.JSONException;
import org.json.JSONObject;

/*-------------------------------------------------------------------------*//**
	お知らせ詳細画面用のActivity
*//*--------------------------------------------------------------------------*/
public class NewsDetailActivity extends ActivityBase implements ApiRequest.OnApiJsonResult{

	String m_url = null;

	static {
		ActivityBasea.a();
	}

	/*-------------------------------------------------------------------------*//**
		作成直後の処理
		@param  Bundle b    生成時の状態データ
	*//*--------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		if (RebootCheck()) return;
		
		// Enabled before any content loads, so the user can leave while the detail request is
		// pending.
		setBackEnabled(true);
		
		// お知らせのプッシュ通知から起動された場合
		if (SysData.m_NoticeType == 1) {
			// アプリで処理したのでクリア
			SysData.m_NoticeType = 0;
			GlobalData.pushClearNews(this);
		}

		
		setContentView(R.layout.activity_news_detail);

		// Intentのデータを取得
		Intent intent = getIntent();
		String newsNo = intent.getStringExtra("newsNo");
		// Defaults to true when the extra is absent.
		boolean menu = intent.getBooleanExtra("menu", true);
		boolean isSelf = intent.getBooleanExtra("isSelf", false);
		//  DQXツール共通
		setSlideMenuEnabled(menu);
		if (isSelf) {
			String title = intent.getStringExtra("title");
			String body = intent.getStringExtra("body");
			
			((TextView) findViewById(R.id.textView1)).setText(title);
			TextView textView2 = (TextView)findViewById(R.id.textView2);
			
			Pattern pattern = Pattern.compile("(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+");
			Matcher matcher = pattern.matcher(body);
			SpannableString ss = new SpannableString(body);
			while(matcher.find()){
				// Group 1 starts where the whole match starts, so the span covers exactly the
				// matched URL.
				ss.setSpan(new MyUrlSpan(matcher.group()), matcher.start(1),matcher.start(1)+matcher.group().length(), 33);
			}

			textView2.setText(ss, TextView.BufferType.SPANNABLE);
			// Without LinkMovementMethod the URL spans would be drawn but would not respond to
			// taps.
			textView2.setMovementMethod(LinkMovementMethod.getInstance());
			
		} else {
			// お知らせ詳細取得
			m_Api.getHttp("/news/detail/" + newsNo + "/", true, this);
		}
	}

	/*-------------------------------------------------------------------------*//**
		画面消滅直前の処理
	*//*--------------------------------------------------------------------------*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onResult(int err, JSONObject json)
			throws JSONException {
		// When err is nonzero the views stay empty; true is returned in both cases.
		if(err == 0)
		{
			((TextView) findViewById(R.id.textView1)).setText(json.getString("title"));
			TextView textView2 = (TextView)findViewById(R.id.textView2);
			String str = json.getString("word");
			Pattern pattern = Pattern.compile("(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+");
			Matcher matcher = pattern.matcher(str);
			// Built from a second getString of the same key, so the match offsets from str line up
			// with this text.
			SpannableString ss = new SpannableString(json.getString("word"));
			while(matcher.find()){
				ss.setSpan(new MyUrlSpan(matcher.group()), matcher.start(1),matcher.start(1)+matcher.group().length(), ActivityBasea.U);
			}

			textView2.setText(ss, TextView.BufferType.SPANNABLE);
			textView2.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return true;
	}

	/**
	 * Empty override that does not call super, so results from started activities are ignored
	 * here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Adds no behavior of its own; a tap opens the link through URLSpan.onClick.
	 */
	public class MyUrlSpan extends URLSpan
	{
		String sLinkStr = "";
		public MyUrlSpan(String link)
		{
			super(link);
		}
		@Override
		public void onClick(View widget) {
			super.onClick(widget);
		}

	}

}
