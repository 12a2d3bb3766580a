/*
 * Shows a borderless photo dialog for a list of image URLs, with optional decide and cancel
 * buttons, back and next paging, and a 3D view button. The constructors only store values, and
 * onCreate builds the whole UI from them. The paging listeners share m_ImageIndex, and whether
 * m_OnClickListener is set picks between a decide mode and a view-only mode. In view-only mode a
 * tap outside the window or on the layout closes the dialog.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.profile.Chara3DActivity;

import java.util.ArrayList;

import lib.ResManager;
import lib.view.UrlImageView;

import main.Util;

/**
 * ガチャの写真ダイアログ
 *
 */

public class PhotoDialog extends DialogBase
{
    /**
     * onCreate reads the entry at m_ImageIndex right away, so the list must hold at least one URL
     * before the dialog is shown, or get(0) throws IndexOutOfBoundsException.
     */
    private ArrayList<String> m_ImageUrlList = new ArrayList<String>();

    // 決定ボタンのリスナ
    private DialogInterface.OnClickListener m_OnClickListener = null;

    // 景品名
    private String m_PrizeName = null;

    // 収納先の名称
    private String m_StorageName = null;

    /**
     * Shared by the back and next listeners and kept between 0 and size-1 by their bounds checks.
     */
    private int     m_ImageIndex = 0;           // 画像インデックス
    /**
     * A value of null, "" or the literal text "null" hides the 3D button.
     */
    private String m_web3dUrl = null;

    static {
        ActivityBasea.a();
    }

	/**
	 * コンストラクタ
	 * @param context
     */
    public PhotoDialog(Context context,
                       ArrayList<String> url_list,
                       DialogInterface.OnClickListener listener,
                       String prize_name,
                       String storage_name,
                       String web3dUrl)
    {
        // Decide-mode constructor: a non-null listener here turns on the selector buttons and the
        // prize message in onCreate.
        super(context);
        m_ImageUrlList = url_list;
        m_OnClickListener = listener;
        m_PrizeName = prize_name;
        m_StorageName = storage_name;
        m_web3dUrl = web3dUrl;
    }

    /**
     * View-only constructor: the listener, prize name and storage name stay null, so no selector
     * or message is shown and taps can close the dialog.
     */
    public PhotoDialog(Context context,
                       ArrayList<String> url_list,
                       String web3dUrl)
    {
        super(context);
        m_ImageUrlList = url_list;
        m_web3dUrl = web3dUrl;
    }
    /**
     * ダイアログ事前処理
     * @param savedInstanceState
     */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, and the transparent
		// ColorDrawable(0) leaves only the layout's own background visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_photo);

        UrlImageView imageView = (UrlImageView) findViewById(R.id.UrlImageView);
        imageView.setUrlImage(m_ImageUrlList.get(m_ImageIndex));

        // True only when a listener was supplied; it later decides whether outside taps and layout
        // taps may close the dialog.
        boolean isDecided = false;

        // 選択ボタンの表示設定
		View linearLayoutSelector = findViewById(R.id.LinearLayoutSelector);
		if( null != m_OnClickListener )
		{
            isDecided = true;
            linearLayoutSelector.setVisibility(View.VISIBLE);
		}
        else
        {
            linearLayoutSelector.setVisibility(View.GONE);
        }

