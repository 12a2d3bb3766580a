/*
 * Keeps the files of a zip archive in memory and draws their models each frame with the eruption
 * engine, turned and zoomed by the static state of SmileGestureDetector. load, the surface
 * callbacks, destroy and reload only set m_NeedBuild. The next onDrawFrame, paced by waitFrame,
 * then runs build, which disposes every engine object and creates the camera, transforms and
 * loaded objects again. Until both files and a positive size are known, each frame is cleared to
 * black.
 */
package com.smile.web3d.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.norvovel.eruption.android.Camera;
import com.norvovel.eruption.android.EffectSource;
import com.norvovel.eruption.android.Eruption;
import com.norvovel.eruption.android.Figure;
import com.norvovel.eruption.android.Graphics3D;
import com.norvovel.eruption.android.Loader;
import com.norvovel.eruption.android.LoaderParam;
import com.norvovel.eruption.android.Object3D;
import com.norvovel.eruption.android.TextureTable;
import com.norvovel.eruption.android.Transform;
import com.norvovel.eruption.android.Vector3D;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lib.Sys;

/**
 * Draws the model of a zip archive with the eruption engine.
 * The archive is read in Java when it is given (load, UI thread); the engine objects are built from
 * its files on the GL thread before the first frame, and again after the EGL context was lost.
 */
public class SmileRenderer implements GLSurfaceView.Renderer
{
    //データロード時のコールバック
    public interface DataLoadCallback
    {
    	//エンジンのオブジェクトができたときに GL スレッドで呼ばれます
    	public void onDataLoaded();
    }

    //カメラの位置 (the model is drawn around the origin)
    private static final float CAMERA_DISTANCE = 300.0f;

    private Context m_Context;
    private GLSurfaceView m_View;
    /**
     * Frames per second; waitFrame divides 1000 by it, so it must be positive.
     */
    private int m_Fps;
    /**
     * 0 means the size is not known yet; build does nothing until onSurfaceChanged gives a
     * positive size.
     */
    private int m_Width;
    private int m_Height;
    private DataLoadCallback m_DataLoadCallback = null;

    //アーカイブから読んだファイル (null: nothing loaded)
    private ArrayList<byte[]> m_Files = null;
    //エンジンのオブジェクトを作り直す必要があるか
    private boolean m_NeedBuild = false;
    /**
     * Starts at 0, so the first waitFrame computes a negative wait and does not sleep.
     */
    private long m_LastFrameTime = 0;

    //エンジンのオブジェクト
    private Graphics3D m_Graphics = null;
    private Camera m_Camera = null;
    private Transform m_Transform = null;
    private Transform m_Scale = null;
    private Vector3D m_Rotate = null;
    private Vector3D m_Eye = null;
    private Vector3D m_At = null;
    private Vector3D m_Up = null;
    /**
     * Holds every non-null object Loader returned, TextureTables included, so destroy can dispose
     * all of them; only Figures and EffectSources are drawn.
     */
    private ArrayList<Object3D> m_Objects = new ArrayList<Object3D>();

    static
    {
    	ActivityBasea.a();
    }

    //コンストラクタ (width and height 0: the size comes with onSurfaceChanged)
    public SmileRenderer(Context context, GLSurfaceView view, int fps, int width, int height)
    {
    	m_Context = context;
    	m_View = view;
    	m_Fps = fps;
    	m_Width = width;
    	m_Height = height;
    }

    //アーカイブを読み込みます (null: nothing is drawn)
    public void load(byte[] zip)
    {
    	ArrayList<byte[]> files = null;
    	if (zip != null)
    	{
    		files = new ArrayList<byte[]>();
    		try
    		{
    			// Entries are read in archive order, which is also the order in which build passes
    			// them to Loader.
    			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
    			ZipEntry entry;
    			byte[] buffer = new byte[16384];
    			while ((entry = in.getNextEntry()) != null)
    			{
    				if (entry.isDirectory())
    				{
    					continue;
    				}
    				ByteArrayOutputStream out = new ByteArrayOutputStream();
    				int len;
    				// ZipInputStream.read returns -1 at the end of the current entry, not at the
    				// end of the archive.
    				while ((len = in.read(buffer)) >= 0)
    				{
    					out.write(buffer, 0, len);
    				}
    				files.add(out.toByteArray());
    				Sys.LogVerbose("SmileAndroidViewer", "file " + entry.getName() + " " + out.size());
    			}
    			in.close();
    		}
    		catch (IOException e)
    		{
    			// A broken archive keeps the files read so far.
    			Sys.LogWarning("SmileAndroidViewer", "archive: " + e.getMessage());
    		}
    	}

    	// A null zip clears the files, so the next build leaves nothing to draw.
    	m_Files = files;
    	m_NeedBuild = true;
    }

    //GLのオブジェクトを破棄します (GL thread)
    public void destroy()
    {
    	for (Object3D object : m_Objects)
    	{
    		object.dispose();
    	}
    	m_Objects.clear();

    	// build creates the camera, transforms and vectors right after m_Graphics, so a non-null
    	// m_Graphics stands for the whole set.
    	if (m_Graphics != null)
    	{
    		m_Camera.dispose();
    		m_Transform.dispose();
    		m_Scale.dispose();
    		m_Rotate.dispose();
    		m_Eye.dispose();
    		m_At.dispose();
    		m_Up.dispose();
    		m_Graphics.dispose();
    		m_Graphics = null;
    	}
    	// Leaves a build pending, so the next frame recreates what was disposed here.
    	m_NeedBuild = true;
    }

