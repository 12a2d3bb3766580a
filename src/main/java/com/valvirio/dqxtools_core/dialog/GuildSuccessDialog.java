/*
 * Shows a crafting-success notice with an image from a URL and a message built around the recipe
 * name. The flag chooses between two message strings. The dialog cannot be cancelled, and OK
 * dismisses it before notifying the optional listener with BUTTON_POSITIVE.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.UrlImageView;

public class GuildSuccessDialog extends DialogBase {
    static { ActivityBasea.a(); }
	private String m_ImageUrl = null;
	private String m_RecipeName = null;
	private Boolean m_IsRenkin = false;
	private DialogInterface.OnClickListener m_OnClickListener = null;

	public GuildSuccessDialog(Context context,String imageUrl, String recipeName,boolean isRenkin, DialogInterface.OnClickListener onClickListener) {
		super(context);
		m_ImageUrl = imageUrl;
		m_RecipeName = recipeName;
		m_IsRenkin = isRenkin;
		m_OnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_guild_success);

		UrlImageView imageview = (UrlImageView)findViewById(R.id.UrlImageView);
		imageview.setUrlImage(m_ImageUrl);

		// The isRenkin flag chooses syokunin116; otherwise syokunin115 is used, each formatted
		// with the recipe name.
		String message = m_IsRenkin? 
				         getContext().getString(R.string.syokunin116,m_RecipeName):
				         getContext().getString(R.string.syokunin115,m_RecipeName);
		
		TextView messageTextView = (TextView)findViewById(R.id.TextViewMessage);
		messageTextView.setText(message);

		Button btOk = (Button)findViewById(R.id.ButtonOk);
		// The button label is set here in code, which overrides any text given in the layout.
		btOk.setText(getContext().getString(R.string.syokunin162));
		btOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuildSuccessDialog.this.dismiss();
				if (m_OnClickListener != null) {
					m_OnClickListener.onClick(GuildSuccessDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});

		setCancelable(false);
	}
}
