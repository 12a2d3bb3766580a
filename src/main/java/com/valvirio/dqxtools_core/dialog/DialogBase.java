/*
 * Base for the app's dialogs: it applies the default dialog theme, routes volume keys to the music
 * stream, and makes show() do nothing when the owning activity is missing or finishing.
 */
package com.valvirio.dqxtools_core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.valvirio.dqxtools.R;

public class DialogBase extends Dialog {


	Context m_Context;
	public DialogBase(Context context) {
		super(context,R.style.Theme_FlowerDialog);
		m_Context=context;
	}
	public DialogBase(Context context, int theme) {
		super(context, theme);
		m_Context=context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//音声調整
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}
	
	
	@Override
	public void show() {
		try {
			if (m_Context==null) return;
			// The context passed in must be an Activity; show() returns without showing when that
			// activity is finishing, and a BadTokenException is printed and swallowed.
			Activity activity=(Activity)m_Context;
			boolean IsDestroyed=activity.isFinishing();
			if (IsDestroyed) return;
			super.show();
		}
		catch (WindowManager.BadTokenException ex) {
			ex.printStackTrace();
		}
	}
}
