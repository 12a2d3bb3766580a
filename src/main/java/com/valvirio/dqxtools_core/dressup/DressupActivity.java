/*
 * Shows a paged gallery of dress-up characters fetched from a server, along with a table of the
 * search conditions that filter it. Loading runs as a chain of asynchronous calls: the master
 * data, then the equipment category master, then one page of characters, and finally createView
 * rebuilds the gallery and the condition table. Two search parameter objects are kept. The new one
 * collects conditions edited in select screens and is shown in the table, while the current one is
 * the last successfully fetched search and drives reload and paging. The fetched list and current
 * parameters are stored in GlobalData so a recreated screen can restore them.
 */
package com.valvirio.dqxtools_core.dressup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.util.ArrayList;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 着せ替えメインアクティビティ
 *
 */
public class DressupActivity extends ActivityBase {

    /** 取得キャラクター数最大 */
    private static final int GET_CHAR_MAX = 31;
    /** 表示キャラクター数最大 */
    private static final int DISP_CHAR_MAX = GET_CHAR_MAX - 1;
    /** 画面遷移リクエストコード */
    private final static int REQUEST_CODE_SELECT = 1;
    /**
     * Passed when opening the detail screen; onActivityResult only acts on REQUEST_CODE_SELECT, so
     * a result from the detail screen changes nothing here.
     */
    private final static int REQUEST_CODE_DETAIL = 2;

    /** マスタ管理 */
    private Dressup.MasterData m_MasterData = new Dressup.MasterData();
    /** 現在のキャラ検索条件 */
    private Dressup.SearchParam m_CurrSearchParam = new Dressup.SearchParam();
    /** 今回のキャラ検索条件 */
    private Dressup.SearchParam m_NewSearchParam = new Dressup.SearchParam();
    /** キャラデータ */
    private ArrayList<Data.DressupData> m_DressupDataList = new ArrayList<Data.DressupData>();
    /** 表示用キャラ人数 */
    private int m_CharNum = 0;
    /** アダプタ */
    private GalleryItemArrayAdapter m_Adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If RebootCheck reports true, setup stops here and no layout is set and no request is
        // made.
        if (RebootCheck()) return;

        setBackEnabled(true);
        setSlideMenuEnabled(false);

        // 初期化処理
        m_CurrSearchParam = GlobalData.inst().m_DressupSearchParam;
        // Both fields now refer to the same stored object, so edits through one are seen through
        // the other until onActivityResult or a successful fetch replaces one of them.
        m_NewSearchParam = GlobalData.inst().m_DressupSearchParam;
        // The field refers to the stored list itself; setDressupDataList clears and refills that
        // same object in place.
        m_DressupDataList = GlobalData.inst().m_DressupDataList;
        // A nonzero count means a list survived from an earlier visit, and getEquipmentData then
        // refetches with the stored search instead of the defaults.
        m_CharNum = m_DressupDataList.size();
        
        setContentView(R.layout.activity_dressup);

        // Stays hidden until createView runs after the first successful list fetch, so no
        // half-built screen is shown.
        findViewById(R.id.MainView).setVisibility(View.GONE);
        
        // サーバーからマスタ管理データ取得
        getServerData(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with a search extra changes state; a cancelled select screen leaves the
        // new conditions as they were.
        if (resultCode == RESULT_OK) {
            Sys.LogDebug("", "!!!back dressupselectactivity");

            // 選択したアイテムの情報がセットされている
            Bundle extras = data.getExtras();

            switch (requestCode) {
            case REQUEST_CODE_SELECT:
                Sys.LogDebug("", "!!!back dressupselectactivity_REQUEST_CODE_SELECT");
                // The returned conditions replace the new parameter object, but nothing is fetched
                // yet. createView redraws the gallery from the existing list and the table from
                // these conditions, and the search button then fetches with them.
                m_NewSearchParam = (Dressup.SearchParam)extras.getSerializable("search");

                // 画面再作成
                createView();
                break;

            default:
                break;
            }
        }
    }

