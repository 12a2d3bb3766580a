/*
 * Shows one tool news item, picked by the integer extra "Id". It looks the item up in the global
 * tool news list and shows its title, its update date re-formatted in Tokyo time, and its content,
 * with each http or https address made into a tappable link. The "menu" extra defaults to true and
 * switches the slide menu on or off.
 */
package com.valvirio.dqxtools_core.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.Data;
import main.GlobalData;

public class ToolNewsDetailActivity extends ActivityBase
{
	String m_url = null;

	/**
	 * Link span placed over each address found in the content; onClick only hands off to URLSpan,
	 * which opens the address through an ACTION_VIEW intent.
	 */
	public class MyUrlSpan extends URLSpan
	{
	    String sLinkStr = "";

		public MyUrlSpan(String url)
		{
			super(url);
		}

	    @Override
        public void onClick(View widget)
	    {
			super.onClick(widget);
	    }
	}

	@Override
	public void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (RebootCheck())
		{
			return;
		}

		setBackEnabled(true);

		setContentView(R.layout.activity_tool_news_detail);

		Intent intent = getIntent();

		int id = intent.getIntExtra("Id", -1);

		this.setSlideMenuEnabled(intent.getBooleanExtra("menu", true));

		Data.ToolNewsData td = null;

		// When no entry has a matching id, td is left holding the last entry rather than null; td
		// is null only when the list is empty.
		for (int i = 0; i < GlobalData.inst().m_ToolNewsList.size(); i++)
		{
			td = GlobalData.inst().m_ToolNewsList.get(i);

			if (td.m_Id == id)
			{
				break;
			}
		}

		if (td != null)
		{
			String title = td.m_Title;
			String value = td.m_Content;
			String date = td.m_UpdateDate;

			long date2 = 0;

			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

				try
				{
					// Parsing and formatting use the same pattern and zone, so a valid value comes
					// out unchanged; if the parse fails or the date is null, date2 stays 0 and the
					// epoch is shown in Tokyo time.
					date2 = sdf.parse(date).getTime();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			date = sdf.format(new Date(date2));

			((TextView)findViewById(R.id.TextViewTitle)).setText(title);
			((TextView)findViewById(R.id.TextViewDate)).setText(date);

			//////////////////////////////////
			// リンクへの対応
			//////////////////////////////////
			TextView tv = (TextView)findViewById(R.id.textView2);

			Pattern p = Pattern.compile("(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+");

			Matcher m = p.matcher(value);

			SpannableString s = new SpannableString(value);

			while(m.find())
			{
				s.setSpan(new MyUrlSpan(m.group()),m.start(1),m.start(1) + m.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tv.setText(s, TextView.BufferType.SPANNABLE);
			// Without LinkMovementMethod the spans are drawn, but taps never reach their onClick.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data)
	{
	}
}
