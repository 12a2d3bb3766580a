/*
 * Supplies the two EGL factories a GLSurfaceView can be given. One creates a context asking for
 * client version 2 and destroys it; the other creates and destroys a window surface for the chosen
 * config. Both are stateless anonymous classes, so each call returns a new, independent factory.
 */
package com.smile.web3d.lib;

import android.opengl.GLSurfaceView;

import com.valvirio.dqxtools_core.ActivityBasea;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL factories for the viewer's GLSurfaceView: an OpenGL ES 2.0 context (used below API 8, where
 * setEGLContextClientVersion is missing) and the window surface.
 */
public class SmileConfigFactory
{
    //EGL_CONTEXT_CLIENT_VERSION
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /**
     * The call to the empty ActivityBasea.a() only makes that class load along with this one.
     */
    static
    {
    	ActivityBasea.a();
    }

    //OpenGL ES 2.0のコンテキストを作ります
    public static GLSurfaceView.EGLContextFactory GetContextFactory()
    {
    	return new GLSurfaceView.EGLContextFactory()
    	{
    		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    		{
    			// Attribute list of key-value pairs ended by EGL_NONE; the single pair asks for an
    			// OpenGL ES 2 context.
    			int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
    			// EGL_NO_CONTEXT means the new context shares no objects with another context.
    			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    		}

    		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    		{
    			egl.eglDestroyContext(display, context);
    		}
    	};
    }

    //ウィンドウサーフェスを作ります
    public static GLSurfaceView.EGLWindowSurfaceFactory GetSurfaceFactory()
    {
    	return new GLSurfaceView.EGLWindowSurfaceFactory()
    	{
    		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
    		{
    			// A null attribute list takes the default window surface attributes.
    			return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    		}

    		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
    		{
    			egl.eglDestroySurface(display, surface);
    		}
    	};
    }
}