    //再開後に作り直します (the next frame builds again on the GL thread)
    public void reload()
    {
    	m_NeedBuild = true;
    }

    //データロード時のコールバックを設定します
    public void setDataLoadProcess(DataLoadCallback callback)
    {
    	m_DataLoadCallback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	// A new EGL context has none of the engine's GL objects.
    	m_NeedBuild = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	m_Width = width;
    	m_Height = height;
    	// The camera's aspect ratio comes from the size, so the objects are built again.
    	m_NeedBuild = true;
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
    	waitFrame();

    	if (m_NeedBuild)
    	{
    		build();
    	}
    	// With nothing loaded or no size yet, the frame is plain black.
    	if (m_Graphics == null)
    	{
    		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    		return;
    	}

    	m_Graphics.syncContext();
    	m_Graphics.setViewport(0, 0, m_Width, m_Height);
    	m_Graphics.clear(Graphics3D.MCE_CLEAR_COLOR | Graphics3D.MCE_CLEAR_DEPTH, 0xff000000);
    	m_Graphics.setCamera(m_Camera, m_Eye, m_At, m_Up);

    	// Rotation and zoom of the gestures
    	m_Rotate.set(SmileGestureDetector.s_RotateX, SmileGestureDetector.s_RotateY, 0.0f);
    	// The transform is set from the current angles every frame and then multiplied by a
    	// uniform zoom scale; for example, zoom 2 doubles the model on all three axes.
    	m_Transform.setRotateEuler(Transform.MCE_ROTATE_EULER_XYZ, m_Rotate);
    	m_Scale.setScale(SmileGestureDetector.s_Zoom, SmileGestureDetector.s_Zoom, SmileGestureDetector.s_Zoom);
    	m_Transform.multiply(m_Scale);

    	// Objects are drawn in load order; other types, such as TextureTable, are kept only so
    	// that destroy can dispose them.
    	for (Object3D object : m_Objects)
    	{
    		if (object instanceof Figure)
    		{
    			m_Graphics.drawFigure((Figure) object, m_Transform, 0);
    		}
    		else if (object instanceof EffectSource)
    		{
    			m_Graphics.drawEffectSource((EffectSource) object, m_Transform);
    		}
    	}
    	m_Graphics.flush();
    }

    //エンジンのオブジェクトを作ります (GL thread)
    private void build()
    {
    	// destroy disposes the old objects and sets m_NeedBuild, so the flag is cleared only
    	// afterwards; otherwise every frame would build again.
    	destroy();
    	m_NeedBuild = false;
    	// With no files or no size, the objects stay disposed and onDrawFrame clears the frame to
    	// black.
    	if (m_Files == null || m_Width <= 0 || m_Height <= 0)
    	{
    		return;
    	}

    	Eruption.mc_start(m_Context);
    	m_Graphics = Graphics3D.getInstance(m_View);

    	m_Camera = new Camera();
    	// Uses a 45 degree field of view; a 1080 x 1920 surface gives an aspect of 0.5625, and the
    	// far plane at 3000 is ten times the camera distance.
    	m_Camera.setPerspectiveFov(45.0f, (float) m_Width / m_Height, 1.0f, CAMERA_DISTANCE * 10);
    	// The eye sits 300 units along the Z axis, looking at the origin with Y up.
    	m_Eye = new Vector3D(0.0f, 0.0f, CAMERA_DISTANCE);
    	m_At = new Vector3D(0.0f, 0.0f, 0.0f);
    	m_Up = new Vector3D(0.0f, 1.0f, 0.0f);
    	m_Transform = new Transform();
    	m_Scale = new Transform();
    	m_Rotate = new Vector3D();

    	LoaderParam param = new LoaderParam();
    	Loader.initializeLoaderParam(param);
    	param.setGraphics3D(m_Graphics);
    	// Each archive file is tried on its own, so one that fails does not stop the others from
    	// loading.
    	for (byte[] data : m_Files)
    	{
    		try
    		{
    			Object3D[] objects = Loader.load(data, param);
    			if (objects == null)
    			{
    				continue;
    			}
    			for (Object3D object : objects)
    			{
    				if (object == null)
    				{
    					continue;
    				}
    				// Texture tables get their GL objects made here, on the GL thread, with the
    				// new Graphics3D.
    				if (object instanceof TextureTable)
    				{
    					((TextureTable) object).createGLobjectAll(m_Graphics);
    				}
    				m_Objects.add(object);
    			}
    		}
    		catch (IOException e)
    		{
    			// A file the engine cannot read (not model data) is skipped.
    			Sys.LogWarning("SmileAndroidViewer", "load: " + e.getMessage());
    		}
    	}
    	param.dispose();

    	// Runs after every build that passes the checks above, even when no object loaded.
    	if (m_DataLoadCallback != null)
    	{
    		m_DataLoadCallback.onDataLoaded();
    	}
    }

    //フレームレートを保ちます
    private void waitFrame()
    {
    	// At 30 fps the frame time is 1000 / 30 = 33 ms in integer division; if 20 ms have passed
    	// since the last wake-up, it sleeps 13 ms.
    	long wait = 1000 / m_Fps - (System.currentTimeMillis() - m_LastFrameTime);
    	if (wait > 0)
    	{
    		try
    		{
    			Thread.sleep(wait);
    		}
    		catch (InterruptedException e)
    		{
    			// The GL thread is stopping; the frame is drawn as it is.
    		}
    	}
    	// The time is stamped after sleeping, so the drawing time of this frame counts against the
    	// next wait.
    	m_LastFrameTime = System.currentTimeMillis();
    }
}
