/*
 * Passes touch events to a scale detector and a gesture detector, which write rotation and zoom
 * into static fields shared by every instance. Drags add to rotation angles in degrees, which are
 * never wrapped, and pinches multiply a clamped zoom. SmileRenderer reads these fields on the GL
 * thread each frame.
 */
package com.smile.web3d.lib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * Turns touches into the model's rotation (drag) and zoom (pinch). The state is static because
 * the detector has no reference to the renderer; SmileRenderer reads it every frame.
 */
public class SmileGestureDetector
{
    //ドラッグ1ピクセルあたりの回転角度
    private static final float DEGREE_PER_PIXEL = 0.5f;
    //拡大率の範囲
    private static final float ZOOM_MIN = 0.5f;
    private static final float ZOOM_MAX = 3.0f;

    //回転角度(度)と拡大率
    static float s_RotateX = 0.0f;
    static float s_RotateY = 0.0f;
    static float s_Zoom = 1.0f;

    private GestureDetector m_GestureDetector;
    private ScaleGestureDetector m_ScaleDetector;

    static
    {
    	ActivityBasea.a();
    }

    //コンストラクタ
    public SmileGestureDetector(Context context)
    {
    	m_GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
    	{
    		@Override
    		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    		{
    			// distanceX is the previous position minus the current one, so a 10 px drag to the
    			// right gives -10 and adds 5 degrees about Y; vertical drags turn the model about
    			// X.
    			s_RotateY -= distanceX * DEGREE_PER_PIXEL;
    			s_RotateX -= distanceY * DEGREE_PER_PIXEL;
    			return true;
    		}
    	});

    	m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
    	{
    		@Override
    		public boolean onScale(ScaleGestureDetector detector)
    		{
    			// The zoom is clamped after multiplying: zoom 2.5 with a factor of 1.5 gives 3.75,
    			// which is stored as 3.0.
    			s_Zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, s_Zoom * detector.getScaleFactor()));
    			return true;
    		}
    	});
    }

    //タッチイベントを処理します
    public boolean onEvent(MotionEvent event)
    {
    	// The scale detector sees every event first, so isInProgress is current when the drag
    	// check runs.
    	m_ScaleDetector.onTouchEvent(event);
    	// A drag is not taken as rotation while two fingers pinch.
    	if (!m_ScaleDetector.isInProgress())
    	{
    		m_GestureDetector.onTouchEvent(event);
    	}
    	return true;
    }
}
