/*
 * Shows the current public lottery round. onCreate hides the main view and requests /lottery/
 * through m_Api. The callback stores the result code; on success it parses the response into a
 * fresh PublicLotteryData and calls createView. createView fills either the round title, sale and
 * draw times, reward table and results button, or a reduced layout for code 73001, then reveals
 * the main view. The tickets button opens PublicLotteryMyTicketActivity for a result, and
 * onActivityResult closes this screen too when that activity reports BACK_AFTER_ERROR.
 */
package com.valvirio.dqxtools_core.publiclottery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共くじのメインクラス
 */
public class PublicLotteryActivity extends ActivityBase {

	/**
	 * Codes for m_EventStatus, which PublicLotteryData reads from the eventStatus key; createView
	 * compares m_EventStatus only against EVENT_STATUS_EXCHANGE.
	 */
	final int EVENT_STATUS_IDOL=0;
	final int EVENT_STATUS_ACTIVE=1;
	final int EVENT_STATUS_END_SALE=2;
	final int EVENT_STATUS_EXCHANGE=3;
	
	/**
	 * Replaced by a new instance on each successful response, because PublicLotteryData.setData
	 * appends rewards to its list rather than clearing it.
	 */
	PublicLotteryData m_LotteryData=new PublicLotteryData();
	
	/**
	 * Last API result code, set in the callback before createView runs, since createView chooses
	 * its layout from this field.
	 */
	int m_resultCode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// A true result ends setup here, before any layout is set or any request is made.
		if(RebootCheck())
			return;
		
		setSlideMenuEnabled(true);
		setBackEnabled(true);
		openTutorial();
		setContentView(R.layout.activity_lottery_info);

		// Stays hidden until createView runs, so a response with a code other than 0 or 73001
		// leaves the screen blank.
		findViewById(R.id.MainView).setVisibility(View.GONE);
		
