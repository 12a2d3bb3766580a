/*
 * Shows an error or notice dialog whose text comes either from the one-shot last-error text held
 * by Util (filled by setText or setRoxanneText) or from a string resource chosen by error code and
 * activity name. Leading bracket tags in that text pick the layout (system, Roxanne, sad Roxanne,
 * yes/no) and can force the host activity to finish. URLs in the message become clickable links.
 * Pressing OK runs a code-specific action in onClickOk and may end the activity with the code as
 * its result. The static activity name and dismiss listener are used once by the next dialog, so
 * set them before it is shown.
 */
package com.valvirio.dqxtools_core.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugLoginActivity;
import com.valvirio.dqxtools_core.login.LoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.Sys;

import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

public class ErrorDialog extends DialogBase
{
    static { ActivityBasea.a(); }
	enum DialogType {
		SYSTEM,
		ROXANNE,
		ROXANNE_SAD,
		YESNO,
	}
	/**
	 * Starts as SYSTEM and is changed only by tags found while onCreate parses the message.
	 */
	DialogType m_Type = DialogType.SYSTEM;
	
	/**
	 * Shared by all instances; getText reads it once and resets it to null, so it only affects the
	 * next lookup.
	 */
	static String m_ActivityName = null;
	static DialogInterface.OnDismissListener m_DismissListener = null;
	
	int m_Code = 0;
	String m_CodeText = "";
	/**
	 * Can be set by the String constructor, a [finish] tag or code 99999, and is cleared again by
	 * onClickOk for the character-select screens.
	 */
	boolean m_bFinish = false;
	Activity m_Activity;

	public ErrorDialog(Activity activity,int code)
	{
		super(activity);
		m_Activity = activity;
		m_Code = code;
		// For example, code 1234 gives the resource key "code1234".
		m_CodeText = "code" + m_Code;
		m_bFinish = false;
	}
	
	public ErrorDialog(Activity activity,String code_text, boolean finish)
	{
		super(activity);
		m_Activity = activity;
		m_Code = 0;
		m_CodeText = code_text;
		m_bFinish = finish;
	}

	public static String getText(Activity activity,int code)
	{
		return getText(activity,"code" + code);
	}

	/**
	 * Tries "<code_text>.<activity>" first, then "<code_text>", then falls back to
	 * R.string.codexx. For example, "code1234" shown from MainActivity first looks for a string
	 * named "code1234.MainActivity".
	 */
	protected static String getText(Activity activity,String code_text)
	{
		Sys.LogDebug("LOG", "ErrorDialog class=" + activity.getClass().getSimpleName());
		int id=0;
		Resources res = activity.getResources();
		String activity_name = "";
		if (m_ActivityName != null && m_ActivityName.length() != 0) {
			activity_name = m_ActivityName;
			m_ActivityName = null;
		} else {
			activity_name = activity.getClass().getSimpleName();
		}
		id = res.getIdentifier(code_text + "." + activity_name, "string", activity.getPackageName());
		if (id == 0) {
			id = res.getIdentifier(code_text, "string", activity.getPackageName());
			if (id == 0) {
				id = R.string.codexx;
			}
		}
		return res.getString(id);
	}
	
	/**
	 * Reads "errorCode" from the result that onClickOk sets. Codes from 2001 to 99998 and code 111
	 * count as non-system. No intent, no extras, or a missing key (getInt returns 0) counts as a
	 * system error.
	 */
	public static boolean isSystemError(Intent data) {
		if (data != null) {
			Bundle b = data.getExtras();
			if (b != null) {
				int code = b.getInt("errorCode");
				if (2001 <= code && code < 99999) {
					return false;
				} else if (code == 111) {
					return false;
				} else {
					return true;
				}
			}
		}
		return true;
	}
	
	public static void setActivityName(String str) { m_ActivityName = str; }
	
	public static void setListener(DialogInterface.OnDismissListener dismiss) { m_DismissListener = dismiss; }
	
	/**
	 * Builds text such as "[roxanne_sad][finish]\nHello", which onCreate turns back into a dialog
	 * type, a finish flag and the message.
	 */
	public static void setRoxanneText(boolean sad,boolean finish,String text) {
		String str = "[roxanne]";
		if (sad) {
			str = "[roxanne_sad]";
		}
		if (finish) {
			str += "[finish]";
		}
		str += "\n";
		str += text;
		Util.setLastErrorText(str);
	}
	
	public static void setText(String text)
	{
		Util.setLastErrorText(text);
	}

	protected String getText(String code)
	{
		return getText(m_Activity, code);
	}
	
