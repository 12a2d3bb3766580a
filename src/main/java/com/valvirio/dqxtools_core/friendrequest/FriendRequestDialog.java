/*
 * Shows a waiting dialog while a friend request for one character is sent and resent until the
 * server reports success, the retries run out, the user cancels or an error comes back. The
 * constructor stores the parent activity, the character and the listener; onCreate builds the
 * layout, wires the cancel button and makes the first sendFriendRequest call. Each unsuccessful
 * reply schedules another attempt through m_ExecHandler after RETRY_TIME. m_IsRequest and
 * m_IsCancel decide whether a cancel is sent at once or left to the pending reply. Success and
 * timeout reach OnFinishListener when the user taps OK on the result dialog, and server errors
 * reach it immediately.
 */
package com.valvirio.dqxtools_core.friendrequest;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import main.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アカウントフレンドリクエストプログレスダイアログ
 */
public class FriendRequestDialog extends DialogBase {

    /**
     * リクエスト完了通知
     */
    public interface OnFinishListener {

        /**
         * コールバック
         *
         * @param isSuccess リクエスト結果
         * @param error     エラー番号
         */
        void onResult(boolean isSuccess, int error);
    }

    /** リトライ間隔(ミリ秒) */
    private static final int RETRY_TIME = 5000;

    /** フレンドリクエスト最大リトライ回数 */
    private static final int RETRY_MAX = 6;

    /** 通知リスナ */
    private OnFinishListener m_OnFinishListener = null;

    /** リクエストアクセス用ハンドラ */
    private Handler m_ExecHandler = null;

    /** リクエストアクセスリトライ残数 */
    private int m_RetryCnt = RETRY_MAX;

    /** フレンドリクエストデータ */
    private FriendRequest.MatchingCharaData m_CharaData = null;

    /** 親アクティビティ */
    private ActivityBase m_Activity = null;

    /** フレンドリクエスト実行中フラグ */
    private boolean m_IsRequest = false;

    /** フレンドリクエストキャンセルフラグ */
    private boolean m_IsCancel = false;

    static {
        ActivityBasea.a();
    }

    /**
     * コンストラクタ
     *
     * @param activity        親アクティビティ
     * @param charaData       フレンドリクエストデータ
     * @param onFinishListener フレンドリクエスト処理完了通知リスナ
     */
    public FriendRequestDialog(
            ActivityBase activity, FriendRequest.MatchingCharaData charaData,
            OnFinishListener onFinishListener) {
        super(activity);
        // Outside touches cannot close the dialog; it normally ends through the dismiss calls in
        // the reply and cancel paths.
        setCanceledOnTouchOutside(false);
        m_Activity = activity;
        m_CharaData = charaData;
        m_OnFinishListener = onFinishListener;
    }

    /**
     * フレンドリクエストキャンセル処理実行
     */
    private void sendFriendCancelRequest() {
        // An empty m_FriendCode means the request went out by m_WebPcNo, and for that case no
        // cancel call is made here; the dialog simply closes.
        if (m_CharaData.m_FriendCode.length() > 0) {
            // キャンセルリクエスト
            String param = "/matching/friendcode/cancel/" + m_CharaData.m_FriendCode;
            m_Activity.m_Api.getHttpsCustom(param, false, false, new ApiRequest.OnApiJsonResult() {
                @Override
                public boolean onResult(int result, JSONObject jsonObject) throws
                        JSONException {
                    // Clearing m_ExecHandler makes any retry still queued by postDelayed do
                    // nothing when it fires, because that Runnable checks for null.
                    m_ExecHandler = null;
                    dismiss();
                    return false;
                }
            });
        } else {
            m_ExecHandler = null;
            dismiss();
        }
    }