    /**
     * 検索ボタン
     * @param v
     */
    public void onClickSearch(View v){

        // 多重チェック
        if (setClicked(true)) return;

        // A fresh search starts from the first page. The end flag is cleared on the new
        // parameter because that object becomes the one paging reads from.
        m_NewSearchParam.m_Offset = 0;
        m_NewSearchParam.m_IsEndList = false;
        getDressListData(m_NewSearchParam);
    }

    /**
     * リロードボタン
     * @param v
     */
    public void onClickReload(View v){

        // 多重チェック
        if (setClicked(true)) return;

        // Reload repeats the last successful search from its first page, ignoring any conditions
        // edited since.
        m_CurrSearchParam.m_Offset = 0;
        m_CurrSearchParam.m_IsEndList = false;
        getDressListData(m_CurrSearchParam);
    }

    /**
     * いいね履歴ボタン
     * @param v
     */
    public void onClickNiceHistory(View v){

        // 多重チェック
        if (setClicked(true)) return;

        // いいね履歴画面へ
        Intent intent = new Intent(this, DressupNiceHistoryActivity.class);
        intent.putExtra("master", m_MasterData);
        // Uses the select request code, so if the history screen returns RESULT_OK with a search
        // extra, it is handled like a condition change.
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * 戻るボタン
     * @param v
     */
    public void onClickBack(View v){

        // 多重チェック
        if (setClicked(true)) return;

        Gallery gallery = (Gallery)findViewById(R.id.gallery1);
        // Steps one item left, clamped at the first item.
        int pos = gallery.getSelectedItemPosition() - 1;
        if (pos < 0) {
            pos = 0;
        }
        gallery.setSelection(pos, true);

        // The click guard is released at once because this button stays on the same screen.
        setClicked(false);
    }

    /**
     * すすむボタン
     * @param v
     */
    public void onClickNext(View v){

        // 多重チェック
        if (setClicked(true)) return;

        Gallery gallery = (Gallery)findViewById(R.id.gallery1);
        int pos = gallery.getSelectedItemPosition() + 1;
        // m_CharNum is also the index of the trailing arrow item, so stepping right can reach the
        // arrow but not go beyond it. With 30 characters, the last reachable position is 30.
        if (pos > m_CharNum) {
            pos = m_CharNum;
        }
        gallery.setSelection(pos, true);

        setClicked(false);
    }

    /**
     * 検索項目選択ボタン
     * @param v
     */
    public void onClickSelect(View v){

        // 多重チェック
        if (setClicked(true)) return;

        // 項目取得
        Dressup.ParamType id = (Dressup.ParamType)v.getTag();

        // リストにセット
        ArrayList<Dressup.ParamType> idList = new ArrayList<Dressup.ParamType>();
        // The tag is the ParamType that addMenu stored on the row view; the select screen receives
        // it as a one-element list.
        idList.add(id);

        // 項目選択画面へ
        Intent intent = new Intent(this, DressupSelectActivity.class);
        intent.putExtra("master", m_MasterData);       // マスタ管理データ
        intent.putExtra("search", m_NewSearchParam);   // 検索条件
        intent.putExtra("typeList", idList);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * 着用装備選択ボタン
     * @param v
     */
    public void onClickSelectEquipment(View v){

        // 多重チェック
        if (setClicked(true)) return;

        // 項目選択画面へ
        Intent intent = new Intent(this, DressupSelectEquipActivity.class);
        intent.putExtra("master", m_MasterData);       // マスタ管理データ
        intent.putExtra("search", m_NewSearchParam);   // 検索条件
        // The same object goes under both keys.
        intent.putExtra("search_display", m_NewSearchParam);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * メニュー項目追加
     * @param layout
     * @param id
     * @param detail
     */
    protected void addMenu(ViewGroup layout, Dressup.ParamType id, String detail){

        // 項目名表示
        View item = LayoutInflater.from(this).inflate(R.layout.table_bazaar_search, null);
        String name = getString(Dressup.getSearchTitleStringId(id));
        TextView textView = (TextView)item.findViewById(R.id.textView1);
        textView.setText(name);

        // 詳細情報表示
        textView = (TextView)item.findViewById(R.id.textView2);
        textView.setText(detail);

        // onClickSelect reads this tag back to know which condition was tapped. The equipment row
        // built by addMenuEquip gets no tag and is handled by onClickSelectEquipment.
        item.setTag(id);

        layout.addView(item);

    }

    /**
     * 着用装備専用セルの設定
     * @param layout
     * @param detail
     */
    protected void addMenuEquip(ViewGroup layout, String detail){
        // 項目名表示
        View item = LayoutInflater.from(this).inflate(R.layout.table_dressup_search_equipment, null);
        String name = getString(Dressup.getSearchTitleStringId(Dressup.ParamType.EQUIPMENT));
        TextView textView = (TextView)item.findViewById(R.id.textView1);
        textView.setText(name);

        // 詳細情報表示
        textView = (TextView)item.findViewById(R.id.textView2);
        textView.setText(detail);

        layout.addView(item);
    }

    /**
     * サーバーからすべての必要なデータを受信
     */
    protected void getServerData(boolean isReset){

        // APIからマスタ管理データ取得
        m_Api.getHttps("/osyare/master/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject data) throws JSONException {

                // A nonzero result stops the chain, so the equipment master and the list are not
                // loaded and MainView stays hidden.
                if(result == 0){

                    // マスタ管理データセット
                    m_MasterData.setData(data);

                    // 着用装備リスト取得
                    getEquipmentData();
                }

                return true;
            }
        });
    }

    /**
     * 装備品マスタデータ取得
     */
    protected void getEquipmentData(){

        if(m_Api != null){

            // APIから着用装備マスタデータ取得
            m_Api.getHttps("/osyare/search/largecategory/", false, new ApiRequest.OnApiJsonResult() {
                @Override
                public boolean onResult(int result, JSONObject data) throws JSONException {

                    if(result == 0){

                        // 装備品カテゴリのマスタをセット
                        m_MasterData.setEquipData(data);

                        // On first load the new conditions are reset to defaults taken from the
                        // master data. On return, the stored current conditions are fetched again
                        // from their saved offset.
                        if(m_CharNum == 0){
                            // 初回データ取得
                            m_NewSearchParam.setDefault(m_MasterData);
                            getDressListData(m_NewSearchParam);
                        }else{
                            // 画面復帰
                            getDressListData(m_CurrSearchParam);
                        }
                    }

                    return true;
                }
            });
        }
    }

    /**
     * きせかえリスト取得
     * @param searchParam リストのパラメータ
     */
    @SuppressLint("DefaultLocale")
    void getDressListData(final Dressup.SearchParam searchParam){

        // Example path: category 1, race 2, sex 0, target 3 and sort 1 at offset 30 give
        // /osyare/list/1/2/0/3/1/31/30/. One more entry than can be displayed is requested, so the
        // size of the response reveals whether a further page exists.
        if(m_Api != null){

            // 再取得リクエストを投げる
            String url = String.format("/osyare/list/%d/%d/%d/%d/%d/%d/%d/",
                    searchParam.m_CategoryType.m_Id,
                    searchParam.m_RaceType.m_Id,
                    searchParam.m_SexType.m_Id,
                    searchParam.m_TargetType.m_Id,
                    searchParam.m_SortType.m_Id,
                    GET_CHAR_MAX,
                    searchParam.m_Offset);

            // 着用装備
            if(!searchParam.m_EquipmentType.m_WebItemNo.equals("")){
                // The equipment item number is appended as an extra path segment only when one is
                // selected.
                url += searchParam.m_EquipmentType.m_WebItemNo + "/";
            }

            m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
                @Override
                public boolean onResult(int result, JSONObject data) throws JSONException {

                    // 操作可能
                    setBackEnabled(true);

                    // A nonzero result leaves the list, the current conditions and the view
                    // unchanged.
                    if(result == 0){

                        // The current conditions are replaced before the list is parsed because
                        // setDressupDataList marks the end of the list on m_CurrSearchParam and
                        // saves it to GlobalData. A parse exception is only printed.
                        try{
                            // 検索条件
                            m_CurrSearchParam = searchParam;

                            // リストデータをセット
                            setDressupDataList(data);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    return true;
                }
            });
        }
    }

    /**
     * きせかえリストセット
     *
     * @param data JSONオブジェクト
     */
    void setDressupDataList(JSONObject data) throws JSONException {

        // Clearing first means a response without osyareList yields an empty list, and createView
        // then shows the none message.
        m_DressupDataList.clear();
        m_CharNum = 0;

        // jsonファイルからリストの抽出
        JSONArray item = data.optJSONArray("osyareList");
        if(item != null){

            // 実人数保持
            m_CharNum = (item.length() < DISP_CHAR_MAX) ? item.length() : DISP_CHAR_MAX;
            // Fewer than 31 entries means this is the last page. For example, 31 returned shows 30
            // and keeps paging open, while 20 returned shows 20 and sets the end flag.
            if(item.length() < GET_CHAR_MAX){
                // 最終ページに到着
                m_CurrSearchParam.m_IsEndList = true;
            }

            for(int i = 0; i < m_CharNum; i++){
                JSONObject itemObj = item.getJSONObject(i);

                Data.DressupData tempData = new Data.DressupData();

                // jsonからデータセット
                tempData.setData(itemObj);

                m_DressupDataList.add(tempData);
            }
        }

        // 広域へ保持
        GlobalData.inst().m_DressupSearchParam = m_CurrSearchParam;
        GlobalData.inst().m_DressupDataList = m_DressupDataList;

        // レイアウト作成
        createView();
    }

    /**
     * レイアウト生成
     */
    void createView(){

        findViewById(R.id.MainView).setVisibility(View.VISIBLE);

        // イベント用の分岐処理
        if(m_MasterData.m_IsEvent){
            findViewById(R.id.TextViewTitle).setVisibility(View.GONE);
            findViewById(R.id.ImageViewTitle).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.ImageViewTitle).setVisibility(View.GONE);
        }

        // A fresh adapter is built on each call, so the gallery is refilled from m_DressupDataList
        // and its selection starts over.
        m_Adapter = new GalleryItemArrayAdapter(this);
        Gallery gallery = (Gallery)findViewById(R.id.gallery1);
        gallery.setAdapter(m_Adapter);
        gallery.setOnItemClickListener(m_Adapter);
        gallery.setOnItemSelectedListener(m_Adapter);

        if(m_DressupDataList.size() > 0){
            for (Data.DressupData dressupData : m_DressupDataList) {
                GalleryItem item = new GalleryItem(R.layout.gallery_character, dressupData);
                m_Adapter.add(item);
            }

            // The arrow item sits after the characters at index m_CharNum, and onItemClick treats
            // that position as a page request. It is added only when there are characters.
            m_Adapter.add(new GalleryItem(R.layout.gallery_arrow, null));
            findViewById(R.id.TextViewNone).setVisibility(View.GONE);
        }else{
            findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
        }

        // 検索リスト
        TableLayout layout = (TableLayout)findViewById(R.id.TableLayoutSearchList);
        // The table shows the new conditions, which can differ from the ones that produced the
        // gallery until the next search.
        layout.removeAllViews();
        addMenu(layout, Dressup.ParamType.RACE, m_NewSearchParam.m_RaceType.m_Name);
        addMenu(layout, Dressup.ParamType.SEX, m_NewSearchParam.m_SexType.m_Name);
        addMenuEquip(layout, m_NewSearchParam.m_EquipmentType.m_Name);
        addMenu(layout, Dressup.ParamType.TARGET, m_NewSearchParam.m_TargetType.m_Name);
        addMenu(layout, Dressup.ParamType.CATEGORY, m_NewSearchParam.m_CategoryType.m_Name);
        addMenu(layout, Dressup.ParamType.SORT, m_NewSearchParam.m_SortType.m_Name);

        // すとらいぷ
        Util.setStripeBackground(layout);
    }

