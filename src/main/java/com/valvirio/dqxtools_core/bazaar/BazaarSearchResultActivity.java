/*
 * Shows bazaar search results. onCreate reads the mode, title, button text, return mode and a
 * serialized BazaarSelectData from the Intent, then sets up the caption and footer for that mode.
 * getServerDataByPost posts the selection's enabled conditions to /bazaar/search/, and its JSON
 * callback refills m_ItemList, from which createView builds one table per item. Tapping a row
 * opens ItemProfileActivity with the whole list. Its result either finishes this screen, passing
 * equipment or return-to-top extras back to the caller, or triggers a fresh search.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.item.ItemProfileActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BazaarSearchResultActivity extends ActivityBase {
	private static final int REQUEST_CODE_ITEM = 1;
	private String m_Mode = "";								//画面モード
	private ArrayList<Data.ItemData> m_ItemList = new ArrayList<Data.ItemData>();
	private String m_ButtonText = "";
	/**
	 * Not used here except to be forwarded unchanged to ItemProfileActivity.
	 */
	private int m_ReturnMode = 0;
	/**
	 * Search conditions from the "select" extra; getServerDataByPost dereferences it without a
	 * null check, so the extra must be present.
	 */
	private Data.BazaarSelectData m_Select = null;

	static {
		ActivityBasea.a();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) {
			return;
		}
	    setSlideMenuEnabled(true);
	    
		// インテントからデータ取得
		Bundle extras = getIntent().getExtras();
		m_Mode = extras.getString("mode");
		String title = extras.getString("title");
		m_ButtonText = extras.getString("buttonText");
		m_ReturnMode = extras.getInt("returnMode");
		m_Select = (Data.BazaarSelectData)extras.getSerializable("select");
		
		// A missing mode becomes "none", which matches no branch in setCaption and takes the
		// non-survey layout path below.
		if (m_Mode == null) m_Mode = "none";
		setContentView(R.layout.activity_bazaar_search_result);
		setCaption(m_Mode); // タイトル表示
		updateHeader();

		// Only survey mode keeps the footer, relabelling its button with the passed text; every
		// other mode hides the footer and shows the passed title if there is one.
		if (m_Mode.equals("bazaar_survey")) {
			if (m_ButtonText != null) {
				Button button = (Button)findViewById(R.id.ButtonBackSell);
				button.setText(m_ButtonText);
			}
			TextView text = (TextView)findViewById(R.id.TextViewTitle);
			text.setText(R.string.bazaar083);
		}
		else {
			View footer = findViewById(R.id.Footer);
			footer.setVisibility(View.GONE);
			
			if (title != null) {
				TextView text = (TextView)findViewById(R.id.TextViewTitle);
				text.setText(title);
			}
		}
		
		getServerDataByPost();		//アイテムの検索

	}
	@Override
	protected void onStart() {
		super.onStart();
	    if (isRebootCheck()) {
	    	return;
	    }
	}

	// 画面のタイトル表示
	//＜引数＞
	//	mode	画面モード
	private void setCaption(String mode){
		// Purchase and sell modes set caption text, premium style, menu mode 1 and the header gem
		// display; search mode does the same with normal style and menu mode 0; "premium" and
		// "basic" change only style, menu mode and gem display.
		if (mode.equals("bazaar_purchase")) {		//商品購入
			Util.setText(this, R.id.TextViewCaption, R.string.menu081);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}
		else if (mode.equals("bazaar_sell")) {		//出品
			Util.setText(this, R.id.TextViewCaption, R.string.menu082);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}
		else if (mode.equals("bazaar_search")) { 	//検索
			Util.setText(this, R.id.TextViewCaption, R.string.menu030);
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			setDispHeaderGem(false);
		}
		else if (mode.equals("premium")) {
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}
		else if (mode.equals("basic")) {
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			setDispHeaderGem(false);
		}
	}

	// 選択ボタン押下
	public void onClickSelect(View view) {
		if (setClicked(true)) {	return;	}
		
		// The row's list index is read from the clicked view's Integer tag and used to pick the
		// item from m_ItemList.
		int index = (Integer)(view.getTag());
		
		Intent intent = new Intent(this, ItemProfileActivity.class);
		
		intent.putExtra("mode", m_Mode);
		intent.putExtra("itemList", m_ItemList);
		intent.putExtra("itemIndex", index);
		intent.putExtra("item", m_ItemList.get(index));
		intent.putExtra("buttonText", m_ButtonText);
		intent.putExtra("returnMode", m_ReturnMode);
		
		startActivityForResult(intent, REQUEST_CODE_ITEM);
	}


	// アイテムテーブルを追加
	// ＜引数＞
	//	content		追加先
	//	data		検索結果データ
	//	no			テーブル番号
	void addTable(ViewGroup content, Data.ItemData data, int no) {
		// テーブル作成
		LayoutInflater layoutInflater = getLayoutInflater();
		View table = layoutInflater.inflate(R.layout.table_bazaar_result, null);

		BazaarActivity.setItemTable(table, data, no); // アイテム項目

		content.addView(table);
	}

	// 画面作成
	void createView() {
		ViewGroup content = (ViewGroup)findViewById(R.id.LinearLayout1);
		// Earlier rows are removed, because this runs again after every repeated search.
		content.removeAllViews();

		// An empty result shows the TextViewNone message instead; both views were hidden before
		// the request was sent, so exactly one becomes visible.
		if (m_ItemList.size() > 0) {
			int no = 0;
			for (Data.ItemData data: m_ItemList) {
				addTable(content, data, no);
				no++;
			}
			
			Util.setStripeBackground(content);
			content.setVisibility(View.VISIBLE);
		}
		else {
			View view = findViewById(R.id.TextViewNone);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	//サーバーデータを取得
	protected void getServerDataByPost() {
		// Each condition group is sent only when checkEnableSection marks its section enabled;
		// otherwise the defaults below go out, e.g. price 0 to 9999999999, stack 0 to 99, quality
		// and renkin count 0 to 3.
		Data.BazaarSelectData.SectionEnableData sect = m_Select.checkEnableSection();
		int largeNo = 0;
		int smallNo = 0;
		String webId = "";
		int lvMin = SysData.m_MinLv;
		int lvMax = SysData.m_MaxLv;
		int stackMin = 0;
		int stackMax = 99;
		long priceMin = 0;
		long priceMax = 9999999999L;
		int jobNo = 0;
		int qualMin = 0;
		int qualMax = 3;
		int renkinLevMin = 0;
		int renkinLevMax = 3;
		int renkinNo1 = 0;
		int renkinNo2 = 0;
		int renkinVal1 = 0;
		int renkinVal2 = 0;
		
		String creator = null;
		String smileId = null;
		
		if (sect.m_bLargeCategory) {
			largeNo = m_Select.m_LargeCategoryNo;
			smallNo = m_Select.m_SmallCategoryNo;
		}
		if (sect.m_bItem || (m_Select.m_WebItemId != null && m_Select.m_WebItemId.length() > 0)) {	//アイテム指定が無効でもIDがあれば検索条件に含める
			webId = m_Select.m_WebItemId;
		}
		if (sect.m_bStack) {
			stackMin = m_Select.m_StackMin;
			stackMax = m_Select.m_StackMax;
		}
		if (sect.m_bPrice) {
			priceMin = m_Select.m_PriceMin;
			priceMax = m_Select.m_PriceMax;
		}
		if (sect.m_bJob) {
			jobNo = m_Select.m_JobNo;
		}
		if (sect.m_bLevel) {
			lvMin = m_Select.m_LvMin;
			lvMax = m_Select.m_LvMax;
		}
		if (sect.m_bStar) {
			if (m_Select.m_DetailMode == 4) {	//詳細モード4の場合は差分の範囲を使う
				qualMin = m_Select.m_DiffMin;
				qualMax = m_Select.m_DiffMax;
			} else {
				qualMin = m_Select.m_StarMin;
				qualMax = m_Select.m_StarMax;
			}
		}
		if (sect.m_bRenkinNum) {
			renkinLevMin = m_Select.m_RenkinMin;
			renkinLevMax = m_Select.m_RenkinMax;
		}
		if (sect.m_bRenkinNo) {
			renkinNo1 = m_Select.m_RenkinNo;
		}
		if (sect.m_bRenkinNo2) {
			renkinNo2 = m_Select.m_RenkinNo2;
		}
		
		// The float effect value is sent as an integer whose scale depends on the number type: 2.5
		// with type 0 or 6 becomes 2500, 1.5 with type 4 becomes 500 after subtracting 1, and 3.5
		// with any other type becomes 35; the cast truncates.
		if (sect.m_bRenkinValue) {
			switch (m_Select.m_RenkinNumType) {	//数値タイプによって変換方法が異なる
			case 0:
			case 6:
				renkinVal1 = (int)(m_Select.m_RenkinValue * 1000);
				break;
			case 4:
				renkinVal1 = (int)((m_Select.m_RenkinValue - 1) * 1000);
				break;
				
			default:
				renkinVal1 = (int)(m_Select.m_RenkinValue * 10);
				break;
			}
		}
		// The second effect value uses the same scaling, chosen by its own number type.
		if (sect.m_bRenkinValue2) {
			switch (m_Select.m_RenkinNumType2) {	//数値タイプによって変換方法が異なる
			case 0:
			case 6:
				renkinVal2 = (int)(m_Select.m_RenkinValue2 * 1000);
				break;
			case 4:
				renkinVal2 = (int)((m_Select.m_RenkinValue2 - 1) * 1000);
				break;
				
			default:
				renkinVal2 = (int)(m_Select.m_RenkinValue2 * 10);
				break;
			}
		}
		
		// Maker name and smile number are URL-encoded as UTF-8 only when non-null; on an encoding
		// exception the unencoded text is kept.
		if (sect.m_bMaker) {
			creator = m_Select.m_MakerName;
			if (creator != null) {
				try {
					creator = URLEncoder.encode(creator, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			smileId = m_Select.m_MakerSmileUniqueNo;
			if (smileId != null) {
				try {
					smileId = URLEncoder.encode(smileId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// An empty id becomes null, which the string concatenation below sends as the text
		// "webitemid=null".
		if (webId == null || webId.length() <= 0) { webId = null; }
		
		findViewById(R.id.LinearLayout1).setVisibility(View.GONE);		//前回データを非表示にしておく
		findViewById(R.id.TextViewNone).setVisibility(View.GONE);		//前回データを非表示にしておく
		
		// The request is asynchronous. Its callback re-enables back navigation and clears
		// m_ItemList, and only status 0 refills the list and rebuilds the view. A parse exception
		// keeps the items read so far, and on other statuses the emptied list stays hidden.
		m_Api.postHttps("/bazaar/search/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int statusCode, JSONObject result) throws JSONException {
				setBackEnabled(true);
				m_ItemList.clear();

				if (statusCode == 0) {
					try {
						if (result.has("itemListValueList")) {
							JSONArray gemArray = result.getJSONArray("itemListValueList");
							for (int i=0; i < gemArray.length(); i++){
								JSONObject gemValue = gemArray.getJSONObject(i);
								Data.ItemData data = new Data.ItemData();
								data.setBazaarData(gemValue);
								m_ItemList.add(data);
							}
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					createView();
				}
				return true;
			}
		},
		"bazaarno=" + 99,
		"largecategoryid=" + largeNo,
		"smallcategoryid=" + smallNo,
		"webitemid=" + webId,
		"job=" + jobNo,
		"levelmin=" + lvMin,
		"levelmax=" + lvMax,
		"stackmin=" + stackMin,
		"stackmax=" + stackMax,
		"pricemin=" + priceMin,
		"pricemax=" + priceMax,
		"qualitymin=" + qualMin,
		"qualitymax=" + qualMax,
		"renkinmin=" + renkinLevMin,
		"renkinmax=" + renkinLevMax,
		"renkinsearchcategory=" + renkinNo1,
		"renkinsearchcategory2=" + renkinNo2,
		"renkinsearchmin=" + renkinVal1,
		"renkinsearchmin2=" + renkinVal2,
		"creatorname=" + creator,
		"smileuniqueno=" + smileId,
		"offset=0"
		);
	}
	
    /**
     * Only results from the item profile screen are handled under RESULT_OK; other request codes
     * fall through the switch without action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
        	switch (requestCode) {
        	case REQUEST_CODE_ITEM: {
				boolean returnTop = extras.getBoolean("returnTop");
    			boolean isEquip = extras.getBoolean("isEquip");			//装備品プロフィールからだったら
            	// With returnTop set, this screen finishes and passes the flag upward, forwarding
            	// the storage id, storage index and unique item number when the profile came from
            	// equipment; without it the search is run again to refresh the rows.
            	if (returnTop) {
            		if (isEquip) {
            			int storageId = extras.getInt("storageId");
            			int storageIndex = extras.getInt("storageIndex");
            			String itemUniqueNo = extras.getString("itemUniqueNo");
                        Intent intent = new Intent();
                        intent.putExtra("isEquip", true);
                		intent.putExtra("storageId", storageId);
                		intent.putExtra("storageIndex", storageIndex);
                		intent.putExtra("itemUniqueNo", itemUniqueNo);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
            		} else {
                        Intent intent = new Intent();
                		intent.putExtra("returnTop", true);
                        intent.putExtra("isEquip", false);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
            		}
            	} else {
                    //再度サーバー検索
                	getServerDataByPost();
            	}
            	break;
        	}
        	}
        } else if (resultCode == RESULT_FIRST_USER) {
    		// A user-defined result reruns the search unless ErrorDialog classifies the returned
    		// data as a system error.
    		if (!ErrorDialog.isSystemError(data)) {
            	getServerDataByPost();		//アイテムデータを更新
    		}
        }
    }	//onActivityResult


    // ボタンクリック
	//	view	クリックされたView
	public void onClickBackSell(View view) {
		// Hands m_Mode back to the caller with RESULT_OK and closes this screen.
		if (setClicked(true)) {	return;	}
		// 戻るボタンが押されたとき
		Intent intent = new Intent();
		intent.putExtra("mode", m_Mode);
		setResult(RESULT_OK, intent);
		finish();
	}

}
