/*
 * Lets the user choose a maker filter for a bazaar search in one of three ways: a kana name, an ID
 * typed in three parts (two letters, three digits, three digits), or a character picked from the
 * friend or team screens. The Data.BazaarSelectData from the launching intent is filled from the
 * fields and returned as the "select" extra. Text watchers on every field call checkDecideButton,
 * which enables button1 only when both the name and the ID pass MojiCheck and CharIdCheck; the
 * first ID part is also forced to upper case. The stored ID has the form "AB123-456", which
 * setEditMakerName splits back into the three fields.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.friend.FriendActivity;
import com.valvirio.dqxtools_core.team.TeamActivity;

import main.Data;
import main.GlobalData;
import main.Util;

public class BazaarUserSelectActivity extends ActivityBase {
	ArrayAdapter<String> m_adapterMin;

	ArrayAdapter<String> m_adapterMax;
	
    /**
     * Selection received in onCreate and returned, after changes, by onClickAll and onClickOk.
     */
    Data.BazaarSelectData m_Select = null;
    
    private String m_Mode = "";

	/**
	 * モードに合わせて表示を変更
	 * 
	 * @param mode
	 */
	private void setCaption(String mode) {
		// Same mode mapping as the stack input screen but with no send_goods case; other modes
		// leave the header unchanged.
		if (mode.equals("bazaar_purchase")) {
			// バザー大見出し
			Util.setText(this, R.id.TextViewCaption, R.string.menu081);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			super.setDispHeaderGem(true);
		} else if (mode.equals("bazaar_sell")) {
			Util.setText(this, R.id.TextViewCaption, R.string.menu082);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			super.setDispHeaderGem(true);
		} else if (mode.equals("bazaar_search")) {
			Util.setText(this, R.id.TextViewCaption, R.string.menu030);
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			super.setDispHeaderGem(false);
		} else if (mode.equals("premium")) {
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			super.setDispHeaderGem(true);
		} else if (mode.equals("basic")) {
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			super.setDispHeaderGem(false);
		}
	}
	
	/**
	 * 文字列が英大文字2桁・数字3桁・数字3桁かチェックします
	 * @param str1 英字部分
	 * @param str2 数字部分1
	 * @param str3 数字部分2
	 * @return
	 */
	protected boolean CharIdCheck( String str1, String str2, String str3){
		// Each part must first have its exact length of 2, 3 and 3 characters; a null part fails.
		if ( str1 == null || str1.length() != 2) {
			return false;
		}
		// The regex rejects a part when one of its characters falls outside the class built from
		// the wrapped pattern.
		if ( str1.matches(toNotMatchRegex(toMatchRegex("A-Z"))) ) {
			return false;
		}
		
		if ( str2 == null || str2.length() != 3) {
			return false;
		}
		if ( str2.matches(toNotMatchRegex(toMatchRegex("0-9"))) ) {
			return false;
		}
		
		if ( str3 == null || str3.length() != 3) {
			return false;
		}
		if ( str3.matches(toNotMatchRegex(toMatchRegex("0-9"))) ) {
			return false;
		}
		return true;
	}
	

	/**
	 * 文字列が全角ひらがな、全角カタカナ、全角チルダかチェックします
	 * @param str
	 * @return
	 */
	protected boolean MojiCheck( String str){
		if( str == null) {
			return false;
		}
		
		StringBuilder pattern = new StringBuilder();
		// ひらがな
		pattern.append(toMatchRegex("\\u3040-\\u309F"));
		// カタカナ
		pattern.append(toMatchRegex("\\u30A0-\\u30FF"));
		// 全角チルダ
		pattern.append(toMatchRegex("\\uFF5E"));

		// Rejected when any character lies outside the class built from the hiragana, katakana and
		// full-width tilde ranges.
		if ( str.matches(toNotMatchRegex(pattern.toString())) ) {
			return false;
		}

		int nLen =str.length(); 

		// An empty string has no character for the not-match pattern to find, so it passes the
		// regex and is rejected here instead.
		if( nLen == 0) {
			return false;
		}
		return true;
	}
	
    protected void checkDecideButton(){
    	// 各欄のテキストを取得
    	String str1 = ((EditText)findViewById(R.id.editText1)).getText().toString();
    	String str2 = ((EditText)findViewById(R.id.EditText01)).getText().toString();
    	String str3 = ((EditText)findViewById(R.id.EditText02)).getText().toString();
    	String str4 = ((EditText)findViewById(R.id.EditText03)).getText().toString();
    	
    	Button button = (Button)findViewById(R.id.button1);
    	// Both the name and the full ID must be valid; a valid name or ID on its own keeps the
    	// button disabled.
    	if( MojiCheck(str1) && CharIdCheck(str2, str3, str4)){
    		button.setEnabled(true);
    	}else {
    		button.setEnabled(false);
    	}
		
	}
    
	/**
	 * アクティビティ呼び出し後に戻ってきた際に呼び出されます
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Request code 1 is shared by the friend and team pickers, whose results fill the fields
		// the same way.
		if (reqCode == 1) {
			if (resCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				setEditMakerName(extras.getString("characterName"), extras.getString("smileUniqueNo"));
			}
		}
	}
	
	/**
	 * 「全会員」ボタンクリック
	 * @param v ビュー情報
	 */
	public void onClickAll(View v){
		if (setClicked(true)) {
			return;
		}
		
		// Clearing both parts returns a selection with no maker filter.
		m_Select.m_MakerName = null;
		m_Select.m_MakerSmileUniqueNo = null;
		
		Intent intent = new Intent();
		intent.putExtra("select", m_Select);
		setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * 「フレンド」ボタンクリック
	 * @param v ビュー情報
	 */
	public void onClickFriend(View v){
		if (setClicked(true)) {
			return;
		}
		Intent intent = new Intent(this, FriendActivity.class);//画面遷移先
		intent.putExtra("mode", "select");
		this.startActivityForResult(intent, 1);
	}
	
	/**
	 * 「OK」ボタンクリック
	 * @param v ビュー情報
	 */
	public void onClickOk(View v){
		if (setClicked(true)) {
			return;
		}
		
		String str = ((EditText)findViewById(R.id.editText1)).getText().toString();
    	// Each part is checked on its own, so an invalid part is sent as null while a valid one is
    	// kept.
    	if( MojiCheck(str)){
    		m_Select.m_MakerName = str;
    	} else {
    		m_Select.m_MakerName = null;
    	}
		
    	String str1 = ((EditText)findViewById(R.id.EditText01)).getText().toString();
    	String str2 = ((EditText)findViewById(R.id.EditText02)).getText().toString();
    	String str3 = ((EditText)findViewById(R.id.EditText03)).getText().toString();
    	if( CharIdCheck(str1, str2, str3)){
    		// Joins the parts as letters, digits, hyphen, digits: "AB", "123" and "456" give
    		// "AB123-456".
    		str1 += str2 + "-" + str3;
    		m_Select.m_MakerSmileUniqueNo = str1;
    	} else {
    		m_Select.m_MakerSmileUniqueNo = null;
    	}
    	
		Intent intent = new Intent();
		intent.putExtra("select", m_Select);
		setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * 「チーム」ボタンクリック
	 * @param v ビュー情報
	 */
	public void onClickTeam(View v){
		if (setClicked(true)) {
			return;
		}
		Intent intent = new Intent(this, TeamActivity.class);//画面遷移先
		intent.putExtra("mode", "select");
		this.startActivityForResult(intent, 1);
	}
	
	/**
	 * アクティビティ生成
	 * @param savedInstanceState アクティビティの状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( RebootCheck() ) {
			return;
		}
		
		setSlideMenuEnabled(true);
		super.setBackEnabled(true);

		// 渡された情報を得る
		Bundle extras = getIntent().getExtras();
		// Callers must pass both "select" and "mode", because setCaption and the prefill at the
		// end of onCreate call methods on them.
		m_Select = (Data.BazaarSelectData) extras.getSerializable("select");
		m_Mode = extras.getString("mode");

		setContentView(R.layout.activity_bazaar_user_select);
		setCaption(m_Mode);
		
		
		// 選択イベント
		TextWatcher watchStr = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				checkDecideButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		EditText editText1 = (EditText) findViewById(R.id.editText1);
		editText1.addTextChangedListener(watchStr);
		EditText editText2 = (EditText) findViewById(R.id.EditText02);
		editText2.addTextChangedListener(watchStr);
		EditText editText3 = (EditText) findViewById(R.id.EditText03);
		editText3.addTextChangedListener(watchStr);
		EditText editText0 = (EditText) findViewById(R.id.EditText01);
		editText0.addTextChangedListener(new TextWatcher() {
			// Length before the change, used to tell new input from deletions.
			private int m_CurrentLength = 0;

			public void afterTextChanged(Editable s) {
				// 変換中（下線付き）の入力は大文字化しない
				boolean blFlg = false;
				// While the text is growing and still carries an UnderlineSpan, the input method
				// is composing, so upper-casing is skipped for that text; deletions are always
				// processed.
				if ( s.toString().length() >= m_CurrentLength ) {
					Object[] underlineSpans = s.getSpans(0, s.length(), Object.class);
					if ( underlineSpans != null ) {
						for ( Object span : underlineSpans ) {
							if ( span instanceof UnderlineSpan ) {
								blFlg = true;
								break;
							}
						}
					}
				}
				if ( !blFlg ) {
					// upperCharaId calls setText, which runs this watcher again; the second pass
					// finds no lower case and stops.
					upperCharaId();
					checkDecideButton();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				m_CurrentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Focus changes catch composing text that the watcher never upper-cased.
		editText0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				upperCharaId();
				checkDecideButton();
			}
		});

		// The listeners are attached before this prefill, so the setText calls here also set the
		// button state.
		setEditMakerName(m_Select.m_MakerName, m_Select.m_MakerSmileUniqueNo);
		
	}
	
	/**
	 * 開始
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if( isRebootCheck() ) {
			return;
		}
	}
	
	/**
	 * 作成者名設定
	 * @param makerName 作成者名
	 * @param smileUniqueNo ユニークNo
	 */
	protected void setEditMakerName( String makerName, String smileUniqueNo){
		// 各欄を取得
    	EditText editText = (EditText)findViewById(R.id.editText1);
    	// A null name clears the field; the cursor is then placed at the end.
    	if (makerName != null) {
    		editText.setText(makerName);
    	} else {
    		editText.setText("");
    	}
    	editText.setSelection(editText.getText().length()); // カーソルを末尾へ移動させる。

    	EditText editText0 = (EditText)findViewById(R.id.EditText01);
    	EditText editText1 = (EditText)findViewById(R.id.EditText02);
    	EditText editText2 = (EditText)findViewById(R.id.EditText03);
    	if (smileUniqueNo != null) {
    		// Splits the stored form by fixed offsets, so the value must be at least 9 characters
    		// long: "AB123-456" gives "AB", "123" and "456", skipping the hyphen at index 5.
    		editText0.setText(smileUniqueNo.substring(0, 2));
    		editText1.setText(smileUniqueNo.substring(2, 5));
    		editText2.setText(smileUniqueNo.substring(6, 9));
    	} else {
    		editText0.setText("");
    		editText1.setText("");
    		editText2.setText("");
    	}
	}
	
	/**
	 * 正規表現（含まれる）
	 * @param str 文字列
	 * @return 正規表現
	 */
	protected String toMatchRegex( String str) {
		StringBuilder pattern = new StringBuilder();
		// Wraps a character range as a whole-string match, e.g. "0-9" gives "^[0-9]+$".
		pattern.append("^[");
		pattern.append(str);
		pattern.append("]+$");
		return pattern.toString();
	}
	
	/**
	 * 正規表現（含まれない）
	 * @param str 文字列
	 * @return 正規表現
	 */
	protected String toNotMatchRegex( String str) {
		StringBuilder pattern = new StringBuilder();
		// Matches any string holding at least one character outside the class, e.g. "abc" gives
		// ".*[^abc].*"; an empty string never matches.
		pattern.append(".*[^");
		pattern.append(str);
		pattern.append("].*");
		return pattern.toString();
	}

	@SuppressLint("DefaultLocale")
	protected void upperCharaId(){
		EditText editText0 = (EditText)findViewById(R.id.EditText01);
		String str1 = editText0.getText().toString();
		
		// Only rewrites when a lower-case letter is present, keeping the cursor where it was;
		// "ab1" becomes "AB1".
		if(str1.matches(".*[a-z].*") ){
			int nCur = editText0.getSelectionEnd();
			editText0.setText(str1.toUpperCase());
			editText0.setSelection(nCur); 
		}
	}
}
