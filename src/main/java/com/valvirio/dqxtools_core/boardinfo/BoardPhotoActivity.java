/*
 * Full-screen viewer for one picture. onCreate takes the URL from the ImageUrl extra that
 * BoardInfoActivity sends, and onWindowFocusChanged hands that URL to a pinch-scalable image view
 * in fit-XY mode.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import lib.view.PinchScalableUrlImageView;

public class BoardPhotoActivity extends ActivityBase{
    private String m_ImageUrl = "";
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RebootCheck()) {
            setSlideMenuEnabled(true);
            setBackEnabled(true);
            // Android requires requestWindowFeature to come before setContentView, so this runs
            // before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            // The slide menu was enabled just above; this call leaves it off for this screen.
            setSlideMenuEnabled(false);
            
            setContentView(R.layout.activity_board_photo);
            
            Bundle extras = getIntent().getExtras();
            // Without extras, m_ImageUrl keeps its empty default.
            if (extras != null) {
                m_ImageUrl = extras.getString("ImageUrl");
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (isRebootCheck()) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        // Runs on every focus change, whether focus is gained or lost, so the fit mode and URL are
        // applied again each time.
        if (!isRebootCheck()) {
            PinchScalableUrlImageView view = (PinchScalableUrlImageView)findViewById(R.id.UrlImagePhoto);
            view.setScaleModeOn(PinchScalableUrlImageView.FitMode.FIT_XY);
            view.setUrlImage(m_ImageUrl);
        }
    }
    
    public void onClickImage(View v) {
    }
}
