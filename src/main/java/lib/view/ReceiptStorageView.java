/*
 * Shows the chosen storage's name in an inflated row and opens the storage picker when the row is
 * tapped. The current storage and the allowed bag-type flags are passed along as extras. The
 * chosen storage changes only through setStorage, which also updates the shown name; the picker's
 * result is never read here.
 */
package lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import main.Data;

/*============================================================================*/
/*!
	受け取り先ストレージの表示と選択

	A tap opens StorageActivity in select mode for request code 32768; the host screen
	handles that result and calls setStorage with the returned "storage".
*/
/*============================================================================*/
public class ReceiptStorageView extends LinearLayout
implements View.OnClickListener {

	/*==========================================================================*/
	/*! 内部定義 */
	/*==========================================================================*/
	/** Request code of the storage picker, handled by the host screen */
	public static final int REQUEST_CODE_STORAGE = 32768;

	/*==========================================================================*/
	/*! メンバ変数 */
	/*==========================================================================*/
	private Data.StorageData m_Storage = null;
	// 選択できるストレージのフラグ (-1: all)
	private int m_BagTypeFlags = -1;

	static {
		ActivityBasea.a();
	}

	/*==========================================================================*/
	/*! コンストラクタ */
	/*==========================================================================*/
	public ReceiptStorageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_receipt_storage, this);
		// The whole row is the tap target, handled by this view's own onClick.
		setClickable(true);
		setOnClickListener(this);
	}

	/*==========================================================================*/
	/*! クリックでストレージ選択画面を開く
	 *
	 */
	/*==========================================================================*/
	@Override
	public void onClick(View view) {
		// The cast requires the view to sit in an Activity context; startActivityForResult
		// delivers the result to that activity, not to this view.
		Activity activity = (Activity) getContext();

		Intent intent = new Intent(activity, StorageActivity.class);
		intent.putExtra("mode", "select");
		intent.putExtra("type", "none");
		intent.putExtra("storage", m_Storage);
		intent.putExtra("bagTypeFlags", m_BagTypeFlags);
		// The caller's simple class name goes along as "caller".
		intent.putExtra("caller", activity.getClass().getSimpleName());

		activity.startActivityForResult(intent, REQUEST_CODE_STORAGE);
	}

	/*==========================================================================*/
	/*! ストレージを取得する
	 *
	 * @return  選択中のストレージ (null before setStorage)
	 */
	/*==========================================================================*/
	public Data.StorageData getStorage() {
		return m_Storage;
	}

	/*==========================================================================*/
	/*! ストレージを設定する
	 *
	 * @param   storage   ストレージ
	 */
	/*==========================================================================*/
	public void setStorage(Data.StorageData storage) {
		m_Storage = storage;

		TextView textView = (TextView) findViewById(R.id.TextViewReceiptStorageName);
		// A null storage clears the shown name.
		textView.setText((storage != null) ? storage.m_StorageName : "");
	}

	/*==========================================================================*/
	/*! 受け取るアイテムの袋種別を設定する
	 *
	 * @param   bagTypeNo   袋種別 (the picker then offers only storages that can hold it)
	 */
	/*==========================================================================*/
	public void setBagType(int bagTypeNo) {
		// Example: bagTypeNo 3 gives 8 (bit 3 only). Java uses only the low five bits of an int
		// shift count, so bagTypeNo must be 0 to 31; 32 would give 1 again.
		m_BagTypeFlags = 1 << bagTypeNo;
	}

}
