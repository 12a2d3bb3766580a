/*
 * Lets the player choose which pending lottery prizes to receive and which storage they go to,
 * then sends that request to the server. onCreate loads the saved destination storage and calls
 * getServerData. getServerData fetches the storage list, keeps the entries that match that
 * destination, then fetches the prize list and builds the screen. Four fields are shared by the
 * handlers: m_ReceiptStorageData, m_DispStorageList, m_PrizeList and m_TotalCount. Check toggles
 * change PrizeData entries through their view tags, and onClickDecide posts the checked indices
 * with the destination. A successful receive with items refetches everything; storage choices come
 * back from StorageActivity through onActivityResult.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpLottery10ConciergeActivity extends ActivityBase {
    static {
        ActivityBasea.a();
    }

    /**
     * Sent with the StorageActivity request in onClickSelectStorage and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_STORAGE = 1;

    /**
     * Destination for received prizes. It is loaded in onCreate, may be turned into the post
     * office in getServerData, and is replaced by the StorageActivity result. It is saved every
     * time updateReceiptStorage runs. Its name appears on the decide button and in the result
     * messages, and its id and index are posted with the receive request.
     */
    private Data.StorageData m_ReceiptStorageData = null;
    /**
     * Storage rows shown on screen; rebuilt in getServerData from the server list, or replaced as
     * a whole by the list returned from StorageActivity.
     */
    private ArrayList<Data.StorageData> m_DispStorageList = new ArrayList<Data.StorageData>();
    /**
     * The concierge response's totalCount, sent back unchanged as the totalcount parameter when
     * receiving.
     */
    private long                        m_TotalCount      = 0L;
    /**
     * Cleared and refilled on every fetch, so checks made before a refresh are lost and every
     * prize starts checked again.
     */
    private List<PrizeData>             m_PrizeList       = new ArrayList<PrizeData>();

    /**
     * One receivable prize; m_Index is the value sent in the indices parameter, and m_IsCkeck
     * decides whether it is included.
     */
    private class PrizeData {
        public int     m_Index      = 0;
        public String  m_ItemName   = "";
        public int     m_StackCount = 1;
        public boolean m_IsCkeck    = false;

        /**
         * Missing keys fall back to the optInt and optString defaults, 0 and "", so an absent
         * stackCount overwrites the field's initial 1 with 0. Every parsed prize starts checked.
         */
        public void setData(JSONObject json) {
            m_Index = json.optInt("index");
            m_ItemName = json.optString("itemName");
            m_StackCount = json.optInt("stackCount");
            m_IsCkeck = true;
        }
    }

    /**
     * Runs only after the concierge fetch returns at least one prize, and makes visible the
     * pull-to-refresh view that onCreate hid.
     */
    @SuppressLint("InflateParams")
    private void createView() {
        findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

        // 受取り先の倉庫
        updateReceiptStorage();

        // 景品リスト
        ViewGroup tableLayoutPrizeList = (ViewGroup)findViewById(R.id.LinearLayoutPrizeList);
        // Old rows are removed because each refresh calls createView again.
        tableLayoutPrizeList.removeAllViews();

        // The 1-based display number is the row position, not the prize's m_Index.
        int index = 1;
        for (PrizeData prizeData : m_PrizeList) {
            View row = getLayoutInflater().inflate(R.layout.table_splottery10_concierge_prize, null);

            ((TextView)row.findViewById(R.id.TextViewIndex)).setText("" + index);
            ((TextView)row.findViewById(R.id.TextViewName)).setText(prizeData.m_ItemName);
            ((TextView)row.findViewById(R.id.TextViewStack)).setText(prizeData.m_StackCount + getString(R.string.unit_item));
            ((ToggleButton)row.findViewById(R.id.ToggleCheck)).setChecked(prizeData.m_IsCkeck);
            // onClickCheck casts the clicked view's tag to PrizeData and looks up ToggleCheck
            // inside that view, so the click must arrive on this frame.
            row.findViewById(R.id.FrameLayoutCheck).setTag(prizeData);

            tableLayoutPrizeList.addView(row);
            index++;
        }

        // Applied after all rows are added, so the stripes cover the whole list.
        Util.setStripeBackground(tableLayoutPrizeList);

        // ボタン
        updateButton();
    }

    /**
     * Closes with RESULT_OK and an empty intent. It is used when no prizes are left and when the
     * receive request fails with code 13014 or 13012.
     */
    private void returnLottery10Top() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The label always shows the current destination name. The button is enabled only if at least
     * one prize is checked: with three prizes all unchecked it is disabled, and checking any one
     * enables it.
     */
    private void updateButton() {
        // アイテム受け取り選択ボタン
        ((Button)findViewById(R.id.ButtonDecide)).setText(getString(R.string.lottery317, m_ReceiptStorageData.m_StorageName));

        // アイテム受け取りボタン
        boolean select = false;
        for (PrizeData prixeData : m_PrizeList) {
            if (prixeData.m_IsCkeck) {
                select = true;
                break;
            }
        }

        findViewById(R.id.ButtonDecide).setEnabled(select);
    }

    /**
     * Persists the current destination first, then redraws one row for each entry in
     * m_DispStorageList, not only the chosen one.
     */
    @SuppressLint("InflateParams")
    private void updateReceiptStorage() {
        Sys.saveStorageDataPrv(m_ReceiptStorageData, Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE);

        ViewGroup tableLayoutStorage = (ViewGroup)findViewById(R.id.LinearLayoutStorage);
        tableLayoutStorage.removeAllViews();

        // The size text reads "use/max", for example 12/50, when the maximum is above 0, and is
        // left blank otherwise.
        for (Data.StorageData storageData : m_DispStorageList) {
            View row = getLayoutInflater().inflate(R.layout.table_splottery10_concierge_storage, null);

            // 倉庫名
            String storageName = storageData.m_StorageName;
            // Names of dougu storages are wrapped with the storage012 format string.
            if (storageData.isDougu()) {
                storageName = getString(R.string.storage012, storageData.m_StorageName);
            }
            ((TextView)row.findViewById(R.id.TextViewStorageName)).setText(storageName);

            // 倉庫のサイズ
            if (storageData.m_StorageMaxSize > 0) {
                ((TextView)row.findViewById(R.id.TextViewStorageSize)).setText(storageData.m_StorageUse + "/" + storageData.m_StorageMaxSize);
            } else {
                ((TextView)row.findViewById(R.id.TextViewStorageSize)).setText("");
            }

            tableLayoutStorage.addView(row);
        }
    }

    /**
     * Two chained requests: the prize list is fetched only after the storage list succeeds. If the
     * storage request fails, the method returns with m_DispStorageList already emptied and the
     * screen is not rebuilt.
     */
    protected void getServerData() {
        // 倉庫リストを取得する
        m_DispStorageList.clear();
        Util.Storage.getStorageList(m_Api, new Util.Storage.OnGetStorageListListener() {
            @Override
            public void onGetStorageList(int result, List<Data.StorageData> storageList) {
                switch (result) {
                case 0:
                    // 受け取り先の倉庫リストを作成する
                    for (Data.StorageData storageData : storageList) {
                        // An entry is kept if it equals the saved destination. If the destination
                        // is dougu, the equality result is overridden and every dougu entry is
                        // kept instead. For example, a dougu destination with two dougu storages
                        // and one other storage shows two rows.
                        boolean equals = (m_ReceiptStorageData.isEqual(storageData));
                        if (m_ReceiptStorageData.isDougu()) {
                            equals = storageData.isDougu();
                        }
                        if (equals) {
                            m_DispStorageList.add(storageData);
                        }
                    }

                    // 箱がない場合は受け取りポストを表示
                    if (m_DispStorageList.size() == 0) {
                        // With no match, the saved destination itself is changed to the post
                        // office and shown. This change is saved when createView calls
                        // updateReceiptStorage.
                        m_ReceiptStorageData.setPostOffice();
                        m_DispStorageList.add(m_ReceiptStorageData);
                    }

                    // 景品リストを取得する
                    m_Api.getHttps("/fukubiki/concierge/", false,
                        new ApiRequest.OnApiJsonResult() {
                            @Override
                            public boolean onResult(int result, JSONObject json) {
                                switch (result) {
                                case 0:
                                    // 合計数
                                    m_TotalCount = json.optLong("totalCount");

                                    // 景品リスト
                                    m_PrizeList.clear();
                                    // A missing array leaves m_PrizeList empty, which leads to the
                                    // return below.
                                    JSONArray jsonPrizeList = json.optJSONArray("conciergeInfoValueList");
                                    if (jsonPrizeList != null) {
                                        for (int i = 0; i < jsonPrizeList.length(); i++) {
                                            JSONObject jsonPrizeData = jsonPrizeList.optJSONObject(i);
                                            PrizeData prizeData = new PrizeData();
                                            prizeData.setData(jsonPrizeData);
                                            m_PrizeList.add(prizeData);
                                        }
                                    }

                                    // 景品数が0なので戻る
                                    if (m_PrizeList.size() <= 0) {
                                        // With nothing left to receive, the screen is closed
                                        // before createView ever runs.
                                        returnLottery10Top();
                                        return false;
                                    }

                                    // 画面表示
                                    createView();
                                    break;
                                default:
                                    break;
                                }

                                return true;
                            }
                        });
                    break;
                default:
                    return;
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled; both the chosen storage and the storage list shown are taken from
     * the returned extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // OK
            Bundle bundle = null;
            if (data != null) bundle = data.getExtras();

            switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                // 倉庫選択
                m_ReceiptStorageData     = (Data.StorageData)bundle.getSerializable("storage");
                m_DispStorageList        = (ArrayList<Data.StorageData>)bundle.getSerializable("storageList");
                // Redraws the storage rows and saves the new choice, then refreshes the decide
                // button label.
                updateReceiptStorage();
                updateButton();
                break;
            }
        }
    }

    /** クリックイベント */
    public void onClickCheck(View v) {
        // Flips the selection, keeps the toggle in the same view in step with it, and re-evaluates
        // whether the decide button is enabled.
        PrizeData prizeData = (PrizeData)v.getTag();
        prizeData.m_IsCkeck = !prizeData.m_IsCkeck;
        ((ToggleButton)v.findViewById(R.id.ToggleCheck)).setChecked(prizeData.m_IsCkeck);

        updateButton();
    }

    /** クリックイベント */
    public void onClickDecide(View v) {
        // setClicked returning true means a click is already being handled, so repeated taps send
        // no second request.
        if (setClicked(true)) {
            // 連打抑止
            return;
        }

        // 景品IDリスト
        String indices = "";
        // Joins the m_Index of each checked prize in list order with commas. For example, checked
        // indices 3 and 7 give "3,7".
        for (PrizeData prizeData : m_PrizeList) {
            if (prizeData.m_IsCkeck) {
                if (indices.length() > 0) {
                    indices += ",";
                }
                indices += prizeData.m_Index;
            }
        }

        // 景品を受け取る
        m_Api.postHttps("/fukubiki/giftitems/", false,
            new ApiRequest.OnApiJsonResult() {
                @Override
                public boolean onResult(int result, JSONObject json) {
                    switch (result) {
                    case 0:
                        // Each received item becomes one line: the name, a full-width space, the
                        // stack count and the unit string.
                        StringBuilder itemList = new StringBuilder();
                        JSONArray itemArray = json.optJSONArray("sendItemListToStorage");
                        if (itemArray != null) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                // 獲得アイテム情報を取得する
                                JSONObject jsonItem = itemArray.optJSONObject(i);

                                // アイテムリスト
                                if (itemList.length() > 0) itemList.append("\n");
                                itemList.append(jsonItem.optString("itemName"));
                                itemList.append("　");
                                itemList.append(jsonItem.optInt("stackCount"));
                                itemList.append(getString(R.string.unit_item));
                            }
                        }

                        // メッセージ
                        String message;
                        // When items were sent, the message lists them and its OK button refetches
                        // the screen. When none were sent, a different message is shown and
                        // nothing is refetched.
                        if (itemList.length() > 0) {
                            message = getString(R.string.lottery353, itemList.toString(), m_ReceiptStorageData.m_StorageName);
                            new RoxanneDialog.Builder(SpLottery10ConciergeActivity.this)
                                .setMessage(message)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 画面更新
                                        getServerData();
                                    }
                                })
                                .show();
                        } else {
                            message = getString(R.string.lottery354, m_ReceiptStorageData.m_StorageName);
                            new RoxanneDialog.Builder(SpLottery10ConciergeActivity.this)
                                .setMessage(message)
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                        }
                        break;
                    // For these two result codes, a dismiss listener is passed to
                    // ErrorDialog.setListener so that dismissing the dialog leaves this screen
                    // through returnLottery10Top.
                    case 13014:
                    case 13012:
                        ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                returnLottery10Top();
                            }
                        });
                        break;
                    default:
                        break;
                    }
                    
                    return true;
                }
            },
            "indices=" + indices,
            "totalcount=" + m_TotalCount,
            "sendstorageid=" + m_ReceiptStorageData.m_StorageId,
            "sendstorageindex=" + m_ReceiptStorageData.m_StorageIndex);

    }

    /** クリックイベント */
    public void onClickSelectStorage(View v) {
        // Opens storage selection with the current destination in "select" mode, "advanced" type
        // and bagTypeFlags 3; the answer arrives in onActivityResult.
        if (setClicked(true)) {
            // 連打抑止
            return;
        }

        // 倉庫選択を開く
        Intent intent = new Intent(this, StorageActivity.class);
        intent.putExtra("mode", "select");
        intent.putExtra("type", "advanced");
        intent.putExtra("storage", m_ReceiptStorageData);
        intent.putExtra("bagTypeFlags", 3);
        startActivityForResult(intent, REQUEST_CODE_STORAGE);
    }

    /**
     * The layout must be set before views are looked up. The content stays hidden until createView
     * shows it, and the saved destination is loaded before getServerData because the storage
     * filter and the post-office fallback both use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When RebootCheck returns true, setup stops here and no data is fetched.
        if (RebootCheck()) {
            return;
        }

        // 戻るボタン有効
        setBackEnabled(true);
        setContentView(R.layout.activity_splottery10_concirge);

        // 画面部品初期化
        findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);

        // 保存済みの受け取り先を読み込む
        m_ReceiptStorageData = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE);

        // 画面表示データを取得する
        getServerData();
    }

    /** プルトゥリフレッシュ */
    @Override
    protected void onPullToRefresh() {
        // A refresh repeats both requests, which also resets all prize checks.
        super.onPullToRefresh();
        getServerData();
    }
}
