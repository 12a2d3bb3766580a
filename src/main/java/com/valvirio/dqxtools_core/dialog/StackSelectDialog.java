/*
 * Lets the user pick a minimum and a maximum count from two scrolling number lists. Each list
 * reads the value whose row centre sits inside a fixed TextView frame. onCreate looks up the two
 * frame TextViews and wires the decide button, and the lists themselves are built once, on the
 * first window-focus callback. Each adapter is its own scroll listener and writes straight into
 * m_Min or m_Max. When one side passes the other, it repositions the other list so min does not
 * end above max. The decide button hands the current pair to the listener and closes the dialog.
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

public class StackSelectDialog extends DialogBase {

	/**
	 * Called with the chosen pair when the decide button is pressed; once the lists are built,
	 * setTextValue keeps min no greater than max.
	 */
	public interface OnDecideListener {
		void onResult(int min, int max);
	}

	static {
		ActivityBasea.a();
	}

	//設定値
	int m_Min = 1;
	int m_Max = 1;
	/**
	 * Highest selectable count; each list holds rows 1..m_MaxLimit, so 0 or a negative value
	 * leaves only the two blank padding rows.
	 */
	int	m_MaxLimit = 1;

	/**
	 * Frame views the lists scroll behind; their top and bottom bound the hit test in onScroll,
	 * and they show the picked value as text.
	 */
	TextView m_TextL,m_TextR;

	StackSelectDialog.OnDecideListener m_OnDecideListener = null;

	public StackSelectDialog(ActivityBase base, int min, int max, int maxlimit, final StackSelectDialog.OnDecideListener listener) {
		super(base, R.style.Theme_LvSelectDialog);
		setCanceledOnTouchOutside(false);
		m_Min = min;
		m_Max = max;
		m_MaxLimit = maxlimit;
		m_OnDecideListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_lv_select);

		m_TextL = (TextView)findViewById(R.id.textView2);
		m_TextR = (TextView)findViewById(R.id.textView3);

		//----------------------------------------
		// 決定ボタンを押下した際の処理の登録
		//----------------------------------------
		Button button = (Button)findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( m_OnDecideListener != null ){
					// Reports whatever the scroll tracking last wrote, without further checks.
					m_OnDecideListener.onResult(m_Min, m_Max);
				}
				dismiss();
			}
		});
	}


	ListItemArrayAdapter m_adapterL = null;
	ListItemArrayAdapter m_adapterR = null;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// リストは初回のみ構築する
		if( m_adapterL == null ) {
			//----------------------------------------
			// ListView
			//----------------------------------------
			ListView listViewL = (ListView)findViewById(R.id.listView1);
			ListView listViewR = (ListView)findViewById(R.id.listView2);
			// The boolean picks which field the adapter drives: true writes m_Min, false writes
			// m_Max.
			m_adapterL = new ListItemArrayAdapter(listViewL,getContext(),m_TextL,true); // L
			m_adapterR = new ListItemArrayAdapter(listViewR,getContext(),m_TextR,false); // R

			// A value-0 row before and after the numbers shows as blank and is never applied,
			// since only values above 0 are stored; for m_MaxLimit 3 the rows are 0,1,2,3,0.
			m_adapterL.add(new ListItem(0));
			for( int i=1;i<=m_MaxLimit;i++ ){
				m_adapterL.add(new ListItem(i));
			}
			m_adapterL.add(new ListItem(0));

			m_adapterR.add(new ListItem(0));
			for( int i=1;i<=m_MaxLimit;i++ ){
				m_adapterR.add(new ListItem(i));
			}
			m_adapterR.add(new ListItem(0));


			m_adapterL.setValue(m_Min);
			// Setting L first may raise m_Max (and move R) when m_Min exceeds it; R's call then
			// reads the updated m_Max, so both lists end on a consistent pair.
			m_adapterR.setValue(m_Max); //*********** 必ずRを後に
		}
	}



	/**
	 * One row: its value and the last view getView bound to it, which onScroll measures for row
	 * position.
	 */
	class ListItem {
		public int 	m_Val;
		public View m_view = null;
		ListItem(int val){
			m_Val = val;
		}
	}

	class ListItemArrayAdapter extends ArrayAdapter<ListItem> implements AbsListView.OnScrollListener {
		ListView m_listView = null;
		public TextView m_TextView = null;
		Context m_context = null;
		Boolean m_bL = true; //リスト左右で制限を反映させる内容が異なるので分岐する

		public ListItemArrayAdapter(ListView listView,Context context,TextView textView,Boolean bl) {
			super(context, 0, new ArrayList<ListItem>());
			m_context = context;
			m_listView = listView;
			m_TextView = textView;
			m_listView.setAdapter(this);
			m_listView.setOnScrollListener(this);
			m_bL = bl;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
		  //ListItemを取得
		  ListItem item = this.getItem(position);

		  // Both branches render alike: 0 shows a blank and any other value shows the number
		  // followed by 個; the view is stored on the item for onScroll.
		  if (view == null) {
		   //convertViewがnullの場合、xmlからViewを生成
		   LayoutInflater inflater = LayoutInflater.from(getContext());
		   view = inflater.inflate(R.layout.list_lv_select, null);

		   //アイテムのタイトルを設定
		   TextView textTitle = (TextView) view.findViewById(R.id.textView1);
		   if (textTitle != null) {
				if( item.m_Val == 0 ){
		    	   textTitle.setText(" ");
				}else{
		    	   textTitle.setText( item.m_Val + "個" );
				}
		  }
		   item.m_view = view;

		  } else {
				//convertViewがnullでない場合、再利用
				TextView textTitle = (TextView) view.findViewById(R.id.textView1);
				if (textTitle != null) {
					if( item.m_Val == 0 ){
						textTitle.setText(" ");
					}else{
						textTitle.setText( item.m_Val + "個" );
					}
				}
				item.m_view = view;
		  }

		  return view;
		 }

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be tapped or selected; values change only by scrolling.
			return false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if( this.getCount() == 0 ) {
				return;
			}
			
			Boolean bfind = false;
			for( int i=0;i<visibleItemCount; i++ ){ //描写されているアイテム
				ListItem item = this.getItem(firstVisibleItem+i);
				if( item.m_view == null ) {
					// A visible row not yet bound has no geometry, so this pass is skipped and a
					// later scroll event retries.
					return;
				}

				int top = item.m_view.getTop();
				int Height = item.m_view.getBottom() - top;
				// Row centre, e.g. top 100 and bottom 160 give height 60 and centre 130, which
				// counts only if strictly between the frame's top and bottom.
				int center = ((Height) / 2) + top;

				if( center > m_TextView.getTop() && center < m_TextView.getBottom() ){
					//******************************************************
					//中央がテキスト表示枠内に入ったアイテムを反映
					//******************************************************
					if( item.m_Val > 0 ){
						setTextValue(item.m_Val);
					}
					bfind = true;
					break; //1個見つければ終わり
				}
			}

			if( bfind == false ) {
				//******************************************************
				//高速フリックで設定に反映されない時のための措置
				//描写されているアイテム数では選択されなかった場合
				//******************************************************
				ListItem item = this.getItem(firstVisibleItem+1);
				if( item.m_view == null ) {
					return;
				}

				if( item.m_Val > 0 ){
					setTextValue(item.m_Val);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * Stores the value in this side's field; if min now exceeds max, the other list and its
		 * frame text move to the same value, e.g. picking 5 on the left while max is 3 sets max to
		 * 5. The nested setValue then sees equal values, so the check fails and the chain stops.
		 */
		void setTextValue(int val) {
			if( m_bL == true ){
				m_Min = val;
				if( m_Min > m_Max ) {
					m_Max = m_Min;
					m_adapterR.setValue(m_Max);
					m_adapterR.m_TextView.setText(m_Min+"個");
				}
			}else{
				m_Max = val;
				if( m_Min > m_Max ) {
					m_Min= m_Max;
					m_adapterL.setValue(m_Min);
					m_adapterL.m_TextView.setText(m_Min+"個");
				}
			}

			m_TextView.setText(val+"個");
		}

		public void setValue(int val) {
			// Position val-1 is the row just above value val (position 0 is the blank pad), so val
			// lands in the second row; the field is set directly rather than waiting for onScroll.
			m_listView.setSelection(val-1);
			setTextValue(val);
		}
	}
}