    /**
     * フレンドリクエスト処理実行
     */
    private void sendFriendRequest() {
        // A cancel tapped during the retry delay takes effect here instead of another send.
        if (m_IsCancel) {
            sendFriendCancelRequest();
        } else {
            String param = null;

            // A non-empty friend code selects the friend-code endpoint; otherwise the character's
            // m_WebPcNo goes to the /matching/gps/ endpoint.
            if (m_CharaData.m_FriendCode.length() > 0) {
                // フレンドコードリクエスト
                param = "/matching/friendcode/send/" + m_CharaData.m_FriendCode;
            } else {
                // レコメンドリクエスト
                param = "/matching/gps/send/" + m_CharaData.m_WebPcNo;
            }

            // Set before the call, so a cancel tapped while the request is out only raises
            // m_IsCancel and leaves the cancel call to the reply handler.
            m_IsRequest = true;
            if (m_Activity.m_Api != null) {
                m_Activity.m_Api.getHttpsCustom(param, false, false, new ApiRequest.OnApiJsonResult() {
                            @Override
                            public boolean onResult(int result, JSONObject jsonObject) throws
                                    JSONException {
                                m_IsRequest = false;
                                if (result == 0) {
                                    if (jsonObject.optBoolean("isSuccess")) {
                                        // Clearing the handler before dismissing drops any pending
                                        // retry. The success dialog's OK then reports (true, 0) to
                                        // the listener.
                                        m_ExecHandler = null;
                                        dismiss();

                                        String message =
                                                m_Activity.getString(R.string.FRIEND_SUCCESS_DLG,
                                                        m_CharaData.m_CharacterName);
                                        new RoxanneDialog.Builder(
                                                m_Activity)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.dialog_ok, new
                                                        DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        if (m_OnFinishListener != null) {
                                                            m_OnFinishListener.onResult(true,
                                                                    0);
                                                        }
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // A cancel tapped during this request is handled now,
                                        // before any retry is scheduled.
                                        if (m_IsCancel) {
                                            sendFriendCancelRequest();
                                        } else {
                                            // Post-decrement: starting from RETRY_MAX 6, the first
                                            // six unsuccessful replies see 6 down to 1 and each
                                            // schedule a retry. The seventh sees 0 and times out,
                                            // so there are at most seven sends about 5 s apart.
                                            if (m_RetryCnt-- > 0) {
                                                // One Handler is reused across retries. It is
                                                // created on demand because every path that ends the
                                                // dialog sets it to null.
                                                if (m_ExecHandler == null) {
                                                    m_ExecHandler = new Handler();
                                                }
                                                m_ExecHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // This null check is what lets the ending paths
                                                        // cancel a pending retry without removing the posted
                                                        // Runnable.
                                                        if (m_ExecHandler != null) {
                                                            sendFriendRequest();
                                                        }
                                                    }
                                                }, RETRY_TIME);
                                            } else {
                                                m_ExecHandler = null;
                                                // タイムアウト
                                                dismiss();
                                                // A timeout also sends the cancel request, whose
                                                // reply calls dismiss again. The listener gets
                                                // (false, 0) only when the user taps OK.
                                                sendFriendCancelRequest();
                                                String message =
                                                        m_Activity.getString(R.string
                                                                        .FREQUEST_ERROR_TIMEOUT_DLG,
                                                                m_CharaData.m_CharacterName);

                                                new RoxanneDialog.Builder(m_Activity)
                                                        .setEmotion(RoxanneDialog.Emotion.SAD)
                                                        .setMessage(message)
                                                        .setPositiveButton(R.string.dialog_ok,
                                                                new DialogInterface
                                                                        .OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog
                                                                            , int which) {
                                                                        if (m_OnFinishListener !=
                                                                                null) {
                                                                            m_OnFinishListener
                                                                                    .onResult(false,
                                                                                            0);
                                                                        }
                                                                    }
                                                                })
                                                        .show();
                                            }
                                        }
                                    }
                                } else {
                                    // Non-zero results set the text ErrorDialog will show: 112
                                    // sets a prompt message, and 72003 inserts the character name
                                    // into the standard text for that code.
                                    switch (result) {
                                        case 112:
                                            ErrorDialog.setRoxanneText(true, false, m_Activity.getString
                                                    (R.string.FCODE_ERROR_PROMPT_DLG));
                                            break;

                                        case 72003:
                                            // エラー処理に回すのみ
                                            ErrorDialog.setText(
                                                    String.format(ErrorDialog.getText(m_Activity, result),
                                                            m_CharaData.m_CharacterName));
                                            break;
                                    }

                                    // Errors reach the listener at once with the server's result
                                    // code, and the cancel request then closes the dialog.
                                    if (m_OnFinishListener != null) {
                                        m_OnFinishListener.onResult(false, result);
                                    }

                                    sendFriendCancelRequest();
                                }
                                return true;
                            }
                        }

                );
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default window background with a transparent one, so only the layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_friend_request_wait);

        String formatStr = m_Activity.getString(R.string.FRIEND_PROCESS_DLG,
                m_CharaData.m_CharacterName);
        ((TextView) findViewById(R.id.TextViewMessage)).setText(formatStr);
        ((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.TextViewWait)).setText(R.string.FRIEND_CANCELING_DLG);
                m_IsCancel = true;
                ((Button) findViewById(R.id.buttonCancel)).setEnabled(false);
                // The cancel button disables itself, so it acts once. If no request is out, as
                // between retries, the cancel call is sent now; otherwise the pending reply sees
                // m_IsCancel and sends it.
                if (! m_IsRequest) {
                    sendFriendCancelRequest();
                }
            }
        });

        // The first send starts as soon as the dialog is created; later attempts come only from
        // the retry handler.
        sendFriendRequest();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation is started here, once the window exists, rather than in onCreate. This
        // runs on every focus change, whether focus is gained or lost.
        AnimationDrawable slimeAnim = (AnimationDrawable)((ImageView)findViewById(R.id.ImageViewSlime)).getDrawable();
        slimeAnim.start();
    }
}
