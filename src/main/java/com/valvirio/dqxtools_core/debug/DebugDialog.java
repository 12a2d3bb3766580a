/*
 * Builds a developer debug menu as a dialog over an ActivityBase. onCreate inflates
 * activity_debug, writes a header and attaches one action to each button, radio group or text
 * field. Local actions change static settings held in SysData, Def and GlobalData and save them
 * with SysData.saveParam or Sys.saveDataPrv. Several of them then relaunch TitleActivity so the
 * app starts again under the new values. Server actions send a request through
 * m_Activity.m_Api.getHttps to a debug path, usually built from the player's web PC number, and
 * show a toast only when the callback reports code 0.
 */
package com.valvirio.dqxtools_core.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.title.TitleActivity;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.SysData;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugDialog extends DialogBase {
	/**
	 * Typed as ActivityBase rather than the plain dialog context because the handlers below need
	 * its m_Api client, clearLastAccessTime and getString.
	 */
	ActivityBase m_Activity;

	static {
		// Runs once, when the class is first initialized, before any DebugDialog is constructed.
		ActivityBasea.a();
	}

	/**
	 * The same activity goes to DialogBase as the dialog context and is also kept in m_Activity
	 * for the handlers.
	 */
	public DebugDialog(ActivityBase context) {
		super(context);
		this.m_Activity = context;
	}

	/**
	 * Shows a short toast on the owning activity, so messages still appear after the dialog has
	 * been cancelled.
	 */
	protected void Msg(String msg) {
		Toast.makeText(m_Activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_debug);

		// ビルドのリビジョン表記を付ける
		String text = "デバッグメニュー (" + m_Activity.getString(R.string.revision_name) + ")\n";

		// キャラ情報表記があれば付ける
		if (GlobalData.inst().getMyCharacterName().length() > 0) {
			// getMyCharacterName must not be null, because length() is called on it just above.
			// With a name "Hero" and PC number 123, the header's second line reads "Hero(123)".
			text += GlobalData.inst().getMyCharacterName() + "(" + GlobalData.inst().getMyWebPcNo() + ")";
		}

		TextView textView = (TextView) findViewById(R.id.TextView01);
		textView.setText(text);

		// サーバ設定
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// Marks the radio button that matches the saved server number from 0 to 7. Any other value
		// leaves no button checked.
		if (SysData.m_ServerNo == 0) {
			radioGroup.check(R.id.radio0);
		}
		if (SysData.m_ServerNo == 1) {
			radioGroup.check(R.id.radio1);
		}
		if (SysData.m_ServerNo == 2) {
			radioGroup.check(R.id.radio2);
		}
		if (SysData.m_ServerNo == 3) {
			radioGroup.check(R.id.radio3);
		}
		if (SysData.m_ServerNo == 4) {
			radioGroup.check(R.id.radio4);
		}
		if (SysData.m_ServerNo == 5) {
			radioGroup.check(R.id.radio5);
		}
		if (SysData.m_ServerNo == 6) {
			radioGroup.check(R.id.radio6);
		}
		if (SysData.m_ServerNo == 7) {
			radioGroup.check(R.id.radio7);
		}

		// The listener is attached after the initial check, so restoring the saved selection does
		// not itself trigger a server switch and restart.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button's tag must hold a decimal string. A missing or non-numeric tag
				// makes Integer.parseInt throw inside this callback.
				RadioButton rb = (RadioButton) findViewById(checkedId);

				// タグから番号抜く
				int val = Integer.parseInt((String) rb.getTag());

				// 保存
				SysData.m_http = "http://portal.example/sc/gameRequest";
				// Together with m_http above, this puts every endpoint back to its default and
				// clears all overrides before selectServer runs, so no override from an earlier
				// choice carries over.
				SysData.m_https = "https://api.example/capi";
				SysData.m_http_override = "";
				SysData.m_https_override = "";
				SysData.m_https_farm_override = "";
				SysData.m_https_casino_override = "";
				// Applies the chosen number only after the reset above. saveParam then stores the
				// result, so the choice survives the restart.
				SysData.selectServer(val);
				SysData.saveParam();

				// アプリ再起動
				Intent intent = new Intent(m_Activity, TitleActivity.class);
				// CLEAR_TOP removes activities above an existing TitleActivity, so the app goes
				// back through its title flow with the new server.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				m_Activity.startActivityForResult(intent, 0);
			}
		});

		// IPアドレス
		final String ipKey = "localIP";
		// Loads the last saved address for the "localIP" key. The literal is used only when
		// nothing has been saved yet.
		String ipAddr = Sys.loadDataPrv(ipKey, "10.21.236.217:8080");
		EditText ipText = (EditText) findViewById(R.id.editTextIPAddress);
		ipText.setText(ipAddr);
		// Puts the cursor after the loaded text so that typing appends to it.
		ipText.setSelection(ipAddr.length()); // カーソルをテキストの末尾に置く
		ipText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// NOP
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// NOP
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Saves after every edit, including edits that leave the field empty, so the
				// stored value always matches the field.
				Sys.saveDataPrv(ipKey, s.toString());
			}
		});

		// Each time the dialog is built, the first listed account is preset as the debug login. If
		// the list is empty, whatever DEBUG_ID and DEBUG_PASS already hold is kept.
		if (Def.DEBUG_ACCOUNT.size() > 0) {
			Def.DEBUG_ID = Def.DEBUG_ACCOUNT.get(0).m_ID;
			Def.DEBUG_PASS = Def.DEBUG_ACCOUNT.get(0).m_Pass;
		}

		// ログインアカウント設定(ログイン画面でのみ使用)
		if (m_Activity.getClass().getSimpleName().equals("LoginActivity") == true) {
			// The account buttons are shown only when the owning activity's simple class name is
			// exactly "LoginActivity". A layout without this view skips the block.
			LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutAccount);
			if (layout != null) {
				layout.setVisibility(View.VISIBLE);

				// Adds one button per debug account, in list order. Each button captures its own
				// account through the final loop variable.
				for (final Data.DebugAccount acc : Def.DEBUG_ACCOUNT) {
					Button button = new Button(m_Activity);
					button.setText(acc.m_Name);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							Def.DEBUG_ID = acc.m_ID;
							Def.DEBUG_PASS = acc.m_Pass;
							// Closes the menu right after choosing, leaving the login screen with
							// the new DEBUG_ID and DEBUG_PASS.
							cancel();
						}
					});
					layout.addView(button);
				}
			}
		}

		// ボタン(キャラ枠追加)
		((Button) findViewById(R.id.button_k0Add)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The new slot count is read from ActivityBasea.G and not entered by the user.
				int num = ActivityBasea.G;
				Sys.LogDebug("BILL", "キャラ追加");
				Sys.Msg("キャラ枠を追加しました。");

				// 枠数をローカルに保存してタイトルから再起動する
				{
					// Writes the count to both the saved setting and the live GlobalData value, so
					// the current run and later runs agree.
					SysData.m_MaxSlotLocal = num;
					SysData.saveParam();
					GlobalData.inst().m_MaxSlot = num;

					Intent intent = new Intent(m_Activity, TitleActivity.class);
					// The dialog is cancelled only after the restart has been requested, so both
					// steps happen on the same click.
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					m_Activity.startActivityForResult(intent, 0);
				}
				cancel();
			}
		});

		// ボタン(キャラ追加の課金情報リセット)
		((Button) findViewById(R.id.button_k0)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Sys.LogDebug("BILL", "キャラ追加");
				Sys.Msg("デバッグでキャラ追加の課金情報をクリアしました。");

				{
					// Sets the slot count back to 1 in the same way the add button stores its
					// count.
					int num = 1;
					SysData.m_MaxSlotLocal = num;
					SysData.saveParam();
					GlobalData.inst().m_MaxSlot = num;

					Intent intent = new Intent(m_Activity, TitleActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					m_Activity.startActivityForResult(intent, 0);
					// startActivityForResult only queues the launch. The consume flag set after it
					// is therefore already in place when TitleActivity starts on the main thread.
					Def.BILL_WAKU_CONSUME = true;
				}
				cancel();
			}
		});

		// ボタン(ジェム課金の消費フラグ設定)
		((Button) findViewById(R.id.button_k1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent(m_Activity, TitleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				m_Activity.startActivityForResult(intent, 0);
				// Same order as above: the title relaunch is requested first, then the gem consume
				// flag is set for it to find.
				Def.BILL_GEM_CONSUME = true;

				cancel();
			}
		});

		// ボタン(GCM登録解除)
		((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Msg("GCM アンレジストしました。");
				// The toast appears before the unregister call and does not depend on its outcome.
				GCMRegistrar.unregister(m_Activity);
			}
		});
		// ボタン(GCM登録)
		((Button) findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Msg("GCM レジストしました。");
				// Checks the device and manifest before reading the stored registration ID. An
				// empty ID means the app is not registered, so it registers with the sender ID
				// from Def. Otherwise the existing ID is copied into GlobalData.
				GCMRegistrar.checkDevice(m_Activity);
				GCMRegistrar.checkManifest(m_Activity);
				final String regId = GCMRegistrar.getRegistrationId(m_Activity);
				if (regId.equals("")) {
					GCMRegistrar.register(m_Activity, Def.getGcmSenderId());
				} else {
					Sys.LogVerbose("GCM", "Already registered");
					GlobalData.m_registrationId = regId;
				}
			}
		});
		((Button) findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (GlobalData.inst().getMyCharaProfile() != null) {
					// Requests that all sessions be logged out. The request goes out only when a
					// character profile is loaded.
					m_Activity.m_Api.getHttps("/login/logoutall/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int code, JSONObject json) throws JSONException {
							if (code == 0) {
								Msg("セッション破棄 しました。");
							}
							return true;
						}
					});
				} else {
					Msg("アカウントが指定されていません");
				}
				// Replaces the session ID with a fixed literal on every click, whether or not the
				// request above was sent.
				GlobalData.inst().m_SessionID = "hogefoobar";
			}
		});
		((Button) findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (GlobalData.inst().getMyCharaProfile() != null) {
					// Sets both gem counts on the server to 0. On success the loaded profile is
					// changed to match, so the shown balance agrees without reloading it.
					m_Activity.m_Api.getHttps("/purchase/debugsetcoin/0/0/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int code, JSONObject json) throws JSONException {
							if (code == 0) {
								Data.CharaProfile charaProf = (GlobalData.inst().getMyCharaProfile());
								charaProf.m_PaidGemNum = 0;
								charaProf.m_FreeGemNum = 0;

								Msg("所持ジェム数を0にしました");
							}
							return true;
						}
					});
				} else {
					Msg("アカウントが指定されていません");
				}
			}
		});
		((Button) findViewById(R.id.button5)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (GlobalData.inst().getMyCharaProfile() != null) {
					m_Activity.m_Api.getHttps("/purchase/debugsetcoin/400/600/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int code, JSONObject json) throws JSONException {
							if (code == 0) {
								Data.CharaProfile charaProf = GlobalData.inst().getMyCharaProfile();
								// On success the local profile takes its paid count from
								// ActivityBasea.r and its free count of 600 from the same value
								// sent in the path.
								charaProf.m_PaidGemNum = ActivityBasea.r;
								charaProf.m_FreeGemNum = 600;

								Msg("所持ジェム数を1000にしました");
							}
							return true;
						}
					});
				} else {
					Msg("アカウントが指定されていません");
				}
			}
		});
		((Button) findViewById(R.id.button6)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (GlobalData.inst().getMyCharaProfile() != null) {
					m_Activity.m_Api.getHttps("/incentive/loginbonus/debugDelete/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int code, JSONObject json) throws JSONException {
							if (code == 0) {
								// After the server clears the received login bonus, the local
								// last-access time is cleared too, as the time-reset button below
								// also does.
								m_Activity.clearLastAccessTime();
								Msg("取得済みログインボーナスをクリアしました");
							}
							return true;
						}
					});
				} else {
					Msg("アカウントが指定されていません");
				}
			}
		});
		((Button) findViewById(R.id.button8)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (GlobalData.inst().getMyCharaProfile() != null) {
					m_Activity.m_Api.getHttps("/news/reset/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int code, JSONObject json) throws JSONException {
							if (code == 0) {
								Msg("SNS報酬を初期化しました");
							}
							return true;
						}
					});
				} else {
					Msg("アカウントが指定されていません");
				}
			}
		});
		((Button) findViewById(R.id.buttonCharge)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// This request and the bingo, book, lottery, subjugation and alchemy requests
				// below are sent without checking for a loaded character profile.
				m_Activity.m_Api.getHttps("/genki/setchargetime/440/", false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("元気チャージ：満タン");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.buttonBingoTicket)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With PC number 123 the path becomes "/debug/payment/123/3/7/".
				String path = "/debug/payment/" + GlobalData.inst().getMyWebPcNo() + "/" + 3 + "/7/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("ビンゴ券チャージ ");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.buttonBookClear)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reads the m_WebPcNo field directly instead of calling getMyWebPcNo as the other
				// paths do.
				String path = "/debug/clearbooklicense/" + GlobalData.inst().m_WebPcNo + "/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("本購入をクリアしました");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.buttonClearLoginHistory)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (GlobalData.inst().getMyCharaProfile() != null) {
					// Without a loaded profile this button does nothing and shows no message,
					// unlike the earlier profile-guarded buttons.
					m_Activity.m_Api.getHttps("/debug/delete/logindevicehistory/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int code, JSONObject json) throws JSONException {
							if (code == 0) {
								Msg("ログイン履歴をクリアしました");
							}
							return true;
						}
					});
				}
			}
		});

		// ボタン(JSONデバッグ画面)
		((Button) findViewById(R.id.button_j0)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the JSON debug screen as a new activity over the current one. The dialog
				// stays open.
				Intent i = new Intent(m_Activity, DebugBreakJsonActivity.class);
				m_Activity.startActivityForResult(i, 0);
			}
		});

		// ボタン(お知らせデバッグ画面)
		((Button) findViewById(R.id.button_s0)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(m_Activity, DebugNoticeActivity.class);
				m_Activity.startActivityForResult(i, 0);
			}
		});

		// ボタン(保存情報の初期化)
		((Button) findViewById(R.id.button_c0)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clears the private saved data through Sys. The message is shown after the call
				// returns.
				Sys.clearDataPrv();
				Msg("保存情報を初期化しました");
			}
		});

		// ボタン(時間情報の初期化)
		((Button) findViewById(R.id.button_c1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the locally kept last-access time. No server request is made.
				m_Activity.clearLastAccessTime();
				Msg("時間情報を初期化しました");
			}
		});

		((Button) findViewById(R.id.button_compress)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(m_Activity, DebugJsonCompressActivity.class);
				m_Activity.startActivityForResult(i, 0);
			}
		});

		((Button) findViewById(R.id.button_lottery10_clear)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sends the lottery reset request with no path parameters.
				m_Activity.m_Api.getHttps("/debug/clearrenzokuresult/", false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("１０連ふくびきリセット");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonTobatsuTimeBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With PC number 123 the path is "/debug/tobatsu/timeback/123", with no trailing
				// slash, as in the all-clear and boost-reset paths.
				String path = "/debug/tobatsu/timeback/" + GlobalData.inst().getMyWebPcNo();
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("Time Back 成功！");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonTobatsuAllClear)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String path = "/debug/tobatsu/allclear/" + GlobalData.inst().getMyWebPcNo();
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("All Clear 成功！");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonTobatsuPoint1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The point value is a fixed literal in the path, followed by the fixed segments 0
				// and 1. With PC number 123 this gives "/debug/tobatsu/setpoint/123/499000/0/1/".
				String path = "/debug/tobatsu/setpoint/" + GlobalData.inst().getMyWebPcNo() + "/499000" + "/0/1/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("貯まっている討伐ポイントが499,000にセットされました。");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonTobatsuPoint2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String path = "/debug/tobatsu/setpoint/" + GlobalData.inst().getMyWebPcNo() + "/500000" + "/0/1/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("貯まっている討伐ポイントが500,000にセットされました。");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonAlchemyHealthBad)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String path = "/debug/renkingama/toherohero/" + GlobalData.inst().getMyWebPcNo() + "/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("錬金釜の状態をぐったりにしました");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonAlchemyHealthFine)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String path = "/debug/renkingama/togenki/" + GlobalData.inst().getMyWebPcNo() + "/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("錬金釜の状態を元気にしました");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonAlchemyLestTime1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The last path segment is a time in seconds. This button sends 1, and the toast
				// reports one second.
				String path = "/debug/renkingama/updatefinish/" + GlobalData.inst().getMyWebPcNo() + "/1/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("錬金釜の残り時間を1秒にしました");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonAlchemyLestTime40)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 2400 seconds divided by 60 gives the 40 minutes named in the toast.
				String path = "/debug/renkingama/updatefinish/" + GlobalData.inst().getMyWebPcNo() + "/2400/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("錬金釜の残り時間を40分にしました");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonAlchemyLestTime100)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 6000 seconds divided by 60 gives the 100 minutes named in the toast.
				String path = "/debug/renkingama/updatefinish/" + GlobalData.inst().getMyWebPcNo() + "/6000/";
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("錬金釜の残り時間を100分にしました");
						}
						return true;
					}
				});
			}
		});

		((Button) findViewById(R.id.ButtonAlchemyResetBoost)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Like every server action here, a non-zero result code shows nothing, and the
				// callback still returns true.
				String path = "/debug/renkingama/resetboost/" + GlobalData.inst().getMyWebPcNo();
				m_Activity.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							Msg("錬金釜のブースト制限を解除しました");
						}
						return true;
					}
				});
			}
		});

	}
}