        // ガチャ結果表示かつ決定する場合の処理
        if (isDecided){

            // 決定ボタンの処理
            findViewById(R.id.ButtonYes).setOnClickListener( new View.OnClickListener(){
                // The dialog is dismissed first, then the listener gets this dialog and
                // BUTTON_POSITIVE.
                public void onClick(View view)
                {
                    // このダイアログを閉じる
                    dismiss();
                    if( null != m_OnClickListener )
                    {
                        m_OnClickListener.onClick(PhotoDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            // キャンセルボタンの処理
            findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
                // Same order as the decide button, but the listener receives BUTTON_NEGATIVE.
                public void onClick(View v)
                {
                    dismiss();
                    if( null != m_OnClickListener )
                    {
                        m_OnClickListener.onClick(PhotoDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            ((TextView)findViewById(R.id.TextViewMessage)).setText(getContext().getString(R.string.lottery071, m_PrizeName, m_StorageName));
        }

        // 次へ・前へボタンをつける
        if (m_ImageUrlList.size() > 1 )
        {
            // 前へ
            final View buttonBack = findViewById(R.id.ButtonBack);

            // On small displays both paging buttons get a fixed height from resources and padding
            // on one side: Back on its right, Next on its left.
            if (Util.isSmallDisplay(getWindow().getWindowManager())){

                ViewGroup.MarginLayoutParams layout_params = (ViewGroup.MarginLayoutParams)buttonBack.getLayoutParams();
                layout_params.height = getContext().getResources().getDimensionPixelSize(R.dimen.lottery_photo_button_height);
                buttonBack.setLayoutParams(layout_params);

                buttonBack.setPadding(0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.lottery_photo_button_margin), 0);

            }
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The decrement is clamped at 0. Example with 3 URLs: index 1 becomes 0, the
                    // first image loads, Back is disabled and Next is re-enabled.
                    if (m_ImageIndex > 0) {

                        m_ImageIndex--;
                    }

                    UrlImageView url_iamge_view = (UrlImageView) findViewById(R.id.UrlImageView);
                    url_iamge_view.setUrlImage(m_ImageUrlList.get(m_ImageIndex));

                    if (m_ImageIndex == 0) {
                        buttonBack.setEnabled(false);
                    }

                    if (m_ImageIndex < m_ImageUrlList.size() - 1) {
                        findViewById(R.id.ButtonNext).setEnabled(true);
                    }
                }
            });

            // Back starts disabled because the index starts at 0; Next stays enabled because this
            // branch needs at least 2 URLs.
            buttonBack.setEnabled(false);

            // 次へ
            final View buttonNext = findViewById(R.id.ButtonNext);
            if (Util.isSmallDisplay(getWindow().getWindowManager())){
                ViewGroup.MarginLayoutParams layout_params = (ViewGroup.MarginLayoutParams)buttonNext.getLayoutParams();
                layout_params.height = getContext().getResources().getDimensionPixelSize(R.dimen.lottery_photo_button_height);
                buttonNext.setLayoutParams(layout_params);

                buttonNext.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.lottery_photo_button_margin), 0, 0, 0);
            }
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The increment is clamped at size-1. Example with 3 URLs: index 1 becomes 2,
                    // Next is disabled and Back is enabled.
                    if (m_ImageIndex < m_ImageUrlList.size()-1)
                    {
                        m_ImageIndex++;
                    }

                    UrlImageView url_iamge_view = (UrlImageView) findViewById(R.id.UrlImageView);
                    url_iamge_view.setUrlImage(m_ImageUrlList.get(m_ImageIndex));

                    if (m_ImageIndex == m_ImageUrlList.size() - 1) {
                        buttonNext.setEnabled(false);
                    }

                    if (m_ImageIndex > 0) {
                        findViewById(R.id.ButtonBack).setEnabled(true);
                    }
                }
            });
        }
        else
        {
            // With a single URL there is nothing to page through. In view-only mode a tap on the
            // photo area also closes the dialog.
            findViewById(R.id.ButtonBack).setVisibility(View.GONE);
            findViewById(R.id.ButtonNext).setVisibility(View.GONE);

            if (!isDecided) {
                findViewById(R.id.LayoutPhotoChange).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            }

        }

        if(m_web3dUrl != null){
            if(!m_web3dUrl.equals("") && !m_web3dUrl.equals("null")){
                findViewById(R.id.LayoutButton3d).setVisibility(View.VISIBLE);
                // The cached binary for the URL is deleted before Chara3DActivity opens, so it is
                // not served from the cache. FLAG_ACTIVITY_NO_HISTORY keeps that activity out of
                // the back stack once the user leaves it.
                findViewById(R.id.Button3d).setOnClickListener(view -> {
                    // キャッシュしない
                    ResManager.inst().delBinary(m_web3dUrl);

                    Intent intent = new Intent(view.getContext(), Chara3DActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Chara3DActivity receives the URL under the extra key "web3durl".
                    intent.putExtra("web3durl", m_web3dUrl);
                    view.getContext().startActivity(intent);
                });
            }else{
                findViewById(R.id.LayoutButton3d).setVisibility(View.GONE);
                findViewById(R.id.LayoutButton3d).setEnabled(false);
            }
        }else{
            findViewById(R.id.LayoutButton3d).setVisibility(View.GONE);
            findViewById(R.id.LayoutButton3d).setEnabled(false);
        }


		if( !isDecided )	// 写真枠の選択の場合は、外部タッチでキャンセル出来る
		{
			// Only view-only dialogs close on an outside touch. Decide-mode dialogs close only
			// through their own buttons.
			setCanceledOnTouchOutside(true);
			findViewById(R.id.LinearLayout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// このダイアログを閉じる
					dismiss();
				}});
		}
	}

}
