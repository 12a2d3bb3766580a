/*
 * Lists every lottery result with its chosen prize, so the player can pick a prize for ranks that
 * offer several. onCreate reads the continent data and the result list from the extras, and
 * createView draws one row per result and updates the decide button. Tapping a row opens
 * Lottery10SelectPrizeActivity, whose returned choice goes through setSelectPrize before
 * everything is redrawn. Decide returns the updated list to the caller with RESULT_OK.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.Data;
import main.Util;

/**
 * 景品リスト画面
 */
public class Lottery10PrizeListActivity extends ActivityBase{
	/**
	 * Request code matched in onActivityResult for the return from the prize-selection screen.
	 */
	private static final int REQUEST_CODE_SELECT_PRIZE = 1;
	
	/**
	 * Used with each result's rank to look up that rank's default prize id.
	 */
	private Data.ContinentData m_ContinentData = null;
    /**
     * Received from the caller, changed in place by setSelectPrize, and returned by onClickDecide.
     */
    private ArrayList<Lottery.LotteryResult> m_LotteryResultList = null;

	//--------------------------------------
	//景品リスト追加
	//--------------------------------------
	@SuppressLint("InflateParams")
	private void addTable(ViewGroup vg, Lottery.LotteryResult result){
		View col = getLayoutInflater().inflate(R.layout.table_lottery10_prize_list, null);
		//リストタグ付け
		col.setTag(result);
		//該当景品はあるか
		Lottery.PrizeData prizeData = result.getSelectedPrizseData();
        String prizeName = "";
		String imageurl = "";
        boolean isDefault = false;
		if(prizeData != null){
			prizeName = prizeData.getPrizeName();
			imageurl = prizeData.m_IconUrl;
			//デフォルトの景品は黄色
			String defaultId = Lottery.getDefaultPrize(m_ContinentData, result.m_PrizeRank);
			if(defaultId != null){
				isDefault = defaultId.equals(prizeData.m_WebItemId);
			}
		}else {
			// With no selected prize the row shows the lottery243 text and no icon.
			prizeName = getString(R.string.lottery243);
		}
        //ランク
        TextView tvPrizeRank = (TextView) col.findViewById(R.id.TextViewRank);
        tvPrizeRank.setText(Lottery.getRankName(result.m_PrizeRank));
        //アイコン
		UrlImageView uiv = (UrlImageView)col.findViewById(R.id.UrlImageView);
		// An empty URL, meaning no selected prize, hides the icon but keeps its space.
		if(imageurl.length() > 0){
			uiv.setVisibility(View.VISIBLE);
			uiv.setUrlImage(imageurl);
		}
        else{
			uiv.setVisibility(View.INVISIBLE);
        }
        //景品名
        TextView tvPrizeName = (TextView)col.findViewById(R.id.TextViewName);
        tvPrizeName.setText(prizeName);
        if(isDefault){
            Util.setFontColor((TextView) col.findViewById(R.id.TextViewName), Util.FontColor.YELLOW);
        }
        //選択中の景品がカメラつきなら表示
		col.findViewById(R.id.ImageViewCamera).setVisibility(View.GONE);
        //選択可能な景品が1つか1つ以上あるか
        if(result.m_PrizeList.size() >= 2){
            //マーカーなど表示
            col.setEnabled(true);
            // Rows with two or more prizes get the selection arrow.
            col.findViewById(R.id.LayoutArrow).setVisibility(View.VISIBLE);
            View vCaution = col.findViewById(R.id.ImageViewCaution);
            // The caution mark stays visible until a prize is chosen for this result.
            vCaution.setVisibility(result.isPrizeSlected() ? View.GONE : View.VISIBLE);
        }
        else{
            // Rows with fewer than two prizes are disabled and show neither arrow nor caution.
            col.setEnabled(false);
            col.findViewById(R.id.ImageViewCaution).setVisibility(View.GONE);
            col.findViewById(R.id.LayoutArrow).setVisibility(View.GONE);
            if(prizeData != null && prizeData.hasPhoto()){
                col.findViewById(R.id.ImageViewCamera).setVisibility(View.VISIBLE);
                // These two tags carry the photo URL list and the 3D URL that onClickCamera reads
                // back.
                col.findViewById(R.id.ImageViewCamera).setTag(R.string.number_000, prizeData.m_HousingIconUrlList);
                col.findViewById(R.id.ImageViewCamera).setTag(R.string.number_001, prizeData.m_Web3dUrl);
            }
        }
        vg.addView(col);
	}
	
