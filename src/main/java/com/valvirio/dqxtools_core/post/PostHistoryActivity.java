/*
 * Shows one of two attachment histories from the post office, received or sent, chosen by the
 * integer "Mode" extra of the starting Intent. onCreate stores the mode and calls getServerData,
 * which starts a new list and sends the matching GET. The response callback turns each JSON entry
 * into a PostHistoryData, appends it to m_PostHistoryList and then rebuilds the screen through
 * createRecieveView or createSendView, which call addTable once per entry. Each row keeps its
 * PostHistoryData as the view tag, so onClickSelect can read it back and, after a confirm dialog,
 * open PostSendActivity with that partner's WebPcNo. Pull-to-refresh repeats the same fetch and
 * rebuild.
 */
package com.valvirio.dqxtools_core.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostHistoryActivity extends ActivityBase {

    /**
     * Values of the "Mode" extra, also passed to PostHistoryData.setData to choose between the
     * sender and receiver fields of an entry.
     */
    public static final int HISTORY_MODE_RECIEVE = 1; // 受取
    public static final int HISTORY_MODE_SEND = 2; // 贈答

    /**
     * Stays -1 when the Intent has no extras, and becomes 0 when there are extras but no "Mode"
     * key, since Bundle.getInt then returns 0; for any value other than the two modes
     * getServerData sends no request and the screen stays hidden.
     */
    int m_Mode = -1;

    /**
     * getServerData replaces this list on every call, so a refresh starts from an empty list
     * instead of adding to the previous entries.
     */
    ArrayList<PostHistoryData> m_PostHistoryList; // サーバから取得したデータ

    static {
        ActivityBasea.a();
    }

    /**
     * Inflates one history row for data, fills it according to the given mode (the caller passes
     * it, m_Mode is not read here) and appends it to root.
     */
    protected void addTable(int mode,LinearLayout root,PostHistoryData data) {
        View table = getLayoutInflater().inflate(R.layout.table_post_history, null);
        table.setTag(data); // 選択時に参照する履歴データ

        // On a standard-size display the texts below get fixed sizes, 14 for name and ID and 11
        // for dates and attachment texts; otherwise the layout's own sizes stay.
        boolean isStandard = Util.isStandardDisplay(this.getWindowManager());
        // フェイスアイコン
        {
            UrlImageView imgView = (UrlImageView)table.findViewById(R.id.UrlImageViewFace);
            if (data.m_FaceIconUrl!=null) {
                imgView.setUrlImage(data.m_FaceIconUrl);
            }
        }
        // プレイヤー名
        {
            TextView textView = (TextView)table.findViewById(R.id.TextViewName);
            textView.setText(data.m_Name);
            if (isStandard) textView.setTextSize(14.0f);
        }
        // スマイルユニークNo.
        {
            TextView textView = (TextView)table.findViewById(R.id.TextViewSmileUniqueNo);
            textView.setText(String.format(getString(R.string.post079), data.m_SmileUniqueNo));
            if (isStandard) textView.setTextSize(14.0f);
        }
        // 日付
        {
            TextView date1 = (TextView)table.findViewById(R.id.TextViewDate);
            TextView date2 = (TextView)table.findViewById(R.id.TextViewDate2);
            switch(mode) {
            case HISTORY_MODE_RECIEVE:
                date1.setText(String.format(getString(R.string.post080), data.m_Date));
                // optString turns a JSON null into the text "null", so an entry with no receive
                // date shows the dashed placeholder instead of the word null.
                if( !"null".equals(data.m_Date2) ) {
                    date2.setText(String.format(getString(R.string.post087), data.m_Date2));
                } else {
                    date2.setText(String.format(getString(R.string.post087), "----/--/--"));
                }
                date2.setVisibility(View.VISIBLE);
                break;
            // Sent entries only fill the first date line; setData never sets m_Date2 in this mode,
            // so the second line is not filled.
            case HISTORY_MODE_SEND:
                date1.setText(String.format(getString(R.string.post081), data.m_Date));
                date2.setVisibility(ActivityBasea.C);
                break;
            }
            if (isStandard) {
            	date1.setTextSize(11.0f);
            	date2.setTextSize(11.0f);
            }
        }
        // ゴールド
        {
            TextView goldView = (TextView)table.findViewById(R.id.TextViewGold);
            UrlImageView imgView = (UrlImageView)table.findViewById(R.id.UrlImageViewItem);
            TextView itemName = (TextView)table.findViewById(R.id.TextViewItemName);
            TextView itemStack = (TextView)table.findViewById(R.id.TextViewStackCount);
            if (isStandard) {
            	goldView.setTextSize(11.0f);
            	itemName.setTextSize(11.0f);
            	itemStack.setTextSize(11.0f);
            }
            // A gold of 0 marks an item attachment, so the item icon, name and stack count are
            // filled in; any other amount, e.g. 1500, is formatted by Util.convertToNumberFormat
            // into post084 and made visible, and the three item views get ActivityBasea.C.
            if (data.m_Gold == 0) {
                goldView.setVisibility(ActivityBasea.C);
                if (data.m_ItemIconUrl!=null) {
                    imgView.setUrlImage(data.m_ItemIconUrl);
                }
                itemName.setText(data.m_ItemName);
                itemStack.setText(String.format(getString(R.string.post083),data.m_StackCount));
            } else {
                goldView.setText(String.format(getString(R.string.post084),Util.convertToNumberFormat(data.m_Gold)));
                goldView.setVisibility(View.VISIBLE);
                imgView.setVisibility(ActivityBasea.C);
                itemName.setVisibility(ActivityBasea.C);
                itemStack.setVisibility(ActivityBasea.C);
            }
        }
        root.addView(table);
    }

    /**
     * Builds the received-history screen from m_PostHistoryList, so it must run after the list has
     * been filled by the response callback.
     */
    void createRecieveView() {
        LinearLayout mainView = (LinearLayout)this.findViewById(R.id.MainView);
        // MainView is hidden while the rows are rebuilt and shown again at the end, so a partly
        // rebuilt list is not displayed.
        mainView.setVisibility(View.INVISIBLE);

        TextView textView = (TextView)findViewById(R.id.TextViewTitle);
        textView.setText(String.format(getString(R.string.post073),getString(R.string.post071)));

        int size = m_PostHistoryList.size();

        LinearLayout root = (LinearLayout)findViewById(R.id.LinearLayoutHistoryRoot);
        // Clearing first keeps a refresh from stacking the new rows under the old ones.
        root.removeAllViews();
        if( size!=0) {
            for(int i = 0; i < size ; i++) {
                addTable(HISTORY_MODE_RECIEVE, root, m_PostHistoryList.get(i));
            }

            // Striping runs after every row has been added so that it covers each of them.
            Util.setStripeBackground(root);
            root.setVisibility(View.VISIBLE);
        } else {
            // An empty history shows the post076 notice in place of any rows.
            TextView notation = (TextView)findViewById(R.id.TextViewNotation);
            notation.setText(String.format(getString(R.string.post073), getString(R.string.post076)));
            root.setVisibility(ActivityBasea.C);
        }

        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as createRecieveView, but with the sent-history title (post072) and rows built in
     * send mode; a change to one of these two methods usually needs the same change in the other.
     */
    void createSendView() {
        LinearLayout mainView = (LinearLayout)this.findViewById(R.id.MainView);
        mainView.setVisibility(View.INVISIBLE);

        TextView textView = (TextView)findViewById(R.id.TextViewTitle);
        textView.setText(String.format(getString(R.string.post073),getString(R.string.post072)));

        int size = m_PostHistoryList.size();

        LinearLayout root = (LinearLayout)findViewById(R.id.LinearLayoutHistoryRoot);
        root.removeAllViews();
        if( size!=0) {
            for(int i = 0; i < size ; i++) {
                addTable(HISTORY_MODE_SEND, root, m_PostHistoryList.get(i));
            }

            Util.setStripeBackground(root);
            root.setVisibility(View.VISIBLE);
        } else {
            TextView notation = (TextView)findViewById(R.id.TextViewNotation);
            notation.setText(String.format(getString(R.string.post073), getString(R.string.post076)));
            root.setVisibility(ActivityBasea.C);
        }

        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * GETs the received-attachment history. On code 0 it converts each element of
     * mailAttachHistValueList and then draws the screen; on any other code the screen is not
     * redrawn.
     */
    void getRecieveHistoryData() {
        m_Api.getHttps("/postoffice/attachrecvhist/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int code,JSONObject json) throws JSONException {
                if (code == 0) {
                    // getJSONArray throws JSONException when the key is missing, which leaves the
                    // callback before createRecieveView runs.
                    JSONArray attachList = json.getJSONArray("mailAttachHistValueList");
                    // JSONから履歴データを作成
                    for(int i = 0; i < attachList.length() ; i++) {
                        JSONObject object = attachList.getJSONObject(i);

                        PostHistoryData data = new PostHistoryData();
                        data.setData(HISTORY_MODE_RECIEVE,object);
                        m_PostHistoryList.add(data);
                    }
                    // 表示させる
                    createRecieveView();
                }
                return true;
            }
        });
    }

    /**
     * Same as getRecieveHistoryData but against the sent-history endpoint; entries are filled in
     * send mode and drawn with createSendView.
     */
    void getSendHistoryData() {
        m_Api.getHttps("/postoffice/attachsendhist/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int code,JSONObject json) throws JSONException {
                if (code == 0) {
                    JSONArray attachList = json.getJSONArray("mailAttachHistValueList");
                    // JSONから履歴データを作成
                    for(int i = 0; i < attachList.length() ; i++) {
                        JSONObject object = attachList.getJSONObject(i);

                        PostHistoryData data = new PostHistoryData();
                        data.setData(HISTORY_MODE_SEND,object);
                        m_PostHistoryList.add(data);
                    }
                    // 表示させる
                    createSendView();
                }
                return true;
            }
        });
    }

    /**
     * Starts a new list and sends the request for the current mode; the rows appear later from the
     * response callback, not when this method returns.
     */
    void getServerData() {
        m_PostHistoryList = new ArrayList<PostHistoryData>();

        switch(m_Mode) {
        case HISTORY_MODE_RECIEVE:
            getRecieveHistoryData();
            break;
        case HISTORY_MODE_SEND:
            getSendHistoryData();
            break;
        }
    }

    /**
     *  プレイヤーが選択されたときに呼ばれます
     */
    public void onClickSelect(View view) {
        // When setClicked(true) returns true, the tap ends here without a dialog.
        if (setClicked(true)) return;

        // The tag was set by addTable, so the view must be a row built there.
        final PostHistoryData data = (PostHistoryData)view.getTag();

        String text = "";
        int button = 0;

        // The message and the positive label follow m_Mode; for any other mode the text stays
        // empty and the button id stays 0.
        switch(m_Mode) {
        case HISTORY_MODE_RECIEVE:
            text = String.format(getString(R.string.post086),data.m_Name);
            button = R.string.post089;
            break;
        case HISTORY_MODE_SEND:
            text = String.format(getString(R.string.post088),data.m_Name);
            button = R.string.post090;
            break;
        }

        // The positive choice passes the partner's WebPcNo, as text, to openPostSendActivity;
        // cancel only closes the dialog.
        new RoxanneDialog.Builder(this)
                .setEmotion(RoxanneDialog.Emotion.GUIDE)
                .setMessage(text)
                .setPositiveButton(button,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 送信画面を開く
                        openPostSendActivity(String.valueOf(data.m_WebPcNo));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Starts PostSendActivity with selId in the "reply" extra, using request code 0.
     */
    public void openPostSendActivity(String selId) {
        // リザルトを取得してココへ戻ってくる
        Intent intent = new Intent(this,PostSendActivity.class);
        intent.putExtra("reply",selId);
        startActivityForResult(intent, 0);
    }

	/**********************************************************************/

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When RebootCheck reports true, onCreate stops before the layout is set or any request is
        // sent.
        if (RebootCheck()) {
        	return;
        }
        // スライドメニュー有効
        setSlideMenuEnabled(true);

        setBackEnabled(true);

        // チュートリアル
        openTutorial();

        setContentView(R.layout.activity_post_history);

        Bundle extras = this.getIntent().getExtras();
        if (extras!=null) {
             m_Mode = extras.getInt("Mode");
        }

        // MainView stays hidden until a successful response has been drawn.
        LinearLayout mainView = (LinearLayout)this.findViewById(R.id.MainView);
        mainView.setVisibility(View.INVISIBLE);

        // 履歴を読み込む
        getServerData();
    }

	@Override
	protected void onStart() {
		super.onStart();
        if (isRebootCheck()){
        	return;
        }
	}

	@Override
	protected void onDestroy() {
    	super.onDestroy();
		
	}

    /**********************************************************************/

    @Override
    protected void onPullToRefresh() {
        // Fetches the current mode again and rebuilds the list from the new response.
        getServerData();
    }

    /**********************************************************************/

}
