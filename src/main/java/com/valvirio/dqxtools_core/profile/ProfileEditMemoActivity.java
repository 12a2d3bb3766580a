/*
 * Lets the user edit a short memo and posts it to the server. onCreate reads the memo type and
 * text from the intent extras and calls createView, which fills the editor and attaches a watcher
 * that keeps the text within a 40-unit width budget through roundMemoText. The decide button runs
 * Util.fixToString on the text. If that reports an error, the converted text is put back for
 * review; otherwise updateMemo URL-encodes and posts it. On success the comment returned by the
 * server is passed to the caller with RESULT_OK.
 */
package com.valvirio.dqxtools_core.profile;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 覚書編集Activity
 */
public class ProfileEditMemoActivity extends ActivityBase {
	// Constant - 覚書種類
	private static final int MEMO_TYPE_MEMO = 0;

	// Constant - メモテキスト最大長
	private static final int MEMO_MAX_LENGTH = 40;

	// Member - 覚書種類
	private int m_Type;

	static {
		ActivityBasea.a();
	}

	/**
	 * 画面設定
	 */
	void createView(final String memo0) {
		// タイトル
		TextView textViewDescription = (TextView)findViewById(R.id.TextViewDescription);
		// Only type 0 gets the memo title; any other type gets the alternative title.
		if (m_Type == MEMO_TYPE_MEMO) {
			textViewDescription.setText(R.string.profile021);
		} else {
			textViewDescription.setText(R.string.profile022);
		}

		// メモテキスト
		String memo = roundMemoText(memo0);
		final EditText editText = (EditText)findViewById(R.id.EditTextMemo);
		editText.setText(memo);
		editText.setFocusable(true);
		// Puts the cursor at the end; memo is never null here because roundMemoText returns an
		// empty string for null.
		editText.setSelection(memo.length());
		editText.addTextChangedListener(new TextWatcher() {
			// Length before the latest edit, set in beforeTextChanged, used to tell growth from
			// deletion.
			int m_CurrentLength = 0;

			public void afterTextChanged(Editable s) {
				boolean midComposition = false;
				// On growth an underline span is treated as text still being composed, and
				// trimming waits until it is committed; deletions are always checked.
				if (s.toString().length() >= m_CurrentLength) {
					Object[] spans = s.getSpans(0, s.length(), Object.class);
					if (spans != null) {
						for (Object o : spans) {
							if (o instanceof UnderlineSpan) {
								// underlineあり
								midComposition = true;
								break;
							}
						}
					}
				}

				if (midComposition == false) {
					// 文字数審査
					String junMemo = editText.getText().toString();
					String edtMemo = roundMemoText(junMemo);
					// Text is reset only when trimming changed it. setText calls this watcher
					// again, and on that second pass the text already fits, so the loop stops.
					if (edtMemo.equals(junMemo) == false) {
						editText.setText(edtMemo);
						editText.setSelection(edtMemo.length());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				m_CurrentLength = s.toString().length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// 入力設定
		Bundle bundle = editText.getInputExtras(true);
		if (bundle != null) {
			// 絵文字禁止
			bundle.putBoolean("allowEmoji", false);
		}
	}

	/**
	 * 決定ボタンを押したときのリスナ
	 */
	public void onClickDecide(View view) {
		// クリックを無効にする
		if (setClicked(true) == false) {
			// 機種依存文字の変換
			final EditText editText = (EditText)findViewById(R.id.EditTextMemo);
			String memo = editText.getText().toString();
			HashMap<String, Object> ret;
			ret = new HashMap<String, Object>();
			// The memo and the asterisk string are passed in; the returned map is read for "text"
			// and the Boolean "isError".
			ret = Util.fixToString(memo, getString(R.string.symbole_asterisk));
			// Trimmed again so the converted text also fits the 40-unit width.
			final String text = roundMemoText((String)ret.get("text"));

			// 機種依存時のアラート表示
			if ((boolean) ret.get("isError") == true) {
				new AlertDialog.Builder(this)
					.setMessage(R.string.henkan)
					.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is posted here; the user sees the converted text and must
							// press decide again to send it.
							editText.setText(text);
							editText.setFocusable(true);
							editText.setSelection(text.length());
						}
					})
					.show();
			} else {
				updateMemo(text);
			}
		}
	}

	/**
	 * 生成
	 */
	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);

		// リブートチェック
		if (RebootCheck() == true) {
			return;
		}

		// スライドメニュー禁止
		setSlideMenuEnabled(false);

		// 戻るボタン有効
		setBackEnabled(true);

		// 画面読み込み
		Bundle bundle = this.getIntent().getExtras();
		// The launching screen must supply extras; a missing "type" yields 0, the memo type.
		m_Type = bundle.getInt("type");
		String memo = bundle.getString("memo");
		setContentView(R.layout.activity_profile_edit_memo);
		// Opens the soft keyboard as soon as the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// 画面を作成する
		createView(memo);
	}

	/**
	 * 覚書テキスト幅丸め
	 */
	protected String roundMemoText(String junMemoText) {
		// Half-width characters count 1 and all others 2, and copying stops at the first character
		// that would push the total past 40. For example, 39 half-width characters followed by a
		// full-width one gives 39 + 2 = 41, so the result is only the first 39 characters.
		StringBuffer memo = new StringBuffer();
		if (junMemoText != null) {
			// 文字列幅カウント
			int length = 0;
			for (int i = 0; i < junMemoText.length(); i++) {
				char c = junMemoText.charAt(i);
				int len = (Util.isHalfCharacter(c) == true ? 1 : 2);
				if (length + len > MEMO_MAX_LENGTH) {
					break;
				}
				memo.append(c);
				length += len;
			}
		}
		return memo.toString();
	}

	/**
	 * メモを更新
	 */
	@SuppressLint("DefaultLocale")
	protected void updateMemo(String memoText) {
		// メモテキストをエンコード
		String memo;
		try{
			// UTF-8 is always available in Java, so the empty fallback below is not expected to
			// run. The encoded text is sent as the loadingcomment parameter.
			memo = URLEncoder.encode(memoText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			memo = "";
			e.printStackTrace();
		}

		// 覚書を更新
		m_Api.postHttps("/profile/kakiokimemo/", false, new ApiRequest.OnApiJsonResult() {
			// The server's saved comment is returned, not the local text; on an error nothing is
			// shown and the editor stays open.
			public boolean onResult(int errorCode, JSONObject json) throws JSONException {
				if (errorCode == 0) {
					// メモテキストを再取得
					final String memo = Util.getStringFromJSON(json, "comment", "");

					// アラート表示
					new RoxanneDialog.Builder(ProfileEditMemoActivity.this)
						.setMessage(R.string.profile101)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The caller gets the memo type and the server's text through its
								// activity result.
								Intent intent = new Intent();
								intent.putExtra("type", m_Type);
								intent.putExtra("memo", memo);
								setResult(RESULT_OK, intent);
								finish();
							}
						})
						.show();
				}
				return true;
			}
		}, "commenttype=" + m_Type, "loadingcomment=" + memo, "showflag=");	
	}
}
