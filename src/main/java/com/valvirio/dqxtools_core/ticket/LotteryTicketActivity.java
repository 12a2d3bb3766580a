/*
 * Lets the user choose a storage holding four kinds of genkidama (M, S, L, T), set how many of
 * each to spend with spin boxes, choose a storage to receive lottery tickets, and send the
 * exchange to the server. onCreate loads the per-kind ticket rates and a per-exchange ticket cap
 * from "/genki/genkidamalist/", then restores the two storages saved on the last visit. The fields
 * keep held counts, selected counts and rates for each kind, and every setter ends in
 * updateExchangeGenkimada, which recomputes the spin-box maxima, or updateExchangeButton, which
 * enables the exchange button, or both. After a successful exchange the selection is reset and
 * updateStatus reloads both storages.
 */
package com.valvirio.dqxtools_core.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;
import lib.view.SpinBoxView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryTicketActivity extends ActivityBase {
	static { ActivityBasea.a(); }
	/**
	 * Counts of each kind held in the selected genkidama storage, filled by setHavingGenkidama;
	 * they are the upper bound for the matching spin box.
	 */
	private int m_HavingGenkidamaM = 0;
	private int m_HavingGenkidamaS = 0;
	private int m_HavingGenkidamaL = 0;
	private int m_HavingGenkidamaT = 0;
	
	/**
	 * Counts the user has chosen to spend, mirrored into the spin boxes by setExchangedGenkidama
	 * and sent in the exchange request.
	 */
	private int m_ExchangedGenkidamaM = 0;
	private int m_ExchangedGenkidamaS = 0;
	private int m_ExchangedGenkidamaL = 0;
	private int m_ExchangedGenkidamaT = 0;
	
	/**
	 * Tickets obtained per single genkidama of each kind, from the server's exchangeSize fields;
	 * while 0, that kind adds nothing to the total and is bounded only by its held count.
	 */
	private int m_ExchangableTicketCountM = 0;
	private int m_ExchangableTicketCountS = 0;
	private int m_ExchangableTicketCountL = 0;
	private int m_ExchangableTicketCountT = 0;
	
	/**
	 * Maximum tickets one exchange may yield, from maxStackCountFukubikiken; 0 until the list
	 * response arrives.
	 */
	private int m_MaxStackTicketCount = 0;

	/**
	 * False while an exchange request is in flight; the click handlers check it before acting.
	 */
	private boolean m_ButtonEnabled = true;
	
	/**
	 * Selected genkidama storage; while null the exchange button stays disabled and updateStatus
	 * skips its genkidama refresh.
	 */
	private Data.GenkidamaStorageData m_GenkidamaStorageData = null;
	
	//---------------------------------------------------------------------------
	/**
	 * 交換選択されている元気玉の文字列を取得する。
	 * @return 表示用の文字列。
	 */
	private String getExchangedGenkidamaText() {
		// Adds one line per kind with a nonzero count, in the order M, S, L, T, joined by
		// newlines, and returns an empty string when all four are 0; for example M=2 and L=1 give
		// two lines, the M line first.
		String text = "";
		boolean isDisplayed = false;
		if (m_ExchangedGenkidamaM > 0){
			text += getString(R.string.genki052) + m_ExchangedGenkidamaM + getString(R.string.unit_genkidama);
			isDisplayed = true;
		}
		if (m_ExchangedGenkidamaS > 0){
			text += (isDisplayed ? "\n" : "") + getString(R.string.genki053) + m_ExchangedGenkidamaS + getString(R.string.unit_genkidama);
			isDisplayed = true;
		}
		if (m_ExchangedGenkidamaL > 0){
			text += (isDisplayed ? "\n" : "") + getString(R.string.genki054) + m_ExchangedGenkidamaL + getString(R.string.unit_genkidama);
			isDisplayed = true;
		}
		if (m_ExchangedGenkidamaT > 0){
			text += (isDisplayed ? "\n" : "") + getString(R.string.genki055) + m_ExchangedGenkidamaT + getString(R.string.unit_genkidama);
			isDisplayed = true;
		}
		return text;
	}

	//---------------------------------------------------------------------------
	/**
	 * 画面の操作可能状態を設定する。
	 * @param isEnabled 画面を操作可能にするかどうか。
	 */
	private void setViewControlEnabled(boolean isEnabled){
		// The flag gates the click handlers, and the base class also locks the slide menu, so both
		// stay consistent.
		m_ButtonEnabled = isEnabled;
		setSlideMenuEnabled(isEnabled);
	}

	//---------------------------------------------------------------------------
	/**
	 * 現在選択されている元気玉倉庫とくじの受け取り倉庫の最新の状態を取得する。
	 */
	private void updateStatus() {
		// Fetches the list again and replaces the current selection with the entry that isEqual
		// reports as the same, which refreshes its held counts; if no entry matches, the selection
		// is left unchanged.
		m_Api.getHttps("/genki/genkidamalist/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) {
				boolean isError = false;
				// Only result 0 is handled; any other result leaves the current selection as it
				// was.
				switch (result) {
					case 0: {
						if (m_GenkidamaStorageData != null) {
							try {
								if (json.has("myGenkidamaListValue")) {
									JSONArray jarr = json.getJSONArray("myGenkidamaListValue");
									for (int i = 0; i < jarr.length(); i++) {
										JSONObject jobj = jarr.getJSONObject(i);
										Data.GenkidamaStorageData data = new Data.GenkidamaStorageData();
										data.setData(jobj);
										if (m_GenkidamaStorageData.isEqual(data)) {
											setGenkidamaStorage(data);
											updateExchangeButton();
											break;
										}
									}
								}
							} catch (Exception e) {
								// A parsing failure is printed and ignored, keeping whatever was
								// applied before it.
								e.printStackTrace();
							}
						}
						break;
					}
				}
				return isError;
			}
		});
		// Refreshes the selected receipt storage separately from the list request; each callback
		// calls updateExchangeButton on its own.
		Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener() {
			@Override
			public void onFoundResult(Data.StorageData data) {
				setTicketStorage(data);
				updateExchangeButton();
			}
		});
	}

	//---------------------------------------------------------------------------
	/**
	 * 交換選択されている元気玉から得られるくじの合計枚数を取得する。
	 * @return 合計枚数。
	 */
	protected int getExchangedTicketCount(){
		// Sums selected count times rate for each kind; for example S=3 at rate 2 and M=1 at rate
		// 5 give 6 + 5 = 11.
		int count = m_ExchangedGenkidamaS * m_ExchangableTicketCountS;
		count += m_ExchangedGenkidamaM * m_ExchangableTicketCountM;
		count += m_ExchangedGenkidamaL * m_ExchangableTicketCountL;
		count += m_ExchangedGenkidamaT * m_ExchangableTicketCountT;
		return count;
	}

	//---------------------------------------------------------------------------
	/**
	 * 選択されているくじの受け取り倉庫を取得する。
	 * @return 倉庫情報。
	 */
	protected Data.StorageData getReceiptStorage(){
		// Reads the selection from the ReceiptStorageView, so it reflects setTicketStorage at
		// once; returns null when that view is not found.
		ReceiptStorageView ticketStorageView = (ReceiptStorageView)findViewById(R.id.ReceiptStorageView);
		return (ticketStorageView != null ? ticketStorageView.getStorage() : null);
	}

	//---------------------------------------------------------------------------
	/**
	 * 遷移先のアクティビティから戻ったときに呼び出される。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied, and each picker returns its choice under the
		// "storage" extra; both ReceiptStorageView's own code and REQUEST_CODE_TICKET go to
		// setTicketStorage, which also saves the choice.
		if (resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case REQUEST_CODE_GENKIDAMA: {
					setGenkidamaStorage((Data.GenkidamaStorageData)bundle.getSerializable("storage"));
					break;
				}
				case ReceiptStorageView.REQUEST_CODE_STORAGE: {
					setTicketStorage((Data.StorageData)bundle.getSerializable("storage"));
					break;
				}
				case REQUEST_CODE_TICKET: {
					setTicketStorage((Data.StorageData)bundle.getSerializable("storage"));
					break;
				}
			}
		}
	}
	/**
	 * These codes must differ from ReceiptStorageView.REQUEST_CODE_STORAGE, since all three are
	 * case labels in the same switch in onActivityResult.
	 */
	private static final int REQUEST_CODE_GENKIDAMA = 1;
	private static final int REQUEST_CODE_TICKET = 2;
	
	//---------------------------------------------------------------------------
	/**
	 * 元気玉をくじに交換するボタンをタップしたときに呼び出される。
	 * @param view
	 */
	public void onClickExchange(View view) {
		// Acts only when setClicked(true) returns false and controls are not disabled by a pending
		// exchange.
		if (!setClicked(true) && m_ButtonEnabled){
			// The gem cost comes from the "genkidama" consume rate; if isConsumeGem rejects it,
			// the shortage dialog shows the cost and no request is sent.
			int consumeGem = GlobalData.inst().getConsumeRate("genkidama");
			if (!GlobalData.inst().isConsumeGem(consumeGem)) {
				RoxanneDialog.showShortageGem(this, getString(R.string.ticket102,consumeGem));
			} else {
				Data.StorageData receiptStorage = getReceiptStorage();
				String exchangedGenkidama = getExchangedGenkidamaText();
				int ticketCount = getExchangedTicketCount();
				// Captured before the dialogs so the messages use the name at confirmation time;
				// empty when no receipt storage is selected.
				final String storageName = receiptStorage != null ? receiptStorage.m_StorageName : "";
				String message = getString(R.string.ticket100, exchangedGenkidama, ticketCount, consumeGem);
				final Data.StorageData storage = receiptStorage;
				new RoxanneDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ticket057, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Controls stay disabled until the response; the callback re-enables them
						// first, whatever the result.
						setViewControlEnabled(false);
						// The path puts counts in the order S, M, L, T, unlike the M, S, L, T
						// order of the setters, then the source storage id and index, then the
						// receipt storage id and index; for example S=1, M=0, L=2, T=0 starts
						// "/genki/fukubikiken2/1/0/2/0/".
						final String cmd = "/genki/fukubikiken2/"+ m_ExchangedGenkidamaS +"/"+ m_ExchangedGenkidamaM +"/"+ m_ExchangedGenkidamaL +"/"+ m_ExchangedGenkidamaT +"/"+ m_GenkidamaStorageData.m_StorageId +"/"+ m_GenkidamaStorageData.m_StorageIndex +"/"+ storage.m_StorageId +"/"+ storage.m_StorageIndex;
						m_Api.getHttps(cmd, false, new ApiRequest.OnApiJsonResult() {
							@Override
							public boolean onResult(int result, JSONObject json) throws JSONException {
								boolean isError = false;
								setViewControlEnabled(true);
								switch (result) {
									case 0: {
										// Uses the ticket count and storage name from before
										// confirmation; the selection is reset and both storages
										// reloaded only when the user taps OK, and
										// setCancelable(false) means this dialog can only be
										// closed that way.
										String text = getString(R.string.ticket101, ticketCount, storageName);
										new RoxanneDialog.Builder(LotteryTicketActivity.this).setMessage(text).setCancelable(false).setPositiveButton(R.string.dialog_ok, new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												setExchangedGenkidama(0, 0, 0, 0);
												updateStatus();
											}
										}).show();
										// Stores the response JSON in GlobalData and refreshes the
										// header.
										GlobalData.inst().setPurchaseJson(json);
										updateHeader();
										break;
									}
									// For these two results the error text for the code is
									// formatted with the receipt storage name and handed to
									// ErrorDialog; isError stays false.
									case 4013:
									case 7004:
										ErrorDialog.setText(String.format(ErrorDialog.getText(LotteryTicketActivity.this, result), storageName));
										break;
									// Shows the gem shortage dialog with the cost formatted into
									// the error text for this code, and sets isError so the
									// callback returns false.
									case 11001: {
										RoxanneDialog.showShortageGem(LotteryTicketActivity.this, String.format(ErrorDialog.getText(LotteryTicketActivity.this, result), consumeGem));
										isError = true;
										break;
									}
									default:
										break;
								}
								// Returns the inverse of isError, so only result 11001 makes this
								// callback return false.
								return !isError;
							}
						});
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
			}
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * 消費する元気玉を選択するボタンをタップしたときに呼び出される。
	 * @param view
	 */
	public void onClickSelectGenkidamaStorage(View view) {
		// Sends the current selection under the "storage" extra; the picked storage returns
		// through REQUEST_CODE_GENKIDAMA.
		if (!setClicked(true) && m_ButtonEnabled){
			Intent intent = new Intent(this, GenkidamaStorageActivity.class);
			intent.putExtra("storage", m_GenkidamaStorageData);
			startActivityForResult(intent, REQUEST_CODE_GENKIDAMA);
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * くじを受け取る倉庫を選択するボタンをタップしたときに呼び出される。
	 * @param view
	 */
	public void onClickSelectTicketStorage(View view) {
		if (!setClicked(true) && m_ButtonEnabled){
			// Opens the storage list with mode "select" and bagTypeFlags 1; the choice returns
			// through REQUEST_CODE_TICKET.
			Intent intent = new Intent(this, StorageActivity.class);
			intent.putExtra("mode", "select");
			intent.putExtra("bagTypeFlags", 1);
			startActivityForResult(intent, REQUEST_CODE_TICKET);
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * アクティビティが生成されたときに呼び出される。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs only when RebootCheck() returns false.
		if(!RebootCheck()){
			setBackEnabled(true);
			setContentView(R.layout.activity_lottery_ticket);
			openTutorial(Def.HelpType.LOTTERY_TICKET);
			Util.updateGemInfo(this, null);
			// Rates and selection start at 0, so the total reads 0 and the button stays disabled
			// until the server data arrives.
			setExchangableTicketCount(0, 0, 0, 0);
			setExchangedGenkidama(0, 0, 0, 0);
			// Only the saved name is shown here; m_GenkidamaStorageData stays null until the list
			// response below picks an entry.
			setGenkidamaStorageName(Sys.loadStorageDataPrv(Def.SaveStorageType.CONSUME_GENKIDAMA));
			// The saved receipt storage is applied in full and saved again.
			setTicketStorage(Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_LOTTERY_TICKET));
			updateExchangeButton();
			// The genkidama half of updateStatus acts only if the list request below has already
			// set a selection by the time its response arrives.
			updateStatus();
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaM)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener() {
				@Override
				public void onValueChanged(View v, int newValue, int oldValue) {
					// Each listener replaces one kind's count and passes the other three
					// unchanged.
					setExchangedGenkidama(newValue, m_ExchangedGenkidamaS, m_ExchangedGenkidamaL, m_ExchangedGenkidamaT);
				}
			});
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaS)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener() {
				@Override
				public void onValueChanged(View v, int newValue, int oldValue) {
					setExchangedGenkidama(m_ExchangedGenkidamaM, newValue, m_ExchangedGenkidamaL, m_ExchangedGenkidamaT);
				}
			});
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaL)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener() {
				@Override
				public void onValueChanged(View v, int newValue, int oldValue) {
					setExchangedGenkidama(m_ExchangedGenkidamaM, m_ExchangedGenkidamaS, newValue, m_ExchangedGenkidamaT);
				}
			});
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaT)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener() {
				@Override
				public void onValueChanged(View v, int newValue, int oldValue) {
					setExchangedGenkidama(m_ExchangedGenkidamaM, m_ExchangedGenkidamaS, m_ExchangedGenkidamaL, newValue);
				}
			});

			// "%1$d" followed by the unit, so a value of 3 shows as 3 plus the unit string.
			String format = "%1$d"+getString(R.string.unit_genkidama);
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaS)).setFormatText(format);
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaM)).setFormatText(format);
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaL)).setFormatText(format);
			((SpinBoxView) findViewById(R.id.SpinBoxViewGenkidamaT)).setFormatText(format);
			
			// Initial load: rates, ticket cap, and the genkidama storage to select.
			m_Api.getHttps("/genki/genkidamalist/", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject json) throws JSONException {
					boolean isError = false;
					switch (result) {
						case 0: {
							int exchangeSizeS = json.optInt("exchangeSizeS");
							int exchangeSizeM = json.optInt("exchangeSizeM");
							int exchangeSizeL = json.optInt("exchangeSizeL");
							int exchangeTokkun = json.optInt("exchangeTokkun");
							// Arguments follow the setter's M, S, L, T order even though the JSON
							// is read S, M, L first.
							setExchangableTicketCount(exchangeSizeM, exchangeSizeS, exchangeSizeL, exchangeTokkun);
							
							// 一度に持ち替えれるくじの数
							int maxStackCountFukubikiken = json.optInt("maxStackCountFukubikiken");
							// Set after the rates, because setMaxStackTicketCount runs
							// updateExchangeGenkimada, which divides by them.
							setMaxStackTicketCount(maxStackCountFukubikiken);
							
							Data.GenkidamaStorageData selectStorage = null;
							
							// 前回選択した元気玉倉庫の選択
							Data.StorageData storage = Sys.loadStorageDataPrv(Def.SaveStorageType.CONSUME_GENKIDAMA);
							// 元気玉の倉庫情報を拾う
							try {
								if (json.has("myGenkidamaListValue")){
									JSONArray jarr = json.getJSONArray("myGenkidamaListValue");
									for (int i = 0; i < jarr.length(); ++i) {
										JSONObject jobj = jarr.getJSONObject(i);
										Data.GenkidamaStorageData data = new Data.GenkidamaStorageData();
										data.setData(jobj);
										// Entries whose id equals ActivityBasea.y are skipped
										// entirely.
										if (data.m_StorageId != ActivityBasea.y) {
											// 前回選択した倉庫に一致するものを選択する。
											// 一致する倉庫がない場合は手持ちの倉庫を選択する。
											if (data.isEqual(storage)) {
												selectStorage = data;
												break;
											} else {
												if ((data.m_StorageId == 0) && (data.m_StorageIndex == 0)) {
													selectStorage= data;
												}
											}
										}
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
							// Called even with null, which clears the selection, saves null and
							// zeroes the held counts.
							setGenkidamaStorage(selectStorage);
							break;
						}
						default:
							// Any nonzero result sets isError.
							isError = true;
							break;
					}
					return isError;
				}
			});
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * 引っ張ってリロードされたときに呼び出される。
	 */
	@Override
	protected void onPullToRefresh() {
		// Reloads both storages but not the rates or the ticket cap.
		super.onPullToRefresh();
		updateStatus();
	}

	//---------------------------------------------------------------------------
	/**
	 * アクティビティが再開されたときに呼び出される。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isRebootCheck()){
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * アクティビティが開始されるときに呼び出される。
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()){
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * 元気玉1個あたりに交換できるくじの枚数を設定する。
	 * @param valM 元気玉Mの1個あたりのくじの枚数。
	 * @param valS 元気玉Sの1個あたりのくじの枚数。
	 * @param valL 元気玉Lの1個あたりのくじの枚数。
	 * @param valT 元気玉Tの1個あたりのくじの枚数。
	 */
	protected void setExchangableTicketCount(int valM, int valS, int valL, int valT) {
		// Only stores the rates; views are refreshed by the next call into setMaxStackTicketCount
		// or setExchangedGenkidama.
		m_ExchangableTicketCountS = valS;
		m_ExchangableTicketCountM = valM;
		m_ExchangableTicketCountL = valL;
		m_ExchangableTicketCountT = valT;
	}

	//---------------------------------------------------------------------------
	/**
	 * 交換選択する元気玉の数を設定する。
	 * @param valM 元気玉Mの数。
	 * @param valS 元気玉Sの数。
	 * @param valL 元気玉Lの数。
	 * @param valT 元気玉Tの数。
	 */
	protected void setExchangedGenkidama(int valM, int valS, int valL, int valT) {
		// Fields are set first because getExchangedTicketCount and updateExchangeGenkimada read
		// them.
		m_ExchangedGenkidamaM = valM;
		m_ExchangedGenkidamaS = valS;
		m_ExchangedGenkidamaL = valL;
		m_ExchangedGenkidamaT = valT;
		
		int total = getExchangedTicketCount();
		TextView tvTicketCount = (TextView)findViewById(R.id.TextViewTotalTicketCount);
		tvTicketCount.setText(String.format("%d", total));
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setValue(valM);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setValue(valS);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setValue(valL);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setValue(valT);

		((TextView)findViewById(R.id.TextViewTicketSCount)).setText(getString(R.string.ticket051, m_ExchangableTicketCountS * m_ExchangedGenkidamaS));
		((TextView)findViewById(R.id.TextViewTicketMCount)).setText(getString(R.string.ticket051, m_ExchangableTicketCountM * m_ExchangedGenkidamaM));
		((TextView)findViewById(R.id.TextViewTicketLCount)).setText(getString(R.string.ticket051, m_ExchangableTicketCountL * m_ExchangedGenkidamaL));
		((TextView)findViewById(R.id.TextViewTicketTCount)).setText(getString(R.string.ticket051, m_ExchangableTicketCountT * m_ExchangedGenkidamaT));
		
		// Ranges are recalculated after the total changes, and the button is updated last so it
		// sees the new total.
		updateExchangeGenkimada();
		updateExchangeButton();
	}

	//---------------------------------------------------------------------------
	/**
	 * くじの交換元である元気玉の所持倉庫を設定する。
	 * @param storage 倉庫情報。
	 */
	protected void setGenkidamaStorage(Data.GenkidamaStorageData storage) {
		// The label treats a post-office storage as none, but the storage is still kept in
		// m_GenkidamaStorageData.
		setGenkidamaStorageName(storage);
		m_GenkidamaStorageData = storage;

		// Saved so the next visit can reselect it; null is saved as well.
		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.CONSUME_GENKIDAMA);
		
		// 元気玉の数を設定
		int valM = storage != null ? storage.m_GenkidamaMCount : 0;
		// A null storage gives held counts of 0, which caps every spin box at 0.
		int valS = storage != null ? storage.m_GenkidamaSCount : 0;
		int valL = storage != null ? storage.m_GenkidamaLCount : 0;
		int valT = storage != null ? storage.m_GenkidamaTCount : 0;
		setHavingGenkidama(valM, valS, valL, valT);
		updateExchangeButton();
	}

	//---------------------------------------------------------------------------
	/**
	 * くじの交換元である元気玉の所持倉庫の名前を設定する。
	 * @param storage 倉庫情報。
	 */
	protected void setGenkidamaStorageName(Data.StorageData storage) {
		// A post-office storage is shown as no storage: the label falls back to ticket058 and the
		// message view gets the ActivityBasea.C visibility.
		if (storage != null && storage.isPostOffice()) {
			storage = null;
		}
		String text = (String)getText(R.string.ticket058);
		if (storage != null){
			text = storage.m_StorageName;
		}

		((TextView)findViewById(R.id.TextViewGenkidamaStorage)).setText(text);
		View view = findViewById(R.id.TextViewGenkidamaStorageMessage);
		view.setVisibility(storage != null ? View.VISIBLE : ActivityBasea.C);
		((TextView)view).setText(getString(R.string.ticket059, text));
	}

	//---------------------------------------------------------------------------
	/**
	 * 現在所持している元気玉の各数を設定する。
	 * @param m 元気玉Mの数。
	 * @param s 元気玉Sの数。
	 * @param l 元気玉Lの数。
	 * @param t 元気玉Tの数。
	 */
	protected void setHavingGenkidama(int m, int s, int l, int t) {
		((TextView)findViewById(R.id.TextViewGenkidamaM)).setText(String.format("%d", m));
		((TextView)findViewById(R.id.TextViewGenkidamaS)).setText(String.format("%d", s));
		((TextView)findViewById(R.id.TextViewGenkidamaL)).setText(String.format("%d", l));
		((TextView)findViewById(R.id.TextViewGenkidamaT)).setText(String.format("%d", t));
		// Fields are set before updateExchangeGenkimada, which uses them as the upper bounds.
		m_HavingGenkidamaM = m;
		m_HavingGenkidamaS = s;
		m_HavingGenkidamaL = l;
		m_HavingGenkidamaT = t;
		updateExchangeGenkimada();
	}

	//---------------------------------------------------------------------------
	/**
	 * 最大で一度に持ち替え可能な交換券枚数を設定する。
	 * @param count 最大持ち替え枚数
	 */
	protected void setMaxStackTicketCount(int count) {
		// Stored, shown through ticket061, then used to tighten the spin-box ranges.
		m_MaxStackTicketCount  = count;
		((TextView)findViewById(R.id.TextViewExchangeGenkidamaAttention)).setText(getString(R.string.ticket061, count));
		updateExchangeGenkimada();
	}

	//---------------------------------------------------------------------------
	/**
	 * くじの受け取り倉庫に選択する倉庫を設定する。
	 * @param storage 倉庫情報。
	 */
	protected void setTicketStorage(Data.StorageData storage){
		((ReceiptStorageView)findViewById(R.id.ReceiptStorageView)).setStorage(storage);
		// The choice is saved, null included, so onCreate restores it next time.
		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_LOTTERY_TICKET);
		updateExchangeButton();
	}

	//---------------------------------------------------------------------------
	/**
	 * 交換ボタンの表示状態を更新する。
	 */
	protected void updateExchangeButton() {
		// 元気玉と受け取り倉庫が選択され、交換するくじがある場合のみ有効にする
		boolean active = (m_GenkidamaStorageData != null);
		// Enabled only when a genkidama storage and a receipt storage are selected and the
		// selection yields at least one ticket.
		active = active && (getReceiptStorage() != null);
		active = active && (getExchangedTicketCount() != 0);
		
		FlowerButtonWithGem button = (FlowerButtonWithGem)findViewById(R.id.ButtonExchange);
		// The gem cost label is refreshed on every update, not only at creation.
		button.setConsumeGemText(GlobalData.inst().getConsumeRate("genkidama"));
		button.setEnabled(active);
	}

	//---------------------------------------------------------------------------
	/**
	 * 交換選択可能な元気玉の数を更新する。
	 */
	protected void updateExchangeGenkimada() {
		// 残りの持ち替え可能枚数と所持数で選択可能な各元気玉の数
		int rangeTicketCount = Math.max(0, m_MaxStackTicketCount - getExchangedTicketCount());
		// rangeTicketCount is what remains under the cap; each kind's maximum is its current
		// selection plus how many more whole genkidama fit (integer division), capped by the held
		// count, and a rate of 0 leaves only the held limit. Example: cap 30, S=3 at rate 2 and
		// M=2 at rate 5 give total 16 and range 14, so S may go to min(held, 3+7=10) and M to
		// min(held, 2+2=4); once the total reaches the cap, each maximum equals its current
		// selection.
		int selectableS = Math.min(m_HavingGenkidamaS, m_ExchangableTicketCountS > 0 ? (m_ExchangedGenkidamaS + rangeTicketCount / m_ExchangableTicketCountS) : Integer.MAX_VALUE);
		int selectableM = Math.min(m_HavingGenkidamaM, m_ExchangableTicketCountM > 0 ? (m_ExchangedGenkidamaM + rangeTicketCount / m_ExchangableTicketCountM) : Integer.MAX_VALUE);
		int selectableL = Math.min(m_HavingGenkidamaL, m_ExchangableTicketCountL > 0 ? (m_ExchangedGenkidamaL + rangeTicketCount / m_ExchangableTicketCountL) : Integer.MAX_VALUE);
		int selectableT = Math.min(m_HavingGenkidamaT, m_ExchangableTicketCountT > 0 ? (m_ExchangedGenkidamaT + rangeTicketCount / m_ExchangableTicketCountT) : Integer.MAX_VALUE);
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setValueRangeMax(selectableS);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setValueRangeMax(selectableM);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setValueRangeMax(selectableL);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setValueRangeMax(selectableT);
	}
}
