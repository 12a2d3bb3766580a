/*
 * Screen where the user spends an available charge time on five kinds of genkidama (M, S, L, T and
 * metal T) and picks a storage to receive them. updateStatus fetches the charge time and per-unit
 * costs, the held counts with the stack limit, and the storage, and feeds each into its own
 * setter. The spin boxes write the chosen counts through setExchangedGenkidama. Every setter ends
 * in updateSpinBoxRange, so the spin box caps are correct whatever order the results arrive in.
 * onClickExchange confirms and posts the chosen counts with the storage, then refreshes and resets
 * the counts to zero.
 */
package com.valvirio.dqxtools_core.genki;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import lib.Sys;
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

public class GenkiChargeActivity extends ActivityBase
{
	/**
	 * Charge time the server reports as available; updateSpinBoxRange subtracts the cost of the
	 * current selection from it.
	 */
	private int m_AvailableChargeTime = 0;
	/**
	 * Counts already held per kind, summed over every entry of the server list; each cap subtracts
	 * these from the stack limit.
	 */
	private int m_HavingGenkidamaM = 0;
	private int m_HavingGenkidamaS = 0;
	private int m_HavingGenkidamaL = 0;
	private int m_HavingGenkidamaT = 0;
	private int m_HavingMetalT = 0;
	/**
	 * Counts currently chosen in the spin boxes, which are what gets posted; they are zeroed after
	 * a successful exchange.
	 */
	private int m_ExchangedGenkidamaM = 0;
	private int m_ExchangedGenkidamaS = 0;
	private int m_ExchangedGenkidamaL = 0;
	private int m_ExchangedGenkidamaT = 0;
	private int m_ExchangedMetalT = 0;
	/**
	 * Charge time one unit of each kind costs; a zero rate caps that spin box at 0 rather than
	 * dividing by zero.
	 */
	private int m_ChargeTimeGenkidamaM = 0;
	private int m_ChargeTimeGenkidamaS = 0;
	private int m_ChargeTimeGenkidamaL = 0;
	private int m_ChargeTimeGenkidamaT = 0;
	private int m_ChargeTimeMetalT = 0;
	/**
	 * Per-kind stack limit from the server; it stays 0 until the list arrives, so every cap is at
	 * most 0 until then.
	 */
	private int m_GenkidamaMaxStackCount = 0;
	/**
	 * When set, all spin boxes are capped at 0 and the exchange button stays disabled.
	 */
	private boolean m_LimitedMode = false;
	/**
	 * The T spin box gets a nonzero cap only while this is set.
	 */
	private boolean m_TrainingMode = false;
	
	/**
	 * Cleared while the exchange post is in flight so onClickExchange ignores further taps.
	 */
	private boolean m_ButtonEnabled = true;
	
	static
	{
		ActivityBasea.a();
	}
	
	
	
	/**
	 * Builds one line for each kind with a nonzero chosen count, each ending in two spaces and
	 * joined by newlines; with nothing chosen it returns an empty string. For example, M=2 and L=1
	 * give the genki052 text with 2 and the unit, then a newline, then the genki054 text with 1.
	 */
	private String getExchangedGenkidamaText()
	{
		String text = "";
		boolean valid = false;
		
		if(m_ExchangedGenkidamaM > 0)
		{
			text += (valid ? "\n" : "") + getString(R.string.genki052) + m_ExchangedGenkidamaM + getString(R.string.unit_genkidama) + "  ";
			
			valid = true;
		}
		
		if(m_ExchangedGenkidamaS > 0)
		{
			text += (valid ? "\n" : "") + getString(R.string.genki053) + m_ExchangedGenkidamaS + getString(R.string.unit_genkidama) + "  ";
			
			valid = true;
		}
		
		if(m_ExchangedGenkidamaL > 0)
		{
			text += (valid ? "\n" : "") + getString(R.string.genki054) + m_ExchangedGenkidamaL + getString(R.string.unit_genkidama) + "  ";
			
			valid = true;
		}
		
		if(m_ExchangedGenkidamaT > 0)
		{
			text += (valid ? "\n" : "") + getString(R.string.genki055) + m_ExchangedGenkidamaT + getString(R.string.unit_genkidama) + "  ";
			
			valid = true;
		}
		
		if(m_ExchangedMetalT > 0)
		{
			// As the last kind, this adds no valid update, because no line follows it.
			text += (valid ? "\n" : "") + getString(R.string.genki070) + m_ExchangedMetalT + getString(R.string.unit_genkidama) + "  ";
		}
		
		return text;
	}
	
	
	
	
	
