/*
 * Shows one received mail, identified by the slot number the launching intent supplies. onCreate
 * hides the main view and requests the detail; setView then fills the fields and sets which
 * buttons show from the JSON reply. makeLetter draws the letter image only after both the
 * stationery download and the optional picture download have called back. Each take or delete
 * handler confirms through a dialog, then calls a retrieve or delete endpoint; on success it
 * reloads the detail and sets m_IsUpdated, so the back key reports RESULT_OK to the caller. Taking
 * an item first opens a storage selection screen, whose choice arrives in onActivityResult.
 */
package com.valvirio.dqxtools_core.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import lib.Sys;

import main.ApiRequest;
import main.BitmapMake;
import main.Data;
import main.Def;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

// 受信箱 内容画面
public class PostRecvDetailActivity extends ActivityBase 
{
	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if ( RebootCheck() )
			return;
		
		setSlideMenuEnabled(true);
		
		// A notice type of 2 is reset to 0 when this screen opens; other values are left as they
		// are.
		if ( SysData.m_NoticeType == 2 )
			SysData.m_NoticeType = 0;
		
		Bundle extras = getIntent().getExtras();
		m_SlotNo    = extras.getString("slotno");
		String title = extras.getString("title");
		
		// The saved storage choice for received post is offered as the default on the storage
		// selection screen and compared with the returned choice in onActivityResult.
		m_Storage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_POST);
		
		setContentView(R.layout.activity_post_detail);

		// Stays hidden until setView gets a successful reply, so nothing half-filled is shown.
		findViewById(R.id.MainView).setVisibility(View.GONE);
		((TextView) findViewById(R.id.TextViewCaption)).setText(title);
		getMailboxData();
	}	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		if (isRebootCheck())
		{
		}
	}
	
	/**
	 * onActivityResult acts only on this code; the reply screen is started with 0, so its result
	 * is ignored here.
	 */
	private int REQUEST_CODE_STORAGE = 1; // ストレージ受け取り時のRequestCode
	
	String m_SlotNo = "";	// 詳細取得に必要なキー
	String m_WebPcNo = "";	// 返信時に必要になるキー
	String m_SenderName;	// 差し出し人名
	String m_LetterName;	// 手紙名
	String m_ItemName = null;	// アイテム名
	int    m_ItemStackCount = 0; // アイテムのスタック数
	int    m_ItemBagTypeNo = 0; // アイテムの種別
	int    m_Gold = 0;	// ゴールド
	/**
	 * Body text; the string "null" means there is no letter, which hides the letter image and its
	 * buttons.
	 */
	String m_Word = "";		
	/**
	 * Sender name, ID and date joined into the status line drawn with the body.
	 */
	String m_WordStatus = "";	
	boolean m_IsEspecialType = false; // 特殊タイプのアイテムか否か
	boolean m_IsUpdated = false;	// データが更新されたことを示すフラグ
	/**
	 * Each load flag is set by its download callback, and makeLetter composes the image only once
	 * both are true.
	 */
	boolean m_IsLoadedBinsen = false;
	boolean m_IsLoadedPicture = false;
	/**
	 * Both bitmaps are set to null after composing, whether or not composing succeeded.
	 */
	Bitmap m_BinsenBmp = null;
	Bitmap m_PictureBmp = null;
	Data.StorageData m_Storage;
		
	// 受信箱情報の取得
	protected void getMailboxData()
	{
		// The reply is handled in the callback: 0 fills the view, 4001 closes the screen with
		// RESULT_OK, and other codes leave the screen as it is apart from re-enabling back.
		m_Api.getHttps( "/postoffice/maildetail2/" + m_SlotNo + "/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultNo, JSONObject json){
				boolean result = true;
				setBackEnabled(true);
				
				if ( resultNo == 0 ){
					try{
						setView( json );
					}
					catch(Exception e){
						e.printStackTrace();
					}
				} else if( resultNo == 4001 ) {
					// Reporting RESULT_OK lets the caller treat the mail as changed, for example
					// when it is no longer there.
					setResult(Activity.RESULT_OK);
					finish();
					result = false;
				}
				return result;
			}
		});
	}

	/**
	 * Reads every field first, then hides every optional part and clears the content table, so a
	 * reload after a take or delete cannot leave old buttons or duplicate rows. It then shows
	 * parts again according to the data.
	 */
	void setView( JSONObject json ) throws JSONException 
	{
		// 返信先のキー
		m_WebPcNo = json.optString("webPcNo");
		
		// 差出人名
		m_SenderName = json.optString("characterName");

		// 手紙名
		m_LetterName = m_SenderName + "の手紙";

		// 本文
		m_Word = json.optString("word");
		
		// 差出人名・ID・日付の表示文字列
		m_WordStatus = json.optString("characterName") + "　(" + json.optString("smileUniqueNo") + ")　" + json.optString("dateStr");
		
		// 添付アイテム名、スタック数、種別、ゴールド
		m_ItemName = json.optString("itemName");
		m_ItemStackCount = json.optInt("itemStackCount");
		m_ItemBagTypeNo = json.optInt("itemBagTypeNo");
		m_Gold = json.optInt("gold");

		// 特殊タイプのアイテムか否か
		m_IsEspecialType = json.optBoolean("isEspecialType");
		
		// 手紙種別 (1のとき返信可能)
		int letterType = json.optInt("letterType");
		
		// 手紙を受け取り可能であるか
		boolean canLetterToBag = json.optBoolean("canLetterToBag");
		
		// 便箋画像のURL
		String binsenImgUrl = json.optString("binsenImgUrl");
		// 添付画像URL
		String pictureLargeUrl = json.optString("pictureLargeUrl");
		
		// 表示部
		
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
		
		findViewById(R.id.TextViewLetterNone).setVisibility(View.GONE);
		findViewById(R.id.ButtonReply).setVisibility(View.GONE);
		findViewById(R.id.ButtonDelete).setVisibility(View.GONE);
		findViewById(R.id.ButtonTakeLetter).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutContent).setVisibility(View.GONE);
		findViewById(R.id.ButtonTakeContent).setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the view laid out, so makeLetter can read its width.
		findViewById(R.id.ImageViewLetter).setVisibility(View.INVISIBLE);
		
		// 中身クリア
		((TableLayout) findViewById(R.id.TableLayoutContent)).removeAllViews();

		// 手紙の表示		
		if( m_Word.equals("null") ){
			// 手紙がない
			findViewById(R.id.ImageViewWait).setVisibility(View.GONE);
			findViewById(R.id.ImageViewLetter).setVisibility(View.GONE);
			findViewById(R.id.TextViewLetterNone).setVisibility(View.VISIBLE);
		} else {
			// 画像ロード部
			m_IsLoadedPicture = false;
			// With no picture URL the picture flag is set to true at once, so makeLetter waits
			// only for the stationery.
			if( pictureLargeUrl != null && pictureLargeUrl.length() > 0 && !pictureLargeUrl.equals("null") ) {
				BitmapMake bmake = new BitmapMake();
				bmake.getBitmap(pictureLargeUrl, new BitmapMake.OnGetBitmapResult(){
					@Override
					public void onResult(Bitmap loadBmp) {
						m_IsLoadedPicture = true;
						m_PictureBmp = loadBmp;
						// 両方ロードが終了していれば、合成を行う
						makeLetter();
					}
				});
			}
			else
				m_IsLoadedPicture = true;

			m_IsLoadedBinsen = false;
			BitmapMake bmake = new BitmapMake();
			// Both downloads call makeLetter; only the callback that finishes last gets past its
			// load check.
			bmake.getBitmap(binsenImgUrl, new BitmapMake.OnGetBitmapResult(){
				@Override
				public void onResult(Bitmap loadBmp) {
					m_IsLoadedBinsen = true;
					m_BinsenBmp = loadBmp;
					// 両方ロードが終了していれば、合成を行う
					makeLetter();
				}
			});
			
			// 手紙を受け取る、削除するが表示される				
			if( canLetterToBag ) {
				findViewById(R.id.ButtonTakeLetter).setVisibility(View.VISIBLE);
				findViewById(R.id.ButtonDelete).setVisibility(View.VISIBLE);
			}
		}

		// 返信ボタン領域(手紙種別が1のとき)
		if( letterType == 1 ){
			findViewById(R.id.ButtonReply).setVisibility(View.VISIBLE);
		}		
		
		// An item and gold are handled as alternatives: when an item name is present, gold is not
		// shown, and onClickTakeContent follows the same order.
		if( !m_ItemName.equals("null") ){
			// アイテムの表示
			TableLayout table = (TableLayout) findViewById(R.id.TableLayoutContent);
			
			View row = getLayoutInflater().inflate(R.layout.table_post_item, null);
			
			Data.ItemData item = new Data.ItemData();
			item.m_ItemName = m_ItemName;
			item.m_StackCount = json.optInt("itemStackCount");
			item.m_IconUrl = json.optString("itemIconUrl");
	
			Util.setItemImage(row.findViewById(R.id.ImageItem), item);
			((TextView) row.findViewById(R.id.textViewName)).setText(item.m_ItemName);
			((TextView) row.findViewById(R.id.textViewStack)).setText(item.m_StackCount + getString(R.string.unit_item));
				
			table.addView(row);
	
			Util.setStripeBackground(table);
			
			// Special items can't be taken, so the button stays visible but is disabled and shows
			// the post118 text.
			if ( m_IsEspecialType ) 
			{
				// 特殊タイプは受け取り不可
				((Button) findViewById(R.id.ButtonTakeContent)).setText(R.string.post118);
				((Button) findViewById(R.id.ButtonTakeContent)).setEnabled(false);
			}
			
			// 表示
			table.setVisibility(View.VISIBLE);
			findViewById(R.id.ButtonTakeContent).setVisibility(View.VISIBLE);			
		} else if( m_Gold > 0 ){
			// ゴールドの表示(上記アイテムと排他)

			TableLayout table = (TableLayout) findViewById(R.id.TableLayoutContent);
			
			View row = getLayoutInflater().inflate(R.layout.table_post_gold, null);
			((TextView) row.findViewById(R.id.textView1)).setText(Util.convertToNumberFormat(m_Gold) + "G");
			table.addView(row);

			Util.setStripeBackground(table);
			
			if ( m_IsEspecialType )
			{
				// 特殊タイプは受け取り不可
				((Button) findViewById(R.id.ButtonTakeContent)).setText(R.string.post118);
				((Button) findViewById(R.id.ButtonTakeContent)).setEnabled(false);
			}

			// 表示
			table.setVisibility(View.VISIBLE);
			findViewById(R.id.ButtonTakeContent).setVisibility(View.VISIBLE);			
		} else {
			// ゴールドもアイテムもない
			findViewById(R.id.LinearLayoutContent).setVisibility(View.GONE);
		}
	}
	
	// 画像と絵文字を合成する＆表示
	protected void makeLetter() 
	{
		// Returns early until both downloads have reported, which is how the two async loads are
		// joined.
		if( !m_IsLoadedBinsen || !m_IsLoadedPicture )
			return;
		
		try{
			ImageView targetImageView = (ImageView) findViewById(R.id.ImageViewLetter);
			if( targetImageView != null ){
				// Reads the view's current width, which is why the image view is made INVISIBLE
				// rather than GONE in setView.
				int imgW = targetImageView.getWidth();
				
				Bitmap bmp = BitmapMake.getBinsenn(m_BinsenBmp, m_PictureBmp, m_Word, m_WordStatus, imgW);
				((ImageView) findViewById(R.id.ImageViewLetter)).setImageBitmap(bmp);
				
				
				// サイズ調整部
				int bmpW = bmp.getWidth();
				int bmpH = bmp.getHeight();
				// Scales the height to keep the bitmap's aspect ratio at the view width, using
				// integer division: a 600×900 bitmap in a 300-wide view gives 900*300/600 = 450.
				int imgH = bmpH * imgW / bmpW;
				
				ViewGroup.LayoutParams params = targetImageView.getLayoutParams(); 	 
				params.height = imgH;	 
				targetImageView.setLayoutParams(params);
			}

			findViewById(R.id.ImageViewLetter).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageViewWait).setVisibility(ActivityBasea.C);

		}catch(Exception e){
			e.printStackTrace();
		}
		
		// 読み込んだ画像を破棄
		m_BinsenBmp = null;
		m_PictureBmp = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled storage selection does nothing, so no item is taken.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle extras = data.getExtras();
			if (requestCode == REQUEST_CODE_STORAGE)
			{
				Data.StorageData storage = (Data.StorageData)extras.getSerializable("storage");
				// 取り出し先の変更があれば保存
				if ( !storage.isEqual(m_Storage) )
				{
					Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_POST);
					m_Storage = storage;
				}				

				takeItem(storage);
			}	
		}
	}

	protected void deleteLetter() 
	{
		// After the slot, the path carries fixed flag segments; only the letter-type segment is 1.
		String sendUrl = "/postoffice/delmailboxcontent/" + m_SlotNo + "/1/0/0/" ;

		m_Api.getHttps( sendUrl, false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultNo, JSONObject json) throws JSONException{
				if ( resultNo == 0 ){
					String message = getString(R.string.post108, m_SenderName);
					new RoxanneDialog.Builder(PostRecvDetailActivity.this).setMessage(message).setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Setting the flag before reloading makes a later back press report
							// RESULT_OK.
							m_IsUpdated = true;
							getMailboxData();
						}
					}).show();					
				}

				return true;
			}
		});
	}

	protected void takeLetter() 
	{
		// The flag after the slot set to 1 selects the letter; the item, storage and gold segments
		// are 0.
		String sendUrl = "/postoffice/doretrievemailbox/" + m_SlotNo + "/1/0/0/0/0/" ;

		m_Api.getHttps( sendUrl, false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultNo, JSONObject json) throws JSONException{
				if ( resultNo == 0 ){
					String message = getString(R.string.post102, m_LetterName);
					new RoxanneDialog.Builder(PostRecvDetailActivity.this).setMessage(message).setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_IsUpdated = true;
							getMailboxData();
						}
					}).show();					
				} else {
					switch ( resultNo )
					{
						// For code 7004 only the error context name is set; other codes set
						// nothing here.
						case 7004:
							ErrorDialog.setActivityName("PostTakeLetter");
							break;
					}
				}

				return true;
			}
		});
	}

	protected void takeItem(final Data.StorageData storage) 
	{
		// The second flag selects the item; the next two segments carry the chosen storage's ID
		// and index.
		String sendUrl = "/postoffice/doretrievemailbox/" + m_SlotNo + "/0/1/" + storage.m_StorageId + "/" + storage.m_StorageIndex + "/0/" ;

		m_Api.getHttps( sendUrl, false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultNo, JSONObject json) throws JSONException{
				if ( resultNo == 0 ){
					String message = getString(R.string.post103, storage.m_StorageName);
					new RoxanneDialog.Builder(PostRecvDetailActivity.this).setMessage(message).setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_IsUpdated = true;
							getMailboxData();
						}
					}).show();					
				} else {
					switch ( resultNo )
					{
						case 7004:
							ErrorDialog.setActivityName("PostTakeItem");
							// The 7004 message text is a format string filled with the chosen
							// storage name.
							ErrorDialog.setText(String.format(ErrorDialog.getText(PostRecvDetailActivity.this, resultNo), storage.m_StorageName));
							break;
					}
				}

				return true;
			}
		});
	}

	protected void takeGold() 
	{
		// Only the last flag, for gold, is 1.
		String sendUrl = "/postoffice/doretrievemailbox/" + m_SlotNo + "/0/0/0/0/1/" ;

		m_Api.getHttps( sendUrl, false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultNo, JSONObject json) throws JSONException{
				if ( resultNo == 0 ){
					// Updates the shared gold total from the reply, and the dialog shows both the
					// amount received and the new total.
					GlobalData.inst().setMyGoldJson(json);
					long currentgold = GlobalData.inst().getMyGold();
					
					String message = getString(R.string.post101, Util.convertToNumberFormat(m_Gold), Util.convertToNumberFormat(currentgold));
					new RoxanneDialog.Builder(PostRecvDetailActivity.this).setMessage(message).setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_IsUpdated = true;
							getMailboxData();
						}
					}).show();					
				}

				return true;
			}
		});
	}

	public void onClickTakeLetter(View v) 
	{
		// Each click handler acts only when setClicked(true) returns false, and so do the confirm
		// dialogs that follow it.
		if ( !setClicked(true) )
		{
			String message = getString(R.string.post110, m_LetterName);
			new RoxanneDialog.Builder(this).setMessage(message).setPositiveButton(R.string.post111, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					takeLetter();
				}
			}).setNegativeButton(R.string.dialog_cancel, null).show();
		}
	}

	public void onClickDelete(View v) 
	{
		if ( !setClicked(true) )
		{
			String message = getString(R.string.post107, m_SenderName);
			new RoxanneDialog.Builder(this).setMessage(message).setPositiveButton(R.string.post109, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					deleteLetter();
				}
			}).setNegativeButton(R.string.dialog_cancel, null).show();
		}
	}
	
	public void onClickReply(View v) 
	{
		if ( !setClicked(true) )
		{
			Intent intent = new Intent(this, PostSendActivity.class);
			// The sender key from the detail reply becomes the reply target on the send screen.
			intent.putExtra("reply", m_WebPcNo);
			startActivityForResult(intent, 0);
		}
	}
	
	public void onClickTakeContent(View v) 
	{
		if ( !setClicked(true) )
		{
			if( !m_ItemName.equals("null") ){
				// アイテムの受け取り				
				Intent intent = new Intent(this, StorageActivity.class);
				intent.putExtra("mode", "storage_select");
				intent.putExtra("storage", m_Storage);
				// Turns the bag type number into a one-bit mask; type 3 gives 1 << 3 = 8.
				intent.putExtra("bagTypeFlags", 1 << m_ItemBagTypeNo);
				startActivityForResult(intent, REQUEST_CODE_STORAGE);
			} else if( m_Gold > 0 ){
				// ゴールドを受け取る
				takeGold();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		// Only the back key is handled here; every other key goes to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if ( !setClicked(true) )
			{
				// RESULT_OK tells the caller that a take or delete succeeded during this visit.
				if (m_IsUpdated)
					setResult(Activity.RESULT_OK);
				else
					setResult(Activity.RESULT_CANCELED);
				finish();
				result = true;
			}
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
