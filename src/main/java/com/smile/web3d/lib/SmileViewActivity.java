/*
 * Full-screen activity that hosts a GLSurfaceView drawn by SmileRenderer, which it builds in
 * onCreate and feeds the byte array passed in the launching intent's "zip_binary" extra. Pausing
 * queues the renderer's destroy on the GL thread before pausing the view, and resuming resumes the
 * view and then calls reload, so the two callbacks work as a pair. Every touch goes to
 * SmileGestureDetector.
 */
package com.smile.web3d.lib;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;

public class SmileViewActivity extends Activity
{
	private GLSurfaceView m_View;
	private SmileRenderer m_Renderer;
	private SmileGestureDetector m_GestureDetector;
	
    static
    {
    	ActivityBasea.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //全画面表示を有効にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        //タイトルの非表示を設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //サブビューを作ります
        m_View = new GLSurfaceView(getApplication());
        
        // setEGLContextClientVersion exists from API level 8, so older devices get an OpenGL ES
        // context through the custom factory instead.
        if(Build.VERSION.SDK_INT >= 8)
		{//API 8以降
			//OpenGL ESを使うための処理を行います
			m_View.setEGLContextClientVersion(2);	
		}
		else
		{//API 8未満
			m_View.setEGLContextFactory(SmileConfigFactory.GetContextFactory()); 
		}
        
        m_View.setEGLWindowSurfaceFactory(SmileConfigFactory.GetSurfaceFactory());
        
        // The default display's width and height are handed to the renderer as its initial size.
        WindowManager  windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        //レンダラーを作ります
        m_Renderer = new SmileRenderer(getApplication(), m_View, 30, disp.getWidth(), disp.getHeight());//第3引数はfps

        // GLSurfaceView needs the context version and factories set before setRenderer, which
        // starts the GL thread, so this order must stay.
        m_View.setRenderer(m_Renderer); 

        //フォーカスの細かい処理らしいです
        m_View.setFocusable(true);
        m_View.setFocusableInTouchMode(true);
        
        //GestureDetectorを作ります
        m_GestureDetector = new SmileGestureDetector(getApplication());

        //ここからデータをロードします
        Intent i = getIntent();//getIntent() は自分を起動したIntentを返す
        // The extra is read with no null check, so a launch without "zip_binary" passes null
        // straight to load.
        m_Renderer.load(i.getByteArrayExtra("zip_binary"));

        //ここでビューを設定します
        setContentView(m_View);      
    }

    @Override
    protected void onDestroy()
    {
        Sys.LogVerbose("SmileAndroidViewer","OnDestroy");
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        Sys.LogVerbose("SmileAndroidViewer","OnPause");
        super.onPause();
        // Destroy is queued on the GL thread, where the renderer's GL context is current, and it
        // is queued before m_View.onPause asks that thread to pause.
        m_View.queueEvent(new Runnable() {
            @Override
            public void run() {
                m_Renderer.destroy();
            }});
        m_View.onPause();
    }

    @Override
    protected void onResume()
    {
  	    Sys.LogVerbose("SmileAndroidViewer","OnResume");
 	    super.onResume();
        m_View.onResume();
        // Reload runs after the view has resumed, rebuilding what onPause destroyed.
        m_Renderer.reload();
    }
    
    //画面タッチの受け取りはこの、タッチイベントで取得します
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
	    // The detector's return value decides whether the activity consumes the touch.
	    return m_GestureDetector.onEvent(event);
	}
}