	/**
	 * Sets the tap gate and the slide menu together, so both are blocked or open at the same time.
	 */
	private void setViewControlEnabled(boolean enabled)
	{
		m_ButtonEnabled = enabled;
		setSlideMenuEnabled(enabled);
	}
	
	
	/**
	 * Starts three independent requests, whose callbacks can finish in any order. Each one only
	 * calls its setter, and each setter recomputes the caps and button from whatever fields are
	 * present.
	 */
	private void updateStatus()
	{
		m_Api.getHttps("/genki/chargetime2/", false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode, JSONObject data) throws JSONException
			{
				switch(resultCode)
				{
					case 0:
					{
						// optInt yields 0 for a missing key, so an absent rate becomes a zero rate
						// and its spin box cap becomes 0.
						int availableChargeTime = data.optInt("chargeTime");
						int chargeTimeGenkidamaM = data.optInt("gdMChargeTime");
						int chargeTimeGenkidamaS = data.optInt("gdSChargeTime");
						int chargeTimeGenkidamaL = data.optInt("gdLChargeTime");
						int chargeTimeGenkidamaT = data.optInt("tgdChargeTime");
						int chargeTimeMetalT = data.optInt("mmtChargeTime");
						boolean limitedMode = data.optBoolean("isLimitedMode");
						boolean trainingMode = data.optBoolean("isTraining");
						
						setChargeTime(availableChargeTime, chargeTimeGenkidamaM, chargeTimeGenkidamaS, chargeTimeGenkidamaL, chargeTimeGenkidamaT, chargeTimeMetalT, limitedMode, trainingMode, true);
						
						// The notice appears on every refresh that reports limited mode, including
						// pull-to-refresh.
						if(limitedMode == true)
						{
							RoxanneDialog.Builder builder = new RoxanneDialog.Builder(GenkiChargeActivity.this)
								.setMessage(R.string.genki102)
								.setEmotion(RoxanneDialog.Emotion.SAD)
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok, null);
							
							builder.show();
						}
						
						return false;
					}
				}
				
				return true;
			}
		});
		
		m_Api.getHttps("/genki/genkidamalist/", false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode, JSONObject data) throws JSONException
			{
				switch(resultCode)
				{
					case 0:
					{
						int genkidamaM = 0;
						int genkidamaS = 0;
						int genkidamaL = 0;
						int genkidamaT = 0;
						int metalT = 0;
						int maxStackCount = data.optInt("maxStackCount");
						
						// With no list, every held count stays 0, but the stack limit is still
						// applied.
						if(data.has("myGenkidamaListValue"))
						{
							JSONArray myGenkidamaListValue = data.getJSONArray("myGenkidamaListValue");
							// Totals per kind across all entries; for example, entries with S
							// counts 3 and 2 give 5 held S.
							for(int i = 0; i < myGenkidamaListValue.length(); i++)
							{
								JSONObject item = myGenkidamaListValue.getJSONObject(i);
								
								int s = item.optInt("gdSStackCount");
								int m = item.optInt("gdMStackCount");
								int l = item.optInt("gdLStackCount");
								int t = item.optInt("tgdStackCount");
								int mt = item.optInt("mmtStackCount");
								
								genkidamaS += s;
								genkidamaM += m;
								genkidamaL += l;
								genkidamaT += t;
								metalT += mt;
							}
						}
						
						setHavingGenkidama(genkidamaM, genkidamaS, genkidamaL, genkidamaT, metalT, maxStackCount);
						
						return false;
					}
				}
				
				return true;
			}
		});

		Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener()
		{
			public void onFoundResult(Data.StorageData storage)
			{
				setStorage(storage);
			}
		});
	}
	
	
	
	
	
	/**
	 * @memo
	 * 数値の桁で余白をあけて頭を揃えます。
	 */
	protected String adjustCharacterChargeTime(String text, int value)
	{
		// The first threshold the value falls below picks the padding: below ActivityBasea.G gives
		// three spaces, then M gives two, then Z gives one. At or above all of them, no spaces are
		// added.
		return value < ActivityBasea.G ? ("   " + text) : value < ActivityBasea.M ? ("  " + text) : value < ActivityBasea.Z ? (" " + text) : ("" + text);
	}
	
	
	
	
	/**
	 * Sum of chosen count times unit cost over the five kinds. For example, 2 M at 30 plus 1 S at
	 * 10 gives 70; with nothing chosen it is 0.
	 */
	protected int getNecessaryChargeTime()
	{
		return
			m_ExchangedGenkidamaM * m_ChargeTimeGenkidamaM
			+ m_ExchangedGenkidamaS * m_ChargeTimeGenkidamaS
			+ m_ExchangedGenkidamaL * m_ChargeTimeGenkidamaL
			+ m_ExchangedGenkidamaT * m_ChargeTimeGenkidamaT
			+ m_ExchangedMetalT * m_ChargeTimeMetalT;
	}
	
	
	
	
	/**
	 * Returns null when the view is absent or holds no storage; updateExchangeButton treats null
	 * as a reason to disable the button.
	 */
	protected Data.StorageData getReceiptStorage()
	{
		ReceiptStorageView receiptStorageView = (ReceiptStorageView)findViewById(R.id.ReceiptStorageView);
		if(receiptStorageView != null) return receiptStorageView.getStorage();
		
		return null;
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the storage picker, with its "storage" extra, replaces the
		// storage; other request codes are ignored.
		if(resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			
			switch(requestCode)
			{
				case ReceiptStorageView.REQUEST_CODE_STORAGE:
				{
					setStorage((Data.StorageData)bundle.getSerializable("storage"));
					
					break;
				}
			}
		}
	}

	
	
	
	public void onClickExchange(View view)
	{
		// Returns early when setClicked reports true, or while a post is in flight.
		if(setClicked(true)) return;
		if(!m_ButtonEnabled) return;
		
		final Data.StorageData storage = getReceiptStorage();
		
		// The text and storage name are captured now, so the result message repeats exactly what
		// the confirmation showed.
		final String genkidamaText = getExchangedGenkidamaText();
		final String finalStorageName = storage != null ? storage.m_StorageName : "";

		String message = getString(R.string.genki100, getNecessaryChargeTime(), genkidamaText, finalStorageName);
		
		new RoxanneDialog.Builder(GenkiChargeActivity.this)
			.setMessage(message)
			.setPositiveButton(R.string.genki063, new DialogInterface.OnClickListener()
	    	{
				public void onClick(DialogInterface dialog, int which)
				{
					// Taps are blocked before posting and reopened on any result code, success or
					// error.
					setViewControlEnabled(false);
					
					m_Api.postHttps("/genki/genkidama3/", false, new ApiRequest.OnApiJsonResult()
					{
						@Override
						public boolean onResult(int resultCode, JSONObject data) throws JSONException
						{
							setViewControlEnabled(true);
							
							switch(resultCode)
							{
								case 0:
								{
									// This dialog cannot be cancelled, so the refresh and the
									// reset to zero run only through its OK button.
									String resultMessage = getString(R.string.genki101, genkidamaText, finalStorageName);
									
									new RoxanneDialog.Builder(GenkiChargeActivity.this)
										.setMessage(resultMessage)
										.setCancelable(false)
										.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
								    	{
											public void onClick(DialogInterface dialog, int which)
											{
												updateStatus();
												setExchangedGenkidama(0, 0, 0, 0, 0);
											}
								    	})
								    	.show();
									
									break;
								}
								// errors whose message is formatted with the storage name
								case 4013:
								case 7004:
								{
									ErrorDialog.setText(String.format(ErrorDialog.getText(GenkiChargeActivity.this, resultCode), finalStorageName));
									
									break;
								}
							}

							// Returns true for every code, including success.
							return true;
						}
					}, "stackcountsizes=" + m_ExchangedGenkidamaS, "stackcountsizem=" + m_ExchangedGenkidamaM, "stackcountsizel=" + m_ExchangedGenkidamaL, "stackcounttokkun=" + m_ExchangedGenkidamaT, "stackcountmetal=" + m_ExchangedMetalT, "storageid=" + storage.m_StorageId, "storageindex=" + storage.m_StorageIndex);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Skips all setup, including the layout, when the reboot check reports true.
		if(RebootCheck()) return;
		setBackEnabled(true);
		setContentView(R.layout.activity_genki_charge);
		openTutorial(Def.HelpType.GENKI_CHARGE);
		
		// Zero fills the fields and views first, so the caps and button are consistent before any
		// response arrives.
		setChargeTime(0, 0, 0, 0, 0, 0, false, false, false);
		setHavingGenkidama(0, 0, 0, 0, 0, 0);
		setExchangedGenkidama(0, 0, 0, 0, 0);
		// Restores the storage saved under RECEIVE_GENKIDAMA; setStorage saves it straight back
		// under the same key.
		setStorage(Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_GENKIDAMA));
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener()
		{
			public void onValueChanged(View view, int newValue, int oldValue)
			{
				// Each listener changes only its own kind and passes the stored counts for the
				// other four, so the total and caps are recomputed for the full selection.
				setExchangedGenkidama(newValue, m_ExchangedGenkidamaS, m_ExchangedGenkidamaL, m_ExchangedGenkidamaT, m_ExchangedMetalT);
			}
		});
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener()
		{
			public void onValueChanged(View view, int newValue, int oldValue)
			{
				setExchangedGenkidama(m_ExchangedGenkidamaM, newValue, m_ExchangedGenkidamaL, m_ExchangedGenkidamaT, m_ExchangedMetalT);
			}
		});
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener()
		{
			public void onValueChanged(View view, int newValue, int oldValue)
			{
				setExchangedGenkidama(m_ExchangedGenkidamaM, m_ExchangedGenkidamaS, newValue, m_ExchangedGenkidamaT, m_ExchangedMetalT);
			}
		});
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener()
		{
			public void onValueChanged(View view, int newValue, int oldValue)
			{
				setExchangedGenkidama(m_ExchangedGenkidamaM, m_ExchangedGenkidamaS, m_ExchangedGenkidamaL, newValue, m_ExchangedMetalT);
			}
		});
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewMetalT)).setOnValueChangedListener(new SpinBoxView.OnValueChangedListener()
		{
			public void onValueChanged(View view, int newValue, int oldValue)
			{
				setExchangedGenkidama(m_ExchangedGenkidamaM, m_ExchangedGenkidamaS, m_ExchangedGenkidamaL, m_ExchangedGenkidamaT, newValue);
			}
		});
		
		// One format string, the count followed by the unit, is shared by all five spin boxes.
		String genkidamaFormatText = "%1$d" + getString(R.string.unit_genkidama);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setFormatText(genkidamaFormatText);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setFormatText(genkidamaFormatText);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setFormatText(genkidamaFormatText);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setFormatText(genkidamaFormatText);
		((SpinBoxView)findViewById(R.id.SpinBoxViewMetalT)).setFormatText(genkidamaFormatText);
		
		// On a standard display, this label is shrunk to 13.
		if(Util.isStandardDisplay(getWindowManager()))
		{
			((TextView)findViewById(R.id.TextViewWannaExchangeGenkidama)).setTextSize(13.0f);
		}
		
		// Loads live data after the zeroed defaults are in place.
		updateStatus();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPullToRefresh()
	{
		super.onPullToRefresh();
		
		// A pull re-runs the same three requests that onCreate started.
		updateStatus();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if(isRebootCheck()) return;
	}
	
	
	
	
	/**
	 * Writes the labels from the arguments, then stores the values and recomputes the caps. The
	 * rate labels are padded by adjustCharacterChargeTime.
	 */
	protected void setChargeTime(int availableChargeTime, int chargeTimeGenkidamaM, int chargeTimeGenkidamaS, int chargeTimeGenkidamaL, int chargeTimeGenkidamaT, int chargeTimeMetalT, boolean limitedMode, boolean trainingMode, boolean animation)
	{
		((TextView)findViewById(R.id.TextViewChargeTime)).setText(String.format("%d", availableChargeTime));
		
		((TextView)findViewById(R.id.TextViewGenkidamaMRate)).setText(adjustCharacterChargeTime(getString(R.string.genki059, chargeTimeGenkidamaM), chargeTimeGenkidamaM));
		((TextView)findViewById(R.id.TextViewGenkidamaSRate)).setText(adjustCharacterChargeTime(getString(R.string.genki059, chargeTimeGenkidamaS), chargeTimeGenkidamaS));
		((TextView)findViewById(R.id.TextViewGenkidamaLRate)).setText(adjustCharacterChargeTime(getString(R.string.genki059, chargeTimeGenkidamaL), chargeTimeGenkidamaL));
		((TextView)findViewById(R.id.TextViewGenkidamaTRate)).setText(adjustCharacterChargeTime(getString(R.string.genki059, chargeTimeGenkidamaT), chargeTimeGenkidamaT));
		((TextView)findViewById(R.id.TextViewMetalTRate)).setText(adjustCharacterChargeTime(getString(R.string.genki059, chargeTimeMetalT), chargeTimeMetalT));
		
		// The fields must be set before updateSpinBoxRange, which reads only the fields.
		m_AvailableChargeTime = availableChargeTime;
		m_ChargeTimeGenkidamaM = chargeTimeGenkidamaM;
		m_ChargeTimeGenkidamaS = chargeTimeGenkidamaS;
		m_ChargeTimeGenkidamaL = chargeTimeGenkidamaL;
		m_ChargeTimeGenkidamaT = chargeTimeGenkidamaT;
		m_ChargeTimeMetalT = chargeTimeMetalT;
		m_LimitedMode = limitedMode;
		m_TrainingMode = trainingMode;
		
		updateSpinBoxRange();
	}
	
	
	
	
	/**
	 * Central setter for the selection: it stores the counts, shows their total cost, pushes the
	 * values into the spin boxes, then updates the caps and button.
	 */
	protected void setExchangedGenkidama(int genkidamaM, int genkidamaS, int genkidamaL, int genkidamaT, int metalT)
	{
		m_ExchangedGenkidamaM = genkidamaM;
		m_ExchangedGenkidamaS = genkidamaS;
		m_ExchangedGenkidamaL = genkidamaL;
		m_ExchangedGenkidamaT = genkidamaT;
		m_ExchangedMetalT = metalT;
		
		int exchangedChargeTime = getNecessaryChargeTime();
		((TextView)findViewById(R.id.TextViewTotalChargeTime)).setText(String.format("%d", exchangedChargeTime));
		
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setValue(genkidamaM);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setValue(genkidamaS);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setValue(genkidamaL);
		((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setValue(genkidamaT);
		((SpinBoxView)findViewById(R.id.SpinBoxViewMetalT)).setValue(metalT);
		
		// The caps depend on the new selection, because each one adds back its own chosen count.
		updateSpinBoxRange();
		
		updateExchangeButton();
	}
	
	
	
	
	/**
	 * Stores the held counts and stack limit, rewrites the labels, and recomputes the caps. The
	 * stack limit is stored before the labels are drawn because setHavingGenkidamaText reads it.
	 */
	protected void setHavingGenkidama(int genkidamaM, int genkidamaS, int genkidamaL, int genkidamaT, int metalT, int maxStackCount)
	{
		m_HavingGenkidamaM = genkidamaM;
		m_HavingGenkidamaS = genkidamaS;
		m_HavingGenkidamaL = genkidamaL;
		m_HavingGenkidamaT = genkidamaT;
		m_GenkidamaMaxStackCount = maxStackCount;
		m_HavingMetalT = metalT;
		
		Util.setText(this, R.id.TextViewGenkidamaMessage, getString(R.string.genki066, GlobalData.inst().getMyCharacterName()));
		
		setHavingGenkidamaText(R.id.TextViewGenkidamaS, genkidamaS);
		setHavingGenkidamaText(R.id.TextViewGenkidamaM, genkidamaM);
		setHavingGenkidamaText(R.id.TextViewGenkidamaL, genkidamaL);
		setHavingGenkidamaText(R.id.TextViewGenkidamaT, genkidamaT);
		setHavingGenkidamaText(R.id.TextViewMetalT, metalT);
		
		updateSpinBoxRange();
	}
	
	
	
	
	/**
	 * Shows a count in the limit color, with a one-pixel shadow, once it reaches the stack limit.
	 * A limit of 0 never marks a count. For example, with a limit of 10, a count of 10 is marked
	 * and 9 is not.
	 */
	protected void setHavingGenkidamaText(int id, int num)
	{
		TextView tv = (TextView)findViewById(id);
		
		boolean limit = false;
		
		if(m_GenkidamaMaxStackCount > 0)
		{
			limit = num >= m_GenkidamaMaxStackCount;
		}
		
		Resources res = getResources();
		
		int color = res.getColor(limit ? R.color.font_main_limit : R.color.font_main_enable);
		int toggle = limit ? 1 : 0;
		int shadowColor = res.getColor(limit ? R.color.font_main_limit_shadow : R.color.font_main_enable_shadow);
		
		tv.setText(getString(R.string.genki060, num));
		tv.setTextColor(color);
		tv.setShadowLayer(toggle, 0.0f, toggle, shadowColor);
	}
	
	
	
	
	/**
	 * The storage is saved every time it is set, so the last choice returns on the next onCreate.
	 * Setting it also rechecks the button, since a null storage disables it.
	 */
	protected void setStorage(Data.StorageData storage)
	{
		((ReceiptStorageView)findViewById(R.id.ReceiptStorageView)).setStorage(storage);

		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_GENKIDAMA);

		updateExchangeButton();
	}
	
	
	
	
	/**
	 * Enables the button only with a storage, a nonzero cost and no limited mode. Spending beyond
	 * the available time is not checked here; the spin box caps prevent it.
	 */
	protected void updateExchangeButton()
	{
		boolean valid = true;
		
		Data.StorageData storage = getReceiptStorage();
		if(storage == null) valid = false;
		
		int necessaryChargeTime = getNecessaryChargeTime();
		
		if(necessaryChargeTime == 0) valid = false;
		
		if(m_LimitedMode == true) valid = false;
		
		findViewById(R.id.ButtonExchange).setEnabled(valid);
	}
	
	
	
	
	/**
	 * Each cap is the smaller of the free stack room and the count the remaining time can buy,
	 * plus the count already chosen.
	 */
	protected void updateSpinBoxRange()
	{
		if(m_LimitedMode == true)
		{
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setValueRangeMax(0);
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setValueRangeMax(0);
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setValueRangeMax(0);
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setValueRangeMax(0);
			((SpinBoxView)findViewById(R.id.SpinBoxViewMetalT)).setValueRangeMax(0);
		}
		else
		{
			// For example, with 100 available, 70 already needed, an S rate of 10, 1 S chosen, 5 S
			// held and a limit of 10, the cap is min(10-5, 1+30/10) = 4.
			int necessaryChargeTime = getNecessaryChargeTime();
			
			int availableChargeTime = m_AvailableChargeTime - necessaryChargeTime;
			
			int maxStockS = m_ChargeTimeGenkidamaS == 0 ? 0 : Math.min(m_GenkidamaMaxStackCount - m_HavingGenkidamaS, m_ExchangedGenkidamaS + availableChargeTime / m_ChargeTimeGenkidamaS);
			int maxStockM = m_ChargeTimeGenkidamaM == 0 ? 0 : Math.min(m_GenkidamaMaxStackCount - m_HavingGenkidamaM, m_ExchangedGenkidamaM + availableChargeTime / m_ChargeTimeGenkidamaM);
			int maxStockL = m_ChargeTimeGenkidamaL == 0 ? 0 : Math.min(m_GenkidamaMaxStackCount - m_HavingGenkidamaL, m_ExchangedGenkidamaL + availableChargeTime / m_ChargeTimeGenkidamaL);
			int maxStockT = m_ChargeTimeGenkidamaT == 0 ? 0 : Math.min(m_GenkidamaMaxStackCount - m_HavingGenkidamaT, m_ExchangedGenkidamaT + availableChargeTime / m_ChargeTimeGenkidamaT);
			int maxStockMetalT = m_ChargeTimeMetalT == 0 ? 0 : Math.min(m_GenkidamaMaxStackCount - m_HavingMetalT, m_ExchangedMetalT + availableChargeTime / m_ChargeTimeMetalT);
	
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaS)).setValueRangeMax(maxStockS);
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaM)).setValueRangeMax(maxStockM);
			((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaL)).setValueRangeMax(maxStockL);
			
			if(m_TrainingMode == true)
			{
				((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setValueRangeMax(maxStockT);
			}
			else
			{
				((SpinBoxView)findViewById(R.id.SpinBoxViewGenkidamaT)).setValueRangeMax(0);
			}
			
			((SpinBoxView)findViewById(R.id.SpinBoxViewMetalT)).setValueRangeMax(maxStockMetalT);
		}
		
		if(m_TrainingMode == true)
		{
			findViewById(R.id.TextViewTrainingCaution).setVisibility(ActivityBasea.C);
		}
		else
		{
			findViewById(R.id.TextViewTrainingCaution).setVisibility(View.VISIBLE);
		}
	}
}
