/*
 * Edits the letter body kept in PostSendActivity.m_LetterText. While the user types, a TextWatcher
 * trims the text through roundLetterText to 7 lines, 40 width units per line and 280 units in
 * total, but waits while IME composition underlines are present. onClickOk converts the text with
 * Util.fixToString, trims it again and stores it. When the conversion reports isError, storing
 * waits until a notice dialog is acknowledged. onClickClear asks for confirmation and then empties
 * the field.
 */
package com.valvirio.dqxtools_core.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.HashMap;

import main.Util;

public class PostSendWriteTextActivity extends ActivityBase {

	static {
		ActivityBasea.a();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck()) return;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リブートチェック
		if(RebootCheck()){
			return;
		}

		// スライドメニューの有効化
		setSlideMenuEnabled(false);
		setBackEnabled(true);

		setContentView(R.layout.activity_post_edittext);

		// ソフトキーボードを常に表示する
		this.getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Viewを設定
		setView();
	}

	void setView(){
		EditText textView = (EditText)findViewById(R.id.editText1);
	    // The text is set before the watcher is registered, so loading the stored text does not
	    // trigger a trim.
	    textView.setText(PostSendActivity.m_LetterText);
	    // リスナーを登録
	    textView.addTextChangedListener(watchHandler);
	    // フォーカス可能にする
	    textView.setFocusable(true);

	    // Puts the cursor at the end of the stored text.
	    textView.setSelection(PostSendActivity.m_LetterText.length());

	    Bundle bundle = textView.getInputExtras(true);
	    // 絵文字入力無効化
	    if(bundle != null) bundle.putBoolean("allowEmoji", false);
	}

	public void onClickOk(View view){
		// ボタンが同時に押されていないことを確認
		if(setClicked(true)) return;

		EditText textView = (EditText)findViewById(R.id.editText1);
		String resultText = textView.getText().toString();

		// 送信用に文字列を変換する
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		// fixToString returns a map whose "text" entry is the converted string and whose "isError"
		// entry reports that a change was made.
		resultMap = Util.fixToString(resultText, getString(R.string.symbole_asterisk));
		// Trimming again after conversion keeps the stored text within the letter limits even if
		// conversion changed its width.
		final String converted = roundLetterText((String)resultMap.get("text"));
		if((Boolean)resultMap.get("isError")) {
			// 変換されました
			new AlertDialog.Builder(PostSendWriteTextActivity.this)
			.setMessage(R.string.henkan)
			.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					PostSendActivity.m_LetterText = converted;
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			})
			.show();
		} else {
			// 問題なし。画面をそのまま戻す
			PostSendActivity.m_LetterText = converted;
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}


	// 下線（変換中）の文字がある間は文字数制限をかけない
	private TextWatcher watchHandler = new TextWatcher() {
		// The text length just before each edit, used to tell growth from deletion.
		int m_CurrentLength = 0;
	    // 入力される前のテキスト
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	m_CurrentLength = s.toString().length();
	    }
	    // 入力された後のテキスト
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	    // テキストの変更処理
	    @Override
	    public void afterTextChanged(Editable s) {
			// 編集中の文章が下線状態（変換中）なら処理しない
	    	// 文章が減っている場合は下線のチェックを行わない
	    	boolean isError = false;
	    	// Only growing text is checked for composition underlines. A deletion is trimmed at
	    	// once.
	    	if(s.toString().length() >= m_CurrentLength){
				Object[] objs = s.getSpans(0, s.length(), Object.class);
				if(objs != null){
					for (Object obj : objs) {
						// 下線処理が含まれている
						if(obj instanceof UnderlineSpan){
							// An UnderlineSpan marks text the IME is still composing, and trimming
							// it would cut into the candidate.
							isError = true;
							break;
						}
					}
				}
	    		if(isError) return;
	    	}

	    	String str = s.toString();

	    	EditText editText = (EditText)findViewById(R.id.editText1);
	    	// 行数・文字数の制限に合わせて切り詰める
			String roundStr = roundLetterText(str);
			// Calling setText below runs this watcher again. On that second pass the text already
			// equals its trimmed form, so this return ends the repeat.
			if(str.equals(roundStr)) return;

			editText.setText(roundStr);
			editText.setSelection(roundStr.length());
	    }
	};

	// 7行・1行40桁・合計280桁を超える部分を切り捨てる
	protected String roundLetterText(String str){
		StringBuffer returnString = new StringBuffer();
		if(str != null){
			int cursorByte = 0;
			int newLineCursor = 0;
			int sum = 0;
			for(int loop=0, length = str.length(); loop<length; loop++){
				int byteCount;
				char ch = str.charAt(loop);
				// Half-width characters count 1 unit and all others count 2. For example, 20
				// full-width characters fill a 40-unit line, and the 21st moves to the next line.
				if(Util.isHalfCharacter(ch)) byteCount = 1;
				else byteCount = 2;

				// 1行の桁数を超える場合は次の行に送る
				if(cursorByte + byteCount > 40){
					newLineCursor++;
					cursorByte = 0;
				}

				sum += byteCount;
				cursorByte += byteCount;
				if(ch == '\n'){
					newLineCursor++;
					cursorByte = 0;
				}

				// 行数制限に達した場合は終わり。文字数制限に達した場合は終わり
				if(newLineCursor >= 7 || sum > 280) break;

				returnString.append(ch);
			}
		}
		return returnString.toString();
	}

	public void onClickClear(View view){
		// ボタンが同時に押されていないことを確認
		if(setClicked(true)) return;

		// Clearing only happens on the positive button. The resulting empty text passes through
		// the watcher unchanged.
		new RoxanneDialog.Builder(PostSendWriteTextActivity.this)
		.setMessage(R.string.post115)
		.setLayoutID(R.layout.dialog_simple)
		.setPositiveButton(R.string.post116, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText)findViewById(R.id.editText1);
				editText.setText("");
			}
		})
		.setNegativeButton(R.string.post117, null)
		.show();
	}
}