		getServerData();

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck())
			return;
	}

	//
	//
	// 以下サーバーとの通信など。
	//
	//

	//サーバーとのやりとり
	private void getServerData()
	{

		m_Api.getHttps("/lottery/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int resultCode, JSONObject resultJson) throws JSONException {

				// Stored first because createView reads this field instead of taking the code as
				// an argument.
				m_resultCode = resultCode;
				
				if(resultCode == 0){
					m_LotteryData=new PublicLotteryData();
					m_LotteryData.setData(resultJson);
					createView();
				}
				//受付期間外だった場合
				else if(resultCode == 73001){
					createView();
					return false;
				}
				
				return true;
			}
		});
	}
	
	//
	//
	//以下表示など
	//
	//

	//表示処理
	private void createView() {
		
		if(m_resultCode != 73001){

			// 抽選結果（Title)
			TextView titleTextView = (TextView) findViewById(R.id.TextViewLotteryTitle);
			titleTextView.setText( String.format( getString(R.string.lotteryticket003) , m_LotteryData.m_RoundNo , m_LotteryData.m_EventName ) );
			titleTextView.setVisibility(View.VISIBLE);
			// （ 受付期間外 ）
			findViewById(R.id.TextViewNotation).setVisibility( View.GONE);
			// 発売終了日時
			TextView endSalePastTextView = (TextView) findViewById(R.id.TextViewSaleEndTime);
			endSalePastTextView.setText( String.format( getString( R.string.lotteryticket004 ) , m_LotteryData.m_EndSalePastTime ) );
			endSalePastTextView.setVisibility( View.VISIBLE);
			// 抽選後～当選結果の表示可能期限
			TextView lotPastTextView = (TextView) findViewById(R.id.TextViewLotTime);
			lotPastTextView.setText( String.format( getString( R.string.lotteryticket005 ) , m_LotteryData.m_LotteryPastTime ) );
			lotPastTextView.setVisibility( View.VISIBLE);
			
			// 報酬表
			LinearLayout tableLayout = (LinearLayout) findViewById(R.id.LinearLayoutTable);

			tableLayout.setVisibility( View.VISIBLE);
			addHeader(tableLayout);
			// One block per reward rank, in server order; an empty rewardList yields only the
			// header row.
			for(int i = 0; i < m_LotteryData.m_RewardList.size() ; i++)
			{
				addTable(tableLayout , m_LotteryData.m_RewardList.get(i) );
			}
			// Applied after the header and all rows are added, so the whole table is covered.
			Util.setStripeBackground(tableLayout);
			
			// 交換期間中のみ表示する案内
			if(m_LotteryData.m_EventStatus == EVENT_STATUS_EXCHANGE ){
				findViewById(R.id.TextViewResultAvailable).setVisibility(View.VISIBLE);
			} else{
				findViewById(R.id.TextViewResultAvailable).setVisibility(View.GONE);
			}
			
			// 当選結果を見る
			Button resultButton = (Button) findViewById(R.id.ButtonResult);
			resultButton.setVisibility(View.VISIBLE);
			// 抽選券を持っておらず交換期間でもない場合はボタンをdisableにする
			if(m_LotteryData.m_HasLottery != false || m_LotteryData.m_EventStatus == EVENT_STATUS_EXCHANGE){
				resultButton.setEnabled(true);
			} else{
				resultButton.setEnabled(false);
			}

		}
		//受付期間外だった場合
		else{
			// 抽選結果（Title)
			findViewById(R.id.TextViewLotteryTitle).setVisibility(View.INVISIBLE);
			// （ 受付期間外 ）
			findViewById(R.id.TextViewNotation).setVisibility( View.VISIBLE);
			// 発売終了日時
			findViewById(R.id.TextViewSaleEndTime).setVisibility( View.GONE);
			// 抽選後～当選結果の表示可能期限
			findViewById(R.id.TextViewLotTime).setVisibility( View.GONE);
			// 報酬表
			findViewById(R.id.LinearLayoutTable).setVisibility( View.GONE);
			// 当選結果を見る
			findViewById(R.id.ButtonResult).setVisibility(View.GONE);

		}
		
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
		
	}
	
	//報酬表のタイトルを追加
	//@param  tableLayout
	protected void addHeader( LinearLayout tableLayout)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_public_lottery_title, null);
		TextView textView = (TextView)view.findViewById(R.id.TextViewTableTitle);
		textView.setText(R.string.lotteryticket006);
		tableLayout.addView(view);
	}
	
	// 報酬内容リスト（アイテム・ゴールドの切り替え）
	protected void addRewardTable( LinearLayout tableLayout, String itemName,int ItemNum,int RewardGold)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_public_lottery_reward, null);
		// 報酬内容
		TextView rewardTextView = (TextView)view.findViewById(R.id.TextViewReward);
		// A RewardGold of 0 selects the item line with name and count; any non-zero value shows
		// only the gold, formatted by Util.convertToNumberFormat, and itemName is then ignored.
		if( RewardGold == 0 ){
			rewardTextView.setText( String.format( getString(R.string.lotteryticket014) , itemName , ItemNum ) );
		}else{
			rewardTextView.setText( String.format( getString(R.string.lotteryticket013) , Util.convertToNumberFormat( RewardGold ) ) );
		}
		tableLayout.addView(view);
	}

	
	//
	// リスト表示用（テーブル追加）
	//
	protected void addTable( LinearLayout tableLayout , PublicLotteryData.RewardData rewardData )
	{
		// レイアウトリソースを読み込み
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_public_lottery, null);
		
		// 等級名
		TextView textView = (TextView)view.findViewById(R.id.TextViewRankName);
		textView.setText(rewardData.m_RewardRankName);
		
		// リスト表示用Viewの追加
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.LinearLayoutRewardList);
		
		// ゴールド
		if( rewardData.m_Gold != 0 ){
			// Gold and item lines are independent: a rank with both gets two lines, and a rank
			// with neither shows only its name.
			addRewardTable( layout , null , 0 , rewardData.m_Gold );
		}
		
		// アイテムと個数
		if( rewardData.m_ItemNum != 0 ){
			addRewardTable( layout , rewardData.m_ItemName , rewardData.m_ItemNum , 0 );
		}
		
		tableLayout.addView(view);


	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is ignored; only a cancel whose backResult extra equals BACK_AFTER_ERROR, the
		// value PublicLotteryMyTicketActivity passes to setBackResult on code 73001, finishes this
		// screen as well.
		if(resultCode == Activity.RESULT_OK) {
			return;
		}
		if( resultCode == Activity.RESULT_CANCELED ) {

			if( data != null && Integer.valueOf( data.getExtras().getInt("backResult") ) == PublicLotteryMyTicketActivity.BACK_AFTER_ERROR ) {
				finish();
			}
			return;
		}
	}


	//所持抽選券を見るボタン
	public void onClickMyTicket(View v)
	{
		// A true return from setClicked(true) drops the tap before any activity is started.
		if(setClicked(true))
			return;
		Intent intent = new Intent(this , PublicLotteryMyTicketActivity.class);
		// Request code 0; onActivityResult checks only the result code and extras, not the request
		// code.
		startActivityForResult(intent , 0);
	}

	

}
