/*
 * Shows a friend code fetched from the server, counts down how long it stays valid, and polls the
 * server for characters that matched it, listing them so the user can confirm one. onCreate
 * requests the code, and onResume starts a one-second Timer that refreshes the countdown on the UI
 * thread and steps a polling counter; when that counter runs out in WAIT_MACHING, getMatchingData
 * fetches the list or, once time is up, moves to EXPIRATION. m_State gates polling: it is MACHING
 * while a list request is out and REQUESTING while a confirm dialog or send is pending, so no new
 * poll starts then. Confirming a character sends a success request, removes that character from
 * the list and resumes polling.
 */
package com.valvirio.dqxtools_core.friendrequest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestCodeOutputActivity extends ActivityBase {
    /** ポーリング時間 */
    static private final int POLLING_TIME = 5;

    /**
     * ステート定義
     */
    private enum State {
        /** 初期値 */
        NONE,

        /** マッチング待ち */
        WAIT_MACHING,

        /** マッチング実行中 */
        MACHING,

        /** リクエスト処理中 */
        REQUESTING,

        /** 有効期限切れ */
        EXPIRATION,
    }

    /** ステート */
    private State m_State = State.NONE;

    /** フレンドコード */
    private String m_FriendCode = "";

    /** 有効期間(秒) */
    private int m_ExpireSeconds = 0;

    /** フレンドコード発行時間 */
    private Date m_IssuedTime = new Date();

    /** マッチングプレイヤーリスト */
    private List<FriendRequest.MatchingCharaData> m_MatchingCharaList =
            new ArrayList<>();

    /** リマインド判定用Timer */
    private Timer m_ExecTimer = null;

    /** マッチングリスト取得ポーリングタイマ */
    private int m_PollingTimer = POLLING_TIME;

    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * UI thread's looper; runnables posted from the Timer thread therefore run where views may be
     * touched.
     */
    private Handler m_Handler = new Handler();

    static {
        ActivityBasea.a();
    }

    /**
     * マッチングリストAPI実行チェック
     */
    private void checklMatchingApiCall() {
        // Called once per second from the Timer thread. Only WAIT_MACHING counts down, so the
        // count pauses while a list request (MACHING) or a friend request (REQUESTING) is
        // outstanding, and it never runs in NONE before the first code arrives or in EXPIRATION.
        if (m_State == State.WAIT_MACHING) {
            if (m_PollingTimer > 0) {
                m_PollingTimer--;
            }

            // With POLLING_TIME 5 and one tick per second, the list is fetched on the fifth tick
            // after a reset. The counter then stays at 0, but the switch to MACHING stops further
            // calls until the reply resets it.
            if (m_PollingTimer <= 0) {
                getMatchingData();
            }
        }
    }

    /**
     * View作成
     */
    @SuppressLint("InflateParams")
    private void createView() {
        // MainView is hidden in onCreate and first shown here, whatever result the friend-code
        // request returned.
        findViewById(R.id.MainView).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextViewCode)).setText(m_FriendCode);

        updateRemainTime();

        ViewGroup viewlist = (ViewGroup)findViewById(R.id.LinearLayoutList);
        // Rows are rebuilt from scratch on every call, so they never pile up across polls.
        viewlist.removeAllViews();

        if (m_MatchingCharaList.size() > 0) {
            for(FriendRequest.MatchingCharaData data : m_MatchingCharaList) {
                View tableLayout = getLayoutInflater().inflate(R.layout.table_friend_request_chara, null);
                // onClickSelect casts this tag back to MatchingCharaData, so the tag type and that
                // cast must stay in step.
                tableLayout.setTag(data);
                ((UrlImageView)tableLayout.findViewById(R.id.urlImageFace)).setUrlImage(data.m_IconUrl, true);
                ((TextView)tableLayout.findViewById(R.id.TextViewName)).setText(data.m_CharacterName);
                ((TextView)tableLayout.findViewById(R.id.TextViewId)).setText(data.m_SmileUniqueNo);
                viewlist.addView(tableLayout);
            }
            Util.setStripeBackground(viewlist);
            viewlist.setVisibility(View.VISIBLE);
            findViewById(R.id.TextViewListNone).setVisibility(View.GONE);
        } else {
            // An empty list hides the container and shows the placeholder text instead.
            viewlist.setVisibility(View.GONE);
            findViewById(R.id.TextViewListNone).setVisibility(View.VISIBLE);
        }
    }

    /**
     * フレンドコード取得
     * @param isDispDialog ダイアログ表示
     */
    private void getFriendCode(final boolean isDispDialog) {
        // createView runs for every result, so the screen appears even when the request fails;
        // only result 0 stores a new code, resets the issue time and starts polling.
        m_Api.getHttps("/matching/friendcode/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject jsonObject) {
                switch(result) {
                    case 0:
                        m_FriendCode = Util.getStringFromJSON(jsonObject, "friendCode", "");
                        m_ExpireSeconds = jsonObject.optInt("expireSeconds");
                        // The issue time is taken on the device when the reply arrives, so the
                        // countdown runs from receipt, not from when the server issued the code.
                        m_IssuedTime = new Date();
                        m_State = State.WAIT_MACHING;
                        // Restarting the counter delays the first list fetch for a new code by
                        // POLLING_TIME ticks.
                        m_PollingTimer = POLLING_TIME;

                        if (isDispDialog) {
                            // フレンドコード再発行成功
                            new RoxanneDialog.Builder(
                                    FriendRequestCodeOutputActivity.this)
                                    .setMessage(R.string.FCODE_REISSUE_SUCCESS_DLG)
                                    .setPositiveButton(R.string.dialog_ok, null)
                                    .show();
                        }
                        break;
                }
                createView();

                return true;
            }
        });
    }

    /**
     * 残り時間(秒)取得
     * @return 残り秒数
     */
    private int getRemainSecond() {
        int remain = 0;
        // A zero expiry, either the initial value or one set after error 72002, always yields 0
        // and so marks the code expired.
        if (m_ExpireSeconds > 0) {
            // Whole seconds since issue, truncated: issued 125.9 s ago gives 125, and with
            // expireSeconds 300 the remainder is 175. A clock set backwards makes the difference
            // negative; clamping it to 0 keeps the remainder from exceeding m_ExpireSeconds.
            int elapsedTime = (int)((new Date().getTime() - m_IssuedTime.getTime()) / 1000);
            if (elapsedTime < 0) {
                elapsedTime = 0;
            }
            if (m_ExpireSeconds > elapsedTime) {
                // 残り時間をセット
                remain = m_ExpireSeconds - elapsedTime;
            }
        }
        return remain;
    }

    /**
     * 残り時間更新
     */
    private void updateRemainTime() {
        int remainSecond = getRemainSecond();

        // For example, 175 s gives 2 and 55, shown as 02分55秒.
        int minute = remainSecond / 60;
        int second = remainSecond % 60;

        String remainTime = String.format("%02d分%02d秒", minute, second);

        String deadline = getString(R.string.FREQUEST_CODE_REMAIN_TEXT, remainTime);
        ((TextView)findViewById(R.id.TextViewRemain)).setText(deadline);

        // Reissue is allowed only after expiry. While time remains, the code is drawn black and
        // the button is disabled; at 0 the code turns gray and the button is enabled.
        if (remainSecond > 0) {
            Util.setFontColor(((TextView)findViewById(R.id.TextViewCode)), Util.FontColor.BLACK);
            findViewById(R.id.ButtonReissue).setEnabled(false);
        } else {
            Util.setFontColor(((TextView)findViewById(R.id.TextViewCode)), Util.FontColor.GRAY);
            findViewById(R.id.ButtonReissue).setEnabled(true);
        }
    }

    /**
     * マッチングデータ取得
     */
    protected boolean getMatchingData() {
        if (getRemainSecond() > 0) {
            // The endpoint is keyed by the current code, so after a reissue polling follows the
            // new code.
            String param = "/matching/friendcode/list/" + m_FriendCode;
            m_Api.getHttpsCustom(param, false, false, new ApiRequest.OnApiJsonResult() {
                @Override
                public boolean onResult(int result, JSONObject jsonObject) throws
                        JSONException {
                    // The state goes back to WAIT_MACHING only after a reply, whatever its result.
                    m_State = State.WAIT_MACHING;
                    m_PollingTimer = POLLING_TIME;
                    switch(result) {
                        case 0:
                            // The list is replaced only on success; other results leave the
                            // previous rows on screen.
                            m_MatchingCharaList.clear();
                            JSONArray codeArray = jsonObject.optJSONArray("friendCodeList");
                            if (codeArray != null) {
                                for (int i = 0; i < codeArray.length(); i++) {
                                    JSONObject codeObject = codeArray.optJSONObject(i);
                                    FriendRequest.MatchingCharaData data = new
                                            FriendRequest.MatchingCharaData();
                                    // Each entry is built from its JSON object together with the
                                    // current friend code.
                                    data.setCodeData(codeObject, m_FriendCode);
                                    m_MatchingCharaList.add(data);
                                }
                            }
                            createView();
                            break;

                        // Results 101004 and 111 return false from the callback instead of true;
                        // ApiRequest decides what that value changes.
                        case 101004:
                            return false;

                        case 72002:
                            ErrorDialog.setActivityName("friendcode_list");
                            // Zeroing the expiry makes getRemainSecond return 0. The next poll
                            // then takes the expiration branch, and the next countdown refresh
                            // enables reissue.
                            m_ExpireSeconds = 0;
                            break;

                        case 111:
                            return false;
                    }
                    return true;
                }
            });
            m_State = State.MACHING;

        } else {
            // マッチング終了
            m_State = State.EXPIRATION;
            // Polling stays stopped in EXPIRATION until getFriendCode or a finished friend request
            // sets WAIT_MACHING again; if the code is still expired then, the next poll returns
            // here.
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing here means an expired code shows an empty list. It runs on the UI
                    // thread, so createView never reads the list while it changes.
                    m_MatchingCharaList.clear();
                    createView();
                }
            });
        }

        // Returns true on both branches, so callers cannot tell whether a request was sent.
        return true;
    }

    /**
     * Passing true shows the reissue success dialog. updateRemainTime enables this button only
     * once the code has expired.
     */
    public void onClickReissue(View view) {
        // The body runs only when setClicked(true) returns false.
        if (! setClicked(true)) {
            // フレンドコード再発行
            getFriendCode(true);
        }
    }

    public void onClickSelect(View view) {
        if (! setClicked(true)) {
            // Expects the clicked view to be a row from createView that carries a
            // MatchingCharaData tag.
            final FriendRequest.MatchingCharaData chara = (FriendRequest.MatchingCharaData) view
                    .getTag();
            // REQUESTING stops polling while the confirm dialog is open. Cancel restores
            // WAIT_MACHING, and OK restores it once the request completes.
            m_State = State.REQUESTING;
            FriendRequest.dispConfirmDialog(FriendRequestCodeOutputActivity.this, chara,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK 実行
                            sendFriendSuccessRequest(chara);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // キャンセル
                            m_State = State.WAIT_MACHING;
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When RebootCheck returns true, the layout is never set and no code is requested;
        // onResume makes the same check before touching views.
        if (! RebootCheck()) { // 再起動するときは何もさせない
            setSlideMenuEnabled(true);
            openTutorial();
            setContentView(R.layout.activity_friend_request_code_output);
            // Kept invisible until createView runs after the code request replies.
            findViewById(R.id.MainView).setVisibility(View.INVISIBLE);
            getFriendCode(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause stops both the countdown and polling in the background. onResume
        // creates a fresh Timer because a cancelled Timer cannot be scheduled again.
        if (m_ExecTimer != null) {
            m_ExecTimer.cancel();
            m_ExecTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (! RebootCheck()) { // 再起動するときは何もさせない
            updateRemainTime();
            if (m_ExecTimer == null) {
                m_ExecTimer = new Timer();
                // Runs at once and then every 1000 ms on the Timer's own thread. The countdown
                // goes through m_Handler to the UI thread, while the polling check runs directly
                // on the timer thread.
                m_ExecTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        m_Handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateRemainTime();
                            }
                        });

                        checklMatchingApiCall();
                    }
                }, 0, 1000);
            }
        }
    }

    /**
     * フレンドリクエスト送信
     */
    public void sendFriendSuccessRequest(final FriendRequest.MatchingCharaData chara) {
        // The success endpoint takes the current code and the chosen character's m_WebPcNo.
        String param = String.format("/matching/friendcode/success/%s/%s/", m_FriendCode, chara.m_WebPcNo);
        m_Api.getHttps(param, false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject jsonObject) {
                switch (result) {
                    case 0:
                        String characterName = Util.getStringFromJSON(jsonObject, "characterName");
                        // Both outcomes of result 0 show a dialog whose OK handler does nothing
                        // beyond closing it.
                        if (jsonObject.optBoolean("isSuccess")) {
                            // フレンド登録成功
                            String dispMessage = getString(R.string.FRIEND_SUCCESS_DLG, characterName);
                            new RoxanneDialog.Builder(
                                    FriendRequestCodeOutputActivity.this)
                                    .setMessage(dispMessage)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            // フレンド登録待機中
                            String dispMessage = getString(R.string.FREQUEST_ERROR_NOFRIEND_WAITING_DLG, characterName);
                            new RoxanneDialog.Builder(
                                    FriendRequestCodeOutputActivity.this)
                                    .setEmotion(RoxanneDialog.Emotion.SAD)
                                    .setMessage(dispMessage)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        break;

                    case 72002:
                        // エラー処理に回すのみ
                        ErrorDialog.setActivityName("friendcode_success");
                        // As in getMatchingData, 72002 zeroes the expiry, so from the next refresh
                        // the code counts as expired.
                        m_ExpireSeconds = 0;
                        break;

                    case 72003:
                        // エラー処理に回すのみ
                        ErrorDialog.setText(
                                String.format(ErrorDialog.getText( FriendRequestCodeOutputActivity.this, result),
                                        chara.m_CharacterName));
                        break;
                }

                // The chosen character is removed by m_WebPcNo whatever the result. The break
                // after remove matters, because advancing the for-each iterator after the list
                // changed would typically throw ConcurrentModificationException.
                for (FriendRequest.MatchingCharaData data : m_MatchingCharaList) {
                    if (chara.m_WebPcNo.equals(data.m_WebPcNo)) {
                        m_MatchingCharaList.remove(data);
                        break;
                    }
                }

                // This ends the REQUESTING pause set in onClickSelect, and polling resumes after a
                // full POLLING_TIME wait.
                m_State = State.WAIT_MACHING;
                m_PollingTimer = POLLING_TIME;
                createView();

                return true;
            }
        });
    }
}
