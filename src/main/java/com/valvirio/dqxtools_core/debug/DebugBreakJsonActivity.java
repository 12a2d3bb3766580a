/*
 * Debug screen that builds JSON data in one of two ways: a single result-code object, or a list of
 * entries read from a text file. In manual mode the user types a code or picks one from
 * m_name_code_map, and onClickOK stores {"resultCode":N} in Def.DEBUG_JSON. In file mode
 * onClickFileOpen starts a picker, onActivityResult writes the chosen path, and onClickOK runs
 * parseFile to fill m_JsonArrayList, which is then published as the static JSON_DATA_LIST. The
 * checked radio button decides which path onClickOK takes, and each confirmed path finishes with
 * RESULT_CODE_CLOSE_DEBUG_DIALOG.
 */
package com.valvirio.dqxtools_core.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import main.Def;

public class DebugBreakJsonActivity extends ActivityBase {
	
	/**
	 * One parsed file line. active is true only when the line's first value is "on",
	 * server_program keeps the raw slash-separated second value, params holds its pieces and json
	 * holds the rest of the line; params stays null until parseFile sets it.
	 */
	public class JsonData
	{
		public boolean active;
		public String server_program;
		public String[] params;
		public String json;
		public JsonData(){
			this.active = false;
			this.server_program = "";
			this.json = "";
		}
	}
	private ArrayList<JsonData> m_JsonArrayList;
	/**
	 * Static, so it outlives this screen. In file mode onClickOK makes it the same list object as
	 * m_JsonArrayList, and onClickClearFileConnection empties both.
	 */
	public static ArrayList<JsonData> JSON_DATA_LIST = new ArrayList<JsonData>();
	
	String m_json = "";

	/**
	 * Flat pairs of display name then result code: even indexes hold names and odd indexes hold
	 * codes, so pair i has its code at i*2+1.
	 */
	final String[] m_name_code_map = new String[]
	{
		"OK",								"0",
		"DQX_TOOLS_NETWORK_ERROR",			"101001",
		"NOW_PC_GAMEIN",					"106",
		"PURCHASE_COINERROR",				"11001",
		"TOBATSU_ALREADY_CLEARED",			"22004",
		"TOBATSU_RELOAD",					"22005",
		"TOBATSU_NO_MONSTER_IN_THE_FARM",	"22007",
		"TOBATSU_NO_ACCEPTED_DAILYTOBATSU",	"22008",
		"TOBATSU_LIST_IS_OLD",				"22009",
		"TOBATSU_HAS_OTHER_TICKET",			"22010",
		"BAZAAR_NOT_MY_ITEM",				"3006",
		"BAZAAR_ENTRYFEEERROR",				"3012",
		"BAZAAR_SOLD_OUT",					"3015",
		"BAZAAR_END_BAZAAR",				"3020",
		"Show Common Dialog",				"-999999"
	};
	
	List<String> m_code_list_items = new ArrayList<String>();

	/**
	 * Copies only the names into m_code_list_items, which keeps list position i aligned with pair
	 * i of the map; the 30-element array halves to 15 items.
	 */
	private void initCodeList(){
		int len = m_name_code_map.length / 2;
		for( int i = 0; i < len; i++){
			m_code_list_items.add(m_name_code_map[ i*2]);
		}
	}

