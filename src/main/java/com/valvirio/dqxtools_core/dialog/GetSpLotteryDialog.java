/*
 * Shows a special lottery result with a title, an image loaded from a URL, and a message built
 * when the dialog is constructed. The OK button dismisses the dialog and then reports
 * BUTTON_POSITIVE to the listener, if one was given. Unlike the other prize dialogs, it does not
 * turn off cancelling, so it keeps the Dialog default.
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

public class GetSpLotteryDialog extends DialogBase
{
    static { ActivityBasea.a(); }
	private String m_ImageUrl = null;
	private String m_RankName  = null;
	private DialogInterface.OnClickListener m_OnClickListener = null;
	private String m_Message = null;
	
	public GetSpLotteryDialog(Context context,String imageUrl, String rankName, String name1,String name2,String name3,int frame,DialogInterface.OnClickListener onClickListener)
	{
		super(context);
		m_ImageUrl = imageUrl;
		m_RankName  = rankName;
		// The lottery134 format string receives its arguments in the order name1, name2, frame,
		// name3, not in parameter order.
		m_Message = getContext().getString(R.string.lottery134, name1, name2, frame, name3);
		m_OnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_get_prize2);

		TextView title =(TextView)findViewById(R.id.TextViewTitle);
		title.setText(m_RankName);
		UrlImageView urlImage = (UrlImageView)findViewById(R.id.UrlImageView);
		TextView message = (TextView)findViewById(R.id.TextViewMessage);
		urlImage.setUrlImage(m_ImageUrl);
		message.setText(m_Message);

		View view = findViewById(R.id.ButtonOk);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GetSpLotteryDialog.this.dismiss();
				if (m_OnClickListener != null)
				{
					m_OnClickListener.onClick(GetSpLotteryDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
	}
}