    /**
     * アイテム管理
     */
    class GalleryItem{

        /** レイアウトID */
        public int m_LayoutId = 0;
        /** データ */
        public Data.DressupData m_Data;

        /**
         * Character items carry their data; the arrow item passes null data.
         */
        public GalleryItem(int layoutId, Data.DressupData data){
            m_LayoutId = layoutId;
            m_Data = data;
        }
    }

    /**
     * Galleryアイテムアダプタ
     *
     */
    class GalleryItemArrayAdapter extends ArrayAdapter<GalleryItem> implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

        Context m_Context;

        public GalleryItemArrayAdapter(Context context){
            // The adapter starts with its own empty list and is filled by createView.
            super(context, 0, new ArrayList<GalleryItem>());

            m_Context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryItem item = getItem(position);

            // A view is inflated from the item's own layout only when there is none to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(item.m_LayoutId, null);
            }

            // The arrow item has no data, so binding is skipped and its layout is shown as
            // inflated.
            if(item.m_Data != null){
                // レイアウト
                UrlImageView imageView = (UrlImageView)convertView.findViewById(R.id.UrlImageViewChara);
                if(imageView != null){

                    imageView.setOffLoadAnime();
                    imageView.setLoadingResource(R.drawable.character_loading);
                    imageView.setUrlImage(item.m_Data.m_LargeUrl, true);
                }

                ImageView childView = (ImageView)convertView.findViewById(R.id.ImageViewRandom);
                if(childView != null){
                    // The random marker shows when m_IsEntry is false and hides when it is true.
                    childView.setVisibility((item.m_Data.m_IsEntry ? View.GONE : View.VISIBLE));
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            // Positions below m_CharNum are characters; the only other position is the arrow.
            if(pos < m_CharNum){
                // キャラ詳細画面

                // 読み込み中は遷移しない
                UrlImageView imageView = (UrlImageView)view.findViewById(R.id.UrlImageViewChara);
                // The loading placeholder is switched before the check. A tap while the image is
                // still loading does nothing, so the detail screen opens only after the image has
                // finished.
                imageView.setLoadingResource(R.drawable.kara);
                if(!imageView.isLoading()){
                    // 多重チェック
                    if (setClicked(true)) return;

                    // The detail screen receives the whole displayed list and the tapped index.
                    Intent intent = new Intent(DressupActivity.this, DressupDetailActivity.class);
                    intent.putExtra("dressupList", m_DressupDataList);
                    intent.putExtra("select", pos);
                    startActivityForResult(intent, REQUEST_CODE_DETAIL);
                }
            }else{
                // 多重チェック
                if (setClicked(true)) return;

                // 再表示
                if(m_CurrSearchParam.m_IsEndList){
                    // After the last page, the arrow wraps back to the first page.
                    m_CurrSearchParam.m_Offset = 0;
                    m_CurrSearchParam.m_IsEndList = false;
                }else{
                    // Otherwise the offset advances by the displayed count. For example, offset 0
                    // becomes 30, so the 31st entry of the previous response becomes the first
                    // entry of the next page.
                    m_CurrSearchParam.m_Offset += DISP_CHAR_MAX;
                }
                getDressListData(m_CurrSearchParam);
            }
        }

        /**
         * Selection changes are ignored; the back and next buttons read the gallery selection
         * directly.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