	int m_listCount = 0;
	
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 123 matches the picker started in onClickFileOpen; a cancelled pick leaves
		// the path text unchanged.
		if ( requestCode == 123 && resultCode == Activity.RESULT_OK )
		{
			Uri selectedfile = intent.getData();

			((TextView)(findViewById(R.id.TextViewFilePath))).setText(ContentResolver.SCHEME_CONTENT.equals(selectedfile.getScheme()) ? selectedfile.toString() : selectedfile.getPath());
		}
	}

	/**
	 * Empties both the instance list and the static list, then closes the screen once the dialog
	 * is confirmed.
	 */
	public void onClickClearFileConnection(View v){
		m_JsonArrayList.clear();
		JSON_DATA_LIST.clear();
		
		new com.valvirio.dqxtools_core.dialog.RoxanneDialog.Builder(this)
		.setMessage(getString(R.string.break_json018))
		.setEmotion(com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion.GUIDE)
		.setPositiveButton(R.string.break_json002,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(ActivityBase.RESULT_CODE_CLOSE_DEBUG_DIALOG);
						finish();
					}
				})
		.show();
	}
	
	public void onClickFileOpen(View v){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Request code 123 ties this picker to onActivityResult; checking the file-mode button
		// here makes onClickOK read the path.
		intent.setType("file/*");
		startActivityForResult(intent, 123);

		((RadioButton)findViewById(R.id.radio1)).setChecked(true);
	}

	/**
	 * Draws each code-list row as "code:" beside the name, reusing convertView when one is given.
	 * The code comes from the map at position*2+1, so position 1 shows "101001:" beside
	 * DQX_TOOLS_NETWORK_ERROR.
	 */
	public class BreakJsonDialogAdapter extends ArrayAdapter<String> {


		/** Activity の LayoutInflater */
		private LayoutInflater inflater;

		public BreakJsonDialogAdapter(Context context, int textViewResourceId,
				List<String> objects) {

			// Adapter の生成時に親の Adapter を継承しているので初期化
			super(context, textViewResourceId, objects);

			// LayoutInflater のインスタンスを生成
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 表示するテキストデータを取得
			String textData = getItem(position);

			// テキストデータを元にレイアウトから TextView を生成
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.dialog_debug_error_code, null);
			}

			TextView error_code = (TextView) convertView
					.findViewById(R.id.error_code);
			error_code.setText(m_name_code_map[position*2+1] + ":");

			TextView error_string = (TextView) convertView
					.findViewById(R.id.error_string);
			error_string.setText(textData);

			return convertView;
		}
	}
	
	/**
	 * Kept in a field so that the item click listener, created before the dialog exists, can
	 * dismiss it.
	 */
	AlertDialog m_dialog = null;
	public void onClickListCodes(View v){
		((RadioButton)findViewById(R.id.radio0)).setChecked(true);

		BreakJsonDialogAdapter adapter = new BreakJsonDialogAdapter( getApplicationContext(), 0, m_code_list_items);

		ListView list = new ListView(this);
		list.setAdapter(adapter);
		// Tapping a row writes that pair's code, not its name, into the result code field and
		// closes the dialog.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				((EditText)findViewById(R.id.JSON_Result_Code)).setText(m_name_code_map[pos*2+1]);
				m_dialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.break_json007));
		builder.setView(list);

		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * Editing the code field switches to manual mode, so onClickOK uses the typed code.
	 */
	public void onClickTextEdit(View v){
		((RadioButton)findViewById(R.id.radio0)).setChecked(true);
	}
	
	public void onClickOK(View v){
		// Longer input is cut to its first 8 characters before parsing, which keeps a digit string
		// inside int range; "123456789" becomes 12345678.
		int RESULT_STRING_MAX_LENGTH = 8;

		RadioButton radio0 = (RadioButton)findViewById(R.id.radio0);

		RadioButton radio1 = (RadioButton)findViewById(R.id.radio1);

		// Manual mode: an empty field counts as 0, and any text Integer.parseInt rejects, such as
		// "abc", shows the break_json005 dialog instead.
		if ( radio0.isChecked() == true){
			String result_code = ((EditText)findViewById(R.id.JSON_Result_Code)).getText().toString();
			int result_code_num = 0;
			try{
				if( result_code.length() == 0 ){
					// 空の場合も０にする
					result_code = "0";
				}else if ( result_code.length() > RESULT_STRING_MAX_LENGTH ){
					// 8文字に切り詰める
					result_code = (String)result_code.subSequence( 0, RESULT_STRING_MAX_LENGTH );
				}
				result_code_num = Integer.parseInt( result_code );
				// m_json is replaced on each successful OK, so it always holds one object.
				m_json = "{" + "\"resultCode\":" + result_code_num + "}";
				
				String message = String.format(getString(R.string.break_json004), m_json);
		
				new com.valvirio.dqxtools_core.dialog.RoxanneDialog.Builder(this)
				.setMessage(message)
				.setEmotion(com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion.GUIDE)
				.setPositiveButton(R.string.break_json002,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only confirming the dialog publishes the JSON; cancelling leaves
								// Def.DEBUG_JSON as it was.
								Def.DEBUG_JSON = m_json;
								setResult(ActivityBase.RESULT_CODE_CLOSE_DEBUG_DIALOG);
								finish();
							}
						})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
			
		
			}catch(NumberFormatException e){
				new com.valvirio.dqxtools_core.dialog.RoxanneDialog.Builder(this)
				.setMessage(getString(R.string.break_json005))
				.setEmotion(com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion.GUIDE)
				.setPositiveButton(R.string.break_json002,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
				.show();
			}
		}else if ( radio1.isChecked() == true ){
			// The path text is the picker's file path, or its content Uri when it has no file path.
			String strFileName = (String)((TextView)findViewById(R.id.TextViewFilePath)).getText();
			// File mode: an empty path shows the same break_json016 message as a file that yields
			// no entries.
			if ( strFileName != null && strFileName.length() != 0){
				parseFile(strFileName);
				// parseFile appends to entries already in m_JsonArrayList, which only
				// onClickClearFileConnection empties, so this size also counts earlier entries.
				if( m_JsonArrayList.size() != 0){
					new com.valvirio.dqxtools_core.dialog.RoxanneDialog.Builder(this)
					.setMessage(getString(R.string.break_json015))
					.setEmotion(com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion.GUIDE)
					.setPositiveButton(R.string.break_json002,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Assigns the instance list itself, so later changes made
									// through either name affect both.
									JSON_DATA_LIST = m_JsonArrayList;
									setResult(ActivityBase.RESULT_CODE_CLOSE_DEBUG_DIALOG);
									finish();
								}
							})
					.setNegativeButton(R.string.dialog_cancel, null)
					.show();
				}else{
					new com.valvirio.dqxtools_core.dialog.RoxanneDialog.Builder(this)
					.setMessage(getString(R.string.break_json016))
					.setEmotion(com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion.GUIDE)
					.setPositiveButton(R.string.break_json002,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.show();
				}
			}else{
				new com.valvirio.dqxtools_core.dialog.RoxanneDialog.Builder(this)
				.setMessage(getString(R.string.break_json016))
				.setEmotion(com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion.GUIDE)
				.setPositiveButton(R.string.break_json002,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
			}
		}
	}

	/**
	 * Hides the soft keyboard and moves focus to the outer layout; returning false leaves the
	 * touch unconsumed.
	 */
	public boolean onTouch(View v) {
		LinearLayout LinearLayout01 = (LinearLayout)findViewById(R.id.linearLayout1);
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		IBinder WindowToken = LinearLayout01.getWindowToken();
		imm.hideSoftInputFromWindow(WindowToken,
				InputMethodManager.HIDE_NOT_ALWAYS);
		LinearLayout01.requestFocus();
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A true RebootCheck skips all setup below, including initCodeList.
		if( RebootCheck() ){
			return;
		}else{
		setBackEnabled(true);
		// The keyboard starts hidden, and the code field starts at "0", the same value an empty
		// field produces.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// レイアウトを適用
		setContentView(R.layout.activity_debug_break_json);
		
		((EditText)findViewById(R.id.JSON_Result_Code)).setText("0");

		initCodeList();
		}
	}

	/**
	 * The instance list is created here, so it exists before onCreate and before any parseFile
	 * call.
	 */
	public DebugBreakJsonActivity(){
		m_JsonArrayList = new ArrayList<JsonData>();
	}


	public void parseFile(String file_path_name){
		File file = new File(file_path_name);
			try {

				// A "content:" prefix selects a ContentResolver stream; any other string is read
				// directly as a file path through FileReader.
				BufferedReader br = file_path_name.startsWith(ContentResolver.SCHEME_CONTENT + ":")
						? new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(Uri.parse(file_path_name))))
						: new BufferedReader(new FileReader(file));
				String line;

				while((line = br.readLine()) != null){
					// parse
					String parse_string = line;
					String result_string = "";

					// Strips leading tabs and spaces; lines that then do not start with "active"
					// are ignored.
					while(parse_string.length()!=0 && (parse_string.charAt(0)=='\t' || parse_string.charAt(0) == ' ')){
						parse_string = parse_string.substring(1);
					}
					
					// Expected shape: three space-separated key=value fields with any key names,
					// the last one running to the end of the line. Example: "active=on srv=a/b
					// json={"x":1}" gives active true, params "a/b" split into ["a","b"], and json
					// {"x":1}. A line with no space after either of the first two fields is
					// skipped.
					if ( parse_string.startsWith("active")){
						int start = parse_string.indexOf("=");
						int end = parse_string.indexOf(" ");
						if ( end < 0 ) continue;
						boolean active = parse_string.substring(start+1, end).equals("on");
						
						result_string = parse_string.substring(end+1, parse_string.length());
						start = result_string.indexOf("=");
						end = result_string.indexOf(" ");
						if ( end < 0 ) continue;
						String params = result_string.substring(start+1, end);
						String[] param = params.split("/");
	
						result_string = result_string.substring( end+1, result_string.length() );
						start = result_string.indexOf("=");
						
						String json_string = result_string.substring( start+1, result_string.length());

						JsonData json_data = new JsonData();
						json_data.active = active;
						json_data.server_program = params;
						json_data.json = json_string;
						json_data.params = param;
						m_JsonArrayList.add(json_data);
					}
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
