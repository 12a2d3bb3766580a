/*
 * Shows a titled list of radio buttons, one per entry in items, and reports the chosen entry's
 * index to a listener before closing. The narrowing type picks only the title text. onCreate
 * builds one button per item, tagged with its index, and checks the one at defaultIndex. Choosing
 * a different button reports its index and closes. Reselecting the checked button closes without
 * reporting, and the OK button reports whichever button is checked.
 */
package com.valvirio.dqxtools_core.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;

/**
 * RadioGroupダイアログ
 * 
 */
public class NarrowingRadioGroupDialog extends DialogBase {
	
	// ------------------------------------------------------------------------
	// イベントリスナー
	// ------------------------------------------------------------------------
	
	/** 項目選択時に呼ばれるリスナー */
	public interface OnDecideListener {
		/**
		 * selectindex is the chosen entry's position in the items list.
		 */
		public void onResult(int selectindex);
	}
	
	
	// ------------------------------------------------------------------------
	// 内部変数
	// ------------------------------------------------------------------------
	/** 設定できるNarrowing種別 */
	public enum NarrowingType {
		JOB,
		LEVEL
	};

	/** ダイアログのnarrowingタイプ */
	NarrowingType m_NarrowingType;

	/** デフォルトで選択状態になる */
	int m_DefaultIndex = 0;
	
	/** Narrowing表示名の設定 */
	ArrayList<String> m_Items = null;
	
	/** リスナー */
	OnDecideListener m_OnDecideListener = null;

	static {
		ActivityBasea.a();
	}

	
	// ------------------------------------------------------------------------
	// コンストラクター・デストラクター
	// ------------------------------------------------------------------------
	
    /**
     * コンストラクタ
     */
	public NarrowingRadioGroupDialog(Context context, NarrowingType narrowingType, int defaultIndex, ArrayList<String> items, OnDecideListener listener) {
		super(context);
		// A touch outside does not close this dialog.
		this.setCanceledOnTouchOutside(false);
		
		m_NarrowingType = narrowingType;
		m_DefaultIndex = defaultIndex;
		m_Items = items;
		m_OnDecideListener = listener;
	}


	// ------------------------------------------------------------------------
	// イベントハンドラー
	// ------------------------------------------------------------------------

    /**
     * 作成
     */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // 画面表示設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_radio_group_narrowing);
		
		switch (m_NarrowingType)
		{
		case JOB:
			((TextView) findViewById(R.id.TextViewTitle)).setText(getContext().getString(R.string.bazaar034));
			break;
		case LEVEL:
			((TextView) findViewById(R.id.TextViewTitle)).setText(getContext().getString(R.string.bazaar035));
			break;
		}
		
		// ボタン追加と選択項目取得処理
		FlowerRadioGroup radioGroup = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupSortType);
		// Empties the group so it holds only the buttons built from items.
		radioGroup.removeAllViews();
		
		int i = 0;
		for (String title: m_Items) {
			FlowerRadioButtonBasic radioButton = (FlowerRadioButtonBasic)getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
			radioButton.setText(title);
			// The tag holds the index in items, and both listeners read the result from it rather
			// than from the view id.
			radioButton.setTag(Integer.valueOf(i));
			radioButton.setTextColor(getContext().getResources().getColor(R.color.font_white));
			
			radioGroup.addView(radioButton);
			
			// A defaultIndex outside 0 to items.size() - 1 leaves no button checked.
			if (m_DefaultIndex == i) {
				// This runs before the change listener is set below, so the default check neither
				// reports nor closes.
				radioGroup.check(radioButton.getId());
			}
			
			i++;
		}
		
		// OnCheckedChangeListenerを設定
		radioGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowerRadioGroup group, final int checkedId) {
				
				// The report and the dismiss are posted to the message queue, so they run after
				// the change callback returns rather than inside it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						FlowerRadioButtonBasic checkedRadioButton = (FlowerRadioButtonBasic)findViewById(checkedId);
						// Does nothing if the id no longer finds a button.
						if (checkedRadioButton != null) {
							final int checkedIndex = ((Integer)checkedRadioButton.getTag()).intValue();
							if (m_OnDecideListener != null) m_OnDecideListener.onResult(checkedIndex);
							
							NarrowingRadioGroupDialog.this.dismiss();
						}
					}
				});
			}
		});
		
		// 選択された項目が変わらない場合でも、閉じるリスナーを設定
		radioGroup.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener() {
			
			@Override
			public void onReselected(FlowerRadioButton radioButton) {
				// Closes without calling the listener, since the choice has not changed.
				NarrowingRadioGroupDialog.this.dismiss();
			}
		});
		
		// [OK]ボタンイベント
		((Button)this.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//現在選択されている項目からOnDecideListenerを実行
				FlowerRadioGroup radioGroup = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupSortType);
				final int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
				
				FlowerRadioButtonBasic checkedRadioButton = (FlowerRadioButtonBasic)findViewById(checkedRadioButtonId);
				// The index comes from the tag set when the button was built.
				final int checkedIndex = ((Integer)checkedRadioButton.getTag()).intValue();
				
				if (m_OnDecideListener != null) m_OnDecideListener.onResult(checkedIndex);
				
				NarrowingRadioGroupDialog.this.dismiss();
			}
		});
        
	}
}
