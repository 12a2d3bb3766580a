/*
 * Edits the memo of one housing bookmark, identified by the HouseAddressNo and WebPcNo extras, and
 * posts it back with operation=update. roundMemoText caps the text at 34 width units, counting
 * half-width characters as 1 and others as 2. The cap is applied to the initial text, after each
 * edit unless an IME is composing, and again on submit. On success the bookmark list activity is
 * started with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.valvirio.dqxtools_core.momon;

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

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MomonEditMemoActivity extends ActivityBase {

	String m_HouseAddressNo;
	String m_WebPCNo;

    private final static int MEMO_MAX_LENGTH = 34;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.RebootCheck() == false)
		{
			setSlideMenuEnabled(false);
			setBackEnabled(true);

			Bundle extras = getIntent().getExtras();
			// extras is used without a null check, so the activity must be started with these
			// extras, as MomonBookmarkActivity does.
			String memo = extras.getString("memo");
			m_HouseAddressNo = extras.getString("HouseAddressNo");
			m_WebPCNo = extras.getString("WebPcNo");
			setContentView(R.layout.activity_momon_edit_memo);

			// ソフトキーボードを常に表示する
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			createView(memo);
		}
	}

	/**
	 * ビューの描画
	 */
	void createView(String memo)
	{
		// Memo
		memo = roundMemoText(memo);
		EditText editTextDescriptionText = (EditText) findViewById(R.id.EditTextMemo);
		if (memo != null) {
			editTextDescriptionText.setText(memo);
		}
        editTextDescriptionText.setFocusable(true);
        // roundMemoText never returns null, so memo.length() cannot throw here even when no memo
        // was passed.
        editTextDescriptionText.setSelection(memo.length());

        editTextDescriptionText.addTextChangedListener(
        	new TextWatcher() {

				// Length before the current edit, recorded in beforeTextChanged, so
				// afterTextChanged can tell a growing text from a shrinking one.
				int m_CurrentLength = 0;
        		@Override
				public void afterTextChanged(Editable s) {
					boolean isCorrectCheck = true;	// 確定キーが入っているか

					// 確定キー（下線）が入っている場合は、その時点では文字数カウントしない
					// （下線が入っている文字列を修正してしまうと、入力に変な影響を与えるため）
					if (isCorrectCheck && (s.toString().length() >= m_CurrentLength)) {
						// 取得
						Object[] spans = s.getSpans(0, s.length(), Object.class);
						if (spans != null) {
							for (Object obj : spans) {
								if (obj instanceof UnderlineSpan) {
									isCorrectCheck = false;
									break;
								}
							}
						}
					}

					// Trimming is skipped only when the text grew and carries an UnderlineSpan,
					// which marks IME composing text; deletions and committed text are always
					// trimmed.
					if (isCorrectCheck) {
						String currentText = editTextDescriptionText.getText().toString();
						String roundedText = roundMemoText(currentText);
						if(currentText.equals(roundedText) == false) {
			        		// setText fires this watcher again, but the second pass sees
			        		// already-trimmed text, so equals() holds and the recursion stops.
			        		editTextDescriptionText.setText(roundedText);
			        		editTextDescriptionText.setSelection(roundedText.length());
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// 処理前
					m_CurrentLength = s.toString().length();
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 処理中
				}

        });

        // 端末キーボードで絵文字などを使えなくする
        Bundle bundle = editTextDescriptionText.getInputExtras(true);    // ←getInputExtras(true) はInputExtras自体が無い場合、生成してくれる
        if (bundle != null)
        {
            bundle.putBoolean("allowEmoji", false);
        }

	}

	/**
	 * 送信する
	 * @param v
	 */
	public void onClickDecide(View v) {
		if(setClicked(true) == false)
		{
			final EditText editText  = (EditText)findViewById(R.id.EditTextMemo);
			String memo = editText.getText().toString();
			HashMap<String,Object> dat = new HashMap<String, Object>();
			// The returned map's "text" and Boolean "isError" entries decide the path. On error
			// the trimmed text is put back into the editor for another try; otherwise it is sent.
			dat = Util.fixToString(memo, getString(R.string.symbole_asterisk));
			final String fixedMemoText = roundMemoText((String) dat.get("text"));
			if ((Boolean)dat.get("isError")) {
				new AlertDialog.Builder(this)
					.setMessage(R.string.henkan)
					.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							editText.setText(fixedMemoText);
							editText.setFocusable(true);
							editText.setSelection(fixedMemoText.length());
						}})
					.show();
			}else{
				updateMemo(fixedMemoText);
			}
		}
	}

	/**
	 * 最大文字数に収まるように切り詰めた文字列を取得
	 * @param text
	 * @return
	 */
    protected String roundMemoText(String text) {
        StringBuffer info = new StringBuffer();
        if (text != null) {
            int maxByteCount = MEMO_MAX_LENGTH;
            int byteCount = 0;
            for (int lpc = 0; lpc < text.length(); lpc++) {
                char character = text.charAt(lpc);
                // Example: 33 half-width characters use 33 units, so a following full-width
                // character (33 + 2 = 35) ends the loop, while 17 full-width characters fill all
                // 34.
                int writeByte = Util.isHalfCharacter(character) ? 1 : 2;
                if (byteCount + writeByte <= maxByteCount) {
                    byteCount += writeByte;
                    info.append(character);
                } else {
                    // Stops at the first character that does not fit, so no later half-width
                    // character is squeezed in after a skipped wide one.
                    break;
                }
            }
        }
        return info.toString();
    }

	/**
	 * メモを変更
	 * @param memo 変更予定の文字列
	 */
    @SuppressLint("DefaultLocale")
    protected void updateMemo(String memo) {

		try {
			// The memo is encoded as UTF-8 before posting; if that encoding is unavailable, the
			// memo is sent empty.
			memo = URLEncoder.encode(memo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			memo = "";
		}

		m_Api.postHttps("/housing/changemomonbookmark/", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int resultCode, JSONObject recvJsonObj) throws JSONException {
				if (resultCode == 0) {

					// ブックマーク一覧へ戻る
					Intent intent = new Intent(MomonEditMemoActivity.this, MomonBookmarkActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, a bookmark list already in the task is brought
					// forward and the activities above it, this editor included, are closed.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MomonEditMemoActivity.this.startActivityForResult(intent, 0);
				}
				return true;
			}
			}, "operation=update", "webpcno=" + m_WebPCNo, "houseAddressNo=" + m_HouseAddressNo, "memo=" + memo);
	}

}
