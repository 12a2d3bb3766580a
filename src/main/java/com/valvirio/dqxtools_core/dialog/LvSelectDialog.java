/*
 * Lets the user pick a level range with two scrolling lists, one for the minimum and one for the
 * maximum. Each list reads its level from the row whose vertical center falls inside its level
 * text view. The constructor stores the starting min and max and the upper limit. onCreate binds
 * the text views and the decide button, and the lists are filled on the first window focus change.
 * Scrolling either list updates m_LvMin or m_LvMax through setTextLvl, which moves the other list
 * so min is not left above max. The decide button passes the current pair to the listener and
 * closes.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

public class LvSelectDialog extends DialogBase {
	
	// ------------------------------------------------------------------------
	// 内部変数
	// ------------------------------------------------------------------------

	/** 選択結果 */
	int m_LvMin = 1;
	int m_LvMax = 1;
	/**
	 * The highest level listed; each list holds levels 1 to this value between two padding rows.
	 */
	int m_LvMaxLimit = 1;
	
	/** リストの下限値、上限値のLv入りテキスト */
	TextView m_TextL;
	TextView m_TextR;
	
	public interface OnDecideListener {
		public void onResult(int lv1, int lv2);
	}
	OnDecideListener m_OnDecideListener = null;
	
	/** アダプタ */
    ListItemArrayAdapter m_adapterL = null;
    ListItemArrayAdapter m_adapterR = null;

	static {
		ActivityBasea.a();
	}

    
	// ------------------------------------------------------------------------
	// コンストラクター・デストラクター
	// ------------------------------------------------------------------------
	
	public LvSelectDialog(ActivityBase activity, int lvmin, int lvmax, int lvlimit, OnDecideListener onDecideListener) {
		super(activity, R.style.Theme_LvSelectDialog);
        
		// A touch outside does not close this dialog.
		this.setCanceledOnTouchOutside(false);

		m_LvMin = lvmin;
		m_LvMax = lvmax;
		m_LvMaxLimit = lvlimit;
		m_OnDecideListener = onDecideListener;
	}


	// ------------------------------------------------------------------------
	// イベントハンドラー
	// ------------------------------------------------------------------------
	
    /**
     * 作成
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        // 画面表示設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.dialog_lv_select );
		m_TextL = (TextView)this.findViewById(R.id.textView2);
		m_TextR = (TextView)this.findViewById(R.id.textView3);

		// [決定]ボタンイベント
		((Button)this.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// コールバック呼び出し
				if (m_OnDecideListener != null) {
					// Passes the values as last updated by setLv or by scrolling through
					// setTextLvl.
					m_OnDecideListener.onResult(m_LvMin, m_LvMax);
				}
				dismiss();
			}
		});	
	}
	
    /**
     * フォーカス変更
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);

    	// Only the first focus change builds the lists; later ones find m_adapterL set and return.
    	if (m_adapterL != null) return;

        ListView listView = null;
        
        listView = (ListView)findViewById(R.id.listView1);
        m_adapterL = new ListItemArrayAdapter(listView, this.getContext(), m_TextL, true);

        listView = (ListView)findViewById(R.id.listView2);
        m_adapterR = new ListItemArrayAdapter(listView, this.getContext(), m_TextR, false);
        
        // Rows with value 0 are padding and show as blanks, one at each end. With a limit of 3,
        // each list holds 0, 1, 2, 3, 0.
        m_adapterL.add(new ListItem(0));
		for (int i = 1; i <= m_LvMaxLimit; i++) {
			ListItem item = new ListItem(i);
			m_adapterL.add(item);
		}
        m_adapterL.add(new ListItem(0));

        m_adapterR.add(new ListItem(0));
		for (int i = 1; i <= m_LvMaxLimit; i++) {
			ListItem item = new ListItem(i);
			m_adapterR.add(item);
		}
        m_adapterR.add(new ListItem(0));
        
        // Called after both adapters exist, because setTextLvl on one side may call setLv on the
        // other.
        m_adapterL.setLv(m_LvMin);
        m_adapterR.setLv(m_LvMax);
    }

    /**
     * リストビュー選択肢クラス
     */
	class ListItem {
		public int m_Val = 0;
		/**
		 * The view getView last bound to this item; it stays null until the row is drawn, and
		 * onScroll reads its position.
		 */
		public View m_view = null;
		
		ListItem(int val) {
			m_Val = val;
		}
	}
	
	/**
     * リストビュー・アダプタークラス
     */
	class ListItemArrayAdapter extends ArrayAdapter<ListItem> implements AbsListView.OnScrollListener {
	
		/** Lv表示テキスト */
	    public TextView m_TextView;
	    
	    /** リストビュー */
	    ListView m_listView;

	    /** コンテキスト */
		Context m_context;
		
		/** trueはmin, falseはmax */
		Boolean m_bL = true;
	    	
	    /**
	     * コンストラクタ
	     */
	    public ListItemArrayAdapter(ListView listView, Context context, TextView textview, Boolean bL) {
	        // A resource id of 0 is passed because getView inflates its own row layout.
	        super(context, 0, new ArrayList<ListItem>());
	        
	        m_context = context;
	        m_listView = listView;
	        m_TextView = textview;
	        // The adapter attaches itself to the list and to its scroll events, so constructing it
	        // does all the wiring.
	        m_listView.setAdapter(this);
	        m_listView.setOnScrollListener(this);
	        m_bL = bL;
	    }

	    /**
	     * アイテム表示
	     */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListItem item = readItem(position);

			if (convertView == null) {
				// 新しくViewを生成
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_lv_select, null);

				TextView textView;

				// テキストを設定
		        textView = (TextView)convertView.findViewById(R.id.textView1);
				if (textView != null) {
					if (item.m_Val == 0) {
						// A blank marks a padding row.
						textView.setText(" ");
					}
					else {
						textView.setText(item.m_Val + "");
					}
				}
				
				// Viewをキャッシュ
				item.m_view = convertView;
				
			}
			else {
				
				// A recycled view gets the same text setup as a new one, then is bound to the
				// current item.
				TextView textView = (TextView)convertView.findViewById(R.id.textView1);
				if (textView != null) {
					if (item.m_Val == 0) {
						textView.setText(" ");
					}
					else {
						textView.setText(item.m_Val + "");
					}
				}
				
				// Viewをキャッシュ
				item.m_view = convertView;
			}
			
			return convertView;
		}
		
	    /**
	     * Item取得
	     */
		ListItem readItem(int position)
		{
			return this.getItem(position);
		}
	    
		/**
		 * アイテムを選択不可にする
		 */
	    @Override
	    public boolean isEnabled(int position)
	    {
	    	// No row can be clicked or selected; the level changes only by scrolling.
	    	return false;
	    }
	    
	    @Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			
		}
		
	    @Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	    {
			// Nothing to read until the adapter is filled.
			if (getCount() == 0) return;

			// ビューの中心位置に表示されているアイテムからＬｖをセット
			boolean hit = false;
			for (int i = 0; i < visibleItemCount; i++)
			{
				ListItem item = readItem(firstVisibleItem + i);
				// Stops when a visible row has not been drawn yet.
				if (item.m_view == null) return;
				int top = item.m_view.getTop();
				int bottom = item.m_view.getBottom();
				// A row spanning top 100 to bottom 160 has center 130, which matches if the text
				// view spans 110 to 150.
				int center = top + ((bottom - top)/2);
				if (center > m_TextView.getTop() && center < m_TextView.getBottom()) {
					// A padding row at the center still counts as a hit, but leaves the level
					// unchanged.
					if (item.m_Val > 0) {
						setTextLvl(item.m_Val);
					}
					hit = true;
					break;
				}
			}

			// 中心位置に該当するアイテムがない場合、次のアイテムのＬｖをセット
			if (!hit) {
				// When no row lines up, this uses the row after the first visible one.
				ListItem item = readItem(firstVisibleItem + 1);
				if (item.m_view == null) return;
				if (item.m_Val > 0) {
					setTextLvl(item.m_Val);
				}
			}
	    }

	    
		/**
		 * 設定
		 */
		public void setLv(int lv) {
			// Row 0 is padding, so row lv holds level lv. For lv 5, row 4 (level 4) becomes the
			// top row and level 5 shows below it.
			m_listView.setSelection(lv - 1); // Lv - 1 番目を先頭に表示
			setTextLvl(lv);
		}
		
	    /**
	     * [Lv]テキスト設定
	     */
		void setTextLvl(int lv)
		{
			if (m_bL) {
				m_LvMin = lv;
				// Raising min above max pulls max up to match. Min 7 with max 5 makes both 7 and
				// scrolls the right list to 7. That nested setTextLvl finds min equal to max, so
				// it stops there.
				if (m_LvMin > m_LvMax) {
					m_LvMax = m_LvMin;
					m_adapterR.setLv(m_LvMax);
            		m_adapterR.m_TextView.setText(m_LvMin + "");
				}
			}
			else {
				m_LvMax = lv;
				// The mirror case: max 3 with min 5 lowers min to 3 and scrolls the left list.
				if (m_LvMin > m_LvMax) {
					m_LvMin = m_LvMax;
					m_adapterL.setLv(m_LvMin);
            		m_adapterL.m_TextView.setText(m_LvMin + "");
				}
			}
	    	// This side's text is set last, after any change to the other side.
	    	m_TextView.setText(lv + "");
		}
	}

}