	//--------------------------------------
	//リスト表示
	//--------------------------------------
	private void createView(){
        // An empty result list hides the table; updateButton then finds nothing unselected.
        if(m_LotteryResultList.size() > 0){
            ViewGroup tl = (ViewGroup)findViewById(R.id.TableLayoutPrize);
            tl.removeAllViews();
            for(Lottery.LotteryResult result : m_LotteryResultList){
                addTable(tl, result);
            }
            Util.setStripeBackground(tl);
        }
        else{
            findViewById(R.id.TableLayoutPrize).setVisibility(View.GONE);
        }
        // Runs on every redraw, so the button follows the latest selections.
        updateButton();
	}
	//--------------------------------------
	//景品を選択
	//--------------------------------------
	private void setSelectPrize(int index, Lottery.PrizeData prize){
        // Matching is by m_Index, not list position; only the first match is updated, and an
        // unknown index changes nothing.
        for(Lottery.LotteryResult result : m_LotteryResultList){
            if(result.m_Index == index){
                result.setSelectPrize(prize.m_WebItemId);
                break;
            }
        }
	}
	//--------------------------------------
    // 決定ボタンの更新
    //--------------------------------------
	private void updateButton(){
        // The button is enabled only when every result has m_SelectedPrizeIndex of zero or more;
        // e.g. three results with one at -1 disable it, and an empty list enables it.
        boolean isOk = true;
        for(Lottery.LotteryResult result : m_LotteryResultList){
            if(result.m_SelectedPrizeIndex < 0){
                isOk = false;
            }
        }
		findViewById(R.id.ButtonDecide).setEnabled(isOk);
	}
	//--------------------------------------
	//overrides
	//--------------------------------------
	@Override
	//再生成処理
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//サスペンドからの復帰時、アプリ再起動
		if(RebootCheck() == true) return;
		//画面作成
		setBackButtonEnabled(false);
		setContentView(R.layout.activity_lottery10_prize_list);
		//Intentからデータ取得
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			// createView calls size() on the result list, so the "lotteryResultList" extra must be
			// present.
			m_ContinentData = (Data.ContinentData)extra.getSerializable("continentData");
            m_LotteryResultList = (ArrayList<Lottery.LotteryResult>)extra.getSerializable("lotteryResultList");
		}
		//リスト表示
		createView();
	}

	//activity終了時
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//結果がOKならば
		if(resultCode == RESULT_OK){
			// Only RESULT_OK returns are handled; other results leave the list as it was.
			Bundle bundle = (data != null ? data.getExtras() : null);
			switch(requestCode){
				//景品選択画面から帰ってきた
				case REQUEST_CODE_SELECT_PRIZE:
					//選択した景品のインデックスを取得
					int lotteryIndex = bundle.getInt("index");
					// The returned "index" and "prize" extras feed setSelectPrize, and createView
					// then rebuilds all rows and the decide button.
					Lottery.PrizeData prize = (Lottery.PrizeData)bundle.getSerializable("prize");
					//選択した景品がどれかあてはめる
					setSelectPrize(lotteryIndex, prize);
					//リスト表示
					createView();
					break;
			}
		}
	}
	//景品カメラマークをおす
	public void onClickCamera(View view){
		if(setClicked(true) == true) return;
		//ビューから情報を拾う
        ArrayList<String> icons = (ArrayList<String>)view.getTag(R.string.number_000);
        // Both values come from the tags set in addTable for single-prize rows that have photos.
        String cotirex3dUrl = (String)view.getTag(R.string.number_001);
        //画像ダイアログ表示
    	new PhotoDialog(Lottery10PrizeListActivity.this, icons, cotirex3dUrl).show();
	}
	//景品選択をおす
	public void onClickPrize(View view){
		if(setClicked(true) == true) return;
		//リストからデータを受け取る
         Lottery.LotteryResult result = (Lottery.LotteryResult)view.getTag();
         final String defaultItemId = Lottery.getDefaultPrize(m_ContinentData, result.m_PrizeRank);
         // A rank without a default passes an empty string rather than null.
         String defaultWebItemId = (defaultItemId == null ? "" : defaultItemId);
        //景品選択画面へ
        Intent intent = new Intent(Lottery10PrizeListActivity.this, Lottery10SelectPrizeActivity.class);
        //データ加える
        intent.putExtra("lotteryResult", result);
        intent.putExtra("defaultWebItemId", defaultWebItemId);
        // The chosen prize comes back through onActivityResult under REQUEST_CODE_SELECT_PRIZE.
        startActivityForResult(intent, REQUEST_CODE_SELECT_PRIZE);
	}
    //決定ボタンをおす
    public void onClickDecide(View view){
        if(setClicked(true) == true) return;
    	//前画面に戻るのみ
       Intent intent = new Intent();
       // The caller receives the same list, with the selections made on this screen.
       intent.putExtra("lotteryResultList", m_LotteryResultList);
       setResult(RESULT_OK, intent);
       this.finish();
    }
	
}
