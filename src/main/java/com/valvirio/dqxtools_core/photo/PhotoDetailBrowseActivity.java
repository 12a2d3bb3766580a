/*
 * Shows one album photo full-screen with pinch zoom, picked by the "photo" extra. The image is
 * loaded when window focus changes, not in onCreate, once the view has been laid out.
 */
package com.valvirio.dqxtools_core.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import lib.view.PinchScalableUrlImageView;
import lib.view.PinchScalableUrlImageView.FitMode;

import main.Data.Photo;
import main.GlobalData;

public class PhotoDetailBrowseActivity extends ActivityBase
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (RebootCheck())
		{
			return;
		}

		this.setSlideMenuEnabled(false);
		setBackEnabled(true);

		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_photo_view2);

		((TextView)findViewById(R.id.textView1)).setText("");
		((TextView)findViewById(R.id.textView3)).setText("");
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	// This runs on every focus change, whether focus is gained or lost, so the image URL is
    	// set again each time.
    	if (isRebootCheck())
    	{
    		return;
    	}

		Intent intent = getIntent();

		int pos = intent.getIntExtra("photo", 0);

		Photo photo = GlobalData.inst().getPhoto(pos);

		PinchScalableUrlImageView iv = (PinchScalableUrlImageView)findViewById(R.id.urlImageView1);
    	iv.setScaleModeOn(FitMode.FIT_XY);
		iv.setUrlImage(photo.m_largeurl);
    }

    /**
     * Taps on the image do nothing on this screen.
     */
    public void onClickImage(View view)
	{
	}
}