	/**
	 * Only works after onCreate has set the yes/no layout, because it looks up buttons in the
	 * content view. "right" selects button2, and any other value selects button1.
	 */
	public void setButtonForYesNo(String yesno,String text,android.view.View.OnClickListener click) {
		Button b = (Button)findViewById(R.id.button1);
		if (yesno.equals("right")) {
			b = (Button)findViewById(R.id.button2);
		}
		b.setText(text);
		b.setOnClickListener(click);
		b.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Code 100401 sends the user back to login with the current save data. On the character-select
	 * screens it uses the selected save instead and keeps the activity open.
	 */
	protected void onClickOk(int code)
	{
		switch (code)
		{
		case 100401:
			Data.SaveData save = GlobalData.inst().m_NowSaveData;
			String classname = m_Activity.getClass().getSimpleName();
			if (classname.equals("LoginCharaSelectActivity") ||
				classname.equals("LoginCharaSelectActivityMenu"))
			{
				save = GlobalData.inst().m_SelectedSaveData;
				m_bFinish = false;
			}
			int server_no = SysData.m_ServerNo;
			Intent next_intent;
			// A server number below 4 goes to the normal login screen. Any other number goes to
			// the debug login screen.
			if (server_no < 4) {
				next_intent = new Intent(m_Activity, LoginActivity.class);
			} else {
				next_intent = new Intent(m_Activity, DebugLoginActivity.class);
			}
			next_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			next_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			next_intent.putExtra("chara",save);
			next_intent.putExtra("mode","relogin");
			m_Activity.startActivityForResult(next_intent, 0);
			break;
		case 102:
			Util.startMyGooglePlay(m_Activity);
			ActivityBase.m_IsExit = true;
			break;
		}
		// The result code 1 and the "errorCode" extra are what isSystemError reads back.
		if (m_bFinish) {
			Intent o = new Intent();
			o.putExtra("errorCode", code);
			m_Activity.setResult(1, o);
			m_Activity.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		
		String code = "";
		String lastErrorText = Util.getLastErrorText();
		if (lastErrorText == null || lastErrorText.length() == 0) {
			code = getText(m_CodeText);
			// For example, code 12345 gives group 12 and category 345 for the format string.
			// Dialogs built from a code text have m_Code 0, so both values are 0.
			int group    = m_Code / 1000;
			int category = m_Code % 1000;
			code = String.format(code, group, category);
		} else {
			code = lastErrorText;
			// Cleared so that a later dialog does not show the same text again.
			Util.setLastErrorText(null);
		}

		// Strip leading [tag] markers and apply them to the dialog type and finish flag
		Pattern pat = Pattern.compile( "^\\[.*?\\]" );
		boolean find = false;
		// The pattern is anchored at the start, so each pass strips one tag. For example,
		// "[roxanne][finish]\nHi" sets ROXANNE, then sets finish, then leaves "\nHi". Unknown tags
		// are removed but have no effect.
		while (true)
		{
			Matcher tagMatcher = pat.matcher(code);
			if (tagMatcher.find()) {
				find = true;
				String tag = tagMatcher.group();
				if (tag.equals("[roxanne]")) {
					m_Type = DialogType.ROXANNE;
				} else if (tag.equals("[roxanne_sad]")) {
					m_Type = DialogType.ROXANNE_SAD;
				} else if (tag.equals("[yesno]")) {
					m_Type = DialogType.YESNO;
				} else if (tag.equals("[finish]")) {
					m_bFinish = true;
				}
				code = code.substring(tagMatcher.group().length());
			} else {
				break;
			}
		}
		if (find) {
			// Trimming removes the newline that setRoxanneText puts after the tags.
			code = code.trim();
		}
		// Code 99999 always finishes the activity, whatever the tags say.
		if (m_Code == 99999) {
			m_bFinish = true;
		}
		
		switch(m_Type) {
		case YESNO:
			setContentView(R.layout.dialog_yesno);
			break;
			
		case ROXANNE:
			setContentView(R.layout.dialog_roxanne);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			ImageView imageview = (ImageView)findViewById(R.id.imageViewRoxanne);
			imageview.setImageResource(R.drawable.window_roxanne_1);
			break;
			
		case ROXANNE_SAD:
			setContentView(R.layout.dialog_roxanne);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			ImageView imageview2 = (ImageView)findViewById(R.id.imageViewRoxanne);
			imageview2.setImageResource(R.drawable.window_roxanne_2);
			break;
			
		default:
			setContentView(R.layout.dialog_error);
			break;
		}
		
        Pattern pattern = Pattern.compile("(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+");
        Matcher matcher = pattern.matcher(code);
        Spannable code2 = new SpannableString(code);
        while (matcher.find()) 
        {
        	MyUrlSpan span = new MyUrlSpan(matcher.group());
        	code2.setSpan(span, matcher.start(1),matcher.start(1) + matcher.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView textview = (TextView)findViewById(R.id.textViewMessage);
        textview.setText(code2, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the URL spans would not react to taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());

		// The yes/no layout gets no handlers here; callers wire its buttons with
		// setButtonForYesNo.
		switch (m_Type)
		{
		case ROXANNE:
		case ROXANNE_SAD:
			((Button)findViewById(R.id.buttonDecide)).setText(R.string.dialog_ok);
			((Button)findViewById(R.id.buttonDecide)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// onClickOk runs before cancel so that its navigation or finish happens while
					// the dialog is still attached.
					onClickOk(m_Code);
					cancel();
				}
			});
			findViewById(R.id.buttonCancel).setVisibility(View.GONE);
			break;
			
		case YESNO:
			break;
			
		default:
			((Button)findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClickOk(m_Code);
					cancel();
				}
			});
			break;
		}
		// Like the activity name, the listener applies to one dialog only and is then cleared.
		if (m_DismissListener != null) {
			this.setOnDismissListener(m_DismissListener);
			m_DismissListener = null;
		}
	}

    /**
     * Only passes the click on to URLSpan, which opens the link.
     */
    public class MyUrlSpan extends URLSpan
    {
        public MyUrlSpan(String url)
        {
			super(url);
		}

		@Override
		public void onClick(View v)
        {
			super.onClick(v);
        }
    }
}
