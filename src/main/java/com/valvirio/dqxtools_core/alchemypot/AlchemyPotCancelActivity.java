/*
 * Shows a running alchemy pot received as the PotData extra and lets the user cancel it. onCreate
 * loads the data and calls createView, which fills in the pot state, output item, remaining time
 * and material rows. createView also stores the time text in m_RemainTime for the confirmation
 * message. The cancel button asks for confirmation; processAlchemize then sends the cancel request
 * and, depending on the result code, returns to AlchemyPotActivity or finishes.
 */
package com.valvirio.dqxtools_core.alchemypot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AlchemyPotCancelActivity extends ActivityBase {
	/**
	 * Starts as an empty pot and is replaced by the intent's copy in onCreate.
	 */
	private AlchemyPotData m_Pot = new AlchemyPotData();
	/**
	 * Filled by createView and reused in the cancel confirmation, so createView must run before
	 * onClickCancel.
	 */
	private String m_RemainTime = "";

	static {
		ActivityBasea.a();
	}

	//----------------------------------------------------------------------------
	/**
	 * 素材テーブルを追加する
	 * @param parent
	 * @param item
	 */
	private void addMaterialTable(ViewGroup parent, MaterialItemData item) {
		// Inflates one row per material, fills in the name, the needed count formatted with
		// alchemy019 and the icon, and appends the row to parent.
		LayoutInflater inflater = getLayoutInflater();
		View child = inflater.inflate(R.layout.table_alchemy_pot_material_simple, null);
		((TextView)child.findViewById(R.id.TextViewItemName)).setText(item.m_Name);
		((TextView)child.findViewById(R.id.TextViewItemNum)).setText(String.format(getString(R.string.alchemy019), item.m_NeedNum));
		Util.setItemImage(child, item.m_ImageUrl);
		parent.addView(child);
	}

	//----------------------------------------------------------------------------
	/**
	 * 画面を作成する
	 */
	private void createView() {
		findViewById(R.id.MainView).setVisibility(ActivityBasea.C);
		findViewById(R.id.Footer).setVisibility(ActivityBasea.C);
		// ヘッダー
		UrlImageView urlImage;
		urlImage = (UrlImageView)findViewById(R.id.UrlImagePot);
		urlImage.setUrlImage(m_Pot.m_ImageUrl);

		setPotHealthText();
		setPotSpeedText();

		// 作成されるアイテム
		((TextView)findViewById(R.id.TextViewItemName2)).setText(m_Pot.m_ItemName);
		((TextView)findViewById(R.id.TextViewItemNum2)).setText(m_Pot.m_ItemCount + getString(R.string.unit_item));

		// 完了時刻
		int minutes = m_Pot.m_RemainTime;
		// Rounds up to whole hours. For 45 minutes, hours is 1, so the text is (45 % 60) + 1 = 46
		// minutes. For 125 minutes, (125 + 59) / 60 = 3, so 3 hours is shown.
		int hours = (minutes + 59) / 60;
		if (hours == 1) {
			minutes = m_Pot.m_RemainTime % 60;
			m_RemainTime = (minutes + 1) + getString(R.string.unit_minutes);
		} else {
			m_RemainTime = hours + getString(R.string.unit_hours);
		}

		((TextView)findViewById(R.id.TextViewRemainTime)).setText(m_RemainTime);

		// 素材一覧の表示
		LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayoutItemList);
		// Clears old rows so a repeated call does not duplicate the material list.
		layout.removeAllViews();
		for (int i=0; i<m_Pot.m_MaterialList.size(); ++i) {
			MaterialItemData item = m_Pot.m_MaterialList.get(i);
			addMaterialTable(layout, item);
		}

		// Both views are made visible only after all content is filled in.
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
		findViewById(R.id.Footer).setVisibility(View.VISIBLE);
	}

	//----------------------------------------------------------------------------
	/**
	 * 錬金ポットのコンディション表示
	 */
	private void setPotHealthText() {
		TextView textHealth = (TextView)findViewById(R.id.TextViewPotHealth);
		// Any value other than the three HEALTH constants, such as the default -1, leaves the text
		// and colour unchanged.
		switch (m_Pot.m_Health) {
		case AlchemyPotData.HEALTH_NORMAL:
			textHealth.setText(getString(R.string.alchemy006));
			Util.setFontColor(textHealth, Util.FontColor.BLACK);
			break;
		case AlchemyPotData.HEALTH_BAD:
			textHealth.setText(getString(R.string.alchemy007));
			Util.setFontColor(textHealth, Util.FontColor.ORANGE);
			break;
		case AlchemyPotData.HEALTH_FINE:
			textHealth.setText(getString(R.string.alchemy005));
			Util.setLimitFontColor(textHealth); 
			break;
		}
	}

	//----------------------------------------------------------------------------
	/**
	 * 錬金ポットのスピード表示
	 */
	private void setPotSpeedText() {
		TextView textSpeed = (TextView)findViewById(R.id.TextViewPotSpeed);
		textSpeed.setText(m_Pot.m_SpeedText);
		// The colour is chosen by comparing the server text with resource strings, so text
		// matching none of them keeps the current colour.
		if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy008))) {
			Util.setLimitFontColor(textSpeed);
		} else if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy006))) {
			Util.setFontColor(textSpeed, Util.FontColor.BLACK);
		} else if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy009))) {
			Util.setFontColor(textSpeed, Util.FontColor.ORANGE);
		}
	}

	//----------------------------------------------------------------------------
	/**
	 * キャンセルボタンのクリック処理
	 * 
	 * @param v
	 */
	public void onClickCancel(View v) {
		// Returns without showing a dialog when setClicked(true) returns true.
		if( setClicked(true) ) return;

		// Only the positive button leads to processAlchemize; the negative button just closes the
		// dialog.
		new RoxanneDialog.Builder(this)
		.setEmotion(RoxanneDialog.Emotion.GUIDE)
		.setMessage(String.format(getString(R.string.alchemy026), m_Pot.m_ItemName, m_Pot.m_ItemCount, m_RemainTime))
		.setPositiveButton(R.string.alchemy022, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processAlchemize();
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	//----------------------------------------------------------------------------
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		if( RebootCheck() == true ) return;

		setSlideMenuEnabled(true);
		setBackEnabled(true);

		setContentView(R.layout.activity_alchemy_pot_cancel);
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// 錬金ポットの情報一覧の取得
		Bundle bundle = getIntent().getExtras();
		if( bundle != null ) {
			// Without extras m_Pot keeps its empty default, and createView runs with those values.
			m_Pot = (AlchemyPotData)bundle.getSerializable("PotData");
		}

		createView();
	}

	//----------------------------------------------------------------------------
	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//----------------------------------------------------------------------------
	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if( isRebootCheck() ) return;
	}

	public void processAlchemize() {
		// The request path ends with m_PrevExcecTime, which is -1 if the pot data never set it.
		m_Api.getHttps("/renkingama/cancel/" + m_Pot.m_PrevExcecTime, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int code, JSONObject obj) throws JSONException {
				// On code 0, OK in the success dialog returns to AlchemyPotActivity with
				// CLEAR_TOP, which removes the activities above an existing instance instead of
				// stacking a new one.
				if (code == 0) {
					new RoxanneDialog.Builder(AlchemyPotCancelActivity.this)
					.setEmotion(RoxanneDialog.Emotion.GUIDE)
					.setMessage(String.format(getString(R.string.alchemy027), m_Pot.m_ItemName, m_Pot.m_ItemCount))
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(AlchemyPotCancelActivity.this, AlchemyPotActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult( intent, 0 );
						}
					})
					.show();
				} else if ((code == ActivityBasea.z) || (code == 7004)){
					ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				} else if ((code == 74005) || (code == 74001) || (code == 74004) || (code == 74002)) {
					ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(AlchemyPotCancelActivity.this, AlchemyPotActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult( intent, 0 );
						}
					});
				}
				return true;
			}
		});
	}
}
