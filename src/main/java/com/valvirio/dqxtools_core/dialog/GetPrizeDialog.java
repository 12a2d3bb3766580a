/*
 * Shows a prize result with the rank name as title, a message, and an optional image loaded from a
 * URL. The dialog cannot be cancelled. Its OK button dismisses it and then reports BUTTON_POSITIVE
 * to the listener, if one was given. Special prizes use a different layout.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.UrlImageView;

public class GetPrizeDialog extends DialogBase {
    static { ActivityBasea.a(); }
	private String m_ImageUrl = null;
	private String m_RankName = null;
	private DialogInterface.OnClickListener m_OnClickListener = null;
	private String m_Message = null;
	private Boolean m_IsSpecial = false;
	
	public GetPrizeDialog(Context context,String imageUrl, String rankName, String message,String message2,
			              Boolean isSpecial,DialogInterface.OnClickListener onClickListener) {
		super(context);
		m_ImageUrl = imageUrl;
		m_RankName = rankName;
		// With a second message, both parts are combined through the lottery072 format string.
		// Otherwise the first message is used as it is.
		if (message2 == null) {
			m_Message = message;
		} else {
			m_Message = getContext().getString(R.string.lottery072,message,message2);
		}
		m_IsSpecial = isSpecial;
		m_OnClickListener = onClickListener;
	}

	/**
	 * Has no image URL, so onCreate always takes the text-only path for this constructor.
	 */
	public GetPrizeDialog(Context context,String rankName, String message,
			              DialogInterface.OnClickListener onClickListener) {
		super(context);
		m_ImageUrl = null;
		m_RankName = rankName;
		m_Message = message;
		m_IsSpecial = false;
		m_OnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The same view ids are looked up in both layouts, so each layout must contain all of
		// them.
		this.setContentView(m_IsSpecial? 
				            R.layout.dialog_get_prize3:
				            R.layout.dialog_get_prize);

		TextView title =(TextView)findViewById(R.id.TextViewTitle);
		title.setText(m_RankName);
		
		UrlImageView urlImage = (UrlImageView)findViewById(R.id.UrlImageView);
		TextView message = (TextView)findViewById(R.id.TextViewMessage);
		// Without an image, the image and the normal message are hidden and the text goes into the
		// separate TextViewMessage2 view.
		if (m_ImageUrl != null) {
			urlImage.setUrlImage(m_ImageUrl);
			message.setText(m_Message);
		} else {
			urlImage.setVisibility(View.INVISIBLE);
			message.setVisibility(View.INVISIBLE);
			TextView message2 = (TextView)findViewById(R.id.TextViewMessage2);
			message2.setVisibility(View.VISIBLE);
			message2.setText(m_Message);
		}
		findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closed.
				GetPrizeDialog.this.dismiss();
				if (m_OnClickListener != null) {
					m_OnClickListener.onClick(GetPrizeDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		setCancelable(false);
	}
}
