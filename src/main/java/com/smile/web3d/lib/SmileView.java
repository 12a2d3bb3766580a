package com.smile.web3d.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;

/**
 * A GLSurfaceView that owns its own renderer and gesture detector; callers must not replace the
 * renderer after construction.
 */
public class SmileView extends GLSurfaceView
{
    private SmileRenderer m_Renderer = null;
    private SmileGestureDetector m_GestureDetector;

    static
    {
    	ActivityBasea.a();
    }

    //コンストラクタ
    public SmileView(Context context, int width, int height) {
        super(context);
        
        Init(context, width, height);
        
    }
    
    //コンストラクタ
    public SmileView(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        
        // Size is passed as zero when inflated from XML.
        Init(context, 0, 0);
        
    }

    //初期化処理
    private void Init(Context context, int width, int height) {
    	
    	//API 8以降とそれ未満で初期化内容を分けます
        if (Build.VERSION.SDK_INT >= 8)
		{//API 8以降
			//OpenGL ESを（Ver2を）使うための処理を行います
			setEGLContextClientVersion(2);	
		}
		else
		{//API 8未満
			// Below API 8 the GLES 2 context is created through a custom factory instead of
			// setEGLContextClientVersion.
			setEGLContextFactory(SmileConfigFactory.GetContextFactory()); 
		}
        
        setEGLWindowSurfaceFactory(SmileConfigFactory.GetSurfaceFactory());
        
        //SmileRendererクラスを取得し、レンダラーに設定します
        m_Renderer = new SmileRenderer(context, this, 30, width, height);//第3引数はfps
        // setRenderer starts the GL thread and may only be called once, so all EGL factories must
        // be set before this line.
        setRenderer(m_Renderer); 
        
        //フォーカスの細かい処理らしいです
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        //SmileGestureDetectorクラスの新しいオブジェクトを作成します
        m_GestureDetector = new SmileGestureDetector(getContext());
    }
    
    //データを読み込みます
    public void load(byte[] data)
    {
    	Sys.LogVerbose("SmileAndroidViewer","load data");
		m_Renderer.load(data);
    }
    
    //中断します
    @Override
    	public void onPause()
    {
    	Sys.LogVerbose("SmileAndroidViewer","OnPause");
        	// The renderer is destroyed on the GL thread, because GL resources can only be
        	// released while its context is current; the GL thread runs this queued event
        	// before super.onPause lets it drop the context.
        	queueEvent(new Runnable() {
            @Override
            public void run() {
                m_Renderer.destroy();
            }});
    	super.onPause();
    }
    
    //再生します
    @Override
    public void onResume()
    {
    	Sys.LogVerbose("SmileAndroidViewer","OnResume");
 	    super.onResume();
    	// reload runs on the calling thread right after super.onResume, not through queueEvent.
    	m_Renderer.reload();
    }
    
    //画面タッチをフックします
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {	
        return m_GestureDetector.onEvent(event);
    }
    
    //データロード時のコールバックを設定します
    public void setDataLoadProcess(SmileRenderer.DataLoadCallback callback)
    {
    	// The null check is defensive only; both constructors create the renderer in Init.
    	if(m_Renderer != null){
    		m_Renderer.setDataLoadProcess(callback);
    	}
    }

    //アンロードします
    public void unload()
    {
    	queueEvent(new Runnable() {
     		@Override
    		public void run() {
                m_Renderer.destroy();
        }});
    }
}
