/*
 * Modal notice shown after an alchemy boost succeeds: it loads the recipe image from a URL, shows
 * a formatted message with the recipe name, and on OK closes and then notifies the caller's
 * listener.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;

import lib.view.UrlImageView;

public class AlchemizingBoostSuccessDialog extends DialogBase {

	private String m_ImageUrl = null;
	private String m_RecipeName = null;
	private DialogInterface.OnClickListener m_OnClickListener = null;
	
	public AlchemizingBoostSuccessDialog(Context context, String recipeImageUrl, String recipeName, DialogInterface.OnClickListener onClickListener) {
		super(context);
		m_ImageUrl = recipeImageUrl;
		m_RecipeName = recipeName;
		m_OnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Replaces the theme's window background with transparency, so only the layout's own views
		// are drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		this.setContentView(R.layout.dialog_alchemizing_boost_success);

		UrlImageView urlImageView = (UrlImageView)this.findViewById(R.id.UrlImageView);
		urlImageView.setUrlImage(m_ImageUrl);

		// R.string.alchemy048 is used as a format string with the recipe name as its single
		// argument.
		String message = getContext().getString(R.string.alchemy048, m_RecipeName);
		TextView textMessage = (TextView)this.findViewById(R.id.TextViewMessage);
		textMessage.setText(message);

		Button okButton = (Button)this.findViewById(R.id.ButtonOk);
		okButton.setText(getContext().getString(R.string.dialog_ok));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, and the listener always
				// receives BUTTON_POSITIVE; with a null listener the button just closes.
				dismiss();
				if (m_OnClickListener != null) {
					m_OnClickListener.onClick(AlchemizingBoostSuccessDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});

		// With cancel disabled, the back key and outside taps do nothing, so the OK button is the
		// way out.
		this.setCancelable(false);
	}
}
